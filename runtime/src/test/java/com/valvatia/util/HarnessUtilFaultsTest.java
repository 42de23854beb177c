/*
 * Collects unrelated regression checks on the XML utilities, maps, storage, workflow and builder
 * API generator; each test stands alone. A class-wide temporary WEB-INF, filled in home with the
 * shipped config and builder definitions, is named by the valvatia.rootDirectory system property,
 * which tests that write under the root or look up builder definitions rely on. A per-test folder
 * holds files that a single test writes. Tests that run a command-line tool's main either capture
 * System.in and System.out or inspect the files the tool writes.
 */
package com.valvatia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import com.valvatia.builderutilities.BuilderAPIGenerator;
import com.valvatia.datastorage.PersistentStoreException;
import com.valvatia.datastorage.PersistentStoreImp;
import com.valvatia.datastorage.StoredRecord;
import com.valvatia.datastorage.UserFileDataStorageHandler;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.dom.XmlDocument;
import com.valvatia.webapp.util.WebAppModelURL;
import com.valvatia.workflow.ProcessInstance;
import com.valvatia.workflow.Transaction;
import com.valvatia.workflow.stub.StubWorkflowManager;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Faults that UnitTest_IXml and UnitTest_XmlUtil met, ResetObscuredProperty's file checks, BuilderAPIGenerator's compile and initial
 * values, OrdinalHashMap's insertion order, a model URL without a mapper, a store that cannot save itself and a copied DOM attribute.
 */
public class HarnessUtilFaultsTest {

    /**
     * Fresh for each test, so files such as source and classes folders never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lives for the whole class and holds the WEB-INF that the system property points at.
     */
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void home() throws Exception {
        File webInf = home.newFolder("WEB-INF");
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(webInf, "config"));
        FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/builders"), new File(webInf, "builders"));
        // Files.write replaces any override.properties copied from config, leaving only the
        // methods class path, which points at the compiled classes.
        Files.write(new File(webInf, "config/override.properties").toPath(), ("valvatia.methods.classPath=" + new File("target/classes").getAbsolutePath()).getBytes());
        // Set before any test runs, so every test that reads the root directory sees this folder.
        System.setProperty("valvatia.rootDirectory", webInf.getPath());
    }

    @Test
    public void identicalParsesAreEqual() throws Exception {
        String xml = "<boat color=\"red\" weight=\"1200\"><sail area=\"48\">nylon</sail></boat>";
        // Two parses of the same text compare equal; changing one attribute value from red to blue
        // makes them unequal.
        assertEquals(XmlUtil.parseXml(xml), XmlUtil.parseXml(xml));
        assertFalse(XmlUtil.parseXml(xml).equals(XmlUtil.parseXml(xml.replace("red", "blue"))));
    }

    @Test
    public void rootElementOfAJdomDocumentIsWritten() throws Exception {
        org.jdom.Document doc = XmlUtil.createJDOM("<a><b>x</b></a>");
        StringWriter out = new StringWriter();
        XmlUtil.writeXml(doc.getRootElement(), out, true);
        // Writing the root element alone gives the document's markup, and afterwards the element
        // is still the document's root.
        assertEquals("<a><b>x</b></a>", out.toString().trim());
        assertTrue(doc.getRootElement().isRootElement());
    }

    @Test
    public void ordinalHashMapListsEntriesAddedInBulkOrByMergeOrCompute() {
        // Raw types, as OrdinalHashMap is used without generics here.
        Map two = new LinkedHashMap();
        two.put("b", "2");
        two.put("c", "3");
        OrdinalHashMap map = new OrdinalHashMap();
        map.put("a", "1");
        map.putAll(two);
        map.putIfAbsent("d", "4");
        map.merge("e", "5", (x, y) -> x);
        map.computeIfAbsent("f", k -> "6");
        map.compute("g", (k, v) -> "7");
        // Each of put, putAll, putIfAbsent, merge, computeIfAbsent and compute adds new keys, and
        // asSortedList must list their values in the order they were added, 1 through 7.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), map.asSortedList());
    }

    @Test
    public void modelURLWithoutAMapperConvertsToAString() {
        // Built from the model name alone, with no mapper; toString must still return a value.
        assertNotNull(new WebAppModelURL("demo/Hello").toString());
    }

    @Test
    public void persistentStorePutFailsWhenTheStoreCannotSaveItself() throws Exception {
        // a folder where the store's own file goes: the record's file is written, the store's is not
        new File(System.getProperty("valvatia.rootDirectory"), "userData/PersistentStoreImp").mkdirs();
        PersistentStoreImp store = PersistentStoreImp.getInstance();
        StoredRecord record = store.returnDefaultRecord();
        record.setKey("note");
        record.setValue("hello");
        // put must throw PersistentStoreException; returning normally reaches fail.
        try {
            store.put(record);
            fail("put reported success");
        } catch (PersistentStoreException expected) {
        }
    }

    @Test
    public void aRolledBackWorkflowTransactionKeepsNoChangeToAnExistingInstance() throws Exception {
        File pkg = folder.newFile("pkg.xml");
        // A package with one process P holding a single activity a1.
        Files.write(pkg.toPath(), "<Package><Process><ID>P</ID><Name>P</Name><Activities><Activity><ID>a1</ID></Activity></Activities></Process></Package>".getBytes());
        StubWorkflowManager mgr = new StubWorkflowManager();
        ProcessInstance proc = mgr.createProcessInstance(null, mgr.findProcessDefinition(pkg.getPath(), "P"), "u");
        // A null transaction sets Message to old outside any transaction.
        proc.setVariables(null, java.util.Collections.singletonMap("Message", "old"));
        Transaction t = mgr.createTransaction();
        proc.setVariables(t, java.util.Collections.singletonMap("Message", "new"));
        // The change to new is made inside t and then rolled back, so a read outside any
        // transaction must still see old.
        mgr.rollbackTransaction(t);
        assertEquals("old", proc.getVariables(null).get("Message"));
    }

    @Test
    public void usersWhoseNamesDifferOnlyInASpaceKeepTheirOwnData() throws Exception {
        UserFileDataStorageHandler storage = new UserFileDataStorageHandler();
        // The two names differ only in the space; writing Joined second must not replace Spaced
        // under the first name.
        storage.writeData("cn=ann lee,o=example", "note", new TaggedData("Spaced"));
        storage.writeData("cn=annlee,o=example", "note", new TaggedData("Joined"));
        assertEquals("Spaced", ((TaggedData) storage.readData("cn=ann lee,o=example", "note")).getName());
    }

    @Test
    public void aDomAttributeIsCopiedDetachedFromItsElement() throws Exception {
        org.w3c.dom.Element boat = XmlDocument.createXmlDocument(new StringReader("<boat color=\"red\"/>")).getDocumentElement();
        // cloneNode(false) on an attribute gives a copy with the same name whose value can change
        // without reaching the element.
        org.w3c.dom.Attr copy = (org.w3c.dom.Attr) boat.getAttributeNode("color").cloneNode(false);
        assertEquals("color", copy.getName());
        copy.setValue("blue");
        assertEquals("blue", copy.getValue());
        assertEquals("red", boat.getAttribute("color"));
    }

    @Test
    public void resetObscuredPropertyNamesAFolderAndAMissingFile() throws Exception {
        File dir = folder.getRoot();
        // Two lines for the tool's prompts: the temporary folder's path, then a file in it that
        // does not exist.
        String input = dir.getPath() + "\n" + new File(dir, "nosuch.properties").getPath() + "\n";
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The original streams are saved first and restored in finally, so later tests get the
        // real console even if main throws.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            ResetObscuredProperty.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString();
        // The messages use canonical paths, so the expected text is built the same way.
        assertTrue(text, text.contains(dir.getCanonicalPath() + " is a folder, not a file."));
        assertTrue(text, text.contains("The file " + new File(dir, "nosuch.properties").getCanonicalPath() + " does not exist."));
    }

    @Test
    public void builderAPIGeneratorCompilesTheWebServiceEnableWrapper() throws Exception {
        File classes = folder.newFolder("classes");
        // Arguments are -silent, the builder's class name, a source folder and a classes folder;
        // the wrapper must be compiled into the api subpackage.
        BuilderAPIGenerator.main(new String[] {"-silent", "com.valvatia.builders.webapp.WebServiceEnable", folder.newFolder("source").getPath(), classes.getPath()});
        assertTrue(new File(classes, "com/valvatia/builders/webapp/api/WebServiceEnable.class").exists());
    }

    @Test
    public void builderAPIGeneratorCompilesAWrapperWhoseInitialValueHoldsBackslashes() throws Exception {
        // Written under the shared root's builders folder, where builder definitions are looked
        // up; in the XML text the initial value has single backslashes.
        File bdef = new File(System.getProperty("valvatia.rootDirectory"), "builders/com/valvatia/probe/EscapeProbeBuilder.bdef");
        bdef.getParentFile().mkdirs();
        Files.write(bdef.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<BuilderDef id=\"com.valvatia.probe.EscapeProbeBuilder\"><ReadableName>Escape Probe</ReadableName><Category>Test</Category>"
                + "<GenHandlerClassName>com.valvatia.builders.webapp.foundation.WebAppGenHandler</GenHandlerClassName><Domains><Domain>WebApp</Domain></Domains>"
                + "<BuilderData><BuilderDataEntry name=\"BuilderClassName\">com.valvatia.probe.EscapeProbeBuilder</BuilderDataEntry></BuilderData><InputDefinitions>"
                + "<InputDefinition name=\"Folder\"><Prompt>Folder</Prompt><InitialValue>C:\\data\\models</InitialValue></InputDefinition>"
                + "</InputDefinitions></BuilderDef>\n").getBytes("UTF-8"));
        // Called after the file is written, so the manager's definitions include the new builder
        // before the generator runs.
        com.valvatia.generation.BuilderManager.getManager().getBuilderDefs(true);
        File source = folder.newFolder("source");
        File classes = folder.newFolder("classes");
        BuilderAPIGenerator.main(new String[] {"-silent", "com.valvatia.probe.EscapeProbe", source.getPath(), classes.getPath()});
        File wrapper = new File(source, "com/valvatia/probe/api/EscapeProbe.java");
        assertTrue(wrapper.getPath(), wrapper.exists());
        // The Java literal here stands for setFolder("C:\\data\\models"): each backslash of the
        // initial value must be doubled in the generated source for it to compile to the same
        // text.
        assertTrue(FileUtils.readFileToString(wrapper, "UTF-8"), FileUtils.readFileToString(wrapper, "UTF-8").contains("setFolder(\"C:\\\\data\\\\models\")"));
        assertTrue(new File(classes, "com/valvatia/probe/api/EscapeProbe.class").exists());
    }

    @Test
    public void builderAPIGeneratorListsTheRequiredInputs() throws Exception {
        File source = folder.newFolder("source");
        // -nocompile writes only the source, and the required-inputs array must list PageLocation
        // alone.
        BuilderAPIGenerator.main(new String[] {"-silent", "-nocompile", "com.valvatia.builders.webapp.ActiveText", source.getPath()});
        assertTrue(FileUtils.readFileToString(new File(source, "com/valvatia/builders/webapp/api/ActiveText.java"), "UTF-8").contains("setRequiredInputNames(new String[] { \"PageLocation\", });"));
    }

    @Test
    public void builderAPIGeneratorWritesTheDojoContainersInitialStyles() throws Exception {
        File source = folder.newFolder("source");
        BuilderAPIGenerator.main(new String[] {"-silent", "-nocompile", "com.valvatia.builders.webapp.Dojo", source.getPath()});
        // Each pair is a wrapper the Dojo definition generates and the initial-value setter call
        // its source must contain.
        String[][] initial = { {"DojoAccordionContainer", "setContainerStyle(\"width:100%; height:100%;\")"},
                {"DojoBorderContainer", "setBorderContainerStyle(\"width:100%; height:100%; padding:2px\")"},
                {"DojoHoverTabContainer", "setContainerStyle(\"width:100%; height:100%; padding:2px\")"},
                {"DojoTabContainer", "setContainerStyle(\"width:500px; height:500px; padding:2px\")"}, {"DojoLightbox", "setSeparator(\";\")"} };
        for (String[] wrapper : initial)
            assertTrue(wrapper[0], FileUtils.readFileToString(new File(source, "com/valvatia/builders/webapp/api/" + wrapper[0] + ".java"), "UTF-8").contains(wrapper[1]));
    }
}
