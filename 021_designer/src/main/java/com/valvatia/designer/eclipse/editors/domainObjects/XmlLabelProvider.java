package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.util.IXml;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels the nodes of an IXml tree (see XmlContentProvider): the element name, and for an element
 * without children that holds text, "name: text".
 */
class XmlLabelProvider extends LabelProvider {

	public String getText(Object element) {
		if (!(element instanceof IXml))
			return super.getText(element);
		IXml xml = (IXml) element;
		String text = xml.getText();
		if (xml.getChildren().isEmpty() && text != null && text.trim().length() > 0)
			return xml.getName() + ": " + text.trim(); //$NON-NLS-1$
		return xml.getName();
	}
}
