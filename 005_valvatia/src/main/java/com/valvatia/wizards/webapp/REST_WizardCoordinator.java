/*
 * Drives a builder wizard that wires a REST call into a service, an operation and a view page,
 * keeping related inputs in step as the user edits and moves between pages. initializeInputs must
 * run first: it looks up every input into the shared defs holder and builds the deployment helper,
 * which later handlers use. Edits to the name or title rebuild derived names from format tables,
 * choosing a table slot by staticRefIndex. The "RESTError" page runs generation, then picks that
 * slot from whether a result element is offered. The "Column" page then builds a single-field
 * reference into the generated view page.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.PrepareForPageListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class REST_WizardCoordinator extends DefaultedNameWizardCoordinator
	implements PageActivationListener, PrepareForPageListener {

	/**
	 * Each format table below holds two variants, read at staticRefIndex: slot 0 for when no
	 * result element is shown, slot 1 for when one is; {0} takes the wizard name.
	 */
	static private String[] SD_SERVICE_NAME_FORMAT =
		{ "{0}_service", "{0}_service" };
	static private String[] RESTCALL_NAME_FORMAT =
		{ "{0}_rest", "{0}_internal" };
	static private String[] SO_OPERATION_NAME_FORMAT =
		{ "{0}_op", "{0}_op" };
	static private String[] SO_TARGETOPERATION_FORMAT =
		{ "DataServices/{0}_rest/execute", "DataServices/{0}_internal/execute" };
	static private String[] VF_VIEWMETHOD_FORMAT =
		{ "DataServices/{0}_rest/execute", "DataServices/{0}_service/{0}_op" };
	static private String[] REFERENCE_FORMAT =
		{ "[{0}_ViewPage]{0}_ViewPage/rows", "[{0}_ViewPage]{0}_ViewPage/{1}" };
	/**
	 * Slot 0 leaves the service definition call off, so the view reads the REST call directly;
	 * slot 1 turns it on so the view goes through the service operation.
	 */
	static private boolean[] ENABLEMENT =
		{ false, true };
	/**
	 * Used in pageActivated as the fallback reference when the slot-specific reference finds no
	 * element.
	 */
	static private String PAGE_NAME_FORMAT = "[{0}_ViewPage]{0}_ViewPage";
	/**
	 * Only prepareForPage on the "RESTError" page changes this, setting it to 0 or 1; until then
	 * every format table is read at slot 0.
	 */
	private int staticRefIndex = 0;

	public REST_WizardCoordinator() {
	}
	/**
	 * Filled once by initializeInputs; its fields stay null until then, so the handlers below
	 * depend on that call having run.
	 */
	InputDefinitions defs = new InputDefinitions();
	private DeploymentTargetHelper helper;

	//initialize the inputs
	public String initializeInputs(boolean isNewBuilderCall) {
		// Every lookup has to finish before the helper is built and the superclass is initialized,
		// since both work with the inputs gathered here.
		defs.name =
			context.findInputDefinition(Constants.Name);
		defs.widgetAdapter_BuilderCallEnabled =
			context.findInputDefinition(Constants.WidgetAdapter_BuilderCallEnabled);
		defs.portletAdapter_BuilderCallEnabled =
			context.findInputDefinition(Constants.PortletAdapter_BuilderCallEnabled);
		defs.title =
			context.findInputDefinition(Constants.Title);
		defs.restCall_URL =
			context.findInputDefinition(Constants.RestCall_URL);
		defs.restCall_BodyContentDataType =
			context.findInputDefinition(Constants.RestCall_BodyContentDataType);
		defs.restCall_BodyContentType =
			context.findInputDefinition(Constants.RestCall_BodyContentType);
		defs.restCall_Parameters =
			context.findInputDefinition(Constants.RestCall_Parameters);
		defs.restCall_ExtractInputArguments =
			context.findInputDefinition(Constants.RestCall_ExtractInputArguments);
		defs.restCall_HTTPRequestType =
			context.findInputDefinition(Constants.RestCall_HTTPRequestType);
		defs.restCall_BasicAuthUsername =
			context.findInputDefinition(Constants.RestCall_BasicAuthUsername);
		defs.restCall_BasicAuthPassword =
			context.findInputDefinition(Constants.RestCall_BasicAuthPassword);
		defs.dataPageTableModifier_ManageColumns =
			context.findInputDefinition(Constants.DataPageTableModifier_ManageColumns);
		defs.dataPageTableModifier_ChildrenInfo =
			context.findInputDefinition(Constants.DataPageTableModifier_ChildrenInfo);
		defs.dataPageTableModifier_SingleField =
			context.findInputDefinition(Constants.DataPageTableModifier_SingleField);
		defs.restCall_Name =
		context.findInputDefinition(Constants.RestCall_Name);
		defs.restCall_SchemaParameters =
		context.findInputDefinition(Constants.RestCall_SchemaParameters);
		defs.restCall_SchemaPassword =
		context.findInputDefinition(Constants.RestCall_SchemaPassword);
		defs.restCall_SchemaURL =
		context.findInputDefinition(Constants.RestCall_SchemaURL);
		defs.restCall_SchemaUsername =
		context.findInputDefinition(Constants.RestCall_SchemaUsername);
		defs.serviceDefinition_BuilderCallEnabled =
			context.findInputDefinition(Constants.ServiceDefinition_BuilderCallEnabled);
		defs.serviceDefinition_ServiceName =
		context.findInputDefinition(Constants.ServiceDefinition_ServiceName);
		defs.serviceOperation_InputStructureHandling =
		context.findInputDefinition(Constants.ServiceOperation_InputStructureHandling);
		defs.serviceOperation_ResultStructureHandling =
		context.findInputDefinition(Constants.ServiceOperation_ResultStructureHandling);
		defs.serviceOperation_OperationDescription =
		context.findInputDefinition(Constants.ServiceOperation_OperationDescription);
		defs.serviceOperation_OperationName =
		context.findInputDefinition(Constants.ServiceOperation_OperationName);
		defs.serviceOperation_ResultElement =
		context.findInputDefinition(Constants.ServiceOperation_ResultElement);
		defs.serviceOperation_TargetOperation =
		context.findInputDefinition(Constants.ServiceOperation_TargetOperation);
		defs.viewAndForm_CreateInputPage =
		context.findInputDefinition(Constants.ViewAndForm_CreateInputPage);
		defs.viewAndForm_EnableDataPaging =
		context.findInputDefinition(Constants.ViewAndForm_EnableDataPaging);
		defs.viewAndForm_InsertInputPage =
		context.findInputDefinition(Constants.ViewAndForm_InsertInputPage);
		defs.viewAndForm_RowsPerPage =
		context.findInputDefinition(Constants.ViewAndForm_RowsPerPage);
		defs.viewAndForm_ViewMethod =
		context.findInputDefinition(Constants.ViewAndForm_ViewMethod);
		defs.portletName =
		context.findInputDefinition(Constants.PortletName);

		// The helper gets both adapter toggles and the two info page names so it can show or hide
		// the deployment fields as they change.
		helper =
			new DeploymentTargetHelper(
				builderInputDefs,
				defs.portletAdapter_BuilderCallEnabled,
				defs.widgetAdapter_BuilderCallEnabled,
				Constants.PortletInfoPage,
				Constants.WidgetInfoPage);

		helper.setDeploymentOptions();
		
		helper.showDeploymentRelatedFields();
		
		// The superclass result is not used; this method always returns null.
		super.initializeInputs(isNewBuilderCall);
			
		return null;
	}

	/**
	 * Reacts to a single edited input; null is ignored, and every other path also returns false.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == null) {
			return false;
		}
		// Interning lets the == checks below compare by content against the interned string
		// constants.
		String changedName = changed.getName().intern();
		// The title is matched by name and the name input by identity; either change rebuilds the
		// derived service, call and view method names.
		if (changedName == Constants.Title || changed == defs.name) {
			setCalculatedFields();
		}
		if (changed == defs.portletAdapter_BuilderCallEnabled
			|| changed == defs.widgetAdapter_BuilderCallEnabled) {
			helper.showDeploymentRelatedFields();
		}
		// The superclass runs before checkParams, so the input page settings are recomputed from
		// the parameters after any handling there.
		super.processInputChange(changed);

		checkParams();

		// A result element edit keeps that input visible even if earlier handling in this call hid
		// it.
		if (changedName == Constants.ServiceOperation_ResultElement) {
			defs.serviceOperation_ResultElement.setVisible(true);
		}
		return false;
        }

	protected String getDefaultNameValue() {
		return "REST";
	}

	/**
	 * The title and portlet name inputs are the ones handed to the superclass through this
	 * override.
	 */
	protected DynamicBuilderInputDefinition[] getNameSurragates() {
		return new DynamicBuilderInputDefinition[] {
			defs.title,
			defs.portletName };
	}

	/**
	 * Example with name "Orders": slot 0 gives service "Orders_service", call "Orders_rest", view
	 * method "DataServices/Orders_rest/execute" and a disabled service definition; slot 1 gives
	 * "Orders_internal", "DataServices/Orders_service/Orders_op" and an enabled one.
	 */
	private void setCalculatedFields() {
		setFromFormat(
			defs.serviceDefinition_ServiceName,
			SD_SERVICE_NAME_FORMAT[staticRefIndex]);
		setFromFormat(defs.restCall_Name, RESTCALL_NAME_FORMAT[staticRefIndex]);
		setFromFormat(
			defs.viewAndForm_ViewMethod,
			VF_VIEWMETHOD_FORMAT[staticRefIndex]);
		defs.serviceDefinition_BuilderCallEnabled.setBoolean(
			ENABLEMENT[staticRefIndex]);
	}

	/**
	 * Reads the current name each time, so derived values follow the latest name rather than one
	 * cached earlier.
	 */
	private void setFromFormat(
		DynamicBuilderInputDefinition bi,
		String format) {
		final String name = defs.name.getString();
		String ref = StringUtil.printf(format, name);
		bi.setString(ref);
	}

	public void terminate() {
	}

	/**
	 * Only the "RESTError" page is handled; pageName must not be null, since it is interned before
	 * the check.
	 */
	public void prepareForPage(String pageName) {
		pageName = pageName.intern();
		if (pageName == "RESTError") {
			// The operation names are first set from the current slot so the generation below runs
			// with names that match the present configuration.
			setFromFormat(
				defs.serviceOperation_OperationName,
				SO_OPERATION_NAME_FORMAT[staticRefIndex]);
			setFromFormat(
				defs.serviceOperation_TargetOperation,
				SO_TARGETOPERATION_FORMAT[staticRefIndex]);
			Map errors = new HashMap();
			Map warnings = new HashMap();
			DynamicBuilderInputDefinition errorInput =
				context.findInputDefinition("RestCallErrorMessage");
			// Hidden before generating so a message left from an earlier run does not stay on
			// screen when this run has no errors.
			errorInput.setVisible(false);
			((Generator) context).generate(errors, warnings);
			// The error input is shown whenever at least one error comes back.
			if (errors.size() > 0) {
				errorInput.setVisible(true);
				boolean b =
					defs
						.dataPageTableModifier_ManageColumns
						.isVisible();
				// On errors the column info input takes the same visibility as the manage-columns
				// input.
				context
					.findInputDefinition("ColumnPageInfo")
					.setVisible(
					b);
			}
			// Input handling is fixed up and the result structure forced to come from the
			// operation before the target operation change is pushed to the coordinator.
			checkParams();
			defs.serviceOperation_ResultStructureHandling.setString(
				Constants.ish_FromOp);
			((Coordinator) context).processInputChange(
				defs.serviceOperation_TargetOperation);
			// Whether the coordinator left the result element visible decides the slot: visible
			// gives 1, hidden gives 0.
			final boolean vis =
				defs.serviceOperation_ResultElement.isVisible();
			staticRefIndex = (vis ? 1 : 0);
			context.findInputDefinition("RestCallInfo6").setVisible(
				vis);
			// All derived names are rebuilt with the new slot, replacing the ones set before
			// generation.
			setCalculatedFields();
			setFromFormat(
				defs.serviceOperation_OperationName,
				SO_OPERATION_NAME_FORMAT[staticRefIndex]);
			setFromFormat(
				defs.serviceOperation_TargetOperation,
				SO_TARGETOPERATION_FORMAT[staticRefIndex]);
		}
	}

	/**
	 * Only the "Column" page is handled; it points the single-field input at an element of the
	 * generated view page.
	 */
	public void pageActivated(String pageName) {
		pageName = pageName.intern();
		if (pageName == "Column") {
			// A null result element is treated as empty, so the reference for slot 1 ends in an
			// empty last segment.
			String element =
				defs.serviceOperation_ResultElement.getString();
			if (element == null) {
				element = "";
			}
			defs.serviceOperation_ResultStructureHandling.setString(
				Constants.ish_FromOp);
			checkParams();
			((Generator) context).generate();
			// Keeps only the last path segment: "results/Order" gives "Order"; with no slash
			// lastIndexOf is -1 and substring(0) keeps the whole string.
			final int pos = element.lastIndexOf('/');
			element = element.substring(pos + 1);
			final String name = defs.name.getString();
			// With name "Orders" this gives "[Orders_ViewPage]Orders_ViewPage/rows" for slot 0 or
			// "[Orders_ViewPage]Orders_ViewPage/Order" for slot 1.
			String ref =
				StringUtil.printf(REFERENCE_FORMAT[staticRefIndex], name, element);
			WebApp webApp = getWebApp();
			AutomationHelper helper = new AutomationHelper(webApp);
			Element element2 = helper.findElement(ref);
			// When that element is missing, the search restarts from the page itself and descends
			// one level where possible.
			if (element2 == null) {
				ref = StringUtil.printf(PAGE_NAME_FORMAT, name);
				element2 = helper.findElement(ref);
				ref = downOneLevel(ref, element2);
				element2 = helper.findElement(ref);
			}
			// Descends one more level when the found element is a container with a single child.
			ref = downOneLevel(ref, element2);
			// The coordinator is told of the new value before the input is hidden.
			defs.dataPageTableModifier_SingleField.setString(ref);
			((Coordinator) context).processInputChange(
				defs.dataPageTableModifier_SingleField);
			defs.dataPageTableModifier_SingleField.setVisible(false);
		}
	}

	/**
	 * Appends "/" and the child's name only for a container holding exactly one child; a null
	 * element, a leaf or several children leave the reference unchanged.
	 */
	private String downOneLevel(final String ref, Element element2) {
		if (element2 instanceof Container) {
			final Container container = (Container) element2;
			List children = container.getChildren();
			if (children.size() == 1) {
				Element child = (Element) children.iterator().next();
				return StringUtil.strcat(ref, "/", child.getName());
			}
		}
		return ref;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Misc
	// ////////////////////////////////////////////////////////////////////////////

	private void checkParams() {
		// With no parameters the input page is turned off and the operation takes no input
		// structure.
		IXml params = defs.restCall_Parameters.getXml();
		if (params == null) {
			defs.viewAndForm_CreateInputPage.setBoolean(false);
			defs.serviceOperation_InputStructureHandling.setString(
				Constants.ish_None);
		} else {
			// An input page is needed only when some named parameter lacks a value; the input
			// structure then comes from the operation.
			final boolean needsInput = hasEmptyValues(params);
			defs.viewAndForm_CreateInputPage.setBoolean(needsInput);
			String ish =
				needsInput ? Constants.ish_FromOp : Constants.ish_None;
			defs.serviceOperation_InputStructureHandling.setString(ish);
		}
	}

	private boolean hasEmptyValues(IXml params) {
		if (params == null) {
			return false;
		}
		// Walks the parameter children in order and stops at the first named parameter with a
		// blank value.
		for (IXml node = params.getFirstChildElement();
			node != null;
			node = node.getNextSiblingElement()) {
			String name = node.getText("Name");
			// Unnamed rows, or names of only whitespace, are skipped, so their empty values never
			// require an input page.
			if (name == null || name.trim().length() == 0) {
				continue;
			}
			String value = node.getText("Value");
			// Example: rows (id, "") and (format, "json") return true at the first row; rows ("",
			// "") and (format, "json") return false.
			if (value == null || value.trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Plain holder for the wizard's inputs, shared by all handlers of one coordinator instance.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition
			widgetAdapter_BuilderCallEnabled;
		DynamicBuilderInputDefinition
			portletAdapter_BuilderCallEnabled;
		DynamicBuilderInputDefinition title;
		DynamicBuilderInputDefinition restCall_URL;
		DynamicBuilderInputDefinition
			restCall_ExtractInputArguments;
		DynamicBuilderInputDefinition restCall_Parameters;
		DynamicBuilderInputDefinition restCall_HTTPRequestType;
		DynamicBuilderInputDefinition restCall_BasicAuthUsername;
		DynamicBuilderInputDefinition restCall_BasicAuthPassword;
		DynamicBuilderInputDefinition
			dataPageTableModifier_ManageColumns;
		DynamicBuilderInputDefinition
			dataPageTableModifier_ChildrenInfo;
		DynamicBuilderInputDefinition
			dataPageTableModifier_SingleField;
		DynamicBuilderInputDefinition restCall_Name;
		DynamicBuilderInputDefinition restCall_BodyContentDataType;
		DynamicBuilderInputDefinition restCall_BodyContentType;
		DynamicBuilderInputDefinition restCall_SchemaParameters;
		DynamicBuilderInputDefinition restCall_SchemaPassword;
		DynamicBuilderInputDefinition restCall_SchemaURL;
		DynamicBuilderInputDefinition restCall_SchemaUsername;
		DynamicBuilderInputDefinition
			serviceDefinition_BuilderCallEnabled;
		DynamicBuilderInputDefinition
			serviceDefinition_ServiceName;
		DynamicBuilderInputDefinition
			serviceOperation_InputStructureHandling;
		DynamicBuilderInputDefinition
			serviceOperation_ResultStructureHandling;
		DynamicBuilderInputDefinition
			serviceOperation_OperationDescription;
		DynamicBuilderInputDefinition serviceOperation_OperationName;
		DynamicBuilderInputDefinition
			serviceOperation_ResultElement;
		DynamicBuilderInputDefinition
			serviceOperation_TargetOperation;
		DynamicBuilderInputDefinition viewAndForm_CreateInputPage;
		DynamicBuilderInputDefinition viewAndForm_EnableDataPaging;
		DynamicBuilderInputDefinition viewAndForm_InsertInputPage;
		DynamicBuilderInputDefinition viewAndForm_RowsPerPage;
		DynamicBuilderInputDefinition viewAndForm_ViewMethod;
		DynamicBuilderInputDefinition portletName;
	}

	/**
	 * Input names passed to findInputDefinition; processInputChange compares interned names with
	 * these by ==.
	 */
	public interface Constants {
		//input names
		String Name = "Name";
		String Title = "Title";
		String WidgetAdapter_BuilderCallEnabled =
			"WidgetAdapter_BuilderCallEnabled";
		String PortletAdapter_BuilderCallEnabled =
			"PortletAdapter_BuilderCallEnabled";
		String RestCall_URL = "RestCall_URL";
		String RestCall_BodyContentType = "RestCall_BodyContentType";
		String RestCall_BodyContentDataType = "RestCall_BodyContentDataType";
		String RestCall_ExtractInputArguments =
			"RestCall_ExtractInputArguments";
		String RestCall_Parameters = "RestCall_Parameters";
		String RestCall_HTTPRequestType = "RestCall_HTTPRequestType";
		String RestCall_BasicAuthUsername = "RestCall_BasicAuthUsername";
		String RestCall_BasicAuthPassword = "RestCall_BasicAuthPassword";
		String RestCall_Name = "RestCall_Name";
		String RestCall_SchemaParameters = "RestCall_SchemaParameters";
		String RestCall_SchemaPassword = "RestCall_SchemaPassword";
		String RestCall_SchemaURL = "RestCall_SchemaURL";
		String RestCall_SchemaUsername = "RestCall_SchemaUsername";
		String DataPageTableModifier_ManageColumns =
			"DataPageTableModifier_ManageColumns";
		String DataPageTableModifier_ChildrenInfo =
			"DataPageTableModifier_ChildrenInfo";
		String DataPageTableModifier_SingleField =
			"DataPageTableModifier_SingleField";
		String ServiceDefinition_BuilderCallEnabled =
			"ServiceDefinition_BuilderCallEnabled";
		String ServiceDefinition_ServiceName =
			"ServiceDefinition_ServiceName";
		String ServiceOperation_InputStructureHandling =
			"ServiceOperation_InputStructureHandling";
		String ServiceOperation_ResultStructureHandling =
			"ServiceOperation_ResultStructureHandling";
		/**
		 * These two are values written into the input and result structure handling inputs.
		 */
		String ish_FromOp = "FromOperation";
		String ish_None = "None";
		String ServiceOperation_OperationDescription =
			"ServiceOperation_OperationDescription";
		String ServiceOperation_OperationName =
			"ServiceOperation_OperationName";
		String ServiceOperation_ResultElement =
			"ServiceOperation_ResultElement";
		String ServiceOperation_TargetOperation =
			"ServiceOperation_TargetOperation";
		String ViewAndForm_CreateInputPage = "ViewAndForm_CreateInputPage";
		String ViewAndForm_EnableDataPaging = "ViewAndForm_EnableDataPaging";
		String ViewAndForm_InsertInputPage = "ViewAndForm_InsertInputPage";
		String ViewAndForm_RowsPerPage = "ViewAndForm_RowsPerPage";
		String ViewAndForm_ViewMethod = "ViewAndForm_ViewMethod";
		String PortletName = "PortletName";

		/**
		 * Page names handed to the deployment helper for the portlet and widget info.
		 */
		String PortletInfoPage = "PortletInfo";
		String WidgetInfoPage = "WidgetInfo";

	}
}
