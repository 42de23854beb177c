package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.BSConfig;
import com.valvatia.anttasks.AntBuild;

import java.io.File;
import java.lang.reflect.Method;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallBSTest
{
  // one home for the JVM: the installer reads its paths (install.properties, config/) once
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static File configuredHome() throws Exception
  {
    File root = new File(tmp.getRoot(), "WEB-INF");
    FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(root, "config"));
    new File(root, "logs").mkdirs();
    AntBuild.write(new File(root, "config/install.properties"),
        "install.factoryType=Development\nvalvatia.methods.compiler=/opt/jdk/bin/javac\nserver.http.port=18500\n");
    System.setProperty("valvatia.rootDirectory", root.getPath());
    return root;
  }

  @Test
  public void configurationWithoutLicenceWritesNoSettings() throws Exception
  {
    File root = configuredHome();

    new InstallBS().run();

    assertFalse(AntBuild.read(new File(root, "config/cluster.properties")).contains("/opt/jdk/bin/javac"));
    assertTrue(AntBuild.read(new File(root, "logs/install.log")).contains("The license is invalid"));
  }

  /** The licensed step of run() that writes cluster.properties (run itself stops at the licence check). */
  @Test
  public void compilerPathOfTheInstallIsTheRuntimesCompiler() throws Exception
  {
    configuredHome();
    Method setupClusterProps = InstallBS.class.getDeclaredMethod("setupClusterProps");
    setupClusterProps.setAccessible(true);

    setupClusterProps.invoke(new InstallBS());
    BSConfig.reloadProperties();

    assertEquals("/opt/jdk/bin/javac", BSConfig.getProperty("valvatia.methods.compiler"));
  }
}
