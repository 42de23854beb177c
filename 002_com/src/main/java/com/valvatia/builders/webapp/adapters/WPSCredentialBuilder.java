/*
 * Generates a web-app method that builds a credential object and registers a linked Java object
 * that calls it for its instance. doBuilderCall validates inputs, picks the class to instantiate,
 * adds the method with a body chosen by whether the type is JAAS, then adds the linked object.
 * JAAS calls create a plain credential and need no resource name. Every other type creates a vault
 * set up with the slot type and resource name.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import javax.servlet.http.HttpServletRequest;

/**
 * Creates the method that instantiates a credential (or credential vault)
 * and a linked Java object that uses it.
 */
public class WPSCredentialBuilder implements WebAppBuilder
{
    private static final String CREDENTIAL_VAULT_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialVaultBase";
    private static final String CREDENTIAL_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialBase";
    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs input)
    {
        String name = input.getString("Name", null);
        // The type string is pasted into generated code as a Java expression, so the default names
        // a constant rather than a quoted value.
        String credentialType = input.getString("Type", "CredentialVault.PORTLET_PRIVATE_SLOT");
        boolean jaas = "JAAS".equals(credentialType);
        if ( jaas )
        	call.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("WPSCredentialBuilder.JAAS_only_in_WP_4") );

        String resourceName = input.getString("ResourceName", null);
        // A missing resource name for a non-JAAS type stops the call before any method or linked
        // object is added.
        if ( !jaas && (resourceName == null || resourceName.length() == 0) )
        {
            call.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("WPSCredentialBuilder.Missing_input__ResourceName"));
            return;
        }
                 
        // Example: Name "Mail" gives method instantiateMethod_Mail and linked object
        // Credential_Mail.
        String methodName = "instantiateMethod_" + name;
        String varName = "Credential_" + name;
        
        String credentialClassName = getCredentialClass( genContext, jaas );
        Method webappMethod = webApp.addMethod(methodName);
        webappMethod.setReturnType("Object");
        // The wildcard import lets the body name CredentialVault, Credential and the default
        // classes by their simple names.
        webappMethod.addImport("com.valvatia.methods.adapters.credentials.*");
        if ( jaas )
        	webappMethod.setBody(getCredentialMethod(credentialClassName));
        else
        	webappMethod.setBody(getCredentialVaultMethod(credentialType, resourceName, credentialClassName));
        
        addLinkedObject(genContext, call, varName, jaas, methodName);
    }

	private void addLinkedObject(GenContext genContext, BuilderCall call, String varName, boolean jaas, String methodName) {
		LinkedJavaObject linkedObject = new LinkedJavaObject(call, genContext);
        linkedObject.setName(varName);
        // The linked object's declared class is always one of the two fixed base classes, even
        // when getCredentialClass picked another class for the method body.
        if ( jaas )
        	linkedObject.setClassName( CREDENTIAL_CLASS_NAME );
        else
        	linkedObject.setClassName( CREDENTIAL_VAULT_CLASS_NAME );
        linkedObject.setInstantiateMethod(methodName);
        
        linkedObject.invokeBuilder();		
	}


	/**
	 * Example: type CredentialVault.PORTLET_PRIVATE_SLOT, resource "Mail" and class
	 * CredentialVaultBase yield a body that calls
	 * setSlotType(CredentialVault.PORTLET_PRIVATE_SLOT) and setResourceName("Mail") before
	 * returning the vault. The resource name is quoted; the type is not.
	 */
	private String getCredentialVaultMethod(String type, String resourceName, String className) {
		String vault = "{\n   CredentialVault credentialVault = new " + className + "();\n" + 
		"   credentialVault.setSlotType(" + type + ");\n" + 
		"   credentialVault.setResourceName(\"" + resourceName + "\");\n" +
		"   return credentialVault;\n}";

		return vault;
	}


	private String getCredentialMethod(String className) {
		String cred = "{\n   Credential credential = new " + className + "();\n" + 
		"   return credential;\n}";

		return cred;
	}


	/**
	 * Uses the "wpf.credential.vault.handler" request attribute when the generation context holds
	 * an HttpServletRequest. In every other case it uses CredentialBase for JAAS and
	 * CredentialVaultBase otherwise. The attribute must
	 * be a String.
	 */
	private static String getCredentialClass(GenContext genContext, boolean jaas) {
		// Simple names resolve through the wildcard import added to the generated method.
		String className = jaas ? "CredentialBase" : "CredentialVaultBase";
        Object reqObj = null;
		if ( genContext != null )
			reqObj = genContext.getAttribute( "BS_HTTPRequest" );
		// A null genContext, or a missing or non-request attribute, keeps the default name.
		if ( reqObj != null && reqObj instanceof HttpServletRequest )
		{
			HttpServletRequest req = (HttpServletRequest)reqObj;
    		String tmp = (String)req.getAttribute( "wpf.credential.vault.handler" );
    		if ( tmp != null )
    			className = tmp; 
		}
		return className;
	}
}
