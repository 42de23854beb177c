/*
 * Workbench view action that opens a BuilderMarkerDialog for the first marker selected in a marker
 * view. init stores the view, and run later reads that view's selection provider, unwraps a
 * MarkerItem to its IMarker and opens the dialog only for markers that are not task markers. Every
 * other case, including an exception while reading the selection, ends in an information message.
 */
package com.valvatia.designer.eclipse.actions;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.views.markers.MarkerItem;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class ShowMultiLineTask implements IViewActionDelegate {

    public IViewPart view;

    public ShowMultiLineTask() {
        super();
    }

    public void init(IViewPart parm) {
        this.view = parm;
    }

    public void run(IAction action) {
        if (view instanceof MarkerSupportView) {
            try {
                // The cast assumes a structured selection; a failure here is caught below and
                // leads to the information message.
                IStructuredSelection selection = (IStructuredSelection)view.getSite().getSelectionProvider().getSelection();
                Object selected = selection.getFirstElement();
                // Marker views select MarkerItem rows, so unwrap them to the marker itself; a raw
                // IMarker passes through unchanged.
                if (selected instanceof MarkerItem) selected = ((MarkerItem)selected).getMarker();
                if (selected instanceof IMarker) {
                    IMarker marker = (IMarker)selected;

                    if (!marker.isSubtypeOf(IMarker.TASK)) {
                        showMultiMarker(marker);
                        // Returning here is the only path that skips the 'cannot show' message.
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Nothing suitable was selected, so tell the user it cannot be shown.
        MessageDialog.openInformation(this.view.getSite().getShell(), Messages.getString("ShowMultiLineTask.Title"), Messages
                .getString("ShowMultiLineTask.Cannot_Show")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    void showMultiMarker(IMarker parm) {
        BuilderMarkerDialog dialog = new BuilderMarkerDialog(view.getSite().getShell(), parm);
        dialog.open();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

}
