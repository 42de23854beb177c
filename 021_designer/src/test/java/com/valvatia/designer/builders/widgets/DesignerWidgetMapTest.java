/*
 * Checks that WidgetFactory.getClassForID maps widget and editor ids to the designer's SWT widget
 * classes. Both tests set the valvatia.rootDirectory system property to the runtime module's
 * WEB-INF, resolved against the working directory, so they depend on running beside that module.
 * The first test asserts fixed ids. The second writes a builder definition from a template with
 * BuilderDefGenerator, adding four inputs named after their base types. It then reads the
 * InputDefinitions element back and checks the editor class of each definition in order.
 */
package com.valvatia.designer.builders.widgets;

import static org.junit.Assert.assertEquals;

import com.valvatia.builderutilities.BaseBuilderClassGenerator;
import com.valvatia.builderutilities.BuilderDefGenerator;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlEditorUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DesignerWidgetMapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theWidgetIdsThatCoordinatorsNameLoadTheirSwtWidgets() {
		// the designer points the runtime at the project's WEB-INF
		System.setProperty("valvatia.rootDirectory", new File("../runtime/src/main/webapp/WEB-INF").getAbsolutePath());
		// as the ActionBuilderCoordinator and TransformSortCoordinator name their input editors
		assertEquals(ComboWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.ComboBox"));
		// IndirectValue and the runtime's BIndirectValue both map to ReferenceWidget.
		assertEquals(ReferenceWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.IndirectValue"));
		assertEquals(MethodWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.MethodEditor"));
		// the runtime's editor class that BaseHTMLCoordinator sets, and the cell editor names of Attribute Setter and Style
		assertEquals(ReferenceWidget.class, WidgetFactory.getClassForID("com.valvatia.editor.uitools.widgets.BIndirectValue"));
		// The cell editor name is a short id, not a class name.
		assertEquals(ControlPicker.class, WidgetFactory.getClassForID("control.picker"));
		assertEquals(TextFieldWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.StyleClassChooser"));
		// the editor of an input whose builder definition names none
		assertEquals(TextFieldWidget.class, WidgetFactory.getClassForID("com.valvatia.ide.edittools.TextWidget"));
	}

	@Test
	public void theInputsOfABuilderMadeByBuilderSkeletonOpenWithTheWidgetsOfTheirTypes() throws Exception {
		System.setProperty("valvatia.rootDirectory", new File("../runtime/src/main/webapp/WEB-INF").getAbsolutePath());
		// the definition Builder Skeleton writes for inputs of these types (their Base, as its coordinator sets it)
		String[] bases = { "Base.StringData", "Base.BooleanData", "Base.ComboBox", "WebAppBase.PageLocation" };
		List inputs = new ArrayList();
		for (String base : bases) {
			BaseBuilderClassGenerator.InputData input = new BaseBuilderClassGenerator.InputData();
			// The input name is the part after the dot; for example, "Base.StringData" gives name
			// "StringData" and base "com.valvatia.core.Base.StringData".
			input.name = base.substring(base.indexOf('.') + 1);
			input.base = "com.valvatia.core." + base;
			inputs.add(input);
		}
		BuilderDefGenerator generator = new BuilderDefGenerator(new File(tmp.getRoot(), "Made.bdef"));
		generator.readDocument(new File("../runtime/src/main/webapp/WEB-INF/factory/xml_templates/builder_creation/webapp_template.bdef"));
		// Only inputs are added; the other two arguments are empty lists.
		generator.addBuilderInputs(inputs, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
		generator.write();

		IXml definitions = XmlUtil.parseXml(new FileReader(generator.getOutputFile())).findElement("InputDefinitions");
		Class[] widgets = { TextFieldWidget.class, CheckBoxWidget.class, ComboWidget.class, PageLocationWidget.class };
		int i = 0;
		// Pairs the i-th child element with bases[i] and widgets[i]. The message bases[i] is
		// evaluated before widgets[i++], so both use the same index.
		for (IXml definition = definitions.getFirstChildElement(); definition != null; definition = definition.getNextSiblingElement())
			assertEquals(bases[i], widgets[i++], WidgetFactory.getClassForID(XmlEditorUtil.getJavaClass(new XmlBuilderInputDefinition(definition, null).getEditorNode())));
		// Without this check, fewer than four definitions would let the loop pass; it proves
		// exactly four were read.
		assertEquals(4, i);
	}
}
