/*
 * At generation time, fills the column header tags of a dynamic table page with labels from a
 * named SAPBW helper. For each of nCols columns it invokes a Text builder. The Text builder puts a
 * runtime method-call expression at a page location that getPageLocation builds as XML.
 */
package com.valvatia.builders.webapp.sapbw;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

/**
	 * This builder allows users to set the column headers
	 * using results returned by the SAPBW data helper's
	 * getColLabelText method.
	 */
	public class SAPBWColumnHeaders implements WebAppBuilder {
	
	    public void doBuilderCall(GenContext context, WebApp webapp, BuilderCall bc, BuilderInputs inputs) {
	
	        inputs.getString(Constants.Name, null);
	        String dynamicTablePagename    = inputs.getString(Constants.dynamicTablePagename, null);
	        String ncols                   = inputs.getString(Constants.nCols, null);
	        String sapbwName               = inputs.getString(Constants.sapbw, null);
	        
	        // A missing or non-numeric nCols input throws NumberFormatException and stops
	        // generation.
	        int nCols = new Integer(ncols).intValue();
	        
	        for ( int i = 0; i < nCols; i++) {
	        	// For example, i = 0 targets tag col2Header but asks for label index 0.
	        	int j = i + 2; // header tags are numbered from col2
	        	Text text = new Text(bc, context);
	        	text.setPageLocation(getPageLocation(dynamicTablePagename,"col"+j+"Header"));
	        	// With sapbw "bw1" and i = 1 this yields "${MethodCall/bw1.getColLabelText(1)}",
	        	// evaluated when the page runs.
	        	text.setText("${MethodCall/"+sapbwName+".getColLabelText("+i+")}");
	        	text.invokeBuilder();
	        }
	
	    }
	    /**
	     * Page and tag names go into the XML verbatim, so characters such as "<" make parsing
	     * fail. The failure becomes a ModelGenerateException without the original cause.
	     */
	    private Object getPageLocation(String page, String name) {
	    	String pageLocationXml = "<SimplePageLocation><Page>"+page+"</Page><NameSearch>"+name+"</NameSearch></SimplePageLocation>";
	    	
			try {
				return XmlUtil.parseXml(pageLocationXml);
			} catch (Exception ex) {
				throw new ModelGenerateException("error building up PageLocation expression for page:"+page+" and tag:"+name);
			}
		}
		public interface Constants {
	        // properties
	        public static final String Name= "Name";
	        public static final String dynamicTablePagename= "dynamicTablePagename";
	        public static final String nCols= "nCols";
	        public static final String sapbw= "sapbw";
	
	    }
	}
