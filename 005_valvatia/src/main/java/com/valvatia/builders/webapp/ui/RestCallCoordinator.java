package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.FeedAnalyzer;
import com.valvatia.builders.webapp.methods.RestructureFeedData;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Coordinator class for the REST Call builder.
 */
public class RestCallCoordinator  extends WebAppBaseCoordinator
{
	/**
	 * The input definitions created by the builder.  This field is
	 * used by the <code>initializeInputs</code> method to perform the
	 * initialization of user-interface elements and by the
	 * <code>processInputChange</code> method to look for changes
	 * in of user-interface elements and update the user interface.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	/**
	 * Look up the builder inputs, set their visibility and fill in the
	 * available feed restructure types.
	 * 
	 * @param isNewBuilderCall	set to true if the builder is being added
	 * to the service, set to false if the builder is being edited.
	 * @return null
	 */
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// Every input must be looked up before setVisible and updateRestructureTypes run, since
		// both read these fields without null checks.
		defs.name = context.findInputDefinition("Name");
		defs.url = context.findInputDefinition("URL");
		defs.httpRequestType = context.findInputDefinition("HTTPRequestType");
		defs.bodyContentType = context.findInputDefinition("BodyContentType");
		defs.bodyContentDataType = context.findInputDefinition("BodyContentDataType");
		defs.parameters = context.findInputDefinition("Parameters");
		defs.replyTypeSchema = context.findInputDefinition("ReplyTypeSchema");
		defs.includeSchemaResultAttributes = 
			context.findInputDefinition("IncludeSchemaResultAttributes");
		defs.cacheSchema = context.findInputDefinition("CacheSchema");
		defs.schemaParameters = context.findInputDefinition("SchemaParameters");
		defs.schemaURL = context.findInputDefinition("SchemaURL");
		defs.schemaUsername = context.findInputDefinition("SchemaUsername");
		defs.schemaPassword = context.findInputDefinition("SchemaPassword");
		defs.autoCreateSchema = context.findInputDefinition("AutoCreateSchema"); 
		defs.ignoreResults = context.findInputDefinition("IgnoreResults");
		defs.restructureFeedData = context.findInputDefinition("RestructureFeedData");
		defs.restructureFeedType = context.findInputDefinition("RestructureFeedType");
		defs.extractInputArguments = context.findInputDefinition("ExtractInputArguments");
		defs.paramInfo = context.findInputDefinition("ParamInfo");
		defs.sampleDataType = context.findInputDefinition("SampleDataType");
		defs.sampleDataFile = context.findInputDefinition("SampleDataFile");
		// Visibility is set once here and again whenever one of the inputs it depends on changes.
		setVisible();
		updateRestructureTypes();
			
		return null;
	}

	/**
	 * 
	 * Process a change to an input.
	 * Perform processing including turning off and on inputs.
	 * 
	 * @param changed		The input definition that has changed or null if
	 * 	one or more inputs have changed.
	 * @return						true if any user-interface elements have been updated
	 * as a result of the change.
	 */
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{	
		// these inputs affect which other inputs are visible
		if (changed == defs.httpRequestType || changed == defs.autoCreateSchema ||
			changed == defs.ignoreResults || changed == defs.restructureFeedData ||
			changed == defs.sampleDataType)
		{
			setVisible();
			return true;
		}
		else if (changed == defs.extractInputArguments)
		{
			extractInputArguments();
			return true;
		}
		else if (changed == defs.parameters)
		{
			copyParamsToSchemaParams();
			return true;
		}
		
		return false;
	}

	@Override
	public void terminate()
	{
		// nothing to do
	}
	
	
	/* 
	 * Set the visibility of the bodyContentDataType and bodyContentType inputs,
	 * as well as those pertaining to the schema, based on the HTTP Request Type,
	 * Ignore Results, Auto Create Schema and Sample Data Type values.
	 */
	private void setVisible()
	{
		// Only POST and PUT send a body, so every other request type hides the body content
		// inputs.
		String requestType = defs.httpRequestType.getString();
		boolean hasContent = "POST".equals(requestType) || "PUT".equals(requestType);
		defs.bodyContentDataType.setVisible(hasContent);
		defs.bodyContentType.setVisible(hasContent);
		
		boolean ignoreResults = defs.ignoreResults.getBoolean();
		
		defs.autoCreateSchema.setVisible(!ignoreResults);
		
		// When results are ignored, autoCreateSchema stays false even if its checkbox is still
		// set, so every schema input is hidden.
		boolean autoCreateSchema = false;
		
		if (!ignoreResults)
			autoCreateSchema = defs.autoCreateSchema.getBoolean();	
		
		defs.replyTypeSchema.setVisible(!ignoreResults && !autoCreateSchema);
		defs.restructureFeedData.setVisible(autoCreateSchema);
		defs.includeSchemaResultAttributes.setVisible(autoCreateSchema);
		defs.cacheSchema.setVisible(autoCreateSchema);
		// The restructure type is shown only when the schema is auto-created and restructuring is
		// also turned on.
		defs.restructureFeedType.setVisible(autoCreateSchema && defs.restructureFeedData.getBoolean());
		String sampleDataType = StringUtil.normalize(defs.sampleDataType.getString());
		// A missing sample data type counts as URL. Any other value shows the sample file input
		// instead of the URL, parameter and credential inputs.
		boolean showURLInputs = (sampleDataType == null) || "URL".equals(sampleDataType);
		defs.sampleDataFile.setVisible(!showURLInputs && autoCreateSchema);
		defs.schemaURL.setVisible(showURLInputs && autoCreateSchema);
		defs.schemaParameters.setVisible(showURLInputs && autoCreateSchema);
		defs.schemaUsername.setVisible(showURLInputs && autoCreateSchema);
		defs.schemaPassword.setVisible(showURLInputs && autoCreateSchema);
	}



	/**
	 * Moves the query string out of the URL into both parameter lists. For example, "h/p?a=1&b=2"
	 * leaves the URL as "h/p" and adds a=1 and b=2. Names and values are taken as written, with no
	 * decoding.
	 */
	private void extractInputArguments()
	{
		String url = defs.url.getString();
		if (url == null)
			return;
			
		int pos = url.indexOf('?');
		if (pos == -1)
			return;
			
		// The URL is cut at the first '?' before parsing. A trailing '?' still strips it and shows
		// paramInfo, but adds no parameters.
		String paramStr = url.substring(pos + 1);
		url = url.substring(0, pos);
		defs.url.setString(url);
		
		// A "top" root is created when a list has no XML yet, so the first extraction has
		// somewhere to add entries.
		IXml params = defs.parameters.getXml();
		if (params == null)
			params = XmlUtil.create("top");
			
		IXml schemaParams = defs.schemaParameters.getXml();
		if (schemaParams == null)
			schemaParams = XmlUtil.create("top");
		
		while (paramStr.length() != 0)
		{
			pos = paramStr.indexOf('=');
			// Parsing stops at the first remaining text without '='. Pairs already added are kept.
			if (pos == -1)
				break;
				
			int pos2 = paramStr.indexOf('&');
			if (pos2 != -1 && pos2 < pos)
			{
				paramStr = paramStr.substring(pos2 + 1);
				continue;
			}
			String name = paramStr.substring(0, pos);
			String value;
			if (pos2 == -1)
			{
				value =  paramStr.substring(pos + 1);
				paramStr = "";
			}
			else
			{
				value =  paramStr.substring(pos + 1, pos2);
				paramStr = paramStr.substring(pos2 + 1);
			}
			
			// The same pair goes into both lists, so the schema request starts with the call's
			// parameters.
			addParameter(params, name, value);
			addParameter(schemaParams, name, value);
		}
		
		defs.parameters.setXml(params);
		defs.schemaParameters.setXml(schemaParams);
		defs.paramInfo.setVisible(true);
	}
	
	/**
	 * Merges the call parameters into the schema parameters by name. Names are trimmed and blank
	 * names are skipped, while values are passed unchanged. Null call parameters leave the schema
	 * list as it is.
	 */
	private void copyParamsToSchemaParams()
	{
		IXml params = defs.parameters.getXml();
		if (params == null)
			return;
			
		IXml schemaParams = defs.schemaParameters.getXml();
		if (schemaParams == null)
			schemaParams = XmlUtil.create("top");	

		IXml elem = params.getFirstChildElement();
		while (elem != null)
		{
			String name = elem.getText("Name");
			String value = elem.getText("Value");

			if (name != null)
			{
				name = name.trim();
				if (name.length() != 0)
					addParameter(schemaParams, name, value);
			}
			
			elem = elem.getNextSiblingElement();
		}
		
		defs.schemaParameters.setXml(schemaParams);
	}
	
	/**
	 * Adds a Parameter entry when the name is not yet present, keeping the value as given, even
	 * null or blank. An existing entry is overwritten only with a non-blank trimmed value, so an
	 * empty value never clears a stored one.
	 */
	private static void addParameter(IXml params, String name, String value)
	{
		IXml existing = params.findElement("Parameter/[Name=" + name + "]");
		
		if (existing == null)
		{
			IXml elem = params.addChildElement("Parameter");
			elem.addChildWithText("Name", name);
			elem.addChildWithText("Value", value);
		}
		else
		{
			if (value != null)
			{
				value = value.trim();				
			
				if (value.length() != 0)
				{
					existing = existing.getParentElement();
					existing.setText("Value", value);
				}
			}
		}
		
	}
    
    /**
     * Appends each handler's class name to ListData and its display name to ListLabels, one of
     * each per handler. This keeps the two comma lists aligned by position, e.g. "a" becomes
     * "a,com.x.H". Failures are reported through the context instead of thrown, so initialization
     * still finishes.
     */
    private void updateRestructureTypes() {
        try {
            // add the feed restructure handlers found by FeedAnalyzer to the feed type choices
            List ls = FeedAnalyzer.findHandlers(false + "");
            
            if (ls.size() > 0) {
                // The list data and labels already defined for the input are kept, and handlers
                // are added after them.
                StringBuffer listData = new StringBuffer((String)defs.restructureFeedType.getArguments().get("ListData"));
                StringBuffer listLabels = new StringBuffer((String)defs.restructureFeedType.getArguments().get("ListLabels"));

                for (Iterator iter = ls.iterator(); iter.hasNext(); ) {
                    RestructureFeedData rf = (RestructureFeedData)iter.next();
                    listData.append(',');
                    listLabels.append(',');
                    listData.append(rf.getClass().getName());
                    listLabels.append(rf.getName());
                }
                
                defs.restructureFeedType.setArgument("ListData", listData.toString());
                defs.restructureFeedType.setArgument("ListLabels", listLabels.toString());
            }
        } catch (Throwable t) {
            context.setError(t.getMessage());
            t.printStackTrace();
        }
    }
    	
	/**
	 * Wrapper class to contain all of the input definition objects.
	 */
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition paramInfo;
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition url;
		DynamicBuilderInputDefinition httpRequestType;
		DynamicBuilderInputDefinition autoCreateSchema;
		DynamicBuilderInputDefinition parameters;
		DynamicBuilderInputDefinition extractInputArguments;
		DynamicBuilderInputDefinition replyTypeSchema;
		DynamicBuilderInputDefinition includeSchemaResultAttributes;
        DynamicBuilderInputDefinition cacheSchema;
		DynamicBuilderInputDefinition schemaURL;
		DynamicBuilderInputDefinition schemaParameters;
		DynamicBuilderInputDefinition schemaUsername;
		DynamicBuilderInputDefinition schemaPassword;
		DynamicBuilderInputDefinition bodyContentDataType;
		DynamicBuilderInputDefinition bodyContentType;
		DynamicBuilderInputDefinition ignoreResults;
        DynamicBuilderInputDefinition restructureFeedData;
        DynamicBuilderInputDefinition restructureFeedType;
        DynamicBuilderInputDefinition sampleDataType;
        DynamicBuilderInputDefinition sampleDataFile;
	}
	
}
