package com.valvatia.util.soap;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Deserializes the current SOAP element into an IXml value,
 * resolving href references of its children.
 * </p>
 */
public class IXmlAXISDeserializer
extends DeserializerImpl {

    /**
     * Stored from the constructor and left public.
     */
    public QName   xmlType;
    public Class   javaType;

    public static final String DESERIALIZE_CURRENT_ELEMENT = "DeserializeCurrentIXmlElement";

    /**
     * Constructor.
     * Cache the type that we are working with.
     * @param    javaType    the java type being deserialized
     * @param    xmlType      the QName of the xml object being deserialized 
     */
    public IXmlAXISDeserializer( Class javaType, QName xmlType ) {
        this.xmlType = xmlType;
        this.javaType = javaType;
    }

    /**
     * Standard startElement with type info.
     */
    public void startElement( String namespace, String localName, String prefix,
                                                             Attributes attributes, DeserializationContext context )
                                                       throws SAXException {
        super.startElement( namespace,
                      localName,
                      prefix,
                      attributes,
                      context );
    }

    /**
     * Called when the element starts; delegates to the superclass.
     * @param    namespace    the namespace of the element we found
     * @param    localName    the name of the element that we found
     * @param    prefix       the prefix of the element
     * @param    atts        the attributes that are set on this element
     * @param    context        the context that this is taking place in
     */
    public void onStartElement( String namespace, String localName,
                  String prefix, Attributes atts, 
                  DeserializationContext context )
                                                       throws SAXException {
        super.onStartElement( namespace,
                  localName,
                  prefix,
                  atts,
                  context );
    }

    public SOAPHandler onStartChild( String namespace, String localName,
                                                             String prefix, Attributes attributes,
                                                             DeserializationContext context )
                                                       throws SAXException {
        return super.onStartChild( namespace, localName, prefix, attributes,
                                          context );
    }

    /**
     * This tells us that a given element is now over.<BR>
     * Unless the element is nil, it is parsed into an IXml value with its references resolved.
     *
     * @param namespace    the namespace of the element we just found
     * @param localName    the name of the element we just found
     * @param context    the interface for dealing with information about our programmatic
     * context in the deserialization.
     */
    public void onEndElement(   String namespace, 
                 String localName, 
                 DeserializationContext context ) throws SAXException {
        // The whole current element is re-serialized to a string and parsed into IXml. For a nil
        // element, value is left as the superclass set it.
        MessageElement e = context.getCurElement();
        if( ! isNil ) {
            try {
                IXml o = XmlUtil.parseXml( e.getAsString() );
                // References must be merged before value is assigned, so the result already holds
                // the referenced content.
                fixupRefs( o, context );
                value = o; 
            } catch( Exception ex ) { 
                // Parse or lookup failures surface as WrappedException, not SAXException.
                throw new WrappedException( ex );
            }
        }
    }

    /** if there's something that has an href in it, go find the
        that entry and get the appropriate content to add into
        this current element. */
    protected void fixupRefs( IXml val, DeserializationContext context ) throws Exception {
        // Only direct children are scanned. An href on a deeper descendant is left unresolved.
        List l = val.getChildren();
        Iterator i = l.iterator();
        while( i.hasNext() ) {
            IXml child = (IXml)i.next();
            String   href = child.getAttribute("href");
            // The href is passed unchanged to getObjectByRef. If the target is missing, is not a
            // MessageElement, or parses to null, the child keeps its href.
            if( href != null && href.length() > 0 ) {
                Object o = context.getObjectByRef( href );
                if( o != null ) {
                    if( o instanceof MessageElement ) { 
                        IXml refdef = XmlUtil.parseXml( ((MessageElement)o).getAsString() );
                        if( refdef != null ) {
                            // The href is dropped once the referenced definition is found, so the
                            // merged child no longer points elsewhere.
                            child.removeAttribute("href");
                            child.copyContent( refdef );
                        }
                    }
                }
            }
        }
    }

    /**
     * This tells us that our current elements value is complete.<BR>
     * Delegates to the superclass.
     */
    public void valueComplete() throws SAXException {
        super.valueComplete();
    }
}
