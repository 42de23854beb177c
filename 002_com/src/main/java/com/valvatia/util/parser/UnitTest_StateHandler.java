/*
 * Tests StateHandler.makeString by subclassing StateHandler: each case sets the inherited buff and
 * parser fields from an input string, then calls makeString over the whole buffer. With entity
 * parsing off the output must equal the input exactly, and with it on it must equal a given
 * expected string. main runs the cases in order and stops at the first TestFailedException,
 * reporting it together with the input that failed.
 */
package com.valvatia.util.parser;

import com.valvatia.buildtools.ReportWriter;
import com.valvatia.buildtools.TestFailedException;

import java.io.Reader;
import java.io.StringReader;

public class UnitTest_StateHandler extends StateHandler
{
  // Extend StateHandler exclusively so we can use the makeString method
  int processChar(int c)
	{
	  return c;
	}

	public static void main(String args[])
	{
		// Declared outside the try so that the catch block can still report the input of the case
		// that failed.
		String input = null;
		String expectedOutput = null;
		String output = null;
		
		try
		{
			input = "https://www.benefits-portal.example/portal/Elections/ElectionEntry.asp?GUID=93A57C7B54F011D4AAB2009027DC7877&Type=1&PendingTypes=&NumberOfTypes=1";
			// Entity parsing is off here, so the query string must come back unchanged, including
			// an empty value such as PendingTypes=. The next case adds a doubled &&.
			new UnitTest_StateHandler().testMakeStringNoParseEntities(input);

			input = "https://www.benefits-portal.example/portal/Elections/ElectionEntry.asp?GUID=93A57C7B54F011D4AAB2009027DC7877&&Type=1&PendingTypes=&NumberOfTypes=1";
			new UnitTest_StateHandler().testMakeStringNoParseEntities(input);
	        
			// With entity parsing on, &amp;, &lt;, &gt; and &quot; are decoded, while a bare & or
			// && is kept as is.
			input = "foo?bar=1&amp;qwerty=2&amp;asdfg=3&amp;zxcvb=4";
			expectedOutput = "foo?bar=1&qwerty=2&asdfg=3&zxcvb=4";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	        
	        // Testing <>& characters
			input = "foo?bar=1&lt;22&gt;abc&amp;xyz=4";
			expectedOutput = "foo?bar=1<22>abc&xyz=4";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
			
			input = "foo?bar=1&quot;abc=1&amp;xyz=5";
			expectedOutput = "foo?bar=1\"abc=1&xyz=5";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	        
			input = "foo?bar=1&qwerty=2&asdfg=3&zxcvb=4";
			expectedOutput = "foo?bar=1&qwerty=2&asdfg=3&zxcvb=4";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	        
			input = "foo?bar=1&qwerty=2&asdfg=3&zxcvb=4&quot;xyz";
			expectedOutput = "foo?bar=1&qwerty=2&asdfg=3&zxcvb=4\"xyz";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	        
			input = "foo?bar=1&&abcd=2&&asdfg=3&quot;";
			expectedOutput = "foo?bar=1&&abcd=2&&asdfg=3\"";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	        
			input = "foo?bar=1&&abcd=2&&asdfg=3";
			expectedOutput = "foo?bar=1&&abcd=2&&asdfg=3";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
			
			input = "foo?bar=1&abc=2&xyz&quot;=3";
			expectedOutput = "foo?bar=1&abc=2&xyz\"=3";
			new UnitTest_StateHandler().testMakeStringParseEntities(input, expectedOutput);
	
		}
		catch (TestFailedException e)
		{
			// Only TestFailedException is caught, so any other exception leaves main. The cases
			// after the failing one do not run.
			ReportWriter.writeOutput(e);
			ReportWriter.writeOutput(
				"Failed input: " + input);
	
		}
	
	}

	/**
	 * buff and parser are inherited fields, set here before makeString is called. Each case runs
	 * on a new instance, so no case sees another's buffer.
	 */
	public void testMakeStringNoParseEntities( String input )
		throws TestFailedException
	{
	  buff = input.toCharArray();
	  Reader r = new StringReader(input);
	  parser = new TagParser(new FastHTMLParser(), r, true);

	  // Covers the whole buffer, from index 0 to input.length(), with entity parsing off.
	  String output = makeString( 0, input.length(), false );
	  
	  if ( ! input.equals(output) )
	  {
	    throw new TestFailedException();
	  }
	}
	
	public void testMakeStringParseEntities( String input, String expectedOutput )
		throws TestFailedException
	{
	  buff = input.toCharArray();
	  Reader r = new StringReader(input);
	  parser = new TagParser(new FastHTMLParser(), r, true);
	
	  try
	  {
	    // The parse runs before makeString. A ParserException is only printed, so makeString still
	    // runs and the comparison alone decides the result.
	    parser.parse();
	  }
	  catch( ParserException e )
	  {
	    e.printStackTrace();
	  }
	
	  // With entity parsing on, the input foo?bar=1&quot;abc=1&amp;xyz=5 is expected to give
	  // foo?bar=1"abc=1&xyz=5.
	  String actualOutput = makeString( 0, input.length(), true );
	  
	  System.out.println(input);
	  System.out.println(expectedOutput);
	  System.out.println(actualOutput);
	  
	  // The comparison is exact and case-sensitive. The three lines above print input, expected
	  // and actual for every case, whether it passes or fails.
	  if ( ! actualOutput.equals(expectedOutput) )
	  {
	    throw new TestFailedException();
	  }
	} 
}
