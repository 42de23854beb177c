/*
 * Converts the selected builder calls to another builder definition. run captures the selected
 * calls in callsToConvert and then opens a BuilderPalette. When the user confirms a definition,
 * convertTo passes each captured call, the definition's id and the model context to
 * BuilderCallConverterManager. After at least one conversion, the editor's "builders" part is
 * updated, the model is marked as needing save and updateAndNotify is called. isEnabled is
 * overridden to count every selected element, not only AdaptableBuilderCall rows.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.palette.BuilderPalette;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderCallConverterManager;
import com.valvatia.generation.BuilderDef;
import com.valvatia.util.WrappedException;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

/**
 *   This converts builder calls to another builder def
 */
public class ConvertBuilderAction extends AbstractBuilderAction {
	private ModelEditor modelEditor;
	private ModelContext modelContext;
	/**
	 * Snapshot of the selection taken in run before the palette opens, so convertTo works on the
	 * calls that were selected at that point; it is reset to null on each run.
	 */
	private BuilderCall [] callsToConvert;
	public ConvertBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl, ModelEditor modelEditor) {
		super(modelContext, bcl, Messages.getString("ConvertBuilderAction.Convert_to")); //$NON-NLS-1$
		this.modelEditor = modelEditor;
		this.modelContext = modelContext;
	}
	public void run() {
		callsToConvert = null;
		Viewer viewer = bcl != null ? bcl.getBuilderListTableViewer() : null;
		// If any of these is null, callsToConvert stays null and convertTo returns immediately.
		if (modelContext != null && viewer != null && modelEditor != null) {
			// Gather selected builder calls
			callsToConvert = getSelectedBuilderCalls();
		}

		Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();
		BuilderPalette palette =
			new BuilderPalette(shell, new BuilderPalette.ActionHandler() {
			public void ok(BuilderDef def) {
				convertTo(def); 
			}
			public void cancel() {
			}
		});

		// Open palette.
		palette.open();
	}
	private void convertTo (BuilderDef def) {
		if (callsToConvert == null || callsToConvert.length == 0) return;
		//we want to notify only when we do something
		int numConverted = 0;
		// The finally block runs even when a conversion throws. For example, with three calls and
		// a failure on the third, numConverted is 2, so the editor and model are still refreshed.
		try {
			for (int i = 0; i  < callsToConvert.length; i++) {
				BuilderCallConverterManager.getManager().convert(callsToConvert[i], def.getID(), modelContext);		
				//note that we converted a call now
				numConverted++;
			}
		}
		finally {
			try {
				if (numConverted > 0) {
					modelEditor.update(modelContext, "builders");
					modelContext.setNeedsSave();
					modelContext.updateAndNotify();
				}
			}
			catch (GenerationException ge) {
				// The unchecked wrapper lets a GenerationException from the refresh leave
				// convertTo, which declares no checked exceptions.
				throw new WrappedException(ge);
			}
		}		
	}
	private BuilderCall [] getSelectedBuilderCalls() {
		List selected = null;
		Viewer viewer = bcl != null ? bcl.getBuilderListTableViewer() : null;
		if (viewer != null) {
			ISelection selection = viewer.getSelection();
			if( selection instanceof IStructuredSelection ) {
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				selected =	structuredSelection.toList();
			}
		}
		if (selected != null) {
			// Selections are instances of adaptable builder calls -- get the actual
			// builder calls
			BuilderCall [] calls = new BuilderCall[selected.size()];
			for (int i=0; i<selected.size(); i++) {
				Object o = selected.get(i);
				// getBuilderCall gives null for elements that are neither BuilderCall nor
				// IAdaptable, so the array can hold nulls.
				calls[i] = getBuilderCall(o);
			}
			return calls;
		}
		return new BuilderCall[0];
	}
	
	/*
	 * @see org.eclipse.jface.action.IAction#isEnabled()
	 */
	public boolean isEnabled() {
		BuilderCall [] selected = getSelectedBuilderCalls();
		// Counts every selected element, including ones that resolve to no call.
		return selected.length > 0;
	}
}
