package com.valvatia.builders.webapp;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a superclass for our pager builders.  It contains common logic.
 */
public abstract class PagingBuilderBase extends BaseWebAppControlBuilder {

    public static final String ASSISTANT_NAME_INPUT = "AssistantName";
    public static final String DEFAULT_ASSISTANT = "PagingAssistant";
    public static final String USE_PPR_INPUT = "UsePartialPageRefresh";

    public static final String USE_THEME_INPUT = "UseTheme";

    // Theme setting naming the pager builder to use instead of this one;
    // shared by all of the pager builders.
    public static final String THEME_PAGER_OVERRIDE = "Paging_OverrideBuilderID";

    public static final String THEME_PARTIAL_PAGE_REFRESH_OVERRIDE = "Paging_Override_Partial_Page_Refresh";
    public static final String USE_REFRESH_LOCATION = "UseRefreshLocation";

    private static final String SPLIT_PAGER_BUILDER_DEF_ID = "com.valvatia.builders.webapp.SplitPagerBuilder";

    /**
     * Handle Theme settings and deferred building.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
                              BuilderCall call, BuilderInputs inputs,
                              PageLocation pageLocation) {
        String phase = genContext.getGenerationPhase();
        if ("Construction".equals(phase)) {
            // In Construction the call is only queued for PostConstruction; control still falls
            // through to super.doBuilderCall below.
            genContext.deferBuilderCall("PostConstruction", call);
        }
        else if ("PostConstruction".equals(phase)) {
            boolean useTheme = inputs.getBoolean(USE_THEME_INPUT, false);
            String overrideID = null;
            if (useTheme)
                overrideID = Theme.getString(webApp, THEME_PAGER_OVERRIDE, null);

            // A theme override is only consulted when UseTheme is set; if it is empty or absent,
            // the UITypeOverride input decides.
            if (StringUtil.isEmpty(overrideID)) {
                // No theme override.  Check the UITypeOverride input.  If "None" or "Theme", do what it says.  If
                // anything else, we'll assume that it's a builder ID and use it as the override.
                overrideID = inputs.getString("UITypeOverride", null);
                if ("None".equalsIgnoreCase(overrideID)) {
                    // Nothing to do.
                    return;
                }
                else if ("Theme".equalsIgnoreCase(overrideID)) {
                    overrideID = Theme.getString(webApp, THEME_PAGER_OVERRIDE, null);
                }
            }

            // A null or empty ID at this point means no override, and this builder handles the
            // call.
            if (overrideID != null && overrideID.length() != 0) {
                // If the 'overrideID' is the same as our ID, then we're OK - just go
                // through normal processing.  But if it's different, we invoke the
                // other builder instead.
                String ourBuilderID = call.getBuilderDef().getID();
                // An override naming this same builder gets normal processing here, so a builder
                // never re-invokes itself.
                if (!overrideID.equals(ourBuilderID)) {
                    // These fields must be set before getRefreshPageLocation below, which reads
                    // builderInputs, builderCall and webApp through its helpers.
                    this.builderInputs = inputs;
                    this.builderCall = call;
                    this.webApp = webApp;

                    // Split pager won't work unless a refresh location is available.
                    if (!overrideID.equals(SPLIT_PAGER_BUILDER_DEF_ID) || getRefreshPageLocation() != null) {
                        // Only Name, PageLocation, AssistantName, UseTheme and
                        // UsePartialPageRefresh are passed to the override builder; other inputs
                        // are not carried over.
                        BaseBuilderAPI pager = new GenericPagerAPI(call, genContext, overrideID);
                        BuilderInputs pagerInputs = pager.getBuilderInputs();
                        pagerInputs.setString("Name", inputs.getString("Name", null));
                        pagerInputs.setObject("PageLocation", pageLocation);
                        pagerInputs.setString(ASSISTANT_NAME_INPUT, inputs.getString(ASSISTANT_NAME_INPUT, null));
                        pagerInputs.setBoolean(USE_THEME_INPUT, useTheme);
                        pagerInputs.setBoolean(USE_PPR_INPUT, inputs.getBoolean(USE_PPR_INPUT, false));
                        pager.invokeBuilder();
                        return;
                    }
                    call.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SplitPager.Missing_refresh_location"));
                }
            }
        }
        super.doBuilderCall(genContext, webApp, call, inputs, pageLocation);
    }

    /**
     * Hook up the event handler.
     */
    protected void handlePage(Page page) {
        String methodName = createPageLoadHandlerMethod();
        if (methodName == null || methodName.length() == 0)
            return;

        // Don't add the listener again if it is already registered.
        Iterator listenerIterator = page.getEventListeners("OnPageLoad");
        while(listenerIterator.hasNext()) {
            if (methodName.equals(listenerIterator.next()))
                return;
        }

        page.addEventListener("OnPageLoad", methodName);
    }

    protected boolean useRefreshPageLocation() {
        return builderInputs.getBoolean(USE_REFRESH_LOCATION, false);
    }

   /**
    * Returns the assistant's refresh location combined with this builder's
    * page location, or null if the assistant has no refresh location.
    */
    protected PageLocation getRefreshPageLocation() {
        PageLocation refreshLoc = getPagingAssistantRefreshLocation();
        if (refreshLoc == null) {
            // If the Partial Page Refresh is checked, then this is IMPORTANT,
            // and so let's issue a message.  Otherwise, don't because it's
            // not really important since it will have no impact on the
            // page.
            boolean ppRefresh = builderInputs.getBoolean(USE_PPR_INPUT, false);
            // A missing refresh location only matters for partial page refresh, so the warning is
            // issued only when that input is checked.
            if (ppRefresh) {
                String msg = StringUtil.printf(Messages.getString("PagingBuilderBase._does_not_have_refresh_location"), getAssistantName());
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
            return null;
        }

        refreshLoc = new CommonContainerPageLocation(refreshLoc, pageLocation);

        return refreshLoc;
    }

    /**
     * Returns the refresh location, or null if it isn't defined.
     */
    protected PageLocation getPagingAssistantRefreshLocation() {
        Variable asstVar = webApp.getVariable(getAssistantName());
        if (asstVar == null)
            return null;

        // Null when the assistant has no refresh location property.
        return (PageLocation)asstVar.getProperty("valvatia.PagingRefreshLocation");
    }

    /**
     * Adds some additional validation to make sure that the ASSISTANT_NAME_INPUT is a PagingAssistant.
     */
    protected void handleValidation() {
        super.handleValidation();

        String asstName = getAssistantName();
        Variable asstVar = webApp.getVariable(asstName);
        boolean validAssistant = false;
        if (asstVar != null) {
            Object asstValue = asstVar.getValue();
            if (asstValue != null) {
                Class asstClass = null;
                try {
                    // If this class cannot be loaded, validAssistant stays false and the assistant
                    // is reported as invalid.
                    asstClass = Class.forName("com.valvatia.builders.webapp.methods.PagingAssistant");
                }
                catch (Exception ex) {
                    // Should not happen.
                }
                if (asstClass != null)
                    validAssistant = asstClass.isAssignableFrom(asstValue.getClass());
            }
        }

        if (!validAssistant) {
            String msg = "";
            // A missing variable gets the "does not exist" message; a variable with a null value
            // or the wrong type gets the "not valid" one.
            if (asstVar == null) {
                msg = msg + StringUtil.printf(Messages.getString("PagingBuilderBase._does_not_exist_5"), asstName);
            }
            else {
                msg = msg + StringUtil.printf(Messages.getString("PagingBuilderBase._is_not_a_valid_Paging_Assistant_instance_6"), asstName);
            }
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    /**
     * Returns true if partial page refresh should be used.  It is always
     * used when smart refresh is enabled; otherwise the
     * UsePartialPageRefresh input decides.
     * <p>
     * However, if the theme has "Paging_Override_Partial_Page_Refresh"
     * defined AND UseTheme is setup, then it overrides the "UsePartialPageRefresh"
     * input parameter.
     */
    protected boolean usePartialPageRefresh() {
        if (AJAX.useSmartRefresh(webApp, "Default"))
            return true;

        boolean useTheme = builderInputs.getBoolean("UseTheme", false);
        String forcePPR = Theme.getString(webApp, THEME_PARTIAL_PAGE_REFRESH_OVERRIDE, null);
        if (useTheme && !StringUtil.isEmpty(forcePPR)) {
            // Only the exact string "true" turns refresh on; any other non-empty theme value turns
            // it off, whatever the input says.
            return forcePPR.equals("true");
        }

        return builderInputs.getBoolean(USE_PPR_INPUT, false);
    }

    /**
     * Gets the name of the assistant.
     */
    protected String getAssistantName() {
        return builderInputs.getString(ASSISTANT_NAME_INPUT, DEFAULT_ASSISTANT);
    }

    /**
     * Creates the method to handle the "On Page Load" event.
     */
    protected String createPageLoadHandlerMethod() {
        String methodName = null;
        String assistant = getAssistantName();
        if (assistant != null) {
            // For example, the assistant "PagingAssistant" gives the method
            // "PagingAssistantHandlePageLoad".
            methodName = StringUtil.strcat(assistant, "HandlePageLoad");

            // See if the method already exists.
            if (webApp.getMethod(methodName) != null)
                return methodName;

            Method method = webApp.addMethod(methodName);
            method.setHidden(true);
            // The generated body hands webAppAccess to the assistant, then reads the variable
            // named after the assistant plus "Data", e.g. "PagingAssistantData", and discards the
            // value.
            method.setBody(StringUtil.strcat(
                    "{\n    PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\"",
                    assistant,
                    "\");\n    asst.setWebAppAccess(webAppAccess);\n    webAppAccess.getVariables().getObject(\"",
                    assistant,
                    "Data\");}"));
        }
        return methodName;
    }

    /**
     * Adds the visibility control that hides the pager when the assistant's last page is 0.
     */
    protected void addVisibilityControl() {
        VisibilitySetter vis = new VisibilitySetter(builderCall, genContext);

        // The name of the visibility control will be the same as this plus 'Visibility'.
        String visName = builderInputs.getString("Name", "Pager");
        // For example, "Pager1" becomes "Pager1Visibility", and generateUniqueName may alter it
        // further to avoid a clash.
        visName = StringUtil.strcat(visName, "Visibility");
        visName = webApp.generateUniqueName(visName);
        vis.setName(visName);

        vis.setPageLocation(pageLocation);
        // The pager is hidden when the assistant's getLastPage result equals "0".
        vis.setComparisonType("HideWhenEqual");
        vis.setFirstValue("${MethodCall/" + getAssistantName() + ".getLastPage}");
        vis.setSecondValue("0");
        vis.invokeBuilder();
    }

    private static class GenericPagerAPI extends BaseBuilderAPI {
        public GenericPagerAPI(BuilderCall call, GenContext genContext, String overrideID) {
            super(call, genContext, overrideID);
        }
    }

    private static class CommonContainerPageLocation implements PageLocation {
        PageLocation loc1;
        PageLocation loc2;

        public CommonContainerPageLocation(PageLocation loc1, PageLocation loc2) {
            this.loc1 = loc1;
            this.loc2 = loc2;
        }

        public Collection getLocations() {
            Collection mergedEntries = new ArrayList();
            Iterator i1 = loc1.getLocations().iterator();
            Iterator i2 = loc2.getLocations().iterator();
            // Entries are paired by position. If loc1 has 2 entries and loc2 has 3, two pairs are
            // merged and loc2's third entry is appended unchanged.
            while (i1.hasNext() || i2.hasNext()) {
                if (!i2.hasNext())
                    mergedEntries.add(i1.next());
                else if (!i1.hasNext())
                    mergedEntries.add(i2.next());
                else {
                    PageLocationEntry loc1 = (PageLocationEntry)i1.next();
                    PageLocationEntry loc2 = (PageLocationEntry)i2.next();
                    IXml x1 = loc1.getLocation();
                    IXml x2 = loc2.getLocation();
                    IXml common = getCommonAncestor(x1, x2);
                    if (common != null) {
                        // The merged entry takes loc1's page.
                        PageLocationEntry commonLoc = new PageLocationEntry(loc1.getPage(), common);
                        mergedEntries.add(commonLoc);
                    }
                    else {
                        // With no usable common ancestor, both entries are kept as they are.
                        mergedEntries.add(loc1);
                        mergedEntries.add(loc2);
                    }
                }
            }

            return mergedEntries;
        }

        public Collection getPages() {
            Collection pages = new ArrayList();
            // Pages from both locations are appended, and duplicates are not removed.
            pages.addAll(loc1.getPages());
            pages.addAll(loc2.getPages());
            return pages;
        }

        private IXml getCommonAncestor(IXml x1, IXml x2) {
            if (x1 == x2)
                return x1;

            List<IXml> ancestors1 = getAncestors(x1);
            List<IXml> ancestors2 = getAncestors(x2);

            // Ancestor lists run nearest first, so the first match is the closest shared element
            // to x1, and identity rather than equality decides it.
            for (int i1 = 0; i1 < ancestors1.size(); i1++) {
                IXml a1 = ancestors1.get(i1);
                for (int i2 = 0; i2 < ancestors2.size(); i2++) {
                    IXml a2 = ancestors2.get(i2);
                    if (a1 == a2) {
                        // A TABLE element is never used as the common container.
                        if (!a1.getName().equalsIgnoreCase("table"))
                            return a1;
                    }
                }
            }

            return null;
        }

        private List<IXml> getAncestors(IXml x) {
            ArrayList<IXml> ancestors = new ArrayList<IXml>();
            // The list includes x itself, so when one element contains the other, the container is
            // the result.
            while (x != null) {
                ancestors.add(x);
                x = x.getParentElement();
            }

            return ancestors;
        }
    }
}
