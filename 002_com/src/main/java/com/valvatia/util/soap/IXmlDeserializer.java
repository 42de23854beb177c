package com.valvatia.util.soap;

import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOM2Writer;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

import org.w3c.dom.Node;

public class IXmlDeserializer implements Deserializer {

    /**
     * Deserializes XML.
     * Returns result as Bean. This holds a Parameter (of IXml) if the
     * in-scope encoding style is empty, otherwise it is just IXml.
     */
    public Bean unmarshall(String inScopeEncStyle, QName elementType,
                           Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException {

        try {
            // The DOM node is written out as text and parsed again, because the IXml result is
            // built from a string.
            String xmlString = DOM2Writer.nodeToString(src);
            IXml xml = XmlUtil.parseXml(xmlString);

            // if encoding style is empty, return IXml as Parameter named after the element
            if (inScopeEncStyle != null && inScopeEncStyle.equals("")) {
                // The parameter is named by the element's local part, so any namespace prefix is
                // not part of the name.
                Parameter p = new Parameter(elementType.getLocalPart(), Class.forName("com.valvatia.util.IXml"), 
                                            xml, inScopeEncStyle);
                return new Bean(Class.forName("org.apache.soap.rpc.Parameter"), p);

            } else {
                return new Bean(Class.forName("com.valvatia.util.IXml"), xml);
            }
        } catch (ClassNotFoundException e) {
            // Both checked failures become IllegalArgumentException carrying only the message; the
            // original exception is not kept as the cause.
            throw new IllegalArgumentException(e.getMessage());
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
