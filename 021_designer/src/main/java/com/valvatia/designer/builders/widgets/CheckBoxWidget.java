package com.valvatia.designer.builders.widgets;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** CheckBox - a widget that implements a checkbox. The argument listData
 * can contain a list of at least two elements, the first representing the
 * value of a checked checkbox, and the second representing the value of an
 * unchecked checkbox.<br>
 *
 * If the listData argument is not set an unchecked checkbox will result in a
 * value of false being assigned. And a checked checkbox will result in the value of
 *   true being assigned.<br>
 *
 * If the value contained in the argument selectItem matches the checked value
 * then the checkbox will be checked. Otherwise the box will be shown as unchecked.
 */
public class CheckBoxWidget extends AbstractButtonWidget implements
    IIndirectable {

    //These are the values that indicate a checked state and unchecked state of the checkbox.
    //defaults are "true" for checked and "false" for unchecked.  The list data argument
    //can change these values.
    private String trueValue = "true";
    /**
     * Both values are replaced together by the first two entries of listData or listDataObject.
     */
    private String falseValue = "false";

    /** Take the value passed in and checked or uncheck the boolean according to that value.
     * @param data Any type of object.
     */
    public void setData(Object data) {
        if (buttonControl==null) return;

        if (data != null) {
            // The comparison ignores case, so with trueValue "Yes" the data "YES" checks the box.
            // Any other text, including falseValue, leaves it unchecked.
            buttonControl.setSelection(data.toString().equalsIgnoreCase(trueValue));
        } else {
            buttonControl.setSelection(false);
        }
    }

    /** Return the state that the checkbox is in, either the "true" value or the "false" value.
     */
    public Object getData() {
        if (buttonControl==null) return null;
        if (buttonControl.getSelection()) {
            // Returns the configured strings, not a Boolean, so callers get whatever listData
            // defined.
            return trueValue;
        } else {
            return falseValue;
        }

    }

    /** Set checkbox specific arguments.  If selectItem is sent then the checkbox is either checked
     * or unchecked depending on the state message in the argument.  If listData is sent then the
     * checked and unchecked value are defined in the list.
     */
    public void setArgument(String name, String data) {
        //if the argument is for the list of values, parse to get the checked and
        //unchecked values.
        if (name.equalsIgnoreCase("listData")) {
            //set the values
            setValues(data);
        } else if (name.equalsIgnoreCase("selectItem")) {
            //if the item was selected, then call setdata with value.
            setData(data);
        }
        // Every argument is still forwarded to the superclass, including the two handled here.
        super.setArgument(name, data);

    }

    /** Handle the list argument if sent in as a Collection and not a string.
     * @param name
     * @param data
     */
    public void setArgument(String name, Collection data) {
        if (name.equalsIgnoreCase("listDataObject")) {
            //set the values
            setValues(data);
        }
        super.setArgument(name, data);

    }

    /** Convenience function to put off the list parsing.
     * @param newValuesObj
     */
    private void setValues(Object newValuesObj) {
        if (newValuesObj == null)
            return;

        Collection newValues = null;
        // Only a String or a Collection is used. Any other type leaves both values unchanged.
        if (newValuesObj instanceof String) {
            //parse the list into a list
            newValues = parseDelimitedList((String)newValuesObj);
        } else if (newValuesObj instanceof Collection) {
            newValues = (Collection) newValuesObj;
        }
        //get the first two values to use as the true and false string values.
        //the true value is first in the list.
        //with fewer than two items the values are left unchanged.
        if (newValues != null && newValues.size() > 1) {
            Iterator iter = newValues.iterator();
            // Elements must be Strings or the cast fails. Entries after the second are ignored.
            // The current check state is not re-evaluated, but getData reports the new strings
            // from now on.
            trueValue = (String)iter.next();
            falseValue = (String)iter.next();
        }
    }

    /**
    * @return always true
    */
    public boolean toggleEditor() {
        return true;
    }

    /**Create the checkbox button.
     *
     */
    protected Button createButtonControl(Composite parent) {
        Button button = new Button(parent, SWT.CHECK);
        button.addSelectionListener(this);
        // Give the check box its parent's background so it matches the surrounding composite.
        button.setBackground( context.getParent().getBackground() );
        GridData gd  = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        button.setLayoutData(gd);
        return button;
    }

}
