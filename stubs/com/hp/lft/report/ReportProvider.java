// Stand-in for the reporting library's reporter. It keeps the tree of report levels and a current level,
// and generateReport writes the whole tree to report.txt in the configured target directory.
package com.hp.lft.report;

import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportListener;
import com.hp.lft.report.internal.ReportModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportProvider
{
	private final ReportLevel root = new ReportLevel(null, null, null, null, null, null);
	private final ReportModel model = new ReportModel(root);
	private final List<ReportListener> listeners = new ArrayList<ReportListener>();
	private ReportConfiguration configuration = ReportConfigurationFactory.createDefaultReportConfiguration();
	private ReportLevel current = root;

	synchronized void init(ReportConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public synchronized void addReportListener(ReportListener listener)
	{
		listeners.add(listener);
	}

	public ReportModel getReportModel()
	{
		return model;
	}

	/** Sends the settings to the automation engine, which is not rebuilt here: it does nothing. */
	public void updateServerWithSettings()
	{
	}

	public void openReportLevel(String key, ReportEventType type, String title) throws ReportException
	{
		openReportLevel(key, type, title, null, null);
	}

	public void openReportLevel(String key, ReportEventType type, String title, String description) throws ReportException
	{
		openReportLevel(key, type, title, description, null);
	}

	/**
	 * Re-enters the level with this key among the children of the current level or of a level above it;
	 * where there is none, a new child of the current level becomes current.
	 */
	public synchronized void openReportLevel(String key, ReportEventType type, String title, String description, HashMap<String, Object> data) throws ReportException
	{
		for (ReportLevel level = current; level != null; level = level.parent)
		{
			for (ReportLevel child : level.children)
			{
				if (child.key.equals(key))
				{
					current = child;
					return;
				}
			}
		}
		ReportLevel level = new ReportLevel(key, type, title, description, data, current);
		current.children.add(level);
		current = level;
	}

	public synchronized void closeCurrentReportLevel() throws ReportException
	{
		if (current.parent != null)
		{
			current = current.parent;
		}
	}

	/** Closes the nearest level of this type from the current one upward, with all levels inside it. */
	public synchronized void closeCurrentReportLevel(ReportEventType type) throws ReportException
	{
		for (ReportLevel level = current; level.parent != null; level = level.parent)
		{
			if (level.type == type)
			{
				current = level.parent;
				return;
			}
		}
	}

	public synchronized void closeAllReportLevels()
	{
		current = root;
	}

	public void updateReportStatus(Status status)
	{
		updateReportStatus(status, null);
	}

	public synchronized void updateReportStatus(Status status, Throwable error)
	{
		if (status == Status.Failed)
		{
			if (error != null)
			{
				current.addLine("error: " + error);
			}
			current.fail();
		}
	}

	synchronized void reportEvent(String name, String description, Status status)
	{
		current.addLine("event " + name + " - " + status + ": " + description);
		if (status == Status.Failed)
		{
			current.fail();
		}
	}

	public synchronized void generateReport() throws IOException
	{
		Path directory = Paths.get(configuration.getTargetDirectory());
		Files.createDirectories(directory);
		Files.write(directory.resolve("report.txt"), root.toString().getBytes(StandardCharsets.UTF_8));
	}
}
