/*
 * Drives FastHTMLParser with pairs of input and expected-output HTML strings, and throws
 * TestFailedException at the first mismatch. Each test method walks its array two entries at a
 * time and passes the input to testString, which wraps it in a StringReader and hands it to
 * testReader. testReader builds an optional tag-info map from a script reader and parses into a
 * fresh TaggedData root named MyData. The tests then render either the whole tree or its HTML
 * element and compare it with the expected string, printing input, expected, actual and the tree
 * before throwing. testFile gives the same path for a file under the testfiles directory, and main
 * uses a configuration property to pick which tests run.
 */
package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.buildtools.TestFailedException;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.BSUtil;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

public class UnitTest_FastHTMLParser {
  /**
   * Built once per instance from the configured home directory. testFile appends its file and
   * script names to it as relative names, so page.html resolves to <home>/testfiles/page.html.
   */
  String strFileDir = BSConfig.getHomedir()+File.separator+"testfiles"+File.separator;


  /**
   * An optional first argument names a file under testfiles, which is parsed first with no script
   * and with bParseAll false. Its tree is discarded, so this only shows whether the parse throws.
   */
  public static void main(String args[]) throws Exception {
    if(args.length > 0) {
        (new UnitTest_FastHTMLParser()).testFile(args[0], null, false, false);
    }
    // When the property is true only the I18N pairs run. Otherwise the three encoding tests run in
    // order, and the exception from the first failure ends main before any later test starts.
    if (BSConfig.getPropertyBoolean("valvatia.parser.DontEncodeHtml"))
    {
      System.out.println("Encoding is disabled, only testing I18N");
      (new UnitTest_FastHTMLParser()).testI18NBug();
    }
    else
    {
      (new UnitTest_FastHTMLParser()).testAmpersandBug();

      (new UnitTest_FastHTMLParser()).testJSPBug();
      (new UnitTest_FastHTMLParser()).testScriptBug();
    }
  }

  public void testAmpersandBug() throws Exception {

    String testStrings[] = new String[] {

      // HTML file, extra closing tags, without scriptfile
      "<HTML><BODY bgcolor=\"#000000\"><BR><FONT face=\"arial,helvetica\" color=\"#ffffff\">Without closing tags. </FONT><BR><BR><BR><IMG src=\"images/violentandsweet.jpg\">",
      "<HTML><BODY bgcolor=\"#000000\"><BR><FONT face=\"arial,helvetica\" color=\"#ffffff\">Without closing tags. </FONT><BR><BR><BR><IMG src=\"images/violentandsweet.jpg\"></body></html>",

      "<html><body>parse this",
      "<html><body>parse this</body></html>",

      "<html><body><A href=\"foo?a=b&c=d&e=f\">text</A></body></html>",
      "<html><body><A href=\"foo?a=b&c=d&e=f\">text</A></body></html>",

      "<html><body><A href=\"foo?a=b&amp;c=d&amp;e=f\">text</A></body></html>",
      "<html><body><A href=\"foo?a=b&amp;c=d&amp;e=f\">text</A></body></html>",

      "<html><body><A href=\"foo\">text&text</A></body></html>",
      "<html><body><A href=\"foo\">text&amp;text</A></body></html>",

      "<html><body><A href=\"foo\">text&text&text</A></body></html>",
      "<html><body><A href=\"foo\">text&amp;text&amp;text</A></body></html>",

      "<html><body>&nbsp;&nbsp;&nbsp;</body></html>",
      "<html><body>&nbsp;&nbsp;&nbsp;</body></html>",

      "<html><body>parse this \u00ae </body></html>",
      "<html><body>parse this &#174; </body></html>",

      "<html><body> << </body></html>",
      "<html><body> &lt;&lt; </body></html>",

      "<html><body> < < </body></html>",
      "<html><body> &lt; &lt; </body></html>",

      //Without scriptfile
      "<HTML><BODY><FORM><UL><LI name=\"repeatItem\"><SPAN NAME=\"state\" type=\"text\"></SPAN></LI></UL></FORM></BODY></HTML>",
      "<HTML><BODY><FORM><UL><LI name=\"repeatItem\"><SPAN NAME=\"state\" type=\"text\"></SPAN></LI></UL></FORM></BODY></HTML>",

      "<html><body><input CHECKED type=\"checkbox\"></body></html>",
      "<html><body><input CHECKED=\"\" type=\"checkbox\"></body></html>",

      "<html><body> Some Text <!-- a comment--></body></html>",
      "<html><body> Some Text <!-- a comment--></body></html>",

      "<html><body><!-- a comment-->Some Text </body></html>",
      "<html><body><!-- a comment-->Some Text </body></html>",

      "<html><body>Some Text <!-- a comment -> -->More Text</body></html>",
      "<html><body>Some Text <!-- a comment -> -->More Text</body></html>",

      "<html><body><!-- a comment--><I>Some Text</I></body></html>",
      "<html><body><!-- a comment--><I>Some Text</I></body></html>",

      "<html><body><!-- a comment--><I>Some Text</I>More Text</body></html>",
      "<html><body><!-- a comment--><I>Some Text</I>More Text</body></html>",

      "<html><body><script>\n<!--\nsome javascript\n-->\n</script></body></html>",
      "<html><body><script>\n<!--\nsome javascript\n-->\n</script></body></html>",

      "<html><body><script>\n<!--\nsome javascript\n-->\n</script>text</body></html>",
      "<html><body><script>\n<!--\nsome javascript\n-->\n</script>text</body></html>",

      "<html><body><script>\n<!--\nsome javascript\n-->\n</script><i>t</i>ext</body></html>",
      "<html><body><script>\n<!--\nsome javascript\n-->\n</script><i>t</i>ext</body></html>",

      // Numeric character references in the high range
      "<html><body>parse this &#130; </body></html>",
      "<html><body>parse this &#130; </body></html>",

      "<html><body>parse this &#149; </body></html>",
      "<html><body>parse this &#149; </body></html>",

      "<html><body>parse this &#159; </body></html>",
      "<html><body>parse this &#159; </body></html>",

      "<html><body>parse this &#160; </body></html>",
      "<html><body>parse this &nbsp; </body></html>",
    };

    // i advances by two on each pass, so the array must hold an even number of entries, as input
    // followed by expected output.
    int i =0;
    while(i<testStrings.length) {
      int testcase = i/2+1;
      if(testcase==17) {
        testcase=2;
      }
      String input = testStrings[i++];
      String expectedOutput = testStrings[i++];

      // No script is given, and bParseAll is true, so the whole document is parsed.
      TaggedData tdOutput = testString(input, null, false, true);
      // Only the HTML child of the MyData root is rendered, so nothing outside the html element
      // takes part in the comparison.
      String output = tdOutput.getExactElement("HTML").toHTML();

      // The comparison goes through BSUtil.equalsIgnoreSpaceAndCase rather than an exact match,
      // which lets the first pair expect lower-case closing tags for an upper-case document.
      if(!BSUtil.equalsIgnoreSpaceAndCase(expectedOutput, output)) {
        System.out.println(input);
        System.out.println(expectedOutput);
        System.out.println(output);
        System.out.println(tdOutput);
        throw new TestFailedException();
      }
    }

  }


  /**
   * Tags before the html element, such as jsp:useBean, sit under the MyData root beside it, so the
   * whole tree is rendered here. The pairs expect jsp tags, an &{...} attribute value and a
   * regular expression with backslashes to pass through unchanged.
   */
  public void testJSPBug() throws Exception {

    String testStrings[] = new String[] {

//HTML file, valid jsp tag (is interpreted as MyData)
      "<jsp:useBean></jsp:useBean><html><body></body></html>",
      "<jsp:useBean></jsp:useBean><html><body></body></html>",

      "<jsp:useBean> </jsp:useBean><html><body></body></html>",
      "<jsp:useBean> </jsp:useBean><html><body></body></html>",

    //HTML file, invalid jsp tag
      "<html><body>Input: $<jsp:getProperty></jsp:getProperty>earning</body></html>",
      "<html><body>Input: $<jsp:getProperty></jsp:getProperty>earning</body></html>",

      "<html><body>Input: $<jsp:getProperty/>earning</body></html>",
      "<html><body>Input: $<jsp:getProperty/>earning</body></html>",

      "<jsp:useBean></jsp:useBean><html><body>Input: $<jsp:getProperty/>earning</body></html>",
      "<jsp:useBean></jsp:useBean><html><body>Input: $<jsp:getProperty/>earning</body></html>",

//HTML file, valid jsp tag
      "<jsp:useBean id=\"myBean\" class=\"com.taglib.wdjsp.components.CompoundInterestBean\"></jsp:useBean><html><body>Input: $<jsp:getProperty name=\"myBean\" property=\"principal\"/>earning <jsp:getProperty name=\"myBean\" property=\"interestRate\"/>percent interest over<jsp:getProperty name=\"myBean\" property=\"years\"/> years<p>Future Value is:$<jsp:getProperty name=\"myBean\" property=\"futureValue\"/></p></body></html>",
      "<jsp:useBean id=\"myBean\" class=\"com.taglib.wdjsp.components.CompoundInterestBean\"></jsp:useBean><html><body>Input: $<jsp:getProperty name=\"myBean\" property=\"principal\"/>earning <jsp:getProperty name=\"myBean\" property=\"interestRate\"/>percent interest over<jsp:getProperty name=\"myBean\" property=\"years\"/> years<p>Future Value is:$<jsp:getProperty name=\"myBean\" property=\"futureValue\"/></p></body></html>",

      "<html><body><input value=\"&{foo};\" type=\"button\"></input></body></html>",
      "<html><body><input value=\"&{foo};\" type=\"button\"></input></body></html>",

      "<html><body><input value=\"this.setRegEx(/^[\\w_-]+(\\.[\\w_-]+)*@[\\w_-]+(\\.[\\w_-]+)*\\.\\w{2,4}$/)\"></input></body></html>",
      "<html><body><input value=\"this.setRegEx(/^[\\w_-]+(\\.[\\w_-]+)*@[\\w_-]+(\\.[\\w_-]+)*\\.\\w{2,4}$/)\"></input></body></html>",
    };

    int i =0;
    while(i<testStrings.length) {
      String input = testStrings[i++];
      // The wrapper matches the root name that testReader gives to TaggedData. Renaming that root
      // would break every expected string in this test and in the script and I18N tests.
      String expectedOutput = "<MyData>" + testStrings[i++] + "</MyData>";

      TaggedData tdOutput = testString(input, null, false, true);
      String output = tdOutput.toHTML();

      // String.equalsIgnoreCase forgives only case, so the whitespace in the output must match the
      // expected string exactly.
      if(!expectedOutput.equalsIgnoreCase(output)) {
        System.out.println(input);
        System.out.println(expectedOutput);
        System.out.println(output);
        System.out.println(tdOutput);
        throw new TestFailedException();
      }
    }

  }

  /**
   * Covers script blocks wrapped in HTML comment markers, and <?XML ... ?> or <?XML ... />
   * instructions placed before, after or between text. Each input must give the same output with
   * bParseAll true and with bParseAll false.
   */
  public void testScriptBug() throws Exception {

    String testStrings[] = new String[] {
      //HTML file, without scriptfile
        "<html><body><script>\n<!--\nsome javascript\n-->\n</script></body></html>",
        "<html><body><script>\n<!--\nsome javascript\n-->\n</script></body></html>",
        "<html><body><script name=\"fred\">\n<!--\nsome javascript\n-->\n</script></body></html>",
        "<html><body><script name=\"fred\">\n<!--\nsome javascript\n-->\n</script></body></html>",
      //HTML file with XML content

      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" ?></body></html>",
      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" ?></body></html>",

      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>",
      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>",

      "<html><body>foo<?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>",
      "<html><body>foo<?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>",

      "<html><body>foo<?XML:NAMESPACE PREFIX=\"TBNS\" />foo</body></html>",
      "<html><body>foo<?XML:NAMESPACE PREFIX=\"TBNS\" />foo</body></html>",

      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" />foo</body></html>",
      "<html><body><?XML:NAMESPACE PREFIX=\"TBNS\" />foo</body></html>",
    };

    int i =0;
    while(i<testStrings.length) {
      String input = testStrings[i++];
      String expectedOutput = "<MyData>" + testStrings[i++] + "</MyData>";

      // This is the first pass, with full parsing. The failure banner names the pass, full or
      // partial, that broke.
      TaggedData tdOutput = testString(input, null, false, true);
      String output = tdOutput.toHTML();
      if(!expectedOutput.equalsIgnoreCase(output)) {
        System.out.println("----------------- Input -------------------");
        System.out.println(input);
        System.out.println("----------- Expected Output ---------------");
        System.out.println(expectedOutput);
        System.out.println("------------ Actual Output ----------------");
        System.out.println(output);
        System.out.println("---- Fully Parsed Tagged Data Tree --------");
        System.out.println(tdOutput);
        throw new TestFailedException();
      }

      // The second pass parses the same input with bParseAll false. testString makes a new
      // StringReader, because the first one has been read to its end.
      tdOutput = testString(input, null, false, false);
      output = tdOutput.toHTML();
      if(!expectedOutput.equalsIgnoreCase(output)) {
        System.out.println("----------------- Input -------------------");
        System.out.println(input);
        System.out.println("----------- Expected Output ---------------");
        System.out.println(expectedOutput);
        System.out.println("------------ Actual Output ----------------");
        System.out.println(output);
        System.out.println("---- Partially Parsed Tagged Data Tree ----");
        System.out.println(tdOutput);
        throw new TestFailedException();
      }
    }

  }

  public void testI18NBug() throws Exception {
    String testStrings[] = new String[] {
      "<HTML><BODY><B>\u00e3\u0192\ufffd\u00e3\u0192\u00a3\u00e3\u0192\ufffd\u00e3\u0192\u00ab\u00e3\u0192\u2018\u00e3\u0192\u00bc\u00e3\u0192\u02c6\u00e3\u0192\u0160\u00e3\u0192\u00bc\u00e3\u0192\u2014\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e3\u0192\u00a9\u00e3\u0192\u00a0</B></BODY></HTML>",
      "<HTML><BODY><B>\u00e3\u0192\ufffd\u00e3\u0192\u00a3\u00e3\u0192\ufffd\u00e3\u0192\u00ab\u00e3\u0192\u2018\u00e3\u0192\u00bc\u00e3\u0192\u02c6\u00e3\u0192\u0160\u00e3\u0192\u00bc\u00e3\u0192\u2014\u00e3\u0192\u00ad\u00e3\u201a\u00b0\u00e3\u0192\u00a9\u00e3\u0192\u00a0</B></BODY></HTML>",

      "<HTML><BODY><B>\u00e3\u0192\ufffd</B></BODY></HTML>",
      "<HTML><BODY><B>\u00e3\u0192\ufffd</B></BODY></HTML>",
    };
    System.out.println("Testing I18N");


    int i =0;
    while(i<testStrings.length) {
      String input = testStrings[i++];
      String expectedOutput = "<MyData>" + testStrings[i++] + "</MyData>";

      TaggedData tdOutput = testString(input, null, false, true);
      String output = tdOutput.toHTML();
      if(!expectedOutput.equalsIgnoreCase(output)) {
        System.out.println(input);
        System.out.println(expectedOutput);
        System.out.println(output);
        System.out.println(tdOutput);
        throw new TestFailedException();
      }
    }

  }

  /**
   * A null or empty scriptFile means no script. The nested finally closes the main reader even
   * when opening the script file, or closing the script reader, throws.
   */
  public TaggedData testFile(String filename, String scriptFile, boolean bUseTaggedData, boolean bParseAll) throws Exception {
    FileReader scriptFileReader = null;
    FileReader fileReader = new FileReader(strFileDir+filename);
    try {
      if(scriptFile != null && scriptFile.length() > 0) {
        scriptFileReader = new FileReader(strFileDir+scriptFile);
      }
      return testReader(fileReader, scriptFileReader, bUseTaggedData, bParseAll);
    } finally {
      try {
        if(scriptFileReader != null) {
          scriptFileReader.close();
        }
      } finally {
        fileReader.close();
      }
    }
  }

  /**
   * An empty script string is treated like null, so testReader gets no script reader and parses
   * with a null tag-info map.
   */
  public TaggedData testString(String html, String script, boolean bUseTaggedData, boolean bParseAll) throws Exception {
    StringReader scriptReader = null;
    StringReader htmlReader = new StringReader(html);
    if(script != null && script.length() > 0) {
      scriptReader = new StringReader(script);
    }
    return testReader(htmlReader, scriptReader, bUseTaggedData, bParseAll);
  }

  /**
   * When a script reader is given, bUseTaggedData chooses how it is read: loaded as TaggedData and
   * converted by getMapFromTaggedData, or read directly by getMapFromScriptReader. With no script
   * reader the map stays null and bUseTaggedData has no effect. Each call makes a new parser and a
   * new MyData root, so calls share no parse state.
   */
  public TaggedData testReader(Reader fileReader, Reader scriptReader, boolean bUseTaggedData, boolean bParseAll) throws Exception {
    FastHTMLParser parser = new FastHTMLParser();
    Map mapHTMLTagInfo = null;
    if(scriptReader != null) {
      if(bUseTaggedData) {
        TaggedData tdata = new TaggedData();
        tdata.setFromReader(scriptReader);
        mapHTMLTagInfo = FastHTMLParser.getMapFromTaggedData(tdata);
      } else {
        mapHTMLTagInfo = FastHTMLParser.getMapFromScriptReader(scriptReader);
      }
    }

    TaggedData td = new TaggedData("MyData", true);
    // parseHTML writes into td, and td is returned, so callers find the parsed document beneath
    // the MyData root.
    parser.parseHTML(fileReader, td, bParseAll, mapHTMLTagInfo);

    return td;
  }


}
