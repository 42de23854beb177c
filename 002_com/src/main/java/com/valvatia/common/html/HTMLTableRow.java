package com.valvatia.common.html;

/**
 * A TR element of an HTMLTable.
 */
public class HTMLTableRow extends HTMLObject
{
	/** TH for a header row, TD otherwise */
	private final String cellTag;

	HTMLTableRow(HTMLTable table, String cellTag)
	{
		super(table, "TR");
		this.cellTag = cellTag;
	}

	/**
	 * Adds an empty cell, to be filled by the caller.
	 */
	public HTMLObject insertCell()
	{
		return new HTMLObject(this, cellTag);
	}

	/**
	 * Adds a cell holding the text.
	 */
	public HTMLObject insertCell(String text)
	{
		HTMLObject cell = insertCell();
		cell.addText(text);
		return cell;
	}
}
