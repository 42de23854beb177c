/*
 * Preference page that lists deployment configurations in a sortable table, lets the user add,
 * edit, duplicate and delete them, and lets the user choose the directory they are read from. A
 * path accepted by the directory field is passed to DeploymentUtils.setConfigPath, then the
 * content provider and viewer are refreshed. Table selection is mirrored into curSelected, which
 * the button handlers read through getCurrentSelection. Add, edit and duplicate open
 * DeploymentConfigDialog and then call reSelectTable, which reloads the list and keeps a nearby
 * row selected. OK stores the directory under wpf.config.dir and Cancel passes null to
 * setConfigPath.
 */
package com.valvatia.designer.webapp.preferences;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.webapp.dialogs.DeploymentConfigDialog;
import com.valvatia.designer.webapp.dialogs.DeploymentConfigHandler;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.text.Collator;
import java.util.Locale;
import java.util.Properties;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DesignerDeploymentPreferencePage extends PreferencePage
		implements
			IWorkbenchPreferencePage,
			IDesignerConstants {
	private Composite profileContentComposite;
	private Button editButton;
	private Button deleteButton;
	private Button duplicateButton;
	private Composite mainComposite;

	private TableViewer configTable;
	private DeploymentConfigsContentProvider provider;
	/**
	 * Set by the viewer's selection listener and by selectIndex; it stays null until a row is
	 * first selected.
	 */
	private IStructuredSelection curSelected;
	/**
	 * Holds the configuration directory path, which refreshList and performOk read.
	 */
	private Text tBrowserCommand;

	/**
	 * Button kinds that createButton understands; only the value of each is compared, not the
	 * order.
	 */
	private final static int ADD = 0;
	private final static int EDIT = 1;
	private final static int DEL = 2;
	private final static int DUP = 3;

	private final static int WIDTH_HINT = 500;

	/**
	 * Keeps the height computed by the superclass but fixes the width at WIDTH_HINT, so the page
	 * asks for 500 pixels of width whatever its content.
	 */
	protected Point doComputeSize() {
		Point p = super.doComputeSize();
		return new Point(WIDTH_HINT, p.y);
	}

	/**
	 * Builds one push button whose label and action depend on type; a value outside the four
	 * constants gives an unlabelled button with no action.
	 */
	private Button createButton(
		Composite parent,
		ScrolledCompositeFocusListener focusListener,
		int type) {
		Button button = new Button(parent, SWT.PUSH);
		if (type == ADD) {
			button.setText(Messages.getString("&Add..."));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					addConfig();
				}
			});
		} else if (type == EDIT) {
			button.setText(Messages.getString("Edi&t..."));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					editConfig();
				}
			});
		} else if (type == DUP) {
			button.setText(Messages.getString("D&uplicate"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					duplicateConfig();
				}
			});
		} else if (type == DEL) {
			button.setText(Messages.getString("De&lete"));
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Asks for confirmation naming the selected wpf.configname, and deleteConfig
					// runs only if the user answers yes.
					if (MessageDialog.openQuestion(
						getShell(),
						Messages.getString("ConfirmDelete"),
						StringUtil.printf(
							Messages.getString("DeleteErrMessage"),
							getCurrentSelection().getProperty("wpf.configname")))) {
						deleteConfig();
					}
				}
			});
		}
		// The shared listener scrolls the page's ScrolledComposite so that a button reached by
		// keyboard comes into view.
		button.addFocusListener(focusListener);
		return button;
	}
	/**
	 * Precondition: a selection has been recorded, which holds while Edit, Duplicate and Delete
	 * are enabled.
	 */
	final Properties getCurrentSelection() {
		return ((Properties) curSelected.getFirstElement());
	}
	private void setCurrentSelection(IStructuredSelection selected) {
		curSelected = selected;
	}
	protected Control createContents(Composite parent) {
		ScrolledComposite mainScrolledComposite =
			new ScrolledComposite(
				parent,
				SWT.V_SCROLL | SWT.H_SCROLL);
		mainScrolledComposite.setLayoutData(createFillGD());

		mainComposite = new Composite(mainScrolledComposite, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		mainComposite.setLayout(layout);
		mainComposite.setLayoutData(createFillGD());

		mainScrolledComposite.setContent(mainComposite);

		Composite locationComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout locationLayout = new GridLayout(3, false);
		locationComposite.setLayout(locationLayout);

		// Any traversal in the path field, such as Tab or Return, applies the typed directory
		// through refreshList.
		TraverseListener tListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				refreshList();
			}
		};

		Label locationLabel = new Label(locationComposite, SWT.WRAP);
		locationLabel.setText(Messages.getString("Browser_Command"));
		tBrowserCommand = createChooserPanel(locationComposite, false, tListener);
		tBrowserCommand.setText(
			DeploymentUtils.getConfigPath().toString());

		Label mainLabel = new Label(mainComposite, SWT.WRAP);
		mainLabel.setText(Messages.getString("AddLabel"));
		GridData mainLabelData = new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1);
		// The width hint lets the wrapping label wrap at 300 pixels instead of widening the page.
		mainLabelData.widthHint = 300;
		mainLabel.setLayoutData(mainLabelData);

		profileContentComposite = new Composite(mainComposite, SWT.BORDER);
		GridLayout profileLayout = new GridLayout(1, false);
		profileContentComposite.setLayout(profileLayout);
		profileContentComposite.setLayoutData(createFillGD());

		GridData griddata = new GridData();
		griddata.horizontalAlignment = GridData.FILL;
		griddata.verticalAlignment = GridData.FILL;
		griddata.grabExcessHorizontalSpace = true;
		griddata.grabExcessVerticalSpace = true;

		configTable = new TableViewer(createTable(profileContentComposite));
		configTable.getTable().setLayoutData(griddata);

		provider = new DeploymentConfigsContentProvider();
		configTable.setContentProvider(provider);
		configTable.setLabelProvider(new DeploymentConfigsLabelProvider());
		// The provider acts both as content provider and as input, so provider.refresh followed by
		// configTable.refresh reloads the rows.
		configTable.setInput(provider);

		// Keeps curSelected and the button states in step with the user's clicks.
		configTable.addSelectionChangedListener(
			new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection selection =
						(IStructuredSelection) event.getSelection();
					setCurrentSelection(selection);
					updateButtons(selection);
				}
			});

		Composite buttonBarComposite = new Composite(mainComposite, SWT.NONE);
		GridLayout buttonBarLayout = new GridLayout(5, false);
		buttonBarComposite.setLayout(buttonBarLayout);

		ScrolledCompositeFocusListener scFocusListener = new ScrolledCompositeFocusListener(mainScrolledComposite);
		createButton(buttonBarComposite, scFocusListener, ADD);
		editButton = createButton(buttonBarComposite, scFocusListener, EDIT);
		duplicateButton = createButton(buttonBarComposite, scFocusListener, DUP);
		deleteButton = createButton(buttonBarComposite, scFocusListener, DEL);
		// Edit, Duplicate and Delete start disabled; Add is never disabled.
		updateButtons(null);

		// Must run after all children exist, because it measures them to set the scroll area's
		// minimum size.
		setSize(mainComposite);
		// Hides the Defaults and Apply buttons, so the directory is committed only by performOk.
		noDefaultAndApplyButton();
		// The first row is selected through selectIndex so the buttons enable at once.
		if (configTable.getTable().getItemCount() != 0) {
			selectIndex(0);
		}
		return mainScrolledComposite;
	}

	private Table createTable(Composite parent) {
		Table table =
			new Table(
				parent,
				SWT.SINGLE
					| SWT.FULL_SELECTION
					| SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		String[] columnTitles =
			{
				Messages.getString("DeployPreference.Name"),
				Messages.getString("DeployPreference.Type"),
				Messages.getString("DeployPreference.Description")};

		// 150 + 150 + 200 = 500, the same as WIDTH_HINT.
		int[] columnWidths = {150, 150, 200};

		TableLayout tablelayout = new TableLayout();
		TableColumn[] tc = new TableColumn[3];

		for (int i = 0; i < columnTitles.length; i++) {

			tablelayout.addColumnData(new ColumnPixelData(columnWidths[i], true));

			tc[i] = new TableColumn(table, SWT.NONE, i);

			tc[i].setText(columnTitles[i]);
			// Each column stores its index so that the one shared header listener knows which
			// column was clicked.
			tc[i].setData(new Integer(i));

			tc[i].addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					Integer column = (Integer) e.widget.getData();
					int selIndex = -1;

					String sortKey;

					// Column 0 sorts by name, 1 by server name, and any other column by
					// description.
					if (column.intValue() == 0) {
						sortKey = "wpf.configname";
					} else if (column.intValue() == 1) {
						sortKey = "wpf.servername";
					} else { // description
						sortKey = "wpf.description";
					}

					// save off the selected item so
					// we can reselect it in a bit

					int index = table.getSelectionIndex();
					TableItem selItem = null;
					Properties selData = null;
					if (index != -1) {
						selItem = table.getItem(index);
						selData = (Properties) selItem.getData();
					}

					// sort the rows by whichever column
					// header was clicked

					TableItem[] items = table.getItems();
					// Compares values with the default locale's collation rules rather than raw
					// character codes.
					Collator collator = Collator.getInstance(Locale.getDefault());

					// Insertion sort: item i moves in front of the first earlier item j that
					// collates after it. For names B, C, A: at i=1 C stays; at i=2 A goes before
					// B, giving A, B, C.
					for (int i = 1; i < items.length; i++) {
						String value1 = "";
						Properties props = (Properties) items[i].getData();

						if (props != null) {
							value1 = props.getProperty(sortKey);
						}

						// A row with no data or no value for the key compares as the empty string,
						// so it sorts to the top.
						if (value1 == null) {
							value1 = "";
						}

						for (int j = 0; j < i; j++) {
							Properties props2 = (Properties) items[j].getData();

							String value2 = "";
							if (props2 != null) {
								value2 = props2.getProperty(sortKey);
							}

							if (value2 == null) {
								value2 = "";
							}

							if (collator.compare(value1, value2) < 0) {
								Properties newData = (Properties) items[i].getData();

								String[] values =
									{
										newData.getProperty("wpf.configname"),
									    newData.getProperty("wpf.servername"),
											 DeploymentConfigsLabelProvider.stripFormat
												(newData.getProperty("wpf.description"))};
								// SWT table items cannot be moved, so the item is disposed and
								// rebuilt at index j with the same Properties and texts from the
								// three keys.
								items[i].dispose();
								TableItem item = new TableItem(table, SWT.NONE, j);

								item.setData(newData);
								item.setText(values);

								// The saved selItem may be the disposed item, so the rebuilt row
								// is matched to the selection by wpf.configname.
								if (selData != null
									&& newData.get(
										"wpf.configname")
										.equals(
										selData.get("wpf.configname"))) {
									selItem = item;
								}

								// Disposing and inserting shift positions, so the array is fetched
								// again; break because item i is placed and items 0..i are sorted.
								items = table.getItems();
								break;
							}
						}
					}
					
					// Reselects the saved row at its new position; with no prior selection,
					// selIndex stays -1 and nothing is selected.
					if (selItem != null && !selItem.isDisposed()) {
						selIndex = table.indexOf(selItem);
					}
					if (selIndex != -1) {
						table.select(selIndex);
					}
				}
			});
		}
		table.setLayout(tablelayout);

		return table;
	}

	/**
	 * Sizes the composite to its preferred size and, inside a ScrolledComposite, makes that the
	 * minimum before scroll bars appear.
	 */
	protected void setSize(Composite composite) {
		if (composite != null) {
			Point minSize = composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			composite.setSize(minSize);

			// let the parent ScrolledComposite scroll down to the content's minimum size
			if (composite.getParent() instanceof ScrolledComposite) {
				ScrolledComposite scrolledParent =
					(ScrolledComposite) composite.getParent();
				scrolledParent.setMinSize(minSize);
				scrolledParent.setExpandHorizontal(true);
				scrolledParent.setExpandVertical(true);
			}
		}
	}

	/**
	 * Returns a new GridData on each call, because SWT layout data must not be shared between
	 * controls.
	 */
	public static GridData createFillGD() {
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);

		return gd;
	}

	/**
	* Deletes the currently selected configuration.
	*/
	final void deleteConfig() {
		// perform the deletion and reselect table
		Properties info = getCurrentSelection();
		// DeploymentUtils does the removal; reSelectTable then reloads and picks a row near the
		// deleted one.
		DeploymentUtils.deleteConfig(info);
		reSelectTable();
	}

	/**
	 * Opens the configuration dialog with no existing configuration; only OK reloads the table.
	 */
	final void addConfig() {
		
		DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
		
		DeploymentConfigDialog dcd = 
			new DeploymentConfigDialog(
				Display.getDefault().getActiveShell(),
				configHandler);
		
		int ret = dcd.open();
		
		if ( ret == Window.OK ) {
			
			reSelectTable();
		}
	}	
	
	/**
	 * Passes the selected Properties to the dialog; the table reloads only on OK.
	 */
	final void editConfig() {
		Properties info = getCurrentSelection();
		
		DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
		
		DeploymentConfigDialog dcd = 
			new DeploymentConfigDialog(
				Display.getDefault().getActiveShell(),
				configHandler, info);

		int ret = dcd.open();

		if ( ret == Window.OK ) {
			
			reSelectTable();
		}
	}	
	
	/**
	 * Asks for a new name prefilled with the selected name and checked by NameValidator, then
	 * copies the configuration and opens the configuration dialog.
	 */
	final void duplicateConfig() {
		Properties info = getCurrentSelection();
		
		InputDialog dlg =
			new InputDialog(
				getShell(),
				getTitle(),
				Messages.getString("DeployPreference.Name"),
				info.getProperty("wpf.configname"),
				new NameValidator());
		
		if (dlg.open() == Window.OK) { 	
			String newName	= dlg.getValue();

			// A false result shows an error naming the rejected name, and no configuration dialog
			// opens.
			if (!DeploymentUtils.duplicateConfig(info,newName)) {
				MessageDialog.openError(
					getShell(),
					Messages.getString("ErrorDuplicateTitle"),
					StringUtil.printf(Messages.getString("DuplicateErrMessage"), newName));
			} else {
				DeploymentConfigHandler configHandler = new DeploymentConfigHandler();
				
				DeploymentConfigDialog dcd = 
					new DeploymentConfigDialog(
						Display.getDefault().getActiveShell(),
						configHandler, info);
		
				int ret = dcd.open();
		
				if ( ret == Window.OK ) {
					reSelectTable();
				}
			}
			
			// Reloads after either outcome once the name dialog returned OK, so a created copy
			// appears even if the later dialog is cancelled.
			reSelectTable();
		}
	}
	
	private void reSelectTable() {
		provider.refresh();
		
		// The index is read before the refresh so that a row near the old position can be
		// reselected.
		int index = configTable.getTable().getSelectionIndex();
		configTable.refresh();

		int itemCount = configTable.getTable().getItemCount();
		// Clamps to the last row if the list shrank: deleting row 2 of 3 leaves 2 items, so row 1
		// is selected; an empty list gives -1 and no selection.
		if (index >= itemCount) {
			index = itemCount - 1;
		}
		if (index >= 0) {
			selectIndex(index);
		}
	}
	
	/**
	 * Selecting from code raises no SWT selection event, so curSelected and the buttons are
	 * updated here by hand.
	 */
	private void selectIndex(int index) {
		configTable.getTable().select(index);
		IStructuredSelection selection =
			new StructuredSelection(configTable.getElementAt(index));
		setCurrentSelection(selection);
		updateButtons(selection);
	}
	
	public boolean performCancel() {
		DeploymentUtils.setConfigPath(null);
		return super.performCancel();
	}
	
	public boolean performOk() {
		// Stores the field's text as typed; only refreshList checks that the path exists.
		DesignerUIPlugin.getDefault().getPreferenceStore().setValue("wpf.config.dir", tBrowserCommand.getText());
		DeploymentUtils.setConfigPath(new Path(tBrowserCommand.getText()));
		return super.performOk();
	}
	
	/**
	 * Any non-null, non-empty selection enables the three buttons.
	 */
	private void updateButtons(IStructuredSelection selection) {
		if (selection != null && !selection.isEmpty()) {
			editButton.setEnabled(true);
			deleteButton.setEnabled(true);
			duplicateButton.setEnabled(true);
		} else {
			editButton.setEnabled(false);
			deleteButton.setEnabled(false);
			duplicateButton.setEnabled(false);
		}
	}

	public void init(IWorkbench workbench) {
	}

	// validates new config names for duplicates and invalid names
	class NameValidator implements IInputValidator {

		/**
		 * Returning null accepts the name; the existence check runs second, so its message wins
		 * when both checks fail.
		 */
		public String isValid(String newText) {
			String retVal = null;

			if (!DeploymentUtils.validateName(newText)) {
				retVal = Messages.getString("DeployPreference.InvalidName");
			}
			
			if (DeploymentUtils.configExists(newText)) {
				retVal = Messages.getString("DeployPreference.ConfigExisits");
			}

			return retVal;
		}
	}
	
	// Create the selection composite: the Text field that contains
	// the config location, the Browse button and the restore default button.
	protected Text createChooserPanel(
		Composite parent,
		boolean file,
		TraverseListener listener) {
		// Lays out the text field, Browse and Restore buttons in three columns with no margins;
		// file chooses FileDialog over DirectoryDialog, and createContents passes false.
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// the text field
		Text text = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 200;
		text.setLayoutData(gd);
		if (listener != null) {
			text.addTraverseListener(listener);
		}

		// the button
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getString("Browse_Label"));
		final boolean showFileDialog = file;
		button.addSelectionListener(new SelectionListener() {

			// Holds the last dialog result; a cancelled dialog returns null, which leaves the text
			// unchanged.
			String ret = null;

			public void widgetSelected(SelectionEvent e) {
				if (showFileDialog) {
					FileDialog dialog =
						new FileDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();
				} else {
					DirectoryDialog dialog =
						new DirectoryDialog(Display.getDefault().getActiveShell());
					ret = dialog.open();
				}
				if (ret != null) {
					text.setText(ret);
					refreshList();
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button restoreButton = new Button(composite, SWT.PUSH);
		restoreButton.setText(Messages.getString("RestoreDefault"));
		restoreButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {				
				// Writes to tBrowserCommand rather than the local text field; in createContents
				// both are the same widget.
				tBrowserCommand.setText(
					DeploymentUtils.getDefaultConfigPath().toString());
				refreshList();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		return text;
	}
	
	/**
	 * A path that does not exist makes the field revert to the current config path; an existing
	 * path becomes the new config path and the list is reloaded.
	 */
	private void refreshList() {
		String path = tBrowserCommand.getText();
		if ( ( ! new File(path).exists() ) ) {
			tBrowserCommand.setText(DeploymentUtils.getConfigPath().toString());
		} else {
			DeploymentUtils.setConfigPath(new Path(path));
			provider.refresh();
			configTable.refresh();
		}
		// Disables the selection buttons in both branches, though curSelected keeps its old value.
		updateButtons(null);
	}
	

}
