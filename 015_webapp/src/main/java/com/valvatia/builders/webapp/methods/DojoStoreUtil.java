/*
 * Helpers for requests that a Dojo data store sends. getHTTPMethod reports the verb the client
 * asks for, and getPostBodyXml reads the whole request body through getInputStream and parses it
 * as XML.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DojoStoreUtil {
	
	/**
	 * Reads the verb from the X-Method-Override header and falls back to GET when the header is
	 * missing or empty; the servlet's own request method is never consulted.
	 */
	public static String getHTTPMethod(WebAppAccess access) {
		String method =  access.getHttpServletRequest().getHeader("X-Method-Override");
		if (StringUtil.isEmpty(method)) {
			method = "GET";
		}
		return method;	    
	}

	public static IXml getPostBodyXml(WebAppAccess access) {
		IXml ret = null;
		try {
			// An empty body yields null rather than a parse error, and any failure while reading
			// or parsing is rethrown as a WrappedException.
			String data = getInputStream(access.getHttpServletRequest().getInputStream());
			if (!StringUtil.isEmpty(data)) {
				ret = XmlUtil.parseXml(data);
			}
			return ret;
		
		} catch (Throwable t) {
			throw new WrappedException(t);
		}
		
	}
	
    /**
     * Copies the stream in 500-byte chunks until read stops returning bytes, then decodes the
     * whole buffer as UTF-8. The finally block closes the stream on every path and ignores an
     * error from close.
     */
    private static String getInputStream(InputStream is) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String ret;
        
        try {
            int len = -1;
            byte[] data = new byte[500];
            while ((len = is.read(data)) > 0) {
                buffer.write(data, 0, len);
            }
            ret = buffer.toString("UTF-8");
            
        }
        catch (Throwable t) {
            throw new WrappedException(t);
        } finally {
        	if (is != null) {
        		try { is.close(); } catch (IOException e) {}
        	}
        }
        return ret;
    }
}
