/*
 * Generates a group of linked client pages and actions for one builder call: a view page of
 * results and, optionally, an input form, a details page and an update form. It imports a base
 * model through the superclass and then issues ActionList, ClientActionList and Link builder
 * calls. doBuilderCall runs once per generation phase. Construction validates the inputs, imports
 * the model and creates the actions, then defers to PostConstruction, which adds the column link
 * and defers to Validation. getInputValue answers the imported model's prefixed inputs from this
 * builder's inputs and theme properties. Instance fields carry state between these steps, so they
 * must run in that order on the same instance.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.DSUIBuilder;
import com.valvatia.builders.webapp.ImportedModelBuilder;
import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.client.api.ClientActionList;
import com.valvatia.builders.webapp.client.api.ClientViewAndForm;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.WebAppUIHelper;
import com.valvatia.xml.schema.ElementPathData;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The ClientViewAndForm builder allows users to create multiple client pages
 * to work together to access data and input parameters. It allows the user to
 * create a client page containing a table of data to be shown, a form to input
 * parameter values, an update form and a details form. This builder will create
 * all of the appropriate ClientActions and modify the page settings to 
 * automatically show the appropriate pages when appropriate.
 * 
 *  This builder also has the following core features 
 * <ul>
 * <li> Automatically generates basic Back button functionality
 * <li> Optional Update button and form to update data in the data source
 * <li> Optional default client action to show the results
 * <li> Optionally link from fields in the data to a details page or perform another action
 * </ul>
 * 
 * This builder also has the following optional features
 * <ul>
 * <li> Display paging links in the table with the data
 * <li> Data paging
 * <li> Validation of input parameters on input and/or update forms 
 * <li> Cancel buttons for the update and detail assets to move back to the results
 * <li> Change the text for the buttons on the forms
 * <li> Highlight the selected row in the table with the data
 * </ul>
 * 
 * This builder also works with theme assets to provide greater control over
 * layout and style features.
 **/
public class ClientViewAndFormBuilder extends ImportedModelBuilder implements ClientViewAndForm.BuilderStaticValues {
	/**
	 * Imported-model inputs whose names start with this prefix are resolved by getInputValue. The
	 * text after the prefix picks the derived value, so "portletbase_view_and_form_NoInputPage" is
	 * answered as the attribute "NoInputPage".
	 */
	private static final String INPUT_PREFIX = "portletbase_view_and_form_";
	/**
	 * Used by substring in getInputValue to strip the prefix and keep only the attribute name.
	 */
	private static final int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
	/**
	 * Set as the ModelName input, so the superclass imports this model when doBuilderCall reaches
	 * the Construction phase.
	 */
	private static final String BASE_MODEL = "factory/client/client_view_and_form_base";
	/**
	 * Passed to the superclass as the UniquePattern input for the model import.
	 */
	private static final String BASE_MODEL_SUBSTITUTION_PATTERN = "tjdtd0";
	
	/**
	 * Page names are the Name input plus one of these suffixes; with Name "orders" the view page
	 * is "orders_ViewPage" and the details page is "orders_DetailsPage".
	 */
	private static final String VIEW_PAGE_NAME_SUFFIX = "_ViewPage";
	private static final String DETAILS_PAGE_NAME_SUFFIX = "_DetailsPage";
	private static final String INPUT_PAGE_NAME_SUFFIX = "_InputPage";
	private static final String UPDATE_PAGE_NAME_SUFFIX = "_UpdatePage";
	/**
	 * LinkActionChoice values that produce a details page. Index 1, "dataservice", is the default
	 * wherever LinkActionChoice is read. The value "action", which is not in this array, makes the
	 * link run the user's LinkAction instead.
	 */
	private static final String[] CREATE_DETAIL_PAGE_OPTIONS = {"rowdata", "dataservice"};
	/**
	 * List view of the options, so the CreateDetailPage input can test membership with contains.
	 */
	private static final List<String> CREATE_DETAIL_PAGE_LOOKUP = Arrays.asList(CREATE_DETAIL_PAGE_OPTIONS);

	/**
	 * Element names in the ViewMethodInputs and DetailsMethodInputs tables. Each Input row has
	 * Required, Name, Value and Reference. Reference becomes the left side of an assignment action
	 * and Value the right side.
	 */
	private static final String INPUT_ELEMENT = "Input";
	private static final String INPUT_REQUIRED_ELEMENT = "Required";
	private static final String INPUT_NAME_ELEMENT = "Name";
	private static final String INPUT_VALUE_ELEMENT = "Value";
	private static final String INPUT_REFERENCE_ELEMENT = "Reference";

	/**
	 * Shared by all instances and stays null until getThemeNames first builds it. Maps attribute
	 * names after the prefix to theme property names.
	 */
	private static Map<String, String> themeMap = null;
	
	/**
	 * getInputValue returns these strings for some attributes and Boolean objects for others, so
	 * the imported model may receive either form.
	 */
	private static final String FALSE = "false";
	private static final String TRUE = "true";

	/**
	 * Cached view-page path of the repeating row, computed by getHighlightRow. Once set it is
	 * returned as is, and nothing in this class clears it.
	 */
	private String _highlightRow = null;
	/**
	 * Set at the start of each doBuilderCall so that getInputValue and the variable helpers, which
	 * take no WebApp argument, can look up service parameters and variables.
	 */
	private WebApp _webApp = null;
	/**
	 * Copied from the CreateColumnLink input on every doBuilderCall. validateViewVariable and
	 * makeUpdateAction also read it, so it must be set before they run.
	 */
	private boolean _createColumnLink = false;
	/**
	 * Repeating row element chosen by validateViewVariable during Construction.
	 * makeSelectRowAction reads its XPath ref and is only called when validation returned TRUE,
	 * which is the only case where this is non-null with children.
	 */
	private ElementPathData _rowElementPathData = null;
	/**
	 * Page locator of the repeating row, set by makeSelectRowAction in Construction and read by
	 * makeColumnLink in PostConstruction. It is not set when the select-row action is skipped.
	 */
	private String _locator = null;
	/**
	 * Cleared at the start of each doBuilderCall and set by warnBuilderSync, so the builder-order
	 * error is added at most once per phase call.
	 */
	private boolean _warnBuilderSync = false;
	
    /**
     * Entered once per phase. The input checks before the phase switch repeat in every phase, and
     * each error among them returns early, which also stops the deferral chain. Within
     * Construction the order matters: validation before the import, the import before the
     * generated actions, and the select-row action before the update action, because
     * makeUpdateAction reads the selected-row variable it created.
     */
    @Override
    public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall call, BuilderInputs inputs) {
        String baseName = inputs.getString("Name", null);
        String viewMethodName = inputs.getString("ViewMethod", null);
        // Decides where data variables come from: the service operation's parameters for a data
        // service, otherwise user inputs such as ViewVariable.
        boolean isDataService = DataServiceUtils.isDataService(viewMethodName);
        
        // Per-call state is reset here because the same builder instance may handle several calls
        // or phases.
        _warnBuilderSync = false;
        _webApp = webApp;
        
        // set model input
        inputs.setString("ModelName", BASE_MODEL);
        
        // Specify profile input defaulting
        inputs.setBoolean("SetProfiledInputValues", true);
        
        // Defaults are written only when the input is absent (getString returns null), so an
        // explicit false stays false. getInputValue and the make methods read these inputs later
        // as booleans.
        inputs.setString("UniquePattern", BASE_MODEL_SUBSTITUTION_PATTERN);

        // if not already set, set defaults for creating the Update page
        if (inputs.getString("CreateUpdatePage", null) == null) {
            // Without this default, later getBoolean calls fall back to false anyway; setting it
            // makes the value visible to the imported model's inputs.
            inputs.setBoolean("CreateUpdatePage", false);
        }

        // if not already set, set defaults for Input handling
        if (inputs.getString("InsertInputPage", null) == null) {
            inputs.setBoolean("InsertInputPage", false);
        }
        if (inputs.getString("CreateInputPage", null) == null) {
            inputs.setBoolean("CreateInputPage", false);
        }

        // validate the view variable or the view method
        if (viewMethodName != null) {
            // Without a data service the results variable can only come from the ViewVariable
            // input, so a missing one is an error that ends this phase.
            String viewVariable = getViewVariable(inputs);
            if (!isDataService && (viewVariable == null)) {
                String message = Messages.getString("ClientViewAndFormBuilder.ViewVariableRequired"); //$NON-NLS-1$
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, "ViewVariable")); //$NON-NLS-1$
                return;
            } else if (isDataService) {
                // A missing data service is not fatal here. validateViewMethodExists records the
                // lookup error, warnBuilderSync adds the builder-order error, and generation goes
                // on.
                if (!validateViewMethodExists(context, call, webApp, viewMethodName)) {
                	// only warn here; generation goes on without the data service
                	warnBuilderSync(call, viewMethodName);
                }
            }
        }

        // An input page needs a variable for the form. For a data service it is the operation's
        // INPUT parameter, which getInputValue returns for InputPageVariable. Otherwise the user
        // must name it.
        boolean createInputPage = inputs.getBoolean("CreateInputPage", false);
        if (createInputPage) {
            if (isDataService) {
                ServiceParameter inTaskParameter = DataServiceUtils.getServiceParameter(webApp, viewMethodName, ServiceParameter.INPUT);
                if (inTaskParameter == null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.ServiceOperationNoInputs"); //$NON-NLS-1$
                    call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName)); 
                    // The builder-order error is added next to the missing-inputs error, since the
                    // operation's parameters may only appear once its builder has run.
                    warnBuilderSync(call, viewMethodName);
                    return;
                }
            } else {
                String inputVariable = inputs.getString("InputPageVariable", null);
                if (StringUtil.isEmpty(inputVariable)) {
                    String message = Messages.getString("ClientViewAndFormBuilder.InputVariableRequired"); //$NON-NLS-1$
                    call.addMessage(BuilderCall.SEVERITY_ERROR, message); 
                    return;
                }
            }
        } else if (isDataService) {
            // Without an input page, the operation's inputs come only from the ViewMethodInputs
            // table. A Required row with an empty Value gets only a warning; makeShowResultsAction
            // and makeInitialClientAction then skip that row.
            IXml inputValues = inputs.getXml("ViewMethodInputs", null);
            if (inputValues != null) {
                List<IXml> children = inputValues.getChildren(INPUT_ELEMENT);
                if (children != null) {
                    for (IXml child: children) {
                        String required = child.getText(INPUT_REQUIRED_ELEMENT);
                        if (StringUtil.equals(required, TRUE)) {
                            if (StringUtil.isEmpty(child.getText(INPUT_VALUE_ELEMENT))) {
                                String message = Messages.getString("ClientViewAndFormBuilder.ViewMethodInputValueMissing");
                                String complete = StringUtil.printf(message, child.getText(INPUT_NAME_ELEMENT));
                                call.addMessage(BuilderCall.SEVERITY_WARNING, complete);
                            }
                        }
                    }
                }
            }
        }

        // Column-link checks apply only when the view rows link to a details page or action.
        _createColumnLink = inputs.getBoolean("CreateColumnLink", false);
        if (_createColumnLink) {
            String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
            // Only the "dataservice" choice needs a details method. "rowdata" and "action" take
            // their data from the selected row and skip the checks below.
            boolean detailsFromDataService = linkActionChoice.equals(CREATE_DETAIL_PAGE_OPTIONS[1]);
            String detailsMethod = inputs.getString("DetailsMethod", null);
            String detailsDataVar = getDetailVariable(inputs);
            if (detailsFromDataService) {
                // With DetailsMethod empty there is nothing to fetch details with, so this is an
                // error that ends the phase.
                if (StringUtil.isEmpty(detailsMethod)) {
                    String message = Messages.getString("ClientViewAndFormBuilder.DetailsMethodRequired"); //$NON-NLS-1$
                    call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, "DetailsMethod")); 
                    return;
                } else if (DataServiceUtils.isDataService(detailsMethod)) {
                    if (!validateViewMethodExists(context, call, webApp, detailsMethod)) {
                        warnBuilderSync(call, detailsMethod);
                        return; 
                    }

                    IXml detailsInputTable = inputs.getXml("DetailsMethodInputs", null);
                    List<IXml> detailsInputValues = detailsInputTable != null ? detailsInputTable.getChildren(INPUT_ELEMENT) : null;
                    if (detailsInputValues != null) {
                        for (IXml curValue: detailsInputValues) {
                            String required = curValue.getText(INPUT_REQUIRED_ELEMENT);
                            // Same rule as for the view inputs: a Required row with no Value
                            // warns, and makeSelectRowAction leaves out rows lacking a Reference
                            // or Value.
                            if (TRUE.equals(required)) {
                                if (StringUtil.isEmpty(curValue.getText(INPUT_VALUE_ELEMENT))) {
                                    String message = Messages.getString("ClientViewAndFormBuilder.DetailMethodInputValueMissing");
                                    String detailsName = curValue.getText(INPUT_NAME_ELEMENT);
                                    call.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(message, detailsName));
                                }
                            }
                        }
                    }
                }
                else if (detailsDataVar == null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.DetailsVariableRequired"); //$NON-NLS-1$
                    String viewDetailsFromDSMessage = StringUtil.printf(message, "DetailsVariable"); //$NON-NLS-1$;
                    call.addMessage(BuilderCall.SEVERITY_ERROR, viewDetailsFromDSMessage);
                    return;
                }
            }
        }

        // Phases arrive in the order Construction, PostConstruction, Validation, each deferred by
        // the previous one below.
        String phase = context.getGenerationPhase();
        if ("Construction".equals(phase)) {
            // add the link column to the details metadata
            if (_createColumnLink) {
                // A blank LinkColumn only warns. The CreateColumnLink value given to the imported
                // model is then "false", and makeColumnLink adds no link.
                String columnName = inputs.getString("LinkColumn", null);
                if ((columnName != null) && (columnName.trim().length() != 0)) {
                    DSUIBuilder.addLinkToDetailsMetadata(webApp, baseName + VIEW_PAGE_NAME_SUFFIX, columnName);
                }
                else {
                    String message = Messages.getString("ClientViewAndFormBuilder.DetailsLinkColumnNotSelected");
                    call.addMessage(BuilderCall.SEVERITY_WARNING, message);
                }
            }

            // validate the page schema for the view action
            boolean skipSelectRowAction = false;
            // Tri-state result: TRUE continues normally, FALSE ends the phase after an error, and
            // null continues without the select-row action because no repeating row element was
            // found.
            Boolean validVarResult = validateViewVariable(context, call, webApp, inputs);
            if (validVarResult != Boolean.TRUE) {
                if (validVarResult == Boolean.FALSE) {
                    return;
                } else {
                    skipSelectRowAction = true;
                }
            }

            // validate update method and pages requirements
            boolean createUpdatePage = inputs.getBoolean("CreateUpdatePage", false);
            // An update page cannot be generated without the method that saves its data, so this
            // ends the phase before anything is imported.
            if (createUpdatePage && inputs.getString("UpdateMethod", null) == null) {
                String message = Messages.getString("ClientViewAndFormBuilder.NoUpdateMethodSpecified"); //$NON-NLS-1$
                call.addMessage(BuilderCall.SEVERITY_ERROR, message);
                return;
            }        
            
            // Imports the base model. Its prefixed inputs are resolved through getInputValue. The
            // PostConstruction deferral follows, and the action lists below are added after the
            // import.
            super.doBuilderCall(context, webApp, call, inputs);
            
            // call post construction phase for this builder
            context.deferBuilderCall("PostConstruction", call);
            
            // make initial client action if required
            boolean createInitialClientAction = inputs.getBoolean("CreateInitialClientAction", true);
            // CreateInitialClientAction defaults to true, unlike the other page options, which
            // default to false.
            if (createInitialClientAction) {
                makeInitialClientAction(context, call, webApp, inputs);
            }
                
            // make show results client action
            makeShowResultsAction(context, call, webApp, inputs);
            
            // make row selection client actions
            if (!skipSelectRowAction) {
                // makeSelectRowAction must run before makeUpdateAction, which may read the
                // selected-row variable it creates, and before PostConstruction, which reads
                // _locator.
                makeSelectRowAction(context, call, webApp, inputs);
            }
            
            // add the input actions as required
            if (createInputPage) {
                // The input action runs the view method and then shows the view page after the
                // form is submitted.
                makeInputAction(context, call, webApp, inputs);
            }
            
            // add the update actions as required
            if (createUpdatePage) {
                makeUpdateAction(context, call, webApp, inputs);
            }
            
         // publish override properties for the theme
            if (context.isDesignTime()) {
                // Theme overrides are published only at design time and only when UseTheme is on.
                if (inputs.getBoolean("UseTheme", false)) {
                    publishOverrideProperties(baseName);
                }
            }
        } else if ("PostConstruction".equals(phase)) {
     	   // Add Link to the View Page
            if (_createColumnLink) {
                // Runs in PostConstruction so the view page from the import and the _locator from
                // makeSelectRowAction already exist.
                makeColumnLink(context, call, webApp, inputs);
            }
            // Defers one more time so the Validation phase can recheck the view method.
            context.deferBuilderCall("Validation", call);
        } else if ("Validation".equals(phase)) {
            // check for the view method defined    	
            if (viewMethodName != null) {
                // Rechecks the method after all builders have run; at design time a miss adds the
                // not-found error again.
                validateViewMethodExists(context, call, webApp, viewMethodName);
            }

            // clear the level 2 messages when a level 1 message exists
            if (call.getMessage(BuilderCall.SEVERITY_ERROR) != null) {
                // When an error-severity message exists, level 2 messages are cleared so they are
                // not shown alongside the error.
                call.clearMessage(2);
            }
        }
    }
    
    /**
     * Check for the view method defined.
     */
	static public boolean validateViewMethodExists(GenContext context, BuilderCall call, WebApp webApp, String viewMethodName) {
		// Checks only at design time; at other times it returns true without looking anything up.
		// A data-service name must resolve to a ServiceOperation, and any other name goes through
		// methodExists. On a miss it adds an error naming the method and returns false.
		// doBuilderCall uses it for both the view method and the details method.
		boolean retVal = true;

		if (context.isDesignTime()) {
			if (DataServiceUtils.isDataService(viewMethodName)) {
				ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, viewMethodName);
				if (serviceOperation == null) {
					String message = Messages.getString("ClientViewAndFormBuilder.SpecifiedDataServiceNotFound");
					call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName));
					retVal = false;
				}
			} else {
				if (!methodExists(webApp, viewMethodName)) {
					String message = Messages.getString("ClientViewAndFormBuilder.SpecifiedMethodNotFound");
					call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewMethodName));
					retVal = false;
				}
			}
		}
		return retVal;
	}

	static private boolean methodExists(WebApp webApp, String methodName) {
		// Looks for a web app method first, then an action list of that name, then the
		// "object.method" form. That form splits at the first dot, so "orderObj.fetch" searches
		// the linked object "orderObj" for any method named "fetch", with any signature. Both
		// parts must be non-empty, and a missing linked class counts as not found.
		boolean retVal = false;

		if (webApp.getMethod(methodName) != null) {
			retVal = true;
		} else if (webApp.getActionList(methodName) != null) {
			retVal = true;
		} else {
			// Check if methodname is from LJO
			int index = methodName.indexOf(".");
			if (index != -1) {
				String ljoName = methodName.substring(0, index);
				String ljoMethod = methodName.substring(index + 1);
				if (!StringUtil.isEmpty(ljoName) && !StringUtil.isEmpty(ljoMethod)) {
					WebAppUIHelper helper = new WebAppUIHelper(webApp);
					try {
						List<Method> methods = helper.getLinkedObjectMethods(ljoName);
						for (Method method : methods) {
							if (ljoMethod.equals(method.getName())) {
								retVal = true;
								break;
							}
						}
					} catch (ClassNotFoundException cnfe) {
						// the linked object class is missing, so the method does not exist
					}
				}
			}
		}

		return retVal;
	}
    
	/**
	 * Adds a Link at the LinkColumn of the view page that calls "<Name>_select_row" with the row's
	 * loop counter. The link is made only when _locator finds a Container with a counter variable;
	 * otherwise nothing is added and no message is given.
	 */
	private void makeColumnLink(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
		String viewPageName = inputs.getString("Name", null);
		String linkColumn = inputs.getString("LinkColumn", null);
		if (!StringUtil.isEmpty(linkColumn)) {
			AutomationHelper ah = new AutomationHelper(webApp);
			// _locator has the form "[orders_ViewPage]orders_ViewPage/<row path>", built in
			// makeSelectRowAction.
			Element row = ah.findElement(_locator);
			if (row instanceof Container) {
				String counterVar = ((Container) row).getCounterVarName();
				if (!StringUtil.isEmpty(counterVar)) {
					Link link = new Link(call, context);
					String pageName = viewPageName + VIEW_PAGE_NAME_SUFFIX;
					// Places the link by page name and a name search for the column; with Name
					// "orders" and column "OrderId" this is "Page orders_ViewPage NameSearch
					// OrderId".
					link.setPageLocation("Page " + pageName + " NameSearch " + linkColumn);
					String linkText = inputs.getString("LinkText", "");
					// An empty link text is passed as null rather than as an empty string.
					if (StringUtil.isEmpty(linkText)) {
						linkText = null;
					}
					link.setText(linkText);
					String linkAction = viewPageName + "_select_row";
					link.setActionType("link");
					link.setAction(linkAction);
					link.setActionURL(linkAction);
					link.setIsModelAction(true);
					link.setEarlyArgumentEvaluation(true);
					// A single input mapping passes the counter. With Name "orders" and counter
					// variable "rowCounter", the mapping is named "orders_select_row_Arg1" with
					// value "${Variables/rowCounter}" and type Integer.
					IXml inputValues = XmlUtil.create("top");
					IXml inputValue = inputValues.addChildElement("InputMapping");
					inputValue.setText("Name", linkAction + "_Arg1");
					inputValue.setText("Value", "${Variables/" + counterVar + "}");
					inputValue.setText("Type", "Integer");
					link.setInputMappings(inputValues);
					link.invokeBuilder();
				}
			}
		}
	}
 
	/**
	 * Names without the prefix go straight to the superclass. Prefixed names are stripped and
	 * matched against the attributes below. Unmatched ones go to the superclass with the stripped
	 * attribute name, not the full name. A null or empty name returns null. Results mix Boolean
	 * objects, "true"/"false" strings and path strings.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Object getInputValue(BuilderInputs inputs, String inputName) {
		Object retVal = null;
		if (!StringUtil.isEmpty(inputName)) {
			if (inputName.startsWith(INPUT_PREFIX)) {
                String baseName = inputs.getString("Name", null);
		        String attribute = inputName.substring(INPUT_PREFIX_LENGTH);
		        
	            // True only when the input page is both created and inserted into the view page.
	            if (attribute.equals("InsertInputPage")) {
	                // if insert input only set if create input page and insert input are true
	                retVal = Boolean.FALSE;
	                if (inputs.getBoolean("CreateInputPage", false) &&
	                    inputs.getBoolean("InsertInputPage", false)) {
	                    retVal = Boolean.TRUE;
	                }
	            } else if (attribute.equals("EnablePagingButtons")) {
	                // if enable paging in not set then disable paging buttons
	                retVal = Boolean.FALSE;
	                // Paging buttons need data paging on; EnablePagingButtons itself defaults to
	                // true. With a theme whose EnablePagingLinks property is "true", the buttons
	                // are turned off because the paging links replace them.
	                if ((inputs.getBoolean("EnableDataPaging", false)) &&
	                    (inputs.getBoolean("EnablePagingButtons", true))) {
	                    retVal = Boolean.TRUE;

	                    // paging links from the theme replace the paging buttons
	                    if (inputs.getBoolean("UseTheme", false)) {
	                        String buttons = getThemeProperty("EnablePagingLinks", baseName);
	                        if (StringUtil.equals(buttons, TRUE)) {
	                            retVal = FALSE;
	                        }
	                    }
	                }
	            } else if (attribute.equals("CreateColumnLink")) {
	                // if create detail page not set, then do not create link column
	                retVal = FALSE;
	                // Requires a non-blank LinkColumn, the same test doBuilderCall uses before
	                // adding the link column metadata.
	                if (inputs.getBoolean("CreateColumnLink", false)) {
	                    String columnName = inputs.getString("LinkColumn", null);
	                    if ((columnName != null) && (columnName.trim().length() > 0)) {
	                        retVal = TRUE;
	                    }
	                }
	            } else if (attribute.equals("NoInputPage")) {
	                // Inverse of CreateInputPage, returned as a string.
	                retVal = inputs.getBoolean("CreateInputPage", false) ? FALSE : TRUE;
	            } else if (attribute.equals("DataPageViewVariable")) {
	                // With paging the page reads the paged copy, for example
	                // "Variables/orders_PagingData" for Name "orders"; otherwise it reads the view
	                // variable itself.
	                if (inputs.getBoolean("EnableDataPaging", false)) {
	                    retVal = "Variables/" + baseName + "_PagingData";
	                } else {
	                    retVal = getViewVariable(inputs);
	                }
	            } else if (attribute.equals("InputPageValidateFromSchema")) {
	                // Schema validation runs in both directions ("Both") when validation is
	                // enabled, otherwise "None"; the update form follows the same rule below.
	                if (inputs.getBoolean("EnableInputValidation", false)) {
	                    retVal = "Both";
	                } else {
	                    retVal = "None";
	                }
	            } else if (attribute.equals("UpdatePageValidateFromSchema")) {
	                if (inputs.getBoolean("EnableUpdateValidation", false)) {
	                    retVal = "Both";
	                } else {
	                    retVal = "None";
	                }
	            } else if (attribute.equals("ViewBackButtonBuilderCallEnabled")) {
	                retVal = Boolean.FALSE;
	                // The view page's back button returns to a separate input page, so it needs
	                // that page created and not inserted, plus a non-empty button text.
	                if (inputs.getBoolean("CreateInputPage", false) && 
	                    !inputs.getBoolean("InsertInputPage", false)  && !StringUtil.isEmpty(inputs.getString("ViewPageBackButtonText", null))) {
	                        retVal = Boolean.TRUE;
	                }
	            } else if (attribute.equals("DetailBackButtonBuilderCallEnabled")) {
	                retVal = Boolean.FALSE;
	                // The details back button needs a details page, which means a column link
	                // whose choice is not "action", plus a non-empty button text.
	                if (inputs.getBoolean("CreateColumnLink", false)) {
	                    String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
	                    if (!linkActionChoice.equals("action")) {
	                        String buttonText = inputs.getString("DetailPageBackButtonText", null);
	                        if (!StringUtil.isEmpty(buttonText)) {
	                            retVal = Boolean.TRUE;
	                        }
	                    }
	                }
	            } else if (attribute.equals("ViewBackButtonLabel")) {
	                retVal = inputs.getString("ViewPageBackButtonText", null);
	            } else if (attribute.equals("DetailBackButtonLabel")) {
	                retVal = inputs.getString("DetailPageBackButtonText", null);
	            } else if (attribute.equals("DetailBackAction")) {
	                // With RefetchData "ondisplay", going back runs "<Name>_show_results", which
	                // calls the view method again. With the default "onupdate", it shows
	                // "<Name>_ViewPage" with the data already held.
	                String refetch = inputs.getString("RefetchData", "onupdate");
	                if (refetch.equals("ondisplay")) {
	                    retVal = baseName + "_show_results";
	                } else {
	                    retVal = baseName + "_ViewPage";
	                }
	            } else if (attribute.equals("PagingAssistantViewVariable")) {		            
	                // Wraps the view variable path as an expression, so "Variables/ordersResults"
	                // becomes "${Variables/ordersResults}".
	                retVal = "${" + getViewVariable(inputs) + "}";
	            } else if (attribute.equals("SelectedRowVariable")) {
	                // The "dataservice" choice selects the details method's output variable.
	                // "rowdata" and "action" use the "<Name>_SelectedRowData" variable that
	                // makeSelectRowAction creates.
	                String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
	                if (linkActionChoice.equals(CREATE_DETAIL_PAGE_OPTIONS[1])) {
	                    retVal = getDetailVariable(inputs);
	                } else {
	                    retVal = baseName + "_SelectedRowData";
	                }
	            } else if (attribute.equals("CreateDetailPage")) {
	                // A details page exists for a column link whose choice is "rowdata" or
	                // "dataservice", but not "action".
	                retVal = FALSE;
	                if (inputs.getBoolean("CreateColumnLink", false)) {
	                    String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
	                    if (CREATE_DETAIL_PAGE_LOOKUP.contains(linkActionChoice)) {
	                        retVal = TRUE;
	                    }
	                }
	            } else if (attribute.equals("LinkAction")) {
	                // The link shows the details page unless the choice is "action", which uses
	                // the user's LinkAction input, possibly null.
	                String linkAction = baseName + DETAILS_PAGE_NAME_SUFFIX;
	                String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
	                if (linkActionChoice.equals("action")) {
	                    linkAction = inputs.getString("LinkAction", null);
	                }
	                retVal = linkAction;
	            } else if (attribute.equals("LinkText")) {
	                // An empty LinkText returns null instead of falling back to the superclass.
	                String nameFromUser = inputs.getString("LinkText", null);
	                if( !StringUtil.isEmpty(nameFromUser ))
	                    retVal = nameFromUser;      
	            } else if (attribute.equals("ViewMethod")) {
	                // A data service is replaced by the method that executes it; any other name
	                // falls back to the superclass value.
	                String viewMethodName = inputs.getString("ViewMethod", null);
	                ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(_webApp, viewMethodName);
	                if (serviceOperation != null) {
	                    retVal = serviceOperation.getExecutionMethodName();
	                } else {
	                    retVal = super.getInputValue(inputs, attribute);
	                }
	            } else if (attribute.equals("UpdatePageVariable")) {
	                // The update form binds to the update operation's input variable or to the
	                // UpdatePageVariable input, as chosen by getUpdateVariable.
	                retVal = getUpdateVariable( inputs);
	            } else if (attribute.equals("InputPageVariable")) {
	                // For a data service the input form binds to the operation's INPUT parameter
	                // variable, which doBuilderCall has already required to exist.
	                String viewMethodName = inputs.getString("ViewMethod", null);
	                ServiceParameter serviceParameterIn = DataServiceUtils.getServiceParameter(_webApp, viewMethodName, ServiceParameter.INPUT);
	                if (serviceParameterIn != null) {
	                    retVal = "Variables/" + serviceParameterIn.getVariableName();
	                } else {
	                    retVal = super.getInputValue(inputs, attribute);
	                }
	            } else if (attribute.equals("UpdateLinkPage")) {
	                // The update link goes on the details page when a column link exists,
	                // otherwise on the view page.
	                boolean createColumnLink = inputs.getBoolean("CreateColumnLink", false);
	                retVal = baseName + (createColumnLink ? DETAILS_PAGE_NAME_SUFFIX : VIEW_PAGE_NAME_SUFFIX);
	            } else if (attribute.equals("UpdateCancelAction")) {
	                // With a column link, Cancel returns to LinkAction for "action" or to the
	                // details page otherwise. Without one, it follows RefetchData, as
	                // DetailBackAction does.
	                if (inputs.getBoolean("CreateColumnLink", false)) {
	                    String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
	                    if (linkActionChoice.equals("action")) {
	                        retVal = inputs.getString("LinkAction", null);
	                    } else {
	                        retVal = baseName + DETAILS_PAGE_NAME_SUFFIX;
	                    }
	                } else {
	                    String refetch = inputs.getString("RefetchData", "onupdate");
	                    if (refetch.equals("ondisplay")) {
	                        retVal = baseName + "_show_results";
	                    } else {
	                        retVal = baseName + "_ViewPage";
	                    }
	                }
	            } else if (attribute.equals("UpdateLinkEnabled")) {
	                // The update link needs an update page and non-empty link text;
	                // UpdateCancelEnabled below applies the same rule to the cancel button.
	                retVal = FALSE;
	                if (inputs.getBoolean("CreateUpdatePage", false)) {
	                    String buttonText = inputs.getString("UpdateLinkText", null);
	                    if(StringUtil.isEmpty(buttonText) == false) {
	                        retVal = TRUE;
	                    }
	                }
	            } else if (attribute.equals("UpdateCancelEnabled")) {
	                retVal = FALSE;
	                if (inputs.getBoolean( "CreateUpdatePage", false)) {
	                    String buttonText = inputs.getString("UpdateCancelText", null);
	                    if(StringUtil.isEmpty(buttonText) == false) {
	                        retVal = TRUE;
	                    }
	                }
	            } else if (attribute.equals("ViewResultsAvailable")) {
	                // "false" when no view variable can be resolved, such as a data service with
	                // no OUTPUT parameter.
	                retVal = getViewVariable(inputs) == null ? FALSE : TRUE;
	            } else if (attribute.equals("EnablePagingLinks")) {
	                //if paging is not enabled, then paging links cannot be enabled
	                retVal = FALSE;
	                // Paging links come only from the theme. They need data paging, paging buttons
	                // and UseTheme, plus a non-empty theme value; otherwise the value is "false".
	                if (inputs.getBoolean("EnableDataPaging", false) && inputs.getBoolean("EnablePagingButtons", true)) {
	                    if (inputs.getBoolean("UseTheme", false)) {
	                        String value = getThemeProperty(attribute, baseName);
	                        if (!StringUtil.isEmpty(value)) {
	                            retVal = value;
	                        }
	                    }
	                }
	            } else if (attribute.equals("HighlighterEnabled")) {
	                // Row highlighting is taken from the theme, and only when getHighlightRow can
	                // compute a row path for the view page.
	                retVal = FALSE;
	                boolean useTheme = inputs.getBoolean("UseTheme", false);
	                if (useTheme) {
	                   String highlightRow = getHighlightRow(inputs, baseName);
	                   if (highlightRow != null) {
	                        String value = getThemeProperty(attribute, baseName);
	                        if (!StringUtil.isEmpty(value)) {
	                            retVal = value;
	                        }
	                   }
	                } 
	                
	            } else if (attribute.equals("HighlightRow")) {
	                // May be null when the view variable, its schema path or a repeating row
	                // element cannot be found.
	                retVal = getHighlightRow(inputs, baseName);
	            } else if( inputs.getBoolean("UseTheme", false) && isThemeProperty(attribute)) {
	                // Process retrieving property from theme
	                String value = getThemeProperty(attribute, baseName);
	                // For any other attribute named in the theme map, a non-empty theme value wins
	                // and an empty one falls back to the superclass.
	                if (!StringUtil.isEmpty(value)) {
	                    retVal = value;
	                } else {
	                    retVal = super.getInputValue(inputs, attribute);
	                }
	                
	            } else {
	                retVal = super.getInputValue(inputs, attribute);
	            }
			} else {
				retVal = super.getInputValue(inputs, inputName);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Attributes not in the theme map return null without consulting the theme. Otherwise the
	 * theme value for this builder's name is read with a null default.
	 */
	private String getThemeProperty(String attribute, String name) {
	    String retVal = null;
	    Map<String,String> map = getThemeNames();
	    String value = map.get(attribute);
	    if( value != null ) {
	        retVal = Theme.getString(_webApp, name, value, null);
	    }
	    
	    return retVal;
	}
	
	/**
	 * Registers each theme property name in the map as an override under this builder's name, so
	 * theme values can differ per builder.
	 */
	private void publishOverrideProperties(String baseName) {
	    Map<String,String> properties = getThemeNames();
	    Set<Entry<String, String>> entrySet = properties.entrySet();
	    Iterator<Entry<String, String>> it = entrySet.iterator(); 
	    while(it.hasNext()) {
	        Entry<String, String> entry = it.next();
	        Theme.addThemeOverride(_webApp, baseName, entry.getValue());
	    }
	}
	
	/**
	 * Builds the shared map on first use; later calls return the same map.
	 */
	private Map<String,String> getThemeNames() {
	    if (themeMap == null) {
	        buildThemeMap();
	    }
	    return themeMap;
	}
	
	/**
	 * Rechecks themeMap inside the method because getThemeNames tests it before calling. The
	 * filled map is assigned to the static field only at the end.
	 */
	synchronized private void buildThemeMap() {
	    if (themeMap == null) {
	        Map<String,String> names = new Hashtable<String,String>();
	       
	        // Keys are attribute names after the prefix and are matched by getInputValue; values
	        // are the theme property names passed to Theme. With UseTheme on, each key here
	        // reaches the generic theme branch unless an earlier branch handles it first.
	        names.put("ViewPageURL", "ViewAndForm_ViewPageBase");
	        names.put("ViewPageHTMLTemplate", "ViewAndForm_ViewPageHTMLTemplate");
	        names.put("ViewPageStyleSheetOverride", "ViewAndForm_ViewPageStyleSheetOverride");
	        
	        names.put("InputPageURL", "ViewAndForm_InputPageBase");
	        names.put("InputPageHTMLTemplate", "ViewAndForm_InputPageHTMLTemplate");
	        names.put("InputPageStyleSheetOverride", "ViewAndForm_InputPageStyleSheetOverride");
	        
	        names.put("DetailPageURL", "ViewAndForm_DetailPageBase");
	        names.put("DetailPageHTMLTemplate", "ViewAndForm_DetailPageHTMLTemplate");
	        names.put("DetailPageStyleSheetOverride", "ViewAndForm_DetailPageStyleSheetOverride");
	        
	        names.put("UpdatePageURL", "ViewAndForm_UpdatePageBase");
	        names.put("UpdatePageHTMLTemplate", "ViewAndForm_UpdatePageHTMLTemplate");
	        names.put("UpdatePageStyleSheetOverride", "ViewAndForm_UpdatePageStyleSheetOverride");
	        
	        names.put("EnablePagingLinks", "ViewAndForm_EnablePagingLinks");
	        names.put("PagingLinksMaxLinks", "ViewAndForm_PagingLinksMaxLinks");
	        names.put("PagingLinksFirstLinkText", "ViewAndForm_PagingLinksFirstLinkText");
	        names.put("PagingLinksPrevLinkText", "ViewAndForm_PagingLinksPrevLinkText");
	        names.put("PagingLinksNextLinkText", "ViewAndForm_PagingLinksNextLinkText");
	        names.put("PagingLinksLastLinkText", "ViewAndForm_PagingLinksLastLinkText");
	        names.put("PagingLinksHTMLPage", "ViewAndForm_PagingLinksPageBase");
	        names.put("PagingLinksStyleSheet", "ViewAndForm_PagingLinksStyleSheet");
	        
	        names.put("PagingButtonsUseTheme", "ViewAndForm_PagingButtonsUseTheme");
	        
	        names.put("HighlighterEnabled", "ViewAndForm_HighlighterEnabled");
	        names.put("HighlighterBackground", "ViewAndForm_HighlighterBackground");
	        names.put("HighlighterForeground", "ViewAndForm_HighlighterForeground");

   
	        themeMap =  names;
	    }
	}
	
	private boolean isThemeProperty(String attributeName) {
	    Map<String,String> map = getThemeNames();
	    return map.containsKey(attributeName);
	}
    
    /**
     * For a data service the result is "Variables/" plus the OUTPUT parameter's variable name, for
     * example "Variables/ordersResults", or null when the operation has no output. Otherwise it is
     * the ViewVariable input, which may be null. It depends on _webApp being set.
     */
    private String getViewVariable(BuilderInputs inputs) {
        String val = null;
        String viewMethodName = inputs.getString("ViewMethod", null);
        if (DataServiceUtils.isDataService(viewMethodName)) {
            ServiceParameter serviceParameterOut = DataServiceUtils.getServiceParameter(_webApp, viewMethodName, ServiceParameter.OUTPUT);
            if (serviceParameterOut != null) {
                val = "Variables/" + serviceParameterOut.getVariableName();
            }
        } else {
            val = inputs.getString("ViewVariable", null);
        }
        return val;
    }

    /**
     * Same rule as getViewVariable, applied to DetailsMethod and the DetailsVariable input.
     */
    private String getDetailVariable(BuilderInputs inputs) {
        String val = null;
        String detailsMethod = inputs.getString("DetailsMethod", null);
        if (DataServiceUtils.isDataService(detailsMethod)) {
            ServiceParameter detailsServiceParameterOut = DataServiceUtils.getServiceParameter(_webApp, detailsMethod, ServiceParameter.OUTPUT);
            if (detailsServiceParameterOut != null) {
                val = "Variables/" + detailsServiceParameterOut.getVariableName();
            }
        }
        else {
            val = inputs.getString("DetailsVariable", null);
        }
        return val;
    }

    /**
     * Uses the update operation's INPUT parameter, because the update form supplies the data the
     * operation receives. A plain method falls back to the UpdatePageVariable input.
     */
    private String getUpdateVariable(BuilderInputs inputs) {
        String val = null;
        String updateMethodName = inputs.getString("UpdateMethod", null);
        if (DataServiceUtils.isDataService(updateMethodName)) {
            ServiceParameter serviceParameterIn = DataServiceUtils.getServiceParameter(_webApp, updateMethodName, ServiceParameter.INPUT);
            if (serviceParameterIn != null) {
                val = "Variables/" + serviceParameterIn.getVariableName();
            }
        } else {
            val = inputs.getString("UpdatePageVariable", null);
        }
        return val;
    }

    /**
     * Resolves the path through DataServiceUtils and returns everything after its first slash, so
     * a resolved "Variables/ordersResults" gives "ordersResults". A null input, or a path without
     * a slash, gives null.
     */
    public static String getViewVariableName(WebApp webApp, String viewVariable) {
        String viewVarName = null;
        if (viewVariable != null) {
            viewVariable = DataServiceUtils.getVariablePath(webApp, viewVariable);
            int index = viewVariable.indexOf('/');
            viewVarName = (index == -1) ? null : viewVariable.substring(index + 1);
        }
        return viewVarName;
    }

	/**
	 * Requires _rowElementPathData and a view variable whose schema path holds a slash, which
	 * validateViewVariable confirmed before returning TRUE. It creates an XML variable for the
	 * chosen row, a server action list that fills it, and a client action list that runs that list
	 * and then navigates. It also sets _locator for makeColumnLink.
	 */
	private boolean makeSelectRowAction(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
        String baseName = inputs.getString("Name", null);
        String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);

        String viewVariable = getViewVariable(inputs);
        String viewPageSchemaVar = getViewVariableName(webApp, viewVariable);
        Variable schemaSourceVar = webApp.getVariable(viewPageSchemaVar);
        String schemaType = schemaSourceVar.getSchemaPath();

        // The schema name is the part of the schema path before the first slash; the selected-row
        // variable uses that schema with the row's XPath ref.
        String schemaName = schemaType.substring(0, schemaType.indexOf('/'));
        String rowPath = _rowElementPathData.getXPathRef();
        // create the selected row variable
        String selectedRowVarName = baseName + "_SelectedRowData";
        Variable selectedRow = webApp.addVariable(selectedRowVarName, "XMLData");
        selectedRow.setSchemaPath(schemaName + "/" + rowPath);
        // The selected-row variable is registered as a client variable.
        ClientVariableUtils.setClientVariable(webApp, selectedRowVarName);

        // When the root path has several levels, its leading part up to the last slash is removed
        // from the row path. For root "Result/Orders" the text "Result/" is dropped, so
        // "Result/Orders/Order" becomes "Orders/Order".
        String ancestor = rowPath; // defaults to the full row path
        String rootName = schemaType.substring(schemaType.indexOf('/') + 1);
        if (rootName.lastIndexOf('/') >= 0) {
            ancestor = rootName.substring(0, rootName.lastIndexOf('/') + 1);
            ancestor = StringUtil.replace(rowPath, ancestor, "");
        }

		// With Name "orders" and the ancestor "Orders/Order", the locator is
		// "[orders_ViewPage]orders_ViewPage/Orders/Order".
		_locator = "[" + baseName + VIEW_PAGE_NAME_SUFFIX + "]" + baseName
				+ VIEW_PAGE_NAME_SUFFIX + "/" + ancestor;
        
        // build select row action for view
        ActionList selectRowActionList = new ActionList(call, context);
        // Server-side list "<Name>_SetDetailsData"; the client list below calls it by this name.
        String selectRowName = baseName + "_SetDetailsData";
        selectRowActionList.setName(selectRowName);

        // add the arguments
        IXml selectRowArguments = XmlUtil.create("top");
        // The server list takes the counter as an Integer, while the client list below declares it
        // as a String and passes it through.
        IXml value = selectRowArguments.addChildElement("Argument");
        value.setText("Name", "selectedRowCounter");
        value.setText("Type", "Integer");
        selectRowActionList.getBuilderInputs().setXml("Arguments", selectRowArguments);
        
        // add the actions
        IXml selectRowActions = XmlUtil.create("Actions");        
        IXml curAction = null;
        
        // assign selected row
        String selectedRowVariable = "Variables/" + selectedRowVarName;
        // When the variable has a named data definition, the assignment targets that element
        // inside the variable rather than the variable root.
        DataDefinitionElement dataDef = selectedRow.getDataDefinition();
        if ( dataDef != null ) {
        	String elementName = dataDef.getName();
        	if( !StringUtil.isEmpty( elementName ) ) {
        		selectedRowVariable = selectedRowVariable + "/" + elementName;
			}
        }
        String curAssignmentAction = selectedRowVariable + "=";
        String dataVariable = viewVariable;
        // With paging the rows are read from the paged copy, since the view page's counter refers
        // to the rows currently shown.
        if (inputs.getBoolean("EnableDataPaging", false)) {
            dataVariable = "Variables/" + baseName + "_PagingData";
        }
        dataVariable = DataServiceUtils.getVariablePath(webApp, dataVariable);
        String resultsVarName = ClientVariableUtils.getVariablePath(webApp, dataVariable);
        // The counter is reduced by one inside the index expression, so a counter of 3 reads index
        // 2 of the results variable.
        curAssignmentAction += "${Variables/" + resultsVarName + "[${Arguments/selectedRowCounter-1}]}";
        curAction = selectRowActions.addChildElement("Action");
        curAction.setText("ActionName", curAssignmentAction);
        curAction.setText("ActionType", "Assignment");
        
        // Only the "dataservice" choice fetches details. It assigns the configured inputs and then
        // calls DetailsMethod; the other choices just keep the copied row.
        if (linkActionChoice.equals(CREATE_DETAIL_PAGE_OPTIONS[1])) {
            String detailsMethod = inputs.getString("DetailsMethod", null);
        
            // Build the query assignments
            if (DataServiceUtils.isDataService(detailsMethod)) {
                IXml detailsQueryInputs = inputs.getXml("DetailsMethodInputs", null);
                if (detailsQueryInputs != null) {
                    List<IXml> customInputs =  detailsQueryInputs.getChildren(INPUT_ELEMENT);
                    for (IXml curInput : customInputs) {
                        String inputRef = curInput.getText(INPUT_REFERENCE_ELEMENT);
                        String inputValue = curInput.getText(INPUT_VALUE_ELEMENT);
                        // Rows missing either a Reference or a Value are skipped, matching the
                        // warning given in doBuilderCall.
                        if( !(StringUtil.isEmpty(inputRef) || StringUtil.isEmpty( inputValue ))) {
                            curAssignmentAction = inputRef + "=" + inputValue;
                            curAction = selectRowActions.addChildElement("Action");
                            curAction.setText("ActionName", curAssignmentAction);
                            curAction.setText("ActionType", "Assignment");
                        }
                    }
                }
            }
            // The details method call is added whether DetailsMethod is a data service or a plain
            // method.
            curAction = selectRowActions.addChildElement("Action");
            curAction.setText("ActionName", detailsMethod);
            curAction.setText("ActionType", "");
        }
        selectRowActionList.getBuilderInputs().setXml("Actions", selectRowActions);
        
        // invoke builder
        selectRowActionList.invokeBuilder();
        
        
        // build select row client action
        ClientActionList selectCPARowActionList = new ClientActionList(call, context);
        // Client-side list "<Name>_select_row", which the column link calls with the row counter.
        String selectCPARowName = baseName + "_select_row";
        selectCPARowActionList.setName(selectCPARowName);

        // add the arguments
        selectRowArguments = XmlUtil.create("top");
        value = selectRowArguments.addChildElement("Argument");
        value.setText("Name", "selectedRowCounter");
        value.setText("Type", "String");
        selectCPARowActionList.getBuilderInputs().setXml("Arguments", selectRowArguments);
        
        // add the actions
        selectRowActions = XmlUtil.create("Actions");        
        curAction = null;
        
        // populate the row
        curAssignmentAction = selectRowName + "(${Arguments/selectedRowCounter})";
        curAction = selectRowActions.addChildElement("Action");
        curAction.setText("ActionName", curAssignmentAction);
        curAction.setText("ActionType", "");
        
        // After the row is set, the user's LinkAction runs for "action"; otherwise the details
        // page is shown.
        if (linkActionChoice.equals("action")) {
            curAction = selectRowActions.addChildElement("Action");
            curAction.setText("ActionName", inputs.getString("LinkAction", null));
            curAction.setText("ActionType", "");
        } else {
            curAction = selectRowActions.addChildElement("Action");
            curAction.setText("ActionName", baseName + DETAILS_PAGE_NAME_SUFFIX);
            curAction.setText("ActionType", "");
        }
        selectCPARowActionList.getBuilderInputs().setXml("Actions", selectRowActions);
        
        // invoke builder
        selectCPARowActionList.invokeBuilder();
        
        return true;
    }

    /**
     * Builds two lists with no arguments and an Object return type: server "<Name>_FetchResults",
     * which assigns inputs and calls the view method, and client "<Name>_show_results", which does
     * the same and then shows the view page. DoUpdate calls FetchResults to refresh data, and back
     * and cancel actions may name show_results.
     */
    private void makeShowResultsAction(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
        String baseName = inputs.getString("Name", null);

        // build a show results action
        ActionList fetchResultsActionList = new ActionList(call, context);
        BuilderInputs methodInputs = fetchResultsActionList.getBuilderInputs();
        fetchResultsActionList.setName(baseName + "_FetchResults");
        
        ClientActionList showResultsClientActionList = new ClientActionList(call, context);
        BuilderInputs showResultsMethodInputs = showResultsClientActionList.getBuilderInputs();
        showResultsClientActionList.setName(baseName + "_show_results");

        methodInputs.setXml("Arguments", XmlUtil.create("top"));
        showResultsMethodInputs.setXml("Arguments", XmlUtil.create("top"));
        methodInputs.setString("ReturnType", "Object");
        showResultsMethodInputs.setString("ReturnType", "Object");

        IXml showResultsActions = XmlUtil.create("Actions");
        IXml fetchActions = XmlUtil.create("Actions");
        IXml curAction = null;
        
        // assign the view method input values
        if (!inputs.getBoolean("CreateInputPage", false)) {
            IXml queryInputs = inputs.getXml("ViewMethodInputs", null);
            if (queryInputs != null) {
                List<IXml> customInputs =  queryInputs.getChildren(INPUT_ELEMENT);
                for (IXml curInput : customInputs) {
                    String inputRef = curInput.getText(INPUT_REFERENCE_ELEMENT);
                    String inputValue = curInput.getText(INPUT_VALUE_ELEMENT);
                    if( StringUtil.isEmpty( inputRef ) || StringUtil.isEmpty( inputValue ) ) 
                        continue;

                    String curAssignmentAction = inputRef + "=" + inputValue;
                    curAction = fetchActions.addChildElement("Action");
                    curAction.setText("ActionName", curAssignmentAction);
                    curAction.setText("ActionType", "Assignment");
                    
                    curAction = showResultsActions.addChildElement("Action");
                    curAction.setText("ActionName", curAssignmentAction);
                    curAction.setText("ActionType", "Assignment");
                }
            }
        }

        // The view method is added to both lists as given, without an emptiness check.
        String viewMethod = inputs.getString("ViewMethod", null);
        curAction = fetchActions.addChildElement("Action");
        curAction.setText("ActionName", viewMethod);
        curAction.setText("ActionType", "");
        
        curAction = showResultsActions.addChildElement("Action");
        curAction.setText("ActionName", viewMethod);
        curAction.setText("ActionType", "");
        
        // Showing the view page comes last so the page displays the freshly fetched results.
        curAction = showResultsActions.addChildElement("Action");
        curAction.setText("ActionName", baseName + VIEW_PAGE_NAME_SUFFIX);
        curAction.setText("ActionType", "");
        
        // add the actions
        methodInputs.setXml("Actions", fetchActions);
        showResultsMethodInputs.setXml("Actions", showResultsActions);

        // invoke builder
        fetchResultsActionList.invokeBuilder();
        showResultsClientActionList.invokeBuilder();
    }
    
    /**
     * Builds "<Name>_initial_client_action" with the CreateNew option and no arguments, then marks
     * it with a property as the initial action.
     */
    private void makeInitialClientAction(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
        String baseName = inputs.getString("Name", null);

        // build initial client action if required
        ClientActionList initialClientAction = new ClientActionList(call, context);
        String initialActionName = baseName + "_initial_client_action";
        initialClientAction.setName(initialActionName);
        initialClientAction.setCreationOption("CreateNew");

        // set the arguments empty
        IXml arguments = XmlUtil.create("top");
        initialClientAction.getBuilderInputs().setXml("Arguments", arguments);
        
        // make the action call
        IXml actions = XmlUtil.create("Actions");
        IXml curAction = null;
  
        // determine starting page
        String showPageName = null;  
        boolean createInputPage = inputs.getBoolean("CreateInputPage", false);
        // With an input page nothing is fetched at start. An inserted form shows the view page,
        // and a separate form shows "<Name>_InputPage".
        if (createInputPage) {
            // show input on initial client action is enabled
            boolean insertInputPage = inputs.getBoolean("InsertInputPage", false);
            if (insertInputPage) {
                showPageName = baseName + VIEW_PAGE_NAME_SUFFIX;
            } else {
                showPageName = baseName + INPUT_PAGE_NAME_SUFFIX;
            }
        } else {
            // no input page - show first set of data query method call and view page
            showPageName = baseName + VIEW_PAGE_NAME_SUFFIX;
            
            // Without an input page the data is fetched first: input assignments, then the view
            // method if one is named, then the view page.
            IXml queryInputs = inputs.getXml("ViewMethodInputs", null);
            if (queryInputs != null) {
                List<IXml> customInputs =  queryInputs.getChildren(INPUT_ELEMENT);
                for (IXml curInput : customInputs) {
                    String inputRef = curInput.getText(INPUT_REFERENCE_ELEMENT);
                    String inputValue = curInput.getText(INPUT_VALUE_ELEMENT);
                    if( StringUtil.isEmpty( inputRef ) || StringUtil.isEmpty( inputValue ) ) 
                        continue;

                    String curAssignmentAction = inputRef + "=" + inputValue;
                    curAction = actions.addChildElement("Action");
                    curAction.setText("ActionName", curAssignmentAction);
                    curAction.setText("ActionType", "Assignment");
                }
            }

            String viewMethod = inputs.getString("ViewMethod", null);
            if (!StringUtil.isEmpty(viewMethod)) {
                curAction = actions.addChildElement("Action");
                curAction.setText("ActionName", viewMethod);
                curAction.setText("ActionType", "");
            }
        }
        // The page to show is always the final action.
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", showPageName);
        curAction.setText("ActionType", "");

        // add the actions
        initialClientAction.getBuilderInputs().setXml("Actions", actions);
        
        // invoke builder
        initialClientAction.invokeBuilder();
        
        // Mark the action as the initial action for the component
        WebAppObject action = webApp.getAction( initialActionName );
        // The marker property is set only if the web app returns the action just built; otherwise
        // the action stays unmarked without any message.
        if(action != null) {
            action.putProperty( "com.valvatia.client.InitialAction", "true" );
        }
    }
    
	/**
	 * Builds "<Name>_DoInput". It runs the view method and then adds a Method action such as
	 * "setDeferredClientAction(orders_ViewPage)", so the view page is shown after the form is
	 * submitted.
	 */
	private void makeInputAction(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {        
        ActionList inputActionList = new ActionList(call, context);
        String baseName = inputs.getString("Name", null);
        inputActionList.setName(baseName + "_DoInput");
        
        // set the arguments to empty
        IXml arguments = XmlUtil.create("top");
        inputActionList.getBuilderInputs().setXml("Arguments", arguments);
        
        IXml actions = XmlUtil.create("Actions");
        
        // execute the view method
        String viewMethod = inputs.getString("ViewMethod", null);
        if (!StringUtil.isEmpty(viewMethod)) {
            IXml curAction = actions.addChildElement("Action");
            curAction.setText("ActionName", viewMethod);
            curAction.setText("ActionType", "");
        }
        
        String viewPageName = baseName + VIEW_PAGE_NAME_SUFFIX;
        String viewPageAction = "setDeferredClientAction(" + viewPageName + ")";
        IXml curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", viewPageAction);
        curAction.setText("ActionType", "Method");
        
        // add the actions
        inputActionList.getBuilderInputs().setXml("Actions", actions);
        
        // invoke builder
        inputActionList.invokeBuilder();
    }

    /**
     * Returns null unless createDetailPage is true, so callers that pass false never get a row
     * element. A null call suppresses the error messages, as getHighlightRow uses it. The returned
     * element is the repeating child that defines one table row.
     */
    public static ElementPathData getRowElementPath(WebApp webApp, BuilderCall call, String viewVariable,
            String viewPageSchemaName, String rowSchemaName, boolean createDetailPage) {
        // locate the schema for view page
        Schema viewSchema = webApp.getSchema(viewPageSchemaName);
        if (viewSchema == null) {
            String message = Messages.getString("ClientViewAndFormBuilder.CannotFindSchema");
            if (call != null) {
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewVariable)); 
            }
            return null;
        }
        com.valvatia.xml.schema.Schema schemaDoc = viewSchema.getSchema();
        ElementPathData rootElement = schemaDoc.getElementPathData(rowSchemaName);
        if (rootElement == null) {
            String message = Messages.getString("ClientViewAndFormBuilder.CannotFindParentElement");
            if (call != null) {
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, rowSchemaName)); 
            }
            return null;
        }
        if (createDetailPage) {
            // The root element must be complex, since only complex elements hold the child
            // elements searched below.
            if (!"complex".equals(rootElement.getValueType())) {
                if (call != null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.ParentElementMustBeComplex");
                    call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, rowSchemaName)); 
                }
                return null;
            }
            
            List<ElementPathData> kids = rootElement.getChildElementPathDataList();
            if ((kids == null) || (kids.size() == 0)) {
                if (call != null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.ParentElementMustContainChild");
                    call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, rowSchemaName)); 
                }
                return null;
            }
            
            ElementPathData rowElement = null;
            // The first child with a sequence or all compositor is taken as the row; any later
            // matching children are ignored.
            for (int i = 0; i < kids.size(); i++) {
                ElementPathData ed = kids.get(i);
                if (ElementPathData.COMPOSITOR_SEQUENCE.equals(ed.getCompositor()) || 
                    ElementPathData.COMPOSITOR_ALL.equals(ed.getCompositor())) {
                    rowElement = ed;
                    break;
                }
            }
            if (rowElement == null) {
                if (call != null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.ParentElementMustContainSequenceChild");
                    call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, rowSchemaName)); 
                }
                return null;
            }
            // A row element with maxOccurs below 2 cannot repeat, so it is rejected; maxOccurs 1
            // fails here.
            if (rowElement.getMaxOccurs() < 2) {
                if (call != null) {
                    String message = Messages.getString("ClientViewAndFormBuilder.SequenceMustBeRepeating");
                    String complete = StringUtil.printf(message, rowElement.getName());
                    call.addMessage(BuilderCall.SEVERITY_ERROR, complete); 
                }
                return null;
            }
            
            return rowElement;
        } else {
            return null;
        }
    }

    /**
     * Builds three lists: server "<Name>_SetInitialUpdateData", client "<Name>_show_update_page",
     * which runs it and shows the update page, and server "<Name>_DoUpdate", which saves and
     * navigates away. A missing update variable stops before any list is built.
     */
    private void makeUpdateAction(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
        String baseName = inputs.getString("Name", null);
        String updateMethodName = inputs.getString("UpdateMethod", null);
   
        String updateVariables = getUpdateVariable(inputs);
        
        // validate existence of the update variable
        String updateVarName = getViewVariableName(webApp, updateVariables);
        // A missing update variable adds an error and the builder-order error, and no update list
        // is built.
        if (!checkVariableExists(updateVarName, webApp)) {
            String message = Messages.getString("ClientViewAndFormBuilder.UpdateVariableMustExist");
            call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, updateVarName));
            warnBuilderSync(call, updateMethodName);
            return;                
        }
        
        // create set update data action
        String initialDataActionName = baseName + "_SetInitialUpdateData";
        ActionList initialDataActionList = new ActionList(call, context);
        initialDataActionList.setName(initialDataActionName);

        // set the arguments to empty
        IXml arguments = XmlUtil.create("top");
        initialDataActionList.getBuilderInputs().setXml("Arguments", arguments);

        IXml actions = XmlUtil.create("Actions");
        IXml curAction = null;
        
        // assign update variable to selected row variable
        String dataSrcVar = null;
        // The form is seeded from the details variable for "dataservice", from the selected-row
        // variable for the other link choices, and from the whole view variable when there is no
        // column link.
        if (_createColumnLink) {
            String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
            if (linkActionChoice.equals(CREATE_DETAIL_PAGE_OPTIONS[1])) {
                dataSrcVar = getDetailVariable(inputs); 
            } else {
                dataSrcVar = "Variables/" + baseName + "_SelectedRowData";
            }
        } else {
            dataSrcVar = getViewVariable(inputs);
        }
        String curAssignmentAction = null;
        String autoInitialData = null;
        // By default the form is copied from the source variable, for example
        // "Variables/orders_UpdateIn=${Variables/orders_SelectedRowData}". Otherwise the
        // UpdateInitialData input is used as the right-hand side.
        if (inputs.getBoolean("UpdateAutoInitializeData", true)) {
            autoInitialData = "${" + dataSrcVar + "}";
        } else {
            autoInitialData = inputs.getString("UpdateInitialData", null);
        }
        
        curAssignmentAction = updateVariables + "=" + autoInitialData;
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", curAssignmentAction);
        curAction.setText("ActionType", "Assignment");
        
        // set the actions for initial data
        initialDataActionList.getBuilderInputs().setXml("Actions", actions);
        
        // invoke builder
        initialDataActionList.invokeBuilder();
        
        
        // create show update action as a client action
        String showUpdateActionName = baseName + "_show_update_page";
        // Initializes the form data first, so the update page opens with current values.
        ClientActionList showUpdateActionList = new ClientActionList(call, context);
        showUpdateActionList.setName(showUpdateActionName);

        // set the arguments to empty
        arguments = XmlUtil.create("top");
        showUpdateActionList.getBuilderInputs().setXml("Arguments", arguments);

        actions = XmlUtil.create("Actions");
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", baseName + "_SetInitialUpdateData");
        curAction.setText("ActionType", "");
        
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", baseName + UPDATE_PAGE_NAME_SUFFIX);
        curAction.setText("ActionType", "");
        
        // set the actions to show the update page
        showUpdateActionList.getBuilderInputs().setXml("Actions", actions);
        
        // invoke builder
        showUpdateActionList.invokeBuilder();
        
        
        // create the do update action
        initialDataActionList = new ActionList(call, context);
        initialDataActionList.setName(baseName + "_DoUpdate");

        // set the arguments to empty
        arguments = XmlUtil.create("top");
        initialDataActionList.getBuilderInputs().setXml("Arguments", arguments);

        actions = XmlUtil.create("Actions");
        
        // invoke the update method
        ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, updateMethodName);
        if (serviceOperation != null) {
            updateMethodName =  serviceOperation.getExecutionMethodName();
        }
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", updateMethodName);
        curAction.setText("ActionType", "");
        
        // With a column link, the saved data is copied back to the row or details variable, so the
        // details page shows the edited values.
        if (_createColumnLink) {
            // assign the update data to the selected row variable
            curAssignmentAction = dataSrcVar + "=" + "${" + updateVariables + "}";
            curAction = actions.addChildElement("Action");
            curAction.setText("ActionName", curAssignmentAction);
            curAction.setText("ActionType", "Assignment");
        }        
        
        // Invoke the refetch method if appropriate
        if (_createColumnLink) {
            // With a column link and RefetchData "onupdate", the results are fetched again so the
            // view page reflects the change. Without a column link, the default exit is
            // show_results, which already reruns the view method.
            String refetchWhen = inputs.getString("RefetchData", "onupdate");
            if (refetchWhen.equals("onupdate")) {
                curAction = actions.addChildElement("Action");
                curAction.setText("ActionName", baseName + "_FetchResults");
                curAction.setText("ActionType", "");
            }
        }
        
        // return to the link action, the detail page or the results
        String exitPage = inputs.getString("UpdateSuccessAction", null);
        // The UpdateSuccessAction input wins. Otherwise the exit is LinkAction or the details page
        // with a column link, and "<Name>_show_results" without one.
        if (exitPage == null) {
            if (_createColumnLink) {
                String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
                if (linkActionChoice.equals("action")) {
                    exitPage = inputs.getString("LinkAction", null);
                } else {
                    exitPage = baseName + DETAILS_PAGE_NAME_SUFFIX;
                }
            } else {
                exitPage = baseName + "_show_results";
            }
        }
        // The exit runs through setDeferredClientAction as a Method action, in the same way as
        // DoInput.
        String exitAction = "setDeferredClientAction(" + exitPage + ")";
        curAction = actions.addChildElement("Action");
        curAction.setText("ActionName", exitAction);
        curAction.setText("ActionType", "Method");
        
        // add the actions
        initialDataActionList.getBuilderInputs().setXml("Actions", actions);
        
        // invoke builder
        initialDataActionList.invokeBuilder();
  }

    /**
     * Only the part before the first slash names the variable, so "orders_UpdateIn/Order" checks
     * "orders_UpdateIn". A null name counts as missing.
     */
    private boolean checkVariableExists(String variableName, WebApp webApp) {
        if( variableName == null ) {
            return false;
        }
        
        // the variable name is the part before the first slash
        String varName = variableName;
        int index = variableName.indexOf( '/' );
        if (index != -1) {
            varName = variableName.substring(0, index);
        }
        Variable var = webApp.getVariable(varName);
        return var != null;
        
    }

    /**
     * Computes the same row path format as _locator but independently, since getInputValue may ask
     * before or without makeSelectRowAction. It passes a null call so no messages are added, and
     * true for createDetailPage so a row element can be found. Any failed step leaves the result
     * null.
     */
    private String getHighlightRow(BuilderInputs inputs, String baseName) {
        if (!StringUtil.isEmpty(_highlightRow)) {
            return _highlightRow;
        }
        String viewVariableInput = getViewVariable(inputs);
        if (!StringUtil.isEmpty(viewVariableInput)) {
            String dataFetchVarName = getViewVariableName(_webApp, viewVariableInput);
            Variable var = _webApp.getVariable(dataFetchVarName);
            if (var != null) {
                String schemaPath = var.getSchemaPath();

                int index = StringUtil.isEmpty(schemaPath) ? -1 : schemaPath.indexOf('/');
                if (index != -1) {
                    String schemaName = schemaPath.substring(0, index);
                    String rootName = schemaPath.substring(index + 1);
                    ElementPathData rowData = getRowElementPath(_webApp, null, dataFetchVarName, schemaName, rootName,
                            true);
                    if (rowData != null && rowData.hasChildElements()) {
                        String rowRefPath = rowData.getXPathRef();
                        // The same prefix removal as in makeSelectRowAction: for root
                        // "Result/Orders" the text "Result/" is removed from the row ref.
                        int pos = rootName.lastIndexOf('/');
                        if (pos >= 0) {
                            String prefix = rootName.substring(0, pos + 1);
                            rowRefPath = StringUtil.replace(rowRefPath, prefix, "");
                        }
                        _highlightRow = "[" + baseName + VIEW_PAGE_NAME_SUFFIX + "]"
                                + baseName + VIEW_PAGE_NAME_SUFFIX + "/" + rowRefPath;
                    }
                }
            }
        }
        return _highlightRow;
    }
    
    /**
     * Returns FALSE only for errors that should end Construction, and null when generation should
     * go on without a select-row action. Without a column link every failure returns null
     * silently. Because getRowElementPath returns null whenever createDetailPage is false, a
     * builder without a column link always gets null here.
     */
    private Boolean validateViewVariable(GenContext context, BuilderCall call, WebApp webApp, BuilderInputs inputs) {
        String viewVariable = getViewVariable(inputs);
        String viewPageSchemaVar = getViewVariableName(webApp, viewVariable);
        Variable schemaSourceVar = webApp.getVariable(viewPageSchemaVar);
        if (schemaSourceVar == null) {
            // A missing view variable adds an error when a column link is wanted. Construction
            // stops only for the "dataservice" choice with a DetailsMethod; that case also adds
            // the builder-order error.
            if (_createColumnLink) {
                String message = Messages.getString("ClientViewAndFormBuilder.ViewVariableMustExist");
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewPageSchemaVar));  

                String linkActionChoice = inputs.getString("LinkActionChoice", CREATE_DETAIL_PAGE_OPTIONS[1]);
                if (linkActionChoice.equals(CREATE_DETAIL_PAGE_OPTIONS[1]) && inputs.getString("DetailsMethod", null) != null) {
                	warnBuilderSync(call, inputs.getString("DetailsMethod", null));
                    return false;
                }
            }
            return null;
        }
        String schemaType = schemaSourceVar.getSchemaPath();
        if (schemaType == null) {
            if (_createColumnLink) {
                String message = Messages.getString("ClientViewAndFormBuilder.ViewVariableMustHaveSchemaPath");
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewPageSchemaVar));  

                return false;
            }
            return null;
        }     
        // The schema path must name both a schema and a root element, as in "ordersSchema/Orders",
        // or no row can be located.
        int index = schemaType.indexOf('/');
        if (index == -1) {
            if (_createColumnLink) {
                String message = Messages.getString("ClientViewAndFormBuilder.ViewVariableMustContainParentElement");
                call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, viewPageSchemaVar));  

                return false;
            }
            return null;
        } 
        String schemaName = schemaType.substring(0, index);
        String rootName = schemaType.substring(index + 1);
        
        // Stores the row element for makeSelectRowAction. A row without child elements is treated
        // like no row at all.
        _rowElementPathData = getRowElementPath(webApp, call, viewPageSchemaVar, schemaName, rootName, _createColumnLink);
        if ((_rowElementPathData == null) || !_rowElementPathData.hasChildElements()) {
            return null;
        }
        return Boolean.TRUE;
    }
    
    /**
     * Adds the builder-order error, formatted with the operation name, only for the first caller
     * in a call; later callers add nothing until doBuilderCall clears the flag.
     */
    private void warnBuilderSync(BuilderCall call, String serviceOperation) {
        if (!_warnBuilderSync) {
        	String msg = Messages.getString("ClientViewAndFormBuilder.BuilderOrder"); //$NON-NLS-1$
        	call.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, serviceOperation));
        	_warnBuilderSync = true;
        }
    }
    
}
