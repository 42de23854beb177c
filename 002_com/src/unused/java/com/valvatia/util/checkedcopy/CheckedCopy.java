/*
 * Copies a directory tree, or an archive first unpacked into a fresh temporary directory, into a
 * target directory while recording each file's checksum in a Manifest; in remove mode it instead
 * deletes target files whose content still matches a manifest read from disk. execute is the entry
 * point and picks the mode from removeMatchingFiles, so the setters must be called first. Each
 * file's outcome is appended to eventLog as an Event. log, cancelOperation, overwriteExistingFile
 * and removeModifiedFile are overridable hooks whose defaults never cancel and refuse to overwrite
 * or remove changed files.
 */
package com.valvatia.util.checkedcopy;

import com.valvatia.util.WrappedException;
import com.valvatia.util.filecollection.FileEntryIterator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class CheckedCopy {
	protected File toDir;
	protected File fromDir;
	/**
	 * Keeps the path given to setFromDir; after unpacking, fromDir points at the temporary
	 * directory while copy events still name this original source.
	 */
	protected File originalFromDir;
	protected File manifestFile;
	protected boolean doCopy = true;
	protected boolean createManifest = true;
	protected boolean removeMatchingFiles = false;
	/**
	 * Set by processFile once cancelOperation answers true, checked by processDirectory to stop
	 * the walk, and cleared at the start of each execute.
	 */
	private boolean operationCancelled = false;
	/**
	 * Comma-separated file names, compared whole and untrimmed against manifest entry names.
	 */
	private String excludeList;

	protected Manifest manifest;
	
	protected List eventLog = new LinkedList();

	/**
	 * Buffer size for copying files and archive entries.
	 */
	private static final int readBufferSize = 65536;

	public void execute() {
		operationCancelled = false;
		
		// Anything that is not a directory, including a path that does not exist, is treated as an
		// archive to unpack.
		boolean fromDirIsArchive = (fromDir != null && !fromDir.isDirectory());
		if (fromDirIsArchive) {
			unpackArchive();
		}
		
		// A new Manifest per run, so entries never carry over between executions.
		manifest = new Manifest();

		// if (removeMatchingFiles) check contents of output dir
		// against manifest, and delete file and, if dir is empty,
		// delete directory as well

		if (removeMatchingFiles) {
			List excludes = new Vector();
			if (excludeList != null) {
				// StringTokenizer skips empty tokens, so "a.txt,,b/c.txt" yields two exclusions.
				StringTokenizer tokenizer = new StringTokenizer(excludeList, ",");
				while (tokenizer.hasMoreTokens()) {
					excludes.add(tokenizer.nextToken());
				}
			}
			
			log(">>> Removing files that match manifest in " + manifestFile);
			
			try {
				List entries = manifest.readManifest(manifestFile);
				Iterator i = entries.iterator();
	
				while (i.hasNext()) {
					if (cancelOperation()) {
						break;
					}
					
					Manifest.Entry entry = (Manifest.Entry) i.next();
	
					File file = new File(
								toDir.getCanonicalPath() + File.separator
								+ entry.getFileName());
					if (!file.exists()) {
						continue;
					}

					
					if (excludes.contains(entry.getFileName())) {
						log(">>>Not removing " + entry.getFileName());
						continue;
					}
					
					String expectedChecksum = entry.getChecksum();
					String actualChecksum = manifest.getChecksum(file);
					
					// A manifest checksum of "*" marks a file for removal whatever its current
					// content.
					boolean checksumMatches =
							(expectedChecksum.equals("*")
							|| expectedChecksum.equals(actualChecksum));

					boolean removeAnyway = false;
					if (!checksumMatches) {
						// The hook is consulted only for changed files; with the default answer
						// false they stay in place.
						removeAnyway = removeModifiedFile(file);
					}
					
					boolean errorRemoving = false;
					
					if (checksumMatches || removeAnyway) {
						// The parent is taken before deleting so empty directories can be pruned
						// upward afterwards.
						File parentFile = file.getParentFile();

						errorRemoving = !file.delete();
						if (errorRemoving) {
							log("!!! cannot remove " + file);
						}

						// empty directories are removed too
						while (parentFile != null
								&& isInsideDirectory(toDir, parentFile)
								&& parentFile.isDirectory()
								&& parentFile.list().length == 0) {
							parentFile.delete();
							parentFile = parentFile.getParentFile();
						}
					}
					
					// A failed delete is reported as such; otherwise the event tells apart
					// removed-unmodified, removed-modified and kept-modified.
					if (errorRemoving) {
						eventLog.add(
								new Event(Event.TYPE_COULD_NOT_REMOVE,
										entry.getFileName(),
										fromDir,
										toDir));

					} else {
						if (!checksumMatches) {
							if (removeAnyway) {
								eventLog.add(
										new Event(Event.TYPE_REMOVED_MODIFIED,
												entry.getFileName(),
												fromDir,
												toDir));
							} else {
								eventLog.add(
										new Event(Event.TYPE_KEPT_MODIFIED,
												entry.getFileName(),
												fromDir,
												toDir));
							}
						} else {
							eventLog.add(
									new Event(Event.TYPE_REMOVED_UNMODIFIED,
										entry.getFileName(),
										fromDir,
										toDir));
						}
					}
				}
			} catch (Exception e) {
				// In this branch a failure still deletes the unpacked copy before the exception
				// leaves execute.
				if (fromDirIsArchive) {
					removeTemporaryDirectory(fromDir);
				}
				throw new WrappedException(e);
			}
		} else { // process all files
			try {
				if (doCopy) {
					log(">>> Copying from " + fromDir + " to " + toDir);
				}
				
				// fromDir here is the temporary directory when an archive was unpacked.
				processDirectory(fromDir);
				
				// A cancelled walk also reaches this point, so the manifest then holds only the
				// files handled before the cancel.
				if (createManifest && manifestFile != null) {
					log(">>> Writing manifest to " + manifestFile);
					manifest.writeManifest(manifestFile);
				}
				
			} catch (Exception e) {
				throw new WrappedException(e);
			}
		}
		
		// Reached only when no exception escaped above.
		if (fromDirIsArchive) {
			removeTemporaryDirectory(fromDir);
		}
	}

	public File getFromDir() {
		return fromDir;
	}

	public File getManifestFile() {
		return manifestFile;
	}

	public File getToDir() {
		return toDir;
	}

	public void setFromDir(File file) {
		fromDir = file;
		originalFromDir = file;
	}

	public void setManifestFile(File file) {
		manifestFile = file;
	}

	public void setToDir(File file) {
		toDir = file;
	}

	public boolean getCreateManifest() {
		return createManifest;
	}

	public boolean getDoCopy() {
		return doCopy;
	}

	public boolean getRemoveMatchingFiles() {
		return removeMatchingFiles;
	}

	public void setCreateManifest(boolean b) {
		createManifest = b;
	}

	public void setDoCopy(boolean b) {
		doCopy = b;
	}

	public void setRemoveMatchingFiles(boolean b) {
		removeMatchingFiles = b;
	}
	
	/**
	 * Depth-first walk in the order listFiles returns; it returns early once a cancel has been
	 * recorded.
	 */
	protected void processDirectory(File fromDir) throws Exception {
		File[] files = fromDir.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (operationCancelled) {
				return;
			}
			
			if (files[i].isDirectory()) {
				processDirectory(files[i]);
			} else {
				processFile(files[i]);
			}
		}
	}

	protected void processFile(File file) throws Exception {
		if (cancelOperation()) {
			operationCancelled = true;
			return;
		}

		File outFile = null;

		// The relative part is the canonical file path minus the canonical source root, e.g. root
		// /src and file /src/a/b.txt give "/a/b.txt", appended to toDir; with toDir null the
		// output path is just that relative part.
		String fromDirPath = fromDir.getCanonicalPath();
		String fromPath = file.getCanonicalPath();

		String outputFileName = (toDir != null)
				? toDir.getCanonicalPath()
				: "";

		String relativeOutputFileName =
				fromPath.substring(fromDirPath.length());

		outputFileName += relativeOutputFileName;

		outFile = new File(outputFileName);

		// Checksums are taken even when doCopy is false, so a manifest can be built without
		// copying.
		if (createManifest) {
			Manifest.Entry entry = new Manifest.Entry();
			String checksum = manifest.getChecksum(file);
			// Dropping the leading separator and turning backslashes into '/' turns "\a\b.txt"
			// into "a/b.txt", the form remove mode later appends to toDir.
			entry.setFileName(
					relativeOutputFileName.substring(1).replace('\\', '/'));
			entry.setChecksum(checksum);
			manifest.addEntry(entry);
		}

		if (doCopy) {
			log(
					"Copying file from "
							+ file.getAbsolutePath()
							+ " to "
							+ outFile.getAbsolutePath());

			boolean fileExists = outFile.exists();

			boolean overwrite = false;
			
			// An existing target is replaced only when the hook agrees; the default keeps it.
			if (fileExists) {
				overwrite = overwriteExistingFile(outFile);
			}
			
			boolean errorOverwriting = false;
			
			if (!fileExists || overwrite) {
				FileInputStream fis = null;
				FileOutputStream fos = null;
				try {
					fis = new FileInputStream(file);
	
					File parent = outFile.getParentFile();
	
					if (parent != null) {
						parent.mkdirs();
					}
	
					fos = new FileOutputStream(outFile);
	
					byte[] buf = new byte[readBufferSize];
	
					int read;
	
					while ((read = fis.read(buf)) >= 0) {
						fos.write(buf, 0, read);
					}
	
					fos.close();
					fis.close();
				} catch (Exception ioe) {
					errorOverwriting = true;
				} finally {
					closeQuietly(fos);
					closeQuietly(fis);
				}
			}
			
			// Event names keep the leading separator of the relative path, unlike manifest
			// entries.
			if (errorOverwriting) {
				eventLog.add(
					new Event(Event.TYPE_COPY_ERROR,
						relativeOutputFileName,
						originalFromDir,
						toDir));
			}else if (fileExists) {
				if (overwrite) {
					eventLog.add(
						new Event(Event.TYPE_OVERWROTE_EXISTING,
							relativeOutputFileName,
							originalFromDir,
							toDir));
				} else {
					eventLog.add(
						new Event(Event.TYPE_KEPT_EXISTING,
							relativeOutputFileName,
							originalFromDir,
							toDir));
				}
			} else {
				eventLog.add(
						new Event(Event.TYPE_COPIED,
								relativeOutputFileName,
								originalFromDir,
								toDir));
			}
		}
	}
	
	/**
	 * Extracts every archive entry except those under meta-inf (matched without regard to case)
	 * into a new temporary directory, then points fromDir at it so the copy or remove pass reads
	 * plain files. A cancel stops extraction early but the swap still happens.
	 */
	protected void unpackArchive() {
		log("Unpacking archive " + fromDir);
		
		FileEntryIterator i = null;
		try {
			File tempdir = getTemporaryDirectory();
			log("Using temp dir " + tempdir);
			
			i = FileEntryIterator.getInstance(fromDir.getCanonicalPath());
			while (i.hasNext() && !cancelOperation()) {
				FileEntryIterator.Entry entry =
					(FileEntryIterator.Entry)i.next();
				String fileName =
					entry.getName().replace('/', File.separatorChar);
					
				if (fileName.toLowerCase().startsWith(
						"meta-inf" + File.separatorChar)) {
					continue;
				}
				
				File outFile = new File(tempdir, fileName);
				
				// Rejects entry names such as "../x" whose canonical path lands outside the
				// temporary directory.
				if (!isInsideDirectory(tempdir, outFile)) {
					throw new Exception("Archive entry outside target directory: "
							+ entry.getName());
				}
				
				outFile.getParentFile().mkdirs();
	
				FileOutputStream fos = new FileOutputStream(outFile);
	
				InputStream is = null;
				try {
				is = entry.getStream();
	
				byte[] buf = new byte[readBufferSize];
	
				int read;
	
				while ((read = is.read(buf)) >= 0) {
					fos.write(buf, 0, read);
				}
	
				fos.close();
				is.close();
				} finally {
					closeQuietly(is);
					closeQuietly(fos);
				}
			}

			originalFromDir = fromDir;
			fromDir = tempdir;
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (i != null) {
				// The iterator is released whether extraction finished, stopped or failed.
				i.release();
			}
		}
	}
	
	/**
	 * Appending the separator keeps /tmp/ab from counting as inside /tmp/a, and makes the
	 * directory itself not count as inside.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws Exception {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Used in finally blocks after an explicit close; closing an already closed stream has no
	 * effect, and close failures are ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
	
	private File getTemporaryDirectory() throws Exception {
		// The temporary file only reserves a unique name. It is replaced by a directory of the
		// same name, so every run gets its own folder.
		File tempfile = File.createTempFile("checkedcopy", "tmp");
		File tempdir = tempfile;
		
		tempfile.delete();
		tempdir.mkdir();
		
		return tempdir;
	}
	
	/**
	 * Deletes depth-first because File.delete fails on a directory that still has contents;
	 * failures are only logged.
	 */
	private void removeTemporaryDirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				removeTemporaryDirectory(files[i]);
			} else {
				deleteFile(files[i]);
			}
		}
		
		deleteFile(dir);
	}
	
	private void deleteFile(File f) {
		boolean ok = f.delete();
		if (!ok) {
			log("unable to remove temporary file/directory " + f);
		}
	}
	
	/**
	 * Default policy keeps every existing target file.
	 */
	protected boolean overwriteExistingFile(File file) {
		log("Not overwriting existing file: "+ file.getAbsoluteFile());
		return false;
	}
	
	/**
	 * Default policy keeps every target file whose checksum no longer matches.
	 */
	protected boolean removeModifiedFile(File file) {
		log("Not removing modified file " + file);
		return false;
	}
	
	/**
	 * Does nothing here; subclasses override it to show progress.
	 */
	public void log(String msg) {
	}
	
	/**
	 * Polled once per file during copying and once per entry while unpacking or removing.
	 */
	protected boolean cancelOperation() {
		return false;
	}

	public List getEventLog() {
		return eventLog;
	}
	
	public void setEventLog(List eventLog) {
		this.eventLog = eventLog;
	}
	
	/**
	 * One outcome for one file, with the source and target directories it involved.
	 */
	public static class Event {
		/**
		 * Wraps a MessageFormat pattern in which {0} is the file name, {1} the source directory
		 * and {2} the target directory.
		 */
		public static class Type {
			private String format;
			
			Type(String format) {
				this.format = format;
			}
			
			public String getFormat() {
				return format;
			}
		}
		
		public static final Type TYPE_COPIED =
			new Type("copied {0} from {1} to {2}");
		public static final Type TYPE_REMOVED_UNMODIFIED =
			new Type("removed {0} from {2}");
		public static final Type TYPE_REMOVED_MODIFIED =
			new Type("removed modified {0} from {2}");
		public static final Type TYPE_KEPT_MODIFIED =
			new Type("kept modified {0} in {2}");
		public static final Type TYPE_OVERWROTE_EXISTING =
			new Type("overwrote existing {0} in {2} from {1}");
		public static final Type TYPE_KEPT_EXISTING =
			new Type("kept existing {0} in {2} - new file in {1}");
		public static final Type TYPE_COULD_NOT_REMOVE =
			new Type("could not remove {0} from {2}");
		public static final Type TYPE_COPY_ERROR =
			new Type("error copying {0} to {2} - new file in {1}");
				
		private Type type;
		private String fileName;
		private File fromDir;
		private File toDir;
		
		public Event(Type type,
					String fileName,
					File fromDir,
					File toDir) {
			this.type = type;
			this.fileName = fileName;
			this.fromDir = fromDir;
			this.toDir = toDir;
		}
		
		public String getFileName() {
			return fileName;
		}
		
		public File getFromDir() {
			return fromDir;
		}
		
		public File getToDir() {
			return toDir;
		}
		
		public Type getType() {
			return type;
		}
		
		/**
		 * Fills the type's pattern, e.g. TYPE_REMOVED_UNMODIFIED with "a.txt" and target /t gives
		 * "removed a.txt from /t".
		 */
		public String toString() {
			Object[] args = { fileName, fromDir, toDir };
			String s = MessageFormat.format(type.getFormat(), args);
			return s;
		}
		
		/**
		 * Groups events by file name in a map of lists; the first event for a name creates its
		 * list.
		 */
		void add(Map events) {
			List current = (List)events.get(fileName);
			if (current == null) {
				current = new LinkedList();
			}
			
			current.add(this);
			events.put(fileName, current);
		}
	}
	
	
	/**
	 * Runs a remove pass and then a copy-and-manifest pass against fixed paths, printing each
	 * pass's events.
	 */
	public static void main(String[] args) {
		try {
			CheckedCopy cc = new CheckedCopy();
			
			cc.setFromDir(new File("y:/j2eeroot/web-inf/packaging/installed/syndication.pkg"));
			cc.setToDir(new File("c:/tmp/todir"));
			cc.setManifestFile(new File("c:/tmp/manifest.txt"));
			cc.setDoCopy(false);
			cc.setCreateManifest(false);
			cc.setRemoveMatchingFiles(true);
			
			doTest(cc);
			
			cc = new CheckedCopy();
			
			cc.setFromDir(new File("y:/j2eeroot/web-inf/packaging/installed/syndication.pkg"));
			cc.setToDir(new File("c:/tmp/todir"));
			cc.setManifestFile(new File("c:/tmp/manifest.txt"));
			cc.setDoCopy(true);
			cc.setCreateManifest(true);
			cc.setRemoveMatchingFiles(false);
			
			doTest(cc);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void doTest(CheckedCopy cc) {
		try {
			cc.execute();
			List log = cc.getEventLog();
			
			Iterator i = log.iterator();
			while (i.hasNext()) {
				System.out.println(i.next());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getExcludesList() {
		return excludeList;
	}

	public void setExcludeList(String list) {
		excludeList = list;
	}
	
}
