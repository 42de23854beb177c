package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands the completion of each request to the diagnostic trace listeners named (comma separated
 * class names) by the setting valvatia.diagnostic.trace.listeners. None by default.
 */
public class DiagnosticTraceManager
{
    public static final String LISTENERS_PROPERTY = "valvatia.diagnostic.trace.listeners";

    private static DiagnosticTraceManager instance = null;

    private List<DiagnosticTraceListener> listeners = new ArrayList<DiagnosticTraceListener>();

    public static synchronized DiagnosticTraceManager getInstance()
    {
        if (instance == null)
            instance = new DiagnosticTraceManager();
        return instance;
    }

    private DiagnosticTraceManager()
    {
        String names = BSConfig.getProperty(LISTENERS_PROPERTY, "");
        String[] classNames = StringUtil.tokenize(names, ", ", false);
        for (int i = 0; i < classNames.length; i++)
        {
            Object listener = DynamicClassLoader.getClassInstance(classNames[i]);
            // A class that cannot be loaded, or is no listener, is logged and left out.
            if (listener instanceof DiagnosticTraceListener)
                listeners.add((DiagnosticTraceListener) listener);
            else
                LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, StringUtil.printf(Messages.getString("DiagnosticTraceManager.0"), classNames[i]));
        }
    }

    /** Tells each listener that the request of the model instance is complete. */
    public void requestComplete(WebAppAccess webAppAccess)
    {
        for (Iterator<DiagnosticTraceListener> i = listeners.iterator(); i.hasNext();)
            i.next().requestComplete(webAppAccess);
    }
}
