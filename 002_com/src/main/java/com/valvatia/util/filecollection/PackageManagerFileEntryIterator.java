package com.valvatia.util.filecollection;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;

/**
 * FileEntryIterator that treats the passed file as a Zip file.  Relies on
 * the superclass ZipFileEntryIterator to actually read the zipfile's contents.
 * This subclass only handles the translation of zip file entry names into
 * web application resource paths.
 */
public class PackageManagerFileEntryIterator extends ZipFileEntryIterator
{
	public PackageManagerFileEntryIterator(File f) throws IOException
	{
		super(f);
	}

	/**
	 * Transform the zip entry name into something that is mergeable with the rest
	 * of the application's files.
	 * @param ze a ZipEntry contained in the file that was specified on construction
	 */
	protected String getEntryName(ZipEntry ze)
	{
		String name = ze.getName();
		// The "Models" prefix becomes WEB-INF/models and keeps the separator that follows it, e.g.
		// "Models/a.model" becomes "WEB-INF" + separator + "models/a.model".
		if (name.startsWith("Models")) //$NON-NLS-1$
			return "WEB-INF" + File.separator + "models" + name.substring("Models".length()); //$NON-NLS-1$ //$NON-NLS-2$
		// "Files" and "Directories" drop the prefix plus one separator, so "Files/x/y.txt" becomes
		// "x/y.txt".
		if (name.startsWith("Files")) //$NON-NLS-1$
			return name.substring("Files".length() + 1); //$NON-NLS-1$
		if (name.startsWith("Directories")) //$NON-NLS-1$
			return name.substring("Directories".length() + 1); //$NON-NLS-1$
		if (name.startsWith("ProfileSet")) //$NON-NLS-1$
		{
			// All separators turn into dots before the prefix and the next two characters (12 in
			// all) are cut. The .pset result sits directly in WEB-INF/profiles with no
			// subdirectories.
			name = name.replace('/', '.').replace('\\', '.');
			name = "WEB-INF" + File.separator + "profiles" + File.separator + //$NON-NLS-1$ //$NON-NLS-2$
				name.substring("ProfileSet".length() + 2); //$NON-NLS-1$
			name += ".pset"; //$NON-NLS-1$
			return name;
		}
		// No match, return the name unchanged
		return name;
	}
}
