package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * FileEntryIterator that gives you access to the contents of a Zip archive as
 * if it really were just a FileEntryIterator.
 */
public class ZipFileEntryIterator extends FileEntryIterator
{
	private ZipFile zipfile;
	private ArrayList entries;
	private int current;

	/**
	 * Create a new FileEntryIterator from the given file, which is understood to
	 * be a Zip archive.
	 * @param f The file containing a Zip archive.
	 */
	public ZipFileEntryIterator(File f) throws IOException
	{
		// The archive stays open so each entry's stream can be opened lazily in next(). release()
		// closes it.
		zipfile = new ZipFile(f);
		entries = new ArrayList();

		// Build up a list of all entries we're going to look at when next is called.
		for (Enumeration e = zipfile.entries(); e.hasMoreElements(); )
		{
			ZipEntry ze = (ZipEntry) e.nextElement();
			// Directory entries are left out, so only file entries are returned.
			if (!ze.isDirectory())
				entries.add(ze);
		}
		current = 0;
	}

	/**
	 * Returns true if there's another entry to be processed.
	 */
	public boolean hasNext()
	{
		return current < entries.size();
	}

	/**
	 * Returns an Entry object for the next file entry in the Zip archive.
	 */
	public Object next()
	{
		try
		{
			ZipEntry ze = (ZipEntry) entries.get(current++);
			// The subclass translation runs before the path check, so translated names are checked
			// too.
			String name = getEntryName(ze).replace('/', File.separatorChar);
			if (!isRelativeWithinRoot(name))
				throw new IOException("Zip entry name leaves the target directory: " + name); //$NON-NLS-1$
			return new Entry(
				name,
				zipfile.getInputStream(ze));
		}
		catch (Exception e)
		{
			// Any failure, the path check included, returns null. The index has already moved, so
			// iteration goes on with the next entry.
			return null;
		}
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	public void release()
	{
		try { zipfile.close(); } catch (Exception e) {}
	}

	/**
	 * Returns true if the name is a relative path with no parent directory segments.
	 */
	private static boolean isRelativeWithinRoot(String name)
	{
		// Leading slashes and backslashes are rejected on every platform, along with whatever
		// counts as absolute on this one.
		if (new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		// Both separator kinds split the name. Only a segment exactly equal to ".." is rejected,
		// so "..a" passes.
		String[] parts = name.split("[/\\\\]"); //$NON-NLS-1$
		for (int i = 0; i < parts.length; i++)
		{
			if ("..".equals(parts[i])) //$NON-NLS-1$
				return false;
		}
		return true;
	}

	/**
	 * Override in subclasses to do some name translation.
	 * @return the zip entry name, with no transformation.
	 */
	protected String getEntryName(ZipEntry ze)
	{
		return ze.getName();
	}
}
