/*
 * Exercises InstallBS against a temporary WEB-INF built from the shipped config directory plus an
 * install.properties that names a Development factory, a compiler path and an HTTP port. One test
 * runs the whole installer and checks that, without a licence, the compiler path never reaches
 * cluster.properties and the log reports the invalid licence. The other two tests reach single
 * steps through reflection: the cluster settings step, and the start-script rewrite. Every test
 * first calls configuredHome, which also sets valvatia.rootDirectory.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.BSConfig;
import com.valvatia.anttasks.AntBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallBSTest
{
  // one home for the JVM: the installer reads its paths (install.properties, config/) once
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Rebuilds the home over the same class-wide temp root on each call. It copies
   * src/main/webapp/WEB-INF/config, which is resolved against the working directory, so tests must
   * run from the module root. It then creates logs/, overwrites config/install.properties and
   * returns the WEB-INF directory.
   */
  private static File configuredHome() throws Exception
  {
    File root = new File(tmp.getRoot(), "WEB-INF");
    FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), new File(root, "config"));
    // The installer writes logs/install.log here, which the first test reads back.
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

    // The compiler path appears only in install.properties, so its absence from cluster.properties
    // shows the settings step did not run.
    assertFalse(AntBuild.read(new File(root, "config/cluster.properties")).contains("/opt/jdk/bin/javac"));
    assertTrue(AntBuild.read(new File(root, "logs/install.log")).contains("The license is invalid"));
  }

  /** The licensed step of run() that writes cluster.properties (run itself stops at the licence check). */
  @Test
  public void compilerPathOfTheInstallIsTheRuntimesCompiler() throws Exception
  {
    configuredHome();
    // Looked up with getDeclaredMethod and made accessible, so the step runs without going through
    // run().
    Method setupClusterProps = InstallBS.class.getDeclaredMethod("setupClusterProps");
    setupClusterProps.setAccessible(true);

    setupClusterProps.invoke(new InstallBS());
    // Reloads BSConfig so it reads the cluster.properties just written rather than values it
    // loaded earlier in this JVM.
    BSConfig.reloadProperties();

    assertEquals("/opt/jdk/bin/javac", BSConfig.getProperty("valvatia.methods.compiler"));
  }

  /** A start script that runs java with -cp gets the engine classpath too. */
  @Test
  public void startScriptWithShortClasspathFlagGetsTheEngineClasspath() throws Exception
  {
    File script = new File(configuredHome(), "startWebLogic.sh");
    // The java line uses the short -cp flag; the last assertion expects it rewritten to -classpath
    // with the engine class path variable.
    AntBuild.write(script, "java -cp /wl/weblogic.jar weblogic.Server\n");
    InstallBS bs = new InstallBS();
    // The step is called without run(), so the instance is given the shared InstallLogger by hand.
    Field logger = InstallBS.class.getDeclaredField("logger");
    logger.setAccessible(true);
    logger.set(bs, InstallLogger.getInstance());
    // installProp is read back as the instance's own Properties object, so values set on it are
    // the ones the step sees.
    Field props = InstallBS.class.getDeclaredField("installProp");
    props.setAccessible(true);
    ((Properties) props.get(bs)).setProperty("install.updateWebLogicScript", "true");
    ((Properties) props.get(bs)).setProperty("install.webLogicScriptPath", script.getPath());
    Method setupWlRunScript = InstallBS.class.getDeclaredMethod("setupWlRunScript");
    setupWlRunScript.setAccessible(true);

    // The step's Boolean result must be true, and the script on disk must now hold the rewritten
    // java line.
    assertTrue((Boolean) setupWlRunScript.invoke(bs));
    assertTrue(AntBuild.read(script).contains("java -classpath ${AUTOMATION_ENGINE_CLASS_PATH}"));
  }
}
