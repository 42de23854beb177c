/*
 * Turns servlet requests into model actions and writes each action's result back to the response.
 * Only getInstance yields a runner: one instance is kept in the servlet context, and getInstance
 * also loads the licence flag and SOAP paths that later calls read. A request's URL is split into
 * model, action and profile, and its inputs are built with angle brackets escaped and multipart
 * uploads saved to disk. Event triggers run next, then the action through WebAppRequestRunner; the
 * returned data is written out, or control passes to an error, login, trial or missing-output
 * page. Local calls use a mock request, SOAP calls use an empty input set, and fired events reuse
 * the caller's runner, all on the same core. The request is held in a thread-local only while a
 * call runs, and most entry points then record timing, tracing and server statistics.
 */
package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.Product;
import com.valvatia.ServerVersion;
import com.valvatia.appserver.BowHttpSessionBindingListener;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.appserver.log4j.LogUtil;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogManager;
import com.valvatia.appserver.logmanager.ServerStatsThread;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.model.ModelRegenException;
import com.valvatia.security.framework.FilePathAccessViolation;
import com.valvatia.security.framework.UploadedFileValidator;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.servlet.MockServletRequest;
import com.valvatia.servlet.MockServletResponse;
import com.valvatia.util.BSUtil;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.IXml;
import com.valvatia.util.PTimer;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.ErrorPageUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.security.AuthorizationRequiresAuthenticationException;
import com.valvatia.webapp.util.FileUpload;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.TerminateProcessingException;
import com.valvatia.webapp.util.TrialExpiredException;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This is the class that handles incoming requests and passes the request info to a WebAppRequestRunner.
 * This can be thought of as the bridge from the java/servlet world to the WEF object world.
 */


public class WebAppRunner
{
	 public static final String VALVATIA_UPLOAD_ENABLED_PROPERTY = "valvatia.upload.enabled";
	 public static final String VALVATIA_UPLOAD_FILE_VALIDATOR_PROPERTY = "valvatia.upload.fileValidator";
	 public static final String VALVATIA_UPLOAD_SIZE_THRESHOLD_K = "valvatia.upload.sizeThresholdK";
	 public static final String VALVATIA_UPLOAD_MAX_FILE_SIZE_K = "valvatia.upload.maxFileSizeK";
	 /**
	  * Both K values are multiplied by 1024 before use. With the defaults of 8, items up to 8192
	  * bytes stay in memory before spilling to the temp directory, and 8192 bytes is also the
	  * limit on the whole parsed multipart request.
	  */
	 public static final int VALVATIA_UPLOAD_SIZE_THRESHOLD_K_DEFAULT = 8;
	 public static final int VALVATIA_UPLOAD_MAX_FILE_SIZE_K_DEFAULT = 8;
     /**
      * Relative default. makeNewInstance passes it through ClusterUtils.getClusterUniquePath, and
      * secm.checkAccess resolves it before any file is written. The temp directory defaults to
      * this path plus /temp.
      */
     public static final String VALVATIA_UPLOAD_DESTINATION_PATH_DEFAULT = "../upload";
	 public static final String VALVATIA_UPLOAD_DESTINATION_PATH_PROPERTY = "valvatia.upload.destinationPath";
	 public static final String VALVATIA_UPLOAD_TEMP_DIRECTORY_PROPERTY = "valvatia.upload.temp.directory";
	
	 /**
	  * Each value of this input has the form model!action. handleEventTriggers runs it before the
	  * main action, and getRequestProcessUploadData drops it when parsing a view request.
	  */
	 public static final String EVENT_TRIGGER_INPUT_NAME = "_bowStEvent";
	 public static final String SKIP_SET_HEADERS = "valvatia.SkipSetHeaders";
	 /**
	  * Servlet context attribute under which the single runner is stored; getInstance and
	  * makeNewInstance both look it up here.
	  */
	 private static String CONTEXTATTR_INSTANCE = "valvatia.WebAppRunner";
	 public static final String REQUEST_TYPE = "valvatia.request.type";
	 
	 public static final String ENCODE_REQUEST_INPUTS_PROPERTY = "valvatia.security.encodeRequestInputs";
	 public static final String ENCODE_REQUEST_INPUTS_EXCEPTIONS_PROPERTY = "valvatia.security.encodeRequestInputsExceptions";
	 public static final String DEFAULT_ENCODING_EXCEPTIONS = "factory/core/db_utils,factory/admin/FactoryAdmin";

	 /**
	  * Both settings are read once when the class loads, so later changes to the properties have
	  * no effect on a running instance.
	  */
	 protected static boolean encodeRequestInputs = BSConfig.getPropertyBoolean(ENCODE_REQUEST_INPUTS_PROPERTY, true);
	 /**
	  * Models whose names are in this set keep their raw parameter values; buildRequestInputs
	  * compares them with the model name exactly as the URL mapper produced it.
	  */
	 protected static Set<String> inputEncodingExceptions = getInputEncodingExceptions();
     
	 private static final String ERROR_HANDLER = "valvatia.webapp.errorHandler";
	 private static final String AUTHZ_LOGIN_HANDLER_KEY = "valvatia.security.authzLoginHandler";
	 
	 private static final String CURRENT_ENCODING_ATTRIBUTE = "valvatia.pageEncoding";
	 public static final String TRACK_CURRENT_ENCODING = "valvatia.track.page.encoding";
	 /**
	  * One flag gates two things: setRequestCharacterEncoding only sets a request encoding when it
	  * is true, and trackCurrentPageEncoding only records the response encoding when it is true.
	  */
	 private static final boolean trackPageEncoding = BSConfig.getPropertyBoolean(TRACK_CURRENT_ENCODING);
	 private static final String DEFAULT_REQUEST_ENCODING = "valvatia.request.encoding.default";
	 /**
	  * Used by getEncoding when the session holds no recorded page encoding, for both parameter
	  * decoding and multipart header decoding.
	  */
	 private static final String defaultReqEncoding = BSConfig.getProperty(DEFAULT_REQUEST_ENCODING, "UTF-8");
     private static final String REQUEST_ENCODING_SET_ATTRIBUTE = "valvatia.requestEncodingSet";
	 
	 private static final String FIX_MODEL_URLCASE = "valvatia.fixModelURLCase";
	 /**
	  * Per-instance switch, true by default, that lets fixModelCase replace the URL's model name
	  * with the case stored on disk.
	  */
	 private boolean fixModelURLCase = BSConfig.getPropertyBoolean(FIX_MODEL_URLCASE, true);
	 
	 // SOAP stuff
	 private static boolean soapEnabled = BSConfig.getPropertyBoolean("valvatia.soap.enabled");
	 /**
	  * When true, the getWSDL action is handled by processWellKnownAction instead of being
	  * dispatched to the model.
	  */
	 private static boolean getWSDLEnabled = BSConfig.getPropertyBoolean("valvatia.webservice.getWSDL.enabled",true);
	 private static final String SOAP_RPC_PATH_KEY = "valvatia.soap.rpcURLPathInfo";
	 /**
	  * The two SOAP paths stay null unless SOAP is enabled. getInstance sets them for the caller
	  * that created the runner, and they are passed unchanged to WSDL generation.
	  */
	 private static String SOAP_RPC_PATH = null;
	 private static final String SOAP_DOC_PATH_KEY = "valvatia.soap.docURLPathInfo";
	 private static String SOAP_DOC_PATH = null;

	 public static final String CURRENT_URI_ATTRIBUTE = "valvatia.currentRequestURI";
	 public static final String KEEP_CURRENT_URI_ATTRIBUTE = "valvatia.KeepCurrentURI";

	 private static final String CHARSET_EQ_PREFIX = "charset=";

	 /**
	  * Builds the exception set from a comma-separated list, normalising each entry. The default
	  * list yields two entries: factory/core/db_utils and factory/admin/FactoryAdmin.
	  */
	 private static Set<String> getInputEncodingExceptions()  {
		  Set<String> inputEncodingExceptions = new HashSet<String>();
		  String encodingExceptions = BSConfig.getProperty(ENCODE_REQUEST_INPUTS_EXCEPTIONS_PROPERTY, DEFAULT_ENCODING_EXCEPTIONS);
		  if (encodingExceptions != null) {
		  	  String exceptions[] = encodingExceptions.split(",");
		  	  for(String exception : exceptions) {
		  	  	  inputEncodingExceptions.add(StringUtil.normalize(exception));
		  	  }	
		  }
		  return inputEncodingExceptions;
	 }


	 // returns the single instance stored in the servlet context, creating it if needed
	 public static WebAppRunner getInstance(ServletConfig config)
	 {
		  ServletContext context=config.getServletContext();
		  WebAppRunner webAppRunner=null;

		  try
		  {
			   // Any failure while reading the attribute is swallowed, which leaves null and sends
			   // the caller on to makeNewInstance.
			   webAppRunner=(WebAppRunner)context.getAttribute(CONTEXTATTR_INSTANCE);
		  }
		  catch (Throwable thr)
		  { // do nothing
		  }

		  // The licence below is checked for every caller, also when the runner is already stored
		  // in the context; the rest of the start runs only for the caller that made the runner.
		  boolean stored = webAppRunner != null;
		  // makeNewInstance repeats the lookup under a class lock, so two callers racing past this
		  // point still end up sharing one runner.
		  if (!stored) webAppRunner=makeNewInstance(config, context);
		  
		  // Check whether this is a trial license...
		  try {
			  // isTrialVersion is static and reassigned on every call, so the latest call decides
			  // whether doRequest and doSOAPRequest check the trial period. A licence failure is
			  // logged and then rethrown to the servlet.
			  isTrialVersion = LicenseUtils.isTrialFactoryLicense();
		  } catch (WebAppRuntimeException e) {
		  	  LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
		  	  throw e;
		  }
		  if (stored) return webAppRunner;

		  /* print version info */
		  System.out.println("\n" + Product.getProductName() + " " + ServerVersion.getDisplayableProductVersion() + (isTrialVersion ? "t" : "") + "\nv" + BSConfig.getVersion());
		  // The SOAP paths are read only for the caller that created the runner, and only when
		  // SOAP is enabled.
		  if (soapEnabled) {
			  SOAP_RPC_PATH = BSConfig.getProperty(SOAP_RPC_PATH_KEY);
			  SOAP_DOC_PATH = BSConfig.getProperty(SOAP_DOC_PATH_KEY);
		  }
		  return webAppRunner;
	 }

	 /**
	  * Entry point for an ordinary servlet request. Setting the content type to HTML first makes
	  * HTML the default for later output; processWellKnownAction switches it to XML. A failure to
	  * set it is ignored.
	  */
	 public void doRequest(HttpServletRequest request, HttpServletResponse response)
	 {
		  try
		  {
			   try {
			   	   response.setContentType("text/html");	  	   	   	   
			   }
			   catch (Throwable ingore) {}
			   // The mapper chosen for this request splits the URL into model, action and profile.
			   // The model name then passes through fixModelCase before dispatch.
			   URLMapper mapper = URLMappingUtils.getURLMapper(request);
			   WebAppModelURL wamu = mapper.parseURLRequest(request);
			   String modelName = wamu.getModelName();
			   modelName = fixModelCase(modelName);
			   doRequest(request, response, modelName, wamu.getAction(), wamu.getProfile());
		  }
		  catch (AuthorizationRequiresAuthenticationException arae)
		  {
		  	handleAuthzLoginError(request, response, null, arae);
		  }
		  catch (Exception e)
		  {
			   // Anything escaping the inner call, such as a failure to map the URL or an
			   // unsupported request encoding, is reported here with a null status, because no
			   // ActionStatus exists yet.
			   reportUnhandledError(request, response, null, e);
		  }
	 }
    
     /**
      * Returns the name unchanged when it is null, when fixing is off, or when the model manager
      * finds no file for it.
      */
     private String fixModelCase(String modelName)   {
     	 if (modelName != null && fixModelURLCase) {
    	 	  String fileName = FileModelManager.getManager().translateModelIDToFilename(modelName, true);
    	 	  if (fileName != null) {
    	 	  	  // Takes the tail of the file name that matches the model name's length, minus
    	 	  	  // the six-character .model extension. For example, modelName sales/orders and
    	 	  	  // fileName /models/Sales/Orders.model give Sales/Orders, so the case stored on
    	 	  	  // disk wins. This relies on the file name ending in that extension.
    	 	  	  modelName =  fileName.substring(fileName.length() - modelName.length() - MODELEXTENSION_LENGTH, fileName.length() - MODELEXTENSION_LENGTH);
    	 	  	  modelName = FileModelManager.cleanUpModelID(modelName);
    	 	  }
     	 }
     	 return modelName;
     }


	 /**
	  * Builds named inputs from the request parameters. For a multipart body it also parses
	  * uploads and form fields into the same inputs; isViewRequest is false here, so event
	  * triggers sent as form fields are kept.
	  */
	 public void doRequest(HttpServletRequest request, HttpServletResponse response, String modelName, String actionName, String profileName)
	 {
		  try {
		  	  RequestInputsImpl reqInputs = buildRequestInputs(request, modelName);
		  	  if (isMultipartRequest(request)) {
		  	  	  getRequestProcessUploadData(request, reqInputs, false, modelName);
		  	  }
		  	  doRequest(request, response, modelName, actionName, profileName, reqInputs);
		  } catch (AuthorizationRequiresAuthenticationException arae)
		  {
		  	handleAuthzLoginError(request, response, null, arae);
		  }
		  catch (IOException ex) {
		  	  reportUnhandledError(request, response, null, ex);		  	  		  	  		  	  
		  }
	 }
    
	 /* Calls a model action as a SOAP service.
	  * Method returns the return value of the method call.
	  * Any error is rethrown as a RuntimeException.
	  */
	 public Object doSOAPRequest(HttpServletRequest request, HttpServletResponse response, String modelName, String explicitProfile, String actionName, Object[] inputs) {
		  // Unlike doRequest, errors here are not written to the response. They propagate to the
		  // SOAP caller as a RuntimeException that carries only the original message text, after
		  // the stack trace is printed to standard error.
		  Object output = null;
		  long startTime = System.currentTimeMillis();
		  
		  ActionStatus actionStatus = new ActionStatus("WebAppRunner.doSOAPRequest", 0);
		  // Logging
		  LogCategory lc = LogCategory.getInfoLevelInstance("valvatia.system.webservice.incomingSOAPRequest");
		  LogTracingHelper logRequestHelper = LogTracingHelper.getSoapRequestTracingHelper(modelName);
		  LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);
   		  // Action tracing is switched on only when a tracing helper is configured for this model,
   		  // so that logActions has entries to report.
   		  if (logActionsHelper != null) {
			  actionStatus.enableTracing();				
		  }	
		  // Marks which kind of request is being serviced
		  request.setAttribute(REQUEST_TYPE, "SOAP");
		  
		  try {
			  // Creates the session and sets the ServerURL, ContextURL and ServletURL request
			  // attributes before the model runs.
			  extractRequestHeaders(request, response);
			  if (isTrialVersion) {
				  LicenseUtils.verifyTrialDuration();
			  }			  
			  WebAppRequestRunner webAppRequest = new WebAppRequestRunner(request, response, actionStatus, modelName, explicitProfile, null);
			  // The runner gets an empty input set, because SOAP arguments arrive through the
			  // inputs array passed to callMethod, not as named request inputs.
			  RequestInputsImpl reqInputs = new RequestInputsImpl();
			  webAppRequest.setRequestInputs(reqInputs);
			  // Logging
			  if (lc != null) {						
				  lc.info(StringUtil.strcat(LogUtil.getUserNameLine(request), StringUtil.printf(Messages.getString("WebAppRunner.0"), modelName, actionName)));						
			  }
			  // Child status that times only the method call, nested under the status created for
			  // the whole request.
			  ActionStatus outActionStatus = new ActionStatus(actionStatus, 3, "");
			  output = webAppRequest.callMethod(actionName,inputs); 
			  outActionStatus.setActionEnd();
			  
		  } catch (Exception e) {
		  	  e.printStackTrace();
			  throw new RuntimeException(e.getMessage());
		  } finally {
			  // add model/action execution time to timing measuments
		  	  if (PTimer.enabled) {
		  	  	  // The steps in this finally block run on both success and failure, so a failed
		  	  	  // call is still timed, logged and counted under the SOAP request statistic.
		  	  	  actionStatus.setActionEnd();
		  	  	  PTimer.addActionStatus(actionStatus);
		  	  }
		  	  if (logRequestHelper != null) {
		  	  	  logRequestHelper.logModelRequest(modelName, actionName, request);
		  	  }
		  	  if (logActionsHelper != null) {
		  	  	  logActionsHelper.logActions(modelName, request, actionStatus);
		  	  }
		  	  
		  	  if (request.getAttribute("valvatia.actionTracingEnabled") != null || request.getAttribute("valvatia.requestParamTracing") != null) {
		  		  dumpDebugTracing(modelName, actionStatus, request);
		  	  }
		  	  long elapsed = System.currentTimeMillis() - startTime;
		  	  ServerStats.logTimedEvent(ServerStats.STAT_WebAppSOAPRequests, elapsed, modelName, actionName);
		  }		  
		  return output;
	 }


	 public Object doLocalRequest(String modelName, String actionName, String profileName)
	 {
	 	  // Convenience form that runs the action with no inputs.
	 	  return doLocalRequest(modelName, actionName, profileName, new RequestInputsImpl());
	 }
    
	 public Object doLocalRequest(String modelName, String actionName, String profileName, RequestInputs reqInputs)
	 {
		  long startTime = System.currentTimeMillis();
		  // The mock request is marked for silent rendering and as already having a processed
		  // page. It carries these attributes, not real client data, into the model.
		  HttpServletRequest mockServletRequest = new MockServletRequest();
		  mockServletRequest.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent");
		  mockServletRequest.setAttribute("valvatia.ProcessedPage", "true");
		  ActionStatus status=null;
		  status = new ActionStatus("WebAppRunner.doLocalRequest", 0);
		  LogTracingHelper logRequestHelper = LogTracingHelper.getRequestTracingHelper(modelName);
		  LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);
   		  if (logActionsHelper != null) {
			  status.enableTracing();				
		  }						     
		  Object retval = null;
		  try
		  {
			   setCurrentHttpServletRequest(mockServletRequest);
			   // Passing true as isLocalRequest skips the public-action check in doActualRequest,
			   // so code on the server can call any action of the model.
			   retval = doActualRequest(mockServletRequest, new MockServletResponse(), modelName, actionName,
								  profileName, reqInputs, status, true);
		  } catch (Exception e) {
		  	  // Because the wrapped exception propagates, the timing, logging and statistics steps
		  	  // below run only when the action succeeds.
		  	  throw new WebAppRuntimeException (e);
		  }
		  finally
		  {
			   // Clears the thread-local even on failure, so a later call on the same thread does
			   // not see the mock request.
			   setCurrentHttpServletRequest(null);
		  }
		  // add model/action execution time to timing measuments
		  if (PTimer.enabled) {
			  status.setActionEnd();
			  PTimer.addActionStatus(status);
		  }
		  if (logRequestHelper != null) {
		  	  logRequestHelper.logModelRequest(modelName, actionName, mockServletRequest);
		  }
		  if (logActionsHelper != null) {
		  	  logActionsHelper.logActions(modelName, mockServletRequest, status);
		  }
   		  if (mockServletRequest.getAttribute("valvatia.actionTracingEnabled") != null || mockServletRequest.getAttribute("valvatia.requestParamTracing") != null) {
			  dumpDebugTracing(modelName, status, mockServletRequest);
		  }			
		  long elapsed = System.currentTimeMillis() - startTime;
		  ServerStats.logTimedEvent(ServerStats.STAT_WebAppRequests, elapsed, modelName, actionName);
		  return retval;
	 }

	 /**
	  * Main request path. It stores the request for the thread, checks the trial period, runs
	  * event triggers and then the action, and writes the result or falls back to the
	  * missing-output handler. Every exception is caught and turned into a page, so the logging
	  * after the try block runs in all cases.
	  */
	 public void doRequest(HttpServletRequest request, HttpServletResponse response, String modelName, String actionName, String profileName, RequestInputs reqInputs)
	 {
		  long startTime = System.currentTimeMillis();
		  ActionStatus status= new ActionStatus("WebAppRunner.doRequest", 0);
		  LogTracingHelper logRequestHelper = LogTracingHelper.getRequestTracingHelper(modelName);
		  LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);
   		  if (logActionsHelper != null) {
			  status.enableTracing();				
		  }	

		  try
		  {
			   setCurrentHttpServletRequest(request);
			   if (isTrialVersion) {
				   // An expired trial throws TrialExpiredException here, before any trigger or
				   // action runs; the catch below renders the trial page.
				   checkTrialExpiration(modelName, reqInputs);
			   }
			   // Triggers run before the main action and share its inputs and status, so whatever
			   // the events change is visible to the action.
			   handleEventTriggers(request, response, modelName, reqInputs, status);
			   Object data = doActualRequest(request, response, modelName, actionName, profileName, reqInputs, status, false);
			   // Only non-null data is written here; a page rendered by the model writes its own
			   // output and returns null.
			   if (data!=null)
			   {
					ActionStatus outActionStatus = new ActionStatus(status, 8, "");
					
					writeOutput(null, data, request, response);
					
					outActionStatus.setActionEnd();
			   }
			   else if (request.getAttribute("valvatia.ProcessedPage")==null && !response.isCommitted())
			   {
					// no page was processed and nothing was written - hand over to the missing output handler
					String hdlr=BSConfig.getProperty("valvatia.webapp.missingOutputHandler");
					// Lets the missing-output page show which actions ran.
					request.setAttribute("valvatia.webapp.actionStatus", status);
					RequestDispatcher disp=request.getRequestDispatcher(hdlr);
					disp.include(request, response);
			   }

			   status.setActionEnd();
 				// add model/action execution time to timing measuments
			   if (PTimer.enabled)
				  PTimer.addActionStatus(status);
				  
			   // The response encoding is recorded only on success, where getEncoding can use it
			   // to decode later requests from the same session.
			   trackCurrentPageEncoding(request, response);	
		  }
		  catch (AuthorizationRequiresAuthenticationException arae)
		  {
		  	handleAuthzLoginError(request, response, status, arae);
		  }
		  catch (TrialExpiredException te) 
		  {
			handleTrialExpiredException(request, response, te); 
		  }
		  catch (ModelNotFoundException mnfe)
		  {
			  reportModelNotFoundError(request, response, status, mnfe);
		  }
		  catch (Exception ex)
		  {
			   reportUnhandledError(request, response, status, ex);
		  }
		  finally
		  {
			   // The thread-local is cleared here on both success and error, before logging,
			   // because the logging steps below take the request as an argument.
			   setCurrentHttpServletRequest(null);
		  }
		  if (logRequestHelper != null) {
		  	  logRequestHelper.logModelRequest(modelName, actionName, request);
		  }
		  if (logActionsHelper != null) {
		  	  logActionsHelper.logActions(modelName, request, status);
		  }
		  if (request.getAttribute("valvatia.actionTracingEnabled") != null || request.getAttribute("valvatia.requestParamTracing") != null) {
			  dumpDebugTracing(modelName, status, request);
		  }
		  long elapsed = System.currentTimeMillis() - startTime;
		  ServerStats.logTimedEvent(ServerStats.STAT_WebAppRequests, elapsed, modelName, actionName);
	 }

	 private void reportModelNotFoundError(HttpServletRequest request, HttpServletResponse response, ActionStatus status,
	        ModelNotFoundException mnfe) {
	     try {
		     // Sends a 404 with the exception's message. If sendError itself fails with an
		     // IOException, the original ModelNotFoundException goes to the general error report.
		     response.sendError(HttpServletResponse.SC_NOT_FOUND, mnfe.getMessage());
	     } catch (IOException e) {
	     	 reportUnhandledError(request, response, status, mnfe);	     	 	
		 }
	     
	 }

	/**
	 * Lets a widget definition request through after the trial has expired; any other request gets
	 * the TrialExpiredException rethrown.
	 */
	private void checkTrialExpiration(String modelName, RequestInputs reqInputs) {
		try {
			LicenseUtils.verifyTrialDuration();
		} catch (TrialExpiredException te) {
			if (!isWidgetDefinitionRequest(modelName, reqInputs)) {
				throw te;
			}
		}
	}

	/**
	 * True only when the model name ends in Dispatcher and a _widgetID input is present. For
	 * example, model widgetsDispatcher with _widgetID=7 qualifies, while model widgetsDispatcher
	 * with no _widgetID does not.
	 */
	private boolean isWidgetDefinitionRequest(String modelName, RequestInputs reqInputs) {
		if (modelName != null && modelName.endsWith("Dispatcher") &&
				(reqInputs.getInputValue("_widgetID") != null)) {
			return true;
		}
		return false;
	}

	private void handleTrialExpiredException(HttpServletRequest request, HttpServletResponse response, TrialExpiredException ex) {
		try {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
			// The configured error page is only tested for presence. When one is set, the fixed
			// trial-expired JSP is included instead, and a failed include falls through to the
			// inline message below.
			String errorPage = getErrorHandler(request);
			if (errorPage != null) {
				try {
					RequestDispatcher rd = request.getRequestDispatcher("/factory/webapp/trialexpired.jsp");
					rd.include(request, response);
					return;
				} catch (Exception e) {
					LogEvent.writeLogEntryMsgWithThrowable(8,
							262144, Messages.getString("WebAppRunner.1"), ex);
				}
			}


			// Inline fallback: an H2 heading holding the exception message. When the response has
			// no writer, the exception is rethrown to the caller.
			Writer responceWriter = response.getWriter();
			if (responceWriter != null) {
				Writer writer = new BufferedWriter(responceWriter);
				writer.write("<HTML><h2>" + ex.getMessage());
				writer.write("</H2></HTML>");
				writer.flush();
			} else {
				throw ex;
			}
		} catch (IOException e) {
			// IOExceptions raised while writing the page are logged and not rethrown.
			LogEvent.writeLogEntryMsgWithThrowable(8,
					262144, Messages.getString("WebAppRunner.4"), e);
		}
	}

	 public Object doFireEvent(WebAppRequestRunner webAppRequestRunner, String eventName, Object[] args) {
		  // Fires the event with a null target; the two-argument doFireEvent shows how a target is
		  // used.
		  return doFireEvent(webAppRequestRunner, null, eventName, args);  
	 }
	 
	 /**
	  * Takes the request, response, model and ActionStatus from the given runner, so the event is
	  * traced and timed under the caller's status. On error the failure is rendered to the
	  * response and null is returned.
	  */
	 public Object doFireEvent(WebAppRequestRunner webAppRequestRunner, Object target, String eventName, Object[] args) {
		  Object retval = null;
		  WebAppAccess webAppAccess = webAppRequestRunner.getWebAppAccess();
		  HttpServletRequest request = webAppAccess.getHttpServletRequest();
		  HttpServletResponse response = webAppAccess.getHttpServletResponse(); 
		  String modelName = webAppAccess.getModelName();
		  ActionStatus status = webAppRequestRunner.getActionStatus();
		  long startTime = System.currentTimeMillis();
		  LogTracingHelper logRequestHelper = LogTracingHelper.getRequestTracingHelper(modelName);
		  LogTracingHelper logActionsHelper = LogTracingHelper.getModelActionsTracingHelper(modelName);		  		  
   		  if (logActionsHelper != null) {
			  status.enableTracing();				
		  }	
		  try {
			   setCurrentHttpServletRequest(request);
			   retval = webAppRequestRunner.fireEvent(target, eventName, args);
			   // Timing is recorded only when the event finishes without an exception, because it
			   // sits inside the try block.
			   if (PTimer.enabled) {
					status.setActionEnd();
					PTimer.addActionStatus(status);
			   }
		  } catch (AuthorizationRequiresAuthenticationException arae) {
		  	  handleAuthzLoginError(request, response, status, arae);		  	  
		  } catch (Exception ex) {
			   reportUnhandledError(request, response, status, ex);			   
		  } finally  {
			   setCurrentHttpServletRequest(null);
		  }
		  if (logRequestHelper != null) {
		  	  logRequestHelper.logModelRequest(modelName, eventName, request);
		  }
		  if (logActionsHelper != null) {
		  	  logActionsHelper.logActions(modelName, request, status);
		  }
		  if (request.getAttribute("valvatia.actionTracingEnabled") != null || request.getAttribute("valvatia.requestParamTracing") != null) {
			  dumpDebugTracing(modelName, status, request);
		  }
		  long elapsed = System.currentTimeMillis() - startTime;
		  ServerStats.logTimedEvent(ServerStats.STAT_WebAppRequests, elapsed, modelName, eventName);
		  return retval;
	 }
	 
     /**
      * Builds a WebAppRequestRunner for the model and profile without running any action, and
      * returns its access object.
      */
     public WebAppAccess getWebAppAccess(HttpServletRequest request, HttpServletResponse response, String modelName, String profileName, RequestInputs reqInputs) {      
		  WebAppRequestRunner webAppRequest = getWebAppRequestRunner(request, response, modelName, profileName, reqInputs);
		  return webAppRequest.getWebAppAccess();      
     }

     public WebAppRequestRunner getWebAppRequestRunner(HttpServletRequest request, HttpServletResponse response, String modelName, String profileName, RequestInputs reqInputs) {      
		  WebAppRequestRunner webAppRequest = null;
		  // The request is stored only when no request is current on this thread, and cleared only
		  // in that case. A call made during another request therefore leaves that outer request
		  // in place.
		  boolean needToSaveRequest = getCurrentHttpServletRequest() == null;
		  if (needToSaveRequest) {
			  setCurrentHttpServletRequest(request);
		  }
		  try {
			  ActionStatus actionStatus = new ActionStatus("WebAppRunner.getWebAppAccess", 0);
			  webAppRequest = new WebAppRequestRunner(request, response, actionStatus, modelName, profileName, reqInputs);
		  } finally {
			  if (needToSaveRequest) {
			  	  setCurrentHttpServletRequest(null);
			  }
		  }
		  return webAppRequest;
     }

	 /**
	  * Last-resort reporting. It logs the throwable, then tries the configured error page, and
	  * otherwise writes an inline HTML page with the message and stack trace. Termination
	  * exceptions are ignored, and a null throwable is replaced by an empty RuntimeException so
	  * the steps below always have something to report.
	  */
	 public void reportUnhandledError(HttpServletRequest request, HttpServletResponse response, ActionStatus status,
					 Throwable ex)
	 {		  
		  if (TerminateProcessingException.isTerminationException(ex))  {
			  // processing was deliberately terminated - not an error
			  return;    
		  }
		  if (ex == null) {
		   	  ex = new RuntimeException();
		  }
		  try
		  {
			   LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, ex);
			   
			   // The message is captured before any root-cause unwrapping. If the error page then
			   // fails, the inline page shows the outer message above the root cause's stack
			   // trace.
			   String msg = ex.toString();
			   String errorPage = getErrorHandler(request);
			   if (errorPage != null)
			   {
					 //if it is a ServletException, then use the rootCause because that should be the actual error
					 if (ex instanceof ServletException)
					 {
						  Throwable tmp=((ServletException)ex).getRootCause();
						  if (tmp!=null) ex=tmp;
					 }
					 // These request attributes are how the included error page receives the
					 // exception and, when one is present, the status of the actions that ran.
					 request.setAttribute("javax.servlet.jsp.jspException", ex);
					 if (status!=null) request.setAttribute("valvatia.webapp.actionStatus", status);
					 try
					 {
					  ErrorPageUtil.setResponseStatusAndHeaders(request, response);
						RequestDispatcher rd = request.getRequestDispatcher(errorPage);
						rd.include(request, response);
						// Returns only after a successful include; if the include fails, both the
						// original exception and the include failure are logged and the inline
						// page is written.
						return;
					 }
					 catch (Exception e)
					 {
						  // report this problem on a lower level of severity
						  LogEvent.writeLogEntryMsgWithThrowable(8,
										  262144, Messages.getString("WebAppRunner.1"), ex);
						  LogEvent.writeLogEntryMsgWithThrowable(8,
										  262144, Messages.getString("WebAppRunner.2"), e);
					 }
			   }

			   Writer responceWriter = response.getWriter();
			   if (responceWriter != null)
			   {
					 Writer writer = new BufferedWriter(responceWriter);
					 writer.write("<HTML><h2>" + Messages.getString("WebAppRunner.3") + "</h2><P>");
					 // The message and the stack trace both go through BSUtil.writeTextEncoded
					 // before they are written into the HTML.
					 BSUtil.writeTextEncoded(writer, msg, false, false);
					 writer.write("<P><PRE>");
					 StringWriter sw = new StringWriter();
					 PrintWriter pw = new PrintWriter(sw);
					 ex.printStackTrace(pw);
					 pw.flush();
					 BSUtil.writeTextEncoded(writer, sw.toString(), false, false);
					 writer.write("</PRE></HTML>");
					 writer.flush();
			   }
			   else
				throw new WrappedException(ex);
		  }
		  catch (IOException e)
		  {
			   // IOExceptions while writing the page are logged only, so this method does not
			   // throw them.
			   LogEvent.writeLogEntryMsgWithThrowable(8,
							   262144, Messages.getString("WebAppRunner.4"), e);
		  }
	 }


	 /**
	  * Core dispatch shared by doRequest, doLocalRequest and handleEventTriggers. It returns data
	  * for the caller to write, or null when output was produced directly.
	  */
	 private Object doActualRequest(HttpServletRequest request, HttpServletResponse response, String modelName, String actionName,
								String profileName, RequestInputs reqInputs, ActionStatus actionStatus, boolean isLocalRequest)
		 throws Exception
	 {
	 	  // Set on every dispatch, so a SOAP request's type is overwritten if the SOAP request
	 	  // reaches this method.
	 	  request.setAttribute(REQUEST_TYPE, "NORMAL");
		  if (servletConfig != null) {
			  // Makes the servlet configuration available to the model as a request attribute.
			  request.setAttribute("valvatia.servlet.config", servletConfig); 	
		  }
		  Object data=null;
		  extractRequestHeaders(request, response);
		  // A getWSDL request is answered from the model's WSDL without running any model action.
		  if (wellKnownAction(actionName)) {
		  	  data = processWellKnownAction(actionName, modelName, profileName, reqInputs, request, response);
		  } else {		  
			  WebAppRequestRunner webAppRequest = new WebAppRequestRunner(request, response, actionStatus, modelName, profileName, reqInputs);
			  WebAppAccess webAppAccess = webAppRequest.getWebAppAccess();
			  // Requests from outside the server may call only public actions; local requests skip
			  // this check. When no access object is available, the check is skipped as well.
			  if (webAppAccess != null && !(isLocalRequest
											|| ModelActionAccess.isPublicAction(webAppAccess, actionName))) {
				  throw new SecurityException(StringUtil.printf(Messages.getString("WebAppRunner.5"), actionName, modelName));
			  }
			  data = webAppRequest.doRequest(actionName);
		  }
		  return data; 	
	 }

	 /**
	  * Writes data as IXml, as a String, or through toString; null is written as the text null. An
	  * optional prefix comes first.
	  */
	 private void writeOutput(String prefix, Object data, HttpServletRequest request, HttpServletResponse response)
					 throws IOException
	 {
		  BufferedWriter writer = null;
		  ServletOutputStream out = null;
		  try {
		  	  String encoding = null;
		  	  if (request!=null) {
		  	  	  // A forced encoding set as a request attribute wins. Otherwise the configured
		  	  	  // default, UTF-8 unless changed, is used, or the platform encoding when
		  	  	  // usePlatformEncoding is true.
		  	  	  encoding = (String)request.getAttribute("Bow_ForcedEncoding");
		  	  }
		  	  
		  	  if (encoding==null && !BSConfig.getPropertyBoolean("valvatia.returned.data.usePlatformEncoding", false)) {			  
				   // use the configured default encoding
			  	   encoding = BSConfig.getProperty("valvatia.returned.data.defaultEncoding", "UTF-8");
		  	  }
		  	  // If a writer was already obtained from the response, getOutputStream throws
		  	  // IllegalStateException, and the catch block switches to that writer.
		  	  out = response.getOutputStream();
		  	  if (out==null) {
		  	  	  return;
				  }
				  OutputStreamWriter osWriter;
				  // A null or empty encoding leaves the OutputStreamWriter on the platform
				  // default.
				  if (encoding != null && encoding.length() != 0) {
					  osWriter = new OutputStreamWriter(out, encoding);
				  } else {
					  osWriter = new OutputStreamWriter(out);
				  }
				  writer = new BufferedWriter(osWriter);
		  } catch (IllegalStateException ise) {
		  	  Writer w  = response.getWriter();
		  	  if (w == null) {
		  	  	  return;
		  	  }
			   writer = new BufferedWriter(w);
		  }

		  if (prefix != null) {
			   writer.write(prefix);
		  }

		  if (data instanceof IXml) {
			   IXml xmlData = (IXml)data;
			   xmlData.writeXml(writer);
		  } else if (data instanceof String) {
			   writer.write((String)data, 0, ((String)data).length());
		  } else {
					// anything else is converted into a string and written out
					String tmp;
					if (data == null) {
						tmp = "null";
					} else {
						tmp = data.toString();
					}
					writer.write(tmp, 0, tmp.length());
		  }
		  // On the stream path the stream is flushed and closed. On the writer path the writer is
		  // only flushed, which leaves the response open for later output.
		  if (out!=null) {
			  writer.flush();
			  out.flush();
			  out.close();
		  } else {
			  writer.flush();
		  }
	 }

	 /**
	  * Lookup order: a session attribute, then a request attribute, then the configuration
	  * property. It returns null when none is set, and callers then write an inline page.
	  */
	 private String getErrorHandler(HttpServletRequest req)
	 {
		  String retval = null;

		  HttpSession session = null;
		  String tmp;
		  if ((session = req.getSession(false)) != null && (tmp = (String)session.getAttribute(ERROR_HANDLER)) != null)
		  {
			   retval = tmp;
		  }
		  else if ((tmp = (String)req.getAttribute(ERROR_HANDLER)) != null)
		  {
			   retval = tmp;
		  }
		  else if ((tmp = BSConfig.getProperty(ERROR_HANDLER)) != null)
		  {
			   retval = tmp;
		  }
		  return retval;
	 }

	 /**
	  * Same lookup order as getErrorHandler, but it falls back to the built-in login handler JSP,
	  * so it always returns a path.
	  */
	 private String getAuthorizationLoginHandler(HttpServletRequest req)
	 {
		  String retval = "/factory/webapp/authorizationloginhandler.jsp";  //default value

		  HttpSession session = null;
		  String tmp;
		  if ((session = req.getSession(false)) != null && (tmp = (String)session.getAttribute(AUTHZ_LOGIN_HANDLER_KEY)) != null)
		  {
			   retval = tmp;
		  }
		  else if ((tmp = (String)req.getAttribute(AUTHZ_LOGIN_HANDLER_KEY)) != null)
		  {
			   retval = tmp;
		  }
		  else if ((tmp = BSConfig.getProperty(AUTHZ_LOGIN_HANDLER_KEY)) != null)
		  {
			   retval = tmp;
		  }
		  return retval;
	 }

	 private void handleAuthzLoginError(HttpServletRequest request, HttpServletResponse response, ActionStatus status,
														Throwable t)
	 {
		  try
		  {
		  	String errorPage = getAuthorizationLoginHandler(request);
		  	if (errorPage != null)
		  	{
						// Rebuilds the full request URL for the return trip. For example,
						// /app/m/Orders with query id=4 becomes its full URL followed by ?id=4.
						String comeBackTo = HttpUtils.getRequestURL(request).toString();
						String query = request.getQueryString();
						if (query!=null && query.length()>0)
							comeBackTo += "?" + query;
						// remember where to return to after login
						comeBackTo = response.encodeRedirectUrl(comeBackTo);
						// Creates a session when none exists, because the return URL must survive
						// the redirect.
						request.getSession(true).setAttribute("valvatia.webapp.postLoginRedirect", comeBackTo);
						
						// The handler path is taken as relative to the context URL that
						// extractRequestHeaders stored on the request, and passed through
						// checkForIllegalSplitting before redirecting.
						String authzLoginRequiredPage = request.getAttribute("valvatia.ContextURL")+errorPage;
						authzLoginRequiredPage = WEFSecurityManager.checkForIllegalSplitting(authzLoginRequiredPage);
						response.sendRedirect(authzLoginRequiredPage);
		  	}
		  }
		  catch (IOException e)
		  {
		  	 LogEvent.writeLogEntryMsgWithThrowable(8,
						262144, Messages.getString("WebAppRunner.6"), e);
		  }
	 }

	 /**
	  * Instances are created only in makeNewInstance.
	  */
	 private WebAppRunner() {}
	 
	 /**
	  * getWSDL is the only well-known action, and it is recognised only while WSDL retrieval is
	  * enabled, which is the default.
	  */
	 private boolean wellKnownAction(String actionName) {
		 if (actionName != null && getWSDLEnabled) {
			if (actionName.equals("getWSDL")) {
				return true;
			}
		 }
		 return false;
	 }

	 /**
	  * Writes the model's WSDL as XML behind an XML declaration and marks the page as processed.
	  * It returns null so that doRequest neither writes a second time nor calls the missing-output
	  * handler.
	  */
	 private IXml processWellKnownAction(String action, String model, String profile, RequestInputs reqInputs,
			 HttpServletRequest request, HttpServletResponse response) throws Exception {
		 WebApp webApp = WebAppRequestRunner.getWebApp(model, profile, request);
		 String url = (String)request.getAttribute("valvatia.ContextURL");
		 IXml data = WebAppWSDL.getWsdl(webApp, model, url, SOAP_RPC_PATH, SOAP_DOC_PATH);
		 response.setContentType("text/xml");
		 writeOutput("<?xml version=\"1.0\"?>", data, request, response);
		 request.setAttribute("valvatia.ProcessedPage", "true");
		 return null;
	 }
	 
	 /**
	  * Both getters delegate to static methods of WebAppRequestRunner and add nothing.
	  */
	 public WebApp getWebApp(String modelName, String profileName, HttpServletRequest request) throws IOException, ModelRegenException {
	 	return WebAppRequestRunner.getWebApp(modelName, profileName, request);
	 }
	 
	 public GenContainer getGenContainer(String modelName, String profileName, HttpServletRequest request) throws IOException, ModelRegenException {
	 	return WebAppRequestRunner.getGenContainer(modelName, profileName, request);
	 }


	 public static HttpServletRequest getCurrentHttpServletRequest()
	 {
	 	// Returns the request stored for the current thread, or null outside a call that stored
	 	// one.
	 	if (currentHttpServletRequest!=null)
	 	  return (HttpServletRequest)currentHttpServletRequest.get();
	 	else
	 	  return null;
	 }

	 // stores the request being processed on the current thread
	 void setCurrentHttpServletRequest(HttpServletRequest request)
	 {
	 	// Package-private, so only code in this package can replace the thread's current request.
	 	if (currentHttpServletRequest != null)
	 	  currentHttpServletRequest.set(request);
	 }

	 private static synchronized WebAppRunner makeNewInstance(ServletConfig config, ServletContext context)
	 {
		  // yes, this is the same check as above,
		  // but we want only one instance even if we have 2 or more threads
		  // in here...

		  WebAppRunner webAppRunner = null;
		  try
		  {
			   if ((webAppRunner = (WebAppRunner)context.getAttribute(CONTEXTATTR_INSTANCE)) != null)
			   {
					 return webAppRunner;
			   }
		  }
		  catch (Throwable thr)
		  {
			   // A failed lookup is logged and does not stop creation.
			   LogEvent.writeLogEntryMsgWithThrowable(3, 7,
							   StringUtil.printf(Messages.getString("WebAppRunner.7"), "WebAppRunner"), thr);
		  }

		  webAppRunner = new WebAppRunner();
		  // Reads all upload settings once; the K values are multiplied into byte counts later, in
		  // getRequestProcessUploadData.
		  webAppRunner.fileUploadEnabled = BSConfig.getPropertyBoolean(VALVATIA_UPLOAD_ENABLED_PROPERTY);
		  webAppRunner.maxFileSizeK = BSConfig.getPropertyLong(VALVATIA_UPLOAD_MAX_FILE_SIZE_K, VALVATIA_UPLOAD_MAX_FILE_SIZE_K_DEFAULT);
		  webAppRunner.sizeThresholdK = BSConfig.getPropertyInt(VALVATIA_UPLOAD_SIZE_THRESHOLD_K, VALVATIA_UPLOAD_SIZE_THRESHOLD_K_DEFAULT);
		  webAppRunner.fileDestPath = BSConfig.getProperty(VALVATIA_UPLOAD_DESTINATION_PATH_PROPERTY, VALVATIA_UPLOAD_DESTINATION_PATH_DEFAULT);
		  // The temp default is built from the destination path before the cluster adjustment, and
		  // each path then gets its own adjustment below.
		  webAppRunner.tempDirectory = BSConfig.getProperty(VALVATIA_UPLOAD_TEMP_DIRECTORY_PROPERTY, webAppRunner.fileDestPath + "/temp");

		  webAppRunner.fileDestPath = ClusterUtils.getClusterUniquePath(webAppRunner.fileDestPath);
		  webAppRunner.tempDirectory = ClusterUtils.getClusterUniquePath(webAppRunner.tempDirectory);		  
		  
		  // Failures are logged and not thrown, so the runner still starts when the upload
		  // directories cannot be created.
		  createUploadDirectory(webAppRunner.fileDestPath, VALVATIA_UPLOAD_DESTINATION_PATH_PROPERTY);
		  createUploadDirectory(webAppRunner.tempDirectory, VALVATIA_UPLOAD_TEMP_DIRECTORY_PROPERTY);
		  
		  webAppRunner.servletConfig = config;
		  webAppRunner.initSubSystems(config);
		  // The runner is stored in the context only after its configuration and subsystems are
		  // set up.
		  context.setAttribute(CONTEXTATTR_INSTANCE, webAppRunner);

		  return webAppRunner;
	 }

	 /**
	  * True when the path, after secm.checkAccess, exists or could be created with its parents. An
	  * access violation raised by checkAccess is left to the caller.
	  */
	 private static boolean createDirectory(String path) {
		 File f = new File(secm.checkAccess(path));
		 return (f.exists() || f.mkdirs());		 
	 }

	 /**
	  * Logs one of three errors: the directory could not be created, the path broke the security
	  * rules, or another failure occurred. Each message names the property that set the path.
	  */
	 private static void createUploadDirectory(String path, String associatedProperty) {
		 try {			 
			 if (!createDirectory(path)) {
				String format = Messages.getString("WebAppRunner.14");				
				String message = StringUtil.printf(format, path, associatedProperty);				
				LogEvent.writeLogEntry(Severity.ERROR, Component.CONFIG, message);
			 }
		 } catch (FilePathAccessViolation e) {		 	 
		 	 String format = Messages.getString("WebAppRunner.15");		 	
			 String message = StringUtil.printf(format, e.getMessage(), associatedProperty);			 
		 	 LogEvent.writeLogEntry(Severity.ERROR, Component.SECURITY, message);		 	
		 } catch (Throwable t) {
		 	 String format = Messages.getString("WebAppRunner.16");		 	
			 String message = StringUtil.printf(format, path, associatedProperty);
	 		 LogEvent.writeLogEntryMsgWithThrowable(2, 1, message, t);	 		 	
	 	 }
	 }

	 private RequestInputsImpl buildRequestInputs(HttpServletRequest req, String modelName)
	 {
	  // Passing false means the Content-Type header is not consulted; only the session's recorded
	  // encoding or the default can be applied, before any parameter is read.
	  setRequestCharacterEncoding(req, false);

		  RequestInputsImpl inputs = new RequestInputsImpl();
		  Enumeration en = req.getParameterNames();
		  while (en.hasMoreElements()) {
				String name = (String)en.nextElement();
				if (name == null)
					 continue;
				String[] vals = req.getParameterValues(name);
				if (vals == null)
					 continue;
                // Values are escaped unless the model is in the exception set; the escaped values
                // are stored as the inputs the model sees.
                if (encodeRequestInputs && !inputEncodingExceptions.contains(modelName)) {
                	encode(vals);
                }
				inputs.setNamedInputs(name, Arrays.asList(vals));
		  }
		  return inputs;
	 }

	 /**
	  * Only values containing < or > are changed; in those, ampersands are escaped first so the
	  * entities added next are not escaped twice. For example, a<b & c becomes a&lt;b &amp; c,
	  * while x & y stays as it is.
	  */
	 private static void encode(String [] vals) {
	 	 if (vals == null) {
	 	 	 return;
	 	 }
	 	 for (int i = 0; i < vals.length; i++) {
	 	 	  if (vals[i].indexOf('<') != -1 || vals[i].indexOf('>') != -1) {
		 	 	  vals[i] = vals[i].replace("&" , "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	 	 	  }
	 	 }
	 }

	/**
	 * With checkHeader true, a charset named in the Content-Type header is preferred. Nothing is
	 * set unless page-encoding tracking is on and no earlier call has already set the encoding for
	 * this request.
	 */
	public static void setRequestCharacterEncoding(HttpServletRequest req,
			boolean checkHeader) {
		String enc = null;
		if (checkHeader) {
			String contentType = req.getHeader( "Content-Type" );
			int iCharset;
			// For text/html; charset=ISO-8859-1 this yields ISO-8859-1. A charset= at index 0 is
			// not used, and anything after the charset value is kept as part of it.
			if ( contentType != null && (iCharset=contentType.indexOf(CHARSET_EQ_PREFIX)) > 0 ){
				enc = contentType.substring(iCharset+CHARSET_EQ_PREFIX.length());
			}
		}
		if (trackPageEncoding && req.getAttribute(REQUEST_ENCODING_SET_ATTRIBUTE) == null) {
			if (StringUtil.isEmpty(enc)) {
				// Falls back to the encoding recorded in the session, or the configured default.
				enc = getEncoding(req);
			}
			if (!StringUtil.isEmpty(enc)) {
				try {					
					req.setCharacterEncoding(enc);
					// The flag makes later calls for the same request return without changes.
					req.setAttribute(REQUEST_ENCODING_SET_ATTRIBUTE, Boolean.TRUE);
				} catch (UnsupportedEncodingException e) {
					LogEvent.writeLogEntryMsgWithThrowable(2, 1, e.getMessage(), e);
					// An unknown encoding name is logged and rethrown as WebAppRuntimeException.
					throw new WebAppRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Saves the response's encoding in the request's variable data store when one is present.
	 * Otherwise it goes in an existing session, which is the only place getEncoding reads it; no
	 * session is created for this.
	 */
	private void trackCurrentPageEncoding(HttpServletRequest request, HttpServletResponse response) {
		if (! trackPageEncoding) {
			return;	
		}
		String currentEncoding = response.getCharacterEncoding();
		if (StringUtil.isEmpty(currentEncoding)) {
			return;
		}	
		VariableDataStore store = (VariableDataStore)request.getAttribute("valvatia.variable.data.store");
		if (store != null) {
			store.setValue(null, CURRENT_ENCODING_ATTRIBUTE, currentEncoding);
		} else {
			HttpSession session = request.getSession(false);
			if (session != null) {
				session.setAttribute(CURRENT_ENCODING_ATTRIBUTE, currentEncoding);
			}
		}
	}



	 static
	 {
		  // The validator is loaded once, when the class loads, and only if uploads are enabled. A
		  // failure to load it is logged, and uploads then run without the extra validation.
		  if (BSConfig.getPropertyBoolean(VALVATIA_UPLOAD_ENABLED_PROPERTY)) {
				// Instantiate upload file validator if defined			
				String uploadValidatorClassName = StringUtil.normalize(BSConfig.getProperty(VALVATIA_UPLOAD_FILE_VALIDATOR_PROPERTY));
				if (uploadValidatorClassName != null) {
					 try { 
						  Class uploadValidatorClass = ServiceClassLoader.getInstance().loadClass(uploadValidatorClassName);
						  uploadValidator = (UploadedFileValidator)uploadValidatorClass.newInstance();
					 } catch(Exception e) {
					 	String format = Messages.getString("WebAppRunner.18");
					 	String message = StringUtil.printf(format, VALVATIA_UPLOAD_FILE_VALIDATOR_PROPERTY);				 	
						LogEvent.writeLogEntryMsgWithThrowable(1, 2,
							message	, e);				    
					 }
				}
		  }
	 }



	 /**
	  * Holds the request being processed on each thread; it is set and cleared by the entry
	  * points.
	  */
	 private static ThreadLocal currentHttpServletRequest = new ThreadLocal();

	 /**
	  * Length of .model, which is 6; fixModelCase uses it to cut the extension.
	  */
	 private static int MODELEXTENSION_LENGTH = ".model".length();

	 /**
	  * These per-instance fields are filled by makeNewInstance and read by the upload and dispatch
	  * code.
	  */
	 private ServletConfig servletConfig = null;
	 private String fileDestPath = null;
	 private boolean fileUploadEnabled = false;
     private String tempDirectory = null;
	 private long maxFileSizeK = 0;
	 private int sizeThresholdK = 0;

	 /* Determines whether installation is trial license */
	 private static boolean isTrialVersion = false;
	 
	 private static final WEFSecurityManager secm = WEFSecurityManager.getInstance(WebAppRunner.class);
	 private static UploadedFileValidator uploadValidator;
	 private static final boolean CLASSDEBUG = false;
	
	 /**
	  * When non-null, this replaces the scheme, host and port when extractRequestHeaders builds
	  * ServerURL.
	  */
	 private String forceServerURL = null;
     private final static String NEWLINE;
     
     static {
		// Platform line separator, with \n as the fallback; used only to build the debug tracing
		// text.
		NEWLINE = System.getProperty("line.separator", "\n");
     }

	 private void initSubSystems(ServletConfig config)
	 {
		  // A failed tag-map load is logged but does not stop startup.
		  if (!XmlElement.initTagMap()) // initialize the HTML tag map
		  {
			   LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, StringUtil.printf(Messages.getString("WebAppRunner.8"), "htmltags.properties"));
		  }                                              
		  LogManager.getHandle(); // initializes the handler.		  
		  // Marks the server as ready only after logging is initialised, and before the builder
		  // manager is created.
		  ServerStatsThread.setIsServerReady(true);            
		  BuilderManager.getManager();
	 }

	 private void extractRequestHeaders(HttpServletRequest req, HttpServletResponse res)
	 {
		  HttpSession session = req.getSession(); // make sure a session exists for the listener
		  BowHttpSessionBindingListener listener = BowHttpSessionBindingListener.getInstance();
		  // Binding the listener on every request re-binds it under the same name.
		  session.setAttribute("__valvatia_listener__", listener);

		  StringBuffer sBuf = new StringBuffer(64);

		  String serverURL = null;

		  // valvatia.ServerURL
		  if (forceServerURL != null)
			   sBuf.append(forceServerURL);
		  else
		  {
				sBuf.append(req.getScheme());
				sBuf.append("://");
				sBuf.append(req.getServerName());
				int iPort = req.getServerPort();
				if (iPort != 80 && iPort != 443)
					 sBuf.append(":" + iPort);
		  }
		  serverURL = sBuf.toString();
		  req.setAttribute("valvatia.ServerURL", serverURL);

		  // valvatia.ContextURL
		  String requestURI = req.getRequestURI();
		  String servletPath = req.getServletPath();
		  // The three URLs share one buffer, so each builds on the previous. With request URI
		  // /app/servlet/Orders and servlet path /servlet, the context URL ends in /app and the
		  // servlet URL ends in /app/servlet.
		  int stop = requestURI.lastIndexOf(servletPath);
		  if (stop > -1)
				sBuf.append(requestURI.substring(0, stop));
		  String contextURL = sBuf.toString();
		  req.setAttribute("valvatia.ContextURL", contextURL);

		  // valvatia.ServletURL
		  sBuf.append(req.getServletPath());
		  String servletURL = sBuf.toString();
		  req.setAttribute("valvatia.ServletURL", servletURL);

		  try
		  {
			       String skipSetHeaders =(String)req.getAttribute(SKIP_SET_HEADERS);
			       // A request attribute set to true suppresses the anti-caching headers; any
			       // other value, or none, sends them.
			       if(!"true".equals(skipSetHeaders))
				   {
				       // The four headers together keep the page out of browser and proxy caches.
				       // If the response is already committed, the IllegalStateException is
				       // ignored.
				       res.setDateHeader("Last-Modified", System.currentTimeMillis());
					   res.setDateHeader("Expires", 0);
					   res.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
	                   res.setHeader("Pragma", "no-cache");
				   }
		  }
		  catch (java.lang.IllegalStateException ex)
		  {
			   // ignore this - since the response was committed.
		  }
	 }

	 private void checkFileUploadEnabled(HttpServletRequest req, String uniqueKey)
	 {
		  // Throws unless uploads are enabled in the configuration and FileUpload allows them for
		  // the given upload key.
		  if (isFileUploadEnabled(req,uniqueKey) == false)
			   throw new WebAppRuntimeException(Messages.getString("WebAppRunner.9"));
	 }

	 private boolean isFileUploadEnabled(HttpServletRequest req, String uniqueKey)
	 {
		  return fileUploadEnabled && FileUpload.isFileUploadAllowed(req,uniqueKey);
	 }


	 public boolean isMultipartRequest(HttpServletRequest req)
	 {
		  boolean isMultipart = false;
		  // The match is case-sensitive and needs the content type to start with multipart/; any
		  // multipart subtype qualifies.
		  String contentType = req.getContentType();
		  if (contentType != null && contentType.startsWith("multipart/"))
		  {
			   isMultipart = true;
		  }
		  return isMultipart;
	 }


	 /**
	  * Parses a multipart body in two passes: form fields become inputs first, then each file is
	  * placed, validated and recorded. Files are written to disk only after every file has passed,
	  * so one rejected file leaves none written. Failures are either thrown as WrappedException or
	  * stored on the request, depending on the upload settings.
	  */
	 public void getRequestProcessUploadData(HttpServletRequest req, RequestInputsImpl requestInputs, boolean isViewRequest, String modelName) throws IOException
	 {
		  // invoke Upload stuff from Jakarta.
		  boolean silentException = FileUpload.getAllowExceptionResponse(req);
		  // files will be written at the end when we are certain that there are no errors related to upload restrictions
		  Map<File, FileItem> filesToWrite = new HashMap<File, FileItem>(); 
		  try
		  {
			   // The enable check runs only once per request, using the upload key of the first
			   // file.
			   boolean fileUploadEnableChecked = false;
			   DiskFileItemFactory fileItemFactory = new DiskFileItemFactory();
			   // Items larger than this many bytes are spooled to the repository directory instead
			   // of being kept in memory.
			   fileItemFactory.setSizeThreshold(sizeThresholdK*1024);
               // Resolved through the security manager once, before any file name is joined to it.
               String verifiedFileDestPath = secm.checkAccess(fileDestPath);
               if (tempDirectory != null) {
               	   fileItemFactory.setRepository(new File(secm.checkAccess(tempDirectory)));
               }
			   ServletFileUpload fu = new ServletFileUpload(fileItemFactory);
			   String encoding = getEncoding(req); 
               // The same encoding decodes part headers here and form field values below.
               fu.setHeaderEncoding(encoding);
			   fu.setSizeMax(maxFileSizeK*1024);
			   List/*FileItem*/ fileItems = fu.parseRequest(req);
			   List<FileItem> uploadedFiles = new LinkedList<FileItem>();

			   // Form fields must be added first, because the second pass reads each file's upload
			   // token from these inputs.
			   Iterator i = fileItems.iterator();
			   while (i.hasNext()) { // find non-uploaded files...
            		FileItem fi = (FileItem)i.next();
                    if (fi.isFormField()) {
                    	// On a view request the event trigger field is dropped, so no event is
                    	// fired.
                    	if (isViewRequest && EVENT_TRIGGER_INPUT_NAME.equals(fi.getFieldName())) {
                    		continue; // do not trigger events if it is viewRequest
                    	}

			   	  		requestInputs.addNamedInput(fi.getFieldName(), fi.getString(encoding));
                    } else if (fi.getName() == null || fi.getName().length() == 0) {						 	
			   	  		// do nothing
                    } else {
	                    // file base name was specified
	                    uploadedFiles.add(fi);
			   	  	}
			   }
			   // A file part whose name is empty was skipped in the first pass.
			   int fileCount = 0; 
			   Iterator<FileItem> itemIterator = uploadedFiles.iterator();
			   while (itemIterator.hasNext()) {
				   FileItem fi = itemIterator.next();						 	
				   String inputName = fi.getFieldName();			    
				   // Each file input's settings are keyed by the value of the matching
				   // wef_file_upload_token_ input; for example, field doc reads
				   // wef_file_upload_token_doc.
				   String uniqueKey = requestInputs.getInputValue("wef_file_upload_token_" + inputName);
				   // Reassigned per file, so the last file reached decides how a failure is
				   // reported.
				   silentException = FileUpload.getAllowExceptionResponse(req, uniqueKey);
				   String subPath = FileUpload.getFileUploadSubPath(req, uniqueKey);
				   String thePath = verifiedFileDestPath;
				   if(subPath != null && subPath.length() > 0) {
					   // Adds a separator only when neither side has one. For example,
					   // /data/upload and reports/q1 become /data/upload/reports/q1.
					   if ((!thePath.endsWith(File.separator)) && (!subPath.startsWith(File.separator))) {
						   thePath += File.separator;
					   }
					   thePath += subPath;
					   if(!createDirectory(thePath)) {
						   String format = Messages.getString("WebAppRunner.17");						   						   						   
						   String message = StringUtil.printf(format, thePath);
						   throw new Throwable(message);
					   }
				   }
				   if (!fileUploadEnableChecked) {
					   fileUploadEnableChecked = true;
					   checkFileUploadEnabled(req,uniqueKey);
				   }
				   
				   String filePath = fi.getName();
				   // Keeps only the base name the browser sent, so a client path such as
				   // C:\docs\a.txt yields a.txt.
				   String fileName = stripLeadingPathComponents(filePath);
				   File fullPath = new File(thePath, fileName);
				   if(!FileUpload.getOverwriteExisting(req,uniqueKey)) {
				   	   // Unless overwriting is allowed for this upload key, an existing file name
				   	   // gets a number added by ensureUnique.
				   	   fullPath = ensureUnique(fullPath);
				   }
				   
				   // Perform additional security-based upload file validation				    
				   fullPath = secm.checkAccess(fullPath);
				   // The input named after the file field holds the server path; the two extra
				   // inputs hold the base name and the path the client sent.
				   requestInputs.addNamedInput(fi.getFieldName(), fullPath.getAbsolutePath());
				   // other attribute params						 						   
				   requestInputs.addNamedInput("wpf_fileupload_name_" + fi.getFieldName(), fileName);
				   requestInputs.addNamedInput("wpf_fileupload_path_" + fi.getFieldName(), filePath);
				   if (uploadValidator != null) {										   						   
					   // The validator also receives a running count of files, starting at 1; the
					   // count advances only while a validator is set.
					   if (!uploadValidator.isValid(req, requestInputs, modelName, fi.getFieldName(),						   						   
							   fullPath, fi.getInputStream(), fi.getContentType(), ++fileCount)) {
						   	String format = Messages.getString("WebAppRunner.19");						   	
						   	String message = StringUtil.printf(format, fi.getFieldName());
						   	throw new Throwable(message);
					   }
				   }				   								   						   
				   filesToWrite.put(fullPath, fi);
			   } // for each file found in fileItems
			   // at this point all restrictions are satisfied - write files			   			   
			   for (Map.Entry<File, FileItem> e: filesToWrite.entrySet()) {
				   // The iteration order of the HashMap decides the order in which files are
				   // written.
				   e.getValue().write(e.getKey());
			   }
		  }
		  catch (Throwable e)
		  {
			   // When exceptions are not allowed in the response, the error is stored on the
			   // request for the model to read, and processing continues without the files.
			   if (silentException==false)
			   {
					 throw new WrappedException(e,Messages.getString("WebAppRunner.10"));
			   }
			   req.setAttribute("valvatia.fileUploadException",e);
		  }
	 }

	 /**
	  * Returns the page encoding recorded in the session when it is non-empty, otherwise the
	  * configured default; no session is created.
	  */
	 private static String getEncoding(HttpServletRequest req)
	 {
		 String encoding = defaultReqEncoding;
			HttpSession session = req.getSession(false);
			if (session != null) {
			    String value = (String)session.getAttribute(CURRENT_ENCODING_ATTRIBUTE);
			    if (!StringUtil.isEmpty(value)) {
			    	encoding = value;
			    }
			}
		 return encoding;
	 }	 

	 /**
	  * Returns the text after the last slash or backslash. For example, /tmp/x/y.pdf gives y.pdf,
	  * dir/ gives the empty string, and null gives the empty string.
	  */
	 private static String stripLeadingPathComponents(String filePath)
	 {
		 if (filePath == null) {
			 return "";
		 }
		 int iSlash = filePath.lastIndexOf('/');
		 int iBackslash = filePath.lastIndexOf('\\');
		 if (iSlash < 0 && iBackslash < 0) {
			 return filePath;
		 }
		 int iLastSeparator = Math.max(iSlash, iBackslash);
		 if (iLastSeparator == filePath.length()) {
			 return filePath.substring(0, iLastSeparator);
		 }
		 return filePath.substring(iLastSeparator + 1);
	 }
	 
	 /**
	  * Adds the first free number before the extension. For example, if report.txt exists, it
	  * tries report1.txt, then report2.txt. A name whose only dot is at position 0, such as
	  * .profile, gets the number at the end: .profile1.
	  */
	 private static synchronized File ensureUnique(File file) {
		 if (!file.exists()) {
			 return file;
		 }
		 File parent = file.getParentFile();
		 String name = file.getName();
		 String head;
		 String tail;
		 int iDot;
		 if ((iDot = name.lastIndexOf('.')) > 0) {
			 head = name.substring(0,iDot);
			 tail = name.substring(iDot);
		 } else {
			 head = name;
			 tail = "";
		 }		
		 int unique = 1;
		 do {
			 name = head + unique + tail;
			 file = new File(parent, name);
			 unique++;
		 } while (file.exists());
		 return file;	
	 }	 	 

	 protected void handleEventTriggers(HttpServletRequest req, HttpServletResponse res, String modelName, RequestInputs reqInputs, ActionStatus status) throws Exception
	 {
		  Iterator i = reqInputs.getInputValues(EVENT_TRIGGER_INPUT_NAME);
		  if(i != null && i.hasNext())
		  {
			   while(i.hasNext())
			   {
					 String value = (String)i.next();
					 // A value with no ! is skipped silently; text before it is the model and text
					 // after it is the action.
					 int ixBang = value.indexOf("!");
					 if(ixBang<0)
					 {
						  // malformed trigger value - skip it
						  continue;
					 }
					 String model = value.substring(0, ixBang);
					 String action = value.substring(ixBang+1);
					 // The trigger runs only if fireEvent: appears with no colon before it and the
					 // model matches the requested one after cleanUpModelID. For example,
					 // Orders!fireEvent:refresh runs for model Orders, while
					 // Orders!x:fireEvent:refresh is logged and skipped.
					 int ixEvent = action.indexOf("fireEvent:");
					 // it runs as a local request, past the public action check: only an event of the
					 // requested model, after no more than the path of its linked models
					 if(ixEvent!=-1 && action.lastIndexOf(':', ixEvent)==-1
							 && FileModelManager.cleanUpModelID(model).equals(FileModelManager.cleanUpModelID(modelName)))
					 {
						  // The trigger is dispatched as a local request, with null profile, the
						  // shared inputs and status, and its returned data discarded.
						  doActualRequest(req, res, model, action, null, reqInputs, status, true);
					 }
					 else
					 {
						  LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, StringUtil.printf(Messages.getString("WebAppRunner.11"), action, model));
					 }
			   }
		  }
	 }
	 
	 /**
	  * Logs only when info logging is on for the debug tracing category. The session id is added
	  * only at debug level. Nothing is logged when there is no action trace and either parameter
	  * tracing is off or there are no parameters.
	  */
	 public static void dumpDebugTracing(String modelName, ActionStatus systemTrace, HttpServletRequest request)
	 {
		 LogCategory cat = LogCategory.getInstance("valvatia.system.debugTracing");
		 if (cat.isInfoEnabled()) {
			 StringBuffer sb = new StringBuffer(1000);			 
			 HttpSession session = (request == null) ? null : request.getSession(false);			
			 sb.append("Debug Tracing");

			 if (session != null && cat.isDebugEnabled()) {
				 sb.append(NEWLINE).append("    ").append("Session: \t").append(session.getId());			 
			 }
			 sb.append(NEWLINE).append("    ").append("Model: \t").append(modelName);
			 if (request != null) {
				 	UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
				 	if (userInfo != null) { 
				 		String username = userInfo.getUserID();
				 		if (username != null) {
				 			sb.append(NEWLINE).append("    ").append("User Name: \t").append(username);
				 		}
				 	}
			 }		 
			 String actionOutput = null;
			 String requestOutput = null;
			 // Action output is taken only when the request carries the action tracing flag.
			 if (request != null && request.getAttribute("valvatia.actionTracingEnabled") != null) {
				 actionOutput = systemTrace.dumpEnabledActions();			
			 }
			 
			 boolean isRequestParametersEmpty = true;
			 if (request != null && request.getAttribute("valvatia.requestParamTracing") != null) {
				 Enumeration en = request.getParameterNames();
				 if (en.hasMoreElements()) {
					 isRequestParametersEmpty = false;
				 }
			 }		 
			 if ((actionOutput == null || actionOutput.length() == 0) && isRequestParametersEmpty) {
				 return;
			 }
			 // Request parameters are listed before the action trace, each section indented
			 // through LogUtil.indent.
			 if (!isRequestParametersEmpty) {
				 requestOutput = LogUtil.indent(LogTracingHelper.getRequestParametersStr(request));
				 sb.append(NEWLINE).append(requestOutput);
			 }	
			 if (actionOutput != null && actionOutput.length() != 0) {
				 String str = "Stack Trace: " + NEWLINE + LogUtil.indent(actionOutput);
				 sb.append(NEWLINE).append(LogUtil.indent(str));
			 }
			 cat.info(sb.toString());		 
		 }
	 }
}
