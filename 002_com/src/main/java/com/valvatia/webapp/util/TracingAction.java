package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

//TracingAction object saves information about the debugging for one action
//Contains the list of debug messages and the boolean for if the action children should also be traced

public class TracingAction {
    private String name;
	private boolean isIncludechildren = false;
	/**
	 * Holds trimmed, non-blank messages in insertion order. getItems hands out this vector itself,
	 * not a copy.
	 */
	private Vector items = new Vector (5);

	public TracingAction () {
	}
	
	public TracingAction (String name) {
		this.name = name;
	}
	
	public void addItem (String item) {
		// Null or blank messages are dropped.
		if (item == null || item.trim().length() == 0)
			return;
		items.add(item.trim());
	}
	
	public Vector getItems () {
		return items;
	}
	
	public void setIncludeChildren(boolean b) {
		isIncludechildren = b;
	}

	public boolean getIncludeChildren() {
		return isIncludechildren;
	}
	
	public String toString() {
		
		StringBuffer sb = new StringBuffer (20);
		sb.append(StringUtil.printf(Messages.getString("TracingAction.0"), name)); //$NON-NLS-1$
		sb.append(" ["); //$NON-NLS-1$
		// Produces "<label> [a, b]". The last ", " is removed, so an empty list gives "[]".
		for (Enumeration en = items.elements(); en.hasMoreElements();)
			sb.append (en.nextElement()).append (", "); //$NON-NLS-1$
		// strip the trailing separator
		if (!items.isEmpty())
			sb.delete (sb.length() - 2, sb.length ());
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}
}
