package com.valvatia.appserver.log4j;

import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.StringUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Appender;
import org.apache.log4j.xml.DOMConfigurator;
import org.apache.log4j.xml.Log4jEntityResolver;
import org.w3c.dom.Document;

/**
 * this wraps the DOMConfigurator of LOG4J, so that appenders defined in a LOG4J XML
 * configuration file can be used in the Valvatia Application Server, the way
 * PropertyConfiguratorWrapper does for a properties file
 */
public class DOMConfiguratorWrapper extends DOMConfigurator {

	// security framework class that provides
	// a protective wrapper around a forbidden class.
	private static final WEFSecurityManager secm =
		WEFSecurityManager.getInstance(DOMConfiguratorWrapper.class);

	// the parsed configuration file; null if it could not be read
	private Document doc = null;

	/**
	 * Reads the LOG4J XML configuration file. A file that cannot be read is reported, and the
	 * wrapper then finds no appenders.
	 */
	public DOMConfiguratorWrapper(String fileName) {
		try {
			File file = new File(secm.checkAccess(fileName));
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setEntityResolver(new Log4jEntityResolver());
			doc = builder.parse(file);
		} catch (Exception e) {
			String extStrPattern =
				Messages.getString("DOMConfiguratorWrapper.0"); //$NON-NLS-1$
			String extStrMessage = StringUtil.printf(extStrPattern, fileName, e.toString());
			LogManagerWrapper.processError(extStrMessage);
		}
	}

	/**
	 * Returns the appender of the given name, built from its definition in the file on first
	 * use and reused after; null if the file defines no such appender.
	 */
	public Appender findAppenderByReference(String appenderName) {
		if (doc == null)
			return null;
		return findAppenderByName(doc, appenderName);
	}
}
