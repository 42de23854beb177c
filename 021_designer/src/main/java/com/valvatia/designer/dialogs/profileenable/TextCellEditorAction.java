package com.valvatia.designer.dialogs.profileenable;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/*******************************************************************************
 * Get the text value from the cell editor.
 ******************************************************************************/

public class TextCellEditorAction implements CellEditorAction
{
  /**
   * Get the value from the cell editor. The event source is expected to be
   * the text field of the cell editor.
   * 
   * @param e The event from the text cell editor
   * @return The value in the cell editor.
   */
  public String getValue(FocusEvent e)
  {
    // The source is expected to be the editor's Text, since TextCellEditor.addFocusListener
    // registers listeners on its text field. Any other source fails the cast.
    return ((Text)e.getSource()).getText();
  }
}
