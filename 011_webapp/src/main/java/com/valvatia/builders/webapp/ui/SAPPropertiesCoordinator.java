/*
 * Backs the editor for a builder that only selects and tests SAP connection properties.
 * initializeInputs resolves the name, connection-file, connection-properties and test inputs, then
 * fills the file picker with the properties files from SAPAccess. The test input builds an
 * SAPAccess from the chosen file and XML properties, reports the host on success or sets an error,
 * and then releases the client.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.BatchInput;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.List;
import java.util.Properties;

public class SAPPropertiesCoordinator extends WebAppBaseCoordinator
{	
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;
		
		DynamicBuilderInputDefinition connectionFile;
		DynamicBuilderInputDefinition connectionProperties;
		DynamicBuilderInputDefinition testConnection;
	}

	InputDefinitions defs = new InputDefinitions();
	BatchInput batchinput;
	/**
	 * Filled by getSAPAccess and used in the success message of testConnection.
	 */
	String hostServer = null;


	public String initializeInputs(boolean initCall)
	{
		defs.name = context.findInputDefinition("Name");
		
		defs.connectionFile = context.findInputDefinition("ConnectionFile");
		defs.connectionProperties = context.findInputDefinition("ConnectionProperties");
		defs.testConnection = context.findInputDefinition("TestConnection");
		
		// The cached properties-file list becomes the choices of the connection-file input.
		defs.connectionFile.setArgument ("listDataObject", getPropertiesFileList());
		updateVisibility();

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
	{
		// Returns false even after running a test, since the test changes no other input.
		if (changedInput == defs.testConnection)
		{
			testConnection();
		}

		return false;
	}

	protected List propertiesFileList = null;
	
	public List getPropertiesFileList()
	{
		// The list comes from SAPAccess once and is then reused from the field.
		if (propertiesFileList != null) return propertiesFileList;

		propertiesFileList = SAPAccess.getPropertiesFileList();
		
		return propertiesFileList;
	}
	
	private void testConnection()
	{
		SAPAccess sapAccess = getSAPAccess();

		try
		{
			sapAccess.testConnection();
			context.messageBox(StringUtil.printf(SAPUIMessages.getString("SAPBatchCoordinator.1"), hostServer)); //$NON-NLS-1$
		}
		catch ( Exception e )
		{
			context.setError(SAPUIMessages.getString("SAPBatchCoordinator.2")).addThrowable(e); //$NON-NLS-1$
		}
		finally
		{
			// Runs on success and failure alike, so the test's client is always released.
			if ( sapAccess != null )
				sapAccess.releaseClient();
		}
	}
	
	protected SAPAccess getSAPAccess()
	{
		String connectionFile = defs.connectionFile.getString();
		IXml connectionPropertiesObject = defs.connectionProperties.getXml();

		Properties connectionProperties = new Properties();;
		// This variant fills the properties from the file name and XML input only, without passing
		// the web app.
		SAPAccess.getConnectionProperties(connectionFile, connectionPropertiesObject, connectionProperties);

		SAPAccess sapAccess = new SAPAccess(connectionProperties);
		// Taken from the resolved properties so the message names the server that was actually
		// tested.
		hostServer = connectionProperties.getProperty("jco.client.ashost");

		return sapAccess;
	}


	private void updateVisibility()
	{
	}


	public void terminate()
	{
	}

}
