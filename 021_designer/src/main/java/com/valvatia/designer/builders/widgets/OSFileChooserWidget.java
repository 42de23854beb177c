/*
 * Builds a single-line text field and an ellipsis button in a three-column grid; pressing the
 * button opens an SWT file dialog and writes the chosen path into the field. Each edit marks the
 * widget modified and sends a CHANGING event. A CHANGED event follows only when focus leaves with
 * text that differs from the value captured on focus gain, or when the dialog returns a path that
 * differs from that value. The initialPath, filterExtensions and filterNames arguments only shape
 * the dialog. getData and setData go straight to the text field, so they need initializeWidget to
 * have run first.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.actions.TextActionHandler;
import com.valvatia.util.StringUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

/**
 * Gathers data about files on the file system external to Designer / WebApp objects.
 */
public class OSFileChooserWidget extends AbstractBuilderWidget implements FocusListener, ModifyListener, SelectionListener {

	private Composite composite;
	private Text text;
	private Button button;
	/**
	 * True once the text is edited, until a CHANGED event has been sent.
	 */
	private boolean modified;
	/**
	 * Baseline for deciding whether a change is worth a CHANGED event; refreshed on focus gain.
	 */
	private String originalData = ""; //$NON-NLS-1$
	private String initialPath;
	private String[] filterExtensions;
	private String[] filterNames;
	
	/**
	 * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#initializeWidget(BuilderWidgetContext)
	 */
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		composite = new Composite(context.getParent(), SWT.NONE);
		composite.setBackground(context.getParent().getBackground());
		GridLayout gLayout = new GridLayout(3, false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		composite.setLayout(gLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
		text = new Text(composite, SWT.BORDER | SWT.SINGLE);
		text.addFocusListener(this);
		text.addModifyListener(this);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		TextActionHandler tah = TextActionHandler.getInstance();
		if (tah != null) {
			tah.addText(text);
		}

		initControl();
		// Clearing the flag after initControl means any text set while filling the control does
		// not count as a user edit.
		modified = false;
		button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("IChooserWidget.Ellipse_1")); //$NON-NLS-1$
		button.addSelectionListener(this);
		composite.pack();
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusGained(FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		if (!modified) {
			// The baseline is captured only while no edit is pending, so leaving and re-entering
			// the field mid-edit keeps the value from before the edit.
			originalData = (String) getData();
		}
	}

	/**
	 * @see org.eclipse.swt.events.FocusListener#focusLost(FocusEvent)
	 */
	public void focusLost(FocusEvent event) {
		// This is here to handle the case where the widget loses focus without
		// getting a SelectionEvent, but something has changed (they typed something
		// into the text box)
		if (modified && !((String) getData()).equals(originalData)) {
			BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
			notifyAllListeners(widgetEvent);
			// Reset after reporting, so a second focus loss without new typing sends nothing.
			modified = false;
		}
	}


	/**
	 * @see org.eclipse.swt.events.ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent e) {
		// Typing reports only CHANGING here; CHANGED waits for focus loss or a dialog pick.
		modified = true;
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
		notifyAllListeners(widgetEvent);
	}


	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(SelectionEvent)
	 * Single clicking on a button does not cause a default selection event. 
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}


	/**
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {

		// Detached so that setText with the picked path neither sends CHANGING nor sets modified;
		// it is reattached at the end.
		text.removeModifyListener(this);
		FileDialog dialog = new FileDialog(DesignerUIPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getShell(), SWT.OPEN);

		if (initialPath != null) dialog.setFilterPath(initialPath);
		if (filterExtensions != null) dialog.setFilterExtensions(filterExtensions);
		if (filterNames != null) dialog.setFilterNames(filterNames);
		Object currentData = getData();
		// A non-empty field overrides initialPath; with initialPath "C:\data" and field text
		// "C:\out\a.txt", the dialog opens at the field's path.
		if (currentData != null && currentData.toString().length() > 0) {
			dialog.setFilterPath(currentData.toString());
		}

		boolean notifyChanged = false;
		// Returns null when the dialog is cancelled, leaving the field unchanged and sending no
		// event.
		String pickedData = dialog.open();
		if (null != pickedData) {
			text.setText(pickedData);
			if (!pickedData.equals(originalData)) {
				notifyChanged = true;
			}
		}

		if (null != text && !text.isDisposed()) {
			text.setFocus();
			// Puts the caret after the last character of the refocused field.
			text.setSelection(text.getCharCount());
		}
		
		if (notifyChanged) {
			BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
			notifyAllListeners(widgetEvent);
			// The pick has been reported, so any earlier typing no longer counts as pending.
			modified = false;
		}
		text.addModifyListener(this);
	}
	
	

	/**
	 * @see AbstractBuilderWidget#getControl()
	 */
	public Control getControl() {
		return text;
	}

	/**
	 * Returns the text of the field.
	 */
	public Object getData() {
		return text.getText();
	}

	/**
	 * Sets the text of the field; null clears it.
	 */
	public void setData(Object data) {
		if (null == data) {
			text.setText(""); //$NON-NLS-1$
			return;
		}
		
		if (data instanceof String) {
			text.setText((String) data);
		} else {
			text.setText(data.toString());
		}
	}
	
	/**
	 * Check for the initialPath, filterExtensions and filterNames arguments.
	 */
	public void setArgument(String name, String data) {
		// Other argument names are ignored here.
		if ("initialPath".equalsIgnoreCase(name)) { //$NON-NLS-1$
			this.initialPath = data;
		} else if ("filterExtensions".equalsIgnoreCase(name)) {  //$NON-NLS-1$
			// A comma list such as "*.xml,*.txt" gives two filters, which SWT matches by position
			// with the filterNames entries.
			this.filterExtensions = StringUtil.tokenize(data, ",", false);  //$NON-NLS-1$
		} else if ("filterNames".equalsIgnoreCase(name)) {   //$NON-NLS-1$
			this.filterNames = StringUtil.tokenize(data, ",", false);   //$NON-NLS-1$
		}
	}

}
