/*
 * Inserts copies of the builder calls held on the clipboard into the model, before the builder
 * call of the first selected row, or with a null position when nothing is selected. The clipboard
 * is read through BuilderTransfer. The additions are made with change propagation off, followed by
 * a single update and notification.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.implementation.XmlBuilderCall;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.Clipboard;

public class PasteBuilderAction extends AbstractBuilderAction {

    public PasteBuilderAction(ModelContext modelContext, BuilderListOutlinePage bcl) {
		super(modelContext, bcl, Messages.getString("PasteBuilderAction.Paste_1")); //$NON-NLS-1$
	}

	/**
	 * Runs this action.
	 */
	public void run() {

		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
        if (viewer == null || super.modelContext == null) {
			return;
		}

        // A null or empty array means there is nothing to paste, so the action does nothing.
        XmlBuilderCall[] copied = getCopiedBuilderCalls();
		if (copied != null && copied.length > 0) {
			// The model receives clones made by cloneCallArray rather than the objects read from
			// the clipboard.
			copied = cloneCallArray(copied);
            BuilderCall bcBefore = null;
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				List selected = ((IStructuredSelection) selection).toList();
				if (selected.size() > 0) {
                    bcBefore = getBuilderCall(selected.get(0));
				}
			}
			try {
				super.modelContext.setPropagateChanges(false);
				super.modelContext.addNewBuilderCalls(copied, bcBefore);
				super.modelContext.setPropagateChanges(true);
				super.modelContext.updateAndNotify();
			} catch (GenerationException e) {
                DesignerContext.getInstance().handleException(Messages.getString("PasteBuilderAction.Paste_builder_call_operation_failed_2"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Enabled only while the clipboard holds builder calls.
	 */
	public boolean isEnabled() {
        // An empty array still counts as enabled, though run then pastes nothing.
        return getCopiedBuilderCalls() != null;
	}

	// PRIVATE METHODS
	private XmlBuilderCall[] getCopiedBuilderCalls() {
		Viewer viewer = super.bcl != null ? super.bcl.getBuilderListTableViewer() : null;
		if (viewer == null) {
			return null;
		}
		// A new Clipboard is opened on the viewer's display for each read and is disposed before
		// returning.
		Clipboard cb = new Clipboard(viewer.getControl().getShell().getDisplay());
		if (cb == null) {
			return null;
		}
		Object o = cb.getContents(BuilderTransfer.getInstance());
		XmlBuilderCall calls[] = null;
        // Contents of any other type yield null.
        if (o instanceof XmlBuilderCall[]) {
			calls = (XmlBuilderCall[]) o;
		}
		cb.dispose();
		return calls;
	}

    /**
     * A null array yields an empty array; otherwise each element is copied with clone, keeping the
     * order.
     */
    private XmlBuilderCall[] cloneCallArray(XmlBuilderCall[] calls) {
		int sz = 0;
		if (calls != null) {
			sz = calls.length;
		}
        XmlBuilderCall clones[] = new XmlBuilderCall[sz];
		for (int i = 0; i < sz; i++) {
			clones[i] = (XmlBuilderCall) calls[i].clone();
		}
		return clones;
	}
}
