/*
 * Lazily created singleton. On its first getInstance it reads the designer plugin's
 * DomainObjectViewer extension point and maps each declared domain object class to a viewer class.
 * getViewer looks up the object's exact runtime class, builds the viewer through a public
 * constructor taking a Composite, and passes it the object and model context. A null or unmapped
 * object gets a WebAppObjectViewer instead.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.model.ModelContext;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

public class DomainObjectViewerFactory {
	private static final String EXTENSION_POINT_ID = "DomainObjectViewer";
	private static final String EXTENSION_TAG = "objectViewer";
	private static final String EXTENSION_TAG_VIEWER_CLASS_ATTRIB = "class";
	private static final String EXTENSION_TAG_OBJECT_TYPE_ATTRIB = "objectType";
	/**
	 * Resolves the DomainObjectViewer interface once and caches it in domainObjectViewerClass. The
	 * later declaration of that field has no initializer, so the value assigned here is kept.
	 */
	private static final Class DOMAIN_OBJECT_VIEWER_INTF_CLASS = 
		DomainObjectViewerFactory.domainObjectViewerClass == null ? DomainObjectViewerFactory.domainObjectViewerClass = classForName("com.valvatia.designer.eclipse.editors.domainObjects.DomainObjectViewer") : DomainObjectViewerFactory.domainObjectViewerClass;
	
	/**
	 * Maps a domain object Class to its viewer Class. A second entry for the same domain class
	 * replaces the first.
	 */
	private HashMap viewerMap = new HashMap();
	private static DomainObjectViewerFactory domainObjectViewerFactory = null;
		
	
	private DomainObjectViewerFactory() {
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		IExtensionPoint point = pluginRegistry
				.getExtensionPoint(
					DesignerUIPlugin.getUniqueIdentifier(), EXTENSION_POINT_ID);

		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IExtension currentExtension = extensions[i];
				// Uses the contributing bundle's class loader so classes declared by other plugins
				// can be resolved.
				ClassLoader loader = Platform.getBundle(currentExtension.getContributor().getName()).adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader();
				IConfigurationElement[] tags = currentExtension.getConfigurationElements();
				for (int j = 0; j < tags.length; j++) {
					IConfigurationElement currentTag = tags[j];
					if (currentTag.getName().equals(EXTENSION_TAG)) {
						String domainObject = currentTag.getAttribute(EXTENSION_TAG_OBJECT_TYPE_ATTRIB);
						String viewer = currentTag.getAttribute(EXTENSION_TAG_VIEWER_CLASS_ATTRIB);
						// Only objectViewer elements that carry both attributes are registered.
						// Elements missing either attribute are skipped without a warning.
						if(domainObject != null && viewer != null) {
							try {
								Class domainObjectClass = loader.loadClass(domainObject);
								Class viewerClass = loader.loadClass(viewer);
								// A viewer class that does not implement DomainObjectViewer is not
								// registered. A warning naming that class is logged instead.
								if(viewerClass != null && domainObjectClass != null && DOMAIN_OBJECT_VIEWER_INTF_CLASS.isAssignableFrom(viewerClass)) {
									viewerMap.put(domainObjectClass,viewerClass);
								} else {
									DesignerContext.getInstance().logWarning(Messages.getString("DomainObjectViewerFactory.Does_not_implement_DomainObjectViewer_interface_error")+viewer,null);
								}
							}catch (ClassNotFoundException e) {
								DesignerContext.getInstance().logWarning(Messages.getString("DomainObjectViewerFactory.Domain_object_class_not_found_error"),e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the registered viewer has no public Composite constructor or construction
	 * throws; the error is logged. Viewers built here as defaults never receive the model context.
	 */
	public DomainObjectViewer getViewer(Object domainObject, Composite parent, ModelContext modelContext) {
		if(domainObject == null)
			return new WebAppObjectViewer(parent);
		
		// The lookup is by exact class. A subclass of a registered domain class is not matched and
		// falls through to the default viewer.
		Class viewerClass = (Class) viewerMap.get(domainObject.getClass());
		if(viewerClass == null) {
			//just return a default viewer if one cannot be found.
			DomainObjectViewer v = new WebAppObjectViewer(parent);
			v.setDomainObject(domainObject);
			return v;
		}
		// The Composite class is resolved once and cached in compositeClass. It is used to find
		// the viewer's constructor.
		Class[] formalArgTypes = {(compositeClass == null ? compositeClass = classForName("org.eclipse.swt.widgets.Composite") : compositeClass)};
		Object[] args = {parent};

		DomainObjectViewer viewer = null;
		Constructor viewerConstructor = null;
		if(viewerClass != null) {
			try {
				viewerConstructor = viewerClass.getConstructor(formalArgTypes);
			} catch(Exception e) {
				DesignerContext.getInstance().logError(Messages.getString("DomainObjectViewerFactory.Constructor_exception"),e);
			}
		}
		if(viewerConstructor != null) {
			try {
				viewer = (DomainObjectViewer) viewerConstructor.newInstance(args);
				viewer.setDomainObject(domainObject);
				viewer.setModelContext(modelContext);
			} catch(Exception e) {
				DesignerContext.getInstance().logError(Messages.getString("DomainObjectViewerFactory.Instance_exception"),e);
			}
		}
		return viewer;
	}
	
	/**
	 * Created on the first call, which triggers the extension scan, and reused on every later
	 * call.
	 */
	public static DomainObjectViewerFactory getInstance() {
		if(domainObjectViewerFactory == null)
			domainObjectViewerFactory = new DomainObjectViewerFactory();
			
		return domainObjectViewerFactory;
	}
	
	static Class domainObjectViewerClass;
	static Class compositeClass;

	/**
	 * Converts a missing class into NoClassDefFoundError so the static initializers need no
	 * checked exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName( className);
		} catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
