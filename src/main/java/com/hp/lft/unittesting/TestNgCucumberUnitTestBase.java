package com.hp.lft.unittesting;

/**
 * Use this class as your TestNG test's base class when you will be data-driving
 * the test with Cucumber. Use the following annotations on your test:
 *
 * &#064;CucumberOptions(features = "features")
 * public class CucumberTest extends TestNgCucumberUnitTestBase {}
 */
@SuppressWarnings({"unused","null"})
public abstract class TestNgCucumberUnitTestBase extends TestNgUnitTestBase{
    // Left empty, so this base opens no Test or TestCase report level for each test method.
    @Override
    void openTestLevels(String key, String testMethod)
    {
    }
}
