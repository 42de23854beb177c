package com.valvatia.util.parser;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Printer implementation for HTML output.
 */
public final class HTMLPrinter
	extends Printer
{
	
	/**
	 * Constructs an HTMLPrinter with the specified writer.
	 */
	public HTMLPrinter( Writer writer )
		throws IOException
	{

		// Defaults are mode 0, line width 70 and an indent of 4.
		super( writer, 0, 70, 4 );

	}


	/**
	 * Constructs an HTMLPrinter with the specified writer and mode.
	 */
	public HTMLPrinter( Writer writer, int mode )
		throws IOException
	{

		super( writer, mode, 70, 4 );

	}


	/**
	 * Constructs an HTMLPrinter with the specified writer,
	 * mode, line width and indentation.
	 */
	public HTMLPrinter( Writer writer, int mode, int lineWidth, int indentSpaces )
		throws IOException
	{

		super( writer, mode, lineWidth , indentSpaces);

	}


	public void print( Element elem )
		throws IOException
	{

		// Each print flushes, so the output has reached the writer on return.
		printNode( elem );
		flush();

	}


	public void print( Document doc )
		throws IOException
	{

		printNode( doc );
		flush();

	}


	public void print( DocumentFragment docFrag )
		throws IOException
	{

		printNode( docFrag );
		flush();

	}


	protected void printElement( Element elem, StringBuffer text )
		throws IOException
	{

		Node child;
		Attr attr;
		String name;
		int i;

		// HTMLContent elements only render their content, not their own tags
		if ( !elem.getTagName().equals( "HTMLContent" ) )
		{
			// Print the element declaration
			text.append( "<" ).append( elem.getTagName() );
			printPart( text );
			NamedNodeMap attrMap = elem.getAttributes();
			for ( i = 0; i < attrMap.getLength(); i++ )
			{

				attr = (Attr) attrMap.item( i );
				if ( attr != null )
				{

					name = attr.getName();
					printSpace();
					// The buffer is reused, so it is cleared to keep earlier parts from printing
					// twice.
					text.setLength(0);
					text.append( name );
					if ( attr.getValue() != null )
						text.append( "=\"" )
							.append( encode(attr.getValue(), true) )
							.append( '"' );

					printPart( text );
				}
			}

			printPart( ">" );

		}

		// Print children and the closing tag unless the element is empty
		// and cannot have children
		if ( elem.hasChildNodes() || supportsChildren(elem) )
		{

			// Indent this element, its contents, and ending tag
			boolean didBreak = false;
			indent();

			int oldMode = getMode();

			// Print PRE, SCRIPT and STYLE contents as raw node values
			String tagName = elem.getTagName();
			if ( tagName.equalsIgnoreCase("PRE")
				|| tagName.equalsIgnoreCase("SCRIPT")
				|| tagName.equalsIgnoreCase("STYLE") )
			{

				// Clears the 2 bit of the mode while the raw contents print. oldMode restores it
				// afterwards. Children are printed by node value rather than through printNode.
				setMode( getMode() & ~2 );
				for ( child = elem.getFirstChild(), didBreak=false; child != null;
					child = child.getNextSibling() )
				{

					if ( mode( 1 ) )
					{

						// Force a line break before an element with children
						if ( (child instanceof Element)
							&& child.hasChildNodes() )
						{

							breakLine();

							// child requested break. record this fact
							didBreak = true;

						}
					}

					if ( child instanceof Element )
						printNode( child );
					else
						printPart( child.getNodeValue() );

				}
			}	else {
				for ( child = elem.getFirstChild(), didBreak=false; child != null;
					child = child.getNextSibling() )
				{

					if ( mode( 1 ) )
					{
						// Force a line break before an element with children
						if ( (child instanceof Element)
							&& child.hasChildNodes() )
						{

							breakLine();

							// child requested break. record this fact
							didBreak = true;

						}

					}

					printNode( child );

				}
			}

			// Cleared so only the closing tag is printed. For HTMLContent it stays empty.
			text.setLength(0);

			setMode( oldMode );

			unindent();

			if ( didBreak )
			{
				breakLine();
			}
			if ( !elem.getTagName().equals( "HTMLContent" ) )
			{
				text.append( "</" )
					.append( elem.getTagName() )
					.append( '>' );
			}

			printPart( text );

			// Line-break after the element when breaks are enabled
			if ( mode( 1 ) )
				breakLine();

		}
		else
		{
			// An empty P still gets a line break.
			if ( mode( 1 ) && elem.getTagName().equalsIgnoreCase( "P" ) )
				breakLine();
		}
	}


	protected void printDocument( Node doc, StringBuffer text )
		throws IOException
	{
		Node child;

		// The doctype is printed only for a Document node. Fragments print without it.
		if ( doc.getNodeType() == Node.DOCUMENT_NODE )
		{

			// Printing the doctype
			printPart(
				"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\"" );
			breakLine();

			printPart( "  \"http://www.w3.org/TR/REC-html40/strict.dtd\">" );
			breakLine();

		}

		// If the document has children item, we proceed to print them
		for ( child = doc.getFirstChild(); child != null;
			child = child.getNextSibling() )
			printNode( child );

		breakLine();

	}

	public static boolean supportsChildren(Element elem) {
		// Compared in upper case. Elements named here print no closing tag when they have no
		// children.
		String tagName = elem.getTagName().toUpperCase();
		boolean result =	!tagName.equals("AREA") &&
							!tagName.equals("BASE") &&
							!tagName.equals("BASEFONT") &&
							!tagName.equals("BASE") &&
							!tagName.equals("BR") &&
							!tagName.equals("HR") &&
							!tagName.equals("IMG") &&
							!tagName.equals("INPUT") &&
							!tagName.equals("ISINDEX") &&
							!tagName.equals("LI") &&
							!tagName.equals("LINK") &&
							!tagName.equals("META") &&
							!tagName.equals("PARAM");
		return result;
	}
}
