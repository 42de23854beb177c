/*
 * Registers one operation on a data service. doBuilderCall reads the operation inputs and decides
 * paging from the target operation, its data service and the PagedDataResource input. It then
 * looks up the service's ServiceMetadata, adds and fills an OperationMetadata, and asks the
 * metadata to generate the operation implementation. For services exported as WSDL in wrapped
 * document-literal style, addWrappedDocLiteralSchemaToOperation creates a hidden schema that wraps
 * the input element in an element named after the operation. Problems are added as messages on the
 * builder call; the only early return is for a missing service.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.OperationMetadata;
import com.valvatia.builders.webapp.service.ServiceMetadata;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaIXmlCache;

import java.util.Iterator;

public class ServiceOperationBuilder implements WebAppBuilder {

  /**
   * Input names, plus the literal values the inputs are compared against.
   */
  public interface Constants {
    
    // Builder inputs 
    public static final String DataService = "DataService";
    public static final String Description = "Description";
    
    // Operation fields 
    public static final String OperationName = "OperationName";
    public static final String TargetOperation = "TargetOperation";
    public static final String OperationDescription = "OperationDescription";
    
    public static final String InputDescription = "InputDescription";
    public static final String InputStructureHandling = "InputStructureHandling";
    public static final String InputSchema = "InputSchema";
    public static final String InputAllowStructureEdit = "InputAllowStructureEdit";
    public static final String InputFieldTable = "InputFieldTable";
    public static final String InputAutomaticMapping = "InputAutomaticMapping";
    public static final String InputMappingTable = "InputMappingTable";
    
    public static final String ResultStructureHandling = "ResultStructureHandling";
    public static final String ResultElement = "ResultElement";
    public static final String ResultSchema = "ResultSchema";
    public static final String ResultStyle = "ResultStyle";
    
    public static final String ResultDescription = "ResultDescription";
    public static final String ResultAllowStructureEdit = "ResultAllowStructureEdit";
    public static final String ResultFieldTable = "ResultFieldTable";
    public static final String ResultAutomaticMapping = "ResultAutomaticMapping";
    public static final String ResultMappingTable = "ResultMappingTable";
  
    public static final String ContextVariables = "ContextVariables";
    public static final String EnableCaching = "EnableCaching";
    public static final String CachingTimout = "CachingTimeout";
  
    public static final String PreExecuteEventEnabled = "PreExecuteEventEnabled";
    public static final String PostExecuteEventEnabled = "PostExecuteEventEnabled";

    public static final String PreExecuteAction = "PreExecuteAction";
    public static final String PostExecuteAction = "PostExecuteAction";
    public static final String ErrorAction = "ErrorAction";
    
    // Various xml structures 
    public static final String TYPE_ARRAY = "Array";
    public static final String TYPE_STRUCTURE = "Structure";
    /**
     * Of the handling values, Specify triggers the missing-schema checks, FromOperation allows the
     * wrapped doclit lookup of the target's input schema, and None drops the schema.
     */
    public static final String HANDLING_FROMOPERATION = "FromOperation";
    public static final String HANDLING_SPECIFY = "Specify";
    public static final String HANDLING_MANUAL = "Manual";
    public static final String HANDLING_NONE = "None";
    
    public static final String EL_NAME = "Name";
    public static final String EL_TYPE = "Type";
    public static final String EL_VALUE = "Value";
    /**
     * PagedDataResource is both an input name and one of its values. The value "PagedDataResource"
     * forces paging, "Default" follows the target's property, and any other value, such as "No",
     * turns paging off.
     */
    public static final String PAGED_DATARESOURCE = "PagedDataResource";
    public static final String PAGED_DEFAULT = "Default";
    public static final String PAGED_NO = "No";
    
    public static final String SCHEMA_ELEMENTNAME = "TopElementName";

  }
  
  /**
   * Overwritten at the start of each doBuilderCall and read by
   * addWrappedDocLiteralSchemaToOperation, which receives only the method name and schema path.
   */
  protected WebApp webApp;
  protected BuilderInputs builderInputs;
  protected BuilderCall builderCall;
  protected GenContext genContext;
  
  public void doBuilderCall(GenContext gContext, WebApp webApp, BuilderCall bc, BuilderInputs bi) {
    this.webApp = webApp;
    this.builderInputs = bi;
    this.builderCall = bc;
    this.genContext = gContext;
    boolean isPagable = false;

    String operationName = bi.getString(Constants.OperationName, null);
    String targetOperation = bi.getString(Constants.TargetOperation, null);
    String operationDescription = bi.getString(Constants.OperationDescription, null);
    
    String inputDescription = bi.getString(Constants.InputDescription, null);
    String inputStructureHandling = bi.getString(Constants.InputStructureHandling, null);
    String inputSchema = bi.getString(Constants.InputSchema, null);
    boolean inputAllowStructureEdit = bi.getBoolean(Constants.InputAllowStructureEdit, false);
    IXml inputFieldTable = bi.getXml(Constants.InputFieldTable, null);
    boolean inputAutomaticMapping = bi.getBoolean(Constants.InputAutomaticMapping, true);
    IXml inputMappingTable = bi.getXml(Constants.InputMappingTable, null);
    
    String resultStructureHandling = bi.getString(Constants.ResultStructureHandling, null);
    String resultElement = bi.getString(Constants.ResultElement, null);
    String resultSchema = bi.getString(Constants.ResultSchema, null);
    String resultDescription = bi.getString(Constants.ResultDescription, null);
    boolean resultAllowStructureEdit = bi.getBoolean(Constants.ResultAllowStructureEdit, false);
    IXml resultFieldTable = bi.getXml(Constants.ResultFieldTable, null);
    boolean resultAutomaticMapping = bi.getBoolean(Constants.ResultAutomaticMapping, true);
    IXml resultMappingTable = bi.getXml(Constants.ResultMappingTable, null);
      
    IXml contextVariables = bi.getXml(Constants.ContextVariables, null);
    boolean enableCaching = bi.getBoolean(Constants.EnableCaching, false);        
    // Kept as text and stored on the operation even when caching is off.
    String cachingTimeout = bi.getString(Constants.CachingTimout, "3600");
    
    // Any value other than "disabled" enables the event, including an empty string.
    boolean preExecuteEventEnabled = !bi.getString(Constants.PreExecuteEventEnabled, "disabled").equals("disabled");
    boolean postExecuteEventEnabled = !bi.getString(Constants.PostExecuteEventEnabled, "disabled").equals("disabled");
    String preExecuteAction = bi.getString(Constants.PreExecuteAction, null);
    String postExecuteAction = bi.getString(Constants.PostExecuteAction, null);
    String errorAction = bi.getString(Constants.ErrorAction, null);
    String servicePagable = bi.getString(Constants.PAGED_DATARESOURCE, Constants.PAGED_DEFAULT);
    String targetDataServiceName = DataServiceUtils.getDataServiceName(targetOperation);
    String targetSchemaTopElement = bi.getString(Constants.SCHEMA_ELEMENTNAME, null);
    
    Boolean pagedDataResource = Boolean.FALSE;
    // Null when there is no target or it does not resolve; paging then depends only on the
    // PagedDataResource input.
    ServiceOperation targetServiceOperation = DataServiceUtils.getServiceOperation(webApp, targetOperation);
    
    if(targetServiceOperation != null) {
      // Initial value will be the service operations paged data resource property
      pagedDataResource = (Boolean) targetServiceOperation.getProperty(Constants.PAGED_DATARESOURCE);
      
      // If the service operations paged data resource property is not set, lookup the value on the data service
      if(pagedDataResource == null || !pagedDataResource.booleanValue()) {
        DataService dataService = webApp.getDataService(targetDataServiceName);        
        pagedDataResource = (Boolean) dataService.getProperty(Constants.PAGED_DATARESOURCE);        
      }
    }
    
    // Worked cases: a TRUE property with the input "Default" pages; the input "PagedDataResource"
    // pages whatever the property; the input "No" never pages.
    if((pagedDataResource != null && pagedDataResource.equals(Boolean.TRUE) && servicePagable.equals(Constants.PAGED_DEFAULT)) || 
        servicePagable.equals(Constants.PAGED_DATARESOURCE)) {
      isPagable = true;
    }
     
    // Overwrites the Name input with the operation name.
    bi.setString("Name", operationName);
    
    // Get the dataService
    String dataServiceName = bi.getString(Constants.DataService, null);
    // With no metadata for the named service, an error is added and nothing is registered.
    ServiceMetadata serviceMetadata = ServiceMetadata.getService(webApp, dataServiceName);    
    if(serviceMetadata == null)
    {
      String errMsg = Messages.getString("ServiceOperationBuilder.0"); //$NON-NLS-1$
      bc.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(errMsg, dataServiceName));
      return;
    }
    serviceMetadata.setBuilderCall(bc);
    
    // The operation is added to the service before its properties are set; the setters below fill
    // it in place.
    OperationMetadata operation = serviceMetadata.addOperation(operationName);
    operation.setOperationDescription(operationDescription);
    operation.setTargetOperation(targetOperation);
    operation.setIsPagable(isPagable);
    
    // Input parameters
    operation.setInputAllowStructureEdit(inputAllowStructureEdit);
    operation.setInputAutomaticMapping(inputAutomaticMapping);
    operation.setInputDescription(inputDescription);
    operation.setInputFieldTable(inputFieldTable);
    operation.setInputSchema(inputSchema);
    operation.setInputMappingTable(inputMappingTable);
    operation.setInputStructureHandling(inputStructureHandling);
    operation.setTopElementName(targetSchemaTopElement);
    // Set only by the wrapped doclit lookup below; it is later used to point that variable at the
    // wrapped schema.
    String targetInputVariableName = null;
    
    // If there is a target operation, update isStateful based on the target.
    if(targetServiceOperation != null)
    {
      // Statefulness is copied from the target. A stateful target on a service that does not
      // maintain state is an error, but registration continues.
      operation.setIsStateful(targetServiceOperation.isStateful());      
      if(targetServiceOperation.isStateful() && !serviceMetadata.isMaintainState())
      {
        String errMsg = StringUtil.printf(Messages.getString("ServiceOperationBuilder.6"),targetOperation,dataServiceName); //$NON-NLS-1$
        bc.addMessage(BuilderCall.SEVERITY_ERROR, errMsg); 
      }
    }
    
    // When an exported service's xml schema has wrapped doclit style, and the input structure handling has not been
    // explicitly set, wrap the incoming request/response with the i/p and o/p parameter names.    
    if(targetServiceOperation!=null && (serviceMetadata.isExportAsWsdl() && serviceMetadata.isWrappedDocLit())
        && inputSchema== null && Constants.HANDLING_FROMOPERATION.equals(inputStructureHandling)
      ) {
      // Takes the first parameter with direction 0 and uses its variable's schema path as the
      // input schema; a parameter with no variable name leaves inputSchema null.
      Iterator parameters = targetServiceOperation.getParameters();
      while(parameters.hasNext()) {
        ServiceParameter srvParam = (ServiceParameter)parameters.next();
                
        int direction = srvParam.getDirection();         
         if(direction == 0) {  // Input parameter direction
             targetInputVariableName = srvParam.getVariableName();
             if(targetInputVariableName != null ) {
               inputSchema = webApp.getVariable(targetInputVariableName).getSchemaPath();              
             }
             break;
         }                      
      }
    }
    //If input structure handling is None, set inputSchema as null
    if(Constants.HANDLING_NONE.equals(inputStructureHandling)){
      // None always wins, dropping the schema, on the operation too, before validation and wrapping.
      inputSchema = null;
      operation.setInputSchema(null);
    }
    
    //If result structure handling is None, set resultSchema as null
    if(Constants.HANDLING_NONE.equals(resultStructureHandling)){
      // Dropped only locally, so the operation receives null when the result properties are set
      // below.
      resultSchema = null;
    }
    
    // The input schema and result schema are defined 
    if(inputSchema != null && webApp.getSchema(inputSchema) == null && 
        Constants.HANDLING_SPECIFY.equals(inputStructureHandling)) {
      // The missing-schema error is raised only under Specify; a missing schema under any other
      // handling passes without a message.
      String errMsg = Messages.getString("ServiceOperationBuilder.4");
      bc.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(errMsg, inputSchema, operationName));
    }
    if(resultSchema != null && webApp.getSchema(resultSchema) == null && 
        Constants.HANDLING_SPECIFY.equals(resultStructureHandling)) {
      String errMsg = Messages.getString("ServiceOperationBuilder.5");
      bc.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(errMsg, resultSchema, operationName));
    }
            
    // On the wrapped doclit path, an existing input schema is cached by its source and namespace,
    // then replaced on the operation, and on the target's input variable when one was found, by
    // the wrapper schema. Without a usable schema, a FromOperation target is an error, and the
    // operation keeps the schema it was given earlier.
    if(serviceMetadata.isExportAsWsdl() && serviceMetadata.isWrappedDocLit()) {    	
    	if (null != inputSchema && webApp.getSchema(inputSchema) != null) {
        SchemaIXmlCache schemaCache = SchemaIXmlCache.getInstance();
        Schema origSchema = webApp.getSchema(inputSchema).getSchema();
        String ns = origSchema.getTargetNamespace();
        String schemaSources = origSchema.getSchemaSource();
        schemaCache.setCache(schemaSources, ns);
    		String newSchema = addWrappedDocLiteralSchemaToOperation(operationName, inputSchema);	    		
				operation.setInputSchema(newSchema);
				if(targetInputVariableName!= null)
				  webApp.getVariable(targetInputVariableName).setSchemaPath(newSchema);
    	} else if (targetServiceOperation != null && Constants.HANDLING_FROMOPERATION.equals(inputStructureHandling)) {
    		String errMsg = Messages.getString("ServiceOperationBuilder.3");	    	
    		bc.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(errMsg, targetOperation));
    	}
    }
    else {
      // Outside wrapped doclit, the schema is stored as looked up or nulled above.
      operation.setInputSchema(inputSchema);
    }
    
    operation.setResultAllowStructureEdit(resultAllowStructureEdit);
    operation.setResultAutomaticMapping(resultAutomaticMapping);
    operation.setResultDescription(resultDescription);
    operation.setResultFieldTable(resultFieldTable);
    operation.setResultSchema(resultSchema);
    operation.setResultMappingTable(resultMappingTable);
    
    // Result parameters
    operation.setResultStructureHandling(resultStructureHandling);
    operation.setResultElement(resultElement);
    
    // Context variables 
    operation.setContextVariables(contextVariables);

    // Caching
    // If the backend service is pagable, then we will not turn on caching.
    // Caching and pagable features do not work together.
    if(isPagable) {
    	// Paging and caching are exclusive: a caching request raises a warning and caching is
    	// forced off.
    	if(enableCaching) {
        String errMsg = Messages.getString("ServiceOperationBuilder.1");
        bc.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(errMsg, dataServiceName));    	
    	}
    	operation.setOutputCached(false);
    	
      /*
       * You should get an error if backend data service is marked as stateful
       * and the maintain state property is set to false for the newly created
       * web service 
       */
            
    	if(operation.getIsStateful()&& !serviceMetadata.isMaintainState())
    	{
	    	// For a stateful target this adds a second error after the one raised when
	    	// statefulness was copied.
	    	String errMsg = Messages.getString("ServiceOperationBuilder.2"); //$NON-NLS-1$
        bc.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(errMsg, dataServiceName));
    	}
    } else {
    	operation.setOutputCached(enableCaching);
    }
    operation.setCachingTimeout(cachingTimeout);
    
    // Handlers
    operation.setPreExecuteEventEnabled(preExecuteEventEnabled);
    operation.setPreExecuteAction(preExecuteAction);
    operation.setPostExecuteEventEnabled(postExecuteEventEnabled);
    operation.setPostExecuteAction(postExecuteAction);
    operation.setErrorAction(errorAction);
  
    // Generate the implementation class file for the operation and cache some useful metadata about input/output
    // structures and mappings 
    serviceMetadata.generateOperationImplementation(operationName);
  }
  
  /**
   * schemaPath must contain '/', splitting into schema and element. Example: model "apps/orders",
   * method "getItems", path "OrderSchema/Request" gives argName "Request", unwrapped
   * "OrderSchema", schemaName "apps_ordersGetItemsRequest", and the result
   * "apps_ordersGetItemsRequest/getItems".
   */
  private String addWrappedDocLiteralSchemaToOperation(String methodName, String schemaPath){
		String argName =  schemaPath.substring(schemaPath.lastIndexOf('/')+1);
		String unwrappedSchemaName = schemaPath.substring(0, schemaPath.lastIndexOf('/'));
		String schemaName =  StringUtil.replace(webApp.getModelName(),"/","_")+ StringUtil.ucFirstChar(methodName)+argName;
		
		// The wrapper is built once per schemaName; if it already exists it is reused and the same
		// path is returned.
		if(webApp.getSchema(schemaName) == null){
			// The new target namespace joins the model name, the builder's readable name and
			// schemaName.
			String theNamespace = webApp.getModelName()+"/"+this.builderCall.getReadableName()+"/"+schemaName;
			String ns =  webApp.getSchema(unwrappedSchemaName).getSchema().getTargetNamespace();
			
      SchemaIXmlCache schemaCache = SchemaIXmlCache.getInstance();
      String schemaSources = webApp.getSchema(unwrappedSchemaName).getSchema().getSchemaSource();
      schemaCache.setCache(schemaSources, ns);
			
			// Builds a schema that imports the original namespace (prefix methodName) and declares
			// methodName+"DocumentType" as a sequence referencing the original element. It also
			// declares a top-level element named methodName of that type under the new namespace
			// (prefix methodName+"WrappedType").
			IXml wrappedSchemaData = XmlUtil.create("xsd:schema");
			final String XMLNS = "http://www.w3.org/2001/XMLSchema";
			wrappedSchemaData.setAttribute("xmlns:xsd", XMLNS);		
			wrappedSchemaData.setAttribute("xmlns:"+methodName, ns);		
			wrappedSchemaData.setAttribute("xmlns:"+methodName+"WrappedType", theNamespace);		
			wrappedSchemaData.setAttribute("targetNamespace", theNamespace);
			IXml importValue = wrappedSchemaData.addChildElement("xsd:import");
			importValue.setAttribute("namespace", ns);
			IXml wrappedType = wrappedSchemaData.addChildElement("xsd:complexType");
			wrappedType.setAttribute("name",methodName+"DocumentType");			
			IXml sequence = wrappedType.addChildElement("xsd:sequence");
			IXml requestElement = sequence.addChildElement("xsd:element");
		  requestElement.setAttribute("ref", methodName +":"+ argName);
		  IXml wrappedElement = wrappedSchemaData.addChildElement("xsd:element");
		  wrappedElement.setAttribute("name", methodName);	  
		  wrappedElement.setAttribute("type", methodName+"WrappedType"+":"+methodName+"DocumentType");	
			
			// The wrapper is registered through the Schema builder from the explicit source text
			// and then hidden.
			com.valvatia.builders.webapp.api.Schema schema = new com.valvatia.builders.webapp.api.Schema(builderCall, genContext);
			schema.setName(schemaName);
			schema.setSchemaSourceType("Explicit");
			schema.setSchemaSourceValue(wrappedSchemaData.toString());		
			schema.invokeBuilder();		
			webApp.getSchema(schemaName).setHidden(true);
		}
		
		// The returned path names the new wrapper element, not the original argument element.
		return schemaName+"/"+methodName;
	}
}
