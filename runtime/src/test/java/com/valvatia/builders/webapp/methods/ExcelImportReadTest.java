/*
 * Writes one temporary .xls workbook per class with POI and reads it back through ExcelUtil.
 * ExcelUtil's getExcelUtil picks its reader from the static implementationType: TYPE_JXL gives
 * JXL_ExcelUtil and TYPE_POI gives POI_ExcelUtil. Both readers run the same checks in
 * assertSheetRead, so the used area, the schema and the content must come out alike from either.
 * Because the type is static state shared by all tests, util() sets it before each lookup and
 * resetType clears it after each test. The workbook also defines the name FirstOrders over part of
 * the sheet for range selection.
 */
package com.valvatia.builders.webapp.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvatia.util.IXml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Excel import's reading of a workbook, through both readers that ExcelUtil picks from. */
public class ExcelImportReadTest {
	private static File workbook;

	@BeforeClass
	public static void writeWorkbook() throws Exception {
		System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Orders");
		// POI rows and cells are zero-based, so the header is sheet row 2 in columns B and C, and
		// the readers report it as first row 1.
		Row header = sheet.createRow(1);
		header.createCell(1).setCellValue("Order Id");
		header.createCell(2).setCellValue("Amount");
		// Index 2 is null, so zero-based row 4 stays empty. A7, B8 and C9 land in rows 2, 3 and 5,
		// with amounts 2.5 * i, that is 0.0, 2.5 and 7.5.
		String[] ids = { "A7", "B8", null, "C9" };
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != null) {
				Row row = sheet.createRow(2 + i);
				row.createCell(1).setCellValue(ids[i]);
				row.createCell(2).setCellValue(2.5 * i);
			}
		}
		Name range = wb.createName();
		range.setNameName("FirstOrders");
		// $B$2:$C$4 is one-based A1 notation. It covers zero-based rows 1 to 3: the header plus A7
		// and B8.
		range.setRefersToFormula("Orders!$B$2:$C$4");
		// A fresh temporary path; the file is written once here and shared by every test.
		workbook = File.createTempFile("orders", ".xls");
		try (OutputStream out = new FileOutputStream(workbook)) {
			wb.write(out);
		}
	}

	@After
	public void resetType() {
		// implementationType is static, so clearing it keeps one test's reader choice out of the
		// next.
		ExcelUtil.implementationType = null;
	}

	private static ExcelUtil util(String type) throws FileNotFoundException {
		ExcelUtil.implementationType = type;
		return ExcelUtil.getExcelUtil(workbook.getPath());
	}

	/**
	 * Both reader tests run this same sequence, so JXL and POI must agree on every result.
	 */
	private static void assertSheetRead(ExcelUtil util) throws Exception {
		// The used area runs from the header's zero-based row 1 to row 5, where C9 sits.
		ExcelUtil.ContentSelection selection = util.getContentSelection("Orders", true, false);
		assertEquals(1, selection.getFirstRow());
		assertEquals(5, selection.getLastRow());
		// The header text "Order Id" becomes the element name Order_Id in the generated schema.
		assertTrue(util.getSchema(selection, "xls", "http://schema.valvatia.com/xls").contains("name=\"Order_Id\""));
		IXml content = util.getContent(selection, false);
		assertEquals("ExcelContent", content.getName());
		assertEquals(3, content.getChildren().size());
		IXml last = (IXml) content.getChildren().get(2);
		assertEquals("C9", last.getText("Order_Id"));
		// C9 is written at i = 3, so its amount 2.5 * 3 reads back as the text 7.5.
		assertEquals("7.5", last.getText("Amount"));
		// Setting the third argument to true gives 4 rows for the same sheet instead of 3, one
		// more than the filled data rows.
		assertEquals(4, util.getContent(util.getContentSelection("Orders", true, true), false).getChildren().size());
	}

	@Test
	public void jxlReadsTheUsedAreaUnderItsHeader() throws Exception {
		ExcelUtil util = util(ExcelUtil.TYPE_JXL);
		assertTrue(util instanceof JXL_ExcelUtil);
		assertSheetRead(util);
	}

	@Test
	public void poiReadsTheUsedAreaUnderItsHeader() throws Exception {
		ExcelUtil util = util(ExcelUtil.TYPE_POI);
		assertTrue(util instanceof POI_ExcelUtil);
		assertSheetRead(util);
	}

	@Test
	public void namedRangeSelectsItsCells() throws Exception {
		// Passing null leaves the reader to getExcelUtil's default choice.
		ExcelUtil util = util(null);
		// The defined name maps to its formula text exactly as it was set.
		assertEquals("Orders!$B$2:$C$4", util.getWorkbookRanges().get("FirstOrders"));
		IXml content = util.getContent(util.getContentSelectionByRange("FirstOrders", true, false), true);
		// With the header row taken as names, two data rows remain inside the range: A7 and B8.
		assertEquals(2, content.getChildren().size());
		assertEquals("B8", ((IXml) content.getChildren().get(1)).getText("Order_Id"));
	}

	@Test
	public void unknownSheetOrBadCellSelectsNothing() throws Exception {
		ExcelUtil util = util(ExcelUtil.TYPE_POI);
		// An unknown sheet name yields null rather than an empty selection.
		assertNull(util.getContentSelection("Customers", true, false));
		// IW is one column past IV, the last column an .xls sheet has, so the bounded selection is
		// also null.
		assertNull(util.getBoundedContentSelection("Orders", "B2", "IW3", true, false));
	}

	@Test
	public void missingFileIsReportedByName() {
		try {
			// The message repeats the path exactly as it was given.
			ExcelUtil.getExcelUtil(workbook.getPath() + ".gone");
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("The Excel file " + workbook.getPath() + ".gone was not found.", e.getMessage());
		}
	}
}
