/*
 * Binds IXmlAXISDeserializer to one Java and XML type pair for Axis.
 */
package com.valvatia.util.soap;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

/**
 * This knows how to make IXmlAXISDeserializer(s).
 */
public class IXmlAXISDeserializerFactory
extends BaseDeserializerFactory {

    public IXmlAXISDeserializerFactory( Class javaType, QName xmlType ) {
        // Base order is XML type, then Java type.
        super( IXmlAXISDeserializer.class, xmlType, javaType );
    }
}
