/*
 * Adds a hidden input and a script to the target element, so that after page load the input's
 * onchange handler fires once after a delay or repeatedly. A literal Interval is validated, then
 * multiplied by 1000 unless Units is "Milliseconds". Generated IDs tie the input to the script.
 * The hidden input is then passed to the parent handleControl, with EventName forced to onchange
 * through getBuilderInputs, so the configured action is attached to it. When duplicate calls are
 * disallowed, the whole element is wrapped in a resource reference keyed by model name.
 */
package com.valvatia.builders.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.OverridableBuilderInputs;

/**
 * TimedActionBuilder is used to create a timer on a page that fires an
 * onchange event, either once or repeatedly at an interval.
 */
public class TimedActionBuilder extends HTMLEventActionBuilder {

	// {0} timer type, {1} interval, {2} element id, {3} init guard script
	private static final String SCRIPT_TEMPLATE = "(function (id) '{' {3}var f = function() '{'window.set{0}(function () '{' var el = document.getElementById(id); if (el) el.onchange(); }, {1})};\n"
			+ "if (typeof dojo != ''undefined'') dojo.addOnLoad(f);\n"
			+ "else if (window.addEventListener) window.addEventListener(''load'', f, false);\n"
			+ "else if (window.attachEvent) window.attachEvent(''onload'', f);\n"
			+ "else window.setTimeout(f, 2000);"
			+ "})(''{2}'');";

	/**
	 * Used only for repeating timers. A window-level flag named after the element id makes the
	 * function return early when the interval was already started, so running the script again
	 * does not start a second interval.
	 */
	private static final String INIT_GUARD_SCRIPT = "var flag = 'wpf_timer_set_' + id;"
			+ "if (window[flag]) return; window[flag] = true; ";

	/**
	 * The script finds the input by the current ID. It relies on getCurrentID returning the ID
	 * that getNextID produced for the hidden input.
	 */
	private static final String GET_NEW_ID_TEMPLATE = "<%= IDGenerator.getNextID(webAppAccess, \"{0}\") %>";//$NON-NLS-1$
	private static final String GET_CURRENT_ID_TEMPLATE = "<%= IDGenerator.getCurrentID(webAppAccess, \"{0}\") %>";//$NON-NLS-1$

	/**
	 * Created lazily on the first getBuilderInputs call, then reused.
	 */
	private BuilderInputs overridenBuilderInputs;
	/**
	 * Computed once per instance and reused on later calls.
	 */
	private String uniqueKey;
	private static final String DISALLOW_DUPS_ID_BASE = "TimedActionDisallowDups";

	protected void handleControl(Page page, IXml element) {
		boolean repeat = builderInputs.getBoolean("Repeat", true); //$NON-NLS-1$
		String interval = builderInputs.getString("Interval", "10");
		// An interval containing "${" is evaluated at runtime inside a JSP tag and is not
		// validated.
		boolean intervalIsIndirect = interval.indexOf("${") >= 0;
		String intervalCode = intervalIsIndirect ? "<%= "
				+ webApp.generateIndirectReference(interval, "String") + " %>"
				: interval;
		String units = builderInputs.getString("Units", "Milliseconds");

		boolean allowDuplicateCalls = builderInputs.getBoolean(
				"AllowDuplicateCalls", true);

		if (!intervalIsIndirect) { // check the value for errors
			try {
				int i = Integer.parseInt(interval);
				// Zero is accepted for a one-shot timeout but rejected when repeating, and
				// negatives are always rejected. A value such as "1.5" fails to parse. In every
				// error case the method returns before any child is added.
				if (i < 0 || (i == 0 && repeat)) {
					builderCall
							.addMessage(
									BuilderCall.SEVERITY_ERROR,
									Messages
											.getString("TimedActionBuilder.interval_must_be_greater_than_zero")); //$NON-NLS-1$
					return;
				}
			} catch (Exception e) {
				builderCall
						.addMessage(
								BuilderCall.SEVERITY_ERROR,
								StringUtil
										.printf(
												Messages
														.getString("TimedActionBuilder.cannot_parse_interval"), //$NON-NLS-1$
												interval)); //$NON-NLS-1$
				return;
			}
		}
		// Any Units other than exactly "Milliseconds" multiplies by 1000. For example, Interval 10
		// with Units "Seconds" gives "1000 * 10".
		if (units == null || !"Milliseconds".equals(units))
			intervalCode = StringUtil.strcat("1000 * ", intervalCode);

		String id = IDGenerator
				.getUniqueRegenID(webApp, "wpf_timed_action");

		String newValue = StringUtil.printf(GET_NEW_ID_TEMPLATE, id);
		String currentValue = StringUtil.printf(GET_CURRENT_ID_TEMPLATE, id);

		IXml hidden = element.addChildElement("input");
		hidden.setAttribute("type", "hidden");
		hidden.setAttribute("id", newValue);
		hidden.setAttribute("name", currentValue);

		String timerType;
		String initGuardScript;
		// A repeating timer uses window.setInterval with the guard; otherwise window.setTimeout
		// runs without it.
		if (repeat) {
			timerType = "Interval";
			initGuardScript = INIT_GUARD_SCRIPT;
		} else {
			timerType = "Timeout";
			initGuardScript = "";
		}

		IXml script = element.addChildElement("script");
		script.setAttribute("type", "text/javascript");
		script.setText(StringUtil.printf(SCRIPT_TEMPLATE, timerType,
				intervalCode, currentValue, initGuardScript));

		// The action is attached to the hidden input rather than the outer element.
		super.handleControl(page, hidden);

		if (!allowDuplicateCalls) {
			if (uniqueKey == null) {
				uniqueKey = webApp.getModelName()
						+ IDGenerator.getUniqueRegenID(webApp,
								DISALLOW_DUPS_ID_BASE);
			}
			JSPUtils.wrapResourceReference(element, DISALLOW_DUPS_ID_BASE,
					uniqueKey);
		}
	}

	protected BuilderInputs getBuilderInputs() {
		if (overridenBuilderInputs == null) {
			overridenBuilderInputs = new OverridableBuilderInputs(super
					.getBuilderInputs());
			// Set to onchange because the script calls el.onchange() on the hidden input.
			overridenBuilderInputs.setString("EventName", "onchange");
		}
		return overridenBuilderInputs;
	}

	public Object newInstance() {
		return new TimedActionBuilder();
	}
}
