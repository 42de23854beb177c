/*
 * Rebuilds the Labels input as a list of LabelItem entries, each pairing an element selector with
 * a label. initializeInputs looks up the inputs into defs and must run before any change handling,
 * since showHide and refreshElementList read those fields. A change to UseFilter, Container or
 * Refresh triggers the rebuild, which collects selectors either from every page reference or from
 * one chosen container.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A coordinator for Page Editor support.
 */
public class PageAutomationLabelsCoordinator extends WebAppBaseCoordinator {
	
	/**
	 * Called to initialize the UI on the web app.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
		defs.useFilter = context.findInputDefinition("UseFilter");
		defs.container = context.findInputDefinition("Container");
		defs.refresh = context.findInputDefinition("Refresh");
		defs.labels = context.findInputDefinition("Labels");

		if (isNewBuilderCall) {
			// Only a new builder call defaults the filter off; an existing call keeps its saved
			// value.
			defs.useFilter.setBoolean(false);
		}

		showHide();

		return null;
	}

	/**
	 * Called when an input def's value has changed by the user.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition input) {
		if (input == defs.useFilter) {
			showHide();
			// Turning the filter off rebuilds at once from all page references; turning it on
			// waits for a Container change or Refresh.
			if (!defs.useFilter.getBoolean()) {
				refreshElementList();
			}
			return true;
		} else
		if (input == defs.refresh || input == defs.container) {
			refreshElementList();
			return true;
		} else {
			// Other inputs, such as Name or Labels, are not handled here.
			return false;
		}
	}

	private void showHide() {
		boolean useFilter = defs.useFilter.getBoolean();
		defs.container.setVisible(useFilter);
	}

	private void refreshElementList() {
		//  This actually does most of the work.
		IXml labelData = defs.labels.getXml();
		if (labelData == null) {
			labelData = XmlUtil.create("Labels");
		}
		// Labels already entered are kept by selector, so a rebuild does not overwrite them.
		Map existingLabels = PageAutomationLabelsBuilder.makeLabelMap(labelData);
		AutomationHelper helper = new AutomationHelper(getWebApp());

		Collection containers;
		String pfx;
		if (defs.useFilter.getBoolean()) {
			containers = new ArrayList();
			String fieldName = defs.container.getString();
			if (fieldName == null || fieldName.length() == 0) {
				// An empty or missing container name, or a non-container element, returns before
				// the existing labels are cleared.
				return;
			}
			Element element = helper.findElement(fieldName);
			if (!(element instanceof Container)) {
				return;
			}
			containers.add(element);
			// The prefix runs up to the last '/', else the last ']'; for "a/b", iEnd is 1 and pfx
			// is "a/", and with neither character pfx is "".
			int iEnd = fieldName.lastIndexOf('/');
			if (iEnd < 0) {
				iEnd = fieldName.lastIndexOf(']');
			}
			pfx = fieldName.substring(0, iEnd + 1);
		} else {
			pfx = "";
			containers = helper.getPageReferences();
		}

		labelData.removeChildren();
		List selectors = new ArrayList();
		for (Iterator i = containers.iterator(); i.hasNext();) {
			Element el = (Element)i.next();
			el.addElementNames(selectors, pfx, false);
		}

		for (Iterator i = selectors.iterator(); i.hasNext();) {
			String selector = (String)i.next();
			Element el = helper.findElement(selector);
			// Selectors that no longer resolve to an element get no LabelItem.
			if (el == null) {
				continue;
			}
			IXml item = labelData.addChildElement("LabelItem");
			item.setText("Element", selector);
			String label = (String)existingLabels.get(selector);
			if (label == null) {
				// New selectors start with the element's untranslated label.
				label = el.getUntranslatedLabel();
			}
			item.setText("Label", label);
		}

		defs.labels.setXml(labelData);
	}

	/** An object containing all the inputdefs for the coordinator. For easy
		access. */
	InputDefinitions defs = new InputDefinitions();

	/** An object containing all the inputdefs for the coordinator. For easy
		access. */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition useFilter;
		DynamicBuilderInputDefinition container;
		DynamicBuilderInputDefinition refresh;
		DynamicBuilderInputDefinition labels;
	}
}
