package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

/**
 *	Builds a Variable who's instantiate method returns a 
 *	JMSMessageHelper object.  The helper object is used to
 *	construct an outgoing message.
 *		
 */
public class JMSMessageBuilder implements WebAppBuilder {
	/**
	 * Every generated variable and method name starts with the Name input, so each call needs its
	 * own Name.
	 */
	@Override
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {

		String builderName = builderInputs.getString("Name", null);
		String jmsSessionBuilderName = builderInputs.getString("JMSSessionBuilder", null);
		String messageType = builderInputs.getString("MessageType", null);
		String messageSource = builderInputs.getString("MessageSource", null);
		
		// JMS Message Headers
		String deliveryMode = builderInputs.getString("DeliveryMode", "Persistent");
		// When the inputs are unset, priority falls back to "4" and expiration to "0", as delivery
		// mode falls back to "Persistent".
		String messagePriority = builderInputs.getString("MessagePriority", "4");
		String messageExpiration = builderInputs.getString("MessageExpiration", "0");
		String jmsType = builderInputs.getString("JMSType", null);
		String jmsCorrelationID = builderInputs.getString("JMSCorrelationID", null);
		String jmsReplyTo = builderInputs.getString("JMSReplyTo", null);		
		
		// Create Variable
		Variable variable = webApp.addLinkedObjectVariable(builderName, 
			"com.valvatia.builders.webapp.methods.JMSMessageHelper");
		
		// Create method to instantiate JMSMessageHelper
		String constructorMethodName = builderName+"_createHelper";
		Method method = webApp.addMethod(constructorMethodName);
		String methodBody = "{\n    JMSMessageHelper helper = new JMSMessageHelper(\"";
		methodBody += builderName + "\", ";
		// The session builder name goes through generateIndirectReference as a String, so the
		// helper receives the value it resolves to.
		methodBody += webApp.generateIndirectReference(jmsSessionBuilderName, "String");
		methodBody += ");\n    return helper;\n}\n";		
		method.setReturnType("Object");
		method.setBody(methodBody);
		method.addImport("com.valvatia.builders.webapp.methods.JMSMessageHelper");
		method.setHidden(true);
		
		// Register constructor method with variable
		variable.setInstantiateMethod(constructorMethodName);
		
		// Generate methods that return Message Source reference
		String methodName = builderName+"_getMessageSource";
		Method sourceMethod = webApp.addMethod(methodName);
		sourceMethod.setReturnType("Object");
		methodBody = "{\n    return ";
		// MessageType has no default and equals is called on it directly, so it must be set. Text
		// messages get the source as a String; any other type gets it as an Object.
		if (messageType.equals("Text"))	
			methodBody += webApp.generateIndirectReference(messageSource, "String");
		else
			methodBody += webApp.generateIndirectReference(messageSource, "Object");
		methodBody += ";\n}\n";
		sourceMethod.setBody(methodBody);
		sourceMethod.setHidden(true);
		
		// Generate param method for each input parameter
		IXml params = builderInputs.getXml("MessageProperties", null);
		// With no MessageProperties the count stays 0, and the count method is still generated and
		// returns 0.
		int count = 0;
		if (params != null)
			count = generateParameterMethods(builderName, webApp, params);
		
		// Generate method which returns param count
		generateParamCountMethod(builderName, webApp, count);
		
		// Generate methods for all of the Messaage Type variables
		generateAccessor(builderName, webApp, "MessageType", messageType);
		generateAccessor(builderName, webApp, "DeliveryMode", deliveryMode);
		generateAccessor(builderName, webApp, "MessagePriority", messagePriority);
		generateAccessor(builderName, webApp, "MessageExpiration", messageExpiration);
		generateAccessor(builderName, webApp, "JMSType", jmsType);
		generateAccessor(builderName, webApp, "JMSCorrelationID", jmsCorrelationID);
		generateAccessor(builderName, webApp, "JMSReplyTo", jmsReplyTo);
						
	}
	
	/**
	 *	Generate a method which returns a specific value used to initialize the 
	 *	message header.
	 */
	private void generateAccessor(String builderName, WebApp webApp,
	String inputName, String input) {
		String methodName = StringUtil.strcat(builderName, "_get", inputName);
		Method method = webApp.addMethod(methodName);
		method.setReturnType("String");
		String deref;
		// A blank or all-whitespace input becomes the literal "" instead of an indirect reference.
		// A null input is passed through to generateIndirectReference.
		if ((input != null) && (input.trim().length() == 0))
			deref = "\"\"";
		else
			deref = webApp.generateIndirectReference(input, "String");
		String methodBody = "{\n    return "+deref+";\n}\n";
		method.setBody(methodBody);
		method.setHidden(true);		
	}

	/**
	 *	Given a set of message properties, generate a method for each
	 *	that returns a SimpleNameValuePair object. Returns the number of
	 *	methods generated.
	 */
	private int generateParameterMethods(String builderName,
	WebApp webApp, IXml params) {
		List children = params.getChildren();
		Iterator iterator = children.iterator();
		int count = 0;
		while (iterator.hasNext()) {
			IXml param = (IXml)iterator.next();
			
			// Get the params values
			String name = param.getText("Name");
			String type = param.getText("Type");
			String value = param.getText("Value");
			
			// The pre-increment numbers parameters from 1. Three children give _getParameter1 to
			// _getParameter3 and a count of 3, which matches _getParameterCount.
			generateParamMethod(builderName, webApp, ++count, name, type, value);
		}
		return count;
	}
	
	/**
	 *  Generates a method for a specfic parameter returning a 
	 *	SimpleNameValuePair object.
	 */ 
	private void generateParamMethod(String builderName, WebApp webApp, int count,
	String name, String type, String value) {
		String methodName = builderName + "_getParameter" + count;
		Method method = webApp.addMethod(methodName);
		String methodBody = "{\n    SimpleNameValuePair nvp = new SimpleNameValuePair(\"";
		// Name and Type are pasted into the generated source as string literals, so they must not
		// contain quotes or backslashes. The pair's value is type + ":" + resolved value; type
		// "int" with a value resolving to "5" gives "int:5".
		methodBody += name + "\", \"" + type + "\" + \":\" + ";
		methodBody += webApp.generateIndirectReference(value, "String");
		methodBody += ");\n    return nvp;\n}\n";
		method.setReturnType("Object");
		method.setBody(methodBody);
		method.addImport("com.valvatia.util.SimpleNameValuePair");
		method.setHidden(true);
	}
	
	/**
	 *	Generates a method that returns a hardcoded count of the 
	 *  generated parameter methods.
	 */
	private void generateParamCountMethod(String builderName, WebApp webApp,
	int count) {
		String methodName = builderName + "_getParameterCount";
		Method method = webApp.addMethod(methodName);
		// The count is fixed when the method is generated, for example "return new Integer(3);".
		String methodBody = "{\n    return new Integer("+count+");\n}\n";
		method.setReturnType("Object");
		method.setBody(methodBody);
		method.setHidden(true);
	}

}
