package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This generates any of the Dojo form elements. It adds the dojoType tag on an
 * <input /> element.
 */
public class DojoFormElementsBuilder extends DojoControlBuilderBase
{
        public static final String CUSTOM = "Custom";

        public static final String CUSTOM_EXTENSION = "CustomExtension";

	protected String					dojoType			= null;
	private String[] invalidAttributes = { "size" };
	
	public DojoFormElementsBuilder()
	{
	}

	
	protected void handlePostConstruction() 			//Handles Attributes
	{
		super.handlePostConstruction();		
		IXml attr = getAttributes();
		if (attr != null)
		{
			String handleExisting = getBuilderInputString("HandleExisting", "Skip");
			String handleMissing = getBuilderInputString("HandleMissingValue", "Ignore");
			String separator = getBuilderInputString("Separator", ";");
			
			AttributeSetter aSetter = new AttributeSetter(builderCall, genContext);
			// The setter gets its own copy, so anything it does to the XML leaves the tree
			// returned by getAttributes untouched.
			aSetter.setAttributes(attr.cloneElement());  
			aSetter.setHandleExisting(handleExisting);
			aSetter.setHandleMissingValue(handleMissing);
			aSetter.setSeparator(separator);
			aSetter.setPageLocation(pageLocation);
			aSetter.invokeBuilder();
		}		
	}
	
	protected void handleControl(Page page, IXml controlNode)
	{
		// Add in the data dojo attribute for this element.
		//
		if (!StringUtil.isEmpty(getDojoType())) //Check if dojoType exists
		{
			// The getDojoType() call in the test above fills the dojoType field, so the field is
			// current here.
			addDojoType(controlNode, dojoType);
			// When the subclass adds content during construction, it is skipped here so the HTML
			// is added only once.
			if (!addContentInConstruction())
			{
				addHtmlContent(page, controlNode);   //Append the HTML content to the controlNode
			}

                        // Allow the programmer to specify their own <input> element name.
                        //
                        String name = getElementName();
                        if (!StringUtil.isEmpty(name))
                        {
                            controlNode.setName(name);
                        }

                        String value = getBuilderInputString("Value", null);
                        if (!StringUtil.isEmpty(value)) //If value exists, set attribute 'value', set to this value
                        {
                            // The test reads the raw Value input, but the written value is its
                            // page-indirect form.
                            controlNode.setAttribute("value", getPageIndirectText("Value", null));
                        }
		}
	}

	protected void handleConstruction()
	{
		super.handleConstruction();
		// Content goes into every page location entry, not only the control node handled later.
		if (addContentInConstruction()) //if boolean flag True, it performs HTML content addition
		{	
			Collection entries = getPageLocationEntries();
			Iterator i = entries.iterator();
			while (i.hasNext())
			{
				PageLocationEntry ple = (PageLocationEntry) i.next();
				addHtmlContent(ple.getPage(), ple.getLocation());  //Adds HTML Content to PageLocation 
			}
		}
	}
	
	/**
	 * Sub-classes should override this to return true so that the HTML content 
	 * added in the construction phase.
	 * 
	 * @return
	 */
	protected boolean addContentInConstruction()
	{
		return false;
	}
	
	protected void addHtmlContent(Page page, IXml location)
	{
		String[] contentNames = getContentInputs();
		for (int i=0; i<contentNames.length; i++)
		{
			String text = getBuilderInputString(contentNames[i], null);
			if (!StringUtil.isEmpty(text))
			{
				HTMLBuilder.addHtmlContent(builderCall, this, location, 
						text, false, "guess");
			}
		}
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleValidation()
	 */
	protected void handleValidation()
	{
		super.handleValidation();
		// A Custom or CustomExtension type needs a CustomDojoType, because getDojoType takes the
		// real type from that input.
		if (isCustomType() && builderInputs.getString("CustomDojoType", null) == null)
		{
			String message = DojoMessages.getString( "DojoFormElementsBuilder.0");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,	message); //custom dojo type is missing
		}
		
		// The same invalid name can be collected more than once, once for each location that
		// carries it.
		Collection entries = getPageLocationEntries();
		Iterator i = entries.iterator();
		List foundAttr = new ArrayList();
		while (i.hasNext())
		{
			PageLocationEntry ple = (PageLocationEntry) i.next();
			IXml location = ple.getLocation();
			for (int x=0; x<invalidAttributes.length; x++)
			{
				if (!StringUtil.isEmpty(location.getAttribute(invalidAttributes[x])))
				{
					foundAttr.add(invalidAttributes[x]);
				}
			}
		}
		
		if (foundAttr.size() > 0)  											//Warn about invalid attributes found on the elements
		{
			// The list text loses its brackets. For example, [size] becomes "size" and [size,
			// size] becomes "size, size". A count of 1 picks the singular message.
			String message = StringUtil.printf(
				DojoMessages.getString((foundAttr.size() == 1 ) ? 
						"DojoFormElementsBuilder.1" :
						"DojoFormElementsBuilder.2"),
				StringUtil.replace(StringUtil.replace(foundAttr.toString(), "[", ""), "]", ""), 
				getDojoType());
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
		}
	}
	
	/**
	 * Determine if the builder generating this control is Custom or a
	 * CustomExtension. The two types of builders that are considered
	 * custom are: Custom DojoType, and Custom DojoType Extension
	 * 
	 * @return true if custom type; false, otherwise.
	 */
	protected boolean isCustomType()
	{
		String dojoBuilder = getBuilderInputString("DojoType", null); //grabs the DojoType input
		return CUSTOM.equals(dojoBuilder) || CUSTOM_EXTENSION.equals(dojoBuilder); //validate if the DojoType is Custom or CustomExtension
	}
	
	/**
	 * Return the builder inputs used as the content of the Dojo element.
	 * 
	 * @return String array of the builder inputs that are current 
	 *  	   the text of the Dojo element.
	 */
	protected String[] getContentInputs()
	{
		String[] names = { "HTMLContent" };
		return names;
	}

	/**
	 * Pick up the attributes for the other dojo builder attributes described in
	 * the builder data.  Map the values to the dojo attributes.
	 * <p>
	 * </p>
	 * @return IXml subclass
	 */			
	
        protected IXml getAttributes()
	{
            // Set once the input XML has been copied, so the second block does not copy it again.
            // Either way the builder input itself is never changed.
            int shouldClone = 0;
		IXml attributes = builderInputs.getXml("Attributes", null);		//If attributes exists, returns the IXml Object

		// If not a custom dojo type, set the type="text" attribute on
		// the element to the text field.
		//
		if (!isCustomType())
		{
			if (attributes == null)  							//Initializes the attribute List
			{
				attributes = XmlUtil.create("top");    		//Instantiates new XML Object is attribute field is null
			}
			else
			{
				attributes = attributes.cloneElement(); 		//return copy of the attribute IXML yet another IXml Object
                                shouldClone = 1;
			}
			// Every non-custom type is rendered with type="text".
			addAttribute(attributes, "type", "text");
		}
		
		// Each child maps BuilderInputName to DojoWidgetAttributeName. DefaultValue applies when
		// the input is unset, and an empty result adds no attribute.
		IXml bDataXml = builderCall.getBuilderDef().getBuilderDataXml("DojoWidgetAttributes");	//Mapping of builder inputs to widget attributes
		if (bDataXml != null)
		{
			// Try to get/clone the attributes only once. 
			//
			if (attributes == null)
			{
				attributes = XmlUtil.create("top");
			}
                        else if (shouldClone == 0)
                        {
                            attributes = attributes.cloneElement();
                        }

			List dataAttrs = bDataXml.getChildren();
			for (Iterator i = dataAttrs.iterator(); i.hasNext();)
			{		
				IXml agAttr = (IXml) i.next();				
				String inputName = agAttr.getText("BuilderInputName"); //accesses the <BuilderInputName></BuilderInputName>  
				String atrName = agAttr.getText("DojoWidgetAttributeName");				
				String defaultValue = agAttr.getText("DefaultValue");									   
				
				if (!StringUtil.isEmpty(inputName) && !StringUtil.isEmpty(atrName))  //skips attribute fields where any value is empty.
				{
					String inputValue = getBuilderInputString(inputName, defaultValue);
					if (!StringUtil.isEmpty(inputValue))
					{
						addAttribute(attributes, atrName, inputValue);
					}
				}
			}
		}
	
		// This is null for a custom type with no Attributes input and no DojoWidgetAttributes
		// data. handlePostConstruction then does nothing.
		return attributes;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.DojoControlBuilderBase#getDojoType()
	 */
	protected String getDojoType()
	{

		// OverrideDojoType wins on every call and replaces the stored type. Otherwise the type is
		// resolved once and then reused.
		String dojo = builderInputs.getString("OverrideDojoType", null); //checks if 'OverrideDojoType' exists
		if (!StringUtil.isEmpty(dojo))
		{
			this.dojoType = dojo;
		}
		else if (StringUtil.isEmpty(dojoType))  //Only resolve the dojoType if it is not already set
		{	
			dojoType = getBuilderInputString("DojoType", null);
			// For custom types the DojoType input only holds the Custom marker. The actual type
			// comes from CustomDojoType.
			if (isCustomType())
			{
				dojoType = getBuilderInputString("CustomDojoType", null);	//Returns a DojoType attribute for the user-entered value
			}		
		}
		return dojoType;
	}
	
	/**
	 * Returns the user-entered element name.
	 * 
	 * @return user-entered element name
	 */
	protected String getElementName()
	{
		String name = null;
		// A user-entered element name is honoured only for custom types. Other types get null.
		if (isCustomType())
		{
			name = getBuilderInputString("ElementName", null);
		}
		return name;
	}

	protected List getRequires()
	{
                List list = new ArrayList();
                                
		// Non-custom types always require their own dojo type. AddRequires=false turns this off
		// only for custom types.
		if (builderInputs.getBoolean("AddRequires", true) || !isCustomType())  //Default value for AddRequires is true
                {
                    list.add(getDojoType());
                }
                                
		IXml requiresList = builderInputs.getXml("RequiresList", null);
		if (requiresList != null)
		{
			IXml item = requiresList.getFirstChildElement();       //Walk the child elements of the XML
			while (item != null)
			{
				String name = item.getText("Name");
				// Entries with an empty Name are skipped.
				if (!StringUtil.isEmpty(name))
				{
					list.add(name);
				}
				item = item.getNextSiblingElement();
			}
		}	
		return list;
	}

		
	protected String getJavaScript()
	{
		return getBuilderInputString("Script", null);
	}

	/**
	 * Appends any user CSS files to the required list.
	 * 
	 * @return -
	 */
	protected List getCSSFiles()
	{
		List list = new ArrayList();
		IXml cssList = builderInputs.getXml("CSSFiles", null);
		if (cssList != null)
		{
			IXml item = cssList.getFirstChildElement();
			while (item != null)
			{
				String name = item.getText("Name");
				if (!StringUtil.isEmpty(name))
				{
					list.add(name);
				}
				item = item.getNextSiblingElement();
			}
		}
		return list;
	}	
        
        /**
         * Gets any Module URL configured CSS files. 
         */
        protected List<NameValuePair> getModuleURLCSSFiles()
        {
            // This returns null rather than an empty list when ModuleUrlCSSFiles is not set.
            List list = null;
            IXml modulePrefixes = builderInputs.getXml("ModuleUrlCSSFiles", null);
            if (null != modulePrefixes)
            {
                list = new ArrayList();
                DojoEnableBuilder.addDojoNameValueInformation(list, modulePrefixes, "ModuleName", "Name");
            }
            return list;
        }
}
