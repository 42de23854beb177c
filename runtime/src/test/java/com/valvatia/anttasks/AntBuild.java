/*
 * Turns a string of task calls into a build.xml and runs it with Ant, and gives the task tests
 * shared file read, write and substring-count helpers. run writes the build file into the given
 * directory, so each test passes its own temporary folder. A second run in the same folder
 * overwrites the earlier build.xml.
 */
package com.valvatia.anttasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * Runs Ant task calls the way a user's build file does: the called tasks declared with taskdef,
 * the calls in the target "run" of a build.xml in the given directory.
 */
public class AntBuild
{
  /**
   * Element name and implementing class for each task a test may call; run declares a taskdef only
   * for those the calls use.
   */
  private static final String[][] TASKS = {
    {"portlet168xml", "com.valvatia.anttasks.Portlet168XML"},
    {"portletxml", "com.valvatia.anttasks.PortletXML"},
    {"checkedcopy", "com.valvatia.util.anttasks.CheckedCopy"},
    {"addservlet", "com.valvatia.deployment.AddServlet"},
    {"appcontext", "com.valvatia.deployment.ApplicationContext"},
    {"decode", "com.valvatia.deployment.Decode"},
    {"xmlaccess", "com.valvatia.deployment.XMLAccessGenerator"},
    {"qaxmlaccess", "com.valvatia.deployment.QaXmlAccessGenerator"}};

  public static Project run(File dir, String calls) throws Exception
  {
    StringBuilder xml = new StringBuilder("<project name='test' default='run' basedir='.'>");
    for (String[] task : TASKS)
      if (calls.contains("<" + task[0] + " "))
        xml.append("<taskdef name='").append(task[0]).append("' classname='").append(task[1]).append("'/>");
    xml.append("<target name='run'>").append(calls).append("</target></project>");
    File buildFile = new File(dir, "build.xml");
    write(buildFile, xml.toString());
    Project project = new Project();
    project.init();
    // The build file is parsed from its own directory, so basedir '.' is the test's folder.
    ProjectHelper.configureProject(project, buildFile);
    // A failing task comes out of here as an Ant BuildException, which tests can catch.
    project.executeTarget("run");
    return project;
  }

  public static void write(File file, String text) throws Exception
  {
    // Missing parent folders are made first, so tests can write nested paths like "sub/b.txt" in
    // one call; text is always UTF-8.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  public static int count(String text, String part)
  {
    int n = 0;
    // Each search restarts one character after the last match start, so overlapping matches count:
    // "aaa" holds "aa" twice.
    for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + 1))
      n++;
    return n;
  }
}
