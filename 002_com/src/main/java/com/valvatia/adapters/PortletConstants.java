package com.valvatia.adapters;

/**
 * <p/>
 * This interface represents the constants used for retrieving data
 * from a portal context including Global and Edit Data.
 */


public interface PortletConstants {

    // a portlet preference key to store the context root.
    public static final String VALVATIA_CONTEXT_PROPERTY = "valvatia.context";
 
  // a parameter name for a custom data
    public static final String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";

    // prefix for the portlet preference store key
    public static final String  DATA_PREFIX = "bpf.";

    // prefix for the portlet preference store key
    public static final String CONFIG_DATA_PREFIX = "bpf_config.";

    // prefix for the portlet preference store key
    public static final String EDIT_DATA_PREFIX = "bpf_edit.";

    // prefix for the portlet preference store edit defaults key
    public static final String EDIT_DEFAULTS_PREFIX = "wpf_edit_defaults.";

    // prefix for the portlet preference store POV
    public static final String WPF_POV_PREFIX = "wpf_pov.";

    // the current model name
    public static final String MODEL_NAME_PARM = "valvatia.model.name";
       
    // marker that a portlet requires configuration
    public static final String REQUIRES_CONFIGURE = "requiresConfigure";

    // the value for a model that is not configured
    public static final String NOT_CONFIGURED_MODEL = "factory/adapters/not_configured";

    // the value for a model that is not set.
    public static final String MODEL_NOT_SET_MODEL = "factory/adapters/model_not_set";

    // model to run in edit mode.
    public static final String EDIT_MODEL = "factory/adapters/CustomEditPage";

    // model to run for edit defaults mode.
    public static final String EDIT_CONFIG_MODEL_NAME_PARM = "valvatia.edit.config.model.name";

    // the parm name for the servlet context url mapping
    public static final String CONTEXT_PATH_PARM = "valvatia.ContextPath";

    // the portlet view parm indicating that to use the view model.
    // i.e. this was the last request not a refresh of a portlet.
    public static final String PORTLET_VIEW_MODE_PARM = "valvatia.portlet.view.mode";

    // the parm name for the absolute content url base value.
    public static final String ABSOLUTE_CONTENT_URL_PARM = "valvatia.absoluteContentURL";

    // the parm name for the Absolute content url mapping
    public static final String SERVLET_URL = "valvatia.portlet.servlet.url";

    // the action parameter for storing the custom edit data
    public static final String UPDATE_ACTION = "Update";

    // the name of the exception that is fired by the edits back to
    // a portlet interface.
    public static final String EXCEPTION_PARM = "valvatia.action.exception";

    // type for profile storage with explicit.
    public static final String EXPLCIT_PROFILE_NAME = "PortalData";

    // prefix to store the status of the configuration mode.
    public static final String PORTLET_CONFIGURE_MODE_PARM = "valvatia.portletConfigureMode";

    // prefix to store the status of the edit defaults mode.
    public static final String PORTLET_EDIT_DEFAULTS_MODE_PARM = "valvatia.portletEditDefaultsMode";

    // the variable mapping parameters to be passed to the portlet.
    public static final String VARIABLE_DATA_STORE = "valvatia.variable.data.store";

    // a marker if a portlet has been configured.
    public static final String IS_PORTLET_CONFIGURED = "isPortletConfigured";
     
    // a parameter for storage of the portlet info in a request.
    public static final String PORTLET_INFO_PARM     = "valvatia.portletInfo";

    // fire the title event
    public static final String TITLE_PROPERTY     = "fire.title.event";

    // prefix for creating explicit profile storage keys.
    public static final String EXPLICIT_PROFILE_PREFIX = "_explicit_profile:";

    // a list of all the current portlet instances for a session.
    public static final String VALVATIA_PORTLET_INSTANCE_LIST = "valvatia.portlet.instance.list";

    /**
     * Interface fields are implicitly public static final. These String literals are compile-time
     * constants inlined into each class that uses them, so a changed value reaches only classes
     * recompiled against this interface.
     */
    public static final String PORTLET_HELP_PAGE = "_gen_user_help_page";

    /**
     * explicit credential vault handler
     */
    public static final String CRED_VAULT_HANDLER = "wpf.credential.vault.handler";

    /**
     * explicit property broker manager
     */
    public static final String PROPERTY_BROKER_MANAGER = "wpf.property.broker.manager";

}
