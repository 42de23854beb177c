/*
 * Declares a contract for building JDBC prepared statements on a caller-supplied connection, from
 * raw SQL, an invocation parameter map, or a map plus sorting, alongside an initialize hook and
 * XML metadata.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

public interface SqlStatement {
	public void initialize(WebAppAccess webAppAccess);
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection);
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, String sql, boolean xmlStatementElement);
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, Map invokeParameters);
	/**
	 * Adds a sort column and a direction flag to the parameter-map overload; how they shape the
	 * statement is left to implementations.
	 */
	public PreparedStatement createStatement(WebAppAccess webAppAccess, Connection connection, Map invokeParameters, String sortColumn, boolean sortAscending);
	public IXml getMetaData();
}
