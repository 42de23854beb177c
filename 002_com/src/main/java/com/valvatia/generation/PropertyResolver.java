/*
 * Resolves property strings by name, optionally with tags, and tests whether text is a property
 * reference.
 */
package com.valvatia.generation;

public interface PropertyResolver {
    public static final String PROPERTY_BEGIN = "${Properties/";
    public static final String PROPERTY_END = "}";

    public boolean isPropertyReference(String text);

    public String getString(String name);

    public String getString(String name, String tags);
}
