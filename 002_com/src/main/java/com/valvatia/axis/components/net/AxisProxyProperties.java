package com.valvatia.axis.components.net;

/**
 * The proxy a SOAP request goes through, bound to the request's thread (under
 * "ValvatiaAxisProxyProperties" in BSThreadLocal) for AxisTransportClientProperties to read.
 */
public class AxisProxyProperties
{
	private String proxyHost;
	private String proxyPort;
	private String proxyUser;
	private String proxyPassword;

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public String getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getProxyUser()
	{
		return proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}
}
