package com.valvatia.webapp.engine;

import com.valvatia.webapp.RequestData;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides information about the current request. 
 * <p>
 * RequestData supports the following fields: browserType, browserVersion, language, languagePrefix.
 * It also exposes the server, servlet and context URLs stored on the request.
 */
public class RequestDataImpl implements RequestData
{
    // Our current request
    private HttpServletRequest servletRequest;
    
    /**
     * Browser data and language data are parsed lazily and separately, and each flag guards its
     * own group of fields.
     */
    private boolean initializedBrowserData = false;
    private boolean initializedLanguageData = false;
    
    /**
     * Browser fields start as "Unknown" while language fields start null, so the two groups report
     * an unknown value differently.
     */
    private static final String UNKNOWN = "Unknown";
    private String userAgentHeader = UNKNOWN;
    private String browserType = UNKNOWN;
    private String browserVersion = UNKNOWN;
    private String language = null;
    private String languagePrefix = null;
    
    
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String ACCEPT_HEADER = "Accept";
    private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";


    /**
     * Create an instance of RequestData to use during the specified request.
     */
    public RequestDataImpl(HttpServletRequest servletRequest)
    {
        this.servletRequest = servletRequest;
    }

    /**
     * Returns the current request's browser type.
     */
    public String getBrowserType()
    {
        // Only a cheap check here; the synchronized initializer checks the flag again before
        // parsing.
        if (!initializedBrowserData)
        {
            initializeBrowserData();
        }
        
        return browserType;
    }
    
    /**
     * Returns the current request's browser version.
     */
    public String getBrowserVersion()
    {
        if (!initializedBrowserData)
        {
            initializeBrowserData();
        }
        
        return browserVersion;
    }
    
    /**
     * Returns the current request's user language.  Returns null if unknown.
     */
    public String getLanguage()
    {
        if (!initializedLanguageData)
        {
            initializeLanguageData();
        }
        
        return language;
    }

    /**
     * Returns the current request's user language prefix.  Returns null if 
     * unknown.
     */
    public String getLanguagePrefix()
    {
        if (!initializedLanguageData)
        {
            initializeLanguageData();
        }
        
        return languagePrefix;
    }

    
    /**
     *  Returns the servlet URL stored as an attribute of the current request.
     */
    public String getServletURL()
    {
        return (String) servletRequest.getAttribute("valvatia.ServletURL");
    }

    /**
     *  Returns the context URL stored as an attribute of the current request.
     */
    public String getContextURL()
    {
         return (String) servletRequest.getAttribute("valvatia.ContextURL");
    }

    /**
     *  Returns the server URL stored as an attribute of the current request.
     */
    public String getServerURL()
    {
        return (String)servletRequest.getAttribute("valvatia.ServerURL");
    }

    
    /**
     * Gets information about the user agent from the request.
     */
    private synchronized void initializeBrowserData()
    {
        // A caller that passed the unsynchronized check in a getter while another thread was
        // parsing returns here without parsing again.
        if (initializedBrowserData)
            return; // Already done by another thread
        
        int posStart = 0;
        int posEnd = 0;

        // Obtain the user agent header
        userAgentHeader = servletRequest.getHeader(USER_AGENT_HEADER);
        // A missing header becomes the literal "Other", which matches none of the markers below.
        if (userAgentHeader == null)
            userAgentHeader = "Other";
        
        int posMozilla = userAgentHeader.indexOf("Mozilla/");
        int posICE = userAgentHeader.indexOf("ICE Browser");
        int posIE6 = userAgentHeader.indexOf("MSIE 6.0");
        // Any of these markers takes the desktop-browser path; otherwise the Accept header is
        // tested for WAP content.
        if (posMozilla > -1 || posICE > -1 || posIE6 > -1) {
            if ((posICE <= -1) && (posIE6 <= 1)) { // If it's not IE5.5 we have some work left to do.
                int posMSIE = userAgentHeader.indexOf("MSIE");
                // Check if this is IE4 or later.
                if (posMSIE > -1) {
                    browserType = "MSIE";
                    // Skips the 4 characters of "MSIE"; the version runs up to the next semicolon,
                    // e.g. "MSIE 5.01; Windows" gives "5.01".
                    String versionMSIE = userAgentHeader.substring(posMSIE + 4);
                    posEnd = versionMSIE.indexOf(";");
                    versionMSIE = posEnd > -1 ? versionMSIE.substring(0, posEnd) : versionMSIE;
                    versionMSIE = versionMSIE.trim();
                    browserVersion = versionMSIE;
                } else {
                
                    browserType = "Netscape";

                    // Let's find out the version
                    String versionMozilla = userAgentHeader.substring(posMozilla + 8);
                    posEnd = versionMozilla.indexOf(".");
                    versionMozilla = posEnd > -1 ? versionMozilla.substring(0, posEnd) : versionMozilla;
                    versionMozilla = versionMozilla.trim();
                    browserVersion = versionMozilla;
                }
            } else // It's IE5.5
            {
                browserType = "MSIE";
                browserVersion = "5.5";
            }
            
        } else {
            // Potentially a WAP browser!
            String acceptHeader = servletRequest.getHeader(ACCEPT_HEADER);
            // Stays -1 when there is no Accept header, so such a request is typed "Other".
            int posWAP = -1;
            if (acceptHeader != null) {
                posWAP = acceptHeader.indexOf("text/vnd.wap.wml");
            }
            if (posWAP > -1) {
                // Well, this might actually be a WAP device. Let's determine the UA
                browserType = "WAP-Browser";
                char[] userAgentHeaderChars = userAgentHeader.toCharArray();
                // The digit scan starts at the first space, so digits in the product name before
                // it are ignored.
                posStart = Math.max(userAgentHeader.indexOf(" "), 0);
                // Hop over all the spaces, to find the first number in the UA.
                for (int i = posStart; i < userAgentHeaderChars.length; i++) {
                    if (Character.isDigit(userAgentHeaderChars[i])) {
                        posStart = i; break;
                    }
                }
                // This end position is kept if no space follows the number.
                posEnd = userAgentHeaderChars.length;
                
                // Now let's find when this number ends, probably, the next space.
                for (int i = posStart; i < userAgentHeaderChars.length; i++) {
                    if (Character.isSpace(userAgentHeaderChars[i])) {
                        posEnd = i; break;
                    }
                }
                String versionWAP = userAgentHeader.substring(posStart,posEnd);
                browserVersion = versionWAP;
            } else {
                browserType = "Other";
            }
        }
        // Set only at the end, so if anything above throws, the next getter call parses again.
        initializedBrowserData = true;
    }
    
    /**
     * Gets information about user language from the request.
     */
    private synchronized void initializeLanguageData()
    {
        if (initializedLanguageData)
            return; // Already initialized by another thread
        
        String acceptLanguage = servletRequest.getHeader(ACCEPT_LANGUAGE_HEADER);
        int pos; // Position of dash in prefix
        
        if (acceptLanguage != null) {
            language = acceptLanguage; 
            // E.g. "en-us" gives language "en-us" and prefix "en"; without a dash both hold the
            // whole header.
            pos = acceptLanguage.indexOf("-"); // The prefix is the part before the first dash
            if (pos >= 0) {
                acceptLanguage = acceptLanguage.substring(0, pos);
            }
            languagePrefix = acceptLanguage;
        } 
        // With no Accept-Language header both fields stay null, but the flag still stops further
        // header reads.
        initializedLanguageData = true;
    }
}
