/*
 * Contract for a chooser dialog: open returns a string, a selected value can be set and read, and
 * the OK button's handler can be replaced.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Shell;

public interface IChooserDialog {
	public String open();
	public void close();
    public void setSelectedValue(String value);
    public String getSelectedValue();
    public Shell getShell();
    public void setOkButtonActionHandler(SelectionListener listener);
}
