package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * Thrown when a page processor cannot be set up or fails to render a page.
 */
public class PageProcessorException extends WebAppRuntimeException
{
    public PageProcessorException(Throwable target)
    {
        super(target);
    }

    public PageProcessorException(Throwable target, String msg)
    {
        super(target, msg);
    }
}
