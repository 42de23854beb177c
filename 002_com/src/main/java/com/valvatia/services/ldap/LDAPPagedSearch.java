/*
 * Pages through LDAP search results for a client, using server-side sort and virtual list view
 * request controls when the server advertises both, and otherwise a SimulatedVirtualListView that
 * caches results in a temp file. A caller gets an instance from getInstance and calls
 * updateSearchParms, which parses the page inputs, probes the server's supported controls and sets
 * the request controls. It then calls search, then updateResults, then saveLPSContextToSession so
 * a later request can continue. The continuation is a VLVContext stored in the session under the
 * ContextID; for simulated results its VLVCID bytes are the cache file's path. A PageSize of -1
 * ends the search, removing the cache file and the session entry.
 */
package com.valvatia.services.ldap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.engine.ServiceSession;
import com.valvatia.engine.SessionState;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.MissingInputException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.dsml.DSMLSearchControl;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortResponseControl;
import com.sun.jndi.ldap.ctl.VirtualListViewControl;
import com.sun.jndi.ldap.ctl.VirtualListViewResponseControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class LDAPPagedSearch {

		/**
		 * These three are shared by all instances: uniqueID reads rnd and increments VLVCount
		 * while holding synch, so concurrent requests get distinct context IDs.
		 */
		private static Random rnd;
		private static int VLVCount = 0;
		private static Object synch;
		
	

	/* The methods of this class allow clients to page their way through an LDAP directory using LDAPv3 server side sort controls and VirtualListViews.
	 * 
	 * Some LDAP servers do not support VirtualListViews or sort controls. In that case a simulated VirtualListView is built on the server side
	 * from search results cached in a temporary file, so a client application does not need to be aware of whether its requests are being
	 * handled by "real" VirtualListViews or serviced from cached search results.
	 * 
	 * OrderBy (string).   This is the name of the attribute on which the response set will be sorted.
	 *                     If it is omitted, the first of the ReturningAttributes is used; if there is none a NamingException is thrown.
	 *                              
	 * ContextID (string). A ContextID of "0" means that this request starts a new search. The response then carries a unique
	 *                     ContextID that starts with "DSMLSearchVLV" and can be sent back to continue the same search
	 *                     from the context stored in the session.
	 * 
	 * The maximum number of entries cached for a simulated VirtualListView is set with the property
	 *                     valvatia.directory.ldap.simulatedVLVMaxSize (default 500).
	 * 
	 * An IncompleteSearchResults tag will be present in the outputs if a simulated VirtualListView reached that maximum.
	 * A NonSortedResults tag will be present in the outputs if the results could not be sorted on the LDAP server.
	 */
	
	
    public static final String pageSizeID = "PageSize";
    public static final String jumpToID = "JumpTo";
    public static final String orderByID = "OrderBy";
    public static final String contextID = "ContextID";
    public static final String offsetID = "Offset";
    public static final String listSizeID = "ListSize";
    public static final String incompleteSearchResultsID = "IncompleteSearchResults";
    public static final String nonSortedResultsID = "NonSortedResults";
    
     protected static int DEFAULT_PAGE_SIZE = 20;
    protected static int DEFAULT_MAX_CACHE_SIZE = 500;
    /**
     * Entry cap passed to each SimulatedVirtualListView; a cache that holds exactly this many
     * entries is reported as incomplete.
     */
    protected static int maxEntriesInSimulatedVLV;
    protected static boolean serverSideSortingIsDisabled;
    protected static boolean vlvIsDisabled;
    /**
     * Set to true by the restoring constructors for a cached continuation, and by
     * getSupportedCtrls whenever the server lacks either control; nothing in this class sets it
     * back to false.
     */
    protected  boolean resultIsSimulated = false;
    
    protected static final String disableServerSideSortingKey
		 = "valvatia.directory.ldap.disableServerSideSorting";
    protected static final String forceSimulatedVirtualListView
		  = "valvatia.directory.ldap.forceSimulatedVirtualListView";
    protected static final String simulatedVLVMaxSize
		 = "valvatia.directory.ldap.simulatedVLVMaxSize";
    
    protected SimulatedVirtualListView simulatedVLV = null;
    
  
    protected String pagingContext;	
    protected int pagingOffset;	
    protected int pageSize;		
    protected String pageJumpTo;		
    protected String orderBy;		
    protected LdapContext ctx;	
    protected boolean virtualListViewControlSupported = false;
    protected boolean sortControlSupported = false;
    protected VirtualListViewControl vctl = null;
    /**
     * VLVCID holds the server's VLV context ID, "0", or the bytes of a cache file path. prevVLVCID
     * keeps the restored array so that saveLPSContextToSession can tell, by reference, whether
     * this request replaced it.
     */
    private byte[] VLVCID=null;
    private byte[] prevVLVCID=null;
    private SessionState session;
    /**
     * Last offset and list size written to the outputs, returned by getOffset and getListSize.
     */
    private int resultCurrentOffSet=0;
    private int resultCurrentListSize=0;
    public static final String strReturningAttributes = "ReturningAttributes";
    
    static {
    	maxEntriesInSimulatedVLV = DEFAULT_MAX_CACHE_SIZE;
		rnd = new Random(System.currentTimeMillis());
		synch = new Object();
		
		// get the properties
		String value =
			BSConfig.getProperty(forceSimulatedVirtualListView);
		if (value != null && value.equalsIgnoreCase("true"))
			vlvIsDisabled = true;
		else
			vlvIsDisabled = false;

		value = BSConfig.getProperty(disableServerSideSortingKey);
		if (value != null && value.equalsIgnoreCase("true"))
			serverSideSortingIsDisabled = true;
		else
			serverSideSortingIsDisabled = false;
			
		value = BSConfig.getProperty(simulatedVLVMaxSize);
		if (value != null && value.length() > 0) {
			try {
				maxEntriesInSimulatedVLV = Integer.parseInt(value);
			} catch (NumberFormatException nfe) {
				maxEntriesInSimulatedVLV = DEFAULT_MAX_CACHE_SIZE;
			}
		}
	}
    
    
		/**
		 * Continuation state stored in the session; writeObject and readObject serialize only the
		 * ID bytes and the simulated flag.
		 */
		public class VLVContext implements Serializable {
    		
    		public byte[] VLVCID;
			public boolean resultIsSimulated;
			
			VLVContext(byte[] cid,boolean simulated) {
				VLVCID= cid;
				resultIsSimulated=simulated;
    		}
    		private void writeObject(ObjectOutputStream out) throws IOException {
	    		out.writeObject(VLVCID);
	    		out.writeBoolean(resultIsSimulated);
	    	}
    		
			private void readObject(ObjectInputStream in)
				throws IOException, ClassNotFoundException {
				VLVCID= (byte[]) in.readObject();
				resultIsSimulated=in.readBoolean();
			}
			
			/**
			 * When a simulated context is finalized, its cache file is deleted if it still exists;
			 * SimulatedVLVFileCache also removes such files once they are older than an hour.
			 */
			protected void finalize() throws Throwable {
    			if (resultIsSimulated) { // delete temporarily cached results
    				File resultFile = new File(new String(VLVCID));
					if (resultFile.exists()) {
						resultFile.delete();
					}
    				
    			}
    		}
			
    }
    
    /**
     * Starts a fresh search: VLVCID stays null, so getContext reports "0" until results are
     * processed.
     */
    private LDAPPagedSearch(DirContext ctx, SessionState session) {
		this.ctx = (LdapContext)ctx;
		this.session=session;
    }
    
     
    /**
     * Restores a continuation. For a simulated one the cache file must still exist; if it is gone,
     * the error is logged and resultIsSimulated stays false, so this request probes the server
     * again.
     */
    private LDAPPagedSearch(DirContext ctx,SessionState session,VLVContext context) {
		this.ctx = (LdapContext)ctx;
		this.session=session;
    	if (context.resultIsSimulated) {
    		String fileName = new String(context.VLVCID);
			File resultFile = new File(fileName);
			if (resultFile.exists()) {
				VLVCID=context.VLVCID;
				prevVLVCID=context.VLVCID;
				resultIsSimulated=true;
			} else {
				LogEvent.writeLogEntry(16778244L,
							 "DSMLSearch Error locating cached results: "+fileName);
			}
			
		}
		else{
				VLVCID=context.VLVCID;
				prevVLVCID=context.VLVCID;
		}
    }
    
     /**
      * Restores from a raw context string without a session. A simulated context is accepted only
      * if it names an existing file directly inside the temp cache directory. getBytes uses the
      * platform charset, which matches the new String(VLVCID) calls elsewhere.
      */
     private LDAPPagedSearch(DirContext dirCtx, String VLVContext, boolean isResultIsSimulated) {
		this.ctx = (LdapContext)dirCtx;
		if (isResultIsSimulated) {
    		String fileName = new String(VLVContext);
			File resultFile = new File(fileName);
			if (isCachedResultFile(fileName) && resultFile.exists()) {
				VLVCID=VLVContext.getBytes();
				prevVLVCID=VLVContext.getBytes();
				resultIsSimulated=true;
			} else {
				LogEvent.writeLogEntry(16778244L,
							 "DSMLSearch Error locating cached results: "+fileName);
			}
			
		}
		else{
				VLVCID=VLVContext.getBytes();
				prevVLVCID=VLVContext.getBytes();
		}
    }
	
    
    /**
     * Returns null when the inputs carry no ContextID. "0" starts a new search; any other value
     * must be a session key, or MissingInputException is thrown.
     */
    public static LDAPPagedSearch getInstance(DirContext ctx,ITaggedData inputs,SessionState session) throws MissingInputException {
    	if (ctx==null) 
    		throw new MissingInputException("Can't search with a null DirContext");
    	
    	LDAPPagedSearch prevSearch = null;
		String strContext = inputs.getElementTextValue(contextID);
			
		if (strContext!=null){
			if (strContext.equals("0")) {
					prevSearch = new LDAPPagedSearch(ctx,session);
					
			} else {
				VLVContext prevContext = (VLVContext)session.getSessionData(strContext);
				if (prevContext == null)
					throw new MissingInputException("Error locating persistent search context");
					
				prevSearch =  new LDAPPagedSearch(ctx, session,prevContext);
			}
		}
		return  prevSearch;    	
    }
    
    /**
     * Session-free variant: the caller passes the context string and says whether it names cached
     * results. A null context again gives null.
     */
    public static LDAPPagedSearch getInstance(DirContext dirCtx,
										String context, 
										boolean isResultIsSimulated
										)  throws MissingInputException{
		LDAPPagedSearch prevSearch = null;
		if (context!=null){
			if (context.equals("0")) {
					prevSearch = new LDAPPagedSearch(dirCtx,null);
					
			} else {
				prevSearch = new LDAPPagedSearch(dirCtx, context,isResultIsSimulated);
			}
		}
		return  prevSearch;
	}
    
    
    /**
     * Order matters here. parseInputs runs before getSupportedCtrls, so on a new search
     * resultIsSimulated is still false and a VirtualListViewControl is built; getSupportedCtrls
     * may then switch to simulation, and setCtrls attaches the VLV control only when both controls
     * are supported.
     */
    public void updateSearchParms( ITaggedData inputs) throws NamingException,
    								      InvalidAttributeValueException,
    								      IOException{
    	parseInputs(inputs);
    	 getSupportedCtrls();
      	setCtrls();
    	
    }
    
    public void updateSearchParms( DSMLSearchControl sCtrls) throws NamingException,
    								      InvalidAttributeValueException,
    								      IOException{
    	parseInputs(sCtrls);
    	 getSupportedCtrls();
      	setCtrls();
    	
    }
    
    /**
     * With simulated results, the first call creates a cache file and fills it from the search,
     * while later calls, or a view reopened in parseInputs2, page the cached entries. Otherwise
     * the search goes straight to the LdapContext with the request controls from setCtrls. A
     * non-empty JumpTo takes precedence over the offset.
     */
    public NamingEnumeration search(String searchContext, String filter, SearchControls constraints) throws NamingException {
	
	NamingEnumeration answer = null;
	
	// A page size of -1 is the client's request to end the search; nothing is searched and null is
	// returned.
	if (pageSize == -1) {
		terminateSearch();
		return null;
		}	
			if (resultIsSimulated)  {
				if (simulatedVLV == null) { // first request: create the simulated VLV
			
					try{
					 		// VLVCID now refers to a new array, so saveLPSContextToSession will
					 		// store this context.
					 		String fileName = SimulatedVLVFileCache.generateTempFileName();
			 			VLVCID = fileName.getBytes();
					 					
							simulatedVLV = new SimulatedVirtualListView(ctx, 
										searchContext, 
										filter, 
										constraints, 
										sortControlSupported,
										orderBy,
										maxEntriesInSimulatedVLV,
										new String(VLVCID)
										);
					 		}
					 		catch(IOException ioe){
					 			throw new NamingException("Error creating SimulatedVirtualListView: " + ioe);
					 		}
					}
			
			
					if (pageJumpTo!=null && pageJumpTo.length()>0) {
						answer  = simulatedVLV.getEntries(pageJumpTo, pageSize);}
					else{
						answer = simulatedVLV.getEntries(pagingOffset, pageSize);
					}
			}
			else
					answer = ctx.search(searchContext,filter,constraints);
		
		return answer;
    }
    
    
    /**
     * A new search gets an ID such as "DSMLSearchVLV123-0" from uniqueID. That ID becomes both the
     * ContextID output and the session key, so this must run before saveLPSContextToSession.
     */
    public void updateResults(TaggedData outputs) throws NamingException {
    	
    	if (pagingContext.equals("0"))
    		pagingContext = uniqueID();
    	
    	processResponseControls(outputs);
    	  	
    }
    
    
    /**
     * This compares array references, not contents. The context is stored only when VLVCID was
     * replaced during this request, by a new cache file or by a server response ID.
     */
    public void saveLPSContextToSession(SessionState session) throws NamingException{
    	if (prevVLVCID != VLVCID && session != null)
    		session.setSessionData(pagingContext,new VLVContext(VLVCID,resultIsSimulated));
    }
    
    /**
     * Drops the simulated view and its cache file, then removes the session entry keyed by
     * pagingContext.
     */
    public void terminateSearch(){
    	if (resultIsSimulated) {
    		simulatedVLV= null;
	    	deleteSimulatedCacheFile();
    	}
    	freeSessionObject();
    } 	
 
    
    /**
     * ContextID is written before anything else. Simulated views report their own size and offset;
     * otherwise the server's response controls supply them.
     */
    private void processResponseControls(TaggedData outputs) throws NamingException{
    			
		TaggedData cidtd  = outputs.addElement(contextID);
		cidtd.replaceTextValue(pagingContext);
	
	if(simulatedVLV!=null){
		appendSimulatedResults(outputs);
	}
	else {

		Control[ ] controls = ctx.getResponseControls();
		if( controls != null ) {
			for( int i = 0; i < controls.length; i++ ) {
			
				if(controls[i] instanceof VirtualListViewResponseControl) {
					VirtualListViewResponseControl vlvrc =
						(VirtualListViewResponseControl)controls[i];
					int rc;
					// A non-zero VLV result code aborts with the control's own exception, or with
					// a generic one that carries the code.
					if((rc = vlvrc.getResultCode()) != 0) 
						{
							NamingException e = vlvrc.getException();
							if (e != null) {
								throw e;
							} else {
								throw new NamingException("Error producing VirtualListView (" + vlvrc.getResultCode() +")");
								}
						}
					VLVCID = vlvrc.getContextID();
					// VLVCID is reset to "0" whenever a session is attached or the server sent no
					// context ID, so only session-free callers see the server's ID through
					// getContext.
					if (session!=null || VLVCID==null)
							VLVCID= new String("0").getBytes();
					int offset = vlvrc.getTargetOffset();
					int listSize = vlvrc.getListSize();
							
					resultCurrentOffSet=offset;
					resultCurrentListSize=listSize;
					TaggedData td = outputs.addElement(listSizeID);
					td.replaceTextValue(new Integer(resultCurrentListSize).toString());
					td = outputs.addElement(offsetID);
					td.replaceTextValue(new Integer(resultCurrentOffSet).toString());
				}

				else if(controls[i] instanceof SortResponseControl) {
					// just pulling off the error message
					//there are more data in the SortControlResponse class
					SortResponseControl src =
						(SortResponseControl)controls[i];
					// An unsorted response adds NonSortedResults and logs the server's code and
					// attribute, but the request still succeeds.
					if(!src.isSorted()) {
						outputs.addElement(nonSortedResultsID);
						
						LogEvent.writeLogEntry(16778244L,
							 "DSMLSearch LDAP server reported error sorting: error " + src.getResultCode() + " on attribute '" + src.getAttributeID() + 
							 "'");
					}
				}
			}
				
		}
	}
    }
    
    public int getOffset(){
    	return resultCurrentOffSet;
    }
    
    public String getContext(){
    	String context=null;
    	if (VLVCID==null)
    		context="0";
    	else 
    		context = new String(VLVCID);
    		 
    	return context;
    }
    
    public int getListSize(){
    	return resultCurrentListSize;
    }
    
    public boolean  getResultIsSimuated(){
    	return resultIsSimulated;
    }
    
private void appendSimulatedResults(TaggedData outputs) throws NamingException{

	TaggedData td = outputs.addElement(listSizeID);
	resultCurrentListSize=simulatedVLV.size();
	td.replaceTextValue(new Integer(resultCurrentListSize).toString());
	
	td = outputs.addElement(offsetID);
	resultCurrentOffSet = simulatedVLV.currentOffset();
	td.replaceTextValue(new Integer(resultCurrentOffSet).toString());

	// Reaching the cap exactly is treated as truncation: with the default 500, a 500-entry cache
	// is marked IncompleteSearchResults, and also NonSortedResults when the server could not sort.
	if(simulatedVLV.size() == maxEntriesInSimulatedVLV
		) {
			td = outputs.addElement(incompleteSearchResultsID);
		if(!sortControlSupported)
			td = outputs.addElement(nonSortedResultsID);
	}
}
    
    private void parseInputs(ITaggedData inputs) throws NamingException{
		
		pagingContext = inputs.getElementTextValue(contextID);
	
	    calcPageSize(inputs.getElementTextValue(pageSizeID));
		
		calcStartOffset(inputs);
		calcSortOrder(inputs);	
		// The client's list size estimate for an offset-based VLV request; it is 0 when missing or
		// unparsable.
		int listSize = parseInt(inputs.getElementTextValue(listSizeID)); 
		parseInputs2(listSize);
  	} 
  	
  	private void parseInputs(DSMLSearchControl sCtrls)throws NamingException {
		pagingContext = sCtrls.getVLVContext();
		pageSize = sCtrls.getVLVPageSize();
		if(pageSize == 0)
			pageSize= DEFAULT_PAGE_SIZE;	
		
		pageJumpTo = sCtrls.getVLVJumpTo();
		// Only a null JumpTo selects offset paging here; offsets below 1 are raised to 1, the
		// first entry.
		if(pageJumpTo == null) {
			pagingOffset = sCtrls.getVLVOffset();
			if(pagingOffset < 1)
				pagingOffset = 1;	
		}
		orderBy = sCtrls.getVLVorderBy();
		if(orderBy == null) {
			String[] returnAttrs = sCtrls.getAttributesToReturn();
			// A "*" list names no single attribute to sort on.
			if(returnAttrs == null || returnAttrs.length == 0 || returnAttrs[0].equals("*"))
				throw new NamingException("Error, an order by attribute must be specified for the Virtual List View");
			orderBy = returnAttrs[0];
		}
		int listSize = sCtrls.getVLVListSize();
		parseInputs2(listSize);
		
		}
  	
  	private void parseInputs2(int listSize) throws NamingException {
  		// For a terminating request no view or control is built.
  		if (pageSize == -1)
			return;

			try{ 
				// At this point resultIsSimulated can only come from a restored context. The
				// cached file must sit directly in the temp directory before
				// SimulatedVirtualListView reopens it.
				if (resultIsSimulated) {
					if (!isCachedResultFile(new String(VLVCID)))
						throw new FileNotFoundException(new String(VLVCID));
					simulatedVLV= new  SimulatedVirtualListView(new String(VLVCID),orderBy);
				}
				else if (pageJumpTo==null || pageJumpTo.length()<=0) {
				 		// A before count of 0 and an after count of pageSize-1 give exactly one
				 		// page starting at the target. For example, pageSize 20 with offset 41
				 		// asks for entries 41 through 60. The final true marks the control
				 		// critical.
				 		vctl=new VirtualListViewControl(pagingOffset, listSize,0,pageSize-1,true);
				}
				else{
					 // Jump-to form: the target is located by the given sort-key value, and the
					 // page runs from there.
					 vctl=new VirtualListViewControl(pageJumpTo,0,pageSize-1,true);
				}
			}
			catch(ClassNotFoundException  cnfe){
				throw new NamingException("Error locating cached result set: "+cnfe);
			}
			catch(FileNotFoundException  fnfe){
				throw new NamingException("Error locating cached result set: "+fnfe);
			}
			catch(IOException ioe){
				throw new NamingException("Error creating VirtualListView control: " + ioe);
			}
		 
  	}
  	
  	private void calcSortOrder(ITaggedData inputs)throws NamingException{
  		
  		orderBy = inputs.getElementTextValue(orderByID);
		
		if(orderBy == null || orderBy.length() == 0){
			orderBy  = getDefaultSortKey(inputs);
			if(orderBy == null || orderBy.length() == 0)
				throw new NamingException("You must specify the OrderBy attribute");
		}

	
  	}

  	/**
  	 * The text is parsed as a float and truncated, so "20.9" gives 20 and "-1" gives -1. Null or
  	 * unparsable text gives 0.
  	 */
  	private int parseInt(String intString){
  		int result=0;
  		try {
  			if (intString!=null)
  				result = (int)Float.parseFloat(intString);
  		}
  		catch(java.lang.NumberFormatException ignore) {}
  		return result;
  	}
  	
  	private void calcStartOffset(ITaggedData inputs){
  		pageJumpTo = inputs.getElementTextValue(jumpToID);
  		
  		if(pageJumpTo == null || pageJumpTo.length() == 0) {
  			String offsetString = inputs.getElementTextValue(offsetID);
  			pagingOffset = parseInt(offsetString);
  			if(pagingOffset < 1)
  				pagingOffset = 1;	
  		}
  		
  	}
 	
 	/**
 	 * A page size of 0, including a missing or unparsable one, becomes 20.
 	 */
 	private void calcPageSize(String strSize) {
 		
 		pageSize = parseInt(strSize);
		if(pageSize == 0)
			pageSize= DEFAULT_PAGE_SIZE;	
 	}
 	

 	/**
 	 * Both controls are critical. With only sort support, only the sort control is set; with
 	 * neither, no control is set here.
 	 */
 	private void setCtrls() throws IOException, NamingException{
 		SortControl sctl;
 		 if(sortControlSupported && virtualListViewControlSupported) {
			sctl = new SortControl(new String[] { orderBy },true);
			ctx.setRequestControls(new Control[]{sctl, vctl});
		} else if(sortControlSupported) {
			sctl = new SortControl(new String[] { orderBy },true);
			ctx.setRequestControls(new Control[]{sctl});
		}
 	} 	
	
 	/**
 	 * Reads supportedControl from the root DSE at the provider URL's host and port, defaulting the
 	 * port to 389. Lookup errors are logged and leave both flags false, which forces simulation.
 	 */
 	private void getSupportedCtrls(){
	 	try {
			// get supportedcontrol attribute from DSA's root DSE
			Hashtable ht = ctx.getEnvironment();
			String factory = (String)ht.get(ctx.INITIAL_CONTEXT_FACTORY);
			// skip the root DSE lookup for the LDIF provider
			if(!factory.equals("com.tb.provider.LdifInitCtxFactory")) {
				
				String providerUrl = (String)ht.get(ctx.PROVIDER_URL);
				URL url = new URL(providerUrl);
				String host = url.getHost();
				int port = url.getPort();
				// if port in URL wasn't specified then get default
				if(port == -1)
					port = 389;
				// read the attribute
				Attributes attrs = ctx.getAttributes(
					"ldap://" + host + ":" + port,
					new String[] { "supportedcontrol" });
				Attribute attr = attrs.get("supportedControl");
				// see if required OIDs are supported
				if(attr != null) {
					if(attr.contains("1.2.840.113556.1.4.473"))
						sortControlSupported = true;
					if(attr.contains("2.16.840.1.113730.3.4.9"))
						virtualListViewControlSupported = true;
				}
			}
		}
		catch(MalformedURLException mue) {
			LogEvent.writeLogEntry(16778244L,
							 "DSMLSearch Error determining supported controls: "+mue);
		}
		catch(NamingException ne) {
			LogEvent.writeLogEntry(16778244L,
							 "DSMLSearch Error determining supported controls: "+ne);
		}
	
		// allow the properties file to override determinations
		if(sortControlSupported && serverSideSortingIsDisabled)
			sortControlSupported = false;
		if(virtualListViewControlSupported && vlvIsDisabled)
			virtualListViewControlSupported = false;
	
		// without both a virtual list view and a sort control, simulate the result
		if (!(virtualListViewControlSupported && sortControlSupported))
			resultIsSimulated=true;
			
 	}
 	
 		
	/**
	 * Returns the first whitespace-separated name, so "cn mail" sorts on cn. A missing value or
	 * exactly "*" gives null, which calcSortOrder turns into an exception.
	 */
	private String getDefaultSortKey(ITaggedData inputs) throws NamingException {
		String strAttributes = inputs.getElementTextValue("ReturningAttributes");
		if(strAttributes == null || strAttributes.equals("*")) 
			return null;
		else {
			//return first in list
			StringTokenizer strTok = new StringTokenizer(strAttributes);
			if(strTok.countTokens() > 0) 
				return strTok.nextToken(); 	
		
		}
		return null;
	}
	  
	    
  /**
   * The random long plus the per-class counter make IDs distinct within this class loader.
   */
  private String uniqueID(){
	   long lr;
	   int count;
	   
	    synchronized(synch) {
		    lr=rnd.nextLong();
		    count = VLVCount++;
		}
		
	    return "DSMLSearchVLV" + lr + "-" + count;
    } 

  /**
   * Removes the file only if it lies directly in the temp cache directory; a SecurityException is
   * ignored.
   */
  private void deleteSimulatedCacheFile(){
		if (VLVCID!=null && VLVCID.length>0 && isCachedResultFile(new String(VLVCID))) {
			try{
					 File tempFile=new File(new String(VLVCID));
					 if (tempFile.exists())
					 	tempFile.delete();
			}
			catch(SecurityException ignore){}
		}
	} 	
	
  /**
   * Canonical forms resolve ".." and links, so "temp/../x.bin" has the home directory as its
   * parent and is rejected. An IOException also gives false.
   */
  private static boolean isCachedResultFile(String fileName) {
		try {
			File cacheDir = new File(BSConfig.getHomedirCanonical() + File.separator + "temp").getCanonicalFile();
			File parent = new File(fileName).getCanonicalFile().getParentFile();
			return parent != null && parent.equals(cacheDir);
		} catch (IOException e) {
			return false;
		}
	}

   /**
    * Assumes the session is a ServiceSession, the only type here that can remove data.
    */
   private void freeSessionObject(){
   	
	   	if ((session!=null) && (pagingContext!=null)) {
	   		((ServiceSession)session).removeSessionData(pagingContext);
   		}
   	}
}
