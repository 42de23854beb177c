package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * SQL transform with an additional method for caching, which returns its result as an IXml object.
 */
public interface SqlTransformForCaching extends SqlTransform {
  /**
   * A variant of execute that returns the step's result as IXml.
   */
  public IXml executeForCaching(WebAppAccess waa, Map invokeParameters);
} // end of SqlTransformForCaching
