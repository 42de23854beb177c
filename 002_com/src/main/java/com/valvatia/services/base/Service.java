/*
 * Contract for a pluggable service. It receives its context through setContext, runs through
 * either execute form, reports readiness, and can create a fresh instance of itself.
 */
package com.valvatia.services.base;

import com.valvatia.engine.SessionState;

public interface Service {
  public void setContext (ServiceRequestContext serviceContext, SessionState session, ServiceDefinition serviceDefinition);

  public ServiceDefinition getServiceDefinition();
  
  public boolean execute(ITaggedData input, OutputTaggedData output) throws ServiceException;
  
  public TaggedData execute (ITaggedData input) throws ServiceException;

  public boolean ready();
  
  public Service newInstance() throws java.lang.InstantiationException, java.lang.IllegalAccessException; 
}
