/*
 * Drives a wizard's deployment choices. setDeploymentOptions shows the portlet toggle and the
 * optional widget toggle only when the matching adapter builder definition is available, and
 * switches a toggle off when it is not. showDeploymentRelatedFields then shows or hides the inputs
 * on the portlet and widget pages to match the toggles. A null widget toggle is skipped, while the
 * portlet toggle is used without a null check.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class DeploymentTargetHelper {
    private static final String WIDGET_ADAPTER_BUILDER_ID = "com.valvatia.builders.webapp.WidgetAdapterBuilder";
    private static final String PORTLET_ADAPTER_BUILDER_ID = "com.valvatia.adapters.builders.PortletAdapterBuilder";
    private static final String WEBAPP_DOMAIN = "WebApp";

    /**
     * Holds DynamicBuilderInputDefinition elements; showInputsOnPage casts each one.
     */
    private List              builderInputDefs;

    private DynamicBuilderInputDefinition portletAdapterEnabled;
    private DynamicBuilderInputDefinition widgetAdapterEnabled;
    private String                        portletPage;
    private String                        widgetPage;

    public DeploymentTargetHelper(List pBuilderInputDefs,
    		DynamicBuilderInputDefinition pPortletAdapterEnabled,
    		DynamicBuilderInputDefinition pWidgetAdapterEnabled,
    		String pPortletPage,
    		String pWidgetPage){
    	builderInputDefs = pBuilderInputDefs;
    	portletAdapterEnabled = pPortletAdapterEnabled;
    	widgetAdapterEnabled = pWidgetAdapterEnabled;
    	portletPage = pPortletPage;
    	widgetPage = pWidgetPage;
    }
    
    public void setDeploymentOptions(){
        if (widgetAdapterEnabled != null) {
            boolean haveWidgets = widgetsAreAvailable();
            widgetAdapterEnabled.setVisible(haveWidgets);
            // Forcing the value off keeps the hidden toggle from later showing its page's inputs.
            if (!haveWidgets) widgetAdapterEnabled.setBoolean(false);
        }
        boolean havePortlets = portletsAreAvailable();
        portletAdapterEnabled.setVisible(havePortlets);
        if (!havePortlets) portletAdapterEnabled.setBoolean(false);    	
    }
    
    public void showDeploymentRelatedFields() {
        showInputsOnPage(builderInputDefs, portletPage, portletAdapterEnabled.getBoolean());
        if (widgetAdapterEnabled != null) showInputsOnPage(builderInputDefs, widgetPage, widgetAdapterEnabled.getBoolean());
    }
    
    /**
     * Inputs with an empty or null page ID are never touched; matching is an exact string
     * comparison.
     */
    public static void showInputsOnPage(List builderInputDefs, String page, boolean show) {
        for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
            String defPage = def.getPageID();
            if (!StringUtil.isEmpty(defPage)) {
                if (defPage.equals(page)) {
                    def.setVisible(show);                  
                }
            }
        }
    }

    private boolean widgetsAreAvailable() {
        if (widgetAdapterEnabled != null) {
            try {
                // Any failure during the lookup counts as unavailable. The widget builder is
                // looked up with a null domain, the portlet builder with the "WebApp" domain.
                return BuilderManager.getManager().isBuilderDefAvailable(WIDGET_ADAPTER_BUILDER_ID, null);
            } catch (Exception e) { }
        }
        return false;
    }

    private boolean portletsAreAvailable() {
        try {
            return BuilderManager.getManager().isBuilderDefAvailable(PORTLET_ADAPTER_BUILDER_ID, WEBAPP_DOMAIN);
        } catch (Exception e) {}
        return false;
    }
}
