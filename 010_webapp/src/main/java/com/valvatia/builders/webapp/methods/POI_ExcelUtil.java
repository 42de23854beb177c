/*
 * Reads a workbook with Apache POI for the ExcelUtil base. It gives the same three results as the
 * jxl variant: named ranges, sheet names, and a sheet's cells as { value, formatted text } pairs.
 * Each method opens excelFile read-only through WorkbookFactory and closes it in a finally block,
 * so the calls do not depend on one another.
 */
package com.valvatia.builders.webapp.methods;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * ExcelUtil on the Apache POI library.
 */
public class POI_ExcelUtil extends ExcelUtil {

	public POI_ExcelUtil(String fileName) throws FileNotFoundException {
		super(fileName);
	}

	private Workbook open() throws IOException {
		// No password, and read-only, so closing never writes the file back.
		return WorkbookFactory.create(excelFile, null, true);
	}

	public Map getWorkbookRanges() throws IOException {
		Workbook workbook = open();
		try {
			Map ranges = new LinkedHashMap();
			for (Iterator i = workbook.getAllNames().iterator(); i.hasNext();) {
				Name name = (Name) i.next();
				// Function names, and names whose formula has no sheet qualifier '!', are skipped;
				// the formula text itself is stored as the reference.
				if (!name.isFunctionName() && name.getRefersToFormula() != null && name.getRefersToFormula().indexOf('!') > -1) {
					ranges.put(name.getNameName(), name.getRefersToFormula());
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
			List names = new ArrayList();
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				names.add(workbook.getSheetName(i));
			}
			return names;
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
			// Formula cells are shown by their cached result, so no formula is evaluated.
			DataFormatter formatter = new DataFormatter();
			formatter.setUseCachedValuesForFormulaCells(true);
			// Unlike the jxl variant, no time zone is set here, so dates are formatted in the JVM
			// default zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			// getLastRowNum is 0-based, hence the +1; rows absent from the file get an empty array
			// rather than null.
			String[][][] cells = new String[sheet.getLastRowNum() + 1][][];
			for (int r = 0; r < cells.length; r++) {
				Row row = sheet.getRow(r);
				// getLastCellNum is one past the last cell and -1 for a row without cells, which
				// Math.max turns into 0.
				cells[r] = new String[row == null ? 0 : Math.max(row.getLastCellNum(), 0)][];
				for (int c = 0; c < cells[r].length; c++) {
					Cell cell = row.getCell(c);
					// Missing cells, and cells whose formatted text is empty, stay null in the
					// result.
					String formatted = cell == null ? "" : formatter.formatCellValue(cell);
					if (formatted.length() == 0) {
						continue;
					}
					// A formula cell is classified by the type of its cached result.
					CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
					String value = formatted;
					if (type == CellType.NUMERIC) {
						// Date-formatted numbers become date-times, and other numbers become plain
						// decimals (1.50 gives "1.5"). Strings take the raw text and booleans
						// "true" or "false"; any other type keeps the formatted text.
						value = DateUtil.isCellDateFormatted(cell) ? dateFormat.format(cell.getDateCellValue())
								: BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
					} else if (type == CellType.STRING) {
						value = cell.getStringCellValue();
					} else if (type == CellType.BOOLEAN) {
						value = String.valueOf(cell.getBooleanCellValue());
					}
					cells[r][c] = new String[] { value, formatted };
				}
			}
			return cells;
		} finally {
			workbook.close();
		}
	}
}
