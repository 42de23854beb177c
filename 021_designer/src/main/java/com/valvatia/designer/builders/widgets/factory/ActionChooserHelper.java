/*
 * Fills SWT trees with the actions a web application offers to a builder widget context. The
 * constructor takes a WebAppWidgetHelper and the WebApp from the context. getActions builds one
 * sorted tree, nesting dotted names at '.', and adds an optional Pages folder.
 * getCategorizedActions places the same names under Methods or Pages according to
 * getBaseActionType and can add a DataServices folder. getBaseActionType follows linked-model
 * names into the linked WebApp, caching the most recently loaded one in the lm fields.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ActionChooserHelper {
    private WebAppWidgetHelper helper;
    private WebApp webApp;
    private boolean showPages = true; 
    /**
     * Defaults are overridden by the four-argument constructor, which every other constructor
     * delegates to.
     */
    private boolean showDataServices = false;
    		//cache of the last resolved linked model WebApp and its name
            private WebApp lmWebApp;
            private String lmName;
            /**
             * The three cache fields are always written together in getBaseActionType and are only
             * reused when all of them match.
             */
            private LinkedModel lmLinkedModel;
    
    public ActionChooserHelper(BuilderWidgetContext context,
            boolean showOnlyBeanMethods) {
    	
        // The two-argument form shows pages and hides data services.
        this(context,showOnlyBeanMethods, true, false);
    }
    
    public ActionChooserHelper(BuilderWidgetContext context,
            boolean showOnlyBeanMethods, boolean showPages) {
    	this(context,showOnlyBeanMethods,showPages,false);
    }
    
    
    public ActionChooserHelper(BuilderWidgetContext context,
            boolean showOnlyBeanMethods, boolean showPages, boolean showDataServices) {
        helper = new WebAppWidgetHelper(context, showOnlyBeanMethods);
        webApp = WebAppWidgetHelper.getWebApp(context);
        this.showPages = showPages;
        this.showDataServices = showDataServices;
    }

    /*
     * Load the actions into the passed-in SWTTree.
     * If argless is true, only include webMethods that
     * do not take any parameters.
     */
    public void getActions(Tree parent, boolean argless, boolean showOnlyBeanMethods) {
        ArrayList list = new ArrayList();

        Collection methods;
        if(argless){
            methods = helper.getArglessMethods();
            list.addAll(methods);
        }else{
            methods = helper.getMethods();
            list.addAll(methods);

            // When argless is false, the web app's action list names are added alongside the
            // methods.
            helper.addWebAppObjectNames(list, webApp.getActionLists());

            methods = helper.getArglessMethods();
            list.addAll(methods);
        }
 
        // Linked model elements are added after the local names; the sort below mixes the two
        // groups into one order.
        Collection linkedModelMethods = helper.getLinkedModelPublicElements(true, argless, true);
        list.addAll(linkedModelMethods);

        if(!list.isEmpty()){
            // Sorting before insertion makes the tree order follow the default string comparator.
            Collections.sort(list, StringComparatorUtil.getDefaultComparator());
            for(Iterator i = list.iterator(); i.hasNext();){
                String item = (String)i.next();
                // A dotted name such as "lm.doIt" is nested as "doIt" under an "lm" node. A name
                // with no dot, or with a dot only at position 0, becomes a top-level leaf.
                if (item.indexOf(".") > 0) {
                    TreeHelper.addItemToTree(parent, item, ".");
                } else {
                    TreeHelper.createTreeItem(parent, item, TreeHelper.LEAF_NODE_IMG);
                }
            }
        }
        
        TreeHelper.setImages(parent);
        // The Pages folder is created only when there is at least one page, so no empty folder
        // appears.
        if(showPages){
            Collection pageNames = helper.getPages(false);
            Iterator i = pageNames.iterator();
            if(i.hasNext()){
            	TreeItem pageNode = TreeHelper.createTreeItem(parent, "Pages", TreeHelper.FOLDER_IMG);
                for(;i.hasNext();){
                    String page = (String)i.next();
                    TreeHelper.createTreeItem(pageNode, page, TreeHelper.LEAF_NODE_IMG);
                }
            }
        }
    }
     
    
    /* 
     * @TODO: remove duplicated code between this method and getActions
     */
    public void getCategorizedActions(Tree parent, boolean argless) {
    	// The Methods folder always exists. pageNode stays null unless showPages is true.
    	TreeItem methodNode = TreeHelper.createTreeItem(parent, "Methods", TreeHelper.FOLDER_IMG);
    	TreeItem pageNode = null;
        if(showPages){
        	pageNode = TreeHelper.createTreeItem(parent, "Pages", TreeHelper.FOLDER_IMG);    	
        }
        ArrayList list = new ArrayList();
        
        Collection methods;
        if(argless){
            methods = helper.getArglessMethods();
            list.addAll(methods);
        }else{
            methods = helper.getMethods();
            list.addAll(methods);

            helper.addWebAppObjectNames(list, webApp.getActionLists());

            methods = helper.getArglessMethods();
            list.addAll(methods);
        }

        Collection linkedModelMethods = helper.getLinkedModelPublicElements(true, argless, true);
        list.addAll(linkedModelMethods);

        /* list should be sorted */
        Collections.sort(list, StringComparatorUtil.getDefaultComparator());
        for (Iterator methodIterator = list.iterator(); methodIterator.hasNext();) {
            String item = (String)methodIterator.next();  
            TreeItem node = null;
            
            int type = 3; // default to method so we do not exclude any webMethods
            try {
                 // Any failure, including a linked model that cannot be loaded, keeps the default
                 // type 3, so the item is filed under Methods.
                 type = getBaseActionType(this.webApp, item);   	
            } catch (Throwable t) {
					//keep the default type when the action cannot be resolved
			}
            // Page-typed items get the Pages folder only when showPages is set. Otherwise node
            // stays null and the item falls through to Methods below.
            if (type == 1) { // page
                if(showPages){
                    node = pageNode;
                }
            }  else {
                node = methodNode;
            }
            
            // Only dotted names are nested under the chosen folder. A name without a dot, or with
            // no folder chosen, is added as a leaf under Methods whatever its type.
            if (node != null && item.indexOf(".") > 0) {
                TreeHelper.addItemToTreeItem(node, item, ".");
            } else {
                TreeHelper.createTreeItem(methodNode, item, TreeHelper.LEAF_NODE_IMG);
            }
        }

        
        TreeHelper.setImages(methodNode);
        if(showPages){
            // Page names come straight from the WebApp here, and hidden pages are skipped.
            Iterator pages = webApp.getPages();
            while(pages.hasNext()){
                WebAppObject obj = (WebAppObject) pages.next();
                if(obj.isHidden()) continue; // do not show hidden pages
                String page = obj.getName(); 
                TreeHelper.createTreeItem(pageNode, page, TreeHelper.LEAF_NODE_IMG);
            }
            TreeHelper.setImages(pageNode);
        }
        if(showDataServices){
            Iterator services = webApp.getDataServices();
            // The DataServices folder is created only when there is at least one service. Each
            // service becomes a folder holding one leaf per operation.
            if(services.hasNext()){
            	TreeItem dataServiceNode = TreeHelper.createTreeItem(parent, "DataServices", TreeHelper.FOLDER_IMG);
                while(services.hasNext()){
                    DataService dataService = (DataService) services.next();                    
                    TreeItem serviceNode = TreeHelper.createTreeItem(dataServiceNode, ((WebAppObject) dataService).getName(), TreeHelper.FOLDER_IMG);
                    Iterator operations = dataService.getOperations();

                    while(operations.hasNext()){
                        ServiceOperation serviceOperation = (ServiceOperation)operations.next();    
                        TreeHelper.createTreeItem(serviceNode, serviceOperation.getName(), TreeHelper.LEAF_NODE_IMG);	
                    }
                }  
            }
        }
    }
    
    /**
     * Returns the action type from the WebApp. For a linked model element (type 4), it resolves
     * the type in the linked WebApp instead. The name is split at its first dot: "lm1.sub.doIt"
     * gives slot "lm1" and inner action "sub.doIt". The inner action is looked up recursively, so
     * chains of linked models resolve to the type of the final target.
     */
    public int getBaseActionType(WebApp wa, String action) {
    	int type = wa.getActionType(action);
    	
    	if (type == 4) { // linked model public element
    		int i = action.indexOf('.');
    		String slot = action.substring(0, i);
    		String actionInner = action.substring(i + 1);
			LinkedModel lm = wa.getLinkedModel(slot);
			//reuse the cached WebApp while the linked model name is unchanged
			WebApp waInner = null;
			String currentLmName = ((WebAppObject)lm).getName();
			// The cached WebApp is reused only for a repeat of the same linked model. Any
			// other linked model loads and caches a new one.
			if (this.lmName != null && lm == this.lmLinkedModel && currentLmName.equals(this.lmName)) {
				waInner = this.lmWebApp;
			} else {
                // On a cache miss, the linked WebApp is loaded by model and profile name. The
                // cache then holds only this one entry, so a nested call can replace it with a
                // deeper linked model.
                waInner = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
                lmWebApp = waInner;
                lmName = currentLmName;
                lmLinkedModel = lm;
			}
				
                return getBaseActionType(waInner, actionInner);

    	}
    	return type;
    }
}
