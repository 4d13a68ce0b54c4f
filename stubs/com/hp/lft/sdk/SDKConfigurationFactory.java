// Stand-in for the automation SDK's configuration factory: reads the keys serverAddress and autoLaunch
// of a properties file; a key that is absent keeps its default.
package com.hp.lft.sdk;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

public class SDKConfigurationFactory
{
	public static ModifiableSDKConfiguration createDefaultSDKConfiguration() throws URISyntaxException
	{
		ModifiableSDKConfiguration configuration = new ModifiableSDKConfiguration();
		configuration.setServerAddress(new URI("ws://localhost:5095"));
		configuration.setAutoLaunch(true);
		return configuration;
	}

	public static ModifiableSDKConfiguration loadConfigurationFromResources(String name) throws URISyntaxException, IOException
	{
		return fromProperties(loadProperties(name, true));
	}

	public static ModifiableSDKConfiguration loadConfigurationFromExternalPropertiesFile(String path) throws URISyntaxException, IOException
	{
		return fromProperties(loadProperties(path, false));
	}

	/**
	 * Reads a properties file from the context class loader's class path, or else from a file path.
	 * The report stand-in reads its settings from the same files.
	 */
	public static Properties loadProperties(String name, boolean fromResources) throws IOException
	{
		Properties properties = new Properties();
		try (InputStream in = fromResources ? Thread.currentThread().getContextClassLoader().getResourceAsStream(name) : new FileInputStream(name))
		{
			if (in == null)
			{
				throw new FileNotFoundException(name);
			}
			properties.load(in);
		}
		return properties;
	}

	private static ModifiableSDKConfiguration fromProperties(Properties properties) throws URISyntaxException
	{
		ModifiableSDKConfiguration configuration = createDefaultSDKConfiguration();
		String serverAddress = properties.getProperty("serverAddress");
		if (serverAddress != null)
		{
			configuration.setServerAddress(new URI(serverAddress.trim()));
		}
		String autoLaunch = properties.getProperty("autoLaunch");
		if (autoLaunch != null)
		{
			configuration.setAutoLaunch(Boolean.parseBoolean(autoLaunch.trim()));
		}
		return configuration;
	}
}
