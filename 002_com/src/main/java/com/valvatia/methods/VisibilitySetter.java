package com.valvatia.methods;

/**
 * Runtime test of the Visibility Setter builder: the generated page shows its element only when
 * isVisible is true for the comparison type and the two values of the builder call.
 */
public class VisibilitySetter
{
	/**
	 * HideAlways hides and HideNever shows; HideWhenFalse hides unless the first value is "true"
	 * (ignoring case); HideWhenEqual and HideWhenNotEqual compare the two values as text.
	 */
	public static boolean isVisible(String type, String firstValue, String secondValue)
	{
		if ("HideAlways".equalsIgnoreCase(type))
			return false;
		if ("HideWhenFalse".equalsIgnoreCase(type))
			return Boolean.valueOf(firstValue).booleanValue();
		boolean equal = firstValue == null ? secondValue == null : firstValue.equals(secondValue);
		if ("HideWhenEqual".equalsIgnoreCase(type))
			return !equal;
		if ("HideWhenNotEqual".equalsIgnoreCase(type))
			return equal;
		return true;
	}
}
