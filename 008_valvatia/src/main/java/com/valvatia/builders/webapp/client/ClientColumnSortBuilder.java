package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.ColumnSortBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.VariableUtil;

/**
 * Column sort builder whose sort state lives in a shared client variable.
 */
public class ClientColumnSortBuilder extends ColumnSortBuilder {
	
	public static final String METADATA_VARIABLE_NAME = "ClientSortMetadata";
	public static final String METADATA_XML_CONTAINER_NAME = "sortMetadata";
    
	@Override
	public void doBuilderCall(GenContext genContext, 
            WebApp webApp, 
            BuilderCall builderCall, 
            BuilderInputs builderInputs,
            PageLocation pageLocation) {
		
		// We don't need to render an outer page because the client renders it.
		renderOuterPage = false;
		
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);

		// All sort builders in the model share one metadata variable. Only the first call creates
		// it, marks it as a client variable, and gives it a listener and an initial value.
		Variable sortingMetadata = webApp.getVariable(METADATA_VARIABLE_NAME);
		if (sortingMetadata == null) {
			// We need to create the metadata variable

			// Add the variable - will be replaced with client variable for
			// code gen
			sortingMetadata = webApp.addVariable(METADATA_VARIABLE_NAME, "XMLData");

			// set the variable to be a client variable
			ClientVariableUtils.setClientVariable(webApp, METADATA_VARIABLE_NAME);
			
			// load the variable with the initial page
			sortingMetadata.putProperty("com.valvatia.client.InitialLoadVariable", true);
			
			// add the dispatch action to the variable
			VariableUtil.addChangeListener(sortingMetadata, "ClientActionDispatcher.onVariableChange");

			// Now that we have a project variable, we are responsible for setting up its initial value
			// which should be an empty container that represents the metadata about all of the sorting
			// going on in the model page.
			IXml value = XmlUtil.create(METADATA_XML_CONTAINER_NAME);
			// The initial value is an empty sortMetadata element.
			sortingMetadata.setValue(value);
		}
		
		
	}

	// Instead of using this sort utility class, use a client-based sort utility
	// that updates variables on the client.
	protected String getSortUtilityClassName()
	{
		return "com.valvatia.builders.webapp.client.methods.ClientSortUtility";
	}
	
}
