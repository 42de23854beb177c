package com.valvatia.util;

public class XMLClientUtil
{	 
	
	static final String SCRIPT = "SCRIPT"; //$NON-NLS-1$
	/**
	 * Escape ' characters, drop line breaks and split script tags
	 * @param sXML   The raw XML
	 * @return String  The fixed up XML  
	 */

	public static String PrepareXMLString(String sXML)
	{
		StringBuffer newString = new StringBuffer(); 
		int len = sXML.length();
		String sub = ""; //$NON-NLS-1$
		for (int curPos = 0; curPos < sXML.length(); curPos++)
		{
			
			
		
			char curChar = sXML.charAt(curPos);
			{
				switch (curChar)
				{
				case 'S' : 
				case 's' :
					// Guards the substring call when fewer than six chars remain.
					if ( ( len < curPos+6) ) // not enough chars to possibly be SCRIPT
						sub = ""; //$NON-NLS-1$
					else
						sub = sXML.substring(curPos,curPos+6);
					if ( sub.equalsIgnoreCase(SCRIPT) )// we need to see if we have a script element or the </script> ending.
					{
						// Only "<script" and "</script" (in any case) are split, by inserting '+'
						// before the S. For example, "</script>" becomes "</'+'script>", so the
						// text can sit in a single-quoted JavaScript string without ending the
						// script block.
						if ( (curPos >= 1 && sXML.charAt(curPos-1) == '<') ||
						 ( curPos >= 2 && (sXML.charAt(curPos-2) == '<') && (sXML.charAt(curPos-1) == '/' ) ) )
							{
							newString.append( "'+'" + curChar); //$NON-NLS-1$
							}
						else
							newString.append(curChar);
					}
					else
						newString.append(curChar);
					break;
				// Line breaks are dropped, not escaped: "a\nb" becomes "ab".
				case '\n' :
				case '\f' :
				case '\r' :
					break;
				case '\\' :
					newString.append("\\\\"); //$NON-NLS-1$
					break;
				case '\'' :
					newString.append("\\'"); //$NON-NLS-1$
					break;
				default :
					newString.append(curChar);
					break;
				}
			}

		}


		return newString.toString();
	
	}

	/**
	 * Applies the same quote escaping and line-break removal as PrepareXMLString, without
	 * splitting script tags.
	 */
	public static String PrepareJavascriptString(String sScript)
	{
		StringBuffer newString = new StringBuffer(); 
		for (int curPos = 0; curPos < sScript.length(); curPos++)
		{
			char curChar = sScript.charAt(curPos);
			switch (curChar)
			{
				case '\\' :
					newString.append("\\\\"); //$NON-NLS-1$
					break;
				case '\'' :
					newString.append("\\'"); //$NON-NLS-1$
					break;
				case '\n' :
				case '\f' :
				case '\r' :
					break;
				default :
					newString.append(curChar);
					break;
			}
		}
		return newString.toString(); 
	}
	
}
