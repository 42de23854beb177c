// Stand-in for the Unicode library's Bidi (never fetched), for the Eclipse bundles that call it.
// It hands on to java.text.Bidi.
package com.ibm.icu.text;

public class Bidi {

	private final java.text.Bidi bidi;

	private final int length;

	public Bidi(String paragraph, int flags) {
		bidi = new java.text.Bidi(paragraph, flags);
		length = paragraph.length();
	}

	public boolean isLeftToRight() {
		return bidi.isLeftToRight();
	}

	public byte[] getLevels() {
		byte[] levels = new byte[length];
		for (int i = 0; i < length; i++)
			levels[i] = (byte) bidi.getLevelAt(i);
		return levels;
	}
}
