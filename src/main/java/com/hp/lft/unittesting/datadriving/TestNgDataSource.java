package com.hp.lft.unittesting.datadriving;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * The data source of a TestNG data-provider method: its test is the method of the same class whose Test
 * annotation names the provider.
 */
public class TestNgDataSource extends DataSource
{
	@Override
	int findTest(Class<?> caller, String callerMethod) throws DataSourceException
	{
		try
		{
			for (Method method : caller.getMethods())
			{
				Annotation test = getAnnotation(method, "org.testng.annotations.Test");
				// Matched by the provider's Java method name, so a DataProvider given another name
				// is not found.
				if (test != null && callerMethod.equals(test.annotationType().getMethod("dataProvider").invoke(test)))
				{
					// Used by read's failure messages.
					methodName = method.getName();
					return method.getParameterCount();
				}
			}
		}
		catch (ReflectiveOperationException ex)
		{
			// an unreadable annotation names no provider
		}
		String message = "Data provider not used:::No test of " + className + " names the data provider " + callerMethod;
		// No test was found, so there is no method name.
		throw new DataSourceException(message, className, null);
	}
}
