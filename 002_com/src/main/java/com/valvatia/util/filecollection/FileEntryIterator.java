package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the files of a collection (a directory tree or a Zip archive). next() returns
 * an Entry: the file's path relative to the collection root with a stream of its content,
 * which the caller closes. release() frees what the iterator holds, closing any entry stream
 * still open.
 */
public abstract class FileEntryIterator implements Iterator
{
	private final List<InputStream> openedStreams = new ArrayList<InputStream>();

	/**
	 * @return an iterator over the files beneath the directory, or over the entries of the
	 *         archive if the path names a file
	 */
	public static FileEntryIterator getInstance(String path) throws IOException
	{
		File file = new File(path);
		if (file.isDirectory())
			return new SimpleFileEntryIterator(file);
		return new ZipFileEntryIterator(file);
	}

	public void release()
	{
		for (int i = 0; i < openedStreams.size(); i++)
		{
			try
			{
				openedStreams.get(i).close();
			}
			catch (IOException e)
			{
				// a stream that cannot be closed holds nothing more to free
			}
		}
		openedStreams.clear();
	}

	/**
	 * A file of the collection.
	 */
	public class Entry
	{
		private final String name;
		private final InputStream stream;

		public Entry(String name, InputStream stream)
		{
			this.name = name;
			this.stream = stream;
			openedStreams.add(stream);
		}

		/**
		 * @return the path of the file relative to the collection root
		 */
		public String getName()
		{
			return name;
		}

		public InputStream getStream()
		{
			return stream;
		}
	}
}
