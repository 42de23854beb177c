/*
 * Backs the editor for an SAP batch-input builder by wiring its named inputs to a parsed batch
 * file and to an SAP connection. initializeInputs must run first, because it resolves every input
 * handle into defs and fills the connection-file picker. After that, processInputChange routes
 * each edited input to its handler. A change to the file or fetch input re-parses the file into
 * batchinput and copies its transaction, synchronous flag and table back into the inputs. The
 * test-connection input builds an SAPAccess from the connection inputs, reports the host, and
 * releases the client.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.BDCTable;
import com.valvatia.builders.webapp.methods.BatchInput;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.builders.webapp.methods.SAPBatchFileParser;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.List;
import java.util.Properties;

public class SAPBatchCoordinator extends WebAppBaseCoordinator
{	
	/**
	 * Holds the input handles looked up by name in initializeInputs; every other method reads
	 * inputs through it, so those lookups must happen before any change is processed.
	 */
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition file;
		DynamicBuilderInputDefinition batchTable;
		DynamicBuilderInputDefinition fetch;
		DynamicBuilderInputDefinition trans;
		DynamicBuilderInputDefinition sync;
		
		DynamicBuilderInputDefinition connectionFile;
		DynamicBuilderInputDefinition connectionProperties;
		DynamicBuilderInputDefinition testConnection;
		DynamicBuilderInputDefinition runtimeCredentials;
		DynamicBuilderInputDefinition executionUserName;
		DynamicBuilderInputDefinition executionPassword;
	}

	InputDefinitions defs = new InputDefinitions();
	BatchInput batchinput;
	/**
	 * Set by getSAPAccess from the connection properties and read by testConnection's success
	 * message, so it reflects the most recently built connection.
	 */
	String hostServer = null;


	public String initializeInputs(boolean initCall)
	{
		defs.name = context.findInputDefinition("Name");
		defs.file = context.findInputDefinition("File");		
		defs.batchTable = context.findInputDefinition("BatchTable");
		defs.fetch = context.findInputDefinition("FetchFile");
		defs.trans = context.findInputDefinition("Transaction");
		defs.sync = context.findInputDefinition("Synchronous");
		
		defs.connectionFile = context.findInputDefinition("ConnectionFile");
		defs.connectionProperties = context.findInputDefinition("ConnectionProperties");
		defs.testConnection = context.findInputDefinition("TestConnection");
		defs.runtimeCredentials = context.findInputDefinition("RuntimeCredentials");
		defs.executionUserName = context.findInputDefinition("ExecutionUserName");
		defs.executionPassword = context.findInputDefinition("ExecutionPassword");
		
		// Offers the properties files reported by SAPAccess as the choices for the connection-file
		// input.
		defs.connectionFile.setArgument ("listDataObject", getPropertiesFileList());
		updateVisibility();

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
	{
		// Returns true only when the change was handled here and updated other inputs; a parse
		// failure, a connection test and any unrecognised input all return false.
		if (changedInput == defs.runtimeCredentials)
		{
			updateVisibility();
			return true;
		}
		else if (changedInput == defs.file)
		{
			try
			{
				getBatchInput();
				buildBatchInputs();
			}
			catch( Exception e )
			{
				// getBatchInput wraps parser errors in a RuntimeException, so the message box
				// shows that wrapper's toString, which includes the original exception text.
				context.messageBox(e.toString());
				return false;
			}

			return true;
		}
		else if (changedInput == defs.fetch)
		{
			try
			{
				getBatchInput();
				buildBatchInputs();
			}
			catch( Exception e )
			{
				context.messageBox(e.toString());
				return false;
			}

			return true;
		}
		else if (changedInput == defs.testConnection)
		{
			testConnection();
		}
		else if (changedInput == defs.batchTable)
			return processTableChange();

		return false;
	}

	protected List propertiesFileList = null;
	
	public List getPropertiesFileList()
	{
		// The list is fetched from SAPAccess once and cached in the field for later calls.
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
			// Runs whether or not the test succeeded, so the client obtained for the test is
			// released on both paths.
			if ( sapAccess != null )
				sapAccess.releaseClient();
		}
	}
	
	protected SAPAccess getSAPAccess()
	{
		String connectionFile = defs.connectionFile.getString();
		IXml connectionPropertiesObject = defs.connectionProperties.getXml();

		Properties connectionProperties = new Properties();;
		// Fills the empty Properties from the selected file name, the XML properties input and the
		// web app; the "jco.client.ashost" entry read afterwards comes from that result.
		SAPAccess.getConnectionProperties(connectionFile, connectionPropertiesObject, connectionProperties, this.getWebApp());

		SAPAccess sapAccess = new SAPAccess(connectionProperties);
		hostServer = connectionProperties.getProperty("jco.client.ashost");

		return sapAccess;
	}


	private void updateVisibility()
	{
		// The credential fields are shown only when the input is exactly "specified"; null or any
		// other value hides both.
		boolean needCredentials = "specified".equals(defs.runtimeCredentials.getString());

		defs.executionPassword.setVisible(needCredentials);
		defs.executionUserName.setVisible(needCredentials);
	}


	private boolean processTableChange()
	{
		return false;
	}

	public void terminate()
	{
	}

	private void getBatchInput()
	{
		String fileName = defs.file.getString();

		try
		{
			// Exceptions are passed on to the caller. batchinput keeps its previous value, which is
			// null before the first successful parse.
			batchinput = SAPBatchFileParser.getBatchInput(fileName);
		}
		catch( Exception e )
		{
			// Turns a checked parser exception into an unchecked one so processInputChange can
			// catch it and show it in a message box.
			throw new RuntimeException(e);
		}
	}

	private void buildBatchInputs()
	{
		// Leaves the transaction, synchronous and table inputs untouched when no file has been
		// parsed successfully yet.
		if ( batchinput != null )
		{
			defs.trans.setString( batchinput.getTransaction() );
			// The flag is stored as the text "true" or "false".
			defs.sync.setString( String.valueOf(batchinput.isSynchronous() ) );
			
			BDCTable bdcTable = batchinput.getTable();
			defs.batchTable.setXml( bdcTable.toXML() );
		}
	}
}
