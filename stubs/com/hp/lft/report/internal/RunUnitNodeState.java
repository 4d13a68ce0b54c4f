// Stand-in for the reporting library's run states.
package com.hp.lft.report.internal;

public enum RunUnitNodeState
{
	InProgress
}
