package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.psoft.CompInterface;
import com.valvatia.builders.webapp.psoft.FieldInfo;
import com.valvatia.builders.webapp.psoft.PSAccess;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**

 <b><u>PeopleSoftCIAccessBuilder</u></b>

 This builder creates a DataService element for access to an existing PeopleSoft
 component interface.  The DataService's generated schema contains a number of
 objects that correspond to the component interface elements.  These elements
 include:

<dl>

<dt><code>Detail</code><dd>The main data grouping of properties.  Used by the
getData and saveData data service operations.

<dt><code>GetKeys</code><dd>(Optional) A grouping of the key properties used
by the getData data service operation.

<dt><code>CreateKeys</code><dd>(Optional) A grouping of the key properties used
by the createData data service operation.

<dt><code>FindKeys</code><dd>(Optional) The keys used to find matching records
with a call to the findData data service operation.

<dt><code>SearchResults</code><dd>A list of search results returned from the
PeopleSoft application by the findData data service operation.

</dl>

The optional key parameters are only added to the service operations when the
matching element is present in the generated schema.

<b>Inputs</b><br>
@property Name Name of the DataService element.  This also becomes a prefix for
all generated elements in the resulting schema and operations.
@property ConnectionFile File name of a connection definition that contains
host and server connection details.
@property HostServer The host name of the PeopleSoft application server.
@property UserName PeopleSoft user name to connect to the application server.
@property Password Password for PeopleSoft user to connect to the application server.
@property TestConnection Button used to check whether connection information is valid.
@property RuntimeCredentials Input credentials that are required to execute the operations
(defaults to <code>regen</code>).
@property ExecutionUserName Name of the variable that passes in the user name credentials
to the operations.
@property ExecutionPassword Name of the variable that passes in the password credentials
to the operations.
@property ComponentName The PeopleSoft component to access.
@property SearchButton Button used to search for component names.
@property GetBehavior (Optional) Source behavior identifier for the getData operation.
@property EditBehavior (Optional) Source behavior identifier for the createData and
saveData operations.
@property FindBehavior Source behavior identifier for the findData operation
(defaults to <code>keys</code>).
@property GenerateLabelResources (Optional) Generate resource files with short and long labels
for the component interface properties.
@property CacheSchema Store the schema in the builder call cache so that it does not need to be
fetched from PeopleSoft on every rebuild.

*/

public class PeopleSoftCIAccessBuilder implements WebAppBuilder
{
	// ////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////
	/** Constants */
	public interface Constants
	{
		String Name = "Name"; // DataService name
		String ConnectionFile = "ConnectionFile";
		String HostServer = "HostServer"; // host name of psoft app server
		String UserName = "UserName"; // the user name with which to connect to
										// PeopleSoft
		String Password = "Password";
		String TestConnection = "TestConnection";
		String RuntimeCredentials = "RuntimeCredentials";
		String ExecutionUserName = "ExecutionUserName";
		String ExecutionPassword = "ExecutionPassword";
		String ComponentName = "ComponentName";
		String SearchButton = "SearchButton";
		String GetBehavior = "GetBehavior"; // optional source modifier
		String EditBehavior = "EditBehavior"; // optional source modifier
		String FindBehavior = "FindBehavior"; // source modifier for findData
		String GenerateLabelResources = "GenerateLabelResources";
		String CreateResourcesMessage = "CreateResourcesMessage";
		String FindBehavior_Keys = "keys";
		String FindBehavior_All = "all";
		String FindBehavior_TopLevel = "toplevel";
		String CacheSchema = "CacheSchema";
	}

	// ////////////////////////////////////////
	// Static Variables
	// ////////////////////////////////////////
	private static final String HOST_SERVER = "HostServer";
	/**
	 * Read once when the class loads; bundle paths are this root, then a resource directory, then
	 * the bundle file name.
	 */
	private static final String rootDirectory = BSConfig.getProperty("valvatia.rootDirectory");
	private static final String[] resourceDirectories = { "/work/source/", "/work/classes/" };

	// Key of the webapp property that stores the properties we've already
	// tested for this webapp object
	private static final String checkedPropertiesSetName
		= "PeopleSoftCIAccessBuilder.checkedPropertiesSet";

	// ///////////////////////////////////////////
	// Instance Methods
	// ///////////////////////////////////////////

	/**
	 * Adds the data service, its operations, schema, variables and helper
	 * to the webapp.
	 */
	public void doBuilderCall(
		GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		PSAccess psAccess = null;

		String name = suppressBlankString(builderInputs.getString(Constants.Name, null));
		String runtimeCredentials
			= suppressBlankString(builderInputs.getString(Constants.RuntimeCredentials, "regen"));
		String executionUserName
			= suppressBlankString(builderInputs.getString(Constants.ExecutionUserName, null));
		String executionPassword
			= suppressBlankString(builderInputs.getString(Constants.ExecutionPassword, null));

		String componentName
			= suppressBlankString(builderInputs.getString(Constants.ComponentName, null));

		// The find behavior is part of the cache key and is passed to the schema fetch, so each
		// behavior caches its own schema; for component "CI_X" and the default behavior the key is
		// "schema:CI_X:keys".
		String findBehavior
			= suppressBlankString(
				builderInputs.getString(Constants.FindBehavior, Constants.FindBehavior_Keys));
		boolean generateLabelResources
			= builderInputs.getBoolean(Constants.GenerateLabelResources, false);

		// Leverage caching in the builder to speed rebuild time
		boolean cacheSchema = builderInputs.getBoolean(Constants.CacheSchema, false);

		String schemaText = null; // xml for the schema
		String hostServer = null; // string data for the host server
		String schemaKey = null; // cache key for the schema data
		CompInterface ci = null; // component ref, for resource bundle generation
									// (null if the schema came from the cache)

		// Connection properties, filled in by getPSAccess
		Properties properties = new Properties();

		// skip this section if caching is disabled
		if (cacheSchema)
		{
			// Create the data key
			schemaKey = StringUtil.strcat("schema:", componentName, ":", findBehavior);

			// see if the cache has schema stored already; leave schemaText null
			// if missing
			IXml schema = builderCall.getCacheData(schemaKey);
			// A cache hit means no PeopleSoft connection is made on this build, ci stays null and
			// resource bundles cannot be generated.
			if (schema != null)
			{
				schemaText = schema.toString();
			}

			// see if the cache has a host server name; leave hostServer null if
			// missing
			IXml host = builderCall.getCacheData(HOST_SERVER);
			if (host != null)
			{
				hostServer = host.getText();
			}
		}

		// Nothing is added to the webapp until the schema text is known, so a failed connection or
		// schema fetch reports its message and leaves no half-built data service behind.
		try
		{

			// Fetch the schema from PeopleSoft if it was not in the cache
			if (schemaText == null)
			{
				// Make a connection to psoft if we cannot fetch schema from
				// cache
				psAccess = this.getPSAccess(builderInputs, componentName, properties);
				// The component's existence was already checked inside getPSAccess.
				ci = psAccess.getCompInterface(componentName);

				// Check the standard properties; the checked ones are kept in
				// the webapp object so each is only tested once
				verifyStandardProperty(webApp, builderCall, ci, "GetHistoryItems",
					PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.GetHistoryItemsNotFound"));
				verifyStandardProperty(webApp, builderCall, ci, "EditHistoryItems",
					PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.EditHistoryItemsNotFound"));

				schemaText = fetchSchema(genContext.getSourceModel().getModelID(), componentName,
					findBehavior, psAccess);

				// Read after getPSAccess has filled the properties; when the schema came from the
				// cache this line is skipped and the host server is whatever the cache held,
				// possibly null.
				hostServer = (String)properties.get(HOST_SERVER);

				// Store off the schema and the host server if caching is enabled
				if (cacheSchema)
				{
					// out with the old...
					builderCall.clearCacheData(null);

					// ...in with the new
					builderCall.setCacheData(schemaKey, XmlUtil.parseXml(schemaText));

					// also the host server from the property file
					IXml host = XmlUtil.create(HOST_SERVER);
					host.setText(hostServer);
					builderCall.setCacheData(HOST_SERVER, host);
				}
			}

			DataService ds = webApp.addDataService(name);

			ds.putProperty(
                PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.1"),
				hostServer);

			ds.putProperty(
                PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.2"),
				"PeopleSoft");

			ds.putProperty(
                PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.3"),
				componentName);

			// ////////////////////////////////
			// Create four service operations
			// ////////////////////////////////
			ServiceOperation svcop;
			ServiceOperation findOp, getOp, createOp, saveOp;

			// For data service "Emp" the four operations are named "Emp.findData", "Emp.getData",
			// "Emp.createData" and "Emp.saveData".
			svcop = ds.addOperation("readTable", new StringBuffer().append(name)
				.append(".findData").toString());
			findOp = svcop;
			svcop = ds.addOperation("readDetails", new StringBuffer().append(name)
				.append(".getData").toString());
			getOp = svcop;
			svcop = ds.addOperation("create", new StringBuffer().append(name)
				.append(".createData").toString());
			createOp = svcop;
			svcop = ds.addOperation("update", new StringBuffer().append(name)
				.append(".saveData").toString());
			saveOp = svcop;

			// //////////////////////////////
			// Create the Schema
			// ////////////////////////////////
			String schemaName = new StringBuffer().append(name).append("_Schema").toString();
			Schema schema = webApp.addSchema(
				schemaName,
				schemaText,
				null);

			// //////////////////////////////
			// Create the detail variable
			// ////////////////////////////////
			String varName = this.getDetailVarName(name);
			// For data service "Emp" this is "Emp_Detail", bound to the Detail element of
			// "Emp_Schema".
			Variable var = webApp.addVariable(varName, "XMLData");
			var.setSchemaPath(new StringBuffer().append(schemaName).append("/Detail").toString());

			// Add the detail variable to getOp and saveOp
			getOp.addParameter("details", varName, // parameterName, variableName
				1); // "INPUTOUTPUT"
			saveOp.addParameter("details", varName, ServiceParameter.INPUT); // "INPUT"

			// Variables and parameters for the optional key groups are added only when the schema
			// has that element; Detail and SearchResults are always added.
			if (schema.getSchema().findName("CreateKeys") != null)
			{
				// //////////////////////////////
				// Create the createKeys variable
				// ////////////////////////////////
				varName = this.getCreateKeysVarName(name);
				var = webApp.addVariable(varName, "XMLData");
				var.setSchemaPath(new StringBuffer().append(schemaName).append("/CreateKeys").toString());

				// Add the createKeys variable to createOp
				createOp.addParameter(
					"details", varName, ServiceParameter.INPUT); // "INPUT"
			}

			// If GetKeys is defined
			if (schema.getSchema().findName("GetKeys") != null)
			{
				// //////////////////////////////
				// Create GetKeys variable
				// ////////////////////////////////
				varName = this.getGetKeysVarName(name);
				var = webApp.addVariable(varName, "XMLData");
				var.setSchemaPath(new StringBuffer().append(schemaName).append("/GetKeys").toString());

				// Add the getKeys variable to getOp
				getOp.addParameter("getKeys", varName, // paramName, variableName
					0); // "INPUT"
			}

			// //////////////////////////////
			// Create the findKeys variable
			// ////////////////////////////////
			if (schema.getSchema().findName("FindKeys") != null)
			{
				varName = this.getFindKeysVarName(name);
				var = webApp.addVariable(varName, "XMLData");
				var.setSchemaPath(new StringBuffer().append(schemaName).append("/FindKeys").toString());

				// Add the findKeys variable to findOp
				findOp.addParameter("findKeys", varName, // paramName, variableName
					0); // "INPUT"
			}

			// //////////////////////////////
			// Create the searchResults variable
			// ////////////////////////////////
			varName = this.getSearchResultsVarName(name);
			var = webApp.addVariable(varName, "XMLData");
			var.setSchemaPath(new StringBuffer().append(schemaName).append("/SearchResults").toString());

			// Add the search results variable to findOp
			findOp.addParameter("table", varName, // paramName, variableName
				1); // "INPUTOUTPUT"

			// Generate resource bundles if this option was set
			try
			{
				if (generateLabelResources)
				{
					// Without the ci (schema came from the cache) the
					// resource bundles cannot be generated
					if (ci == null)
					{
						// warn the user
						builderCall.addMessage(
							BuilderCall.SEVERITY_WARNING,
							PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.ResourceBundlesWillNotBeGeneratedSchemaCaching"));
					}
					else
					{
						// note that existing resource files are not overwritten
						generateResourceBundles(
							builderCall, ci, componentName, webApp.getModelName(),
							name);
					}
				}
			}
			catch (Exception e)
			{
				// Resource bundle failures are reported but do not stop the build; the helper
				// below is still made.
				String errorMessage
					= StringUtil.printf(
						PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.CannotGenerateResourceBundles"),
						e.getLocalizedMessage());

				// report the error and keep going
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
			}

			// Make the Java helper element to support our methods
			makeHelper(builderInputs, webApp);
		}
		catch (Throwable ex)
		{
			// Every failure, including the wrapped messages thrown by the helper methods, ends
			// here and is reported as a builder message instead of propagating.
			String errorMessage = ex.getMessage();
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
		}
		finally
		{
			// clean up our connections
			if (psAccess != null)
			{
				// Only set when the schema was fetched live, so a cached rebuild never opens or
				// closes a connection.
				psAccess.disconnect();
			}
		}
	}

	/**
	 * Return the name of the detail variable in the webapp that will
	 * contain content from the schema's Detail section.
	 * @param builderName name of the data service
	 * @return the name to use for this data service's detail variable
	 */
	public static String getDetailVarName(String builderName)
	{
		return new StringBuffer().append(builderName).append("_Detail").toString();
	}

	/**
	 * Return the name of the create keys variable in the webapp that
	 * will contain content from the schema's CreateKeys section.
	 * @param builderName name of the data service
	 * @return the name to use for this data service's create keys variable
	 */
	public static String getCreateKeysVarName(String builderName)
	{
		return new StringBuffer().append(builderName).append("_CreateKeys").toString();
	}

	/**
	 * Return the name of the get keys variable in the webapp that
	 * will contain content from the schema's GetKeys section.
	 * @param builderName name of the data service
	 * @return the name to use for this data service's get keys variable
	 */
	public static String getGetKeysVarName(String builderName)
	{
		return new StringBuffer().append(builderName).append("_GetKeys").toString();
	}

	/**
	 * Return the name of the find keys variable in the webapp that will
	 * contain content from the schema's FindKeys section.
	 * @param builderName name of the data service
	 * @return the name to use for this data service's find keys variable
	 */
	public static String getFindKeysVarName(String builderName)
	{
		return new StringBuffer().append(builderName).append("_FindKeys").toString();
	}

	/**
	 * Return the name of the search results variable in the webapp that will
	 * contain content from the schema's SearchResults section.
	 * @param builderName name of the data service
	 * @return the name to use for this data service's search results variable
	 */
	public static String getSearchResultsVarName(String builderName)
	{
		return new StringBuffer().append(builderName).append("_SearchResults").toString();
	}

	// ///////////////////////////////////////////
	// Private Instance Methods
	// ///////////////////////////////////////////
	private String fetchSchema(
		String modelID, String componentName, String findBehavior,
		PSAccess psAccess)
	{
		// Build namespace
		String schemaText = null;
		try
		{
			// The namespace is a fixed prefix followed by the model ID, so each model gets its own
			// schema namespace.
			schemaText = psAccess.getCompInterfaceSchema(componentName,
				new StringBuffer().append("http://schema.valvatia.com/").append(modelID).toString(), findBehavior);

		}
		catch (NullPointerException e)
		{
			// Handled apart from other exceptions so the message carries no exception text.
			String errorMessage = PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.CannotGenerateSchema");
			throw new WrappedException(errorMessage);
		}
		catch (Exception e)
		{
			String errorMessage
				= StringUtil.printf(
					PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.CannotGenerateSchemaWithException"),
					e.getLocalizedMessage());
			throw new WrappedException(errorMessage);
		}

		return schemaText;
	}

	/**
	* Retrieves a PeopleSoft connection using the contents of a connection
	* file.  Note that it is an error to supply a host server, user name or
	* password within the builder inputs.
	*
	*/

	private PSAccess getPSAccess(
		BuilderInputs builderInputs, String componentName,
		Properties
			properties)
	{
		// properties is an output!

		String hostServer
			= suppressBlankString(builderInputs.getString(Constants.HostServer, null));
		String userName
			= suppressBlankString(builderInputs.getString(Constants.UserName, null));
		String password
			= suppressBlankString(builderInputs.getString(Constants.Password, null));

		String connectionFile
			= suppressBlankString(builderInputs.getString(Constants.ConnectionFile, null));

		PSAccess psAccess = null;

		// Build a set of overrides from the supplied inputs
		Properties overrides = new Properties();
		// Blank inputs were already turned into null, so only a non-blank HostServer, UserName or
		// Password counts here, and any one of them fails the call; connection details can come
		// only from the connection file.
		if (hostServer != null)
		{
			overrides.setProperty(HOST_SERVER, hostServer);
		}
		if (userName != null)
		{
			overrides.setProperty("UserName", userName);
		}
		if (password != null)
		{
			overrides.setProperty("Password", password);
		}

		// Overrides are not allowed
		if (overrides.size() > 0)
		{
			String errorMsg = PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.ConnectionOverrideUsed");
			throw new WrappedException(errorMsg);
		}

		// A non-null result is an error message; on success the properties argument has been
		// filled in, and the caller later reads the host server from it.
		String errorMessage
			= PSAccess.getConnectionProperties(connectionFile, properties, overrides);
		if (errorMessage != null)
		{
			throw new WrappedException(errorMessage);
		}

		// Return a PeopleSoft connection based upon the connection properties
		try
		{
			psAccess = new PSAccess(properties);
		}
		catch (Exception e)
		{
			errorMessage
				= StringUtil.printf(
					PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.CannotConnect"),
					e.getLocalizedMessage());
			throw new WrappedException(errorMessage);
		}

		// Verify the component exists so we can improve the error reportage
		if (psAccess.getComponent(componentName) == null)
		{
			String errorMsgTemplate
				= PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.CINotFound");

			// The component name fills the first placeholder of the message template.
			errorMessage = MessageFormat.format(errorMsgTemplate, new Object[]
			{
				componentName
			});

			psAccess.disconnect();
			throw new WrappedException(errorMessage);
		}

		// return a PeopleSoft connection based upon the connection parameters
		return psAccess;
	}

	// Create a Java helper element with the builder's properties
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp)
	{

		// The raw Name input is used here, so only a missing name falls back to "builderHelper".
		String helperName = builderInputs.getString(Constants.Name, null);
		if (helperName == null)
		{
			helperName = "builderHelper";
		}

		BuilderHelperUtil helper
			= new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.psoft.PSDataHelper", builderInputs);

		// from the PeopleSoft Builder Inputs
		helper.setHelperProperty(Constants.Name);
		helper.setHelperProperty(Constants.ConnectionFile);
		helper.setHelperProperty(Constants.HostServer);
		helper.setHelperProperty(Constants.UserName);
		helper.setHelperProperty(Constants.Password);
		helper.setHelperProperty(Constants.ComponentName);
		helper.setHelperProperty(Constants.RuntimeCredentials);
		helper.setHelperProperty(Constants.GetBehavior);
		helper.setHelperProperty(Constants.EditBehavior);
		helper.setHelperProperty(Constants.FindBehavior, builderInputs.getString(Constants.FindBehavior, Constants.FindBehavior_Keys));

		// if user-named variables are passed for credentials
		helper.addIndirectReference(Constants.ExecutionUserName, "String");
		helper.addIndirectReference(Constants.ExecutionPassword, "String");

	}

	/**
	 *  Returns a sensible default label for a resource bundle
	 */
	private String generateDefaultLabel(String fieldName)
	{
		String ret;

		if (fieldName != null)
		{
			// The prefixes are stripped by their lengths, 5 and 8; "PROP_EMPL_ID" becomes "EMPL
			// ID", "COLL_ADDR" becomes "ADDR", "NAME_X" becomes "NAME X". "KEYPROP_" does not
			// start with "PROP_", so the order of the tests does not matter.
			if (fieldName.startsWith("PROP_"))
			{
				ret = fieldName.substring(5);
			}
			else if (fieldName.startsWith("KEYPROP_"))
			{
				ret = fieldName.substring(8);
			}
			else if (fieldName.startsWith("COLL_"))
			{
				ret = fieldName.substring(5);
			}
			else
			{
				ret = fieldName;
			}

			ret = ret.replace('_', ' ');
		}
		else
		{
			// A null field name gives a null label.
			ret = fieldName;
		}

		return ret;
	}

	/**
	 *  Generates resources for the passed fields and appends them to the
	 *  passed buffers.  The generated resources are populated either from
	 *  the short or long labels of the passed property, and may be generated
	 *  by selecting the correct buffer.
	 */
	private void generateResourceBundles(
		List properties, StringBuffer shortBuffer, StringBuffer longBuffer)
		throws IOException
	{
		// A null list, or no buffer at all, produces no output and no error.
		if (properties != null && (shortBuffer != null || longBuffer != null))
		{

			// Bundle lines use the platform line separator, one "name=label" entry per line.
			String NL = System.getProperty("line.separator");

			// grapple the properties
			for (int i = 0; i < properties.size(); i++)
			{

				FieldInfo propertyInfo = (FieldInfo) properties.get(i);
				String name = propertyInfo.getName();
				String defaultLabel = generateDefaultLabel(name);

				// For each property information, generate short and long labels
				if (shortBuffer != null)
				{
					String label = propertyInfo.getShortLabel();
					// A null or whitespace-only label falls back to the default derived from the
					// field name.
					boolean labelIsValid = (label != null && label.trim().length() > 0);

					shortBuffer.append(name).append("=");
					shortBuffer.append(labelIsValid ? label : defaultLabel).append(NL);
				}
				if (longBuffer != null)
				{
					String label = propertyInfo.getLongLabel();
					boolean labelIsValid = (label != null && label.trim().length() > 0);

					longBuffer.append(name).append("=");
					longBuffer.append(labelIsValid ? label : defaultLabel).append(NL);
				}

				// Recursion is depth first, so a collection's child entries follow the
				// collection's own line in the same buffers.
				if (propertyInfo.isCollection())
				{
					generateResourceBundles(propertyInfo.getChildFieldInfo(), shortBuffer, longBuffer);
				}
			}
		}
		else
		{
			// silently return, there's nothing to do
			return;
		}
	}

	/**
	 *  Generate and store resources for all top-level property
	 *  attributes in the current component interface.  Also, this calls
	 *  the logic that will recurse through properties that are
	 *  child collections.<p> Note that resource files that already exist
	 *  are not overwritten.
	 */
	private void generateResourceBundles(
		BuilderCall builderCall, CompInterface ci, String componentName,
		String modelName, String builderName ) throws IOException
	{

		// Do nothing without both builder and component names, but still post a
		// message
		if (builderName == null || componentName == null)
		{
			String message = PeopleSoftMessages.getString("PeopleSoftCIAccessBuilder.ResourceBundlesWillBeGeneratedWhen");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
			return;
		}

		StringBuffer shortBuffer = new StringBuffer();
		StringBuffer longBuffer = new StringBuffer();

		// Property, get key and find key entries all go into the same pair of bundles, in that
		// order.
		List properties = ci.getPropertyInfo();
		generateResourceBundles(properties, shortBuffer, longBuffer);

		properties = ci.getGetKeyInfo();
		generateResourceBundles(properties, shortBuffer, longBuffer);

		properties = ci.getFindKeyInfo();
		generateResourceBundles(properties, shortBuffer, longBuffer);

		// get output file names for the current model, builder and component
		String shortFileName = getResourceBundleName(modelName, builderName, componentName, "short");
		String longFileName = getResourceBundleName(modelName, builderName, componentName, "long");

		// Both bundles are written into each resource directory, so each exists under the source
		// and the classes tree.
		for (int i = 0; i < resourceDirectories.length; i++)
		{
			String resourceRoot = new StringBuffer().append(rootDirectory).append(resourceDirectories[i]).toString();

			File shortFile = new File(new StringBuffer().append(resourceRoot).append(shortFileName).toString());
			File longFile = new File(new StringBuffer().append(resourceRoot).append(longFileName).toString());

			// Existing files are never overwritten, so hand edits survive a rebuild, but a changed
			// component interface is not reflected until the file is removed.
			if (!shortFile.exists())
			{
				// Missing folders are created first, so the writer can open the file.
				shortFile.getParentFile().mkdirs();
				FileWriter fwShort = new FileWriter(shortFile);
				try
				{
					fwShort.write(shortBuffer.toString());
				}
				finally
				{
					fwShort.close();
				}
			}

			if (!longFile.exists())
			{
				longFile.getParentFile().mkdirs();
				FileWriter fwLong = new FileWriter(longFile);
				try
				{
					fwLong.write(longBuffer.toString());
				}
				finally
				{
					fwLong.close();
				}
			}
		}
	}

	/**
	 *  This method is a safe way to get the target files without writing to them.
	 *  It may be used for error messages or putting up some UI.
	 *
	 *  @param componentName 		PeopleSoft component interface name
	 *  @param modelName 			Model in which to store resource bundles inside of a web app
	 *  @param builderName			Logical name of the data service to generate resources for
	 *  @return list of files that resource bundles will be written into, or zero-length list if a name is missing
	 */
	public static List getResourceBundleFiles(
		String componentName, String modelName, String builderName)
	{
		// The paths built here match those written by generateResourceBundles; for each directory
		// the short file comes before the long one, giving four entries: source short, source
		// long, classes short, classes long.
		List list = new ArrayList();
		if (builderName == null || componentName == null)
		{
			// return an empty list (slightly better than throwing an exception)
			return list;
		}

		// get output file names for the current model, builder and component
		String shortFileName = getResourceBundleName(modelName, builderName, componentName, "short");
		String longFileName = getResourceBundleName(modelName, builderName, componentName, "long");

		for (int i = 0; i < resourceDirectories.length; i++)
		{
			String resourceRoot = new StringBuffer().append(rootDirectory).append(resourceDirectories[i]).toString();

			File shortFile = new File(new StringBuffer().append(resourceRoot).append(shortFileName).toString());
			File longFile = new File(new StringBuffer().append(resourceRoot).append(longFileName).toString());

			// add them both (in this order) to the end of the list
			list.add(shortFile);
			list.add(longFile);
		}

		return list;
	}

	private static String getResourceBundleName(
		String modelName, String builderName, String componentName,
		String suffix)
	{
		// For model "a/b", builder "ds", component "CI" and suffix "short" this gives
		// "a/b_ds_CI_short.properties", and the replacement below turns it into
		// "a_b_ds_CI_short.properties", so the file always sits directly in the resource
		// directory. A null model name is appended as the text "null".
		String name = new StringBuffer().append(modelName).append("_")
			.append(builderName).append("_").append(componentName).append("_").append(suffix)
			.append(".properties").toString();

		return name.replace('/', '_').replace('\\', '_');

	}

	public static String suppressBlankString(String is)
	{
		if (is != null)
		{
			// Null, empty and whitespace-only strings all become null; any other string is
			// returned untrimmed, so " x " stays " x ".
			if (is.trim().length() == 0)
			{
				is = null;
			}
		}
		return is;
	}

	// ////////////////////////////////////////////////////
	// Verifies a standard property of the component interface, remembering
	// in the webapp object which properties have been checked so that the
	// same property is not rechecked on every call
	// ////////////////////////////////////////////////////
	private void verifyStandardProperty(
		WebApp webApp, BuilderCall builderCall, CompInterface ci,
		String name, String testFailedMessage)
	{
		// Test properties that may or may not exist and save a warning

		try
		{
			// Is there a property set stored already in the webapp object?
			Set checkedProperties = (Set) webApp.getProperty(checkedPropertiesSetName);

			// Initialize the "already checked" property set
			if (checkedProperties == null)
			{
				checkedProperties = new HashSet();
				// The set lives in the webapp object, so every call of this builder that generates
				// into the same webapp shares it.
				webApp.putProperty(checkedPropertiesSetName, checkedProperties);
			}

			// Now we test the property if it has not yet been checked for this webapp
			if (!checkedProperties.contains(name))
			{
				// The name is recorded before the lookup, so a property whose lookup throws is
				// still marked as checked and its warning is posted only once per webapp, not once
				// per builder call.
				checkedProperties.add(name);
				ci.getProperty(name);
			}
		}
		catch (Exception e)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, testFailedMessage);
		}
	}
}
