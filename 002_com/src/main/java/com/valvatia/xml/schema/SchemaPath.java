package com.valvatia.xml.schema;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.net.MalformedURLException;

public class SchemaPath {

	private String name = null;
	private int schemaRefType = -1;

	public  static int SCHEMA_REF_TYPE_URI = 1;
	public  static int SCHEMA_REF_TYPE_VARIABLE = 2;
	public  static int SCHEMA_REF_TYPE_SOURCE = 3;
	/**
	 * Indexed by ref type: 1 "uri", 2 "variable", 3 "source"; index 0 is a placeholder.
	 */
	private static final String[] types = { "?", "uri", "variable", "source" };
	private String schemaPath = null;//path to the schema, can be a Path for a Lookup or dataSouce.
	
	public SchemaPath(String name, int refType, String path) {
		if (name == null ||  name.equals("")) {
			throw new RuntimeException(Messages.getString("SchemaPath.5"));	//$NON-NLS-1$	
		}
		// Besides the three constants, 99 is also accepted.
		if (refType != SCHEMA_REF_TYPE_URI && refType != SCHEMA_REF_TYPE_VARIABLE && refType != SCHEMA_REF_TYPE_SOURCE && refType != 99) {
			throw new RuntimeException(Messages.getString("SchemaPath.6"));	//$NON-NLS-1$	
		}
		if (path == null || path.equals("")) {
			throw new RuntimeException(Messages.getString("SchemaPath.8"));	//$NON-NLS-1$	
		}
		if (refType == SCHEMA_REF_TYPE_URI) {
			String uri = path;
			if (!uri.startsWith("file:") && !uri.startsWith("http://") && !uri.startsWith("https://")) {
				path = fixRelativeURI(path);
			}
		}
		this.name = name;
		this.schemaRefType = refType;
		this.schemaPath = path;
	}


	public int getType() {
		return this.schemaRefType;
	}

	public String getPath() {
		return this.schemaPath;
	
	}

	public String getName() {
		return name;
	}

	public IXml toXml(){
		IXml xml = XmlUtil.create("SchemaPath");
		xml.addChildWithText("name", name);
		xml.addChildWithText("type", schemaRefType < types.length ? types[schemaRefType] : types[0]);
		xml.addChildWithText("path", schemaPath.toString());
		return xml;
	}
    /**
     * Converts the given URI, which could be a relative file path or an absolute
     * path, into a file URL. Relative paths are resolved against the html root directory.
     * 
     * @param uri file path to File object created from the given String
     * @return a file URL as a String, or the (slash-prefixed) uri if it cannot be converted
     */
	private String fixRelativeURI(String uri) {
		String fullURL = "";
		String baseHTMLPath =BSConfig.getHtmlRootDir();
		baseHTMLPath = baseHTMLPath.replace(File.separatorChar, '/');
        
        // Make sure we start with a slash
        if (!uri.startsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
            // The leading slash supplies the separator when the path is appended to the root, e.g.
            // "C:/app/html" + "/schemas/a.xsd".
            uri = "/"+uri; //$NON-NLS-1$
        }
		
		// paths containing a drive specifier are used as they are
		try {
			// A drive specifier (":\" or ":/") marks the path as absolute, so it is not placed
			// under the html root.
			if ((uri.indexOf(":\\")==-1) && (uri.indexOf(":/")==-1)) { //$NON-NLS-1$ //$NON-NLS-2$
				fullURL = new File(baseHTMLPath + uri).toURL().toExternalForm();
			}
			else {
				fullURL = new File(uri).toURL().toExternalForm();
			}
		}
		catch(MalformedURLException ex) {
			LogEvent.writeLogEntryResourceWithThrowable(Severity.WARNING, Component.ALL, ex.toString(), ex);
			// On failure the slash-prefixed path is kept as the result.
			fullURL = uri;
		}
		return fullURL;
	}
	
	public String  toString() {
		return toXml().toString();
	}
	

}
