/*
 * Lists property names and returns a property's string value by name.
 */
package com.valvatia.generation;

import java.util.List;

public interface PropertyAccess {
    public List getNames();

    public String getString(String name);
}
