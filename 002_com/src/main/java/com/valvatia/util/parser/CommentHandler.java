package com.valvatia.util.parser;

/**
 * Handles non-cdata comments of input. The outer state finds the beginning of
 * the sequence. This state ends by returning to the outer state. The whole
 * comment is passed on as unprocessed content.
 */

class CommentHandler extends StateHandler {
	int commentStartPos;

	void initHandler(int curpos) {
		commentStartPos = curpos;
	}

	int processChar(int ch) {
		// The comment ends only at "-->". The stored content runs from the start position through
		// the final '>'.
		int nextState = 1; // remain in the comment state
		if (ch == '-') {
			if (nextTextMatches("->")) {
				readChar(); // - skip -
				readChar(); // -skip >
				addUnprocessedContent(commentStartPos, getCurPos());
				nextState = 0; // back to the outer state
			}
		}
		return nextState;
	}
}
