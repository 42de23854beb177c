package com.valvatia.services.base;

/**
 * The output of a service call: the tagged data the service fills in, with the status of the
 * call (Success until the service sets otherwise) in its ServiceStatus child.
 */
public class OutputTaggedData extends TaggedData
{
	private final ServiceStatus serviceStatus = new ServiceStatus();

	public OutputTaggedData()
	{
		this("Outputs");
	}

	public OutputTaggedData(String topName)
	{
		super(topName);
		addElement(serviceStatus.getTaggedData());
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
