package com.valvatia.xml.util;

/**
 * A namespace declaration: a prefix bound to a URI.
 */
public class Namespace
{
    private final String prefix;
    private final String uri;

    public Namespace(String prefix, String uri)
    {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getURI()
    {
        return uri;
    }
}
