package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.mapping.MappingFileParser;
import com.valvatia.util.mapping.MappingRule;
import com.valvatia.util.mapping.RuleSet;

import java.util.HashMap;
import java.util.Map;

/**
 * BaseServiceMapper
 * 
 * The default implementation of service mapping.
 */
public class BaseServiceMapper extends ServiceMapper
{
	/**
	 * The property used by the UseStubServiceMapping mapping.
	 */
	public static final String STUB_MODEL_PROPERTY_NAME = "ServiceStubModel";

	/**
	 * The name of the service mapping directory.
	 */
	public static final String SERVICE_MAPPINGS_DIRECTORY = "service_mappings";

	/**
	 * The current set of rules. This structure is re-created whenever the
	 * mappings are reloaded.
	 */
	protected RuleSet rules;

	/**
	 * Determines what model can be used as a replacement for the model
	 * indicated. This can be done on the client or server. The client and the
	 * server do not have to agree on the implementation, but it's probably a
	 * good idea to make them match.
	 * 
	 * @param modelID
	 *            the model being requested by user code
	 * @param parameterValues
	 *            values of parameters to use in the mapping
	 * @return the mapped model, or modelID if no rule matches
	 */
	public String getService( String modelID, Map parameterValues )
	{
		// Only the first matching rule is used; the order among rules is decided by the RuleSet.
		MappingRule rule = getCurrentRules().getFirstMatch( modelID, parameterValues );
		if ( rule == null )
		{
			// No match returns the requested ID unchanged, without parameter substitution.
			return modelID;
		}
		// The mapped name may hold ${name} references, e.g. "Emp_${env}" with env = "test" becomes
		// "Emp_test".
		return replaceParameterReferences( rule.performMapping( modelID ), parameterValues );
	}

	/**
	 * Returns the current RuleSet being used, reloading it first if
	 * needToReloadMappings() says so.
	 * 
	 * @return the rules
	 */
	protected RuleSet getCurrentRules()
	{
		// Off the server the files are parsed again on every lookup, so edits take effect at once;
		// on the server they are parsed only once.
		if ( needToReloadMappings() )
		{
			try
			{
				loadMappings();
			}
			catch ( Exception e )
			{
				// Wrapped as unchecked because getService() declares no checked exceptions.
				throw new WrappedException( e );
			}
		}
		return rules;
	}

	/**
	 * Creates the BaseServiceMapper
	 * 
	 * @exception Exception
	 *                if the mappings cannot be loaded
	 */
	public BaseServiceMapper() throws Exception
	{
		// Loads eagerly, so a bad mapping file makes construction, and therefore
		// ServiceMapper.getInstance(), fail.
		loadMappings();
	}

	/**
	 * Translates the service mapping files into a ruleset, using the parser
	 * and tag handlers set up by this class.
	 * 
	 * @exception Exception
	 *                if the mapping files cannot be loaded
	 */
	protected void loadMappings() throws Exception
	{
		MappingFileParser parser = getParser();
		setUpTagHandlers( parser );
		// rules is only replaced after parsing succeeds; a failed reload leaves the previous rule
		// set in place.
		rules = parser.loadRuleSet( SERVICE_MAPPINGS_DIRECTORY );
	}

	//
	// Utility Methods
	//

	/**
	 * Gets the parser used to parse the service mapping rule files. This method
	 * is broken out to make it easier for other implementations of service
	 * mapping to customize the parsing step.
	 * 
	 * @return a new parser for the rule files
	 * @exception Exception
	 *                if the parser cannot be created
	 */
	protected MappingFileParser getParser() throws Exception
	{
		return new MappingFileParser();
	}

	/**
	 * Adds the tag handlers to the parser. This method is a separate utility so
	 * that other implementations of ServiceMapper can add their own additional
	 * handlers without having to rewrite the whole getParser() step.
	 * 
	 * @param parser
	 *            the parser to configure
	 * @exception Exception
	 *                if a tag handler cannot be registered
	 */
	protected void setUpTagHandlers( MappingFileParser parser ) throws Exception
	{
		// These tag names are the element names used in the mapping files; renaming one breaks
		// existing files.
		parser.addTag( "ForAllServices", AllModelsSelector.class );
		parser.addTag( "ForService", SingleModelSelector.class );
		parser.addTag( "ForServiceMatching", PatternBasedModelSelector.class );
		parser.addTag( "ForServiceWithProperty", PropertyBasedModelSelector.class );
		parser.addTag( "IfParameterEquals", ParameterValueSelector.class );
		parser.addTag( "UseService", SimpleModelMapping.class );
		parser.addTag( "UseStub", UseStubServiceMapping.class );
		parser.addTag( "ModifyName", ModifyNameMapping.class );
	}

	/**
	 * Determines whether the mapping rules need to be (re)loaded.
	 * 
	 * @return true if mapping rules have not been read in at all, or if not
	 *         running on the server, and false otherwise.
	 */
	protected boolean needToReloadMappings()
	{
		// If rules haven't been loaded, do it.
		if ( rules == null )
		{
			return true;
		}
		// reload every time unless running on the server
		return !BSConfig.isRunningOnServer();
	}

	/**
	 * Replaces parameter references in the string with result of that
	 * parameter's value. For example, this call: String result =
	 * replaceParameterReferences( "123 ${abc} 456>>", parameters ); will look
	 * for a parameter whose name is "abc" and replace the parts of the string
	 * matched by "${...}" with the value of that parameter.
	 * 
	 * @param value
	 *            string with embedded parameter values
	 * @param parameters
	 *            the parameters to replace references with
	 * @return the string with parameters replaced
	 */
	protected String replaceParameterReferences( String value,
	        Map parameters )
	{
		if ( StringUtil.isEmpty( value ) )
		{
			return "";
		}
		int firstRef = value.indexOf( "${" );
		if ( firstRef < 0 )
		{
			return value;
		}
		if ( parameters == null )
		{
			parameters = new HashMap();
		}
		// Each pass searches from the start of the rewritten string, so references inside
		// substituted values are expanded as well.
		for ( ; firstRef >= 0; firstRef = value.indexOf( "${" ) )
		{
			int endRef = value.indexOf( '}', firstRef );
			if ( endRef < 0 )
			{
				// An unterminated reference ends substitution and the rest is returned as is:
				// "a${x" stays "a${x".
				return value;
			}
			String paramName = value.substring( firstRef + 2, endRef );
			// Parameter values must be Strings; any other type throws ClassCastException.
			String paramValue = ( String )parameters.get( paramName );
			if ( paramValue == null )
			{
				// An unknown parameter simply removes the reference: "a${x}b" with no x gives
				// "ab".
				paramValue = "";
			}
			value = StringUtil.strcat( value.substring( 0, firstRef ), paramValue,
			        value.substring( endRef + 1 ) );
		}
		return value;
	}

	/**
	 * UseStubServiceMapping
	 * 
	 * Maps a service to the model named by its "ServiceStubModel" property.
	 */
	public static class UseStubServiceMapping extends PropertyBasedModelMapping
	{
		/**
		 * Constructor for the UseStubServiceMapping object
		 * 
		 * @param definitionNode
		 *            the XML element defining this mapping
		 */
		public UseStubServiceMapping( IXml definitionNode )
		{
			// The XML element is not read; the property name is always "ServiceStubModel".
			super( STUB_MODEL_PROPERTY_NAME );
		}
	}//end class
}//end class
