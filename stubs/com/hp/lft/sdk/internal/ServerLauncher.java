// Stand-in for the automation SDK's engine launcher. It starts no process: it marks its engine as running
// and answers SUCCESS, unless a test has set the result that the next launch answers.
package com.hp.lft.sdk.internal;

public class ServerLauncher
{
	private static ServerLaunchResult nextResult = ServerLaunchResult.SUCCESS;
	private static boolean running;

	public static class LaunchInfo
	{
		public final ServerLaunchResult result;

		LaunchInfo(ServerLaunchResult result)
		{
			this.result = result;
		}
	}

	public static synchronized LaunchInfo launchIfNeeded()
	{
		ServerLaunchResult result = nextResult;
		nextResult = ServerLaunchResult.SUCCESS;
		running |= result == ServerLaunchResult.SUCCESS;
		return new LaunchInfo(result);
	}

	public static synchronized void closeServer()
	{
		running = false;
	}

	/** For tests only: the result that the next launch answers. */
	public static synchronized void setNextResult(ServerLaunchResult result)
	{
		nextResult = result;
	}

	public static synchronized boolean isRunning()
	{
		return running;
	}
}
