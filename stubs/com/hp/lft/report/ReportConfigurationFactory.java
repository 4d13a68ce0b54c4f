// Stand-in for the reporting library's configuration factory: reads the key targetDirectory of the same
// properties files as the SDK's; an absent key keeps the default, RunResults.
package com.hp.lft.report;

import com.hp.lft.sdk.SDKConfigurationFactory;

import java.io.IOException;
import java.util.Properties;

public class ReportConfigurationFactory
{
	public static ModifiableReportConfiguration createDefaultReportConfiguration()
	{
		return new ModifiableReportConfiguration();
	}

	public static ModifiableReportConfiguration loadConfigurationFromResources(String name) throws IOException
	{
		return fromProperties(SDKConfigurationFactory.loadProperties(name, true));
	}

	public static ModifiableReportConfiguration loadConfigurationFromExternalPropertiesFile(String path) throws IOException
	{
		return fromProperties(SDKConfigurationFactory.loadProperties(path, false));
	}

	private static ModifiableReportConfiguration fromProperties(Properties properties)
	{
		ModifiableReportConfiguration configuration = createDefaultReportConfiguration();
		configuration.setTargetDirectory(properties.getProperty("targetDirectory", configuration.getTargetDirectory()).trim());
		return configuration;
	}
}
