/*
 * Drop assistant for the navigator that accepts no drops: validateDrop returns CANCEL_STATUS for
 * every target, operation and transfer type, and handleDrop does nothing.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

public class FactoryTreeDropAssistant extends CommonDropAdapterAssistant {

    public FactoryTreeDropAssistant() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#handleDrop(org.eclipse.ui.navigator.CommonDropAdapter, org.eclipse.swt.dnd.DropTargetEvent, java.lang.Object)
     */
    public IStatus handleDrop(CommonDropAdapter aDropAdapter, DropTargetEvent aDropTargetEvent, Object aTarget) {
        // Returns null without reading the adapter, the event or the target.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
     */
    public IStatus validateDrop(Object target, int operation, TransferData transferType) {
        
        return Status.CANCEL_STATUS;
    }

}
