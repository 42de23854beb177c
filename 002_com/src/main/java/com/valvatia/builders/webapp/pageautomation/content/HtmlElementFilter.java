package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.BSConfig;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the ContentFilter interface to allow filtering of user provided input. The actual filtering rules
 * are stored in an XML file. Current filtering rules available are:
 * <p>
 * element filters: the config file (by default /config/html_element_filter.xml) is parsed for "element" elements; only the listed elements and their listed attributes are kept
 * <p>
 * attributes filter: This is found in the same file under "attr_content_filters" where the filter is set as the content of the element. 
 * When any attribute of an allowed element contains this filter, the attribute is removed. The filter should be all lower case.  
 */
public class HtmlElementFilter implements ContentFilter
{
    /**
     * Appended to the BSConfig home directory; the property replaces this default path.
     */
    private static final String HTML_ELEMENT_FILTER_XML = "/config/html_element_filter.xml";

    private static final String VALVATIA_HTML_ELEMENT_FILTER_CONFIG_FILE = "valvatia.htmlElementFilter.configFile";

    /**
     * The wrapper lets a fragment with several top-level nodes parse as one document. It is cut
     * off again by length after serialization.
     */
    private static final String HTML_DOCUMENT_END = "</htmlDocument>";

    private static final String HTML_DOCUMENT_BEGIN = "<htmlDocument>";

    /**
     * Built on first use and shared by all instances. It is never reset, so the config file is
     * read at most once after a successful load.
     */
    private static volatile FilterInformation filterInformation = null;

    private static final WEFSecurityManager secm =  WEFSecurityManager.getInstance(HtmlElementFilter.class); 

    public HtmlElementFilter()
    {
    }

    /**
     * Parse this string and remove attributes and/or elements that are not permitted.
     */
    public String format(String value)
    {
        return processContent(value);
    }

    /**
     * Parse this string and remove attributes and/or elements that are not permitted. 
     */
    public String translate(String value)
    {
        return processContent(value);
    }

    /**
     * parse the value and remove any non-supported elements
     * @param value html to parse.
     * @return valid html.
     */
    private String processContent(String value)
    {
        // Null or empty input gives "". Any failure, including a bad config file, is printed and
        // also gives "" rather than unfiltered input.
        String results = "";

        try
        {
            if (StringUtil.isEmpty(value))
                return results;

            // parse the value and find all the body elements and their attributes.
            // remove all elements and attributes that are not allowed.                        
            IXml html = XmlUtil.parseHtml(HTML_DOCUMENT_BEGIN + value + HTML_DOCUMENT_END);

            // getNext is called before the first check, so the htmlDocument wrapper root is never
            // tested against the allow list.
            XmlTreeWalker walker = new XmlTreeWalker(html);
            
            FilterInformation filterInformation = getFilterInformation();
            
            List<String> attributeFilters = filterInformation.getAttributeFilters();
            
            while (walker.hasNext())
            {
                IXml element = walker.getNext();
                ElementConstraint elementConstraints = ElementConstraint.getAllowedElement(filterInformation.getAllowedElements(), element.getName());

                if (elementConstraints == null)
                {
                    // not allowed to use this element
                    walker.remove();
                }
                else
                {
                    // check the attributes
                    Iterator<String> iter = ((XmlElement)element).getAttributeNamesIterator();
                    while (iter.hasNext())
                    {
                        String attributeName = iter.next();
                        // Names compare ignoring case. An element listed without attributes keeps
                        // none.
                        if (elementConstraints.isAllowedAttribute(attributeName))
                        {
                            //this particular attribute is allowed, so check the filter
                            if (attributeFilters != null && attributeFilters.size() > 0)
                            {
                                String attrValue = element.getAttribute(attributeName);
                                // Filters are lower-cased when loaded and values are normalized
                                // here, so matching ignores case, entities and embedded
                                // whitespace.
                                attrValue = normalizeAttributeValue(attrValue);
                                // remove the attribute if its value contains a filtered string
                                for (int x=0; x < attributeFilters.size(); x++)
                                {
                                    String filter = attributeFilters.get(x);
                                    // Substring match: the filter may appear anywhere in the
                                    // value.
                                    if (attrValue.indexOf(filter) != -1)
                                    {
                                        element.removeAttribute(attributeName);
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // attribute not allowed
                            element.removeAttribute(attributeName);
                        }
                    }
                }
            }

            results = html.toString();
            // transform this back into just the source
            results = results.substring(HTML_DOCUMENT_BEGIN.length(), results.length() - HTML_DOCUMENT_END.length() - 1);            
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Returns the lower case form of an attribute value as a browser would read it:
     * numeric character references are resolved and whitespace and control characters are dropped.
     */
    private static String normalizeAttributeValue(String value)
    {
        // Example: "Java&#x09;Script&#58;" becomes "javascript:". Entity and whitespace tricks
        // therefore cannot hide a filtered string.
        int len = value.length();
        StringBuilder sb = new StringBuilder(len);
        int i = 0;
        while (i < len)
        {
            int cp = value.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (cp == '&' && i + 2 < len && value.charAt(i + 1) == '#')
            {
                int start = i + 2;
                int radix = 10;
                if (value.charAt(start) == 'x' || value.charAt(start) == 'X')
                {
                    radix = 16;
                    start++;
                }
                int end = start;
                while (end < len && Character.digit(value.charAt(end), radix) != -1)
                    end++;
                // At most 7 digits, so parseInt cannot overflow: 0xFFFFFFF = 268435455 < 2^31.
                // Values above 0x10FFFF fail isValidCodePoint, and the '&' is then kept as a plain
                // character.
                if (end > start && end - start < 8)
                {
                    int code = Integer.parseInt(value.substring(start, end), radix);
                    if (Character.isValidCodePoint(code))
                    {
                        cp = code;
                        // The ';' is optional and consumed when present: "&#106;" and "&#106" both
                        // give 'j'.
                        next = (end < len && value.charAt(end) == ';') ? end + 1 : end;
                    }
                }
            }
            // Drops space, everything below it and ISO controls (0x7F-0x9F), including ones
            // produced by decoding, e.g. "&#9;".
            if (cp > ' ' && !Character.isISOControl(cp))
                sb.appendCodePoint(cp);
            i = next;
        }
        // Lower-cased after decoding, so "&#74;" ('J') also matches a lower-case filter.
        return sb.toString().toLowerCase();
    }

    private static FilterInformation getFilterInformation()
    {
        // The unlocked check skips the lock once loaded. buildAllowedElements rechecks under the
        // lock.
        if (filterInformation == null)
            buildAllowedElements();
        return filterInformation;
    }

    private static synchronized void buildAllowedElements()
    {
        if (filterInformation == null)
        {
            List<ElementConstraint> newElements = new ArrayList<ElementConstraint>();

            IXml filterData = null;
            
            try
            {
                // parse the config file
                String configFilePath = BSConfig.getHomedir() + File.separatorChar 
                    + BSConfig.getProperty(VALVATIA_HTML_ELEMENT_FILTER_CONFIG_FILE, HTML_ELEMENT_FILTER_XML);
                
                // The path passes through the security manager before opening. Failures are
                // rethrown wrapped, and processContent turns them into "".
                File configFile = new File(secm.checkAccess(configFilePath));
                Reader reader = new FileReader(configFile);
                try
                {
                    filterData = XmlUtil.parseXml(reader);
                }
                finally
                {
                    reader.close();
                }
            }
            catch (Throwable ex)
            {
                throw new WrappedException(ex);
            }

            // example of an element without attributes. the element is kept but all its attributes will be removed.
            //<element>
            //    <name>H1</name>
            //</element>
            //
            // example of an allow element. only the attributes specified will not be removed.
            //<element>
            //    <name>P</name>
            //    <attributes>
            //        <attribute>style</attribute>
            //        <attribute>align</attribute>
            //    </attributes>
            //</element>

            IXml elements = filterData.findElement("elements");
            if (elements != null)
            {
                IXml element = elements.getFirstChildElement();

                // extract all the supported filter
                while (element != null)
                {
                    // Entries without a name are skipped entirely, including their attributes.
                    String name = element.getText("name");
                    if (!StringUtil.isEmpty(name))
                    {
                        ElementConstraint elementConstraints = new ElementConstraint(name);
                        newElements.add(elementConstraints);

                        IXml attributes = element.findElement("attributes");
                        if (attributes != null)
                        {
                            IXml attribute = attributes.getFirstChildElement();
                            while (attribute != null)
                            {
                                // Attribute names are stored as written; isAllowedAttribute
                                // compares them ignoring case.
                                elementConstraints.addAttribute(attribute.getText());
                                attribute = attribute.getNextSiblingElement();
                            }
                        }
                    }

                    element = element.getNextSiblingElement();
                }
            }
            
            //element exists if it matches the xml pattern below.
            //<!-- List of attribute values that are not allowed to exist. This only applies 
            //  to the attributes of the allowed elements. This should be in all lower case. 
            //-->            
            //<attr_content_filters>
            //   <filter>javascript:</filter>
            //   <filter>&amp;{</filter>
            //</attr_content_filters>   
            ArrayList<String> attributeFilters = null;
            IXml attrContentFilters = filterData.findElement("attr_content_filters");
            if (attrContentFilters != null)
            {
                attributeFilters = new ArrayList<String>();
                IXml filter = attrContentFilters.getFirstChildElement();
                
                // extract all the supported attribute filters
                while (filter != null)
                {
                    String name = filter.getText();
                    if (!StringUtil.isEmpty(name))
                    {
                        // Empty filters are skipped, since an empty string would match every
                        // value.
                        attributeFilters.add(name.toLowerCase());
                    }
                    
                    filter = filter.getNextSiblingElement();
                }
            }
            
            // Assigned only after the whole file parsed. If the read throws, it stays null and the
            // next call retries.
            filterInformation = new FilterInformation(newElements, attributeFilters);
        }
    }

    /**
     * Holds an allowed element and its allowed attributes.
     */
    private static class ElementConstraint
    {
        private String name = null;

        private List<String> allowedAttributes = null;

        public ElementConstraint(String name)
        {
            this.name = name;
        }

        /**
         * Linear, case-insensitive search; the first match wins. A null name or empty list gives
         * null, and the element is removed.
         */
        public static ElementConstraint getAllowedElement(List<ElementConstraint> list, String name)
        {
            if (name == null || list == null || list.size() == 0)
                return null;

            for (int index = 0; index < list.size(); index++)
            {
                ElementConstraint elementConstraint = list.get(index);
                if (name.equalsIgnoreCase(elementConstraint.getName()))
                    return elementConstraint;
            }

            return null;
        }

        public String getName()
        {
            return name;
        }

        public void addAttribute(String attrName)
        {
            if (allowedAttributes == null)
                allowedAttributes = new ArrayList<String>();
            allowedAttributes.add(attrName);
        }

        /**
         * An element with no listed attributes allows none.
         */
        public boolean isAllowedAttribute(String attrName)
        {
            if (allowedAttributes == null || attrName == null || allowedAttributes.size() == 0)
                return false;

            for (int index = 0; index < allowedAttributes.size(); index++)
            {
                if (attrName.equalsIgnoreCase(allowedAttributes.get(index)))
                    return true;
            }

            return false;
        }
        
        public String toString()
        {
            return name + " : " + allowedAttributes + "\n";
        }
    }

    private static class FilterInformation
    {
        private List<ElementConstraint> allowedElements = null;
        
        private List<String> attributeFilters = null;
        
        public FilterInformation(List<ElementConstraint> allowedElements, List<String> attributeFilters)
        {
            this.allowedElements = allowedElements;
            this.attributeFilters = attributeFilters;
        }
        
        public List<ElementConstraint> getAllowedElements()
        {
            return allowedElements;
        }
        
        public List<String> getAttributeFilters()
        {
            return attributeFilters;
        }
        
        public String toString()
        {
            return "AllowedElements: " + allowedElements + "\nAttributeFilters: " + attributeFilters;
        }
    }
}
