package com.valvatia.security;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IExemplar;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * This class generically provides the core
 * instantiation of security handlers specified by name
 * and defined in the valvatia.properties file.
 */
public abstract class HandlerFactoryBase implements SecurityConstants {

	/**
	 * putExemplar never adds to this map in place; it builds a copy with the new entry and then
	 * assigns the copy here.
	 */
	private static HashMap exemplars = new HashMap(11);

	/**
	 * Build the property name used to look up
	 * the handler's class name in the valvatia.properties file.
	 */
	protected abstract String buildHandlerName(String id);

	/**
	 * Checks the exemplar cache for the named class and, on first use,
	 * instantiates the class and adds it to the cache as an exemplar.
	 * If the exemplar is an IExemplar, a new instance is created through it,
	 * otherwise a new instance of the exemplar's class is created.
	 * Classes not found by Class.forName are loaded through the service
	 * class loader and are not cached.
	 * @param name - name in fully-qualified class name format (i.e. com.valvatia...).
	 * @return new handler instance
	 */
	protected Object getClassInstance(String name) throws SecurityHandlerException {
		try {
			Object exemplar = exemplars.get(name);
			if (exemplar == null) {
				try {
					Class theClass = Class.forName(name);
					// The first instance only serves as a template. Callers always get a further
					// new instance, never the cached exemplar itself.
					exemplar = theClass.newInstance();
					putExemplar(name, exemplar); // thread-safe
				} catch (ClassNotFoundException e) {
					// Classes visible only to the service class loader are instantiated on every
					// call and never cached.
					ClassLoader cl = ServiceClassLoader.getInstance();
					Class c = cl.loadClass(name);
					return c.newInstance();
				}
			}
			if (exemplar instanceof IExemplar) {
				IExemplar e = (IExemplar)exemplar;
				return e.newInstance();
			} else {
				return exemplar.getClass().newInstance();
			}
		} catch (Exception e) {
			// Any failure is reported as a SecurityHandlerException naming the class, such as a
			// missing class, no accessible no-arg constructor or a failing IExemplar.
			String msg = MessageFormat.format(SecurityRes.res("COULD_NOT_INSTANTIATE"), name, 
				e.toString());
			throw new SecurityHandlerException(msg);
		}
	}

	/*
	 * thread-safe method for add exemplars to hash map
	 */
	private static synchronized void putExemplar(String name, Object exemplar) {
		// see if it was already added by another thread.
		if (!exemplars.containsKey(name)) {
			// A name that is already present is skipped, so when two threads race, the first
			// exemplar stored is kept.
			HashMap newExemplar = new HashMap();
			// copy the old one
			newExemplar.putAll(exemplars);
			// add the new item
			newExemplar.put(name, exemplar);
			// swizzle the new exemplar with the old - this is atomic
			exemplars = newExemplar;	
		}
	}

	/**
	 * Looks up the specified handler name in the valvatia.properties file
	 * and returns the associated fully-qualified class name.
	 * Handler names are used instead of specifying the class name
	 * directly to provide a layer of insulation between the model code
	 * and implementation code.
	 */
	protected String getClassNameFromID(String id) throws SecurityHandlerException {
		// use the core handler when no id is given
		if (id == null) id = "core";
		// A null id resolves through buildHandlerName("core").
		String propName = buildHandlerName(id);
		String className = BSConfig.getProperty(propName);
		if (className == null) {
			String msg = MessageFormat.format(SecurityRes.res("HANDLER_DOES_NOT_EXIST"), propName);
			throw new SecurityHandlerException(msg);
		}
		// Trimming only starts when there is a trailing space, and it then also strips leading
		// whitespace; "a.b.Handler " becomes "a.b.Handler".
		if (className.endsWith(" "))
			className = className.trim();
		return className;
	}

}
