/*
 * Converts loosely typed values into Strings, boxed and primitive numbers, characters, booleans
 * and IXml elements, and appends one value to another. Most converters first replace an IXml with
 * its text, return null for null or empty input, and otherwise narrow a Number or parse a String.
 * Each primitive variant calls its boxed counterpart and maps null to a default. The numeric and
 * boolean converters throw NumberFormatException with a message from WebAppRes for a value of an
 * unsupported type.
 */
package com.valvatia.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class DataConverter {

   /**
    * String.valueOf would turn null into the text "null"; here null stays null.
    */
   public static String toString(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        return useValue != null ? useValue.toString() : null;	// cannot use String.valueOf()
    }

     /**
      * These overloads are picked when the argument's static type is String or a primitive,
      * skipping the Object path; the String one returns its argument unchanged, including null.
      */
     public static String toString(String value)
    {
        return value;
    }
    
    public static String toString(int value)
    {
        return Integer.toString(value);
    }


    public static String toString(char value)
    {
        return Character.toString(value);
    }
    
    public static String toString(float value)
    {
    	return Float.toString(value);	
    }
    
    public static String toString(long value)
    {
    	return Long.toString(value);
    }
    
    public static String toString(double value)
    {
    	return Double.toString(value);
    }

 	public static String toString(boolean value)
	{
		return (new Boolean(value)).toString();
	}

   /**
    * An Integer is returned before any IXml unwrapping; other Numbers are truncated by intValue,
    * so a Double 3.9 gives 3, and a non-numeric string such as "abc" makes Integer.valueOf throw.
    */
   public static Integer toInteger(Object useValue)
    {
    	if (useValue instanceof Integer)
    		return (Integer)useValue;
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Number)
            return new Integer(((Number) useValue).intValue());
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Integer.valueOf(sValue);
        } else
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.0"),
                    useValue.getClass().getName()));
    }
    
    /**
     * Both null and "" give 0; parse failures still throw.
     */
    public static int toint(Object useValue)
    {
    	Integer i = toInteger(useValue);
    	
    	if (i == null)
    		return 0;
    		
    	return i.intValue();
    }
    
    /**
     * Same rules as toInteger without the Integer short cut, so a Double 12.5 gives 12 while the
     * string "12.5" throws.
     */
    public static Long toLong(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Number)
            return new Long(((Number) useValue).longValue());
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Long.valueOf(sValue);
        } else {
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.1"),
                    useValue.getClass().getName()));
        }
    }
    
    public static long tolong(Object useValue)
    {
    	Long i = toLong(useValue);
    	
    	if (i == null)
    		return 0;
    		
    	return i.longValue();
    }
    
    /**
     * Strings are parsed by Double.valueOf, so "1e3" gives 1000.0.
     */
    public static Double toDouble(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Number)
            return new Double(((Number) useValue).doubleValue());
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Double.valueOf(sValue);
        } else
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.2"),
                    useValue.getClass().getName()));
    }
    
    /**
     * Null or empty input gives 0.0.
     */
    public static double todouble(Object useValue)
    {
    	Double d = toDouble(useValue);
    	
    	if (d == null)
    		return 0.0;
    		
    	return d.doubleValue();
    }

    /**
     * A Double is narrowed by floatValue and may lose precision; strings are parsed by
     * Float.valueOf.
     */
    public static Float toFloat(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Number)
            return new Float(((Number) useValue).floatValue());
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Float.valueOf(sValue);
        } else
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.3"),
                    useValue.getClass().getName()));
    }
    
    public static float tofloat(Object useValue)
    {
    	Float f = toFloat(useValue);
    	
    	if (f == null)
    		return 0;
    		
    	return f.floatValue();
    }

    /**
     * Only a Byte or a String is accepted here, so an Integer 5 throws rather than being narrowed,
     * and a string outside -128 to 127 such as "200" also throws.
     */
    public static Byte toByte(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Byte)
            return (Byte) useValue;
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Byte.valueOf(sValue);
        } else
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.4"),
                    useValue.getClass().getName()));
    }
    
    public static byte tobyte(Object useValue)
    {
    	Byte b = toByte(useValue);
    	
    	if (b == null)
    		return (byte) 0;
    		
    	return b.byteValue();
    }

    /**
     * No type is rejected: any other value becomes its toString text and the first character is
     * taken, so an Integer 42 gives '4' and "abc" gives 'a'; empty text gives null.
     */
    public static Character toCharacter(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Character)
            return (Character) useValue;
        else {
            String sValue = useValue.toString();
            if (sValue.length() == 0)
                return null;
            else {
                char cValue = sValue.charAt(0);
                return new Character(cValue);
            }
        }
    }
    
    /**
     * Null or empty input gives the digit character '0'.
     */
    public static char tochar(Object useValue)
    {
    	Character c = toCharacter(useValue);
    	
    	if (c == null)
    		return '0';
    		
    	return c.charValue();
    }
    
    public static Boolean toBoolean(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Boolean)
            return (Boolean) useValue;
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            // Only "true", "t" and "yes" in any case, or exactly "1", count as true; every other
            // string, including "" and "false", gives FALSE rather than null.
            if ("true".equalsIgnoreCase(sValue) || "1".equals(sValue)
                    || "t".equalsIgnoreCase(sValue)
                    || "yes".equalsIgnoreCase(sValue))
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        } else
            throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.5"),
                    useValue.getClass().getName()));
    }
    
    /**
     * Null input gives false.
     */
    public static boolean toboolean(Object useValue)
    {
    	Boolean b = toBoolean(useValue);
    	
    	if (b == null)
    		return false;
    		
    	return b.booleanValue();
    }

    /**
     * Follows toLong's rules with shortValue, so an Integer 70000 wraps to 4464.
     */
    public static Short toShort(Object useValue)
    {
        if (useValue instanceof IXml) {
            useValue = ((IXml) useValue).getText();
        }
        if (useValue == null)
            return null;
        else if (useValue instanceof Number)
            return new Short(((Number) useValue).shortValue());
        else if (useValue instanceof String) {
            String sValue = (String) useValue;
            if (sValue.length() == 0)
                return null;
            else
                return Short.valueOf(sValue);
        } else
        	throw new NumberFormatException(StringUtil.printf(
                    WebAppRes.getString("DataConverter.6"),
                    useValue.getClass().getName()));
    }

    /**
     * The short is widened to int; null or empty input gives 0.
     */
    public static int toshort(Object useValue)
    {
    	Short b = toShort(useValue);
    	
    	if (b == null)
    		return (short)0;
    		
    	return b.shortValue();
    }
    
    /**
     * An IXml comes back as is. Text is kept as parsed XML only when parsing yields an element
     * with a non-empty name; anything else, including null, which becomes an empty string, ends up
     * as the text of a new Value element, so "plain" gives a Value element holding "plain".
     */
    public static IXml toIXml(Object useValue) {
        
    	if (useValue instanceof IXml)
    		return (IXml) useValue;
    		
    	IXml rv = null;
    	String str = null;
        
        if (useValue == null) {
            str = "";
        } else {
            str = useValue.toString();
            
            if (! StringUtil.isEmpty(str)) {
                rv = XmlUtil.safeParseXml(str);
                if ((rv != null) && (rv.getName() != null) && (rv.getName().length() > 0))
                    return rv;
            }
        }
        
        // Not parseable as XML: wrap the text in a Value element
        rv = XmlUtil.create("Value");
        rv.setText(str);
        return rv;
    }

     /**
      * When either side is null the other is returned as is, so callers must use the return value
      * as the new base.
      */
     public static Object append(Object baseValue, Object appendValue) {
        // Empty cases.
        if (baseValue == null) {
            return appendValue;
        } else if (appendValue == null) {
            return baseValue;
        } else if (baseValue instanceof String) {
            // Strings are concatenated, so "ab" with an Integer 5 gives "ab5", and an IXml
            // appended to a string adds its text.
            String strBaseValue = (String)baseValue;
            String strAppendValue = DataConverter.toString(appendValue);
            if (strAppendValue != null) {
                strBaseValue += strAppendValue;
            }
            return strBaseValue;
        } else if (baseValue instanceof IXml) {
            IXml ixmlBaseValue = (IXml)baseValue;
            // An IXml is merged into the base element in place with copyContent, so the base
            // object itself is modified and returned.
            if (appendValue instanceof IXml) {
                // Appending an element to itself leaves it unchanged.
                if (ixmlBaseValue != (IXml)appendValue) {  
                    ixmlBaseValue.copyContent((IXml)appendValue);
                }
            } else {
                String strAppendValue = DataConverter.toString(appendValue);
                if ((strAppendValue != null) && (strAppendValue.length() != 0)) {
                    // Text without '<' is added as plain text, while text with markup, such as
                    // "a<b", goes in as a CDATA section; empty text adds nothing.
                    if (strAppendValue.indexOf('<') == -1) {
                        ixmlBaseValue.addText(strAppendValue);
                    } else {
                        ixmlBaseValue.addCDATASection(strAppendValue);
                    }
                }
            }
            return ixmlBaseValue;
        } else {
            // Any other base type, such as an Integer, throws UnsupportedOperationException naming
            // both classes.
            String msg = StringUtil.printf(WebAppRes.getString("DataConverter.7"),
                                           appendValue.getClass().getName(),
                                           baseValue.getClass().getName());
            throw new UnsupportedOperationException(msg);
        }
    }
    
}
