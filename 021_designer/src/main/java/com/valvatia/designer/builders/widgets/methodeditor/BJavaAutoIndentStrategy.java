package com.valvatia.designer.builders.widgets.methodeditor;

import com.valvatia.designer.builders.widgets.Debug;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Auto-indents Java code. A new line gets tab spaces for each brace still open before the caret,
 * and typing "}" re-indents its line one level out. Braces in strings, characters and comments
 * are not counted.
 */
public class BJavaAutoIndentStrategy extends DefaultAutoIndentStrategy {

	int tab = 4;

	public BJavaAutoIndentStrategy() {
	}

	public BJavaAutoIndentStrategy(int tab) {
		this.tab = tab;
	}

	public void customizeDocumentCommand(IDocument d, DocumentCommand c) {
		if (c.length == 0 && c.text != null && endsWithDelimiter(d, c.text))
			smartIndentAfterNewLine(d, c);
		else if ("}".equals(c.text)) //$NON-NLS-1$
			smartInsertAfterBracket(d, c);
	}

	private boolean endsWithDelimiter(IDocument d, String txt) {
		String[] delimiters = d.getLegalLineDelimiters();
		for (int i = 0; i < delimiters.length; i++) {
			if (txt.endsWith(delimiters[i]))
				return true;
		}
		return false;
	}

	/**
	 * Returns the number of braces still open before offset. For example, "class A { void f() {"
	 * gives 2.
	 */
	public int getBracketCount(IDocument document, int offset) throws BadLocationException {
		int count = 0;
		for (int i = 0; i < offset; i++) {
			char c = document.getChar(i);
			char next = i + 1 < offset ? document.getChar(i + 1) : 0;
			if (c == '/' && next == '/') {
				while (i < offset && document.getChar(i) != '\n')
					i++;
			} else if (c == '/' && next == '*') {
				for (i += 2; i + 1 < offset && !(document.getChar(i) == '*' && document.getChar(i + 1) == '/'); i++)
					;
				i++;
			} else if (c == '"' || c == '\'') {
				for (i++; i < offset && document.getChar(i) != c && document.getChar(i) != '\n'; i++) {
					if (document.getChar(i) == '\\')
						i++;
				}
			} else if (c == '{') {
				count++;
			} else if (c == '}') {
				count--;
			}
		}
		return Math.max(count, 0);
	}

	/**
	 * Appends count*tab spaces after the delimiter. Any failure leaves the command unchanged.
	 */
	private void smartIndentAfterNewLine(IDocument d, DocumentCommand c) {
		try {
			int count = getBracketCount(d, c.offset);
			StringBuffer buf = new StringBuffer(c.text);
			for (int i = 0; i < count * tab; ++i)
				buf.append(' ');
			c.text = buf.toString();
		} catch (BadLocationException e) {
			Debug.debug(e);
		}
	}

	/**
	 * When "}" is typed on a line holding only white space, the line is indented to the level of
	 * the brace it closes.
	 */
	private void smartInsertAfterBracket(IDocument d, DocumentCommand c) {
		try {
			IRegion line = d.getLineInformationOfOffset(c.offset);
			String before = d.get(line.getOffset(), c.offset - line.getOffset());
			if (before.trim().length() > 0)
				return;
			int count = Math.max(getBracketCount(d, c.offset) - 1, 0);
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < count * tab; ++i)
				buf.append(' ');
			buf.append(c.text);
			c.length += c.offset - line.getOffset();
			c.offset = line.getOffset();
			c.text = buf.toString();
		} catch (BadLocationException e) {
			Debug.debug(e);
		}
	}
}
