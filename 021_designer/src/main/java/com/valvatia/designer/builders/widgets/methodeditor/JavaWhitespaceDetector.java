package com.valvatia.designer.builders.widgets.methodeditor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 *
 * A Whitespace dectector that defines what whitespace means within the Java language domain
 *
 */

public class JavaWhitespaceDetector implements IWhitespaceDetector {

	/**
	 * @see org.eclipse.jface.text.rules.IWhitespaceDetector#isWhitespace(char)
	 */
	public boolean isWhitespace(char character) {
		// Uses the JDK definition, so tabs and line breaks count but the no-break space does not.
		return Character.isWhitespace(character);
	}

}
