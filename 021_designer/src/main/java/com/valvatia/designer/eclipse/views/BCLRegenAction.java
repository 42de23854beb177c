/*
 * Action that regenerates the model of the editor it was built with. The constructor sets the
 * localized label and tooltip and loads the bc_regen.gif icon from the plugin bundle. run calls
 * generateModel on that editor's model context.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GenerationException;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Regenerates the model of the current editor.
 */
public class BCLRegenAction extends Action {
	ModelEditor modelEditor = null;

	public BCLRegenAction(ModelEditor modelEditor) {
		super();

		this.modelEditor = modelEditor;
		
		setText(Messages.getString("BCLRegenAction.Generate_Model")); //$NON-NLS-1$
		setToolTipText(Messages.getString("BCLRegenAction.Generate_the_Current_Model")); //$NON-NLS-1$

		// Find the icon resource
		URL imageURL = null;
		try {
			// Same icon loading as the add action: a malformed URL is logged and construction
			// continues.
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/" + "bc_regen.gif"); //$NON-NLS-2$ //$NON-NLS-1$
		}
		catch (MalformedURLException e) {
			DesignerContext.getInstance().logError(Messages.getString("BCLRegenAction.Unable_to_construct_URL_to_Add_Builder_Call_icon"), e); //$NON-NLS-1$
		}

		// Construct the icon
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
		setImageDescriptor(imageDescriptor);
	}

	public void run() {

		try {
			// A null editor makes run do nothing.
			if (modelEditor != null) {
				modelEditor.getModelContext().generateModel();
			}
		}
		catch (GenerationException ge) {
			// A generation failure goes to DesignerContext's handler with a localized message
			// rather than propagating out of the action.
			DesignerContext.getInstance().handleException(Messages.getString("BCLRegenAction.Error_generating_this_model"), ge); //$NON-NLS-1$
		}
		
	}

}
