package com.valvatia.xml.schema;

/**
 * Marks a class that names schema value types (ElementPathData's VALUE_TYPE_* constants).
 */
public interface ValueTypeConstants
{
}
