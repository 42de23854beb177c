package com.valvatia.util.parser;

/**
 * Handles a declaration type of input. The outer state finds the beginning of
 * the sequence. This state ends by returning to the outer state.
 */

class DocTypeHandler extends StateHandler {
	int docTypeStartPos;

	/**
	 * Bracket depth. A '>' inside an internal subset "[...]" does not end the declaration.
	 */
	int inSqBra = 0;

	void initHandler(int curpos) {
		docTypeStartPos = curpos;
	}

	int processChar(int ch) {
		int nextState = 10; // remain in the declaration state
		if (ch == '[')
			inSqBra++;
		else if (ch == ']')
			inSqBra--;
		else if (ch == '>' && inSqBra == 0) {
			// The parser has already consumed the '>', so it falls inside the stored content.
			// add the declaration to tree so we can build from original string
			addUnprocessedContent(docTypeStartPos, getCurPos());
			nextState = 0; // back to the outer state
		}
		return nextState;
	}
}
