package com.valvatia.util.parser;

/**
 * Handles a CDATA sequence of input. The outer state finds the beginning of the
 * sequence. This state ends by returning to the outer state.
 */

class CDataHandler extends StateHandler {
	int cdataStartPos;

	void initHandler(int curpos) {
		// The marker "<![CDATA[" is nine characters long, so the stored text begins right after
		// it.
		cdataStartPos = curpos + 9; // skip past "<![CDATA["
	}

	int processChar(int ch) {
		int nextState = 7; // remain in the CDATA state
		// Only the sequence "]]>" ends the section; a lone ']' stays part of the CDATA text.
		if (ch == ']') {
			if (nextTextMatches("]>")) {
				addCData(cdataStartPos, getCurPos() - 1);
				readChar(); // -skip ']'
				readChar(); // -skip '>'
				nextState = 0; // back to the outer state
			}
		}
		return nextState;
	}

	private void addCData(int textStartPos, int endpos) {
		String text = makeString(textStartPos, endpos - textStartPos, false);
		callback.addCData(getTopCallbackObject(), text);
	}

}
