package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** Button - a widget that implements a button with a label.
 * <pre>Can handle the following arguments:
 * <b>label</b> - the text to set into the button
 * </pre>
 *
 */
public class ButtonWidget extends AbstractButtonWidget {

    /** Update the label on the button.
     * @param data String to set into button.
     */
    public void setData(Object data) {
        // Arguments can arrive before the control is created; a label sent then is not kept.
        if (buttonControl==null) return;

        if (data != null) {
            buttonControl.setText(data.toString());
            // Re-layout the parent because the new text can change the button's preferred width.
            buttonControl.getParent().layout(true);
        }
        
    }

    /** Return the label of the button
     * @return String containing label of the button.
     */
    public Object getData() {
        if (buttonControl==null) return null;
        return buttonControl.getText();
    }
    
    /** Handles arguments that are specific to ButtonWidget
     * @param name key of the argument
     * @param data data to pass to the argument
     */
    public void setArgument(String name, String data) {

        if (name.equalsIgnoreCase( "label" )) {
            setData( data );
        }
        // The label argument is also passed on to the superclass.
        super.setArgument( name, data );
    }

    /** Create the button.
     * @param parent The composite to add the button
     * @return the created button
     */
    protected Button createButtonControl(Composite parent) {
        Button button = new Button(parent,SWT.PUSH | SWT.BORDER);
        button.addSelectionListener(this);
        GridData gd  = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        button.setLayoutData(gd);
        return button;
    }

}
