/*
 * Loads a WSDL document from a string, a local file or an HTTP(S) URL through the JSR 110 reader,
 * then answers questions about its services, ports, bindings, operations and schemas as IXml trees
 * or plain strings. Every constructor ends in a getWSDLFrom* helper, which stores the raw text in
 * _wsdldoc and the parsed Definition in _wsdl, after rewriting relative import and include
 * locations against a base directory. The query methods read _wsdl and fill _bindingsMap and
 * _schemas on first use, so later calls reuse those caches. The nested Generic* wrappers let one
 * code path read both SOAP 1.1 and SOAP 1.2 extension elements, and SOAP 1.2 elements are
 * recognized only when the exposeSoap12Ops property is true.
 */
package com.valvatia.util.wsdl;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// this is a facade that hides the JSR 110 calls
// it also provides helper methods for the WSDL Wizard
public class WSDLUtil {
    /**
     * These spec level strings are what GenericSoapOperation.getSpecLevel returns, and getBindings
     * writes them into each operation's specLevel child.
     */
    public final static String SOAP_11_SPEC_LEVEL = "1.1";
    public final static String SOAP_12_SPEC_LEVEL = "1.2";

    /*
     * generic proxies for both SOAP 1.1 and SOAP 1.2 wsdl extensions
     */
    protected static class GenericSoapAddress {
        /**
         * Because && binds tighter than ||, a SOAP 1.1 address always matches, but a SOAP 1.2
         * address matches only when exposeSoap12Ops is true. With the default of false, a SOAP 1.2
         * port is treated as having no SOAP address at all.
         */
        public static boolean isSoapAddress(Object ext) {
            return ext instanceof SOAPAddress || 
                ext instanceof SOAP12Address && exposeSoap12Ops;
        }
        
        /**
         * Decides which of the two wrapped fields below is set; the other one is left null.
         */
        final boolean isSoap11;
        
        final SOAPAddress soapAddress;
        final SOAP12Address soap12Address;
        
        /**
         * Precondition: ext must be a SOAPAddress or a SOAP12Address. Any other non-null object
         * fails the cast on the SOAP 1.2 branch, so every caller tests isSoapAddress first.
         */
        public GenericSoapAddress(Object ext) {
            isSoap11 = ext instanceof SOAPAddress;
            
            soapAddress = isSoap11 ? (SOAPAddress) ext : null;
            soap12Address = isSoap11 ? null : (SOAP12Address) ext;
        }
        
        /**
         * Reads the location from whichever version of the element was wrapped.
         */
        public String getLocationURI() {
            return isSoap11 ?
                soapAddress.getLocationURI() :
                soap12Address.getLocationURI();
        }
    }
    
    /**
     * Same two-field pattern as GenericSoapAddress, applied to the binding-level soap:binding
     * element, which carries the default style and the transport URI.
     */
    protected static class GenericSoapBinding {
        public static boolean isSoapBinding(Object ext) {
            return ext instanceof SOAPBinding ||
                ext instanceof SOAP12Binding && exposeSoap12Ops;
        }
        
        final boolean isSoap11;
        
        final SOAPBinding soapBinding;
        final SOAP12Binding soap12Binding;
        
        public GenericSoapBinding(Object ext) {
            isSoap11 = ext instanceof SOAPBinding;
            
            soapBinding = isSoap11 ? (SOAPBinding) ext : null;
            soap12Binding = isSoap11 ? null : (SOAP12Binding) ext;
        }
        
        /**
         * May be null when the binding declares no style; getBindings and getSOAPStyle use this
         * value only as a fallback for a missing operation style.
         */
        public String getStyle() {
            return isSoap11 ?
                soapBinding.getStyle() :
                soap12Binding.getStyle();
        }
        
        /**
         * HttpTransportFilter compares this value for exact string equality.
         */
        public String getTransportURI() {
            return isSoap11 ? 
                soapBinding.getTransportURI() :
                soap12Binding.getTransportURI();
        }
    }
    
    /**
     * Wraps soap:body so that callers can read its use, namespace, part list and encoding style
     * without checking the SOAP version.
     */
    protected static class GenericSoapBody {
        public static boolean isSoapBody(Object ext) {
            return ext instanceof SOAPBody ||
                ext instanceof SOAP12Body && exposeSoap12Ops;
        }
        
        final boolean isSoap11;
        
        final SOAPBody soapBody;
        final SOAP12Body soap12Body;
        
        public GenericSoapBody(Object ext) {
            isSoap11 = ext instanceof SOAPBody;
            
            soapBody = isSoap11 ? (SOAPBody)ext : null;
            soap12Body = isSoap11 ? null : (SOAP12Body)ext;
        }
        
        /**
         * The SOAP 1.1 element holds a list of encoding styles while the SOAP 1.2 element holds
         * one string. To give both a single value, only the first list entry is returned, and null
         * is returned for a null or empty list: a list [x, y] yields x.
         */
        public String getEncodingStyle() {
            return isSoap11 ?
                (soapBody.getEncodingStyles() == null || soapBody.getEncodingStyles().isEmpty() ?
                    null : (String) soapBody.getEncodingStyles().get(0)) :
                soap12Body.getEncodingStyle();
        }

        public String getNamespaceURI() {
            return isSoap11 ?
                soapBody.getNamespaceURI() :
                soap12Body.getNamespaceURI();
        }
        
        /**
         * Callers treat a null result as "the body names no parts". getBindingInputParts then
         * falls back to the message parts, while getBindingOutputParts passes the null on.
         */
        public List getParts() {
            return isSoap11 ?
                soapBody.getParts() :
                soap12Body.getParts();
        }

        /**
         * getEncodingStyle reads this value to choose between returning the encoding style (when
         * it is "encoded") and returning the use itself.
         */
        public String getUse() {
            return isSoap11 ?
                soapBody.getUse() :
                soap12Body.getUse();
        }
    }

    /**
     * Wraps soap:header; the message QName and the part name together locate the message part that
     * travels as a header.
     */
    protected static class GenericSoapHeader {
        public static boolean isSoapHeader(Object ext) {
            return ext instanceof SOAPHeader ||
                ext instanceof SOAP12Header && exposeSoap12Ops;
        }
        
        final boolean isSoap11;
        
        final SOAPHeader soapHeader;
        final SOAP12Header soap12Header;
        
        public GenericSoapHeader(Object ext) {
            isSoap11 = ext instanceof SOAPHeader;
            
            soapHeader = isSoap11 ? (SOAPHeader) ext : null;
            soap12Header = isSoap11 ? null : (SOAP12Header) ext;
        }
        
        /**
         * getBindingInputHeaderParts resolves this QName against _wsdl to find the part's type.
         */
        public QName getMessage() {
            return isSoap11 ?
                soapHeader.getMessage() :
                soap12Header.getMessage();
        }

        public String getPart() {
            return isSoap11 ?
                soapHeader.getPart() :
                soap12Header.getPart();
        }
    }
    
    /**
     * Wraps soap:operation, which supplies the soapAction, the per-operation style and the element
     * type used for SoapNamespace.
     */
    protected static class GenericSoapOperation {
        public static boolean isSoapOperation(Object ext) {
            return ext instanceof SOAPOperation ||
                ext instanceof SOAP12Operation && exposeSoap12Ops;
        }
        
        final boolean isSoap11;
        
        final SOAPOperation soapOperation;
        final SOAP12Operation soap12Operation;
        
        public GenericSoapOperation(Object ext) {
            isSoap11 = ext instanceof SOAPOperation;
            
            soapOperation = isSoap11 ? (SOAPOperation) ext : null;
            soap12Operation = isSoap11 ? null : (SOAP12Operation) ext;
        }
        
        public QName getElementType() {
            return isSoap11 ?
                soapOperation.getElementType() :
                soap12Operation.getElementType();
        }
        
        public String getSoapActionURI() {
            return isSoap11 ?
                soapOperation.getSoapActionURI() :
                soap12Operation.getSoapActionURI();
        }
        
        /**
         * Derived only from which Java type was wrapped, not from any attribute in the document.
         */
        public String getSpecLevel() {
            return isSoap11 ?
                SOAP_11_SPEC_LEVEL :
                SOAP_12_SPEC_LEVEL;
        }
        
        public String getStyle() {
            return isSoap11 ?
                soapOperation.getStyle() :
                soap12Operation.getStyle();
        }
    }
    
    /**
     * Read once from BSConfig when the class initializes, with a default of false. Every isSoapX
     * check in the nested wrappers consults it, so it controls whether SOAP 1.2 bindings,
     * operations, bodies, headers and addresses are visible anywhere in this class.
     */
    public static final boolean exposeSoap12Ops =
        BSConfig.getPropertyBoolean("valvatia.soap.wsdl.exposeSoap12Ops", false);
    
    // suffixes for operation names
    public static final String soap11OpNameSuffix =
        StringUtil.normalize(BSConfig.getProperty(
            "valvatia.soap.wsdl.soap11OpNameSuffix"));
    
    /**
     * Like the SOAP 1.1 suffix above, this is read from configuration once at class initialization
     * and passed through StringUtil.normalize.
     */
    public static final String soap12OpNameSuffix =
        StringUtil.normalize(BSConfig.getProperty(
            "valvatia.soap.wsdl.soap12OpNameSuffix"));
    

    /**
     * Created by newReader on the first parse and reused for later parses on the same instance.
     */
    private WSDLReader _reader = null;
    /**
     * The parsed definition. It stays null until one of the getWSDLFrom* helpers succeeds, and
     * most public query methods dereference it without checking.
     */
    private Definition _wsdl = null;
    /**
     * Holds the document text as it was before relative import locations were rewritten.
     * getSchemas parses this text again, so its inline schemas come from the unmodified document.
     */
    private String _wsdldoc = null;
    /**
     * Filled by getBindingsMap, either from the main definition or from the first imported
     * definition that has bindings.
     */
    private Map _bindingsMap = null; // Map of bindings
    /**
     * Cache for getSchemas: once it is non-null, later calls return it unchanged.
     */
    private IXml _schemas = null;

    /**
    * Timeout for a wsdl fetch over HTTP.
    */
    private String wsdlFetchTimeout= BSConfig.getProperty("valvatia.soap.wsdl.fetchTimeout",
    "60");


    /**
     * Set only by getWSDLFromURL, so they stay null for string- and file-based instances.
     * getSchemas passes them on when it opens an imported definition by URL.
     */
    private String _basicAuthUser =null;
    private String _basicAuthPasswd =null;

    /**
     * Namespace used to pick the complexType children of a schema in processEncodedArrayItem.
     */
    private static final String XML_SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
    /**
     * Namespace of the wsdl:arrayType attribute that processEncodedArrayItem reads on an encoded
     * array's attribute element.
     */
    private static final String WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * getBindings leaves out, and logs, any SOAP binding for which accept returns false.
     */
    public interface SOAPBindingFilter {
        boolean accept(GenericSoapBinding binding);
    }

    /**
     * Accepts a binding only when its transport URI is exactly the SOAP-over-HTTP URI below; a
     * null binding or any other transport is rejected.
     */
    public static class HttpTransportFilter implements SOAPBindingFilter {
        public final static String httpTransportURI = "http://schemas.xmlsoap.org/soap/http";

        // thread safe
        private static final SOAPBindingFilter singleton = new HttpTransportFilter();

        /**
         * The filter has no fields, so one shared instance serves every caller.
         */
        public static SOAPBindingFilter getInstance() { return singleton; }

        public boolean accept(GenericSoapBinding binding) {
            return binding != null && httpTransportURI.equals(binding.getTransportURI());
        }
    }

    private void getWSDLFromURL(URL url,
        String _basicAuthUser,
        String _basicAuthPasswd) throws WSDLException {

        this._basicAuthUser =_basicAuthUser;
        this._basicAuthPasswd =_basicAuthPasswd;

        // Created lazily so that the reader is built only once per instance, even when getSchemas
        // creates nested instances.
        if (_reader == null) {
            newReader();
        }

        // A file URL is read from disk by path instead of over HTTP, so this method works on its
        // own even though the URL constructor already routes file URLs elsewhere.
        if (url.getProtocol().equals("file")) {
            getWSDLFromFile(url.getPath());
            return;
        }

        // getHTTPContent throws for transport failures and unsupported content types; this null
        // check covers the remaining case.
        IXml wsdldoc = getHTTPContent(url, _basicAuthUser, _basicAuthPasswd);
        if (wsdldoc == null) {
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.6"), url.toString()), url.toString());
        }
        // The text is captured before the import rewrite on the next line, so _wsdldoc keeps the
        // original locations.
        _wsdldoc = wsdldoc.toString();

        // The rewrite edits the IXml tree in place. The string handed to the reader is taken
        // afterwards, so the reader sees the rewritten locations.
        addPathtoLocationInImports(wsdldoc, getLocationFromURL(url.toString()));

        InputSource saxInputSource = new InputSource(new StringReader(wsdldoc.toString()));
        if (url.toString().endsWith("getWSDL")) // url ending in getWSDL: parse without a base location
        {
            _wsdl = _reader.readWSDL(null,saxInputSource);
        } else {
            _wsdl = _reader.readWSDL(getLocationFromURL(url.toString()),saxInputSource);
        }
    }

    /**
     * Issues the request through HTTPRequest using the configured fetch timeout. Only content
     * types beginning with application/xml, text/plain or text/xml are accepted; any other type,
     * including a missing one, raises a WSDLException that carries the type. The response is
     * expected to hold an htmlDocument element that wraps the body.
     */
    private IXml getHTTPContent(URL url, String _basicAuthUser, String _basicAuthPasswd) throws WSDLException {
        IXml response = null;
        String contentType = null;

        try {
            HTTPRequest h = new HTTPRequest();
            h.setURL(url);
            // Credentials are sent only when a user name is given; the password is passed as it
            // stands, null included.
            if (_basicAuthUser != null) {
                h.setUsername(_basicAuthUser);
                h.setPassword(_basicAuthPasswd);
            }
            h.setTimeout(wsdlFetchTimeout);
            response = h.invoke();
            contentType = h.getMimeType();
        } catch (Exception e) {
            String msg = StringUtil.printf(Messages.getString("WSDLUtil.7"),
            url,e.toString());
            LogEvent.writeLogEntryMsgWithThrowable(
            2,
            0,
            msg,
            e);
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.8"), url), e.toString());
        }

        // A type such as "text/xml; charset=utf-8" passes because only the prefix is compared,
        // while "text/html" falls through to the exception at the end.
        if (contentType != null &&
        (contentType.startsWith("application/xml")
        || contentType.startsWith("text/plain")
        || contentType.startsWith("text/xml"))) {
            if (response == null) {
                throw new WSDLException(Messages.getString("WSDLUtil.13"), url.toString());
            }

            // The fetched body sits inside an htmlDocument element, and a response without one is
            // rejected.
            IXml doc = response.findElement("htmlDocument");
            if (doc == null) {
                throw new WSDLException(Messages.getString("WSDLUtil.14"), url.toString());
            }

            // A text/plain body arrives as text, so it is parsed as XML here. For the XML types,
            // the first child element of htmlDocument is already the parsed document root.
            if (contentType.startsWith("text/plain")) {
                try {
                    return XmlUtil.parseXml(doc.getText());
                } catch (Exception e) {
                    String msg =
                    StringUtil.printf(Messages.getString("WSDLUtil.17"),
                    url,e.toString());
                    LogEvent.writeLogEntryMsgWithThrowable(
                    2,
                    0,
                    msg,
                    e);
                    throw new WSDLException("Server", Messages.getString("WSDLUtil.17"), e);
                }
            } else {
                return doc.getFirstChildElement();
            }
        } else {
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.12"), contentType), contentType);
        }
    }

    // find the directory portion of the URL
    private String getLocationFromURL(String url) {
        if (url == null) {
            return "";
        }

        int pos1 = url.lastIndexOf("/");
        int pos2 = url.lastIndexOf("\\");
        // Taking the larger index supports URLs, Unix paths and Windows paths, including mixed
        // ones.
        int pos = (pos1 > pos2) ? pos1 : pos2;
        if (pos == -1) {
            return "";
        }

        return url.substring(0, pos+1);
    }

    /**
     * Unlike the String overload, this one can rewrite relative imports. importsLoc serves both as
     * the directory joined to each relative location and as the base URI given to the reader. When
     * importsLoc is null, no rewrite happens and the reader gets no base.
     */
    private void getWSDLFromString(IXml wsdldoc, String importsLoc) throws WSDLException {
        if (_reader == null) {
            newReader();
        }

        _wsdldoc = wsdldoc.toString();
        String toParse = _wsdldoc;
        
        // The document is serialized a second time only when the rewrite changed something;
        // otherwise the text already stored in _wsdldoc is parsed.
        if (importsLoc != null && addPathtoLocationInImports(wsdldoc, importsLoc)) {
            toParse = wsdldoc.toString();
        }
        
        InputSource saxInputSource = new InputSource(new StringReader(toParse));
        _wsdl = _reader.readWSDL(importsLoc, saxInputSource);
    }

    /**
     * Parses the text exactly as given, with no import rewriting and a null base URI, so relative
     * import locations reach the reader unchanged.
     */
    private void getWSDLFromString(String source) throws WSDLException {

        if (_reader == null) {
            newReader();
        }

        _wsdldoc = source;
        InputSource saxInputSource = new InputSource(new StringReader(_wsdldoc));

        _wsdl = _reader.readWSDL(null, saxInputSource);
    }

    // if imports are not URLs, then assume they point to relative files and
    // add the supplied base dir
    // returns true if file was changed
    private boolean addPathtoLocationInImports(IXml wsdl, String location) {
        boolean changed = false;
        String attrName = "";
        List l = wsdl.getChildren();
        // An element without children is returned as unchanged.
        if ((l==null) || (l.isEmpty())) {
            return changed;
        }

        Iterator iter = l.iterator();
        while (iter.hasNext()) {
            IXml importEl = (IXml) iter.next();
            String localName = importEl.getLocalName();
            // The location attribute (WSDL import) is tried first, then schemaLocation (schema
            // import or include). An element that has neither, or has them empty, is skipped.
            if (localName.equalsIgnoreCase("import") ||
                localName.equalsIgnoreCase("include")) {
                attrName = "location";
                String val = importEl.getAttribute(attrName);
                if ((val == null) || (val.length() == 0)) {
                    attrName = "schemaLocation";
                    val = importEl.getAttribute(attrName);
                    if ((val == null) || (val.length() == 0)) {
                        continue;
                    }
                }

                // A location counts as absolute and is left alone if it starts with http (which
                // includes https), file:, '/' or '\', or if it contains ":\" or ":/" anywhere,
                // which covers drive letters and other schemes. So "types.xsd" is joined to the
                // base, while "C:/x.xsd" and "/x.xsd" are not.
                if (val.startsWith("http") ||
                    val.startsWith("file:") ||
                    val.startsWith("/") ||
                    val.startsWith("\\") ||
                    (val.indexOf(":\\") != -1) ||
                    (val.indexOf(":/") != -1)) {
                    continue;
                }

                // The joined path is written back into the same attribute that supplied the value,
                // either location or schemaLocation.
                val = SchemaUtils.concatPath(location, val);
                importEl.setAttribute(attrName, val);
                // The flag tells getWSDLFromString whether the tree must be serialized again
                // before parsing.
                changed = true;
            }
        }
        
        return changed;
    }

    // --- ctors ---
    /***
    * Creates the util from a wsdl doc or a file: location.
    * @param source wsdl doc or file location
    */
    public WSDLUtil(String source) throws WSDLException {
        _wsdl = null;
        _bindingsMap = null;
        _wsdldoc = null;
        _schemas = null;

        if (source.startsWith("file:")) {
            String fname = source.substring(source.startsWith("file://") ? 7 : 5);
            getWSDLFromFile(fname);
        } else {
            getWSDLFromString(source);
        }
    }

    /***
    * Creates the util from a wsdl doc, resolving relative imports against a location.
    * @param source wsdl doc.
    * @param importsLoc
    */
    public WSDLUtil(String source, String importsLoc) throws WSDLException {
        _wsdl = null;
        _bindingsMap = null;
        _wsdldoc = null;
        _schemas = null;

        // This overload needs the longer "file:/" prefix, so "file:a.wsdl" is read as a file by
        // the one-argument constructor but treated as WSDL text here.
        if (source.startsWith("file:/")) {
            String fname = source.substring(source.startsWith("file://") ? 7 : 5);
            getWSDLFromFile(fname);
        } else if (importsLoc == null || importsLoc.equals("")) {
            getWSDLFromString(source);
        } else {
            try {
                getWSDLFromString (XmlUtil.parseXml(source),importsLoc);
            } catch (IOException e) {
                // An IOException from parsing the text is rethrown unchecked, because this
                // constructor declares only WSDLException.
                throw new WrappedException(e);
            }
        }
    }

    /***
    * Generate from a location
    * @param url URL of the wsdl
    * @param basicAuthUser Basic authentication user name.  May be null if there are no credentials.
    * @param basicAuthPasswd Basic authentication password. May be null
    * @exception WSDLException if the WSDL could not be parsed
    */
    public WSDLUtil(URL url, String basicAuthUser, String basicAuthPasswd) throws WSDLException {
        // A file URL goes through the File overload, which also retries the path under the HTML
        // root directory; any other protocol is fetched over HTTP with the given credentials.
        _wsdl = null;
        _wsdldoc = null;
        _bindingsMap = null;
        _schemas = null;

        if (url.getProtocol().equals("file")) {
            getWSDLFromFile(new File(url.getPath()));
        } else {
            getWSDLFromURL(url, basicAuthUser, basicAuthPasswd);
        }
    }

    /***
    * Creates the util from a wsdl file.
    * @param fileObj wsdl file
    */

    public WSDLUtil(File fileObj) throws WSDLException {
        // Delegates to the File helper, so a path that does not exist is also tried relative to
        // the HTML root directory.
        _wsdl = null;
        _wsdldoc = null;
        _bindingsMap = null;
        _schemas = null;

        getWSDLFromFile(fileObj);
    }

    /***
    * internal helper function for the File Object Ctor. private
    * @param fileObj File wsdl file name
    */
    private void getWSDLFromFile(File fileObj) throws WSDLException {
        // When the file is missing, the path is retried under BSConfig's HTML root, with a
        // separator added to the root when the path has no leading slash or backslash. For
        // example, root "/www" and "svc/a.wsdl" are joined with concatPath after "/www" gains a
        // separator. If that file is also missing, a WSDLException naming the original path is
        // thrown.
        if (!fileObj.exists()) {
            String rootDir = BSConfig.getHtmlRootDir();
            String filename = fileObj.getPath();
            if (!filename.startsWith("/") && !filename.startsWith("\\")) {
                rootDir += java.io.File.separator;
            }
            String newfilename = SchemaUtils.concatPath(rootDir, filename);
            fileObj = new File(newfilename);
            if (!fileObj.exists()) {
                throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.37"), filename), newfilename);
            }
            // The file found under the root is passed on by the joined name, and that name also
            // supplies the directory for rewriting imports.
            getWSDLFromFile(newfilename);
        } else {
            // The absolute path ensures that getWSDLFromFile(String) can always find a directory
            // part to use as the imports location.
            getWSDLFromFile(fileObj.getAbsolutePath());
        }
    }

    /**
     * The character encoding is detected from the file, with UTF-8 as the default, and the content
     * is read in chunks of 4000 characters. A missing file and other read errors give different
     * WSDLException messages.
     */
    private static String getFileContent(String filename) throws WSDLException {
        StringBuffer sb = new StringBuffer();

        FileInputStream fis = null;
        try {
            File file = new File(filename);
            final String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
            fis = new FileInputStream(file);
            Reader fr = new InputStreamReader(fis, encoding);
            char[] buf = new char[4000];
            int bytes;
            // The count returned by read is in characters, not bytes; -1 marks the end of the
            // stream.
            while ((bytes = fr.read(buf, 0, 4000)) != -1) {
                sb.append(buf, 0, bytes);
            }
        } catch (FileNotFoundException fnfe) {
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.37"), filename), fnfe.toString());
        } catch (IOException ioe) {
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.38"), filename), ioe.toString());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignore) {
            }
        }

        return sb.toString();
    }

    /**
     * Parses the file text into an IXml tree, then passes it on with the file's directory so that
     * relative imports resolve next to the file. Parse failures are logged and rethrown as a
     * WSDLException naming the file.
     */
    private void getWSDLFromFile(String fname) throws WSDLException {
        String s = getFileContent(fname);

        IXml wsdldoc = null;
        try {
            wsdldoc = XmlUtil.parseXml(s);
        } catch (Exception e) {
            String msg =
            StringUtil.printf(Messages.getString("WSDLUtil.39"),
            fname,e.toString());
            LogEvent.writeLogEntryMsgWithThrowable(
            2,
            0,
            msg,
            e);
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.39"), fname), fname);
        }

        // Covers a parser that returns null instead of throwing.
        if (wsdldoc == null) {
            throw new WSDLException(StringUtil.printf(Messages.getString("WSDLUtil.39"), fname), fname);
        }

        // find the directory portion of the filename
        int index1 = fname.lastIndexOf("/");
        int index2 = fname.lastIndexOf("\\");
        String importsLoc = null;
        // Both indexes are equal only when both are -1. In that case importsLoc stays null, so a
        // bare name like "a.wsdl" is parsed with no rewrite and no base; "/data/wsdl/a.wsdl" gives
        // "/data/wsdl/".
        if (index1 > index2) {
            importsLoc = fname.substring(0, index1 + 1);
        } else if (index2 > index1) {
            importsLoc = fname.substring(0, index2 + 1);
        }

        getWSDLFromString(wsdldoc, importsLoc);
    }

    /***
    * Creates a new WSDL reader
    */
    private void newReader() throws WSDLException {
        // Called only while _reader is null. A missing factory or reader is reported as a
        // WSDLException, and a missing reader is also logged.
        WSDLFactory factory = null;
        factory = WSDLFactory.newInstance();


        if (factory == null) {
            throw new WSDLException(Messages.getString("WSDLUtil.42"), "");
        }

        // The reader is kept in _reader so that every later parse on this instance reuses it.
        _reader = factory.newWSDLReader();

        if (_reader == null) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
            Messages.getString("WSDLUtil.44"));
            throw new WSDLException(Messages.getString("WSDLUtil.45"), "");
        }

        // turn off verbose output
        _reader.setFeature("javax.wsdl.verbose", false);
    }

    /**
     * Returns the text as stored before import rewriting, that is, the string or file content, or
     * the body fetched over HTTP.
     */
    public String getWSDLdoc() throws WSDLException {
        return _wsdldoc;
    }


    /**
     * Looks up the service by its exact QName; an unknown service yields an empty "ports" element.
     * Each port adds its name, its documentation if present, and a locationURI when its first
     * extensibility element is a SOAP address.
     */
    public IXml getPorts(String nsURI, String serviceName) {
        // getting port/s for a given service name
        IXml xml = XmlUtil.create("ports");
        Service service = _wsdl.getService(new QName(nsURI, serviceName));

        if (service == null) {
            return xml;
        }

        Map ports = service.getPorts();
        String doc = null;

        Iterator iter = ports.values().iterator();
        while (iter.hasNext()) {
            Port port = (Port) iter.next();
            doc = null;
            IXml child = xml.addChildElement("port");

            child.addChildWithText("name",port.getName());
            // Add Documentation Information
            doc = getTextFromDocElement(port.getDocumentationElement());

            if (doc != null) {
                child.addChildWithText("doc", doc);
            }

            // Only the first extensibility element of each port is examined, so an address that is
            // not listed first is not reported.
            ExtensibilityElement ext = (ExtensibilityElement)port.getExtensibilityElements().get(0);

            if (GenericSoapAddress.isSoapAddress(ext)) {
                GenericSoapAddress soapAddress = new GenericSoapAddress(ext);
                child.addChildWithText("locationURI", soapAddress.getLocationURI());
            }
        }

        return xml;
    }

    // DOCUMENTATION  tag under <definitions>, a complex datatype
    // This returns it as text data.
    public String getDocumentation() {
        
        // Returns the text of the definitions-level documentation element, or null when it is
        // absent or empty.
        return getTextFromDocElement(_wsdl.getDocumentationElement());
    }

    /**
     * Adds one "service" element per service, holding its local name, its namespace and any
     * documentation text. An empty result means the definition has no services.
     */
    public IXml getServices() {
        // getting xml element of all services defined in the wsdl
        IXml xml = XmlUtil.create("services");
        String doc = null;
        Map services = _wsdl.getServices();
        if (services == null) {
            return xml;
        }
        Iterator iter = services.values().iterator();

        while (iter.hasNext()) {
            doc = null;
            Service service = (Service) iter.next();
            IXml child = xml.addChildElement("service");
            child.addChildWithText("name", service.getQName().getLocalPart());
            child.addChildWithText("nsURI", service.getQName().getNamespaceURI());
            // Add Documentation Information
            doc = getTextFromDocElement(service.getDocumentationElement());

            if (doc != null) {
                child.addChildWithText("doc", doc);
            }
        }

        return xml;
    }

    /**
     * Only the value of the first child node is returned. Under DOM rules an element child has a
     * null node value, so documentation that starts with markup yields null, and text split across
     * several nodes yields only the first piece.
     */
    private String getTextFromDocElement(Element e) {
        if (e == null) {
            return null;
        }

        Node n = e.getFirstChild();
        if (n == null) {
            return null;
        }

        return n.getNodeValue();
    }

    /**
     * Returns null when no document is loaded or when no binding matches. Otherwise the cached
     * bindings are scanned in order and the first binding whose local name and namespace both
     * match exactly is returned.
     */
    private Binding getBindingForName(String bindingName, String bindingNS) {
        if (_wsdl ==null) {
            return null;
        } if (_bindingsMap ==null) {
            getBindings();
        }
        if (_bindingsMap ==null) {
            return null;
        } else {
            Iterator iter = _bindingsMap.keySet().iterator();
            Binding binding = null;
            while (iter.hasNext()) {
                binding = (Binding)_bindingsMap.get(iter.next());
                if (((binding.getQName().getLocalPart()).equals(bindingName)) &&
                    ((binding.getQName().getNamespaceURI().equals(bindingNS)))) {
                    return binding;
                }
            }

            return null;
        }
    }

    //example of what the return value looks like
    //<operationInfo>
    //	<inputs>
    //		<arg1>
    //			<name>product_id</name>
    //			<type>int</type>
    //		</arg1>
    //	</inputs>
    //	<outputs/>
    //	<portType/>
    //</operationInfo>
    public IXml getOperationInfo(String bindingName, String bindingNS, String bopName) {
        // Builds the inputs, outputs and SoapNamespace entries, then adds the portType's local
        // name. An unknown binding returns an empty operationInfo element.
        IXml xml = XmlUtil.create("operationInfo");

        Binding binding = getBindingForName(bindingName, bindingNS);
        if (binding == null) {
            return xml;
        }

        PortType pt = binding.getPortType();
        // Both lookups use only the operation name, with the input and output names left null.
        Operation op = pt.getOperation(bopName, null, null);
        BindingOperation bop = binding.getBindingOperation(bopName, null, null);

        addInputInfo(bop, op, xml);
        addOutputInfo(bop, op, xml);
        addSoapNamespace(bop, xml); 

        QName qn = pt.getQName();
        String portTypeName = qn.getLocalPart();
        xml.addChildWithText("portType", portTypeName);

        return xml;
    }

    // falls back to the message part names if the SOAP body parts are not defined
    private List getBindingInputParts(BindingOperation bop, Message message) {
        // Returns the parts listed by the first soap:body that lists any. Otherwise it returns the
        // names of all message parts in declared order, so the result is never null. For example,
        // a body with parts="a" gives [a], while a body without parts and a message with parts x
        // and y gives [x, y].
        BindingInput bi = bop.getBindingInput();

        Iterator iter = bi.getExtensibilityElements().iterator();
        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement)iter.next();
            if (GenericSoapBody.isSoapBody(ext)) {
                GenericSoapBody soapBody = new GenericSoapBody(ext);
                List parts = soapBody.getParts();

                if (parts != null) {
                    return parts;
                }
            }
        }

        // if the SOAPBody parts is null, then get part names from message
        List messageParts = message.getOrderedParts(null);
        ArrayList messagePartNames = new ArrayList();

        if (messageParts != null) {
            for (iter = messageParts.iterator(); iter.hasNext();) {
                messagePartNames.add(((Part)iter.next()).getName());
            }
        }

        return messagePartNames;
    }

    // return null if parts not defined
    private List getBindingOutputParts(BindingOperation bop) {
        // Returns the parts list of the first soap:body, which may be null. Unlike the input side,
        // there is no fallback to the message parts here, so addOutputInfo can see a null list.
        BindingOutput bi = bop.getBindingOutput();

        Iterator iter = bi.getExtensibilityElements().iterator();
        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement)iter.next();
            if (GenericSoapBody.isSoapBody(ext)) {
                return new GenericSoapBody(ext).getParts();
            }
        }

        return null;
    }

    /**
     * For each soap:header whose message and part are found in _wsdl, writes a headerN element
     * with name, type and namespace into xin and collects the part name. The type comes from the
     * part's type name, falling back to its element name, and both stay empty when neither is set.
     * A header whose message or part cannot be found is skipped.
     */
    private List getBindingInputHeaderParts(BindingOperation bop, IXml xin) {
        List list = null;

        try {

            BindingInput bi = bop.getBindingInput();
            String partName, type, ns;

            Iterator iter = bi.getExtensibilityElements().iterator();
            // Numbers the entries header1, header2 and so on. It advances only for headers that
            // were actually written.
            int j = 1;

            while (iter.hasNext()) {
                ExtensibilityElement ext = (ExtensibilityElement)iter.next();
                if (GenericSoapHeader.isSoapHeader(ext)) {
                    GenericSoapHeader sh = new GenericSoapHeader(ext);

                    partName = sh.getPart();
                    type = "";
                    ns = "";

                    // find the part
                    QName messageQName = sh.getMessage();
                    Message m = _wsdl.getMessage(messageQName);
                    if (m != null) {
                        Part part = m.getPart(partName);
                        if (part != null) {
                            QName qn = part.getTypeName();
                            if (qn == null) { // not a type - must be an element
                                qn = part.getElementName();
                            }

                            if (qn != null) {
                                type = qn.getLocalPart();
                                ns = qn.getNamespaceURI();
                            }

                            // The list is created on the first resolved header, so null means that
                            // none were found.
                            if (list == null) {
                                list = new Vector();
                            }
                            list.add(sh.getPart());
                            // write out part info
                            IXml x = xin.addChildElement("header" + j);
                            j++;
                            x.addChildWithText("name", sh.getPart());
                            x.addChildWithText("type", type);
                            x.addChildWithText("namespace", ns);
                        }
                    }
                }
            }
        } catch( Exception ex) {
            // ignore - input headers not handled
        }

        return list;
    }

    /**
     * Collects the part names of every soap:header on the output, or returns null when there are
     * none. Unlike the input side, no types are looked up and nothing is written here.
     */
    private List getBindingOutputHeaderParts(BindingOperation bop) {
        List list = null;

        BindingOutput bi = bop.getBindingOutput();

        Iterator iter = bi.getExtensibilityElements().iterator();
        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement)iter.next();
            if (GenericSoapHeader.isSoapHeader(ext)) {
                if (list == null) {
                    list = new Vector();
                }
                list.add(new GenericSoapHeader(ext).getPart());
            }
        }

        return list; // null if no headers defined
    }

    //unknown = we couldn't find a binding input part
    private final class argtype {
        /**
         * Classification of an input message part: UNKNOWN parts are left out of the result, ARG
         * parts become argN entries, and HEADER parts are skipped because
         * getBindingInputHeaderParts has already written them.
         */
        public static final int UNKNOWN = 0;
        public static final int ARG     = 1;
        public static final int HEADER  = 2;
    }

    private void addInputInfo(BindingOperation bop, Operation op, IXml xml) {
        // Each message part is classified against the body part list and the header part list. For
        // example, with body parts [a], header parts [h] and message parts a, h, z: a becomes
        // arg1, h is skipped because it already appears as header1, and z remains UNKNOWN and is
        // dropped.
        if (op.getInput() == null) { // can happen for one-way operations
            return;
        }

        Message inMessage = op.getInput().getMessage();
        List bindingInputParts = getBindingInputParts(bop, inMessage);

        // find the header context types
        IXml xin = xml.addChildElement("inputs");
        List bindingInputHeaderParts = getBindingInputHeaderParts(bop, xin);

        // Parts are visited in declared order, so arguments are numbered in message order, and i
        // advances only for parts that are written.
        Iterator iter = inMessage.getOrderedParts(null).iterator();
        int i = 1;
        while (iter.hasNext()) {
            int inputType = argtype.UNKNOWN;
            Part part = (Part) iter.next();

            if ((bindingInputParts == null) && (bindingInputHeaderParts == null)) {
                inputType = argtype.ARG;
            } else if (bindingInputParts != null && bindingInputParts.contains(part.getName())) {
                inputType = argtype.ARG;
            } else if (bindingInputHeaderParts!=null && bindingInputHeaderParts.contains(part.getName())) {
                inputType = argtype.HEADER;
                // Header parts were already written with their types, so they are skipped here.
                continue;
            } else {
                if (bindingInputParts == null) {
                    //NOTE: this code is NOT CONSISTENT with the defined WSDL behavior!
                    inputType = argtype.ARG;
                }
            }

            // A part in neither list, when a body list exists, is left out of the inputs.
            if (inputType == argtype.UNKNOWN) {
                continue;
            }

            IXml x = null;
            if (inputType == argtype.ARG) {
                x = xin.addChildElement("arg" + i);
                i++;
            }

            x.addChildWithText("name",part.getName());
            String type = null;
            String schemaTypename = null;
            String namespace = null;

            // Only parts defined by type get a schemaTypeName. For an encoded array such as
            // "ArrayOfString", the namespace is replaced by the namespace of the schema element
            // "String" when getArrayItemNS finds one.
            if (part.getTypeName() != null) {
                type = part.getTypeName().getLocalPart();
                schemaTypename = type;
                namespace = part.getTypeName().getNamespaceURI();
                // In the case of an encoded array, we have to use the namespace of the child element as our namespace, rather than the namespace of the wsdl
                if (type.startsWith("ArrayOf")) {

                    String childNS = getArrayItemNS(type);
                    if (childNS != null) {
                        namespace = childNS;
                    }

                }
            } else if (part.getElementName() !=null) {
                // A part defined by element gets its type and namespace from the element name and
                // has no schemaTypeName.
                type = part.getElementName().getLocalPart();
                namespace = part.getElementName().getNamespaceURI();
            } else {
                // A part with neither a type nor an element gets an empty type and no namespace
                // child.
                type = "";
            }

            // Add Doc string
            String doc = getTextFromDocElement(part.getDocumentationElement());
            if (doc != null) {
                x.addChildWithText("doc", doc);
            }

            // Children are written in this order: name, doc, type, schemaTypeName, namespace. The
            // last two are written only when they are set.
            x.addChildWithText("type",type);
            if (schemaTypename != null) {
                x.addChildWithText("schemaTypeName", schemaTypename);
            }
            if (namespace != null) {
                x.addChildWithText("namespace",namespace);
            }
        }
    }
    
    // add the SoapNamespace to operation info
    private void addSoapNamespace(BindingOperation bop, IXml operationInfo) {

        //check for SOAPOperation, which contains an element type
        if (bop != null) {
            // Adds one SoapNamespace child for each SOAP operation element on the binding
            // operation, holding the namespace of that element's element type. A null binding
            // operation adds nothing.
            List elements = bop.getExtensibilityElements();
            Iterator i = elements.iterator();
            while (i.hasNext()){
                ExtensibilityElement element = (ExtensibilityElement) i.next();
                if (GenericSoapOperation.isSoapOperation(element)){
                    
                    GenericSoapOperation operation = new GenericSoapOperation(element); 
                    
                    QName type = operation.getElementType();
                    operationInfo.addChildWithText("SoapNamespace", type.getNamespaceURI());
                }
            }
        } 
    }

    /**
    *  Returns the namespace for array items in an encoded array (ArrayOfString, etc.)
    */
    private String getArrayItemNS(String type) throws IllegalArgumentException{
        // Strips the "ArrayOf" prefix and asks each schema in turn, starting at index 0, for an
        // element of the remaining name. The first match's namespace is returned. Running out of
        // schemas, or any exception during the search, gives null.
        if (!type.startsWith("ArrayOf")) {
            throw new IllegalArgumentException("must be an ArrayOfX");
        }

        try {
            int j = 0;

            while (true) {
                IXml xx = getSchema(j);
                if (xx == null) {
                    break;
                }

                // Each schema is parsed on its own here, without the sibling schemas that
                // processEncodedArrayItem supplies.
                Schema s = new Schema(xx.toString());

                ElementPathData epd2 = s.getElementPathData(type.substring("ArrayOf".length()));
                if (epd2 != null) {
                    return epd2.getNamespace();
                }

                j++;
            }
        } catch (Exception e) {
            // do nothing, it will return null
        }

        // in case it wasn't found
        return null;
    }

    /**
     * Tries two ways to find the item type of an encoded array, schema by schema. First, an
     * element named after the type without "ArrayOf". Second, a complexType named after the full
     * array type that carries a wsdl:arrayType attribute. When a match is found, arrayItemName and
     * arrayItemNS children are added to bodyPart.
     */
    private void processEncodedArrayItem(String arrayType, IXml bodyPart) {
        String arrayItemName = null;
        String arrayItemNS = "";

        ArrayList schemas = new ArrayList();

        try {
            int j = 0;

            while (true) {
                IXml xx = getSchema(j);
                if (xx == null) {
                    break;
                }

                // Schemas parsed earlier are handed to each new Schema, so a later schema can
                // refer to types defined in earlier ones.
                Schema s = new Schema(xx.toString(), null, schemas);
                schemas.add(s);

                String strippedName = arrayType.substring("ArrayOf".length());
                ElementPathData epd2 = s.getElementPathData(strippedName);
                if (epd2 != null) {
                    arrayItemName = strippedName;
                    arrayItemNS = epd2.getNamespace();
                    bodyPart.addChildWithText("arrayItemName", arrayItemName);
                    bodyPart.addChildWithText("arrayItemNS", arrayItemNS);

                    // The first schema that defines the stripped element name wins, and later
                    // schemas are not searched.
                    break;
                }

                ElementPathData epd1 = s.getElementPathData(arrayType);
                if (epd1 != null) {
                    // find and process arrayType of complexType with name = arrayType
                    List children = xx.getChildren("complexType", XML_SCHEMA_URI);
                    for (Iterator i = children.iterator(); i.hasNext();) {
                        IXml complexType = (IXml) i.next();

                        String name = complexType.getAttribute("name");
                        if (arrayType.equals(name)) {
                            //look for wsdl:arrayType
                            String prefix = complexType.getNamespacePrefix();
                            // The attribute element is searched with the complexType's own prefix,
                            // so prefix "xsd" looks for "//xsd:attribute" and no prefix looks for
                            // "//attribute".
                            String attr = "attribute";
                            if ((prefix != null) && (prefix.length() > 0)) {
                                attr = prefix + ":" + attr;
                            }

                            IXml arrayAttr = complexType.findElement("//" + attr);
                            if (arrayAttr != null) {
                                String wsdlAttr =
                                    arrayAttr.getAttribute("arrayType", WSDL_URI);

                                if ((wsdlAttr != null) && (wsdlAttr.length() > 0)) {
                                    // remove ns prefix
                                    if (wsdlAttr.endsWith("[]")) {
                                        // Worked example: wsdl:arrayType "tns:Item[]" loses its
                                        // "[]" and becomes "tns:Item", which gives the prefix
                                        // "tns" and the item name "Item".
                                        wsdlAttr = wsdlAttr.substring(0, wsdlAttr.length() -2);
                                    }
                                    int idx = wsdlAttr.indexOf(":");
                                    if (idx > -1) {
                                        prefix = wsdlAttr.substring(0, idx);
                                        // get namespace or prefix from xsdl:schema
                                        arrayItemNS = xx.getAttribute("xmlns:" + prefix);
                                        // The namespace for the prefix is taken from the schema
                                        // element's own xmlns:tns declaration, then from the
                                        // definitions' declarations, and finally from the
                                        // namespace of the matched array type.
                                        if ((arrayItemNS == null) ||
                                            (arrayItemNS.length() == 0)) {
                                            // get nsURI from getNamespace
                                            arrayItemNS =
                                                _wsdl.getNamespace(prefix);
                                        }
                                        if (arrayItemNS == null) {
                                            arrayItemNS = epd1.getNamespace();
                                        }

                                        arrayItemName =
                                            wsdlAttr.substring(idx + 1);
                                    }

                                    // When the arrayType value has no prefix, the name stays null
                                    // and the namespace stays empty, and both are written as they
                                    // stand.
                                    bodyPart.addChildWithText("arrayItemName", arrayItemName);
                                    bodyPart.addChildWithText("arrayItemNS", arrayItemNS);
                                }
                            }

                            // The search stops at the first complexType with the matching name,
                            // whether or not an arrayType attribute was found on it.
                            return;
                        }
                    }
                }

                j++;
            }
        } catch (Exception e) {
            // leaves item namespace unchanged
        }
    }

    private void addOutputInfo(BindingOperation bop, Operation op, IXml xml) {
        // Unlike inputs, every output part is written. A part that is listed only among the
        // headers becomes "header", and every other part becomes "body". For example, with body
        // parts [r], header parts [h] and message parts r, h, z, the result is body, header, body.
        if (op.getOutput() == null) { // can happen for one-way operations
            return;
        }

        Message outMessage = op.getOutput().getMessage();

        List bindingOutputParts = getBindingOutputParts(bop);
        List bindingOutputHeaderParts = getBindingOutputHeaderParts(bop);

        Iterator iter = outMessage.getOrderedParts(null).iterator();
        String partName,outputType;
        IXml xout = xml.addChildElement("outputs");

        while (iter.hasNext()) {
            Part part = (Part) iter.next();
            partName = part.getName();
            // "body" is the default, so parts that match neither list are still reported as body.
            outputType = "body";

            if ((bindingOutputParts == null) && (bindingOutputHeaderParts == null)) {
                outputType = "body";
            } else if ((bindingOutputParts != null) && (bindingOutputParts.contains(partName))) {
                outputType = "body";
            } else if ((bindingOutputHeaderParts != null) && (bindingOutputHeaderParts.contains(part.getName()))) {
                outputType = "header";
            } else {
                if (bindingOutputParts == null) {
                    //NOTE: this code is NOT CONSISTENT with the defined WSDL behavior!
                    outputType = "body";
                }
            }

            // The element name is the classification itself, so several "body" siblings can appear
            // under outputs.
            IXml responsePart = xout.addChildElement(outputType);
            responsePart.addChildWithText("name",partName);

            String type = null;
            String namespace = null;

            if (part.getTypeName() != null) {
                type = part.getTypeName().getLocalPart();
                namespace = part.getTypeName().getNamespaceURI();
                // For an encoded array type, arrayItemName and arrayItemNS are added to this part
                // before its doc, type and namespace children.
                if (type.startsWith("ArrayOf")) {
                    processEncodedArrayItem(type, responsePart);
                }
            } else if (part.getElementName() != null ) {
                type = part.getElementName().getLocalPart();
                namespace = part.getElementName().getNamespaceURI();
            } else {
                // Unlike inputs, type and namespace are always written, as empty strings when the
                // part has neither a type nor an element.
                type = "";
                namespace = "";
            }

            // Add Doc string
            String doc = getTextFromDocElement(part.getDocumentationElement());
            if (doc != null) {
                responsePart.addChildWithText("doc", doc);
            }

            responsePart.addChildWithText("type", type);
            responsePart.addChildWithText("namespace", namespace);
        }
    }

    /**
     * Built once and cached in _schemas. Inline schemas under definitions/types come first, each
     * given the definitions' namespace declarations it lacks. Then the schemas of every import are
     * added: an import that did not load as a definition is fetched directly as XML over HTTP, and
     * an imported definition is opened in a new WSDLUtil whose own schemas are copied in.
     */
    public IXml getSchemas() throws IOException, WSDLException {
        if (_schemas != null) {
            return _schemas;
        }

        _schemas = XmlUtil.create("schemas");
        // The stored text is parsed again instead of reading the Definition, so the schemas appear
        // as plain XML trees.
        IXml ixmldoc = XmlUtil.parseXml(_wsdldoc);

        // get xml from types tag
        IXml ixmlTypes = ixmldoc.findElement("definitions/types");
        if (ixmlTypes != null) {
            List children = ixmlTypes.getChildren();

            if (children != null) {
                Iterator iter = children.iterator();
                while (iter.hasNext()) {
                    IXml schema = (IXml) iter.next();

                    // Children of types other than schema elements are skipped.
                    if (! schema.getLocalName().equals("schema")) {
                        continue;
                    }
                    // add missing namespace declarations from the definitions
                    addNamespaceDecls(schema);
                    // Adding the namespace declarations first lets each schema stand alone once it
                    // is copied out of the WSDL.
                    _schemas.addChildElement(schema);
                }
            }
        }

        // get imported schemas if any
        Map m =_wsdl.getImports();
        // Without imports, the result holds only the inline schemas.
        if (m.size() ==0) {
            return _schemas;
        }

        // The main document's base URI is used to express an imported schema's directory relative
        // to the main document.
        String parentBase = _wsdl.getDocumentBaseURI();
        Iterator iter = m.keySet().iterator();
        while (iter.hasNext()) {
            List imports = (List)m.get(iter.next());
            Iterator iter2 = imports.iterator();
            while (iter2.hasNext()) {
                Import imp = (Import)iter2.next();
                Definition d = imp.getDefinition();
                // A null definition means the reader did not load a WSDL at that location, so it
                // is fetched as XML over HTTP with no credentials. A relative location cannot form
                // a URL, and the resulting MalformedURLException leaves this method as an
                // IOException.
                if (d == null) {
                    String url = imp.getLocationURI();
                    IXml schema = getHTTPContent(new URL(url), null, null);
                    if (schema != null) {
                        // add missing namespace declarations from the definitions
                        addNamespaceDecls(schema);
                        // fixup possible relative paths if we have them
                        addPathtoLocationInImports(schema,
                            SchemaUtils.findRelativePath(getLocationFromURL(url), parentBase));
                        _schemas.addChildElement(schema);
                    } else {
                        // An import that returns nothing is logged as an error and skipped; it
                        // does not fail the whole call.
                        LogEvent.writeLogEntry(Severity.ERROR,
                            Component.ALL,
                            StringUtil.printf(Messages.getString("WSDLUtil.100"), url));
                    }
                } else {
                    /*
                        For an imported definition, start a new WSDLUtil on its location
                        (a local file or a URL) and collect the schemas from that.
                    */
                    String url = imp.getLocationURI();
                    WSDLUtil inner = null;
                    String innerBaseUri = null;
                    // Absolute http, https and file locations are opened as URLs with this
                    // instance's credentials. Anything else is treated as a file path, and its
                    // parent directory, as a URL, becomes the base for the imported schemas.
                    if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
                        URL u = new URL(url);
                        inner = new WSDLUtil(u, _basicAuthUser, _basicAuthPasswd);
                        innerBaseUri = getLocationFromURL(u.toExternalForm());
                    } else {
                        File file = new File(url);
                        inner = new WSDLUtil(file);
                        innerBaseUri = file.getParentFile().toURL().toExternalForm();
                    }

                    // The nested instance builds its own cache, imports included, so a chain of
                    // imported definitions is followed recursively.
                    IXml innerSchemas = inner.getSchemas();
                    for (Iterator innerIter = innerSchemas.getChildren().iterator(); innerIter.hasNext(); ) {
                        IXml innerSchema = (IXml)innerIter.next();
                        // Relative locations inside the imported schemas are rewritten against the
                        // imported document's directory, so they still resolve once the schemas
                        // are copied here.
                        addPathtoLocationInImports(innerSchema, innerBaseUri);
                        _schemas.addChildElement(innerSchema);
                    }
                }
            }
        }

        return _schemas;
    }

    /**
     * Copies each prefix declaration from the definitions element onto the schema root, unless the
     * schema already declares that prefix with a non-empty value, so the schema's own declarations
     * take precedence. The empty prefix becomes a plain "xmlns". For example, definitions
     * declaring xmlns:tns="urn:x" add xmlns:tns to a schema that lacks it.
     */
    private void addNamespaceDecls(IXml schema) {
        // Add the namespace declarations from the definition element to the schema element
        Map m = _wsdl.getNamespaces();
        if (m.size() == 0) {
            return;
        }

        Iterator iter = m.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();

            String sep = "";
            if (key != null && !key.equals("")) {
                sep = ":";
            }
            String tmpName = "xmlns" + sep + key;
            String isItThere = schema.getAttribute(tmpName);
            if ((isItThere == null) || (isItThere.length() == 0)) {
                schema.setAttribute(tmpName, (String)m.get(key));
            }
        }
    }

    /**
     * Returns at once when the cache is set. Otherwise it takes the main definition's bindings. If
     * there are none, it walks the imports and keeps the bindings of the first imported definition
     * that has any.
     */
    private void getBindingsMap() {
        if (_bindingsMap != null) {
            return;
        }

        _bindingsMap = _wsdl.getBindings();
        if (_bindingsMap.size()==0) {
            // imported definitions
            Map m =_wsdl.getImports();
            if (m.size() ==0) {
                return;
            }

            Iterator iter = m.keySet().iterator();
            while (iter.hasNext()) {
                List imports = (List)m.get(iter.next());
                Iterator iter2 = imports.iterator();
                while (iter2.hasNext()) {
                    Import imp = (Import)iter2.next();
                    Definition d = imp.getDefinition();
                    if (d !=null) {
                        // The map is replaced rather than merged, so bindings from several
                        // imported definitions are never combined.
                        _bindingsMap = d.getBindings();
                    }

                    if (_bindingsMap.size() !=0) {
                        break;
                    }
                }

                if (_bindingsMap.size() !=0) {
                    break;
                }
            }
        }
    }

    public String getDocumentBaseURI() {
        // Null is mapped to the empty string so that callers can concatenate the result directly.
        String baseURI = StringUtil.normalize(_wsdl.getDocumentBaseURI());
        return (baseURI == null) ? "" : baseURI;
    }
    
    /**
     * Convenience form of the method below, with no filter applied.
     */
    public IXml getBindings() {
        return getBindings(null);
    }


    /**
     * Returns null when no document is loaded. Otherwise it adds one "operation" entry for every
     * operation of every SOAP binding that has a SOAP operation element. Bindings with no
     * extensibility elements, without a SOAP binding element, or rejected by the filter are
     * skipped, as are operations with no extensibility elements. Any exception is logged and
     * rethrown unchecked.
     */
    public IXml getBindings(SOAPBindingFilter filter) {
        try {
            if (_wsdl == null) {
                return null;
            }
            IXml xml = XmlUtil.create("Bindings");

            // This also fills the cache that getBindingForName relies on.
            if (_bindingsMap==null) {
                getBindingsMap();
            }

            if (_bindingsMap == null || _bindingsMap.size() == 0) {
                return xml;
            }

            Iterator iter = _bindingsMap.keySet().iterator();
            String style;
            while (iter.hasNext()) {	//for each binding
                Binding binding = (Binding)_bindingsMap.get(iter.next());
                List list = binding.getExtensibilityElements();

                if (list.size() == 0) {
                    System.out.println("binding " + binding.getQName().getLocalPart() + " " + binding.getQName().getNamespaceURI() + " has no extensibility elements - can't figure out type!");
                    continue;
                }

                // see if the binding is for SOAP
                Object ext = null;
                GenericSoapBinding soapBinding = null;
                // The first SOAP binding element found decides the binding's default style and
                // what the filter sees.
                for (Iterator exts = list.iterator(); exts.hasNext(); ) {
                    ext = exts.next();
                    if (GenericSoapBinding.isSoapBinding(ext)) {
                        soapBinding = new GenericSoapBinding(ext);
                        break;
                    }
                }

                if (soapBinding == null) {
                    String msg = StringUtil.printf(Messages.getString("WSDLUtil.108"), binding.getQName().getLocalPart());
                    LogEvent.writeLogEntry(msg);
                    continue;
                }

                if (filter != null && !filter.accept(soapBinding)) {
                    String msg = StringUtil.printf(Messages.getString("WSDLUtil.0"),binding.getQName().getLocalPart() );
                    LogEvent.writeLogEntry(msg);
                    continue;
                }
                Iterator i2 = binding.getBindingOperations().iterator();
                while (i2.hasNext()) {    //for each operation
                    BindingOperation bop = (BindingOperation) i2.next();
                    Iterator i3 = bop.getExtensibilityElements().iterator();
                    if (! i3.hasNext()) {
                        String msg = StringUtil.printf(Messages.getString("WSDLUtil.110"), bop.getName());
                        LogEvent.writeLogEntry(Severity.ERROR,
                            Component.ALL,
                            msg);
                        continue;
                    }
                    // getFirstSOAPOperation logs the operations that have no SOAP operation
                    // element, and those operations are left out of the result.
                    GenericSoapOperation op = getFirstSOAPOperation(bop);
                    if (op != null) {
                        IXml xmlop = xml.addChildElement("operation");
                        xmlop.addChildWithText("binding",binding.getQName().getLocalPart());
                        xmlop.addChildWithText("bindingNS",binding.getQName().getNamespaceURI());
                        xmlop.addChildWithText("opname",bop.getName());
                        style = op.getStyle();
                        // fall back to the style of the soap binding
                        style = (style == null ? soapBinding.getStyle() : style);
                        // The style is written with a "SOAP-" prefix, for example "SOAP-document"
                        // or "SOAP-rpc". When neither the operation nor the binding declares a
                        // style, the string concatenation yields "SOAP-null".
                        xmlop.addChildWithText("style","SOAP-" + style);
                        xmlop.addChildWithText("specLevel", op.getSpecLevel());
                    }
                }
            }
            
            return xml;
        } catch (Exception e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
            throw new WrappedException(e);
        }
    }

    /**
     * Precondition: the binding and the operation must both exist, because both are dereferenced.
     * Returns the soapAction of the first SOAP operation element, or null when there is none.
     */
    public String getSOAPAction(String bindingName, String bindingNS, String bopname) {
        Binding binding = getBindingForName(bindingName,bindingNS);
        BindingOperation bop = binding.getBindingOperation(bopname,null,null);
        GenericSoapOperation op = getFirstSOAPOperation(bop);
        return (op != null ? op.getSoapActionURI() : null);
    }

    /**
     * Returns the first SOAP binding element, or null. getSOAPStyle uses it as a fallback for the
     * style.
     */
    private GenericSoapBinding getSOAPBinding(Binding binding) {
        Iterator iter = binding.getExtensibilityElements().iterator();
        Object o = null;

        while (iter.hasNext()) {
            o = iter.next();
            if (GenericSoapBinding.isSoapBinding(o)) {
                return new GenericSoapBinding(o);
            }
        }
        return null;
    }

    /**
     * Only the first SOAP operation element is used. When there is none, an error naming the
     * operation is logged and null is returned, and every caller checks for null.
     */
    private GenericSoapOperation getFirstSOAPOperation(BindingOperation bop) {
        Iterator iter = bop.getExtensibilityElements().iterator();
        while (iter.hasNext()) {
            Object o = iter.next();
            if (GenericSoapOperation.isSoapOperation(o)) {
                return new GenericSoapOperation(o);
            }
        }

        String msg = StringUtil.printf(Messages.getString("WSDLUtil.116"), bop);
        LogEvent.writeLogEntry(Severity.ERROR,
            Component.SERVICE,
            msg);
        return null;
    }

    /**
     * The operation's own style wins; otherwise the binding's default style is used. Null means
     * that neither declares one or that there is no SOAP operation element. The binding and the
     * operation must exist.
     */
    public String getSOAPStyle(String bindingName, String bindingNS, String bopname) {
        Binding binding = getBindingForName(bindingName,bindingNS);
        BindingOperation bop = binding.getBindingOperation(bopname,null,null);
        GenericSoapOperation op = getFirstSOAPOperation(bop);
        if (op == null) {
            return null;
        }
        String style = op.getStyle();
        if (style == null) {
            GenericSoapBinding soapBinding = getSOAPBinding(binding);
            if (soapBinding == null) {
                return null;
            }
            style = soapBinding.getStyle();
        }
        return style;
    }

    /**
     * The first soap:body on the input that declares a use decides the result. "encoded" returns
     * the body's encoding style, which may be null, and any other use, such as "literal", is
     * returned as the use itself. Bodies without a use are skipped, and when nothing decides, a
     * warning is logged.
     */
    public String getEncodingStyle(String bindingName,String bindingNS, String bopname) {
        Binding binding = getBindingForName(bindingName,bindingNS);

        BindingOperation bop = binding.getBindingOperation(bopname,null,null);
        BindingInput bi = bop.getBindingInput();
        Iterator iter = bi.getExtensibilityElements().iterator();
        while (iter.hasNext()) {
            ExtensibilityElement ext = (ExtensibilityElement)iter.next();
            if (GenericSoapBody.isSoapBody(ext)) {
                GenericSoapBody soapBody = new GenericSoapBody(ext);
                String use = soapBody.getUse();
                if (use != null){
                    if (use.equals("encoded")) { 
                        return soapBody.getEncodingStyle();
                    } else {
                        return use;
                    }
                }
            }
        }

        String msg = StringUtil.printf(Messages.getString("WSDLUtil.118"), bindingName, bopname);
        LogEvent.writeLogEntry(Severity.WARNING,
            Component.SERVICE,
            msg);
        return "literal";  // when not specified, the use defaults to literal
    }

    public String getSchemaNamespace() {
    
    // Returns the first declared namespace URI that contains "XMLSchema", in the order the
    // namespace map yields them, or null when none does.
    Map m =_wsdl.getNamespaces();
    
    for ( Iterator iter = m.keySet().iterator(); iter.hasNext(); ) {
    String ns = (String) m.get(iter.next());
    
    if (ns.indexOf("XMLSchema") != -1) return ns;
    }
    
    return null;
    }

    public String getTargetNamespaceURI() {
        // Serves as the fallback result of getMethodNamespaceURI.
        return _wsdl.getTargetNamespace();
    }

    // Get the namespace the method is in
    public String getMethodNamespaceURI(String bindingName,String bindingNS, String bopname) {
        // The binding is looked up by exact QName directly on the definition, not through the
        // bindings cache. The method falls back to the target namespace when the binding, the
        // operation or a soap:body is missing, or when the body declares no namespace.
        Binding binding = _wsdl.getBinding(new QName(bindingNS, bindingName));

        // default to targetNamespace if the binding is not found
        if (binding == null) {
            return getTargetNamespaceURI();
        }

        BindingOperation bop = binding.getBindingOperation(bopname, null, null);
        
        // default to targetNamespace when the binding operation
        // is not present
        if (bop == null) {
            return getTargetNamespaceURI();
        }

        BindingInput bi = bop.getBindingInput();
        Iterator iter = bi.getExtensibilityElements().iterator();
        Object o = null;

        while (iter.hasNext()) {
            o = iter.next();
            if (GenericSoapBody.isSoapBody(o)) {
                break;
            }
        }

        // After the loop, o is the last element examined, or null for an empty list, so it is
        // tested again. An instanceof test on null is false, which sends that case to the fallback
        // as well.
        if (! GenericSoapBody.isSoapBody(o)) {
            return getTargetNamespaceURI();
        }

        GenericSoapBody sb = new GenericSoapBody(o);
        String ns = sb.getNamespaceURI();
        if (ns != null) {
            return ns;
        } else {
            return getTargetNamespaceURI();
        }
    }

    public String getOperationName(String bindingName, String bindingNS, String bopname) {
        Binding binding = getBindingForName(bindingName,bindingNS);
        BindingOperation bop = binding.getBindingOperation(bopname,null,null);
        // When the operation is found, this returns the same name that was passed in; the binding
        // and the operation must exist.
        return bop.getName();
    }

    public String getOperationDoc(String bindingName,String bindingNS, String bopname) {
        Binding binding = getBindingForName(bindingName,bindingNS);

        // Only the first extensibility element of the binding is tested, and a binding whose first
        // element is not SOAP yields null. The documentation is read from the portType operation,
        // not from the binding operation.
        Object o = binding.getExtensibilityElements().get(0);
        if (!GenericSoapBinding.isSoapBinding(o)) {
            return null;
        }

        PortType pt = binding.getPortType();
        Operation op = pt.getOperation(bopname, null, null);

        return getTextFromDocElement(op.getDocumentationElement());
    }

    /**
     * Ports are matched on the binding's local name only, ignoring its namespace. The first SOAP
     * or HTTP address of the first matching port, in map order, is returned, or null when there is
     * none.
     */
    public String getURL(String bindingName) {
        Iterator iter = _wsdl.getServices().values().iterator();
        while (iter.hasNext()) {
            Service service = (Service) iter.next();
            Iterator i2 = service.getPorts().values().iterator();
            while (i2.hasNext()) {
                Port p = (Port) i2.next();
                // A port whose binding matches but has neither address kind does not end the
                // search; later ports are still examined.
                if ((p.getBinding().getQName().getLocalPart()).equals(bindingName)) {
                    Iterator i3 = p.getExtensibilityElements().iterator();
                    while (i3.hasNext()) {
                        Object o = i3.next();
                        if (GenericSoapAddress.isSoapAddress(o)) {
                            GenericSoapAddress s = new GenericSoapAddress(o);
                            return s.getLocationURI();
                        } else if (o instanceof HTTPAddress) {
                            HTTPAddress h = (HTTPAddress) o;
                            return h.getLocationURI();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first SOAP or HTTP address found on any port of any service, in map order, or
     * null when no port has one.
     */
    public String getURL() {
        Iterator iter = _wsdl.getServices().values().iterator();
        while (iter.hasNext()) {
            Service service = (Service) iter.next();
            Iterator i2 = service.getPorts().values().iterator();
            while (i2.hasNext()) {
                Port p = (Port) i2.next();
                Iterator i3 = p.getExtensibilityElements().iterator();
                while (i3.hasNext()) {
                    Object o = i3.next();
                    if (GenericSoapAddress.isSoapAddress(o)) {
                        GenericSoapAddress s = new GenericSoapAddress(o);
                        return s.getLocationURI();
                    } else if (o instanceof HTTPAddress) {
                        HTTPAddress h = (HTTPAddress) o;
                        return h.getLocationURI();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same match as getURL(String), but also records the owning service's local name and
     * namespace. When no match is found, the serviceInfo element is returned empty.
     */
    public IXml getServiceInfo(String bindingName) {
        IXml serviceInfo = XmlUtil.create("serviceInfo");
        Iterator iter = _wsdl.getServices().values().iterator();
        while (iter.hasNext()) {
            Service service = (Service) iter.next();
            Iterator i2 = service.getPorts().values().iterator();
            while (i2.hasNext()) {
                Port p = (Port) i2.next();
                if ((p.getBinding().getQName().getLocalPart()).equals(bindingName)) {
                    Iterator i3 = p.getExtensibilityElements().iterator();
                    while (i3.hasNext()) {
                        Object o = i3.next();
                        if (GenericSoapAddress.isSoapAddress(o)) {
                            GenericSoapAddress s = new GenericSoapAddress(o);
                            serviceInfo.addChildWithText("URL", s.getLocationURI());
                            serviceInfo.addChildWithText("serviceName", service.getQName().getLocalPart());
                            serviceInfo.addChildWithText("serviceNamespace", service.getQName().getNamespaceURI());
                            return serviceInfo;
                        } else if (o instanceof HTTPAddress) {
                            HTTPAddress h = (HTTPAddress) o;
                            serviceInfo.addChildWithText("URL", h.getLocationURI());
                            serviceInfo.addChildWithText("serviceName", service.getQName().getLocalPart());
                            serviceInfo.addChildWithText("serviceNamespace", service.getQName().getNamespaceURI());
                            return serviceInfo;
                        }
                    }
                }
            }
        }

        return serviceInfo;
    }

    /**
     * Zero-based index into the cached schema list, built on first use. For example, with two
     * schemas, n = 1 gives the second and n = 2 gives null; a negative n also gives null.
     * getArrayItemNS and processEncodedArrayItem count upward until they get null.
     */
    public IXml getSchema(int n) throws IOException, WSDLException {
        if (_wsdl == null) {
            return null;
        }
        if (_schemas == null) {
            getSchemas();
        }

        Iterator iter = _schemas.getChildren().iterator();
        int i = 0;
        IXml schema;
        while (iter.hasNext()) {
            schema = (IXml) iter.next();
            if (i == n) {
                return schema;
            } else {
                i++;
            }
        }

        return null;
    }

    /**
     * Fetches a WSIL inspection document from a fixed HTTP location, serializes the first child
     * element of the response, and parses that text again. When the response or its child is
     * missing, the text passed to parseXml stays null.
     */
    public static IXml getXMethodsWSIL() throws Exception{
        String strResult = null;
        HTTPRequest h = new HTTPRequest();
        h.setURL(new URL("http://www.xmethods.net/inspection.wsil"));
        IXml htmlDocument = h.invoke();
        if (htmlDocument!=null) {
            IXml result = htmlDocument.getFirstChildElement();
            if (result != null) {
                strResult = result.toString();
            }
        }

        return XmlUtil.parseXml(strResult);
    }


    /**
     * Updated only by parseSchema, which counts how many first schemas parsed and how many failed.
     */
    private static int _successCount = 0;
    private static int _failCount = 0;

    /**
     * Loads a WSDL from the given location without credentials and parses its first schema with
     * Schema, including getElements. Returns the parse time in milliseconds, or -1 when the
     * document has no schema. A parse failure increments _failCount and is rethrown. Progress is
     * printed to standard output.
     */
    private static long parseSchema(String loc) throws Exception {
        System.out.print("(" + loc + ") ");

        WSDLUtil wsdlutil = new WSDLUtil(new URL(loc), null, null);

        String s = null;
        IXml schemaIXml = wsdlutil.getSchema(0);

        if (schemaIXml != null) {
            s = schemaIXml.toString();
        }
        if (s != null) {
            System.out.println("got schema");
            try {
                // The timing covers only the schema parse and getElements, not the WSDL fetch or
                // the schema collection done before it.
                long t1 = System.currentTimeMillis();
                Schema schema = new Schema(s);
                schema.getElements();
                _successCount++;
                return System.currentTimeMillis() - t1;
            } catch (Exception e) {
                _failCount++;
                System.out.println("SCHEMA PARSE FAILED");

                throw e;
            }
        } else {
            System.out.println("(no schema)");
            return -1;
        }
    }
}
