// Stand-in for the content repository API: an item of the in-memory repository (see
// com.ibm.content.service.ContentService). Its properties are the bean getters of its class
// (see com.ibm.content.util.TypeRegistry); their values are kept in a map.
package com.ibm.content.model;

import com.ibm.content.model.graph.DataGraph;
import com.ibm.content.util.TypeRegistry;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Base implements Referenceable {
	private final Map values = new HashMap();
	private Base container;
	private DataGraph dataGraph;

	public Type getType() {
		return TypeRegistry.getInstance().getType(getClass());
	}

	public String getId() {
		return (String) values.get("id");
	}

	public String getPath() {
		return (String) values.get("path");
	}

	public String getLabel() {
		return (String) values.get("label");
	}

	/** The item that holds this one in a containment property, null for a top item. */
	public Base getContainer() {
		return container;
	}

	/** The graph of the tree this item belongs to; it is kept by the top item. */
	public DataGraph getDataGraph() {
		Base top = this;
		while (top.container != null) {
			top = top.container;
		}
		if (top.dataGraph == null) {
			top.dataGraph = new DataGraph();
		}
		return top.dataGraph;
	}

	public Object get(String propertyName) {
		return get(property(propertyName));
	}

	public Object get(Property property) {
		if (property.isMany() && !values.containsKey(property.getName())) {
			values.put(property.getName(), new ArrayList());
		}
		return values.get(property.getName());
	}

	public List getList(Property property) {
		return (List) get(property);
	}

	public String getString(String propertyName) {
		Object value = get(propertyName);
		return value == null ? null : value.toString();
	}

	public boolean isSet(String propertyName) {
		return values.containsKey(property(propertyName).getName());
	}

	public void set(String propertyName, Object value) {
		set(property(propertyName), value);
	}

	/** Sets a value; a list value replaces the items of a many-valued property. */
	public void set(Property property, Object value) {
		if (property.isMany()) {
			List list = getList(property);
			list.clear();
			if (value != null) {
				list.addAll((List) value);
			}
		} else {
			values.put(property.getName(), value);
		}
		getDataGraph().getChangeSummary().changed(this, property);
	}

	/** Creates an item of the given type in a containment property of this one. */
	public Base createDataObject(Property containment, Type type) {
		if (containment == null || !containment.isContainment()) {
			throw new IllegalArgumentException("Not a containment property of " + getType().getName() + ": " + containment);
		}
		Base child = newInstance(type.getInstanceClass());
		child.container = this;
		getList(containment).add(child);
		getDataGraph().getChangeSummary().created(child);
		return child;
	}

	/**
	 * Returns a detached copy of this item: the property values, and the contained items down
	 * to the given depth (0 copies none of them).
	 */
	public Base copy(int depth) {
		Base copy = newInstance(getClass());
		for (Iterator i = values.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Property property = property((String) entry.getKey());
			Object value = entry.getValue();
			if (property.isContainment()) {
				List children = new ArrayList();
				for (Iterator c = ((List) value).iterator(); depth > 0 && c.hasNext();) {
					Base child = ((Base) c.next()).copy(depth - 1);
					child.container = copy;
					children.add(child);
				}
				value = children;
			} else if (value instanceof List) {
				value = new ArrayList((List) value);
			}
			copy.values.put(entry.getKey(), value);
		}
		return copy;
	}

	/** Sets the repository id and path: done by the repository when the item is stored. */
	public void setIdentity(String id, String path) {
		values.put("id", id);
		values.put("path", path);
	}

	/** Hooks this item into (or, with null, out of) a container. */
	public void setContainer(Base container) {
		this.container = container;
	}

	private Property property(String propertyName) {
		Property property = getType().getProperty(propertyName);
		if (property == null) {
			throw new IllegalArgumentException("No property " + propertyName + " in " + getType().getName());
		}
		return property;
	}

	private static Base newInstance(Class instanceClass) {
		try {
			return (Base) instanceClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create an item of " + instanceClass.getName(), e);
		}
	}
}
