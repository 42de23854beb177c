/*
 * A checked exception that optionally carries a message string.
 */
package com.valvatia.designer.model;

public class ModelException extends Exception
{

  public ModelException()
  {
  };

  /**
   * The message goes to Exception, so getMessage() returns it.
   */
  public ModelException(String msg)
  {
    super(msg);
  };

}
