/*
 * Writes content passed from a WebApp straight to the HTTP response as a complete page with status
 * 200. launchContent first calls initialize, which fills the fields from the Name property, the
 * ContentType and CharsetName values, and a header map returned by the WebApp method named Name
 * plus HeadersResolver. Those fields then drive the response. Stream content is copied through,
 * and anything else is encoded by getResponseBody.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentLaunchActionHelper extends BuilderHelper {
	
	protected String nameProperty = null;
	protected String contentType = null;
	protected String charsetName = null;
	protected Map responseHeaders = null;
	
	public ContentLaunchActionHelper() {
	}
	
	public void initialize(WebAppAccess webAppAccess) {
		nameProperty = (String)getProperty(webAppAccess, "Name");
		contentType = StringUtil.normalize((String)getIndirectValue(webAppAccess, "ContentType"));
		charsetName = StringUtil.normalize((String)getIndirectValue(webAppAccess, "CharsetName"));
		responseHeaders = (Map)webAppAccess.callMethod(nameProperty + "HeadersResolver");
	}

	protected static byte[] getResponseBody(Object content, String charsetName) throws UnsupportedEncodingException {
		byte[] encodedResponseBody = null;
		// A missing charset falls back to UTF-8. Byte arrays pass through unencoded, and null
		// content yields null, so launchContent writes no body.
		if (charsetName == null)
			charsetName = "UTF-8";
		
		if ( content instanceof byte[] )
			encodedResponseBody = (byte[])content;
		else if ( content instanceof String )
			encodedResponseBody = ((String)content).getBytes(charsetName);
		else if ( content instanceof IXml )
			encodedResponseBody = ((IXml)content).toString().getBytes(charsetName);
		else if ( content != null )
			encodedResponseBody = content.toString().getBytes(charsetName);
		
		return encodedResponseBody;
	}

	public void launchContent(WebAppAccess webAppAccess, Object content) {
		initialize(webAppAccess);
		
		try {
			HttpServletRequest request = webAppAccess.getHttpServletRequest();
			HttpServletResponse response = webAppAccess.getHttpServletResponse();
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(contentType);
			
			// Keep proxies from altering the content
	        response.setHeader("Cache-Control", "no-transform");
	        response.setHeader("Pragma", "no-transform");

			// The header map must be non-null because it is iterated without a check. Its
			// Content-Type entry, matched in any case, is skipped so it cannot override the
			// content type set above.
			Iterator i = responseHeaders.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry entry = (Map.Entry)i.next();
				String name = (String)entry.getKey();
				String value = (String)entry.getValue();
				if ( "Content-Type".equalsIgnoreCase(name))
					continue;
				response.setHeader(name, value);
			}
			
			if (content instanceof InputStream)
			{
				int length = -1;
		        byte[] buffer = new byte[8192];
				InputStream is = (InputStream) content;
		        OutputStream os = response.getOutputStream();
				// read returns -1 only at end of stream, so chunks of up to 8192 bytes are copied
				// until then.
				while ((length = is.read(buffer)) > -1)		        
					os.write(buffer, 0, length);
		        
			}
			else
			{
				byte[] responseBody = getResponseBody(content, charsetName);
				if (responseBody != null)
					response.getOutputStream().write(responseBody);
			}
			// The request is flagged as a processed page only after the body is written. An
			// IOException skips this step and surfaces as a WebAppRuntimeException.
			request.setAttribute("valvatia.ProcessedPage", "true");
		}
		catch (IOException ioe) {
			throw new WebAppRuntimeException(ioe);
		}
	}

}
