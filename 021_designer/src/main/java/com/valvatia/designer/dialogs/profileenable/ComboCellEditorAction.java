/*
 * Returns the text currently shown in the combo that lost focus; the event source must be a CCombo
 * or the cast fails.
 */
package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;

public class ComboCellEditorAction implements CellEditorAction
{
    public ComboCellEditorAction()
    {
        
    }
    public String  getValue(FocusEvent e)
    {
        CCombo combo = (CCombo) e.getSource();
        return combo.getText(); 
    }

}
