/*
 * Shows a tree of schema elements and lets the user pick one as the widget's value. setArgument
 * reads the path and display flags, createChooserData builds the tree with those flags and
 * attaches the selection handler, and the handler writes the chosen item's path into the dialog.
 * The flags must be set before the dialog is built, because they are read only while the tree is
 * filled.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SchemaElementChooser extends AbstractChooserWidget implements IIndirectable{

	/**
	 * Schema path whose elements fill the tree; its text after the first '/' is also used to check
	 * where a selected node sits.
	 */
	private String schemaPath = "";
	private boolean includeAttributes = true;
	private boolean showLeafs = true;
	boolean showFullPath = false;
	
	public SchemaElementChooser() {
		super();
	}

	public Control createChooserData( Composite parent, IChooserDialog dialog ) {

		Control c;
		Tree tree = new Tree( parent, SWT.NONE );
		// The handler is attached before the tree is filled, so its listeners are already in place
		// when items are added.
		SchemaChooserActionHandler handler = new SchemaChooserActionHandler( tree, dialog );
		((AbstractTreeActionHandler) handler).addAllListeners();
		WebAppWidgetHelper helper = new WebAppWidgetHelper( context );
		helper.addSchemaElements( tree, schemaPath, includeAttributes, showLeafs, showFullPath );
		c = tree;
		return c;
	}

	public String getTitle() {

		return "Choose Element";
	}
	/**
	 * Boolean flags become true only for a case-insensitive "true"; every argument is still passed
	 * on to the superclass.
	 */
	public void setArgument(String name, String value) {

		if ( "schemaPath".equalsIgnoreCase( name ) ) {
			schemaPath = value;
		}else if ( "includeAttributes".equalsIgnoreCase( name ) ) {
			includeAttributes = value.equalsIgnoreCase( String.valueOf(true) );
		}else if ( "showLeafs".equalsIgnoreCase( name ) ) {
			showLeafs = value.equalsIgnoreCase( String.valueOf(true) );
		}else if ( "showFullPath".equalsIgnoreCase(name ) ) {
			showFullPath = value.equalsIgnoreCase( String.valueOf(true) );
		}
		super.setArgument(name, value);
	}
	
	class SchemaChooserActionHandler extends AbstractTreeActionHandler{

		public SchemaChooserActionHandler( Tree tree, IChooserDialog dialog ) {

			super( tree, dialog, true );

		}

		protected boolean handleSelection() {

			// The handler's result is passed straight back, so a rejected item does not count as a
			// selection.
			if ( setSelectedValueInChooser() ) {
				return true;
			}else {
				return false;
			}
		}

		public boolean setSelectedValueInChooser() {
			TreeItem [] selection = tree.getSelection();
			if ( selection != null && selection.length != 0 ) {
				TreeItem item = selection[0];
				//Get rid of schema name
				String schemaSubpath = schemaPath.substring( schemaPath.indexOf( '/' )+1 );

				String path = TreeHelper.getItemPathText( item );
				if ( path == null || path.length() < 1 ) {
					return false;
				}else if ( showFullPath && path.indexOf( schemaSubpath ) < 0 ) {
					//Node not under schema path
					return false;
				}
				dialog.setSelectedValue( path );
			}
			return true;
		}
	}

	public boolean toggleEditor() {
		// Force the toggling of the chooser widget to be an non-editable field
		return false;
	}
}
