/*
 * Reads and writes a UTF-8 text manifest that pairs file names with hex checksums, and computes
 * those checksums with a cached MessageDigest (MD5 by default). readManifest replaces the
 * description and the entry list with what it parses from a file. writeManifest writes the
 * description as '#' lines, then one "name checksum" line per entry. getChecksum streams a file or
 * stream through the digest and formats the result with createDigestString.
 */
package com.valvatia.util.checkedcopy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Manifest {
	private int readBufferSize = 64 * 1024;
	private String description = "";
	/**
	 * Holds Entry objects; getEntries hands out this same list, and readManifest replaces it with
	 * a new one.
	 */
	private LinkedList entries = new LinkedList();

	private String algorithm = "MD5";
	/**
	 * Created lazily by getMessageDigest and reused for every checksum.
	 */
	private MessageDigest messageDigest = null;

	public static class Entry {
		private String fileName;
		private String checksum;

		public String getChecksum() {
			return checksum;
		}

		public String getFileName() {
			return fileName;
		}

		public void setChecksum(String value) {
			this.checksum = value;
		}

		public void setFileName(String value) {
			this.fileName = value;
		}

	}

	public List getEntries() {
		return entries;
	}

	public List readManifest(File manifestFile) throws Exception {
		description = "";
		entries = new LinkedList();
		FileInputStream fis = new FileInputStream(manifestFile);
		InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(isr);
		String line;
		while (true) {
			line = br.readLine();
			if (line == null) {
				break;
			}
			// Comment lines build up the description with '#' removed and text trimmed, each
			// ending in a newline, e.g. "# Backup set" adds "Backup set\n".
			if (line.startsWith("#")) {
				description += line.substring(1).trim() + '\n';
			}
			else {
				// Splitting at the last space lets file names contain spaces: "my file.txt abc123"
				// gives name "my file.txt" and checksum "abc123"; lines with no space are skipped.
				int spaceIndex = line.lastIndexOf(' ');
				if (spaceIndex < 0) {
					continue;
				}
				String fileName = line.substring(0, spaceIndex);
				String checksum = line.substring(spaceIndex + 1);
				Entry entry = new Entry();
				entry.setFileName(fileName);
				entry.setChecksum(checksum);
				entries.add(entry);
			}
		}
		fis.close();
		return entries;
	}
	public void writeManifest(File manifestFile) throws Exception {
		FileOutputStream fos = new FileOutputStream(manifestFile);
		try {
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			if (description !=null && description.length() > 0) {
				// split drops the trailing empty string, so "a\nb\n" writes just "#a" and "#b",
				// which readManifest reads back the same way.
				String[] descriptionLines = description.split("\n");
				for (int d = 0; d < descriptionLines.length; d++) {
					osw.write("#" + descriptionLines[d] + '\n');
				}
			}
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				Manifest.Entry entry = (Entry) i.next();
				String line = entry.getFileName() + ' ' + entry.getChecksum() + '\n';
				osw.write(line);
			}
			osw.flush();
			osw.close();
		} finally {
			fos.close();
		}
	}

	public void addEntry(Entry entry) {
		entries.add(entry);
	}

	public String getChecksum(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		String checksum = getChecksum(fis);
		fis.close();
		fis = null;
		return checksum;
	}

	public String getChecksum(InputStream is) throws Exception {
		byte[] buf = new byte[readBufferSize];
		MessageDigest digest = getMessageDigest();
		DigestInputStream dis = new DigestInputStream(is, digest);

		// reading the stream through updates the digest
		while (dis.read(buf, 0, readBufferSize) != -1) {
		}
		dis.close();
		// digest() completes the hash over everything read through dis.
		byte[] fileDigest = digest.digest();
		return createDigestString(fileDigest);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	//hexform
	protected String createDigestString(byte[] fileDigest) {
		StringBuffer checksumSb = new StringBuffer();
		for ( int i = 0; i < fileDigest.length; i++ ) {
			// Masking with 0xFF treats the byte as unsigned: byte -1 gives "ff", while 10 gives
			// "a", which is padded to "0a".
			String hexStr = Integer.toHexString(0xFF & fileDigest[i]);
			if ( hexStr.length() < 2 ) {
				checksumSb.append("0");
			} 
			checksumSb.append(hexStr);
		}
		return checksumSb.toString();
	}

	protected MessageDigest getMessageDigest() throws Exception {
		// new digest if it is null
		if (messageDigest == null) {
			messageDigest = MessageDigest.getInstance(algorithm);
			if (messageDigest == null) {
				throw new Exception("Unable to create Message Digest");
			}
		}
		// reset digest;
		messageDigest.reset();
		return messageDigest;
	}
}
