/*
 * Shows two IChooserWidgets as tabs of one TabFolder and formats the result with whichever tab is
 * current. populateChooserData creates the folder, then the reference tab at index 0 and the
 * chooser tab at index 1. It selects the chooser tab when that widget holds a plain value or
 * refDefault is false, and it records the selected tab's title. As the folder's selection
 * listener, the dialog updates that title on every tab change, and getReturnString compares it
 * with the reference tab's title to pick the widget that formats the data. OK closes the shell
 * only after setHandled(true); Cancel clears selectedValue and closes.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IChooserWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * TabbedChooserDialog - if two IChooserWidgets are passed to the constructor
 * they can both be accessed...only one is set - the one on the initial tab-
 * depending on whether refDefault is true or false
 */

public class TabbedChooserDialog extends AbstractChooserDialog
    implements SelectionListener {
    public static String WEBAPP = "WebApp"; //$NON-NLS-1$

    protected String selectedValue;
    private TabFolder tabFolder;
    /**
     * Title of the tab that is currently selected. Tabs are told apart only by this text.
     */
    private String currentWidgetText;
    private String refTabText;
    private TreeTab refTab;
    private TreeTab chooserTab;
    private IChooserWidget ref, chooser;

    private static final String DEFAULT_HELP_CONTEXT_ID = "reference_chooser"; //$NON-NLS-1$
    private boolean refDefault = true;
    /**
     * Set through setHandled. The OK button ignores clicks while this is false.
     */
    boolean handled = false;

    public TabbedChooserDialog(IChooserWidget ref, IChooserWidget chooser) {
        this(ref,chooser,true);
    }

    public TabbedChooserDialog(IChooserWidget ref, IChooserWidget chooser, boolean refDefault) {
        super(ref);
        this.ref = ref;
        this.chooser = chooser;
        this.refDefault = refDefault;
    }

    /**
     * @see com.valvatia.designer.builders.widgets.dialogs.AbstractChooserDialog#populateChooserData(org.eclipse.swt.widgets.Shell)
     */
    protected void populateChooserData(Shell shell) {
        // The folder must exist before the TreeTabs are built, because each TreeTab takes its
        // parent from getTabFolder.
        tabFolder = new TabFolder(shell, SWT.NONE);
        tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        tabFolder.addSelectionListener(this);
        refTab = new TreeTab(this,ref);
        refTabText = refTab.getTabItem().getText();
        // Creation order fixes the indexes: the reference tab is 0 and the chooser tab is 1.
        chooserTab = new TreeTab(this,chooser);
        Object chooserData = chooserTab.getChooserWidget().getData();
        //select the chooser tab when it holds a plain value or the reference tab is not the default
        if (
                (
                        (
                         chooserData != null &&
                         chooserData.toString().length() > 0 &&
                         chooserData.toString().indexOf("${") < 0 //$NON-NLS-1$
                         )
                ) || (!refDefault)){
                // For example, chooser data "abc" selects the chooser tab. Data "${x}", or null
                // data, leaves the reference tab selected while refDefault is true.
                tabFolder.setSelection(1);
        }
        // Initialises the current title for a dialog whose tab is never changed, so
        // getReturnString has a value to compare.
        currentWidgetText = tabFolder.getItem(tabFolder.getSelectionIndex()).getText();
    }

    public TabFolder getTabFolder() {
        return tabFolder;
    }

    protected String getReturnString(String data) {
        // If both tabs have the same title, this branch always picks the reference widget.
        if (currentWidgetText.equals(refTabText)) {
            return refTab.getChooserWidget().formatReturnString(data);
        } else {
            return chooserTab.getChooserWidget().formatReturnString(data);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        // A default selection is handled exactly like a normal tab change.
        this.widgetSelected(e);
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        currentWidgetText = tabFolder.getItem(tabFolder.getSelectionIndex()).getText();
    }

    protected void createControlButtons() {
        Composite composite = new Composite(super.shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        Button okButton = new Button(composite, SWT.PUSH);
        okButton.setText(Messages.getString("AbstractChooserDialog.OK_2")); //$NON-NLS-1$
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Closing depends on an earlier setHandled(true). Until then, pressing OK leaves
                // the dialog open.
                if (handled) {
                    TabbedChooserDialog.super.shell.close();
                }

            }
        });

        Button cancelButton = new Button(composite, SWT.PUSH);
        cancelButton.setText(Messages.getString("AbstractChooserDialog.Cancel_3")); //$NON-NLS-1$
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Clearing the value before closing lets callers tell a cancel from a choice.
                selectedValue = null;
                TabbedChooserDialog.super.shell.close();
            }
        });
    }

    public void setHandled(boolean b) {
        handled = b;

    }
}
