/*
 * Shows the entries of a ProfileSetContext in a two-column table inside an outline page and keeps
 * it in step with the context as an Observer. createControl builds the viewer, its providers and
 * sorter, subscribes to the context (unsubscribing on dispose), builds the menu actions and makes
 * the viewer the site's selection provider. The Add and Edit actions delegate to the editor's
 * entries page, and Remove delegates to the context. Edit and Remove listen to the viewer's
 * selection to report their enablement. Workbench selection events are re-sent to this page's own
 * listeners, guarded against re-entry.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetContext;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ProfileSetOutlinePage
	extends Page
	implements IContentOutlinePage, IDoubleClickListener, ISelectionListener, Observer {

	// ----------------- fields ---------------------
	private ProfileSetContext context;

	public void doubleClick(DoubleClickEvent event) {
	}

	/**
	 * Any other event resets the input to the observable that fired and refreshes, so structural
	 * changes rebuild the list. This runs only after createControl has registered the observer, so
	 * entryList is already set.
	 */
	public void update(Observable o, Object arg) {
		// value changes and non-data events don't reconfigure the outline pane.
		if (arg instanceof ProfileSetContext.ValueChangedEvent) {
			return;
		}
		if (arg instanceof ProfileSetContext.NonDataEvent) {
			return;
		}
		((StructuredViewer) entryList).setInput(o);
		((StructuredViewer) entryList).refresh();
	}

	private ListenerList selectionChangedListeners = new ListenerList();
	/**
	 * Set by setSelection so that fireSelectionChanged drops events while the selection is being
	 * pushed into the viewer programmatically.
	 */
	boolean skipSelectionChanged = false; 

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	protected void fireSelectionChanged(ISelection selection) {
		if (skipSelectionChanged) {
			return;
		}
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		// getListeners returns a snapshot array, so listeners that add or remove themselves during
		// dispatch do not disturb this loop.
		Object listeners[] = selectionChangedListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			((ISelectionChangedListener) listeners[i]).selectionChanged(event);
		}
	}

	
	public ISelection getSelection() {
		return ((StructuredViewer) entryList).getSelection();
	}
	public void setSelection(ISelection selection) {
		// The flag is cleared in finally so that an exception from the viewer cannot leave
		// selection events suppressed for good.
		skipSelectionChanged = true;
		try {
			((Viewer) entryList).setSelection(selection);
		} finally {
			skipSelectionChanged = false;
		}
	}

	private SpecialTableViewer entryList;
	private final ProfileSetEditor editor;

	/**
	 * No widgets are made here; entryList stays null until createControl runs.
	 */
	ProfileSetOutlinePage(ProfileSetContext c, ProfileSetEditor editor) {
		super();
		context = c;
		this.editor = editor;
	}
	public void createControl(Composite parent) {
		// The viewer must exist before makeMenu, because the Edit and Remove action constructors
		// register on entryList. The sorter starts on the first column id.
		entryList = new SpecialTableViewer(createTable(parent));
		((StructuredViewer) entryList).setContentProvider(new EntryContentProvider());
		entryList.setLabelProvider(new EntryOutlineLabelProvider(context));
		((StructuredViewer) entryList).setSorter(new EntryContentSorter(context, EntryContentSorter.colID[0]));
		((StructuredViewer) entryList).setInput(context);
		DesignerContext.getInstance().setHelpIDForControl(entryList.getTable(), "profile_entries_outline_view");
		context.addObserver(this);
		// Detaching on dispose stops the context from calling update on a disposed viewer.
		entryList.getControl().addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				context.deleteObserver(ProfileSetOutlinePage.this);

			}
		});
		makeMenu();
		// The workbench reads selection from the viewer itself, not from this page's listener
		// list.
		getSite().setSelectionProvider(entryList);		
	}

	static class AddAction extends Action {
		private final ProfileSetOutlinePage page;
		AddAction(ProfileSetOutlinePage page, String s) {
			super(s);
			this.page = page;
		}
		public void run() {
			page.editor.getEntriesPage().addEntry();
		}
	}
	
	static class EditAction extends Action implements ISelectionChangedListener {
		boolean oneSelected;
		IStructuredSelection selection;
		private final ProfileSetOutlinePage page;
		EditAction(ProfileSetOutlinePage page, String s) {
			super(s);
			this.page = page;
			// oneSelected holds the enabled value to announce at the next change, the inverse of
			// the current state. Start true: a single-item selection fires false to true and sets
			// it false. A two-item selection then fires true to false and sets it true. A repeated
			// single selection fires nothing.
			oneSelected = true;
			selection = null;
			page.entryList.addSelectionChangedListener(this);
		}
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) page.entryList.getSelection();
			page.editor.getEntriesPage().editEntry(selection);
		}
		public void selectionChanged(SelectionChangedEvent event) {
			selection = (IStructuredSelection) event.getSelection();
			if ((selection.size() == 1) == oneSelected) {
				firePropertyChange("enabled", new Boolean(!oneSelected), new Boolean(oneSelected));
				oneSelected = selection.size() != 1;
			}
		}
		public boolean isEnabled() {
			return selection != null ? selection.size() == 1 : false;
		}
	}
	
	static class RemoveAction extends Action implements ISelectionChangedListener {
		boolean anySelected;
		IStructuredSelection selection;
		private final ProfileSetOutlinePage page;
		RemoveAction(ProfileSetOutlinePage page, String s) {
			super(s);
			this.page = page;
			// Unlike EditAction, anySelected holds the current state. A non-empty selection fires
			// false to true and sets it true, and an empty one reverses that. Before the first
			// event isEnabled reports false because selection is null.
			anySelected = false;
			selection = null;
			page.entryList.addSelectionChangedListener(this);
		}
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) page.entryList.getSelection();
			// Acts on the viewer's live selection rather than the cached field and passes the
			// viewer's shell along with it.
			page.context.deleteEntries(page.entryList.getControl().getShell(), selection);
		}
		public void selectionChanged(SelectionChangedEvent event) {
			selection = (IStructuredSelection) event.getSelection();
			if (selection.isEmpty() == anySelected) {
				firePropertyChange("enabled", new Boolean(anySelected), new Boolean(!anySelected));
				anySelected = !selection.isEmpty();
			}
		}
		public boolean isEnabled() {
			return selection != null ? !selection.isEmpty() : false;
		}
	
	}

	// --------------------- create menu --------------------
	private void makeMenu() {
		final Action add = new AddAction(this, Messages.getString("ProfileSetOutlinePage.Add")); //$NON-NLS-1$
		final Action edit = new EditAction(this, Messages.getString("ProfileSetOutlinePage.Edit")); //$NON-NLS-1$
		final Action remove = new RemoveAction(this, Messages.getString("ProfileSetOutlinePage.Delete")); //$NON-NLS-1$
		IMenuManager toolbarMenu = getSite().getActionBars().getMenuManager();
		// the Delete key removes the selected entries
		entryList.getControl().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.character == DELETE_CHAR) {
					// Runs the action directly without checking isEnabled, so an empty selection
					// is passed to deleteEntries as is.
					remove.run();
				}
			}
		});

		((IContributionManager) toolbarMenu).add(add);
		((IContributionManager) toolbarMenu).add(edit);
		((IContributionManager) toolbarMenu).add(remove);
		// While this page is active, the workbench's delete, paste, cut and copy commands go to
		// the editor's actions of the same ids.
		String actionIDs[] = new String[] { "delete", "paste", "cut", "copy" };
		for(int i = 0; i < actionIDs.length; ++i) {
			Action action = editor.getAction(actionIDs[i]);
			getSite().getActionBars().setGlobalActionHandler(actionIDs[i], action);			
		}
	}

	/**
	 * @see org.eclipse.ui.part.IPage#getControl()
	 */
	public Control getControl() {
		// Null before createControl, as the page framework may ask for the control early.
		return entryList == null ? null : entryList.getTable();
	}

	/**
	 * @return the viewer of the entry list, null until createControl has run
	 */
	public TableViewer getTableViewer() {
		return entryList;
	}

	public ProfileSetContext getContext() {
		return context;
	}

	/**
	 * @see org.eclipse.ui.part.IPage#setFocus()
	 */
	public void setFocus() {
	}

	Table table = null;
	private static final char DELETE_CHAR = (char) 0x7f;

	private Table createTable(Composite parent) {

		// MULTI lets several rows be selected for Remove, and FULL_SELECTION highlights whole
		// rows.
		table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText(Messages.getString("ProfileSetOutlinePage.Entry")); //$NON-NLS-1$

		tc = new TableColumn(table, SWT.NONE);
		tc.setResizable(true);
		tc.setText(Messages.getString("ProfileSetOutlinePage.Prompt")); //$NON-NLS-1$

		TableLayout tablelayout = new TableLayout();
		// Equal weights of 1 and 1 split the table width evenly between the Entry and Prompt
		// columns.
		tablelayout.addColumnData(new ColumnWeightData(1));
		tablelayout.addColumnData(new ColumnWeightData(1));
		table.setLayout(tablelayout);

		return table;
	}

	boolean processingEntryChange = false;
	/**
	 * Forwards a selection from any workbench part to this page's listeners. If a listener causes
	 * another workbench selection change during dispatch, processingEntryChange makes that nested
	 * call return at once, and finally clears the flag even on exceptions.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (processingEntryChange) {
			return;
		}
		try {
			processingEntryChange = true;
			fireSelectionChanged(selection);
		} finally {
			processingEntryChange = false;
		}
	}

}
