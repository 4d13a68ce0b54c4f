// Stand-in for the reporting library's event API: an event on the current report level.
package com.hp.lft.report;

public class Reporter
{
	public static void reportEvent(String name, String description, Status status)
	{
		ReportingProvider.getInstance().getReporter().reportEvent(name, description, status);
	}
}
