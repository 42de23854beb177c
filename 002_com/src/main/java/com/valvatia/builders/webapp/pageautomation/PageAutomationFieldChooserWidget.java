/*
 * Editor widget that fills a tree chooser with the field names AutomationHelper reports for the
 * WebApp of the widget's context. Both initialize and every useArgument call rebuild the tree,
 * optionally limited to containers.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.uitools.widgets.BTextFieldChooser;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.webapp.WebApp;

import java.util.List;

public class PageAutomationFieldChooserWidget extends BTextFieldChooser {
	/**
	 * Defaults to false. It is set only by the ContainersOnly argument and is passed to
	 * getAllFields on each rebuild.
	 */
	boolean containersOnly = false;
	
	public PageAutomationFieldChooserWidget() {
		super("com/valvatia/images/modelchooser.gif",true,"Click to choose a Data Page Field");
		textNodeSeparator="/";
	}

	protected void initialize() {
		super.initialize();
		chooser.setTitle("Data Page Field Chooser");
		chooser.initialize(null);
		updatePAFieldChooser();
	}

	protected void useArgument(String name, Object value) {
		if ("ContainersOnly".equalsIgnoreCase(name)) {
			containersOnly = WidgetUtil.getBoolean(value,false);
		}
		// Runs for every argument name, so the tree is rebuilt even when the argument is not
		// ContainersOnly.
		updatePAFieldChooser();
	}


	protected void updatePAFieldChooser() {
		chooser.setSortLevels(false);
		chooser.setDirectoriesFirst(true);
		WebApp webApp = WidgetUtil.getWebApp(context);
		AutomationHelper helper = new AutomationHelper(webApp);
		List elementNames = helper.getAllFields(containersOnly);
		Object[] data = elementNames.toArray();
		chooser.updateTreeData(data);
	}
}
