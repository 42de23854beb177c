package com.valvatia.appserver.utils;

/**
 * A client of PeriodicExecution: periodicCall is called each time its interval has passed.
 */
public interface Periodical
{
	public void periodicCall();
}
