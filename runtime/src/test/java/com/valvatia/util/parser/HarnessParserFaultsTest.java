package com.valvatia.util.parser;

import static org.junit.Assert.assertEquals;

import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The cases of UnitTest_FastXMLParser and UnitTest_FastHTMLParser that failed, through the parsers as the harnesses call them. */
public class HarnessParserFaultsTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void home() throws Exception {
        File webInf = home.newFolder("WEB-INF");
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(webInf, "config"));
        System.setProperty("valvatia.rootDirectory", webInf.getPath());
    }

    private static String html(String input) throws Exception {
        TaggedData td = new TaggedData("MyData", true);
        new FastHTMLParser().parseHTML(new StringReader(input), td, true, null);
        return td.getExactElement("HTML").toHTML().replaceAll("\\s", "");
    }

    @Test
    public void xmlParserBuildsElementsInTheDefaultNamespace() throws Exception {
        TaggedData td = new TaggedData("MyData", true);
        new FastXMLParser().parseXML(new StringReader("<html><body a=\"1\" x:b=\"2\" xmlns:x=\"u\">&amp;nbsp;</body></html>"), td);
        assertEquals("<html><body xmlns:x=\"u\" a=\"1\" x:b=\"2\">&amp;nbsp;</body></html>",
            td.getExactElement("html").toString().replaceAll("\n", ""));
    }

    @Test
    public void htmlTagOfInterestIsNotAlsoContent() throws Exception {
        assertEquals("<html><body>parsethis</body></html>", html("<HTML><BODY>parse this"));
    }

    @Test
    public void scriptTagAndTextBeforeAProcessingInstructionAreKept() throws Exception {
        assertEquals("<html><body><script>a=1;</script>foo<?XML:NAMESPACEPREFIX=\"TBNS\"/></body></html>",
            html("<html><body><script>a=1;</script>foo<?XML:NAMESPACE PREFIX=\"TBNS\" /></body></html>"));
    }
}
