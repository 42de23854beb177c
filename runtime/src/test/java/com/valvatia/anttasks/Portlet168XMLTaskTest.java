/*
 * Tests the portlet168xml task on the two-model project from PortletProject. From the shipped
 * template it must write one portlet entry, for the one model marked as a portlet model. That
 * entry carries the portlet name, model path, configure flag and a resource bundle. The task must
 * also write the bundle's title into a properties file under classes.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Portlet168XMLTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesOnePortletPerPortletModel() throws Exception
  {
    File root = PortletProject.create(tmp.getRoot());
    // the template that ships with the web app
    File template = new File("src/main/webapp/WEB-INF/portlet.xml.template");
    File out = new File(root, "portlet.xml");
    AntBuild.run(tmp.getRoot(), "<portlet168xml rootDirectory='" + root.getPath() + "' templateFile='" + template.getPath()
        + "' outputFile='" + out.getPath() + "' uniqueSuffix='dev'><fileset includes='**/*.model'/></portlet168xml>");

    String xml = AntBuild.read(out);
    // Only Order.model sets PortletModel; Helper.model matches the fileset too but must yield no
    // portlet.
    assertEquals(xml, 1, AntBuild.count(xml, "<portlet>"));
    assertTrue(xml, xml.contains("<portlet-name>OrderPortlet</portlet-name>") && xml.contains("<value>orders/Order</value>"));
    // The uniqueSuffix "dev" must show up in the portlet app id after an underscore.
    assertTrue(xml, xml.contains("<name>requiresConfigure</name>") && xml.contains("id=\"valvatia.portlets_dev\""));
    assertTrue(xml, xml.contains("<resource-bundle>nls.orders.Order</resource-bundle>"));
    // The bundle path follows the model path: orders/Order becomes nls/orders/Order.properties,
    // holding the PortletTitle value "Orders".
    assertTrue(AntBuild.read(new File(root, "classes/nls/orders/Order.properties")).contains("javax.portlet.title=Orders"));
  }
}
