// Stand-in for the automation SDK's engine launch results.
package com.hp.lft.sdk.internal;

public enum ServerLaunchResult
{
	SUCCESS,
	FAILED,
	FAILED_CONFLICTING_PROCESS_RUNNING,
	FAILED_CONFLICTING_ROLE_RUNNING
}
