/*
 * Binds IXmlAXISSerializer to one Java and XML type pair for Axis.
 */
package com.valvatia.util.soap;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

/**
 * This knows how to make IXmlAXISSerializer(s).
 */
public class IXmlAXISSerializerFactory
extends BaseSerializerFactory {

	 public IXmlAXISSerializerFactory( Class javaType, QName xmlType ) {
        // Base order swaps this constructor's two parameters.
        super( IXmlAXISSerializer.class, xmlType, javaType );
    }
}
