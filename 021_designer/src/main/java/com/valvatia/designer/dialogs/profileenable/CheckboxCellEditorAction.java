/*
 * Converts a checkbox's state to a string when it loses focus. It uses the same null fallbacks to
 * the localized true and false strings as CheckboxCellEditor, so both classes map states to the
 * same values.
 */
package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Button;

public class CheckboxCellEditorAction implements CellEditorAction
{
    private static final String VALUE_TRUE = Messages.getString("CheckboxCellEditor.value_true"); //$NON-NLS-1$
    private static final String VALUE_FALSE = Messages.getString("CheckboxCellEditor.value_false"); //$NON-NLS-1$
    
    String selectedValue;
    String unselectedValue;
    
    public CheckboxCellEditorAction(String selectedValue, String unselectedValue)
    {
        this.selectedValue = (selectedValue == null) ? VALUE_TRUE : selectedValue;
        this.unselectedValue = (unselectedValue == null) ? VALUE_FALSE : unselectedValue;
    }
    
    public String  getValue(FocusEvent e)
    {
        // The event source must be a Button, as it is for listeners added through
        // CheckboxCellEditor.addFocusListener.
        Button button = (Button) e.getSource();
        return (button.getSelection()) ? selectedValue : unselectedValue; 
    }

}
