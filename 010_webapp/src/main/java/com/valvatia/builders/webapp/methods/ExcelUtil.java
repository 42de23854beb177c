package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstraction over the library used for reading Excel spread sheets. The
 * implementations are JXL_ExcelUtil and POI_ExcelUtil.
 */
public abstract class ExcelUtil {

	/**
	 * Defines the area of a sheet whose contents are included when generating
	 * XML content and schemas.
	 */
	public static interface ContentSelection {
		public int getFirstColumn();

		public int getLastColumn();

		public int getFirstRow();

		public int getLastRow();

		public boolean isEmpty();

		/**
		 * Lets a visitor walk the cells of this selection.
		 */
		void accept(ContentSelectionVisitor visitor);
	}

	protected static interface ContentSelectionVisitor {
		/**
		 * Called for each cell of the selection, row by row (0-based indexes); value is the raw
		 * value, formattedValue the text as the sheet shows it, both null for an empty cell.
		 */
		void visitCell(int row, int column, String value, String formattedValue);
	}

	/**
	 * Constants used to choose an implementation class for the underlying Excel
	 * parsing technology.
	 */
	public static final String TYPE_JXL = "JXL";

	public static final String TYPE_POI = "POI";

	/**
	 * The implementation type in use. Null until the first call of
	 * getExcelUtil decides it.
	 */
	public static String implementationType = null;

	/**
	 * Creates a new instance of a class that extends ExcelUtil based on a
	 * default implementation strategy that first checks for availability of
	 * JXL, and if unavailable, falls back to POI.
	 */
	public static ExcelUtil getExcelUtil(String fileName)
			throws FileNotFoundException {
		// Compared by reference, so only the constants themselves match. An equal string built
		// elsewhere falls through to probing.
		if (implementationType == TYPE_JXL) {
			return new JXL_ExcelUtil(fileName);
		} else if (implementationType == TYPE_POI) {
			return new POI_ExcelUtil(fileName);
		} else {
			// Any Throwable, including class-loading errors or a missing file raised by the JXL
			// constructor, falls back to POI. A missing file then surfaces from the POI
			// constructor instead.
			try {
				if (JXL_ExcelUtil.testJXL()) {
					ExcelUtil jxlUtil = new JXL_ExcelUtil(fileName);
					implementationType = TYPE_JXL;
					return jxlUtil;
				}
			} catch (Throwable t) {
			}
			implementationType = TYPE_POI;
			return new POI_ExcelUtil(fileName);
		}
	}

	protected File excelFile = null;

	protected long lastModified = -1;

	protected ExcelUtil(String fileName) throws FileNotFoundException {
		excelFile = new File(fileName);
		// Recorded before the existence check. For a missing file File.lastModified() returns 0.
		lastModified = excelFile.lastModified();

		if (!excelFile.exists()) {
			String message = ExcelMessages
					.getString("ExcelImportBuilder.ExcelFileNotFound");
			throw new FileNotFoundException(StringUtil.printf(message, fileName));
		}
	}

	/**
	 * Resets the baseline, so a second call returns false until the file changes again.
	 */
	public boolean fileHasChanged() {
		long newLastModified = excelFile.lastModified();
		boolean fileHasChanged = (lastModified != newLastModified);
		lastModified = newLastModified;
		return fileHasChanged;
	}

	/**
	 * Returns a ContentSelection covering the contents of the given sheet.
	 */
	public ContentSelection getContentSelection(String sheetName,
			boolean hasHeaderRow, boolean preserveRows) throws IOException {
		String[][][] cells = readSheet(sheetName);
		if (cells == null) {
			return null;
		}
		int firstRow = Integer.MAX_VALUE, firstColumn = Integer.MAX_VALUE, lastRow = -1, lastColumn = -1;
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				if (cells[r][c] != null) {
					firstRow = Math.min(firstRow, r);
					lastRow = Math.max(lastRow, r);
					firstColumn = Math.min(firstColumn, c);
					lastColumn = Math.max(lastColumn, c);
				}
			}
		}
		return new CellGrid(cells, firstRow, firstColumn, lastRow, lastColumn, hasHeaderRow, preserveRows);
	}

	/**
	 * Similar to getContentSelection() but returns a ContentSelection bounded
	 * by the given upper left and lower right cell addresses.
	 */
	public ContentSelection getBoundedContentSelection(
			String sheetName, String firstColumn, String lastColumn,
			boolean hasHeaderRow, boolean preserveRows) throws IOException {
		if (lastColumn == null) {
			lastColumn = firstColumn;
		}
		String[][][] cells = sheetName == null ? null : readSheet(sheetName);
		if (cells == null || !isValidCellAddress(firstColumn) || !isValidCellAddress(lastColumn)) {
			return null;
		}
		int[] upperLeft = parseCellAddress(firstColumn);
		int[] lowerRight = parseCellAddress(lastColumn);
		return new CellGrid(cells, upperLeft[0], upperLeft[1], lowerRight[0], lowerRight[1], hasHeaderRow, preserveRows);
	}

	public ContentSelection getContentSelectionByRange(String range,
			boolean hasHeaderRow, boolean preserveRows) throws IOException {
		Map ranges = getWorkbookRanges();
		if (range != null && ranges.containsKey(range)) {
			range = (String) ranges.get(range);
		}
		String sheetName = getSheetNameFromRange(range);
		if (sheetName != null && sheetName.startsWith("'") && sheetName.endsWith("'") && sheetName.length() > 1) {
			sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
		}
		// A one-cell range, "Sheet1!$A$1", has no ':'.
		String area = range == null || range.indexOf(':') > -1 ? range : range + ":" + range.substring(range.indexOf('!') + 1);
		return getBoundedContentSelection(sheetName, getUpperLeftCellFromRange(area), getLowerRightCellFromRange(area), hasHeaderRow, preserveRows);
	}

	public String getSchema(ContentSelection contentSelection,
			String rootName, String rowName) {
		return contentSelection == null ? null : ((CellGrid) contentSelection).getSchema(rootName, rowName);
	}

	public IXml getContent(ContentSelection contentSelection,
			boolean preserveCellFormatting) {
		// The ExcelContent element with a Row a row; cells hold their formatted text or their raw value.
		return contentSelection == null ? XmlUtil.create("ExcelContent") : ((CellGrid) contentSelection).getContent(preserveCellFormatting);
	}

	public abstract Map getWorkbookRanges() throws IOException;

	public abstract List getSheetNames() throws IOException;

	/**
	 * "Sheet1!A1:B2" gives "Sheet1"; a range without '!' gives null.
	 */
	public static String getSheetNameFromRange(String range) {
		String sheetName = null;

		if (range != null) {
			int split = range.indexOf('!');
			sheetName = split > -1 ? range.substring(0, split) : null;
		}

		return sheetName;
	}

	/**
	 * Returns the cell address between '!' and ':', keeping only letters and
	 * digits.
	 */
	public static String getUpperLeftCellFromRange(String range) {
		String cellAddress = null;

		if (range != null) {
			int start = range.indexOf('!');
			int stop = range.indexOf(':');

			// Needs '!' before ':' with at least one character between. "Sheet1!$A$1:$B$2" gives
			// "A1".
			if (start > -1 && stop > -1 && (start + 1) < stop) {
				StringBuffer buffer = new StringBuffer();

				for (int i = start + 1; i < stop; i++) {
					if (Character.isLetterOrDigit(range.charAt(i))) {
						buffer.append(range.charAt(i));
					}
				}
				cellAddress = buffer.toString();
			}
		}

		return cellAddress;
	}

	/**
	 * Returns the cell address after ':', keeping only letters and digits.
	 */
	public static String getLowerRightCellFromRange(String range) {
		String cellAddress = null;

		if (range != null) {
			int split = range.indexOf(':');

			// Does not require '!'. "Sheet1!$A$1:$B$2" gives "B2", and a trailing ':' gives null.
			if (split > -1 && ((split + 1) < range.length())) {
				StringBuffer buffer = new StringBuffer();

				for (int i = (split + 1); i < range.length(); i++) {
					if (Character.isLetterOrDigit(range.charAt(i))) {
						buffer.append(range.charAt(i));
					}
				}
				cellAddress = buffer.toString();
			}
		}

		return cellAddress;
	}

	/**
	 * If argument string is null or blank, the function returns null.
	 * 
	 * Otherwise, trims the argument and returns the result
	 */
	public static String normalize(String string) {
		return (string == null || string.trim().length() == 0) ? null : string
				.trim();
	}

	/**
	 * Return true if and only if cellAddress is a valid Excel cell reference
	 * (columns A to IV, rows 1 to 65536)
	 */
	public static boolean isValidCellAddress(String cellAddress) {
		boolean columnIsValid = false;
		boolean rowIsValid = false;

		// At least two characters are needed, one letter for the column and one digit for the row.
		if (cellAddress != null && cellAddress.length() > 1) {
			int split;

			cellAddress = cellAddress.toUpperCase();

			for (split = 0; (split < cellAddress.length())
					&& Character.isLetter(cellAddress.charAt(split)); split++) {
			}

			if ((0 < split) && (split <= 2)) {
				if (split == 1) {
					columnIsValid = true;
				} else if (split == 2) {
					char c0 = cellAddress.charAt(0);
					char c1 = cellAddress.charAt(1);

					if (('A' <= c0) && (c0 < 'I')) {
						columnIsValid = true;
					} else if (c0 == 'I') {

						columnIsValid = ('A' <= c1) && (c1 <= 'V');
					}
				}
			}

			if (columnIsValid) {
				// Letters alone, as in "AB", leave the row invalid. "A0" and "IV65537" fail,
				// "IV65536" passes.
				if (split < cellAddress.length()) {
					int rowIndex;

					try {
						rowIndex = Integer.parseInt(cellAddress.substring(split));
						rowIsValid = (1 <= rowIndex) && (rowIndex <= 65536);
					} catch (NumberFormatException e) {
						rowIsValid = false;
					}
				}
			}
		}

		return columnIsValid && rowIsValid;
	}


	/**
	 * Reads the cells of a sheet: cells[row][column] is {value, formattedValue}, or null for an
	 * empty cell. Returns null when the workbook has no such sheet.
	 */
	protected abstract String[][][] readSheet(String sheetName) throws IOException;

	/** "B10" gives {9, 1}: the 0-based row and column. */
	protected static int[] parseCellAddress(String cellAddress) {
		cellAddress = cellAddress.toUpperCase();
		int split = 0;
		int column = 0;
		for (; Character.isLetter(cellAddress.charAt(split)); split++) {
			column = column * 26 + (cellAddress.charAt(split) - 'A' + 1);
		}
		return new int[] { Integer.parseInt(cellAddress.substring(split)) - 1, column - 1 };
	}

	/** 0 gives "A", 27 gives "AB". */
	protected static String columnName(int column) {
		String name = "";
		for (column++; column > 0; column = (column - 1) / 26) {
			name = (char) ('A' + (column - 1) % 26) + name;
		}
		return name;
	}

	/**
	 * A ContentSelection over the cells read from a sheet. Its rows are those of the area, less
	 * the header row and, unless empty rows are kept, the rows with no value; its columns are
	 * named by the header row's texts or, without one, by their letters.
	 */
	protected static class CellGrid implements ContentSelection {
		private final String[][][] cells;
		private final int firstRow, firstColumn, lastRow, lastColumn;
		private final boolean hasHeaderRow, preserveRows;

		CellGrid(String[][][] cells, int firstRow, int firstColumn, int lastRow, int lastColumn,
				boolean hasHeaderRow, boolean preserveRows) {
			this.cells = cells;
			this.firstRow = firstRow;
			this.firstColumn = firstColumn;
			this.lastRow = lastRow;
			this.lastColumn = lastColumn;
			this.hasHeaderRow = hasHeaderRow;
			this.preserveRows = preserveRows;
		}

		public int getFirstColumn() { return firstColumn; }

		public int getLastColumn() { return lastColumn; }

		public int getFirstRow() { return firstRow; }

		public int getLastRow() { return lastRow; }

		public boolean isEmpty() {
			return lastRow < firstRow || lastColumn < firstColumn;
		}

		public void accept(ContentSelectionVisitor visitor) {
			for (int r = hasHeaderRow ? firstRow + 1 : firstRow; r <= lastRow; r++) {
				boolean empty = true;
				for (int c = firstColumn; c <= lastColumn; c++) {
					empty &= cell(r, c) == null;
				}
				for (int c = firstColumn; c <= lastColumn && (preserveRows || !empty); c++) {
					String[] cell = cell(r, c);
					visitor.visitCell(r, c, cell == null ? null : cell[0], cell == null ? null : cell[1]);
				}
			}
		}

		private String[] cell(int row, int column) {
			return row < cells.length && column < cells[row].length ? cells[row][column] : null;
		}

		/** The element names of the columns: valid XML names, each one once. */
		List columnNames() {
			List names = new ArrayList();
			for (int c = firstColumn; c <= lastColumn; c++) {
				String[] header = hasHeaderRow ? cell(firstRow, c) : null;
				String name = header == null ? columnName(c) : header[1].trim().replaceAll("[^\\w.-]", "_");
				if (name.length() == 0 || !Character.isLetter(name.charAt(0)) && name.charAt(0) != '_') {
					name = "_" + name;
				}
				names.add(names.contains(name) ? name + "_" + columnName(c) : name);
			}
			return names;
		}

		/** A schema of an ExcelContent element holding Row elements of one string element a column. */
		String getSchema(String namespacePrefix, String namespaceURI) {
			if (isEmpty()) {
				return null;
			}
			SchemaCreator schema = new SchemaCreator(namespacePrefix, namespaceURI);
			SchemaCreatorComponent row = schema.addComplexType("ExcelContent").addComplexType("Row", "0", "unbounded");
			List names = columnNames();
			for (int i = 0; i < names.size(); i++) {
				row.addSimpleElement((String) names.get(i), "string", "0", "1");
			}
			return schema.getXML();
		}

		private IXml getContent(final boolean formatted) {
			final IXml content = XmlUtil.create("ExcelContent");
			final List names = columnNames();
			accept(new ContentSelectionVisitor() {
				IXml row;

				public void visitCell(int r, int c, String value, String formattedValue) {
					if (c == firstColumn) {
						row = content.addChildElement("Row");
					}
					String text = formatted ? formattedValue : value;
					row.addChildWithText((String) names.get(c - firstColumn), text == null ? "" : text);
				}
			});
			return content;
		}
	}
}
