/*
 * Declares an empty public class in the install package, with no fields or methods.
 */
package com.valvatia.install;

public class Upgrade {
}
