/*
 * Connects a Tree in a chooser dialog to the dialog's selection handling; the subclass's
 * handleSelection decides whether a selection is accepted. addAllListeners registers this object
 * for tree selection events and installs an OK handler. Double-click or Enter, and the OK button,
 * close the dialog only when handleSelection returns true. A plain selection click never closes
 * it.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.TreeHelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/*
 * Generic handler for default selection and OK button actions for a tree in a choose from
 * list dialog.
 */
public abstract class AbstractTreeActionHandler implements SelectionListener {

	protected Tree tree;
	protected IChooserDialog dialog;
	/**
	 * When true, items with children can be chosen, and default selection does not toggle their
	 * expansion.
	 */
	protected boolean allowDirSelection;

	public AbstractTreeActionHandler(Tree tree, IChooserDialog dialog) {
		this(tree, dialog, false);
	}
	
	public AbstractTreeActionHandler(Tree tree, IChooserDialog dialog, boolean allowDirSelection) {
		this.tree = tree;
		this.dialog = dialog;
		this.allowDirSelection = allowDirSelection;
	}

	/**
	 * Nothing reacts to the tree or to OK until this has been called.
	 */
	public void addAllListeners() {
		tree.addSelectionListener(this);
		dialog.setOkButtonActionHandler(new OkButtonListener(this));
	}

	/**
	 * A plain click only records whether it was handled, and only on a TabbedChooserDialog.
	 */
	public void widgetSelected(SelectionEvent event) {
		boolean handled = handleSelection();
		if (dialog instanceof TabbedChooserDialog)
			((TabbedChooserDialog) dialog).setHandled(handled);
	}

	/**
	 * Double-click or Enter: only the first selected item is considered. A non-leaf item is
	 * expanded or collapsed unless directory selection is allowed, then the dialog closes if
	 * handleSelection accepts.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		// if not a leaf node, then toggle the expanded state
		TreeItem[] selection = tree.getSelection();
		if ((selection == null) || (selection.length == 0))
			return;
		TreeItem selectedItem = selection[0];
		if ((selectedItem.getItemCount() != 0) && (!allowDirSelection)) {
			boolean expanded = selectedItem.getExpanded();
			selectedItem.setExpanded(!expanded);
		}
		if (handleSelection())
			dialog.close();
		return;
	}

	// return true if the selection was handled
	abstract protected boolean handleSelection();

	// return true if the selection was handled
	public boolean setSelectedValueInChooser() {
		TreeItem[] selection = tree.getSelection();
		if ((selection == null) || (selection.length == 0))
			return true;
		TreeItem item = selection[0];
		if ((item.getItemCount() != 0) && (!allowDirSelection))
			return false;
		String path = TreeHelper.getItemPathText(item);
		dialog.setSelectedValue(path);
		return true;
	}

	/**
	 * Returns only the first item of a multiple selection, or null if nothing is selected.
	 */
	public TreeItem getSelectedItem() {
		TreeItem[] selected = tree.getSelection();
		if ((selected == null) || (selected.length == 0))
			return null;
		return selected[0];
	}

	static class OkButtonListener extends SelectionAdapter {

		private final AbstractTreeActionHandler handler;

		OkButtonListener(AbstractTreeActionHandler handler) {
			this.handler = handler;
		}

		/**
		 * Same acceptance test as default selection, but without toggling expansion.
		 */
		public void widgetSelected(SelectionEvent e) {
			if (handler.handleSelection())
				handler.dialog.close();
		}
	}
}
