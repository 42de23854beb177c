package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility class to support file upload within WebApps.
 */
public class FileUpload
{
    /**
     * System-level property for whether we check the session for the flag that
     * allows file upload.  This defaults to <code>true</code>.
     */
    private static final String CHECK_SESSION_TOKEN = "valvatia.upload.checkSessionToken";

    /**
     * Prefix for a unique file upload session token.
     */
    public static final String UNIQUE_TOKEN_PREFIX = "wef_file_upload_token_";
    
    /**
     * Name of flag in the session that tells whether file upload is allowed.
     * Defaults to false.
     */
    public final static String ALLOW_FILE_UPLOAD_TOKEN = "valvatia.webapp.allowFileUpload";
    
    /**
     * Name of flag in the session that specifies the relative subpath to store
     * the uploaded file.  Defaults to "".
     */
    public final static String FILE_UPLOAD_SUBPATH = "valvatia.webapp.fileUploadSubPath";
    
    /**
     * Name of flag in the session that specifies whether to return any exceptions
     * back to the client.  Defaults to false.  Possible values are:
     * <ul>
     * <li> false (default).  Exceptions not allowed.
     * <li> true.  Exceptions allowed.
     * </ul>
     */
    public final static String ALLOW_EXCEPTION_RESPONSE = "valvatia.webapp.allowExceptionResponse";
    
    /**
     * Name of flag in the session that specifies how to handle existing files
     * that match the uploaded file.  Defaults to false.  Possible values are:
     * <ul>
     * <li> false (default): Don't overwrite (use random filename).
     * <li> true.  Overwrite the existing file.
     * </ul>
     */
    public final static String OVERWRITE_EXISTING = "valvatia.webapp.overwriteExisting";
    
    /**
     * Prefix for the request input holding the original name of an uploaded file.
     */
    public final static String ORIGINAL_NAME_PREFIX = "wpf_fileupload_name_";

    /**
     * Prefix for the request input holding the original path of an uploaded file.
     */
    public final static String ORIGINAL_PATH_PREFIX = "wpf_fileupload_path_";
    
    /**
     * Get the file upload's original name.
     * @param webAppAccess The WebAppAccess.
     * @param inputName JSP tag file upload attribute name.
     * @return Original filename.
     */
    public static String getOriginalName(WebAppAccess webAppAccess, String inputName)
    {
        return webAppAccess.getRequestInputs().getInputValue(ORIGINAL_NAME_PREFIX + inputName);
    }

    /**
     * Get the file upload's original path.
     * @param webAppAccess The WebAppAccess.
     * @param inputName JSP tag file upload attribute name.
     * @return Original path.
     */
    public static String getOriginalPath(WebAppAccess webAppAccess,
        String inputName)
    {
        return webAppAccess.getRequestInputs().getInputValue(ORIGINAL_PATH_PREFIX + inputName);
    }

    /**
     * Set the the flag to allow file upload.
     */
    public static void allowFileUpload(WebAppAccess webAppAccess)
    {
        allowFileUpload(webAppAccess, null);
    }
    
    /**
     * Set the flag to allow a file upload with a given relative subpath
     * @param subPath Relative subpath, with forward slashes.
     * <code>null</code> is ok.
     */
    public static void allowFileUpload(WebAppAccess webAppAccess, String subPath)
    {
        // getSession(true) creates the session so the flag is kept even on a first request.
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        session.setAttribute(ALLOW_FILE_UPLOAD_TOKEN, new Boolean(true));
        // A null subPath is stored as "". getFileUploadSubPath therefore returns "" once upload is
        // allowed, and null only without a session or the attribute.
        if(subPath == null)
            subPath = "";
        session.setAttribute(FILE_UPLOAD_SUBPATH, subPath);
    }
    
    /**
     * Set the flag to allow a file upload with a given unique key and relative
     * subpath.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * It is appended to the session attribute names.
     * @param subPath Relative subpath, with forward slashes.
     * <code>null</code> is ok.
     */
    public static void allowFileUpload(WebAppAccess webAppAccess, String uniqueKey, String subPath)
    {
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        // For example, key "a1" gives "valvatia.webapp.allowFileUpload:a1". A null key becomes
        // the literal suffix ":null".
        session.setAttribute(ALLOW_FILE_UPLOAD_TOKEN + ':' + uniqueKey, new Boolean(true));
        if(subPath == null)
            subPath = "";
        session.setAttribute(FILE_UPLOAD_SUBPATH + ':' + uniqueKey, subPath);
        // Set the normal ones as well
        session.setAttribute(ALLOW_FILE_UPLOAD_TOKEN, new Boolean(true));
        session.setAttribute(FILE_UPLOAD_SUBPATH, subPath);
    }

    /**
     * Set the the flag to allow exceptions in the response.
     */
    public static void setAllowExceptionResponse(WebAppAccess webAppAccess, boolean allow)
    {
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        session.setAttribute(ALLOW_EXCEPTION_RESPONSE, new Boolean(allow));
    }

    /**
     * Set the flag to allow exceptions in the response with a given unique key.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * @param allow (default: false).  If <code>false</code>, it disables the
     * flag.
     */
    public static void setAllowExceptionResponse(
        WebAppAccess webAppAccess, String uniqueKey, boolean allow
    ) {
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        session.setAttribute(ALLOW_EXCEPTION_RESPONSE + ':' + uniqueKey, new Boolean(allow));
        // Set the normal one as well
        session.setAttribute(ALLOW_EXCEPTION_RESPONSE, new Boolean(allow));
    }

    /**
     * Set the the flag to handle how existing files are handled.
     */
    public static void setOverwriteExisting(WebAppAccess webAppAccess,
        boolean overwriteExisting)
    {
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        session.setAttribute(OVERWRITE_EXISTING, new Boolean(overwriteExisting));
    }

    /**
     * Set the flag to handle how existing files are handled for a given
     * uniqueKey.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * @param overwriteExisting (default: false).
     */
    public static void setOverwriteExisting( WebAppAccess webAppAccess, 
        String uniqueKey, boolean overwriteExisting)
    {
        HttpSession session = webAppAccess.getHttpServletRequest().getSession(true);
        session.setAttribute(OVERWRITE_EXISTING + ':' + uniqueKey, new Boolean(overwriteExisting));
        // Set the normal one as well
        session.setAttribute(OVERWRITE_EXISTING, new Boolean(overwriteExisting));
    }

    /**
     * Is file upload allowed?
     */
    public static boolean isFileUploadAllowed(HttpServletRequest request)
    {
        // Session token checking can be turned off by configuration.
        if(BSConfig.getPropertyBoolean(CHECK_SESSION_TOKEN, true) == false)
        {
            return true;
        }
        
        // Checks never create a session; no session means false.
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            // The attribute must hold a Boolean, as the setters store. Any other type under this
            // name throws ClassCastException.
            if ( ((tmp = (Boolean) session.getAttribute(ALLOW_FILE_UPLOAD_TOKEN)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Is file upload allowed for the given unique key?
     * @param request The servlet request.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * Must be the same value that was used in 
     * <code>allowFileUpload(webAppAccess, uniqueKey, subPath)</code>.
     */
    public static boolean isFileUploadAllowed(HttpServletRequest request, String uniqueKey)
    {
        // Session token checking can be turned off by configuration.
        if(BSConfig.getPropertyBoolean(CHECK_SESSION_TOKEN, true) == false)
        {
            return true;
        }
        
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            // The keyed flag is tried first. A keyed false does not veto, since the plain flag is
            // still consulted below.
            if ( ((tmp = (Boolean) session.getAttribute(ALLOW_FILE_UPLOAD_TOKEN + ':' + uniqueKey)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }

            // Fall back to the normal flag.
            if ( ((tmp = (Boolean) session.getAttribute(ALLOW_FILE_UPLOAD_TOKEN)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get the allowable fileupload subpath, or <code>null</code>.
     */
    public static String getFileUploadSubPath(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            return (String)session.getAttribute(FILE_UPLOAD_SUBPATH);
        }
        return null;
    }

    /**
     * Get the allowable fileupload subpath, or <code>null</code>.  First use
     * whether defined for the given unique key, or defaults to the normal
     * subpath.
     * @param request The servlet request.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * Must be the same value that was used in 
     * <code>allowFileUpload(webAppAccess, uniqueKey, subPath)</code>.
     */
    public static String getFileUploadSubPath(HttpServletRequest request, String uniqueKey)
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            // The plain subpath is used only when the keyed attribute is absent. A keyed "" wins
            // over a plain non-empty subpath, unlike the boolean flags, where a keyed false falls
            // through.
            String subPath = (String)session.getAttribute(FILE_UPLOAD_SUBPATH + ':' + uniqueKey);
            if(subPath == null)
            {
                subPath = (String)session.getAttribute(FILE_UPLOAD_SUBPATH);
            }
            return subPath;
        }
        return null;
    }
    
    /**
     * Should we return exceptions in the response?  Defaults to false.
     */
    public static boolean getAllowExceptionResponse(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            if( ((tmp = (Boolean) session.getAttribute(ALLOW_EXCEPTION_RESPONSE)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Should we return exceptions in the response?  Defaults to false.
 	 * @param request The servlet request.
 	 * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * Must be the same value that was used in 
     * <code>allowFileUpload(webAppAccess, uniqueKey, subPath)</code>.
     */
    public static boolean getAllowExceptionResponse(
        HttpServletRequest request, String uniqueKey
    ) {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            // Either the keyed or the plain flag being true is enough.
            if( ((tmp = (Boolean) session.getAttribute(ALLOW_EXCEPTION_RESPONSE + ':' + uniqueKey)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }
            // Fall back to the normal flag.
            if ( ((tmp = (Boolean) session.getAttribute(ALLOW_EXCEPTION_RESPONSE)) != null)
                 && tmp.booleanValue())
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Should we overwrite existing files?  Defaults to false.
     */
    public static boolean getOverwriteExisting(HttpServletRequest request)
    {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            if( ((tmp = (Boolean) session.getAttribute(OVERWRITE_EXISTING)) != null)
                 && tmp.booleanValue())
            {
                // true if overwritting existing.
                return true;
            }
        }
        
        // False means generate a random filename and don't overwrite.
        return false;
    }

    /**
     * Should we overwrite existing files for a flag with uniqueKey?  Defaults
     * to false.
     * @param request The servlet request.
     * @param uniqueKey Arbitrary unique string to be used for this file upload.
     * Must be the same value that was used in 
     * <code>allowFileUpload(webAppAccess, uniqueKey, subPath)</code>.
     */
    public static boolean getOverwriteExisting(
        HttpServletRequest request, String uniqueKey
    ) {
        HttpSession session = request.getSession(false);
        if (session != null)
        {
            Boolean tmp = null;
            // Either the keyed or the plain flag being true means overwrite; otherwise a random
            // name is used.
            if( ((tmp = (Boolean) session.getAttribute(OVERWRITE_EXISTING + ':' + uniqueKey)) != null)
                 && tmp.booleanValue())
            {
                // true if overwritting existing.
                return true;
            }
            if( ((tmp = (Boolean) session.getAttribute(OVERWRITE_EXISTING)) != null)
                    && tmp.booleanValue())
            {
                   // true if overwritting existing.
                   return true;
            }
        }
        
        // False means generate a random filename and don't overwrite.
        return false;
    }
}
