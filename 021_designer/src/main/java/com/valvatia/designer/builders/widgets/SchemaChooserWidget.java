package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.TreeActionHandler;
import com.valvatia.designer.builders.widgets.factory.SchemaChooserHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Chooser that lists schema types in a tree. The chosen value is the item's tree path with the
 * "elements" and "types" grouping segments removed.
 */
public class SchemaChooserWidget extends AbstractChooserWidget {

	private static final String TITLE = Messages.getString("SchemaChooserWidget.Choose_Schema_1");
	private static final String NO_SCHEMA_MESSAGE = Messages.getString("SchemaChooserWidget.No_Schemas_Available_2");
	
	private BuilderWidgetContext context;
	private boolean filterNoNamespace = false;
	private String [] additionalSchemaTypes;
	
	public SchemaChooserWidget() {
		
		super();
	
	}

	public void initializeWidget( BuilderWidgetContext context ) {
	
		super.initializeWidget( context );
		this.context = context;
		// "append" is fixed to false when the widget is set up. A later setArgument("append", ...)
		// call still reaches super.
		super.setArgument( "append", "false" );
		
	}
	
	public Control createChooserData( Composite parent, IChooserDialog dialog ) {
	
        Tree tree = new Tree( parent, SWT.NONE );
        SchemaChooserHelper helper = new SchemaChooserHelper( context );
        // Names from additionalSchemaTypes are added after the helper's items, as top-level leaf
        // items.
        helper.addSchemaTypes( tree, true, false, filterNoNamespace );
        if (additionalSchemaTypes != null){
        	for (int i = 0; i<additionalSchemaTypes.length; i++){
	        	TreeHelper.createTreeItem(tree, additionalSchemaTypes[i], 
						  				TreeHelper.LEAF_NODE_IMG );
        	}
        }
        SchemaSelectionListener listener = new SchemaSelectionListener( this, tree, dialog );
        ((AbstractTreeActionHandler) listener).addAllListeners();
        // The placeholder is added only when the helper and the additional names added nothing. It
        // is then the only top-level item.
        if ( tree.getItemCount() == 0 ) {
        	TreeHelper.createTreeItem( tree, NO_SCHEMA_MESSAGE, TreeHelper.FOLDER_IMG );
        }
        String data = (String) getData();
        // A null or empty current value leaves nothing marked.
        if ( data != null && data.length() > 0 ) {
        	TreeHelper.markSelection( tree, data, false );
        }
		return tree;
		
		
	}
	
	public void setArgument(String name, String data) {
		
		// Any value other than "true" (case ignored), including null, turns the filter off.
		if ( "filterNoNamespace".equalsIgnoreCase( name ) ) {
			filterNoNamespace = "true".equalsIgnoreCase( data );
		}
		// "additionalSchemaTypes" property should be a string of 
		// schemaType names delimited by commas
		if ( "additionalSchemaTypes".equalsIgnoreCase( name ) ) {
			// Comma-delimited names, so "a,b" gives two entries.
			additionalSchemaTypes = StringUtil.tokenize( data, ",", false );
		}
		// Every argument, including the two handled above, is also passed on to super.
		super.setArgument(name, data);
	}

	public String getTitle() {
		return TITLE;
	}
	/**
	 * This listener makes the following assumptions about the structure of
	 * the tree it is listening to:
	 * 
	 * Top-level SchemaType items and the "elements"/"types" grouping nodes
	 * are not meaningful selected values, except for the names listed in
	 * additionalSchemaTypes.
	 *
	 */
	class SchemaSelectionListener extends TreeActionHandler {

		private IBuilderWidget widget;
        private WebApp webApp;

		SchemaSelectionListener( IBuilderWidget widget, Tree tree, IChooserDialog dialog ) {
			
			super( tree, dialog, true );
			this.widget = widget;
			webApp = WebAppWidgetHelper.getWebApp( widget.getContext() );

		}
		
		
		/**
		 * Returns true only after setting the dialog value. Grouping nodes, top-level items not
		 * named in additionalSchemaTypes, and items whose first child is a grouping node are all
		 * rejected.
		 */
		protected boolean handleSelection() {

            TreeItem [] selection = tree.getSelection();
            if ( selection != null && selection.length != 0 ) {
            	TreeItem item = selection[0];
            	String itemText = ((Item) item).getText();
            	// Don't allow selection of elements or types
            	if (itemText.equals("elements")||itemText.equals("types")) return false;
            	if (item.getParentItem()==null){
            		// This is parent schemaType and  
            		// Don't allow it to be selected unless it was one
            		// of the names in the additionalSchemaTypes array.
            		if (additionalSchemaTypes == null) return false;
            		boolean shouldAllowSelection = false;
            		for (int i = 0; i<additionalSchemaTypes.length; i++){
            			if(itemText.equals(additionalSchemaTypes[i])){
            	        	// It's one of the allowed additional schema types
	            			shouldAllowSelection = true;
	            			break;
            			}
            		}
            		if (!shouldAllowSelection) return false;
            	}
            	// If this is a schemaType parent (but not an additional schemaType)
            	// then make sure it has children that are allowed to be selected.
            	TreeItem [] children = item.getItems();
            	// Only the first child is checked. This also applies to allowed additional types,
            	// which are rejected if they have grouping children.
            	if (children != null && children.length > 0 ){
            		String childText = ((Item) children[0]).getText();
            		if (childText.equals("elements")||childText.equals("types")) return false;
            	}
            	// OK, got through all the filters.
            	String path = TreeHelper.getItemPathText( item );
            	StringBuffer buffer = new StringBuffer();
            	StringTokenizer tokenizer = new StringTokenizer( path, "/" );
            	String token = null;
            	// Grouping segments are dropped from the path, so "Schema/elements/Order" becomes
            	// "Schema/Order".
            	while ( tokenizer.hasMoreTokens() ) {
            		token = tokenizer.nextToken();
            		// Filter out "elements" and "types".
            		if (!( token.equals( "elements" ) || token.equals( "types" ) ) ) {
            			buffer.append( token );
            			if ( tokenizer.hasMoreTokens() ) buffer.append( "/" );
            		}
            	}
            	dialog.setSelectedValue( buffer.toString() );
            	return true;
            	
			}
            return false;
		}
	}
}
