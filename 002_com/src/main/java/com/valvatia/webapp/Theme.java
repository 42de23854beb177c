package com.valvatia.webapp;

import com.valvatia.BSConfig;
import com.valvatia.generation.PropertyAccess;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A Theme.<p>
 * 
 * A Theme is a set of named values read from a .uitheme XML file
 * located relative to the BSConfig.getHtmlRootDir() directory.
 * Themes support a simple parent-child inheritance notion: a theme
 * may name another theme file in its "extends" attribute, and every
 * value of that base theme which the child does not define itself
 * is copied into the child.<p>
 * 
 * A value enclosed in [] is replaced by the theme's
 * CombinedStyleSheetOverride value if that is set; otherwise the
 * enclosing brackets are removed.
 */
public class Theme implements PropertyAccess
{
	/**
	 * WebApp property holding the Collection of override keys recorded by addThemeOverride. It is
	 * created as a TreeSet on first use.
	 */
	public static final String VALVATIA_THEME_OVERRIDES = "valvatia.ThemeOverrides";
	
	/**
	 * config property naming the default theme file, relative to
	 * the BSConfig.getHtmlRootDir() directory
	 */
	public static final String THEME_FILE_KEY = "valvatia.themeFile";
	
	/**
	 * WebApp property holding the WebApp's Theme
	 */
	public static final String WEBAPP_THEME_PROPERTY = "valvatia.Theme";

	/**
	 * Attribute on the theme's root element that names the base theme file.
	 */
	private static final String EXTENDS = "extends";

	private static final String THEME_EXTENSION = ".uitheme";
	
	private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(Theme.class);

    /**
     * last modified time of the file when it was read.  If this is 
     * different from the lastModified date of the file
     * we need to reread it
     */ 
    private long timeStamp;

	/**
	 * contents
	 */
	protected IXml data = null;

	/**
	 * file name, relative to the html root directory
	 */
	private String fileName;
	
	/**
	 * Inheritance list.  No access is made to this list
	 * except to provide the associated getter method.
	 * Holds the file named by the extends attribute.
	 */
	private List baseFiles = null;
	
	/**
	 * Set only by getDefaultTheme(). Themes are cached and shared per file, so the flag stays true
	 * on that instance for every caller, including callers of getTheme.
	 */
	private boolean isDefault = false;
	
	public static final String LEFT_BRACKET = "[";
	public static final String RIGHT_BRACKET = "]";
	
	/**
	 * @return default Theme, as named by the THEME_FILE_KEY config
	 * property; accounts for changes made to the Theme file, via
	 * timeStamp checking in the Theme object, and inheritance.
	 * Null if no such theme file exists.
	 */
	public static Theme getDefaultTheme()
	{
		// An unset property gives a null name, and getThemeInternal turns that into a null result.
		String fileName = BSConfig.getProperty(Theme.THEME_FILE_KEY);
		Theme _default = getThemeInternal(fileName);
		if (_default!=null)
			_default.isDefault = true;
		return _default;
	}
	
	/**
	 * @param webApp the WebApp
	 * @return the Theme held in the WebApp's WEBAPP_THEME_PROPERTY property
	 */
	public static Theme getDefaultTheme(WebApp webApp)
	{
		// Null if the property was never set. A value that is not a Theme fails the cast.
		Theme theme = (Theme) webApp.getProperty(WEBAPP_THEME_PROPERTY);
		return theme;
	}
	
	public static Theme getTheme(String fileName)
	{
		return getThemeInternal(fileName);
	}
	
	/**
	 * delegates to getString with a null default value
	 */
	public static String getString(WebApp webApp, String key)
	{
		return getString(webApp,key, null);
	}
	/**
	 * delegates to internal getString method
	 * @param webApp a WebApp using the Theme; if null the default Theme is used
	 * @param key name of some attribute whose
	 * 	value you want
     * @param defaultValue default value to return if key/value pair is not found
	 * @return value of the attribute having name key from the Theme,
	 * or defaultValue if there is no theme or the value is empty
	 */
	public static String getString(WebApp webApp, String key, String defaultValue)
	{
		Theme theme=null;
		if(webApp != null){
			theme = getDefaultTheme(webApp);
		}else{
			theme = getDefaultTheme();
		}
		if(theme == null){
			return defaultValue;
		}

		String value = theme.internalGetString(key);
        // An empty value counts as missing, so defaultValue is returned in both cases.
        if(StringUtil.isEmpty(value)) {
            value = defaultValue;
        }
		return value;
	}

    public static boolean getBoolean(WebApp webApp, String overridePrefacePropName, String key, boolean defaultValue) {
        // Boolean.valueOf is true only for "true" in any case. Any other theme text, such as
        // "yes", gives false, not defaultValue.
        String value = Theme.getString(webApp, overridePrefacePropName, key, String.valueOf(defaultValue));
        return Boolean.valueOf(value).booleanValue();
    }


    public static String getString(WebApp webApp, String overridePrefacePropName, String key, String defaultValue) {
        // The prefixed key is tried first. With prefix "Grid" and key "Color" this reads
        // "Grid_Color", then "Color". An empty prefixed value also falls back, because this call
        // returns null for it.
        String optionedName = Theme.getString(webApp, overridePrefacePropName+'_'+key);
        if(optionedName==null) {
            optionedName = Theme.getString(webApp, key, defaultValue);
        }
        return optionedName;
    }

    /**
     * Records a theme override key (prefix_key, or key when there is no prefix)
     * in the WebApp's VALVATIA_THEME_OVERRIDES collection.
     */
    public static void addThemeOverride(WebApp webApp, String overridePrefacePropName, String key) {
        Collection overrides = (Collection)webApp.getProperty(VALVATIA_THEME_OVERRIDES);
        
        if(overrides == null) {
            // A TreeSet keeps the keys sorted and stores a repeated key only once.
            overrides = new TreeSet();

            webApp.putProperty(VALVATIA_THEME_OVERRIDES, overrides);
        }

        if (overridePrefacePropName != null) {
            overrides.add(overridePrefacePropName+'_'+key);
        }
        else {
            overrides.add(key);
        }       

    }
	

	/**
	 * get file name
	 * @return file name, from html root
	 */
    public String getFileName() {
        return fileName;
    }
    
	
    /**
     * @return list of base files for this theme; if none
     * an empty list is returned.
     * The first element is the theme it is inheriting from
     */
    public List getBaseFiles() {
        // The shared empty list cannot be modified, so callers must not add to the result.
        if(baseFiles == null) return Collections.EMPTY_LIST;
        return baseFiles;
    }

	/**
	 * @return pretty string version of current content of theme file
	 * with inherited material included down to this object
	 */
    public String toString() {
        String result = "";
        if(data != null)
            result = XmlUtil.prettyPrint(data);
        return result;
    }

    private static Theme getThemeInternal(String fileName) {
		if(fileName == null || fileName.length()==0) return null;
        fileName = StringUtil.fixUpFilename(fileName, THEME_EXTENSION);

        // The name is resolved under the html root, and the path is checked before the file is
        // touched.
        String filePath = BSConfig.getHtmlRootDir() + File.separatorChar + fileName;
        // make sure this doesn't refer to outside of htmlRootDir
        File f = new File(secm.checkAccess(filePath));
		if(!f.exists()) return null;
        
        String pathKey = f.getPath();
        long lastModified = f.lastModified();
        
        boolean tooOld=false;
        // This lookup runs without the lock. addTheme never edits the map in place; it swaps in a
        // new one.
        Theme result = (Theme)themes.get(pathKey);
        if(result!=null){
            // Any change in modification time, earlier or later, forces a rebuild.
            if(lastModified != result.timeStamp){
                // old file
            	tooOld=true;
            	result = null;
            }
        }
        
        if (result==null){
        	result = addTheme(fileName, pathKey,tooOld);
            // lastModified was read before the build. A file edited during the build therefore
            // still looks stale and is read again on the next call.
            result.timeStamp = lastModified;
            
        }
        return result;
    }

    /**
     * lock Theme object to avoid multiple writes
     * @param fileName filename of new theme properties
     * @param pathKey resolved complete file path
     * @param tooOld true=theme exists but is out of date, so must be replaced
     * @return theme for name
     */
    private static synchronized Theme addTheme(String fileName, String pathKey, boolean tooOld){
        // check on first access under lock
    	Theme result=null;
    	// A stale entry is rebuilt even though it is still in the map. Otherwise the map is
    	// checked again under the lock, so two threads do not both build the same theme.
    	if(!tooOld)
    		result = (Theme)themes.get(pathKey);
        if (result==null){
            // A theme whose base chain leads back to it gets the partly built instance.
            result = (Theme)building.get(pathKey);
            if (result!=null) return result;
            result = new Theme(pathKey);
            result.fileName = fileName;
            building.put(pathKey, result);
            // Base values are merged only once, here. The cache checks only this file's timestamp,
            // so a later edit to a base theme is not seen until this file changes.
            try {
                result.includeInheritedValues();
            } finally {
                building.remove(pathKey);
            }
            
            // Copy-on-write: a map that a reader already holds is never modified afterwards.
            Map t2 = new HashMap(themes);
            t2.put(pathKey, result);
            themes = t2;
        }
        return result;
    }

    /**
     * Copies in each top-level base element that this theme lacks. The base comes through
     * getThemeInternal, which has already merged its own base. So with A extends B extends C, A
     * gets the values of all three, and the nearest theme wins.
     */
    private void includeInheritedValues() {
        if(data == null) return;
		String baseFileName = data.getAttribute(EXTENDS);
		if (StringUtil.isEmpty(baseFileName)) return;
        // Only the direct base is recorded here.
        if(baseFiles == null) baseFiles = new ArrayList();
        baseFileName = StringUtil.fixUpFilename(baseFileName, THEME_EXTENSION);
        baseFiles.add(baseFileName);
		// A theme that extends itself is recorded but nothing is merged.
		if(fileName.equalsIgnoreCase(baseFileName)) return;
		Theme baseTheme = getThemeInternal(baseFileName);
		if (baseTheme==null||baseTheme.data==null) return;
		for(IXml node=baseTheme.data.getFirstChildElement(); node!=null; node=node.getNextSiblingElement()){
			String key = node.getName();
			// Only element text is copied. Copied elements go after the theme's own elements.
			if (data.findElement(key)==null)
				data.addChildWithText(key, node.getText());
		}
    }


	/**
	 * no direct access except through the addTheme method
	 * @param fileName file containing theme data
	 */
	private Theme(String fileName)
	{
		data = XmlUtil.safeParseXmlFromFile(fileName);
	}

	/**
	 * empty Theme, contains no data
	 */
	protected Theme()
	{
		data = null;
	}

    /**
     * copy constructor
     * @param orig the theme to copy
     */
    protected Theme(Theme orig)
    {
        // The XML is cloned, but baseFiles is the same list object as in orig. timeStamp and
        // isDefault are not copied.
        if(orig==null || orig.data == null) data = null;
        else {
            data = orig.data.cloneElement();
            fileName = orig.fileName;
            baseFiles = orig.baseFiles;
        }
    }
    
	/**
	 * get theme value associated with name key
	 * @param key theme name search key
	 * @return value for key from theme file
	 * @see {@link Theme}
	 */
	private String internalGetString(String key)
	{
		if(data==null) return null;
		String text = data.getText(key);
		// "[main.css]" becomes "main.css", or the CombinedStyleSheetOverride text when that is
		// non-empty. "[]" becomes "".
		if (text!=null&&text.startsWith(LEFT_BRACKET)&&text.endsWith(RIGHT_BRACKET)){
		    String combinedVal = data.getText("CombinedStyleSheetOverride");
		    if(combinedVal!=null && combinedVal.length()!=0)
		        text=combinedVal;
		    else		
			text = text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * get names of attributes in the theme, including
	 * those inherited from base themes.
	 * @return List<String> 
	 */
	public List getNames() 
	{
	    // A new list in document order, with inherited names after the theme's own names.
	    if(data == null) return Collections.EMPTY_LIST;
        List names = new ArrayList();
        for(IXml ch = data.getFirstChildElement(); ch!=null; ch = ch.getNextSiblingElement()) {
            names.add(ch.getName());
        }
		return names;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.generation.PropertyAccess#getString(java.lang.String)
	 */
	public String getString(String propertyName) {
		return internalGetString(propertyName);
	}
    /**
     * Cache of built themes, keyed by resolved file path.
     */
    private static Map themes = new HashMap();

    /**
     * Themes being built under the addTheme lock, keyed by resolved file path.
     */
    private static final Map building = new HashMap();

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		return isDefault;
	}

}
