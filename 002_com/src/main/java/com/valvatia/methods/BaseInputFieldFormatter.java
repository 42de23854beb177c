package com.valvatia.methods;

import com.valvatia.webapp.WebAppAccess;

import java.util.List;

// Base implementation of IInputFieldFormatter which a user should extend
// when implementing their own field formatter classes.
// Derived classes should override format(), validate(), translate(), 
// getFormatExpressionList(), getValidateExpressionList(), and
// getTranslateExpressionList().
public class BaseInputFieldFormatter implements IInputFieldFormatter
{
	/**
	 * Holds whatever was last set; getErrorMessage does not clear it.
	 */
	private String           errorMessage;
	/**
	 * Starts true and changes only through setTranslateSuccessFlag. It is not reset between calls.
	 */
	private boolean          translateSuccessFlag = true;
	private WebAppAccess     webAppAccess = null;

	public final void setWebAppAccess(WebAppAccess webAppAccess)
	{
		this.webAppAccess = webAppAccess;
	}

	public final WebAppAccess getWebAppAccess()
	{
		return (webAppAccess);
	}

	/**
	 * Default behaviour passes values through unchanged and accepts any value.
	 */
	public String format(String value, String format)
	{
		return value;
	}

	public boolean validate(String value, String expression)
	{
		return true;
	}
	
	public String translate (String value, String format)
	{
		return(value);
	}
	
	public List getFormatExpressionList()
	{
		// Returns null, not an empty list, so callers must handle null.
		return null;
	}

	public List getValidateExpressionList()
	{
		return null;
	}

	public List getTranslateExpressionList()
	{
		return null;
	}

	public final void setErrorMessage(String message)
	{
		this.errorMessage = message;
	}

	// Returns any error message from the last effort to validate since the
	// last time the error message was retrieved
	public final String getErrorMessage()
	{
		return this.errorMessage;
	}

	// Set the translate success flag to the given value.  Typically,
	// the translate() method will set this flag to false if translation
	// was unsuccessful
	public final void setTranslateSuccessFlag(boolean succeeded)
	{
		this.translateSuccessFlag = succeeded;
	}
	
	// Returns the value of the translate success flag.
	public final boolean getTranslateSuccessFlag()
	{
		return this.translateSuccessFlag;
	}
}
