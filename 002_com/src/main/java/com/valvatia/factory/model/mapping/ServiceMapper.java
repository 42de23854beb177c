package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;

import java.util.Map;

/**
 * ServiceMapper
 * 
 * The interface used to perform web service mappings between test and
 * production. So, for example, when you run on the client, you can call
 * serviceMapper.getService("Employees") and it will map from the test service
 * "Employees" to a servlet-based stub version of the real service
 * "Employee_Servlet". Alternatively, when you run on the server, you can map
 * expensive service-oriented data lookup activities into cheaper RDB or
 * DataSet lookups if you don't care about service-level security.
 */
public abstract class ServiceMapper
{
	/** The name of the property naming a custom mapper class, if any */
	public static final String SERVICE_MAPPER_CLASS_PROPERTY = "valvatia.service.mapper.class";

	/** The current mapper instance */
	private static volatile ServiceMapper instance = null;

	/**
	 * Returns the current ServiceMapper to use. This method loads a
	 * ServiceMapper from its designated class the first time it gets called and
	 * remembers the value for use in future calls.
	 * 
	 * @return The ServiceMapper used by all mapping requests.
	 * @exception Exception
	 *                when the ServiceMapper cannot be read.
	 */
	public static ServiceMapper getInstance() throws Exception
	{
		// Fast path without locking; createInstance() checks again while holding the class lock.
		if ( instance == null )
		{
			createInstance();
		}
		return instance;
	}

	/**
	 * Determines what model can be used as a replacement for the model
	 * indicated. This can be done on the client or server. The client and the
	 * server do not have to agree on the implementation, but it's probably a
	 * good idea to make them match.
	 * 
	 * @param modelID
	 *            the model being requested by user code
	 * @return the fully qualified model name that can be used as a replacement
	 */
	public String getService( String modelID )
	{
		// A null map is allowed; BaseServiceMapper treats it as having no parameters.
		return getService( modelID, null );
	}

	/**
	 * Determines what model can be used as a replacement for the model
	 * indicated. This can be done on the client or server. The client and the
	 * server do not have to agree on the implementation, but it's probably a
	 * good idea to make them match.
	 * 
	 * @param modelID
	 *            the model being requested by user code
	 * @param parameterValues
	 *            values of parameters to use in the mapping
	 * @return the fully qualified model name that can be used as a replacement
	 */
	public abstract String getService( String modelID, Map parameterValues );

	/** Reset to use next mapper instance */
	public static synchronized void reset()
	{
		// The next getInstance() builds a fresh mapper and reads the mapper class property again.
		instance = null;
	}

	/**
	 * Instantiate with static method only
	 */
	protected ServiceMapper()
	{
		// EMPTY
	}

	/**
	 * Creates the ServiceMapper instance when one is required
	 * 
	 * @exception Exception
	 *                if the mapper cannot be created
	 */
	private synchronized static void createInstance()
	    throws Exception
	{
		if ( instance != null )
		{
			return; // check in case another thread created an instance while we were waiting
		}

		// Read only when the instance is created, so changing this property needs reset() to take
		// effect.
		String serviceMapperClass = BSConfig.getProperty( SERVICE_MAPPER_CLASS_PROPERTY );
		if ( serviceMapperClass == null )
		{ // use default service mapper
			instance = new BaseServiceMapper();
		}
		else
		{ // try to instantiate custom service mapper
			// The named class must extend ServiceMapper, otherwise the cast throws
			// ClassCastException.
			instance = ( ServiceMapper )DynamicClassLoader.getClassInstance( serviceMapperClass );
		}
	}
}
