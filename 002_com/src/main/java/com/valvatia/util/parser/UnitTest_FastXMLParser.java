/*
 * Runs FastXMLParser over pairs of input and expected-output strings, and prints diagnostics for
 * each pair whose rendered html element differs from the expectation. testString wraps the text in
 * a StringReader, and testReader parses it into a fresh TaggedData root named MyData. testFile
 * reaches the same parse for files under the testfiles directory.
 */
package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.BSUtil;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

public class UnitTest_FastXMLParser
{
	String strFileDir = BSConfig.getHomedir() + File.separator
			+ "testfiles" + File.separator;

	/**
	 * Any Exception thrown by doit, from a reader or the parser, is caught here and its stack
	 * trace printed, so it does not propagate out of main.
	 */
	public static void main(String args[])
	{
		try
		{
			(new UnitTest_FastXMLParser()).doit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the HTML parser, comments are dropped, &nbsp; is escaped to &amp;nbsp;, and a
	 * processing instruction leaves an empty body.
	 */
	void doit() throws Exception
	{
		String testStrings[] = new String[]
		{
						"<html><body>&nbsp;&nbsp;&nbsp;</body></html>",
						"<html><body>&amp;nbsp;&amp;nbsp;&amp;nbsp;</body></html>",

						"<html><body> Some Text <!-- a comment--></body></html>",
						"<html><body> Some Text </body></html>",

						"<html><body><!-- a comment--> Some Text </body></html>",
						"<html><body> Some Text </body></html>",

						"<html><body> Some <!-- a comment--> Text </body></html>",
						"<html><body> Some Text </body></html>",

						"<html><body> Some <!-- a comment -> --> Text </body></html>",
						"<html><body> Some Text </body></html>",

						"<html><body><script>\na = 3;\n</script></body></html>",
						"<html><body><script>\na = 3;\n</script></body></html>",

						"<html><body><script name=\"fred\">\na = 3;\n</script></body></html>",
						"<html><body><script name=\"fred\">\na = 3;\n</script></body></html>",

						"<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" ?></body></html>",
						"<html><body/></html>"
		};
		// Entries are read two at a time, as an input followed by its expected output.
		int i = 0;
		while (i < testStrings.length)
		{
			String input = testStrings[i++];
			String expectedOutput = testStrings[i++];

			TaggedData tdOutput = testString(input, null, false, true);
			// Only the html element below the MyData root is rendered, with toString, and it is
			// compared through BSUtil.equalsIgnoreSpace.
			String output = tdOutput.getExactElement("html").toString();
			// On a mismatch the four sections are printed and the loop moves on to the next pair,
			// so one run reports every pair that differs.
			if (!BSUtil.equalsIgnoreSpace(expectedOutput, output))
			{
				System.out.println("----------------- Input -------------------");
				System.out.println(input);
				System.out.println("----------- Expected Output ---------------");
				System.out.println(expectedOutput);
				System.out.println("------------ Actual Output ----------------");
				System.out.println(output);
				System.out.println("------------ Tagged Data Tree -------------");
				System.out.println(tdOutput);
			}
		}
	}

	/**
	 * Both names are resolved under strFileDir, and a null or empty scriptFile means no script.
	 * The readers are closed in a finally block after the parse returns or throws.
	 */
	public TaggedData testFile(String filename, String scriptFile,
			boolean bUseTaggedData, boolean bParseAll) throws Exception
	{
		FileReader scriptFileReader = null;
		FileReader fileReader = new FileReader(strFileDir + filename);
		try
		{
			if (scriptFile != null && scriptFile.length() > 0)
				scriptFileReader = new FileReader(strFileDir + scriptFile);
			return testReader(fileReader, scriptFileReader, bUseTaggedData,
					bParseAll);
		}
		finally
		{
			fileReader.close();
			if (scriptFileReader != null)
				scriptFileReader.close();
		}
	}

	/**
	 * An empty script string is treated the same as null.
	 */
	public TaggedData testString(String xml, String script,
			boolean bUseTaggedData, boolean bParseAll) throws Exception
	{
		StringReader scriptReader = null;
		StringReader xmlReader = new StringReader(xml);
		if (script != null && script.length() > 0)
			scriptReader = new StringReader(script);
		return testReader(xmlReader, scriptReader, bUseTaggedData, bParseAll);
	}

	public TaggedData testReader(Reader fileReader, Reader scriptReader,
			boolean bUseTaggedData, boolean bParseAll) throws Exception
	{
		FastXMLParser parser = new FastXMLParser();
		TaggedData td = new TaggedData("MyData", true);
		parser.parseXML(fileReader, td);

		return td;
	}

}
