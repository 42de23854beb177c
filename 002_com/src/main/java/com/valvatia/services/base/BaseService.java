/*
 * Base class for services. setContext stores the request context, session and definition that the
 * other methods read. The two execute forms pass results between a caller-supplied
 * OutputTaggedData and a returned TaggedData, each delegating to the other, and both copy a
 * failing ServiceStatus onto the request's ActionStatus. Helper methods record errors and warnings
 * from plain text or resource-bundle patterns, and others read named parameters from the service
 * definition.
 */
package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.engine.SessionState;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class BaseService implements Service {

  protected ServiceRequestContext serviceContext;
  protected ServiceDefinition serviceDefinition;
  protected SessionState session;
  /**
   * Reported by ready(); it starts false and nothing in this class changes it.
   */
  protected boolean bReady = false; 

  public BaseService () {
    super();
  }
  
  public void setContext (ServiceRequestContext serviceContext, SessionState session, ServiceDefinition serviceDefinition) {
    this.serviceContext = serviceContext;
    this.session = session;
    this.serviceDefinition = serviceDefinition;    
  }
  
  public ServiceDefinition getServiceDefinition() {
      return serviceDefinition;  
  }
  
  /** Execute an instance of the Service...
   * 
   */
  public boolean execute(ITaggedData in, OutputTaggedData out) throws ServiceException {
	  
	  // Runs the single-argument form, then copies all of its child elements into the caller's out
	  // before the status is read from out.
	  TaggedData result = execute (in);

	  out.copyAllTaggedDataChildren(result);
	  ServiceStatus s = out.getServiceStatus();
      ActionStatus actionStatus = serviceContext.getActionStatus();

	  // Status text maps to ActionStatus codes: Warning becomes 2, and Error or Fatal becomes 1.
	  // Any other failing status keeps the current code but still passes on its message and
	  // exception text.
	  if (!s.statusOK()) {
		  String stat = s.getStatus();
		  // need to map statuses
		  if (stat.equals("Warning"))
			  actionStatus.setStatus(2);
		  else if (stat.equals("Error") || stat.equals("Fatal"))
			  actionStatus.setStatus(1);
		  actionStatus.setMessage(s.getMessage());
		  actionStatus.setException(s.getExceptionString());
	  }
	  // The status gets the definition's unique ID whether or not it passed.
	  s.setServiceId (this.getServiceDefinition().getXDirUniqueID());
	  return s.statusOK();
  }
  
  public TaggedData execute (com.valvatia.services.base.ITaggedData in) throws ServiceException {
	  // Starts a fresh output, tagged with the session's service id, for the two-argument form to
	  // fill.
	  OutputTaggedData outputs = new OutputTaggedData();
	  String id = session.getServiceId();
	  outputs.setServiceId (id);
	 
	  boolean result = execute (in, outputs);
	  
	  // update the action status if not okay
	  if (!result  || !outputs.getServiceStatus().statusOK()) {
          // A false return or a non-OK status marks the action with code 1 and a default message.
          // The status message and exception text replace it only when they are non-empty.
          ActionStatus actionStatus = serviceContext.getActionStatus();
		  actionStatus.setStatus(1);
		  actionStatus.setMessage("ERROR - Service returned false, but good status");
		  String msg = outputs.getServiceStatus().getMessage();
		  if (msg != null &&  msg.length() > 0) 
			actionStatus.setMessage(msg);
		  msg = outputs.getServiceStatus().getExceptionString();
		  if (msg != null &&  msg.length() > 0) 
			actionStatus.setException(msg);
	  }

	  return outputs;
  }

  public boolean ready() { return bReady;}

  // error handling methods:  returns a simple status message built using formatted args from resource bundle
  protected void handleServiceErrorRes (ResourceBundle resBund, String resName,
		                                Object[] args, Exception e, OutputTaggedData output) {
	  String finalMsg = getMessage (resBund, resName, args);
	  handleServiceError (finalMsg, e, output);
  }

  public final long LOG_ERR_FLAGS  = 16778248L;

  /**
   * Always sets the status to Error, even when msg is empty and e is null. The message and the
   * exception are each recorded and logged only when present.
   */
  protected void handleServiceError (String msg, Exception e, OutputTaggedData output) {
	  ServiceStatus ss = output.getServiceStatus();
	  ss.setStatus ("Error");
	  if (msg != null && msg.length() > 0) {
		  ss.setMessage(msg);
		  LogEvent.writeLogEntry(LOG_ERR_FLAGS, msg);
	  }
	  if (e != null) {
		  ss.setException(e);
		  LogEvent.writeLogEntry(LOG_ERR_FLAGS, e);
	  }
  }

  protected void handleServiceWarningRes (ResourceBundle resBund, String resName,
                                          Object[] args, OutputTaggedData output) {
	  this.handleServiceWarningRes(resBund, resName, args, output, true);
  }
  /** 
   * @param resBund
   * @param resName
   * @param args
   * @param output
   * @param logMessage Specify if log message should be logged
   */
  protected void handleServiceWarningRes (ResourceBundle resBund, String resName,
									Object[] args, OutputTaggedData output,
									boolean logMessage) {
		  String finalMsg = getMessage (resBund, resName, args);
		  handleServiceWarning (finalMsg, output, logMessage);
  }

  public final long LOG_WARN_FLAGS  = 16778244L;

  protected void handleServiceWarning (String msg, OutputTaggedData output) {
	  handleServiceWarning(msg, output, true);
  }

  /** Add warning message to the service status
   * 
   * @param msg Message to log
   * @param output Output object
   * @param logMessage Specify if log message should be logged
   */
  protected void handleServiceWarning (String msg, OutputTaggedData output, boolean logMessage) {
	  ServiceStatus ss = output.getServiceStatus();
	  ss.setStatus ("Warning");
	  // The status becomes Warning either way; a null or empty msg leaves the message unset and
	  // logs nothing.
	  if (msg != null && msg.length() > 0) {
		  ss.setMessage(msg);
		  if (logMessage)
			  LogEvent.writeLogEntry(LOG_WARN_FLAGS, msg);
	  }
  }

  public final long LOG_DBG_FLAGS  = 16778242L;

  // basic method for formatting string with resource bundle -
  protected static String getMessage(ResourceBundle resBund, String resName, Object[] args) {
	  String finalMsg;
	  // A missing key does not throw. The result is instead a text naming the key and the bundle's
	  // toString.
	  String rawMsg = resBund.containsKey(resName) ? resBund.getString(resName) : null;
	  if (rawMsg == null) {
		  finalMsg = new StringBuffer("Missing resource: ").append(resName).append(" in bundle: ")
		  .append(resBund).toString();
	  } else {
		  // Substitutes args into the pattern: File {0} not found with args {report.txt} gives
		  // File report.txt not found. MessageFormat treats single quotes as escapes.
		  finalMsg = MessageFormat.format(rawMsg, args);
	  }
	  return finalMsg;
  }

  private static final String SVC_PARAM_PREFIX = "ServiceParameters/Parameters/[Parameter=";
  private static final int    SVC_PARAM_PREFIX_LEN = SVC_PARAM_PREFIX.length();

  protected String getParameterString(String key) {
      String retval = null;
      TaggedData serviceParameters = serviceDefinition.getServiceParameters();
      if (serviceParameters != null) {
          // The capacity is the prefix plus the key plus one for the closing bracket, and key must
          // be non-null. For key Timeout the path is
          // ServiceParameters/Parameters/[Parameter=Timeout].
          StringBuffer sb = new StringBuffer(SVC_PARAM_PREFIX_LEN + key.length() + 1);
          sb.append(SVC_PARAM_PREFIX);
          sb.append(key);
          sb.append("]");
          TaggedData tmpTD = serviceParameters.getElement(new String(sb));
          if (tmpTD != null) {
              // Returns that entry's Value text, or null when there are no service parameters or
              // no entry matches.
              retval = tmpTD.getElementTextValue("Value");
          }
      }
      return retval;
  }
  
  protected TaggedData getParameterXML(String key) {
  	  TaggedData tdValue = null;
      TaggedData serviceParameters = serviceDefinition.getServiceParameters();
      if (serviceParameters != null) {
          TaggedData tdParameter = serviceParameters.getExactElement(new StringBuffer(SVC_PARAM_PREFIX)
          	.append(key).append("]/Value").toString());
          if (tdParameter != null) {
          	  // Unlike getParameterString, returns the first element inside Value, i.e. structured
          	  // content rather than its text.
          	  tdValue = tdParameter.getFirstElementChild();
          }
      }
      return tdValue;
  }  
  
    public Service newInstance() throws java.lang.InstantiationException, java.lang.IllegalAccessException {
        // Creates the instance by reflection, so a subclass needs an accessible no-argument
        // constructor; the new instance has no context until setContext is called.
        return this.getClass().newInstance();
    }
}
