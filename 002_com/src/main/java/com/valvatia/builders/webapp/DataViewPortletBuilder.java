package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Data View builder layered on the imported model feature builder. builderPrefix is per-instance
 * state; it is set in doBuilderCall and read while input values are resolved, so artifact names
 * stay consistent within one call.
 */
public class DataViewPortletBuilder extends ImportedModelBuilder {
    public static String INPUT_PREFIX = "portletbase_dataview_"; //$NON-NLS-1$
    /**
     * Length of INPUT_PREFIX, 21 characters, used to strip the prefix in getInputValue.
     */
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    public static String DEFAULT_MODEL_NAME = "factory/portletbase/data_view"; //$NON-NLS-1$
    private static String DATA_RETRIEVER_CLASS = "com.valvatia.builders.webapp.methods.DataRetriever"; //$NON-NLS-1$
    private String builderPrefix = "";
    private static String dataViewPageName = "DataViewPage"; //$NON-NLS-1$

    /**
     * Simple class to tokenize and store a SQL query string.
     *
     */
    static class SQLQuery {
        private String table;
        private Set columns = new HashSet();

        public SQLQuery(String queryString) {
            String[] tokens = StringUtil.tokenize(queryString, " ", false); //$NON-NLS-1$
            try {
                String[] colTokens;
                // A single column name has no comma, so it is stored as is instead of being split.
                if (tokens[1].indexOf(',') > 0) {
                    colTokens = StringUtil.tokenize(tokens[1], ", ", false);  //$NON-NLS-1$
                } else {
                    colTokens = new String[] {tokens[1]};
                }
                for (int i = 0; i < colTokens.length; i++) {
                    columns.add(colTokens[i]);
                }
                table = tokens[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public String getTable() {
            // Never returns null, so callers can build a file name from the result without
            // checking.
            if (table == null) return ""; //$NON-NLS-1$
            return table;
        }
        public boolean isColumnIncluded(String col) {
            // A "*" column includes every column.
            if (columns.contains(col)) return true;
            return columns.contains("*"); //$NON-NLS-1$
        }
    }

    /**
     * @see com.valvatia.generation.BuilderService#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs)
     */
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs) {

        // The local demo path replaces the database call. It reads "sample_<table>.xml" from the
        // HTML root, for example sample_emp.xml, and keeps only the queried columns.
        if ("DEMO_Database".equals(getDataSourceType(builderInputs))) {
            IXml newData = null;
            try {
                File root = new File(BSConfig.getHtmlRootDir());
                String qs = builderInputs.getString("DataSource_DB_Query", "select * from emp"); //$NON-NLS-1$  //$NON-NLS-2$
                SQLQuery q = new SQLQuery(qs);

                File dataFile = new File(root, "sample_" + q.getTable() + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
                FileReader fr = new FileReader(dataFile);
                IXml data;
                try {
                    data = XmlUtil.parseXml(fr);
                } finally {
                    fr.close();
                }

                // The copy keeps the root and row element names but drops any column the query
                // does not select.
                newData = XmlUtil.create(data.getName());

                IXml row = data.getFirstChildElement();

                while (row != null) {
                    IXml newRow = newData.addChildElement(row.getName());

                    IXml col = row.getFirstChildElement();
                    while (col != null) {
                        if (q.isColumnIncluded(col.getName())) {
                            IXml newCol = newRow.addChildElement(col.getName());
                            newCol.setText(col.getText());
                        }
                        col = col.getNextSiblingElement();
                    }

                    row = row.getNextSiblingElement();
                }


            } catch (Exception xxx) {
                xxx.printStackTrace();
                newData = null;
            }

            // Create a variable with local data
            Variable v = webApp.addVariable("ResultSet", "XMLData"); //$NON-NLS-1$  //$NON-NLS-2$
            v.setValue(newData);

            // Generate the Schema file for the local data
            SchemaGenerator gen = new SchemaGenerator(builderCall, genContext);
            gen.setName("ResultSetSchema"); //$NON-NLS-1$
            gen.setSampleData("ResultSet"); //$NON-NLS-1$
            gen.setModifyVariable(true);
            gen.setTargetNamespacePrefix("tns"); //$NON-NLS-1$
            gen.setTargetNamespaceURI("http://valvatia.com/2002/10/generatedschema"); //$NON-NLS-1$
            gen.invokeBuilder();
        }

        // The imported model's artifacts carry this pattern. It is replaced by the builder name,
        // or blanked when Add_builder_name_to_artifacts is off.
        builderInputs.setString("UniquePattern", "__DataView_PatternToReplace__");   //$NON-NLS-1$  //$NON-NLS-2$
        // An unset ModelName falls back to DEFAULT_MODEL_NAME; any value that is set is kept. The
        // base model takes this builder's inputs as its profiled values.
        if (builderInputs.getString("ModelName", null) == null) builderInputs.setString("ModelName", DEFAULT_MODEL_NAME); //$NON-NLS-1$
        builderInputs.setBoolean("SetProfiledInputValues", true); //$NON-NLS-1$

        if (builderInputs.getBoolean("Add_builder_name_to_artifacts", false)) {
            builderInputs.setBoolean("UniquePatternBlankReplacement", false);   //$NON-NLS-1$ 
            String builderName = builderInputs.getString("Name", null);
            // builderPrefix is set before the import runs, because getInputValue builds names such
            // as the pager variable from it.
            if (builderName != null) builderPrefix = builderName;
        } else {
            builderInputs.setBoolean("UniquePatternBlankReplacement", true);   //$NON-NLS-1$
            builderPrefix = "";
        }
        
        // run the import model feature builder
        Exception importException = null;
        // The exception is held rather than thrown so that a missing page can first be replaced by
        // an error page.
        try {
            super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
        } catch (Exception exception) {
            importException = exception;
        }

        // The Data View page is the sign that the import succeeded. Without it, an error page
        // takes its name, and any import exception is rethrown afterwards.
        if (null == webApp.getPage(builderPrefix + dataViewPageName)) {
            // build simple error page and return
            buildErrorPage(webApp, builderCall, importException);
            if (importException != null) {
                throw new WrappedException(importException);
            }
            return;
        }

        Variable svcCallReply = webApp.getVariable("ServiceCall_reply"); //$NON-NLS-1$
        if (svcCallReply != null) {
            String postProcessHTML = getHTMLPostProcessingType(builderInputs);
            if ("convertURLs".equals(postProcessHTML)) { //$NON-NLS-1$
                // With HTTP post-processing set to convertURLs, the reply is instantiated through
                // URL conversion instead of a plain service invoke.
                svcCallReply.setInstantiateMethod("ConvertIncomingURLs"); //$NON-NLS-1$
            } else {
                svcCallReply.setInstantiateMethod("ServiceCall.invoke"); //$NON-NLS-1$
            }
        }

        String varName = getVariableName(builderInputs);

        Variable sourceVariable = null;
        if (varName != null && varName.length() > 0) {
            sourceVariable = webApp.getVariable(varName);
        }
        // Dealing with a paging variable.
        Variable pagerVariable = webApp.getVariable(builderPrefix + "DataSource_PagerData"); //$NON-NLS-1$
        // The pager variable only exists when the imported model was built with paging.
        if (pagerVariable != null) {
            String type = getDataSourceType(builderInputs);
            if ("Database".equals(type)) { //$NON-NLS-1$
                // replace the schema path which was set by the import model feature builder
                pagerVariable.setSchemaPath("Database_TransformSchema/RowSet"); //$NON-NLS-1$
                Variable resultSetVariable = webApp.getVariable("Database_ResultSet"); //$NON-NLS-1$
                if (resultSetVariable != null) {
                    resultSetVariable.setType("Object"); //$NON-NLS-1$
                    resultSetVariable.setObjectClassName(DATA_RETRIEVER_CLASS);
                }
            } else if (sourceVariable != null) {
                pagerVariable.setSchemaPath(sourceVariable.getSchemaPath());
            }
        }

        // Adding a stylesheet if one exists.
        String stylesheetURL = builderInputs.getString("Display_StylesheetURL", null); //$NON-NLS-1$
        if (stylesheetURL != null && stylesheetURL.length() > 0) {
            // A "${...}" stylesheet URL is resolved at request time as a JSP expression instead of
            // being emitted literally.
            if (stylesheetURL.indexOf("${") >= 0) { //$NON-NLS-1$
                stylesheetURL = webApp.generateIndirectReference(stylesheetURL, "String");  //$NON-NLS-1$
                stylesheetURL = "<%= " + stylesheetURL + " %>"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            Page pg = webApp.getPage(builderPrefix + dataViewPageName);
            if (pg != null) {
                JSPUtils.addStylesheet(pg, stylesheetURL);
            }
        }
    }

    /**
     * Get the value for the input identified by <code>builderInputName</code>.
     * Inputs starting with <code>INPUT_PREFIX</code> are mapped to the
     * corresponding inputs of this builder.
     * 
     * @param builderInputs
     *            the collection of input values for a builder invocation
     * @param builderInputName
     *            the name of the input whose value is required
     * @return    Object the corresponding value.
     */
    protected Object getInputValue(BuilderInputs builderInputs, String builderInputName) {
        if (builderInputName == null || builderInputName.length() == 0)
            return null;
            
        if (builderInputName.startsWith(INPUT_PREFIX)) {
            String shortName = builderInputName.substring(INPUT_PREFIX_LENGTH);
            Object val;

	        String type = getDataSourceType(builderInputs);
	        
            if ("DataSource_UseWebService".equals(shortName)) { //$NON-NLS-1$
                if ("HTTP".equals(type) || "WSDL".equals(type) || "LOCAL".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$
                    return "true"; //$NON-NLS-1$
                } else {
                    return "false"; //$NON-NLS-1$
                }
            }
            if ( "Display_Structure_Complex_AddPagingButtons".equals(shortName)) { //$NON-NLS-1$
                String addBtns = builderInputs.getString (shortName, "false"); //$NON-NLS-1$
                // Anything other than "true" or "false", in any case, becomes "false".
                if ( (addBtns == null || addBtns.length() == 0) || (!addBtns.equalsIgnoreCase("true") && !addBtns.equalsIgnoreCase("false")) ) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    addBtns = "false"; //$NON-NLS-1$
                }
                return addBtns;
            }
            if ( "Display_Structure_Complex_CreateResourceBundle".equals(shortName) ) { //$NON-NLS-1$
                String file = builderInputs.getString( shortName, null);
                // A non-empty value is cleared after it is read, so later lookups of this input
                // return null.
                if ( file != null && file.length() > 0 )
                    builderInputs.setString( shortName, null);
                return file;
            }
            if ("DataSource_UseDatabase".equals(shortName)) { //$NON-NLS-1$
                if ("Database".equals(type)) { //$NON-NLS-1$
                    return "true"; //$NON-NLS-1$
                } else {
                    return "false"; //$NON-NLS-1$
                }
            }

            if ("DataSource_Database_TransformType".equals(shortName)) { //$NON-NLS-1$
                if (useDataPaging(builderInputs)) {
                    return "PagedXmlDataRetriever"; //$NON-NLS-1$
                }
                return "CompleteXmlDocument"; //$NON-NLS-1$
            }
            if ("Display_UseErrorPage".equals(shortName)) { //$NON-NLS-1$
                String url = builderInputs.getString("Display_ErrorPageURL", null); //$NON-NLS-1$
                if (url == null || url.length() == 0) {
                    return "false"; //$NON-NLS-1$
                } else {
                    return "true"; //$NON-NLS-1$
                }
            }
            // The WSDL endpoint, arguments and operation names are redirected to their HTTP or
            // LOCAL inputs according to the source type, then read through the shared fall-through
            // below.
            if ("DataSource_WSDL_EndpointURL".equals(shortName)) {
                if ("HTTP".equals(type)) { //$NON-NLS-1$
                    shortName = "DataSource_HTTP_URL"; //$NON-NLS-1$
                }
            } else if ("Display_RawDataReference".equals(shortName)) { //$NON-NLS-1$
                // Reference to the raw data source, regardless of paging
                String ref = buildDataReference(builderInputs);
                return ref;
            } else if ("Display_DataReference".equals(shortName)) { //$NON-NLS-1$
                String ref;
                if (useDataPaging(builderInputs)) {
                    // With paging on, the display reads the pager variable instead of the raw
                    // data.
                    ref = "${Variables/" + builderPrefix + "DataSource_PagerData}"; //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    ref = buildDataReference(builderInputs);
                }
                return ref;
            } else if ("Display_UseDefaultPage".equals(shortName)) { //$NON-NLS-1$
                if (builderInputs.getString("Display_Page_Existing_PageURL", null) == null) { //$NON-NLS-1$
                    return "true"; //$NON-NLS-1$
                }
                return "false"; //$NON-NLS-1$
            } else if ("Display_UseImportedPage".equals(shortName)) { //$NON-NLS-1$
                if (builderInputs.getString("Display_Page_Existing_PageURL", null) == null) { //$NON-NLS-1$
                    return "false"; //$NON-NLS-1$
                }
                return "true"; //$NON-NLS-1$
            } else if ("Display_UseSimpleView".equals(shortName)) { //$NON-NLS-1$
                if ("simple".equalsIgnoreCase(builderInputs.getString("Display_Type", "simple"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return "true"; //$NON-NLS-1$
                } else {
                    return "false"; //$NON-NLS-1$
                }
            } else if ("Display_UseComplexView".equals(shortName)) { //$NON-NLS-1$
                if ("simple".equalsIgnoreCase(builderInputs.getString("Display_Type", "simple"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    return "false"; //$NON-NLS-1$
                } else {
                    return "true"; //$NON-NLS-1$
                }
            } else if ("DataSource_ServiceCall_Type".equals(shortName)) { //$NON-NLS-1$
                shortName = "DataSource_Type"; //$NON-NLS-1$
            } else if ("DataSource_WSDL_Arguments".equals(shortName)) { //$NON-NLS-1$
                if ("HTTP".equals(type)) { //$NON-NLS-1$
                    shortName = "DataSource_HTTP_Arguments"; //$NON-NLS-1$
                } else if ("LOCAL".equalsIgnoreCase(type)) { //$NON-NLS-1$
                    shortName = "DataSource_LOCAL_Arguments"; //$NON-NLS-1$
                }
            } else if ("DataSource_WSDL_Operation".equals(shortName)) { //$NON-NLS-1$
                if ("HTTP".equals(type)) { //$NON-NLS-1$
                    shortName = "DataSource_HTTP_Operation"; //$NON-NLS-1$
                } else if ("LOCAL".equalsIgnoreCase(type)) { //$NON-NLS-1$
                    shortName = "DataSource_LOCAL_Operation"; //$NON-NLS-1$
                }
                String opDesc = builderInputs.getString(shortName, null);
                if (opDesc == null) {
                    return null;
                }
                // The raw operation string contains return type - operation(arguments)
                String[] tokens = StringUtil.tokenize(opDesc, " ", false); //$NON-NLS-1$
                if (tokens.length > 1) {
                    return tokens[1];
                } else {
                    return opDesc;
                }
            } else if ("DataSource_Variable_Name".equals(shortName)  //$NON-NLS-1$
                        || "DataSource_Variable_ProcessedName".equals(shortName)) { //$NON-NLS-1$
                if ("DataSource_Variable_ProcessedName".equals(shortName) //$NON-NLS-1$
                    && useDataPaging(builderInputs)) {
                    return builderPrefix + "DataSource_PagerData"; //$NON-NLS-1$
                } else {
                	return getVariableName(builderInputs);
                }
            } else if ("Database_DB_Statement_FetchSize".equals(shortName)) {  //$NON-NLS-1$
                // Without paging there is no early return, so the fetch size comes from the input
                // itself through the fall-through.
                if (useDataPaging(builderInputs)) {
                    return builderInputs.getString("Display_Structure_Complex_PageSize", null); //$NON-NLS-1$
                }
            } else if ("DataSource_DB_UseColumnLabels".equals(shortName)) {  //$NON-NLS-1$
                String useLabels = builderInputs.getString (shortName, "false");    //$NON-NLS-1$
                if (useLabels == null || useLabels.length() == 0) {
                    useLabels = "false";    //$NON-NLS-1$
                }
                return useLabels;
            } else if ("DataSource_DB_InputParameters".equals(shortName)  //$NON-NLS-1$
                       || "DataSource_DB_OutputParameters".equals(shortName)) { //$NON-NLS-1$
                val = super.getInputValue(builderInputs, shortName);
                // A parameter list that is empty or not XML is reported as no value at all.
                if (val == null || !(val instanceof IXml) || ((IXml)val).getChildren().size() == 0) {
                    return null;
                }
                return val;
            }
            val = super.getInputValue(builderInputs, shortName);
            return val;
        }

        return super.getInputValue(builderInputs, builderInputName);
    }

    private String getHTMLPostProcessingType(BuilderInputs bi) {
        // Uses the raw DataSource_Type, so the demo database mapping has no effect here.
        String type = bi.getString("DataSource_Type", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (!"HTTP".equals(type)) { //$NON-NLS-1$
            return "none"; //$NON-NLS-1$
        }
        return bi.getString("DataSource_HTTP_PostProcessHTML", "none"); //$NON-NLS-1$
    }

    /**
     * Same as the DataSource_Type input, except that a Database source with alternate local access
     * is reported as the derived type "DEMO_Database".
     */
    private String getDataSourceType(BuilderInputs bi) {
        String type = bi.getString("DataSource_Type", ""); //$NON-NLS-1$ //$NON-NLS-2$

        if ("Database".equals(type)) {
            if (bi.getBoolean("DataSource_DB_UseAlternateLocalAccess", false)) {
                return "DEMO_Database";
            }
        }
        return type;
    }

    /**
     * Builds an indirect reference to the source data, for example variable Emp with sub path
     * "Row" gives "${Variables/Emp/Row}". Service sources always use ServiceCall_reply. Without a
     * variable name, the reference falls back to the demo or database result set.
     */
    private String buildDataReference(BuilderInputs builderInputs) {
        String varName = builderInputs.getString("DataSource_Variable_Name", null); //$NON-NLS-1$
        String type = getDataSourceType(builderInputs);
        String subPath = builderInputs.getString("DataSource_SubPath", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (subPath.length() > 0) {
            // A sub path is given a leading "/" so it joins the variable name as a path step.
            if (subPath.charAt(0) != '/' || subPath.startsWith("//")) { //$NON-NLS-1$
                subPath = StringUtil.strcat("/", subPath); //$NON-NLS-1$
            }
        }
        String ref = null;
        if ("HTTP".equals(type) || "WSDL".equals(type) || "LOCAL".equalsIgnoreCase(type)) { //$NON-NLS-1$ //$NON-NLS-2$
            ref = "${Variables/ServiceCall_reply"; //$NON-NLS-1$
        } else if (varName != null && varName.length() > 0) {
            ref = "${Variables/" + varName; //$NON-NLS-1$
        } else {
            if ("DEMO_Database".equals(type)) {
                ref = "${Variables/ResultSet";
            } else {
                ref = "${Variables/Database_ResultSet"; //$NON-NLS-1$
            }
        }
        ref = StringUtil.strcat(ref, subPath, "}"); //$NON-NLS-1$
        return ref;
    }

    /**
     * Paging is on for a positive page size, for example "10". It is also on for any "${"
     * reference, whose value cannot be known at generation time. A missing size, "0" or a negative
     * number turns it off.
     */
    private boolean useDataPaging(BuilderInputs builderInputs) {
        String pgSizeStr = builderInputs.getString("Display_Structure_Complex_PageSize", null); //$NON-NLS-1$
        if (pgSizeStr == null) {
            return false;
        }
        // Page Size is an indirect reference, assume it accesses data
        if (pgSizeStr.indexOf("${") >= 0) { //$NON-NLS-1$
            return true;
        }
        // If page size is 0 or a negative number, don't use paging
        int pgSize = StringUtil.safeParseInt(pgSizeStr, 0);
        return pgSize > 0;
    }

    /**
     * Service, database and demo sources use fixed variable names; any other type uses the
     * DataSource_Variable_Name input.
     */
    private String getVariableName(BuilderInputs builderInputs) {
        String type = getDataSourceType(builderInputs);
        if ("HTTP".equals(type) || "WSDL".equals(type) || "LOCAL".equalsIgnoreCase(type)) {  //$NON-NLS-1$ //$NON-NLS-2$
            return "ServiceCall_reply"; //$NON-NLS-1$
        } else if ("Database".equals(type)) { //$NON-NLS-1$
            return "Database_ResultSet"; //$NON-NLS-1$
        } else if ("DEMO_Database".equals(type)) { //$NON-NLS-1$
            return "ResultSet"; //$NON-NLS-1$
        }
		return builderInputs.getString("DataSource_Variable_Name", null); //$NON-NLS-1$
    }

    /**
     * Build an error page describing the exception as a modeling exception,
     * so that the user is aware of the situation. The code for the page
     * contains a ModelRegenException throw statement.
     * 
     * @param webApp the web app
     * @param builderCall the builder call
     * @param importException the exception caught trying to build the page (which we know belongs
     * to the imported model feature builder)
     */
    protected void buildErrorPage(WebApp webApp, BuilderCall builderCall, Exception importException) {
        Page pg = webApp.addPage(builderPrefix + dataViewPageName);
        String msg = builderCall.getMessage(BuilderCall.SEVERITY_ERROR); // not an i18n message, since it contains strings from the exception
        if (importException != null) {
            msg += "\n" + importException.getMessage(); // not an i18n message, since it contains strings from the exception
        }
        // The message is placed inside a Java string literal in a JSP scriptlet. A newline or
        // double quote would break that literal, so they become a space and a single quote.
        // A backslash is doubled so that it stays a literal backslash.
        msg = msg.replace("\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
        msg = msg.replace('\n', ' ');
        msg = msg.replace('"', '\'');
        String code = StringUtil.strcat("<% if (webAppAccess != null) throw new com.valvatia.model.ModelRegenException(\"", msg, "\"); %>"); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
        pg.addContents(XmlUtil.createRawTextElement(code));
    }

    /**
    * Create and return a new instance of this class.
    * 
    * @return Object a new instance of the builder
    */
    public Object newInstance() {
        return new DataViewPortletBuilder();
    }

}
