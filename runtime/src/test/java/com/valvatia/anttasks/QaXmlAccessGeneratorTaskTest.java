/*
 * Tests the qaxmlaccess task, which rewrites an XML access template in place. Each model in the
 * project's qa_deployment models folder must get a portlet instance on the page. A template the
 * task cannot parse must make it fail with a BuildException and leave the file unchanged on disk.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QaXmlAccessGeneratorTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void placesEveryQaModelAsPortletOnThePage() throws Exception
  {
    // the designer, which runs Ant in its own JVM, sets the runtime root first
    System.setProperty("valvatia.rootDirectory", PortletProject.create(tmp.getRoot()).getPath());
    // The task looks for QA models under projectLocation in
    // WebContent/WEB-INF/models/qa_deployment; the names One and Two checked later come from these
    // file names.
    File models = new File(tmp.getRoot(), "orders/WebContent/WEB-INF/models/qa_deployment");
    AntBuild.write(new File(models, "One.model"), "<Model/>");
    AntBuild.write(new File(models, "Two.model"), "<Model/>");
    File template = new File(tmp.getRoot(), "xmlaccess.xml");
    // Only the structure counts: a web-app with a portlet-app to update, and a page located by
    // unique name with nested containers around a control to create.
    AntBuild.write(template, "<request><portal action='locate'>"
        + "<web-app action='update' uid='x'><portlet-app action='update' uid='y'/></web-app>"
        + "<content-node action='locate' uniquename='ibm.portal.Home'><component type='container'>"
        + "<component type='container'><component action='create' type='control'/></component>"
        + "</component></content-node></portal></request>");
    // The result overwrites the template file itself, which is why the checks read it back from
    // there.
    AntBuild.run(tmp.getRoot(), "<qaxmlaccess xmlAccessTemplate='" + template.getPath() + "' projectLocation='"
        + new File(tmp.getRoot(), "orders").getPath() + "' projectName='orders' portalConfig='WebSphere Portal 6.x'"
        + " standardPortlet='true'/>");

    // Double quotes are turned into single ones so the checks hold whichever quote the writer
    // uses.
    String out = AntBuild.read(template).replace('"', '\'');
    // With standardPortlet true the web-app uid is built from the project name, here orders.
    assertTrue(out, out.contains("uid='com.valvatia.portlet.WebAppRunner_orders.webmod'"));
    assertTrue(out, out.contains("name='One'") && out.contains("name='Two'"));
    // One portlet instance per QA model, two in all.
    assertEquals(out, 2, AntBuild.count(out, "<portletinstance"));
  }

  @Test
  public void unreadableTemplateFailsTheTaskAndIsKept() throws Exception
  {
    System.setProperty("valvatia.rootDirectory", PortletProject.create(tmp.getRoot()).getPath());
    AntBuild.write(new File(tmp.getRoot(), "orders/WebContent/WEB-INF/models/qa_deployment/One.model"), "<Model/>");
    File template = new File(tmp.getRoot(), "xmlaccess.xml");
    // Text that is not XML, so the task cannot parse the template.
    AntBuild.write(template, "no template yet");
    try
    {
      AntBuild.run(tmp.getRoot(), "<qaxmlaccess xmlAccessTemplate='" + template.getPath() + "' projectLocation='"
          + new File(tmp.getRoot(), "orders").getPath() + "' projectName='orders' portalConfig='WebSphere Portal 6.x'"
          + " standardPortlet='false'/>");
      fail("the task succeeded on a template it could not read");
    }
    catch (BuildException expected)
    {
    }
    // The failed run must leave the template's text exactly as written.
    assertEquals("no template yet", AntBuild.read(template));
  }
}
