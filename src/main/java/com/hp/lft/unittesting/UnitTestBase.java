/*
 * Base class for unit-test framework adapters: it starts the automation SDK and its reporter, and
 * mirrors a test run into nested report levels. Subclasses supply the class and test names.
 * classSetup resets the shared case tracker, initializes the SDK and the reporter, then opens
 * package and class levels. testSetup and testTearDown open and close one test's levels, and
 * classTearDown closes all levels and releases the SDK. Environment variables choose the
 * configuration source, turn on a business-component run mode with its own levels, and say where
 * output parameters are written.
 */
package com.hp.lft.unittesting;

import com.hp.lft.common.logging.LogFactory;
import com.hp.lft.common.logging.Logger;
import com.hp.lft.report.ModifiableReportConfiguration;
import com.hp.lft.report.ReportConfiguration;
import com.hp.lft.report.ReportConfigurationFactory;
import com.hp.lft.report.ReportException;
import com.hp.lft.report.ReportProvider;
import com.hp.lft.report.Reporter;
import com.hp.lft.report.ReportingProvider;
import com.hp.lft.report.Status;
import com.hp.lft.report.internal.ReportEventType;
import com.hp.lft.report.internal.ReportListener;
import com.hp.lft.report.internal.ReportModel;
import com.hp.lft.report.internal.ReportToSrfListener;
import com.hp.lft.report.internal.ReportUtils;
import com.hp.lft.report.internal.RunUnitNodeState;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.ModifiableSDKConfiguration;
import com.hp.lft.sdk.SDK;
import com.hp.lft.sdk.SDKConfiguration;
import com.hp.lft.sdk.SDKConfigurationFactory;
import com.hp.lft.sdk.internal.ServerLaunchResult;
import com.hp.lft.sdk.internal.ServerLauncher;
import com.hp.lft.unittesting.datadriving.DataSource;
import com.hp.lft.unittesting.datadriving.DataSourceException;
import com.hp.lft.unittesting.datadriving.DataSourceRuntimeException;
import com.hp.lft.unittesting.datadriving.JunitDataSource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UnitTestBase {

	/**
	 * Static, so the reporter is initialized once for all instances and subclasses loaded with
	 * this class; initReporter reads and sets it only inside a lock on UnitTestBase.class.
	 */
	private static boolean reportInitialized = false;
	protected static final Logger logger = LogFactory.getLogger(UnitTestBase.class.getName());
	/**
	 * This handler is static, so its case tracking carries over between the instances of a test
	 * class. classSetup starts it anew for each class.
	 */
	static TestHandler testHandler = new TestHandler(); 
	/**
	 * Set to true only when this instance's initSDK launched the engine itself, so clearSDK shuts
	 * down only an engine this run started.
	 */
	private boolean needToKillServer;

	protected static ReportProvider getReporter()
	{
		return ReportingProvider.getInstance().getReporter();
	}
	
	/**
	 * Order matters: the handler is replaced first so case tracking starts fresh for the class,
	 * and the SDK and reporter must be ready before any report level is opened.
	 */
	protected void classSetup() throws Exception
	{
		testHandler = new TestHandler();
		init();
		try {
			startReportLevels();
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}
	
	/**
	 * Opens just a Class level keyed by the class name, without the enclosing Package level that
	 * startReportLevels adds.
	 */
	protected void innerClassSetup() throws ReportException {
		try{
			String className = this.getCurrentClassName();
			openReportLevel(className, ReportEventType.Class, className);
		}catch(Exception e){
			// ignore reporting errors
		}
	}

	protected void classTearDown()
	{
		// The finally block releases the SDK, and any engine this instance launched, even when
		// closing the report levels throws.
		try {
			closeReportLevels();	
		} finally {
			clearSDK();
		}
	}

	protected void testSetup()
	{
		testSetup(getFrameworkTestName(false));
	}
	
	void testSetup(String testName)
	{
		//check for test cases/data driven tests
		testHandler.handleTestCases(this);
		// Case handling runs before the test level opens, so a ClassCase level it opens encloses
		// this test's level.
		openTestLevels(testName, testName);
	}

	protected void parameterizedTestSetup(String testName, String paramName) {
		// The parameter part goes into a nested TestCase level. For testName "login" and paramName
		// "user[1]", the brackets are stripped to "user" and the level is titled "login[user]".
		openTestLevels(testName, testName);
		
		// remove case characters from parameterized test name
		paramName = removeCaseCharacters(paramName);

		//add parameter name in case we have parameterized tests in addition to test cases
		String testCaseName = testName + "[" + paramName + "]";
		openReportLevel(testCaseName, ReportEventType.TestCase, testCaseName);
	}

	void openTestLevels(String key, String testName)
	{
		// A non-empty LEANFT_BPT_RUN_DATA switches to business-component levels; when it is unset
		// or empty, a plain Test level is opened.
		String bptName = System.getenv("LEANFT_BPT_RUN_DATA");
		
		//check if test is BPT
		if(bptName != null && !bptName.isEmpty()){
			openBcTestLevels(key, testName, bptName);
		} else { 
			openReportLevel(key, ReportEventType.Test, testName);
		}
		
	}

	void openBcTestLevels(String key, String testName, String bptName) {
		
		// The fields are split on both '|' and '`'. For "dir/T.java|MyTest|run", the three entries
		// are "dir/T.java", "MyTest" and "run", and they are passed as level data.
		String testDataFields = System.getenv("LEANFT_TEST_DATA_FIELDS");
		if(isNullOrEmpty(testDataFields)){
			openReportLevel(bptName, ReportEventType.BusinessComponent, bptName);
		} else {
			String [] arr = testDataFields.replace("|", "`").split("`");
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("PathToFile", arr[0]);
			data.put("ClassName", arr[1]);
			data.put("MethodName", arr[2]);
			openReportLevel(bptName, ReportEventType.BusinessComponent, bptName, "", data);
		}
		// A bracketed test name gets an extra TestCase level under the business-component level,
		// keyed by the same key.
		if(testName.contains("[")){
			openReportLevel(key, ReportEventType.TestCase, testName);
		}

	}
	
	protected void testTearDown() throws DataSourceException
		{
			// The save failure is kept so the test level can still be closed before it is
			// rethrown, and the status is marked Failed while the test level is still open.
			DataSourceException dataSourceException = null;
		
			try {
				saveOutputData();
			} catch (DataSourceException ex){
				setStatus(Status.Failed, ex);
				dataSourceException = ex;
			}
			
			closeTestReportLevel();

			if (dataSourceException != null)
				throw dataSourceException;
		}

	private void closeTestReportLevel() {
		String testName = getFrameworkTestName(false);
		
		// A bracketed name means an inner level was opened under the test, so the innermost level
		// is closed first and then the Test level.
		if(testName.contains("[")){
			closeCurrentReportLevel();
		}
	
		closeCurrentReportLevel(ReportEventType.Test);
	}
	
	/**
	 * Wraps the checked exception so callers whose signatures allow only unchecked exceptions can
	 * use it.
	 */
	protected void testTearDownNoThrow()
	{
		try {
			testTearDown();
		} catch (DataSourceException ex) {
			throw new DataSourceRuntimeException(ex);
		}
	}
	
	/**
	 * The openReportLevel overloads and both closeCurrentReportLevel methods swallow
	 * ReportException, so a reporting failure never fails the test.
	 */
	void openReportLevel(String key, ReportEventType nodeType, String title)
	{
		try {
			ReportingProvider.getInstance().getUnitTestReporter4InternalUse().openReportLevel(key, nodeType, title);
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}
	
	void openReportLevel(String key, ReportEventType nodeType, String title, String description)
	{
		try {
			ReportingProvider.getInstance().getUnitTestReporter4InternalUse().openReportLevel(key, nodeType, title, description);
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}

	void openReportLevel(String key, ReportEventType nodeType, String title, String description, HashMap<String,
			Object> data)
	{
		try {
			ReportingProvider.getInstance().getUnitTestReporter4InternalUse().openReportLevel(key, nodeType, title, description, data);
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}
	
	private void closeCurrentReportLevel(ReportEventType nodeType)
	{
		try {
			ReportingProvider.getInstance().getUnitTestReporter4InternalUse().closeCurrentReportLevel(nodeType);
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}
	
	private void closeCurrentReportLevel()
	{
		try {
			ReportingProvider.getInstance().getUnitTestReporter4InternalUse().closeCurrentReportLevel();
		} catch (ReportException ex) {
			// ignore reporting errors
		}
	}
	
	/**
	 * Unlike the single-level helpers, this one does not catch exceptions; classTearDown's finally
	 * still releases the SDK if it throws.
	 */
	void closeReportLevels()
	{
		ReportingProvider.getInstance().getUnitTestReporter4InternalUse().closeAllReportLevels();
	}

	void init() throws Exception
	{
		// The SDK is initialized before the reporter, and a failure in either propagates to
		// classSetup.
		initSDK();
		initReporter();
	}
	
	void initSDK() throws Exception
	{
		SDKConfiguration sdkConfiguration = getSDKConfiguration();
		
		Throwable launchException = null;
		String methodName = "initSDK";
		if(sdkConfiguration.getAutoLaunch() && isLocalAddress(sdkConfiguration.getServerAddress()))
		{
			logger.infoFormatted("%s: attempting to launch LeanFT Engine", methodName);
			
			ServerLaunchResult launchRes = ServerLauncher.launchIfNeeded().result;
			logger.infoFormatted("%s: Launch result: %s", methodName, launchRes);
			
			// Results not tested below are neither logged as errors nor thrown, and they leave
			// needToKillServer unchanged.
			if(launchRes == ServerLaunchResult.SUCCESS)
			{
				// The 10 000 ms pause gives the engine time to get ready before SDK.init connects
				// to it.
				needToKillServer = true;
				// give the newly launched engine time to get ready
				Thread.sleep(10000);
			}
			else
			{
				if(launchRes == ServerLaunchResult.FAILED_CONFLICTING_PROCESS_RUNNING)
				{
					String errMessage = "Failed launching the runtime engine. An instance of UFT or Sprinter is already running.";
					logger.errorFormatted("%s: %s", methodName, errMessage);
					throw new GeneralLeanFtException(errMessage);
				}
				else if(launchRes == ServerLaunchResult.FAILED_CONFLICTING_ROLE_RUNNING)
				{
					String errMessage = "Failed to launch the runtime engine for a standalone instance of UFT Developer. UFT Developer is already running on this machine as a Grid or Grid Node.";
					logger.errorFormatted("%s: %s", methodName, errMessage);
					throw new GeneralLeanFtException(errMessage);
				}
				else if(launchRes == ServerLaunchResult.FAILED)
				{
					// not thrown here; connecting to an already running engine is still attempted
					String errMessage = "Failed launching the runtime engine";
					logger.warnFormatted("%s: %s, %s", methodName, errMessage, "will attempt to connect.");
					// Kept only so that, if SDK.init also fails, the launch failure is reported as
					// the cause. If init succeeds, this exception is dropped.
					launchException = new GeneralLeanFtException(errMessage);
				}
			}
		}
		else
		{
			needToKillServer = false;
		}
		
		try
		{
			SDK.init(sdkConfiguration);
		}
		catch (Exception e)
		{
			logger.errorFormatted("%s: failed to init SDK", e, methodName);
			
			// With no launch failure, the original init exception is rethrown unchanged.
			if(launchException == null)
			{
				throw e;
			}
			
			// if launching failed, report the launch failure as the cause
			throw new GeneralLeanFtException("Failed to Initialize SDK", launchException);
		}
	}

	protected ModifiableSDKConfiguration getSDKConfiguration() throws URISyntaxException, IOException
	{
		// Precedence: the external file named by the lftConfigFile variable, then a
		// "leanft.properties" classpath resource, then defaults. loadReportConfiguration uses the
		// same order.
		String propertiedFileArgument = System.getenv("lftConfigFile");

		if(propertiedFileArgument != null)
		{			
			return SDKConfigurationFactory.loadConfigurationFromExternalPropertiesFile(propertiedFileArgument);
		}

		if(Thread.currentThread().getContextClassLoader().getResource("leanft.properties") != null)
		{
			return SDKConfigurationFactory.loadConfigurationFromResources("leanft.properties");
		}
		
		return SDKConfigurationFactory.createDefaultSDKConfiguration();
	}

	protected ModifiableReportConfiguration getReportConfiguration() throws URISyntaxException, IOException
	{			
		ModifiableReportConfiguration config = loadReportConfiguration();
		
		// A non-empty LEANFT_REPORTS_TARGETDIR overrides whatever target directory the loaded
		// configuration set.
		String envVarReportsTargetDir = System.getenv("LEANFT_REPORTS_TARGETDIR");
		if(!ReportUtils.isNullOrEmpty(envVarReportsTargetDir))
		{
			config.setTargetDirectory(envVarReportsTargetDir);
		}

		return config;
	}
	
	private ModifiableReportConfiguration loadReportConfiguration() throws URISyntaxException, IOException
	{			
		String propertiedFileArgument = System.getenv("lftConfigFile");

		if(propertiedFileArgument != null)
		{			
			return ReportConfigurationFactory.loadConfigurationFromExternalPropertiesFile(propertiedFileArgument);
		}

		if(Thread.currentThread().getContextClassLoader().getResource("leanft.properties") != null)
		{
			return ReportConfigurationFactory.loadConfigurationFromResources("leanft.properties");
		}
		
		return ReportConfigurationFactory.createDefaultReportConfiguration();
	}
	
	protected static Iterable<String[]> getAlmData() throws Exception
	{
		try
		{
			DataSource ds = new JunitDataSource();
			return ds.getDataTable();
		}
		catch (DataSourceException ex)
		{
			// A throwaway subclass takes its class and test names from the exception, so the
			// failure is reported under the test that caused it even though no test instance
			// exists yet.
			UnitTestBase instance = new UnitTestBase()
			{

				@Override
				protected String getClassName()
				{
					return ex.getClassName();
				}

				@Override
				protected String getTestName()
				{
					return ex.getMethodName();
				}

			};
			instance.reportDataSourceException(ex);
			throw ex;
		}
	}
	
	/**
	 * Runs a whole mini-lifecycle: init, an optional test level, one failed event, teardown, then
	 * report generation. The failure therefore appears in a generated report even though the tests
	 * never ran.
	 */
	void reportDataSourceException(DataSourceException ex) throws Exception
	{
		init();
		
		String message = ex.getMessage();
		
		String errorTitle = "Parameter mismatch";
		// A message "Bad row:::Column X missing" becomes the title "Bad row" and the message
		// "Column X missing". The split limit of 2 keeps any later ":::" inside the message.
		// Without the separator, the title stays "Parameter mismatch".
		if (message.contains(":::"))
		{
			String[] parts = message.split(":::", 2);
			errorTitle = parts[0];
			message = parts[1];
		}
		
		String methodName = ex.getMethodName();
		// A missing method name skips the test level, so the event is reported directly under the
		// class level.
		if(!isNullOrEmpty(methodName))
		{
			testSetup(methodName);
		}
		
		Reporter.reportEvent(errorTitle, message, Status.Failed);
		
		classTearDown();
		ReportingProvider.getInstance().getReporter().generateReport();
	}
	
	private boolean isLocalAddress(URI uri)
	{
		if (uri == null)
		{
			return false;
		}

		String hostname = uri.getHost();
		if(isNullOrEmpty(hostname))
		{
			return false;
		}

		return hostname.equals("127.0.0.1") || hostname.toLowerCase().equals("localhost");
	}
	
	void clearSDK()
	{
		// The SDK is cleaned up before a self-launched engine is closed.
		SDK.cleanup();
		if(needToKillServer)
		{
			ServerLauncher.closeServer();
		}
	}
	
	void initReporter() throws ReportException, URISyntaxException, IOException
	{
		// the flag is static, so it is guarded by the class, not by this instance
		synchronized (UnitTestBase.class)
		{
			// The first caller initializes the provider, disables the view-last-results menu item
			// and registers listeners. Later calls skip all of this but still run the root-node
			// update below.
			if(!reportInitialized)
			{
				ReportingProvider.getInstance().init(getReportConfiguration());
				ReportUtils.disableViewLastRunResultsMenuItem();
				ReportListener [] reportListeners = getReportListeners();
				// register the report listeners with the reporter
				for (ReportListener reportListener : reportListeners) {
					ReportingProvider.getInstance().getInternalReporter().addReportListener(reportListener);
				}
				
				reportInitialized = true;
			}
		}
		
		ReportModel reportModel = ReportingProvider.getInstance().getInternalReporter().getReportModel();
		if(reportModel != null)
		{
			// Marks the report root in progress on every call, so each class setup updates the
			// server settings again.
			reportModel.getRootNode().setState(RunUnitNodeState.InProgress);
			ReportingProvider.getInstance().getInternalReporter().updateServerWithSettings();
		}
	}

	private ReportListener[] getReportListeners() {
		return new ReportListener[]{ new ReportToSrfListener() };
	}
	
	/**
	 * Writes output parameters only in business-component runs. With no output parameters the
	 * method returns without writing; a missing data source path is an error.
	 */
	private void saveOutputData() throws DataSourceException{
		
		String bptRunData = System.getenv("LEANFT_BPT_RUN_DATA");
		if (isNullOrEmpty(bptRunData))
			return;

		String testName = getFrameworkTestName(true);

		Map<String, String> outputParameters = DataSource.getOutputParametersData(this, testName);
		if (outputParameters == null || outputParameters.isEmpty())
			return;

		String datasourcePath = System.getenv("LEANFT_DATASOURCE_PATH");
		if (isNullOrEmpty(datasourcePath))
		{
			String message = "Unable to write output parameters: data source path is empty";
			throw new DataSourceException(message);
		}

		String dataFolderPath = getParentDirectoryPath(datasourcePath);
		
		List<String>  parameterNames = new ArrayList<String>();
		List<String>  parameterValues = new ArrayList<String>();
		
		// Names and values come from one pass over the same entry set, so column i of the names
		// matches value i of the row.
		for (Map.Entry<String, String> entry: outputParameters.entrySet()) {
			 parameterNames.add(entry.getKey());
			 parameterValues.add(entry.getValue());
		}

	    String [] parameters = parameterNames.toArray(new String[1]);
	    String [] values  = parameterValues.toArray(new String[1]);
	    
	    List<String[]>  valueRows = new ArrayList<String[]>();
	    valueRows.add(values);
	    
	    // The saved data holds one row. For outputs {user=alice}, it is {"outputParameters":
	    // ["user"], "data": [["alice"]]}, written as OutputData.json beside the data source file.
	    String[][] rows = valueRows.toArray(new String[1][]);
	    
	    Map<String, Object> data = new HashMap<String, Object>();
	    data.put("outputParameters", parameters);
	    data.put("data", rows); 
	    
	    DataSource.save(data, dataFolderPath, "OutputData.json");
	}
	
	protected static ReportConfiguration getDefaultReportConfiguration() {
		return ReportingProvider.getInstance().createDefaultReportConfiguration();
	}

	protected static ReportConfiguration getReportConfigurationFromResourcesPropertiesFile(String propertiesFileName)
			throws IOException {
		return ReportingProvider.getInstance().loadCustomReportConfigurationFromResources(propertiesFileName);
	}
	
	protected static ReportConfiguration getReportConfigurationFromExternalPropertiesFile(String propertiesFilePath)
			throws IOException {
		return ReportingProvider.getInstance().loadCustomReportConfigurationFromExternalPropertiesFile(propertiesFilePath);
	}

	void startReportLevels() throws ReportException
	{
		startReportLevels("");
	}

	/**
	 * Keys are built cumulatively. With an empty prefix, package "pkg.tests" and class "MyTest",
	 * the keys are "pkg.tests" and then "pkg.tests-MyTest".
	 */
	void startReportLevels(String keyName) throws ReportException
	{
		// add package name level
		String packageName = getPackageName();
		keyName += packageName;
		String packageVersion = getPackageVersion();
		openReportLevel(keyName, ReportEventType.Package, packageName, "Version: " + packageVersion);

		// add class name level
		String className = getCurrentClassName();
		keyName += "-" + className;
		openReportLevel(keyName, ReportEventType.Class, className);
	}

	private String getPackageName()
	{
		String pkgName = "";
		try {
			// The class is looked up by the name the subclass reports. If it cannot be loaded, the
			// package name stays "" and the version stays "N/A".
			Class<?> testClass = Class.forName(getClassName());
			Package pkg = testClass.getPackage();
			
			pkgName = (pkg == null) ? "(default package)" : pkg.getName();
		
		} 
		catch (ClassNotFoundException e) {		
		} 
		
		return pkgName;
	}
	
	private String getPackageVersion()
	{		
		String version = "N/A";
		try {
			Class<?> testClass = Class.forName(getClassName());
			Package pkg = testClass.getPackage();
			
			if (pkg != null) {
				version = pkg.getImplementationVersion();
				if (version == null)
					version = "N/A";
			}
		
		} 
		catch (ClassNotFoundException e) {		
		}
		return version;
	}

	private String getCurrentClassName()
	{	
		return this.getClassName();
	}

	protected String getFrameworkClassName() {
		return getFrameworkClassName(false);
	}

	/**
	 * An empty or null subclass name falls back to "[Undefined]" by default. Note that removing
	 * case characters from "[Undefined]" yields "".
	 */
	protected String getFrameworkClassName(boolean removeCaseChars) {
		String frameworkClassName = getClassName();
		
		if (isNullOrEmpty(frameworkClassName)) {
			frameworkClassName = getAlternativeClassName();
		}
		
		// remove case characters from frameworkClassName name
		if (removeCaseChars) {
			frameworkClassName = removeCaseCharacters(frameworkClassName);
		}
		
		return frameworkClassName;
	}

	protected String getFrameworkTestName() {
		return getFrameworkTestName(false);
	}

	/**
	 * getTestName comes first and getAlternativeTestName is the fallback. For "login[case 1]" with
	 * removeCaseChars true, the result is "login".
	 */
	protected String getFrameworkTestName(boolean removeCaseChars) {
		String frameworkTestName = getTestName();
		
		if (isNullOrEmpty(frameworkTestName)) {
			frameworkTestName = getAlternativeTestName();
		}
		
		// remove case characters from test name
		if (removeCaseChars) {
			frameworkTestName = removeCaseCharacters(frameworkTestName);
		}
		
		return frameworkTestName;
	}
	
	protected String getAlternativeTestName() {
		return "[Undefined]";
	}
	
	protected String getAlternativeClassName() {
		return "[Undefined]";
	}

	protected abstract String getClassName();
	protected abstract String getTestName();

	static String removeCaseCharacters(String value) {
		if (isNullOrEmpty(value)) {
			return value;
		}
		
		// remove case characters from parameterized test name
		int charIndex = value.indexOf('[');
		if (charIndex != -1){
			// The greedy match removes everything from the first '[' to the last ']', with (?s)
			// letting it span line breaks. "a[x]b[y]" becomes "a". A '[' without any later ']' is
			// left in place.
			return value.replaceAll("(?s)\\[.*\\]", "").trim();
		}
		return value;
	}

	static boolean isNullOrEmpty(String str) {
		return ((str == null) || str.isEmpty());
	}
	
	/**
	 * A bare file name such as "data.xlsx" has no parent, so its absolute form is used, which
	 * resolves to the working directory.
	 */
	private static String getParentDirectoryPath(String filePath) {
		File file = new File(filePath);
		String result = file.getParent();
		if (isNullOrEmpty(result)) {
			result = file.getAbsoluteFile().getParent();
		}
		return result;
	}
	
	/**
	 * Only a Failed status is passed to the reporter; any other status is ignored by both
	 * overloads.
	 */
	protected void setStatus(Status status) {
		if (status == Status.Failed)
		    ReportingProvider.getInstance().getUnitTestReporter4InternalUse().updateReportStatus(status);
	}
	
	protected void setStatus(Status status, Throwable throwable) {
		if (status == Status.Failed)
		    ReportingProvider.getInstance().getUnitTestReporter4InternalUse().updateReportStatus(status, throwable);	
	}
    
    /**
     * Groups bracketed tests into ClassCase levels, with each repetition of the first seen test
     * name starting a new case. For the sequence "a[c1]", "b[c1]", "a[c2]", it opens a ClassCase
     * keyed className+"0", leaves "b" in it, then closes it and opens className+"1" for "[c2]".
     */
    static class TestHandler{
        //is a test set
    	private boolean hasCases = false;
    	// checks wether the current test is part of the same class case
    	private boolean isTestCase = false;
    	// will be the test name of the first test that appeared
    	private String firstTestName = null;
    	// determines number of iterations (times that firstTestName appeared)
    	private int iterationNumber = 0;
    	
    	public void handleTestCases(UnitTestBase testClass) {
    		String testName = testClass.getFrameworkTestName(false);
    		
    		// check for a case, marked by square brackets
    		if (testName.contains("[")){
    			// get current class name
    			String className = testClass.getCurrentClassName();
    			// hasCases records that this class has produced cases at all. isTestCase records
    			// that a ClassCase level is currently open and must be closed when a non-case test
    			// arrives.
    			hasCases = true;
    			isTestCase = true;
    			// test name without the bracketed case part
    			String shortTestName = testClass.getFrameworkTestName(true);
    			
    			String caseName = getCaseName(testName);
    			if (firstTestName == null){
    				firstTestName = shortTestName;
    				testClass.openReportLevel(className + iterationNumber, ReportEventType.ClassCase, caseName);
    			} else {
    				// Only a repeat of the first test name starts a new iteration; other case
    				// tests stay in the current ClassCase level.
    				if (shortTestName.equals(firstTestName)){
                    	iterationNumber += 1;
                    	testClass.closeCurrentReportLevel(ReportEventType.ClassCase);
                    	testClass.openReportLevel(className + iterationNumber, ReportEventType.ClassCase, caseName);
        			}
    			}
    		}else {
    			// The first unbracketed test after a case closes the open ClassCase level, and it
    			// does so only once.
    			if (hasCases){
    				if (isTestCase){
    					isTestCase = false;
    					testClass.closeCurrentReportLevel(ReportEventType.ClassCase);
    				}
    			}
    		}
    	}   
    	
    	private String getCaseName(String name){
    		// get the case part of the test name, from the first '[' to the last ']'
    		int beginIndex = name.indexOf("[");
            // search for last ']' bracket in case of nested brackets
            int closeIndex = name.lastIndexOf("]");
            // "login[case 1]" gives begin 5 and close 12, so the result is "[case 1]". Without a
            // ']' after the '[', the slice runs to the end of the name.
            int endIndex = ((closeIndex > beginIndex) ? (closeIndex + 1) : name.length());
            return name.substring(beginIndex, endIndex);
    	}
    }
}
