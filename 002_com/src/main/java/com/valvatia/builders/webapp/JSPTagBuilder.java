package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import java.util.Iterator;

/**
 * Adds a JSP custom tag, prefix:name, with a taglib import, at the target element.
 */
public class JSPTagBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	/**
	 *	Adds a JSP custom tag, built from the JSPAttribute_* inputs, at the target element.
	 */
	@Override
	protected void handleControl(Page page, IXml element)
	{
		String strPrefix  = builderInputs.getString("TagPrefix", "");
		String strLibName = builderInputs.getString("TagLibURI", "");
		String strTagName = builderInputs.getString("TagName", "");

		// The "" defaults make any missing input among the three fail here, before anything is
		// generated.
		if (strPrefix.length() == 0 ||
			strLibName.length() == 0 ||
			strTagName.length() == 0) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
				Messages.getString("JSPTagBuilder.Library,_tag,_and_prefix_are_all_required_7"));
			return;
		}

		IXml tag = XmlUtil.create(strPrefix + ":" + strTagName);
		String attrNamePrefix = "JSPAttribute_";
		Iterator iterator = builderInputs.getIterator();
		while (iterator.hasNext())
		{
			String strAttrName  = (String) iterator.next();
			// A JSPAttribute_x input becomes attribute x. Empty values are skipped, and the rest
			// become page indirect references.
			String strAttrValue = builderInputs.getString(strAttrName, "");

			// Skip non-attributes
			if (!strAttrName.startsWith(attrNamePrefix))
				continue;

			// Skip empty values
			if (strAttrValue.length() == 0)
				continue;

			// Use the value as a page indirect reference; strip the prefix from the name
			strAttrValue = generatePageIndirectReference(strAttrValue, "String");
			tag.setAttribute(strAttrName.substring(attrNamePrefix.length()), strAttrValue);
		}

		// Get ReplaceTargetElement input and create tag library import
		boolean replaceTarget = builderInputs.getBoolean("ReplaceTargetElement", false);
		// The tag library file is registered as a dependency; the input may be unset.
		getGenContext().addDependency("File", builderInputs.getString("TagLibFile", null));
		JSPUtils.addTagLibCall(page, element, strLibName, strPrefix, tag, replaceTarget);
	}

	@Override
	public Object newInstance() {
		return new JSPTagBuilder();
	}
}
