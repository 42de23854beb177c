package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.TextAreaBuilder;
import com.valvatia.webapp.util.ClientReferenceGenerator;

public class ClientTextAreaBuilder extends TextAreaBuilder {

	@Override
	protected String getPageIndirectText(String inputName, String defaultValue) {
		String text = super.getPageIndirectText(inputName, defaultValue);
		// Same text as the base builder, passed through makeSafePageTextReference so it can be
		// placed in client page output.
		return ClientReferenceGenerator.makeSafePageTextReference(text);
	}

	/**
	 * Instanciate an instance of the ClientTextAreaBuilder.
	 *
	 * @return An instance of the ClientTextAreaBuilder class.
	 */
	public Object newInstance() {
		return new ClientTextAreaBuilder();
	}

}
