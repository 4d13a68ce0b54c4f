// Stand-in for a node of the reporting library's run tree: a report level with its events.
package com.hp.lft.report;

import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.RunUnitNodeState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReportLevel
{
	final String key;
	final ReportEventType type;
	final ReportLevel parent;
	final List<ReportLevel> children = new ArrayList<ReportLevel>();
	private final String title;
	private final String description;
	private final Map<String, Object> data;
	private final List<String> lines = new ArrayList<String>();
	private boolean failed;
	private RunUnitNodeState state;

	ReportLevel(String key, ReportEventType type, String title, String description, Map<String, Object> data, ReportLevel parent)
	{
		this.key = key;
		this.type = type;
		this.title = title;
		this.description = description;
		this.data = data;
		this.parent = parent;
	}

	public void setState(RunUnitNodeState state)
	{
		this.state = state;
	}

	/** Marks this level and every level above it Failed. */
	void fail()
	{
		for (ReportLevel level = this; level != null; level = level.parent)
		{
			level.failed = true;
		}
	}

	void addLine(String line)
	{
		lines.add(line);
	}

	/** The tree from this level down, one line a level, indented two spaces a depth. */
	@Override
	public String toString()
	{
		StringBuilder out = new StringBuilder();
		write(out, "");
		return out.toString();
	}

	private void write(StringBuilder out, String indent)
	{
		out.append(indent).append(type == null ? "Run" : type + " " + title);
		if (!ReportUtils.isNullOrEmpty(description))
		{
			out.append(" (").append(description).append(')');
		}
		if (data != null)
		{
			out.append(' ').append(new TreeMap<String, Object>(data));
		}
		if (state != null)
		{
			out.append(" [").append(state).append(']');
		}
		out.append(" - ").append(failed ? Status.Failed : Status.Passed).append('\n');
		for (String line : lines)
		{
			out.append(indent).append("  * ").append(line).append('\n');
		}
		for (ReportLevel child : children)
		{
			child.write(out, indent + "  ");
		}
	}
}
