/*
 * Reads an .xls file with JExcelApi for the ExcelUtil base. It yields three things: the named
 * ranges as absolute sheet-qualified references, the sheet names, and a sheet's cells as pairs of
 * a normalized value and the displayed contents. Each method opens the workbook from the inherited
 * excelFile anew and closes it in a finally block, so no workbook is kept between calls.
 */
package com.valvatia.builders.webapp.methods;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * ExcelUtil on the JExcelApi library (jxl), which reads .xls workbooks.
 */
public class JXL_ExcelUtil extends ExcelUtil {

	public JXL_ExcelUtil(String fileName) throws FileNotFoundException {
		super(fileName);
	}

	/** Whether the JExcelApi library can be loaded. */
	public static boolean testJXL() {
		try {
			// Loading the class by name lets callers check for the library without a linkage
			// error; a missing jar gives false.
			Class.forName("jxl.Workbook");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private Workbook open() throws IOException {
		try {
			return Workbook.getWorkbook(excelFile);
		} catch (BiffException e) {
			// Parse failures of jxl become IOException carrying the file name and the cause.
			throw new IOException(excelFile + ": " + e.getMessage(), e);
		}
	}

	public Map getWorkbookRanges() throws IOException {
		Workbook workbook = open();
		try {
			Map ranges = new LinkedHashMap();
			String[] names = workbook.getRangeNames();
			for (int i = 0; names != null && i < names.length; i++) {
				Range[] areas = workbook.findByName(names[i]);
				// Only names that resolve to exactly one area are kept; names with several areas,
				// or none, are skipped. Rows are made 1-based, so rows 0 to 4 give $1 and $5, and
				// each column index goes through columnName.
				if (areas != null && areas.length == 1) {
					Cell topLeft = areas[0].getTopLeft();
					Cell bottomRight = areas[0].getBottomRight();
					ranges.put(names[i], workbook.getSheet(areas[0].getFirstSheetIndex()).getName()
							+ "!$" + columnName(topLeft.getColumn()) + "$" + (topLeft.getRow() + 1)
							+ ":$" + columnName(bottomRight.getColumn()) + "$" + (bottomRight.getRow() + 1));
				}
			}
			return ranges;
		} finally {
			workbook.close();
		}
	}

	public List getSheetNames() throws IOException {
		Workbook workbook = open();
		try {
			// Copied into an ArrayList because the list from Arrays.asList has a fixed size.
			return new ArrayList(Arrays.asList(workbook.getSheetNames()));
		} finally {
			workbook.close();
		}
	}

	protected String[][][] readSheet(String sheetName) throws IOException {
		Workbook workbook = open();
		try {
			Sheet sheet = workbook.getSheet(sheetName);
			if (sheet == null) {
				return null;
			}
			// A new formatter on each call, since SimpleDateFormat keeps mutable state; the output
			// is a date-time without a zone suffix.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// jxl gives dates in GMT.
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// One entry per sheet row; getRow can return fewer cells for some rows, so the result
			// may be ragged.
			String[][][] cells = new String[sheet.getRows()][][];
			for (int r = 0; r < cells.length; r++) {
				Cell[] row = sheet.getRow(r);
				cells[r] = new String[row.length][];
				for (int c = 0; c < row.length; c++) {
					Cell cell = row[c];
					CellType type = cell.getType();
					String value = cell.getContents();
					if (type == CellType.NUMBER || type == CellType.NUMBER_FORMULA) {
						// Numbers become plain decimals without exponent or trailing zeros: 1.50
						// gives "1.5" and 1000.0 gives "1000" rather than "1E+3".
						value = BigDecimal.valueOf(((NumberCell) cell).getValue()).stripTrailingZeros().toPlainString();
					} else if (type == CellType.DATE || type == CellType.DATE_FORMULA) {
						value = dateFormat.format(((DateCell) cell).getDate());
					} else if (type == CellType.BOOLEAN || type == CellType.BOOLEAN_FORMULA) {
						value = String.valueOf(((BooleanCell) cell).getValue());
					}
					// Empty cells, and cells with no contents, become null; the others hold {
					// value, contents }, e.g. { "1.5", "1.50" } for a number shown with two
					// decimals.
					cells[r][c] = type == CellType.EMPTY || cell.getContents().length() == 0
							? null : new String[] { value, cell.getContents() };
				}
			}
			return cells;
		} finally {
			workbook.close();
		}
	}
}
