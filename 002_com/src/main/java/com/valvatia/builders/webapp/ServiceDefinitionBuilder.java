package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.api.ServiceDefinition;
import com.valvatia.builders.webapp.api.WebServiceEnable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builders.webapp.service.ServiceInterfaceChecker;
import com.valvatia.builders.webapp.service.ServiceMetadata;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.LookupTableDefinition;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.SchemaSampleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the builder that generates the service layer implementation for a
 * Data Service in the model. It registers logical operations and lookup
 * tables, validates them at design time, and can export the service's
 * operations as WSDL methods.
 */

public class ServiceDefinitionBuilder implements WebAppBuilder {

  /**
   * This is read once when the class loads.
   */
  public static final boolean optimizeInputs = BSConfig.getPropertyBoolean("valvatia.serviceLayer.optimizeInputs", false);

  private IXml metaData = null;

  /**
   * This is read once when the class loads, and selects how generated WSDL method names are
   * formed.
   */
  private static final boolean expandOperationNames = BSConfig.getPropertyBoolean("valvatia.definition.expand.opname",
                                                                                  false);

  private static final String SERVICE2_ENABLED = "Service2Enabled";

  /**
   * Our one and only entry point.
   * 
   * @param genContext
   * @param webApp
   * @param builderCall
   * @param builderInputs
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    // Test operation inputs are cleared only when the optimization is on and testing support is
    // off.
    if (optimizeInputs && !builderInputs.getBoolean(Constants.ADD_TESTING_SUPPORT, false)) {
      // - No more ServiceTestBuilder calls.
      builderInputs.setObject(Constants.TEST_OPERATION_INPUTS, null);
    }

    // These fields are used by the validation and WSDL helpers. They are set on every call, before
    // any phase branch returns.
    this.webApp = webApp;
    this.builderCall = builderCall;
    this.genContext = genContext;

    String serviceName = builderInputs.getString(Constants.SERVICE_NAME, null);
    String str;

    // The Validation call only happens at design time, because the deferral below is registered
    // only then.
    if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Validation")) {

      DataService dataService = webApp.getDataService(serviceName);

      checkLogicalOperations(dataService);
      checkLookupTables(dataService);
      checkAgainstInterface(builderCall, builderInputs);
      return;
    }

    metaData = builderInputs.getXml("LogicalOperations", null);

    boolean isPublic = builderInputs.getBoolean(Constants.PUBLIC_SERVICE, false);
    // WSDL export is honoured only for public services. Wrapped doc-literal in turn depends on
    // WSDL export.
    boolean isWsdlEnabled = isPublic && builderInputs.getBoolean(Constants.EXPORT_AS_WSDL, false);

    if (isWsdlEnabled) {
      String axisProviderClassName = "com.valvatia.axis.providers.WebAppProviderFactory";

      // Loading the provider class only checks that it is available. A failure adds a level 2
      // message and generation continues.
      try {
        ServiceClassLoader.getInstance().loadClass(axisProviderClassName);
      } catch (Throwable t) {
        str = Messages.getString("ServiceDefinitionBuilder.23");
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(str, serviceName));
      }
    }
    final boolean isWrappedDocLit = isWsdlEnabled && builderInputs.getBoolean(Constants.WRAPPED_DOC_LITERAL, false);

    if (isWsdlEnabled && genContext.getGenerationPhase().equals("PostConstruction")) {
      // WSDL methods are generated in the deferred post-construction call.
      generateWsdlImplementation(serviceName);
      return;
    }

    if (genContext.getGenerationPhase().equals("Construction")) {

      if (StringUtil.isEmpty(serviceName))
        return;

      // Come back in the post-construction phase to generate the WSDL methods.
      genContext.deferBuilderCall("PostConstruction", builderCall);

      // Use the service name as the builder's name so that generated methods
      // have unique names.
      builderInputs.setString(Constants.NAME, serviceName);

      if (genContext.isDesignTime() && genContext.getGenerationPhase().equals("Construction")) {
        String stubModelName = builderInputs.getString(Constants.STUB_MODEL, "");
        // A stub model that is this model itself gets a level 1 message. The stub property is
        // still set below.
        if (webApp.getModelName().equals(stubModelName)) {
          str = Messages.getString("ServiceDefinitionBuilder.22");
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, str);
        }
        if (!StringUtil.isEmpty(stubModelName))
          ServiceStubBuilder.setExternalModelProperty(genContext, stubModelName);

        // Logical operations, lookup tables and the interface model are
        // checked later, in the validation phase.
        genContext.deferBuilderCall("Validation", builderCall);
      }

      if (!genContext.getGenerationPhase().equals("Construction"))
        return;

      boolean maintainState = builderInputs.getBoolean(Constants.MAINTAIN_STATE, false);

      DataService dataService = webApp.getDataService(serviceName);

      // When the name is taken, nothing is generated, and no logical operations, lookup tables or
      // test support are added.
      if (dataService != null) {
        // The service name is already in use.
        str = Messages.getString("ServiceDefinitionBuilder.1");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(str, serviceName));
      } else {
        ServiceMetadata service = new ServiceMetadata(webApp, serviceName, builderCall, genContext);
        service.setExportAsWsdl(isWsdlEnabled);
        service.setPublicService(isPublic);
        service.setMaintainState(maintainState);
        service.setWrappedDocLit(isWrappedDocLit);

        // The service must exist before logical operations and lookup tables can be attached to
        // it.
        dataService = service.generateServiceImplementation();

        if (metaData != null) {
          // Add Meta Data Info (i.e. logical names)
          for (IXml func = metaData.getFirstChildElement(); func != null; func = func.getNextSiblingElement()) {
            String metaFunction = func.getText("LogicalName");
            String operation = func.getText("OperationName");
            String keyFieldRequired = func.getText("KeyFieldRequired");
            String keyFieldProduced = func.getText("KeyFieldProduced");
            dataService.addLogicalOperation(metaFunction, operation, keyFieldRequired, keyFieldProduced);
          }
        }

        IXml lookupTables = builderInputs.getXml("LookupTables", null);

        if (lookupTables != null) {
          // Add Lookup Table Info (i.e. associated with code sets)
          Iterator lookupIterator = lookupTables.getChildren().iterator();
          while (lookupIterator.hasNext()) {
            IXml lookupTable = (IXml) lookupIterator.next();
            String operationName = lookupTable.getText("OperationName");
            // Lookup table rows without an operation name are skipped.
            if (!StringUtil.isEmpty(operationName)) {
              String valueElementName = lookupTable.getText("ValueElementName");
              String labelElementName = lookupTable.getText("LabelElementName");
              // Boolean.valueOf is true only for the text "true", ignoring case. A missing or
              // other value gives false.
              boolean addBlank = Boolean.valueOf(lookupTable.getText("AddBlank")).booleanValue();
              String fieldList = lookupTable.getText("Fields");
              Set<String> fields = new HashSet<String>();
              // The set drops duplicate field names.
              fields.addAll(StringUtil.parseDelimitedList(fieldList));
              dataService.addLookupTable(operationName, valueElementName, labelElementName, addBlank, fields);
            }
          }
        }

        // This runs after the service, its logical operations and its lookup tables exist.
        if (builderInputs.getBoolean(Constants.ADD_TESTING_SUPPORT, false))
          callServiceTestBuilder(genContext, webApp, builderCall, builderInputs);

        if (isPublic) {
          // Mark the model as exposing a public service.
          genContext.addExternalModelProperty(SERVICE2_ENABLED, "true");
        }
      }
    } // end: if construction phase
  }

  // ============================================================================================
  // Conflict Detection and Validation
  // ============================================================================================
  private void checkLogicalOperations(DataService dataService) {
    // Each logical operation that names an operation must name one the service has. Empty names
    // are skipped, and missing ones get a level 2 message.
    for (Iterator<LogicalOperationDescriptor> iterator = dataService.getLogicalOperations(); iterator.hasNext();) {
      LogicalOperationDescriptor desc = iterator.next();
      String operationName = desc.getOperationName();
      if (!StringUtil.isEmpty(operationName)) {
        ServiceOperation operation = dataService.getOperation(operationName);
        if (operation == null) {
          String message = StringUtil.printf(Messages.getString("ServiceDefinitionBuilder.10"),
                                             operationName, desc.getLogicalName());
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
        }
      }
    }
  } // end: checkLogicalOperations()

  private void checkLookupTables(DataService dataService) {
    // This applies the same rule as checkLogicalOperations, this time to lookup tables.
    for (Iterator<LookupTableDefinition> iterator = dataService.getLookupTables(); iterator.hasNext();) {
      LookupTableDefinition def = iterator.next();
      String operationName = def.getOperationName();
      if (!StringUtil.isEmpty(operationName)) {
        ServiceOperation operation = dataService.getOperation(operationName);
        if (operation == null) {
          String message = StringUtil.printf(Messages.getString("ServiceDefinitionBuilder.11"),
                                             operationName);
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
        }
      }
    }
  } // end: checkLookupTables()

  private void checkAgainstInterface(BuilderCall builderCall, BuilderInputs builderInputs) {
    // When there is no interface model, service name or data service, nothing is checked and no
    // message is added.
    String interfaceModelName = builderInputs.getString(Constants.INTERFACE_MODEL, null);
    if (interfaceModelName == null || interfaceModelName.length() == 0)
      return;

    String serviceName = builderInputs.getString(Constants.SERVICE_NAME, null);
    if (serviceName == null || serviceName.length() == 0)
      return;

    DataService dataService = webApp.getDataService(serviceName);
    if (dataService == null)
      return;

    // Using this model as its own interface gets a level 1 message, but the check still goes on.
    if (interfaceModelName.equals(webApp.getModelName())) {
      String msg = Messages.getString("ServiceDefinitionBuilder.21");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }

    WebApp interfaceWebApp = null;
    // Any failure to load the interface model is treated as not found and reported below.
    try {
      interfaceWebApp = WebAppUtils.getWebApp(interfaceModelName, null);
    } catch (Exception badModelOrRegenError) {
    }
    if (interfaceWebApp == null) {
      String msg = Messages.getString("ServiceDefinitionBuilder.3");
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, interfaceModelName));
      return;
    }

    DataService interfaceDataService = ServiceBuilderRuntimeUtil.findPublicDataService(interfaceWebApp);
    if (interfaceDataService == null) {
      String msg = Messages.getString("ServiceDefinitionBuilder.4");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, interfaceModelName));
      return;
    }

    ServiceInterfaceChecker checker = new ServiceInterfaceChecker();
    // Unimplemented operations and signature mismatches are reported at level 1, and extra
    // operations at level 2.
    ServiceInterfaceChecker.Notifier callback = new ServiceInterfaceChecker.Notifier() {
      public void unimplementedOperation(String operationName) {
        String msg = Messages.getString("ServiceDefinitionBuilder.5");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, operationName, interfaceModelName));
      }

      public void extraOperation(String operationName) {
        String msg = Messages.getString("ServiceDefinitionBuilder.6");
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, operationName, interfaceModelName));
      }

      public void signatureMismatch(String operationName) {
        String msg = Messages.getString("ServiceDefinitionBuilder.7");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, operationName, interfaceModelName));
      }
    };

    checker.compareServiceAgainstInterface(dataService, interfaceDataService, callback);
  } // end: checkAgainstInterface()
  // ============================================================================================
  // End: Validation
  // ============================================================================================

  private WebApp webApp = null;

  private BuilderCall builderCall = null;

  private GenContext genContext = null;

  private final boolean docSOAPStyle = true;

  /**
   * Generates a WSDL-exposed method for each operation of the named Data
   * Service, warning about operations that share the same input schema.
   */
  private void generateWsdlImplementation(String serviceName) {

    DataService ds = webApp.getDataService(serviceName);
    boolean isWrappedDocLiteral = ServiceMetadata.getService(webApp, serviceName).isWrappedDocLit();
    // The map holds the first operation seen for each input schema path.
    HashMap<String, String> testForUniqueSchema = new HashMap<String, String>();
    boolean loggedError = false;

    for (Iterator<ServiceOperation> opIterator = ds.getOperations(); opIterator.hasNext();) {
      ServiceOperation sop = opIterator.next();
      // For each sop handle issue with duplicate schema input paths.
      // testForUniqueSchema -> schemaPath is key / operationName is value
      //
      ServiceParameter spar = sop.getParameter("inputs");
      // Operations without an "inputs" parameter, or whose variable is not found, skip the
      // duplicate check but still get a method.
      if (spar != null) {
        Variable tmpVar = webApp.getVariable(spar.getVariableName());
        if (tmpVar != null) {
          String schemaPath = tmpVar.getSchemaPath();
          String operationName = testForUniqueSchema.get(schemaPath);
          // Every duplicate gets its own message, while the general message is added only once.
          if (operationName != null) {
            String msg = Messages.getString("ServiceDefinitionBuilder.8");
            String logMsg = StringUtil.printf(msg, sop.getName(), operationName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, logMsg);
            if (!loggedError) {
              builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceDefinitionBuilder.9"));

            } // end: if !loggedError

            loggedError = true;

          } else {
            testForUniqueSchema.put(schemaPath, sop.getName());
          }
        } // end: if tmpVar non-null
      }

      // Now that the sanity checks are done, lets go generate this beast.
      generateMethodForOperation(sop, isWrappedDocLiteral);

    } // end: for ops
  } // end: generateWsdlImplementation(String)

  /**
   * Generates a java method body for the given ServiceOperation ops.
   * 
   * @param operation
   */
  private void generateMethodForOperation(ServiceOperation operation, boolean isWrappedDocLit) {

    // Nothing currently prevents two similar (same input/output structure,
    // etc..) methods from being generated / exposed.
    String methodName = expandOperationNames ? "call" + StringUtil.ucFirstChar(operation.getExecutionMethodName())
                                             : operation.getName();

    // Build up the method text for our dispatcher method.
    StringBuffer methodBody = new StringBuffer();
    StringBuffer argsInit = new StringBuffer();
    List<Variable> argVars = new ArrayList<Variable>();
    List<Variable> outParamList = new ArrayList<Variable>();
    Map<String, String> descriptionMap = new HashMap<String, String>();

    // At build time, we go through the existing params looking for all OUT
    // types
    // If there are none, then we have a void(); method.
    // If there are more than one OUT type, then the first one found is the
    // param we pass back up to the Schema Generated WSDL model.
    //
    for (Iterator<ServiceParameter> paramIterator = operation.getParameters(); paramIterator.hasNext();) {
      ServiceParameter sp = paramIterator.next();
      // IN (0) and INOUT (2)
      if (sp.getDirection() == ServiceParameter.INPUT || sp.getDirection() == ServiceParameter.IN_OUT) {
        Variable tmpVar = webApp.getVariable(sp.getVariableName());
        argVars.add(tmpVar);
        if (sp.getDirection() == ServiceParameter.IN_OUT)
          outParamList.add(tmpVar);

      } else {
        // Remember out parameters for return handling below.
        outParamList.add(webApp.getVariable(sp.getVariableName()));
      } // end: if else direction

      // Keys are variable names, so a later parameter bound to the same variable replaces the
      // earlier description.
      descriptionMap.put(sp.getVariableName(), sp.getDescription(null));

    } // end: for params

    String returnType = "void";
    if (outParamList.size() > 0) {
      // TODO: handle multiple OUT VARs for stored procs better.
      returnType = ServiceBuilderUtil.getJavaTypeForVarType(outParamList.get(0).getType());
    }
    // At RUN TIME, we iterate through the args if there are any and build up
    // some preamble that will trigger these args to be used as IN params for
    // the
    // varName/execution point in the operation.
    //
    int count = 1;
    for (Iterator<Variable> argIterator = argVars.iterator(); argIterator.hasNext();) {
      Variable argVar = argIterator.next();
      // Each generated line copies one argument into its variable before the operation runs, for
      // example:
      // com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,"orderId", arg1,
      // false ); The argN numbering must match the argument names given in addMethodToWebApp, and
      // both loops walk argVars in the same order.
      argsInit.append("\tcom.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess,").append("\"").append(argVar.getName()).append("\", ").append("arg" + count++).append(", false );\n");
    }

    // Here, the start of our body is start to being built, if there are no OUT
    // params, then we
    // don't have a return in the WSDL method, ergo, we can simply dispatch the
    // op and go home.
    //
    methodBody.append(outParamList.size() > 0 ? "\t" + returnType + " result = null;\n\t" : "\t");
    // The call comes after the argument assignments, so the operation sees the new variable
    // values.
    methodBody.append("webAppAccess.callMethod(").append("\"").append(operation.getExecutionMethodName()).append("\"").append(");\n");

    // If we have a return type, then we'll use the first OUT param found for
    // this
    // as our return VARIABLE.
    //
    if (outParamList.size() > 0) {
      Variable resVar = outParamList.get(0);
      // The result is read back from the variable after the call and cast to the return type.
      methodBody.append("\tresult=(").append(returnType).append(")webAppAccess.getVariables().getVariable( \"").append(resVar.getName()).append("\" ).getValue();\n");
    }
    methodBody.append(outParamList.size() > 0 ? "\treturn result;\n" : "");

    // Create a new method on the Web App under this data service to carry our
    // implementation (i.e. "this.method()" )
    //
    addMethodToWebApp(methodName, argsInit.toString() + methodBody.toString(), argVars, returnType);

    // For each operation expose the method as a web service.
    //
    callWebServiceBuilder(methodName, argVars, outParamList, returnType, descriptionMap);
  } // end: generateMethodForOperation( ServiceOperation, boolean )

  /**
   * Exposes the generated method as a web service operation through the Web
   * Service Enable builder.
   * 
   * @param methodName
   *          String
   * @param argVars
   *          List
   * @param outParamList
   *          List
   * @param returnType
   *          String
   * @param descriptionMap
   *          Map
   */

  private void callWebServiceBuilder(String methodName, List<Variable> argVars, List<Variable> outParamList, String returnType,
      Map<String, String> descriptionMap) {

    WebServiceEnable wse = new WebServiceEnable(builderCall, genContext);

    // The prefix string uses the returnType and methodName to join a string
    // prefix to seperate this generated item from others for BIN processing.
    //
    String prefix = "wse_" + returnType + methodName;
    StringBuffer methodSignature = new StringBuffer();
    methodSignature.append(returnType).append(" ").append(methodName).append("(");
    // Set the information about the execution method.
    //
    wse.setName(methodName);
    // The namespace is the model name, the builder's readable name and the method name, joined by
    // '/'.
    wse.setNamespace(webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + methodName);

    // This will define how the WSDL are generated for this service. Can be RPC
    // or DOCUMENT and an encoding style. Default is DOCUMENT in literal form.
    //
    if (docSOAPStyle) {
      wse.setStyle("document");
      wse.setEncodingStyle("literal");
    } else {
      wse.setStyle("RPC");
      wse.setEncodingStyle("encoded");
    }

    wse.setMustUnderstand("false");

    // the builderInputs are handed to the builder
    //
    BuilderInputs bis = wse.getBuilderInputs();

    // The WSDL methodDetails element is used by WebServiceEnableBuilder to
    // create the actual WSDL exported for the service.
    IXml methodDetails = XmlUtil.create("WSDLMethodDetails");

    IXml returnElem = methodDetails.addChildElement("Returns");
    returnElem.setAttribute("type", returnType);
    // The *BIName attributes name builder input keys, so they must match the keys set on bis
    // below.
    returnElem.setAttribute("SchemaPathBIName", prefix + "ReturnSchemaPath");
    returnElem.setAttribute("descriptionBIName", prefix + "ReturnDescription");

    // Map out the first param that was an OUT type as the return value.
    //
    if (outParamList.size() > 0) {
      // The first item in the outParamList is the return type for this
      // service.
      Variable retVar = outParamList.get(0);
      // For example, a variable "orders" gives the return value name "returnOrders". With no OUT
      // parameter the Returns element still says "void", and these inputs are never set.
      bis.setString(prefix + "ReturnValueName", "return" + StringUtil.ucFirstChar(retVar.getName()));
      bis.setString(prefix + "ReturnSchemaPath", retVar.getSchemaPath());
      bis.setString(prefix + "ReturnDescription", descriptionMap.get(retVar.getName()));
    }

    // Foreach <ARG> we need to add an ARG definition.
    //
    int count = 1;
    for (Iterator<Variable> argIterator = argVars.iterator(); argIterator.hasNext();) {
      Variable var = argIterator.next();

      String varType = ServiceBuilderUtil.getJavaTypeForVarType(var.getType());

      IXml argElem = methodDetails.addChildElement("Arg");
      argElem.setAttribute("type", varType);
      argElem.setAttribute("nameBIName", prefix + "Arg" + count + "Name");
      argElem.setAttribute("SchemaPathBIName", prefix + "Arg" + count + "SchemaPath");
      argElem.setAttribute("descriptionBIName", prefix + "Arg" + count + "Description");

      // Use the last element of the schemaPath as the arg name.
      // The schemaPath may not exist.
      String schemaPath = var.getSchemaPath();
      // Keep the none-schema variable name as argument name
      String argName = null;
      if (StringUtil.isEmpty(schemaPath)) {
        argName = var.getName();
      } else {
        // This takes the last path segment, so "Orders/Order" gives "Order". A path with no '/'
        // gives lastIndexOf -1, which keeps the whole path.
        argName = schemaPath.substring(schemaPath.lastIndexOf('/') + 1);
      }
      bis.setString(prefix + "Arg" + count + "Name", argName);
      bis.setString(prefix + "Arg" + count + "Description", descriptionMap.get(var.getName()));
      bis.setString(prefix + "Arg" + count + "SchemaPath", schemaPath);

      // The signature lists types only, with a comma while more arguments remain, for example
      // "IXml getOrders(IXml, String)".
      methodSignature.append(varType).append(argIterator.hasNext() ? ", " : "");
      count++;

    } // end: for qualifiedArgs

    // Methods without arguments get a dummy IXml argument.
    if (!argVars.iterator().hasNext()) {
      // This must match the "reservedMethodDispatcher" IXml argument that addMethodToWebApp gives
      // argument-less methods. That way the WSDL signature, for example "void ping(IXml)", fits
      // the generated method.
      addEmptyArgumentToWSDLMethod(methodName, prefix, methodDetails, bis);

      methodSignature.append("IXml");
    }
    methodSignature.append(")");

    // The WSDL method name is the Java signature.
    wse.setMethodName(methodSignature.toString());

    // Set the methodDetails as a builderInput
    bis.setXml("WSDLMethodDetails", methodDetails);
    wse.setBuilderInputs(bis);
    wse.invokeBuilder();

  } // end: callWebServiceBuilder

  /**
   * Adds a dummy argument to a WSDL method that has no arguments, creating a
   * hidden schema for it if needed.
   */
  private void addEmptyArgumentToWSDLMethod(String methodName, String prefix, IXml methdoElement, BuilderInputs builderInputs) {
    // Slashes in the model name are replaced. For example, model "orders/main" and method "ping"
    // give "orders_mainPingReservedMethodDispatcher".
    String schemaName = StringUtil.replace(webApp.getModelName(), "/", "_") + StringUtil.ucFirstChar(methodName) + "ReservedMethodDispatcher";
    String argName = "reservedMethodDispatcher";
    // make sure we have this schema
    if (webApp.getSchema(schemaName) == null) {
      String nameSpace = webApp.getModelName() + "/" + builderCall.getReadableName() + "/" + schemaName;
      IXml schemaData = SchemaSampleData.createSchemaFromSampleData(XmlUtil.create(argName), "tns", nameSpace);
      Schema schema = new Schema(builderCall, genContext);
      schema.setName(schemaName);
      schema.setSchemaSourceType("Explicit");
      schema.setSchemaSourceValue(schemaData.toString());
      schema.invokeBuilder();

      // The schema can only be looked up and hidden after invokeBuilder has created it.
      webApp.getSchema(schemaName).setHidden(true);
    }

    String varType = IXml.class.getSimpleName();
    IXml argElem = methdoElement.addChildElement("Arg");
    argElem.setAttribute("type", varType);
    argElem.setAttribute("nameBIName", prefix + "ArgReservedMethodDispatcherName");
    argElem.setAttribute("SchemaPathBIName", prefix + "ArgReservedMethodDispatcherSchemaPath");
    argElem.setAttribute("descriptionBIName", prefix + "ArgReservedMethodDispatcherDescription");

    builderInputs.setString(prefix + "ArgReservedMethodDispatcherName", argName);
    // The path's last step matches the root element passed to createSchemaFromSampleData above.
    builderInputs.setString(prefix + "ArgReservedMethodDispatcherSchemaPath", schemaName + "/" + argName);
    builderInputs.setString(prefix + "ArgReservedMethodDispatcherDescription", Messages.getString("ServiceDefinitionBuilder.91"));
  } // end addEmptyArgumentToWSDLMethod

  /**
   * Add a new method to the Web App.
   * 
   * @param name
   *          String
   * @param body
   *          String
   * @param args
   *          List
   * @param returnType
   *          String
   */
  private void addMethodToWebApp(String name, String body, List<Variable> args, String returnType) {

    Method method = webApp.addMethod(name);

    // The body is wrapped in braces, so callers pass the statements only.
    method.setBody("{\n" + body.toString() + "}\n");

    int count = 1;
    for (Iterator<Variable> argIterator = args.iterator(); argIterator.hasNext();) {
      Variable argVar = argIterator.next();
      method.addArgument("arg" + count++, ServiceBuilderUtil.getJavaTypeForVarType(argVar.getType()));
    }

    // Methods without arguments get a dispatcher argument.
    if (!args.iterator().hasNext()) {
      // This matches the dummy IXml argument that callWebServiceBuilder adds to the WSDL
      // signature.
      method.addArgument("reservedMethodDispatcher", "IXml");
    }

    // If a returnType is specified, we'll set the method's returnType here.
    //
    if (!StringUtil.isEmpty(returnType))
      method.setReturnType(returnType);

  } // end: addMethodToWebApp

  private void callServiceTestBuilder(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    BuilderInputs subInputs = genContext.makeBuilderInputs();
    subInputs.setString(Constants.NAME, builderInputs.getString(Constants.NAME, ""));
    subInputs.setString(Constants.SERVICE_NAME, builderInputs.getString(Constants.SERVICE_NAME, null));
    subInputs.setBoolean("CreateMain",
                         builderInputs.getBoolean(Constants.TEST_CREATE_MAIN, false));
    subInputs.setBoolean("IncludeDocumentation", builderInputs.getBoolean(Constants.TEST_INCLUDE_DOCUMENTATION, false));
    subInputs.setBoolean("OverrideInputs", builderInputs.getBoolean(Constants.TEST_OVERRIDE_INPUTS, false));

    IXml operationInputs = builderInputs.getXml(Constants.TEST_OPERATION_INPUTS, null);
    if (operationInputs != null) {
      subInputs.setXml("OperationInputs", operationInputs.cloneElement());
    }

    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ServiceTestBuilder", subInputs);
  }

  public interface Constants extends ServiceDefinition.BuilderStaticValues {
    String NAME = "Name";
    String SERVICE_NAME = "ServiceName";
    String PUBLIC_SERVICE = "PublicService";
    String EXPORT_AS_WSDL = "ExportAsWSDL";
    String WRAPPED_DOC_LITERAL = "WrappedDocLiteral";
    String MAINTAIN_STATE = "MaintainState";
    String INTERFACE_MODEL = "InterfaceModel";
    String STUB_MODEL = "StubModel";
    String GENERATE_STUB_BUTTON = "GenerateStubButton";
    String ADD_TESTING_SUPPORT = "AddTestingSupport";
    String TEST_SERVICE_NAME = "TestServiceName";
    String TEST_CREATE_MAIN = "TestCreateMain";
    String TEST_INCLUDE_DOCUMENTATION = "TestIncludeDocumentation";

    String TEST_OVERRIDE_INPUTS = "TestOverrideInputs";
    String TEST_OPERATION_INPUTS = "TestOperationInputs";
  }
}
