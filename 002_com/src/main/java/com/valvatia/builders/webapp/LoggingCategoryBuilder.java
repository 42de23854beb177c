/*
 * Creates a read-only linked-object variable holding a log4j Category set up from the inputs: its
 * additivity and a comma-separated list of appender names looked up through LogManagerWrapper. A
 * missing Name stops with an error before anything is created. An unknown appender stops with an
 * error after the variable is added but before it gets a value; appenders added to the category
 * before that point stay attached. Output to System.out happens only when isDebug is true.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.log4j.LogManagerWrapper;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.StringTokenizer;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;

public class LoggingCategoryBuilder implements WebAppBuilder, IExemplar {
    /**
     * No code here sets this to true, so the trace output stays off by default.
     */
    boolean isDebug = false;
	public LoggingCategoryBuilder() {
		super();
	}

	/**
	 * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs )
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		// name of the variable (required)
		String builderName = builderInputs.getString("Name", null);
		if (builderName == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("LoggingCategoryBuilder.Name_required_2"));
			return;
		}

		String category = builderInputs.getString("Category", null);
		boolean additive = builderInputs.getBoolean("Additive", false);
		String appenders = builderInputs.getString("Appenders", null);
		if (isDebug) {
		    System.out.println("category = " +  category);
		    System.out.println("additive = " + additive);
		    System.out.println("appenders = " + appenders);
		}
		// Initialized before the Category and appender lookups that rely on it.
		LogManagerWrapper.init();

		// Added before the appenders are checked, so an early return leaves this variable without
		// a value.
		Variable v = webApp.addLinkedObjectVariable(builderName, "org.apache.log4j.Category");

		Category cat = Category.getInstance(category);
		cat.setAdditivity(additive);
		
		// A null or blank list leaves the category's existing appenders unchanged.
		if (appenders != null && appenders.trim().length() != 0) {
			// "A1, R" yields "A1" and "R" after trimming; StringTokenizer skips empty tokens such
			// as the one between ",,".
			StringTokenizer st = new StringTokenizer(appenders, ",");
			while (st.hasMoreTokens()) {
				String str = st.nextToken().trim();
				Appender appender = LogManagerWrapper.getAppender(str);
				if (appender == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(
						                             Messages.getString("LoggingCategoryBuilder.The_specified_appender_could_not_be_found___15"), str));
					return;
				}
				if (isDebug) {
				    System.out.println("appender added: " + appender.getName());
				}
				cat.addAppender(appender);
			}
		}
		if (isDebug) {
		    System.out.println("cat.getAdditivity()=" + cat.getAdditivity());
		    System.out.println("cat.getName()=" + cat.getName());
		    System.out.println("cat.getAppender(A1)" + cat.getAppender("A1"));
		}

		v.setValue(cat);
		// Read-only because the Category is fixed at generation time.
		v.setPersistFlag(Variable.PERSIST_READONLY);
	}

	public Object newInstance() {
		return new LoggingCategoryBuilder();
	}
}
