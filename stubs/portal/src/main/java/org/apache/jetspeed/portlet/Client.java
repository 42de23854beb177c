/*
 * Stand-in for the legacy portlet API of the portal (not served; only the members the project calls).
 */
package org.apache.jetspeed.portlet;

/** The client device of a request. */
public interface Client {
}
