package com.valvatia.appserver.logmanager;

/**
 * Base of the objects that write log entries. Log flags pack an entry's severity and component
 * as bits: severity s (Severity.SEVERE to Severity.DEBUG) is bit 5 - s, so an error is bit 3 and
 * a warning bit 2; component c (Component.SERVER and up) is bit 8 + c, so a service is bit 11.
 * Bit 24 marks a flags value.
 */
public abstract class LogObject
{
	protected long LOG_FLAGS = 0;

	/**
	 * @return the severity in the flags, or Severity.ALL if they hold none
	 */
	public static int getSeverity(long flags)
	{
		for (int s = Severity.SEVERE; s <= Severity.DEBUG; s++)
		{
			if ((flags & (1L << (5 - s))) != 0)
				return s;
		}
		return Severity.ALL;
	}

	/**
	 * @return the component in the flags, or Component.ALL if they hold none
	 */
	public static int getComponent(long flags)
	{
		for (int c = 1; c < 16; c++)
		{
			if ((flags & (1L << (8 + c))) != 0)
				return c;
		}
		return Component.ALL;
	}

	/**
	 * Sets the message of the next entry.
	 */
	public abstract void setLogMessage(String message);

	/**
	 * Writes the entry set up so far.
	 */
	public abstract void writeLogEntry();
}
