package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;

/**
 * The linked object of an Attribute Sequencer: hands out the names of a comma-separated list in
 * turn, starting over after the last, e.g. alternating row classes "tableRowOdd,tableRowEven".
 * The page sets the list before it renders, which starts the sequence anew.
 */
public class NameSequencer
{
	private String[] names = new String[0];
	private int next = 0;

	public void setNames(String list)
	{
		names = list == null ? new String[0] : StringUtil.tokenize(list, ",", false);
		next = 0;
	}

	public String getName()
	{
		if (names.length == 0)
			return "";
		String name = names[next].trim();
		next = (next + 1) % names.length;
		return name;
	}
}
