package com.valvatia.util.soap;

import com.valvatia.util.IXml;

import java.io.IOException;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axis.Constants;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

/**
 * <p>
 * Serializes an IXml value as the content of the SOAP element: the IXml's child elements and
 * text go inside the element named by Axis. The counterpart of IXmlAXISDeserializer.
 * </p>
 */
public class IXmlAXISSerializer implements Serializer
{
    public QName   xmlType;
    public Class   javaType;

    public IXmlAXISSerializer( Class javaType, QName xmlType ) {
        this.xmlType = xmlType;
        this.javaType = javaType;
    }

    public void serialize( QName name, Attributes attributes, Object value, SerializationContext context )
        throws IOException {
        context.startElement( name, attributes );
        IXml xml = (IXml) value;
        if (xml != null) {
            for (Iterator i = xml.getChildren().iterator(); i.hasNext(); ) {
                context.writeString( i.next().toString() );
            }
            String text = xml.getText();
            if (text != null && text.length() > 0 && xml.getChildren().isEmpty()) {
                context.writeSafeString( text );
            }
        }
        context.endElement();
    }

    /**
     * An IXml value has no fixed schema, so none is written.
     */
    public Element writeSchema( Class javaType, Types types ) throws Exception {
        return null;
    }

    public String getMechanismType() {
        return Constants.AXIS_SAX;
    }
}
