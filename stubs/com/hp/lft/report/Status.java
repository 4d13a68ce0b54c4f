// Stand-in for the reporting library's statuses.
package com.hp.lft.report;

public enum Status
{
	Passed,
	Failed
}
