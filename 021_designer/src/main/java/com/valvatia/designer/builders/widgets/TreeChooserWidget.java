/*
 * Offers a tree chooser filled from a list of items that comes in as a delimited string or as a
 * Collection. setArgument records the title, the items and whether folders can be picked, and
 * initializeWidget applies the folder setting. createChooserData then builds the tree, with a
 * placeholder item when the list is empty, and marks the current value. Once the text control is
 * disposed, the item list is released.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class TreeChooserWidget extends AbstractChooserWidget implements DisposeListener {

	private String title = "";
	private Collection treeData;
	private boolean allowDirSelection;
	public TreeChooserWidget() {

		super();

	}

	public void initializeWidget( BuilderWidgetContext context ) {

		super.initializeWidget( context );
		// allowDirSelection is read here, so it must be set through setArgument before
		// initializeWidget runs.
		this.setAllowNonLeafSelection( allowDirSelection );
		((Widget) super.text).addDisposeListener( this );
	}
	public Control createChooserData( Composite parent, IChooserDialog dialog ) {

		Tree tree = createTree( parent, dialog );
		if ( treeData != null && !treeData.isEmpty() ) {
			TreeHelper.addItemsToTree( tree, treeData );
		}else {
			TreeItem noItemsItem = new TreeItem( tree, SWT.NONE );
			noItemsItem.setText( Messages.getString("TreeChooserWidget.No_items_to_select_1") );
		}

		Object data = getData();
		if ( data != null ) {
			// Marks the item that matches the current value, so reopening the dialog shows the
			// earlier choice.
			TreeHelper.markSelection( tree, data.toString(), false );
		}
		return tree;
	}

	public String getTitle() {

		return title;
	}
	public void setArgument( String name, String data ) {

		if ( "title".equalsIgnoreCase(name) ) {
			title = data;
		}
		if ( "treeData".equalsIgnoreCase(name) ) {
			// The string form is split by parseDelimitedList; the Collection overload below stores
			// the list it is given as it is.
			treeData = parseDelimitedList( data );
		}
		if ( "allowDirSelection".equalsIgnoreCase(name) ) {
			allowDirSelection = "true".equalsIgnoreCase( data );
		}
		super.setArgument(name, data);
	}
	public void setArgument( String name, Collection data ) {

		if ( "treeData".equalsIgnoreCase(name) ) {
			treeData = data;
		}
		super.setArgument(name, data);
	}

	public void widgetDisposed( DisposeEvent e ) {
	
		// Drops the item list once the text control is gone, so the widget no longer holds it.
		treeData = null;
		System.out.println( "disposed" );
		
	}
}
