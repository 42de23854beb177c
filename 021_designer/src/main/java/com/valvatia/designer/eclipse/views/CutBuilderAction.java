package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.model.GenerationException;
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
 * Action for cutting the selected builders: removes them from the model
 * and places them on the clipboard.
 */
public class CutBuilderAction extends AbstractBuilderAction {

	public CutBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl) {
		super(modelContext, bcl, Messages.getString("CutBuilderAction.Cut_1")); //$NON-NLS-1$
	}


	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// figure out which Builder Call List View to use
		
		Viewer viewer = (bcl != null) ? bcl.getBuilderListTableViewer() : null;
		
		// make sure we have a model context and a viewer
		
		if ((modelContext == null) || (viewer == null)) {
			return;
		}
		
		// make sure we have an IStructuredSelection
		
		ISelection selection = viewer.getSelection();
		// This returns before the Clipboard is created, so there is nothing to dispose.
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		
		// get a clipboard
		
		Clipboard cb = new Clipboard(viewer.getControl().getShell().getDisplay());
		
		// iterate over all selected elements
		
		IStructuredSelection ss = (IStructuredSelection)selection;
		XmlBuilderCall bcdata[] = new XmlBuilderCall[0];
		
		// Propagation stays off for the whole loop so removals do not notify one by one. Line 85
		// turns it back on and one updateAndNotify follows.
		modelContext.setPropagateChanges(false);
		for (Iterator it = ss.iterator(); it.hasNext(); ) {
			Object element = it.next();
			BuilderCall bc = getBuilderCall(element);
			if (bc instanceof XmlBuilderCall) {
				// The second argument is true only when this element is the last one in the
				// selection. If the last element is not an XmlBuilderCall, no call receives true.
				try {
					// delegate deletion to the model context
					
					modelContext.removeBuilderCall(
						(XmlBuilderCall)bc,
						!it.hasNext());
				} catch (GenerationException ge) {
					// Trace error
					DesignerContext.getInstance().logError("CutBuilderAction", ge); //$NON-NLS-1$
				}

				// copy builder call to clipboard
				
				XmlBuilderCall newbcdata[] = new XmlBuilderCall[bcdata.length + 1];
				// The call is copied even when its removal threw, since that error is only logged.
				// The array grows by one per call and keeps selection order.
				System.arraycopy(bcdata, 0, newbcdata, 0, bcdata.length);
				newbcdata[bcdata.length] = (XmlBuilderCall)bc;
				bcdata = newbcdata;
			}
		}
		
		modelContext.setPropagateChanges(true);
		try
			{
			modelContext.updateAndNotify();
			}
		catch (GenerationException e)
			{
			DesignerContext.getInstance().handleException(Messages.getString("Cut_builder_call_operation_failed_2"), e); //$NON-NLS-1$
			}
		

		// If no selected element was an XmlBuilderCall, the clipboard is left as it was and no
		// execution event fires.
		if (bcdata.length > 0) {
			cb.setContents(new Object[] { bcdata }, new Transfer[] { BuilderTransfer.getInstance() });
			fireExecutionEvent();  // to let the interested party know this has occured.
		}

		// cleanup
		
		cb.dispose();
	}
}
