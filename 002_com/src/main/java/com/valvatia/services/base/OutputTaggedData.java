package com.valvatia.services.base;

/**
 * The output of a service call: the tagged data the service fills in, with the status of the
 * call (Success until the service sets otherwise).
 */
public class OutputTaggedData extends TaggedData
{
	private final ServiceStatus serviceStatus = new ServiceStatus();

	public OutputTaggedData()
	{
		super();
	}

	public OutputTaggedData(String topName)
	{
		super(topName);
	}

	public ServiceStatus getServiceStatus()
	{
		return serviceStatus;
	}

	public void setServiceId(String id)
	{
		serviceStatus.setServiceId(id);
	}
}
