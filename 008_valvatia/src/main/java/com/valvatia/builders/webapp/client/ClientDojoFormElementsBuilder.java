/*
 * Makes the Dojo form elements builder's page text client-ready by passing each indirect text from
 * the base builder through ClientReferenceGenerator as a safe page text reference.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.DojoFormElementsBuilder;
import com.valvatia.webapp.util.ClientReferenceGenerator;

public class ClientDojoFormElementsBuilder extends DojoFormElementsBuilder{

	/*
	 * getPageIndirectText called during tag substitution
	 */
	@Override
	protected String getPageIndirectText(String inputName, String defaultValue) {

		String value = super.getPageIndirectText(inputName, defaultValue);
		
		return ClientReferenceGenerator.makeSafePageTextReference(value);
	}
	
}
