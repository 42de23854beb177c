package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;

import javax.xml.namespace.QName;

public class PB286LinkAction extends PB286Action {

	public PB286LinkAction(boolean disableActiveWireCheck) {
		super(disableActiveWireCheck);
	}

	/**
	 * The element becomes a link tag.
	 */
	protected void handleControl(Page page, IXml element) {
		addLinkToElement(element);
	}

	/**
	 * Add the property broker action and the link that invokes it.
	 */
	protected void handleConstruction() {
		// The action is added first, and the link then targets the same action name.
		outputs = addPropertyBrokerAction(true);

		IXml inputMapping = XmlUtil.create("top");

		addLinkParameters(inputMapping);

		String actionName = this.getActionName();
		addLink(actionName, inputMapping, this.linkTarget);
	}

	/**
	 * Identify the parameter name.
	 */
	protected String getAreWiresActiveName(
			C2AInfo.ParameterInfo parameterInfo) {
		QName qname = new QName(parameterInfo.getNamespace(), parameterInfo
				.getName());

		return qname.toString();
	}

	protected void addActionName(Method method) {
		// no action name is added
	}
}
