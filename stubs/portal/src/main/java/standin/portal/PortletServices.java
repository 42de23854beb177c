/*
 * Stand-in for the portal's JNDI names of its portlet services (none is served): an initial
 * context factory, set with -Djava.naming.factory.initial=standin.portal.PortletServices.
 */
package standin.portal;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import com.ibm.portal.portlet.service.PortletServiceHome;

/**
 * Its context binds "portletservice/NAME" for every service class NAME (e.g.
 * com.ibm.portal.um.portletservice.PumaHome) to a PortletServiceHome that hands out one instance of
 * that class for the whole JVM, as the portal has one of each service.
 */
public class PortletServices implements InitialContextFactory {
    private static final Map services = new HashMap();

    public Context getInitialContext(Hashtable environment) {
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, (proxy, method, args) -> {
            if (method.getName().equals("lookup") && args[0] instanceof String && ((String) args[0]).startsWith("portletservice/")) {
                try {
                    Class type = Class.forName(((String) args[0]).substring("portletservice/".length()));
                    return (PortletServiceHome) serviceInterface -> service(type);
                } catch (ClassNotFoundException e) {
                    throw new NameNotFoundException((String) args[0]);
                }
            }
            if (method.getName().equals("close"))
                return null;
            throw new NameNotFoundException(String.valueOf(args == null ? method.getName() : args[0]));
        });
    }

    private static synchronized Object service(Class type) {
        try {
            Object service = services.get(type);
            if (service == null)
                services.put(type, service = type.getDeclaredConstructor().newInstance());
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
