/*
 * Renders the tag body once for each child element of the data returned by the "name.initRow"
 * method, stopping at the first row for which "name.showDefaultRow" does not return true.
 * doStartTag looks up the runtime access object stored in the request and takes the first row.
 * doRowDisplay passes the current row to showDefaultRow and moves on to the next sibling.
 * doAfterBody writes each buffered body to the enclosing writer and clears it before deciding
 * whether to repeat.
 */
package com.valvatia.builders.webapp.tags;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class CategoryViewRow extends BodyTagSupport  {
	
	private WebAppAccess webAppAccess;
	private String name;
	private IXml currentRow;

	public CategoryViewRow() {
		super();
	}
	
	public void setName( String name ) {
		this.name = name;
	}
	
	public int doStartTag() throws JspException {
		webAppAccess = (WebAppAccess) pageContext.getRequest().getAttribute("valvatia.WebAppAccess");
		if (webAppAccess == null) {
			throw new JspException("categoryViewRow - this tag cannot be used outside the Valvatia runtime environment"); //$NON-NLS-1$
		}
		
		// get the first row
		IXml data = (IXml) webAppAccess.callMethod(name+".initRow");
		
		currentRow = data == null ? null : data.getFirstChildElement();
		
		if( !doRowDisplay() ) return SKIP_BODY;
		else return EVAL_BODY_BUFFERED;
	}
	
	public int doAfterBody() throws JspException {
		
		try {
		  getBodyContent().writeOut(getPreviousOut());
		  getBodyContent().clear();
		}
	    catch( IOException ioe ) {
		  ioe.printStackTrace();
		  throw new JspException(ioe.getMessage());
	    }
		
		// If row display true --> do body render
		
		if( !doRowDisplay() ) return SKIP_BODY;
		else return EVAL_BODY_AGAIN;
	}
	
	private boolean doRowDisplay() {
		if ( currentRow==null ) return false;
		
		Boolean ok = (Boolean) webAppAccess.callMethod(name + ".showDefaultRow", currentRow );
		
		// The row advances before the decision is returned, so the next call sees the following
		// sibling. Once a row is rejected, the loop still passes each remaining row to
		// showDefaultRow, so every row is offered to it exactly once.
		currentRow = currentRow.getNextSiblingElement();
		
		if( ok == null || !ok.booleanValue() ) {
		   // if row display returns false --> call it on all remaining rows
		   while( currentRow != null ) {
			   webAppAccess.callMethod(name + ".showDefaultRow", currentRow );
			   currentRow = currentRow.getNextSiblingElement();
		   }
		   return false;
		} else {
		   return true;
		}
	}

}
