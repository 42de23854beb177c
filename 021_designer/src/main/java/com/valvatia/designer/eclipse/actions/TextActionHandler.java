package com.valvatia.designer.eclipse.actions;

import org.eclipse.ui.IActionBars;

/**
 * The designer's shared handler of the cut, copy, paste, delete and select all actions for Text
 * controls: created once on the model editor's action bars, then each Text is added to it.
 */
public class TextActionHandler extends org.eclipse.ui.actions.TextActionHandler {

	private static TextActionHandler instance;

	private TextActionHandler(IActionBars actionBars) {
		super(actionBars);
	}

	public static TextActionHandler createInstance(IActionBars actionBars) {
		instance = new TextActionHandler(actionBars);
		return instance;
	}

	/**
	 * @return the shared handler, or null before the model editor has created it
	 */
	public static TextActionHandler getInstance() {
		return instance;
	}
}
