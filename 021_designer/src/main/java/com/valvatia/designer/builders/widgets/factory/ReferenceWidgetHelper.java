/*
 * Fills SWT trees with entries a user can pick as references. The instance methods pass the tree
 * to a WebAppWidgetHelper built once from the context, one call per enabled category. The static
 * methods turn a space-separated string into tree items. addEnvironmentArguments lists each token
 * as a leaf under a new "Arguments" folder. addCustomChoices reads each token as a slash-separated
 * path and merges it into the items the tree already holds.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ReferenceWidgetHelper {
    
    private WebAppWidgetHelper helper;
    
    public ReferenceWidgetHelper(BuilderWidgetContext context) {
        helper = new WebAppWidgetHelper(context);
    }

    /**
     * Enables all five categories.
     */
    public void getReferences(Tree tree) {
        getReferences(tree, 
                        true, true, true, 
                        true, true);
    }
    
    public void getReferences(Tree tree,
            boolean addVariables, boolean addMethods, boolean addInputGroups,
            boolean addJava, boolean addDataServices) {
        // The categories are added in this fixed order, which differs from the parameter order:
        // input groups, Java, methods, variables, then data services.
        if (addInputGroups)
            helper.getInputReferences(tree);
        if (addJava)
            helper.getJavaReferences(tree);
        if (addMethods)
            helper.getMethodReferences(tree);
        if (addVariables)
            helper.addVariableReferences(tree);
        if (addDataServices)
            helper.addDataServiceReferences(tree);
    }
    
    /**
     * A null or empty string adds nothing. The "Arguments" folder is created only when tokenizing
     * yields at least one token, so the tree never gets an empty folder.
     */
    public static void addEnvironmentArguments(Tree tree, String environmentArgData) {    
        if (environmentArgData == null || environmentArgData.length() == 0)
            return;

        String args[] = StringUtil.tokenize(environmentArgData, " ", false);
        if (args.length == 0)
            return;

        TreeItem argumentsItem = new TreeItem(tree, SWT.NONE);
        argumentsItem.setText("Arguments");
        argumentsItem.setImage(TreeHelper.FOLDER_IMG);
        for (int i = 0; i < args.length; i++) {
            TreeItem item = new TreeItem(argumentsItem, SWT.NONE);
            // A null token still gets an item with the leaf image, just without text.
            if (args[i] != null) {
                item.setText(args[i]);
            }
            item.setImage(TreeHelper.LEAF_NODE_IMG);
        }
    }

    // adds the tree item and all of its children to the map.  
    private static void addItemAndChildrenToMap(Map map, 
                                                TreeItem item,
                                                String path) {
        // Keys are the item texts from the root down, joined by "/". A root "Vars" with child "x"
        // yields keys "Vars" and "Vars/x". If two siblings have the same text, the later one
        // replaces the earlier under that key.
        map.put(path, item);
        
        TreeItem[] children = item.getItems();
        for (int i = 0; i < children.length; i++)
            addItemAndChildrenToMap(map, children[i], 
                                    path + "/" + ((Item) children[i]).getText());
    }

    public static void addCustomChoices(Tree tree, String environmentArgData) {
        //
        // Create the map of existing paths.
        //
        Map existingItems = new HashMap();
        // The map covers every item already in the tree. Tokens whose paths already exist reuse
        // those items instead of adding duplicates.
        TreeItem[] children = tree.getItems();
        for (int i = 0; i < children.length; i++)
            addItemAndChildrenToMap(existingItems, 
                                    children[i], ((Item) children[i]).getText());
        
        if (environmentArgData == null || environmentArgData.length() == 0)
            return;

        String args[] = StringUtil.tokenize(environmentArgData, " ", false);
        if (args.length == 0)
            return;

        for (int i = 0; i < args.length; i++) {
            String path = "";
            TreeItem item = null;
            
            // for each string, get all of the path elements. Use those to create a path to the
            // item and add that to the master list.
            String[] elements = StringUtil.tokenize(args[i], "/", false);
            // Example: input "a/b a/c" on an empty tree. The first token creates folder "a" at the
            // root and leaf "b" under it. The second token finds "a" in the map and adds only leaf
            // "c" beside "b".
            for (int j = 0; j < elements.length; j++) {
                // The path gains a slash before each later segment. For example, "a/b" looks up "a"
                // and then "a/b".
                path = (j == 0) ? elements[j] : path + "/" + elements[j];
                TreeItem foundItem = (TreeItem) existingItems.get(path);
                
                boolean isLastElement = (j == elements.length - 1);
                if (foundItem == null) {
                    // The first segment goes at the tree's root level. Each later segment goes
                    // under the item found or created for the segment before it.
                    if (item == null)
                        foundItem = new TreeItem(tree, SWT.NONE);
                    else
                        foundItem = new TreeItem(item, SWT.NONE);
                    foundItem.setText(elements[j]);
                    // The image depends only on the segment's position within the current token.
                    // With input "a a/b", "a" gets the leaf image and keeps it when "b" is later
                    // added beneath it.
                    foundItem.setImage(isLastElement ? 
                                        TreeHelper.LEAF_NODE_IMG : 
                                        TreeHelper.FOLDER_IMG);
                    // Registering the new item lets later segments and later tokens find it rather
                    // than create a second one.
                    existingItems.put(path, foundItem);
                }
                item = foundItem;
            }
        }
    }
}
