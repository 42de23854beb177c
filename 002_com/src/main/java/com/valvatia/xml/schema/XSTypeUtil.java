/*
 * A single stateless switch maps a built-in kind to a value-type name. The private constructor
 * leaves only the static method.
 */
package com.valvatia.xml.schema;

import org.apache.xerces.xs.XSConstants;

/**
 * Names the value type (ElementPathData's VALUE_TYPE_*) of a built-in schema simple type.
 */
public class XSTypeUtil
{
	private XSTypeUtil()
	{
	}

	/**
	 * @param builtInKind the XSConstants built-in kind of a simple type
	 */
	public static String getValueTypeString(short builtInKind)
	{
		switch (builtInKind)
		{
			case XSConstants.BOOLEAN_DT: return ElementPathData.VALUE_TYPE_BOOLEAN;
			case XSConstants.DECIMAL_DT: return ElementPathData.VALUE_TYPE_DECIMAL;
			case XSConstants.FLOAT_DT: return ElementPathData.VALUE_TYPE_FLOAT;
			case XSConstants.DOUBLE_DT: return ElementPathData.VALUE_TYPE_DOUBLE;
			// Every integer-derived kind, signed or unsigned and of any width, collapses to one
			// integer type, e.g. UNSIGNEDBYTE_DT gives VALUE_TYPE_INTEGER.
			case XSConstants.INTEGER_DT:
			case XSConstants.LONG_DT:
			case XSConstants.INT_DT:
			case XSConstants.SHORT_DT:
			case XSConstants.BYTE_DT:
			case XSConstants.NONPOSITIVEINTEGER_DT:
			case XSConstants.NEGATIVEINTEGER_DT:
			case XSConstants.NONNEGATIVEINTEGER_DT:
			case XSConstants.POSITIVEINTEGER_DT:
			case XSConstants.UNSIGNEDLONG_DT:
			case XSConstants.UNSIGNEDINT_DT:
			case XSConstants.UNSIGNEDSHORT_DT:
			case XSConstants.UNSIGNEDBYTE_DT: return ElementPathData.VALUE_TYPE_INTEGER;
			case XSConstants.DURATION_DT: return ElementPathData.VALUE_TYPE_DURATION;
			case XSConstants.DATETIME_DT: return ElementPathData.VALUE_TYPE_DATETIMEAR;
			case XSConstants.TIME_DT: return ElementPathData.VALUE_TYPE_TIME;
			case XSConstants.DATE_DT: return ElementPathData.VALUE_TYPE_DATE;
			// Year-month and month share the month type.
			case XSConstants.GYEARMONTH_DT:
			case XSConstants.GMONTH_DT: return ElementPathData.VALUE_TYPE_MONTH;
			case XSConstants.GYEAR_DT: return ElementPathData.VALUE_TYPE_YEAR;
			case XSConstants.GMONTHDAY_DT: return ElementPathData.VALUE_TYPE_RECUR_DATE;
			case XSConstants.GDAY_DT: return ElementPathData.VALUE_TYPE_RECUR_DAY;
			// Both binary encodings map to one binary type.
			case XSConstants.HEXBINARY_DT:
			case XSConstants.BASE64BINARY_DT: return ElementPathData.VALUE_TYPE_BINARY;
			case XSConstants.ANYURI_DT: return ElementPathData.VALUE_TYPE_URI;
			// QName, ID and NMTOKEN keep their own types, but related kinds such as NCNAME_DT or
			// IDREF_DT are not listed and become string.
			case XSConstants.QNAME_DT: return ElementPathData.VALUE_TYPE_QNAME;
			case XSConstants.ID_DT: return ElementPathData.VALUE_TYPE_ID;
			case XSConstants.NMTOKEN_DT: return ElementPathData.VALUE_TYPE_NMTOKEN;
			case XSConstants.LIST_DT: return ElementPathData.VALUE_TYPE_LIST;
			// Any other kind, such as STRING_DT or TOKEN_DT, or any unmatched short, falls back to
			// the string type.
			default: return ElementPathData.VALUE_TYPE_STRING;
		}
	}
}
