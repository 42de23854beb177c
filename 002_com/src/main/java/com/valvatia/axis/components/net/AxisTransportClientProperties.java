/*
 * Supplies proxy settings to Axis HTTP transport. Each getter first reads an AxisProxyProperties
 * object stored in BSThreadLocal under a fixed key. A non-empty value from that object wins; a
 * null object or a null or empty value falls back to the default from
 * DefaultHTTPTransportClientProperties.
 */
package com.valvatia.axis.components.net;

import com.valvatia.util.BSThreadLocal;

import org.apache.axis.components.net.DefaultHTTPTransportClientProperties;

public class AxisTransportClientProperties extends DefaultHTTPTransportClientProperties
{

    public String getProxyHost()
    {
        AxisProxyProperties axisProxyProperties = getProxyProperties();
        if (axisProxyProperties != null)
        {
	    String host = axisProxyProperties.getProxyHost();
	    // An empty string counts as unset, so the default proxy host is used instead.
	    if (host != null && host.length() > 0)
	        return host;
        }
        return super.getProxyHost();
    } //~getProxyHost()

    public String getProxyPort()
    {
        AxisProxyProperties axisProxyProperties = getProxyProperties();
        if (axisProxyProperties != null)
        {
	    String port = axisProxyProperties.getProxyPort();
	    if (port != null && port.length() > 0)
	        return port;
        }
        return super.getProxyPort();
    } //~getProxyPort()

    public String getProxyUser()
    {
        AxisProxyProperties axisProxyProperties = getProxyProperties();
        if (axisProxyProperties != null)
        {
	    String user = axisProxyProperties.getProxyUser();
	    if (user != null && user.length() > 0)
	        return user;
        }
        return super.getProxyUser();
    } //~getProxyUser()

    public String getProxyPassword()
    {
        AxisProxyProperties axisProxyProperties = getProxyProperties();
        if (axisProxyProperties != null)
        {
	    String password = axisProxyProperties.getProxyPassword();
	    if (password != null && password.length() > 0)
	        return password;
        }
        return super.getProxyPassword();
    } //~getProxyPassword()

    public AxisProxyProperties getProxyProperties() 
    { 
	// Null when nothing is stored under this key; anything of another type stored there causes a
	// ClassCastException here.
	return (AxisProxyProperties)BSThreadLocal.get("ValvatiaAxisProxyProperties"); 
    }
} //~AxisTransportClientProperties
