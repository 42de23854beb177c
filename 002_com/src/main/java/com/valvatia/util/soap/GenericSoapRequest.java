package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPHeader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * <p>
 * Business Interaction helper for invoking SOAP based WebServices.
 * <p>
 * Supports Axis v1, ie: org.apache.axis and Java API for XML-based Web Services (JAX-WS) based invocations.
 * <p>
 */
public abstract class GenericSoapRequest
{

    /**
     * Read once when the class loads. It picks which XmlUtil path createXml uses.
     */
    protected static final boolean useTaggedData = BSConfig.getPropertyBoolean("valvatia.soap.results.useTaggedData"); //$NON-NLS-1$

    private static Class axis1SoapRequestClass;
    private static Class jaxWsSoapRequestClass;
    private static boolean platformSupportsAxis1;
    private static boolean platformSupportsJaxWs;


    /** The literal encoding style. */
    public static final String SOAP_LITERAL_ENCODING = "literal"; //$NON-NLS-1$

    /** The SOAP URI string */
    public static final String SOAP_SECTION5_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/"; //$NON-NLS-1$

    /** Use the SOAP Document Style. */
    public static final String STYLE_DOCUMENT_STYLE = "DOCUMENT"; //$NON-NLS-1$

    /** Use the SOAP RPC Style. */
    public static final String STYLE_RPC_STYLE = "RPC"; //$NON-NLS-1$


    /* Holds values for soap arguments */
    protected class Parameter {
        private String argname = null;
        private Class  clazz   = null;
        private String namespace = null;
        private QName qname = null;
        private Object value   = null;

        /**
         * When clazz is null it falls back to the runtime class of value. Both stay null if value
         * is null too.
         */
        public Parameter( String argname,String namespace, Class clazz, Object value, String encodingStyleURI ) {
            this.argname = argname;
            this.namespace = namespace;
            this.value = value;
            this.clazz = clazz;
            if ((clazz == null) && (value != null)) {
                this.clazz = value.getClass();
            }
        }

        /**
         * value must not be null; its runtime class becomes clazz.
         */
        public Parameter( String name, String namespace, Object value, QName qname) {
            this.argname = name;
            this.namespace = namespace;
            this.value = value;
            this.qname = qname;
            this.clazz = value.getClass();
        }

        public Class getClazz() { return this.clazz; }
        public String getName() { return argname; }
        public String getNamespace() { return namespace; }
        public QName getQName() { return qname; }
        public Object getValue() { return value; }
    }

    /**
     * Return a string representation of the Node by serializing it.
     *
     * @param node The Node to serialize
     * @return the string representation of this node.
     * @throws TransformerException If there is a serialization error
     */
    public static String toString( Node node ) throws TransformerException {
        // A new factory and transformer is built on every call. The XML declaration is left out so
        // the text can be parsed or embedded as a fragment.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty("omit-xml-declaration", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
        StringWriter sw = new StringWriter();
        transformer.transform( new DOMSource( node ), new StreamResult( sw ) );
        return sw.toString();
    }


    /**
     * Selection order: JAX-WS when it is present and requested; otherwise Axis 1; if neither is
     * present, fail. If only JAX-WS is present but was not requested, a message is logged and
     * JAX-WS is used anyway. enableAsynchronousMode is set only on JAX-WS instances.
     */
    public static GenericSoapRequest getInstance(boolean useJaxWsIfAvailable, boolean enableAsynchronousMode ) {
        GenericSoapRequest request;
        try {
            if( platformSupportsJaxWs && useJaxWsIfAvailable) {
                request = (GenericSoapRequest) jaxWsSoapRequestClass.newInstance();
                request.enableAsynchronousMode = enableAsynchronousMode;
            } else if( platformSupportsAxis1 ) {
                request = (GenericSoapRequest) axis1SoapRequestClass.newInstance();
            } else if (!platformSupportsJaxWs) {
                String message = Messages.getString( "GenericSoapRequest.2"); //$NON-NLS-1$
                // Thrown inside the try, so the catch below rewraps it with the
                // "GenericSoapRequest.0" message.
                throw new WebAppRuntimeException( message );
            } else {
                String message = Messages.getString( "GenericSoapRequest.1"); //$NON-NLS-1$
                LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message );
                request = (GenericSoapRequest) jaxWsSoapRequestClass.newInstance();
                request.enableAsynchronousMode = enableAsynchronousMode;
            }
        } catch( Throwable t ) {
            String message = Messages.getString( "GenericSoapRequest.0" ); //$NON-NLS-1$
            throw new WebAppRuntimeException( t, message );
        }
        return request;
    }

    /** List of additional reply (OUT/IN-OUT) values */
    protected List _additionalOutputValues = null;

    /** List of arguments */
    protected List _args = new ArrayList();

    /** Complex reply Namespace */
    protected String _complexReplyNamespace = null;

    /** Complex reply type for the reply value. */
    protected String _complexReplyType = null;

    /** Performance statistics enabled ? */
    protected boolean _doStats = true;

    /** List of header arguments */
    protected List _hdrs = new ArrayList();

    /** Host, overrides hostname in soapURL */
    protected String _host = null;

    /** HTTP cookies */
    protected List _httpCookies = new ArrayList();

    /** HTTP headers to add to the SOAP call. null or empty allowed. */
    protected Map _httpHeaders = null;

    /** Log level */
    protected String _logLevel = "false"; //$NON-NLS-1$

    /** Name of the method to be invoked. */
    protected String _methodName = null;

    /** Namespace of the method to be invoked. */
    protected String _methodNamespaceURI = null;

    /** Operation info as an Xml object.*/
    protected IXml _operationInfo = null;

    /** HTTP basic auth password */
    protected String _password = null;

    /** Port, overrides port in soapURL */
    protected String _port = null;

    /** HTTP proxy info */
    protected String _proxyHost = null;

    /** HTTP proxy info */
    protected String _proxyPassword = null;

    /** HTTP proxy info */
    protected String _proxyPort = null;

    /** HTTP proxy info */
    protected String _proxyUser = null;

    /** Reply headers, method-specific */
    protected IXml _replyHeaders = null;

    /** Name of the reply value. */
    protected String _replyName = null;

    /** Type of the reply value. */
    protected String _replyType = null;

    /** List of response cookies */
    protected List _responseCookies = Collections.EMPTY_LIST;

    /** The namespace URI of the schema to write into the message body.  */
    protected String _schemaNamespaceURI = null;

    /** Value for optional SOAPAction HTTP Header  */
    protected String _soapAction = null;

    /** Stores the String representing the SOAP Encoding style.  */
    protected String _SOAPEncodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

    /** The SOAP Style to use (RPC style or document style)*/
    protected String _SOAPStyle = "RPC";

    /** Timeout for establishing the connection, defaulted in seconds, internally stored as ms */
    protected int _connectionTimeout = 60;

    /** Timeout for retrieving the response, defaulted in seconds, internally stored as ms */
    protected int _responseTimeout = 60;

    /** The url to be invoked. */
    protected URL _url = null;

    /** HTTP basic auth username */
    protected String _username = null;

    /**
     * Set only by getInstance, and only on JAX-WS instances.
     */
    protected boolean enableAsynchronousMode;


    static {
        // Probes the classpath once. A flag becomes true only when both the platform class and the
        // matching request class load. If the second lookup fails, the catch resets the flag to
        // false. Errors other than ClassNotFoundException are not caught here.
        try {
             Class.forName("org.apache.axis.Constants"); //$NON-NLS-1$
             platformSupportsAxis1 = true;
             axis1SoapRequestClass = Class.forName("com.valvatia.util.soap.SOAPRequest"); //$NON-NLS-1$
        } catch( ClassNotFoundException cnfe ) {
             platformSupportsAxis1 = false;
             axis1SoapRequestClass = null;
        }

        try {
             Class.forName("javax.xml.ws.Service"); //$NON-NLS-1$
             platformSupportsJaxWs = true;
             jaxWsSoapRequestClass = Class.forName("com.valvatia.util.soap.JaxWsSOAPRequest"); //$NON-NLS-1$
        } catch( ClassNotFoundException cnfe ) {
             platformSupportsJaxWs = false;
             jaxWsSoapRequestClass = null;
        }

    }


    /** 
     * Add a parameter.
     * @param argname String that contains the name of the argument.  The WebService
     * operation should have an parameter named the value of argname.  Passing in null
     * for the argname indicates that the parameter has not been named.
     * @param namespace String that contains the namespace URI of the argument.
     * Passing in null indicates there is no namespace URI.
     * @param value The value of the argument, it can be null (specify the class to be object). 
     * @param clazz The class of the argument. Can be null 
     * if value is not null. */
    public void addArgument(String argname, String namespace, Object value, Class clazz ) {
        // A non-null value's runtime class overrides clazz. clazz is used only when value is null,
        // and may be null as well.
        if( value != null ) {
            _args.add( new Parameter( argname, namespace, value.getClass(), value, null));
        } else {
            _args.add( new Parameter( argname, namespace, clazz, value, null ));
        }
    }

    /** 
     * Add an HTTP cookie. Used to send a cookie to the SOAP Service.
     * @param cookie String of the form <cookie>=<value> */
    public void addCookie( String cookie ) {
        // Duplicates are dropped by equals, so adding the same cookie string twice sends it once.
        if( !_httpCookies.contains( cookie ) ) {
            _httpCookies.add( cookie );
        }
    }

    /** 
     * Add in a new header. */
    public void addHeader( IXml header ) { 
        _hdrs.add( header );
    }

    /** 
     * Use this method to invoke a SOAP service. */
    public abstract Object invoke( WebAppAccess ctx ) throws MalformedURLException, Exception;

    /**
     * Clears any state from the previous invocations.
     */
    public abstract void clear();


    /**
     * This method returns the state of the SOAPRequest as a
     * string.
     */
    protected String dumpState() {
        // The basic-auth password appears only as "****" or null, and the proxy password is never
        // included. HTTP header values and cookies are printed as stored.
        StringBuffer sb = new StringBuffer();
        sb.append( "\n== com.valvatia.util.soap.SOAPRequest state dump ==\n" ); //$NON-NLS-1$
        sb.append( "target url=" + _url + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        if( _host != null ) {
            sb.append( "override host=" + _host + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if( _port != null ) {
            sb.append( "override port=" + _port + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append( "soapAction=" + _soapAction + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "connectionTimeout(ms)=" + _connectionTimeout + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "responseTimeout(ms)="  + _responseTimeout + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$ 
        sb.append( "methodName=" + _methodName + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "methodNamespaceURI=" + _methodNamespaceURI + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "schemaNamespaceURI=" + _schemaNamespaceURI + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        if( _username != null ) {
            sb.append( "BasicAuth username=" + _username + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append( "BasicAuth password=" + ( _password == null ? null : "****" ) + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if( _proxyHost != null ) {
            sb.append( "httpProxyHost=" + _proxyHost + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append( "httpProxyPort=" + _proxyPort + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            if( _proxyUser != null ) {
                sb.append( "httpProxyUser=" + _proxyUser + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        sb.append( "SOAP Style=" + _SOAPStyle + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "SOAP EncodingStyle=" + _SOAPEncodingStyle + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "replyName=" + _replyName + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "replyType=" + _replyType + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$   
        sb.append( "complexReplyType=" + _complexReplyType + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "complexReplyNamespace=" + _complexReplyNamespace + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append( "args:\n" ); //$NON-NLS-1$
        for( int i = 0; i < _args.size(); i++ ) {
            sb.append( "argname:" + ((Parameter)_args.get(i)).getName() + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append ( "argclass:" + ((Parameter)_args.get(i)).getClazz() + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append( "argvalue:" + ((Parameter)_args.get(i)).getValue() + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            Object o = ((Parameter)_args.get(i)).getValue();
            if( o instanceof IXml[] && ((IXml[])o).length > 0 ) {
                IXml x = ((IXml[])o)[0];
                sb.append( "IXml first element=" + x ); //$NON-NLS-1$
            }
        } 
        sb.append( "SOAP headers:\n" ); //$NON-NLS-1$
        for( int i = 0; i < _hdrs.size(); i++ ) {
            sb.append( "header:" + _hdrs.get(i) + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append( "HTTP headers:\n" ); //$NON-NLS-1$
        if( _httpHeaders != null ) {
            Iterator iter = _httpHeaders.keySet().iterator();
            while( iter.hasNext() ) {
                String key = (String) iter.next();
                // The cast assumes String values, which setHTTPHeader guarantees.
                sb.append( "header:key" + key + " value=" + (String) _httpHeaders.get(key) + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        sb.append( "HTTP Cookies:\n" ); //$NON-NLS-1$
        if( _httpCookies != null ) {
            Iterator iter = _httpCookies.iterator();
            while( iter.hasNext() ) {
                String cookie = (String) iter.next();
                sb.append( "cookie:" + cookie + "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        sb.append( "== end SOAPRequest state dump ==\n" ); //$NON-NLS-1$
        return sb.toString();
   }

    /** Returns a List containing the additional reply (OUT/IN-OUT) values */
    public List getAdditionalReplyValues() { return _additionalOutputValues; }


    /** 
     * Retrieve the reply headers. */
    public IXml getReplyHeaders() {
        return _replyHeaders;
    }

   /**
     * @return the string representing the SOAP request
     */
    public abstract String getRequestEnvelope();

    /** Return the List of response cookies */
    public List getResponseCookies() {
        return _responseCookies;
    }

   /**
     * @return the string representing the SOAP response
     */
    public abstract String getResponseEnvelope();

    /** 
     * is this set up for RPC-encoded?
     */
    protected boolean isRPCEncoded() {
        // The field defaults match both constants, so a freshly built request counts as
        // RPC-encoded.
        return STYLE_RPC_STYLE.equals( _SOAPStyle ) && SOAP_SECTION5_ENCODING.equals( _SOAPEncodingStyle );
    }

    /** 
     * is this an array type in RPC/Encoded style?
     */
    protected boolean isRPCEncodedArray( String type ) {
        // The prefix test is case-sensitive. For example, "ArrayOfString" matches only under RPC
        // with SOAP section 5 encoding.
        return isRPCEncoded() && type != null && type.startsWith( "ArrayOf" ); //$NON-NLS-1$
    }

    /** 
     * Override the host to use for accessing the SOAP service. */
    public void overrideHost( String host ) {
        _host = host;
    }

    /** 
     * Override the port to use for accessing the SOAP service. */
    public void overridePort( String port ) {
        _port = port;
    }

    /** 
     * Save the response headers.
     */
    public void saveResponseHeaders( SOAPHeader hdr ) {
        // A null header is ignored. Any failure is printed and swallowed, so a bad reply header
        // never fails the call; if parsing fails, the earlier _replyHeaders value stays.
        try {
            if( hdr == null ) {
                return;
            }
            _replyHeaders = XmlUtil.parseXml( toString( hdr ));
            // This is a JVM system property, not BSConfig, and it is read on every call. When it
            // is "true" in any case, only the first child element of the header is kept, dropping
            // the header wrapper.
            if( "true".equalsIgnoreCase( System.getProperty( "valvatia.responseHeader.getFirstChild" ))) { //$NON-NLS-1$ //$NON-NLS-2$
                _replyHeaders = _replyHeaders.getFirstChildElement();
            }
        } catch( Throwable t ) {
            t.printStackTrace();
        }
    }

    /**
     * Specify the namespace of the complex type when declaring the reply.
     */
    public void setComplexReplyNamespace( String nsURI ) {
        _complexReplyNamespace = nsURI;
    }

    /**
     * Specify the complex type when declaring the reply.
     */
    public void setComplexReplyType( String type ) {
        _complexReplyType = type;
    }

    /** Enables or disables the collection of performance statistics. The default is enabled. */
    public void setDoStats( boolean b ) {
        _doStats = b;
    }

    /** 
     * Set the encoding style for the SOAP call.
     * @param style String representing the style to use. Value values are 
     * SOAPRequest.SOAP_SECTION5_ENCODING or SOAPRequest.SOAP_LITERAL_ENCODING   
     */
    public void setEncodingStyle( String style ) {
        // The value must exactly equal one of the two constants. Otherwise
        // IllegalArgumentException is thrown with the style as its message; a null style throws
        // NullPointerException.
        if( !style.equals( SOAP_SECTION5_ENCODING ) && 
            !style.equals( SOAP_LITERAL_ENCODING )) {
            throw new IllegalArgumentException( style );
        }
        _SOAPEncodingStyle = style;
    }

    /**
     * Has no effect.
     */
    public void setForceStringReturnToIXML( boolean b ) {
    } 

    /** 
     * Add an HTTP header for the SOAP service.
     */
    public void setHTTPHeader( String name, String value ) {
        if( _httpHeaders == null ) {
            // Created lazily. Hashtable throws NullPointerException for a null name or value.
            _httpHeaders = new Hashtable();
        }
        _httpHeaders.put( name, value );
    } 
    
    /** Sets the log level, which is used during invocation */
    public void setLogLevel( String level ) {
        _logLevel = level;
    }

    /** 
     * Set the name of the method to be invoked.
     * @param methodName String that contains the name of the method to be called.
     */
    public void setMethodName( String methodName ) {
        _methodName = methodName;
    }
    
    /** 
     * Set the namespace of the method to be invoked.
     * @param uri String that contains the namespace of the method to be called.
     */
    public void setMethodNamespaceURI( String uri ) {
        _methodNamespaceURI = uri;
    }

    /** Sets the operationInfo member variable. */
    public void setOperationInfo( IXml operationInfo ) {
        _operationInfo = operationInfo;
    }

    /** HTTP basic auth */
    public void setPassword( String passwd ) {
        _password = passwd;
    }

    /** HTTP proxy setting */
    public void setProxyHost( String val ) {
        _proxyHost = val;
    }

    /** HTTP proxy setting */
    public void setProxyPassword( String val ) {
        _proxyPassword = val;
    } 
    /** HTTP proxy setting */
    public void setProxyPort( String val ) {
        _proxyPort = val;
    } 
    /** HTTP proxy setting */
    public void setProxyUser( String val ) {
        _proxyUser = val;
    } 

    /**
     * Specify the name of the reply when declaring the reply.
     */
    public void setReplyName( String name ) {
        _replyName = name;
    }

   /**
     * Specify the type of the reply when declaring the reply.
     */
    public void setReplyType( String type ) {
        _replyType = type;
    } 

    /** Sets the namespace used when writing elements into the body. */
    public void setSchemaNamespaceURI( String uri ) {
        _schemaNamespaceURI = uri;
    }

    /** 
     * Set the url to be invoked.
     * @param url URL for accessing a SOAP service.
     */
    public void setURL( URL url ) {
        _url = url;
    }

    /** 
     * Sets the SOAPAction HTTP Request Header
     */
    public void setSOAPAction( String soapAction ) {
        // Null is stored as an empty string, so _soapAction is null only if this was never called.
        _soapAction = (( soapAction == null ) ? "" : soapAction ); //$NON-NLS-1$
    } 

    /** 
     * Set the SOAP Style for the invocation 
     * @param style String representing the style to use.  Valid values are 
     * SOAPRequest.STYLE_RPC, or SOAPRequest.STYLE_DOCUMENT.
     */
    public void setStyle( String style ) {  
        // The value must exactly equal RPC or DOCUMENT. A null style throws NullPointerException.
        if( !style.equals( STYLE_RPC_STYLE ) && 
            !style.equals( STYLE_DOCUMENT_STYLE ) ) {
            throw new IllegalArgumentException( style );
        }
        _SOAPStyle = style;
    }


    /**
     * @param timeoutSeconds Seconds to wait for the connection to be established; 0 uses the configured default.
     */
    protected void setConnectionTimeout(int timeoutSeconds) {
        
        // 0 takes the configured default, which is already in milliseconds (60000 = 60 s) and is
        // not multiplied. Other values are seconds, for example 30 -> 30000 ms. Inputs above
        // 2,147,483 seconds overflow int.
        if (timeoutSeconds == 0) {
            _connectionTimeout = BSConfig.getPropertyInt("com.valvatia.util.soap.SOAPRequest.defaultTimeout", 60000); //$NON-NLS-1$
        } else {
            _connectionTimeout = timeoutSeconds * 1000;
        }
    }

    /**
     * @param timeoutSeconds Seconds to wait after a successful connection is established for the reply to be received; 0 uses the configured default.
     */
    protected void setResponseTimeout(int timeoutSeconds) {
        // Same rules as setConnectionTimeout: 0 takes the millisecond default, and anything else
        // is multiplied by 1000.
        if (timeoutSeconds == 0) {
            _responseTimeout = BSConfig.getPropertyInt("com.valvatia.util.soap.SOAPRequest.defaultTimeout", 60000); //$NON-NLS-1$
        } else {
            _responseTimeout = timeoutSeconds * 1000;
        }
    }

    /**
     * Accepts "connect;response" in seconds, for example "10;30" -> 10000 ms and 30000 ms. A
     * single value such as "20" sets both. Only the first ';' splits, so "10;30;5" leaves "30;5"
     * and parseInt throws NumberFormatException. A part of "0" means the configured default.
     */
    public void setTimeout(String timeoutSeconds) {

        int delimiterPosition = (timeoutSeconds == null) ? -1 : timeoutSeconds.indexOf(';');

        if (delimiterPosition > -1) {

            String connectionTimeout = StringUtil.normalize(timeoutSeconds.substring(0, delimiterPosition));
            String responseTimeout = StringUtil.normalize(timeoutSeconds.substring(delimiterPosition + 1));
            
            setConnectionTimeout(Integer.parseInt(connectionTimeout));
            setResponseTimeout(Integer.parseInt(responseTimeout));
            
        } else {

            int timeout = Integer.parseInt(StringUtil.normalize(timeoutSeconds));
            setConnectionTimeout(timeout);
            setResponseTimeout(timeout);

        }

    }

    /** 
     * @param  user String that contains the user name to be used for basic auth. */
    public void setUsername( String user ) {
        _username = user; 
    } 

    /**
     * Tagged data uses XmlUtil.createXml; otherwise the object is built as a WebServiceXmlElement,
     * looked up by class name.
     */
    static IXml createXml( Object obj ) {
        if( useTaggedData ) {
            return XmlUtil.createXml( obj );
        } else { 
            return (IXml)XmlUtil.createObject( obj, "com.valvatia.services.base.WebServiceXmlElement" ); //$NON-NLS-1$
        }
    }

}
