/*
 * Runs an SQL statement built by the statement helper and turns its result into XML for a webApp
 * variable, with optional schema and result set metadata variables. execute checks its variable
 * and helpers, then reaches executeForCaching through webAppAccess.callMethod under the builder's
 * name, and stores the returned XML as XMLData. executeForCaching first calls initialize, which
 * passes this helper to the refresh method, then validates state, runs the statement and converts
 * the result in two timed phases, Execute and Fetch. A connection set in overrideConnection serves
 * one call: the success path and both catch blocks clear the field, and only acquired connections
 * are committed and released.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Executes an SQL statement and stores the result as XML in a webApp variable,
 * optionally generating a schema and result set metadata.
 */
public class SqlTransformToXmlHelper extends SqlTransformToXmlBaseHelper implements SqlTransformForCaching {
protected void validateClassState() {
	validateBaseClassState(); 
}

protected String getServerStatsPrefix() {
	return "SqlTransformToXml";
}

/**
 * A null webAppAccess skips the refresh call and only sets up the statistics index.
 */
public void initialize(WebAppAccess webAppAccess) {
	if(webAppAccess != null) {
		if (refreshMethodName == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.0"), builderName)); //$NON-NLS-1$
		webAppAccess.callMethod(refreshMethodName, this); 
	}
	initServerStatsIndex(); 
}

public void execute(WebAppAccess webAppAccess) {
	execute(webAppAccess, null); 
}

/**
 * All checks here run before any statement is built, so a missing variable or helper fails without
 * touching the database. The call goes by name to builderName + ".executeForCaching" rather than
 * straight to the method below, and the XML it returns replaces the variable's value.
 */
public void execute(WebAppAccess webAppAccess, Map invokeParameters) {
	if(xmlVariableName == null)
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.1"), builderName));	 //$NON-NLS-1$
	Variables vars = webAppAccess.getVariables();
	Variable xmlVar = vars.getVariable(xmlVariableName); 
	if(xmlVar == null) 
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.2"), builderName)); //$NON-NLS-1$
	if(dataSourceHelper == null) 
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.3"), builderName));		 //$NON-NLS-1$
	if(statementHelper == null) 
		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.4"), builderName));		 //$NON-NLS-1$
	IXml resultXml = (IXml)webAppAccess.callMethod(builderName + ".executeForCaching", invokeParameters);  //$NON-NLS-1$
	xmlVar.setType("XMLData"); //$NON-NLS-1$
	xmlVar.setValue(resultXml); 
}

public IXml executeForCaching(WebAppAccess webAppAccess, Map invokeParameters) {
	IXml resultXml = null;
	initialize(webAppAccess);
	validateClassState();
	Variable schemaVar = null;
	Variable metaDataVar = null;
	// Schema and metadata variables are resolved before a connection is acquired, so a missing one
	// throws while no connection is held.
	if(generateSchema) {
		schemaVar = webAppAccess.getVariables().getVariable(schemaVariableName);
		if(schemaVar == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.5"), builderName)); //$NON-NLS-1$
	}
	if(generateMetaData) {
		metaDataVar = webAppAccess.getVariables().getVariable(metaDataVariableName);
		if(metaDataVar == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlHelper.6"), builderName)); //$NON-NLS-1$
	}
	// -- an override connection is owned by the caller and is not released here
	Connection connection = overrideConnection != null ? overrideConnection
			: dataSourceHelper.acquireConnection(webAppAccess);
	PreparedStatement statement = null;
	long startTime = 0L;
	try {
		statement = statementHelper.createStatement(webAppAccess, connection, invokeParameters);
		// Execute time covers only statement.execute(), not statement creation.
		startTime = System.currentTimeMillis();
		statement.execute();
		if(logServerStats)
			ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Execute"); //$NON-NLS-1$
		if(logSqlWarnings)
			SqlUtilities.logWarnings(builderName, statement.getWarnings());
	} catch(SQLException se) {
		if(logServerStats)
			ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Execute/Exception"); //$NON-NLS-1$
		// Each cleanup step has its own try so a failure in one does not stop the rollback or the
		// release of an acquired connection.
		try {
			if(statement != null)
				statement.close();
		} catch(Exception ignore) {}
		try {
			if(connection != null)
				connection.rollback();
		} catch(Exception ignore) {}
		try {
			if(overrideConnection == null)
				dataSourceHelper.releaseConnection(webAppAccess, connection);
			overrideConnection = null;
		} catch(Exception ignore) {}
		throw new WebAppRuntimeException(se);
	}
	try {
		ResultSet resultSet = null;
		IXml statementMetaData = null;
		startTime = System.currentTimeMillis();
		// A callable statement is converted from the statement itself, so resultSet stays null and
		// no metadata variable is written for it.
		if(statement instanceof CallableStatement) {
			resultXml = toXml(webAppAccess, createVerboseXml, (CallableStatement)statement, statementHelper.getMetaData());
		} else {
			resultSet = statement.getResultSet();
			statementMetaData = statementHelper.getMetaData();
			resultXml = toXml(webAppAccess, createVerboseXml, 1, -1, resultSet, statementMetaData);
			if(logSqlWarnings && resultSet != null)
				SqlUtilities.logWarnings(builderName, resultSet.getWarnings());
		}
		// The schema is derived from the generated XML and named after xmlVariableName.
		if(schemaVar != null && resultXml != null) {
			schemaVar.setType("XMLData"); //$NON-NLS-1$
			schemaVar.setValue(toXmlSchema(resultXml, xmlVariableName));
		}
		if(metaDataVar != null && resultSet != null) {
			metaDataVar.setType("XMLData"); //$NON-NLS-1$
			metaDataVar.setValue(toXml(webAppAccess, resultSet.getMetaData()));
		}
		// The statement is closed before the commit; the commit runs only on an acquired
		// connection that is not in auto-commit mode, leaving an override connection's transaction
		// to its owner.
		statement.close();
		if(overrideConnection == null && !connection.getAutoCommit())
			connection.commit();
		if(overrideConnection == null)
			dataSourceHelper.releaseConnection(webAppAccess, connection);
		overrideConnection = null;
	} catch(Exception e) {
		try {
			statement.close();
		} catch(Exception ignore) {}
		try {
			if(connection != null)
				connection.rollback();
		} catch(Exception ignore) {}
		try {
			if(overrideConnection == null)
				dataSourceHelper.releaseConnection(webAppAccess, connection);
		} catch(Exception ignore) {}
		overrideConnection = null;
		if(logServerStats)
			ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Fetch/Exception"); //$NON-NLS-1$
		throw new WebAppRuntimeException(e);
	}
	// Fetch time covers conversion, schema and metadata generation, and the commit and release.
	if(logServerStats)
		ServerStats.logTimedEvent(builderStatsIndex, System.currentTimeMillis() - startTime, builderName, "Fetch"); //$NON-NLS-1$
	// The event fires only after a successful fetch, with this helper passed along.
	if(webAppAccess != null && fireExecutionEvents)
		webAppAccess.callMethod("fireTargetedSqlTransformToXmlEvent", "self", builderName, "Execute", this); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	return resultXml;
}
}
