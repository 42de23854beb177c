/*
 * Reads a recorded batch input session as text and turns it into a BatchInput. The first line
 * gives the transaction code, and every later line becomes a screen row or a field row. Cursor and
 * subscreen rows are dropped, and optimizeTable then folds each screen row together with the row
 * after it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * the BDC Table Reading class. this class parses the content of the recorded
 * batch input file into a table for batch processing.
 * 
 */
public class SAPBatchFileParser {

	BufferedReader reader = null;

	public SAPBatchFileParser(InputStream stream) {
		super();
		reader = new BufferedReader(new InputStreamReader(stream));
	}

	/**
	 * read a recorded SAP session file and return a batch input table
	 */
	public static BatchInput getBatchInput(String filename) throws FileNotFoundException {
		// A null name returns null; otherwise the name is appended to the HTML root directory, and
		// the stream is closed in finally with close errors ignored.
		FileInputStream steam = null;
		if (filename != null) {
			filename = StringUtil.strcat(BSConfig.getHtmlRootDir(), filename);
			File f = new File(filename);
			steam = new FileInputStream(f);
			try {
				return new SAPBatchFileParser(steam).parse();
			} finally {
				try {
					steam.close();
				} catch (IOException ignored) {
					// nothing more to release
				}
			}
		}
		return null;
	}

	public BatchInput parse() {

		BatchInput batchInput = new BatchInput();

		BDCTable originalTable = new BDCTable();

		try {
			StringTokenizer tokens = null;
			StringTokenizer entries = null;

			//
			// parse the transaction
			String line = reader.readLine().replace('\t', ' ');
			// The transaction code is the third space-separated token, so the line "A B TR01"
			// gives TR01.
			tokens = new StringTokenizer(line, " ");

			tokens.nextToken(); // skip
			tokens.nextToken(); // skip
			String trans = tokens.nextToken().trim();
			batchInput.setTransaction(trans);
			batchInput.setSynchronous(true);

			BDCTableRow entry = null;
			// Reads while the reader reports ready input. A first token other than 0000 marks a
			// screen row of program, screen and start flag, as in "ZPROG 0100 X". A first token of
			// 0000 marks a field row whose second token is the name and whose remaining tokens,
			// joined by single spaces, form the value.
			while (reader.ready()) {
				int counter = 0;
				boolean dynpro = false;
				entry = new BDCTableRow();
				entry.setRequireInput(false);
				entry.setDisplayedLabel("");
				entry.setFieldValue("");

				line = reader.readLine().trim().replace('\t', ' ');
				entries = new StringTokenizer(line, " ");
				while (entries.hasMoreTokens()) {
					String token = entries.nextToken().trim();
					if (counter == 0) {
						dynpro = token.equals("0000") ? false : true;
					}

					if (dynpro) {
						if (counter == 0) {
							entry.setProgramId(token);
						} else if (counter == 1) {
							entry.setDynproId(token);
						} else if (counter == 2) {
							entry.setDynproStart(token.equalsIgnoreCase("X") ? true : false);
						}
					} else {
						if (counter == 0) {
							entry.setDynproId(token);
						} else if (counter == 1) {
							entry.setFieldName(token);
						} else {
							entry.setFieldValue(entry.getFieldValue().equals("") ? token : entry.getFieldValue() + " "
								+ token);
						}
					}

					counter += 1;
				}

				// Screen rows are always kept; field rows are kept only when their name is longer
				// than one character and is neither BDC_CURSOR nor BDC_SUBSCR.
				if (!entry.getDynproId().equals("0000")
					|| (entry.getFieldName().length() > 1 && !entry.getFieldName().equals("BDC_CURSOR")
						&& !entry.getFieldName().equals("BDC_CURSOR") && !entry.getFieldName().equals("BDC_SUBSCR"))) {
					originalTable.addTableRow(entry);
				}
			} // end while reader.ready()

			BDCTable optimized = optimizeTable(originalTable);
			batchInput.setTable(optimized);
			return batchInput;

		} catch (Exception ex) {
			return batchInput;
		} catch (Throwable caught) {
			return batchInput;
		}

	}

	/**
	 * Merge program lines with fieldnames and fieldvalues into single lines
	 * 
	 * @param table the parsed table
	 * @return the merged table
	 */
	private BDCTable optimizeTable(BDCTable table) {

		// A held screen row takes the field name and value of the very next row, whatever that row
		// is; for example, screen S, field F=1, field G=2 gives S carrying F=1, then G=2. The held
		// row is the input table's own object, so it is changed in place.
		BDCTable query = new BDCTable();

		int count = table.getRowCount();
		BDCTableRow row = null;
		boolean ready = false;

		for (int i = 0; i < count; i++) {
			BDCTableRow current = table.getRowAt(i);

			if (ready) {
				row.setFieldName(current.getFieldName());
				row.setFieldValue(current.getFieldValue());
				query.addTableRow(row);

				row = null; // cleanup
				ready = false;
			} else {
				if (!current.getProgramId().equals("")) {
					row = current;
					ready = true;
				} else {
					query.addTableRow(current);
				}
			}
		}
		return query;
	}
}
