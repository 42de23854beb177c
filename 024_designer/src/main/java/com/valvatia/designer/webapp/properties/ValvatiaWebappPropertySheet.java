/*
 * A project property page that shows the server type and port as read-only values, plus two link
 * sections, each with a checkbox and a directory picker. createContents reads project properties
 * into the widgets and keeps the checkboxes and text fields in fields. storeValues, run by both
 * Apply and OK, reads those same fields back. It writes the link flags and paths, then sets the
 * persistent "showUpdateMenu" flag from the two checkbox states. storeValues therefore depends on
 * createContents having built the widgets first.
 */
package com.valvatia.designer.webapp.properties;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.actions.TextActionHandler;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.dialogs.DialogHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class ValvatiaWebappPropertySheet extends PropertyPage 
{
	private Button wpLink;
	
	private Button factoryLink;
	
	/**
	 * Stored factory output location, read when the page is built. It only seeds the factory
	 * directory text; storeValues saves that text field, not this value.
	 */
	private String devWarOutLoc;
	
	private Text outPutLocTxt;
	
	private Text portletOutputTxt;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) 
	{
		// Inner composite holding all controls of this page
		Composite panel = new Composite(parent, SWT.NONE);
		// A single column stacks the message, separator, server info grid, factory group and WP
		// group in the order they are added.
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		
		// Get current project 
		IProject bProject = (IProject)getElement();
		
		// Add message explaining how change properties
		Label label = new Label(panel, SWT.NONE);
		label.setText(Messages.getString("WebAppPropertySheet.change_message"));
		label.setLayoutData(new GridData());
		
		Label sep = new Label(panel, SWT.HORIZONTAL | SWT.SEPARATOR);
		sep.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Make two column grid for serve type and server port info
		Composite twocolumn = new Composite(panel, SWT.NONE);
		twocolumn.setLayout(new GridLayout(2, false));
		twocolumn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// DEV WAR output location
		devWarOutLoc = getPropertyWithTryCatch(bProject, "valvatia.designer.project.outputLocation", "");
		
		// Each lookup goes through getPropertyWithTryCatch, so a failing read reports an error and
		// the page still builds.
		String serverType = getPropertyWithTryCatch(bProject, "wpf.servertype", "");
		this.createLabel(twocolumn, null, Messages.getString("WebAppPropertySheet.Server_Type"));
		this.createValueLabel(twocolumn, null,  serverType);
		
		String serverPort = getPropertyWithTryCatch(bProject, "valvatia.designer.serverPort", "");
		this.createLabel(twocolumn, null, Messages.getString("WebAppPropertySheet.Server_Port"));
		this.createValueLabel(twocolumn, null,  serverPort);
		
		// ===================
		// FACTORY LINK SECTION
		// ===================
		Group factoryGroup = new Group(panel, SWT.NONE);
		factoryGroup.setText(Messages.getString("ValvatiaWebappPropertySheet.Factory_Properties_1")); //$NON-NLS-1$
		factoryGroup.setLayout(new GridLayout(2, false));
		factoryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
		// Kept in a field because storeValues tests it for null before saving the factory
		// properties.
		this.factoryLink = new Button(factoryGroup, SWT.CHECK);
		this.factoryLink.setText(Messages.getString("ValvatiaWebappPropertySheet.Link_Project_to_Factory_WAR_2"));
		GridData factLinkData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns puts the checkbox on its own row, so the label and directory
		// picker share the row below.
		factLinkData.horizontalSpan = 2;
		factoryLink.setLayoutData(factLinkData);
		
		Label factoryLabel = new Label(factoryGroup, SWT.NONE);
		factoryLabel.setText(Messages.getString("ValvatiaWebappPropertySheet.Factory_WAR_Location_3")); //$NON-NLS-1$
		factoryLabel.setLayoutData(new GridData());
		
		// Kept so storeValues can save whatever path the user typed or picked.
		this.outPutLocTxt = DialogHelper.createDirectoryPicker(factoryGroup);
		
	
		// Show the factory output location if it is set
		if(null != devWarOutLoc && devWarOutLoc != "")
			this.outPutLocTxt.setText(devWarOutLoc);
	
		// if factory link property is set, then check the box 
		if(ConfigurationProperties.getProjectPropertyBoolean(bProject, "link.factory"))
		{
			// The checkbox starts unchecked and is only checked when the "link.factory" boolean
			// property reads true.
			this.factoryLink.setSelection(true);
		}
		
		// ==============
		// WEB PORTAL SECTION
		// =============
		Group wpGroup = new Group(panel, SWT.NONE);
		wpGroup.setText(Messages.getString("ValvatiaWebappPropertySheet.WebSphere_Portal_Properties_4")); //$NON-NLS-1$;
		wpGroup.setLayout(new GridLayout(2, false));
		wpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		this.wpLink = new Button(wpGroup, SWT.CHECK);
		this.wpLink.setText(Messages.getString("ValvatiaWebappPropertySheet.Link_Project_to_WP_Output_5"));
		GridData wpLinkData = new GridData(GridData.FILL_HORIZONTAL);
		wpLinkData.horizontalSpan = 2;
		wpLink.setLayoutData(wpLinkData);
		
	
		// Portlet (WP) Development location / output
		String wpOutputLocation = getPropertyWithTryCatch(bProject, "link.wp.path", "");
		
		Label wpLabel = new Label(wpGroup, SWT.NONE);
		wpLabel.setLayoutData(new GridData());
		wpLabel.setText(Messages.getString("ValvatiaWebappPropertySheet.WP_WAR_Location_7"));
		
		
		this.portletOutputTxt = DialogHelper.createDirectoryPicker(wpGroup);
		// Show the location if it is set
		if(null != wpOutputLocation && wpOutputLocation != "")
			this.portletOutputTxt.setText(wpOutputLocation);

		// Same rule as the factory checkbox, driven by the "link.wp" property.
		if(ConfigurationProperties.getProjectPropertyBoolean(bProject, "link.wp"))
		{
			this.wpLink.setSelection(true);
		}
		
		// Context sensitive help
        DesignerContext.getInstance().setHelpIDForControl(panel, "project_properties");

		return panel;
	}
	
	
	/**
	 * Returns the property value, or defaultval only when the lookup throws; the exception goes to
	 * the designer's handler instead of aborting page creation. Whatever getProjectProperty
	 * returns, including null, replaces the default.
	 */
	private static String getPropertyWithTryCatch(IProject project, String prop, String defaultval)
	{
		String val = defaultval;
		try
		{
			val = ConfigurationProperties.getProjectProperty(project, prop);
		}
		catch(Exception e)
		{
			DesignerContext.getInstance().handleException(Messages.getString("WebAppPropertySheet.PropertyError"), e);
		}
		return val;
	}

	
	/**
	 * Builds a non-editable single-line Text with the parent's background, so it looks like a
	 * label but its text can still be selected. It is registered with TextActionHandler only when
	 * getInstance returns one.
	 */
	private Text createValueLabel(Composite parent, Font font, String text)
	{
		Text label = new Text(parent, SWT.SINGLE);
		label.setBackground(parent.getBackground());
		label.setEditable(false);
		
		if(text != null)
			label.setText(text);
		if(font != null)
			label.setFont(font);
		
		TextActionHandler tah=TextActionHandler.getInstance();
		if(tah != null)
			tah.addText(label);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		return label;
	}
	

	private Label createLabel(Composite parent, Font font, String text)
	{
		Label label = new Label(parent, SWT.NONE);
		if(text != null)
			label.setText(text);
		if(font != null)
			label.setFont(font);
		
		GridData gd = new GridData();
		// A fixed 100-pixel hint keeps the left column of the two-column info grid the same width
		// for both rows.
		gd.widthHint = 100;
		label.setLayoutData(gd);
		
		return label;
	}
	
	
	/**
	 * Apply saves at once while leaving the page open.
	 */
	protected void performApply()
	{
		storeValues();
	}
	
	
	/**
	 * called from OK button clicked
	 */
	public boolean performOk()
	{
		// Saves the same way as Apply, then returns true so the page is allowed to close.
		storeValues();
		return true;
	}
	
	
	private void storeValues()
	{
		
		IProject project = (IProject) getElement();

		// Set link properties
		boolean factLinkProp = false;
		boolean wpLinkProp = false;
		boolean jsrLinkProp = false;
		String jsrOutputValue = "";  // for Portlet 168 Project
		
		// if Factory Link pane is visible
		if(this.factoryLink != null)
		{
			factLinkProp = this.factoryLink.getSelection();
			ConfigurationProperties.setProjectProperty(project, "link.factory", String.valueOf(factLinkProp));
		    // The path is saved even when the checkbox is cleared, so the location survives
		    // toggling the link off and on.
		    ConfigurationProperties.setProjectProperty(project, "valvatia.designer.project.outputLocation", this.outPutLocTxt.getText());	
		}
		
		// if Web Portal Pane is visible
		if(this.wpLink != null)
		{
			wpLinkProp = this.wpLink.getSelection();
			ConfigurationProperties.setProjectProperty(project, "link.wp", String.valueOf(wpLinkProp));
			ConfigurationProperties.setProjectProperty(project, "link.wp.path", this.portletOutputTxt.getText());
		}

		try
		{
			
			// If all our links are set...
			if( factLinkProp && wpLinkProp && ((jsrOutputValue.length() <= 0) || jsrLinkProp)  )
			{
				// hide menu
				project.setPersistentProperty(ConfigurationProperties.getPropertyKey("com.valvatia.showUpdateMenu"), String.valueOf(false));
			}
			else  // show menu
			{
				// A CoreException from either write is caught below and ignored, so saving the
				// link properties still counts as done.
				project.setPersistentProperty(ConfigurationProperties.getPropertyKey("com.valvatia.showUpdateMenu"), String.valueOf(true));
			}
		}
		catch(CoreException ce)
		{
			// don't need to do anything
		}

	}
	
	
	/**
	 * Disables a control and, if it is a Composite, every descendant, repainting Text and Combo
	 * backgrounds to match their surroundings.
	 */
	protected void disableControl(Control control)
	{
		// The colour comes from the parent of the control passed to this call, so each recursion
		// level uses its own parent's background.
		Color bkgdColor = control.getParent().getBackground();
		if (control instanceof Composite) 
		{
			//recursively set enabled to false
			Control[] children = ((Composite)control).getChildren();
			for (int i = 0; i < children.length; i++) 
			{
				if (children[i] instanceof Composite)
				{
					// Nested composites recurse first; each of them then disables itself after its
					// children.
					disableControl(children[i]);
				} else 
				{
					//some components change their enabled color without this code
					children[i].setEnabled(false);
					if (children[i] instanceof Text || children[i] instanceof Combo)
					{
						children[i].setBackground(bkgdColor);
					}
				}
			}
			//must set parent composite enabled to false
			control.setEnabled(false);
		} 
		else 
		{
			//set text and combo background color
			control.setEnabled(false);
			if (control instanceof Text || control instanceof Combo)
			{
				control.setBackground(bkgdColor);
			}
		}		
	}

}
