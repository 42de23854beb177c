/*
 * Drives the accessibility builder's editor. It keeps the ExcludePages list filled with the web
 * app's page names. When UpdateIssues changes, it runs the accessibility analysis and stores the
 * found and fixed issues back into their inputs.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.AccessibilityBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.Iterator;

public class AccessibilityCoordinator extends WebAppBaseCoordinator {
	static class InputDefinitions {
	    DynamicBuilderInputDefinition name;
	    DynamicBuilderInputDefinition excludePages;
	    DynamicBuilderInputDefinition updateIssues;
	    DynamicBuilderInputDefinition issues;
	    DynamicBuilderInputDefinition fixedIssues;
	}
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
        defs.excludePages = context.findInputDefinition("ExcludePages");
        defs.updateIssues = context.findInputDefinition("UpdateIssues");
        defs.issues = context.findInputDefinition("Issues");
        defs.fixedIssues = context.findInputDefinition("FixedIssues");
        updatePages();
        return null;
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition i) {
		// The page list is rebuilt on every input change, so it reflects the web app's current
		// pages each time.
		updatePages();
		if (i == defs.updateIssues) {
			IXml pages = defs.excludePages.getXml();
			IXml issues = defs.issues.getXml();
			if (issues == null) {
				// A missing issues input starts from an empty Issues root so analyze always gets a
				// document to fill; fixedIssues is handled the same way.
				issues = XmlUtil.create("Issues");
			}
			IXml fixedIssues = defs.fixedIssues.getXml();
			if (fixedIssues == null) {
				fixedIssues = XmlUtil.create("Issues");
			}
			AccessibilityBuilder.analyze(getWebApp(), pages, issues, fixedIssues);
			defs.issues.setXml(issues);
			defs.fixedIssues.setXml(fixedIssues);
		}
		return true;
	}
	
	private void updatePages() {
		Iterator<Page> pages = getWebApp().getPages();
		StringBuffer b = new StringBuffer();
		String spacer = "";
		Page page = null;
		// The loop ends when next() yields null, not by checking hasNext().
		while ((page = pages.next()) != null) {
			String pageName = page.getName();
			if (AccessibilityBuilder.alwaysExcludedPageName(pageName)) {
				continue;
			}
			b.append(spacer);
			b.append(pageName);
			spacer = ",";
		}
		// Pages A, B and C with B always excluded yield the list data "A,C".
		defs.excludePages.setArgument("ListData", b.toString());
	}

	public void terminate() {	// store the issues XML back into its input
        IXml xml = defs.issues.getXml();
		defs.issues.setXml(xml);
	}
}
