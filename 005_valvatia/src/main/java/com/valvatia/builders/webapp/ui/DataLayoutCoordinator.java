/*
 * Drives the editor inputs of a data layout builder call. It reads the chosen template through a
 * layout processor, fills the pickers of the field and container tables, and builds the XML of
 * both tables. initializeInputs and a change of TemplateFile both run initInputs and
 * populateLayout. Before a template switch, the current tables are saved in fieldCache under the
 * old template name, so switching back restores earlier edits. While editing, rows whose Name ends
 * in _styles or (clStyles) sit in LayoutContainers, and terminate appends them back into
 * LayoutFields.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.DataLayoutBuilder;
import com.valvatia.builders.webapp.methods.DefaultLayoutProcessor;
import com.valvatia.builders.webapp.methods.LayoutProcessor;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Theme;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataLayoutCoordinator extends WebAppBaseCoordinator {

	/**
	 * Name suffixes that mark a template target as a container style target rather than a field.
	 * initInputs uses them to split the picker lists and populateLayout uses them to split the
	 * table rows.
	 */
	private static final String CL_STYLES = "(clStyles)";
	private static final String _STYLES = "_styles";

	@Override
	public String initializeInputs(boolean isNewBuilderCall) {

		// Every input definition is looked up by name before any helper runs, because initInputs,
		// populateLayout and updateFieldCache all read these fields.
		defs.singleField = context.findInputDefinition("SingleField");
		defs.templateFile = context.findInputDefinition("TemplateFile");
		defs.templateDescription = context
				.findInputDefinition("TemplateDescription");
	
		defs.layoutFields = context.findInputDefinition("LayoutFields");
		defs.layoutContainers = context.findInputDefinition("LayoutContainers");
		defs.styleSheet = context.findInputDefinition("StyleSheetFile");
		defs.moveDetailsLink = context.findInputDefinition("MoveLinkToListItem");
		defs.useTheme = context.findInputDefinition("UseTheme");
		
		initInputs();
		
		String template = defs.templateFile.getString();
		
		// fieldCache is empty on a new coordinator, so the tables come from the saved LayoutFields
		// XML, or from the template's targets when that XML is missing.
		populateLayout();
		
		// Caching under the current template lets a later switch away and back restore these
		// tables.
		updateFieldCache(template);
		
		// previousTemplate is set only after populateLayout has run, so the row merge there sees
		// null on first initialization and is skipped.
		previousTemplate = template;
		
		return null;
	}

	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Returns true for the three inputs this coordinator reacts to; any other input reports no
		// change.
		boolean anyChange = true;

		if (changed == defs.singleField) {
			initInputs();
		}
		else if (changed == defs.useTheme) {
			defs.styleSheet.setVisible(!defs.useTheme.getBoolean());
		}
		else if (changed == defs.templateFile) {
			// At this point previousTemplate still names the old template, so its tables are
			// cached before LayoutFields is cleared below.
			updateFieldCache(previousTemplate);
			initInputs();
			// Clearing LayoutFields makes populateLayout rebuild from the cache or from the new
			// template's targets instead of keeping the old rows.
			defs.layoutFields.setXml(null);
			populateLayout();
			// This is updated only after populateLayout, so the merge inside it can still find the
			// old template's cached rows.
			previousTemplate = defs.templateFile.getString(); 
		} else {
			anyChange = false;
		}

		
		return anyChange;
	}

	/**
	 * Fills the list of cell editor 1 of def with every pickable name, in this order: the fields
	 * under the element selected by SingleField, the processor's repeat targets, then each field
	 * with _LABEL and each with _VALIDATION. For example, fields [a, b_Repeat] and no repeats give
	 * "a,b_Repeat,a_LABEL,a_VALIDATION".
	 */
	private void setLayoutFieldPickers(LayoutProcessor layoutProcessor,
			DynamicBuilderInputDefinition def) {
		AutomationHelper helper = new AutomationHelper(getWebApp());
		Element container = helper.findElement(defs.singleField.getString());

		StringBuffer names = new StringBuffer();
		List<String> fields = DefaultLayoutProcessor.getFields(container);
		addFields(fields, names, "");

		List<String> repeats = layoutProcessor.getRepeatTargets();
		addFields(repeats, names, "");

		addFields(fields, names, "_LABEL");
		addFields(fields, names, "_VALIDATION");

		updateCellEditor(def, 1, "listData", names.toString());
	}

	/**
	 * A comma is added only when names already has content, so successive calls join into one
	 * comma-separated list.
	 */
	protected void addFields(List<String> fields, StringBuffer names,
			String suffix) {
		for (String field : fields) {
			// do not add _Repeat to labels or validations
			if (!StringUtil.isEmpty(suffix) && field.endsWith("_Repeat")) {
				continue;
			}
			
			if (names.length() != 0) {
				names.append(",");
			}
			names.append(field + suffix);
		}
	}

	/**
	 * Sets the text of the Argument named argumentName in the cell editor at position index of the
	 * cellEditors argument. It edits a clone, so the change takes effect only through the
	 * setArgument call at the end. Nothing changes if any parameter is null, if there is no
	 * cellEditors argument, or if that editor has no such Argument.
	 */
	private static void updateCellEditor(DynamicBuilderInputDefinition inputDef,
			int index, String argumentName, String argumentData) {
		if (inputDef != null && argumentName != null && argumentData != null) {
			Map<String, IXml> arguments = inputDef.getArguments();
			IXml editors = arguments.get("cellEditors");
			if (editors != null) {
				editors = editors.cloneElement();
				// get the currently specified cell editor
				IXml editor = (IXml) editors.getChildren().get(index);
				IXml listData = editor.findElement(StringUtil.strcat(
						"//Argument[@name=", argumentName, "]"));
				if (listData == null) {
					return;
				}
				listData.setText(argumentData);

				inputDef.setArgument("cellEditors", editors);
			}
		}
	}

	/**
	 * Uses the same clone-and-store pattern as updateCellEditor, but replaces the JavaClass
	 * attribute of the editor at index. This changes which widget class that column uses.
	 */
	private static void updateCellEditorClass(
			DynamicBuilderInputDefinition inputDef, int index,
			String className) {
		if (inputDef != null && className != null) {
			Map<String, IXml> arguments = inputDef.getArguments();
			IXml editors = arguments.get("cellEditors");
			if (editors != null) {
				editors = editors.cloneElement();
				// get the currently specified cell editor
				IXml editor = (IXml) editors.getChildren().get(index);
				editor.setAttribute("JavaClass", className);

				inputDef.setArgument("cellEditors", editors);
			}
		}
	}

	/**
	 * Configures the pickers from the template. When TemplateFile is empty, only the StyleSheet
	 * visibility and the template list are updated.
	 */
	private void initInputs() {

		String templateFile = defs.templateFile.getString();
		

		if (!StringUtil.isEmpty(templateFile)) {
			LayoutProcessor layoutProcessor = null;
			// Load errors go to context.setError, except a WrappedException around a
			// FileNotFoundException, which is silent. In every failure case layoutProcessor stays
			// null and the template-specific setup below is skipped.
			try {
				layoutProcessor = DefaultLayoutProcessor.getLayoutProcessor(
						templateFile, true);
			} catch (Throwable e) {
				if (e instanceof WrappedException) {
					Throwable exp = ((WrappedException) e).getTargetException();
					if (!(exp instanceof FileNotFoundException)) {
						context.setError(e.getMessage());
					}
				} else {
					context.setError(e.getMessage());
				}
			}						

			if (layoutProcessor != null) {
				
				List<String> fieldTargets = layoutProcessor.getFieldTargets();

				
				
				List<String> fieldTarg = new ArrayList<String>();
				List<String> styleTarg = new ArrayList<String>();
				
				// Targets ending in _styles or (clStyles) feed the name list of the container
				// table; all other targets feed the field table.
				Iterator<String> iterator = fieldTargets.iterator();
				while (iterator.hasNext()) {
					String item = iterator.next();
					if (item.endsWith(_STYLES)) {
						styleTarg.add(item);
					}
					else if (item.endsWith(CL_STYLES)) {
						styleTarg.add(item);
					}
					else {
						fieldTarg.add(item);
					}
				}
								
				updateCellEditor(defs.layoutFields, 0, "listData", 
						StringUtil.buildDelimitedString(fieldTarg, ','));
				updateCellEditor(defs.layoutContainers, 0, "listData", 
						StringUtil.buildDelimitedString(styleTarg, ','));
				
				
				
				// fields that are styled in the template
				String styleNames = StringUtil.buildDelimitedString(
						layoutProcessor.getFieldStyles(), ',');
				
				// stylesheets that can be used for styles
				
				String styleSheetName = defs.styleSheet
						.getString();
				if (StringUtil.isEmpty(styleSheetName)) {
					styleSheetName = layoutProcessor.getDefaultStyleSheet();
				}
				
				// styles that would come from style sheets
				Map<String, String> metadata = layoutProcessor.getMetadata();
				
				// The style column is chosen by a fixed priority. Stylesheet file names from
				// template metadata come first. Next are the template's own field style names,
				// offered in a combo box. Last is the selected or default stylesheet. If none
				// applies, the editors keep their current class and data. The field table uses
				// editor 2 and the container table uses editor 1.
				String fileNames = metadata.get("data-style-picker-file-names");
				String containerFileNames = metadata.get("data-container-style-picker-file-names");
				
				if (!StringUtil.isEmpty(fileNames)) {						
					updateCellEditorClass(defs.layoutFields, 2,
							"com.valvatia.widget.StyleClassChooser");
					updateCellEditor(defs.layoutFields, 2, "styleSheets", fileNames);
					
					updateCellEditorClass(defs.layoutContainers, 1,
							"com.valvatia.widget.StyleClassChooser");
					
					// Containers fall back to the field stylesheet names when the template gives
					// no separate container list.
					if (StringUtil.isEmpty(containerFileNames)) {
						updateCellEditor(defs.layoutContainers, 1, "styleSheets",
								fileNames);
					}
					else {
						updateCellEditor(defs.layoutContainers, 1, "styleSheets",
								containerFileNames);						
					}
				}
				else if (!StringUtil.isEmpty(styleNames)) {
					updateCellEditorClass(defs.layoutFields, 2,
							"com.valvatia.widget.ComboBox");
					updateCellEditor(defs.layoutFields, 2, "listData", styleNames);
					
					
					updateCellEditorClass(defs.layoutContainers, 1,
							"com.valvatia.widget.ComboBox");
					updateCellEditor(defs.layoutContainers, 1, "listData", styleNames);
					
				}
				else if (!StringUtil.isEmpty(styleSheetName)) {
					updateCellEditorClass(defs.layoutFields, 2,
							"com.valvatia.widget.StyleClassChooser");
					updateCellEditor(defs.layoutFields, 2, "styleSheets",
							styleSheetName);
					
					updateCellEditorClass(defs.layoutContainers, 1,
							"com.valvatia.widget.StyleClassChooser");
					updateCellEditor(defs.layoutContainers, 1, "styleSheets",
							styleSheetName);
				}

				defs.styleSheet.setArgument("listData", StringUtil
						.buildDelimitedString(layoutProcessor.getStyleSheets(),
								','));
				defs.templateDescription.setString(layoutProcessor.getDescription());
				
				// Fills editor 1 of LayoutFields with the field, repeat, label and validation
				// names.
				setLayoutFieldPickers(layoutProcessor, defs.layoutFields);

				String hideMoveRowLink = layoutProcessor.getMetadata().get("data-hide-move-row-link");
				AutomationHelper helper = new AutomationHelper(getWebApp());
				String linkToDetails = DataLayoutBuilder.getLinktoDetailsField(helper, defs.singleField.getString());

				
				// The move-link option is shown only when the selected element has a
				// link-to-details field and the template does not set data-hide-move-row-link to
				// "true". When the option is hidden it is also set to false, so a true value is
				// not kept for an option the user cannot see.
				if (!StringUtil.isEmpty(linkToDetails) && !StringUtil.equals(hideMoveRowLink, "true")) {
					defs.moveDetailsLink.setVisible(true);
				}
				else {
					defs.moveDetailsLink.setVisible(false);
					defs.moveDetailsLink.setBoolean(false);
				}

			} 
		}

		// StyleSheet can be edited only when UseTheme is off; this runs even when no template is
		// chosen.
		defs.styleSheet.setVisible(!defs.useTheme.getBoolean());
		
		populateTemplates();
	}
	
	/**
	 * Builds the XML of LayoutFields and LayoutContainers for the current template. A cached entry
	 * takes precedence over the current LayoutFields XML. If there is still no layout, one
	 * FieldMapping with a Name child is created per field target, and StyleSheet is set from the
	 * theme value under getStyleSheetKey, defaulting to the template's default stylesheet.
	 */
	protected void populateLayout() {
		
		String templateFile = defs.templateFile.getString();
		
		if (!StringUtil.isEmpty(templateFile)) {
			
			IXml layout = defs.layoutFields.getXml();
			IXml containerLayout = XmlUtil.create("top");
			TemplateStruc templateStruc = fieldCache.get(templateFile);
			if (templateStruc != null) {
				layout = templateStruc.layoutFields;
				containerLayout = templateStruc.containerLayouts;
				defs.styleSheet.setString(templateStruc.styleSheet);
			}
			if (layout == null) {
				layout = XmlUtil.create("top");
				LayoutProcessor processor = null;
				try {
					processor = DefaultLayoutProcessor.getLayoutProcessor(templateFile, true);
				} catch (WrappedException e) {
					// A missing template file leaves the layout empty, as initInputs does.
					if (!(e.getTargetException() instanceof FileNotFoundException)) {
						// Any wrapped error other than a missing file is rethrown; a missing file
						// leaves the layout with no rows.
						throw e;
					}
				}
				
				if (processor != null) {
					defs.styleSheet.setString(Theme.getString(getWebApp(), getStyleSheetKey(processor), processor.getDefaultStyleSheet()));

					List<String> targets = processor.getFieldTargets();
					for (String target : targets) {
						IXml fieldMapping = layout.addChildElement("FieldMapping");
						fieldMapping.addChildWithText("Name", target);
					}
				}
				
			}
			
			
			// When switching to a template with no cached tables, rows edited for the previous
			// template are carried over by matching Name. The first old row matching a new Name
			// replaces the new FieldMapping with a copy. If the old Name equals the last replaced
			// name, or the matched row is detached, the copy is inserted before the matched row's
			// next sibling instead. For example, old [A with style x, B] and new targets [A, C]
			// give [A with style x, C].
			if (!StringUtil.isEmpty(previousTemplate) && templateStruc == null) {			
				IXml oldLayout = null;
				TemplateStruc oldTemplateStruc = fieldCache.get(previousTemplate);
				if (oldTemplateStruc != null) {
					oldLayout = oldTemplateStruc.layoutFields;
				}
				if (oldLayout != null) {
					List<IXml> namesList = XmlUtil.findElements(
							layout, NAMES);
					List<IXml> oldNamesList = XmlUtil.findElements(oldLayout, NAMES);
					if (namesList != null && oldNamesList != null) {
	
						Iterator<IXml> oldNames = oldNamesList.iterator();
	
						String lastName = null;
						while (oldNames.hasNext()) {
							IXml oldName = oldNames.next();
							String oldNameVal = oldName.getText();
							Iterator<IXml> names = namesList.iterator();
							while (names.hasNext()) {
								IXml name = names.next();
								String nameVal = name.getText();
								if (oldNameVal.equals(nameVal)) {
									IXml parent = name.getParentElement();
									IXml oldParent = oldName.getParentElement();
									if (!nameVal.equals(lastName) && parent.getParentElement() != null) {
										layout.replaceChild(oldParent.cloneElement(),
												parent);
										lastName = nameVal;
									} else {
										layout
												.insertBefore(oldParent.cloneElement(), parent
														.getNextSiblingElement());
									}
	
									break;
								}
							}
						}
					}
	
				}
			}
			
			
			// Moves rows whose Name ends with _styles or (clStyles) from the field layout into
			// containerLayout; this is what separates the two tables.
			List<IXml> fields = layout.getChildren();
			Iterator<IXml> iterator = fields.iterator();
			while (iterator.hasNext()) {
				IXml field = iterator.next();
				String val = field.getText("Name");
				if (!StringUtil.isEmpty(val) && (val.endsWith(CL_STYLES) || val.endsWith(_STYLES))){
					containerLayout.addChildElement(field);
					layout.removeChildElement(field);
				}
			}
			
			defs.layoutFields.setXml(layout);
			defs.layoutContainers.setXml(containerLayout);
		}
	}
	
	/**
	 * Builds the theme key from data-template-id, falling back to data-template-name-id; for
	 * example, id grid gives DataLayout_grid_StyleSheet.
	 */
	private String getStyleSheetKey(LayoutProcessor layoutProcessor) {
		Map<String, String> metadata = layoutProcessor.getMetadata();
		String id = metadata.get("data-template-id");
		if (StringUtil.isEmpty(id)) {
			id = metadata.get("data-template-name-id");				
		}
		return "DataLayout_" + id + "_StyleSheet";
	}
	
	/**
	 * Stores the StyleSheet value and the XML of both tables under templateFile. This happens only
	 * when the field layout has a child element, so an empty table never replaces a cached entry.
	 */
	protected void updateFieldCache(String templateFile) {
		if (!StringUtil.isEmpty(templateFile)) {
			IXml layout = defs.layoutFields.getXml();
			IXml container = defs.layoutContainers.getXml();
			
			if (layout != null && layout.getFirstChildElement() != null) {
				fieldCache.put(templateFile, new TemplateStruc(defs.styleSheet.getString(), layout, container));
			}
		}
	}

	/**
	 * Fills the TemplateFile picker: each template key becomes a value and its map value becomes
	 * the label. Both are appended in the same loop, so values and labels stay aligned by
	 * position.
	 */
	protected void populateTemplates() {		
		Map<String, String> templates = DefaultLayoutProcessor.getTemplates("");
		
		StringBuffer data = new StringBuffer();
		StringBuffer labels = new StringBuffer();
		for (String key : templates.keySet()) {
			if (data.length() > 0) {
				data.append(",");
				labels.append(",");
			}
			data.append(key);
			labels.append(templates.get(key));
		}
		
		defs.templateFile.setArgument("listData", data.toString());
		defs.templateFile.setArgument("listLabels", labels.toString());
	}

	/**
	 * Appends the container rows back into the LayoutFields XML, so the stored input holds one row
	 * list. populateLayout splits that list by suffix again on the next edit.
	 */
	@Override
	public void terminate() {

		IXml fields = defs.layoutFields.getXml();
		IXml containers = defs.layoutContainers.getXml();
		
		if (containers != null) {
			List<IXml> elements = containers.getChildren();
			if (elements != null) {
				Iterator<IXml> iterator = elements.iterator();
				while (iterator.hasNext()) {
					fields.addChildElement(iterator.next());
				}
			}
		}
		defs.layoutFields.setXml(fields);
	}

	/**
	 * Cached state of one template: the StyleSheet value and the XML of the field and container
	 * tables.
	 */
	static class TemplateStruc {
		String styleSheet = "";
		IXml layoutFields = null;
		IXml containerLayouts = null;

		public TemplateStruc(String styleSheet, IXml layoutFields, IXml containerFields) {
			this.styleSheet = styleSheet;
			this.layoutFields = layoutFields;
			this.containerLayouts = containerFields;
		}
		
	}
	
	/**
	 * The looked-up inputs, filled in initializeInputs and compared by identity in
	 * processInputChange.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition singleField;
		DynamicBuilderInputDefinition templateFile;
		DynamicBuilderInputDefinition templateDescription;
		DynamicBuilderInputDefinition layoutFields;
		DynamicBuilderInputDefinition layoutContainers;
		DynamicBuilderInputDefinition styleSheet;
		DynamicBuilderInputDefinition moveDetailsLink;
		DynamicBuilderInputDefinition useTheme;
		
		
	}

	InputDefinitions defs = new InputDefinitions();
	/**
	 * Maps a template name to its last edited tables for as long as this coordinator lives.
	 */
	private Map<String, TemplateStruc> fieldCache = new Hashtable<String, TemplateStruc>();
	private String previousTemplate = null;

	/**
	 * Path used to collect every FieldMapping Name when merging old rows into a new layout.
	 */
	private static String NAMES = "top/FieldMapping/Name"; 
}
