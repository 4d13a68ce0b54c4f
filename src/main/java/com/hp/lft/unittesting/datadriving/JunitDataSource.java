package com.hp.lft.unittesting.datadriving;

import java.lang.reflect.Field;

/**
 * The data source of a JUnit test class run by the Parameterized runner.
 */
public class JunitDataSource extends DataSource
{
	@Override
	int findTest(Class<?> caller, String callerMethod)
	{
		// The runner injects either the fields annotated Parameter or the public constructor's arguments.
		int parameterFields = 0;
		// Only public fields, inherited ones included.
		for (Field field : caller.getFields())
		{
			if (getAnnotation(field, "org.junit.runners.Parameterized$Parameter") != null)
			{
				parameterFields++;
			}
		}
		// Without Parameter fields, the first public constructor's arity is used, so the class
		// needs one. methodName stays unset.
		return (parameterFields > 0) ? parameterFields : caller.getConstructors()[0].getParameterCount();
	}
}
