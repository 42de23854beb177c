/*
 * Imports a fixed base model through ImportedModelBuilder and steers its profiled inputs from the
 * user's page choices, for pages built over a PeopleSoft component. doBuilderCall runs once per
 * generation phase: Construction imports the model and checks the detail link tag against the
 * PeopleSoft access service, PostConstruction adds a hidden method that returns the search results
 * counter variable, and Validation clears a message and the sample-page inputs. getInputValue
 * overrides the superclass lookup so that names carrying INPUT_PREFIX get values computed from the
 * Create* flags. Each doBuilderCall stores the model name, builder call and web app in fields that
 * the helpers read later, so it must run before those helpers.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.psoft.PSAccess;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This builder generates a View and a Form based on a PeopleSoft component view.
 * It's based on the ImportedModelBuilder, and augments its behavior based on the user selections in the wizard UI.
 *
 * @see ImportedModelBuilder
 *
 */
public class PeopleSoftViewAndFormBuilder extends ImportedModelBuilder {

    /**
     * Loaded once when the class initializes; ResourceBundle.getBundle throws
     * MissingResourceException if no bundle by this name exists, and getMainActionList reads its
     * warning text from here.
     */
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.peoplesoft";
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
    /**
     * Written into the ModelName input on every phase, so each deferred call names the same base
     * model.
     */
    public static final String MODEL_NAME = "factory/portletbase/peoplesoft_view_base";
    /**
     * INPUT_PREFIX_LENGTH is computed from this value once, at class initialization, so assigning
     * a new prefix later does not change the length that getInputValue strips.
     */
    public static String INPUT_PREFIX = "portletbasePeopleSoft_";

    /**
     * Set from webApp.getModelName() in each doBuilderCall; getResourceBundleName uses it as the
     * first part of every bundle name.
     */
    private String thisModelName = null;

    // save for later to search the content
    private BuilderCall thisBuilderCall = null;
    /**
     * fixupArtifacts builds its AutomationHelper from this field, while thisBuilderCall receives
     * the warning that getMainActionList adds when no main page target exists.
     */
    private WebApp thisWebApp = null;

    // remove this prefix if it exists
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

    /**
     * The three input settings below run before the phase check, so the Construction call and both
     * deferred calls import with the same model name, profiling flag and unique pattern. A phase
     * name other than the three listed does nothing beyond those settings.
     */
    public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs) {
        thisModelName = webApp.getModelName();

        // save for later to search the content
        thisBuilderCall = builderCall;
        thisWebApp = webApp;

        // model to build
        inputs.setString("ModelName", MODEL_NAME);

        // use the profiled input values
        inputs.setBoolean("SetProfiledInputValues", true);

        // set the uniquePattern for the Element names that should not be changed
        inputs.setString("UniquePattern", "compIntfc");

        // The phase names are compared exactly with equals, so case matters.
        String phase = context.getGenerationPhase();

        // Construction phase
        if ("Construction".equals(phase)) {

            // call the super class to import the base model
            super.doBuilderCall(context, webApp, builderCall, inputs);

            // verify the link/tag combination
            verifyLinkChoice(builderCall, inputs);

            // continue work in defferred call
            context.deferBuilderCall("PostConstruction", builderCall);

        // PostConstruction phase
            } else if ("PostConstruction".equals(phase)) {

            // Fix up artifacts in the webApp object that can't be processed in the base model automation feature
            fixupArtifacts(context, webApp, builderCall, inputs);

            // continue work in defferred call
            context.deferBuilderCall("Validation", builderCall);

        // Validation phase
            } else if ("Validation".equals(phase)) {

            // clear some warning messages
            if (builderCall.getMessage(BuilderCall.SEVERITY_ERROR) != null) {
                builderCall.clearMessage(2);
            }

            // clear these inputs so their default behavior won't take place
            // (they are imposed by the base ImportedView model automation)
            inputs.setString("CreateSampleInputPage", null);
            inputs.setString("CreateSampleSearchResultsPage", null);
            inputs.setString("CreateSampleDetailPage", null);
            inputs.setString("CreateSampleEditPage", null);
        }
    }

    /**
     * Runs only when getCreateLinkToDetail says "true", that is, a search results page plus a
     * detail or edit page plus a non-blank link tag. It asks the service for the tags on the
     * search results page and adds only a warning, so the build goes on either way.
     */
    protected void verifyLinkChoice(BuilderCall builderCall, BuilderInputs inputs) {
        // check whether we should be logging a warning message about the link
        if ("true".equalsIgnoreCase(getCreateLinkToDetail(inputs))) {

            // get the data needed to call the access service
            String componentName = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.ComponentName, null));
            // Each value passes through suppressBlankString, and the null check below treats a
            // null result as missing data, in which case no service call is made.
            String findBehavior = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.FindBehavior, null));
            String linkTag = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.SearchResultsDetailLinkTag, null));

            // Catches everything, including the RuntimeException that getPSAccess throws when
            // connection properties can't be read, so a connection failure ends the check without
            // any message.
            try {
                // we got enough info to call the access service
                if (componentName != null && findBehavior != null && linkTag != null) {
                    PSAccess psAccess = getPSAccess(inputs);
                    // The connection opened by getPSAccess belongs to this method, and the finally
                    // block disconnects it whether the tag lookup returns or throws.
                    try {
                        List tagList = psAccess.getSearchResultsTagList(componentName, findBehavior);
                        // List.contains compares with equals, so the tag must match exactly,
                        // including case, for the warning to be skipped.
                        if (!tagList.contains(linkTag)) {
                            String value = "Link tag \"" + linkTag + "\" was not found on the search results page. ";
                            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, value);
                        }
                    } finally {
                        psAccess.disconnect();
                    }
                }

                // something odd with the component access service, forget the whole thing
            } catch (Exception ex) {}
        }
    }

    /**
     * Host, user and password go into inputProps only when non-blank;
     * PSAccess.getConnectionProperties then fills connectionProps from the connection file and
     * those values and returns an error message or null. A non-null message becomes a
     * RuntimeException. The caller gets an unconnected-to-disconnect PSAccess and must call
     * disconnect on it.
     */
    protected PSAccess getPSAccess(BuilderInputs inputs) {

        String connectionFile = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.ConnectionFile, null));

        String hostServer = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.HostServer, null));
        String userName = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.UserName, null));

        String password = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.Password, null));

        Properties connectionProps = new Properties();

        // Keys for blank inputs are left out, so inputProps holds only values the user actually
        // supplied.
        Properties inputProps = new Properties();
        if (hostServer != null) {
            inputProps.setProperty(Constants.HostServer, hostServer);
        }
        if (userName != null) {
            inputProps.setProperty(Constants.UserName, userName);
        }
        if (password != null) {
            inputProps.setProperty(Constants.Password, password);
        }

        String errorMessage = PSAccess.getConnectionProperties(connectionFile, connectionProps, inputProps);

        if (errorMessage != null) {
            throw new RuntimeException(errorMessage);
        }

        // Built from connectionProps as filled by getConnectionProperties; inputProps is not
        // passed on directly.
        PSAccess psAccess = new PSAccess(connectionProps);

        return psAccess;

    }

    /**
     * A null or empty name returns null without asking the superclass. A prefixed name is stripped
     * and matched case-insensitively against the computed inputs; any other prefixed name goes to
     * the superclass in its short form, and an unprefixed name goes to the superclass unchanged.
     * For example, "portletbasePeopleSoft_CancelAction" yields getCancelAction, while
     * "portletbasePeopleSoft_ComponentName" yields super.getInputValue(inputs, "ComponentName").
     */
    protected Object getInputValue(BuilderInputs inputs, String inputName) {

        Object result = null;

        // was anything input
        if (inputName != null && inputName.length() != 0) {

            // check this input to see if needs to be changed at all
            if (inputName.startsWith(INPUT_PREFIX)) {
                // The prefix "portletbasePeopleSoft_" is 22 characters, so
                // "portletbasePeopleSoft_MainActionList" becomes "MainActionList".
                String subInputName = inputName.substring(INPUT_PREFIX_LENGTH);

                if ("MainActionList".equalsIgnoreCase(subInputName)) {
                    result = getMainActionList(inputs);
                } else if ("CreateInputPageSubmit".equalsIgnoreCase(subInputName)) {
                    result = getCreateInputPageSubmit(inputs);
                } else if ("InputPageSubmitAction".equalsIgnoreCase(subInputName)) {
                    result = getInputPageSubmitAction(inputs);
                } else if ("InputPageVariable".equalsIgnoreCase(subInputName)) {
                    result = getInputPageVariable(inputs);
                } else if ("PostSaveAction".equalsIgnoreCase(subInputName)) {
                    result = getPostSaveAction(inputs);
                } else if ("CancelAction".equalsIgnoreCase(subInputName)) {
                    result = getCancelAction(inputs);
                } else if ("CreateLinkToDetail".equalsIgnoreCase(subInputName)) {
                    result = getCreateLinkToDetail(inputs);
                } else if ("CreateEditButton".equalsIgnoreCase(subInputName)) {
                    result = getCreateEditButton(inputs);
                } else if ("CreateCancelButton".equalsIgnoreCase(subInputName)) {
                    result = getCreateCancelButton(inputs);
                } else if ("LinkActionArguments".equalsIgnoreCase(subInputName)) {
                    result = getLinkActionArguments(inputs);
                } else if ("GenerateLabelResources".equalsIgnoreCase(subInputName)) {
                    result = getGenerateLabelResources(inputs);
                } else if ("InputPageResourceBundleName".equalsIgnoreCase(subInputName)) {
                    // The four bundle-name inputs pass the short name on so getResourceBundleName
                    // can choose its suffix from it.
                    result = getResourceBundleName(thisModelName, subInputName, inputs);
                } else if ("SearchResultsPageResourceBundleName".equalsIgnoreCase(subInputName)) {
                    result = getResourceBundleName(thisModelName, subInputName, inputs);
                } else if ("DetailPageResourceBundleName".equalsIgnoreCase(subInputName)) {
                    result = getResourceBundleName(thisModelName, subInputName, inputs);
                } else if ("EditPageResourceBundleName".equalsIgnoreCase(subInputName)) {
                    result = getResourceBundleName(thisModelName, subInputName, inputs);
                } else if ("EnableSearchResultsPaging".equalsIgnoreCase(subInputName)) {
                    result = getEnableSearchResultsPaging(inputs);
                } else if ("SearchResultsVariableName".equalsIgnoreCase(subInputName)) {
                    result = getSearchResultsVariableName(inputs);
                } else if ("CreateDetailBackButton".equalsIgnoreCase(subInputName)) {
                    result = getCreateDetailBackButton(inputs);
                } else if ("DetailBackAction".equalsIgnoreCase(subInputName)) {
                    result = getDetailBackAction(inputs);
                } else if ("CreateNewSearchButton".equalsIgnoreCase(subInputName)) {
                    result = getCreateNewSearchButton(inputs);

                    // this input has no dynamic behavior, use the short input name
                } else {
                    // The stripped name is passed on so the superclass looks up the profiled value
                    // under its short name.
                    inputName = subInputName;

                    // call the super class to get the original profiled value
                    result = super.getInputValue(inputs, inputName);
                }

                // nothing special to do with this input, just return the profiled value
            } else {

                // call the super class to get the original profiled value
                result = super.getInputValue(inputs, inputName);
            }
        }

        return result;
    }

    /**
     * Any parse exception yields null, which the XML-valued helpers then return as their input
     * value.
     */
    private IXml safeParse(String xmlString) {
        IXml xml = null;
        try {
            xml = XmlUtil.parseXml(xmlString);
        } catch (Exception ex) {
            xml = null;
        }
        return xml;
    }

    /**
     * With CreateMain set, the first selected page in the order input, search results, detail,
     * edit becomes the single action in the list; for example CreateMain plus search results and
     * detail gives compIntfc_ShowSearchResults. Without CreateMain the result is null and no
     * message is added.
     */
    private IXml getMainActionList(BuilderInputs inputs) {
        IXml result = null;

        boolean createMain = inputs.getBoolean(Constants.CreateMain, false);
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);

        if (createMain && createInputPage) {
            result = safeParse("<Actions><Action><ActionType /><ActionName>compIntfc_InputPage</ActionName></Action></Actions>");
        } else if (createMain && createSearchResultsPage) {
            result = safeParse("<Actions><Action><ActionType /><ActionName>compIntfc_ShowSearchResults</ActionName></Action></Actions>");
        } else if (createMain && createDetailPage) {
            result = safeParse("<Actions><Action><ActionType /><ActionName>compIntfc_ShowDetail</ActionName></Action></Actions>");
        } else if (createMain && createEditPage) {
            result = safeParse("<Actions><Action><ActionType /><ActionName>compIntfc_ShowEdit</ActionName></Action></Actions>");
        } else {
            if (createMain) {
                // no main chose warning
                String value = resourceBundle.getString("PeopleSoftViewAndFormBuilder.NoMainGenerated");
                // Uses the builder call stored by doBuilderCall, so this helper depends on
                // doBuilderCall having run first.
                thisBuilderCall.addMessage(BuilderCall.SEVERITY_WARNING, value);
            }
        }

        return result;
    }

    /**
     * True only when the input page exists and at least one of search results, detail or edit
     * exists for it to submit to.
     */
    private String getCreateInputPageSubmit(BuilderInputs inputs) {

        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);

        boolean result = createInputPage
                && (createSearchResultsPage || createDetailPage || createEditPage);

        return (result ? "true" : "false");
    }

    /**
     * Picks the submit target in the order search results, detail, edit; null when none is
     * selected, which is also exactly when getCreateInputPageSubmit returns "false".
     */
    private String getInputPageSubmitAction(BuilderInputs inputs) {

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);

        String result = null;
        if (createSearchResultsPage) {
            result = "compIntfc_ShowSearchResults";
        } else if (createDetailPage) {
            result = "compIntfc_ShowDetail";
        } else if (createEditPage) {
            result = "compIntfc_ShowEdit";
        }

        return result;
    }

    /**
     * Search results, or no target page at all, give the FindKeys variable; detail or edit without
     * search results give GetKeys. For example, detail plus edit only gives
     * Variables/compIntfc_GetKeys.
     */
    private String getInputPageVariable(BuilderInputs inputs) {
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);

        String result = null;
        if (createSearchResultsPage) {
            result = "Variables/compIntfc_FindKeys";
        } else if (createDetailPage) {
            result = "Variables/compIntfc_GetKeys";
        } else if (createEditPage) {
            result = "Variables/compIntfc_GetKeys";
        } else {
            result = "Variables/compIntfc_FindKeys";
        }

        return result;
    }

    /**
     * All three conditions must hold; the same answer gates the warning in verifyLinkChoice and
     * the method added in fixupArtifacts.
     */
    private String getCreateLinkToDetail(BuilderInputs inputs) {

        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        String linkTag = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.SearchResultsDetailLinkTag, null));

        boolean result = createSearchResultsPage
            && (createDetailPage || createEditPage)
            && linkTag != null;

        return (result ? "true" : "false");
    }

    /**
     * Detail wins over edit when both are selected; with neither the result is null. The XML maps
     * compIntfc_SaveEdits_Arg1 to the action that shows the chosen page.
     */
    private IXml getPostSaveAction(BuilderInputs inputs) {

        IXml result = null;

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);

        if (createDetailPage) {
            result = safeParse("<top><InputMapping><Name>compIntfc_SaveEdits_Arg1</Name><Value>compIntfc_ShowDetail</Value><Type>String</Type></InputMapping></top>");
        } else if (createEditPage) {
            result = safeParse("<top><InputMapping><Name>compIntfc_SaveEdits_Arg1</Name><Value>compIntfc_ShowEdit</Value><Type>String</Type></InputMapping></top>");
        }

        return result;
    }

    /**
     * Targets are tried in the order detail, search results, input, edit, and with none selected
     * the result is an empty string rather than null. CreateMain is read but plays no part in the
     * choice.
     */
    private String getCancelAction(BuilderInputs inputs) {

        String result = null;

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        boolean createMain = inputs.getBoolean(Constants.CreateMain, false);

        if (createDetailPage) {
            result = "compIntfc_ShowDetail";
        } else if (createSearchResultsPage) {
            result = "compIntfc_ShowSearchResults";
        } else if (createInputPage) {
            result = "compIntfc_InputPage";
        } else if (createEditPage) {
            result = "compIntfc_EditPage";
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Detail alone or edit alone both give "false".
     */
    private String getCreateEditButton(BuilderInputs inputs) {

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);

        // edit button should exist when detail is chose, they came as a pair
        boolean result = createDetailPage && createEditPage;

        return (result ? "true" : "false");
    }

    /**
     * A cancel button needs the edit page plus at least one other page or main to leave to.
     */
    private String getCreateCancelButton(BuilderInputs inputs) {

        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createMain = inputs.getBoolean(Constants.CreateMain, false);

        boolean result = createEditPage && (createDetailPage || createSearchResultsPage || createInputPage || createMain);

        return (result ? "true" : "false");
    }

    /**
     * Matches find behavior case-insensitively: all gives Detail, keys gives FindKeys, toplevel
     * gives TopLevelDetail, and anything else, including null, gives null.
     */
    private String getSearchResultsName(String findBehavior) {
        String result = null;

        if ("all".equalsIgnoreCase(findBehavior)) {
            result = "Detail";
        } else if ("keys".equalsIgnoreCase(findBehavior)) {
            result = "FindKeys";
        } else if ("toplevel".equalsIgnoreCase(findBehavior)) {
            result = "TopLevelDetail";
        }

        return result;
    }

    /**
     * With findBehavior "all" and name "Dept" the result is
     * [Dept_SearchResultsPage]Dept_SearchResultsPage/SearchResults/Detail. When
     * getSearchResultsName returns null, StringBuffer.append writes the text "null" as the last
     * path part.
     */
    private String getSearchResultsPageDFMSelector(String name, String findBehavior) {
        String result = null;

        // select the correct name for the child of SearchResultsPage object that is the user's choice
        String page = getSearchResultsName(findBehavior);

        // build the DFM selector for the search results with let say name="Employee" and findBehavior="Keys"
        // [Employee_SearchResultsPage]Employee_SearchResultsPage/SearchResults/FindKeys
        result = new StringBuffer()
            .append("[").append(name).append("_SearchResultsPage]")
            .append(name).append("_SearchResultsPage")
            .append("/SearchResults").append("/").append(page)
            .toString();

        return result;
    }

    /**
     * Builds two mappings for compIntfc_ShowDetailAfterSearch: Arg1, typed int, is the literal
     * reference ${MethodCall/compIntfc_ResolveCounterVar}, and Arg2 is the next page action.
     * findBehavior is read but does not affect the XML.
     */
    private IXml getLinkActionArguments(BuilderInputs inputs) {
        IXml result = null;

        String findBehavior = inputs.getString(Constants.FindBehavior, null);

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createEditPage = inputs.getBoolean(Constants.CreateEditPage, false);

        // always just use the variable, it is simpler to maintain
        String counterVariableValue = "${" + "MethodCall" + "/" + "compIntfc_ResolveCounterVar"+ "}";
        // Stays empty when neither detail nor edit is selected, giving an empty Value element for
        // Arg2.
        String nextPage = "";

        if (createDetailPage) {
            nextPage = "compIntfc_ShowDetail";
        } else if (createEditPage) {
            nextPage = "compIntfc_ShowEdit";
        }

        StringBuffer xmlString = new StringBuffer();
        xmlString.append(
            "<top>" +
                "<InputMapping>" +
                    "<Name>compIntfc_ShowDetailAfterSearch_Arg1</Name>" +
                    "<Value>" + counterVariableValue + "</Value>" +
                    "<Type>int</Type>" +
                "</InputMapping>" +
                "<InputMapping>" +
                    "<Name>compIntfc_ShowDetailAfterSearch_Arg2</Name>" +
                    "<Value>" + nextPage + "</Value>" +
                    "<Type>String</Type>" +
                "</InputMapping>" +
            "</top>");

        result = safeParse(xmlString.toString());

        return result;
    }

    /**
     * Returns "true" in every case.
     */
    private String getGenerateLabelResources(BuilderInputs inputs) {

        boolean result = true;

        return (result ? "true" : "false");
    }

    /**
     * Returns null unless the model name, input name, inputs, Name and ComponentName are all
     * present; Name and ComponentName are not blank-suppressed here. For example, model
     * "sample/models/Orders", Name "Emp", ComponentName "EMPLOYEE" and input
     * DetailPageResourceBundleName give sample_models_Orders_Emp_EMPLOYEE_long, while the search
     * results input ends in _short.
     */
    private String getResourceBundleName(String modelName, String inputName, BuilderInputs inputs) {
        String result = null;

        if (modelName != null && inputName != null && inputs != null) {
            String name = inputs.getString(Constants.Name, null);
            String componentName = inputs.getString(Constants.ComponentName, null);

            if (name != null && componentName != null) {
                String suffix = "_long";
                if ("SearchResultsPageResourceBundleName".equalsIgnoreCase(inputName)) {
                    suffix = "_short";
                }

                // create the unique bundle name
                result = new StringBuffer()
                    .append(modelName).append("_")
                    .append(name).append("_")
                    .append(componentName).append(suffix)
                    .toString();

                // replace bad characters
                result = result.replace('/', '_').replace('\\', '_');
            }
        }

        return result;
    }

    /**
     * Paging counts only when a search results page is built, whatever the paging flag says.
     */
    private String getEnableSearchResultsPaging(BuilderInputs inputs) {

        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean enableSearchResultsPaging = inputs.getBoolean(Constants.EnableSearchResultsPaging, false);

        boolean result = createSearchResultsPage && enableSearchResultsPaging;

        return (result ? "true" : "false");
    }

    /**
     * Follows the paging answer, so a paging flag without a search results page still selects
     * compIntfc_SearchResults.
     */
    private String getSearchResultsVariableName(BuilderInputs inputs) {
        boolean enablePaging = "true".equalsIgnoreCase(getEnableSearchResultsPaging(inputs));

        String result = enablePaging? "Variables/compIntfc_PagingAssistantData" : "Variables/compIntfc_SearchResults";

        return result;
    }

    /**
     * True only when the detail page has a page to go back to; getDetailBackAction then prefers
     * search results over the input page.
     */
    private String getCreateDetailBackButton(BuilderInputs inputs) {
        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);

        boolean result = createDetailPage && (createInputPage || createSearchResultsPage);

        return (result ? "true" : "false");
    }

    /**
     * Stays an empty string when the detail page is off or neither search results nor input page
     * is selected.
     */
    private String getDetailBackAction(BuilderInputs inputs) {
        String result = "";

        boolean createDetailPage = inputs.getBoolean(Constants.CreateDetailPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);

        if (createDetailPage && createSearchResultsPage) {
            result = "compIntfc_ShowSearchResults";
        } else if (createDetailPage && createInputPage) {
            result = "compIntfc_InputPage";
        }

        return result;
    }

    /**
     * The new search button needs both the input page and the search results page.
     */
    private String getCreateNewSearchButton(BuilderInputs inputs) {
        boolean createInputPage = inputs.getBoolean(Constants.CreateInputPage, false);
        boolean createSearchResultsPage = inputs.getBoolean(Constants.CreateSearchResultsPage, false);

        boolean result = createInputPage && createSearchResultsPage;

        return (result ? "true" : "false");
    }

    /**
     * Called only in PostConstruction, after the base model has been imported. It returns early
     * when Name or FindBehavior is blank, then looks up the search results element by its
     * selector; only a Container with the detail link enabled gets a hidden Name_ResolveCounterVar
     * method. The search uses thisWebApp while addMethod uses webApp; both are the same object
     * here because doBuilderCall stores webApp before calling this.
     */
    private void fixupArtifacts(GenContext context, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs) {

        // get parms needed to locate the search results page
        String name = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.Name, null));
        String findBehavior = PeopleSoftCIAccessBuilder.suppressBlankString(inputs.getString(Constants.FindBehavior, null));
        if (name == null || findBehavior == null) {
            return;
        }

        // when everything goes right it should always be something like:
        // [Employee_SearchResultsPage]Employee_SearchResultsPage/SearchResults/Detail
        String dfmSearch = getSearchResultsPageDFMSelector(name, findBehavior);

        // check whether the user jumped through the right hoops to get a container available
        AutomationHelper helper = new AutomationHelper(thisWebApp);
        // A null result or any element that is not a Container fails the instanceof check below,
        // and nothing is added.
        Element element = helper.findElement(dfmSearch);

        // looks good, different findBehaviors have container, try to cast as one to get the counter var
        if (element instanceof Container) {
            Container container = (Container) element;

            // get the counter variable if it is named
            String counterVar = container.getCounterVarName();

            // get the paging assistnat if it is named
            String pagingVar = container.getPagingAssistantName();

            // check if the link is to be created
            if ("true".equalsIgnoreCase(getCreateLinkToDetail(inputs))) {

                StringBuffer code = new StringBuffer();

                // add the method to fetch back the counterVar based on the name
                Method resolveCounterVarMethod = webApp.addMethod(name + "_ResolveCounterVar");
                // The body is source text; with a counter variable named "row" it reads { return
                // webAppAccess.getVariables().getObject("row"); }, and a null name is written as
                // the text null inside the quotes.
                code.append("{\n  return webAppAccess.getVariables().getObject(\"");
                code.append(counterVar).append("\");\n}");

                resolveCounterVarMethod.setBody(code.toString());
                resolveCounterVarMethod.setReturnType("Object");
                ((WebAppObject) resolveCounterVarMethod).setHidden(true);
            }
        }
    }

    /**
     * Constants for this builder.
     *
     */
    public interface Constants {

        /**
         * Input names used as keys for BuilderInputs lookups; Name also prefixes the added method,
         * the search results selector and the bundle names.
         */
        String Name = "Name";

        // connection
        String HostServer = "HostServer";
        String UserName = "UserName";
        String RuntimeCredentials = "RuntimeCredentials";
        String Password = "Password";
        String ComponentName = "ComponentName";
        String ConnectionFile = "ConnectionFile";
        /**
         * getSearchResultsName recognizes the values all, keys and toplevel, in any case.
         */
        String FindBehavior = "FindBehavior";
        String ExecutionUserName = "ExecutionUserName";
        String GetBehavior = "GetBehavior";
        String ExecutionPassword = "ExecutionPassword";

        // Input Page
        String CreateInputPage = "CreateInputPage";
        String InputPageURL = "InputPageURL";
        String InputPageHTMLTemplateFile = "InputPageHTMLTemplateFile";
        String InputPageUIFromSchema = "InputPageUIFromSchema";

        String CreateInputPageSubmit = "CreateInputPageSubmit";
        String InputPageSubmitAction = "InputPageSubmitAction";
        String InputPageVariable = "InputPageVariable";

        // Detail Page
        String CreateDetailPage = "CreateDetailPage";
        String DetailPageURL = "DetailPageURL";
        String DetailPageHTMLTemplateFile = "DetailPageHTMLTemplateFile";
        String DetailPageUIFromSchema = "DetailPageUIFromSchema";

        // Search Results Page
        String CreateSearchResultsPage = "CreateSearchResultsPage";
        String SearchResultsPageURL = "SearchResultsPageURL";
        String SearchResultsHTMLTemplateFile = "SearchResultsHTMLTemplateFile";
        String SearchResultsPageUIFromSchema = "SearchResultsPageUIFromSchema";
        /**
         * Checked against the service's tag list in verifyLinkChoice and required for the detail
         * link.
         */
        String SearchResultsDetailLinkTag = "SearchResultsDetailLinkTag";

        String CreateLinkToDetail = "CreateLinkToDetail";
        String LinkActionArguments = "LinkActionArguments";

        // Edit Page
        String CreateEditButton = "CreateEditButton";
        String CreateEditPage = "CreateEditPage";
        String EditPageURL = "EditPageURL";
        String EditPageHTMLTemplateFile = "EditPageHTMLTemplateFile";
        String EditPageUIFromSchema = "EditPageUIFromSchema";

        String PostSaveAction = "PostSaveAction";
        String CreateCancelButton = "CreateCancelButton";
        String CancelAction = "CancelAction";

        // Home Page
        String CreateMain = "CreateMain";
        /**
         * Same text as the suffix that getInputValue matches after stripping the prefix.
         */
        String MainActionList = "MainActionList";

        // Label
        String GenerateLabelResources = "GenerateLabelResources";
        String InputPageResourceBundleName = "InputPageResourceBundleName";
        String SearchResultsPageResourceBundleName = "SearchResultsPageResourceBundleName";
        String DetailPageResourceBundleName = "DetailPageResourceBundleName";
        String EditPageResourceBundleName = "EditPageResourceBundleName";

        // Sample messaging
        String CreateSampleInputPage = "CreateSampleInputPage";
        /**
         * The Validation phase clears these sample inputs using the same names written as
         * literals.
         */
        String CreateSampleSearchResultsPage = "CreateSampleSearchResultsPage";
        String CreateSampleDetailPage = "CreateSampleDetailPage";
        String CreateSampleEditPage = "CreateSampleEditPage";
        String CreateSampleMessage = "CreateSampleMessage";

        // Search Results
        String EnableSearchResultsPaging = "EnableSearchResultsPaging";
        String DataPagingPageSize = "DataPagingPageSize";
        String SearchResultsVariableName = "SearchResultsVariableName";

        String CreateDetailBackButton = "CreateDetailBackButton";
        String DetailBackAction = "DetailBackAction";
        String CreateNewSearchButton = "CreateNewSearchButton";

    } // interface Constants

}
