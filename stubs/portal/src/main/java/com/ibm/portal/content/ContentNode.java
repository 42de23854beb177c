/*
 * Stand-in for the portal's navigation and content model API (not served; only the members the project calls).
 */
package com.ibm.portal.content;

/** A page or label of the portal's content tree. */
public interface ContentNode {
}
