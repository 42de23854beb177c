/*
 * Writes characters through the superclass's escaping, choosing those in the given set, or every
 * character when the set is null, and appends the wrapper's closing script code on close.
 */
package com.valvatia.syndication.servlet;

import com.valvatia.util.UnicodeEscapingWriter;

import java.io.IOException;
import java.io.Writer;

public class CharacterEscapingWriter extends UnicodeEscapingWriter {

	protected char[] charsToEscape = null;
	JavaScriptRewritingResponseWrapper wrapper;
	
	public CharacterEscapingWriter(JavaScriptRewritingResponseWrapper wrapper, Writer w, char[] charsToEscape) {
		super(w);
		this.charsToEscape = charsToEscape;
		this.wrapper = wrapper;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.util.UnicodeEscapingWriter#needsEscaping(char)
	 */
	protected boolean needsEscaping(char c) {
		
		// A null set means every character is escaped.
		if (charsToEscape == null)
			return true;
		
		for (int i=0;i<charsToEscape.length;i++) {
			if (charsToEscape[i] == c) 
				return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
		// The closing code is written before super.close() so it ends the output.
		writer.write(wrapper.getPostCode());
		super.close();
	}

}
