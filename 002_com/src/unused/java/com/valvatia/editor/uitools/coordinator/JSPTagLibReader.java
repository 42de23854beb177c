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
 * Parses the tag library descriptor into Tag objects, each with its name, tagclass and list of
 * Attributes.
 */
public class JSPTagLibReader {

	private List tagList = new ArrayList();
	private String filename;

	public JSPTagLibReader() {
		super();
	}
	
	
	/**
	 * Constructs a tag library reader from the given file.
	 * @param file the jsp tag library descriptor
	 */
	public JSPTagLibReader(File file) {
		super();
		
		try {
			readLib(file);
		}
		catch (Exception e) {
			// Wraps every failure as an Error, so callers must catch ExceptionInInitializerError;
			// catching Exception will not see it.
			throw new ExceptionInInitializerError(e);
		}
	}
	
	/**
	 * reads in a Tag library as a TaggedData object then build tag and attribute lists.
	 */
	public void readLib(File file) throws IOException {
		filename = file.getAbsolutePath();
		// Closed in the finally block even when parsing fails.
		InputStream s = new BufferedInputStream(new FileInputStream(file));
		try {
			TaggedData td = new TaggedData();
			// set up tagged data object from the tag library input stream
			td.setFromInputStream(s);
			// use it to build the tag list
			buildList(td);
		}
		finally {
			s.close();
		}
	}
	
	/**
	 * Initializes the Tag list from a tag library JSP descriptor.
	 */
	public void buildList(IXml lib) {
		// Clearing makes a second buildList replace the tags instead of appending to them.
		tagList.clear();

		List tags = lib.getChildren("tag");
		
		Iterator tagIterator = tags.iterator();
		while (tagIterator.hasNext()) {
			IXml tag = (IXml)tagIterator.next();
			List attrList = new ArrayList();
			List attrs = tag.getChildren("attribute");
			Iterator attrIterator = attrs.iterator();
			while (attrIterator.hasNext()) {
				IXml attr = (IXml)attrIterator.next();
				String aname = attr.getText("name");
				String required = attr.getText("required");
				String rtexprvalue = attr.getText("rtexprvalue");
				// Only the exact text "true" counts; "TRUE", "yes" or a missing element give
				// false.
				attrList.add(new Attribute(aname, "true".equals(required), "true".equals(rtexprvalue)));
			}
			String name = tag.getText("name");
			String klass = tag.getText("tagclass");
			tagList.add(new Tag(name, klass, attrList));
		}
	}

	public Tag getFirstTag() {
		// Throws IndexOutOfBoundsException when the library has no tags.
		return (Tag)tagList.get(0);
	}
	
	public boolean isEmpty() {
		return tagList.isEmpty();
	}
	
	/**
	 * Returns a list of all tag names.
	 */
	public Iterator tagNames() {
		// Copies the names, so the iterator cannot change the tag list.
		List names = new ArrayList();
		Iterator i = iterator();
		while (i.hasNext())
			names.add(((Tag)i.next()).name);
		return names.iterator();
	}
	
	/**
	 * Returns an iterator for all tags.
	 */
	public Iterator iterator() {
		return tagList.iterator();
	}

	/**
	 * Returns the Tag object for the given name.
	 */
	public Tag getTag(String name) {
		Iterator i = tagList.iterator();
		Tag tag;
		while (i.hasNext()) {
			tag = (Tag) i.next();
			// A null argument matches nothing and yields null; a tag without a name throws
			// NullPointerException; with duplicate names the first tag wins.
			if (tag.name.equals(name))
				return tag;
		}
		return null;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("Library: ").append(filename).toString());
		Iterator i = tagList.iterator();
		while (i.hasNext())
			sb.append(new StringBuffer("\n").append(i.next()).toString());
		return sb.toString();
	}

	/**
	 * Inner class, so every Tag instance belongs to a reader instance.
	 */
	public class Tag {
		public final String name;
		public final String klass;
		public final List attrList;
		public Tag(String name, String klass, List attrList) {
			this.name = name;
			this.klass = klass;
			this.attrList = attrList;
		}
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuffer("Tag: ").append(name).toString());
			if (klass != null)
				sb.append(new StringBuffer("\nClass: ").append(klass).toString());
			Iterator i = attrList.iterator();
			while (i.hasNext())
				sb.append(i.next());
			return sb.toString();
		}	
	}

	public class Attribute {
		public final String name;
		public final boolean required;
		public final boolean rtexprvalue;
		public Attribute(String name, boolean required, boolean rtexprvalue) {
			this.name = name;
			this.required = required;
			this.rtexprvalue = rtexprvalue;
		}
		public String toString() {
			return new StringBuffer("\n\tAttribute name: ")
				.append(name)
				.append("\trequired: ")
				.append(required)
				.append("\trtextvalue: ")
				.append(rtexprvalue)
				.toString();
		}
	}

	/**
	 * Prints the tag library given as the only command line argument.
	 */
	public static void main(String [] args) {
		// Reports usage and exits with status 1 unless exactly one argument is given.
		if (args.length != 1) {
			System.err.println("Usage: TagLib <filename>");
			System.exit(1);
		}
		JSPTagLibReader tl = new JSPTagLibReader(new File(args[0]));
		System.out.println(tl);
		System.out.println(tl.getTag("link"));
		System.out.println(tl.getTag("badname"));
	}

}
