package com.valvatia.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class contains functions for string manipulation. The replace functions 
 * are optimized to use minimal amount of temporary buffer memory. 
 * The only way to mark optional delimiter is with it being first character in 
 * the list.
 */
public class StringUtil {

	// Contains list of delimiters which are checked for first char in list.
	private static final String OPTIONAL_DELIMITERS = ".;:|~!#@#$%^&*";

	/**
	 * Results up to this many chars reuse the per-thread CharBuffer; longer results get a buffer
	 * of their own.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 2048;
	private static int stringBufferSize = DEFAULT_BUFFER_SIZE;
	
	/**
	 * replace stores at most this many match positions per call. Later matches are found again
	 * with indexOf while copying.
	 */
	private static final int DEFAULT_INT_ARRAY_SIZE = 256;
	private static int intArraySize = DEFAULT_INT_ARRAY_SIZE;
	
	/**
	 * This is the platform line separator, e.g. "\r\n" on Windows, so strBreak must step over
	 * newline.length() chars, not 1.
	 */
	public static final String newline = System.getProperty( "line.separator", "\n" );
	public static final String EMPTY = "";
	
	/**
	 * Method to check if string is null or of zero length (after trim).
	 * @param str
	 * @return
	 */
	public static boolean isEmpty( String str ) 
	{
		return ( str == null || str.trim().length() == 0 );
	}

	/**
	 * Hard-wraps text so no line exceeds preferredWidth chars, inserting the platform newline.
	 * Only the platform separator counts as an existing break. Null, or text no longer than
	 * preferredWidth, is returned unchanged. With width 4, "abcdefghij" becomes "abcd", "efgh",
	 * "ij" on separate lines.
	 */
	public static String strBreak( String longstring, int preferredWidth )
	{
		if ( longstring != null && 
			 longstring.length() > preferredWidth )
		{
			String s = longstring;
			StringBuffer sb = new StringBuffer( );
			
			while ( s.length() > preferredWidth )
			{
				// An existing break within the first preferredWidth chars ends the line early, so
				// no extra newline is inserted there.
				int n = s.indexOf( newline );
				if ( n >= 0 && n <= preferredWidth )
				{
					// Copy the text up to the break first. The break itself is emitted on the next
					// pass, when it sits at index 0.
					if ( n > 0 )
					{
						sb.append(s.substring( 0,n ));
						s = s.substring( n );
					}
					else
					{
						sb.append( newline );
						s = s.substring( newline.length() );
					}
				}
				else
				{
					// With no usable break, the cut falls exactly at preferredWidth, even
					// mid-word.
					sb.append(s.substring( 0,preferredWidth ));
					sb.append( newline );
					s = s.substring( preferredWidth );
				}
			}
			sb.append( s );
			return sb.toString();
		}
		else
		{
			return longstring;
		}
	}
	
	/**
	 * Strcat is used as replacement where you normally would use String 
	 * concatention (+) but do not want to use StringBuffer for code 
	 * readability purposes.
	 */
	public static String strcat(String one, String two)
	{
		// Null arguments are skipped rather than written as "null", so strcat(null, null) gives
		// "".
		return strcat( one, two,
					   null, null,
					   null, null,
					   null, null,
					   null, null);
	}

	public static String strcat(String one, String two, String three)
	{
		return strcat( one, two, three,
					   null, null,
					   null, null,
					   null, null,
					   null);
	}

	public static String strcat(String one, String two, String three,
							    String four)
	{
		return strcat( one, two, three,
					   four, null,
					   null, null,
					   null, null,
					   null);
	}

	public static String strcat(String one, String two, String three,
								String four, String five)
	{
		return strcat( one, two, three,
					   four, five,
					   null, null,
					   null, null,
					   null);
	}

	public static String strcat(String one, String two, String three,
								String four, String five,
								String six)
	{
		return strcat( one, two, three,
					   four, five,
					   six, null,
					   null, null,
					   null);
	}

	public static String strcat(String one, String two, String three,
								String four, String five,
								String six, String seven)
	{
		return strcat( one, two, three,
					   four, five,
					   six, seven,
					   null, null,
					   null);
	}

	public static String strcat(String one, String two, String three,
								String four, String five,
								String six, String seven,
								String eight)
	{
		return strcat( one, two, three,
					   four, five,
					   six, seven,
					   eight, null,
					   null);
	}
	
	public static String strcat(String one, String two, String three,
								String four, String five,
								String six, String seven,
								String eight, String nine)
	{
		return strcat( one, two, three,
					   four, five,
					   six, seven,
					   eight, nine,
					   null);
	}

	/**
	 * All shorter overloads pad with nulls into this one. Nulls contribute nothing, so strcat("a",
	 * null, "b") is "ab".
	 */
	public static String strcat(String one, String two, String three,
								String four, String five,
								String six, String seven,
								String eight, String nine, String ten)
	{
		// The total length is exact because CharBuffer never grows and throws if appends overrun
		// it.
		int length = (one == null ? 0 : one.length()) +
					 (two == null ? 0 : two.length()) +
					 (three == null ? 0 : three.length()) +
					 (four == null ? 0 : four.length()) +
					 (five == null ? 0 : five.length()) +
					 (six == null ? 0 : six.length()) +
					 (seven == null ? 0 : seven.length()) +
					 (eight == null ? 0 : eight.length()) +
					 (nine == null ? 0 : nine.length()) +
					 (ten == null ? 0 : ten.length());
		
		// Up to stringBufferSize chars this is the thread's shared buffer, still holding the
		// previous call's position, hence the reset. toString copies the chars out, so the
		// returned String survives the next reuse.
		CharBuffer buffer = allocateBuffer( length );
		buffer.reset();
		
		if ( one != null ) buffer.append( one );
		if ( two != null ) buffer.append( two );
		if ( three != null ) buffer.append( three );
		if ( four != null ) buffer.append( four );
		if ( five != null ) buffer.append( five );
		if ( six != null ) buffer.append( six );
		if ( seven != null ) buffer.append( seven );
		if ( eight != null ) buffer.append( eight );
		if ( nine != null ) buffer.append( nine );
		if ( ten != null ) buffer.append( ten );

		return buffer.toString();
	}

	/**
	 * Any number of parts; null parts are skipped, as in the fixed-length versions.
	 */
	public static String strcat(String... parts)
	{
		StringBuilder buffer = new StringBuilder();
		for (String part : parts)
			if ( part != null ) buffer.append( part );
		return buffer.toString();
	}

	public static String strcat(String one, String two, String three,
								String four, String five,
								String six, String seven,
								String eight, String nine, String ten,
								String eleven, String twelve, String thirteen,
								String fourteen, String fifteen)
	{
		// Same scheme as the ten-argument version, for up to fifteen parts.
		int length = (one == null ? 0 : one.length()) +
					 (two == null ? 0 : two.length()) +
					 (three == null ? 0 : three.length()) +
					 (four == null ? 0 : four.length()) +
					 (five == null ? 0 : five.length()) +
					 (six == null ? 0 : six.length()) +
					 (seven == null ? 0 : seven.length()) +
					 (eight == null ? 0 : eight.length()) +
					 (nine == null ? 0 : nine.length()) +
					 (ten == null ? 0 : ten.length()) +
					 (eleven == null ? 0 : eleven.length()) +
					 (twelve == null ? 0 : twelve.length()) +
					 (thirteen == null ? 0 : thirteen.length()) +
					 (fourteen == null ? 0 : fourteen.length()) +
					 (fifteen == null ? 0 : fifteen.length());
		
		CharBuffer buffer = allocateBuffer( length );
		buffer.reset();
		
		if ( one != null ) buffer.append( one );
		if ( two != null ) buffer.append( two );
		if ( three != null ) buffer.append( three );
		if ( four != null ) buffer.append( four );
		if ( five != null ) buffer.append( five );
		if ( six != null ) buffer.append( six );
		if ( seven != null ) buffer.append( seven );
		if ( eight != null ) buffer.append( eight );
		if ( nine != null ) buffer.append( nine );
		if ( ten != null ) buffer.append( ten );
		if ( eleven != null ) buffer.append( eleven );
		if ( twelve != null ) buffer.append( twelve );
		if ( thirteen != null ) buffer.append( thirteen );
		if ( fourteen != null ) buffer.append( fourteen );
		if ( fifteen != null ) buffer.append( fifteen );

		return buffer.toString();
	}
	
	/**
	 * Method to replace one string value with another in source value.
	 * All values ought to be String data.
	 * 
	 * @param source Source string in which values are replaces
	 * @param target String to search for
	 * @param replacement replacement 
	 * @return new string with replacements done
	 */
	public static String replace( String source, String target, String replacement )
	{
		// source, target and replacement must be non-null. Matches are found left to right without
		// overlap, so replacing "aa" in "aaa" makes one replacement.
		int sourceLength = source.length();
		int targetLength = target.length();
		int replacementLength = replacement.length();
		if ( targetLength == 0 )
		{
			return source;
		}

		// Per-thread scratch array. Positions beyond its length are only counted, not stored.
		int[] intBuffer = integerBuffer.get();
		int count = 0;
		int position = 0;
		
		while ( (position = source.indexOf( target, position )) != -1 )
		{
			if ( count < intArraySize )
			{
				intBuffer[ count ] = position;
			}
			count ++;
			
			position += targetLength;
		}
		
		// With no match the same instance is returned and nothing is copied.
		if ( count == 0 )
		{
			return source;
		}
		
		// The result length is known up front: "a.b.c" with "." replaced by "::" gives 5 + (2 - 1)
		// * 2 = 7.
		int newLength = sourceLength + (replacementLength - targetLength) * count;
		
		CharBuffer buffer = allocateBuffer( newLength );
		buffer.reset();
		
		int oldPosition = 0;
		
		for ( int i=0; i<count; i++ )
		{
			// Past intArraySize matches, searching from the end of the previous match finds the
			// same position the first pass counted.
			position = (i < intArraySize) ? intBuffer[ i ] : source.indexOf( target, oldPosition );

			buffer.append( source, oldPosition, position );
			buffer.append( replacement );
			
			oldPosition = position + targetLength;
		}
		
		buffer.append( source, oldPosition, sourceLength );
		
		return buffer.toString();
	}

	/**
	 * A zero-length array has no elements to change, so one instance serves every null source.
	 */
	private static String[] EMPTY_STRING_ARRAY = new String[0];
	
	/** 
	 * Method to tokenize string with more robust error handling than just using
	 * StringTokenizer. If source string is null or delimiters is null, the 
	 * method will behave nicely.
	 *
	 * @param source String value to tokenize
	 * @param delims delimiter values to use for tokenizing
	 * @return All trimmed tokens from source
	 */
	public static String[] tokenize( String source, String delims, boolean returnDelims )
	{
		// A null source yields an empty array, never null. Null delims fall back to space, comma
		// and tab.
		if ( source == null )
		{
			return EMPTY_STRING_ARRAY;
		}
		
		if ( delims == null )
		{
			delims = " ,\t";
		}

		StringTokenizer tok = new StringTokenizer( source, delims, returnDelims );

		int count = tok.countTokens();
		String[] result = new String[ count ];

		for ( int i=0; i<count; i++ )
		{
			// Tokens are trimmed, so with returnDelims a space delimiter comes back as "".
			String str = tok.nextToken().trim();
			result[ i ] = str;
		}

		return result;
	}

	/**
	 * Tokenize string to list of string values.
	 * 
	 * @param source
	 * @param delims
	 * @param returnDelims
	 * @return
	 */
	public static List<String> tokenizeToList( String source, String delims, boolean returnDelims )
	{
		if ( source == null )
		{
			return Collections.emptyList(); // non-null
		}
		
		String[] array = tokenize( source, delims, returnDelims );
		// Arrays.asList gives a fixed-size list backed by the array: set works, but add and remove
		// throw.
		List<String> result = Arrays.asList( array );
		return result;
	}

	/**
	 * Tokenize string to set of string values. The order of elements
	 * can not be guaranteed to be same as in delimited list.
	 * 
	 * @param source
	 * @param delims
	 * @param returnDelims
	 * @return
	 */
	public static Set<String> tokenizeToSet( String source, String delims, boolean returnDelims )
	{
		if ( source == null )
		{
			// returning static valye instance, should not be modified
			// by caller.
			return Collections.emptySet(); // non-null
		}
		
		if ( delims == null )
		{
			delims = " ,\t";
		}
		
		int count;
		StringTokenizer tok = new StringTokenizer( source, delims, returnDelims );
		count = tok.countTokens();
		Set<String> result = new HashSet<String>( count );
		String str;
		for ( int i=0; i<count; i++ )
		{
			// Unlike tokenize, tokens here are not trimmed, so " a" and "a" stay distinct.
			// Duplicates collapse into one element.
			str = tok.nextToken();
			result.add( str );
		}
		
		return result;
	}
	
	/**
	 * Method to parse string delimited lists such as comma delimited list
	 * of values. <p>
	 * 
	 * If the first value contains optional separator (only 
	 * no-whitespace char in string), then the separator from front of 
	 * string is used for tokenizing the rest of the string. The interpretion
	 * of the method affects following lists of values:
	 * <ul>
	 * <li> ; a ; b ; c produces list of three values (a, b, c)
	 * <li> , a , b , c produces list of four values ("", a, b, c)
	 * </ul>
	 * @param delimitedList
	 * @return
	 */
	public static List<String> parseDelimitedList( String delimitedList )
	{
		// Null or blank input returns the immutable empty list; anything else gets a fresh
		// ArrayList.
		List<String> result = Collections.emptyList();
		if ( delimitedList != null )
		{
			delimitedList = delimitedList.trim();
			if ( delimitedList.length() > 0 )
			{
				String delimiter = ",";
				
				char firstChar = delimitedList.charAt( 0 );
				// A leading comma means an empty first value. Doubling it lets the pair logic
				// below emit that "", giving "", a, b for ", a , b". A list already starting with
				// two commas is left alone.
				if ( firstChar == ',' )
				{
					if ( getSecondNonWhitespaceChar( delimitedList ) != ',' )
					{
						delimitedList = "," + delimitedList;
					}
				}
				else
				{
					// Any other leading char from OPTIONAL_DELIMITERS becomes the only delimiter,
					// and comma stops being one. Since that first char is consumed as a plain
					// delimiter, it adds no empty value: "; a ; b" gives a, b.
					if ( OPTIONAL_DELIMITERS.indexOf( firstChar ) != -1 )
					{
						delimiter = new Character( firstChar ).toString();
					}
				}
				
				// returnDelims is true so adjacent delimiters stay visible; the returned tokens
				// are trimmed.
				result = tokenizeToList( delimitedList, delimiter, true );
				Iterator<String> iter = result.iterator();
				String element;
				boolean lastWasDelim = false;
				result = new ArrayList<String>();
				while ( iter.hasNext() )
				{
					element = iter.next();
					// Two delimiters in a row mean an empty value between them. A single leading
					// or trailing delimiter produces none: "a,,b" gives a, "", b, and "a,b," gives
					// a, b.
					if ( element.equals( delimiter ) )
					{
						if ( lastWasDelim )
						{
							result.add( EMPTY );
						}
						lastWasDelim = true;
					}
					else
					{
						result.add( element );
						lastWasDelim = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first non-whitespace char after index 0, or 0 for a one-char string. The input
	 * here is trimmed, so a longer string always ends in a non-whitespace char.
	 */
	private static char getSecondNonWhitespaceChar( String str )
	{
		char c = 0;
		for ( int i=1; i<str.length(); i++ )
		{
        	c = str.charAt( i );
        	if ( !Character.isWhitespace( c ) )
        	{
        		break;
        	}
		}
		return c;
	}
	
	/**
	 * Util method to create delimited string from list of objects.
	 * @param items
	 * @param delimiter
	 * @return
	 */
	public static String buildDelimitedString( List<?> items, char delimiter )
	{
		// A null list gives "". Null elements are written as "null", and the delimiter goes only
		// between items.
		if ( items == null )
		{
			return StringUtil.EMPTY;
		}
		
		StringBuffer names = new StringBuffer();
		Iterator<?> iterator = items.iterator();
		Object object;
		while ( iterator.hasNext() )
		{
			object = iterator.next();
			names.append( object );
			if ( iterator.hasNext() )
			{
				names.append( delimiter );
			}
		}
		
		return names.toString();
	}
	
	
	
	/**
	 * Utility method to test equality of two string values without risking 
	 * null pointer exceptions.
	 */
	public static boolean equals( String string1, String string2 )
	{
		// True exactly when one side is null. Null never equals a non-null string, while two nulls
		// count as equal below.
		if ((string1 == null) ^ (string2 == null))
		{
			return false;
		}
		
		if ( string1 != null )
		{
			if ( !string1.equals( string2 ) )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Private class implementation to mimic CharsequenceBuffer.
	 *
	 */
	private static final class CharBuffer
	{
		/**
		 * Fixed capacity that is never grown. Callers must size it for the whole result, or
		 * getChars throws IndexOutOfBoundsException. position is both the write index and the
		 * current length.
		 */
		char[] buffer;
		int position = 0;
		
		public CharBuffer( int size )
		{
			this.buffer = new char[ size ];
			reset();
		}
		
		public void reset()
		{
			this.position = 0;
		}
		
		public void append( String value )
		{
			append( value, 0, value.length() );
		}
		
		public void append( String value, int offset, int endPosition )
		{
			// endPosition is exclusive, as in String.getChars.
			value.getChars( offset, endPosition, buffer, position );
			position += endPosition - offset;
		}

		public String toString()
		{
			// Copies the chars, so the buffer can be reset and reused afterwards.
			return new String( buffer, 0, position );
		}

	}
	
	/**
	 * All small requests on a thread return that thread's single buffer. Callers must reset it and
	 * call toString before anything else on the same thread reaches allocateBuffer.
	 */
	private static CharBuffer allocateBuffer( int size )
	{
		if ( size <= stringBufferSize )
		{
			return stringBuffer.get();
		}
		else
		{
			return new CharBuffer( size );
		}
		
	}
	
	/**
	 * Sized from intArraySize when each thread first calls replace.
	 */
	private static ThreadLocal<int[]> integerBuffer = 
		  new ThreadLocal<int[]>() {
			protected int[] initialValue()
			 {
				return new int[ intArraySize ];
			 }
		  };

	/**
	 * One buffer per thread, so concurrent callers never share chars.
	 */
	private static ThreadLocal<CharBuffer> stringBuffer = 
		 new ThreadLocal<CharBuffer>()
		 {
		 	protected CharBuffer initialValue()
		 	{
		 		return new CharBuffer( stringBufferSize );
		 	}
		 };

	/**
	 * Formats the string with java.text.MessageFormat.
	 * 
	 * @param formatString the format string, for example {0} {1}
	 * @param value the single parameter value
	 * @return formatted string
	 */
	public static String printf( String formatString, Object value )
	{
		Object[] array = new Object[] { value };
		return printf( formatString, array );
	}

	/**
	 * Formats the string with java.text.MessageFormat.
	 * 
	 * @param formatString the format string, for example {0} {1}
	 * @param value0 the first parameter value
	 * @param value1 the second parameter value
	 * @return formatted string
	 */
	public static String printf( String formatString, Object value0, Object value1 )
	{
		Object[] array = new Object[] { value0, value1 } ;
		return printf( formatString, array );
	}
	
	/**
	 * Formats the string with java.text.MessageFormat.
	 * 
	 * @param formatString the format string, for example {0} {1}
	 * @param value0 the first parameter value
	 * @param value1 the second parameter value
	 * @param value2 the third parameter value
	 * @return formatted string
	 */
	public static String printf( String formatString, Object value0, Object value1, Object value2 )
	{
		Object[] array = new Object[] { value0, value1, value2 };
		return printf( formatString, array );
	}
	
	/**
	 * Formats the string with java.text.MessageFormat.
	 * 
	 * @param formatString
	 * @param value0
	 * @param value1
	 * @param value2
	 * @param value3
	 * @return
	 */
	public static String printf( String formatString, Object value0, Object value1, Object value2, Object value3 )
	{
		Object[] array = new Object[] { value0, value1, value2, value3 };
		return printf( formatString, array );
	}

	/**
	 * Formats the string with java.text.MessageFormat.
	 * 
	 * @param formatString the format string, for example {0} {1}
	 * @param array the value parameters (array)
	 * @return formatted string
	 */
	private static String printf( String formatString, Object[] array )
	{
		// MessageFormat treats single quotes as escapes, so a literal apostrophe in formatString
		// must be written twice.
		return MessageFormat.format( formatString, array );
	}
	
	/**
	 * Method to lower case first char in string.
	 * @param s
	 * @return
	 */
	public static String lcFirstChar( String s )
	{
		if ( s == null || s.length() == 0 )
		{
			return s;
		}
		
		// Locale.ENGLISH keeps the result independent of the default locale: "I" lowercases to "i"
		// even under a Turkish locale.
		String firstChar = s.substring( 0, 1 ).toLowerCase( Locale.ENGLISH );
		
		return strcat( firstChar, s.substring( 1 ) );
	}

	/**
	 * Method to upper case first char in string.
	 * @param s
	 * @return
	 */
	public static String ucFirstChar( String s )
	{
		if ( s == null || s.length() == 0 )
		{
			return s;
		}
		
		String firstChar = s.substring( 0, 1 ).toUpperCase( Locale.ENGLISH );
		
		return strcat( firstChar, s.substring( 1 ) );
	}
	
	/**
	 * Method to replace first char in string.
	 * @param s
	 * @return
	 */
	public static String switchFirstChar( String s, String sub )
	{
		if ( s == null || s.length() == 0 )
		{
			return s;
		}
		
		// A one-char string is replaced by sub as given, even null. For longer strings a null sub
		// just drops the first char.
		if ( s.length() == 1 )
		{
			return sub;
		}

		return strcat( sub, s.substring( 1 ) );
	}

	/**
	 * Method to get exception message and stack trace as string. Helper
	 * method for cases when you want to show error to user, but also
	 * include exception info in log and want to make sure that the dump is
	 * identical.
	 * 
	 * @param ex throwable object
	 * @return exception info
	 */
	public static String getCompleteExceptionText( Throwable ex )
	{
		// ex must be non-null. An absent or empty message is replaced by the class name.
		String err = ex.getMessage();
    	if ( err == null || err.length() == 0 )
    	{
    		err = ex.getClass().getName();
    	}
 
    	String trace = getStackTraceAsString( ex );
    	if ( trace != null )
    	{
    		// Message and trace are joined with "\n", not the platform separator.
    		err = strcat( err, "\n", trace );
    	}
    	
    	return err;
	}
	
	/**
	 * Method to get stacktrace as string.
	 * @param ex throwable object
	 * @return stack trace info as string
	 */
	public static String getStackTraceAsString( Throwable ex )
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		ex.printStackTrace( pw );
		String trace = sw.toString();
		
		return trace;
	}

	/**
	 * Method to nullify trimmed empty strings.
	 * @param value
	 * @return
	 */
	public static String normalize( String value )
	{
		// Returns the trimmed value, or null for null and whitespace-only input, so callers test
		// for null rather than "".
		if ( value == null )
			return null;
		value = value.trim();
		return (value.length() == 0) ? null : value;
	}
	
	public static String getSafeXMLName( String oldValue )
	{
		return getSafeXMLName( oldValue, false );
	}
	
	/**
	 * Method to get string that has safe characters to be used in web-service.
	 * @param oldValue
	 * @return
	 */
	public static String getSafeXMLName( String oldValue, boolean allowDot )
	{
		// Blank input gives null.
		String value = normalize( oldValue );
		
		if ( value != null )
		{
			// to check if we need reallocaton, we check all first
			// character for possible problems. If problems are found,
			// we fall through to segement that converts invalid char's
			// to underscores.
			int len = value.length();
			char c = value.charAt( 0 );
			// The scan only decides whether to rebuild. When nothing is flagged, the normalized
			// value is returned as is.
			boolean needsMod = !(Character.isLetter( c ) || (c == '_') );
			if ( !needsMod )
			{
				for ( int i=1; i<len; i++ )
				{
		        	c = value.charAt( i );
					boolean isSafeCharacter = (Character.isLetter( c ) || (c == '_') ||
							( allowDot && (c == '.') ) );
					if ( !isSafeCharacter )
					{
						needsMod = true;
						break;
					}
				}
			}
			
			if ( needsMod )
			{
				// do conversion of unallowed characters
				StringBuffer buffer = new StringBuffer( len );
				int i = 0;
	        	c = value.charAt( i );
				boolean isSafeCharacter = ( Character.isLetter( c ) || (c == '_') ||
						( allowDot && (c == '.') ) );
				if ( isSafeCharacter )
				{
					// we know that we do not need this character in 
					// the segments below
					buffer.append( c );
					i = 1;
				}
				else
				{
					// An unsafe first char becomes a '_' prefix and is then reprocessed by the
					// loop. So "1abc" becomes "_1abc", one char longer.
					buffer.append( '_' );
					i = 0; // we need to get back in loop
				}
				
				for ( ; i<len; i++ )
				{
		        	c = value.charAt( i );
					// From here on digits are kept and every other non-letter except '_' becomes
					// '_'.
					isSafeCharacter = ( Character.isLetterOrDigit( c ) || (c == '_') );
					buffer.append( isSafeCharacter ? c : '_' );
				}
				value = buffer.toString();
			}
		}
		
		return value;
	}
	
    /**
     * Method to return the trimmed string value, or null for null or
     * trimmed empty string.
     * @param str String to test
     * @return null if null or empty after trim, otherwise str.trim()
     */
    public static String safeTrim( String str )
    {
        return normalize( str );
    }

    /**
     * Custom method to quickly check for valid java identifier.
     * 
     * @param s string to check
     * @return true if string is identifier, false otherwise
     */
    public static boolean isJavaIdentifier( String s )
    {
        // Only characters are checked, so reserved words such as "class" pass.
        if ( s == null || s.length() == 0 )
        {
            return false;
        }
        
        if ( !Character.isJavaIdentifierStart( s.charAt( 0 ) ) )
        {
            return false;
        }
        
        for ( int i=1; i<s.length(); i++ )
        {
            if ( !Character.isJavaIdentifierPart( s.charAt( i ) ) )
            {
                return false;
            }
        }
        
        return true;
    }

    public static int safeParseInt( String str, int defaultVal )
    {
        return safeParseInt( str, 10, defaultVal );
    }
    
    /**
     * Method to get parsed integer value without exceptions. A default value
     * is provided.
     * 
     * @param str input string
     * @param defaultVal default integer value
     * @return parsed integer
     */
    public static int safeParseInt( String str, int radix, int defaultVal )
    {
        // Null, malformed and out-of-range input and a bad radix all return defaultVal; nothing is
        // thrown.
        if ( str != null )
        {
            try
            {
                defaultVal = Integer.parseInt( str, radix );
            }
            catch( Exception ex )
            {
                // ignore, because we have fallback value
            }
        }

        return defaultVal;
    }
    
    /**
     * Method to check if string contained in array.
     */
    public static boolean contains( String[] array, String test )
    {
        // array and each element must be non-null. test may be null, and then nothing matches.
        for ( int i=0; i<array.length; i++ )
        {
            if ( array[ i ].equals( test ) )
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Method to convert path separators in filename to the platform
     * separator, and to append the extension if the name contains no dot.
     */
    public static String fixUpFilename( String filename, String ext )
    {
        if ( filename != null )
        {
            // Both separator styles become File.separatorChar, so "a/b\c" comes out uniform on
            // every platform.
            filename = filename.replace('/',File.separatorChar);
            filename = filename.replace('\\',File.separatorChar);
            
            if ( ext != null )
            {
                // A dot anywhere counts, including in a directory name, so "v1.0/file" gets no
                // extension. ext is appended verbatim and must carry its own dot.
                int pos = filename.indexOf( '.' );
                if ( pos == -1 )
                {
                    filename = filename + ext;
                }
            }
        }
        
        return filename;
    }
    
    /**
     * This function returns a string, with NCR (num char ref) values
     * replaced as char values. Handles both decimal &#nn; and hex &#xhh; forms.
     */
    public static String ncrDecode( String s ) throws NumberFormatException
    {
		if (s == null) return null;

		int pos1 = s.indexOf("&#");
		if ( pos1 == -1 )
		{
			return s;
		}

		int length = s.length();
		// "&#1;" is the shortest reference, at four chars.
		if ( length < 4 )
		{
			// no ref possible
			return s;
		}

		StringBuffer buffer = new StringBuffer(length);
        
		// Text before the first "&#" is copied in one step, and scanning starts at that '&'.
		if ( pos1 > 0 )
		{
			buffer.append( s.substring(0, pos1 ));
		}
		
		int j = -1;
		
		char c;
		// States: 0 plain text, 1 after '&', 2 after "&#", 3 hex digits, 4 decimal digits. j holds
		// the index of the pending '&' and is -1 when none is pending.
		int state = 0;
		for (int i=pos1 ; i<length ; i++)
		{
			c = s.charAt( i );
			switch( state )
			{
				case 0:
				{
					if ( c == '&' )
					{
						j = i;
						state = 1;
					}
					else
					{
						buffer.append(c);
						j = -1;
					}
					break;
				}

				case 1:
				{
					if ( c == '#'  )
					{
						state = 2;
					}
					else
					{
						buffer.append('&');
						buffer.append(c);
						j = -1;
						state = 0;
					}
					break;
				}
				case 2:
				{
					if ( c == 'x' || c == 'X' )
					{
						state = 3;
					}
					else if ( '0' <= c && c <= '9' )
					{
						state = 4;
					}
					else
					{
						buffer.append("&#");
						buffer.append(c);
						j = -1;
						state = 0;
					}
					break;
				}
				case 3:
				{
					if (
							( 'a' <= c  && c <= 'f' )
							|| ( 'A' <= c && c <= 'F') 
							|| ( '0' <= c && c <= '9')
					   )
					{
						state = 3;
					}
					else if ( c == ';' && i > j + 3 )
					{
						// Hex digits start at j+3, after "&#x", so the guard requires at least
						// one. "&#x41;" becomes 'A' (0x41 = 65), while "&#x;" is copied as is.
						buffer.appendCodePoint(Integer.parseInt(s.substring(j+3,i), 16));
						j = -1;
						state = 0;
					}
					else
					{
						// A malformed reference is copied unchanged, up to and including the char
						// that broke it.
						buffer.append( s.substring(j, i + 1));
						j = -1;
						state = 0;
					}
					break;
				}
				case 4:
				{
					if ( '0' <= c && c <= '9')
					{
						state = 4;

					}
					else if ( c == ';' && i > j + 2 )
					{
						// Decimal digits start at j+2, so at least one is required, and "&#65;"
						// becomes 'A'. A run too long for int makes parseInt throw
						// NumberFormatException out of this method.
						buffer.appendCodePoint(Integer.parseInt(s.substring(j+2,i), 10));
						j = -1;
						state = 0;
					}
					else
					{
						buffer.append( s.substring(j, i + 1));
						j = -1;
						state = 0;
					}
					break;
				}
			}
		}
		// A reference still open at the end of input, e.g. a trailing "&#12", is copied verbatim.
		if ( j != -1 )
		{
			buffer.append( s.substring(j, length));
		}
		return buffer.toString();
	}

    /**
     * This method converts invalid characters in string into valid NCR values.
     */
    public static String ncrEncode( String s, int lowerInclusive, int upperInclusive )
    {
    	// The range is checked before the null test, so an inverted range throws even for null s.
    	if ( upperInclusive < lowerInclusive )
    	{
    		throw new IllegalArgumentException();
    	}
    	
        if ( s == null )
            return null;

        int length = s.length();
        if ( length > 0 )
        {
            StringBuffer buffer = new StringBuffer( length > 16 ? length : 16);

            char c;
            String hexNcrValue;
            int ncrValue;
            
            for ( int i=0 ; i<length ; i++ )
            {
                c = s.charAt(i);
                ncrValue = c;
                // Chars inside [lowerInclusive, upperInclusive] are kept; the rest become "&#X"
                // plus lowercase hex. With range 32..126, '\n' becomes "&#Xa;". Each UTF-16 unit
                // is encoded separately.
                if ( ncrValue >= lowerInclusive && upperInclusive >= ncrValue )
                {
                    buffer.append(c);
                }
                else
                {
                    hexNcrValue = Integer.toHexString( ncrValue );
                    buffer.append( "&#X" ).append( hexNcrValue ).append( ";" );
                }
            }

            s = buffer.toString();
        }

        return s;
	}

    public static String substringAfter(String str, char separator)
    {
        return substringAfter(str, String.valueOf(separator));
    }
    
    public static String substringAfter(String str, String separator)
    {
    	// Blank str is returned unchanged, not trimmed. A null or missing separator yields "", and
    	// an empty separator matches at 0 and returns all of str.
    	if ( isEmpty( str ) )
    	{
    		return str;
    	}
        
    	if ( separator != null )
    	{
	    	int start = str.indexOf( separator );
	    	if ( start != -1 )
	    	{
	    		return str.substring( start + separator.length() );
	    	}
    	}
    	
    	return EMPTY;
	}
    
    public static String substringAfterLast(String str, char separator)
    {
        return substringAfterLast(str, String.valueOf(separator));
    }
    
    public static String substringAfterLast(String str, String separator)
    {
    	if ( isEmpty( str ) )
    	{
    		return str;
    	}
        
    	// Here a blank separator, even " ", yields "" because isEmpty trims.
    	if ( !isEmpty( separator ) )
    	{
    		int start = str.lastIndexOf( separator );
    		if ( start != -1 )
    		{
    			return str.substring( start + separator.length() );
    		}
    	}
    	
    	return EMPTY;
    }
    //-----------------------------------------------------------------------
	/**
	 * Gets the substring before the first occurrence of a separator.
	 * The separator is not returned.
	 * 
	 * @param str  the String to get a substring from, may be null
	 * @param separator  the String to search for, may be null
	 * @return the substring before the first occurrence of the separator,
	 *  <code>null</code> if null String input
	 */
	public static String substringBefore(String str, char separator) {
	    return substringBefore(str, String.valueOf(separator));
	}

	/**
	 * Gets the substring before the first occurrence of a separator. 
	 * The separator is not returned.
	 * <p>
	 * A <code>null</code> separator will return the input string.
	 *
	 * @param str  the String to get a substring from, may be null
	 * @param separator  the String to search for, may be null
	 * @return the substring before the first occurrence of the separator,
	 *  <code>null</code> if null String input
	 */
	public static String substringBefore(String str, String separator) {
	    // A null separator returns str, an empty separator returns "", and a separator that is not
	    // found returns str whole.
	    if (isEmpty(str) || separator == null)
	    {
	        return str;
	    }

	    if ( separator.length() > 0 )
	    {
		    int start = str.indexOf( separator );
		    if ( start != -1 )
		    {
		        return str.substring(0, start);
		    }
	    }
	    else
	    {
	    	return EMPTY;
	    }

	    return str;
	}

	/**
	 * Gets the substring before the last occurrence of a separator.
	 * The separator is not returned.
	 * 
	 * @param str  the String to get a substring from, may be null
	 * @param separator  the String to search for, may be null
	 * @return the substring before the last occurrence of the separator,
	 *  <code>null</code> if null String input
	 */
	public static String substringBeforeLast(String str, char separator) {
	    return substringBeforeLast(str, String.valueOf(separator));
	}

	/**
	 * Gets the substring before the last occurrence of a separator. 
	 * The separator is not returned.
	 *
	 * @param str  the String to get a substring from, may be null
	 * @param separator  the String to search for, may be null
	 * @return the substring before the last occurrence of the separator,
	 *  <code>null</code> if null String input
	 */
	public static String substringBeforeLast(String str, String separator) {
	    // A blank separator, even " ", returns str unchanged.
	    if (isEmpty(str) || isEmpty(separator))
	    {
	        return str;
	    }

	    int start = str.lastIndexOf( separator );
	    if ( start != -1 )
	    {
	        return str.substring(0, start);
	    }

	    return str;
	}
	    

	public static String cleanIdentifier( String id )
	{
		// id must be non-null. The extra 8 leaves room for a few expanded chars.
		StringBuffer sb = new StringBuffer( id.length() + 8 );
		char[] idchars = id.toCharArray();
		for ( int i=0 ; i<idchars.length; i++ )
		{
			int c = idchars[i];
			if ( ( 'A' <= c && c <= 'Z' ) ||
				 ( 'a' <= c && c <= 'z') || 
				 ( '0' <= c && c <= '9') ||
				 ( '_' == c ) )
			{
				sb.append( (char) c );
			}
			else
			{
				sb.append( '_' );
				// Every other char becomes '_' plus its four nibbles, high to low, each appended
				// as one hex digit, so '-' (0x2D) gives "_002d".
				sb.append( Character.forDigit( (c >> 12) & 0xF, 16 ) );
				sb.append( Character.forDigit( (c >>  8) & 0xF, 16 ) );
				sb.append( Character.forDigit( (c >>  4) & 0xF, 16 ) );
				sb.append( Character.forDigit( c & 0xF, 16 ) );
			}
		}
		return sb.toString();
	}

}
