package com.valvatia.portlet.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

import com.valvatia.servlet.StartedRuntime;
import com.valvatia.webapp.util.LicenseUtils;

/** Without a licence the JSR-168 portlet's init is refused with the message. */
public class WebAppRunnerPortletRefusalTest {

	@Test
	public void initWithoutLicenceIsRefused() throws Exception {
		StartedRuntime runtime = new StartedRuntime("portlet-refusal-test", null);
		try {
			// back to the state before any licence was read
			set("factoryLicense", null);
			set("factoryExpiration", -2L);
			Tomcat.addServlet(runtime.context, "portal", new PortletContainer("/portal", new WebAppRunnerPortlet(),
					Collections.singletonMap("model", "start/Hello")));
			runtime.context.addServletMappingDecoded("/portal", "portal");
			StartedRuntime.Reply reply = runtime.get("/portal");
			assertEquals(500, reply.status);
			assertTrue(reply.body, reply.body.contains("A valid license is required to run models."));
		} finally {
			runtime.stop();
		}
	}

	private static void set(String name, Object value) throws Exception {
		Field field = LicenseUtils.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
