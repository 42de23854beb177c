/*
 * Maps Java classes, case-insensitive type names and array classes to XSD QNames by scanning two
 * lookup tables in order. The first matching row wins, and null is returned when none matches.
 * getQNameForArrayType picks the element wrapper class and delegates to getXSDTypeForClass, so
 * both depend on the order of the class table.
 */
package com.valvatia.util.soap;

import java.math.BigDecimal;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.XMLType;

import org.apache.axis.types.HexBinary;

public class TypeMapping {

	private TypeMapping()
	{
	}

	/*
	 * Mapping between xsd types and the java classes they correspond to.
	 */
	@SuppressWarnings("rawtypes")
	private static final Object[][] XSD_JAVA_TYPE_MAPPING = { 
		{ XMLType.XSD_STRING, String.class },
		{ XMLType.XSD_INT, Integer.class }, 
		{ XMLType.XSD_INT, Integer.TYPE },
		{ XMLType.XSD_INTEGER, Integer.class },
		{ XMLType.XSD_DOUBLE, Double.class }, 
		{ XMLType.XSD_DOUBLE, Double.TYPE },
		{ XMLType.XSD_FLOAT, Float.class }, 
		{ XMLType.XSD_FLOAT, Float.TYPE },
		{ XMLType.XSD_LONG, Long.class }, 
		{ XMLType.XSD_LONG, Long.TYPE },
		{ XMLType.XSD_BOOLEAN, Boolean.class }, 
		{ XMLType.XSD_BOOLEAN, Boolean.TYPE },
		{ XMLType.XSD_SHORT, Short.class }, 
		{ XMLType.XSD_SHORT, Short.TYPE },
		{ XMLType.XSD_BYTE, Byte.class },
		{ XMLType.XSD_DECIMAL, BigDecimal.class }, 
		{ XMLType.XSD_HEXBINARY, HexBinary.class }
		};

	/*
	 * Mapping between xsd type names (lower case) and xsd types.
	 */
	private static final Object[][] XSD_NAME_TYPE_MAPPING = { 
		{ XMLType.XSD_STRING, "string" }, 
		{ XMLType.XSD_INT, "int" },
		{ XMLType.XSD_INT, "integer" }, 
		{ XMLType.XSD_DOUBLE, "double" },
		{ XMLType.XSD_FLOAT, "float" }, 
		{ XMLType.XSD_LONG, "long" },
		{ XMLType.XSD_BOOLEAN, "bool" }, 
		{ XMLType.XSD_BOOLEAN, "boolean" },
		{ XMLType.XSD_SHORT, "short" }, 
		{ XMLType.XSD_BYTE, "byte" },
		{ XMLType.XSD_DECIMAL, "decimal" },
		{ XMLType.XSD_BASE64, "base64Binary" },
		{ XMLType.XSD_DATETIME, "dateTime" }, 
		{ XMLType.XSD_HEXBINARY, "hexBinary" } 
		};

	/**
	 * Method getXSDTypeForClass
	 * 
	 * @param c
	 * @return QName
	 */
	public static QName getXSDTypeForClass(Class c) {
		// The test asks whether c is a supertype of the mapped class, so Object.class matches the
		// first row and yields XSD_STRING, and Number.class yields XSD_INT. int.class matches only
		// its own row. A null c throws NullPointerException.
		for (int i = 0; i < XSD_JAVA_TYPE_MAPPING.length; i++)
		{
			if (c.isAssignableFrom((Class) XSD_JAVA_TYPE_MAPPING[i][1]))
			{
				return (QName) XSD_JAVA_TYPE_MAPPING[i][0];
			}
		}

		// Any class with no row, such as java.util.Date, gives null.
		return null;
	}

	/**
	 * Method getXSDTypeForName
	 * 
	 * @param name
	 * @return QName
	 */
	public static QName getXSDTypeForName(String name) {
		// A null name throws NullPointerException.
		String typeName = name.toLowerCase();
		for (int i = 0; i < XSD_NAME_TYPE_MAPPING.length; i++)
		{
			// Example: "BOOL" matches "bool" and yields XSD_BOOLEAN, and "Integer" yields XSD_INT,
			// not XSD_INTEGER.
			if (((String) XSD_NAME_TYPE_MAPPING[i][1]).equalsIgnoreCase(typeName))
			{
				return (QName) XSD_NAME_TYPE_MAPPING[i][0];
			}
		}

		return null;
	}

	/**
	 * Method getQNameForArrayType
	 * 
	 * @param c
	 * @return QName
	 */
	public static QName getQNameForArrayType(Class c) {
		// Only these exact one-dimensional arrays are recognised; int[].class resolves through
		// Integer.class to XSD_INT.
		if (c == String[].class)
		{
			return getXSDTypeForClass(String.class);
		}
		else if (c == Integer[].class || c == int[].class)
		{
			return getXSDTypeForClass(Integer.class);
		}
		else if (c == Double[].class||c == double[].class)
		{
			return getXSDTypeForClass(Double.class);
		}
		else if (c == Float[].class||c == float[].class)
		{
			return getXSDTypeForClass(Float.class);
		}
		else if (c == Long[].class||c == long[].class)
		{
			return getXSDTypeForClass(Long.class);
		}
		else if (c == Boolean[].class||c == boolean[].class)
		{
			return getXSDTypeForClass(Boolean.class);
		}
		else if (c == Short[].class||c == short[].class)
		{
			return getXSDTypeForClass(Short.class);
		}
		else if (c == Byte[].class||c == byte[].class)
		{
			return getXSDTypeForClass(Byte.class);
		}
		else if (c == BigDecimal[].class)
		{
			return getXSDTypeForClass(BigDecimal.class);
		}
		else if (c == HexBinary[].class)
		{
			return getXSDTypeForClass(HexBinary.class);
		}

		// Any other class, including non-array and multi-dimensional array classes, yields null.
		return null;
	}
}
