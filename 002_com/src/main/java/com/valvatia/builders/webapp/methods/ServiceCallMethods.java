/*
 * Runs one configured service call for a web application, as a SOAP request, a plain HTTP request
 * or a call into a local model, chosen by the request type. init copies settings from a
 * ServiceCallMethodsData object held in a webapp variable into this object's fields. Most of those
 * fields hold names that are resolved to real values through webapp.callMethod only when the call
 * runs. invoke asks webapp.callMethod for the LJO name plus ".invokeInternal", which routes to
 * doSOAPRequest, doHTTPRequest or doLocalServiceRequest and stores the result and reply headers in
 * webapp variables. Envelopes, response cookies and content type stay in fields for the getters,
 * so init must run before invoke, and again whenever the data variable changes.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.HttpURLConnectionFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.soap.GenericSoapRequest;
import com.valvatia.util.soap.SecurityHeaderProviderUtility;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.LocalServiceCall;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * ServiceCall Methods
 * &lt;UL&gt;
 * &lt;LI&gt;HTTP requests
 * &lt;LI&gt;SOAP requests
 * &lt;LI&gt;local Model service calls
 * &lt;/UL&gt;
 */

public class ServiceCallMethods {
    // invoke variables
    private String _replyVariableName = null;
    private String _replyHeadersVariableName = null;

    /**
     * Values of _requestType that invokeInternal recognises; any other value makes it throw
     * UnsupportedOperationException, which then leaves wrapped in a WrappedException.
     */
    public static final String SOAP_REQUEST = "SOAP";
    public static final String HTTP_REQUEST = "HTTP";
    public static final String LOCAL_REQUEST = "LOCAL";

    /**
     * Namespace, tag and prefix constants used by addSOAPHeaders to build the wsse:Security
     * header, its UsernameToken and its LTPA and LTPA v2 BinarySecurityToken children.
     */
    private static final String WS_SECURITY_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String LTPA_NAMESPACE = "http://www.ibm.com/websphere/appserver/tokentype/5.0.2";
    private static final String LTPA_COOKIENAME = "LtpaToken";
    private static final String SECURITY_TAG = "Security";
    private static final String SECURITY_TAG_PREFIX = "wsse";
    private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String SOAP_NAMESPACE_PREFIX = "xmlns:soapenv";
    private static final String LTPA2_COOKIENAME = "LtpaToken2";
    private static final String WS_SECURITY_UTIL_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String LTPA2_NAMESPACE = "http://www.ibm.com/websphere/appserver/tokentype";
    
    /**
     * Read once when the class loads and false by default; when true, a warning is written if an
     * LTPA token is requested but neither LTPA cookie is present on the current request.
     */
    private static final boolean warnOnMissingLtpaTokens = BSConfig.getPropertyBoolean(
        "valvatia.builders.webapp.methods.warnOnMissingLtpaTokens",
        false);

    // target
    private String _url = null;
    /**
     * Optional method names whose results replace the URL, host or port of a SOAP request; only
     * doSOAPRequest reads them, and an override URL applies only when its result is non-empty.
     */
    private String _UIoverrideURL = null;
    private String _UIoverrideHost = null;
    private String _UIoverridePort = null;
    private String _timeout = null;
    private String _modelName = null;
    private String _profile = null;
    private String _methodName = null;
    private String _methodNamespace = null;
    private String _schemaNamespace = null;
    private String _SOAPAction = null;
    private boolean _isSOAPDocumentStyle = false;
    /**
     * ServiceCallMethodsDataArg entries in call order; each entry's value is a name resolved
     * through webapp.callMethod each time the call runs, not a literal argument.
     */
    private Vector _args = new Vector();
    /**
     * Names whose webapp.callMethod results supply the outgoing cookies; addCookies accepts a
     * String, a List of Strings or an IXml "top" list as the result.
     */
    private Vector _cookies = new Vector();
    private List _responseCookies = null;
    /**
     * Names whose results are SOAP headers, given as XML strings or IXml elements, possibly
     * wrapped in a "top" list.
     */
    private Vector _SOAPheaders = new Vector();
    /**
     * Maps an HTTP header name to the name whose result gives either that header's value or an
     * IXml "top" list of several headers.
     */
    private HashMap _HTTPheaders = new HashMap();

    // types
    private String _requestType = null;
    private String _httpRequestType = null;
    private String _basicAuthUser = null;
    private String _basicAuthPassword = null;
    private String _proxyHost = null;
    private String _proxyPort = null;
    private String _proxyUser = null;
    private String _proxyPassword = null;
    private String _contentType = null;
    private String _responseContentType = null;
    private boolean _parseAll = true;
    private boolean _followRedirect = true;
    /**
     * Parsed HTTP response of the latest doHTTPRequest; cleared at the start of each HTTP call.
     */
    private IXml _htmlDocument = null;
    /**
     * init sets this to true for every remote call, so _url is treated as a name resolved through
     * webapp.callMethod rather than as a literal address.
     */
    private boolean _isURLaMethodName = false;
    /**
     * When non-null, each request kind skips the real call and returns the result of this name
     * instead.
     */
    private String _stubResult = null;
    private String _SOAPEncodingStyle = null;

    private String _replyName = null;
    private String _replyType = null;
    private String _complexReplyType = null;
    private String _complexReplyNamespace = null;

    /**
     * Reply headers of the latest call; invoke clears it first and invokeInternal stores it in the
     * reply headers variable, even when the call fails.
     */
    private IXml _replyHeaders = null;
    private String _requestEnvelope = null;
    private String _responseEnvelope = null;

    private String _ljoName = null;
    private boolean _addHtmlDocTagWrapper = true;
    private boolean _forceStringReturnToIXML = false;
    private IXml _operationInfo = null;
    /**
     * Either "all", "true" or "false": anything other than "false" logs requests and responses,
     * and "all" adds detailed tracing. Checks are case-sensitive everywhere except setLogRequest.
     */
    private String _logLevel = "false";

    /**
     * Both are reassigned at the start of each invokeInternal; the debug category is set only when
     * the level is "all".
     */
    private LogCategory logInfoTracingHelper = null;
    private LogCategory logDebugTracingHelper = null;

    /**
     * Names whose results give the HTTP request body and its content type; only doHTTPRequest
     * reads them, and only when they are non-empty.
     */
    private String bodyContent = null;
    private String bodyContentType = null;

    // WS Security (UsernameToken and LTPA)
    private boolean _createLTPAToken = false;
    /**
     * UsernameToken settings: user name and password are names resolved at call time, while
     * protocol and password type are joined as they stand into the Password Type attribute.
     */
    private boolean _createUserNameToken = false;
    private String _UNTokenUserName = null;
    private String _UNTokenPassword = null;
    private String _UNTokenProtocol = null;
    private String _UNTokenPasswordType = null;
    
    /// asynchronous mode
    private boolean enableAsynchronousMode;

    /**
     * Initialize the ServiceCall object. Extract the data elements from the
     * CSDT that are needed for execution. This initialization method must be
     * called every time the CSDT is changed.
     * 
     * @param webapp
     *            webapp access
     * @param dataVariableName
     *            name of the CSDT that contains the ServiceCall parameters
     * @param replyVariableName
     *            variable to store reply value
     * @param replyHeadersVariableName
     *            variable to store reply headers
     */
    public void init(
        WebAppAccess webapp,
        String dataVariableName,
        String replyVariableName,
        String replyHeadersVariableName) {
        // The variable must hold a ServiceCallMethodsData; any other type fails the cast, and the
        // getter calls below need it to be non-null.
        ServiceCallMethodsData scmd =
            (ServiceCallMethodsData) webapp.getVariables().getObject(
                dataVariableName);

        _replyVariableName = replyVariableName;
        _replyHeadersVariableName = replyHeadersVariableName;

        // The request type decides which fields are copied: remote calls need endpoint, transport,
        // reply and security settings, while local calls need only the model name and profile.
        _requestType = scmd.getRequestType();

        if (!_requestType.equals(LOCAL_REQUEST)) {
            _url = scmd.getURL();
            _isURLaMethodName = true;
            _timeout = scmd.getTimeout();
            _schemaNamespace = scmd.getSchemaNamespace();
            _methodNamespace = scmd.getMethodNamespace();
            _SOAPAction = scmd.getSOAPAction();
            _cookies = scmd.getCookies();
            _SOAPheaders = scmd.getSOAPHeaders();
            _HTTPheaders = scmd.getHTTPHeaders();
            _httpRequestType = scmd.getHTTPRequestType();
            _basicAuthUser = scmd.getBasicAuthUser();
            _basicAuthPassword = scmd.getBasicAuthPassword();
            _proxyHost = scmd.getProxyHost();
            _proxyPort = scmd.getProxyPort();
            _proxyUser = scmd.getProxyUser();
            _proxyPassword = scmd.getProxyPassword();
            _contentType = scmd.getContentType();
            _parseAll = scmd.getParseAll();
            _followRedirect = scmd.getFollowRedirect();
            _isSOAPDocumentStyle = scmd.isSOAPDocumentStyle();
            _addHtmlDocTagWrapper = scmd.getAddHtmlDocTagWrapper();
            _SOAPEncodingStyle = scmd.getSOAPEncodingStyle();
            _UIoverrideURL = scmd.getOverrideURL();
            _UIoverrideHost = scmd.getOverrideHost();
            _UIoverridePort = scmd.getOverridePort();

            _replyName = scmd.getReplyName();
            _replyType = scmd.getReplyType();
            _complexReplyType = scmd.getComplexReplyType();
            _complexReplyNamespace = scmd.getComplexReplyNamespace();
            _operationInfo = scmd.getOperationInfo();

            bodyContent = scmd.getBodyContent();
            bodyContentType = scmd.getBodyContentType();

            _createLTPAToken = scmd.getCreateLTPAToken();
            _createUserNameToken = scmd.getCreateUserNameToken();
            _UNTokenUserName = scmd.getUNTokenUserName();
            _UNTokenPassword = scmd.getUNTokenPassword();
            _UNTokenProtocol = scmd.getUNTokenProtocol();
            _UNTokenPasswordType = scmd.getUNTokenPWType();
        } else {
            _modelName = scmd.getModelName();
            _profile = scmd.getProfile();
        }

        // Overwrites any level set through setLogLevel or setLogRequest before this call, so those
        // setters take effect only when called after init.
        _logLevel = scmd.getLogLevel();

        // Method name, arguments, stub and LJO name are used by all three request kinds, so they
        // are copied whatever the type.
        _methodName = scmd.getMethodName();
        _args = scmd.getArgs();
        _stubResult = scmd.getStubResult();
        _ljoName = scmd.getLJOName();
    }

    /**
     * Set request log. Note this will set the logLevel if request is TRUE and
     * logLevel==false. Note also this disables this if logRequest == false,
     * regardless of previous setting of logLevel
     * 
     * @param b
     *            log VALUE
     */
    public void setLogRequest(boolean b) {
        // Worked cases: level "all" with b true stays "all"; level "false" or null with b true
        // becomes "true"; any level with b false becomes "false".
        if (b && (_logLevel == null || _logLevel.equalsIgnoreCase("false")))
            _logLevel = "true";

        if (b == false)
            _logLevel = "false";
    }

    /**
     * Specifies the log level as one of "all","true","false"
     * 
     * @param level
     *            The level as a String.
     */
    public void setLogLevel(String level) {
        _logLevel = level;
    }

    /**
     * Forces the return of a scalar String from ServiceCall to be returned as
     * an IXml object instead of a String object.
     * 
     * @param b
     *            true will cause the return to be wrapped in IXml object.
     */
    public void setForceStringReturnToIXML(boolean b) {
        _forceStringReturnToIXML = b;
    }

    /**
     * Provide a stubbed response.
     * 
     * @param s
     *            method variable returning the response
     */
    public void setStubResult(String s) {
        _stubResult = s;
    }

    /**
     * Include the htmlDocument node in the return or not
     * 
     * @param b
     *            true to include the tag
     */
    public void setAddHtmlDocumentWrapper(boolean b) {
        _addHtmlDocTagWrapper = b;
    }
    
    /**
     * Enable or disable asynchronous mode for SOAP requests.
     * 
     * @param    b    true to enable asynchronous mode.
     */
    public void enableAsynchronousMode( boolean b )
    {
        enableAsynchronousMode = b;
    }

    /**
     * The internal LJO method. Performs the ServiceCall as per the target.
     * 
     * @param webapp
     *            webapp access
     * @return object result of the service call
     */
    public Object invokeInternal(WebAppAccess webapp) {
        Object o = null;
        try {
            // Start time for the elapsed-time line logged at level "all" once the request returns.
            long tm1 = System.currentTimeMillis();
            this.logInfoTracingHelper =
                LogCategory
                    .getInfoLevelInstance("valvatia.system.webservice.serviceCall");
            this.logDebugTracingHelper = null;
            // Detailed tracing logs the session ID, creating a session if there is none, the
            // calling model and the resolved target URL, so at this level the URL method is called
            // one more time just for logging.
            if (_logLevel.equals("all")) {
                this.logDebugTracingHelper =
                    LogCategory
                        .getInfoLevelInstance("valvatia.system.debugTracing");
                this.logIt(
                    StringUtil.strcat(
                        "SERVICE_CALL_METHODS.INVOKE:\nSession ID=",
                        webapp.getHttpServletRequest().getSession(true).getId())
                        + StringUtil.strcat(
                            "\ncalling Model=",
                            webapp.getModelName()));
                if (this._url == null)
                    this.logIt("target URL is null");
                else
                    this.logIt(
                        StringUtil.strcat(
                            "target URL=",
                            _isURLaMethodName
                                ? (String) webapp.callMethod(_url)
                                : _url));
            }
            // Dispatch on the type copied by init; each branch returns the raw result that invoke
            // later stores in the reply variable.
            if (_requestType.equals(SOAP_REQUEST)) {
                o = doSOAPRequest(webapp);
            } else if (_requestType.equals(HTTP_REQUEST)) {
                o = doHTTPRequest(webapp);
            } else if (_requestType.equals(LOCAL_REQUEST)) {
                o = doLocalServiceRequest(webapp);
            } else {
                String errorMessage =
                    StringUtil.printf(Messages.getString("ServiceCallMethods.unsupported_request_type"),_requestType);
                UnsupportedOperationException ex =
                    new UnsupportedOperationException(errorMessage);
                throw ex;
            }
            if (_logLevel.equals("all"))
                logIt("Elapsed=" + (System.currentTimeMillis() - tm1));
        } catch (Exception e) {
            // Every checked or runtime exception, including the unsupported type error, leaves as
            // WrappedException, so callers see one exception type.
            throw new WrappedException(e);
        } finally {
            // store the reply headers
            if (_replyHeaders != null) {
                // Runs even on failure, so headers gathered in doHTTPRequest's finally block still
                // reach the reply headers variable; a null value leaves that variable unchanged.
                webapp.getVariables().setObject(
                    _replyHeadersVariableName,
                    _replyHeaders);
            }
        }
        return o;
    }

    /**
     * The LJO invoke method. This calls the invokeInternal method, stores a
     * non-null result in the reply variable and returns it.
     * 
     * @param webapp
     *            webapp access
     * @return object result of the service call
     */
    public Object invoke(WebAppAccess webapp) throws ClassNotFoundException,
        MalformedURLException,
        UnknownHostException,
        ParserException,
        IOException,
        Exception {
        // Cleared first so that a local call, which never sets reply headers, does not republish
        // headers from an earlier call in invokeInternal's finally block.
        _replyHeaders = null;
        Object o = null;
        // Goes through webapp method dispatch using the configured LJO name rather than calling
        // invokeInternal on this object directly.
        o = webapp.callMethod(_ljoName + ".invokeInternal");

        // A null result leaves the reply variable holding whatever value it had before.
        if (o != null)
            webapp.getVariables().setObject(_replyVariableName, o);

        return o;
    }

    /**
     * Access the response Content-Type.
     * 
     * @param webAppAccess
     * @return the response Content-Type or null
     */
    public String getResponseContentType(WebAppAccess webAppAccess) {
        // Set only by doHTTPRequest, including its stub paths; SOAP and local calls leave the
        // previous value in place.
        return _responseContentType;
    }

    /**
     * @return a List of cookies received in the response
     */
    public List getCookies() {
        // Filled by whichever real SOAP or HTTP call ran last; null before any such call.
        return this._responseCookies;
    }

    /**
     * Looks up a cookie of the current request by name, ignoring case.
     * 
     * @param webAppAccess
     * @param getCookieName
     * @return the trimmed cookie value, or null if there is no such cookie
     */
    public String getCookieValue(WebAppAccess webAppAccess, String getCookieName) {
        // getCookieName must be non-null since it is the receiver of the comparison; a cookie
        // whose name is null never matches.
        HttpServletRequest request = webAppAccess.getHttpServletRequest();
        Cookie cookies[] = request.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                // Names are trimmed before the case-insensitive match, so " LtpaToken " matches
                // "ltpatoken"; the first match in the request's cookie order wins and its value is
                // trimmed too.
                String cookieName = cookies[i].getName();
                if (cookieName != null) {
                    cookieName = cookieName.trim();
                }
                if (getCookieName.equalsIgnoreCase(cookieName)) {
                    String retval = cookies[i].getValue();
                    if (retval != null) {
                        retval = retval.trim();
                    }
                    return retval;
                }
            }
        }
        return null;
    }

    /**
     * Clears the buffer after logging so callers that keep appending to the same buffer do not log
     * earlier text twice.
     */
    private void logIt(StringBuffer sb) {
        logIt(sb.toString());

        sb.setLength(0);
    }

    /**
     * Prefixes every message; the info category set in invokeInternal takes precedence, the debug
     * one is used only if it is null, and with neither set nothing is logged.
     */
    private void logIt(String msg) {
        msg = StringUtil.strcat("ServiceCall: ", msg);
        if (logInfoTracingHelper != null)
            logInfoTracingHelper.info(msg);
        else if (logDebugTracingHelper != null) {
            logDebugTracingHelper.info(msg);
        }
    }

    /**
     * For RPC style, makes a complex IXml argument's top element carry the parameter name. With
     * argname "person", an element named "person" or "ns1:person" is returned as it is; one named
     * "Person" is cloned, renamed "person", its unprefixed children without their own xmlns get
     * the original default namespace, and the clone's own xmlns is set to empty.
     */
    private IXml fixupRpcStyleComplexArg(IXml xml,
        String argname,
        String typename) {
        String el = xml.getName();

        // Keeps only the text after the last slash, so a type name "a/b/Person" becomes "Person".
        int i = typename.lastIndexOf("/");
        if (i != -1)
            typename = typename.substring(i + 1);
        if (_logLevel.equals("all"))
            logIt(
                "fixupRpcStyleComplexArg: argname="
                    + argname
                    + " IXml="
                    + xml.toString()
                    + " element="
                    + el
                    + " typename="
                    + typename);

        if (el.equals(argname) || el.endsWith(StringUtil.strcat(":", argname)))
            return xml;

        IXml clone = xml.cloneElement();
        clone.setName(argname);

        // The default namespace is pushed down to the children before the clone's own xmlns is
        // blanked, so those children keep the namespace they had.
        String ns = xml.getAttribute("xmlns");
        if (ns != null && ns.length() > 0) {
            Iterator iter = clone.getChildren().iterator();
            while (iter.hasNext()) {
                IXml child = (IXml) iter.next();
                String childPrefix = child.getNamespacePrefix();
                Map attrs = child.getAttributes();
                String childXmlns = attrs == null ? null : (String)attrs.get("xmlns");
                if ((childPrefix == null || childPrefix.length() == 0) &&
                        childXmlns == null) {
                    child.setAttribute("xmlns", ns);
                }
            }
        }

        clone.setAttribute("xmlns", "");

        if (_logLevel.equals("all"))
            logIt(
                "fixupRpcStyleComplexArg:rpcstyle complex input defined by schema Type - switched toplevel element.\nBefore:"
                    + xml.toString()
                    + "\nAfter:"
                    + clone.toString());
        return clone;
    }

    /**
     * Builds a GenericSoapRequest from resolved settings: endpoint, timeout, method, reply
     * description, namespaces, style and encoding, then each argument, SOAP headers, HTTP headers,
     * cookies, basic auth and proxy. It then runs the request or the stub, keeps envelopes, reply
     * headers and cookies, and stores any additional reply values.
     */
    private Object doSOAPRequest(WebAppAccess webapp)
        throws ClassNotFoundException,
        MalformedURLException,
        Exception,
        UnknownHostException {
        URL urlForProvider = null;
        String overrideHostForProvider = null;
        String overridePortForProvider = null;

        // The LJO name picks the SOAP engine: names in the configured Axis 1 LJO list use Axis 1,
        // all others JAX WS when available; the list is split on commas with surrounding spaces
        // ignored, so "a, b" lists "a" and "b".
        GenericSoapRequest s = GenericSoapRequest.getInstance(useJaxWsIfAvailable(), enableAsynchronousMode);
        String actualURL = null;

        // At least one source of the address must be configured.
        if (_url == null && _UIoverrideURL == null)
            throw new IllegalArgumentException(Messages.getString("ServiceCallMethods.url_must_be_supplied"));

        // The override URL wins only if its result is non-empty; otherwise the _url name is
        // resolved.
        if (_UIoverrideURL != null) {
            String tmpurl = (String) webapp.callMethod(_UIoverrideURL);
            if (tmpurl != null && tmpurl.length() > 0)
                actualURL = tmpurl;
        }
        if (actualURL == null)
            actualURL = (String) webapp.callMethod(_url);

        // new URL throws MalformedURLException for a bad address, before any argument or header is
        // resolved.
        s.setURL(urlForProvider = new URL(actualURL));
        //
        // Establish the effective endpoint location for the security header
        // provider. The endpoint is a combination of URL, Override Host, and
        // Override Port.
        //
        if (_UIoverrideHost != null)
            s.overrideHost(
                overrideHostForProvider =
                    (String) webapp.callMethod(_UIoverrideHost));

        if (_UIoverridePort != null)
            s.overridePort(
                overridePortForProvider =
                    (String) webapp.callMethod(_UIoverridePort));

        // Recomputed after both overrides are resolved so the security header provider gets the
        // combined endpoint rather than the raw URL.
        urlForProvider =
            SecurityHeaderProviderUtility.getEndPointAddress(
                urlForProvider,
                overrideHostForProvider,
                overridePortForProvider);
        // now the url is established.
        //

        if (_timeout == null)
            s.setTimeout("0");
        else
            s.setTimeout((String) webapp.callMethod(_timeout));

        // Resolved once and reused in the missing-argument error message below.
        String methodName = (String) webapp.callMethod(_methodName);

        s.setMethodName(methodName);

        // Reply and operation settings are applied only when configured, leaving the request's own
        // defaults otherwise.
        if (_replyName != null)
            s.setReplyName(_replyName);
        if (_replyType != null)
            s.setReplyType(_replyType);
        if (_complexReplyType != null)
            s.setComplexReplyType(_complexReplyType);
        if (_complexReplyNamespace != null)
            s.setComplexReplyNamespace(_complexReplyNamespace);
        if (_operationInfo != null)
            s.setOperationInfo(_operationInfo);

        if (_methodNamespace != null)
            s.setMethodNamespaceURI((String) webapp.callMethod(_methodNamespace));

        if (_schemaNamespace != null)
            s.setSchemaNamespaceURI((String) webapp.callMethod(_schemaNamespace));

        // A missing SOAPAction is passed as an empty string.
        s.setSOAPAction(_SOAPAction == null ? "" : (String) webapp.callMethod(_SOAPAction));

        s.setLogLevel(_logLevel);
        s.setForceStringReturnToIXML(_forceStringReturnToIXML);

        String encodingStyle = null;

        // The boolean from init selects DOCUMENT or RPC; that choice also drives the argument
        // handling in the loop below.
        if (_isSOAPDocumentStyle)
            s.setStyle("DOCUMENT");
        else
            s.setStyle("RPC");
        // encodingStyle stays null unless configured, and a null value turns off the ArrayOf array
        // conversion in the argument loop.
        if (_SOAPEncodingStyle != null) {
            encodingStyle = (String) webapp.callMethod(_SOAPEncodingStyle);
            s.setEncodingStyle(encodingStyle);
        }

        StringBuffer debugbuffer = null;
        if (_logLevel.equals("all"))
            debugbuffer = new StringBuffer("SOAPRequest args:");

        // Each argument is resolved, converted and annotated in order, then added; a null entry
        // ends the loop, so later entries are not added.
        for (int i = 0; i < _args.size(); i++) {
            ServiceCallMethodsDataArg a =
                (ServiceCallMethodsDataArg) _args.elementAt(i);
            if (a == null)
                break;
            // A String result for an argument whose declared class does not end in "String" is
            // converted by fixupObjectType, e.g. "42" declared as Integer becomes the Integer 42.
            Object obj = webapp.callMethod(a.getValue());
            // Check if the object matches the type
            if (obj != null
                && obj instanceof String
                && !a.getClassname().endsWith("String"))
                obj = fixupObjectType(a, (String) obj);
            // At level "all" each argument is logged on its own, and logIt clears the buffer right
            // after.
            if (debugbuffer != null) {
                debugbuffer.append("\nargname=" + a.getName());
                debugbuffer.append(" class=" + a.getClassname());
                debugbuffer.append(" schematype=" + a.getSchemaType());
                debugbuffer.append(" value=" + obj);
                if (obj != null)
                    debugbuffer.append(" value type=" + obj.getClass().getName());
                logIt(debugbuffer);
            }

            // if the encoding is soap encoding, and the type has the word
            // ArrayOf in the name
            // then we need to cast the value to an array -- not a list
            IXml[] tmparray = null;
            // For RPC style with SOAP encoding and a schema type starting with ArrayOf, an IXml's
            // children become an IXml array, so an element with three item children is passed as
            // an array of length three.
            if (obj != null && obj instanceof IXml) {
                String stype = a.getSchemaType();
                if (!_isSOAPDocumentStyle
                    && stype != null
                    && stype.startsWith("ArrayOf")
                    && "http://schemas.xmlsoap.org/soap/encoding/"
                        .equals(encodingStyle)) {
                    tmparray = new IXml[0];
                    obj = ((IXml) obj).getChildren().toArray(tmparray);
                }

            }

            // A missing IXml argument is rejected in document style with an error naming the
            // method and namespace; in RPC style an empty element named after the argument is sent
            // with xsi:nil="true".
            if (obj == null && a.getClassname().equals("com.valvatia.util.IXml")) {
                if (_isSOAPDocumentStyle && a.getSchemaType() != null)
                    obj = XmlUtil.create(a.getSchemaType());
                else
                    obj = XmlUtil.create(a.getName());

                if (_isSOAPDocumentStyle) {
                    String fmt = Messages.getString("ServiceCallMethods.need_input_param");
                    String msg = StringUtil.printf(fmt, methodName, a.getNamespace());
                    throw new IllegalArgumentException(msg);
                }
                
                ((IXml) obj).setAttribute("xsi:nil", "true");
            }

            String argname = a.getName();

            // For RPC style only, a complex IXml argument with a schema type is renamed to the
            // parameter name before type annotation.
            if (!_isSOAPDocumentStyle
                && obj != null
                && obj instanceof IXml
                && a.getSchemaType() != null)
                obj =
                    fixupRpcStyleComplexArg(
                        (IXml) obj,
                        argname,
                        a.getSchemaType());

            // xsi:type is added to array items for either style but to a single IXml only for RPC
            // style; elements that already carry an xsi:type are left alone.
            if (obj != null) {
                if (obj.getClass().isArray()) {
                    if (obj instanceof IXml[])
                        checkAddTypeAttribute(
                            (IXml[]) obj,
                            a.getNamespace(),
                            a.getSchemaType());
                } else {
                    if (obj instanceof IXml && !_isSOAPDocumentStyle)
                        checkAddTypeAttribute(
                            (IXml) obj,
                            a.getNamespace(),
                            a.getSchemaType());
                }
            }

            // Class.forName on the declared class name throws ClassNotFoundException if it cannot
            // be loaded.
            s.addArgument(
                argname,
                a.getNamespace(),
                obj,
                Class.forName(a.getClassname()));
        }

        // SOAP headers come after all arguments; the endpoint passed here is the combined one
        // computed above for the security header provider.
        addSOAPHeaders(s, urlForProvider, debugbuffer, webapp);

        if (_logLevel.equals("all"))
            logIt(debugbuffer);

        // HTTP headers and cookies share the debug buffer, which is null unless the level is
        // "all"; the helpers only touch it at that level.
        addHTTPHeaders(s, debugbuffer, webapp);
        addCookies(null, s, debugbuffer, webapp);
        if (_logLevel.equals("all"))
            logIt(debugbuffer);

        // The password name is resolved only when a user name is configured, and the proxy
        // credentials only when a proxy user is.
        if (_basicAuthUser != null) {
            s.setUsername((String) webapp.callMethod(_basicAuthUser));
            s.setPassword((String) webapp.callMethod(_basicAuthPassword));
        }

        if (_proxyHost != null) {
            s.setProxyHost((String) webapp.callMethod(_proxyHost));
            s.setProxyPort((String) webapp.callMethod(_proxyPort));
            if (_proxyUser != null) {
                s.setProxyUser((String) webapp.callMethod(_proxyUser));
                s.setProxyPassword((String) webapp.callMethod(_proxyPassword));
            }
        }

        Object o = null;
        // The real call also captures reply headers, both envelopes and response cookies; the stub
        // path leaves those fields as they were.
        if (_stubResult == null) {
            o = s.invoke(webapp);
            _replyHeaders = s.getReplyHeaders();
            _requestEnvelope = s.getRequestEnvelope();
            _responseEnvelope = s.getResponseEnvelope();
            _responseCookies = s.getResponseCookies();
        } else {
            logIt("Using STUB result, NOT making real ServiceCall!");
            o = webapp.callMethod(_stubResult);
        }

        if (!_logLevel.equals("false"))
            logIt("SOAP.Response=" + o);

        // Extra return values go into variables named after the reply variable plus a counter
        // starting at 1, e.g. reply variable "result" gets "result1", "result2" and so on.
        List l = s.getAdditionalReplyValues();
        Iterator i = (l == null ? null : l.iterator());
        int j = 1;
        while (i != null && i.hasNext()) {
            Object aro = i.next();
            webapp.getVariables().setObject(_replyVariableName + j, aro);
            if (!_logLevel.equals("false"))
                logIt("SOAP.AdditionalResponse " + j + "=" + aro);
            j++;
        }

        return o;
    }

    /**
     * Envelopes from the latest real SOAP call; null until one has run, and unchanged by stub,
     * HTTP or local calls.
     */
    public String getRequestEnvelope() {
        return _requestEnvelope;
    }

    public String getResponseEnvelope() {
        return _responseEnvelope;
    }

    // Add the headers to the SOAP request
    private void addSOAPHeaders(GenericSoapRequest s,
        URL endPointUrl,
        StringBuffer debugbuffer,
        WebAppAccess webapp) {
        if (_logLevel.equals("all"))
            debugbuffer.append("\n\nSOAPRequest SOAP headers:");

        // Configured header names are resolved in order; a null result is skipped and each other
        // result goes through addEachSoapHeader.
        for (Iterator iter = _SOAPheaders.iterator(); iter.hasNext();) {
            String thing = (String) iter.next();

            Object o = null;
            o = webapp.callMethod(thing);

            if (o == null)
                continue;
            addEachSoapHeader(s, o, debugbuffer);
        }

        // Create WS Security SOAP header
        if (_createLTPAToken
            || _createUserNameToken
            || SecurityHeaderProviderUtility.providerIsDefined()) {
            // Built only when an LTPA token, a UsernameToken or a security header provider is
            // configured; one wsse:Security element collects every token and is added as a single
            // header after the configured ones.
            IXml securityToken =
                XmlUtil.create(
                    SECURITY_TAG,
                    SECURITY_TAG_PREFIX,
                    WS_SECURITY_NAMESPACE);
            securityToken.setAttribute(
                SOAP_NAMESPACE_PREFIX,
                SOAP_NAMESPACE);

            if (_createLTPAToken) {
                boolean tokenFound = false;
                // The LTPA cookie value, passed through StringUtil.normalize, becomes a
                // BinarySecurityToken with ValueType wsst:LTPA; a null result adds nothing.
                String ltpaBinaryToken =
                    StringUtil.normalize(getCookieValue(webapp, LTPA_COOKIENAME));
                IXml binaryElement;
                if (ltpaBinaryToken != null) {
                    binaryElement =
                        securityToken.addChildElement(
                            "BinarySecurityToken",
                            SECURITY_TAG_PREFIX,
                            WS_SECURITY_NAMESPACE);
                    binaryElement.setAttribute("ValueType", "wsst:LTPA");
                    binaryElement.setAttribute("wsst:dummy", "placeholder");
                    binaryElement.setAttribute("xmlns:wsst", LTPA_NAMESPACE);
                    binaryElement.setText(ltpaBinaryToken);
                    tokenFound = true;
                }

                // The LTPA v2 cookie is checked on its own, so both tokens can appear in the same
                // Security header.
                ltpaBinaryToken =
                    StringUtil.normalize(getCookieValue(webapp, LTPA2_COOKIENAME));
                if (ltpaBinaryToken != null) {
                    binaryElement =
                        securityToken.addChildElement(
                            "BinarySecurityToken",
                            SECURITY_TAG_PREFIX,
                            WS_SECURITY_NAMESPACE);
                    binaryElement.setAttribute(
                        "xmlns:wssu",
                        WS_SECURITY_UTIL_NAMESPACE);
                    binaryElement.setAttribute("xmlns:wsst", LTPA2_NAMESPACE);
                    binaryElement.setAttribute("wssu:Id", "ltpa_20");
                    binaryElement.setAttribute("ValueType", "wsst:LTPAv2");
                    binaryElement.setText(ltpaBinaryToken);
                    tokenFound = true;
                }

                // The warning needs both cookies missing and the property read at class load; the
                // Security header is still added even when it holds no token.
                if ( !tokenFound && warnOnMissingLtpaTokens ) {
                    String pattern = Messages.getString("ServiceCallMethods.0"); //$NON-NLS-1$
                    String message = StringUtil.printf(pattern, LTPA_COOKIENAME, LTPA2_COOKIENAME);
                    LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, message);
                }
            }

            // Unset user name or password names give empty strings. mustUnderstand="1" is set on
            // the Security element itself, and only when a UsernameToken is added.
            if (_createUserNameToken) {
                String username =
                    (_UNTokenUserName == null ? ""
                        : (String) webapp.callMethod(_UNTokenUserName));
                String password =
                    (_UNTokenPassword == null ? ""
                        : (String) webapp.callMethod(_UNTokenPassword));
                securityToken.setAttribute("soapenv:mustUnderstand", "1");
                IXml userNameToken =
                    securityToken.addChildElement(
                        "UsernameToken",
                        SECURITY_TAG_PREFIX,
                        WS_SECURITY_NAMESPACE);
                IXml userNameElement =
                    userNameToken.addChildElement(
                        "Username",
                        SECURITY_TAG_PREFIX,
                        WS_SECURITY_NAMESPACE);
                userNameElement.addText(username);
                IXml passWordElement =
                    userNameToken.addChildElement(
                        "Password",
                        SECURITY_TAG_PREFIX,
                        WS_SECURITY_NAMESPACE);
                // The Type attribute joins protocol and password type with "#", so values "P" and
                // "T" give "P#T".
                passWordElement.setAttribute(
                    "Type",
                    _UNTokenProtocol + "#" + _UNTokenPasswordType);
                passWordElement.addText(password);
            }

            // The provider may add to or replace the element; whatever it returns is what gets
            // added.
            if (SecurityHeaderProviderUtility.providerIsDefined()) {
                securityToken =
                    SecurityHeaderProviderUtility.updateHeader(
                        webapp,
                        securityToken,
                        endPointUrl);
            }
            addEachSoapHeader(s, securityToken, debugbuffer);
        }
    }

    /**
     * Adds a header (an XML string or IXml, possibly a "top" list of headers)
     * to the SOAP request. Errors are ignored.
     * 
     * @param s
     * @param o
     * @param debugbuffer
     */
    private void addEachSoapHeader(
        GenericSoapRequest s,
        Object o,
        StringBuffer debugbuffer) {

        // An empty string adds nothing. Other strings are parsed as XML and any other object is
        // cast to IXml; a parse error or a wrong type is swallowed by the catch below, so that
        // header is dropped.
        IXml x = null;
        try {
            if (o instanceof String) {
                if (((String) o).length() == 0)
                    return;
                x = XmlUtil.parseXml((String) o);
            } else {
                x = (IXml) o;
            }

            IXml top = x;
            // A root named "top" is a list: each child's first child element is one header, and
            // children without one are skipped, so top/item/Auth adds Auth.
            if (top.getName().equals("top")) {
                Iterator iter2 = top.getChildren().iterator();
                while (iter2.hasNext()) {
                    IXml item = (IXml) iter2.next();
                    IXml hdr = item.getFirstChildElement();

                    if (hdr != null) {
                        if (_logLevel.equals("all"))
                            debugbuffer.append(x.toString());
                        s.addHeader(hdr);
                    }
                }
            } else {
                if (_logLevel.equals("all"))
                    debugbuffer.append(x.toString());
                s.addHeader(x);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Declares the namespace under the first free prefix bns1, bns2 and so on, then sets xsi:type
     * to that prefix plus the type name.
     */
    private void addTypeAttribute(IXml obj, String namespace, String type) {
        // An empty namespace cannot be declared, so the element is left without xsi:type and a
        // warning is written to the server log.
        if (namespace == null || namespace.equals("")) {
            LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, "ServiceCallMethods:addTypeAttribute: attribute cannot be added, namespace is null or empty!");
            if (_logLevel.equals("all"))
                logIt("ServiceCallMethods:addTypeAttribute: attribute cannot be added, namespace is null or empty!");
            return;
        }

        // Only attributes on this element are checked: if xmlns:bns1 already holds a value, bns2
        // is tried; if that is free, xmlns:bns2 gets the namespace and xsi:type becomes
        // "bns2:Person" for type Person.
        int i = 1;
        String ns;
        while (true) {
            ns = "bns" + i;
            String x = obj.getAttribute("xmlns:" + ns);
            if (x == null || x.equals(""))
                break;
            i++;
        }
        obj.setAttribute("xmlns:" + ns, namespace);
        obj.setAttribute("xsi:type", ns + ":" + type);
        if (_logLevel.equals("all"))
            logIt("addTypeAttribute (modified):" + obj.toString());
    }

    private void checkAddTypeAttribute(
        IXml obj,
        String namespace,
        String type) {
        if (_logLevel.equals("all"))
            logIt(
                "checkAddTypeAttribute: obj="
                    + obj.toString()
                    + " namespace="
                    + namespace
                    + " type="
                    + type);

        // An existing non-empty xsi:type is kept, so types already on the caller's element take
        // precedence.
        String attr = obj.getAttribute("xsi:type");
        if (attr == null || attr.equals(""))
            addTypeAttribute(obj, namespace, type);
    }

    private void checkAddTypeAttribute(IXml[] list, String namespace, String type) {
        if (_logLevel.equals("all"))
            logIt(
                "checkAddTypeAttribute (IXml[]) namespace="
                    + namespace
                    + " type="
                    + type);
        // The item type is the array type without its ArrayOf prefix, so "ArrayOfPerson" gives
        // "Person" for each item; type must be non-null here.
        if (type.startsWith("ArrayOf"))
            type = type.substring("ArrayOf".length());
        for (int i = 0; i < list.length; i++) {
            checkAddTypeAttribute(list[i], namespace, type);
        }
    }

    /**
     * Sends each configured cookie source to whichever of h (HTTP) or s (SOAP) is non-null; the
     * two callers each pass one and leave the other null.
     */
    private void addCookies(HTTPRequest h,
        GenericSoapRequest s,
        StringBuffer debugbuffer,
        WebAppAccess webapp) {
        if (_logLevel.equals("all"))
            debugbuffer.append("\n\nCookies:");
        Iterator iter;
        for (iter = _cookies.iterator(); iter.hasNext();) {
            String thing = (String) iter.next();

            // A null name ends the loop, while a null result skips only that one entry.
            if (thing == null)
                break;
            Object o = null;

            o = webapp.callMethod(thing);

            String cookie;
            if (o == null)
                continue;

            // An IXml "top" list gives one cookie per child, from the text of its Value child, and
            // children without Value are skipped; an IXml with any other root name adds nothing.
            if (o instanceof IXml) {
                IXml top = (IXml) o;
                if (top.getName().equals("top")) {
                    Iterator iter2 = top.getChildren().iterator();
                    while (iter2.hasNext()) {
                        IXml item = (IXml) iter2.next();
                        cookie = item.getText("Value");
                        if (cookie != null) {
                            if (_logLevel.equals("all"))
                                debugbuffer.append("\n" + cookie);
                            if (h != null)
                                h.addCookie(cookie);
                            if (s != null)
                                s.addCookie(cookie);
                        }
                    }
                }
            } else if (o instanceof String) {
                // A String result is sent as it stands, with no trimming of attributes.
                cookie = (String) o;
                if (_logLevel.equals("all"))
                    debugbuffer.append("\n" + cookie);
                if (h != null)
                    h.addCookie(cookie);
                if (s != null)
                    s.addCookie(cookie);
                
            } else if (o instanceof List) {
                // Each List entry must be a String; only the part before the first ';' is sent, so
                // "id=7; Path=/" becomes "id=7". Results of other types are ignored.
                for (Iterator i = ((List) o).iterator(); i.hasNext();) {
                    cookie = (String) i.next();
                    int idx;
                    if ((idx = cookie.indexOf(';')) != -1)
                        cookie = cookie.substring(0, idx);
                    if (_logLevel.equals("all"))
                        debugbuffer.append("\n" + cookie);
                    if (h != null)
                        h.addCookie(cookie);
                    if (s != null)
                        s.addCookie(cookie);
                }
            }
        }
    }

    /**
     * o is the request that receives the headers, a GenericSoapRequest or an HTTPRequest; the type
     * check picks the matching setter.
     */
    private void addHTTPHeaders(Object o,
        StringBuffer debugbuffer,
        WebAppAccess webapp) {
        if (_logLevel.equals("all"))
            debugbuffer.append("\n\nHTTP headers:");
        // Header order follows the map's iteration order; a null key ends the loop.
        for (Iterator iter = _HTTPheaders.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key == null)
                break;
            String hdr = (String) _HTTPheaders.get(key);
                        
            Object hvalue = null;
            hvalue = webapp.callMethod(hdr);

            // An IXml "top" list gives one header per child, read from Header/Name and
            // Header/Value, and the map key is not used; a child missing either path is skipped by
            // the empty catch.
            if (hvalue instanceof IXml) {
                IXml top = (IXml) hvalue;
                if (top.getName().equals("top")) {
                    Iterator iter2 = top.getChildren().iterator();
                    while (iter2.hasNext()) {
                        IXml item = (IXml) iter2.next();
                        try {
                            String hdrname = item.findElement("Header/Name").getText();
                            String hdrvalue = item.findElement("Header/Value").getText();
                            if (_logLevel.equals("all"))
                                debugbuffer.append("\n" + hdrname + " " + hdrvalue);
                            
                            if ( o instanceof GenericSoapRequest )
                                ((GenericSoapRequest)o).setHTTPHeader(hdrname.toString(), hdrvalue.toString());
                            else
                                ((HTTPRequest)o).setHeader(hdrname.toString(), hdrvalue.toString());
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (hvalue instanceof String) {
                // A String result sets the header named by the map key; null or other result types
                // set nothing.
                String hvalueStr = (String) hvalue;
                if (_logLevel.equals("all"))
                    debugbuffer.append("\n" + key + " " + hvalueStr);
                if ( o instanceof GenericSoapRequest )
                    ((GenericSoapRequest)o).setHTTPHeader(key, hvalueStr);
                else
                    ((HTTPRequest)o).setHeader(key, hvalueStr);
            }
        }
    }

    /**
     * Builds an HTTPRequest from resolved settings, runs it or the stub, records content type,
     * cookies and reply headers, and returns the parsed response. There is no override URL here.
     * When _addHtmlDocTagWrapper is false the htmlDocument root is replaced by its first child
     * element, or by null when it has neither a child element nor text.
     */
    private Object doHTTPRequest(WebAppAccess webapp) throws Exception {
        // Cleared first so a failed call leaves no earlier response in the field.
        _htmlDocument = null;

        HTTPRequest h = new HTTPRequest();

        if (_url == null)
            throw new IllegalArgumentException(Messages.getString("ServiceCallMethods.url_must_be_supplied"));

        // init sets _isURLaMethodName for every remote call, so in practice the URL comes from
        // webapp.callMethod.
        if (_isURLaMethodName)
            h.setURL(new URL((String) webapp.callMethod(_url)));
        else
            h.setURL(new URL(_url));

        // An unset timeout is passed as "0", as in the SOAP path.
        if (_timeout == null)
            h.setTimeout("0");
        else
            h.setTimeout((String) webapp.callMethod(_timeout));

        // The buffer exists for any level but "false", yet only level "all" appends cookie, header
        // and argument lines to it.
        StringBuffer debugbuffer = null;
        if (!_logLevel.equals("false"))
            debugbuffer = new StringBuffer("");

        // First thing is to add the cookies to the http Request
        addCookies(h, null, debugbuffer, webapp);

        // Next thing is to add the Headers to the HTTPReq
        addHTTPHeaders(h, debugbuffer, webapp);
        
        // make the webapp available to the request
        h.setWebAppAccess(webapp);
        // The factory is loaded once per class, and a null factory is handed to the request
        // without change; its class is logged only when one exists.
        h.setHttpURLConnectionFactory(httpURLConnectionFactory);
        if (httpURLConnectionFactory != null) {
            logIt(StringUtil.strcat("HttpURLConnectionFactory=",
                httpURLConnectionFactory.getClass().getName()));
        }
        
        // add the arguments to the HTTPRequest
        Iterator iter = _args.iterator();
        // At level "all" the cookie and header lines are logged, which empties the buffer, before
        // the argument section starts.
        boolean logAll = _logLevel.equals("all");
        if (debugbuffer != null && logAll) {
            logIt(debugbuffer);
            debugbuffer.append("\n\nHTTPRequest args:");
        }
        while (iter.hasNext()) {
            ServiceCallMethodsDataArg arg =
                (ServiceCallMethodsDataArg) iter.next();
            if (arg == null)
                break;
            // Each argument value is cast to String and added as a request parameter in configured
            // order.
            String avalue = (String) webapp.callMethod(arg.getValue());
            if (debugbuffer != null && logAll)
                debugbuffer.append("\n" + arg.getName() + " " + avalue);

            h.addParam(arg.getName(), avalue);
        }

        if (debugbuffer != null)
            logIt(debugbuffer);

        if (_basicAuthUser != null) {
            h.setUsername((String) webapp.callMethod(_basicAuthUser));
            h.setPassword((String) webapp.callMethod(_basicAuthPassword));
        }
        
        // A body is set only when a body name is configured, and its content type only when that
        // is configured too; the body result is passed without a cast.
        if (!StringUtil.isEmpty(bodyContent)) {
            h.setBodyContent(webapp.callMethod(bodyContent));
            
            if (!StringUtil.isEmpty(bodyContentType)) {
                h.setBodyContentType((String) webapp.callMethod(bodyContentType));
            }
        }

        if (_proxyHost != null) {
            h.setProxyHost((String) webapp.callMethod(_proxyHost));
            h.setProxyPort((String) webapp.callMethod(_proxyPort));
            if (_proxyUser != null) {
                h.setProxyUser((String) webapp.callMethod(_proxyUser));
                h.setProxyPassword((String) webapp.callMethod(_proxyPassword));
            }
        }

        logIt(StringUtil.strcat("HTTP.REQUEST_TYPE=", _httpRequestType));
        // The configured HTTP method name is mapped to HTTPRequest's operation constant before
        // being set on the request.
        int operationType = HTTPRequest.getHTTPOperationType(_httpRequestType);
        h.setRequestType(operationType);

        if (_contentType != null)
            h.setContentType((String) webapp.callMethod(_contentType));
        h.setParseAll(_parseAll);
        h.setFollowRedirect(_followRedirect);
        h.setLogRequest(!_logLevel.equals("false"));

        if (_stubResult == null) {
            // The finally block records content type, cookies and reply headers even if invoke
            // throws, so invokeInternal can still store the headers.
            try {
                _htmlDocument = h.invoke();
            } finally {
                // get the responseContentType set right away!
                _responseContentType = h.getMimeType();
                _responseCookies = h.getCookies();
                _replyHeaders = buildResponseHeaders(h);
            }
        } else {
            logIt("Using STUB result, NOT making real ServiceCall!");
            Object o = webapp.callMethod(_stubResult);
            // A non-IXml stub result is wrapped as text in htmlDocument tags and returned as a
            // String with content type text/html, skipping the unwrapping and the response logging
            // below; "ok" returns "<htmlDocument>ok</htmlDocument>".
            if (!(o instanceof IXml)) {
                String resp =
                    "<htmlDocument>" + o.toString() + "</htmlDocument>";
                _responseContentType = "text/html";
                if (!_logLevel.equals("false"))
                    logIt("HTTP.Response=" + resp);
                return resp;
            }

            // An IXml stub is placed under a new htmlDocument element, the same shape as a real
            // response, and reported as text/xml.
            _htmlDocument = XmlUtil.create("htmlDocument");
            _htmlDocument.addChildElement((IXml) o);
            _responseContentType = "text/xml";
        }

        // strip out the htmlDocument wrapper
        if (_addHtmlDocTagWrapper == false && _htmlDocument != null)
            if ((_htmlDocument.getFirstChildElement() != null) || StringUtil.isEmpty(_htmlDocument.getText()))
                _htmlDocument = _htmlDocument.getFirstChildElement();

        if (!_logLevel.equals("false")) {
            logIt("HTTP.Response=" + _htmlDocument);
            logIt("HTTP.ResponseHeaders = " + _replyHeaders);
        }
        return _htmlDocument;
    }

    /** The factory used to create HttpURLConnection objects. */
    private static final HttpURLConnectionFactory httpURLConnectionFactory =
        getHttpURLConnectionFactory();

    /**
     * Gets the HttpURLConnectionFactory to use for service calls.
     * 
     * @return the HttpURLConnectionFactory object, or null if none is configured
     */
    private static HttpURLConnectionFactory getHttpURLConnectionFactory() {
        // The factory class name comes from configuration; a missing or empty name gives a null
        // factory.
        String factoryClass =
            BSConfig.getProperty("wpf.httpURLConnectionFactory.class");

        HttpURLConnectionFactory httpURLConnectionFactory = null;
        if (!StringUtil.isEmpty(factoryClass)) {
            try {
                httpURLConnectionFactory =
                    (HttpURLConnectionFactory) DynamicClassLoader.getClassInstance(
                        factoryClass);
            } catch (Throwable ex) {
                // Any load or instantiation failure, including a wrong class type, is printed and
                // null is returned, so class initialization does not fail.
                ex.printStackTrace();
            }
        }

        return httpURLConnectionFactory;
    }

    /**
     * Creates the _replyHeaders data structure. This method will create a IXml
     * under the root "HTTPResponseHeaders". When the response has headers, the
     * structure will contain &lt;ResponseCode&gt;, &lt;ResponseMessage&gt; and
     * &lt;ResponseError&gt; when not empty, and one element per HTTP header
     * named after the header (spaces replaced by underscores)
     * 
     * @param h
     *            the HTTP Request object
     * @return the response headers structure
     */
    private IXml buildResponseHeaders(HTTPRequest h) {
        // When the request has no header map an empty HTTPResponseHeaders element is returned, so
        // callers always get an element.
        IXml replyHeaders = XmlUtil.create("HTTPResponseHeaders");
        Map headers = h.getHeaders();
        // ResponseCode is added whenever headers exist, while message and error are added only
        // when non-empty.
        if (headers != null) {
            replyHeaders.addChildWithText(
                "ResponseCode",
                String.valueOf(h.getResponseCode()));
            if (!StringUtil.isEmpty(h.getResponseMessage()))
                replyHeaders.addChildWithText("ResponseMessage", h.getResponseMessage());
            if (!StringUtil.isEmpty(h.getResponseError()))
                replyHeaders.addChildWithText("ResponseError", h.getResponseError());
            Iterator items = headers.entrySet().iterator();
            while (items.hasNext()) {
                Map.Entry entry = (Map.Entry) items.next();
                // Entries with a null value are skipped, and values are added through toString.
                if (entry.getValue() != null) {
                    String key = entry.getKey().toString();
                    // Spaces become underscores so the key can serve as an element name, e.g.
                    // "Content Type" becomes "Content_Type".
                    key = key.replace(' ', '_');
                    replyHeaders.addChildWithText(key, entry
                            .getValue()
                            .toString());
                }
            }
        }
        return replyHeaders;
    }

    /**
     * Resolves model and method names, evaluates each argument into a positional array in
     * configured order, resolves the profile, then calls LocalServiceCall.invoke unless a stub is
     * set. It never sets reply headers, envelopes, cookies or content type.
     */
    private Object doLocalServiceRequest(WebAppAccess webapp) {
        String modelName = (String) webapp.callMethod(_modelName);
        String methodName = (String) webapp.callMethod(_methodName);
        if (!_logLevel.equals("false"))
            logIt("Local Service=" + modelName + ":" + methodName);
        // The array length equals the configured argument count, so position i holds argument i as
        // the local method expects.
        Object[] args = new Object[_args.size()];
        for (int i = 0; i < _args.size(); i++) {
            ServiceCallMethodsDataArg a =
                (ServiceCallMethodsDataArg) _args.elementAt(i);
            Object avalue = webapp.callMethod(a.getValue());
            if (!_logLevel.equals("false"))
                logIt(
                    "arg name="
                        + a.getName()
                        + " class="
                        + a.getClassname()
                        + " val="
                        + avalue);
            args[i] = avalue;
        }

        // With no profile name configured, a null profile is passed.
        String profile =
            (_profile == null ? null : (String) webapp.callMethod(_profile));
        // _profile may be an expression
        Object o = null;
        if (_stubResult == null)
            o = LocalServiceCall.invoke(webapp, modelName, profile, methodName, args);
        else {
            logIt("Using STUB result, NOT making real ServiceCall!");
            o = webapp.callMethod(_stubResult);
        }

        if (!_logLevel.equals("false"))
            logIt("Local.Response=" + o);
        return o;
    }

    /**
     * Turns a String argument into the wrapper type named by the end of its declared class name;
     * the checks run in the order shown and the first matching suffix wins. "java.lang.Integer"
     * with "42" gives Integer 42, while "abc" makes the constructor throw and a
     * WebAppRuntimeException names the class. Boolean never throws: any text other than "true", in
     * any case, gives false. An unmatched class keeps the string.
     */
    private Object fixupObjectType(ServiceCallMethodsDataArg arg, String val) {
        String classname = arg.getClassname();

        Object obj = val;
        try {
            if (classname.endsWith("Integer"))
                obj = new Integer(val);
            else if (classname.endsWith("Float"))
                obj = new Float(val);
            else if (classname.endsWith("Double"))
                obj = new Double(val);
            else if (classname.endsWith("Boolean"))
                obj = new Boolean(val);
            else if (classname.endsWith("Long"))
                obj = new Long(val);
            else if (classname.endsWith("Short"))
                obj = new Short(val);
            else if (classname.endsWith("BigDecimal"))
                obj = new BigDecimal(val);
            return obj;
        } catch (Exception e) {
            String fmt = Messages.getString("ServiceCallMethods.conversion_error");
            throw new WebAppRuntimeException(e, StringUtil.printf(fmt, classname));
        }
    }

    /**
     * Property that specifies a list of LJO names that should use Axis 1
     * instead of JAX WS (for SOAP service calls).
     */
    private static final Set<String> axis1LJOs =
        new HashSet<String>(Arrays.asList(BSConfig.getProperty(
            "valvatia.soap.axis1.ljoNames",
            "").split("\\s*,\\s*")));

    /**
     * Determines if JAX WS should be used (instead of Axis 1) to perform a SOAP
     * service call.
     * 
     * @return <code>true</code> if JAX WS should be used; <code>false</code>
     *         if Axis 1 should be used
     */
    private boolean useJaxWsIfAvailable() {
        // LJO names listed in valvatia.soap.axis1.ljoNames, comma separated with spaces around
        // commas ignored, use Axis 1. All others use JAX WS.
        return !axis1LJOs.contains(_ljoName);
    }
}
