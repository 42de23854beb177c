/*
 * A named schema type that tells simple types from complex ones.
 */
package com.valvatia.util.schema;

public interface Type
{
    public abstract String getTypeName();
    public abstract void setTypeName(String typeName);
    public abstract boolean isSimpleType();
}
