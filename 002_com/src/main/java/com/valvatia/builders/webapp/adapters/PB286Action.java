package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * Property broker action for JSR-286 portlets.
 */
public class PB286Action extends PBLinkAction {
	public PB286Action() {
	}

	public PB286Action(boolean disableActiveWireCheck) {
		super(disableActiveWireCheck);
	}

	/**
	 * Add the wrapper component for the PB action.
	 */
	protected void handleConstruction() {
		// PB286LinkAction passes true here and also adds a link.
		addPropertyBrokerAction(false);
	}

	protected void handleControl(Page page, IXml element) {
		// an action adds no markup to the element
	}

	/**
	 * Generates the statement that fires the property broker event for the
	 * given parameter.
	 */
	protected String generateEventCode(
			C2AInfo.ParameterInfo parameterInfo) {
		return StringUtil.strcat(
				"    PropertyBrokerManager.fireEvent(webAppAccess, \"",
				parameterInfo.getName(), "\", \"", parameterInfo
						.getNamespace(), "\", ", makeJavaName(parameterInfo
						.getName())
						+ ");");
	}
}
