// Plain stand-in for the listener that uploads results to a remote test cloud: it does nothing here.
package com.hp.lft.report.internal;

public class ReportToSrfListener implements ReportListener
{
}
