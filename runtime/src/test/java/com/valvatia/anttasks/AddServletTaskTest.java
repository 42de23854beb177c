/*
 * Checks the addservlet Ant task against web.xml files. It must add one servlet and one mapping
 * and skip a call that repeats them. All servlet elements must stay ahead of the mappings, and a
 * namespaced file must get the new elements in its own namespace. Each test writes its web.xml
 * into a fresh temporary folder, runs the task through AntBuild and inspects the file text.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddServletTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void addsServletAndMappingOnce() throws Exception
  {
    File webXml = new File(tmp.getRoot(), "web.xml");
    AntBuild.write(webXml, "<web-app><servlet><servlet-name>a</servlet-name><servlet-class>A</servlet-class></servlet>"
        + "<servlet-mapping><servlet-name>a</servlet-name><url-pattern>/a</url-pattern></servlet-mapping></web-app>");
    String call = "<addservlet webXmlFile='" + webXml.getPath() + "' servletName='engine' displayName='Engine'"
        + " servletClass='com.example.Engine' loadOnStartup='1' urlPattern='/engine/*' comment='engine servlet'/>";
    // The same call twice in one target, so the second run must find the servlet already there and
    // add nothing.
    AntBuild.run(tmp.getRoot(), call + call);

    String out = AntBuild.read(webXml);
    // Two matches for the name, one in the servlet element and one in its servlet-mapping; a
    // repeated add would give four.
    assertEquals(2, AntBuild.count(out, "<servlet-name>engine</servlet-name>"));
    assertEquals(1, AntBuild.count(out, "<servlet-class>com.example.Engine</servlet-class>"));
    assertEquals(1, AntBuild.count(out, "<url-pattern>/engine/*</url-pattern>"));
    // web.xml lists every servlet before the servlet mappings
    assertTrue(out, out.lastIndexOf("<servlet>") < out.indexOf("<servlet-mapping>"));
  }

  @Test
  public void addsServletToTheWebAppsOwnNamespacedWebXml() throws Exception
  {
    File webXml = new File(tmp.getRoot(), "web.xml");
    // Starts from a copy of the web app's real web.xml, read by a path relative to the working
    // directory, so the test must run from the module root.
    AntBuild.write(webXml, AntBuild.read(new File("src/main/webapp/WEB-INF/web.xml")));
    AntBuild.run(tmp.getRoot(), "<addservlet webXmlFile='" + webXml.getPath() + "' servletName='engine' displayName='Engine'"
        + " servletClass='com.example.Engine' loadOnStartup='1' urlPattern='/engine/*' comment='engine servlet'/>");

    String out = AntBuild.read(webXml);
    assertEquals(2, AntBuild.count(out, "<servlet-name>engine</servlet-name>"));
    // the new elements are in the web.xml's namespace
    assertFalse(out, out.contains("xmlns=\"\""));
  }
}
