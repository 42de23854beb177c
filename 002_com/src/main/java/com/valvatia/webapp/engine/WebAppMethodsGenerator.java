package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebApp;

/**
 *
 * This interface provides all functionality necessary to create an instance
 * of methods object for a particular web application.
 */
public interface WebAppMethodsGenerator
{
    /**
     * The WebApp given here is the one whose methods object the other calls work on.
     */
    public void init(WebApp webApp);
    /** Whether the WebApp has methods or imports that need a generated class. */
    public boolean needMethodsClass();
    public String generateSource();
    public void writeSource(String source, boolean forceRegen);
    public void compile(boolean forceCompile);
    public Object instantiate();
}
