/*
 * Coordinates the inputs of a service definition builder call. It covers the visibility of test,
 * WSDL and stub options, a check that only one data service is public, stub generation, and two
 * tables whose cells use drop-down editors. updateTables writes the named data service's operation
 * names into the "ListData" argument of both tables' cell editors after initialization and after
 * every input change. A Listener per table fills the key-field drop-down at cell-edit time. It
 * uses the leaf names of the schema element bound to the row operation's parameter in the mapped
 * direction. defaultLogicalOpsTable seeds the logical operations table when it has no XML yet.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.Product;
import com.valvatia.builders.webapp.ServiceStubBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LogicalOperationDescriptor;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ServiceDefinitionCoordinator extends WebAppBaseCoordinator
{

    /**
     * Key in an input's arguments map holding the table's cell editor XML.
     */
    private static final String CELL_EDITORS = "cellEditors"; //$NON-NLS-1$

	/**
	 * Read once per coordinator; when false, the WSDL options stay hidden whatever PublicService
	 * says.
	 */
	boolean supportWebServiceEnablement = Product.isSupported("webServiceEnable");
  
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition serviceName;
        DynamicBuilderInputDefinition isPublic;
        DynamicBuilderInputDefinition exportAsWSDL;
        DynamicBuilderInputDefinition wrappedWSDL;
        DynamicBuilderInputDefinition interfaceModel;
        DynamicBuilderInputDefinition stubModel;
        DynamicBuilderInputDefinition generateStubButton;
        DynamicBuilderInputDefinition maintainState;
        DynamicBuilderInputDefinition logicalOpsTable;
        DynamicBuilderInputDefinition lookupTables;
    }
    
    InputDefinitions defs = new InputDefinitions();
    
    public ServiceDefinitionCoordinator()
    {
        super();
    }
    
    /**
     * Looks up the inputs and attaches a Listener to each table. It then applies every visibility
     * rule and the public check, seeds the logical operations table and fills both operation
     * drop-downs. Always returns null.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        defs.serviceName =context.findInputDefinition("ServiceName");
        defs.isPublic = context.findInputDefinition("PublicService");
        defs.exportAsWSDL = context.findInputDefinition("ExportAsWSDL");
        defs.wrappedWSDL = context.findInputDefinition("WrappedDocLiteral");
        defs.interfaceModel = context.findInputDefinition("InterfaceModel");
        defs.stubModel = context.findInputDefinition("StubModel");
        defs.generateStubButton = context.findInputDefinition("GenerateStubButton");
        defs.maintainState = context.findInputDefinition("MaintainState");
        defs.logicalOpsTable = context.findInputDefinition("LogicalOperations");
		// Maps a table column index to the parameter direction whose keys that column offers;
		// unmapped columns get no list at edit time.
		Map<Integer, Integer> logicalOpsColumnMap = new HashMap<Integer, Integer>();
		logicalOpsColumnMap.put(2, 0); // column 'Key Field Required' lists keys of parameter direction 0
		logicalOpsColumnMap.put(3, 1); // column 'Key Field Produced' lists keys of parameter direction 1
		defs.logicalOpsTable.setArgument("builderWidgetEventListener",new Listener(defs.logicalOpsTable,"Functions/FunctionDef", logicalOpsColumnMap));
        defs.lookupTables = context.findInputDefinition("LookupTables");
		Map<Integer, Integer> lookupTablesColumnMap = new HashMap<Integer, Integer>();
		// In the lookup tables, columns 1 and 2 both list keys of direction 1.
		lookupTablesColumnMap.put(1, 1);
		lookupTablesColumnMap.put(2, 1);
		defs.lookupTables.setArgument("builderWidgetEventListener",new Listener(defs.lookupTables, "LookupTables/LookupTable", lookupTablesColumnMap));
        
        // reset the "generate stub" button to its initial value
        defs.generateStubButton.setObject(defs.generateStubButton.getInitialValue());
        handleStubInputsVisibility();
        handleTestInputsVisibility();
        checkMultiplePublic();
        copyServiceNameForTest();
        handleWSOptionsVisibility();
        defs.maintainState.setBoolean(defs.maintainState.getBoolean());
        
        initLogicalOperationsTable();
		updateTables();
        
        return null;
    }
    
    /**
     * Template holding one FunctionDef row per logical operation, with the logical name filled in
     * and empty operation and key-field elements.
     */
    public static IXml defaultLogicalOpsTable = XmlUtil.create("Functions");
    static {
    	for(int i=0;i<LogicalOperationDescriptor.LOGICAL_OPERATIONS.length;i++) {
    		IXml functionDef = defaultLogicalOpsTable.addChildElement("FunctionDef");
    		functionDef.addChildWithText("LogicalName", LogicalOperationDescriptor.LOGICAL_OPERATIONS[i]);
    		functionDef.addChildElement("OperationName");
    		functionDef.addChildElement("KeyFieldRequired");
    		functionDef.addChildElement("KeyFieldProduced");
    	}
    }
	/**
	 * Seeds the table only when it has no XML yet, so rows already entered are kept.
	 */
	private void initLogicalOperationsTable() {
		if (defs.logicalOpsTable != null) {
			IXml xml = defs.logicalOpsTable.getXml();
			if (xml == null) {
				xml = defaultLogicalOpsTable.cloneElement();
				defs.logicalOpsTable.setXml(xml);
			}
		}
	}
	
	/**
	 * Builds a comma list of operation names. It starts with "," and prepends "," to each name, so
	 * operations getA and getB give ",,getA,getB", and no operations give ",". An unknown service
	 * name leaves the editors alone and returns false.
	 */
	private boolean updateTables() {
		boolean result = false;
		WebApp webApp = getWebApp();
		String serviceName = defs.serviceName.getString();
        DataService dataService = webApp.getDataService(serviceName);
        if (dataService != null) {
        	String operationNames = ","; //$NON-NLS-1$
            for (Iterator<ServiceOperation> iterator = dataService.getOperations(); iterator.hasNext();) {
                ServiceOperation operation = iterator.next();
                String operationName = operation.getName();
                operationNames += ("," + operationName); //$NON-NLS-1$
            }
            IXml logicalOpsCellEditors = (IXml) defs.logicalOpsTable.getArguments().get(CELL_EDITORS);
            IXml lookupTablesCellEditors = (IXml) defs.lookupTables.getArguments().get(CELL_EDITORS);
            
          	// The logical operations table takes the list in its second editor and the lookup
          	// tables in their first.
          	IXml logicalOpsXml = logicalOpsCellEditors.findElement("Editors/Editor[1]/Argument[@name='ListData']");
			IXml lookupTablesXml = lookupTablesCellEditors.findElement("Editors/Editor[0]/Argument[@name='ListData']");
            
			String oldOperationNames = logicalOpsXml.getText();
        	// Only the logical operations text is compared, and both tables are updated together.
        	// The arguments are set again so the changed editor XML is stored, and true reports
        	// that the tables changed.
        	if (!oldOperationNames.equals(operationNames)) {
    			logicalOpsXml.setText(operationNames);
    			lookupTablesXml.setText(operationNames);
    			defs.logicalOpsTable.setArgument(CELL_EDITORS, logicalOpsCellEditors);
    			defs.lookupTables.setArgument(CELL_EDITORS, lookupTablesCellEditors);
    			result = true;
            }
        }
        return result;
	}

	/**
	 * Per-table cell-edit hook. For a mapped column it reads the OperationName of the edited row
	 * and resolves that operation's parameter in the mapped direction. It then replaces the cell
	 * editor's "ListData" with that parameter's key list.
	 */
	private class Listener implements BuilderWidgetEventListener {
    
    	private DynamicBuilderInputDefinition tableDef;
		private String xpath;
		private Map<Integer, Integer> columnMap;
    	
    	public Listener(DynamicBuilderInputDefinition tableDef, String xpath, Map<Integer, Integer> columnMap) {
    		this.tableDef = tableDef;
    		this.xpath = xpath;
			this.columnMap = columnMap;
        }
    	
		public void notify(Object notificationInformation) {
			if (notificationInformation instanceof CellEditNotificationEvent) {
		    	CellEditNotificationEvent event = (CellEditNotificationEvent)notificationInformation;
		    	int column = event.getColumn();
		    	if (columnMap.containsKey(column)) {
		    		int row = event.getRow();
    	            IXml tableXml = tableDef.getXml();

    	            if (tableXml != null) {
    	            	// The row number goes into the XPath as given; row 2 of the logical
    	            	// operations table gives "Functions/FunctionDef[2]/OperationName".
    	            	String xpathToRow = xpath+"[" + row + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    	            	String xpathExpression= xpathToRow +"/OperationName";
						IXml xml = tableXml.findElement(xpathExpression);
						ServiceParameter parameter = null;
						if (xml != null) {
							String operationName = xml.getText();
							String serviceName = defs.serviceName.getString();
							int direction = columnMap.get(column);
							parameter = DataServiceUtils.getServiceParameter(getWebApp(), "DataServices/"+serviceName+"/"+operationName, direction); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// With no operation found, or no parameter, the list is just ",".
						String keys = getKeys(parameter);
			        	Map args = event.getCellEditorArguments();
			        	args.put("ListData", keys); //$NON-NLS-1$
			        	event.setCellEditorArguments(args);
    	            }
		    	}
			}
		}
	}

	/**
	 * Collects the leaf names of the schema element bound to the parameter's variable. The schema
	 * path is split at its first '/'; for example, "Sch/Orders/Order" names schema "Sch" and
	 * element path "Orders/Order", so a '/' is expected. The walk is depth-first, because children
	 * are inserted at the front in their own order. Two leaves id and name give ",,id,name".
	 */
	private String getKeys(ServiceParameter parameter) {
		String keys = ","; //$NON-NLS-1$
		if (parameter != null) {
        	WebApp webApp = getWebApp();
			Variable variable = webApp.getVariable(parameter.getVariableName());
			if (variable != null) {
				String schemaPath = variable.getSchemaPath();
				Schema schema = webApp.getSchema(schemaPath.substring(0,schemaPath.indexOf('/')));
	            DataDefinitionElement dde = schema.findDataDefinition(schemaPath.substring(schemaPath.indexOf('/')+1));
	            LinkedList<DataDefinitionElement> elements = new LinkedList<DataDefinitionElement>();
	            elements.add(dde);
	            while (!elements.isEmpty()) {
                    DataDefinitionElement element = elements.removeFirst();
                    if (element instanceof DataDefinitionContainer) {
                    	DataDefinitionContainer ddc = (DataDefinitionContainer)element;
                    	elements.addAll(0, ddc.getChildren());
                    } else if (element instanceof DataDefinitionLeaf) {
                    	keys += ("," + element.getName()); //$NON-NLS-1$
                    }
	            }
			}
		}
		return keys;
	}
	
    /**
     * Copies the service name into the test input when that input exists.
     */
    private void copyServiceNameForTest() 
    {
        DynamicBuilderInputDefinition testServiceName = context.findInputDefinition("TestServiceName");
        if(testServiceName == null || defs.serviceName == null) return;
        testServiceName.setString(defs.serviceName.getString());
    }
    
    /**
     * Handles one changed input, and afterwards always refreshes the tables. The result is false
     * only when no branch applies, or when the stub button is pressed with no stub model, and the
     * table refresh then changed nothing.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
    	boolean res = true ;
        if (changed == defs.isPublic) {
            checkMultiplePublic();
            handleWSOptionsVisibility();
        } else if (changed == defs.generateStubButton)
        {
            try
            {
                String stubModel = defs.stubModel.getString();
                
                if (stubModel != null && stubModel.length() > 0)
                {
                    
                    // A stub model named the same as this web app's own model is refused with a
                    // message.
                    if (stubModel.equals(getWebApp().getModelName()))
                    {
                        context.messageBox(Messages.getString("ServiceDefinitionCoordinator.recursive_stub")); //$NON-NLS-1$
                    }
                    else
                    {
                        // See if there's a service test. If not, warn the user.
                        boolean hasTest = ServiceStubBuilder.hasTestBuilderCallForService(getWebApp(),
                            defs.serviceName.getString());
                        
                        // A missing service test only warns; the stub is still generated.
                        if (!hasTest)
                        {
                            context.messageBox(Messages.getString("ServiceDefinitionCoordinator.no_test")); //$NON-NLS-1$
                        }
                        
                        ServiceStubBuilder.generateStub(getWebApp(), defs.serviceName.getString(), stubModel);
                    }
                }
                else
                {
                    context.messageBox(Messages.getString("ServiceDefinitionCoordinator.no_stub_specified")); //$NON-NLS-1$
                    res = false ;
                }
               
            }
            catch (Exception e)
            {
            	// A failure is recorded as an error on the builder call and also shown to the
            	// user.
            	String msg = StringUtil.printf(Messages.getString("ServiceDefinitionCoordinator.stub_error"), e.toString()); //$NON-NLS-1$
                context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
                context.messageBox(msg, e);
            }
        }
        else if ( changed !=null && changed.getName().equals("ServiceName") ) //$NON-NLS-1$
        {
            copyServiceNameForTest();
        }
        else if ( changed !=null && (changed.getName().equals("AddTestingSupport") || changed.getName().equals("TestOverrideInputs")) ) //$NON-NLS-1$ //$NON-NLS-2$
        {
            handleTestInputsVisibility();
        }
        else if ( changed !=null && changed.getName().equals("ExportAsWSDL") ) //$NON-NLS-1$
        {
            handleWSOptionsVisibility();
        }
        else {
        	res= false;
        }
        res |= updateTables();

        return res;
    }
    
    /**
     * Missing inputs count as false. Overrides can only show when testing support is on, so
     * TestOperationInputs is hidden whenever AddTestingSupport is off.
     */
    private void handleTestInputsVisibility() 
    {
        // Look at the additional inputs to set others
        DynamicBuilderInputDefinition doTestingInput = context.
                findInputDefinition("AddTestingSupport");
        DynamicBuilderInputDefinition doOverridesInput = context.
                findInputDefinition("TestOverrideInputs");
        boolean doTesting = doTestingInput==null ? false : doTestingInput.getBoolean();
        boolean doOverrides = doOverridesInput==null ? false : doOverridesInput.getBoolean();
        if (!doTesting) doOverrides = false;
                
        safeSetVisible("TestCreateMain", doTesting);
        safeSetVisible("TestIncludeDocumentation", doTesting);
        safeSetVisible("TestOverrideInputs", doTesting);
        safeSetVisible("TestOperationInputs", doOverrides);

    }
    
    private void handleWSOptionsVisibility()
    {
    	// ExportAsWSDL shows only for a public service with web service support. WrappedDocLiteral
    	// also needs ExportAsWSDL to be true.
    	boolean isPublic= supportWebServiceEnablement && defs.isPublic.getBoolean() ;
        safeSetVisible("ExportAsWSDL", isPublic);
        if (isPublic)
        {
            DynamicBuilderInputDefinition generateWSDLInput = context.
                    findInputDefinition("ExportAsWSDL");
            boolean generateWSDL = generateWSDLInput==null ? false : generateWSDLInput.getBoolean();
	        safeSetVisible("WrappedDocLiteral", generateWSDL);
        }
        else
        {
	        safeSetVisible("WrappedDocLiteral", false);
        }
    }
    
    private void handleStubInputsVisibility()
    {
        // Always make the button visible
        defs.generateStubButton.setVisible( true);
    }
    
   // Check to see if there's another public DS
    private void checkMultiplePublic()
    {
        // Is this being set public?
        boolean isThisDSPublic = defs.isPublic.getBoolean();
        String thisDSName = defs.serviceName.getString();
        if (isThisDSPublic && !StringUtil.isEmpty(thisDSName))
        {
            // Yes, so get the webapp object
            WebApp webApp = getWebApp();
            Iterator i = webApp.getDataServices();
            while (i.hasNext())
            {
                DataService ds = (DataService) i.next();
                
                // Get the public metadata
                Boolean isCurrentPublic = (Boolean) ds.getProperty("Public Service");
                if (isCurrentPublic != null && isCurrentPublic.booleanValue())
                {
                    // This ds is already public; complain and get out
                    // Unless the ds is the current one
                    if (!thisDSName.equals(ds.getName()) )
                    {
                    	context.setError(StringUtil.printf(Messages.getString("ServiceDefinitionCoordinator.multiple_publics"), ds.getName()));
	                    return;
	                }
                }
            }
        }
    }

    /**
     * Holds nothing to release.
     */
    public void terminate()
    {
    }
}
