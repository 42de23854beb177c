/*
 * Copies the config and builders folders of the source WEB-INF into a temporary WEB-INF, adds an
 * empty logs folder, and points valvatia.rootDirectory there, so writes land in the copy. Two
 * tests open a builder call as the designer does: they create a call from the BuilderDef and make
 * dynamic copies of its input definitions against the call's inputs. They then build a
 * BuilderEditorCoordinatorController over a BaseGenContainer and call createCoordinatorInstance
 * and initializeInputs, which returns null when no error is reported. The third test writes
 * install.properties, runs InstallBS's private setupClusterProps by reflection, and reloads
 * BSConfig to read the class path that step wrote.
 */
package com.valvatia.builders.webapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valvatia.BSConfig;
import com.valvatia.anttasks.AntBuild;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.implementation.BaseGenContainer;
import com.valvatia.install.InstallBS;

/**
 * Off a server, in a copy of WEB-INF: the designer's new Sql Data Services call in its coordinator, and the class
 * path that the installer writes for the methods compile.
 */
public class BuilderPathFaultsTest {

	/**
	 * As a ClassRule, JUnit creates one temporary folder for the whole class and deletes it after
	 * the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File root;

	@BeforeClass
	public static void copy() throws Exception {
		root = new File(tmp.getRoot(), "WEB-INF");
		for (String dir : new String[] { "config", "builders" })
			FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF", dir), new File(root, dir));
		new File(root, "logs").mkdirs();
		// Set after the copy is in place, so every later read goes to the copied files.
		System.setProperty("valvatia.rootDirectory", root.getPath());
	}

	/** Added, named people and reopened, the call initialises its inputs with no error. */
	@Test
	public void sqlDataServicesInitialisesAndReopensInItsCoordinator() throws Exception {
		XmlSourceModel model = new XmlSourceModel(null);
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.SqlDataServicesBuilder");
		BuilderCall call = model.createBuilderCall(def);
		// The first pass opens the call as new. The second, after Name has been set, opens it as a
		// saved call and must also initialise without error.
		for (boolean isNew : new boolean[] { true, false }) {
			List defs = new ArrayList();
			for (Object inputDef : def.getInputDefinitons())
				defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
			BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(new BaseGenContainer(model, true), call, defs, true, null);
			assertTrue(editor.createCoordinatorInstance());
			assertNull(editor.initializeInputs(isNew));
			call.getBuilderInputs().setString("Name", "people");
		}
	}

	/** In the designer's editor a new Builder Skeleton made a Control builder takes the control gen handler and a PageLocation input. */
	@Test
	public void builderSkeletonOfTypeControlTakesTheControlGenHandler() throws Exception {
		XmlSourceModel model = new XmlSourceModel(null);
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder");
		BuilderCall call = model.createBuilderCall(def);
		List defs = new ArrayList();
		for (Object inputDef : def.getInputDefinitons())
			defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
		BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(new BaseGenContainer(model, true), call, defs, true, null);
		assertTrue(editor.createCoordinatorInstance());
		assertNull(editor.initializeInputs(true));
		// Setting the value alone is not enough; processInputChange lets the coordinator react and
		// fill GenHandlerClassName and the Inputs table checked below.
		editor.findInputDefinition("BuilderType").setString("Control");
		editor.processInputChange(editor.findInputDefinition("BuilderType"));
		assertEquals("com.valvatia.builders.webapp.foundation.WebAppControlGenHandler", editor.findInputDefinition("GenHandlerClassName").getString());
		assertTrue(editor.findInputDefinition("Inputs").getXml().toString().contains("<Name>PageLocation</Name>"));
	}

	/** The licensed step of the install that writes cluster.properties: its class path is the one the compile reads. */
	@Test
	public void classPathOfTheInstallIsTheMethodsClassPath() throws Exception {
		// The copied install.properties is overwritten with just these two settings before the
		// install step runs.
		AntBuild.write(new File(root, "config/install.properties"), "install.factoryType=Development\nserver.http.port=18709\n");
		// setupClusterProps is private, so it is looked up and made accessible by reflection.
		Method setupClusterProps = InstallBS.class.getDeclaredMethod("setupClusterProps");
		setupClusterProps.setAccessible(true);

		setupClusterProps.invoke(new InstallBS());
		// Reloading lets BSConfig read what the install step has just written.
		BSConfig.reloadProperties();

		// The copied root's javacLibs/servlet.jar followed by the platform path separator, so it
		// must be the first class-path entry.
		String installed = root.getPath() + "/javacLibs/servlet.jar" + File.pathSeparator;
		assertTrue(BSConfig.getProperty("valvatia.methods.classPath"), BSConfig.getProperty("valvatia.methods.classPath").startsWith(installed));
	}
}
