package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IChooserWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A tab of the TabbedChooserDialog that holds the chooser control of an
 * IChooserWidget.
 */
public class TreeTab {
	private TabItem tabItem;
	private IChooserWidget chooserWidget;
	private TabbedChooserDialog tDialog;
	
    /**
	 * @param dialog
	 * @param chooserWidget
	 */
	public TreeTab(TabbedChooserDialog dialog, IChooserWidget chooserWidget) {
		// The dialog's tab folder must already exist. Tabs appear in the order they are
		// constructed.
		this.chooserWidget = chooserWidget;		
		TabFolder parent = dialog.getTabFolder();
		Control control = chooserWidget.createChooserData(parent,dialog); 
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabItem = new TabItem(parent, SWT.NONE);
		tabItem.setControl(control);
		// This title is what TabbedChooserDialog compares to find the active widget.
		tabItem.setText(chooserWidget.getTitle());
	}
	/**
	 * @return Returns the tabItem.
	 */
	public TabItem getTabItem() {
		return tabItem;
	}
	/**
	 * @return Returns the chooserWidget.
	 */
	public IChooserWidget getChooserWidget() {
		return chooserWidget;
	}
}
