/*
 * Client-side hidden input builder that reshapes the base builder's indirect page text into a
 * client-safe reference.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.HiddenInputBuilder;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * Client side counterpart to the HiddenInputBuilder.
 * 
 */
public class ClientHiddenInputBuilder extends HiddenInputBuilder
{
	/*
	 * getPageIndirectText called during tag substitution
	 */
	@Override
	protected String getPageIndirectText(String inputName, String defaultValue) {
		
		String ref = super.getPageIndirectText(inputName, defaultValue);
		
		// The JSP support wrapper is stripped first; ClientReferenceGenerator then makes the
		// remaining reference safe for page text.
		ref = ClientReferenceGenerator.removeJSPSupportWrapper(ref);
		
		return ClientReferenceGenerator.makeSafePageTextReference(ref);
	}
	
	public Object newInstance()
	{
		return new ClientHiddenInputBuilder();
	}
}
