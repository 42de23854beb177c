/*
 * Declares a trace sink that collects text under the integer category codes below and is told a
 * model name, enabled and ended.
 */
package com.valvatia.util;

public interface SystemTrace
{
	public static final int MODEL = 1;
	public static final int METHOD = 3;
	public static final int PAGE = 4;
	public static final int REGEN = 9;
	public static final int COMPILE = 10;
	public static final int INSTANTIATE = 11;
	public static final int PROFILE_SELECTION = 12;

	public void endTrace();
	/**
	 * Returning a SystemTrace lets callers chain further appends on the result.
	 */
	public SystemTrace append( int category, String text );
	public void setModelName( String name );
	public void enableTracing();
	public void addDebugText( String debugAttr );
}
