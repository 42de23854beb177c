/*
 * Reads a WSDL and, for each operation ticked in the Operations input, generates a ServiceCall
 * builder call that invokes it and a ServiceOperation builder call that exposes it on a service
 * definition. doBuilderCall either creates that definition itself or uses the one named by the
 * ServiceDefinition input, then hands off to createWebServices. createWebServices loads the WSDL
 * through getWSDLUtil, which checks the builder call's cache data before reading a URL or file.
 * For each selected operation, setArgInfo, getSoapHeaderInfo and getReplyInfo copy operation
 * details into indexed ServiceCall inputs. The instance fields are set by doBuilderCall and
 * createWebServices and read by the helpers, so the helpers depend on those calls running first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.api.ServiceCall;
import com.valvatia.builders.webapp.api.ServiceDefinition;
import com.valvatia.builders.webapp.api.ServiceOperation;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.PathServiceSchema;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.WSDLException;

/**
 * The instance fields hold state for a single generation call, and each doBuilderCall overwrites
 * them.
 */
public class WSMultiOpBuilder implements WebAppBuilder, IExemplar {

/**
 * Names of builder inputs: CreateServiceDefinition chooses between generating a new definition and
 * using the existing one named by ServiceDefinition, and Operations holds one selection row per
 * operation.
 */
public static final String TAG_CREATE_SERVICE_DEFINITION = "CreateServiceDefinition";
public static final String TAG_SERVICE_DEFINITION = "ServiceDefinition";
public static final String TAG_EnableAllButton = "EnableAll";
public static final String TAG_DisableAllButton = "DisableAll";
public static final String TAG_OPERATIONS = "Operations";
public static final String TAG_SERVICE_DESCRIPTION = "ServiceDescription";

protected static final String cacheKeyPrefix = StringUtil.strcat("[", "hidden_ExamineWSDL_wsdldoc", "]");

    /**
     * Set in createWebServices; getReplyInfo reads it again to fix up reply element paths against
     * the WSDL schemas.
     */
    private WSDLUtil _wsdlUtil;

    /**
     * Comes from the Name input and is copied into each ServiceCall as multiOp_builderName.
     */
    private String _builderName;
    private WebApp   _webApp = null;
    /**
     * Becomes "sd_" plus the builder name when a definition is generated here, or the selected
     * definition's name otherwise.
     */
    private String   _service_name = null;


    /**
     * Returns a fresh builder, so no field state is shared with this instance.
     */
    public Object newInstance() {
        return new WSMultiOpBuilder();
    }


    /**
     * Every exception thrown below is logged and turned into an error message on the builder call
     * instead of propagating to the caller.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

    try {
        // With caching switched off globally, stale entries are cleared first so that getWSDLUtil
        // cannot pick them up from the cache.
        if (!ServiceCallBuilder.enableWsdlCaching) {
            removeCachedWsdlDocuments(builderCall);
        }
        String serviceDefinitionName = builderInputs.getString(TAG_SERVICE_DEFINITION, null);

        _webApp = webApp;
		_builderName = builderInputs.getString(Constants.Name, null);
        // A builder named "Weather", for example, gives "sd_Weather".
        _service_name = "sd_" + _builderName;
        boolean createServiceOperation = builderInputs.getBoolean(TAG_CREATE_SERVICE_DEFINITION, false);
        if (createServiceOperation) {
            serviceDefinitionName = _service_name;
            // The chosen definition name is written back into the inputs under ServiceName in both
            // branches.
            builderInputs.setString("ServiceName", serviceDefinitionName);
            createServiceDefinition(genContext, webApp, builderCall, builderInputs);
        } else {
            // The selected definition replaces the generated name, so later steps refer to the
            // existing definition.
            _service_name = serviceDefinitionName;
            builderInputs.setString("ServiceName", serviceDefinitionName);
            loadServiceDefinition(genContext, webApp, builderCall, builderInputs, serviceDefinitionName);
        }
        // Runs after either branch, once the target definition name is settled.
        createWebServices(serviceDefinitionName, genContext, webApp, builderCall, builderInputs);
    } catch(Exception e) {
    	LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
    }
    }

    /**
     * Copies the testing and stub inputs onto a ServiceDefinition call and fixes the rest: no WSDL
     * export, public, maintain state "false", not wrapped doc-literal.
     */
    private void createServiceDefinition(GenContext genContext, WebApp webApp, BuilderCall builderCall,
            BuilderInputs builderInputs) {
        ServiceDefinition sDef = new ServiceDefinition(builderCall, genContext);
        sDef.setAddTestingSupport(builderInputs.getBoolean("AddTestingSupport", false));
        sDef.setExportAsWSDL(false);
        sDef.setInterfaceModel(builderInputs.getString("InterfaceModel", null));
        sDef.setMaintainState("false");
        sDef.setPublicService(true);
        sDef.setServiceName(_service_name);
        sDef.setStubModel(builderInputs.getString("StubModel", null));
        sDef.setTestCreateMain(builderInputs.getBoolean("TestCreateMain", false));
        sDef.setTestIncludeDocumentation(builderInputs.getBoolean("TestIncludeDocumentation", false));
        // Hands the definition a clone of the test inputs XML rather than the element held by
        // builderInputs.
        IXml overriddenInputs = builderInputs.getXml("TestOperationInputs", null);
        if (overriddenInputs != null) {
            sDef.setTestOperationInputs(overriddenInputs.cloneElement());
        } else {
            sDef.setTestOperationInputs(null);
        }
        sDef.setTestOverrideInputs(builderInputs.getBoolean("TestOverrideInputs", false));
        sDef.setTestServiceName(builderInputs.getString("TestServiceName", null));
        sDef.setWrappedDocLiteral(false);
        // Must come after every setter, because the builder runs with the values set so far.
        sDef.invokeBuilder();
    }


    private void loadServiceDefinition(GenContext genContext, WebApp webApp, BuilderCall builderCall,
            BuilderInputs builderInputs, String serviceDefinitionName) {
    }


    /**
     * Validation problems are reported as messages and end the method early, while exceptions
     * thrown by WSDL queries further down propagate to doBuilderCall.
     */
    private void createWebServices(String serviceDefinitionName, GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
            throws Exception {
        if (_builderName == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceCallBuilder.Builder_name_is_required_!_85")); //$NON-NLS-1$
            return;
		}

		// Names containing a space are rejected before any WSDL is loaded.
		if (_builderName.indexOf(" ") != -1) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceCallBuilder.Builder_Name_cannot_contain_spaces_!_87")); //$NON-NLS-1$
            return;
		}

		// Any failure while loading the WSDL is turned into null and reported through the message
		// below.
		try {
			_wsdlUtil = getWSDLUtil(_webApp, builderCall);
		} catch (Exception ex) {
			_wsdlUtil = null;
		}

		if (_wsdlUtil == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("WSMultiOpBuilder.0")); //$NON-NLS-1$
		}
        else {
        int totalReply = 0;
        IXml opInfo = null;
		// Each child describes one operation of an HTTP-transport binding, with operation/opname,
		// specLevel, binding, bindingNS and style.
		IXml xml = _wsdlUtil.getBindings(WSDLUtil.HttpTransportFilter.getInstance());
		Iterator iter = xml.getChildren().iterator();
		int cnt = 0;

        //for each selected operation name in the XML do:

        Set enabled11Ops = getSelectedOps(builderInputs.getXml(TAG_OPERATIONS, null), "1.1");
        Set enabled12Ops = getSelectedOps(builderInputs.getXml(TAG_OPERATIONS, null), "1.2");
        // When nothing is ticked, the loop never runs and no builder calls are generated.
        boolean opsAreEnabled = enabled11Ops.size() + enabled12Ops.size() > 0;

		while (opsAreEnabled && iter.hasNext()) {
			IXml child = (IXml) iter.next();
			String bopName = child.getText("operation/opname");
            String bopSpecLevel = StringUtil.normalize(child.getText("operation/specLevel"));
            // An operation with no spec level is treated as SOAP 1.1.
            bopSpecLevel = (bopSpecLevel == null)? "1.1" : bopSpecLevel;
            // Skips the operation unless its name is in the set for its own level.
            if (("1.1".equals(bopSpecLevel) && !enabled11Ops.contains(bopName))
                    || ("1.2".equals(bopSpecLevel) && !enabled12Ops.contains(bopName))) {
                //this op is not selected, so skip it
                continue;
            }

            //BEGIN getting more information about the operation
            String bindingName = child.getText("operation/binding");
			String bindingNS = child.getText("operation/bindingNS");
			String style = child.getText("operation/style");


            // This name is used both as the ServiceCall name and inside the target path of the
            // ServiceOperation.
            String safeServiceName = getSafeServiceName(bopName, bopSpecLevel);

                // Each selected operation gets its own ServiceCall, carrying the shared connection
                // and security inputs.
                ServiceCall sc = createServiceCall(builderCall, genContext, builderInputs);

                // The ServiceOperation is created here but invoked only at the end of the
                // iteration, after its handling settings are adjusted.
                ServiceOperation sOp = createServiceOperation(serviceDefinitionName, bopName, bopSpecLevel, safeServiceName, builderCall, genContext, builderInputs);

            //END getting more information about the operation


			IXml serviceInfo = _wsdlUtil.getServiceInfo(bindingName);
			String url = serviceInfo.getText("URL"); //$NON-NLS-1$

			sc.setName(safeServiceName);


			//BEGIN setting up the ServiceCall to pass to the Builder

			sc.setExamineWSDL_URL(url);

            // WSDL_URL is resolved again for each operation, with any ${Variables/...} reference
            // replaced by that variable's value.
            String wsdlUrl = StringUtil.normalize(getResolvedBuilderInput(webApp, builderCall, "WSDL_URL", null));
            sc.setWSDL_URL(wsdlUrl);


			// The same schema namespace goes into both the visible input and the hidden input.
			sc.setDoNiceSOAP_SchemaNamespace(_wsdlUtil.getSchemaNamespace());
			sc.sethidden_ExamineWSDL_SchemaNamespace(_wsdlUtil.getSchemaNamespace());


 			// The counter increases only for selected operations, so the third selected "GetQuote"
 			// at 1.1 with style "document" gives "3: GetQuote - 1.1 document".
 			String currentOp = ++cnt + ": " + bopName + " - " + bopSpecLevel
                        + " " + style;
 			sc.setExamineWSDL_Bindings(currentOp);


 			String methodNamespace = _wsdlUtil.getMethodNamespaceURI(
					bindingName, bindingNS, bopName);
 			// A missing method namespace is stored as an empty string.
 			sc.setExamineWSDL_MethodNamespaceURI(methodNamespace == null ? ""
					: methodNamespace);
 			sc.setExamineWSDL_MethodName(_wsdlUtil.getOperationName(
					bindingName, bindingNS, bopName));

			sc.setExamineWSDL_SOAPStyle(_wsdlUtil.getSOAPStyle(bindingName, bindingNS, bopName));
			sc.setExamineWSDL_SOAPEncoding(_wsdlUtil.getEncodingStyle(bindingName, bindingNS, bopName));
			sc.setExamineWSDL_SOAPAction(_wsdlUtil.getSOAPAction(bindingName, bindingNS, bopName));

			// This operation info supplies the inputs/argN, inputs/headerN and outputs/body
			// elements that the three helpers below read.
			opInfo = _wsdlUtil.getOperationInfo(bindingName, bindingNS, bopName);

			//Augment a copy of the operation info with the service info
            IXml augmentedOpInfo = opInfo.cloneElement();
		    // The service info is added to a clone, so opInfo stays as returned for the helpers
		    // below.
		    augmentedOpInfo.addChildElement(serviceInfo.cloneElement());
            sc.sethidden_ExamineWSDL_OperationInfo(augmentedOpInfo.toString());

			IXml schemas = _wsdlUtil.getSchemas();
			String schemaContent = schemas.toString();
			// A null schema string is stored as an empty string.
			sc.sethidden_ExamineWSDL_Schema(schemaContent == null ? "" : schemaContent); //$NON-NLS-1$


			// Each ServiceCall receives the full WSDL document text.
			sc.sethidden_ExamineWSDL_wsdldoc(_wsdlUtil.getWSDLdoc());

			sc.setFilterWSDLSchemas(builderInputs.getBoolean("FilterWSDLSchemas", false));

			setArgInfo(opInfo, sc);
			getSoapHeaderInfo(opInfo, sc);
			// totalReply is overwritten on every iteration, so it describes the current operation
			// only.
			totalReply = getReplyInfo(opInfo, sc);
            // This overrides the ExamineWSDL_createInputVariables value that createServiceCall
            // copied from the inputs.
            sc.setExamineWSDL_createInputVariables(true);
			// The lookup below reads webApp for the operation at
			// DataServices/<safeServiceName>/execute, so the ServiceCall is invoked before that
			// lookup.
			sc.invokeBuilder();

            //an operation whose only input is the method dispatcher gets no input structure
            com.valvatia.webapp.ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp,
                    sOp.getTargetOperation());
            Iterator paramIter = serviceOperation.getParameters();
            while (paramIter.hasNext()) {
                ServiceParameter serviceParameter = (ServiceParameter) paramIter.next();
                // Only the first parameter whose direction equals 0 is examined, and the break
                // below ends the scan after it.
                if (0 != serviceParameter.getDirection()) {
                    continue;
                }
                // An unknown variable gives a null schema path, which can never pass the suffix
                // test below.
                Variable v = webApp.getVariable(serviceParameter.getVariableName());
                String argSchemaPath = v == null ? null : v.getSchemaPath();
                PathServiceSchema targetInputSchema = new PathServiceSchema(webApp, argSchemaPath);
                List fieldNames = targetInputSchema.getLeafElements();
                if (fieldNames.size() == 0 && argSchemaPath != null
                        && argSchemaPath.endsWith("reservedMethodDispatcher")) {
                    sOp.setInputStructureHandling("None");
                }
                break;
            }
            // An operation without a reply body gets no result structure.
            if (totalReply == 0) {
                sOp.setResultStructureHandling("None");
            }
            // Invoked last, so it picks up the structure handling chosen just above.
            sOp.invokeBuilder();
		}
	}
	}


    /**
     * Walks inputs/arg1, arg2, and so on, stopping at the first missing index, so an arg after a
     * gap in the numbering is never read. Each arg is written into ServiceCall inputs suffixed
     * with its 1-based index, such as ExamineWSDLargname_1.
     */
    private void setArgInfo(IXml operationInfo, ServiceCall sc) {
        int wsdlargcount = 0;

        for (int i = 1; true; i++) {
            IXml arg = operationInfo.findElement("inputs/arg" + i);
            if (arg == null) {
                break;//done with loop
            }
            wsdlargcount++;

            String argname = arg.getText("name");
            String argtype = arg.getText("type");
            String argdoc = arg.getText("doc");
            String argSchemaType = arg.getText("schemaTypeName");
            String argNamespace = arg.getText("namespace");

           BuilderInputs scBuilderInputs = sc.getBuilderInputs();

            getClassForType(argtype, sc.getExamineWSDL_SOAPEncoding());
            scBuilderInputs.setString("ExamineWSDLargname_" + i, argname);
            scBuilderInputs.setString("ExamineWSDLargtype_" + i, argtype);
            scBuilderInputs.setString("hidden_ExamineWSDLargclass_" + i, getClassForType(argtype,
                sc.getExamineWSDL_SOAPEncoding()));
            String inputName = ServiceCallBuilder.getAutoInputArgname(sc.getName(), i, argname);
            // Each arg value is a reference to a generated input variable, for example
            // "${Variables/" + inputName + "}".
            scBuilderInputs.setString("ExamineWSDLargval_" + i, "${Variables/" + inputName + "}");
            scBuilderInputs.setString("ExamineWSDLargdoc_" + i, argdoc);
            scBuilderInputs.setString("hidden_WSDL_argschematypename_" + i, argSchemaType);
            scBuilderInputs.setString("hidden_ExamineWSDLargnamespace_" + i, argNamespace);

            // These two inputs are rewritten with the same value on every pass, so they are set
            // only when the operation has at least one arg.
            scBuilderInputs.setBoolean("consolidate_schemas", true);
            scBuilderInputs.setString("multiOp_builderName", _builderName);


        }//loop done

        // Stored as a string, for example "2" for two args and "0" for none.
        sc.sethidden_WSDL_argcount("" + wsdlargcount);
    }


    /**
     * Uses the same 1-based walk as setArgInfo, but over inputs/header1, header2 and so on,
     * stopping at the first gap.
     */
    private void getSoapHeaderInfo(IXml operationInfo, ServiceCall sc) {
        int wsdlsoaphdrcount = 0;
        BuilderInputs scBuilderInputs = sc.getBuilderInputs();
        for (int i = 1; true; i++) {
            IXml header = operationInfo.findElement("inputs/header" + i);
            if (header == null) {
                break;//done with loop
            }
            wsdlsoaphdrcount++;

            String headername = header.getText("name");
            String headertype = header.getText("type");
            String headerdoc = header.getText("doc");
            String headerSchemaType = header.getText("schemaTypeName");
            String headerNamespace = header.getText("namespace");

            scBuilderInputs.setString("ExamineWSDLsoaphdrname_" + i, headername);
            scBuilderInputs.setString("ExamineWSDLsoaphdrtype_" + i, headertype);
            scBuilderInputs.setString("ExamineWSDLsoaphdrdoc_" + i, headerdoc);
            scBuilderInputs.setString("hidden_WSDL_soaphdrschematypename_" + i, headerSchemaType);
            scBuilderInputs.setString("hidden_ExamineWSDLsoaphdrnamespace_" + i, headerNamespace);
            scBuilderInputs.setString("hidden_ExamineWSDLsoaphdrclass_" + i, getClassForType(headertype, sc
                    .getExamineWSDL_SOAPEncoding()));

        }//loop done

        // Always written, including "0" when the operation has no headers.
        scBuilderInputs.setString("hidden_WSDL_soaphdrcount", "" + wsdlsoaphdrcount);
        return;
    }

    /**
     * Copies the reply information into the service call inputs.
     * @return the number of replies (0 or 1)
     */
    private int getReplyInfo(IXml operationInfo, ServiceCall sc) {
        BuilderInputs scBuilderInputs = sc.getBuilderInputs();
        int wsdlreplycount = 0;

		// A reply counts only when outputs/body/name is present; otherwise only the count "0" is
		// written.
		String replyname = operationInfo.getText("outputs/body/name");
        if (replyname != null) {
            wsdlreplycount = 1;
            String replytype = operationInfo.getText("outputs/body/type");
            String replydoc = operationInfo.getText("outputs/body/doc");
            String replynamespace = operationInfo.getText("outputs/body/namespace");
            scBuilderInputs.setString("ExamineWSDL_replyname", replyname);
            scBuilderInputs.setString("ExamineWSDL_replydoc", replydoc);

            scBuilderInputs.setString("ExamineWSDL_replynamespace", replynamespace);
            String replyclass = getClassForType(replytype, sc.getExamineWSDL_SOAPEncoding());
            try {
                // For replies mapped to IXml, the type is rewritten against all WSDL schemas. This
                // needs _wsdlUtil, so it only works inside createWebServices. A failure is logged
                // and rethrown wrapped, which ends the whole doBuilderCall through its catch.
                if (replyclass.equals("com.valvatia.util.IXml")) {
                    replytype = ServiceCallBuilder.fixupElementPath(_wsdlUtil.getSchemas(), replytype, replynamespace, sc.getWSDL_URL());
				}
			}
            catch (Exception e) {
                LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
                throw new WrappedException(e);
            }
            scBuilderInputs.setString("ExamineWSDL_replytype", replytype);
            scBuilderInputs.setString("hidden_ExamineWSDL_replyclass", replyclass);
        }// if reply found

        scBuilderInputs.setString("hidden_WSDL_replycount", "" + wsdlreplycount);
		return wsdlreplycount;
    }


    /**
     * Copies the connection, proxy, authentication, security and override inputs unchanged and
     * cloned the XML ones. It then fixes the call type to "WSDL", the hidden UI state to "8" and
     * the SOAP flag to true.
     */
    private ServiceCall createServiceCall(BuilderCall parent, GenContext gc, BuilderInputs builderInputs) {
		ServiceCall sc = new ServiceCall(parent, gc);

        sc.setBasicAuth_Password(builderInputs.getString("BasicAuth_Password", null));
        sc.setBasicAuth_Username(builderInputs.getString("BasicAuth_Username", null));
        sc.setDebugCheckBox(builderInputs.getString("DebugCheckBox", null));
        IXml httpHeaders = builderInputs.getXml("DoHTTP_headers", null);
        // When the header XML is absent, the setter is skipped instead of being called with null.
        if (httpHeaders != null) {
            sc.setDoHTTP_headers(httpHeaders.cloneElement());
        }
        sc.setProxyHost(builderInputs.getString("ProxyHost", null));
        sc.setProxyPassword(builderInputs.getString("ProxyPassword", null));
        sc.setProxyPort(builderInputs.getString("ProxyPort", null));
        sc.setProxyUser(builderInputs.getString("ProxyUser", null));
        sc.setStubResult(builderInputs.getString("StubResult", null));
        sc.setTimeout(builderInputs.getString("Timeout", null));
        sc.setUNTokenProtcol(builderInputs.getString("UNTokenProtcol", null));
        sc.setDoUserNameTokens(builderInputs.getBoolean("DoUserNameTokens", false));
        sc.setWSSecurity_Username(builderInputs.getString("WSSecurity_Username", null));
        sc.setWSSecurity_Password(builderInputs.getString("WSSecurity_Password", null));
        sc.setDoLTPA_Tokens(builderInputs.getBoolean("DoLTPA_Tokens", false));
        IXml soapHeaders = builderInputs.getXml("ExamineWSDL_AdditionalSOAP_headers", null);
        if (soapHeaders != null) {
            sc.setExamineWSDL_AdditionalSOAP_headers(soapHeaders.cloneElement());
        }
        sc.setExamineWSDL_createInputVariables(builderInputs.getBoolean(
                "ExamineWSDL_createInputVariables", false));
        sc.setExamineWSDL_overrideHost(builderInputs.getString("ExamineWSDL_overrideHost", null));
        sc.setExamineWSDL_overridePort(builderInputs.getString("ExamineWSDL_overridePort", null));
        sc.setExamineWSDL_overrideURL(builderInputs.getString("ExamineWSDL_overrideURL", null));

        sc.setServiceCallType("WSDL");
        sc.sethidden_UIState("8");
        sc.sethidden_ExamineWSDL_isSOAP("true");
        return sc;
    }


    /**
     * Delegates to ServiceCallBuilder so that args, headers and replies share one type-to-class
     * mapping.
     */
    public static String getClassForType(String type, String encodingStyle) {
        return ServiceCallBuilder.getClassForType(type, encodingStyle);
    }



    /**
     * Looks up the caching settings of the matching Operations row, then fills a ServiceOperation
     * that points at the data service operation generated by the ServiceCall.
     */
    private ServiceOperation createServiceOperation(String serviceDefinitionName, String bopName, String bopSpecLevel, String safeServiceName, BuilderCall parent, GenContext gc, BuilderInputs builderInputs) {

        //look up the caching settings for the selected operation
        String enableCache = null;
		String cacheTimeOut = null;
        boolean enableCacheBoolean = false;

        IXml operations =  builderInputs.getXml(TAG_OPERATIONS, null);
        if (null != operations) {
            Iterator opIter = operations.getChildren().iterator();
            while (opIter.hasNext()) {
                IXml child = (IXml)opIter.next();
                String opName = StringUtil.normalize(child.getText("OperationSelected/Operation"));
                if (opName == null) {
                    continue;
                }
                String opSpecLevel = "1.1";//default, could also be 1.2
                // A row "GetQuote : 1.2" splits into name "GetQuote" and level "1.2"; a row
                // without the marker keeps level "1.1".
                int opSpecLevelMarker = opName.lastIndexOf(" : ");
                if (opSpecLevelMarker > -1) {
                    opSpecLevel = opName.substring(opSpecLevelMarker + " : ".length());
                    opName = opName.substring(0, opSpecLevelMarker);
                }
                if (    (opName.equals(bopName))
                     && (opSpecLevel.equals(bopSpecLevel)) ) {
                    enableCache = child.getText("OperationSelected/EnableCache");
                    cacheTimeOut = child.getText("OperationSelected/RefreshCache");
                    // The first matching row wins.
                    break;
                }
            }
        }
        // Only the exact text "true" enables caching; a missing refresh value defaults to "3600".
        enableCacheBoolean = "true".equals(enableCache);
		cacheTimeOut = cacheTimeOut == null ? "3600" : cacheTimeOut;

        ServiceOperation sOp = new ServiceOperation(parent, gc);
        String safeBopName = getSafeServiceName(bopName, bopSpecLevel);
        sOp.setOperationName(safeBopName);
        // This description is replaced by the one set below.
        sOp.setOperationDescription("Web Service: " + safeBopName);
        sOp.setEnableCaching(enableCacheBoolean);
        sOp.setCachingTimeout(cacheTimeOut);

        // Example target: the safe name "GetQuote" gives "DataServices/GetQuote/execute".
        sOp.setTargetOperation("DataServices/" + safeServiceName + "/execute");
        sOp.setOperationDescription("Web Service - " + safeServiceName);
        // These defaults can be changed to "None" by createWebServices before the builder is
        // invoked.
        sOp.setInputStructureHandling("FromOperation");
        sOp.setInputAutomaticMapping("true");
        sOp.setResultStructureHandling("FromOperation");
        sOp.setResultAutomaticMapping("true");
        sOp.setDataService(serviceDefinitionName);

        IXml contextVariables = builderInputs.getXml("ContextVariables", null);
        sOp.setContextVariables(contextVariables != null ? contextVariables.cloneElement() : null);
        return sOp;
    }


    /**
     * Reconciles the TestOperationInputs XML with the data service's current operations. Each
     * operation gets an InputsForOperation row holding Inputs/top/Input/Name entries, and rows for
     * operations or inputs that no longer exist are pruned. The result is written back into the
     * inputs. If the data service is missing, the method returns before writing anything.
     */
    protected void populateOverridenInputs(BuilderInputs builderInputs, WebApp webapp, String service_name) {
        IXml overridenInputs = builderInputs.getXml("TestOperationInputs", null);
        if (overridenInputs == null) {
            overridenInputs = XmlUtil.create("OverridenInputs");
        }

        Map inputChoicesByOperation = new HashMap();
        String firstOperation = null;
        DataService ds = webapp.getDataService(service_name);
        if (ds == null) {
            return;
        }

        Set operationNames = getOperationNames(webapp, service_name);
        Iterator names = operationNames.iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            if (firstOperation == null) {
                firstOperation = name;
            }
            // Existing rows are reused, so overridden values survive regeneration.
            IXml opRow = findElementWithValue(overridenInputs, "Operation", name);
            if (opRow == null) {
                opRow = overridenInputs.addChildElement("InputsForOperation");
                opRow.setText("Operation", name);
            }
            IXml values = opRow.findElement("Inputs");
            if (values == null) {
                values = opRow.addChildElement("Inputs");
            }
            com.valvatia.webapp.ServiceOperation op = ds.getOperation(name);
            List inputChoices = getOperationInputChoices(webapp, ds, op);
            inputChoicesByOperation.put(name, inputChoices);
            // Skips the input sync for an operation whose choices are null, leaving its Inputs
            // untouched.
            if (inputChoices == null) {
                continue;
            }
            Iterator nameIterator = inputChoices.iterator();
            while (nameIterator.hasNext()) {
                String inputName = (String) nameIterator.next();
                IXml value = findElementWithValue(values, "Name", inputName);
                if (value == null) {
                    // New inputs are added under the first child of Inputs, which is created as
                    // "top" when absent.
                    IXml top = values.getFirstChildElement();
                    if (top == null) {
                        top = values.addChildElement("top");
                    }
                    IXml row = top.addChildElement("Input");
                    row.setText("Name", inputName);
                }
            }
            // Drops Input rows whose Name is no longer among this operation's choices.
            pruneElements(values.getFirstChildElement(), inputChoices, "Name");
        }
        // Drops operation rows whose Operation name is not among the data service's current
        // operations.
        pruneElements(overridenInputs, operationNames, "Operation");
        builderInputs.setXml("TestOperationInputs", overridenInputs);
    }


    /**
     * Returns an empty set when the web app or the data service is missing. Because the set is a
     * HashSet, iteration order is unspecified.
     */
    private Set getOperationNames(WebApp webapp, String service_name) {
        Set names = new HashSet();

        WebApp providerWebApp = webapp;
        if (providerWebApp == null) {
            return names;
        }
        DataService ds = webapp.getDataService(service_name);
        if (ds == null) {
            return names;
        }
        Iterator opIter = ds.getOperations();
        while (opIter.hasNext()) {
            com.valvatia.webapp.ServiceOperation srvOp = (com.valvatia.webapp.ServiceOperation) opIter.next();
            names.add(srvOp.getName());
        }

        return names;
    }


    /**
     * Builds a query such as "//[Operation=GetQuote]". The match is the selector element itself,
     * so its parent, the row that holds it, is returned. A null node or no match gives null.
     */
    private IXml findElementWithValue(IXml node, String name, String value) {
        if (node == null) {
            return null;
        }

        String xpath = StringUtil.strcat("//[",name,"=",value,"]");

        IXml rv = node.findElement(xpath);
        if (rv != null) {
            rv = rv.getParentElement();
        }
        return rv;
    }

    /**
     * Collects the names of every INPUT and IN_OUT parameter's inputs into one list, and returns
     * an empty list when there are none.
     */
    private List getOperationInputChoices(WebApp providerWebApp, DataService ds,
            com.valvatia.webapp.ServiceOperation op) {

        List inputList = new ArrayList();
        Iterator paramIter = op.getParameters();
        while (paramIter.hasNext()) {
            ServiceParameter param = (ServiceParameter) paramIter.next();
            //only input and in/out parameters
            if (param.getDirection() == ServiceParameter.INPUT || param.getDirection() == ServiceParameter.IN_OUT) {
                Variable var = providerWebApp.getVariable(param.getVariableName());
                ServiceBuilderRuntimeUtil.collectInputs(providerWebApp, inputList, var, null, true);
            }
        }

        return inputList;
    }


    /**
     * Removes every direct child whose selector element has a non-empty value outside the allowed
     * collection. Children with no selector element, or with an empty value, are kept.
     */
    private void pruneElements(IXml data, Collection allowed, String selectorElementName) {
        if (data == null) {
            return;
        }

        Set toBeRemoved = new HashSet();

        String selectorXpath = StringUtil.strcat("//",selectorElementName);

        for (IXml el = data.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
            IXml selectorNode = el.findElement(selectorXpath);
            if (selectorNode != null) {
                String selectorValue = selectorNode.getText();
                if (!StringUtil.isEmpty(selectorValue) && !allowed.contains(selectorValue)) {
                    toBeRemoved.add(el);
                }
            }
        }

        // Removal happens in a second pass so that the sibling walk above is not disturbed.
        for (Iterator i = toBeRemoved.iterator(); i.hasNext();) {
            IXml el = (IXml)i.next();
            data.removeChildElement(el);
        }
    }


    /**
     * Name is the input that doBuilderCall reads for the builder name.
     */
    public interface Constants {
        public final static String Name = "Name";
        public final static String CreateServiceDefinition = "CreateServiceDefinition";
        public final static String ServiceDefinition = "ServiceDefinition";
        public final static String Operations = "Operations";
        public final static String StubModel = "StubModel";
        public final static String GenerateStubButton = "GenerateStubButton";
    }


    /*
     * Utility methods
     */
    public static WSDLUtil getWSDLUtil(WebApp webApp, BuilderCall builderCall) throws WSDLException, MalformedURLException {
        WSDLUtil wsdlUtil = null;

        String url = StringUtil.normalize(getResolvedBuilderInput(webApp, builderCall, "WSDL_URL", null));

        String cachedWsdlDocument = getCachedWsdlDocument(builderCall, url);
        if (cachedWsdlDocument != null) {
            String importLocation = ServiceCallBuilder.getLocationFromURL(url);
            wsdlUtil = new WSDLUtil(cachedWsdlDocument, importLocation);
        } else if (url != null) {
            // For example, "C:/wsdl/svc.wsdl" fails every prefix test and is opened as a File.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
                String basicAuthUser = getResolvedBuilderInput(webApp, builderCall, "BasicAuth_Username", null);
                String basicAuthPasswd = getResolvedBuilderInput(webApp, builderCall, "BasicAuth_Password", null);
                wsdlUtil = new WSDLUtil(new URL(url), basicAuthUser, basicAuthPasswd);
            } else {
                wsdlUtil = new WSDLUtil(new File(url));
            }
            cacheWsdlDocument(builderCall, url, wsdlUtil.getWSDLdoc());
        }

        return wsdlUtil;
    }

    /**
     * Same lookup as the variant above, but it reads the raw input definitions from the
     * coordinator context, without ${Variables/...} resolution.
     */
    public static WSDLUtil getWSDLUtil(WebApp webApp, CoordinatorContext context) throws WSDLException, MalformedURLException {
        WSDLUtil wsdlUtil = null;

        String url = StringUtil.normalize(context.findInputDefinition("WSDL_URL").getString());
        String cachedWsdlDocument = getCachedWsdlDocument(context.getBuilderCall(), url);
        if (cachedWsdlDocument != null) {
            String importLocation = ServiceCallBuilder.getLocationFromURL(url);
            wsdlUtil = new WSDLUtil(cachedWsdlDocument, importLocation);
        } else if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
                String basicAuthUser = context.findInputDefinition("BasicAuth_Username").getString();
                String basicAuthPasswd = context.findInputDefinition("BasicAuth_Password").getString();
                wsdlUtil = new WSDLUtil(new URL(url), basicAuthUser, basicAuthPasswd);
            } else {
                wsdlUtil = new WSDLUtil(new File(url));
            }
            cacheWsdlDocument(context.getBuilderCall(), url, wsdlUtil.getWSDLdoc());
        }

        return wsdlUtil;
    }

    /**
     * Clears every cache entry under the prefix, meaning every cached WSDL URL for this call; a
     * null builder call raises IllegalArgumentException.
     */
    public static void removeCachedWsdlDocuments(BuilderCall builderCall) {
        if (builderCall == null) {
            throw new IllegalArgumentException();
        }

        builderCall.clearCacheData(cacheKeyPrefix);
    }

    /**
     * Does nothing when caching is disabled. Otherwise it stores the document as a CDATA section
     * inside a CachedWsdlDocument element, and a null builder call or document raises
     * IllegalArgumentException.
     */
    protected static void cacheWsdlDocument(BuilderCall builderCall, String url, String wsdlDocument) {
        if (ServiceCallBuilder.enableWsdlCaching) {
            if ((builderCall == null) || (wsdlDocument == null)) {
                throw new IllegalArgumentException();
            }

            String cacheKey = StringUtil.strcat(cacheKeyPrefix, "[", url, "]");

            IXml cachedWsdlDocument = XmlUtil.create("CachedWsdlDocument");
            cachedWsdlDocument.addCDATASection(wsdlDocument);
            builderCall.setCacheData(cacheKey, cachedWsdlDocument);
        }
    }

    /**
     * The lookup runs even when caching is disabled, which is why doBuilderCall clears old entries
     * first.
     */
    public static String getCachedWsdlDocument(BuilderCall builderCall, String url) {
        if (builderCall == null) {
            throw new IllegalArgumentException();
        }

        String cacheKey = StringUtil.strcat(cacheKeyPrefix, "[", url, "]");
        IXml cachedWsdlDocument = builderCall.getCacheData(cacheKey);
        return (cachedWsdlDocument != null) ? cachedWsdlDocument.getText() : null;
    }



    /**
     * Replaces a value written as a variable reference with that variable's current value; null
     * arguments raise IllegalArgumentException.
     */
    protected static String getResolvedBuilderInput(WebApp webApp, BuilderCall builderCall, String name, String defaultValue) {
        if ((webApp == null) || (builderCall == null) || (name == null)) {
            throw new IllegalArgumentException();
        }

        String value = StringUtil.normalize(builderCall.getBuilderInputs().getString(name, defaultValue));
        if ((value != null) && value.startsWith("${Variables/")) {
            // "${Variables/" is 12 characters, so "${Variables/wsdlUrl}" gives "wsdlUrl", and a
            // value without the closing brace keeps the rest of the text.
            String varName = value.endsWith("}") ? value.substring(12, value.length() - 1) : value.substring(12);
            value = (String)webApp.getVariable(varName).getValue();
        }
        return value;
    }

    /**
     * Returns the names of enabled rows at the requested SOAP level. A row without EnableOperation
     * counts as enabled; otherwise Boolean.valueOf accepts only "true", ignoring case.
     */
    protected Set getSelectedOps(IXml operations, String desiredSpecLevel) {
        Set selectedOps = new HashSet();

        if (null != operations) {
            Iterator children = operations.getChildren().iterator();
            while (children.hasNext()) {
                IXml xml = (IXml) children.next();
                //an operation without an EnableOperation setting counts as selected
                String enableOperation = StringUtil.normalize(xml.getText("EnableOperation"));
                if ((enableOperation == null) || (Boolean.valueOf(enableOperation))) {
                    String methodName = xml.getText("Operation");

                    //SPEC LEVEL PROCESSING
                    String opSpecLevel = "1.1";//default, could also be 1.2
                    // "Foo : 1.2" goes into the 1.2 set as "Foo", while a plain "Foo" goes into
                    // the 1.1 set.
                    int opSpecLevelMarker = methodName.lastIndexOf(" : ");
                    if (opSpecLevelMarker > -1) {
                        opSpecLevel = methodName.substring(opSpecLevelMarker + " : ".length()).trim();
                        methodName = methodName.substring(0, opSpecLevelMarker);
                    }

                    if (opSpecLevel.equals(desiredSpecLevel)) {
                        selectedOps.add(methodName);
                    }
                    //END SPEC LEVEL PROCESSING
                }
            }
        }
        return selectedOps;
    }

    /**
     * Appends the WSDLUtil suffix for the level when one is defined, then swaps dots for
     * underscores. For example, "a.b" at 1.1 with no suffix gives "a_b", and a level other than
     * 1.1 or 1.2 gets no suffix.
     */
    protected String getSafeServiceName(String bopName, String bopSpecLevel) {
        bopName = StringUtil.normalize(bopName);
        if ("1.1".equals(bopSpecLevel) && (WSDLUtil.soap11OpNameSuffix != null)) {
            bopName += WSDLUtil.soap11OpNameSuffix;
        } else if ("1.2".equals(bopSpecLevel) && (WSDLUtil.soap12OpNameSuffix != null)) {
            bopName += WSDLUtil.soap12OpNameSuffix;
        }

        return (bopName != null) ? bopName.replace('.', '_') : null;
    }

}
