/*
 * Logs Xerces schema problems through the shared log manager. Each of the three callbacks looks up
 * its own message pattern, fills it with the exception's message and writes one entry: ERROR for
 * errors and fatal errors, WARNING for warnings. None of them throws, so the handler itself never
 * aborts a parse.
 */
package com.valvatia.xml.schema;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;

/**
 * Xerces ErrorHandler which logs any schema related problem.
 */

public class SchemaErrorHandler implements XMLErrorHandler {
	/**
	 * Created eagerly at class load, so getInstance needs no locking.
	 */
	private static final SchemaErrorHandler singleton = new SchemaErrorHandler();
	
	public static SchemaErrorHandler getInstance() {
		return singleton;
	}
	
	/**
	 * Protected, so subclasses can exist, but getInstance only ever returns the shared instance.
	 */
	protected SchemaErrorHandler() {
	}

	public void error(java.lang.String domain, java.lang.String key, XMLParseException exception) throws XNIException {
		String pattern = Messages.getString("SchemaErrorHandler.0");
		String errorMessage = StringUtil.printf(pattern, exception.getMessage());
		LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);
	}

	/**
	 * Logged at ERROR, the same as error(); only the message pattern differs.
	 */
	public void fatalError(java.lang.String domain, java.lang.String key, XMLParseException exception) throws XNIException {
		String pattern = Messages.getString("SchemaErrorHandler.1");
		String errorMessage = StringUtil.printf(pattern, exception.getMessage());
		LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, errorMessage);
	}

	public void warning(java.lang.String domain, java.lang.String key, XMLParseException exception) throws XNIException {
		String pattern = Messages.getString("SchemaErrorHandler.2");
		String errorMessage = StringUtil.printf(pattern, exception.getMessage());
		LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, errorMessage);
	}
}
