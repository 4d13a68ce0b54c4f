// Stand-in for the automation SDK's logger: formats with String.format and hands on to java.util.logging.
package com.hp.lft.common.logging;

import java.util.logging.Level;

public class Logger
{
	private final java.util.logging.Logger logger;

	Logger(java.util.logging.Logger logger)
	{
		this.logger = logger;
	}

	public void infoFormatted(String format, Object... args)
	{
		logger.info(String.format(format, args));
	}

	public void warnFormatted(String format, Object... args)
	{
		logger.warning(String.format(format, args));
	}

	public void errorFormatted(String format, Object... args)
	{
		logger.severe(String.format(format, args));
	}

	public void errorFormatted(String format, Throwable error, Object... args)
	{
		logger.log(Level.SEVERE, String.format(format, args), error);
	}
}
