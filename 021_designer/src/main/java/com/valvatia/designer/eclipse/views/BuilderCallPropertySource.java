/*
 * Read-only property source for the Eclipse properties view, describing one builder call wrapped
 * in an AdaptableBuilderCall. getPropertyDescriptors builds the descriptors and, as a side effect,
 * fills the properties map with string values under the same ids. getPropertyValue only reads that
 * map, so it returns null for every id until descriptors have been requested. Setting and
 * resetting values do nothing, and isPropertySet is always false.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class BuilderCallPropertySource implements IPropertySource {

	// Property ids
	public static final String PROP_ID = "builderball.id";//$NON-NLS-1$
	/**
	 * Each id serves both as a descriptor id and as a key in the properties map.
	 */
	public static final String PROP_NAME = "builderball.name";//$NON-NLS-1$
	public static final String PROP_DEF = "builderball.def";//$NON-NLS-1$
	public static final String PROP_INPUTS = "builderball.inputs";//$NON-NLS-1$
	public static final String PROP_CAT = "builderball.cat";//$NON-NLS-1$
	public static final String PROP_COMMENT = "builderball.comment";//$NON-NLS-1$
	public static final String PROP_PUBLIC = "builderball.public";//$NON-NLS-1$
	public static final String PROP_ENABLED = "builderball.enabled";//$NON-NLS-1$
	public static final String PROP_PROFILED = "builderball.profiled";//$NON-NLS-1$

	/**
	 * Wrapped row whose call is read each time descriptors are built.
	 */
	final AdaptableBuilderCall abc;
	/**
	 * Map from property id to display string, rewritten on each getPropertyDescriptors call.
	 */
	final Map properties;

	public BuilderCallPropertySource(AdaptableBuilderCall abc) {
		super();
		this.abc = abc;
		this.properties = new HashMap();
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		// No editable value is offered.
		return null;
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		BuilderCall bc = abc.getBuilderCall();
		String [] ids = new String [0];
		String [] names = new String [0];
		String [] vals = new String [0];
		// Only a BuilderCallInternal gets properties, because the profiled and enabled flags come
		// from that type; for any other call the arrays stay empty and no descriptors are
		// returned.
		if (bc instanceof BuilderCallInternal) {
			BuilderCallInternal bci = (BuilderCallInternal)bc;
			ids = new String [] {BuilderCallPropertySource.PROP_ID,
								PROP_NAME,
								PROP_PROFILED,
								PROP_ENABLED,
								PROP_DEF,
								PROP_CAT,
								PROP_COMMENT,
								PROP_INPUTS
			};
			// The ids, names and vals arrays are paired by index, so their order must match: index
			// 4, for example, joins PROP_DEF, the Type label and the definition's name.
			names = new String [] {Messages.getString("BuilderCallPropertySource.ID"),
							   Messages.getString("BuilderCallPropertySource.Name"),
							   Messages.getString("BuilderCallPropertySource.Profiled"),
							   Messages.getString("BuilderCallPropertySource.Enabled"),
							   Messages.getString("BuilderCallPropertySource.Type"),
							   Messages.getString("BuilderCallPropertySource.Category"),
							   Messages.getString("BuilderCallPropertySource.Comment"),
							   Messages.getString("BuilderCallPropertySource.Inputs")
			};
			// The definition name is null when the call has no definition; booleans become "true"
			// or "false", and the inputs are shown through their toString.
			vals = new String [] {bc.getBuilderCallID(),
								  bc.getReadableName(),
								  String.valueOf(bci.isProfiled()),
								  String.valueOf(bci.isEnabled()),
								  bc.getBuilderDef() == null ? null : bc.getBuilderDef().getName(),
								  bc.getCategory(),
								  bc.getComment(),
								  bc.getBuilderInputs().toString()
			};
		}
		IPropertyDescriptor [] props = new IPropertyDescriptor[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new PropertyDescriptor(ids[i], names[i]);
			// A null value is stored as an empty string, so a listed id never maps to null.
			properties.put(ids[i], vals[i] == null ? "" : vals[i]);
		}
		return props;
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		return properties.get(id);
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		// No default values are tracked, so the view never treats a property as changed.
		return false;
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}
}
