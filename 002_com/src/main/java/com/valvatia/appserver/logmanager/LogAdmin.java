package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Administrative access to the access, statistics and event logs written by the default file
 * driver. It lists, reads, deletes, flushes and rolls over log files, and reads and updates the
 * logging properties with a check for concurrent edits.
 */
public class LogAdmin {

	// member variables
	ObservableProperties m_LoggingProps;

	// constant prefixes and xml elements names
	final String m_driverPrefix = "logging.driver.";
	/**
	 * Drivers are recognised as file drivers by exact string match of their class property against
	 * this name.
	 */
	final String m_defaultFileDriverClass = "com.valvatia.appserver.logmanager.DefaultFileDriver";

	final String m_EventLogPropPrefix = "logging.event.";
	final String m_StatsLogPropPrefix = "logging.serverStats.";
	final String m_AccessLogPropPrefix = "logging.access.";
	final String m_EventLogXmlName = "EventLogProps";
	final String m_StatsLogXmlName = "StatLogProps";
	final String m_AccessLogXmlName = "AccessLogProps";
	/**
	 * These three arrays are indexed by logType: 0 access, 1 statistics, 2 event. Their order must
	 * stay aligned with each other and with the 0..2 range checks.
	 */
	final String[] m_propsPrefixByType = { m_AccessLogPropPrefix, m_StatsLogPropPrefix, m_EventLogPropPrefix };
	final String[] m_XmlNameByType = { m_AccessLogXmlName, m_StatsLogXmlName, m_EventLogXmlName };
	final boolean[] m_isEventLogByType = { false, false, true };

	// temp variables for other methods
	String m_FirstCriterion = null;

	// time of the last check whether the properties file has been updated
	Date m_LastRefreshTime = new Date(0);

	// PUBLIC METHODS

	/*
	 * The public constructor
	 */
	public LogAdmin() {

		// All keys used by this class are looked up in the "logging" properties object.
		m_LoggingProps = BSConfig.getPropertiesObject("logging");

	} // end constructor


	// PUBLIC LOG ADMIN FUNCTIONS

	/*
	 * This method will return a listing of all the log files that have been
	 * found within the directory specified for the DefaultFileDriver.
	 * 
	 * @param logType The type of log you are looking at (access, event or statistics)
	 * 
	 * @return The list of log file names, or null if the log directory does not exist
	 * 
	 */
	public Vector getLogFileNames(int logType) {

		// Valid types are 0..2, matching the indexes of the per-type arrays.
		if (logType < 0 || logType > 2)
			return null;

		Vector vFileNamesOut = new Vector(32);
		boolean bHasPrefix = false;
		boolean bHasSuffix = false;

		refreshProps();
		String dirPath = getLogFileDirPath(logType);
		if (dirPath == null)
			return null;
		File path = new File(dirPath);
		if (path != null && path.exists()) {
			String driverPrefix = getDefaultFileDriverPrefix(m_propsPrefixByType[logType], m_isEventLogByType[logType]);
			String fileNamePrefix = (String) m_LoggingProps.get(driverPrefix + "prefix");
			String fileNameSuffix = (String) m_LoggingProps.get(driverPrefix + "suffix");
			bHasPrefix = (fileNamePrefix != null && fileNamePrefix.length() > 0) ? true : false;
			bHasSuffix = (fileNameSuffix != null && fileNameSuffix.length() > 0) ? true : false;
			File files[] = path.listFiles();
			// Sorting and then walking backwards returns the names in descending path order.
			Arrays.sort(files);
			String filePath, fileName;
			for (int i = files.length - 1; i > -1; i--) {
				if (!files[i].isDirectory()) {
					filePath = files[i].toString();
					// Keeps only the part after the last separator. Either '/' or '\\' is
					// accepted, whichever appears.
					int k = filePath.lastIndexOf('/');
					if (k < 0)
						k = filePath.lastIndexOf('\\');
					if (k < 0)
						fileName = filePath;
					else
						fileName = filePath.substring(k + 1);
					// An empty or missing prefix or suffix means no filtering on that end.
					if ((!bHasPrefix || fileName.startsWith(fileNamePrefix))
							&& (!bHasSuffix || fileName.endsWith(fileNameSuffix)))
						vFileNamesOut.add(fileName);
				}
			} // end loop to load array
		} else
			return null;
		return vFileNamesOut;
	} // end getLogFileNames()


	/*
	 * This method returns the contents of the log file given its name.
	 * 
	 * @param logType The type of log you are looking at (access, event or statistics)
	 * @param fileName The name of the log file you want to read. This is a file
	 * name within the log directory defined for the logging driver for this log type
	 * 
	 * @return CDATA encapsulated full contents of the log file. Regardless of the
	 * complexity of the text within the log file, the whole text will be in the
	 * CDATA region of the IXml document.
	 * 
	 */
	public IXml getLogFile(int logType, String fileName) {

		if (logType < 0 || logType > 2)
			return null;

		String strLogFile;
		IXml xmlOut = null;
		strLogFile = getLogFileAsString(logType, fileName);

		if (strLogFile != null) {
			xmlOut = XmlUtil.create("LogFile");
			xmlOut.addCDATASection(strLogFile);
		}

		return xmlOut;
	} // end getLogFile()


	/*
	 * This method returns the contents of the log file indicated by the logType and
	 * file name.
	 * 
	 * @param logType The type of log you are looking at (access, event or statistics)
	 * @param fileName The name of the log file you want to read. This is a file
	 * name within the log directory defined for the logging driver for this log type
	 * 
	 * @return The contents of the file
	 * 
	 */
	public String getLogFileAsString(int logType, String fileName) {

		if (logType < 0 || logType > 2)
			return null;

		// Flushing first makes entries still held in the driver's buffer appear in the file being
		// read.
		flushLogFile(logType);

		StringBuffer buf = new StringBuffer(8192);

		// Only a bare name directly inside the log directory is accepted, so the path built below
		// cannot leave that directory.
		if (!isPlainFileName(fileName))
			return null;

		refreshProps();
		String dirPath = getLogFileDirPath(logType);
		if (dirPath == null)
			return null;
		File path = new File(dirPath + File.separatorChar + fileName);
		if (path != null && path.exists()) {
			BufferedReader br = null;
			try {
				FileReader fr = new FileReader(path);
				br = new BufferedReader(fr);
				String lineIn;

				// readLine drops line terminators, and each line is re-terminated with "\n". CRLF
				// files therefore come back with LF only, and a last line without a terminator
				// gains one.
				while ((lineIn = br.readLine()) != null)
					buf.append(lineIn + "\n");

			} catch (IOException ioErr) {

				// An IO error is reported inside the returned text after whatever was read so far,
				// instead of being thrown to the caller.
				buf.append("\n\n============= IO EXCEPTION =====================\n");
				buf.append(ioErr.getMessage());
				buf.append("\n================================================\n");
				ioErr.printStackTrace();

			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException closeErr) {
						// nothing more to do if closing fails
					}
				}
			}
		} else
			return null;

		return buf.toString();
	} // end getLogFileAsString()


	/*
	 * This deletes the listed log files
	 * 
	 * @param logType The type of log you are looking at (access, event or statistics)
	 * @param fileNames The file names in an IXml tree: LogFiles node with Name
	 * elements underneath it, with the name of each file to be deleted
	 * 
	 */
	public void deleteLogFiles(int logType, IXml fileNames) {

		if (logType < 0 || logType > 2)
			return;

		if (fileNames == null)
			return;

		refreshProps();
		// Starts at the first Name element. Every following sibling element is then treated as a
		// file name, whatever its tag.
		IXml fileName = fileNames.findElement("LogFiles/Name");
		while (fileName != null) {
			deleteLogFile(logType, fileName.getText());
			fileName = fileName.getNextSiblingElement();
		}

	} // end deleteLogFiles()


	/*
	 * This deletes a single log file
	 * @param logType The type of log you are looking at (access, event or statistics)
	 * @param fileName The name of the single file to be deleted
	 * 
	 */
	public void deleteLogFile(int logType, String fileName) {

		if (logType < 0 || logType > 2)
			return;

		if (fileName == null)
			return;

		if (!isPlainFileName(fileName))
			return;

		refreshProps();
		String dirPath = getLogFileDirPath(logType);
		if (dirPath == null)
			return;
		File path = new File(dirPath + File.separatorChar + fileName);
		// A missing file is skipped silently, and the result of delete is not checked.
		if (path != null && path.exists())
			path.delete();

	} // end deleteLogFile()

	/*
	 * This method will return the properties related to logging as an IXml
	 * structure. Each property element will have attributes 'key' and
	 * 'origvalue'. The key attribute value is the actual property name,
	 * e.g. logging.event.flush.interval, and this is used to set the property
	 * value when the property file is updated. The text of the element is the
	 * current runtime property. The attribute 'origvalue' is what the text was
	 * when you got the property, so that if the value changed since then we can
	 * warn the user.
	 * 
	 * @return The IXml structure of the logging properties
	 */
	public IXml getLogProperties() {

		refreshProps();
		IXml xmlOut = XmlUtil.create("LogProperties");
		xmlOut.addChildElement(getEventLogPropertiesXML());
		xmlOut.addChildElement(getStatsLogPropertiesXML());
		xmlOut.addChildElement(getAccessLogPropertiesXML());
		return xmlOut;

	} // end getLogProperties()

	/*
	 * This method updates the log properties given by an XML structure from the user,
	 * only if the current value has not changed since it was last sent to the user.
	 * 
	 * @param xmlIn The properties structure received from the calling program.
	 * 
	 */
	public void setLogProperties(IXml xmlIn) throws LogAdminException {

		refreshProps();
		try {

			// All three log types are compared before anything is written. A conflict in any one
			// of them throws before changeProperties runs, so no partial update is applied.
			Hashtable htPropsToUpdate = gatherPropDifferences(xmlIn, getLogProperties());
			m_LoggingProps.changeProperties(htPropsToUpdate);

		} catch (IOException e) {

			throw new LogAdminException(e.toString());
		}

	} // end setLogProperties()

	// UTILITY METHODS FOR FORMATTING AND PARSING XML

	/*
	 * This method compares the updated properties from the user with the recent
	 * current properties, and extracts any properties that were actually changed
	 * for updating the runtime properties.
	 * 
	 * @param xmlIn The updated properties from the user.
	 * @param xmlNow The current properties.
	 * 
	 * @return The Hashtable of properties that were changed, for updating the
	 * runtime properties.
	 * 
	 */
	private Hashtable gatherPropDifferences(IXml xmlIn, IXml xmlNow) throws LogAdminException {

		Hashtable	htPropsToUpdate = new Hashtable(4);

		// loop through the three main types of properties
		for (int i=0; i<3; i++)
			htPropsToUpdate.putAll(gatherSubPropDifferences(m_XmlNameByType[i],
					xmlIn.findElement("LogProperties/"+m_XmlNameByType[i]),
					xmlNow.findElement("LogProperties/"+m_XmlNameByType[i])));

		return htPropsToUpdate;

	} // end gatherPropDifferences()

	/*
	 * This method compares the updated sub-properties from the user with the recent
	 * current properties, and extracts any properties that were actually changed for
	 * updating the runtime properties.
	 * 
	 * @param topNodeName The top-level element of the set of properties.
	 * @param xmlIn The updated sub-properties from the user.
	 * @param xmlNow The current sub-properties.
	 * 
	 * @return The Hashtable of sub-properties that were changed, for updating the
	 * runtime properties.
	 * 
	 */
	private Hashtable gatherSubPropDifferences(String topNodeName, IXml xmlIn, IXml xmlNow) throws LogAdminException {

		Hashtable	htPropsToUpdate = new Hashtable(4);
		IXml		xmlProp, xmlNowProp, xmlLogTop;
		String		origValue, newValue, currentValue, xpath;

		// in a perfect world, this shouldn't happen
		if (xmlIn == null || xmlNow == null)
			return htPropsToUpdate;

		xmlLogTop = xmlIn.findElement(topNodeName);

		// check if you have properties from the user at all
		if (xmlLogTop == null)
			return htPropsToUpdate;

		xmlProp = xmlLogTop.getFirstChildElement();
		while (xmlProp != null) {
			origValue = xmlProp.getAttribute("origvalue");
			newValue = xmlProp.getText();
			// Elements whose text still equals origvalue were not edited and are skipped. They are
			// also not checked for concurrent changes.
			if (!newValue.equals(origValue)) {
				xpath = topNodeName+"/"+xmlProp.getName();
				xmlNowProp = xmlNow.findElement(xpath);
				if (xmlNowProp == null)
					throw new LogAdminException("Property "+topNodeName+"/"+xmlProp.getName()+" that was changed was not found.");
				currentValue = xmlNowProp.getText();
				// Optimistic check: the value the user started from must still be the current
				// runtime value. Otherwise the whole update is refused rather than overwriting
				// another change.
				if (!origValue.equals(currentValue))
					throw new LogAdminException("Property "+topNodeName+"/"+xmlProp.getName()+" was changed since you last saw it by somebody else to "+currentValue);
				// The key attribute carries the full property name, e.g.
				// logging.event.flush.interval, which is what changeProperties expects.
				htPropsToUpdate.put(xmlProp.getAttribute("key"), newValue);
			}
			xmlProp = xmlProp.getNextSiblingElement();
		}

		return htPropsToUpdate;

	} // end gatherSubPropDifferences()

	// GET THE XML OF THE PROPERTIES TO RETURN TO USER

	/*
	 * This method returns the the log properties for the event log as an IXml
	 * structure.
	 * 
	 * @return IXml document of the properties
	 * 
	 */
	private IXml getEventLogPropertiesXML() {

		final String[] aEventLogPropNames1 = { "flush.interval" };
		final String[] aEventLogPropNames2 = { "directory", "prefix", "suffix", "maxSize" };

		return getPartialLogPropertiesXML(m_EventLogXmlName, m_EventLogPropPrefix,
				aEventLogPropNames1, aEventLogPropNames2, true);

	} // end getEventLogPropertiesXML()

	/*
	 * This method returns the the log properties for the stats log as an IXml
	 * structure.
	 * 
	 * @return IXml document of the properties
	 * 
	 */
	private IXml getStatsLogPropertiesXML() {

		final String[] aStatLogPropNames1 = { "snapshotInterval", "flush.interval", "default.flushImmediately" };
		final String[] aStatLogPropNames2 = { "directory", "prefix", "suffix", "maxSize" };

		return getPartialLogPropertiesXML(m_StatsLogXmlName, m_StatsLogPropPrefix,
				aStatLogPropNames1, aStatLogPropNames2, false);

	} // end getStatsLogPropertiesXML()

	/*
	 * This method returns the the log properties for the access log as an IXml
	 * structure.
	 * 
	 * @return IXml document of the properties
	 * 
	 */
	private IXml getAccessLogPropertiesXML() {

		final String[] aAccessLogPropNames1 = { "flush.interval", "default.flushImmediately" };
		final String[] aAccessLogPropNames2 = { "directory", "prefix", "suffix", "maxSize" };

		return getPartialLogPropertiesXML(m_AccessLogXmlName, m_AccessLogPropPrefix,
				aAccessLogPropNames1, aAccessLogPropNames2, false);

	} // end getAccessLogPropertiesXML()

	/*
	 * This method creates the the log properties for one type of log as an IXml
	 * structure.
	 * 
	 * @return IXml document of the properties
	 * 
	 */
	private IXml getPartialLogPropertiesXML(String xmlHead, String propsPrefix, 
			String[] aLogPropNames1, String[] aLogPropNames2, boolean isEventLog) {

		IXml xmlOut = XmlUtil.create(xmlHead);
		String propName, propValue, driverPrefix;

		// get any FileDriver properties (may be none)
		driverPrefix = getDefaultFileDriverPrefix(propsPrefix, isEventLog);

		// now iterate over each of the direct properties for the log type
		for (int i = 0; i < aLogPropNames1.length; i++) {
			propName = propsPrefix + aLogPropNames1[i];
			propValue = (String) m_LoggingProps.get(propName);
			IXml xmlElem = xmlOut.addChildWithText(convertPropNameToXmlTagName(aLogPropNames1[i]), propValue);
			xmlElem.setAttribute("key", propName);
			xmlElem.setAttribute("origvalue", propValue);
		}

		// then iterate over each property of the FileDriver (if it exists)
		for (int i = 0; i < aLogPropNames2.length; i++) {
			propName = driverPrefix + aLogPropNames2[i];
			propValue = (String) m_LoggingProps.get(propName);
			IXml xmlElem = xmlOut.addChildWithText(convertPropNameToXmlTagName(aLogPropNames2[i]), propValue);
			xmlElem.setAttribute("key", propName);
			xmlElem.setAttribute("origvalue", propValue);
		}

		// m_FirstCriterion is set by the getDefaultFileDriverPrefix call at the top of this
		// method. That call resets it only for the event log, so a non-event log could still see a
		// value left from an earlier call. The isEventLog test keeps criterion properties out of
		// the other log types.
		if (isEventLog && m_FirstCriterion != null) {
			propName = propsPrefix+"criterion."+m_FirstCriterion+".severity";
			propValue = (String) m_LoggingProps.get(propName);
			// The tag names are fixed here rather than derived from the property name, because the
			// criterion name sits in the middle of the key.
			IXml xmlElem = xmlOut.addChildWithText("Severity", (String) m_LoggingProps.get(propName));
			xmlElem.setAttribute("key", propName);
			xmlElem.setAttribute("origvalue", propValue);
			propName = propsPrefix+"criterion."+m_FirstCriterion+".flushImmediately";
			propValue = (String) m_LoggingProps.get(propName);
			xmlElem = xmlOut.addChildWithText("DefaultFlushImmediately", (String) m_LoggingProps.get(propName));
			xmlElem.setAttribute("key", propName);
			xmlElem.setAttribute("origvalue", propValue);
		}

		return xmlOut;
	} // end getPartialLogPropertiesXML()

	/*
	 * This method returns the the log driver prefix for the default log
	 * drivers for all three properties.
	 * 
	 * @param propsPrefix The particular log type whose driver is being extracted
	 * 
	 * @param isEventLog Whether the property is for the event log, which
	 * requires special handling for its criteria and multiple default log
	 * drivers
	 * 
	 * @return Property prefix of the default log driver, or <code>null</code>
	 * if no default file log driver is specified
	 * 
	 */
	private String getDefaultFileDriverPrefix(String propsPrefix, boolean isEventLog) {

		String 			driver = "";
		StringTokenizer st;
		Vector 			vCriteria = new Vector(4);
		HashSet			hsDrivers = new HashSet(4);

		// get the default driver(s), which requires
		// special handling for the event log
		if (isEventLog)
		{
			String criteriaList = (String)m_LoggingProps.get(propsPrefix+ "criteria");
			st = new StringTokenizer(criteriaList, ",");
			while (st.hasMoreTokens()) {
				vCriteria.add(st.nextToken().trim());
			}
			// Cleared on every event-log lookup, then set to the first listed criterion. Only that
			// criterion's severity and flushImmediately are exposed by getPartialLogPropertiesXML.
			m_FirstCriterion = null;
			for (int i=0; i<vCriteria.size(); i++) {
				String criterion = (String)vCriteria.get(i);
				if (i==0)
					m_FirstCriterion = criterion;
				String driversList = (String)m_LoggingProps.get(
						propsPrefix+ "criterion."+(String) vCriteria.get(i)+".drivers");
				st = new StringTokenizer(driversList, ",");
				while (st.hasMoreTokens()) {
					driver = st.nextToken().trim();
					// A driver listed under several criteria is kept only once.
					if (hsDrivers.contains(driver))
						continue;
					hsDrivers.add(driver);
				}
			}
		} else {
			String driversList = (String)m_LoggingProps.get(
					propsPrefix+ "default.drivers");
			st = new StringTokenizer(driversList, ",");
			while (st.hasMoreTokens()) {
				driver = st.nextToken().trim();
				if (hsDrivers.contains(driver))
					continue;
				hsDrivers.add(driver);
			}
		}

		// now see if any of the drivers is the default file driver
		// If so, break out of the loop
		Iterator iter = hsDrivers.iterator();
		String driverClass;
		boolean bFoundIt = false;
		while (iter.hasNext()) {
			driver = (String)iter.next();
			driverClass = (String)m_LoggingProps.get(
					m_driverPrefix +driver+".class");
			// A HashSet does not keep list order. If several drivers name the DefaultFileDriver
			// class, which one is picked depends on set iteration, not on the order in the
			// properties.
			if (driverClass.equals(m_defaultFileDriverClass))
			{
				bFoundIt = true;
				break;
			}
		}

		// build the properties for the FileDriver
		String driverPrefix = null;
		// After the break, driver still holds the matching name, so the prefix is e.g.
		// "logging.driver.file1.". The trailing dot lets callers append a property name directly.
		if (bFoundIt)
			driverPrefix = m_driverPrefix +driver+".";

		return driverPrefix;
	} // end getDefaultFileDriverPrefix()


	/*
	 * This method returns the name of the default file log driver for the
	 * given log type.
	 * 
	 * @param logType The type of log (access, event or statistics)
	 * 
	 * @return The corresponding driver name if a default file driver is there,
	 * null otherwise
	 * 
	 */
	public String getDefaultFileDriverName(int logType) {

		String driverNameOut = null;
		// logType is used directly as an array index here, without the 0..2 check the public file
		// methods perform.
		String driverPrefix = getDefaultFileDriverPrefix(m_propsPrefixByType[logType],m_isEventLogByType[logType]);
		if (driverPrefix == null)
			return null;
		// Worked example: "logging.driver.file1." loses its dot to become "logging.driver.file1",
		// then the text after the last dot gives "file1". A driver name that itself contains dots
		// yields only its last segment.
		driverPrefix = driverPrefix.substring(0,driverPrefix.length()-1);
		int n = driverPrefix.lastIndexOf('.');
		if (n > 0)
			driverNameOut = driverPrefix.substring(n+1);

		return driverNameOut;

	} // end getDefaultFileDriverName()


	/*
	 * Flushes the log buffer to disk for the particular log type. This is done
	 * before reading a log file in getLogFileAsString so that the last buffer
	 * of information shows.
	 * 
	 * @param logType The type of log to flush
	 *  
	 */
	public void flushLogFile(int logType) {

		LogManager logMgr = LogManager.getHandle();
		ILogDriver logDriver = logMgr.getDriver(getDefaultFileDriverName(logType));
		if (logDriver != null) {
			// The cast relies on the named driver having been chosen because its class property
			// equals m_defaultFileDriverClass.
			DefaultFileDriver fileDriver = (DefaultFileDriver) logDriver;
			fileDriver.flush();
		}

	}


	/*
	 * Resets a logging process, creating a new file.
	 * 
	 * @param logType The type of log to roll over
	 * 
	 * 
	 */
	public void rolloverLogFile(int logType) {

		LogManager logMgr = LogManager.getHandle();
		ILogDriver logDriver = logMgr.getDriver(getDefaultFileDriverName(logType));
		if (logDriver != null) {
			DefaultFileDriver fileDriver = (DefaultFileDriver) logDriver;
			fileDriver.reset();
		}

	}

	/*
	 * This takes a property name and converts it to a formatted XML tag name,
	 * Example: statistics.snapshot.interval is converted to
	 * StatisticsSnapshotInterval
	 * 
	 * @param propNameIn The property name being converted
	 * 
	 * @return Corresponding XML tag name
	 */
	private String convertPropNameToXmlTagName(String propNameIn) {

		// ch starts as '.', so the first character is capitalised. Worked example:
		// "flush.interval" becomes "FlushInterval", and "default.flushImmediately" becomes
		// "DefaultFlushImmediately".
		char oldCh, ch = '.';
		StringBuffer buf = new StringBuffer(20);

		for (int i = 0; i < propNameIn.length(); i++) {
			oldCh = ch;
			ch = propNameIn.charAt(i);
			if (ch == '.')
				continue;
			if (oldCh == '.')
				ch = Character.toUpperCase(ch);
			buf.append(ch);
		}

		return buf.toString();
	} // end convertPropNameToXmlTagName()

	// LITTLE UTILITY ROUTINE TO GET THE LOG PROPERTY DIRECTORY
	private String getLogFileDirPath(int logType) {

		String driverPrefix = getDefaultFileDriverPrefix(m_propsPrefixByType[logType],m_isEventLogByType[logType]);
		if (driverPrefix == null)
			return null;
		return BSConfig.getProperty(driverPrefix + "directory");

	} // end getLogFileDirPath()

	// A log file name must name an entry directly within the log directory
	private boolean isPlainFileName(String fileName) {

		if (fileName == null || fileName.length() == 0)
			return false;
		if (fileName.equals(".") || fileName.equals(".."))
			return false;
		if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0)
			return false;
		// Final check: File.getName must give back the name unchanged. This rules out any form the
		// platform would parse as having a parent.
		return new File(fileName).getName().equals(fileName);

	} // end isPlainFileName()

	// Currently does not reload anything
	private void refreshProps() { }
	
} // end class LogAdmin
