/*
 * Keeps a static map from schema-path name to SchemaPath that every WebApp shares, and loads
 * schema text into a WebApp. storeSchemaPath gets the text from a given Schema, or else from a URL
 * (HTTP or local file) or a model variable; it then registers the text with the app and records
 * the path. Lookups by name then read that map, while getCachedSchema and getSchema ask the WebApp
 * for the parsed Schema.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WebAppSchema {
    public static final String DISABLE_DUPLICATE_NAMESPACE_CHECK = "valvatia.schema.disableDuplicateNamespaceCheck";


    /**
     * Returns a snapshot copied under the class lock, so callers can iterate while other threads
     * add paths. Order follows HashMap iteration, and the webapp argument is not read.
     */
    public synchronized static List getSchemaPaths(WebApp webapp) {
        Vector v = new Vector(_schemaPaths.size());
        Iterator i = _schemaPaths.keySet().iterator();
        while (i.hasNext()) {
            v.add(_schemaPaths.get(i.next()));
        }
        return v;
    }

    public static SchemaPath getSchemaPath(String name, WebApp webapp) {
        Vector schemaPaths = (Vector)getSchemaPaths(webapp);
        if (schemaPaths == null) {
            return null;
        }
		// Schema namespaces may sometimes be specified with a name like <namespace>/clickOnLink
		// e.g. http://cgi.ebay.com/appx.htm/clickOnLink
		// this name is only used to find a schema path, so trim off the /clickOnLink part
		// if present
		int n = name.indexOf("/");
		if (n != -1) {
			name = name.substring(0, n);
		}
        // Linear scan with exact, case-sensitive match on the trimmed name; the first match wins,
        // and no match yields null.
        for (int i = 0; i < schemaPaths.size(); i++) {
            SchemaPath x = (SchemaPath) schemaPaths.get(i);
            if (x.getName().equals(name)) {
                return x;
            }
        } 
        return null;
    }

    /**
     * Keyed by SchemaPath name, so storing a second path with the same name replaces the first. It
     * is only touched inside the synchronized static methods.
     */
    private static HashMap _schemaPaths = new HashMap();

    /**
     * Exceptions from either reader reach the caller, which wraps them.
     */
    private static String _getSchemaSource(URL url) throws Exception {
        String s = null;
        // anything that isn't a file URL is fetched over HTTP
        if (! url.getProtocol().equals("file")) {
            s = getHttpDocument(url);
        }
        else {
            s = getFileContent(url);
        }
        return s;
    }
    /**
     * Returns the text of the first child element of the document HTTPRequest parses, or null when
     * there is no document or no child. Any failure is rethrown as WrappedException.
     */
    private static String getHttpDocument(URL url) {
    	String strResult = null;
        try {
			HTTPRequest h = new HTTPRequest();
			h.setURL(url);
			IXml htmlDocument = h.invoke();
			if (htmlDocument != null) 
			{
				IXml result = htmlDocument.getFirstChildElement();
				if (result != null)
				strResult = result.toString();
			}
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
		return strResult;
    }
    
    private static String getFileContent(URL url) throws FileNotFoundException, IOException {
        String host = url.getHost();
        String path = null;
        if (host != null && host.length() > 0) {
            path = host + ':' + url.getPath(); // this is good for UNC paths
        }
        else {
            path = url.getPath();
        } 
        File f = new File(path);
        FileReader fr = new FileReader(f);
        int size = (int) f.length();
        char data[] = new char[size];

        // size is in bytes, so fewer chars may be available
        int chars_read = 0;
        try {
            // read may return fewer chars than asked, so the loop continues until the buffer is
            // full or EOF. The finally block closes the reader even when read throws.
            while(chars_read < size)
            {
              int count = fr.read(data, chars_read, size-chars_read);
              if (count == -1) {
                  break;
              }
              chars_read += count;
            }
        } finally {
            fr.close();
        }
        return new String(data, 0, chars_read);
    }

    /**
     * For a non-URI path, the variable must have type String or XMLData. Any other type raises a
     * RuntimeException with a localized message, and every failure leaves as WrappedException.
     */
    private static String _getSchemaSource(SchemaPath sp, WebApp webApp) {
        try {
            if (sp.getType() == SchemaPath.SCHEMA_REF_TYPE_URI) {
                return _getSchemaSource(new URL(sp.getPath()));
            }
            else {
                String varName = sp.getPath();
                Variable sVar = webApp.getVariable(varName);
                String varText = null;
                if (sVar.getType().equals("String")) {
                    varText = (String)webApp.getVariable(varName).getValue();
                }
                else if (sVar.getType().equals("XMLData")) {
                    IXml varData = (IXml)webApp.getVariable(varName).getValue();
                    varText = varData.toString();
                } 
                else {
                    throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppSchema.0"),sVar.getType())); //$NON-NLS-1$
                }
                if (varText.startsWith("http://") || varText.startsWith("https://") || varText.startsWith("file:")) {
                    return _getSchemaSource(new URL(varText));
                }
                // return schema content instead 
                return varText;
            }
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * A non-null schema supplies its own source and nothing is fetched. The source is registered
     * with the app before the path is recorded, so getSchemaPath finds the name only after this
     * returns.
     */
    public static void storeSchemaPath(Schema schema, SchemaPath sp, WebApp webapp, String optionalAdditionalCacheKey) {
        String source = null;
        if (schema == null) {
            source = _getSchemaSource(sp, webapp);
        }
        else {
            source = schema.getSchemaSource();
        }

        webapp.addSchema(sp.getName(), 
                         source, 
                         null); 

        addSchemaPath(sp.getName(), sp); 
    }

    private synchronized static void addSchemaPath(String name, SchemaPath sp) {
        _schemaPaths.put(name, sp);
    }

    /**
     * Records only the path; nothing is fetched or added to the webapp.
     */
    public static void _storeSchemaPath(Schema schema, SchemaPath sp, WebApp webapp) {
        addSchemaPath(sp.getName(), sp);
    }


    public static boolean hasUniqueNamespace(WebApp webapp,com.valvatia.webapp.Schema schema, StringBuffer sbClash) 
    {

        Iterator iter = webapp.getSchemas();
        String tns = schema.getSchema().getTargetNamespace();
        while (iter.hasNext())
        {
            com.valvatia.webapp.Schema s = (com.valvatia.webapp.Schema)iter.next();
            if ( s == schema)
                continue;
            String tns2 = s.getSchema().getTargetNamespace();
            // A clash occurs when both namespaces are null or both are equal. With tns "a" and
            // tns2 null, the first clause is false, so there is no clash. With tns null and tns2
            // "a", the second clause is false, so there is no clash.
            if ((tns2 != null || tns == null) && (tns2 == null || tns2.equals(tns))) {
                // Stops at the first clash; sbClash must be non-null.
                sbClash.append(tns + " (" + s.getName() + ")");
                return false;
            }
        }
        return true;
    }


    public static URL buildURLfromString(String uri)
    {
      try {
          // Other values go the html-root route. For example, "schemas/a.xsd" becomes
          // htmlRoot + "/schemas/a.xsd".
          if (uri.startsWith("file:") || uri.startsWith("http:") || uri.startsWith("https:")) {
              return new URL(uri);
          }
          else {

              // The HTML root's separators become '/', and a leading '/' is ensured before
              // joining. File.toURL then turns the joined path into a file: URL.
              String baseHTMLPath = BSConfig.getHtmlRootDir();
              baseHTMLPath = baseHTMLPath.replace(File.separatorChar, '/');
              if (!uri.startsWith("/")) {
                  uri = "/" + uri;
              }
              String fullURL  = StringUtil.strcat(baseHTMLPath, uri);
              File f = new File(fullURL);

              String url =  f.toURL().toExternalForm();
              return new URL(url);
          }

      } catch (Exception e) {
          throw new WrappedException(e);
      }
  }

    public static Schema getCachedSchema(String cacheKey, WebApp webApp) {
        try {
            // Any exception from the lookup or the chained getSchema call is rethrown as
            // WrappedException; getSchema below does the same, keyed by the path's name.
            return webApp.getSchema(cacheKey).getSchema();
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    public static Schema getSchema(SchemaPath sp, WebApp webApp) {
        try {
            return webApp.getSchema(sp.getName()).getSchema();
        }
        catch (Exception e) {
            throw new WrappedException(e);
        }
    }
}
