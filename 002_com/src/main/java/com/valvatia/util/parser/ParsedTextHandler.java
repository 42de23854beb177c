/*
 * Collects character data that will be reported as text, from the position where the state was
 * entered up to the next markup start or the end of input. At a '<' that opens a comment, DOCTYPE,
 * processing instruction, CDATA section or tag, it steps back over the '<' so the next state's
 * handler reads it again, reports the text gathered so far, and names that state. Each report goes
 * through addText, which trims trailing whitespace unless the parser preserves space, and hands
 * the remaining text, if any, to the parser.
 */
package com.valvatia.util.parser;

class ParsedTextHandler extends StateHandler
{
    private int textStartPos;
    void initHandler(int curpos)
    {
        textStartPos = curpos;
    }
    int processChar(int ch)
    {
        // Staying in ST_PARSEDTEXT keeps textStartPos, because the parser only calls setNewState
        // when the returned state changes.
        int nextState = TagParser.ST_PARSEDTEXT;
        if (ch == '<')
        {
            if (nextTextMatches("!--"))
            {
                // Comment tag
                pushBack();
                addText(textStartPos, getCurPos());
                nextState = TagParser.ST_COMMENT;
            }
            else if (peekChar() == '!' && (spaceAndCaseIgnoreCompare("!DOCTYPE") != -1 || spaceAndCaseIgnoreCompare("!doctype") != -1))
            {
                // Doc type tag
                pushBack();
                addText(textStartPos, getCurPos());
                nextState = TagParser.ST_DOCTYPE;
            }
            else if (peekChar() == '?')
            {
                // PI
                pushBack();
                addText(textStartPos, getCurPos());
                nextState = TagParser.ST_PI;
            }
            else if (nextTextMatches("![CDATA["))
            {
                // CDATA
                pushBack();
                if (getCurPos() > textStartPos)
                {
                    addText(textStartPos, getCurPos());
                }
                nextState = TagParser.ST_CDATA;
            }
            else
            {
                // A '<' followed by anything not listed here (for example "< " or "<1") stays in
                // the text, and scanning continues.
                int nextChar = peekChar();
                if ((nextChar == '_') || (nextChar == '/') || ((nextChar == '%') && htmlMode) || Character.isLetter((char)nextChar) || ((nextChar == '?') && htmlMode))
                {
                    pushBack();
                    addText(textStartPos, getCurPos());
                    nextState = TagParser.ST_NONE;
                }
            }
        }
        else if (peekChar() == TagParser.EOF)
        {
            // The last character has already been read, so getCurPos() is the buffer end and the
            // final character is included in the text.
            addText(textStartPos, getCurPos());
            nextState = TagParser.ST_NONE;
        }
        return nextState;
    }

    /**
     * The local endpos only shrinks; if every character is whitespace it reaches textStartPos and
     * nothing is reported.
     */
    private void addText(int textStartPos, int endpos)
    {
        boolean preserve = parser.getPreserveSpace();
        if (!preserve)
        {
            // Trim trailing whitespace
            for (;endpos > textStartPos && Character.isWhitespace(buff[endpos-1]);endpos--);
        }
        if (endpos > textStartPos)
        {
            String text = makeString(textStartPos, endpos-textStartPos, true);
            parser.addText(getTopCallbackObject(), text);
        }
    }
}
