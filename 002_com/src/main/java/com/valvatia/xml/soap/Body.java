package com.valvatia.xml.soap;

import org.apache.soap.Constants;
import java.util.List;

import org.jdom.Element;

/**
*
*  Body is a representation of a section in a SOAP Envelope.  It is just a
*  container for some required attributes
*/
public class Body
{

    private Element _payload = null;

    /**
     * Requires the element to be in the SOAP envelope namespace with at least one child. Only the
     * first child becomes the payload; any later children are ignored.
     */
    public Body (Element elem) throws SOAPException
    {
        if ((elem.getNamespaceURI() != null) &&
            (elem.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV))) {
            // Get the contents of this body. Should only be one element
            List children = elem.getChildren();
            if (children != null && !children.isEmpty()) {
                // Should be an element
                _payload = (Element) children.get(0);
            } else {
                throw new SOAPException("0", "No children of SOAP BODY found.");
            }
        } else {
            throw new SOAPException("0", "Body must be in the following namespace: " + Constants.NS_URI_SOAP_ENV);
        }
    }

    public Element getPayload () {
        return _payload;
    }

}
