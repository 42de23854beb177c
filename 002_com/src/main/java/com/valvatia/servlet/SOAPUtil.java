/*
 * Parses an incoming SOAP HTTP request into an envelope, maps its payload element to a web-app
 * method, builds that method's arguments, checks SOAP headers, and turns the method's return value
 * or any error into a response or fault envelope. The constructor reads and parses the body and
 * records the method name and target URI. buildMethodArgs then resolves the service description
 * from the web app's "_wsdlDoc" variable and stores the service and web app. processHeaders and
 * getResponse read that stored state, so they must run after buildMethodArgs. Once faultEx is set
 * the instance is invalid, and the fault builders take their code and text from it; the static
 * getSOAPFault methods build faults without an instance.
 */
package com.valvatia.servlet;

import org.apache.soap.encoding.Hex;
import org.apache.soap.encoding.soapenc.Base64;
import org.apache.soap.util.mime.MimeUtils;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.RequestInputsImpl;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.XMLException;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;
import com.valvatia.xml.soap.Body;
import org.apache.soap.Constants;
import com.valvatia.xml.soap.Envelope;
import com.valvatia.xml.soap.Header;
import com.valvatia.xml.soap.SOAPConstants;
import com.valvatia.xml.soap.SOAPException;
import com.valvatia.xml.soap.SOAPFaultException;
import com.valvatia.xml.soap.SOAPRPCMethod;
import com.valvatia.xml.soap.SOAPRPCParam;
import com.valvatia.xml.soap.TypeMapping;
import com.valvatia.xml.util.JDOMNamespaceUtil;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public final class SOAPUtil implements SOAPConstants {

/**
 * Local part of the payload element's name; for document style it can be replaced by the service's
 * method name during service lookup.
 */
private String methodName;
private String targetURI;
/**
 * Set when the constructor or buildMethodArgs fails; while non-null, isValid is false and fault
 * output uses this exception's code and text.
 */
private FaultException faultEx;
private Envelope envelope;
private Body body;
private Header header;
/**
 * Detached clone of the request's Header element, published on the request by initHeaders.
 */
private Element headerElem = null;
/**
 * IXml form of headerElem; stays null when the request has no header, which turns off
 * mustUnderstand checks.
 */
private IXml iXmlHdr = null;
private SOAPRPCMethod method;
/**
 * Cached "user" authentication header, looked up on the first getAuth call.
 */
private Element authHeader = null;
/**
 * Raw request envelope text, taken from the "entity-body" request attribute or read from the input
 * stream.
 */
private String envStr;
/**
 * Service description chosen by resolveService; processHeaders, getSchemaInfo and
 * getComponentSchemaInfo read it without a null check.
 */
private IXml service;
/**
 * Web app passed to buildMethodArgs; isContentLength2B0 and the schema lookups need it.
 */
private WebApp webApp = null;
// 0 and 1 are RPC styles, 2 is document style
private int style = -1;
/**
 * Request kept so attachResponseHeaders can read response headers that the invoked method stored
 * as request attributes.
 */
private HttpServletRequest request = null;
/**
 * Actor URI that addresses the next node; both header checks treat it the same as a header with no
 * actor.
 */
private static final String SOAP_ACTOR_NEXT = "http://schemas.xmlsoap.org/soap/actor/next";

/**
 * Any failure here is thrown as a FaultException whose util field refers to this instance, with
 * faultEx already set, so a caller that catches it can still build a fault through that instance.
 */
public SOAPUtil(HttpServletRequest req, int style ){
    this.style = style;
    request = req;
    String charset = getCharset(req);
    // A body stored earlier under this attribute is used as is, and then the input stream is not
    // read.
    envStr = (String) req.getAttribute("entity-body");
    try {
        // getTargetModel strips this prefix from the target URI, so a missing prefix fails at once
        // with fault code 3.
        if (URI_PREFIX == null || URI_PREFIX.length() == 0) {
            throw new FaultException(this,
                                    3,
                                    Message.format(ServletRes.res(), "TARGET_URI_PREFIX_NOT_SET",
                                                   "valvatia.soap.targetModelURIPrefix" ));
        }

        try {

            if (envStr == null) {
                // Read it
                ServletInputStream stream = req.getInputStream();
                int nBytes = req.getContentLength();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // A negative content length means the length is unknown, so chunks are read until
                // end of stream; otherwise reading stops after exactly that many bytes or at an
                // early end of stream. For a length of 10000, the reads ask for 4096, 4096 and
                // then 1808 bytes.
                while (nBytes < 0 || received.size() < nBytes) {
                    int toRead = nBytes < 0 ? chunk.length
                                            : Math.min(chunk.length, nBytes - received.size());
                    int rCount = stream.read(chunk, 0, toRead);
                    if (rCount < 0) {
                        break;
                    }
                    received.write(chunk, 0, rCount);
                }
                byte[] buff = received.toByteArray();
                // The bytes are decoded with the request's charset, then trimmed of surrounding
                // whitespace before parsing.
                if (charset != null) {
                    envStr = (new String(buff, charset)).trim();
                } else {
                    envStr = (new String(buff)).trim();
                }
            }

            // Parse, envelope and SOAP errors, and any other Throwable, all become fault code 2
            // with the cause attached.
            Document document = XmlUtil.createJDOM(envStr);
            envelope = new com.valvatia.xml.soap.Envelope(document.getRootElement());
        } catch (IOException ex) {
            throw new FaultException(this, 2, ex);
        } catch (XMLException xe) {
            // Parser and other general exceptions are reported as faults
            throw new FaultException(this, 2, xe);
        } catch (SOAPException se) {
            throw new FaultException(this, 2, se);
        } catch (Throwable thr) {
            throw new FaultException(this, 2, thr);
        }
        header = envelope.getHeader();
        body = envelope.getBody();

        Element payload = body.getPayload();
        try {
            // The first Body child is read as an RPC call; if it cannot be read, that also becomes
            // fault code 2.
            method = new SOAPRPCMethod(payload);
        } catch ( Exception xe ) {
            throw new FaultException(this, 2, xe);
        }

        methodName = method.getMethodName();
        // Drops a namespace prefix, so "m:getQuote" becomes "getQuote".
        if (methodName != null && methodName.indexOf(":") != -1) {
            methodName = methodName.substring(methodName.indexOf(":") + 1);
        }
        targetURI = method.getTargetURI();
    } catch (FaultException fe) {    
        faultEx = fe;
        throw fe;
    }
}

public String getEnvelopeString() {
    return envStr;
}

/**
 * Returns the charset named in the Content-Type header, using ISO-8859-1 as the default passed to
 * MimeUtils and when no content type is sent.
 */
private String getCharset(HttpServletRequest request) {
    String ctype = request.getContentType();
    if (ctype!=null && ctype.length() > 0) {
        return MimeUtils.getEncoding(ctype, "iso-8859-1");
    }
    return "iso-8859-1";
}

/**
 * On an invalid instance, the stored fault's code is used in place of the requested one.
 */
private String getFaultName(int code) {
    return SOAPConstants.faultNames[isValid() ? code : faultEx.getCode()];
}

private String getFaultText(String text) {
    return isValid() ? text : faultEx.getText();
}

/**
 * Runs after buildMethodArgs, because it reads the resolved service. Incoming headers are
 * published first, then the mustUnderstand and required-header checks run; each check throws a
 * FaultException on failure.
 */
public void processHeaders(HttpServletRequest request) {
    if (header != null) {
        initHeaders(request);
    }

    boolean requiredHeaders = false;

    // The service's "Headers" element lists the headers it understands; its hasRequiredHeader
    // attribute turns on the required-header check.
    IXml understoodHeaders = service.findElement("Headers");

    if (understoodHeaders != null) {
        String rhs = understoodHeaders.getAttribute("hasRequiredHeader");
        requiredHeaders = "true".equals(rhs);
    }
    String mus = service.getAttribute("mustUnderstand");
    boolean processMU = "true".equals( mus );


    // The mustUnderstand check runs only when the service sets mustUnderstand="true" and the
    // request carried a header.
    if (processMU && iXmlHdr != null) {
        processMustUnderstandHeaders(iXmlHdr, understoodHeaders);
    }
    // Unlike the mustUnderstand check, this runs even when the request had no header, and in that
    // case it fails.
    if (requiredHeaders) {
        processRequiredHeaders(iXmlHdr, understoodHeaders);
    }
}

/**
 * Each understood header whose Required text is "true" must appear at least once in the request,
 * under both its name and its namespace, with an actor this service handles. A missing header and
 * a header addressed only to other actors each give fault code 2 with a different message.
 */
private void processRequiredHeaders(IXml inXmlHdrs, IXml understoodHeaders) {
    if (inXmlHdrs == null) {
        // If there are no inhdrs we cannot have the required ones
        String msg = ServletRes.res().getString("MISSING_REQUIRED_HEADERS");
        throw new FaultException(this, 2, msg);
    }
    List l = understoodHeaders.getChildren();
    Iterator i = l.iterator();
    while (i.hasNext()) {
        IXml hdr = (IXml) i.next();
        String rqd = hdr.getText("Required");
        if (rqd != null && "true".equals(rqd)) {
            // required
            String name = hdr.getText("Name");
            String uri = hdr.getText("Namespace");
            List inHdrs = inXmlHdrs.getChildren(name, uri);
            if (inHdrs == null || inHdrs.size() == 0) {
                String msg = Message.format(ServletRes.res(), "MISSING_REQUIRED_HEADER",
                        uri, name);
                throw new FaultException(this, 2, msg);
            } else {
                // look if we have(to handle) at-least one of them
                boolean found = false;
                Iterator j = inHdrs.iterator();
                while (j.hasNext()) {
                    IXml h = (IXml) j.next();
                    // Accepts a header with no actor, the next-actor URI, or one of the service's
                    // own actors; for example, two copies addressed to other actors plus one with
                    // no actor still pass.
                    String actor = h.getAttribute("actor");
                    if (actor == null || actor.length() == 0 ||
                        actor.equals( SOAP_ACTOR_NEXT) || findMatchingActor(actor)) {
                         found = true;
                         // break on the first one I can handle
                         break;
                    }
                }
                if (!found) {
                    String msg = Message.format(ServletRes.res(), "MISSING_REQUIRED_HEADER_ACTOR",
                            uri, name);
                    throw new FaultException(this, 2, msg);
                }
            }
        }
    }
}

/**
 * The actor list is built on first use and then reused for the life of this instance.
 */
private boolean findMatchingActor(String actor) {
    if (serviceActorList == null) {
        initActorList();
    }
    return serviceActorList.contains(actor);
}

/**
 * Every incoming header marked mustUnderstand "1" or "true" has to be understood, or fault code 3
 * is thrown; headers without the mark are ignored.
 */
private void processMustUnderstandHeaders(IXml iXmlHdr, IXml understoodHeaders) {
    // process each header looking for mustUnderstand == 1
    List inHdrList = null;
    {
        inHdrList = iXmlHdr.getChildren();
    }
    Iterator i = inHdrList.iterator();
    while (i.hasNext()) {
        IXml hdr = (IXml) i.next();
        // if and only if mSt 1, do we need to do the lookup.
        String mus = hdr.getAttribute("mustUnderstand");
        if ("1".equals( mus) || "true".equals( mus )) {
            String lname = hdr.getLocalName();
            String nsURI = hdr.getNamespaceURI();
            String actor = hdr.getAttribute("actor");

            // A next-actor header is checked as if it had no actor, so it has to appear in the
            // understood list.
            if (actor != null && actor.equals( SOAP_ACTOR_NEXT)) {
                actor = null;
            }

            if (!understoodHeader(lname, nsURI, actor, understoodHeaders)) {
                String msg = Message.format(ServletRes.res(), "MISUNDERSTOOD_HEADER", lname);
                throw new FaultException(this, 3, msg);
            }
        }
    }
}

/**
 * Actor URIs this service answers to, from the service's "Actors" element; null until
 * initActorList runs.
 */
private Vector serviceActorList = null;

/**
 * Returns true without matching when the header is addressed to an actor that is not one of the
 * service's actors, because such a header is not this service's to understand.
 */
private boolean understoodHeader(String lname, String nsURI, String headerActor, IXml understoodHeaders) {
    if (headerActor != null && headerActor.length() > 0 && !findMatchingActor(headerActor)) {
        // the header is targeted at another actor, so it is not ours to understand
        return true;
    }
    // With no "Headers" description, no header addressed to this service can count as understood.
    if (understoodHeaders == null) {
        return false;
    }
    List l = understoodHeaders.getChildren();
    Iterator i = l.iterator();
    while (i.hasNext()) {
        // we match here
        IXml hdr = (IXml) i.next();
        String name = hdr.getText("Name");
        String uri = hdr.getText("Namespace");
        // Both the name and the namespace text must equal the header's; an entry with no Namespace
        // text never matches.
        if (name != null && name.equals(lname)) {
            if (uri != null && uri.equals( nsURI)) {
                return true;
            }
        }
    }
    return false;
}

/**
 * Collects the "Actor/actorURI" text of each child of "Actors"; children without that text are
 * skipped, and duplicates are kept.
 */
private void initActorList() {
    serviceActorList = new Vector();
    IXml actorsElem = service.findElement("Actors");
    if (actorsElem != null) {
        List l = actorsElem.getChildren();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            IXml a = (IXml) i.next();
            String actor = a.getText("Actor/actorURI");
            if (actor != null) {
                serviceActorList.addElement(actor);
            }
        }
    }
}

/**
 * Publishes the incoming header on the request twice, as a JDOM element and as IXml, so that the
 * invoked method can read it.
 */
private void initHeaders(HttpServletRequest request) {
    Element hdr = header.getElement();

    // Set the JDOM/Element in the request, as an attribute
    if (hdr != null) {
        // push inherited namespace declarations down before cloning
        JDOMNamespaceUtil.propagateNamespaces(hdr);
        hdr = (Element) hdr.clone();
        hdr.detach();
        headerElem = hdr;
    }

    // give jdom, then ixml
    if (headerElem != null) {
        request.setAttribute("valvatia.soap.jdom.header",
                            headerElem);      // The jdom object;
        // The element is detached again before it becomes the root of a new Document, since a root
        // element cannot have a parent.
        iXmlHdr = XmlUtil.createXml(new Document(headerElem.detach()));
        request.setAttribute("valvatia.soap.header", iXmlHdr);
    }
}

/**
 * Returns the text of a named child of the Header element, or null when the request had no header.
 */
String getHeader(String name) {
    return header != null ? header.getElement().getChildText(name) : null;
}

/**
 * Returns the text of a named child of the "user" authentication header, or null when the instance
 * is invalid, there is no such header or child, or any error occurs.
 */
String getAuth(String name) {
    try {
        if (isValid() && header != null ) {
            if ( authHeader == null )
                authHeader = header.getHeader("user", "http://valvatia.com/2000/11/authentication/");
            if ( authHeader != null ) {
                Element tmp = authHeader.getChild( name );
                if ( tmp != null ) return tmp.getText();
            }
        }
    } catch (Throwable e) {
        // Any failure while reading the auth header yields null
    }
    return null;
}

/**
 * Finds a document style service whose first argument name matches the
 * payload element name, and switches methodName to that service's method.
 */
private IXml findServiceByDocParam( IXml wsdlData, String docParam) {
    List l = wsdlData.getChildren("service");
    Iterator i = l.iterator();
    while (i.hasNext()) {
        IXml s = (IXml) i.next();
        String style = s.getText("style");
        if (style == null || !style.equals("document")) {
            continue;
        }
        // The payload element name is compared with the service's first argument name, not with
        // its method name.
        String argname = s.getText("annotatedMethodInfo/arg1/realargname");
        if (methodName != null && methodName.equals(argname)) {
            String tmp = s.getText("method");
            if (tmp != null ) {
                methodName = tmp;
                // Changes methodName and service at the same time, so later calls see the
                // service's method name.
                service = s;
                return service;
            }
        }
    }
    return null;
}

/**
 * Document style first tries a match on the first argument name; RPC styles, or a document lookup
 * that finds nothing, look up the service by methodName.
 */
private IXml resolveService( IXml wsdlData) {
    IXml retval = null;

    // For document style the payload element names the parameter, not the method
    if (style == 2) {
        IXml tmp = findServiceByDocParam(wsdlData, methodName);
        if (tmp != null) {
            retval = tmp;
        }
    }

    if ( retval == null ) {
        retval = WebAppWSDL.getService( wsdlData, methodName );
    }
   return retval;
}

/**
 * True only when the resolved service returns "void" and its contentLengthZero text is "true";
 * getResponse then returns null and builds no envelope.
 */
private boolean isContentLength2B0() {
    boolean status = false;
    Variable varWsdlDoc = webApp.getVariable("_wsdlDoc");
    IXml wsdlData = (IXml) varWsdlDoc.getValue();

    // resolveService runs again here, and by then methodName may already hold the method name set
    // by the first document-style lookup.
    IXml service = resolveService(wsdlData);
    String retType = service.getText("returntype");
    if (retType != null && retType.equals("void")) {
        // is the contentlength set to 0 at all ?
        String clzero = service.getText("contentLengthZero");
        if (clzero != null && clzero.equals("true")) {
            status = true;
        }
    }
    return status;
}

/**
 * Resolves the service, collects its argument types in declaration order, and returns the call
 * arguments: one per RPC parameter, or a single payload object for document style.
 */
public Object[] buildMethodArgs(RequestInputsImpl reqInputs, WebApp webApp) {
    Object[] inputs = null;

    this.webApp = webApp;

    Variable varWsdlDoc = webApp.getVariable("_wsdlDoc");
    IXml wsdlData = null;
    if (varWsdlDoc != null) {
        wsdlData = (IXml)varWsdlDoc.getValue();
    }

    try {
        if ( wsdlData == null ) {
            String msg = Message.format(ServletRes.res(), "NO_METHODS_WS_ENABLED",
                                               getTargetModel() );
            throw new SOAPException(faultNames[2], msg );
        }

        // Stored in the field because the header, response and schema code read it later.
        service = resolveService(wsdlData);
        if ( service == null ) {
            String msg = Message.format(ServletRes.res(), "METHOD_NOT_WS_ENABLED",
                                               getTargetModel() );
            throw new SOAPException(faultNames[2], msg );
        }

        // Each child of annotatedMethodInfo adds one argtype entry; argtypes stays null when there
        // are no children.
        IXml ami = service.findElement("annotatedMethodInfo");
        List args = null;
        Vector argtypes = null;
        if (ami != null) {
            args = ami.getChildren();
            if (args != null && !args.isEmpty() ) {
                argtypes = new Vector( args.size() );
                Iterator i = args.iterator();
                while(i.hasNext() ) {
                    IXml argInfo = (IXml) i.next();
                    argtypes.addElement( argInfo.getText("argtype") );
                }
            }
        }
        // Styles 0 and 1 convert each RPC parameter with the argtype at the same position and keep
        // the parameter order.
        if (style == 1 || style == 0) {
            List inputParams = method.getParameters(argtypes);
            inputs = new Object[inputParams.size()];
            int index = 0;

            Iterator i = inputParams.iterator();
            while (i.hasNext()) {
                SOAPRPCParam param = (SOAPRPCParam) i.next();
                inputs[index] = param.getValue();
                index++;
            }
            return inputs;
        } else if (style == 2 ) {
            // one input, the first element in body;
            // namespaces are propagated before cloning.
            Element payload = body.getPayload();
            // Namespaces are pushed down, then the element is cloned and detached, so the argument
            // carries its own declarations and is not linked to the request envelope.
            JDOMNamespaceUtil.propagateNamespaces( payload );
            payload = (Element) payload.clone();
            payload.detach();
            String tp = (String) argtypes.get(0);
            inputs = new Object[1];
            // A first argtype containing "Element" receives the JDOM element; any other type
            // receives an IXml wrapper.
            if ( tp.indexOf("Element") != -1 ) {
                inputs[0] = payload;
            } else {
                IXml tmp = XmlUtil.createXml( payload);
                inputs[0] = tmp;
            }
            return inputs;
        } else {
            String msg = Message.format(ServletRes.res(), "UNKNOWN_SOAP_STYLE",
                                                     String.valueOf( style));
             throw new WebAppRuntimeException( msg );
        }

    } catch (Throwable e) {
        // Every failure, including the SOAPExceptions thrown above and a missing argtype list,
        // becomes fault code 2 stored in faultEx, so later getResponse calls produce a fault.
        faultEx = new FaultException(this, 2, e);
        throw faultEx;
    }
}

/**
 * Builds a minimal fault; on an invalid instance both the code and the text come from the stored
 * fault, not from the arguments.
 */
public IXml createSOAPFault(String faultText) {
    IXml response = newEnvelope();
    IXml body = response.addChildElement("SOAP-ENV:Body");
    IXml fault = body.addChildElement("SOAP-ENV:Fault");

    fault.addChildWithText("faultcode", getFaultName(3));
    fault.addChildWithText("faultstring", getFaultText(faultText));

    return response;
}

public IXml createSOAPFault(Throwable thr) {
    return getSOAPFault(thr);
}

/**
 * The fault code is taken from a FaultException before unwrapping, because FaultException is
 * itself a WrappedException and unwrapping replaces it with its cause.
 */
public static IXml getSOAPFault(Throwable thr) {
    IXml response = newEnvelope();
    IXml body = response.addChildElement("SOAP-ENV:Body");

    String faultcode = SOAPConstants.faultNames[3];

    if (thr instanceof SOAPUtil.FaultException) {
        faultcode = SOAPConstants.faultNames[((SOAPUtil.FaultException) thr).getCode()];
    }

    if (thr instanceof WrappedException) {
        Throwable tmp = ((WrappedException) thr).getTargetException();
        if (tmp != null) thr = tmp;
    }
    // A SOAPFaultException already holds a complete fault body, which is added in place of a
    // generated one.
    if ( thr instanceof SOAPFaultException ) {
        body.addChildElement( ((SOAPFaultException)thr).getSOAPFaultBody() );
    } else {
        IXml fault = body.addChildElement("SOAP-ENV:Fault");
        fault.addChildWithText("faultcode", faultcode);
        // A null throwable gives the faultstring "null" and an empty stacktrace; otherwise the
        // detail holds the full printed stack trace.
        String msg = thr == null ? "null" : thr.toString();
        fault.addChildWithText("faultstring", msg);
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        if (thr != null) {
            thr.printStackTrace(pw);
        }

        IXml detail = fault.addChildElement("detail");
        detail.addChildWithText("stacktrace", sw.toString());
    }

    return response;
}

public static IXml getSOAPFault(String faultText) {
    IXml response = newEnvelope();
    IXml body = response.addChildElement("SOAP-ENV:Body");
    IXml fault = body.addChildElement("SOAP-ENV:Fault");

    fault.addChildWithText("faultcode", SOAPConstants.faultNames[3]);
    fault.addChildWithText("faultstring", faultText);

    return response;
}

/**
 * An invalid instance turns the result's text into a fault. A void method marked contentLengthZero
 * returns null. Otherwise the result is wrapped in a fresh envelope, and serialization errors are
 * returned as a fault envelope.
 */
public IXml getResponse(Object result) {
    boolean hasError = !isValid();
    if (hasError) {
        return createSOAPFault(result == null ? "" : result.toString());
    }
    if (result == null && isContentLength2B0()) {
        return null;
    }

    // Only RPC styles copy the request's SOAP encoding style onto the response.
    IXml responseEnv = newResponseEnvelope(style,envelope.getEncodingStyle());
    // check for a responseHeaders
    attachResponseHeaders(responseEnv);
    IXml body = responseEnv.addChildElement("SOAP-ENV:Body");

    try {
        if (style == 2) {
            processDOCResults(body, result);
        } else {
            // For methodName "getQuote", this builds "model:getQuoteResponse", with the model
            // prefix bound to the request's target URI.
            String methodResponseElement = new StringBuffer("model:").
                  append(methodName).append("Response").toString();
            IXml method = body.addChildElement(methodResponseElement);
            method.setAttribute("xmlns:model", targetURI);
            processRPCResults(responseEnv, result, method);
        }
        return responseEnv;
    } catch (SOAPException e) {
        return getSOAPFault(e);
    }
}


/**
 * Adds response headers stored on the request as IXml and/or JDOM. When both exist, the JDOM
 * header's children are moved into the IXml header, so the envelope gets a single header.
 */
private void attachResponseHeaders( IXml envelope ) {
    IXml responseHeaders = null;
    IXml ixmlHeaders = (IXml) request.getAttribute("valvatia.soap.responseHeaders");
    if ( ixmlHeaders != null ) {
        responseHeaders = ixmlHeaders;
        envelope.addChildElement( responseHeaders );
    }

    Element jdomHeaders = (Element) request.getAttribute("valvatia.soap.jdom.responseHeaders");
    if (jdomHeaders != null) {
        JDOMNamespaceUtil.propagateNamespaces(jdomHeaders);

        // Each child is given its own namespace declarations and detached before conversion, so
        // the moved children resolve their prefixes apart from their old parent.
        if ( responseHeaders != null ) {
            // convert jdom -> ixml and add it in
            List l = jdomHeaders.getChildren();
            Iterator i = l.iterator();
            while (i.hasNext() ) {
                Element e = (Element) i.next();
                JDOMNamespaceUtil.propagateNamespaces(e);
                e.detach();
                IXml x = XmlUtil.createXml(e);
                responseHeaders.addChildElement(x);
            }
        } else {
            // convert jdom -> ixml and add it in
            jdomHeaders.detach();
            ixmlHeaders = XmlUtil.createXml(jdomHeaders);
            envelope.addChildElement(ixmlHeaders);
        }
    }
}

/**
 * A null result leaves the Body empty; any type other than IXml or JDOM Element raises fault code
 * 3, which getResponse turns into a fault envelope.
 */
private void processDOCResults(IXml body, Object result) throws SOAPException {

    if (result == null ) {
        return;
    }
    if (result instanceof IXml) {
        body.addChildElement((IXml)result);
    } else if (result instanceof Element) {
        Element tmp = (Element) result;
        tmp.detach();
        IXml tmpResult = XmlUtil.createXml(result);
        body.addChildElement(tmpResult);
    } else {
        String msg = Message.format(ServletRes.res(), "UNKNOWN_DOCSTYLE_RESPONSE",
                                           result.getClass().getName() );
        throw new SOAPException( faultNames[3], msg );
    }

}

private void processRPCResults(IXml responseEnv, Object result, IXml method) throws SOAPException {
    TypeMapping tm = new TypeMapping();
    List namespaces = tm.getNamespaces();
    Iterator i = namespaces.iterator();
    while (i.hasNext()) {
        com.valvatia.xml.util.Namespace ns = (com.valvatia.xml.util.Namespace) i.next();
        // Every namespace from the type mapping is declared on the envelope, so that the type
        // attributes added during serialization use prefixes that resolve.
        responseEnv.setAttribute(new StringBuffer("xmlns:").append(ns.getPrefix()).
            toString(), ns.getURI());
    }
    serializeResult(responseEnv, result, method, tm, "return", null);
}

/**
 * Writes one value under parent, named defaultName, except for IXml and Element values, which are
 * added as themselves. elemType, passed down from array handling, sets the xsi:type of XML items.
 */
private void serializeResult(IXml responseEnv, Object result, IXml parent, TypeMapping tm,
        String defaultName, String elemType) throws SOAPException {
    if (result == null) {
        return;
    }

    Class resultClass = result.getClass();
    if (resultClass.isArray()) {
        Class componentType = resultClass.getComponentType();
        // Only a byte[] result takes this branch and becomes one base64Binary element.
        if (resultClass.isAssignableFrom( byte[].class ) ) {
            IXml returnElem = parent.addChildElement(defaultName);
            addStandardDataTypes("base64Binary", returnElem, tm);
            returnElem.addText(Base64.encode((byte[]) result));
        } else {
            // Other arrays become a SOAP-encoded Array wrapper holding one "item" child per
            // element; nested arrays are handled by the same recursion.
            int len = Array.getLength(result);
            IXml wrapper = parent.addChildElement(defaultName);
            wrapper.setAttribute(StringUtil.strcat("xsi", ":", "type"), StringUtil.strcat(
                    Constants.NS_PRE_SOAP_ENC, ":", "Array"));
            String arrayComponentType = "xsd:anyType";
            String eType = null;
            // True for IXml components and also for Object components, since Object accepts IXml;
            // either one looks up the component schema type.
            if (componentType.isAssignableFrom( IXml.class )) {
                eType = getComponentSchemaInfo(wrapper);
                if (eType != null) {
                    arrayComponentType = eType;
                }
            } else {
                String tmp = TypeMapping.getXSDTypeForClass(componentType);
                if (tmp != null) {
                    arrayComponentType = StringUtil.strcat("xsd:", tmp);
                }
            }
            // A three-element array whose components have no known XSD type gets arrayType
            // "xsd:anyType[3]".
            wrapper.setAttribute(StringUtil.strcat(Constants.NS_PRE_SOAP_ENC, ":", Constants.ATTR_ARRAY_TYPE),
                    StringUtil.strcat(arrayComponentType,"[",new Integer(len).toString(),"]"));
            for (int i = 0; i < len; i++) {
                serializeResult(responseEnv, Array.get(result, i), wrapper, tm, "item", eType);
            }
        }
    } else {
        IXml returnElem = null;
        // A named wrapper element is created only for simple values; XML results are added as
        // themselves.
        if (!(result instanceof IXml) && !(result instanceof org.jdom.Element))
            returnElem = parent.addChildElement(defaultName);
        if (result instanceof IXml) {
            // Swaps a DataType attribute on the result for the standard type attributes before the
            // result is added.
            fixupDataTypes(responseEnv, (IXml) result, tm);
            if (elemType == null) {
                elemType = getSchemaInfo((IXml)result );
            }
            if (elemType != null) {
                setXSIType((IXml)result, elemType);
            }
            parent.addChildElement((IXml) result);
        } else if (result instanceof org.jdom.Element) {
            ((Element)result).detach();
            IXml tmpResult = XmlUtil.createXml(result);
            if (elemType == null) {
                elemType = getSchemaInfo(tmpResult);
            }
            if (elemType != null) {
                setXSIType((Element)result, elemType);
            }
            parent.addChildElement(tmpResult);
        } else if (result instanceof String) {
            addStandardDataTypes("String", returnElem, tm);
            returnElem.addText((String) result);
        } else if (result instanceof Integer) {
            addStandardDataTypes("Integer", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Long) {
            addStandardDataTypes("Long", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Float) {
            addStandardDataTypes("Float", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Double) {
            addStandardDataTypes("Double", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Boolean) {
            addStandardDataTypes("Boolean", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Short) {
            addStandardDataTypes("Short", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Byte) {
            addStandardDataTypes("Byte", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof BigDecimal) {
            addStandardDataTypes("BigDecimal", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Hex) {
            addStandardDataTypes("Hex", returnElem, tm);
            returnElem.addText(result.toString());
        } else if (result instanceof Date) {
            addStandardDataTypes("Date", returnElem, tm);
            returnElem.addText(TypeMapping.getDateTimeText((Date) result));
        } else {
            // For an unsupported type, the whole Body content is replaced with a fault and no
            // exception is thrown, so the caller still returns an envelope.
            IXml body = responseEnv.findElement("SOAP-ENV:Body");
            body.removeChildren();
            IXml fault = body.addChildElement("SOAP-ENV:Fault");
            fault.addChildWithText("faultcode", getFaultName(3));
            String msg = Message.format(ServletRes.res(), "UNKNOWN_RESPONSE_DATATYPE",
                                               result.getClass().getName() );
            fault.addChildWithText("faultstring", msg );
        }
    }
}

/**
 * Removes any existing type attribute in the schema-instance namespace, whatever its prefix, then
 * sets xsi:type.
 */
private void setXSIType(IXml result, String type)
{
    Document d = XmlUtil.createJDOM(result);
    Element e = d.getRootElement();
    // The IXml is converted to JDOM to find the attribute by namespace URI, because its prefix can
    // vary.
    Attribute a = e.getAttribute("type",XSD_INSTANCE_NS_2001);
    if ( a != null ) {
        String prefix = a.getNamespacePrefix();
        result.removeAttribute(StringUtil.strcat(prefix,":type"));
    }
    result.setAttribute("xsi:type", type);    
}

/**
 * Unprefixed form, used to look up attributes by URI; the prefixed form below is used when
 * writing, so the output uses "xsi".
 */
private static final Namespace XSD_INSTANCE_NS_2001 = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema-instance");
private static final Namespace XSD_INSTANCE_PNS_2001 = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

/**
 * JDOM form of the type replacement; it removes the attribute found by namespace and adds one with
 * the "xsi" prefix.
 */
private void setXSIType(Element result, String type)
{
    Attribute a = result.getAttribute("type",XSD_INSTANCE_NS_2001);
    if ( a != null ) {
        result.removeAttribute(a);
    }
    result.setAttribute("type", type,XSD_INSTANCE_PNS_2001);
}

/**
 * Needs both SchemaPath and SchemaElement on the service's returntype; it loads that schema, binds
 * its targetNamespace to RETURN-TYPE-NS on the wrapper and returns the qualified element name. It
 * returns null, and no type is set, when either value is missing or the schema has no
 * targetNamespace.
 */
private String getSchemaInfo(IXml wrapper) throws SOAPException {
    String spstr = service.getValueOf("returntype/@SchemaPath");
    String se = service.getValueOf("returntype/@SchemaElement");

    if (spstr != null && spstr.length() > 0 && se != null && se.length() > 0) {
        SchemaPath sp = WebAppSchema.getSchemaPath(spstr, webApp);
        Schema schema = WebAppSchema.getSchema(sp, webApp);
        String tmp = schema.getSchemaSource();
        IXml tdSchema = null;
        try {
            tdSchema = XmlUtil.parseXml(tmp);
        } catch (IOException e) {
            String msg = Message.format(ServletRes.res(), "ERROR_RETRIEVING_RESPONSE_SCHEMA",
                    e.toString());
            throw new SOAPException(faultNames[3], msg);
        }
        String tns = tdSchema.getAttribute("targetNamespace");
        if (tns != null) {
            wrapper.setAttribute("xmlns:RETURN-TYPE-NS", tns);

            // Keeps only the last path segment, so "types/Order" becomes "RETURN-TYPE-NS:Order".
            if (se.indexOf("/") != -1) {
                se = se.substring(se.lastIndexOf("/") + 1);
            }
            return StringUtil.strcat("RETURN-TYPE-NS:", se);
        }
    }
    return null;
}

/**
 * Same lookup as getSchemaInfo for array components, with its own attributes and prefix, so both
 * declarations can coexist.
 */
private String getComponentSchemaInfo(IXml wrapper) throws SOAPException {
    String spstr = service.getValueOf("returntype/@ComponentSchemaPath");
    String se = service.getValueOf("returntype/@ComponentSchemaElement");

    if (spstr != null && spstr.length() > 0 && se != null && se.length() > 0) {
        SchemaPath sp = WebAppSchema.getSchemaPath(spstr, webApp);
        Schema schema = WebAppSchema.getSchema(sp, webApp);
        String tmp = schema.getSchemaSource();
        IXml tdSchema = null;
        try {
            tdSchema = XmlUtil.parseXml(tmp);
        } catch (IOException e) {
            String msg = Message.format(ServletRes.res(),
                    "ERROR_RETRIEVING_ARRAY_RESPONSE_SCHEMA", e.toString());
            throw new SOAPException(faultNames[3], msg);
        }
        String tns = tdSchema.getAttribute("targetNamespace");
        if (tns != null) {
            wrapper.setAttribute("xmlns:RETURN-COMPONENT-TYPE-NS", tns);
            if (se.indexOf("/") != -1) {
                se = se.substring(se.lastIndexOf("/") + 1);
            }
            return StringUtil.strcat("RETURN-COMPONENT-TYPE-NS:", se);
        }
    }
    return null;
}

/**
 * A missing or empty DataType leaves the element unchanged; otherwise the attribute is removed and
 * replaced with the mapped type attributes.
 */
private void fixupDataTypes(IXml envelope, IXml result, TypeMapping tm) throws SOAPException {
    String bsDataType = null;
    if (result == null
            || (bsDataType = result.getAttribute("DataType")) == null
            || bsDataType.length() == 0)
        return;

    result.removeAttribute("DataType");
    addStandardDataTypes(bsDataType, result, tm);
}

/**
 * Copies every attribute that the type mapping gives for this type name onto the element, under
 * its qualified name.
 */
private void addStandardDataTypes(String bsDataType, IXml elem, TypeMapping tm)
        throws SOAPException {
    List dts = tm.getStandardTypes(bsDataType);
    Iterator i = dts.iterator();
    while (i.hasNext()) {
        Attribute attr = (Attribute) i.next();
        elem.setAttribute(attr.getQualifiedName(), attr.getValue());
    }
}

public String getMethodName() {
    return methodName;
}

/**
 * Strips the configured prefix from the target URI; with prefix "abc/", the URI "abc/Orders" gives
 * "Orders". Returns null on an invalid instance.
 */
public String getTargetModel() {
    return isValid() ? targetURI.substring(URI_PREFIX.length()) : null;
}

public boolean isValid() {
    if (faultEx == null) {
        return true;
    }
    return false;
}

/**
 * The mere presence of a SOAPAction header counts, even when its value is empty.
 */
static boolean hasActionHeader(HttpServletRequest req) {
    if (req.getHeader("SOAPAction") != null) {
        return true;
    }
    return false;
}

/**
 * Every envelope built here binds the SOAP-ENV prefix itself, so fault and response bodies can use
 * it.
 */
private static IXml newEnvelope() {
    IXml envelope = XmlUtil.create("SOAP-ENV:Envelope");
    envelope.setAttribute("xmlns:SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    return envelope;
}

/**
 * The encoding style and the SOAP-ENC prefix are declared only for RPC styles whose request used
 * SOAP encoding.
 */
private static IXml newResponseEnvelope(int style,String encodingStyle) {
    IXml envelope = newEnvelope();
    if ( style != 2 
                && encodingStyle != null && encodingStyle.equals(Constants.NS_URI_SOAP_ENC)) {
        envelope.setAttribute(StringUtil.strcat("SOAP-ENV", ":", Constants.ATTR_ENCODING_STYLE), 
                                Constants.NS_URI_SOAP_ENC);
        envelope.setAttribute(StringUtil.strcat("xmlns", ":", Constants.NS_PRE_SOAP_ENC), 
                                Constants.NS_URI_SOAP_ENC);
    }
    return envelope;
}

/**
 * Carries a fault code, used as an index into faultNames, together with its text; getSOAPFault
 * turns it into a fault element.
 */
static class FaultException extends WrappedException {

    int code;
    String text;
    /**
     * Instance that raised the fault, so a caller catching it from the constructor can still reach
     * that instance.
     */
    final SOAPUtil util;

    FaultException(SOAPUtil util, int code, String text) {
        super(text);
        this.util = util;
        this.code = code;
        this.text = text;
    }
    FaultException(SOAPUtil util, int code, Throwable thr) {
        super(thr);
        this.util = util;
        this.code = code;
        // With a cause, the fault text is the cause's toString.
        text = thr.toString();
    }

    int getCode() {
        return code;
    }
    String getText() {
        return text;
    }

}

}
