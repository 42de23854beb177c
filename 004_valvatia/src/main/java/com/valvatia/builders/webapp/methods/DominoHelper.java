package com.valvatia.builders.webapp.methods;

import com.valvatia.ServerVersion;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.methods.adapters.credentials.Credential;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlIterator;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.RequestCompleteListener;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import lotus.domino.Agent;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * This class provides the helper methods that facilitate the interaction
 * between the generated web application page and Domino.
 *
 * This class makes use of the DominoUtil class.
 *
 *
 */
public class DominoHelper extends BuilderHelper implements RequestCompleteListener {

    /**
     * A null dominoUtil means the helper is not initialized. Each accessor below calls initialize
     * when it finds null, and cleanup sets it back to null, so the first call in the next request
     * rebuilds it.
     */
    protected DominoUtil dominoUtil = null;
    protected String serverName;
    protected String databaseName;
    protected String viewName;
    protected String password = null;
    protected String userName = null;
    protected String ltpaToken = null;
    protected String category;
    protected String fullTextSearch;
    protected boolean computeWithFormEnabled = true;
    /**
     * The same separator splits incoming text into several item values on write and joins several
     * item values on read. With "|", "a|b" is written as two values and read back as "a|b".
     */
    private String multiValueSeparator = "|";

    /**
     * The event is registered once for each helper instance. getViewDataInternal logs its timings
     * under this index.
     */
    private int serverStatsIndex = ServerStats.addServerStatsEvent("DominoViewRequests");
    /**
     * The schema is cached after the first successful lookup, and cleanup does not clear it.
     */
    private IXml docSchema;
    
    /**
     * This is computed once per class load and compared with "5.6.0" in getViewDataInternal.
     */
    static String serverVersion = ServerVersion.getCurrentNumericVersionString();
    
    private LogCategory logger;
    private boolean logData = false;

	/**
	 * This is the main method that is called by the web application to get the view information.
	 * If data paging is used (document rows only, not using HTTP) then a new DominoDataRetriever object is
	 * created and stored in the results variable. Otherwise the helper's getViewDataInternal method
	 * is called through the web app and its results are stored in the results variable.
	 *
	 * 
	 * @param webAppAccess - the web app object
	 * @return the results of the call (by value or reference) - mainly used by the regeneration process
	 */
	public Object getViewData (WebAppAccess webAppAccess) {
		Object returnValue = null;
		
		// A stored regeneration error is rethrown on every call. The model's web app cache is
		// cleared first so the next request regenerates instead of reusing the failed result.
		Throwable t = (Throwable) getProperty(webAppAccess, "RegenError");
		if (t != null) {
		    // Invalidate the web app cache for this model before rethrowing
		    CacheManager.getCacheManager().clearWebAppCache(webAppAccess.getModelName());
		    throw new WrappedException(t);
		}
		    

		// If dominoUtil is not initialized it's the first time through here.
		// Initialize the DominoUtil object with all of the properties passed in.
		if (dominoUtil == null) {
			initialize (webAppAccess);
		}

		// An empty string is treated like no search, so "" never starts a full-text query.
		fullTextSearch = (String) getIndirectValue (webAppAccess, "FullTextSearch");
		if (fullTextSearch != null && fullTextSearch.length () == 0) {
			fullTextSearch = null;
		}
		dominoUtil.setFullTextSearch(fullTextSearch);

		// Set the flags that control which rows to return (document, category, total).
		String rowsToInclude = (String) getProperty(webAppAccess, "RowsToInclude");
		// AllRows returns all three kinds. TotalRows returns totals only and CategoryRows returns
		// categories only. Any other value, null included, returns document rows only.
		boolean includeDocumentRows = true, includeCategoryRows = true, includeTotalRows = true;
		if (!"AllRows".equals (rowsToInclude)) {
			if ("TotalRows".equals (rowsToInclude)) {
				includeCategoryRows = false;
				includeDocumentRows = false;
			} else if ("CategoryRows".equals (rowsToInclude)) {
				includeTotalRows = false;
				includeDocumentRows = false;
			} else {
				includeTotalRows = false;
				includeCategoryRows = false;
			}
		}
		dominoUtil.setRowsToInclude (includeDocumentRows, includeCategoryRows, includeTotalRows);

		//
		// A full text query is run without a category.
		//
		if (fullTextSearch != null) {
			// This also discards any category left in the field by an earlier call.
			category = null;
		} else {
			// Set the desired category to utilize (or null to leave it off).
			category = (String) getIndirectValue (webAppAccess, "Category");
			if (category != null && category.length () == 0) {
				category = null;
			}
		}
		
		dominoUtil.setCategory (category);
		String varName = (String) getProperty(webAppAccess, "ResultsVariable");

		// If we are doing data paging then store a data retriever in the results variable.
		// Note - we don't do data paging if we're doing categories or totals, or using HTTP.
		String useDataPaging = (String) getProperty (webAppAccess, "UseDataPaging");
		String useHTTP = (String) getProperty (webAppAccess, "UseHTTP");
		// Paging applies only when document rows alone are wanted and HTTP is off. The retriever
		// shares this helper's dominoUtil. The variable holds the retriever, while the caller
		// receives the view retriever.
		if ("true".equals (useDataPaging) && !"true".equals(useHTTP) && !includeCategoryRows && !includeTotalRows) {
			DominoDataRetriever retriever = new DominoDataRetriever (dominoUtil);
			webAppAccess.getVariables ().setObject (varName, retriever);
			returnValue = dominoUtil.getViewRetriever();
		} else {
			// Get the helper name
			String helperName = (String) getProperty (webAppAccess, "Name");
			
			// Save the results of the call into the variable specified.
			IXml results = (IXml) webAppAccess.callMethod( StringUtil.strcat (helperName, ".getViewDataInternal"));
			
			webAppAccess.getVariables().setXml(varName, results);
			returnValue = results;
		}
		
		// LogData is read only in initialize, so the flag holds until the next initialize.
		if (logData) {
		    logIt(StringUtil.strcat(viewName,": ",returnValue.toString()));
		}
		return returnValue;
	}

	/**
	 * This method is called from getViewData through the web application. It retrieves the
	 * view data and logs the time taken.
	 *
	 * 
	 * @param webAppAccess - the WebAppAccess object
	 * @return the view data
	 */
	public IXml getViewDataInternal (WebAppAccess webAppAccess) {
		long start = System.currentTimeMillis();
		IXml results = dominoUtil.getViewData();
		// Only the Domino objects held by dominoUtil are released here. dominoUtil stays non-null,
		// so the next call reuses it without reinitializing.
		if ("5.6.0".equals(serverVersion)) {
		    // On server version 5.6.0 the Domino objects are cleaned up after each call.
			dominoUtil.cleanup();
		}
		// The timing covers the view read, plus the cleanup on 5.6.0.
		long time = System.currentTimeMillis() - start;
		ServerStats.logTimedEvent(serverStatsIndex, time, serverName, databaseName);
		return results;
	}

	/**
	 * This method reads in an existing Domino document and transfers the contents of the document
	 * into a IXml tree that is stored in the document variable.
	 *
	 * 
	 * @param app - the WebAppAccess object
	 * @param unid - the unid of the document to be retrieved
	 * @return the IXml representation of the document
	 */
	public IXml getDocumentData(WebAppAccess app, String unid ) throws NotesException {
		//get the document from the Notes DB
		Database db = getDominoDatabase(app);
		Document document = db.getDocumentByUNID( unid);

		//copy the document fields into a IXml DOM tree
		IXml data = XmlUtil.create(dominoUtil.getDocumentElementName());

		// When IncludeUnidInDocument is set, UNID is added before the item fields, and
		// copyItemsToDocument skips it on write under the same flag.
		if (dominoUtil.isIncludeUnidInDocument()) {
			data.addChildWithText("UNID", unid);
		}

		List items = document.getItems();
		for( int i = 0; i < items.size(); i++ ) {
			Item item = (Item) items.get(i);
			String name = item.getName();

			name = dominoUtil.cleanName (name);

			// Get the values handling multiples and then format them neatly
			java.util.Vector values = item.getValues();
			// Multiple values are joined with multiValueSeparator. For example, [1.0, 2500.0]
			// becomes "1|2500".
			String formattedValue = formatValues(values);
			data.addChildWithText(name, formattedValue);
		}

		//store the document in the document variable
		String varName = (String) getProperty(app, "DocumentVariable");
		app.getVariables().setXml(varName, data);
		
		if (logData) {
		    logIt(StringUtil.strcat(viewName,": ",data.toString()));
		}
		return data;
	}

	/**
	 * Both request-complete callbacks end up here, so the helper holds no Domino objects between
	 * requests.
	 */
	public void cleanup() {
		if (dominoUtil != null) {
			dominoUtil.cleanup();
		}
		dominoUtil = null;
	}

	/**
	 * @see RequestCompleteListener#notifyRequestComplete()
	 */
	public void onRequestCompleteCleanup() {
		cleanup();
	}

	/**
	 * The value is cached after the first read. A null set through setDatabaseName makes it read
	 * the property again.
	 */
	public String getDatabaseName (WebAppAccess app) {
		if (databaseName == null) {
			databaseName = (String)getProperty (app, "DatabaseName");
		}
		return(databaseName);
	}
	
	/**
	 * Unlike the database name, the view name is not cached here.
	 */
	public String getViewName(WebAppAccess app) {
	    return (String) getProperty(app, "ViewName");
	}

	public java.util.List getCategoryNames (WebAppAccess app) {
		if (dominoUtil == null) {
			initialize (app);
		}
		return dominoUtil.getCategoryNames();
	}

	public Session getDominoSession (WebAppAccess app) {
		if (dominoUtil == null) {
			initialize (app);
		}
		return dominoUtil.getNotesSession();
	}

	public Database getDominoDatabase (WebAppAccess app) {
		if (dominoUtil == null) {
			initialize (app);
		}
		return dominoUtil.getNotesDatabase();
	}

	public View getDominoView (WebAppAccess app) {
		if (dominoUtil == null) {
			initialize (app);
		}
		return dominoUtil.getNotesView();
	}

	public IXml  readDocument (WebAppAccess app)
	throws NotesException {

		String unidVar = (String)getProperty (app, "UnidVariable");
		// The UNID is read from the UNID child of the variable named by the UnidVariable property.
		String unid = app.getVariables ().getXmlText(unidVar, "UNID");
		return getDocumentData (app, unid);
	}

	public boolean updateDocument (WebAppAccess app, IXml documentData, String unid)
	throws NotesException {
	
		// get the document
		Database db = getDominoDatabase (app);
		Document doc = db.getDocumentByUNID (unid);
	
		// Items are copied before computeWithForm so that the form's formulas see the new values.
		// With raiseError true, a form validation failure throws NotesException and the save is
		// never reached.
		copyItemsToDocument (app, doc, documentData);
		
		if (computeWithFormEnabled) {
		    //do smart save processing
		    doc.computeWithForm (false, true);
		}
		// save the document
		return doc.save (true);
	}

	public void updateDocumentFromVariable (WebAppAccess app)
	throws NotesException {
		String docVar = (String)getProperty (app, "DocumentVariable");
		String unid = app.getVariables().getXmlText(docVar, "UNID");
		// A UNID is required here. createDocumentFromVariable writes a new UNID to UnidVariable,
		// not into DocumentVariable.
		if (unid == null) {
			throw new WebAppRuntimeException (
			"Attempt to call updateDocumentFromVariable with no UNID value in variable " + docVar);
		}
		updateDocument (app, app.getVariables().getXml(docVar), unid);
	}

	public void createDocumentFromVariable (WebAppAccess app)
	throws NotesException {
		String docVar = (String)getProperty (app, "DocumentVariable");
		String formName = (String)getProperty (app, "DefaultFormName");
		
		IXml data = app.getVariables ().getXml (docVar);
		// A null DefaultFormName leaves the Form item as the data supplied it.
		String unid = createDocument (app, data, formName);
		
		// Now put the resulting UNID into the response variable.
		IXml results = XmlUtil.create ("InputUNID");
		results.setText("UNID", unid);
		String unidVar = (String)getProperty (app, "UnidVariable");
		app.getVariables().setXml(unidVar, results);
	}

	public String createDocument (WebAppAccess app, IXml documentData, String formName)
	throws NotesException {

		// create the document
		Database db = getDominoDatabase (app);
		Document doc = db.createDocument();

		// copy the fields from the DOM tree to the notesDocument
		copyItemsToDocument (app, doc, documentData);
		
		// change the doc's form if needed
		if (formName != null) {
		    // Form is set after the copy, so it overrides any Form element in the data.
		    doc.replaceItemValue("Form", formName);
		}

		if (computeWithFormEnabled) {
		    doc.computeWithForm (false, true);
		}
	
		// save the document
		doc.save(true,true);

		// The UNID is read after the save.
		return (doc.getUniversalID());
	}

	public String sendDocument (WebAppAccess app, IXml documentData,
								boolean saveOnSend, boolean attachForm)
	throws NotesException {

		// create the document
		Database db = getDominoDatabase (app);
		Document doc = db.createDocument();

		// copy the fields from the DOM tree to the notesDocument
		copyItemsToDocument (app, doc, documentData);

		// This flag must be set before send to take effect.
		doc.setSaveMessageOnSend (saveOnSend);
		doc.send (attachForm);
		
		return (doc.getUniversalID());
	}

	public boolean deleteDocument (WebAppAccess app, String unid)
	throws NotesException {
	
		Database db = getDominoDatabase (app);
		Document doc = db.getDocumentByUNID (unid);
		return (doc.remove(true));
	}

	/**
	 * This method runs a Domino agent.
	 * @param app - the WebApp access object
	 * @param agentName - the name of the agent to run. This may not be null.
	 * @param unid - the universal id of the document on which to run this agent or null to run it without a document.
	 * @throws WrappedException if a Notes error occurs
	 */
	public void runAgent(WebAppAccess app, String agentName, String unid)  {
		try {

			// get the agent
			Database db = getDominoDatabase (app);
			Agent agent = db.getAgent (agentName);
			if (agent == null) {
				// The message is built from two bundle strings placed around the agent name.
				String message = com.valvatia.builders.webapp.DominoMessages.getString("DominoHelper_agent_not_found_1") + agentName + com.valvatia.builders.webapp.DominoMessages.getString("DominoHelper_agent_not_found_2"); //$NON-NLS-2$
				throw new RuntimeException (message);
			}

			// A non-null unid runs the agent against that document's note ID. A null unid runs it
			// with no document.
			if (unid != null) {
				Document doc = db.getDocumentByUNID(unid);
		
				// Get the noteID of the doc
				String noteID = doc.getNoteID ();
		
				// Run the agent against the entry.
				agent.run(noteID);
			} else {
				agent.run();
			}
		} catch (NotesException e) {
			throw new WrappedException(e);
		}
	}

	private Vector evaluateFormulaInternal(WebAppAccess app, String formula, String unid) {
		Vector result = null;
		try {

			// If we have a UNID then get its document, otherwise
			// create a new document.

			boolean recycleDocument = false;
			Database db = getDominoDatabase(app);
			Document document = null;
			if (unid != null) {
				document = db.getDocumentByUNID(unid);
			}
			if (document == null) {
				// This document is never saved. It serves only as the formula's context, for a
				// null unid or a UNID that matches no document.
				document = db.createDocument();
				recycleDocument = true;
			}
		
			// Evaluate the formula with the Document in the context.
			Session session = getDominoSession(app);
			result = session.evaluate(formula, document);
		
			if (recycleDocument) {
				document.recycle();
			}
		} catch (NotesException e) {
			throw new WrappedException(e);
		}
		return result;
	}

	/**
	 * This method evaluates a Domino @Function or @Formula. If the unid is not null
	 * then it is used to retrieve the document used as the context of the formula.
	 * If the unid is null or no document is found then a new document is created
	 * as the context. It returns the first result as a string, or null if there is none.
	 */
    public String evaluateFormula(WebAppAccess app, String formula, String unid) {
    	Vector result = evaluateFormulaInternal(app, formula, unid);
    	// A null or empty result gives null. Otherwise the first value's toString is returned.
    	if (result == null || result.size() == 0) {
    		return null;
    	}
    	return result.get(0).toString();
    }

	/**
	 * This method evaluates a Domino @Function or @Formula. If the unid is not null
	 * then it is used to retrieve the document used as the context of the formula.
	 * If the unid is null or no document is found then a new document is created
	 * as the context. It returns a java.util.Vector of all of the results.
	 */
    public Vector evaluateFormulaAsVector(WebAppAccess app, String formula, String unid) {
    	return evaluateFormulaInternal(app, formula, unid);
    }

	/**
	 * This method converts a List of Strings into a XML structure that can be used with a lookup page.
	 * It utilizes the element names, row element name, and separator character, if they are provided.
	 *
	 * @param data The list to turn into the xml that will be returned.
	 * @param valueName The name of the element that will be used as the real value during the lookup process.
	 * @param labelName The name of the element that will be used as the label for lookup value field.
	 * @param separator The separator character to use when parsing the incoming value.
	 * @return xml document
	 */
	public IXml convertToLookupXML(List data,String valueName,String labelName,String separator){
	    // The Rows root is always returned. A null or empty list leaves it with no children.
	    IXml lookupXml = XmlUtil.create("Rows");
	    if( data != null && data.size() > 0 ){
	        // Set defaults if they weren't provided.
	        if( valueName == null || valueName.trim().length() == 0 ){
	            valueName = "Value" ;
	        }
	        if( labelName == null || labelName.trim().length() == 0 ){
	            labelName = "Label" ;
	        }

	        // Remember if we were given a separator
	        boolean separatorWasGiven = false;
	        int separatorLength = 0 ;
	        // An empty separator counts as not given, because indexOf("") would split every item
	        // at 0.
	        if( separator != null && separator.length() > 0 ){
	            separatorWasGiven = true ;
	            separatorLength = separator.length();
	        }
	        for( int i = 0; i < data.size(); i++ ){
	            String item = (String) data.get(i);
	            if( item != null ){
		            String label = null ;
		            String value = null ;
		            int splitPoint = -1 ;

		            // Split items if they contained the split string and we were given one, otherwise use the original string
		            // for both the label and the value. The split parts are trimmed.
		            splitPoint = separatorWasGiven ? item.indexOf(separator) : -1 ;
		            if( splitPoint > -1 ){
		                label = item.substring(0,splitPoint).trim();
		                value = item.substring(splitPoint + separatorLength).trim();
		            } else {
		                label = item ;
		                value = item ;
		            }
	                // This reads dominoUtil with no lazy initialization, so the helper must
	                // already be initialized.
	                IXml row = lookupXml.addChildElement(dominoUtil.getViewRowElementName());
	
	                //Value
	                row.addChildWithText(valueName,value);
	                
	                //label
	                row.addChildWithText(labelName,label);
	            }
	           
	        }
	    }
	    return lookupXml;
	}


	/**
	 * This is a helper method that can be used to set up separators for multi valued text fields.
	 * 
	 * @param multiValueSeparator - the separator placed between multiple values
	 */
	public void setItemValueSeparator (String multiValueSeparator) {
	    // This changes how values are split on write and joined on read.
	    this.multiValueSeparator = multiValueSeparator;
	}


	/**
	 * This is a helper method that can be used to override the normal database. The database
	 * name needs to be a canonical database name. There is no validation done.
	 * 
	 * @param app - the WebAppAccess object
	 * @param databaseName - a databasename to override the databasename specified, may be null
	 */
	public void setDatabaseName (WebAppAccess app, String databaseName) {
		// DominoUtil receives the name only in initialize, so an override takes effect at the next
		// initialize, after cleanup.
		this.databaseName = databaseName;
	}

	/**
	 * This is a helper method that can be used to enable or disable whether computeWithForm should be performed
	 * as part of the save of a Domino document. By default it is enabled.
	 * 
	 * @param set - true to enable computeWithForm
	 */
	public void setComputeWithFormEnabled (boolean set) {
		// This applies to both updateDocument and createDocument.
		this.computeWithFormEnabled = set;
	}

	/**
	 * This method is called when the request is complete. It instructs the
	 * DominoUtil class to release any resources that it may be holding. 
	 *
	 * 
	 * @see RequestCompleteListener#notifyRequestComplete()
	 */
	public void notifyRequestComplete() {
		cleanup();
	}

	// 
	// protected (inherited helper) methods
	//

	/**
	 * This method copies all of the items from a IXml instance into a Document instance
	 * in an internal format for setting into a Domino database. The item types are taken
	 * from the document schema when one is available.
	 *
	 * 
	 * @param app - the WebAppAccess object
	 * @param document - the Domino document instance to get the items
	 * @param documentData - the IXml instance provided by the application
	 * @throws NotesException is thrown if there is a problem.
	 */
	protected void copyItemsToDocument(WebAppAccess app, Document document, IXml documentData)
			throws NotesException {
	
		//copy all the IXml items to the document
		for (XmlIterator items = new XmlIterator (documentData); items.hasNext ();) {
			IXml item = (IXml) items.next();
			String itemName = item.getName();

			// Change the value to a string or a number, text or whatever.
			String stringVal = item.getText();

			// UNID is skipped only when IncludeUnidInDocument is set. Otherwise it is written as
			// an item named UNID.
			if ("UNID".equals (itemName)) {

				// The UNID element is skipped when the document data includes it.
				if (dominoUtil.isIncludeUnidInDocument()) {
					continue;
				}
			}
			putDocItem(app, document, stringVal, itemName);
		}
	}


	private void putDocItem(WebAppAccess app, Document document, String stringVal, String itemName)
			throws NotesException {
		Vector itemVals = null;

		// Null or empty text removes the item instead of storing an empty value.
		if (stringVal != null && stringVal.length() > 0) {
			// For each item convert to the right format. Handle multiples.
		
			String type = getItemType(app, itemName);
		
			String[] stringVals = StringUtil.tokenize(stringVal, multiValueSeparator, false);
			if (stringVals != null && stringVals.length > 0) {
				itemVals = new Vector(stringVals.length);
		
				for (int i = 0; i < stringVals.length; i++) {
					Object itemVal = getItemValue(document, stringVals[i], type);
					itemVals.add(i, itemVal);
				}
			}
		}
		// No values removes the item, one value is stored as a scalar, and several are stored as a
		// Vector.
		if (itemVals == null || itemVals.size() <= 0) {
			document.removeItem(itemName);
		} else if (itemVals.size() > 1) {
			document.replaceItemValue(itemName, itemVals);
		} else {
			document.replaceItemValue(itemName, itemVals.get(0));
		}
	}


	private Object getItemValue(Document document, String stringVal, String type) {
		// A value that fails to parse as the schema type is stored as the plain string without
		// error. For example, "abc" typed double is stored as "abc".
		Object itemVal = "";
		try {
			if ("double".equalsIgnoreCase(type)) {
				itemVal = new Double(stringVal);
			} else if ("dateTime".equalsIgnoreCase(type)) {
				// The DateTime is created from the session that owns the document's database.
				itemVal = document.getParentDatabase().getParent().createDateTime(stringVal);
			} else {
				//TODO: We can add more data type checking here if needed.
				itemVal = stringVal;
			}
		} catch (Exception e) {
			//fall back to the base case
			itemVal = stringVal;
		}
		return itemVal;
	}


	private String getItemType(WebAppAccess app, String itemName) {
		// Types default to "string". Only direct children of the schema are scanned, and the last
		// matching xsd:element wins.
		String type = "string";
		if (docSchema == null) {
			// Determine the schema for this app
			String docSchemaVarName = (String) getProperty(app, "DocumentSchema");
			// If no schema is found, docSchema stays null and the variable is looked up again on
			// the next call.
			if (docSchemaVarName != null) {
				docSchema = app.getVariables().getXml(docSchemaVarName);
			}
		}
		if (docSchema != null) {
			for (IXml el = docSchema.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
				if( el.getName().equals( "xsd:element" ) ) { //$NON-NLS-1$
					if( itemName.equals(el.getAttribute( "name"))) { //$NON-NLS-1$
						type = el.getAttribute( "type" ); //$NON-NLS-1$
					}
				}
			}
		}
		int colon = type.indexOf( ":" ); //$NON-NLS-1$
		// The namespace prefix is dropped, so "xsd:double" becomes "double".
		if( colon >= 0 ) type = type.substring (colon + 1);
		return type;
	}


	//------------------------------------------------------------------------
	// The following functions are used to get or format Domino values
	//------------------------------------------------------------------------
	/**
	 * this method formats a domino item value. The value is obtained as a
	 * java.util.Vector object.  If the value is multi-valued, we append
	 * the values together with <separator>.
	 *
	 * 
	 * @param values   Item values.
	 * @return formated value.
	 */
	private String formatValues(java.util.Vector values)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			Object o = values.get(i);
			if (o != null) {
				if (i > 0) {
					sb.append(multiValueSeparator);
				}
				sb.append(formatValue(o));
			}
		}
		return sb.toString();
	}

	/**
	 * This method formats a single domino value (can be double or string).
	 *
	 * 
	 * @param value  domino value instance
	 * @return the string representation
	 */
	private String formatValue(Object value)
	{
		if (value instanceof Double) {
			// remove the default grouping separator.
			NumberFormat	formatter = NumberFormat.getNumberInstance(Locale.US);
			formatter.setGroupingUsed(false);
			formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
			return formatter.format(((Double) value).doubleValue());
		} else {
			return value.toString();
		}
	}

	/** 
	 * This initializes this instance. It sets all of the parameters into the dominoUtil instance
	 * including credentials, database name, etc.
	 */
	private void initialize (WebAppAccess webAppAccess) {
		
		// The server name is read again on each initialize. The database name keeps any cached or
		// overridden value.
		serverName = (String) getProperty(webAppAccess, "ServerName");
		databaseName = getDatabaseName (webAppAccess);

		dominoUtil = new DominoUtil ();
		
		// Now determine based on the setting which credentials to use when talking to Domino.
		String useExecutionCredentials = 
			(String) getProperty (webAppAccess, "UseExecutionCredentials");
		// Only the regen/false mode marks credentials poolable. A value matching no mode leaves
		// the credential fields as they were.
		if ("specified".equals (useExecutionCredentials) || "true".equals(useExecutionCredentials)) {
			userName = (String) getIndirectValue (webAppAccess, "ExecutionUserName");
			password = (String) getIndirectValue (webAppAccess, "ExecutionPassword");
		} else  if ("regen".equals (useExecutionCredentials) || "false".equals(useExecutionCredentials)) {
			userName = (String) getProperty(webAppAccess, "UserName");
			password = (String) getProperty(webAppAccess, "Password");
			dominoUtil.setCredsArePoolable(true);
		} else if ("ltpa".equals (useExecutionCredentials)) {

			// Read the LTPA token from the request cookie; it is passed on to Domino.
			ltpaToken = getCookieValue ("LtpaToken", webAppAccess.getHttpServletRequest ());
		} else if ("jaas".equals (useExecutionCredentials)) {

			String helperName = (String) getProperty (webAppAccess, "Name");
			Credential creds = (Credential)webAppAccess.callMethod( helperName + "getJAASCredentials" ); //$NON-NLS-1$
			userName = creds.getUserID( webAppAccess );
			password = creds.getPassword( webAppAccess );
		}
		
		viewName = (String) getProperty(webAppAccess, "ViewName");
		String includeUntitledColumns = (String) getProperty(webAppAccess, "IncludeUntitledColumns");
		String useHTTP = (String) getProperty(webAppAccess, "UseHTTP");
		dominoUtil.setServerInfo (serverName, userName, password);
		
		// The token is passed only when an LtpaToken cookie was found in some request.
		if (ltpaToken != null) {
			dominoUtil.setLtpaToken (ltpaToken);
		}
		dominoUtil.setDatabaseName(databaseName);
		dominoUtil.setViewName(viewName);
	
		// Determine if we include the Untitled columns or not.
		dominoUtil.setIncludeUntitledColumns("true".equals(includeUntitledColumns));
	
		// Determine if we are going to use HTTP or not.
		dominoUtil.setUseHTTP("true".equals(useHTTP));
	 
	 	// Determine how our document should be represented.
		String documentElementName = (String) getProperty(webAppAccess, "DocumentElementName");
		String viewTopElementName = (String) getProperty(webAppAccess, "ViewTopElementName");
		String viewRowElementName = (String) getProperty(webAppAccess, "ViewRowElementName");
		boolean includeUnidInDocument = "true".equals(getProperty(webAppAccess, "IncludeUnidInDocument"));
	 
		dominoUtil.setDocumentElementName(documentElementName);
		dominoUtil.setViewTopElementName(viewTopElementName);
		dominoUtil.setViewRowElementName(viewRowElementName);
		dominoUtil.setIncludeUnidInDocument(includeUnidInDocument);

		// Should the URL column be omitted?
		dominoUtil.setOmitUrlColumn ("true".equals(getProperty (webAppAccess, "OmitUrlColumn")));
		
		// Is logging of this data enabled?
		String logDataInput = (String) getProperty (webAppAccess, "LogData");
		logData = "true".equals(logDataInput);
		if (logData) {
		    logger = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
		}

		// Register to clean up when the request completes.
		webAppAccess.addRequestCompleteListener (this);
	}

	/**
	 * This helper method gets a cookie value from the HTTP request
	 * 
	 * @param ltpaCookieName the name of the cookie, compared ignoring case
	 * @param request the HTTP request
	 * @return the trimmed cookie value, or null if the cookie is not found
	 */
	protected static String getCookieValue(String ltpaCookieName, HttpServletRequest request) {

		// This returns null when there are no cookies or no match. The first match wins, and its
		// value is trimmed.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				String cookieName = cookies[i].getName();
				if (cookieName != null) {
					cookieName = cookieName.trim();
				}
				if (ltpaCookieName.equalsIgnoreCase(cookieName)) {
					String retval = cookies[i].getValue();
					if (retval != null) {
						retval = retval.trim();
					}
					return retval;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	
	private void logIt(String msg) {
	    // The logger exists only when LogData was true at initialize.
	    if (logger == null) {
	        return;
	    }
		msg = StringUtil.strcat("Domino: ",msg);			 //$NON-NLS-1$
		logger.info(msg);
	}
}
