// Stand-in for the automation SDK's configuration: the engine's address and whether to launch it.
package com.hp.lft.sdk;

import java.net.URI;

public abstract class SDKConfiguration
{
	URI serverAddress;
	boolean autoLaunch;

	public URI getServerAddress()
	{
		return serverAddress;
	}

	public boolean getAutoLaunch()
	{
		return autoLaunch;
	}
}
