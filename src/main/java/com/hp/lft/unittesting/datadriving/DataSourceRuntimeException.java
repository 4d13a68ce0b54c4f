package com.hp.lft.unittesting.datadriving;

/**
 * An unchecked wrapper of a DataSourceException, for callers that cannot throw checked exceptions.
 */
public class DataSourceRuntimeException extends RuntimeException
{
	/**
	 * The message becomes the cause's toString.
	 */
	public DataSourceRuntimeException(DataSourceException cause)
	{
		super(cause);
	}
}
