/*
 * Turns the contents of a WebApp into name lists and signature strings for selection lists:
 * variable and schema paths, page inputs, methods, action lists, pages, and the methods of linked
 * Java objects and linked models. Every list skips hidden objects and passes each candidate name
 * through the current AcceptanceFilter. Linked models are read through child helpers built with
 * the linked model's name, so their entries come back prefixed with that name; a child helper
 * returns nothing from getLinkedModelPublicElements, so linked models are followed one level deep.
 * Most collections are TreeSets ordered by ReferenceComparator, which never reports two entries as
 * equal, so duplicates are removed with addMissing or explicit contains checks.
 */
package com.valvatia.webapp.util;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.structures.ArgumentInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class provides helper methods to aid with getting references
 * to objects in a WebApp.
 */
public class WebAppUIHelper {

	/**
	 * The model that every query reads; child helpers get the linked model's WebApp here instead.
	 */
	protected WebApp webApp;
    /**
     * Set only by the linked-model constructor; getActions and getMethods check it to avoid
     * pulling linked model elements into a linked model's own lists.
     */
    private boolean isLinkedModel = false;
    /**
     * Non-null only in child helpers: makeName prefixes every produced name with it, and
     * getLinkedModelPublicElements returns an empty list when it is set.
     */
    private String linkedModelName = null;
    /**
     * Never null, since setAcceptanceFilter replaces a null argument with AcceptAll.
     */
    private AcceptanceFilter filter = new AcceptAll();

    public WebAppUIHelper(WebApp webApp) {
		this.webApp = webApp;
	}

    /**
     * Used by getLinkedModelPublicElements to read one linked model, so names it returns carry the
     * linked model's name as prefix.
     */
    WebAppUIHelper(WebApp webApp, String linkedModelName) {
        this.webApp = webApp;
        this.isLinkedModel = true;
        this.linkedModelName = linkedModelName;
    }

    /**
     * The child helpers built in this class copy this filter, so it also decides what linked
     * objects and linked models contribute.
     */
    public void setAcceptanceFilter(AcceptanceFilter filter) {
        if (filter == null) {
            filter = new AcceptAll();
        }
        this.filter = filter;
    }

    /**
     * Add the names of all visible variables to the list, together with
     * their schema or XML element paths.
     */
    public void addVariableReferences(Collection collection) {
        // Each visible, accepted variable adds "Variables/<name>", then either paths from its
        // schema or, when it has no schema path and is XMLData with a value, element and attribute
        // paths walked from that value.
        Iterator iterator = webApp.getVariables();
        while (iterator.hasNext()) {
            Variable v = (Variable) iterator.next();
            if (v.isHidden())
                continue;
            if (!filter.accept(webApp, v.getName()))
                continue;
            String baseName = "Variables/" + v.getName();
            collection.add(baseName);
            if (v.getSchemaPath() != null) {
                addSchemaElements(collection, baseName, v.getSchemaPath());
            }
            else {
                if (v.getType().equals("XMLData") && v.getValue() != null) {
                    addVariableElements(collection, baseName, (IXml) v.getValue());
                }
            }
        }
    }
    
    /**
     * Get all references: variables, method calls, page inputs and Java.
     */
    public List getReferences() {
        return getReferences(true, true, true, true);
    }
    
    /**
     * The TreeSet sorts case-insensitively but keeps duplicates, because ReferenceComparator never
     * returns 0. Example: a page input "name" on page "Home" ends up in the result as
     * "${Inputs/Home/name}".
     */
    public List getReferences(boolean variables, boolean methods, boolean inputs, boolean includeJava) {
        Collection set = new TreeSet(new ReferenceComparator());
        if (variables)
            addVariableReferences(set);
        
        if (methods)
            getMethodReferences(set);

        if (inputs)
            getInputReferences(set);

        if (includeJava)
        	set.add("Java/<" + com.valvatia.webapp.util.Messages.getString("WebAppUIHelper.0") + ">");

        // Copied to a list so each entry can be replaced in place while keeping the sorted order.
        List list = new ArrayList(set);
        
        // Wrap each reference as ${...}
        for (int i = 0; i < list.size(); i++) {
            String ref = (String) list.get(i);
            ref = StringUtil.strcat("${", ref, "}");
            list.set(i, ref);
        }
        return list;
    }

    /**
     * Only this WebApp's own pages are read, since getPages() leaves out linked model pages; each
     * named control adds "Inputs/<page>/<control>".
     */
    public void getInputReferences(Collection set) {
        Collection pages = getPages();
        Iterator pageIter = pages.iterator();
        while (pageIter.hasNext()) {
            String page = (String) pageIter.next();
            Collection inputs = getNamedElementsOnPage(page);
            Iterator iter = inputs.iterator();
            while (iter.hasNext()) {
                String controlName = (String) iter.next();
                set.add(StringUtil.strcat("Inputs/", page, "/", controlName));
            }
        }
    }
        
    /**
     * Takes argless methods, action lists, argless linked-object methods and argless linked-model
     * methods alike, each prefixed "MethodCall/".
     */
    public void getMethodReferences(Collection set) {
        Iterator methodIter = getArglessMethods().iterator();
        while (methodIter.hasNext()) {
            String item = (String) methodIter.next();
            set.add(StringUtil.strcat("MethodCall/", item));
        }
    }

    /**
     * For each schema, gathers its non-leaf elements and the types it reports, each prefixed
     * "<schemaName>/".
     */
    public List getSchemaTypes() {
        List list = new ArrayList();
        Iterator iter = webApp.getSchemas();
        while (iter.hasNext()) {
            try {
                com.valvatia.webapp.Schema waschema = (com.valvatia.webapp.Schema) iter.next();
                List elements = null;
                try {
                    com.valvatia.xml.schema.Schema schema = waschema.getSchema();
                    elements = schema.getNonLeafElements();
                    boolean withElements = false;
                    boolean withLeafElements = false;
                    elements.addAll(schema.getTypes(withElements, withLeafElements, " (Type)"));
                }
                catch (Exception e) {
                    // A schema that cannot be read contributes no entries instead of aborting the
                    // whole list.
                    elements = new Vector();
                }
                for (int j = 0; j < elements.size(); j++) {
                    String element = (String) elements.get(j);
                    element = StringUtil.strcat(waschema.getName(), "/", element);
                    list.add(element);
                }
            }
            catch (Exception e) {
                // Any other failure, such as a non-String entry, is rethrown unchecked.
                throw new WrappedException(e);
            }
        }
        return list;
    }
    
    /**
     * With argless true, lists action lists and argless methods only. With argless false, lists
     * all methods, then action lists, then argless methods not yet present. Pages are added in
     * both cases, and a top-level helper also adds linked model entries that are not already
     * listed.
     */
    public List getActions(boolean argless) {
        Collection list = new TreeSet(new ReferenceComparator());
        if (argless) {
            Collection methods = getArglessMethods();
            list.addAll(methods);
        }
        else {
            Collection methods = getMethods();
            list.addAll(methods);
            addWebAppObjectNames(list, webApp.getActionLists());
            // Methods, action lists and argless methods overlap. Since the comparator never
            // reports equality, argless entries are added only when not already listed.
            addMissing(list, getArglessMethods());
        }
        addWebAppObjectNames(list, webApp.getPages());
        if (!isLinkedModel) {
            // addMissing is needed here because getArglessMethods already contains linked-model
            // argless methods, and the TreeSet would keep a second copy.
            addMissing(list, getLinkedModelPublicElements(true, argless, true));
        }
        // The ArrayList keeps the TreeSet's case-insensitive order.
        return new ArrayList(list);
    }

    public List getActions() {
        return getActions(true);
    }

    /**
     * Works on the argless action list; a base action type of 1 gets the "PageAction." prefix, any
     * other value "MethodAction.". The prefixed names are re-sorted, e.g. "Home" with type 1
     * becomes "PageAction.Home".
     */
    public List getActionsForActionList() {
        List list = getActions();
        Collection set = new TreeSet(new ReferenceComparator());
        // Prefix each action with its destination type
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            int type = WebAppUtils.getBaseActionType(webApp, name);
            if (type == 1)
                name = "PageAction." + name;
            else
                name = "MethodAction." + name;

            set.add(name);
        }
        return new ArrayList(set);
    }

    /**
     * Same classification with "Pages." and "Methods." prefixes, but the names are replaced in
     * place, so the order stays that of getActions.
     */
    public List getCategorizedActions(boolean argless) {
          List list = getActions(argless);
          for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            int type = WebAppUtils.getBaseActionType(webApp, name);
            if (type == 1)
                name = "Pages." + name;
            else
                name = "Methods." + name;
              list.set(i, name);
          }
        return list;
    }
        
    /**
     * Plain list in insertion order: own methods, then every linked-object method with its
     * variable prefix, then, for a top-level helper, linked model methods. No duplicate check is
     * made here.
     */
    public List getMethods() {
        List list = new ArrayList();
        addWebAppObjectNames(list, webApp.getMethods());
        list.addAll(getLinkedObjectMethods(false));
        if (!isLinkedModel) {
            list.addAll(getLinkedModelPublicElements(true, false, false));
        }
        return list;
    }

    /**
     * Hidden and filtered-out variables are left out, and names get the linked model prefix in a
     * child helper.
     */
    public List getVariables() {
        List list = new ArrayList();
        addWebAppObjectNames(list, webApp.getVariables());
        return list;
    }

    public Collection getPages() {
        return getPages(false);
    }

    /**
     * Linked model pages come back as "<linkedModel>.<page>"; the argless flag passed is
     * irrelevant because methods are not requested.
     */
    public Collection getPages(boolean includeLinkedModelPages) {
        TreeSet pageSet = new TreeSet(new ReferenceComparator());
        addWebAppObjectNames(pageSet, webApp.getPages());
        if (includeLinkedModelPages) {
            pageSet.addAll(getLinkedModelPublicElements(false, true, true));
        }
        return pageSet;
    }
    
    /**
     * The name "AllPages" merges the controls of every page into one sorted set; an unknown page
     * name yields an empty set. A null name throws NullPointerException.
     */
    public Collection getNamedElementsOnPage(String pageName) {
        Collection result = new TreeSet(new ReferenceComparator());
        if (pageName.equals("AllPages")) {
            Iterator iter = webApp.getPages();
            while (iter.hasNext()) {
                Page page = (Page) iter.next();
                getNamedElementsOnPage(result, page);
            } 
        }
        else {
            Page page = webApp.getPage(pageName);
            if (page != null)
                getNamedElementsOnPage(result, page);
        }
        return result;
    }

    /**
     * Visits every node of the page contents and collects non-empty name attributes, skipping any
     * name that contains "<%".
     */
    private void getNamedElementsOnPage(Collection list, Page page) {
        XmlTreeWalker walker = new XmlTreeWalker(page.getContents());
        for (IXml node = walker.getCurrent(); node != null; node = walker.getNext()) {
            String name = node.getAttribute("name");
            if (name != null && name.length() != 0) {
                if (name.indexOf("<%") == -1)
                    list.add(name);
            }
        }
    }

    /**
     * Fixed type names offered as variable types.
     */
    private static String[] builtIns = {
        "String", "XML", "Object", "Boolean", "Double", "Float", "Integer", "Long"
    };

    /**
     * Builds a new list on each call, so callers may change it freely.
     */
    public List getVariableTypes() {
        List list = new ArrayList();

        // Built-in variable types
        for (int i = 0; i < builtIns.length; i++) {
            list.add(builtIns[i]);
        }

        return list;
    }

    /**
     * Loads the variable's class through ServiceClassLoader and returns Method objects, not names.
     * Public methods whose names are in the ignorable set are dropped, and the filter sees
     * "<variable>.<method>". Overloads each appear. A missing variable or class name gives an
     * empty list, while an unloadable class throws ClassNotFoundException.
     */
    public List getLinkedObjectMethods(String ljoName) throws ClassNotFoundException {
        ArrayList list = new ArrayList();
        Variable v = webApp.getVariable(ljoName);
        if (v == null || v.getObjectClassName() == null)
            return list;

        Class c = loadClass(v.getObjectClassName());
        if (c != null) {
            Method[] marray = c.getMethods();
            for (int i = 0; i < marray.length; i++) {
                Method m = marray[i];
                if (getIgnorableMethods().contains(m.getName()))
                    continue;
                
                if (!Modifier.isPublic(m.getModifiers()))
                    continue;
                if (filter.accept(webApp, ljoName + "." + m.getName()))
                    list.add(m);
            }
        }
        return list;
    }

    /**
     * Produces one signature per linked-object method; here methodBaseClass is compared
     * case-sensitively and, when "true", drops the prefix even if includePrefix is set. Any
     * failure returns the entries built so far plus one localized error line naming the class.
     */
    public List getLinkedObjectMethodSignatures(String variableName, boolean includePrefix) {
        List list = new ArrayList();
        Variable v = webApp.getVariable(variableName);
        if (v == null)
            return list;

        String prefix = includePrefix ? variableName + "." : "";
        if ("true".equals(v.getProperty("methodBaseClass")))
            prefix = "";

        WebAppUIHelper helper = new WebAppUIHelper(webApp);
        helper.setAcceptanceFilter(filter);
        try {
            List methods = helper.getLinkedObjectMethods(variableName);
            for (int i = 0; i < methods.size(); i++) {
                Method method= (Method) methods.get(i);
                String sig = getJavaMethodSignature(method, prefix);
                list.add(sig);
            }
        }
        catch (Throwable e) {
            String message = StringUtil.printf(com.valvatia.webapp.util.Messages.getString("WebAppUIHelper.1"), v.getObjectClassName()) + " - " + e.toString();
            list.add(message);
            return list;
        }
        Collections.sort(list, new MethodSignatureComparator());
        return list;
    }

    /**
     * Arguments appear by their names, not their types; a failure returns the entries built so far
     * plus one error line.
     */
    public List getClassInfoMethodSignatures(String className, boolean includePrefix) {
        List list = new ArrayList();
        ClassInfo ci = webApp.getClass(className);
        if (ci == null) {
            return list;
        }
        
        String prefix = includePrefix ? className + "." : "";
        try {
            Iterator it = ci.getMethods();
            while (it.hasNext()) {
                com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) it.next();
                String sig = getClassInfoMethodSignature(method, prefix);
                list.add(sig);
            }
        }
        catch (Throwable e) {
            String message = StringUtil.printf(com.valvatia.webapp.util.Messages.getString("WebAppUIHelper.2"), className) + " - " + e.toString();
            list.add(message);
            return list;
        }
        Collections.sort(list, new MethodSignatureComparator());
        return list;
    }

    /**
     * Each member becomes "<type> <name>", so the sort below orders them by member name.
     */
    public List getClassInfoMemberSignatures(String className, boolean includeInitalValue) {
        List list = new ArrayList();
        ClassInfo ci = webApp.getClass(className);
        if (ci == null) {
            return list;
        }
        
        try {
            Iterator it = ci.getMembers();
            while (it.hasNext()) {
                Member member = (Member) it.next();
                String s = member.getType() + " " + member.getName();
                list.add(s);
            }
        }
        catch (Throwable e) {
            String message = StringUtil.printf(com.valvatia.webapp.util.Messages.getString("WebAppUIHelper.3"), className) + " - " + e.toString();
            list.add(message);
            return list;
        }
        Collections.sort(list, new MethodSignatureComparator());
        return list;
    }

    /**
     * Returns every page name of the linked model, with no prefix, hidden check or filter. A
     * linked model that cannot be loaded yields an empty list silently.
     */
    public List getLinkedModelPublicPages(String lmName) {
        ArrayList result = new ArrayList();
        LinkedModel lm = webApp.getLinkedModel(lmName);
        if (lm == null)
            return result;

        WebApp lmWebApp = null;
        try {
            lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
        }
        catch (Exception e) {
            return result;
        }
        
        Iterator i = lmWebApp.getPages();
        while(i.hasNext()) {
            Page page = (Page) i.next();
            result.add(page.getName());
        }
        return result;
    }
        
    /**
     * Each action list is shown as "Object <name>()", each method as "<return> <name>(<args>)",
     * and then the prefixed linked-object method signatures of the linked model's variables. A
     * load failure yields a single error line.
     */
    public List getLinkedModelPublicMethods(String lmName) {
        ArrayList result = new ArrayList();
        LinkedModel lm = webApp.getLinkedModel(lmName);
        if (lm == null)
            return result;

        WebApp lmWebApp = null;
        try {
            lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
        }
        catch (Exception e) {
            String message = com.valvatia.webapp.util.Messages.getString("WebAppUIHelper.4") + e.getMessage();
            result.add(message);
            return result;
        }
        
        Iterator i = lmWebApp.getActionLists();
        while(i.hasNext()) {
            ActionList al = (ActionList) i.next();
            String sig = StringUtil.strcat("Object ", al.getName(), "()");
            result.add(sig);
        }

        Iterator methodIter = lmWebApp.getMethods();
        while (methodIter.hasNext()) {
            com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) methodIter.next();
            String sig = getMethodSignature(method);
            result.add(sig);
        }
        
        WebAppUIHelper lmHelper = new WebAppUIHelper(lmWebApp);
        lmHelper.setAcceptanceFilter(filter);
        Iterator varIter = lmWebApp.getVariables();
        while (varIter.hasNext()) {
            Variable v = (Variable) varIter.next();
            if (v.getObjectClassName() == null)
                continue;
            List sigs = lmHelper.getLinkedObjectMethodSignatures(v.getName(), true);
            result.addAll(sigs);
        }

        return result;
    }

    /**
     * Example: method foo(String, int) returning boolean, with prefix "v.", gives
     * "v.foo(java.lang.String,int) boolean", using Class.getName for each type.
     */
    protected String getJavaMethodSignature(Method m, String prefix) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(prefix);
        sig.append(m.getName());
        sig.append("(");
        boolean needComma = false;
        Class[] argtypes = m.getParameterTypes();
        for (int j = 0; j < argtypes.length; j++) {
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append(argtypes[j].getName());
        }
        sig.append(")");
        sig.append(" ");
        sig.append(m.getReturnType().getName());
        return sig.toString();
    }

    /**
     * Same layout as the Java form, but from the model's own method: argument names, then the
     * return type as the model reports it.
     */
    protected String getClassInfoMethodSignature(com.valvatia.webapp.Method m, String prefix) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(prefix);
        sig.append(m.getName());
        sig.append("(");
        boolean needComma = false;
        Iterator it = m.getArguments();
        while (it.hasNext()) {
            ArgumentInfo arg = (ArgumentInfo) it.next();
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append(arg.getName());
        }            
        sig.append(")");
        sig.append(" ");
        sig.append(m.getReturnType());
        return sig.toString();
    }

    /**
     * Return type first, then name and the value of each argument pair. Example: return "String",
     * name "calc", argument values "int" and "String" give "String calc(int,String)".
     */
    protected String getMethodSignature(com.valvatia.webapp.Method method) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(method.getReturnType());
        sig.append(" ");
        sig.append(method.getName());
        sig.append("(");
        boolean needComma = false;
        Iterator i = method.getArguments();
        while (i.hasNext()) {
            NameValuePair nvp = (NameValuePair) i.next();
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append((String) nvp.getValue());
        }            
        sig.append(")");
        return sig.toString();
    }

    /**
     * Only visible variables with an object class name are read. Each method name is
     * "<variable>.<method>", or just "<method>" when methodBaseClass is "true" in any case, then
     * passed through makeName. Overloads collapse to one name through the contains check. Example:
     * variable "calc" with add(int,int) and reset(), argless only, gives "calc.reset", or
     * "LM.calc.reset" inside linked model "LM".
     */
    protected List getLinkedObjectMethods(boolean arglessOnly) {
        List result = new ArrayList();
        Iterator iter = webApp.getVariables();
        
        // Only visible variables that are linked objects are used.
        while (iter.hasNext()) {
            Variable v = (Variable) iter.next();
            if (v.getObjectClassName() == null || v.isHidden())
                continue;
                
            String ljoName = v.getName();

            // If this property is set, then treat the methods as if they belong
            // directly to the WebApp. In actuality they are still separately 
            // housed within the linked object.
            String prop = (String) v.getProperty("methodBaseClass");
            boolean omitPrefix =  "true".equalsIgnoreCase(prop);

            try {
                List ljoMethods = getLinkedObjectMethods(ljoName);
                for (int i = 0; i < ljoMethods.size(); i++) {
                    Method m = (Method) ljoMethods.get(i);
                    // Argless here also covers a single WebAppAccess parameter, as decided by
                    // methodIsArgless.
                    if (arglessOnly)
                        if (!methodIsArgless(m))
                            continue;
                    
                    String methodName;
                    if (omitPrefix)
                        methodName = m.getName();
                    else
                        methodName = StringUtil.strcat(ljoName, ".", m.getName());

                    String name = makeName(methodName);
                    if (!result.contains(name))
                        result.add(name);
                }
            }
            catch (Throwable e) {
                // If there's a problem, don't throw an exception
                // just don't offer it as an option
            }
        }
        return result;
    }
    
    /**
     * For each visible linked model that loads, a child helper with this filter lists either its
     * argless or its full method names and, optionally, its pages, all prefixed with the linked
     * model's name. Models that fail to load are skipped.
     */
    protected List getLinkedModelPublicElements(boolean includeMethods, boolean argless, boolean includePages) {
        List result = new ArrayList();

        if (linkedModelName != null)
            return result;

        Iterator iter = webApp.getLinkedModels();
        while (iter.hasNext()) {
            LinkedModel lm = (LinkedModel) iter.next();
            if (lm.isHidden())
                continue;
                
            WebApp lmWebApp = null;
            try {
                lmWebApp = WebAppUtils.getWebApp(lm.getModelName(), lm.getProfileName());
            }
            catch (Exception e) {
                // If there's a problem then let's not offer them as an option
                // to the user.
            }
            if (lmWebApp == null)
                continue;
            
            WebAppUIHelper lmHelper = new WebAppUIHelper(lmWebApp, lm.getName());
            lmHelper.setAcceptanceFilter(filter);
            if (includeMethods) {
                if (argless) {
                    result.addAll(lmHelper.getArglessMethods());
                }
                else {
                    result.addAll(lmHelper.getMethods());
                }
            }
            if (includePages) {
                result.addAll(lmHelper.getPages());
            }
        }
        return result;
    }

    /**
     * The schema path is "<schema>/<element path>". Example: "S/Orders/Order" selects schema
     * entries starting "Orders/Order/"; since it has two slashes, "Orders/" is cut from each, so
     * "Orders/Order/Id" becomes "<baseName>/Order/Id". With "S/Orders" nothing is cut, and
     * "Orders/Order" becomes "<baseName>/Orders/Order". A path with no slash, or one starting with
     * a slash, adds nothing.
     */
    private void addSchemaElements(Collection refList, String baseName, String schemaPath) {
        int idx = schemaPath.indexOf("/");
        if (idx <= 0)
            return;
        String name = schemaPath.substring(0, idx);
        String elementPathName = schemaPath.substring(idx + 1) + "/";

        idx = schemaPath.lastIndexOf("/");
        String displayRootPathName = null;
        if (schemaPath.indexOf("/") != idx)
            displayRootPathName = schemaPath.substring(name.length() + 1, idx);
        idx = elementPathName.indexOf("/");
        
        try {
            Schema waschema = webApp.getSchema(name);
            // An unknown schema name adds nothing.
            if (waschema == null)
                return;

            List list = null;
            try {
                com.valvatia.xml.schema.Schema schema = waschema.getSchema();
                list = schema.getElements();
                List attrs = schema.getAttributes();
                // Elements, attributes and types are matched by the same prefix test.
                list.addAll(attrs);
                list.addAll(schema.getTypes(true, true, null));
            }
            catch (Exception e) {
                list = new Vector();
            }
            for (int i = 0; i < list.size(); i++) {
                String el = (String) list.get(i);
                if (el.startsWith(elementPathName)) {
                    String xpath = (displayRootPathName == null) ? el : el.substring(displayRootPathName.length() + 1);
                    String ref = StringUtil.strcat(baseName + "/", xpath);
                    refList.add(ref);
                }
            }
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    private void addVariableElements(Collection list, String baseName, IXml xml) {
        String lastName = "";
        String name = StringUtil.strcat(baseName, "/", xml.getName());
        list.add(name);
        
        // Add any attributes
        Map m = xml.getAttributes();
        if (m != null) {
            Set s = m.keySet();
            if (s != null) {
                Iterator i = s.iterator();
                while (i.hasNext()) {
                    String attrPath = StringUtil.strcat(name, "/@", (String) i.next());
                    list.add(attrPath);
                }
            }
        }

        IXml child = xml.getFirstChildElement();
        
        while (child != null) {
            String childName = child.getName();
            
            // Don't process siblings that have the same name
            if (!lastName.equals(childName))
                addVariableElements(list, name, child);
            
            lastName = childName;
            child = child.getNextSiblingElement();
        }
    }
    
    /**
     * Every visible, accepted action list counts, but methods only when they have no arguments;
     * argless linked-object methods and linked-model argless methods are added after them.
     */
    private Collection getArglessMethods() {
        Collection list = new TreeSet(new ReferenceComparator());
        addWebAppObjectNames(list, webApp.getActionLists());
        Iterator iterator = webApp.getMethods();
        while(iterator.hasNext()) {
            com.valvatia.webapp.Method method = (com.valvatia.webapp.Method) iterator.next();
            if (method.isHidden())
                continue;
            if (!filter.accept(webApp, method.getName()))
                continue;
            if (method.getArguments().hasNext())
                continue;
            list.add(makeName(method.getName()));
        }
        
        list.addAll(getLinkedObjectMethods(true));

        // Include methods from any linked models
        list.addAll(getLinkedModelPublicElements(true, true, false));

        return list;
    }
 
    /**
     * Prefixes with the linked model name only in child helpers; e.g. "save" becomes "LM.save".
     */
    private String makeName(String name) {
       return (linkedModelName == null) ? name : StringUtil.strcat(linkedModelName, ".", name);
    }
    
    /**
     * contains on a TreeSet ordered by ReferenceComparator never finds an entry, so presence is
     * checked against a list copy using equals. Newly added items are also recorded, so repeats
     * within items are skipped too.
     */
    private static void addMissing(Collection list, Collection items) {
        List present = new ArrayList(list);
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            if (!present.contains(item)) {
                list.add(item);
                present.add(item);
            }
        }
    }

    /**
     * Callers pass any iterator of WebAppObjects, such as variables, methods, action lists or
     * pages; hidden and rejected ones are skipped and the names get the linked-model prefix.
     */
    private void addWebAppObjectNames(Collection list, Iterator iterator) {
        while (iterator.hasNext()) {
            WebAppObject o = (WebAppObject) iterator.next();
            if (o.isHidden())
                continue;
            if (!filter.accept(webApp, o.getName()))
                continue;
            list.add(makeName(o.getName()));
        }
    }
    
    /**
     * A method counts as argless with no parameters, or with exactly one parameter of class
     * com.valvatia.webapp.WebAppAccess.
     */
    private boolean methodIsArgless(Method m) {
        Class[] argtypes = m.getParameterTypes();
        if (argtypes.length == 0)
            return true;
        
        if (argtypes.length == 1)
            if (argtypes[0].getName().equals("com.valvatia.webapp.WebAppAccess"))
                return true;
        return false;
    }
    
    private Class loadClass(String className) throws ClassNotFoundException {
        ClassLoader cl = ServiceClassLoader.getInstance();
        return cl.loadClass(className);
    }

    /**
     * Built lazily on first use under the class lock; names of java.lang.Object methods are
     * matched by name alone, so any overload with one of these names is also skipped.
     */
    private static HashSet ignorableMethods = null;
    private static synchronized HashSet getIgnorableMethods() {
        if (ignorableMethods == null) {
            ignorableMethods = new HashSet(16);
            ignorableMethods.add("getClass");
            ignorableMethods.add("hashCode");
            ignorableMethods.add("notify");
            ignorableMethods.add("notifyAll");
            ignorableMethods.add("wait");
            ignorableMethods.add("equals");
            ignorableMethods.add("toString");
        }
        return ignorableMethods;
    }
    
    /**
     * Orders case-insensitively, but answers -1 for equal strings, so a TreeSet using it keeps
     * every duplicate and cannot find entries through contains.
     */
    class ReferenceComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            int val = ((String)o1).compareToIgnoreCase((String)o2);
            return (val == 0) ? -1 : val; 
        }  
    }
    
    /**
     * Compares the text after the first space, which for "<return> <name>(<args>)" and "<type>
     * <name>" strings is the name part; a string without a space is compared whole.
     */
    public static class MethodSignatureComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            
            return getMethodNamePart(s1).compareTo(getMethodNamePart(s2));
        }

        private String getMethodNamePart(String s) {
            int idx = s.indexOf(" ");
            if (idx < 0)
                return s;
            return s.substring(idx + 1);
        }
    }

    /**
	 * The AcceptAll acceptance filter is the default filter
	 * and will simply accept the name passed in.
	 */
    public static class AcceptAll implements AcceptanceFilter {
        /**
         * Accepts every name, so only hidden flags limit the lists.
         */
        public boolean accept(WebApp webApp, String objectName) {
            return true;
        }
    }

	/**
	 * The AcceptanceFilter makes it so that a caller can 
	 * hide on a WebAppObject by WebAppObject basis whether or not 
	 * it is used.
	 */
    public interface AcceptanceFilter {
		/**
		 * Names passed in are plain object names or "<variable>.<method>" for linked-object
		 * methods; the WebApp passed in is the one the name belongs to, which is the linked
		 * model's own in child helpers.
		 */
		public boolean accept(WebApp webApp, String objectName);
    }
    
	/**
	 * Only references starting "${Variables/" are checked. The 12-character prefix and the final
	 * character are cut off, and then everything from the first slash. For example,
	 * "${Variables/cust/Name}" checks variable "cust", and a missing variable adds a warning to
	 * the builder call.
	 */
	public static void checkVarRefExists(String varName, WebApp webApp, BuilderCall builderCall)
	{
		if ((varName != null) && (varName.startsWith("${Variables/")))
		{
			varName = varName.substring(12, varName.length()-1);
			int slashPos = varName.indexOf("/");
			if (slashPos != -1)
			{
				varName = varName.substring(0, slashPos);
			}
			Variable v = webApp.getVariable(varName);
			if (v == null)
			{
				String msg = StringUtil.printf(Messages.getString("WebAppUIHelper.5"), varName);
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}
	}
}
