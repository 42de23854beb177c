package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.sql.SQLException;

/**
 * For a transaction variable: runs its steps on the connections of their data sources and ends
 * them together.
 */
public interface SqlTransaction {
  public void initialize(WebAppAccess webAppAccess);
  public void execute(WebAppAccess webAppAccess) throws SQLException;
  public void execute(WebAppAccess webAppAccess, String stepName) throws SQLException;
  public void commit(WebAppAccess webAppAccess) throws SQLException;
  public void rollback(WebAppAccess webAppAccess) throws SQLException;
} // end of SqlTransaction
