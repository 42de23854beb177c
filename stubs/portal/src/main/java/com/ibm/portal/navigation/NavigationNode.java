/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.navigation;

import com.ibm.portal.content.ContentNode;

/** A node of the portal's navigation, showing a content node. */
public interface NavigationNode {
    ContentNode getContentNode();
}
