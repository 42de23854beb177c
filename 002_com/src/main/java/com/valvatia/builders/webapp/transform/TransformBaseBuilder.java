package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.DataRetriever;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builders.webapp.transform.api.TransformBase;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.DataServiceUtils;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for the builders that transform data passed to and from data service operations.
 */
public abstract class TransformBaseBuilder implements WebAppBuilder
{
	
	public static final String UNBOUNDED = "unbounded"; 
	
	public static final String VARIABLES_PREFIX = "${Variables/"; 

	public static final String METHOD_CALL_PREFIX = "${MethodCall/"; 
	
	public static final String IXML_CLASS = IXml.class.getName();

	public static final String IXML_CLASS_SHORT = StringUtil.substringAfterLast(IXML_CLASS, '.');

	public static final String DATA_RETRIEVER_CLASS = DataRetriever.class.getName();

	public static final String DATA_RETRIEVER_CLASS_SHORT = StringUtil.substringAfterLast(DATA_RETRIEVER_CLASS, '.');
	
	public static final String INVOKE_METHOD_SUFFIX = "_invoke";

	public static final String INVOKE_BASE_METHOD_SUFFIX = "_invokeBase";

	public static final String TRANSFORM_DATA_SERVICE_NAME = "transform";
	
	public static final String INPUTS_VARIABLE_SUFFIX = "_inputs";

	public static final String RESULTS_VARIABLE_SUFFIX = "_results";

	public static final String INPUTS_PARAMETER_NAME = "inputs";

	public static final String RESULTS_PARAMETER_NAME = "results";
	
	public static final String TOP_TAG_NAME = "top";
	
	public static final String ROW_TAG_NAME = "Row";
	
	public static final String TRANSFORM_CHAINS_PROPERTY = "valvatia.transformChains";
	
	/**
	 * Methods for adding unique LJO and data service objects to a WebApp.
	 */
	
	protected static Schema addUniqueSchema(WebApp webApp, String baseName, String schema) {
		String schemaName = baseName;
		// Tries the base name first, then appends 1, 2, … until a name is free, so "x_results"
		// becomes "x_results1" when taken. The same pattern is used for variables, methods, data
		// services and operations.
		for (int i = 1; webApp.getSchema(schemaName) != null; i++) {
			schemaName = baseName + i;
		}
		// The schema path argument is always null here; callers get back the schema object under
		// whatever unique name was chosen.
		return webApp.addSchema(schemaName, schema, /* schemaPath */ null);
	}
	
	protected static Variable addUniqueVariable(WebApp webApp, String baseName, String variableType) {
		String variableName = baseName;
		for (int i = 1; webApp.getVariable(variableName) != null; i++) {
			variableName = baseName + i;
		}
		return webApp.addVariable(variableName, variableType);
	}

	protected static Variable addUniqueVariable(WebApp webApp, String baseName, String variableType, String schemaPath) {
		Variable variable = addUniqueVariable(webApp, baseName, variableType);
		variable.setSchemaPath(schemaPath);
		return variable;
	}

	protected static Variable addUniqueLJO(WebApp webApp, String baseName, String objectClassName) {
		String variableName = baseName;
		for (int i = 1; webApp.getVariable(variableName) != null; i++) {
			variableName = baseName + i;
		}
		return webApp.addLinkedObjectVariable(variableName, objectClassName);
	}

	protected static Variable addUniqueLJO(WebApp webApp, String baseName, String objectClassName, String schemaPath) {
		Variable variable = addUniqueLJO(webApp, baseName, objectClassName);
		variable.setSchemaPath(schemaPath);
		return variable;
	}
	
	/**
	 * Method names are made unique against existing methods only, not against variables, so a
	 * method and a variable may share a name.
	 */
	protected static Method addUniqueMethod(WebApp webApp, String baseName, String returnType, String schemaPath) {
		String methodName = baseName;
		for (int i = 1; webApp.getMethod(methodName) != null; i++) {
			methodName = baseName + i;
		}
		Method method = webApp.addMethod(methodName);
		method.setReturnType(returnType);
		method.setSchemaPath(schemaPath);
		return method;
	}

	protected static DataService addUniqueDataService(WebApp webApp, String baseName) {
		String dataServiceName = baseName;
		for (int i = 1; webApp.getDataService(dataServiceName) != null; i++) {
			dataServiceName = baseName + i;
		}
		return webApp.addDataService(dataServiceName);
	}

	/**
	 * Get the transform data service, create a new one if one is not found.
	 */
	protected static DataService getTransformDataService(WebApp webApp) {
		DataService dataService = webApp.getDataService(TRANSFORM_DATA_SERVICE_NAME);
		if (dataService == null) {
			dataService = webApp.addDataService(TRANSFORM_DATA_SERVICE_NAME);
		}
		return dataService;
	}
	
	/**
	 * Operation names are unique only within the given data service, not across the WebApp.
	 */
	protected static ServiceOperation addUniqueServiceOperation(DataService dataService, String baseName, String executeMethodName) {
		String operationName = baseName;
		for (int i = 1; dataService.getOperation(operationName) != null; i++) {
			operationName = baseName + i;
		}
		return dataService.addOperation(operationName, executeMethodName);
	}

	/**
	 * The suffix is appended with no separator, so it must carry its own leading '/' if one is
	 * wanted. For model "m", builder "b" and suffix "/r", the result ends in "m/b/r".
	 */
	protected String getTargetNamespace(String modelName, String builderName, String suffix) {
		StringBuffer targetNamespace = new StringBuffer();
		targetNamespace.append("http://");
		targetNamespace.append(modelName);
		targetNamespace.append("/");
		targetNamespace.append(builderName);
		targetNamespace.append(suffix);
		return targetNamespace.toString();
	}
	
	/**
	 * @param dataServicePath The path of a data service operation.
	 * @return The name of the variable that is mapped to the <code>inputs</code> parameter of the specified operation path, or null if the specified operation has
	 *         no <code>inputs</code> parameter.
	 */
	protected String getDataServiceInputVariableName(String dataServicePath) {
		String inputVariableName = null;
		// Parameter index 0 is the inputs parameter and index 1 the results parameter.
		// addDataServiceOperation registers them at these same indices, so the two must stay in
		// step.
		ServiceParameter inputParameter = DataServiceUtils.getServiceParameter(webApp, dataServicePath, ServiceParameter.INPUT);
		if (inputParameter != null) {
			Variable inputVariable = webApp.getVariable(inputParameter.getVariableName());
			if (inputVariable != null) {
				inputVariableName = inputVariable.getName();
			}
		}
		return inputVariableName;
	}

	/**
	 * @param dataServicePath The path of a data service operation.
	 * @return The name of the variable that is mapped to the <code>results</code> parameter of the specified operation path, or null if the specified operation has
	 *         no <code>results</code> parameter.
	 */
	protected String getDataServiceResultVariableName(String dataServicePath) {
		String resultVariableName = null;
		ServiceParameter resultParameter = DataServiceUtils.getServiceParameter(webApp, dataServicePath, ServiceParameter.OUTPUT);
		if (resultParameter != null) {
			Variable resultVariable = webApp.getVariable(resultParameter.getVariableName());
			if (resultVariable != null) {
				resultVariableName = resultVariable.getName();
			}
		}
		return resultVariableName;
	}

	/**
	 * Gets the schema path of the specified variable.
	 * 
	 * @param variableName The name of the variable.
	 * @return The root schema path of the variable, or <code>null</code> if the variable has no schema path.
	 */
	public static String getVariableSchemaPath(WebApp webApp, String variableName) {
		String schemaPath = null;
		// A null name, an unknown variable or a variable without a schema path all yield null.
		if (variableName != null) {
			Variable variable = webApp.getVariable(variableName);
			if (variable != null) {
				schemaPath = variable.getSchemaPath();
			}
		}
		return schemaPath;
	}

	/**
	 * Gets the portion of the specified schema path after the first '/', with any array suffixes (e.g. '[1]') removed, or the empty string if there is no '/'
	 * (which indicates that the schema path refers to a top-level element rather than a sub-element of a structured type).
	 * 
	 * @param schemaPath A schema path.
	 * @return The portion of the specified schema path after the first '/', with any array suffixes (e.g. '[1]') removed.
	 * @see StringUtil#normalize
	 */
	public static String getSchemaPathSuffix(String schemaPath) {
		// With no '/' the result is the empty string, meaning a top-level element.
		return StringUtil.normalize(StringUtil.substringAfter(schemaPath, '/'));
	}

    protected static com.valvatia.xml.schema.Schema getSchema(WebApp webApp, String schemaPath) {
        if (schemaPath != null) {
            // The schema name is the text before '/', e.g. "orders/Order/Item" gives "orders". A
            // null path or an unknown schema gives null.
            String schemaName = StringUtil.substringBefore(schemaPath, '/');
            if (schemaName != null) {
                com.valvatia.webapp.Schema schema = webApp.getSchema(schemaName);
                if (schema != null) {
                    return schema.getSchema();
                }
            }
        }
        return null;
    }

	/**
	 * Gets the schema path for the specified XmlData value.
	 * 
	 * <p>
	 * Handles:
	 * <ul>
	 * <li>${Variables/<i>name</i>}</li>
	 * <li>${Variables/<i>name</i>/<i>schemaPath</i>}</li>
	 * <li>${MethodCall/<i>name</i>} returning IXml</li>
	 * <li>${MethodCall/<i>name</i>/<i>schemaPath</i>} returning IXml</li>
	 * <li>data service operation parameter expression (e.g. ${DataServices/foo/bar/XML Document})</li>
	 * </ul>
	 * </p>
	 * 
	 * @param webApp The WebApp.
	 * @param reference The reference expression.
	 * @return The schema path of the XmlData referenced, or <code>null</code> if the XmlData reference has no schema path.
	 */
	// TODO: Does this need to handle ${Builders/...}? ${Datapoints/...}?
	public static String getSchemaPath(WebApp webApp, String reference) {
		String schemaPath = null;
		if (reference == null) {
			return null;
		}
		// if it contains an group, then use it as the source data
		// i.e. ${DataServices/transform/whatever/Variables/builder_source_data_results}
		if (DataServiceUtils.isDataService(reference)) {
			// get the path for the embedded source data
			reference = DataServiceUtils.getVariablePath(webApp, reference);
		}
		// variable reference
		if (reference.startsWith(VARIABLES_PREFIX)) {
			// remove the variable prefix
			reference = StringUtil.substringAfter(reference, VARIABLES_PREFIX);
			// remove the group suffix
			reference = StringUtil.substringBefore(reference, '}');
			// separate the variable name from any suffix path
			String variableName = StringUtil.substringBefore(reference, '/');
			// For "${Variables/v/Order/Item}" the suffix is "Order/Item". If v's schema path is
			// "orders/Order", the result is "orders/Order/Item". The suffix replaces everything
			// after the first '/', so it must begin at the root element.
			String pathSuffix = StringUtil.substringAfter(reference, '/');
			// get the variable schema path
			schemaPath = getVariableSchemaPath(webApp, variableName);
			// if there is a path suffix, use it also
			if (schemaPath != null && !StringUtil.isEmpty(pathSuffix)) {
				// strip the variable name part out of the schema path
				schemaPath = StringUtil.substringBefore(schemaPath, '/');
				// append the suffix
				schemaPath = schemaPath + '/' + pathSuffix;
			}
		}
		// method call reference
		else if (reference.startsWith(METHOD_CALL_PREFIX)) {
			// remove the method call prefix
			reference = StringUtil.substringAfter(reference, METHOD_CALL_PREFIX);
			// remove the method call suffix
			reference = StringUtil.substringBefore(reference, '(');
			// remove the group suffix
			reference = StringUtil.substringBefore(reference, '}');
			// no dot means local method
			int dotIndex = reference.indexOf('.');
			// A dotted name refers to a method outside this WebApp, which is not looked up, so
			// such references give a null schema path.
			if (dotIndex == -1) {
				// separate the method name from any suffix path
				String methodName = StringUtil.substringBefore(reference, '/');
				String pathSuffix = StringUtil.substringAfter(reference, '/');
				// get the method
				Method method = webApp.getMethod(methodName);
				// if the method exists and the return type is IXml
				if (method != null && ((IXML_CLASS.equals(method.getReturnType())) || (IXML_CLASS_SHORT.equals(method.getReturnType())))) {
					// get the method schema path
					schemaPath = method.getSchemaPath();
					// if there is a path suffix, use it also
					if (schemaPath != null && !StringUtil.isEmpty(pathSuffix)) {
						// strip the method name part out of the schema path
						schemaPath = StringUtil.substringBefore(schemaPath, '/');
						// append the suffix
						schemaPath = schemaPath + '/' + pathSuffix;
					}
				}
			}
		}
		return schemaPath;
	}
	
	/**
	 * Determines whether the specified XmlData value refers to a DataRetriever.
	 * 
	 * <p>
	 * Handles:
	 * <ul>
	 * <li>${Variables/<i>name</i>}</li>
	 * <li>${Variables/<i>name</i>/<i>schemaPath</i>}</li>
	 * <li>data service operation parameter expression (e.g. ${DataServices/foo/bar/XML Document})</li>
	 * </ul>
	 * </p>
	 * 
	 * @param webApp The WebApp.
	 * @param reference The reference expression.
	 * @return <code>true</code> if the XmlData refers to a DataRetriever.
	 */
	public static boolean isDataRetrieverReference(WebApp webApp, String reference) {
		// Only Variables references, or data service expressions wrapping them, can yield true. A
		// MethodCall reference always gives false.
		boolean isDataRetreiver = false;
		if (reference != null) {
			// if it contains an group, then use it as the source data
			// i.e. ${DataServices/transform/whatever/Variables/builder_source_data_results}
			if (DataServiceUtils.isDataService(reference)) {
				// get the path for the embedded source data
				reference = DataServiceUtils.getVariablePath(webApp, reference);
			}
			// variable reference
			if (reference.startsWith(VARIABLES_PREFIX)) {
				// remove the variable prefix
				reference = StringUtil.substringAfter(reference, VARIABLES_PREFIX);
				// remove the group suffix
				reference = StringUtil.substringBefore(reference, '}');
				// separate the variable name from any suffix path
				String variableName = StringUtil.substringBefore(reference, '/');
				isDataRetreiver = isDataRetrieverVariable(webApp, variableName);
			}
		}
		return isDataRetreiver;
	}
	
	/**
	 * Determine whether the specified variable contains a DataRetriever.
	 * @param webApp The WebApp.
	 * @param variableName The variable name.
	 * @return <code>true</code> if the variable contains a DataRetriever.
	 */
	public static boolean isDataRetrieverVariable(WebApp webApp, String variableName) {
		boolean isDataRetreiver = false;
		Variable variable = webApp.getVariable(variableName);
		// Only "Object" typed variables are checked. A class that cannot be loaded yields false
		// rather than an error.
		if (variable != null && "Object".equals(variable.getType())) {
			String className = variable.getObjectClassName();
			Class clazz = DynamicClassLoader.loadClass(className);
			if (clazz != null && DataRetriever.class.isAssignableFrom(clazz)) {
				isDataRetreiver = true;
			}
		}
		return isDataRetreiver;
	}

	/**
	 * @return <code>true</code> if the data returned by the transform will be a <code>DataRetriever</code>.
	 */
	protected boolean isDataRetriever() {
		boolean isDataRetriever = false;
		// if the mode is reference mode
		if ("Reference".equals(inputs.transformMode)) {
			isDataRetriever = isDataRetrieverReference(webApp, inputs.sourceData);
		}
		// if the mode is results mode
		else if ("Results".equals(inputs.transformMode)) {
			ServiceOperation targetOperation = DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation);
			// Assumes checkInputs has already confirmed the target operation exists; otherwise
			// this dereferences null.
			isDataRetriever = Boolean.TRUE.equals(targetOperation.getProperty("PagedDataResource")); //$NON-NLS-1$
		}
		return isDataRetriever;
	}
	
	/**
	 * Generate the <code><i>name</i>_invoke</code> method.
	 * 
	 * @param invokeBaseMethodName The name of the <code><i>name</i>_invokeBase</code> method that invokes the transform.
	 */
	protected Method generateInvokeMethod(String invokeBaseMethodName) {
		Method invokeMethod = null;
		// if the mode is reference mode
		if ("Reference".equals(inputs.transformMode)) {
			invokeMethod = generateInvokeMethodReference(invokeBaseMethodName);
		}
		// if the mode is results mode
		else if ("Results".equals(inputs.transformMode)) {
			invokeMethod = generateInvokeMethodResults(invokeBaseMethodName);
		}
		// if the mode is inputs mode
		else if ("Inputs".equals(inputs.transformMode)) {
			invokeMethod = generateInvokeMethodInputs(invokeBaseMethodName);
		}
		// Null for any mode other than the three handled.
		return invokeMethod;
	}

	/**
	 * Generate the <code><i>name</i>_invoke</code> method for reference mode.
	 * 
	 * @param invokeBaseMethodName The name of the <code><i>name</i>_invokeBase</code> method that invokes the transform.
	 */
	protected Method generateInvokeMethodReference(String invokeBaseMethodName) {
		// The result type depends on what the source data holds: a DataRetriever is passed through
		// as an object, anything else is treated as XML.
		boolean isDataRetriever = isDataRetriever();

		// get the schema paths of the inputs
		String resultSchemaPath = getResultSchemaPath();

		// add the result variable
		Variable resultsVariable = null;
		// Both branches end in the same result variable name base. Only the DataRetriever branch
		// sets a persist flag.
		if (isDataRetriever) {
			resultsVariable = addUniqueLJO(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, DATA_RETRIEVER_CLASS, resultSchemaPath);
			// make sure it is persisted
			resultsVariable.setPersistFlag(Variable.PERSIST_NOTPERSISTED);
		}
		else {
			resultsVariable = addUniqueVariable(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, "XMLData", resultSchemaPath); //$NON-NLS-1$
		}
		// make sure it is transient
		resultsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

		// warn if the schema path for the resultSchemaPath is missing
		if (resultSchemaPath == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformBaseBuilder.7")); //$NON-NLS-1$
		}

		// add the new method
		Method invokeMethod = addUniqueMethod(webApp, inputs.name + INVOKE_METHOD_SUFFIX, isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT,
				resultSchemaPath);

		// create the code for the method
		String[] args = { isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT, //
				isDataRetriever ? "(" + DATA_RETRIEVER_CLASS_SHORT + ")" : "", // //$NON-NLS-1$ //$NON-NLS-2$
				isDataRetriever ? "setObject" : "setXml", }; //$NON-NLS-1$ //$NON-NLS-2$
		CodeFormatter code = new CodeFormatter();
		// Braces are quoted because MessageFormat treats bare braces as argument markers. Any text
		// spliced into these lines is also parsed by MessageFormat, so a literal brace or
		// apostrophe in it must be quoted or doubled.
		code.addLine("'{'"); //$NON-NLS-1$
		code.addLine("// fetch the data to be transformed"); //$NON-NLS-1$
		code.addLine("{0} transformInputs = {1}" + webApp.generateIndirectReference(inputs.sourceData, isDataRetriever ? "Object" : "XMLData") + ";"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("{0} transformResults = null;"); //$NON-NLS-1$
		code.addLine("if (transformInputs != null) '{'"); //$NON-NLS-1$
		code.addLine("// invoke the transform"); //$NON-NLS-1$
		// The generated call passes webAppAccess and the fetched data, so the invokeBase method
		// must accept exactly those two arguments. The transform is skipped when the source data
		// is null, and null is then stored and returned.
		code.addLine("transformResults = " + invokeBaseMethodName + "(webAppAccess, transformInputs);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("'}'"); //$NON-NLS-1$
		code.addLine("// set the results of the transform in the result variable"); //$NON-NLS-1$
		code.addLine("webAppAccess.getVariables().{2}(\"" + resultsVariable.getName() + "\", transformResults);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("return transformResults;"); //$NON-NLS-1$
		code.addLine("'}'"); //$NON-NLS-1$
		// The cast makes the String array the argument list itself rather than a single argument.
		invokeMethod.setBody(MessageFormat.format(code.toString(), (Object[]) args));
		if (isDataRetriever) {
			invokeMethod.addImport(DATA_RETRIEVER_CLASS);
		}

		// add the data service operation 
		addDataServiceOperation(invokeMethod, /* inputVariable */ null, resultsVariable);
		// mark the service operation as returning paged DataRetrievers
		if (isDataRetriever) {
			serviceOperation.putProperty("PagedDataResource", Boolean.TRUE); //$NON-NLS-1$
		}

		return invokeMethod;
	}

	/**
	 * Generate the <code><i>name</i>_invoke</code> method for inputs mode.
	 * 
	 * @param invokeBaseMethodName The name of the <code><i>name</i>_invokeBase</code> method that invokes the transform.
	 */
	protected Method generateInvokeMethodInputs(String invokeBaseMethodName) {
		// get the data service operation mapped to the model builder
		ServiceOperation targetOperation = DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation);
		// find the data service parameter variables that will be replace by variables within the service operation being created
		String targetInputVariableName = getDataServiceInputVariableName(inputs.targetOperation);
		// Either name may be null when the target operation lacks that parameter or its variable
		// is missing.
		String targetResultVariableName = getDataServiceResultVariableName(inputs.targetOperation);

		// get the schema paths of the inputs and results
		String sourceSchemaPath = getSourceSchemaPath();
		
		// create the input variable
		Variable inputsVariable = addUniqueVariable(webApp, inputs.name + INPUTS_VARIABLE_SUFFIX, "XMLData", sourceSchemaPath); //$NON-NLS-1$
		// make sure it is transient
		inputsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
		// warn if the schema path for the inputs is missing
		if (sourceSchemaPath == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformBaseBuilder.8")); //$NON-NLS-1$
		}
		
		// find the input and results variables to see if new results variable is needed and, if so, to copy type information from
		// and a new results variable is needed
		Variable resultsVariable = null;
		String resultSchemaPath = null; 
		// get the results variable from the wrapped operation
		Variable targetResultVariable = null;
		// A results variable is created only when the wrapped operation has one. Otherwise the new
		// operation has no results parameter and the generated method returns void.
		if (targetResultVariableName != null) {
			targetResultVariable = webApp.getVariable(targetResultVariableName);
			if (targetResultVariable != null) {
				resultSchemaPath = getVariableSchemaPath(webApp, targetResultVariableName);
				if ("Object".equals(targetResultVariable.getType())) {
					resultsVariable = addUniqueLJO(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, targetResultVariable.getObjectClassName(), resultSchemaPath);
				}
				else {
					resultsVariable = addUniqueVariable(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, targetResultVariable.getType(), resultSchemaPath);
				}
				// make it transient
				resultsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
				// make its persist flag match the persist flag of the target results variable
				resultsVariable.setPersistFlag(targetResultVariable.getPersistFlag());
			}
		}
		
		// add the new method
		Method invokeMethod = null;
		// Stays empty when there is no target results variable. In that case resultsVariable is
		// also null, so the body contains no {0} to fill.
		String[] args = {};
		if (targetResultVariable != null) {
			String returnType = null;
			if ("Object".equals(targetResultVariable.getType())) {
				returnType = targetResultVariable.getObjectClassName();
				// A missing object class name falls back to plain Object.
				if (returnType == null) {
					returnType = "Object";
				}
			}
			else {
				returnType = ServiceBuilderUtil.getJavaTypeForVarType(targetResultVariable.getType());
			}
			invokeMethod = addUniqueMethod(webApp, inputs.name + INVOKE_METHOD_SUFFIX, returnType, resultSchemaPath);
			args = new String[] { returnType };
		}
		else {
			invokeMethod = addUniqueMethod(webApp, inputs.name + INVOKE_METHOD_SUFFIX, "void", /* schemaPath */ null); //$NON-NLS-1$
		}
		
		// create the method body
		CodeFormatter code = new CodeFormatter();
		code.addLine("'{'"); //$NON-NLS-1$
		code.addLine("// get the inputs for the wrapped service operation"); //$NON-NLS-1$
		code.addLine("IXml transformInputs = webAppAccess.getVariables().getXml(\"" + inputsVariable.getName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("IXml transformResults = null;"); //$NON-NLS-1$
		code.addLine("if (transformInputs != null) '{'"); //$NON-NLS-1$
		code.addLine("// invoke the transform"); //$NON-NLS-1$
		code.addLine("transformResults = " + invokeBaseMethodName + "(webAppAccess, transformInputs);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("'}'"); //$NON-NLS-1$
		code.addLine("// set the results of the transform in the input variable for the wrapped service operation"); //$NON-NLS-1$
		// The transform output replaces the wrapped operation's inputs before that operation is
		// invoked, which is what makes this the inputs mode.
		code.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", transformResults);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("// invoke the wrapped service operation"); //$NON-NLS-1$
		code.addLine(getMethodCallString(targetOperation.getExecutionMethodName(), /* arguments */ null) + ";"); //$NON-NLS-1$
		if (resultsVariable != null) {
			code.addLine("// get the results from the wrapped service operation"); //$NON-NLS-1$
			// The value is read with getObject and cast to the return type, which works for every
			// variable type copied above.
			code.addLine("{0} targetOperationResults = ({0})webAppAccess.getVariables().getObject(\"" + targetResultVariableName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
			code.addLine("// set the results of the wrapped service operation in the result variable"); //$NON-NLS-1$
			code.addLine("webAppAccess.getVariables().setObject(\"" + resultsVariable.getName() + "\", targetOperationResults);"); //$NON-NLS-1$ //$NON-NLS-2$
			code.addLine("return targetOperationResults;"); //$NON-NLS-1$
		}
		code.addLine("'}'"); //$NON-NLS-1$
		invokeMethod.setBody(MessageFormat.format(code.toString(), (Object[]) args));

		// add the data service operation 
		addDataServiceOperation(invokeMethod, inputsVariable, resultsVariable);
		// set stateful flag to match the stateful flag of the wrapped service operation
		serviceOperation.setStateful(targetOperation.isStateful());
		// mark the service operation as returning paged DataRetrievers if the target service operation returns paged DataRetrievers
		if (Boolean.TRUE.equals(targetOperation.getProperty("PagedDataResource"))) { //$NON-NLS-1$
			serviceOperation.putProperty("PagedDataResource", Boolean.TRUE); //$NON-NLS-1$
		}

		return invokeMethod;
	}

	/**
	 * Generate the <code><i>name</i>_invoke</code> method for results mode.
	 * 
	 * @param invokeBaseMethodName The name of the <code><i>name</i>_invokeBase</code> method that invokes the transform.
	 */
	protected Method generateInvokeMethodResults(String invokeBaseMethodName) {
		// get the data service operation mapped to the model builder
		ServiceOperation targetOperation = DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation);
		// find the data service parameter variables that will be replace by variables within the service operation being created
		String targetInputVariableName = getDataServiceInputVariableName(inputs.targetOperation);
		String targetResultVariableName = getDataServiceResultVariableName(inputs.targetOperation);

		boolean isDataRetriever = isDataRetriever();

		// create the input variable
		Variable inputsVariable = null;
		// In results mode the wrapped operation may take no inputs. The new operation then gets no
		// inputs parameter and the generated body copies nothing.
		if (targetInputVariableName == null) {
			// it is okay if there is no input variable
		}
		else {
			// get the input variable for the service operation being wrapped
			Variable targetInputVariable = webApp.getVariable(targetInputVariableName);
			if (targetInputVariable != null) {
				// get the schema path of the input variable
				String inputSchemaPath = getVariableSchemaPath(webApp, targetInputVariableName);
				// The new inputs variable mirrors the wrapped one's type, object class and schema
				// path, so callers can supply the same data.
				if ("Object".equals(targetInputVariable.getType())) {
					inputsVariable = addUniqueLJO(webApp, inputs.name + INPUTS_VARIABLE_SUFFIX, targetInputVariable.getObjectClassName(), inputSchemaPath);
				}
				else {
					inputsVariable = addUniqueVariable(webApp, inputs.name + INPUTS_VARIABLE_SUFFIX, targetInputVariable.getType(), inputSchemaPath);
				}
				// make it transient
				inputsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			}
		}
		
		// create the results variable
		String resultSchemaPath = getResultSchemaPath();
		Variable resultsVariable = null;
		// Decided by the wrapped operation's PagedDataResource property, because in results mode
		// isDataRetriever() reads it from the target operation.
		if (isDataRetriever) {
			resultsVariable = addUniqueLJO(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, DATA_RETRIEVER_CLASS, resultSchemaPath);
			// make sure it is persisted
			resultsVariable.setPersistFlag(Variable.PERSIST_NOTPERSISTED);
		}
		else {
			resultsVariable = addUniqueVariable(webApp, inputs.name + RESULTS_VARIABLE_SUFFIX, "XMLData", resultSchemaPath); //$NON-NLS-1$
		}
		// make sure it is transient
		resultsVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

		// warn if the schema path for the resultSchemaPath is missing
		if (resultSchemaPath == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformBaseBuilder.7")); //$NON-NLS-1$
		}

		// add the new method
		Method invokeMethod = addUniqueMethod(webApp, inputs.name + INVOKE_METHOD_SUFFIX, isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT,
				resultSchemaPath);

		// create the code for the method
		String[] args = { isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT, //
				isDataRetriever ? "(" + DATA_RETRIEVER_CLASS_SHORT + ")" : "", // //$NON-NLS-1$ //$NON-NLS-2$
				isDataRetriever ? "getObject" : "getXml", // //$NON-NLS-1$ //$NON-NLS-2$
				isDataRetriever ? "setObject" : "setXml", }; //$NON-NLS-1$ //$NON-NLS-2$
		CodeFormatter code = new CodeFormatter();
		code.addLine("'{'"); //$NON-NLS-1$
		if (inputsVariable != null) {
			code.addLine("// copy the inputs from the input variable to the inputs for the wrapped service operation"); //$NON-NLS-1$
			// Copied as an untyped object, so the value is passed through whatever the variable
			// type is.
			code.addLine("webAppAccess.getVariables().setObject(\"" + targetInputVariableName + "\", webAppAccess.getVariables().getObject(\"" + inputsVariable.getName() + "\"));"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		code.addLine("// invoke the wrapped service operation"); //$NON-NLS-1$
		code.addLine(getMethodCallString(targetOperation.getExecutionMethodName(), /* arguments */ null) + ";"); //$NON-NLS-1$
		code.addLine("// get the results from the wrapped service operation"); //$NON-NLS-1$
		code.addLine("{0} transformInputs = {1}webAppAccess.getVariables().{2}(\"" + targetResultVariableName + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("{0} transformResults = null;"); //$NON-NLS-1$
		code.addLine("if (transformInputs != null) '{'"); //$NON-NLS-1$
		code.addLine("// invoke the transform"); //$NON-NLS-1$
		code.addLine("transformResults = " + invokeBaseMethodName + "(webAppAccess, transformInputs);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("'}'"); //$NON-NLS-1$
		code.addLine("// set the results of the transform in the result variable"); //$NON-NLS-1$
		code.addLine("webAppAccess.getVariables().{3}(\"" + resultsVariable.getName() + "\", transformResults);"); //$NON-NLS-1$ //$NON-NLS-2$
		code.addLine("return transformResults;"); //$NON-NLS-1$
		code.addLine("'}'"); //$NON-NLS-1$
		invokeMethod.setBody(MessageFormat.format(code.toString(), (Object[]) args));
		if (isDataRetriever) {
			invokeMethod.addImport(DATA_RETRIEVER_CLASS);
		}

		// add the data service operation for the new method
		addDataServiceOperation(invokeMethod, inputsVariable, resultsVariable);
		// set stateful flag to match the stateful flag of the wrapped service operation
		serviceOperation.setStateful(targetOperation.isStateful());
		// mark the service operation as returning paged DataRetrievers
		if (isDataRetriever) {
			serviceOperation.putProperty("PagedDataResource", Boolean.TRUE); //$NON-NLS-1$
		}

		return invokeMethod;
	}

	/**
	 * @param methodName The name of the method to call.
	 * @param args An optional Java-style source code list of arguments (excluding the parentheses), or <code>null</code> if there are no arguments.
	 * @return A string containing the Java-style source code used to call a method.
	 */
	protected static String getMethodCallString(String methodName, String args) {
		// A name without a dot becomes a direct call with webAppAccess as first argument, e.g. "m"
		// gives "m(webAppAccess)". A dotted name goes through webAppAccess.callMethod("a.b").
		// Extra args are appended after a comma in both forms.
		String methodCallString = ""; //$NON-NLS-1$
		if (methodName.indexOf('.') == -1) {
			methodCallString = methodName + "("; //$NON-NLS-1$
			methodCallString += "webAppAccess"; //$NON-NLS-1$
		}
		else {
			methodCallString = "webAppAccess" + ".callMethod(\"" + methodName + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (args != null) {
			methodCallString += ", " + args; //$NON-NLS-1$
		}
		methodCallString += ")"; //$NON-NLS-1$
		return methodCallString;
	}
	/**
	 * Adds the operation to the shared "transform" data service, creating it if needed. It also
	 * sets the serviceOperation field, which later steps of the generate methods use.
	 */
	protected void addDataServiceOperation(Method invokeMethod, Variable inputsVariable, Variable resultsVariable) {
		// get (or create) the data service to add the new operation to
		DataService dataService = getTransformDataService(webApp);
		// add a new data service operation to the data service
		serviceOperation = addUniqueServiceOperation(dataService, inputs.name, invokeMethod.getName());
		if (inputsVariable != null) {
			serviceOperation.addParameter(INPUTS_PARAMETER_NAME, inputsVariable.getName(), ServiceParameter.INPUT);
		}
		if (resultsVariable != null) {
			serviceOperation.addParameter(RESULTS_PARAMETER_NAME, resultsVariable.getName(), ServiceParameter.OUTPUT);
		}
	}
	
	protected WebApp webApp;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	protected ServiceOperation serviceOperation;
	
	protected abstract void doTransformBuilderCall();

	protected abstract String getSourceSchemaPath();

	protected abstract String getResultSchemaPath();
	
	protected abstract void setSourceSchemaPath(String schemaPath);
	
	protected abstract void setResultSchemaPath(String schemaPath);
	
	protected GenContext genContext;

	/**
	 * The fields are set first because every helper reads them rather than taking parameters.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		this.genContext = genContext;
		this.webApp = webApp;
		this.builderCall = builderCall;
		this.builderInputs = builderInputs;

		// Process call if in construction phase.
		if ("Construction".equals(genContext.getGenerationPhase())) {

			// initialize static inputs
			inputs = initInputs();
			
			// Run the actual builder call.
			if (!checkInputs()) {
				return;
			}
			doTransformBuilderCall();
			
			// Set up chain of data service operations.
			if (genContext.isDesignTime()) {
				// A map shared by all transform builders in the WebApp, keyed by the transform
				// operation path. Each value is the source data expression or wrapped operation
				// path. Insertion order is kept, so the scan below reports the earliest transform
				// added.
				@SuppressWarnings("unchecked") Map<String, String> transformChains = (Map<String, String>) webApp.getProperty(TRANSFORM_CHAINS_PROPERTY);
				if (transformChains == null) {
					transformChains = new LinkedHashMap<String, String>();
					webApp.putProperty(TRANSFORM_CHAINS_PROPERTY, transformChains);	
				}
				if ("Reference".equals(inputs.transformMode)) {
					transformChains.put("DataServices/" + TRANSFORM_DATA_SERVICE_NAME + "/" + serviceOperation.getName(), inputs.sourceData); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else {
					// Warns when another transform already wraps the same target operation. The
					// new entry is still added under its own key.
					if (transformChains.containsValue(inputs.targetOperation)) {
						String existingTransform = null;
						Iterator<Map.Entry<String, String>> iterator = transformChains.entrySet().iterator();
						while (existingTransform == null && iterator.hasNext()) {
							Map.Entry<String, String> entry = iterator.next();
							if (inputs.targetOperation.equals(entry.getValue())) {
								existingTransform = entry.getKey();
							}
						}	
						String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.5"), inputs.targetOperation, existingTransform); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
					}
					transformChains.put("DataServices/" + TRANSFORM_DATA_SERVICE_NAME + "/" + serviceOperation.getName(), inputs.targetOperation); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				// Run the builder validation phase later.
				genContext.deferBuilderCall("Validation", builderCall);
			}
		}
		
		// Warns unless some data service in the WebApp has Type "Service Definition". It stops at
		// the first match.
		if ("Validation".equals(genContext.getGenerationPhase())) {
			boolean isProviderModel = false;
			Iterator<DataService> iterator = webApp.getDataServices();
			while (!isProviderModel && iterator.hasNext()) {
				DataService dataService = iterator.next();
				String typeProperty = (String) dataService.getProperty("Type");
				if ("Service Definition".equals(typeProperty)) {
					isProviderModel = true;
				}
			}
			if (!isProviderModel) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TransformBaseBuilder.6")); //$NON-NLS-1$
			}
		}
		
	}

	/**
	 * To be overriden if the implementing class needs to do additional validation
	 * @return <code>true</code> if the inputs are valid.
	 */
	protected boolean checkInputs() {
		boolean inputsGood = true;
		// if the mode is reference mode
		if ("Reference".equals(inputs.transformMode)) {
			if (inputs.sourceData == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformBaseBuilder.1"));
				inputsGood = false;
			}
			else {
				setSourceSchemaPath(getSchemaPath(webApp, inputs.sourceData));
			}
		}
		// if the mode is results mode or inputs mode
		else {
			if (inputs.targetOperation == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TransformBaseBuilder.2"));
				inputsGood = false;
			}
			else if (DataServiceUtils.getServiceOperation(webApp, inputs.targetOperation) == null) {
				String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.9"), inputs.targetOperation);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				inputsGood = false;
			}
			else if ("Results".equals(inputs.transformMode)) {
				ServiceParameter results = DataServiceUtils.getServiceParameter(webApp, inputs.targetOperation, ServiceParameter.OUTPUT);
				if (results == null) {
					String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.3"), inputs.targetOperation);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					inputsGood = false;
				}
				else {
					setSourceSchemaPath(getVariableSchemaPath(webApp, results.getVariableName()));
				}
			}
			else if ("Inputs".equals(inputs.transformMode)) {
				ServiceParameter inputParameter = DataServiceUtils.getServiceParameter(webApp, inputs.targetOperation, ServiceParameter.INPUT);
				if (inputParameter == null) {
					String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.4"), inputs.targetOperation);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					inputsGood = false;
				}
				else {
					setResultSchemaPath(getVariableSchemaPath(webApp, inputParameter.getVariableName()));
				}
			}
		}
		// The explicit source schema input is used only as a fallback, and in every mode, even
		// after a failed check.
		if (getSourceSchemaPath() == null) {
			setSourceSchemaPath(inputs.sourceSchema);
		}
		// Check the class name is given is legal.
		if (!checkClassNameInput()) {
			inputsGood = false;
		}
		return inputsGood;
	}
	
	protected boolean checkClassNameInput() {
		boolean inputsGood = true;
		// An empty or null class name skips the check.
		if (!StringUtil.isEmpty(inputs.className)) {
			try {
				// Get the class 
				Class clazz = DynamicClassLoader.loadClass(inputs.className);
				// Make sure that the given class is at least a LJO parent class
				if (!getLJOInterface().isAssignableFrom(clazz)) {
					String message = StringUtil
							.printf(Messages.getString("TransformBaseBuilder.10"), inputs.className, getLJOInterface().getName());
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
					inputsGood = false;
				}
			}
			catch (Throwable t) {
				String message = StringUtil.printf(Messages.getString("TransformBaseBuilder.11"), inputs.className);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				inputsGood = false;
			}
		}
		return inputsGood;
	}
	
	/**
	 * Get the LJO interface that can be appended onto a class.
	 * @return the LJO interface.
	 */
	abstract public Class<?> getLJOInterface();
	
	/*
	 * Inputs
	 */
	protected Inputs inputs;

	/**
	 * Builder input values read once per construction-phase call. Unset values default to null,
	 * except the mode, which defaults to "Results", and preserveSource, which defaults to true.
	 */
	public static abstract class Inputs {
		
		public boolean isFromCoordinator;
		
		public String name;

		public String transformMode;

		public String targetOperation;

		public String sourceData;

		public String sourceSchema;

		public boolean preserveSource;

		public String sourceElement;
		
		public String className;

		public Inputs(BuilderInputs builderInputs, boolean isFromCoordinator) {

			this.isFromCoordinator = isFromCoordinator;
			
			this.name = builderInputs.getString(Constants.Name, null);

			// Expected values are "Reference", "Results" and "Inputs". Other values pass
			// checkInputs as a non-reference mode but generate no invoke method.
			this.transformMode = builderInputs.getString("TransformMode", "Results");
			
			this.targetOperation = builderInputs.getString("TargetOperation", null);
			
			this.sourceData = builderInputs.getString("SourceData", null);
			
			this.sourceSchema = builderInputs.getString("SourceSchema", null);
			
			this.preserveSource = builderInputs.getBoolean("PreserveSource", true);
			
			this.sourceElement = builderInputs.getString("SourceElement", null);
			
			this.className = builderInputs.getString("ClassName", null);
		}
	}

	/*
	 * Some constants
	 */
	abstract public interface Constants extends TransformBase.BuilderStaticValues {
		
		// Arguments
		String Name = "Name";
	}
	
	protected abstract Inputs initInputs();
}
