/*
 * Viewer for EventHandlerDomainObject. It shows Event and Action captions beside the event name
 * and listener name in a two-column grid inside a white scrolled area, and asks for the properties
 * section to be shown.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.webapp.structures.EventHandlerDomainObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WebAppEventHandlerViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer {
	public WebAppEventHandlerViewer(Composite parent){
		super(parent);
	}

	/**
	 * Casts the stored object, so it must be an EventHandlerDomainObject. With no object set the
	 * name is an empty string.
	 */
	public String getName() {
		if(webAppDomainObject != null)
			return ((EventHandlerDomainObject)webAppDomainObject).getEventName();
		else
			return "";
	}

	/**
	 * Resolves the class once and caches it in eventHandlerDomainObjectClass.
	 */
	public Class getDomainObjectClassSupported() {
		return eventHandlerDomainObjectClass == null ? eventHandlerDomainObjectClass = classForName("com.valvatia.webapp.structures.EventHandlerDomainObject") : eventHandlerDomainObjectClass;
	}
	
	/**
	 * setDomainObject must already have been given an EventHandlerDomainObject, or the casts and
	 * getters below fail. The labels fill the two-column grid row by row: a caption, then its
	 * value.
	 */
	public Composite createControl() {
		
		Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		final ScrolledComposite viewComp = createBasicScrolledComposite(parent);

		Composite child = createBasicViewerComposite(viewComp, color, 2, 2);
		viewComp.setContent(child);
		
		EventHandlerDomainObject eventHandlerDomainObject = (EventHandlerDomainObject) webAppDomainObject;
		Label l1 = new Label(child,SWT.NONE);
		l1.setText(Messages.getString("WebAppEventHandlerViewer.Event_Label"));
		l1.setBackground(color);
		
		Label l2 = new Label(child,SWT.NONE);
		l2.setText(eventHandlerDomainObject.getEventName());
		l2.setBackground(color);
		
		Label l3 = new Label(child,SWT.NONE);
		l3.setText(Messages.getString("WebAppEventHandlerViewer.Action_Label"));
		l3.setBackground(color);
		
		Label l4 = new Label(child,SWT.NONE);
		l4.setText((String)eventHandlerDomainObject.getListenerName());
		l4.setBackground(color);
		
		// The content is sized to its preferred size, since the scrolled composite shows it at the
		// size it is given.
		child.setSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return viewComp;
	}
	public boolean showPropertiesSection(){
		return true;
	}

	static Class eventHandlerDomainObjectClass;

	static Class classForName(String className) {
		try {
			return Class.forName( className);
		} catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
