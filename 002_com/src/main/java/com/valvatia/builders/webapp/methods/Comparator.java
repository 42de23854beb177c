package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * Comparator
 *	Compares strings as dates, numbers or text.
 */
public abstract class Comparator implements java.util.Comparator {

    public static final String SORTBY_DATE = "Date";
    public static final String SORTBY_NUMBERS = "Numbers";
    public static final String SORTBY_CASEINS = "CaseInsensitive";
    public static final String SORTBY_CASESENS = "CaseSensitive";
    public static final String SORTBY_UNDECIDED = "Undecided";
	
	protected static final int COMPARE_DATE = 0;
	protected static final int COMPARE_NUMBERS = 1;
	protected static final int COMPARE_CASEINS = 2;
	protected static final int COMPARE_CASESENS = 3;
	protected static final int COMPARE_OTHER = -1;
	
	// support for additional sort by types
	private static HashMap additionalSortbyTypes = new HashMap();
	
	// initialize the additional sort by types
	static {
	    try {
	        // Each entry maps a sort type name to a class name. A missing config file leaves the
	        // map empty, and any failure while reading the file is ignored.
	        String configFilePath = BSConfig.getConfigFilePath("comparatorTypes.properties");
	        File configFile = new File(configFilePath);
	        if (configFile.exists()) {
	            Properties props = new Properties();
	            FileInputStream in = new FileInputStream(configFile);
	            try {
	                props.load(in);
	            } finally {
	                in.close();
	            }
	            String key = null;
	            String value = null;
	            Object o = null;
	            
	            for (Enumeration keys=props.keys(); keys.hasMoreElements();) {
	                key = (String)keys.nextElement();
	                value = props.getProperty(key);
	                try {
	                    // An entry whose class cannot be instantiated is skipped, and the
	                    // remaining entries still load.
	                    o = DynamicClassLoader.getClassInstance(value);
	                    if (key != null && o != null) {
	                        additionalSortbyTypes.put(key,o);
	                    }
	                } catch (Exception e) {} // ignore failed items

	            }
	        }
	    } catch (Exception e) {} // ignore
	}
	
	protected int compareType = COMPARE_CASESENS;
	private String altCompareTypeString = null;
	private DateParser dateParser = new DateParser(null);
	// true is regular sorting, false is reverse
	protected boolean ascending;

	public Comparator() {
	    ascending = true;
	}
	
	public Comparator(boolean ascending) {
	    this.ascending = ascending;
	}
	
	/**
	 * Set the explicit date format.
	 */

	public void setDateFormat(String fmt) {
		try {
			// A pattern that SimpleDateFormat rejects is accepted only when it is wrapped in
			// brackets. It then falls back to the default-locale SimpleDateFormat. Any other
			// rejected pattern rethrows the IllegalArgumentException.
			dateParser = new DateParser(new SimpleDateFormat(fmt));
		} catch (IllegalArgumentException badDateFormat) {
			if (fmt == null ||
				fmt.charAt(0) != '[' ||
				fmt.charAt(fmt.length()-1) != ']') {
				throw badDateFormat;
			}
			dateParser = new DateParser(new SimpleDateFormat());
		}
	}

	/**
	 * The first two args are expected to be Strings. As required by the 
	 * Comparator interface, the return value of compare will be an int, 
	 * less than zero to indicate that o1 is less than o2,  equal to zero, 
	 * or greater than zero. 
	 */

	abstract public int compare(Object o1, Object o2);
	
	/**
	 * Convenience method for comparing Strings directly
	 * @return >0 for s1>s2, 0 for s1==s2, <0 for s1<s2
	 * @see java.util.Comparator
	 */

	public int compare(String str1, String str2) {
	    // In ascending order nulls sort before any string. The reversal below also flips them, so
	    // in descending order nulls come last.
	    if (str1 == null) {
	        if (str2 == null) {
	            return 0;
	        }
	        return -1;
	    } else if (str2 == null) {
	        return 1;
	    }
	    
	    int result = 0;
	    
		switch (compareType) {
			case COMPARE_CASEINS:
				result = str1.compareToIgnoreCase(str2); break;
			case COMPARE_CASESENS:
				result = str1.compareTo(str2); break;
			case COMPARE_DATE:
				result = compareDate(str1,str2); break;
			case COMPARE_NUMBERS:
				result = compareNumbers(str1,str2); break;
            default:
                // The name stored by setCompareType selects a CompareTo from the config map; the
                // stored object must be a CompareTo or this cast fails. A name with no entry falls
                // back to case-sensitive order.
                CompareTo compareTo = (CompareTo)additionalSortbyTypes.get(altCompareTypeString);
                if (compareTo != null) {
                    result = compareTo.compareTo(str1, str2);
                } else {
                    result = str1.compareTo(str2); break;
                }
		}
		
		// The reversal applies to every compare type, including custom CompareTo results.
		if (!ascending) {
		    result *= -1;
		}

		return result;
	}
	
	/**
	 * Null means case-sensitive. Any unrecognized name is kept as a custom type and looked up in
	 * the config map at compare time.
	 */
	public void setCompareType(String compareType) {
		if (compareType == null) {
			compareType = SORTBY_CASESENS;
		}
		
		if (compareType.equals(SORTBY_DATE)) 
		{ this.compareType = COMPARE_DATE; }
		else if (compareType.equals(SORTBY_NUMBERS))
		{ this.compareType = COMPARE_NUMBERS; }
		else if (compareType.equals(SORTBY_CASEINS))
		{ this.compareType = COMPARE_CASEINS; }
		else if (compareType.equals(SORTBY_CASESENS))
		{ this.compareType = COMPARE_CASESENS; }
		else {
		    this.compareType = COMPARE_OTHER;
		    this.altCompareTypeString = compareType;
		}
	}

	public String getCompareType() {
		if (compareType == COMPARE_DATE) return SORTBY_DATE;
		if (compareType == COMPARE_NUMBERS) return SORTBY_NUMBERS;
		if (compareType == COMPARE_CASEINS) return SORTBY_CASEINS;
		if (compareType == COMPARE_CASESENS) return SORTBY_CASESENS;
		
		return altCompareTypeString;
	}
	
	private int compareDate(String str1, String str2) {
		long longDate1 = dateParser.parseDate(str1);
		long longDate2 = dateParser.parseDate(str2);
		
		// Only the sign is kept, so the result is always -1, 0 or 1. Unparsable strings parse to
		// 0, so they compare equal to each other and to the epoch instant.
		long diff = longDate1 - longDate2;

		int result = 0;
		if (diff > 0) 
		{ result = 1; }
		else if (diff < 0)
		{ result = -1; }
		
		return result;
	}
	
	private int compareNumbers(String str1, String str2) {
		str1 = str1.trim();
		str2 = str2.trim();
		float float1 = 0;
		float float2 = 0;
		
		// Only the text after the first "$" is kept, e.g. " $1,200.50" becomes "1,200.50".
		int index1 = str1.indexOf("$");
		int index2 = str2.indexOf("$");
		
		//toss leading currency symbols
		if (index1 >= 0) { 
			str1 = str1.substring(index1+1); 
		}
		if ( str2.indexOf("$") >= 0) { 
			str2 = str2.substring(index2+1); 
		}
		
		// The number is parsed with default-locale rules. A string that cannot be parsed counts as
		// 0.
		NumberFormat nf = NumberFormat.getInstance();		
		Number num1 = null;
		Number num2 = null;
		
		try { 
			num1 = nf.parse(str1); 
			// Values go through float, so large values can tie: 16777217 and 16777216 both become
			// 16777216f.
			float1 = num1.floatValue(); 
		} catch (ParseException pe) { }
		
		try {
			num2 = nf.parse(str2);
			float2 = num2.floatValue(); 
		} catch (ParseException pe) { }

		float diff = float1 - float2;

		int result = 0;
		if (diff > 0) 
		{ result = 1; }
		else if (diff < 0)
		{ result = -1; }
		
		return result;
	}

	//Note: DateParser is not a singleton and contains no synchronized code
	protected class DateParser {
		private DateFormat explicitDateFormat;

		/* package private ok */
		DateParser(DateFormat dateFormat) {
			explicitDateFormat = dateFormat;
		}
		
		/**
		 * Formats are tried in this order: explicit format, then Date.parse, then altDateFormats
		 * in array order. The first success wins, and 0 is returned if none match.
		 */
		public long parseDate(String str) {
			Date date = null;
			if (explicitDateFormat != null) {
				date = parseDate(str, explicitDateFormat);
			}
			if (date != null) {
				return date.getTime();
			}
			date = defaultParseDate(str);
			if (date != null) {
				return date.getTime();
			}

			int index = 0;
			while (index < altDateFormats.length) {
				date = parseDate(str, altDateFormats[index]);
				if (date != null) {
					return date.getTime();
				}
				++index;
			}

			return 0;
		}

		private Date parseDate(String str, DateFormat parser) {
			Date date = null;
			try { 
				date = parser.parse(str);
			} catch (ParseException pe) { }
			return date;
		}
	
		private Date defaultParseDate(String str) {
			Date date = null;
			try { 
				date = new Date(Date.parse(str));
			} catch (Exception e) { }
			return date;
		}
	}
	
	/**
	 * These formats are shared by every Comparator. DateFormat instances are not synchronized, so
	 * concurrent parsing through them needs outside coordination.
	 */
	private static final DateFormat schemaDateTime =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateFormat schemaDate =
		new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat schemaTime =
		new SimpleDateFormat("HH:mm:ss");

	private static final DateFormat dateTimeFormat =
		DateFormat.getDateTimeInstance();
	private static final DateFormat dateFormat =
		DateFormat.getDateInstance();
	private static final DateFormat timeFormat =
		DateFormat.getTimeInstance();

	// fallback formats tried in order when parsing dates
	public static DateFormat[] altDateFormats = {
		dateTimeFormat,
		dateFormat,
		timeFormat,
		schemaDate,
		schemaTime,
		schemaDateTime
	};
	
	/**
	 * Set whether the compare should be ascending or descending.
	 * @param ascending true for ascending, false for descending
	 */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
	
    /**
     * Get whether the compare is ascending or descending.
     * @return true for ascending, false for descending
     */
    public boolean isAscending() {
        return ascending;
    }
	
    /**
     * Get the map of additional sort by types. This map 
     * is by string names sent to arbitrary CompareTo classes.
     * These sorting types can be added by editing the
     * comparatorTypes.properties config file.
     * @return the map of sort type names to CompareTo instances
     */
    public static HashMap getAdditionalSortByTypes() {
        // This returns the live shared map, so changes are seen by every Comparator.
        return additionalSortbyTypes;
    }
    
}
