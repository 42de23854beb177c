/*
 * Converts the XML from the "Data" input into JSON, either with JSONUtil's automatic conversion or
 * with an XmlToJson converter set up from the attribute and text-node properties. It then
 * optionally wraps the result, and either writes it to the HTTP response and returns null or
 * returns the text.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.JSONUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XmlJavaScriptConverter extends BuilderHelper
{
	private static final String WRAPPER_PREFIX = BSConfig.getProperty("valvatia.JSON.security.wapper_prefix", "/*");
	private static final String WRAPPER_SUFFIX = BSConfig.getProperty("valvatia.JSON.security.wapper_suffix", "*/");
	
	public String convertXmlToJson(WebAppAccess webAppAccess)
	{
		IXml data = (IXml) getIndirectValue(webAppAccess, "Data");
		
		boolean markAttributes = getBooleanProperty(webAppAccess, "MarkAttributes", true);
		String textNodeProperty = (String) getProperty(webAppAccess, "TextNodeProperty");
		boolean writeDirectly = getBooleanProperty(webAppAccess, "WriteDirectly", true);
		String contentType = (String) getProperty(webAppAccess, "ContentType");
		String callback = (String) getIndirectValue(webAppAccess, "Callback");
		boolean preventDirectEvaluation = getBooleanProperty(webAppAccess, "PreventDirectEvaluation", false);
		String type = (String) getProperty(webAppAccess, "ConversionType");
		// Any ConversionType other than "auto", including a missing one, takes the manual
		// XmlToJson path.
		if(StringUtil.isEmpty(type)) type = "manual";		
		String output;
		
		if("auto".equals(type) )
		{
			output = JSONUtil.xml2JSON(data, false);
		}else
		{
			XmlToJson converter = new XmlToJson();
			converter.setMarkAttributes(markAttributes);
			converter.setTextNodeProperty(StringUtil.isEmpty(textNodeProperty)?"#text":textNodeProperty);		
			output = converter.convert(data);
		}	

		// apply optional wrappers and write
		if(!StringUtil.isEmpty(callback))
			output = StringUtil.strcat(callback, "(", output, ")");
		if(preventDirectEvaluation)
			output = StringUtil.strcat(WRAPPER_PREFIX, output, WRAPPER_SUFFIX);
		if(writeDirectly)
		{
			if(StringUtil.isEmpty(contentType))
				contentType = "text/javascript";
			// If no charset is given, UTF-8 is added to match the bytes written below, so
			// "text/javascript" becomes text/javascript; charset="UTF-8".
			if(contentType.indexOf("charset") < 0)
				contentType = StringUtil.strcat(contentType, "; charset=\"UTF-8\"");
			HttpServletResponse response = webAppAccess.getHttpServletResponse();
			HttpServletRequest request = webAppAccess.getHttpServletRequest();
			response.setContentType(contentType);
			try
			{
				OutputStream out = response.getOutputStream();
				out.write(output.getBytes("UTF-8"));
				out.close();
				// Set only after the body is written and the stream is closed; if either fails,
				// this is skipped and the error is rethrown wrapped.
				request.setAttribute("valvatia.ProcessedPage", "true");
			}catch(Exception e)
			{
				throw new WrappedException(e);
			}
			return null;
		}else
		{
			return output;
		}
	}
	
	/**
	 * A missing property yields defVal; a value that is not a Boolean is true only when its string
	 * form is "true", ignoring case.
	 */
	private boolean getBooleanProperty(WebAppAccess webAppAccess, String name, boolean defVal)
	{
		Object val = getProperty(webAppAccess, name);
		if(val == null)
			return defVal;
		else if(val instanceof Boolean)
			return ((Boolean)val).booleanValue();
		else
			return Boolean.valueOf(val.toString()).booleanValue();
	}
}
