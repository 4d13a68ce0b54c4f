// Stand-in for the reporting library's entry point: one per JVM, with one reporter that serves as the
// public, the internal and the unit-testing reporter.
package com.hp.lft.report;

import java.io.IOException;

public class ReportingProvider
{
	private static final ReportingProvider instance = new ReportingProvider();
	private final ReportProvider reporter = new ReportProvider();

	public static ReportingProvider getInstance()
	{
		return instance;
	}

	public void init(ReportConfiguration configuration) throws ReportException
	{
		reporter.init(configuration);
	}

	public ReportProvider getReporter()
	{
		return reporter;
	}

	public ReportProvider getInternalReporter()
	{
		return reporter;
	}

	public ReportProvider getUnitTestReporter4InternalUse()
	{
		return reporter;
	}

	public ReportConfiguration createDefaultReportConfiguration()
	{
		return ReportConfigurationFactory.createDefaultReportConfiguration();
	}

	public ReportConfiguration loadCustomReportConfigurationFromResources(String name) throws IOException
	{
		return ReportConfigurationFactory.loadConfigurationFromResources(name);
	}

	public ReportConfiguration loadCustomReportConfigurationFromExternalPropertiesFile(String path) throws IOException
	{
		return ReportConfigurationFactory.loadConfigurationFromExternalPropertiesFile(path);
	}
}
