/*
 * Carries a RuntimeException as a checked exception, so methods such as open and save can declare
 * it. The wrapped exception is kept in its own field and not set as the cause. getMessage,
 * toString and each printStackTrace override print the class name and a localized phrase first,
 * then delegate to the wrapped exception.
 */
package com.valvatia.designer.profiles;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WrappedRuntimeException extends Exception
{
  /**
   * Every override below dereferences this, so it must not be null.
   */
  final RuntimeException exception;
  
  public WrappedRuntimeException (RuntimeException e)
  {
    exception = e;
  }

  public RuntimeException getRuntimeException()
  {
    return exception;
  }
  
  public void printStackTrace()
  {
    System.err.println(getClass().getName() + Messages.getString("WrappedRuntimeException.wraps_the_following_exception")); //$NON-NLS-1$
    // Prints the heading line and the wrapped trace instead of this wrapper's own stack.
    exception.printStackTrace();
  }
  
  public String getMessage()
  {
    return getClass().getName() + Messages.getString("WrappedRuntimeException.wraps_the_following_exception") + exception.getMessage();  //$NON-NLS-1$
  }

  public void printStackTrace(PrintStream s)
  {
    s.println(getClass().getName() + Messages.getString("WrappedRuntimeException.wraps_the_following_exception")); //$NON-NLS-1$
    exception.printStackTrace(s);
  }
  
  public void printStackTrace(PrintWriter s)
  {
    s.println(getClass().getName () + Messages.getString("WrappedRuntimeException.wraps_the_following_exception")); //$NON-NLS-1$
    exception.printStackTrace(s);
  }
  
  public String toString()
  {
    return getClass().getName() + Messages.getString("WrappedRuntimeException.wraps_the_following_exception") + exception.toString(); //$NON-NLS-1$
  }
  
}
