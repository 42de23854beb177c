/*
 * Inserts JavaScript into generated pages, either as a script element filled by the base
 * content-inserter logic or as a page-level script reference. The constructor points the inherited
 * input-name fields at this builder's inputs. doBuilderCall picks the path: a Link source with no
 * page location becomes a script reference, deferred to the PostConstruction phase when called
 * during Construction. Any other call goes to the base class, which calls back into handleControl
 * and wrapIndirectRefCodeWithJSPSupport.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class ClientJavaScriptBuilder extends BasePageContentInserterBuilder
		implements IExemplar {


	
	/**
	 * Set from the input named by externalLocationInputName on each doBuilderCall; an empty string
	 * when that input is missing.
	 */
	protected String externalLocationName = null;

	public ClientJavaScriptBuilder() {
		super();
		
		this.sourceTypeInputName = "ScriptSourceType";
		this.externalLocationInputName = "ScriptExternalLocation";
		
		this.explicitTextInputName = "Script";
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs, com.valvatia.builders.webapp.pagelocation.PageLocation)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation) {

		this.externalLocationName = builderInputs.getString(externalLocationInputName, "");
		this.sourceType = builderInputs.getString(sourceTypeInputName, "Explicit");

		// Only Link and Import read an external file, so only those record a File dependency, and
		// only at design time.
		if (genContext.isDesignTime() && ("Link".equals(this.sourceType) || "Import".equals(this.sourceType)))  {
			genContext.addDependency("File", this.externalLocationName);
		}

		
		// A page reference is used only when no page location is given and a file is named;
		// otherwise the script is placed through the base class.
		if (pageLocation == null && "Link".equals(this.sourceType) && ! StringUtil.isEmpty(externalLocationName)) {
			
			saveCriticalFields(genContext, webApp, builderCall, builderInputs, pageLocation );
			
			// During Construction the pages may not all exist yet, so the call is re-queued for
			// PostConstruction and comes back through this method in that later phase.
			if ("Construction".equalsIgnoreCase(genContext.getGenerationPhase())) {
				genContext.deferBuilderCall ("PostConstruction", builderCall);
			}
			else {
				addExternalReferenceToPage (genContext);	
			}

		}
		else {
			super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);	

		}
		
	}

	/**
	 * Reads builderInputs, webApp and builderCall from instance fields rather than from
	 * doBuilderCall's parameters.
	 */
	private void addExternalReferenceToPage(GenContext genContext) {
		
		String pageName = builderInputs.getString("PageName", null);
		// A null or empty PageName adds the reference to every page in the web app; a name that
		// matches no page adds it nowhere.
		if (!StringUtil.isEmpty(pageName)) {
			Page page = webApp.getPage(pageName);
			if (page != null) {
				page.addScriptReference(externalLocationName);
			} else {
				if (genContext.isDesignTime()) {
					String msg = Messages
							.getString("EventHandlerBuilder.No_page_found_named___11"); //$NON-NLS-1$
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil
							.printf(msg, pageName));
				}
			}
		} else {
			Iterator i = webApp.getPages();
			while (i.hasNext()) {
				Page page = (Page) i.next();
				page.addScriptReference(externalLocationName);
			}
		}
	}
		

	
	/**
	 * Simply wrap everything in a <script> element.
	 */
	protected void handleControl(Page page, IXml element) {
		// Turns the located element itself into the script tag, so its content becomes the script
		// body.
		element.setName("script");
		element.setAttribute("type", "text/javascript");
		
		insertContent(page, element);		
	}


	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return new ClientJavaScriptBuilder();
	}



	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder#wrapIndirectRefCodeWithJSPSupport(java.lang.String)
	 */
	protected String wrapIndirectRefCodeWithJSPSupport(String indirectRefCode) {
		// Only Explicit script text is turned into a string value here; Link and Import sources
		// keep the base class handling.
		if (this.performWrapping && "Explicit".equals(this.sourceType)) {
			
			// Let subclasses prepare the script text for placement in JSP
			indirectRefCode = prepareJavascriptCodeForJsp(indirectRefCode);
			
			return StringUtil.strcat("JSPSupport.stringValue(", indirectRefCode, ")");
		} else {
			return super.wrapIndirectRefCodeWithJSPSupport(indirectRefCode);
		}
	}

	/**
	 * This method will prepare a Javascript script to be in the content of a JSP page.
	 * 
	 * @param javascriptCode
	 * @return a prepared javascript to be placed in JSP
	 */
	protected String prepareJavascriptCodeForJsp( String javascriptCode ) {
		// Returns the code unchanged, so subclasses that need escaping must override this.
		return javascriptCode;
	}

}
