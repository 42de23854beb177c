package com.valvatia.webapp.engine.pageprocessor;

import java.util.Map;

/**
 * A page processor as the PageProcessorManager creates it: it is initialized once with the
 * properties configured for its name.
 */
public interface PageProcessorInitializer
{
    public void init(Map properties);
}
