package com.valvatia.editor.uitools.coordinator;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Read an JSP TagLibrary XML file, expose the results with a usable Java API.
 * You can use this class as a library or run it as a command from the
 * command line. For example: <pre>
 * 		$ JSPTagLibReader /path/to/file.tld
 * </pre>
 */
public class JSPTagLibReader {
	private List tagList = new ArrayList();
	private String filename;
	
	public JSPTagLibReader () {
	}
	
	/**
	 * Any failure while reading, including an IOException, is rethrown as
	 * ExceptionInInitializerError, so callers of this constructor get an Error rather than a
	 * checked exception.
	 */
	public JSPTagLibReader (File file) {
		try {
			readLib (file);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * Read and parse input file.
	 */
	public void readLib (File file) throws IOException {
		this.filename = file.getAbsolutePath();
		InputStream s = new BufferedInputStream(new FileInputStream(file));
		try {
			TaggedData td = new TaggedData();
			td.setFromInputStream(s);

			buildList(td);
		} finally {
			s.close();
		}
	}

	/**
	 * Build internal data structures.
	 */
	public void buildList(IXml lib) {
		// Clearing first makes each call replace the previous tags instead of appending, so one
		// reader can be reused for another library.
		tagList.clear ();
		List tags = lib.getChildren("tag");
		for (Iterator i=tags.iterator(); i.hasNext();) {
			IXml tag = (IXml) i.next();
			List attrList = new ArrayList();
			List attrs = tag.getChildren ("attribute");
			for (Iterator j=attrs.iterator(); j.hasNext();) {
				IXml attr = (IXml) j.next();
				String name = attr.getText("name");
				String required = attr.getText("required");
				String rtexprvalue = attr.getText("rtexprvalue");
				// Only the exact, case-sensitive text "true" sets a flag; "false", "TRUE" or a
				// missing element all give false.
				attrList.add (new Attribute(name, "true".equals(required),
					"true".equals(rtexprvalue)));
			}
			String name = tag.getText("name");
			// The class comes from the "tagclass" element and may be null; Tag.toString then omits
			// it.
			String klass = tag.getText("tagclass");
			tagList.add (new Tag(name, klass, attrList));
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException when no tags were read, so check isEmpty first.
	 */
	public Tag getFirstTag() {
		return (Tag) tagList.get (0);
	}
	
	public boolean isEmpty() {
		return tagList.isEmpty();
	}
	
	/**
	 * @returns an Iterator that return just the name of each tag.
	 */
	public Iterator tagNames() {
		// The names are collected into a new list, so the returned iterator does not change if the
		// library is read again.
		List names = new ArrayList ();
		for (Iterator i=this.iterator(); i.hasNext();)
			names.add (((Tag)i.next()).name);
		return names.iterator();
	}
	
	/**
	 * @returns an Iterator that returns a Tag object for each tag in the library.
	 */
	public Iterator iterator() {
		return tagList.iterator();
	}
	
	/**
	 * @returns null if not found.
	 */
	public Tag getTag (String name) {
		for (Iterator i=tagList.iterator(); i.hasNext();) {
			Tag tag = (Tag) i.next();
			// Names are matched exactly and case-sensitively; with duplicate names the first tag
			// in file order wins.
			if (tag.name.equals(name))
				return tag;
		}
		return null;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append ("Library: "+filename);
		for (Iterator i=tagList.iterator(); i.hasNext();)
			sb.append("\n"+i.next());
		return sb.toString();
	}

	public class Tag {
		public final String name;
		public final String klass;
		public final List attrList;
		public Tag (String name, String klass, List attrList) {
			this.name = name;
			this.klass = klass;
			this.attrList = attrList;
		}
		public String toString () {
			StringBuffer sb = new StringBuffer();
			sb.append ("Tag: "+name);
			if (klass != null)
				sb.append ("\nClass: "+klass);
			for (Iterator i=attrList.iterator(); i.hasNext();)
				sb.append(i.next());
			return sb.toString();
		}
	}
	
	public class Attribute {
		public final String name;
		public final boolean required;
		public final boolean rtexprvalue;
		
		public Attribute (String name, boolean required, boolean rtexprvalue) {
			this.name = name;
			this.required = required;
			this.rtexprvalue = rtexprvalue;
		}
		public String toString () {
			return "\n\tAttribute "+
				"name: "+name+
				"\trequired: "+required+
				"\trtextvalue: "+rtexprvalue;
		}
	}
	
	/**
	 * Simple test driver.
	 */	
	public static void main (String args[]) {
		if (args.length != 1) {
			System.err.println ("Usage: TagLib <filename>");
			System.exit(1);
		}
		JSPTagLibReader tl = new JSPTagLibReader (new File(args[0]));
		System.out.println (tl);
		System.out.println (tl.getTag("link"));
		System.out.println (tl.getTag("badname"));
	}
}
