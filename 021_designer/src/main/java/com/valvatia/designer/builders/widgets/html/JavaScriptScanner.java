package com.valvatia.designer.builders.widgets.html;

import com.valvatia.designer.builders.widgets.methodeditor.JavaScanner;

/**
 * Colours the JavaScript partitions of HTML and JSP text like Java code, with JavaScript's
 * keywords. A single instance is shared.
 */
public class JavaScriptScanner extends JavaScanner {

	private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "default", "delete", "do", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		"else", "false", "finally", "for", "function", "if", "in", "instanceof", "new", "null", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"return", "switch", "this", "throw", "true", "try", "typeof", "var", "void", "while", "with" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

	private static JavaScriptScanner singleton;

	public static JavaScanner getJavaScanner() {
		if (singleton == null)
			singleton = new JavaScriptScanner();
		return singleton;
	}

	private JavaScriptScanner() {
		super(KEYWORDS);
	}
}
