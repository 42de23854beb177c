package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class PageAutomationSample implements PageAutomationBuilder {
	public static final boolean USING_SINGLE_FIELD = false;
	
	/**
	 *
	 * Define constants for all fields used in the Builder Inputs page
	 */	public static interface Fields {
		public static final String NAME="Name";                // Text Input 

		public static final String SINGLE_FIELD="SingleField";
		
		public static final String FIELDS="Fields";   // List Input Widget		
	}
	
	/**
	 * Keep references to the following objects for convenience 
	 */
	protected String name;
	
	protected AutomationHelper helper;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	
	/**
	 * The entry point for the builder.
	 * 
	 * Each located element is processed once, and the default name is built
	 * from the names of the elements that were found.
	 */
	public void doBuilderCall(GenContext genContext,AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		this.helper=helper;
		this.builderCall=builderCall;
		this.builderInputs=builderInputs;
		// Name is the only input kept for later use; SingleField is read and then ignored.
		name=builderInputs.getString(Fields.NAME,null);
		
		// The single field option is read but not used
		builderInputs.getString(Fields.SINGLE_FIELD,null);
		
		// Now get the field element(s) and iterate over them.  
		// If you are doing the work here, you should process each element immediately
		String defaultName=null;
		IXml fields=null;
		boolean foundElements=false;
		
	    fields=builderInputs.getXml(Fields.FIELDS,null);
	    
	    // Each node holds the locator of one field element
	    String fieldPath=null;
	    Element e=null;
	    
	    // Walks only the direct child elements of the list input; each child's text is one
	    // locator.
	    for (IXml node=fields.getFirstChildElement();node!=null;node=node.getNextSiblingElement())
	    {
	    	fieldPath=node.getText();
	    	// processElement already reports a message for a locator that matches nothing, so only
	    	// found elements add to the default name.
	    	e=processElement(fieldPath);
	    	if (e!=null) {
	    		foundElements=true;
	    		if (defaultName==null) {
	    			defaultName=e.getName();
	    		} else {
	    			// Names are joined with underscores in list order, e.g. found "First" then
	    			// "Last" gives "First_Last".
	    			defaultName=StringUtil.strcat(defaultName,"_",e.getName());
	    		}
	    	}
	    	
	    }
	    
	    if (!foundElements) {
	    	// Added once when no locator matched, on top of the per-locator messages.
	    	builderCall.addMessage(BuilderCall.SEVERITY_WARNING,Res.getString("No_Elements_were")); //$NON-NLS-1$
	    }
	    
	    // Update the default name
	    if (genContext.isDesignTime()) {
	    	// Only written at design time; when nothing matched, this stores null.
	    	builderInputs.setString("DefaultName",defaultName);
	    }
	}
	
	/**
	 * This method is called to search the page for the given element and
	 * execute the transform you want the builder to do.
	 * 
	 * The element passed in should have text equal to the xpath needed to 
	 * locate the element in the template fragment that was passed to the
	 * helper class provided into the builder call.
	 * @param xpath
	 */
	protected Element processElement(String xpath)
	{
		// A null result means the locator matched nothing in the template.
		Element e=helper.findElement(xpath);
		if (e==null) {
			String errorMessage=StringUtil.printf(Res.getString("PageAutomationSample.0"),xpath);
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,errorMessage);
		} else {
			// Look for Container or Leaf interfaces 
			if (e instanceof Leaf) {
				Leaf leaf=(Leaf)e;
				
			} else if (e instanceof Container) {
				Container container=(Container)e;
			}
		}
		// The found element is returned unchanged so the caller can use its name.
		return e;
	}
}
