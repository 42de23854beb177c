package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

/**
 * Drives the consumer wizard: a consumer name and provider model lead to generating the project's
 * data services and pointing the user interface builder at the first one.
 */
public class DSUIWizardCoordinator
	extends MultichannelBaseCoordinator
	implements PageActivationListener
{
	/**
	 * Starts empty, so a provider change before any name is entered takes the default-name path in
	 * validation.
	 */
	private String name = "";

	private DataService dataService;

	public DSUIWizardCoordinator()
	{
	}

	public String initializeInputs( boolean isNewBuilderCall )
	{
		return super.initializeInputs( isNewBuilderCall );
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{
		// Get the changed input's name and value
		String changedName = changed.getName();
		String changedString = changed.getString();

		// The stored name is validated first; only a valid name lets the provider model be
		// applied.
		if ( "ServiceConsumer_ProviderModel".equals( changedName ) )
		{
			// Validate ServiceConsumer_Name
			boolean success = validateServiceConsumerName( name );
			if ( success )
			{
				return updateProviderModel( changedString );
			}
		}
		else if ( changedName.equals( "ServiceConsumer_Name" ) )
		{
			name = changedString;
			boolean success = validateServiceConsumerName( name );
			if ( success )
			{
				DynamicBuilderInputDefinition dsuiName =
					context.findInputDefinition(
						
					"DataServicesUserInterface_Name" );

				// The interface name is the consumer name plus "DSUI", so Orders gives OrdersDSUI.
				dsuiName.setString( name + "DSUI" );
				return updateProviderModel( context.findInputDefinition( "ServiceConsumer_ProviderModel" ).getString() );
			}
			else
			{
				return false;
			}
		}
		// Inputs not handled here return true.
		return true;

	}

	private boolean validateServiceConsumerName( String _name )
	{
		//check if seviceConsumerName is null or empty
		if ( _name == null || _name.equals( "" ) )
		{
			// If the name is null then we will set it to a generic value
			name = Messages.getString( "DSUIConsumerWizard.2" );
			DynamicBuilderInputDefinition serviceName =
				context.findInputDefinition( "ServiceConsumer_Name" );
			serviceName.setString( name );
			//Now trigger off the input change so that the name gets validated
			( (Coordinator) context ).processInputChange( serviceName );
		}
		else
		{

			//check if serviceConsumerName is a valid java
			//identifier
			if ( !StringUtil.isJavaIdentifier( _name ) )
			{
				context.getDesigner().openWarning(
					Messages.getString( "DSUIConsumerWizard.3" ),
			
					StringUtil.printf(
						
					Messages.getString(
							
					"ListAndDetailConsumerWizard.0" ),
						
					_name ));
				resetName(
					context.findInputDefinition(
						
					"ServiceConsumer_Name" ));
				return false;
			}
		}

		return true;
	}

	private void generate()
	{
		// Generate the services that have been selected
		( (Generator) context ).generate();
	}

	private boolean updateProviderModel( String serviceProvider )
	{
		// With no provider model chosen there is nothing to generate, so this counts as success.
		if ( StringUtil.isEmpty( context.findInputDefinition(
				"ServiceConsumer_ProviderModel" ).getString() ) )
			return true;

		//disable processing for data fields settings.
		DynamicBuilderInputDefinition dsuiEnable =
			context
				.findInputDefinition(
					"DataServicesUserInterface_BuilderCallEnabled" );
		// Both builder calls stay off during generation. They are turned back on only once a
		// service is found and its input exists; the failure paths leave them off.
		dsuiEnable.setBoolean( false );
		DynamicBuilderInputDefinition settingEnable =
			context.findInputDefinition(
				"DataFieldSettings_BuilderCallEnabled" );
		settingEnable.setBoolean( false );

		// Call generate to create the dataservices in the project.
		generate();

		WebApp webApp = getWebApp();

		String serviceName = "";

		Iterator<DataService> serviceNameIterator = webApp.getDataServices();
		if ( serviceNameIterator != null
			&& serviceNameIterator.hasNext() )
		{
			// Only the first data service returned is used.
			dataService =
				serviceNameIterator.next();

			// the data service must have at least one operation
			if ( !dataService.getLogicalOperations().hasNext() )
			{
				context.getDesigner().openWarning(
					Messages.getString( "DSUIConsumerWizard.3" ),
			
					StringUtil.printf(
						
					Messages.getString(
							
					"DSUIConsumerWizard.0" ),
						
					serviceProvider )
				// this parameter contains the name of the failing service 
				);
				// A service without operations clears the provider model, so the user must choose
				// again.
				resetName(
					context.findInputDefinition(
						
					"ServiceConsumer_ProviderModel" ));
				return false;
			}

			serviceName = dataService.getName();
			
			DynamicBuilderInputDefinition service =
				context.findInputDefinition(
					
				"DataServicesUserInterface_DataService" );

			//set the data service name above
			if ( service != null )
			{
				service.setString( serviceName );

				//re-enable processing
				dsuiEnable.setBoolean( true );
				settingEnable.setBoolean( true );
				( (Coordinator) context ).processInputChange( service );
			}

		}
		else
		{
			context.getDesigner().openWarning(
				Messages.getString( "DSUIConsumerWizard.3" ),
		
				StringUtil.printf(
					
				Messages.getString(
						
				"DSUIConsumerWizard.1" ),
					
				serviceProvider )
			// this parameter contains the name of the failing service 
			);
			resetName(
				context.findInputDefinition(
					
				"ServiceConsumer_ProviderModel" ));
			return false;
		}

		return true;
	}

	
	/**
	 * Clearing sets the input to null rather than to an empty string.
	 */
	private void resetName(DynamicBuilderInputDefinition def)
	{
    	def.setString( null );
	}
	public void pageActivated( String pageID )
	{
		if ( pageID.equals( "Column" ) )
		{
			// Services are generated first so the field settings are rebuilt against them.
			generate();
			//force regeneration of the field settings.
			DynamicBuilderInputDefinition dataFieldSettings_DisplayBehavior =
				context
					.findInputDefinition(
						
					"DataFieldSettings_DisplayBehavior" );
			//required to process.
			context.findInputDefinition( "DataFieldSettings_BuilderCallEnabled" ).setBoolean( true );
			( (Coordinator) context ).processInputChange( dataFieldSettings_DisplayBehavior );
			// Set again after processing so the field settings call ends enabled even if
			// processing changed the flag.
			context.findInputDefinition( "DataFieldSettings_BuilderCallEnabled" ).setBoolean( true );

		}
	}
}
