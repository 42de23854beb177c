/*
 * Shows a property domain object as a single label of its toString text on a white background
 * inside a scrolled composite, with the content sized to its preferred size.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.webapp.structures.PropertyDomainObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WebAppPropertyViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer
{
	public WebAppPropertyViewer(Composite parent)
	{
		super(parent);
	}

	// Resolved lazily and cached
	static Class propertyDomainObjectClass;
	/**
	 * The class is loaded by name on the first call and shared across instances through the static
	 * field.
	 */
	public Class getDomainObjectClassSupported()
	{
		return propertyDomainObjectClass == null ? (propertyDomainObjectClass = loadClass("com.valvatia.webapp.structures.PropertyDomainObject")) : propertyDomainObjectClass;
	}
	
	/**
	 * Returns an empty string rather than null when no object is set.
	 */
	public String getName()
	{
		if (webAppDomainObject != null)
		{
			return ((PropertyDomainObject) webAppDomainObject).getPropertyName();
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
	}

	public Composite createControl()
	{
		PropertyDomainObject propertyDomainObject = (PropertyDomainObject) webAppDomainObject;

		ScrolledComposite viewComp = createBasicScrolledComposite(parent);

		Color color = ((Control)parent).getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Composite child = createBasicViewerComposite(viewComp, color, 1, 2);
		viewComp.setContent(child);
		Label l1 = new Label(child, SWT.NONE);
		l1.setText(propertyDomainObject.toString());
		l1.setBackground(color);
        
		// A ScrolledComposite takes its scroll range from its content's size, so the child is
		// sized to its preferred size, where -1 is SWT.DEFAULT.
		child.setSize(child.computeSize(-1, -1));
        
		return viewComp;
	}

	public boolean showPropertiesSection()
	{
		return true;
	}

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
