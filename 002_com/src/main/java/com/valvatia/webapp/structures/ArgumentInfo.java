package com.valvatia.webapp.structures;

import com.valvatia.util.SimpleNameValuePair;

/**
 * One argument of a method or action list: its name, with its type as the value.
 */
public class ArgumentInfo extends SimpleNameValuePair
{
    public ArgumentInfo(String name, String type)
    {
        super(name, type);
    }

    public String getType()
    {
        return (String) getValue();
    }
}
