package com.valvatia.designer.eclipse.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A message dialog that shows the full error text in a scrollable, read-only text area below a
 * fixed heading. The user can resize it.
 */
public class GenerationErrorDialog extends MessageDialog {

	protected String errorData;
	final int MIN_X = 600;
	final int MIN_Y = 200;

	/**
	 * Creates a new resizable dialog showing the generation errors given in
	 * <code>dialogMessage</code> in a text area.
	 * 
	 * @param parentShell        the parent shell
	 * @param dialogTitle        the dialog's title
	 * @param dialogTitleImage   the dialog's title image, or null
	 * @param dialogMessage      the error text shown in the text area
	 * @param dialogImageType    one of the message <code>MessageDialog.X_ICON</code> constants
	 *  indicating which icon to use for this dialog, or
	 *  <code>MessageDialog.NONE</code> to indicate that the
	 *  dialog should not have an icon.
	 * @param dialogButtonLabels an array of labels for the buttons in the button bar
	 * @param defaultIndex       the index in the button label array of the default button
	 */
	public GenerationErrorDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {

		// The dialog's own message is always the fixed Generation_Errors heading. The caller's
		// text goes only into the text area.
		super(
			parentShell,
			dialogTitle,
			dialogTitleImage,
			Messages.getString("GenerationErrorDialog.Generation_Errors"), //$NON-NLS-1$
			dialogImageType,
			dialogButtonLabels,
			defaultIndex);
		this.errorData = dialogMessage;
		// Adding SWT.RESIZE lets the user enlarge the shell to read long error output.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/* (non Javadoc)
	 * @see org.eclipse.jface.dialogs.MessageDialog#createCustomArea(Composite)
	 */
	protected Control createCustomArea(Composite parent) {
		final Text textarea = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL );
		textarea.setText(errorData);

		// The hints make the text area start at 600 by 200 pixels, and FILL_BOTH lets it grow with
		// the shell.
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = MIN_X;
		data.heightHint = MIN_Y;
		textarea.setLayoutData(data);

		// Each dialog creates and owns this font, so it must be disposed with the text area below
		// or the OS font handle leaks.
		final Font font = new Font(
			parent.getShell().getDisplay(),
			"courier new",
			9,
			SWT.NORMAL);
		textarea.setFont(font);
		textarea.addDisposeListener(new DisposeListener() {
		
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		
		});
		textarea.setBackground(
			parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		final Shell shell = parent.getShell();
		// keep the shell at least MIN_X pixels wide
		shell.addControlListener(new ControlAdapter() {
		
			// setSize raises this event again, but the width is then MIN_X, so the second call
			// changes nothing. Only the width is enforced. The height may shrink below MIN_Y.
			public void controlResized(ControlEvent e) {
				Point p = shell.getSize();
				boolean resize = (p.x < MIN_X);
				if (p.x < MIN_X) {
					p.x = MIN_X;
				}
				if (resize) {
					shell.setEnabled(false);
					shell.setSize(p);
					shell.setEnabled(true);
				}
			}
		
		});

		return parent;
	}

	/**
	 * Convenience method to open an error dialog as specified by the parameters.
	 * 
	 * @param parent		the parent shell of the dialog, or null if none
	 * @param title		the dialog's title
	 * @param message		the error text
	 */
	public static void openError(Shell parent, String title, String message) {
		GenerationErrorDialog dialog =
			new GenerationErrorDialog(
				parent,
				title,
				null,
				message,
				MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL },
				0);
		dialog.open();
	}
}
