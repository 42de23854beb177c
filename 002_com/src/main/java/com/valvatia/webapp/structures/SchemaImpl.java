package com.valvatia.webapp.structures;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.tracing.TracingLogger;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Schema;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.SchemaCache;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.Externalizable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is both a schema asset and fundamental data
 * service.
 * 
 * There is special logic to avoid interpreting the schema into
 * data definitions until they are actually needed. This puts the
 * decision whether or not a particular element exists in a schema
 * within this class.
 * 
 * The schema origin is one of:
 * 
 * 1) A URL.
 * 2) Assigned XML source.
 * 3) Constructed from the data definitions of the schema.
 */         
public class SchemaImpl extends WebAppObjectBase
                       implements Schema, Externalizable {
    
	/** The origin object: a URL or the XML source */
    private Object _origin = null;
    /**
     * Set whenever an origin is assigned. The no-argument checkParseSchema() clears it before
     * interpreting, so a full interpretation runs at most once per instance. It stays false for a
     * null URL, where there is nothing to parse.
     */
    private boolean assignedSchemaNeedsParsing = false;
	
	/** The actual type of the schema */
    private int _type = 0;
    /** Where to find imported schemas. */ 
	private String _importsLoc = null;
	/** Parsed cached version. */
	private SchemaCache _cache = null;
	/** List of other schemas. This is typically a list of PreParsers. 
	 * TODO Rip out other schemas. */
	private List _otherSchemas = null;
	
	public String getImportsLoc() {
		return _importsLoc;
	}
	
	public List getOtherSchemas() {
		return _otherSchemas;
	}
	
	/**
	 * No-argument constructor, required by Externalizable.
	 */
	public SchemaImpl() {
		_cache = SchemaCache.getInstance();
	}
	
	/**
	 * Constructor.
	 *
	 * @param name The schema name.
	 * @param source The (XML) source for an schema file.
	 * @param importsLoc Locations for imported schemas.
	 */
	public SchemaImpl(String name, String source, String importsLoc) {
		this.name = name;
		_type = 3;
		buildFromSource(source, importsLoc);
	}
	
	/**
	 * Parses right away through getSchema(), so an unparsable source fails in the constructor
	 * rather than on first lookup. Any exception is rethrown wrapped in WrappedException.
	 */
	private void buildFromSource(String source, String importsLoc) {
		/* Potentially could copy and remember but ... */
		_origin = source; 
		assignedSchemaNeedsParsing = true;
		_importsLoc = importsLoc;
		_cache = SchemaCache.getInstance();

		try {
		    getSchema();
		    
		} catch ( Exception e ) {
		    throw new WrappedException(e);
		}

	}
	
	/**
	 * Constructor.
	 *
	 * @param name        The schema name.
	 * @param source      The (XML) source for an schema file.
	 * @param importsLoc  Locations for imported schemas.
	 * @param otherSchemas List of other schemas
	 */
	public SchemaImpl(String name, String source, String importsLoc,
			             List otherSchemas) {
		this.name = name;
		_origin = source; /* Potentially could copy and remember but ... */
		assignedSchemaNeedsParsing = true;
		_type = 3;
		_importsLoc = importsLoc;
		_cache = SchemaCache.getInstance();
		_otherSchemas = otherSchemas;
		
		/* Unless the old code path is configured, a parsed schema is turned into its PreParser. */
		if (!BSConfig.getPropertyBoolean("valvatia.schema.useOldOtherSchemaCode", false)
				&& otherSchemas != null && otherSchemas.size() > 0) {
			// Only the first entry is examined. If it is a parsed Schema, the list is replaced by
			// a one-entry list holding that schema's preparser, and any later entries are not
			// carried over.
			Object otherInfo = otherSchemas.get(0);
			if (otherInfo instanceof com.valvatia.xml.schema.Schema) {
				/* Save as preparser instead */
			    com.valvatia.xml.schema.Schema schema = (com.valvatia.xml.schema.Schema) otherInfo;
				Object preparser = schema.getPreparser();
				_otherSchemas = new ArrayList();
				_otherSchemas.add(preparser);
			}
		}
		
		try {
		    getSchema();
		    
		} catch ( Exception e ) {
		    throw new WrappedException(e);
		}

	}
	
	/**
	 * Constructor from the URL of a schema file.
	 * 
	 * @param name The name of the data service/schema in WebApp
	 * @param url The url of the actual schema file.
	 */
	
	public SchemaImpl(String name, URL url) {
		this.name = name;
		_cache = SchemaCache.getInstance();

		// A null URL gives type 4 with no origin. getSchema() will then generate the XML from the
		// data definitions instead of fetching it.
		if ( url == null ) {
		    _type = 4;
		} else {
    		_origin = url; /* Potentially could copy and remember but ... */
    		assignedSchemaNeedsParsing = true;
    		_type = 1;
    		
            try {
                getSchema();
                
            } catch ( Exception e ) {
                throw new WrappedException(e);
            }
		}

	}
	
	/** @see Schema#getType() */
	public int getType() {
		return _type;
	}
	
	/**
	 * @see Schema#getOriginObject()
	 */
	public Object getOriginObject() {
		return _origin;
	}

	/** 
	 * @see Schema#getSchema()
	 */
	
	public com.valvatia.xml.schema.Schema getSchema() {
	    com.valvatia.xml.schema.Schema result = null;
		// Type 1 is fetched from the cache by URL. Every other type goes through the string-source
		// path below.
		if (_type == 1) {
		    result = _cache.getSchema((java.net.URL)_origin);
		} else {/* otherwise its assigned, either from source
		       or from the data definitions. */
			if (_origin == null) {
				/* Construct schema from data definitions */
				Collection defs = getDataDefinitions();
				SchemaCreator sc = new SchemaCreator(null, "http://nsPrefix."+getName());
				
				Iterator iter = defs.iterator();
				while (iter.hasNext()) {
					DataDefinitionElement element = (DataDefinitionElement) iter.next();
					addSchemaElement(sc, element);
				}
				// The generated XML becomes the origin, so it is built only once. Data definitions
				// added after this call are not reflected in later schemas.
				_origin = sc.getXML();
			}
			
		    result = _cache.getSchema((String)_origin, _importsLoc, _otherSchemas);
		}
		return result;
	}
	
	/**
	 * Top-level entry. The data source extension falls back to the element name, and names
	 * starting with "@" are skipped. An optional repeated element gets minOccurs "0" and maxOccurs
	 * "99"; the defaults are "1" and "1".
	 */
	private void addSchemaElement(SchemaCreator sc, DataDefinitionElement element) {
		String dataSourceExtension = element.getDataSourceExtension();
		if (dataSourceExtension == null)
			dataSourceExtension = element.getName();
		
		if (dataSourceExtension.startsWith("@"))
			return;

		String minOccurs = "1";
		String maxOccurs = "1";
		if (element.getIsRequired() == false)
			minOccurs = "0";
		if (element.getIsRepeated())
			maxOccurs = "99";
			
		if (element instanceof DataDefinitionContainer) {
			DataDefinitionContainer container = (DataDefinitionContainer)element;
			SchemaCreatorComponent comp = sc.addComplexType(dataSourceExtension, minOccurs, maxOccurs);
			Collection children = container.getChildren();
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				DataDefinitionElement child = (DataDefinitionElement) iter.next();
				addSchemaElement(sc, comp, child);
			}
		} else {
			sc.addSimpleElement(dataSourceExtension, element.getType(), minOccurs, maxOccurs);
		}
	}

	/**
	 * Nested entry. A container child is emitted as its own top-level complex type and referenced
	 * from the parent by name with a null type. No occurrence bounds are passed for children.
	 */
	private void addSchemaElement(SchemaCreator sc, SchemaCreatorComponent parent, DataDefinitionElement element) {
		String dataSourceExtension = element.getDataSourceExtension();
		if (dataSourceExtension == null)
			dataSourceExtension = element.getName();
		
		if (dataSourceExtension.startsWith("@"))
			return;

		if (element instanceof DataDefinitionContainer) {
			DataDefinitionContainer container = (DataDefinitionContainer)element;
			addSchemaElement(sc, container);
			parent.addSimpleElement(dataSourceExtension, null); //TODO - context element/choice
		} else {
			parent.addSimpleElement(dataSourceExtension, element.getType());			
		}
	}

    /**
     * Keyed by name. The add methods overwrite an existing entry of the same name, while schema
     * interpretation only fills names that are still absent.
     */
    Map<String, DataDefinitionElement> dataDefinitions = new HashMap<String, DataDefinitionElement>();
	
	/**
	 * The container is created with no parent, type or display name and replaces any definition
	 * already held under this name.
	 */
	public DataDefinitionContainer addDataDefinitionContainer(String name) {
		//
		// Create a simple SchemaInterpretor
		//
		SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
		DataDefinitionContainer result = schemaInterpreter.createContainer(webApp, builderCall, null, name, null, null);
		dataDefinitions.put(name, result);
		return result;
	}
	
	public DataDefinitionLeaf addDataDefinitionLeaf(String name) {
		//
		// Create a simple SchemaInterpretor
		//
		SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
		DataDefinitionLeaf result = schemaInterpreter.createLeaf(webApp, builderCall, null, name, null);
		dataDefinitions.put(name, result);
		return result;
	}
	
	public void addDataDefinition(DataDefinitionElement element) {
		dataDefinitions.put(element.getName(), element);
	}
	
	/**
	 * Both flags are read once, when the class loads. performFullHashBuild makes every lookup
	 * interpret the whole schema instead of the requested name only.
	 */
	static protected final boolean enableDebugLogging 
		= BSConfig.getPropertyBoolean("valvatia.xml.schema.enableDebugLogging");
	static protected final boolean performFullHashBuild
		= BSConfig.getPropertyBoolean("valvatia.xml.schema.performFullHashBuild");
	protected final TracingLogger debugLogger
		= enableDebugLogging ? TracingLogger.getInstance(getClass()) : null;
 
	/**
	 * findDataDefinition. Looks up a data definition by name; a name
	 * containing '/' is resolved through the child data definitions.
	 */
	public DataDefinitionElement findDataDefinition(String name) {
		if (performFullHashBuild)
		    checkParseSchema();
		else
		    checkParseSchema (name);
			
		DataDefinitionElement result = null;
		int pos = name.indexOf('/');
		if (pos == -1)
			result = dataDefinitions.get(name);
		else {
			// For "a/b/c": subName becomes "b/c" and name becomes "a".
			String subName = name.substring(pos+1);
			name = name.substring(0, pos);
			result = findDataDefinition(name);
			while (result != null && subName != null) {
				pos = subName.indexOf('/');
				if (pos != -1) {
					name = subName.substring(0,pos);
					subName = subName.substring(pos+1);
				} else {
					name = subName;
					subName = null;
				}
				DataDefinitionElement nextResult = result.findDDChild(name);

				result = nextResult;
			}
		}
		
		return result;
	}
	
	/** 
	 * checkParseSchema does very inefficient, just-in-case logic.
	 * It parses every element and type. It should be called if
	 * every possible data definition is needed.
	 */
	private void checkParseSchema() {
        // The flag is cleared before interpreting, so a failure here is not retried on the next
        // call. Definitions already present, including explicitly added ones, take precedence over
        // interpreted ones.
        if (assignedSchemaNeedsParsing) {
        	assignedSchemaNeedsParsing = false;
			com.valvatia.xml.schema.Schema sch = getSchema();
			SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
			schemaInterpreter.setWebApp(webApp);
			schemaInterpreter.setBuilderCall(builderCall);
			Map<String, DataDefinitionElement> additionalDDs = schemaInterpreter.interpretCompleteSchema(sch, getName());
			Iterator<Map.Entry<String, DataDefinitionElement>> iter = additionalDDs.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, DataDefinitionElement> entry = iter.next();
				if (dataDefinitions.get(entry.getKey()) == null)
					dataDefinitions.put(entry.getKey(), entry.getValue());
			}
        }

    }
	
	/**
	 * checkParseSchema does targeted, efficient parsing
	 * 
	 * Adds both the element and type names, if they are not already present
	 */
	private void checkParseSchema(String name) {
	    // Only names already held are skipped. A name the schema does not define is searched again
	    // on every call, since nothing is recorded for it.
	    if (dataDefinitions.containsKey(name))
	        /* Already a data definition */
	        return ;
        
        com.valvatia.xml.schema.Schema sch = getSchema();
        SchemaInterpreter schemaInterpreter = SchemaInterpreter.createSchemaInterpreter();
        schemaInterpreter.setWebApp(webApp);
        schemaInterpreter.setBuilderCall(builderCall);
        DataDefinitionElement ddRoot;
        long elapsed = 0;
        
        if (enableDebugLogging)
            elapsed = System.currentTimeMillis();
       
        /* First check as an element */
        String elPath;
        // The element is registered under its bare name with display path "<schema>/<name>", e.g.
        // "orders/Item". If an element and a type share a name, the element is stored first and
        // the type is then ignored.
        ElementPathData epd = sch.getElementPathData (name, 0);
        if (epd != null) {
            // add a DDE for it
            elPath = StringUtil.strcat (getName(), "/", name);
            ddRoot = schemaInterpreter.interpretSchema (sch, name, elPath);
            if (ddRoot != null && dataDefinitions.get(name) == null) {
                dataDefinitions.put(name, ddRoot);
                
                if (enableDebugLogging) {
                    elapsed = System.currentTimeMillis() - elapsed;
                    debugLogger.pushContext (TracingLogger.getShortInstanceId (super.toString()));
                    debugLogger.pushContext (elPath);
                    debugLogger.write("Added element data definition in {0}ms.{1}Stack:{2}",
                            new Object[] {elapsed + "", TracingLogger.NewLine, TracingLogger.getCallStackThroughClass ()},
                                    null);
                    debugLogger.popContext();
                    debugLogger.popContext();
                }
            }
        }
        
        // The timer restarts so that the type timing excludes the element work above.
        if (enableDebugLogging)
            elapsed = System.currentTimeMillis();

        // Now check as a type
        epd = sch.getElementPathData (name, 1);
        if (epd != null) {
            ddRoot = schemaInterpreter.interpretSchema (sch, name, getName());
            if (ddRoot != null && dataDefinitions.get(name) == null) {
                dataDefinitions.put(name, ddRoot);
                if (enableDebugLogging) {
                    elapsed = System.currentTimeMillis() - elapsed;
                    debugLogger.pushContext (TracingLogger.getShortInstanceId (super.toString()));
                    debugLogger.pushContext (name);
                    debugLogger.write("Added type data definition in {0}ms.{1}Stack:{2}",
                            new Object[] {elapsed + "", TracingLogger.NewLine, TracingLogger.getCallStackThroughClass ()},
                                    null);
                    debugLogger.popContext();
                    debugLogger.popContext();
                }
            }
        }
	    
	}

	/** 
	 * getDataDefinitions
	 * 
	 * This parses every possible datadefinition, which is inefficient.
 	 */
	public Collection<DataDefinitionElement> getDataDefinitions() {
		// Returns the map's live values view, so definitions added later also appear in it.
		checkParseSchema();
		return dataDefinitions.values();
	}

}
