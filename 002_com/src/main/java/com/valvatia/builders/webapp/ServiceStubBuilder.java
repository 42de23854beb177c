/*
 * Builds, at design time, a separate stub model that stands in for one data service of the web
 * app. It appends builder calls to a fresh empty model: one per schema, one service definition,
 * then for each service operation a stub method, an optional sample-data variable and a service
 * operation pointing at that method. The model is then saved under the requested name and the
 * models folder is refreshed. doBuilderCall defers itself to the "Externalize" phase, checks its
 * inputs, warns when the service has no test-method map, and runs generateStub before recording
 * the stub name with setExternalModelProperty.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.ui.DesignerContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DesignerRefreshHelper;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.LookupTableDefinition;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.SchemaUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class ServiceStubBuilder implements WebAppBuilder {
    /**
     * Key under which the stub model's name is recorded on the generation context; it is public
     * and not final, so other code can read or reassign it.
     */
    public static String STUB_MODEL_PROPERTY_NAME = "ServiceStubModel";  //$NON-NLS-1$
    /**
     * External model property set to "true" on every generated stub model.
     */
    private static final String SERVICE2_ENABLED = "Service2Enabled"; //$NON-NLS-1$

    /**
     * Input names read from this builder's BuilderInputs.
     */
    public interface Constants {
        public static String DataService="DataService"; //$NON-NLS-1$
        public static String ServiceModelID="ServiceModelID"; //$NON-NLS-1$
    }
    @Override
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs)
    {
        // Outside the designer, regeneration leaves this call with no effect at all.
        if (genContext.isDesignTime() == false) {
            return;
        }

        // In any other phase the call is queued again for "Externalize" and returns, so the stub
        // is generated only when the call runs in that phase.
        if ("Externalize".equals(genContext.getGenerationPhase()) == false) { //$NON-NLS-1$
            genContext.deferBuilderCall("Externalize", builderCall); //$NON-NLS-1$
            return;
        }

        // The data service name may be null or empty; findDataService then falls back to the first
        // data service flagged public.
        String dataService = builderInputs.getString(Constants.DataService,null);
        String serviceModelID = builderInputs.getString(Constants.ServiceModelID,null);

        // The model ID is the name the stub is saved under, so a missing or empty value stops
        // generation here with an exception.
        if (serviceModelID==null || serviceModelID.length()==0) {
            throw new RuntimeException(Messages.getString("ServiceStubBuilder.0")); //$NON-NLS-1$
        }

        // if the user has not bothered to write up a test builder
        // for the data service, then we give them a warning.
        if (!hasTestBuilderCallForService( webApp, dataService))
        {
            // The warning text is formatted with the service name, and generation still continues
            // afterwards.
            String message = StringUtil.printf( Messages.getString("ServiceStubBuilder.1"), dataService ); //$NON-NLS-1$
            builderCall.addMessage( BuilderCall.SEVERITY_WARNING, message );
        }

        // The external property is recorded only after the stub has been saved; any failure,
        // including IOException from saving, is rethrown unchecked.
        try {
            generateStub( webApp, dataService, serviceModelID );
            setExternalModelProperty(genContext, serviceModelID);
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Each builder call is appended before its inputs are set, because addBuilderCall rebinds the
     * API object to the call stored in the model. Calls go in this order: schemas, service
     * definition, then per operation a method, an optional variable and a service operation.
     */
    public static void generateStub( WebApp webApp, String serviceName, String stubModelName )
        throws IOException
    {
        // first, add schemas
        String schemaLocation = null;
        String schemaImportsLocation = null;
        SourceModelManager sourceModelManager = SourceModelManager.getManager();
        // All builder calls below go into this new empty model, never into the web app being
        // generated.
        SourceModel model = sourceModelManager.createEmptyModel();
        EditableModel editor = new EditableModel(model);
        for (Iterator i = webApp.getSchemas(); i.hasNext();) {
            Schema schemaObject = (Schema) i.next();
            // Import handling depends on whether the schema declares at least one import URI.
            boolean hasImports = schemaObject.getSchema().getSchemaImportURIs().hasNext();
            com.valvatia.builders.webapp.api.Schema schema = new com.valvatia.builders.webapp.api.Schema(null,null);
            // Added before any setter so the values below land in the builder call held by the
            // model.
            addBuilderCall(editor,schema);
            schema.setName(schemaObject.getName());
            com.valvatia.xml.schema.Schema schemaValue = schemaObject.getSchema();
            if (hasImports) {
                // A URL-origin schema with imports is referenced by its relative path as an
                // "Existing" schema rather than having its source embedded.
                if (schemaObject.getType()==Schema.SCHEMA_ORIGIN_URL)
                {
                   URL origPath = (URL)schemaObject.getOriginObject();
                   schemaLocation = SchemaUtils.findRelativePath(origPath.toString(),null);
                   schema.setURI(schemaLocation);
                   schema.setSchemaSourceType("Existing");  //$NON-NLS-1$
                }
                else
                {
                    // Other origins with imports embed their source, with import locations
                    // expanded against this directory.
                    schemaImportsLocation = SchemaUtils.findRelativePath(schemaObject.getImportsLoc(),null);
                    // Ensures a trailing separator before expansion; for example "xsd" becomes
                    // "xsd/" where the separator char is '/', while "xsd\" is left unchanged.
                    if ( (schemaImportsLocation.endsWith("\\")==false) //$NON-NLS-1$
                         && (schemaImportsLocation.endsWith("/")==false))  //$NON-NLS-1$
                    {
                        schemaImportsLocation = schemaImportsLocation + File.separatorChar;
                    }
                    
                    schema.setSchemaSourceValue(schemaValue.expandSchemaImportLocations(schemaImportsLocation));
                    schema.setSchemaSourceType("Explicit");  //$NON-NLS-1$
                }
            }
            else
            {
                // A schema without imports has its source embedded unchanged.
                schema.setSchemaSourceValue(schemaValue.getSchemaSource());
                schema.setSchemaSourceType("Explicit");  //$NON-NLS-1$
            }
        }

        // Null when no service matches; the dereference just below then throws, and doBuilderCall
        // wraps that exception.
        DataService dataService = findDataService(webApp,serviceName);

        ServiceDefinitionAPI serviceDef = new ServiceDefinitionAPI(null,null);
        addBuilderCall(editor,serviceDef);
        serviceDef.setServiceName(dataService.getName());
        // The stub service is always marked public.
        serviceDef.setPublicService("true");  //$NON-NLS-1$

        // Copies each logical operation descriptor into a FunctionDef element of this XML list.
        IXml logicalOps = XmlUtil.create("Functions");  //$NON-NLS-1$
        for (Iterator<LogicalOperationDescriptor> i=dataService.getLogicalOperations(); i.hasNext();)
        {
            LogicalOperationDescriptor op = i.next();
            IXml logicalOp = logicalOps.addChildElement("FunctionDef"); //$NON-NLS-1$
            logicalOp.addChildWithText("LogicalName",op.getLogicalName()); //$NON-NLS-1$
            logicalOp.addChildWithText("OperationName",op.getOperationName()); //$NON-NLS-1$
            logicalOp.addChildWithText("KeyFieldRequired",op.getKeyFieldRequired()); //$NON-NLS-1$
            logicalOp.addChildWithText("KeyFieldProduced",op.getKeyFieldProduced()); //$NON-NLS-1$
        }
        serviceDef.setLogicalOperations(logicalOps);

        IXml lookupTables = XmlUtil.create("LookupTables"); //$NON-NLS-1$
        for (Iterator<LookupTableDefinition> i=dataService.getLookupTables(); i.hasNext();)
        {
            LookupTableDefinition lookupDef = i.next();
            IXml lookupTable = lookupTables.addChildElement("LookupTable"); //$NON-NLS-1$
            lookupTable.addChildWithText("OperationName",lookupDef.getOperationName()); //$NON-NLS-1$
            lookupTable.addChildWithText("ValueElementName",lookupDef.getValueElementName()); //$NON-NLS-1$
            lookupTable.addChildWithText("LabelElementName",lookupDef.getLabelElementName()); //$NON-NLS-1$
            // The boolean is stored as the text "true" or "false".
            lookupTable.addChildWithText("AddBlank",String.valueOf(lookupDef.getAddBlank())); //$NON-NLS-1$
            // Joins the field names with commas and no trailing separator; fields [id, name] give
            // "id,name", and an empty list gives "".
            StringBuffer fields = new StringBuffer();
            for (Iterator<String> j=lookupDef.getFields().iterator(); j.hasNext();)
            {
                if (fields.length()>0) fields.append(',');
                fields.append(j.next());
            }
            lookupTable.addChildWithText("Fields",fields.toString()); //$NON-NLS-1$
        }
        serviceDef.setLookupTables(lookupTables);

        for (Iterator i=dataService.getOperations(); i.hasNext();)
        {
            // Arguments, schemas and the results flag are reset for each operation.
            IXml args = XmlUtil.create("Arguments");  //$NON-NLS-1$
            String resultSchemaPath=null;
            String inputSchemaPath=null;
            boolean hasResults = false;

            ServiceOperation op = (ServiceOperation) i.next();
            // Output parameters only supply the result schema; all others become method arguments.
            for (Iterator j=op.getParameters(); j.hasNext();)
            {
                ServiceParameter param = (ServiceParameter) j.next();
                if (param.getDirection()==ServiceParameter.OUTPUT)
                {
                    // With several output parameters, the schema of the last one wins.
                    hasResults = true;
                    String outVar = param.getVariableName();
                    resultSchemaPath = webApp.getVariable(outVar).getSchemaPath();
                    continue;
                }
                else
                {
                    IXml arg = args.addChildElement("Argument"); //$NON-NLS-1$
                    arg.setText("Name",param.getName());  //$NON-NLS-1$
                    String paramType = webApp.getVariable(param.getVariableName()).getType();
                    // Variables typed XMLData are declared as IXml in the generated method
                    // signature.
                    if (paramType.equals("XMLData")) {
                        paramType = "IXml";  // $NON-NLS-1$ $NON-NLS-1$
                    }
                    arg.setText("Type",paramType);  //$NON-NLS-1$
                    String schema = webApp.getVariable(param.getVariableName()).getSchemaPath();
                    // Among input parameters, the last non-empty schema path becomes the
                    // operation's input schema.
                    if (schema!=null && schema.length()>0)
                    {
                        inputSchemaPath = schema;
                    }
                }
            }

            // The method call is appended before the sample variable, so it precedes that variable
            // in the stub model.
            Method invoker = new Method(null,null);
            addBuilderCall(editor,invoker);
            invoker.setArguments(args);
            if (hasResults)
            {
                Variable sampleVariable = new Variable(null,null);
                addBuilderCall(editor,sampleVariable);
                sampleVariable.setName(op.getName()+"SampleData");  //$NON-NLS-1$
                // XMLData is the default type, kept only when the output variable has no schema
                // path.
                sampleVariable.setType("XMLData");  // $NON-NLS-1$ $NON-NLS-1$
                if (resultSchemaPath!=null)
                {
                    sampleVariable.setType(resultSchemaPath);
                    // find a sample data method
                    IXml sampleData = null;
                    // Null when the service has no test-method map or no entry for this operation.
                    String methodName = getSampleDataMethodName( dataService, op );
                    if (methodName!=null)
                    {
                        // The remote fetch returns null on any failure, which falls through to
                        // schema-generated data.
                        sampleData = invokeRemoteService( getActionURL(webApp, methodName) );
                    }
                    if (sampleData==null)
                    {
                        // Falls back to sample data built from the result schema.
                        sampleData = SchemaSampleData.create( webApp, resultSchemaPath );
                    }
                    // If both sources yield nothing, the variable keeps no value.
                    if (sampleData!=null)
                    {
                        sampleVariable.setValue(sampleData.toString());
                    }
                }
                invoker.setName(op.getName() + "ReturnSampleData");  //$NON-NLS-1$
                invoker.setReturnType("IXml");  //$NON-NLS-1$
                // For an operation "getOrders" the method "getOrdersReturnSampleData" returns the
                // variable "getOrdersSampleData".
                String body = "{\n" + "    return webAppAccess.getVariables().getXml(\""+sampleVariable.getName()+"\");\n" + "}";  //$NON-NLS-1$ //$NON-NLS-2$
                invoker.setBody(body);
            }
            else // no results
            {
                // Operations without output parameters get an empty void method, e.g.
                // "deleteOrderExecuteWithoutResults".
                invoker.setName(op.getName() + "ExecuteWithoutResults");  //$NON-NLS-1$
                invoker.setReturnType("void");
                String body = "{\n}"; //$NON-NLS-1$
                invoker.setBody(body);
            }

            // Keeps the original operation name and points it at the generated stub method instead
            // of a real implementation.
            ServiceOperationAPI serviceOperation = new ServiceOperationAPI(null,null);
            addBuilderCall(editor,serviceOperation);
            serviceOperation.setName(op.getName());
            serviceOperation.setOperationName(op.getName());
            serviceOperation.setDataService(dataService.getName());
            serviceOperation.setTargetOperation(invoker.getName());

            // Result handling is "Specify" whenever an output parameter exists, even if its schema
            // path was null.
            if (hasResults) 
            {
                serviceOperation.setResultStructureHandling("Specify");  //$NON-NLS-1$
                serviceOperation.setResultSchema(resultSchemaPath);
            }
            else
            {
                serviceOperation.setResultStructureHandling("None");  //$NON-NLS-1$
            }

            // Input handling is "Specify" only when some input parameter carried a non-empty
            // schema path.
            if (inputSchemaPath!=null && inputSchemaPath.length()>0) 
            {
                serviceOperation.setInputStructureHandling("Specify");  //$NON-NLS-1$
                serviceOperation.setInputSchema(inputSchemaPath);
            }
            else
            {
                serviceOperation.setInputStructureHandling("None");  //$NON-NLS-1$
            }
        }

        model.addExternalModelProperty(SERVICE2_ENABLED,"true");

        // The stub is saved under the ID given to doBuilderCall.
        sourceModelManager.saveAs(model,stubModelName);
        String path = BSConfig.getHomedir() + File.separator + "models";  //$NON-NLS-1$
        // Refreshes the models folder under the home directory so the designer picks up the saved
        // stub.
        DesignerRefreshHelper.refreshResource(path);
    }

    /**
     * Records the stub model's name on the context under STUB_MODEL_PROPERTY_NAME.
     */
    public static void setExternalModelProperty(GenContext genContext, String stubModelName)
    {
        genContext.addExternalModelProperty(STUB_MODEL_PROPERTY_NAME, stubModelName);
    }

    /**
     * Returns true if the user has a test builder call for this service
     */
    public static boolean hasTestBuilderCallForService( WebApp webApp, String serviceName )
    {
        // True as soon as the test-method map exists, whatever its contents; no matching service
        // or any other exception gives false.
        try {
            DataService dataService = findDataService( webApp, serviceName );
            Map testMethods = (Map)dataService.getProperty("Operation Test Methods"); //$NON-NLS-1$
            if (testMethods==null)
                return false;
            
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private static String getSampleDataMethodName( DataService dataService, ServiceOperation op )
    {
        Map testMethods = (Map)dataService.getProperty("Operation Test Methods"); //$NON-NLS-1$
        if (testMethods==null)
            return null;
        return (String) testMethods.get(op.getName());
    }
    
    /**
     * Returns the first child element of the returned XML document, or null on any failure such as
     * a bad URL or a network error.
     */
    private static IXml invokeRemoteService( String actionURL )
    {
        // fetch the sample data from the action URL
        try {
            HTTPRequest request = new HTTPRequest();
            // Marks the request content type as XML.
            request.setContentType("text/xml");  //$NON-NLS-1$
            request.setURL(new URL(actionURL));
            IXml doc = request.invoke();
            return doc.getFirstChildElement();
        }
        catch (Exception e) {
            return null; // just return null if we could not get the info
        }
    }

    /**
     * Creates a new call in the editor from the placeholder call's builder definition and appends
     * it at the end, since the insert index equals the current count. It then points the API
     * object at the new call's inputs, so later setters write into the model.
     */
    private static void addBuilderCall(EditableModel editor, BaseBuilderAPI callAPI) {
        BuilderCall bcall = callAPI.getBuilderCall();
        bcall = editor.createBuilderCall(bcall.getBuilderDef());
        BuilderCallList builderCallList = editor.getBuilderCallList();
        builderCallList.insert(bcall,builderCallList.getBuilderArray().length);
        callAPI.setBuilderInputs(bcall.getBuilderInputs());
    }

    /**
     * Typed setters for the inputs of the ServiceDefinitionBuilder call added to the stub model.
     */
    private static class ServiceDefinitionAPI extends BaseBuilderAPI {
        public ServiceDefinitionAPI(BuilderCall bcall, GenContext gc) {
            super(bcall, gc, "com.valvatia.builders.webapp.ServiceDefinitionBuilder"); //$NON-NLS-1$
        }
        public void setServiceName(String name) { builderInputs.setString("ServiceName",name); } //$NON-NLS-1$
        public void setPublicService(String isPublic) { builderInputs.setString("PublicService",isPublic); } //$NON-NLS-1$
        public void setLogicalOperations(IXml xml) { builderInputs.setXml("LogicalOperations",xml); } //$NON-NLS-1$
        public void setLookupTables(IXml xml) { builderInputs.setXml("LookupTables",xml); } //$NON-NLS-1$
    }

    /**
     * Typed setters for the inputs of each ServiceOperationBuilder call that links an operation to
     * its stub method.
     */
    private static class ServiceOperationAPI extends BaseBuilderAPI {

        public ServiceOperationAPI(BuilderCall bcall, GenContext gc) {
            super(bcall, gc, "com.valvatia.builders.webapp.ServiceOperationBuilder"); //$NON-NLS-1$
        }

        public void setName(String name) { builderInputs.setString("Name",name); } //$NON-NLS-1$
        public void setDataService(String svc) { builderInputs.setString("DataService",svc); } //$NON-NLS-1$
        public void setOperationName(String op) { builderInputs.setString("OperationName",op); } //$NON-NLS-1$
        public void setTargetOperation(String op) { builderInputs.setString("TargetOperation",op); } //$NON-NLS-1$
        public void setResultStructureHandling(String value) { builderInputs.setString("ResultStructureHandling",value); } //$NON-NLS-1$
        public void setResultSchema(String path) { builderInputs.setString("ResultSchema",path); } //$NON-NLS-1$
        public void setInputStructureHandling(String value) { builderInputs.setString("InputStructureHandling",value); } //$NON-NLS-1$
        public void setInputSchema(String value) { builderInputs.setString("InputSchema",value); } //$NON-NLS-1$
    }

    /**
     * An empty name is treated as null. A null name selects the first data service flagged "Public
     * Service", and a non-null name needs an exact match whatever the flag. Returns null when
     * nothing matches; for example, with name null and no public service, the result is null.
     */
    private static DataService findDataService(WebApp targetWebApp, String serviceName)
    {
        DataService svc = null;
        if (serviceName!=null && serviceName.length()==0) serviceName=null;
        for (Iterator i=targetWebApp.getDataServices(); i.hasNext();)
        {
            DataService ds = (DataService)i.next();
            Boolean isPublicProperty = (Boolean)ds.getProperty("Public Service"); //$NON-NLS-1$
            // A missing flag counts as not public.
            boolean isPublic = isPublicProperty==null ? false : isPublicProperty.booleanValue();
            boolean nameMatch = serviceName==null ? false : serviceName.equals(ds.getName());
            if (nameMatch
                || ((serviceName==null) && isPublic))
            {
                svc = ds;
                break;
            }
        }
        return svc;
    }

    private static String getActionURL(WebApp webApp, String actionName)
    {
        StringBuffer buffer = new StringBuffer();
        // The context comes from the web app's regeneration settings, not from the context passed
        // to doBuilderCall.
        GenContext genContext = webApp.getRegenSettings().getGenContext();
        if (genContext.isDesignTime()==false)
        {
            buffer.append(ImportedPageBuilder.getServerURL(genContext));
            buffer.append("/webengine/"); //$NON-NLS-1$
            buffer.append(webApp.getModelName());
            buffer.append("/Action!"); //$NON-NLS-1$
            buffer.append(actionName);
            return buffer.toString();
        }
        else
        {
            // generate something to hit on the Designer
            buffer.append("http://"); //$NON-NLS-1$
            buffer.append(DesignerContext.getServerHostName());
            // Port "80" is left out of the URL; any other port string is appended after a colon.
            if (!DesignerContext.getServerPort().equals("80")) //$NON-NLS-1$
            {
                buffer.append(":"); //$NON-NLS-1$
                buffer.append(DesignerContext.getServerPort());
            }
            buffer.append("/"); //$NON-NLS-1$
            buffer.append(DesignerContext.getServerAppContext());
            buffer.append("/"); //$NON-NLS-1$
            buffer.append(DesignerContext.getServerServletPath());
            buffer.append("/"); //$NON-NLS-1$
            buffer.append(webApp.getModelName());
            buffer.append("/Action!"); //$NON-NLS-1$
            buffer.append(actionName);
            buffer.append("?valvatia.fromDesigner=true"); //$NON-NLS-1$
            return buffer.toString();
        }
    }
}
