package com.valvatia.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files with a given extension (given with or without its dot), ignoring case.
 */
public class ExtensionFilenameFilter implements FilenameFilter
{
	private final String suffix;

	public ExtensionFilenameFilter(String extension)
	{
		suffix = (extension.startsWith(".") ? extension : "." + extension).toLowerCase();
	}

	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(suffix);
	}
}
