/*
 * Collects the Condition children of a Group XML element and skips other child elements. When a
 * group is built from XML, its items vector stays empty. The other constructor adopts vectors
 * supplied by the caller as they are.
 */
package com.valvatia.install.util;

import com.valvatia.util.IXml;

import java.io.IOException;
import java.util.Vector;

public class Group {

	private Vector conditions = new Vector();
	private Vector items = new Vector();

	public Group (Vector conditions, Vector items) {
		this.conditions = conditions;
		this.items = items;
	}

	public Group (IXml xmlGroup)
		throws IOException
	{
		// A wrong element name is reported as an IOException, the same way Condition's constructor
		// does.
		if (!xmlGroup.getName().equals("Group")) {
			throw new IOException("failed to init group element, wrong node name: " + xmlGroup);
		}
		IXml node = xmlGroup.getFirstChildElement();
		while (node != null) {
			if (node.getName().equals("Condition")) {
				this.conditions.add(new Condition(node));
			}
			node = node.getNextSiblingElement();
		}
	}


	public Vector getConditions() {
		return this.conditions;
	}

	public boolean eval () {
		boolean result = true;
		// conditions are not evaluated; always true.
		return result;
	}

	public static void main(String[] args) {
	}
}
