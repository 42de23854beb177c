/*
 * Resets LicenseUtils' static licence fields through reflection, then maps a PortletContainer with
 * WebAppRunnerPortlet and a LegacyPortletContainer hosting the legacy portlet class. A request to
 * each must answer 500 with the licence message. The runtime is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.valvatia.portlet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;

import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;
import com.valvatia.webapp.util.LicenseUtils;

import standin.portal.LegacyPortletContainer;

/** Without a licence the init of the JSR-168 portlet, and of the legacy API portlet, is refused with the message. */
public class WebAppRunnerPortletRefusalTest {

	@Test
	public void initWithoutLicenceIsRefused() throws Exception {
		StartedRuntime runtime = new StartedRuntime("portlet-refusal-test", null);
		try {
			// back to the state before any licence was read
			set("factoryLicense", null);
			set("factoryExpiration", -2L);
			// Both servlets are added after the licence fields are reset, so their portlets are
			// initialised without a licence.
			Tomcat.addServlet(runtime.context, "portal", new PortletContainer("/portal", new WebAppRunnerPortlet(),
					Collections.singletonMap("model", "start/Hello")));
			runtime.context.addServletMappingDecoded("/portal", "portal");
			Wrapper legacy = Tomcat.addServlet(runtime.context, "legacy", new LegacyPortletContainer());
			legacy.addInitParameter("portlet-class", com.valvatia.ibmportal.portlets.WebAppRunnerPortlet.class.getName());
			legacy.addInitParameter("model", "start/Hello");
			runtime.context.addServletMappingDecoded("/legacy", "legacy");
			// Both containers must give the same refusal, with the same status and message.
			for (String path : new String[] { "/portal", "/legacy" }) {
				StartedRuntime.Reply reply = runtime.get(path);
				assertEquals(500, reply.status);
				assertTrue(reply.body, reply.body.contains("A valid license is required to run models."));
			}
		} finally {
			runtime.stop();
		}
	}

	/**
	 * Writes a static field of LicenseUtils (a null target means static), so the change holds for
	 * the whole JVM, including any later test in it.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = LicenseUtils.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
