/*
 * Drives a wizard that builds a service consumer with a list view, a detail page and optional
 * portlet deployment. processInputChange routes each changed input by name. It keeps the shared
 * name field in step with the consumer name and copies it into the view-and-form and client
 * application names. After a provider model or name change it regenerates the model and offers
 * every data service operation to the view and details method pickers. pageActivated fills
 * defaults on the portlet, column and details pages and feeds inputs back through the context as a
 * Coordinator. initializeInputs must run first, since it creates the deployment helper used on
 * later changes.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ClientListAndDetailConsumerWizardCoordinator extends MultichannelDataLayoutBaseCoordinator implements PageActivationListener
{
	/**
	 * Consumer name used in validation, input mirroring and the "DataServices/<name>/<op>" method
	 * paths; validation turns an empty value into "serviceConsumer".
	 */
	private String name = "";
	/**
	 * Set in initializeInputs, which must run before a PortletAdapter_BuilderCallEnabled change
	 * reaches processInputChange.
	 */
	private DeploymentTargetHelper helper;
	/**
	 * Pattern passed with the consumer name to setNameInfoForDataLayout as the data layout
	 * reference; PAGE_NAME_FORMAT below is the matching page name.
	 */
	private static String REFERENCE_FORMAT = "[{0}_ViewPage]{0}_ViewPage/RowSet";
	private static String PAGE_NAME_FORMAT = "[{0}_ViewPage]{0}_ViewPage";

	public ClientListAndDetailConsumerWizardCoordinator()
	{
	}

	/**
	 * Returns null after the base setup, the column link default, the deployment helper setup and
	 * the name reload.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		super.initializeInputs(isNewBuilderCall);
		context.findInputDefinition("ViewAndForm_CreateColumnLink").setBoolean(true);

		helper = new DeploymentTargetHelper(builderInputDefs, context.findInputDefinition("PortletAdapter_BuilderCallEnabled"), null, "PortletInfo", null);
		helper.setDeploymentOptions();
		helper.showDeploymentRelatedFields();

		// A new call keeps the input page option hidden until a view method with arguments is
		// picked in processInputChange.
		if (isNewBuilderCall) {
			context.findInputDefinition("ViewAndForm_CreateInputPage").setVisible(false);
		}

		// Runs again after each wizard generate; an empty input keeps the name validation defaulted.
		String savedName = context.findInputDefinition("ServiceConsumer_Name").getString();
		if (!StringUtil.isEmpty(savedName)) name = savedName;
		return null;
	}

	/**
	 * Returns false for a null input or a rejected consumer name, and true otherwise, because
	 * updateProviderModel always returns true.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		if (changed == null) {
			return false;
		}

		String changedName = changed.getName();
		String changedString = changed.getString();

		boolean success = true;

		// This branch checks the name already held, not the changed input, and regenerates only if
		// that name passes.
		if ("ServiceConsumer_ProviderModel".equals(changedName)) {
			success = validateServiceConsumerName(name);
			if (!success) {
				return false;
			}
			updateProviderModel();
		}
		else if (changedName.equals("ServiceConsumer_Name")) {
			// The name is stored before validation, so a rejected value stays in the field. For an
			// empty value, validation sets name to "serviceConsumer", and that default is what
			// gets copied into ViewAndForm_Name and ClientApplication_Name.
			name = changedString;
			success = validateServiceConsumerName(name);
			if (success) {
				DynamicBuilderInputDefinition vnfName = context.findInputDefinition("ViewAndForm_Name");
				vnfName.setString(name);

				vnfName = context.findInputDefinition("ClientApplication_Name");
				vnfName.setString(name);

				setNameInfoForDataLayout(name, REFERENCE_FORMAT, PAGE_NAME_FORMAT);
				return updateProviderModel();
			}
			return false;
		}
		else if (changedName.equals("ViewMethod")) {
			// hasArgs is true when the operation's override inputs have child elements. It both
			// shows and checks the input page option, and the raw inputs editor is hidden.
			context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(true);
			boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_ViewMethod", "ViewAndForm_ViewMethodInputs", false);
			context.findInputDefinition("ViewAndForm_CreateInputPage").setVisible(hasArgs);
			context.findInputDefinition("ViewAndForm_CreateInputPage").setBoolean(hasArgs);
			context.findInputDefinition("ViewAndForm_ViewMethodInputs").setVisible(false);
		}
		else if (changedName.equals("ViewAndForm_CreateInputPage")) {
			// The inputs editor is shown only when no input page is generated to collect those
			// inputs.
			boolean state = context.findInputDefinition("ViewAndForm_CreateInputPage").getBoolean();
			context.findInputDefinition("ViewAndForm_ViewMethodInputs").setVisible(!state);
		}
		else if (changedName.equals("LinkActionChoice")) {
			// With "rowdata" the details come from the list row, so the details method is cleared
			// and hidden along with its inputs.
			boolean useRowData = changedString.equals("rowdata");
			DynamicBuilderInputDefinition detailsMethod = context.findInputDefinition("DetailsMethod");
			detailsMethod.setVisible(!useRowData);
			context.findInputDefinition("ViewAndForm_LinkActionChoice").setString(changedString);

			if (useRowData) {
				detailsMethod.setString(null);
				context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(false);
			}

		}
		else if (changedName.equals("DetailsMethod")) {
			context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(true);
			// doRegen is true so the model is regenerated before the details inputs are counted.
			boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_DetailsMethod", "ViewAndForm_DetailsMethodInputs", true);
			context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(hasArgs);
		}
		else if (changedName.equals("ViewAndForm_CreateColumnLink")) {
			boolean bCCL = changed.getBoolean();

			context.findInputDefinition("LinkActionChoice").setVisible(bCCL);

			// Unchecking hides the default-detail message, but checking again does not show it
			// here.
			if (!bCCL) {
				context.findInputDefinition("DefaultedFirstDetailInputMessage").setVisible(false);
			}
		}
		else if (changedName.equals("PortletAdapter_BuilderCallEnabled")) {
			helper.showDeploymentRelatedFields();
		}
		else if (changedName.equals("DataLayout_Builder")) {
			boolean dataLayout = changed.getBoolean();
			context.findInputDefinition("DataLayout_TemplateFile").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_TemplateDescription").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(dataLayout);
			context.findInputDefinition("DataLayout_LayoutFields").setVisible(dataLayout);
		}

		return true;
	}

	/**
	 * Generates with the view-and-form builder call off, then joins all operation names of all
	 * data services with commas. For example, service A with get and list and service B with find
	 * gives "get,list,find". That string becomes listData for both method pickers.
	 */
	private boolean updateProviderModel()
	{
		context.findInputDefinition("ViewAndForm_BuilderCallEnabled").setBoolean(false);
		generate();

		DynamicBuilderInputDefinition services = context.findInputDefinition("ViewMethod");
		WebApp webApp = getWebApp();
		String serviceNames = "";
		// The separator is empty for the first name, so the list has no leading comma.
		String sep = "";
		for (Iterator<DataService> serviceNameIterator = webApp.getDataServices(); serviceNameIterator.hasNext(); ) {
			DataService ds = serviceNameIterator.next();
			for (Iterator<ServiceOperation> operationNameIterator = ds.getOperations(); operationNameIterator.hasNext(); ) {
				ServiceOperation op = operationNameIterator.next();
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

	/**
	 * A null or empty name passes after the field is set to "serviceConsumer". A name that is not
	 * a Java identifier sets a context error and returns false.
	 */
	private boolean validateServiceConsumerName(String _name)
	{
		if ((_name == null) || (_name.equals(""))) {
			name = "serviceConsumer";
		}
		else if (!StringUtil.isJavaIdentifier(_name)) {
			context.setError(StringUtil.printf(Messages.getString("ListAndDetailConsumerWizard.0"), _name)); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	private void generate()
	{
		((Generator) context).generate();
	}

	/**
	 * Returns false at once for an empty operation. Otherwise it writes a path such as
	 * "DataServices/orders/getAll" for name orders and op getAll, and feeds the input back through
	 * the Coordinator. It regenerates only if asked, then reports whether the override inputs XML
	 * has any children.
	 */
	private boolean updateViewMethod(String op, String viewMethodInputName, String overrideInputsInputName, boolean doRegen)
	{
		DynamicBuilderInputDefinition viewMethod = context.findInputDefinition(viewMethodInputName);

		if (StringUtil.isEmpty(op)) {
			return false;
		}

		viewMethod.setString("DataServices/" + name + "/" + op );
		((Coordinator) context).processInputChange(viewMethod);

		if (doRegen) {
			generate();
		}

		if (StringUtil.isEmpty(overrideInputsInputName)) {
			return false;
		}

		return (context.findInputDefinition(overrideInputsInputName).getXml().getChildren().size() != 0);
	}

	public void pageActivated(String pageID)
	{
		super.pageActivated(pageID);

		// The missing-feature error is only shown, and page handling still goes on.
		if (!context.getDesigner().isFeatureAvailable("com.valvatia.feature.webapp.com.valvatia.feature.package.Client")) {
	         context.getDesigner().openError("Feature not available", "Client featureset not included in project, add and try again.");
		}

		// The portlet name always mirrors the consumer name and stays hidden.
		if (pageID.equals("PortletInfo")) {
			context.findInputDefinition("PortletName").setString(context.findInputDefinition("ServiceConsumer_Name").getString());
			context.findInputDefinition("PortletName").setVisible(false);
		}
		else if (pageID.equals("Column")) {

			DynamicBuilderInputDefinition linkColumn = context.findInputDefinition("ViewAndForm_LinkColumn");
			// An empty link column takes the first non-empty entry of a Collection listDataObject;
			// for example, "", "id", "name" gives "id".
			if (StringUtil.isEmpty(linkColumn.getString())) {

				Map args = linkColumn.getArguments();

				Object ldo = args.get("listDataObject");

				if (ldo instanceof Collection) {
					for (Iterator i = ((Collection) ldo).iterator(); i.hasNext();) {
						String col = i.next().toString();
						if (!StringUtil.isEmpty(col)) {
							linkColumn.setString(col);
							break;
						}
					}
				}
			}

			DynamicBuilderInputDefinition lacInternal = context.findInputDefinition("ViewAndForm_LinkActionChoice");
			DynamicBuilderInputDefinition lac = context.findInputDefinition("LinkActionChoice");

			String choice = lac.getString();

			// Only "rowdata" is copied into the internal choice, so any other value leaves the
			// internal choice as it was before it is fed back.
			if (choice.equals("rowdata")) {
				lacInternal.setString(choice);
			}

			((Coordinator) context).processInputChange(lacInternal);

			DynamicBuilderInputDefinition input = context.findInputDefinition("ViewAndForm_CreateColumnLink");

			// The column link flag is read before generating and written back afterward, so
			// regeneration keeps the user's setting.
			boolean bCreateLink = input.getBoolean();

			((Generator) context).generate();

			input.setBoolean(bCreateLink);

			// Display behavior is fed back only after the regenerate, so it works on the updated
			// model.
			DynamicBuilderInputDefinition dataFieldSettings_DisplayBehavior = context.findInputDefinition("DataFieldSettings_DisplayBehavior");

			((Coordinator) context).processInputChange(dataFieldSettings_DisplayBehavior);

		}
		else if (pageID.equals("Details")) {
			// Same link column default as on the Column page.
			DynamicBuilderInputDefinition linkColumn = context.findInputDefinition("ViewAndForm_LinkColumn");
			if (StringUtil.isEmpty(linkColumn.getString())) {

				Map args = linkColumn.getArguments();

				Object ldo = args.get("listDataObject");

				if (ldo instanceof Collection) {
					for (Iterator i = ((Collection) ldo).iterator(); i.hasNext();) {
						String col = i.next().toString();
						if (!StringUtil.isEmpty(col)) {
							linkColumn.setString(col);
							break;
						}
					}
				}
			}

			DynamicBuilderInputDefinition lacInternal = context.findInputDefinition("ViewAndForm_LinkActionChoice");
			DynamicBuilderInputDefinition lac = context.findInputDefinition("LinkActionChoice");

			String choice = lac.getString();

			if (choice.equals("rowdata")) {
				lacInternal.setString(choice);
			}

			((Coordinator) context).processInputChange(lacInternal);

			// For "rowdata" the details method and its inputs are hidden. Otherwise the method is
			// shown, and its inputs are shown only once a method is named.
			if (choice.equals("rowdata")) {
				context.findInputDefinition("DetailsMethod").setVisible(false);
				context.findInputDefinition("ViewAndForm_DetailsMethodInputs").setVisible(false);
			}
			else {
				DynamicBuilderInputDefinition method = context.findInputDefinition("DetailsMethod");
				method.setVisible(true);

				DynamicBuilderInputDefinition inputs = context.findInputDefinition("ViewAndForm_DetailsMethodInputs");
				String methodName = method.getString();
				inputs.setVisible(!StringUtil.isEmpty(methodName));
			}
		}

	}

}
