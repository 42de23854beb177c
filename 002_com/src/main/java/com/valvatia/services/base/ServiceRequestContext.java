package com.valvatia.services.base;

import com.valvatia.engine.IRequestContext;
import com.valvatia.engine.SessionState;
import com.valvatia.security.AuthorizationException;

import java.util.Vector;

/** The service request context is for invoking and managing service invocations, and accessing
*  data that is shared between services, such as the outputs of an executed subservice
*  and the service's session state.
*/ 

public interface ServiceRequestContext {

	/**<p>Runs a service with input params and returns its outputs.
	* @param sessionstate the session state object for the session the service is being run in.
	* @param serviceName the name of the service
	* @param inParams a tagged data object of input parameters
	* @return a tagged data object of the output parameters
	* @exception AuthorizationException<p>
	*/
	public TaggedData runService(SessionState sessionstate, String serviceName, ITaggedData inParams) throws AuthorizationException;
	/**<p>Runs a service with input and output params.
	* @param sessionState the session state object for the session the service is being run in.
	* @param serviceName the name of the service
	* @param inParams a tagged data object of input parameters
	* @param outParams output parameters as a tagged data object
	* @exception AuthorizationException<p>
	*/
	public boolean runService(SessionState sessionState, String serviceName, ITaggedData inParams, OutputTaggedData outParams) throws AuthorizationException;
	/**<p>Runs a service with input and output params.
	* @param sessionState the session state object for the session the service is being run in.
	* @param serviceName the name of the service
	* @param inParams tagged data object of input parameters
	* @param outParams output parameters as a tagged data object
	* @param status an ActionStatus object where messages can be accumulated 
	* @exception AuthorizationException<p>
	*/
	public boolean runService(SessionState sessionState, String serviceName, ITaggedData inParams, OutputTaggedData outParams, ActionStatus status) throws AuthorizationException;
	/**<p>Runs a service with input params and returns its outputs.
	* @param sessionState the session state object for the session the service is being run in.
	* @param serviceName the name of the service
	* @param inParams a tagged data object of input parameters
	* @param status an ActionStatus object where messages can be accumulated
	* @exception AuthorizationException<p>
	*/
	public TaggedData runService(SessionState sessionState, String serviceName, ITaggedData inParams, ActionStatus status) throws AuthorizationException;
	/**<p>Runs a service with input params and returns its outputs.
	* @param serviceName the name of the service
	* @param inParams a tagged data object of input parameters
	* @param status an ActionStatus object where messages can be accumulated
	* @exception AuthorizationException<p>
	*/
	public TaggedData runService(String serviceName, ITaggedData inParams, ActionStatus status) throws AuthorizationException;

	/** Returns the Distinguished Name set, if any, for the specified service and parameter.
	 * @param serviceUniqueID The unique ID of the service, in xdir notation.
	 * @param parameterName The name of the parameter
	 * @return The distinguished name entry set for the service and parameter
	 */
	public Vector getDistinguishedName(String serviceUniqueID,String parameterName);

	/** Returns the parameter description set, if any, for the specified service's input parameters
	 * @param serviceName The name of the service, in xdir notation.
	 * @return The parameter descriptions describing the services input parameters
	 */
	public DataDescriptions getInputDescriptions(String serviceName);


	/** Returns the parameter description set, if any, for the specified service's output parameters
	 * @param serviceName The name of the service, in xdir notation.
	 * @return The parameter descriptions describing the services output parameters
	 */
	public DataDescriptions getOutputDescriptions(String serviceName);
	/**
	*  <p>Gets a pointer to the web application request context.
	*  @return the request context.
	*/
	public IRequestContext getRequestContext();
	/**
	*  <p>Gets a pointer to the action status for this request context.
	*  @return the action status, accumulates messages and exceptions thrown during the service execution.
	*/
	public ActionStatus getActionStatus();
	/**
	*  <p>Gets a pointer to the session state.</p>
	*  @return the session state.
	*/
	public SessionState getSessionState();
	}
