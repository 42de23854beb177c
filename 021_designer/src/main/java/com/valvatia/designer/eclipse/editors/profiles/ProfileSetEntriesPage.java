/*
 * Shows the entries page of a profile set editor: a read-only name field, an editable description,
 * Add/Edit/Remove buttons and a sortable six-column table of entries. The table's content, label
 * and sorter providers draw on the shared ProfileSetContext. Edits from the page go back into the
 * model through the context, and model changes come back through update(), which refreshes the
 * fields and the table. Controls exist only after createPartControl, which also registers the page
 * as observer. The table's dispose listener undoes both that registration and the Content Outline
 * selection listener added in initControls.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.EditEntryDialogHandler;
import com.valvatia.designer.dialogs.profiles.EntryDialog;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * This class is the first, "Entries" page of the ProfileSet MultiPageEditorPart.
 */
public class ProfileSetEntriesPage extends EditorPart implements Observer, DisposeListener
{
    /**
     * Viewer over the entry table; its input is the context, and it also serves as the site's
     * selection provider.
     */
    TableViewer entrytable;
    private Text textName;
    private Text textDesc;

    private Button buttonAdd;
    private Button buttonEdit;
    private Button buttonRemove;

    private boolean skipNotify = false; //a guard against infinite recursion as the editor gets notified by the data model
    // and sets a new value back to the same place

    ProfileSetContext context;
    private static final char DELETE_CHAR = '\u007F';
    /**
     * Key under which each TableColumn stores its sorter column id; header clicks read it back to
     * pick the sort column.
     */
    static String DATA_ID = "ID"; // for column headings
    /**
     * Kept in a field so widgetDisposed can remove the same listener instance that initControls
     * added.
     */
    ISelectionListener wbListener;

    public ProfileSetEntriesPage(ProfileSetContext c, Composite parent)
    {
        // Only stores the context; no widgets exist until createPartControl runs.
        context = c;
    }

    public void createPartControl(Composite parent)
    {
        // Controls are built before the observer is added, so update() never runs while textName,
        // textDesc or the table is still null.
        initControls(parent);
        context.addObserver(this);
        DesignerContext.getInstance().setHelpIDForControl(parent, "profile_entries_tab"); //$NON-NLS-1$
        ((Widget) entrytable.getControl()).addDisposeListener(this);
    }

    /**
     * unregisters as observer and as workbench selection listener
     */

    public void widgetDisposed(DisposeEvent e)
    {
        // Triggered by disposal of the table control, so cleanup follows the widgets' lifetime
        // rather than a separate part disposal call.
        context.deleteObserver(this);
        ((ISelectionService) (((IWorkbenchSite) getSite()).getPage())).removeSelectionListener("org.eclipse.ui.views.ContentOutline", wbListener); //$NON-NLS-1$
    }

    public void update(Observable observable, Object data) //Observer method
    {
        if (skipNotify)
            return;
        // Setting the text fields fires textDesc's modify listener; with the flag set, that
        // listener does not write the description back into the model.
        skipNotify = true;
        EditableProfileSet eps = context.getEditableProfileSet();
        textName.setText(eps.getProfileSet().getName());
        String desc = eps.getProfileSet().getDescription();
        textDesc.setText(desc != null ? desc : ""); //$NON-NLS-1$
        // The flag is cleared before refresh, and the table refresh runs even when only name or
        // description changed.
        skipNotify = false;
        // refresh the viewer with the changed data
        entrytable.refresh();
    }

    /**
    * Builds the header area and the entries table, and registers the listeners.
    */
    private void initControls(Composite parent)
    {
        GridLayout layout = new GridLayout();
        layout.marginHeight = 30;
        layout.marginWidth = 10;
        parent.setLayout(layout);

        createAreaAboveTable(parent);

        GridData griddata = new GridData();
        griddata.horizontalAlignment = GridData.FILL;
        griddata.verticalAlignment = GridData.FILL;
        griddata.grabExcessHorizontalSpace = true;
        griddata.grabExcessVerticalSpace = true;
        // createTable builds the columns before the viewer wraps the table, so the column loop
        // below finds all six.
        entrytable = new TableViewer(createTable(parent));
        entrytable.getTable().setLayoutData(griddata);

        entrytable.setContentProvider(new EntryContentProvider());
        entrytable.setLabelProvider(new EntryLabelProvider(context));
        // Initial sort is by the first sorter id; clicking a header later replaces the sorter.
        entrytable.setSorter(new EntryContentSorter(context, EntryContentSorter.colID[0]));

        // add listeners to columns
        TableColumn[] cols = entrytable.getTable().getColumns();
        for (int i = 0; i < cols.length; i++)
        {
            TableColumn col = cols[i];
            col.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    TableColumn col = (TableColumn) e.getSource();
                    Object o = col.getData(DATA_ID);
                    if (o != null)
                    {
                        // Installing a new sorter makes the viewer re-sort by that column. Columns
                        // without a stored id ignore clicks.
                        entrytable.setSorter(new EntryContentSorter(context, o.toString()));
                    }
                }
            }
            );
        } // end foreach

        // Input is set after the providers, so the first fetch of rows already uses the content
        // provider, label provider and sorter.
        entrytable.setInput(context);

        //when a row is selected, enables appropriate buttons
        entrytable.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                enableButtons((IStructuredSelection) event.getSelection());
            }
        }
        );
        // Listen for double click events on the table rows.  
        entrytable.getControl().addMouseListener(new MouseAdapter()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
                ISelection selection = entrytable.getSelection();
                if (!selection.isEmpty())
                {
                    // The column under the pointer becomes the field handed to the edit dialog; a
                    // click beyond the last column gives -1.
                    int c = getColumnAt(e.x);

                    editFirstSelected((IStructuredSelection) selection, getFieldForColumn(c));
                }
            }
        }
        );
        entrytable.getControl().addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.character == DELETE_CHAR)
                    removeEntry((IStructuredSelection) entrytable.getSelection());
            }
        }
        );
        ((IWorkbenchSite) getSite()).setSelectionProvider(entrytable);
        // Only selections from the Content Outline view are listened to; see
        // WorkbenchSelectionListener.
        wbListener = new WorkbenchSelectionListener();
        ((ISelectionService) ((IWorkbenchSite) getSite()).getPage()).addSelectionListener("org.eclipse.ui.views.ContentOutline", wbListener); //$NON-NLS-1$
    }

    /**
     * Walks the columns left to right, adding up widths. With widths 100 and 80, x=150 lies in
     * 100..180 and gives 1, and x=200 gives -1. Both bounds count, so x=100 returns 0 because the
     * first column is checked first.
     */
    final int getColumnAt(int xMouse)
    {
        // Determine the table column under the mouse.
        TableColumn[] columns = entrytable.getTable().getColumns();
        int x = 0;
        for (int i = 0; i < columns.length; i++)
        {
            TableColumn c = columns[i];
            if (xMouse >= x && xMouse <= x + c.getWidth())
            {
                return i;
            }
            x += c.getWidth();
        }

        return -1;
    }

    /**
    * Provides for converting between column numbers and fields.
    */
    final int getFieldForColumn(int col)
    {
        // Shifts a zero-based column index to a one-based field number: 0 gives 1 and 5 gives 6.
        // Any other value, including -1 from getColumnAt, stays -1.
        switch (col)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            default:
                return -1;
        }
    }

    /**
    * Edits the selected item, only if exactly one item is selected.
    */
    void editFirstSelected(IStructuredSelection selection, int column)
    {
        // Multi-selection is allowed by the table, so two or more selected rows make this a no-op
        // rather than picking one.
        if (selection.size() != 1)
            return;

        ProfileDefEntry entry = (ProfileDefEntry) selection.toList().get(0); //guaranteed to be non-empty by guard
        ProfileSet profileset = context.getEditableProfileSet().getProfileSet();
        Profile defaultprofile = profileset.getDefaultProfile();
        // The default profile's value for the entry's name supplies the current default shown in
        // the dialog.
        ProfileValue defvalue = defaultprofile.getValue(entry.getName());
        EntryDialog dialog = new EntryDialog(textName.getShell(), context.getID(), entry, defvalue.getData(), column);
        // The handler is built with the same context and entry the dialog shows, so its result
        // applies to that entry.
        EditEntryDialogHandler handler = new EditEntryDialogHandler(context, entry);
        dialog.open(handler);
    }

    void createAreaAboveTable(Composite parent)
    {

        // Two-column grid: each label on the left is paired with its field, or with the button
        // strip, on the right.
        Composite compGrid = new Composite(parent, SWT.NONE);
        GridLayout gridlayout = new GridLayout();
        gridlayout.marginWidth = 0;
        gridlayout.marginHeight = 0;
        gridlayout.numColumns = 2;
        compGrid.setLayout(gridlayout);

        Label labelTitle = new Label(compGrid, SWT.NONE);
        labelTitle.setText(Messages.getString("profile_EntryTITLE")); //$NON-NLS-1$
        // An SWT font holds an operating system resource and must be disposed explicitly; the
        // dispose listener on compGrid below does that.
        final org.eclipse.swt.graphics.Font f = new org.eclipse.swt.graphics.Font(parent.getShell().getDisplay(), "system", 12, SWT.BOLD); //$NON-NLS-1$
        labelTitle.setFont(f);

        textName = new Text(compGrid, SWT.NONE);
        GridData griddata = new GridData();
        griddata.horizontalAlignment = GridData.FILL_HORIZONTAL;
        textName.setLayoutData(griddata);
        // Starts with the context's ID; update() later replaces it with the profile set's name.
        textName.setText(context.getID());

        // This GridData replaces the one set above, so only the 400-pixel width hint applies to
        // textName.
        griddata = new GridData();
        griddata.widthHint = 400;
        textName.setLayoutData(griddata);
        textName.setEditable(false);

        Label labelDesc = new Label(compGrid, SWT.NONE);
        labelDesc.setText(Messages.getString("profile_EntryDescription__3")); //$NON-NLS-1$
        labelDesc.setFont(f);

        textDesc = new Text(compGrid, SWT.SINGLE | SWT.BORDER);

        griddata = new GridData();
        griddata.widthHint = 400;
        textDesc.setLayoutData(griddata);

        String desc = context.getEditableProfileSet().getProfileSet().getDescription();
        if (desc != null)
        {
            textDesc.setText(desc);
        }
        textDesc.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Skipped while update() is writing the field, so only user edits reach the model.
                if (!skipNotify)
                {
                    skipNotify = true;
                    // Write data back to data model
                    context.getEditableProfileSet().getProfileSet().setDescription(textDesc.getText());
                    // Marks the editor as needing save and passes a
                    // ProfileSetContext.NonDataEvent. Because skipNotify is set, any synchronous
                    // update() that results returns early.
                    context.setNeedsSave(true, new ProfileSetContext.NonDataEvent());
                    skipNotify = false;
                }
            }
        }
        );

        Label labelButtons = new Label(compGrid, SWT.NONE);
        labelButtons.setText(Messages.getString("profile_EntryButtonLabel")); //$NON-NLS-1$
        labelButtons.setFont(f);

        //-- the right button area ---------------------------------------------------------
        Composite compButtons = new Composite(compGrid, SWT.NONE);

        // FillLayout gives the three buttons equal width in one row.
        compButtons.setLayout(new FillLayout());
        buttonAdd = new Button(compButtons, SWT.PUSH);
        buttonAdd.setText(Messages.getString("profile_EntryAdd_1")); //$NON-NLS-1$

        buttonEdit = new Button(compButtons, SWT.PUSH);
        buttonEdit.setText(Messages.getString("profile_EntryEdit_14")); //$NON-NLS-1$
        // Edit and Remove start disabled because the table starts with no selection; enableButtons
        // turns them on.
        buttonEdit.setEnabled(false);

        buttonRemove = new Button(compButtons, SWT.PUSH);
        buttonRemove.setText(Messages.getString("profile_EntryDelete")); //$NON-NLS-1$
        buttonRemove.setEnabled(false);

        compGrid.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Releases the bold font shared by the three labels once their parent composite is
                // gone.
                f.dispose();
            }
        }
        );

        // for clarity, following listeners are at the end
        buttonAdd.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                addEntry();
            }
        }
        );

        buttonEdit.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                editEntry((IStructuredSelection) entrytable.getSelection());
            }
        }
        );

        buttonRemove.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                removeEntry((IStructuredSelection) entrytable.getSelection());
            }
        }
        );
    }

    /**
    * Creates the SWT table on which the TableViewer operates. Called by initControls.
    */
    private Table createTable(Composite parent)
    {
        // MULTI lets several rows be selected for removal. FULL_SELECTION highlights the whole
        // row, whatever cell was clicked.
        int style
          = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER;
        Table table = new Table(parent, style);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        String[] columnTitles = new String[]
          {
            Messages.getString("profile_EntryName_5"), //$NON-NLS-1$
            Messages.getString("profile_EntryPrompt_6"), //$NON-NLS-1$
            Messages.getString("profile_EntryUI_Type_7"), //$NON-NLS-1$
            Messages.getString("profile_EntryExtra_Data_8"), //$NON-NLS-1$
            Messages.getString("profile_EntryDefault_9"), //$NON-NLS-1$
            Messages.getString("profile_EntryExecution_Time_10"), };
        //$NON-NLS-1$

        TableLayout tablelayout = new TableLayout();

        for (int i = 0; i < columnTitles.length; i++)
        {
            // Column weight equals the title's character count, so space is shared in proportion
            // to title length. For example, titles of 4 and 7 characters get 4/11 and 7/11 of the
            // width the two would share.
            tablelayout.addColumnData(new ColumnWeightData(columnTitles[i].length()));
            TableColumn tc = new TableColumn(table, SWT.NONE, i);
            tc.setResizable(true);
            tc.setText(columnTitles[i]);
            // store the sorter's column id on each column, so sorting doesn't depend on the displayed title
            if (EntryContentSorter.colID.length == columnTitles.length)
            {
                // Ids are attached only when the sorter defines exactly one id per title.
                // Otherwise no column carries an id and header clicks do not change the sort.
                tc.setData(DATA_ID, EntryContentSorter.colID[i]);
            }
        }
        table.setLayout(tablelayout);
        return table;
    }

    /**
    * Enables or disables the buttons that would operate on the selection (add is always enabled).
    */
    private void enableButtons(IStructuredSelection selection)
    {
        // Remove works on any non-empty selection, but Edit needs exactly one row, matching the
        // guard in editFirstSelected.
        buttonRemove.setEnabled(!selection.isEmpty());
        buttonEdit.setEnabled(selection.size() == 1);
    }

    protected void addEntry()
    {
        // Starts from a localized base name and asks the profile set for a name not yet used by
        // another entry.
        String name = context.getEditableProfileSet().findUniqueEntryName(Messages.getString("ProfileSetEntriesPage.new_name")); //$NON-NLS-1$
        // The dialog is seeded with the unique name, a text-input type, the same name again, an
        // empty string, a non-runtime flag and an empty string.
        EntryDialog dialog
          = new EntryDialog(
              textName.getShell(),
              context.getID(),
              name,
              EditableProfileSet.TYPE_TEXTINPUT,
              name,
              "", //$NON-NLS-1$
              false, //default is not runtime
              ""); //$NON-NLS-1$

        dialog.open(
          new EntryDialog.Handler()
          {
              public void cancel()
              {
              }

              // Returns whether the entry was added. A WrappedRuntimeException is reported through
              // DesignerContext and turned into false instead of propagating out of the dialog.
              public boolean ok(
                String name,
                String type,
                String prompt,
                String extradata,
                boolean isruntime,
                String defaultvalue)
              {
                  try
                  {
                      context.getEditableProfileSet().addEntry(this, name, type, prompt, extradata, isruntime, defaultvalue);
                  } catch (WrappedRuntimeException e)
                  {
                      DesignerContext.getInstance().handleException(Messages.getString("ProfileSetEntriesPage.Cannot_add_entry"), e); //$NON-NLS-1$
                      return false;
                  }
                  return true;
              }
          }
        );
    }

    protected void editEntry(IStructuredSelection selection)
    {
        // -1 is the same field value a double-click outside every column gives, so the dialog
        // opens without a particular field chosen.
        editFirstSelected(selection, -1);
    }

    final void removeEntry(IStructuredSelection selection)
    {
        // Deletion, including any prompting, is left to the context; the shell gives it a parent
        // window.
        context.deleteEntries(textName.getShell(), selection);
    }

    static void showError(Shell shell, String message)
    {
        // A modal error box titled with the profile set label, with no custom image, a single OK
        // button and OK as the default button (index 0).
        MessageDialog dialog
          = new MessageDialog(
              shell,
              Messages.getString("ProfileSetEntriesPage.Profile_Set"),
        //$NON-NLS-1$
        null, // icon
              message,
              MessageDialog.ERROR,
              new String[] { Messages.getString("ProfileSetEntriesPage.OK") },
        //$NON-NLS-1$
    0);
        dialog.open();
    }

    /**
     * Saving and the dirty state are not handled by this page: doSave and doSaveAs do nothing, and
     * isDirty always returns false.
     */
    public void doSave(IProgressMonitor monitor)
    {
    }

    public void doSaveAs()
    {
    }

    public void gotoMarker(IMarker marker)
    {
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // EditorPart requires init to store the site and input; getSite() in initControls and the
        // listeners depends on this.
        setSite(site);
        setInput(input);
    }

    public boolean isDirty()
    {
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return false;
    }

    public void setFocus()
    {
        // Focus goes to the name field even though it is read-only.
        textName.setFocus();
    }

    /**
     * Mirrors Content Outline selections into the entry table while this page's multi-page editor
     * is the active editor.
     */
    private class WorkbenchSelectionListener implements ISelectionListener
    {
        public void selectionChanged(IWorkbenchPart part, ISelection selection)
        {

            IEditorPart activeEditor = ((IWorkbenchSite) getSite()).getPage().getActiveEditor();

            // The cast requires this page to be hosted by a MultiPageEditorPart; any other site
            // would throw ClassCastException here.
            MultiPageEditorSite multiPageSite = (MultiPageEditorSite) getSite();
            MultiPageEditorPart myEditor = multiPageSite.getMultiPageEditor();

            // Selections made while another editor is active are ignored, so other editors'
            // outlines do not move this table's selection.
            if (myEditor != activeEditor)
                return;
            // Skips selections that came from this page itself, and skips processing while the
            // context has it disabled.
            if (context.isSelectionProcessingEnabled(this) && part != ProfileSetEntriesPage.this)
            {
                try
                {
                    // Processing is turned off while the table selection is set, because setting
                    // it republishes the selection through the site's selection provider. The
                    // finally block turns it back on even if setSelection throws.
                    context.disableSelectionProcessing(this);
                    entrytable.setSelection(selection);
                } finally
                {
                    context.enableSelectionProcessing(this);
                }
            }
        }
    };
}
