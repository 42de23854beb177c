package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.ProfileChooserHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This widget gets a list of profile sets;
 * selection can be single or multi select
 */
public class ProfileSetChooser extends AbstractChooserWidget {
	private static final String TITLE_SINGLE = Messages.getString("ProfileSetChooser.Choose_Profile_Set_1");  //$NON-NLS-1$
	private static final String TITLE_MULTI = Messages.getString("ProfileSetChooser.Choose_Profile_Sets_2");  //$NON-NLS-1$

	/**
	 * Set through setArgument. It must be set before createChooserData and getTitle run, because
	 * both read it.
	 */
	private boolean multiSelect = false;

	/**
	 * Doesn't allow the text field to be editable
	 * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#initializeWidget(com.valvatia.designer.builders.widgets.BuilderWidgetContext)
	 */
	public void initializeWidget(BuilderWidgetContext context) {
		// Put before super.initializeWidget so that the argument is present while the base class
		// initializes.
		context.getArguments().put("editable", "false");  //$NON-NLS-1$ //$NON-NLS-2$
		super.initializeWidget(context);

		initControl();
	}

	/**
	 * Gets the profiles and lists them for the dialog
	 * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#createChooserData(org.eclipse.swt.widgets.Composite,
	 *      com.valvatia.designer.builders.widgets.dialogs.IChooserDialog)
	 */
	public Control createChooserData(Composite parent, IChooserDialog dialog) {
		final int SWT_ARGS = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		int style = 0;
		if (multiSelect) {
			// The list style is fixed at creation, so multiSelect takes effect only for lists
			// created afterwards.
			style = SWT_ARGS | SWT.MULTI;
		} else {
			style = SWT_ARGS | SWT.SINGLE;
		}

		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
				style);
		ProfileChooserHelper helper = new ProfileChooserHelper();
		list.setItems(helper.getProfiles());

		ProfileChooserSelectionListener listener = new ProfileChooserSelectionListener(
				dialog, list);

		list.addSelectionListener(listener);
		return list;

	}

	/**
	 * Reads the argument multiSelect
	 * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#setArgument(java.lang.String,
	 *      java.lang.String)
	 */
	public void setArgument(String name, String data) {

		if ("multiSelect".equalsIgnoreCase(name)) { //$NON-NLS-1$
			// Only "true", in any case, turns multi-select on. Any other value, including null,
			// turns it off.
			multiSelect = "true".equalsIgnoreCase(data); //$NON-NLS-1$
		}
		super.setArgument(name, data);

	}

	/**
	 * Returns the title of the dialog
	 * @return Returns the title based on multi select or not
	 */
	public String getTitle() {
		if (multiSelect) {
			return TITLE_MULTI;
		} else {
			return TITLE_SINGLE;
		}
	}

	/**
	 * Listener that handles the OK selection or double click
	 */
	class ProfileChooserSelectionListener implements SelectionListener {

		private IChooserDialog dialog;
		private org.eclipse.swt.widgets.List list;

		/**
		 * The constructor takes the list and the chooser dialog
		 *
		 * @param dialog
		 *            The chooser dialog
		 * @param list
		 *            The list that is double clicked
		 */
		ProfileChooserSelectionListener(IChooserDialog dialog,
				org.eclipse.swt.widgets.List list) {
			this.dialog = dialog;
			this.list = list;
		}

		/**
		 * Default selection closes the dialog
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			// Double-click or Enter stores the selection and closes the dialog.
			handleSelection();
			dialog.close();
		}

		/**
		 * Handles the selection for the hot keys
		 */
		public void widgetSelected(SelectionEvent e) {
			// Every selection change updates the stored value, so OK takes the latest selection.
			handleSelection();
		}

		/**
		 * Set the selection value to the item clicked in multi format if
		 * required
		 */
		private void handleSelection() {
			// Joined with "$". For example {"a","b","c"} gives "a$b$c", a single item gives "a",
			// and no selection gives "".
			String[] selection = list.getSelection();

			StringBuffer selectedValue = new StringBuffer();
			for (int i = 0; i < selection.length; i++) {
				selectedValue.append(selection[i]);
				if (i < selection.length - 1) {
					selectedValue.append("$"); //$NON-NLS-1$
				}
			}
			dialog.setSelectedValue(selectedValue.toString());
		}

	}

}
