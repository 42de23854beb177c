package com.valvatia.util;

/**
 * Hides strings (such as passwords in the settings files) from plain reading, and gives them
 * back. Made by ObscureFactory.
 */
public interface IObscure
{
	/**
	 * @return the obscured form of s, or null if s is null
	 */
	public String obscure(String s);

	/**
	 * @return the clear text of an obscured string, or null if s is null or cannot be read
	 */
	public String unobscure(String s);
}
