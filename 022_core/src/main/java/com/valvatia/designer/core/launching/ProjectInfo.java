package com.valvatia.designer.core.launching;

/**
 * Where a project's web application runs: the answer of the status handler that the launch
 * delegate asks for the project defaults.
 */
public class ProjectInfo {

	private String appContext;
	private String servletName;
	private String hostName;
	private String port;

	public ProjectInfo(String appContext, String servletName, String hostName, String port) {
		this.appContext = appContext;
		this.servletName = servletName;
		this.hostName = hostName;
		this.port = port;
	}

	public String getAppContext() {
		return appContext;
	}

	public String getServletName() {
		return servletName;
	}

	public String getHostName() {
		return hostName;
	}

	public String getPort() {
		return port;
	}
}
