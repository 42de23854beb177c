/*
 * Builds a three-column grid: name, parent with a chooser button, a container check box and two
 * role lists. The parent text is read-only and changes only through the ChooseProfile dialog.
 * Roles move between the lists by editing each viewer's Vector input in place. The lists are
 * filled when the area is built. On OK the destination roles go to the handler as a String[], and
 * a false answer keeps the dialog open.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;

import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for a new profile of a profile set: its name, its parent profile, whether it is a
 * container, and the roles (segments of the set's selection handler) it stands for. The handler
 * makes the profile on OK.
 */
public class NewProfile extends Dialog {

	/**
	 * Makes or changes the profile from the dialog's values.
	 */
	public interface Handler {
		/**
		 * @return false to keep the dialog open
		 */
		boolean ok(Shell shell, String name, String parent, boolean container, String[] roles);

		void cancel();
	}

	/**
	 * Gives the profile set whose known roles are listed and which ChooseProfile lists parents
	 * from.
	 */
	protected ProfileSetContext context;
	protected Handler handler;

	protected Label header;
	protected Text profileName;
	protected Text profileParent;
	protected Button picker;
	protected Button isContainer;
	/**
	 * Holds the known roles; its input Vector is changed in place by move.
	 */
	protected ListViewer listSource;
	/**
	 * Holds the roles chosen for the profile; its input Vector is read in okPressed.
	 */
	protected ListViewer listDestination;

	public NewProfile(Shell parentShell, ProfileSetContext context, Handler handler) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.context = context;
		this.handler = handler;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("NewProfile.New_Profile")); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout(3, false));
		DesignerContext.getInstance().setHelpIDForControl(comp, "new_profile_dialog"); //$NON-NLS-1$

		header = new Label(comp, SWT.WRAP);
		header.setText(Messages.getString("NewProfile.Enter_name")); //$NON-NLS-1$
		header.setLayoutData(span(3));

		new Label(comp, SWT.NONE).setText(Messages.getString("NewProfile.Name")); //$NON-NLS-1$
		profileName = new Text(comp, SWT.BORDER);
		GridData gd = span(2);
		gd.widthHint = 250;
		profileName.setLayoutData(gd);

		new Label(comp, SWT.NONE).setText(Messages.getString("NewProfile.Parent")); //$NON-NLS-1$
		profileParent = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
		profileParent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Starts as "Default", which NewProfileDialogHandler treats as having no qualifying
		// parent.
		profileParent.setText("Default"); //$NON-NLS-1$
		picker = new Button(comp, SWT.PUSH);
		picker.setText(Messages.getString("NewProfile.Choose")); //$NON-NLS-1$
		picker.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The chooser is opened with the current parent text. Only its first chosen value
				// is used, and an empty choice leaves the parent unchanged.
				new ChooseProfile(getShell(), context, profileParent.getText()).open(new ChooseProfile.ActionHandler() {
					public boolean ok(Object[] values) {
						if (values.length > 0)
							profileParent.setText(values[0].toString());
						return true;
					}

					public void cancel() {
						// the parent stays as it was
					}
				});
			}
		});

		isContainer = new Button(comp, SWT.CHECK);
		isContainer.setText(Messages.getString("NewProfile.Container")); //$NON-NLS-1$
		isContainer.setLayoutData(span(3));

		// A nested three-column grid: known roles, a column of move buttons, and chosen roles. It
		// grabs vertical space, so the lists grow when the dialog is resized.
		Composite roles = new Composite(comp, SWT.NONE);
		roles.setLayout(new GridLayout(3, false));
		GridData rolesData = span(3);
		rolesData.grabExcessVerticalSpace = true;
		rolesData.verticalAlignment = GridData.FILL;
		roles.setLayoutData(rolesData);
		new Label(roles, SWT.NONE).setText(Messages.getString("NewProfile.Known_roles")); //$NON-NLS-1$
		// An empty label sits over the button column, so each heading stands above its own list.
		new Label(roles, SWT.NONE);
		new Label(roles, SWT.NONE).setText(Messages.getString("NewProfile.Roles")); //$NON-NLS-1$
		listSource = createList(roles);
		Composite buttons = new Composite(roles, SWT.NONE);
		buttons.setLayout(new GridLayout());
		Button add = new Button(buttons, SWT.PUSH);
		add.setText(">"); //$NON-NLS-1$
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText("<"); //$NON-NLS-1$
		listDestination = createList(roles);
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(listSource, listDestination);
			}
		});
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(listDestination, listSource);
			}
		});
		popultateLists();
		return comp;
	}

	private static GridData span(int columns) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		return gd;
	}

	private ListViewer createList(Composite parent) {
		// SWT.MULTI lets several roles be moved with one click.
		ListViewer list = new ListViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		gd.widthHint = 150;
		list.getControl().setLayoutData(gd);
		list.setContentProvider(new ListContentProvider());
		// Each list starts with a Vector input, so the casts in move and okPressed hold even
		// before popultateLists runs.
		list.setInput(new Vector());
		return list;
	}

	/**
	 * Every selected item is removed from the source, and added to the target only if it is not
	 * there yet. For example, moving "a" and "b" into a list holding "b" empties both from the
	 * source and appends only "a". Both viewers are refreshed because their Vectors changed behind
	 * them.
	 */
	private void move(ListViewer from, ListViewer to) {
		Vector source = (Vector) from.getInput();
		Vector target = (Vector) to.getInput();
		Object[] selected = ((IStructuredSelection) from.getSelection()).toArray();
		for (int i = 0; i < selected.length; i++) {
			source.remove(selected[i]);
			if (!target.contains(selected[i]))
				target.add(selected[i]);
		}
		from.refresh();
		to.refresh();
	}

	/**
	 * Fills the known roles of the profile set; the profile's roles start empty.
	 */
	protected void popultateLists() {
		Vector known = new Vector();
		Vector roles = RolesUtility.getKnownRoles(context.getEditableProfileSet().getProfileSet());
		for (int i = 0; i < roles.size(); i++)
			known.add(roles.get(i).toString());
		listSource.setInput(known);
		listDestination.setInput(new Vector());
	}

	protected void okPressed() {
		// The roles go in list order and the name untrimmed; the shell lets the handler show its
		// own error dialogs.
		Vector roles = (Vector) listDestination.getInput();
		boolean ok = handler == null || handler.ok(getShell(), profileName.getText(), profileParent.getText(),
				isContainer.getSelection(), (String[]) roles.toArray(new String[roles.size()]));
		if (ok)
			super.okPressed();
	}

	protected void cancelPressed() {
		if (handler != null)
			handler.cancel();
		super.cancelPressed();
	}
}
