package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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
	public abstract ContentSelection getContentSelection(String sheetName,
			boolean hasHeaderRow, boolean preserveRows) throws IOException;

	/**
	 * Similar to getContentSelection() but returns a ContentSelection bounded
	 * by the given upper left and lower right cell addresses.
	 */
	public abstract ContentSelection getBoundedContentSelection(
			String sheetName, String firstColumn, String lastColumn,
			boolean hasHeaderRow, boolean preserveRows) throws IOException;

	public abstract ContentSelection getContentSelectionByRange(String range,
			boolean hasHeaderRow, boolean preserveRows) throws IOException;

	public abstract String getSchema(ContentSelection contentSelection,
			String rootName, String rowName);

	public abstract IXml getContent(ContentSelection contentSelection,
			boolean reportEmptyCellsAsHTML);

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

}
