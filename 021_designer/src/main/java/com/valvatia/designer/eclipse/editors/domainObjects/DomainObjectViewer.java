/*
 * Contract for a viewer of one domain object. DomainObjectViewerFactory creates it with a parent,
 * then sets the domain object and model context, and callers then read its name, property maps and
 * control.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.model.ModelContext;

import java.util.HashMap;

import org.eclipse.swt.widgets.Composite;

public interface DomainObjectViewer  {
	public String getName();
	public HashMap getExplicitProperties();
	public HashMap getGeneralProperties();
	public Composite createControl();
	public Runnable getPostLayoutRunnable(); // returns a runnable to be called after all layout calls are done
	public void setDomainObject(Object object);
	public void setModelContext(ModelContext context);
	/**
	 * The domain object class this viewer is meant to display.
	 */
	public Class getDomainObjectClassSupported();
	public boolean showPropertiesSection();
	public boolean isSingleton();
    public Composite drawOptionalProperties(Composite parent);
}
