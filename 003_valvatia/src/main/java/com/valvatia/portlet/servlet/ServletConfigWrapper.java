package com.valvatia.portlet.servlet;

import java.util.Enumeration;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
*
* This class is responsible for managing ServletConfig information.
* It does so by delegating to a PortletConfig, using the portlet name
* as the servlet name and the portlet init parameters as the servlet
* init parameters.
*
* @see javax.servlet.ServletConfig
*
*
*/
public class ServletConfigWrapper implements ServletConfig {
    
    
    PortletConfig pc;
    
    public ServletConfigWrapper(PortletConfig pc){
    this.pc=pc;
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.ServletConfig#getServletContext()
     */
    public ServletContext getServletContext() {
        // A new ServletContextWrapper is built on every call, so two calls never return the same
        // object.
        PortletContext psc=pc.getPortletContext();
        ServletContextWrapper scw=new ServletContextWrapper(psc);
    
        return scw;
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletConfig#getInitParameter(java.lang.String)
     */
    public String getInitParameter(String name) {
        // Init parameters come straight from the portlet's own init parameters.
        return pc.getInitParameter(name);
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletConfig#getInitParameterNames()
     */
    public Enumeration getInitParameterNames() {
        return pc.getInitParameterNames();
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.ServletConfig#getServletName()
     */
    public String getServletName() {
        // The portlet name is reported as the servlet name.
        return pc.getPortletName();
    }
    
    
}
