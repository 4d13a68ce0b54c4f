/*
 * Runs each example class in a child JVM through JUnit's or TestNG's command-line runner, then
 * reads back the report that the child wrote and compares its text. Every test follows the same
 * order: write puts a data-source file into the temporary folder, run starts the child with that
 * folder as its working directory and with the environment pairs it is given, and read loads the
 * report from that same folder. run also keeps the child's merged console text in output, which
 * later assertions search and print on failure.
 */
package com.hp.lft.unittesting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each job run as a user runs it: an example class in a child JVM, with the environment variables that the
 * job reads, then its report. Environment variables cannot be set in this JVM, and the reporter is one per
 * JVM. The examples' leanft.properties puts the report in target/RunResults of the working directory.
 */
public class JobsTest
{
	/**
	 * Only the opening of a JSON object: each test appends its own data and outputParameters keys
	 * and the closing brace. Its two names match the two Parameter fields of the JUnit example and
	 * the two arguments of the TestNG example's login.
	 */
	private static final String inputs = "{\"inputParameters\": [\"user\", \"password\"], ";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by every call of run, so it always holds the most recent child's output.
	 */
	private String output;

	@Test
	public void junitRunReportsAClassCaseForEachRow() throws Exception
	{
		// Two rows. The guest row has an empty password, so the example's assertFalse fails that
		// case while admin passes.
		String data = write("data.json", inputs + "\"data\": [[\"admin\", \"secret\"], [\"guest\", \"\"]]}");
		// JUnitCore exits with 1 when any test fails, so the single failed row gives 1.
		assertEquals(1, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", data));
		// Each row is expected to open its own ClassCase, named by the runner's {0} pattern (the
		// user), with a Test named login[user] inside it; the failure marks every level above it
		// Failed as well.
		assertEquals(String.join("\n", "Run [InProgress] - Failed",
				"  Package example (Version: N/A) - Failed",
				"    Class example.LoginJunitExample - Failed",
				"      ClassCase [admin] - Passed",
				"        Test login[admin] - Passed",
				"      ClassCase [guest] - Failed",
				"        Test login[guest] - Failed",
				"          * error: java.lang.AssertionError: empty password for guest", ""), read("target/RunResults"));
	}

	@Test
	public void testNgRunReportsATestCaseForEachRowUnderOneTest() throws Exception
	{
		// The third row repeats the first. The expected report keeps both cases apart: the
		// repeated title gains a trailing space, which shows as the double space before the dash.
		String data = write("data.json", inputs + "\"data\": [[\"admin\", \"secret\"], [\"guest\", \"guest\"], [\"admin\", \"secret\"]]}");
		// a second class re-enters the suite's levels
		assertEquals(0, run("example.LoginTestNgExample,example.LoginCucumberExample", "LEANFT_DATASOURCE_PATH", data));
		// TestNG exits 0 when all tests pass. All three rows are expected as TestCases under one
		// Test login level, and the Cucumber class adds only a Class level.
		assertEquals(String.join("\n", "Run [InProgress] - Passed",
				"  Suite Command line suite - Passed",
				"    TestContainer Command line test - Passed",
				"      Package example (Version: N/A) - Passed",
				"        Class example.LoginTestNgExample - Passed",
				"          Test login - Passed",
				"            TestCase login[admin, secret] - Passed",
				"            TestCase login[guest, guest] - Passed",
				"            TestCase login[admin, secret]  - Passed",
				"        Class example.LoginCucumberExample - Passed", ""), read("target/RunResults"));
	}

	@Test
	public void cucumberRunOpensNoTestLevels() throws Exception
	{
		// No data-source variable is set, since the Cucumber example has no data provider and
		// reads no rows.
		assertEquals(0, run("example.LoginCucumberExample"));
		assertEquals(String.join("\n", "Run [InProgress] - Passed",
				"  Suite Command line suite - Passed",
				"    TestContainer Command line test - Passed",
				"      Package example (Version: N/A) - Passed",
				"        Class example.LoginCucumberExample - Passed", ""), read("target/RunResults"));
	}

	@Test
	public void dataErrorsAreReportedAndThrown() throws Exception
	{
		// One input parameter against the example's two Parameter fields: inputCount 1,
		// parameterFields 2, so getDataTable throws the mismatch.
		String mismatch = write("mismatch.json", "{\"inputParameters\": [\"user\"], \"data\": [[\"admin\"]]}");
		assertEquals(1, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", mismatch));
		String message = "The data source has 1 input parameters but the test takes 2";
		// The exception's stack trace reaches the merged console output; output is passed as the
		// assertion message so a failure shows it.
		assertTrue(output, output.contains("DataSourceException: " + message));
		// Parameterized calls the Parameters method while the runner is being built, before
		// BeforeClass, so no class level exists yet and the event is expected on the Run level
		// itself.
		assertEquals("Run [InProgress] - Failed\n  * event Parameter mismatch - Failed: " + message + "\n", read("target/RunResults"));

		// A path in the temporary folder that is never written, so reading it raises an
		// IOException and read reports "Data source not found".
		String missing = new File(folder.getRoot(), "missing.json").getPath();
		assertEquals(1, run("example.LoginTestNgExample", "LEANFT_DATASOURCE_PATH", missing));
		assertTrue(output, output.contains("DataSourceException: Data source not found:::"));
		// For TestNG the failure is expected on the Test login level, not on the Run as in the
		// JUnit case.
		assertTrue(read("target/RunResults"), read("target/RunResults").contains("          Test login - Failed\n"
				+ "            * event Data source not found - Failed: Cannot read " + missing));
	}

	@Test
	public void businessProcessRunWritesOutputParameters() throws Exception
	{
		// greeting names the private field that login sets, so its value can be collected after
		// the test.
		String data = write("data.json", inputs + "\"outputParameters\": [\"greeting\"], \"data\": [[\"admin\", \"secret\"]]}");
		// The test data fields split into a path, a class and a method, as the expected
		// BusinessComponent line shows: PathToFile=/tests/Login,
		// ClassName=example.LoginJunitExample, MethodName=login.
		assertEquals(0, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", data, "LEANFT_BPT_RUN_DATA", "Login",
				"LEANFT_TEST_DATA_FIELDS", "/tests/Login|example.LoginJunitExample`login"));
		assertTrue(read("target/RunResults"), read("target/RunResults").contains("      ClassCase [admin] - Passed\n"
				+ "        BusinessComponent Login {ClassName=example.LoginJunitExample, MethodName=login, PathToFile=/tests/Login} - Passed\n"
				+ "          TestCase login[admin] - Passed\n"));
		// OutputData.json lands in the working directory and holds the output names and one row of
		// values, with greeting set to "Hello admin".
		String outputData = read("OutputData.json");
		assertTrue(outputData, outputData.contains("\"outputParameters\":[\"greeting\"]") && outputData.contains("\"data\":[[\"Hello admin\"]]"));

		// Rewrites the same file that data still points to. token is no field of the example or of
		// any of its superclasses, so collecting it fails the case and the run exits with 1.
		write("data.json", inputs + "\"outputParameters\": [\"token\"], \"data\": [[\"admin\", \"secret\"]]}");
		assertEquals(1, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", data, "LEANFT_BPT_RUN_DATA", "Login"));
		assertTrue(read("target/RunResults"), read("target/RunResults").contains("          TestCase login[admin] - Failed\n"
				+ "            * error: com.hp.lft.unittesting.datadriving.DataSourceException: Output parameter token has no field"));
	}

	@Test
	public void configurationFileAndVariableMoveTheReport() throws Exception
	{
		String data = write("data.json", inputs + "\"data\": [[\"admin\", \"secret\"]]}");
		// targetDirectory is an absolute path inside the temporary folder, so read can find the
		// report there.
		String configuration = write("custom.properties", "serverAddress=ws://localhost:5096\nautoLaunch=false\ntargetDirectory="
				+ new File(folder.getRoot(), "custom").getPath() + "\n");
		assertEquals(0, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", data, "lftConfigFile", configuration));
		assertTrue(output, output.contains("runtime engine at ws://localhost:5096"));
		assertTrue(read("custom").contains("Test login[admin] - Passed"));

		// LEANFT_REPORTS_TARGETDIR is expected to win over the configuration file's
		// targetDirectory.
		assertEquals(0, run("example.LoginJunitExample", "LEANFT_DATASOURCE_PATH", data, "lftConfigFile", configuration,
				"LEANFT_REPORTS_TARGETDIR", new File(folder.getRoot(), "override").getPath()));
		assertTrue(read("override").contains("Test login[admin] - Passed"));
	}

	/**
	 * Files.write replaces an existing file, so a test can rewrite the same name between runs. The
	 * returned path is what the environment variable gets.
	 */
	private String write(String name, String text) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** The report.txt in that folder of the working directory, or the file of that name. */
	private String read(String path) throws Exception
	{
		// A relative path resolves against the temporary folder, which is the child's working
		// directory; a folder means the report.txt inside it.
		File file = new File(folder.getRoot(), path);
		return new String(Files.readAllBytes(file.isDirectory() ? file.toPath().resolve("report.txt") : file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the example class with JUnit's or TestNG's command-line runner, and returns the exit code. */
	private int run(String exampleClass, String... environment) throws Exception
	{
		// The child uses this JVM's java executable and class path, so the examples and their
		// dependencies load the same way.
		List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		// The runner is chosen by whether the name contains "Junit". TestNG's -testclass takes a
		// comma-separated list, which is why one call can pass two classes; -d keeps TestNG's own
		// output inside the working directory.
		command.addAll(exampleClass.contains("Junit") ? Arrays.asList("org.junit.runner.JUnitCore")
				: Arrays.asList("org.testng.TestNG", "-verbose", "2", "-d", "testng-output", "-testclass"));
		command.add(exampleClass);
		// Merging stderr into stdout puts stack traces into output.
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true);
		// environment holds name, value pairs; an odd count would index past the end of the array.
		for (int i = 0; i < environment.length; i += 2)
		{
			builder.environment().put(environment[i], environment[i + 1]);
		}
		Process process = builder.start();
		// All output is read before waitFor, so a full pipe cannot block the child while this
		// thread waits for it to exit.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}
}
