// Stand-in for the reporting library's configuration: the folder that the report is written into.
package com.hp.lft.report;

public abstract class ReportConfiguration
{
	String targetDirectory = "RunResults";

	public String getTargetDirectory()
	{
		return targetDirectory;
	}
}
