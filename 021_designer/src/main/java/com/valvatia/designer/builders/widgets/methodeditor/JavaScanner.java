package com.valvatia.designer.builders.widgets.methodeditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Colours Java code: keywords bold dark red, strings and characters blue, line comments dark
 * green. A single instance is shared.
 */
public class JavaScanner extends RuleBasedScanner {

	private static final String[] KEYWORDS = { "abstract", "boolean", "break", "byte", "case", "catch", "char", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		"class", "const", "continue", "default", "do", "double", "else", "extends", "false", "final", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		"finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"interface", "long", "native", "new", "null", "package", "private", "protected", "public", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"return", "short", "static", "super", "switch", "synchronized", "this", "throw", "throws", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		"transient", "true", "try", "void", "volatile", "while" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	private static JavaScanner singleton;

	/**
	 * Created on first use; its colours come from Display.getDefault(), so the first call belongs
	 * on the UI thread.
	 */
	public static JavaScanner getJavaScanner() {
		if (singleton == null)
			singleton = new JavaScanner(KEYWORDS);
		return singleton;
	}

	/**
	 * Finds Java identifiers.
	 */
	protected static class WordDetector implements IWordDetector {
		public boolean isWordStart(char c) {
			return Character.isJavaIdentifierStart(c);
		}

		public boolean isWordPart(char c) {
			return Character.isJavaIdentifierPart(c);
		}
	}

	protected JavaScanner(String[] keywords) {
		Display display = Display.getDefault();
		IToken keyword = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_RED), null, SWT.BOLD));
		IToken string = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_BLUE)));
		IToken comment = new Token(new TextAttribute(display.getSystemColor(SWT.COLOR_DARK_GREEN)));
		IToken other = new Token(null);

		List rules = new ArrayList();
		rules.add(new EndOfLineRule("//", comment)); //$NON-NLS-1$
		rules.add(new SingleLineRule("\"", "\"", string, '\\')); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new SingleLineRule("'", "'", string, '\\')); //$NON-NLS-1$ //$NON-NLS-2$
		rules.add(new WhitespaceRule(new JavaWhitespaceDetector()));
		WordRule words = new WordRule(new WordDetector(), other);
		for (int i = 0; i < keywords.length; i++)
			words.addWord(keywords[i], keyword);
		rules.add(words);
		setRules((IRule[]) rules.toArray(new IRule[rules.size()]));
	}
}
