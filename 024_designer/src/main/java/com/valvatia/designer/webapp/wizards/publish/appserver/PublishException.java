/*
 * Failure type that calculateProps and validateProps declare; each constructor hands its message,
 * its cause or both straight to WrappedException.
 */
package com.valvatia.designer.webapp.wizards.publish.appserver;

import com.valvatia.util.WrappedException;

public class PublishException extends WrappedException {
	private static final long serialVersionUID = 1L;
	public PublishException(Throwable wrappedException, String message) {
		super(wrappedException, message);
	}
	public PublishException(String message) {
		super(message);
	}
	public PublishException(Throwable wrappedException) {
		super(wrappedException);
	}

}
