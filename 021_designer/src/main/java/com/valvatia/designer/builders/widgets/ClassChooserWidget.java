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

/**
 * ClassChooser - an editor widget that shows a tree containing
 * a list of java classes.
 * @see AbstractChooserWidget
 */
public class ClassChooserWidget extends AbstractChooserWidget implements IIndirectable{

    private static final String TITLE = Messages.getString("ClassChooserWidget.Choose_Title_1"); //$NON-NLS-1$
    private static final String PACKAGE_WILDCARD = ".*";       //$NON-NLS-1$

    private boolean showPackages = false;
    private boolean packageSelected = false;
    private List searchDirectories;
    private BuilderWidgetContext context;


    /**
     * Initialize the widget and keep the context.
     */
     public void initializeWidget(BuilderWidgetContext context){
        super.initializeWidget(context);
        this.context = context;
    }

    /**
     * Create the tree of classes shown in the chooser dialog.
     */
    public Control createChooserData(Composite parent, IChooserDialog dialog){
        //create a tree
        Tree tree = new Tree(parent, SWT.NONE);

        //add the handler to the tree
        ClassChooserActionHandler handler = new ClassChooserActionHandler(tree, dialog, showPackages);
        // The handler receives showPackages, so non-leaf items can be chosen only when
        // allowPackageSelection was "true".
        handler.addAllListeners();

        //create the model and parse tree
        ClassChooserHelper helper = new ClassChooserHelper(".class"); //$NON-NLS-1$
        // searchDirectories stays null until the searchDirectories argument is set.
        helper.createClassTree(tree, searchDirectories, showPackages);

        // The current value is expected to be a String class name. When it is present, it is
        // marked in the tree.
        String className = (String)context.getProfileableEntity().getObject();
        if (className != null){
            //mark the selection if not null.
            TreeHelper.markSelection(tree, className, false);
        }



        return tree;
    }

    /** Handles the arguments that are particular to this widget.
    * @param name the key for the argument
    * @param value the data assigned to the argument.
    */
    public void setArgument(String name, String value){
        // Both names are checked independently. Neither is passed to the superclass. Any value
        // other than "true" (ignoring case) turns package selection off.
        if ("allowPackageSelection".equalsIgnoreCase(name)){ //$NON-NLS-1$
            //indicate whether or not user is allowed to select packages
            showPackages = "true".equalsIgnoreCase(value); //$NON-NLS-1$
        }
        
        if ("searchDirectories".equalsIgnoreCase(name)) { //$NON-NLS-1$
        	//indicate which directories to search class files in
        	searchDirectories = this.parseDelimitedList(value);
        }
        
    }

    /**
     * @return the title of the chooser dialog
     */
    public String getTitle(){
        return TITLE;
    }//end getTitle()

    /**
     * If package is selected append a wildcard.
     * Also convert slashes to dots.
     */
    public String formatReturnString(String data){
        // A null value is returned unchanged.
        if (data == null){
            return data;
        }
        //re-format the returned string
        data = data.replace('/', '.');

        //add package wildcard if applicable
        if (packageSelected){
            data = data + PACKAGE_WILDCARD;
        }

        return data;
    }//formatReturnString(String)

    /**
     * A tree action handler for selecting classes in the classChooser dialog tree
     */
    class ClassChooserActionHandler extends AbstractTreeActionHandler{

        public ClassChooserActionHandler(Tree t, IChooserDialog dl){
            super(t, dl, false);
        }

        public ClassChooserActionHandler(Tree t, IChooserDialog dl, boolean allowDirectories){
            super(t, dl, allowDirectories);
        }

        protected boolean handleSelection(){

            if (setSelectedValueInChooser()){
                // Record whether the accepted item was a non-leaf. formatReturnString reads this
                // flag to append the wildcard.
                ClassChooserWidget.this.packageSelected = !TreeHelper.isLeaf(super.getSelectedItem());
                return true;
            }else{
                return false;
            }
        }

        /**
         * Returns false only when a non-leaf is selected and directory selection is off. An empty
         * selection returns true without setting any value.
         */
        public boolean setSelectedValueInChooser(){
            //default to doing nothing
            TreeItem[] selection = tree.getSelection();
            if (selection == null || selection.length == 0){
                //doing nothing is ok if no selection exists.
            }else{
                //a selection does exist and must now be formatted and saved in the chooser
                TreeItem item = selection[0];

                //don't continue if the item is a non leaf and should not be selected
                if ( (item.getItemCount() != 0 )
                    && !allowDirSelection){

                    return false;
                }
                String path = TreeHelper.getItemPathText(item);

                dialog.setSelectedValue(path);
            }
            //return true to allow clients to do something on a double click
            return true;

        }//end setSelectedValueInChooser()

    }//end ClassChooserActionHandler
}
