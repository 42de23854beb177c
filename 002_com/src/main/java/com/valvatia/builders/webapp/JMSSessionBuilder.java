/*
 * Registers a run-time JMS session object with the generated web application. It records the
 * builder name in a list kept on the WebApp, adds a linked variable whose instantiate method
 * constructs a JMSSessionHelper from the builder inputs, and adds three hidden accessors for the
 * JNDI URL, principal and credentials. Most inputs go into the generated source through
 * webApp.generateIndirectReference; the builder name and destination type are written as quoted
 * literals instead.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Vector;

/**
 *  Builds a JMSSession variable whose instantiate method is
 *	a JMSSessionHelper object configured during run-time
 *
 */

public class JMSSessionBuilder implements WebAppBuilder {

	/**
	 * Property key under which the WebApp holds a Vector of the names of the session builders
	 * called so far in this generation; it is public so the list can be looked up by this key.
	 */
	public static final String JMS_SESSION_BUILDER_NAMES = "JMSSessionBuilderNames";

	@Override
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {
		
		// Get inputs
		String builderName = builderInputs.getString("Name", null);
		String connectionFactory = builderInputs.getString("ConnectionFactory", null);
		// With no factory input, a warning goes to standard output and a fixed default factory
		// name is used, so the generated constructor never gets a null factory reference.
		if (connectionFactory == null) {
			System.out.println(Messages.getString("JMSSessionBuilder.JMS_Connection_Factory_not_specified_-_defaulting_to_appserver_specific_factory_4"));
			connectionFactory = "weblogic.jms.ConnectionFactory";
		}
		
		// retrieve set of JMSSessionBuilder Names
		Vector vec = (Vector) webApp.getProperty(JMS_SESSION_BUILDER_NAMES);
		// The first session builder call creates and stores the Vector; later calls append to the
		// same instance held by the WebApp, so names build up in call order. A repeated name is
		// appended again, not skipped.
		if (vec == null) {
			vec = new Vector();
			vec.addElement(builderName);
			webApp.putProperty(JMS_SESSION_BUILDER_NAMES, vec);
		} else {
			vec.addElement(builderName);
		}

		// Defaults to "Queue"; this value is quoted verbatim as the last constructor argument
		// rather than passed through generateIndirectReference.
		String destinationType = builderInputs.getString("DestinationType", "Queue");
		
		// JNDI Information
		String contextFactory = builderInputs.getString("ContextFactory", null);
		String jndiURL = builderInputs.getString("JNDIURL", null);
		String jndiPrincipal = builderInputs.getString("JNDIPrincipal", null);
		String jndiCreds = builderInputs.getString("JNDICredentials", null);
		// Unobscure the jndi Creds if necessary
		if (jndiCreds != null && jndiCreds.startsWith("{obs}")) {
			// Only values that begin with the {obs} marker are converted: the prefix is skipped by
			// BSConfig.OBSCURED_VALUE_PREFIX_LEN characters and the rest goes to
			// BSConfig.unObscureValue. Any other value, including null, passes through unchanged.
			jndiCreds =
				BSConfig.unObscureValue(
					jndiCreds.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
		}
				
		String destinationName = builderInputs.getString("DestinationName", null);
		
		// Connection credentials
		String username = builderInputs.getString("ConnectionUsername", null);
		String password = builderInputs.getString("ConnectionPassword", null);
		// Unobscure the password if necessary
		if (password != null && password.startsWith("{obs}")) {
			// The connection password gets the same {obs} handling as the JNDI credentials above.
			password =
				BSConfig.unObscureValue(
					password.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
		}

		// Create Variable
		Variable variable =webApp.addLinkedObjectVariable(builderName,
				"com.valvatia.builders.webapp.methods.JMSSessionHelper");
	
		// Create method to instantiate JMSSessionHelper
		String constructorMethodName = builderName+"_createHelper";
		Method method = webApp.addMethod(constructorMethodName);		
		// The arguments appended below must follow the JMSSessionHelper constructor's order: name,
		// connection factory, destination, context factory, delivery mode, priority, expiration,
		// username, password, destination type.
		String methodBody = "{\n    JMSSessionHelper helper = new JMSSessionHelper(";
		
		// Message header defaults
		String deliveryMode = builderInputs.getString("DeliveryMode", "Persistent");
		// Priority defaults to "4" and expiration to "0"; both stay strings and are passed to the
		// helper as String references.
		String messagePriority = builderInputs.getString("MessagePriority", "4");
		String messageExpiration = builderInputs.getString("MessageExpiration", "0");		
		
		// Construction JMSSessionHelper - Add accessor method name as string
		methodBody += "\""+builderName+"\"";
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(connectionFactory, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(destinationName, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(contextFactory, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(deliveryMode, "String");							
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(messagePriority, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(messageExpiration, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(username, "String");
		methodBody += ", ";
		methodBody += webApp.generateIndirectReference(password, "String");		
		// Closes the constructor call with the quoted destination type and returns the helper;
		// unlike the accessor bodies below, this body has no trailing newline.
		methodBody += ", \""+destinationType+"\");\n    return helper;\n}";
		method.setReturnType("Object");
		method.setBody(methodBody);
		method.addImport("com.valvatia.builders.webapp.methods.JMSSessionHelper");	
		method.setHidden(true);									
		
		// Register constructor method with variable
		variable.setInstantiateMethod(constructorMethodName);
		
		// Create a helper method which returns the JNDI URL	
		String methodName = builderName+"_getJNDIURL";
		Method jndiMethod = webApp.addMethod(methodName);
		jndiMethod.setReturnType("String");
		methodBody = "{\n    return ";		
		// A null or empty URL produces a generated method that returns the literal null, so
		// generateIndirectReference is only called for non-empty input. The principal and
		// credentials accessors below follow the same pattern.
		if ((jndiURL != null) && (jndiURL.length() > 0))
			methodBody += webApp.generateIndirectReference(jndiURL, "String");
		else
			methodBody += "null";
		methodBody += ";\n}\n";
		jndiMethod.setBody(methodBody);		
		jndiMethod.setHidden(true);

		
		// Create another helper method which returns the JNDI Principal ID		
		methodName = builderName+"_getJNDIPrincipal";
				// Reuses the jndiMethod and methodBody locals; the URL accessor is already fully
				// configured, so its reference is no longer needed.
				jndiMethod = webApp.addMethod(methodName);
		jndiMethod.setReturnType("String");
		methodBody = "{\n    return ";
		if ((jndiPrincipal != null) && (jndiPrincipal.length() > 0))
			methodBody += webApp.generateIndirectReference(jndiPrincipal, "String");
		else
			methodBody += "null";
		methodBody += ";\n}\n";
		jndiMethod.setBody(methodBody);
		jndiMethod.setHidden(true);						
				
		// Create another helper method which returns the JNDI Credentials
		methodName = builderName+"_getJNDICredentials";
		jndiMethod = webApp.addMethod(methodName);
		jndiMethod.setReturnType("String");
		methodBody = "{\n    return ";
		if ((jndiCreds != null) && (jndiCreds.length() > 0))
			methodBody += webApp.generateIndirectReference(jndiCreds, "String");
		else
			methodBody += "null";
		methodBody += ";\n}\n";
		jndiMethod.setBody(methodBody);
		jndiMethod.setHidden(true);
		
	}
}
