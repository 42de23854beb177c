/*
 * Generates, inside a web application model, a data service that wraps the service methods of
 * another model: either one named method signature or, when consuming all, every service the
 * target model lists. doBuilderCall reads the inputs, checks that the target model exists and adds
 * the data service. For each operation it then runs createInputVars, addSchemas and
 * addExecuteMethods in that order, and ends with one makeHelper call. The fields hold per-call
 * state: the web app, the builder call, the helper name and the argument and reply name maps.
 * Earlier steps fill them and later steps read them. The generated execute methods pass values
 * through model variables and call the registered helper object's executeMethod by name.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.SchemaImpl;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.webapp.util.WebAppService;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;
import com.valvatia.xml.schema.SchemaUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implements the web-app builder callback; the fields hold the state of the call in progress, and
 * doBuilderCall overwrites them at the start of every call.
 */
public class ServiceConsumerBuilder implements WebAppBuilder {

	/**
	 * Web app being built; set first in doBuilderCall and used by every step that adds variables,
	 * schemas or methods.
	 */
	private WebApp webApp;
	/**
	 * Receives error messages, and is assigned to every element of each copied schema.
	 */
	private BuilderCall builderCall;
	/**
	 * Service name; in consume-all mode it is replaced by each operation's short method name in
	 * turn.
	 */
	private String name;

	/**
	 * Input variable names of the operation just processed; createInputVars rebuilds it and stores
	 * it into varnamesMap.
	 */
	private Vector varnamesForHelper;
	/**
	 * Maps each service method name to its Vector of input variable names; passed to the helper
	 * under Constants.ArgNames.
	 */
	private Hashtable varnamesMap;
	/**
	 * Maps each non-void service method name to its reply variable name; passed to the helper
	 * under Constants.ReplyName.
	 */
	private Hashtable replynamesMap;
	private String replyvarnameForHelper;
	/**
	 * Name under which the helper object is registered and which the generated methods call;
	 * computed once per call by getHelperLJOName.
	 */
	private String helperLJOName;
	private String profileName;
	/**
	 * Per-argument reference inputs, filled only in single-method mode; a null or empty entry
	 * means the value comes from the input group instead.
	 */
	private ArrayList argumentNames;
	/**
	 * True when every service of the target model is consumed rather than only the signature in
	 * Constants.MethodName.
	 */
	boolean consumeAll;
	
	
	/**
	 * Value of the arg_1_reference input, which makeHelper registers again as the indirect
	 * reference named reference.
	 */
	private String reference;
	
	
	public void doBuilderCall( GenContext genContext, WebApp app, BuilderCall bc, BuilderInputs inputs ) {
					
		this.webApp = app;
		this.builderCall = bc;
		
		this.name = inputs.getString( Constants.Name, null );
		String targetModel = inputs.getString( Constants.TargetModel, null );
		this.profileName = inputs.getString( Constants.ProfileName, null );
		this.consumeAll = inputs.getBoolean( Constants.ConsumeAll , false );
		String methodSignature = inputs.getString( Constants.MethodName, null );
		this.reference = inputs.getString("arg_1_reference", null);
		this.helperLJOName = getHelperLJOName( inputs );
		
		// With no explicit name, consume-all mode without a signature uses the helper name;
		// otherwise the short method name is used, e.g. GetOrders for a signature ending in
		// com.x.Svc.getOrders(int).
		if ("".equals(name) || name == null) {
		    name = (consumeAll && methodSignature == null) ? helperLJOName : getMethodName(methodSignature);
		}
		
		WebAppService was = null;
		// The target model must be known to the source model manager; otherwise an error naming it
		// is added and nothing, not even the data service, is generated.
		if (SourceModelManager.getManager().modelExists(targetModel)) {
			was = new WebAppService(targetModel, profileName);	
		} else {
			String msg = Messages.getString("ServiceConsumerBuilder.2"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, targetModel));
			return;
		}
		
		//create a DataService
		
		DataService dataService = app.addDataService(name);
		// Records the kind of service, the consumed model and, when non-empty, the profile on the
		// data service just added.
		dataService.putProperty("Type", "Service Consumer");
		dataService.putProperty("Model Name", targetModel);
		if (profileName != null && profileName.length() > 0) dataService.putProperty("Profile Name", profileName);

		//create a map of arg names structured by method name
		//update the map for each method processed
		
		this.varnamesMap = new Hashtable();
		// Both maps are recreated on each call, so method names from an earlier call never reach
		// this call's helper.
		this.replynamesMap = new Hashtable();
		
		// Single-method mode: a RuntimeException from the lookup is reported with the signature
		// and model, and generation stops after the data service was added.
		if (!consumeAll) {
			//check for actual data
			WebAppService.Service ser = null;
			try {
				ser = was.getService(methodSignature);
			} catch (RuntimeException e) {
			    String msg = Messages.getString("ServiceConsumerBuilder.1"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf( msg, methodSignature, targetModel));
				return;
			}
			
			
			// Collects one arg_N_reference input per argument, N from 1 to the argument count;
			// entries are null where the input is unset. With no arguments the list is not
			// rebuilt.
			if (ser.getArgCount() > 0) {
				argumentNames = new ArrayList();
				for (int i = 1; i <= ser.getArgCount(); i++) {
				    argumentNames.add(inputs.getString( "arg_" + i + "_reference", null));
				}
			}
			
			// The operation takes the service's own method name, while variables and methods are
			// named after name.
			ServiceOperation operation = dataService.addOperation(ser.getMethodName(), ser.getMethodName());
			
			// createInputVars must run before addExecuteMethods, whose single-XML-argument branch
			// reads the schema path of the argument variable created here.
			createInputVars(name, was, methodSignature, operation);
			
			//create all required schemas
			addSchemas(was, methodSignature);

			addExecuteMethods(name, app, was, methodSignature, operation);
		    makeHelper(inputs, app);
			
		} else {
		    // Consume-all mode: each service name becomes an operation named by its short method
		    // name, and name is overwritten each time, so makeHelper receives the last one.
		    // argumentNames is not filled here.
		    Iterator iter = was.getServiceNames().iterator();
		    while (iter.hasNext()) {
			    methodSignature = (String)iter.next();
			    name = getMethodName(methodSignature);
				
				ServiceOperation operation = dataService.addOperation(name, name);
				
				createInputVars(name, was, methodSignature, operation);
				
				//create all required schemas
				addSchemas(was, methodSignature);    
					
				addExecuteMethods(name, app, was, methodSignature, operation);
		    }
		    
		    // A single helper registration follows the loop and carries the maps filled for all
		    // operations.
		    makeHelper(inputs, app);
		    
		}
	}
	
	/**
	 * Method to get the method name without params/package names
	 */
	public static String getMethodName(String methodSignature) {
	    // Takes the text between the last space and the first parenthesis, e.g. "String
	    // com.x.Svc.getOrders(int)" gives "com.x.Svc.getOrders". It then keeps what follows the
	    // last dot and upper-cases its first letter, giving "GetOrders". A name without dots, such
	    // as "getOrders", is returned unchanged and not capitalised.
	    int p1 = methodSignature.lastIndexOf(' ') + 1;
	    int p2 = methodSignature.indexOf("(");
	    String result = methodSignature.substring(p1, p2);
	    //strip off package qualifiers
	    p1 = result.lastIndexOf('.');
	    if (p1 != -1) {
	        result = result.substring(p1 + 1);
	        result = StringUtil.ucFirstChar(result);
	    }
	    
	    return result;
	}
	
	/**
	 * Picks the helper name from the raw inputs: the explicit name if given; otherwise the short
	 * method name for a single method. When consuming all, it is the target model path after its
	 * first slash, e.g. "dir/sub/m" gives "sub/m", or the whole path when there is no slash, since
	 * indexOf returns -1.
	 */
	private String getHelperLJOName(BuilderInputs inputs) {
	    String name = inputs.getString( Constants.Name, null );
	    String targetModel = inputs.getString( Constants.TargetModel, null );
	    boolean consumeAll = inputs.getBoolean( Constants.ConsumeAll , false );
	    String methodSignature = inputs.getString( Constants.MethodName, null );
	    String result;
	    if (!consumeAll) {
	        if ("".equals(name) || name == null) {
	            name = getMethodName(methodSignature);
	        }
	        result = name;
	    } else {
	        if (!"".equals(name) && name != null) {
	            result = name;
	       } else {
	           int pos = targetModel.indexOf("/");
	           result = targetModel.substring(pos + 1);
	       }
	    }
	    return result;
	}
	
	/**
	 * Builds the variable name createInputVars uses for 1-based argument i, e.g. prefix Orders and
	 * an unnamed second argument give Orders_inputs_arg2.
	 */
	public static  String getArgVariableName(String prefix, WebAppService.Service svc, int i) {
		String s = svc.getArgName(i);
		if (s == null || s.equals("")) s = "arg"+i;
		return prefix + "_inputs_" + s;
	}
	
	/**
	 * Returns argument i's name from the service, or argN when it is null or empty, so every
	 * argument has a usable name.
	 */
	private String getArgName(WebAppService.Service svc, int i) {
		String s = svc.getArgName(i);
		if (s == null || s.equals("")) s = "arg"+i;
		return s;
	}
	
	/**
	 * Adds one variable per argument and, for a non-void return, a name_reply variable registered
	 * as the operation's results output. Both are recorded in the shared maps under the service
	 * method name, and XML-typed variables get a schema path and a starter value.
	 */
	private void createInputVars(String name, WebAppService was, String methodSig, ServiceOperation operation) {
		//get the service and process the args, adding variables for each
		WebAppService.Service svc = was.getService(methodSig);
		int argcount = svc.getArgCount();
		// Reset for each operation so methods never share a Vector; it stays null, and no map
		// entry is made, for a method without arguments.
		varnamesForHelper = null;
		for (int i = 1; i <= argcount; i++) {
			String vname = name + "_inputs_" + getArgName(svc, i);
			// Created as Object, then retyped from the Java type; setObjectClassname acts only
			// when the type stays Object.
			Variable v = webApp.addVariable(vname, "Object");
			String varType = getVarTypeForClassname(svc.getArgType(i));
			v.setType(varType);
			setObjectClassname(v, svc.getArgType(i));
			if ( varType == "XMLData")
				addAndApplySchema(v, was, svc.getArgSchemaPath(i));
			if (varnamesForHelper == null) varnamesForHelper = new Vector();
			varnamesForHelper.add(vname);
		}
		if (varnamesForHelper != null) varnamesMap.put( svc.getMethodName(), varnamesForHelper );
		
		// Void methods get no reply variable, no map entry and no output parameter.
		if (!"void".equals(svc.getReturnType())) {
			this.replyvarnameForHelper = name + "_" + "reply";
			Variable v = webApp.addVariable(replyvarnameForHelper, "Object"); //$NON-NLS-1$
			String varType = getVarTypeForClassname(svc.getReturnType());
			v.setType(varType);
			setObjectClassname(v, svc.getReturnType());
			if ( varType == "XMLData")
				addAndApplySchema(v, was, svc.getReturnSchemaPath());
			operation.addParameter( "results", replyvarnameForHelper, ServiceParameter.OUTPUT ); //$NON-NLS-1$
			replynamesMap.put( svc.getMethodName(), replyvarnameForHelper );
		}
	}
	
	/**
	 * A schema path has the form schemaName/element, e.g. "Orders/OrderList" names schema
	 * "Orders". A null path or one without a slash clears the variable's path and sets no value.
	 * An unknown schema name throws ModelRegenException naming the schema and the model.
	 */
	private void addAndApplySchema(Variable v, WebAppService was, String schemaPath) {
		if (schemaPath == null || schemaPath.indexOf("/") == -1) {
			v.setSchemaPath("");
			return;
		}
		int pos = schemaPath.indexOf("/");
		String s = schemaPath.substring(0, pos);
		v.setSchemaPath(schemaPath);
		//apply a starter data structure to the var
		//Hook up the variable value to the correct data type in the variable's schema.
		//Use the TNS associated with this schema to get the correct data definition.
		Schema schema = was.getWebApp().getSchema(s);
		if (schema == null) {
			String msg = Messages.getString("ServiceConsumerBuilder.26"); //$NON-NLS-1$
			throw new ModelRegenException(StringUtil.printf(msg, s, was.getWebApp().getModelName()));
		}
		String tns = was.getWebApp().getSchema(s).getSchema().getTargetNamespace();
		setInitialValue(v, was.getWebApp(), tns);
	}
	
	/**
	 * Builds sample data for the variable's schema path and removes the children of the result, so
	 * the value keeps only its generated root. A null schema path leaves the value untouched.
	 */
	private void setInitialValue(Variable v, WebApp webapp, String tns) {
		String schemaPath = v.getSchemaPath();
		if (schemaPath == null) return;
	    IXml data = SchemaSampleData.create(webapp, schemaPath, tns, "");
		data.removeChildren();
	    v.setValue(data);
	    
	}
	
	/**
	 * Copies into this web app each schema referenced by an XML argument or XML return type, using
	 * the name before the first slash of the path; paths without a slash are skipped.
	 */
	private void addSchemas(WebAppService was, String methodName) {
		//get the service and process the args, add the required schemas
		WebAppService.Service svc = was.getService(methodName);
		
		int argcount = svc.getArgCount();
		
		for (int i=1; i<=argcount; i++) {
			String varType = getVarTypeForClassname(svc.getArgType(i));
			if ( varType == "XMLData") {
				String schemaPath = svc.getArgSchemaPath(i);
				if (schemaPath != null && schemaPath.indexOf("/") != -1) {
					int pos = schemaPath.indexOf("/");
					String s = schemaPath.substring(0, pos);
					addSchemaToWebApp(was.getWebApp().getSchema(s));
				}
			}
		}
		
		String varType = getVarTypeForClassname(svc.getReturnType());
		if ( varType == "XMLData") {
			String schemaPath = svc.getReturnSchemaPath();
			if (schemaPath != null && schemaPath.indexOf("/") != -1) {
				int pos = schemaPath.indexOf("/");
				String s = schemaPath.substring(0, pos);
				addSchemaToWebApp(was.getWebApp().getSchema(s));
			}
		}
	}
	
	/**
	 * Does nothing when a schema of that name already exists, so a schema shared by several
	 * arguments or operations is added once. The source schema's imports location and other
	 * schemas are read through a cast to SchemaImpl.
	 */
	private void addSchemaToWebApp(Schema fromSchema) {
		String name = fromSchema.getName();
		Schema toSchema = webApp.getSchema(name);
		if (toSchema != null) return;
		String schemaSource = fromSchema.getSchema().getSchemaSource();
		String imports = ((SchemaImpl)fromSchema).getImportsLoc();
		List otherSchemas = ((SchemaImpl)fromSchema).getOtherSchemas();
		toSchema = webApp.addSchema(name, schemaSource, imports, otherSchemas);
		//copy all data types to the new schema
		Collection dds = fromSchema.getDataDefinitions();
		Iterator iter = dds.iterator();
		while (iter.hasNext()) {
			Element element = (Element)iter.next();

			// Each data definition is cloned, and every element the tree walker reaches from the
			// clone's root is set to this web app and builder call.
			element = (Element)element.clone();
			//set the webapp and the buildercall on all objects
			ContentTreeWalker tw = new ContentTreeWalker(element);
			Element ele = element;
			for (; ele != null; ele = tw.next()) {
				ele.setWebApp(webApp);
				ele.setBuilderCall(builderCall);
			}
			toSchema.addDataDefinition(element);
		}
	}
	
	/**
	 * Generates executeX, which takes no parameters and reads its values from variables, and, when
	 * there are arguments, executeXWithArgs, which takes a1..aN; for name Orders these are
	 * executeOrders and executeOrdersWithArgs. Both fill the name_inputs_argName variables, call
	 * the helper's executeMethod with the service method name and return name_reply cast to the
	 * return type. The operation's input parameters are added last.
	 */
	private void addExecuteMethods(String name, WebApp webApp, WebAppService was, String methodSig, ServiceOperation operation) {
		//get the service and add the execution methods for it
		WebAppService.Service svc = was.getService(methodSig);
		String methodName = "execute" + StringUtil.ucFirstChar(name);
		String withArgsMethodName = methodName + "WithArgs";
		int argcount = svc.getArgCount();
		
		// Three body shapes, first match wins: simple arguments without arrays are copied from
		// fields of the name_inputs group; a single IXml argument receives the whole group;
		// anything else gets only comment lines, so the helper is called with whatever the
		// argument variables already hold.
		boolean isSingleXmlArg = (argcount == 1 && svc.getArgType(1).equals("IXml"));
		// Any [] in the signature rules out the first shape, even when the arguments count as
		// simple.
		boolean noArrays = (methodSig.indexOf("[]") == -1);
		operation.setExecutionMethodName(methodName);
		
		//create pairs of (argname:argtype)
		SimpleNameValuePair[] args = new SimpleNameValuePair[argcount];
		for (int i = 1; i <= argcount; i++) {
			// Each pair holds the argument variable name and its boxed type from getObjectType,
			// e.g. int becomes Integer.
			args[i-1] = new SimpleNameValuePair(getComplexVarName(name) + "_" + getArgName(svc, i), getObjectType(svc.getArgType(i)));
		}
		
		//make the method that takes the complex input var
		StringBuffer sb = new StringBuffer();
		if (svc.isAllArgsSimple() && noArrays && argcount > 0) {
			//get the variable that represents the input group, copy values to arg variables, and call the method
			sb.append("\tIXml x = (IXml)webAppAccess.getVariables().getObject(\"" + getComplexVarName(name) + "\");\n");
			for (int i = 1; i <= args.length; i++) {

				// A non-empty arg_N_reference replaces the group field, and its text is written
				// into the generated code as a string literal, e.g. setObject("Orders_inputs_id",
				// "foo").
				if (argumentNames != null && argumentNames.get((i - 1)) != null && !argumentNames.get(i - 1).equals(""))
					sb.append(StringUtil.strcat(
						   "\twebAppAccess.getVariables().setObject(\"",
						   args[i-1].getName(), "\", \"", ((String)argumentNames.get(i-1)), "\");\n" ));
				else 				
					sb.append(StringUtil.strcat(
						   "\twebAppAccess.getVariables().setObject(\"",
						   args[i-1].getName(), "\", ",
						   "x.getText(\"" + getArgName(svc, i) + "\")", ");\n" ));

			}

		} else if (isSingleXmlArg) {
			//get the variable that represents the input group, copy values to arg variables, and call the method
			sb.append("\tIXml x = (IXml)webAppAccess.getVariables().getObject(\"" + getComplexVarName(name) + "\");\n");
			for (int i = 1; i <= args.length; i++) {
				// args has exactly one entry here, so the loop emits one line: either the
				// reference literal or the group document x itself.
				if (argumentNames != null && argumentNames.get(0) != null && !argumentNames.get(0).equals(""))
					sb.append(StringUtil.strcat(
						   "\twebAppAccess.getVariables().setObject(\"",
						   args[0].getName(), "\", \"", ((String)argumentNames.get(0)), "\");\n" ));
				else
					sb.append(StringUtil.strcat(
						   "\twebAppAccess.getVariables().setObject(\"",
						   args[0].getName(), "\", x);\n" ));
			}
			
		} else {
			//note complex types in arg list - can't handle them in generic method for now
			for (int i = 1; i <= args.length; i++) {
				// Emits generated comment lines only; no variable is assigned in this shape.
				sb.append(StringUtil.strcat(
					        "//\targ" + i + ": ",
							args[i-1].getName(),
							" (", (String)args[i-1].getValue(), ")", "\n" ));
			}
		}	
		
		// The call is made by name at run time as helperName.executeMethod, with the service
		// method name as its argument.
		sb.append(StringUtil.strcat(
		   "\twebAppAccess.callMethod(\"",
		   helperLJOName,
		   ".executeMethod\", \"",//LJO name
		   svc.getMethodName(),
		   "\");\n"));

		// Reads name_reply, the name createInputVars gave the reply variable.
		if (!"void".equals(svc.getReturnType())) {
			sb.append(StringUtil.strcat(
			"\treturn (",
			svc.getReturnType(), ")",
			"webAppAccess.getVariables().getObject(\"",
			name,
			"_reply\");\n"));
		} else {
			sb.append("\treturn;\n");
		}
		sb.append("}\n"); //$NON-NLS-1$
		// executeX declares no parameters; its body reads everything from variables.
		SimpleNameValuePair[] emptyArgList = new SimpleNameValuePair[0];
		addWebAppMethod(webApp, svc, methodName, emptyArgList, sb.toString());
		
		//make the method with separate args
		if (argcount > 0) {
			//create pairs of (argname:argtype)
			args = new SimpleNameValuePair[argcount];
			for (int i = 1; i <= argcount; i++) {
				args[i-1] = new SimpleNameValuePair(getComplexVarName(name) + "_" + getArgName(svc, i), getObjectType(svc.getArgType(i)));
			}
			sb = new StringBuffer();
			// Each parameter aN is stored into the matching argument variable before the helper
			// call, so both generated methods leave the same variables set.
			for (int i = 1; i <= args.length; i++) {
				sb.append(StringUtil.strcat(
					   "\twebAppAccess.getVariables().setObject(\"",
					   args[i-1].getName(), "\", ",
					   "a" + i, ");\n" ));
			}
			sb.append(StringUtil.strcat(
			   "\twebAppAccess.callMethod(\"",
			   helperLJOName,
			   ".executeMethod\", \"",//LJO name
			   svc.getMethodName(),
			   "\");\n"));

			if (!"void".equals(svc.getReturnType())) {
				sb.append(StringUtil.strcat(
				"\treturn (",
				svc.getReturnType(), ")",
				"webAppAccess.getVariables().getObject(\"",
				name,
				"_reply\");\n"));
			} else {
				sb.append("\treturn;\n");
			}
			sb.append("}\n"); //$NON-NLS-1$
			addWebAppMethod(webApp, svc, withArgsMethodName, args, sb.toString());
		}
		
		//create one input var that is an IXml arg for the complex var and add it to the execution method created on the data service
		if (argcount > 0 && svc.isAllArgsSimple()) {
			// With all-simple arguments, a generated schema gets one element per argument and a
			// name_inputs XMLData variable of that type becomes the operation's single inputs
			// parameter. Any exception is logged and generation continues.
			try {
				createSchemaForComplexArg(name, webApp, svc, args);
				String varName = getComplexVarName(name);
				Variable var = webApp.addVariable(varName, "XMLData");
				
				// Path is schemaName/typeName, e.g. Orders_Schema/Orders_inputs for name Orders.
				var.setSchemaPath(getComplexVarSchemaName(name) + "/" + getComplexVarTypeName(name));

				setInitialValue(var, webApp, getTNS(name));
	 			operation.addParameter("inputs",varName,ServiceParameter.INPUT);
			} catch (Exception e) {
				LogEvent.writeLogEntryMsgWithThrowable(2, 0, Messages.getString("ServiceConsumerBuilder.86"), e); //$NON-NLS-1$
			}
		} else if (isSingleXmlArg) {
		    //use this arg as the input variable
		    try {
		    	// A single IXml argument lends its variable's schema path to the name_inputs
		    	// variable; no inputs parameter is added to the operation in this case.
		    	Variable var = webApp.addVariable(getComplexVarName(name), "XMLData");
				String sp = webApp.getVariable((args[0].getName())).getSchemaPath();
		    	var.setSchemaPath(sp);
				setInitialValue(var, webApp, getTNS(name));
		    } catch (Exception e) {
				LogEvent.writeLogEntryMsgWithThrowable(2, 0, Messages.getString("ServiceConsumerBuilder.87"), e); //$NON-NLS-1$
		    }
		} else {
			//add each arg variable as a parameter of the execution method
			for (int i = 0; i < args.length; i++) {
				// In the remaining case each argument variable becomes its own input parameter,
				// named arg1, arg2 and so on.
				String varName = args[i].getName();
				operation.addParameter("arg" + (i + 1),varName,ServiceParameter.INPUT);
			}
		}
	}
	
	/**
	 * The complex type and the input group variable share the name_inputs form, so the variable's
	 * name equals its schema type name.
	 */
	private String getComplexVarSchemaName(String name) {
		return name + "_Schema";
	}
	
	private String getComplexVarTypeName(String name) {
		return name + "_inputs";
	}
	
	private String getComplexVarName(String name) {
		return name + "_inputs";
	}
	
	/**
	 * Builds a schema, added as name_Schema in the namespace from getTNS, with one complex type
	 * name_inputs. The type holds one element per argument, each occurring exactly once, with an
	 * XSD type mapped from the argument's boxed Java type.
	 */
	private void createSchemaForComplexArg(String name, WebApp webApp, WebAppService.Service svc, SimpleNameValuePair[] args) {
		String schemaText = null;
		//create a schema and element
		SchemaCreator mainSchema = new SchemaCreator("ns", getTNS(name)); //$NON-NLS-1$
	
		SchemaCreatorComponent element = mainSchema.addRealComplexType(getComplexVarTypeName(name));
		
		for (int i = 0; i < args.length; i++) {
			String javatype = (String)args[i].getValue();
			String xsdType = SchemaUtils.getXSDType(javatype);
			// Element names come from getArgName, matching the fields the generated executeX reads
			// with x.getText.
			element.addElement(getArgName(svc, i+1), xsdType, "1", "1");
		}
		
		schemaText = mainSchema.getXML();

		webApp.addSchema(getComplexVarSchemaName(name), schemaText, null);
		
	}
	
	/**
	 * Appends the service name to a fixed namespace prefix, so each operation's input schema has
	 * its own namespace.
	 */
	private String getTNS(String name) {
		return "http://schemas.valvatia.com/2005/" + name;
	}
	
	/**
	 * Parameters are named a1..aN with the types taken from the pair values, and the return type
	 * is the service's. Only the opening brace is added here; every body built above ends with the
	 * closing one.
	 */
	private void addWebAppMethod(WebApp webApp, WebAppService.Service svc, String methodName, SimpleNameValuePair[] args, String body) {
		Method m = webApp.addMethod(methodName);
		for (int i = 1; i <= args.length; i++) {
			m.addArgument("a"+i, (String) args[i-1].getValue());
		}
		m.setReturnType(svc.getReturnType());
		StringBuffer sb = new StringBuffer("{\n"); //$NON-NLS-1$
		sb.append(body);
		m.setBody(sb.toString());
	}
	
	/**
	 * Records a Java class name only on variables still typed Object whose type has no XSD mapping
	 * and is not Object. The class must load through the service class loader; a failure is logged
	 * with the variable name and not thrown.
	 */
	private void setObjectClassname(Variable v, String type) {
		
		if(v.getType() != "Object") return;
		String xsdType = SchemaUtils.getXSDType(type, false);
		if (xsdType != null) return;
		// if here, type is a class
		try { 
			if (type.equals("Object") || type.equals("java.lang.Object")) return;
			else {
				ClassLoader cl = ServiceClassLoader.getInstance();
				cl.loadClass(type);
				
				v.setObjectClassName((type));
			}
		} catch (Exception e) {
			String msg = Messages.getString("ServiceConsumerBuilder.100"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, StringUtil.printf(msg, v.getName(), e.toString()));
		}
	}
	
	/**
	 * Maps primitive names, their wrappers and a few aliases to the wrapper's simple name, e.g.
	 * int or java.lang.Integer to Integer; any other string is returned unchanged.
	 */
	private String getObjectType(String s) {
		if (s.equals("int") || s.equals("integer") || s.equals("java.lang.Integer") || s.equals("Integer")) return "Integer";
		if (s.equals("float") || s.equals("java.lang.Float") || s.equals("Float")) return "Float";
		if (s.equals("long") || s.equals("java.lang.Long") || s.equals("Long")) return "Long";
		if (s.equals("double") || s.equals("java.lang.Double") || s.equals("Double")) return "Double";
		if (s.equals("short") || s.equals("java.lang.Short") || s.equals("Short")) return "Short";
		if (s.equals("boolean") || s.equals("java.lang.Boolean") || s.equals("Boolean")) return "Boolean";
		if (s.equals("byte") || s.equals("java.lang.Byte") || s.equals("Byte")) return "Byte";
		if (s.equals("char") || s.equals("character") || s.equals("java.lang.Character") || s.equals("Character")) return "Character";
		else return s;
		
	}
	
	
	/**
	 * Matching ignores case except for the two IXml forms; short maps to Integer. Byte, char,
	 * unmatched class names and null all give Object.
	 */
	public static String getVarTypeForClassname(String type) {
		
		if ("IXml".equals(type) || "com.valvatia.util.IXml".equals(type)) return "XMLData";
		if ("String".equalsIgnoreCase(type)) return "String";
		else if ("Long".equalsIgnoreCase(type)) return "Long";
		else if ("Float".equalsIgnoreCase(type)) return "Float";
		else if ("Double".equalsIgnoreCase(type)) return "Double";
		else if ("Boolean".equalsIgnoreCase(type) || "bool".equalsIgnoreCase(type)) return "Boolean";
		else if ("Integer".equalsIgnoreCase(type) || "int".equalsIgnoreCase(type)  || "short".equalsIgnoreCase(type)) return "Integer";
		else return "Object";
	}
	
	/**
	 * Inverse of the mapping above; any variable type not listed gives Object.
	 */
	public static String getJavatypeForVarType(String type) {
		
		if (type.equals("XMLData")) return "IXml";
		else if (type.equals("String")) return "String";
		else if (type.equals("Long")) return "Long";
		else if (type.equals("Float")) return "Float";
		else if (type.equals("Double")) return "Double";
		else if (type.equals("Boolean")) return "Boolean";
		else if (type.equals("Integer")) return "Integer";
		else if (type.equals("Object")) return "Object";
		else return "Object";
	}
	
	
	
	/**
	 * Registers the helper class under helperLJOName. It receives the service name, the method
	 * name only in single-method mode, the target model input, both name maps and the profile.
	 */
	private void makeHelper( BuilderInputs builderInputs, WebApp webApp ) {
	    
	    BuilderHelperUtil util = new BuilderHelperUtil( webApp, helperLJOName, "com.valvatia.builders.webapp.ServiceConsumerDataHelper", builderInputs ); //$NON-NLS-1$
	    util.setHelperProperty( Constants.Name, this.name );
	    if (!consumeAll)
	    	util.setHelperProperty( Constants.MethodName, this.name );
	    util.setHelperProperty( Constants.TargetModel );
	    util.setHelperProperty( Constants.ArgNames, this.varnamesMap );
	    util.setHelperProperty(Constants.ReplyName, this.replynamesMap);

	    util.setHelperProperty(Constants.ProfileName, this.profileName);

		// Each collected argument reference is registered again as the String indirect reference
		// arg_N_reference, with N starting at 1.
		if (argumentNames != null) {
			for (int i = 1; i <= argumentNames.size(); i++) 
		    	util.addIndirectReference("arg_" + i + "_reference", (String)argumentNames.get(i-1), "String");
		} 

		
		// Registered unconditionally, whatever the arg_1_reference input held.
		util.addIndirectReference("reference", reference, "String");	
	    
	}
	
	/**
	 * Constant names
	 */
	public interface Constants {
		//the name of the service
		String Name = "Name"; //$NON-NLS-1$
		//The name of the service/model to be consumed
		String TargetModel = "TargetModel"; //$NON-NLS-1$
		//Whether to consume all methods listed in the referenced model or just the one named
		String ConsumeAll = "ConsumeAll"; //$NON-NLS-1$
		//The method name to be consumed from the TargetModel when the ConsumeAll property is false
		String MethodName = "MethodName"; //$NON-NLS-1$
		String Refresh = "Refresh"; //$NON-NLS-1$
		/**
		 * Profile passed to WebAppService and recorded on the data service and the helper.
		 */
		String ProfileName = "ProfileName";//$NON-NLS-1$
		
	    //Map of arg/returns names keyed by method name
		String ArgNames = "ArgNames"; //$NON-NLS-1$
	    /**
	     * Key under which makeHelper passes replynamesMap.
	     */
	    String ReplyName = "ReplyName"; //$NON-NLS-1$
	}
}
