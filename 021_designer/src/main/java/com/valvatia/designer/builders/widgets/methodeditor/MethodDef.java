/*
 * Holds one method's name, comma-joined argument list and return type for completion proposals,
 * ordered case-insensitively by name.
 */
package com.valvatia.designer.builders.widgets.methodeditor;

class MethodDef implements Comparable {

	public String name;
	
	public String argList = "";
	
	public String retType;

	public int compareTo(Object o) {
		
		return name.compareToIgnoreCase(((MethodDef)o).name);
	}
}
