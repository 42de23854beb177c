/*
 * Tests the portletxml task, which fills the older portlet.xml form from a template holding one
 * portlet app and one concrete portlet app. For each portlet model in the fileset it must add
 * another concrete portlet app with its own uid and config params. It must also put the unique
 * suffix on the template app's uid.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PortletXMLTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void addsConcretePortletAppPerPortletModel() throws Exception
  {
    File root = PortletProject.create(tmp.getRoot());
    File template = new File(tmp.getRoot(), "portlet.xml.template");
    // A minimal template: one portlet-app, and one concrete-portlet-app whose concrete portlet
    // refers to the runner portlet and has a single model config param.
    AntBuild.write(template, "<portlet-app-def><portlet-app uid='runner'><portlet-app-name>Runner</portlet-app-name></portlet-app>"
        + "<concrete-portlet-app uid='runner.1'><portlet-app-name>Runner</portlet-app-name>"
        + "<concrete-portlet href='#Portlet_com.valvatia.ibmportal.WebAppRunner'><portlet-name>Runner</portlet-name>"
        + "<language locale='en'><title>Runner</title><title-short/><description/><keywords/></language>"
        + "<config-param><param-name>model</param-name><param-value>none</param-value></config-param>"
        + "</concrete-portlet></concrete-portlet-app></portlet-app-def>");
    File out = new File(root, "portlet.xml");
    AntBuild.run(tmp.getRoot(), "<portletxml rootDirectory='" + root.getPath() + "' templateFile='" + template.getPath()
        + "' outputFile='" + out.getPath() + "' uniqueSuffix='dev'><fileset includes='**/*.model'/></portletxml>");

    String xml = AntBuild.read(out);
    // Two concrete apps: the template's own plus one for orders/Order; Helper.model adds none.
    assertEquals(xml, 2, AntBuild.count(xml, "<concrete-portlet-app "));
    // The new uid joins the referenced portlet id, the suffix "dev" and the model path with its
    // slash turned into a dot.
    assertTrue(xml, xml.contains("uid=\"com.valvatia.ibmportal.WebAppRunner.dev.orders.Order\""));
    assertTrue(xml, xml.contains("<param-value>orders/Order</param-value>") && xml.contains("<param-name>requiresConfigure</param-name>"));
    // The template app's uid "runner" gets the suffix as "runner_dev".
    assertTrue(xml, xml.contains("uid=\"runner_dev\""));
  }
}
