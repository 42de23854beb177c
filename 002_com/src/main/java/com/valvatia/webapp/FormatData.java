package com.valvatia.webapp;

/**
 * Format settings of a field: its data type and named format properties.
 */
public interface FormatData
{
    public String getType();

    public void setType(String type);

    public String getProperty(String name);

    public void putProperty(String name, String value);
}
