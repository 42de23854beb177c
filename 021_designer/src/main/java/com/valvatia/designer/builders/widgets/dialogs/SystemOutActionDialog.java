/*
 * Lets the user edit the value of a SystemOut action. The constructor strips the "SystemOut!"
 * prefix from the incoming value with parseReturn and stores the bare text as the selected value.
 * createDialogData builds an IndirectInput prefilled with that text and offered the context's
 * arguments. dialogOK adds the prefix back with formatReturn, and callers read the result through
 * getReturnValue. dialogOK and isValidInputState read the input field created in createDialogData,
 * so they depend on it having run first.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IBuilderWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for entering the value of a SystemOut action.
 */
public  class SystemOutActionDialog extends AbstractInputDialog {
    private static final String TITLE = Messages.getString("SystemOutActionDialog.Set_Return_Value"); //$NON-NLS-1$
    private static final String SOURCE_LABEL =Messages.getString("SystemOutActionDialog.Value"); //$NON-NLS-1$
    private static final String SYSTEMOUT = "SystemOut"; //$NON-NLS-1$
    /**
     * The full prefix is "SystemOut!". formatReturn tests for all of it, while parseReturn tests
     * only for "SystemOut".
     */
    private static final String SYSTEMOUT_PREFIX =SYSTEMOUT+"!"; //$NON-NLS-1$

    private static final int DIALOG_WIDTH =400;
    /**
     * Created in createDialogData, not in the constructor, so it is null until the dialog content
     * has been built.
     */
    private IndirectInput returnValue;

    public SystemOutActionDialog(Shell parent, IBuilderWidget widget, String value) {
    	super(parent, TITLE, widget);
        // The prefix is removed before storing so that the input field shows only the user's own
        // text.
        setSelectedValue(parseReturn(value));
        setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
    }

    protected void createDialogData() {
        Composite parent = new SizedComposite(shell, SWT.NONE, DIALOG_WIDTH, 50);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        parent.setLayout(layout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gridData.horizontalSpan = 2;
        parent.setLayoutData(gridData);

	    // The field starts from the selected value stored by the constructor, which is already
	    // stripped of its prefix.
	    this.returnValue = new IndirectInput(parent, SOURCE_LABEL, getSelectedValue(), widget.getContext().getArguments());
    }

    protected void dialogOK() {
        // For example, "hello" becomes "SystemOut!hello", a value that already starts with
        // "SystemOut!" is kept as it is, and null becomes "".
        setSelectedValue(formatReturn(returnValue.getValue()));
    }

    public String getReturnValue() {
        return getSelectedValue();
    }

    /***************************************************************************
     * Adds the "SystemOut!" prefix when the value does not have it yet.
     **************************************************************************/
    private String formatReturn(String val) {
        if (val == null) {
            return ""; //$NON-NLS-1$
        } else if (! val.startsWith(SYSTEMOUT_PREFIX)) {
            return SYSTEMOUT_PREFIX+val;
        }
        return val;
    }

    /**
     * Get the given value without the SystemOut! prefix (used to populate
     * the input field)
     */
    private String parseReturn(String val) {
        if (val == null) {
            return ""; //$NON-NLS-1$
        } else if (! val.startsWith(SYSTEMOUT)) {
            return val;
        }

        // remove "SystemOut" plus the following character and any surrounding white space
        val = val.substring(SYSTEMOUT.length() + 1).trim();
        if (val.indexOf('!') == 0) {
            val = val.substring(1).trim();
        }
        return val;
    }

    protected String getHelpContextID() {
        return "set_systemout_value_chooser"; //$NON-NLS-1$
    }


    protected boolean isValidInputState() {
        // String concatenation turns the value into text before its length is checked. An empty
        // entry makes the input state invalid.
        String rv = "" + returnValue.getValue(); //$NON-NLS-1$
        return (rv.length() > 0);
    }
}
