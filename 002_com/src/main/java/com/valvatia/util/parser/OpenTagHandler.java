package com.valvatia.util.parser;

import com.valvatia.util.StringUtil;

import java.util.HashSet;

/**
 * Reads an open tag up to '>' or "/>". Tags of interest are opened through callbacks along with
 * their attributes. Other tags are only tracked on the tag stack.
 */
class OpenTagHandler extends StateHandler
{

  static final int TAGSTATE_TAGNAME = 1;
  static final int TAGSTATE_INTAG = 2;
  static final int TAGSTATE_ATTRNAME = 3;
  static final int TAGSTATE_ATTRNEEDEQ = 4;
  static final int TAGSTATE_ATTRNEEDVALUE = 5;
  static final int TAGSTATE_ATTRVALUE = 6;
  static final int TAGSTATE_EMPTYATTRVALUE = 7;
  static final int TAGSTATE_JSPATTRVALUE = 8;

  static final int TAGSTATE_JSPATTRSTRING = 9;

  private int tagState;
  private int tagStartPos;        //position where '<' of the tag starts

  private boolean parseThisTag;
  private boolean parseNextTag = false;

  private String  tagName;
  private int     tagNameColonPos;

  private int closeAttrChar;
  private String curAttrName;
  private int attrNameStartPos;
  private int attrNameColonPos;

  private int attrValueStartPos;

  private Object attrCallbackObject;    //which ever tag callback object the attrs belong to

  private boolean forceParseText;

  private static final String closeJSP = "%>";

  private boolean isScriptTag;

  private boolean foundNamespaceDeclaration;
  private boolean foundUndeclaredNamespace;
  // namespace prefixes used on this tag that have not been declared
  private HashSet undeclaredNamespaces = null;

  private boolean retainCase;

  // set to true if tag is pushed onto tag stack
  private boolean tagPushed;

  void initHandler(int curpos)
  {
    tagPushed = false;
    tagStartPos = curpos;
    readChar();
    tagState = TAGSTATE_TAGNAME;
    // parseNextTag is set only by the restart below, when an uninteresting tag turns out to carry
    // a name or id attribute.
    parseThisTag = parseNextTag;  //set to true if name or id attrs are present
    parseNextTag = false;
    curAttrName = null;
    attrCallbackObject = null;
    tagNameColonPos = -1;
    forceParseText = false;
    isScriptTag = false;
    foundNamespaceDeclaration = false;
    foundUndeclaredNamespace = false;
    retainCase = false;

    // The completed name is checked again below, ignoring case.
    if (htmlMode && nextTextMatches("SCRIPT"))
      isScriptTag = true;
  }

  int processChar(int ch) throws ParserException
  {
    int nextState = StateHandler.STATE_OPENTAG;
    switch (tagState)
    {
    case TAGSTATE_TAGNAME:
      if (Character.isWhitespace((char) ch) ||
          ch == '>' || ch == '/' || ch == '<')
      {
        // The delimiter is pushed back so TAGSTATE_INTAG handles it.
        pushBack();
        tagState = TAGSTATE_INTAG;

        /*
         * tag callbacks
         * <script> - script handler, look for </script>.  Not script tags that
         *                  are self-ending. ex: <script src="xxx"/>
         */
        // check if namespace declaration...
        foundUndeclaredNamespace = false;
        foundNamespaceDeclaration = false;

        // The length leaves out the '<' and the delimiter. For example, '<' at 10 and a space at
        // 14 gives the 3-character name at 11..13.
        tagName = makeTagNameString(tagStartPos+1,
                                    getCurPos()-tagStartPos-1, retainCase);

        if (htmlMode && tagName.equalsIgnoreCase("SCRIPT"))
        {
          isScriptTag = true;
        }

        if (parser.isMarkedTag(tagName))
          parseThisTag = true;

        if (parseThisTag || parser.tagOfInterest(tagName))
        {
          parseThisTag = true;
          startTagOfInterest(tagName);
        }
      }
      else
      {
          // If we find a colon namespace delimeter, we can safely assume that
          // the tag contains an undeclared namespace prefix. If we find a declaration
          // later, we'll just remove the prefix from our set. 
          char c = (char)ch;
          if (c == ':')
          {
            // This gives the prefix length. In "<ns:x" with '<' at 10, the colon is read with
            // curPos 14, so 14-12 = 2.
            tagNameColonPos = getCurPos() - (tagStartPos + 2);

            // We need to send everything after an undeclared namespace colon
            // exactly as we get it.
            retainCase = true;
          }

          // tag names begin with normal letters or "_", but can contain "."
          if (!Character.isLetterOrDigit(c) && c != '_' && c != ':' &&
              c != '-' && c != '.')
            nextState = StateHandler.STATE_NONE;
      }
      break;


    case TAGSTATE_INTAG:

        boolean foundEmptyTag = false;
        if (ch == '>' || ch == '<') {
          // A "<%" standing alone inside a tag is kept as a JSP attribute, and its start is set to
          // the '<'.
          if (ch == '<' && peekChar() == '%') {
            tagState = TAGSTATE_JSPATTRSTRING;
            closeAttrChar = 0;
            attrValueStartPos = getCurPos()-1;
            break;
          }

          // An uninteresting tag that has a close tag still gets a stack entry, with a null
          // callback object, so its close tag can be matched. Tags without a close tag are closed
          // right away.
          if (parser.tagHasCloseTag(tagName))
          {
            if (! parseThisTag)
              pushTagInfo( tagName, null );
          }
          else
          {
              // Auto-close tag.
              parser.closeTag( attrCallbackObject, tagName );
          }

          if (forceParseText)
            nextState = StateHandler.STATE_INTEXT;
          else if (htmlMode && isScriptTag) {
            // The body of a script tag is handed to the script state instead of being parsed as
            // markup.
            nextState = StateHandler.STATE_OPENTAGJS;
          }
          else
            nextState = StateHandler.STATE_NONE;

          // A '<' that ends the tag starts the next construct, so it is pushed back.
          if (ch == '<')
            pushBack();
        }
        else if (ch == '/') {
          // is start of empty tag
          if (peekChar() == '>') {
            parser.readChar();    //eat the '>'
            nextState = StateHandler.STATE_NONE;
            foundEmptyTag = true;
          }
        }
        else if (Character.isWhitespace((char) ch))
          ;    //ignore
        else
        {
            // something like '--' isn't a valid start for an attribute name
            char c = (char)ch;
            if (Character.isLetterOrDigit(c) || c == '_' || c == ':' ||
                c == '-' || c == '.')
            {
              attrNameStartPos = getCurPos()-1;
              attrNameColonPos = -1;
              tagState = TAGSTATE_ATTRNAME;
            }
        }


        // the tag is complete: bind namespaces, validate prefixes, close empty tags
        if (nextState == StateHandler.STATE_NONE) {
          if (foundNamespaceDeclaration) {
            parser.bindToNewNamespaces(attrCallbackObject);
          }
          // Throws only when prefix validation is on and some prefix is still undeclared.
          if (foundUndeclaredNamespace && undeclaredNamespaces != null && !undeclaredNamespaces.isEmpty() && parser.getValidateNamespacePrefixes()) {
             throw new ParserException(undeclaredPrefixMsg());
          }
          if (foundEmptyTag) {
            closeEmptyTag();
          }
        }
        break;

    case TAGSTATE_ATTRNAME:
        if (Character.isWhitespace((char) ch))
        {
            tagState = TAGSTATE_ATTRNEEDEQ;
            // Same arithmetic as the tag name: the delimiter just read is excluded.
            curAttrName = makeAttributeName(attrNameStartPos,
                getCurPos()-attrNameStartPos-1, retainCase);
        }
        else if (ch == '=')
        {
            tagState = TAGSTATE_ATTRNEEDVALUE;
            curAttrName = makeAttributeName(attrNameStartPos,
                getCurPos()-attrNameStartPos-1, retainCase);
        }
        else if (ch == '>')
        {
            tagState = TAGSTATE_INTAG;
            curAttrName = makeAttributeName(attrNameStartPos,
                getCurPos()-attrNameStartPos-1, retainCase);
            // A name followed directly by '>' is a value-less attribute such as "checked". The '>'
            // is pushed back and handled after the empty value is added.
            if (curAttrName != null)
              tagState = TAGSTATE_EMPTYATTRVALUE;
            pushBack();
        }
        else if (ch == ':')
           attrNameColonPos = getCurPos() - (attrNameStartPos + 1);


        // Finding name, _name_ or id on a tag that is not being parsed rewinds to the '<'. The
        // whole tag is then reparsed as a tag of interest, so attributes before this one are
        // captured too.
        if (! parseThisTag &&
            curAttrName != null && checkAttrNameForParse(curAttrName))
        {
            parser.setCurPos(tagStartPos);
            parser.undoLastMarker();
            parseNextTag = true;
            initHandler(tagStartPos);
        }
        break;

    case TAGSTATE_ATTRNEEDEQ:
        if (Character.isWhitespace((char) ch))
            ;
        else if (ch == '=')
            tagState = TAGSTATE_ATTRNEEDVALUE;
        else
        {
            // Anything other than '=' means the previous attribute had no value. The character is
            // pushed back so it starts the next attribute or ends the tag.
            tagState = TAGSTATE_INTAG;
            if (curAttrName != null)
                tagState = TAGSTATE_EMPTYATTRVALUE;

            pushBack();
        }
        break;

    case TAGSTATE_ATTRNEEDVALUE:
        if (Character.isWhitespace((char) ch))
            ;
        else if (ch == '>')
        {
            tagState = TAGSTATE_INTAG;
            pushBack();
        }
        else
        {
            tagState = TAGSTATE_ATTRVALUE;
            if (ch == '\'')
                closeAttrChar = '\'';
            else if (ch == '"')
                closeAttrChar = '"';
            else
            {
                // An unquoted value starts with this character, so it is pushed back into the
                // value.
                closeAttrChar =0;
                pushBack();
            }
	          // A value that begins with "<%" is scanned in JSP mode, so a quote or '>' inside the
	          // scriptlet does not end it.
	          if (nextTextMatches("<%"))
	            tagState = TAGSTATE_JSPATTRVALUE;
            attrValueStartPos = getCurPos();
        }
        break;


    case TAGSTATE_ATTRVALUE:
        // Unquoted values end at whitespace or '>'. Quoted values end only at the matching quote.
        if ((closeAttrChar == 0 && (Character.isWhitespace((char) ch) || ch == '>')) ||
            ch == closeAttrChar)
        {
            tagState = TAGSTATE_INTAG;
            if (parseThisTag && attrCallbackObject != null)
            {
                String attrValue = makeString(attrValueStartPos,
                    getCurPos()-attrValueStartPos-1, (htmlMode) ? false : true);

                addAttribute(curAttrName, attrValue);
                // Cleared so the attribute is not added a second time.
                curAttrName = null;

            }
            if (ch == '>')
                pushBack();  //we need to process the end tag
        }
        else if (ch == '<' && peekChar() == '%')
        {  //check for JSP
            tagState = TAGSTATE_JSPATTRVALUE;
        }
        break;

    case TAGSTATE_EMPTYATTRVALUE:
        tagState = TAGSTATE_INTAG;
        if (parseThisTag && attrCallbackObject != null)
        {
          addAttribute(curAttrName, "");
          curAttrName = null;    //don't add again at '>'
        }
        pushBack();    //allow the '>' to be processed.
        break;


    case TAGSTATE_JSPATTRSTRING:
        if (nextTextMatches(closeJSP))
        {
            for (int i=0; i < closeJSP.length(); i++)
                readChar();

            tagState = TAGSTATE_INTAG;

            if (parseThisTag && attrCallbackObject != null)
            {
                // We have unquoted attribute value: <div class=<% StyleClass %>>
                // a closing quote, if any, is excluded from the value
                int quoteIncrement = (closeAttrChar == 0) ? 0 : 1;

                String jspAttrValue = makeString(attrValueStartPos,
                    getCurPos() - attrValueStartPos - quoteIncrement, true);

                // Add a fake attribute holding the whole "<% ... %>" text.
                addAttribute(jspAttrValue, "");
                curAttrName = null;
            }
        }
        break;


    case TAGSTATE_JSPATTRVALUE:
        // Skips to "%>" and then resumes the value scan.
        if (nextTextMatches(closeJSP))
        {
            for (int i=0; i < closeJSP.length(); i++)
                readChar();
            tagState = TAGSTATE_ATTRVALUE;
        }
        break;

    }

    if (nextState != StateHandler.STATE_OPENTAG && ! parseThisTag)
        addUnprocessedContent( tagStartPos, getCurPos() );

    return (nextState);
  }

  /**
   * Helper method which returns a message containing all of the namespace
   * prefix definitions missing from the current tag.
   */
  private String undeclaredPrefixMsg()
  {
    int sz = undeclaredNamespaces.size();
    StringBuffer sb = new StringBuffer(128);
    Object[] undeclared = undeclaredNamespaces.toArray();

    // Separate message keys are used for one missing prefix and for several.
    if (sz == 1)
    {
      sb.append(StringUtil.printf(Messages.getString("OpenTagHandler.6"), tagName));
      sb.append(" - ");
      sb.append(undeclared[0]);
    }
    else
    {
      sb.append(StringUtil.printf(Messages.getString("OpenTagHandler.8"), tagName));
      sb.append(" - ");
      sb.append(undeclared[0]);
      for (int i = 1; i < undeclared.length; i++)
      {
        sb.append(',');
        sb.append(undeclared[i]);
      }
    }

    return sb.toString();
  }

  /**
   * calls TagStack.pushTagInfo, plus sets our tagPushed
   */
  private void pushTagInfo( String tagName, Object callbackObject )
  {
    tagStack.pushTagInfo(tagName, callbackObject);
    // closeEmptyTag uses this to decide whether "/>" must pop a stack entry.
    tagPushed = true;
  }

  //open a tag of interest
  private void startTagOfInterest(String tagName)
  {
    parser.checkAutoCloseTag(tagName);
    Object obj = openTag(tagName);
    attrCallbackObject = obj;
    if (parser.tagHasCloseTag(tagName))
      pushTagInfo( tagName, obj );
  }

  private boolean checkAttrNameForParse(String attrName)
  {
    return ( attrName.equalsIgnoreCase("name") ||
             attrName.equalsIgnoreCase("_name_") ||
             attrName.equalsIgnoreCase("id"));
  }

  /**
   * Pops the entry pushed for this tag so a "/>" tag leaves the stack balanced. A null callback
   * object marks an uninteresting tag, whose text is reported as unprocessed.
   */
  private void closeEmptyTag()
  {
    if (tagPushed) {
      TagInfo tagInfo = tagStack.pop();
      parser.closeTag(tagInfo.callbackObject, tagName);
      if (tagInfo.callbackObject == null)
        addUnprocessedContent( tagStartPos, getCurPos() );
    } else
      parser.closeTag( attrCallbackObject, tagName );
  }

  private void addAttribute(String name, String value)
  {
    if (htmlMode)
    {
      callback.addAttribute(attrCallbackObject, name, value);
    }      
    else
    {
      // unprefixed attributes and xmlns:* declarations are passed without a namespace
      String namespaceURI = null;
      // A colon at offset 5 in an "xmlns" name is a declaration, which is passed without any
      // namespace lookup.
      if (attrNameColonPos == -1 || (attrNameColonPos == 5 && name.startsWith("xmlns")))
        callback.addAttribute(attrCallbackObject, name, value);
      else
      {
        namespaceURI = parser.findNamespaceURI(name, attrNameColonPos);
        if (namespaceURI == null)
        {
          foundUndeclaredNamespace = true;
          // The attribute is still reported, with a placeholder URI. The error is raised only when
          // the tag completes.
          namespaceURI = "NAMESPACE-PLACEHOLDER";

          if (undeclaredNamespaces == null)
            undeclaredNamespaces = new HashSet();

          // grab all of the missing attribute namespace prefixes.
          String prefix = name.substring(0, attrNameColonPos);
          undeclaredNamespaces.add(prefix);
        }

        callback.addAttribute(attrCallbackObject, name, namespaceURI, value, attrNameColonPos);
      }
    }


    // The declaration is recorded after the attribute itself has been reported. "xmlns" alone sets
    // the default namespace.
    if (name.startsWith("xmlns"))
    {
      if (name.length() == 5)
      {
        parser.declareNamespace( "", value); // default namespace declarations have no prefix name
        foundNamespaceDeclaration = true;
      }
      else if (name.startsWith("xmlns:"))
      {
        // fill in the namespace name
        String nsPrefix = name.substring(6);

        // removing colon, since parser doesn't use it in maps
        if(undeclaredNamespaces != null)
          undeclaredNamespaces.remove(nsPrefix);
        parser.declareNamespace( nsPrefix, value);
        foundNamespaceDeclaration = true;
      }
    }
  }

  private Object openTag(String tagName)
  {
    if (htmlMode)
    {
      return parser.openTag( getTopCallbackObject(), tagName );
    }
    else
    {
      String namespaceURI = null;
      namespaceURI = parser.findNamespaceURI(tagName, tagNameColonPos);
      if (namespaceURI == null)
      {
        if (tagNameColonPos == -1) 
           return parser.openTag( getTopCallbackObject(), tagName );
        
        foundUndeclaredNamespace = true;

        if (undeclaredNamespaces == null)
          undeclaredNamespaces = new HashSet();

        // grab all of the missing tag namespace prefixes. as above, we remove
        // these from the <code>undeclaredNamespaces</code> set later, if the
        // namespace is actually declared on this tag.
        String prefix = "";
        // A name starting with ':' records an empty prefix.
        if (tagNameColonPos > 0)
           prefix = tagName.substring(0, tagNameColonPos);
        undeclaredNamespaces.add(prefix);

        namespaceURI = "NAMESPACE-PLACEHOLDER";
        return parser.openTag( getTopCallbackObject(), tagName, namespaceURI, tagNameColonPos );
      }

      return parser.openTag( getTopCallbackObject(), tagName, namespaceURI, tagNameColonPos );
    }
  }
}
