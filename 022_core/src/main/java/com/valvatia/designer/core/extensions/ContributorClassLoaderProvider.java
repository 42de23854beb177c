package com.valvatia.designer.core.extensions;

/**
 * The provider a plug-in names to have its own class loader searched: it gives null, so the class
 * loader of the contributing plug-in is used.
 */
public class ContributorClassLoaderProvider implements IDynamicClassLoaderProvider {

	public ClassLoader getClassLoader() {
		return null;
	}
}
