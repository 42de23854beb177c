package com.valvatia.designer.eclipse.search;

import java.io.IOException;
import java.io.Reader;

/**
 * Hand-written scanner over a Reader that reports tag text and the text between tags through
 * tagValue, which subclasses override.
 */
public class AbstractDesignerParser {

	// Designer Parser specific
	/** whether a character has been pushed back by ungetc */
	private boolean fHasUnread;

	/**
	 * Holds one pushed-back character, so only one level of pushback is supported.
	 */
	private int fUnread;

	private int fPos;

	protected int fLines;

	private Reader fReader;

	/**
	 * No args constructor.
	 */
	AbstractDesignerParser() {
		fLines = 1;
	}

	/**
	 * Get a character from the Reader.
	 */
	private int getc() throws IOException {
		int c;

		// fPos advances even for a pushed-back character, and ungetc steps it back, so fPos stays
		// the count of characters handed out.
		fPos++;
		if (fHasUnread) {
			fHasUnread = false;
			return fUnread;
		} else {
			c = fReader.read();
			if (c == '\n')
				fLines++;
			else if (c == '\r') {
				// A '\r' is never returned. In "\r\n" only the '\n' counts a line; a lone '\r'
				// counts one here. fPos advances by 2 for the pair.
				int c2 = getc();
				if (c2 != '\n')
					fLines++;
				return c2;
			}
			return c;
		}
	}

	/**
	 * Return a character to the Reader.
	 * 
	 * @param c
	 *            char to return.
	 */
	private void ungetc(int c) {
		fHasUnread = true;
		fUnread = c;
		fPos--;
	}

	// Hooks to override
	protected void tagValue(String val, int startPos) {
	}
	
	/**
	 * Called on encountering a tag.
	 * 
	 * @param isClosing
	 *            whether the tag is a closing tag or not.
	 */
	private void parseTag(boolean isClosing) throws IOException {
		StringBuffer sb = new StringBuffer();
		// The tag's start offset, taken before its name is read, is passed to tagValue with the
		// tag text.
		int pos = fPos;

		while (true) {
			int c = getc();
			if (c == -1)
				return;
			if (c == '/') {
				c = getc();
				if (c == '>') {
					tagValue(sb.toString(), pos);
					return;
				}
				ungetc(c);
				c = '/';
			} else if (c == '>') {
				tagValue(sb.toString(), pos);
				return;
			}
			sb.append((char) c);
		}
	}

	/**
	 * Parse the file represented by the Reader.
	 * 
	 * @param r
	 *            Reader
	 */
	void parse(Reader r) throws IOException {
		int c;
		StringBuffer buf = new StringBuffer();
		StringBuffer buf1 = new StringBuffer();
		int line, b1Pos;

	    // Initialize parsers
	    fPos = 0;
		b1Pos = 0;
		fLines = 1;
		line = fLines;

	    fReader = r;
		
		for (;;) {
			// -1 from the reader ends the scan.
			if ((c = getc()) != -1) {
				switch (c) {
					case '<' :
						c = getc();
						if (c == '/') {
							// Closing tag
							parseTag(true /* = closing tag */);

							// Report the text collected since the last opening tag
							tagValue(buf1.toString(), b1Pos);

						} else {
							// Opening tag
							ungetc(c);
							parseTag(false /* =opening tag */);
							buf1.setLength(0);
							// Text after an opening tag is measured from just past its '>'.
							b1Pos = fPos;
						}
						break;
					default :
						if (buf1 != null) {
							buf1.append((char) c);
						}
						buf.append((char) c);
				}
			} else {
				break; // Exit For loop
			}
		}

		if (buf.length() > 0) {
			tagValue(buf.toString(), line);
		}
	}
}
