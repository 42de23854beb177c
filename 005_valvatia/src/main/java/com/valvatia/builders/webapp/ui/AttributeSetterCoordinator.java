/*
 * Drives the editor for an attribute-setting builder, switching between a single-attribute form
 * and a multi-attribute table and keeping their inputs consistent. initializeInputs resolves the
 * input definitions into defs, which the other methods read, so it has to run first; it also
 * points the table's page picker at the saved page name. processInputChange reacts to the type
 * selector and the page name, turning a single-mode page location and attribute list into table
 * rows when switching to Multiple. terminate derives a page location from the first table row when
 * the type is Multiple.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.AttributeSetterBuilder;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AttributeSetterCoordinator extends WebAppBaseCoordinator {

	/**
	 * Path inside the cellEditors XML to the page argument of the page-picker editor; its text is
	 * set to the chosen page name whenever the type or page name changes.
	 */
	private static final String PAGE_TAG_ATTRIBUTE = "Editors/Editor[@JavaClass=control.picker]/Argument[@name=page]/";
	public static interface Constants extends AttributeSetter.BuilderStaticValues {}

	/**
	 * Holders for the builder inputs, filled by name in initializeInputs; a name the context does
	 * not define leaves its field null.
	 */
	public static class InputDefinitions {
		DynamicBuilderInputDefinition attributeName;
		DynamicBuilderInputDefinition typeDef;
		DynamicBuilderInputDefinition attributeValue;
		DynamicBuilderInputDefinition attributes;
		DynamicBuilderInputDefinition pageLocation;
		DynamicBuilderInputDefinition seperator;
		DynamicBuilderInputDefinition handleExisting;
		DynamicBuilderInputDefinition handleMissingValue;
		DynamicBuilderInputDefinition newTag;
		DynamicBuilderInputDefinition pageName;
		DynamicBuilderInputDefinition multiAttributes;
	}

	InputDefinitions defs;
	/**
	 * Page name the table rows were built for; a page-name change is compared against it to decide
	 * whether to discard the rows.
	 */
	private String lastPage;
	public AttributeSetterCoordinator() {
		defs = new InputDefinitions();
	}

	public String initializeInputs(boolean isNewBuilderCall) {

		defs.attributes = context.findInputDefinition("Attributes");
		defs.attributeName = context.findInputDefinition("AttributeName");
		defs.attributeValue = context.findInputDefinition("AttributeValue");
		defs.handleExisting = context.findInputDefinition("HandleExisting");
		defs.handleMissingValue = context.findInputDefinition("HandleMissingValue");
		defs.multiAttributes = context.findInputDefinition("MultiAttributes");
		defs.newTag = context.findInputDefinition("NewTag");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.pageName = context.findInputDefinition("PageName");
		defs.seperator = context.findInputDefinition("Separator");
		defs.typeDef = context.findInputDefinition("TypeSelector");

		// Point the attribute cell editor's page picker at the current page
		Map args = ((XmlBuilderInputDefinition)defs.multiAttributes).getArguments();
		IXml ed = (IXml) args.get("cellEditors");
		IXml page = ed.findElement(PAGE_TAG_ATTRIBUTE);
		lastPage = defs.pageName.getString();
		if (page != null) {
			page.setText(lastPage);
			defs.multiAttributes.setArgument("cellEditors", ed);
		}

		// New builders start in Multiple mode with a " ; " separator; existing ones fall back to
		// Single only when no type was saved.
		if (isNewBuilderCall) {
			defs.seperator.setString(" ; ");
			defs.typeDef.setString("Multiple");
			showInputs(defs.typeDef.getString());
		} else {
			// If no type is set yet, then set the type to single
			String type = defs.typeDef.getString();
			if (type == null || type.length() == 0) {
				defs.typeDef.setString("Single");
			}
			showInputs(defs.typeDef.getString());
			// A leftover single name/value pair is recorded under Name and Value on a new
			// Attribute entry, then both inputs are cleared so the next initialization does not
			// append it again; if either is empty nothing is moved.
			if (defs.attributeName == null  || defs.attributeName.getString() == null || defs.attributeName.getString().length() == 0)
				return null;
			if (defs.attributeValue == null || defs.attributeValue.getString() == null || defs.attributeValue.getString().length() == 0)
				return null;
			// First load the attributes into the list
			IXml attrValues = defs.attributes.getXml();
			if (attrValues == null) {
				attrValues = XmlUtil.create("Attributes");
			}
			IXml attrValue = attrValues.addChildElement("Attribute");
			attrValue.setText("Name", defs.attributeName.getString());
			attrValue.setText("Value", defs.attributeValue.getString());
			defs.attributes.setXml(attrValues);
			// clear the previous values
			defs.attributeName.setString("");
			defs.attributeValue.setString("");
		}

		return null;
	}

	/**
	 * Multiple shows the table and page name; any other value, including null, shows the
	 * single-attribute inputs.
	 */
	private void showInputs(String type) {
		if ("Multiple".equals(type)) {
			setSingleVisible(false);
			setMultipleVisible(true);
		} else {
			setSingleVisible(true);
			setMultipleVisible(false);
		}
	}

	private void setMultipleVisible(boolean visible) {
		defs.multiAttributes.setVisible(visible);
		defs.pageName.setVisible(visible);
	}

	private void setSingleVisible(boolean visible) {
		defs.attributes.setVisible(visible);
		defs.pageLocation.setVisible(visible);
		defs.handleExisting.setVisible(visible);
		defs.handleMissingValue.setVisible(visible);
		defs.pageLocation.setVisible(visible);
		defs.seperator.setVisible(visible);
		defs.newTag.setVisible(visible);
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Returns true only when the change was handled here: a type switch, or a page-name change
		// while the picker path is found.
		if (changed == null) return false;

		if (changed.getName().equals("TypeSelector")) {
			boolean mVisible = "Multiple".equals(changed.getString());
			IXml multiAttrib = defs.multiAttributes.getXml();
			// Initialize the multi-attributes if needed
			if (mVisible && (multiAttrib == null || multiAttrib.getChildren().size() == 0)) {
				Object pageLoc = defs.pageLocation.getObject();
				IXml attribs = defs.attributes.getXml();
				if (pageLoc instanceof IXml && attribs != null) {
					List<IXml> pg = ((IXml)pageLoc).getChildren("Page");
					List<IXml> tag = ((IXml)pageLoc).getChildren("NameSearch");
					if (pg.size() == 1 && tag.size() == 1) {
						String pName = pg.get(0).getText();
						String tName = tag.get(0).getText();
						// AllPages is replaced by the first page the web app lists; with no pages,
						// AllPages itself stays as the page name.
						if ("AllPages".equalsIgnoreCase(pName)) {
							Iterator<Page> pages = getWebApp().getPages();
							Page firstPage = pages.hasNext() ? pages.next() : null;
							if (firstPage != null) {
								pName = firstPage.getName();
							}
						}
						if (pName != null && pName.length() != 0) {
							multiAttrib = XmlUtil.create("top");
							defs.pageName.setString(pName);
							lastPage = pName;
							List<IXml> atts = attribs.getChildren();
							// With no attributes the page name is still set and remembered, but
							// the table is left as it was.
							if (atts.size() != 0) {
								String sep = defs.seperator.getString();
								for (Iterator<IXml> iterator = atts.iterator(); iterator.hasNext();) {
									IXml att = iterator.next();
									IXml mAttr = att.cloneElement();
									mAttr.addChildWithText("Tag", tName);
									if (sep != null && sep.length() != 0) {
										mAttr.addChildWithText("Separator", sep);
									}
									multiAttrib.addChildElement(mAttr);
								}
								defs.multiAttributes.setXml(multiAttrib);
							}
						}
					}
				}
			}
			setMultipleVisible(mVisible);
			setSingleVisible(!mVisible);
			Map args = ((XmlBuilderInputDefinition)defs.multiAttributes).getArguments();
			IXml ed = (IXml) args.get("cellEditors");
			IXml page = ed.findElement(PAGE_TAG_ATTRIBUTE);
			if (page != null) {
				page.setText(defs.pageName.getString());
				defs.multiAttributes.setArgument("cellEditors", ed);
			}
			return true;
		}

		// Identity check: only the PageName definition object itself triggers this branch.
		if (changed == defs.pageName) {
			Map args = ((XmlBuilderInputDefinition)defs.multiAttributes).getArguments();
			IXml ed = (IXml) args.get("cellEditors");
			IXml page = ed.findElement(PAGE_TAG_ATTRIBUTE);
			if (page != null) {
				page.setText(defs.pageName.getString());
				defs.multiAttributes.setArgument("cellEditors", ed);
				// Picking a different page clears the table, since its rows carry tags looked up
				// on the previous page.
				if (!StringUtil.equals(changed.getString(), lastPage)) {
					defs.multiAttributes.setXml(null);
				}
				lastPage = changed.getString();
				return true;
			}
		}

		return false;
	}

	/**
	 * Falls back to an empty WebAppImpl when the generation container yields no web app, so
	 * callers such as the AllPages lookup get a non-null object.
	 */
	public WebApp getWebApp() {
		GenContainer genContainer = context.getGenContainer();
		Object webAppFromGenContainer = WebAppGenHandler.getWebAppFromGenContainer(genContainer);
		if (webAppFromGenContainer == null) {
			webAppFromGenContainer = new WebAppImpl(null);
		}
		return (WebApp) webAppFromGenContainer;
	}

	public void terminate() {
		// Only the first row's Tag is used, paired with the page name, to build the page location;
		// a missing row or empty Tag leaves the page location unchanged.
		if ("Multiple".equals(defs.typeDef.getString())) {
			IXml entries = defs.multiAttributes.getXml();
			if (entries != null) {
				IXml entry = entries.getFirstChildElement();
				if (entry != null) {
					String tag = entry.getText("Tag");
					if (tag != null && tag.length() != 0) {
						defs.pageLocation.setObject(AttributeSetterBuilder.createSimplePageLocation(defs.pageName.getString(), tag));
					}
				}
			}
		}
	}

	/**
	 * Prints a definition's value chosen by its type code, each of 0 through 3 mapped to the
	 * getter in the chain; any other code prints the text null.
	 */
	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null";
		if (def.getType() == 2)
			value = new Boolean(def.getBoolean());
		else if (def.getType() == 0)
			value = def.getString();
		else if (def.getType() == 1)
			value = def.getXml();
		else if (def.getType() == 3)
			value = def.getObject();
		System.out.println(debugMessage + value);
	}
	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		Iterator<DynamicBuilderInputDefinition> i = builderInputDefs.iterator();
		while (i.hasNext()) {
			DynamicBuilderInputDefinition def = i.next();
			dumpInput("  ", def);
		}
	}

}
