package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.worklight.WLEnableBuilder;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

/**
 * Client mode override of {@link WLEnableBuilder}.
 *
 */
public class ClientWLEnableBuilder extends WLEnableBuilder {


	/**
	 * Uses the client initial page as the container page.
	 */
	protected String getContainerPageName(WebApp webApp, BuilderInputs builderInputs) {
		// The property value is cast directly, so a value of any type other than String causes a
		// ClassCastException.
		return (String) webApp.getProperty("valvatia.client.initialPage");
	}
}
