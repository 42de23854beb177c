/*
 * Writes tracing records to per-model loggers under valvatia.system. The static factories build a
 * category name from a prefix, a dot and the model name, then turn slashes into underscores. They
 * return a helper only when LogCategory grants an info-level category, so callers must check for
 * null. Each helper records the time it was created. Each log method builds one multi-line message
 * in which every field sits on its own indented line as "Label: \t value", and writes it with a
 * single info call. The session, model and user-name lines are assembled the same way in every
 * method.
 */
package com.valvatia.appserver.log4j;

import com.valvatia.services.base.ActionStatus;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Helper class for writing tracing information to the loggers of the valvatia.system package:
 * trace by model requests, profile selection, builder calls, regen, model actions, etc.
 * Each instance records its start time so the elapsed time can be logged.
 */
public class LogTracingHelper {
	/**
	 * Target of every info call; never null, because instances are only built once a category has
	 * been found.
	 */
	private LogCategory logCategory;
	/**
	 * Creation time in ms; getElapsedTime measures from this.
	 */
	private long startTime;
	
	// Instances are created through getInfoLevelInstance.
	private LogTracingHelper(){
	}
	
	/**
	 * Only allow creation if an info level instance could be created.
	 * <br><br>
	 * The start time is set here so that every instance has one.
	 */
	private LogTracingHelper( LogCategory logCategory){
		this.logCategory = logCategory;
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Only create an object if an info level category is available; otherwise returns null. 
	 */
	public static LogTracingHelper getInfoLevelInstance(String categoryName){
		// Slashes become underscores, so "valvatia.system.regen.dir/m" becomes
		// "valvatia.system.regen.dir_m".
		categoryName = StringUtil.replace(categoryName, "/", "_");
		LogCategory logCategory = LogCategory.getInfoLevelInstance(categoryName);
		// A null here means the category is not enabled at info level, so no helper is made and
		// nothing is logged.
		if (logCategory == null){
			return null;
		}
		return new LogTracingHelper(logCategory);
	}
	
	public void logModelRequest(String modelName, String actionName, HttpServletRequest request){
		StringBuffer sb = new StringBuffer(100);
		// getSession(false) keeps tracing from creating a session; without a session the Session
		// line is left out.
		HttpSession session = request == null ? null : request.getSession(false);
		if (session != null) {
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Session: \t").append(session.getId());
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Model: \t").append(modelName);
		// The user lookup needs a request, so a null request drops the User Name line but still
		// logs the other fields.
		if( request != null){
			UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
			if (userInfo != null) {
				String username = userInfo.getUserID();
				if (username != null) {
	    			sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.INDENT_STR);
					sb.append("User Name: \t").append(username);
				}
			}
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Action: \t").append(actionName);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Time: \t").append(getElapsedTime());
		// Request parameters are added only at debug level, and only when there is a request to
		// read them from.
		if (logCategory.isDebugEnabled() && request != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.indent(getRequestParametersStr(request)));
		}
		logCategory.info(sb.toString());
	} 
	/**
	 * Lists each parameter value on its own indented line, so ?a=1&a=2 yields "a = 1" and "a = 2".
	 * A parameter whose values array is null adds nothing. The request must not be null.
	 */
	public static String getRequestParametersStr(HttpServletRequest request){
		StringBuffer sb = new StringBuffer(50);
		sb.append("RequestParameters: \t");
		Enumeration namesEnum = request.getParameterNames();
		while( namesEnum.hasMoreElements()){
			String name = (String)namesEnum.nextElement();
			String[] values = request.getParameterValues(name);
			if (values != null){
				for(int i = 0; i < values.length; i++){
					sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.indent(name + " = " + values[i]));
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Same layout as logRegen: session, model, user, profile names, selected profiles and elapsed
	 * time.
	 */
	public void logProfileSelection( HttpServletRequest request, String modelName, String profileSets, String profilesSelected){
		StringBuffer sb = new StringBuffer(100);
		HttpSession session = request == null ? null : request.getSession( false);
		if (session != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Session: \t").append(session.getId());
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Model: \t").append(modelName);
		if( request != null){
			UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
			if (userInfo != null) {
				String username = userInfo.getUserID();
				if (username != null) {
	    			sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.INDENT_STR);
					sb.append("User Name: \t").append(username);
				}
			}
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("ProfileNames: \t").append(profileSets);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Profiles: \t").append(profilesSelected);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Time: \t").append(getElapsedTime());
		logCategory.info(sb.toString());
	} 
	
	/**
	 * Same fields as logProfileSelection; the two differ only in the category their helper was
	 * created for.
	 */
	public void logRegen( HttpServletRequest request, String modelName, String profileSets, String profilesSelected){
		StringBuffer sb = new StringBuffer(100);
		HttpSession session = request == null ? null : request.getSession( false);
		if (session != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Session: \t").append(session.getId());
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Model: \t").append(modelName);
		if( request != null){
			UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
			if (userInfo != null) {
				String username = userInfo.getUserID();
				if (username != null) {
	    			sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.INDENT_STR);
					sb.append("User Name: \t").append(username);
				}
			}
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("ProfileNames: \t").append(profileSets);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Profiles: \t").append(profilesSelected);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Time: \t").append(getElapsedTime());
		logCategory.info(sb.toString());
	} 
	
	/**
	 * Unlike the other request logs, this writes no elapsed time. The Error line appears only when
	 * errorMessage is not null.
	 */
	public void logBuilderCall(
		HttpServletRequest request, 
		String modelName, 
		String builderDefID, 
		String builderCallID, 
		String builderInputs, 
		String errorMessage){
		StringBuffer sb = new StringBuffer(100);
		HttpSession session = request == null ? null : request.getSession( false);
		if (session != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Session: \t").append(session.getId());
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Model: \t").append(modelName);
		if( request != null){
			UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
			if (userInfo != null) {
				String username = userInfo.getUserID();
				if (username != null) {
	    			sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.INDENT_STR);
					sb.append("User Name: \t").append(username);
				}
			}
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("BuilderDefID: \t").append(builderDefID);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("BuilderCallID: \t").append(builderCallID);
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("BuilderInputs: \t");
		// Indented twice so each input line sits one level below the "BuilderInputs:" label. A
		// null input makes LogUtil.indent return it unchanged, so the text "null" is appended.
		sb.append(LogUtil.NEWLINE).append(LogUtil.indent(LogUtil.indent(builderInputs)));
		if (errorMessage != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Error: \t").append(errorMessage);
		}
		logCategory.info(sb.toString());
	}
	
	/**
	 * Logs the action status plus session id and user name if present.
	 */

	public void logActions(final String modelName, final HttpServletRequest request, final ActionStatus status){
		// The status is indented under the header lines. It is dereferenced without a check, so it
		// must not be null, while the request may be.
		StringBuffer sb = new StringBuffer(1000);
		HttpSession session = request == null ? null : request.getSession( false);
		if (session != null){
			sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Session: \t").append(session.getId());
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR).append("Model: \t").append(modelName);
		if( request != null){
			UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
			if (userInfo != null) {
				String username = userInfo.getUserID();
				if (username != null) {
	    			sb.append(LogUtil.NEWLINE);
					sb.append(LogUtil.INDENT_STR);
					sb.append("User Name: \t").append(username);
				}
			}
		}
		sb.append(LogUtil.NEWLINE).append(LogUtil.indent( status.toString()));
		logCategory.info(sb.toString());
	}
	
	/**
	 * Milliseconds since construction; a helper created at 1000 and asked at 1250 reports 250.
	 */
	public long getElapsedTime(){
		return System.currentTimeMillis() - startTime;
	}
	
	/**
	 * Category prefixes; the same names are created non-additive in LogManagerWrapper.init, and
	 * the factories below add "." and the model name to them.
	 */
	final static String PROFILE_SELECTION_PREFIX 	    = "valvatia.system.profileSelection";
	final static String BUILD_CALLS_PREFIX 	            = "valvatia.system.builderCalls";
	final static String REGEN_PREFIX 				    = "valvatia.system.regen";
	final static String REQUEST_PREFIX 				    = "valvatia.system.request";
	final static String MODEL_ACTIONS_PREFIX			= "valvatia.system.modelActions";
	final static String SERVICE_CALL_PREFIX             = "valvatia.system.webservice.serviceCall";
	final static String SOAP_REQUEST_PREFIX             = "valvatia.system.webservice.incomingSOAPRequest";
	public final static String DEBUG_TRACING_PREFIX     = "valvatia.system.debugTracing";

	/**
	 * Return a LogTracingHelper for a category with the profile selection prefix.
	 * Returns null if no info level category is available.
	 */
	public static LogTracingHelper getProfileSelectionTracingHelper(String modelName){
		// Category is prefix + "." + model, e.g. "valvatia.system.profileSelection.orders".
		return getInfoLevelInstance( StringUtil.strcat(PROFILE_SELECTION_PREFIX, ".", modelName));
	}
	/**
	 * Return a LogTracingHelper for a category with the builder calls prefix.
	 * Returns null if no info level category is available.
	 */
	public static LogTracingHelper getBuildCallsTracingHelper(String modelName){
		// For model "a/b" the category is "valvatia.system.builderCalls.a_b", because
		// getInfoLevelInstance replaces the slash.
		return getInfoLevelInstance( StringUtil.strcat(BUILD_CALLS_PREFIX, ".", modelName));
	}
	/**
	 * Return a LogTracingHelper for a category with the regen prefix.
	 * Returns null if no info level category is available.
	 */
	public static LogTracingHelper getRegenTracingHelper(String modelName){
		return getInfoLevelInstance( StringUtil.strcat(REGEN_PREFIX, ".", modelName));
	}
	/**
	 * Return a LogTracingHelper for a category with the request prefix.
	 * Returns null if no info level category is available.
	 */
	public static LogTracingHelper getRequestTracingHelper(String modelName){
		return getInfoLevelInstance( StringUtil.strcat(REQUEST_PREFIX, ".", modelName));
	}
	/**
	 * Like the other factories, returns null unless the model-actions category for this model is
	 * enabled at info level.
	 */
	public static LogTracingHelper getModelActionsTracingHelper(String modelName){
		return getInfoLevelInstance( StringUtil.strcat(MODEL_ACTIONS_PREFIX, ".", modelName));
	}
	/**
	 * Builds the category from the incoming-SOAP-request prefix; null means that tracing is off
	 * for the model.
	 */
	public static LogTracingHelper getSoapRequestTracingHelper(String modelName){
		return getInfoLevelInstance( StringUtil.strcat(SOAP_REQUEST_PREFIX, ".", modelName));
	}
	
}
