package com.valvatia.xml.schema;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.tracing.TracingLogger;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.tibco.xml.schema.SmSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This parses and extracts the schema for the types and elements.
 * The schema can be in a URL, a file, or imported by a WSDL document into
 * a String that's passed around.
 */
public class Schema  {

	public static final boolean optimizePathStorage = BSConfig.getPropertyBoolean("valvatia.xml.schema.optimizePathStorage");
	public static final boolean performFullHashBuild = BSConfig.getPropertyBoolean("valvatia.xml.schema.performFullHashBuild");

	private static long totalEPs = 0;
	private static long totalTPs = 0;
	private static long totalEPDs = 0;
	private static long totalTPDs = 0;

	public static final String VALVATIA_XML_SCHEMA_RECURSIONS = "valvatia.xml.schema.recursions";
	public static final String VALVATIA_XML_SCHEMA_HONOUR_ALL_SCHEMA_LOCATIONS = "valvatia.xml.schema.honourAllSchemaLocations";
	public static final String VALVATIA_XML_SCHEMA_LOG_PARSING_ERRORS = "valvatia.xml.schema.logParsingErrors";
	public static final String VALVATIA_XML_SCHEMA_PRESERVE_SCHEMA_IMPORT_ORDER = "valvatia.xml.schema.preserveSchemaImportOrder";
	public static final String VALVATIA_XML_SCHEMA_SYNCHRONIZE_HASH_ACCESS = "valvatia.xml.schema.synchronizeHashAccess";

	private List _otherSchemas = null;

	private XSModel xsModel = null;
	private XMLGrammarPreparser preparser;
	private static XMLGrammarPoolImpl soapEncodingPool;

	private static final String GRAMMAR_POOL =
		"http://apache.org/xml/properties/internal/grammar-pool";

	/** Namespace under which XML Schema grammars are registered with the preparser. */
	private static final String XML_SCHEMA_GRAMMAR = "http://www.w3.org/2001/XMLSchema";

	private String _schemaText = null;
	private static boolean preserveSchemaImportOrder = BSConfig.getPropertyBoolean(VALVATIA_XML_SCHEMA_PRESERVE_SCHEMA_IMPORT_ORDER);
	/**
	 * With preserveSchemaImportOrder, the imports iterate in discovery order. Otherwise the order
	 * is unspecified.
	 */
	private Map<String,String> _schemaImportURIs = preserveSchemaImportOrder?new LinkedHashMap<String,String>():new HashMap<String,String>();
	private Map<String,ElementPathData> elementPathDataHash = new HashMap<String,ElementPathData>();
	private Map<String,ElementPathData> typePathDataHash = new HashMap<String,ElementPathData>();
	private Map<String,String> annotations = new HashMap<String,String>();

	private static final File HtmlRootDir = new File(BSConfig.getHtmlRootDir());
	private static String htmlRoot = null;

	static volatile boolean _soapencodingParsed = false;
	private boolean warn_recursion = false;
	private boolean isQualified = false;
	private List<String> nonLeafElementPathDataList = optimizePathStorage?(List<String>)new InternStringList():(List<String>)new ArrayList<String>();
	private List<String> elementPathDataList = optimizePathStorage?(List<String>)new InternStringList():(List<String>)new ArrayList<String>();
	private List<String> typePathDataList = optimizePathStorage?(List<String>)new InternStringList():(List<String>)new ArrayList<String>();
	private List<String> attributeXPathList = optimizePathStorage?(List<String>)new InternStringList():(List<String>)new ArrayList<String>();

	private boolean isValvatiaWebApp = BSConfig.getPropertyBoolean("valvatia.isWebApp");

	/**
	 * The default is 20 levels below a root.
	 */
	private static final int maxRecursionLevels = BSConfig.getPropertyInt(VALVATIA_XML_SCHEMA_RECURSIONS, 20);
	private String projectRoot = HtmlRootDir.getCanonicalPath();

	/**
	 * Enables detailed debug logging of the generated paths.
	 */
	protected static final boolean enableDebugLogging = BSConfig.getPropertyBoolean("valvatia.xml.schema.enableDebugLogging"); 
	protected static final boolean enableSchemaDump = BSConfig.getPropertyBoolean("valvatia.xml.schema.enableSchemaDump"); 
	protected static final boolean skipImportedDeclarations = BSConfig.getPropertyBoolean("valvatia.xml.schema.skipImportedDeclarations", true);
	/**
	 * The logger is null when debug logging is off, and every use is guarded by
	 * enableDebugLogging.
	 */
	protected final TracingLogger debugLogger = enableDebugLogging?TracingLogger.getInstance(this.getClass()):null;


	protected static final boolean enableDetailedServerStats = BSConfig.getPropertyBoolean("valvatia.schema.enableDetailedServerStats");
	private int serverStatsIndexSchemasParsed = 0;


    public XSModel getXSModel () {
    	return xsModel;
	}

	/** The schema model that this schema's Xerces model holds, for the callers of the TIBCO schema model. */
	public SmSchema getSmSchema() {
		return new SmSchema(xsModel);
	}

	/**
	 * Warnings are dropped. Errors and fatal errors are logged and rethrown, which aborts the
	 * parse.
	 */
	public class Eh implements ErrorHandler {

		public void warning(SAXParseException exception)
			throws SAXException {
			// nothing..
		}

		public void error(SAXParseException exception)
			throws SAXException {
			String s = StringUtil.printf(Messages.getString("Schema.3"), exception.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
			throw new SAXException(s);
		}

		public void fatalError(SAXParseException exception)
			throws SAXException {
			String s = StringUtil.printf(Messages.getString("Schema.4"), exception.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
			throw new SAXException(s);
		}

	}

	public boolean isQualified() {
		return isQualified;
	}

    /**
     * @param url the URL of the schema
     */
    public Schema(URL url) throws Exception {

    	try {
	        String s = null;
	        // A URL that is not file: is fetched over HTTP, and then only the first child element
	        // of the response is kept.
	        if (!url.getProtocol().equals("file")) {
	           s = getHttpDocument(url);
	        } else {
	           s = getFileContent(url);
	        }

	        _schemaText = s;

	    	loadSchema(s, url.toString());

	    	postConstructHashMaps();

	    } catch (Exception e) {
    		throw e;
	    }
    }

	/**
	 * Wraps the lookup maps in synchronized maps unless disabled by configuration.
	 */
	private void postConstructHashMaps() {
		if (BSConfig.getPropertyBoolean(VALVATIA_XML_SCHEMA_SYNCHRONIZE_HASH_ACCESS, true)) {
		    // The maps are wrapped only after loadSchema has filled them, so the building phase
		    // runs on plain maps. The path lists are never wrapped.
		    annotations = Collections.<String,String>synchronizedMap(annotations);  
			elementPathDataHash = Collections.<String, ElementPathData>synchronizedMap(elementPathDataHash);
			typePathDataHash = Collections.<String, ElementPathData>synchronizedMap(typePathDataHash);
		}
	}

	/**
     * here to support normal construction by passing in schema text.
     */
    public Schema(String schemaText) throws Exception {
        _schemaText = schemaText;
    	loadSchema(schemaText, null);
    	postConstructHashMaps();
    }


    public Schema(String schemaText, String importsLocationURL) throws Exception {
        _schemaText = schemaText;
    	loadSchema(schemaText, importsLocationURL);
    	postConstructHashMaps();
    }

    public Schema(String schemaText, String importsLocationURL, List otherSchemas) throws Exception {
        _schemaText = schemaText;
        _otherSchemas = otherSchemas;

    	loadSchema(schemaText, importsLocationURL);

    	postConstructHashMaps();
    }

    public String getSchemaSource() {
    	return _schemaText;
	}

	public String getSchemaImportSource(String url) {
		// Only locations recorded during expansion are served. The content is read again on every
		// call, and failures lose everything but the message.
		if (!_schemaImportURIs.containsKey(url)) {
			return null;
		}
		try {
			if (url.startsWith("file:")) {
				return getFileContent(new URL(url));
			}
			return getHttpDocument(new URL(url));
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * The buffer is sized by the file length in bytes. The loop stops once it is full or the
	 * reader is done, and only chars_read characters are kept. For example, a 10-byte UTF-8 file
	 * holding two 2-byte characters yields 8 characters. An empty file gives "".
	 */
	private String getFileContent(URL url) throws FileNotFoundException,IOException {
		FileInputStream fis = null;
		char[] data = null;
		int chars_read = 0;

		try {
			File file = getFileFromURL(url);
			// Do autodetection to determine character encoding
			String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8") ;

            fis = new FileInputStream(file);
            Reader fileReader = new InputStreamReader(fis, encoding);
            int size = (int) file.length();
            data = new char[size];

            int read = 0;
            while ((read = fileReader.read(data, chars_read, size-chars_read)) > 0) {
                chars_read += read;
            }
		} finally {
			try {
                if (fis != null) {
                    fis.close();
                }
            }
            catch (IOException ignore) {}
		}

		return new String(data, 0, chars_read);
	}

	public static File getFileFromURL(URL url) {
		String host = url.getHost();
		String path = null;
		if (host != null && host.length() > 0) {
			path = host + ':' + url.getPath();
		} else {
			path = url.getPath();
		}
		// getPath returns an escaped string, which is used as is.
		File f = new File(path);
		return f;
	}

	public Iterator<String> getSchemaImportURIs() {
		// keySet() of these maps is never null, so this returns an iterator, possibly empty.
		if (_schemaImportURIs.keySet() == null) {
			return null;
		}
		return _schemaImportURIs.keySet().iterator();
	}

	/**
	 * Ensures that we can resolve the path of this schema's imported dependencies.  It does two things:
	 * 1) finds all the schema documents that are imported by this one, so that we may retrieve
	 *    the source text
	 * 2) expands the relative paths of each, so that we may later pull the file contents.
	 */
	public String expandSchemaImportLocations(String schemaLocation)
	{
		return expandSchemaImportLocations(_schemaText, schemaLocation, true, true, null, null);
	}

	/**
	 * Expands the relative paths found in the "schemaLocation" attribute[s] of <code>import</code> and <code>include</code> tags in the schema.
	 * @param schemaSource The schema content with relative paths.
	 * @param location The directory relative to which the schema's contents should be expanded
	 * @param addToImportURIs Record the final absolute uri of the location mentioned in the schema. 
	 * @param expandImports Replace relative locations in the schema text with the expanded ones.
	 * @param absolutePath The location of the schemaSource or null if not known.  If not null it is used when expanding relative locations specified in "schemaLocation" attributes.
	 * @param schemaURL The URL where this schema is available on the network, used together with absolutePath.
	 * @throws IllegalArgumentException if the <i>schemaSource</i> is not a valid W3C XML Schema document
	 * @return The input text with expanded filesystem path, or the original text content if no relative schema locations present.
	 */
	public String expandSchemaImportLocations(String schemaSource, String location, boolean addToImportURIs, boolean expandImports, String absolutePath, String schemaURL)
		throws IllegalArgumentException
	{
		// Text that fails to parse is returned unchanged, with nothing expanded or recorded. Only
		// a parsed root not named schema (with or without a prefix) throws.
		if (schemaSource == null) return schemaSource;
		if (location == null) location = htmlRoot;

		IXml schemaIXml = null;
		try {
			schemaIXml = XmlUtil.parseXml(schemaSource);
		} catch(Exception e) {
			//TODO: should log here
			return schemaSource;
		}
		if (!schemaIXml.getName().equals("schema") && !schemaIXml.getName().endsWith(":schema")) {
			throw new IllegalArgumentException(Messages.getString("Schema.6"));
		}

		// This is a side effect on the instance. It can set isQualified to true but never back to
		// false.
		if (schemaIXml.getAttribute("elementFormDefault") != null &&
		    schemaIXml.getAttribute("elementFormDefault").equalsIgnoreCase("qualified")) {
			isQualified = true;
		}

		Iterator iter = schemaIXml.getChildren().iterator();
		IXml el;

		boolean modified = false;
		while (iter.hasNext()) {
			el = (IXml)iter.next();

			boolean anInclude = false;
			if (el.getName().equals("include") ||
			  el.getName().endsWith(":include")) {
				anInclude = true;
			}
			if (el.getName().equals("import") ||
			  el.getName().endsWith(":import") ||
			  anInclude) {
				Map attribsMap = el.getAttributes();
				if (attribsMap != null && attribsMap.size() != 0) {
					Iterator attribs = attribsMap.keySet().iterator();

					while (attribs.hasNext()) {
						String attrname = (String)attribs.next();
						String attrval = el.getAttribute(attrname);
						// endsWith also matches prefixed forms such as xsi:schemaLocation.
						if (attrname.endsWith("schemaLocation")) {
							String URI = attrval; //fully qualified: http or file.
							// A location counts as fully qualified if it starts with file: or
							// http:, or contains ":\" or ":/". That last test also covers https:
							// and drive letters such as "C:/".
							if (!attrval.startsWith("file:") && !attrval.startsWith("http:") &&
							    attrval.indexOf(":\\") == -1 &&
							    attrval.indexOf(":/") == -1 )
							{
								// this path is not fully qualified.  We have
								// to join it up with the current path.  It may
								// be relative to htmlRoot, or relative to the current
								// (absolutePath) root directory.
								URI = SchemaUtils.concatPath(location, attrval);
								if (absolutePath != null) {
									URI = SchemaUtils.concatPath(location, attrval, absolutePath, schemaURL);
								} else {
									URI = SchemaUtils.concatPath(location, attrval);
								}
								if (expandImports)
								{
									// set it so that we change the relative location to a
									// fully qualified one.
									el.setAttribute(attrname, URI);
									modified = true;
								}
							}

							// a still relative URI is resolved against the project root.
							if (!URI.startsWith("file:") && !URI.startsWith("http:") &&
								    URI.indexOf(":\\") == -1 && URI.indexOf(":/") == -1 &&
									!URI.startsWith(projectRoot))
							{
								URI = SchemaUtils.concatPath(projectRoot, URI);
							}


							// It is recorded with null text, so getSchemaImportSource reads the
							// content again when asked.
							if (addToImportURIs) {
								addSchemaImportURIs(URI, null);
							}
						}

					}
				}
			}
		}

		// When nothing changed, the caller gets back the very same String object.
		if (modified) {
			return schemaIXml.toString();
		} else {
			return schemaSource;
		}
	}

    /**
     * This does the heavy lifting of grabbing a schema repository, setting up
     * all the schema etc., both for a url and for schema text.
     */
    private void loadSchema(String sourceIn, String urlString)
    		throws Exception
    {
		/*
		 * The schema being repaired by this process.  This may be the same as sourceIn if no modifications were
		 * needed.
		 */
		String schemaSource = sourceIn;
		String urlPath = urlString;
		// htmlRoot is static and reset on every load. The same value also serves as the fallback
		// location in expandSchemaImportLocations.
		htmlRoot = HtmlRootDir.getCanonicalPath();
		long startTime = System.currentTimeMillis();

		if (urlString != null && !urlString.equals("")) {
			// we have a relative webapps root in urlString, so let's try
			// to have a fully qualified URL.
			if (!urlString.startsWith("file:") && !urlString.startsWith("http:") &&
				    urlString.indexOf(":\\") == -1 && urlString.indexOf(":/") == -1)
			{
				// It is joined without a separator, so urlString must begin with one, e.g.
				// "/opt/web" + "/schemas/a.xsd".
				urlString = htmlRoot + urlString;
			}
			if (!urlString.startsWith("http:") && !urlString.startsWith("file:")) {
				File file = new File(urlString);
				// Plain paths are turned into file: URL form so this key matches the keys written
				// by addSchemaImportURIs.
				urlPath = file.toURL().toExternalForm();
			}

			schemaSource = expandSchemaImportLocations(sourceIn, SchemaUtils.getLocationFromURL(urlString), true, true, null, null);
			// If the schema's own URL shows up among its imports, its expanded text is stored
			// instead of null, so it is not fetched again.
			if (_schemaImportURIs.containsKey(urlPath)) {
				addSchemaImportURIs(urlPath, schemaSource);
			}
		} else {
			// We have no root path, so relative locations are expanded
			// against the htmlRoot.
			schemaSource = expandSchemaImportLocations(sourceIn, htmlRoot, true, true, null, null);
		}

        // Expansion must come first so the parser sees absolute import locations. The path hashes
        // can only be built once xsModel exists.
        loadXSModel(urlString, schemaSource);
	    buildElementPathsHash();
	    if (enableDetailedServerStats) {
		    // The stats event is registered once per instance, and 0 means not yet registered.
		    if (serverStatsIndexSchemasParsed == 0) {
		    	serverStatsIndexSchemasParsed = ServerStats.addServerStatsEvent("SchemasParsed");
		    }
	    }
	    if (enableDetailedServerStats) {
	    	String tns = getTargetNamespace();
	    	if (tns == null) tns = "";
	    	ServerStats.logTimedEvent(serverStatsIndexSchemasParsed, System.currentTimeMillis() - startTime, 
	    			tns, null);
	    }
	}

	/**
	 * @param urlString the fully qualified URL of the schema being imported either local or remote.
     * @param schemaSource the text of the schema being imported.
	 */
	private void addSchemaImportURIs(String urlString, String schemaSource) {
		String urlPath = urlString;
		try {
			// This normalizes the same way as loadSchema so one location yields one key. If the
			// conversion fails, the raw string is kept as the key.
			if (!urlString.startsWith("http:") && !urlString.startsWith("file:")) {
				File file = new File(urlString);
				urlPath = file.toURL().toExternalForm();
			}
		} catch(Exception ex) {
			// do nothing
		}
		// A null value means the text was not captured.
		_schemaImportURIs.put(urlPath, schemaSource);
	}


	private XMLGrammarPreparser createGrammarPreparser()
    {
		// first setup the XML Schema Grammar Preparser
		XMLGrammarPoolImpl grammarPool = new XMLGrammarPoolImpl();
		HashMap<String, Object> importedIXml = null;
		SchemaIXmlCache schemaIXmlCache = SchemaIXmlCache.getInstance();
     	try 
     	{
			// If the cache fails, it is cleared and importedIXml stays null for the resolver.
			importedIXml = schemaIXmlCache.getCache();
     } catch(Exception ex) {
			schemaIXmlCache.clearCache();
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.ALL,
									  StringUtil.printf(Messages.getString("Schema.20"), "SchemaThreadLocal"), ex);
     }

		// Each schema gets a fresh pool, seeded with the locked SOAP encoding grammars when
		// running as a web app.
		if (isValvatiaWebApp && soapEncodingPool != null) {
			// pull the grammars out of our pool and just add them as initial grammars.
			grammarPool.cacheGrammars(XML_SCHEMA_GRAMMAR, soapEncodingPool.retrieveInitialGrammarSet(XML_SCHEMA_GRAMMAR));
		}

		// set parser to look out for Schema grammars
		preparser = new XMLGrammarPreparser();
		preparser.registerPreparser(XML_SCHEMA_GRAMMAR, null);

		// provide the grammar pool to the parser
		preparser.setProperty(GRAMMAR_POOL, grammarPool);
		// Defaults to on, so every schemaLocation for a namespace is loaded, not only the first.
		if (BSConfig.getPropertyBoolean(VALVATIA_XML_SCHEMA_HONOUR_ALL_SCHEMA_LOCATIONS, true)) {
			preparser.setFeature("http://apache.org/xml/features/honour-all-schemaLocations", true);
		}

		// resolve imported schemas through the cached schema documents.
		SchemaEntityResolver entityResolver = new SchemaEntityResolver();

		entityResolver.setSchemaRef(importedIXml);

		preparser.setEntityResolver(entityResolver);


		// Off by default, leaving Xerces's default error handling.
		boolean logParsingErrors = BSConfig.getPropertyBoolean(VALVATIA_XML_SCHEMA_LOG_PARSING_ERRORS, false);
		if (logParsingErrors) {
			preparser.setErrorHandler(SchemaErrorHandler.getInstance());
		}

		return preparser;
	}

	public Object getPreparser() {
		return getGrammarPreparser();
	}

	private XMLGrammarPreparser getGrammarPreparser() {
		return preparser;
	}

	/**
     * Parses the schema text into the XSModel, reusing the preparser of another
     * schema when one was supplied.
     */
    private void loadXSModel(String URL, String sourceIn) throws IOException {

	    // Xerces is loaded through the context class loader here, so it is switched to this
	    // class's loader and restored in finally, even when parsing fails.
	    ClassLoader currentLoader = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		try {
			// The SOAP encoding grammars are parsed once per JVM before any preparser is made, so
			// createGrammarPreparser can seed from them.
			if (isValvatiaWebApp && !_soapencodingParsed)
				parseSoapEncodingSchema();

			// Reusing another schema's preparser shares its grammar pool, so grammars it already
			// holds are not parsed again. Only the first list entry is consulted.
			if (_otherSchemas != null && _otherSchemas.size() > 0 && _otherSchemas.get(0) != null) {
				Object otherInfo = _otherSchemas.get(0);
				// it's either a preparser or a Schema.
				if (otherInfo instanceof XMLGrammarPreparser) {
					preparser = (XMLGrammarPreparser)otherInfo;
				} else if (otherInfo instanceof Schema) {
					Schema otherSchema = (Schema)_otherSchemas.get(0);
					preparser = otherSchema.getGrammarPreparser();
				}
			}
			else {
			    preparser = createGrammarPreparser();
			}

			// The URL is the system id and the base id, so relative imports resolve against it.
			// With a character stream supplied, the encoding name does not drive decoding.
			XMLInputSource inputSource = new XMLInputSource(
						null, URL, URL,
					new StringReader(sourceIn),// character stream
					"utf-8"        // encoding
								  );

			Grammar grammar = preparser.preparseGrammar(XML_SCHEMA_GRAMMAR,
														   inputSource);

     		// now we can get all the information we want from this grammar.
			XSGrammar xsGrammar = (XSGrammar)grammar;
			xsModel = xsGrammar.toXSModel();
		}
		finally {
	    	Thread.currentThread().setContextClassLoader(currentLoader);
		}
    }

	private synchronized void parseSoapEncodingSchema() {

		synchronized (Schema.class) {
		try {
			// This is checked again under the lock, so concurrent first loads parse the files only
			// once.
			if (_soapencodingParsed)
				return;

			XMLGrammarPoolImpl pool = new XMLGrammarPoolImpl();

			XMLGrammarPreparser soapPreparser = new XMLGrammarPreparser();
			soapPreparser.registerPreparser(XML_SCHEMA_GRAMMAR, null);
			soapPreparser.setProperty(GRAMMAR_POOL, pool);

			// Just pull the stuff in, manually putting them in a grammar pool.
			ArrayList<Grammar> gs = new ArrayList<Grammar>(); //Grammars.
			// soapencoding.xsd is parsed first, then XMLSchema.txt with its imports expanded
			// against its own folder, and both go into the pool.
			Grammar g = preparseFile(soapPreparser,
									 BSConfig.getProperty("valvatia.location.schemas") + File.separator + "soapencoding.xsd",false);
			gs.add(g);
			g = preparseFile(soapPreparser,
							 BSConfig.getProperty("valvatia.location.schemas") + File.separator + "XMLSchema.txt",true);
			gs.add(g);
			pool.cacheGrammars(XML_SCHEMA_GRAMMAR, gs.toArray(new Grammar[0]));
			// Locking stops later preparsers from adding grammars to the shared pool.
			pool.lockPool();
			soapEncodingPool = pool;

			// The flag is set only on success, so a failed parse is retried on the next load.
			_soapencodingParsed = true;
		}
		catch (Exception e) {
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.ALL,
									  StringUtil.printf(Messages.getString("Schema.20"), "SOAPEncoding"), e);
		}
		}
	}

	private Grammar preparseFile(XMLGrammarPreparser preparser,
								 String filename, boolean checkImports)
			throws IOException
	{
		URL url = new File(filename).toURL();
		String source = getFileContent(url);
		// The imports are expanded in the text but not recorded as this schema's import URIs.
		if (checkImports) {
			source = expandSchemaImportLocations(source, SchemaUtils.getLocationFromURL(url.toString()), false, true, null, null);
		}
		XMLInputSource xis = new XMLInputSource(
						null, null, null,
					new StringReader(source),// character stream
					"utf-8"        // encoding
								  );
		return preparser.preparseGrammar(XML_SCHEMA_GRAMMAR,
											  xis);
	}


	/**
	 * This accepts two boolean switches to control the output of this command.
	 *
	 * @param getSubElements    A boolean true indicates that type paths below the root types are returned.
	 * @param getLeafElements    A boolean true indicates that leaf nodes will be returned.
	 * @param typeSuffix        a String representing a suffix to add to the end of the types (e.g. "/content")
	 */
	public List<String> getTypes(boolean getSubElements, boolean getLeafElements, String typeSuffix)
		throws Exception
	{
		List<String> typePaths = null;

		// (true,true) gives all type paths, (false,false) root types with children, and
		// (false,true) all root types. (true,false) goes through getSpecifiedTypes, which keeps
		// only paths that have child elements.
		if (getSubElements && getLeafElements) {
			typePaths = getAllTypePaths(typeSuffix);
		} else if (!getSubElements && !getLeafElements) {
			typePaths = getRootTypePathsWithChildren(typeSuffix);
		} else if (!getSubElements && getLeafElements) {
			typePaths = getRootTypePaths(typeSuffix);
		} else {
			typePaths = getSpecifiedTypes(getSubElements, getLeafElements, typeSuffix);
		}

		return typePaths;
	}

	protected List<String> getSpecifiedTypes(boolean getSubElements, boolean getLeafElements, String typeSuffix)
		throws Exception
	{
    	boolean ignoreLeafs = !getLeafElements;
        List<String> list = new ArrayList<String>();

        try {
            if (xsModel == null)
                throw new RuntimeException(Messages.getString("Schema.26"));

            Iterator<String> iter = typePathDataList.iterator();
            String path;
            ElementPathData epd = null;

            while (iter.hasNext()) {
                path = iter.next();
                epd = getElementPathData(path, ELEMENT_PATH_DATA_TYPE_TYPE);
                // we're only supposed to exclude sub-elements if getSubElements is *false*...
                if (!epd.isAType() && !getSubElements)
                    continue; // skip all non-simpletypes (eliminates elements from the list)
				else if (ignoreLeafs && !epd.hasChildElements())
					continue; // skip paths with no children

				// one small last job, if requested, append the suffix.
				if (typeSuffix != null)
					path = path + typeSuffix;
				// output to the list.
				list.add(path);
			}
			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	protected List<String> getAllTypePaths(String typeSuffix) {
		List<String> allTypePaths = new ArrayList<String>(typePathDataList);
		if (typeSuffix != null) {
			String suffixedTypePath;
			for (int i = 0, typePathCount = allTypePaths.size(); i < typePathCount; ++i) {
				suffixedTypePath = allTypePaths.get(i) + typeSuffix;
				allTypePaths.set(i, suffixedTypePath);
			}
		}
		return allTypePaths;
	}

	protected List<String> getRootTypePaths(String typeSuffix) {
		List<String> rootTypePaths = new ArrayList<String>();
		String path;
		ElementPathData typePathData;
		for (int i = 0, typeCount = typePathDataList.size(); i < typeCount; ++i) {
			path = typePathDataList.get(i);
			typePathData = typePathDataHash.get(path);
			if ((typePathData != null) && typePathData.isAType()) {
				rootTypePaths.add((typeSuffix == null) ? path : path + typeSuffix);
			}
		}
		return rootTypePaths;
	}

	protected List<String> getRootTypePathsWithChildren(String typeSuffix) {
		List<String> rootTypePaths = new ArrayList<String>();
		String path;
		ElementPathData typePathData;
		for (int i = 0, typeCount = typePathDataList.size(); i < typeCount; ++i) {
			path = typePathDataList.get(i);
			typePathData = typePathDataHash.get(path);
			if ((typePathData != null) && typePathData.isAType() && typePathData.hasChildElements()) {
				rootTypePaths.add((typeSuffix == null) ? path : path + typeSuffix);
			}
		}
		return rootTypePaths;
	}

	public boolean isAnElement(String path) {
		try {
			ElementPathData epd = getElementPathData(path);
			if (epd == null)
				return false;
			return !epd.isAType();
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isRootElementWithChildren(String path) {

		boolean isRootElementWithChildren = false;
		if (path != null)  {
			ElementPathData elementPathData = elementPathDataHash.get(path);
			// Both flags count as children, because in deferred mode a root with children may not
			// have any child objects built yet.
			isRootElementWithChildren = (elementPathData != null  &&
				                         elementPathData.getParent() == null &&
										 (elementPathData.hasDeferredChildren() ||
										  elementPathData.hasChildElements()));
		}
		return isRootElementWithChildren;
	}

	public boolean isAType(String path) {
		try {
			ElementPathData epd = getElementPathData(path, ELEMENT_PATH_DATA_TYPE_TYPE);
			if (epd == null)
				return false;
			return epd.isAType();
		} catch (Exception e) {
			return false;
		}
	}


    /**
     * Finds the first element path, then type path, that equals the given name
     * or ends with "/" followed by the name.
     * @param name    an element or type
     * @return        the full element or type path, or *null* if there's no match.
     */
    public String findName(String name) {
        try {
            List<String> list = getElements();
            Iterator<String> iter = list.iterator();
            String path;
            // Matching is by whole last step, e.g. "item" matches "order/item" but not
            // "order/lineitem". Elements are searched before the types that have children.
            String srch = "/" + name;
            while (iter.hasNext()) {
                path = iter.next();
                if (path.equals(name) || path.endsWith(srch))
                    return path;
            }

            list = getTypes(true, false, null);
            iter = list.iterator();
            while (iter.hasNext()) {
                path = iter.next();
                if (path.equals(name) || path.endsWith(srch))
                    return path;
            }

            return null;
        } catch (Exception e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
            return null;
        }
    }


    public List<String> getElements() throws Exception {
		return new ArrayList<String>(elementPathDataList);
	}


	public List<String> getSubElements(String reqdParentPath, boolean immediateChildrenOnly) {
		List<String> l = null;
		try {
			l = getElements();
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
			return new ArrayList<String>();
		}
		String path = null;
		// The prefix gets a trailing "/", so parent "order" keeps "order/item" but not "orderX".
		// With immediateChildrenOnly, "order/item/sku" is dropped. An empty parent with
		// immediateChildrenOnly gives only the root names.
		if (reqdParentPath == null || reqdParentPath.length() == 0) {
			path = "";
		} else {
			// the provided path must end in a "/"
			// so we need to check if what's coming in already ends like that.
			path = reqdParentPath;
			if (!path.endsWith("/")) {
				path = path + "/";
			}
		}
		int pathlen = path.length();
		String elname;
		List<String> v = new ArrayList<String>();
		Iterator<String> iter = l.iterator();
		while (iter.hasNext()) {
			elname = iter.next();
			if (elname.length() > path.length() && elname.startsWith(path)) {
				if (!immediateChildrenOnly) {
					v.add(elname);
				} else {
					// only immediate children are okay, so we need to
					// check that the difference (after the path) has no '/'
					if (elname.substring(pathlen).indexOf("/") == -1) {
						v.add(elname);
					}
				}
			}
		}

		return v;
	}

	public List<String> getAttributes()
	    throws Exception
	{
	    return new ArrayList<String>(attributeXPathList);
	}

	public String getTargetNamespace() {
		Object targetNamespace = null;
		if (xsModel == null)
			return null;
		// The first namespace in the model's list is taken as the target namespace, and null is
		// returned when the list is empty.
		StringList nsList = xsModel.getNamespaces();
		if (nsList != null) {
			// according to docs, I can get the target namespace out of here.  Ok...
            targetNamespace = nsList.item(0);
		}
		return ( targetNamespace == null ? null : targetNamespace.toString() );
	}

	public List<String> getRootElements() throws Exception {
		List<String> rootElements = new ArrayList<String>();
		String path;
		ElementPathData elementPathData;
		for (int i = 0, elementCount = elementPathDataList.size(); i < elementCount; ++i) {
			path = elementPathDataList.get(i);
			elementPathData = elementPathDataHash.get(path);
			if (elementPathData != null && elementPathData.getParent() == null) {
				rootElements.add(path);
			}
		}

		return rootElements;
	}

	public List<String> getNonLeafElements() throws Exception {
		return new ArrayList<String>(nonLeafElementPathDataList);
	}

    /**
     * @param url    the location to retrieve from.
     */
    private String getHttpDocument(URL url) {
    	try {
            String strResult = null;
			HTTPRequest h = new HTTPRequest();
			h.setURL(url);
            IXml htmlDocument = h.invoke();
            if (htmlDocument != null) {
				// Only the first child element of the response document is returned as text. Null
				// is returned when there is none.
				IXml result = htmlDocument.getFirstChildElement();
				if (result != null)
					strResult = result.toString();
			}
			return strResult;
        }
        catch (Exception e) {
			throw new WrappedException(e);
		}
    }

	/**
	 * Returns true if the two namespaces match.  A null namespace only matches another null.
	 */

	private static boolean namespacesMatch(String ns1, String ns2)
	{
		return (ns1 == null) ? (ns2 == null) : ns1.equals(ns2);
	}

	/**
	 * Builds the path lists and hashes of the top-level elements and types of the schema.
	 */
	private void buildElementPathsHash()
		throws Exception
	{

		//the job of this is to take this object model and build hashtables
		//of the elements and types from the schemas, so that we can pump
		//them out as needed.

		IXml schemaDoc;
		// Unless performFullHashBuild is set, the child hashes stay empty and only the root
		// entries are stored. Children are then built on demand by getElementPathData.
		Map<String, ElementPathData> elementHash = performFullHashBuild?elementPathDataHash:null;
		Map<String, ElementPathData> typeHash = performFullHashBuild?typePathDataHash:null;
		// Cleared per build so the single depth-limit log entry appears again for this schema.
		warn_recursion = false; // make sure we reset this to false, or no messages will show up after?

		try {
			XSElementDeclaration el;


			if (xsModel == null)
				throw new RuntimeException(Messages.getString("Schema.35"));

       		// The brake set is shared by the whole instance. It is cleared per top-level
       		// declaration so one root's triples never block another root's tree.
       		seenBeforeHt.clear(); // leave these in a clean state.

       		XSModel model = getXSModel();
       		XSNamedMap elementMap = model.getComponents(XSConstants.ELEMENT_DECLARATION);
			String targetNamespace = getTargetNamespace(); // cached up front
       		for (int i=0; i<elementMap.getLength(); i++) { // only top-level elements
           		XSObject object = elementMap.item(i);
           		int type1 = object.getType();
           		if (type1 == XSConstants.ELEMENT_DECLARATION) {
               		el = (XSElementDeclaration)object;
					String namespace = el.getNamespace();
					// With skipImportedDeclarations (default true), declarations whose namespace
					// differs from the target namespace are left out. Two null namespaces count as
					// a match.
					if (skipImportedDeclarations && !namespacesMatch(targetNamespace, namespace)) {
						continue; // avoid treading over imported elements
					}
					String annotation = null;
		    		ElementPathData elementPathData = new ElementPathData(el.getName(),
						                                                  null,
                                                                          null,
                                                                          el,
                                                                          null);
					annotation = getAnnotation(el.getName());
					if (annotation != null) {
						elementPathData.setAnnotation(annotation);
					}
					String name = el.getName();
					addAttributes(attributeXPathList, name, el);
					// Root entries always go into the hash, whatever performFullHashBuild says,
					// because every lookup falls back to them.
					elementPathDataHash.put(name, elementPathData);
					elementPathDataList.add(name);

           	   		seenBeforeHt.clear(); // wipe this clean.
           	   		XSTypeDefinition typedef = el.getTypeDefinition();
           	   		int baseType = typedef.getTypeCategory();
           	   		if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
						//we have to pull out a typedefinition.
						XSComplexTypeDefinition ctdef = (XSComplexTypeDefinition)typedef;
						XSParticle part = ctdef.getParticle();
						if (part != null) {
							// great, this is the anonymous
							// ctypedef we can use.
							XSTerm term = part.getTerm();
							XSModelGroup mg = (XSModelGroup)term;
							// Counts only a root with a non-empty content group as nonleaf. The
							// recursive call below applies the same rule to nested elements.
							if (mg != null && mg.getParticles().getLength() > 0) {
								// adding to this list which keeps around
								// all non-leaf elements
								nonLeafElementPathDataList.add(name);
							}
							buildElementPathsHash(1,
												  name,
												  mg,
												  elementPathData,
												  elementHash,
												  elementPathDataList,
												  nonLeafElementPathDataList,
												  attributeXPathList,
												  true);

						}
	       	   	   }
               }
           }


		   // top level types

           seenBeforeHt.clear(); // leave these in a clean state.


           XSNamedMap map = xsModel.getComponents(XSConstants.TYPE_DEFINITION);
           for (int i=0; i<map.getLength(); i++) { // find all top-level type definitions (recursive)
               XSObject o = map.item(i);
           	   int type1 = o.getType();
           	   if (type1 == XSConstants.TYPE_DEFINITION) {
				   XSTypeDefinition typeDef = (XSTypeDefinition)o;
				   String namespace = o.getNamespace();
				   // Built-in types from the W3C namespaces are left out of the type paths.
				   if (namespace != null && namespace.startsWith("http://www.w3.org")) continue;
				   if (skipImportedDeclarations && !namespacesMatch(targetNamespace, namespace)) {
					   continue; // avoid treading over imported elements
				   }
		    	   ElementPathData elementPathData = new ElementPathData(typeDef.getName(),
						                                                  null,
                                                                          null,
                                                                          typeDef,
                                                                          null);

				   String name = typeDef.getName();
				   addAttributes(attributeXPathList, name, typeDef);
				   typePathDataHash.put(name, elementPathData);
				   typePathDataList.add(name);

           	   	   seenBeforeHt.clear(); // wipe this clean.
           	   	   int baseType = typeDef.getTypeCategory();
           	   	   if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
						//we have to pull out a typedefinition.
						XSComplexTypeDefinition ctdef = (XSComplexTypeDefinition)typeDef;
						XSParticle part = ctdef.getParticle();
						if (part != null) {
							// great, this is the anonymous
							// ctypedef we can use.
							XSTerm term = part.getTerm();
							XSModelGroup mg = (XSModelGroup)term;
							// Types pass no nonleaf list, so type paths never appear in
							// getNonLeafElements().
							buildElementPathsHash(1,
												  name,
												  mg,
												  elementPathData,
												  typeHash,
												  typePathDataList,
												  null,
												  attributeXPathList,
												  true);
						}
	       		   }
	       	   }
       		}

			// Annotations come from a separate JDOM parse of the raw schema text. A failure here
			// is logged and leaves the annotations empty, while the path data is kept.
			try {
				schemaDoc = XmlUtil.parseXml(_schemaText);
				Document doc = XmlUtil.createJDOM(schemaDoc);
				Element rootElement = doc.getRootElement();
				Namespace nameSpace = rootElement.getNamespace();
				getAnnotations(this.annotations, rootElement, nameSpace);
			} catch(Exception e) {
				//We ignore schemas for which the annotations could not be found
				//  just note this event in the log
				LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, e.getMessage());
			}
		} catch (Exception e) {
			throw e;
		}

		if (enableDebugLogging) {
			debugLogger.pushContext(TracingLogger.getShortInstanceId(super.toString()));
			debugLogger.write("Created schema with {0} element paths, {1} type paths, {2} attribute paths, {3} EPDs, and {4} TPDs.",
			              new Object[] { "" + elementPathDataList.size(),
				  			              "" + typePathDataList.size(),
										  "" + attributeXPathList.size(),
										  "" + elementPathDataHash.size(),
										  "" + typePathDataHash.size() }, null);
			// The totals are static and shared by every instance, so they are updated under the
			// class lock.
			synchronized (Schema.class) {
				totalEPDs += elementPathDataHash.size();
				totalEPs += elementPathDataList.size();
				totalTPDs += typePathDataHash.size();
				totalTPs += typePathDataList.size();
				debugLogger.write("Generated a total of {0} element paths, {1} type paths, {2} EPDs, and {3} TPDs across all schemas.",
				              new Object[] { "" + totalEPs,
				  			                 "" + totalTPs,
										     "" + totalEPDs,
										     "" + totalTPDs }, null);
			}
			debugLogger.popContext();
			if (enableSchemaDump) {
				String instanceId = TracingLogger.getShortInstanceId(super.toString());
				String dumpFileName = TracingLogger.getFullPathLoggingFileName(instanceId + "_dump.log");
				File dumpFile = new File(dumpFileName);
				OutputStream dumpStream = new FileOutputStream(dumpFile);
				try {

				PrintStream dumpPrintStream = new PrintStream(dumpStream);

				dumpSchemaPaths(this, dumpPrintStream);
				} finally {
				dumpStream.close();
				}
			}

		}
	}

	private Set<String> seenBeforeHt = new HashSet<String>();
	public static final int ELEMENT_PATH_DATA_TYPE_ELEMENT = 0;
	public static final int ELEMENT_PATH_DATA_TYPE_TYPE = 1;

	/**
	 * Recursion brake. While walking the path it records every inner run of three consecutive
	 * components, then reports whether the final three were seen before. For "a/b/c/d" it records
	 * "a/b/c" and then checks and records "b/c/d". A path with fewer than three components never
	 * counts as seen, so only depth three or more can stop a branch.
	 */
	private boolean seen3Before(String path) {
		/*
		 * This performance enhancing routine records each run of three consecutive
		 * path components and reports whether the last three components of the path
		 * have been encountered before.
		 */

		StringTokenizer st = new StringTokenizer(path, "/");
		String current = null, prev = null, prev2 = null;
		while (st.hasMoreElements()) {
			current = (String)st.nextElement();
			if (prev != null && prev2 != null && st.hasMoreElements()) {
				seenBeforeHt.add(prev2 + "/" + prev + "/" + current);
			}
			if (st.hasMoreElements()) {
				prev2 = prev;
				prev = current;
			}
		}
		// One or two components: no triple exists, so the branch is always followed.
		if (prev2 == null || prev == null) return false;

		String last3 = prev2 + "/" + prev + "/" + current;
		// The last triple may already exist as an inner run of an earlier path, not only as an
		// earlier last triple. Either match stops the descent.
		if (seenBeforeHt.contains(last3))
			return true;

		seenBeforeHt.add(last3);

		return false;
	}



	/**
	 * @param level The call number (how many levels DOWN from root) of this call, used to break the recursion
	 * @param parentXPath The parent's xPath
	 * @param grp The model group whose particles are processed
	 * @param parentElementPathData The parent's ElementPathData object
	 * @param hashmap The hash table receiving the ElementPathData of the child elements, or null to defer them
	 * @param list The list of all xPath strings, or null
	 * @param nonLeafList The list of all nonleaf elements, or null
	 * @param attributesList The list of all attributes, or null
	 * @param checkRecursionBrake Should we check for *seen before* to avoid recursive infinite loops.
	 */
	private void buildElementPathsHash(int level,
			                           String parentXPath,
			                           XSModelGroup grp,
			                           ElementPathData parentElementPathData,
			                           Map<String, ElementPathData> hashmap,
			                           List<String> list,
									   List<String> nonLeafList,
									   List<String> attributesList,
			                           boolean checkRecursionBrake)
	{

		// Once the depth limit has tripped, every later call returns here, including the lazy
		// builds started from getElementPathData. Only the top-level buildElementPathsHash()
		// clears the flag again.
		try {
			if (warn_recursion)
				return;

			// Runs before the depth check, so a repeated triple stops a branch even well below
			// maxRecursionLevels.
			if (checkRecursionBrake && seen3Before(parentXPath)) {
				return;
			}
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, e.toString());
		}

		// Level 1 is the first group below a root, so with the default of 20 a path can grow about
		// 20 steps below its root. Only the first overflow is logged, then the flag silences the
		// rest.
		if (level > maxRecursionLevels) {
			if (!warn_recursion) {
				// issue one log entry, then discard the rest.
				LogEvent.writeLogEntry(Severity.WARNING, Component.ALL,
						StringUtil.printf(Messages.getString("Schema.45"), new Integer(level).toString()));
				warn_recursion = true;
			}
			return;
		}

		if (grp == null)
			return;

		XSObjectList particleList = grp.getParticles();
		for (int i=0; i < particleList.getLength(); i++) {
			XSParticle particle = (XSParticle)particleList.item(i);
			XSTerm term = particle.getTerm();
			String xPath = null;
			switch (term.getType()) {
				case XSConstants.MODEL_GROUP:
					boolean setCheckRecursionBrake = true;
					// An unnamed group (a sequence or choice) adds no path step, so its children
					// hang off the parent path. The brake is turned off for it because the parent
					// path was just recorded by seen3Before. Checking it again would report it as
					// seen and drop the group's children.
					if (term.getName() == null) {
						// we're in a choice or something, so this is being inserted.
						xPath = parentXPath;
						setCheckRecursionBrake = false;
					}
					else {
						xPath = parentXPath+"/"+term.getName();
					}

					buildElementPathsHash(level + 1,
										  xPath,
										  (XSModelGroup)term,
										  parentElementPathData,
										  hashmap,
										  list,
										  nonLeafList,
										  attributesList,
										  setCheckRecursionBrake);
					break;
				case XSConstants.ELEMENT_DECLARATION:
					XSElementDeclaration el = (XSElementDeclaration)term;
					XSTypeDefinition type = el.getTypeDefinition();
					ElementPathData elementPathData = null;
					// Elements in nested unnamed groups get the same parent prefix, so two
					// declarations with one name can produce the same xPath. The later put
					// replaces the earlier entry.
					xPath = parentXPath+"/"+term.getName();

					// They could end up with same xpath due to a name in a choice element
					// handling the path being passed in as identical to the parent.
					//     - this is worked around by the seen3Before()
					if (hashmap != null) {
						elementPathData = new ElementPathData(xPath, grp, particle, el, parentElementPathData);
						// The first real child clears the deferred flag, so a later
						// getElementPathData will not build this parent's children again.
						if (parentElementPathData != null) {
							// once we've added one child to the parent, we
							// know we've already dealt with this.
							parentElementPathData.setHasDeferredChildren(false);
							parentElementPathData.addChildElementPathData(elementPathData);
						}
						String annotation = null;
						annotation = getAnnotation(term.getName());
						if (annotation != null) {
							elementPathData.setAnnotation(annotation);
						}
						hashmap.put(xPath, elementPathData);
					} else {
						// hashmap is null, but we want to keep track of whether
						// this element path data's children were deferred.
						if (parentElementPathData != null) {
							// With no child object made here, the parent stays marked for a lazy
							// build.
							parentElementPathData.setHasDeferredChildren(true);
						}
					}

					if (list != null)
						list.add(xPath);

					if (attributesList != null)
						addAttributes(attributesList, xPath, el);

					int baseType = type.getTypeCategory();
					if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
						//we have to pull out a typedefinition.
						XSComplexTypeDefinition ctdef = (XSComplexTypeDefinition)type;
						XSParticle part = ctdef.getParticle();
						if (part != null) {
							// great, this is the anonymous
							// ctypedef we can use.
							XSModelGroup mg = (XSModelGroup)part.getTerm();
							// record this element as a non-leaf if it has children.
							if (nonLeafList != null && mg != null && mg.getParticles().getLength() > 0) {
								nonLeafList.add(xPath);
							}
							// In deferred mode elementPathData is null here, so grandchildren get
							// a null parent and only flag nothing. The lists are still filled to
							// full depth.
							buildElementPathsHash(level + 1,
												  xPath,
												  mg,
												  elementPathData,
												  hashmap,
												  list,
												  nonLeafList,
												  attributesList,
												  true /*check recursion*/);
						}
					}
					break;
				case XSConstants.WILDCARD:
					// ignore these in wildcards.
					break;
				default:
					String s = StringUtil.printf(Messages.getString("Schema.44"), String.valueOf(term.getType()), term.getName());
					LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
			}
		}
	}


	public String getAnnotation(String itemName) {
		return annotations.get(itemName);
	}

	private Map<String, String> getAnnotations(Map<String, String> annotations,
		                                       Element element, Namespace nameSpace)
	{

		List annotationElements = element.getChildren("annotation", nameSpace);
		// Annotations are keyed by the name attribute only. Equal names anywhere in the tree
		// overwrite each other, the later one winning, and unnamed owners are stored under a null
		// key.
		String elementName = element.getAttributeValue("name");

		for ( int j = 0; j < annotationElements.size(); j++ ) {
			Element annotation = (Element)annotationElements.get(j);
			if ( annotation != null ) {
				Element documentation = annotation.getChild("documentation", nameSpace);
				if ( documentation != null ) {
					String annotationLabel = documentation.getText();
					annotations.put(elementName, annotationLabel);
				}
			}
		}

		List childElements = element.getChildren();

		for ( int k = 0; k < childElements.size(); k++ ) {
			Element child = (Element)childElements.get(k);
			annotations = getAnnotations(annotations, child, nameSpace);
		}

		return annotations;
	}


	/**
	 * Tries to find a matching ElementPathData instance for the given xPathRef first.  No
	 * refinements are used.  If it is not found, then it looks for a corresponding
	 * type path data.  Returns null if not found.
	 */
	public ElementPathData getElementPathData(String xPathRef)
	{
		try {
			ElementPathData epd = getElementPathData(xPathRef, ELEMENT_PATH_DATA_TYPE_ELEMENT);
			if (epd == null) {
				return getElementPathData(xPathRef, ELEMENT_PATH_DATA_TYPE_TYPE);
			}
			return epd;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * The lookup first tries the exact path, then the root name before the first "/", e.g.
	 * "order/item/sku" falls back to "order". If the exact path is absent and the root has no
	 * deferred children, the root's own entry is returned.
	 */
	public ElementPathData getElementPathData(String xPathRef, int type)
	{
		try {
			int endOfRootName = xPathRef.indexOf('/');
			String rootElementName = endOfRootName > -1 ? xPathRef.substring(0, endOfRootName) : xPathRef;
			Map<String, ElementPathData> pathDataHash = (type == ELEMENT_PATH_DATA_TYPE_ELEMENT) ? elementPathDataHash : typePathDataHash;
			ElementPathData elementPathData = pathDataHash.get(xPathRef);
			if (elementPathData == null) {
				elementPathData = pathDataHash.get(rootElementName);
			}

			// Lazy expansion happens at most once per root entry, because creating the first child
			// clears the deferred flag.
			synchronized (seenBeforeHt) {
			if (elementPathData != null && elementPathData.hasDeferredChildren()) {
				// ok, we need to go off and start creating some children!!!
				seenBeforeHt.clear();
				XSTypeDefinition typedef = elementPathData.getTypeDefinition();
   		   		int baseType = typedef.getTypeCategory();
   		   		if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
					//we have to pull out a typedefinition.
					XSComplexTypeDefinition ctdef = (XSComplexTypeDefinition)typedef;
					XSParticle part = ctdef.getParticle();
					if (part != null) {
						XSTerm term = part.getTerm();
						XSModelGroup mg = (XSModelGroup)term;

						long EPs = 0, TPs = 0;
						long EPDs = 0, TPDs = 0;
						long elapsed = 0;
						if (enableDebugLogging) {
						    EPs = elementPathDataList.size();
						    TPs = typePathDataList.size();
						    EPDs = elementPathDataHash.size();
						    TPDs = typePathDataHash.size();
							elapsed = System.currentTimeMillis();
						}
						// The lists are passed as null because the first build already filled
						// them. Only the hash of the requested kind receives the new entries,
						// keyed by full paths from the root.
						buildElementPathsHash(1,
											  rootElementName,
											  mg,
											  elementPathData,
											  pathDataHash,
											  null,
											  null,
											  null,
											  true /*check recursion*/);
						if (enableDebugLogging) {
							elapsed = System.currentTimeMillis() - elapsed;
						    EPs = elementPathDataList.size() - EPs;
						    TPs = typePathDataList.size() - TPs;
						    EPDs = elementPathDataHash.size() - EPDs;
						    TPDs = typePathDataHash.size() - TPDs;
						    debugLogger.pushContext(TracingLogger.getShortInstanceId(super.toString()));
						    debugLogger.pushContext(xPathRef);
							debugLogger.write("Added {0} element paths, {1} type paths, {2} EPDs, and {3} TPDs in {4}ms.{5}Stack:{6}",
						              new Object[] { "" + EPs,
										 			 "" + TPs,
										 			 "" + EPDs,
										 			 "" + TPDs,
										 			 "" + elapsed,
										 			 TracingLogger.NewLine,
										 			 TracingLogger.getCallStackThroughClass() }, null);
							debugLogger.write("There are now {0} element paths, {1} type paths, {2} EPDs, and {3} TPDs in this schema.",
						              new Object[] { "" + elementPathDataList.size(),
							 			             "" + typePathDataList.size(),
										             "" + elementPathDataHash.size(),
										             "" + typePathDataHash.size() }, null);
							synchronized (Schema.class) {
								totalEPDs += EPDs;
								totalEPs += EPs;
								totalTPDs += TPDs;
								totalTPs += TPs;
								debugLogger.write("Generated a total of {0} element paths, {1} type paths, {2} EPDs, and {3} TPDs across all schemas.",
								              new Object[] { "" + totalEPs,
								  			                 "" + totalTPs,
										                     "" + totalEPDs,
										                     "" + totalTPDs }, null);
							}
						    debugLogger.popContext();
						    debugLogger.popContext();
						}
					}
					// After the build, the exact path is looked up again. If it is still absent,
					// null is returned, not the root.
					elementPathData = pathDataHash.get(xPathRef);
				}
    		}
			}
			return elementPathData;
		} catch (Exception e) {
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.MODEL,
													xPathRef, e);
			return null;
		}
	}

	protected static void addAttributes(List<String> attributes, String attributeXPathPrefix, XSElementDeclaration element) {
		if (element != null) {
			addAttributes(attributes, attributeXPathPrefix, element.getTypeDefinition());
		}
	}

	protected static void addAttributes(List<String> attributes, String attributeXPathPrefix, XSTypeDefinition type) {
		if (attributes != null && type != null && type instanceof XSComplexTypeDefinition) {
			XSComplexTypeDefinition complexTypeDefinition = (XSComplexTypeDefinition) type;
			XSObjectList objectList = complexTypeDefinition.getAttributeUses();
			int objectCount = objectList.getLength();
			if (objectCount > 0) {
				// The prefix is normalized before use, e.g. "order/item" plus attribute id gives
				// "order/item/@id". A null prefix yields the bare attribute name, and only complex
				// types contribute.
				attributeXPathPrefix = StringUtil.normalize(attributeXPathPrefix);
				String attributeXPath, attributeName;
				XSAttributeUse attributeUse;
				XSAttributeDeclaration attributeDeclaration;
				for (int i = 0; i < objectCount; ++i) {
					attributeUse = (XSAttributeUse) objectList.item(i);
					attributeDeclaration = attributeUse.getAttrDeclaration();
					attributeName = attributeDeclaration.getName();
					attributeXPath = (attributeXPathPrefix != null) ? StringUtil.strcat(attributeXPathPrefix, "/@", attributeName) : attributeName;
					attributes.add(attributeXPath);
				}
			}
		}
	}


	private static void dumpPaths(Iterator<String> iter, PrintStream out) {
		String path;
		while (iter.hasNext()) {
			path = iter.next();
			out.println(path);
		}
	}


	/**
	 * A diagnostic method used to dump the elements, types, nonleaf elements, and root elements.
	 */
	private static void dumpSchemaPaths(Schema schema, PrintStream out)
			throws Exception
	{


		// elements
		out.println("ELEMENTS");
		Iterator<String> iter = schema.getElements().iterator();
		dumpPaths(iter, out);

		out.println("NON_LEAF ELEMENTS");
		iter = schema.getNonLeafElements().iterator();
		dumpPaths(iter, out);

		out.println("ROOT ELEMENTS");
		iter = schema.getRootElements().iterator();
		dumpPaths(iter, out);

		out.println("TYPES WITH SUBELEMENTS NO LEAFS");
		iter = schema.getTypes(true, false, null).iterator();
		dumpPaths(iter, out);

		out.println("TYPES WITH SUB ELEMENTS WITH LEAFS");
		iter = schema.getTypes(true, true, null).iterator();
		dumpPaths(iter, out);

		out.println("TYPES NO SUBELEMENTS WITH LEAFS");
		iter = schema.getTypes(false, true, null).iterator();
		dumpPaths(iter, out);

		out.println("ATTRIBUTES:");
		iter = schema.getAttributes().iterator();
		dumpPaths(iter, out);

		// getElements returns a copy, so appending the type paths leaves the schema's own list
		// unchanged.
		List<String> lst = schema.getElements();
		lst.addAll(schema.getTypes(true, true, null));

		iter = lst.iterator();
		while (iter.hasNext()) {
			String path = iter.next();
			out.println("ELEMENTPATHDATA for "+path);
			ElementPathData epd = schema.getElementPathData(path);
			out.println(epd.toString());
			Iterator<String> iter2 = epd.getAttributes().iterator();
			while (iter2.hasNext()) {

				String attribPath = path+"/@"+iter2.next();
				out.println("ATTRIBUTEPATHDATA for "+attribPath);
				AttributePathData apd = epd.getAttributePathData(attribPath);
				out.println(apd);
			}
		}
	}

}
