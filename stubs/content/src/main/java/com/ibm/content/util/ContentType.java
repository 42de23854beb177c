// Stand-in for the content repository API: the type of an item class or of a value. An item
// class (one that extends Base) has a property for each public getter that returns a String,
// boolean, Date, long, int, float, DataStream or List (a List of items is a containment).
package com.ibm.content.util;

import com.ibm.content.model.Base;
import com.ibm.content.model.dataTypes.DataStream;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class ContentType implements Type {
	private static final Object[][] DATA_TYPES = {
		{String.class, "EString"}, {boolean.class, "EBoolean"}, {Boolean.class, "EBoolean"}, {Date.class, "EDate"},
		{long.class, "ELong"}, {Long.class, "ELong"}, {int.class, "EInt"}, {Integer.class, "EInt"},
		{float.class, "EFloat"}, {Float.class, "EFloat"}, {DataStream.class, "DataStream"}};

	private final Class instanceClass;
	private List<Property> properties;

	ContentType(Class instanceClass) {
		this.instanceClass = instanceClass;
	}

	static String dataTypeName(Class c) {
		for (int i = 0; i < DATA_TYPES.length; i++) {
			if (DATA_TYPES[i][0] == c) {
				return (String) DATA_TYPES[i][1];
			}
		}
		return null;
	}

	public String getName() {
		String name = dataTypeName(instanceClass);
		return name != null ? name : instanceClass.getSimpleName();
	}

	public String getURI() {
		return instanceClass.getPackage().getName();
	}

	public Class getInstanceClass() {
		return instanceClass;
	}

	public boolean isInstance(Object object) {
		return instanceClass.isInstance(object);
	}

	public synchronized List getProperties() {
		if (properties == null) {
			properties = new ArrayList<Property>();
			if (Base.class.isAssignableFrom(instanceClass)) {
				Method[] methods = instanceClass.getMethods();
				for (int i = 0; i < methods.length; i++) {
					Property property = propertyOf(methods[i]);
					if (property != null) {
						properties.add(property);
					}
				}
				Collections.sort(properties, new Comparator<Property>() {
					public int compare(Property p1, Property p2) {
						return p1.getName().compareTo(p2.getName());
					}
				});
			}
		}
		return properties;
	}

	private Property propertyOf(Method getter) {
		String name = getter.getName();
		int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
		if (prefix == 0 || name.length() == prefix || getter.getParameterTypes().length > 0
				|| Modifier.isStatic(getter.getModifiers())) {
			return null;
		}
		Class declaring = getter.getDeclaringClass();
		String propertyName = Introspector.decapitalize(name.substring(prefix));
		Class valueClass = getter.getReturnType();
		if (List.class.isAssignableFrom(valueClass)) {
			Class itemClass = String.class;
			if (getter.getGenericReturnType() instanceof ParameterizedType) {
				itemClass = (Class) ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
			}
			boolean containment = Base.class.isAssignableFrom(itemClass);
			if (!containment && dataTypeName(itemClass) == null) {
				return null;
			}
			return new ContentProperty(propertyName, TypeRegistry.getInstance().getType(itemClass), true, containment, declaring);
		}
		if (dataTypeName(valueClass) == null) {
			return null;
		}
		return new ContentProperty(propertyName, TypeRegistry.getInstance().getType(valueClass), false, false, declaring);
	}

	public Property getProperty(String propertyName) {
		for (Iterator i = getProperties().iterator(); i.hasNext();) {
			Property property = (Property) i.next();
			if (property.getName().equals(propertyName)) {
				return property;
			}
		}
		return null;
	}

	public boolean isDataType() {
		return !Base.class.isAssignableFrom(instanceClass);
	}

	public boolean isOpen() {
		return false;
	}

	public boolean isSequenced() {
		return false;
	}

	public boolean isAbstract() {
		return Modifier.isAbstract(instanceClass.getModifiers());
	}

	public List getBaseTypes() {
		Class superclass = instanceClass.getSuperclass();
		return superclass != null && Base.class.isAssignableFrom(superclass)
				? Collections.singletonList(TypeRegistry.getInstance().getType(superclass)) : Collections.emptyList();
	}

	public List getDeclaredProperties() {
		List<Property> declared = new ArrayList<Property>();
		for (Iterator i = getProperties().iterator(); i.hasNext();) {
			Property property = (Property) i.next();
			if (property.getContainingType() == this) {
				declared.add(property);
			}
		}
		return declared;
	}

	public List getAliasNames() {
		return Collections.emptyList();
	}

	public List getInstanceProperties() {
		return Collections.emptyList();
	}

	public Object get(Property property) {
		return null;
	}

	public String toString() {
		return getURI() + "#" + getName();
	}
}
