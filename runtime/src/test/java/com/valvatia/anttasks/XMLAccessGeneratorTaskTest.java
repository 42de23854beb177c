/*
 * Tests the xmlaccess task, which compares a portal export with a portlet.xml and writes an update
 * script. Portlet apps found only in portlet.xml are added, and those found only in the export are
 * deleted. The web-app's URL is pointed at the new WAR. When the export file does not exist the
 * task treats it as a first deployment and writes no script.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLAccessGeneratorTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void updateScriptAddsNewAndDeletesRemovedPortletApps() throws Exception
  {
    // the designer, which runs Ant in its own JVM, sets the runtime root first
    System.setProperty("valvatia.rootDirectory", PortletProject.create(tmp.getRoot()).getPath());
    File export = new File(tmp.getRoot(), "export.xml");
    // Export side: one web-app holding the apps kept and removed, with an old WAR URL.
    AntBuild.write(export, "<request><portal><web-app uid='app.webmod'><url>file:///old.war</url>"
        + "<portlet-app uid='kept' name='Kept'/><portlet-app uid='removed' name='Removed'/></web-app></portal></request>");
    File portletXml = new File(tmp.getRoot(), "portlet.xml");
    // portlet.xml side: kept again, plus the new app added; removed is absent.
    AntBuild.write(portletXml, "<portlet-app-def>"
        + "<concrete-portlet-app uid='kept'><portlet-app-name>Kept</portlet-app-name></concrete-portlet-app>"
        + "<concrete-portlet-app uid='added'><portlet-app-name>Added</portlet-app-name></concrete-portlet-app>"
        + "</portlet-app-def>");
    File update = new File(tmp.getRoot(), "update.xml");
    AntBuild.run(tmp.getRoot(), "<xmlaccess portletXML='" + portletXml.getPath() + "' exportXML='" + export.getPath()
        + "' updateXML='" + update.getPath() + "' portletWar='orders.war' standardPortlet='false'/>");

    String out = AntBuild.read(update).replace('"', '\'');
    assertTrue(out, out.contains("uid='added'"));
    // (?s) lets .* cross line breaks, so the match holds however the writer splits lines.
    assertTrue(out, out.matches("(?s).*<portlet-app action='delete' uid='removed'.*"));
    // The old URL is replaced with one built from portletWar under $server_root$/installableApps.
    assertTrue(out, out.contains("file:///$server_root$/installableApps/orders.war"));
    // Exactly one mention of the app present on both sides; an add or delete action for it would
    // add another.
    assertEquals(out, 1, AntBuild.count(out, "uid='kept'"));
  }

  @Test
  public void missingExportIsAFirstDeploymentWithoutUpdateScript() throws Exception
  {
    System.setProperty("valvatia.rootDirectory", PortletProject.create(tmp.getRoot()).getPath());
    File portletXml = new File(tmp.getRoot(), "portlet.xml");
    AntBuild.write(portletXml, "<portlet-app-def>"
        + "<concrete-portlet-app uid='added'><portlet-app-name>Added</portlet-app-name></concrete-portlet-app>"
        + "</portlet-app-def>");
    File update = new File(tmp.getRoot(), "update.xml");
    AntBuild.run(tmp.getRoot(), "<xmlaccess portletXML='" + portletXml.getPath() + "' exportXML='"
        + new File(tmp.getRoot(), "export.xml").getPath() + "' updateXML='" + update.getPath()
        + "' portletWar='orders.war' standardPortlet='false'/>");

    // No export file, so no update file is written at all.
    assertFalse(update.exists());
  }
}
