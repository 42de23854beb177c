/*
 * Passes over a script body as raw characters until the text after the current character reads
 * "/SCRIPT>", ignoring case and spaces after the first character. It then steps back one position,
 * records the body as unprocessed content and hands over to the close-tag state. tagState chooses
 * between this body scan and the scan of the script's own tag for "/>" or ">".
 */
package com.valvatia.util.parser;

class ScriptHandler extends StateHandler
{
    private int scriptStartPos;
    private int tagState;
    private static final int TAGSTATE_SCRIPTTAG = 1;
    private static final int TAGSTATE_INSCRIPT = 2;

    void initHandler(int curpos)
    {
        scriptStartPos = curpos;
        tagState = TAGSTATE_INSCRIPT;
    }
    int processChar(int ch)
    {
        int nextState = TagParser.ST_SCRIPT;

        switch (tagState)
        {
            case TAGSTATE_SCRIPTTAG:
                // "/>" consumes the '>' and records everything from scriptStartPos as unprocessed
                // content, then leaves script mode.
                if (ch == '/')
                {
                    if (peekChar() == '>')
                    {
                        readChar();
                        addUnprocessedContent(scriptStartPos, getCurPos());
                        nextState = TagParser.ST_NONE;
                    }
                }
                if (ch == '>')
                    tagState = TAGSTATE_INSCRIPT;
                break;

            case TAGSTATE_INSCRIPT:
            {
                // The comparison looks at the characters after ch and restores the position, so
                // nothing is consumed here.
                int compSize = spaceAndCaseIgnoreCompare("/SCRIPT>");
                if (compSize != -1)
                {
                    // Steps back onto the current character so the close-tag handler reads the
                    // whole closing tag.
                    pushBack();
                    addUnprocessedContent(scriptStartPos, getCurPos());
                    nextState = TagParser.ST_CLOSETAG;
                }
                break;
            }
        }
        return nextState;
    }
 }
