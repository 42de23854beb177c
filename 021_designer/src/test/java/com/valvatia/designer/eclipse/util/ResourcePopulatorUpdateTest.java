/*
 * Runs ResourcePopulator's update between a temporary template folder and a temporary project
 * folder. It checks three outcomes. Files under PortalContainer land in WEB-INF/DefaultContainer
 * with the old project name replaced. The src folder configured for removal is absent. A file
 * marked no-overwrite keeps the project's copy.
 */
package com.valvatia.designer.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcePopulatorUpdateTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates the missing parent folders so nested paths like "PortalContainer/src/A.java" can be
   * written.
   */
  private static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /** The upgrade's mappings: copy elsewhere, leave out a removed folder, keep no-overwrite files, rename. */
  @Test
  public void upgradeCopiesMappedTemplateFolders() throws Exception {
    File from = tmp.newFolder("template");
    File to = tmp.newFolder("project");
    write(new File(from, "PortalContainer/app.xml"), "<app name=\"oldName\"/>");
    write(new File(from, "PortalContainer/src/A.java"), "class A {}");
    write(new File(from, "PortalContainer/release.xml"), "<release new=\"true\"/>");
    // The project already holds this file, so the no-overwrite rule is what keeps "<release/>".
    write(new File(to, "WEB-INF/DefaultContainer/release.xml"), "<release/>");

    ResourcePopulator rp = new ResourcePopulator();
    rp.configureUpdate("PortalContainer", "/WEB-INF/DefaultContainer", "DEFAULT");
    rp.configureRemove("PortalContainer", "/WEB-INF/DefaultContainer/src", "Source");
    rp.setNoOverwrite("PortalContainer/release.xml");
    // The old and new names are paired so that "oldName" in the copied app.xml becomes "newName".
    rp.setOldProjectName("oldName", true);
    rp.setNewProjectName("newName", true);
    rp.applyUpdates(from, to);

    assertEquals("<app name=\"newName\"/>", read(new File(to, "WEB-INF/DefaultContainer/app.xml")));
    assertFalse(new File(to, "WEB-INF/DefaultContainer/src").exists());
    assertEquals("<release/>", read(new File(to, "WEB-INF/DefaultContainer/release.xml")));
  }
}
