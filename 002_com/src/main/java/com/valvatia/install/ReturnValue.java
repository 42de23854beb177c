/*
 * Holds shared integer result codes: zero signals success, and negative values signal specific
 * failures.
 */
package com.valvatia.install;

public class ReturnValue {
	
  public static final int SUCCESS = 0;
  public static final int EXCEPTION_GENERATED = -1;
  public static final int FILE_NOT_FOUND = -2;
}
