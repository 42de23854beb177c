/*
 * Exercises the designer side of models against the source tree's WEB-INF: the wizards the New
 * Model dialog lists and how ModelGenerator fills a wizard's base model, where FileModelManager
 * saves a model, and how new or reopened builder calls come up in
 * BuilderEditorCoordinatorController. Most tests follow one path: fetch a BuilderDef from
 * BuilderManager, create a call on an XmlSourceModel, and make dynamic copies of the input
 * definitions against the call's inputs. They then call createCoordinatorInstance and
 * initializeInputs, where null means no error. Tests that write into the source tree delete what
 * they wrote at the end, and the skip-save test resets its flag in finally.
 */
package com.valvatia.factory.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenerationManager;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.factory.model.implementation.MultiPathExternalModelPropertiesStorage;
import com.valvatia.factory.model.implementation.XmlSourceModel;
import com.valvatia.generation.implementation.BaseGenContainer;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;

public class ModelWizardTest {

	@Test
	public void aFirstScanOfARootOnOneThreadLeavesOtherThreadsSavingModelProperties() throws Exception {
		// what the multi-path model manager sets while it scans a newly used root
		MultiPathExternalModelPropertiesStorage.setSkipSave(true);
		try {
			// isSkipSave is read on a new thread and must be false there while this thread has it
			// set, which shows the flag is held per thread.
			FutureTask<Boolean> other = new FutureTask<Boolean>(MultiPathExternalModelPropertiesStorage::isSkipSave);
			new Thread(other).start();
			assertFalse(other.get());
		} finally {
			// Cleared in finally so a failed assertion cannot leave saves skipped for later work
			// on this thread.
			MultiPathExternalModelPropertiesStorage.setSkipSave(false);
		}
	}

	@Test
	public void theNewModelWizardListsTheSimpleModelWizardWhoseBaseModelTakesItsInputs() {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		// what the designer's New Model wizard lists (domain WebApp with the wizard suffix)
		BuilderDef wizard = null;
		// The loop keeps only the last definition the iterator yields; the assertion holds only if
		// that one is SimpleModelWizard.
		for (Iterator i = BuilderManager.getManager().getBuilderDefs("WebApp_Wizard"); i.hasNext();)
			wizard = (BuilderDef) i.next();
		assertEquals("com.valvatia.wizards.webapp.SimpleModelWizard", wizard.getID());
		// the builder call editor's groups come from the base definition
		assertNotNull(wizard.getGroupDefinitons().get("Properties"));

		// Keys carry the name of the base model call they belong to as a prefix (Text_, Page_).
		// The Text call's Text input ends up holding the LittleText value.
		Map inputs = new HashMap();
		inputs.put("Text_LittleText", "Good morning");
		inputs.put("Text_BuilderCallEnabled", "true");
		// processModel changes the model it is given, so it gets a clone of the loaded base model;
		// the second run below loads and clones again rather than reusing the first result.
		SourceModel model = (SourceModel) SourceModelManager.getManager().load(wizard.getBuilderDataString("BaseModel")).clone();
		new ModelGenerator().processModel(model, inputs, "SimpleModel", null, null);
		List calls = model.getBuilderCallList();
		// With the text call enabled there are three calls, and the text call sits at index 1.
		assertEquals(3, calls.size());
		assertEquals("Good morning", ((BuilderCall) calls.get(1)).getBuilderInputs().getString("Text", null));

		// a full page of HTML: the coordinator turns the text call off, and it leaves the model
		inputs.put("Text_BuilderCallEnabled", "false");
		inputs.put("Page_PageData", "<html><body>Mine</body></html>");
		model = (SourceModel) SourceModelManager.getManager().load(wizard.getBuilderDataString("BaseModel")).clone();
		new ModelGenerator().processModel(model, inputs, "SimpleModel", null, null);
		calls = model.getBuilderCallList();
		assertEquals(2, calls.size());
		assertEquals("<html><body>Mine</body></html>", ((BuilderCall) calls.get(0)).getBuilderInputs().getString("PageData", null));
		// the model store notes the versions of the models it loaded: none of the source tree's
		new File("src/main/webapp/WEB-INF/models/ExternalModelProperties.xml").delete();
	}

	@Test
	public void theDesignerSavesAModelToTheFileItNamesUnderTheModelsRoot() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		// A fresh temporary directory is used as the models root.
		File root = java.nio.file.Files.createTempDirectory("models").toFile();
		BSConfig.ValueOverride before = BSConfig.getValueOverride();
		// Returns the temporary path for the models path key and null for every other key.
		BSConfig.setValueOverride(new BSConfig.ValueOverride() {
			public String getProperty(String key) {
				return key.equals("valvatia.location.models.path") ? root.getPath() : null;
			}
		});
		FileModelManager manager;
		try {
			// The override is in place only while the manager is constructed; finally restores the
			// previous override even if the constructor throws.
			manager = new FileModelManager();
		} finally {
			BSConfig.setValueOverride(before);
		}
		// a model opened as "a", saved by the designer to copies/b.model
		File dest = new File(root, "copies/b.model");
		// The model is named a, yet the path given to backDoorSave decides the file:
		// copies/b.model is written, its copies folder with it, and no a.model appears.
		manager.backDoorSave(dest.getPath(), new XmlSourceModel(manager.createEmptyModel(), "a"));
		assertTrue(dest.exists());
		assertFalse(new File(root, "a.model").exists());
		FileUtils.deleteDirectory(root);
	}

	@Test
	public void aServiceOperationAddedInTheDesignerStartsWithItsDefinitionsInitialValues() {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		// the designer's new call: the model makes it from the definition
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.ServiceOperationBuilder");
		// A call created from the definition already holds the definition's initial values before
		// any editor runs.
		BuilderInputs inputs = new XmlSourceModel(null).createBuilderCall(def).getBuilderInputs();
		assertEquals("FromOperation", inputs.getString("InputStructureHandling", null));
		assertEquals("FromOperation", inputs.getString("ResultStructureHandling", null));
		// The default true would come back if the input had no value, so false shows that the
		// initial value was applied.
		assertFalse(inputs.getBoolean("InputAllowStructureEdit", true));
		// an XML initial value comes as XML
		def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.SqlDataServicesBuilder");
		inputs = new XmlSourceModel(null).createBuilderCall(def).getBuilderInputs();
		// The initial value of OperationsToCreate comes back as XML, whose Search child holds the
		// text false.
		assertEquals("false", inputs.getXml("OperationsToCreate", null).getText("Search"));
	}

	@Test
	public void theDesignerOpensNewCallsWhoseCoordinatorsLookUpTheirInputs() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		XmlSourceModel model = new XmlSourceModel(null);
		// each coordinator sets the visibility of inputs it looks up (Refresh Page, Rows Per Page,
		// the validation methods) and reads its editors' arguments (the post-action behaviours,
		// the transform's source editors, the style pickers): its definition holds them
		for (String id : new String[] {"AJAXRegionBuilder", "client.ClientViewAndFormBuilder", "ButtonBuilder",
				"transform.TransformCombineBuilder", "Style", "EJBCallBuilder"}) {
			BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp." + id);
			BuilderCall call = model.createBuilderCall(def);
			List defs = new ArrayList();
			for (Object inputDef : def.getInputDefinitons())
				defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
			BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(new BaseGenContainer(model, true), call, defs, true, null);
			// The id serves as the assertion message, so a failure names the builder.
			assertTrue(id, editor.createCoordinatorInstance());
			assertNull(id, editor.initializeInputs(true));
		}
	}

	@Test
	public void newAndReopenedCallsFindTheEditorsAndLabelsTheirCoordinatorsFill() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		XmlSourceModel model = new XmlSourceModel(null);
		// Schema Field Modifier fills the Base choices of its field table from the base data definitions file that it
		// starts with; Unique Client Side ID fills its repeated-region label when a saved call opens
		for (String id : new String[] {"SchemaFieldModifierBuilder", "UniqueClientSideIDBuilder"}) {
			BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp." + id);
			BuilderCall call = model.createBuilderCall(def);
			// Both passes share one call. isNew goes to the constructor and to initializeInputs
			// alike, so the second pass opens it as a saved call.
			for (boolean isNew : new boolean[] { true, false }) {
				List defs = new ArrayList();
				for (Object inputDef : def.getInputDefinitons())
					defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
				BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(new BaseGenContainer(model, true), call, defs, isNew, null);
				assertTrue(id, editor.createCoordinatorInstance());
				assertNull(id, editor.initializeInputs(isNew));
			}
		}
	}

	@Test
	public void newTableColumnAndSqlToXmlSchemaCallsOfferTheirChoicesAsLists() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		XmlSourceModel model = new XmlSourceModel(null);
		// The definition alone, with no editor, already names the ComboBox editor and its
		// comma-separated ListData.
		BuilderInputDefinition cellType = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.TableColumnBuilder").getInputDefinition("HeaderCellType");
		assertEquals("com.valvatia.widget.ComboBox", ((XmlBuilderInputDefinition) cellType).getEditorClassName());
		assertEquals("Text,Link,Button,Image,Image Button", cellType.getArguments().get("ListData"));
		// a model with a data source: choosing a single statement shows its data source variables
		BuilderCall source = model.createBuilderCall(BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.SqlDataSourceBuilder"));
		source.getBuilderInputs().setString("Name", "db");
		model.getBuilderCallList().add(source);
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.SqlToXmlSchemaBuilder");
		BuilderCall call = model.createBuilderCall(def);
		List defs = new ArrayList();
		for (Object inputDef : def.getInputDefinitons())
			defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
		// Here the container comes from GenerationManager.generate rather than a bare
		// BaseGenContainer, so the editor sees the data source the generated model defines. This
		// generation writes under WEB-INF/work, which is removed at the end.
		BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(GenerationManager.generate(model, null, true), call, defs, true, null);
		assertTrue(editor.createCoordinatorInstance());
		assertNull(editor.initializeInputs(true));
		assertEquals("IndividualSqlStatement,StepWithinASqlTransaction", editor.findInputDefinition("StatementType").getArguments().get("ListData"));
		editor.findInputDefinition("StatementType").setString("IndividualSqlStatement");
		// After setString, processInputChange lets the coordinator show SqlDataSource and fill its
		// list with the model's data source names, here only db.
		editor.processInputChange(editor.findInputDefinition("StatementType"));
		DynamicBuilderInputDefinition dataSource = editor.findInputDefinition("SqlDataSource");
		assertTrue(dataSource.isVisible());
		assertEquals("com.valvatia.widget.ComboBox", dataSource.getEditorClassName());
		assertEquals(Arrays.asList("db"), dataSource.getArguments().get("listDataObject"));
		// the design-time generation writes the model's methods class: none in the source tree
		FileUtils.deleteDirectory(new File("src/main/webapp/WEB-INF/work"));
	}

	@Test
	public void aNewActionListsArgumentsAreATableWhoseTypeColumnOffersItsTypes() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
		XmlSourceModel model = new XmlSourceModel(null);
		BuilderDef def = BuilderManager.getManager().getBuilderDef("com.valvatia.builders.webapp.ActionListBuilder");
		BuilderCall call = model.createBuilderCall(def);
		List defs = new ArrayList();
		for (Object inputDef : def.getInputDefinitons())
			defs.add(((BuilderInputDefinition) inputDef).makeDynamicCopy(call.getBuilderInputs()));
		BuilderEditorCoordinatorController editor = new BuilderEditorCoordinatorController(new BaseGenContainer(model, true), call, defs, true, null);
		assertTrue(editor.createCoordinatorInstance());
		assertNull(editor.initializeInputs(true));
		// the designer's table: rows Argument with Name and Type, the Type cell a list of the types
		DynamicBuilderInputDefinition arguments = null;
		// defs holds the very copies handed to the editor, so the Arguments found here carries
		// what the coordinator set on it.
		for (Object input : defs)
			if (((DynamicBuilderInputDefinition) input).getName().equals("Arguments"))
				arguments = (DynamicBuilderInputDefinition) input;
		assertEquals("com.valvatia.designer.builders.widgets.ListWidget", arguments.getEditorClassName());
		Map args = arguments.getArguments();
		assertEquals("Argument", args.get("rowTag"));
		assertEquals("Name,Type", args.get("columnTags"));
		// cellEditors holds one child per column of columnTags (Name, Type); the second child is
		// the Type column's editor, with its listData argument.
		IXml type = ((IXml) args.get("cellEditors")).getFirstChildElement().getNextSiblingElement();
		assertEquals("String,IXml,Object,boolean,byte,char,double,float,int,long,short", type.getText("Argument[@name='listData']"));
	}
}
