/*
 * Shows a resizable modal dialog with a multi-line, scrollable text box for editing one string
 * value, opened at a fixed 300 by 300 size. open(Handler) stores the callback before opening. OK
 * passes the current text to the handler and closes only if it returns true, while Cancel closes
 * and then notifies the handler.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditText extends Dialog
{
    Text text;
    String initialvalue;
    private static final int SIZE_DEFAULT_WIDTH  = 300; 
    private static final int SIZE_DEFAULT_HEIGHT = 300; 
    Handler handler;

    public EditText(Shell shell, String initialvalue)
    {
        super(shell);
        this.setShellStyle(getShellStyle() | SWT.RESIZE);
        this.initialvalue   = initialvalue;
    }

    public void open(Handler h)
    {
        handler = h;
        open();
    }

    protected Control createContents(Composite parent)
    {
        return super.createContents(parent);
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite comp = (Composite) super.createDialogArea(parent);
        comp.setLayout(new GridLayout());
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));

        text = new Text(comp, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL );
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        // initialvalue must not be null, since SWT's Text.setText rejects null.
        text.setText(initialvalue);

        DesignerContext.getInstance().setHelpIDForControl(comp,"manage_profiles_text_editor");
        
        return comp;
    }
    
    protected void cancelPressed()
    {
        super.cancelPressed();
        // The dialog closes first, then the handler is told.
        if (handler != null) handler.cancel();
    }

    protected void okPressed()
    {
        boolean ok = true;
        // With no handler, OK always closes.
        if (handler != null) ok = handler.ok(text.getText());
        if (ok) super.okPressed();
    }

    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setSize(SIZE_DEFAULT_WIDTH, SIZE_DEFAULT_HEIGHT);
        newShell.setText(Messages.getString("EditText.Edit_Value")); //$NON-NLS-1$
    }

    public interface Handler
    {
        boolean ok(String value);

        void cancel();
    }
}
