// Stand-in for the reporting library's report level types.
package com.hp.lft.report.internal;

public enum ReportEventType
{
	Suite,
	TestContainer,
	Package,
	Class,
	ClassCase,
	Test,
	TestCase,
	BusinessComponent
}
