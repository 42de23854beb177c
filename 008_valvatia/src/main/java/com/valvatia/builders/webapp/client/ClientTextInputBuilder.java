package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.TextInputBuilder;
import com.valvatia.webapp.util.ClientReferenceGenerator;

public class ClientTextInputBuilder extends TextInputBuilder {

	@Override
	protected String getPageIndirectText(String inputName, String defaultValue) {
		String text = super.getPageIndirectText(inputName, defaultValue);
		// Same text as the base builder, passed through makeSafePageTextReference so it can be
		// placed in client page output.
		return ClientReferenceGenerator.makeSafePageTextReference(text);
	}

	/**
	 * Instanciate an instance of the ClientTextInputBuilder.
	 *
	 * @return An instance of the ClientTextInputBuilder class.
	 */
	public Object newInstance() {
		return new ClientTextInputBuilder();
	}

}
