/*
 * Holds one RPC call parameter: its element's local name, its namespace URI, and a value produced
 * by TypeMapping.deserializeElement. The two constructors do the same steps and differ only in
 * whether a default type or null is handed to deserialization.
 */
package com.valvatia.xml.soap;

import org.apache.soap.Constants;
import org.jdom.Element;

/**
 * A SOAPRPCParam - represents a Method paramter in the body of a SOAP Call
 * that emanates from a Method Call.
 */
public class SOAPRPCParam
{
    private String name = null;
    private String namespaceURI = null;
    private String type = null;
    private Object value = null;
    private String strValue = null;


   public SOAPRPCParam (Element param)
       throws SOAPException
   {
       name = param.getName();
       // A null or empty name is rejected as a client fault before any deserialization is tried.
       if (name == null || name.equals("")) {
           throw new SOAPException(Constants.FAULT_CODE_CLIENT, "soap rpc parameter needs a name");
       }
       namespaceURI = param.getNamespaceURI();
       // Deserialization gets the document's root element as well as the parameter, so the element
       // must be attached to a document.
       Element docRoot = param.getDocument().getRootElement();

       value = TypeMapping.deserializeElement(docRoot, param, null);
   }

   public SOAPRPCParam (Element param, String defaultType)
       throws SOAPException
   {
       name = param.getName();
       if (name == null || name.equals("")) {
           throw new SOAPException(Constants.FAULT_CODE_CLIENT, "soap rpc parameter needs a name");
       }
       namespaceURI = param.getNamespaceURI();
       Element docRoot = param.getDocument().getRootElement();
       // SOAPRPCMethod.getParameters uses this constructor only when it has exactly one default
       // type per parameter.
       value = TypeMapping.deserializeElement(docRoot, param, defaultType);
   }

   public String getName ()
   {
       return name;
   }

   public String getNamespaceURI ()
   {
       return namespaceURI;
   }

   public String getType ()
   {
       return type;
   }

   public Object getValue ()
   {
       return value;
   }

   public String getStringValue ()
   {
       return strValue;
   }
}
