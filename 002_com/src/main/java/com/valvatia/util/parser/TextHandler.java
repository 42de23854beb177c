/*
 * Passes over text that is not reported as text. At a '<' that opens a comment or is followed by
 * an underscore, slash, ASCII letter, '%' or '?', it steps back over the '<', records the text
 * since the state was entered as unprocessed content and hands over to the comment or none state.
 */
package com.valvatia.util.parser;

class TextHandler extends StateHandler
{
    private int textStartPos;

    void initHandler(int curpos)
    {
        textStartPos = curpos;
    }

    int processChar(int ch)
    {
        // Staying in ST_TEXT keeps textStartPos, because the parser re-initializes a handler only
        // when the state changes.
        int nextState = TagParser.ST_TEXT;
        if (ch == '<')
        {
            if (nextTextMatches("!--"))
            {
                // Comment tag
                pushBack();
                addUnprocessedContent(textStartPos, getCurPos());
                nextState = TagParser.ST_COMMENT;
            }
            else
            {
                int nextChar = peekChar();
                if ((nextChar == '_') || (nextChar == '/') || (nextChar >= 'a' && nextChar <= 'z') || (nextChar >= 'A' && nextChar <= 'Z') || (nextChar == '%') || (nextChar == '?'))
                {
                    pushBack();
                    addUnprocessedContent(textStartPos, getCurPos());
                    nextState = TagParser.ST_NONE;
                }
            }
        }
        return nextState;
    }
}
