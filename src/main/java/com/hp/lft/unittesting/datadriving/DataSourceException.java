package com.hp.lft.unittesting.datadriving;

/**
 * A data source failure, with the class and method of the test that it belongs to.
 */
public class DataSourceException extends Exception
{
	/**
	 * Null when built with the message alone.
	 */
	private String className;
	private String methodName;

	public DataSourceException(String message)
	{
		super(message);
	}

	/**
	 * Only this package ties a failure to a test. methodName may be null.
	 */
	DataSourceException(String message, String className, String methodName)
	{
		super(message);
		this.className = className;
		this.methodName = methodName;
	}

	public String getClassName()
	{
		return className;
	}

	public String getMethodName()
	{
		return methodName;
	}
}
