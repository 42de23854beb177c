/*
 * Generates a method that builds a credential storage object for a named resource and registers it
 * as a linked Java object created by that method. doBuilderCall checks the ResourceName input,
 * adds the method with a generated body, and then invokes the linked Java object builder pointing
 * at it. Both generated names come from the Name input.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * Builds the credential storage linked java object.
 */
public class CredentialBuilder implements WebAppBuilder {
	private static final String CREDENTIAL_STORAGE_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialStorage";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext,
	 *      com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall,
	 *      com.valvatia.generation.BuilderInputs)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		String builderName = builderInputs.getString("Name", null);
		String resourceName = builderInputs.getString("ResourceName", null);

		// A missing or empty resource name adds one error, and neither the method nor the linked
		// object is generated.
		if (resourceName == null || resourceName.length() == 0) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
					.getString("CredentialBuilder.Missing_input__ResourceName"));
			return;
		}

		// A Name of Login gives instantiateMethod_Login for the method and Credential_Login for
		// the linked object.
		String instantiateMethod = "instantiateMethod_" + builderName;
		String ljoName = "Credential_" + builderName;
		Method method = webApp.addMethod(instantiateMethod);

		method.setReturnType("Object");
		// The wildcard import lets the generated body use the CredentialStorage and
		// CredentialStorageClassFactory short names.
		method.addImport("com.valvatia.methods.adapters.credentials.*");

		method.setBody(getCredentialMethod(resourceName));

		addLinkedObject(genContext, builderCall, ljoName, instantiateMethod);
	}

	private void addLinkedObject(GenContext genContext,
			BuilderCall builderCall, String ljoName, String instantiateMethod) {
		LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);

		ljo.setName(ljoName);
		ljo.setClassName(CREDENTIAL_STORAGE_CLASS_NAME); 
		ljo.setInstantiateMethod(instantiateMethod);
		ljo.invokeBuilder();
	}

	/**
	 * The resource name is embedded as a Java string literal in the generated body, which returns
	 * the configured storage as the method's Object result.
	 */
	private String getCredentialMethod(String resourceName) {
		// escape for use inside a generated Java string literal
		String escapedName = resourceName.replace("\\", "\\\\").replace("\"", "\\\"");
		String body = "{\n"
				+ "    CredentialStorage storage = CredentialStorageClassFactory.getCredentialStorage();\n"
				+ "    storage.setResourceName(\"" + escapedName + "\");\n"
				+ "    return storage;\n" + "}\n";

		return body;
	}
}
