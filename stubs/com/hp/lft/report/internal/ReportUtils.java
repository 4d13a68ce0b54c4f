// Stand-in for the reporting library's helpers.
package com.hp.lft.report.internal;

import java.util.List;

public class ReportUtils
{
	public static String join(String delimiter, List<String> values)
	{
		return String.join(delimiter, values);
	}

	public static boolean isNullOrEmpty(String value)
	{
		return value == null || value.isEmpty();
	}

	/** Plain stand-in: disables a menu item of an IDE, which there is none of here. */
	public static void disableViewLastRunResultsMenuItem()
	{
	}
}
