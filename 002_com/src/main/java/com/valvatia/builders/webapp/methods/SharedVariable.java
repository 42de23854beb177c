/*
 * Keeps one shared value under the "UniqueID" property, in a store picked by the "Scope" property.
 * The store is request attributes, session attributes, a static Hashtable shared by all instances,
 * or a VariableDataStore class named by "CustomClass". initialize seeds the store from the web app
 * variable named by "Variable", but only when the store holds nothing yet. publishVariableValue
 * writes through wrapValue and remembers the value for rePublishVariableValue, and
 * onVariableChange publishes each new value. Reads go through unwrapValue, so holders put in by
 * wrapValue come back out as their content.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.SerializableIXmlValueHolder;
import com.valvatia.util.ValueHolder;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SharedVariable extends BuilderHelper 
{
    /**
     * Holds the value from the latest publish, null included, so that rePublishVariableValue can
     * write it again into whatever store the current call resolves.
     */
    private Object lastPublishedValue;
    /**
     * Set only by initialize, and read by wrapValue. Until initialize runs, and for every Scope
     * but "Session", IXml values are stored without a holder.
     */
    private boolean isSessionScope = false;
    /**
     * This is static, so Application-scope values are shared by every SharedVariable instance and
     * keyed by UniqueID alone.
     */
    static private Hashtable globalData = new Hashtable();

    public synchronized void initialize(WebAppAccess webAppAccess)
    {
        String scope = (String) getProperty(webAppAccess,"Scope");        
        isSessionScope = "Session".equals(scope);
        
        // A value already in the store wins, and the web app variable only seeds an empty store. A
        // second initialize on the same session therefore leaves the published value alone.
        if (fetchVariableValue(webAppAccess) != null)
        {
            return;
        }

        String variableName = (String) getProperty(webAppAccess, "Variable");
        if (variableName == null)
        {
            return;
        }
        
        Variable variable = webAppAccess.getWebApp().getVariable(variableName);
        if (variable == null)
        {
            return;
        }
        Object value = variable.getValue();
        if (value == null)
        {
            return;
        }
        else if (value instanceof IXml)
        {
            // A clone is published so that changes to the stored element do not reach the web app
            // variable's own value, and the other way round.
            value = ((IXml)value).cloneElement();
        }
        else if ("Object".equals(variable.getType()))
        {
            return;
        }
        
        publishVariableValue(webAppAccess, value);
    }

    /**
     * Values live as attributes of the current request, so each one lasts only for that request.
     * No context is needed.
     */
    class RequestVariableDataStore implements VariableDataStore
    {
        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            return webAppAccess.getHttpServletRequest().getAttribute(id);
        }

        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            webAppAccess.getHttpServletRequest().setAttribute(id, value);
        }

        public void setContext(WebAppAccess webAppAccess, Object contextData) {}
    }

    class SessionVariableDataStore implements VariableDataStore
    {
        /**
         * Stays null until setContext gets an HttpSession. While it is null, reads return null and
         * writes are dropped.
         */
        private HttpSession session;

        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            if (session == null)
            {
                return null;
            }
            else
            {
                return session.getAttribute(id);
            }
        }

        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            if (session == null)
            {
                return;
            }

            session.setAttribute(id, value);
        }

        public void setContext(WebAppAccess webAppAccess, Object contextData)
        {
            // A context that is not an HttpSession leaves the earlier session, or null, as it was.
            if (contextData instanceof HttpSession)
            {
                session = (HttpSession) contextData;
            }
        }
    }
    
    class ApplicationVariableDataStore implements VariableDataStore
    {
        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            return globalData.get(id);
        }

        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            // Hashtable rejects null values, so publishing null removes the entry instead. A later
            // fetch then returns null.
            if (value != null)
            {
                globalData.put(id, value);
            }
            else 
            {
                if (globalData.containsKey(id))
                {
                    globalData.remove(id);
                }
            }
        }

        public void setContext(WebAppAccess webAppAccess, Object contextData) {}
    }

    public synchronized Object fetchVariableValue(WebAppAccess webAppAccess)
    {
        String id = (String)getProperty(webAppAccess, "UniqueID");
        // The raw value goes through unwrapValue, so a caller gets back the IXml that wrapValue
        // put into a holder.
        return unwrapValue(getVariableDataStore(webAppAccess).getValue(webAppAccess, id));
    }

    protected synchronized void publishVariableValue(WebAppAccess webAppAccess, Object value)
    {
        lastPublishedValue = value;

        String id = (String)getProperty(webAppAccess, "UniqueID");
        getVariableDataStore(webAppAccess).setValue(webAppAccess, id, wrapValue(value));
    }
    
    public synchronized void rePublishVariableValue(WebAppAccess webAppAccess)
    {
        publishVariableValue(webAppAccess, lastPublishedValue);
    }

    public void onVariableChange(WebAppAccess webAppAccess, String name, Object value)
    {
       publishVariableValue(webAppAccess, value);
    }

    /**
     * Builds a new store on each call from the current "Scope" property. Only Session scope may
     * reuse a store, one found on the request. Any other Scope value gives null.
     */
    protected synchronized VariableDataStore getVariableDataStore(WebAppAccess webAppAccess)
    {
        VariableDataStore variableDataStore = null;
        String scope = (String)getProperty(webAppAccess, "Scope");
        if ("Request".equals(scope))
        {
            variableDataStore = new RequestVariableDataStore();
        }
        else if ("Session".equals(scope))
        {
            variableDataStore = getSessionVariableDataStore(webAppAccess);
        }
        else if ("Application".equals(scope))
        {
            variableDataStore = new ApplicationVariableDataStore();
        }
        else if ("Custom".equals(scope))
        {
            // The class named by "CustomClass" is made by DynamicClassLoader. Its context is the
            // value that getIndirectValue resolves for "CustomContext".
            variableDataStore = (VariableDataStore)DynamicClassLoader.getClassInstance((String)getProperty(webAppAccess, "CustomClass"));
            variableDataStore.setContext(webAppAccess, getIndirectValue(webAppAccess, "CustomContext"));
        }
        return variableDataStore;
    }

    /**
     * With "UseOuterSession" true, this reuses a store left on the request under
     * "valvatia.variable.data.store". Otherwise, or if none is there, it uses the current session
     * and creates one if absent.
     */
    protected VariableDataStore getSessionVariableDataStore(WebAppAccess webAppAccess) 
    {
        VariableDataStore variableDataStore = null;
        
        // use the outer session's data store from the request if requested
        Object useOuterObj = getProperty(webAppAccess, "UseOuterSession");
        if (useOuterObj != null && "true".equals(useOuterObj.toString())) {
            HttpServletRequest request = webAppAccess.getHttpServletRequest();
            VariableDataStore dataStore = (VariableDataStore) request.getAttribute("valvatia.variable.data.store");
            if (dataStore != null)	variableDataStore = dataStore;
        } 
        if (variableDataStore == null)
        {
            variableDataStore = new SessionVariableDataStore();
            // getSession(true) creates a session if the request has none, so this store always has
            // a session to write to.
            variableDataStore.setContext(webAppAccess, webAppAccess.getHttpServletRequest().getSession(true));
        }
        return variableDataStore;
    }

    protected Object wrapValue(Object val)
    {
        // In session attributes an IXml is kept inside a SerializableIXmlValueHolder. unwrapValue
        // removes the holder on read.
        if (isSessionScope && val instanceof IXml)
        {
            return new SerializableIXmlValueHolder((IXml)val);
        }
        return val;
    }
    
    protected Object unwrapValue(Object val)
    {
        // Every ValueHolder is unwrapped, not only the ones made by wrapValue.
        if (val instanceof ValueHolder)
        {
            return ((ValueHolder)val).getValue();
        }
        return val;
    }
}
