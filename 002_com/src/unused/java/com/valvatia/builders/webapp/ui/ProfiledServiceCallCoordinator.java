/*
 * Switches a profiled service call builder editor between four call types, WSDL, SOAP, HTTP and
 * Local, by showing only the inputs each type uses. Every switch first hides the whole invis list
 * and shows Timeout and the basic-auth inputs, then shows the type's own list. For types with
 * headers or cookies, it then picks between the table input and its _String counterpart from the
 * matching InputStyle value. New calls get WSDL and table defaults. Reopened calls and
 * ServiceCallType changes apply the stored type again, while InputStyle changes toggle only their
 * own pair.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ProfiledServiceCallCoordinator
    extends WebAppBaseCoordinator {
    
    public String initializeInputs( boolean newCall ) {
        
        // Defaults are stored before setVisibilityForWSDL runs, so its InputStyle lookups read
        // "Table".
        if (newCall) {
            context.findInputDefinition("ServiceCallType").setString("WSDL");

            context.findInputDefinition("HTTP_RequestType").setString("POST");
            
            context.findInputDefinition("SOAPHeadersInputStyle").setString("Table");
            context.findInputDefinition("HTTPHeadersInputStyle").setString("Table");
            context.findInputDefinition("CookiesInputStyle").setString("Table");
            
            setVisibilityForWSDL();
        } else {
            // A stored type other than the four handled values leaves visibility as it is; only
            // Local is matched regardless of case.
            String type = context.findInputDefinition("ServiceCallType").getString();
            if (type.equals("WSDL")) {
                setVisibilityForWSDL();
            } else if (type.equals("SOAP")) {
                setVisibilityForSOAP();
            } else if (type.equals("HTTP")) {
                setVisibilityForHTTP();
            } else if (type.equalsIgnoreCase("Local")) {
                setVisibilityForLocal();
            }
        }

        return null;
    }

    /**
     * Inputs shown for WSDL; the table forms of headers and cookies listed here may be hidden
     * again by the style setters that run afterwards.
     */
    private static String[] wsdlvis = { "Args", "WSDL_URL", "WSDL_DesiredOperation", 
                                        "DesignTimeOnly", "WSDL_BasicAuthUser", 
                                        "WSDL_BasicAuthPasswd", 
                                        "SOAPHeaders", "HTTPHeaders", "Cookies",
                                        "OverrideURL", "OverrideHost", 
                                        "OverridePort",
                                        "SOAPHeadersInputStyle",
                                        "HTTPHeadersInputStyle",
                                        "CookiesInputStyle" };
    private static String[] soapvis = {
        "URL", "Args", "ReplyType", "MethodName", 
        "MethodNamespaceURI", "SchemaNamespaceURI", "SOAPAction",
        "LiteralData",
        "SOAPHeaders", "HTTPHeaders", "Cookies",
        "SOAPHeadersInputStyle", "HTTPHeadersInputStyle",
        "CookiesInputStyle" };
    private static String[] httpvis = { 
        "URL", "Args", "HTTP_RequestType", 
        "HTTPHeaders", "Cookies", "ForceContentType",
        "HTTPHeadersInputStyle",
        "CookiesInputStyle" };
    /**
     * Local shows none of the header, cookie or style inputs, so those stay hidden from invis.
     */
    private static String[] localvis = { 
        "WSDL_DesiredOperation", 
        "Args", "LocalServiceModelPath" };

    /**
     * Every input any type can show, hidden before each type's list is applied so inputs of the
     * previous type do not stay visible. LocalServiceModelProfile, Args_String and ArgsInputStyle
     * appear in no show list, so they are hidden for every type.
     */
    private static String[] invis = { "URL", "Args", "ReplyType", "WSDL_URL", 
                                        "DesignTimeOnly",
                "WSDL_DesiredOperation", "WSDL_BasicAuthUser", 
                "WSDL_BasicAuthPasswd", 
                "LocalServiceModelPath", "LocalServiceModelProfile",
                "MethodName", "MethodNamespaceURI", "SchemaNamespaceURI", 
                "SOAPAction", "LiteralData",
                "SOAPHeaders", "HTTP_RequestType", "HTTPHeaders", "Cookies",
                "ForceContentType",
                "OverrideURL", "OverrideHost", "OverridePort",
                "Args_String", "SOAPHeaders_String",
                "HTTPHeaders_String",
                "Cookies_String",
                "ArgsInputStyle","SOAPHeadersInputStyle","HTTPHeadersInputStyle",
                "CookiesInputStyle"};
    
    /**
     * Returns true only for the four names handled here, and for ServiceCallType only when its new
     * value is a known type.
     */
    public boolean processInputChange( DynamicBuilderInputDefinition changed ) {
        boolean didSomething = false;
        if (changed.getName().equals("ServiceCallType")) {
            didSomething = changedType(changed);
        } else if (changed.getName().equals("SOAPHeadersInputStyle")) {
            setSOAPHeadersStyle(changed.getString());
            didSomething = true;
        } else if (changed.getName().equals("HTTPHeadersInputStyle")) {
            setHTTPHeadersStyle(changed.getString());
            didSomething = true;
        } else if (changed.getName().equals("CookiesInputStyle")) {
            setCookiesStyle(changed.getString());
            didSomething = true;
        }
        return didSomething;
    }

    private boolean changedType(DynamicBuilderInputDefinition changed) {
        boolean didSomething = false;
        // Compared exactly; an unrecognized value returns false and changes nothing.
        if (changed.getString().equals("WSDL")) {
            setVisibilityForWSDL();
            didSomething = true;
        } else if (changed.getString().equals("SOAP")) {
            setVisibilityForSOAP();
            didSomething = true;
        } else if (changed.getString().equals("HTTP")) {
            setVisibilityForHTTP();
            didSomething = true;
        } else if (changed.getString().equalsIgnoreCase("Local")) {
            setVisibilityForLocal();
            didSomething = true;
        }
        return didSomething;
    }
                    
    private void setVisibilityForWSDL() {
        // Hiding comes first so the show loop below wins for inputs that are in both lists.
        setMostInvisible();
        for (int i=0; i<wsdlvis.length; i++) {
            setVisible(wsdlvis[i],true);
        }
        DynamicBuilderInputDefinition bdef = null;
        bdef = context.findInputDefinition("SOAPHeadersInputStyle");
        // A missing style input falls back to the table form.
        setSOAPHeadersStyle( (bdef == null) ? "Table" : bdef.getString());
        bdef = context.findInputDefinition("HTTPHeadersInputStyle");
        setHTTPHeadersStyle( (bdef == null) ? "Table" : bdef.getString());
        bdef = context.findInputDefinition("CookiesInputStyle");
        setCookiesStyle( (bdef == null) ? "Table" : bdef.getString());
    }

    private void setSOAPHeadersStyle(String newvalue) {
        boolean toggle = true;
        if (newvalue != null) {
            // A null style shows the table form, and any value other than exactly "Table" shows
            // the _String form, so "table" selects the string form.
            toggle = newvalue.equals("Table");
        }
        // Expects both SOAPHeaders and SOAPHeaders_String to be defined in the context.
        context.findInputDefinition("SOAPHeaders").setVisible(toggle);
        context.findInputDefinition("SOAPHeaders_String").setVisible(!toggle);
    }

    private void setHTTPHeadersStyle(String newvalue) {
        boolean toggle = true;
        if (newvalue != null) {
            toggle = newvalue.equals("Table");
        }
        context.findInputDefinition("HTTPHeaders").setVisible(toggle);
        context.findInputDefinition("HTTPHeaders_String").setVisible(!toggle);
    }
    
    private void setCookiesStyle(String newvalue) {
        boolean toggle = true;
        if (newvalue != null) {
            toggle = newvalue.equals("Table");
        }
        context.findInputDefinition("Cookies").setVisible(toggle);
        context.findInputDefinition("Cookies_String").setVisible(!toggle);
    }
 
    private void setVisibilityForSOAP() {
        setMostInvisible();
        for (int i=0; i<soapvis.length; i++) {
            setVisible(soapvis[i],true);
        }
        DynamicBuilderInputDefinition bdef = null;        
        bdef = context.findInputDefinition("SOAPHeadersInputStyle");
        setSOAPHeadersStyle( (bdef == null) ? "Table" : bdef.getString());
        bdef = context.findInputDefinition("HTTPHeadersInputStyle");
        setHTTPHeadersStyle( (bdef == null) ? "Table" : bdef.getString());
        bdef = context.findInputDefinition("CookiesInputStyle");
        setCookiesStyle( (bdef == null) ? "Table" : bdef.getString());
    }

    private void setVisibilityForHTTP() {
        setMostInvisible();
        for (int i=0; i<httpvis.length; i++) {
            setVisible(httpvis[i],true);
        }
        DynamicBuilderInputDefinition bdef = null;
        // SOAP header style is not applied here, so both SOAPHeaders and SOAPHeaders_String stay
        // hidden for HTTP.
        bdef = context.findInputDefinition("HTTPHeadersInputStyle");
        setHTTPHeadersStyle( (bdef == null) ? "Table" : bdef.getString());
        bdef = context.findInputDefinition("CookiesInputStyle");
        setCookiesStyle( (bdef == null) ? "Table" : bdef.getString());
    }

    private void setVisibilityForLocal() {
        setMostInvisible();
        // Hides again the Timeout and basic-auth inputs that setMostInvisible just showed; Local
        // is the only type without them.
        setVisible("Timeout",false);
        setVisible("BasicAuth_Username",false);
        setVisible("BasicAuth_Password",false);
        for (int i=0; i<localvis.length; i++) {
            setVisible(localvis[i],true);
        }
    }

    private void setMostInvisible() {
        for (int i=0; i<invis.length; i++) {
            setVisible(invis[i],false);
        }        
        setVisible("Timeout",true);
        setVisible("BasicAuth_Username",true);
        setVisible("BasicAuth_Password",true);
    }

    private void setVisible(String name, boolean value) {
        DynamicBuilderInputDefinition def 
            = context.findInputDefinition(name);
        // Names with no definition in the context are skipped.
        if ( def != null ) {
            def.setVisible(value);
        }
    }
}
