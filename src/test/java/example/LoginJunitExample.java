/*
 * A JUnit 4 example. The Parameterized runner takes its rows from getAlmData and injects each row
 * into user and password. JUnit makes a new instance for every test, so class setup and teardown
 * run on a separate static instance. login fails a row with an empty password and reports it
 * through setStatus. On success it sets greeting, which business-process runs collect as an output
 * parameter.
 */
package example;

import com.hp.lft.report.Status;
import com.hp.lft.unittesting.UnitTestBase;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import static org.junit.Assert.assertFalse;

/**
 * A JUnit 4 test on UnitTestBase, run by the Parameterized runner with its rows from the data-source file.
 */
@RunWith(Parameterized.class)
public class LoginJunitExample extends UnitTestBase
{
	/**
	 * Static because BeforeClass and AfterClass methods are static, and the per-test instances are
	 * created and discarded by JUnit.
	 */
	private static LoginJunitExample classInstance;

	/**
	 * Under Parameterized the rule's method name carries the row name, such as login[admin], which
	 * getTestName returns.
	 */
	@Rule
	public TestName name = new TestName();
	@Parameter(0)
	public String user;
	@Parameter(1)
	public String password;
	// the output parameter of business-process runs
	private String greeting;

	/**
	 * {0} names each row after its first value, the user, giving [admin] and [guest].
	 */
	@Parameters(name = "{0}")
	public static Iterable<String[]> data() throws Exception
	{
		// The data source reads the frame just below getAlmData, so this call must stay directly
		// in this method of the test class.
		return getAlmData();
	}

	@BeforeClass
	public static void beforeClass() throws Exception
	{
		classInstance = new LoginJunitExample();
		classInstance.classSetup();
	}

	@AfterClass
	public static void afterClass() throws Exception
	{
		classInstance.classTearDown();
		getReporter().generateReport();
	}

	@Before
	public void beforeTest()
	{
		testSetup();
	}

	@After
	public void afterTest() throws Exception
	{
		testTearDown();
	}

	@Test
	public void login()
	{
		try
		{
			assertFalse("empty password for " + user, password.isEmpty());
			greeting = "Hello " + user;
		}
		catch (AssertionError error)
		{
			// Recorded in the report before rethrowing; the rethrow is what makes JUnit mark the
			// test failed.
			setStatus(Status.Failed, error);
			throw error;
		}
	}

	@Override
	protected String getClassName()
	{
		return getClass().getName();
	}

	@Override
	protected String getTestName()
	{
		return name.getMethodName();
	}
}
