/*
 * Action that adds a builder call to the current model. The constructor sets the localized label
 * and tooltip and loads the bc_add.gif icon from the plugin bundle. run opens a BuilderPalette on
 * the active workbench shell; when the user confirms a definition, the model editor creates a
 * builder call of that type. Cancelling does nothing.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.palette.BuilderPalette;
import com.valvatia.generation.BuilderDef;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the builder palette and adds a builder call of the chosen type to the model.
 */
public class BCLAddBuilderCallAction extends Action {
	ModelEditor modelEditor = null;

	public BCLAddBuilderCallAction(ModelEditor modelEditor) {
		super();

		this.modelEditor = modelEditor;
		
		setText(Messages.getString("BCLAddBuilderCallAction.Add_Builder_Call_1")); //$NON-NLS-1$
		setToolTipText(Messages.getString("BCLAddBuilderCallAction.Add_a_Builder_Call_to_the_Current_Model_2")); //$NON-NLS-1$

		// Find the icon resource
		URL imageURL = null;
		try {
			// The icon path is resolved against the bundle's root entry; a malformed URL is logged
			// instead of thrown, so the action is still constructed.
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/" + "bc_add.gif"); //$NON-NLS-2$ //$NON-NLS-1$
		}
		catch (MalformedURLException e) {
			DesignerContext.getInstance().logError(Messages.getString("BCLAddBuilderCallAction.Unable_to_construct_URL_to_Add_Builder_Call_icon_4"), e); //$NON-NLS-1$
		}

		// Construct the icon
		ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageURL);
		setImageDescriptor(imageDescriptor);
	}
	public void run() {

		Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();
		
		// The palette invokes ok with the chosen definition or cancel; this action reacts only in
		// ok.
		BuilderPalette palette =
				new BuilderPalette(shell, new BuilderPalette.ActionHandler() {
			public void ok(BuilderDef def) {
				// With no editor or no chosen definition, nothing is created.
				if (modelEditor != null && def != null) {
					modelEditor.createBuilderCall(def);
				}
			}
			public void cancel() {
			}
		});

		palette.open();
	}

}
