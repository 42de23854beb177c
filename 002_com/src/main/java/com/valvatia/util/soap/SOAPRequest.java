/*
 * Sends one SOAP operation through an Apache Axis client Call and converts the reply into the
 * types callers expect. The public invoke borrows a pooled Axis Service, creates a fresh Call, and
 * hands it to the private invoke. That method checks the request fields inherited from
 * GenericSoapRequest, which clear() resets. It then sets up style, argument type mappings, reply
 * types, endpoint, headers, cookies and a per-thread proxy before calling Axis. After the call it
 * records timing stats, captures envelopes for logging, and saves response headers and cookies.
 * Axis faults are turned into SOAPFaultException; JVM proxy settings are copied into
 * AxisProperties once per class load.
 */
package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.components.net.AxisProxyProperties;
import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.pooling.UnconstrainedResourcePool;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.core.IXmlBuilder;
import com.valvatia.xml.core.WebServiceXmlBuilder;
import com.valvatia.xml.soap.SOAPFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.soap.MimeHeaders;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.axis.types.HexBinary;
import org.apache.commons.pool.PoolableObjectFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the state of one request, so an instance should not be shared between concurrent
 * invocations; the envelopes and tracing handles are overwritten by each invoke.
 */
public class SOAPRequest extends GenericSoapRequest {

	// Server stats event indexes, registered on first use.
	private static int serverStatsIndex = -1; // initialize server stats variable		
	/**
	 * Shared by all instances; logSOAPStats and logSOAPFaultStats replace the -1 with the index
	 * ServerStats returns.
	 */
	private static int serverStatsFaultIndex = -1; // initialize server stats variable
    
	/**
	 * Filled in invoke's finally block only when envelope logging is active; clear() does not
	 * reset either envelope.
	 */
	private SOAPEnvelope _requestEnvelope;
	private SOAPEnvelope _responseEnvelope;
	
	/**
	 * Recomputed at the start of each invoke from _logLevel and from whether the debug tracing
	 * category exists.
	 */
	private boolean logAllDebugTracing = false;
	/**
	 * Looked up again on every invoke; logIt writes only to whichever of the two categories is
	 * non-null.
	 */
	private LogCategory logInfoTracingHelper = null;
	private LogCategory logDebugTracingHelper = null;

    /**
     * Read once per instance, default false; when true a Vector reply is re-parsed from its string
     * form instead of being streamed into a builder.
     */
    private boolean parseXml = BSConfig.getPropertyBoolean("valvatia.soap.response.parseXml", false);

	/**
	 * Constructor for SOAPRequest.
	 */
	public SOAPRequest() {
		// The flag is tested here so that later constructions skip the synchronized call; clear()
		// then gives every new instance the same defaults as a reused one.
		super();
        if ( !initialized )
            initialize();
		clear();
	}

    private static boolean initialized = false;
    /**
     * Copies proxy settings into AxisProperties. JVM system properties win, and the config keys
     * are read only when the system value is null or empty. For example, with http.proxyHost unset
     * and valvatia.soap.proxyHost set to a host with port 8080 in config, Axis receives that host
     * and port.
     */
    private synchronized void initialize() {
        // Checked again under the lock so that two constructors racing past the unsynchronized
        // test copy the settings only once.
        if ( initialized ) {
            return;
        }

        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        String proxyUser = System.getProperty("http.proxyUser");
        String proxyPassword = System.getProperty("http.proxyPassword");

        // Host and port fall back as a pair, so a system http.proxyPort without a system
        // http.proxyHost is replaced by the config port.
        if ( proxyHost == null || proxyHost.equals("") ) {
            proxyHost = BSConfig.getProperty("valvatia.soap.proxyHost",null);
            proxyPort = BSConfig.getProperty("valvatia.soap.proxyPort",null);
        }

        if ( proxyUser == null || proxyUser.equals("") ) {
            proxyUser = BSConfig.getProperty("valvatia.soap.proxyUser",null);
            proxyPassword = BSConfig.getProperty("valvatia.soap.proxyPassword",null);
        }

        // The port is copied along with a non-empty host without being checked, so it may be null.
        if ( proxyHost != null && ! proxyHost.equals("") ) {
            AxisProperties.setProperty("http.proxyHost",proxyHost);
            AxisProperties.setProperty("http.proxyPort",proxyPort);
        }

        if ( proxyUser != null && ! proxyUser.equals("") ) {
            AxisProperties.setProperty("http.proxyUser",proxyUser);
            AxisProperties.setProperty("http.proxyPassword",proxyPassword);
        }

        initialized = true;
    }
    
	/**
	 * @see com.valvatia.util.soap.GenericSoapRequest#clear()
	 */
	public void clear() {
		_url=null;
		_soapAction=null;
		setConnectionTimeout(0);
		setResponseTimeout(0);
		_methodName=null;
		_methodNamespaceURI=null;
		_schemaNamespaceURI=null;
		_args.clear();
		_hdrs.clear();
		_username=null;
		_password=null;
		// invoke treats any style other than exactly "DOCUMENT" as RPC, and only an encoding style
		// of "literal" or "" switches the RPC call to literal use.
		_SOAPStyle="RPC";
		_SOAPEncodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
		_doStats = true;
		// invoke recognises "true" and "all" for full tracing and "envelopes" for envelope logging
		// only; "false" disables both.
		_logLevel = "false";
		logAllDebugTracing = false;
        _operationInfo = null;

        _proxyHost = null;
        _proxyPort = null;

        _proxyUser = null;
        _proxyPassword = null;
	 
	 	_httpHeaders = null;
		_httpCookies.clear();
		_additionalOutputValues = null;
	} 
	
	/**
	 * Turn on or off logging for this request.  Must be called before calling invoke
	 */
	public void setLogRequest(boolean b) {
		// Switching on only upgrades null or "false" to "true", so a richer level such as "all" or
		// "envelopes" set earlier is kept; switching off always forces "false".
		if ( b && (_logLevel == null || _logLevel.equals("false")))
			_logLevel = "true";
		if (! b)
			_logLevel = "false";
	}

	/**
	 * Adds a method argument
	 */
	public void addArgument (String argname, Object value) {
		if (value != null) {
			_args.add (new Parameter(argname,null,value.getClass(),value,null));
		}
		else {
			_args.add (new Parameter(argname,null,java.lang.String.class,"",null));
		}
	}

	/**
	 * Adds a method argument with an XSD type
	 */
	public void addArgument (String name, Object value, QName qname) {
		// The given QName takes precedence over any type invoke would derive from the value's
		// class.
		_args.add (new Parameter(name,null,value,qname));
	}

    /**
     * Turns on session maintenance and passes every stored cookie string as a String[] under the
     * "Cookie" property; invoke calls this only when the cookie list is non-empty.
     */
    protected void setCookies(Call call) {
        call.setMaintainSession(true);
        String[] cookies = (String[]) _httpCookies.toArray(new String[_httpCookies.size()]);
        call.setProperty("Cookie", cookies);
    }

    /**
	 * Invokes a SOAP remote method
	 */
	public Object invoke(WebAppAccess webAppAccess) {
        
        Service service = null;
        try {
            service = (Service)axisServicePool.borrowResource();
            return invoke((Call)service.createCall());
        }
        catch ( Throwable t ) {
            throw new WebAppRuntimeException(t);
        }
        finally {
            axisServicePool.returnResource(service);
        }
    }

	/**
	 * Steps run in a fixed order: validate fields, set operation and parameters, set reply types,
	 * set transport properties and headers, install the proxy, call Axis, then post-process. A
	 * missing URL, method name or method namespace throws a RuntimeException before anything is
	 * sent.
	 */
	private Object invoke(Call call) throws MalformedURLException, Exception {
        
        // Identify start time for server stats processing
		long startTime = 0;
		// The start time is taken only when stats are on, and every stats call below is guarded by
		// the same flag, so elapsed time is never measured from zero.
		if (_doStats)
			startTime = System.currentTimeMillis();
			
        logInfoTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.webservice.serviceCall");
        logDebugTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
			
			// For example, level "all" with the debug category present enables full tracing;
			// "envelopes" leaves this false but still logs envelopes in the finally block.
			logAllDebugTracing = logDebugTracingHelper != null && (  "true".equals(_logLevel) ||  "all".equals(_logLevel) );
			
			// State is dumped before validation, so a request that fails the checks below is still
			// traced.
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt(dumpState());
			}
        
        if ( _url == null ) {
            throw new RuntimeException(Messages.getString("SOAPRequest.86")); //$NON-NLS-1$
        }
        
        if ( _soapAction == null ) {
            _soapAction = "";
        }
        
        if (_methodName == null) {
            throw new RuntimeException(Messages.getString("SOAPRequest.88")); //$NON-NLS-1$
        }
        
        if (_methodNamespaceURI == null) {
            throw new RuntimeException(Messages.getString("SOAPRequest.89")); //$NON-NLS-1$
        }

        call.setOperationName(new QName(_methodNamespaceURI, _methodName));
        
            // RPC path: if the encoding style is neither "literal" nor "", the Call's default use
            // is left in place.
            if (!_SOAPStyle.equals("DOCUMENT")) {
                    call.setProperty(call.OPERATION_STYLE_PROPERTY, "rpc");
                    if (_SOAPEncodingStyle.equals("literal") || _SOAPEncodingStyle.equals(""))
                        call.setOperationUse("literal");
            }
            else {
            // Document path: no encoding style is set and elements are sent without xsi:type
            // attributes.
            call.setProperty(call.OPERATION_STYLE_PROPERTY, "document");
                call.setEncodingStyle(null);
                call.setProperty(call.SEND_TYPE_ATTR, Boolean.FALSE);
            }
        
            if (_args.size() > 0) {
                for(int i = 0; i < _args.size(); i++){
                        Parameter p = (Parameter)_args.get(i);
                        
                        // In RPC style an argument's QName comes from the explicit QName first,
                        // then from its Java class, then from the xsi:type of an IXml value, the
                        // parameter name for an IXml[] value, or the array type for another
                        // Object[] value.
                        if (!_SOAPStyle.equals("DOCUMENT")){
                            QName qn = p.getQName();
                            if (p.getClazz() != null && (qn == null))
                                qn = TypeMapping.getXSDTypeForClass(p.getClazz());
                        
                            if (p.getValue() != null && p.getValue() instanceof IXml){
                                if (qn == null)
                                    qn = getQNameForIXml((IXml)p.getValue());
                                // Registers a serializer so Axis can write this IXml under qn.
                                call.getTypeMapping().register(
                                    IXml.class, qn,
                                    new IXmlAXISSerializerFactory(IXml.class, qn), null);

                            }
                            else if (p.getValue() != null && p.getValue() instanceof IXml[]){
                                // With no other type, an IXml[] is typed by its unqualified
                                // parameter name, for example a parameter "items" becomes
                                // QName("", "items").
                                if (qn == null)
                                    qn = new QName("",p.getName());
                                // The array itself uses Axis's array serializer; each item is
                                // written by the IXml mapping registered just below.
                                call.getTypeMapping().register(
                                    IXml[].class, qn,
                                    new ArraySerializerFactory(IXml[].class, qn), null);

                                IXml[] xa = (IXml[])p.getValue();

                                // The item type comes from the first element's xsi:type, and every
                                // element is serialized under it. An empty array uses the parameter's
                                // QName, and getQNameForIXml throws
                                // rather than return null.
                                QName qn2 = xa.length > 0 ? getQNameForIXml(xa[0]) : null;

                                if (qn2 == null)
                                    qn2 = qn;

                                call.getTypeMapping().register(
                                IXml.class, qn2,
                                new IXmlAXISSerializerFactory(IXml.class, qn2), null);
                            }
                            // Arrays of other types get a SOAP-encoded array type only when no
                            // QName was found and the encoding is not literal.
                            if (qn == null && p.getValue() instanceof Object[] && !_SOAPEncodingStyle.equals("literal"))
                                qn = TypeMapping.getQNameForArrayType(p.getClazz());
                        
                            String name = p.getName();
                            // Every RPC argument, IXml ones included, is declared as an IN
                            // parameter in _args order.
                            call.addParameter(name, qn, p.getClazz(), ParameterMode.IN);
                        }
                        else { //using doc style and literal encoding
                            // In document style an IXml argument only gets a serializer mapping
                            // and is not declared as a parameter; later it is wrapped into a SOAP
                            // body element.
                            if (p.getValue() instanceof IXml){ 
                                QName qn = new QName("",p.getName());
                                call.getTypeMapping().register(
                                    IXml.class, qn,
                                    new IXmlAXISSerializerFactory(IXml.class, qn), null);
                            }
                            else {
                                call.addParameter(p.getName(), new QName("", p.getNamespace()), p.getClazz(), ParameterMode.IN);
                            }
                        }                
                }

            }
        // Runs after all IN parameters are declared, adding OUT parameters and the return type.
        setupReplyInfo(call);

        // Multi-refs are turned off so each value is serialized inline instead of as a reference.
        call.setProperty("sendMultiRefs", Boolean.FALSE);
        // Zero after clear() unless set since.
        call.setProperty(call.CONNECTION_TIMEOUT_PROPERTY, new Integer(_connectionTimeout));

        // Credentials are set only when a username exists; the password is passed as is, even if
        // null.
        if (_username != null) {
            call.setProperty(call.PASSWORD_PROPERTY, _password);
            call.setProperty(call.USERNAME_PROPERTY, _username);
        }
        
        URL url = null;

        if (_host == null && _port == null) {
            url = _url;
        }
        else {
            String h = (_host == null) ? _url.getHost() : _host;

            int p = (_port == null) ? _url.getPort() : Integer.parseInt(_port);

            url = new URL(_url.getProtocol(), h, p, _url.getFile());
        }

        call.setTargetEndpointAddress(url.toExternalForm());
        
        if (_httpHeaders != null) {
            call.setProperty("HTTP-Request-Headers", _httpHeaders);
        }
        
        // send any stored cookies with the request
        if (_httpCookies != null && _httpCookies.size() > 0)
            setCookies(call);
            
            
        // Each stored header IXml is converted to a DOM and sent as a SOAP header element; a
        // NullPointerException during conversion is rethrown as a RuntimeException with a message.
        if (_hdrs != null && !_hdrs.isEmpty()) {
            for (int i=0; i <_hdrs.size(); i++) {
                try {
                    IXml x = (IXml) (_hdrs.get(i));
                    Document d = XmlUtil.createDOM(x);
                    call.addHeader(new SOAPHeaderElement(d.getDocumentElement()));
                } catch (NullPointerException npe) {
                    throw new RuntimeException(Messages.getString("SOAPRequest.93")); //$NON-NLS-1$
                }
            }
        }

        // Always true, because a null action was replaced by "" above.
        if (_soapAction != null)
            call.setProperty(call.SOAPACTION_URI_PROPERTY, _soapAction);

        Object retval = null;
        
        try {
            // The per-request proxy is placed in a thread-local under a fixed key and removed in
            // finally, so it cannot carry over to a later request on the same thread.
            if (_proxyHost != null && ! _proxyHost.equals("")) {
            AxisProxyProperties proxy = new AxisProxyProperties();
            proxy.setProxyHost(_proxyHost);
            proxy.setProxyPort(_proxyPort);

            if (_proxyUser != null && ! _proxyUser.equals("")) {
                proxy.setProxyUser(_proxyUser);
                proxy.setProxyPassword(_proxyPassword);
            }

            BSThreadLocal.put("ValvatiaAxisProxyProperties", proxy);
            }
			
            int sz = _args.size();
            Object a[] = null;
            
            // In document style only the first argument is sent, as the single body value; any
            // further arguments are not passed.
            if (_SOAPStyle.equals("DOCUMENT")) {
                if (sz > 0) {
                    Parameter p = (Parameter)_args.get(0);
                    Object val = p.getValue();
                    // a convenience method to automatically wrap an ixml document
                    // into a soap body element, so users don't have to do
                    // that magic themselves
                    a = new Object[1];
                    if (val instanceof IXml) {
                        IXml x = (IXml) p.getValue();
                        // The IXml is serialized to text and parsed into a DOM so its root element
                        // can become the body element.
                        Document d = XmlUtil.createDOM(x.toString());
                        a[0] = new SOAPBodyElement(d.getDocumentElement());
                   }
                   else 
                       a[0] = val;
                }
                else {
                    a = new Object[0];
                    // no parameters: supply an explicit document/literal operation description
                    OperationDesc oper = new OperationDesc();
                    oper.setName(_methodName);
                    oper.setStyle(Style.DOCUMENT);
                    oper.setUse(Use.LITERAL);
                    // The return type was already set by setupReplyInfo, so this operation carries
                    // it.
                    oper.setReturnType(call.getReturnType());
                    call.setOperation(oper);
                }
            }
            else {
                // RPC values are passed in the same order as the parameters declared above.
                a = new Object[sz];
				
                for (int i=0; i< _args.size(); i++) {
                    a[i] = ((Parameter)_args.get(i)).getValue();
                }
            }
			
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("invoking SOAP request on target URL:" + url.toExternalForm());
			}
			
            retval = call.invoke(a);

            // Holds the OUT values declared in setupReplyInfo, for callers that need more than the
            // return value.
            _additionalOutputValues = call.getOutputValues();			
			
		} 
		catch (AxisFault af) {
			LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVICE, af);

			String faultCode = af.getFaultCode().getLocalPart();
			SOAPFaultException sfe = new SOAPFaultException(faultCode, af.getFaultString(), af.getFaultActor());
			
			// Only the first detail element is used, converted through its owner document. Any
			// error while converting is ignored so that the fault itself is still thrown.
			Element[] v = af.getFaultDetails ();			
			if (v.length > 0) {
				try {
					Object o = v[0];
					org.w3c.dom.Document d = ((org.w3c.dom.Element) o).getOwnerDocument();
					IXml x = XmlUtil.createXml(d);
					sfe.addDetail(x);
				} catch (Throwable t) {} //catch exception and ignore
			}
			logIt(sfe.toString());
			// A failure while recording stats is logged and does not replace the fault being
			// thrown.
			try {
				if (_doStats)
					logSOAPFaultStats(url.getHost(), _methodName, (System.currentTimeMillis() - startTime));
			}
			catch (Exception lse) {
				LogEvent.writeLogEntry(Severity.SEVERE, Component.ALL, lse);
			}
			throw sfe;
		}
		catch (Exception e) {
			LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVICE, e);
			try {
				if (_doStats)
					logSOAPFaultStats(url.getHost(), _methodName, (System.currentTimeMillis() - startTime));
			}
			catch (Exception lse) {
				LogEvent.writeLogEntry(Severity.SEVERE, Component.ALL, lse);
			}
			throw e;
		} finally {
            // Runs on every outcome, so the thread-local proxy is always removed.
            BSThreadLocal.remove("ValvatiaAxisProxyProperties");
			try {
				// Envelopes are captured under full tracing, under level "envelopes" with the
				// debug category, or whenever the info category exists. A RuntimeException here is
				// only logged, so it cannot replace the call's result or exception.
				if (logAllDebugTracing || ("envelopes".equals(_logLevel) && logDebugTracingHelper != null) || (logInfoTracingHelper != null)) {
					Message m = call.getMessageContext().getRequestMessage();
					_requestEnvelope = m == null ? null : m.getSOAPEnvelope();
					m = call.getMessageContext().getResponseMessage();
					_responseEnvelope =  m == null ? null : m.getSOAPEnvelope();
					logIt(StringUtil.strcat("Request Envelope:", _requestEnvelope != null ? _requestEnvelope.toString() : null));
					// The response envelope is logged only when Axis holds a response message.
					if (m != null) {
						logIt(StringUtil.strcat("Response Envelope:", _responseEnvelope != null ? _responseEnvelope.toString() : null));
					}
				}
			}
			catch (RuntimeException re) {
				LogEvent.writeLogEntry(Severity.SEVERE, Component.ALL, re);
			}
		}
        
		// Reached only on success, since both catch blocks rethrow, so successes and faults are
		// counted under separate events.
		if (_doStats) {
			logSOAPStats(url.getHost(), _methodName, (System.currentTimeMillis() - startTime));
		}
	    
	    // Response SOAP headers and cookies are stored on the request for later retrieval by the
	    // caller.
	    MessageContext messageContext = call.getMessageContext();
	    Message responseMessage = messageContext != null ? messageContext.getResponseMessage() : null;
	    if ( responseMessage != null ) {
	        saveResponseHeaders(responseMessage.getSOAPHeader());
	    }
	    saveResponseCookies(messageContext);

        // With no complex reply type the Axis return value goes back unchanged.
        if (_complexReplyType == null) {
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (complex):" + retval);
			}
            return retval;
        }

        // need to convert from RPCElement to IXml
        if (retval instanceof java.util.Vector) {
            // Only the first element of the Vector is converted. parseXml chooses re-parsing its
            // string form; otherwise its SAX events are streamed into a builder chosen by
            // useTaggedData.
            RPCElement res = (RPCElement)((Vector)retval).elementAt(0);

            IXml x;

            if ( parseXml ) {
                x = com.valvatia.util.XmlUtil.parseXml(res.getAsString());
            }
            else {
                IXmlBuilder contentHandler;

                if ( useTaggedData ) {
                    contentHandler = new IXmlBuilder();
                }
                else {
                    contentHandler = new WebServiceXmlBuilder();
                }

                // The builder is started explicitly, because publishToHandler only emits the
                // element's own events.
                contentHandler.startDocument();
                res.publishToHandler(contentHandler);
                x = (IXml) contentHandler.getObject();
            }

			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (Vector):" + retval);
			}
			
            return x;
        }

        if(retval instanceof RPCElement){
            RPCElement res = (RPCElement)retval;

            // The RPC element is turned into a DOM document and then into IXml.
            IXml x = createXml(res.getAsDocument());
			
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (Element):" + x);
			}
            return x;
		}       

        if(retval instanceof Element){
            Element retelem = (Element)retval;

            // The owner document is converted, so the result covers the whole document the element
            // belongs to, not only the element.
            Document retdoc = retelem.getOwnerDocument();
			
            IXml x = createXml(retdoc);
			
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (Element):" + x);
			}
            return x;
        } 
		
        // special case for hexBinary
        if (retval instanceof byte[] && _complexReplyType.equals("hexBinary") && _complexReplyNamespace.equals("http://www.w3.org/2001/XMLSchema")) {
            // Applies only when the declared reply type is hexBinary in the XML Schema namespace;
            // other byte[] replies fall through unchanged.
            byte[] b = (byte[]) retval;
            
			HexBinary hb = new HexBinary(b);
			
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (HexBinary):" + hb);
			}
            return hb;
        }

        // special case for dateTime
        if(retval instanceof java.util.Calendar && _complexReplyType.equals("dateTime") && _complexReplyNamespace.equals("http://www.w3.org/2001/XMLSchema")){
            // The Calendar is reduced to a Date, which keeps the instant and drops the time zone.
            Calendar cal = (Calendar) retval;
            Date date = cal.getTime();

			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Response (Date):" + date);
			}
			
            return date;
        }
		
		if (logAllDebugTracing || logInfoTracingHelper != null) {
			logIt("Response:" + retval);
		}
        return retval;

    }


    /**
     * Sets the expected return. A complex namespace and type declare an OUT parameter with an IXml
     * deserializer. An empty simple reply type means void. Otherwise the type name is looked up,
     * and an unknown name leaves the return type unset. Extra outputs listed in the operation info
     * are then declared.
     */
    private void setupReplyInfo(Call call) {

        // Null when there is no operation info or it has no outputs/body element, which also skips
        // the extra-output loop below.
        IXml outputInfo = (_operationInfo == null) ? null : _operationInfo.findElement("outputs/body");
        
        // have complex rpc-encoded body output?
        if (_complexReplyNamespace != null && _complexReplyType != null) {
            QName qn = new QName(_complexReplyNamespace, _complexReplyType);
            call.addParameter(_replyName, qn, ParameterMode.OUT);
            call.setReturnType(qn);

			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Set expected reply name and type to: " + _replyName + " " + qn);
			}

            // For an RPC-encoded array the deserializer is registered on the item QName, so each
            // array item becomes an IXml.
            if (isRPCEncodedArray(_complexReplyType))
                qn = getArrayItemQName(_complexReplyNamespace, _complexReplyType, outputInfo);
            call.getTypeMapping().register(IXml.class, qn, null, new IXmlAXISDeserializerFactory(IXml.class, qn));

			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Registered reply type mapping to IXml.class for: " + qn);
			}
        }
        
        // else have simple (int, string, etc body output...
        else if (_replyType == null || _replyType.length() == 0) {
            call.setReturnType(XMLType.AXIS_VOID);
			
			if (logAllDebugTracing || logInfoTracingHelper != null) {
				logIt("Set expected reply type to XMLType.AXIS_VOID");
			}
        }
        else {
            QName qn = TypeMapping.getXSDTypeForName(_replyType);
            if (qn != null) {
                call.addParameter(_replyName, qn, ParameterMode.OUT);
                call.setReturnType(qn);

				if (logAllDebugTracing || logInfoTracingHelper != null) {
					logIt("Set expected reply name and type to: " + _replyName + " " + qn);
				}
			}
        }


        // register the additional output parameters that follow the body
       while (outputInfo != null && (outputInfo = outputInfo.getNextSiblingElement()) != null) {

           String name         = outputInfo.getText("name");
           String type         = outputInfo.getText("type");
           String namespace    = outputInfo.getText("namespace");
           QName qn = new QName(namespace, type);

           if (logAllDebugTracing || logInfoTracingHelper != null) {
               logIt("Registering additional complex reply param: "+ name + " "+qn);
           }

           call.addParameter(name, qn, ParameterMode.OUT);
           call.getTypeMapping().register(IXml.class, qn, null, new IXmlAXISDeserializerFactory(IXml.class, qn));
       }


    } // end of method setupReplyInfo


    /**
     * Uses arrayItemName and arrayItemNS from the parameter info only when both are non-empty.
     * Otherwise it drops the first seven characters of _complexReplyType, so "ArrayOfFoo" gives
     * "Foo" in _complexReplyNamespace.
     */
    private QName getArrayItemQName (String replyNamespace, String replyType, IXml paramInfo) {
        if (paramInfo != null) {
            String arrayItemName = paramInfo.getText("arrayItemName");
            String arrayItemNS   = paramInfo.getText("arrayItemNS");

            if (arrayItemName != null && arrayItemName.length() > 0 && arrayItemNS != null && arrayItemNS.length() > 0) {
                return new QName(arrayItemNS, arrayItemName);
            }
        }
        return new QName(_complexReplyNamespace, _complexReplyType.substring(7));
    }


	/**
	 * @see com.valvatia.util.soap.GenericSoapRequest#getResponseEnvelope()
	 */
	public String getResponseEnvelope() {
		// Null unless invoke captured the envelope while logging was active.
		return _responseEnvelope == null ? null : _responseEnvelope.toString();
	}

	/**
	 * @see com.valvatia.util.soap.GenericSoapRequest#getRequestEnvelope()
	 */
	public String getRequestEnvelope() {
		return _requestEnvelope == null ? null : _requestEnvelope.toString();
	}
	
	/**
	 * Resolves an xsi:type such as "ns1:Order" on an element that also carries xmlns:ns1="urn:x"
	 * to QName("urn:x", "Order"). Only the element's own attributes are read, so the prefix must
	 * be declared on that element. A missing type, a missing colon or an undeclared prefix each
	 * throw IllegalArgumentException.
	 */
	private QName getQNameForIXml(IXml x) {
        String xsiType = x.getAttribute("xsi:type");
        if (xsiType == null || xsiType.length() == 0)
            // throw exception if it wasn't found
            throw new IllegalArgumentException(Messages.getString("SOAPRequest.151")); //$NON-NLS-1$
        
        // xsi:type should have format xxx:yyy.
        int index = xsiType.indexOf(':');
        if (index == -1) {
            String msg = StringUtil.printf (Messages.getString("SOAPRequest.85"), xsiType); //$NON-NLS-1$ 
            throw new IllegalArgumentException(msg);
        }

        // parse out the namespace prefix (xxx) and the local type (yyy)
        String prefix = xsiType.substring (0, index);
        String localType = xsiType.substring (index+1);

        // check to see if the prefix is in scope.
        String typeURI = x.getAttribute(StringUtil.strcat("xmlns:", prefix));
        if (typeURI == null || typeURI.length() == 0) {
            String msg = StringUtil.printf(Messages.getString("SOAPRequest.84"), xsiType, x.toString());
            throw new IllegalArgumentException(msg);
        }

        // finally build the qname.
        return new QName(typeURI, localType);

    }
	/**
	 * The class name is prepended, and the message goes to each non-null category, so with both
	 * present it is written twice.
	 */
	private void logIt(String msg) {
		msg = StringUtil.strcat("com.valvatia.util.soap.SOAPRequest:",msg);
		
		if (logDebugTracingHelper != null) {
			logDebugTracingHelper.info(msg);
		}		
		if (logInfoTracingHelper != null) {
			logInfoTracingHelper.info(msg);
		}			
	}
	
	/**
	 * Registers the event under a class lock with a second check, so concurrent first calls
	 * register it only once; each timing is tagged with host and method.
	 */
	private void logSOAPStats (String host, String method, long time) {
		if (serverStatsIndex == -1) {
			// register the stats event once; synchronized in case of
			// concurrent first calls
			synchronized (SOAPRequest.class) {
				if (serverStatsIndex == -1) {
					serverStatsIndex = ServerStats.addServerStatsEvent("SoapRequests");
				}			
			}
		}
		ServerStats.logTimedEvent(serverStatsIndex, time, host, method);
	}
	
	private void logSOAPFaultStats (String host, String method, long time) {
		if (serverStatsFaultIndex == -1) {
			// register the stats event once; synchronized in case of
			// concurrent first calls
			synchronized (SOAPRequest.class) {
				if (serverStatsFaultIndex == -1) {
					serverStatsFaultIndex = ServerStats.addServerStatsEvent("SoapFaults");
				}			
			}
		}
		ServerStats.logTimedEvent(serverStatsFaultIndex, time, host, method);
	}

    /**
     * Replaces _responseCookies with the Set-Cookie values followed by the Set-Cookie2 values;
     * without a response message the previous list is kept.
     */
    private void saveResponseCookies(MessageContext messageContext) {
        Message response = messageContext != null ? messageContext.getResponseMessage() : null;
        if ( response == null )
            return;

        MimeHeaders headers = response.getMimeHeaders();
        String[] cookies = headers.getHeader("Set-Cookie");
        String[] cookies2 = headers.getHeader("Set-Cookie2");

        _responseCookies = new ArrayList();
        if ( cookies != null && cookies.length > 0 )
            _responseCookies.addAll(Arrays.asList(cookies));

        if ( cookies2 != null && cookies2.length > 0 )
            _responseCookies.addAll(Arrays.asList(cookies2));
    }

    /**
     * Pooling is on only when running on a server and the config key is not false; the key
     * defaults to true.
     */
    private static final boolean enablePooling =
        BSConfig.isRunningOnServer() && BSConfig.getPropertyBoolean("valvatia.soap.enableAxisServicePooling", true);

    private static final UnconstrainedResourcePool axisServicePool = new UnconstrainedResourcePool(enablePooling,
    new AxisServiceFactory());

    /**
     * Only makeObject does work; the other hooks do nothing and validation always passes, so a
     * returned Service is handed out again as is.
     */
    private static final class AxisServiceFactory implements PoolableObjectFactory {
        public Object makeObject() throws Exception {
            return new Service();
        }

        public void activateObject(Object service) throws Exception {
        }

        public void destroyObject(Object service) throws Exception {
        }

        public boolean validateObject(Object service) {
            return true;
        }

        public void passivateObject(Object service) throws Exception {
        }
    }

}
