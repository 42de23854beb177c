package com.valvatia.xml.schema;

import com.valvatia.BSConfig;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * utilities for the schema package.
 */
public class SchemaUtils {
	/** 
	 * if true, an HTTP base schema URL and a relative location are resolved into a
	 * canonical URL. Defaults to true; it can be set by using the
	 * "valvatia.xml.schema.canonicalizeHttpUrls" property.
	 */
	private static final boolean canonicalizeHttpUrls = BSConfig.getPropertyBoolean(
	        "valvatia.xml.schema.canonicalizeHttpUrls", true);
	
	/**
	 * Map of Java Types -> XSD Types
	 * Lazy-load this hash on first use.
	 */
	private static volatile Map<String, String> xsdNames = null;

	private static final File HtmlRootDir = new File(BSConfig.getHtmlRootDir());
	public static final String forwardslash = "/";

	/**
	 * Get XSD Type for a java type.  Will use the most generic
	 * type of 'string' if the type cannot be determined.
	 * 
	 * @param javaType Java type to map
	 * 
	 * @return XSD type or best guess ('string')
	 */
	public static String getXSDType(String javaType) {
		return getXSDType(javaType, true);
	}

	/**
	 * Returns just the fileLocation - "http://localhost/abc/"
	 * Input example "http://localhost/abc/service/service.wsdl"
	 * 
	 * @param url - input url
	 * @return the location of the url
	 */
	public static String getLocationFromURL(String url) {
		if (url == null) return "";
		int pos1 = url.lastIndexOf("/");
		int pos2 = url.lastIndexOf("\\");
		int pos = pos1>pos2?pos1:pos2;
		if(pos==-1) return "";
		return url.substring(0, pos+1);
	}
	/**
	 * Get XSD Type for a java type.  Option to always return 'string' if
	 * the type cannot be determined instead of null.
	 * 
	 * @param javaType Java type to map
	 * 
	 * @return XSD type or best guess ('string')
	 */
	public static String getXSDType(String javaType, boolean defaultToString) {
		if (xsdNames == null) {
			initXSDTypes();
		}
		
		// Only one trailing "[]" is removed: "int[][]" becomes "int[]", which is not in the map.
		if (javaType.endsWith("[]")) {
			// just take the base for arrays for example 'java.lang.String[]' - > 'java.lang.String'
			javaType = javaType.substring(0, javaType.length()-2);
		}

		// An unknown type gives null when defaultToString is false.
		String name = xsdNames.get(javaType);
		if (defaultToString && name == null) {
			name = "string";
		}
		return name;
	}

	/**
	 * Create the list of supported XSD types.
	 */
	public static synchronized void initXSDTypes() {
		// Double-checked locking
		if (xsdNames == null) {
			// The map is filled in a local and only then assigned. The null check is repeated
			// inside the lock so concurrent first calls build it once.
			Map<String, String> names = new HashMap<String, String>();
			names.put("java.lang.String", "string");
			names.put("java.lang.Boolean", "boolean");
			names.put("java.lang.Double", "double");
			names.put("java.lang.Float", "float");
			names.put("java.lang.Integer", "int");
			names.put("java.math.BigInteger", "integer");
			names.put("java.math.BigDecimal", "decimal");
			names.put("java.lang.Long", "long");
			names.put("java.lang.Short", "short");
			names.put("java.lang.Byte", "byte");
			names.put("java.lang.Character", "string");
			names.put("java.util.Date", "date");
			names.put("java.sql.Date", "date");
			names.put("String", "string");
			names.put("Boolean", "boolean");
			names.put("Double", "double");
			names.put("Float", "float");
			names.put("Integer", "int");
			names.put("BigInteger", "integer");
			names.put("BigDecimal", "decimal");
			names.put("Long", "long");
			names.put("Short", "short");
			names.put("Byte", "byte");
			names.put("Date", "date");
			names.put("boolean", "boolean");
			names.put("double", "double");
			names.put("float", "float");
			names.put("int", "int");
			names.put("long", "long");
			names.put("short", "short");
			names.put("byte", "byte");
			names.put("char", "string");
			xsdNames = names;
		}
	}
	
	
	/**
	 * Return the relative path calculated beyond the html root of the project
	 *  
	 * @param schemaLocation - URL for the file on the system
	 * @param parentBase - base path to strip; the html root dir is used if null or empty
	 * @return relative path calculated beyond the html root
	 */
	public static String findRelativePath(String schemaLocation, String parentBase) throws IOException
	{
			// Only "http:" locations are returned untouched.
			if (schemaLocation.startsWith("http:")) return schemaLocation;
            if (schemaLocation.startsWith("file:")) {
                // A file: URL is reduced to its path part before comparing with the base.
                URL tmpURL = new URL(schemaLocation);
                schemaLocation = tmpURL.getPath();
            }
			// Both paths are canonicalized only when the html root is used; a caller-supplied base
			// is compared exactly as given.
			if (parentBase == null || parentBase.equals("")) {
				schemaLocation = new File(schemaLocation).getCanonicalPath();
				parentBase = (HtmlRootDir).getCanonicalPath();
			}
			
			int endofProjectPath = parentBase.length();
			// The base is stripped only when it is a prefix. Base "/app/html" and
			// "/app/html/schemas/a.xsd" give "/schemas/a.xsd"; otherwise the whole location is
			// returned with backslashes turned into slashes.
			if( endofProjectPath <=schemaLocation.length() && schemaLocation.startsWith(parentBase)){
				schemaLocation = schemaLocation.substring(endofProjectPath);
			}

			//return Path, replace \ with forwardslash /
			return schemaLocation.replace('\\', '/');
	}

	/**
	 * Concatenate Path
	 * @param first base path
	 * @param second path to append
	 */
	public static String concatPath(String first, String second){
		// One leading separator is dropped from second and one trailing from first, so exactly one
		// is inserted: "a/" and "/b" join as "a" + separator + "b".
		second = (second.startsWith("\\")) ? second.substring(1) : ((second.startsWith("/")) ? second.substring(1):second);
		first = (first.endsWith("\\")) ? first.substring(0, first.length()-1) : ((first.endsWith("/")) ? first.substring(0, first.length()-1):first);

		if( first.startsWith("http:") ) return canonicalize(first + "/", second);
		else if( first.startsWith("/") ) return first + forwardslash + second;
		else return first + File.separatorChar + second;
	}

	public static String concatPath(String first, String second, String absolutePath, String schemaURL){
		// For non-http bases the original second argument, separators included, is what gets
		// resolved against schemaURL.
		String relativePath = second;
		second = (second.startsWith("\\")) ? second.substring(1) : ((second.startsWith("/")) ? second.substring(1):second);
		first = (first.endsWith("\\")) ? first.substring(0, first.length()-1) : ((first.endsWith("/")) ? first.substring(0, first.length()-1):first);

		if( first.startsWith("http:") ){
			second = second.replace('\\', '/');
			// For an http base, the file under absolutePath is re-expressed relative to the html
			// root before being resolved against schemaURL.
			String filename = absolutePath + forwardslash + second;
			try{
				File file = new File(filename);
				String newPath = file.getAbsolutePath();
				relativePath = findRelativePath(newPath, null);
				relativePath = relativePath.replace('\\', '/');
			}catch(IOException ex){
				// If the path cannot be made relative, a plain join with "/" is returned without
				// canonicalizing.
				return first + forwardslash + second;
			}
		}
		return canonicalize(schemaURL + forwardslash, relativePath);
	}
	
	protected static String canonicalize(String absolutePath, String relativePath) {
	    if (canonicalizeHttpUrls && absolutePath != null) {
	        if (absolutePath.trim().startsWith("http:")) {
	            try {
	                URL u = new URL(absolutePath);
	                absolutePath =  new URL(u, relativePath).toExternalForm();
	            }
	            catch (MalformedURLException ex) {
	                // if the absolute path + relative path combination doesn't work, just fall back to the
	                // naive concatenation.
	                absolutePath = absolutePath + relativePath;
	            }
	        }
	    }
        return absolutePath;
	}

}
