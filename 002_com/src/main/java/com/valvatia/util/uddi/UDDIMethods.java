/*
 * Loads a properties file from the config folder under the configured root directory once, at
 * construction, and answers lookups against it. Getters return empty strings, null or built-in
 * defaults when the file could not be read or a key is absent. The list getters turn a
 * comma-separated index list into a comma-joined display string and also remember the first entry
 * they emit. The getFirst... accessors return those remembered values, so they reflect the file
 * only after the matching list getter has run. getCategoryKey maps a category display name back to
 * its configured key.
 */
package com.valvatia.util.uddi;

import com.valvatia.BSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class gets properties and retrieves information
 * from uddi.properties file.
 */
public class UDDIMethods {
	
	/**
	 * Null when loading failed; every getter checks this first and falls back.
	 */
	private Properties _uddiProps = null;
	
	/**
	 * Defaults returned by the getFirst... accessors until a list getter overwrites them with the
	 * first configured entry.
	 */
	private String _firstUDDIUrlSelection = "http://uddi.microsoft.com/inquire";
	private String _firstUDDIPublishUrlSelection = "http://test.uddi.microsoft.com/publish";
	private String _firstCategorySelection = "None";
	
	private static final String BROWSE_PREFIX = "com.valvatia.uddi.browse";
	private static final String PUBLISH_PREFIX = "com.valvatia.uddi.publish";	
	/**
	 * Has the same text as PUBLISH_PREFIX, so the business key and name are read from the publish
	 * namespace.
	 */
	private static final String KEY_PREFIX = "com.valvatia.uddi.publish";	
	
	public UDDIMethods() {
		String root = BSConfig.getProperty("valvatia.rootDirectory");
		// Without a configured root the path starts at "/", e.g. "//config/uddi.properties" where
		// the separator is "/".
		if(root == null)
			root = "/";
		_uddiProps = new Properties();
		FileInputStream in = null;
		try {
			String fname = root+File.separator+"config"
				+File.separator+"uddi.properties";
			in = new FileInputStream(new File(fname));
			_uddiProps.load(in);
		}
		catch(Exception fnf) {
			// Any failure, such as a missing file or a load error, leaves the object without
			// properties rather than failing construction.
			_uddiProps = null;
		}
		finally {
			// The stream is closed whether or not loading succeeded, and close errors are ignored.
			if(in != null) {
				try {
					in.close();
				}
				catch(Exception e) {
				}
			}
		}
	}	
	
	public String getDebugUDDIPublish() {
		if(_uddiProps == null) {
			return null;
		}
		// Unlike the other getters this returns null, not an empty string; doSetup in UDDIPublish
		// treats null and blank alike.
		String debug = _uddiProps.getProperty("debugPublish");
		return(debug);
	}
	
	public String getUserid() {
		if(_uddiProps == null) {
			return("");
		}
		String item = _uddiProps.getProperty(PUBLISH_PREFIX+".userid");
		if(item == null) {
			return("");
		}
		return(item);
	}
	
	public String getWSDLEndpointURL() {
		if(_uddiProps == null) {
			return("");
		}
		String item = _uddiProps.getProperty(PUBLISH_PREFIX+".endpointURL");
		if(item == null) {
			return("");
		}
		return(item);
	}

	public String getPassword() {
		if(_uddiProps == null) {
			return("");
		}
		String item = _uddiProps.getProperty(PUBLISH_PREFIX+".password");
		if(item == null) {
			return("");
		}
		return(item);
	}

	public String getUDDIBusinessKey() {
		if(_uddiProps == null) {
			return("");
		}
		String item = _uddiProps.getProperty(KEY_PREFIX+".businessKey");
		if(item == null) {
			return("");
		}
		return(item);
	}
	
	public String getUDDIBusinessName() {
		if(_uddiProps == null) {
			return("");
		}
		String item = _uddiProps.getProperty(KEY_PREFIX+".businessName");
		if(item == null) {
			return("");
		}
		return(item);
	}

	/**
	 * Reads the index list at ".URLs", e.g. "1,2", then looks up ".urlN.url" and
	 * ".urlN.description" for each index N. With url1 = A plus description D, and url2 = B with no
	 * description, the result is "A (D),B" and the first selection becomes "A (D)". Indexes
	 * without a url are skipped, so a list with no resolvable entries yields an empty string and
	 * keeps the earlier first selection.
	 */
	public String getUDDIInquiryUrls() {
		if(_uddiProps == null) {
			return(_firstUDDIUrlSelection);
		}
		StringBuffer sb = new StringBuffer("");
		String items = _uddiProps.getProperty(BROWSE_PREFIX+".URLs");
		if(items == null) {
			return(_firstUDDIUrlSelection);
		}
		StringTokenizer st = new StringTokenizer(items,",");
		boolean first = true;
		while(st.hasMoreTokens()) {
			String item = st.nextToken();
			String url = _uddiProps.getProperty(
				BROWSE_PREFIX+".url"+item+".url");
			String desc = _uddiProps.getProperty(
				BROWSE_PREFIX+".url"+item+".description");	
			if(url != null) {
				if(!first) {
					sb.append(",");
				}
				sb.append(url);
				if(desc != null) {
					sb.append(" ("+desc+")");
				}
				if(first) {
					// At this point sb holds only the first entry, so the stored value keeps its "
					// (description)" suffix, which publishWSDL later cuts off at the first '('.
					_firstUDDIUrlSelection = sb.toString();
					first = false;
				}
			}
		}
		return(sb.toString());
	}

	public String getFirstUDDIInquiryUrl() {
		return(_firstUDDIUrlSelection);
	}

	public String getFirstUDDICategory() {
		return(_firstCategorySelection);
	}

	public String getFirstUDDIPublishUrl() {
		return(_firstUDDIPublishUrlSelection);
	}
	
	/**
	 * Same scheme as getUDDIInquiryUrls, but under the publish prefix and updating the remembered
	 * publish URL.
	 */
	public String getUDDIPublishUrls() {
		if(_uddiProps == null) {
			return(_firstUDDIPublishUrlSelection);
		}
		StringBuffer sb = new StringBuffer("");
		String items = _uddiProps.getProperty(PUBLISH_PREFIX+".URLs");
		if(items == null) {
			return(_firstUDDIPublishUrlSelection);
		}
		StringTokenizer st = new StringTokenizer(items,",");
		boolean first = true;
		while(st.hasMoreTokens()) {
			String item = st.nextToken();
			String url = _uddiProps.getProperty(
				PUBLISH_PREFIX+".url"+item+".url");
			String desc = _uddiProps.getProperty(
				PUBLISH_PREFIX+".url"+item+".description");	
			if(url != null) {
				if(!first) {
					sb.append(",");
				}
				sb.append(url);
				if(desc != null) {
					sb.append(" ("+desc+")");
				}
				if(first) {
					_firstUDDIPublishUrlSelection = sb.toString();
					first = false;
				}
			}
		}
		return(sb.toString());
	}

	/**
	 * Joins each ".catN.name" for the indexes listed in ".categories". Unlike the URL lists, it
	 * stores only the bare name as the first selection. Returns "None" when nothing is configured,
	 * but an empty string when no listed index has a name.
	 */
	public String getCategorySelection() {
		if(_uddiProps == null) {
			return(_firstCategorySelection);
		}
		StringBuffer sb = new StringBuffer("");
		String items = _uddiProps.getProperty(BROWSE_PREFIX+".categories");
		if(items == null) {
			return(_firstCategorySelection);
		}
		StringTokenizer st = new StringTokenizer(items,",");
		boolean first = true;
		while(st.hasMoreTokens()) {
			String item = st.nextToken();
			String cat = _uddiProps.getProperty(
				BROWSE_PREFIX+".cat"+item+".name");
			if(cat != null) {
				if(first == false) {
					sb.append(",");
				}
				else {
					_firstCategorySelection = cat;
					first = false;
				}
				sb.append(cat);
			}
		}
		return(sb.toString());
	}

	/**
	 * categoryName must not be null. Names not matched here yield a single space rather than null
	 * or an empty string.
	 */
	public String getWebURLForCategory(String categoryName) {
		if(categoryName.equals("NAICS (1997 Release)")) {
			return("http://www.naics.com/search.htm");
		}
		if(categoryName.startsWith("UNSPSC")) {
			return("http://eccma.org/unspsc/browse/");
		}
		if(categoryName.equals("ISO 3166 Geographic")) {
			return("http://www.din.de/gremien/nas/nabd/iso3166ma/codlstp1/en_listp1.html");
		}
		return(" ");
	}
	
	/**
	 * Returns null for a null name, for "None" after trimming, when properties are missing, or
	 * when no property value equals the name. containsValue rejects unknown names before the full
	 * scan. The scan returns the ".key" sibling of the first matching ".catN.name" in Properties
	 * iteration order, which is unordered, so a name configured twice may resolve to either key.
	 */
	public String getCategoryKey(String categoryName) {
		
		if(categoryName == null) {
			return(null);
		}
		String category = null;
		categoryName = categoryName.trim();
		if(categoryName.equals("None")) {
			return(null);
		}		
		if(_uddiProps == null) {
			return(category);
		}
		if(_uddiProps.containsValue(categoryName) == false) {
			return(category);
		}
		Iterator iter = _uddiProps.keySet().iterator();	
		while(iter.hasNext()) {
			String key = (String)iter.next();
			String val = (String)_uddiProps.get(key);
			if(val.equals(categoryName) && key.startsWith(BROWSE_PREFIX+".cat")
				&& key.endsWith(".name")) {
				// Expects keys shaped as prefix + ".catN.suffix"; the 4 skipped characters are
				// ".cat". For example, "com.valvatia.uddi.browse.cat3.name" gives "3.name", then
				// "3", and the lookup reads ".cat3.key".
				String item = key.substring(BROWSE_PREFIX.length()+4);
				
				// get rid of 'rest' (.name or whatever trailing text)
				int pos = item.indexOf(".");
				item = item.substring(0,pos);
								
				String catKey = _uddiProps.getProperty(
					BROWSE_PREFIX+".cat"+item+".key");
				return(catKey);
			}
		}
		return(null);
	}
}
