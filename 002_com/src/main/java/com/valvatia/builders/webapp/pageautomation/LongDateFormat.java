package com.valvatia.builders.webapp.pageautomation;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * A DateFormat implementation that formats dates as their
 * time value in milliseconds, and parses back dates
 * that were formatted in the same way.  
*/

public class LongDateFormat
       extends DateFormat
{
  /**
   * A null date yields null. Example: a Date 1500 ms after the epoch formats as "1500".
   */
  public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
    StringBuffer stringBuffer = null;
	if(null != date) {
		long longDate = date.getTime();
		stringBuffer = toAppendTo.append(longDate);
	}
	return stringBuffer;
  }

  public Date parse(String text, ParsePosition pos) {
  	// The whole text is parsed regardless of pos. Non-numeric or empty text throws
  	// NumberFormatException.
  	long longDate = Long.parseLong(text);
  	Date date = new Date(longDate);
  	// the whole text was consumed
  	if(pos != null)
  		pos.setIndex(text.length());
	return date;
  }
}
