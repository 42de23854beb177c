// Stand-in for the content repository API: the item types, each made from the bean getters of its
// class (see ContentType); the repository's own item classes are known from the start.
package com.ibm.content.util;

import com.ibm.content.lotus.model.CollaborativeDocument;
import com.ibm.content.model.Folder;

import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class TypeRegistry {
	private static final TypeRegistry INSTANCE = new TypeRegistry();

	private final Map<Class, Type> types = new LinkedHashMap<Class, Type>();

	private TypeRegistry() {
		getType(Folder.class);
		getType(CollaborativeDocument.class);
	}

	public static TypeRegistry getInstance() {
		return INSTANCE;
	}

	public synchronized Type getType(Class instanceClass) {
		Type type = types.get(instanceClass);
		if (type == null) {
			type = new ContentType(instanceClass);
			types.put(instanceClass, type);
		}
		return type;
	}

	/** The types known so far. */
	public synchronized Collection<Type> getTypes() {
		return new ArrayList<Type>(types.values());
	}
}
