/*
 * A TestNG example whose hooks pass the suite, test and class names to the base class's setup
 * methods, and which runs one empty scenario. JobsTest expects only a Class level for it, with no
 * Test below it. testName is set in beforeMethod before testSetup and is read back through
 * getTestName.
 */
package example;

import com.hp.lft.unittesting.TestNgCucumberUnitTestBase;
import org.testng.ITestContext;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.Test;

import java.lang.reflect.Method;

/**
 * A TestNG test on TestNgCucumberUnitTestBase: Cucumber reports the scenarios, so the run report has no
 * test levels. A real one would be annotated with its @CucumberOptions.
 */
public class LoginCucumberExample extends TestNgCucumberUnitTestBase
{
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
		// The report is written only after suiteTearDown has closed the suite's levels.
		getReporter().generateReport();
	}

	@BeforeClass
	public void beforeClass(ITestContext context) throws Exception
	{
		// Names from the outermost level down: the TestNG suite, its test, then the class,
		// matching the Suite and TestContainer levels of the expected report.
		classSetup(new String[]{context.getSuite().getName(), context.getName(), getClass().getName()});
	}

	@BeforeMethod
	public void beforeMethod(ITestContext context, Method method, Object[] parameters)
	{
		// Set before testSetup, which may call getTestName.
		testName = getMethodName(method, parameters);
		testSetup(new String[]{context.getSuite().getName(), context.getName(), getClass().getName(), testName});
	}

	@AfterMethod
	public void afterMethod() throws Exception
	{
		testTearDown();
	}

	@Test
	public void scenario()
	{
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
