// Stand-in for the reporting library's run model: the root of the report levels.
package com.hp.lft.report.internal;

import com.hp.lft.report.ReportLevel;

public class ReportModel
{
	private final ReportLevel rootNode;

	public ReportModel(ReportLevel rootNode)
	{
		this.rootNode = rootNode;
	}

	public ReportLevel getRootNode()
	{
		return rootNode;
	}

	@Override
	public String toString()
	{
		return rootNode.toString();
	}
}
