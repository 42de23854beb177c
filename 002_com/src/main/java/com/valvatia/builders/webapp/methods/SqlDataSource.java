package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.sql.Connection;

/**
 * For a data source variable, the statement, transform and transaction helpers take their
 * connections from it and give them back.
 */
public interface SqlDataSource {
  public Connection acquireConnection(WebAppAccess webAppAccess);
  public void releaseConnection(WebAppAccess webAppAccess, Connection connection);
} // end of SqlDataSource
