package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

/**
 * This class extends the WebAppURLMapper to provide absolute paths
 * for the generated URLs. The protocol used in the URL can be set
 * in the valvatia.properties file. By default, it uses the http
 * protocol for both static pages and action pages.
 */
public class AbsolutePathURLMapper extends WebAppURLMapper {

    /**
     * Read once per instance when it is created. If the property is unset, the scheme is "http"
     * for both action and static content URLs.
     */
    private String actionProtocol    = BSConfig.getProperty("valvatia.AbsolutePathURLMapper.actionProtocol","http");
    private String contentProtocol   = BSConfig.getProperty("valvatia.AbsolutePathURLMapper.contentProtocol","http");

    /**
     * A null or empty httpChoice falls back to the configured action protocol. A non-empty choice
     * is passed through unchanged.
     */
    public String getURL(String modelName, String actionName, String profileName, String httpChoice) {
        return super.getURL(
            modelName, actionName, profileName,
            StringUtil.isEmpty(httpChoice) ? actionProtocol : httpChoice);
    }

    public String getStaticContentURL(String contentPath, String httpChoice) {
        return super.getStaticContentURL(contentPath, StringUtil.isEmpty(httpChoice) ? contentProtocol : httpChoice);
    }

    /**
     * Each new instance reads both protocol properties again.
     */
    public URLMapper newInstance() { return new AbsolutePathURLMapper(); }

}
