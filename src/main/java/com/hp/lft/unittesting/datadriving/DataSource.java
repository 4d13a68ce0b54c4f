package com.hp.lft.unittesting.datadriving;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hp.lft.unittesting.UnitTestBase;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test data from the JSON data-source file named by the LEANFT_DATASOURCE_PATH environment variable:
 * {"inputParameters": [...], "outputParameters": [...], "data": [[...], ...]}
 */
public abstract class DataSource
{
	private static final String dataSourcePathVariable = "LEANFT_DATASOURCE_PATH";

	String className;
	String methodName;

	/**
	 * Finds the test that the caller of getAlmData gives its rows to, sets its method name where the
	 * framework has one, and returns the test's parameter count.
	 */
	abstract int findTest(Class<?> caller, String callerMethod) throws DataSourceException;

	/**
	 * Must run beneath a method named getAlmData: the frame just below it is the caller whose
	 * class holds the test. Fails when the file's input parameters differ in number from the
	 * test's.
	 */
	public Iterable<String[]> getDataTable() throws DataSourceException
	{
		// RETAIN_CLASS_REFERENCE is needed for getDeclaringClass below. With no getAlmData frame
		// on the stack, get() throws NoSuchElementException.
		StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(
				frames -> frames.dropWhile(frame -> !frame.getMethodName().equals("getAlmData")).skip(1).findFirst()).get();
		// Set before findTest, whose failure message uses it.
		className = caller.getClassName();
		// findTest may set methodName, which read puts into its exceptions, so it runs first.
		int parameterCount = findTest(caller.getDeclaringClass(), caller.getMethodName());

		SourceFile source = read(System.getenv(dataSourcePathVariable), className, methodName);
		// A file without inputParameters fits only a test with no parameters.
		int inputCount = (source.inputParameters == null) ? 0 : source.inputParameters.length;
		if (inputCount != parameterCount)
		{
			String message = "The data source has " + inputCount + " input parameters but the test takes " + parameterCount;
			throw new DataSourceException(message, className, methodName);
		}
		// Without data the test gets no rows.
		return (source.data == null) ? Collections.<String[]>emptyList() : Arrays.asList(source.data);
	}

	/**
	 * The values of the output parameters that the data source names: each is the test object's field
	 * of the same name. With no data-source file, or no output parameters, the map is empty.
	 */
	public static Map<String, String> getOutputParametersData(UnitTestBase test, String testName) throws DataSourceException
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		String path = System.getenv(dataSourcePathVariable);
		// Unlike getDataTable, an unset or missing file is not an error here.
		if (path == null || !new File(path).isFile())
		{
			return values;
		}
		String testClassName = test.getClass().getName();
		SourceFile source = read(path, testClassName, testName);
		if (source.outputParameters == null)
		{
			return values;
		}
		for (String name : source.outputParameters)
		{
			// A null field gives the string "null".
			values.put(name, String.valueOf(getFieldValue(test, name, testClassName, testName)));
		}
		return values;
	}

	public static void save(Map<String, Object> data, String folderPath, String fileName) throws DataSourceException
	{
		try
		{
			// Creates the file or overwrites it.
			Files.write(Paths.get(folderPath, fileName), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException ex)
		{
			throw new DataSourceException("Unable to write output parameters to " + folderPath + ": " + ex);
		}
	}

	/**
	 * The annotation of that type on the element, matched by type name: the library has no compile-time
	 * dependency on the test frameworks.
	 */
	static Annotation getAnnotation(AnnotatedElement element, String typeName)
	{
		for (Annotation annotation : element.getAnnotations())
		{
			if (annotation.annotationType().getName().equals(typeName))
			{
				return annotation;
			}
		}
		return null;
	}

	private static Object getFieldValue(Object test, String name, String testClassName, String testName) throws DataSourceException
	{
		// A subclass field wins over a superclass field of the same name, and private fields are
		// read too.
		for (Class<?> type = test.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(test);
			}
			catch (ReflectiveOperationException ex)
			{
				// look in the superclass
			}
		}
		String message = "Output parameter " + name + " has no field in " + testClassName + " (test " + testName + ")";
		throw new DataSourceException(message, testClassName, testName);
	}

	private static SourceFile read(String path, String className, String methodName) throws DataSourceException
	{
		if (path == null || path.isEmpty())
		{
			// JobsTest expects the text before ::: as the name of the report event.
			String message = "Data source not set:::The " + dataSourcePathVariable + " environment variable is empty";
			throw new DataSourceException(message, className, methodName);
		}
		try
		{
			String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
			SourceFile source = new Gson().fromJson(text, SourceFile.class);
			// Gson gives null for an empty file, which becomes an Invalid data source error here.
			if (source == null)
			{
				throw new JsonParseException("the file is empty");
			}
			return source;
		}
		catch (IOException ex)
		{
			throw new DataSourceException("Data source not found:::Cannot read " + path + ": " + ex, className, methodName);
		}
		catch (JsonParseException ex)
		{
			throw new DataSourceException("Invalid data source:::" + path + ": " + ex.getMessage(), className, methodName);
		}
	}

	/**
	 * Gson fills these by name, and keys absent from the file leave them null.
	 */
	private static class SourceFile
	{
		String[] inputParameters;
		String[] outputParameters;
		String[][] data;
	}
}
