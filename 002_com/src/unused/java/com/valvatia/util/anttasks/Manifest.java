/*
 * Reads and writes a UTF-8 text manifest in which each line holds a file name, a space and a
 * lowercase hex MD5 digest, and computes such digests for files and streams. The entries list is
 * the shared state: readManifest replaces it, addEntry appends to it and writeManifest writes it
 * out in list order. Digests come from one MessageDigest per instance, created on first use and
 * reset before each use, so checksum calls on the same instance must not overlap.
 */
package com.valvatia.util.anttasks;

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

	private int readBufferSize = 4096;
	
	/**
	 * Raw list of Entry objects; getEntries hands out this same list, so changes through it show
	 * up in the next writeManifest.
	 */
	private LinkedList entries = new LinkedList();
	
	private String algorithm = "MD5";
	
	/**
	 * Created lazily by getMessageDigest and kept for all later checksums.
	 */
	private MessageDigest messageDigest = null;
	
	public List getEntries() {
		return entries;
	}

	/**
	 * Starts from an empty list, so entries loaded earlier or added with addEntry are dropped; the
	 * returned list is the one the object now holds.
	 */
	public List readManifest(File manifestFile) throws Exception {
		entries = new LinkedList();

		FileInputStream fis = new FileInputStream(manifestFile);
		InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		BufferedReader br = new BufferedReader(isr);

		String s;
		while ((s = br.readLine()) != null) {
			// Splitting at the last space lets names contain spaces, e.g. "docs/read me.txt 0a1b"
			// gives name "docs/read me.txt" and checksum "0a1b"; lines with no space at all,
			// including empty lines, are skipped.
			int i = s.lastIndexOf(' ');
			if (i < 0) {
				continue;
			}

			String fileName = s.substring(0, i);
			String checksum = s.substring(i + 1);

			Entry entry = new Entry();
			entry.setFileName(fileName);
			entry.setChecksum(checksum);

			entries.add(entry);
		}

		br.close();
		return entries;
	}

	/**
	 * Creates or truncates the file and writes one "name checksum" line per entry, the same form
	 * readManifest parses.
	 */
	public void writeManifest(File manifestFile) throws Exception {
		FileOutputStream fos = new FileOutputStream(manifestFile);
		try {
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

		Iterator i = entries.iterator();
		while (i.hasNext()) {
			Entry entry = (Entry) i.next();

			String line =
					entry.getFileName()
							+ ' '
							+ entry.getChecksum()
							+ '\n';

			osw.write(line);
		}

		// The writer buffers characters, so it is flushed and closed before the finally block
		// closes the underlying stream.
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
	
	/**
	 * Reading through the DigestInputStream feeds every byte to the digest; the loop only has to
	 * run to end of stream, and the stream is closed here.
	 */
	public String getChecksum(InputStream is) throws Exception {

		byte[] buf = new byte[this.readBufferSize];

		// The shared digest is reset on fetch, so no bytes from a previous checksum leak into this
		// one.
		MessageDigest digest = getMessageDigest();		
		DigestInputStream dis = new DigestInputStream(is, digest);

		while (dis.read(buf, 0, this.readBufferSize) != -1) {
			// Read the file
		}

		dis.close();

		byte[] fileDigest = digest.digest();
				
		return createDigestString(fileDigest);
	}

	/**
	 * Masking with 0xFF makes each byte unsigned before conversion, e.g. byte -5 becomes 0xFB and
	 * gives "fb"; byte 10 gives "a", padded to "0a", so a 16-byte MD5 yields 32 characters.
	 */
	protected String createDigestString(byte[] fileDigest) {
		StringBuffer checksumSb = new StringBuffer();

		for (int i = 0; i < fileDigest.length; i++) {

			String hexStr = Integer.toHexString(0xFF & fileDigest[i]);

			if (hexStr.length() < 2) {
				checksumSb.append("0");
			}

			checksumSb.append(hexStr);
		}

		return checksumSb.toString();
	}

	/**
	 * Get a MessageDigest object. It is created on first use and
	 * afterwards just reset and reused.
	 * @return the MessageDigest
	 * @throws Exception if the MessageDigest could not be retrieved.
	 */
	protected MessageDigest getMessageDigest() throws Exception {
		if (this.messageDigest == null) { // first time
			this.messageDigest = MessageDigest.getInstance(this.algorithm);
			
			if (this.messageDigest == null) {
				throw new Exception("Unable to create Message Digest");
			}		
		}
		
		// Reset on every call so a digest left mid-update by an earlier failed read starts clean.
		this.messageDigest.reset();
		return this.messageDigest;
	}

	/**
	 * Holds one manifest line: a relative file name and its checksum text.
	 */
	public static class Entry {

		private String fileName;

		private String checksum;

		public String getChecksum() {
			return checksum;
		}

		public String getFileName() {
			return fileName;
		}

		public void setChecksum(String string) {
			checksum = string;
		}

		public void setFileName(String string) {
			fileName = string;
		}

	}

	public static void main(String[] args) {
		
	}
}
