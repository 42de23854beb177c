package com.valvatia.webapp.util;

/**
 * A WebAppURLMapper that can be put in front of another mapper (the previous one), e.g. while an
 * included model or an AJAX region renders.
 */
public abstract class ExtendedWebAppURLMapper extends WebAppURLMapper
{
    /** The mapper this one was put in front of, or null. */
    protected URLMapper previousMapper = null;

    public void setPreviousURLMapper(URLMapper previousMapper)
    {
        this.previousMapper = previousMapper;
    }

    public URLMapper getPreviousURLMapper()
    {
        return previousMapper;
    }

    /**
     * The mapper that builds the request's URLs: the end of the chain of previous mappers, or the
     * first FundamentalURLMapper on it. This mapper itself when it has no previous mapper.
     */
    public URLMapper getMasterMapper()
    {
        URLMapper master = this;
        while (!(master instanceof FundamentalURLMapper) && master instanceof ExtendedWebAppURLMapper)
        {
            URLMapper previous = ((ExtendedWebAppURLMapper) master).getPreviousURLMapper();
            if (previous == null)
                break;
            master = previous;
        }
        return master;
    }
}
