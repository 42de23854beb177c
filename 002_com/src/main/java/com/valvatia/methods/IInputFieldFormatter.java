package com.valvatia.methods;

import com.valvatia.webapp.WebAppAccess;

import java.util.List;

/**
 * Formats, validates and translates the value of an input field, by the expressions it lists.
 * BaseInputFieldFormatter is the base class for user formatters.
 */
public interface IInputFieldFormatter
{
	public void setWebAppAccess(WebAppAccess webAppAccess);

	/**
	 * @return the value formatted for display by the format expression
	 */
	public String format(String value, String format);

	/**
	 * @return whether the value meets the expression; if not, getErrorMessage says why
	 */
	public boolean validate(String value, String expression);

	/**
	 * @return the value translated back from its display form; sets the translate success flag
	 */
	public String translate(String value, String format);

	public List getFormatExpressionList();

	public List getValidateExpressionList();

	public List getTranslateExpressionList();

	public void setErrorMessage(String message);

	public String getErrorMessage();

	public void setTranslateSuccessFlag(boolean succeeded);

	public boolean getTranslateSuccessFlag();
}
