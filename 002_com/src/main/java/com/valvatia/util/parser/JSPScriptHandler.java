/*
 * Skips a JSP scriptlet ("<%...%>") or a JSP action element ("<jsp:...>") without parsing it, then
 * reports the whole span from its '<' as unprocessed content. A scriptlet goes straight to
 * scanning for "%>". An action tag first collects its name, then scans its open tag for '>' or
 * "/>", then scans the body for "/name>". Each call returns STATE_JSPSCRIPT until the construct
 * ends, then STATE_NONE.
 */
package com.valvatia.util.parser;

class JSPScriptHandler extends StateHandler {

    private int scriptStartPos;
    private int tagState;
    private String endTag;

    static private final int TAGSTATE_SCRIPTTAG = 1;
    static private final int TAGSTATE_OPENTAG = 2;
    static private final int TAGSTATE_INSCRIPT = 3;



    /**
     * curpos is the position of the '<'. One character is consumed, so the peek looks at the
     * character after it.
     */
    void initHandler(int curpos)
    {
        scriptStartPos = curpos;
        readChar();
        if (peekChar() == '%')
        {
            tagState = TAGSTATE_INSCRIPT;
            endTag = "%>";
        }
        else
            tagState = TAGSTATE_SCRIPTTAG;
    }

    int processChar( int ch )
    {
        int nextState = StateHandler.STATE_JSPSCRIPT;
        switch (tagState)
        {
        case TAGSTATE_SCRIPTTAG:
            if (Character.isWhitespace((char) ch) ||
                ch == '>' || ch == '/')
            {
                // The delimiter is pushed back so the OPENTAG state sees a '>' or '/' itself.
                pushBack();
                tagState = TAGSTATE_OPENTAG;
                // The name runs from just after '<' to just before the delimiter. For
                // "<jsp:include " at 0, the space is pushed back, the length is 12-0-1=11, and the
                // end marker becomes "/jsp:include>".
                String tagName = makeString(scriptStartPos+1,
                    getCurPos()-scriptStartPos-1, false);
                endTag = "/"+tagName+">";
            }
            break;
        case TAGSTATE_OPENTAG:
            if (ch == '>')
                tagState = TAGSTATE_INSCRIPT;
            else if (ch == '/')
            {
                if (peekChar() == '>')
                {
                    // "/>" ends a self-closing action tag with no body to scan.
                    parser.readChar();    //eat the '>'
                    addUnprocessedContent( scriptStartPos, getCurPos() );
                    nextState = StateHandler.STATE_NONE;
                }
            }
            break;
        case TAGSTATE_INSCRIPT:
            if (nextTextMatches(endTag))
            {
                // The end marker is consumed so that the reported span includes it.
                for (int i=endTag.length(); i>0; i--)
                    readChar();

                addUnprocessedContent( scriptStartPos, getCurPos() );
                nextState = StateHandler.STATE_NONE;
            }
            break;
        }
        return (nextState);
    }

}
