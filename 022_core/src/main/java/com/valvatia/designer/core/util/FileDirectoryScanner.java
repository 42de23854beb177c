package com.valvatia.designer.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of a given name under a directory.
 */
public class FileDirectoryScanner {

	/**
	 * @param fileName the file name to look for
	 * @param directory the directory to search
	 * @param depth how many levels of subdirectories to search below the directory (0: the
	 * directory alone)
	 * @param firstOnly stop at the first file found
	 * @return the files found, in directory order; none when the directory does not exist
	 */
	public static File[] search(String fileName, String directory, int depth, boolean firstOnly) {
		List found = new ArrayList();
		search(fileName, new File(directory), depth, firstOnly, found);
		return (File[]) found.toArray(new File[found.size()]);
	}

	private static void search(String fileName, File dir, int depth, boolean firstOnly, List found) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length && !(firstOnly && !found.isEmpty()); i++) {
			if (files[i].isDirectory()) {
				if (depth > 0)
					search(fileName, files[i], depth - 1, firstOnly, found);
			} else if (files[i].getName().equals(fileName)) {
				found.add(files[i]);
			}
		}
	}
}
