package com.valvatia.designer.core.extensions;

/**
 * A contribution to the DynamicClassLoaderProvider extension point: the class loader to search, or
 * null for the class loader of the contributing plug-in.
 */
public interface IDynamicClassLoaderProvider {

	public ClassLoader getClassLoader();
}
