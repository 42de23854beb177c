/*
 * Indents HTML and JSP text as it is typed. On a newline it counts the tags still open before the
 * caret and appends that many tab widths of spaces. When "/" is typed right after "<", it first
 * re-indents the current line one level out. Each count rescans the document from its start,
 * skipping comments, declarations and JSP blocks. The scan fills the instance's tag stack, which
 * is cleared at the start of every scan.
 */
package com.valvatia.designer.builders.widgets.html;

import com.valvatia.designer.builders.widgets.methodeditor.BJavaAutoIndentStrategy;

import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultAutoIndentStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class HtmlAutoIndentStrategy extends DefaultAutoIndentStrategy {

    /**
     * Spaces per nesting level. It is 4 unless the other constructor is used.
     */
    int          tab = 4;
    /**
     * Names of the start tags still open. It is valid only right after getBracketCount has filled
     * it.
     */
    Stack        tagStack;
    BJavaAutoIndentStrategy javaAutoIndent;
    boolean      inJavaText = false;

    public HtmlAutoIndentStrategy(int tab) {
        this.tab = tab;
        tagStack = new Stack();
        javaAutoIndent = new BJavaAutoIndentStrategy(tab);
    }

    public HtmlAutoIndentStrategy() {
        tagStack = new Stack();
        javaAutoIndent = new BJavaAutoIndentStrategy();
    }

    static public int counter = 0;

    public void customizeDocumentCommand(IDocument d, DocumentCommand c) {

        if (c.text != null && c.text.equals("/")) {
            try {
                // At offset 0, getChar(-1) throws BadLocationException. The exception is caught
                // and printed, so the line is not shifted.
                if (d.getChar(c.offset - 1) == '<') {
                    int length = d.getLength();
                    shiftBracket(d, c.offset);
                    // shiftBracket rewrites text before the insertion point, so the offset is
                    // moved by the change in document length. Example: an 8-space indent cut to 4
                    // shrinks the document by 4, moving the offset back 4 and keeping the "/"
                    // right after the "<".
                    c.offset += d.getLength() - length;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Only pure insertions (length 0, nothing replaced) whose text ends in a legal line
        // delimiter are indented. This covers a typed Enter and pasted text that ends with a
        // newline.
        if (c.length == 0 && c.text != null && 
        		endsWithDelimiter(d, c.text)) {
            smartIndentAfterNewLine(d, c);
        }
    }
    
    private boolean endsWithDelimiter(IDocument d, String txt) {
        String[] delimiters= d.getLegalLineDelimiters();
        for (int i= 0; i < delimiters.length; i++) {
            if (txt.endsWith(delimiters[i]))
                return true;   
        }
        return false;
    }

    /**
     * Walks the text in [0, commandOffset). At each "<" it hands off to a handler that returns the
     * offset to continue from, so a tag that starts before the limit is read whole. The result is
     * the stack depth.
     */
    public int getBracketCount(IDocument document, int commandOffset) throws BadLocationException
    {
        tagStack.clear();
        for (int offset = 0; offset < commandOffset; ) {
                char c = document.getChar(offset++);
                // A "<" that is the document's last character starts nothing.
                if (c == '<' && offset < document.getLength()) {
                c = document.getChar(offset);
                // "<!--" starts a comment. Any other "<!", such as a doctype, is skipped as a
                // declaration up to its ">".
                if (c == '!' && offset + 2 < document.getLength() && document.get(offset, 3).equals("!--"))
                    offset = getCommentEnd(document, offset);
                else if (c == '!')
                    offset = getDeclarationEnd(document, offset);
                else if (c == '%')
                    offset = handleJsp(document, offset);
                else if (c == '/')
                    offset = handleEndTag(document, offset);
                else    
                    offset = handleStartTag(document, offset);
                }
            }
            
        return tagStack.size();
    }

    private int getCommentEnd(IDocument document, int offset) throws BadLocationException
    {
        // Returns the offset of the ">" in the first "-->", or the document length if the comment
        // never closes.
        int end = document.getLength();
        while (offset < end) {
                char c = document.getChar(offset++);
                if (c == '-' && offset < end && document.getChar(offset) == '-') {
                    offset++;
                    if (offset < end && document.getChar(offset) == '>')
                        return offset;
                }
        }
        return end;
    }

    private int getDeclarationEnd(IDocument document, int offset) throws BadLocationException {
        int end = document.getLength();
        // Returns the offset of the first ">", or the document length if there is none.
        while (offset < end && document.getChar(offset) != '>')
            offset++;
        return offset;
    }

    /**
     * These elements have no end tag, so they are never pushed and never deepen the indentation.
     */
    private boolean isVoidElement(String name) {
        String[] voids = {"area", "base", "br", "col", "embed", "hr", "img", "input",
                          "link", "meta", "param", "source", "track", "wbr"};
        for (int i = 0; i < voids.length; i++)
            if (voids[i].equalsIgnoreCase(name))
                return true;
        return false;
    }
    
    private int handleEndTag(IDocument document, int offset) throws BadLocationException {
    	StringBuffer buffer = new StringBuffer();
    	int end = document.getLength();

    	for (; offset < end; ) {
    			char startChar = document.getChar(offset++);
    			if (startChar == '>') {
    				// Check to make sure the right tag is being closed.
    				// If not, just ignore the end tag and leave the name on the stack.
    				if (!tagStack.isEmpty() && ((String) tagStack.peek()).equals(buffer.toString()))
    					tagStack.pop();
    				// The return value is the offset just past ">". An end tag that never closes
    				// consumes the rest of the document.
    				return offset;
    			}
    			buffer.append(startChar);
    	}
        return end;
    }

    /**
     * Pushes the tag name, without attributes. Void elements and tags ending in "/>" are not
     * pushed; any other start tag stays open until an end tag with exactly that name.
     */
    private int handleStartTag(IDocument document, int offset) throws BadLocationException {
    	StringBuffer buffer = new StringBuffer();
    	int end = document.getLength();

        for (; offset < end; ) {
        	char startChar = document.getChar(offset++);
        	if (startChar == '>') {
            	// The name is the first whitespace-separated word, so "div class=x" pushes "div".
            	// An empty "<>" pushes an empty name.
            	String name = buffer.toString().trim().split("\\s+")[0];
            	if (!buffer.toString().endsWith("/") && !isVoidElement(name))
            		tagStack.push(name);
            	return offset;
        	}
        	buffer.append(startChar);
        }   	
        return end;
    }

    private void smartIndentAfterNewLine(IDocument d, DocumentCommand c) {
        try {
	            // Example: a depth of 2 with tab 4 appends 8 spaces after the delimiter. Any
	            // exception is swallowed and the text is left as typed.
	            int count = getBracketCount(d, c.offset);
	            StringBuffer buf = new StringBuffer(c.text);
	            for (int i = 0; i < count*tab; ++i)
                	buf.append(' ');
		    c.text = buf.toString();
	        } 
	 	catch (Exception e) { }
    }

    private int handleJsp(IDocument document, int offset) throws BadLocationException
    {
        // The handler is called with offset on the "%" after "<". It returns the offset of ">" in
        // the first "%>" found after that point, or the document length.
        char type = document.getChar(offset);
        int end = document.getLength();
        while (offset < end ) {
                offset++;
                if ( offset < end && type == '%' &&
                     document.getChar(offset - 1) == '%' &&
                     document.getChar(offset) == '>')
                    return offset;
        }
        return end;
    }

    public void shiftBracket(IDocument document, int commandOffset) {
        try {
            IRegion r = document.getLineInformation(document.getLineOfOffset(commandOffset));
            // The scan stops before the "<" just typed, then subtracts one because a closing tag
            // sits one level out. Example: inside "<ul><li>" the depth is 2, so the line gets 1 ×
            // tab spaces.
            int brackets = getBracketCount(document, commandOffset-1)-1;
            // Trimming drops the line's old indentation and trailing blanks. The text already on
            // the line is kept.
            StringBuffer buffer = new StringBuffer(document.get(r.getOffset(),r.getLength()).trim());

            // A depth of zero or less leaves the line with no indentation.
            if (brackets > 0)
                for (int x = 0; x < (brackets*tab); ++x)
                    buffer.insert(0,' ');

            // The replaced length leaves the line's delimiter in place.
            document.replace(r.getOffset(),r.getLength(),buffer.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    
}
