/*
 * Runs a multi-page form for browsing a UDDI registry. A user searches for tModels or businesses
 * by name prefix or by category, then drills down from a business to its services, from a service
 * to its binding templates, and from a template to its tModel instance info. Each input change
 * goes to processInputChange, which reads the page state from a hidden widget, passes the change
 * to that page's handler, recomputes widget visibility and stores the returned state. Handlers
 * query the registry through a UDDIBrowse built from the selected registry URL, fill select lists
 * and description fields, and record name-to-key lookups in one map per level. terminate writes
 * the last business, service and binding results into hidden widgets as XML, and a later
 * initializeInputs parses them back to rebuild the lists and selections.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.uddi.UDDIBrowse;
import com.valvatia.util.uddi.UDDIMethods;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Widget names carry a page prefix (SearchUDDI, DisplayTModels, DisplayBusinesses,
 * DisplayServices, DisplayBindingTemplates or hidden), and shouldBeVisible and terminate use those
 * prefixes, not a fixed list, to decide which inputs are shown or kept.
 */
public class UDDIBrowseCoordinator extends WebAppBaseCoordinator
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Instance and Class Variables.
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int _currentState = STATE_SEARCH_UDDI;

    /**
     * Starts at one and is incremented once for each input change that gets past the reentrancy
     * check.
     */
    private int inputChangeCount = 1;

    /**
     * Built on demand by getBrowserProxy from the registry select, and set back to null when the
     * registry URL changes so that the next search builds a new proxy for the new URL.
     */
    private UDDIBrowse _uddiBrowser = null;

    /**
     * Created in initializeInputs; it supplies the registry URL and category choices, turns a
     * category name into its key and gives a category's web URL.
     */
    private UDDIMethods _helper = null;

    /**
     * Becomes true when the tModel select receives a non-blank value in setSelectWidgetValue, and
     * false again only in clearTModels; while it is false, shouldBeVisible hides every
     * DisplayTModels widget on the business, service and binding pages.
     */
    private boolean _gotTModels = false;

    /**
     * True only while a helper writes a widget value or argument; processInputChange returns false
     * while it is set.
     */
    private boolean _settingWidget = false;

    /**
     * Last registry result for each level, kept so that a useCurrent call can reuse it without a
     * query and so that terminate can serialize it.
     */
    private IXml _businessResults = null;

    private IXml _serviceResults = null;

    private IXml _bindingResults = null;

    /**
     * One map holds two kinds of entries: business name to business key, and business key to
     * description (empty when none). Because names are map keys, two businesses with the same name
     * resolve to the one listed last.
     */
    private java.util.HashMap _beHash = new HashMap();

    /**
     * Same pattern for services: name to service key, and service key to description; a missing
     * description is stored as null and filled later by getServiceDesc.
     */
    private java.util.HashMap _svcHash = new HashMap();

    /**
     * Maps the row-number text of the binding-template list ("1", "2" and so on) to that row's
     * binding key, because rows are labelled by number and access point rather than by key.
     */
    private java.util.HashMap _btHash = new HashMap();

    /**
     * tModel name to tModel key, and tModel key to description (empty when none).
     */
    private java.util.HashMap _tmodelHash = new HashMap();

    // static widget names
    private static final String TAG_BACK_TO_MAIN = "BackToMain";

    /**
     * Holds the current page state as a decimal string; its hidden prefix makes terminate keep its
     * value.
     */
    private static final String TAG_UI_STATE = "hidden_UIState";

    // Search UDDI Page widget names
    private static final String TAG_UDDI_REGISTRY_URL = "SearchUDDI_RegistryURL";

    private static final String TAG_UDDI_SEARCH_CATEGORY_NAME = "SearchUDDI_CategoryName";

    private static final String TAG_UDDI_SEARCH_CATEGORY_VALUE = "SearchUDDI_CategoryValue";

    private static final String TAG_UDDI_SEARCH_CATEGORY_URL = "SearchUDDI_CategoryURL";

    private static final String TAG_UDDI_SEARCH_NAME_PREFIX = "SearchUDDI_NamePrefix";

    private static final String TAG_UDDI_SEARCH_FOR_TMODELS_IN_CAT = "SearchUDDI_ForTModelsInCategoryButton";

    private static final String TAG_UDDI_SEARCH_FOR_TMODELS_WITH_NAME = "SearchUDDI_ForTModelsWithNameButton";

    private static final String TAG_UDDI_SEARCH_FOR_BE_IN_CAT = "SearchUDDI_ForBEsInCategoryButton";

    private static final String TAG_UDDI_SEARCH_FOR_BE_WITH_NAME = "SearchUDDI_ForBEWithNameButton";

    // display TModels page widget names

    public static final String TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL = "DisplayTModels_SelectedWSDLURL";

    private static final String TAG_UDDI_DISP_TMODELS_RESULTS = "DisplayTModels_Results";

    private static final String TAG_UDDI_DISP_TMODELS_TMODEL_DESC = "DisplayTModels_TModelDescription";

    private static final String TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL = "DisplayTModels_SearchForBEsImplementingTModelButton";

    // display Businesses page widget names

    private static final String TAG_UDDI_DISP_BUSINESSES_RESULTS = "DisplayBusinesses_Results";

    private static final String TAG_UDDI_DISP_BUSINESSES_BE_DESC = "DisplayBusinesses_BEDescription";

    // display Services page widget names

    private static final String TAG_UDDI_DISP_SERVICES_RESULTS = "DisplayServices_Results";

    private static final String TAG_UDDI_DISP_SERVICES_SVC_DESC = "DisplayServices_SvcDescription";

    // display Binding Templates widget names

    private static final String TAG_UDDI_DISP_BTS_USE_WSDL = "DisplayBindingTemplates_UseWSDLButton";

    private static final String TAG_UDDI_DISP_BTS_RESULTS = "DisplayBindingTemplates_Results";

    private static final String TAG_UDDI_DISP_BTS_OVERVIEW_URL = "DisplayBindingTemplates_OverviewURL";

    public static final String TAG_UDDI_DISP_BTS_TMODEL_WSDL_URL = "DisplayBindingTemplates_TModel_WSDL_URL";

    public static final String TAG_UDDI_DISP_BTS_TMII = "DisplayBindingTemplates_TModelInstanceInfo";

    // hidden data for retaining state between calls
    private static final String TAG_UDDI_BUSINESS_LIST = "hidden_businessList";

    /**
     * These three hidden inputs receive the business, service and binding XML in terminate, and
     * restoreDisplayBE parses them back.
     */
    private static final String TAG_UDDI_SERVICE_LIST = "hidden_serviceList";

    private static final String TAG_UDDI_BINDINGS_LIST = "hidden_bindingList";

    // define possible Page States.

    private static final int STATE_SEARCH_UDDI = 2;

    /**
     * States go deeper in order from search to binding templates; each display state shows its own
     * widgets plus those of the shallower display pages, but STATE_DISPLAY_TMODELS shows only the
     * tModel widgets.
     */
    private static final int STATE_DISPLAY_TMODELS = 3;

    private static final int STATE_DISPLAY_BES = 4;

    private static final int STATE_DISPLAY_SERVICES = 5;

    private static final int STATE_DISPLAY_BINDING_TEMPLATES = 6;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Override initializeInputs - called when page is to be initialized. Must initialize form input
    // widgets.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // needed for all pages
        setButtonWidgetValue(TAG_BACK_TO_MAIN, "Back to Main Page");

        setButtonWidgetValue(TAG_UDDI_SEARCH_FOR_TMODELS_IN_CAT, "Search for TModels");

        setButtonWidgetValue(TAG_UDDI_SEARCH_FOR_BE_IN_CAT, "Search for Businesses");

        setButtonWidgetValue(TAG_UDDI_SEARCH_FOR_TMODELS_WITH_NAME, "Search for TModels");

        setButtonWidgetValue(TAG_UDDI_SEARCH_FOR_BE_WITH_NAME, "Search for Businesses");

        setButtonWidgetValue(TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL,
                "Search for Businesses implementing TModel");

        // set up state of search page data.
        _helper = new UDDIMethods();
        // A new UDDIMethods is created on each initialization, and both selects are made editable
        // so that a registry URL or category not in the list can be typed in.
        this.setWidgetSelectionList(TAG_UDDI_REGISTRY_URL, _helper.getUDDIInquiryUrls());

        this.setWidgetSelectionList(TAG_UDDI_SEARCH_CATEGORY_NAME, _helper.getCategorySelection());
        this.setSelectWidgetEditable(TAG_UDDI_REGISTRY_URL, "true");
        this.setSelectWidgetEditable(TAG_UDDI_SEARCH_CATEGORY_NAME, "true");
        String x = this.getSelectWidgetValue(TAG_UDDI_REGISTRY_URL);
        // A null value means nothing has been chosen yet, so the first entry is picked; otherwise
        // the stored choice is set again over the newly assigned list.
        if (x == null)
        {
            this.setSelectWidgetValue(TAG_UDDI_REGISTRY_URL, _helper.getFirstUDDIInquiryUrl());
        }
        else
        {
            this.setSelectWidgetValue(TAG_UDDI_REGISTRY_URL, x);
        }
        x = this.getSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME);
        if (x == null)
        {
            this.setSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME, _helper.getFirstUDDICategory());
        }
        else
        {
            this.setSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME, x);
        }

        String state = getTextWidgetValue(TAG_UI_STATE);
        // An empty state means a first visit, so the search page is shown and recorded. Any other
        // value must parse as an integer, or Integer.parseInt throws, and it triggers
        // restoreDisplayBE to rebuild the drilled-down lists.
        if (state == null || state.trim().equals(""))
        {
            _currentState = this.STATE_SEARCH_UDDI;
            setTextWidgetValue(TAG_UI_STATE, "" + _currentState);
        }
        else
        {
            _currentState = Integer.parseInt(state);
            restoreDisplayBE();
        }

        // Visibility is computed after the restore, which calls clearTModels and so leaves
        // _gotTModels false; the tModel widgets therefore stay hidden after a restore.
        this.setVisibility(_currentState);

        return null;
    }

    /**
     * Rebuilds the business, service and binding lists from XML saved by terminate instead of
     * searching the registry again, and puts back the selections the widgets held. It stops at the
     * first level without a saved selection. An empty saved business list makes it return at once,
     * and any IOException leaves _businessResults null.
     */
    private void restoreDisplayBE()
    {
        String s = getTextWidgetValue(TAG_UDDI_BUSINESS_LIST);

        if (s == null || s.trim().equals(""))
            return;

        // The proxy is needed because restoring the binding level queries the registry again for
        // tModel instance info.
        getBrowserProxy();

        try
        {

            _businessResults = XmlUtil.parseXml(s);

            // All selections are read before clearBEs and clearTModels run, because those
            // overwrite the widgets with " ".
            String currentBE = this.getSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_RESULTS);
            String currentBEDesc = this.getSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC);
            String currentSvc = this.getSelectWidgetValue(TAG_UDDI_DISP_SERVICES_RESULTS);
            String currentSvcDesc = this.getSelectWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC);
            String currentBT = this.getSelectWidgetValue(TAG_UDDI_DISP_BTS_RESULTS);

            clearBEs();
            clearTModels();

            // With noDrillDown set, only the business list is filled; services come from the saved
            // XML below rather than from a registry call.
            this.drillDownOnBEs(_businessResults, STATE_DISPLAY_BES, true);
            this.setSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_RESULTS, currentBE);
            String businessKey = (String) _beHash.get(currentBE);
            this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, currentBEDesc);

            // now get services restored
            if (currentSvc == null)
                return;
            s = getSelectWidgetValue(TAG_UDDI_SERVICE_LIST);
            _serviceResults = XmlUtil.parseXml(s);
            // useCurrent makes actionGetServicesForBusiness reuse _serviceResults and skip its
            // automatic drill into binding templates, which are restored separately next.
            _currentState = this.actionGetServicesForBusiness(businessKey, this.STATE_DISPLAY_BES,
                    true);
            this.setSelectWidgetValue(TAG_UDDI_DISP_SERVICES_RESULTS, currentSvc);
            String serviceKey = (String) _svcHash.get(currentSvc);
            this.setTextWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC, currentSvcDesc);

            // now get binding Templates restored
            if (currentBT == null)
                return;
            s = getSelectWidgetValue(TAG_UDDI_BINDINGS_LIST);
            _bindingResults = XmlUtil.parseXml(s);
            // The same reuse applies to binding templates. actionGetBTsForService selects the
            // first row and loads its info, so the saved row is set afterwards and its info is
            // reloaded through the binding-page handler.
            _currentState = this.actionGetBTsForService(serviceKey, _currentState, true);
            this.setSelectWidgetValue(TAG_UDDI_DISP_BTS_RESULTS, currentBT);

            // now get TMII restored
            this.handleActionForDisplayBTs(context
                    .findInputDefinition(TAG_UDDI_DISP_BTS_RESULTS), _currentState);
        }
        catch (IOException ioe)
        {
            // ignore we just won't have anything to display.
            _businessResults = null;

        } // end catch

    } // end restoreDisplayBE

    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Override processInputChange - called on any change in any of the builder's form inputs.
    // /////////////////////////////////////////////////////////////////////////////////////////////
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Any call made while a helper is writing a widget is rejected, so the coordinator's own
        // updates are not handled as user input.
        if (_settingWidget)
        {
            System.out.println("oops - block the reentrancy!");
            return false;
        }
        inputChangeCount++;

        // The state is read from the hidden widget on every call, so it reflects what
        // initializeInputs or the last change stored; a non-numeric value makes Integer.parseInt
        // throw.
        String UIState = this.getTextWidgetValue(TAG_UI_STATE);
        this._currentState = Integer.parseInt(UIState);
        // Order matters here: the handler sees the old state in _currentState, visibility is set
        // for the new state, and only then is the new state stored in the field and in the hidden
        // widget.
        int newstate = this.handleAction(changed);
        setVisibility(newstate);
        this._currentState = newstate;
        setTextWidgetValue(TAG_UI_STATE, "" + _currentState);

        return true;
    }

    /**
     * Decides visibility by name prefix. For example, in STATE_DISPLAY_SERVICES (5),
     * "DisplayServices_Results" and "DisplayBusinesses_Results" are shown,
     * "DisplayBindingTemplates_Results" is hidden, and "DisplayTModels_Results" is shown only when
     * gotTModels is true.
     */
    private boolean shouldBeVisible(String builder, int state, boolean gotTModels)
    {

        boolean visibility = false;

        // The builder-name inputs are visible on every page.
        if (builder.equals("BuilderName") || builder.equals("Name"))
            return true;

        // The back button appears on every page except the search page.
        if (state != STATE_SEARCH_UDDI && builder.equals(TAG_BACK_TO_MAIN))
        {
            return true;
        }

        switch (state)
        {
        case STATE_SEARCH_UDDI:
            visibility = builder.startsWith("SearchUDDI");
            break;

        case STATE_DISPLAY_TMODELS:
            visibility = builder.startsWith("DisplayTModels");
            break;

        case STATE_DISPLAY_BES:
            visibility = builder.startsWith("DisplayTModels")
                    || builder.startsWith("DisplayBusinesses");
            if (builder.startsWith("DisplayTModels") && !gotTModels)
            {
                visibility = false;
            }
            break;

        case STATE_DISPLAY_BINDING_TEMPLATES:
            visibility = builder.startsWith("DisplayTModels")
                    || builder.startsWith("DisplayBusinesses")
                    || builder.startsWith("DisplayServices")
                    || builder.startsWith("DisplayBindingTemplates");
            if (builder.startsWith("DisplayTModels") && !gotTModels)
            {
                visibility = false;
            }
            break;
        case STATE_DISPLAY_SERVICES:
            visibility = builder.startsWith("DisplayTModels") || builder.startsWith("DisplayBusinesses")
                    || builder.startsWith("DisplayServices");
            if (builder.startsWith("DisplayTModels") && !gotTModels)
            {
                visibility = false;
            }
            break;
        // An unknown state hides everything not matched above.
        default:
            visibility = false;
            break;
        }
        return visibility;
    }

    /**
     * Returns the next state for a change. Each page handler gets the current state as its
     * fallback and returns it unchanged when the change is not one it handles.
     */
    private int handleAction(DynamicBuilderInputDefinition changed)
    {

        int newstate = _currentState;

        // all panels need these services

        if (_currentState != STATE_SEARCH_UDDI && changed.getName().equals(TAG_BACK_TO_MAIN))
        {
            // back is the same regardless of page... restore back to search page
            newstate = this.STATE_SEARCH_UDDI;
            // Dropping the business results makes terminate store an empty business list, so a
            // later initializeInputs has nothing to restore.
            _businessResults = null;
            return newstate;
        }

        if (_currentState == this.STATE_SEARCH_UDDI)
        {

            newstate = this.handleActionForSearchUDDI(changed, newstate); // may
            // change
            // state

        }
        else if (_currentState == this.STATE_DISPLAY_TMODELS)
        {
            newstate = this.handleActionForDisplayTModels(changed, newstate);
        }
        else if (_currentState == this.STATE_DISPLAY_BES)
        {
            newstate = this.handleActionForDisplayBEs(changed, newstate);

        }
        else if (_currentState == this.STATE_DISPLAY_SERVICES)
        {
            newstate = this.handleActionForDisplayServices(changed, newstate);
        }
        else if (_currentState == this.STATE_DISPLAY_BINDING_TEMPLATES)
        {
            newstate = this.handleActionForDisplayBTs(changed, newstate);
        }
        else
        {
            // An unrecognised state is reported and the form returns to the search page.
            System.out.println("UNKNOWN STATE! " + _currentState);
            newstate = this.STATE_SEARCH_UDDI;
        }
        return newstate;
    }

    /**
     * On the business page, choosing a business shows its description and loads its services,
     * which can move the state to services or binding templates. The tModel button and a tModel
     * selection both search for businesses that implement the selected tModel. For a selection the
     * fallback is STATE_DISPLAY_TMODELS, so if no business implements it the page drops back to
     * showing tModels only.
     */
    private int handleActionForDisplayBEs(DynamicBuilderInputDefinition changed, int currentstate)
    {
        int newstate = currentstate;
        if (changed.getName().equals(TAG_UDDI_DISP_BUSINESSES_RESULTS))
        {
            this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, this
                    .getBusinessDesc(getBusinessKeyFromBusinessResults()));
            newstate = actionGetServicesForBusiness(getBusinessKeyFromBusinessResults(),
                    _currentState, false);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL))
        {
            newstate = actionGetBusinessesImplementingTModel(getTModelKeyFromTModelResults(),
                    _currentState);
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_TMODELS_RESULTS))
        {
            String tModelKey = getTModelKeyFromTModelResults();
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL, getWsdlURLForTModel(tModelKey));
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_TMODEL_DESC, getTModelDesc(tModelKey));
            newstate = this.actionGetBusinessesImplementingTModel(getTModelKeyFromTModelResults(),
                    this.STATE_DISPLAY_TMODELS);
        }
        return newstate;
    }

    /**
     * Here a business selection uses STATE_DISPLAY_BES as its fallback, so choosing a business
     * with no services drops back to the business page. A service selection falls back to
     * STATE_DISPLAY_SERVICES when the service has no binding templates.
     */
    private int handleActionForDisplayServices(DynamicBuilderInputDefinition changed, int currentstate)
    {
        int newstate = currentstate;
        if (changed.getName().equals(TAG_UDDI_DISP_BUSINESSES_RESULTS))
        {
            this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, this
                    .getBusinessDesc(getBusinessKeyFromBusinessResults()));
            newstate = actionGetServicesForBusiness(getBusinessKeyFromBusinessResults(),
                    this.STATE_DISPLAY_BES, false);
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_SERVICES_RESULTS))
        {
            this.setTextWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC, this
                    .getServiceDesc(getServiceKeyFromServiceResults()));
            newstate = actionGetBTsForService(getServiceKeyFromServiceResults(),
                    this.STATE_DISPLAY_SERVICES, false);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL))
        {
            newstate = actionGetBusinessesImplementingTModel(getTModelKeyFromTModelResults(),
                    _currentState);
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_TMODELS_RESULTS))
        {
            String tModelKey = getTModelKeyFromTModelResults();
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL, this
                    .getWsdlURLForTModel(tModelKey));
            newstate = this.actionGetBusinessesImplementingTModel(getTModelKeyFromTModelResults(),
                    this.STATE_DISPLAY_TMODELS);

        }
        return newstate;
    }

    /**
     * Businesses and services are handled as on the services page. Changing the binding-template
     * row only refreshes the overview and WSDL URL fields for that row and keeps the state, and
     * the use-WSDL button goes through actionUseWSDL.
     */
    private int handleActionForDisplayBTs(DynamicBuilderInputDefinition changed, int currentstate)
    {

        int newstate = currentstate;
        if (changed.getName().equals(TAG_UDDI_DISP_BUSINESSES_RESULTS))
        {
            this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, this
                    .getBusinessDesc(getBusinessKeyFromBusinessResults()));
            newstate = actionGetServicesForBusiness(getBusinessKeyFromBusinessResults(),
                    this.STATE_DISPLAY_BES, false);
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_SERVICES_RESULTS))
        {
            this.setTextWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC, this
                    .getServiceDesc(getServiceKeyFromServiceResults()));
            newstate = actionGetBTsForService(getServiceKeyFromServiceResults(),
                    this.STATE_DISPLAY_SERVICES, false);
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_BTS_RESULTS))
        {
            // The service key is read again from the service select because actionGetTMIIForBT
            // fetches that service's templates to find the row's binding key.
            this.actionGetTMIIForBT(this.getServiceKeyFromServiceResults(),
                    this.getBindingKeyFromBindingResults());
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_BTS_USE_WSDL))
        {
            newstate = this.actionUseWSDL();
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_TMODELS_RESULTS))
        {
            String tModelKey = getTModelKeyFromTModelResults();
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL, this
                    .getWsdlURLForTModel(tModelKey));
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_TMODEL_DESC, getTModelDesc(tModelKey));
            newstate = this.actionGetBusinessesImplementingTModel(getTModelKeyFromTModelResults(),
                    this.STATE_DISPLAY_TMODELS);
        }
        return newstate;
    }

    /**
     * On the tModel page, choosing a tModel only updates its WSDL URL and description and keeps
     * the state; businesses are loaded through the button, and services through a business
     * selection.
     */
    private int handleActionForDisplayTModels(DynamicBuilderInputDefinition changed,
            int currentstate)
    {
        int newstate = currentstate;
        if (changed.getName().equals(TAG_UDDI_DISP_TMODELS_RESULTS))
        {
            String tModelKey = getTModelKeyFromTModelResults();
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL, getWsdlURLForTModel(tModelKey));
            this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_TMODEL_DESC, getTModelDesc(tModelKey));
        }
        else if (changed.getName().equals(TAG_UDDI_DISP_BUSINESSES_RESULTS))
        {
            newstate = actionGetServicesForBusiness(this.getBusinessKeyFromBusinessResults(),
                    this._currentState, false);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL))
        {
            newstate = actionGetBusinessesImplementingTModel(this.getTModelKeyFromTModelResults(),
                    this._currentState);
        }
        return newstate;
    }

    /**
     * Builds _uddiBrowser from the registry select; a MalformedURLException is rethrown unchecked,
     * carrying only its message.
     */
    private void getBrowserProxy()
    {
        try
        {
            String registry = getSelectWidgetValue(TAG_UDDI_REGISTRY_URL);
            int pos = registry.indexOf("(");
            // strip a trailing "(...)" label from the registry entry
            if (pos != -1)
            {
                // pos - 1 also drops the character just before "(", normally a space. For example,
                // with "(" at index 12, characters 0 to 10 are kept, and trim removes any blanks
                // still left.
                registry = registry.substring(0, pos - 1);
            }
            String registryURI = registry.trim();

            _uddiBrowser = new UDDIBrowse(registryURI);
        }
        catch (MalformedURLException me)
        {
            throw new RuntimeException(me.getMessage());
        }

    }

    private int handleActionForSearchUDDI(DynamicBuilderInputDefinition changed, int currentstate)
    {
        int newstate = currentstate;

        // A registry change only discards the proxy; the new URL takes effect when the next search
        // builds one.
        if (changed.getName().equals(TAG_UDDI_REGISTRY_URL))
        {
            _uddiBrowser = null;
            return currentstate;
        }

        // all but change of reg URL need browser
        if (_uddiBrowser == null)
            getBrowserProxy();

        if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_TMODELS_IN_CAT))
        {
            String categoryName = this.getSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME);
            // _helper turns the chosen category name into a category key; a null key or a null
            // value makes the search return without changing anything.
            newstate = actionSearchUDDIForTModelsInCategory(_helper.getCategoryKey(categoryName),
                    getCategoryValue(), newstate);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_BE_IN_CAT))
        {
            String categoryName = this.getSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME);
            newstate = actionSearchUDDIForBEsInCategory(_helper.getCategoryKey(categoryName),
                    getCategoryValue(), newstate);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_TMODELS_WITH_NAME))
        {
            newstate = actionSearchUDDIForTModelsWithName(newstate);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_FOR_BE_WITH_NAME))
        {
            newstate = actionSearchUDDIForBEsWithName(newstate);
        }
        else if (changed.getName().equals(TAG_UDDI_SEARCH_CATEGORY_NAME))
        {
            // Changing the category name only shows that category's web URL; the state stays the
            // same.
            this.setTextWidgetValue(TAG_UDDI_SEARCH_CATEGORY_URL, _helper
                    .getWebURLForCategory(this.getSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_NAME)));
        }
        return newstate;
    }

    /**
     * Changes nothing and returns the current state, so pressing the button keeps the binding page
     * open.
     */
    private int actionUseWSDL()
    {
        // need to drill down on user's selected binding template.. ref
        // getTMII
        // to get access Point or wsdl entry point. then collect URI from
        // access point and use it.
        return this._currentState;
    }

    /**
     * Fills the overview URL and tModel WSDL URL fields for one binding template. It queries the
     * registry again for the service's templates, rather than using _bindingResults, and finds the
     * child whose binding key matches. It returns without touching the fields when the service key
     * is null, no template matches, or the template has no instance details or no instance info.
     */
    private void actionGetTMIIForBT(String serviceKey, String bindingKey)
    {
        if (serviceKey == null)
            return;
        IXml xml = this._uddiBrowser.getBindingTemplatesForService(serviceKey);
        Iterator iter = xml.getChildren().iterator();
        IXml child = null;
        boolean found = false;
        while (iter.hasNext())
        {
            child = (IXml) iter.next();
            String key = child.getText("bindingTemplate/bindingKey");
            if (key.equals(bindingKey))
            {
                found = true;
                break;
            }
        }
        if (!found)
            return;

        // found binding template child with key in it. now get tModelInstanceInfo
        List l = child.getChildren("tModelInstanceDetails");
        if (l == null)
            return;
        iter = l.iterator();
        if (!iter.hasNext())
            return;
        // The overview URL path is read relative to the tModelInstanceInfo element found below,
        // like the other lookups.
        child = (IXml) iter.next();
        IXml tmii = child.findElement("tModelInstanceInfo");

        // find tModelInstanceInfo
        if (tmii == null)
            return;

        // now get overview url
        String overviewURL = tmii.getText("tModelInstanceInfo/instanceDetails/overviewURL");
        // A null becomes "" because setTextWidgetValue ignores null, which would leave the
        // previous template's URL on screen.
        if (overviewURL == null)
            overviewURL = "";
        this.setTextWidgetValue(TAG_UDDI_DISP_BTS_OVERVIEW_URL, overviewURL);

        // get tmodel wsdl entry point URL
        String tmodelKey = tmii.getAttribute("tModelKey");
        String wsdlURL = "";
        if (tmodelKey != null)
        {
            wsdlURL = this._uddiBrowser.getWsdlURL(tmodelKey);
        }
        if (wsdlURL == null)
            wsdlURL = "";
        this.setTextWidgetValue(TAG_UDDI_DISP_BTS_TMODEL_WSDL_URL, wsdlURL);

    }

    /**
     * Fills the binding-template list for a service and returns STATE_DISPLAY_BINDING_TEMPLATES
     * when there is at least one row, or the given state otherwise. With useCurrent set it reuses
     * _bindingResults instead of querying the registry.
     */
    private int actionGetBTsForService(String serviceKey, int currentstate, boolean useCurrent)
    {

        int newstate = currentstate;
        // Clearing first leaves the list and URL fields blank when the key is null or no templates
        // come back.
        this.clearBTs();
        if (serviceKey == null)
            return newstate;

        if (!useCurrent)
        {
            this._bindingResults = this._uddiBrowser.getBindingTemplatesForService(serviceKey);
        }

        Iterator iter = this._bindingResults.getChildren().iterator();

        String firstrow = " ";
        String bindingKey = "";
        this._btHash.clear();

        // format of select list for Binding Templates: "rowNumber: accessPoint"
        Vector v = new Vector();
        int btCount = 0;

        while (iter.hasNext())
        {
            btCount++;
            IXml child = (IXml) iter.next();
            // Rows are numbered from 1 and the number is the map key, so templates that share an
            // access point stay distinct. For example, the second template becomes "2: " followed
            // by its access point, and _btHash maps "2" to its binding key.
            String key = "" + btCount;
            String accessPoint = child.getText("bindingTemplate/accessPoint/text");
            if (accessPoint == null)
                accessPoint = " ";

            String row = "" + btCount + ": " + accessPoint;

            String bKey = child.getText("bindingTemplate/bindingKey");
            _btHash.put(key, bKey);

            v.add(row);
            if (btCount == 1)
            {
                bindingKey = bKey;
                firstrow = row;
            }
        }
        if (btCount > 0)
        {
            newstate = this.STATE_DISPLAY_BINDING_TEMPLATES;
            setWidgetSelectionList(TAG_UDDI_DISP_BTS_RESULTS, v);
            // The first row is selected and its instance info loaded, so that the URL fields match
            // the selection.
            this.setSelectWidgetValue(TAG_UDDI_DISP_BTS_RESULTS, firstrow);
            // showBindingTemplate for access point for first one.
            this.actionGetTMIIForBT(serviceKey, bindingKey);
        }
        return newstate;
    }

    private String getBusinessKeyFromBusinessResults()
    {
        // get business key for hashed businessName from drop down.
        String name = getSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_RESULTS);

        if (name == null)
            return null;

        // A name that is not in the map yields null, and callers treat a null key as nothing to
        // load.
        return (String) _beHash.get(name);
    }

    private String getTModelKeyFromTModelResults()
    {
        // get tmodel key.
        String name = getSelectWidgetValue(TAG_UDDI_DISP_TMODELS_RESULTS);

        if (name == null)
            return null;

        return (String) _tmodelHash.get(name);
    }

    private String getServiceKeyFromServiceResults()
    {
        // get service key for hashed serviceName from drop down.
        String name = getSelectWidgetValue(TAG_UDDI_DISP_SERVICES_RESULTS);

        if (name == null)
            return null;

        return (String) _svcHash.get(name);
    }

    private String getBindingKeyFromBindingResults()
    {
        // get binding key for the selected row from drop down.
        // format is "rowNumber: accessPoint"
        String selection = getSelectWidgetValue(TAG_UDDI_DISP_BTS_RESULTS);
        int n = -1;
        if (selection != null)
            n = selection.indexOf(":");

        if (n == -1)
        {
            System.out.println("TMII: bad bt selection:" + selection);
            return null;
        }
        // Only the text before the first colon, the row number, is used, so colons inside an
        // access point do not matter. A selection with no colon at all, such as the " " set by
        // clearBTs, prints a message and yields null.
        String line = selection.substring(0, n);
        String bindingKey = (String) _btHash.get(line);

        return bindingKey;
    }

    /**
     * Blank widgets get " " rather than empty text; setSelectWidgetValue treats " " as no
     * selection when it tracks _gotTModels.
     */
    private void clearBTs()
    {
        this.setWidgetSelectionList(TAG_UDDI_DISP_BTS_RESULTS, " ");
        this.setSelectWidgetValue(TAG_UDDI_DISP_BTS_RESULTS, " ");
        this.setTextWidgetValue(TAG_UDDI_DISP_BTS_OVERVIEW_URL, " ");
        this.setTextWidgetValue(TAG_UDDI_DISP_BTS_TMODEL_WSDL_URL, " ");
    }

    /**
     * Clearing cascades downward: clearing businesses clears services, and clearing services
     * clears binding templates.
     */
    private void clearBEs()
    {
        this.setWidgetSelectionList(TAG_UDDI_DISP_BUSINESSES_RESULTS, " ");
        this.setSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_RESULTS, " ");
        this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, " ");
        this.clearServices();
    }

    private void clearServices()
    {
        this.setWidgetSelectionList(TAG_UDDI_DISP_SERVICES_RESULTS, " ");
        this.setSelectWidgetValue(TAG_UDDI_DISP_SERVICES_RESULTS, " ");
        this.setTextWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC, " ");
        this.clearBTs();
    }

    private void clearTModels()
    {
        // Resetting this flag hides the tModel widgets on the deeper pages until a new tModel list
        // is set.
        this._gotTModels = false;
        this.setWidgetSelectionList(TAG_UDDI_DISP_TMODELS_RESULTS, " ");
        this.setSelectWidgetValue(TAG_UDDI_DISP_TMODELS_RESULTS, " ");
    }

    /**
     * Fills the service list for a business and returns STATE_DISPLAY_SERVICES when any service
     * comes back. Unless useCurrent is set, it then loads binding templates for the first service,
     * which can raise the state to STATE_DISPLAY_BINDING_TEMPLATES. A null key returns the given
     * state with the service and template widgets cleared.
     */
    private int actionGetServicesForBusiness(String businessKey, int currentstate, boolean useCurrent)
    {
        /**
         * request to get services for a selected business.
         * 
         * who is requesting this? business page selection change. new BE search.
         */

        int newstate = currentstate;
        this.clearServices();

        if (businessKey == null)
            return newstate;

        if (!useCurrent)
        {
            this._serviceResults = this._uddiBrowser.getServicesForBusiness(businessKey);
        }

        Iterator iter = this._serviceResults.getChildren().iterator();
        int svcCount = 0;
        String firstrow = "";
        String serviceKey = "";
        this._svcHash.clear();
        Vector v = new Vector();
        while (iter.hasNext())
        {
            svcCount++;
            IXml child = (IXml) iter.next(); // serviceInfo
            String serviceName = child.getText("serviceInfo/name");
            String sKey = child.getText("serviceInfo/serviceKey"); // {string}
            String desc = child.getText("serviceInfo/desc");

            // Both name-to-key and key-to-description entries go into _svcHash; a null description
            // is stored as null, so getServiceDesc asks the registry for it the first time it is
            // needed.
            this._svcHash.put(serviceName, sKey);
            this._svcHash.put(sKey, desc);

            v.add(serviceName);
            if (svcCount == 1)
            {
                serviceKey = sKey;
                firstrow = serviceName;
            }
        }

        if (svcCount > 0)
        {
            newstate = this.STATE_DISPLAY_SERVICES;
            this.setWidgetSelectionList(TAG_UDDI_DISP_SERVICES_RESULTS, v);
            this.setSelectWidgetValue(TAG_UDDI_DISP_SERVICES_RESULTS, firstrow);
            this.setTextWidgetValue(TAG_UDDI_DISP_SERVICES_SVC_DESC, getServiceDesc(serviceKey));

            // get binding templates for serviceKey in first row
            if (!useCurrent)
                newstate = this.actionGetBTsForService(serviceKey, newstate, false);
        }

        return newstate;

    }

    private int drillDownOnBEs(IXml xml, int currentstate, boolean noDrillDown)
    {
        /**
         * fill the business list from the search results and, unless noDrillDown is set,
         * get services for the first business.
         */

        int newstate = currentstate;
        Iterator iter = xml.getChildren().iterator();
        // The state moves to the business page as soon as there is any result, even when
        // noDrillDown is set; an empty result keeps the given state but still replaces the list
        // with an empty one.
        if (iter.hasNext())
            newstate = this.STATE_DISPLAY_BES;

        int beCount = 0;
        String firstrow = "";

        String businessKey = "";
        this._beHash.clear();
        Vector v = new Vector();
        while (iter.hasNext())
        {
            beCount++;
            IXml child = (IXml) iter.next(); // businessInfo
            String businessName = child.getText("businessInfo/name");
            String bKey = child.getText("businessInfo/businessKey"); // {string}
            String desc = child.getText("businessInfo/desc");

            v.add(businessName);

            this._beHash.put(businessName, bKey);
            // A missing description is stored as "", so getBusinessDesc returns text rather than
            // null for each listed business.
            this._beHash.put(bKey, (desc == null ? "" : desc));

            if (beCount == 1)
            {
                businessKey = bKey;
                firstrow = businessName;
            }

        }

        this.setWidgetSelectionList(TAG_UDDI_DISP_BUSINESSES_RESULTS, v);
        this.setSelectWidgetValue(TAG_UDDI_DISP_BUSINESSES_RESULTS, firstrow);
        this.setTextWidgetValue(TAG_UDDI_DISP_BUSINESSES_BE_DESC, getBusinessDesc(businessKey));

        // Drilling into the first business can move the state on to services or binding templates.
        if (beCount > 0 && !noDrillDown)
        {
            newstate = actionGetServicesForBusiness(businessKey, newstate, false);
        }

        return newstate;

    }

    private int actionSearchUDDIForBEsWithName(int currentstate)
    {
        /**
         * request to perform BE SEARCH for the entered name prefix..
         */
        String namePrefix = getTextWidgetValue(TAG_UDDI_SEARCH_NAME_PREFIX);

        int newstate = currentstate;
        // A name search clears both business and tModel widgets, so the tModel panels are hidden
        // on the pages that follow.
        this.clearBEs();
        this.clearTModels();
        try
        {
            this._businessResults = this._uddiBrowser.getBusinesses(namePrefix);
            newstate = drillDownOnBEs(this._businessResults, newstate, false);

        }
        catch (Exception e)
        {
            // Any failure is printed and the given state is returned, with the widgets already
            // cleared.
            System.out.println("caught exception " + e.getMessage());
        }
        return newstate;
    }

    private int actionSearchUDDIForBEsInCategory(String category, String value, int currentstate)
    {
        /**
         * request to perform BE SEARCH for selected category name..
         */
        if (category == null || value == null)
            return currentstate;

        // The null check above returns before anything is cleared, so the current lists stay as
        // they are.
        int newstate = currentstate;
        this.clearBEs();
        this.clearTModels();
        try
        {
            Vector v = new Vector();
            // The registry call takes a list of name-value pairs; here the list holds a single
            // pair of category key and value.
            v.add(new SimpleNameValuePair(category, value));
            this._businessResults = this._uddiBrowser.getBusinessesInCategory(v);

            newstate = drillDownOnBEs(this._businessResults, newstate, false);

        }
        catch (Exception e)
        {
            System.out.println("caught exception " + e.getMessage());
        }
        return newstate;
    }

    private int actionGetBusinessesImplementingTModel(String tmodelKey, int currentstate)
    {
        /**
         * request to perform BE SEARCH for businesses implementing the selected tmodel..
         */

        int newstate = currentstate;
        // Only business-level widgets are cleared, so the tModel list stays visible above the
        // results. The null check comes after clearing, so a missing tModel key still blanks the
        // business, service and template widgets.
        this.clearBEs();
        try
        {
            if (tmodelKey == null)
                return newstate;

            this._businessResults = this._uddiBrowser.getBusinessesForTModel(
                    tmodelKey);

            newstate = drillDownOnBEs(this._businessResults, newstate, false);

        }
        catch (Exception e)
        {
            System.out.println("actionGetBusinessesImplementingTModel: caught exception"
                    + e.getMessage());
        }
        return newstate;
    }

    // --------------------------------------------------------------------------------
    //
    // Utility and related internal methods. The following methods do the work - including updating
    // views.
    //
    // --------------------------------------------------------------------------------
    private String getCategoryValue()
    {
        return getSelectWidgetValue(TAG_UDDI_SEARCH_CATEGORY_VALUE);
    }

    private int actionSearchUDDIForTModelsInCategory(String category, String value, int currentstate)
    {
        /**
         * request to perform TModel SEARCH for selected category name..
         */

        int newstate = currentstate;
        if (category == null || value == null)
            return newstate;

        Vector v = new Vector();
        v.add(new SimpleNameValuePair(category, value));

        // Registry exceptions are not caught here; they pass on to the caller.
        IXml wsdlSpecTModels = this._uddiBrowser.getWsdlSpecTModelsForCategories(v);

        return this.drillDownOnTModels(wsdlSpecTModels, currentstate);
    }

    private int drillDownOnTModels(IXml wsdlSpecTModels, int currentstate)
    {

        // TODO we are not cleaning up stuff here.. may be better to drill down
        // and show BEs. Allow user to pick BE from known TModel and then
        // allow come way to get binding templates.

        Iterator iter = wsdlSpecTModels.getChildren().iterator();
        // An empty result returns the given state and leaves the existing tModel widgets
        // untouched.
        if (!iter.hasNext())
            return currentstate;

        StringBuffer sb = new StringBuffer();
        String tModelKey = "";
        String firstrow = "";
        this._tmodelHash.clear();
        int tmCount = 0;
        while (iter.hasNext())
        {
            tmCount++;
            IXml child = (IXml) iter.next(); // tModelInfo
            String tmodelName = child.getText("tModelInfo/name");
            String tmKey = child.getText("tModelInfo/tModelKey"); // {string}
            String desc = child.getText("tModelInfo/desc");

            this._tmodelHash.put(tmodelName, tmKey);
            this._tmodelHash.put(tmKey, (desc == null ? "" : desc));

            // The list goes to the ListData argument as one comma-separated string with no comma
            // after the last name, so names A, B and C become "A,B,C"; a name that contains a
            // comma would split into extra entries.
            sb.append(tmodelName);
            if (tmCount == 1)
            {
                tModelKey = tmKey;
                firstrow = tmodelName;
            }

            if (iter.hasNext())
                sb.append(",");
        }

        this.setWidgetSelectionList(TAG_UDDI_DISP_TMODELS_RESULTS, sb.toString());
        // Selecting a non-blank first name here sets _gotTModels through setSelectWidgetValue.
        this.setSelectWidgetValue(TAG_UDDI_DISP_TMODELS_RESULTS, firstrow);
        this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_TMODEL_DESC, this.getTModelDesc(tModelKey));
        this.setTextWidgetValue(TAG_UDDI_DISP_TMODELS_SELECTED_WSDL_URL, this
                .getWsdlURLForTModel(tModelKey));
        // Any non-empty result moves the form to the tModel page.
        return this.STATE_DISPLAY_TMODELS;
    }

    private int actionSearchUDDIForTModelsWithName(int currentstate)
    {
        /**
         * request to perform TModel SEARCH for the entered name prefix..
         */

        IXml wsdlSpecTModels = this._uddiBrowser.getWsdlSpecTModels(getTextWidgetValue(TAG_UDDI_SEARCH_NAME_PREFIX));

        // TODO: handle null... hmmm. on average it should just mean no tmodels
        // returned.. which could mean, displays a blank page. Perhaps put
        // message on status line.
        if (wsdlSpecTModels == null)
            return currentstate;

        return drillDownOnTModels(wsdlSpecTModels, currentstate);
    }

    /**
     * Never returns null: an exception or a null from the registry yields "", so the field is
     * always overwritten.
     */
    private String getWsdlURLForTModel(String tModelKey)
    {
        String wsdlURL = "";
        try
        {
            wsdlURL = this._uddiBrowser.getWsdlURL(tModelKey);
        }
        catch (Exception e)
        {
            wsdlURL = "";
        }
        if (wsdlURL == null)
            return "";

        return wsdlURL;
    }

    /**
     * Looks in _svcHash under the service key first and asks the registry only on a miss, caching
     * a non-null answer. A null answer is not cached, so the registry is asked again on the next
     * call.
     */
    private String getServiceDesc(String serviceKey)
    {
        if (serviceKey == null)
            return null;
        String desc = (String) this._svcHash.get(serviceKey);
        if (desc == null)
        {
            desc = this._uddiBrowser.getServiceDescription(serviceKey);
            if (desc != null)
                this._svcHash.put(serviceKey, desc);
        }
        return desc;
    }

    private String getBusinessDesc(String businessKey)
    {
        if (businessKey == null)
            return null;
        // Only the map is consulted, with no registry fallback; a key not in _beHash yields null,
        // and setTextWidgetValue then leaves the field unchanged.
        return (String) this._beHash.get(businessKey);
    }

    private String getTModelDesc(String tmodelKey)
    {
        if (tmodelKey == null)
            return null;
        // The registry is asked on every call; nothing is cached.
        return this._uddiBrowser.getTModelDesc(tmodelKey);
    }

    // --------------------------------------------------------------------------------
    //
    // Routines below are for reading & updating widgets on pages.
    //
    // --------------------------------------------------------------------------------
    private String getSelectWidgetValue(String builderName)
    {
        String val = null;

        DynamicBuilderInputDefinition def = context.findInputDefinition(builderName);

        // A missing input prints a message and returns "", not null, so callers' null checks only
        // catch an input whose own value is null.
        if (def == null)
        {
            System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!");
            return "";
        }
        val = def.getString();
        return val;
    }

    private String getTextWidgetValue(String builderName)
    {
        String val = null;

        // Uses the same lookup as getSelectWidgetValue, reading the value with getString.
        DynamicBuilderInputDefinition def = context.findInputDefinition(builderName);

        if (def == null)
        {
            System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!");
            return "";
        }
        val = def.getString();
        return val;
    }

    /**
     * This overload passes the list as one comma-separated string through the ListData argument;
     * the Vector overload below uses listDataObject instead. A null value leaves the list
     * unchanged.
     */
    private void setWidgetSelectionList(String name, String value)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(name);

        if (def == null)
        {
            System.out.println("widget for name " + name + " NOT FOUND!");
            return;
        }

        if (value == null)
            return;
        // The flag stays set for the whole write, so any processInputChange call made during it
        // returns false.
        _settingWidget = true;
        def.setArgument("ListData", value);
        _settingWidget = false;
    }

    private void setWidgetSelectionList(String name, Vector v)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(name);

        if (def == null)
        {
            System.out.println("widget for name " + name + " NOT FOUND!");
            return;
        }

        if (v == null)
            return;
        _settingWidget = true;
        def.setArgument("listDataObject", v);
        _settingWidget = false;
    }

    /**
     * Sets a button's label argument with the reentrancy flag raised.
     */
    private void setButtonWidgetValue(String name, String value)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(name);

        _settingWidget = true;
        def.setArgument("label", value);
        _settingWidget = false;
    }

    private void setSelectWidgetEditable(String name, String value)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(name);

        _settingWidget = true;
        // The editable setting is passed as a string, as the callers' "true" shows.
        def.setArgument("IsEditable", value);
        _settingWidget = false;
    }

    private void setSelectWidgetValue(String name, String value)
    {
        // value must not be null because it is compared first. The first non-blank value written
        // to the tModel select records that tModels were found; writing " " later does not clear
        // the flag, only clearTModels does.
        if (!_gotTModels && !value.equals(" ") && name.equals(TAG_UDDI_DISP_TMODELS_RESULTS))
            _gotTModels = true;

        DynamicBuilderInputDefinition def = context.findInputDefinition(name);

        _settingWidget = true;
        def.setString(value);
        _settingWidget = false;
    }

    private void setTextWidgetValue(String builderName, String value)
    {
        DynamicBuilderInputDefinition def = context.findInputDefinition(builderName);

        if (def == null)
        {
            System.out.println("BUILDER DEF FOR NAME " + builderName + " NOT FOUND!");
            return;
        }
        // A null value is ignored and the widget keeps its previous text.
        if (value == null)
            return;
        _settingWidget = true;
        def.setString(value);
        _settingWidget = false;
    }

    // --------------------------------------------------------------------------------
    //
    // Handle Visibility of Child Builders.
    //
    // --------------------------------------------------------------------------------
    private void setVisibility(int newstate)
    {

        for (Iterator itera = this.builderInputDefs.iterator(); itera.hasNext();)
        {
            DynamicBuilderInputDefinition bi = (DynamicBuilderInputDefinition) itera.next();
            boolean vis = true;
            String groupid = bi.getGroupID();
            // Inputs in the Properties group are always visible; every other input follows
            // shouldBeVisible for the new state and the current _gotTModels.
            if (groupid == null || !groupid.equals("Properties"))
            {
                vis = shouldBeVisible(bi.getName(), newstate, _gotTModels);
            }
            bi.setVisible(vis);
        }
    }

    // terminate
    public void terminate()
    {
        // make all widgets on ui visible. the controlling builder needs to have
        // this property without its children for widget to pick up and update
        // the names.

        context.findInputDefinition(TAG_UDDI_REGISTRY_URL)
                .setVisible(true);
        // These inputs are made visible first because the final loop removes the value of every
        // input that is still invisible.
        context.findInputDefinition(TAG_UDDI_SEARCH_CATEGORY_NAME)
                .setVisible(true);
        context.findInputDefinition(TAG_BACK_TO_MAIN)
                .setVisible(true);
        context.findInputDefinition(TAG_UDDI_SEARCH_FOR_TMODELS_IN_CAT)
                .setVisible(true);

        context.findInputDefinition(TAG_UDDI_SEARCH_FOR_BE_IN_CAT)
                .setVisible(true);
        context.findInputDefinition(TAG_UDDI_SEARCH_FOR_TMODELS_WITH_NAME)
                .setVisible(true);
        context.findInputDefinition(TAG_UDDI_SEARCH_FOR_BE_WITH_NAME)
                .setVisible(true);

        context
                .findInputDefinition(TAG_UDDI_SEARCH_FOR_BES_IMP_TMODEL).setVisible(true);

        // The last results are saved as XML text so that initializeInputs can rebuild the lists
        // through restoreDisplayBE; a null result is stored as "", and an empty business list
        // makes restoreDisplayBE return at once.
        DynamicBuilderInputDefinition def = context
                .findInputDefinition(TAG_UDDI_BUSINESS_LIST);
        if (this._businessResults != null)
        {
            IXml xml = this._businessResults;
            def.setString(xml.toString());
        }
        else
        {
            def.setString("");
        }

        def = context.findInputDefinition(TAG_UDDI_SERVICE_LIST);
        if (this._serviceResults != null)
        {
            IXml xml = this._serviceResults;
            def.setString(xml.toString());
        }
        else
        {
            def.setString("");
        }

        def = context.findInputDefinition(TAG_UDDI_BINDINGS_LIST);
        if (this._bindingResults != null)
        {
            IXml xml = this._bindingResults;
            def.setString(xml.toString());
        }
        else
        {
            def.setString("");
        }

        for (Iterator itera = builderInputDefs.iterator(); itera.hasNext();)
        {
            def = (DynamicBuilderInputDefinition) itera.next();
            String name = def.getName();

            // Hidden inputs are made visible so that the saved XML and the page state survive the
            // removal below.
            if (name.startsWith("hidden"))
            {
                def.setVisible(true);
            }

            // just remove data from invisible ones..
            if (!def.isVisible())
                def.removeValue();
        }
    }

} // end UDDIBrowseCoordinator
