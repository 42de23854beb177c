package com.valvatia.install.util;

/**
 * Condition creates implementations by reflection, so they need a public no-arg constructor.
 */
public interface IEval
{
  /**
   * Return "true" or "false" 
   */
  public String eval();
}
