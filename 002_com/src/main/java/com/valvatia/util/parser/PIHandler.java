/*
 * Skips a processing instruction such as "<?...?>" up to the first '>' and reports its span as
 * unprocessed content.
 */
package com.valvatia.util.parser;

class PIHandler extends StateHandler
{


  private int piStartPos;

  void initHandler(int curpos)
  {
    piStartPos = curpos;
  }

  int processChar(int ch)
  {
    int nextState = StateHandler.STATE_PI;

    if (ch == '>')
    {
        addUnprocessedContent( piStartPos, getCurPos() );
        nextState = StateHandler.STATE_NONE;
    }

    return(nextState);
  }

}
