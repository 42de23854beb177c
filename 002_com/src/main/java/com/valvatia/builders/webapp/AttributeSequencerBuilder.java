package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.JSPUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Changes an attribute to a unique suffix generated from a list of choices.
 * This builder creates a Linked Java Object (LJO) of type NameSequencer, 
 * a SetUp method call and event handler (only if AttributeValues contains 
 * an indirect reference), and an AttributeSetter.
 */
public class AttributeSequencerBuilder extends BaseWebAppControlBuilder implements IExemplar {
	
	/**
	 * Use the fully qualified class name of the LJO.
	 */
	private static final String LJO_CLASS_NAME = "com.valvatia.builderutilities.NameSequencer";
	
	/**
	 * BI = BuilderInput
	 */
	private static final String BI_NAME = "Name";
	private static final String BI_ATTR_NAME = "AttributeName";
	private static final String BI_ATTR_VALUES = "AttributeValues";
	
	/**
	 * GEN_SUFFIX = A suffix that is added to the _name_ of a generated object 
	 * that will start with the base name (BI Name in this case) of the builder
	 * call.  It is used to further differentiate multiple generated objects from 
	 * this builder.
	 */	
	private static final String GEN_SUFFIX_SETUP			= "SetUp";
	private static final String GEN_SUFFIX_NAME_SEQUENCER	= "NameSequencer";
	private static final String GEN_SUFFIX_SET_NAMES		= "SetNames";	

	/****************************************************
	 *	Builder inputs.
	 */
	private String bi_Name = null;
	private String bi_AttributeName = null;
	private String bi_AttributeValues = null;
	
	public AttributeSequencerBuilder() {
		super();
	}
	
	
	/**
	 * Implementation of IExemplar.
	 */
	public Object newInstance() {
		return new AttributeSequencerBuilder();
	}
	
	
	/**
	 * Do nothing since we will be handling post construction.
	 */
	protected void handleConstruction() {
	}

	
	/**
	 * Validate inputs, then add the LJO, MethodCall, EventHandler, and
	 * AttributeSetter.
	 */
	protected void handlePostConstruction() {
		
		// Must run before validateInputs, which reads the fields set here.
		getInputs();
		if (!validateInputs()) {
			return;
		}
		
		// Process each page location.
		Collection pagelocs = pageLocation.getLocations();
		Iterator iter = pagelocs.iterator();

		while (iter.hasNext()) {
			PageLocationEntry ple = (PageLocationEntry) iter.next();
			Page page = ple.getPage();
			IXml loc = ple.getLocation();
			PageLocation pl = PageLocationConstructor.createPageLocation(page, loc);
			String pageName = page.getName();
			// Example: name "Seq" on page "Home" gives "SeqHome" before uniquing.
			String uniqueName = bi_Name + pageName;
			uniqueName = generateUniqueName(uniqueName);
			
			// Add the Linked Object:
			String linkedObjectName = addLinkedObject(uniqueName);
			// The failure was already reported as a builder message, so this location is skipped.
			if (linkedObjectName == null || linkedObjectName.length() == 0) {
				continue;
			}

			// Add JSPCode to get the LJO:
			String code = "<% " + LJO_CLASS_NAME + " " + linkedObjectName +
						  " = " + "(" + LJO_CLASS_NAME + ")webAppAccess.getVariables().getObject(\"" + 
						  linkedObjectName +
						  "\"); %>";
			JSPUtils.addContentToPageHeader(page, code);

			// If list of values is indirect, need a Method Call and Event Handler
			// that will call the LJO's setNames() method:
			boolean isIndirect = bi_AttributeValues != null && bi_AttributeValues.indexOf("${") >= 0;
			if (isIndirect) {
				// Add a Method Call:
				String methodCallName = addMethodCall(uniqueName, linkedObjectName);
				// The attribute setter is added only if both the method call and the event handler
				// were created.
				if (methodCallName != null && methodCallName.length() != 0) {
					// Add an Event Handler:
					if (addEventHandler(pageName, methodCallName)) {
						// Add the Attribute Setter:
						addAttributeSetter(linkedObjectName, pl);
					}
				}
			}
			else {
				// Add JSPCode to set the names to the LJO:
				code = "<% " + linkedObjectName + ".setNames(\"" + bi_AttributeValues + "\"); %>";
				JSPUtils.addContentToPageHeader(page, code);
				
				// Add the Attribute Setter:
				addAttributeSetter(linkedObjectName, pl);
			}
		}
	}
	
	
	/**
	 * Names are made unique against the web app, then against the shared _aseqnamesList map, which
	 * tracks names across calls. If "SeqHome" is taken, this tries "SeqHome1", then "SeqHome2";
	 * the digit replaces the previous one rather than accumulating.
	 */
	private String generateUniqueName(String base) {
		// Generate a unique name (not just unique on the page):
		String base2 = webApp.generateUniqueName(base);

		// Now generate a new _aseqnamesList:
		// Get back a HashMap that will hold unique names:
		Variable v = webApp.getVariable("_aseqnamesList");		
		HashMap dpnames = null;
		if (v == null) {
			// Add the _aseqnamesList needed by the runtime:
			dpnames = new HashMap();
			v = webApp.addVariable("_aseqnamesList", "Object");
			v.setValue(dpnames);
			v.setHidden(true);
			// Use this name:
			dpnames.put(base2, "");
			return base2;
		}
		
		// Variable exists, get the HashMap that holds names:
		dpnames = (HashMap)(v.getValue());

		// Add a digit to the end of the name to differentiate from other duplicates:		
		String result = base2;
		for (int extra = 1; dpnames.get(result) != null; ++extra) {
			// Duplicate name, can continue.
			result = StringUtil.strcat(base2, Integer.toString(extra));
		}
		// Now to handle this new entry, put it into the list:
		dpnames.put(result, "");
		return result;
	}


	/**
	 * Returns the LJO name, e.g. "SeqHomeNameSequencer", or null after reporting any exception.
	 */
	private String addLinkedObject(String uniqueName) {
		String linkedObjectName = null;
		try {
			linkedObjectName = uniqueName + AttributeSequencerBuilder.GEN_SUFFIX_NAME_SEQUENCER;
			LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);
			ljo.setName(linkedObjectName);
			ljo.setClassName(LJO_CLASS_NAME);
			ljo.setPersistChoice("3");
			ljo.invokeBuilder();

			// Private Linked Object
			Variable variable = webApp.getVariable(linkedObjectName);
			// If the variable is absent, this throws NullPointerException, which the catch turns
			// into a message and a null return.
			variable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

			return linkedObjectName;
		}
		catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_a_LinkedObject_[_12"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,	StringUtil.printf(msg, linkedObjectName, builderCall.getBuilderCallID()));
		}
		
		return null;
	}

	
	/**
	 * Creates "SeqHomeSetNames", which passes the raw indirect reference to setNames so it is
	 * resolved at runtime. Returns null on failure.
	 */
	private String addMethodCall(String uniqueName, String linkedObjectName) {
		// Add a method call that sets the names list on the LJO:
		String methodCallName = null;
		try {
			methodCallName = uniqueName + AttributeSequencerBuilder.GEN_SUFFIX_SET_NAMES;
			MethodCall methodCall = new MethodCall(builderCall, genContext);
			methodCall.setName(methodCallName);
			methodCall.setMethodName(linkedObjectName + ".setNames");
			methodCall.setArgumentSource1(bi_AttributeValues);
			methodCall.setArgumentType1("String");
			methodCall.invokeBuilder();
			
			return methodCallName;
		}
		catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_a_MethodCall_[_17"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,	StringUtil.printf(msg, methodCallName, builderCall.getBuilderCallID()));
		}
		
		return null;
	}

	
	private boolean addEventHandler(String pageName, String setupMethodCallName) {
		// Add an event handler on the page for the method call.
		try {
			EventHandler eventHandler = new EventHandler(builderCall, genContext);
			eventHandler.setName(setupMethodCallName + AttributeSequencerBuilder.GEN_SUFFIX_SETUP);
			eventHandler.setActionName(setupMethodCallName);
			// Example: page "Home" gives event "Page:Home:OnPageLoad", so names are set before
			// each load of that page.
			eventHandler.setEventName("Page:" + pageName + ":OnPageLoad");
			eventHandler.invokeBuilder();
			
			return true;
		}
		catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_an_EventHandler_for_an_AttributeSequencer.___23"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,	StringUtil.printf(msg, builderCall.getBuilderCallID()));
		}
		
		return false;
	}
	
	
	private boolean addAttributeSetter(String linkedObjectName, PageLocation pl) {		
		// Create an AttributeSetter to set the value to the LJO's 
		// Name attribute:
		try {
			AttributeSetter attrSetter = new AttributeSetter(builderCall, genContext);
			attrSetter.setName(bi_Name);
			attrSetter.setAttributeName(bi_AttributeName);
			// Example: "${Java/SeqHomeNameSequencer.getName()}", read when the attribute is
			// rendered. The caller ignores the boolean result.
			String valueRef = "${Java/" + linkedObjectName + ".getName()}";
			attrSetter.setAttributeValue(valueRef);
			attrSetter.setPageLocation(pl);
			attrSetter.invokeBuilder();
			
			return true;
		}
		catch (Exception e) {
			String msg = Messages.getString("AttributeSequencerBuilder.Exception_trying_to_add_an_AttributeSetter__28"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,	StringUtil.printf(msg, bi_AttributeName, builderCall.getBuilderCallID()));
		}
		
		return false;
	}
	

	/**
	 * Transfer the inputs to local storage.
	 */
	private void getInputs() {
		bi_Name = builderInputs.getString(BI_NAME, null);
		bi_AttributeName = builderInputs.getString(BI_ATTR_NAME, null);
		bi_AttributeValues = builderInputs.getString(BI_ATTR_VALUES, null);
	}
	

	/**
	 * Perform basic validation.
	 * @return boolean
	 */
	private boolean validateInputs() {
		// Checks run only at design time; otherwise null or empty inputs pass through.
		if (genContext.isDesignTime()) {
			// Check name:
			if (bi_AttributeName == null || bi_AttributeName.length() == 0) {
				String msg = Messages.getString("AttributeSequencerBuilder.Missing_attribute_name._32"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return false;
			}
			// Check values:
			if (bi_AttributeValues == null || bi_AttributeValues.length() == 0) {
				String msg = Messages.getString("AttributeSequencerBuilder.Missing_list_of_values._33"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				return false;
			}
		}

		return true;
	}

	
	/**
	 * Do nothing since we process this in postconstruction.
	 */
	protected void preprocessElement(IXml element) {
	}

}
