package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientMobileListAndDetailConsumerWizardCoordinator extends WebAppBaseCoordinator 
	implements PageActivationListener {
	private String name = "";
	private DeploymentTargetHelper helper;
	private static String REFERENCE_FORMAT = "[{0}_ViewPage]{0}_ViewPage/RowSet";
	private static String PAGE_NAME_FORMAT = "[{0}_ViewPage]{0}_ViewPage";
	private static String DATALAYOUT_BUILDER = "bc221";

	//-------------------------------------------------------------------
	@Override
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// Set this to true at the start so that we get correct set of
		// generated elements.
		context.findInputDefinition("ViewAndForm_CreateColumnLink").setBoolean(true);

		// Deployment fields follow the PortletAdapter_BuilderCallEnabled input and appear on the
		// "PortletInfo" page.
		helper = new DeploymentTargetHelper(builderInputDefs,
											context.findInputDefinition("PortletAdapter_BuilderCallEnabled"),
											null,
											"PortletInfo",
											null);

		helper.setDeploymentOptions();
		helper.showDeploymentRelatedFields();


		// Create input page is ignored completely on builder call edit,
		// and it needs to be hidden when first created after the inputs
		// are reset
		if(isNewBuilderCall) context.findInputDefinition("ViewAndForm_CreateInputPage").setVisible(false);

		// Runs again after each wizard generate; an empty input keeps the name validation defaulted.
		String savedName = context.findInputDefinition("ServiceConsumer_Name").getString();
		if (!StringUtil.isEmpty(savedName)) name = savedName;


		return null;
	}

	//-------------------------------------------------------------------
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// A null change is rejected. Names that are not handled below fall through and return
		// true.
		if(changed == null) return false;
		String changedName = changed.getName();
		String changedString = changed.getString();

		if("ServiceConsumer_ProviderModel".equals(changedName)) {
		    // This validates the stored name, not the chosen model.
		    boolean success = validateServiceConsumerName(name);
		    if (!success) return false;
			
			updateProviderModel();
		} else if(changedName.equals("ServiceConsumer_Name")) {
			// Validation may replace an empty entry with the default, so the inputs below take the
			// field value, not changedString.
			name = changedString;
		    boolean success = validateServiceConsumerName(name);
		    if (success) {
		    	// update the prefix for the services.
		        DynamicBuilderInputDefinition vnfName = context.findInputDefinition("ViewAndForm_Name");
		    	vnfName.setString(name);
		        vnfName = context.findInputDefinition("ClientApplication_Name");		        
		        vnfName.setString(name);		        
		        return updateProviderModel();
		    } 
		    return false;
		} else if(changedName.equals("ViewMethod")) {
			// Update the view method argument inputs
			context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(true);
			boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_ViewMethod", "ViewAndForm_ViewMethodInputs", false);
			// The input page is offered and checked only when the method takes arguments. Its
			// argument inputs are hidden because the page supplies them.
			context.findInputDefinition("ViewAndForm_CreateInputPage").setVisible(hasArgs);
			context.findInputDefinition("ViewAndForm_CreateInputPage").setBoolean(hasArgs);

			context.findInputDefinition("ViewAndForm_ViewMethodInputs").setVisible(false);
			
		} else if(changedName.equals("ViewAndForm_CreateInputPage")) {
			boolean state = context.findInputDefinition("ViewAndForm_CreateInputPage").getBoolean();
			// The argument inputs are shown exactly when no input page is created.
			context.findInputDefinition("ViewAndForm_ViewMethodInputs").setVisible( ! state);
			
		} else if(changedName.equals("LinkActionChoice")) {
			// Update the generator argument as well, otherwise this choice goes
			// to the context and the temporary argument is lost.
			boolean useRowData = changedString.equals("rowdata");
			DynamicBuilderInputDefinition detailsMethod = context.findInputDefinition("DetailsMethod");
			detailsMethod.setVisible(!useRowData);			
			context.findInputDefinition("ViewAndForm_LinkActionChoice").setString(changedString);
			if (useRowData) {
				// Row data needs no details method, so the earlier choice is cleared.
				detailsMethod.setString(null);
				context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(false);
			}
		} else if(changedName.equals("DetailsMethod")) {
			// Update the view method argument inputs
			context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(true);
			boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_DetailsMethod", "ViewAndForm_DetailsMethodInputs", true);
			context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(hasArgs);
			
		} else if(changedName.equals("ViewAndForm_CreateColumnLink")) {
			// Hide link action
			boolean createColumnLink = changed.getBoolean();
			// Link action only matters when a column link is created.
			context.findInputDefinition("LinkActionChoice").setVisible(createColumnLink);
			if(! createColumnLink)
				context.findInputDefinition("DefaultedFirstDetailInputMessage").setVisible(false);
		} else if(changedName.equals("PortletAdapter_BuilderCallEnabled")) {
			// Re-evaluates which deployment fields are shown after the portlet adapter is toggled.
			helper.showDeploymentRelatedFields();
		} else if(changedName.equals("DataLayout_Builder")) {
			boolean dataLayout = changed.getBoolean();
			context.findInputDefinition("DataLayout_TemplateFile").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_TemplateDescription").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_LayoutFields").setVisible(dataLayout);
		}
		return true;
	}

	//-------------------------------------------------------------------
	private boolean updateProviderModel()
	{
		// Run the generate to setup the parts.
		context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(false);
		generate();

		// Update the options for methods
		DynamicBuilderInputDefinition services = context.findInputDefinition("ViewMethod");
		WebApp webApp = getWebApp();

		String serviceNames = "";		
		String sep = "";
		Iterator<DataService> serviceNameIterator = webApp.getDataServices();
		while (serviceNameIterator.hasNext()) {
			DataService ds = serviceNameIterator.next();
			Iterator<ServiceOperation> operationNameIterator = ds.getOperations();
			while (operationNameIterator.hasNext()) {
				ServiceOperation op = operationNameIterator.next();
				// sep starts empty, so there is no leading comma. For example, operations a and b
				// on one service and c on another give "a,b,c". With no operations the list stays
				// "".
				serviceNames += sep + op.getName();
				sep = ",";
			}
		}

		services.setArgument("listData", serviceNames);

		services = context.findInputDefinition("DetailsMethod");
		services.setArgument("listData", serviceNames);

		DynamicBuilderInputDefinition linkColumn = context.findInputDefinition("ViewAndForm_LinkColumn");
		linkColumn.setVisible(true);
		return true;
	}
	
	//-------------------------------------------------------------------	
    private boolean validateServiceConsumerName(String _name) 
    {
        // An empty or null name is not an error. The field falls back to "serviceConsumer" and
        // true is returned, so the caller pushes that default into the dependent name inputs.
        if (_name == null || _name.equals("")) {
            name = "serviceConsumer";
        } else	if(! StringUtil.isJavaIdentifier(_name)){
        		context.setError( StringUtil.printf(Messages.getString("ListAndDetailConsumerWizard.0"), _name)); //$NON-NLS-1$
        		return false;
        }
        return true;
    }
	
	//-------------------------------------------------------------------	
	private void generate() 
	{
		((Generator) context).generate();
	}
	
	//-------------------------------------------------------------------	
	private boolean updateViewMethod(String op, String viewMethodInputName, String overrideInputsInputName, boolean doRegen)
	{
		DynamicBuilderInputDefinition viewMethod = context.findInputDefinition(viewMethodInputName);
		if(StringUtil.isEmpty(op)) return false;

		// For example, name "orders" and op "getList" give "DataServices/orders/getList". An empty
		// op returns earlier, so the input keeps its previous value.
		viewMethod.setString("DataServices/"+name+"/"+ op);
		((Coordinator)context).processInputChange(viewMethod);

		// Run the generate to setup the inputs.
		if(doRegen) generate();

		// Test if any override inputs for this view method.  If there
		// are no override inputs, then things are easy.
		if(StringUtil.isEmpty(overrideInputsInputName) ) return false;
		DynamicBuilderInputDefinition viewMethodInputs = context.findInputDefinition(overrideInputsInputName);

		// By default the XMLInputDefinition will provide the defaulted/modified inputs, but in this
		// case it may have children for the arguments (if there have been arguments before), but when it
		//should just be to have no child elements as no arguments to the method.
		return viewMethodInputs.getXml().getChildren().size() != 0;
	}

	//-------------------------------------------------------------------	
	@Override
	public void terminate()
	{
		// Delete mobile datalayout if not required.
		if (context instanceof EditableModelProvider)
		{
			EditableModel eModel = ((EditableModelProvider) context).getEditableModel(); 
			BuilderCallList bcList = eModel.getBuilderCallList();
			boolean bDataLayout = context.findInputDefinition("DataLayout_Builder").getBoolean();
			ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall>();
			for (Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext();  )
			{
				BuilderCall builderCall = iterator.next();
				String bcId = builderCall.getBuilderCallID();
				// Removal is skipped when DataLayout_Builder is checked. Otherwise a call is
				// deleted when its ID equals DATALAYOUT_BUILDER.
				if (bDataLayout == false && DATALAYOUT_BUILDER.equals(bcId))
				{
					deleteList.add(builderCall);
				}
			}
			// Deletion happens in a second pass, so bcList is not changed while builders() is
			// being iterated.
			for (Iterator<BuilderCall> iterator = deleteList.iterator();  iterator.hasNext();  )
			{
				BuilderCall builderCall = iterator.next();
				bcList.remove(builderCall);
			}
		}
	}

	//-------------------------------------------------------------------	
	@Override
	public void pageActivated(String pageID)
	{
		// The error is reported, but the page is still set up.
		if(! context.getDesigner().isFeatureAvailable("com.valvatia.feature.webapp.com.valvatia.feature.package.Client")) {
			context.getDesigner().openError("Feature not available", "Client featureset not included in project, add and try again.");
		}

		if(pageID.equals("PortletInfo")){
			// The portlet name always follows the consumer name and is not user-editable here.
			context.findInputDefinition("PortletName").setString(context.findInputDefinition("ServiceConsumer_Name").getString());
			context.findInputDefinition("PortletName").setVisible(false);
		} else if(pageID.equals("Column")){
			// Set the default link column if it hasn't been set up.
			DynamicBuilderInputDefinition linkColumn = context.findInputDefinition("ViewAndForm_LinkColumn");
			// The first non-empty entry of listDataObject becomes the default. If that argument is
			// not a Collection, or every entry is empty, the column stays unset.
			if(StringUtil.isEmpty(linkColumn.getString())){
				Map args = linkColumn.getArguments();
				Object ldo = args.get("listDataObject");
				if(ldo instanceof Collection){
					Iterator i = ((Collection)ldo).iterator();
					while(i.hasNext()){
						String col = i.next().toString();
						if( ! StringUtil.isEmpty(col)){
							linkColumn.setString(col);
							break;
						}
					}
				}
			}

			// Ensure details method is enabled working
			DynamicBuilderInputDefinition lacInternal = context.findInputDefinition("ViewAndForm_LinkActionChoice");
			DynamicBuilderInputDefinition lac = context.findInputDefinition("LinkActionChoice");

			// Persist this setting
			String choice = lac.getString();
			// Only "rowdata" is copied to the internal input. Any other choice leaves its current
			// value.
			if(choice.equals("rowdata")) lacInternal.setString(choice);

			// Generate so things are working
			((Coordinator)context).processInputChange(lacInternal);
			// The value is read before generate and written back afterwards, so the user's choice
			// survives regeneration.
			DynamicBuilderInputDefinition input = context.findInputDefinition("ViewAndForm_CreateColumnLink");
			boolean bCreateLink = input.getBoolean();
			((Generator) context).generate();
			input.setBoolean(bCreateLink);

			DynamicBuilderInputDefinition dataFieldSettings_DisplayBehavior = context.findInputDefinition("DataFieldSettings_DisplayBehavior");
			((Coordinator)context).processInputChange(dataFieldSettings_DisplayBehavior);
			
		} else if (pageID.equals("DataLayout")) {
			context.findInputDefinition("DataLayout_BuilderCallEnabled").setBoolean(true);			

			// The simple field list only works for a single view
			// method.  Preselect this.
			WebApp webApp = getWebApp();
			String op = context.findInputDefinition("ViewMethod").getString();
			// Only the first data service and the first parameter of the operation are used. The
			// data service must exist, or next() throws.
			DataService service = (DataService) webApp.getDataServices().next();
			ServiceOperation operation = service.getOperation(op);
			Iterator params = operation.getParameters();
			ServiceParameter param = params.hasNext() ? (ServiceParameter) params.next() : null; 
			String element = param != null ? param.getName() : null;
			if(element == null) element = "";
			// Only the part after the last '/' is kept. For example, "a/b/Row" gives "Row". With
			// no '/', pos is -1 and the whole string is kept.
			int pos = element.lastIndexOf('/');
			element = element.substring(pos+1);
			// With name "orders" this targets "[orders_ViewPage]orders_ViewPage/RowSet".
			String ref = StringUtil.printf(REFERENCE_FORMAT, name, element);

			AutomationHelper helper = new AutomationHelper(webApp);
			Element foundElement = helper.findElement(ref);
			// On this fallback the ref steps into the page element here and into its child below,
			// so it can go two levels down. When the first lookup succeeds, it goes one level down.
			if (foundElement == null) {
				// try first level
				ref = StringUtil.printf(PAGE_NAME_FORMAT, name);
				foundElement = helper.findElement(ref);
				ref = downOneLevel(ref, foundElement);
				foundElement = helper.findElement(ref);
			} 
			ref = downOneLevel(ref, foundElement);
			 
			DynamicBuilderInputDefinition singleField = context.findInputDefinition("DataLayout_SingleField");
			singleField.setString(ref);
			((Coordinator)context).processInputChange(singleField);
			singleField.setVisible(false);					
		} else if (pageID.equals("Details")) {
			// Set the default link column if it hasn't been set up.
			DynamicBuilderInputDefinition linkColumn = context.findInputDefinition("ViewAndForm_LinkColumn");
			if(StringUtil.isEmpty(linkColumn.getString())){
				Map args = linkColumn.getArguments();
				Object ldo = args.get("listDataObject");
				if(ldo instanceof Collection){
					Iterator i = ((Collection)ldo).iterator();
					while(i.hasNext()){
						String col = i.next().toString();
						if( ! StringUtil.isEmpty(col)){
							linkColumn.setString(col);
							break;
						}
					}
				}
			}

			// Ensure details method is enabled working
			DynamicBuilderInputDefinition lacInternal = context.findInputDefinition("ViewAndForm_LinkActionChoice");
			DynamicBuilderInputDefinition lac = context.findInputDefinition("LinkActionChoice");

			// Persist this setting
			String choice = lac.getString();
			if(choice.equals("rowdata")) lacInternal.setString(choice);
			((Coordinator)context).processInputChange(lacInternal);

			if(choice.equals("rowdata")) {
				// Row data needs neither a details method nor its inputs.
				context.findInputDefinition("DetailsMethod").setVisible(false);
				context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(false);
			} else {
				DynamicBuilderInputDefinition method = context.findInputDefinition("DetailsMethod");
				method.setVisible(true);

				DynamicBuilderInputDefinition inputs = context.findInputDefinition("ViewAndForm_DetailsMethodInputs");
				String methodName = method.getString();
				// Inputs are shown only once a details method has been chosen.
				inputs.setVisible( ! StringUtil.isEmpty(methodName));
			}
		}
	}
	
	//-------------------------------------------------------------------	
	private String downOneLevel(String ref, Element element) 
	{
		if (element instanceof Container) {
			Container container = (Container)element;
			List<DataDefinitionElement> children = container.getChildren();
			// The ref is extended only when there is exactly one child. With zero or several
			// children, or a non-container, it is returned unchanged.
			if (children.size() == 1) {
				DataDefinitionElement child = children.get(0);
				ref = StringUtil.strcat(ref, "/", child.getName());
			}
		}
		return ref;
	}               
	
}
