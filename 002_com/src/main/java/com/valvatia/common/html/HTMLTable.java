package com.valvatia.common.html;

/**
 * An HTML TABLE element added to a parent object, built row by row.
 */
public class HTMLTable extends HTMLObject
{
	public HTMLTable(HTMLObject parent)
	{
		super(parent, "TABLE");
	}

	/**
	 * Adds a header row; its cells are TH elements.
	 */
	public HTMLTableRow insertHeader()
	{
		return new HTMLTableRow(this, "TH");
	}

	/**
	 * Adds a row; its cells are TD elements.
	 */
	public HTMLTableRow insertRow()
	{
		return new HTMLTableRow(this, "TD");
	}
}
