/*
 * Decides which inputs of a progress indicator builder are visible, mainly from UseTheme, and
 * fills the EventPrefix choice list. initializeInputs looks up the inputs, loads the event
 * prefixes and applies visibility. processInputChange reloads the prefixes on every change and
 * reapplies visibility only for ImageStyle, DisplayMode, Selection and UseTheme. showHide walks
 * every builder input rather than a fixed list, so inputs not named here follow UseTheme.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.DojoProgressIndicatorBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DojoProgressIndicatorCoordinator extends WebAppBaseCoordinator {
	InputDefinitions defs = new InputDefinitions();
	
	/**
	 * Inputs that showHide never touches; the set is shared by all instances and built once in the
	 * static block.
	 */
	private static Set<String> alwaysVisibleFields;
	static {
		Set<String> set = new HashSet<String>();
		set.add("Name");
		set.add("UseTheme");
		set.add("Selection");
		set.add("BuilderCallCategory");
		set.add("BuilderCallComment");
		set.add("BuilderCallEnabled");
		alwaysVisibleFields = set;
	}

	public String initializeInputs(boolean actionChanged) {
		defs.name = context.findInputDefinition("Name");
		defs.message = context.findInputDefinition("Message");
		defs.imageStyle = context.findInputDefinition("ImageStyle");
		defs.image = context.findInputDefinition("Image");
		defs.displayMode = context.findInputDefinition("DisplayMode");
		defs.displayLocation = context.findInputDefinition("DisplayLocation");
		defs.basePage = context.findInputDefinition("BasePage");
		defs.selection = context.findInputDefinition("Selection");
		defs.eventPrefix = context.findInputDefinition("EventPrefix");
		defs.useTheme = context.findInputDefinition("UseTheme");

		populateEventPrefixes();
		
		showHide();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		// Runs before the check, so even a change this method does not handle reloads the prefix
		// list.
		populateEventPrefixes();
		
		if (which == defs.imageStyle
			|| which == defs.displayMode
			|| which == defs.selection
			|| which == defs.useTheme) {
			showHide();
		}
		else {
			return false;
		}
		return true;
	}
	
	private void showHide() {
		boolean useTheme = defs.useTheme.getBoolean();
		
		// Each input outside the always-visible set is decided here; any input without its own
		// case is hidden whenever UseTheme is on.
		for (DynamicBuilderInputDefinition input : (List<DynamicBuilderInputDefinition>) (List) builderInputDefs) {
			if (alwaysVisibleFields.contains(input.getName())) {
				// do nothing
			} else {
				if (input == defs.image) {
					String value = defs.imageStyle.getString();
					defs.image.setVisible(!useTheme && !StringUtil.isEmpty(value) && value.equals("Custom"));
				} else if (input == defs.displayLocation) {
					String value = defs.displayMode.getString();
					defs.displayLocation.setVisible(!useTheme && !StringUtil.isEmpty(value) && value.equals("SpecificLocation"));
				} else if (input == defs.eventPrefix) {
					String value = defs.selection.getString();
					defs.eventPrefix.setVisible(!StringUtil.isEmpty(value) && !value.equals("AllRequests"));
				} else {
					input.setVisible(!useTheme);
				}
			}
		}
	}
	
	private void populateEventPrefixes() {
		List prefixes = DojoProgressIndicatorBuilder.getAjaxLoadEventPrefixes(getWebApp());
		// A null list leaves the current choices and value untouched.
		if(prefixes == null) return;
		defs.eventPrefix.setArgument("ListDataObject", prefixes);
		// An empty EventPrefix defaults to the first prefix; a value already set is kept even if
		// it is not in the new list.
		if (prefixes.size() > 0 && StringUtil.isEmpty(defs.eventPrefix.getString())) {
			defs.eventPrefix.setString((String)prefixes.get(0));
		}
	}
	
	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition name;
		com.valvatia.generation.DynamicBuilderInputDefinition message;
		com.valvatia.generation.DynamicBuilderInputDefinition imageStyle;
		com.valvatia.generation.DynamicBuilderInputDefinition image;
		com.valvatia.generation.DynamicBuilderInputDefinition displayMode;
		com.valvatia.generation.DynamicBuilderInputDefinition displayLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition basePage;
		com.valvatia.generation.DynamicBuilderInputDefinition selection;
		com.valvatia.generation.DynamicBuilderInputDefinition eventPrefix;
		com.valvatia.generation.DynamicBuilderInputDefinition useTheme;
	}

}
