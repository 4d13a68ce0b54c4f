// Stand-in for the automation SDK's entry point. The automation engine is not rebuilt here: init only
// checks the address, keeps the configuration as the active one and logs where it would connect.
package com.hp.lft.sdk;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;

import java.net.URI;

public class SDK
{
	private static final Logger logger = LogFactory.getLogger(SDK.class.getName());
	private static SDKConfiguration activeConfiguration;

	public static void init(SDKConfiguration configuration) throws GeneralLeanFtException
	{
		URI address = configuration.getServerAddress();
		if (address == null || !("ws".equals(address.getScheme()) || "wss".equals(address.getScheme())))
		{
			throw new GeneralLeanFtException("Cannot connect to the runtime engine at " + address + ": a ws or wss address is needed");
		}
		activeConfiguration = configuration;
		logger.infoFormatted("SDK initialized: runtime engine at %s", address);
	}

	public static void cleanup()
	{
		activeConfiguration = null;
	}
}
