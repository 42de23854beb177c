package com.valvatia.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.anttasks.AntBuild;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallBSTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void configurationWithoutLicenceWritesNoSettings() throws Exception
  {
    File root = new File(tmp.getRoot(), "WEB-INF");
    FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(root, "config"));
    new File(root, "logs").mkdirs();
    AntBuild.write(new File(root, "config/install.properties"),
        "install.factoryType=Development\nvalvatia.methods.compiler=/opt/jdk/bin/javac\nserver.http.port=18500\n");
    System.setProperty("valvatia.rootDirectory", root.getPath());

    new InstallBS().run();

    assertFalse(AntBuild.read(new File(root, "config/cluster.properties")).contains("/opt/jdk/bin/javac"));
    assertTrue(AntBuild.read(new File(root, "logs/install.log")).contains("The license is invalid"));
  }
}
