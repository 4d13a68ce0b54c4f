// Stand-in for the automation SDK's modifiable configuration.
package com.hp.lft.sdk;

import java.net.URI;

public class ModifiableSDKConfiguration extends SDKConfiguration
{
	public void setServerAddress(URI serverAddress)
	{
		this.serverAddress = serverAddress;
	}

	public void setAutoLaunch(boolean autoLaunch)
	{
		this.autoLaunch = autoLaunch;
	}
}
