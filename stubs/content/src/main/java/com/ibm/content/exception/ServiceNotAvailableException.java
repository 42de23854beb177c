// Stand-in for the content repository API: ServiceNotAvailableException.
package com.ibm.content.exception;

public class ServiceNotAvailableException extends ServiceException {
	public ServiceNotAvailableException(String message) {
		super(message);
	}
}
