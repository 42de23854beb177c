package com.valvatia.admin.webapp;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.PTimer;
import com.valvatia.webapp.WebAppAccess;

/**
 * Admin actions for reloading service classes and toggling timer tracing.
 */

public class AdminStatistics extends AdminBase {
	private String tracingButtonLabel = null;
	private static String startTracingLabel = null;
	private static String stopTracingLabel = null;
    private static final String RESKEY_START_TRACING = "START_TRACING";
    private static final String RESKEY_STOP_TRACING = "STOP_TRACING";

  public void reloadClasses(WebAppAccess wa) {
    ServiceClassLoader.resetClasses();
  };

	public String getTracingButtonLabel(WebAppAccess wa) {
		// The first call loads both labels from the bundle and shows the label that matches the
		// current PTimer state.
		if (tracingButtonLabel == null) {
            startTracingLabel = AdminWebAppRes.res(RESKEY_START_TRACING);
            stopTracingLabel = AdminWebAppRes.res(RESKEY_STOP_TRACING);
			tracingButtonLabel = PTimer.enabled ? stopTracingLabel : startTracingLabel;
		}
		return tracingButtonLabel;
	}

	public void startStopTracing(WebAppAccess wa) {
		resetMessage(wa);
		// The flag is flipped, and the label then names the action the next click will perform.
		if(PTimer.enabled) {
			PTimer.enableTrace(false);
			tracingButtonLabel = startTracingLabel;
		} else {
			PTimer.enableTrace(true);
			tracingButtonLabel = stopTracingLabel;
		}
		renderPage(wa);
	}
}
