package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.ContentModelMetaDataHelper;
import com.valvatia.builders.webapp.methods.ContentModelMetaDataService;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.util.List;

public class ContentModelAccessBuilder implements WebAppBuilder {

	/**
	 * Cache entry names used by getDocumentTypeSchema. The two entries are always written or
	 * cleared together.
	 */
	protected static final String LAST_DOCUMENT_SCHEMA = "LastDocumentSchema";
	protected static final String LAST_CACHE_KEY = "LastCacheKey";
 
	private final boolean DEBUG = false;

	/** Construct a new <code>ContentModelAccessBuilder</code>. */
	public ContentModelAccessBuilder() {
	}


	/** This is the list of interfaces that defines all the builder input
	 * names for this builder.  This will make it easy to script the 
	 * generation of the builder inputs for the Content Model Access builder 
	 */
	public interface Constants {
		/** The name of the data service and ContentModelDataHelper for the desired document type */
		String Name = "Name";
		/** Whether the search is limited to specific document types */			
		String SearchDocumentTypes = "SearchDocumentTypes";
		/** The document type supported by this document */
		String DocumentType = "DocumentType";
		/** Whether or not contained data will be put into the document schema */
		String IncludeContainedData = "IncludeContainedData";
		/** How we handle contained data - on search results */
		String SearchResultsContentHandling = "SearchResultsContentHandling";
		/** How we handle contained data - on detail document */
		String DetailResultsContentHandling = "DetailResultsContentHandling";
		/** How this builder chooses the character set to use when displaying, entering data */
		String CharacterSetSelection = "CharacterSetSelection";
		/** If explicitly specified, use this character set for displaying, entering data */
		String ExplicitCharacterSet = "ExplicitCharacterSet";
		/** Whether or not the schema should be cached */
		String CacheSchema = "CacheSchema";
		/** What type of search to perform */			
		String SearchType = "SearchType";
		/** List of paths: only documents within these paths will matched*/			
		String SearchPaths = "SearchPaths";
		/** Whether search on paths should include subpaths*/			
		String SearchSubpaths = "SearchSubpaths";
		/** Where to look for search properties - the schema or the content model. */			
		String RefreshSearchProperties = "RefreshSearchProperties";									
		/** Meta property to use in searches */			
		String SearchProperty = "SearchProperty";
		/** Text to use, compared to the search property, in searches */			
		String SearchString = "SearchString";
		/** Maximum number of documents to search */			
		String MaxDocuments = "MaxDocuments";
		/** String list of base document types for all supported document types (for schema generation) */
		String BaseDocumentTypes = "BaseDocumentTypes";
		/** Tag used for file uploads */
		String FileUploadTag = "FileUploadTag";
	}		


	/** Build the schema cache key from the document type and the contained data flag. */
	protected String getSchemaCacheKey(BuilderInputs builderInputs) {
		String documentType           = builderInputs.getString(Constants.DocumentType, null);
		boolean includeContainedData  = builderInputs.getBoolean(Constants.IncludeContainedData, false);
		// For example, DocumentType "Article" with contained data gives "[Article][true]".
		String cacheKey               = StringUtil.strcat("[", documentType, "][", Boolean.toString(includeContainedData), "]");

		return cacheKey;
	}

	/** Obtain, store in the cache, and return the document type's schema. */
	protected String getDocumentTypeSchema(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs) {
		boolean cacheSchema                 = builderInputs.getBoolean(Constants.CacheSchema, false);
		String documentType                 = builderInputs.getString(Constants.DocumentType, null);
		boolean includeContainedData        = builderInputs.getBoolean(Constants.IncludeContainedData, false);
 
		String          currentCacheKey     = getSchemaCacheKey(builderInputs);
		IXml            lastCacheKeyXml     = builderCall.getCacheData(LAST_CACHE_KEY);
		IXml            lastDocumentSchemaXml = builderCall.getCacheData(LAST_DOCUMENT_SCHEMA);
		String          currentDocumentSchema;


		/* If we have cached document data from a prior builder call, but it was stored
			under a different cache key, then it isn't for this builder call.  So, we forget
			this cached data.  If the cache key matches, the cached schema can be reused.
		*/
		if (lastCacheKeyXml != null && !lastCacheKeyXml.getText().equals(currentCacheKey)) {
			// A different key means the cached schema was built for another DocumentType or
			// IncludeContainedData setting. Both entries are dropped together so a schema is never
			// paired with a key it was not built for.
			builderCall.clearCacheData(LAST_CACHE_KEY);
			builderCall.clearCacheData(LAST_DOCUMENT_SCHEMA);
			// Forces the schema to be fetched again below, even with CacheSchema on.
			lastDocumentSchemaXml = null;
		}


		// Obtain the schema -- use cached value, if there is one.
		currentDocumentSchema = StringUtil.normalize((lastDocumentSchemaXml != null) ? lastDocumentSchemaXml.getText() : null);
		// A cached schema is reused only when CacheSchema is on and the cached text survives
		// normalization. Otherwise it is fetched every call.
		if (cacheSchema == false || currentDocumentSchema == null) {		
			String                  name = builderInputs.getString(Constants.Name, null);

			// Perform the call correctly depending on what environment we're in.
			if (genContext.isDesignTime() != false) {
				// At design time the schema comes from the metadata service; otherwise from the
				// helper class.
				currentDocumentSchema = ContentModelMetaDataService.getNodeTypeSchema(name, documentType, includeContainedData);
			} else {
				currentDocumentSchema = ContentModelMetaDataHelper.getNodeTypeSchema(name, documentType, includeContainedData);
			}
		}


		// Cache the schema (and cache key), if told.
		if (cacheSchema != false) {
			// Create the data we store.
			lastCacheKeyXml = XmlUtil.create(LAST_CACHE_KEY);
			// With caching on, the key and schema are rewritten on every call, including reuse, so
			// the pair always matches the current inputs.
			lastCacheKeyXml.setText(currentCacheKey);
			builderCall.setCacheData(LAST_CACHE_KEY, lastCacheKeyXml);
			lastDocumentSchemaXml = XmlUtil.create(LAST_DOCUMENT_SCHEMA);
			// Stored as a CDATA section so the schema markup stays text rather than becoming child
			// elements of the cache entry.
			lastDocumentSchemaXml.addCDATASection(currentDocumentSchema);
			builderCall.setCacheData(LAST_DOCUMENT_SCHEMA, lastDocumentSchemaXml);

		} else {
			// Clear the cache completely.
			builderCall.clearCacheData(LAST_CACHE_KEY);
			// With caching off, both entries are removed, so turning caching on later cannot reuse
			// a schema from an earlier run.
			builderCall.clearCacheData(LAST_DOCUMENT_SCHEMA);
		}

		return currentDocumentSchema;
	}


	/** Do the main builder processing.
	 * @param genContext the generation context
	 * @param webApp the WebApp being generated
	 * @param builderCall place to cache data related to the individual builder call
	 * @param builderInputs parameters for this builder instance
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		Variable searchCriteriaVariable;
		Variable searchResultsVariable;
		Variable getCriteriaVariable;
		Variable detailVariable;
		Variable createCriteriaVariable;
		Variable createDocWithCriteriaVar;

		// Add the schema.
		String name                 = builderInputs.getString(Constants.Name, null);
		String documentType         = builderInputs.getString(Constants.DocumentType, null);
		String schemaName           = name + "Schema";

		// The schema must exist before the variables below, which point into it by path. For
		// example, Name "News" gives schema "NewsSchema" and path "NewsSchema/NewsSearchCriteria".
		webApp.addSchema(schemaName, getDocumentTypeSchema(genContext, builderCall, builderInputs), null);


		// Create all the variables necessary.
		searchCriteriaVariable = webApp.addVariable(name + "SearchCriteria", "XMLData");
		searchCriteriaVariable.setSchemaPath(schemaName + "/" + name + "SearchCriteria");
		searchResultsVariable = webApp.addVariable(name + "SearchResults", "XMLData");
		searchResultsVariable.setSchemaPath(schemaName + "/" + name + "SearchResults");
		getCriteriaVariable = webApp.addVariable(name + "GetCriteria", "XMLData");
		getCriteriaVariable.setSchemaPath(schemaName + "/" + name + "GetCriteria");
		detailVariable = webApp.addVariable(name + "Detail", "XMLData");
		// The detail document maps to the element named just Name, with no suffix.
		detailVariable.setSchemaPath(schemaName + "/" + name);
		createCriteriaVariable = webApp.addVariable(name + "CreateCriteria", "XMLData");
		createCriteriaVariable.setSchemaPath(schemaName + "/" + name + "CreateCriteria");
		createDocWithCriteriaVar = webApp.addVariable(name + "WithCreateCriteria", "XMLData");
		createDocWithCriteriaVar.setSchemaPath(schemaName + "/" + name + "WithCreateCriteria");


		// Create some builder events.
		addDecodeEventDeclarations(genContext, webApp, builderCall, builderInputs);


		// Add the lookup for the search type values.
		addSearchTypeLookup(genContext, webApp, builderCall, builderInputs);


		// Create the lookup of property names for the given document type.
		addPropertyNameLookup(genContext, webApp, builderCall, builderInputs);


		// Build the contained data helper class.
		makeHelper(builderInputs, webApp);


		// Build the data service.
		DataService dataService = webApp.addDataService(name);
		dataService.putProperty("Type", "Content Model Access");
		dataService.putProperty("Document Type", documentType);


		// Finally make the service methods with the connectivity to the builder stuff.
		ServiceOperation operation;

		// Each action is qualified by Name, matching the helper that makeHelper registers under
		// the same Name.
		operation = dataService.addOperation("findDocuments", name + ".findDocuments");
		operation.addParameter("criteria", searchCriteriaVariable.getName(), ServiceParameter.INPUT);
		operation.addParameter("results", searchResultsVariable.getName(), ServiceParameter.OUTPUT);

		operation = dataService.addOperation("getDocument", name + ".getDocument");
		operation.addParameter("criteria", getCriteriaVariable.getName(), ServiceParameter.INPUT);
		operation.addParameter("document", detailVariable.getName(), ServiceParameter.OUTPUT);

		operation = dataService.addOperation("createDocument", name + ".createDocument");
		operation.addParameter("criteria", createCriteriaVariable.getName(), ServiceParameter.INPUT);
		operation.addParameter("document", detailVariable.getName(), ServiceParameter.INPUT);

		operation = dataService.addOperation("createDocumentWithCriteria", name + ".createDocumentWithCriteria");
		operation.addParameter("criteria", createDocWithCriteriaVar.getName(), ServiceParameter.INPUT);

		operation = dataService.addOperation("deleteDocument", name + ".deleteDocument");
		// Delete shares getDocument's criteria variable, and update shares the detail variable, so
		// these operations read the same instances.
		operation.addParameter("criteria", getCriteriaVariable.getName(), ServiceParameter.INPUT);

		operation = dataService.addOperation("updateDocument", name + ".updateDocument");
		operation.addParameter("document", detailVariable.getName(), ServiceParameter.INPUT);
	}


	/**
	 * Declares decode events only for a handling input equal to "custom", ignoring case. A null or
	 * other value adds no event. For example, Name "News" gives "NewsSearchResultsDecodeEvent" and
	 * "NewsDetailDecodeEvent".
	 */
	private void addDecodeEventDeclarations(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		String name                      = builderInputs.getString(Constants.Name, null);
		String searchResultsContentHandling = builderInputs.getString(Constants.SearchResultsContentHandling, null);				
		String detailResultsContentHandling = builderInputs.getString(Constants.DetailResultsContentHandling, null);				
		IXml   args;

		// Create an event builder for search results.
		if ("custom".equalsIgnoreCase(searchResultsContentHandling)) {
			EventDeclaration        event;

			event = new EventDeclaration(builderCall, genContext);
			{			
				String                  eventName = name + "SearchResultsDecodeEvent";

				event.setEventName(eventName);	

				// Both events share one argument signature. Only the name of the fourth, IXml,
				// argument differs.
				args = getEventDeclarationXmlArgs("searchResultsXML", builderCall);
				event.setArguments(args);

			}
			event.invokeBuilder();
		}

		// Create an event builder for a document detail.
		if ("custom".equalsIgnoreCase(detailResultsContentHandling)) {
			EventDeclaration        event;

			event = new EventDeclaration(builderCall, genContext);
			{
				String                  eventName = name + "DetailDecodeEvent";

				event.setEventName(eventName);	

				args = getEventDeclarationXmlArgs("documentDetailXML", builderCall);
				event.setArguments(args);
			}
			event.invokeBuilder();
		}

	}

	/**
	 * Builds the five-argument signature for a decode event. If parsing fails, a message is added
	 * and null is returned.
	 */
	private IXml getEventDeclarationXmlArgs(String elementContent, BuilderCall builderCall) {
		StringBuffer			tempIXml = new StringBuffer();
		IXml				argSignature = null;

		// Create an XML representation the arguments for this event model.
		tempIXml.append("<top>");

		tempIXml.append("    <Argument>");
		tempIXml.append("        <Name>contentModelBaseObject</Name>");
		tempIXml.append("        <Type>java.lang.Object</Type>");
		tempIXml.append("    </Argument>");

		tempIXml.append("    <Argument>");
		tempIXml.append("        <Name>contentPropertyName</Name>");
		tempIXml.append("        <Type>String</Type>");
		tempIXml.append("    </Argument>");

		tempIXml.append("    <Argument>");
		tempIXml.append("        <Name>contentInputStream</Name>");
		tempIXml.append("        <Type>java.io.InputStream</Type>");
		tempIXml.append("    </Argument>");

		tempIXml.append("    <Argument>");
		tempIXml.append("        <Name>");
		tempIXml.append(elementContent);
		tempIXml.append("\t\t   </Name>");
		tempIXml.append("        <Type>IXml</Type>");
		tempIXml.append("    </Argument>");

		tempIXml.append("    <Argument>");
		tempIXml.append("        <Name>xmlElementName</Name>");
		tempIXml.append("        <Type>String</Type>");
		tempIXml.append("    </Argument>");
		tempIXml.append("</top>");


		// Only elementContent varies, so markup characters in it would make this parse fail.
		try {
			argSignature = XmlUtil.parseXml(tempIXml.toString());

		} catch (Exception exception) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ContentModelMessages.getString("ContentModelAccessBuilder.UNABLE_TO_CREATE_DECODE_EVENT_FOR_SEARCH_RESULTS"));
		}

		return argSignature;
	}

	/** Add the values for the search types to the WebApp for easy resource management.
	 * The Content Model Access builder will need this lookup table in the generated web app.
	 */
	private void addSearchTypeLookup(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
		BuilderInputs builderInputs) {

		// The CMSearchType table name does not depend on Name, so only the first builder call in a
		// WebApp adds it. Later calls see CMSearchTypeXmlData and return.
		if (webApp.getVariable("CMSearchTypeXmlData") != null) {
			return;
		}

		LookupTable searchTypesLookup	= new LookupTable(builderCall, genContext);
		{
			searchTypesLookup.setName("CMSearchType");
			searchTypesLookup.setDataType("NewXmlData");
			searchTypesLookup.setVariableType("ValueTagLabelTag");
			searchTypesLookup.setGetDataFrom("BuilderInput");
			searchTypesLookup.setTablePosition("InFront");
			searchTypesLookup.setLabelValueFilterMode("LabelValue");
			searchTypesLookup.setValueElementName("Value");
			searchTypesLookup.setLabelElementName("Label");

			StringBuffer searchTypeValuesAsString = new StringBuffer();

			// The values all, sql and web are fixed. Only the labels come from the message bundle.
			searchTypeValuesAsString.append("<SearchTypes>");

			searchTypeValuesAsString.append("<SearchType>");
			searchTypeValuesAsString.append(StringUtil.printf("<Label>{0}</Label>",
				ContentModelMessages.getString("ContentModelAccessBuilder.SEARCH_TYPE_MATCH_ALL_DOCUMENTS")));			
			searchTypeValuesAsString.append("<Value>all</Value>");
			searchTypeValuesAsString.append("</SearchType>");
		
			searchTypeValuesAsString.append("<SearchType>");
			searchTypeValuesAsString.append(StringUtil.printf("<Label>{0}</Label>", 
				ContentModelMessages.getString("ContentModelAccessBuilder.SEARCH_TYPE_SQL")));
			searchTypeValuesAsString.append("<Value>sql</Value>");
			searchTypeValuesAsString.append("</SearchType>");

			searchTypeValuesAsString.append("<SearchType>");
			searchTypeValuesAsString.append(StringUtil.printf("<Label>{0}</Label>",
				ContentModelMessages.getString("ContentModelAccessBuilder.SEARCH_TYPE_WEB")));			
			searchTypeValuesAsString.append("<Value>web</Value>");
			searchTypeValuesAsString.append("</SearchType>");

			searchTypeValuesAsString.append("</SearchTypes>");

			searchTypesLookup.setNewXmlData(searchTypeValuesAsString.toString());
		}
		searchTypesLookup.invokeBuilder();
	}


	/** Add the values for the property list to the WebApp for easy resource management.
	 * The Content Model Access builder will need this lookup table in the generated web app.
	 */
	private void addPropertyNameLookup(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
		BuilderInputs builderInputs) {
			
		String name = builderInputs.getString(Constants.Name, null);
		String documentType = builderInputs.getString(Constants.DocumentType, null);		
		// The key holds Name and DocumentType, e.g. "[News][Article][PropertyLookup]", so a cached
		// list is reused only for the same Name and DocumentType.
		String cachedLookupKey = StringUtil.strcat("[", name, "][", documentType, "][PropertyLookup]");
		IXml cachedLookupXml = builderCall.getCacheData(cachedLookupKey);
		String lookupXml = null;

		if (cachedLookupXml == null) {
			// Fetched as the schema is: through the metadata service at design time, otherwise
			// from the helper class. If parsing fails, the message is logged and nothing is cached,
			// so the next call fetches again. The raw string is still used for the lookup.
			lookupXml = genContext.isDesignTime() ? ContentModelMetaDataService.getNodeTypeProperties(documentType)
				: ContentModelMetaDataHelper.getNodeTypeProperties(documentType);

			try {
				builderCall.setCacheData(cachedLookupKey, XmlUtil.parseXml(lookupXml));
			} catch (IOException e) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
			}
		} else {
			// The cached path feeds the lookup the serialized IXml, not the string first returned
			// by the service.
			lookupXml = cachedLookupXml.toString();
		}


		LookupTable propertyLookup = new LookupTable(builderCall, genContext);
		propertyLookup.setName(name + "PropertyLookup");
		propertyLookup.setDataType("NewXmlData");
		propertyLookup.setVariableType("ValueTagLabelTag");
		propertyLookup.setGetDataFrom("BuilderInput");
		propertyLookup.setTablePosition("InFront");
		propertyLookup.setLabelValueFilterMode("LabelValue");
		// Both value and label are read from the Label element, so each entry shows and stores the
		// same text.
		propertyLookup.setValueElementName("Label");
		propertyLookup.setLabelElementName("Label");
		propertyLookup.setNewXmlData(lookupXml);
		propertyLookup.setAdditionalXmlData(null);
		propertyLookup.setNewXmlData(lookupXml);
		propertyLookup.invokeBuilder();
	}


	/** Generate the support classes for the Content Model Access builder.
	 * The Content Model Access builder will need this class in the generated web app.
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		// The helper is registered under Name. Each setHelperProperty call copies that builder
		// input into the ContentModelDataHelper instance.
		String helperName = builderInputs.getString(Constants.Name, null);
		BuilderHelperUtil helper = new BuilderHelperUtil(webApp, helperName,
			"com.valvatia.builders.webapp.methods.ContentModelDataHelper", builderInputs);
		IXml searchPaths = null;
		List searchPathXmls;

		helper.setHelperProperty(Constants.Name);
		helper.setHelperProperty(Constants.DocumentType);
		helper.setHelperProperty(Constants.IncludeContainedData);
		helper.setHelperProperty(Constants.SearchResultsContentHandling);
		helper.setHelperProperty(Constants.DetailResultsContentHandling);
		helper.setHelperProperty(Constants.CharacterSetSelection);
		helper.setHelperProperty(Constants.ExplicitCharacterSet);
		helper.setHelperProperty(Constants.CacheSchema);
		helper.setHelperProperty(Constants.SearchType);
		
		helper.setHelperProperty(Constants.SearchPaths);
		helper.setHelperProperty(Constants.SearchSubpaths);

		helper.setHelperProperty(Constants.SearchProperty);
		helper.setHelperProperty(Constants.SearchString);
		helper.setHelperProperty(Constants.MaxDocuments);

		helper.setHelperProperty(Constants.FileUploadTag);

		// Get the searchPaths list and create an indirect reference to bind each path to the helper.
		searchPaths = builderInputs.getXml(Constants.SearchPaths, null);
		// Without a SearchPaths input, no indirect references are added.
		if (searchPaths != null) {
			searchPathXmls = searchPaths.getChildren();

			// Each non-empty path is bound as SearchPath<i>, where i is the child's position, so
			// skipped paths leave gaps: "/a", blank, "/b" give SearchPath0 and SearchPath2. An
			// empty list resets the SearchPaths helper property to null.
			if (searchPathXmls.size() > 0) {
				for (int i = 0 ; i < searchPathXmls.size() ; i++) {
					String path = ((IXml)searchPathXmls.get(i)).getText("Path");
					path = StringUtil.normalize(path);

					if (path != null) {
						helper.addIndirectReference("SearchPath" + i, path, "String");
					}
				}
			} else {
				// Just set in the helper the empty list now provided in the builder input.
				helper.setHelperProperty(Constants.SearchPaths, null);
			}
		}
	}

}
