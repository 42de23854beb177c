/*
 * Backs the editor for an SAP function-call builder: it picks a connection, searches the server
 * for function names, and configures the editors of the function-inputs table. initializeInputs
 * resolves the input handles, fills the connection-file picker, and sets up credential visibility
 * and input pickers. After that, processInputChange dispatches the search button, the
 * function-name choice and the connection test. updateFunctionNames stores the search result in
 * functionSearchData, and updateFunctionDescription later reads the chosen name's description from
 * it. Each server call goes through a fresh SAPAccess from getSAPAccess, which also records the
 * host used in messages.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPFunctionCallCoordinator extends WebAppBaseCoordinator implements FilenameFilter
{
	
	/**
	 * Handles filled by initializeInputs; the host-server, user-name and password fields are not
	 * looked up here.
	 */
	public static class InputDefinitions
	{
		public DynamicBuilderInputDefinition name;
		
		public DynamicBuilderInputDefinition connectionFile;
		public DynamicBuilderInputDefinition connectionProperties;
		public DynamicBuilderInputDefinition hostServer;
		public DynamicBuilderInputDefinition userName;
		public DynamicBuilderInputDefinition password;
		public DynamicBuilderInputDefinition testConnection;
		public DynamicBuilderInputDefinition runtimeCredentials;
		public DynamicBuilderInputDefinition executionUserName;
		public DynamicBuilderInputDefinition executionPassword;
		public DynamicBuilderInputDefinition functionInputs;
		
		public DynamicBuilderInputDefinition functionName;
		public DynamicBuilderInputDefinition functionDescription;
		
		public DynamicBuilderInputDefinition searchPattern;
		public DynamicBuilderInputDefinition searchButton;
	}
	
	public InputDefinitions defs = new InputDefinitions();
	
	public String initializeInputs(boolean initCall)
	{
		defs.name = context.findInputDefinition("Name");
		
		defs.connectionFile = context.findInputDefinition( "ConnectionFile" );
		defs.connectionProperties = context.findInputDefinition( "ConnectionProperties" );
		
		defs.testConnection = context.findInputDefinition( "TestConnection" );
		defs.runtimeCredentials = context.findInputDefinition("RuntimeCredentials");
		defs.executionUserName = context.findInputDefinition("ExecutionUserName");
		defs.executionPassword = context.findInputDefinition("ExecutionPassword");

		defs.functionInputs = context.findInputDefinition("FunctionInputs");

		defs.functionName = context.findInputDefinition("FunctionName");
		defs.functionDescription = context.findInputDefinition("FunctionDescription");

		defs.searchButton = context.findInputDefinition("SearchButton");
		defs.searchPattern = context.findInputDefinition("SearchPattern");

		// Supplies the properties files as the connection-file choices; getPropertiesFileList can
		// throw NoClassDefFoundError here when the SAP access classes cannot be loaded.
		defs.connectionFile.setArgument("listDataObject", getPropertiesFileList());		
		
		updateVisibility();
		updateFunctionInputPickers();
		
		return null;		
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
	{
		if ( changedInput == defs.runtimeCredentials )
		{
			updateVisibility();
			return true;
		}
		else if ( changedInput == defs.testConnection )
		{
			// Builds a connection from the current inputs and reports its host on success; this
			// branch does not return true, so the method falls through to false.
			SAPAccess sapAccess = getSAPAccess();
			try
			{
				sapAccess.testConnection();
				context.messageBox(StringUtil.printf(SAPUIMessages.getString("SAPBatchCoordinator.1"), hostServer));
			}
			catch ( Exception e )
			{
				context.setError(SAPUIMessages.getString("SAPBatchCoordinator.2")).addThrowable(e);
			}
		}
		else if ( changedInput == defs.searchButton )
		{
			updateFunctionNames();
			return true;
		}
		else if ( changedInput == defs.functionName )
		{
			// The description is refreshed before the pickers, and both depend on the newly chosen
			// function name.
			updateFunctionDescription();
			updateFunctionInputPickers();
			return true;
		}

		return false;		
	}
	
	// -----------------------------------------------------
	// protected
	// -----------------------------------------------------
	protected String hostServer = null;;

	/**
	 * Name/description pairs from the last function search; it stays null until a search succeeds,
	 * and updateFunctionDescription then returns without setting a description.
	 */
	protected List functionSearchData = null;
	
	protected SAPAccess getSAPAccess()
	{
		String connectionFile = defs.connectionFile.getString();
		IXml connectionPropertiesObject = defs.connectionProperties.getXml();

		Properties connectionProperties = new Properties();;
		SAPAccess.getConnectionProperties(connectionFile, connectionPropertiesObject, connectionProperties, this.getWebApp());

		SAPAccess sapAccess = new SAPAccess(connectionProperties);;
		hostServer = connectionProperties.getProperty("jco.client.ashost");

		return sapAccess;
	}
	
	protected void updateFunctionNames()
	{
		SAPAccess sapAccess = getSAPAccess();
		try
		{
			StringBuffer textValues = new StringBuffer();

			// The search pattern input is passed as-is to the server query, and the returned list
			// replaces the previous results.
			functionSearchData = sapAccess.getFunctionList(defs.searchPattern.getString());
			Iterator i = functionSearchData.iterator();
			while (i.hasNext())
			{
				NameValuePair pair = (NameValuePair) i.next();
				String name = pair.getName();
				if (name != null)
				{
					// Each non-null name is prefixed with a comma, so names A and B produce
					// ",A,B".
					textValues.append(",");
					textValues.append(name);
				}
			}
			
			defs.functionName.setArgument("listData", textValues.toString() );
		}
		catch (Exception e)
		{
			// The error message is formatted with the search pattern and the host, so the user
			// sees which query and server failed.
			String errorMessage = SAPUIMessages.getString( "SAPFunctionCallCoordinator.3" );
			context.messageBox(StringUtil.printf(errorMessage, defs.searchPattern.getString(), hostServer));
		}
		finally
		{
			// Runs whether or not the search succeeded, so the client is released either way.
			sapAccess.releaseClient();
		}
	}
	
	protected void updateFunctionDescription()
	{
		// Cleared first so a description from the previous function does not remain when no pair
		// matches.
		defs.functionDescription.setString("");
		if (functionSearchData == null)
			return;
		
		String functionName = defs.functionName.getString();
		if (functionName == null)
			return;
		
		Iterator i = functionSearchData.iterator();
		while (i.hasNext())
		{
			NameValuePair pair = (NameValuePair) i.next();
			String name = pair.getName();
			// The scan does not stop at a match, so if several pairs share the name, the last
			// non-null value is the one kept.
			if (functionName.equals(name))
			{
				String value = (String) pair.getValue();
				if (value != null)
					defs.functionDescription.setString( value );
			}
		}
	}
	
	private void updateVisibility()
	{
		boolean needCredentials = "specified".equals(defs.runtimeCredentials.getString());

		defs.executionPassword.setVisible(needCredentials);
		defs.executionUserName.setVisible(needCredentials);
	}
	
	public void terminate()
	{
	}

	// -----------------------------------------------------------
	// FilenameFilter
	// -----------------------------------------------------------
	
	public boolean accept( File dir, String name )
	{
		// Accepts only names ending in ".properties"; for example, "dev.properties" passes and
		// "dev.props" does not.
		return name.endsWith(".properties");
	}
	

	protected List propertiesFileList = null;

	public List getPropertiesFileList()
	{
		// The list is fetched once and cached; later calls return the same list.
		if (propertiesFileList != null) return propertiesFileList;
		try
		{
			propertiesFileList = SAPAccess.getPropertiesFileList();
		}
		catch ( NoClassDefFoundError e )
		{
			String errorMessage = SAPUIMessages.getString( "SAPFunctionCallCoordinator.6" ); //$NON-NLS-1$
			// Rethrows the error with a localized message that embeds the original error's text.
			throw new NoClassDefFoundError(StringUtil.printf( errorMessage, e ) );
		}

		return propertiesFileList;
	}

	private void updateFunctionInputPickers()
	{
		String functionName = defs.functionName.getString();
		SAPAccess sapAccess = getSAPAccess();
		
		// Without a chosen function or a resolved host the editors are left unchanged.
		if( functionName == null || hostServer == null )
		{
			return;
		}
		
		StringBuffer fieldNames = new StringBuffer();
		try
		{
			List fields = sapAccess.getImportsFields(functionName);
			for(int i=0;i < fields.size();i++)
			{
				// Builds a comma-prefixed list of import field names, for example
				// ",FIELD1,FIELD2".
				fieldNames.append(",");
				fieldNames.append( (String)fields.get(i) );
			}
		}
		catch ( Exception e )
		{
			// A failed field query only prints the stack trace; the editors are still built from
			// whatever names were collected before the failure.
			e.printStackTrace();
		}
		finally
		{
			sapAccess.releaseClient();
		}
		
		// Column one gets an editable combo box listing the import field names, and column two
		// gets an indirect-value editor; together they become the cell editors of the
		// function-inputs table.
		IXml editors = XmlUtil.create("Editors");
		IXml e = editors.addChildElement("Editor");
		e.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox");
		IXml e2 = e.addChildWithText("Argument", fieldNames.toString() );
		e2.setAttribute("name", "ListData");
		IXml e3 = e.addChildWithText("Argument", "true" );
		e3.setAttribute("name", "isEditable");

		e = editors.addChildElement("Editor");
		e.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BIndirectValue");
		
		defs.functionInputs.setArgument("cellEditors", editors);		
	}

}
