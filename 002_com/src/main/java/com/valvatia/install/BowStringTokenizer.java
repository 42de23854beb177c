/*
 * Turns text from a string or a file into display lines no wider than a given width and hands them
 * out one at a time. The constructor first splits the text at newlines, then cuts each line into
 * width-limited pieces. Callers then walk the pieces in order through hasMoreTokens and nextToken.
 */
package com.valvatia.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class BowStringTokenizer {
	
	private Vector tokens = new Vector();
	/**
	 * This is the index of the last token returned, so -1 means nothing has been read yet.
	 */
	private int pos = -1;

	public BowStringTokenizer( File f, int maxLineWidth ) {
		this( getString(f), maxLineWidth );
	}
	
	public BowStringTokenizer( String str, int maxLineWidth ) {
		// StringTokenizer skips empty tokens, so a blank line would vanish. Turning "\n\n" into
		// "\n \n" keeps it as a single-space token.
		str = SetupUtils.replaceStr(str,"\r","");
		str = SetupUtils.replaceStr(str,"\n\n","\n \n");
		str = SetupUtils.replaceStr(str,"\n\n","\n \n");
		StringTokenizer st = new StringTokenizer( str, "\n" );
		while ( st.hasMoreTokens() )
			tokens.addAll( getTokensFromLine( st.nextToken(), maxLineWidth ) );
	}

	/**
	Splits one line into pieces no longer than maxLineWidth.  Where a space
	allows it, the line is broken after the space, so words are not
	chopped through the middle.
	**/
	private Vector getTokensFromLine( String str, int maxLineWidth ) 
	{
		Vector vec = new Vector();
		// Worked example, width 10 and the line "hello world foo": the slice is "hello worl", with
		// its last space at index 5. Since 5 lies between 0 and 9, the token becomes "hello ". The
		// rest, "world foo", is 9 long and is added whole.
		while ( str.length() > maxLineWidth ) {
			String token = str.substring( 0, maxLineWidth );
			int index = token.lastIndexOf(" ");
			if ( index > 0 && index < maxLineWidth-1 ) // Then we need to break it up
				token = str.substring( 0, index+1 );
			vec.add( token );
			str = str.substring( token.length() );
		}
		if ( str.length() > 0 )
			vec.add( str );
		return vec;
	}


	private static String getString( File f )
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		// On a read error the trace is printed and whatever lines were read so far are returned.
		// Each line is re-terminated with "\n".
		try {
			in = new BufferedReader( new FileReader( f ) );
			String str = null;
			while ( (str=in.readLine())!=null ) 
				sb.append(str).append( "\n" );
		} catch ( IOException ex ) {
			ex.printStackTrace();
		} finally {
			if ( in != null ) {
				try { in.close(); }
				catch ( IOException ex ) { ex.printStackTrace(); }
			}
		}
		return sb.toString();
	}	

	public int countTokens() {
		return tokens.size();
	}

	public boolean hasMoreTokens() {
		if ( pos+1 < tokens.size() )
			return true;
		return false;
	}

	/**
	 * There is no bounds check, so calling this past the end lets Vector.get throw. Check
	 * hasMoreTokens first.
	 */
	public String nextToken() {
		pos++;
		return (String)tokens.get(pos);
	}

	public static void main( String args[] ) {
	}

}
