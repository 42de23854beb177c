/*
 * A white composite holding one check button, which maps a string value to the checked state and
 * back. The box is checked only when the value equals the selected string, and getValue returns
 * the selected or the unselected string. Null constructor strings fall back to localized true and
 * false defaults. Focus listeners are registered on the button, so focus events come from it,
 * which is what CheckboxCellEditorAction casts the event source to.
 */
package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class CheckboxCellEditor extends ProfileCellEditor
{
    private static final String VALUE_TRUE = Messages.getString("CheckboxCellEditor.value_true"); //$NON-NLS-1$
    private static final String VALUE_FALSE = Messages.getString("CheckboxCellEditor.value_false"); //$NON-NLS-1$
    
    Button checkbox;
    String initValue;
    String selectedValue;
    String unselectedValue;
    

    public CheckboxCellEditor(Composite parent, String initValue, String selectedValue, String unselectedValue, final String checkboxText)
    {
        super(parent, SWT.NONE);
        setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        this.selectedValue = (selectedValue == null) ? VALUE_TRUE : selectedValue;
        this.unselectedValue = (unselectedValue == null) ? VALUE_FALSE : unselectedValue;
        // A null initial value is replaced by the false default, so the box starts checked only if
        // that default equals selectedValue.
        this.initValue = (initValue == null) ? VALUE_FALSE : initValue;
        checkbox = new Button(this, SWT.CHECK);
        checkbox.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        if (checkboxText!= null)
            checkbox.setText(checkboxText);
        checkbox.setSelection(this.initValue.equals(this.selectedValue));
      
        // Prevent traversal on escape and return
        checkbox.addTraverseListener(
            new TraverseListener()
            {
                public void keyTraversed(TraverseEvent e)
                {
                    // Vetoing these traversals keeps Escape and Return with the checkbox instead
                    // of letting the shell act on them, for example by activating a default
                    // button.
                    if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN)
                        e.doit = false;
                }
        });
        
        setLayout(new CellLayout());
    }
    public String getValue()
    {
        
        return checkbox.getSelection()? selectedValue : unselectedValue;
    }
    public void setValue(String s)
    {
        if (s != null && s.equals(selectedValue))
            checkbox.setSelection(true);
        else
            checkbox.setSelection(false);          
    }
    
    /**
     * Registers on the checkbox rather than the composite, because the button is the control that
     * takes focus.
     */
    public void addFocusListener(FocusListener listener)
    {
        checkbox.addFocusListener(listener);
    }
 
    
    private class CellLayout extends Layout {
        public void layout(Composite editor, boolean force) {
            Rectangle bounds = editor.getClientArea();
            // The checkbox fills the whole client area.
            checkbox.setBounds(0, 0, bounds.width, bounds.height);
        }
        public Point computeSize(Composite editor, int wHint, int hHint, boolean force) {
            // When both hints are given they are used as is; otherwise the size is the checkbox's
            // preferred size.
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
                return new Point(wHint, hHint);
            Point checkboxSize = checkbox.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
            return new Point(checkboxSize.x,checkboxSize.y);
        }
    }
    
}
