/*
 * Builds the tree of types a variable can be given. The schema folders from SchemaChooserHelper
 * come first, then the built-in type names as leaves at the same level.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.TreeHelper;

import org.eclipse.swt.widgets.Tree;

public class VariableTypeChooserHelper {

    private BuilderWidgetContext context;
    /**
     * The built-in names appear in this array order, after all schema folders.
     */
    private static String[] builtIns = {"String", 
                                        "XML", 
                                        "Object", 
                                        "Boolean", 
                                        "Double", 
                                        "Float", 
                                        "Integer", 
                                        "Short", 
                                        "Long"};
    
    public VariableTypeChooserHelper(BuilderWidgetContext context) {
        this.context = context;        
    }
    
    public void addVariableTypes(Tree parent) {
                
        SchemaChooserHelper schemaHelper = new SchemaChooserHelper(context);
        // The arguments include leaf elements and leaf types, show no "Schemas" heading, and keep
        // schemas that lack a target namespace.
        schemaHelper.addSchemaTypes(parent, true, false, false);
        for (int i = 0; i < builtIns.length; i++) {
            TreeHelper.createTreeItem(parent, 
                    builtIns[i], 
                    TreeHelper.LEAF_NODE_IMG);
        }
    }
   
}
