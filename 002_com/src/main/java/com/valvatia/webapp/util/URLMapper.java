/*
 * Contract for building model, action and static-content URLs, parsing requests back into a
 * WebAppModelURL and appending query parameters; setRequest supplies the request that
 * implementations read.
 */
package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

public interface URLMapper {
	
	public static final String EXPLICIT_PROFILE_SEPARATOR = "$";
	/**
	 * Matches the '!' that StandaloneURLMapper splits explicit profile entries on.
	 */
	public static final String PROFILESET_PROFILE_SEPARATOR = "!";

    public void setRequest(HttpServletRequest req);
	public String getURL(String modelName, String actionName, String profileName, String httpChoice);
	public String getURL(String modelName, String actionName);
	public String getStaticContentURL(String contentPath, String httpChoice);
    
    public WebAppModelURL parseURLRequest(HttpServletRequest request);
    
    public String addQueryParameter(String url, String name, String value);
    
    public boolean getKeepCurrentPage();
    public void setKeepCurrentPage(boolean keepCurrentPage);
    
    /**
     * Returns a new mapper instead of sharing this one.
     */
    public URLMapper newInstance();
    
}
