package com.valvatia.buildtools;

/**
 * Times consecutive sections of a harness: start(label) ends the running section, reports its
 * elapsed time, and starts a new section named label. start("") only ends the running section.
 */
public class Timer
{
	private static String label = null;
	private static long started = 0;

	private Timer()
	{
	}

	public static synchronized void start(String newLabel)
	{
		long now = System.currentTimeMillis();
		if (label != null && label.length() > 0)
		{
			ReportWriter.writeOutput(label + ": " + (now - started) + " ms");
		}
		label = newLabel;
		started = now;
	}
}
