package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.ProfileableEntityComposite;
import com.valvatia.designer.builders.ProfileableEntityCompositeContext;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.designer.builders.widgets.ListWidget;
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
 * Allows the user to tweak profiling options for a row of
 * inputs inside a ListWidget.
 */
public class ProfileRowOfInputsDialog {
	private final static String DESCRIPTION1 = Messages
			.getString("ProfileRowOfInputsDialog.This_dialog_allows_you_to_choose._1"); //$NON-NLS-1$

	private final static String DESCRIPTION2 = Messages
			.getString("ProfileRowOfInputsDialog.Click_the_profile_enable_icon._2"); //$NON-NLS-1$

	private final static String TITLE = Messages
			.getString("ProfileRowOfInputsDialog.Profile_Row_of_Inputs_3"); //$NON-NLS-1$

	private ListWidget widget;

	private ListWidget.XmlDataModel dataModel;

	private int row;

	Shell shell;

	private final static int INSET_X = 4;

	private final static int INSET_Y = 6;

	private final static String LABEL_WIDGET = "com.valvatia.widget.Label"; //$NON-NLS-1$

	private final static String TEXT_WIDGET = "com.valvatia.widget.TextField"; //$NON-NLS-1$

	/**
	 * The entity which stores the row enablement status.
	 */
	private InputEntity statusEntity;

	/**
	 * If this value is false, then we update the profile settings (as one
	 * composite entity).
	 */
	boolean discardChanges = true;

	/**
	 * Holds one value, its editor and its profile entry, so that a ProfileableEntityComposite can
	 * edit it apart from the builder input.
	 */
	class InputEntity extends ProfileableEntityProxy {
		public InputEntity(String name, String prompt, Object value,
				String editorClassName, Map arguments, int profileType,
				String profileEntry) {
			this.name = name;
			this.value = value;
			this.prompt = prompt;
			this.editorClassName = editorClassName;
			this.arguments = arguments;
			this.profileType = profileType;
			this.profileEntry = profileEntry;
		}
	}

	/**
	 * Construct from a ListWidget and the row number to profile.
	 */
	public ProfileRowOfInputsDialog(ListWidget widget, ListWidget.XmlDataModel dataModel,
			int row) {
		this.widget = widget;
		this.dataModel = dataModel;
		this.row = row;
	}

	/**
	 * Return true if the profile settings were changed or false if the user
	 * cancelled.
	 */
	public boolean open() {
		Shell parent = widget.getControl().getShell();
		// Primary-modal: the parent shell takes no input until this shell is closed.
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		shell.setText(TITLE);
		FormLayout master = new FormLayout();
		master.marginHeight = INSET_Y;
		master.marginWidth = INSET_X;
		shell.setLayout(master);

		Label title = new Label(shell, SWT.WRAP);
		title.setText(DESCRIPTION1);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, INSET_Y);
		formData.left = new FormAttachment(0, INSET_X);
		formData.right = new FormAttachment(100, -INSET_X);
		title.setLayoutData(formData);

		Label title2 = new Label(shell, SWT.WRAP);
		title2.setText(DESCRIPTION2);
		alignBelow(title2, title);

		// empty spacer below the descriptions
		Label spacer = new Label(shell, SWT.NONE);
		alignBelow(spacer, title2);

		Label info = new Label(shell, SWT.NONE);
		ProfileableEntity inputDef = widget.getContext().getProfileableEntity();
		String prompt = inputDef.getPrompt();
		if (prompt == null || prompt.length() == 0) {
			prompt = inputDef.getName();
		}

		info.setText(Messages.getString("ProfileRowOfInputsDialog.Builder_Input___6") //$NON-NLS-1$
				+ prompt);
		alignBelow(info, spacer);

		Label info2 = new Label(shell, SWT.NONE);
		info2.setText(Messages.getString("ProfileRowOfInputsDialog.Row_Number___7") //$NON-NLS-1$
				+ (row + 1));
		alignBelow(info2, info);

		Composite editors = new Composite(shell, SWT.NONE);
		GridLayout editorLayout = new GridLayout();
		editorLayout.numColumns = 1;
		editorLayout.verticalSpacing = 1;
		editorLayout.marginHeight = 5;
		editorLayout.marginWidth = 5;
		editors.setLayoutData(new GridData(GridData.FILL_BOTH));

		editors.setLayout(editorLayout);
		alignBelow(editors, info2);

		// loop over the editors, recording their label widths
		ArrayList labels = new ArrayList();
		// Labels are widened to at least 100 pixels even when all of them are narrower.
		int maxWidth = 100;

		ArrayList entities = new ArrayList();

		// the first entity is the row enablement indicator

		String currentEnablement = dataModel
				.getRowEnablementProfileEntry(row);
		// The status entity must stay first in entities. The save loop maps index 0 to row
		// enablement and index i to column i - 1.
		statusEntity = new InputEntity(
				"status", Messages.getString("ProfileRowOfInputsDialog.Row_Enabled_9"), "true", LABEL_WIDGET, null, //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				1, currentEnablement);
		entities.add(statusEntity);
		ProfileableEntityCompositeContext statusCtx = new ProfileableEntityCompositeContext(
				LABEL_WIDGET, statusEntity, widget.getContext()
						.getModelContext(), null, null, new BuilderCallEditorEventHandler(), "Row" + String.valueOf(row)); //$NON-NLS-1$
		ProfileableEntityComposite statusComposite = new ProfileableEntityComposite(
				editors, 0, statusCtx);
		labels.add(statusComposite.getLabel());
		statusComposite.setLayoutData(new GridData());
		// Without a profile entry, the status value is forced back to "true" on every change.
		constrainWidgetValue(statusComposite.getWidget(), "true"); //$NON-NLS-1$

		for (int i = 0; i < dataModel.getColumnCount(); i++) {
			String colName = makeNiceName(dataModel.getColumnName(i));
			String profileEntry = dataModel.getProfileEntryAt(row, i);
			Object initialValue = dataModel.getValueAt(row, i);
			if (initialValue != null) {
				// Non-null cell values reach the editor as trimmed strings.
				initialValue = initialValue.toString().trim();
			}
			InputEntity entity = new InputEntity("input" + i, colName, //$NON-NLS-1$
					initialValue, widget.getCellEditorClassName(i), widget
							.getCellEditorArguments(i), 1,
					profileEntry);
			entities.add(entity);
			ProfileableEntityCompositeContext ctx = new ProfileableEntityCompositeContext(
					LABEL_WIDGET, entity, widget.getContext()
							.getModelContext(), null, null, new BuilderCallEditorEventHandler(), "Row" + String.valueOf(row)); //$NON-NLS-1$
			ProfileableEntityComposite composite = new ProfileableEntityComposite(
					editors, 0, ctx);
			GridData compGridData = new GridData();
			compGridData.grabExcessHorizontalSpace = true;
			composite.setLayoutData(compGridData);
			Label label = composite.getLabel();
			if (label != null) {
				labels.add(label);
				// Only column labels are measured. The status label takes the resulting width but
				// does not widen it.
				int curWidth = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				maxWidth = Math.max(curWidth, maxWidth);
			}
		}
		// align the labels on all of the composites
		// so that all of the enablement controls are aligned.
		for (Iterator labelIterator = labels.iterator(); labelIterator
				.hasNext();) {
			Label label = (Label) labelIterator.next();
			Object layoutData = label.getLayoutData();
			// Only labels laid out with GridData get the common width. Any others keep their own
			// size.
			if (layoutData != null) {
				if (layoutData instanceof GridData) {
					GridData gridData = (GridData) layoutData;
					gridData.widthHint = maxWidth;
				}
			}
		}
		// Relayout is needed after the width hints change, or the enablement controls would not
		// line up.
		editors.layout(true);

		Button okButton = new Button(shell, SWT.PUSH);
		okButton.setText(Messages.getString("ProfileRowOfInputsDialog.OK_13")); //$NON-NLS-1$
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Only OK clears discardChanges. Cancel and closing the window both leave it true,
				// and open then returns false.
				discardChanges = false;
				shell.close();
			}
		});

		Button cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText(Messages.getString("ProfileRowOfInputsDialog.Cancel_14")); //$NON-NLS-1$
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				shell.close();
			}
		});
		// Both buttons are 80 pixels wide. Cancel sits at the right edge, with OK to its left.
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

		// bring up the dialog
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// open blocks here until the shell is disposed. The entities are plain objects, so their
		// values can still be read afterwards.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (discardChanges) {
			return false;
		}
		for (int entityIndex = 0; entityIndex < entities.size(); entityIndex++) {
			InputEntity entity = (InputEntity) entities.get(entityIndex);
			// The status entity stores its profile entry as the row enablement. Each other entity
			// writes into column entityIndex - 1.
			String profileEntry = entity.getProfileEntry();
			// the first entry is the status field.
			if (entityIndex == 0) {
				dataModel.setRowEnablementProfileEntry(
						profileEntry, row);
			} else {
				// subtract one off the index when
				// indexing into the row.
				int col = entityIndex - 1;
				Object value = entity.getObject();
				
				// An empty cell gets "" first so that the profile entry has a slot to be written
				// out with.
				if (dataModel.getValueAt(row, col) == null) {
					// need to put something into this slot
					// so that the profile entry will be output
					dataModel.setValueAt("", row, col); //$NON-NLS-1$
				}
				
				dataModel.setProfileEntryAt(profileEntry, row,
						col);
				// The value is written after the profile entry. A null edited value replaces the
				// "" placeholder.
				dataModel.setValueAt(value, row, col);
			}
		}

		return true;
	}

	/**
	 * Given a name with internal capitalization make it nicer by inserting a
	 * space in front of each non-lowercase character that follows a lowercase
	 * one. Names already containing a space are returned unchanged.
	 */
	private String makeNiceName(String name) {
		// A space goes before each non-lowercase character that follows a lowercase one. For
		// example, firstName becomes "first Name", myURL becomes "my URL", and abc1 becomes "abc
		// 1". Null is treated as "".
		if (name == null) {
			name = ""; //$NON-NLS-1$
		}
		if (name.indexOf(' ') >= 0) {
			return name;
		}
		StringBuffer newName = new StringBuffer(name.length() + 4);
		char[] chars = name.toCharArray();
		boolean lastWasLower = false;
		for (int i = 0; i < chars.length; i++) {
			boolean currentIsLower = Character.isLowerCase(chars[i]);
			if (!currentIsLower && lastWasLower) {
				newName.append(' ');
			}
			newName.append(chars[i]);
			lastWasLower = currentIsLower;
		}
		return newName.toString();
	}

	/**
	 * Cause the given widget to always return a particular value. The value
	 * will be locked, unless the builder input has an entry.
	 * 
	 * @param widget
	 *            the widget whose value will be locked.
	 * @param value
	 *            the value of the widget
	 */
	private void constrainWidgetValue(IBuilderWidget widget, final Object value) {
		// The lock is checked on each change. Once the entity has a profile entry, edits are left
		// as they are.
		widget.addBuilderWidgetChangedListener(new BuilderWidgetChangedListener() {
			public void builderWidgetChanged(BuilderWidgetChangedEvent ev) {
				String entry = widget.getContext().getProfileableEntity().getProfileEntry();
				if (entry == null || entry.length() == 0) {
					widget.setData(value);
				}
			}
		});
	}

	/**
	 * Align this control below the given widget.
	 * 
	 * @param target
	 *            the control to align.
	 * @param relativeTo
	 *            the control to place it below
	 */
	private void alignBelow(Control target, Control relativeTo) {
		FormData formData = new FormData();
		// Attaches the target INSET_Y pixels below relativeTo and stretches it between both side
		// insets.
		formData.top = new FormAttachment(relativeTo, INSET_Y);
		formData.left = new FormAttachment(0, INSET_X);
		formData.right = new FormAttachment(100, -INSET_X);
		target.setLayoutData(formData);
	}
}
