package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.IChooserWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A base chooser dialog with shell creation and control button methods.
 */
public abstract class AbstractChooserDialog implements IChooserDialog {
	protected Shell shell;
	protected IChooserWidget chooser;
	/**
	 * This is null after Cancel. open passes it to getReturnString.
	 */
	String selectedValue;
	SelectionListener okListener;

	protected static final String DEFAULT_HELP_CONTEXT_ID= "reference_chooser";  //$NON-NLS-1$

	/**
	 * Creates a new AbstractChooserDialog
	 * @param widget the control that launches this dialog
	 */
	public AbstractChooserDialog(IChooserWidget widget) {
		this.chooser=widget;
	}
	
	/**
	 * Creates a composite below the last control created (e.g. the link list) with
	 * two buttons in it: OK and Cancel.
	 */
	protected void createControlButtons() {
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		composite.setLayout(layout);
		
		Button okButton;
		okButton = new Button(composite, SWT.PUSH );
		okButton.setText(Messages.getString("AbstractChooserDialog.OK_2")); //$NON-NLS-1$
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// okButton pressed.  Close, keeping the current selection.
				close();
			}
		});
		
		Button cancelButton = new Button(composite, SWT.PUSH );
		cancelButton.setText(Messages.getString("AbstractChooserDialog.Cancel_3")); //$NON-NLS-1$
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// cancelButton pressed.  Clear the selection and close.
				selectedValue = null;
				close();
			}
		});
		
		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton( okButton );

	}
	
	/**
	 * Creates the title, initial location and initial size of the shell that this
	 * composite uses to build itself.
	 * @param title the title to use for the shell to create
	 */
	protected void createShell(String title) {
		// Walks up to the top-level composite so its bounds limit where the dialog is placed.
		final Shell parentShell= chooser.getContext().getParent().getShell();
		Composite comp = chooser.getContext().getParent();
		while (comp.getParent()!=null)
			comp=comp.getParent();
		Rectangle rect = comp.getBounds();
		
		//TODO: make the initial size and padding prefs or at least constants
		shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL);
		shell.setText(title);
		shell.setLayout(new GridLayout(1, false));
		// This 275x350 size is also used for placement below, so the numbers must stay in step.
		shell.setSize(275,350);
		
		Point buttonLoc= chooser.getControl().toDisplay(chooser.getButtonLocation());
		// The dialog's right edge lines up with the chooser button. For example, a button at x=600
		// puts the dialog at x=325.
		int dialogX = buttonLoc.x - 275;
		int dialogY = buttonLoc.y;
		
		//keep the dialog within the bottom of the top-level composite
		if ((dialogY + 350) > (rect.height + rect.y))
			dialogY = Math.max(rect.height + rect.y - 350, 5);
		shell.setLocation(new Point(dialogX, dialogY));
		
		DesignerContext.getInstance().setHelpIDForControl(shell, DEFAULT_HELP_CONTEXT_ID);
	}
	
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.IChooserDialog#getTitle()
	 */
	public String getTitle() {
		// shell exists only after open has called createShell. Before that, getTitle and setTitle
		// have no shell to use.
		return shell.getText();
	}
	
	/**
	 * Fragment method to create the list selection UI in the dialog
	 * @param composite
	 */
	protected abstract void populateChooserData(final Shell composite);


	/**
	 * Default implementation of the synchronous <code>open</code> method from
	 * the IChooserDialog interface, providing a shell-creation, message-pump,
	 * and cancel button implementation.
	 */
	public String open() {
		// Each call builds a new shell and blocks until that shell is disposed. Closing through
		// the window trim keeps selectedValue as it was.
		createShell(chooser.getTitle());
		populateChooserData(shell);
		// This must run after populateChooserData so the buttons appear below the chooser's
		// controls in the one-column grid.
		createControlButtons();
		shell.open();
		final Display display = shell.getDisplay();
		while ( !shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return getReturnString(selectedValue);
	}

	/**
	 * Uses the strategy pattern to let the calling code control the string value
	 * returned by the open method.
	 * @param value the value currently selected by the user
	 * @return the string value that the open method should return to its caller.
	 */
	abstract protected String getReturnString(String value);
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.IChooserDialog#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		shell.setText(title);
	}


	/**
	 * Sets the selected value to be returned by the open method.
	 */
	public void setSelectedValue(String selectedValue) {
		this.selectedValue = selectedValue;
	}
	
	/**
	 * Gets the current selected value 
	 */
	public String getSelectedValue() {
		return selectedValue;
	}
		
	/**
	 * Closes and disposes this shell.
	 */
	public void close() {
		// Calling close after the shell is disposed does nothing.
		if (!shell.isDisposed()) {
			shell.close();
		}
	}
	
	/**
	 * Returns the shell that holds the UI for this chooser.
	 */
	public Shell getShell() {
		return shell;
	}
		
	/**
	 * Stores the selection listener for the OK button.
	 */
	public void setOkButtonActionHandler(SelectionListener listener) {
		this.okListener = listener;
	}

}
