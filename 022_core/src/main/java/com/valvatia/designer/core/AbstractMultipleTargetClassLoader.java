/*
 * Searches a list of class loaders supplied by a subclass and returns the first non-null resource,
 * stream or class. Each of the three lookups calls getClassLoaders afresh, so the set searched can
 * change between calls. Any Throwable raised while trying one loader, including
 * ClassNotFoundException, is swallowed and the next loader is tried.
 */
package com.valvatia.designer.core;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public abstract class AbstractMultipleTargetClassLoader extends ClassLoader {

    public AbstractMultipleTargetClassLoader() {
        // The no-argument ClassLoader constructor makes the system class loader the parent, but
        // the overridden lookups below consult only the loaders from getClassLoaders.
        super();
    }

    /**
     * Implementing classes should return an iterator of classloaders to search
     *
     * @return an iterator of classloaders
     */
    public abstract Iterator getClassLoaders();
    
    public URL getResource(String name) {
        Iterator iter = getClassLoaders();
        while (iter.hasNext()) {
            try {
                // The cast sits inside the try, so an element that is not a ClassLoader is skipped
                // like a failing loader instead of ending the search.
                ClassLoader loader = (ClassLoader)iter.next();
                URL resource = loader.getResource(name);
                if (resource != null)
                    return resource;
            } catch (Throwable t) {
                // continue
            }
        }
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        Iterator iter = getClassLoaders();
        while (iter.hasNext()) {
            try {
                ClassLoader loader = (ClassLoader)iter.next();
                InputStream resource = loader.getResourceAsStream(name);
                if (resource != null)
                    return resource;
            } catch (Throwable t) {
                // continue
            }
        }
        return null;
    }

    /**
     * Asks each classloader in turn; returns null if none of them can load the class.
     */
    public Class loadClass(String name) throws ClassNotFoundException {
        Iterator iter = getClassLoaders();
        while (iter.hasNext()) {
            try {
                ClassLoader loader = (ClassLoader)iter.next();
                Class clazz = loader.loadClass(name);
                if (clazz != null)
                    return clazz;
            } catch (Throwable t) {
                // continue
            }
        }
        return null;
    }

}
