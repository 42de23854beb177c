/*
 * Prefills a modifier builder's MultiAttributes input with the name of the control the builder is
 * placed on, then hands off to the base class's page-location extraction. The page and wrapping
 * XML node come from either a page domain object or a content element. A one-entry Attribute list
 * with that name as its Tag is written only when both are found, the node has a non-empty name
 * attribute, and the builder declares a MultiAttributes input.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ModifierBuilderInitializerBase;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.PageDomainObject;

public class AttributeBuilderInitializer extends ModifierBuilderInitializerBase {
	/**
	 * Instance form passes this builder and its current domain object to the static version below.
	 */
	protected IXml extractPageLocationXml(GenElement element, boolean isEditor, boolean isCreate){
		// delegate
		return AttributeBuilderInitializer.extractPageLocationXml(this, domainObject, element, isEditor, isCreate);
	}

	public static IXml extractPageLocationXml(ModifierBuilderInitializerBase baseBuilder, Object dObject, GenElement element, boolean isEditor, boolean isCreate){
		Page page = null;
		IXml control = null;

		if (dObject instanceof PageDomainObject) {
			PageDomainObject pdo = (PageDomainObject) dObject;
			page = (Page) pdo.getWebAppObject();
			control = pdo.getWrappingNode();
		} else if (dObject instanceof Element) {
			Element contentElement = (Element) dObject;
			page = contentElement.getPage();
			control = contentElement.getWrappingNode();
		}

		// Set the tag attribute
		if (page != null && control != null) {
			String controlName =  control.getAttribute("name");
			if (controlName != null && controlName.length() != 0) {
				String attributes = "MultiAttributes";
				// The map lookup gates the write, so builders without a MultiAttributes input are
				// left untouched; the base extraction still runs either way.
				if (baseBuilder.builderInputNameMap.get(attributes) != null) {
					IXml data = new TaggedData("top");
					IXml tData = data.addChildElement("Attribute");
					tData.addChildWithText("Tag", controlName);
					baseBuilder.setBuilderInput(attributes, data);
				}
			}
		}
		return ModifierBuilderInitializerBase.extractPageLocationXml(baseBuilder, dObject, element,isEditor, isCreate);
	}
}
