/*
 * Renames an element, or one attribute of it, in a clone of an XML variable and stores that clone.
 * The path is looked up in the clone. If the match is the root, only the root is renamed.
 * Otherwise every child with the match's name is renamed, under each parent that shares the
 * match's parent's name. The result goes into the target variable, or back into the source
 * variable when no target is given, and is returned.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransformRenameHelper extends BuilderHelper {
	public IXml renameElements(WebAppAccess webAppAccess, String variable, String elementToRename, String newElementName, String targetVariable) {
		Variable sourceVar = webAppAccess.getVariables().getVariable(variable);
	  // Without such a variable nothing is written and null is returned.
	  if (sourceVar == null) return null;
	  IXml xml = (IXml) sourceVar.getValue();
	  // Working on a clone means the variable only changes through the setXml at the end.
	  xml = xml.cloneElement();
	  String attribute = null;
	  // A '@' counts only past the first character. For Order/Item/@code the index is 11, giving
	  // attribute code and element Order/Item; the index-1 end also drops the slash before '@'.
	  int index = elementToRename.indexOf('@');
	  if (index > 0) {
	    attribute = elementToRename.substring(index + 1);
			elementToRename = elementToRename.substring(0, index-1);
		}
		IXml element = xml.findElement(elementToRename);
		if (element == null) {
			throw new WebAppRuntimeException(Messages.getString("TransformRenameHelper.bad_variable"));
		}
		String elementName = element.getName();
		IXml parent = xml.findElement(elementToRename).getParentElement();
		// No parent means the match is the root, so the clone's root (or its named attribute) is renamed.
		if (parent == null) {
			if (attribute != null) {
				renameAttribute(element, attribute, newElementName);
			} else {
				xml.setName(newElementName);
			}
		}
		else {
			// Collecting every same-named sibling of the parent renames the match in all repeated
			// records, e.g. each Item under every Order, not just the first found.
			IXml parentParent = parent.getParentElement();
			List parentList = new ArrayList();
			if (parentParent == null) {
				parentList.add(parent);
			} else {
				parentList.addAll(parentParent.getChildren(parent.getName()));
			}
			for (Iterator iter = parentList.iterator(); iter.hasNext(); ) {
				IXml current = (IXml) iter.next();
				IXml currentChild = null;
				// Children are chosen by the matched element's name, so each same-named child
				// under these parents is renamed.
				List childrenToRename = current.getChildren(elementName);
				for (Iterator i = childrenToRename.iterator(); i.hasNext(); ) {
					currentChild = (IXml) i.next();
					if (attribute != null) {
						renameAttribute(currentChild, attribute, newElementName);
					} else {
						currentChild.setName(newElementName);
					}
				}
			}
		}
		// write data back
		if (StringUtil.isEmpty(targetVariable)) targetVariable = variable;
		// An empty target falls back to the source variable's name.
		webAppAccess.getVariables().setXml(targetVariable, xml);
	  return xml;		
	}

	// The value moves to an attribute named newName.
	private static void renameAttribute(IXml element, String attribute, String newName) {
		String value = element.getAttribute(attribute);
		element.removeAttribute(attribute);
		element.setAttribute(newName, value);
	}
}
