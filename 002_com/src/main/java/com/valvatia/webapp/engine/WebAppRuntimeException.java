/*
 * Carries failures raised inside the WebApp engine, and its unwrapping walks down chains of
 * wrapper exceptions so the stored target ends up as the innermost cause.
 */
package com.valvatia.webapp.engine;

import com.valvatia.util.WrappedException;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;

/**
 * An extension of WrappedException to relay Runtime exceptions with in
 * the WebApp engine. Unwraps WrappedExceptions, InvocationTargetExceptions
 * and ServletExceptions.
 */
public class WebAppRuntimeException extends WrappedException {
	public WebAppRuntimeException(String msg) {
		super(msg);
	}

	public WebAppRuntimeException(Throwable target) {
		super(target);
	}

	public WebAppRuntimeException(Throwable target, String msg) {
		super(target, msg);
	}

	/**
	 * Each call peels one wrapping level and then recurses on the inner throwable, so a
	 * ServletException whose root cause is an InvocationTargetException around a
	 * NullPointerException leaves target as the NullPointerException; a wrapper without an inner
	 * cause stops the walk and keeps the earlier target.
	 */
	protected void unwrapException(Throwable target) {
		Throwable ex = null;
		if (target instanceof WrappedException) {
			ex = ((WrappedException) target).getTargetException();
			if (ex != null) {
				this.target = ex;
			}
		} else if (target instanceof InvocationTargetException) {
			ex = ((InvocationTargetException) target).getTargetException();
			if (ex != null) {
				this.target = ex;
			}
		} else if (target instanceof ServletException) {
			ex = ((ServletException) target).getRootCause();
			if (ex != null) {
				this.target = ex;
			}
		}

		if (ex != null) {
			unwrapException(ex);
		}
	}
}
