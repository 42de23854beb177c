/*
 * Reads the entire input into a char buffer, then runs a state machine: parse reads one character
 * at a time and gives it to the handler of the current state, which returns the next state; every
 * state change re-initializes that handler with the current position and the buffer. Handlers call
 * back into the parser to read, peek and step back, and to report text, tags, namespace
 * declarations and unprocessed content, which the parser forwards to the TagParserCallback.
 * Unprocessed content is kept as one pending range and flushed before the next text or tag is
 * reported. HTML mode preserves whitespace, knows tags without close tags and auto-closes some
 * open tags; otherwise a namespace stack tracks declarations per element level.
 */
package com.valvatia.util.parser;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Vector;

/**
 * TagParser class is not multithread safe
 */
public class TagParser
{
    /**
     * readChar and peekChar return this past the buffer end; buffer characters are always
     * 0..65535, so it cannot clash with one.
     */
    static final int EOF = -1;
    /**
     * State ids index stateHandlers, so each must stay below ST_COUNT, which sizes the array.
     */
    static final int ST_NONE = 0;
    static final int ST_COMMENT = 1;
    static final int ST_TEXT = 2;
    static final int ST_PARSEDTEXT = 3;
    static final int ST_OPENTAG = 4;
    static final int ST_CLOSETAG = 5;
    static final int ST_PI = 6;
    static final int ST_CDATA = 7;
    static final int ST_SCRIPT = 8;
    static final int ST_JSP = 9;
    static final int ST_DOCTYPE = 10;
    static final int ST_COUNT = 11;
    /**
     * Byte order mark values; readData skips one if it is the first character.
     */
    static final int UnicodeBEBOM = 0xFEFF;
    static final int UnicodeLEBOM = 0xFFFE;

    private int curState;
    private StateHandler[] stateHandlers = new StateHandler[ST_COUNT];
    private TagParserCallback callback;
    private Reader reader;
    /**
     * Holds the whole input; bufflen is the count of valid characters and curpos the index of the
     * next one to read.
     */
    private char[] buff;
    private int curpos = 0;
    private int bufflen = 0;
    private boolean bParseText = false;
    /**
     * -1 means nothing is pending; otherwise the pending unprocessed content is
     * buff[contentStartPos, contentEndPos).
     */
    private int contentStartPos = -1;
    private int contentEndPos;
    private boolean htmlMode;
    private TagStack tagStack = new TagStack();
    private String[] tagsOfInterest;
    private NameCache nameCache;      // Note: TagParser is not multi-thread safe, so no need to synchronize nameCache.
    /**
     * A nesting counter rather than a flag: HTML mode starts at 1, and each HTML open tag adds one
     * that its close tag removes.
     */
    private int preserveSpace;
    private static boolean validateNamespacePrefixesDefault = BSConfig.getPropertyBoolean("valvatia.xml.parser.validateNamespacePrefixes");
    private boolean validateNamespacePrefixes = validateNamespacePrefixesDefault;

    /**
     * Strings up to this length are taken from nameCache so that repeated names share one interned
     * instance.
     */
    private static int SHORT_STRING_LENGTH = 30;
    private int longStringCacheLimit = BSConfig.getPropertyInt("valvatia.parser.cache.longStringSize", 100000);

    // HTML code support
    //~--------------------------------------------------------------------------------------------
    private static final String[] noCloseTags = { "BR", "INPUT", "AREA", "BASE", "BASEFONT", "HR", "IMG", "ISINDEX", "LINK", "META", "PARAM" };
    //~--------------------------------------------------------------------------------------------
    private NamespaceStack nsStack = null;

    /**
     * HTML mode preserves whitespace; otherwise text parsing is on and a namespace stack is
     * created. Each state gets one handler instance that is reused every time the state is
     * entered.
     */
    public TagParser(TagParserCallback callback, Reader r, boolean htmlMode)
    {
        this.callback = callback;
        reader = r;
        this.htmlMode = htmlMode;
        if (htmlMode)
            preserveSpace = 1;
        else
        {
            bParseText = true;
            nsStack = new NamespaceStack();
        }

        stateHandlers[ST_NONE] = new NoneHandler();
        stateHandlers[ST_COMMENT] = new CommentHandler();
        stateHandlers[ST_TEXT] = new TextHandler();
        stateHandlers[ST_PARSEDTEXT] = new ParsedTextHandler();
        stateHandlers[ST_OPENTAG] = new OpenTagHandler();
        stateHandlers[ST_CLOSETAG] = new CloseTagHandler();
        stateHandlers[ST_PI] = new PIHandler();
        stateHandlers[ST_CDATA] = new CDataHandler();
        stateHandlers[ST_SCRIPT] = new ScriptHandler();
        stateHandlers[ST_JSP] = new JSPScriptHandler();
        stateHandlers[ST_DOCTYPE] = new DocTypeHandler();

    }

    /**
     * With null every tag is of interest; otherwise names must match exactly, including case.
     */
    public void setTagsOfInterest(String[] tagNames)
    {
        tagsOfInterest = tagNames;
    }

    public void setParseText(boolean bParseText)
    {
        this.bParseText = bParseText;
    }

    
    public void setValidateNamespacePrefixes(boolean validateNamespacePrefixes)
    {
        this.validateNamespacePrefixes = validateNamespacePrefixes;
    }
    
    public boolean getValidateNamespacePrefixes()
    {
        return this.validateNamespacePrefixes;
    }
    
    /**
     * Parses the input with a state machine of handlers, which coordinate with the callback
     * to build the data structure.
     */
    public void parse() throws ParserException
    {
        // A fresh nameCache for every parse keeps the cache from growing without bound.
        nameCache = new NameCache();
        // The whole input is buffered before the first character is handled, and parsing starts in
        // ST_NONE.
        readData();
        setNewState(ST_NONE);
        while(true)
        {
            int ch = readChar();
            if (ch == EOF)
                break;

            // A handler may read or step back on its own, so the next loop turn continues from
            // wherever curpos now is.
            int newState = stateHandlers[curState].processChar(ch);
            if (newState != curState)
                setNewState(newState);
        }

        // Content still pending at the end of input is flushed with no parent object.
        if (contentStartPos >= 0)
        {
            flushUnprocessedContent(null);
        }
    }

    void setNewState(int state)
    {
        curState = state;
        // The handler receives the current position as its start point, after any pushBack the
        // previous handler made.
        stateHandlers[state].init(this, tagStack, callback, curpos, buff);
    }

    boolean tagOfInterest( String tagName)
    {
        if (tagsOfInterest == null)
            return true;
        for (int i=0;i<tagsOfInterest.length;i++)
        {
            if (tagName.equals(tagsOfInterest[i]))
                return true;
        }
        return false;
    }
    /**
     * Names are compared exactly against the upper-case list, so "BR" has no close tag but "br"
     * does.
     */
    boolean tagHasCloseTag(String tagName)
    {
        // HTML Code Support
        if (!htmlMode)
            return true;

        // return true if tagName is not found in the list of
        // no close tags, otherwise return false.
        for(int i = 0; i < noCloseTags.length; i++)
        {
            if(tagName.equals(noCloseTags[i]))
                return false;
        }

        return true;
    }

    /**
     * For each auto-closed tag, the enclosing tags passed to tagStack.tagOnStackAbove along with
     * its name.
     */
    private static Vector tagsThatBreakTD = new Vector(2);
    private static Vector tagsThatBreakTR = new Vector(1);
    private static Vector tagsThatBreakLI = new Vector(2);
    private static Vector tagsThatBreakOPTION = new Vector(1);
    private static Vector tagsThatBreakFRAME = new Vector(1);
    static
    {
        tagsThatBreakTD.addElement("TR");
        tagsThatBreakTD.addElement("TABLE");
        tagsThatBreakTR.addElement("TABLE");
        tagsThatBreakLI.addElement("UL");
        tagsThatBreakLI.addElement("OL");
        tagsThatBreakOPTION.addElement("SELECT");
        tagsThatBreakFRAME.addElement("FRAMESET");
    }    

    
    /**
     * Opening TD, TR, LI, OPTION or FRAME in HTML mode closes an earlier open tag of the same name
     * when tagStack.tagOnStackAbove reports it for that name and its list, for TD the list TR and
     * TABLE.
     */
    void checkAutoCloseTag(String tagName)
    {
        if (!htmlMode)
            return;
            
        if (tagName.equals("TD"))
        {
            if (tagStack.tagOnStackAbove("TD", tagsThatBreakTD))
                autoCloseTag("TD");
        }
        else if (tagName.equals("TR"))
        {
            if (tagStack.tagOnStackAbove("TR", tagsThatBreakTR))
                autoCloseTag("TR");
        }
        if (tagName.equals("LI"))
        {
            if (tagStack.tagOnStackAbove("LI", tagsThatBreakLI))
                autoCloseTag("LI");
        }
        else if (tagName.equals("OPTION"))
        {
            if (tagStack.tagOnStackAbove("OPTION", tagsThatBreakOPTION))
                autoCloseTag("OPTION");
        }
        if (tagName.equals("FRAME"))
        {
            if (tagStack.tagOnStackAbove("FRAME", tagsThatBreakFRAME))
                autoCloseTag("FRAME");
        }
    }
    
    /**
     * Pops and closes every tag down to and including the first whose name equals tagName ignoring
     * case, so inner tags are closed first; it runs only after tagOnStackAbove has reported a
     * match.
     */
    private void autoCloseTag(String tagName)
    {
        while (true)
        {
            TagInfo tagInfo = tagStack.pop();
            closeTag(tagInfo.callbackObject, tagInfo.tagName);
            if (tagInfo.tagName.equalsIgnoreCase(tagName))
                break;
        }
    }

    boolean parseText()
    {
        return bParseText;
    }

    boolean getHtmlMode()
    {
        return htmlMode;
    }

    boolean getPreserveSpace()
    {
        // True while at least one preservation level is active; HTML mode starts with one.
        return preserveSpace > 0;
    }

    void startPreserveSpace()
    {
        preserveSpace++;
    }

    void endPreserveSpace()
    {
        preserveSpace--;
    }

    /**
     * Returns the character as 0..65535, or EOF, and advances past it.
     */
    int readChar()
    {
        if (curpos >= bufflen)
            return EOF;
        return buff[curpos++];
    }

    int peekChar()
    {
        if (curpos >= bufflen)
            return EOF;
        return buff[curpos];
    }

    public int getCurPos()
    {
        return curpos;
    }

    void setCurPos(int pos)
    {
        curpos = pos;
    }

    /**
     * Moves back one character; at the buffer start it does nothing.
     */
    void pushBack()
    {
        if (curpos > 0)
            curpos--;
    }

    /**
     * Buffers unprocessed content until the next flush.  Avoids a callback for every small chunk
     * of content between tags.  In HTML mode the flushed content is passed to the callback's addUnprocessedContent().
     */
    void addUnprocessedContent(int startpos, int curpos)
    {
        // Only the first start is kept while content is pending, so adjacent chunks merge into one
        // range whose end moves to the latest position.
        if (contentStartPos < 0)
            contentStartPos = startpos;
        contentEndPos = curpos;
    }

    /**
     * Pending content is flushed first so the callback sees content and text in document order.
     * Outside HTML mode, non-blank text with no parent tag raises ParserException.
     */
    void addText(Object parentTag, String text)
    {
        if (contentStartPos >= 0)
        {
            flushUnprocessedContent(parentTag);
        }
        if (!htmlMode && parentTag == null && text != null && text.trim().length() > 0)
        {
            throw new ParserException(StringUtil.printf(Messages.getString("TagParser.34"), text));
        }
        callback.addText(parentTag, text);
    }

    /**
     * For example, len 12 is cached; len 500 with the default limit of 100000 gets a new String;
     * len 200000 is cached again. A negative limit turns off caching of long strings.
     */
    String makeString(char[] buff, int startPos, int len)
    {
        boolean cacheString = (len <= SHORT_STRING_LENGTH);
        if ((longStringCacheLimit >= 0) && (len >= longStringCacheLimit))
            cacheString = true;
        if (!cacheString)
        {
            return new String(buff, startPos, len);
        }
        else
            return nameCache.lookup(buff, startPos, len);
    }

    Object openTag(Object parentTag, String tagName)
    {   
        // A null namespace URI sends this call to the callback's two-argument openTag.
        return openTag(parentTag, tagName, null, -2); 
    }
    
    Object openTag(Object parentTag, String tagName, String namespaceURI, int tagNameColonPos)
    {   
        // The HTML tag adds a whitespace preservation level, in either mode; closeTag removes it.
        if (tagName.equalsIgnoreCase("HTML"))
        {
            startPreserveSpace();
        }
        if (contentStartPos >= 0)
        {
            flushUnprocessedContent(parentTag);
        }
        
        if (!htmlMode)
        {
            // Each element opened outside HTML mode adds a namespace level, which closeTag removes
            // through removeNamespaceStackLevel.
            nsStack.addLevel();
            
            if (namespaceURI != null)
                return callback.openTag(parentTag, tagName, namespaceURI, tagNameColonPos);
        }        
        return callback.openTag(parentTag, tagName);
    }

    void closeTag(Object parentTag, String tagName)
    {
        if (tagName.equalsIgnoreCase("HTML"))
        {
            endPreserveSpace();
        }
        // With a null parent, pending content stays buffered for a later flush.
        if (parentTag != null && contentStartPos >= 0)
        {
            flushUnprocessedContent(parentTag);
        }
        callback.closeTag(parentTag, tagName);
        
        removeNamespaceStackLevel();
    }

    boolean isMarkedTag(String tagName)
    {
        return callback.isMarkedTag(tagName);
    }
    
    void undoLastMarker()
    {
        callback.undoLastMarker();
    }
    
    public void declareNamespace(String prefix, String uri)
    {
        if (!htmlMode)
        {           
            nsStack.declareNamespace(prefix, uri);
        }
    }
    
    public String findNamespaceURI(String prefix)
    {
        String ret=null;
        if (!htmlMode)
        {
            ret=nsStack.findURI(prefix);
        }
        return ret;
    }

    public String findNamespaceURI(String prefix, int len) {
        String ret = null;
        if (!htmlMode) {
            ret = nsStack.findURI(prefix, len);
        }
        return ret;
    }
    
    public void addNamespaceStackLevel()
    {
        if (!htmlMode)
        {
            nsStack.addLevel();
        }
        
    }
    
    public void removeNamespaceStackLevel()
    {
        if (!htmlMode)
        {
            nsStack.removeLevel();
        }    
    }

    public void bindToNewNamespaces(Object attrCallbackObject)
    {
        if (!htmlMode)
        {
            // Only namespaces that nsStack reports as newly declared are bound, and only when
            // there is at least one.
            Map newNamespaces=nsStack.getNewNamespaces();
            if (newNamespaces!=null && newNamespaces.size()!=0)
                callback.bindToNewNamespaces(attrCallbackObject, newNamespaces);
        }
    }
    
    /**
     * Needs contentStartPos >= 0, which every caller in this class checks. Outside HTML mode the
     * pending range is dropped without a callback.
     */
    public void flushUnprocessedContent(Object parentObject)
    {
        if (htmlMode)
        {
            String text = new String(buff, contentStartPos, contentEndPos-contentStartPos);
            callback.addUnprocessedContent(parentObject, text);
        }
        contentStartPos = -1;
    }

    /**
     * Exact, case-sensitive match of the characters after the current position, for example "!--"
     * after the '<' of "<!--x"; the position is restored, so nothing is consumed.
     */
    boolean nextTextMatches(String str)
    {
        int savepos = curpos;
        boolean ret = true;
        for (int i=0;i<str.length();i++)
        {
            int ch = readChar();
            if ((ch == EOF) || (ch != str.charAt(i)))
            {
                ret = false;
                break;
            }
        }
        curpos = savepos;
        return ret;
    }

    /**
     * Returns the count of characters read, spaces included, or -1, and restores the position. For
     * example, "/ SCRIPT>" against "/SCRIPT>" reads '/', skips the space, then reads 7 more,
     * returning 9. Only input characters are upper-cased, so pattern letters must be upper case to
     * match, and only ' ' is skipped.
     */
    int spaceAndCaseIgnoreCompare(String str)
    {
        int savepos = curpos;
        int retval = 0;
        for (int i=0;i<str.length();i++)
        {
            int ch = Character.toUpperCase((char) readChar());
            retval++;
            if (i != 0 && ch == ' ' && ch != str.charAt(i))
            {
                // Allow spaces anywhere except at first character
                i--;
                continue;
            }
            if (ch == EOF || (ch != str.charAt(i)))
            {
                retval = -1;
                break;
            }
        }
        curpos = savepos;
        return retval;
    }

    /**
     * The local curpos shadows the field, which stays 0, so the byte order mark check after the
     * loop looks at the first character.
     */
    private void readData()
    {
        int buffsize = INITIAL_SIZE;
        buff = new char[buffsize];

        int curpos = 0;
        int readlen = 0;
        try
        {
            while((readlen = reader.read(buff, curpos, buffsize-curpos)) != -1)
            {
                // The buffer doubles whenever a read fills it, so the next read always has room;
                // for example 1024 becomes 2048 once 1024 characters are held.
                if (curpos+readlen >= buffsize)
                {
                    char[] newbuff = new char[buffsize*2];
                    System.arraycopy(buff, 0, newbuff, 0, buffsize);
                    buff = newbuff;
                    buffsize *= 2;
                }
                curpos += readlen;
            }
        }
        catch (IOException e)
        {
            // A read error ends the parse instead of parsing partial input.
            System.out.println(e.toString());
            throw new ParserException(e.toString());
        }
        bufflen = curpos;
        int ch = peekChar();
        if (ch == UnicodeBEBOM || ch == UnicodeLEBOM)
            readChar();
    }

    /**
     * Initial buffer length from configuration, 1024 by default.
     */
    static final int INITIAL_SIZE;

    static
    {
        INITIAL_SIZE = BSConfig.getPropertyInt("valvatia.parser.initialBufferSize", 1024);
    }

    /**
     * A chained hash table of names with a fixed 541 buckets and no removal, so it grows with each
     * distinct name; parse starts each run with a new one.
     */
    static class NameCache
    {
        NameCacheEntry hashtable[] = new NameCacheEntry[541];

        String lookup(char[] value, int startPos, int len)
        {
            return lookupEntry(value, startPos, len).name;
        }

        NameCacheEntry lookupEntry(char[] value, int startPos, int len)
        {
            int i;
            int index = 0;
            for (i=0;i<len;i++)
            {
                // A base-31 polynomial hash that may wrap on overflow; masking clears the sign bit
                // so the modulo is not negative. For example, "ab" gives 97*31+98 = 3105, and 3105
                // % 541 = 400.
                index = index*31 + value[startPos+i];
            }
            index &= 0x7FFFFFFF;
            index %= hashtable.length;
            NameCacheEntry entry;
            for (entry = hashtable[index];entry != null;entry = entry.next)
            {
                if (entry.matches(value, startPos, len))
                    return entry;
            }
            // entry not found
            entry = new NameCacheEntry();
            // The entry keeps a reference to the caller's array and offset, not a copy; later
            // matches read the characters from there, so they rely on that array not changing.
            entry.chars = value;
            entry.startPos = startPos;
            entry.len = len;
            entry.name = new String(value, startPos, len);
            // Intern the name string, since it's likely to be compared to other values
            entry.name = entry.name.intern();
            // New entries go at the head of their bucket's chain.
            entry.next = hashtable[index];
            hashtable[index] = entry;
            return entry;
        }
    }

    static class NameCacheEntry
    {
        String name;
        char[] chars;
        int startPos;
        int len;
        NameCacheEntry next;
        /**
         * Lengths are compared first, then characters one by one.
         */
        boolean matches(char[] value, int startPos, int len)
        {
            if (this.len != len)
                return false;
            int i;
            for (i=0;i<len;i++)
            {
                if (value[startPos+i] != chars[this.startPos+i])
                   return false;
            }
            return true;
        }
    }

}
