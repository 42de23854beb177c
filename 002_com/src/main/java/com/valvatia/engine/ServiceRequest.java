/*
 * Implements ServiceRequestContext so engine code can give a service a way to run other services,
 * look up their input and output descriptions, and reach the request's status, session and HTTP
 * context. As written, the constructor keeps none of its arguments and every method returns null
 * or false. Callers that test a boolean runService result always see false, and callers that use a
 * returned object must handle null.
 */
package com.valvatia.engine;

import com.valvatia.services.base.ActionStatus;
import com.valvatia.services.base.DataDescriptions;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.Service;
import com.valvatia.services.base.ServiceRequestContext;
import com.valvatia.services.base.TaggedData;

import java.util.Vector;

/**
 * An implementation of the ServiceRequestContext interface.
 */
public class ServiceRequest implements ServiceRequestContext
{

	/* Constructors */
	public ServiceRequest(Service service,
                      Object taskMgr,
                      Object inst,
                      ActionStatus actionStatus,
                      SessionState sessionData )
    {
    }

    /* External Methods */
    public TaggedData runService(ITaggedData theArgs)
    {
		return null;
    }

    /**
     * The boolean overloads write nothing to theResult, so it stays as the caller passed it, and
     * they return false.
     */
    public boolean runService(ITaggedData theArgs, OutputTaggedData theResult)
    {
		return false;
    }

	public boolean runService(SessionState newSessionData, String service, ITaggedData theArgs, OutputTaggedData theResult)
	{
		return false;
	}

	public boolean runService(SessionState newSessionData, String service, ITaggedData theArgs, OutputTaggedData theResult, ActionStatus status)
	{
		return false;
	}

    public TaggedData runService(SessionState serviceState, String serviceId, ITaggedData theArgs)
    {
		return null;
    }

    public TaggedData runService(SessionState serviceState,
                                 String serviceId,
                                 ITaggedData theArgs,
                                 ActionStatus status )
    {
		return null;

    }

    public TaggedData runService(String serviceId, ITaggedData theArgs, ActionStatus status)
    {
		return null;
    }

    /**
     * Returns null rather than an empty Vector, so iterating the result without a null check
     * throws NullPointerException.
     */
    public Vector getDistinguishedName(String name, String context)
    {
		return null;
    }

    public DataDescriptions getOutputDescriptions(String serviceId)
    {
		return null;
    }

    public DataDescriptions getInputDescriptions(String serviceId)
    {
		return null;
    }

    ///////////////// Access Methods //////////////////////////////

    public ActionStatus getActionStatus()
    {
	    return null;
    }

    /**
     * Null here even though the constructor receives a SessionState, so code that needs session
     * data cannot get it through this object.
     */
    public SessionState getSessionState()
    {
		return null;
    }

	/* Handler */
    public IRequestContext getRequestContext()
    {
        return null;
    }

}
