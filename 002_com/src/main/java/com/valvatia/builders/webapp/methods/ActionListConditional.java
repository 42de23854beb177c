/*
 * Parses an IF line such as "IF (x == 5) NUMBER THEN" into up to three operands, a comparison type
 * and a compare-as mode, and renders those fields back into the same line form. parse fills the
 * fields, the setters may change them, and render rebuilds the text from them; render needs
 * comparisonType and compareAs set first.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

public class ActionListConditional
{
	private String	firstValue;
	private String	secondValue;
	private String	thirdValue;
	private String	comparisonType;
	private String	compareAs;
	
	/**
	 * Parallel to compTypes and numArgs: index i in each array describes the same operator, so the
	 * position of a found operator selects its type and operand count.
	 */
	private static final String[]	infixOps = 
	{
		"==",
		"!=",
		"<",
		">",
		"MATCHES",
		"BETWEEN",
	};
	private static final String[]	compTypes = 
	{
		"IS_EQUAL",
		"IS_NOT_EQUAL",
		"IS_LESS_THAN",
		"IS_GREATER_THAN",
		"MATCHES",
		"IS_BETWEEN",
	};
	private int[] numArgs = new int[] {2,2,2,2,2,3};
	

	public void parse(String line)
	{
		// Blank input only sets compareAs and leaves the other fields as they were.
		if ((line == null) || (line.trim().length() == 0))
		{
			compareAs = "AUTO";
			return;
		}
		
		try
		{

			int iFirstParen = line.indexOf('(');
			int iLastParen = line.lastIndexOf(')');
			// For "IF (x == 5) NUMBER THEN" this gives comp "x == 5" and compAs "NUMBER"; a
			// missing paren makes substring throw, which is reported below as a parse error.
			String comp = line.substring(iFirstParen + 1, iLastParen);
			
			int iThen = line.lastIndexOf("THEN");
			String compAs = line.substring(iLastParen + 1, iThen).trim();

			if (compAs.length() == 0)
			{
				compareAs = "AUTO";
			}
			else
			{
				compareAs = compAs;
			}
	
			
			int delimNum			= -1;
			int iFirstDelim			= -1;
			String firstDelim		= "";
			// Keeps the operator that occurs earliest, and it must have a space on each side and
			// sit past index 0.
			for (int i = 0; i < infixOps.length; i ++ )
			{
				String pat = infixOps[i];
				int iPat = comp.indexOf(" " + pat + " ");
				if ((iPat > 0) && ((iFirstDelim < 0) || (iPat < iFirstDelim)))
				{
					iFirstDelim = iPat;
					firstDelim = pat;
					delimNum = i;
				}
			}
			
			// A leading '!' wins over any infix operator: "!a == b" yields IS_FALSE with
			// firstValue "a == b".
			if (comp.charAt(0) == '!')
			{
				firstValue = comp.substring(1);
				comparisonType = "IS_FALSE";
			}
			else if (iFirstDelim < 0)
			{
				firstValue = comp;
				comparisonType = "IS_TRUE";
			}
			else
			{
				comparisonType = compTypes[delimNum];
				firstValue = comp.substring(0, iFirstDelim);
				// Skips the operator and its two spaces: for "x == 5", 1 + 2 + 2 = 5 leaves "5".
				secondValue = comp.substring(iFirstDelim + firstDelim.length() + 2);

				if (comparisonType.equals("IS_BETWEEN"))
				{
					// "a BETWEEN 1 AND 5" first gives secondValue "1 AND 5", which is split here
					// into "1" and "5".
					int iAnd = secondValue.indexOf(" AND ");
					thirdValue = secondValue.substring(iAnd + " AND ".length());
					secondValue = secondValue.substring(0, iAnd);
				}
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException (StringUtil.printf(Messages.getString("ActionListConditional.cannot_parse_IF_statement"), line)); //$NON-NLS-1$
		}
	}

	
	public String render()
	{
		String	op = "";
		int nArgs = 0;

		// IS_TRUE and IS_FALSE are not in compTypes, so they get one operand here; an unknown type
		// leaves nArgs 0 and only firstValue is written.
		if (comparisonType.equals("IS_TRUE"))
		{
			nArgs = 1;
			op = "";
		}
		else if (comparisonType.equals("IS_FALSE"))
		{
			nArgs = 1;
			op = "!";
		}
		else
		{
			int iOp = getTypeIndex(comparisonType);
			if(iOp >= 0)
			{
				op = infixOps[iOp];
				nArgs = numArgs[iOp];
			}
		}

		StringBuffer line = new StringBuffer(80);
		line.append("IF ("); //$NON-NLS-1$
		
		if (nArgs == 1) line.append(op);
		line.append(firstValue);
		if (nArgs > 1)
		{
			line.append(' ');
			line.append(op);
			line.append(' ');
			line.append(secondValue);
		}
		if (nArgs > 2)
		{
			line.append(" AND "); //$NON-NLS-1$
			line.append(thirdValue);
		}

		line.append(") "); //$NON-NLS-1$

		// The compare-as mode is written only when it is not AUTO, and never for MATCHES.
		if (!compareAs.equals("AUTO") && !comparisonType.equals("MATCHES")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			line.append(compareAs);
			line.append(' ');
		}

		line.append("THEN"); //$NON-NLS-1$
		
		return line.toString();
	}

	//
	// simple acccessors
	//
	
	public String getFirstValue()
	{
		return firstValue;
	}


	public void setFirstValue(String value)
	{
		firstValue = value;
	}


	public String getComparisonType()
	{
		return comparisonType;
	}


	public void setComparisonType(String value)
	{
		comparisonType = value;
	}


	public String getSecondValue()
	{
		return secondValue;
	}


	public void setSecondValue(String value)
	{
		secondValue = value;
	}


	public String getThirdValue()
	{
		return thirdValue;
	}


	public void setThirdValue(String value)
	{
		thirdValue = value;
	}


	public String getCompareAs()
	{
		return compareAs;
	}


	public void setCompareAs(String value)
	{
		compareAs = value;
	}

	/**
	 * Returns 0 for IS_TRUE, IS_FALSE and unknown types, though render treats the first two as
	 * one-operand.
	 */
	public int getNumArgs()
	{
		int iOp = getTypeIndex(comparisonType);
		return ((iOp >= 0)? numArgs[iOp] : 0);
	}
	
	private static int getTypeIndex(String comparisonType)
	{
		for(int i = 0; i < compTypes.length; i++)
		{
			if(compTypes[i].equals(comparisonType)) return i;
		}
		return -1;
	}

	public String toString()
	{
		String rv = "{"; //$NON-NLS-1$
		rv += "firstValue = " + firstValue; //$NON-NLS-1$
		if(secondValue != null) rv += ", secondValue = " + secondValue; //$NON-NLS-1$
		if(thirdValue != null) rv += ", thirdValue = " + thirdValue; //$NON-NLS-1$
		rv += ", comparisonType = " + comparisonType; //$NON-NLS-1$
		rv += ", compareAs = " + compareAs; //$NON-NLS-1$
		rv += "}"; //$NON-NLS-1$
		
		return rv;
	}
}
