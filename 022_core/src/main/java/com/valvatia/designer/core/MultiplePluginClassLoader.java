package com.valvatia.designer.core;

import com.valvatia.designer.core.extensions.IDynamicClassLoaderProvider;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Provides an iterator of class loaders contributed through the
 * DynamicClassLoaderProvider extension point.
 * 
 */
public class MultiplePluginClassLoader extends AbstractMultipleTargetClassLoader {

	/**
	 * The unique identifier extension point id
	 */
	private static final String EXTENSION_POINT_ID = "DynamicClassLoaderProvider"; //$NON-NLS-1$
	/**
	 * The tag for an extension in the extension point
	 */

	private static final String EXTENSION_TAG = "provider"; //$NON-NLS-1$
	/**
	 * The attribute in the extension tag that identifies the action type
	 */

	private static final String EXTENSION_TAG_ACTION_ATTRIB = "class"; //$NON-NLS-1$
	/**
	 * The attribute in the extension tag that identifies the unique id
	 */

	private static final String EXTENSION_TAG_ID_ATTRIB = "id"; //$NON-NLS-1$

	public MultiplePluginClassLoader() {
	    super();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.core.AbstractMultipleTargetClassLoader#getClassLoaders()
	 */
	public Iterator getClassLoaders() {
		// The list is rebuilt on every call, so each class or resource lookup re-reads the
		// registry and instantiates every provider again.
		LinkedList loaders = new LinkedList();
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint point =
			pluginRegistry.getExtensionPoint("com.valvatia.designer.core", EXTENSION_POINT_ID); //$NON-NLS-1$
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			// for each extension, iterate through the config elements and collect the class loader
			// of every provider tag
			for (int extensionIndex = 0; extensionIndex < extensions.length; extensionIndex++) {
				IExtension currentExtension = extensions[extensionIndex];
				IConfigurationElement configElements[] = currentExtension.getConfigurationElements();
				for (int tagIndex = 0; tagIndex < configElements.length; tagIndex++) {
					IConfigurationElement currentTag = configElements[tagIndex];
					// Only "provider" elements are used; any other element is ignored.
					if (currentTag.getName().equals(EXTENSION_TAG)) {
						IDynamicClassLoaderProvider provider = null;
						try {
							// A provider that fails to instantiate is logged and skipped, so one
							// bad contribution does not stop the others.
							provider = (IDynamicClassLoaderProvider)currentTag.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB);
						} catch (CoreException ce) {
							DesignerCorePlugin.getDefault().log(IStatus.ERROR, Messages.getString("MultiplePluginClassLoader.Unable_to_load_dynamic_class_loader_provider"), ce); //$NON-NLS-1$
							continue;
						}
						if (provider != null) {
							ClassLoader loader = provider.getClassLoader();
							// A provider returning null means the declaring plugin's own class
							// loader is used.
							if (loader == null) {
								loader = Platform.getBundle(currentTag.getContributor().getName()).adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader();
							}
							if (loader != null) {
								loaders.add(loader);
							}
						}
					}
				}
			}
		}
		return loaders.iterator();
	}
}
