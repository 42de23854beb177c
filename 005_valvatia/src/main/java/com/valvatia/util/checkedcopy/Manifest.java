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

/**
 * This is the same as the one in com.valvatia.util.anttasks.Manifest, except
 * it has the Comments capability.
 */
public class Manifest {

  private int readBufferSize = 1024*64;
  private String description = ""; //$NON-NLS-1$
  private LinkedList<Entry> entries = new LinkedList<Entry>();
  private String algorithm = "MD5"; //$NON-NLS-1$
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
   * Lines starting with '#' are collected into the description.
   * @param manifestFile the manifest file
   * @return List<Entry>
   */
  public List<Entry> readManifest(File manifestFile) throws Exception {
    // Reading clears both the description and the entries, so nothing from an earlier read carries
    // over.
    description = ""; //$NON-NLS-1$
    entries = new LinkedList<Entry>();

    FileInputStream fis = new FileInputStream(manifestFile);
    try {
      InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
      BufferedReader br = new BufferedReader(isr);

      String line;
      while ((line = br.readLine()) != null) {
        if (line.startsWith("#")) {
          // The '#' is stripped and the text trimmed, and each line gets a newline. For example,
          // "#  Build 5 " becomes "Build 5\n".
          description += line.substring(1).trim()+'\n';
          continue;
        }

        // The split is on the last space, so names containing spaces survive. Lines with no space
        // are dropped.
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
    if (description != null && description.length() > 0) {
      // The description is written ahead of the entries, with '#' added to any line that lacks it,
      // so it reads back as description.
      for (String d : description.split("\n")) {
        osw.write(d.startsWith("#") ? d + '\n' : "#" + d + '\n');
      }
    }
    for (Iterator<Entry> i = entries.iterator(); i.hasNext();) {
      Entry entry = i.next();
      // One record per line, with the name and checksum joined by a single space, matching the
      // split in readManifest.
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

  public String getChecksum(InputStream is) throws Exception {
    byte[] buf = new byte[readBufferSize];
    MessageDigest digest = getMessageDigest();
    DigestInputStream dis = new DigestInputStream(is, digest);
    while (dis.read(buf, 0, readBufferSize) != -1); // to reach EOF
    dis.close();

    byte[] fileDigest = digest.digest();
    return createDigestString(fileDigest);
  }

  public static class Entry {

    private String fileName;
    private String checksum;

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
     * The checksum.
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

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return description;
  }
  /**
   * @param description The description to set.
   */
  public void setDescription(String description) {
    this.description = description;
  }

  protected String createDigestString(byte[] fileDigest) {
    StringBuffer checksumSb = new StringBuffer();
    for (int i = 0, j = fileDigest.length; i < j; i++) {
      // Each byte becomes exactly two lowercase hex digits. For example, -1 becomes "ff" and 10
      // becomes "0a", so MD5 gives 32 characters.
      String hexStr = Integer.toHexString(0xFF & fileDigest[i]);
      if (hexStr.length() < 2)
        checksumSb.append("0"); //$NON-NLS-1$
      checksumSb.append(hexStr);
    }
    return checksumSb.toString();
  }

  protected MessageDigest getMessageDigest() throws Exception {
    // One digest instance is reused and reset per call, so checksum calls on one Manifest must not
    // overlap.
    if (messageDigest == null) {
      messageDigest = MessageDigest.getInstance(algorithm);
      if (messageDigest == null)
        throw new Exception("Unable to create Message Digest"); //$NON-NLS-1$
    }
    messageDigest.reset();

    return messageDigest;
  }

}
