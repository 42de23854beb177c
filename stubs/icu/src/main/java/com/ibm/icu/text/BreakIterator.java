// Stand-in for the Unicode library's BreakIterator (never fetched), for the Eclipse bundles that call it.
// It hands on to java.text.BreakIterator.
package com.ibm.icu.text;

import java.text.CharacterIterator;
import java.util.Locale;

public class BreakIterator {

	private final java.text.BreakIterator it;

	private BreakIterator(java.text.BreakIterator it) {
		this.it = it;
	}

	public static BreakIterator getWordInstance() {
		return getWordInstance(Locale.getDefault());
	}

	public static BreakIterator getWordInstance(Locale locale) {
		return new BreakIterator(java.text.BreakIterator.getWordInstance(locale));
	}

	public static BreakIterator getSentenceInstance() {
		return getSentenceInstance(Locale.getDefault());
	}

	public static BreakIterator getSentenceInstance(Locale locale) {
		return new BreakIterator(java.text.BreakIterator.getSentenceInstance(locale));
	}

	public void setText(String text) {
		it.setText(text);
	}

	public void setText(CharacterIterator text) {
		it.setText(text);
	}

	public int first() {
		return it.first();
	}

	public int next() {
		return it.next();
	}

	public int current() {
		return it.current();
	}

	public int following(int offset) {
		return it.following(offset);
	}

	public int preceding(int offset) {
		return it.preceding(offset);
	}

	public boolean isBoundary(int offset) {
		return it.isBoundary(offset);
	}
}
