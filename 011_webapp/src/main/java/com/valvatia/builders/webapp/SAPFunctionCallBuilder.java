/*
 * Generates a data service for one remote function: an execute operation, a read-only schema
 * variable, one typed variable for each non-empty parameter group (imports, tables, exports) wired
 * in as an operation parameter, and a runtime helper. doBuilderCall resolves connection
 * properties, then either rebuilds from the schema and metadata flags cached on the builder call
 * or fetches both from the server. The three addFunction overloads converge on the one taking
 * SchemaInfo. The fetching path stores the new schema and a MetaData element whose attributes
 * record which groups exist, so a later call with CacheSchema set can skip the server.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.builders.webapp.methods.SAPUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;

import java.util.Iterator;
import java.util.Properties;

/**
 * This builder generates a schema and adds an IXMLData variable for each
 * IMPORTS, EXPORTS and TABLES (optional) for the sap function call.
 * 
 */
public class SAPFunctionCallBuilder implements WebAppBuilder {
	/**
	 * Cache key prefixes; each key is the prefix followed by the function name, so function F is
	 * cached under schema:F and schemaMetaData:F.
	 */
	private static final String					SCHEMA_META_DATA	= "schemaMetaData:";

	private static final String					SCHEMA				= "schema:";

	private static final String					TRUE				= "true";

	/**
	 * Attribute names on the cached MetaData element; only the value "true" marks a group as
	 * present.
	 */
	private static final String					TABLES				= "tables";

	private static final String					EXPORTS				= "exports";

	private static final String					IMPORTS				= "imports";

	public interface Constants {
		public static final String		Name					= "Name";
		public static final String		ConnectionFile			= "ConnectionFile";
		public static final String		ConnectionProperties	= "ConnectionProperties";
		public static final String		TestConnection			= "TestConnection";
		public static final String		RuntimeCredentials		= "RuntimeCredentials";
		public static final String		ExecutionUserName		= "ExecutionUserName";
		public static final String		ExecutionPassword		= "ExecutionPassword";
		public static final String		SearchButton			= "SearchButton";
		public static final String		SearchPattern			= "SearchPattern";
		public static final String		FunctionName			= "FunctionName";
		public static final String		FunctionInputs			= "FunctionInputs";
		public static final String		FunctionDescription		= "FunctionDescription";
		public static final String		SetTablesInputs			= "SetTablesInputs";
		public static final String		CommitTransaction		= "CommitTransaction";

		/**
		 * Suffixes appended to the variable names of each parameter group.
		 */
		public final static String		TablesSuffix			= "_Tables";
		public final static String		ExportsSuffix			= "_Exports";
		public final static String		ImportsSuffix			= "_Imports";

		public final static String		ConnectionPropertiesObject	= "ConnectionPropertiesObject";
		public final static String		CacheSchema				= "CacheSchema";
	}

	/**
	 * Connection-property errors are only reported, and setup continues; a Throwable during
	 * service and function setup is rethrown wrapped, and then makeHelper is not reached.
	 */
	public void doBuilderCall(GenContext context, WebApp app, BuilderCall call, BuilderInputs inputs) {
		String name = inputs.getString(Constants.Name, null);
		inputs.getString(Constants.RuntimeCredentials, null);
		inputs.getString(Constants.ExecutionUserName, null);
		inputs.getString(Constants.ExecutionPassword, null);
		String bapiName = inputs.getString(Constants.FunctionName, null);
		String connectionFile = inputs.getString(Constants.ConnectionFile, null);
		IXml connectionOverrides = inputs.getXml(Constants.ConnectionProperties, null);
		boolean cacheSchema = inputs.getBoolean(Constants.CacheSchema, false);

		Properties connectionProperties = new Properties();
		String conMessages = SAPAccess.getConnectionProperties(connectionFile, connectionOverrides, connectionProperties, app);
		if (conMessages != null)
			call.addMessage(BuilderCall.SEVERITY_ERROR, conMessages);

		try {
			DataService ds = app.addDataService(name);
			ds.putProperty("Type", "SAP");
			// Host Server is recorded only when the properties contain jco.client.ashost.
			if (connectionProperties.get("jco.client.ashost") != null) {
				ds.putProperty("Host Server", connectionProperties.get("jco.client.ashost"));
			}
			ds.putProperty("BAPI Name", bapiName);
			ServiceOperation so = ds.addOperation("execute", name + ".execute");

			SchemaInfo schema = null;
			IXml cachedSchema = null;

			// The cache is used only when CacheSchema is set and a schema is stored for this
			// function name; otherwise, including an empty cache, the server is queried.
			if (cacheSchema && ((cachedSchema = call.getCacheData(SCHEMA + bapiName)) != null)) {
				// If there is schema associated with this bapiName then use it
				addFunction(call, context, app, cachedSchema, name, bapiName, so);
			} else {
				// Need to get the schema information from SAP
				addFunction(call, context, app, name, connectionProperties, bapiName, so);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			throw new WrappedException(e);
		}
		// Add helpers to use by binding
		makeHelper(inputs, app, connectionProperties);
	}

	/**
	 * Rebuilds SchemaInfo from the cache; if the metadata entry is missing, all three flags stay
	 * false and only the schema variable is created.
	 */
	private void addFunction(BuilderCall call, GenContext context, WebApp app, IXml cachedSchema, String wsName, String bapiName, ServiceOperation so) {
		SchemaInfo info = new SchemaInfo();
		String schemaMetaName = SCHEMA_META_DATA + bapiName;
		info.schema = cachedSchema;
		IXml sData = call.getCacheData(schemaMetaName);
		if (sData != null && TRUE.equals(sData.getAttribute(IMPORTS))) {
			info.addImports = true;
		}
		if (sData != null && TRUE.equals(sData.getAttribute(EXPORTS))) {
			info.addExports = true;
		}
		if (sData != null && TRUE.equals(sData.getAttribute(TABLES))) {
			info.addTables = true;
		}
		addFunction(call, context, app, info, wsName, bapiName, so);

	}

	private void addFunction(BuilderCall call, GenContext context, WebApp app, String wsName, Properties connectionProperties, String bapiName, ServiceOperation so) {
		SchemaInfo info = new SchemaInfo();

		IXml schemaMetaData = XmlUtil.create("MetaData");
		String key = SCHEMA + bapiName;
		String schemaMetaName = SCHEMA_META_DATA + bapiName;
		SAPUtil sapUtil = null;
		try {
			sapUtil = new SAPUtil(wsName, connectionProperties);

			info.schema = sapUtil.getSchema(bapiName, "sap", "http://generatedschema.valvatia.com/" + wsName);
			if (info.schema == null)
				call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(SAPMessages.getString("SAPFunctionCallBuilder.error_accessing_SAP_function"), bapiName));

			call.clearCacheData(null);
			call.setCacheData(key, info.schema);

			IFunctionTemplate bapiFunctionTemplate = sapUtil.getFunctionTemplate(bapiName);
			IMetaData importMetaData = bapiFunctionTemplate.getImportParameterList();
			// A group counts only when its metadata exists and has at least one field; the same
			// test sets the flag for this run and the attribute saved for cached runs.
			if (importMetaData != null && importMetaData.getFieldCount() > 0) {
				info.addImports = true;
				schemaMetaData.setAttribute(IMPORTS, TRUE);
			}

			IMetaData exportMetaData = bapiFunctionTemplate.getExportParameterList();
			if (exportMetaData != null && exportMetaData.getFieldCount() > 0) {
				info.addExports = true;
				schemaMetaData.setAttribute(EXPORTS, TRUE);
			}

			IMetaData tablesMetaData = bapiFunctionTemplate.getTableParameterList();
			if (tablesMetaData != null && tablesMetaData.getFieldCount() > 0) {
				info.addTables = true;
				schemaMetaData.setAttribute(TABLES, TRUE);
			}

		} finally {
			if (sapUtil != null) {
				// Released in finally so the client is given back even if a metadata lookup
				// throws.
				sapUtil.getSAPAccess().releaseClient();
			}
		}
		// save meta data info in case later we want to call again
		call.setCacheData(schemaMetaName, schemaMetaData);

		// Reached only when the query did not throw, so the metadata is cached and variables are
		// added only after a complete query.
		addFunction(call, context, app, info, wsName, bapiName, so);
	}

	/**
	 * Creates the schema variable and registers it with a Schema builder before the group
	 * variables, whose schema paths Imports, Tables and Exports point into it.
	 */
	private void addFunction(BuilderCall call, GenContext context, WebApp app, SchemaInfo info, String wsName, String bapiName, ServiceOperation so) {
		
		String schemaName = SAPUtil.makeVariableName(wsName, bapiName, "_Schema");
		Variable var = app.addVariable(schemaName, "XMLData");
		var.setValue(info.schema);
		var.setPersistFlag(Variable.PERSIST_READONLY);
		Schema schemaBuilder = new Schema(call, context);
		schemaBuilder.setName(schemaName);
		schemaBuilder.setURI("${Variables/" + schemaName + "}");
		schemaBuilder.invokeBuilder();
		if (info.addImports) {
			String inVariableName = SAPUtil.makeVariableName(wsName, bapiName, Constants.ImportsSuffix);
			Variable inVar = app.addVariable(inVariableName, "XMLData");
			// Imports feed the operation as the input parameter named inputs; tables and exports
			// are both output parameters, named tables and results.
			so.addParameter("inputs", inVariableName, ServiceParameter.INPUT);
			inVar.setSchemaPath(schemaName + "/Imports");
		}
		if (info.addTables) {
			String tableVarName = SAPUtil.makeVariableName(wsName, bapiName, Constants.TablesSuffix);
			Variable tableVar = app.addVariable(tableVarName, "XMLData");
			so.addParameter("tables", tableVarName, ServiceParameter.OUTPUT);
			tableVar.setSchemaPath(schemaName + "/Tables");
		}
		if (info.addExports) {
			String exportVariableName = SAPUtil.makeVariableName(wsName, bapiName, Constants.ExportsSuffix);
			Variable exportVar = app.addVariable(exportVariableName, "XMLData");
			so.addParameter("results", exportVariableName, ServiceParameter.OUTPUT);
			exportVar.setSchemaPath(schemaName + "/Exports");
		}
	}

	/**
	 * Each FunctionInputs row becomes an indirect reference InputValue_ plus its InputName,
	 * carrying its InputValue. The whole XML is also passed as a property, and the user name and
	 * password go in as indirect references.
	 */
	private void makeHelper(BuilderInputs inputs, WebApp app, Properties connectionProperties) {
		String name = inputs.getString(Constants.Name, null);

		BuilderHelperUtil helper = new BuilderHelperUtil(app, name, "com.valvatia.builders.webapp.methods.SAPFunctionCallHelper", inputs);

		helper.setHelperProperty(Constants.Name);
		helper.setHelperProperty(Constants.RuntimeCredentials);
		helper.setHelperProperty(Constants.CommitTransaction);
		helper.setHelperProperty(Constants.SetTablesInputs);
		helper.addIndirectReference(Constants.ExecutionUserName, "String");
		helper.addIndirectReference(Constants.ExecutionPassword, "String");

		helper.setHelperProperty(Constants.FunctionName);
		IXml inputXml = inputs.getXml(Constants.FunctionInputs, null);

		if (inputXml != null) {
			for (Iterator it = inputXml.getChildren().iterator(); it.hasNext();) {
				IXml rowXml = (IXml) it.next();
				String inputName = rowXml.getText("InputName");
				String inputValue = rowXml.getText("InputValue");
				helper.addIndirectReference("InputValue_" + inputName, inputValue, "String");
			}
		}
		helper.setHelperProperty(Constants.FunctionInputs, inputXml);
		helper.setHelperProperty(Constants.ConnectionPropertiesObject, connectionProperties);
	}

	/**
	 * Flags telling addFunction which parameter variables to create; all start false.
	 */
	private static class SchemaInfo {
		public boolean	addImports	= false;

		public boolean	addExports	= false;

		public boolean	addTables	= false;

		IXml			schema		= null;
	}
}
