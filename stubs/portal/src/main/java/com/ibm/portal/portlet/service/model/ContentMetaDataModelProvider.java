/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.portlet.service.model;

import com.ibm.portal.ModelException;
import com.ibm.portal.content.ContentMetaDataModel;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public interface ContentMetaDataModelProvider {
    ContentMetaDataModel getContentMetaDataModel(PortletRequest request, PortletResponse response) throws ModelException;
}
