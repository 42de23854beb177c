package com.valvatia.util.parser;

import com.valvatia.util.StringUtil;

/**
 * Handles a close tag ("&lt;/xxx&gt;"). If this is a matching tag for an open tag,
 * the callback routine to close the tag is called. The outer state finds the
 * beginning of the sequence. This state ends by returning to the outer state.
 */
class CloseTagHandler extends StateHandler {
	private int closeTagStartPos;

	private int tagNameEndPos;

	private boolean retainCase;

	void initHandler(int curpos) {
		closeTagStartPos = curpos;
		retainCase = false;
		readChar();// skip '<'
		readChar();// skip '/'
		// -1 means no name character has been seen yet, so a '>' directly after "</" does not end
		// the tag.
		tagNameEndPos = -1;

	}

	int processChar(int ch) throws ParserException {
		int nextState = 5; // remain in the close tag state
		// A name containing ':' is built with retainCase set to true.
		if (ch == ':') {
			retainCase = true;
		}
		if (ch == '>' && tagNameEndPos >= 0) {
			// finished tagname. check if it is matching open tag
			String tagName = makeTagNameString(closeTagStartPos + 2,
					tagNameEndPos - closeTagStartPos - 2, retainCase);
			nextState = 0; // back to the outer state
			handleCloseTag(tagName);
		}
		else if (!Character.isWhitespace((char) ch)) {
			tagNameEndPos = getCurPos();
		}
		return nextState;
	}

	private void handleCloseTag(String tagName) throws ParserException {
		// A close tag with no matching open tag is kept as unprocessed content.
		if (tagOnStack(tagName)) {
			boolean foundTag = false;
			TagInfo tagInfo;
			// Tags are popped and closed until the match. Outside HTML mode, any unmatched tag in
			// between throws.
			do {
				tagInfo = tagStack.pop();
				parser.closeTag(tagInfo.callbackObject, tagInfo.tagName);
				if (tagInfo.tagName.equals(tagName)) {
					foundTag = true;
				}
				else if (!parser.getHtmlMode()) {
					throw new ParserException(StringUtil.printf(Messages
							.getString("CloseTagHandler.0"), //$NON-NLS-1$
							tagInfo.tagName));
				}
			} while (!foundTag);
			// The open tag had no callback object, so the close tag text is kept as unprocessed
			// content.
			if (tagInfo.callbackObject == null) {
				addUnprocessedContent(closeTagStartPos, getCurPos());
			}
		}
		else {
			addUnprocessedContent(closeTagStartPos, getCurPos());
		}
	}
}
