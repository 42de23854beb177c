package com.valvatia.xml.schema;

import com.valvatia.BSConfig;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;

/** 
 * Xerces Entity resolver which provides the XMLInputSource for each URI discovered in an input schema.
 */
public class SchemaEntityResolver implements XMLEntityResolver {
	/**
	 * When true, schema strings are wrapped in an XMLInputSource up front. Otherwise the raw
	 * string is kept and resolveEntity builds a fresh reader for each lookup.
	 */
	private static final boolean disableReusableInputSources = BSConfig.getPropertyBoolean("valvatia.xml.schema.disableReusableInputSources");
	/**
	 * Defaults to false, so file and http references still go through the map unless this is
	 * enabled.
	 */
	private static final boolean ignoreXercesResolvableSchemas = BSConfig.getPropertyBoolean("valvatia.xml.schema.ignoreXercesResolvableSchemas", false);
	
	HashMap<String, Object> schemamap = null;
	
	/**
	 * Returns either the raw input source that was passed in or a tranformed version to be reused.
	 * @param schemaSource - the raw input source containing the schema document
	 */
	public static Object getInputSource(String schemaSource){
		if (disableReusableInputSources){
			Reader schemaReader = new StringReader(schemaSource);
			return new XMLInputSource(null, null, null, schemaReader, "utf-8");
		}
		else{
			return schemaSource;
		}
	}
	
	
	/**
	 * Provide an external cache of the inputsources to be used by this resolver 
	 * @param schemamap
	 */
	public void setSchemaRef(HashMap<String, Object> schemamap){
		this.schemamap = schemamap;
	}
	

	/**
	 * Called by Xerces to resolve and return the actual schema (XMLInputSource) based on the identifying info
	 * from the original import or include statement.
	 * If a cache has been set, it is used to find the Xerces fully formed xmlinputsource.
	 * The cache could be a list of pairs of namespace and schema string, or pairs of namespace and xmlinputsource.
	 * 
	 */
	public XMLInputSource resolveEntity(XMLResourceIdentifier schemaReference) throws XNIException, IOException
	{
	        if (ignoreXercesResolvableSchemas) {
	            String expandedId = schemaReference.getExpandedSystemId();
	            // if there is an expanded system id given, then check if it is for a file or http protocol, where Xerces would
	            // handle it automatically. If so, just return null, so that Xerces can resolve the schema on its own.
	            if (expandedId != null && (isFileBasedSchema(expandedId) || isHttpBasedSchema(expandedId))) {
	                return null;
	            }
	        }
            
		if (schemamap != null)
		{
			// The lookup key is the namespace of the import or include. A missing entry, or a
			// value that is neither String nor XMLInputSource, yields null.
			Object  schemaSource = schemamap.get(schemaReference.getNamespace());
                        
                        if (schemaSource instanceof String) {
                                // A new StringReader per call lets the same cached string be
                                // resolved any number of times; a reader can only be read through
                                // once.
                                Reader schemaReader = new StringReader((String)schemaSource);
                                return  new XMLInputSource(null, null, null, schemaReader, "utf-8");
                        }
                        
                        else if (schemaSource instanceof XMLInputSource)
                                return (XMLInputSource)schemaSource;
                        else
                                return null;
		}
		else
		{
			return null;
		}
	}

        /**
         * Determine whether the specified URI points to a file-based schema.
         * @param uri the uri to check for a protocol
         * @return true, if the URI points to a file, false otherwise
         */
        protected boolean isFileBasedSchema(String uri) {
            try {
                // A relative URI has no scheme and an unparsable one throws; both count as not
                // file-based.
                URI u = new URI(uri);
                String scheme = u.getScheme();
                return "file".equalsIgnoreCase(scheme);
            }
            catch (URISyntaxException ex) {
                return false;
            }
        }
        
        protected boolean isHttpBasedSchema(String uri) {
            try {
                String scheme = new URI(uri).getScheme();
                return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            }
            catch (URISyntaxException ex) {
                return false;
            }
        }
}
