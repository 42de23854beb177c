package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.PageContentGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.PageGenerationAgent;
import com.valvatia.builders.webapp.pageautomation.content.SimpleHTMLInsertPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;

import java.io.IOException;

public class PageContentGeneratorBuilder extends PageAutomationBuilderBase implements
		PageAutomationBuilder { 
	
	/**
	 * The Page generation agent we get from either the HTML data the user has provided or
	 * the Java class the user specified.
	 */
	private PageGenerationAgent pageGenerationAgent=null;
	
	/**
	 * Indicates whether the page generation agent should be attached to each handled
	 * element's local properties or to that element's local and inherited properties.
	 * The default is local.
	 */
	private boolean applyToChildren=false;
	
	/**
	 * Field names and values for the builder inputs.
	 */
	public static interface Fields extends PageContentGenerator.BuilderStaticValues {
		

	}

	public void doBuilderCall(GenContext genContext,AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		// Order matters: the base class receives this call's context and inputs before elements
		// are located and processed.
		super.doBuilderCall(genContext,helper,builderCall,builderInputs);
		
		super.locateAndProcessElements();
	}
	
	/**
	 * Gather the inputs.
	 */
	protected void gatherInputs() {
		super.gatherInputs();
		String applyWhere=super.builderInputs.getString(
				"ApplyToChildren","ElementsOnly");

		// Any value other than "ChildrenAlso" (case-insensitive), including the default
		// "ElementsOnly", keeps the agent on local properties only.
		if ("ChildrenAlso".equalsIgnoreCase(applyWhere)) {
			applyToChildren=true;
		}
		// Defaults to "EnterHere". A value that matches no branch gets no page source, so no agent
		// is created.
		String pageSourceSelector=builderInputs.getString("PageSourceSelector","EnterHere");
		if ("PageGenerationAgent".equalsIgnoreCase(pageSourceSelector)) {
			// Look up the value.  If null of length of 0, or no class we complain.  If error creating object, we complain
			String className=builderInputs.getString("PageGenerationAgent",null);
			if ((className==null) || (className.length()==0)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Res.getString("PageContentGeneratorBuilder.0")); //$NON-NLS-1$
			} else {
				try {
					// Any failure to load, create or cast the class is caught as a Throwable and
					// reported as a message, and the agent stays null.
					pageGenerationAgent=(PageGenerationAgent)ExemplarManager.getClassInstance(className);
				} catch (Throwable t) {
					String message=StringUtil.printf(Res.getString("PageContentGeneratorBuilder.1"),className); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,message);
					
					pageGenerationAgent=null;
				}
			}
		} else {
			// They have a page source, either enter here or import 
			IXml xmlContent=null;
			
			if ("EnterHere".equalsIgnoreCase(pageSourceSelector)) {
				String htmlData=builderInputs.getString("HTMLData",null);
				// Missing HTML leaves xmlContent null with no message. A parse or IO failure adds
				// a message and also leaves it null.
				if (htmlData!=null) {
					try {
						xmlContent=XmlUtil.parseHtml(htmlData);
					} catch (ParserException e1) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Res.getString("PageContentGeneratorBuilder.2")); //$NON-NLS-1$
					} catch (IOException e1) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Res.getString("PageContentGeneratorBuilder.3")); //$NON-NLS-1$
					}
				}
			} else if ("Import".equalsIgnoreCase(pageSourceSelector)) {
				
			}
			
			// Only create the agent when content was obtained
			if (xmlContent!=null) {
				// With no content the agent stays null, and processElement then leaves every
				// element untouched.
				pageGenerationAgent=new SimpleHTMLInsertPageGenerationAgent(xmlContent);
			}
		}
	}
	
	/**
	 * Process this element
	 */
	protected void processElement(Element e) {
		// A null agent means the inputs gave no usable source, so nothing is attached.
		if (pageGenerationAgent!=null) {
			if (applyToChildren)  {
				e.putBothProperties("PageGenerator",pageGenerationAgent);
			} else {
				e.putLocalProperty("PageGenerator",pageGenerationAgent);
			}
		}
	}
}
