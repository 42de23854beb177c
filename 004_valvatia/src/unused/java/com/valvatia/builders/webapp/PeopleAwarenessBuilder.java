package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders a person name either as a people portlet tag or as plain text.
 */
public class PeopleAwarenessBuilder extends BaseWebAppControlBuilder {

    protected void handleControl(Page page, IXml controlElement) {
        //need to see if we're in portlet mode and, if so, generate portlet tags
        //since they don't have pass-thru...         
        HttpServletRequest httpRequest     =  (HttpServletRequest)super.genContext.getAttribute("BS_HTTPRequest");
		 // Portlet mode is assumed when there is no request in the gen context, the opposite
		 // default to DominoViewBuilder.onWPS.
		 boolean  portletMode = ((httpRequest == null) || (httpRequest.getAttribute("valvatia.websphere.portlet.config") != null));

		// get the person name property
        String personName = super.builderInputs.getString("PersonName", null);
		// An empty or missing PersonName falls back to the Value input.
		if (personName == null || personName.length() == 0) {
			personName = super.builderInputs.getString("Value", null);
		}
		
		
		if (portletMode) { //generate portlet tags
			
            //generate the indirect reference
			personName = generatePageIndirectReference(personName, "String");
			
            //clear out the existing children so we don't process them
            controlElement.removeChildren();

            // add the portlet tag library for the main portlet tag and initialize it in the page header
            JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/portlet.tld", "portletAPI");
			// The portletAPI init tag goes into the page header after its tag library directive is
			// added.
			JSPUtils.addContentToPageHeader(page, "\n<portletAPI:init/>\n");

            //add the children
            IXml jsp = XmlUtil.create("people:person");
            jsp.setText(personName);
			// The person name becomes the text of a people:person tag from the people tag library.
			JSPUtils.addTagLibCall(page, controlElement, "/WEB-INF/tld/people.tld", "people", jsp, false);
						

			// add the menu tag library for subcomponents of the portlet tag
			JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/menu.tld", "menu");
		
		} //if
		else { //substitute with <bs:text> 
		    // Outside portlet mode, a Text builder at the same page location shows the name as-is.
		    Text tb = new Text(super.builderCall, super.genContext);
			tb.setPageLocation(super.pageLocation);
			tb.setText(personName);
			tb.invokeBuilder();
			
		}
    } //handleControl

} //class
