/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.portlet.service.model;

import com.ibm.portal.ModelException;
import com.ibm.portal.navigation.NavigationSelectionModel;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public interface NavigationSelectionModelProvider {
    NavigationSelectionModel getNavigationSelectionModel(PortletRequest request, PortletResponse response) throws ModelException;
}
