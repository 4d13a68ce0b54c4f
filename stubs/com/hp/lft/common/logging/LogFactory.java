// Stand-in for the automation SDK's logging library, which no registry serves: it hands on to java.util.logging.
package com.hp.lft.common.logging;

public class LogFactory
{
	public static Logger getLogger(String name)
	{
		return new Logger(java.util.logging.Logger.getLogger(name));
	}
}
