package com.valvatia.webapp;

/**
 * Facts about the current request: the browser, the language and the URLs it came through.
 */
public interface RequestData
{
    public String getBrowserType();

    public String getBrowserVersion();

    public String getLanguage();

    public String getLanguagePrefix();

    public String getServletURL();

    public String getContextURL();

    public String getServerURL();
}
