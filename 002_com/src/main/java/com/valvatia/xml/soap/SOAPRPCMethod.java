package com.valvatia.xml.soap;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * A SOAPRPCMethod is a representation of the SOAP RPC requestion:
 *
 * <SOAP:Method ...>
 *   <param1>val1</param1>
 *   etc
 * </SOAP:Method>
 *
 */
public class SOAPRPCMethod
{
    private Element _payload = null;

    public SOAPRPCMethod (Element elem)
       throws SOAPException
    {
        _payload = elem;
    }

    public Element getPayload ()
    {
        return _payload;
    }

    /**
     * The method name is the payload's local name. The target URI is its namespace URI.
     */
    public String getMethodName ()
    {
        return _payload.getName();
    }

    public String getTargetURI ()
    {
        return _payload.getNamespaceURI();
    }

    public List getParameters (List deftypes) throws SOAPException
    {
        List params = _payload.getChildren();
        // One entry per child element of the payload, in document order. A failing parameter
        // throws and no list is returned.
        Vector retval = new Vector(params.size());
        Iterator paramIterator = params.iterator();

      // Default types are only used when there is exactly one per
      // parameter; otherwise the parameters are deserialized without them.

      if (deftypes == null || deftypes.size() != params.size()) {
          while (paramIterator.hasNext()) {
              retval.addElement(new SOAPRPCParam((Element)paramIterator.next()));
          }
          return retval;
      }

        Iterator deftypeIterator = deftypes.iterator();
        // The sizes are equal here, so both iterators end together. Each parameter gets the type
        // at the same position.
        while (paramIterator.hasNext() && deftypeIterator.hasNext()) {
            retval.addElement(new SOAPRPCParam ((Element)paramIterator.next(), (String)deftypeIterator.next()));
        }
        return retval;
    }
}
