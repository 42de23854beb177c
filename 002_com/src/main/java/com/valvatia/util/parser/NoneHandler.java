/*
 * Chooses the handler for the next construct from the character after '<'. Every branch pushes the
 * current character back, so the chosen handler starts on it. "<!--" is tested before DOCTYPE and
 * CDATA. JSP is recognised only in HTML mode. A '<' followed by anything that cannot start a tag,
 * such as "< " or "<3", is treated as text.
 */
package com.valvatia.util.parser;

class NoneHandler extends StateHandler
{

    int processChar(int ch)
    {
        int nextState = StateHandler.STATE_NONE;
        boolean isText = false;
        if (ch == '<')
        {
            int nextChar = peekChar();
            if (nextTextMatches("!--"))
            {
                pushBack();
                nextState = StateHandler.STATE_COMMENT;
            }
            else if (nextTextMatches("!DOCTYPE") || nextTextMatches("!doctype"))
            {
                pushBack();
                nextState = StateHandler.STATE_ATTRLESSTAG;
            }
            else if (nextTextMatches("![CDATA["))
            {
                pushBack();
                nextState = StateHandler.STATE_CDATA;
            }
            else if (nextChar == '/')
            {
                pushBack();
                nextState = StateHandler.STATE_CLOSETAG;
            }
            else if (nextChar == '?')
            {
                pushBack();
                nextState = StateHandler.STATE_PI;
            }
            else if (htmlMode && (nextChar == '%' || nextTextMatches("jsp:")))
            {
              pushBack();
              nextState = StateHandler.STATE_JSPSCRIPT;
            }
            else if (Character.isLetter((char)nextChar) ||
                     nextChar == '_' || nextChar == ':' )
            {
              pushBack();
              nextState = StateHandler.STATE_OPENTAG;
            }
            else
                isText = true;
        }
        else
        {
            isText = true;
        }

        if (isText) {
            // parser.parseText() picks between parsed and unparsed text handling.
            if (parser.parseText())
                nextState = StateHandler.STATE_INTEXT;
            else 
                nextState = StateHandler.STATE_UNPARSEDTEXT;
                
            pushBack();
        }

        return (nextState);
    }
}
