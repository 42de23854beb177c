/*
 * Offers a chooser whose dialog tree lists ".properties" resources found under the
 * "searchDirectories" argument. Picking a leaf sends its path to the dialog, and
 * formatReturnString turns the "/" separators into dots. initializeWidget must run before
 * createChooserData, which reads the entity value from the stored context to mark it in the tree.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.ClassChooserHelper;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ResourceBundleChooser extends AbstractChooserWidget implements
		IIndirectable {

	private static final String TITLE = Messages.getString("ClassChooserWidget.Choose_Title_1");
	
	private BuilderWidgetContext context;
	/**
	 * Null until a "searchDirectories" argument is parsed by parseDelimitedList.
	 */
	private List searchDirectories;

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		this.context = context; 
	}

	public Control createChooserData(Composite parent, IChooserDialog dialog) {
		Tree tree = new Tree(parent, SWT.NONE);
		ClassChooserActionHandler handler =  new ClassChooserActionHandler(tree,dialog,false); 
		handler.addAllListeners();  
		ClassChooserHelper helper = new ClassChooserHelper(".properties"); 
		helper.createClassTree(tree,searchDirectories,false);
		// The entity value is cast to String; a null value leaves nothing marked.
		Object object = context.getProfileableEntity().getObject();
		String className = (String) object;
		if (className != null) {
			TreeHelper.markSelection(tree, className, false);
		}
		return tree;
	}


	/**
	 * Only "searchDirectories" is handled; other names are ignored and not passed to the
	 * superclass.
	 */
	public void setArgument(String name, String value) {
		if ("searchDirectories".equalsIgnoreCase(name)) {
			searchDirectories = parseDelimitedList(value);
		}

	}
	public String getTitle() {
		return TITLE; 
	}

	public String formatReturnString(String data) {
		if(data == null) {
			return data; 
		}
		// Example: "com/app/Messages" becomes "com.app.Messages".
		data = data.replace('/', '.');
		return data;
	}

	class ClassChooserActionHandler extends AbstractTreeActionHandler{

		public ClassChooserActionHandler(Tree tree, IChooserDialog dialog)  {
			super(tree, dialog, false);
		}
		public ClassChooserActionHandler(Tree tree, IChooserDialog dialog, boolean allowDirSelection)  {
			super(tree, dialog,allowDirSelection);
		}
		

		/**
		 * Sets the selected resource bundle path in the dialog
		 */
		protected  boolean  handleSelection() {
			if (setSelectedValueInChooser()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * An empty selection returns true without setting a value, an item with children returns
		 * false, and a leaf sends its path text to the dialog.
		 */
		public  boolean setSelectedValueInChooser() {
			TreeItem[] selection = tree.getSelection();
			if (selection == null || selection.length == 0)
				return true;
			TreeItem item = selection[0];
			if (item.getItemCount() != 0) {
				return false;
			} else {
				String path = TreeHelper.getItemPathText(item);
				dialog.setSelectedValue(path);
			}
			return true;
		}

	}
}
