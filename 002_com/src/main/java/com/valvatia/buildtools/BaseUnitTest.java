package com.valvatia.buildtools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Base of the UnitTest_ harnesses that run AbstractTest checks. A subclass sets the static
 * instanceName to its own class name in a static block; its main (this class's) builds an
 * instance, calls setup, then calls each public no-argument boolean method whose name starts with
 * "test", in name order, and reports each result and a summary.
 */
public abstract class BaseUnitTest implements ITestable
{
	/** class name of the harness that main runs */
	protected static String instanceName = null;

	private int passed = 0;
	private int failed = 0;

	/**
	 * Called once before the test methods run.
	 */
	public void setup()
	{
		ReportWriter.writeOutput("Testing " + getClass().getName());
	}

	/**
	 * Runs the test and compares its result with expected.
	 */
	public boolean assert_(AbstractTest test, Object expected)
	{
		return assert_(test, false, expected);
	}

	/**
	 * Runs the test. When exceptionExpected, the check passes only if the test throws; otherwise
	 * it passes when the test returns a result equal to expected.
	 */
	public boolean assert_(AbstractTest test, boolean exceptionExpected, Object expected)
	{
		boolean ok;
		String detail;
		try
		{
			Object result = test.test(this);
			ok = !exceptionExpected && (expected == null ? result == null : expected.equals(result));
			detail = "expected <" + expected + ">, got <" + result + ">";
		}
		catch (Exception e)
		{
			ok = exceptionExpected;
			detail = "threw " + e;
		}
		ReportWriter.writeOutput((ok ? "PASSED " : "FAILED ") + test + ": " + detail);
		return ok;
	}

	/**
	 * Runs every test method of this harness; throws TestFailedException if any failed.
	 */
	public void runTest() throws TestFailedException
	{
		setup();
		Method[] methods = getClass().getMethods();
		Arrays.sort(methods, new Comparator<Method>() {
			public int compare(Method a, Method b) {
				return a.getName().compareTo(b.getName());
			}
		});
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!m.getName().startsWith("test") || m.getParameterTypes().length != 0
				|| m.getReturnType() != boolean.class || Modifier.isStatic(m.getModifiers()))
				continue;
			try
			{
				if (((Boolean) m.invoke(this)).booleanValue())
					passed++;
				else
				{
					failed++;
					ReportWriter.writeOutput("FAILED " + m.getName());
				}
			}
			catch (Exception e)
			{
				failed++;
				ReportWriter.writeOutput("FAILED " + m.getName());
				ReportWriter.writeOutput(e);
			}
		}
		ReportWriter.writeOutput(getClass().getName() + ": " + passed + " passed, " + failed + " failed");
		if (failed > 0)
			throw new TestFailedException(getClass().getName() + ": " + failed + " failed");
	}

	public static void main(String[] args) throws Exception
	{
		String name = args.length > 0 ? args[0] : instanceName;
		if (name == null)
			throw new TestFailedException("No test class given");
		((BaseUnitTest) Class.forName(name).getDeclaredConstructor().newInstance()).runTest();
	}
}
