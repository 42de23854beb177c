package com.valvatia.designer.builders.widgets;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class DesignerWidgetMapTest {

	@Test
	public void theWidgetIdsThatCoordinatorsNameLoadTheirSwtWidgets() {
		// the designer points the runtime at the project's WEB-INF
		System.setProperty("valvatia.rootDirectory", new File("../runtime/src/main/webapp/WEB-INF").getAbsolutePath());
		// as the ActionBuilderCoordinator and TransformSortCoordinator name their input editors
		assertEquals(ComboWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.ComboBox"));
		assertEquals(ReferenceWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.IndirectValue"));
		assertEquals(MethodWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.MethodEditor"));
		// the runtime's editor class that BaseHTMLCoordinator sets, and the cell editor names of Attribute Setter and Style
		assertEquals(ReferenceWidget.class, WidgetFactory.getClassForID("com.valvatia.editor.uitools.widgets.BIndirectValue"));
		assertEquals(ControlPicker.class, WidgetFactory.getClassForID("control.picker"));
		assertEquals(TextFieldWidget.class, WidgetFactory.getClassForID("com.valvatia.widget.StyleClassChooser"));
		// the editor of an input whose builder definition names none
		assertEquals(TextFieldWidget.class, WidgetFactory.getClassForID("com.valvatia.ide.edittools.TextWidget"));
	}
}
