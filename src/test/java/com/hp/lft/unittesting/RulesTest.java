/*
 * Checks, in this JVM and through the example classes, the base-class rules that the child-JVM
 * jobs depend on: where the SDK configuration comes from, how an engine launch succeeds or fails,
 * how case names are cut and built, and how report levels nest. The report checks read the single
 * shared reporter, whose tree grows across all tests in the JVM. They therefore search it with
 * contains instead of comparing the whole text.
 */
package com.hp.lft.unittesting;

import com.hp.lft.report.ReportingProvider;
import com.hp.lft.sdk.GeneralLeanFtException;
import com.hp.lft.sdk.ModifiableSDKConfiguration;
import com.hp.lft.sdk.SDKConfigurationFactory;
import com.hp.lft.sdk.internal.ServerLaunchResult;
import com.hp.lft.sdk.internal.ServerLauncher;
import example.LoginJunitExample;
import example.LoginTestNgExample;
import org.junit.Test;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on, in this JVM, through the example classes.
 */
public class RulesTest
{
	// The file named by lftConfigFile comes first: JobsTest.configurationFileAndVariableMoveTheReport.
	@Test
	public void sdkConfigurationComesFromTheClasspathFileElseTheDefaults() throws Exception
	{
		// The examples' classpath properties file sets autoLaunch to false.
		ModifiableSDKConfiguration fromClasspath = new LoginJunitExample().getSDKConfiguration();
		assertFalse(fromClasspath.getAutoLaunch());

		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		// A loader with no URLs and the bootstrap parent cannot find that file, and the test
		// expects the defaults then: autoLaunch true and a localhost address.
		thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
		try
		{
			ModifiableSDKConfiguration defaults = new LoginJunitExample().getSDKConfiguration();
			assertTrue(defaults.getAutoLaunch());
			assertEquals("localhost", defaults.getServerAddress().getHost());
		}
		finally
		{
			// Restored in finally so a failed assertion does not leave the empty loader in place
			// for later tests.
			thread.setContextClassLoader(loader);
		}
	}

	@Test
	public void initSdkLaunchesTheEngineOrFailsWithTheLaunchResult() throws Exception
	{
		ModifiableSDKConfiguration configuration = SDKConfigurationFactory.createDefaultSDKConfiguration();
		// Overridden to return the default configuration, whose autoLaunch is true, so initSDK
		// starts the engine.
		UnitTestBase test = new LoginJunitExample()
		{
			@Override
			protected ModifiableSDKConfiguration getSDKConfiguration()
			{
				return configuration;
			}
		};
		test.initSDK();
		assertTrue(ServerLauncher.isRunning());
		test.clearSDK();
		assertFalse(ServerLauncher.isRunning());

		// Each queued launch result is expected to give its own message prefix.
		ServerLauncher.setNextResult(ServerLaunchResult.FAILED_CONFLICTING_PROCESS_RUNNING);
		assertTrue(assertThrows(GeneralLeanFtException.class, test::initSDK).getMessage().startsWith("Failed launching the runtime engine. An instance"));
		ServerLauncher.setNextResult(ServerLaunchResult.FAILED_CONFLICTING_ROLE_RUNNING);
		assertTrue(assertThrows(GeneralLeanFtException.class, test::initSDK).getMessage().startsWith("Failed to launch the runtime engine for a standalone"));

		configuration.setServerAddress(new URI("http://localhost:5095"));
		ServerLauncher.setNextResult(ServerLaunchResult.FAILED);
		// With this result the error is expected to carry a generic message and the launch failure
		// as its cause.
		GeneralLeanFtException error = assertThrows(GeneralLeanFtException.class, test::initSDK);
		assertEquals("Failed to Initialize SDK", error.getMessage());
		assertEquals("Failed launching the runtime engine", error.getCause().getMessage());
	}

	@Test
	public void caseCharactersAreRemovedFromNames()
	{
		// From these expectations: the text from the first '[' to the last ']' is dropped,
		// trailing blanks then go too ("t[a] x [b] " gives "t"), and a name without brackets or a
		// null comes back unchanged.
		assertEquals("t x", UnitTestBase.removeCaseCharacters("t[a] x"));
		assertEquals("t", UnitTestBase.removeCaseCharacters("t[a] x [b] "));
		assertEquals("plain ", UnitTestBase.removeCaseCharacters("plain "));
		assertNull(UnitTestBase.removeCaseCharacters(null));
		// Here everything from the first '[' on goes, so "t[a] x" gives "t", while characters
		// before it, such as the tab, stay.
		assertEquals("t", TestNgUnitTestBase.removeCaseAndSuffixCharacters("t[a] x"));
		assertEquals("s\tt", TestNgUnitTestBase.removeCaseAndSuffixCharacters("s\tt[a, b]  "));
	}

	@Test
	public void fullTestMethodNameJoinsItsParameters()
	{
		// A null or empty array gives the bare name; otherwise the values are joined by commas
		// with no spaces, and a null value prints as null.
		assertEquals("m", TestNgUnitTestBase.buildFullTestMethodName("m", null));
		assertEquals("m", TestNgUnitTestBase.buildFullTestMethodName("m", new Object[0]));
		assertEquals("m[1,null]", TestNgUnitTestBase.buildFullTestMethodName("m", new Object[]{1, null}));
	}

	/**
	 * TestNG annotations written in full because org.junit.Test is imported; JUnit does not run
	 * these methods, and they serve only as reflection targets below.
	 */
	@org.testng.annotations.Test(dataProvider = "rows")
	public void provided(String user, String password)
	{
	}

	@org.testng.annotations.Test(invocationCount = 2)
	public void repeated()
	{
	}

	public void notATest()
	{
	}

	@Test
	public void methodNameFollowsTheTestAnnotation() throws Exception
	{
		TestNgUnitTestBase test = new LoginTestNgExample();
		Method provided = RulesTest.class.getMethod("provided", String.class, String.class);
		// Unlike buildFullTestMethodName, arguments are joined with ", ". A method with an
		// invocationCount gets the current thread id, and a method with no TestNG Test annotation
		// keeps its bare name even when arguments are given.
		assertEquals("provided[a, null]", test.getMethodName(provided, new Object[]{"a", null}));
		assertEquals("repeated[Thread Id=" + Thread.currentThread().getId() + "]", test.getMethodName(RulesTest.class.getMethod("repeated"), new Object[0]));
		assertEquals("notATest", test.getMethodName(RulesTest.class.getMethod("notATest"), new Object[]{"a"}));
	}

	@Test
	public void eachClassOpensItsOwnClassCases() throws Exception
	{
		// Two classes run one after the other on the shared reporter. For Second, each bracket
		// value is expected to get its own ClassCase, while the unbracketed plain sits directly
		// under the class.
		runClass("example.First", "login[a]", "login[b]");
		runClass("example.Second", "check[x]", "check[y]", "plain");
		String report = ReportingProvider.getInstance().getInternalReporter().getReportModel().toString();
		assertTrue(report, report.contains("\n    Class example.Second - Passed\n"
				+ "      ClassCase [x] - Passed\n"
				+ "        Test check[x] - Passed\n"
				+ "      ClassCase [y] - Passed\n"
				+ "        Test check[y] - Passed\n"
				+ "      Test plain - Passed\n"));
	}

	/** Sets up a test class, runs its tests and tears it down, as the JUnit example's hooks do. */
	private static void runClass(String className, String... testNames) throws Exception
	{
		// A one-element array, because the anonymous class can only capture effectively final
		// locals, and the loop must change the name that it reads.
		String[] testName = new String[1];
		UnitTestBase test = new LoginJunitExample()
		{
			@Override
			protected String getClassName()
			{
				return className;
			}

			@Override
			protected String getTestName()
			{
				return testName[0];
			}
		};
		// Same order as the JUnit example's hooks: class setup, one setup and teardown pair per
		// test, then class teardown.
		test.classSetup();
		for (String name : testNames)
		{
			testName[0] = name;
			test.testSetup();
			test.testTearDown();
		}
		test.classTearDown();
	}

	@Test
	public void innerClassAndParameterizedTestLevels() throws Exception
	{
		UnitTestBase test = new LoginJunitExample();
		// Closing first ensures that levels left open by earlier tests do not enclose these, so
		// the class is expected directly under the Run.
		test.closeReportLevels();
		test.innerClassSetup();
		// With "admin[1]" as the case, the expected TestCase is check[admin]: the case text ends
		// up in the brackets and the index does not.
		test.parameterizedTestSetup("check", "admin[1]");
		test.closeReportLevels();
		String report = ReportingProvider.getInstance().getInternalReporter().getReportModel().toString();
		assertTrue(report, report.contains("\n  Class " + LoginJunitExample.class.getName() + " - Passed\n"
				+ "    Test check - Passed\n"
				+ "      TestCase check[admin] - Passed\n"));
	}
}
