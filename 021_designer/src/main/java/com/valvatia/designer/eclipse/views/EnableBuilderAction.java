package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.BuilderInputsInternal;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * Sets the BuilderCallEnabled input of each selected builder call to "true" or "false", depending
 * on which form the action was built with.
 */
public class EnableBuilderAction extends AbstractBuilderAction {

	// true for enabling, false for disabling
	private boolean isEnableCommand;

	/**
	 * Defaults to the enabling form.
	 */
	public EnableBuilderAction(ModelContext modelContext,  BuilderListOutlinePage bcl) {
		this(modelContext, bcl, true);
	}
	
	public EnableBuilderAction(
		ModelContext modelContext,
		BuilderListOutlinePage bcl,
		boolean enable) {
		super(
			modelContext,
			bcl,
			(enable 
                ? Messages.getString("EnableBuilderAction.Enable_1")  //$NON-NLS-1$
                : Messages.getString("EnableBuilderAction.Disable_2"))); //$NON-NLS-1$

		isEnableCommand = enable;
	}

	/**
	 * Runs this action.
	 */
	public void run() {

		String value = isEnableCommand ? "true" : "false";  //$NON-NLS-1$ //$NON-NLS-2$
		String name = "BuilderCallEnabled"; //$NON-NLS-1$

		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		if (super.modelContext == null || viewer == null) {
			return;
		} else {
			ISelection selection = viewer.getSelection();

			if (selection instanceof IStructuredSelection) {
				ArrayList changedBuilderCalls = new ArrayList();
				IStructuredSelection ss = (IStructuredSelection) selection;
				BuilderCall bc;
				for (Iterator it = ss.iterator(); it.hasNext();) {
					Object element = it.next();
					bc = getBuilderCall(element);
					if (bc != null) {
						// The input is written before the model is told; only calls that have a
						// builder call are changed and passed on.
						bc.getBuilderInputs().setString(name, value);
						changedBuilderCalls.add(bc);
					}
				}
				try {
					// Reached even when nothing was changed, with an empty list.
					super.modelContext.builderCallEnablementChanged(changedBuilderCalls);
				} catch (GenerationException e) {
                    DesignerContext.getInstance().handleException(Messages.getString("EnableBuilderAction.Enable_builder_call_operation_failed_5"), e); //$NON-NLS-1$
				}
				// clear selection.
				viewer.setSelection(null);
			}
		}
	}

	/**
	  * Internal method to determine the enablement status of multiple
	  * builder calls (represented by an AdaptableBuilderCall array).
	  * Returns true if at least one builder call without a profiled enablement input
	  * has the opposite status of this command; returns false otherwise or if the array is empty.
	  */
	 protected boolean getEnablementStatus(AdaptableBuilderCall[] bcArray) {
		 boolean shouldEnable = false;
		 String value = null;
		 String name = "BuilderCallEnabled"; //$NON-NLS-1$
		 String disabled1 = "Disabled";  //$NON-NLS-1$
		 String disabled2 = "false";  //$NON-NLS-1$
		 String enabled1 = "Enabled";  //$NON-NLS-1$
		 String enabled2 = "true";  //$NON-NLS-1$

		 if (bcArray.length == 0) {
			 return false;
		 }

		 // Calls whose inputs carry a non-empty profile entry are left out. For a disable command
		 // with unprofiled values "true" and "Disabled", the first differs, so the result is true;
		 // with "false" and "disabled" it is false.
		 for (int i = 0; i < bcArray.length; ++i) {
			 BuilderInputsInternal builderInputs = (BuilderInputsInternal)bcArray[i].getBuilderCall().getBuilderInputs();
			 String enablementProfileEntry = builderInputs.getProfileEntry();

			 if (enablementProfileEntry == null || enablementProfileEntry.length() <= 0) {
				// A missing input reads as "true", so such calls count as enabled. Values are
				// compared ignoring case.
				value = builderInputs.getString(name, "true");  //$NON-NLS-1$
				if ((value == null 
						&& isEnableCommand)
					|| (value != null 
						&& isEnableCommand 
						&& (enabled1.equalsIgnoreCase(value) 
							|| enabled2.equalsIgnoreCase(value)))
					|| (value != null 
						&& isEnableCommand == false 
						&& (disabled1.equalsIgnoreCase(value) 
							|| disabled2.equalsIgnoreCase(value)))) {
					// this builder call already has the status our command would set
				} else {
					// at least one is the opposite status of the command, so set true
					shouldEnable = true;
				}
			 }
		 }
		 return shouldEnable;
	 }
}
