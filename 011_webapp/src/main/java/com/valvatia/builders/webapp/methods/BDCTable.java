/*
 * Keeps batch input rows in the order they were added, and beside them an index of the rows that
 * need user input, keyed by displayed label. Rows are added with addTableRow, read back by
 * position, and written by toXML as one BDCDATA element per row.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.SAPBatchBuilder;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BDCTable {

	private Vector rows = null;
	private Hashtable userInput = null;

	public BDCTable() {
		rows = new Vector();
		userInput = new Hashtable();
	}

	public BDCTableRow getUserInput(String key) {
		return (BDCTableRow) userInput.get(key);
	}

	/**
	 * Builds a new map from each input label to that row's field value at the time of the call, so
	 * later changes to a row do not show up in a map already returned.
	 */
	public Hashtable getUserInputFields() {
		Hashtable fields = new Hashtable();

		Enumeration keys = userInput.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			fields.put(key, ((BDCTableRow) userInput.get(key)).getFieldValue());
		}

		return fields;
	}

	public int getRowCount() {
		return rows.size();
	}

	public BDCTableRow getRowAt(int index) {
		return (BDCTableRow) rows.elementAt(index);
	}

	/**
	 * Every row is appended; a row that needs input is also indexed by its label, and a later row
	 * with the same label replaces the earlier one in the index only.
	 */
	public void addTableRow(BDCTableRow entry) {
		rows.add(entry);
		if (entry.isRequireInput()) {
			userInput.put(entry.getDisplayedLabel(), entry);
		}
	}

	public IXml toXML() {
		IXml child = null;

		IXml root = new TaggedData(SAPBatchBuilder.Constants.TABLE_NAME);
		BDCTableRow row = null;

		for (int i = 0; i < rows.size(); i += 1) {
			child = root.addChildElement("BDCDATA");

			row = (BDCTableRow) rows.elementAt(i);

			child.addChildWithText("PROGRAM", row.getProgramId());
			child.addChildWithText("DYNPRO", row.getDynproId());
			// DYNBEGIN is "X" for a row that starts a screen and a single space otherwise.
			child.addChildWithText("DYNBEGIN", row.isDynproStart() ? "X" : " ");
			child.addChildWithText("FNAM", row.getFieldName());
			child.addChildWithText("FVAL", row.getFieldValue());
		}

		return root;
	}
}
