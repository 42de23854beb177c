/*
 * Base viewer for web-app domain objects. setDomainObject stores the WebAppDomainObject and its
 * WebAppObject, and getName and getGeneralProperties later read them. Subclasses supply
 * createControl and the supported class. To build a white scrollable grid under the parent given
 * to the constructor, they combine createBasicScrolledComposite with createBasicViewerComposite.
 * By default the viewer has no post-layout runnable, is not a singleton, has no explicit
 * properties and shows no properties section.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.designer.eclipse.composites.collapsible.AbstractSectionForm;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.WebAppDomainObject;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractWebAppDomainObjectViewer implements
		DomainObjectViewer {
	protected WebAppDomainObject webAppDomainObject;
	protected WebAppObject webAppObject;
	protected ModelContext modelContext;
	final Composite parent;
	
	public AbstractWebAppDomainObjectViewer(Composite parent){
		this.parent = parent; 
	}

	public void setModelContext(ModelContext context){
		modelContext = context;
	}
	
	/**
	 * Arguments of any other type are ignored and leave the earlier fields unchanged. Until a
	 * WebAppDomainObject is set, webAppObject stays null, so getName and getGeneralProperties
	 * return null.
	 */
	public void setDomainObject(Object domainObject) {
		if (domainObject instanceof WebAppDomainObject) {
			webAppDomainObject = (WebAppDomainObject) domainObject;
			webAppObject = webAppDomainObject.getWebAppObject();
		}
	}
	
	public Runnable getPostLayoutRunnable() {
		return null;
	}
	
	public boolean isSingleton() {
		return false; //default to NOT singleton
	}


	public String getName() {
		if(webAppObject == null)
			return null;
		
		return webAppObject.getName();
	}
	
	public HashMap getExplicitProperties() {
		return null; //Subclasses should override if needed
	}

	/**
	 * Copies each property name from the object's iterator into a new map along with the value
	 * getProperty returns for it. Names must be Strings or the cast fails. If the iterator repeats
	 * a name, the last value put for it wins.
	 */
	public HashMap getGeneralProperties() {
		if(webAppObject == null)
			return null;
		
		HashMap properties = new HashMap();
		
		Iterator i = webAppObject.getProperties();
		while(i.hasNext()) {
			String property = (String) i.next();
			Object value = webAppObject.getProperty(property);
			properties.put(property,value);
		}
		
		return properties;
	}
	
		public boolean showPropertiesSection() {
			return false;
		}

	public abstract Class getDomainObjectClassSupported();
	
	public abstract Composite createControl();
	
	/**
	 * The grid has numColumns columns and the same margin on every side. The child gets FILL_BOTH
	 * layout data so it can stretch inside a grid-laid-out parent.
	 */
	protected Composite createBasicViewerComposite(Composite parent,Color bgColor, int numColumns, int marginSize) {
		Composite child = new Composite(parent,SWT.NONE);
		child.setBackground(bgColor);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = numColumns;
		gridLayout.marginHeight = marginSize; 
		gridLayout.marginWidth = marginSize; 
		child.setLayout(gridLayout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		child.setLayoutData(gd);
	
		return child;
}
	
		/**
		 * Each scroll arrow click moves 10 pixels. On every resize the page increment is
		 * recomputed through AbstractSectionForm.updatePageIncrement. Callers must still call
		 * setContent with the viewer composite.
		 */
		protected ScrolledComposite createBasicScrolledComposite(Composite parent) {
			final ScrolledComposite  sc = new ScrolledComposite (parent, SWT.H_SCROLL | SWT.V_SCROLL);
			GridData sGD = new GridData(GridData.FILL_BOTH);
			sc.setLayoutData(sGD);
			Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
			sc.setBackground(color);
			sc.getVerticalBar().setIncrement(10);
			sc.getHorizontalBar().setIncrement(10);
			sc.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					AbstractSectionForm.updatePageIncrement(sc);
				}
			});
		return sc;
	}
		
		
	
	public Composite drawOptionalProperties(Composite parent) {
		return parent; //Subclasses should override if needed
	}
	
	/**
	 * A new RGB is built on each call, so each caller gets its own instance.
	 */
	protected RGB getTextHighlightBackground(){
		return new RGB(224, 224, 176);
	}
}
