/*
 * Checks that the appcontext task adds the application-context init parameter to web.xml once,
 * even when the same call runs twice in one build.
 */
package com.valvatia.anttasks;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationContextTaskTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void addsAppContextParamOnce() throws Exception
  {
    File webXml = new File(tmp.getRoot(), "web.xml");
    // The servlet already has one init-param; the test only checks that the new parameter name and
    // its value each appear exactly once.
    AntBuild.write(webXml, "<web-app><servlet><servlet-name>J2EEDeploymentHandler</servlet-name>"
        + "<init-param><param-name>valvatia.rootDirectory</param-name><param-value>WEB-INF</param-value></init-param>"
        + "</servlet></web-app>");
    String call = "<appcontext webXml='" + webXml.getPath() + "' appContext='orders'/>";
    AntBuild.run(tmp.getRoot(), call + call);

    String out = AntBuild.read(webXml);
    assertEquals(1, AntBuild.count(out, "<param-name>valvatia.appContext</param-name>"));
    assertEquals(1, AntBuild.count(out, "<param-value>orders</param-value>"));
  }
}
