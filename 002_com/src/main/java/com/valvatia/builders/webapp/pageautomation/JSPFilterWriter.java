package com.valvatia.builders.webapp.pageautomation;

import java.io.IOException;
import java.io.Writer;

/**
 * A writer that removes JSP tags ( <% %> ) from the text written to it,
 * passing everything else through unchanged.
 *
*/
public class JSPFilterWriter extends Writer {

	private Writer wrappedWriter = null;
	/**
	 * The parser state survives between write calls, so a tag split across two writes is still
	 * removed. One instance must serve exactly one output stream.
	 */
	private int state = 0;
	
    public JSPFilterWriter(Writer wrappedWriter) {
        if ( wrappedWriter == null ) {
            throw new RuntimeException(Res.getString("JSPFilterWriter.Writer_Is_Null"));
        }
      	this.wrappedWriter = wrappedWriter;
    }

    public void close() throws IOException{
      wrappedWriter.close();
    }
    
    public void flush() throws IOException{
      wrappedWriter.flush();
    }

	// a quote between two letters (an apostrophe) does not start a quoted string
	protected boolean ignoreQuote(char[] cbuf, int off, int i, int len) {
		boolean ignore = false;
        if(off <= i-1 && i+1 < off+len){
			char charBefore = cbuf[i-1];
			char charAfter = cbuf[i+1];
			ignore = Character.isLetter(charBefore) && Character.isLetter(charAfter);
        }
        return ignore;
	}

	// a simple state machine
	// Text outside JSP tags is forwarded; everything from "<%" up to the
	// matching "%>" is dropped, skipping quoted strings and Java comments
	// inside the tag. The state is kept between calls.
	public void write(char cbuf[], int off, int len)
        throws IOException
	{
		// initialize a clean buffer
		StringBuffer buffer = new StringBuffer(len);

        char lastC = ' ';	// the previous character
		int lastIndex = off+len;

		for(int i=off;i<lastIndex && i<cbuf.length;i++){
			char c = cbuf[i];
			switch(state){
			// 0
			case 0:
				// Quoted strings outside a tag are copied verbatim, so a "<%" inside them is not
				// treated as a tag. Example: title="a<%b%>" passes through unchanged.
				if(ignoreQuote(cbuf, off, i, len)){
					buffer.append(c);
					state=0;
				}
				else if(c=='\''){
					buffer.append(c);
					state=1;
				}
				else if(c=='"'){
					buffer.append(c);
					state=2;
				}
				else if(c=='<'){
					// The '<' is held back until the next character shows whether a tag starts. If
					// that character arrives in the next write, the '<' is emitted then.
					state=3;
				}
				else{
					buffer.append(c);
					state=0;
				}
				break;
			
			// ' quotes
			case 1:
				if(c=='\''){
					buffer.append(c);
					state=0;
				}
				else{
					buffer.append(c);
					state=1;
				}
				break;
			
			// " quotes
			case 2:
				if(c=='"'){
					buffer.append(c);
					state=0;
				}
				else{
					buffer.append(c);
					state=2;
				}
				break;
			
			// <
			case 3:
				if(c=='%'){
					state=4;
				}
				else {
					// The held-back '<' is emitted and the character that followed it is examined again.
					buffer.append('<');
					state=0;
					i--;
				}
				break;
			
			// <%
			case 4:
				if(c=='%'){
					state=5;
				}
				else if(c=='\''){
					state=41;
				}
				else if(c=='"'){
					state=42;
				}
				else if(c=='/'){
					state=6;
				}
				else
					state=4;
				break;
			
			// <%%
			case 5:
				// Only "%>" closes the tag. A further '%' may still precede the '>'; anything else
				// returns to tag content.
				if(c=='%'){
					state=5;
				}
				else if(c=='>'){
					state=0;
				}		
				else
					state=4;
				break;
				
			// <%/
			case 6:
				if(c=='/'){
					state=61;
				}		
				else if(c=='*')
					state=62;
				else
					state=4;
				// A '/' not followed by '/' or '*' is ordinary tag content, for example division.
				break;
			
			// '
			case 41:
				// An escaped quote does not close the string. lastC starts as a space on each
				// call, so an escape split across two writes is not seen.
				if(c=='\'' && lastC=='\\') {
					state=41;
				}
				else if(c=='\''){
					state=4;
				}	
				else
					state=41;
				break;
			// "
			case 42:
				if(c=='"' && lastC=='\\') {
					state=42;
				}
				else if(c=='"'){
					state=4;
				}	
				else
					state=42;
				break;
							
			// line comment inside the tag
			case 61:
				// A line comment runs until a line break. A "%>" later on the same line also
				// ends the tag.
				if(c=='\n' || c=='\r' || c=='\f')
					state=4;
				else if(c=='>' && lastC=='%')
					state=0;
				else
					state=61;
				break;
			
			// block comment inside the tag
			case 62:
				if(c=='/' && lastC=='*')
					state=4;
				else
					state=62;
				break;
			
			// shouldn't happen...
			default:
				break;
			} // end switch
			
			lastC = c;
			
		} // end for
			
		// flush to stream
		wrappedWriter.write(buffer.toString());
	
	} // end write()
	
} // end class
