/*
 * Wraps a SOAP header element and looks up single header entries in it by local name and namespace
 * URI. The constructor rejects any element whose namespace is missing or is not the SOAP envelope
 * namespace.
 */
package com.valvatia.xml.soap;

import org.apache.soap.Constants;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 *  Header represents the section of a SOAP Envelope ("soap encoding, etc
 *  xmlns:soap=etc')
 */
public class Header
{
    private Element elem = null;

    public Header (Element elem) throws SOAPException
    {
        this.elem = elem;
        if ((elem.getNamespaceURI() == null) ||
            (!elem.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV))) {
            throw new SOAPException("0", "Header must be in the following namespace: " + Constants.NS_URI_SOAP_ENV);
        }
    }

    public Element getElement ()
    {
        return elem;
    }

    public Element getHeader (String name, String ns)
    {
        if (elem != null) {
            // The namespace is built from the URI alone, so a child matches on local name plus URI
            // whatever its prefix; if nothing matches, null is returned.
            return elem.getChild(name, Namespace.getNamespace(ns));
        } else {
            return null;
        }
    }
}
