/*
 * Tests the checkedcopy task. A plain copy must reproduce the source tree and list each copied
 * path in a manifest file. A second copy with removeMatchingFiles set must remove what matches the
 * source, including the emptied subfolder, while the target directory stays.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckedCopyTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void copiesTreeAndWritesManifest() throws Exception
  {
    File from = new File(tmp.getRoot(), "from");
    AntBuild.write(new File(from, "a.txt"), "A");
    AntBuild.write(new File(from, "sub/b.txt"), "B");
    File to = new File(tmp.getRoot(), "to");
    File manifest = new File(tmp.getRoot(), "manifest.txt");
    AntBuild.run(tmp.getRoot(), "<checkedcopy fromDir='" + from.getPath() + "' toDir='" + to.getPath()
        + "' manifestFile='" + manifest.getPath() + "'/>");

    assertEquals("A", AntBuild.read(new File(to, "a.txt")));
    assertEquals("B", AntBuild.read(new File(to, "sub/b.txt")));
    String entries = AntBuild.read(manifest);
    // Each entry is the relative path with forward slashes followed by a space, so "sub/b.txt "
    // also proves the separator is '/'.
    assertTrue(entries, entries.contains("a.txt ") && entries.contains("sub/b.txt "));
  }

  @Test
  public void removingMatchingFilesKeepsTargetDirectory() throws Exception
  {
    File from = new File(tmp.getRoot(), "from");
    AntBuild.write(new File(from, "sub/b.txt"), "B");
    // The target lies two levels below the temporary folder, so the first run must create both
    // levels.
    File to = new File(tmp.getRoot(), "out/to");
    File manifest = new File(tmp.getRoot(), "manifest.txt");
    String attributes = " fromDir='" + from.getPath() + "' toDir='" + to.getPath() + "' manifestFile='"
        + manifest.getPath() + "'";
    AntBuild.run(tmp.getRoot(), "<checkedcopy" + attributes + "/>");
    // Same source, target and manifest as the first run; only the removal flag differs.
    AntBuild.run(tmp.getRoot(), "<checkedcopy" + attributes + " removeMatchingFiles='true'/>");

    assertFalse(new File(to, "sub").exists());
    assertTrue(to.isDirectory());
  }
}
