package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.ibm.content.dm.util.DMUtility;
import com.ibm.content.exception.AccessDeniedException;
import com.ibm.content.exception.ItemNotFoundException;
import com.ibm.content.exception.LoginException;
import com.ibm.content.exception.ServiceException;
import com.ibm.content.lotus.model.CollaborativeDocument;
import com.ibm.content.model.Base;
import com.ibm.content.model.Folder;
import com.ibm.content.model.ManagedData;
import com.ibm.content.model.Referenceable;
import com.ibm.content.model.dataTypes.DataStream;
import com.ibm.content.model.dataTypes.DataStreamFactory;
import com.ibm.content.model.dataTypes.LoginContext;
import com.ibm.content.model.graph.DataContainer;
import com.ibm.content.service.ContentService;
import com.ibm.content.service.Service;
import com.ibm.content.service.ServiceManager;
import com.ibm.content.util.TypeRegistry;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ContentModelDataHelper extends the BuilderHelper class.
 */
public class ContentModelDataHelperDelegate extends BuilderHelper
{
	private final boolean DEBUG = false;
	private ContentService contentService = null;
	private LoginContext loginContext = null;
	
	private String name;
	private String documentType;
	private String searchResultsContentHandling;
	private String detailResultsContentHandling;
	private String characterSetSelection;
	private String explicitCharacterSet;
	private Class nodeTypeClass;

	//ServerStats event indexes.
	private int serverStatsFindDocIndx = ServerStats.addServerStatsEvent("ContentModelFindDocuments");
	private int serverStatsGetDocument = ServerStats.addServerStatsEvent("ContentModelGetDocument");

	
	/**
	 * Called to set up the variables on first use.
	 * @param webAppAccess WebAppAccess - access to WebApp functions.
	 */
	private void initialize(WebAppAccess webAppAccess) {
		if (loginContext == null) {
			name = (String)getProperty(webAppAccess, "Name");
			documentType = (String)getProperty(webAppAccess, "DocumentType");
			searchResultsContentHandling = StringUtil.normalize((String)getProperty(webAppAccess, "SearchResultsContentHandling"));
			detailResultsContentHandling = StringUtil.normalize((String)getProperty(webAppAccess, "DetailResultsContentHandling"));
            characterSetSelection = StringUtil.normalize((String)getProperty(webAppAccess, "CharacterSetSelection"));
            explicitCharacterSet  = StringUtil.normalize((String)getProperty(webAppAccess, "ExplicitCharacterSet"));

			try {
				nodeTypeClass = Class.forName(documentType);
			}  catch (ClassNotFoundException e) {
				String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.NODE_TYPE_CLASS_NOT_FOUND"), documentType); 
				throw new WebAppRuntimeException(e, msg);
			}		
					
			try {
				contentService = (ContentService)ServiceManager.getInstance().locateService(ContentService.class.getName());				
		    } catch (Exception e) {
				throw new WebAppRuntimeException(e);	        
	        }
            
            Locale locale = webAppAccess.getHttpServletRequest().getLocale();
            loginContext = ContentModelMetaDataHelper.getLoginContext(false, locale);
		}
	}	

	/**
	 * Update a document in the repository.
	 * Reads the document detail from the variables and
	 * sets its values on the repository document.
	 * 
    * @param webAppAccess com.valvatia.webapp.WebAppAccess
	 */
	public void updateDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		
		// Get the document detail from the variables.
		IXml docDetail = webAppAccess.getVariables().getXml(this.name + "Detail");
		
		// Use the id field to retrieve the doc from the repository.
		String id = null;
		if(docDetail != null) { // Variables set. Document exists.
			id = StringUtil.normalize(docDetail.getText("id"));
		}
		
		Base docToBeUpdated = null;
		try {
			docToBeUpdated = contentService.getItemByID(loginContext, id,1);
		} catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
		
		if (docToBeUpdated == null) {
			String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.DOC_NOT_FOUND_IN_REPOSITORY"), id); 
			throw new WebAppRuntimeException(msg);
		} else {
			// To enable ChangeSummary logging on the DataGraph of docToBeUpdated.
			docToBeUpdated.getDataGraph().getChangeSummary().beginLogging();
		}
		
		// Update the properties and content of the document.
		updateBase(webAppAccess, docDetail, docToBeUpdated);
		// Save the changes to the repository.
		saveDocument(webAppAccess, docToBeUpdated);
	}
	
	/**
	 * Returns true for scalar properties whose updating is handled by ContentModel Framework only.
	 */
	private boolean isPropertyManagedByContentModelOnly(Base base, Property prop) {
		boolean retVal = false;
		
		String propName = prop.getName();
		if (propName.equals("label")) {
			retVal = true;
		}
		if ((propName.equals("dataLength"))) {
			retVal = true;
		}
		if (propName.equals("path") || propName.equals("id")) {
			retVal = true;
		}
		if (propName.equals("locked")) {
			retVal = true;
		}
		if ((base instanceof CollaborativeDocument) && (prop.getName().equals("revision"))) {
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * The update strategy is as follows.  Traverse the properties of type and find corresponding values in docXml.
	 * If a property is multi-valued the xml will have child node "name_prop_name" and each value
	 * will be a child with text.
	 * @param webAppAccess
	 * @param docXml the xml document where we read updated properties from. 
	 * @param base the Base object to be update.  
	 */
	private void updateBase(WebAppAccess webAppAccess, IXml docXml, Base base) {
		// Begin with PDM specific 'editable' fields
		if (base instanceof CollaborativeDocument) {
			updateAllPDMEditableFields(docXml, (CollaborativeDocument)base);
		}
		// Loop over the properties of Base.
		Iterator propIt = base.getType().getProperties().iterator();		
		while (propIt.hasNext()) {
			Property prop = (Property)propIt.next();			
			String propName = prop.getName();
			
			if (isPropertyManagedByContentModelOnly(base, prop)) continue;
			
			if (prop.getType().getName().equals("DataStream")) {				
				// Update the data stream of Base
				handleDataStreamProperty(webAppAccess, base, docXml.getText("dataMimeType"), docXml.getText(prop.getName()));
			}
			else {
				// For all non-DataStream properties present in the xml.
				if (prop.isMany() ? docXml.findElement(this.name + "_" + propName) != null : docXml.getText(propName) != null) {
					if (prop.isMany()) {
						// Which is a List.							
						// name_propName is the agreed upon markup for a multi-valued property.
						List xmlVals = getChildVals(docXml.findElement(this.name + "_" + prop.getName()).getChildren());
						base.set(prop, xmlVals);						
					} else {
						//take the value and create new one.
						String xmlVal = docXml.getText(prop.getName());
						Object newVal = convertToType(xmlVal, prop);
						base.set(prop, newVal);
					}
				}
			}
		}
	}
	
	// Sets the title, description and language of a CollaborativeDocument.
	private void updateAllPDMEditableFields(IXml xmlProps, CollaborativeDocument docToBeUpdated) {
		String title = xmlProps.getText("title");
		String desc = xmlProps.getText("description");
		String lang = xmlProps.getText("language");
		DMUtility.setDocumentProperties(docToBeUpdated, title, desc, lang);
	}
	
	/**
	 * Save the document
	 * @param base Base.
	 */
	private void saveDocument (WebAppAccess webAppAccess, Base base) {
		initialize(webAppAccess);
      try {
         contentService.saveChanges(loginContext, base.getDataGraph());
      } catch (Exception e) {
			String msg = ContentModelMethodsMessages.getString("ContentModelDataHelper.UNABLE_TO_SAVE_TO_REPOSITORY"); 
			throw new WebAppRuntimeException(e, msg);      
      } 
   }

	/**
	 * Updates the content of document, either from an uploaded file or from the
	 * given value encoded with the selected charset.
	 * 
	 * @param webAppAccess
	 * @param docToBeUpdated the com.ibm.content.model.Base object whose content is to be updated. 
	 * @param mimeTypeXML the original mime type of retrieved document. 
	 * @param newXMLVal the updated value.
	 */
	private void handleDataStreamProperty(WebAppAccess webAppAccess, Base docToBeUpdated, String mimeTypeXML, String newXMLVal) {
		// Then check for property indicating a file name to upload to set the content.
		String fileUploadInputTag = (String)getProperty(webAppAccess, "FileUploadTag");
		String uploadedFilePath = null;    
		if ((fileUploadInputTag != null) && (!fileUploadInputTag.equals(""))) {
	    	uploadedFilePath = webAppAccess.getRequestInputs().getInputValue(fileUploadInputTag);                	
		}
		if ((uploadedFilePath != null) && (!uploadedFilePath.equals(""))) {			
			// The passed in path represents a file on the server        	
			File uploadedFile = new File(uploadedFilePath);
			if (uploadedFile.exists()) {
				verifyNormalFile(uploadedFile);    // Throws if the file is not readable or is a directory.
				BufferedInputStream fileStream = null;        	
				try {
					fileStream = new BufferedInputStream(new FileInputStream(uploadedFile));
				} catch (FileNotFoundException fnfe) {				
					String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.UPLOADED_FILE_NOT_FOUND"), uploadedFilePath);
					throw new WebAppRuntimeException(fnfe, msg);
				}
				setDocumentContent(docToBeUpdated, fileStream);
			}
		} else {
		// The content will be used for setting the document content.
			if (newXMLVal != null) {                
    			String encodingCharSet = getCharsetForDecode(characterSetSelection, mimeTypeXML, explicitCharacterSet);
    			byte[] byteData = null;
    			try {                
    				byteData = newXMLVal.getBytes(encodingCharSet);
    			} catch (UnsupportedEncodingException e) {
    				throw new WebAppRuntimeException(e);
    			}               
    			BufferedInputStream stream = new BufferedInputStream(new ByteArrayInputStream(byteData));
    			setDocumentContent(docToBeUpdated, stream);				
			}
		}
	}
	
	/** 
	 * Sets docToBeUpdated's content
	 * @param docToBeUpdated is the Base to be updated
	 * @param inputStream is the content stream
	 */
	private void setDocumentContent(Base docToBeUpdated, InputStream inputStream) {
		if (docToBeUpdated instanceof CollaborativeDocument) {
			try {
				DMUtility.setDocumentContent(loginContext, (CollaborativeDocument)docToBeUpdated, inputStream);
			} catch (ServiceException e) {
				throw new WebAppRuntimeException(e);
			} 
		} else {
			DataStream dataStream = DataStreamFactory.getInstance().createDataStream(loginContext, inputStream);
			((ManagedData)docToBeUpdated).setData(dataStream);
		}
	}	
	
	/**
 	 * Verify file.
	 * Throw exception:
	 * No read permissions on uploaded file.
	 * Uploaded file is a directory.
	 * @param uploadFile File
	 */
	private void verifyNormalFile (File uploadFile) {
		if (!uploadFile.canRead()) {
			throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_READ_PERMISSIONS_ON_UPLOADED_FILE"));
		} else if (uploadFile.isDirectory()) {
			throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.UPLOADED_FILE_IS_DIRECTORY"));
		}
	}		
	
	/* 
	 * @param childrenXML a list of com.valvatia.util.IXml objects. 
	 * @return a list of String representing the values. 
	 */
	private List getChildVals(List childrenXML) {
		List vals = new ArrayList();		
		Iterator i = childrenXML.iterator();
		while (i.hasNext()) {
			IXml child = (IXml)i.next();
			String val = child.getText().trim();
			if (val != null && !val.equals("")) {
				vals.add(val);			
			}
		}
		return vals;
	}
    /**
     * Method findDocuments.
     * @param webAppAccess WebAppAccess.
     */
    public void findDocuments(WebAppAccess webAppAccess) {
		initialize(webAppAccess);

    	IXml searchCriteria = webAppAccess.getVariables().getXml(this.name + "SearchCriteria");

		DataContainer results = null;
		long start = System.currentTimeMillis();
		try {
		    results = contentService.executeTextSearch( loginContext,
		    	getSearchType(webAppAccess, searchCriteria),
		    	getSearchPaths(webAppAccess, searchCriteria), 
		    	getSearchSubpaths(webAppAccess, searchCriteria),
		    	getSearchString(webAppAccess, searchCriteria),
		    	getSearchFilter(webAppAccess, searchCriteria),
		    	getSearchProperty(webAppAccess, searchCriteria),
		    	null,
		    	getPaginationParams(webAppAccess, searchCriteria),
		    	getOrder(webAppAccess, searchCriteria),
		    	null,
		    	getSearchOptions(webAppAccess, searchCriteria)
		    );		    
		} catch (Exception e) {
			String msg = ContentModelMethodsMessages.getString("ContentModelDataHelper.UNABLE_TO_SEARCH_REPOSITORY"); 
        	throw new WebAppRuntimeException(e, msg);        
		}
			
    	// Convert results to XML.
    	IXml resultsAsXml = convertSearchResultsToXml(webAppAccess, results);
		
		long time = System.currentTimeMillis() - start;
		ServerStats.logTimedEvent(serverStatsFindDocIndx, time, name, documentType);

		webAppAccess.getVariables().setXml(this.name + "SearchResults", resultsAsXml);
    }

	/**
	 * Returns the integer property value.
	 * @param webAppAccess WebAppAccess - access to WebApp functions.
	 * @param inputName String - the name of the input.
	 * @param defaultValue Integer - the default value for the input.
	 * @return Integer - the value of the input.
	 */
	protected Integer getIntegerProperty(WebAppAccess webAppAccess, String inputName, Integer defaultValue) {
		String value = StringUtil.normalize((String)getProperty(webAppAccess, inputName));
		return (value == null) ? defaultValue : Integer.decode(value);
	}

	/** 
	 * Returns the boolean property value.
	 * @param webAppAccess WebAppAccess - access to WebApp functions.
	 * @param inputName String - the name of the input.
	 * @param defaultValue Boolean - the default value for the input.
	 * @return Boolean - the value of the input.
	 */
	protected Boolean getBooleanProperty(WebAppAccess webAppAccess, String inputName, Boolean defaultValue) {
		String value = StringUtil.normalize((String)getProperty(webAppAccess, inputName));
		return (value == null) ? defaultValue : Boolean.valueOf(value);
	}

    /**
     * If the user wishes to return a list of all documents, we assume there must be
     * the literal string "all" in the searchType.  This method returns true, if 
     * we're going to return all documents.  In this case, we must use a different
     * searchType, and searchString.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return boolean - true, if the searchType is "all".
     */
    protected boolean matchAllDocuments(WebAppAccess webAppAccess, IXml searchCriteria) {
        String searchType = (searchCriteria==null)?null:StringUtil.normalize(searchCriteria.getText("SearchType"));
        String overrideSearchType = StringUtil.normalize((String)getProperty(webAppAccess, "SearchType"));
        String type = (overrideSearchType==null)?searchType:overrideSearchType;
        return "all".equalsIgnoreCase(type);
    }
    
	/**
     * Returns the DataHelper search type.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return TextSearchType - either Service.TextSearchTypes.TEXT_SEARCH_TYPE_LIKE
     * or Service.TextSearchTypes.TEXT_SEARCH_TYPE_WEB, as defined in the Content Model API.
     */
	protected Service.TextSearchTypes.TextSearchType getSearchType(WebAppAccess webAppAccess, IXml searchCriteria) {
        if (matchAllDocuments(webAppAccess, searchCriteria)) {
            return Service.TextSearchTypes.TEXT_SEARCH_TYPE_LIKE;
        }
		Service.TextSearchTypes.TextSearchType result = Service.TextSearchTypes.TEXT_SEARCH_TYPE_WEB;
        String searchType = (searchCriteria==null)?null:StringUtil.normalize(searchCriteria.getText("SearchType"));
        String overrideSearchType = StringUtil.normalize((String)getProperty(webAppAccess, "SearchType"));
        String type = (overrideSearchType==null)?searchType:overrideSearchType;
		if ("sql".equalsIgnoreCase(type)) {
			result = Service.TextSearchTypes.TEXT_SEARCH_TYPE_LIKE;
        } else if ("web".equalsIgnoreCase(type)) {
			result = Service.TextSearchTypes.TEXT_SEARCH_TYPE_WEB;
		}
		return result;
	}

	/**
     * Returns the arguments to pass to the DataHelper searchPaths method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return String[] - a String array of paths as obtained from the searchCriteria
     * and/or inputs of the builder.
     */
	protected String[] getSearchPaths(WebAppAccess webAppAccess, IXml searchCriteria) {
		String[] result = null;

		//get the overriding SearchPaths, if any.
		IXml overrideSearchPaths = (IXml) getProperty(webAppAccess, "SearchPaths");

		if (overrideSearchPaths != null) { //the SearchPaths override is present.
			List searchPaths = overrideSearchPaths.getChildren();
			result = new String[searchPaths.size()];
			for (int i=0;i<searchPaths.size();++i) {
				result[i] = (String) getIndirectValue(
					webAppAccess,
					"SearchPath" + i
				);
			}
		} else if (searchCriteria != null) {
			// Get the searchPaths specified in the builder inputs.
			// Get the elements immediately beneath the node called "SearchPaths"
			IXml searchPaths = searchCriteria.findElement("SearchPaths");
			List paths = (searchPaths == null) ? null : searchPaths.getChildren();

			// Each child of the "SearchPaths" node holds one path.
			if ((paths != null) && (paths.size() > 0)) { 
				result = new String[paths.size()];
				for (int i=0;i<paths.size();++i) {
					String path = ((IXml) paths.get(i)).getText();
					result[i] = path;
				}
			}
		}
		return result;
	}

	/**
     * Returns the arguments to pass to the DataHelper searchSubpaths method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return boolean - from the searchCriteria and/or inputs of the builder.
     */
	protected boolean getSearchSubpaths(WebAppAccess webAppAccess, IXml searchCriteria) {
    	Boolean searchSubpaths = (searchCriteria==null)?Boolean.FALSE:Boolean.valueOf(searchCriteria.getText("SearchSubpaths"));
    	Boolean overrideSearchSubpaths = getBooleanProperty(webAppAccess, "SearchSubpaths", null);
    	return (overrideSearchSubpaths==null)?searchSubpaths.booleanValue():overrideSearchSubpaths.booleanValue();
	}

	/**
     * Returns the arguments to pass to the DataHelper searchString method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return String - from the searchCriteria and/or inputs of the builder.
     */
	protected String getSearchString(WebAppAccess webAppAccess, IXml searchCriteria) {
        if (matchAllDocuments(webAppAccess, searchCriteria)) {
            return "%";
        }
        String searchString = (searchCriteria==null)?null:StringUtil.normalize(searchCriteria.getText("SearchString"));
        String overrideSearchString = StringUtil.normalize((String)getProperty(webAppAccess, "SearchString"));
        return (overrideSearchString==null)?searchString:overrideSearchString;
	}
	
	/**
     * Returns the arguments to pass to the DataHelper searchFilter (node type) method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return Type[] - an array of nodetypes to search for.
	 */
	protected Type[] getSearchFilter(WebAppAccess webAppAccess, IXml searchCriteria) {
		Type[] result = null;
	    Type type = TypeRegistry.getInstance().getType(nodeTypeClass);
		if (type != null) {
			result = new Type[1];
			result[0] = type;
		}
		return result;
	}

	/**
     * Returns the arguments to pass to the DataHelper searchProperty method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return Property - from the searchCriteria and/or inputs of the builder.
     */
	protected Property getSearchProperty(WebAppAccess webAppAccess, IXml searchCriteria) {
        if (matchAllDocuments(webAppAccess, searchCriteria)) {
            return TypeRegistry.getInstance().getType(nodeTypeClass).getProperty("id");
        }
		String searchProperty = (searchCriteria==null)?null:StringUtil.normalize(searchCriteria.getText("SearchProperty"));
        String overrideSearchProperty = StringUtil.normalize((String)getProperty(webAppAccess, "SearchProperty"));
        String property = (overrideSearchProperty==null)?searchProperty:overrideSearchProperty;
		return (property==null) ? null : TypeRegistry.getInstance().getType(nodeTypeClass).getProperty(property);
	}
	
	/**
     * Returns the arguments to pass to the DataHelper maxDocument method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return PaginationParams - from the searchCriteria and/or inputs of the builder.
     */
	protected Service.PaginationParams getPaginationParams(WebAppAccess webAppAccess, IXml searchCriteria) {
		Integer overrideMaxDocuments = getIntegerProperty(webAppAccess, "MaxDocuments", null);
		String maxDocuments = (searchCriteria==null)?null:searchCriteria.getText("MaxDocuments");
		int maxDocs = Integer.MAX_VALUE;
		if (overrideMaxDocuments != null) {
		    maxDocs = overrideMaxDocuments.intValue();
		} else if ( maxDocuments != null) {
		    maxDocs = Integer.valueOf(maxDocuments).intValue();
		}
		Service.PaginationParams result = new Service.PaginationParams(
			maxDocs,
			1,
			1,
			1000
		);
		return result;
	}

	/**
     * Returns the arguments to pass to the DataHelper order method.
     *
	 * @param webAppAccess WebAppAccess - defined by the Webapp Framework.
     * @param searchCriteria IXml - values entered in the builder search criteria.
     * @return Order - the order to retrieve the match results in.  null for unordered results.
	 */
	protected Service.Order getOrder(WebAppAccess webAppAccess, IXml searchCriteria) {
	    return null;
	}

	/**
	 * Returns the arguments to pass to the DataHelper searchOptions method.
	 *
	 * @param webAppAccess WebAppAccess - defined by the webapp runtime
     * @param searchCriteria IXml - values entered in the builder search criteria.
	 * @return int - the options used in document searches.
	 */
	protected int getSearchOptions(WebAppAccess webAppAccess, IXml searchCriteria) {
		return 3;			
	}

	/** 
	 * Given a DataContainer representing a set of results, this method converts them to XML for display.
	 * @return com.valvatia.util.IXml
	 * @param dc com.ibm.content.model.graph.DataContainer
	 */
	private IXml convertSearchResultsToXml(WebAppAccess webAppAccess, DataContainer dc) {
		IXml resultsInXML = XmlUtil.create(this.name + "SearchResults");
		List searchResults = dc.getData();
		Iterator docIt = searchResults.iterator();
		while (docIt.hasNext()) {
			IXml child = resultsInXML.addChildElement(name);			
			Base base = (Base) docIt.next();
			List sdoProps = base.getType().getProperties();		
			Iterator propIt = sdoProps.iterator();
			while(propIt.hasNext()) {
				Property sdoProp = (Property)propIt.next();
				addPropToXML(webAppAccess, child, base, sdoProp, this.name);
			}		
		}
		return resultsInXML;
	}
		
	/**
	 * Helper method to create an XML element child to the passed in child.
	 * @param childXML com.valvatia.util.IXml
	 * @param sdoProp commonj.sdo.Property
	 * @param base com.ibm.content.model.Base
	 */
	private void addPropToXML(
		WebAppAccess webAppAccess,
		IXml childXML,
		Base base,
		Property sdoProp,
		String name
	) {
		if (sdoProp.isMany()) {
			String aggregateElementName = name + "_" + sdoProp.getName();
			IXml aggregateChild = childXML.addChildElement(aggregateElementName);
			List propVals = base.getList(sdoProp);
			for (int i = 0; i < propVals.size(); i++) {
				aggregateChild.addChildWithText(sdoProp.getName() + "_item", propVals.get(i).toString());
			}
		} else {
			String propName = sdoProp.getName();				
			Object propVal = base.get(sdoProp);
			//Check to see if property is content.
			if (propVal instanceof DataStream) {            		
				String searchResultsDecodeEventName = name + "SearchResultsDecodeEvent";
				handleContentProperty(webAppAccess, searchResultsContentHandling, searchResultsDecodeEventName, base, propName, (DataStream)propVal, childXML);
			}
			//Else handle as regular property
			else {
				// Dates are written in the canonical date format.
				if (propVal instanceof Date) {
					String formattedDate = DateUtil.format((Date) propVal);
					childXML.addChildWithText(propName, formattedDate);					
				} else if (propVal != null) {
					childXML.addChildWithText(propName, propVal.toString());
				}
			}
		}
	}
	/** 
	 * Helper method for handling search results content.
	 * @param contentHandling java.lang.String
	 * @param customEventName java.lang.String
	 * @param base com.ibm.content.model.Base
	 * @param name java.lang.String
	 * @param value com.ibm.content.model.dataTypes.DataStream
	 * @param xml com.valvatia.util.IXml
	 */
	protected void handleContentProperty(
		WebAppAccess webAppAccess,
		String contentHandling,
		String customEventName,
		Base base,
		String name,
		DataStream value,
		IXml xml
	) {		
		if ("embed".equalsIgnoreCase(contentHandling)) {
            String declaredMIMEType = ((ManagedData)base).getDataMimeType();
			String charsetForDecode = getCharsetForDecode(characterSetSelection, declaredMIMEType, explicitCharacterSet);
            String contentToEmbed = decodeContent(charsetForDecode, value);
			IXml contentElement = xml.addChildElement(name);
			contentElement.addCDATASection(contentToEmbed);
        } else if ("custom".equalsIgnoreCase(contentHandling)) {
    			//customize the content
    			InputStream stream = null;
            try {
                stream = value.getInputStream(loginContext);
            } catch (ServiceException e) {
                throw new WebAppRuntimeException(e);
            }
			Object[] arguments = {
				base,
				name,
				stream,
				xml,
				name
			};
			webAppAccess.fireEvent(customEventName, arguments);      	
		} 
	}
    
    /**
     * This method retrieves the character set which shall be used to decode the content based on the properties
     * set on a content.  It decides based on “get Character Set From” selection.  If explicit is selected, the
     * character set properties passed as arguments are used to determine the character set.  Otherwise the content’s
     * mime type is used to determine the character set.  It is an exception, if no character set is found on MIME type.
     *
     * @param characterSetSelection String - the getCharacterSetFromSelection property.
     * @param declaredMIMEType String - the declaredMIMEType from the specific content.
     * @param explicitCharacterSet String - the explicit charcter set user entered character set.
     * may be null if the 'explicit' getCharacterSetFromSelection is not selected.
     * @return String - the character set which should be used to decode the content.
     */
    protected String getCharsetForDecode(String characterSetSelection, String declaredMIMEType, String explicitCharacterSet) {
        String charsetForDecode = explicitCharacterSet;
        if (("declared".equalsIgnoreCase(characterSetSelection))&&(declaredMIMEType!=null)) {
            int length = "charset=".length(); 
            int start = ((declaredMIMEType).indexOf("charset="));
            if (start > -1) {
                charsetForDecode = declaredMIMEType.substring(start+length);
            } else {
                String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_CHARSET_DECLARATION_ON_MIMETYPE"); 
                String message = StringUtil.printf(prototype, declaredMIMEType);
                throw new WebAppRuntimeException(message);
            }
        } else if ("explicit".equalsIgnoreCase(characterSetSelection)) {
            if (declaredMIMEType!=null) {
                try {
                    Charset.forName(explicitCharacterSet);
                } catch (Exception e) {
                    String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.CHARSET_NOT_FOUND"); 
                    String message = StringUtil.printf(prototype, explicitCharacterSet);
                    throw new WebAppRuntimeException(e, message);
                }
            }
        }
        return charsetForDecode;
    }

    
	/**
	 * Retrieves the document's content from the ContentStore
	 * and decodes it using the given character set.
	 * @return a <code>String</code> containing the document content as text.
	 * @param charsetForDecode java.lang.String
	 * @param contentStream com.ibm.content.model.dataTypes.DataStream
	 */
	protected String decodeContent(
		String charsetForDecode,
		DataStream contentStream
	) {		
		StringBuffer content = new StringBuffer();
		InputStream in = null;
		try {						
			in = contentStream.getInputStream(loginContext);
			InputStreamReader isr = new InputStreamReader(in, charsetForDecode);
			char[] buffer = new char[4096];
			int length;
			while ((length = isr.read(buffer))>-1) {				
				content.append(buffer, 0, length);
			}		
		} catch (Exception e) {
			String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.DECODING_DOCUMENT_CONTENT_FAILED"); 
			String message = StringUtil.printf(prototype, charsetForDecode);
			throw new WebAppRuntimeException(
				e,
				message
			);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return content.toString();
	}
		
	/**
	* Method getDocument.
	* @param webAppAccess WebAppAccess
	*/
    public void getDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);

    	IXml getCriteria = webAppAccess.getVariables().getXml(this.name + "GetCriteria");

		String id = null;
		if(getCriteria != null) { // Variables set. Get Criteria exists.
			id = StringUtil.normalize(getCriteria.getText("DocumentID"));
		}
		if (id==null) {
			throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_DOCUMENT_ID_SUPPLIED"));			
		}
		
		//Retrieve Base from Repository
		Base doc = null;
		long start = System.currentTimeMillis();      			
		try {
			doc = contentService.getItemByID(loginContext, id, 3);
		} catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
      
		//Convert Base values to an XML representation						
		IXml docXml = convertDocToXML(webAppAccess, doc);
		long time = System.currentTimeMillis() - start;
		ServerStats.logTimedEvent(serverStatsGetDocument, time, name, documentType);
	
		//Output the Marked up object.
		webAppAccess.getVariables().setXml(this.name + "Detail", docXml);
    }
    
	/**
	 * Converts the properties of doc to an XML element named after this helper.
	 * A child is added for each property with its value as text.
	 */	

	private IXml convertDocToXML(WebAppAccess webAppAccess, Base doc) {
		IXml resultsInXML = XmlUtil.create(this.name);

		Iterator propertyIter = doc.getType().getProperties().iterator();
		while (propertyIter.hasNext()) { //Loop through Properties. Add to XML.
			Property prop = (Property)propertyIter.next();
			if(prop.isMany()) { //Must be a list. Create a node.
				IXml child = resultsInXML.addChildElement(this.name + "_" + prop.getName());
				List propVals = doc.getList(prop);

				String elementName = prop.getName() + "_item";
				for (int ii = 0; ii < propVals.size(); ii++) {
					child.addChildWithText(elementName, propVals.get(ii).toString());
				}
				
			} else {
				String propName = prop.getName();				
				Object val = doc.get(prop);
				//Check to see if property is content.
				if (val instanceof DataStream) {							
					String detailResultsDecodeEventName = this.name+ "DetailDecodeEvent";
					handleContentProperty(
						webAppAccess,
						detailResultsContentHandling,
						detailResultsDecodeEventName,
						doc,
						propName,
						(DataStream)val, 
						resultsInXML
					);
				} else {
					if(val instanceof Date) {
						String formattedDate =  DateUtil.format((Date) val);
						resultsInXML.addChildWithText(propName, formattedDate);
					} else if(val != null) {
						resultsInXML.addChildWithText(propName, val.toString());
					}					
				}
			}
		}
		return resultsInXML;
	}

	/**
	* Method createDocument.
	* @param webAppAccess WebAppAccess
	* Reads the create criteria and the detail from the variables
	* and inserts the new document into the repository.
	 */
    public void createDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		
		// Get the criteria and detail from the WebApp variables.
		IXml createCriteria = webAppAccess.getVariables().getXml(this.name + "CreateCriteria");
		IXml newDocXml = webAppAccess.getVariables().getXml(this.name + "Detail");
		
		createDocument(webAppAccess, createCriteria, newDocXml);
    }

	/**
	 * Method createDocumentWithCriteria.
	 * @param webAppAccess WebAppAccess
	 */
	public void createDocumentWithCriteria(WebAppAccess webAppAccess) {
		initialize(webAppAccess);

		IXml arg = webAppAccess.getVariables().getXml(this.name + "WithCreateCriteria");

		// Get the CreateCriteria.
		IXml createCriteria = arg.findElement(this.name + "CreateCriteria");

		// Get the detail.
		IXml newDocXml = arg.findElement(this.name);

		createDocument(webAppAccess, createCriteria, newDocXml);
	}
	 
	/**
	 * @param webAppAccess
	 * @param createCriteria
	 * @param newDocXml
	 */
	private void createDocument(WebAppAccess webAppAccess, IXml createCriteria, IXml newDocXml) {
		// The parent folder is required.
		String folderID = null;
		if(createCriteria != null) {
			folderID = StringUtil.normalize(createCriteria.getText("ParentID"));
		}
		if(folderID==null) 
		{ 
			throw new WebAppRuntimeException(
				ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_PARENT_ID_SUPPLIED") +
				"create criteria."
			); 
		}

		Folder parent = null;
		try {
			parent = (Folder)contentService.getItemByID(loginContext, folderID, 0);		
		} catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
		if (!(parent instanceof Folder)) {
			String msg = ContentModelMethodsMessages.getString("ContentModelDataHelper.PARENT_IS_NOT_A_FOLDER"); 
			throw new WebAppRuntimeException(msg);
		}
		
		// Find the Property value under which we are going to insert the child node in the repository.
		String collectionPropertyName = (createCriteria != null) ? StringUtil.normalize(createCriteria.getText("CollectionPropertyName")) : null;
		Property containmentProp = parent.getType().getProperty(collectionPropertyName);
		
				
		// Find out the type name of the Document to be added as a child. 
		String documentType = (String)getProperty(webAppAccess, "DocumentType");
		
		// Add the document under parent.
		if ((documentType != null) && !(documentType.equals(""))) {
		
			Class docTypeClass = null;
			try {
				docTypeClass = Class.forName(documentType);
			}  catch (ClassNotFoundException e) {
				throw new WebAppRuntimeException(e);
			}		
			
			Type docSDOType = TypeRegistry.getInstance().getType(docTypeClass);
			if (docSDOType == null) {
				String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.TYPE_NOT_FOUND_IN_CONTENT_MODEL_REGISTRY"), documentType); 
				throw new WebAppRuntimeException(msg);
			} else {
				// To enable ChangeSummary logging on the DataGraph of parent.
				parent.getDataGraph().getChangeSummary().beginLogging();	
			}
			
			// Create the new document under the containment property of parent.
			Base newDocBase = parent.createDataObject(containmentProp, docSDOType);				
	
	     // The label is required and is read from the detail.
         String label = newDocXml.getText("label");
			if ((label != null) && (!label.equals(""))) {		         
			   newDocBase.set("label", label);
			} else {
				String msg = ContentModelMethodsMessages.getString("ContentModelDataHelper.LABEL_PROPERTY_NOT_SUPPLIED"); 
				throw new WebAppRuntimeException(msg);
			}
         updateBase(webAppAccess, newDocXml, newDocBase);         
			saveDocument(webAppAccess, parent);
		
		} else {
	    	throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_DOCUMENT_TYPE_SUPPLIED_IN_BUILDER_INPUTS"));      
    	}
	}
	
	/**
	 * Converts a String xmlValForThisProp to an appropriate type for the setter for Base depending on the type of propType, which is the type
	 * of property prop which is about to be set through the setter. 
	 * @param xmlValForThisProp String the value to be set.
	 * @param prop the property specifying the setter at Base object.
	 * @return the converted value.
	 */				
	private Object convertToType (String xmlValForThisProp, Property prop) {
		Object retVal = null;
		String propTypeName = prop.getType().getName();
		
		if (propTypeName.equals("EString")) {
			retVal = xmlValForThisProp;
		} 			
		else if (propTypeName.equals("ELong")) {
			if (xmlValForThisProp != null) {
				try {
					retVal = new Long(xmlValForThisProp);
				} catch (NumberFormatException nfe) {					
					String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.NUMBER_PARSE_EXCEPTION"), prop.getName()); 
					throw new WebAppRuntimeException(nfe, msg);
				}
			}
		} 			
		else if (propTypeName.equals("EInt")) {
			if (xmlValForThisProp != null) {
				try {
					retVal = new Integer(xmlValForThisProp);
				} catch (NumberFormatException nfe) {
					String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.NUMBER_PARSE_EXCEPTION_2"), prop.getName()); 
					throw new WebAppRuntimeException(nfe, msg);
				}
			}
		} 			
		else if (propTypeName.equals("EBoolean")) {
			retVal = new Boolean(xmlValForThisProp);
		} 			
		else if (propTypeName.equals("EDate")) {
			if (xmlValForThisProp != null && (!(xmlValForThisProp.equals("")))) {
				try {
					retVal = DateUtil.parse(xmlValForThisProp);
				} catch (ParseException pe) {
					String msg = StringUtil.printf(ContentModelMethodsMessages.getString("ContentModelDataHelper.DATE_PARSE_EXCEPTION"), prop.getName()); 
					throw new WebAppRuntimeException(pe, msg);
				}			
			}
		}
		return retVal;
	}

	
	/** 
	 * Method deleteDocument.
	 * @param webAppAccess WebAppAccess
	 */
    public void deleteDocument(WebAppAccess webAppAccess) {
	    initialize(webAppAccess);
	    IXml getCriteria = webAppAccess.getVariables().getXml(this.name + "GetCriteria");
	    String id = getCriteria != null ? StringUtil.normalize(getCriteria.getText("DocumentID")) : null;
	    if (id==null) {
	    	throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.NO_DOCUMENT_ID_SUPPLIED"));	    
	    }
    	deleteDocumentById(webAppAccess, id);
    }
    /**
	 * Method deleteDocumentById.
	 * Removes the document with the given id from the repository.
	 * @param webAppAccess WebAppAccess
	 */
	public void deleteDocumentById(WebAppAccess webAppAccess, String id) {
		initialize(webAppAccess);
		
		if((id == null)||(id.equals(""))) {
			throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.DELETE_NO_DOCUMENT_ID_SUPPLIED"));			
		}			

		try {
			contentService.deleteByID(loginContext, id);
		} catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
	}
	
	/** 
	 * Return a String value from a Base instance for the given property.
	 * @return the value, or defaultValue if it is not available.
	 * @param document com.ibm.content.model.Base
	 * @param propertyName java.lang.String
	 * @param defaultValue java.lang.String
	 */
	protected String getString(Base document, String propertyName, String defaultValue) {
		String value = defaultValue;
		String valueFromDocument = null;
		if (
			(document != null) && 
			(propertyName != null) &&
			(valueFromDocument = document.getString(propertyName)) != null
		) {
			value = valueFromDocument;
		}
		return value;
	}

	/** 
	 * Returns the MIME type for the document.  For unknown mime types returns application/octet-stream.
	 */
	protected String getMIMEType(Base document, String propertyName) {
		String declaredMIMEType = getString(document, "dataMimeType", "application/octet-stream"); 
		return "unknown/unknown".equalsIgnoreCase(declaredMIMEType) ? "application/octet-stream" : declaredMIMEType;
	}

	/**
	 * Returns the repository id for the item at the given path.
	 * @param webAppAccess WebAppAccess - the webApp interface.
	 * @return String - the repository id.
	 */
	public String getIdForPath(WebAppAccess webAppAccess, String path) {
		initialize(webAppAccess);
		
		Referenceable item = null;
		try {
			item = (Referenceable)contentService.getItem(this.loginContext, path, 0);
		} catch (AccessDeniedException e) {
			throw new WebAppRuntimeException(e);
		} catch (ItemNotFoundException e) {
			throw new WebAppRuntimeException(e);
		} catch (LoginException e) {
			throw new WebAppRuntimeException(e);
		} catch (ServiceException e) {
			throw new WebAppRuntimeException(e);
		}
		return (item != null) ? item.getId() : null;
	}

	/**
	 * Returns the repository path for the item using the id.
	 * @param webAppAccess WebAppAccess - the webApp interface.
	 * @return String - the repository path.
	 */
	public String getPathForId(WebAppAccess webAppAccess, String id) {
		initialize(webAppAccess);
		
		Base item = null;
		try {
			item = contentService.getItemByID(this.loginContext, id, 0);
		} catch (AccessDeniedException e) {
			throw new WebAppRuntimeException(e);
		} catch (ItemNotFoundException e) {
			throw new WebAppRuntimeException(e);
		} catch (LoginException e) {
			throw new WebAppRuntimeException(e);
		} catch (ServiceException e) {
			throw new WebAppRuntimeException(e);
		}
		return (item != null) ? item.getPath() : null;
	}

    /**
     * Downloads document content.
     * @param webAppAccess WebAppAccess
     * @throws WebAppRuntimeException if the document content cannot be downloaded.
     */
	public void downloadDocumentContent(WebAppAccess webAppAccess) {
		initialize(webAppAccess);

		IXml getCriteria = webAppAccess.getVariables().getXml(name + "GetCriteria");
		String documentID = getCriteria != null ? StringUtil.normalize(getCriteria.getText("DocumentID")) : null;
		InputStream is = null;

		if (documentID == null) {
			throw new WebAppRuntimeException(ContentModelMethodsMessages.getString("ContentModelDataHelper.DOWNLOAD_DOC_CONTENT_NO_DOC_ID_IN_CRITERIA")); 
	    }

		try {			
			Base document = contentService.getItemByID(loginContext, documentID, 0);
			if (document == null) {
				String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.DOWNLOAD_DOC_CONTENT_UNABLE_TO_FIND_DOC"); 
				String message = StringUtil.printf(prototype, documentID);
				throw new WebAppRuntimeException(message);
			}

			String content = "data";
			if (!document.isSet(content)) {
				String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.DOCUMENT_DOES_NOT_HAVE_PROPERTY"); 
				String message = StringUtil.printf(prototype, documentID, content);
				throw new WebAppRuntimeException(message);
			}
	  		DataStream dataStream = (DataStream)document.get(content);
			is = (dataStream != null) ? dataStream.getInputStream(loginContext) : null;
			if (is != null) {
				String fileName = getString(document, "label", documentID);
				String mimeType = getMIMEType(document, "dataMimeType");

				HttpServletRequest request = webAppAccess.getHttpServletRequest();
				HttpServletResponse response = webAppAccess.getHttpServletResponse();

				response.setHeader("Cache-Control", "no-transform");
				response.setHeader("Pragma", "no-transform");
				response.setStatus(HttpServletResponse.SC_OK);
				response.setHeader("Content-Disposition", "attachment; filename="+fileName);
				response.setHeader("Content-Description", "Content of document "+ fileName);
				response.setContentType(mimeType);

				int length = 0;
				byte buffer[] = new byte[0x1000];
				OutputStream os = response.getOutputStream();
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}

				// The following setting prevents the page from being rendered.
				request.setAttribute("valvatia.ProcessedPage", "true");       
			}
		} catch (ServiceException se) {
			String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.DOCUMENT_NOT_FOUND_IN_REPOSITORY"); 
			String message = StringUtil.printf(prototype, documentID);
			throw new WebAppRuntimeException(se, message);
		} catch (ClassCastException cce) {
			String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.PROPERTY_NOT_A_DATASTREAM"); 
			String message = StringUtil.printf(prototype, documentID, "data");
			throw new WebAppRuntimeException(cce, message);
		} catch (IOException ioe) {
			String prototype = ContentModelMethodsMessages.getString("ContentModelDataHelper.UNABLE_TO_DOWNLOAD_DOCUMENT_CONTENT"); 
			String message = StringUtil.printf(prototype, documentID);
			throw new WebAppRuntimeException(ioe, message);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}	
	}
	
	
	/**
	 * Formats and parses dates in the canonical date time format.
	 * Date fields are expected in a canonical date time format.
	 */
	private static class DateUtil {

		public static String format(Date date) {
			return (date == null) ? null : getCanonicalDateTimeFormatter().format(date);
		}

		public static Date parse(String date) throws ParseException {
			return (date == null) ? null : getCanonicalDateTimeFormatter().parse(date);
		}

		/**
		 * Returns the canonical date time formatter using ISO8601 type format:
		 * "yyyy-MM-dd'T'HH:mm:ss'.'S'Z'"
		 * @return DateFormat
		 */
		public static DateFormat getCanonicalDateTimeFormatter() {
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'S'Z'", new Locale("en", "US")); 

			formatter.setTimeZone(TimeZone.getTimeZone("GMT")); //GMT
			return formatter;
		}
	}
	
}
