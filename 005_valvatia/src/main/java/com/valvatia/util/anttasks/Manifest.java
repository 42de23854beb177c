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

/**
 * This is the same as the one in com.valvatia.util.checkedcopy.Manifest, except
 * it does not have the Comments capability.
 */
public class Manifest {

  /**
   * The buffer size only sets how many bytes each read feeds into the digest. It does not affect
   * the resulting checksum.
   */
  private int readBufferSize = 4096;
  private LinkedList<Entry> entries = new LinkedList<Entry>();
  private String algorithm = "MD5";
  
  private MessageDigest messageDigest = null;

  /**
   * Returns the list of Entries.
   * @return List<Entry>
   */
  public List<Entry> getEntries() {
    return entries;
  }

  /**
   * Read the manifest file with the specified name, returning the list of entries.
   * @param manifestFile the manifest file
   * @return List<Entry>
   */
  public List<Entry> readManifest(File manifestFile) throws Exception {
    // Each read replaces the entry list instead of appending to it, so entries from an earlier
    // read are not mixed in.
    entries = new LinkedList<Entry>();

    FileInputStream fis = new FileInputStream(manifestFile);
    try {
      InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
      BufferedReader br = new BufferedReader(isr);

      String line;
      while ((line = br.readLine()) != null) {

        // Splitting on the last space keeps file names that contain spaces intact. For example,
        // "docs/read me.txt 0a1b" gives the name "docs/read me.txt" and the checksum "0a1b". Lines
        // without any space are ignored.
        int i = line.lastIndexOf(' ');
        if (i < 0)
          continue;
        String fileName = line.substring(0, i);
        String checksum = line.substring(i + 1);
        Entry entry = new Entry();
        entry.setFileName(fileName);
        entry.setChecksum(checksum);

        entries.add(entry);
      }

    } finally {
      fis.close();
    }

    return entries;
  }

  /**
   * Write the manifest to the specifed file.
   *
   * @param manifestFile
   */
  public void writeManifest(File manifestFile) throws Exception {

    FileOutputStream fos = new FileOutputStream(manifestFile);
    try {
    OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8"); //$NON-NLS-1$
    for (Iterator<Entry> i = entries.iterator(); i.hasNext();) {
      Entry entry = i.next();
      // One record per line, with the name and checksum joined by a single space. This is the form
      // readManifest splits on.
      String line = entry.getFileName() + ' ' + entry.getChecksum() + '\n';
      osw.write(line);
    }
    osw.flush();
    osw.close();
    } finally {
      fos.close();
    }
  }
  
  /**
   * adds entry
   * @param entry
   */
  public void addEntry(Entry entry) {
    entries.add(entry);
  }

  public static void main(String[] args) {
  }

  /**
   * @param file
   * @return calculated checksum
   * @throws Exception
   */
  public String getChecksum(File file) throws Exception {

    FileInputStream fis = new FileInputStream(file);
    String checksum;
    try {
      checksum = getChecksum(fis);
    } finally {
      fis.close();
    }
    fis = null;

    return checksum;
  }

  public static class Entry {

    private String fileName;
    private String checksum;

    public Entry() {
    }

    public String getChecksum() {
      return checksum;
    }
    /**
     * @return Returns the fileName.
     */
    public String getFileName() {
      return fileName;
    }

    /**
     * @param value The checksum to set.
     */
    public void setChecksum(String value) {
      checksum = value;
    }
    /**
     * @param value The fileName to set.
     */
    public void setFileName(String value) {
      fileName = value;
    }
  }

  public String getChecksum(InputStream is) throws Exception {

    byte[] buf = new byte[readBufferSize];
    MessageDigest digest = getMessageDigest();

    DigestInputStream dis = new DigestInputStream(is, digest);
    while (dis.read(buf, 0, readBufferSize) != -1); // to reach EOF
    dis.close();

    byte[] fileDigest = digest.digest();
    return createDigestString(fileDigest);
  }

  protected String createDigestString(byte[] fileDigest) {
    StringBuffer checksumSb = new StringBuffer();
    for (int i = 0, j = fileDigest.length; i < j; i++) {
      // Masking turns the signed byte into 0..255, and the padding gives exactly two digits per
      // byte. For example, -1 becomes "ff" and 10 becomes "0a", so a 16-byte MD5 gives 32
      // characters.
      String hexStr = Integer.toHexString(0xFF & fileDigest[i]);
      if (hexStr.length() < 2)
        checksumSb.append("0"); //$NON-NLS-1$
      checksumSb.append(hexStr);
    }
    return checksumSb.toString();
  }

  protected MessageDigest getMessageDigest() throws Exception {
    // One digest instance is created and reused, and reset clears any state from a previous
    // checksum. Checksum calls on one Manifest therefore must not overlap.
    if (messageDigest == null) {
      messageDigest = MessageDigest.getInstance(algorithm);
      if (messageDigest == null)
        throw new Exception("Unable to create Message Digest"); //$NON-NLS-1$
    }
    messageDigest.reset();

    return messageDigest;
  }
}
