/*
 * Captures the rendered body of a JSP tag into a web app variable named by the key, optionally
 * passing it through a method named in that variable's property, while still writing the body to
 * the page. doStartTag looks up the request's WebAppAccess and the variable and buffers the body,
 * then doAfterBody stores and echoes it.
 */
package com.valvatia.builders.webapp.tags;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CacheContentTag extends BodyTagSupport {

	/** If this property exists, this is the name of a method to call that 
	 * should filter the generated value in the body before caching the 
	 * variable's value 
	 */
	public static final String CACHE_CONTENT_FILTER_METHOD =
		"CacheContent.FilterMethod";

	private String key;
	private Variable variable;
	private WebAppAccess webAppAccess;
        private String filterMethod;


	public void setKey( String key ) {
		this.key = key;
	}
	
	public int doStartTag()
		throws JspException
	{
		// get the WebAppAccess object
		ServletRequest request = pageContext.getRequest();
		// Without this request attribute the tag cannot reach variables, so use outside the web
		// app fails.
		webAppAccess = (WebAppAccess) request.getAttribute( "valvatia.WebAppAccess" );
		if ( webAppAccess == null )
		{
			String message = Messages.getString("CacheContentTag.MustUseInWebApp");
			throw new JspException( 
				StringUtil.printf( message, 
					this.getClass().getName() ) );
		}
		
		// The key must already be set through setKey.
		variable = webAppAccess.getVariables().getVariable(key);
		if ( variable == null ) {
			String message = Messages.getString("CacheContentTag.CannotFindVariable");
			throw new JspException( StringUtil.printf(message, key)); 
		}
		// Null means no filter is applied.
		filterMethod = (String) variable.getProperty(CACHE_CONTENT_FILTER_METHOD);
		// Buffering lets doAfterBody read the body as a string.
		return EVAL_BODY_BUFFERED;
	}
	
	public int doAfterBody() throws JspException {
		try {
			String value = this.getBodyContent().getString();
                        String filteredValue = value;
                        if ( filterMethod != null ) {
                                filteredValue = (String) webAppAccess.callMethod( filterMethod, value );
                        }
			variable.setValue( filteredValue );
			// The page receives the unfiltered body; only the variable holds the filtered text.
			this.getPreviousOut().write(value);
			getBodyContent().clear();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new JspException(ioe.getMessage());
		}
		// The body is evaluated only once.
		return SKIP_BODY;
	}

}
