/*
 * Converts form field strings between a readable display form and a machine data form, and checks
 * them against named expressions such as "Required integer", "DateTime" or
 * "RegularExpression(...)". format turns data into display text, translate turns display text back
 * into data, and validate returns whether a value meets an expression, storing a message through
 * setErrorMessage when it does not. Date text goes through parseDateTime, which rewrites a
 * trailing zone word from a static table and then tries a per-instance list of formats, the
 * caller's parser and finally Date.parse. Static initializers read date patterns, a two-digit year
 * cutoff and an optional content filter class from configuration when the class loads, and each
 * constructor installs those defaults. Number parsing and custom number patterns follow the
 * instance locale, which getLocale resolves from the web app on first use and caches.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pageautomation.content.ContentFilter;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.methods.FieldFormatterTranslationError;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.methods.InternationalizedInputFieldFormatter;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * StandardFormatter: This class provides formatting for two string: display
 * strings and data strings. Display strings are strings that will appear on a
 * JSP. They tend to be formatted to be readable. Data Strings are formatted to
 * be machine readable.
 *
 * The type of formatting will vary based on the reserved strings listed below.
 */
public class StandardFormatter implements IInputFieldFormatter,InternationalizedInputFieldFormatter
{
    //----------------------------------
    // Configuration property names
    private static final String VALVATIA_CONTENT_FILTER_CLASS =
        "valvatia.contentFilter.class";
    /**
     * The map returned for this prefix is copied entry by entry into the time-zone table after the
     * built-in entries, so a configured key replaces a built-in replacement for the same word.
     */
    private static final String VALVATIA_TIMEZONE_TRANSLATE =
        "valvatia.timezone.translate.";

    /**
     * Holds the last failure message set by validate and its helpers; validate never clears it, so
     * a successful call leaves any earlier message in place.
     */
    protected String errorMessage = null;
    /**
     * getWebAppAccess uses this when set; when it is null the top of CurrentWebAppAccessStack is
     * used instead, and that web app decides the locale.
     */
    protected WebAppAccess webApp = null;
    /**
     * Cached by getLocale on first use; after that, a change of web app does not change this
     * instance's locale unless setLocale is called.
     */
    protected Locale locale = null;

    /**
     * Expression keys compared with equals in format, translate and validate, so callers must pass
     * them with exactly this spelling and case; only setFormatString compares them ignoring case.
     */
    public static final String BOOLEAN = "Boolean";
    public static final String DATETIME = "DateTime";
    public static final String DATEONLY = "Date Only";
    public static final String TIMEONLY = "Time Only";
    public static final String STRING = "String";
    public static final String INTEGER = "integer";
    public static final String FLOATINGPOINT = "Floating Point Number";
    public static final String LONG = "long";
    public static final String BYTE = "byte";

    /**
     * Operators read after the "Compare Date " prefix; since validate matches them with
     * startsWith, the two-character forms must be tested before ">" and "<".
     */
    public static final String EXP_GT = ">";
    public static final String EXP_GE = ">=";
    public static final String EXP_EQ = "=";
    public static final String EXP_LT = "<";
    public static final String EXP_LE = "<=";
    /**
     * Completes a comparison expression such as "Compare Date >= today"; validate looks only at
     * the leading operator and always compares with the current day.
     */
    public static final String TODAY = " today";

    // Translate
    public static final String CREDITCARD = "Credit Card";
    /**
     * Both suffixes begin with a space because format and translate pass everything after "Credit
     * Card" to formatCard or translateCard, which compare it with these constants.
     */
    public static final String CARD4x4 = " ####-####-####-####";
    public static final String CARD_NODASH = " 16 digits";
    /**
     * Blank-becomes-zero translate expressions: translate turns an empty trimmed value into "0"
     * (or "0.0" for the strict floating form) before converting, so a blank field is not left
     * empty.
     */
    public static final String INTEGER_BBZ = INTEGER
        + " - blank becomes zero";
    public static final String FLOATINGPOINT_BBZ =
        "Floating Point - blank becomes zero";
    public static final String STRICT_INTEGER_BBZ =
        "Strict integer - blank becomes zero";
    public static final String STRICT_FLOATINGPOINT_BBZ =
        "Strict Floating Point - blank becomes zero";

    // Validate
    public static final String PREFIX_OPTIONAL = "Optional ";
    /**
     * The standard branch of validate removes exactly nine characters, which is the length of both
     * "Required " and "Optional ", so any new prefix must also be nine characters.
     */
    public static final String PREFIX_REQUIRED = "Required ";
    /**
     * Completes "Required Date(FormatString)"; the text inside the parentheses is the date pattern
     * the value must parse with.
     */
    public static final String SUFFIX_FORMAT_STRING = "FormatString)";
    /**
     * Checked in validate before the nine-character prefix stripping, so comparison expressions
     * never reach the standard type branches.
     */
    public static final String PREFIX_ISDATE = "Compare Date ";

    /**
     * getArgument takes the text between the first '(' and the last ')', so the regular expression
     * itself may contain parentheses.
     */
    public static final String REGULAR_EXPRESSION = "RegularExpression(RegExString)";
    public static final String REGULAR_EXPRESSION_PREFIX = "RegularExpression(";

    // Validate + Format
    public static final String NUMBER_FORMAT = "NumberFormat(FormatString)";
    /**
     * The argument is a number pattern applied in the instance locale, e.g.
     * "NumberFormat(#,##0.00)".
     */
    public static final String NUMBER_FORMAT_PREFIX = "NumberFormat(";
    /**
     * The argument is a date pattern; the value is parsed like a DateTime value and written with a
     * non-lenient format built from the argument.
     */
    public static final String DATETIME_FORMAT = "DateTimeFormat(FormatString)";
    public static final String DATETIME_FORMAT_PREFIX = "DateTimeFormat(";

    /**
     * The argument has the form "dataPattern$displayPattern", and either side may be the word long
     * to mean epoch milliseconds.
     */
    public static final String FORMAT_DATA_DISPLAY_PREFIX = "Format(";
    public static final String TRANSLATE_DATA_DISPLAY_PREFIX = "Translate(";
    /**
     * Used after "Required " or "Optional "; the date pattern to check against is the argument in
     * the parentheses.
     */
    public static final String VALIDATE_DATA_DISPLAY = "Date(";
    public static final String DATA_DISPLAY = "Data$Display)";

    /**
     * These expressions delegate to the configured content filter; with no filter class configured
     * they return the value unchanged.
     */
    public static final String CONTENT_FILTER_FORMAT = "ContentFilterFormat";
    public static final String CONTENT_FILTER_TRANSLATE =
        "ContentFilterTranslate";


    // ERRORS
    public static final String ERROR_REQUIRED =
        PageAutomationRuntime.REQUIRED_MESSAGE;
    /**
     * Bundle messages loaded once with the class; each instance starts with them and the setters
     * above replace them per instance.
     */
    public static final String ERROR_BOOLEAN =
        Res.getString("Not_recognized_as_a");
    public static final String ERROR_INTEGER =
        Res.getString("Not_recognized_as_an");
    public static final String ERROR_FLOATINGPOINT =
        Res.getString("Not_recognized_as_a1");
    public static final String ERROR_DATETIME =
        Res.getString("Not_recognized_as_a2");
    public static final String ERROR_BYTE =
        Res.getString("Not_recognized_as_a_byte");
    public static final String ERROR_LONG =
        Res.getString("Not_recognized_as_a_long");
    public static final String ERROR_DATECOMPARE =
        Res.getString("Date_failed_comparison");

    // Localized display names

    public static final String T_BOOLEAN =
        Res.getString("StandardFormatter.0");
    public static final String T_DATETIME =
        Res.getString("StandardFormatter.1");
    public static final String T_DATEONLY =
        Res.getString("StandardFormatter.2");
    public static final String T_TIMEONLY =
        Res.getString("StandardFormatter.3");
    public static final String T_STRING =
        Res.getString("StandardFormatter.4");
    public static final String T_INTEGER =
        Res.getString("StandardFormatter.5");
    public static final String T_FLOATINGPOINT =
        Res.getString("StandardFormatter.6");
    public static final String T_LONG =
        Res.getString("StandardFormatter.7");
    public static final String T_BYTE =
        Res.getString("StandardFormatter.8");


    /**
     * Localized labels for the comparison expressions; the i18n validate array pairs them with the
     * keys by position.
     */
    public static final String T_DATE_EXP_GT =
        Res.getString("StandardFormatter.9");
    public static final String T_DATE_EXP_GE =
        Res.getString("StandardFormatter.10");
    public static final String T_DATE_EXP_EQ =
        Res.getString("StandardFormatter.11");
    public static final String T_DATE_EXP_LT =
        Res.getString("StandardFormatter.12");
    public static final String T_DATE_EXP_LE =
        Res.getString("StandardFormatter.13");


    // Translate
    public static final String T_CREDITCARD_CARD4x4 =
        Res.getString("StandardFormatter.14");
    public static final String T_CREDITCARD_NODASH =
        Res.getString("StandardFormatter.15");
    public static final String T_INTEGER_BBZ =
        Res.getString("StandardFormatter.16");
    public static final String T_FLOATINGPOINT_BBZ =
        Res.getString("StandardFormatter.17");
    public static final String T_STRICT_INTEGER_BBZ =
        Res.getString("StandardFormatter.26");
    public static final String T_STRICT_FLOATINGPOINT_BBZ =
        Res.getString("StandardFormatter.27");

    // Validate
    public static final String T_PREFIX_OPTIONAL =
        Res.getString("StandardFormatter.18");
    public static final String T_PREFIX_REQUIRED =
        Res.getString("StandardFormatter.19");


    public static final String T_REGULAR_EXPRESSION =
        Res.getString("StandardFormatter.20");

    // Validate + Format

    public static final String T_NUMBER_FORMAT =
        Res.getString("StandardFormatter.21");
    public static final String T_DATETIME_FORMAT =
        Res.getString("StandardFormatter.22");
    public static final String T_FORMAT_DATA_DISPLAY =
        Res.getString("StandardFormatter.23");
    public static final String T_TRANSLATE_DATA_DISPLAY =
        Res.getString("StandardFormatter.24");
    public static final String T_VALIDATE_DATA_DISPLAY =
        Res.getString("StandardFormatter.25");

    /**
     * Fills a localized type label into a localized prefix template through StringUtil.printf,
     * giving the readable label for a Required or Optional validate key.
     */
    protected static String p(String fmt, String type) {
        return com.valvatia.util.StringUtil.printf(fmt, type);
    }

    //////////////////////////////////////////////////////////////
    // InputFieldFormatter interface methods
    //////////////////////////////////////////////////////////////

    public void setErrorMessage(String msg) {
        errorMessage = msg;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * A web app set here takes precedence in getWebAppAccess, but setting it after getLocale has
     * run does not reset the cached locale.
     */
    public void setWebAppAccess(WebAppAccess webApp) {
        this.webApp = webApp;
    }

    public void setTranslateSuccessFlag(boolean value) {

    }

    public boolean getTranslateSuccessFlag() {
        return true;
    }

    /**
     * Returns the shared static map itself, so a caller's change is seen by every instance;
     * entries are sorted by key since makeMap builds a TreeMap.
     */
    public Map getFormatExpressionMap() {
        return formatExpressionMap;
    }
    public Map getTranslateExpressionMap() {
        return translateExpressionMap;
    }
    public Map getValidateExpressionMap() {
        return validateExpressionMap;
    }

    // Lists
    public List getFormatExpressionList() {
        return null;
    }
    public List getTranslateExpressionList() {
        return null;
    }
    public List getValidateExpressionList() {
        return null;
    }

    /**
     * Message stored when a non-optional expression gets an empty or blank value.
     */
    public void setRequiredFieldErrorMessage(String message) {
        requiredFieldErrorMessage = message;
    }

    public String getRequiredFieldErrorMessage() {
        return requiredFieldErrorMessage;
    }

    public void setBooleanErrorMessage(String message) {
        booleanErrorMessage = message;
    }

    public void setIntegerErrorMessage(String message) {
        integerErrorMessage = message;
    }

    public void setFloatingPointErrorMessage(String message) {
        floatingPointErrorMessage = message;
    }

    public void setDateTimeErrorMessage(String message) {
        dateTimeErrorMessage = message;
    }

    public void setLongErrorMessage(String message) {
        longErrorMessage = message;
    }

    public void setByteErrorMessage(String message) {
        byteErrorMessage = message;
    }

    public void setDateCompareErrorMessage(String message) {
        dateCompareErrorMessage = message;
    }

    /**
     * Reassigned on each data/display or date-pattern call to the pattern in use; they carry no
     * configuration between calls.
     */
    protected SimpleDateFormat dataFormat = null;
    protected SimpleDateFormat displayFormat = null;
    /**
     * Display formats for DateTime, Date Only and Time Only: format writes with them, while
     * translate and validate use them as the parser after the shared list.
     */
    protected DateFormat dateTimeFormat = null;
    protected DateFormat dateOnlyFormat = null;
    protected DateFormat timeFormat = null;
    /**
     * Builds a format from a configured pattern: null or empty gives null so the caller can fall
     * back, the word long gives LongDateFormat, and anything else a lenient SimpleDateFormat,
     * whose constructor throws IllegalArgumentException on an invalid pattern during class
     * initialization.
     */
    private static DateFormat testFormat(String formatString) {
        DateFormat df = null;
        if (formatString != null && formatString.length() != 0) {
            if (formatString.equals("long")) {
                df = new LongDateFormat();
            } else {
                df = new SimpleDateFormat(formatString);
            }
        }
        return df;
    }
    /**
     * Configured display formats; when a property is missing they stay null and the constructor
     * leaves the matching instance format null, except Date Only, which falls back to yyyy-MM-dd.
     */
    protected static DateFormat defaultDateTimeFormat = null;
    protected static DateFormat defaultDateOnlyFormat = null;
    protected static DateFormat defaultTimeFormat = null;
    /**
     * Static formats shared by all instances, so parseDateTime locks each one while parsing; the
     * constructor puts them into every instance's search list.
     */
    protected static DateFormat databaseDateTime =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static DateFormat dominoDateTime =
        new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a z");
    protected static DateFormat dominoDateTime24 =
        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
    protected static DateFormat sapDate = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Data-side formats: format parses with them and translate writes with them. The constructor
     * overwrites these static fields with the configured defaults, which fall back to these same
     * objects.
     */
    protected static DateFormat schemaDateTime = new SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss");
    protected static DateFormat schemaDate = new SimpleDateFormat("yyyy-MM-dd");
    protected static DateFormat schemaTime = new SimpleDateFormat("HH:mm:ss");
    //  Defaults read from the configuration properties
    protected static DateFormat defaultSchemaDateTime = null;
    protected static DateFormat defaultSchemaDate = null;
    protected static DateFormat defaultSchemaTime = null;

    /**
     * Writes translated numbers with no grouping and only as many fraction digits as needed, e.g.
     * 3.0 becomes "3" and 1234.5 becomes "1234.5"; being shared, it is locked while formatting.
     */
    protected static NumberFormat dataNumberFormat =
        new DecimalFormat("#.##################");

    /**
     * Searched front to back by parseDateTime; addFormat inserts at the front, so the most
     * recently added format is tried first.
     */
    protected Vector formatList = new Vector();

    /**
     * Built once in the static block from parallel key and label arrays and shared by all
     * instances.
     */
    protected static Map formatExpressionMap = null;
    protected static Map translateExpressionMap = null;
    protected static Map validateExpressionMap = null;

    /**
     * makeMap pairs keys with labels by index, so an entry added to a key array must go at the
     * same position in its i18n array or every later label shifts.
     */
    private static final String formatExpressions[] = { BOOLEAN, DATETIME,
        DATEONLY, TIMEONLY, NUMBER_FORMAT, DATETIME_FORMAT,
        FORMAT_DATA_DISPLAY_PREFIX + DATA_DISPLAY, CREDITCARD + CARD4x4 };
    private static final String i18n_formatExpressions[] = { T_BOOLEAN,
        T_DATETIME, T_DATEONLY, T_TIMEONLY, T_NUMBER_FORMAT,
        T_DATETIME_FORMAT, T_FORMAT_DATA_DISPLAY, T_CREDITCARD_CARD4x4, };

    /**
     * Ten keys paired by position with the ten labels that follow.
     */
    private static final String translateExpressions[] = { BOOLEAN, DATETIME,
        DATEONLY, TIMEONLY, INTEGER_BBZ, FLOATINGPOINT_BBZ,
        STRICT_INTEGER_BBZ, STRICT_FLOATINGPOINT_BBZ,
        TRANSLATE_DATA_DISPLAY_PREFIX + DATA_DISPLAY, CREDITCARD + CARD_NODASH };
    private static final String i18n_translateExpressions[] = { T_BOOLEAN,
        T_DATETIME, T_DATEONLY, T_TIMEONLY, T_INTEGER_BBZ, T_FLOATINGPOINT_BBZ, T_STRICT_INTEGER_BBZ,
        T_STRICT_FLOATINGPOINT_BBZ, T_TRANSLATE_DATA_DISPLAY, T_CREDITCARD_NODASH, };

    /**
     * Twenty-three keys paired by position with the twenty-three labels in the i18n array below.
     */
    private static final String validateExpressions[] = {
        PREFIX_REQUIRED + STRING, PREFIX_REQUIRED + BOOLEAN,
        PREFIX_REQUIRED + INTEGER, PREFIX_REQUIRED + FLOATINGPOINT,
        PREFIX_REQUIRED + DATETIME, PREFIX_REQUIRED + DATEONLY,
        PREFIX_REQUIRED + TIMEONLY, PREFIX_REQUIRED + BYTE,
        PREFIX_REQUIRED + LONG, PREFIX_REQUIRED + VALIDATE_DATA_DISPLAY
            + SUFFIX_FORMAT_STRING, PREFIX_OPTIONAL + BOOLEAN,
        PREFIX_OPTIONAL + INTEGER, PREFIX_OPTIONAL + FLOATINGPOINT,
        PREFIX_OPTIONAL + DATETIME, PREFIX_OPTIONAL + DATEONLY,
        PREFIX_OPTIONAL + TIMEONLY, REGULAR_EXPRESSION,
        PREFIX_OPTIONAL + VALIDATE_DATA_DISPLAY + SUFFIX_FORMAT_STRING,
        PREFIX_ISDATE + EXP_GT + TODAY, PREFIX_ISDATE + EXP_GE + TODAY,
        PREFIX_ISDATE + EXP_EQ + TODAY, PREFIX_ISDATE + EXP_LE + TODAY,
        PREFIX_ISDATE + EXP_LT + TODAY, };

    /**
     * Required and Optional labels are built by p from the localized prefix and type; the regular
     * expression and comparison labels are used as they are.
     */
    private static final String i18n_validateExpressions[] = {
        p(T_PREFIX_REQUIRED, T_STRING), p(T_PREFIX_REQUIRED, T_BOOLEAN),
        p(T_PREFIX_REQUIRED, T_INTEGER), p(T_PREFIX_REQUIRED, T_FLOATINGPOINT),
        p(T_PREFIX_REQUIRED, T_DATETIME), p(T_PREFIX_REQUIRED, T_DATEONLY),
        p(T_PREFIX_REQUIRED, T_TIMEONLY), p(T_PREFIX_REQUIRED, T_BYTE),
        p(T_PREFIX_REQUIRED, T_LONG),
        p(T_PREFIX_REQUIRED, T_VALIDATE_DATA_DISPLAY),
        p(T_PREFIX_OPTIONAL, T_BOOLEAN), p(T_PREFIX_OPTIONAL, T_INTEGER),
        p(T_PREFIX_OPTIONAL, T_FLOATINGPOINT),
        p(T_PREFIX_OPTIONAL, T_DATETIME), p(T_PREFIX_OPTIONAL, T_DATEONLY),
        p(T_PREFIX_OPTIONAL, T_TIMEONLY), T_REGULAR_EXPRESSION, p(
            T_PREFIX_OPTIONAL, T_VALIDATE_DATA_DISPLAY),
        T_DATE_EXP_GT, T_DATE_EXP_GE, T_DATE_EXP_EQ,
        T_DATE_EXP_LE, T_DATE_EXP_LT, };

    // build the maps
    static {
        // Static initializers run in textual order, so this block must stay after the arrays
        // above; moved earlier, it would pass null arrays to makeMap.
        formatExpressionMap =
            makeMap(formatExpressions, i18n_formatExpressions);
        translateExpressionMap =
            makeMap(translateExpressions, i18n_translateExpressions);
        validateExpressionMap =
            makeMap(validateExpressions, i18n_validateExpressions);
    }

    /**
     * Maps each key to the label at the same index, or to the key itself when the label array is
     * shorter; a repeated key keeps the last label.
     */
    protected static Map makeMap(String actual[], String readable[]) {
        Map result = new TreeMap();
        for (int i = 0; i < actual.length; i++) {
            String r = actual[i];
            if (readable.length > i) r = readable[i];
            result.put(actual[i], r);
        }
        return result;
    }

    /**
     * Null, empty or "[The Server's Default]" gives a SimpleDateFormat with the default locale's
     * pattern; any other pattern gives a non-lenient format and throws IllegalArgumentException if
     * invalid. An unrecognized which value builds a format and stores nothing.
     */
    public void setFormatString(String which, String pattern) {
        DateFormat format = null;
        if ((pattern == null) || (pattern.length() == 0)
            || pattern.equals("[The Server's Default]")) {
            format = new SimpleDateFormat();
        } else {

            if (!pattern.equals("")) {
                format = getSimpleDateFormat(pattern);

            }
        }

        if (DATETIME.equalsIgnoreCase(which)) {
            dateTimeFormat = format;
        } else if (DATEONLY.equalsIgnoreCase(which)) {
            dateOnlyFormat = format;
        } else if (TIMEONLY.equalsIgnoreCase(which)) {
            timeFormat = format;
        }
    }

    /**
     * Purpose: Format a value according to a format expression (e.g., a
     * date or boolean expression). Input: value, and the format expression
     * Return: a string equivalent of the passed in value, formatted to be
     * more readable.
     *
     */
    public String format(String value, String expression) {
        // Trimming first keeps surrounding spaces from defeating Boolean matching, date parsing
        // and the unchanged-value checks below.
        if (value != null)
        	value = value.trim();
    	
        String result = null;

        // Only true in any case or 1 becomes "true"; everything else, null included, becomes
        // "false".
        if (BOOLEAN.equals(expression)) {
            if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                result = "true";
            } else {
                result = "false";
            }

            // Date Strings


        } else if (value != null && DATETIME.equals(expression)) {
            // Parses with the instance list, then schemaDateTime, and writes with dateTimeFormat;
            // when dateTimeFormat is null formatDateTime returns the value unchanged.
            result =
                formatDateTime(value, schemaDateTime,dateTimeFormat);
        } else if (value != null && DATEONLY.equals(expression)) {
            // A full date-time is tried first so a data value that carries a time still formats as
            // a date.
            result =
                formatDateTime(value,
                    schemaDateTime,dateOnlyFormat);
            // Unchanged value means it did not parse as a date-time; try the date schema
            if (value.equals(result)) {
                result = formatDateTime(value, schemaDate,dateOnlyFormat);
            }
        } else if (value != null && TIMEONLY.equals(expression)) {
            // Time Only falls back to HH:mm:ss on first use and keeps it on this instance for
            // later calls.
            if (timeFormat == null) timeFormat = getSimpleDateFormat("HH:mm:ss");
            result =
                formatDateTime(value, schemaDateTime,timeFormat);
            // Unchanged value means it did not parse as a date-time; try the time schema
            if (value.equals(result)) {
                result = formatDateTime(value, schemaTime,timeFormat);
            }
        }
        // Numeric Strings
        else if (value != null && expression.startsWith(CREDITCARD)) {
            // Passes the suffix after "Credit Card", e.g. " ####-####-####-####", so formatCard
            // can choose the grouping.
            result = formatCard(value, expression
                .substring(CREDITCARD.length()));
        } else if (value != null && expression.startsWith(NUMBER_FORMAT_PREFIX)) {
            // E.g. value "1234.5" with "NumberFormat(#,##0.00)" gives "1,234.50" in an English
            // locale; this branch comes before the empty-argument check, so "NumberFormat()" still
            // builds a format.
            result = formatNumber(value, getDecimalFormatInstance(getArgument(expression)));
        } else if (getArgument(expression).equals("")) {
            result = value;
        } else if (value != null && expression.startsWith(DATETIME_FORMAT_PREFIX)) {
            result =
                formatDateTime(value, schemaDateTime, getSimpleDateFormat(getArgument(expression)));
        }
        // Dynamic Behavior
        else if (value != null && expression.startsWith(FORMAT_DATA_DISPLAY_PREFIX)) {
            // Reads the value with the data pattern and writes it with the display pattern of the
            // argument.
            result = formatDataDisplay(value, getArgument(expression));
        }
        else if (value != null && contentFilter != null &&
                 CONTENT_FILTER_FORMAT.equals(expression)) {
            result = contentFilter.format(value);
        }

        // Default - Error in constructing a result, just return the incoming
        // string
        if (result == null || result.equals("")) result = value;
        return result;
    }

    ///////////////////// Formatting //////////////////////////////////////
    public StandardFormatter() {
        // Each call inserts at the front, so afterwards parseDateTime tries yyyy-MM-dd HH:mm:ss
        // first, then the two dd/MM/yyyy zone formats (12-hour before 24-hour), and yyyy-MM-dd
        // last.
        addFormat(sapDate);
        addFormat(dominoDateTime24);
        addFormat(dominoDateTime);
        addFormat(databaseDateTime);

        //	Set the defaults from the properties, if they exist.
        schemaDateTime = defaultSchemaDateTime;
        // These replace the shared static data formats with the configured defaults, which always
        // hold either a configured pattern or the built-in one; the instance display formats stay
        // null when not configured.
        dateTimeFormat = defaultDateTimeFormat;

        schemaDate = defaultSchemaDate;
        dateOnlyFormat = defaultDateOnlyFormat;

        schemaTime = defaultSchemaTime;
        timeFormat = defaultTimeFormat;

        // Date Only is the one display format with a built-in fallback, so format and translate
        // always have a Date Only pattern.
        if (dateOnlyFormat == null) dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

	/**
	 * Built once by the static block below and read by timeZoneTranslate to replace the last word
	 * of a date string.
	 */
	private static Map timeZoneTranslator ;

	/**
	 * Both maps key on an expression's quoted type name, or its quoted text up to and including
	 * '(', and are read by addPrefix.
	 */
	private static Map requiredPrefixMap ;
	private static Map optionalPrefixMap ;
	/**
	 * Stored in the optional map so addPrefix can tell an explicit null result from a missing key;
	 * addPrefix compares by reference, which holds because the map stores this same constant.
	 */
	private static final String SPECIAL_NULL_VALUE = "NULL_THIS_OUT";

	//
	////////////////////////////////////
	//
	static {
		//
		// construct the time zone translation map
		//
		Map t = new HashMap();
		// Built-in replacements applied to the last word of a date string before any parser sees
		// it; several keys share one replacement.
		t.put("WEDT", "WEST");
		t.put("MEZ", "CET");
		t.put("CEDT", "CEST");
		t.put("MESZ", "CEST");
		t.put("EEDT", "EEST");
		t.put("HNT", "NST");
		t.put("HAT", "NDT");
		t.put("HNA", "AST");
		t.put("HAA", "ADT");
		t.put("HNE", "EST");
		t.put("HAE", "EDT");
		t.put("HNC", "CST");
		t.put("HAC", "CDT");
		t.put("HNR", "MST");
		t.put("HAR", "MDT");
		t.put("HNP", "PST");
		t.put("HAP", "PDT");
		t.put("HNY", "AKST");
		t.put("HAY", "AKDT");
		t.put("AEST", "ChST");
		t.put("AEDT", "SBT");
		t.put("AWST", "SGT");
		t.put("ZW12", "MHT");
		t.put("YST", "AKST");
		t.put("YDT", "AKDT");
		t.put("ZW3", "ART");
		t.put("ZW2", "GST");
		t.put("YW2", "AZOT");
		t.put("ZW1", "AZOT");
		t.put("YW1", "GMT");
		t.put("ZE2", "EET");
		t.put("ZE3", "MSK");
		t.put("ZE3B", "IRT");
		t.put("ZE4", "GST");
		t.put("ZE4B", "AFT");
		t.put("ZE5", "PKT");
		t.put("LET", "BDT");
		t.put("ZE6", "BDT");
		t.put("ZE7", "ICT");
		t.put("ZE8", "SGT");
		t.put("ZE9", "JST");
		t.put("ZE10", "ChST");
		t.put("ZE11", "SBT");
		t.put("ZE12", "FJT");
		t.put("ZE13", "NZDT");

		// Allow the user to define their own timezone translates
		Map    map      = BSConfig.getPropertiesList(VALVATIA_TIMEZONE_TRANSLATE);
		// Configured entries go in after the built-in ones, so they override on an equal key.
		Iterator iter = map.entrySet().iterator();
		while( iter.hasNext() ) {
		  Map.Entry entry = (Map.Entry)iter.next();
		  String from = (String) entry.getKey();
		  t.put(from, entry.getValue());
		}
		timeZoneTranslator = t;

		//
		//	construct the required prefixes map
		//
		Map map1 = new HashMap();
		// Keys include the double quotes, so addPrefix expects quoted expressions, e.g.
		// "\"integer\"" becomes "\"Required integer\"".
		map1.put("\"String\"", "\"Required String\"");
		map1.put("\"Boolean\"", "\"Required Boolean\"");
		map1.put("\"integer\"", "\"Required integer\"");
		map1.put("\"Floating Point Number\"", "\"Required Floating Point Number\"");
		map1.put("\"DateTime\"", "\"Required DateTime\"");
		map1.put("\"Date Only\"", "\"Required Date Only\"");
		map1.put("\"Time Only\"", "\"Required Time Only\"");
		// Looked up by the text up to and including '(', after which addPrefix appends the rest of
		// the expression.
		map1.put("\"Date(", "\"Required Date(");
		requiredPrefixMap = map1;

		//
		//	construct the optional prefixes map
		//
		Map map2 = new HashMap();
		// An optional String has no expression, so this marker makes addPrefix return null.
		map2.put("\"String\"", SPECIAL_NULL_VALUE);
		map2.put("\"Boolean\"", "\"Optional Boolean\"");
		map2.put("\"integer\"", "\"Optional integer\"");
		map2.put("\"Floating Point Number\"", "\"Optional Floating Point Number\"");
		map2.put("\"DateTime\"", "\"Optional DateTime\"");
		map2.put("\"Date Only\"", "\"Optional Date Only\"");
		map2.put("\"Time Only\"", "\"Optional Time Only\"");
		map2.put("\"Date(", "\"Optional Date(");
		optionalPrefixMap = map2;
	}


    /**
     * Per-instance messages starting from the bundle defaults; validate stores the matching one on
     * failure.
     */
    protected String requiredFieldErrorMessage = ERROR_REQUIRED;
    protected String booleanErrorMessage = ERROR_BOOLEAN;
    protected String integerErrorMessage = ERROR_INTEGER;
    protected String floatingPointErrorMessage = ERROR_FLOATINGPOINT;
    protected String dateTimeErrorMessage = ERROR_DATETIME;
    protected String byteErrorMessage = ERROR_BYTE;
    protected String longErrorMessage = ERROR_LONG;
    protected String dateCompareErrorMessage = ERROR_DATECOMPARE;

    //#################################
    // Formatting

    public void addFormat(String format) {
        // Builds a non-lenient format from the pattern and puts it at the front of the search
        // list; an invalid pattern is ignored and the list is left as it was.
        try {
            DateFormat df = getSimpleDateFormat(format);
            addFormat(df);
        } catch (Exception ex) {
        }
    }

    public void addFormat(DateFormat format) {
        // Index zero makes the newest format the first one tried, ahead of the constructor's
        // built-in formats.
        formatList.insertElementAt(format, 0);
    }


    /**
     * Returns null for null or empty input; otherwise tries each format in formatList, then the
     * caller's parser, then Date.parse, stopping at the first success and swallowing every
     * failure.
     */
    Date parseDateTime(String value,DateFormat parser) {
        Date date = null;
        if (value != null && value.length() != 0) {
            // Rewrites the trailing zone word first, so every parser below sees the translated
            // text.
            value = timeZoneTranslate(value);
            DateFormat dateFormat = null;
            Iterator iter = formatList.iterator();
            while (date == null && iter.hasNext()) {
                // traverse all of the date formats until one succeeds
                dateFormat = (DateFormat) iter.next();

                // DateFormat is not thread-safe, so parse while holding its lock
                if (dateFormat != null) {
                    synchronized (dateFormat) {
                        try {
                            date = dateFormat.parse(value);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            // The caller's parser runs only after the whole list fails, so a list format that
            // accepts the value wins even if the caller's pattern would read it differently.
            if (date == null && parser != null) {
                synchronized(parser) {
                    try {
                        date = parser.parse(value);
                    } catch (Exception ex) {
                    }
                }
            }

            if (date == null) {
                try {
                    // Last resort: the deprecated Date.parse reads many free-form strings in local
                    // time unless a zone is given, and throws IllegalArgumentException on others,
                    // which is swallowed.
                    date = new Date(Date.parse(value));
                } catch (Exception ex) {
                }
            }
            // Two-digit year adjustment applies whichever parser produced the date.
            date = fixupDate(date);
        }
        return date;
    }

    /**
     * With a positive cutoff, parsed years 0 to 99 are moved up: a year below the cutoff gains 100
     * and setYear adds 1900. E.g. cutoff 50: year 25 is stored through setYear(125), year 75
     * through setYear(75). The date is changed in place and also returned.
     */
    Date fixupDate(Date date)  {
    	if (date != null && yearAdjustCutoff > 0) {
    		int year = date.getYear() + 1900;
    		if (year >= 0 && year < 100) {
    			if (year < yearAdjustCutoff)
    				year = year + 100;
				date.setYear(year);
			}
    	}
    	return date;
    }

    /**
     * Returns the value unchanged when there is no formatter, the value is empty, or nothing
     * parses it; callers compare the result with the input to detect that.
     */
    String formatDateTime(String value,DateFormat parser,DateFormat formatter) {
        String result = value;
        Date date = null;
        if (formatter == null || value == null || value.length() == 0) return result;
        date = parseDateTime(value,parser);
        if (date != null) {
            synchronized (formatter) {
                result = formatter.format(date);
            }
        }
        return result;
    }

    /**
     * Returns the input unchanged for a null formatter, empty text or text no parser reads.
     * Leading characters other than digits, '-', '.' and ',' are dropped first, e.g. "$1,234.50"
     * becomes "1,234.50".
     */
    String formatNumber(String value, NumberFormat formatter) {
        String result = value;
        if (formatter == null || value == null || value.length() == 0) return result;
        value = value.trim();
        while (value.length() > 0 && !Character.isDigit(value.charAt(0))
            && value.charAt(0) != '-' && value.charAt(0) != '.'
            && value.charAt(0) != ',') {
            value = value.substring(1);
        }
        if (value.length() == 0) return result;

        // When both separators are present, the one that comes first is
        // treated as a grouping separator and removed.
        int comma = value.indexOf(',');
        int period = value.indexOf('.');
        // Positions must be above zero, so a separator in the first character does not count; e.g.
        // "1.234,5" has its period first, the periods are removed giving "1234,5", and parseNumber
        // then reads it in the instance locale.
        if (comma > 0 && period > 0) {
            if (comma < period) {
                value = StringUtil.replace(value, ",", "");
            } else {
                value = StringUtil.replace(value, ".", "");
            }
        }

        Number number = null;
        try {
       	    // Double.parseDouble is tried first so a plain machine-style number reads the same in
       	    // every locale; parseNumber ignores trailing text, so "12abc" gives 12.
       	    double dVal = Double.parseDouble(value);
       	    number = new Double(dVal);
        } catch (NumberFormatException ex) {
        	// try getting the appropriate number for the locale
        	try {
        		number = parseNumber(value);
        	} catch (ParseException e) {
        	}
        }
        if (number != null) {
            synchronized (formatter) {
                // formatter may be the shared static dataNumberFormat, hence the lock.
                result = formatter.format(number);
            }
        }
        return result;
    }

    /**
     * Parse a string into a number object and format it. Throws a
     * FieldFormatterTranslationError if the whole string is not a number
     * or the parsed number is not of the expected type.
     */
    private String formatNumberStrict(
    	String value,
		NumberFormat formatter, 
		Class expectedDataType
	)
	{
		// Same prefix stripping and separator handling as formatNumber, but the whole remaining
		// text must parse in the instance locale and match the expected type, otherwise
		// FieldFormatterTranslationError is thrown.
		String result = value;
    	if (formatter == null || value == null || value.length() == 0) return result;
    	value = value.trim();
    	while (value.length() > 0 && !Character.isDigit(value.charAt(0))
    		&& value.charAt(0) != '-' && value.charAt(0) != '.'
				&& value.charAt(0) != ',') {
			value = value.substring(1);
		}
    	if (value.length() == 0) return result;

		// When both separators are present, the one that comes first is
		// treated as a grouping separator and removed.
		int comma = value.indexOf(',');
		int period = value.indexOf('.');

		if (comma > 0 && period > 0) {
			if (comma < period) {
				value = StringUtil.replace(value, ",", "");
			} else {
				value = StringUtil.replace(value, ".", "");
			}
		}

		// Parsing with a ParsePosition does not throw; the index it leaves shows how much of the
		// text was read.
		ParsePosition parsePosition = new ParsePosition(0);
		NumberFormat parser = getNumberFormatInstance();
		Number number = parser.parse(value, parsePosition);
		
		// if parsePosition returned an unchanged value, or if it returned a value less than 
		// the string length, then something went wrong with the parse.
		if (parsePosition.getIndex() == 0 ||
		    parsePosition.getIndex() < value.length()) {
			String message = Res.getString("StandardFormatter.28");
			throw new FieldFormatterTranslationError(message);
		}

		if (number != null) {
			// A whole value parses to a Long, so for Double it is widened first; for Long, "2.5"
			// parses to a Double and fails the type check, while "2.0" parses to a Long and
			// passes.
			if (expectedDataType == Double.class && number instanceof Long) number = new Double(number.doubleValue());
			if (! expectedDataType.isAssignableFrom(number.getClass())) {
				String message = Res.getString("StandardFormatter.29");
				throw new FieldFormatterTranslationError(message); 
			}
			synchronized (formatter) {
				result = formatter.format(number);
			}
		}
		
		return result;
	}

	/**
	 * Throws ParseException only when nothing at the start can be read; trailing text is ignored.
	 */
	private Number parseNumber (String value)
		throws ParseException
	{
	   	NumberFormat parser = getNumberFormatInstance();
	   	Number number = parser.parse(value);

	   	return number;
	}

	/**
	 * True only when the locale parser reads the entire value as a Long within [min, max]; e.g.
	 * "1,000" in an English locale passes, and "1.5" fails because it parses to a Double.
	 */
	private boolean isWholeNumber(String value, long min, long max) {
		ParsePosition pos = new ParsePosition(0);
		Number number = getNumberFormatInstance().parse(value, pos);
		return number instanceof Long && pos.getIndex() == value.length()
			&& number.longValue() >= min && number.longValue() <= max;
	}

    /** Helper method that strips all characters from a string that are
        in a set of characters to strip. */

    String numberStripChars(String value, String chars) {
        // Joins the tokens between the given characters, removing every one of them, e.g.
        // "1234-5678 9012" with "- " becomes "123456789012".
        StringTokenizer tokenizer = new StringTokenizer(value, chars);

        value = "";
        while ( tokenizer.hasMoreTokens() ) {
            value += tokenizer.nextToken();
        }
        return value;
    }

    /**
     * Strips dashes and spaces, keeps the input when the locale parser cannot read the start of
     * the rest, and for the four-by-four suffix puts a dash after every four characters, e.g.
     * "1234 5678 9012 3456" becomes "1234-5678-9012-3456". Other suffixes return the stripped
     * text.
     */
    String formatCard(String value, String expression) {

        // strip dashes and spaces. If the rest is not a number,
        // return the value unchanged
        String result = numberStripChars(value,"- ");

      	try {
      		NumberFormat parser = getNumberFormatInstance();
      		parser.parse(result);
      	} catch (Exception e) {
      		// just return the value if this is not a complete number
            return value;
       	}
    	if (expression.equals(CARD4x4)) {
    		String v = result;
			result = "";

    		// The last group of one to four characters gets no trailing dash, so ten digits become
    		// groups of 4, 4 and 2.
    		while (v.length() > 4) {
				result += v.substring(0, 4) + "-";
				v = v.substring(4);
    		}
			result += v;
    	}
        return result;
    }

    String formatLong(String value, String expression) {
        return "";
    }

    /**
     * The argument is "data$display": the value is read with the data side and written with the
     * display side, long meaning epoch milliseconds. No separator, a leading '$', a failed parse
     * or a failed write returns the original value, before the zone word rewrite.
     */
    String formatDataDisplay(String value, String dataDisplay) {
        String result = value;
        Date date = null;
        String dataString = "";
        String displayString = "";

        if (value == null || value.length() == 0) return result;
        value = timeZoneTranslate(value);

        int separatorIndex = -1;
        if (dataDisplay != null) {
            dataDisplay = dataDisplay.trim();
            // The separator must sit above position zero, so an empty data pattern is treated as
            // having no separator.
            separatorIndex = dataDisplay.indexOf("$");
        }
        if (separatorIndex > 0) {
            dataString = dataDisplay.substring(0, separatorIndex);
            displayString = dataDisplay.substring(separatorIndex + 1);
            if (dataString.equals("long")) {
                try {
                    long longDate = Long.parseLong(value);
                    date = new Date(longDate);
                } catch (NumberFormatException e) {
                }
            }
            else {
                try {
                    // A new non-lenient format is built on each call, so text that does not fit
                    // the data pattern exactly, such as month 13, fails instead of rolling over;
                    // an invalid pattern is caught like a failed parse.
                    dataFormat = getSimpleDateFormat(dataString);
                    synchronized (dataFormat) {
                        date = dataFormat.parse(value);
                    }
                } catch (Exception ex) {
                }
            }
            if (date != null) {
                // The two-digit year adjustment applies before the date is displayed.
                date = fixupDate(date);
                if (displayString.equals("long")) {
                    result = String.valueOf(date.getTime());
                }
                else {
                    try {
                        displayFormat = getSimpleDateFormat(displayString);
                        synchronized (displayFormat) {
                            result = displayFormat.format(date);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return result;
    }


    /**
     * Inverse of formatDataDisplay: the value is read with the display side and written with the
     * data side, under the same '$' and long rules.
     */
    String translateDataDisplay(String value, String dataDisplay) {
        String result = value;
        Date date = null;
        String dataString = "";
        String displayString = "";

        if (value == null || value.length() == 0) return result;
        value = timeZoneTranslate(value);

        int separatorIndex = -1;
        if (dataDisplay != null) {
            dataDisplay = dataDisplay.trim();
            separatorIndex = dataDisplay.indexOf("$");
        }
        if (separatorIndex > 0) {
            dataString = dataDisplay.substring(0, separatorIndex);
            displayString = dataDisplay.substring(separatorIndex + 1);

            if (displayString.equals("long")) {
                try {
                    long longDate = Long.parseLong(value);
                    date = new Date(longDate);
                } catch (NumberFormatException e) {
                }
            }
            else {
                try {
                    displayFormat = getSimpleDateFormat(displayString);
                    synchronized (displayFormat) {
                        date = displayFormat.parse(value);
                    }
                } catch (ParseException e) {
                }

                // fixupDate returns null unchanged, so a failed parse leaves the original value as
                // the result.
                date = fixupDate(date);
            }
            if (date != null) {
                if (dataString.equals("long")) {
                    result = String.valueOf(date.getTime());
                }
                else {
                    try {
                        dataFormat = getSimpleDateFormat(dataString);
                        synchronized (dataFormat) {
                            result = dataFormat.format(date);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return result;
    }


    //#################################
    // Translation
    public String translate(String value, String expression) {
    	// Blank numeric fields become zero first; any other null or empty value is returned
    	// unchanged, so an empty Boolean stays empty rather than becoming false.
    	String result;
        if (value != null) value = value.trim();

    	// special handling for integer and floating point fields
    	if ("".equals(value)) {
			if (INTEGER_BBZ.equals(expression) ||
				STRICT_INTEGER_BBZ.equals(expression)) {
				value = "0";
			} else if (FLOATINGPOINT_BBZ.equals(expression)) {
				value = "0";
			} else if (STRICT_FLOATINGPOINT_BBZ.equals(expression)) {
				value = "0.0";
			}
		}

    	result = value;
        if (value == null || value.length() == 0) return result;


    	// Accepts true and yes in any case, and 1; everything else becomes "false", and format,
    	// unlike this, does not accept yes.
    	if (BOOLEAN.equals(expression)) {
            result = "false";
            if (value.equalsIgnoreCase("true") || value.equals("1")
                    || value.equalsIgnoreCase("yes")) {
                result = "true";
            }
        } else if (DATETIME.equals(expression)) {
            // Same formatDateTime as format with the roles swapped: the display format is the
            // fallback parser and the data format writes the result.
            result =
                formatDateTime(value,dateTimeFormat,schemaDateTime);
        } else if (DATEONLY.equals(expression)) {
            result =
                formatDateTime(value,dateOnlyFormat,schemaDate);
		} else if (TIMEONLY.equals(expression)) {
		    // HH:MM:SS format
            try {
                // Time.valueOf accepts only hh:mm:ss and throws IllegalArgumentException
                // otherwise, which moves on to the fallbacks.
                Time time = Time.valueOf(value);
                synchronized (schemaTime) {
                    result = schemaTime.format(time);
                }
            } catch (Exception ex) {
                try {
                    // A fixed date prefix lets date-time patterns read a bare time; if the
                    // prefixed text comes back unchanged, the bare value is tried on its own.
                    result = formatDateTime("1/1/01 " + value, dateTimeFormat, schemaTime);
                    if (result.equals("1/1/01 " + value)) {
                        result = formatDateTime(value, dateTimeFormat, schemaTime);
                    }
                } catch (Exception ex1) {
                    result =
                        formatDateTime(value,dateTimeFormat,schemaTime);
                }
            }
		} else if (expression.startsWith(CREDITCARD)) {
	   		// translateCard gets the suffix after "Credit Card"; only " 16 digits" changes the
	   		// value.
	   		result = translateCard(value, expression.substring(CREDITCARD
				.length()));
        } else if (expression.startsWith(TRANSLATE_DATA_DISPLAY_PREFIX)) {
            result = translateDataDisplay(value, getArgument(expression));
        } else if (INTEGER_BBZ.equals(expression)) {
            // Both blank-becomes-zero forms write with dataNumberFormat; text neither parser reads
            // is returned unchanged rather than rejected.
            result = formatNumber(value, dataNumberFormat);
        } else if (FLOATINGPOINT_BBZ.equals(expression)) {
            result = formatNumber(value, dataNumberFormat);
        } else if (STRICT_INTEGER_BBZ.equals(expression)) {
            // Strict forms throw FieldFormatterTranslationError from formatNumberStrict when the
            // text is not entirely a number of the required kind.
            result = formatNumberStrict(value, dataNumberFormat, Long.class);
        } else if (STRICT_FLOATINGPOINT_BBZ.equals(expression)) {
            result = formatNumberStrict(value, dataNumberFormat, Double.class);
        } else if (contentFilter != null &&
                   CONTENT_FILTER_TRANSLATE.equals(expression)) {
            // Without a configured filter this branch is skipped and the trimmed value is
            // returned.
            result = contentFilter.translate(value);
		}

    	return result;
    }

    /**
     * Only the " 16 digits" suffix strips dashes and spaces; no count of digits is checked here.
     */
    String translateCard(String value, String expression) {
		if (expression.equals(" 16 digits")) {

			return numberStripChars(value, "- ");
        }
        return value;
    }


    /**
     * Returns true when the value meets the expression, otherwise stores the matching message. The
     * regular expression case comes before the empty check, so an empty value is judged by the
     * pattern alone.
     */
    public boolean validate(String value, String expression) {
    	if (value != null) value = value.trim();

        boolean result = false;

        /////////////////////////////////////
        // Handle Regular Expressions
        if (expression.startsWith(REGULAR_EXPRESSION_PREFIX)) {
            result = evaluateRegularExpression(value, getArgument(expression));
        }

        /////////////////////////////////////
        // Handle empty values: only optional expressions accept them
    	else if (value == null || value.length() == 0) {
            // Empty or blank input passes only for Optional expressions; e.g. "Required integer"
            // with "  " fails with the required message, and so does any Compare Date expression.
            result = expression.startsWith(PREFIX_OPTIONAL);
            if (!result) setErrorMessage(requiredFieldErrorMessage);
        }

        /////////////////////////////////////////////
        // Handle Dynamic Behavior
        else if (expression.startsWith(PREFIX_ISDATE)) {
            expression = expression.substring(PREFIX_ISDATE.length()).trim();
            Date datetime = null;
            // The date is read with the shared list, then the Date Only display format, then
            // Date.parse.
            datetime = parseDateTime(value,dateOnlyFormat);
            if (datetime == null) {
                result = false;
                setErrorMessage(dateTimeErrorMessage);
                return result;
            }
            Calendar c = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            c.setTime(datetime);
            // Both calendars are cut to midnight so only the calendar day is compared; before
            // means today lies earlier than the value's day.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
            today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
            today.set(Calendar.MILLISECOND, 0);
            boolean equal = today.equals(c);
            boolean before = today.before(c);
            // Two-character operators are tested before ">" and "<" since startsWith(">") also
            // matches ">="; an unknown operator leaves result false.
            if (expression.startsWith(EXP_GE)) {
                result = before || equal;
            }
            else if (expression.startsWith(EXP_GT)) {
                result = before;
            }
            else if (expression.startsWith(EXP_LE)) {
                result = !before;
            }
            else if (expression.startsWith(EXP_LT)) {
                result = !before && !equal;
            }
            else if (expression.startsWith(EXP_EQ)) {
                result = equal;
            }
            if (!result) {
                // The message is the compare message followed by the operator text, e.g. ">=
                // today".
                setErrorMessage(dateCompareErrorMessage + expression);
                return result;
            }
        }
        /////////////////////////////////////////////////////////
        // Standard Case of not an empty string, not dynamic behavior, not
        // regular expression
        else {
            // strip the "Required " / "Optional " prefix
            expression = expression.substring(9);
            // The rest after the nine-character prefix is matched exactly; a type not listed here
            // returns false with no message set.
            if (BOOLEAN.equals(expression)) {
                result =
                    "true".equalsIgnoreCase(value)
                        || "false".equalsIgnoreCase(value)
                        || "1".equals(value) || "0".equals(value);
                if (!result) {
                    setErrorMessage(booleanErrorMessage);
                }
            } else if (STRING.equals(expression)) {
                result = true;
            } else if (INTEGER.equals(expression)) {
            	// Integer.parseInt handles plain text; the locale fallback accepts grouped forms
            	// such as "1,234" in an English locale, as long as the whole value reads as a
            	// whole number in range.
            	try {
            		Integer.parseInt(value);
            		result = true;
                } catch (NumberFormatException ex) {
                	result = isWholeNumber(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
                	if (!result)
                        setErrorMessage(integerErrorMessage);
                }
            } else if (LONG.equals(expression)) {
                try {
                	Long.parseLong(value);
                	result = true;
                } catch (NumberFormatException ex) {
                	result = isWholeNumber(value, Long.MIN_VALUE, Long.MAX_VALUE);
                	if (!result)
                        setErrorMessage(longErrorMessage);
                }
            } else if (BYTE.equals(expression)) {
                try {
                	// The range is -128 to 127, so "200" fails both checks.
                	Byte.parseByte(value);
                	result = true;
                } catch (NumberFormatException ex) {
                	result = isWholeNumber(value, Byte.MIN_VALUE, Byte.MAX_VALUE);
                	if (!result)
                        setErrorMessage(byteErrorMessage);
                }
            } else if (FLOATINGPOINT.equals(expression)) {
                try {
               	    // The locale fallback reads only the start of the text, so a value such as
               	    // "12abc" passes.
               	    Double.parseDouble(value);
               	    result = true;
                } catch (NumberFormatException ex) {
                	try {
                		parseNumber(value);
                		result = true;
                	} catch (ParseException e) {
                    	result = false;
                        setErrorMessage(floatingPointErrorMessage);
                    }
                }
            } else if (DATETIME.equals(expression)) {
                // Only checks that some parser reads the value; the data format is tried after the
                // shared list.
                result = validateDateTime(value,schemaDateTime);
            } else if (DATEONLY.equals(expression)) {
                result = validateDateTime(value, schemaDate);
            } else if (TIMEONLY.equals(expression)) {
                result = validateDateTime(value, schemaTime);
            }
            // Format String.
            else if (expression.startsWith(VALIDATE_DATA_DISPLAY)) {
                String inputString = getArgument(expression);
                try {
                    // Non-lenient parse with the pattern in the parentheses; only ParseException
                    // is caught, so an invalid pattern throws IllegalArgumentException out of
                    // validate.
                    dataFormat = getSimpleDateFormat(inputString);
                    synchronized (dataFormat) {
                        dataFormat.parse(value);
                        result = true;
                    }
                } catch (ParseException ex) {
                    result = false;
                    setErrorMessage(dateTimeErrorMessage);
                }
            }

        }
        return result;
    }

    /**
     * Returns whether parseDateTime reads the value and sets the date-time message when it does
     * not.
     */
    private boolean validateDateTime(String value,DateFormat parser) {
        Date d = parseDateTime(value,parser);
        boolean result;
        if (d == null) {
            result = false;
            setErrorMessage(dateTimeErrorMessage);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Checks whether the whole value matches the regular expression. Sets an
     * error message if it does not match or the expression is not valid.
     */
    protected boolean evaluateRegularExpression(String value,
        String regexExpression) {
        // matches needs the whole value to fit, e.g. [0-9]+ rejects "12a"; a null value is tested
        // as the empty string.
        boolean result = false;
        try {
            Pattern regexp = Pattern.compile(regexExpression);
            result = regexp.matcher(value != null ? value : "").matches();
            if (!result) {
            	String message = StringUtil.printf(Res.getString(
                "StandardFormatter.The_value___{0}___did_not_match_the_regular_expression___{1}__47"),
                value, regexExpression);
              setErrorMessage(message);
            }
        } catch (PatternSyntaxException e) {
            String message = StringUtil.printf(Res.getString(
                "StandardFormatter.The_regular_expression___{0}___is_not_valid_48"),
                regexExpression);
            setErrorMessage(message);
        }

        return result;
    }

    /**
     * E.g. "NumberFormat(#,##0.00)" gives "#,##0.00" and "Format(a(b))" gives "a(b)"; with no such
     * pair the whole expression comes back.
     */
    protected static String getArgument(String expression) {
        int open = expression.indexOf('(');
        int close = expression.lastIndexOf(')');
        if (open >= 0 && close > open) {
            expression = expression.substring(open + 1, close);
        }
        return expression;
    }

    /**
     * Replaces the last space-separated word when it is a table key and otherwise just trims; e.g.
     * a value ending in " MEZ" ends in " CET", and a value with no space is only trimmed.
     */
    private static String timeZoneTranslate(String from) {

        if (from != null) {
        	from = from.trim();
            int index = from.lastIndexOf(' ');

            if (index > 0) {
                String lastWord = from.substring(index + 1);

                Object to = timeZoneTranslator.get(lastWord);

                if (to != null) {
					from = from.substring(0, index + 1) + to;
                }
            }
        }

        return from;
    }

	/**
	 * Looks up the whole expression or, when '(' appears after the first character, its text up to
	 * the '(' with the rest appended. Unknown expressions come back unchanged and the optional
	 * String marker comes back null; e.g. "\"Date(yyyy)\"" with required true gives "\"Required
	 * Date(yyyy)\"".
	 */
	public static String addPrefix (String expression, boolean required) {
		Map map = required ? requiredPrefixMap : optionalPrefixMap;
		String result;
		String lookupValue = expression;
		int pos = lookupValue.indexOf('(');
		if (pos > 0) {
			lookupValue = lookupValue.substring(0, pos + 1);
			result = (String) map.get(lookupValue);
			if (result != null) {
				result = result + expression.substring(pos + 1);
			}
		} else {
			result = (String) map.get(lookupValue);
		}
		if (result == null) {
			result = expression;
		} else if (result == SPECIAL_NULL_VALUE) {
			result = null;
		}
		return result;
	}

	/**
	 * Each call returns a separate non-lenient format, so text like month 13 is rejected; an
	 * invalid pattern throws IllegalArgumentException from the constructor.
	 */
	protected SimpleDateFormat getSimpleDateFormat(String pattern) {
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);

		fmt.setLenient(false);

		return fmt;

	}

	/**
	 * Uses getLocale, which may resolve and cache the locale on first use.
	 */
	protected NumberFormat getNumberFormatInstance()
	{
	   	return NumberFormat.getNumberInstance(getLocale());
	}

	/**
	 * Applies the pattern as a localized pattern first, using the locale's symbols, e.g.
	 * "#.##0,00" in a German locale; if that is rejected a fresh format applies it as a standard
	 * pattern, which may itself throw. A non-DecimalFormat locale format is returned without the
	 * pattern.
	 */
	protected NumberFormat getDecimalFormatInstance( String pattern )
	{
		NumberFormat fmt = getNumberFormatInstance();
		if (! (fmt instanceof DecimalFormat) ) {
			return fmt;
		}
		
		DecimalFormat df = (DecimalFormat)getNumberFormatInstance();

		try {
			df.applyLocalizedPattern(pattern);
		} catch (IllegalArgumentException iae) {
			// Try again with a non-localized pattern
			df = (DecimalFormat) getNumberFormatInstance();
			df.applyPattern(pattern);
		}

		return df;
    }

    //////////////////////////////////////////////////////////////
    // InternationalizedInputFieldFormatter interface methods
    //////////////////////////////////////////////////////////////

	public WebAppAccess getWebAppAccess()
	{
		// Prefers the web app set on this instance and otherwise peeks at the current access
		// stack.
		WebAppAccess webApp = this.webApp;
		if (webApp == null) {
			webApp = CurrentWebAppAccessStack.peek();
		}

		return webApp;
	}

	public void setLocale(Locale locale)
	{
	   	this.locale = locale;
	}

	/**
	 * Resolves the locale once through LocaleSelector and caches it in the field; later calls
	 * return it until setLocale replaces it.
	 */
	public Locale getLocale()
	{
		if (locale != null) {
			return locale;
		}

		WebAppAccess webAppAccess = getWebAppAccess();
		return locale = LocaleSelector.getLocale(webAppAccess);
	}

    //////////////////////////////////////////////////////////////
    // ContentFilter
    //////////////////////////////////////////////////////////////

    private static final ContentFilter contentFilter = getContentFilter();

    /**
     * Runs from the static field initializer while contentFilter is still null, so it loads the
     * configured class once; with no class configured the filter stays null, and a failure to load
     * is rethrown wrapped, failing class initialization.
     */
    private static synchronized ContentFilter getContentFilter() {
        ContentFilter filter = null;
        if (contentFilter == null) {
            String contentFilterClass = BSConfig.getProperty(VALVATIA_CONTENT_FILTER_CLASS);
            if (!StringUtil.isEmpty(contentFilterClass)) {
                try {
                    filter = (ContentFilter) DynamicClassLoader.getClassInstance(contentFilterClass);
                } catch (Throwable ex) {
                    throw new WrappedException(ex);
                }
            }
        }
        else filter = contentFilter;

        return filter;
    }

    /**
     * Raw configured patterns; the static block below turns each into a DateFormat.
     */
    public static String dateTimeData = null;
    public static String dateTimeDisplay = null;
    public static String dateData = null;
    public static String dateDisplay = null;
    public static String timeData = null;
    public static String timeDisplay = null;
    /**
     * Cutoff for fixupDate; the default -1, or any value of zero or below, disables the two-digit
     * year adjustment.
     */
    public static int yearAdjustCutoff = -1;

    static {
    	// This block appears after the built-in schema formats, so those are already set when used
    	// as fallbacks here.
    	dateData = BSConfig.getProperty("valvatia.pageautomation.date.data");
        dateDisplay = BSConfig.getProperty("valvatia.pageautomation.date.display");
        dateTimeData = BSConfig.getProperty("valvatia.pageautomation.dateTime.data");
        dateTimeDisplay = BSConfig.getProperty("valvatia.pageautomation.dateTime.display");
        timeData = BSConfig.getProperty("valvatia.pageautomation.time.data");
        timeDisplay = BSConfig.getProperty("valvatia.pageautomation.time.display");
        yearAdjustCutoff = BSConfig.getPropertyInt("valvatia.pageautomation.date.yearAdjustCutoff", -1);

    	// Data-side defaults fall back to the built-in formats when a property is missing or
    	// empty; display-side defaults stay null in that case.
    	defaultSchemaDate = testFormat(dateData);
    	if (defaultSchemaDate == null)
        	defaultSchemaDate = schemaDate;

        defaultDateOnlyFormat = testFormat(dateDisplay);

    	defaultSchemaDateTime = testFormat(dateTimeData);
    	if (defaultSchemaDateTime == null)
        	defaultSchemaDateTime = schemaDateTime;

        defaultDateTimeFormat = testFormat(dateTimeDisplay);

    	defaultSchemaTime = testFormat(timeData);
    	if (defaultSchemaTime == null)
        	defaultSchemaTime = schemaTime;

    	defaultTimeFormat = testFormat(timeDisplay);

    }
	//	Use this array of strings for testing.
	protected static final String[] testDates = new String[]{
  		"19/5/2003 12:00:00 MHT",
  		"19/5/2003 12:00:00 BST",
  		"19/5/2003 12:00:00 HST",
  		"19/5/2003 12:00:00 AKST",
  		"19/5/2003 12:00:00 YST",
  		"19/5/2003 12:00:00 AKDT",
  		"19/5/2003 12:00:00 YDT",
  		"19/5/2003 12:00:00 PST",
  		"19/5/2003 12:00:00 MST",
  		"19/5/2003 12:00:00 CST",
  		"19/5/2003 12:00:00 COT",
  		"19/5/2003 12:00:00 EST",
  		"19/5/2003 12:00:00 AST",
  		"19/5/2003 12:00:00 VET",
  		"19/5/2003 12:00:00 NST",
  		"19/5/2003 12:00:00 BRST",
  		"19/5/2003 12:00:00 NDT",
  		"19/5/2003 12:00:00 ART",
  		"19/5/2003 12:00:00 GST",
  		"19/5/2003 12:00:00 AZOT",
  		"19/5/2003 12:00:00 GMT",
  		"19/5/2003 12:00:00 CET",
  		"19/5/2003 12:00:00 EET",
  		"19/5/2003 12:00:00 CAT",
  		"19/5/2003 12:00:00 IST",
  		"19/5/2003 12:00:00 AST",
  		"19/5/2003 12:00:00 MSK",
  		"19/5/2003 12:00:00 EAT",
  		"19/5/2003 12:00:00 IRT",
  		"19/5/2003 12:00:00 GST",
  		"19/5/2003 12:00:00 GET",
  		"19/5/2003 12:00:00 AFT",
  		"19/5/2003 12:00:00 YEKT",
  		"19/5/2003 12:00:00 PKT",
  		"19/5/2003 12:00:00 IST",
  		"19/5/2003 12:00:00 BDT",
  		"19/5/2003 12:00:00 LET",
  		"19/5/2003 12:00:00 ICT",
  		"19/5/2003 12:00:00 CST",
  		"19/5/2003 12:00:00 SGT",
  		"19/5/2003 12:00:00 WST",
  		"19/5/2003 12:00:00 JST",
  		"19/5/2003 12:00:00 KST",
  		"19/5/2003 12:00:00 YAKT",
  		"19/5/2003 12:00:00 EST",
  		"19/5/2003 12:00:00 ChST",
  		"19/5/2003 12:00:00 VLAT",
  		"19/5/2003 12:00:00 SBT",
  		"19/5/2003 12:00:00 NZDT",
  		"19/5/2003 12:00:00 FJT",
  		"19/5/2003 12:00:00 GMT",
  		"19/5/2003 12:00:00 UTC",
  		"19/5/2003 12:00:00 BST",
  		"19/5/2003 12:00:00 IST",
  		"19/5/2003 12:00:00 WET",
  		"19/5/2003 12:00:00 WEST",
  		"19/5/2003 12:00:00 WEDT",
  		"19/5/2003 12:00:00 CET",
  		"19/5/2003 12:00:00 MEZ",
  		"19/5/2003 12:00:00 CEST",
  		"19/5/2003 12:00:00 CEDT",
  		"19/5/2003 12:00:00 MESZ",
  		"19/5/2003 12:00:00 EET",
  		"19/5/2003 12:00:00 EEST",
  		"19/5/2003 12:00:00 EEDT",
  		"19/5/2003 12:00:00 NST",
  		"19/5/2003 12:00:00 HNT",
  		"19/5/2003 12:00:00 NDT",
  		"19/5/2003 12:00:00 HAT",
  		"19/5/2003 12:00:00 AST",
  		"19/5/2003 12:00:00 HNA",
  		"19/5/2003 12:00:00 ADT",
  		"19/5/2003 12:00:00 HAA",
  		"19/5/2003 12:00:00 EST",
  		"19/5/2003 12:00:00 HNE",
  		"19/5/2003 12:00:00 EDT",
  		"19/5/2003 12:00:00 HAE",
  		"19/5/2003 12:00:00 CST",
  		"19/5/2003 12:00:00 HNC",
  		"19/5/2003 12:00:00 CDT",
  		"19/5/2003 12:00:00 HAC",
  		"19/5/2003 12:00:00 MST",
  		"19/5/2003 12:00:00 HNR",
  		"19/5/2003 12:00:00 MDT",
  		"19/5/2003 12:00:00 HAR",
  		"19/5/2003 12:00:00 PST",
  		"19/5/2003 12:00:00 HNP",
  		"19/5/2003 12:00:00 PDT",
  		"19/5/2003 12:00:00 HAP",
  		"19/5/2003 12:00:00 AKST",
  		"19/5/2003 12:00:00 HNY",
  		"19/5/2003 12:00:00 AKDT",
  		"19/5/2003 12:00:00 HAY",
  		"19/5/2003 12:00:00 HAST",
  		"19/5/2003 12:00:00 HADT",
  		"19/5/2003 12:00:00 NFT",
  		"19/5/2003 12:00:00 EST",
  		"19/5/2003 12:00:00 AEST",
  		"19/5/2003 12:00:00 AEDT",
  		"19/5/2003 12:00:00 CST",
  		"19/5/2003 12:00:00 ACST",
  		"19/5/2003 12:00:00 ACDT",
  		"19/5/2003 12:00:00 WST",
  		"19/5/2003 12:00:00 AWST",
  		"19/5/2003 12:00:00 CXT",
  		"19/5/2003 12:00:00 ZW12",
  		"19/5/2003 12:00:00 YST",
  		"19/5/2003 12:00:00 YDT",
  		"19/5/2003 12:00:00 ZW3",
  		"19/5/2003 12:00:00 ZW2",
  		"19/5/2003 12:00:00 YW2",
  		"19/5/2003 12:00:00 ZW1",
  		"19/5/2003 12:00:00 YW1",
  		"19/5/2003 12:00:00 ZE2",
  		"19/5/2003 12:00:00 ZE3",
  		"19/5/2003 12:00:00 ZE3B",
  		"19/5/2003 12:00:00 ZE4",
  		"19/5/2003 12:00:00 ZE4B",
  		"19/5/2003 12:00:00 ZE5",
  		"19/5/2003 12:00:00 ZE5B",
  		"19/5/2003 12:00:00 ZE5C",
  		"19/5/2003 12:00:00 ZE6",
  		"19/5/2003 12:00:00 ZE6B",
  		"19/5/2003 12:00:00 ZE7",
  		"19/5/2003 12:00:00 ZE8",
  		"19/5/2003 12:00:00 ZE9",
  		"19/5/2003 12:00:00 ZE9B",
  		"19/5/2003 12:00:00 ZE10",
  		"19/5/2003 12:00:00 ZE11",
  		"19/5/2003 12:00:00 ZE12",
  		"19/5/2003 12:00:00 ZE13",
	};


}
