// Stand-in for the reporting library's checked exception, which the report level calls declare.
package com.hp.lft.report;

public class ReportException extends Exception
{
}
