/*
 * Condition evaluator that returns "true" on any system except Windows.
 */
package com.valvatia.install.util;

import com.valvatia.install.SetupUtils;

public class BUnixOnly implements IEval
{
  public String eval() 
  {
    return (SetupUtils.osIsWindows() ? "false" : "true");
  }
}
