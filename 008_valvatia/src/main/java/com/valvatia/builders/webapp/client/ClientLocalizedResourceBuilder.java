package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.client.api.ClientLookupTable;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * LocalizedResourceBuilder for client side. Uses a client variable and
 * ClientLookupTable instead of the server versions.
 * 
 */

public class ClientLocalizedResourceBuilder extends LocalizedResourceBuilder {

	/**
	 * Creates a ClientLookupTable and sets its properties to represent a
	 * ResourceBundle.
	 * 
	 * @param webApp
	 *            Web application.
	 * @param builderCall
	 *            Used to create builder.
	 * @param genContext
	 *            Used to access lookup table.
	 * @param builderName
	 *            Builder name of this builder.
	 * @param dataVariableName
	 *            variable with result data.
	 */
	protected void createLookupTable(WebApp webApp, BuilderCall builderCall,
	        GenContext genContext, String builderName, String dataVariableName) {

		// force dataVariableName to be a client variable
		ClientVariableUtils.setClientVariable(webApp, dataVariableName);

		// The variable is made a client variable before the table is built, so the table's data
		// reference names a client variable.
		ClientLookupTable lookupTable = new ClientLookupTable(builderCall,
		        genContext);
		// For a builder "labels" and a data variable "labelsData", this gives table
		// "labelsLookupTable" with XML data "${Variables/labelsData}".
		lookupTable.setName(builderName + "LookupTable"); //$NON-NLS-1$
		lookupTable.setDataType("XmlData"); //$NON-NLS-1$
		lookupTable.setXmlData("${" + "Variables/" //$NON-NLS-1$ //$NON-NLS-2$
		        + dataVariableName + "}"); //$NON-NLS-1$
		lookupTable.setVariableType("ResourceBundle"); //$NON-NLS-1$
		lookupTable.setValueElementName("Value"); //$NON-NLS-1$
		lookupTable.setLabelElementName("Label"); //$NON-NLS-1$

		lookupTable.invokeBuilder();
	}

	public Object newInstance() {
		// This returns this subclass so new instances keep the client lookup table.
		return new ClientLocalizedResourceBuilder();
	}
}
