/*
 * Makes the shared XML building logic create WebServiceXmlElement nodes for each new element name.
 */
package com.valvatia.xml.core;

import com.valvatia.services.base.WebServiceXmlElement;
import com.valvatia.util.IXml;

public class WebServiceXmlBuilder extends IXmlBuilder {

    protected IXml newElement(String elementName)
    {              
          return new WebServiceXmlElement(elementName);
    }

}
