/*
 * Loads an optional SecurityHeaderProvider implementation, named by a configuration property, once
 * during class initialization, and routes header updates through it while timing each call in
 * server statistics. The two static fields depend on each other by order: the provider is resolved
 * first, then a statistics slot is registered only if a provider exists. When no class is
 * configured, or loading or instantiation fails, the failure is logged and updateHeader hands back
 * the original header unchanged. getEndPointAddress is a separate helper that rebuilds a URL with
 * an overridden host or port.
 */
package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class SecurityHeaderProviderUtility
 *
 */
public class SecurityHeaderProviderUtility {

	/**
	 * Resolved once at class load; stays null when the property is blank or the class cannot be
	 * loaded or created.
	 */
	private static final SecurityHeaderProvider providerSingleton = getProviderInstance();

	/**
	 * Must stay after providerSingleton, because static initializers run in textual order and
	 * getServerStatsIndex reads it through providerIsDefined.
	 */
	private static final int providerStats = getServerStatsIndex();

	/**
	 * Method getEndPointAddress
	 * 
	 * @param baseUrl
	 * @param overrideHost
	 * @param overridePort
	 * @return URL
	 * @throws MalformedURLException
	 */
	public static URL getEndPointAddress(URL baseUrl, String overrideHost, String overridePort) throws MalformedURLException {
		URL url = baseUrl;
		if ((overrideHost != null) || (overridePort != null)) {
			String host = (overrideHost == null) ? baseUrl.getHost() : overrideHost;
			int port = (overridePort == null) ? baseUrl.getPort() : Integer.parseInt(overridePort);
			url = new URL(baseUrl.getProtocol(), host, port, baseUrl.getFile());
		}
		return url;
	}

	/**
	 * Method providerIsDefined
	 * 
	 * @return boolean
	 */
	public static boolean providerIsDefined() {
		return providerSingleton != null;
	}

	/**
	 * Method updateHeader
	 * 
	 * @param webAppAccess
	 * @param originalSecurityHeader
	 * @param endPointUrl
	 * @return IXml
	 */
	public static IXml updateHeader(WebAppAccess webAppAccess, IXml originalSecurityHeader, URL endPointUrl) {
		IXml updatedHeader = originalSecurityHeader;
		// Without a provider, the header passes through untouched and nothing is timed.
		if (providerSingleton != null)
		{
			long tic = System.currentTimeMillis();
			updatedHeader = providerSingleton.updateHeader(webAppAccess, originalSecurityHeader, endPointUrl);
			long toc = System.currentTimeMillis();
			ServerStats.logTimedEvent(providerStats, toc - tic, "Update Header", null);
		}
		return updatedHeader;
	}

	private static Class getProviderClass() {
		Class securityHeaderProviderClass = null;
		final String PROVIDER_PROPERTY = "valvatia.serviceCall.soapSecurityHeaderProvider";
		// A null normalized value means no provider is configured, so no class loading is
		// attempted.
		String securityHeaderProviderClassName = StringUtil.normalize(BSConfig.getProperty(PROVIDER_PROPERTY));
		try
		{
			if (securityHeaderProviderClassName != null)
			{
				securityHeaderProviderClass = DynamicClassLoader.loadClass(securityHeaderProviderClassName);
			}
		}
		catch (Exception e)
		{
			// Logged rather than thrown, so a bad class name leaves the utility without a provider
			// instead of failing class initialization.
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		}
		return securityHeaderProviderClass;
	}

	private static SecurityHeaderProvider getProviderInstance() {
		SecurityHeaderProvider securityHeaderProvider = null;

		Class soapSecurityHeaderProviderClass = getProviderClass();

		try
		{
			if (soapSecurityHeaderProviderClass != null)
			{
				// Needs an accessible no-argument constructor; a class that does not implement the
				// interface fails the cast, and the catch below logs it.
				securityHeaderProvider = (SecurityHeaderProvider) soapSecurityHeaderProviderClass.newInstance();
			}
		}
		catch (Exception e)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		}

		return securityHeaderProvider;
	}

	private static int getServerStatsIndex() {
		// -1 marks that no statistics slot exists; updateHeader only uses the index when a
		// provider is present.
		return providerIsDefined() ? ServerStats.addServerStatsEvent("SOAP Security Provider") : -1;
	}
}
