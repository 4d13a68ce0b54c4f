// Stand-in for the reporting library's listener type: the reporter keeps its listeners.
package com.hp.lft.report.internal;

public interface ReportListener
{
}
