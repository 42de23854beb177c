/*
 * Renders the target element as an HTML input whose type is password when the Type input equals
 * "password" in any case, and text otherwise. value and size are set only when their inputs are
 * non-empty. In design view, ControlHelperForDesignView replaces the value attribute, and true is
 * returned.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 * TextInputBuilder is used in setting up a text input type.
 */
public class TextInputBuilder extends BaseWebAppControlBuilder implements
		IExemplar, GraphicalViewSubscriber.DesignViewFixer {

	protected void handleControl(Page page, IXml element) {
		element.setName("input");
		if ("password".equalsIgnoreCase(builderInputs.getString("Type", ""))) {
			element.setAttribute("type", "password");
			} else {
			element.setAttribute("type", "text");
		}

		// set the value
		String value = getPageIndirectText("Value", "");
		if (value != null && value.length() > 0)
			element.setAttribute("value", value);

		// set the size
		String size = getBuilderInputs().getString("Size", "");
		if (size != null && size.length() > 0) {
			// Size may hold an indirect reference, so it is converted into a page-level String
			// reference before it is set. Value is resolved through getPageIndirectText instead.
			size = generatePageIndirectReference(size, "String");
			element.setAttribute("size", size);
		}
	}

	public Object newInstance() {
		return new TextInputBuilder();
	}

	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		ControlHelperForDesignView.replaceValueAttribute(node, genElement.getName(), webApp);
		return true;
	}

}
