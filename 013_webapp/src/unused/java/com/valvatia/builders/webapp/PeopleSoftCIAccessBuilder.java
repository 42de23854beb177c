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
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Step Builder for accessing and invoking a PeopleSoft Component Interface.
 *
 */
public class PeopleSoftCIAccessBuilder implements WebAppBuilder { 

    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.peoplesoft";
    /**
     * The bundle is loaded once when the class initializes. If it is missing, the class cannot be
     * loaded.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * This is read once at class load. A null value would show up in paths as the text "null".
     */
    private static final String rootDirectory = BSConfig.getProperty("valvatia.rootDirectory");
    /**
     * Each entry starts and ends with a slash, so file names are appended directly.
     */
    private static final String[] resourceDirectories = {"/work/source/", "/work/classes/"};
    
    private static final String checkedPropertiesSetName = "PeopleSoftCIAccessBuilder.checkedPropertiesSet";
            
        

    /**
     * Interface defining the constant names used by the builder
     */
    public interface Constants
    {
        /**
         * The name of the builder. This is used as a root to name the
         * helper, data service, schema and variables.
         * required
         */
        public static final String Name = "Name";
        
        /**
         * The name of the connection file.
         * optional (required if the HostServer and/or UserName/Password are not set)
         */
        public static final String ConnectionFile = "ConnectionFile";
        
        /**
         * The name of the host server to be used. This will override the value coming
         * from the ConnectionFile.
         * optional (required if the ConnectionFile does not exist)
         */
        public static final String HostServer = "HostServer";

        /**
         * The user name to be used. This will override the value coming
         * from the ConnectionFile.
         * optional (required if the ConnectionFile does not exist)
         */
        public static final String UserName = "UserName";
        
        /**
         * The password to be used. This will override the value coming
         * from the ConnectionFile.
         * optional (required if the ConnectionFile does not exist)
         */
        public static final String Password = "Password";

        /**
         * Test the connection specified by the various connection fields.
         */
        public static final String TestConnection = "TestConnection";

        /**
         * RuntimeCredentials - Whether or not runtime invocations should use the
         * same credentials used for integration generation, or should a
         * username and password be requested.
         * Default value: regen
         * optional
         */
        public static final String RuntimeCredentials = "RuntimeCredentials";
        
        /**
         * ExecutionUserName
         * optional
         */
        public static final String ExecutionUserName = "ExecutionUserName";
        
        /**
         * ExecutionPassword
         * optional
         */
        public static final String ExecutionPassword = "ExecutionPassword";
        
        /**
         * The name of the registered component to be inspected for access.
         * required
         */
         public static final String ComponentName = "ComponentName";

        /**
         * Button for getting component names.
         */
        public static final String SearchButton = "SearchButton";

        /**
         * Set how get behavior is generated.
         */
        public static final String GetBehavior = "GetBehavior";

        /**
         * Set how edit behavior is generated.
         */
        public static final String EditBehavior = "EditBehavior";

        /**
         * Set how find behavior is generated. Values: keys, all, toplevel.
         */
        public static final String FindBehavior = "FindBehavior";
        
        /**
         * Indicates whether the builder should generate Resource Bundles containing property labels.
         */
        public static final String GenerateLabelResources = "GenerateLabelResources";
        
        public static final String CreateResourcesMessage = "CreateResourcesMessage";

        public static final String FindBehavior_Keys = "keys";
        
        public static final String FindBehavior_All = "all";
        
        public static final String FindBehavior_TopLevel = "toplevel";
    }
    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
            BuilderInputs builderInputs) {

        // SETUP
        
        // input data
        String name               = suppressBlankString(builderInputs.getString(Constants.Name, null));
        String connectionFile     = suppressBlankString(builderInputs.getString(Constants.ConnectionFile, null));
        String hostServer         = suppressBlankString(builderInputs.getString(Constants.HostServer, null));
        String userName           = suppressBlankString(builderInputs.getString(Constants.UserName, null));
        String password           = suppressBlankString(builderInputs.getString(Constants.Password, null));
        suppressBlankString(builderInputs.getString(Constants.RuntimeCredentials, "regen"));
        suppressBlankString(builderInputs.getString(Constants.ExecutionUserName, null));
        suppressBlankString(builderInputs.getString(Constants.ExecutionPassword, null));
        String componentName      = suppressBlankString(builderInputs.getString(Constants.ComponentName, null));
        // If getString yields a blank string, suppressBlankString turns it into null rather than
        // the "keys" default.
        String findBehavior       = suppressBlankString(builderInputs.getString(Constants.FindBehavior, Constants.FindBehavior_Keys));
        boolean isCreateResources = builderInputs.getBoolean(Constants.GenerateLabelResources, false);
        
        // connection properties (returned from call)
        Properties connectProps = new Properties();
        
        // connection overrides
        Properties connectionOverrides = new Properties();
        // Only non-blank inputs become overrides, because blanks were turned into null above.
        if (hostServer != null)
            connectionOverrides.setProperty("HostServer", hostServer);
        if (userName != null)
            connectionOverrides.setProperty("UserName", userName);
        if (password != null)
            connectionOverrides.setProperty("Password", password);
        if (connectionOverrides.size() > 0)
        {
            String message = resourceBundle.getString("PeopleSoftCIAccessBuilder.ConnectionOverrideUsed");
            builderCall.addMessage(2, message);
        }
        
        // setup connection properties and / or validate params storing return connection properties
        String connectionError = PSAccess.getConnectionProperties(
            connectionFile,
            connectProps,            
            connectionOverrides);
        // A connection problem stops generation before any data service or variable is added.
        if (connectionError != null) {
            builderCall.addMessage(1, connectionError);
            return;
        }

        // attempt to connect
        PSAccess psa;
        try {
            // Any exception from connecting is reported with its localized message, and generation
            // stops.
            psa = new PSAccess(connectProps);
        } catch (Exception e) {
            String message = StringUtil.printf(resourceBundle.getString("PeopleSoftCIAccessBuilder.CannotConnect"),
                                        e.getLocalizedMessage());
            builderCall.addMessage(1, message);
            return;
        }

        // Verify that the given component exists.
        if (psa.getComponent(componentName) == null)
        {
            String pattern = resourceBundle.getString("PeopleSoftCIAccessBuilder.CINotFound");
            builderCall.addMessage(1, MessageFormat.format(pattern, componentName));
            psa.disconnect();
            return;
        }
        
        // Make sure the properties we need are visible.
        // This should never fail because we saw the component listed. It can only result in warnings. 
        CompInterface ci = psa.getCompInterface(componentName);
        // Only warnings can come from these checks; generation goes on either way.
        verifyStandardProperty(webApp, builderCall, ci, "GetHistoryItems", "PeopleSoftCIAccessBuilder.GetHistoryItemsNotFound"); 
        verifyStandardProperty(webApp, builderCall, ci, "EditHistoryItems", "PeopleSoftCIAccessBuilder.EditHistoryItemsNotFound"); 

        // Build a Data Service.
        // name the service the same as the base name of the generation.
        DataService dataService = webApp.addDataService(name);
        
        // register the provider
        ((WebAppObject) dataService).putProperty("Host Server", connectProps.get("HostServer"));
        ((WebAppObject) dataService).putProperty("Type", "PeopleSoft");
        ((WebAppObject) dataService).putProperty("Component Interface", componentName);
        
        // Create data service operations.
        ServiceOperation findOp   = dataService.addOperation("readTable", name + ".findData");
        ServiceOperation getOp    = dataService.addOperation("readDetails", name + ".getData");
        ServiceOperation createOp = dataService.addOperation("create", name + ".createData");
        ServiceOperation updateOp = dataService.addOperation("update", name + ".saveData");
        
        // Create Schema
        String schema;
        try {
            String modelID   = genContext.getSourceModel().getModelID();
            String namespace = "http://schema.builder.example/" + modelID;
            schema = psa.getCompInterfaceSchema(componentName, namespace, findBehavior);
        } catch (NullPointerException e) {
            String message = resourceBundle.getString("PeopleSoftCIAccessBuilder.CannotGenerateSchema");
            builderCall.addMessage(1, message);
            psa.disconnect();
            return;
        } catch (Exception e) {
            String message = StringUtil.printf(
            		resourceBundle.getString("PeopleSoftCIAccessBuilder.CannotGenerateSchemaWithException"), 
            		e.getLocalizedMessage()
            	);
            builderCall.addMessage(1, message);
            psa.disconnect();
            return;
        }
        
        String schemaName = name + "_Schema";
		webApp.addSchema(schemaName, schema, null);

		// Add variables for the new schemas.
		
		String varName = getDetailVarName(name);  			
		Variable parameter = webApp.addVariable(varName, "XMLData");
		// Each variable is bound to an element of the generated schema. For example, name "Emp"
		// gives variable "Emp_Detail" with path "Emp_Schema/Detail". The detail variable is shared
		// by the get and update operations.
		parameter.setSchemaPath(schemaName + "/Detail");
		getOp.addParameter("details", varName, 1);
		updateOp.addParameter("details", varName, 0);	
		
		varName = getCreateKeysVarName(name);
		parameter = webApp.addVariable(varName, "XMLData");
		parameter.setSchemaPath(schemaName + "/CreateKeys");		
		createOp.addParameter("details", varName, 0);
			
		varName = getGetKeysVarName(name); 
		parameter = webApp.addVariable(varName, "XMLData");
		parameter.setSchemaPath(schemaName + "/GetKeys");
		getOp.addParameter("getKeys", varName, 0);

		varName = getFindKeysVarName(name); 
		parameter = webApp.addVariable(varName, "XMLData");
		parameter.setSchemaPath(schemaName + "/FindKeys");
		findOp.addParameter("findKeys", varName, 0);

		varName = getSearchResultsVarName(name);			
		parameter = webApp.addVariable(varName, "XMLData");
		parameter.setSchemaPath(schemaName + "/SearchResults");		
		findOp.addParameter("table", varName, 1);  
		
		// Generate the resource bundles.
		try 
		{
			if (isCreateResources) {
				// Get the model name from which we were generated.
				String modelName = webApp.getModelName();				
				// This reads ci, so it has to run before psa.disconnect(). A failure here is
				// reported, but generation still continues to the disconnect and the helper.
				generateResourceBundles(builderCall, ci, componentName, modelName, name);
			}	
		} 
		catch (Exception e) 
		{
			String message = StringUtil.printf(
				resourceBundle.getString("PeopleSoftCIAccessBuilder.CannotGenerateResourceBundles"),
				e.getLocalizedMessage()
			);
			builderCall.addMessage(1, message);
			// Let's move on, even though this is a bad error.
		}
				
		// cleanup
		psa.disconnect();	
			 
		
		// Make and initialize a builder helper so getData etc. can be called from rules easily.		 
		makeHelper(builderInputs, webApp);
    }
    
     
	/**
	 * These public name builders are the single source of the variable names used in
	 * doBuilderCall. Other code can rebuild them from the builder name, for example "Emp" gives
	 * "Emp_SearchResults".
	 */
	public static String getDetailVarName(String name) {
		return name + "_Detail";
	}
	
	public static String getCreateKeysVarName(String name) { 
		return name + "_CreateKeys";
	}

	public static String getGetKeysVarName(String name) { 
		return name + "_GetKeys";
	}
 	
	public static String getFindKeysVarName(String name) { 
		return name + "_FindKeys";
	}

	public static String getSearchResultsVarName(String name) {
		return name + "_SearchResults";
	}

	
	
    /**
     * Create the builder helper object.
     * This provides a object allowing rules access to backend access
     * code. 
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp wa)
    {
        // Get the builder name. This is used as a base name for other step artifacts.

        String name = builderInputs.getString(Constants.Name, null);
        // The name is read again without suppressBlankString, so only a missing name falls back to
        // "builderHelper"; a blank one is kept as is.
        if( name == null )
        {
           name = "builderHelper";
        }
	    
		// Note: this helper uses the PeopleSoft specific helper class
		BuilderHelperUtil helper = new BuilderHelperUtil(wa, name, "com.valvatia.builders.webapp.psoft.PSDataHelper", builderInputs);

		// set references for supported inputs
		helper.setHelperProperty(Constants.Name);
		helper.setHelperProperty(Constants.ConnectionFile);
		helper.setHelperProperty(Constants.HostServer);
		helper.setHelperProperty(Constants.UserName);
		helper.setHelperProperty(Constants.Password);
		helper.setHelperProperty(Constants.ComponentName);
		helper.setHelperProperty(Constants.RuntimeCredentials);
		helper.setHelperProperty(Constants.GetBehavior);
		helper.setHelperProperty(Constants.EditBehavior);
		helper.setHelperProperty(Constants.FindBehavior);

		// add indirect references for things that we can't get a context for in the builder.
		helper.addIndirectReference(Constants.ExecutionUserName, "String");
		helper.addIndirectReference(Constants.ExecutionPassword, "String");
    }

    /*
     * Attempt to generate a default label. This takes the property name constants and converts
     * them to something label-instance-friendly.
     */
    private String generateDefaultLabel(String propertyName)
    {
    	// Only one prefix is stripped, tested in this order. For example, "KEYPROP_EMPL_ID"
    	// becomes "EMPL ID" and "PROP_NAME" becomes "NAME". A null name is returned as null.
    	if (propertyName != null)
    	{
    		// Remove any beginning characters denoting the type.
        	if (propertyName.startsWith("PROP_"))
        		propertyName = propertyName.substring(5);
        	else if (propertyName.startsWith("KEYPROP_"))
        		propertyName = propertyName.substring(8);
        	else if (propertyName.startsWith("COLL_"))
        		propertyName = propertyName.substring(5);
        	
        	// Change the underscores to spaces.
        	propertyName = propertyName.replace('_', ' ');
    	}
    	return propertyName;
    }
    
    
    /* 
     * Writes out properties to be put into resource bundle files. 
     */
    private void generateResourceBundles(
    		List propertyInfoList, 
    		StringBuffer sbShort, 
    		StringBuffer sbLong) throws IOException
    {    		
    	// If no list or no buffers, then skip this step.
    	if (propertyInfoList == null || (sbShort == null && sbLong == null))
    		return;
    	
        // Neither buffer is required. A null buffer is skipped, and the method returns only when
        // both are null or the list is null.
        final String NL = System.getProperty("line.separator"); 
        
		// Write each entry.
		for (int i = 0; i < propertyInfoList.size(); i++)
		{
			// Get the property from the list.
			FieldInfo propertyInfo = (FieldInfo)propertyInfoList.get(i);
			String propertyName = propertyInfo.getName();
			
			// Detect a default label 
			String defaultLabel = generateDefaultLabel(propertyName);
			
			// Write the entry based on the requested buffer. 
			if (sbShort != null)
			{
				// If a label exists in peoplesoft metadata, use it. If not, set it to the default value. 
				String label = propertyInfo.getShortLabel();
				// A label of only whitespace counts as missing, but a label that is kept is
				// written untrimmed.
				boolean found = (label != null && label.trim().length() > 0);
				
				// Each entry is written as "name=label" plus the platform line separator. Names
				// repeated across lists or nesting levels are appended again, not merged.
				sbShort.append(propertyName).append("=");
				sbShort.append(found ? label : defaultLabel).append(NL);
			}
			
			if (sbLong != null)
			{
				// If a label exists in peoplesoft metadata, use it. If not, set it to the default value. 
				String label = propertyInfo.getLongLabel();
				boolean found = (label != null && label.trim().length() > 0);
				
				sbLong.append(propertyName).append("=");
				sbLong.append(found ? label : defaultLabel).append(NL);
			}
			
			// If the property is a collection, then recursively call this method on the child properties.
    		if (propertyInfo.isCollection())
    		{
     			// Child entries follow their parent directly, and recursion goes as deep as the
     			// collections nest. A null child list is skipped by the guard at the top.
     			List childPropertyInfoList = propertyInfo.getChildFieldInfo();
     			generateResourceBundles(childPropertyInfoList, sbShort, sbLong);
    		}    			
		}
    }
	
    
    /*  
     * This writes resource bundle properties from the component interface (which was passed in) to files.
     */
     private void generateResourceBundles(
     		BuilderCall builderCall, 
			CompInterface ci,
		 	String componentName, 
		 	String modelName, 
			String name) throws IOException
	{
		// Null name or component only adds a message; no files are written.
		if ( name == null ||
			 componentName == null)
		{
			String message = resourceBundle.getString("PeopleSoftCIAccessBuilder.ResourceBundlesWillBeGeneratedWhen");
			builderCall.addMessage(2, message);
			return;
		}
		
		StringBuffer shortSB = new StringBuffer();
		StringBuffer longSB  = new StringBuffer();
		
		// Property, get-key and find-key entries are appended to the same two buffers in this
		// order, so each file holds all three groups.
		List propertyInfoList = ci.getPropertyInfo();			
		generateResourceBundles(propertyInfoList, shortSB, longSB);
			
		propertyInfoList = ci.getGetKeyInfo();			
		generateResourceBundles(propertyInfoList, shortSB, longSB);
		
		propertyInfoList = ci.getFindKeyInfo();			
		generateResourceBundles(propertyInfoList, shortSB, longSB);
		
		// Build the resource bundle names. 
		String shortFileName = getResourceBundleName(modelName, name, componentName, "short");
		String longFileName = getResourceBundleName(modelName, name, componentName, "long");
			
		// Write out the resource bundles if they don't already exist.
		for (int i = 0; i < resourceDirectories.length; i++)
		{
			// Each bundle is written under both directories, four files in all. An existing file
			// is never overwritten, so changed labels only reach disk after the old files are
			// removed.
			String dir = rootDirectory + resourceDirectories[i];
		
			File shortFile = new File(dir + shortFileName);
			File longFile  = new File(dir + longFileName);
		
			if (!shortFile.exists())
			{
				// The full path always contains a directory, so getParentFile does not return null
				// here.
				shortFile.getParentFile().mkdirs(); // in case the work/classes or work/source don't already exist				
				// FileWriter uses the platform default character encoding.
				FileWriter fwShort = new FileWriter(shortFile);
				try
				{
					fwShort.write(shortSB.toString());
				}
				finally
				{
					fwShort.close();
				}
			}
			
			if (!longFile.exists())
			{
				longFile.getParentFile().mkdirs(); // in case the work/classes or work/source don't already exist				
				FileWriter fwLong  = new FileWriter(longFile);
				try
				{
					fwLong.write(longSB.toString());
				}
				finally
				{
					fwLong.close();
				}
			}
		}    
	}

	
	/**  
	 * Returns the files the generator creates for resource bundles. 
	 */
	public static List getResourceBundleFiles(String componentName, String modelName, String name)
	{
		// This must build the same names and directories as the writing method, or callers get
		// paths that were never written. Files are listed whether or not they exist, in the order
		// short then long for each directory. Null name or component gives an empty list.
		List fileList = new ArrayList();
		if ( name == null ||
			 componentName == null)
		{
			return fileList;
		}
		
		// Build the resource bundle names. 
		String shortFileName = getResourceBundleName(modelName, name, componentName, "short");
		String longFileName = getResourceBundleName(modelName, name, componentName, "long");
			
		// Add the short and long file for each resource directory.
		for (int i = 0; i < resourceDirectories.length; i++)
		{
			String dir = rootDirectory + resourceDirectories[i];
		
			File shortFile = new File(dir + shortFileName);
			File longFile  = new File(dir + longFileName);

			fileList.add(shortFile);
			fileList.add(longFile);
		}    			
		
		return fileList;
	}
	
	
	/**
	 * Helper function to create the name of the resource bundle, given name of builder, componentname,
	 * source model and size.
	 */
	private static String getResourceBundleName(
		String modelName,
		String name, 
		String componentName,
		String size)
	{
		// For example, model "models/test", name "Emp", component "CI_X" and size "short" give
		// "models_test_Emp_CI_X_short.properties". A null model name becomes the text "null"
		// through string concatenation.
		String rbName = modelName + "_" + name + 
			"_" + componentName + "_" +size + ".properties"; 

		// Filter out any path characters that may now be in the name.
		rbName = rbName.replace('/','_').replace('\\','_');
		
		return rbName;		
	}
	
    /**
     * Empty or whitespace-only input becomes null, and null stays null. Any other text is returned
     * untrimmed.
     */
    public static String suppressBlankString(String s)
    {
        if (s != null && s.trim().length() == 0)
            return null;
        return s;
    }

    
    /**
     * Make sure that the property in the component interface exists. Each property is checked only once
     * per web application, so a failure is only reported the first time.
     * 
     * The set of checked properties is stored in the webapp, so that if there are multiple instances
     * of these builders in a webapp, the check is done only once for all of them.   
     */
    private void verifyStandardProperty(WebApp webApp, BuilderCall packet, CompInterface ci, String propertyname, String stringKey)
    {
    	try
    	{
    		// The set lives in a WebApp property, so it is shared by every call of this builder in
    		// the same web application. It is keyed by property name alone, so once a name is
    		// recorded, a second component interface in that web application is not checked for
    		// it.
    		Set testedPropertySet = (Set)webApp.getProperty(checkedPropertiesSetName);
    		if (testedPropertySet == null) // If not set, create the set.
    		{
    			testedPropertySet = new HashSet();
    			webApp.putProperty(checkedPropertiesSetName, testedPropertySet);
    		}
    		
    		// If not already checked, check it. (If it was already checked but not viewable, we already reported that.)
    		if (!testedPropertySet.contains(propertyname))
    		{
    			// The name is recorded before the lookup, so a failing property is reported only
    			// once. Any exception from the lookup counts as the property not being found, and
    			// only a warning-level message is added.
    			testedPropertySet.add(propertyname);
    			ci.getProperty(propertyname);
    		}
    	}
    	catch (Exception e)
    	{
			String message = resourceBundle.getString(stringKey);
			packet.addMessage(2, message);
    	}
    }
}
