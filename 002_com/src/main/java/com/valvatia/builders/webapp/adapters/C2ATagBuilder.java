/*
 * Builds a C2A:encodeProperty tag under the adapter element from the builder inputs, then
 * registers on the page the two tag libraries and the portletAPI init header the tag relies on. It
 * also marks the generation context as a C2A source.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

public class C2ATagBuilder extends BaseWebAppControlBuilder { //NO_UCD
  /**
   * External model property key, set to "true" only when a tag is generated.
   */
  public static final String C2A_SOURCE = "C2ASourceProperty";

  @Override
protected void handleControl(Page page, IXml adapterElem) {
		boolean broadcast = builderInputs.getBoolean("C2ABroadcast",false);
		boolean markup = builderInputs.getBoolean("C2AGenerateMarkupWhenNested",false);
		String inputName = builderInputs.getString("C2AInputName", null);
		// Adds the suffix only when missing, so "Order" becomes "OrderType" and "OrderType" stays
		// unchanged.
		if (inputName != null && !inputName.endsWith("Type")) //$NON-NLS-1$
			{
				inputName=inputName+"Type"; //$NON-NLS-1$
			}

		String namespace = builderInputs.getString("C2ANamespace", null); //$NON-NLS-1$

		// If either input is absent, neither the page nor the model is changed.
		if(namespace != null && inputName != null) {
			IXml c2aServerTag = XmlUtil.create("C2A:encodeProperty");
			c2aServerTag.setAttribute("namespace",namespace);
			c2aServerTag.setAttribute("type", inputName);
			c2aServerTag.setAttribute("value", this.getPageIndirectText("Value",""));

			// These attributes are written only when true; a false value leaves them out.
			if (broadcast) c2aServerTag.setAttribute("broadcast", broadcast+""); //$NON-NLS-1$
			if (markup) c2aServerTag.setAttribute("generateMarkupWhenNested", markup+""); //$NON-NLS-1$

			
			adapterElem.addChildElement(c2aServerTag);

			JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/c2a.tld", "C2A");
			JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/portlet.tld", "portletAPI");
			JSPUtils.addContentToPageHeader(page, "<portletAPI:init/>\n");
			this.genContext.addExternalModelProperty(C2A_SOURCE, "true"); //$NON-NLS-1$

		}
	}

}
