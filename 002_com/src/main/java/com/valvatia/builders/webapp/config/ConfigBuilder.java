/*
 * Generates an XMLData variable that holds a configuration file's contents while a web app is
 * built. doBuilderCall runs three steps in a fixed order. parseInputs resolves the file path
 * (relative roots, then localized folders) and the file type. readConfig loads the file through a
 * ConfigBase from ConfigController and copies its errors and warnings onto the builder call.
 * addBuilders creates or reuses the variable and sets its value. The steps share state through
 * instance fields: readConfig needs fileName and isXmlFile, and addBuilders needs myConfig and
 * builderName. With runtime loading on, a linked object wrapping the ConfigBase re-reads the file
 * each time the web app loads.
 */
package com.valvatia.builders.webapp.config;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;

import java.io.File;
import java.util.Iterator;

public class ConfigBuilder implements WebAppBuilder 
{

	protected static final String BUILDER_NAME_TAG = "Name"; //$NON-NLS-1$
	protected static final String BUILDER_FILE_NAME_TAG = "FilePath"; //$NON-NLS-1$
	protected static final String BUILDER_FILE_TYPE_TAG = "FileType"; //$NON-NLS-1$
	protected static final String BUILDER_RUNTIME_LOAD_TAG = "LoadatRunTime"; //$NON-NLS-1$
	protected static final String BUILDER_VARIABLE_SCHEMA_TYPE = "VariableType"; //$NON-NLS-1$
	protected static final String RUNTIME_LOAD_ENABLED = "true"; //$NON-NLS-1$
	protected static final String RUNTIME_LOAD_DISABLED = "false"; //$NON-NLS-1$
	protected static final String MISSING_FILE_MESSAGE 
		= Messages.getString("ConfigBuilder.Missing_file_name"); //$NON-NLS-1$
	protected static final String CONFIG_BUILDER_EVENT_HANDLER_NAME = "OnLoadEvent"; //$NON-NLS-1$
	protected static final String FILE_TYPE_DETECT = ""; //$NON-NLS-1$
	protected static final String FILE_TYPE_XML = "XML File"; //$NON-NLS-1$
	/**
	 * Any FileType other than FILE_TYPE_XML, including this one, leaves isXmlFile false.
	 */
	protected static final String FILE_TYPE_LIST = "Name Value File"; //$NON-NLS-1$
	protected static final String VARIABLE_TYPE_XMLDATA = "XMLData"; //$NON-NLS-1$
	protected static final String VARIABLE_NO_SCHEMA = ""; //$NON-NLS-1$
	/**
	 * Static, so one switch governs debug output for every ConfigBuilder instance.
	 */
	protected static boolean DebugOn = false; 
	protected static boolean TraceOn = false;	  
    

    // instance
    String builderName = null;   // name of builder	
	String fileName = null;	     // file specified-input
	String schemaTypeInput = null; // for this variable to pick up the schema from
	/**
	 * Decides whether addBuilders adds the linked reload object and whether the variable is marked
	 * read-only.
	 */
	boolean runtimeLoad = false;   // yes, loaded at run time,("true"/"false")
	boolean isXmlFile = false;     // is it an XML file?
	String isXmlFileStr = null;  	// is it an XML file? ("true"/"false")
	/**
	 * Set by readConfig; addBuilders reads its value and, at runtime, exposes it through the
	 * linked object.
	 */
	ConfigBase myConfig = null;
	/**
	 * The variable named after the builder; set in addBuilders and later passed to
	 * makeExternalServableAssociation in doBuilderCall.
	 */
	Variable schema = null;
	
	/**
	 * Keys read from the web app's default localized resource info; their values form folder names
	 * such as en_US or en.
	 */
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language"; //$NON-NLS-1$
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country"; //$NON-NLS-1$
	private static final String LOCALIZEDFILE_CODE_SEPARATOR = "_"; //$NON-NLS-1$


	/**
	 * The main entry point for this builder.  This is invoked by the generation
	 * manager when the root web app, or this builder's enclosing web app is being
	 * generated
	 */
	public void doBuilderCall( GenContext generationContext, WebApp webApp, 
							   BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		traceOut("\n\n\n\n-----------------------");
		// debugIndex is static, so it numbers passes across all instances, and it increments even
		// when tracing is off.
		traceOut("Configuration:onRegen - begin   (" + debugIndex++ + ")");
		// Order matters: readConfig needs the path parsed here, and addBuilders needs the
		// ConfigBase that readConfig creates.
		parseInputs(webApp, builderCall, builderInputs);
		readConfig(webApp, builderCall);
		addBuilders(webApp, builderCall);
		traceOut("Configuration:onRegen - end");
		
		//-- signal builder dependency on config file path
		generationContext.addDependency("File", builderInputs.getString(BUILDER_FILE_NAME_TAG, null)); 
		
		// associate the runtime xml config file with the variable for it to applications support on/off servable for external servable files
		if (generationContext.isDesignTime()) {
			// Runs at design time only. It uses schema, so addBuilders must have run, and it
			// passes the raw FilePath input rather than the resolved fileName.
			WebAppUtil.makeExternalServableAssociation(webApp,builderCall, schema, builderInputs.getString(BUILDER_FILE_NAME_TAG, null));
		}

	}

	/**
	 * Counter used only in the trace text above.
	 */
	private static int debugIndex = 0;

	protected void parseInputs ( WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		traceOut("Configuration:parseInputs - begin"); //$NON-NLS-1$
		builderName = builderInputs.getString(BUILDER_NAME_TAG, null);
		// A missing name gets a placeholder and a warning, so the variable can still be created
		// under some name.
		if(StringUtil.isEmpty(builderName))
		{
			builderName = "NameThisBuilder"; //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
					Messages.getString("ConfigBuilder.Please_name_the_builder_21")); //$NON-NLS-1$
		}
		 
		// Defaults to false when the input is absent.
		boolean bRuntimeLoad = builderInputs.getBoolean(ConfigBuilder.BUILDER_RUNTIME_LOAD_TAG, false);
	    if(bRuntimeLoad)
	        runtimeLoad = true;
	    else 
	        runtimeLoad = false;
		
		boolean useLocalization = false;
		String languageCode = null;
		String countryCode = null;
		
		// Localization is tried only when default locale info exists and has a Language value.
		IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder.getDefaultLocalizedResourceInfo(webApp);
		if (localizedResourcelocaleInfoValue != null) {			
			languageCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
			countryCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);	
			if (languageCode != null) {
				useLocalization = true;
			}		
		}
		  
		fileName = builderInputs.getString(ConfigBuilder.BUILDER_FILE_NAME_TAG, null);
		// With RelativePath set, the path is resolved against the HTML root first. If nothing
		// exists there, it falls back to the home directory, and that path is kept even if it does
		// not exist either.
		if (builderInputs.getBoolean("RelativePath", false)) {
			File file = new File( BSConfig.getHtmlRootDir(), fileName );
			if ( ! file.exists() ) {
				file = new File( BSConfig.getHomedir(), fileName );
			}
			fileName = file.getAbsolutePath();
		}
		if (useLocalization) {
			String base = null;
			
			String nameOfFile = null;
			int lastPathSeparatorIndex = fileName.lastIndexOf(File.separatorChar);
			String localizedFileFirstAttempt = null;
			String localizedFileSecondAttempt = null;
			// With no separator, the attempts are relative folders; for example, app.xml with en
			// and US gives en_US/app.xml, then en/app.xml.
			if (lastPathSeparatorIndex == -1) {
				nameOfFile = fileName;
				localizedFileFirstAttempt = languageCode 
											+ LOCALIZEDFILE_CODE_SEPARATOR
								   			+ countryCode
											+ File.separatorChar 
											+ nameOfFile;
				localizedFileSecondAttempt = languageCode 
										+ File.separatorChar 
										+ nameOfFile;	
			} else {
				base = fileName.substring(0, lastPathSeparatorIndex);
				// nameOfFile keeps the separator at the split point, because substring starts at
				// that index.
				nameOfFile = fileName.substring(lastPathSeparatorIndex);
				localizedFileFirstAttempt = base
										+ File.separatorChar 
										+ languageCode 
										+ LOCALIZEDFILE_CODE_SEPARATOR
							   			+ countryCode
										+ File.separatorChar 
										+ nameOfFile;
				localizedFileSecondAttempt = base
											+ File.separatorChar 
											+ languageCode 
											+ File.separatorChar 
											+ nameOfFile;
			}
			
			// The language-and-country folder wins over the language-only folder. If neither
			// exists, useLocalization is cleared, so the plain path gets the existence check
			// below.
			File file = new File(localizedFileFirstAttempt);
			if (file.exists()) {
				fileName = localizedFileFirstAttempt;
			} else {
				file = new File(localizedFileSecondAttempt);
				if (file.exists()) {
					fileName = localizedFileSecondAttempt;
				} else {
					useLocalization = false;
				}
			}
		}
		
		// A missing file only adds an error message; readConfig still tries to load it.
		if (! useLocalization) {
			File file = new File( fileName );
			if ( ! file.exists() ) {
				String msg = StringUtil.printf
					(Messages.getString("ConfigBuilder.Invalid_input_for_File_Path_file_does_not_exist"), fileName); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
		    debugOut("\nconfig file: " + fileName);
		}
        
        // Defaults to XML File when the input is absent; only that exact value sets isXmlFile.
        String fileType = builderInputs.getString(BUILDER_FILE_TYPE_TAG, FILE_TYPE_XML);
        if (fileType.equals(FILE_TYPE_XML)) {
        	isXmlFile = true;
        	isXmlFileStr = "true"; 
        }
        else
        {
        	isXmlFile = false;
        	isXmlFileStr = "false"; 
        }
               
        // Used by addBuilders to set the variable's schema path when the file is XML.
        schemaTypeInput = builderInputs.getString(BUILDER_VARIABLE_SCHEMA_TYPE, VARIABLE_NO_SCHEMA);
        		
		
		traceOut("Configuration:parseInputs - end"); //$NON-NLS-1$
	}

	protected void readConfig ( WebApp webAppReadConfig, BuilderCall builderCall )
	{
		traceOut("Configuration:readConfig( BuilderCall ) - begin"); //$NON-NLS-1$
		// Errors and warnings held by the ConfigBase after load become builder messages of the
		// same severity.
		myConfig = com.valvatia.builders.webapp.config.ConfigController
          			.getConfig( fileName, isXmlFile);
		myConfig.load( fileName );
		Iterator iter = myConfig.getErrors();
		while(iter.hasNext()){
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					(String)iter.next());
		}
		iter = myConfig.getWarnings();
		while(iter.hasNext()){
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
					(String)iter.next());
		}
		traceOut("Configuration:readConfig( BuilderCall ) - end"); //$NON-NLS-1$
	}
	
	/**
	 * Creates the output variable on the first call only; on later calls it reuses the existing
	 * variable and refreshes its value.
	 */
	protected void addBuilders ( WebApp webApp, BuilderCall builderCall )
	{
		traceOut("Configuration:addBuilders - begin"); //$NON-NLS-1$

		/// generate output variables
		if ( webApp.getVariable( builderName ) == null )
		{
			    // variable has not yet been created by this builder
				// add the generated variable because it does not exist
				// but remember to set persistence to off

				schema = webApp.addVariable(			
						builderName, 
						VARIABLE_TYPE_XMLDATA);
				
				// Without runtime loading, the variable is marked PERSIST_READONLY.
				if (! runtimeLoad) {
					schema.setPersistFlag(Variable.PERSIST_READONLY);
				}
				
				// associate the Generated variables with the correct schema 
				if ((isXmlFile) && (schemaTypeInput != null) && (schemaTypeInput.indexOf('/') > 0))
				{
				  // isolate the schema
				  int parenIndex = schemaTypeInput.indexOf("(");
				  // Cuts just before the character preceding the parenthesis; for example,
				  // "ns/Schema (x)" has its parenthesis at index 10, and substring(0, 9) gives
				  // "ns/Schema".
				  if (parenIndex != -1)
					  schemaTypeInput = schemaTypeInput.substring(0,parenIndex-1);
				  if (schemaTypeInput != null && schemaTypeInput.length() > 0)
					  schema.setSchemaPath(schemaTypeInput);
				}
				// Only the branch that creates the variable passes the builder name to the
				// ConfigBase, whose reload later writes to the variable under that name.
				myConfig.setWebApp(webApp);
				myConfig.setBuilderName(builderName);
		}
		else
		{
			// variable already exists
			schema = webApp.getVariable( builderName );
			debugOut("---\t" + builderName + "already exists");
		}
		
	
		// Reached by both branches, so the variable's value is replaced with the freshly loaded
		// document on every generation.
		IXml configXML = myConfig.getValue();
		debugOut("configXML: " + configXML);
		schema.setValue(configXML);
        
		// The event handler is registered by the linked object's name, so on each web app load
		// reload re-reads fileName and replaces the XML variable.
		if(runtimeLoad)
		{
			// Create the variable.
			Variable ljo = webApp.addLinkedObjectVariable(
				builderName + "Ljo", //$NON-NLS-1$ 
				"com.valvatia.builders.webapp.config.ConfigBase");  //$NON-NLS-1$
			// set the LJO's value to the ConfigBase Object.
			ljo.setValue(myConfig);
			
			// The linked object should only exist at runtime.
			ljo.setPersistFlag(Variable.PERSIST_READONLY);
  
			// Makes the linked object SOMETIMES_VISIBLE.
			ljo.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			
			// Call the reload() method when the web app loads.
			webApp.addEventListener("OnWebAppLoad", //$NON-NLS-1$
					builderName + "Ljo.reload");			 //$NON-NLS-1$
		}
		
		traceOut("Configuration:addBuilders - end"); //$NON-NLS-1$
	}//-- addBuilders() end
	
	/**
	 * Static TraceOn gates this, separate from ConfigBase's per-instance TraceOut.
	 */
	private void traceOut(String msg) {
		if (TraceOn)
			System.err.println(msg);
	}
	
	private void debugOut(Object obj) {
	    if(DebugOn)
	        System.err.println(obj.toString());
	}	
	
}
