// Stand-in for the content repository API: ServiceException.
package com.ibm.content.exception;

public class ServiceException extends Exception {
	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
