/*
 * Viewer for LinkedModelDomainObject. Using WebAppUIHelper on the owning web app, it lists the
 * linked model's public methods and public pages in a one-column white scrolled area. As explicit
 * properties it reports the model name, a multi-instance flag and profile inheritance.
 */
package com.valvatia.designer.eclipse.editors.domainObjects;

import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.LinkedModelDomainObject;
import com.valvatia.webapp.structures.LinkedModelImpl;
import com.valvatia.webapp.structures.WebAppDomainObject;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WebAppLinkedModelViewer extends AbstractWebAppDomainObjectViewer implements DomainObjectViewer {
	public WebAppLinkedModelViewer(Composite parent){
		super(parent);
	}
	
	public Class getDomainObjectClassSupported() {
		return linkedModelDomainObjectClass == null ? linkedModelDomainObjectClass = classForName("com.valvatia.webapp.structures.LinkedModelDomainObject") : linkedModelDomainObjectClass;
	}
	/**
	 * Requires the stored WebAppObject to be a LinkedModelImpl. Flags are stored as strings, and
	 * Multi-instance is the negation of isSingleton, so a singleton linked model shows "false".
	 */
	public HashMap getExplicitProperties() {
		LinkedModelImpl linkedModelObject = (LinkedModelImpl) webAppObject;
		HashMap properties = new HashMap();
		properties.put(Messages.getString("WebAppLinkedModelViewer.Model_Name"), linkedModelObject.getModelName()); //$NON-NLS-1$
		properties.put(Messages.getString("WebAppLinkedModelViewer.Multi-instance"), String.valueOf(!linkedModelObject.isSingleton())); //$NON-NLS-1$
		properties.put(Messages.getString("WebAppLinkedModelViewer.Inherit_Explicit_Profile"), String.valueOf(linkedModelObject.getInheritExplicitProfile())); //$NON-NLS-1$
    
		return properties;
	}

	
	public Composite createControl() {
		// The domain object must already be set and be a LinkedModelDomainObject.
		LinkedModelDomainObject linkedModelDomainObject = (LinkedModelDomainObject) webAppDomainObject;

		final ScrolledComposite viewComp = createBasicScrolledComposite(parent);
		
		Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Composite child = createBasicViewerComposite(viewComp, color, 1, 2);
		viewComp.setContent(child);
		
		// The linked model's name keys both helper lookups below.
		String modelName = ((WebAppObject) linkedModelDomainObject.getLinkedModel()).getName();
		WebAppUIHelper helper = new WebAppUIHelper(((WebAppDomainObject) linkedModelDomainObject).getWebApp());

		Iterator publicMethods = helper.getLinkedModelPublicMethods(modelName).iterator();
		Iterator publicPages = helper.getLinkedModelPublicPages(modelName).iterator();

		Label methodsTitle;
		Label methodLabel;
	
		// With one column, each label takes its own row. The unnamed empty labels act as blank
		// spacer rows after each title and between the two lists.
		methodsTitle = new Label(child,SWT.NONE);
		methodsTitle.setText(Messages.getString("WebAppLinkedModelViewer.Public_Methods"));
		methodsTitle.setBackground(color);
		
		new Label(child,SWT.NONE);
		
		while(publicMethods.hasNext()) {
			String methodName = (String) publicMethods.next();
			methodLabel = new Label(child,SWT.NONE);
			methodLabel.setText(methodName);
			methodLabel.setBackground(color);
			
			
			// Each entry is left-aligned and indented 5 pixels so it sits under its title.
			GridData gd = new GridData();
			gd.horizontalAlignment = SWT.BEGINNING;
			gd.horizontalIndent = 5;
			methodLabel.setLayoutData(gd);
		}
		new Label(child,SWT.NONE);
		
		Label pagesTitle;
		pagesTitle = new Label(child,SWT.NONE);
		pagesTitle.setText(Messages.getString("WebAppLinkedModelViewer.Public_Pages"));
		pagesTitle.setBackground(color);
		
		new Label(child,SWT.NONE);
		
		while(publicPages.hasNext()) {
			String pageName = (String) publicPages.next();
			// Page labels reuse the methodLabel variable. Each iteration still creates a new
			// Label.
			methodLabel = new Label(child,SWT.NONE);
			methodLabel.setText(pageName);
			methodLabel.setBackground(color);
			
			
			GridData gd = new GridData();
			gd.horizontalAlignment = SWT.BEGINNING;
			gd.horizontalIndent = 5;
			methodLabel.setLayoutData(gd);
		}
		
		// Sizes the content to its preferred size so the scrolled area can show it and scroll over
		// it.
		child.setSize(child.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return viewComp;
	}
	public boolean showPropertiesSection(){
		return true;
	}
	/**
	 * Cache for the LinkedModelDomainObject class, filled on the first
	 * getDomainObjectClassSupported call.
	 */
	static Class linkedModelDomainObjectClass;

	static Class classForName(String className) {
		try {
			return Class.forName( className);
		} catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
