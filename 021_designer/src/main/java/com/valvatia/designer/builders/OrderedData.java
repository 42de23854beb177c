package com.valvatia.designer.builders;

/** Carries the order and layout hints of an ordered widget.
  */
public final class OrderedData {

	/**
	 * Fields are public and set directly. Order and both hints start at -1, the indent at 0.
	 */
	public int order = -1;
	public int widthHint = -1;
	public int heightHint = -1;
	public int horizontalIndent = 0;

}
