/*
 * Presents a list of DynamicBuilderInputDefinition objects through the BuilderInputs interface,
 * finding each named input by a linear scan of that list. Getters fall back to the caller's
 * default when no definition has the name, and setters ignore unknown names instead of adding one.
 * The list is kept by reference, so removeValue also shrinks the list the caller passed in.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InputDefsListAsBuilderInputs implements BuilderInputs {
	private List inputDefs;
	
	public InputDefsListAsBuilderInputs(List inputDefs) {
		this.inputDefs = inputDefs;
	}

	public boolean getBoolean(
	  String name, boolean defaultValue) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null) {
			return defaultValue;
		}
		return def.getBoolean();
	}
	
	public void setBoolean(
	  String name, boolean value) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null) {
			def.setBoolean(value);
		}
	}

	public String getString(
	  String name, String defaultValue) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null) {
			return defaultValue;
		}
		return def.getString();
	}
	
	public void setString(
	  String name, String value) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null) {
			def.setString(value);
		}
	}
	
	public IXml getXml(
	  String name, IXml defaultValue) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null) {
			return defaultValue;
		}
		return def.getXml();
	}
	
	public void setXml(
	  String name, IXml value) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null) {
			def.setXml(value);
		}
	}
	
	public Object getObject(
	  String name, Object defaultValue) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def == null) {
			return defaultValue;
		}
		return def.getObject();
	}
	
	public void setObject(
	  String name, Object value) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null) {
			def.setObject(value);
		}
	}

	/**
	 * Copies the names into a new list first, so removing values while walking the returned
	 * iterator does not disturb iteration over inputDefs.
	 */
	public Iterator getIterator() {
		LinkedList names = new LinkedList();
		// The loop body is empty; each name is added in the update clause, which keeps the names
		// in list order.
		for (Iterator i = inputDefs.iterator()
		  ; i.hasNext()
		  ; names.add(((DynamicBuilderInputDefinition) i.next())
		    .getName()));
		return names.iterator();
	}
	
	public void removeValue(
	  String name) {
		DynamicBuilderInputDefinition def = getDef(name);
		if (def != null) {
			inputDefs.remove(def);
		}
	}

	// supporting methods
	private DynamicBuilderInputDefinition getDef(String name) {
		// The first match wins, so if two definitions share a name, the later one is never read,
		// set or removed by name.
		for (Iterator i = inputDefs.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition def =
			  (DynamicBuilderInputDefinition) i.next();
			if (def.getName().equals(name)) {
				return def;
			}
		}
		return null;
	}
}
