/*
 * Generates everything behind one service operation: it resolves the called target (another data
 * service operation or a plain method), derives input and result schemas, and adds variables,
 * generated Java method bodies, event declarations and handlers, an error handler and optional
 * cache control to the WebApp. generateImplementation drives the sequence, and
 * initializeAndCheckInputs must run first because it fills nearly every field the later steps
 * read: handling modes, target schemas, and variable and method names. Each create method
 * assembles source text with a CodeFormatter and installs it as a Method body. The generated
 * methods call each other by the names fixed during initialization; for example, Execute calls
 * InitInputs and then SetResults, or stores paged results for TransformResults. Validation
 * problems are reported on the BuilderCall and stop generation before the service operation is
 * added.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.ErrorHandler;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OperationGenerator {
    /**
     * Suffixes appended to operationName to form the two event names; declarations, handlers and
     * generated fireEvent calls all use the same concatenation, so they must stay identical for
     * events to match.
     */
    private static final String POST_EXECUTE = "PostExecute";
    private static final String PRE_EXECUTE = "PreExecute";
    static final String INPUTS_NAME = "inputs";
    static final String RESULTS_NAME = "results";
    /**
     * Data reference prefixes recognised by getReferenceCode: result mappings (direction 1) look
     * for the Results prefix and input mappings (direction 0) for the Arguments prefix.
     * convertSpecialRef rewrites either into lookups on the generated local variable named data.
     */
    static final String RESULTS_REF = "${Results/";
    static final String ARGUMENTS_REF = "${Arguments/";
    /**
     * Suffix of the hidden read-only variable that holds a sample instance of the target's input
     * structure, used by InitInputs as a template on every call.
     */
    static final String STRUCT_VAR_SUFFIX = "TargetInputStructure";
    /**
     * The short type name is written into generated code as a declared type; both the short and
     * the qualified name count as an XML return type when checking a target method.
     */
    static final String IXML_RETURN_TYPE = "IXml";
    static final String IXML_CLASS = "com.valvatia.util.IXml";

    /**
     * Configuration read through omd; builderCall receives messages and is passed to every
     * sub-builder that is created.
     */
    OperationMetadata omd;
    ServiceMetadata serviceMetadata;
    BuilderCall builderCall;
    WebApp webApp;

    /**
     * The fields below start unset and are filled by initializeAndCheckInputs; the generator
     * methods assume they were filled successfully.
     */
    boolean targetIsDataService = false;
    /**
     * operationName names the operation being generated and is the prefix of every generated
     * method and variable name. targetOperationName names what it calls, either a data service
     * operation reference or a method.
     */
    String operationName;
    String targetOperationName;
    /**
     * For a data service target this is that operation's execution method; for a method target it
     * is the method itself. Generated code calls it either way.
     */
    String targetMethodName = null;
    /**
     * Names of the variables the target reads its input from and writes its result to; null when
     * the target has no such parameter.
     */
    String targetInputVariableName;
    String targetResultVariableName;
    DataService dataService;
    /**
     * The operation's own parameter variables, named after the operation and made unique in the
     * WebApp; null when the matching handling mode is NONE.
     */
    String inputVariableName;
    String resultVariableName;
    String executeMethodName;
    String setResultsMethodName;
    String transformResultsMethodName;
    String initInputsMethodName;
    /**
     * Schema paths have the form SchemaName/ElementName, possibly followed by a parenthesised
     * suffix, which getTargetNamespace strips before splitting at the first slash.
     */
    String inputSchemaPath;
    String resultSchemaPath;
    String transformResult;
    /**
     * True when the target method takes exactly one XML argument, so Execute passes the whole
     * input variable instead of spreading fields into positional arguments.
     */
    boolean singleXmlArgument;
    boolean isUnsupportedMethodResult;  // method doesn't use IXML for return result
    boolean isPrimitiveMethodResult;    // method uses primitive int, boolean, etc for result
    /**
     * isPagable switches result handling to the TransformResults method and untyped Object
     * results; isStateful is copied onto the service operation.
     */
    boolean isPagable;
    boolean isStateful;

    /**
     * Schema handling modes produced by schemaHandlingToInt; NONE means the operation gets no
     * parameter or variable for that side.
     */
    public final int FROMOPERATION = 0;
    public final int MANUAL = 1;
    public final int SPECIFY = 2;
    public final int NONE = 3;

    /**
     * Both modes may be lowered to NONE during initialization when the target supplies nothing for
     * that side, so later code must read these fields rather than the original strings.
     */
    int resultSchemaHandling = NONE;
    int inputSchemaHandling = NONE;

    /**
     * inputSchema and resultSchema describe this operation's own parameters, while
     * targetInputSchema and targetResultSchema describe the called target; mapping code converts
     * between each pair.
     */
    ServiceSchema inputSchema;
    ServiceSchema resultSchema;
    ServiceSchema targetInputSchema;
    ServiceSchema targetResultSchema;

    /**
     * Only copies values out of the metadata; nothing is checked or added to the WebApp until
     * generateImplementation runs.
     */
    public OperationGenerator(OperationMetadata omd) {
        this.omd = omd;
        serviceMetadata = omd.getServiceMetadata();
        operationName = omd.getOperationName();
        targetOperationName = omd.getTargetOperation();
        builderCall = omd.getBuilderCall();
        webApp = serviceMetadata.getWebApp();
        isPagable = omd.getIsPagable();
        isStateful = omd.getIsStateful();
    }

    public void generateImplementation() {
        // On failure the error messages are already on the BuilderCall, so this simply stops
        // before anything else is generated.
        if (!initializeAndCheckInputs()) return;
        // The service operation is registered first, using the names computed during
        // initialization; the methods it points to are added right after.
        addServiceOperation();
        createParametersAndSchemas();
        createMethods();
        // Caching applies only to operations with a result variable, because the cached method
        // returns that variable's content.
        if (omd.isOutputCached() && (resultVariableName != null)) {
            addCacheControlBuilder();
        }

        // Events and handlers come after the methods; the error handler refers to
        // executeMethodName, which must already be set.
        createEventDeclarations();
        createEventHandlers();
    }

    void createParametersAndSchemas() {
        if (inputSchemaHandling != NONE) {
            // A new schema is generated only when a schema object exists but has no path of its
            // own. For example, operation getOrders with element inputs gets schema
            // getOrdersInputSchema and path getOrdersInputSchema/inputs.
            if ((inputSchema != null) && (inputSchemaPath == null) && inputSchema.isValid()) {
                String schemaName = omd.getOperationName() + "InputSchema";
                String schemaXml = makeSchema(inputSchema, schemaName);
                webApp.addSchema(schemaName, schemaXml, null);
                inputSchemaPath = schemaName + "/" + inputSchema.getElementName();
            }
            // The input variable is created whenever the mode is not NONE, even if the schema path
            // stays null.
            Variable inputVar = webApp.addVariable(inputVariableName, "XMLData");
            inputVar.setSchemaPath(inputSchemaPath);
        }
        // The template variable is hidden and persisted read-only; it holds one sample instance of
        // the target's input structure, which InitInputs reads or clones on each call.
        if (targetInputVariableName != null) {
            Variable inputStructVar = webApp.addVariable(operationName + STRUCT_VAR_SUFFIX, "XMLData");
            inputStructVar.setHidden(true);
            inputStructVar.setPersistFlag(Variable.PERSIST_READONLY);
            IXml struct = null;
            String targetInputSchemaPath = targetInputSchema == null ? null : targetInputSchema.getSchemaPath();
            if (targetInputSchemaPath != null) {
                try {
                    inputStructVar.setSchemaPath(targetInputSchemaPath);
                    // Sample data is built from the schema with prefix ins; any failure is
                    // swallowed and handled by the fallback below.
                    struct = SchemaSampleData.create(webApp, targetInputSchemaPath, getTargetNamespace(targetInputSchemaPath), "ins", false);
                } catch (Throwable ignore) { }
            }
            if (struct == null) {
                // Fallback template: a bare element named after the target input element, with the
                // schema's target namespace as its default namespace when one is found.
                struct = XmlUtil.create(targetInputSchema.getElementName());
                String ns = getTargetNamespace(targetInputSchema.getSchemaPath());
                if (ns != null) {
                    struct.setAttribute("xmlns", ns);
                }
            }
            inputStructVar.setValue(struct);
        }
        // Mirrors the input handling for results, generating a schema named after the operation
        // with a ResultSchema suffix when needed.
        if (resultSchemaHandling != NONE) {
            if ((resultSchema != null) && (resultSchemaPath == null) && resultSchema.isValid()) {
                String schemaName = omd.getOperationName() + "ResultSchema";
                String schemaXml = makeSchema(resultSchema, schemaName);
                webApp.addSchema(schemaName, schemaXml, null);
                resultSchemaPath = schemaName + "/" + resultSchema.getElementName();
            }
            Variable resultVar = webApp.addVariable(resultVariableName, "XMLData");
            resultVar.setSchemaPath(resultSchemaPath);
        }

    }

    private String makeSchema(ServiceSchema schema, String schemaName) {
        // The namespace combines the model name and the schema name, so each generated schema in a
        // model gets its own namespace.
        String namespace = "http://generatedschema.example/" + omd.getServiceMetadata().getWebApp().getModelName() + "/" + schemaName;
        SchemaCreator sc = new SchemaCreator("tns", namespace);
        SchemaCreatorComponent scc = sc.addComplexType(schema.getElementName());
        // For repeating data the fields go inside a nested row element allowed zero to unbounded
        // times; otherwise they sit directly under the top element.
        if (schema.isRepeatingData()) {
            scc = scc.addComplexType(schema.getRepeatingElementName(), "0", "unbounded");
        }
        for (Iterator<String> iter = schema.getLeafElements().iterator(); iter.hasNext();) {
            String leafName = iter.next();
            // Leaf names containing a slash are nested paths and are skipped, so only direct
            // children of the top element or row become simple elements.
            if (leafName.indexOf("/") >= 0) continue;
            scc.addSimpleElement(leafName, schema.getFieldType(leafName));
        }
        return sc.getXML();
    }

    void createMethods() {
        // InitInputs exists only when the target has an input variable. A result method is added
        // only when the operation has a result variable, choosing TransformResults for paged
        // results and SetResults otherwise.
        if (targetInputVariableName != null) {
            createInitInputsMethod();
        }
        createExecuteMethod();
        if (resultVariableName != null) {
            if (isPagable) {
                createTransformResultsMethod();
            } else {
                createSetResultsMethod();
            }
        }
    }
    private void createEventDeclarations() {
        // PreExecute declares operationInputs then calledActionInputs, and PostExecute declares
        // calledActionResults then operationResults. The generated fireEvent calls pass their two
        // arguments in these same orders.
        if (omd.isPreExecuteEventEnabled()) {
            EventDeclaration preEvent = new EventDeclaration(builderCall, omd.getServiceMetadata().getGenContext());
            preEvent.setEventName(operationName + PRE_EXECUTE);
            IXml top = XmlUtil.create("top");
            IXml argument = top.addChildElement("Argument");
            argument.addChildWithText("Name", "operationInputs");
            argument.addChildWithText("Type", IXML_RETURN_TYPE);
            argument = top.addChildElement("Argument");
            argument.addChildWithText("Name", "calledActionInputs");
            argument.addChildWithText("Type", IXML_RETURN_TYPE);
            preEvent.setArguments(top);
            preEvent.invokeBuilder();
        }
        if (omd.isPostExecuteEventEnabled()) {
            EventDeclaration postEvent = new EventDeclaration(builderCall, omd.getServiceMetadata().getGenContext());
            postEvent.setEventName(operationName + POST_EXECUTE);
            IXml top = XmlUtil.create("top");
            IXml argument = top.addChildElement("Argument");
            argument.addChildWithText("Name", "calledActionResults");
            argument.addChildWithText("Type", IXML_RETURN_TYPE);
            argument = top.addChildElement("Argument");
            argument.addChildWithText("Name", "operationResults");
            argument.addChildWithText("Type", IXML_RETURN_TYPE);
            postEvent.setArguments(top);
            postEvent.invokeBuilder();
        }

        // When an error action is configured, it is bound as the handler for failures of the
        // generated execute method.
        if (!StringUtil.isEmpty(omd.getErrorAction())) {
            ErrorHandler eh = new ErrorHandler(builderCall,omd.getServiceMetadata().getGenContext());
            eh.setActionName(omd.getErrorAction());
            eh.setErrorAction(executeMethodName);
            eh.invokeBuilder();
        }
    }

    private void createEventHandlers() {
        // A handler is added only when its event is declared and an action is named for it.
        if ((omd.isPreExecuteEventEnabled()) && (omd.getPreExecuteAction() != null)) {
            EventHandler eventHandler = new EventHandler(builderCall,omd.getServiceMetadata().getGenContext());
            eventHandler.setEventName(operationName + PRE_EXECUTE);
            eventHandler.setActionName(omd.getPreExecuteAction());
            eventHandler.invokeBuilder();
        }
        if ((omd.isPostExecuteEventEnabled()) && (omd.getPostExecuteAction() != null)) {
            EventHandler eventHandler = new EventHandler(builderCall,omd.getServiceMetadata().getGenContext());
            eventHandler.setEventName(operationName + POST_EXECUTE);
            eventHandler.setActionName(omd.getPostExecuteAction());
            eventHandler.invokeBuilder();
        }
    }

    private void createExecuteMethod() {
        Method method = webApp.addMethod(executeMethodName);
        method.setReturnType("void");
        // Create body
        CodeFormatter cf = new CodeFormatter();
        cf.addLine("{");
        // When InitInputs exists, it fires the PreExecute event itself, so the event is fired here
        // only for targets without input variables; the operation's input, if any, is passed as
        // the first argument.
        if (targetInputVariableName != null) {
            cf.addLine(initInputsMethodName + "(webAppAccess);");
        } else if (omd.isPreExecuteEventEnabled()) {
            if (inputVariableName == null) {
                cf.addLine(buildFireEventCode(true, "null", "null"));
            } else {
                cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");");
                cf.addLine(buildFireEventCode(true, "data", "null"));
            }
        }
        // With caching enabled, the real work moves into the execute method with a Cached suffix,
        // which the CacheControl builder wraps. This method then only stores that method's return
        // value in the result variable.
        if (omd.isOutputCached() && (resultVariableName != null)) {
            createCachedExecuteMethod();
            cf.addLine("IXml results = (IXml)webAppAccess.callMethod(\"" + executeMethodName + "Cached" + "\");");
            cf.addLine("webAppAccess.getVariables().setXml(\"" + resultVariableName + "\", results);");

        } else {
        	addExecuteBody(cf);
        }
        cf.addLine("}");
        method.setBody(cf.toString());
    }

    private String buildFireEventCode(boolean preAction, String arg1, String arg2) {
        // Example: operation getOrders, preAction true, arguments data and null yields
        // webAppAccess.fireEvent(WebAppAccess.EVENT_TARGET_SELF, "getOrdersPreExecute", new
        // Object[]{data, null});
        String fireEventCode = "webAppAccess.fireEvent(WebAppAccess.EVENT_TARGET_SELF, \"" + operationName + (preAction ? PRE_EXECUTE : POST_EXECUTE) + "\", new Object[]{" + arg1 + ", " + arg2 + "});";
        return fireEventCode;
    }

	private void addExecuteBody(CodeFormatter cf) {
		// targetReturn prefixes the target call line so its return value is captured with a cast;
		// targetReturn2 declares results for plain assignments. Paged results are kept as Object
		// because they may be a producer rather than XML.
		String targetReturn = "IXml results = (IXml)";
		String targetReturn2 = "IXml results = ";

		if (isPagable) {
			targetReturn = "Object results = (Object)";
			targetReturn2 = "Object results = ";
		}

		// An unsupported return type is discarded, but results is still declared as null so the
		// later SetResults or setObject line has a variable to use.
		if (resultVariableName != null && isUnsupportedMethodResult) {
			cf.addLine(targetReturn2 + " null;");
		}
		// An empty prefix makes the target call a bare statement that ignores the returned value.
		if (resultVariableName == null || isUnsupportedMethodResult) {
			targetReturn = "";
		}

		if (targetIsDataService) {
		    // A data service target is run through its execution method and leaves its output in
		    // its own result variable, which is read back here, optionally narrowed to the
		    // configured result element.
		    cf.addLine("webAppAccess.callMethod(\"" + targetMethodName + "\");");
		    if ((targetResultVariableName != null) && (resultSchemaHandling != NONE)) {
		        String resultElement = omd.getResultElement();
		        if (StringUtil.isEmpty(resultElement)) {
		            cf.addLine(targetReturn2 + " webAppAccess.getVariables().getXml(\"" + targetResultVariableName + "\");");
		        } else {
		            cf.addLine(targetReturn2 + " webAppAccess.getVariables().getXmlElement(\"" + targetResultVariableName + "\", \"" + resultElement + "\");");
		        }
		    } else {
		        cf.addLine(targetReturn2 + " null;");
		    }

		} else {
			// A primitive return is captured as Object methodResult and wrapped into XML further
			// down.
			if (isPrimitiveMethodResult) {
                targetReturn = "Object methodResult = ";
			}
		    // Three call shapes are possible: the whole input variable as one XML argument, no
		    // arguments when there is no input schema, or one positional argument per leaf field.
		    if (singleXmlArgument) {
		        cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");");
		        cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\", inputs);");

		    } else if (targetInputSchema == null) {
		        cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\");");

		    } else {
		        cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");");
		        cf.addLine(targetReturn + "webAppAccess.callMethod(\"" + targetMethodName + "\", new Object[] {");
		        // Each leaf field is read as text from inputs and converted to the field's type by
		        // generateIndirectReference. For example, leaves id and count produce two argument
		        // lines, with a trailing comma only after the first.
		        for (Iterator<String> iter = targetInputSchema.getLeafElements().iterator(); iter.hasNext();) {
		            String fieldName = iter.next();
		            String fieldType = targetInputSchema.getFieldType(fieldName);
		            String expression = "${Java/inputs.getText(\"" + fieldName + "\")}";
		            expression = webApp.generateIndirectReference(expression, fieldType);
		            String code = expression + (iter.hasNext() ? ", " : "");
		            cf.addLine(code);
		        }
		        cf.addLine("} );");
		    }
		    if ((resultVariableName != null) && !isUnsupportedMethodResult) {
			    String resultElement = omd.getResultElement();
			    // A configured result element narrows the returned XML to that child element
			    // before it is mapped.
			    if (!StringUtil.isEmpty(resultElement)) {
			        cf.addLine("results = results.findElement(\"" + resultElement + "\");");
			    }
		    }
            if (isPrimitiveMethodResult) {
                // The primitive value is wrapped in an element named after the target result
                // element; each leaf field gets the value's toString text, and the element stays
                // empty when the method returned null.
                cf.addLine("IXml results =  XmlUtil.create(\"" + targetResultSchema.getElementName() + "\");");
                cf.addLine("if (methodResult != null) {");
                for (Iterator<String> iter = targetResultSchema.getLeafElements().iterator(); iter.hasNext();) {
                    String fieldName = iter.next();
                    cf.addLine("results.setText(\"" + fieldName + "\", methodResult.toString());");
                }
                cf.addLine("}");
            }
		}

		if (resultVariableName != null) {
            // A paged result that is a TransformPagedResultsProducer is told the name of the
            // TransformResults method, and the raw result object is stored in the result variable.
            if (isPagable) {
                cf.addLine("if (results instanceof TransformPagedResultsProducer) {");
                cf.addLine("TransformPagedResultsProducer tprp = (TransformPagedResultsProducer)results;");
                cf.addLine("tprp.setTransformResultMethodName(\"" + transformResultsMethodName + "\");");
                cf.addLine("}");
                cf.addLine("webAppAccess.getVariables().setObject(\"" + resultVariableName + "\", results);");
            } else {
                // Non-paged results go through SetResults, which maps them, stores them and fires
                // PostExecute.
                cf.addLine(setResultsMethodName + "(webAppAccess, results);");
            }
		} else if (omd.isPostExecuteEventEnabled()) {
		    cf.addLine(buildFireEventCode(false, "null", "null"));
		}
	}

	private void createCachedExecuteMethod() {
		// The cached action runs the same body and then returns the mapped result variable, so the
		// cache holds the already transformed XML.
		Method method = webApp.addMethod(executeMethodName + "Cached");
		method.setReturnType(IXML_RETURN_TYPE);
		// Create body
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");
		addExecuteBody(cf);
		cf.addLine("return webAppAccess.getVariables().getXml(\"" + resultVariableName + "\");");
		cf.addLine("}");
		method.setBody(cf.toString());
	}

	private void addCacheControlBuilder() {
	    CacheControl cacheBuilder = new CacheControl(builderCall, omd.getServiceMetadata().getGenContext());
	    // The cached action is the method with the Cached suffix, never the public execute method,
	    // which only copies that method's return value.
	    cacheBuilder.setActionToCache(executeMethodName + "Cached");
	    cacheBuilder.setTimeOut(omd.getCachingTimeout());
	    // When the target takes inputs, a hidden key method returns their XML text, so different
	    // inputs are cached separately; without inputs no keys are set.
	    if (targetInputVariableName != null) {
	        String cacheKeyMethodName = executeMethodName + "CacheKey";
	        Method method = webApp.addMethod(cacheKeyMethodName);
	        method.setReturnType("String");
	        CodeFormatter cf = new CodeFormatter();
	        cf.addLine("{");
	        cf.addLine("IXml inputs = webAppAccess.getVariables().getXml(\"" + targetInputVariableName + "\");");
	        cf.addLine("return inputs.toString();");
	        cf.addLine("}");
	        method.setBody(cf.toString());
	        method.setVisibility(WebAppObject.NEVER_VISIBLE);
	        IXml top = XmlUtil.create("top");
	        IXml keys = top.addChildElement("Keys");
	        // The key is a MethodCall reference to the generated key method, evaluated when the
	        // cached action is called.
	        keys.addChildWithText("Key", StringUtil.strcat("${MethodCall/", cacheKeyMethodName, "}"));
	        cacheBuilder.setKeys(top);
	    }
	    cacheBuilder.invokeBuilder();
	}

	void createInitInputsMethod() {
	    // The two expressions passed to the PreExecute event; both default to the local inputs
	    // variable and are replaced below when a different value fits.
	    String operationInputs = INPUTS_NAME;
	    String calledActionInputs = INPUTS_NAME;
	    Method method = webApp.addMethod(initInputsMethodName);
	    method.setReturnType("void");
	    method.setModifier("private");
	    method.setHidden(true);
	    CodeFormatter cf = new CodeFormatter();
	    cf.addLine("{");
	    String ns = getTargetNamespace(targetInputSchema.getSchemaPath());
	    // Automatic mapping without structure edits hands the operation's input element straight
	    // to the target's input variable and also copies its contents into the template element
	    // read as inputs.
	    if (!omd.isInputAllowStructureEdit() && omd.getInputAutomaticMapping()) {
	        if (inputVariableName != null) {
	            cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");");
	            cf.addLine("IXml " + INPUTS_NAME + " = webAppAccess.getVariables().getXml(\"" + operationName + STRUCT_VAR_SUFFIX + "\");");
	            cf.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", data);");
	            // With PreExecute enabled, listeners get the operation input and a clone of the
	            // template, so changes they make to the second argument do not reach the stored
	            // template.
	            if (omd.isPreExecuteEventEnabled()) {
	                operationInputs ="data";
	                calledActionInputs = INPUTS_NAME + ".cloneElement()";
	            }

	            cf.addLine("if (data!=null) {");
	            cf.addLine("\tXmlUtil.copyElementContents(data,inputs);");
                // For wrapped document-literal services exported as WSDL, the target instead
                // receives the first child of the wrapper element.
                if(serviceMetadata.isWrappedDocLit() && serviceMetadata.isExportAsWsdl()) {
                    cf.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", data.getFirstChildElement());");
                }

                cf.addLine("}");
	        }
	    } else {
            operationInputs = "data";
            // The template is cloned so each call fills a fresh copy and the stored read-only
            // sample is never changed.
            cf.addLine("IXml " + INPUTS_NAME + " = webAppAccess.getVariables().getXml(\"" + operationName + STRUCT_VAR_SUFFIX + "\").cloneElement();");
	        if (inputVariableName != null) {
	            cf.addLine("IXml data = webAppAccess.getVariables().getXml(\"" + inputVariableName + "\");");
	            // In wrapped document-literal services the real input is the wrapper's first
	            // child; a missing input is replaced by an empty element, so the mapping lines
	            // always have an element to read.
	            if(serviceMetadata.isWrappedDocLit())
	                cf.addLine("data = data.getFirstChildElement();");
	            cf.addLine("if (data == null) {");
	            cf.addLine("data = XmlUtil.create(\"" + inputSchema.getElementName() + "\");");
	            cf.addLine("}");
	        } else {
	            // Without an operation input, the namespace goes on the cloned template and data
	            // becomes an empty inputs element, so mapping references to arguments resolve to
	            // nothing.
	            if (!StringUtil.isEmpty(ns)) {
	                cf.addLine("inputs.setAttribute(\"xmlns\", \"" + ns + "\");");
	            }
	            cf.addLine("IXml data = XmlUtil.create(\"" + INPUTS_NAME + "\");");
	        }

	        IXml mappingTable = omd.getInputMappingTable();
	        if (mappingTable != null) {
	            // Each mapping row sets one target field. Example: Name customerId with Value
	            // ${Arguments/id} becomes inputs.setText("customerId", expr), where expr is the
	            // indirect reference for data.getText("id"); a plain Value abc becomes the literal
	            // "abc".
	            for (Iterator<IXml> iter = mappingTable.getChildren().iterator(); iter.hasNext();) {
	                IXml field = iter.next();
	                String name = field.getText("Name");
	                String value = field.getText("Value");
	                String referenceCode = getReferenceCode(value, 0, false);
	                cf.addLine("inputs.setText(\"" + name + "\", " + referenceCode + ");");
	            }
	        }
	        cf.addLine("webAppAccess.getVariables().setXml(\"" + targetInputVariableName + "\", inputs);");
	    }
	    // The event fires after the target input variable is set, so handlers see the final
	    // inputs.
	    if (omd.isPreExecuteEventEnabled()) {
	        cf.addLine(buildFireEventCode(true, operationInputs, calledActionInputs));
	    }
	    cf.addLine("}");
	    method.setBody(cf.toString());
	}

	/* Common code for generating setResults and transformResults method */
	void generateRepeatingResultCode(CodeFormatter cf) {
	    // Each child of the raw result is a candidate row. With a known target schema, only
	    // children named like its repeating element are mapped into new rows; other children are
	    // copied under their own names. Without one, every child is mapped as a row.
	    cf.addLine("for (Iterator iter = operationResults.getChildren().iterator(); iter.hasNext();) {");
	    cf.addLine("IXml data = (IXml) iter.next();");
	    if (targetResultSchema != null) {
	        cf.addLine("if (data.getLocalName().equals(\"" + targetResultSchema.getRepeatingElementName() + "\")) {");
	    }
	    cf.addLine("IXml resultRow = XmlUtil.create(\"" + resultSchema.getRepeatingElementName() + "\");");
	    cf.addLine("results.addChildElement(resultRow);");
	    generateCopyResultStructure(cf, "resultRow");
	    if (targetResultSchema != null) {
	        cf.addLine("} else {");
	        cf.addLine("IXml child = results.addChildElement(data.getName());");
	        cf.addLine("child.copyContent(data);");
	        cf.addLine("}");
	    }
	    cf.addLine("}");
	}

	/* Common code for generating setResults and transformResults method */
	void generateSingleRowResultCode(CodeFormatter cf) {
	    // Only the first child element is mapped into the top results element; when there is none,
	    // results stays empty.
	    cf.addLine("if (operationResults.getFirstChildElement() != null) {");
	    cf.addLine("IXml data = operationResults.getFirstChildElement();");
	    generateCopyResultStructure(cf, "results");
	    cf.addLine("}");
	}

	/* Common code for generating setResults and transformResults method */
	void generateStructureResultCode(CodeFormatter cf) {
	    // The whole raw result is treated as one structure and mapped into the top results
	    // element.
	    cf.addLine("IXml data = operationResults;");
	    generateCopyResultStructure(cf, "results");
	}

	 /**
	  * Generated as a private hidden helper that Execute calls with the raw target result; it maps
	  * the result, stores it in the result variable and fires PostExecute.
	  */
	 void createSetResultsMethod() {
	     Method method = webApp.addMethod(setResultsMethodName);
	     method.setReturnType("void");
	     method.setModifier("private");
	     method.setHidden(true);
	     method.addArgument("operationResults", IXML_RETURN_TYPE);
	     // Create body
	     CodeFormatter cf = new CodeFormatter();
	     cf.addLine("{");
	  	 // With automatic mapping and an inherited schema, no mapping is needed; when state is
	  	 // maintained, a clone is stored so the variable does not share the element the target
	  	 // returned.
	  	 if (omd.isResultAutomaticMapping() && (resultSchemaHandling == FROMOPERATION)) {
	        if (serviceMetadata.isMaintainState()) {
	            cf.addLine("IXml results = operationResults.cloneElement();");
	        } else {
	            cf.addLine("IXml results = operationResults;");
	        }
	     } else {
	    	 // Target schema is repeating, but result schema is not.
	         boolean useFirstResultRow = ((targetResultSchema != null) && targetResultSchema.isRepeatingData() && !resultSchema.isRepeatingData());
	         cf.addLine("IXml results = XmlUtil.create(\"" + resultSchema.getElementName() + "\");");
	         // A null raw result is replaced by an empty data element, so the mapping code below
	         // never reads from null.
	         cf.addLine("if (operationResults == null) {");
	         cf.addLine("operationResults = XmlUtil.create(\"data\");");
	         cf.addLine("}");
	         // Top-level attributes of the raw result are carried onto the new results element
	         // before its content is mapped.
	         cf.addLine("XmlUtil.copyAttributes(operationResults,results,false);");
	         // Example: a target returning repeating rows while the result schema has none selects
	         // single-row mapping, so only the first row is kept.
	         if (useFirstResultRow) {
	        	 generateSingleRowResultCode(cf);
	         } else if (resultSchema.isRepeatingData()) {
	        	 generateRepeatingResultCode(cf);
	         } else {
	        	 generateStructureResultCode(cf);
	         }
	     }
	     cf.addLine("webAppAccess.getVariables().setXml(\"" + resultVariableName + "\", results);");
	     if (omd.isPostExecuteEventEnabled()) {
	         cf.addLine(buildFireEventCode(false, "operationResults", "results"));
	     }
	     cf.addLine("}");
	     method.setBody(cf.toString());
	}


	/**
	 * Same mapping as SetResults, but the mapped XML is returned instead of stored, and attributes
	 * are not copied. The paged results producer calls it through the name registered in Execute.
	 */
	void createTransformResultsMethod() {
	    Method method = webApp.addMethod(transformResultsMethodName);
	    method.setReturnType(IXML_RETURN_TYPE);
	    method.setModifier("private");
	    method.setHidden(true);
	    method.addArgument("operationResults", IXML_RETURN_TYPE);
	    // Create body
	    CodeFormatter cf = new CodeFormatter();
	    cf.addLine("{");
	    if (omd.isResultAutomaticMapping() && (resultSchemaHandling == FROMOPERATION)) {
	        if (serviceMetadata.isMaintainState()) {
	            cf.addLine("IXml results = operationResults.cloneElement();");
	        } else {
	            cf.addLine("IXml results = operationResults;");
	        }
	    } else {
	        // Target schema is repeating, but result schema is not.
	        boolean useFirstResultRow = ((targetResultSchema != null) && targetResultSchema.isRepeatingData() && !resultSchema.isRepeatingData());
	        cf.addLine("IXml results = XmlUtil.create(\"" + resultSchema.getElementName() + "\");");
	        cf.addLine("if (operationResults == null) {");
	        cf.addLine("operationResults = XmlUtil.create(\"data\");");
	        cf.addLine("}");
	        if (useFirstResultRow) {
	            generateSingleRowResultCode(cf);
	        } else if (resultSchema.isRepeatingData()) {
	            generateRepeatingResultCode(cf);
	        } else {
	            generateStructureResultCode(cf);
	        }
	    }
	    if (omd.isPostExecuteEventEnabled()) {
	        cf.addLine(buildFireEventCode(false, "operationResults", "results"));
	    }
	    cf.addLine("return results;");
	    cf.addLine("}");
	    method.setBody(cf.toString());
	    // The generated class needs these imports for the paged result types used by this method
	    // and by Execute.
	    method.addImport("import com.valvatia.builders.webapp.methods.WebAppAccessConsumer;");
	    method.addImport("import com.valvatia.builders.webapp.methods.TransformPagedResultsProducer;");
	}
    
	void generateCopyResultStructure(CodeFormatter cf, String structureName) {
	    // Automatic mapping copies all content from data into the target structure. Otherwise each
	    // mapping row with a value is applied, and rows with empty values are skipped.
	    if (omd.isResultAutomaticMapping()) {
	        cf.addLine(structureName + ".copyContent(data);");
	    } else {
	        IXml mappingTable = omd.getResultMappingTable();
	        if (mappingTable != null) {
	            cf.addLine("IXml tempData = null;");
	            for (Iterator<IXml> iter = mappingTable.getChildren().iterator(); iter.hasNext();) {
	                IXml field = iter.next();
	                String name = field.getText("Name");
	                String value = field.getText("Value");
	                if (StringUtil.isEmpty(value)) continue;
	                // Container fields are looked up as elements and copied as a new child,
	                // guarded against a missing source. Leaf fields are set as text, e.g. Name
	                // total with Value ${Results/sum} sets total from data.getText("sum").
	                boolean isContainer = resultSchema.isContainer(name);
	                String referenceCode = getReferenceCode(value, 1, isContainer);
	                if (isContainer) {
	                    cf.addLine("tempData = " + referenceCode + ";");
	                    cf.addLine("if (tempData != null) {");
	                    cf.addLine(structureName + ".addChildElement(\"" + name + "\").copyContent(tempData);");
	                    cf.addLine("}");
	                } else {
	                    cf.addLine(structureName + ".setText(\"" + name + "\", " + referenceCode + ");");
	                }
	            }
	        }
	    }
	}

	/**
	 * Empty references yield null. Text not starting with ${ becomes a quoted Java string literal.
	 * Other references, after rewriting Arguments or Results prefixes, become Java expressions of
	 * type XMLData for containers or String otherwise.
	 */
	String getReferenceCode(String ref, int direction, boolean isContainer) {
	    if (StringUtil.isEmpty(ref)) return null;
	    String specialPrefix = (direction == 0 ? ARGUMENTS_REF : RESULTS_REF);
	    if (!ref.startsWith("${")) {
	        return StringUtil.strcat("\"", ref, "\"");
	    }
	    if (ref.indexOf(specialPrefix) >= 0) {
	        ref = convertSpecialRef(ref, specialPrefix, isContainer);
	    }
	    return webApp.generateIndirectReference(ref, (isContainer ? "XMLData" : "String"));
	}
	/**
	 * Substitutes the target operation's arguments or results into the data reference
	 * @param ref -- data reference referring to target operation's data (e.g. ${Results/Root/field})
	 * @param specialPrefix -- prefix of data reference representing target operation's data
	 * @param isXml -- whether the referenced field is converted to an element lookup instead of a text lookup
	 * @return converted data reference
	 */
	String convertSpecialRef(String ref, String specialPrefix, boolean isXml) {
	    // Each pass replaces the first remaining prefix up to its closing brace. The rewritten
	    // text no longer contains the prefix, so the loop ends once every occurrence is converted;
	    // e.g. ${Results/a/b} without isXml becomes a Java reference to data.getText("a/b").
	    while (ref.indexOf(specialPrefix) >= 0) {
	        int i = ref.indexOf(specialPrefix);
	        String before = ref.substring(0, i);
	        ref = ref.substring(i);
	        String remainder = ref.substring(specialPrefix.length());
	        int iEnd = remainder.indexOf("}");
	        if (iEnd < 0) return ref;
	        String field = remainder.substring(0, iEnd);
	        remainder = remainder.substring(iEnd+1);
	        if (isXml) {
	            ref = StringUtil.strcat(before, "${Java/data.findElement(\"" , field, "\")}", remainder);
	        } else {
	            ref = StringUtil.strcat(before, "${Java/data.getText(\"", field, "\")}", remainder);
	        }
	    }
	    return ref;
	}

	void addServiceOperation() {
	    // The operation is bound to the generated execute method by name; paged operations are
	    // marked with the PagedDataResource property.
	    ServiceOperation operation = dataService.addOperation(operationName, executeMethodName);
	    operation.setStateful(isStateful);
	    if (isPagable) {
        	operation.putProperty("PagedDataResource", Boolean.TRUE);
        }
	    operation.setDescription(omd.getOperationDescription());
	    // Parameters are named inputs and results and bound to this operation's variables only for
	    // sides whose handling is not NONE.
	    if (inputSchemaHandling != NONE) {
	        ServiceParameter inputParam = operation.addParameter("inputs", inputVariableName, ServiceParameter.INPUT);
	        inputParam.setDescription(null, omd.getInputDescription());
		}

	    if (resultSchemaHandling != NONE) {
		    ServiceParameter outputParam = operation.addParameter("results", resultVariableName, ServiceParameter.OUTPUT);
		    outputParam.setDescription(null, omd.getResultDescription());
	    }
	    publishContextVariables(operation);
	}

	/**
	 * Resolves the target and all derived state in a fixed order: target parameters first, then
	 * this operation's schema paths and schemas, then validation, and finally the generated names.
	 * Any check that fails adds an error and returns false.
	 */
	private boolean initializeAndCheckInputs() {
	    String serviceName = serviceMetadata.getServiceName();
	    dataService = webApp.getDataService(serviceName);
	    if (dataService == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.0"), serviceName, operationName)); //$NON-NLS-1$
			return false;
	    }
	    // Unrecognised or missing handling strings become NONE.
	    inputSchemaHandling = schemaHandlingToInt(omd.getInputStructureHandling());
	    resultSchemaHandling = schemaHandlingToInt(omd.getResultStructureHandling());
	    if (DataServiceUtils.isDataService(targetOperationName)) {
	        targetIsDataService = true;
	        ServiceOperation targetServiceOperation = DataServiceUtils.getServiceOperation(webApp, targetOperationName);
	        if (targetServiceOperation == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.1"), targetOperationName)); //$NON-NLS-1$
				return false;
	        }
	        targetMethodName = targetServiceOperation.getExecutionMethodName();
	        // Direction 0 marks the target's input parameter and direction 1 its output. A second
	        // input reports an error without stopping, and only the first output is used.
	        for (Iterator<ServiceParameter> i = targetServiceOperation.getParameters();i.hasNext();) {
	            ServiceParameter srvParam = i.next();
	            int direction = srvParam.getDirection();
	            if (direction == 0) {
	                if (targetInputVariableName != null) {
	                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.8"), targetOperationName)); //$NON-NLS-1$
	                } else {
	                	targetInputVariableName = srvParam.getVariableName();
	                	Variable targetInputVariable = webApp.getVariable(targetInputVariableName);
	                	if (targetInputVariable != null) {
	                	    targetInputSchema = new PathServiceSchema(webApp, targetInputVariable.getSchemaPath());
	                	}
	                }
	            } else if ((direction == 1) && (targetResultVariableName == null)) {
	                targetResultVariableName = srvParam.getVariableName();
	                Variable targetResultVariable = webApp.getVariable(targetResultVariableName);
	                if (targetResultVariable != null) {
	                    String targetSchemaPath = targetResultVariable.getSchemaPath();
	                    // When the target's result variable has no schema and results are
	                    // specified, the specified schema is used. Otherwise a configured result
	                    // element is appended to the path in Specify mode, e.g. Orders/Root
	                    // becomes Orders/Root/Item.
	                    if ((targetSchemaPath == null) && (resultSchemaHandling == SPECIFY)) {
	                        targetSchemaPath = omd.getResultSchema();
	                    } else {
	                        String resultElement = omd.getResultElement();
	                        if (!StringUtil.isEmpty(resultElement) && (resultSchemaHandling == SPECIFY) ) {
	                            targetSchemaPath = targetSchemaPath + "/" + resultElement;
	                        }
	                    }
	                    targetResultSchema = new PathServiceSchema(webApp, targetSchemaPath);
	                }
	            }
	        }
	        // Inheriting a schema from a target with no parameter falls back to NONE; a named
	        // variable that does not exist is an error.
	        if (inputSchemaHandling == FROMOPERATION) {
	            if (targetInputVariableName == null) {
	                inputSchemaHandling = NONE;
	            } else if (webApp.getVariable(targetInputVariableName) == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.3"), targetOperationName)); //$NON-NLS-1$
	                return false;
	            }
	        }
	        if (resultSchemaHandling == FROMOPERATION) {
	            if (targetResultVariableName == null) {
	                resultSchemaHandling = NONE;
	            } else if ((webApp.getVariable(targetResultVariableName) == null) || (webApp.getVariable(targetResultVariableName).getSchemaPath() == null)) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.4"), targetOperationName)); //$NON-NLS-1$
	                return false;
	            }
	        }
	    } else { // Methods
	        targetMethodName = omd.getTargetOperation();
	        MethodParameterInfo parameterInfo = ServiceBuilderUtil.getMethodParameters(webApp, targetMethodName);
	        if (parameterInfo == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.6"), targetMethodName, operationName)); //$NON-NLS-1$
				return false;
	        }
            String returnType = parameterInfo.getReturnType();
            // A void method cannot supply a result schema, so inheriting one falls back to NONE.
            if ((resultSchemaHandling == FROMOPERATION) && "void".equals(parameterInfo.getReturnType())) {
                resultSchemaHandling = NONE;
            }
            // Only a warning: a non-XML method return combined with a specified result schema is
            // still generated.
            if ((resultSchemaHandling != NONE) && (!returnType.equals(IXML_RETURN_TYPE)&& !returnType.equals(IXML_CLASS))
                    && (omd.getResultSchema() != null)) {
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("OperationGenerator.15"), targetMethodName, operationName, omd.getResultSchema())); //$NON-NLS-1$
            }
	        ArgumentServiceSchema argSchema = new ArgumentServiceSchema(parameterInfo.getArguments());
	        if (omd.getTopElementName() != null) {
		        argSchema.setElementName(omd.getTopElementName());
	        }
	        ArgumentServiceSchema methodReturnSchema = new ArgumentServiceSchema(parameterInfo.getReturnType());
	        // A return type that the argument schema cannot represent marks the result as
	        // unsupported, which makes Execute discard it; inheriting a schema from such a method
	        // is an error.
	        isUnsupportedMethodResult = !methodReturnSchema.isValidData();
	        if ((resultSchemaHandling == FROMOPERATION) && !methodReturnSchema.isValidData()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("OperationGenerator.5")); //$NON-NLS-1$
				return false;
	        }
	        // A method with arguments always gets a CalledActionInputs variable. A single XML
	        // argument requires a configured input schema; otherwise the argument list itself
	        // serves as the target input schema.
	        if (parameterInfo.getArguments().size() > 0) {
	            if (argSchema.isSingleArgXml()) {
	                if (StringUtil.isEmpty(omd.getInputSchema())) {
	        			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.7"), operationName)); //$NON-NLS-1$
	        			return false;
	                }
	                singleXmlArgument = true;
	                targetInputSchema = new PathServiceSchema(webApp, omd.getInputSchema());
	            } else {
	                targetInputSchema = argSchema;
	                if (!targetInputSchema.isValid()) {
	        			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.8"), operationName)); //$NON-NLS-1$
	        			return false;
	                }
	            }
	            targetInputVariableName = StringUtil.strcat(operationName, "CalledActionInputs");
	            webApp.addVariable(targetInputVariableName, "XMLData");
	        }
	        // An XML return with a known schema path gives a path-based result schema. A valid
	        // non-XML return is described by the return type itself and marks the result as
	        // primitive; anything else leaves no target result schema.
	        if (methodReturnSchema.isSingleArgXml() && (parameterInfo.getSchemaPath() != null)) {
	            String targetSchemaPath = parameterInfo.getSchemaPath();
	            String resultElement = omd.getResultElement();
	            if (!StringUtil.isEmpty(resultElement) && (resultSchemaHandling == SPECIFY)) {
	                targetSchemaPath = targetSchemaPath + "/" + resultElement;
	            }
	            targetResultSchema = new PathServiceSchema(webApp, targetSchemaPath);
	        } else if (!methodReturnSchema.isSingleArgXml() && methodReturnSchema.isValidData()) {
	        	targetResultSchema = methodReturnSchema;
                isPrimitiveMethodResult = true;
	        } else {
	            targetResultSchema = null;
	        }
	    }
	    if ((inputSchemaHandling == FROMOPERATION) && (targetInputSchema == null)) {
	        inputSchemaHandling = NONE;
	    }
	    // An inherited input schema that may not be edited takes the target's path and schema
	    // directly; Specify mode requires a configured path.
	    if ((inputSchemaHandling == FROMOPERATION) && !omd.isInputAllowStructureEdit()) {
	        inputSchemaPath = targetInputSchema.getSchemaPath();
	        inputSchema = targetInputSchema;
	    } else if (inputSchemaHandling == SPECIFY) {
	        inputSchemaPath = omd.getInputSchema();
	        if (StringUtil.isEmpty(inputSchemaPath)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("OperationGenerator.9")); //$NON-NLS-1$
				return false;
	        }
	    } else if (inputSchemaHandling != NONE) {
	    }
	    // Results follow the same rule: inherit the target's schema, or require a configured path
	    // in Specify mode.
	    if ((resultSchemaHandling == FROMOPERATION) && (targetResultSchema != null)) {
	        resultSchemaPath = targetResultSchema.getSchemaPath();
	        resultSchema = targetResultSchema;
	    } else if (resultSchemaHandling == SPECIFY) {
	        resultSchemaPath = omd.getResultSchema();
	        if (StringUtil.isEmpty(resultSchemaPath)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("OperationGenerator.10")); //$NON-NLS-1$
				return false;
	        }
	    } else if (resultSchemaHandling != NONE) {
	    }
        if ((targetInputSchema != null) && !targetInputSchema.isValid()) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.11"), operationName)); //$NON-NLS-1$
            return false;
        }
        if ((targetResultSchema != null) && !targetResultSchema.isValid() && (resultSchemaHandling != NONE)) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.12"), operationName)); //$NON-NLS-1$
            return false;
        }
	    // A non-empty input path always replaces any derived input schema with one loaded from
	    // that path, which must be valid.
	    if (!StringUtil.isEmpty(inputSchemaPath)) {
	        inputSchema = new PathServiceSchema(webApp, inputSchemaPath);
	        if (!inputSchema.isValid()) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.13"), inputSchemaPath, operationName)); //$NON-NLS-1$
				return false;
	        }
	    }
	    if (!StringUtil.isEmpty(resultSchemaPath) && (resultSchemaHandling != NONE)) {
	        // An inherited result with a result element must name a container of the target's
	        // schema; the path is then extended with that element and validated again.
	        if (resultSchemaHandling == FROMOPERATION) {
	            String resultElementName = omd.getResultElement();
	            if (!StringUtil.isEmpty(resultElementName)) {
	                resultSchema = new PathServiceSchema(webApp, resultSchemaPath);
	                resultSchemaPath = StringUtil.strcat(resultSchemaPath, "/", resultElementName);
	                // Verify that path (without element reference component) refers to a valid structure
	                if (!resultSchema.getContainerElements().contains(resultElementName)) {
        				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.14"), resultSchemaPath, operationName)); //$NON-NLS-1$
        				return false;
	                }
	            }
	        }
	        resultSchema = new PathServiceSchema(webApp, resultSchemaPath);
	        if (!resultSchema.isValid()) {
        		builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("OperationGenerator.14"), resultSchemaPath, operationName)); //$NON-NLS-1$
        		return false;
	        }
	    }

	    // Example: operation getOrders yields getOrdersExecute, getOrdersSetResults,
	    // getOrdersTransformResults and getOrdersInitInputs. Only the variable names pass through
	    // generateUniqueName, so a clash could give getOrdersInputs a different name.
	    executeMethodName = StringUtil.strcat(operationName, "Execute");
	    if (inputSchemaHandling != NONE) {
	        inputVariableName = StringUtil.strcat(operationName, "Inputs");
	        inputVariableName = webApp.generateUniqueName(inputVariableName);
	    }
	    if (resultSchemaHandling != NONE) {
	        resultVariableName = StringUtil.strcat(operationName, "Results");
	        resultVariableName = webApp.generateUniqueName(resultVariableName);
	    }
	    setResultsMethodName = StringUtil.strcat(operationName, "SetResults");
        transformResultsMethodName = StringUtil.strcat(operationName, "TransformResults");
	    initInputsMethodName = StringUtil.strcat(operationName, "InitInputs");
	    return true;
	}

	private int schemaHandlingToInt(String handling) {
	    // Exact, case-sensitive matches only; null or any other text maps to NONE.
	    if ("FromOperation".equals(handling)) return FROMOPERATION;
	    if ("Specify".equals(handling)) return SPECIFY;
	    if ("Manual".equals(handling)) return MANUAL;
	    return NONE;
	}

	private void publishContextVariables(ServiceOperation serviceOperation) {
	    // Each child contributes its ID text as key and its Variable text as value. With duplicate
	    // IDs the later entry wins, and no property is set when there are no children.
	    IXml contextVariables = omd.getContextVariables();
	    if (contextVariables == null) {
	        return;
	    }
	    Map<String, String> varMap = new HashMap<String, String>();
	    for (IXml varInfo = contextVariables.getFirstChildElement(); varInfo != null;
	    	varInfo = varInfo.getNextSiblingElement()) {
	        varMap.put(varInfo.getText("ID"), varInfo.getText("Variable"));
	    }
	    if (varMap.size() > 0) {
	        serviceOperation.putProperty("Context Variables", varMap);
	    }
	}

	private String getTargetNamespace(String schemaPath) {
	    // Example: Orders/Order (x) is cut at the parenthesis to Orders/Order, and Orders is
	    // looked up as the schema name; an unknown schema yields null.
	    if (StringUtil.isEmpty(schemaPath)) return null;
	    int idx = schemaPath.indexOf("(");
	    if (idx != -1) {
		    schemaPath = schemaPath.substring(0, idx).trim();
	    }
		idx = schemaPath.indexOf("/");
		String schemaName = schemaPath.substring(0, idx);
	    Schema schema = webApp.getSchema(schemaName);
	    if (schema == null) return null;
	    return schema.getSchema().getTargetNamespace();
	}
}
