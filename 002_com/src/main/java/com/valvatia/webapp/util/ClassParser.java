package com.valvatia.webapp.util;

import com.valvatia.parser.JavaParser;
import com.valvatia.parser.nodes.ClassDeclaration;
import com.valvatia.parser.nodes.FieldDeclaration;
import com.valvatia.parser.nodes.FormalParameter;
import com.valvatia.parser.nodes.FormalParameters;
import com.valvatia.parser.nodes.GeneratedBlock;
import com.valvatia.parser.nodes.GeneratedBody;
import com.valvatia.parser.nodes.ImportDeclaration;
import com.valvatia.parser.nodes.InterfaceDeclaration;
import com.valvatia.parser.nodes.InterfaceMemberDeclaration;
import com.valvatia.parser.nodes.MethodDeclaration;
import com.valvatia.parser.nodes.MethodDeclarator;
import com.valvatia.parser.nodes.NestedClassDeclaration;
import com.valvatia.parser.nodes.NestedInterfaceDeclaration;
import com.valvatia.parser.nodes.Node;
import com.valvatia.parser.nodes.NodeListInterface;
import com.valvatia.parser.nodes.NodeListOptional;
import com.valvatia.parser.nodes.NodeSequence;
import com.valvatia.parser.nodes.NodeToken;
import com.valvatia.parser.nodes.PackageDeclaration;
import com.valvatia.parser.nodes.UnmodifiedClassDeclaration;
import com.valvatia.parser.nodes.UnmodifiedInterfaceDeclaration;
import com.valvatia.parser.nodes.VariableDeclarator;
import com.valvatia.parser.visitor.DepthFirstVisitor;
import com.valvatia.util.UnicodeEscapingReader;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ClassItem;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Stack;
import java.util.StringTokenizer;

public class ClassParser extends DepthFirstVisitor
{
	/**
	 * Line break written when output is padded to reach a token's source line.
	 */
	public static final String NL = "\r\n";
	/*
	 * The state keys are used to keep track of where in the class we are.
	 */
	private static final int NO_STATE          = 0; 
	private static final int CLASS_DEC         = 1; 
	private static final int MEMBER_DEC        = 2; 
	private static final int PACKAGE_DEC       = 3; 
	private static final int IMPORT_DEC        = 4; 
	public static final int METHOD_DEC         = 5; 
	public static final int METHOD_BODY_DEC    = 6; 

	// Keep track of the parsing state
	private Stack stateStack         = new Stack();
	/**
	 * Always mirrors the value on top of stateStack.
	 */
	private int state                = NO_STATE;
	/**
	 * One-based line and column of the next output character, kept in step with the parser's token
	 * positions so spacing can be reproduced.
	 */
	private int curLine              = 1;
	private int curColumn            = 1;

	/**
	 * Holds the text of tokens visited since the last resetData. Callers reset it, visit a
	 * subtree, then read the text back.
	 */
	private StringBuffer data        = new StringBuffer();
	/**
	 * Collects comments seen outside method bodies until a declaration claims or resets them.
	 */
	private StringBuffer comment     = new StringBuffer();

	private ClassInfo classInfo      = null;
	private String packageName       = null;
	private Member memberInfo      = null;
	private Method methodInfo    = null;
	/**
	 * Comments starting on a line inside this range are not collected. For example, a trailing
	 * comment on a field's semicolon line is not taken as the next item's comment.
	 */
	private ClassItemInfo classItemInfo = new ClassItemInfo();

	/**
	 * The first package or import declaration takes the pending comment as the class description.
	 * Later ones do not.
	 */
	private boolean processedDescription = false;

	/**
	 * Constructor for the visitor
	 */
	public ClassParser(ClassInfo classInfo)
	{
		this.classInfo = classInfo;
		// The base entry lets the first matching popState peek without hitting an empty stack.
		pushState(NO_STATE);
	}

	/**
	 * This method mostly writes tokens out without any changes. However
	 * there is special logic for handling special tokens and for keeping
	 * the output aligned with the token positions.
	 */
	public void visit(NodeToken n)
	{
		// Tokens without a source position are appended as is, with no alignment and no comment
		// handling.
		if ((n.beginLine == -1) || (n.beginColumn == -1))
		{
			appendToken(n.tokenImage);
			return;
		}
		// Special tokens can be comments or javadocs.
		if (n.numSpecials() > 0)
		{
			Enumeration e = n.specialTokens.elements();
			while (e.hasMoreElements())
			{
				NodeToken nt = (NodeToken)e.nextElement();
				// Inside a method body, comments are written into data so the body text keeps
				// them.
				if (getState() == METHOD_BODY_DEC)
				{
					// Within a method body, treat the comment like an ordinary token
					visit(nt);
				}
				else
				{
					// Special tokens are only collected as comments if they lie
					// outside the line range of the last processed class item.
					if ((nt.tokenImage != null)&&(nt.tokenImage.length() > 0)&&
						((nt.beginLine < classItemInfo.beginLine)||(nt.beginLine > classItemInfo.endLine)))
					{
						// Adjust the comment if the current spacing is off (for instance, if the 
						// comment appears before the class member that it is documenting, with 
						// leading whitespace; e.g., if it looked like "   // Comment...".
						if (comment.length() > 0)
						{
							// Only comments after the first are indented. A comment starting at
							// column 5 gets 4 spaces.
							for (int x = 1; x < nt.beginColumn; x++)
							{
								// This makes the comment look like:
								// "  // Comment..."
								comment.append(' ');
							}
						}
						comment.append(nt.tokenImage);
					}
				}
			}
		}
		// Keep a count of the current position in the output. If the current
		// position is before the beginning position of the next token, add
		// line breaks and spaces until the positions match.
		if (curLine < n.beginLine)
		{
			// Add lines to the current statement until the whitespace is right
			curColumn = 1;
			while (curLine < n.beginLine)
			{
				data.append(NL);
				curLine++;
			}
		}
		// If curColumn is 1 and the token begins at column 5, four spaces are added.
		while (curColumn < n.beginColumn)
		{
			data.append(" ");
			curColumn++;
		}
		appendToken(n.tokenImage);
	}

	/**
	 * This method appends a token to the data buffer. 
	 * It also keeps track of the current line position.
	 *  
	 */
	private void appendToken(String s)
	{
		if (s == null) return;
		for (int i = 0; i < s.length(); i++)
		{
			// A tab is written as four spaces and counted as four columns.
			if (s.charAt(i) == '\t')
			{
				data.append("    ");
				curColumn += 4;
			}
			else
			{
				// Block comments and similar tokens can span lines, so line counting happens per
				// character.
				if (s.charAt(i) == '\n')
				{
					curLine++;
					curColumn = 1; 
				}
				else
					curColumn++;
				data.append(s.charAt(i));
			}
		}
	}

	/**
	 * Process the package declaration.  This is so we can save the information
	 * about the class being referenced.
	 */
	public void visit(PackageDeclaration n)
	{
		pushState(PACKAGE_DEC);
		n.f0.accept(this);
		// Reset after the keyword so only the name is captured.
		resetData();
		n.f1.accept(this);  // Name
		// Trimmed because alignment spaces come before the name. Used later to qualify the class
		// name.
		packageName = getData().trim();
		n.f2.accept(this);
		setDescription();
		popState();
	}

	/**
	 * Process the import declarations.
	 */
	public void visit(ImportDeclaration n)
	{
		pushState(IMPORT_DEC);
		n.f0.accept(this);
		resetData();
		n.f1.accept(this);
		n.f2.accept(this); // Name
		classInfo.addImport(getData().trim());
		n.f3.accept(this);
		setDescription();
		popState();
	}

	/**
	 * This method processes the method procedures.
	 */
	public void visit(MethodDeclaration n)
	{
		pushState(METHOD_DEC);
		
		// Added with an empty name. visit(MethodDeclarator) sets the real name.
		methodInfo = classInfo.addMethod("");
        
		// if modifiers exist
		if (n.f0.present())
		{
			// The leading comment is attached to the first modifier token, so it is gathered after
			// this reset. Without modifiers, no comment is set on the method.
			resetComment();
			resetData();
			processList(n.f0);
			methodInfo.setModifier(getData().trim());
			methodInfo.setComment(getComment());
		}

		// process the method return type (or void)
		resetData();
		n.f1.accept(this);
		methodInfo.setReturnType(getData().trim());
		
		// process the method name
		classItemInfo.endLine = curLine;
		classItemInfo.beginLine = curLine;
		n.f2.accept(this);
		
		// if the method has throws, process that
		if (n.f3.present())
		{
			resetData();
			processList(1, (NodeSequence)n.f3.node);
			// Offset 1 skips the throws keyword. The names are split on spaces and commas.
			StringTokenizer names = new StringTokenizer(getData().trim(), " ,");
			while (names.hasMoreTokens())
			{
				String name = names.nextToken();
				methodInfo.addThrows(name);
			}
		}

		// process the method body -- first forcing setting the parsing state
		pushState(METHOD_BODY_DEC);
		resetData();
		n.f4.accept(this);
		// Data was reset just before the body, so the stored body includes its braces.
		methodInfo.setBody(getData());
		popState();
		
		// Finish the current method
		classItemInfo.classItem = methodInfo;
		// Set after the body so the skip range spans the whole method.
		classItemInfo.endLine = curLine;
		// Pairs with pushState(METHOD_DEC). The body state was popped above.
		popState();
	}

	/**
	 * This method processes method declarator. The METHOD_DEC state forces
	 * the Method object to be kept track of.
	 */
	public void visit(MethodDeclarator n)
	{
		resetData();
		n.f0.accept(this);

		// Set the method name
		methodInfo.setName(getData().trim());

		// Process the method arguments
		n.f1.accept(this);
		n.f2.accept(this);
	}

	/**
	 * This method processes the arguments. We're interested in the
	 * FormalParameter nodes.
	 */
	public void visit(FormalParameters n)
	{
		n.f0.accept(this);
		if (n.f1.present())
		{
			// Each parameter is recorded by visit(FormalParameter) while the state is METHOD_DEC.
			// The separating commas only land in data.
			resetData();
			NodeSequence seq = (NodeSequence) n.f1.node;
			NodeListOptional nlo = (NodeListOptional) seq.elementAt(1);
			seq.elementAt(0).accept(this); // The first parameter
			Enumeration e = nlo.elements();
			while (e.hasMoreElements())
				processList((NodeSequence)e.nextElement());
		}
		n.f2.accept(this);
	}

	/**
	 * This method processes a formal parameter (function argument) when
	 * the method declaration is being processed.
	 */
	public void visit(FormalParameter n)
	{
		// Process this for the something other than the method declarations
		if (getState() != METHOD_DEC)
		{
			super.visit(n);
			return;
		}
		// Formal parameter
		if (n.f0.present())
			n.f0.accept(this); // final

		// Type and identifier are captured separately by resetting between them.
		resetData();
		n.f1.accept(this); // type
		String type = getData().trim();

		resetData();
		n.f2.accept(this); // identifier
		String id   = getData().trim();
		
		methodInfo.addArgument(id, type);
	}

	/**
	 * This method processes the class declaration.
	 */
	public void visit(ClassDeclaration n)
	{
		pushState(CLASS_DEC);

		// if modifiers exist
		if (n.f0.present())
		{
			resetComment();
			resetData();
			processList(n.f0);
			classInfo.setModifier(getData().trim());
			classInfo.setComment(getComment());
		}
		
		n.f1.accept(this);
		popState();
	}

	/**
	 * This method processes nested classes.
	 */
	public void visit(NestedClassDeclaration n)
	{
		// Visits below record into the inner class. The outer class must be restored on the way
		// out.
		ClassInfo outterClass = classInfo;
		classInfo = classInfo.addInnerClass("");

		pushState(CLASS_DEC);

		// if modifiers exist
		if (n.f0.present())
		{
			resetComment();
			resetData();
			processList(n.f0);
			classInfo.setModifier(getData().trim());
			classInfo.setComment(getComment());
		}
		
		n.f1.accept(this);
		popState();
		
		classInfo = outterClass;
	}

	/**
	 * This method processes the class types information. This gets the
	 * complete class name, the class extends and any implements.
	 */
	public void visit(UnmodifiedClassDeclaration n)
	{
		n.f0.accept(this);

		// Grab the class name
		resetData();
		n.f1.accept(this); // name
		String className = getData().trim();
		// For example, package com.x and class Foo give the class name "com.x.Foo". setName keeps
		// "Foo".
		if (packageName != null)
			classInfo.setClassName(packageName + "." + className);
		else
			classInfo.setClassName(className);

		classInfo.setName(className);
		if (n.f2.present()) // extends
		{
			resetData();
			// Offset 1 skips the extends keyword.
			processList(1, (NodeSequence)n.f2.node);
			classInfo.setExtends(getData().trim());
		}

		if (n.f3.present()) // implements
		{
			resetData();
			processList(1, (NodeSequence)n.f3.node);
			// The list is split on spaces and commas. For example, "A, B" adds A and B.
			StringTokenizer names = new StringTokenizer(getData(), " ,");
			while (names.hasMoreTokens())
			{
				String name = names.nextToken();
				classInfo.addImplements(name);
			}
		}

		n.f4.accept(this);
	}

	/**
	 * This method processes the class field declarations. We're interested in
	 * saving the information about the field, but the actual parsing is passed
	 * off to other methods (like VariableDeclarator).
	 */
	public void visit(FieldDeclaration n)
	{
		pushState(MEMBER_DEC);
		String modifier = "";
		String type = null;
		// The field's leading comment is attached to its first token, so it is collected after
		// this reset.
		resetData();
		resetComment();
		if (n.f0.present()) // modifiers
		{
			resetData();
			processList(n.f0);
			modifier = getData().trim();
		}
		resetData();
		n.f1.accept(this); // Type
		type = getData().trim();

		classItemInfo.endLine = curLine;
		classItemInfo.beginLine = curLine;
		
		// Created without a name. Each declarator adds its own name and default value.
		memberInfo = classInfo.addMember(null, type, modifier);
		memberInfo.setComment(getComment());

		// Every declarator reaches visit(VariableDeclarator) in MEMBER_DEC state. For example,
		// "int a = 1, b;" records a="1" and b=null.
		n.f2.accept(this); // Variable Declarator
		if (n.f3.present())
		{
			Enumeration e = n.f3.elements();
			while (e.hasMoreElements())
				processList((NodeSequence)e.nextElement());
		}
		n.f4.accept(this); // Semicolon

		classItemInfo.classItem = memberInfo;
		classItemInfo.endLine = curLine;
		
		popState();
	}

	/**
	 * This method processes the variable declarations. We are interested in saving
	 * any of the initial values for the variable.
	 */
	public void visit(VariableDeclarator n)
	{
		// Local variables and other non-field declarators are traversed without being recorded.
		if (getState() != MEMBER_DEC)
		{
			super.visit(n);
			return;
		}
		String name         = null;
		String defaultValue = null;
		resetData();
		n.f0.accept(this); // Var name
		name = getData().trim();
		
		// if there is an assignment exist
		if (n.f1.present())
		{
			resetData();
			// Offset 1 skips the "=" token.
			processList(1, (NodeSequence)n.f1.node);
			defaultValue = getData().trim();
		}
		
		memberInfo.addDeclarator(name, defaultValue);
	}

	/**
	 * This method processes the interface declarations.
	 */
	public void visit(InterfaceDeclaration n)
	{
		// 1 is the CLASS_DEC value, so interfaces share the class state.
		pushState(1);

		// if modifiers exist
		if (n.f0.present())
		{
			resetComment();
			resetData();
			processList(n.f0);
			classInfo.setModifier(getData().trim());
			classInfo.setComment(getComment());
		}

		n.f1.accept(this);
		popState();
	}

	/**
	 * This method processes nested interfaces.
	 */
	public void visit(NestedInterfaceDeclaration n)
	{
		ClassInfo outterClass = classInfo;
		classInfo = classInfo.addInnerClass("");
		classInfo.setInterface(true);
		
		pushState(1);

		// if modifiers exist
		if (n.f0.present())
		{
			resetComment();
			resetData();
			processList(n.f0);
			classInfo.setModifier(getData().trim());
			classInfo.setComment(getComment());
		}

		n.f1.accept(this);
		popState();
		
		classInfo = outterClass;
	}

	/**
	 * This method processes the unmodified interface declarations.
	 */
	public void visit(UnmodifiedInterfaceDeclaration n)
	{
		n.f0.accept(this);

		resetData();
		n.f1.accept(this); // name
		// Both names are set to the bare interface name, without the package prefix that classes
		// get.
		classInfo.setClassName(getData().trim());
		classInfo.setName(getData().trim());

		if (n.f2.present()) // extends
		{
			resetData();
			processList(1, (NodeSequence)n.f2.node);
			classInfo.setExtends(getData().trim());
		}

		n.f4.accept(this);
	}

	/**
	 * This method processes the interface member declarations.
	 */
	public void visit(InterfaceMemberDeclaration n)
	{
		n.f0.accept(this);
	}

	/**
	 * This method processes generated blocks to make sure we get line number positions
	 * correct.
	 */
	public void visit(GeneratedBlock n)
	{
		// The block's contents are not written. Jumping curLine to its end stops the next token
		// from being padded with the skipped lines.
		curLine = n.f2.endLine;  // Make sure position is correct next re-write
	}

	/**
	 * This method processes the generated body. The generated body marker
	 * is converted into a placeholder comment, which is then written out.
	 */
	public void visit(GeneratedBody n)
	{
		// First rename the begin marker to a placeholder marker
		if (n.f0.tokenImage != null)
		{
			int begin = "/*##GENERATED_BODY_BEGIN#".length();
			int end = n.f0.tokenImage.indexOf("#*/");
			String comment = n.f0.tokenImage.substring(begin, end);
			comment = "/*##GENERATED_PLACEHOLDER#" + comment + "#*/";
			n.f0.tokenImage = comment;
			n.f0.endColumn = n.f0.beginColumn + comment.length();
		}
		n.f0.accept(this);  // Finally write out the newly formatted comment
		// The generated body's contents are dropped. The position moves to the end marker's line,
		// column 1.
		curLine = n.f2.endLine;  // Make sure position is correct next re-write
		curColumn = 1;  // Make sure position is correct next re-write
	}

	//--------------------------------------------------------
	// Convenience methods for parsing the tree
	//--------------------------------------------------------

	/**
	 * This method is used for adding the description to the class
	 */
	protected void setDescription()
	{
		// Only the first call stores and clears the comment. Later calls leave the buffer
		// untouched.
		if (!processedDescription)
		{
			classInfo.setDescription(getComment());
			resetComment();
		}
		processedDescription = true;
	}

	/**
	 * This method is used for processing lists.
	 */
	protected void processList(NodeListInterface n)
	{
		processList(0, n);
	}

	/**
	 * This method is used for processing lists. It lets you offset the
	 * processing of list so that you don't pick up unwanted tokens.
	 */
	protected void processList(int offset, NodeListInterface n)
	{
		// The offset lets callers skip a leading keyword. For example, 1 skips "extends" or
		// "implements".
		int size = n.size();
		for (int x = offset; x < size; x++)
		{
			Node node = n.elementAt(x);
			node.accept(this);
		}
	}

	/**
	 * This method sets the data to an empty buffer
	 */
	protected void resetData()
	{
		data = new StringBuffer();
	}

	/**
	 * This method returns the contents of the data buffer
	 */
	protected String getData()
	{
		return data.toString();
	}

	/**
	 * This method returns the current parse state.  The state is tightly coupled
	 * to the parse tree being visited.
	 */
	protected int getState()
	{
		return state;
	}

	/**
	 * This method pops the current parse state off the top of the stack
	 * and sets the current state to the next one on the stack. It is
	 * designed to be called as a counterpart to "pushState".
	 */
	protected void popState()
	{
		// Each pop must pair with an earlier push. Popping the constructor's base entry leaves the
		// stack empty, and peek then throws EmptyStackException.
		stateStack.pop();
		Integer top = (Integer)stateStack.peek();
		if (top != null)
			state = top.intValue();
		else
			state = NO_STATE;
	}

	/**
	 * This method is called to set the current state to a new state.
	 * The previous state is pushed on a stack to maintain a history.
	 */
	protected void pushState(int state)
	{
		stateStack.push(new Integer(state));
		this.state = state;
	}

	/**
	 *  This method reads the given source file and parses it into the
	 *  given class info.
	 */
	public static void parseClass(ClassInfo classInfo, String fileName)
	{
		Reader unicodeReader = null;
		try
		{
		    // The whole file is read into memory before parsing.
		    Reader sourceReader = getSourceReader(fileName);
			unicodeReader = new UnicodeEscapingReader(sourceReader);
			JavaParser parser = new JavaParser(unicodeReader);
			Node root = parser.CompilationUnit();
			ClassParser classParser = new ClassParser(classInfo);
			root.accept(classParser);
		}
		catch (Throwable e) {
			throw new WrappedException(e);
		}
		finally {
			try {
				// A close failure is only printed and does not replace the result.
				if (unicodeReader != null) unicodeReader.close();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
	}

	/**
	 * This method returns the comment that is gotten when parsing the file.
	 */
	public String getComment()
	{
		return comment.toString();
		
	}

	/**
	 * This method resets the comment that is gotten when parsing the file.
	 */
	public void resetComment()
	{
		comment = new StringBuffer();		
	}
	
	
	//--------------------------------------------------------
	// Inner Classes
	//--------------------------------------------------------
	/**
	 * This class keeps track of the last processed class item and the
	 * line range it occupies.
	 */
	protected static class ClassItemInfo
	{
		protected ClassItem classItem = null;
		protected int beginLine = 0;
		protected int endLine = 0;			
	}

	private static Reader getSourceReader ( String fileName )
	    throws IOException
	{
	    // UTF-8 is tried first. A null result means the read failed, and the platform default
	    // charset is tried next, where failures are thrown.
	    Reader ioREADER = getSourceReader ( fileName, "UTF-8" );
	    if ( ioREADER == null ) {
	        ioREADER = getSourceReader ( fileName, null );
	    }
	    return ioREADER;
	}
	
	/**
	 * <OL>
	 * <LI>takes file name and encoding;</LI>
	 * <LI>creates FILE object for it;</LI>
	 * <LI>creates FileInputStream object for that file;</LI>
	 * <LI>passes the FileInputStream to an InputStreamReader using the input character encoding
	 *     (or the platform default when no encoding is given);</LI>
	 * <LI>passes the InputStreamReader to a BufferedReader to make it more fast.</LI>
	 * <LI>creates a StringWriter large enough to contain the file contents;</LI>
	 * <LI>copies the buffered reader data buffer by buffer into String writer</LI>
	 * <LI>creates a StringReader from the String Writer contents and returns it.</LI>
	 * </OL>
	 * It returns a StringReader on success and null on failure.
	 *  
	 * @param psFileName
	 * @param psEncoding
	 * @return a StringReader over the file contents, or null on failure
	 * @throws java.io.IOException
	 * @throws java.io.FileNotFoundException
	 */
	private static Reader getSourceReader ( String psFileName, String psEncoding )
	    throws IOException
	{
	    File      ioFILE;
	    Reader    ioINPUT_READER;
	    
	    ioFILE         = new File ( psFileName );
	    // Opened outside the try, so a missing file throws straight to the caller with no
	    // fallback.
	    FileInputStream ioFILE_STREAM = new FileInputStream ( ioFILE );
	    ioINPUT_READER = psEncoding == null
	            ? new InputStreamReader ( ioFILE_STREAM )
	            : new InputStreamReader ( ioFILE_STREAM, psEncoding );
	    ioINPUT_READER = new BufferedReader (
	            ioINPUT_READER ) ;
	    
	    // Capacity is sized from the file length in bytes.
	    StringWriter ioStringWriter = new StringWriter  ( (int) ioFILE.length() );
	    char[] caCHAR_BUFF = new char[4096];
	    
	    try {
	        int iCount;
	        // read returns -1 at end of input, which ends the copy.
	        while ( ( iCount = ioINPUT_READER.read ( caCHAR_BUFF ) ) > 0 ) {
	            ioStringWriter.write ( caCHAR_BUFF, 0, iCount );
	        }
	        return new StringReader  ( ioStringWriter.toString() );
	    } catch ( Exception exIO ) {
	        // With an encoding given, a read failure falls through to return null so the caller
	        // can retry. Without one, it is wrapped and thrown.
	        if ( psEncoding == null ) {
	            throw new WrappedException(exIO);
	        }
	    } finally {
	        try { ioINPUT_READER.close(); } catch ( IOException exClose ) { 
	        }
	    }
	    return null;
	}

}
