package com.valvatia.designer.builders.widgets.dialogs;

import org.eclipse.swt.widgets.Tree;

/**
 * Event handler for a simple SWTTree.
 */
public class TreeActionHandler extends AbstractTreeActionHandler {

	/**
	 * This form does not allow directories to be selected.
	 */
	public TreeActionHandler(Tree tree, IChooserDialog dialog) {
		super(tree, dialog, false);
	}

	public TreeActionHandler(Tree tree, IChooserDialog dialog, boolean allowDirSelection) {
		super(tree, dialog, allowDirSelection);
	}

	/**
	 * Passes the tree selection on to the chooser.
	 */
	protected boolean handleSelection() {
		// The selection's success is whatever the chooser reports from accepting the value.
		return setSelectedValueInChooser();
	}
}
