package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.AppletUtil;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * This builder converts the control element into an applet tag with the attributes and parameters
 * taken from its builder inputs.
 */
public class AppletBuilder extends BaseWebAppControlBuilder implements IExemplar {

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
	 */
	protected void handleControl(Page page, IXml element) {
		// The control element is renamed in place, so its existing position in the page is kept.
		element.setName("APPLET"); //$NON-NLS-1$
		
		// add a para creating message about browsers not supporting applets.

		AppletUtil.createAppletNotSupportedMessage(element);
		setAttribute(element, "code", "Code"); //$NON-NLS-1$
		setURLAttribute(element, "codebase", "CodeBase"); //$NON-NLS-1$
		setAttribute(element, "width", "Width"); //$NON-NLS-1$
		setAttribute(element, "height", "Height"); //$NON-NLS-1$
		setAttribute(element, "alt", "AlternateText"); //$NON-NLS-1$

		// Without a Parameters input the method sets mayscript and returns here.
		IXml parameters = getBuilderInputs().getXml("Parameters", null);
		if (parameters == null) {
			element.setAttribute("mayscript", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		for (IXml param = parameters.getFirstChildElement();
			param != null;
			param = param.getNextSiblingElement()) {
			String paramName =
				param.getText(
					"Name");
			String paramValue = param.getText("Value");

			// resolve any indirectness.
			paramValue = resolvePageIndirectReference(paramValue, "String"); //$NON-NLS-1$

			IXml paramNode = element.addChildElement("param"); //$NON-NLS-1$
			paramNode.setAttribute("name", paramName); //$NON-NLS-1$
			paramNode.setAttribute("value", paramValue); //$NON-NLS-1$
		}

		element.setAttribute("mayscript", "true"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Leaves the attribute unset when the input is missing or empty. An input containing "${"
	 * becomes "<%= expr %>", where expr is the generated reference.
	 */
	protected void setAttribute(IXml element, String attr, String input) {

		String inputValue = builderInputs.getString(input, null);
		if (!StringUtil.isEmpty(inputValue)) {
			// resolve any indirectness.
			if (inputValue.indexOf("${") >= 0) {
				inputValue = StringUtil.strcat("<%= ", generateIndirectReference(inputValue, "String"), " %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			}

			element.setAttribute(attr, inputValue);
		}
	}

	/**
	 * The raw input is only checked for emptiness; the value used is re-read through page
	 * indirection and then turned into a content URL.
	 */
	protected void setURLAttribute(IXml element, String attr, String input) {
		String inputValue = builderInputs.getString(input, null);
		if (!StringUtil.isEmpty(inputValue)) {
			inputValue = getPageIndirectInput(input, ""); //$NON-NLS-1$
			String url =
				com
					.valvatia
					.builders
					.webapp
					.methods
					.ContentHelper
					.generateContentURL(inputValue);
			element.setAttribute(attr, url);
		}
	}

	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return new AppletBuilder();
	}

}
