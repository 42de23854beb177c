package com.valvatia.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.AttributeStack;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.util.InnerActionURLMapper;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.TerminateProcessingException;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.UserLocale;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.webapp.util.WebAppURLMapper;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * All methods on this class are static. This class provides methods that are
 * runtime helpers to generated JSP pages.
 */
public class JSPSupport {

	/**
	 * Prefix for the request attributes that mark a tag as open. Each tag name gets its own
	 * attribute, so a BODY tag becomes "valvatia.page.in_BODY".
	 */
	private static final String NESTING_ATTR_PFX = "valvatia.page.in_";
	private static final String BODY_TAG = "BODY";

	private static final String HEAD_TAG = "HEAD";
	/**
	 * Marker pushed while BODY is open, so a HEAD tag inside the body is reported as already in
	 * use.
	 */
	private static final String HEAD_TAG_CHECK = NESTING_ATTR_PFX + HEAD_TAG;

	/**
	 * Each row is a pattern and its replacement, applied in order by cleanValue. A single quote
	 * becomes a numeric character entity.
	 */
	private static String[][] badCharArray = { { "\'", "&#39;" } };

	/**
	 * Start tag validation. This method returns false if the start tag is not
	 * allowed to satisfy JSP requirement that tags be used only once.
	 */
	public static boolean startTagCheck(HttpServletRequest request, String tag) {

		// Opening BODY also pushes the HEAD marker. A later startTagCheck for HEAD then finds a
		// value and returns false until endTagCheck for BODY pops it.
		if (BODY_TAG.equalsIgnoreCase(tag)) {
			AttributeStack.push(request, HEAD_TAG_CHECK, "true");
		}

		String attr = StringUtil.strcat(NESTING_ATTR_PFX, tag);
		// A null result from push means nothing was there before, so this is the first use and the
		// tag may be emitted. Any other result means the tag is nested.
		if (AttributeStack.push(request, attr, "true") == null)
			return true;
		else
			return false;
	}

	/**
	 * End tag validation. Pops the attribute pushed by startTagCheck and
	 * return's true if the tag is an allowed usage as defined by the JSP
	 * requirement to use tags only once.
	 */
	public static boolean endTagCheck(HttpServletRequest request, String tag) {
		boolean retval = false;
		String attr = StringUtil.strcat(NESTING_ATTR_PFX, tag);
		// A null result from pop is taken as the allowed usage. The pop happens either way, so
		// every start check needs a matching end check to keep the stack balanced.
		if (AttributeStack.pop(request, attr) == null)
			retval = true;

		// This undoes the extra HEAD marker pushed when BODY started, so HEAD checks outside the
		// body are no longer blocked.
		if (BODY_TAG.equalsIgnoreCase(tag)) {
			AttributeStack.pop(request, HEAD_TAG_CHECK);
		}

		return retval;
	}

	/**
	 * Returns true if the tag is currently open.
	 */
	public static boolean inTag(HttpServletRequest request, String tag) {
		boolean retval = false;
		String attr = StringUtil.strcat(NESTING_ATTR_PFX, tag);
		// Peek only looks at the stack and does not change it, so this call can be repeated freely
		// between start and end checks.
		if (AttributeStack.peek(request, attr) != null)
			retval = true;
		return retval;
	}


	/**
	 * Returns the string representation of Object o, with entities escaped if
	 * specified. Handles null and IXml objects.
	 */
	public static String stringValue(Object o, boolean quote) {
		// A null value gives an empty string even when quoting is asked for.
		if (o == null)
			return "";

		String s = null;
		// For IXml, only the text between the first '>' and the last '<' of its serialized form is
		// kept, which drops the element's own tags.
		if (o instanceof IXml) {
			s = extractTextFromXML(o.toString()); //$NON-NLS-1$
		} else {
			s = o.toString(); //$NON-NLS-1$
		}

		// Quoting sets the text into a throwaway Value element and serializes it, so the XML
		// writer's entity escaping applies. The wrapper tags are then stripped off again. An empty
		// string skips this step.
		if (quote && (s.length() != 0)) {
			IXml cvt = XmlUtil.create("Value"); //$NON-NLS-1$
			cvt.setText(s);
			s = cvt.toString();
			s = extractTextFromXML(s);
			// Both branches go through cleanValue, so single quotes are always turned into
			// entities here.
			return cleanValue(s);
		} else {
			return cleanValue(s);
		}
	}


	/**
	 * The named variable must hold an IInputFieldFormatter. If the variable is missing, the
	 * formatter is null and the next line throws. The value is turned into a string, and quoted if
	 * asked, before the formatter sees it.
	 */
	public static String getFormattedStringValue(WebAppAccess webAppAccess, Object o, boolean quote,
			String formatterVariable, String formatExpr) {
		// the input formatter is looked up in the model's variables
		IInputFieldFormatter formatter = (IInputFieldFormatter) 
			webAppAccess.getVariables().getObject(formatterVariable); 
		formatter.setWebAppAccess(webAppAccess);
		return formatter.format(JSPSupport.stringValue(o, quote), formatExpr);
	}
	/**
	 * The replacement is used only when the result is empty and the replacement is non-empty. A
	 * null object therefore also yields the replacement.
	 */
	public static String stringValue(Object o, boolean quote, String ifEmptyReplacementString) {
		String res = stringValue(o, quote);
		if (StringUtil.isEmpty(res) && !StringUtil.isEmpty(ifEmptyReplacementString)) { 
			res = ifEmptyReplacementString;
		} 
		return res;

	}

	/**
	 * Returns the string representation of Object o;
	 * Handles null and IXml objects.
	 */
	public static String stringValue(Object o) {

		// Unlike the quoted overload, this one never escapes and never calls cleanValue, so single
		// quotes pass through unchanged. The instanceof test is false for null, so checking null
		// afterwards is enough.
		if (o instanceof IXml) {
			o = extractTextFromXML(o.toString()); //$NON-NLS-1$
		}

		if (o == null)
			return ""; //$NON-NLS-1$
		else
			return o.toString(); //$NON-NLS-1$

	}


	/**
	 * Grim but accurate, it extracts text from between the first '>' found and the last '<' found.
	 */
	private static String extractTextFromXML(String xml) {

		// Example: "<a>text</a>" gives start 2 and end 7, so "text" is returned. For "<a/>", end 0
		// is before start 3, so the result is "". Input with no '>' comes back unchanged.
		int start = xml.indexOf('>');
		int end = xml.lastIndexOf('<');
		if (start >= 0) {
			if (end >= start) {
				return xml.substring(start+1, end);
			} else {
				return "";
			}
		} else {
			return xml;
		}

	}

	/**
	 * Returns the HTML representation of Object o. Handles null and IXml
	 * objects. Used to embed supporting documents in HTML pages.
	 */
	public static String renderHTML(Object obj) {
		// Any exception while writing HTML yields an empty string rather than propagating.
		if (obj == null)
			return ""; //$NON-NLS-1$
		if (obj instanceof IXml) {
			try {
				StringWriter sw = new StringWriter();
				((IXml) obj).writeHtml(sw);
				return sw.toString();
			} catch (Exception e) {
				return ""; //$NON-NLS-1$
			}
		}
		return obj.toString();
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * contained model and return the contained model as the current model.
	 */

	public static String getContainedActionURL(WebAppAccess webAppAccess,
			String action) {
		return getContainedActionURL(webAppAccess, action, null);
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * contained model and return the contained model as the current model.
	 * <p>
	 * args is an array of literal values to pass to the action.
	 */
	public static String getContainedActionURL(WebAppAccess webAppAccess,
			String action, String[] args) {
		// The inner mapper replaces the request's mapper only while the URL is built, and then the
		// previous one is put back. Passing false means no page name from the outer model is
		// carried in the URL.
		String disp = "_pageDispatcher";
		Object origMapper = createMapper(webAppAccess, disp, false);
		String url = getActionURL(webAppAccess, action, args);
		restoreMapper(webAppAccess, origMapper);
		return url;
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * outer (page) model, and then render the contained model using the same
	 * page as was used for the previous rendering (preserving the page name).
	 */

	public static String getPagePreservingContainedActionURL(
			WebAppAccess webAppAccess, String action) {
		return getPagePreservingContainedActionURL(webAppAccess, action, null);
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * outer (page) model, and then render the contained model using the same
	 * page as was used for the previous rendering (preserving the page name).
	 * <p>
	 * args is an array of literal values to pass to the action.
	 */
	public static String getPagePreservingContainedActionURL(
			WebAppAccess webAppAccess, String action, String args[]) {
		String disp = "_pageDispatcher";
		// Passing true makes the inner mapper capture the outer model's current page, if there is
		// an outer model.
		Object origMapper = createMapper(webAppAccess, disp, true);
		String url = getActionURL(webAppAccess, action, args);
		restoreMapper(webAppAccess, origMapper);
		return url;
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * contained model and return the currently active model as the current
	 * model.
	 */

	public static String getUncontainedActionURL(WebAppAccess webAppAccess,
			String action) {
		return getUncontainedActionURL(webAppAccess, action, null);
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * contained model and return the currently active model as the current
	 * model.
	 * <p>
	 * args is an array of literal values to pass to the action.
	 */
	public static String getUncontainedActionURL(WebAppAccess webAppAccess,
			String action, String[] args) {
		// This uses the model's default mapper rather than the one currently set on the request,
		// so no inner or outer routing is applied.
		return getActionURL(webAppAccess, webAppAccess.getDefaultURLMapper(), action, args);
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * outer (page) model, and then return the outer (page) model as the current
	 * model.
	 */
	public static String getActionURL(WebAppAccess webAppAccess, String action) {
		return getActionURL(webAppAccess, action, null);
	}

	public static String getActionURL(WebAppAccess webAppAccess, String action,
			String[] args) {
		URLMapper mapper = webAppAccess.getURLMapper();
		return getActionURL(webAppAccess, mapper, action, args);
	}

	public static String getActionURL(WebAppAccess webAppAccess,
			URLMapper mapper, String action, String[] args) {
		// The args are flat name/value pairs, for example {"n1","v1","n2","v2"}. With an odd count
		// the last element is ignored. Values must not be null, because indexOf is called on each
		// one.
		String url = mapper.getURL(webAppAccess.getModelName(), action);
		if (args != null) {
			for (int i = 0; i < args.length - 1;) {
				String name = args[i++];
				String value = args[i++];
				// Values that contain a JavaScript encodeURIComponent concatenation are added
				// through a new WebAppURLMapper instead of the given mapper.
				if (value.indexOf("&quot; + encodeURIComponent(")< 0  && value.indexOf("\" + encodeURIComponent(") < 0) {
					url = mapper.addQueryParameter(url, name, value);
				}
				else {
					url = (new WebAppURLMapper()).addQueryParameter(url, name, value);
				}
			}
		}
		return url;
	}

	
    /**
	 * Returns a URL that tells the WebApp Component to execute an action. 
	 * Will use the specified mapper.
	 */
	public static String getActionURL(WebAppAccess webAppAccess,
			URLMapper mapper, String action) {
		return getActionURL(webAppAccess, mapper, action, null);
	}

	/**
	 * Returns a URL that tells the WebApp Component to execute an action on the
	 * outer (page) model, and then render the contained model whether to preserve
	 * the existing page or not.
	 * <p>
	 * args is an array of literal values to pass to the action.
	 */
	public static String getActionURL(WebAppAccess webAppAccess,
			URLMapper mapper, boolean keepCurrentPage, String action, String[] args) {
		// The mapper's previous flag is restored in finally, so the shared mapper is left
		// unchanged even if building the URL throws.
		boolean previousKeepCurrentPage = mapper.getKeepCurrentPage();
		try {
			mapper.setKeepCurrentPage(keepCurrentPage);
			return getActionURL(webAppAccess, mapper, action, args);
		} finally {
			mapper.setKeepCurrentPage(previousKeepCurrentPage);
		}
	}
	
	public static String getActionURL(WebAppAccess webAppAccess,
			URLMapper mapper, boolean keepCurrentPage, String action) {
		return getActionURL(webAppAccess, mapper, keepCurrentPage, action, null);
	}


	/**
	 * Dispatch the request to the specified model.
	 * 
	 * @param webAppAccess
	 *            The WebAppAccess providing the access to the model.
	 */
	public static void dispatch(WebAppAccess webAppAccess) {
		// Order matters here. The outer model is published first, then the inner action runs
		// silently, then the outer model renders. Any TerminateProcessingException from the inner
		// action is rethrown only at the end.
		TerminateProcessingException innerTPE = null;	
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        // This cast requires the access object to be a WebAppAccessImpl. Any other implementation
        // throws ClassCastException.
        WebAppAccessImpl waaImpl = (WebAppAccessImpl)webAppAccess;
        URLMapper mapper = URLMappingUtils.getURLMapper(req);
        WebAppModelURL wamu = mapper.parseURLRequest(req);
        Map items = wamu.getItems();
        String model = (String)items.get("InnerModel");
        String action = (String)items.get("InnerAction");
        String outerModel = (String)items.get("OuterModel");
        String outerAction = (String)items.get("OuterAction");		

        // The outer model instance is stored on the request before the inner action runs, so inner
        // processing can reach it.
        if (outerModel != null) {
			WebAppAccess other = webAppAccess.getModelInstance(outerModel, null, true);
			req.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY", other);
		}
		
        WebAppAccess other;
        if (action != null && model != null) {
        	
        	// Process the inner action in silent mode so its output is not written
        	// out until the outer action (if any) has run
			String mode = waaImpl.getRenderingMode();
			// The previous rendering mode is restored in finally, even when the inner action
			// throws.
			waaImpl.setRenderingMode("silent");
			try {
				other = webAppAccess.getModelInstance(model, null, true);
				// A non-public action throws SecurityException. That exception is not caught
				// below, so it propagates after the mode is restored.
				testAccess(other, action);
				other.processAction(action);
			} catch(TerminateProcessingException tpe) {
				innerTPE = tpe;
				// When this property is false, the inner failure ends the request at once and the
				// outer model is not rendered. The default of true lets the outer model render
				// first.
				if (!BSConfig.getPropertyBoolean("valvatia.ErrorHandler.allowOuterRender", true)) {
					throw innerTPE;
				} 
			} finally {
				waaImpl.setRenderingMode(mode);
			}
        }

        if (outerModel != null) {
			other = webAppAccess.getModelInstance(outerModel, null, true);			
			// After an inner failure, the requested outer action is replaced by the outer model's
			// current page. That page is processed without the access check.
			if (outerAction != null && innerTPE == null) {
				testAccess(other, outerAction);
			} else {
				outerAction = ((WebAppAccessImpl)other).getCurrentPage();
			}
			other.processAction(outerAction);
		}
        else {
        	// With no outer model, this model simply re-renders its own current page.
        	webAppAccess.processAction(waaImpl.getCurrentPage());
        }
        
		// Rethrow the inner exception once the outer model has been processed
        if (innerTPE != null) {
        	throw innerTPE;
        }
	}

	/**
	 * Returns the webapp URL mapper for the specified webapp access.
	 * 
	 * @param webAppAccess
	 *            The web app access to return a mapper for.
	 */
	public static URLMapper getBaseURLMapper(WebAppAccess webAppAccess) {
		// The cast requires a WebAppAccessImpl. Any other implementation throws
		// ClassCastException.
		return ((WebAppAccessImpl) webAppAccess).getBaseURLMapper();
	}		

	//
	// Some internal methods used by the above methods
	//
	private static void testAccess(WebAppAccess webAppAccess, String action) {
		// Only actions that ModelActionAccess reports as public may be run from a request.
		// Anything else fails with SecurityException.
		if (!ModelActionAccess.isPublicAction(webAppAccess, action)) {
            throw new SecurityException(StringUtil.printf(WebAppRes.getString("JSPSupport.0"), action, webAppAccess.getModelName()));
        }
	}

	/**
	 * Creates a new mapper that delegates URL generation to a contained model.
	 * The current page of the outer model is preserved.
	 */
	protected static Object createMapper(WebAppAccess webAppAccess, String disp) {
		return createMapper(webAppAccess, disp, true);
	}
	
	/**
	 * Creates a new mapper that delegates URL generation to a contained model
	 * and returns the previous mapper.
	 */
	protected static Object createMapper(WebAppAccess webAppAccess, String disp, boolean pagePreserving) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// The outer model may be null. In that case page stays null even when pagePreserving is
		// true.
		WebAppAccess outerWebAppAccess = ((WebAppAccessImpl)webAppAccess).getOuterModel();
		URLMapper origMapper = URLMappingUtils.getURLMapper(req);
		String page = null;
		if (pagePreserving && (outerWebAppAccess != null)) {
			page = outerWebAppAccess.getCurrentPage();
		}
		// The new mapper keeps a link to the previous one and takes its place under the request
		// attribute. The returned original must be handed to restoreMapper afterwards.
		InnerActionURLMapper mapper = new InnerActionURLMapper(webAppAccess, disp, outerWebAppAccess, page);
		mapper.setRequest(req);
		mapper.setPreviousURLMapper(origMapper);
		req.setAttribute("valvatia.URLMapper", mapper); //$NON-NLS-1$
		return origMapper;
	}
	
	/**
	 * Restores the URL mapper with the one passed in
	 */
	protected static void restoreMapper(WebAppAccess webAppAccess, Object orig) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// Under the servlet API, a null original removes the attribute instead of storing null.
		req.setAttribute("valvatia.URLMapper", orig); //$NON-NLS-1$		
	}

	protected static String cleanValue(String s) {
		// The rows are applied in order, so each later row sees the output of the earlier ones.
		for (int i = 0; i < badCharArray.length; i++)
			s = replace(s, badCharArray[i][0], badCharArray[i][1]);
		return s;
	}

	/**
	 * Non-overlapping, left-to-right replacement. Example: replace("it's", "'", "&#39;") gives
	 * "it&#39;s". With no match, the input is returned unchanged. The pattern must not be empty.
	 */
	protected static String replace(String str, String pattern, String replace) {
		int start = 0;
		int end = 0;
		if ((end = str.indexOf(pattern, start)) >= 0) {
			// The extra 10 characters are only initial capacity, and the buffer grows as needed.
			StringBuffer result = new StringBuffer(str.length() + 10);
			do {
				result.append(str.substring(start, end));
				result.append(replace);
				start = end + pattern.length();
			} while ((end = str.indexOf(pattern, start)) >= 0);

			result.append(str.substring(start));
			return result.toString();
		} else {
			return str;
		}
	}	
	
    /**
     * Escapes a value for use inside a quoted JavaScript attribute.
     */
    public static String escapeQuotedJSAttr(Object value) {
        
        // A null value gives null. A value containing "[@" is returned unchanged.
        String retVal = null;

        if(value != null){
        
            String stringValue = value.toString();
    
            // if we contain [@ then don't mess with the value
            if(stringValue.contains("[@")) {
                retVal = stringValue;
    
            } else {            
                // escape out the backslash character
                retVal = stringValue.replace("\\", "\\\\"); 
                
                // escape the & character
                retVal = retVal.replace("&", "&amp;");
                
                // escape the " character
                retVal = retVal.replace("\"","\\&quot;");
    
                // escape the ' character
                retVal = retVal.replace("'","\\&apos;");
            }
        }
        
        return retVal;
        
    }
    

	
	/**
	 * Get user language preferences
	 * @param request the current request
	 * @return language preferences as string (example: en_US)
	 */
	
    public static String getUserLangPref(HttpServletRequest request)
    {
        Locale locale = null;
        String pref = "";    

    	// get user language preferences
		if (request != null) {
        	// With a request present, the locale comes from UserLocale, which is not given the
        	// request. Without a request, the JVM default locale is used.
        	locale = UserLocale.getCurrentLocale(); 
		} else {
			// request information not available
			locale = Locale.getDefault();
		}  
     
		// A null locale gives "".
		if (locale != null)
		{
			pref = locale.toString();
		}
    	
		return pref;
    }
    
    
	/**
	 * Get user language preferences in the format used by dojo
	 * @param request the current request
	 * @return dojo language preferences as string (example: en-us)
	 */

    public static String getUserDojoLangPref(HttpServletRequest request)
    {
		String pref = getUserLangPref(request); 
		// Example: "en_US" becomes "en-us". An empty preference stays empty.
		pref = pref.replace('_', '-');      
		return pref.toLowerCase();
    }

    /**
     * This changes the mapper in place and does not restore it. It returns the same mapper so the
     * call can be chained.
     */
    public static URLMapper setKeepCurrentPage(URLMapper mapper,
			boolean keepCurrentPage) {
		mapper.setKeepCurrentPage(keepCurrentPage);
		return mapper;
	}
    
    /**
     * Keeps one set of URLs per key for the request. The first call for a URL records it and
     * returns false, and later calls return true. The attribute under the key must be absent or a
     * Set.
     */
    public static boolean processedReference(String key, String url, HttpServletRequest request) {

		boolean retval = false;
		Set<String> s = (Set)request.getAttribute(key); 
		if (s == null) {
			s = new HashSet<String>();
			s.add(url);
			request.setAttribute(key, s);
		} else if (s.contains(url)) {
			retval = true;
		} else {
			s.add(url);		
		}
		return retval;
    	
    }
    
    /**
     * Check to see whether -any- dojo initialization occurred, returning true if it did
     */
    public static boolean dojoInitialized(HttpServletRequest request) {
    	// Returns true only when the capabilities map is present and has a non-null "dojo" entry.
    	Map<String,String> attrs = (Map<String,String>)request.getAttribute("com.ibm.portal.theme.client.capabilities");
    	if (attrs != null && attrs.get("dojo") != null) return true;
    	else return false;
    }
}
