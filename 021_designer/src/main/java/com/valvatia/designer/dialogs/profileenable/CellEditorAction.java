/*
 * Strategy that reads the edited value, as a string, out of the control that is the source of a
 * focus event.
 */
package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.events.FocusEvent;

public interface CellEditorAction
{
    public String getValue(FocusEvent e);
}
