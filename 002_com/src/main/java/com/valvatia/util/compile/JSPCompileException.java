package com.valvatia.util.compile;

/**
 * This exception is thrown if the JSP compiler encounters an error when
 * it tries to compile the JSPs.
 */
public class JSPCompileException extends Exception
{
	/**
	 * main compares reasons with ==, so callers must pass these constants rather than equal
	 * strings.
	 */
	public static final String ERROR_SERVER_DOWN = "server_down";
	public static final String ERROR_SERVER_INTERNAL = "server_internal";
	public static final String ERROR_SERVER_AUTH_EXPECTED = "server_auth";
	public static final String ERROR_MALFORMED_URL = "malformed_url";
	public static final String ERROR_URL_NOT_FOUND = "url_not_found";
	public static final String ERROR_GENERAL = "general";

	private String errorReason;
	private String errorDetail;

	/**
	 * Creates a <code>JSPCompileException</code> with the given error reason.
	 * @param reason The error reason.
	 * @param detail THe error detail.
	 */
	public JSPCompileException(String reason, String detail)
	{
		// Nothing is passed to Exception, so getMessage() returns null. The reason and detail are
		// available only through the getters.
		errorReason = reason;
		// A null detail becomes "No details available.". setErrorDetail can still store null.
		if(detail != null)
			errorDetail = detail;
		else
			errorDetail = "No details available.";
	}


	/**
	 * Gets the reason for the error.  This is one of the public error static
	 * variables.
	 * @return The reason for the error.
	 */
	public String getErrorReason()
	{
		return errorReason;
	}


	/**
	 * Sets the detail for the error.
	 * @param detail The details for this error.
	 */
	public void setErrorDetail(String detail)
	{
		errorDetail = detail;
	}


	public String getErrorDetail()
	{
		return errorDetail;
	}
}
