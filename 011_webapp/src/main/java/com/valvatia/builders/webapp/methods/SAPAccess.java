/*
 * Wraps the connection settings for an SAP system reached through JCo, and gives access to remote
 * function metadata and calls. setProperties derives the host, user, password and a pool name from
 * the settings. getRepository then lazily adds a client pool under that name and takes a
 * repository cached per host server, and getClient borrows a client from that pool until
 * releaseClient returns it. Static getConnectionProperties methods build the settings from a
 * config file and XML overrides.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPAccess {
	public static final String SAP_CONNECTION_OVERRIDES = "SAP Connection Overrides";
	public static final String SAP_CONNECTION_FILE = "SAP Connection File";
	/**
	 * Built in setProperties from the whole property set, so each distinct set of settings,
	 * credentials included, gets its own pool.
	 */
	String poolName;
	private IRepository repository = null;
	private JCO.Client client = null;
	private String hostServer;
	private String userName;
	private String password;
	private Properties properties;
	private boolean useIndividualCredentials = false;

	public static final String PROP_HOST_SERVER = "jco.client.ashost";
	public static final String PROP_USERNAME = "jco.client.user";
	public static final String PROP_PASSWORD = "jco.client.passwd";
	
	static String BAPI_HELPVALUES_GET = "BAPI_HELPVALUES_GET";

	/**
	 * Pool sizes come from configuration; the shared limit defaults to the value the individual
	 * limit resolved to, which itself defaults to 5.
	 */
	static int maxIndividualConnections = BSConfig.getPropertyInt("valvatia.sap.session.pool.maxConnections", 5);
	static int maxSharedConnections = BSConfig.getPropertyInt("valvatia.sap.session.pool.maxSharedConnections",
		maxIndividualConnections);

	public SAPAccess(Properties properties) {
		setProperties(properties);
	}

	/**
	 * Copies the given properties before writing the user name and password into them, so the
	 * caller's object is left unchanged; the flag only matters later, when getRepository sizes the
	 * pool.
	 */
	public SAPAccess(Properties properties, String userName, String password) {
		properties = (Properties) properties.clone();
		properties.setProperty(PROP_USERNAME, userName);
		properties.setProperty(PROP_PASSWORD, password);
		setProperties(properties);
		useIndividualCredentials = true;
	}

	/**
	 * Calls getRepository first because that is where the pool named poolName is added, so the
	 * pool exists before a client is taken from it.
	 */
	public JCO.Client getClient() {
		if (repository == null) {
			getRepository();
		}
		if (client == null) {
			client = JCO.getClient(poolName);
		}
		return client;
	}

	public void releaseClient() {
		if (client != null) {
			JCO.releaseClient(client);
		}
		client = null;
	}

	public SAPCall createSAPCall(String bapiName) {
		return new SAPCall(this, bapiName);
	}

	public IFunctionTemplate getFunctionTemplate(String bapiName) {
		return getRepository().getFunctionTemplate(bapiName);
	}

	/**
	 * Opens a direct client from the properties instead of the pool, so a connection can be
	 * checked without adding a pool; errors from connect reach the caller.
	 */
	public void testConnection() {
		JCO.Client client= JCO.createClient(properties);
		client.connect();
		JCO.releaseClient(client);
	}
	
	/**
	 * Runs RFC_FUNCTION_SEARCH for the given name and walks the rows of its first result table,
	 * pairing FUNCNAME with its STEXT description; rows without a function name are skipped.
	 */
	public List getFunctionList(String name) {
		SAPCall method = createSAPCall("RFC_FUNCTION_SEARCH");
		method.setImportsValue("FUNCNAME", name);
		method.execute();
		IXml searchTable = method.getTableXML(0);
		List result = new ArrayList();
		IXml row = searchTable.getFirstChildElement();
		while (row != null) {
			String functionName = row.getText("FUNCNAME");
			String desc = row.getText("STEXT");
			if (functionName != null) {
				result.add(new SimpleNameValuePair(functionName, desc));
			}
			row = row.getNextSiblingElement();
		}
		return result;
	}

	/**
	 * The pool is added only when none with this name exists yet, so instances with identical
	 * properties share one pool, sized by whichever instance came first. Tracing is turned on when
	 * the configuration flag is set.
	 */
	public IRepository getRepository() {
		if (repository == null) {
			if (JCO.getClientPoolManager().getPool(poolName) == null) {
				int maxConnections =  useIndividualCredentials ? maxIndividualConnections : maxSharedConnections;
				JCO.addClientPool(poolName, maxConnections, properties);
			}
			if (BSConfig.getPropertyBoolean("valvatia.sap.enableTracing")) {
				JCO.getClientPoolManager().getPool(poolName).setTrace(true);
			}
			repository = getCachedRepository(poolName, hostServer);
		}
		return repository;
	}
	static private Hashtable repositoryCache = new Hashtable();
	
	// repositories cached by host server name
	static private IRepository getCachedRepository(String connectionPool, String hostServer) {
		// On a miss, a repository is created against the given pool and stored; later callers with
		// the same host get that stored repository even if their pool is different.
		IRepository repository = (IRepository)repositoryCache.get(hostServer);
		if (repository == null) {
			synchronized (repositoryCache) {
				repository = JCO.createRepository("SAPRepository", connectionPool);
				repositoryCache.put(hostServer, repository);
			}
		}
		return repository;
	}

	/**
	 * Drops only this instance's reference; the shared cache entry stays, so the next
	 * getRepository returns the same cached repository.
	 */
	public void releaseRepository() {
		repository = null;
	}

	/**
	 * Returns a "Tables" entry followed by "Tables/NAME" for each table parameter of structure or
	 * table type, then the same for "Exports"; for example, table ITEMS and export structure
	 * RETURN give Tables, Tables/ITEMS, Exports, Exports/RETURN.
	 */
	public List getTableList(String functionName) {
		List result = new ArrayList();
		if (functionName == null || functionName.length() == 0) {
			return result;
		}

		IFunctionTemplate funcTemp = getFunctionTemplate(functionName);
		IMetaData params = funcTemp.getTableParameterList();
		int index = 0;
		if (params != null) {
			result.add("Tables");
			for (index = 0; index < params.getFieldCount(); index++) {
				int type = params.getType(index);
				if (type == JCO.TYPE_STRUCTURE || type == JCO.TYPE_TABLE) {
					result.add("Tables/" + params.getName(index));
				}
			}
		}

		params = funcTemp.getExportParameterList();
		if (params != null) {
			result.add("Exports");
			for (index = 0; index < params.getFieldCount(); index++) {
				int type = params.getType(index);
				if (type == JCO.TYPE_STRUCTURE || type == JCO.TYPE_TABLE) {
					result.add("Exports/" + params.getName(index));
				}
			}
		}
		return result;
	}

	/**
	 * Reads a path in the form getTableList produces: "Tables/ITEMS" splits into Tables and ITEMS,
	 * and any other prefix is looked up among the exports. A path with no slash, a leading slash
	 * or an unknown child gives an empty list.
	 */
	public List getColumnNames(String functionName, String path) {
		List result = new ArrayList();
		if (path == null) {
			return result;
		}

		int slash = path.indexOf("/");
		if (slash <= 0) {
			return result;
		}

		String pk = path.substring(0, slash);
		String childName = path.substring(slash + 1);
		IFunctionTemplate funcTemp = getFunctionTemplate(functionName);
		IMetaData params = null;
		if ("Tables".equals(pk)) {
			params = funcTemp.getTableParameterList();
		} else {
			params = funcTemp.getExportParameterList();
		}

		if (params == null || !params.hasField(childName)) {
			return result;
		} else {
			IMetaData childPar = params.getMetaData(childName);
			int count = childPar.getFieldCount();
			for (int index = 0; index < count; index++) {
				result.add(childPar.getName(index));
			}
		}

		return result;
	}

	public List getImportsFields(String functionName) {
		ArrayList result = new ArrayList();
		IFunctionTemplate template = getFunctionTemplate(functionName);
		getFieldsRecursive(null, result, template.getImportParameterList());
		return result;
	}

	/**
	 * Structures are walked with their name as a dotted prefix, so field CITY inside structure
	 * ADDR becomes ADDR.CITY; table-typed fields are skipped and every other field is added.
	 */
	private void getFieldsRecursive(String namePrefix, List result, IMetaData metadata) {
		String namePrefix2 = namePrefix == null ? "" : namePrefix + ".";
		if (metadata != null) {
			int max = metadata.getFieldCount();
			for (int i = 0; i < max; i++) {
				String name = namePrefix2 + metadata.getName(i);
				int type = metadata.getType(i);
				if (type == JCO.TYPE_STRUCTURE) {
					getFieldsRecursive(name, result, metadata.getMetaData(i));
				} else if (type != JCO.TYPE_TABLE) {
					result.add(name);
				}
			}
		}
	}

	public String getHostServer() {
		return hostServer;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public Properties getProperties() {
		return properties;
	}

	/** update the connection properties - clear out & force a reconnect */
	public void setProperties(Properties props) {
		// A null argument changes nothing; otherwise the client and repository are released first,
		// so the next call reconnects with the new settings.
		if (props != null) {
			releaseClient();
			releaseRepository();
			properties = props;

			hostServer = properties.getProperty(PROP_HOST_SERVER);
			if (hostServer == null) {
				// Falls back to the message server property when no application server host is
				// set, so the repository cache still has a host to key on.
				hostServer = properties.getProperty("jco.client.mshost");
			}
			userName = properties.getProperty(PROP_USERNAME);
			password = properties.getProperty(PROP_PASSWORD);

			poolName = "SAP_ConnectionPool:" + properties.toString();
		}
	}

	/** return a nice tabular dataset with the HelpValues fields */
	public IXml getHelpValues (String objectType, String method, String param, String field, boolean removePrefix) {
		// Pairs the rows of VALUES_FOR_FIELD and HELPVALUES by position into value/text rows under
		// a new HelpValues root, after a first row whose value and text are empty.
		SAPCall call = createSAPCall(BAPI_HELPVALUES_GET);
		call.setImportsValue("OBJTYPE", objectType);
		call.setImportsValue("METHOD", method);
		call.setImportsValue("PARAMETER", param);
		call.setImportsValue("FIELD", field);
		call.execute();
		
		IXml valuesData = call.getTableXML("VALUES_FOR_FIELD");
		IXml helpValueData = call.getTableXML("HELPVALUES");
		IXml newData = XmlUtil.create("HelpValues");
		IXml newRow = newData.addChildElement("HelpValue");
		newRow.setText("value", "");
		newRow.setText("text", "");
		List values = valuesData.getChildren();
		List helpValues = helpValueData.getChildren();
		for (int i=0; i<values.size(); i++) {
			IXml value = (IXml)values.get(i);
			IXml helpValue = (IXml)helpValues.get(i);
			if (value == null || helpValue == null) {
				continue;
			}
			newRow = newData.addChildElement("HelpValue");
			String fieldValue = value.getText("VALUES");
			String text = helpValue.getText("HELPVALUES");
			// A text that begins with the value plus a space loses that prefix: value 01 with text
			// "01 Sales" becomes text "Sales".
			if (removePrefix) {				
				String prefix = StringUtil.strcat(fieldValue, " ");
				if (text != null && fieldValue != null && text.startsWith(prefix)) {
					text = text.substring(prefix.length());
				}
			}
			newRow.setText("value", fieldValue);
			newRow.setText("text", text);
		}
		
		return newData;
	}

	private static String[] functionNames = new String[] { "RFC_SYSTEM_INFO", "SWO_QUERY_OBJTYPES",
		"SWO_QUERY_API_OBJTYPES", "SWO_QUERY_API_METHODS" };

	/**
	 * Builds connection properties for a local host and, for each listed function, fetches its
	 * template and runs it through testFunction, printing to standard output.
	 */
	public static void main(String[] args) {
		Properties properties = new Properties();
		properties.setProperty(PROP_HOST_SERVER, "localhost");
		properties.setProperty(PROP_USERNAME, "BCUSER");
		properties.setProperty(PROP_PASSWORD, "YOUR_PASSWORD");

		SAPAccess access = new SAPAccess(properties);

		for (int i = 0; i < functionNames.length; i++) {
			String functionName = functionNames[i];

			IFunctionTemplate ft = access.getFunctionTemplate(functionName);
			System.out.println("function: " + functionName + ": " + functionName);

			access.testFunction(ft);
		} // end for

	}

	/**
	 * Prints parameter names, executes on a pooled client, then prints the named result structures
	 * or tables only when the function has them; the client goes back to the pool in finally even
	 * if execution throws.
	 */
	protected void testFunction(IFunctionTemplate ft) {
		JCO.Function function = new JCO.Function(ft);
		JCO.Client client = JCO.getClient(poolName);
		try {

		showParameterList("imports", function.getImportParameterList());
		showParameterList("tables", function.getTableParameterList());
		showParameterList("exports", function.getExportParameterList());

		client.execute(function);

		showStructure(function.getExportParameterList(), "RFCSI_EXPORT");
		showStructure(function.getTableParameterList(), "OBJTYPES");
		showStructure(function.getTableParameterList(), "API_METHODS");

		System.out.println("\n\n");
		} finally {
			JCO.releaseClient(client);
		}
	}

	/**
	 * With a webapp, an empty file name is replaced by the one stored on it, and a non-empty name
	 * is stored there if none was yet; the webapp's stored overrides are applied below propTable.
	 */
	public static String getConnectionProperties(String propertiesFile, IXml propTable, Properties props, WebApp webapp) {
		if (webapp == null) {
			return getConnectionProperties(propertiesFile, propTable, props);
		}
		if (propertiesFile == null || propertiesFile.length() == 0) {
			propertiesFile = (String) webapp.getProperty(SAP_CONNECTION_FILE);
		} else {
			if (webapp.getProperty(SAP_CONNECTION_FILE) == null) {
				webapp.putProperty(SAP_CONNECTION_FILE, propertiesFile);
			}
		}
		IXml overrideProps = (IXml) webapp.getProperty(SAP_CONNECTION_OVERRIDES);
		return getConnectionProperties(propertiesFile, propTable, overrideProps, props);
	}

	public static String getConnectionProperties(String propertiesFile, IXml propTable, Properties props) {
		return getConnectionProperties(propertiesFile, propTable, null, props);
	}

	/**
	 * Fills props in rising priority: the named file in the config directory, then overrideProps,
	 * then propTable, each setProperty overwriting earlier values. Returns message text when the
	 * file is missing or nothing was set, and null on success.
	 */
	private static String getConnectionProperties(String propertiesFile, IXml propTable, IXml overrideProps,
		Properties props) {

		if (propertiesFile != null) {
			String filename = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation, propertiesFile);
			String error = readConnectionProperties(filename, props);
			if (error != null) {
				return error;
			}
		}

		// override any defaults from the WebApp ...
		extractProperties(overrideProps, props);
		// ... with any from the callback TaggedData
		extractProperties(propTable, props);

		// if they passed in any properties at all, use them.
		if (props.size() == 0) {
			return SAPMessages.getString("SAPAccess.56");
		}
		return null;
	}

	/**
	 * Each child row gives PropertyName and PropertyValue; rows missing either are ignored.
	 */
	private static void extractProperties(IXml propTable, Properties props) {
		if (propTable != null) {
			List rows = propTable.getChildren();
			for (Iterator iter = rows.iterator(); iter.hasNext();) {
				IXml row = (IXml) iter.next();
				String propName = row.getText("PropertyName");
				String propValue = row.getText("PropertyValue");
				if (propName != null && propValue != null) {
					props.setProperty(propName, propValue);
				}
			}
		}
	}

	public static String ConfigLocation = "/config/sap_config/";
	
	/**
	 * Starts with one empty entry, then adds the name of each .properties file in the config
	 * directory in the order the file system lists them.
	 */
	public static List getPropertiesFileList() {
		List result = new ArrayList();
		result.add("");
		String dirname = StringUtil.strcat(BSConfig.getHomedir(), ConfigLocation);
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".properties");
			}
		};
		File dir = new File(dirname);
		File[] files = dir.listFiles(filter);
		// listFiles returns null when the config directory is missing
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				result.add(files[i].getName());
			}
		}
		return result;
	}

	/**
	 * Returns null after loading, a formatted message naming the file when it is missing, and
	 * throws any other failure wrapped in WrappedException; the stream is closed in finally once
	 * opened.
	 */
	private static String readConnectionProperties(String filename, Properties props) {
		String result = null;
		try {
			File propFile = new File(filename);
			FileInputStream inputStream = new FileInputStream(propFile);
			try {
				props.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (FileNotFoundException fnfe) {			
			result = StringUtil.printf(SAPMessages.getString("SAPAccess.61"), filename);
		} catch (Exception e) {
			throw new WrappedException(e);
		}
		return result;
	}

	/**
	 * Prints the named parameter as a structure or a table according to its type; any other type
	 * prints nothing.
	 */
	private void showStructure(JCO.ParameterList params, String name) {
		if (params == null || !params.hasField(name)) {
			return;
		}

		int type = params.getType(name);
		if (type == JCO.TYPE_STRUCTURE) {
			showStructure(params.getStructure(name));

		}
		if (type == JCO.TYPE_TABLE) {
			showTable(params.getTable(name));
		}
	}

	private void showStructure(JCO.Structure struct) {
		if (struct == null) {
			return;
		}
		System.out.println("\n" + struct.getName() + " values:\n" + "--------------------");

		JCO.FieldIterator fields = struct.fields();
		while (fields.hasMoreElements()) {
			JCO.Field field = fields.nextField();

			System.out.println(field.getName() + ":\t" + field.getString());
		}

	}

	private void showTable(JCO.Table table) {
		if (table == null) {
			return;
		}

		for (int i = 0; i < table.getNumRows(); i++) {
			table.setRow(i);
			System.out.println("\n" + table.getName() + " values:\n" + "--------------------");

			JCO.FieldIterator fields = table.fields();
			while (fields.hasMoreElements()) {
				JCO.Field field = fields.nextField();

				System.out.println(field.getName() + ":\t" + field.getString());
			}
		}

	}

	private void showParameterList(String firstLine, JCO.ParameterList struct) {
		System.out.println(firstLine + ":");
		if (struct == null) {
			System.out.println("[null]");
			return;
		}

		for (int i = 0; i < struct.getFieldCount(); i++) {
			String paramName = struct.getName(i);
			System.out.println("parameter: " + paramName);
		} // end for
    }
}
