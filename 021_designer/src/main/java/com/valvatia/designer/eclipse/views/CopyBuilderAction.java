/*
 * Copies the selected builder calls to the system clipboard. Each selected element is resolved to
 * a BuilderCall, the ones that are XmlBuilderCall are collected in selection order, and the array
 * is placed on a new Clipboard through the BuilderTransfer instance. Execution listeners are
 * notified only when at least one call was copied.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

/**
 *   This handles the copy action for a set of builder
 *   selected in the builder call list
 */
public class CopyBuilderAction extends AbstractBuilderAction {
	
	public CopyBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl) {
		super(modelContext, bcl, Messages.getString("CopyBuilderAction.Copy_1")); //$NON-NLS-1$
	}
	public void run() {
		Viewer viewer = bcl != null ? bcl.getBuilderListTableViewer() : null;
		// Without a model context or viewer there is nothing to copy.
		if (modelContext == null || viewer == null) return;
		ISelection selection = viewer.getSelection();
		if( selection instanceof IStructuredSelection ) {
			// Create clipboard
			Clipboard cb = new Clipboard( viewer.getControl().getShell().getDisplay() );

			// Get the selected data
			IStructuredSelection ss = (IStructuredSelection) selection;
			
			// Create a list of selected builder calls
			XmlBuilderCall [] bcdata = new XmlBuilderCall[0];
			// The array grows by one for each match and keeps selection order; for three rows
			// where one is not an XmlBuilderCall, it ends with two entries.
			for (Iterator it = ss.iterator(); it.hasNext(); ) {
				Object element = it.next();
				BuilderCall bc = getBuilderCall(element);
				if (bc instanceof XmlBuilderCall) {
					XmlBuilderCall [] newbcdata;
					newbcdata = new XmlBuilderCall[bcdata.length + 1];
					System.arraycopy(bcdata, 0, newbcdata, 0, bcdata.length);
					newbcdata[bcdata.length] = (XmlBuilderCall)bc;
					bcdata = newbcdata;
				}
			}
			if (bcdata.length > 0) {
				// The whole array is a single data object for the single transfer type.
				cb.setContents( 
					new Object[] {
						bcdata },
					new Transfer[] { BuilderTransfer.getInstance() }
				);
				fireExecutionEvent();
			}
			// The clipboard is made for each run and disposed here whether or not anything was
			// copied.
			cb.dispose();
		}
	}
	
}
