/*
 * Table viewer with an extra way to change the selection.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

class SpecialTableViewer extends TableViewer {

    public SpecialTableViewer(Composite parent) {
        super(parent);
    }
    
    public SpecialTableViewer(Composite parent, int style) {
        super(parent, style);
    }
    
    public SpecialTableViewer(Table table) {
        super(table);
    }
    
    /**
     * Puts the selection on the table through setSelectionToWidget, which skips the normal
     * selection-changed event; only post-selection listeners are told, with the selection read
     * back from the widget. A missing or disposed control makes this a no-op.
     */
    void setSelectionNoNotify(ISelection selection, boolean reveal) {
        Control control = getControl();
        if (control == null || control.isDisposed())
            return;
        setSelectionToWidget(selection, reveal);
        ISelection sel = getSelection();
        firePostSelectionChanged(new SelectionChangedEvent(this, sel));
    } 

}
