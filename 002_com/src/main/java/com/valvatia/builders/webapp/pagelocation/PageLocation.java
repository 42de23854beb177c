package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

import java.util.Collection;

/**
 * This interface represents a set of (page,node) pairs, and provides functions
 * to evaluate the set using tools external to this library.
 */
public interface PageLocation 
{
    /**
     * A utility class to hold constants useful in parsing strings to create
     * instances of this type of object.
     */
    public interface Tokens
    {
        /**
         * COMMENT and ENDCOMMENT share code 0, just as both are "#" in Names, so the code alone
         * cannot tell them apart.
         */
        int COMMENT        =    0;
        int ENDCOMMENT     =    0;
        int COMMA          =    1;
        /**
         * Each code pairs with the Names entry of the same field name, e.g. LPAREN 2 with "(".
         */
        int LPAREN         =    2;
        int RPAREN         =    3;
        int PAGE           =    4;
        int PAGESWHERE     =    5;
        int ALLPAGES       =    6;
        int ELSE           =    7;
        int NAMESEARCH     =    8;
        int XPATH          =    9;
        int INSTOP         =   10;
        int INSBOT         =   11;
        int INSBEFORE      =   12;
        int INSAFTER       =   13;
        int WRAPPER        =   14;
        /**
         * PageLocationConstructor passes the TABLE* codes to TableWrapModifier as its position.
         */
        int TABLEABOVE     =   15;
        int TABLEBELOW     =   16;
        int TABLELEFT      =   17;
        int TABLERIGHT     =   18;
        int EXISTS         =   19;
        int EQUALS         =   20;
        int NOT            =   21;
        /**
         * CriteriaPair compares its operation against these two values directly.
         */
        int AND            =   22;
        int OR             =   23;
        int ON             =   24;
        int OFF            =   25;
        int RENAME         =   26;
        int TRUE           =   27;
        int FALSE          =   28;
        /**
         * STRING and NULL have no Names entry and sit far above the keyword codes, so they cannot
         * collide with them.
         */
        int STRING         = 1000;
        int NULL           = 2000;
    }
    
    /**
     * A utility class to hold constants useful in parsing strings to create
     * instances of this type of object.
     */
    public interface Names
    {

        /**
         * Several toString methods print these same words, e.g. NameSearch and InsertInsideTop, so
         * their output uses the parser's keywords.
         */
        String COMMENT        = "#";
        String ENDCOMMENT     = "#";
        String COMMA          = ",";
        String LPAREN         = "(";
        String RPAREN         = ")";
        String PAGE           = "Page";
        String PAGESWHERE     = "PagesWhere";
        String ALLPAGES       = "AllPages";
        String ELSE           = "Else";
        String NAMESEARCH     = "NameSearch";
        String XPATH          = "XPath";
        /**
         * These differ from the PageLocationConstructor insert codes, which leave out "Insert",
         * e.g. "InsideTop".
         */
        String INSTOP         = "InsertInsideTop";
        String INSBOT         = "InsertInsideBottom";
        String INSBEFORE      = "InsertBefore";
        String INSAFTER       = "InsertAfter";
        String WRAPPER        = "Wrapper";
        String TABLEABOVE     = "TableWrapAbove";
        String TABLEBELOW     = "TableWrapBelow";
        String TABLELEFT      = "TableWrapLeft";
        String TABLERIGHT     = "TableWrapRight";
        String EXISTS         = "Exists";
        String EQUALS         = "=";
        String NOT            = "!";
        String AND            = "&";
        String OR             = "|";
        String ON             = "On";
        String OFF            = "Off";
        String RENAME         = "Rename";
        String TRUE           = "true";
        String FALSE          = "false";
    }


    /**
     * Return a collection of Page-Location tuples that represents this object.
     * 
     * @return  A collection of PageLocationEntry objects that represent
     *          the page and node of this object.
     */
    public Collection<PageLocationEntry> getLocations();
    
    /**
     * Return the collection of pages this object refers to.
     * 
     * @return  The collection of pages.
     */
    public Collection<Page> getPages();
    
    /**
     * Return a string representation of this object.
     * 
     * @return  The string that should (under the proper circumstances) 
     *          cause the parser to instantiate this object. 
     */
    public String toString();
}
