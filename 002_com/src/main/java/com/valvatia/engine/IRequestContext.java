/*
 * Declares the per-request view of a servlet exchange: reading request cookies, headers and client
 * IP, and setting response cookies, headers, content type and a response prefix. It also exposes
 * the raw servlet objects and a store of named values.
 */
package com.valvatia.engine;

import com.valvatia.services.base.TaggedData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequestContext
{
    
    public final static String RESPONSE_COMPLETE = "_wae_response_complete";
    
    public void addCookie(TaggedData theReturnCookie);

    public TaggedData getRequestCookies();

    public String getHeader(String name);

    public String getRequestIPAddress();

    public void setContentType(String value);

    public String getContentType();

    public void setHeader(String key, String value);

    public void appendResponsePrefix(String url);

    public String getResponsePrefix();

    public HttpServletRequest getHttpServletRequest();

    public HttpServletResponse getHttpServletResponse();

    // is the first request to come in
    public boolean isFirstRequest();

    /**
     * Read side of setNamedValue; both use the same string keys.
     */
    public Object getNamedValue(String key);

    public void setNamedValue(String key, Object value);
}
