/*
 * Turns page location expressions into PageLocation trees, reading them either from text or from
 * one of three XML forms, and converts between the text and XML forms. Text and XML token streams
 * both sit behind one small tokenizer interface with a single pushed-back token id. The static
 * parse methods build a parser whose constructor picks the tokenizer and runs a recursive-descent
 * parse into the pageLocation field. That parse builds location lists, single or criteria-selected
 * pages and chains of modifiers. Token kinds are integer ids from a shared table, with 1000 for
 * any other word and 2000 for end of input. The extractName helpers scan the same token streams to
 * derive a name from a name search or insertion modifier.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**  
 * Parses page location expressions, given as strings or XML, into PageLocation objects.
 */

public class PageLocationParser
{    
    /**
     * Interface for holding tokens.
     */
    public interface Tokens extends PageLocation.Tokens
    {      
    }
    
    /**
     * Interface for holding element names of XML.
     */
    public interface Names extends PageLocation.Names
    {
        /**  
         * Ignored delimiters
         */
        static final String IGNORED_DELIMITERS = " \n\r\t";
        
        /**  
         * Delimiters
         */
        static final String DELIMITERS = " \n\r\t,()[{]}=!&|#";
        
        /**  
         * Various XML Tags
         */
        static final String TAG_SIMPLE = "SimplePageLocation";
        /**
         * Root tag names pick the XML form: the complete form holds one child element per token,
         * whose text is that token, and the string form holds the whole expression as its text,
         * while the simple form uses the child tags below.
         */
        static final String TAG_COMPLETE = "CompletePageLocation";
        static final String TAG_STRING = "StringPageLocation";
        /**
         * Child elements of the simple form: the page name (which may be AllPages), the name
         * search value, the insertion modifier keyword and the name for a new node.
         */
        static final String TAG_PAGE = "Page";    
        static final String TAG_NAMESEARCH = "NameSearch";
        static final String TAG_PLACEMENT = "InsertionModifier";
        static final String TAG_NEWNODENAME = "NewNodeName";
    }
    
    /**
     * Token for the AllPages pagelocation
     */
    public static final String ALLPAGES = "AllPages";          

    /**
     * Alternate name attribute
     */
    public static final String ALT_NAME_ATTRIBUTE = "_name_";
    
    /**
     * The ID attribute
     */
    public static final String ID_ATTRIBUTE = "id";

    /**
     * Generic tokenizing interface.
     */
    private interface PageLocationTokenizer
    {
        /**
         * Returns the pushed-back id if there is one, otherwise reads the next token; 2000 means
         * the input is used up.
         */
        int nextTokenID();
        /**
         * Text of the most recently read token; pushing back an id leaves it unchanged, so after a
         * push-back it still matches that id.
         */
        String getSavedString();
        
        /**
         * Save a token for the next call.
         */
        void saveTokenID(int tokenID);
        
        /**
         * True while a pushed-back id or an unread token remains.
         */
        boolean hasMoreTokens();
    }

    /**
     * Parsing methods reach the current tokenizer only through these forwarders, so the tokenizer
     * field must be set before startParse runs.
     */
    int nextTokenID()
    {
        return tokenizer.nextTokenID();
    }

    String getSavedString()
    {
        return tokenizer.getSavedString();
    }

    void saveTokenID(int id)
    {
        tokenizer.saveTokenID(id);
    }

    boolean hasMoreTokens()
    {
        return tokenizer.hasMoreTokens();
    }
    
    /**
     * Parse a string into a PageLocation.
     *
     * @param   base location starting point (null means no starting point)
     * @param   plString page location syntax
     * @return  pageLocation represented by the string
     */    
    public static PageLocation parse(PageLocation base, String plString, WebApp webApp)
            throws PageLocationParseException
    {
        // The constructor does all the parsing and throws on bad syntax, so the field read here is
        // the finished result; an empty string gives null because parsePageLocation finds no
        // tokens.
        PageLocationParser parser = new PageLocationParser(base, plString, webApp);
        
        return (parser.pageLocation);
    }    
    
    /**
     * Parse an XML description into a PageLocation.
     *
     * @param   base location starting point (null means no starting point)
     * @param   plXml XML description of a location
     * @return  pageLocation represented by the XML
     */    
    public static PageLocation parse(PageLocation base, IXml plXml, WebApp webApp) 
            throws PageLocationParseException
    {
        // A root tag other than the simple, string or complete tag makes the constructor throw
        // with the tag name in the message.
        PageLocationParser parser = new PageLocationParser(base, plXml, webApp);
        
        return (parser.pageLocation);
    }    
    

    /**
     * Parse a simple PageLocation.
     */
    public static PageLocation parse(String plString, WebApp webApp)
            throws PageLocationParseException
    {
        // With no starting point the text is read as a full comma-separated list of locations.
        return parse((PageLocation)null, plString, webApp);
    }    

    
    /**
    * Given a Pagelocation string, parse into an IXml representation.
    *
    * @param  source      given string representing PageLocation.
    * @param  wholeString when true, only set the text of a "StringPageLocation"
    *                     tag to the entire representation.
    * @return parsed XML of the PL string.
    */
    public static IXml StringToIXml(String source, boolean wholeString)
    {
        IXml root = null;
        // The whole-string form keeps the text untouched, comments and spacing included, while the
        // split form drops whitespace and '#' comments and collapses repeated '=', '&' and '|'.
        if (wholeString)
        {
            root = XmlUtil.create(Names.TAG_STRING);
            root.setText(source);
        }
        else
        {
            PLStringTokenizer tokenizer = new PLStringTokenizer(source);
            root = XmlUtil.create(Names.TAG_COMPLETE);
            // Each token becomes a "Node" child, e.g. "Page Home, Page Info" gives the five nodes
            // Page, Home, comma, Page, Info, which XmlTokenizer later reads back in the same
            // order.
            while (tokenizer.hasMoreTokens())
            {
                // nextToken serves the token that hasMoreTokens has just read ahead.
                String tStr = tokenizer.nextToken();
                root.addChildWithText("Node", tStr);
            }
        }
        return root;
    }

    /**
     * Transforms PageLocation XML into a string.
     * 
     * @param  plXml The XML of a PageLocation.
     * @return The string representation of the PageLocation.
     */
    public static String IXmlToString(IXml plXml) 
    {
        StringBuffer buffer = new StringBuffer();
        
        if (plXml != null)
        {
            // Get the tag name
            String tagName = plXml.getName();
            
            // Check when it is a simple tag
            if (tagName.equals(Names.TAG_SIMPLE))
            {
                String pageName = plXml.getText(Names.TAG_PAGE);
                String control  = plXml.getText(Names.TAG_NAMESEARCH);
                String insMod   = plXml.getText(Names.TAG_PLACEMENT);
                String nodeName = plXml.getText(Names.TAG_NEWNODENAME);
                
                // AllPages is written bare and any other name gets the Page keyword first, e.g.
                // page Home, search body, modifier InsertAfter and node name x give "Page Home
                // NameSearch body InsertAfter x".
                if (!pageName.equals(ALLPAGES))
                {
                    buffer.append(Names.TAG_PAGE);
                    buffer.append(' ');
                }
                buffer.append(pageName);
                
                buffer.append(' ');
                if ((control != null) && (control.length() != 0))
                {
                    buffer.append(Names.TAG_NAMESEARCH);
                    buffer.append(' ');
                    buffer.append(control);
                    buffer.append(' ');
                }
                
                // The modifier keyword and node name are written only when a modifier is present,
                // and the node name follows the keyword as its plain-word argument.
                if ((insMod != null) && (insMod.length() != 0))
                {
                    buffer.append(insMod);
                    buffer.append(' ');
                    buffer.append(nodeName);
                }
            }
            
            // Check when it is a string tag
            else if (tagName.equals(Names.TAG_STRING))
            {
                // The text is copied as it is, so this mirrors StringToIXml called with
                // wholeString true.
                String str = plXml.getText();
                buffer.append(str);
            }
            
            // Check when it is a complete tag
            else if (tagName.equals(Names.TAG_COMPLETE))
            {
                // Rebuilds the spacing that tokenizing dropped: nodes PagesWhere, (, x, ), comma,
                // Page, B give "PagesWhere (x), Page B".
                boolean addSpace = false;
                
                PageLocationTokenizer tokenizer = new XmlTokenizer(plXml);
                
                while (tokenizer.hasMoreTokens())
                {
                    int token = tokenizer.nextTokenID();
                    
                    // no space before a comma or a closing paren
                    if ((token == 1) || (token == 3))
                        addSpace = false;
                    
                    if (addSpace) buffer.append(' ');
                    buffer.append(tokenizer.getSavedString());            
                    
                    // no space after an opening paren
                    if (token == 2)
                        addSpace = false;
                    else
                        addSpace = true;
                }
            }
        }
        
        // trim removes the trailing space the simple form leaves when no modifier follows; null
        // input or an unknown tag gives an empty string.
        return buffer.toString().trim();
    }
    

    
//############################################################################
//    Constructor for PageLocationParser
//############################################################################
     public PageLocationParser(PageLocation base, String plString, WebApp webApp)
             throws PageLocationParseException
    {
        // webApp must be set before parsing, since SinglePage and PagesWhere are built with it.
        this.webApp = webApp;
        tokenizer = new PLStringTokenizer(plString);
        startParse(base);
    }

     public PageLocationParser(PageLocation base, IXml plXml, WebApp webApp)
             throws PageLocationParseException
    {
        this.webApp = webApp;
        
        String tagName = plXml.getName();
        
        if (tagName.equals(Names.TAG_SIMPLE))
        {
            // The simple form describes a complete location by itself, so it cannot be applied
            // after a base location.
            if (base != null) throw new PageLocationParseException(Messages.getString("PageLocationParser.2"));
            
            String pageName = plXml.getText(Names.TAG_PAGE);
            String control  = plXml.getText(Names.TAG_NAMESEARCH);
            String insMod   = plXml.getText(Names.TAG_PLACEMENT);
            String nodeName = plXml.getText(Names.TAG_NEWNODENAME);
            
            if ((pageName == null) || (pageName.length() == 0))
                throw new PageLocationParseException(Messages.getString("PageLocationParser.3"));
            
            // Create the Page
            if (pageName.equals(ALLPAGES))
            {
                // AllPages uses the PagesWhere constructor without criteria, the same as the
                // AllPages keyword in text.
                pageLocation = new PagesWhere(webApp);
            }
            else
                pageLocation = new SinglePage(webApp, pageName);
            
            // Add the NameSearch
            if ((control != null) && (control.length() != 0))
            {
                // Unlike the text forms, the simple form requires a name search and throws when it
                // is missing or empty.
                pageLocation = PageLocationConstructor.addSearch(pageLocation, Names.TAG_NAMESEARCH, control);
            }
            else throw new PageLocationParseException(Messages.getString("PageLocationParser.4"));
            
            // Add the Insertion Modifier
            if ((insMod != null) && (insMod.length() != 0))
            {
                // nodeName may be null or empty here; it is passed to
                // PageLocationConstructor.addInsert as it is.
                pageLocation = PageLocationConstructor.addInsert(pageLocation, insMod, nodeName);
            }
        }
        
        // It is a string tag
        else if (tagName.equals(Names.TAG_STRING))
        {
            String str = plXml.getText();
            // The string form reuses the text grammar; a base, if given, only receives modifiers.
            tokenizer = new PLStringTokenizer(str);
            startParse(base);
        }
        
        // It is a complete tag
        else if (tagName.equals(Names.TAG_COMPLETE))
        {
            // The complete form is parsed by the same grammar, reading one token per child
            // element.
            tokenizer = new XmlTokenizer(plXml);
            startParse(base);
        }
        
        // It is an unknown tag
        else
        {
            String msg = StringUtil.printf(Messages.getString("PageLocationParser.5"), tagName);
            throw new PageLocationParseException(msg);
        }
    }

     private void startParse(PageLocation base)
             throws PageLocationParseException
    {
        // With no base the input is a full list of locations; with a base it may hold only
        // modifiers, which wrap the base, e.g. base B with "InsertAfter x" gives B modified by
        // InsertAfter x, while "Page X" after a base throws in parseOneModifier.
        if (base == null) {
            pageLocation = parseList();
        } else {
            pageLocation = parseAfterPL(base);
        }
    }

//############################################################################
//    PageLocation parsing methods
//############################################################################
    private PageLocation parsePageLocation()
            throws PageLocationParseException
    {
        // Reads one location and its modifiers; it returns null at end of input, before a closing
        // bracket or for a turned-off location, and in the null case moves on to the next
        // comma-separated location if there is one.
        PageLocation result = null;
        if (hasMoreTokens()) {
            int token = nextTokenID();
            switch (token) {
                // Stray commas are skipped, so ", , Page A" parses as Page A.
                case 1: // comma
                    result = parsePageLocation();
                    break;
                // A nested bracketed list; parseList consumes its closing bracket.
                case 2: // opening paren
                    result = parseList();
                    break;
                // The closing bracket is pushed back for the enclosing parseList to see.
                case 3: // closing paren
                    saveTokenID(token);
                    break;
                case 4: // Page
                    // The page name is whatever token follows Page, with no check that it is a
                    // plain word.
                    result = new SinglePage(webApp, getRequiredString());
                    break;
                case 5: // PagesWhere
                    result = new PagesWhere(webApp, parseCriteria());
                    break;
                case 6: // AllPages
                    result = new PagesWhere(webApp);
                    break;
                // On is transparent, while Off drops the bracketed group after it, e.g. "Off (Page
                // A), Page B" skips the group, then the fallback below finds the comma and returns
                // Page B.
                case 24: // On
                    result = parsePageLocation();
                    break;
                case 25: // Off
                    skipToMatchingParens();
                    break;
            }
            // Any other token, such as a modifier keyword in location position, also lands here
            // and is skipped up to the next comma or closing bracket without an error.
            if (result == null) {
                skipToNextPLStart();
                // continue with the next location if the skip stopped at a comma
                token = nextTokenID();            
                if (token == 1) {
                    result = parsePageLocation();
                } else {
                    saveTokenID(token);
                }
            } else {
                // A found location takes any modifiers written after it.
                result = parseAfterPL(result);
            }
        }
        return result;
    }

    private PageLocation parseAfterPL(PageLocation pl)
            throws PageLocationParseException
    {
        PageLocation result = pl;
        PageLocationModifier mod = parseModifier();
        if (mod != null) {
            // The modifier chain wraps the location instead of changing it; with no modifier the
            // location is returned as parsed.
            result = new ModifiedPageLocation(result, mod);
        }
        return result;
    }

    private PageLocationModifier parseModifier()
            throws PageLocationParseException
    {
        // A single modifier is returned alone, and two or more are gathered in a ModifierList in
        // written order, e.g. "NameSearch body InsertAfter x Wrapper" gives a list of three.
        PageLocationModifier first = parseOneModifier();
        PageLocationModifier result = first;
        if (first != null) {
            PageLocationModifier second = parseOneModifier();
            if (second != null) {
                ModifierList list = new ModifierList(first, second);
                result = list;
                // The loop ends at end of input or at the first comma, Else or closing bracket,
                // which parseOneModifier pushes back.
                while (hasMoreTokens()) {
                    PageLocationModifier mod = parseOneModifier();
                    if (mod != null) {
                        list.addModifier(mod);
                    } else {
                        break;
                    }
                }
            }
        }
        return result;
    }

    private PageLocationModifier parseOneModifier()
            throws PageLocationParseException
    {
        PageLocationModifier result = null;
        // At end of input there is no modifier and null is returned without an error.
        if (hasMoreTokens()) {
            int token = nextTokenID();
            switch (token) {
                case 8: // NameSearch
                    // A search value may be followed by Else and a modifier chain, which parseElse
                    // reads and passes to the modifier.
                    result = new NameSearchModifier(getRequiredString(), parseElse());
                    break;
                case 9: // XPath
                    // XPath values can contain bracket groups that the tokenizer splits apart, so
                    // they are rejoined from several tokens.
                    String xpath = getRequiredStringContainingBraces();
                    result = new XPathModifier(xpath, parseElse());
                    break;
                case 10: // InsertInsideTop
                    // Insertion modifiers take an optional plain word, e.g. "InsertInsideTop box";
                    // the boolean tells Top from Bottom and After from Before.
                    result = new InsertInsideModifier(true, getOptionalString());
                    break;
                case 11: // InsertInsideBottom
                    result = new InsertInsideModifier(false, getOptionalString());
                    break;
                case 12: // InsertBefore
                    result = new InsertAdjacentModifier(false, getOptionalString());
                    break;
                case 13: // InsertAfter
                    result = new InsertAdjacentModifier(true, getOptionalString());
                    break;
                case 14: // Wrapper
                    result = new WrapperModifier(getOptionalString());
                    break;
                case 26: // Rename
                    result = new RenameModifier(getOptionalString());
                    break;
                case 15: // TableWrapAbove
                case 16: // TableWrapBelow
                case 17: // TableWrapLeft
                case 18: // TableWrapRight
                    // The raw token id, 15 to 18, is passed on to tell the four table-wrap
                    // keywords apart.
                    result = new TableWrapModifier(token, getOptionalString());
                    break;
                // These end the modifier chain; the token is pushed back for the caller.
                case 1: // comma
                case 7: // Else
                case 3: // closing paren
                    saveTokenID(token);
                    break;
                default:
                    // Any other token after a location is an error, e.g. "Page A Page B" fails
                    // here on the second Page because no comma separates them.
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.6"), getSavedString());
                    throw new PageLocationParseException(msg);
            }
        }
        return result;
    }

    private PageLocation parseList()
            throws PageLocationParseException
    {
        // Parses comma-separated locations up to a closing bracket or end of input; one location
        // comes back as it is and two or more become a PageLocationList, e.g. "(Page A, Page B),
        // Page C" gives a list of the nested list and Page C.
        PageLocation result = parsePageLocation();
        if ((result != null) && hasMoreTokens()) {
            int token = nextTokenID();
            if (token == 1) {
                PageLocation second = parsePageLocation();
                // When the second location is null, the next token is read so the check below sees
                // what stopped the parse.
                if (second != null) {
                    PageLocationList list = new PageLocationList();
                    list.addPageLocation(result);
                    list.addPageLocation(second);
                    result = list;
                    while (hasMoreTokens()) {
                        token = nextTokenID();
                        // The closing bracket of a nested list is consumed here, so the caller
                        // resumes after it.
                        if (token == 3) {
                            break;
                        }
                        // A token other than a comma is pushed back and read as the start of the
                        // next location.
                        if (token != 1) {
                            saveTokenID(token);
                        }
                        PageLocation pl = parsePageLocation();
                        if (pl != null) {
                            list.addPageLocation(pl);
                        }
                    }
                } else {
                    token = nextTokenID();
                }
            }
            // Leftover input that did not stop at a closing bracket is an error, e.g. "Page A Else
            // NameSearch b", because Else is only accepted after a search value.
            if ((token != 3) && hasMoreTokens()) {
                String msg = StringUtil.printf(Messages.getString("PageLocationParser.7"), getSavedString());
                throw new PageLocationParseException(msg);
            }
        }
        return result;
    }

//############################################################################
//    Select Criteria
//############################################################################
    private Criteria parseCriteria()
            throws PageLocationParseException
    {
        // Criteria chain to the right: "a & b | c" becomes a joined by '&' to (b | c), with no
        // precedence between '&' and '|', so brackets are the only way to group otherwise.
        Criteria result = null;
        result = parseOneCriteria();
        if (result != null) {
            int token = nextTokenID();
            // '&' or '|'
            if ((token == 22) || (token == 23)) {
                Criteria second = parseCriteria();
                if (second != null) {
                    result = new CriteriaPair(result, second, token);
                } else {
                    // An operator with no usable criterion after it is an error.
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.8"), getSavedString());
                    throw new PageLocationParseException(msg);
                }
            } else {
                // The token after a criterion is only peeked; when it is not an operator it is
                // pushed back, the end-of-input id 2000 included.
                saveTokenID(token);
            }
        }
        return result;
    }

    private Criteria parseOneCriteria()
            throws PageLocationParseException
    {
        Criteria result = null;
        int token = nextTokenID();
        switch (token) {
            // '!' negates only the next single criterion, so "!a & b" reads as (not a) & b.
            case 21: // '!'
                Criteria spare = parseOneCriteria();
                if (spare != null) {
                    result = new NotCriteria(spare);
                }
                break;
            case 2: // opening paren
                result = parseCriteria();
                token = nextTokenID();
                // A bracket must close, otherwise parsing fails with the text of the token found.
                if (token != 3) {
                    String msg = StringUtil.printf(Messages.getString("PageLocationParser.9"), getSavedString());
                    throw new PageLocationParseException(msg);
                }
                break;
            case 1000: // plain string
                result = parsePropertyCriteria(getSavedString());
                break;
            case 27: // true
            case 28: // false
                // true and false pass their token ids, 27 or 28, to SimpleCriteria.
                result = new SimpleCriteria(token);
                break;
            default:
                // Anything else ends the criteria with no result and leaves the token for the
                // caller.
                saveTokenID(token);
                break;
        }
        return result;
    }
    
    private Criteria parsePropertyCriteria(String property)
            throws PageLocationParseException
    {
        Criteria result = null;
        // Three shapes: "type = form" compares with the next token's text, "type Exists" passes a
        // null value, and a bare "hidden" stands for a value of "true", with the following token
        // pushed back.
        int token = nextTokenID();
        switch (token) {
            case 20: // '='
                // Repeated '=' is collapsed by the string tokenizer, so "type == form" is read the
                // same way.
                result = new PropertyBasedCriteria(property, getRequiredString());
                break;
            case 19: // Exists
                result = new PropertyBasedCriteria(property, null);
                break;
            default:
                saveTokenID(token);
                result = new PropertyBasedCriteria(property, "true");
                break;
        }
        return result;
    }

    private PageLocationModifier parseElse()
            throws PageLocationParseException
    {
        PageLocationModifier result = null;
        // Else is optional; when present, its whole modifier chain becomes the alternative given
        // to the search or XPath modifier.
        int token = nextTokenID();
        if (token == 7) {
            result = parseModifier();
        } else {
            saveTokenID(token);
        }
        return result;
    }

//############################################################################
//    Name extraction methods
//############################################################################
    /**
     * Extract a name from a location expression.
     */
    public static String extractName(Object obj)
    {
        return extractName(obj, null);
    }

    /**
     * Extract a name from a location expression, with an alternate name.
     */
    public static String extractName(Object obj, String altName)
    {
        // A string is first read as page location text; only if that yields no name is it parsed
        // as XML, with parse failures ignored; other object types give null.
        String result = null;
        if (obj instanceof String) {
            PageLocationTokenizer tok = new PLStringTokenizer((String)obj);
            result = extractName(tok, altName);
            if (result == null) {
                try {
                    obj = XmlUtil.parseXml((String)obj);
                } catch (Exception ignored) {
                }
            }
        }
        if (obj instanceof IXml) {
            result = extractName((IXml)obj, altName);
        }
        return result;
    }

    /**
     * Scans every token and keeps the last name found, so "NameSearch body InsertAfter x" gives x
     * and "NameSearch body" gives body.
     */
    private static String extractName(PageLocationTokenizer tok, String altName)
    {
        String result = null;
        String add = null;
        while (tok.hasMoreTokens()) {
            add = null;
            int token = tok.nextTokenID();
            switch (token) {
                case 8: // NameSearch
                    // The token right after NameSearch is taken as the name, whatever its kind.
                    tok.nextTokenID();
                    add = tok.getSavedString();
                    break;
                case 10: // insertion and wrapping modifiers
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 18:
                case 17:
                    // An insertion or wrap keyword names the node by the plain word after it;
                    // failing that the alternate name is used, and with neither, the keyword's
                    // short name from insertModifierNames, e.g. a bare InsertAfter gives After.
                    token = tok.nextTokenID();
                    if (token == 1000) {
                        add = tok.getSavedString();
                    } else if (altName != null) {
                        add = altName;
                    } else {
                        // Only this branch pushes the token back, so a following keyword is still
                        // scanned; with an alternate name the token is consumed.
                        tok.saveTokenID(token);
                        add = insertModifierNames.get(new Integer(token));
                    }
                    break;
                default:
                    break;
            }
            if (add != null) {
                result = add;
            }
        }
        return result;
    }    
    
    private static String extractName(IXml plXml, String altName)
    {
        String result = null;
        
        String tagName = plXml.getName();
        if (tagName.equals(Names.TAG_SIMPLE))
        {
            String  control = plXml.getText(Names.TAG_NAMESEARCH);
            String  insMod  = plXml.getText(Names.TAG_PLACEMENT);
            String nodeName = plXml.getText(Names.TAG_NEWNODENAME);

            // With a modifier and a node name the result is built by StringUtil.strcat from
            // control, "_" and the node name; without a node name the alternate name is used, or
            // else control with two underscores appended, e.g. body__; with no modifier it is the
            // name search value itself.
            if ((insMod != null) && (insMod.length() != 0))
            {
                if ((nodeName != null) && (nodeName.length() != 0))
                {
                    if ((control != null) && (control.length() != 0))
                    {
                        result = StringUtil.strcat(control, "_", nodeName);
                    }
                    else
                    {
                        result = nodeName;
                    }
                }
                else if (altName != null)
                {
                    result = altName;
                }
                else
                {
                    result = control+"__";
                }
            }
            else
                result = control;
        }
        
        // It is a string tag
        else if (tagName.equals(Names.TAG_STRING))
        {
            // String and complete forms go through the same token scan as plain text.
            String str = plXml.getText();
            PageLocationTokenizer tok = new PLStringTokenizer(str);
            
            result = extractName(tok, altName);
        }
        
        // It is a complete tag
        else if (tagName.equals(Names.TAG_COMPLETE))
        {
            PageLocationTokenizer tok = new XmlTokenizer(plXml);
            result = extractName(tok, altName); 
        }
        
        return result;
    }

//############################################################################
//    Parameter get methods
//############################################################################
    private String getOptionalString()
    {
        String result = null;
        // Consumes the next token only when it is a plain word (1000); a keyword or bracket is
        // pushed back and null returned.
        int token = nextTokenID();
        if (token == 1000) {
            result = getSavedString();
        } else {
            saveTokenID(token);
        }
        return result;
    }

    private String getRequiredString()
    {
        // Consumes the next token whatever its kind and returns its text, so a keyword in this
        // place is taken as the value.
        nextTokenID();
        return getSavedString();
    }        

    private String getRequiredStringContainingBraces()
            throws PageLocationParseException
    {
        // Rejoins an XPath split by the tokenizer: for "//div[@id='x']/span" it takes //div,
        // appends the group [@id='x'], then recurses for /span; whitespace inside a group is lost
        // because the tokenizer skips it.
        String xpath = getRequiredString();
        // Peeks at the next token by reading it and pushing it back.
        int peek = nextTokenID();
        saveTokenID(peek);
        if (peek == 2) {
            xpath += skipToMatchingParens();
            if (hasMoreTokens()) {
                peek = nextTokenID();
                saveTokenID(peek);
                // More path follows unless the next token ends the modifier or location.
                if ((peek != 3) && (peek != 1) && (peek != 7)) {
                    xpath += getRequiredStringContainingBraces(); //recurse
                }
            }
        }
        return xpath;
    }

    private String skipToMatchingParens()
            throws PageLocationParseException
    {
        // Returns the raw text of a balanced bracket group, e.g. "[a(b)]" with the depth going 1,
        // 2, 1, 0; any bracket kind opens or closes, and when no group follows the token is pushed
        // back and an empty string returned.
        String result = "";
        int token = nextTokenID();
        if (token != 2) {
            saveTokenID(token);
        } else {
            result = getSavedString();
            int parenCount = 1;
            while (parenCount > 0) {
                token = nextTokenID();
                // 2000 marks the end of input
                if (token == 2000) {
                    throw new PageLocationParseException(Messages.getString("PageLocationParser.13"));
                } else if (token == 2) {
                    parenCount++;
                } else if (token == 3) {
                    parenCount--;
                }
                result += getSavedString();
            }
        }
        return result;
    }
    
    private void skipToNextPLStart()
    {
        // Stops before a comma or closing bracket by pushing it back, so callers can tell whether
        // another location follows; at end of input it just returns.
        while (hasMoreTokens()) {
            int token = nextTokenID();
            if (token == 1 || token == 3) {
                saveTokenID(token);
                break;
            }
        }
    }
    

    /**
     * Reads tokens from the child elements of a complete-form root, one token per element text,
     * with one id of push-back.
     */
    private static class XmlTokenizer implements PageLocationTokenizer
    {
        public XmlTokenizer(IXml source) 
        {
            // A null source leaves nextNode null, so the tokenizer is empty from the start.
            if (source != null)
                nextNode = source.getFirstChildElement();
        }
        
        public int nextTokenID() 
        {
            int result = 2000;
            
            // A pushed-back id is served first; savedString is untouched, so it still holds that
            // token's text.
            if (savedTokenID != 2000) 
            {
                result = savedTokenID;
                savedTokenID = 2000;
            } 
            else if (nextNode != null)
            {
                savedString = nextNode.getText();
                result = translateToken(savedString);
                nextNode = nextNode.getNextSiblingElement();
            }
            
            return result;
        }
        
        public String getSavedString() 
        {
            return savedString;
        }
        
        public void saveTokenID(int tokenID) 
        {
            savedTokenID = tokenID;
        }
        
        public boolean hasMoreTokens() 
        {
            boolean result = false;
            
            // No look-ahead is needed here: tokens remain while an id is pushed back or an element
            // is left.
            if ((savedTokenID != 2000) || (nextNode != null))
                result = true;
            
            return result;
        }
        
        int     savedTokenID = 2000;
        IXml    nextNode     = null;
        String  savedString  = null;
    }

    /**
     * Splits text at the delimiter set with delimiters returned as tokens, and adds whitespace
     * skipping, '#' comments, collapsing of repeated '=', '&' or '|', and a one-token look-ahead
     * used by hasMoreTokens.
     */
    private static class PLStringTokenizer extends StringTokenizer implements PageLocationTokenizer
    {
        PLStringTokenizer(String s)
        {
            super(s, Names.DELIMITERS, true);
        }

        public String nextToken()
        {
            String result = null;
            // A token already read ahead by hasMoreTokens is served first.
            if (savedToken == null) {
                currentTokenID = 2000;
                while (super.hasMoreTokens()) {
                    result = super.nextToken();
                    
                    // # is comment to the next #
                    if (result.equals("#"))
                    {
                        // Look for second #
                        while (super.hasMoreTokens() && !super.nextToken().equals("#"))
                            ;
                        
                        // If there is another token, take it as the answer
                        if (super.hasMoreTokens())
                            result = super.nextToken();
                        else
                            result = Names.IGNORED_DELIMITERS;
                    }
                    
                    char c = result.charAt(0);
                    if (Names.IGNORED_DELIMITERS.indexOf(c) == -1) 
                    {
                        currentTokenID = translateToken(result);
                        // Repeats are checked against the last token returned, and whitespace
                        // never updates lastTokenID, so "a == b" and "a = = b" both read as a, =,
                        // b.
                        if ((currentTokenID != lastTokenID) ||
                            (currentTokenID != 20 &&
                             currentTokenID != 22 &&
                             currentTokenID != 23)) {
                            lastTokenID = currentTokenID;
                            break; // while loop
                        } else {
                            // Skip repeat of & | or = sign.
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                }
            } else {
                result = savedToken;
                savedToken = null;
                currentTokenID = translateToken(result);
            }
            // Reading a token clears any look-ahead id.
            savedTokenID = 2000;
            return result;
        }
    
        public boolean hasMoreTokens()
        {
            // Reads the next token ahead into savedToken, savedString and savedTokenID; the token
            // is then served by nextToken or nextTokenID, and end of input shows as id 2000 from
            // the null token.
            boolean result = true;
            if (savedTokenID == 2000) {
                savedString = nextToken();
                savedToken = savedString;
                savedTokenID = translateToken(savedToken);
                if (savedTokenID == 2000) {
                    result = false;
                }
            }
            return result;
        }
    
        public void saveToken(String token)
        {
            savedString = token;
            savedToken = token;
            savedTokenID = translateToken(savedToken);
        }
    
        public int nextTokenID()
        {
            int result;
            // A peeked or pushed-back id is served first; savedToken is cleared so a later
            // nextToken reads fresh input instead of serving that token again.
            if (savedTokenID != 2000) {
                result = savedTokenID;
                savedTokenID = 2000;
                savedToken = null;
            } else {
                savedString = nextToken();
                // currentTokenID is the id that nextToken computed for the token it just returned.
                result = currentTokenID;
            }
            return result;
        }
        
        public String getSavedString()
        {
            return savedString;
        }

        public void saveTokenID(int tokenID)
        {
            // Only the id is stored; savedString keeps the text of the token just read.
            savedTokenID = tokenID;
        }

        String savedToken = null;
        String savedString = null;
        int savedTokenID = 2000;
        int lastTokenID = 2000;
        int currentTokenID = 2000;
    }

    /**
     * Set by every constructor path that parses tokens; the simple XML form never sets it.
     */
    PageLocationTokenizer tokenizer;
    /**
     * The parse result, read back by the static parse methods.
     */
    PageLocation pageLocation;
    WebApp webApp;

    /**
     * Maps a string to its token id; unknown strings give 1000.
     */
    protected static int translateToken(String str)
    {
        // Lookup is exact apart from the all-upper and all-lower variants in the map, so "page"
        // and "PAGE" match Page but "pAge" is a plain word (1000).
        int result = 1000;
        Integer i = tokenMap.get(str);
        if (i != null) {
            result = i.intValue();
        }
        return result;
    }    
        
    /**
     * The factory assigns this field itself while filling it and returns that same map.
     */
    private static Map<String, Integer> tokenMap = makeTokenMap();
    private static synchronized Map<String, Integer> makeTokenMap()
    {
        tokenMap = new HashMap<>();
        tokenMap.put("Page",                    new Integer(4));
        tokenMap.put("PagesWhere",              new Integer(5));
        tokenMap.put("AllPages",                new Integer(6));
        tokenMap.put("Else",                    new Integer(7));
        tokenMap.put("NameSearch",              new Integer(8));
        tokenMap.put("XPath",                   new Integer(9));
        tokenMap.put("InsertInsideTop",         new Integer(10));
        tokenMap.put("InsertInsideBottom",      new Integer(11));
        tokenMap.put("InsertBefore",            new Integer(12));
        tokenMap.put("InsertAfter",             new Integer(13));
        tokenMap.put("Wrapper",                 new Integer(14));
        tokenMap.put("TableWrapAbove",          new Integer(15));
        tokenMap.put("TableWrapBelow",          new Integer(16));
        tokenMap.put("TableWrapLeft",           new Integer(17));
        tokenMap.put("TableWrapRight",          new Integer(18));
        tokenMap.put("Exists",                  new Integer(19));
        tokenMap.put("On",                      new Integer(24));
        tokenMap.put("Off",                     new Integer(25));
        tokenMap.put("Rename",                  new Integer(26));
        tokenMap.put("true",                    new Integer(27));
        tokenMap.put("false",                   new Integer(28));

        // Add a lower and upper to the base names
        //
        HashMap<String, Integer> saveMap = new HashMap<>(tokenMap);
        // Case variants are built while iterating a copy so the map being changed is not the one
        // being iterated; punctuation is added afterwards and so gets no variants.
        for (Iterator<Map.Entry<String, Integer>> iter = saveMap.entrySet().iterator(); iter.hasNext(); )
        {
            Map.Entry<String, Integer> entry = iter.next();
            String key = entry.getKey();
            Integer value = entry.getValue();
            
            tokenMap.put(key.toUpperCase(), value);
            tokenMap.put(key.toLowerCase(), value);
        }
        
        tokenMap.put("#",       new Integer(0));
        tokenMap.put(",",       new Integer(1));
        // All three opening brackets share id 2 and all closing brackets id 3, so the parser does
        // not tell them apart and "(a]" counts as balanced.
        tokenMap.put("(",       new Integer(2));
        tokenMap.put("[",       new Integer(2));
        tokenMap.put("{",       new Integer(2));
        tokenMap.put(")",       new Integer(3));
        tokenMap.put("]",       new Integer(3));
        tokenMap.put("}",       new Integer(3));

        tokenMap.put("=",       new Integer(20));
        tokenMap.put("!",       new Integer(21));
        tokenMap.put("&",       new Integer(22));
        tokenMap.put("|",       new Integer(23));

        // A null key, which HashMap allows, maps the null that PLStringTokenizer returns at end of
        // input to 2000.
        tokenMap.put(null,      new Integer(2000));
                
        return tokenMap;
    }
        
    private static HashMap<Integer, String> insertModifierNames = null;    
    static { 
        // Short names used by extractName when an insertion or wrap keyword has no plain word
        // after it and no alternate name is given.
        HashMap<Integer, String> t = new HashMap<>();
        t.put(new Integer(13),  "After");
        t.put(new Integer(12),  "Before");
        t.put(new Integer(11),  "Bottom");
        t.put(new Integer(10),  "Top");        
        t.put(new Integer(14),  "Wrapper");
        t.put(new Integer(15),  "Above");
        t.put(new Integer(16),  "Below");
        t.put(new Integer(17),  "Left");
        t.put(new Integer(18),  "Right");
        insertModifierNames = t; 
    }           


    /**
     * Method to determine whether the PageLocation uses the simple form.
     * 
     * @param pageData PageData IXml object to be accessed.
     * 
     * @return Boolean result if the PageData is pageLocation-simple.
     */
    public static boolean isPageLocationSimple(IXml pageData)
    {
        boolean br;
        if ( pageData != null )
        {
            // Only the root tag name is checked, not the content.
            br = Names.TAG_SIMPLE.equals(pageData.getName());
        } else {
            br = false;
        }
        return br;
    }
    
    /**
     * Method to determine whether the PageLocation is generated: true for a non-simple
     * location, or for a simple location that has a new node name.
     * 
     * @param pageData PageData IXml object to be accessed.
     *
     * @return false for null page data, otherwise whether the location is generated.
     */
    public static boolean isPageLocationGenerated(IXml pageData)
    {
        // True for any non-null root that is not simple; a simple root counts as generated only if
        // it has at least one NewNodeName child, even one with empty text.
        boolean bRval = true;
        if ( pageData != null )
        {
            if (isPageLocationSimple(pageData))
            {
                List newName = pageData.getChildren(Names.TAG_NEWNODENAME);
                if (newName == null || newName.size() == 0)
                {
                    bRval = false;
                }
            }
        } else {
            bRval = false;
        }
        return bRval;
    }
}
