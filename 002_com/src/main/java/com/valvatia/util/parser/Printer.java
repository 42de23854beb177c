package com.valvatia.util.parser;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A printer is used to convert a parse tree into a textual form.
 * The Printer class is the base class that provides common functionality
 * to printers.
 */
public abstract class Printer
{
    /**
     * Whether CDATA sections are printed together with their
     * <code>&lt;![CDATA[</code> and <code>]]&gt;</code> delimiters.
     */
    private boolean preserveCDATA = true;

    public boolean getPreserveCDATA(){
        return preserveCDATA;
    }

    public void setPreserveCDATA(boolean val){
        preserveCDATA = val;
    }
    
    /**
     * Default mode.
     */
    public static final int DEFAULT = 0;


    /**
     * Prints document in 'pretty' mode, using indentation and newlines to
     * generate a more readably formatted document. Whitespaces outside elements
     * are ignored. Whitespaces with elements are preserved.
     * <p>
     * This flag is mutually exclusive with {@link #COMPACT}.
     */
    public static final int PRETTY = 1;


    /**
     * Prints document in 'compact' mode, using a minimal amount of extra
     * characaters but keeping most of the whitespaces. Elements are not
     * separated by newlines or indentation. Whitespaces are not compressed,
     * but newlines are wrapped around width limit.
     * <p>
     * This flag is mutually exclusive with {@link #PRETTY}.
     */
    public static final int COMPACT = 2;


    /**
     * Prints everything on single line with no indentation. All line limits
     * are ignored. All optional whitespace that is not part of the document
     * is removed.
     */
    public static final int NOWRAP = 4;


    /**
     * Prints only the entities and parameter entities section of a DTD
     * to the output destination.
     */
    public static final int DTD_ENTITIES_ONLY = 8;


    /**
     * Prints a complete standalone DTD to the output destination. The DTD
     * consists of the XML declaration, text declaration if version number
     * or encoding is specified, entities declaration, and all non-entities
     * in the DTD.
     */
    public static final int DTD_STANDALONE = 16;


    /**
     * Prints the DTD contents only to the output destination. This include
     * only those assertions found inside the <code>DOCTYPE</code> tags.
     * The document type declaration itself is not printed.
     */
    public static final int DTD_CONTENT = 32;


    /**
     * Constructs a new printer with the specified parameters. The
     * underlying writer determines the encoding in which the
     * document is printed.
     *
     * @param output The writer to print to
     * @param mode The printer output mode, any one of {@link #PRETTY} or
     * {@link #COMPACT}
     * @param lineWidth Maximum number of character per line, at least 40
     * is used
     * @param indentSpaces Number of space characters for each level
     * of indentation
     */
    public Printer(Writer output, int mode, int lineWidth,
                   int indentSpaces)
    {
        _writer = output;
        _mode = mode;
        // PRETTY takes precedence over COMPACT and NOWRAP. When its bit is set the other two are
        // cleared, so PRETTY | COMPACT behaves as plain PRETTY.
        if (mode(PRETTY)) _mode &= ~(COMPACT | NOWRAP);
        // Zero is rejected here as well as negative widths.
        if ( lineWidth <= 0 )
            throw new IllegalStateException( "Argument 'lineWidth' is negative." );
        // Widths from 1 to 39 are raised to 40, so a requested width of 20 still wraps at 40
        // columns.
        if ( lineWidth < 40 ) lineWidth = 40;
        _lineWidth = lineWidth;
        // Zero is rejected, so outside COMPACT and NOWRAP each indent() call moves by at least one
        // column.
        if ( indentSpaces <= 0 )
            throw new IllegalStateException( "Argument 'indentSpaces' is negative." );
        _indentSpaces = indentSpaces;
    }


    /**
     * Prints the specified element as a well-formed document
     * fragment.
     *
     * @param elem Document element to print
     */
    public abstract void print( Element elem )
        throws IOException;


    /**
     * Print the specified document node.
     *
     * @param doc Document node to print
     */
    public abstract void print( Document doc )
        throws IOException;


    /**
     * Prints the specified document fragment.
     *
     * @param frag Document fragment to print
     */
    public abstract void print( DocumentFragment frag )
        throws IOException;


    /**
     * Sets the line separator string. This is a string that will be
     * outputted between lines. If 'null' is used, a newline (\n) is
     * written.
     *
     * @param lineSeparator Line separator or null for newline
     */
    public final void setLineSeparator( String lineSeparator )
    {
        // Null selects '\n' in flushLine. Any other string is written verbatim after each line.
        _lineSeparator = lineSeparator;
    }


    /**
     * Flushes the underlying writer. This method should be called
     * immediately after printing a document to ensure the document
     * has been written entirely. For cleanup purposes, use the
     * <tt>close</tt> method.
     */
    public final void flush()
        throws IOException
    {
        // Only text already handed to the writer is flushed. The pending line and word held in
        // _textLine and _textWord are not written by this call.
        _writer.flush();
    }


    /**
     * Closes the underlying writer, ignoring any I/O error.
     */
    public final void close()
    {
        try {
            // Like flush, this does not write the pending line or word, and a failure to close is
            // swallowed.
            _writer.close();
        } catch ( IOException except ) {
            // Do nothing, we're closing on the off chance
            // that the stream is still available
        }
    }


    // Some Helper methods used by printers or the node printer


    /**
     * Encodes the specified string and returns the encoded form. For
     * example, a greater than sign will be encoded as "<tt>&lt;</tt>".
     * Characters outside printable ASCII are written as the reference
     * returned by {@link #getCharacterRef}, or as a numeric character
     * reference if there is none. This method should be used when
     * printing out element text and attributes values.
     *
     * @param source Text or attribute value to encode
     * @param preserveSpace True to keep whitespace characters, false to
     * turn each into a space
     * @return Encoded form of the text or attribute value
     */
    protected final String encode( String source, boolean preserveSpace )
    {
        StringBuffer    result;

        // The buffer starts at the source length and grows as escapes lengthen the text. A null
        // source throws NullPointerException.
        result = new StringBuffer( source.length() );
        for ( int i = 0 ; i < source.length() ; ++i ) {
            switch ( source.charAt( i ) ) {
            case '<' :
                result.append( "&lt;" );
                continue;
            case '>' :
                result.append( "&gt;" );
                continue;
            case '&' :
                result.append( "&amp;" );
                continue;
            case '"' :
                result.append( "&quot;" );
                continue;
                // Unless preserve space is set, every whitespace
                // character is turned into a space
            case ' ' :
            case '\t' :
            case '\n' :
            case '\r' :
                if ( preserveSpace )
                    result.append( source.charAt( i ) );
                else
                    result.append( ' ' );
                continue;
            default :
                // Printable ASCII, 0x20 through 0x7E, passes through unchanged. Everything else,
                // including DEL, control characters and all non-ASCII characters, becomes a
                // reference. For example 'é' (233) is written as "&#233;" unless getCharacterRef
                // returns a name for it.
                if ( source.charAt( i ) >= ' ' &&
                     source.charAt( i ) < (char) 0x7f ) {
                    result.append( source.charAt( i ) );
                    continue;
                }
                // A name from getCharacterRef is wrapped as "&name;", so it must be given without
                // the ampersand and semicolon.
                String charRef = getCharacterRef( source.charAt( i ) );
                if ( charRef == null )
                    result.append( "&#" ).append( Integer.toString( source.charAt( i ) ) ).append( ';' );
                else
                    result.append( '&' ).append( charRef ).append( ';' );
                continue;
            }
        }
        return result.toString();
    }


    /**
     * Returns true if the specified mode bit is set.
     *
     * @param mode Mode bit to test
     */
    protected final boolean mode( int mode )
    {
        // When the mask has several bits, this is true if any one of them is set, not only when
        // all are.
        if ( ( _mode & mode ) != 0 )
            return true;
        else
            return false;
    }


    /**
     * Returns the current mode flags. The flags indicate how the parser
     * printer words, makes use of newline and whitespace to present
     * a better reading, etc.
     *
     * @return A bitmask of all the mode flags
     */
    protected final int getMode()
    {
        return _mode;
    }


    /**
     * Sets the mode flags. The flags indicate how the parser
     * printer words, makes use of newline and whitespace to present
     * a better reading, etc.
     *
     * @param newMode Bitmask of all the mode flags
     */
    protected final void setMode( int newMode )
    {
        // The flags are stored as given. Unlike the constructor, this does not clear COMPACT or
        // NOWRAP when PRETTY is set.
        _mode = newMode;
    }


    /**
     * Print a node. This is a general purpose method for printing any
     * node in a document's grammar.
     * <p>
     * The node may be a Document, DocumentFragment, Element, CDATA
     * section, Text node, Entity reference, Processing instruction or
     * Comment. Other node types are ignored.
     *
     * @param node Node to print
     */
    protected final void printNode( Node node )
        throws IOException
    {
        StringBuffer    text;

        // One scratch buffer per node. Element and document printing receive it to reuse.
        text = new StringBuffer( 100 );
        switch ( node.getNodeType() ) {

        case Node.CDATA_SECTION_NODE:
        {
            // A CDATA section is printed on lines of its own. Lines that wrap inside it are
            // indented one level further, and unindent restores the level before the closing
            // breakLine.
            breakLine();
            indent();
            String value = node.getNodeValue();

            if(preserveCDATA){
                // Only the text before the first "]]>" is kept, because that sequence would end
                // the section early. "a]]>b" is printed as "<![CDATA[a]]>" and the rest is
                // dropped.
                int idx = value.indexOf("]]>");
                if(idx >= 0){
                    text.append("<![CDATA[").append(value.substring(0, idx)).append("]]>");
                } else {
                    text.append("<![CDATA[").append(value).append("]]>");
                }
                printWords(text,true );
            } else {
                // Without delimiters the same truncation applies. The text is written without
                // passing through encode, so '<' and '&' in it reach the output as they are.
                int idx = value.indexOf("]]>");
                if(idx >= 0){
                    text.append(value.substring(0, idx));
                } else {
                    text.append(value);
                }
                printWords(text,true );
            }


            unindent();
            breakLine();
            break;
        }


        case Node.COMMENT_NODE:
        {
            // COMPACT drops comments entirely.
            if (mode( COMPACT )) break;
            if (mode( PRETTY )) breakLine();
            indent();
            String value = node.getNodeValue();
            // The text is cut at the first "--", which may not appear inside a comment, so "a--b"
            // becomes "<!--a-->".
            int idx = value.indexOf("--");
            if(idx >= 0){
                text.append("<!--").append(value.substring(0,idx)).append("-->");
            } else {
                text.append("<!--").append(value).append("-->");
            }
            printWords(text,true);
            unindent();
            if (mode( PRETTY )) breakLine();
            break;
        }


        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            printDocument( node, text );
            break;


        // The document type node produces no output here.
        case Node.DOCUMENT_TYPE_NODE:
            break;


        case Node.ELEMENT_NODE:
            printElement( (Element) node, text );
            break;


        case Node.ENTITY_REFERENCE_NODE:
            // This goes into the pending word with no space, so a reference is joined to adjacent
            // text: "x", the reference "&e;" and "y" print as "x&e;y".
            text.append( '&' ).append( node.getNodeName() ).append( ';' );
            printPart( text );
            break;


        case Node.PROCESSING_INSTRUCTION_NODE:
        {
            indent();
            String val = node.getNodeName();
            // Both the target and the data are cut at the first "?>" so the instruction cannot end
            // early. They are always separated by one space, even when the data is empty.
            int idx = val.indexOf("?>");
            if(idx >= 0){
                text.append("<?").append(val.substring(0,idx));
            } else {
                text.append("<?").append(val);
            }
            text.append(' ');

            val = node.getNodeValue();
            idx = val.indexOf("?>");
            if(idx >= 0){
                text.append(val.substring(0,idx)).append("?>");
            } else {
                text.append(val).append("?>");
            }
            printWords(text,true);

            unindent();
            break;
        }


        case Node.TEXT_NODE:
            // In COMPACT, encode turns whitespace into spaces and the text is then re-tokenised.
            // Every whitespace run becomes one space, and leading and trailing whitespace is
            // dropped. In other modes whitespace is kept as written.
            printWords( encode( node.getNodeValue(), ! mode( COMPACT ) ),
                        ! mode( COMPACT ) );
            break;


        default:
            break;
        }
    }


    /**
     * Print an element node. This is a general purpose method for
     * printing DOM elements.
     * <p>
     * The printer should not be used outside of the printed
     * implementation. It is intended to help implement printers
     * rather than print documents.
     *
     * @param elem Element to print
     * @param text Temporary text buffer used for reading
     */
    protected abstract void printElement( Element elem, StringBuffer text )
        throws IOException;


    /**
     * Print a document node. This is a general purpose method for
     * printing a document. Each printers should implement their
     * own document printing method to further refine this approach.
     * <p>
     * The printer should not be used outside of the printed
     * implementation. It is intended to help implement printers
     * rather than print documents.
     *
     * @param doc Document node to print
     * @param text Text buffer used to edit text, re-used internally
     */
    protected abstract void printDocument( Node doc, StringBuffer text )
        throws IOException;


    /**
     * Returns the cahracter reference for the given character. Printer
     * calls this method to determine number or character reference
     * name for a special character. If the character has any reference,
     * it is returned, if the character should be used as is, a null is
     * returned.
     *
     * @param ch Character to encode
     * @return Character reference for that character or null
     */
    protected String getCharacterRef( char ch )
    {
        // Returning null makes encode write a decimal reference. An override may return a name
        // instead, without '&' and ';'.
        return null;
    }


    // Printing methods that take care of indentation, force lines to be
    // broken, printer handles cases such as element is printed after text
    // on same line, etc.

    /**
     * Returns the low-level writer used to write directly to the output
     * without buffering.
     */
    protected final Writer getWriter()
    {
        return _writer;
    }


    /**
     * Returns the encoding of the underlying writer if it is an
     * OutputStreamWriter, otherwise null.
     */
    protected final String getEncoding()
    {
        if ( _writer instanceof OutputStreamWriter )
            return ( (OutputStreamWriter)_writer ).getEncoding();
        else
            return null;
    }


    /*
     * Returns a quoted string for the given literal. The literal will
     * be enclosed in ". All quote marks and non-ASCII characters in the
     * literal are escaped using character references.
     *
     * @param text Text buffer to write literal to
     * @param literal Literal text to write
     * @return Text buffer with literal written
     */
    protected final StringBuffer appendLiteral( StringBuffer text, String literal )
    {
        // Unlike encode, only the double quote and characters above 0x7F are escaped. '<', '&',
        // control characters and 0x7F itself are copied. a"é becomes "a&#34;&#233;".
        text.append( '"' );
        for ( int j = 0 ; j < literal.length() ; ++j )
            if ( literal.charAt( j ) == '"' )
                text.append( "&#34;" );
            else if ( literal.charAt( j ) > (char) 0x7f )
                text.append( "&#" ).append( Integer.toString( literal.charAt( j ) ) ).append( ';' );
            else text.append( literal.charAt( j ) );
        text.append( '"' );
        return text;
    }


    /**
     * Prints text, breaking up the text to words and printing each
     * word separately. In most cases you'll want to use this method
     * to print element text, comments, etc. The method will timely
     * word breaks in between words, generate multiline texts and print
     * their output directly. If preserve space is set, the text is
     * not digested.
     *
     * @param text Text or comment to print
     * @param preserveSpace True to preserve spaces
     */
    protected final void printWords( StringBuffer text, boolean preserveSpace )
        throws IOException
    {
        printWords( text.toString(), preserveSpace );
    }


    /**
     * Prints text, breaking up the text to words and printing each
     * word separately. In most cases you'll want to use this method
     * to print element text, comments, etc. The method will timely
     * word breaks in between words, generate multiline texts and print
     * their output directly. If preserve space is set, the text is
     * not digested.
     *
     * @param text Text or comment to print
     * @param preserveSpace True to preserve spaces
     */
    protected final void printWords( String text, boolean preserveSpace )
        throws IOException
    {
        StringTokenizer st;
        String          token;

        if ( preserveSpace ) {
            // Delimiters come back as one-character tokens, so every space, tab and line break is
            // handled individually.
            st = new StringTokenizer( text, " \f\t\n\r", true );
            while ( st.hasMoreTokens() ) {
                token = st.nextToken();
                switch ( token.charAt( 0 ) ) {
                case ' ':
                    printSpace();
                    continue;
                // Each CR and each LF breaks the line, but breaking an empty line writes nothing.
                // So CRLF yields one line break and blank lines collapse: "a\n\nb" prints as two
                // lines.
                case '\n':
                case '\r':
                    breakLine();
                    continue;
                case '\t':
                    printPart( '\t' );
                    continue;
                // A form feed token falls here and is printed as a word character.
                default:
                    printPart( token );
                    continue;
                }
            }
        } else {
            // Leading and trailing whitespace is trimmed and words are joined by exactly one
            // printSpace. Text that is empty or all whitespace prints nothing.
            st = new StringTokenizer( text.trim(), " \f\t\n\r", false );
            if(st.hasMoreTokens()){
                token = st.nextToken();
                printPart( token );
            }
            while ( st.hasMoreTokens() ) {
                token = st.nextToken();
                printSpace();
                printPart( token );
            }
        }
    }


    /**
     * Print part does not prints a single character from the writer,
     * part is printed into a temporary area. The method is used
     * to print text from printer that is not token, will be printed
     * immediately.
     *
     * @param part Part or text to print
     */
    protected final void printPart( String part )
        throws IOException
    {
        // Parts accumulate in one pending word until printSpace or a line break commits it, so
        // consecutive parts are never separated.
        _textWord.append( part );
        wrapLine();
    }


    /**
     * Print part does not prints a single character from the writer,
     * part is printed into a temporary area. The method is used
     * to print text from printer that is not token, will be printed
     * immediately.
     *
     * @param part Part or text to print
     */
    protected final void printPart( StringBuffer part )
        throws IOException
    {
        _textWord.append( part );
        wrapLine();
    }


    /**
     * Print part does not prints a single character from the writer,
     * part is printed into a temporary area. The method is used
     * to print a character from printer that is not token.
     *
     * @param ch Character to print
     */
    protected final void printPart( char ch )
        throws IOException
    {
        _textWord.append( ch );
        wrapLine();
    }


    /**
     * Print a space checks the current location and determines if
     * a space is required or not. Spaces are necessary to separate
     * between attributes, etc. while optional in other places
     * (except comments and PCDATA sections). In compact mode a space
     * is only added if the previous character printed was not a space.
     */
    protected final void printSpace()
    {
        // The pending word is committed first, so these spaces come before the next word rather
        // than the current one.
        printBreak();
        // In COMPACT a run of spaces counts as one, so "a   b" keeps a single space.
        if ( _whiteSpaces == 0 || ! mode( COMPACT ) )
            ++_whiteSpaces;
    }


    /**
     * Moves the pending word, preceded by the pending white spaces,
     * into the current line if there is a pending word.
     */
    protected final void printBreak() {
        // Pending spaces are written only together with a word. Spaces with no word after them
        // stay pending.
        if ( _textWord.length() > 0 ) {
            for ( ; _whiteSpaces > 0 ; --_whiteSpaces )
                _textLine.append( ' ' );
            _textLine.append( _textWord );
            _textWord.setLength( 0 );
        }
    }


    /**
     * Breaks the line and starts a new line. This method is called
     * when a newline is required to cause the next part to start on
     * a new line (e.g. starting a new element, comment, etc).
     */
    protected final void breakLine()
        throws IOException
    {
        // Unlike printBreak, this commits pending spaces even when there is no word, so they end
        // up on the line being written.
        for ( ; _whiteSpaces > 0 ; --_whiteSpaces )
            _textLine.append( ' ' );
        _textLine.append( _textWord );
        _textWord.setLength( 0 );
        flushLine();
    }


    /**
     * Wrap the line if the contents exceed the limit. Unless in
     * <tt>NOWRAP</tt> mode, the current line is flushed when the
     * indentation, line, pending white spaces and pending word
     * together exceed the line width.
     */
    protected final void wrapLine()
        throws IOException
    {
        // Flushing writes only the committed line, and the pending word stays to start the next
        // one. With width 40, indent 4, a 30-character line, one pending space and a 6-character
        // word, 4+30+1+6 = 41 exceeds 40, so the line is written and the word moves down. When the
        // line is empty, flushLine writes nothing, so a word wider than the limit is not split.
        if ( ! mode( NOWRAP ) && _thisIndent + _textLine.length() + _whiteSpaces + _textWord.length() > _lineWidth ) {
            flushLine();
        }
    }


    /**
     * Break line does the actual work of breaking the line. If the
     * line length is greater than zero it will break the line by
     * writing a newline into the output stream. If the line is empty
     * it does nothing. After the line has been flushed the line
     * indentation is updated and should equal the indentation the
     * next line should be printed at.
     */
    protected final void flushLine()
        throws IOException
    {
        // An empty line is never written, which keeps repeated breaks from producing blank lines.
        if ( _textLine.length() > 0 ) {
            // Indentation is capped at 40 columns
            if ( _thisIndent > 40 )
                _thisIndent = 40;
            while ( _thisIndent > 0 ) {
                _writer.write( ' ' );
                --_thisIndent;
            }
            // The new indentation applies from the next line on, never to the line being written.
            _thisIndent = _nextIndent;

            try {
                _writer.write( _textLine.toString() );
                // All pending spaces but one are written at the end of the line, and the remaining
                // one is taken by the line separator. Three pending spaces leave two trailing
                // spaces and none before the next word.
                while ( _whiteSpaces > 1 ) {
                    _writer.write( ' ' );
                    --_whiteSpaces;
                }
                if ( _lineSeparator == null )
                    _writer.write( '\n' );
                else
                    _writer.write( _lineSeparator );
            } finally {
                // These are reset even when the writer throws, so a line that failed is discarded
                // rather than written again with the next one.
                _whiteSpaces = 0;
                _textLine.setLength( 0 );
            }
        }
    }


    /**
     * Indents positively in the next line if printing a block
     * element. This really only applies to PRETTY mode.
     */
    protected void indent()
    {
        indent( _indentSpaces );
    }


    /**
     * Unindents negative in the next line if printing a block
     * element. This also applies to the current line if nothing
     * has been printed on it yet.
     */
    protected void unindent()
    {
        indent( - _indentSpaces );
    }


    /**
     * Indents by the amount specified. The indentation can be
     * both positive and negative. It does not take effect
     * immediately but only once a newline has been printed.
     * <p>
     * In <tt>COMPACT</tt> and <tt>NOWRAP</tt> modes all indentation
     * is ignored.
     *
     * @param amount Amount to indent
     */
    protected final void indent( int amount )
    {
        // COMPACT and NOWRAP both ignore indentation. The constructor clears them under PRETTY, so
        // they combine with it only through setMode.
        if ( ! mode( COMPACT ) && ! mode( NOWRAP ) ) {
            _nextIndent += amount;
            // Indentation never goes below zero. An extra unindent is absorbed, and the next
            // indent starts from zero.
            if ( _nextIndent < 0 ) _nextIndent = 0;
            // A negative change also applies to the current line when nothing is pending on it, so
            // a closing part outdents on its own line. A positive change always waits for the next
            // line.
            if ( amount < 0 && _textLine.length() + _whiteSpaces + _textWord.length() == 0 )
            {
                _thisIndent = _nextIndent;
            }
        }
    }

    /**
     * Holds the current line of characters that will be printed.
     * Delays printing by keeping a line of characters rather than
     * writing to the writer directly.
     */
    private StringBuffer          _textLine = new StringBuffer( 80 );


    /**
     * The word being built by printPart. It is kept apart from _textLine so that wrapLine can move
     * it whole to the next line.
     */
    private StringBuffer          _textWord = new StringBuffer( 20 );


    /**
     * Number of white spaces that should occur before the next text
     * is printed. Calling {@link #printSpace} will cause this number
     * to increase; it is reset once the spaces are written.
     */
    private int                   _whiteSpaces;


    /**
     * Current line indentation. This number holds the current
     * indentation. It must be set on a new line and remain unchanged
     * during the entire line.
     */
    private int                   _thisIndent;


    /**
     * Next line indentation. This number stores the indentation at
     * the next line. It is only takeing affect once a new line is
     * issued.
     */
    private int                   _nextIndent;


    /**
     * Defines the number of space for each level of indentation.
     */
    private int                   _indentSpaces = 4;


    /**
     * Width limit of each line. A newline will be printed soon after
     * the limit is passed, unless in <tt>NOWRAP</tt> mode.
     */
    private int                   _lineWidth;


    /**
     * Printer mode flags. Defines general printer behavior such as
     * pretty printing, wrapping and maximum line width, etc.
     */
    private int                   _mode;


    /**
     * The output writer. This is determined in the constructor and
     * must always be available (not null).
     */
    private Writer                _writer;


    private String                _lineSeparator;


}
