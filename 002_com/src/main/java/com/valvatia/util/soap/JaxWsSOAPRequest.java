package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.soap.SOAPFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.Binding;
import javax.xml.ws.Dispatch;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JaxWsSOAPRequest extends GenericSoapRequest {

    /**
     * When <code>true</code> (the default), request and response envelopes are not retained
     * once they have been (optionally) logged.
     */
    private static final boolean aggressivelyOptimizeMemory = BSConfig.getPropertyBoolean("valvatia.soap.aggressivelyOptimizeMemory", true);

    /**
     * This IXml holds generic operation info.
     */
    private static final IXml anonymousOperationInfo = createAnonymousOperationInfo();

    /**
     * This Set is accessed only from within synchronized(service) blocks, and therefore
     * needs no further thread safety measures.
     */
    private static final Set<QName> knownPorts = new HashSet<QName>();

    /**
     * Server stats counter used if an unexpected exception occurs during a JAX-WS service call.
     */
    private static final int serverStatsExceptionIndex = ServerStats.addServerStatsEvent("SoapExceptions(JAX-WS)");

    /**
     * Server stats counter used if a SOAP fault occurs during a JAX-WS service call.
     */
    private static final int serverStatsFaultIndex = ServerStats.addServerStatsEvent("SoapFaults(JAX-WS)");

    /**
     * Server stats counter used for successful JAX-WS service calls.
     */
    private static final int serverStatsInvokeIndex = ServerStats.addServerStatsEvent("SoapRequests(JAX-WS)");

    /**
     * The shared service through which all dispatches are created. Access to it is
     * synchronized on the service itself (see getDispatch()).
     */
    private static final Service service = Service.create(new QName("ServiceForJaxWsSOAPRequest"));

    private static final String SOAP11_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static MessageFactory soap11MessageFactory;

    private static final String SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
    private static MessageFactory soap12MessageFactory;

    /**
     * If this flag is <code>true</code>, a legacy com.valvatia.xml.soap.SOAPFaultException is
     * thrown for SOAP faults. Otherwise, the exception thrown will be a
     * javax.xml.ws.soap.SOAPFaultException. This flag is initialized to false;
     * to make it true, set in valvatia.properties the line:
     *
     * <pre>valvatia.soap.useLegacySoapFaultExceptions=true</pre>
     */
    private static final boolean useLegacySoapFaultExceptions = BSConfig.getPropertyBoolean("valvatia.soap.useLegacySoapFaultExceptions", false);

    private boolean allLoggingIsEnabled;
    private boolean envelopeLoggingIsEnabled;
    private boolean inputAndOutputLoggingIsEnabled;
    private LogCategory logDebugTracingHelper;
    private LogCategory logInfoTracingHelper;
    private IXml requestEnvelope;
    private IXml responseEnvelope;

    static {
        // A factory that fails here is logged and left null instead of stopping class loading.
        // getMessageFactory reports the failure when that SOAP version is first used.
        try {
            soap11MessageFactory = MessageFactory.newInstance(getSoapProtocol(SOAPBinding.SOAP11HTTP_BINDING));
        } catch (SOAPException se) {
            String errorMessage = Messages.getString("JaxWsSOAPRequest.5");
            LogEvent.writeLogEntryMsgWithThrowable(2, 1, errorMessage, se);
        }
        try {
            soap12MessageFactory = MessageFactory.newInstance(getSoapProtocol(SOAPBinding.SOAP12HTTP_BINDING));
        } catch (SOAPException se) {
            String errorMessage = Messages.getString("JaxWsSOAPRequest.6");
            LogEvent.writeLogEntryMsgWithThrowable(2, 1, errorMessage, se);
        }
    }

    /**
     * Add a SOAP header element to the current SOAP request header.
     *
     * @param header The header that we're adding to.
     * @param value The header element being added.
     */
    protected static void addSoapHeaderElement(SOAPHeader header, IXml value) throws SOAPException {
        // A null header value is skipped.
        if (value != null) {
            Document document = XmlUtil.createDOM(value);
            Element element = document.getDocumentElement();
            // The element is deep-imported because a DOM node from another document cannot be
            // appended to the header directly.
            header.appendChild(header.getOwnerDocument().importNode(element, true));
        }
    }

    /**
     * Build up the SOAP header for this request, based upon the current configuration.
     *
     * @param soapProtocol The protocol used for this request.
     * @param envelope The envelope holding our request body.
     * @param headers The request headers.
     */
    protected static void configureSoapHeaders(String soapProtocol, SOAPEnvelope envelope, List headers)
        throws SOAPException
    {
        // A SOAP Header element is added only when there is at least one header to put in it. An
        // existing header is reused.
        if ((headers != null) && (headers.size() > 0)) {
            SOAPHeader soapHeader = envelope.getHeader();
            if (soapHeader == null) {
                soapHeader = envelope.addHeader();
            }
            for (int i = 0; i < headers.size(); i++) {
                addSoapHeaderElement(soapHeader, (IXml)headers.get(i));
            }
        }
    }

    /**
     * Create a generic operation info IXml for an anonymous service.
     *
     * @return The created IXml.
     */
    protected static IXml createAnonymousOperationInfo() {
        IXml operationInfo = XmlUtil.create("operationInfo");
        // SOAP11_NS is a compile-time constant, so it can be used here even though the static
        // field initializing anonymousOperationInfo is declared before it. The anonymous operation
        // info therefore always selects SOAP 1.1.
        operationInfo.addChildWithText("SoapNamespace", SOAP11_NS);
        IXml serviceInfo = operationInfo.addChildElement("serviceInfo");
        serviceInfo.addChildWithText("serviceName", "anonymousService");
        serviceInfo.addChildWithText("serviceNamespace", "urn:anonymousNamespace");
        return operationInfo;
    }

    /**
     * Return a legacy SOAP fault exception corresponding to a SOAP fault. It is used only
     * if the 'valvatia.soap.useLegacySoapFaultExceptions' boolean property in
     * valvatia.properties is set to true.
     *
     * @param fault The SOAP fault reported by the server.
     * @return The corresponding SOAPFaultException.
     */
    protected static SOAPFaultException generateLegacyException(SOAPFault fault) {
        String code = fault.getFaultCode();
        String faultString = fault.getFaultString();
        String actor = fault.getFaultActor();
        SOAPFaultException legacySFE = new SOAPFaultException(code, faultString, actor);
        // The detail holds the entire document containing the fault.
        legacySFE.addDetail(XmlUtil.createXml(fault.getOwnerDocument()));
        return legacySFE;
    }

    /**
     * Return a Dispatch instance that can be used to invoke this service. The port is added
     * to the shared service the first time it is seen.
     *
     * @return The Dispatch object for invoking this service.
     */
    protected static Dispatch<SOAPMessage> getDispatch(QName portName, String soapHttpBinding, URL endPointUrl) {
        // A port is registered the first time its name is seen. Because the name encodes the
        // binding, endpoint URL and service, a repeated name always means the same binding and URL
        // as when it was registered.
        Dispatch<SOAPMessage> dispatch;
        // The knownPorts check and the addPort call must happen under the same lock as
        // createDispatch. Otherwise two threads could both see the port as unknown and both add
        // it. knownPorts keeps one entry per distinct port name for the life of the class.
        synchronized(service) {
            if (!knownPorts.contains(portName)) {
                service.addPort(portName, soapHttpBinding, endPointUrl.toExternalForm());
                knownPorts.add(portName);
            }
            dispatch = service.createDispatch(portName, SOAPMessage.class, Service.Mode.MESSAGE);
        }
        return dispatch;
    }

    /**
     * Return an IXml representing the first child of the response body.
     *
     * @param envelope The saved response envelope. This may be null.
     * @param defaultEnvelope The SOAP part of the response, used if envelope is null. This may be null.
     * @return The IXml representing result body content.
     */
    protected static IXml getDocLiteralBodyContent(IXml envelope, SOAPPart defaultEnvelope) {
        IXml bodyContent = null;
        // The saved-envelope path returns a cloned element. The SOAPPart path converts the part
        // first and returns the match from that result. Either path gives null when the body has
        // no child element or both arguments are null.
        if (envelope != null) {
            bodyContent = envelope.findElement("Envelope/Body/*");
            bodyContent = (bodyContent != null) ? bodyContent.cloneElement() : null;
        }
        else if (defaultEnvelope != null) {
            bodyContent = createXml(defaultEnvelope);
            bodyContent = (bodyContent != null) ? bodyContent.findElement("Envelope/Body/*") : null;
        }
        return bodyContent;
    }

    /**
     * Using _url, _host and _port, generate the endPointUrl.
     *
     * @param url The endPointUrl from which we start.
     * @param overrideHost Optionally overrides the _url's host in generating this endPointUrl.
     * @param overridePort Optionally overrides the _url's port in generating this endPointUrl.
     *
     * @return A generated endPointUrl based on the current _url, _host and _port.
     */
    protected static URL getEndPointUrl(URL url, String overrideHost, String overridePort)
        throws MalformedURLException
    {
        // The URL is rebuilt only when an override is given. Its path and query are kept, but any
        // fragment is not.
        if ((overrideHost != null) || (overridePort != null)) {
            String host = (overrideHost == null) ? url.getHost() : overrideHost;
            int port = (overridePort == null) ? url.getPort() : Integer.parseInt(overridePort);
            url = new URL(url.getProtocol(), host, port, url.getFile());
        }
        return url;
    }

    /**
     * Maps a SOAP protocol name to its cached factory. An unknown protocol, or a factory that
     * failed to load, raises WebAppRuntimeException.
     */
    protected static MessageFactory getMessageFactory(String soapProtocol) {
        if (SOAPConstants.SOAP_1_1_PROTOCOL.equals(soapProtocol)) {
            if (soap11MessageFactory == null) {
                String errorMessage = Messages.getString("JaxWsSOAPRequest.5");
                throw new WebAppRuntimeException(errorMessage);
            }
            return soap11MessageFactory;
        }
        if (SOAPConstants.SOAP_1_2_PROTOCOL.equals(soapProtocol)) {
            if (soap12MessageFactory == null) {
                String errorMessage = Messages.getString("JaxWsSOAPRequest.6");
                throw new WebAppRuntimeException(errorMessage);
            }
            return soap12MessageFactory;
        }
        String errorMessage = StringUtil.printf(Messages.getString("JaxWsSOAPRequest.1"), soapProtocol);
        throw new WebAppRuntimeException(errorMessage);
    }

    /**
     * Generates and returns a unique name for a Port in the context of this JaxWsSOAPRequest.
     * The name is constructed from the endPointUrl's external form, plus a representation of the
     * soapHttpBinding and of the serviceNamespace and serviceName contained in _operationInfo.
     *
     * @return A unique name for this port.
     */
    protected static QName getPortQName(IXml operationInfo, String soapHttpBinding, URL endPointUrl) {
        String serviceNamespace = operationInfo.getText("serviceInfo/serviceNamespace");
        String serviceName = operationInfo.getText("serviceInfo/serviceName");
        String localPortName = StringUtil.strcat("[", soapHttpBinding, "][", serviceNamespace, "][", serviceName, "]");
        return new QName(endPointUrl.toExternalForm(), localPortName);
    }

    /**
     * This method returns the body content from an RPC operation. The element encoding is
     * based on the name-node structure set up via buildRpcLiteralSoapBody().
     *
     * @param envelope The saved response envelope. This may be null.
     * @param defaultEnvelope The SOAP part of the response, used if envelope is null. This may be null.
     * @param isComplexReply Indicates whether this is a complex or simple reply.
     * @param replyType Identifies the type of a simple result.
     *
     * @return If isComplexReply is true, this will return the first child element of the
     * body's wrapper element. If isComplexReply is false, the text content of that child is
     * returned, converted to an Object based on the replyType.
     */
    protected static Object getRpcLiteralBodyContent(IXml envelope, SOAPPart defaultEnvelope, boolean isComplexReply, String replyType) {
        Object response = null;
        IXml wrappedResponse = getDocLiteralBodyContent(envelope, defaultEnvelope);
        // The body's first child is the RPC wrapper element, and the reply is that wrapper's first
        // child.
        IXml unwrappedResponse = (wrappedResponse != null) ? wrappedResponse.getFirstChildElement() : null;
        // A complex reply returns the element itself, which is null when the wrapper has no child.
        if (isComplexReply) {
            response = unwrappedResponse;
        }
        else if (unwrappedResponse != null) {
            String untypedResponse = unwrappedResponse.getText();
            // A null replyType, "string" and any unrecognized type all return the raw text.
            if ("string".equals(replyType) || (replyType == null)) {
                response = untypedResponse;
            }
            else if ("int".equals(replyType)) {
                // decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "010" gives 8
                // and "0x1F" gives 31. Empty or non-numeric text throws NumberFormatException, as
                // do the parses below.
                response = Integer.decode(untypedResponse);
            }
            else if ("long".equals(replyType)) {
                response = Long.decode(untypedResponse);
            }
            else if ("short".equals(replyType)) {
                response = Short.decode(untypedResponse);
            }
            else if ("byte".equals(replyType)) {
                response = Byte.decode(untypedResponse);
            }
            else if ("boolean".equals(replyType)) {
                // Only "true", in any letter case, gives true. Every other text gives false.
                response = Boolean.valueOf(untypedResponse);
            }
            else if ("float".equals(replyType)) {
                response = Float.valueOf(untypedResponse);
            }
            else if ("double".equals(replyType)) {
                response = Double.valueOf(untypedResponse);
            }
            else {
                response = untypedResponse;
            }
        }
        return response;
    }

    /**
     * Return the soapHttpBinding based upon the SoapNamespace held in the operation info.
     *
     * @return The soapHttpBinding.
     */
    protected static String getSoapHttpBinding(IXml operationInfo) {
        // Maps the operation's SoapNamespace to a JAX-WS binding. Any namespace that matches
        // neither check raises WebAppRuntimeException.
        String soapNamespace = operationInfo.getText("SoapNamespace");
        if (SOAP11_NS.equals(soapNamespace)) {
            return SOAPBinding.SOAP11HTTP_BINDING;
        }
        if (SOAP12_NS.equals(soapNamespace)) {
            return SOAPBinding.SOAP12HTTP_BINDING;
        }
        String errorMessage = StringUtil.printf(Messages.getString("JaxWsSOAPRequest.0"), soapNamespace);
        throw new WebAppRuntimeException(errorMessage);
    }

    /**
     * Return the soapProtocol corresponding to a SOAP HTTP binding.
     *
     * @return The SOAP protocol name.
     */
    protected static String getSoapProtocol(String soapBinding) {
        if (SOAPBinding.SOAP11HTTP_BINDING.equals(soapBinding)) {
            return SOAPConstants.SOAP_1_1_PROTOCOL;
        }
        if (SOAPBinding.SOAP12HTTP_BINDING.equals(soapBinding)) {
            return SOAPConstants.SOAP_1_2_PROTOCOL;
        }
        String errorMessage = StringUtil.printf(Messages.getString("JaxWsSOAPRequest.1"), soapBinding);
        throw new WebAppRuntimeException(errorMessage);
    }

    /**
     * This method returns a copy of the input element with any xsi:type attribute
     * removed.
     *
     * @param element The element from which we strip the type info.
     * @return A stripped copy of the input element, unless the input element was null, in which case this method
     * returns null.
     */
    protected static IXml stripTypeInfo(IXml element) {
        // Only an attribute named literally "xsi:type" on the top element is removed. Descendants
        // keep theirs, and a null input is returned unchanged.
        if (element != null) {
            element = element.cloneElement();
            element.removeAttribute("xsi:type");
        }
        return element;
    }

    /**
     * Construct the JaxWsSOAPRequest in a cleared state.
     */
    public JaxWsSOAPRequest() {
        super();
        // clear() sets every field, so a new instance starts in the same state as a reused one.
        clear();
    }

    /**
     * Returns an indication of whether the current logging level is set to display all info.
     *
     * @return The result of this test.
     */
    public boolean allLoggingIsEnabled() {
        return allLoggingIsEnabled;
    }

    /**
     * Clear this JaxWsSOAPRequest.
     */
    @Override
    public void clear() {
        _additionalOutputValues = null;
        _args = new ArrayList<Parameter>();
        _complexReplyNamespace = null;
        _complexReplyType = null;
        _doStats = true;
        _hdrs = new ArrayList<IXml>();
        _host = null;
        _httpCookies = new ArrayList<String>();
        _httpHeaders = null;
        _logLevel = "false";
        _methodName = null;
        _methodNamespaceURI = null;
        // Every cleared request shares this one static operation info instance.
        _operationInfo = anonymousOperationInfo;
        _password = null;
        _port = null;
        _proxyHost = null;
        _proxyPassword = null;
        _proxyPort = null;
        _proxyUser = null;
        _replyHeaders = null;
        _replyName = null;
        _replyType = null;
        _responseCookies = new ArrayList<String>();
        _schemaNamespaceURI = null;
        _soapAction = "";
        // The defaults select document/literal, so a cleared request passes the style check in
        // validateInputs.
        _SOAPEncodingStyle = "literal";
        _SOAPStyle = "DOCUMENT";
        _connectionTimeout = 60;
        _responseTimeout = 60;
        _url = null;
        _username = null;
        allLoggingIsEnabled = false;
        envelopeLoggingIsEnabled = false;
        inputAndOutputLoggingIsEnabled = false;
        logDebugTracingHelper = null;
        logInfoTracingHelper = null;
        requestEnvelope = null;
        responseEnvelope = null;
    }

    /**
     * Returns an indication of whether the current logging level is set to display envelopes.
     */
    public boolean envelopeLoggingIsEnabled() {
        return envelopeLoggingIsEnabled;
    }

    /**
     * Returns the HTTP cookies.
     */
    public List<String> getHttpCookies() {
        return _httpCookies;
    }

    /**
     * Returns the HTTP headers.
     */
    public Map<String, Object> getHttpHeaders() {
        return _httpHeaders;
    }

    /**
     * Get the HTTP Proxy Host value.
     * @return the Proxy Host value.
     */
    public String getHttpProxyHost() {
        return StringUtil.normalize(_proxyHost);
    }

    /**
     * Get the HTTP Proxy Password value.
     *
     * @return The Proxy Password value.
     */
    public String getHttpProxyPassword() {
        return StringUtil.normalize(_proxyPassword);
    }

    /**
     * Get the HTTP Proxy Port value.
     * @return the Proxy Port value.
     */
    public String getHttpProxyPort() {
        return StringUtil.normalize(_proxyPort);
    }

    /**
     * Get the HTTP Proxy User Name value.
     * @return the Proxy User Name value.
     */
    public String getHttpProxyUserName() {
        return StringUtil.normalize(_proxyUser);
    }

    /**
     * Get the user password.
     *
     * @return The HTTP authentication password for this request. This will be null if not set.
     */
    public String getPassword() {
        return _password;
    }

    /**
     * Returns the request envelope created when the most recent request was invoked. This
     * is null if aggressive memory optimization is in effect or if the service has not
     * yet been invoked.
     */
    @Override
    public String getRequestEnvelope() {
        return (requestEnvelope == null) ? null : requestEnvelope.toString();
    }

    /**
     * Returns the response envelope returned when the most recent request was invoked. This
     * is null if aggressive memory optimization is in effect or if the service has not
     * yet been invoked.
     */
    @Override
    public String getResponseEnvelope() {
        return (responseEnvelope == null) ? null : responseEnvelope.toString();
    }

    /**
     * Returns the value of the <em>SOAPAction</em> value for the HTTP Header of SOAP 1.1 message.
     *
     * @return Current value of the soapAction property.
     */
    public String getSoapAction() {
        return _soapAction;
    }

    /**
     * Return the connectionTimeout value.
     *
     * @return The connection timeout value.
     */
    public int getConnectionTimeout() {
        return _connectionTimeout;
    }

    /**
     * Return the responseTimeout value.
     *
     * @return The response timeout value.
     */
    public int getResponseTimeout() {
        return _responseTimeout;
    }

    /**
     * Get the user name.
     *
     * @return The HTTP authentication user name for this request. This will be null if not set.
     */
    public String getUserName() {
        return StringUtil.normalize(_username);
    }

    /**
     * This method is used to make the call - or rather, to queue up the call if
     * asynchronous mode is being employed.
     *
     * @param webAppAccess The WebAppAccess under which this call is being made.
     *
     * @return The result extracted from the response body if the call is executed
     * synchronously (i.e., if the enableAsynchronousMode parameter is false), or
     * a JaxWsSOAPResponseFuture if the call is being executed asynchronously. The
     * JaxWsSOAPResponseFuture holds the asynchronous response.
     *
     * @throws IllegalAccessException if a security violation occurs.
     * @throws InstantiationException if an object cannot be instantiated.
     * @throws MalformedURLException if the end point URL cannot be built.
     * @throws SOAPException if a SOAP exception occurs.
     * @throws javax.xml.ws.soap.SOAPFaultException if the web service reports a SOAPFault.
     */
    @Override
    public Object invoke(WebAppAccess webAppAccess)
        throws IllegalAccessException, InstantiationException, MalformedURLException, SOAPException, javax.xml.ws.soap.SOAPFaultException
    {

        validateInputs();
        if (allLoggingIsEnabled) {
            log(dumpState());
        }

        String soapHttpBinding = getSoapHttpBinding(_operationInfo);
        URL endPointUrl = getEndPointUrl(_url, _host, _port);
        QName portName = getPortQName(_operationInfo, soapHttpBinding, endPointUrl);
        Dispatch<SOAPMessage> dispatch = getDispatch(portName, soapHttpBinding, endPointUrl);

        // The request handler is added to the binding's handler list before the call. In
        // asynchronous mode it is created without the WebAppAccess.
        Binding binding = dispatch.getBinding();
        List<Handler> handlerChain = binding.getHandlerChain();
        Handler handler = JaxWsHandlerUtility.getHandlerInstance((enableAsynchronousMode) ? null : webAppAccess);
        if (handler != null) {
            handlerChain.add(handler);
            binding.setHandlerChain(handlerChain);
        }

        String soapProtocol = getSoapProtocol(soapHttpBinding);
        MessageFactory messageFactory = getMessageFactory(soapProtocol);

        // The factory matches the binding's SOAP version, so the envelope namespace agrees with
        // the port registered above.
        SOAPMessage request = messageFactory.createMessage();
        SOAPPart requestPart = request.getSOAPPart();
        SOAPEnvelope requestEnvelope = requestPart.getEnvelope();
        SOAPBody requestBody = requestEnvelope.getBody();

        // The transport context is configured on the dispatch before the message is built and
        // sent.
        JaxWsTransportUtility transportUtility = JaxWsTransportUtility.getInstance(this);
        transportUtility.configureContext(dispatch);

        configureSoapHeaders(soapProtocol, requestEnvelope, _hdrs);
        configureSoapBody(requestEnvelope, requestBody);
        // The message is finalized before it is copied for logging, so the saved envelope matches
        // what is sent.
        request.saveChanges();
        saveAndLogRequestEnvelope(requestPart);

        // The start time is taken after the request is built, so the stats measure only the
        // service call.
        long dispatchStartTime = System.currentTimeMillis();
        // The asynchronous path logs no stats and does not reach the finally block below, so the
        // handler is not removed here. The future carries the start time, endpoint and method name
        // instead.
        if (enableAsynchronousMode) {
            JaxWsSOAPResponseFuture responseFuture = new JaxWsSOAPResponseFuture();
            responseFuture.setDispatchStartTime(dispatchStartTime);
            responseFuture.setAsyncResponse(dispatch.invokeAsync(request));
            responseFuture.setEndPointUrl(endPointUrl);
            responseFuture.setMethodName(_methodName);
            return responseFuture;
        }

        SOAPMessage response = null;
        // The SOAPFaultException catch must come before the WebServiceException catch because it
        // is a subclass of it. With the order reversed, the second catch would be unreachable and
        // Java rejects it.
        try {
            response = dispatch.invoke(request);
            logServerStats(dispatchStartTime, serverStatsInvokeIndex, endPointUrl, _methodName);
        }
        catch (javax.xml.ws.soap.SOAPFaultException sfe) {
            logServerStats(dispatchStartTime, serverStatsFaultIndex, endPointUrl, _methodName);
            log(endPointUrl, sfe.getFault());
            // The legacy exception is built from the same fault and replaces the JAX-WS one when
            // the property is set.
            throw (useLegacySoapFaultExceptions) ? generateLegacyException(sfe.getFault()) : sfe;
        }
        catch (WebServiceException wse) {
            logServerStats(dispatchStartTime, serverStatsExceptionIndex, endPointUrl, _methodName);
            log(endPointUrl, wse);
            throw wse;
        }
        finally {
            // The handler is removed whether the call returns, faults or throws.
            if(handler != null) {
                handlerChain.remove(handler);
                binding.setHandlerChain(handlerChain);
            }
        }

        // From here on the call did not throw. The invoke stat has already been logged, so a fault
        // found in the body below is counted both as a request and as a fault.
        transportUtility.processResponseContext(dispatch);
        SOAPPart responsePart = response.getSOAPPart();
        SOAPEnvelope responseEnvelope = responsePart.getEnvelope();
        SOAPHeader responseHeader = responseEnvelope.getHeader();
        SOAPBody responseBody = responseEnvelope.getBody();
        // The response envelope is saved before the headers and body are processed. getResult
        // prefers the saved copy when one exists.
        saveAndLogResponseEnvelope(responsePart);

        processSoapHeaders(responseHeader);

        if (responseBody.hasFault()) {
            logServerStats(dispatchStartTime, serverStatsFaultIndex, endPointUrl, _methodName);
            SOAPFault fault = responseBody.getFault();
            log(endPointUrl, fault);
            throw (useLegacySoapFaultExceptions) ? generateLegacyException(fault) : new javax.xml.ws.soap.SOAPFaultException(fault);
        }

        // this.responseEnvelope is the saved IXml field, not the local SOAPEnvelope of the same
        // name. It is null under aggressive memory optimization, and getResult then falls back to
        // responsePart.
        return getResult(this.responseEnvelope, responsePart);
    }

    /**
     * Logs the contents of a SOAPFault, if the "All Info" logging level is enabled.
     *
     * @param endPointUrl The endpoint of the service for which this fault was generated.
     * @param fault The SOAPFault that occurred.
     */
    public void log(URL endPointUrl, SOAPFault fault) {
        // Nothing is built unless the "all" level is on.
        if (allLoggingIsEnabled && (fault != null)) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(StringUtil.printf("{0}End point    : {1}", StringUtil.newline, endPointUrl));
            buffer.append(StringUtil.printf("{0}Fault code   : {1}", StringUtil.newline, fault.getFaultCode()));
            buffer.append(StringUtil.printf("{0}Fault string : {1}", StringUtil.newline, fault.getFaultString()));
            buffer.append(StringUtil.printf("{0}Fault actor  : {1}", StringUtil.newline, fault.getFaultActor()));
            if (fault.hasDetail()) {
                Iterator<DetailEntry> details = fault.getDetail().getDetailEntries();
                while (details.hasNext()) {
                    DetailEntry entry = details.next();
                    Document ownerDocument = entry.getOwnerDocument();
                    // Each detail entry logs its entire owner document, so a fault with several
                    // entries logs that document once per entry.
                    buffer.append(StringUtil.printf("{0}Fault detail :{0}{1}", StringUtil.newline, XmlUtil.createXml(ownerDocument).toString()));
                }
            }
            log(buffer.toString());
        }
    }

    /**
     * Log a message to the appropriate Service Call category(ies) if the logging level is not "false".
     *
     * @param message The message being logged.
     */
    public void log(String message) {
        // When both categories exist the message goes to both, at info level in each.
        if (logDebugTracingHelper != null) {
            logDebugTracingHelper.info(message);
        }
        if (logInfoTracingHelper != null) {
            logInfoTracingHelper.info(message);
        }
    }

    /**
     * Logs the contents of a WebServiceException, if the "All Info" logging level is enabled.
     *
     * @param endPointUrl The endpoint of the service for which this exception occurred.
     * @param wse The WebServiceException that occurred.
     */
    public void log(URL endPointUrl, WebServiceException wse) {

        if (allLoggingIsEnabled && (wse != null)) {

            Throwable cause = wse.getCause();

            StringBuilder buffer = new StringBuilder();
            buffer.append(StringUtil.printf("{0}End point                   : {1}", StringUtil.newline, endPointUrl));
            buffer.append(StringUtil.printf("{0}WebServiceException message : {1}", StringUtil.newline, wse.getMessage()));
            if (cause != null) {
                buffer.append(StringUtil.printf("{0}WebServiceException cause   : {1}", StringUtil.newline, cause.getMessage()));
            }
            log(buffer.toString());
        }
    }

    /**
     * Set the current logging level to one of:
     *
     * <ul>
     * <li>false</li>
     * <li>true (input and output, but not envelopes)</li>
     * <li>envelopes (envelopes, but not input and output)</li>
     * <li>all (input, output and envelopes)</li>
     * </ul>
     *
     * @param logLevel The logging level that we're setting.
     */
    @Override
    public void setLogLevel(String logLevel) {

        super.setLogLevel(logLevel);
        // The flags are read from _logLevel after the superclass has stored the new level. "all"
        // sets all three flags, while "true" and "envelopes" each set one.
        allLoggingIsEnabled = "all".equals(_logLevel);
        envelopeLoggingIsEnabled = "all".equals(_logLevel) || "envelopes".equals(_logLevel);
        inputAndOutputLoggingIsEnabled = "all".equals(_logLevel) || "true".equals(_logLevel);

        /*
         * If some level of logging has been turned on, load the logging helpers. If neither
         * helper is available, logging is turned off again.
         */

        if (envelopeLoggingIsEnabled || allLoggingIsEnabled || inputAndOutputLoggingIsEnabled) {
            logInfoTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.webservice.serviceCall");
            logDebugTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
            // If neither category is available, the level is forced back to "false" so that no
            // later call builds log text that would go nowhere.
            if ((logInfoTracingHelper == null) && (logDebugTracingHelper == null)) {
                super.setLogLevel("false");
                allLoggingIsEnabled = false;
                envelopeLoggingIsEnabled = false;
                inputAndOutputLoggingIsEnabled = false;
            }
        }
    }

    protected void buildDocLiteralSoapBody(SOAPBody body)
        throws SOAPException
    {
        // Only the first argument is sent as the document body. Any further arguments are ignored,
        // and that first value must be an IXml.
        if ((_args != null) && (_args.size() != 0)) {
            Parameter parameter = (Parameter)_args.get(0);
            if (!(parameter.getValue() instanceof IXml)) {
                String errorMessage = Messages.getString("JaxWsSOAPRequest.2");
                throw new WebAppRuntimeException(errorMessage);
            }
            IXml value = (IXml)parameter.getValue();
            Document bodyDocument = XmlUtil.createDOM(value);
            body.addDocument(bodyDocument);
            if (inputAndOutputLoggingIsEnabled) {
                Object[] messageArguments = { StringUtil.newline, value };
                log(MessageFormat.format("Document literal input : {0}{1}", messageArguments));
            }
        }
        else if (inputAndOutputLoggingIsEnabled) {
            log("Document literal operation has no inputs.");
        }
    }

    /**
     * Build the SOAP body for an RPC style operation.
     *
     * @param envelope The envelope holding the body.
     * @param body The body into which we're writing.
     */
    protected void buildRpcLiteralSoapBody(SOAPEnvelope envelope, SOAPBody body)
        throws SOAPException
    {
        if ((_args != null) && (_args.size() != 0)) {
            StringBuilder buffer = inputAndOutputLoggingIsEnabled ? new StringBuilder() : null;
            if (inputAndOutputLoggingIsEnabled) {
                // Pluralizes the heading, for example "RPC Literal inputs :" for two or more
                // arguments.
                Object[] messageArguments = { (_args.size() > 1) ? "s" : "" };
                buffer.append(MessageFormat.format("RPC Literal input{0} :", messageArguments));
            }
            // The wrapper element is named after the method, with prefix "ns1" in the method
            // namespace. Argument elements below it are unqualified.
            Name operationName = envelope.createName(_methodName, "ns1", _methodNamespaceURI);
            SOAPElement operationElement = body.addBodyElement(operationName);
            Iterator<Parameter> arguments = _args.iterator();
            while (arguments.hasNext()) {
                Parameter argument = arguments.next();
                Name argumentName = envelope.createName(argument.getName(), "", "");
                Object argumentValue = argument.getValue();
                SOAPElement argumentElement = operationElement.addChildElement(argumentName);
                if (argumentValue instanceof IXml) {
                    // Strip any xsi:type attribute before adding the argument.
                    IXml argumentXml = stripTypeInfo((IXml)argumentValue);
                    Node argumentNode = XmlUtil.createDOM(argumentXml).getDocumentElement();
                    // adoptNode moves the node out of its temporary document so it can be appended
                    // into the SOAP document.
                    argumentElement.appendChild(argumentElement.getOwnerDocument().adoptNode(argumentNode));
                }
                else if (argumentValue != null) {
                    argumentElement.addTextNode(argumentValue.toString());
                }
                if (inputAndOutputLoggingIsEnabled) {
                    Object[] messageArguments = { StringUtil.newline, argumentName, argumentValue };
                    buffer.append(MessageFormat.format("{0}{1} = {2}", messageArguments));
                }
            }
            if (inputAndOutputLoggingIsEnabled) {
                log(buffer.toString());
            }
        }
        else if (inputAndOutputLoggingIsEnabled) {
            log("RPC literal operation has no inputs.");
        }
    }

    protected void configureSoapBody(SOAPEnvelope envelope, SOAPBody body)
        throws SOAPException
    {
        // validateInputs has already rejected any other combination, so exactly one of these
        // branches runs.
        if (operationIsDocLiteral()) {
            buildDocLiteralSoapBody(body);
        }
        else if (operationIsRpcLiteral()) {
            buildRpcLiteralSoapBody(envelope, body);
        }
    }

    protected Object getResult(IXml envelope, SOAPPart defaultEnvelope) {
        return operationIsDocLiteral()
            ? getDocLiteralBodyContent(envelope, defaultEnvelope)
            : getRpcLiteralBodyContent(envelope, defaultEnvelope, _complexReplyType != null, _replyType);
    }

    public static void logServerStats(long startTime, int serverStatsIndex, URL endPointUrl, String methodName) {
        // Stats are grouped by host only, so calls to different ports or paths on the same host
        // share an object id.
        long elapsedTime = System.currentTimeMillis() - startTime;

        // Log this server stat event employing the host for objectId
        ServerStats.logTimedEvent(serverStatsIndex, elapsedTime, endPointUrl.getHost(), methodName);
    }

    /**
     * Return <code>true</code> if the operation is document/literal; <code>false</code>
     * otherwise.
     */
    protected boolean operationIsDocLiteral() {
        return ("DOCUMENT".equals(_SOAPStyle)) && ("literal".equals(_SOAPEncodingStyle));
    }

    /**
     * Return <code>true</code> if this is a oneWay operation; <code>false</code> otherwise.
     */
    protected boolean operationIsOneWay() {
        return (_replyType == null) && (_complexReplyType == null);
    }

    /**
     * Return <code>true</code> if the operation is rpc/literal; <code>false</code>
     * otherwise.
     */
    protected boolean operationIsRpcLiteral() {
        return ("RPC".equals(_SOAPStyle)) && ("literal".equals(_SOAPEncodingStyle));
    }

    protected void processSoapHeaders(SOAPHeader header) {
        saveResponseHeaders(header);
    }

    /**
     * Log the contents of the current requestEnvelope if we are logging information about
     * envelopes. If aggressivelyOptimizeMemory is set to true, this request envelope is
     * discarded afterwards.
     *
     * @param part The SOAP part to (optionally) log.
     */
    protected void saveAndLogRequestEnvelope(SOAPPart part) {
        // The envelope is converted only if it will be kept or logged. With optimization on and
        // logging off, it is never built. With both on, it is logged and then dropped, so
        // getRequestEnvelope returns null even when logging is on.
        if (!aggressivelyOptimizeMemory || envelopeLoggingIsEnabled) {
            requestEnvelope = (part == null) ? null : createXml(part);
        }
        if (envelopeLoggingIsEnabled) {
            log(StringUtil.printf("Request Envelope : {0}", requestEnvelope));
        }
        if (aggressivelyOptimizeMemory) {
            requestEnvelope = null;
        }
    }

    /**
     * Log the contents of the current responseEnvelope if we are logging information about
     * envelopes. If aggressivelyOptimizeMemory is set to true, this response envelope is
     * discarded afterwards.
     *
     * @param part The SOAP part to (optionally) log.
     */
    protected void saveAndLogResponseEnvelope(SOAPPart part) {
        // This follows the same rule as the request envelope. Under optimization the field is null
        // afterwards, and invoke falls back to the SOAPPart.
        if (!aggressivelyOptimizeMemory || envelopeLoggingIsEnabled) {
            responseEnvelope = (part == null) ? null : createXml(part);
        }
        if (envelopeLoggingIsEnabled) {
            log(StringUtil.printf("Response Envelope : {0}", responseEnvelope));
        }
        if (aggressivelyOptimizeMemory) {
            responseEnvelope = null;
        }
    }

    /**
     * This method is the first thing called when the invoke method is called. It validates
     * the configuration of this JaxWsSOAPRequest (operation style, method name, namespace,
     * operation info and URL).
     */
    protected void validateInputs() {

        // Ensure that we support the current configuration of SOAPStyle and SOAPEncodingStyle
        if (!operationIsDocLiteral() && !operationIsRpcLiteral()) {
            String errorMessage = Messages.getString("JaxWsSOAPRequest.3");
            throw new WebAppRuntimeException(errorMessage);
        }
        if (_methodName == null) {
            throw new WebAppRuntimeException(Messages.getString("SOAPRequest.88"));
        }
        if (_methodNamespaceURI == null) {
            throw new WebAppRuntimeException(Messages.getString("SOAPRequest.89"));
        }
        if (_operationInfo == null) {
            throw new WebAppRuntimeException(Messages.getString("JaxWsSOAPRequest.4"));
        }
        if (_url == null) {
            throw new WebAppRuntimeException(Messages.getString("SOAPRequest.86"));
        }
    }
}
