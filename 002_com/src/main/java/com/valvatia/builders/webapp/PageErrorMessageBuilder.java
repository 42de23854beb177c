/*
 * Adds a page-wide error message to a page control. The message text is stored as a page property,
 * a String variable named after the page is ensured, and a Text builder call is generated that
 * points the named field at that variable. handleControl relies on genContext, builderCall,
 * builderInputs and webApp, which are not declared here and so come from the base class.
 * getVariable creates the variable only when the webApp has none of that name.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

public class PageErrorMessageBuilder 
extends BaseWebAppControlBuilder
implements IExemplar{
 
	protected void handleControl(Page page, IXml element) {
		WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
	      String pageErrorMessage = builderInputs.getString("PageErrorMessage", "");
	      String fieldName = element.getAttribute("name");
	      
	      String pageName = page.getName();
			// For a page named home the field text becomes ${Variables/home_ErrorMessage},
			// matching the variable ensured below.
			String fieldSource = "${Variables/"+pageName+"_ErrorMessage"+"}";
		
		//Find Error Message Variable, create one if not present
		page.putProperty(pageName+"_ErrorMessage", pageErrorMessage);
		 // Called only so that the variable exists; with type String and a null root the XMLData
		 // branch is not taken.
		 getVariable(pageName+"_ErrorMessage","String",null);
	      //Create error message builder to update specified error message if any for this field name
	      addErrorTextBuilder(genContext, builderCall, pageName, fieldName, fieldSource);
	}

	private void addErrorTextBuilder(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName,
			String fieldSource) {
		 BuilderInputs inputs = genContext.makeBuilderInputs();
	      // The location addresses the element whose name matches the control's name attribute on
	      // this page, e.g. Page home NameSearch email.
	      String location = "Page " + pageName + " NameSearch " + fieldName;
	      inputs.setString("PageLocation", location);
	      inputs.setString("Text", fieldSource);
	    	      
	      genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextBuilder", inputs);
		
	}
	//Returns the named variable, creating it if not there
	 public Variable getVariable(String variableName, String variableType, String rootName) {
		 
	      // 1. existing variable?
	      Variable aVariable = webApp.getVariable(variableName);
	      if (aVariable == null) {
	         // 2. add new Variable 
	    	  aVariable = webApp.addVariable(variableName, variableType);
	         // Only XMLData variables with a root name get an initial XML value; other types get
	         // no value here.
	         if (variableType.equals("XMLData") && rootName != null) {
	            IXml iv = XmlUtil.create(rootName);
	            aVariable.setValue(iv);
	         }
	      } 
	      return aVariable;
	   }

	@Override
	public Object newInstance() {
		return new PageErrorMessageBuilder();
	}
	
}
