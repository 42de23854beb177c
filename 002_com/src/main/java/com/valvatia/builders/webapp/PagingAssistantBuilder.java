/*
 * Turns one set of builder inputs into three generated webapp artifacts for paging through a data
 * source: an assistant object variable, a data variable that reads the current page from it, and a
 * hidden retriever variable. doBuilderCall first resolves the data source to a variable or method
 * name. It then derives the top-level tag and schema from sample data, the source's schema or the
 * VariableType input, and finally writes the Java bodies of the two hidden factory methods that
 * create the assistant and the retriever. The filter and skip fields carry input values between
 * steps of a single call and are overwritten on every call.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.Iterator;

/**
 * Builder for webapps.  This builder creates a linked java object for accessing paging data.
 */
public class PagingAssistantBuilder
implements WebAppBuilder, IExemplar {
    /**
     * Property keys are set on generated objects so that later builder calls, including the
     * duplicate-paging check below, can recognise variables that a paging assistant produced or
     * consumes.
     */
    public static final String REFRESH_LOCATION_PROPERTY = "valvatia.PagingRefreshLocation";
    public static final String PAGING_REFERENCE_PROPERTY = "valvatia.PagingReference";
    public static final String IS_DATA_VARIABLE_PROPERTY = "valvatia.IsPagingDataVariable";
    public static final String IS_RETRIEVER_VARIABLE_PROPERTY = "valvatia.IsPagingDataRetrieverVariable";
    public static final String IS_SOURCE_VARIABLE_PROPERTY = "valvatia.IsPagingSourceVariable";
    public static final String LJO_CLASS = "com.valvatia.builders.webapp.methods.PagingAssistant";
    public static final String VARIABLE_APPEND_TEXT = "Data";
    public static final String RETRIEVER_APPEND_TEXT = "Retriever";
    public static final String DEFAULT_TOP_LEVEL_TAG = "RowSet";
    public static final String RETRIEVER_INTERFACE_NAME = "com.valvatia.builders.webapp.methods.DataRetriever";
    public static final String DEFAULT_RETRIEVER_CLASS_NAME = "com.valvatia.builders.webapp.methods.XmlDataRetriever";
    
    /**
     * Each call overwrites this field. Later in the call it is replaced by a generated Java
     * statement, so its value is only meaningful within one doBuilderCall.
     */
    private String filter = null;
    private String skip = null;
    
    /** Public constructor */
    public PagingAssistantBuilder() {}

    /** Generate a PagingAssistant object variable. */
    public void doBuilderCall(GenContext genContext,
                              WebApp webApp,
                              BuilderCall builderCall,
                              BuilderInputs builderInputs) {

        // Name is the prefix for every generated artifact, for example "orders", "ordersData",
        // "ordersRetriever", "orders_createHelper" and "orders_createRetriever", so two calls with
        // the same name would collide.
        String name = builderInputs.getString("Name", "");
        String dataSource = builderInputs.getString("DataSource", "");
        boolean autoReset = builderInputs.getBoolean("AutomaticReset", false);
        filter = builderInputs.getString("FilterElements", null);
        skip = builderInputs.getString("SkipCount", null);
        // A refresh location that fails to parse comes back as null, and then no refresh property
        // is stored on the assistant.
        PageLocation refreshLocation = getPageLocationInput(webApp, builderCall,
                builderInputs, "RefreshLocation");
        
        //
        // Fix the reference if it is a pop up menu datasource
        //
        dataSource = DataServiceUtils.getVariablePath(webApp, dataSource);
        //
        // Find basic reference.
        //
        String sourceArtifactName = dataSource;
        // The reference is reduced to a bare artifact name. For example, "${Variables/Orders}"
        // gives start 12 and end at the closing brace, which yields "Orders". If the result would
        // be empty, the full data source string is kept instead.
        if ((dataSource != null) && (dataSource.startsWith("${Variables/"))) {
            int start = "${Variables/".length();
            int end = dataSource.length() - 1;
            if (end > start)
                sourceArtifactName = dataSource.substring(start, end);
        } else if ((dataSource != null) && (dataSource.startsWith("${MethodCall/"))) {
            // For "${MethodCall/getOrders()}" the name ends at the parenthesis, giving
            // "getOrders". Without a parenthesis, the end is placed before the final character,
            // which drops the closing brace.
            int start = "${MethodCall/".length();
            int end = dataSource.indexOf('(');
            if (end == -1) end = dataSource.length() - 1;
            if (end > start)
                sourceArtifactName = dataSource.substring(start, end);
        }
        // Usually at most one of these lookups succeeds. They decide below whether a collection or
        // an XML data variable is built, and which retriever class is used.
        Variable sourceVar = webApp.getVariable(sourceArtifactName);
        Method sourceMethod = webApp.getMethod(sourceArtifactName);
        
        //
        // Unwrap an xml variable.
        // This code is clever, so we'll document it.
        // 1) If the dataSource is a variable, let's see if we can return an XML
        // value.  We'll make sure it is an XML variable with a value.  If so, we
        // pull the value out of the variable.
        // 2) If we have an appropriate xml value, we create a new xml value, and copy out the rows from the original.
        // This allows the sample data to be editable by itself, but only when needed - i.e. when we can see it.
        // 3) When no value can be found, we revert to using the schema.  If there is no schema, then throw a warning.
        //
        IXml sampleData = null;
        // This check runs before this call adds its own assistant variable and source marker.
        // Running it later would make every call warn about itself.
        if (genContext.isDesignTime())
            checkForAlreadyPagedDataSource(dataSource, sourceArtifactName, webApp, builderCall);

        //
        // Create the PagingAssistant variable
        //
        Variable ljo = webApp.addLinkedObjectVariable(name, getLjoClassName());
        // The paging reference stored here is exactly what checkForAlreadyPagedDataSource compares
        // against in later builder calls.
        ljo.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        if (dataSource != null)
            ljo.putProperty(PAGING_REFERENCE_PROPERTY, dataSource);
        if (refreshLocation != null)
            ljo.putProperty(REFRESH_LOCATION_PROPERTY, refreshLocation);
        String srcRef = webApp.generateIndirectReference(dataSource, "Object");
        // This produces a call fragment such as "PagingAssistant.findDataRetriever(webAppAccess,
        // <srcRef>, true, false);". The retriever factory bodies below put a cast in front of it.
        String autoInit = builderInputs.getBoolean("AutomaticInitialization", true) ? "true" : "false";
        String getRetrieverCode = StringUtil.strcat(
                "PagingAssistant.findDataRetriever(webAppAccess, ", srcRef,
                ", ", autoInit, ", ", autoReset+"", ");\n");
        
        //
        // Create either an XML or collection data variable
        //        
        Variable dataVar = null;
        boolean gotCollectionRetriever = false;
        // A collection data variable is used only when the source's type directly implements the
        // collection retriever interface. Otherwise the data variable holds XML.
        if (sourceVar != null && isCollectionRetriever(WebAppUtils.getVariableType(webApp, sourceVar))) {
            dataVar = webApp.addLinkedObjectVariable(name + VARIABLE_APPEND_TEXT,
                    "java.util.Collection");
            // With automatic reset, the data variable is filled from the updated accessor instead
            // of the plain one.
            if (autoReset)
                dataVar.setInstantiateMethod(name + ".getUpdatedCollection");
            else
                dataVar.setInstantiateMethod(name + ".getCollection");
            gotCollectionRetriever = true;
        } else if (sourceMethod != null && isCollectionRetriever(WebAppUtils.getMethodReturnType(webApp, sourceMethod))){
            dataVar = webApp.addLinkedObjectVariable(name + VARIABLE_APPEND_TEXT,
                    "java.util.Collection");
            if (autoReset)
                dataVar.setInstantiateMethod(name + ".getUpdatedCollection");
            else
                dataVar.setInstantiateMethod(name + ".getCollection");
            gotCollectionRetriever = true;
        } else {
            dataVar = webApp.addVariable(name + VARIABLE_APPEND_TEXT,
                    "XMLData");
            if (autoReset)
                dataVar.setInstantiateMethod(name + ".getUpdatedData");
            else
                dataVar.setInstantiateMethod(name + ".getData");
        }
        // The data variable is re-instantiated on each fetch, and the added property limits that
        // to once per request.
        dataVar.setInitializeEveryFetch(true);
        dataVar.putProperty("wpf.variable.initializeOncePerRequest", "true");
        dataVar.putProperty(IS_DATA_VARIABLE_PROPERTY, name);
        dataVar.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        

        String topLevelTagName = DEFAULT_TOP_LEVEL_TAG;
        String schemaPath = null;
        boolean hasSchemaOrSample = false;

        if (sourceVar != null) {
            //
            // If we get our data from a variable, mark the source variable.
            // Then see if we can get good xml sample data (or schema) from here.
            //
            sourceVar.putProperty(IS_SOURCE_VARIABLE_PROPERTY, name);
            if ("XMLData".equals(sourceVar.getType())) {
                IXml sourceData = (IXml) sourceVar.getValue();
                // Only the first two rows of the source are cloned into the sample. This keeps the
                // design-time sample small while still showing the row structure.
                if (sourceData != null && sourceData.getName() != null) {
                    topLevelTagName = sourceData.getName();
                    sampleData = XmlUtil.create(sourceData.getName());
                    IXml row = sourceData.getFirstChildElement();
                    if (row != null) {
                        IXml sibling = row.getNextSiblingElement();
                        sampleData.addChildElement(row.cloneElement());
                        if (sibling != null) sampleData.addChildElement(sibling.cloneElement());
                        dataVar.setValue(sampleData);
                        hasSchemaOrSample = true;
                    }
                }
            }
            // A schema path on the source variable is read even when XML sample data was found.
            // When present, it overrides the tag name taken from the sample.
            schemaPath = sourceVar.getSchemaPath();
        }
        
        if (schemaPath != null && schemaPath.length() != 0) {
            hasSchemaOrSample = true;
            // The tag name is the final path segment: "Schemas/Orders/RowSet" yields "RowSet". A
            // path with no slash gives lastIndexOf -1 plus 1, which is 0, so the whole string is
            // used.
            topLevelTagName = schemaPath.substring(schemaPath.lastIndexOf('/') + 1);
        } else {
            //
            // Try to snag a schema path.  If you can avoid doing it that way, it's always better...
            // We know it succeeds if we find a '/' in the schema type.
            //
            String type = builderInputs.getString("VariableType", "XML");
            // A slash at index 0 does not count, so the VariableType input must contain a slash
            // after its first character to be accepted as a schema path.
            if (type != null && type.indexOf('/') > 0) {
                hasSchemaOrSample = true;
                //
                // Strip off the parenthetical part
                //
                int i = type.indexOf("(");
                if (i != -1) {
                    // This cuts one character before the parenthesis, so "Schemas/Orders/RowSet
                    // (xml)" becomes "Schemas/Orders/RowSet" without its trailing space.
                    type = type.substring(0, i-1);
                }
                schemaPath = type;
                topLevelTagName = schemaPath.substring(schemaPath.lastIndexOf('/') + 1);
            }
        }
        if (schemaPath != null && schemaPath.length() > 0) dataVar.setSchemaPath(schemaPath);
        
        // The warning is raised only when the source is a literal rather than a "${" reference, no
        // schema or sample was found, and no collection retriever applies.
        if (!hasSchemaOrSample && ((dataSource == null) || !dataSource.startsWith("${")) && !gotCollectionRetriever) {
            String msg = Messages.getString("PagingAssistantBuilder.No_schema_or_sample_data_available__if_necessary,__29");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }

        //
        // Create methods to create the PagingAssistant.
        //
        String rowsPerPage = builderInputs.getString("PageSize", "5");
        // PageSize may be an indirect reference. In the generated body, any failure to turn it
        // into an int sets the page size to 1.
        rowsPerPage = webApp.generateIndirectReference(rowsPerPage, "Integer");
        String constructorMethodName = name + "_createHelper";
        Method method = webApp.addMethod(constructorMethodName);
        boolean preserveLocation = builderInputs.getBoolean("ResetPreservesLocation", false);
        // This is read through the overridable getter so that a subclass can supply its own
        // assistant class. The constructor body and the imports then follow that class.
        String ljoClassName = getLjoClassName();
        String methodBody = StringUtil.strcat(
            "{\n    ", ljoClassName, " asst;\n",
            "    asst = new ", ljoClassName, "();\n",
            "    asst.preserveLocation(", preserveLocation+"", ");\n",
            "    asst.setName(\"", name, "\");\n",
            "    asst.setTopLevelTagName(\"", topLevelTagName, "\");\n",
            "    asst.reset(webAppAccess);\n",
            "    int rowsPerPage;\n",
            "    try { rowsPerPage = ", rowsPerPage, ".intValue(); }\n",
            "    catch (Exception badValue) { rowsPerPage = 1; }\n",
            "    asst.setRowsPerPage(rowsPerPage);\n",
            "    return asst;\n}");
        method.setReturnType(ljoClassName);
        method.setBody(methodBody);
        method.setHidden(true);
        method.addImport("com.valvatia.builders.webapp.methods.*");
        method.addImport(LJO_CLASS);
        if (!StringUtil.equals(LJO_CLASS, ljoClassName)) {
            method.addImport(ljoClassName);
        }
        // The assistant variable is created by calling the hidden helper method, which builds and
        // resets the assistant, then sets its page size.
        ljo.setInstantiateMethod(constructorMethodName);


        //
        // Instantiate a data retriever variable in all cases.
        // If the data comes from a custom source, use the DataRetriever of their
        // variable.  Otherwise, we'll use XMLDataRetriever.
        //
        String retrieverClass = null;
        String dataSourceType = builderInputs.getString("SourceData_Type", null);
        // Database and Custom sources use the source variable's own object class, or the retriever
        // interface if there is no source variable. A Reference to a collection-returning method
        // uses that method's return type. Anything else uses the default XML retriever.
        if ("Database".equals(dataSourceType) ||
                "Custom".equals(dataSourceType)) {
            if (sourceVar != null)
                retrieverClass = sourceVar.getObjectClassName();
            else
                retrieverClass = RETRIEVER_INTERFACE_NAME;
        }
        else if ("Reference".equalsIgnoreCase(dataSourceType) && sourceMethod != null && gotCollectionRetriever) {
            retrieverClass = sourceMethod.getReturnType();
        }
        if (retrieverClass == null || retrieverClass.length() == 0)
            retrieverClass = DEFAULT_RETRIEVER_CLASS_NAME;

        // The ljo local now refers to the retriever variable, so the remaining calls configure the
        // retriever and not the assistant.
        ljo = webApp.addLinkedObjectVariable(name + RETRIEVER_APPEND_TEXT,
                retrieverClass);
        ljo.setHidden(true);
        ljo.putProperty(IS_RETRIEVER_VARIABLE_PROPERTY, name);

        //
        // Create a method to instantiate it.
        // We don't subclass, we just cast.
        // In the case of a filter, the retriever is cast to XmlDataRetriever.
        //
        constructorMethodName = name + "_createRetriever";
        method = webApp.addMethod(constructorMethodName);
        method.setReturnType("DataRetriever");
        method.addImport("com.valvatia.builders.webapp.methods.DataRetriever");
        // A filter is wired in only when the default XML retriever is used and the filter is not
        // blank. The generated body then casts to that class so it can call setFilter.
        if (retrieverClass.equals(DEFAULT_RETRIEVER_CLASS_NAME) && filter != null && filter.trim().length() != 0) {
            filter = webApp.generateIndirectReference(filter, "String");
            // A null skip or a skip of "0" becomes the literal 0 in the generated call.
            if (skip == null || skip.equals("0")) {
                skip = "0";
            } else {
                //
                // Try as an int
                //
                int parsed = StringUtil.safeParseInt(skip, -315);
                // The code treats a parse result of -315 as meaning skip is not a plain integer.
                // Such a skip is emitted as an indirect Integer reference unwrapped with
                // intValue(). Otherwise the parsed number is written as a literal, so "10" yields
                // 10.
                if (parsed == -315) {
                    skip = webApp.generateIndirectReference(skip, "Integer") + ".intValue()";
                } else {
                    skip = Integer.toString(parsed);
                }
            }
            filter = StringUtil.strcat(
                    "\n    dr.setFilter(", filter, ", ", skip, ");");
            methodBody = StringUtil.strcat(
                    "{\n",
                    "    // If you get an exception here, you are trying to use a filter when not allowed.  Clear the filter field in your PagingAssistant.\n",
                    "    XmlDataRetriever dr = (XmlDataRetriever)",
                    getRetrieverCode,
                    filter,
                    "\n    return dr;\n}");
            method.addImport("com.valvatia.builders.webapp.methods.XmlDataRetriever");
        } else {
            methodBody = StringUtil.strcat(
                    "{\n    DataRetriever dr = (DataRetriever)",
                    getRetrieverCode,
                    "\n    return dr;\n}");
            // When a non-default retriever is combined with a filter or a nonzero skip, those
            // inputs are left out of the generated body. In that case a design-time warning is
            // raised.
            if (genContext.isDesignTime() && !retrieverClass.equals(DEFAULT_RETRIEVER_CLASS_NAME) && (filter != null || (skip != null && !skip.equals("0")))) {
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PagingAssistantBuilder.0"));
            }
        }
        method.setBody(methodBody);
        method.setHidden(true);
        ljo.setInstantiateMethod(constructorMethodName);
        // With automatic reset, the retriever is re-created on every fetch, not kept across
        // fetches.
        if (autoReset)
            ljo.setInitializeEveryFetch(true);
    } // end doBuilderCall
    
    /**
     * The default returns the stock assistant class. Overriding it changes the class named in the
     * variable and in the generated helper body.
     */
    protected String getLjoClassName() {
        return LJO_CLASS;
    }

    /**
     * @return a new instance of this exemplar
     */
    public Object newInstance() {
        // Each exemplar request gets a fresh builder, so the filter and skip fields are not shared
        // between instances.
        return new PagingAssistantBuilder();
    }

    /**
     * A parse failure is swallowed and reported as null, so a bad refresh location removes the
     * refresh property without stopping generation.
     */
    private PageLocation getPageLocationInput(WebApp webApp, BuilderCall builderCall, 
            BuilderInputs builderInputs, String inputName) {
        try {
            return WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, inputName);
        } catch (PageLocationParseException e) {
            return null;
        }
    }

    /**
     * Only interfaces that the class itself declares are compared by name. Interfaces that reach
     * the class only through a superclass are not found. A null class yields false, and any
     * reflection failure is rethrown wrapped.
     */
    private boolean isCollectionRetriever(Class c) {
        try  {
            if (c == null)
                return false;
            Class[] interfaces = c.getInterfaces();
            if (interfaces == null)
                return false;
            for (int i = 0; i < interfaces.length; i++) {
                if (interfaces[i].getName().equals("com.valvatia.builders.webapp.methods.CollectionDataRetriever"))
                    return true;
            }
            return false;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Warns when either the referenced variable was already marked as a paging source or another
     * variable already stores this exact data source string as its paging reference.
     */
    private void checkForAlreadyPagedDataSource(String dataSource, String sourceVarName, WebApp webApp,
            BuilderCall builderCall) {
        boolean alreadyPaged = false;
        if (dataSource == null)
            return;
        
        //
        // Check if we are already paging on the object we refer to
        //
        if (sourceVarName != null) {
            // A path such as "Orders/Row" is cut to its top-level name "Orders" before the
            // variable is looked up.
            int iSlash = sourceVarName.indexOf('/');
            if (iSlash > 0)
                sourceVarName = sourceVarName.substring(0, iSlash);
            Variable sourceVar = webApp.getVariable(sourceVarName);
            if (sourceVar != null && sourceVar.getProperty(IS_SOURCE_VARIABLE_PROPERTY) != null)
                alreadyPaged = true;
        }
        
        //
        // Check if we are already paging on the same datasource (stored as the paging reference)
        //
        Iterator i = webApp.getVariables();
        // The scan stops at the first match, and the name check above can skip the scan entirely.
        // Either way, at most one warning is added per call.
        while (!alreadyPaged && i.hasNext()) {
            Variable var = (Variable) i.next();
            String varProp = (String) var.getProperty(PAGING_REFERENCE_PROPERTY);
            if (dataSource.equals(varProp)) {
                alreadyPaged = true;
                break;
            }
        }
        if (alreadyPaged) {
            String msg = Messages.getString("PagingAssistantBuilder.already_paged_warning"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }
}
