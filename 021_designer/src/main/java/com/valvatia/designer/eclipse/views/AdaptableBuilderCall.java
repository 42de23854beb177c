/*
 * Wraps one BuilderCall together with its row position so a table row can be adapted by Eclipse
 * code. getAdapter returns the wrapped call for BuilderCall, the index as an Integer for Integer,
 * and a new BuilderCallPropertySource for IPropertySource. equals and hashCode depend only on the
 * wrapped call's id and readable name. As a result, a wrapper equals another wrapper or a bare
 * BuilderCall with the same id and name, whatever the index.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.generation.BuilderCall;

import org.eclipse.core.runtime.IAdaptable;

/**
 *  This is an adaptable wrapper around builder calls
 */
public class AdaptableBuilderCall implements IAdaptable {
	/**
	 * Position in the array built by BuilderListContentProvider.getElements; equals and hashCode
	 * ignore it.
	 */
	private int index;
	private BuilderCall builderCall;

	AdaptableBuilderCall(BuilderCall bc, int index) {
		super();
		this.builderCall = bc;
		this.index = index;
	}
	static Class builderCallClass;
	static Class integerClass;
	static Class propertySourceClass;
	public Object getAdapter(Class adapter) {
		// Each Class is resolved by name on first use and then cached in its static field; any
		// adapter type not matched here yields null.
		if (adapter.equals(builderCallClass == null ? builderCallClass = loadClass("com.valvatia.generation.BuilderCall") : builderCallClass)) return builderCall;
		if (adapter.equals(integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass)) return new Integer(this.index);
		// A fresh property source is made on every request, so its values reflect the call at that
		// moment.
		if (adapter == (propertySourceClass == null ? (propertySourceClass = loadClass("org.eclipse.ui.views.properties.IPropertySource")) : propertySourceClass)) 
			return new BuilderCallPropertySource(this);
		
		return null;
	}
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException  e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * @return com.valvatia.generation.BuilderCall
	 */
	public BuilderCall getBuilderCall() {
		return builderCall;
	}
	/**
	 * @return int
	 */
	public int getIndex() {
		return index;
	}
	// equal when the builder call ids match and the readable names match
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		BuilderCall otherBC = null;
		if (obj instanceof BuilderCall) {
			otherBC = (BuilderCall) obj;
		}
		if (obj instanceof AdaptableBuilderCall) {
			otherBC = ((AdaptableBuilderCall) obj).builderCall;
		}
		if (otherBC == null)
			return false;
		String id = builderCall.getBuilderCallID();
		String name = builderCall.getReadableName();
		String idOther = otherBC.getBuilderCallID();
		String nameOther = otherBC.getReadableName();
		// A null id on either side makes equals false, even when both ids are null; names that are
		// both null count as equal, so ids "a" and "a" with null names give true.
		boolean idEquals = id != null && idOther != null && id.equals(idOther);
		boolean nameEquals = idEquals
				&& (name == nameOther || name != null && nameOther != null && name.equals(nameOther));
		return nameEquals;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the same id and name as equals, so equal objects hash alike; a null id or name adds 0.
		String id = builderCall.getBuilderCallID();
		String name = builderCall.getReadableName();
		return (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
	}
}
