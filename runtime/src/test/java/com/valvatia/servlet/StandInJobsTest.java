package com.valvatia.servlet;

import static com.valvatia.servlet.StartedRuntime.call;
import static com.valvatia.servlet.StartedRuntime.input;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Domino, SAP and Excel import builders run behind the licence check on stand-in servers whose data files the settings name, and on a workbook. */
public class StandInJobsTest {

	private static StartedRuntime runtime;

	private static String data(String name, String text) throws Exception {
		File f = new File("target/standin-" + name + ".txt").getAbsoluteFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** A page showing the variable out, filled by the method main. */
	private static String[] page(String main) {
		return new String[] { call(90, "VariableBuilder", input("Name", "out") + input("Type", "String")),
				call(91, "PageBuilder", input("Name", "page1") + input("PageData", "<html><body><span name=\"rows\"></span></body></html>")),
				call(92, "TextBuilder", input("PageLocation", "Page page1 NameSearch rows") + input("Value", "${Variables/out}")),
				call(93, "MethodBuilder", input("Name", "main") + input("Body", "{ " + main + " webAppAccess.processPage(\"page1\"); }")) };
	}

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("standin.domino.data", data("domino", "server|dom1\nuser|reader|secret\ndatabase|names.nsf\nform|Person|FirstName|LastName\n"
				+ "view|People|Person|Last Name=LastName\ndocument|Person|FirstName=Ada|LastName=Lovelace\n"));
		System.setProperty("standin.sap.data", data("sap", "system|localhost\nuser|DEVELOPER|secret\n"
				+ "function|Z_CUSTOMERS|Customers|CUSTOMERS|ID,CITY\nrow|Z_CUSTOMERS|1|Berlin\nrow|Z_CUSTOMERS|2|Paris\n"));
		runtime = new StartedRuntime("standin-jobs-test", null);
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("People");
		sheet.createRow(0).createCell(0).setCellValue("Name");
		sheet.createRow(1).createCell(0).setCellValue("Ada");
		new File(runtime.webRoot, "data").mkdirs();
		try (java.io.OutputStream out = new java.io.FileOutputStream(new File(runtime.webRoot, "data/people.xls"))) {
			book.write(out);
		}
		String[] p = page("IXml d = XmlUtil.create(\"Person\"); d.setText(\"LastName\", \"Hopper\"); webAppAccess.getVariables().setXml(\"people_document\", d);"
				+ " webAppAccess.callMethod(\"people.createDocumentFromVariable\");"
				+ " webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.callMethod(\"people.getViewData\")));");
		runtime.writeModel("r13/Domino", call(1, "DominoViewBuilder", input("Name", "people") + input("ServerName", "dom1") + input("UserName", "reader")
				+ input("Password", "secret") + input("DatabaseName", "names.nsf") + input("ViewName", "People") + input("MakeDocumentVariable", "true")
				+ input("DefaultFormName", "Person")), p[0], p[1], p[2], p[3]);
		p = page("webAppAccess.callMethod(\"sap.execute\"); webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"sap_Tables\")));");
		runtime.writeModel("r14/Sap", call(1, "SAPFunctionCallBuilder", input("Name", "sap") + input("FunctionName", "Z_CUSTOMERS")
				+ input("ConnectionFile", "sap_server.properties")), p[0], p[1], p[2], p[3]);

		p = page("webAppAccess.callMethod(\"people.getContent\"); webAppAccess.getVariables().setString(\"out\", String.valueOf(webAppAccess.getVariables().getXml(\"people_Content\")));");
		runtime.writeModel("r16/ExcelIn", call(1, "ExcelImportBuilder", input("Name", "people") + input("FileToImport", "/data/people.xls")
				+ input("ContentSelectionMethod", "Automatic") + input("Sheet", "People") + input("HasHeaderRow", "true")), p[0], p[1], p[2], p[3]);
	}

	@AfterClass
	public static void stop() throws Exception {
		runtime.stop();
	}

	/** The view lists the document of the data file and the one the form's create operation saved. */
	@Test
	public void dominoViewShowsGivenAndSavedDocuments() throws Exception {
		String body = runtime.get("/webengine/r13/Domino").body;
		assertTrue(body, body.contains("<Last_Name>Lovelace</Last_Name>") && body.contains("<Last_Name>Hopper</Last_Name>"));
	}

	/** The function module of the data file returns its rows through the shipped connection file. */
	@Test
	public void sapFunctionCallReturnsRows() throws Exception {
		String body = runtime.get("/webengine/r14/Sap").body;
		assertTrue(body, body.contains("<CITY>Berlin</CITY>") && body.contains("<CITY>Paris</CITY>"));
	}

	/** The sheet's rows below its header row become the content variable's rows. */
	@Test
	public void excelFileImports() throws Exception {
		String body = runtime.get("/webengine/r16/ExcelIn").body;
		assertTrue(body, body.contains("<Row><Name>Ada</Name>"));
	}
}
