package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.DojoEnable;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * This class provides the common functionality for Dojo type builders.
 *
 */
public class DojoControlBuilderBase extends BaseWebAppControlBuilder
{
    /** The CONNECT_ID constant. */
    protected static final String CONNECT_ID = "connectid";
    /** The A constant. */
    protected static final String A = "a";
    /** The DIV constant. */
    protected static final String DIV = "div";
    /** The id attribute name. */
    protected static final String ID_ATTR = "id";
    /** The class attribute name. */
    protected static final String CLASS_ATTR = "class";

    /** The Constant LOOKUP_TABLE. */
    private static final String LOOKUP_TABLE = "LookupTable";

    /**
     * This interface contains the constants used locally in this class.
     *
     */
    public interface Constants
	{
        /** This constant holds the Name. */
        String Name = "Name";
        /** This constant holds the DojoType. */
		String DojoType = "DojoType";
        /** This constant holds the OverrideDojoType. */
        String OverrideDojoType = "OverrideDojoType";
		/** This constant holds the CustomDojoType. */
		String CustomDojoType =  "CustomDojoType";
        /** This constant holds the AddRequires. */
        String AddRequires = "AddRequires";

        /** This constant holds the ElementName. */
        String ElementName="ElementName";
        /** This constant holds the PageLocation. */
        String PageLocation="PageLocation";
        /** This constant holds the Value. */
        String Value="Value";
		/** This constant holds the RequiresList. */
		String RequiresList = "RequiresList";
		/** This constant holds the Script. */
		String Script = "Script";
		/** This constant holds the HTMLContent. */
		String HTMLContent = "HTMLContent";
		/** This constant holds the CSSFiles. */
		String CSSFiles = "CSSFiles";
		/** This constant holds the ModuleUrlCSSFiles. */
		String ModuleUrlCSSFiles = "ModuleUrlCSSFiles";
	}

    /** The dojoType. */
    protected String dojoType = null;

    /** hold the targetElement. Used for building other internal dojo tags for the element to function */
    private IXml targetElement = null;

    /**
     * Special method for dojo controls that we want to be sure to reset the dojoAdded
     * attribute after validation.
     *
     *
     */
    protected void handleValidation()
    {
        // The marker is removed only after the superclass validation. It is removed once, because
        // the reference is then cleared.
        super.handleValidation();
        if (targetElement!=null)
        {
            // Reset the added attribute so that we know to add the dojoType after construction (during page composition).
            // Do this after validation so that validation does not strip the dojoType attribute.
            targetElement.removeAttribute("dojoAdded");
            targetElement = null;
        }
    }

    /**
     * If a page location is specified, then add items to the page.
     *
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleConstruction()
     */
    protected void handleConstruction()
    {
        // If we have updates, then do that now.
        Object loc = builderInputs.getObject(Constants.PageLocation, pageLocation);
        // pageLocation is the fallback for the input. When both are null, no DojoEnable call is
        // made.
        if ( loc!=null )
            updatePage(loc);
    }

    /**
     * Gets the dojo type.
     *
     * @return the dojo type
     */
    protected String getDojoType() {
    	// A non-empty OverrideDojoType wins and overwrites the field. Otherwise a preset field is
    	// kept, else the DojoType input is used. The result is cached and may be null.
    	String customDojoType = builderInputs.getString(Constants.OverrideDojoType, null);
    	if (!StringUtil.isEmpty(customDojoType)) {
    		dojoType = customDojoType;
    	} else if (StringUtil.isEmpty(dojoType)) {
    		dojoType = getBuilderInputString(Constants.DojoType, null);
    	}
    	return dojoType;
    }

    /**
     * Adds the dojo enable without a page location.
     *
     * @param call the call
     * @param context the context
     * @param elementName the element name
     * @param location the location
     * @param requires the requires
     * @param scripts the scripts
     * @param jsContent the js content
     * @param cssFiles the css files
     * @param moduleCssFiles the module css files
     */
    public static void addDojoEnable(BuilderCall call, GenContext context, String elementName, String location,
    		List requires, List scripts, String jsContent, List cssFiles, List moduleCssFiles) {
    	// With no page location, DojoEnable falls back to the page name.
    	addDojoEnable(call, context, elementName, location,
    			null, requires, scripts, jsContent, cssFiles, moduleCssFiles);

    }

    /**
     * Adds the dojo enable.
     *
     * @param call the call
     * @param context the context
     * @param elementName the element name
     * @param location the location
     * @param pageLocation the page location
     * @param requires the requires
     * @param scripts the scripts
     * @param jsContent the js content
     * @param cssFiles the css files
     * @param moduleCssFiles the module css files
     */
    public static void addDojoEnable(BuilderCall call, GenContext context, String elementName, String location,
    		Object pageLocation, List requires, List scripts, String jsContent, List cssFiles, List moduleCssFiles) {

        DojoEnable de =  new DojoEnable(call, context);
        de.setName(elementName);
        de.setPageName((location==null?"(page not used)":location)); // Only used if pageLocation not specified.
        if ( pageLocation instanceof IXml )
            // Set this to a clone so that we don't later blow away the page location.
            pageLocation = ((IXml)pageLocation).cloneElement();
        // The clone is stored, so later changes by DojoEnable do not alter the caller's element.
        de.getBuilderInputs().setObject(Constants.PageLocation, pageLocation);
        // Null lists and null or empty script content are simply not passed on.
        if ( requires!=null )
            de.setRequiresList(buildInputXml(requires));
        if ( scripts!=null )
            de.setScriptFiles(buildInputXml(scripts));
        if ( jsContent!=null && jsContent.length()>0 )
            de.setScript(jsContent);
        if ( cssFiles!=null )
            de.setCSSFiles(buildInputXml(cssFiles));
        if ( moduleCssFiles!=null )
            de.setModuleUrlCSSFiles(buildModuleInputXml(moduleCssFiles));
        de.invokeBuilder();
    }

    /**
     * Adds the information for this item to the page.
     *
     * @param loc the loc
     */
    protected void updatePage(Object loc)
    {
        String name = builderInputs.getString(Constants.Name, null);
        // Name may be null here.
        addDojoEnable(builderCall, genContext, name , null, loc
        		, getRequires(), getJavaScriptFiles(), getJavaScript(), getCSSFiles(), getModuleURLCSSFiles());
    }

    /**
     * Adds the dojoType attribute to the given element and marks it as added.
     * @param xml the xml element to which the dojoType is to be added.
     * @param type the dojoType value
     */
    protected void addDojoType(IXml xml, String type)
    {
    	// Only the most recent element is tracked, so the dojoAdded marker is cleared from that
    	// element alone during validation.
    	xml.setAttribute("dojoType", type);
        // When we add this type, we must make sure that it is added after "handleConstruction" is called as that
        // is when validation is done and the dojoType would be stripped.
        xml.setAttribute("dojoAdded", "true");
        targetElement = xml;
    }

    /**
     * Adds an attribute directly to the element.
     *
     * @param xml the xml
     * @param attr the attr
     * @param value the value
     */
    protected void addDojoAttribute(IXml xml, String attr, String value)
    {
        xml.setAttribute(attr, value);
    }

	/**
	 * Gets the requires that are needed to operate.  Override this method to
	 * change the value.
	 *
	 * @return the require, may be null
	 */
	protected List getRequires() {
		// null means no requires, and DojoEnable then gets no RequiresList.
		return null;
	}

	/**
	 * Gets the java script files to be added to page.
	 *
	 * @return the java script files
	 */
	protected List getJavaScriptFiles() {
		return null;
	}

	/**
	 * Gets the java script.
	 *
	 * @return the java script
	 */
	protected String getJavaScript() {
		return null;
	}

	/**
	 * Gets the CSS files to be added to the page.
	 *
	 * @return the CSS files
	 */
	protected List getCSSFiles() {
		return null;
	}

	/**
     * Gets the module URL CSS files.
     *
     * @return the module URL CSS files
     */
    protected List<NameValuePair> getModuleURLCSSFiles()
    {
        return null;
    }


    /**
     * This will add an entry to the given list if it does not already exist.
     *
     * @param requires the requires
     * @param name the name
     * @param value the value
     */
    protected void addNameValue(List<NameValuePair> requires, String name, String value)
    {
        NameValuePair navigation = new SimpleNameValuePair(name, value);
        // Duplicates are detected with contains, that is, with SimpleNameValuePair's equals.
        if ( !requires.contains(navigation) )
            requires.add(navigation);
    }

    /**
     * This will build up an XML element list so that a list can be passed to an builder
     * using an IXml input.  Note, this is a list of String instances.
     *
     * @param list the list
     *
     * @return the ixml
     */
    private static IXml buildInputXml(List list)
    {
        // ["a","b"] becomes <Top><Row><Name>a</Name></Row><Row><Name>b</Name></Row></Top>. A
        // non-String element throws ClassCastException.
        IXml top = XmlUtil.create("Top");
        for ( Iterator it = list.iterator(); it.hasNext(); )
        {
            String name = (String)it.next();
            IXml row = top.addChildElement("Row");
            row.addChildWithText("Name", name);
        }

        return top;
    }

    /**
     * This will build up an XML element list so that a list can be passed to an builder
     * using an IXml input.  Note, this is a list of module name / file name pairs.
     *
     * @param list the list
     *
     * @return the ixml
     */
    private static IXml buildModuleInputXml(List<NameValuePair> list)
    {
        // Each pair becomes a Row with ModuleName and Name. Values must be Strings.
        IXml top = XmlUtil.create("Top");
        for ( Iterator<NameValuePair> it = list.iterator(); it.hasNext(); )
        {
        	NameValuePair pair = it.next();
            String name = pair.getName();
            String val = (String) pair.getValue();
            IXml row = top.addChildElement("Row");
            row.addChildWithText("ModuleName", name);
            row.addChildWithText("Name", val);
        }

        return top;
    }

    /**
     * This will add an attribute to the given XML node.  This is specific to
     * html attributes defined in the atribute property.  Note, this is not the
     * XML attribute.  In this case, the attribute must be unique.
     *
     * @param xml the xml
     * @param attrName the attr name
     * @param attrValue the attr value
     */
    protected static void addAttribute(IXml xml, String attrName, String attrValue)
    {
        // attrName goes into the search path unquoted. An existing entry is kept, never
        // overwritten.
        IXml found = xml.findElement("Attribute[Name=" + attrName + "]");
        if ( found == null )
        {
            IXml child = xml.addChildElement("Attribute");
            child.addChildWithText("Name", attrName);
            child.addChildWithText("Value", attrValue);
        }
    }

    /**
     * Add a LookupTable property to the builderInputs from a named property in the Leaf.
     *
     * @param propertyName the property name
     */
    protected void addLookupTable(String propertyName)
    {
        // stored on the leaf, via PageAutomationLeaf
        Leaf model = (Leaf)builderInputs.getObject("PageAutomationLeaf", null);
        // Leaf values are copied only when a leaf is present and no LookupTable input is set.
        // SelectOptions is then stored under propertyName.
        if ( model!=null )
        {
            if ( builderInputs.getString(LOOKUP_TABLE, null)==null )
            {
                String optionsSource = model.getStringProperty("OptionsSource", null);
                if ( optionsSource!=null )
                    builderInputs.setString(LOOKUP_TABLE, optionsSource);

                String options = model.getStringProperty("SelectOptions", null);
                if ( options!=null )
                    builderInputs.setString(propertyName, options);
            }
        }
    }

    /**
     * Get a String builder input.
     *
     * @param inputName the input name
     * @param def the def
     *
     * @return the builder input string
     */
    protected String getBuilderInputString(String inputName, String def)
    {
    	return this.builderInputs.getString(inputName, def);
    }

}
