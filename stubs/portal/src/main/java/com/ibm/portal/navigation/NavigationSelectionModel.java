/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.navigation;

/** The navigation with its selected node (the current page). */
public interface NavigationSelectionModel {
    Object getSelectedNode();
}
