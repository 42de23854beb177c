/*
 * Provides a base builder that stores the generation arguments on each call and then gathers
 * inputs, which by default opens an HTML template at most once per instance. The template file
 * name comes from the TemplateFile input and can be replaced by a theme value when UseTheme is
 * set. Subclasses hook in through getName and processElement. locateAndProcessElements finds
 * elements from the standard inputs, tags each one with this builder call's ID, passes it to
 * processElement and reports warnings. addTemplateInfoToElement attaches the open template and a
 * lazily created page generation agent to an element.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.PageGenerationAgent;
import com.valvatia.builders.webapp.pageautomation.content.WebAppPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PageAutomationBuilderBase implements PageAutomationBuilder {
	public static final String TEMPLATE_FILE = "TemplateFile";

	public static final String USE_THEME = "UseTheme";
	public static final String HTML_TEMPLATE = "DataPage_HTMLTemplate";
	public static final String STYLE_SHEET = "DataPage_StyleSheetOverride";

	
	protected HTMLTemplate htmlTemplate = null;
	private PageGenerationAgent pageGenerationAgent = null;
	
	protected GenContext genContext;
	protected AutomationHelper helper;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	
	/**
	 * This is cleared before the template is opened, so a failed open (null result) is never
	 * retried by this instance.
	 */
	protected boolean lookForTemplateFile = true;

	public void doBuilderCall(GenContext genContext, AutomationHelper helper,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		
		// These fields must be set before gatherInputs runs, because it and the helpers it calls
		// read builderInputs, helper and genContext.
		this.genContext = genContext;
		this.helper = helper;
		this.builderCall = builderCall;
		this.builderInputs = builderInputs;
		
		gatherInputs();
	}
	
	protected String getName() {
		// The base returns null, so the theme lookup gets a null override prefix unless a subclass
		// supplies a name.
		return null;
	}
	
	protected void gatherInputs() {
		if (lookForTemplateFile && htmlTemplate == null) {
			lookForTemplateFile = false;
			// With UseTheme off, this is just the TemplateFile input, or null when that input is
			// unset.
			String templateFile = getThemeString(getName(), HTML_TEMPLATE, builderInputs.getString(TEMPLATE_FILE, null));

			htmlTemplate = openTemplateFile(templateFile);
		}
    }

	protected String getThemeString(String overridePrefix, String key, String defaultValue) {
		// UseTheme counts as false when the input is absent.
		boolean useTheme = builderInputs.getBoolean(USE_THEME, false);
		if (useTheme)
			return Theme.getString(helper.getWebApp(), overridePrefix, key, defaultValue);
		else
			return defaultValue;
	}
	
	protected void locateAndProcessElements() {
		String defaultName = null;
        
        Collection warnings = new ArrayList();
        // Entries left in warnings are reported below as builder-call warnings, and each one is
        // cast to String.
        Collection elements = helper.findElementsFromStandardInputs(builderInputs, warnings);

        if (elements.isEmpty()) {
        	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("PageAutomationBuilderBase.0"));
        } else {
	        Iterator iter = elements.iterator();
	        while (iter.hasNext()) {
	        	Element element = (Element)iter.next();
	        	element.addModifierBuilderCallID(builderCall.getBuilderCallID());
	        	processElement(element);
	        	// defaultName starts as the first element's name, and each later name is added
	        	// through strcat with an underscore separator.
	        	if (defaultName == null)
	        		defaultName = element.getName();
	        	else
	                defaultName = StringUtil.strcat(defaultName,"_",element.getName());
	        }
        }
		
        Iterator iter = warnings.iterator();
        while (iter.hasNext()) {
        	String warning = (String)iter.next();
        	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
        }
		
        // DefaultName is written only at design time, and it is set to null when no elements were
        // found.
        if (genContext.isDesignTime())
        	builderInputs.setString("DefaultName", defaultName);
	}
	
	
    /**
     * This hook runs once per located element, after the builder call ID is added, and the base
     * does nothing here.
     */
    protected void processElement(Element element) {
	}

	protected HTMLTemplate openTemplateFile(String templateFile) {
		return AutomationHelper.openTemplateFile(templateFile, genContext);
	}

	protected boolean addTemplateInfoToElement(Element element) {
		return addTemplateInfoToElement(element, htmlTemplate);
	}
	
	protected boolean addTemplateInfoToElement(Element element, HTMLTemplate htmlTemplate) {
		// This returns false without touching the element when no template is open; with a null
		// element it only reports whether a template exists.
		boolean result = htmlTemplate != null;
		if (result && element != null)
		{
			element.putBothProperties("HTMLTemplate", htmlTemplate);
			// An existing PageGenerator property is kept, so only elements without one receive
			// this builder's agent.
			if (element.getProperty("PageGenerator") == null)
				element.putBothProperties("PageGenerator", this.getPageGenerationAgent());
		}
		return result;
	}
	
	protected PageGenerationAgent getPageGenerationAgent() {
		// The agent is created on first use and then reused, and its design-time flag comes from
		// the genContext current at creation.
		if (pageGenerationAgent == null) {
			WebAppPageGenerationAgent pga = new WebAppPageGenerationAgent();
			pga.setIsDesignTime(genContext.isDesignTime());
			pageGenerationAgent = pga;
		}
		return pageGenerationAgent;
	}

}
