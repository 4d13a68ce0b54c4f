package com.hp.lft.unittesting;

import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.unittesting.datadriving.DataSource;
import com.hp.lft.unittesting.datadriving.DataSourceException;
import com.hp.lft.unittesting.datadriving.TestNgDataSource;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SuppressWarnings({"unused", "null"})
public abstract class TestNgUnitTestBase extends UnitTestBase{

    // Tab separates the context parts when building report-level keys.
    private static final String keyDelimiter = "\t";

    // Guards the suffix bookkeeping for repeated data-driven test names.
    private final Object uniqueTestMethodNamesLock = new Object();

    ConcurrentMap<String, String> uniqueTestMethodNames = new ConcurrentHashMap<>();

    /**
     * Initializes the reporter.
     */
    @Override
    void init() throws Exception{
        initReporter();
    }

    /**
     * Initializes the SDK and the reporter.
     */
    protected void suiteSetup() throws Exception{
        initSDK();
        initReporter();
    }

    /**
     * Closes the open report levels and clears the SDK.
     */
    protected void suiteTearDown() throws Exception{
        closeReportLevels();
        clearSDK();
    }

    /**
     * Opens the suite, test container, package and class report levels.
     */
    @SuppressWarnings("DuplicatedCode")
    protected void classSetup(String[] context) throws Exception{
        String suiteName = context[0];
        String testName = context[1];
        openReportLevel(suiteName, ReportEventType.Suite, suiteName);
        String testContainerKey = suiteName + keyDelimiter + testName;
        openReportLevel(testContainerKey, ReportEventType.TestContainer, testName);
        String className = context[2];
        String packageName = "";
        String packageVersion = "N/A";
        try
        {
            // If the class cannot be loaded, the package level is still opened, with an empty name
            // and version "N/A".
            Class<?> testClass = Class.forName(className);
            Package pkg = testClass.getPackage();
            if(pkg == null)
            {
                packageName = "(default package)";
            }
            else
            {
                packageName = pkg.getName();
                packageVersion = pkg.getImplementationVersion();
                if(packageVersion == null)
                {
                    packageVersion = "N/A";
                }
            }
        }catch(ClassNotFoundException exception)
        {
        }
        // The package key is suite, test container and package name, so classes in one package
        // share one package level.
        String[] packageKeys = {context[0], context[1], packageName};
        String pkgKey = join(keyDelimiter, packageKeys);
        openReportLevel(pkgKey, ReportEventType.Package, packageName, "Version: " + packageVersion);

        String classKey = join(keyDelimiter, context);
        openReportLevel(classKey, ReportEventType.Class, className);
        // Suffix bookkeeping restarts for every class, so repeated names are only made unique
        // within a class.
        uniqueTestMethodNames = new ConcurrentHashMap<>();
    }

    @Override
    protected void classTearDown()
    {
    }

    /**
     * Opens the report levels for a test execution or iteration.
     */
    protected void testSetup(String[] context){
        String methodName = context[3];
        // Only bracketed names are made unique; plain method names pass through unchanged.
        if(methodName.contains("["))
        {
            String suffixUnit = " ";
            // The check and update must happen as one step, which the map alone does not give.
            synchronized (uniqueTestMethodNamesLock)
            {
                // The first run keeps its name and later ones get one more space each, e.g.
                // "m[1]", "m[1] ", "m[1]  ".
                if(uniqueTestMethodNames.containsKey(methodName))
                {
                    String currentSuffix = uniqueTestMethodNames.get(methodName);
                    uniqueTestMethodNames.put(methodName, currentSuffix + suffixUnit);
                    methodName = methodName + currentSuffix;
                    // This writes back into the caller's array so the key below carries the
                    // suffix.
                    context[3] = methodName;
                }
                else
                {
                    uniqueTestMethodNames.put(methodName, suffixUnit);
                }
            }
        }
        String key = join(keyDelimiter, context);
        openTestLevels(key, methodName);
    }

    @Override
    void openTestLevels(String key, String testMethod)
    {
        // A non-empty LEANFT_BPT_RUN_DATA takes precedence over the bracket check.
        String bptName = System.getenv("LEANFT_BPT_RUN_DATA");
        if(bptName != null && !bptName.isEmpty())
        {
            openBcTestLevels(key, testMethod, bptName);
        }
        else if(testMethod.contains("["))
        {
            // The Test level is keyed and named without the bracket part, so all iterations share
            // one parent, e.g. "login[a] " becomes "login".
            openReportLevel(removeCaseAndSuffixCharacters(key), ReportEventType.Test, removeCaseAndSuffixCharacters(testMethod));
            openReportLevel(key, ReportEventType.TestCase, testMethod);
        }
        else
        {
            openReportLevel(key, ReportEventType.Test, testMethod);
        }

    }

    static String removeCaseAndSuffixCharacters(String value)
    {
        if(isNullOrEmpty(value))
        {
            return value;
        }
        int charIndex = value.indexOf('[');
        if(charIndex != -1)
        {
            return value.substring(0, charIndex).trim();
        }
        return value;
    }


    private static String join(String delimiter, String[] list){
        return ReportUtils.join(delimiter, Arrays.asList(list));
    }

    /**
     * Use this method when you need to get the full test method name in order to locate your data row.
     * Build the test case name from the method name and parameters.
     * @param methodName the test method name, not including name modifications from Java reflection object (ITestResult/ITestContext).
     * @param parameters the test method parameters (test args), based on @Parameters method injections.
     * @return the fully created and modified test case name.
     */
    protected static String buildFullTestMethodName(String methodName, Object[] parameters){
        if(parameters != null && parameters.length > 0){
            String[] stringParams = new String[parameters.length];

            for(int i=0; i<stringParams.length; i++)
            {
                // Null parameters stay null instead of calling toString on them.
                stringParams[i] = parameters[i] == null ? null : parameters[i].toString();
            }

            // For example, ("m", {1, "a"}) gives "m[1,a]".
            methodName = methodName + "[" + join(",", stringParams) + "]";
        }
        return methodName;
    }

    /**
     * Get the test method name including parameters (if it is a data-driven test).
     * @param method the test method
     * @param parameters the test method parameters (test args)
     * @return the appropriate name of the test method
     */
    protected String getMethodName(Method method, Object[] parameters)
    {
        String methodName = method.getName();
        Annotation[] annotations = method.getAnnotations();
        for (Annotation annotation : annotations) {
            // The annotation is matched by type name and read reflectively. Any failure returns
            // the bare method name and drops anything already appended.
            if (annotation.annotationType().getName().equals("org.testng.annotations.Test")) {
                try {
                    Method dataProviderMethod = annotation.getClass().getMethod("dataProvider");
                    String dataProvider = (String) dataProviderMethod.invoke(annotation);
                    if (dataProvider != null && !dataProvider.isEmpty()) {
                        // This uses the Arrays.toString format, e.g. "login[a, b]", which differs
                        // from the comma-only join in buildFullTestMethodName.
                        methodName += Arrays.toString(parameters);
                    }
                    Method invocationCount = annotation.getClass().getMethod("invocationCount");
                    Integer invocationCountValue = (Integer) invocationCount.invoke(annotation);
                    if (invocationCountValue > 1) {
                        // For example, "run[Thread Id=12]".
                        methodName += "[Thread Id=" + Thread.currentThread().getId() + "]";
                    }
                } catch (Exception ex) {
                    return method.getName();
                }
            }
        }
        return methodName;
    }

    /**
     * Opens the report levels for a test execution or iteration.
     */
    @Override
    void testSetup(String methodName)
    {
        // The name serves as both the level key and its display name.
        openTestLevels(methodName, methodName);
    }

    /**
     * Use this method to provide the Data-Driven test parameters.
     * The tests which use this method need to provide a DataProvider method with the
     * same name that is used in their Test Annotation.
     * @return data source
     */
    protected static Iterable<String[]> getAlmData() throws Exception
    {
        try
        {
            DataSource ds = new TestNgDataSource();
            return ds.getDataTable();
        }catch(DataSourceException ex)
        {
            // This instance exists only to report the failure under the class and method named by
            // the exception. The exception is then rethrown.
            UnitTestBase instance = new TestNgUnitTestBase() {
                @Override
                protected String getClassName()
                {
                    return ex.getClassName();
                }
                @Override
                protected String getTestName() {
                    return ex.getMethodName();
                }
            };
            instance.reportDataSourceException(ex);
            throw ex;
        }
    }
}
