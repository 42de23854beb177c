package com.valvatia.adapters;

/**
* <p/>
* This interface represents the portlet specific request attributes
* that are used by the server.
**/


public interface Constants {

    // request parameter for portlet request
    public static final String PORTLET_REQUEST = "valvatia.portlet.portletRequest";

    // request attribute for portlet response
    public static final String PORTLET_RESPONSE = "valvatia.portlet.portletResponse";
 
    // request parameter for portlet config
    public static final String PORTLET_CONFIG = "valvatia.websphere.portlet.config";
 
    // the portlet container type key
    public static final String PORTLET_CONTAINER_TYPE = "valvatia.portlet.container.type";
  
    // portlet container types
    // WebSphere Portal container
    public static final String PORTLET_CONTAINER_WP   = "WP";
    // OpenPortal portlet container.
    public static final String PORTLET_CONTAINER_OP   = "OP"; 
    // JSR168 standard portlet container.
    public static final String PORTLET_CONTAINER_JSR168 = "JSR168";
    // JSR286 standard portlet container.
    public static final String PORTLET_CONTAINER_JSR286 = "JSR286";

    // request attribute that can have value of 'true' to denote that 
    // neither the WP not the portlet should handle a return from
    // a URL.
    public static final String REMAIN_IN_CUSTOMIZER_PROPERTY = "valvatia.remainInCustomizer";
    /**
     * These String fields are compile-time constants, copied into every class that uses them. A
     * changed value therefore takes effect only in classes recompiled against this interface.
     */
    public static final String PORTAL_SERVER_INFO = "wpf.portal.server.info";    

    public static final String PARTIAL_PAGE_REFRESH_URL_MAPPER = "valvatia.PartialPageRefreshURLMapper";
    public static final String BACKCHANNEL_URL_MAPPER = "valvatia.BackchannelURLMapper";
    public static final String PPR_MAPPER_DOES_REFRESH = "valvatia.PPRMapperDoesRefresh";
    public static final String RUNTIME_PLATFORM_TYPE_ATTRIBUTE = "valvatia.RuntimePlatformType";
}
