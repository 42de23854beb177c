/*
 * Declares an empty class with no fields or methods.
 */
package com.valvatia.designer.eclipse.preferences;

public class ServerPreferencePage {
}
