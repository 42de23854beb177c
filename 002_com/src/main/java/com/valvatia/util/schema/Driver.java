/*
 * Command-line harness that parses one XSD file with a SAX parser whose events go to a
 * TreeBuilder. It then prints the element names, each element's type, attributes and children, the
 * particles of references to "foo", and the repeating element names. createParser picks the parser
 * class, fileInputSource turns the path into a file URL, and buildTree connects the builder before
 * parsing. main installs the mapping before it builds the tree.
 */
package com.valvatia.util.schema;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

public class Driver
{
    /**
     * Shared by buildTree, which registers it as the SAX document handler, and getSchema, which
     * reads the result back from it.
     */
    protected TreeBuilder treeBuilder = new TreeBuilder();

    static Parser createParser()
    {
	// Uses the standard org.xml.sax.parser system property when it is set, and the Xerces SAX
	// parser class name otherwise.
	String parserClassName = System.getProperty("org.xml.sax.parser");
	if (parserClassName == null)
	    parserClassName = "org.apache.xerces.parsers.SAXParser";
	System.err.println("using SAX parser " + parserClassName);
	try
        {
	    return (Parser)Class.forName(parserClassName).newInstance();
	}
        catch (ClassNotFoundException e)
	{
	    System.err.println("Could not find " + parserClassName);
	}
        catch (InstantiationException e)
	{
	    System.err.println("Could not instantiate " + parserClassName);
	}
        catch (IllegalAccessException e)
	{
	    System.err.println("Could not access " + parserClassName);
	}
        catch (ClassCastException e)
	{
	    System.err.println(parserClassName + " is not a SAX driver");
	}
	// Every failure is reported on stderr and ends here; main treats a null parser as fatal.
	return null;
    }

    /**
     * Builds an absolute file URL with forward slashes: on Windows "C:\dir\a.xsd" becomes
     * "/C:/dir/a.xsd" and then "file:/C:/dir/a.xsd".
     */
    protected static InputSource fileInputSource(String filename)
    {
	File file = new File(filename);
	String path = file.getAbsolutePath();
	String fSep = System.getProperty("file.separator");
	if (fSep != null && fSep.length() == 1)
	    path = path.replace(fSep.charAt(0), '/');
	// Drive-letter paths have no leading slash; adding one keeps the URL path absolute.
	if (path.length() > 0 && path.charAt(0) != '/')
	    path = '/' + path;
	try {
	    return new InputSource(new URL("file", null, path).toString());
	}
	catch (MalformedURLException e) {
	    // The file protocol is always available in the JDK, so this case is treated as impossible
	    // and raised as an Error.
	    throw new Error("unexpected MalformedURLException");
	}
    }

    public void buildTree(Parser parser, InputSource source)
        throws IOException, SAXException
    {
        // The handler has to be set before parse so that every SAX event reaches treeBuilder.
        parser.setDocumentHandler(treeBuilder);
	parser.parse(source);
    }

    public Schema getSchema()
    {
	return treeBuilder.getSchema();
    }

    public static void main(String args[])
        throws IOException, SAXException
    {
        if (args.length != 1)
	{
            System.err.println("usage: java " +
                "com.valvatia.util.schema.Driver foo.xsd");
	    System.exit(1);
	}
        Parser parser = createParser();
	if (parser == null)
	{
	    System.err.println("ERROR: Unable to create SAX parser");
	    System.exit(1);
	}
        InputSource source = fileInputSource(args[0]);
        Driver driver = new Driver();
        driver.treeBuilder.setMapping(UberMapping.getMapping());
        driver.buildTree(parser, source);
        Schema schema = driver.getSchema();
	System.out.println("Testing getElementNames(): ");
        Iterator i = schema.getElementNames().iterator();
	while (i.hasNext())
	{
	  System.out.println("  " + i.next());
	}
	System.out.println("Testing getElementNames(): show tree");
        i = schema.getElementNames().iterator();
	while (i.hasNext())
	{
	  Element element = schema.getElement((String)i.next());
	  System.out.println("name: " + element.getElementName()
	      + " type: " + element.type().getTypeName());
	  Iterator j = element.getAttributes().iterator();
	  while (j.hasNext())
	  {
	    AttributeDeclaration attribute =
		(AttributeDeclaration) j.next();
	    System.out.println("  attribute: " + attribute.getName()
		+ " type: " + element.type().getTypeName());
	  }
	  Iterator k = element.getChildElements().iterator();
	  while (k.hasNext())
	  {
	    Element childElement =
		(Element) k.next();
	    System.out.println("  child name: " + childElement.getElementName()
		+ " type: " + childElement.type().getTypeName());
	  }

	}

	// getElementRefs returns null when no reference to that name was recorded, hence the check.
	Set ers = schema.getElementRefs("foo");
	if (ers != null)
	{
	    Iterator l = ers.iterator();
	    while (l.hasNext())
	    {
		ElementRef er = (ElementRef) l.next();
		Particle p = er.getParticle();
		System.out.println("foo's particle:" + p);
	    }
	}

	System.out.println("repeating elements are:");
	Set set = schema.getRepeatingElementNames();
	Iterator m = set.iterator();
	while (m.hasNext())
	{
	    System.out.println("  " + m.next());
	}
    }
}
