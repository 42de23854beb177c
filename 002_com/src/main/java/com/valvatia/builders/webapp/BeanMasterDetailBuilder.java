/*
 * Builds a master/detail bean interface: a main page listing a bean collection, plus optional
 * view, edit and create pages and a delete action, each page coming from an imported page URL or
 * an existing page. doBuilderCall checks the user's inputs and hands the Construction phase to the
 * superclass. It then defers itself to the Validation phase to hide the helper variables, methods
 * and action lists. Inputs whose names start with ProfiledInputs.INPUT_PREFIX are answered by
 * getInputValue as enable flags, names derived from the builder Name, page-location XML or
 * generated Java method bodies. Those bodies call one another by the derived names, so the name
 * getters and body builders must stay in step.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Nearly every helper name is the builder input Name plus a fixed suffix; for Name "orders" these
 * include "orders_mainPage", "orders_delete" and "pa_orders_reset". One getter feeds the derived
 * input, the generated bodies that call the helper, and hideClutter. A suffix changed in a getter
 * therefore reaches all three places, while a name written out literally elsewhere would no longer
 * match.
 */
public class BeanMasterDetailBuilder extends ImportedModelBuilder {
    // constants
    private static final String BEANCURDS_RETRIEVER_FULL = "com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever"; //$NON-NLS-1$

	private static final String BEANCURDS_RETRIEVER = "BeanCollectionDataRetriever";
    /**
     * Variable name that hideClutter hides in the Validation phase, alongside the per-builder
     * helpers.
     */
    private static final String BEANCURDS_LJO = "bcMethods";
    /**
     * Static helper the generated delete body calls as getObject(Integer id, Iterator) to pick the
     * collection element for the given id.
     */
    private static final String GET_OBJECT_METHOD = "com.valvatia.methods.CollectionUtil.getObject";
    private static final String DISABLED = "Disable";
    private static final String ENABLED = "Enable";

    /**
     * Short names of the derived inputs. A full input name is INPUT_PREFIX followed by one of
     * these values, for example "portletbase_beancrud_EditEnabled". getMyInputValue strips the
     * prefix and compares the rest with these values by exact, case-sensitive equals. The string
     * value, not the field name, is what must match, so VIEW_IMPORTED_PAGE_URL matches only
     * "viewPageImportedPageURL".
     */
    public interface ProfiledInputs {
        String COLLECTION_DATA_PAGE_DATASOURCE = "CollectionDataPageDataSource"; //$NON-NLS-1$

        /**
         * Resolves to the builder Name itself. The view, edit and create data pages get Name plus
         * "View", "Edit" or "Create", so Name "orders" gives "orders", "ordersView", "ordersEdit"
         * and "ordersCreate".
         */
        String COLLECTION_DATA_PAGE_NAME = "CollectionDataPageName"; //$NON-NLS-1$

        String VIEW_DATA_PAGE_NAME = "ViewDataPageName"; //$NON-NLS-1$

        String EDIT_DATA_PAGE_NAME = "EditDataPageName"; //$NON-NLS-1$

        String CREATE_DATA_PAGE_NAME = "CreateDataPageName"; //$NON-NLS-1$

        /**
         * Resolves to the user's "CollectionImportedPageURL" input unchanged, default empty. The
         * view, edit and create URLs read "ViewImportedPageURL", "EditImportedPageURL" and
         * "CreatePageImportedPageURL".
         */
        String COLLECTION_IMPORTED_PAGE_URL = "CollectionImportedPageURL";

        /**
         * Resolves to "Enable" when MainPageSource is anything other than "existing", that is when
         * the main page comes from the imported URL, and to "Disable" when an existing page is
         * used. The view, edit and create variants also require their feature to be allowed.
         */
        String DISABLE_MAIN_IMPORTED_PAGE = "DisableMainImportedPage";

        String DISABLE_CREATE_IMPORTED_PAGE = "DisableCreateImportedPage";

        String VIEW_IMPORTED_PAGE_URL = "viewPageImportedPageURL";

        String CREATE_IMPORTED_PAGE_URL = "createPageImportedPageURL";

        String EDIT_IMPORTED_PAGE_URL = "editPageImportedPageURL";

        String DISABLE_VIEW_IMPORTED_PAGE = "DisableViewImportedPage";

        String DISABLE_EDIT_IMPORTED_PAGE = "DisableEditImportedPage";

        /**
         * Resolves to the "CollectionDisplayLocation" input with default "data"; the view, edit
         * and create display locations default to "data2" instead.
         */
        String COLLECTION_PAGE_DISPLAY_LOCATION = "CollectionPageDisplayLocation"; //$NON-NLS-1$

        String VIEW_PAGE_DISPLAY_LOCATION = "ViewPageDisplayLocation"; //$NON-NLS-1$

        String EDIT_PAGE_DISPLAY_LOCATION = "EditPageDisplayLocation"; //$NON-NLS-1$

        String CREATE_PAGE_DISPLAY_LOCATION = "CreatePageDisplayLocation"; //$NON-NLS-1$

        /**
         * Its value is also the name of the user's boolean paging input, but as a derived input it
         * resolves to the string "Enable" or "Disable".
         */
        String COLLECTION_DO_PAGING = "DoDataPaging"; //$NON-NLS-1$

        String COLLECTION_PAGING_BUTTONS_TAG = "CollectionPagingButtonsTag"; //$NON-NLS-1$

        /**
         * Resolves to the "RowsPerPage" input as a String, default "5", passed on without parsing
         * or range checks.
         */
        String COLLECTION_PAGE_PAGE_SIZE = "CollectionPageSize"; //$NON-NLS-1$

        /**
         * Resolves to "pa_" plus the builder Name, for example "pa_orders". The retriever
         * ("pa_ordersBeanRetriever"), init method ("pa_orders_initRetriever"), reset method
         * ("pa_orders_reset") and data source ("pa_ordersData") names all extend this string.
         */
        String COLLECTION_PA_NAME = "CollectionPAName";

        String COLLECTION_PA_RETRIEVER_LJO_NAME = "CollectionPARetrieverLJOName";

        String COLLECTION_INIT_RETRIEVER_METHOD_NAME = "CollectionInitRetrieverMethodName";

        /**
         * Resolves to "pa_<Name>_reset". The generated save and save-for-create bodies call it
         * unconditionally. Its body only does work when paging is on, so those calls need no
         * paging check of their own.
         */
        String COLLECTION_PA_RESET_METHOD_NAME = "paResetMethodName";

        String COLLECTION_PA_RESET_METHOD_BODY = "paResetMethodBody";

        String COLLECTION_INIT_RETRIEVER_METHOD_BODY = "CollectionInitRetrieverMethodBody";

        /**
         * Resolves to a ${Java/...} expression giving the hashCode of the current view object. The
         * delete body matches objId against hashCode values, so this is how delete-from-view names
         * the shown object.
         */
        String DELETE_FROM_VIEW_ARG = "DeleteFromViewArg"; //$NON-NLS-1$

        /**
         * Resolves to "[<main page>]<data page>/<short class>/<short class>___ID". For Name
         * "orders", Classname "app.model.Order" and an imported main page, that is
         * "[orders_mainPage]orders/Order/Order___ID".
         */
        String COLLECTION_ID_DFM_FIELDNAME = "CollectionIdDFMFieldname";

        String CREATE_ID_DFM_FIELDNAME = "createIdDFMFieldName";

        String COLLECTION_EDIT_LINK_DFM = "CollectionEditLinkDFM";

        String VIEW_ID_DFM_FIELDNAME = "ViewIdDFMFieldname";

        String EDIT_ID_DFM_FIELDNAME = "EditIdDFMFieldName";

        String COLLECTION_DO_VIEW_PAGE_LOCATION = "CollectionDoViewPageLocation"; //$NON-NLS-1$

        String COLLECTION_DO_EDIT_PAGE_LOCATION = "CollectionDoEditPageLocation"; //$NON-NLS-1$

        String COLLECTION_DO_DELETE_PAGE_LOCATION = "CollectionDoDeletePageLocation"; //$NON-NLS-1$

        /**
         * Resolves to a Boolean, not a string: Boolean.valueOf of the "MakeUIFromAttributes"
         * input. Only "true" in any letter case gives TRUE, and the empty default gives FALSE.
         */
        String MAKE_UI_FROM_BEAN_ATTRIBUTES = "MakeUIFromBeanAttributes"; //$NON-NLS-1$

        String COLLECTION_DELETE_LINK_DFM = "CollectionDeleteLinkDFM";

        String COLLECTION_DELETE_CONTROL_TYPE = "CollectionDeleteControlType";

        String COLLECTION_VIEW_LINK_COLNAME = "CollectionViewlinkColname";

        String VIEW_OBJ_ACCESSOR_METHODNAME = "ViewObjAccessorMethodname"; //$NON-NLS-1$

        /**
         * Resolves to the "DetailClassName" input, or to the master's full "Classname" when that
         * input is empty. The view object class therefore equals the master class unless a detail
         * class is given.
         */
        String VIEW_OBJ_CLASSNAME = "ViewObjClassname"; //$NON-NLS-1$

        String MASTER_OBJ_CLASSNAME = "MasterObjClassname"; //$NON-NLS-1$

        String VIEW_ACCESSORS_ENABLED = "ViewDetailAccessorsEnabled"; //$NON-NLS-1$

        /**
         * Resolves to "Disable" whatever the other inputs are.
         */
        String ENABLE_SUPERMODEL_MAIN = "enableSupermodelMain"; //$NON-NLS-1$

        String DCM_CONTAINER_FIELD = "DCMContainerField";

        /**
         * Resolves to a ${Java/...} expression giving the hashCode of the loop variable
         * "<ShortClass>LoopVar", for example "OrderLoopVar". That number is the objId the fetch
         * and delete bodies later look for.
         */
        String COLLECTION_LINK_OBJ_ID = "CollectionLinkObjId";

        String COLLECTION_MAIN_PAGE_NAME = "CollectionMainPageName";

        String COLLECTION_VIEW_PAGE_NAME = "CollectionViewPageName";

        String COLLECTION_CREATE_PAGE_NAME = "CollectionCreatePageName"; //$NON-NLS-1$

        String COLLECTION_EDIT_PAGE_NAME = "CollectionEditPageName";

        String COLLECTION_DO_VIEW_AL_NAME = "CollectionDoViewALName";

        String COLLECTION_DO_SAVE_AL_NAME = "CollectionDoSaveALName";

        String COLLECTION_DO_EDIT_AL_NAME = "CollectionDoEditALName";

        String COLLECTION_DO_CREATE_AL_NAME = "CollectionDoCreateALName"; //$NON-NLS-1$

        String COLLECTION_DO_SAVE_FOR_CREATE_AL_NAME = "CollectionDoSaveForCreateALName";

        String COLLECTION_DO_VIEW_TAG_NAME = "CollectionDoViewTagName";

        String VIEW_GET_COLLECTION_METHOD_NAME = "ViewGetCollectionMethodName";

        String VIEW_GET_COLLECTION_METHOD_BODY = "ViewGetCollectionMethodBody";

        /**
         * Resolves to call text such as "orders_fetchSelectedObject(${Arguments/objId},
         * orders_viewObject,orders_masterObject)". It passes the clicked row's id and the view and
         * master variable names.
         */
        String VIEW_DOVIEW_AL_FETCH_ACTION = "ViewDoViewALFetchAction"; //$NON-NLS-1$

        String VIEW_OBJECT_LJO_NAME = "ViewObjectLJOName";

        String MASTER_OBJECT_LJO_NAME = "MasterObjectLJOName";

        String VIEW_FETCH_SELECTED_OBJECT2_METHOD_NAME = "ViewFetchSelectedObject2MethodName";

        String VIEW_FETCH_SELECTED_OBJECT2_METHOD_BODY = "ViewFetchSelectedObject2MethodBody";

        String VIEW_FETCH_SELECTED_OBJECT_METHOD_NAME = "ViewFetchSelectedObjectMethodName";

        String VIEW_FETCH_SELECTED_OBJECT_METHOD_BODY = "ViewFetchSelectedObjectMethodBody";

        String COLLECTION_PAGING_BUTTONS_NAME = "PagingButtonsName";

        String PAGING_BUTTONS_PAGE_LOCATION = "PagingButtonsPageLocation";

        String DO_SAVE_METHOD_BODY = "DoSaveMethodBody";

        String DO_SAVE_FOR_CREATE_METHOD_BODY = "DoSaveForCreateMethodBody";

        /**
         * Both clear-errors names are "clear_" plus the page name plus "_Errors", for example
         * "clear_orders_createPage_Errors" and "clear_orders_editPage_Errors". With an existing
         * page, that page's name takes the place of the generated one.
         */
        String CLEAR_CREATE_PAGE_ERRORS_METHOD_NAME = "clearCreatePageErrorsMethodName";

        String CLEAR_EDIT_PAGE_ERRORS_METHOD_NAME = "clearEditPageErrorsMethodName";

        String DELETE_ENABLED = "DeleteEnabled";

        String CONFIRM_DELETE = "ConfirmDelete";

        String CONFIRM_DELETE_FROM_VIEW = "ConfirmDeleteFromView";

        String DELETE_FROM_TABLE_ENABLED = "DeleteFromTableEnabled";

        String DELETE_METHOD_NAME = "DeleteMethodName";

        String DELETE_METHOD_BODY = "DeleteMethodBody";

        /**
         * Resolves to "<Name>_delete(${Arguments/objId})", for example
         * "orders_delete(${Arguments/objId})", which calls the generated delete method with the id
         * passed to the action.
         */
        String DELETE_ACTION = "DeleteActionListDeleteAction";

        String DELETE_ACTIONLIST_NAME = "DeleteActionListName";

        /**
         * Resolves to the "ActionAfterDelete" input, or to the main page name when that input is
         * empty.
         */
        String ACTION_AFTER_DELETE = "ActionAfterDelete";

        String COLLECTION_DO_EDIT_FROM_BUTTON_AL_NAME = "CollectionDoEditFromButtonALName";

        String COLLECTION_DO_CREATE_FROM_BUTTON_AL_NAME = "CollectionDoCreateFromButtonALName";

        String COLLECTION_DO_VIEW_FROM_EDIT_PAGE_NAME = "CollectionDoViewFromEditPageName";

        /**
         * Resolves to "<Name>_editPage_SaveData" even when an existing edit page is used. The
         * create counterpart is the create page name plus "_SaveData", for example
         * "newOrder_SaveData" for an existing create page "newOrder".
         */
        String APPLY_UPDATES_METHOD_NAME = "ApplyUpdatesMethodName";

        String APPLY_UPDATES_METHOD_BODY = "applyUpdatesMethodBody";

        String VIEW_ENABLED = "ViewEnabled";

        String EDIT_ENABLED = "EditEnabled";

        String EDIT_FROM_VIEW_ENABLED = "EditFromViewEnabled";

        String CREATE_ENABLED = "CreateEnabled";

        /**
         * Resolves to the "SaveErrorAction" input, or to the null method name when it is empty.
         * SAVE_ERROR_HANDLER_ENABLED reads the same input, so the handler is "Enable" exactly when
         * this is a user-given action.
         */
        String DO_SAVE_ERROR_ACTION = "doSaveErrorAction";

        String DO_SAVE_FOR_CREATE_ERROR_ACTION = "doSaveForCreateErrorAction";

        String PRE_APPLY_METHOD_NAME = "preApplyMethodName";

        String POST_APPLY_METHOD_NAME = "postApplyMethodName";

        String PRE_APPLY_MC_NAME = "preApplyMCName";

        String POST_APPLY_MC_NAME = "postApplyMCName";

        String PRE_APPLY_CREATE_MC_NAME = "preApplyCreateMCName";

        String POST_APPLY_CREATE_MC_NAME = "postApplyCreateMCName";

        String APPLY_UPDATES_CREATE_METHOD_NAME = "ApplyUpdatesCreateMethodName";

        String PRE_APPLY_METHOD_NAME_CREATE = "preApplyCreateMethodName";

        String POST_APPLY_METHOD_NAME_CREATE = "postApplyCreateMethodName";

        String ASSIGN_INSTANTIATE_METHOD_NAME = "assignInstantiatedObjMethodName"; //$NON-NLS-1$

        String ASSIGN_INSTANTIATE_METHOD_BODY = "assignInstantiatedObjMethodBody"; //$NON-NLS-1$

        /**
         * Resolves to "<Name>_nullMethod", the fallback for pre/post-apply hooks and save error
         * actions the user leaves empty.
         */
        String NULL_METHOD_NAME = "NullMethodName";

        String EDIT_FROM_VIEW_TAG = "editFromViewTag";

        String SAVE_FROM_EDIT_TAG = "saveOnEditPageTagName";

        String GET_CURRENT_OBJECT = "GetCurrentObject";

        String SAVE_ERROR_HANDLER_ENABLED = "saveErrorHandlerEnabled";

        String CREATE_ERROR_HANDLER_ENABLED = "createErrorHandlerEnabled";

        String BACK_FROM_VIEW_LINK_ENABLED = "BackFromViewLinkEnabled";

        /**
         * Both members of each LINK_ENABLED/BUTTON_ENABLED pair resolve to "Disable" when their
         * feature is off. When it is on, the button is "Enable" if UseLinksNotButtons is "buttons"
         * (its default) and the link is "Enable" otherwise, so at most one of the pair is on.
         */
        String BACK_FROM_VIEW_BUTTON_ENABLED = "BackFromViewButtonEnabled";

        String BACK_FROM_VIEW_BUTTON_LABEL = "BackFromViewButtonLabel";

        /**
         * Button page locations resolve to parsed SimplePageLocation XML naming a page and a tag;
         * here they are the view page and the "BackFromViewTagName" input, default "back".
         */
        String BACK_FROM_VIEW_BUTTON_PAGE_LOCATION = "BackFromViewButtonPageLocation";

        String EDIT_FROM_VIEW_LINK_ENABLED = "EditFromViewLinkEnabled";

        String EDIT_FROM_VIEW_BUTTON_ENABLED = "EditFromViewButtonEnabled";

        String EDIT_FROM_VIEW_BUTTON_LABEL = "EditFromViewButtonLabel";

        String EDIT_FROM_VIEW_BUTTON_PAGE_LOCATION = "EditFromViewButtonPageLocation";

        String DELETE_FROM_VIEW_LINK_ENABLED = "DeleteFromViewLinkEnabled";

        String DELETE_FROM_VIEW_BUTTON_ENABLED = "DeleteFromViewButtonEnabled";

        String DELETE_FROM_VIEW_BUTTON_LABEL = "DeleteFromViewButtonLabel";

        String DELETE_FROM_VIEW_BUTTON_PAGE_LOCATION = "DeleteFromViewButtonPageLocation";

        String BACK_FROM_EDIT_LINK_ENABLED = "BackFromEditLinkEnabled";

        String BACK_FROM_EDIT_BUTTON_ENABLED = "BackFromEditButtonEnabled";

        String BACK_FROM_EDIT_BUTTON_LABEL = "BackFromEditButtonLabel";

        String BACK_FROM_EDIT_BUTTON_PAGE_LOCATION = "BackFromEditPageLocation";

        String CANCEL_FROM_EDIT_LINK_ENABLED = "CancelEditLinkEnabled";

        String CANCEL_FROM_EDIT_BUTTON_ENABLED = "CancelEditButtonEnabled";

        String CANCEL_FROM_EDIT_BUTTON_LABEL = "CancelEditButtonLabel";

        String CANCEL_FROM_EDIT_BUTTON_PAGE_LOCATION = "CancelEditPageLocation";

        String SAVE_FROM_EDIT_LINK_ENABLED = "SaveFromEditLinkEnabled";

        String SAVE_FROM_EDIT_BUTTON_ENABLED = "SaveFromEditButtonEnabled";

        String SAVE_FROM_EDIT_BUTTON_LABEL = "SaveFromEditButtonLabel";

        String SAVE_FROM_EDIT_BUTTON_PAGE_LOCATION = "SaveFromEditButtonLocation";

        /**
         * Resolves to the "EditFormName" input, default empty. SAVE_FROM_CREATE_FORM_NAME reads
         * "CreateFormName" in the same way, whatever its own string value.
         */
        String SAVE_FROM_EDIT_FORM_NAME = "SaveFromEditFormName";

        String CREATE_FROM_MAIN_LINK_ENABLED = "CreateFromMainLinkEnabled";

        String CREATE_FROM_MAIN_BUTTON_ENABLED = "CreateFromMainButtonEnabled";

        String CREATE_FROM_MAIN_BUTTON_LABEL = "CreateFromMainButtonLabel";

        String CREATE_FROM_MAIN_BUTTON_PAGE_LOCATION = "CreateFromMainButtonPageLocation";

        String BACK_FROM_CREATE_LINK_ENABLED = "BackFromCreateLinkEnabled";

        String BACK_FROM_CREATE_BUTTON_ENABLED = "BackFromCreateButtonEnabled";

        String BACK_FROM_CREATE_BUTTON_LABEL = "BackFromCreateButtonLabel";

        String BACK_FROM_CREATE_BUTTON_PAGE_LOCATION = "BackFromCreateButtonPageLocation";

        String CANCEL_FROM_CREATE_LINK_ENABLED = "CancelFromCreateLinkEnabled";

        String CANCEL_FROM_CREATE_BUTTON_ENABLED = "CancelFromCreateButtonEnabled";

        String CANCEL_FROM_CREATE_BUTTON_LABEL = "CancelFromCreateButtonLabel";

        String CANCEL_FROM_CREATE_BUTTON_PAGE_LOCATION = "CancelFromCreateButtonPageLocation";

        String SAVE_FROM_CREATE_LINK_ENABLED = "SaveFromCreateLinkEnabled";

        String SAVE_FROM_CREATE_BUTTON_ENABLED = "SaveFromCreateButtonEnabled";

        String SAVE_FROM_CREATE_BUTTON_LABEL = "SaveFromCreateButtonLabel";

        String SAVE_FROM_CREATE_BUTTON_PAGE_LOCATION = "SaveFromCreateButtonPageLocation";

        String SAVE_FROM_CREATE_FORM_NAME = "DoSaveForCreateFormName";

        // input name prefix
        String INPUT_PREFIX = "portletbase_beancrud_";

        /**
         * Resolves to the "BeanValidation" input, default "None"; the create variant reads
         * "CreateBeanValidation" with the same default.
         */
        String BEAN_VALIDATION = "DataPage_BeanValidation";

        String CREATE_BEAN_VALIDATION = "DataPage_CreateBeanValidation";

        // input name prefix length
        int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    }

    /**
     * Model being generated, stored by doBuilderCall on each call and read only by
     * getGetCollectionMethodBody to build an indirect reference. It is null until the first
     * doBuilderCall, so that body can be built only after doBuilderCall has set this field.
     */
    private WebApp _webApp = null;

    /**
     * Entry point for each generation phase, with the input checks running first in every phase.
     * Any exception thrown during the work is caught and recorded as an error message holding
     * e.toString() instead of propagating. This includes ModelGenerateException from derived-input
     * lookup or page-location parsing.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs) {

        try {

            // Set before anything else so that generated method bodies requested during
            // super.doBuilderCall can reach the model.
            _webApp = webApp;

            String phase = genContext.getGenerationPhase();

            // validate may be shared for multiple phases..
            validateInputs(builderCall, builderInputs);

            // Construction does the real build only when the call reports no error-severity
            // message, so invalid inputs produce messages instead of a partly built model. The
            // deferral below happens either way, so the Validation pass still runs. If
            // super.doBuilderCall throws, the catch skips the deferral and the Validation pass is
            // not scheduled.
            if ("Construction".equals(phase)) {
                // if we haven't already detected an error in the validate then
                // call the super to do the work.
                if (builderCall.getMessage(BuilderCall.SEVERITY_ERROR) == null)
                    super.doBuilderCall(genContext, webApp, builderCall,
                            builderInputs);

                // continue in the validation phase
                genContext.deferBuilderCall(
                        "Validation", builderCall);
            } else if ("Validation".equals(phase)) {

                // hide the helper methods and variables we created
                if (builderCall.getMessage(BuilderCall.SEVERITY_ERROR) == null) {
                    // Hiding waits for the later Validation pass, after construction, so that the
                    // helper variables, methods and action lists exist by then; a recorded error
                    // skips it.
                    hideClutter(webApp, builderInputs);
                }
            } else {
                // Any other phase does nothing beyond the input checks above.
                return;
            }
        } catch (Exception e) {
            // The failure becomes a message on the builder call; nothing is rethrown.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
            return;
        }
    }

    /**
     * Marks the generated helpers hidden by looking each one up by the same derived name used to
     * create or reference it. For Name "orders" this hides variables such as "orders_masterObject"
     * and "pa_ordersData", methods such as "orders_delete", and action lists such as
     * "orders_preApplyMC".
     */
    private void hideClutter(WebApp webApp, BuilderInputs builderInputs) {
        hideVar(webApp, getMasterObjectName(builderInputs));
        hideVar(webApp, BEANCURDS_LJO);
        // The name sequencer variable is short class + main page + "NameSequencer", for example
        // "Orderorders_mainPageNameSequencer"; with an existing main page, that page's name
        // replaces "orders_mainPage".
        hideVar(webApp, getShortClassname(builderInputs)
                + getMainPageName(builderInputs) + "NameSequencer");
        hideVar(webApp, getPARetrieverName(builderInputs));
        hideVar(webApp, getPADataSourceName(builderInputs));

        hideMethod(webApp, getAssignInstantiatedObjMethodName(builderInputs));
        hideMethod(webApp, getDeleteMethodName(builderInputs));
        hideMethod(webApp, getPAInitRetrieverMethodName(builderInputs));
        hideMethod(webApp, getPAResetMethodName(builderInputs));
        hideMethod(webApp, getGetCollectionMethodName(builderInputs));
        hideMethod(webApp, getNullMethodName(builderInputs));
        hideMethod(webApp, getViewFetchSelectedObjectMethodName(builderInputs));
        hideMethod(webApp, getViewFetchSelectedObject2MethodName(builderInputs));

        // getPreApplyMethodName and getPostApplyMethodName return the user's own hook name when
        // one is given, so an action list with that name is hidden too. With no hook, they return
        // the null method name.
        hideActionList(webApp, getDoViewFromEditALName(builderInputs));
        hideActionList(webApp, getPostApplyCreateMCName(builderInputs));
        hideActionList(webApp, getPostApplyMCName(builderInputs));
        hideActionList(webApp, getPostApplyMethodName(builderInputs));
        hideActionList(webApp, getPreApplyCreateMCName(builderInputs));
        hideActionList(webApp, getPreApplyMCName(builderInputs));
        hideActionList(webApp, getPreApplyMethodName(builderInputs));
    }

    /**
     * Each hide helper skips names with no matching element, so an element absent in this
     * configuration, such as paging helpers with paging off, needs no special case.
     */
    private void hideVar(WebApp webApp, String name) {
        Variable variable = webApp.getVariable(name);
        if (variable != null)
            variable.setHidden(true);
    }

    private void hideMethod(WebApp webApp, String name) {
        Method method = webApp.getMethod(name);
        if (method != null)
            method.setHidden(true);
    }

    private void hideActionList(WebApp webApp, String name) {
        ActionList actionList = webApp.getActionList(name);
        if (actionList != null)
            actionList.setHidden(true);
    }

    /**
     * Adds one error message for each missing required input and keeps going, so every problem is
     * reported at once; nothing is thrown. Each page is checked under its own source choice: an
     * existing-page name when the source is "existing", otherwise the imported page URL.
     */
    private void validateInputs(BuilderCall builderCall,
            BuilderInputs builderInputs) {
        String s = null;
        if (useCollectionExistingPage(builderInputs)) {
            s = getCollectionExistingPageName(builderInputs);
            if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                builderCall.addMessage(
                        BuilderCall.SEVERITY_ERROR,
                        Messages
                                .getString("BeanMasterDetailBuilder.if_collection_existing_page_is_selected,_collection_existing_page_must_be_specified")); //$NON-NLS-1$
            }
        } else {
            s = getCollectionImportedPage(builderInputs);
            if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                builderCall.addMessage(
                        BuilderCall.SEVERITY_ERROR,
                        Messages
                                .getString("BeanMasterDetailBuilder.if_collection_imported_page_is_selected,_collection_imported_page_must_be_specified")); //$NON-NLS-1$
            }
        }

        // View needs the link column as well as a page, because the main table's view link
        // location, tag and column are all built from that field.
        if (allowView(builderInputs)) {
            if (getViewLinkField(builderInputs).equals("")) {
                builderCall.addMessage(
                        BuilderCall.SEVERITY_ERROR,
                        Messages
                                .getString("BeanMasterDetailBuilder.if_view_is_selected,_column_for_link_must_be_specified_121"));
            }
            if (useViewExistingPage(builderInputs)) {
                s = getViewExistingPageName(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("BeanMasterDetailBuilder.if_view_existing_page_is_selected,_view_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            } else {
                s = getViewImportedPage(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("BeanMasterDetailBuilder.if_view_imported_page_is_selected,_view_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }
        }

        if (allowEdit(builderInputs)) {
            if (useEditExistingPage(builderInputs)) {
                s = getEditExistingPageName(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("BeanMasterDetailBuilder.if_edit_existing_page_is_selected,_edit_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            } else {
                s = getEditImportedPage(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall.addMessage(
                            BuilderCall.SEVERITY_ERROR,
                            Messages
                                    .getString("BeanMasterDetailBuilder.if_edit_imported_page_is_selected,_edit_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }

        }

        // Delete requires the user's "DeleteMethod", the method the generated delete body calls
        // with the object it found.
        if (allowDelete(builderInputs)) {
        	String deleteMethodName = builderInputs.getString("DeleteMethod", "");
            if ( deleteMethodName.equals("")) { 
                builderCall
                        .addMessage(
                                BuilderCall.SEVERITY_ERROR,
                                Messages
                                        .getString("BeanMasterDetailBuilder.if_delete_is_selected,_delete_method_must_be_specified_127")); //$NON-NLS-1$
            }
        }

        // Create requires the instantiate method, which the generated assign-instantiated body
        // calls to produce the object stored in the view variable.
        if (allowCreate(builderInputs)) {
            // instantiate method must be specified when create is enabled
            if (getInstantiateMethodName(builderInputs).equals("")) {
                builderCall
                        .addMessage(
                                BuilderCall.SEVERITY_ERROR,
                                Messages
                                        .getString("BeanMasterDetailBuilder.if_create_is_selected,_instantiate_method_must_also_be_specified_130")); //$NON-NLS-1$
            }

            if (useCreateExistingPage(builderInputs)) {
                s = getCreateExistingPageName(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall
                            .addMessage(
                                    BuilderCall.SEVERITY_ERROR,
                                    Messages
                                            .getString("BeanMasterDetailBuilder.if_create_existing_page_is_selected,_create_existing_page_must_be_specified")); //$NON-NLS-1$
                }
            } else {
                s = getCreateImportedPage(builderInputs);
                if ((s == null) || (s.equals(""))) { //$NON-NLS-1$
                    builderCall
                            .addMessage(
                                    BuilderCall.SEVERITY_ERROR,
                                    Messages
                                            .getString("BeanMasterDetailBuilder.if_create_imported_page_is_selected,_create_imported_page_must_be_specified")); //$NON-NLS-1$
                }
            }

        }
    }

    /**
     * Derived-input lookup with optional tracing. When the "debug.datapage.beans" config property
     * is above 0, each lookup prints "<Name>:<input>=<value>" to standard output.
     */
    protected Object getInputValue(BuilderInputs builderInputs,
            String builderInputName) {

        Object val = getMyInputValue(builderInputs, builderInputName);

        if (BSConfig.getPropertyInt("debug.datapage.beans", 0) > 0) //$NON-NLS-1$
            System.out.println(getBuilderName(builderInputs) + ":" + builderInputName + "=" + val); //$NON-NLS-1$

        return val;
    }

    /**
     * Resolves one input by name. An empty or null name gives null, and a name without
     * INPUT_PREFIX goes to the superclass. A prefixed name is matched against ProfiledInputs in a
     * chain of equals checks, and the first match returns. A prefixed name that matches no check
     * throws ModelGenerateException.
     */
    private Object getMyInputValue(BuilderInputs builderInputs,
            String builderInputName) {

        if (builderInputName == null || builderInputName.length() == 0)
            return null;

        if (!builderInputName.startsWith(BeanMasterDetailBuilder.ProfiledInputs.INPUT_PREFIX)) {
            return super.getInputValue(builderInputs, builderInputName);
        }

        // INPUT_PREFIX is 21 characters long, so "portletbase_beancrud_EditEnabled" becomes
        // "EditEnabled".
        String shortName = builderInputName
                .substring(BeanMasterDetailBuilder.ProfiledInputs.INPUT_PREFIX_LENGTH);


        // The table's edit link needs both AllowEdit and AllowEditFromTable; if either is false,
        // the result is "Disable".
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_EDIT_LINK_DFM)) {
            if (allowEdit(builderInputs))
                return allowEditFromTable(builderInputs) ? "Enable"
                                : "Disable";
            return "Disable";
        }
        // Edit-from-view and edit-enabled both follow AllowEdit alone.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_FROM_VIEW_ENABLED))
            return allowEdit(builderInputs) ? "Enable" : "Disable";
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_ENABLED))
            return allowEdit(builderInputs) ? "Enable" : "Disable";
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_ENABLED))
            return allowCreate(builderInputs) ? "Enable" : "Disable";
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DELETE_LINK_DFM)) {
            if (allowDelete(builderInputs))
                return allowDeleteFromTable(builderInputs) ? "Enable"
                                : "Disable";
            return "Disable";
        }
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_ENABLED))
            return allowDelete(builderInputs) ? "Enable" : "Disable";

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_VIEW_LINK_ENABLED)) {
            if (allowView(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_VIEW_BUTTON_ENABLED)) {
            if (allowView(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        // Builds the parsed page-location XML for the view page and the back tag, for example page
        // "orders_viewPage" with tag "back".
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_VIEW_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getViewPageName(builderInputs),
                    builderInputs.getString("BackFromViewTagName", "back"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_VIEW_BUTTON_LABEL)) {
            return builderInputs
                    .getString("BackFromViewButtonLabel", "back");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_FROM_VIEW_LINK_ENABLED)) {
            if (allowEdit(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_FROM_VIEW_BUTTON_ENABLED)) {
            if (allowEdit(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_FROM_VIEW_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getViewPageName(builderInputs),
                    builderInputs.getString("EditFromViewTagName", "edit"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_FROM_VIEW_BUTTON_LABEL)) {
            return builderInputs.getString("EditFromViewButtonLabel", "edit");
        }

        // Delete from the view page needs both delete and view allowed, plus the links-or-buttons
        // choice used by the other pairs.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_FROM_VIEW_LINK_ENABLED)) {
            if (allowDelete(builderInputs) && allowView(builderInputs)
                    && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_FROM_VIEW_BUTTON_ENABLED)) {
            if (allowDelete(builderInputs) && allowView(builderInputs)
                    && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_FROM_VIEW_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getViewPageName(builderInputs),
                    builderInputs.getString("DeleteFromViewTagName", "delete"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_FROM_VIEW_BUTTON_LABEL)) {
            return builderInputs.getString("DeleteFromViewButtonLabel",
                    "delete");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_EDIT_LINK_ENABLED)) {
            if (allowEdit(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_EDIT_BUTTON_ENABLED)) {
            if (allowEdit(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_EDIT_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getEditPageName(builderInputs),
                    builderInputs.getString("BackFromEditBackButtonTagName",
                            "back"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_EDIT_BUTTON_LABEL)) {
            return builderInputs.getString("BackFromEditButtonLabel", "back");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_EDIT_LINK_ENABLED)) {
            if (allowEdit(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_ENABLED)) {
            if (allowEdit(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getEditPageName(builderInputs),
                    builderInputs.getString("CancelEditButtonTagName", "cancel"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_EDIT_BUTTON_LABEL)) {
            return builderInputs.getString("CancelEditButtonLabel", "cancel");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_EDIT_LINK_ENABLED)) {
            if (allowEdit(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_EDIT_FORM_NAME)) {
            return builderInputs.getString("EditFormName", "");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_EDIT_BUTTON_ENABLED)) {
            if (allowEdit(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_EDIT_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getEditPageName(builderInputs),
                    builderInputs.getString("SaveFromEditTagName", "save"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_EDIT_BUTTON_LABEL)) {
            return builderInputs.getString("SaveFromEditButtonLabel", "save");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_FROM_MAIN_LINK_ENABLED)) {
            if (allowCreate(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_FROM_MAIN_BUTTON_ENABLED)) {
            if (allowCreate(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_FROM_MAIN_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getMainPageName(builderInputs),
                    builderInputs.getString("CreateFromMainTagName", "create"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_FROM_MAIN_BUTTON_LABEL)) {
            return builderInputs.getString("CreateFromMainButtonLabel",
                    "create");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_CREATE_LINK_ENABLED)) {
            if (allowCreate(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_CREATE_BUTTON_ENABLED)) {
            if (allowCreate(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_CREATE_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getCreatePageName(builderInputs),
                    builderInputs.getString("BackFromCreateBackButtonTagName",
                            "back"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BACK_FROM_CREATE_BUTTON_LABEL)) {
            return builderInputs
                    .getString("BackFromCreateButtonLabel", "back");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_CREATE_LINK_ENABLED)) {
            if (allowCreate(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_ENABLED)) {
            if (allowCreate(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getCreatePageName(builderInputs),
                    builderInputs.getString("CancelCreateButtonTagName",
                            "cancel"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CANCEL_FROM_CREATE_BUTTON_LABEL)) {
            return builderInputs.getString("CancelCreateButtonLabel", "cancel");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_CREATE_LINK_ENABLED)) {
            if (allowCreate(builderInputs) && !navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_CREATE_FORM_NAME)) {
            return builderInputs.getString("CreateFormName", "");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_CREATE_BUTTON_ENABLED)) {
            if (allowCreate(builderInputs) && navControlsButtons(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_CREATE_BUTTON_PAGE_LOCATION)) {
            return getPageLocation(getCreatePageName(builderInputs),
                    builderInputs.getString("SaveOnCreateTagName", "save"));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CLEAR_CREATE_PAGE_ERRORS_METHOD_NAME)) {
            String s = StringUtil.strcat("clear_",
                    getCreatePageName(builderInputs), "_Errors");
            return s;
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CLEAR_EDIT_PAGE_ERRORS_METHOD_NAME)) {
            return StringUtil.strcat("clear_",
                    getEditPageName(builderInputs), "_Errors");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_FROM_CREATE_BUTTON_LABEL)) {
            return builderInputs.getString("SaveFromCreateButtonLabel",
                    "save");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_IMPORTED_PAGE_URL)) {
            return getCollectionImportedPage(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_IMPORTED_PAGE_URL)) {
            return getViewImportedPage(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_IMPORTED_PAGE_URL)) {
            return getEditImportedPage(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_IMPORTED_PAGE_URL)) {
            return getCreateImportedPage(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PAGE_DISPLAY_LOCATION)) {
            return builderInputs.getString(
                    "CollectionDisplayLocation", "data");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DATA_PAGE_DATASOURCE)) {
            // With paging on (the default is false), the data page reads the "pa_<Name>Data"
            // source. Otherwise it reads the collection expression directly.
            if (doPaging(builderInputs))
                return getPADataSourceName(builderInputs);
            return getCollectionDataSource(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PA_NAME)) {
            return getPAName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PA_RESET_METHOD_NAME)) {
            return getPAResetMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PA_RESET_METHOD_BODY)) {
            return getPAResetMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_PAGING)) {
            return doPaging(builderInputs) ? "Enable" : "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PAGING_BUTTONS_TAG)) {
            return builderInputs.getString("PagingButtonsTag", "");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.PAGING_BUTTONS_PAGE_LOCATION)) {
            return getPageLocation(getMainPageName(builderInputs),
                    getPagingButtonsTagname(builderInputs));
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PAGE_PAGE_SIZE)) {
            return rowsPerPage(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_ENABLED)) {
            return allowView(builderInputs) ? "Enable" : "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_VIEW_LINK_COLNAME)) {
            return getViewLinkField(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_OBJ_ACCESSOR_METHODNAME)) {
            return getViewObjAccessorMethodname(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.MAKE_UI_FROM_BEAN_ATTRIBUTES)) {
            String makeUI = builderInputs.getString("MakeUIFromAttributes", "");
            return Boolean.valueOf(makeUI);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_OBJ_CLASSNAME)) {
            String classname = getDetailClassname(builderInputs);
            if (classname == null || classname.equals(""))
                return getFullClassname(builderInputs);
            return classname;
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.MASTER_OBJ_CLASSNAME)) {
            return getFullClassname(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_ACCESSORS_ENABLED)) {
            // Follows the "DetailDiffers" flag, which also selects the class name used in the
            // view, edit and create ID field names.
            return builderInputs.getBoolean("DetailDiffers", false) ? "Enable"
                    : "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.ENABLE_SUPERMODEL_MAIN))
            return "Disable";

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_ID_DFM_FIELDNAME)) {
            return "[" + getMainPageName(builderInputs) + "]"
                    + getDPName(builderInputs) + "/"
                    + getShortClassname(builderInputs) + "/"
                    + getShortClassname(builderInputs) + "___ID";
        }

        // The container path is the collection ID field without its trailing "/<class>___ID", for
        // example "[orders_mainPage]orders/Order".
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DCM_CONTAINER_FIELD)) {
            return "[" + getMainPageName(builderInputs) + "]"
                    + getDPName(builderInputs) + "/"
                    + getShortClassname(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_ID_DFM_FIELDNAME)) {
            return getViewIdDFMFieldname(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_ID_DFM_FIELDNAME)) {
            return getEditIdDFMFieldname(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_ID_DFM_FIELDNAME)) {
            return getCreateIdDFMFieldname(builderInputs);
        }

        // The view link's location tag is short class + "__" + view link field, for example
        // "Order__orderNo", searched on the main page.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_VIEW_PAGE_LOCATION)) {
            Object o = getPageLocation(getMainPageName(builderInputs),
                    getShortClassname(builderInputs) + "__"
                            + getViewLinkField(builderInputs));
            return o;
        }

        // Edit and delete locations search the main page for the fixed tags "Edit" and "Delete".
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_EDIT_PAGE_LOCATION)) {
            return getPageLocation(getMainPageName(builderInputs), "Edit");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_DELETE_PAGE_LOCATION)) {
            return getPageLocation(getMainPageName(builderInputs), "Delete");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_LINK_OBJ_ID)) {
            return StringUtil.strcat("${Java/webAppAccess.getVariables().getObject(\"", getLoopVarName(builderInputs),"\").hashCode()}");
        }

        // Action list names are Name plus a fixed suffix, for example "orders_doView",
        // "orders_doSave", "orders_doCreate" and "orders_doSaveForCreate". The edit-from-link and
        // edit-or-create-from-button names come from their getters.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_VIEW_AL_NAME)) {
            return getBuilderName(builderInputs)
                    + "_doView";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_VIEW_FROM_EDIT_PAGE_NAME)) {
            return getDoViewFromEditALName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_SAVE_AL_NAME)) {
            return getBuilderName(builderInputs)
                    + "_doSave";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_EDIT_AL_NAME)) {
            return getEditFromLinkALName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_CREATE_AL_NAME)) {
            return getBuilderName(builderInputs)
                    + "_doCreate";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_SAVE_FOR_CREATE_AL_NAME)) {
            return getBuilderName(builderInputs)
                    + "_doSaveForCreate";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_EDIT_FROM_BUTTON_AL_NAME)) {
            return getEditFromButtonALName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_CREATE_FROM_BUTTON_AL_NAME)) {
            return getCreateFromButtonALName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.NULL_METHOD_NAME)) {
            return getNullMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.PRE_APPLY_MC_NAME)) {
            return getPreApplyMCName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.POST_APPLY_MC_NAME)) {
            return getPostApplyMCName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.APPLY_UPDATES_METHOD_NAME)) {
            return getApplyUpdatesMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DO_SAVE_METHOD_BODY)) {
            return getSaveMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DO_SAVE_FOR_CREATE_METHOD_BODY)) {
            return getSaveFromCreateMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.BEAN_VALIDATION)) {
            return builderInputs.getString("BeanValidation", "None");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_BEAN_VALIDATION)) {
            return builderInputs.getString("CreateBeanValidation", "None");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.PRE_APPLY_CREATE_MC_NAME)) {
            return getPreApplyCreateMCName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.POST_APPLY_CREATE_MC_NAME)) {
            return getPostApplyCreateMCName(builderInputs);
        }

        // Same value as getApplyUpdatesCreateMethodName, which the generated save-for-create body
        // calls; the two must stay equal for that call to find the method.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.APPLY_UPDATES_CREATE_METHOD_NAME)) {
            return getCreatePageName(builderInputs) + "_SaveData";
        }

        // The tag name is short class + "." + link field, for example "Order.orderNo". The
        // page-location tag for the same link joins the two parts with "__" instead.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DO_VIEW_TAG_NAME)) {
            return getShortClassname(builderInputs) + "."
                    + getViewLinkField(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_GET_COLLECTION_METHOD_NAME)) {
            return getGetCollectionMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_GET_COLLECTION_METHOD_BODY)) {
            return getGetCollectionMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_DOVIEW_AL_FETCH_ACTION)) {
            return getViewFetchSelectedObjectMethodName(builderInputs)
                    + "(${Arguments/objId}, "
                    + getViewObjectName(builderInputs) + ","
                    + getMasterObjectName(builderInputs) + ")";
        }

        // Wraps getCurrentObject in ${Java/...}, giving an expression that reads the view object
        // variable when the page runs.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.GET_CURRENT_OBJECT)) {
            return "${Java/" + getCurrentObject(builderInputs) + "}";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_FROM_VIEW_ARG)) {
            return "${Java/" + getCurrentObject(builderInputs)
                    + ".hashCode()}";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_MAIN_PAGE_NAME)) {
            return getMainPageName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_VIEW_PAGE_NAME)) {
            return getViewPageName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_EDIT_PAGE_NAME)) {
            return getEditPageName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_CREATE_PAGE_NAME)) {
            return getCreatePageName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_OBJECT_LJO_NAME)) {
            return getViewObjectName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.MASTER_OBJECT_LJO_NAME)) {
            return getMasterObjectName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT_METHOD_NAME)) {
            return getViewFetchSelectedObjectMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT_METHOD_BODY)) {
            return getViewFetchSelectedObjectMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT2_METHOD_NAME)) {
            return getViewFetchSelectedObject2MethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_FETCH_SELECTED_OBJECT2_METHOD_BODY)) {
            return getViewFetchSelectedObject2MethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PAGING_BUTTONS_NAME)) {
            return getPAButtonsName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DISABLE_MAIN_IMPORTED_PAGE)) {
            if (useCollectionExistingPage(builderInputs))
                return "Disable";
            return "Enable";
        }

        // The view imported page is "Enable" only when view is allowed and the view source is not
        // "existing"; edit and create below follow the same pattern.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DISABLE_VIEW_IMPORTED_PAGE)) {
            if (allowView(builderInputs) && !useViewExistingPage(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DISABLE_EDIT_IMPORTED_PAGE)) {
            if (allowEdit(builderInputs) && !useEditExistingPage(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DISABLE_CREATE_IMPORTED_PAGE)) {
            if (allowCreate(builderInputs) && !useCreateExistingPage(builderInputs))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_DATA_PAGE_NAME)) {
            return getDPName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_DATA_PAGE_NAME)) {
            return getViewDPName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_DATA_PAGE_NAME)) {
            return getEditDPName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_DATA_PAGE_NAME)) {
            return getCreateDPName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.VIEW_PAGE_DISPLAY_LOCATION)) {
            return builderInputs.getString("ViewDisplayLocation", "data2");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.EDIT_PAGE_DISPLAY_LOCATION)) {
            return builderInputs.getString("EditDisplayLocation", "data2");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_PAGE_DISPLAY_LOCATION)) {
            return builderInputs.getString("CreateDisplayLocation", "data2");
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_PA_RETRIEVER_LJO_NAME)) {
            return getPARetrieverName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_INIT_RETRIEVER_METHOD_NAME)) {
            return getPAInitRetrieverMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.COLLECTION_INIT_RETRIEVER_METHOD_BODY)) {
            return getPARetrieverMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_METHOD_BODY)) {
            return getDeleteMethodBody(builderInputs);
        }

        // Table delete confirmation needs AllowDelete, AllowDeleteFromTable and DoDeleteConfirm
        // all true. From the view page, it needs AllowDelete, AllowView and DoDeleteConfirm.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CONFIRM_DELETE)) {
            if (allowDelete(builderInputs) && allowDeleteFromTable(builderInputs))
                return confirmDelete(builderInputs) ? "Enable" : "Disable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CONFIRM_DELETE_FROM_VIEW)) {
            if (allowDelete(builderInputs) && allowView(builderInputs))
                return confirmDelete(builderInputs) ? "Enable" : "Disable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_METHOD_NAME)) {
            return getDeleteMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_ACTIONLIST_NAME)) {
            return getDeleteActionListName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DELETE_ACTION)) {
            return getDeleteMethodName(builderInputs) + "(${Arguments/objId})";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.ACTION_AFTER_DELETE)) {
            return getActionAfterDelete(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.APPLY_UPDATES_METHOD_BODY)) {
            return getApplyUpdatesMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.PRE_APPLY_METHOD_NAME)) {
            return getPreApplyMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.POST_APPLY_METHOD_NAME)) {
            return getPostApplyMethodName(builderInputs);
        }

        // Create hooks and error actions use the user's input when it is non-empty and fall back
        // to the null method name; these are read inline here, not through getters.
        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.PRE_APPLY_METHOD_NAME_CREATE)) {
            String name = builderInputs.getString("preApplyMethodNameCreate", "");
            if (name != null && !name.equals(""))
                return name;
            return getNullMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.ASSIGN_INSTANTIATE_METHOD_NAME)) {
            return getAssignInstantiatedObjMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.ASSIGN_INSTANTIATE_METHOD_BODY)) {
            return getAssignInstantiatedObjMethodBody(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.POST_APPLY_METHOD_NAME_CREATE)) {
            String name = builderInputs
                    .getString("postApplyMethodNameCreate", "");
            if (name != null && !name.equals(""))
                return name;
            return getNullMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DO_SAVE_ERROR_ACTION)) {
            String name = builderInputs.getString("SaveErrorAction", "");
            if (name != null && !name.equals(""))
                return name;
            return getNullMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.SAVE_ERROR_HANDLER_ENABLED)) {
            String name = builderInputs.getString("SaveErrorAction", "");
            if (name != null && !name.equals(""))
                return "Enable";
            return "Disable";
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.DO_SAVE_FOR_CREATE_ERROR_ACTION)) {
            String name = builderInputs
                    .getString("SaveForCreateErrorAction", "");
            if (name != null && !name.equals(""))
                return name;
            return getNullMethodName(builderInputs);
        }

        if (shortName
                .equals(BeanMasterDetailBuilder.ProfiledInputs.CREATE_ERROR_HANDLER_ENABLED)) {
            String name = builderInputs
                    .getString("SaveForCreateErrorAction", "");
            if (name != null && !name.equals(""))
                return "Enable";
            return "Disable";
        }

        // Reached only for a prefixed name with no branch above; the message carries the short
        // name.
        throw new ModelGenerateException(
                "Error in model:profiled builder input unexpected:" + shortName); //$NON-NLS-1$
    }

    private String getViewObjAccessorMethodname(BuilderInputs builderInputs) {
        return builderInputs.getString("fetchMethod", "");
    }

    private String getEditFromButtonALName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_doEditFromButton";
    }

    private String getEditFromLinkALName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_doEditFromLink";
    }

    private String getCreateFromButtonALName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_doCreateFromButton";
    }

    private String getDoViewFromEditALName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_doViewPage";
    }

    /**
     * Java source text that reads the "<Name>_viewObject" variable, for example
     * webAppAccess.getVariables().getObject("orders_viewObject"). It is inlined into ${Java/...}
     * expressions, not evaluated here.
     */
    private String getCurrentObject(BuilderInputs builderInputs) {
        return "webAppAccess.getVariables().getObject(\"" + getViewObjectName(builderInputs) + "\")";
    }

    /**
     * Returns the user's "preApplyMethodName" when it is non-empty, otherwise "<Name>_nullMethod";
     * getPostApplyMethodName follows the same rule.
     */
    private String getPreApplyMethodName(BuilderInputs builderInputs) {
        String name = builderInputs.getString("preApplyMethodName", "");
        if (name != null && !name.equals(""))
            return name;
        return getNullMethodName(builderInputs);
    }

    /**
     * Method-call names "<Name>_preApplyMC" and "<Name>_postApplyMC". The generated edit save body
     * calls them before and after the save-data method.
     */
    private String getPreApplyMCName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_preApplyMC";
    }

    private String getPostApplyMCName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_postApplyMC";
    }

    /**
     * The edit save-data name is built from the builder Name, while
     * getApplyUpdatesCreateMethodName uses the create page name; the generated save bodies call
     * these by name.
     */
    private String getApplyUpdatesMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_editPage_SaveData";
    }

    private String getPostApplyMethodName(BuilderInputs builderInputs) {
        String name = builderInputs.getString("postApplyMethodName", "");
        if (name != null && !name.equals(""))
            return name;
        return getNullMethodName(builderInputs);
    }

    /**
     * Create counterparts of the pre/post-apply call names, used by the generated save-for-create
     * body.
     */
    private String getPreApplyCreateMCName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_preApplyCreateMC";
    }

    private String getPostApplyCreateMCName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_postApplyCreateMC";
    }

    private String getApplyUpdatesCreateMethodName(BuilderInputs builderInputs) {
        return getCreatePageName(builderInputs) + "_SaveData";
    }

    private String getNullMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_nullMethod";
    }

    private String getDeleteActionListName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_deleteActionList";
    }

    private String getDeleteMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_delete";
    }

    /**
     * For example "pa_orders" + "BeanRetriever". The generated fetch body looks up this variable
     * to decide whether the paging retriever supplies the collection.
     */
    private String getPARetrieverName(BuilderInputs builderInputs) {
        return getPAName(builderInputs) + "BeanRetriever";
    }

    private String getViewLinkField(BuilderInputs builderInputs) {
        return builderInputs.getString("ViewLinkField", "");
    }

    private String getPagingButtonsTagname(BuilderInputs builderInputs) {
        return builderInputs.getString("PagingButtonsTag", "");
    }

    /**
     * Only the exact string "existing" selects an existing page; an empty or any other value means
     * the imported page URL. The view, edit and create sources follow the same rule.
     */
    private boolean useCollectionExistingPage(BuilderInputs builderInputs) {
        String choice = builderInputs.getString("MainPageSource", "");
        return choice.equals("existing");
    }

    private String getCollectionExistingPageName(BuilderInputs builderInputs) {
        return builderInputs.getString("CollectionExistingPagename", "");
    }

    private boolean allowView(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowView", false);
    }

    private boolean useViewExistingPage(BuilderInputs builderInputs) {
        String choice = builderInputs.getString("ViewPageSource", "");
        return choice.equals("existing");
    }

    private String getViewExistingPageName(BuilderInputs builderInputs) {
        return builderInputs.getString("ViewExistingPagename", "");
    }

    private boolean useEditExistingPage(BuilderInputs builderInputs) {
        String choice = builderInputs.getString("EditPageSource", "");
        return choice.equals("existing");
    }

    private boolean confirmDelete(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("DoDeleteConfirm", false);
    }

    private String getAssignInstantiatedObjMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_assignInstantiatedObj";
    }

    private String getInstantiateMethodName(BuilderInputs builderInputs) {
        return builderInputs.getString("instantiateMethodName", "");
    }

    private boolean useCreateExistingPage(BuilderInputs builderInputs) {
        String choice = builderInputs.getString("CreatePageSource", "");
        return choice.equals("existing");
    }

    private String getEditExistingPageName(BuilderInputs builderInputs) {
        return builderInputs.getString("EditExistingPagename", "");
    }

    private String getCollectionImportedPage(BuilderInputs builderInputs) {
        return builderInputs.getString("CollectionImportedPageURL", "");
    }

    private String getViewImportedPage(BuilderInputs builderInputs) {
        return builderInputs.getString("ViewImportedPageURL", "");
    }

    private String getEditImportedPage(BuilderInputs builderInputs) {
        return builderInputs.getString("EditImportedPageURL", "");
    }

    private String getCreateImportedPage(BuilderInputs builderInputs) {
        return builderInputs.getString("CreatePageImportedPageURL", "");
    }

    private String getCreateExistingPageName(BuilderInputs builderInputs) {
        return builderInputs.getString("CreateExistingPagename", "");
    }

    /**
     * Returns the existing page name when one is chosen, otherwise "<Name>_mainPage". Page
     * locations, ID field names and the default actions after delete or create all embed this
     * name, so they follow the source choice.
     */
    private String getMainPageName(BuilderInputs builderInputs) {
        if (useCollectionExistingPage(builderInputs))
            return getCollectionExistingPageName(builderInputs);
        return getBuilderName(builderInputs) + "_mainPage";
    }

    private String getViewPageName(BuilderInputs builderInputs) {
        if (useViewExistingPage(builderInputs))
            return getViewExistingPageName(builderInputs);
        return getBuilderName(builderInputs) + "_viewPage";
    }

    private String getEditPageName(BuilderInputs builderInputs) {
        if (useEditExistingPage(builderInputs))
            return getEditExistingPageName(builderInputs);
        return getBuilderName(builderInputs) + "_editPage";
    }

    private String getCreatePageName(BuilderInputs builderInputs) {
        if (useCreateExistingPage(builderInputs))
            return getCreateExistingPageName(builderInputs);
        return getBuilderName(builderInputs) + "_createPage";
    }

    /**
     * View and master variable names, for example "orders_viewObject" and "orders_masterObject",
     * shared by the fetch, delete, save and assign bodies.
     */
    private String getViewObjectName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_viewObject";
    }

    private String getMasterObjectName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_masterObject";
    }

    private String getViewFetchSelectedObjectMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_fetchSelectedObject";
    }

    private String getViewFetchSelectedObject2MethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_fetchSelectedObject2";
    }

    /**
     * Loop variable name, for example "OrderLoopVar"; COLLECTION_LINK_OBJ_ID reads its hashCode.
     */
    private String getLoopVarName(BuilderInputs builderInputs) {
        return getShortClassname(builderInputs) + "LoopVar";
    }

    /**
     * The "Name" input, default empty. With an empty Name, every derived name is just its suffix,
     * for example "_mainPage".
     */
    private String getBuilderName(BuilderInputs builderInputs) {
        return builderInputs.getString("Name", ""); //$NON-NLS-1$
    }

    private String getDPName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs);
    }

    private String getViewDPName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "View";
    }

    private String getEditDPName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "Edit";
    }

    private String getCreateDPName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "Create";
    }

    /**
     * Default "buttons"; any other value, including empty, means links.
     */
    private boolean navControlsButtons(BuilderInputs builderInputs) {
        String s = builderInputs.getString("UseLinksNotButtons", "buttons");
        return s.equals("buttons");
    }

    /**
     * Joins page and tag into SimplePageLocation XML by plain concatenation and returns the parsed
     * result. Nothing is escaped, so a page or tag containing XML markup characters can make
     * parsing fail. That failure is rethrown as ModelGenerateException naming the page and tag.
     */
    private Object getPageLocation(String page, String tag) {

        String s = "<SimplePageLocation><Page>" + page + "</Page><NameSearch>" + tag
                + "</NameSearch></SimplePageLocation>";

        try {
            return XmlUtil.parseXml(s);
        } catch (Exception e) {
            throw new ModelGenerateException("error building up PageLocation expression for page:" + page + " and tag:"
                    + tag);
        }
    }

    // use the short detail classname when the detail class differs from the master class
    private String getViewIdDFMFieldname(BuilderInputs builderInputs) {
        // For example, with DetailClassName "app.model.OrderLine" and an imported view page, the
        // result is "[orders_viewPage]ordersView/OrderLine/OrderLine___ID".
        String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs) : getShortClassname(builderInputs);
        return getIdDFMFieldStr(getViewPageName(builderInputs), getViewDPName(builderInputs), classname);
    }

    // use the short detail classname when the detail class differs from the master class
    private String getEditIdDFMFieldname(BuilderInputs builderInputs) {
        String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs) : getShortClassname(builderInputs);
        return  getIdDFMFieldStr(getEditPageName(builderInputs), getEditDPName(builderInputs), classname);
    }

    private boolean detailDiffers(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("DetailDiffers", false);
    }

    /**
     * The create ID field uses the same detail-or-master class choice as the view and edit fields.
     */
    private String getCreateIdDFMFieldname(BuilderInputs builderInputs) {
        String classname = detailDiffers(builderInputs) ? getShortDetailClassname(builderInputs) : getShortClassname(builderInputs);
        return getIdDFMFieldStr(getCreatePageName(builderInputs), getCreateDPName(builderInputs), classname);
    }

    /**
     * Shape "[page]dpname/class/class___ID", with the class name appearing twice.
     */
    private String getIdDFMFieldStr(String page, String dpname, String classname) {
        return "[" + page + "]" + dpname + "/"
        + classname + "/" + classname + "___ID";
    }

    private String getShortDetailClassname(BuilderInputs builderInputs) {
        return getShortname(getDetailClassname(builderInputs));
    }

    private String getDetailClassname(BuilderInputs builderInputs) {
        return builderInputs.getString("DetailClassName", "");
    }

    private String getGetCollectionMethodName(BuilderInputs builderInputs) {
        return getBuilderName(builderInputs) + "_getCollection";
    }

    /**
     * Builds the body of "<Name>_getCollection": a single return of the Java expression that
     * _webApp produces for the collection data source, typed as Object. The fetch and delete
     * bodies call this method when they need the collection.
     */
    private String getGetCollectionMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");
        sb.append("    return ");
        sb.append(_webApp.generateIndirectReference(getCollectionDataSource(builderInputs), "Object"));
        sb.append(";\n}\n");
        return sb.toString();
    }

    private String getPAName(BuilderInputs builderInputs) {
        return "pa_" + getBuilderName(builderInputs);
    }

    private String getPAInitRetrieverMethodName(BuilderInputs builderInputs) {
        return getPAName(builderInputs) + "_initRetriever";
    }

    private String getPADataSourceName(BuilderInputs builderInputs) {
        return getPAName(builderInputs) + "Data";
    }

    /**
     * Body of the init-retriever method. It asks the retriever class for a retriever bound to
     * webAppAccess and the collection expression text, for example "${Variables/orderList}" passed
     * as a string literal. It then returns the result cast to that class.
     */
    private String getPARetrieverMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");

        sb.append("   Object o = " + BEANCURDS_RETRIEVER_FULL + ".getRetriever( webAppAccess, \"");
        sb.append(getCollectionDataSource(builderInputs));
        sb.append("\");\n");

        sb.append("   return (" + BEANCURDS_RETRIEVER_FULL + ")o;\n");
        sb.append("}\n");
        return sb.toString();
    }

    private String getPAButtonsName(BuilderInputs builderInputs) {
        return "paButtons_" + getBuilderName(builderInputs);
    }

    /**
     * Feature flags each default to false, so every feature stays off unless its input is set.
     */
    private boolean allowDelete(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowDelete", false);
    }

    private boolean allowDeleteFromTable(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowDeleteFromTable", false);
    }

    private boolean allowEdit(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowEdit", false);
    }

    private boolean allowEditFromTable(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowEditFromTable", false);
    }

    private boolean allowCreate(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("AllowCreate", false);
    }

    /**
     * Reads the user's "DoDataPaging" flag, default false. It decides the data page source, the
     * paging reset work and the extra reset call in the delete body.
     */
    private boolean doPaging(BuilderInputs builderInputs) {
        return builderInputs.getBoolean("DoDataPaging", false);
    }

    private String rowsPerPage(BuilderInputs builderInputs) {
        return builderInputs.getString("RowsPerPage", "5");
    }

    private String getFullClassname(BuilderInputs builderInputs) {
        return builderInputs.getString("Classname", "");
    }

    /**
     * Keeps the text after the last dot; with no dot, lastIndexOf gives -1, so the whole string is
     * kept. "app.model.Order" gives "Order", and an empty class name gives an empty short name.
     */
    private String getShortname(String c) {
        String name = c;
        name = name.substring(name.lastIndexOf(".") + 1);
        return name;
    }

    private String getShortClassname(BuilderInputs builderInputs) {
        return getShortname(getFullClassname(builderInputs));
    }

    /**
     * Accepts a bare variable name or a full expression: "orderList" becomes
     * "${Variables/orderList}", while anything starting with "${" is returned unchanged.
     */
    private String getCollectionDataSource(BuilderInputs builderInputs) {
        String var = builderInputs.getString("CollectionDatasource", "CollectionDatasourceRefShouldBeHere!");

        if (var.startsWith("${"))
            return var; // already a full expr

        return StringUtil.strcat("${Variables/", var, "}"); //$NON-NLS-1$
    }

    /**
     * Body of "<Name>_fetchSelectedObject". It passes objId and the view and master variable names
     * to "<Name>_fetchSelectedObject2" through callMethod and returns that method's result,
     * matching the call text built for VIEW_DOVIEW_AL_FETCH_ACTION.
     */
    private String getViewFetchSelectedObjectMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");
        sb.append("   return webAppAccess.callMethod(\"");
        sb.append(getViewFetchSelectedObject2MethodName(builderInputs));
        sb.append("\", objId, \"");
        sb.append(getViewObjectName(builderInputs));
        sb.append("\", \"");
        sb.append(getMasterObjectName(builderInputs));
        sb.append("\");\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Body of the second fetch method, which finds the selected object by id and stores it in the
     * view variable. The collection comes from the paging retriever variable when that exists,
     * otherwise from the get-collection method. It may be a Collection or an Iterator; anything
     * else throws IllegalArgumentException with a localized message.
     */
    private String getViewFetchSelectedObject2MethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        sb.append("{\n");
        // The id is the row object's hashCode sent by the link, parsed back into a number.
        sb.append("   Integer id = new Integer(objID);\n");
        sb.append("   // if we're working with a paging assistant fetch the collection from the Retriever - works\n");
        sb.append("   // when we're working with an Iterator..\n");
        // The branch depends on whether a variable with the retriever's name exists; its value is
        // then cast to the retriever, and getCollection(0) supplies the collection searched.
        sb.append("   Object o = webAppAccess.getVariables().getVariable(\"");
        sb.append(getPARetrieverName(builderInputs) + "\");\n");

        sb.append("   if (o != null)\n");
        sb.append("   {\n");

        sb.append("      BeanCollectionDataRetriever bcr = (BeanCollectionDataRetriever)((Variable)o).getValue();\n");
        sb.append("      o = bcr.getCollection(0);\n");
        sb.append("   }\n");

        sb.append("   else\n");

        sb.append("      o = webAppAccess.callMethod(\"");
        sb.append(getGetCollectionMethodName(builderInputs) + "\");\n");

        sb.append("   // get an iterator over the collection so we can look for the object.. \n");
        sb.append("   Iterator iter = null;\n");
        sb.append("   if (o instanceof Collection)\n");
        sb.append("   {\n");
        sb.append("      iter = ((Collection)o).iterator();\n");
        sb.append("   }\n");
        sb.append("   else if (o instanceof Iterator)\n");
        sb.append("      iter = (Iterator)o;\n");
        sb.append("   else\n");
        String msg = Messages.getString("BeanMasterDetailBuilder.0"); //$NON-NLS-1$
        sb.append("      throw new IllegalArgumentException(\"" + msg + "\");\n"); //$NON-NLS-1$
        sb.append("\n");
        sb.append("   // find the object in the collection with hashCode matching the id we were given.. \n");
        sb.append("   Object obj = null;\n");
        // Linear search that stops at the first element whose hashCode equals the id. The check
        // after the loop clears obj when the loop ran out without a match, so an unknown id yields
        // null, and so does an empty collection.
        sb.append("   while (iter.hasNext())\n");
        sb.append("   {\n");
        sb.append("      obj = iter.next();\n");
        sb.append("      if (obj.hashCode() == id.intValue())\n");
        sb.append("         break;\n");
        sb.append("   }\n");
        sb.append("   if (obj != null && obj.hashCode() != id.intValue())\n      obj = null;\n");

        sb.append("   com.valvatia.webapp.Variable detailObj = webAppAccess.getVariables().getVariable(viewObject);\n");
        sb
                .append("   com.valvatia.webapp.Variable masterObj = webAppAccess.getVariables().getVariable(masterObject);\n");
        sb.append("\n   // if the detail object is different we need to do more work to retrieve it.. \n");
        // check class names...
        sb.append("   if (!masterObj.getObjectClassName().equals(detailObj.getObjectClassName()))\n");
        sb.append("   {\n");
        sb.append(
                "      obj = webAppAccess.callMethod(\"" + getViewObjAccessorMethodname(builderInputs) + "\", obj);\n");
        sb.append("   }\n");

        sb.append("   // store the retrieved object in the current object \"viewObject\"..\n");
        // The object is stored under the view variable name passed in as an argument.
        sb.append("   webAppAccess.getVariables().setObject(viewObject, obj);\n");

        sb.append("   return obj;\n");
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Builds the delete method body. The generated code first reuses the view object if its
     * hashCode equals objId, which covers delete from the view page without a search. Otherwise it
     * gets the collection through the get-collection method and picks the match with
     * GET_OBJECT_METHOD. It then hands the result to the user's delete method.
     */
    private String getDeleteMethodBody(BuilderInputs builderInputs, String userDeleteMethodName,
            String userDeleteNextPage) {
        // the objectToDelete is the object whose objId was passed to this method..
        StringBuffer sb = new StringBuffer();
        // begin method body
        sb.append("{\n");
        // declare the objectToDelete
        sb.append("    Object objectToDelete = null;\n");

        // try the view obj first, see if it has a matching hashCode..
        sb.append("    Object viewObj = webAppAccess.getVariables().getObject(\"");
        sb.append(getViewObjectName(builderInputs));
        sb.append("\");\n");

        // A non-numeric objId is swallowed by the catch here, but the collection path then parses
        // it again with new Integer(objId) outside any try, where it throws NumberFormatException.
        sb.append("    if (viewObj != null)\n");
        sb.append("    {\n");
        sb
                .append("        // look to see if we already happen to have the object in our hand (eg, delete from view)\n");
        sb.append("        try\n");
        sb.append("        {\n");
        sb.append("            int hc = Integer.parseInt(objId);\n");
        sb.append("            if (hc == viewObj.hashCode())\n");
        sb.append("                objectToDelete = viewObj;\n");
        sb.append("        }\n");
        sb.append("        catch (Exception e){}\n");
        sb.append("    }\n");

        // check if we found the object yet...
        sb.append("    if (objectToDelete == null)\n");
        sb.append("    {\n");
        sb
                .append("        // not found yet, hopefully it will be in the collection!\n");
        sb.append("        String collection = \"");
        sb.append(getCollectionDataSource(builderInputs));
        sb.append("\";\n");
        sb.append("        Integer id = new Integer(objId);\n");
        // The collection path casts the get-collection result to Collection before iterating it.
        sb.append("        Collection c = (Collection)webAppAccess.callMethod(\"");
        sb.append(getGetCollectionMethodName(builderInputs));
        sb.append("\");\n");
        sb.append("        Iterator iter = c.iterator();\n");
        sb.append("        objectToDelete = ");
        sb.append(GET_OBJECT_METHOD);
        sb.append("(id, iter);\n");
        sb.append("    }\n");

        sb.append("    try\n");
        sb.append("    {\n");
        sb.append("        // note - objectToDelete might be null if it was not found in the collection..\n");
        // The user's delete method receives the object. With paging on, the paging reset method is
        // called next, so the paging state is reset after the removal.
        sb.append("        webAppAccess.callMethod(\"");
        sb.append(userDeleteMethodName);
        sb.append("\", objectToDelete);\n");
        if (doPaging(builderInputs)) {
            sb.append("        webAppAccess.callMethod(\"");
            sb.append(getPAResetMethodName(builderInputs));
            sb.append("\", new Object[]{});\n");
        }
        sb.append("        return;\n");
        sb.append("    }\n");
        // Any exception from the user method or the reset is rethrown wrapped in
        // com.valvatia.util.WrappedException.
        sb.append("    catch (Exception e)\n");
        sb.append("    {\n");
        sb
                .append("        throw new com.valvatia.util.WrappedException(e);\n");
        sb.append("    }\n");
        // end method body
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds the body for "<Name>_editPage_SaveData", which reads the view object variable and
     * returns.
     */
    private String getApplyUpdatesMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        // begin method body
        sb.append("{\n");
        // fetch the view object
        sb.append("    Object o = webAppAccess.getVariables().getObject(\"");
        sb.append(getViewObjectName(builderInputs));
        sb.append("\"");
        sb.append(");\n");
        sb.append("    return;\n");
        // end method body
        sb.append("}");
        return sb.toString();
    }

    /**
     * Body of the edit save method. It runs the pre-apply call, then "<Name>_editPage_SaveData",
     * then reads "<editpage>Error" (for example "orders_editPageError") as PageAutomationMessages.
     * If that variable holds messages, the edit page is shown again. Otherwise post-apply, the
     * paging reset and the action after save run, in that order.
     */
    private String getSaveMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        // begin method body
        String editpage = getEditPageName(builderInputs);
        String actionAfterSave = getActionAfterSaveFromEdit(builderInputs);
        sb.append("{\n");
        sb.append("    webAppAccess.callMethod(\"");
        sb.append(getPreApplyMCName(builderInputs));
        sb.append("\");\n");
        sb.append("    webAppAccess.callMethod(\"");
        sb.append(getApplyUpdatesMethodName(builderInputs));
        sb.append("\");\n");
        sb.append("    com.valvatia.builderutilities.PageAutomationMessages pams = (com.valvatia.builderutilities.PageAutomationMessages)");
        sb.append("webAppAccess.getVariables().getObject(\"" + editpage + "Error\");\n");
        sb.append("    if (pams != null && pams.hasMessages())\n");
        sb.append("        webAppAccess.processPage(\"" + editpage + "\");\n");
        sb.append("    else\n");
        sb.append("    {\n");
        sb.append("        webAppAccess.callMethod(\"");
        sb.append(getPostApplyMCName(builderInputs));
        sb.append("\");\n");

        sb.append("        webAppAccess.callMethod(\"");
        sb.append(getPAResetMethodName(builderInputs));
        sb.append("\");\n");

        // processAction receives a page or action name, for example "orders_viewPage" when
        // ActionAfterSaveFromEdit is empty.
        sb.append("        webAppAccess.processAction(\"");
        sb.append(actionAfterSave + "\");\n");
        sb.append("    }\n");
        // end method body
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Create counterpart of getSaveMethodBody with the same order of calls. It uses the create
     * pre/post-apply names, "<create page>_SaveData" and the "<create page>Error" messages, with
     * the main page as the default action after save.
     */
    private String getSaveFromCreateMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        // begin method body
        String createpage = getCreatePageName(builderInputs);
        String actionAfterSave = getActionAfterSaveForCreate(builderInputs);
        sb.append("{\n");
        sb.append("    webAppAccess.callMethod(\"");
        sb.append(getPreApplyCreateMCName(builderInputs));
        sb.append("\");\n");
        sb.append("    webAppAccess.callMethod(\"");
        sb.append(getApplyUpdatesCreateMethodName(builderInputs));
        sb.append("\");\n");

        sb.append("    com.valvatia.builderutilities.PageAutomationMessages pams = (com.valvatia.builderutilities.PageAutomationMessages)");
        sb.append("webAppAccess.getVariables().getObject(\"" + createpage + "Error\");\n");
        sb.append("    if (pams != null && pams.hasMessages())\n");
        sb.append("        webAppAccess.processPage(\"" + createpage + "\");\n");
        sb.append("    else\n");
        sb.append("    {\n");
        sb.append("        webAppAccess.callMethod(\"");
        sb.append(getPostApplyCreateMCName(builderInputs));
        sb.append("\");\n");

        sb.append("        webAppAccess.callMethod(\"");
        sb.append(getPAResetMethodName(builderInputs));
        sb.append("\");\n");

        sb.append("        webAppAccess.processAction(\"");
        sb.append(actionAfterSave + "\");\n");
        sb.append("    }\n");
        sb.append("}\n");
        // end method body
        return sb.toString();
    }

    /**
     * Returns the user's "ActionAfterDelete", or the main page name when that input is empty; the
     * edit and create variants below default to the view page and the main page.
     */
    private String getActionAfterDelete(BuilderInputs builderInputs) {
        String actionAfterDelete = builderInputs.getString("ActionAfterDelete", "");
        if (actionAfterDelete.equals("")) {
            actionAfterDelete = getMainPageName(builderInputs);
        }
        return actionAfterDelete;
    }

    private String getActionAfterSaveFromEdit(BuilderInputs builderInputs) {
        String actionAfterSave = builderInputs.getString("ActionAfterSaveFromEdit", "");
        if (actionAfterSave.equals("")) {
            actionAfterSave = getViewPageName(builderInputs);
        }
        return actionAfterSave;
    }

    private String getActionAfterSaveForCreate(BuilderInputs builderInputs) {
        String actionAfterSave = builderInputs.getString("ActionAfterSaveForCreate",
                "");
        if (actionAfterSave.equals("")) {
            actionAfterSave = getMainPageName(builderInputs);
        }
        return actionAfterSave;
    }

    private String getPAResetMethodName(BuilderInputs builderInputs) {
        return getPAName(builderInputs) + "_reset";
    }

    /**
     * Paging reset body. With paging on, it calls the method "pa_<Name>.reset" through callMethod
     * and discards the result. With paging off, the body only returns, so callers may invoke it in
     * either case.
     */
    private String getPAResetMethodBody(BuilderInputs builderInputs) {

        StringBuffer sb = new StringBuffer();
        // begin method body
        sb.append("{\n");
        if (doPaging(builderInputs)) {
            sb.append("    Object o = webAppAccess.callMethod(\"");
            sb.append(getPAName(builderInputs) + "." + "reset" + "\");\n");
        }
        sb.append("    return;\n");
        // end method body
        sb.append("}");
        return sb.toString();
    }

    /**
     * Body of "<Name>_assignInstantiatedObj": it stores the result of the user's instantiate
     * method in the "<Name>_viewObject" variable.
     */
    private String getAssignInstantiatedObjMethodBody(BuilderInputs builderInputs) {
        StringBuffer sb = new StringBuffer();
        // begin method body
        sb.append("{\n");
        sb.append("    webAppAccess.getVariables().setObject(\""); //$NON-NLS-1$
        sb.append(getViewObjectName(builderInputs));
        sb.append("\",\n");
        sb.append("webAppAccess.callMethod(\"");
        sb.append(getInstantiateMethodName(builderInputs));
        sb.append("\"));\n");
        sb.append("    return;\n");
        // end method body
        sb.append("}");
        return sb.toString();
    }

    /**
     * Overload that supplies the user's "DeleteMethod" input and the main page name to the full
     * builder.
     */
    private String getDeleteMethodBody(BuilderInputs builderInputs) {
        return getDeleteMethodBody(builderInputs, builderInputs.getString(
                "DeleteMethod", ""), getMainPageName(builderInputs));
    }

    /**
     * Returns a new builder whose _webApp field stays unset until its own doBuilderCall.
     */
    public Object newInstance() {
        return new BeanMasterDetailBuilder();
    }
}
