package com.valvatia.util.parser;

/*
*  Base class of state handlers.  Each state that needs to be handled must be implemented as
   a subclass of StateHandler.
*/
abstract class StateHandler
{
	// The states that processChar returns, by the index of their handler in TagParser. Text is
	// parsed into text nodes in STATE_INTEXT and kept as unprocessed content in
	// STATE_UNPARSEDTEXT; STATE_OPENTAGJS is the body of an HTML script tag.
	static final int STATE_NONE = TagParser.ST_NONE;
	static final int STATE_COMMENT = TagParser.ST_COMMENT;
	static final int STATE_UNPARSEDTEXT = TagParser.ST_TEXT;
	static final int STATE_INTEXT = TagParser.ST_PARSEDTEXT;
	static final int STATE_OPENTAG = TagParser.ST_OPENTAG;
	static final int STATE_CLOSETAG = TagParser.ST_CLOSETAG;
	static final int STATE_PI = TagParser.ST_PI;
	static final int STATE_CDATA = TagParser.ST_CDATA;
	static final int STATE_OPENTAGJS = TagParser.ST_SCRIPT;
	static final int STATE_JSPSCRIPT = TagParser.ST_JSP;
	static final int STATE_ATTRLESSTAG = TagParser.ST_DOCTYPE;

	protected TagParser parser;

	protected TagParserCallback callback;

	protected char[] buff;

	protected TagStack tagStack;

	protected boolean htmlMode;

// Initialize the object at runtime.
	void init(TagParser parser, TagStack tagStack, TagParserCallback callback, int curpos, char[] buff)
	{
		this.parser = parser;
		this.callback = callback;
		this.buff = buff;
		this.tagStack = tagStack;
		// This is captured once at init. makeAttributeName instead reads the parser's mode on each
		// call, so the two can differ if the parser's mode changes after init.
		this.htmlMode = parser.getHtmlMode();
		initHandler(curpos);
	}

	/* Can be overridden to initialize the state handler object.

	   curpos is the current position in the buffer.
	*/
	void initHandler(int curpos)
	{
	}

	/* All subclasses must implement this method which parses the data and returns the current
	   position.  At each character, the method calls either sets the new state, or returns
	   after determining that more data needs to be read.
	*/
	abstract int processChar(int pos) throws ParserException;


	// Adds unprocessed content between the starting and current positions:
	void addUnprocessedContent(int startpos, int curpos)
	{
		parser.addUnprocessedContent(startpos, curpos);
	}

	boolean tagOnStack(String tagName)
	{
		return tagStack.tagOnStack(tagName);
	}

	Object getTopCallbackObject()
	{
		return tagStack.getTopCallbackObject();
	}

	// Creates a string, and converts the case if required:
	String makeTagNameString(int startPos, int len, boolean retainCase)
	{
		boolean makeUpperCase = false;
		if (htmlMode && !retainCase)
		{
			// && binds tighter than ||. The case is kept only for names longer than three
			// characters that start with "LD" and have ':' or '_' at index 3; index 2 is not
			// checked. "LDx:a" keeps its case, while "ldx:a" is upper-cased.
			if (len <= 3 || buff[startPos] != 'L' || buff[startPos+1] != 'D' || buff[startPos+3] != ':' && buff[startPos+3] != '_')
			 	makeUpperCase = true;
		}
		if (makeUpperCase)
		{
			// The conversion is done in place, so the parser buffer itself holds the upper-cased
			// characters afterwards.
			for (int i = 0; i < len; i++)
				buff[startPos+i] = Character.toUpperCase(buff[startPos+i]);
		}
		return parser.makeString(buff, startPos, len);
	}

	// Creates a string, and processes entities if required:
	String makeString(int startPos, int len, boolean bProcessEntities)
	{
		if (! bProcessEntities)
			return parser.makeString(buff, startPos, len);

		// The copy is made only at the first '&'. Text without one is returned straight from buff.
		char[] buff2 = null;
		int outPos = 0;
		int outLength = 0;
		int entityStartPos = -1;
		int entityLen = 0;
		boolean bAnyEntities = false;

		for (int i = startPos; i < startPos + len; i++)
		{
			char ch = buff[i];
			if (ch == '&')
			{
				if (buff2 == null)
				{
					buff2 = new char[len];
					outPos = i - startPos;
					// The output is never longer than the input, so len characters suffice. outPos
					// starts at the offset of the first '&' because everything before it is
					// already copied.
					System.arraycopy(buff, startPos, buff2, 0, len);
				}
				// A new '&' inside an unfinished reference keeps the earlier fragment as literal
				// text.
				if (entityLen > 0)
				{
					outLength += entityLen;
					outPos += entityLen;
				}
				entityStartPos = i;
				entityLen = 1;
				buff2[outPos] = ch;
				bAnyEntities = true;
			}
			else if (entityStartPos >= 0)
			{
				buff2[outPos + entityLen] = ch;
				++entityLen;
				if (ch == ';')
				{
					String entity = parser.makeString(buff, entityStartPos + 1, i - entityStartPos - 1);
					// Zero means the name is unknown, and the reference is then kept verbatim.
					// "&foo;" stays as it is, while "a&lt;b" becomes "a<b" with outLength 3.
					char value = Entities.getEntityChar(entity, htmlMode);
					if (value != 0)
					{
						buff2[outPos] = value;
						++outLength;
						++outPos;
					}
					else
					{
						outLength += entityLen;
						outPos += entityLen;
					}
					entityStartPos = -1;
					entityLen = 0;
				}
			}
			else
			{
				++outLength;
				if (buff2 != null)
				{
					buff2[outPos] = ch;
					++outPos;
				}
			}
		}
		// A reference still open at the end is kept as literal text.
		if (entityLen > 0)
		{
			outLength += entityLen;
		}
		String s = null;
		if (buff2 == null)
			s = parser.makeString(buff, startPos, outLength);
		else
			s = parser.makeString(buff2, 0, outLength);
		return s;
	}

	// Creates an attribute name string, and converts the case if required:
	String makeAttributeName(int startPos, int len, boolean retainCase)
	{
		if (parser.getHtmlMode() && !retainCase)
		{
			// The lower-casing is done in place in the parser buffer.
			for (int i = startPos; i < startPos + len; i++)
				buff[i] = Character.toLowerCase(buff[i]);
		}
		return parser.makeString(buff, startPos, len);
	}

	protected void setNewState(int state)
	{
		parser.setNewState(state);
	}

	protected int readChar()
	{
		return parser.readChar();
	}

	protected int peekChar()
	{
		return parser.peekChar();
	}

	protected void pushBack()
	{
		parser.pushBack();
	}

	protected boolean nextTextMatches(String str)
	{
		return parser.nextTextMatches(str);
	}

	protected int spaceAndCaseIgnoreCompare(String str)
	{
		return parser.spaceAndCaseIgnoreCompare(str);
	}

	protected int getCurPos()
	{
		return parser.getCurPos();
	}
}
