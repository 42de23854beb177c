package com.valvatia.xml.soap;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * A SOAPFaultException is thrown anytime a service encounters an exception
 * and returns a SOAP response indicate a fault has occured. The body of the
 * SOAP fault response is represented by an IXml document (see the getSOAPFaultBody
 * method below). This provides a method of printing out the fault directly rather than
 * the default RuntimeException stack trace.
 *
 */
public class SOAPFaultException extends RuntimeException implements SOAPConstants {
	
    /**
     * Client and Server SOAP fault codes; Server is the default fault code.
     */
	public final static String FAULT_CODE_CLIENT = "SOAP-ENV:Client";//$NON-NLS-1$
	public final static String FAULT_CODE_SERVER = "SOAP-ENV:Server";//$NON-NLS-1$
	
    /**
     * Fully qualified name of the SOAP fault
     */
    protected static final String SOAP_FAULT =  "SOAP-ENV:Fault";//$NON-NLS-1$
    
    /**
     * the 'faultcode' of a SOAP fault
     */
    protected String faultCode = "";//$NON-NLS-1$
    
    /**
     * the 'faultstring' of a SOAP fault
     */
    protected String faultString = "";//$NON-NLS-1$
    
    /**
     * the 'faultactor' of a SOAP fault
     */
    protected String faultActor = "";//$NON-NLS-1$
    
    /**
     * the text of the 'detail' element of a SOAP fault
     */
    protected String detail = null;
    private IXml detailXml = null;

    /**
     * @param code
     * @param faultString
     * @param actor
     * @param detail
     */
    public SOAPFaultException(
        String code,
        String faultString,
        String actor,
        String detail) {

        // A null code becomes the Server code, and null string and actor become "", so the fault
        // body always gets text for all three children.
        this.faultCode = (code == null) ? FAULT_CODE_SERVER : code;
        this.faultString = (faultString == null) ? "" : faultString;//$NON-NLS-1$
        this.faultActor = (actor == null) ? "" : actor;//$NON-NLS-1$
        this.detail = detail;
    }

    /**
     * @param code
     * @param faultString
     * @param actor
     */
    public SOAPFaultException(String code, String faultString, String actor) {
        // This form leaves detail null, so no detail element is written unless addDetail is used.
        this.faultCode = (code == null) ? FAULT_CODE_SERVER : code;
        this.faultString = (faultString == null) ? "" : faultString;//$NON-NLS-1$
        this.faultActor = (actor == null) ? "" : actor;//$NON-NLS-1$
    }
    
    /**
     * Adds an item to the <detail> element of the fault, creating the
     * <detail> element on the first call. All items added through this method
     * end up in that single <detail> element.
     *
     * @param detailItem element to add to the SOAP fault <detail> element
     */
    public void addDetail(IXml detailItem) {
        // Created on the first call only, so every item goes into one shared detail element.
        if (detailXml == null) {
            detailXml = XmlUtil.create("detail");//$NON-NLS-1$
        }
        detailXml.addChildElement(detailItem);
    }

    /**
     * Create a complete SOAP fault body.  The element will be populated as
     * nested below the <SOAP-ENV:Body> elemnt.
     *
     * @return IXml representation of this SOAP fault
     */
    public IXml getSOAPFaultBody() {
        IXml x = XmlUtil.create(SOAP_FAULT);
        // The prefix is declared on the Fault element itself so that SOAP-ENV names resolve
        // wherever the fault is inserted.
        x.setAttribute("xmlns:SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");//$NON-NLS-1$
        x.addChildWithText("faultcode", faultCode);//$NON-NLS-1$
        x.addChildWithText("faultstring", faultString);//$NON-NLS-1$
        x.addChildWithText("faultactor", faultActor);//$NON-NLS-1$
        // Items added with addDetail take precedence; when both are set, the detail string is not
        // written.
        if (detailXml != null) {
            x.addChildElement(detailXml);
        } else if (detail != null) {
            // An empty string gives an empty detail element; a null string gives no detail element
            // at all.
            if (detail.length() == 0) {
                x.addChildElement("detail");//$NON-NLS-1$
            } else {
                x.addChildWithText("detail", detail);//$NON-NLS-1$
            }
        }
        return x;
    }

    /**
     * Implemented to return the SOAP fault string.
     *
     * @see java.lang.Throwable#getMessage()
     * @return the fault string
     */
    public String getMessage() {
        // Never null, since the constructors replace null with "".
        return faultString;
    }
    
    public String toString() {
        // Builds a new fault XML tree on every call.
        return getSOAPFaultBody().toString();
    }

}
