/*
 * Writes one XSLT stylesheet and five models into a started copy, one model for each transform
 * case, all built the same way: the main action list first runs the method run, then shows page1.
 * run calls what the transform builder generates. That is xs_invoke, up_invoke or rep_invoke,
 * whose result is stored, or sCallSort and tcCallCopy, after which the changed variable is read
 * back. It turns the result into a string with String.valueOf and stores it in shown, which
 * page1's out span displays. Each test needs only one GET of its model and looks for the expected
 * XML text in the page.
 */
package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static com.valvatia.servlet.StartedRuntime.xmlInput;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvatia.builders.webapp.transform.TransformModifyBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

/**
 * The XSLT Transform and a Java transform (Transform Modify with a class) run behind the licence check:
 * each changes an XML variable as its stylesheet (a file under the web root) or its code says.
 */
public class TransformBuildersTest {

	/**
	 * Shared by all tests of the class; each model is requested by one test only, so their session
	 * state does not mix.
	 */
	private static StartedRuntime runtime;

	/**
	 * Runs once, before any test of the class.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// No models folder: the models are written below, into the running copy.
		runtime = new StartedRuntime("transform-builders-test", null);
		// The stylesheet goes under the copy's web root, where the XSLTFile input names it by the
		// relative path WEB-INF/xslt/copy.xsl.
		File stylesheet = new File(runtime.webRoot, "WEB-INF/xslt/copy.xsl");
		// Creates the xslt folder when the copied web app does not have it.
		stylesheet.getParentFile().mkdirs();
		// Copies only the p children of a names root into a new names element, so the q child of
		// src is dropped.
		Files.write(stylesheet.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:template match=\"/names\"><names><xsl:copy-of select=\"p\"/></names></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));
		// The transform builders in the transform package are named in full, because call adds the
		// com.valvatia.builders.webapp. prefix only to names without a dot. run stores
		// String.valueOf of xs_invoke's result, so the page shows the result XML as text.
		runtime.writeModel("transform/Xslt",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "src") + input("Type", "XML") + input("Value", "<names><p>a</p><p>b</p><q>c</q></names>")),
				call(3, "com.valvatia.builders.webapp.transform.XSLTTransformBuilder", input("Name", "xs") + input("TransformMode", "Reference")
						+ input("SourceData", "${Variables/src}") + input("ResultSchemaMode", "None") + input("XSLTFile", "WEB-INF/xslt/copy.xsl")),
				call(4, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", "")),
				call(5, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.callMethod(\"xs_invoke\"))); }")),
				call(6, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}")),
				call(7, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
		// ClassName points at UpperCase below. The test classes are on the class path that the
		// copy's generated classes compile against, so the runtime can load it.
		runtime.writeModel("transform/Java",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "src") + input("Type", "XML") + input("Value", "<names><p>a</p><p>b</p></names>")),
				call(3, "com.valvatia.builders.webapp.transform.TransformModifyBuilder", input("Name", "up") + input("TransformMode", "Reference")
						+ input("SourceData", "${Variables/src}") + input("ClassName", UpperCase.class.getName())),
				call(4, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", "")),
				call(5, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.callMethod(\"up_invoke\"))); }")),
				call(6, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}")),
				call(7, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
		// No class here: the Actions rows give the steps, both on names/p and in order, a Replace
		// with an empty SearchString, then UpperCase. Starting from a b, the empty search must
		// leave a b, and UpperCase then gives A B. An x anywhere would show that the blank search
		// replaced something.
		runtime.writeModel("transform/Replace",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "src") + input("Type", "XML") + input("Value", "<names><p>a b</p></names>")),
				call(3, "com.valvatia.builders.webapp.transform.TransformModifyBuilder", input("Name", "rep") + input("TransformMode", "Reference")
						+ input("SourceData", "${Variables/src}") + xmlInput("Actions", "<top><Row><SourcePath>names/p</SourcePath><Action>Replace</Action>"
								+ "<SearchString></SearchString><ReplaceString>x</ReplaceString></Row><Row><SourcePath>names/p</SourcePath><Action>UpperCase</Action></Row></top>")),
				call(4, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", "")),
				call(5, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.callMethod(\"rep_invoke\"))); }")),
				call(6, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}")),
				call(7, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
		// TransformSortBuilder is a short name, so call prefixes it with
		// com.valvatia.builders.webapp. The sort works on the variable rows itself: run calls
		// sCallSort and then reads rows back. rows holds a Title next to the Row elements, to
		// check that sorting Rows/Row keeps it.
		runtime.writeModel("transform/Sort",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "rows") + input("Type", "XML") + input("GenerateSchema", "true")
						+ xmlInput("Value", "<Rows><Title>t</Title><Row><N>b</N></Row><Row><N>a</N></Row></Rows>")),
				call(3, "TransformSortBuilder", input("Name", "s") + input("InputType", "XMLData") + input("Variable", "rows") + input("VariableElement", "Rows/Row")
						+ xmlInput("SortBy", "<SortBy><Row><Element>N</Element><CompareType>CaseSensitive</CompareType></Row></SortBy>")),
				call(4, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", "")),
				call(5, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"sCallSort\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getXml(\"rows\"))); }")),
				call(6, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}")),
				call(7, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
		// src has one Row with Id 1, and dst one Item whose id attribute is 1. The Row-to-Item
		// node matches by comparing the text of Row/Id with Item/@id, and the leaf mapping copies
		// Name. A match should merge new into the existing Item instead of adding a second Item.
		runtime.writeModel("transform/CopyMatch",
				call(1, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"out\"></span></body></html>")),
				call(2, "VariableBuilder", input("Name", "src") + input("Type", "XML") + input("GenerateSchema", "true")
						+ xmlInput("Value", "<Src><Row><Id>1</Id><Name>new</Name></Row></Src>")),
				call(3, "VariableBuilder", input("Name", "dst") + input("Type", "XML") + input("GenerateSchema", "true")
						+ xmlInput("Value", "<Dst><Item id=\"1\"><Name>old</Name></Item></Dst>")),
				call(4, "TransformCopyBuilder", input("Name", "tc") + input("SourceVariable", "src") + input("TargetVariable", "dst")
						+ input("SourceXPath", "Src/Row") + input("TargetXPath", "Dst/Item")
						+ xmlInput("NodeMapping", "<top><node><source>Src</source><target>Dst</target></node><node><source>Row</source><target>Item</target>"
								+ "<matchMethod>parentGetChildText</matchMethod><sourceElementToMatch>Row/Id</sourceElementToMatch>"
								+ "<targetElementToMatch>Item/@id</targetElementToMatch></node></top>")
						+ xmlInput("LeafNodeMapping", "<top><node><source>Name</source><target>Name</target></node></top>")),
				call(5, "VariableBuilder", input("Name", "shown") + input("Type", "String") + input("Value", "")),
				call(6, "MethodBuilder", input("Name", "run") + input("Body", "{ webAppAccess.callMethod(\"tcCallCopy\");"
						+ " webAppAccess.getVariables().setString(\"shown\", String.valueOf(webAppAccess.getVariables().getXml(\"dst\"))); }")),
				call(7, "TextBuilder", input("PageLocation", "Page page1 NameSearch out") + input("Value", "${Variables/shown}")),
				call(8, "ActionListBuilder", input("Name", "main") + xmlInput("Actions", "<Actions><Action><ActionName>run</ActionName></Action><Action><ActionName>page1</ActionName></Action></Actions>")));
	}

	/** A Java transform: upper-cases the text of each p element. */
	public static class UpperCase implements TransformModifyBuilder.IModifyTransform {
		/**
		 * Called with the source XML, the names element of src. It changes and returns the element
		 * that cloneElement gives, not sourceData itself. Only direct p children are touched:
		 * <names><p>a</p><p>b</p></names> becomes <names><p>A</p><p>B</p></names>.
		 */
		public IXml modify(WebAppAccess access, IXml sourceData) {
			IXml result = sourceData.cloneElement();
			// getChildren gives untyped objects, hence the cast to IXml on each one.
			for (Object p : result.getChildren("p"))
				((IXml) p).setText(((IXml) p).getText().toUpperCase());
			return result;
		}
	}

	/**
	 * Runs once, after every test of the class.
	 */
	@AfterClass
	public static void stop() throws Exception {
		// Stops the server; the next run's constructor deletes and recopies the folder.
		runtime.stop();
	}

	/**
	 * The stylesheet keeps the p elements of src and drops the q element.
	 */
	@Test
	public void xsltTransformChangesTheVariable() throws Exception {
		String body = runtime.get("/webengine/transform/Xslt").body;
		// The serialised result puts a newline after each p element, so the expected text includes
		// them. No <q> means the select kept only p.
		assertTrue(body, body.contains("<names><p>a</p>\n<p>b</p>\n</names>") && !body.contains("<q>"));
	}

	/** Sorting rows by a child keeps the other children of their parent. */
	@Test
	public void sortKeepsTheParentsOtherChildren() throws Exception {
		// Before the sort the rows are b then a.
		String body = runtime.get("/webengine/transform/Sort").body;
		// a now comes before b, and the Title element is still among the printed rows.
		assertTrue(body, body.contains("<Title>t</Title>") && body.indexOf("<N>a</N>") < body.indexOf("<N>b</N>"));
	}

	/** Replacing a blank search string leaves the text as it is, and the next action still runs. */
	@Test
	public void replaceWithABlankSearchStringChangesNothing() throws Exception {
		String body = runtime.get("/webengine/transform/Replace").body;
		// A B is upper case, so the UpperCase row still ran after the blank Replace; with no x in
		// it, the blank search matched nothing.
		assertTrue(body, body.contains("<p>A B</p>"));
	}

	/** Transform Copy matching a source row to a target element by the element's attribute merges into that element. */
	@Test
	public void copyMatchesTheTargetByItsAttribute() throws Exception {
		String body = runtime.get("/webengine/transform/CopyMatch").body;
		// indexOf equals lastIndexOf only when <Item occurs at most once. So the copy added no
		// second Item beside the one with id 1, and the new Name shows the merge.
		assertTrue(body, body.contains(">new</Name>") && body.indexOf("<Item") == body.lastIndexOf("<Item"));
	}

	/**
	 * The page shows what up_invoke returned, which is the element that UpperCase.modify built.
	 */
	@Test
	public void javaTransformChangesTheVariable() throws Exception {
		String body = runtime.get("/webengine/transform/Java").body;
		// Both p elements were upper-cased, so modify saw every p child, not just the first.
		assertTrue(body, body.contains("<p>A</p>") && body.contains("<p>B</p>"));
	}
}
