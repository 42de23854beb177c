package com.valvatia.admin.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.ObservableProperties;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * AdminProperties provides Action Handlers for working with Factory
 * property files.
 */

public class AdminProperties extends AdminBase {

    //  Constants
    private static final int        PORT_MIN = 0;
    /**
     * Valid ports run from 0 to 65535 inclusive, and both ends are accepted.
     */
    private static final int        PORT_MAX = 0xFFFF;

    /**
     * Selects the source used by getValues: configuration properties or live statistics.
     */
    private static final int        TYPE_PROPERTY   = 0;
    private static final int        TYPE_STATISTIC  = 1;

    /**
     * These rule names appear, comma-separated, in an item's ValidationRules text.
     */
    private static final String     RULE_REQUIRED               = "REQUIRED";
    private static final String     RULE_NON_NEGATIVE_INTEGER   = "NON_NEGATIVE_INTEGER";
    private static final String     RULE_NON_NEGATIVE_FLOAT     = "NON_NEGATIVE_FLOAT";
    private static final String     RULE_VALID_PORT             = "VALID_PORT";

    private static final String     RESKEY_SEVERITY_NAMES       = "METADATA_SEVERITY_NAMES";
    /**
     * Built on first use and shared by all instances. Keys are severity values as stored in
     * logging.properties; values are the localized display names.
     */
    private static Map              severityMap                 = null;

    //  Order of severities in this list matches names in RESKEY_SEVERITY_NAMES
    private static final String     SEVERITY_VALUES             = "severe,error,warning,information,debug";

    private static final String     LOGGING_PROPERTIES_FILENAME = "logging.properties";
    /**
     * A property whose name has both this prefix and SEVERITY_PROPERTY_SUFFIX holds a severity,
     * e.g. "logging.event.criterion.default.severity".
     */
    private static final String     SEVERITY_PROPERTY_PREFIX    = "logging.event.criterion.";
    private static final String     SEVERITY_PROPERTY_SUFFIX    = ".severity";


    //  Private variables
    private long                    peakMem = 0;


    //*
    //*     loadProperties()
    //*
    //  Load Factory properties into the _DataMap
    public void loadProperties(WebAppAccess webAppAccess) {
        resetMessage(webAppAccess);
        getValues(webAppAccess, TYPE_PROPERTY);
        renderPage(webAppAccess);
    }
    //*
    //*     end loadProperties()
    //*


    //*
    //*     loadStatistics()
    //*
    //  Load Server statistics into the _DataMap
    public void loadStatistics(WebAppAccess webAppAccess) {
        resetMessage(webAppAccess);
        getValues(webAppAccess, TYPE_STATISTIC);
        renderPage(webAppAccess);
    }
    //*
    //*     end loadStatistics()
    //*


    //*
    //*     getValues()
    //*
    //  Get properties and/or statistics into the _DataMap.
    //  'type' is one of: TYPE_PROPERTY or TYPE_STATISTIC
    private void getValues(WebAppAccess webAppAccess, int type) {
        // Without a _DataMap nothing is loaded. The failure is only logged, and the calling
        // handler still renders the page.
        IXml dataMap = getDataMap(webAppAccess);
        if (dataMap == null) {
            Exception e = new Exception(AdminWebAppRes.res("NULL_DATA_MAP"));
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
            return;
        }

        //  Loop through all the elements in the dataMap and get the associated values
        IXml items = dataMap.findElement(AdminMetadata.TAG_ITEMS);
        if (items != null) {
            Map statistics = null;
            String value = null;
            // Statistics are gathered once per call and then looked up for each item.
            if (type == TYPE_STATISTIC) {
                statistics = getCurrentStatistics();
            }

            for (IXml item = items.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
                String id = item.getText(AdminMetadata.TAG_ID);
                if (type == TYPE_PROPERTY) {
                    value = getProperty(id);
                }
                else {
                    // An ID that is absent from the statistics map gives a null Value.
                    value = (String) statistics.get(id);
                }
                // Each item's Value is overwritten, replacing anything entered on the page.
                item.setText("Value", value);
            }
        }

        //  Save the updated dataMap
        setDataMap(webAppAccess, dataMap);
    }
    //*
    //*     end getValues()
    //*


    //*
    //*     getProperty()
    //*
    //  Protected so that subclasses can override it
    protected String getProperty(String name) {
        // updatePropertyFile also reads current values through this method, so an override changes
        // which values count as changed.
        String value = BSConfig.getProperty(name);

        //  Severity is a special case for logging property values.
        //  Map the actual stored property value into the value that can be displayed/edited
        if (name.startsWith(SEVERITY_PROPERTY_PREFIX) && name.endsWith(SEVERITY_PROPERTY_SUFFIX)) {
            // Example: a stored "error" is shown as the second name in the METADATA_SEVERITY_NAMES
            // resource. A missing property, or a stored value with no mapping, shows as the empty
            // string.
            value = translateSeverity(value, true);
        }

        return value;
    }
    //*
    //*     end getProperty()
    //*


    //*
    //*     reloadProperties()
    //*
    //  Protected so that subclasses can override it
    protected void reloadProperties(String fileBaseName) throws IOException {
        BSConfig.reloadProperties(fileBaseName);
    }
    //*
    //*     end reloadProperties()
    //*


    //*
    //*     getPropertiesObject()
    //*
    //  Protected so that subclasses can override it
    protected ObservableProperties getPropertiesObject(String baseName) {
        return BSConfig.getPropertiesObject(baseName);
    }
    //*
    //*     end getPropertiesObject()
    //*


    //*
    //*     getCurrentStatistics()
    //*
    //  Get a Map that contains current system statistics.
    //  The Map is keyed by the statistic IDs and has an associated
    //  value that is the current statistic
    private Map getCurrentStatistics()
    {
        //  Gather statistics from multiple sources and return the total
        Map m = ServerStats.getCurrentStats(false);


        //  JVM statistics
        try {
            // If the local host cannot be resolved, the failure is logged and hostName and
            // ipAddress are left out; the other statistics are still added.
            InetAddress addr = InetAddress.getLocalHost();
            m.put("hostName", addr.getHostName());
            m.put("ipAddress", addr.getHostAddress());
        }
        catch (UnknownHostException e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
        }
        m.put("startTime", new Date(BSConfig.getStartTime()).toString());
        m.put("upTime", BSConfig.getServerUpTime());
        m.put("homeDir", BSConfig.getHomedirCanonical());
        m.put("classPath", System.getProperty("java.class.path", ""));
        m.put("jvmVendor", System.getProperty("java.vm.vendor", ""));
        String jvmVersion = "Java " + AdminWebAppRes.res("VERSION") + " " + '"' + System.getProperty("java.version", "") + '"' + ",  " + System.getProperty("java.vm.name", "") + " (" + System.getProperty("java.vm.info", "") + ")";
        m.put("jvmVersion", jvmVersion);
        Runtime runtime = Runtime.getRuntime();
        // maxMemory reports totalMemory, the heap the JVM currently holds, not Runtime.maxMemory.
        long totalMem = runtime.totalMemory();
        long freeMem  = runtime.freeMemory();
        // Example: a total of 256 MB with 64 MB free gives 192 MB in use.
        long currentMem = totalMem - freeMem;
        m.put("maxMemory", Long.toString(totalMem));
        m.put("currentMemory", Long.toString(currentMem));
        // peakMem belongs to this instance and only rises. It is the largest in-use figure seen
        // across calls, and it is sampled only when statistics are loaded.
        if (peakMem < currentMem)
            peakMem = currentMem;
        m.put("peakMem", Long.toString(peakMem));

        return m;
    }
    //*
    //*     end getCurrentStatistics()
    //*


    //*
    //*     updateProperties()
    //*
    //  Update Factory properties
    public void updateProperties(WebAppAccess webAppAccess) {
        resetMessage(webAppAccess);
        IXml dataMap = getDataMap(webAppAccess);
        if (dataMap == null) {
            Exception e = new Exception(AdminWebAppRes.res("NULL_DATA_MAP"));
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
            return;
        }

        //  Save the entered values in the dataMap.
        //  No state will be lost even if some user input is invalid.
        saveInputs(webAppAccess);

        //  Validate the entered inputs.  If any are invalid, renderPage()
        //  will be called and we're done.
        if (validateInputs(webAppAccess, dataMap)) {

            //  Update all properties from the current dataMap and save the dataMap as well.
            //  Since multiple properties might need updating, maintain a set of file names
            IXml items = dataMap.findElement(AdminMetadata.TAG_ITEMS);
            if (items != null) {
                // A set is used so each property file is written once, however many items it
                // holds.
                Set fileNames = new HashSet(3);
                String fileName = null;
                for (IXml item = items.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
                    fileName = item.getText(AdminMetadata.TAG_FILENAME);
                    if (fileName != null && fileName.length() != 0) {
                        if (!fileNames.contains(fileName)) {
                            fileNames.add(fileName);
                        }
                    }
                    else {
                        // An item without a FileName ends the update before any file is written,
                        // and the method returns without rendering the page.
                        String id = item.getText(AdminMetadata.TAG_ID);
                        String msg = Message.format(AdminWebAppRes.res(), "INVALID_PROPERTY_FILE_NAME", id);
                        Exception e = new Exception(msg);
                        LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
                        return;
                    }
                }

                //  Now update all the property files and reload the dataMap from
                //  the changed properties.
                Iterator iter = fileNames.iterator();
                // Files are written in set iteration order. A failure in one file is reported, and
                // the remaining files are still written.
                while (iter.hasNext()) {
                    fileName = (String) iter.next();
                    updatePropertyFile(webAppAccess, fileName, items);
                }
                // Reloads each Value from the stored properties, so the page shows what was saved,
                // with severities back in display form.
                getValues(webAppAccess, TYPE_PROPERTY);
            }
        }

        //  Render the page.  This page will show any edited values
        //  that were updated as well as any that were invalid
        renderPage(webAppAccess);
    }
    //*
    //*     end updateProperties()
    //*


    //*
    //*     updatePropertyFile()
    //*
    //  Update the given property file with the new values found in 'items'
    private void updatePropertyFile(WebAppAccess webAppAccess, String fileName, IXml items) {
        if (fileName == null || fileName.length() == 0) {
            return;
        }

        //  Severity values in the logging properties file need translation
        boolean isLoggingProperties = false;
        // Only the file named exactly "logging.properties" gets severity translation.
        if (fileName.equals(LOGGING_PROPERTIES_FILENAME)) {
            isLoggingProperties = true;
        }

        //  Extract the file name without extension (e.g. "xdserver" from "xdserver.properties")
        //  to use for loading the properties
        int dotPos = fileName.indexOf(".");
        String fileBaseName = null;
        // The base name ends at the first dot. Example: "logging.properties" gives "logging", and
        // "a.b.properties" gives "a".
        if (dotPos != -1) {
            fileBaseName = fileName.substring(0, dotPos);
        }
        else {
            fileBaseName = fileName;
        }

        //  Build a map of only the properties that need to be changed
        //  (find the entries by file name)
        Map propMap = new HashMap();
        for (IXml item = items.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
            String itemFileName = item.getText(AdminMetadata.TAG_FILENAME);
            // Only items naming this file are taken; items of other files are handled in their own
            // call.
            if (itemFileName != null && itemFileName.equals(fileName)) {
                String id = item.getText(AdminMetadata.TAG_ID);
                String value = item.getText("Value");

                // Items with no ID or no Value are skipped.
                if (id != null && value != null) {
                    //  Severity is a special case for logging property values.
                    //  Map the page's selected Severity string into the value that will actually be stored
                    if (isLoggingProperties && id.startsWith(SEVERITY_PROPERTY_PREFIX) && id.endsWith(SEVERITY_PROPERTY_SUFFIX)) {
                        // The selected display name is turned back into the stored value, and an
                        // unmatched name becomes the empty string. Example: the second name in
                        // METADATA_SEVERITY_NAMES becomes "error".
                        value = translateSeverity(value, false);
                    }

                    //  Property has been changed ?
                    String currentValue = getProperty(id);
                    // A missing current value always counts as a change, so new properties are
                    // added.
                    if (currentValue == null ||
                        (currentValue != null && !currentValue.equals(value))) {
                        //  Changed or new.  These are the ones we're interested in
                        propMap.put(id, value);
                    }
                }
            }
        }

        //  Update the specified property file with any new values
        if (propMap.size() > 0) {
            // Reached only when at least one value is new or changed; otherwise the file is not
            // touched.
            ObservableProperties props = getPropertiesObject(fileBaseName);
            try {
                props.changeProperties(propMap);
            }
            catch (Exception e) {
                try {
                    // Reloads the properties after the failed change. An IOException from the
                    // reload is ignored, so the original failure is the one reported.
                    reloadProperties(fileBaseName);
                }
                catch (IOException e1) {
                }
                String msg = Message.format(AdminWebAppRes.res(), "UNABLE_TO_UPDATE_PROPERTIES_FILE",
                                            fileBaseName);
                handleException(webAppAccess, msg, e);
                return;
            }
        }
    }
    //*
    //*     end updatePropertyFile()
    //*


    //*
    //*     saveInputs()
    //*
    //  Save the entered values in the dataMap.
    //  This method extracts the values from the HTTP request inputs.
    private void saveInputs(WebAppAccess webAppAccess){

        //  Get the dataMap from the session
        IXml dataMap = getDataMap(webAppAccess);
        if (dataMap == null) {
            return;
        }

        //  The request inputs are named by the HtmlTag of each item.
        RequestInputs inputs = webAppAccess.getRequestInputs();
        if (inputs != null) {
            // Visits the first Item in the data map and its following siblings. Each request input
            // is named by the item's HtmlTag, as built in AdminMetadata.
            for (IXml dataMapItem = dataMap.findElement(AdminMetadata.TAG_ITEM); dataMapItem != null; dataMapItem = dataMapItem.getNextSiblingElement()) {
                String htmlTagName = dataMapItem.getText(AdminMetadata.TAG_HTML_TAG);
                // The Value is replaced even when the input is invalid, so the page can show again
                // what was entered.
                dataMapItem.setText("Value", inputs.getInputValue(htmlTagName));
            }

            //  Save the updated dataMap
            setDataMap(webAppAccess, dataMap);
        }
    }
    //*
    //*     end saveInputs()
    //*


    //*
    //*     validateInputs()
    //*
    //  Go through all entered inputs and call the associated action
    //  method for each validation rule.  Validation stops at the
    //  first invalid entry, which is reported in a message.
    //  Return true if all inputs are valid (or have no validation
    //  rules), false if any are invalid.
    private boolean validateInputs(WebAppAccess webAppAccess, IXml dataMap) {
        RequestInputs inputs = webAppAccess.getRequestInputs();
        if (inputs != null) {

            //  Loop through each dataMap element
            for (IXml dataMapItem = dataMap.findElement(AdminMetadata.TAG_ITEM); dataMapItem != null; dataMapItem = dataMapItem.getNextSiblingElement()) {
                String htmlTagName = dataMapItem.getText(AdminMetadata.TAG_HTML_TAG);
                String rules = dataMapItem.getText(AdminMetadata.TAG_VALIDATION_RULES);
                String nameWithSpaces = dataMapItem.getText(AdminMetadata.TAG_NAME);

                if (rules != null) {
                    // Rules are checked left to right. Example: "REQUIRED,VALID_PORT" first
                    // rejects an empty value, then a value outside 0 to 65535.
                    StringTokenizer ruleTokenizer = new StringTokenizer(rules, ",");
                    while (ruleTokenizer.hasMoreElements()) {
                        String rule = (String) ruleTokenizer.nextElement();
                        // The value is read from the request, not from the saved Value.
                        String value = inputs.getInputValue(htmlTagName);

                        //  Call the appropriate rule
                        if (rule.equals(RULE_REQUIRED)) {
                            if (!doRuleRequired(webAppAccess, value, nameWithSpaces)) {
                                return false;
                            }
                        }
                        else if (rule.equals(RULE_NON_NEGATIVE_INTEGER)) {
                            if (!doRuleNonNegativeInteger(webAppAccess, value, nameWithSpaces)) {
                                return false;
                            }
                        }
                        else if (rule.equals(RULE_NON_NEGATIVE_FLOAT)) {
                            if (!doRuleNonNegativeFloat(webAppAccess, value, nameWithSpaces)) {
                                return false;
                            }
                        }
                        else if (rule.equals(RULE_VALID_PORT)) {
                            if (!doRuleValidPort(webAppAccess, value, nameWithSpaces)) {
                                return false;
                            }
                        }
                        else {
                            //  No action rule resource for this item
                            String msg = Message.format(AdminWebAppRes.res(), "UNSUPPORTED_RULE", rule, htmlTagName);
                            // An unknown rule is logged and skipped; it does not make the input
                            // invalid.
                            Exception e = new Exception(msg);
                            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
                        }
                    }
                }
            }
            // Reached only when every rule of every item passed. The first failing rule returns
            // false, with its message displayed.
            return true;
        }

        // With no request inputs nothing is checked, and the update goes ahead.
        return true;
    }
    //*
    //*     end validateInputs()
    //*


    //*
    //*     doRuleRequired()
    //*
    //  Return true if 'value' is not null and has a length > 0,
    //  false (with an error message) otherwise
    private boolean doRuleRequired(WebAppAccess webAppAccess, String value, String name) {
        // Empty and missing values both fail.
        if (value == null || value.length() == 0) {
            //  Value required and missing
            String msg = Message.format(AdminWebAppRes.res(), "REQUIRED_VALUE", name);
            displayMessage(webAppAccess, msg);
            return false;
        }
        else {
            //  'value' is present 
            return true;
        }
    }
    //*
    //*     end doRuleRequired()
    //*


    //*
    //*     doRuleNonNegativeInteger()
    //*
    private boolean doRuleNonNegativeInteger(WebAppAccess webAppAccess, String value, String name) {
        int intValue = -1;

        //  Are we a valid Integer ?
        try {
            // A null or empty value fails parsing and gets the parse message, so this rule alone
            // also rejects a blank field. Example: "12" passes, "-3" gets the negative-value
            // message, and "1.5" fails parsing.
            intValue = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            String msg = Message.format(AdminWebAppRes.res(), "PARSABLE_VALUE", name, value, "integer");
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  Are we non-negative ?
        if (intValue < 0) {
            String msg = Message.format(AdminWebAppRes.res(), "NEGATIVE_VALUE", name, value);
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  OK
        return true;
    }
    //*
    //*     end doRuleNonNegativeInteger()
    //*


    //*
    //*     doRuleNonNegativeFloat()
    //*
    private boolean doRuleNonNegativeFloat(WebAppAccess webAppAccess, String value, String name) {
        float floatValue = (float) -1.0;

        //  Are we a valid Float ?
        try {
            // Accepts forms such as "1e3" and "2.5f". "-0.0" passes the sign check because it is
            // not less than 0.0.
            floatValue = Float.parseFloat(value);
        }
        catch (NumberFormatException e) {
            String msg = Message.format(AdminWebAppRes.res(), "PARSABLE_VALUE", name, value, "float");
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  Are we non-negative ?
        if (floatValue < 0.0) {
            String msg = Message.format(AdminWebAppRes.res(), "NEGATIVE_VALUE", name, value);
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  OK
        return true;
    }
    //*
    //*     end doRuleNonNegativeFloat()
    //*


    //*
    //*     doRuleValidPort()
    //*
    private boolean doRuleValidPort(WebAppAccess webAppAccess, String value, String name) {
        int intValue = -1;

        //  Are we a valid Integer ?
        try {
            // Example: "0" and "65535" pass; "-1" and "65536" get the invalid-port message.
            intValue = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            String msg = Message.format(AdminWebAppRes.res(), "PARSABLE_VALUE", name, value, "integer");
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  In the valid range ?
        if (intValue < PORT_MIN || intValue > PORT_MAX) {
            String msg = Message.format(AdminWebAppRes.res(), "INVALID_PORT", name, value);
            displayMessage(webAppAccess, msg);
            return false;
        }

        //  OK
        return true;
    }
    //*
    //*     end doRuleValidPort()
    //*


    //*
    //*     getDataMap()
    //*
    //  Get the data map XML from the session
    private IXml getDataMap(WebAppAccess webAppAccess) {
        IXml dataMap = null;
        Variables variables = webAppAccess.getVariables();
        if (variables != null) {
            // The data map is kept in the session variable "_DataMap"; without variables this
            // returns null.
            dataMap = variables.getXml("_DataMap");
        }
        return dataMap;
    }
    //*
    //*     end getDataMap()
    //*


    //*
    //*     setDataMap()
    //*
    //  Set the data map XML into the session
    private void setDataMap(WebAppAccess webAppAccess, IXml dataMap) {
        Variables variables = webAppAccess.getVariables();
        if (variables != null) {
            // Without variables the map is not stored.
            variables.setXml("_DataMap", dataMap);
        }
    }
    //*
    //*     end setDataMap()
    //*


    //*
    //*     initSeverityMap()
    //*
    //  Initialize the mapping from Severity names as they appear in the logging.properties file
    //  to names appropriate to the current locale (properties in the logging.properties file are
    //  in English).
    private void initSeverityMap() {
        severityMap = new HashMap(5); //  Number of severity values
        // The resource is a comma-separated list of display names in the same order as
        // SEVERITY_VALUES.
        String severityNames = AdminWebAppRes.res(RESKEY_SEVERITY_NAMES);
        if (severityNames != null) {
            StringTokenizer valueTokenizer = new StringTokenizer(SEVERITY_VALUES, ",");
            StringTokenizer nameTokenizer = new StringTokenizer(severityNames, ",");
            // Pairs are formed by position and stop at the shorter list. Example: names
            // "Severe,Error" map only "severe" and "error". A missing resource leaves the map
            // empty, so every translation gives "".
            while (valueTokenizer.hasMoreTokens() && nameTokenizer.hasMoreTokens()) {
                severityMap.put(valueTokenizer.nextToken(), nameTokenizer.nextToken());
            }
        }
    }
    //*
    //*     end initSeverityMap()
    //*


    //*
    //*     translateSeverity()
    //*
    //  Map the given 'severity' into the value to display.
    //  If 'getName' is true, find the name that the severity value maps onto,
    //  otherwise find the value that maps onto the given name.
    //  On failure, return the empty string.
    private String translateSeverity(String severity, boolean getName) {
        // The map is built on first use by any instance.
        synchronized (AdminProperties.class) {
            if (severityMap == null) {
                initSeverityMap();
            }
        }

        String translation = null;
        if (severity != null) {
            Iterator iter = severityMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                // With getName true, a stored value maps to its display name, used when reading a
                // property. With getName false, a display name maps to its stored value, used when
                // writing one.
                if (getName) {
                    String key = (String) mapEntry.getKey();
                    if (key != null && key.equals(severity)) {
                        translation = (String) mapEntry.getValue();
                        break;
                    }
                }
                else {
                    String name = (String) mapEntry.getValue();
                    if (name != null && name.equals(severity)) {
                        translation = (String) mapEntry.getKey();
                        break;
                    }
                }
            }
        }
        // A null input or an unmatched value yields "", never null.
        if (translation == null) {
            translation = "";
        }
        return translation;
    }
    //*
    //*     end translateSeverity()
    //*

}
