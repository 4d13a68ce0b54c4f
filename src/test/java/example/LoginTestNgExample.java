/*
 * A TestNG example whose hooks open suite, class and test levels with the names TestNG gives. The
 * users provider hands the data-source rows to login, which fails any row with an empty password.
 * afterMethod copies a failure from TestNG's result into the report before tearing the test down,
 * and afterSuite writes the report. testName is computed once per invocation and read back by the
 * base class through getTestName.
 */
package example;

import com.hp.lft.report.Status;
import com.hp.lft.unittesting.TestNgUnitTestBase;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.testng.Assert.assertFalse;

/**
 * A TestNG test on TestNgUnitTestBase, with its rows from the data-source file through a data provider.
 */
public class LoginTestNgExample extends TestNgUnitTestBase
{
	/**
	 * Holds the case name of the invocation that is running, which includes its arguments.
	 */
	private String testName;

	@BeforeSuite
	public void beforeSuite() throws Exception
	{
		suiteSetup();
	}

	@AfterSuite
	public void afterSuite() throws Exception
	{
		suiteTearDown();
		getReporter().generateReport();
	}

	@BeforeClass
	public void beforeClass(ITestContext context) throws Exception
	{
		// The suite, test and class names, outermost first.
		classSetup(new String[]{context.getSuite().getName(), context.getName(), getClass().getName()});
	}

	@BeforeMethod
	public void beforeMethod(ITestContext context, Method method, Object[] parameters)
	{
		// The name includes the row's arguments, such as login[admin, secret], so each row gets
		// its own TestCase.
		testName = getMethodName(method, parameters);
		testSetup(new String[]{context.getSuite().getName(), context.getName(), getClass().getName(), testName});
	}

	@AfterMethod
	public void afterMethod(ITestResult result) throws Exception
	{
		// login itself does not report its failure, so this is the only place where an assertion
		// error reaches the report.
		if (result.getStatus() == ITestResult.FAILURE)
		{
			setStatus(Status.Failed, result.getThrowable());
		}
		testTearDown();
	}

	// named as the test's dataProvider, so that the data source finds the test that it feeds
	@DataProvider
	public Iterator<Object[]> users() throws Exception
	{
		// Rows are String arrays, which Java accepts as Object arrays, so they can be copied as
		// they are into the Object[] iterator that TestNG reads.
		List<Object[]> rows = new ArrayList<Object[]>();
		getAlmData().forEach(rows::add);
		return rows.iterator();
	}

	/**
	 * findTest matches "users" against this annotation and takes login's two parameters as the
	 * count that the input parameters must equal; renaming the provider or this attribute breaks
	 * that match.
	 */
	@Test(dataProvider = "users")
	public void login(String user, String password)
	{
		assertFalse(password.isEmpty(), "empty password for " + user);
	}

	@Override
	protected String getClassName()
	{
		return getClass().getName();
	}

	@Override
	protected String getTestName()
	{
		return testName;
	}
}
