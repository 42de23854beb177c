package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.ChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.TreeActionHandler;
import com.valvatia.designer.eclipse.actions.TextActionHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

/**
 * Text field with a button that opens a chooser dialog. Each keystroke sends a type 1 event; a
 * committed change sends type 0, on focus loss or after the dialog.
 */
public abstract class AbstractChooserWidget extends AbstractBuilderWidget
		implements
			BuilderWidgetChangedListener,
			SelectionListener,
			FocusListener,
			ModifyListener,
			IChooserWidget,
			ICompositeWidget {

	private Composite composite;
	protected Text text;
	private Button button;
	protected boolean modified = false;
	protected String originalData;
	protected boolean contained;
	private  boolean append = false;
	private boolean defualtTab = false;
	private boolean allowNonLeafSelection;

	public void initializeWidget(BuilderWidgetContext context) {

		super.initializeWidget(context);

		composite = new Composite(context.getParent(), SWT.NONE);
		composite.setBackground(context.getParent().getBackground());
		GridLayout gLayout = new GridLayout(3, false);
		gLayout.marginHeight = 0;
		gLayout.marginWidth = 0;
		composite.setLayout(gLayout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		text = new Text(composite, SWT.SINGLE|SWT.BORDER);
		text.addFocusListener(this);
		text.addModifyListener(this);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        TextActionHandler tah = TextActionHandler.getInstance();
        if(tah!=null){
    		tah.addText(text);
        }
		initControl();
		// initControl may set the text, which fires modifyText because the listener is already
		// attached. Clearing the flag here keeps initial content from counting as a user edit.
		modified = false;

		// contained is read only here, so it must be set before initializeWidget runs. Without the
		// button, getButtonLocation throws NullPointerException.
		if(contained)return;

		button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("IChooserWidget.Ellipse_1")); //$NON-NLS-1$

		button.addSelectionListener(this);
		composite.pack();
	}
	
	public Object getData() {
		return text.getText();
	}

	public void setData(Object data) {
		if(null == data){
			text.setText("");
		}else{
			if (data instanceof String) {
				text.setText(((String)data));
			} else {
				text.setText(data.toString());
			}
		}
	}

	public Control getControl() {
		return text;
	}

	public Control getCompositeControl() {
		return composite;
	}

	public void modifyText(ModifyEvent event) {
		modified = true;
		
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
		notifyAllListeners(widgetEvent);
		
	}

	public void setArgument(String name, String data) {
		if("contained".equalsIgnoreCase(name)){
			contained = true;
		}else if("append".equalsIgnoreCase(name)){
			// Only "true", in any letter case, turns append on; any other value turns it off.
			append = "true".equalsIgnoreCase(data) ? true : false;
		}

        // Every argument, including contained and append, is also passed up to the base class.
        super.setArgument(name, data);
    }


	/**
	 * Sent when the text field has input focus
	 */
	public void focusGained(FocusEvent event) {

		if(!modified){
			// The baseline is taken only when there are no pending edits, so focusing again
			// mid-edit still compares against the value from before the edit.
			originalData = (String) getData();
		}

	}

	/**
	 * Sent when the text field loses input focus
	 */
	public void focusLost(FocusEvent event) {
		if (modified) {
			if (!((String)getData()).equals(originalData)) {

				BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
				notifyAllListeners(widgetEvent);
				
				originalData = (String) getData();
				modified = false;

			}
		}
	}

	public String getTextValue() {
		return  text.getText();
	}

	/**
	 * Sent when selection occurs in the control.
	 * <p>
	 * When <code>widgetSelected</code> is called, the item field of the event object
	 * is valid.  When a <code>SWT.CHECK</code> or <code>SWT.RADIO</code> button
	 * has been selected or deselected, the <code>SWT.Selection</code> receiver
	 * is called with the item field of the event object set to the widget.
	 * If the widgets checked state has 'grayed' this field will be -1 if the
	 * button state has changed to 'grayed'.
	 * </p>
	 *
	 * @param se the event data for the receiver
	 */
	public void widgetSelected(SelectionEvent se) {
		// A null result means the dialog was closed without a pick. Typed edits can still differ
		// from the baseline, so the text is compared anyway.
		String pickedData = showDialog();
		boolean notifyChanged = false;

		if(null != pickedData){
            if(append){
				text.append(pickedData);
            } else {
        		text.setText(pickedData);
            }

			if(!pickedData.equals(originalData)){
				notifyChanged = true;
			}

		} else {
			if(!text.getText().equals(originalData)){
				notifyChanged = true;
			}
		}
		
		// Puts focus back on the field with the caret after the last character.
		if (text != null && !text.isDisposed()) {
			text.setFocus();
			text.setSelection(text.getCharCount());
		}
			
		// Resetting the baseline and the flag stops focusLost from sending a second type 0 event
		// for the same value.
		if(notifyChanged) {
			BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
			notifyAllListeners(widgetEvent);
			
			originalData = (String) getData();
			modified = false;
		}

	}


	public String showDialog(){
		ChooserDialog dialog = new ChooserDialog(this);
		return dialog.open();
	}

	public abstract Control createChooserData(Composite parent, IChooserDialog dialog);

	/**
	 * Sent when default selection occurs in the control.
	 * <p>
	 * For example, on some platforms default selection occurs in a List when the user
	 * double-clicks an item or types return in a Text.  On some platforms, the event
	 * occurs when a <code>SWT.CHECK</code> or <code>SWT.RADIO</code> button is selected
	 * and this corresponds to the <code>SWT.DefaultSelection</code> event for those platforms.
	 * When the event occurs, the item field of the event object is valid.
	 * </p>
	 *
	 * @param se the event data for the receiver
	 */
	public void widgetDefaultSelected(SelectionEvent se) {
	}

	public String formatReturnString(String data) {
		return data;
	}

	/**
	 * Method createTree
	 * @param composite
	 * @param dialog
	 * @return Tree
	 */
	protected Tree createTree(Composite composite, IChooserDialog dialog) {
		Tree tree = new Tree(composite, SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		// The handler gets allowNonLeafSelection, which decides whether inner tree nodes can be
		// picked.
		TreeActionHandler treeHandler = new TreeActionHandler(tree, dialog, this.getAllowNonLeafSelection());
		((AbstractTreeActionHandler) treeHandler).addAllListeners();

		return tree;
	}

	/**
	 * @return whether non-leaf tree nodes may be selected
	 */
	protected boolean getAllowNonLeafSelection() {
		return allowNonLeafSelection;
	}

	/**
	 * @param allow
	 */
	protected void setAllowNonLeafSelection(boolean allow) {
		allowNonLeafSelection = allow;
	}

	public void setReadOnly(boolean flag) {
		super.setReadOnly(flag);
		// Disabling the composite disables the text and the button together.
		composite.setEnabled(!flag);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#toggleEditor()
	 */
	public boolean toggleEditor() {
		return false;
	}

	/**
	 * @return the location of the button used to invoke the property chooser
	 */
	public Point getButtonLocation() {
		return button.getLocation();
	}


	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener#builderWidgetChanged(com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent)
	 */
	public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
		notifyAllListeners(e);
	}
	
	public abstract String getTitle();

}
