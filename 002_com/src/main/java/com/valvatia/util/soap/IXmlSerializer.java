/*
 * Writes an IXml value to a SOAP message stream as its string form. When the declared Java type is
 * Parameter, the value is unwrapped first. The document and RPC mode flags and the target URI are
 * only stored by their setters.
 */
package com.valvatia.util.soap;

import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;

import java.io.IOException;
import java.io.Writer;

public class IXmlSerializer implements Serializer {
    private boolean _isDocumentMode = false;
    private String _targetObjectURI = null;

    public void setDocumentMode() {
        _isDocumentMode = true;
    }

    public void setRPCMode() {
        _isDocumentMode = false;
    }

    public void setTargetObjectURI(String ns) {
        _targetObjectURI = ns;
    }

    /**
     * Serializes IXml contents to a character stream.
     * sink becomes the stream.
     */
    public void marshall(String inScopeEncStyle, Class javaType, Object src,
                         Object context, Writer sink, NSStack nsStack,
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException {

        try {
            // if parameter then extract the IXml rep and write
            if (javaType.getName().equals("org.apache.soap.rpc.Parameter")) {
                // The check above compares class names, so src is cast to Parameter unchecked, and
                // the wrapped value's toString() supplies the XML text.
                Parameter p = (Parameter) src;
                sink.write(p.getValue().toString());                
            } else {
                // Any other object is written through its own toString().
                sink.write(src.toString());
            }
        } catch (IOException e) {
            // A write failure on the sink surfaces as IllegalArgumentException carrying only the
            // original message.
            throw new IllegalArgumentException(e.getMessage());
        }

        return;
    }
}
