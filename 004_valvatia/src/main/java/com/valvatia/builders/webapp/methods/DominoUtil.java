package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.util.SchemaSampleData;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import lotus.domino.Agent;
import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.Form;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewEntryCollection;
import lotus.domino.ViewNavigator;
import lotus.domino.cso.DateTime;

/**
 * Wraps one Domino session, database and view, opened lazily and cached per instance. cleanup
 * returns the pooled session and drops all cached Notes objects and lists.
 */
public class DominoUtil {

	/**
	 * Element name used for the document id when includeUnidInDocument is set.
	 */
	public static final String UNID_ELEMENT = "UNID";
	
	// basic configuration
   private String serverName;
   private String userName = null;
   private String password = null;
   private String ltpaToken = null;   
   private boolean credsArePoolable = false;
   private String databaseName;
   private String viewName;
   private String databaseFilePath;

	// local cache of current notes objects
	private DominoSession sessionWrapper;
   private Session session;
   private Database db;
   private View view;  
   private Vector viewColumns;
	private List databaseNames;
	private List viewNames;
	private List categoryNames;

    
   // rows to be returned
   private String category;  
   private String fullTextSearch;
   private boolean includeUntitledColumns;

   // options for generating XML
   private boolean useHTTP;
   private boolean includeDocumentRows = true;
   private boolean includeCategoryRows = false;
   private boolean includeTotalRows = false;
   private DominoViewRetriever viewRetriever;
   
	// testing variables
	private static int count = 0;
	private static long lastTime;
    
    public static void main(String[] args) throws NotesException {
        System.setProperty("valvatia.rootDirectory", "C:\\WebSphere\\AppServer\\installedApps\\bowstreet5.ear\\bowstreet.war\\WEB-INF");
		BSConfig.reset();
        doCompleteTest();
    }

	public static void doCompleteTest() throws NotesException {
		long start = lastTime = System.currentTimeMillis();
		for (int i = 0; i < 100; i++) {
			doTest("domino.example:8080", "testuser", "password", "GreatFilms.nsf", "top100");
		}
		long end = System.currentTimeMillis();
		// Average requests per second over the whole run, using whole elapsed seconds.
		long avg = count / ((end - start) / 1000);
		System.out.println("" + count + " done, " + avg + " TPS");
	}

	static void doTest(String host, String user, String password, String db, String view) {
		DominoUtil helper = new DominoUtil(host, user, password);
		helper.setDatabaseName(db);
		helper.setViewName(view);
		for (int i = 0; i < 1; i++) {
			count++;
			// Prints memory use after a full GC on every fifth request.
			if ((count % 5) == 0)
				showMemory();
			helper.getViewData();
			helper.cleanup();
		}
	}

	static void showMemory() {
		System.gc();
		long ms = System.currentTimeMillis() - lastTime;
		lastTime = System.currentTimeMillis();
		System.out.println("count: " + count + " free: " + (Runtime.getRuntime().freeMemory() / 1000000) + " ms: " + ms);
	}
	
	
	public DominoUtil() {
	}

	/**
	 * Set the server name.
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Set the user name.
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Set the password.
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Constructor
	 * @param properties Contains the following keys to be used if not null: ServerName, UserName, Password
	 */
	public DominoUtil(Properties properties) {
		// The keys ServerName, UserName and Password are read. A null Properties leaves all three
		// unset.
		if (properties != null) 
			setServerInfo(properties.getProperty("ServerName"),
			              properties.getProperty("UserName"),
			              properties.getProperty("Password"));
	}

	/**
	 * Constructor
	 * @param serverName
	 * @param userName
	 * @param password
	 */
	public DominoUtil(String serverName, String userName, String password) {
		this.serverName = serverName;
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Sets LTPA token to authenticating server and database.
	 * @param ltpa
	 */
	public void setLtpaToken(String ltpa) {
		ltpaToken = ltpa;
	}

	/**
	 * Sets whether sessions and databases can be pooled.
	 * This value is not used if an LTPA token is specified.
	 * @param areCredsPoolable
	 */
	public void setCredsArePoolable(boolean areCredsPoolable) {
		credsArePoolable = areCredsPoolable;
	}

	/**
	 * Set the server name, the user name, and the password.  Setting this information will force the next call to get a session/database to reauthenticate.
	 * @param serverName
	 * @param userName
	 * @param password
	 */
	public void setServerInfo(String serverName, String userName, String password) {
		this.serverName = serverName;
		this.userName = userName;
		this.password = password;
		// The cleanup releases the cached session so the new credentials are used on the next
		// access. The single-value setters above do not trigger this.
		cleanup();
	}

	/**
	 * Cleanup any Domino services, cached information that may be unsafely cached on a thread by thread basis.
	 */
	public void cleanup() {
		if (session != null) {
			try {
				Vector objects = new Vector();
				if (viewRetriever != null) 
					viewRetriever.addRecycleObjects(objects);
				((Base)session).recycle(objects);
				// Failures while recycling db and view are swallowed so the caches below are still
				// cleared and the session is still returned to the pool.
				try {
					if (db != null)
						((Base)db).recycle();
					if (view != null)
						((Base)view).recycle();
				}
				catch (Throwable t) {}
				db = null;
				view = null;
				viewNames = null;
				viewColumns = null;
				categoryNames = null;
				databaseNames = null;
				viewRetriever = null;
				// The session wrapper goes back to DominoSessionPool rather than being recycled
				// here. The session field is cleared afterwards so the next getter fetches a fresh
				// one.
				DominoSessionPool.returnSession(sessionWrapper);
			}
			catch (NotesException e) {
				throw new WrappedException(e);
			}
			session = null;
		}
	}

	/**
	 * Set the name of the database.  Setting the property will clear cached database and view information.
	 * @param databaseName
	 */
	public void setDatabaseName(String databaseName) {
		// Setting the same non-null name keeps all caches. A null name always clears them.
		if ((databaseName != null) && databaseName.equals(this.databaseName)) return;
		this.databaseName = databaseName;
		this.db = null;
		this.view = null;
		this.viewColumns = null;
		this.viewNames = null;
		this.categoryNames = null;
		this.viewRetriever = null;
	}
	
	/**
	 * Get the name of the database.
	 * @return
	 */
	public String getDatabaseName() {
		return databaseName;
	}
	
	/**
	 * Set the name of the view.  Setting the property will clear cached view information.
	 * @param viewName
	 */
	public void setViewName(String viewName) {
		if ((viewName != null) && viewName.equals(this.viewName)) return;
		this.viewName = viewName;
		this.view = null;
		this.viewColumns = null;
		this.categoryNames = null;
		this.viewRetriever = null;
	}

	/**
	 * Get the name of the view.
	 * @return
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * Set the category to return.  If set, only this category and its child entries will be returned.
	 * @param category
	 */
	public void setCategory(String category) {
		this.category = category;
		viewRetriever = null;
	}

	/**
	 * Set the full text search string to be used to return only entries from the view that match the search string.
	 * @param fullTextSearch
	 */
	public void setFullTextSearch(String fullTextSearch) {
		this.fullTextSearch = fullTextSearch;
		viewRetriever = null;
	}

	/**
	 * Set whether to include certain rows in the returned view.
	 * @param includeDocumentRows default value true
	 * @param includeCategoryRows default value false
	 * @param includeTotalRows default value false
	 */
	public void setRowsToInclude(boolean includeDocumentRows, boolean includeCategoryRows, boolean includeTotalRows) {
		this.includeCategoryRows = includeCategoryRows;
		this.includeDocumentRows = includeDocumentRows;
		this.includeTotalRows = includeTotalRows;
	}

	/**
	 * Set whether to include columns in the output if the name of the column is untitled.  The name will be constructed.
	 * @param show invokes desired behavior.  default is false.
	 */
	public void setIncludeUntitledColumns(boolean show) {
		this.includeUntitledColumns = show;
	}

	/**
	 * Use HTTP to access the view as opposed to accessing the view directly. 
	 * @param useHTTP
	 */
	public void setUseHTTP(boolean useHTTP) {
		this.useHTTP = useHTTP;
	}

	/**
	 * Get the value that was set with setServerName()
	 * @return
	 */
	public String getHostServer() {
		return serverName;
	}
	
	/**
	 * Returns the file path of the currently open database.
	 * @return file path
	 */
	public String getDatabaseFilePath() {
		return databaseFilePath;
	}
	
	
	/**
	 * Get the value that was set with setUserName()
	 * @return
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Get the value that was set with setPassword()
	 * @return
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Get the value that was set with setLtpaToken()
	 * @return
	 */
	public String getLtpaToken() {
		return ltpaToken;
	}

	/**
	 * Get the value that was set with setCredsArePoolable()
	 * @return
	 */
	public boolean getCredsArePoolable() {
		return credsArePoolable;
	}

	/**
	 * Get a Session for the logged-in user or create one if necessary.
	 * @return
	 */
	public Session getNotesSession() {
		try {
			if (session == null)
				getNotesSessionInternal();
		}
		catch (NotesException e) { throw new WrappedException(e); }
		return session;
	}
	
	/**
	 * Get the Database for the logged-in user, creating one if necessary.
	 * @return
	 */
	public Database getNotesDatabase() {
		try {
			return openDatabase();
		}
		catch (NotesException e) { throw new WrappedException(e); }
	}

	/**
	 * Get the View for the logged-in user, creating one if necessary.
	 * @return
	 */
	public View getNotesView() {
		try {
			return openView();
		}
		catch (NotesException e) { throw new WrappedException(e); }
	}

	/**
	 * Return all the database names (file paths) that were returned from the Domino server.
	 * @return
	 */
	public List getDatabaseNames() {
		// Any failure yields a list holding only the "" placeholder. That list is not cached.
		try {
			return getDatabaseNamesInternal();
		}
		catch (Exception e) {
			// just return placeholders if an error was encountered
			List results = new ArrayList();
			results.add("");
			return results;
		}
	}
	
	/**
	 * Return all the database names (file paths) that were returned from the Domino server.
	 * @return
	 */
	public List getDatabaseNamesInternal() throws NotesException {
		
		if (databaseNames != null)
			return databaseNames;
			
		// build the default list
		List results = new ArrayList();
		// The leading "" placeholder stays first after sorting.
		results.add("");

		// it seems the best we can do is show an empty list
		if (session == null)
			getNotesSessionInternal();
		// The list is not cached when no session could be obtained, so a later call will try
		// again.
		if (session == null)
			return results;
			
		DbDirectory directory = session.getDbDirectory(null);
		for (Database db = directory.getFirstDatabase(DbDirectory.DATABASE); db != null; db = directory.getNextDatabase()) 
			results.add(db.getFilePath());
		try {
			((Base)directory).recycle();
		}
		catch (Throwable t) {}
		sortCaseInsensitive(results);
		databaseNames = results;
		return results;
	}

	private void sortCaseInsensitive(List list) {
		// Sorting a list that starts with the "" placeholder keeps it first, because an empty
		// string compares lower than any non-empty one.
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				try {
					return o1.toString().compareToIgnoreCase(o2.toString()); 
				}
				catch (Throwable t) {
					// toString on a null element throws, which lands here. Nulls sort after
					// non-null values, and two nulls compare equal because o1 == o2.
					return o1 == o2 ? 0 : o1 == null ? 1 : -1;
				}
			}
			// This only affects comparing comparators with each other, not the sort order.
			public boolean equals(Object obj) {return false;}
		});
	}

	
	/**
	 * Return the names of all the views in the database that is currently identified.
	 * @return
	 */
	public List getViewNames() {
		
		if (viewNames != null)
			return viewNames;
			
		// build the default list
		List results = new ArrayList();
		// The list is cached before it is filled, so a failure leaves the "" placeholder cached
		// until the database changes or cleanup runs.
		viewNames = results;
		results.add("");

		try {
			openDatabase();
			if (db == null)
				return results;
			Vector views = db.getViews();
			for (int i = 0; i < views.size(); i++) {
				View v = (View)views.get(i);
				String name = v.getName();
				if (name == null) continue;
				// Names beginning with "(" are skipped.
				if (name.startsWith("("))  // System view and folder indicators
					continue;
				results.add(v.getName());
			}
		}
		catch (Exception e) {} // just return placeholders if an error was encountered
		sortCaseInsensitive(results);
		return results;
	}

	/**
	 * Get all the categories in the view that is currently open.
	 * @return
	 */
	public List getCategoryNames() {
		
		if (categoryNames != null) 
			return categoryNames;
		
		// category names
		categoryNames = new ArrayList();
		// Placeholder first. The list is cached before it is filled, so a failure keeps just the
		// placeholder.
		categoryNames.add("");
		
		try {
			openView();
			if (viewColumns == null)
				return categoryNames;

			// find the first category column
			ViewColumn categoryColumn = null;
			for (int i = 0; i < viewColumns.size(); i++) {
				ViewColumn column = (ViewColumn)viewColumns.get(i);
				if (column.isCategory()) {
					categoryColumn = column;
					break;
				}
			}
			if (categoryColumn == null)
				return categoryNames;
			
			// get the category names
			int categoryIndex = categoryColumn.getPosition();
			ViewNavigator nav = view.createViewNavMaxLevel(3);
			try {
				for (ViewEntry entry = nav.getFirst(); entry != null; entry = nextCategory(nav, entry)) {
					Vector values = entry.getColumnValues();
					if (values.size() < categoryIndex)
						continue;
						
					// getPosition is 1-based, so a category column at position 2 reads values.get(1).
					// Rows with fewer values than the position are skipped by the size check above.
					Object value = values.get(categoryIndex - 1);
					// Only top-level categories are listed. The navigator walks categories only, so
					// document rows are not visited.
					if ((entry.getIndentLevel() == 0) && (value != null)) 
						categoryNames.add(formatValue(0, value));
				}
			}
			finally {
				try { ((Base)nav).recycle(); } catch (Throwable t) {}
			}
		}
		catch (Exception e) {} // just return placeholders if an error was encountered
		return categoryNames;
	}	

	private ViewEntry nextCategory(ViewNavigator nav, ViewEntry entry) throws NotesException {
		ViewEntry next = nav.getNextCategory();
		try { ((Base)entry).recycle(); } catch (Throwable t) {}
		return next;
	}
  
	private String viewTopElementName;

	private String viewRowElementName;
	
	private String documentElementName;
	
	private boolean includeUnidInDocument;
	
	private boolean omitUrlColumn;

	/**
	 * Get a schema for the currently open view.
	 * @param tnsPrefix the prefix to use if the user didn't supply one.
	 * @param tnsURI the target namespace URI to use if the user didn't supply one.
	 * @return a schema representing the view's sample data
	 */
    public IXml getViewSchema(String tnsPrefix, String tnsURI) {
    	IXml sampleData = XmlUtil.create(viewTopElementName);
       IXml row = sampleData.addChildElement(viewRowElementName);
       try {
       	if (view == null) 
       		openView();
       	row.addChildWithText("UNID", "id");
       	if (! omitUrlColumn)
       		row.addChildWithText("URL", "url");
         Vector columns = view.getColumns();
         for (int i = 0; i < columns.size(); i++) {
            ViewColumn column = (ViewColumn)columns.get(i);
         	String name = getColumnName(column);
            if (name != null)
			    row.addChildWithText(name, "data");
         }
         // A copy of the row is added, so the sample data holds two identical row elements for
         // schema generation.
         sampleData.addChildElement(row.cloneElement());
         IXml schema = SchemaSampleData.createSchemaFromSampleData(sampleData, tnsPrefix, tnsURI);
         
         // add an extra attribute to the row so that category rows can be distinguished from regular rows
         IXml el = schema.findElement("xsd:element[@name=Row]");
         if (el != null) {
         	IXml complexType = el.findElement("xsd:complexType");
         	if (complexType != null) {
         		IXml attr = complexType.addChildElement("xsd:attribute");
         		attr.setAttribute("name", "IsDocumentRow");
         		attr.setAttribute("type", "xsd:string");
         	}
         }
         
         // try to fill in the data types from the first entry's column values
         ViewEntryCollection entries = view.getAllEntries();
         ViewEntry entry = entries.getFirstEntry();
         if (entry != null) {
         	Vector values = entry.getColumnValues();
         	// Column values are matched to view columns by index, and the loop stops at the
         	// shorter of the two. Only DateTime and Double values change the generated type.
         	for (int i = 0; (i < columns.size()) && (i < values.size()); i++)  {
         		ViewColumn column = (ViewColumn)columns.get(i);
         		String type = null;
         		Object value = values.get(i);
         		if (value != null) {
         			if (value instanceof DateTime)
         				type = "xsd:dateTime";
         			else if (value instanceof Double)
         				type = "xsd:double";
         		}
         		if (type != null)
  				   setSchemaType(schema, getColumnName(i), type);
         	}
            try { ((Base)entry).recycle(); } catch (Throwable t) {}
         }
         // cleanup entries
         try { ((Base)entries).recycle(); } catch (Throwable t) {}
		 return schema;
       } 
       catch (NotesException e) { throw new WrappedException(e); }
    }   

    /**
     * Return a schema describing either the specified form or the first document
     * in the currently open view.
     * @param tnsPrefix the Target Namespace Prefix to use if the user didn't supply one.
     * @param tnsURI the Target Namespace URI to use if the user didn't supply one.
     * @param docSchemaFormName the name of the form to use to create the schema.  This value
     * can be null, in which case the first document from the view is used.
     * @return the schema
     */
    public IXml getDocumentSchema(String tnsPrefix, String tnsURI, String docSchemaFormName) {
		try {
			// A non-empty form name takes priority. An unknown form and an empty view both throw,
			// and everything is rethrown as WrappedException.
			if (docSchemaFormName != null && docSchemaFormName.length() > 0) {
				Form form = getNotesDatabase().getForm(docSchemaFormName);
				if (form != null) {
					IXml retval = getSchemaFromForm(form, tnsPrefix, tnsURI);
					try { ((Base) form).recycle(); } catch (Throwable t) {}
					return retval;
                } else {
                    String message =
                        DominoMessages.getString("DominoUtil_error_creating_schema")
                            + docSchemaFormName;
                    throw new RuntimeException(message);
                }
			} else {
				if (view == null) openView();

				// find an arbitrary document
				Document document = view.getFirstDocument();
				if (document == null) {
					String message =
						DominoMessages.getString("DominoUtil_no_documents_in_view")
							+ viewName;
					throw new RuntimeException(message);
				}

				// evaluate the schema from the document
				IXml retval = getSchemaFromDocument(document, tnsPrefix, tnsURI);
				try { ((Base) document).recycle(); } catch (Throwable t) {}
				return retval;
			}
        
		} catch (Exception e) {
			throw new WrappedException(e);
		}
    }
    
    private IXml getSchemaFromDocument(Document document, String tnsPrefix, String tnsURI) throws NotesException {
		IXml sampleData = XmlUtil.create(documentElementName);
	
		if (includeUnidInDocument)
			sampleData.addChildElement(DominoUtil.UNID_ELEMENT);
	
		List items = document.getItems();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			String name = item.getName();
			name = cleanName(name);
			sampleData.addChildElement(name);
		}
		IXml schema = SchemaSampleData.createSchemaFromSampleData(sampleData, tnsPrefix, tnsURI);
		
		// try to fill in the data types, making a best effort to classify items
		items = document.getItems();
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.get(i);
			String name = item.getName();
			name = cleanName(name);
			String type = null;
			Object value = null;
			Vector values = item.getValues();
			if (values.size() > 0)
				value = values.get(0);
			if (value != null) {
				if (value instanceof DateTime)
					type = "xsd:dateTime";
				else if (value instanceof Double)
					type = "xsd:double";
			}
			if (type != null)
				setSchemaType(schema, name, type);
		}
    
		// make each field optional
		IXml xsdElement = schema.findElement("xsd:element/xsd:complexType");
		IXml seq = xsdElement.findElement("xsd:sequence");
		if (seq != null) {
			for (IXml child = seq.getFirstChildElement();
                child != null;
                child = child.getNextSiblingElement()) {
	            child.setAttribute("minOccurs", "0");
        	}
        	return schema;
        }
    
		return schema;
	}

	private IXml getSchemaFromForm(Form form, String tnsPrefix, String tnsURI) throws NotesException {
		IXml sampleData = XmlUtil.create(documentElementName);
	
		if (includeUnidInDocument)
			sampleData.addChildElement(DominoUtil.UNID_ELEMENT);
	
		Vector fields = form.getFields();
		Map subFormFieldMap = null;
		// Fields are added to the sample in reverse of the order getFields returns them.
		for (int i = fields.size() - 1; i >= 0; i--) {
			String name = (String) fields.get(i);
			name = cleanName(name);
			sampleData.addChildElement(name);
		}

		if (sampleData.findElement("Form") == null) {
		}

		IXml schema = SchemaSampleData.createSchemaFromSampleData(sampleData, tnsPrefix, tnsURI);
		for (int i = 0; i < fields.size(); i++) {
			String name = (String) fields.get(i);
			String type = null;
			try {
				int fieldType = form.getFieldType(name);
				// Type 0 means the form cannot say. The field's type is then taken from the
				// subforms of the form's database, and that map is built at most once per call.
				if (fieldType == 0) { // unknown type, look it up in the subforms
					if (subFormFieldMap == null) {
						subFormFieldMap = getSubFormFieldMap(form.getParent());
					}
					// The map is keyed by the raw field name, while the schema is retyped under
					// the cleaned name below.
					Integer mappedType = (Integer)subFormFieldMap.get(name);
					fieldType = mappedType == null ? 0 : mappedType.intValue();
				}
				// These are the same codes showItemInfo labels as date-time (1024) and number
				// (768). Any other type keeps the type generated from the sample.
				if (fieldType == 1024) // date-time
					type = "xsd:dateTime";
				if (fieldType == 768) // number
					type = "xsd:double";
			}
			catch (Throwable t) {} // just ignore properties we cannot conclusively classify
			if (type != null) {
				name = cleanName(name);
				setSchemaType(schema, name, type);
			}
		}
		
		// make each field optional
		IXml xsdElement = schema.findElement("xsd:element/xsd:complexType");
		IXml seq = xsdElement.findElement("xsd:sequence");
		if (seq != null) {
			for (IXml child = seq.getFirstChildElement();
                child != null;
                child = child.getNextSiblingElement()) {
	            child.setAttribute("minOccurs", "0");
        	}
        	return schema;
        }
    
		return schema;
	}
	
	// One must walk through all of the forms to find form information on subforms. 
	private Map getSubFormFieldMap(Database db) throws NotesException {
		Map subFormFieldMap = new HashMap();
        if (db != null) {
	        Vector subForms = db.getForms();
			Iterator i = subForms.iterator();
			while (i.hasNext()) {
				Form form = (Form)i.next();
				if (! form.isSubForm())
					continue;
				Vector fields = form.getFields();
				Iterator j = fields.iterator();
				while (j.hasNext()) {
					String fieldName = (String) j.next();
					int fieldType = form.getFieldType(fieldName);
					// Type-0 entries are never stored, so a later subform with a known type can
					// still supply one. Among known types, the first subform seen wins.
					if (fieldType != 0) { // skip fields whose type is unknown
						if (subFormFieldMap.containsKey(fieldName))
							continue; // only the first subform's metadata will be used in case of conflicts
						subFormFieldMap.put(fieldName, new Integer(fieldType));
					}
				}
			}
			return subFormFieldMap;
		}
		return subFormFieldMap;
	}
	
	@SuppressWarnings("unused")
	private void showItemInfo(Item item) throws NotesException {
	   String type;
	   switch (item.getType()) {
	   case 1076:    type = "Authors";     break;
	   case 1074:    type = "Names";       break;
	   case 1075:    type = "Readers";     break;
	   case 768:     type = "Number or number list";   break;
	   case 1280:    type = "Text or text list";       break;
	   case 1024:    type = "Date-time or range of date-times";   break;
	   case 17:      type = "Assistant information ";   break;
	   case 21:      type = "HTML source text";        break;
	   case 512:     type = "Unavailable type";   break;
	   case 16:      type = "Action CD";    break;
	   case 256:     type = "Error while accessing type ";   break;
	   case 1536:    type = "Formula";   break;
	   case 6:       type = "Icon";      break;
	   case 20:      type = "LotusScript object";     break;
	   case 1085:    type = "Other object";          break;
	   case 0:       type = "Unknown typet";   break;
	   case 15:      type = "Query CD";        break;
	   case 1:       type = "Rich text";       break;
	   case 7:       type = "Link to database, view, or document";      break;
	   case 8:       type = "Signature";      break;  
	   case 14:      type = "User data";      break; 
	   case 4:       type = "Reference to the parent document";     break;
	   case 1792:    type = "User ID name";        break;  
	   case 2:       type = "Collation";       break;  
	   case 1090:    type = "Embedded object ";    break;  
	   case 18:      type = "View map data";    break;
	   case 19:      type = "View map layout";    break;
	   case 1084:    type = "File attachment";     break;  
	   default: type = "Other";
	   }
	   
	   System.out.println("name: " + item.getName() + " type: " + type);
	   if (item instanceof RichTextItem) {
	   	RichTextItem rti = (RichTextItem)item;
	   	System.out.println("rich text: " + rti.getFormattedText(false, 0, 0));
	   }
	}
	
	/**
	 * Retrieve the data from the current view.
	 * @return
	 */
	public IXml getViewData() {
    	return getViewRetriever().getData();
	}

	/**
	 * Retrieve a portion of the data from the current view.
	 * @param startRow
	 * @param rowCount
	 * @return 
	 */
	public IXml getViewData(int startRow, int rowCount) {
    	return getViewRetriever().getData(startRow, rowCount);
	}
	
	/**
	 * Retrieve the DominoViewRetriever that will return data corresponding to the values set into this DominoUtil by the caller.
	 * The retriever is cleaned up automatically by cleanup() and reused as long as the same set of values remain set in 
	 * DominoUtil.
	 * @return
	 */
	public DominoViewRetriever getViewRetriever() {

		// reuse the view retriever if one exists
		if (viewRetriever != null)
			return viewRetriever;

		// create a view retriever
    	try {
    		if (view == null) 
    			openView();
    		// The first match decides the retriever: full-text search, then category, then HTTP,
    		// then category or total rows (with a null category), else the full view. The result
    		// is cached until setCategory, setFullTextSearch, setViewName, setDatabaseName or
    		// cleanup clears it. setRowsToInclude and setUseHTTP do not clear it, so their values
    		// only apply to a retriever built later.
    		if (fullTextSearch != null) 
		    	viewRetriever = new DominoFullViewRetriever(this, view, fullTextSearch);
		    else if (category != null) 
	    		viewRetriever = new DominoCategoryViewRetriever(this, view, category, includeDocumentRows, includeCategoryRows, includeTotalRows);
		    else if (useHTTP) 
		    	viewRetriever = new DominoHTTPViewRetriever(this, view);
		    else if (includeCategoryRows || includeTotalRows) 
	    		viewRetriever = new DominoCategoryViewRetriever(this, view, category, includeDocumentRows, includeCategoryRows, includeTotalRows);
		    else 
	    		viewRetriever = new DominoFullViewRetriever(this, view, null);
    	}
    	catch (NotesException e) { throw new WrappedException(e); }
    	return viewRetriever;
	}
	
	/**
	 * Given a column index, return the column name.  The index is zero-based.
	 * @param columnIndex
	 * @return
	 * @throws NotesException
	 */
	public String getColumnName(int columnIndex) throws NotesException {
		// Zero-based index into viewColumns. Returns null for hidden columns.
		ViewColumn column = (ViewColumn) viewColumns.get(columnIndex);
		return getColumnName(column);
	}


	/**
	 * Given an item name, return the name of the column that shows it.
	 * @param itemName
	 * @return column name otherwise null if not found
	 * @throws NotesException
	 */
	public String findColumnName(String itemName) throws NotesException {
		for (int i=0;i<viewColumns.size();i++) {
			ViewColumn column = (ViewColumn) viewColumns.get(i);
			// Item names are compared exactly, including case.
			if (itemName.equals(column.getItemName())) {
				return getColumnName(i);
			}
		}
		return null;
	}
	
	/**
	 * Return all the column names from the currently open view.
	 * @return
	 */
	public Vector getColumnNames() {
    	// Hidden columns appear as null entries so that positions line up with column indexes.
    	Vector v = new Vector();
		try {
			openView();
			if (viewColumns == null)
				return v;
	        for (int i = 0; i < viewColumns.size(); i++) 
	        	v.add(getColumnName(i));
	        return v;
		}
		catch (Exception e) {} // just return placeholders if an error was encountered
        return v;
    }
    
    /**
     * Get the names of all the forms in the currently open database.
     * @return
     */
    public Vector getFormNames() {
    	Vector v = new Vector();
    	// "" placeholder first, kept at the front by the sort.
    	v.add("");
		try {
	        openDatabase();
			if (db == null)
				return v;
	        Vector forms = db.getForms();
	        for (int i = 0; i < forms.size(); i++) {
	        	Form form = (Form)forms.get(i);
	        	v.add(form.getName());
	        }
		}
		catch (Exception e) {} // just return placeholders if an error was encountered
		sortCaseInsensitive(v);
        return v;
    }

    /**
     * Get the names of all the agents in the currently open database.
     * @return
     */
    public Vector getAgentNames() {
    	Vector v = new Vector();
    	v.add("");
		try {
			openDatabase();
			if (db == null)
				return v;
	        Vector agents = db.getAgents();
	        for (int i = 0; i < agents.size(); i++) {
	        	Agent agent = (Agent)agents.get(i);
	        	// Only public agents are listed.
	        	if (agent.isPublic())
		        	v.add(agent.getName());
	        }
		}
		catch (Exception e) {} // just return placeholders if an error was encountered
		sortCaseInsensitive(v);
        return v;
    }
    
    /**
     * Format the specified value for display.
     * @param value
     * @return
     */
    public String formatValue(int columnIndex, Object value) {
        // Doubles are formatted in the default locale without grouping, so 12345.5 gives "12345.5"
        // rather than "12,345.5". Any other value uses toString, so value must not be null.
        if (value instanceof Double) {
			NumberFormat formatter = NumberFormat.getNumberInstance();
			formatter.setGroupingUsed(false);
			return formatter.format(((Double)value).doubleValue());
        }
         
        else return value.toString();
    }
      
    /**
     * Only top-level xsd:element children whose name attribute matches exactly are retyped. A null
     * name changes nothing.
     */
    private void setSchemaType(IXml schema, String columnName, String type) {
       if (columnName == null) return;
       for (IXml el = schema.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
       	if (el.getName().equals("xsd:element") && columnName.equals(el.getAttribute("name")))
       	   el.setAttribute("type", type);
       }
    }

    @SuppressWarnings("unused")
	private void addSchemaAttribute(IXml xsdElement, String attributeName) {
        IXml complexType = xsdElement.findElement("xsd:complexType");
        IXml attr = complexType.addChildElement("xsd:attribute");
        attr.setAttribute("name", attributeName);
        attr.setAttribute("type", "xsd:string");
    }
    
   /**
    * Get a usable column name for the supplied column.
    * @param column
    * @return
    * @throws NotesException
    */
   private String getColumnName(ViewColumn column) throws NotesException {
      if (column.isHidden()) return null;                 
      String name = column.getTitle();
      if (name != null)
      	 name = name.trim();
      if ((name != null) && (name.length() > 0)) {
      	 name = cleanName(name);
      	 if (name != null)
      	 	return name;
      }
      name = column.getItemName();
      if (name != null)
      	 name = name.trim();
      if (includeUntitledColumns && (name != null) && name.startsWith("$")) 
      	name = StringUtil.strcat("column_", Integer.toString(column.getPosition()));
      if ((name == null) || (name.length() == 0) || name.startsWith("$"))
      	 return null;
      name = StringUtil.replace(name, "$", "_");
      // Hidden columns never get a name, and callers treat null as "leave this column out". A
      // trimmed title wins. Otherwise the item name is used: "$"-prefixed item names are dropped,
      // or become "column_" plus the 1-based position (position 4 gives "column_4") when untitled
      // columns are included. Other "$" become "_", so "Total$Sales" becomes "Total_Sales".
      return cleanName(name);
   }
    
    /**
     * Turns Domino column names and item names into valid schema names.
     * @param name
     * @return the cleaned name, or null if nothing usable remains
     */
    public String cleanName(String name) {
      // Spaces and "$" become "_", then every char that is not a Java identifier part is dropped,
      // so "Release Date (US)" becomes "Release_DateUS". Returns null when nothing is left, and
      // callers must allow for that.
      name = StringUtil.replace(name, " ", "_");
      name = StringUtil.replace(name, "$", "_");
      StringBuffer buff = new StringBuffer(name.length());
      for (int i = 0; i < name.length(); i++) {
      	 char ch = name.charAt(i);
      	 if (Character.isJavaIdentifierPart(ch))
      	 	buff.append(ch);
      }
      if (buff.length() == 0)
      	 return null;
      return buff.toString();
    }

	private void getNotesSessionInternal() throws NotesException {
       // An LTPA token takes precedence, and credsArePoolable is ignored in that case.
       if (ltpaToken != null)
       	  sessionWrapper = DominoSessionPool.getSession(serverName, ltpaToken);
       else
	      sessionWrapper = DominoSessionPool.getSession(serverName, userName, password, credsArePoolable);
       // The session is taken from the wrapper so cleanup can return the wrapper to the pool.
       session = sessionWrapper.getSession();
	}

	private Database openDatabase() throws NotesException {
       if (session == null)
   	      getNotesSessionInternal();
       if (db != null)
       	  return db;
       // An empty database name yields null, and callers check db for null. The file path is
       // recorded only once a database opens.
       if ((databaseName == null) || (databaseName.length() == 0))
       	  return null;
   	   db = session.getDatabase(null, databaseName);
   	   // A database handle that is not open is reported as an error instead of being cached for
   	   // later calls.
   	   if (! db.isOpen()) {
             db = null;
             String message = DominoMessages.getString("DominoUtil_database_cannot_be_opened_1") + databaseName + DominoMessages.getString("DominoUtil_database_cannot_be_opened_2");
             throw new RuntimeException(message);
   	   }
   	   databaseFilePath = db.getFilePath();
   	   return db;
	}
	
	private View openView() throws NotesException {
       openDatabase();
       if (view != null)
       	  return view;
       // An empty view name yields null without throwing. A named view that cannot be found throws
       // with the view and database names.
       if ((viewName == null) || (viewName.length() == 0))
       	  return null;
   	   view = db.getView(viewName);

	   if (view == null) {
		   String msg = DominoMessages.getString("DominoUtil_unable_to_open_view_in_database"); //$NON-NLS-1$
		   String message = MessageFormat.format(msg, new Object[] { viewName, databaseName });
		   throw new RuntimeException(message);
	   }
   	   // viewColumns is filled only here, so any index-based column lookup requires the view to
   	   // have been opened.
   	   viewColumns = view.getColumns();
   	   return view;
	}

	@SuppressWarnings("unused")
	private void showDocInfo(Document document) throws NotesException {
    	System.out.println(document.generateXML());
    	String formName = document.getItemValueString("Form");
    	System.out.println("form: " + formName);
    	Form form = db.getForm(formName);
    	System.out.println(form.toString());
    }

	public String getDocumentElementName() {
		return documentElementName;
	}

	public void setDocumentElementName(String documentElementName) {
		this.documentElementName = documentElementName;
	}

	public boolean isIncludeUnidInDocument() {
		return includeUnidInDocument;
	}

	public void setIncludeUnidInDocument(boolean includeUnidInDocument) {
		this.includeUnidInDocument = includeUnidInDocument;
	}

	public String getViewRowElementName() {
		return viewRowElementName;
	}

	public void setViewRowElementName(String viewRowElementName) {
		this.viewRowElementName = viewRowElementName;
	}

	public String getViewTopElementName() {
		return viewTopElementName;
	}

	public void setViewTopElementName(String viewTopElementName) {
		this.viewTopElementName = viewTopElementName;
	}
    
    /**
     * Whether to omit the URL column from the view schema.
     */
	public boolean getOmitUrlColumn() {
		return omitUrlColumn;
	}

	public void setOmitUrlColumn(boolean omitUrlColumn) {
		this.omitUrlColumn = omitUrlColumn;
	}
}
