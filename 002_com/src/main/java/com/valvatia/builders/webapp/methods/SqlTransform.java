/*
 * Declares the contract for a SQL transform: it is set up with web app access, receives data
 * source and statement helpers, and executes with or without invocation parameters.
 */
package com.valvatia.builders.webapp.methods;

import java.util.Map;

import com.valvatia.webapp.WebAppAccess;

public interface SqlTransform {
  public void initialize(WebAppAccess waa);
  public void setDataSourceHelper(SqlDataSource sdsh);
  public void setStatementHelper(SqlStatement sStatement);
  public void execute(WebAppAccess webapp);
  /**
   * The raw Map means the compiler checks neither key nor value types of the invocation
   * parameters.
   */
  public void execute(WebAppAccess webapp, Map invokeParameters);
} // end of SqlTransform
