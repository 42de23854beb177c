package com.valvatia.builders.webapp.client.methods;

import com.valvatia.builders.webapp.methods.ActionListConditional;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/** 
 * Client specific version of ActionListConditional. contains
 * nearly identical code but works slightly differently with some
 * client specific functions.
 */
public class ClientActionListConditional extends ActionListConditional
{
	/** webapp instance variable, used when generating references to other
	 * Webapp variables in the code generated when using if-with-actions.
	 */	
	private final WebApp _webApp;
	
	/** Full constructor. Creates an instance of ClientActionListConditional that
	 * will generate references to publisher variables in the proper client
	 * style (using javascript getXxx functions)
	 */
	public ClientActionListConditional(WebApp webApp)
	{
		_webApp = webApp;
	}
	
	
	/** Generate the javascript code corresponding to this if condition.
	 */
	public String generateConditionText()
	{
		// handle regex match specially
		String comparisonType = getComparisonType();
		String compareAs = getCompareAs();
		
		// Each value becomes client code that reads the referenced variable. An empty value yields
		// null, and the third value is used only by IS_BETWEEN.
		String firstValueRef = generateIndirectReference(getFirstValue());
		String secondValueRef = generateIndirectReference(getSecondValue());
		String thirdValueRef = generateIndirectReference(getThirdValue());
		
		// Regex matching is handled before the compareAs wrapping so the pattern stays a literal.
		// The first value is always compared as a string here, whatever compareAs says.
		if (StringUtil.equals(comparisonType, "MATCHES"))
		{
			// if second value is enclosed in quotes, remove them.
			if (secondValueRef != null && secondValueRef.startsWith("\"") && secondValueRef.endsWith("\""))
			{
				secondValueRef = secondValueRef.substring(1, secondValueRef.length()-1);
			}
			return "/" + secondValueRef + "/.test(" + "this.getStringValueForCompare(" + firstValueRef + "))";
		}
		
		// Wrapping happens before the comparison checks, so every branch below compares converted
		// values. An unrecognized compareAs leaves the references unwrapped and compares them as
		// they are.
		if (StringUtil.equals(compareAs, "STRINGS"))
		{
			firstValueRef = "this.getStringValueForCompare(" + firstValueRef + ")";
			secondValueRef = "this.getStringValueForCompare(" + secondValueRef + ")";
			thirdValueRef = "this.getStringValueForCompare(" + thirdValueRef + ")";
		}
		else if (StringUtil.equals(compareAs, "NO_CASE"))
		{
			firstValueRef = "this.getCaseInsensitiveStringValueForCompare(" + firstValueRef + ")";
			secondValueRef = "this.getCaseInsensitiveStringValueForCompare(" + secondValueRef + ")";
			thirdValueRef = "this.getCaseInsensitiveStringValueForCompare(" + thirdValueRef + ")";
		}
		else if (StringUtil.equals(compareAs, "NUMBERS"))
		{
			firstValueRef = "this.getNumberValueForCompare(" + firstValueRef + ")";
			secondValueRef = "this.getNumberValueForCompare(" + secondValueRef + ")";
			thirdValueRef = "this.getNumberValueForCompare(" + thirdValueRef + ")";
		}
		
		if (StringUtil.equals(comparisonType, "IS_FALSE"))
		{
			return "this.getIsNullOrFalseForCompare(" + firstValueRef + ")";
		}
		if (StringUtil.equals(comparisonType, "IS_TRUE"))
		{
			// Negating the null-or-false test means a null value counts as false for IS_TRUE.
			return "!this.getIsNullOrFalseForCompare(" + firstValueRef + ")";
		}
		if (StringUtil.equals(comparisonType, "IS_EQUAL"))
		{
			return firstValueRef + " == " + secondValueRef;
		}
		if (StringUtil.equals(comparisonType, "IS_NOT_EQUAL"))
		{
			return firstValueRef + " != " + secondValueRef;
		}
		if (StringUtil.equals(comparisonType, "IS_LESS_THAN"))
		{
			return firstValueRef + " < " + secondValueRef;
		}
		if (StringUtil.equals(comparisonType, "IS_GREATER_THAN"))
		{
			return firstValueRef + " > " + secondValueRef;
		}
		
		if (StringUtil.equals(comparisonType, "IS_BETWEEN"))
		{
			// Both bounds are exclusive, so a value equal to either bound does not pass.
			return firstValueRef + " > " + secondValueRef + " && " + 
					firstValueRef + " < " + thirdValueRef;
		}
		
		
		
		// just return false if unrecognized comparison type.
		return "false";
	}

	/** Generate client reference to client variable. If ref is empty,
	 * returns null. Otherwise, generates and returns the appropriate javascript
	 * code for retrieving the value for the variable being referenced, using
	 * the client ref generation methods in ClientReferenceGenerator.
	 */
	private String generateIndirectReference(String ref)
	{
		String retVal = null;
		if (!StringUtil.isEmpty(ref))
		{
			retVal = ClientReferenceGenerator.generateNonPageReference(_webApp, ref);
		}
		return retVal;
	}
	
}
