/*
 * Holds the settings and the outcome of a single service call in one mutable object. It covers the
 * endpoint, the SOAP method and namespaces, the ordered arguments, headers and cookies,
 * authentication and proxy details, logging switches and the success, exception and error-message
 * results. Callers fill it through public setters, while most getters are package-private, so only
 * code in this package reads the values back. clear() returns the listed fields to their defaults
 * so the object can be reused. Fields that clear() does not touch, such as the proxy and
 * basic-auth values, the SOAP style flag and the stub result, keep their values across it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Vector;

/*
    Class which contains all the data for a service call
 */
public class ServiceCallMethodsData
{
    /**
     * Resets the call description and its result in place. The four collections are emptied rather
     * than replaced, so any reference handed out earlier by getArgs or a similar getter sees the
     * now-empty contents.
     */
    public void clear()
    {
        _URL = null;
        _timeout = null;
        _modelName = null;
        _profile = null;
        _methodName = null;
        _methodNamespace = null;
        _schemaNamespace = null;
        _SOAPAction = null;

        _args.clear();
        _httpHeaders.clear();
        _soapHeaders.clear();
        _cookies.clear();

        _requestType = null;
        _httpRequestType = null;
        _replyName = null;
        _replyType = null;
        _complexReplyType = null;
        _complexReplyNamespace = null;

        // Exception and error message go through their setters, so both are null after a reset and
        // getSuccess reports false.
        setException(null);
        setErrorMessage(null);
        _success = false;

        // _parseAll and _followRedirect go back to true and _logLevel goes back to "false",
        // matching their field initializers. That keeps the _logRequest/_logLevel pair consistent
        // after a reset.
        _contentType = null;
        _parseAll = true;
        _followRedirect = true;
        _overrideURL = null;
        _overrideHost = null;
        _overridePort = null;
        _SOAPEncodingStyle = null;
        _logRequest = false;
        _logLevel = "false";
        _operationInfo = null;
        bodyContent=null;
        bodyContentType=null;
        
        _createLTPAToken = false;
        
        _createUserNameToken = false;
        _UNTokenUserName = null;
        _UNTokenPassword = null;
        
    }

    public void dumpState()
    {
        // Writes the main settings to standard output, one name=value per line. It prints no
        // credentials, no token values and no proxy or basic-auth fields.
        System.out.println("ServiceCallMethodsData.dumpState():\n" +
                "_URL=" + _URL + "\n" +
                "_timeout=" + _timeout + "\n" +
                "_methodName=" + _methodName + "\n" +
                "_methodNamespace=" + _methodNamespace + "\n" +
                "_schemaNamespace=" + _schemaNamespace + "\n" +
                "_complexReplyType=" + _complexReplyType + "\n" +
                "_complexReplyNamespace=" + _complexReplyNamespace + "\n" +
                "_schemaNamespace=" + _schemaNamespace + "\n" +
                "_SOAPAction=" + _SOAPAction + "\n" +
                "_requestType=" + _requestType + "\n" +
                "_SOAPEncodingStyle=" + _SOAPEncodingStyle + "\n" +
                "_overrideURL=" + _overrideURL + "\n" +
                "_overrideHost=" + _overrideHost + "\n" +
                "_overridePort=" + _overridePort + "\n" +
                "_ljoName=" + _ljoName + "\n" +
                "bodyContent=" + bodyContent + "\n" +
                "contentBodyType=" + bodyContentType + "\n" +
                "_httpRequestType=" + _httpRequestType);

        // Dump args
        for (int i=0; i<_args.size(); ++i)
        {
            // The cast holds as long as every element was added through addArg, whose two
            // overloads each store a ServiceCallMethodsDataArg.
            ServiceCallMethodsDataArg arg = (ServiceCallMethodsDataArg)_args.elementAt(i);
            System.out.println("arg" + i + " " + arg.getName() + " " + arg.getClassname() + " " + arg.getValue());
        }
    }

    /**
     * The SOAP style is a single flag, so this and setSOAPRPCStyle simply overwrite each other and
     * the last call wins. Until either is called the style is RPC, because the field starts false.
     */
    public void setSOAPDocumentStyle()
    {
        _isSOAPDocumentStyle = true;
    }

    public void setSOAPRPCStyle()
    {
        _isSOAPDocumentStyle = false;
    }

    public boolean isSOAPDocumentStyle()
    {
        return this._isSOAPDocumentStyle;
    }

    public void setSchemaNamespace(String schemaNamespace)
    {
        _schemaNamespace = schemaNamespace;
    }

    public void setRequestType(String type)
    {
        _requestType = type;
    }

    public void setReplyName(String name)
    {
        _replyName = name;
    }

    public void setReplyType(String type)
    {
        _replyType = type;
    }

    public void setComplexReplyType(String type)
    {
        _complexReplyType = type;
    }

    public void setComplexReplyNamespace(String namespace)
    {
        _complexReplyNamespace = namespace;
    }

    public void setHTTPRequestType(String type)
    {
        _httpRequestType = type;
    }

    public String getHTTPRequestType()
    {
        return _httpRequestType;
    }

    public void setSOAPAction(String name)
    {
        _SOAPAction = name;
    }

    public void setMethodNamespace(String name)
    {
        _methodNamespace = name;
    }

    public void setModelName(String name)
    {
        _modelName = name;
    }

    public void setProfile(String name)
    {
        _profile = name;
    }

    public void setMethodName(String name)
    {
        _methodName = name;
    }
 
    public void setURL(String url)
    {
        _URL = url;
    }

    public void setTimeout(String timeout)
    {
        _timeout = timeout;
    }

    /**
     * Headers are kept in a HashMap, so adding a name twice replaces the earlier value, and
     * iteration order is not the insertion order.
     */
    public void addHTTPHeader(String name, String value)
    {
        _httpHeaders.put(name, value);
    }

    /**
     * SOAP headers and cookies are appended to Vectors, so duplicates are kept and the calling
     * order is preserved.
     */
    public void addSOAPHeader(String value)
    {
        _soapHeaders.add(value);
    }

    public void addCookie(String cookie)
    {
        _cookies.add(cookie);
    }

    /**
     * Each call appends to the end of _args, so an argument's position comes from the order of the
     * addArg calls. The schema type is set only when it is non-null, which leaves the argument's
     * own default in place otherwise.
     */
    public void addArg(int argnum, String argName, String argNamespace, String argClass, String argValue, String argSchemaType)
    {
        ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNamespace, argClass, argValue);
        if (argSchemaType != null)
        {
            arg.setSchemaType(argSchemaType);
        }
        
        _args.add(arg);
    }
    
    /**
     * Stores the caller's object itself, so later changes the caller makes to that argument are
     * seen here.
     */
    public void addArg(ServiceCallMethodsDataArg arg) {
        _args.add(arg);
    }

    public void setOverrideURL(String url)
    {
        _overrideURL = url;
    }

    public void setOverrideHost(String host)
    {
        _overrideHost = host;
    }

    public void setOverridePort(String port)
    {
        _overridePort = port;
    }

    public void setLJOName(String name)
    {
        _ljoName = name;
    }

    /**
     * Package-private, like setException and setErrorMessage, so only code in this package records
     * the outcome of a call.
     */
    void setSuccess(boolean success)
    {
        _success = success;
    }

    boolean getSuccess()
    {
        return _success;
    }

    void setException(Exception e)
    {
        _exception = e;
    }

    void setErrorMessage(String msg)
    {
        _errorMessage = msg;
    }

    String getErrorMessage()
    {
        return _errorMessage;
    }

    Exception getException()
    {
        return _exception;
    }

    String getSchemaNamespace()
    {
        return _schemaNamespace;
    }

    String getRequestType()
    {
        return _requestType;
    }

    String getReplyName()
    {
        return _replyName;
    }

    String getReplyType()
    {
        return _replyType;
    }

    String getComplexReplyType()
    {
        return _complexReplyType;
    }

    String getComplexReplyNamespace()
    {
        return _complexReplyNamespace;
    }

    String getSOAPAction()
    {
        return _SOAPAction;
    }

    String getMethodNamespace()
    {
        return _methodNamespace;
    }

    String getModelName()
    {
        return _modelName;
    }

    String getProfile()
    {
        return _profile;
    }
    
    String getMethodName()
    {
        return _methodName;
    }

    String getURL()
    {
        return _URL;
    }

    String getOverrideURL()
    {
        return _overrideURL;
    }

    String getOverrideHost()
    {
        return _overrideHost;
    }

    String getOverridePort()
    {
        return _overridePort;
    }

    String getTimeout()
    {
        return _timeout;
    }

    /**
     * Returns the live Vector and not a copy, so whatever a caller adds or removes changes this
     * object's state directly. The same holds for the cookie, SOAP-header and HTTP-header getters.
     */
    Vector getArgs()
    {
        return _args;
    }

    Vector getCookies()
    {
        return _cookies;
    }

    Vector getSOAPHeaders()
    {
        return _soapHeaders;
    }

    HashMap getHTTPHeaders()
    {
        return _httpHeaders;
    }

    String getLJOName()
    {
        return _ljoName;
    }

    public void setBasicAuthUser(String name) {
        _basicAuthUser = name;
    }
    String getBasicAuthUser() {
        return _basicAuthUser;
    }
    String getBasicAuthPassword() {
        return _basicAuthPassword;
    }
	public void setProxyHost(String val) {
		_proxyHost = val;
	}
	public void setProxyPort(String val) {
		_proxyPort = val;
	}
	public void setProxyUser(String val) {
		_proxyUser = val;
    }
	public void setProxyPassword(String val) {
		_proxyPassword = val;
	}
	String getProxyHost() {
		return _proxyHost;
	}
	String getProxyPort() {
		return _proxyPort;
	}
	String getProxyUser() {
		return _proxyUser;
	}
	String getProxyPassword() {
		return _proxyPassword;
    }
	public void setContentType(String contentType) {
		_contentType = contentType;
	}
	String getContentType() {
		return _contentType;
    }

	public void setParseAll(boolean b) {
		_parseAll = b;
    }
	boolean getParseAll() {
		return _parseAll;
	}

	public void setAddHtmlDocTagWrapper(boolean b) {
		_addHtmlDocTagWrapper = b;
	}
	boolean getAddHtmlDocTagWrapper() {
		return _addHtmlDocTagWrapper;
	}

	/**
	 * Turning logging on keeps any level already set and only lifts "false" or null to "true". For
	 * example, level "verbose" stays "verbose". Turning it off always forces the level back to
	 * "false".
	 */
	public void setLogRequest(boolean b) {
		_logRequest = b;
		if (b && (_logLevel == null || "false".equals(_logLevel)))
			_logLevel = "true";
		if (false == b)
			_logLevel = "false";
	}
	boolean getLogRequest() {
		return _logRequest;
	}

	/**
	 * Keeps _logRequest in step with the level: any value other than "false" in any letter case
	 * turns logging on. For example, "verbose" gives true, "FALSE" gives false while the stored
	 * level stays "FALSE", and null gives true, because equalsIgnoreCase(null) returns false.
	 */
	public void setLogLevel(String s) {
		_logLevel = s;
		_logRequest = !"false".equalsIgnoreCase(s);
	}
	String getLogLevel() {
		return _logLevel;
	}

	public void setFollowRedirect(boolean b) {
		_followRedirect = b;
	}
	boolean getFollowRedirect() {
		return _followRedirect;
	}

	public void setBasicAuthPassword(String pass) {
		_basicAuthPassword = pass;
	}

	/**
	 * The stub result is public on both sides and is left untouched by clear().
	 */
	public void setStubResult(String res) {
		_stubResult = res;
	}

    public String getStubResult() {
		return _stubResult;
	}

	public void setSOAPEncodingStyle(String style) {
		_SOAPEncodingStyle = style;
	}

    public String getSOAPEncodingStyle() {
        return _SOAPEncodingStyle;
    }
    
    public void setOperationInfo(IXml operationInfo)
    {
        _operationInfo = operationInfo;
    }
    
    public IXml getOperationInfo()
    {
        return _operationInfo;
    }

    public String getBodyContent() {
        return bodyContent;
    }


    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getBodyContentType() {
        return bodyContentType;
    }

    public void setBodyContentType(String bodyContentType) {
        this.bodyContentType = bodyContentType;
    }
    
    public boolean getCreateLTPAToken()
    {
    	return _createLTPAToken;
    }
    
    public void setCreateLTPAToken(boolean ltpaToken)
    {
    	_createLTPAToken = ltpaToken;
    }
    
    /**
     * User Name Token - Boolean Access
     */
    public boolean getCreateUserNameToken()
    {
    	return _createUserNameToken;
    }
    
    public void setCreateUserNameToken(boolean nameToken)
    {
    	_createUserNameToken = nameToken;
    }
    
    /**
     * User Name Token - User Name
     */
    public String getUNTokenUserName()
    {
    	return _UNTokenUserName;
    }
    
    public void setUNTokenUserName(String nameToken)
    {
    	_UNTokenUserName = nameToken;
    }
    
    
    /**
     * User Name Token - Password
     */
    public String getUNTokenPassword()
    {
    	return _UNTokenPassword;
    }
    
    public void setUNTokenPassword(String passwordToken)
    {
    	_UNTokenPassword = passwordToken;
    }	
    
    /**
     * User Name Token - Token Protocol
     */
    public String getUNTokenProtocol()
    {
    	return _UNTokenProtocol;
    }
    
    public void setUNTokenProtocol(String tokenProtocol)
    {
    	_UNTokenProtocol = tokenProtocol;
    }
    
    /**
     * User Name Token - Password Type
     */
    public String getUNTokenPWType()
    {
    	return _UNTokenPWType;
    }
    
    public void setUNTokenPWType(String tokenPWType)
    {
    	_UNTokenPWType = tokenPWType;
    }
    
    /**
     * false means RPC style; setSOAPDocumentStyle is the only thing that sets it to true.
     */
    private boolean _isSOAPDocumentStyle = false;
    
    /**
     * Timeout and URL are kept as raw strings; nothing in this class parses or validates them, and
     * the same goes for the override and proxy ports.
     */
    private String _URL = null;
    private String _timeout = null;
    private String _modelName = null;
    private String _profile = null;
    private String _methodName = null;
    private String _methodNamespace = null;
    private String _schemaNamespace = null;
    private String _SOAPAction = null;
    private boolean _logRequest = false;
	/**
	 * The level is stored as a string, and "false" is the value meaning logging is off.
	 * setLogRequest and setLogLevel both test against this string, so changing it affects both
	 * methods.
	 */
	private String _logLevel = "false";

    /**
     * Untyped Vector whose elements are expected to be ServiceCallMethodsDataArg, as dumpState's
     * cast requires.
     */
    private Vector _args = new Vector();
    private Vector _cookies = new Vector();
    private Vector _soapHeaders = new Vector();
    /**
     * Maps header name to header value; addHTTPHeader fills it and clear() empties it.
     */
    private HashMap _httpHeaders = new HashMap();

    private String _requestType = null;
    private String _httpRequestType = null;
    private String _replyName = null;
    private String _replyType = null;
    private String _complexReplyType = null;
    private String _complexReplyNamespace = null;

    /**
     * Outcome of the call. clear() sets the exception and message to null and _success to false.
     */
    private Exception _exception = null;
    private String _errorMessage = null;
    private boolean _success = false;

    private boolean _createLTPAToken = false;
    
    private boolean _createUserNameToken = false;
    private String _UNTokenUserName = null;
    private String _UNTokenPassword = null;
    private String _UNTokenProtocol = null;
    private String _UNTokenPWType = null;
    

    private String _basicAuthUser = null;
    private String _basicAuthPassword = null;
    private String _proxyHost = null;
    private String _proxyPort = null;
    private String _proxyUser = null;
    private String _proxyPassword = null;

    private String _contentType = null;
    /**
     * These three flags start true, unlike the other booleans. clear() restores _parseAll and
     * _followRedirect to true but leaves _addHtmlDocTagWrapper as it was.
     */
    private boolean _parseAll = true;
    private boolean _addHtmlDocTagWrapper = true;
    private boolean _followRedirect = true;
    
    private String _overrideURL = null;
    private String _overrideHost = null;
    private String _overridePort = null;
    
    private String _stubResult = null;
    
    private String _SOAPEncodingStyle = null;
    private String _ljoName = null;
    private IXml _operationInfo = null;

    private String bodyContent = null;
    private String bodyContentType = null;

    public static final String SOAP_LITERAL_ENCODING = "literal";
    
}
