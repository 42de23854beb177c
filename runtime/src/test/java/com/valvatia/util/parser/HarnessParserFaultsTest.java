/*
 * Runs small HTML and XML inputs through FastHTMLParser and FastXMLParser and compares the
 * resulting markup as text. Before any test, a temporary WEB-INF gets a copy of the project's
 * config, and valvatia.rootDirectory points at it. The helpers html and marked each parse into a
 * fresh TaggedData, take the element HTML and strip every whitespace character before comparing.
 * marked also passes parseAll and a map from element paths to mark actions.
 */
package com.valvatia.util.parser;

import static org.junit.Assert.assertEquals;

import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cases of UnitTest_FastXMLParser and UnitTest_FastHTMLParser that failed, and a document type declaration, through the parsers as the harnesses call them. */
public class HarnessParserFaultsTest {

    /**
     * As a class rule, one folder serves every test of the class and is deleted after the last
     * one.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void home() throws Exception {
        File webInf = home.newFolder("WEB-INF");
        // The source path is relative to the working directory; FileUtils throws if no config
        // directory is found there.
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(webInf, "config"));
        // A system property, so it stays set for test classes run later in the same JVM.
        System.setProperty("valvatia.rootDirectory", webInf.getPath());
    }

    private static String html(String input) throws Exception {
        TaggedData td = new TaggedData("MyData", true);
        // These slots take parseAll and the mark map in marked, so html is marked with parseAll
        // true and no marks.
        new FastHTMLParser().parseHTML(new StringReader(input), td, true, null);
        // Removing all whitespace makes "parse this" compare as "parsethis" and turns span
        // name="x" into spanname="x".
        return td.getExactElement("HTML").toHTML().replaceAll("\\s", "");
    }

    @Test
    public void xmlParserBuildsElementsInTheDefaultNamespace() throws Exception {
        TaggedData td = new TaggedData("MyData", true);
        new FastXMLParser().parseXML(new StringReader("<html><body a=\"1\" x:b=\"2\" xmlns:x=\"u\">&amp;nbsp;</body></html>"), td);
        // Only newlines are removed here, so spacing inside tags still counts: xmlns:x is expected
        // first, and &amp;nbsp; stays escaped text.
        assertEquals("<html><body xmlns:x=\"u\" a=\"1\" x:b=\"2\">&amp;nbsp;</body></html>",
            td.getExactElement("html").toString().replaceAll("\n", ""));
    }

    @Test
    public void htmlTagOfInterestIsNotAlsoContent() throws Exception {
        // BODY and HTML are never closed in the input; the expected text is closed and holds the
        // text once.
        assertEquals("<html><body>parsethis</body></html>", html("<HTML><BODY>parse this"));
    }

    @Test
    public void scriptTagAndTextBeforeAProcessingInstructionAreKept() throws Exception {
        // The processing instruction is expected after the text, with its inner space lost to the
        // whitespace strip.
        assertEquals("<html><body><script>a=1;</script>foo<?XML:NAMESPACEPREFIX=\"TBNS\"/></body></html>",
            html("<html><body><script>a=1;</script>foo<?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>"));
    }

    @Test
    public void aDocTypeLeavesTheTagAfterIt() throws Exception {
        // Both parsers are expected to skip the declaration and still build the element that
        // follows it.
        assertEquals("<html><body>x</body></html>", html("<!DOCTYPE html><html><body>x</body></html>"));
        TaggedData td = new TaggedData("MyData", true);
        new FastXMLParser().parseXML(new StringReader("<!DOCTYPE a><a>x</a>"), td);
        assertEquals("x", td.getExactElementText("a"));
    }

    private static String marked(boolean parseAll, String input, String... pathsAndActions) throws Exception {
        // Arguments are taken in pairs, path then action; an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated path keeps its last action.
        Map marks = new HashMap();
        for (int i = 0; i < pathsAndActions.length; i += 2)
            marks.put(pathsAndActions[i], pathsAndActions[i + 1]);
        TaggedData td = new TaggedData("MyData", true);
        new FastHTMLParser().parseHTML(new StringReader(input), td, parseAll, marks);
        return td.getExactElement("HTML").toHTML().replaceAll("\\s", "");
    }

    @Test
    public void aNamedTagLeavesThePathsOfItsLaterSiblings() throws Exception {
        // Indexes count same-named siblings from zero, so SPAN[1] is the second span, which gains
        // name="second". The unmarked DIV and P are expected in upper case.
        assertEquals("<html><body><DIV></DIV><P></P><spanname=\"first\">a</span><spanname=\"second\">b</span></body></html>",
            marked(false, "<html><body><div></div><p></p><span name=\"first\">a</span><span>b</span></body></html>",
            "HTML[0].BODY[0].SPAN[1]", "NAME(second)"));
    }

    @Test
    public void aSpanEndingBeforeATagLeavesThatTagOut() throws Exception {
        assertEquals("<html><body><spanname=\"s\"><div><i>x</i></div><b>y</b></span><u>z</u></body></html>",
            marked(true, "<html><body><div><i>x</i></div><b>y</b><u>z</u></body></html>",
            "HTML[0].BODY[0].DIV[0].I[0]", "START(s)", "HTML[0].BODY[0].U[0]", "END(s,before)"));
    }
}
