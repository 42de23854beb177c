/*
 * Builds a row with a text field and a Choose button; the button opens a directory or file dialog,
 * and a chosen path replaces the text.
 */
package com.valvatia.designer.eclipse.composites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Wrapper to provide a Text editing area with a button to open the FileDialog() or DirectoryDialog()
 */

public class TextWithChooser
{
	public final Text text;
	public final Button button;

	/**
	 * Both widgets sit in their own inner composite, so the parent sees one horizontally filling
	 * cell; textstyle is passed straight to the Text.
	 */
	public TextWithChooser(Composite parent, int textstyle, final boolean justDirectories)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout layout = new GridLayout(2, false);
		// Zero margins mean the inner composite adds no padding around the text and button.
		layout.marginHeight = layout.marginWidth = 0;
		composite.setLayout(layout);
		
		text = new Text(composite, textstyle);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("TextWithChooser.Choose")); //$NON-NLS-1$
		button.addSelectionListener(new SelectionAdapter()
		{
			// Reassigned on every click before it is read, so an earlier click's result never
			// carries over.
			String ret = null; 

			public void widgetSelected(SelectionEvent e)
			{
				if(justDirectories)
				{
					DirectoryDialog dialog = new DirectoryDialog(text.getShell());
					ret = dialog.open();
				}
				else
				{
					FileDialog dialog = new FileDialog(text.getShell());
					ret = dialog.open();
				}

				// The dialog returns null on cancel, which leaves the current text unchanged;
				// focus returns to the text either way.
				if(ret != null)
				{
					text.setText(ret);
				}
				text.setFocus();
			}
		});
	}
	
	/**
	 * Toggles both widgets together so the button cannot fill a disabled field.
	 */
	public void setEnabled(boolean enabled)
	{
		button.setEnabled(enabled);
		text.setEnabled(enabled);
	}
}
