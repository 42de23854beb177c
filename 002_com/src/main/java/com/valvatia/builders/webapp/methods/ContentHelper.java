/*
 * Resolves content locations to URLs for WebApp pages, either at runtime through getContentURL or
 * at generation time through generateContentURL, which emits a JSP expression that calls
 * getContentURL back. contentExists checks a location against the HTML root directory.
 * convertToAbsoluteURLs hands page XML to the nested Parser, which overrides the parsing service's
 * server URL and context path with its own values.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.services.HTMLParsingService;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

//
//  Methods used for developing and testing content inside WebApp
//

public class ContentHelper {

	public static String getContentURL(WebAppAccess webAppAccess, Object urlObj) {
		if ( urlObj == null )
			return "";
		
		String url;
		if ( urlObj instanceof String )
			url = (String)urlObj;
		else if ( urlObj instanceof IXml )
			url = ((IXml)urlObj).getText();
		else
			url = urlObj.toString();
		// Only http and https locations are returned untouched; every other value, including one
		// with another scheme, goes to the URL mapper as a static content path.
		if ( url.startsWith("http://") || url.startsWith("https://"))
			return url;
		else
			return webAppAccess.getURLMapper().getStaticContentURL(url, null);
	}
	
	// generates compile-time or runtime code to get URL of stored content
	public static String generateContentURL(String url) {
		if ( url == null || url.length() == 0 )
			return "";
		
		// convert value back to Java
		boolean isCode = url.startsWith("<%=");
		if ( !isCode ) {
			// A value that java.net.URL can parse, with any scheme it knows such as file:, is
			// returned as is. Otherwise it becomes a Java string literal, so images/a.gif ends up
			// as <%= ...ContentHelper.getContentURL(webAppAccess, "images/a.gif") %>.
			try {
				new URL(url);
				// if no exception then url was an absolute URL
				return url;
			}
			catch (MalformedURLException mue) {
				url = StringUtil.strcat("\"", url, "\"");
			}
		}
		else
			url = BaseWebAppControlBuilder.getJavaFromJSP(url);
		
		// if get here then generate solid code
		String cls = ContentHelper.class.getName();
		url = StringUtil.strcat("<%= ", cls, ".getContentURL(webAppAccess, ", url, ") %>");
		return url;
	}

	public static boolean contentExists(String content) {
		boolean exists = false;
		boolean code = content.startsWith("<%=");
		boolean absolute = content.startsWith("http://") || content.startsWith("https://");
		// The code and absolute flags are taken before the slash is added, and content must not be
		// null. For example, images/a.gif is checked as the file root + /images/a.gif. JSP
		// expressions and http(s) URLs count as present without a disk check.
		if (! content.startsWith("/")) content = "/".concat(content);
		
		String root = BSConfig.getHtmlRootDir();

		content = root + content;
		File file = new File(content);
		
		if (code || absolute || file.exists()) exists=true;
		return exists;
	}

	public static void convertToAbsoluteURLs(IXml content, String url, String appContext)  {
		Parser parser = new Parser(url, appContext);
		parser.doURLConversion(content);
	}
	
	static class Parser extends HTMLParsingService {
		private String serverURL = null;
		private String appContext = null;
		
		public Parser(String serverURL, String appContext) {
			this.serverURL = serverURL;
			this.appContext = appContext;
		}
		
		public void doURLConversion(IXml pageData) {
			TaggedData tdIn = (TaggedData) pageData;

			// A null context asks the conversion to drop the context, and
			// getApplicationContextPath then falls back to the service's own value.
			boolean removeContext = (appContext == null);
			convertRelativeURLs(tdIn, serverURL, removeContext);
		}		
		
		protected String getApplicationContextPath() {
			if ( appContext != null )
				return appContext;
			else
				return super.getApplicationContextPath();
		}
		
		protected String getServerURL() {
			if ( serverURL == null )
				return "";
			else
				return serverURL;
		}

	}

}
