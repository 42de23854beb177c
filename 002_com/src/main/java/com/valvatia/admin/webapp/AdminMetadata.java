package com.valvatia.admin.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.FileReader;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Holds the admin page metadata, parsed once from FactoryAdmin.xml when the class loads and shared
 * by all callers. After loading, every menu item and page item carries an HtmlTag child, and the
 * Logging Properties item IDs have their placeholders replaced.
 */
public class AdminMetadata {

    //  public constants
    public static final String METADATA_FILENAME        = "FactoryAdmin.xml";

    public static final String TAG_METADATA             = "Metadata";
    public static final String TAG_MENU                 = "Menu";
    public static final String TAG_PAGES                = "Pages";
    public static final String TAG_PAGE                 = "Page";
    public static final String TAG_ITEMS                = "Items";
    public static final String TAG_ITEM                 = "Item";
    public static final String TAG_COMMENT              = "Comment";
    public static final String TAG_ID                   = "ID";
    public static final String TAG_FILENAME             = "FileName";
    public static final String TAG_GROUP                = "Group";
    public static final String TAG_HTML_TAG             = "HtmlTag";
    public static final String TAG_NAME                 = "Name";
    public static final String TAG_UNITS                = "Units";
    public static final String TAG_BUILDER              = "Builder";
    public static final String TAG_EXTRA_DATA           = "ExtraData";
    public static final String TAG_READ_ONLY            = "ReadOnly";
    public static final String TAG_VALIDATION_RULES     = "ValidationRules";
    public static final String TAG_REQUIRES_RESTART     = "RequiresRestart";

    public static final String ATTR_NAME                = "name";
    public static final String ATTR_TYPE                = "type";
    public static final String ATTR_TITLE               = "title";

    /**
     * These prefixes keep event items and statistics items, which share one Logging Properties
     * form, from having the same HTML input name.
     */
    private static final String EVENT_PREFIX            = "event";
    private static final String STATS_PREFIX            = "stats";


    //  Private variables
    private static IXml     metadata = null;
    /**
     * Built by getPageNames on first use and never rebuilt, since the metadata is only loaded when
     * the class loads.
     */
    private static String   pageNames = null;

    //  Initial metadata load
    static {
        // Runs once when the class loads. If the file is missing or cannot be parsed, metadata
        // stays null.
        loadMetadata();
    }


    //*
    //*     getMetadata()
    //*
    //  Get the entire metadata
    public static IXml getMetadata() {
        return metadata;
    }
    //*
    //*     end getMetadata()
    //*


    //*
    //*     getPageMetadata()
    //*
    //  Get the metadata for the requested page
    public static IXml getPageMetadata(String pageName) {
        IXml pageMetadata = null;
        // A null or empty name returns null without searching.
        if (metadata != null && pageName != null && pageName.length() != 0) {
            pageMetadata = metadata.findElement(TAG_METADATA + "/" + TAG_PAGES + "/" + TAG_PAGE + "[@" + ATTR_NAME + "='" + pageName + "']");
        }
        return pageMetadata;
    }
    //*
    //*     end getPageMetadata()
    //*


    //*
    //*     getMenuMetadata()
    //*
    //  Get the metadata for the Menu
    public static IXml getMenuMetadata() {
        return (metadata == null) ? null : metadata.findElement(TAG_METADATA + "/" + TAG_MENU);
    }
    //*
    //*     end getMenuMetadata()
    //*


    //*
    //*     getPageNames()
    //*
    //  Get all page names as a comma separated list
    public static String getPageNames() {
        // This cached result is only set once metadata has loaded, so while metadata is null each
        // call returns null.
        if (pageNames != null) {
            return pageNames;
        }

        StringBuffer namesBuffer = new StringBuffer();
        boolean addComma = false;

        if (metadata != null) {
            IXml pages = metadata.findElement(TAG_METADATA + "/" + TAG_PAGES);
            if (pages != null) {
                for (IXml page = pages.getFirstChildElement(); page != null; page = page.getNextSiblingElement()) {
                    String name = page.getAttribute(ATTR_NAME);
                    // Pages without a name are skipped. Example: pages named "General", "" and
                    // "Logging Properties" give "General,Logging Properties".
                    if (name != null && name.length() != 0) {
                        //  Add the page to the list
                        if (addComma) {
                            namesBuffer.append(",");
                        }
                        else {
                            addComma = true;
                        }
                        namesBuffer.append(name);
                    }
                }
            }
            // The cache is set even when there is no Pages element; the result is then the empty
            // string.
            pageNames = namesBuffer.toString();
        }
        return pageNames;
    }
    //*
    //*     end getPageNames()
    //*


    //*
    //*     loadMetadata()
    //*
    //  Load Factory Admin page metadata
    private static void loadMetadata() {

        //  Get the full path of the metadata file
        String path = BSConfig.getConfigFilePath(METADATA_FILENAME);
        // Without a config path the file is not read and metadata stays null.
        if (path == null || path.length() == 0) {
            return;
        }

        //  Read the metadata from the file
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(path);
            metadata = XmlUtil.parseXml(fileReader);
        }
        catch (Exception e) {
            // A read or parse failure is only logged. Metadata then stays null, and each of the
            // following steps returns at once on a null argument.
            LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, e);
        }
        finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (Exception e) {
                    // Nothing more can be done if closing fails.
                }
            }
        }

        //  Now resolve any language text of the form %KEY
        substituteLanguageText(metadata);

        //  Add the tag names (HTML) for all items
        //  (must be done after language text is resolved -- the tag names are based on the
        //  item names (which can come from a language.properties file))
        addHtmlTagNamesToMetadata(metadata);

        //  Resolve any %CRITERION% or %DRIVER% usage in the names of the Logging page items
        //  (this is harmless if there is no Logging page)
        resolveLoggingPropertyNames(metadata);
    }
    //*
    //*     end loadMetadata()
    //*


    //*
    //*     substituteLanguageText()
    //*
    //  If any Xml text is of the form %KEY, look it up in the language
    //  resources and replace the text in the metadata with the resulting
    //  string.  This allows for internationalization/localization.
    private static void substituteLanguageText(IXml metadata) {
        if (metadata == null) {
            return;
        }

        String text = null;
        String languageText = null;

        //  First handle this element's text
        text = metadata.getText();
        // Only text starting with % is looked up, with the % removed. If the resource is missing
        // or empty, the original %KEY text stays. Example: "%TITLE_GENERAL" is looked up as
        // "TITLE_GENERAL".
        if (text != null && text.startsWith("%")) {
            languageText = AdminWebAppRes.res(text.substring(1));
            if (languageText != null && languageText.length() != 0) {
                metadata.setText(languageText);
            }
        }

        //  Handle attributes: again, if text in the form %KEY is found,
        //  override with language property text.
        Map attributes = metadata.getAttributes();
        if (attributes != null) {
            Iterator iter = attributes.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                text = (String) mapEntry.getValue();
                // Attribute values follow the same rule as element text, so page names and group
                // titles can also come from language resources.
                if (text != null && text.startsWith("%")) {
                    languageText = AdminWebAppRes.res(text.substring(1));
                    if (languageText != null && languageText.length() != 0) {
                        metadata.setAttribute((String) mapEntry.getKey(), languageText);
                    }
                }
            }
        }

        //  Process child elements
        for (IXml child = metadata.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
            // Recursion covers the whole tree, so keys are resolved at any depth.
            substituteLanguageText(child);
        }
    }
    //*
    //*     end substituteLanguageText()
    //*


    //*
    //*     addHtmlTagNamesToMetadata()
    //*
    //  Take an IXml with complete metadata and add to it, tag names
    //  that correspond to the HTML tag names used for the the display.
    //
    //  The tags are Menu tags used for links (between top-level menu
    //  pages), Page/Item/Name tags used for both links between info pages
    //  and <INPUT> tags that appear in info pages.  Each of these must
    //  have valid HTML tag names, and this method provides an HtmlTag
    //  for each one (it is placed as an IXml sibling of Name).  For
    //  appropriate tags (e.g. log event/stats prefixes) a prefix is
    //  applied to the HtmlTag value.
    //
    //  NOTE: This method creates the HtmlTag values that should be used by
    //  html generators when creating <input> tags in the admin pages.
    private static void addHtmlTagNamesToMetadata(IXml metadata) {
        if (metadata == null) {
            return;
        }

        //  First, do the Menu item tags
        IXml menu = metadata.findElement(TAG_MENU);
        // Menu and Pages are looked up relative to the element passed in, which is the root of the
        // parsed document.
        if (menu != null) {
            for (IXml item = menu.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
                String name = item.getText(TAG_NAME);
                String tagName = createHtmlTagName(name);
                item.addChildWithText(TAG_HTML_TAG, tagName);
            }
        }

        //  Now, do the page item tags
        for (IXml page = metadata.findElement(TAG_PAGES + "/" + TAG_PAGE); page != null; page = page.getNextSiblingElement()) {
            // This reads the name attribute as it stands after language substitution.
            String pageName = page.getAttribute(ATTR_NAME);

            //  The Logging Properties page needs special handling.
            //  Since a single HTML form is used for both the event and stats properties,
            //  the HTML tag names of the event and stats properties must be different
            //  so that both can be rendered properly.  (Note: this assumes that a page
            //  with no name will never contain these properties.)
            //  Event and stats properties will be prefixed with well-known strings -- see constants.
            boolean isLoggingPropertiesPage = false;

            //  The page is identified by its non-localized name
            if (pageName != null && pageName.equals("Logging Properties")) {
                isLoggingPropertiesPage = true;
            }

            //  Logging property tags are prefixed according to the title of the
            //  parent group element.
            for (IXml group = page.getFirstChildElement(); group != null; group = group.getNextSiblingElement()) {

                String groupTitle = group.getAttribute(ATTR_TITLE);

                // Visits the first Item under the group's Items and that Item's following
                // siblings.
                for (IXml item = group.findElement(TAG_ITEMS + "/" + TAG_ITEM); item != null; item = item.getNextSiblingElement()) {
                    String name = item.getText(TAG_NAME);
                    String tagName = createHtmlTagName(name);
                    // Only group titles starting with "Event" or "Stat" add a prefix. Example: an
                    // item named "Log Level" gets "eventLogLevel" in a group titled "Event
                    // Settings" and "statsLogLevel" in one titled "Statistics".
                    if (isLoggingPropertiesPage && groupTitle != null) {
                        if (groupTitle.startsWith("Event")) {
                            tagName = EVENT_PREFIX + tagName;
                        }
                        else if (groupTitle.startsWith("Stat")) {
                            tagName = STATS_PREFIX + tagName;
                        }
                    }
                    item.addChildWithText(TAG_HTML_TAG, tagName);
                }
            }
        }
    }
    //*
    //*     end addHtmlTagNamesToMetadata()
    //*


    //*
    //*     createHtmlTagName()
    //*
    //  Return a string that represents a valid HTML tag name
    //  based on the parameter 'name'
    private static String createHtmlTagName(String name) {
        // The name must not be null. Spaces are dropped and letters and digits are kept, including
        // non-ASCII letters; the first other character ends the tag. Example: "Max Threads
        // (count)" gives "MaxThreads", and a name starting with "(" gives the empty string.
        StringBuffer tagName = new StringBuffer();

        int nameLength = name.length();
        for (int index = 0; index < nameLength; index ++) {
            char nameChar = name.charAt(index);
            if (Character.isLetterOrDigit(nameChar)) {
                tagName.append(nameChar);
            }
            else if (nameChar != ' ') {
                break;
            }
        }
        return tagName.toString();
    }
    //*
    //*     end createHtmlTagName()
    //*


    //*
    //*     resolveLoggingPropertyNames()
    //*
    //  The names of the logging properties contain the tags %CRITERION% and
    //  %DRIVER% that must be resolved before any properties are retrieved
    //  or the names appear on the HTML page.  This method will find the property
    //  values for the tags in the current logging properties and edit the
    //  metadata names appropriately.
    private static void resolveLoggingPropertyNames(IXml metadata) {
        if (metadata == null) {
            return;
        }

        // The page is found by the literal name "Logging Properties". Without such a page nothing
        // is changed.
        String xpath = TAG_PAGES + "/" + TAG_PAGE + "[@" + ATTR_NAME + "='Logging Properties']";

        //  It is harmless if this item is not present
        IXml loggingProps = metadata.findElement(xpath);
        if (loggingProps == null) {
            return;
        }

        //  Get the property values that we'll need here
        String eventCriterion = getFirstPropertyValue("logging.event.criteria");
        // The driver property name is built from the first event criterion. Example: criteria
        // "default,audit" reads "logging.event.criterion.default.drivers".
        String eventDriver = getFirstPropertyValue("logging.event.criterion." + eventCriterion + ".drivers");
        String statsDriver = getFirstPropertyValue("logging.serverStats.default.drivers");

        //  Go through the logging properties and update the %CRITERION% and %DRIVER%
        //  tags in Items ID names with the first value in the appropriate entry in
        //  the logging.properties file.
        for (IXml group = loggingProps.getFirstChildElement(); group != null; group = group.getNextSiblingElement()) {

            //  All items with an event ID use the 'event' driver.  Otherwise (i.e. statistics),
            //  the 'stats' driver is used
            boolean isLogEventProperty = true;

            //  Groups whose title starts with "Stat" hold statistics properties
            String groupTitle = group.getAttribute(ATTR_TITLE);
            if (groupTitle != null) {
                // Every group whose title does not start with "Stat", including a group with no
                // title, uses the event driver.
                if (groupTitle.startsWith("Stat")) {
                    isLogEventProperty = false;
                }
            }

            for (IXml item = group.findElement(TAG_ITEMS + "/" + TAG_ITEM); item != null; item = item.getNextSiblingElement()) {
                String id = item.getText(TAG_ID);
                // IDs without a % are left as they are and not rewritten.
                if (id.indexOf("%") != -1) {
                    //  There is a %CRITERION% or %DRIVER% string in here.
                    //  Replace this tag with the event criterion or logging driver in use.
                    int critPos = id.indexOf("%CRITERION%");
                    if (critPos != -1) {
                        // Only the first occurrence of each placeholder is replaced. Example:
                        // "logging.event.criterion.%CRITERION%.severity" with criterion "default"
                        // becomes "logging.event.criterion.default.severity".
                        id = id.substring(0, critPos) + eventCriterion + id.substring(critPos + 11);   //  11 is length of "%CRITERION%"
                    }
                    int driverPos = id.indexOf("%DRIVER%");
                    if (driverPos != -1) {
                        String driver = null;
                        if (isLogEventProperty) {
                            driver = eventDriver;
                        }
                        else {
                            driver = statsDriver;
                        }
                        // Example: "%DRIVER%.level" in a statistics group with stats driver "file"
                        // becomes "file.level".
                        id = id.substring(0, driverPos) + driver + id.substring(driverPos + 8); //  8 is length of "%DRIVER%"
                    }

                    //  Save the edited ID
                    item.setText(TAG_ID, id);
                }
            }
        }
    }
    //*
    //*     end resolveLoggingPropertyNames()
    //*


    //*
    //*     getFirstPropertyValue()
    //*
    //  Get the First value listed for the given property or null.
    //  (Multiple values for the property are separated by commas)
    private static String getFirstPropertyValue(String propertyName) {
        // A missing property gives null. Example: "file,console" gives "file". Spaces are not
        // trimmed, so "file , console" gives "file ". A value with no token, such as "" or ",", is
        // returned as read.
        String value = BSConfig.getProperty(propertyName);
        if (value != null) {
            StringTokenizer valueTokenizer = new StringTokenizer(value, ",");
            if (valueTokenizer.hasMoreElements()) {
                value = (String) valueTokenizer.nextElement();
            }
        }
        return value;
    }
    //*
    //*     end getFirstPropertyValue()
    //*

}
