/*
 * Reads the web app's schemas and exposes their element and type names in two forms. One is a
 * sorted flat list of "schema/name" strings. The other is a tree with one folder per schema,
 * holding "elements" and "types" subfolders. The web app is looked up once in the constructor, and
 * both methods walk its schema iterator.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class SchemaChooserHelper {

    private WebApp webApp;
    
    public SchemaChooserHelper(BuilderWidgetContext context) { 
        webApp = WebAppWidgetHelper.getWebApp(context);
    }
    
    /**
     * Each entry is the schema name, "/", and an element or type name. Type names are requested
     * with the decoration " (Type)". Non-leaf elements come first, then types, before the final
     * sort.
     */
    public List getSchemaTypes() {
        
        List list = new ArrayList();
        
        Iterator iter = webApp.getSchemas();
        
        while (iter.hasNext()){
            try {
                Schema waschema = (Schema)iter.next();
                List typeList = null;
                
                // If reading one schema fails, that schema contributes nothing and the others are
                // still listed. An exception outside this inner try is rethrown wrapped in
                // WrappedException, which ends the listing.
                try {
                    com.valvatia.xml.schema.Schema schema = 
                                            waschema.getSchema();
                    
                    typeList = schema.getNonLeafElements();
                    boolean useTypesAsElements = false;
                    boolean useNonLeafElementsOnly = false;
                    String decoration = " (Type)";
                    // The types are appended to the list that getNonLeafElements returned.
                    typeList.addAll(schema.getTypes(useTypesAsElements,
                                                    useNonLeafElementsOnly,
                                                    decoration));
                } catch (Exception e) {
                    typeList = new Vector();
                }
                for (int i = 0; i < typeList.size(); i++) {

                    // Every entry must be a String, or the cast fails and the failure is rethrown
                    // wrapped.
                    String name = (String)typeList.get(i);
                    name = StringUtil.strcat(
                                        ((WebAppObject)waschema).getName(),
                                        "/",
                                        name);
                    list.add(name);
                }
            } catch (Exception e) {
                throw new WrappedException(e);
            }
        }
        // The sort runs on the full prefixed strings, so entries end up grouped by schema name.
        Collections.sort(list, StringComparatorUtil.getDefaultComparator());
        return list;
    }
    
    /**
     * allowLeafNodes picks getElements over getNonLeafElements and is also passed to getTypes.
     * showSchemaGroupHeading nests every schema folder under one "Schemas" folder, which is
     * created only when at least one schema exists. onlyIncludeSchemasInNamespace skips schemas
     * whose target namespace is null.
     */
    public void addSchemaTypes(Tree parent,
                        boolean allowLeafNodes,
                        boolean showSchemaGroupHeading,
                        boolean onlyIncludeSchemasInNamespace) {
        
        Iterator schemas = webApp.getSchemas();
        TreeItem schemaGroupParent = null;
        if (schemas != null && 
                schemas.hasNext() &&
                showSchemaGroupHeading) {
            schemaGroupParent = TreeHelper.createTreeItem(parent, 
                    "Schemas", 
                    TreeHelper.FOLDER_IMG); 
        } 
        
        Schema waschema;
        TreeItem schemaRoot = null;
        TreeItem elementRoot;
        TreeItem typeRoot;

        while(schemas.hasNext()){
            
            waschema = (Schema)schemas.next();
        
            List types = null;
            List elements = null;
            
            try {
                com.valvatia.xml.schema.Schema schema = 
                    waschema.getSchema();
                
                if (onlyIncludeSchemasInNamespace) { 
                    // The skip happens before the schema's folder is created, so a skipped schema
                    // leaves no trace in the tree.
                    if (schema.getTargetNamespace() == null)
                        continue;
                }
                
                // Without a heading, each schema folder sits directly under the given parent.
                if (schemaGroupParent == null) {
                    schemaRoot = TreeHelper.createTreeItem(parent, 
                            ((WebAppObject)waschema).getName(), 
                            TreeHelper.FOLDER_IMG);
                } else {
                    schemaRoot = TreeHelper.createTreeItem(schemaGroupParent, 
                            ((WebAppObject)waschema).getName(), 
                            TreeHelper.FOLDER_IMG);
                }
                boolean useTypesAsElements = false;
                if (!allowLeafNodes) { 
                    elements = schema.getNonLeafElements();
                } else {
                    elements = schema.getElements();
                }
                types = schema.getTypes(useTypesAsElements,
                        allowLeafNodes,
                        null);
                // Types are sorted here. Elements are sorted just before they are added.
                Collections.sort(types, StringComparatorUtil
                    .getDefaultComparator());

            } catch (Exception e) {
                // The problem is reported through the designer context and the loop goes on to the
                // next schema. Any folder already created for this schema gets no "elements"
                // subfolder.
                elements = new Vector();
                DesignerContext.getInstance().handleException(
                    Messages.getString("SchemaChooserHelper.Problem_Creating_Schema_Tree_1"), e);
            }
            
            // Each subfolder is created only when it would have at least one child.
            if (elements != null && elements.size() > 0) {
                elementRoot = TreeHelper.createTreeItem(schemaRoot, 
                        "elements", 
                        TreeHelper.FOLDER_IMG);
                Collections.sort(elements, StringComparatorUtil
                        .getDefaultComparator());
                TreeHelper.addItemsToTreeItem(elementRoot, elements);
            }
            if (types != null && types.size() > 0) {
                typeRoot = TreeHelper.createTreeItem(schemaRoot, 
                        "types", 
                        TreeHelper.FOLDER_IMG);
                TreeHelper.addItemsToTreeItem(typeRoot, types);
            }        
        }
    }
}
