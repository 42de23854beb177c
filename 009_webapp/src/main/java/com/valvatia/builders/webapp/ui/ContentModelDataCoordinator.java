/*
 * Drives the inputs of a content model query builder editor. initializeInputs looks up each named
 * input into the shared defs holder, seeds the base document types for a new builder and sets
 * visibility. processInputChange then reacts to edits: changing SearchDocumentTypes fills the
 * document type list from node types returned by ContentModelMetaDataService, and changing
 * DocumentType or RefreshSearchProperties fills the search property list from that type's
 * properties. After each change, the visibility of the search-property and character-set inputs is
 * recomputed from current values. initializeInputs must run first, since every other method
 * dereferences fields of defs that it assigns.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.ContentModelMetaDataService;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinator for Content Model Data query builder.
 */
public class ContentModelDataCoordinator extends WebAppBaseCoordinator {
	
	/**
	 * Shared holder for all methods; its fields stay null until initializeInputs looks them up.
	 */
	InputDefinitions		defs	= new InputDefinitions();
	
	/**
	 * Fallback base type XML holding two DocumentTypes entries, used to seed a new builder and
	 * whenever the BaseDocumentTypes input has no children.
	 */
	public final String defaultBaseTypeData ="<top><DocumentTypes><DocumentType>com.ibm.content.model.Document</DocumentType></DocumentTypes><DocumentTypes><DocumentType>com.ibm.content.model.Folder</DocumentType></DocumentTypes></top>";
	
	/**
	 * Looks up the input definitions and sets up their initial state.
	 */
	public String initializeInputs(boolean isNewBuilder) {
		// Content Model inputs
		defs.name							= context.findInputDefinition("Name");
		defs.searchDocumentTypes 			= context.findInputDefinition("SearchDocumentTypes");
	    defs.documentType 					= context.findInputDefinition("DocumentType");
        defs.cacheSchema					= context.findInputDefinition("CacheSchema");
	    defs.includeContainedData			= context.findInputDefinition("IncludeContainedData");
	    defs.searchResultsContentHandling	= context.findInputDefinition("SearchResultsContentHandling");
	    defs.detailResultsContentHandling	= context.findInputDefinition("DetailResultsContentHandling");
	    defs.characterSetSelection			= context.findInputDefinition("CharacterSetSelection");
	    defs.explicitCharacterSet			= context.findInputDefinition("ExplicitCharacterSet");
	    defs.searchType						= context.findInputDefinition("SearchType");
	    defs.searchPaths					= context.findInputDefinition("SearchPaths");
	    defs.searchSubpaths					= context.findInputDefinition("SearchSubpaths");
	    defs.refreshSearchProperties		= context.findInputDefinition("RefreshSearchProperties");
	    defs.searchProperty					= context.findInputDefinition("SearchProperty");
	    defs.searchString					= context.findInputDefinition("SearchString");
	    defs.maxDocuments					= context.findInputDefinition("MaxDocuments");
	    defs.baseDocumentTypes				= context.findInputDefinition("BaseDocumentTypes");

	    // set default document types if this is a new Query.
	    if(isNewBuilder)
	    	setBaseDocumentTypes();
	    
	    // Runs after the lookups because it reads the search type and content handling inputs
	    // assigned above.
	    setInputVisibility();
		
		return null;
	}

	/**
	 * Handle input changes.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition input) {

		// Dispatches on the input name; DocumentType and RefreshSearchProperties both rebuild the
		// property list, and any other name only triggers the visibility update below.
		if("SearchDocumentTypes".equals(input.getName()))
			processAndUpdateDocumentTypes();
		else if("DocumentType".equals(input.getName()))
			processAndUpdateDocumentPropertyNames();
		else if("RefreshSearchProperties".equals(input.getName()))
			processAndUpdateDocumentPropertyNames();
		
		setInputVisibility();

		// Returns true for every input, including names not matched above.
		return true;
		
	}

	public void terminate() {
		// Nothing to clean up
	}
 
    /**
     * Fills the document type list from the node types derived from the base document types.
     */
    private void processAndUpdateDocumentTypes() {

        IXml baseDocTypes = defs.baseDocumentTypes.getXml();
        
        // A missing or childless BaseDocumentTypes input falls back to defaultBaseTypeData, so an
        // empty input still queries with the default types.
        String baseTypes = (baseDocTypes != null && baseDocTypes.getChildren().size() != 0)
                ? baseDocTypes.toString() : defaultBaseTypeData;
        
    	IXml  types = ContentModelMetaDataService.getNodeTypes(null, null, baseTypes );
    	
    	List lableList = new ArrayList();
    	List valueList = new ArrayList();
    	
        if(types != null)
        {
            Iterator i = types.getChildren().iterator();
            while(i.hasNext()) {
                IXml child = (IXml)i.next();
                String label = child.getText("NodeName");
                String value = child.getText("ClassName");
                
                // Children without a NodeName are skipped, and label and value are added together
                // so index i of listLabels pairs with index i of listData; a value may still be
                // null.
                if(label != null)
                {
                    lableList.add(label);
                    valueList.add(value);
                }
            }
        
        
            // When the service returns null, the existing list arguments are left unchanged.
            defs.documentType.setArgument("listLabels",lableList);
            defs.documentType.setArgument("listData",valueList);
        }
        
        
    	
    }
    
    private void processAndUpdateDocumentPropertyNames()
    {

    	List valueList = new ArrayList();
    	
    	IXml  props = null;
    	
    	// If normalize yields null, no metadata lookup is made and props stays null.
    	String documentType = StringUtil.normalize(defs.documentType.getString());
    	
    	// Exceptions from the service, parsing or iteration are swallowed, so a failure part way
    	// through still publishes whatever labels were collected.
    	try{
	    	if(documentType != null)
	    		props = XmlUtil.parseXml(ContentModelMetaDataService.getNodeTypeProperties(documentType));   
	    	
	    
    	
    	
	        if(props != null)
	        {
	            Iterator i = props.getChildren().iterator();
	            while(i.hasNext()) {
	                IXml child = (IXml)i.next();
	                String label = child.getText("Label");
	                
	                if(label != null)
	                {
	                    valueList.add(label);
	                }
	            }
	        }
    	}catch(Exception e){
    		// Do nothing
    	}
    	
        
        
        // Runs even when nothing was found, replacing the list with an empty one, for example when
        // no document type is selected.
        defs.searchProperty.setArgument("listData",valueList);
    	
    }
    
    
    private void setBaseDocumentTypes()
    {
    	try{
	    	// A parse failure is ignored and leaves the input's XML as it was.
	    	defs.baseDocumentTypes.setXml( XmlUtil.parseXml( defaultBaseTypeData));
    	}catch(Exception e){
    		//ignore
    	}
    	

    }
    
    private void setInputVisibility()
    {
    	String searchType = StringUtil.normalize(defs.searchType.getString());
    	
    	// Example: a search type of "All" hides the three search-property inputs, while any other
    	// value, including null, shows them.
    	boolean isAll = "all".equalsIgnoreCase(searchType);
    	
		defs.refreshSearchProperties.setVisible(!isAll);
		defs.searchProperty.setVisible(!isAll);
		defs.searchString.setVisible(!isAll);
		
		
		String searchContentHandling = StringUtil.normalize(defs.searchResultsContentHandling.getString());
		String detailContentHandling = StringUtil.normalize(defs.detailResultsContentHandling.getString());
		
		String charSetSelection = StringUtil.normalize(defs.characterSetSelection.getString());
		
		// Character set selection appears when either content handling equals "embed", ignoring
		// case. Example: search handling "embed" with selection "Explicit" shows both inputs; with
		// neither handling set to "embed", both are hidden whatever the selection.
		boolean showCharSet			= ("embed".equalsIgnoreCase(searchContentHandling) || "embed".equalsIgnoreCase(detailContentHandling));
		boolean showExplictCharSet 	= "explicit".equalsIgnoreCase(charSetSelection);
		
		defs.characterSetSelection.setVisible(showCharSet);
		defs.explicitCharacterSet.setVisible(showCharSet && showExplictCharSet);
    }
	
	/**
	 * One field per input definition, filled by name in initializeInputs and read by the update
	 * and visibility methods.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition	name;
		DynamicBuilderInputDefinition	searchDocumentTypes;
		DynamicBuilderInputDefinition	documentType;
		DynamicBuilderInputDefinition	includeContainedData;
		DynamicBuilderInputDefinition	searchResultsContentHandling;
		DynamicBuilderInputDefinition	detailResultsContentHandling;
		DynamicBuilderInputDefinition	characterSetSelection;
		DynamicBuilderInputDefinition	explicitCharacterSet;
		DynamicBuilderInputDefinition	cacheSchema;
		DynamicBuilderInputDefinition	searchType;
		DynamicBuilderInputDefinition	searchPaths;
		DynamicBuilderInputDefinition	searchSubpaths;
		DynamicBuilderInputDefinition	refreshSearchProperties;
		DynamicBuilderInputDefinition	searchProperty;
		DynamicBuilderInputDefinition	searchString;
		DynamicBuilderInputDefinition	maxDocuments;
		DynamicBuilderInputDefinition	baseDocumentTypes;
	} // InputDefinitions

} // ContentModelDataCoordinator
