/*
 * Holds one entry of a batch input table: the program and screen it belongs to, whether it opens
 * that screen, a field name and value, and whether the user must supply the value under a
 * displayed label.
 */
package com.valvatia.builders.webapp.methods;

/**
 * BDC input table entry
 * 
 */
public class BDCTableRow {

	/**
	 * Every string field starts as an empty string rather than null, so callers such as the parser
	 * can compare and concatenate without null checks.
	 */
	private String programId = "";
	private String dynproId = "";
	private boolean dynproStart = false;
	private String fieldName = "";
	private String fieldValue = "";
	private boolean requireInput = false;
	private String displayedLabel = "";

	public String getDisplayedLabel() {
		return displayedLabel;
	}

	public String getDynproId() {
		return dynproId;
	}

	public boolean isDynproStart() {
		return dynproStart;
	}
	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public String getProgramId() {
		return programId;
	}

	public boolean isRequireInput() {
		return requireInput;
	}

	public void setDisplayedLabel(String displayedLabel) {
		this.displayedLabel = displayedLabel;
	}

	public void setDynproId(String dynproId) {
		this.dynproId = dynproId;
	}

	public void setDynproStart(boolean dynproStart) {
		this.dynproStart = dynproStart;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public void setRequireInput(boolean state) {
		requireInput = state;
	}
}
