/*
 * Builds a modal SWT dialog that shows one row of a ListInputWidget's data model as a column of
 * profileable editors, and writes the profile entries and values back when OK is pressed. open()
 * stacks description labels and a header naming the builder input and the 1-based row number.
 * Below them come one editor for row enablement, then one per table column, then one per extra
 * edit widget of the data model. Each editor is backed by an InputEntity built from the row's
 * current value and profile entry, and the entities list keeps them in creation order. The
 * write-back loop relies on that order: index 0 is the row enablement entry and index n is column
 * n - 1. open() blocks in its own event loop until the shell is disposed, and the discardChanges
 * flag, which the OK button clears, decides whether anything is written.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.ProfileableEntityComposite;
import com.valvatia.designer.builders.ProfileableEntityCompositeContext;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.ListInputWidget;
import com.valvatia.generation.ProfileableEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog brings up the inputs for a single row of a table for editing.  
 * 
 */
public class ProfileRowOfListInputDialog
{
   /**
    * Localized instruction text shown at the top of the dialog; DESCRIPTION2 follows below it and
    * TITLE becomes the shell title.
    */
   private static final String DESCRIPTION1 = Messages.getString("ProfileRowOfInputsDialog.This_dialog_allows_you_to_choose._1"); //$NON-NLS-1$  
   private static final String DESCRIPTION2 = Messages.getString("ProfileRowOfInputsDialog.Click_the_profile_enable_icon._2"); //$NON-NLS-1$  
   private static final String TITLE = Messages.getString("ProfileRowOfInputsDialog.Profile_Row_of_Inputs_3"); //$NON-NLS-1$ 
   
   /**
    * Supplies the parent shell, the model context, the builder input definition and the cell
    * editor class and arguments for each column.
    */
   private ListInputWidget widget;
   /**
    * Table model that is read for the row's current values and profile entries and written back on
    * OK.
    */
   private ListInputWidget.ListInputDataModel dataModel;
   /**
    * Zero-based index of the edited row; it is shown to the user as row + 1.
    */
   private int row;
   /**
    * Created in open(); the button listeners close it, which ends the event loop.
    */
   Shell shell;
   
   
   /**
    * Pixel margins used both for the shell's FormLayout margins and for the offsets between
    * stacked controls.
    */
   private static final int INSET_X = 4;
   private static final int INSET_Y = 6;
   /**
    * Passed as the label widget of every ProfileableEntityCompositeContext and used as the editor
    * of the status entity.
    */
   private static final String LABEL_WIDGET = "com.valvatia.widget.Label"; //$NON-NLS-1$
   private static final String TEXT_WIDGET = "com.valvatia.widget.TextField"; //$NON-NLS-1$
   
   /**
    * Only stores the references; no SWT controls exist until open() is called.
    */
   public ProfileRowOfListInputDialog(ListInputWidget widget, ListInputWidget.ListInputDataModel dataModel, int row)
   {
      this.widget = widget;
      this.dataModel = dataModel;
      this.row = row;
   }

   // UI fields
   private InputEntity statusEntity;
   
   /**
    * Opens the dialog and applies the values made in the dialog.
    * 
    * @return boolean false if dialog was canceled (no changes made), 
     * 				  true if OK was hit (changes made)
    */
   public boolean open()
   {
      // The dialog is parented on the shell that holds the list widget's control, so PRIMARY_MODAL
      // blocks input to that window while the dialog is open.
      Shell parent = widget.getControl().getShell();
      
		// create the underlying shell
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL );
		shell.setText(TITLE);
		
		// FormLayout lets each control be attached below the previous one through alignBelow; only
		// the first label is anchored to the shell's top edge.
		FormLayout master = new FormLayout();
		master.marginHeight = INSET_Y;
		master.marginWidth = INSET_X;
		shell.setLayout(master);
		
      // explanation labels
		Label title = new Label(shell, SWT.WRAP);
		title.setText(DESCRIPTION1);
		FormData fd = new FormData();
		fd.top = new FormAttachment(0,INSET_Y);
		fd.left = new FormAttachment(0,INSET_X);
		fd.right = new FormAttachment(100,-INSET_X);
		title.setLayoutData(fd);

		Label title2 = new Label(shell, SWT.WRAP );
		title2.setText(DESCRIPTION2);
		alignBelow(title2, title);
		
		
		// spacer
		Label spacer = new Label(shell, SWT.NONE);
		alignBelow(spacer, title2);

		// text header
		Label info = new Label(shell, SWT.NONE);
		ProfileableEntity inputDef = widget.getContext().getProfileableEntity();
		String prompt = inputDef.getPrompt();
		// Falls back to the input's name when the prompt is null or empty, e.g. prompt "" and name
		// "Items" gives a header ending in "Items".
		if ( prompt == null || prompt.length() == 0 )
			prompt = inputDef.getName();
			
		info.setText(Messages.getString("ProfileRowOfInputsDialog.Builder_Input___6") + prompt); //$NON-NLS-1$
		alignBelow(info, spacer);
		
		Label info2 = new Label(shell, SWT.NONE);
		// row is zero-based, so row 0 is displayed as row number 1.
		info2.setText(Messages.getString("ProfileRowOfInputsDialog.Row_Number___7") + (row + 1)); //$NON-NLS-1$
		alignBelow(info2, info);
		
      // Inputs
		Composite editors = new Composite(shell, SWT.NONE);
		// A single-column grid gives each ProfileableEntityComposite its own row, so the editors
		// stack vertically 1 pixel apart.
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 1;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		// This GridData is replaced by the FormData that alignBelow sets on the next line.
		editors.setLayoutData(new GridData(GridData.FILL_BOTH));
		editors.setLayout(gl);
		alignBelow(editors, info2);
		
		// keep track of the labels so we can fix their widths to align the inputs
		java.util.List labels = new ArrayList();
		// Minimum label width in pixels; it grows to the widest measured label so that all editors
		// start in the same column.
		int maxWidth = 100;
	   java.util.List entities = new ArrayList();
	
	   // Add a "Status" row
		String currentEnablement = dataModel.getRowEnablementProfileEntry(row);
		// The status entity starts at "true" and must be added to entities first, because the
		// write-back loop treats index 0 as the enablement entry.
		statusEntity = new InputEntity("status", Messages.getString("ProfileRowOfInputsDialog.Row_Enabled_9"), "true",  LABEL_WIDGET, null, 1, currentEnablement);  //$NON-NLS-1$  //$NON-NLS-2$
		entities.add(statusEntity);
		ProfileableEntityCompositeContext statusCtx =
			new ProfileableEntityCompositeContext(LABEL_WIDGET,
													statusEntity,
													widget.getContext().getModelContext(),
													null,
													null,
													new BuilderCallEditorEventHandler(),
											 		"Row"+String.valueOf(row) ); //$NON-NLS-1$
		// The status label is collected for alignment but never measured, so it is widened to
		// maxWidth and does not affect it.
		ProfileableEntityComposite statusComposite = new ProfileableEntityComposite(editors, SWT.NONE, statusCtx);
		labels.add(statusComposite.getLabel());
		statusComposite.setLayoutData(new GridData());
		// Whenever the status widget changes while it has no profile entry, its data is set back
		// to "true".
		constrainWidgetValue(statusComposite.getWidget(), "true"); // reset to true if not profileable
		
		// One editor per table column, in column order; the entity for column i lands at index i +
		// 1 of entities.
		for ( int i = 0; i < dataModel.getColumnCount(); i++ ) 
		{
			// Turns a camel-case column name into spaced words for the label, e.g. "firstName"
			// becomes "first Name".
			String colName = makeNiceName(dataModel.getColumnName(i));
			String profileEntry = dataModel.getProfileEntryAt(row, i);
			Object initialValue = dataModel.getValueAt(row, i);
			// Values reach the editor as trimmed strings, so a non-string cell value is shown as
			// its text.
			if ( initialValue != null ) 
				initialValue = initialValue.toString().trim();
			// Uses the column's own cell editor class and arguments, so each field is edited with
			// the same widget type as its table cell.
			InputEntity entity = new InputEntity("input" + i, colName, initialValue, widget.getCellEditorClassName(i), widget.getCellEditorArguments(i), 1, profileEntry);   //$NON-NLS-1$

			entities.add(entity);

			// create a profileable entity and proxy to pass down
			ProfileableEntityCompositeContext ctx =
				new ProfileableEntityCompositeContext(LABEL_WIDGET,
														entity,
														widget.getContext().getModelContext(),
														null,
														null,
														new BuilderCallEditorEventHandler(),
														"Row"+String.valueOf(row) ); //$NON-NLS-1$
			// Each composite gets its own context and BuilderCallEditorEventHandler, but all of
			// them share the model context and the name "Row" plus the row index, e.g. "Row2" for
			// row 2.
			ProfileableEntityComposite composite = new ProfileableEntityComposite(editors, SWT.NONE, ctx);
			GridData compGridData = new GridData();
			compGridData.grabExcessHorizontalSpace = true;
			composite.setLayoutData(compGridData);
			Label label = composite.getLabel();
			if ( label != null )
			{
				labels.add(label);
				// Measures the label at its preferred size to track the widest one; null labels
				// are skipped.
				int curWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				maxWidth = Math.max(curWidth, maxWidth);
			}
		}
		// do the same for the edit widgets 
		java.util.List editWidgets = dataModel.getEditWidgets();
		for ( int i = 0; i < editWidgets.size(); i++ )
		{
			ListInputWidget.WidgetData widgetData = (ListInputWidget.WidgetData)editWidgets.get(i);
			String colName = makeNiceName(widgetData.prompt);
			String profileEntry = dataModel.getProfileEntryAt(row, widgetData.inputName);
			Object initialValue = dataModel.getInputValueAt(row, widgetData.inputName);
			if ( initialValue != null ) 
				initialValue = initialValue.toString().trim();
			// Uses the widget's own editor name and arguments; its entity is appended after all
			// the column entities.
			InputEntity entity = new InputEntity("input" + i, colName, initialValue, widgetData.widgetName, widgetData.args, 1, profileEntry); //$NON-NLS-1$

			entities.add(entity);

			// create a profileable entity and proxy to pass down
			ProfileableEntityCompositeContext ctx =
				new ProfileableEntityCompositeContext(LABEL_WIDGET,
														entity,
														widget.getContext().getModelContext(),
														null,
														null,
														new BuilderCallEditorEventHandler(),
														"Row"+String.valueOf(row) ); //$NON-NLS-1$
			ProfileableEntityComposite composite = new ProfileableEntityComposite(editors, SWT.NONE, ctx);
			GridData compGridData = new GridData();
			compGridData.grabExcessHorizontalSpace = true;
			composite.setLayoutData(compGridData);
			Label label = composite.getLabel();
			if ( label != null )
			{
				labels.add(label);
				int curWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				maxWidth = Math.max(curWidth, maxWidth);
			}
		}
		// now, fix up the label widths
		for (Iterator i = labels.iterator(); i.hasNext();)
      {
         Label label = (Label) i.next();
			Object layoutData = label.getLayoutData();
			if ( layoutData != null && layoutData instanceof GridData )
			{
				GridData gd = (GridData)layoutData;
				gd.widthHint = maxWidth;
			}
      }
		// Re-lays out the editors so the new width hints take effect before the shell is packed.
		editors.layout(true);
		
	   // OK Cancel Buttons
		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(Messages.getString("ProfileRowOfInputsDialog.OK_13")); //$NON-NLS_1
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// discardChanges starts as true, so closing the shell any other way (Cancel or the
				// title-bar close) makes open() return false and write nothing.
				discardChanges = false;
				shell.close();
			}
		});
		
		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(Messages.getString("ProfileRowOfInputsDialog.Cancel_14")); //$NON-NLS_1
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		
		// Cancel is pinned to the right edge and OK sits to its left; both are 80 pixels wide and
		// one INSET_Y below the editors.
		final int buttonWidth = 80;
		FormData cancelButtonData = new FormData();
		cancelButtonData.top = new FormAttachment(editors, INSET_Y);
		cancelButtonData.right = new FormAttachment(100, -INSET_X);
		cancelButtonData.width = buttonWidth;
		cancelButton.setLayoutData(cancelButtonData);
		
		FormData okButtonData = new FormData();
		okButtonData.top = new FormAttachment(editors, INSET_Y);
		okButtonData.right = new FormAttachment(cancelButton, -INSET_X);
		okButtonData.width = buttonWidth;
		okButton.setLayoutData(okButtonData);
		
		// Sizes the shell to the preferred sizes of its controls, including the label widths fixed
		// above.
		shell.pack();
		
		// open the dialog
		shell.open();
		// Standard SWT loop: open() does not return until a button closes the shell and it is
		// disposed.
		Display display = shell.getDisplay();
		
		// standard event loop
		while ( !shell.isDisposed() )
			if ( !display.readAndDispatch() )
				display.sleep();

		// updated the io def with the new values.
		if ( discardChanges ) {
		    return false;
		} else
		{
			// Walks entities in creation order: entity 0 is the status row and entity k is column
			// k - 1.
			for ( int entityIndex = 0; entityIndex < entities.size(); entityIndex++ )
			{
				InputEntity entity = (InputEntity)entities.get(entityIndex);
				String profileEntry = ((ProfileableEntityProxy)entity).getProfileEntry();
				if ( entityIndex == 0 ) {
					// the first entity is different; it is 'inputs/status'
					dataModel.setRowEnablementProfileEntry( profileEntry, row );
				} else {
					// the rest are the column values
					int col = entityIndex - 1;
					Object value = ((ProfileableEntityProxy)entity).getObject();
					// A null cell is first set to an empty string, then the profile entry is
					// stored, and the edited value is written last.
					if ( dataModel.getValueAt(row, col) == null )
						dataModel.setValueAt("", row, col); //$NON-NLS-1$
					dataModel.setProfileEntryAt(profileEntry, row, col);
					dataModel.setValueAt(value, row, col);
				}
			}
		}
		// Reached only after OK, whether or not any editor actually changed.
		return true;
   	}
	
	   /**
	    * Returns "" for null and leaves names containing a space as they are; otherwise it inserts
	    * a space before each non-lowercase character that follows a lowercase one, e.g.
	    * "item2Count" becomes "item 2Count" and "URLPath" stays unchanged.
	    */
	   private String makeNiceName(String name)
	   {
			if (name == null)
			{
				return ""; //$NON-NLS-1$
			}
			if (name.indexOf(' ') >= 0)
			{
				return name;
			}
	
			StringBuffer newName = new StringBuffer(name.length() + 4);
	
			char[] chars = name.toCharArray();
			boolean lastWasLower = false;
	
			for (int i = 0; i < chars.length; i++)
			{
				boolean currentIsLower = Character.isLowerCase(chars[i]);
				if (!currentIsLower && lastWasLower)
				{
					newName.append(' ');
					}
				newName.append(chars[i]);
				lastWasLower = currentIsLower;
				}
			return newName.toString();
	   }
		/**
		 * On each change the listener reads the profile entry from the widget's own context and
		 * resets the data to value only when that entry is null or empty.
		 */
		private void constrainWidgetValue(IBuilderWidget widget, final Object value) {
			widget.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener() {
				public void builderWidgetChanged(BuilderWidgetChangedEvent ev) {
					String entry = widget.getContext().getProfileableEntity().getProfileEntry();
					if ( entry == null || entry.length() == 0 ) {
						widget.setData(value);
					}
				}
			});
				
		}
	   /**
		 * Attaches the target control below the given control, spanning the width.
		 */
		private void alignBelow( Control target, Control relativeTo )
		{
			// Uses the same side margins as the first label, but places the top edge INSET_Y below
			// relativeTo instead of below the shell.
			FormData fd = new FormData();
			fd.top = new FormAttachment(relativeTo,INSET_Y);
			fd.left = new FormAttachment(0,INSET_X);
			fd.right = new FormAttachment(100,-INSET_X);
			target.setLayoutData(fd);
		}
	   
		/**
		 * A simple ProfileableEntity implementation for these editors
		 */
		class InputEntity extends ProfileableEntityProxy 
		{
			/**
			 * Sets the inherited proxy fields directly; this dialog passes profileType 1 for every
			 * entity it creates.
			 */
			public InputEntity(String name, String prompt, Object value, String editorClassName, Map arguments, int profileType, String profileEntry)
			{
				this.name = name;
				this.value = value;
				this.prompt = prompt;
				this.editorClassName = editorClassName;
				this.arguments = arguments;
				this.profileType = profileType;
				this.profileEntry = profileEntry;
			}
		}
		
	// boolean keeping track if we want to do a cancel or not
	boolean discardChanges = true;
	
}
