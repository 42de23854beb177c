package com.valvatia.webapp.structures;

import java.util.HashMap;
import java.util.Map;

/**
 * The data type and named properties shared by format and validation data.
 */
public class BaseDataImpl
{
    private String type = null;
    private Map<String, String> properties = new HashMap<String, String>();

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getProperty(String name)
    {
        return properties.get(name);
    }

    public void putProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /** Copies the type and the properties; the target gets its own property map. */
    public void copyTo(BaseDataImpl target)
    {
        target.type = type;
        target.properties = new HashMap<String, String>(properties);
    }
}
