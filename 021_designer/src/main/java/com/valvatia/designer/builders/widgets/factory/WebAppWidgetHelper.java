/*
 * Builds SWT trees and sorted name lists that describe a WebApp model for designer widgets:
 * variables and their XML or schema paths, page element names, methods and action lists, data
 * services, schema element paths and configured Java expressions. Most names pass through
 * addWebAppObjectNames or the reflection helpers, which drop hidden objects and names the
 * AcceptanceFilter rejects, add a linked-model prefix through makeName, and are then sorted with
 * the default string comparator before TreeHelper turns them into nodes. Linked models are read by
 * building a second helper over the linked WebApp, which carries the linked model's name and the
 * same filter. That second helper's non-null linkedModelName makes getLinkedModelPublicElements
 * return nothing, so linked models are followed only one level deep. When showOnlyBeanMethods is
 * set, method lists come only from reflection on the classes of object variables.
 */
package com.valvatia.designer.builders.widgets.factory;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.widgets.BuilderWidgetContext;
import com.valvatia.designer.builders.widgets.TreeHelper;
import com.valvatia.designer.eclipse.StringComparatorUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.xml.schema.ElementPathData;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class provides routines to support the widgets set up to display
 * WebApp contents
 */
public class WebAppWidgetHelper {

    /**
     * Localized placeholder text. getJavaReferences wraps it in angle brackets to make the first
     * leaf under the Java folder; the field is public, static and not final, so other code may
     * reassign it.
     */
    public static String JAVA_EXPR_STRING = Messages.getString("WebAppWidgetHelper.replace_with_Java_expression_2"); //$NON-NLS-1$

    /**
     * The model every query reads. The no-argument constructor leaves it null, so that instance
     * needs the field set before any other method runs.
     */
    protected WebApp webApp;

    /**
     * True only for helpers made by the package-private linked-model constructor. getMethods and
     * addMethodsToTree test it so they do not gather linked-model elements a second time.
     */
    private boolean isLinkedModel = false;

    /**
     * Prefix that makeName puts before each name. A non-null value also makes
     * getLinkedModelPublicElements return an empty list, which limits linked-model lookups to one
     * level.
     */
    private String linkedModelName = null;

    /**
     * Consulted once for each candidate name. It starts as AcceptAll, and setAcceptanceFilter
     * replaces null with AcceptAll, so it is never null.
     */
    private AcceptanceFilter filter = new AcceptAll();

    /** Constructor */
    public WebAppWidgetHelper() {
        // intentional
    }

    /**
     * @param context
     */
    public WebAppWidgetHelper(BuilderWidgetContext context) {
        // getWebApp falls back to an empty WebAppImpl, so this field is never null after this
        // constructor.
        this.webApp = getWebApp(context);
    }



    /**
     * @param context
     * @param showOnlyBeanMethods
     */
    public WebAppWidgetHelper(BuilderWidgetContext context, boolean showOnlyBeanMethods) {
        this.webApp = getWebApp(context);
        // When true, the method queries list only reflected bean methods, and addWebAppObjectNames
        // adds nothing at all.
        this.showOnlyBeanMethods = showOnlyBeanMethods;
    }



    /**
     * Constructor used for accessing linked models.
     * @param webApp
     * @param linkedModelName
     */
    WebAppWidgetHelper(WebApp webApp, String linkedModelName) {
        // Used by getLinkedModelPublicElements, which calls setAcceptanceFilter right after
        // construction so the linked helper applies the caller's filter instead of the default
        // AcceptAll.
        this.webApp = webApp;
        this.isLinkedModel = true;
        this.linkedModelName = linkedModelName;
    }

    /**
     * @param filter
     */
    public void setAcceptanceFilter(AcceptanceFilter filter) {
        // A null argument becomes accept-everything, so later filter.accept calls never run on
        // null.
        if (filter == null) {
            filter = new AcceptAll();
        }
        this.filter = filter;
    }


    /**
     * This method creates the tree nodes for each type of variable in the WebApp.
     * It creates a new parent tree node for the variables, and each variable will
     * be a child below that. If a variable has subelements, those will show up
     * as child nodes below the variable.
     * @param tree Tree
     */
    public void addVariableReferences(Tree tree) {
        // Returns before creating the Variables folder only when the WebApp has no variables at
        // all. If every variable is hidden or filtered out, an empty folder is still created.
        Iterator iterator = webApp.getVariables();
        if (!iterator.hasNext()) {
            return;
        }

        TreeItem varNode = TreeHelper.createTreeItem(tree,
                "Variables", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        // Sort the variables
        final ArrayList sortedVars = new ArrayList();
        // Copies the variables into a list because the Iterator cannot be sorted in place.
        while(iterator.hasNext()) {
            sortedVars.add(iterator.next());
        }

        // Sorting happens before the hidden and filter checks, so the nodes that survive keep the
        // comparator's order.
        Collections.sort(sortedVars, new VariableComparator());

        for (Iterator varIterator = sortedVars.iterator(); varIterator.hasNext(); ) {
            Variable v = (Variable) varIterator.next();
            // Each variable is cast to WebAppObject for its name and hidden flag, so every
            // variable the WebApp returns must implement that interface.
            if (((WebAppObject) v).isHidden() || !filter.accept(webApp, ((WebAppObject) v).getName())) {
                continue;
            }

            String pathName = new StringBuffer().append(
                "Variables").append( //$NON-NLS-1$
                "/").append( //$NON-NLS-1$
                ((WebAppObject) v).getName()).toString();


            // Created with no image. addVariableChildren sets either the folder or the leaf image
            // depending on what the variable holds.
            TreeItem item = new TreeItem(varNode, SWT.NONE);
            String txt = ((WebAppObject) v).getName();
            // A variable with a null name still gets a node and children; only its text stays
            // unset.
            if(txt != null) {
                item.setText(((WebAppObject) v).getName());
            }

            addVariableChildren(v,item);

        }
    }

    /**
     * Chooses one of three cases, in this order. A schema path wins: the node becomes a folder
     * listing schema element paths. Otherwise an XMLData variable with a value lists the element
     * and attribute paths found in its actual XML. Anything else is a leaf.
     */
    private void addVariableChildren(Variable variable, TreeItem treeItem) {
        if (variable.getSchemaPath() != null) {
            treeItem.setImage(TreeHelper.FOLDER_IMG);
            addSchemaElements(treeItem, null, variable.getSchemaPath());
        } else if(variable.getType().equals("XMLData") //$NON-NLS-1$
                && variable.getValue() != null) {
            treeItem.setImage(TreeHelper.FOLDER_IMG);
            List list = new ArrayList();
            addVariableElements(list, null, (IXml) variable.getValue());
            // The paths from addVariableElements come out in document order; sorting them here
            // puts sibling nodes in comparator order.
            Collections.sort(list, StringComparatorUtil.getDefaultComparator());
            TreeHelper.addItemsToTreeItem(treeItem, list);
        } else  {
            treeItem.setImage(TreeHelper.LEAF_NODE_IMG);
        }
    }


    /**
     * This method returns the input field references by page and input.
     * Returns a two level tree where the parent node stores the page name, with
     * inputs under the node.
     * @param parent Tree
     */
    public void getInputReferences(Tree parent) {

        // The Inputs folder is created even when there are no pages, unlike the Variables and
        // MethodCall folders.
        TreeItem inputNode = TreeHelper.createTreeItem(parent,
                "Inputs", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        // getPages() also returns linked-model page names. getNamedElementsOnPage looks names up
        // only in this WebApp, so a name it cannot find gets an empty folder.
        Collection pages = getPages();
        for (Iterator pageIter = pages.iterator(); pageIter.hasNext(); ) {
            String page = (String) pageIter.next();
            TreeItem pageNode = TreeHelper.createTreeItem(inputNode, page, TreeHelper.FOLDER_IMG);

            Collection inputs = getNamedElementsOnPage(page);

            for (Iterator iter = inputs.iterator(); iter.hasNext(); ) {
                String controlName = (String) iter.next();

                TreeHelper.createTreeItem(pageNode, controlName, TreeHelper.LEAF_NODE_IMG);
            }
        }
    }



     /**
     * This method gets all the methods in the WebApp and creates corresponding
     * tree nodes for each one.
     * If a method name has a "." name, it will be split, such that the first part
     * of the method preceeding the "." will be a parent tree node, with the rest
     * of the method as a child node.
     * @param parent Tree
     */
    public void getMethodReferences(Tree parent) {

        ArrayList methods = new ArrayList();

        // Gathers WebApp methods, action lists and argless methods. getMethods already holds
        // action lists and argless methods, so overlaps are expected here.
        methods.addAll(getMethods());

        addWebAppObjectNames(methods,webApp.getActionLists());

        // Get the argless methods
        methods.addAll(getArglessMethods());

        // The HashSet removes the duplicates gathered above and loses order, so the sort on the
        // next line restores a fixed order.
        methods = new ArrayList(new HashSet(methods));
        Collections.sort(methods, StringComparatorUtil.getDefaultComparator());

        Iterator iter = methods.iterator();
        // Returns without creating a MethodCall folder when no names remain.
        if (!iter.hasNext()) {
            return;
        }

        TreeItem mcallNode = TreeHelper.createTreeItem(parent, "MethodCall", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        while (iter.hasNext()) {

            String item =  (String) iter.next();

            // Only a dot after the first character causes a split. For example, "lm1.processRows"
            // becomes child processRows under parent lm1, while ".x" or "run" stays a single leaf.
            if (item.indexOf(".") > 0) {
                TreeHelper.addItemToTreeItem(mcallNode, item, "."); //$NON-NLS-1$
            } else {
                TreeHelper.createTreeItem(mcallNode, item, TreeHelper.LEAF_NODE_IMG);
            }
        }

        // Runs after all children exist so images can be set from the finished shape of the tree.
        TreeHelper.setImages(mcallNode);
    }

    /**
     * This method retrieves the Java methods that can be called in the Expression Builder.
     * @param parent Tree
     */
    public void getJavaReferences(Tree parent) {
        // **************************************
        // Java Expressions
        // **************************************
        TreeItem javaNode = TreeHelper.createTreeItem(parent, "Java", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        TreeHelper.createTreeItem(javaNode, "<" + JAVA_EXPR_STRING + //$NON-NLS-1$
                ">", TreeHelper.LEAF_NODE_IMG); //$NON-NLS-1$

        // add indirected java expressions - if they exist
        try {
            Properties javaExpressions = new Properties();
            // The file is read from the config directory under BSConfig's home directory. Only its
            // property keys are shown; their values are not used here.
            FileInputStream is = new FileInputStream(BSConfig.getHomedir() + File.separatorChar + "config" + //$NON-NLS-1$
                    File.separatorChar + "IndirectJavaExpressions.config"); //$NON-NLS-1$
            try {
                javaExpressions.load(is);
            } finally {
                // Closed in finally so the stream is released even when load throws.
                is.close();
            }
            // The keys are copied into a Vector because a Properties key set has no order to sort.
            List keyList = new Vector(javaExpressions.keySet());
            Collections.sort(keyList, StringComparatorUtil.getDefaultComparator());
            TreeHelper.addItemsToTreeItem(javaNode, keyList);
        } catch (Exception e) {
            // assume that no service expressions exist. Do nothing here.
        }
    }


    /**
     * @param tree Tree
     */
    public void addDataServiceReferences(Tree tree) {
        // No DataServices folder is created when the WebApp has no data services.
        Iterator services = webApp.getDataServices();
        if (!services.hasNext()) {
            return;
        }
        TreeItem dataServiceNode = TreeHelper.createTreeItem(tree, "DataServices", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        // Builds a service, then operation, then parameter hierarchy. A parameter bound to a known
        // variable also gets that variable's schema or XML children and may turn into a folder.
        while (services.hasNext()) {
            DataService dataService = (DataService) services.next();
            TreeItem serviceNode = TreeHelper.createTreeItem(dataServiceNode, ((WebAppObject) dataService).getName(), TreeHelper.FOLDER_IMG);
            Iterator operations = dataService.getOperations();
            while (operations.hasNext()) {
                ServiceOperation serviceOperation = (ServiceOperation) operations.next();
                TreeItem operationNode = TreeHelper.createTreeItem(serviceNode, serviceOperation.getName(), TreeHelper.FOLDER_IMG);
                Iterator parameters = serviceOperation.getParameters();
                while (parameters.hasNext()) {
                    ServiceParameter serviceParameter = (ServiceParameter) parameters.next();
                    TreeItem parameterNode = TreeHelper.createTreeItem(operationNode, serviceParameter.getName(), TreeHelper.LEAF_NODE_IMG);
                    // The parameter's variable name is looked up in this WebApp. A null result
                    // leaves the parameter as a plain leaf.
                    Variable variable = webApp.getVariable(serviceParameter.getVariableName());
                    if (variable != null) {
                        addVariableChildren(variable, parameterNode);
                    }
                }
            }
        }
    }

    /**
     * Returns all the pages for the WebApp, including those of linked models.
     * @return Collection of page names
     */
    public Collection getPages() {
        return getPages(true);
    }

    /**
     * Returns all the name of all the pages for the WebApp.
     * @param includeLinkedModelPages if true, will also include pages from linked
     * models.
     * @return Collection of page names
     */
    public List getPages(boolean includeLinkedModelPages) {
        // Declared as ArrayList rather than List so trimToSize can be called before returning.
        ArrayList pageSet = new ArrayList();

        // The WebApp's own pages, with hidden and filtered ones dropped and names prefixed for
        // linked-model helpers.
        addWebAppObjectNames(pageSet,webApp.getPages());

        if (includeLinkedModelPages) {
            // Flags mean no methods and pages only; the argless flag is unused when methods are
            // excluded. Returns nothing when this helper is itself a linked model.
            pageSet.addAll(getLinkedModelPublicElements(false, true, true));
        }

        Collections.sort(pageSet, StringComparatorUtil.getDefaultComparator());
        pageSet.trimToSize();
        return pageSet;
    }

    /**
     * Returns a sorted set of names taken from the name and _name_ attributes. "AllPages" merges
     * the WebApp's own pages only, not linked ones. pageName must not be null, because equals is
     * called on it.
     */
    public Collection getNamedElementsOnPage(String pageName) {
        // A TreeSet using the comparator drops names that compare equal, so a name used on several
        // pages appears once.
        TreeSet result = new TreeSet(StringComparatorUtil.getDefaultComparator());

        if(pageName.equals("AllPages")) { //$NON-NLS-1$
            for (Iterator iter = webApp.getPages(); iter.hasNext(); ) {
                Page page = (Page) iter.next();
                getNamedElementsOnPage(result,page);
            }
            return result;
        }

        Page page = webApp.getPage(pageName);
        if (page != null) {
            getNamedElementsOnPage(result, page);
        }

        return result;
    }

    /**
     * Unlike the "AllPages" case, this loops over getPages(), so each linked-model page name is
     * also tried through getNamedElementsOnPage.
     */
    public Collection getNamedElementsOnAllPages() {
        Set ret = new TreeSet(StringComparatorUtil.getDefaultComparator());

        for (Iterator pageIter = getPages().iterator(); pageIter.hasNext(); ) {
            String page = (String) pageIter.next();

            Collection inputs = getNamedElementsOnPage(page);

            ret.addAll(inputs);
        }

        return ret;
    }

    private void getNamedElementsOnPage(Collection list, Page page) {
        // The walker visits every node of the page contents, starting from getCurrent and moving
        // on with getNext until it returns null.
        XmlTreeWalker walker = new XmlTreeWalker(page.getContents());
        for (IXml node = walker.getCurrent(); node != null; node = walker.getNext()) {
            String name = node.getAttribute("name"); //$NON-NLS-1$
            if (name != null && name.length() != 0) {
                addElementNameToCollection(list, name);
            }

            // A node can contribute two names, one from each attribute. Empty values are ignored
            // for both.
            name = node.getAttribute("_name_"); //$NON-NLS-1$
            if (name != null && name.length() != 0) {
                addElementNameToCollection(list, name);
            }

        }
    }

    private void addElementNameToCollection(Collection list, String name) {
        // Any name that contains "<%" anywhere is dropped. For example, "a<%b" is skipped and
        // "total" is kept.
        if (name.indexOf("<%") == -1) { //$NON-NLS-1$
            list.add(name);
        }
    }


    /**
     * When true, getMethods returns only linked-object methods, getArglessMethods returns an empty
     * list, and addWebAppObjectNames adds nothing. That also empties page, variable and
     * action-list lists.
     */
    boolean showOnlyBeanMethods = false;

    /**
     * Returns the public, non-ignorable methods of the class of the named
     * linked object variable that pass the acceptance filter.
     * @param ljoName name of the linked object variable
     * @return List of java.lang.reflect.Method
     */
    public List getLinkedObjectMethods(String ljoName) throws ClassNotFoundException {
        // Returns an empty list when the variable is missing or has no object class name. A class
        // that cannot be found raises ClassNotFoundException to the caller.
        ArrayList list = new ArrayList();
        Variable v = webApp.getVariable(ljoName);
        if (v == null
            || v.getObjectClassName() == null) {
            return list;
        }
        Class c = loadClass(v.getObjectClassName());
        if (c == null) {
            return list;
        }
        // Class.getMethods includes inherited public methods, and each overload is a separate
        // entry, so one name can appear several times.
        java.lang.reflect.Method[] marray = c.getMethods();
        for (int i = 0; i < marray.length; i++) {
            java.lang.reflect.Method m = marray[i];
            // The filter sees the name in variable.method form, for example "bean1.getRows", not
            // the bare method name.
            if (getIgnorableMethods().contains(m.getName())
                || !java.lang.reflect.Modifier.isPublic(m.getModifiers())
                || !filter.accept(webApp,ljoName + "." + m.getName())) { //$NON-NLS-1$
                continue;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * Makes method names for every visible variable that has an object class. Catching Throwable
     * means a load or linkage failure drops only that variable's methods, and the loop moves on to
     * the next variable.
     */
    protected List getLinkedObjectMethods(boolean arglessOnly) {

        List result = new ArrayList();

        for (Iterator iter = webApp.getVariables(); iter.hasNext(); ) {
            Variable v = (Variable) iter.next();

            if (v.getObjectClassName() == null
                    || ((WebAppObject) v).isHidden()) {
                continue;
            }
            boolean omitPrefix = false;
            String ljoName = ((WebAppObject) v).getName();
            String prop = (String) ((WebAppObject) v)
                    .getProperty("methodBaseClass"); //$NON-NLS-1$
            // A methodBaseClass property of "true", in any case, drops the variable prefix. For
            // example, the name becomes "getRows" instead of "bean1.getRows".
            omitPrefix = "true".equalsIgnoreCase(prop); //$NON-NLS-1$
            try {
                List ljoMethods = getLinkedObjectMethods(ljoName);
                for (int i = 0; i<ljoMethods.size(); i++) {
                    java.lang.reflect.Method m = (java.lang.reflect.Method)ljoMethods.get(i);
                    if (arglessOnly == false || methodIsArgless(m)) {
                        String methodName = omitPrefix ?
                                m.getName() :
                                StringUtil.strcat(ljoName, ".", m.getName()); //$NON-NLS-1$
                        // makeName then adds the linked-model prefix if there is one, for example
                        // "lm1.bean1.getRows".
                        String name = makeName(methodName);

                        // The contains check removes overload duplicates. It is a linear scan of
                        // the list for each name.
                        if (!result.contains(name)) {
                            result.add(name);
                        }
                    }
                }
            } catch (Throwable e) {
                // class could not be loaded; no methods included
            }
        }

        Collections.sort(result, StringComparatorUtil.getDefaultComparator());

        return result;
    }

    /**
     * For each visible linked model, loads its WebApp, wraps it in a helper that shares this
     * filter, and collects method names, page names or both. Every name carries the linked model's
     * prefix.
     */
    public List getLinkedModelPublicElements(boolean includeMethods, boolean argless, boolean includePages) {

        List result = new ArrayList();

        // Stops recursion: a helper built for a linked model never looks through further linked
        // models.
        if (linkedModelName != null) {
            return result;
        }

        for (Iterator iter = webApp.getLinkedModels(); iter.hasNext(); ) {
            LinkedModel lm = (LinkedModel) iter.next();
            if (((WebAppObject) lm).isHidden()) {
                continue;
            }
            WebApp lmWebApp = null;
            try {
                // A linked model whose WebApp cannot be loaded, whether by exception or a null
                // result, is skipped without notice.
                lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
            } catch (Exception e) {
                continue;
            }
            if (lmWebApp == null) {
                continue;
            }
            WebAppWidgetHelper lmHelper = new WebAppWidgetHelper(lmWebApp, ((WebAppObject) lm).getName());
            lmHelper.setAcceptanceFilter(filter);
            if (includeMethods) {
                if (argless) {
                    result.addAll(lmHelper.getArglessMethods());
                } else {
                    result.addAll(lmHelper.getMethods());
                }
            }
            if (includePages) {
                // The linked helper's getPages(true) finds no nested linked pages, because its
                // linkedModelName is set.
                result.addAll(lmHelper.getPages());
            }
        }
        return result;
    }


    /**
     * Returns the sorted names of the methods of the WebApp.
     * @return List of method names
     */
    public List getMethods() {
        List list = new ArrayList();
        // Bean-only mode lists just reflected methods from object variables. Action lists and
        // linked models are left out here as well, because addWebAppObjectNames would add nothing
        // anyway.
        if (showOnlyBeanMethods) {
            list.addAll(getLinkedObjectMethods(false));
        } else {
            addWebAppObjectNames(list,webApp.getMethods());
            addWebAppObjectNames(list,webApp.getActionLists());
            list.addAll(getLinkedObjectMethods(false));
            // A linked-model helper skips this step so it does not reach other linked models.
            if (!isLinkedModel) {
                list.addAll(getLinkedModelPublicElements(true, false, false));
            }
        }

        Collections.sort(list, StringComparatorUtil.getDefaultComparator());
        return list;
    }

    /**
     * @param parent Tree
     * @param argless if true, only argless methods are added
     */
    public void addMethodsToTree(Tree parent, boolean argless) {

        // The Methods folder is created even if no names are found.
        TreeItem methodNode = TreeHelper.createTreeItem(parent, "Methods", TreeHelper.FOLDER_IMG); //$NON-NLS-1$

        ArrayList list = new ArrayList();
        Collection methods;
        if (argless) {
            methods = getArglessMethods();
            list.addAll(methods);
        } else {
            // getMethods already includes action lists and argless methods, so the next two lines
            // add duplicates, which the HashSet below removes.
            methods = getMethods();
            list.addAll(methods);
            addWebAppObjectNames(list,webApp.getActionLists());
            list.addAll(getArglessMethods());
        }

        if (!isLinkedModel) {
            // Linked-model pages are included whether argless is true or false. Only the method
            // part depends on the flag.
            list.addAll(getLinkedModelPublicElements(true, argless, true));
        }

        list = new ArrayList(new HashSet(list));
        Collections.sort(list, StringComparatorUtil.getDefaultComparator());

        for (Iterator methodIterator = list.iterator(); methodIterator.hasNext(); ) {
            String item =  (String) methodIterator.next();

            // Defaults to 3 when the type lookup throws, so such names are kept.
            int type = 3;
            try {
                type = WebAppUtils.getBaseActionType(webApp, item);
            } catch (Throwable t) {
                // ignore - no linkedModel or NPE
            }

            // Names whose base action type is 1 are left out of the tree.
            if (type == 1) {
                continue;
            }
            TreeItem node = methodNode;

            if (item.indexOf(".") > 0) {
                TreeHelper.addItemToTreeItem(node, item, "."); //$NON-NLS-1$
            } else {
                TreeHelper.createTreeItem(methodNode, item, TreeHelper.LEAF_NODE_IMG);
            }
        }
        TreeHelper.setImages(methodNode);
    }

    /**
     * This method is used to parse and set the Schema Elements from a certain
     * schema location.
     * @param parent TreeItem
     * @param baseName String The displayed basename to the element
     * @param schemaPath String slash separated
     */
    private void addSchemaElements(TreeItem parent, String baseName, String schemaPath) {

        //first get the schema from the WAO reference to it
        int idx = schemaPath.indexOf("/"); //$NON-NLS-1$
        // schemaPath is "schema/element/...". No slash, or a slash at index 0, adds nothing. Trace
        // for "S/root/child": name is "S" and elementPathName is "root/child/". The first and last
        // slashes differ, so displayRootPathName is "root". A schema entry "root/child/x" is then
        // shown as "child/x".
        if (idx <= 0) {
            return;
        }

        String name = schemaPath.substring(0, idx);
        String elementPathName = schemaPath.substring(idx + 1) + "/"; //$NON-NLS-1$

        idx = schemaPath.lastIndexOf("/"); //$NON-NLS-1$
        String displayRootPathName = null;

        // With only one slash, as in "S/root", displayRootPathName stays null and matching entries
        // are shown in full.
        if (schemaPath.indexOf("/") == idx) { //$NON-NLS-1$
            //do nothing
        } else {
            displayRootPathName = schemaPath.substring(name.length() + 1, idx);
        }

        idx = elementPathName.indexOf("/"); //$NON-NLS-1$

        // go get the schema object from the webapp
        try {
            // A missing schema adds nothing.
            Schema waschema = webApp.getSchema(name);
            if (waschema == null)
                return;

            List list = null;
            try {
                com.valvatia.xml.schema.Schema schema = waschema.getSchema();

                // Elements, attributes and types are merged into one candidate list. Any failure
                // while gathering them leaves an empty list, so nothing is added.
                list = schema.getElements();

                // Add all the Attributes to the list.
                List attrs = schema.getAttributes();
                list.addAll(attrs);

                // Add all the Simple, Complex Attributes to the list.
                list.addAll(schema.getTypes(true, true, null));
            } catch (Exception e) {
                list = new Vector();
            }

            Vector elementList = new Vector();
            // Create a new list that contains the elements that we are concerned about
            // this path
            for (int i = 0; i < list.size(); i++) {
                String el = (String) list.get(i);
                // Matching uses the trailing slash, so "root/child/" excludes "root/children/a"
                // and also the entry "root/child" itself.
                if (el.startsWith(elementPathName)) {

                    String xpath;
                    if (displayRootPathName == null)
                        xpath = el;
                    else {
                        // Strips the display root and its slash, for example "root/child/x"
                        // becomes "child/x".
                        xpath = el.substring(displayRootPathName.length() + 1);
                    }
                    elementList.add(xpath);
                }
            }

            Collections.sort(elementList, StringComparatorUtil.getDefaultComparator());

            TreeHelper.addItemsToTreeItem(parent, elementList);
        } catch (Exception e) {
            // The method declares no checked exceptions, so any failure comes back as the
            // unchecked WrappedException.
            throw new WrappedException(e);
        }
    }



    /**
     * Returns names of visible variables that pass the filter, prefixed and sorted. The list is
     * empty in bean-only mode.
     */
    public List getVariables() {
        List list = new ArrayList();
        addWebAppObjectNames(list,webApp.getVariables());
        Collections.sort(list, StringComparatorUtil.getDefaultComparator());
        return list;
    }
    /**
     * Adds the path of the given element and of its attributes to the list,
     * then recurses into its child elements.
     * @param list Collection receiving the paths
     * @param baseName String path of the parent element
     * @param xml IXml
     */
    private void addVariableElements(Collection list, String baseName,IXml xml) {
        // Holds the previous sibling's name so a run of same-named siblings is descended only
        // once.
        String lastName = ""; //$NON-NLS-1$
        String name = StringUtil.strcat(baseName, "/", xml.getName()); //$NON-NLS-1$

        // The element's own path is added before its attribute paths and children, so parents come
        // before descendants.
        list.add(name);

        //get attributes as well
        Map m = xml.getAttributes();
        if (m != null) {

            Set s = m.keySet();
            if (s != null) {
                Iterator i = s.iterator();
                while (i.hasNext()) {
                    // Attribute paths take the form "element/@attr", for example "Rows/@count".
                    String attrPath = name + "/@" + (String)i.next(); //$NON-NLS-1$

                    list.add(attrPath);
                }
            }
        }

        // add the child variables
        for (IXml child = xml.getFirstChildElement(); child != null; child = child
                .getNextSiblingElement()) {

            String childName = child.getName();

            // Don't do the same name twice, because addVariableElements will recurse back down to
            // add that node i.e multiple 'Row':s
            if (!lastName.equals(childName))
                addVariableElements(list, name, child);
            lastName = childName;
        }

    }

    /**
     * In bean-only mode this returns an empty list. Otherwise it collects every visible action
     * list that passes the filter, WebApp methods with no arguments, and argless reflected methods
     * from object variables.
     */
    public Collection getArglessMethods() {

        ArrayList list = new ArrayList();

        if (showOnlyBeanMethods) {
            return list;
        }

        // Action Lists
        addWebAppObjectNames(list,webApp.getActionLists());

        for (Iterator iterator = webApp.getMethods(); iterator.hasNext(); ) {
            com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) iterator.next();
            if (((WebAppObject) method).isHidden() || !filter.accept(webApp, ((WebAppObject) method).getName())) {
                continue;
            }
            // A method counts as argless when its argument iterator is empty.
            if (!method.getArguments().hasNext()) {
                list.add(makeName(((WebAppObject) method).getName()));
            }
        }

        list.addAll(getLinkedObjectMethods(true));

        Collections.sort(list, StringComparatorUtil.getDefaultComparator());

        return list;
    }

    /**
     * If this helper represents a LinkedModel, the name is prefixed with the
     * name of the LinkedModel, ie. lm1.processRows.
     *
     * @param name
     * @return the possibly prefixed name
     */
    private String makeName(String name) {
        if (linkedModelName == null)
            return name;

        return StringUtil.strcat(linkedModelName, ".", name);
    }



    /**
     * @param list
     * @param iterator
     */
    public void addWebAppObjectNames(Collection list, Iterator iterator) {
        // Bean-only mode suppresses every WebApp object name, not only methods.
        if (showOnlyBeanMethods) {
            return;
        }
        while (iterator.hasNext()) {
            WebAppObject o = (WebAppObject) iterator.next();
            // The filter is given the unprefixed name; makeName adds the linked-model prefix only
            // after the name is accepted.
            if (!o.isHidden() && filter.accept(webApp, o.getName())) {
                list.add(makeName(o.getName()));
            }
        }
    }

    /**
     * Counts as argless a method with no parameters or with one parameter whose class name is
     * com.valvatia.webapp.WebAppAccess. The name is compared as a string, so that class need not
     * be loadable here.
     */
    private boolean methodIsArgless(java.lang.reflect.Method m) {
        Class[] argtypes = m.getParameterTypes();
        if (argtypes.length == 0) {
            return true;
        }
        // a single WebAppAccess argument also counts as argless
        if (argtypes.length == 1 && argtypes[0].getName().equals("com.valvatia.webapp.WebAppAccess")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private Class loadClass(String className) throws ClassNotFoundException {
        // Each lookup creates a new ServiceClassLoader instance.
        ClassLoader cl = new com.valvatia.engine.ServiceClassLoader();
        return cl.loadClass(className);
    }

    private static HashSet ignorableMethods = null;

    /**
     * Built on first use from the names of java.lang.Object methods. Matching is by name only, so
     * a bean's own equals or toString overloads are excluded too.
     */
    private static HashSet getIgnorableMethods() {
        if (ignorableMethods == null) {
            ignorableMethods = new HashSet(16);
            ignorableMethods.add("getClass"); //$NON-NLS-1$
            ignorableMethods.add("hashCode"); //$NON-NLS-1$
            ignorableMethods.add("notify"); //$NON-NLS-1$
            ignorableMethods.add("notifyAll"); //$NON-NLS-1$
            ignorableMethods.add("wait"); //$NON-NLS-1$
            ignorableMethods.add("equals"); //$NON-NLS-1$
            ignorableMethods.add("toString"); //$NON-NLS-1$
        }
        return ignorableMethods;
    }


    private final static String WEBAPP = "WebApp"; //$NON-NLS-1$

    /**
     * Reads the WebApp child of the generation container root. A null context, or a missing child,
     * yields an empty WebAppImpl, so callers always receive a non-null WebApp.
     */
    public static WebApp getWebApp(BuilderWidgetContext context) {
        Object o = null;
		if (context != null) {
			o = (WebApp) context.getModelContext().getGenContainer().getRoot().getChildDomainObject(WEBAPP, WEBAPP);
        } 
		if (o == null) {
			o = new WebAppImpl(null);
		}
        return (WebApp) o;
    }

    /**
     * Lists the sub-elements of a schema-typed variable's path. With trimParentPath, the parent
     * path prefix is stripped. For "S/root", the schema name is "S" and the parent path is "root",
     * so the element "root/child" is shown as "child".
     */
    public void addVariableElementsToTree(Tree parent, String _vname, boolean trimParentPath) {

        List list = new ArrayList();

        // A null variable name, an unknown variable, or a variable with no schema path adds
        // nothing.
        if (_vname == null) {
            return;
        }

		Variable v = webApp.getVariable(_vname);

        if (v == null || v.getSchemaPath() == null) {
            return;
        }

		String vSchemaPath = v.getSchemaPath();
		String schemaName = null;
		String _parentPath = null;

		int idx = vSchemaPath.indexOf("/"); //$NON-NLS-1$

		// With no slash, the whole path is the schema name and the parent path is empty, so
		// elements are listed without trimming.
		if (idx < 0) {
			_parentPath = ""; //$NON-NLS-1$
			schemaName = vSchemaPath;
		} else {
			_parentPath = vSchemaPath.substring(idx + 1);
			schemaName = vSchemaPath.substring(0, idx);
		}


		com.valvatia.webapp.Schema waschema = webApp.getSchema(schemaName);

		// Any exception raised while building the list, including one caused by a missing schema,
		// is reported through DesignerContext with a localized message instead of being thrown.
		try {

			 com.valvatia.xml.schema.Schema schema = waschema.getSchema();

			 List elements = null;
			 try {
				 // A failure to get sub-elements yields an empty list, so nothing is added to the
				 // tree.
				 elements = schema.getSubElements(_parentPath, false);
			 }
				 catch (Exception e) {
				 elements = new Vector();
			 }

			 for (int j = 0; j < elements.size(); j++) {
				 String element = (String) elements.get(j);

				 if (trimParentPath) {
					 // With parent "root" (4 characters), any element shorter than 5 characters is
					 // skipped before the "root/" prefix is stripped.
					 if (element.length() < (_parentPath.length() + 1))
						 continue;

					 element = _parentPath.length() == 0 ? element : element.substring(_parentPath.length() + 1);
				 }
				 list.add(element);
			 }


			Collections.sort(list, StringComparatorUtil.getDefaultComparator());

			TreeHelper.addItemsToTree(parent, list);

		 }
		 catch (Exception e) {
			String errorMessage = Messages.getString("WebAppWidgetHelper.Problem_creating_VariableElementWidget_tree._38") ; //$NON-NLS-1$
			 DesignerContext.getInstance().handleException(errorMessage, e);
		 }

    }


    /**
     * Collects full "schema/xpath" paths for the elements under schemaPath, plus attributes and
     * leaves if asked, and sorts them. When showFullPath is false, it strips the prefix up to the
     * last slash: for "S/root/child" the prefix is "S/root", so "S/root/child/x" becomes
     * "/child/x" with its leading slash kept.
     */
    public void addSchemaElements(Tree parent, String schemaPath, boolean includeAttr, boolean showLeafs, boolean showFullPath) {

        List items = new ArrayList();

        // A path with no slash has no element part and adds nothing.
        if (schemaPath == null || schemaPath.indexOf("/") < 0) //$NON-NLS-1$
            return;


    	String schemaName = schemaPath.substring(0, schemaPath.indexOf("/"));//$NON-NLS-1$

        Schema schema = webApp.getSchema(schemaName);

        if (schema == null)
            return;

        com.valvatia.xml.schema.Schema bSchema = schema.getSchema();

        if (bSchema == null)
            return;


    	String path = schemaPath.substring(schemaPath.indexOf("/") + 1); //$NON-NLS-1$

        ElementPathData eData = bSchema.getElementPathData(path, 0);

		addAllElements(eData,schemaName, items, includeAttr, showLeafs);


        Collections.sort(items, StringComparatorUtil.getDefaultComparator());

        if (!showFullPath) {
            List newList = new ArrayList();
            int index = schemaPath.lastIndexOf("/"); //$NON-NLS-1$
            if (index > 0)
                schemaPath = schemaPath.substring(0, schemaPath.lastIndexOf("/")); //$NON-NLS-1$
            for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                String item = (String) iter.next();
                // An item no longer than the prefix is kept whole rather than cut down to an empty
                // string.
                if (item.length() > schemaPath.length())
                    item = item.substring(schemaPath.length());
                newList.add(item);
            }
            items = newList;
        }

        TreeHelper.addItemsToTree(parent, items);
    }

    /**
     * Walks an ElementPathData tree depth-first, adding "schemaName/xpathRef" paths. Children that
     * have no children of their own are added only when addLeafs is true. Recursion goes only into
     * children that have children, and each recursive call adds that child's attributes again.
     */
    private void addAllElements(ElementPathData eData, String schemaName, List items, boolean includeAttr, boolean addLeafs) {

        if (includeAttr && eData != null) {
            //get attributes as well
            Iterator attrIter = eData.getAttributes().iterator();
            while (attrIter.hasNext()) {
                items.add(schemaName + "/" + eData.getXPathRef() + "/@"+(String)attrIter.next()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if (eData != null) {
            List childDataList = eData.getChildElementPathDataList();

            // Base Case - Add the leafs
            if (addLeafs && (childDataList == null || childDataList.size() == 0)) {
                String currentDataString = schemaName + "/" + eData.getXPathRef(); //$NON-NLS-1$
                items.add(currentDataString);
                return;
            }

            if (childDataList == null) {
                return;
            }

            for (Iterator iter = childDataList.iterator(); iter.hasNext();) {
                ElementPathData currentData = (ElementPathData) iter.next();
                List childList = currentData.getChildElementPathDataList();
                String currentDataString = schemaName + "/" + currentData.getXPathRef(); //$NON-NLS-1$

                // Without addLeafs, leaf children are skipped entirely, along with their
                // attributes.
                if (addLeafs || (childList!=null && childList.size()>0)) {
                    items.add(currentDataString);

                    if (includeAttr) {
                        Iterator aIter = currentData.getAttributes().iterator();
                        while (aIter.hasNext()) {
                            items.add(currentDataString + "/@"+aIter.next());//$NON-NLS-1$
                        }
                    }
                } else {
                    continue;
                }


                if (childList != null && childList.size() > 0) {
                    addAllElements(currentData, schemaName, items, includeAttr, addLeafs);
                }
            }
        }
    }

    /**
     * The default filter, which accepts every name.
     */
    public static class AcceptAll implements AcceptanceFilter {
        public boolean accept(WebApp webApp, String objectName) {
            return true;
        }
    }

    public static class AcceptMethods implements AcceptanceFilter {
        public boolean accept(WebApp webApp, String objectName) {
            // Accepts only base action types 2 and 3. Unlike addMethodsToTree, this call is not
            // guarded, so an exception from getBaseActionType reaches the caller of accept.
            int type = WebAppUtils.getBaseActionType(webApp,objectName);
            if (type == 3 || type == 2) {
                return true;
            } else  {
                return false;
            }
        }
    }

    /**
     * Called with the helper's WebApp and the candidate name. Names are passed before makeName
     * adds any linked-model prefix, and reflected methods arrive as "variable.method".
     */
    public interface AcceptanceFilter {
        boolean accept(WebApp webApp, String objectName);
    }

    /**
     * Compares signature strings by the text after the first space. For example, "int getCount"
     * against "String getName" compares "getCount" with "getName". A string with no space is
     * compared whole.
     */
    public static class MethodSignatureComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            String s1 = ((String) o1);
            String s2 = ((String) o2);

            return getMethodNamePart(s1).compareTo(getMethodNamePart(s2));
        }

        private String getMethodNamePart(String s) {

            int idx = s.indexOf(" "); //$NON-NLS-1$
            if (idx < 0)
                return s;
            else
                return s.substring(idx+1);
        }
    }

}
