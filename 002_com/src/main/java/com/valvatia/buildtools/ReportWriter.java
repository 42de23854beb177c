package com.valvatia.buildtools;

import java.io.PrintStream;

/**
 * Writes the report of the UnitTest_ harnesses (to standard output).
 */
public class ReportWriter
{
	private static PrintStream out = System.out;

	private ReportWriter()
	{
	}

	/**
	 * Writes one line of the report; a Throwable is written with its stack trace.
	 */
	public static synchronized void writeOutput(Object o)
	{
		if (o instanceof Throwable)
		{
			out.println(o);
			((Throwable) o).printStackTrace(out);
		}
		else
		{
			out.println(o);
		}
		out.flush();
	}
}
