package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.DataDefinitionModifier;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lets the user adjust data definitions built from a schema, either in the builder UI or through
 * an external data definition file.
 */
public class SchemaFieldModifierCoordinator extends WebAppBaseCoordinator {
	
	
	/**
	 * Choice shown for an unset Base. Properties with this value are dropped when editor changes
	 * are copied back.
	 */
	public static final String DEFAULT_VALUE = "[default]";
	public static final String DEFAULT_BASE_FILE = "";
	


	/**
	 * Keeps the base file while UI mode is off, so turning UI mode on again restores it.
	 */
	private String savedBaseDataDef = DEFAULT_BASE_FILE;

	/**
	 * When blank, files are written in the platform default encoding and read with a FileReader.
	 */
	private String preferredEncoding = BSConfig
			.getProperty("valvatia.builder.rdd.file.encoding");

	static class InputDefinitions {
		DynamicBuilderInputDefinition name;

		DynamicBuilderInputDefinition schemaName;

		DynamicBuilderInputDefinition dataDefinitionFromUI;

		DynamicBuilderInputDefinition dataDefinitionFile;

		DynamicBuilderInputDefinition baseDataDefinitionFile;

		DynamicBuilderInputDefinition dataDefinition;

		DynamicBuilderInputDefinition dataDefinitionEditor;

		DynamicBuilderInputDefinition containerElement;

		DynamicBuilderInputDefinition saveDataDefButton;

		DynamicBuilderInputDefinition reorderFlag;
	};

	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean isNewBuilderCall) {
		defs.name = context.findInputDefinition("Name");
		defs.schemaName = context.findInputDefinition("SchemaName");
		defs.dataDefinitionFromUI = context
				.findInputDefinition("DataDefinitionFromUI");
		defs.dataDefinitionFile = context
				.findInputDefinition("DataDefinitionFile");
		defs.baseDataDefinitionFile = context
				.findInputDefinition("BaseDataDefinitionFile");
		defs.dataDefinitionEditor = context
				.findInputDefinition("DataDefinitionEditor");
		defs.containerElement = context.findInputDefinition("ContainerElement");
		defs.dataDefinition = context.findInputDefinition("DataDefinition");
		defs.saveDataDefButton = context.findInputDefinition("SaveDataDefButton");
		defs.reorderFlag = context.findInputDefinition("ReorderFlag");

		StringBuffer sb = new StringBuffer();
		WebApp webApp = getWebApp();
		if (webApp != null) {
			// The list string starts with a comma, giving an empty first choice. For schemas A and
			// B it is ",A,B".
			Iterator i = webApp.getSchemas();
			while (i.hasNext()) {
				Schema schema = (Schema) i.next();

				String name = schema.getName();
				sb.append(",");
				sb.append(name);

			}
			defs.schemaName.setArgument("listData", sb.toString());
		}

		// if not set, then default to using an external data definition file
		if (!defs.dataDefinitionFromUI.getBoolean()) {
			defs.dataDefinitionFromUI.setBoolean(false);
		}

		// now refresh the current data definitions from the schema
		updateDataDefinitionsFromSchema();


		// Definitions are merged from the schema first, so the container picker and base choices
		// see the current data.
		updateVisibility();
		updateContainerPicker();
		setBaseChoices();
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		boolean result = true;
		if (changed == defs.saveDataDefButton) {
			// retrieve any value to be passed back to the builder
			String filename = changed.getInputEditor().getStringData();
			if (filename != null) {
				saveDataDefFile(filename);
			}
		} else if (changed == defs.dataDefinitionFromUI) {
			if (defs.dataDefinitionFromUI.getBoolean()) {
				// Turning UI mode on restores the saved base file. Turning it off stashes the base
				// file and clears the input.
				defs.baseDataDefinitionFile.setString(savedBaseDataDef);
			} else {
				savedBaseDataDef = defs.baseDataDefinitionFile.getString();
				defs.baseDataDefinitionFile.setString(null);
			}

			updateVisibility();

			// Force a refresh on the dataDefinitionEditor
			defs.dataDefinitionEditor.setArgument("cellEditors",
					defs.dataDefinitionEditor.getArguments().get("cellEditors"));
			
			// Switching mode regenerates the definitions from the schema and replaces the current
			// XML, including earlier edits. The result is null when no schema is selected.
			IXml dataDefinition =  	createDataDefinitionsFromSchema();
			defs.dataDefinition.setXml(dataDefinition);
			updateContainerPicker();
		} else if (changed == defs.schemaName) {
			updateVisibility();
			
			IXml dataDefinition =  	createDataDefinitionsFromSchema();
			defs.dataDefinition.setXml(dataDefinition);
			
			
			updateContainerPicker();
		} else if (changed == defs.containerElement) {
			String elementName = defs.containerElement.getString();
			setDataDefinitionInEditor(elementName);
		} else if (changed == defs.dataDefinitionEditor) {
			copyChangesFromEditor();
		} else if (changed == defs.baseDataDefinitionFile) {
			setBaseChoices();
		} else {
			result = false;
		}
		return result;
	}

	private void updateVisibility() {
		boolean defsFromUI = defs.dataDefinitionFromUI.getBoolean();
		boolean showBase = defsFromUI;
		// A base file that is already set keeps its input visible even in file mode.
		if (defs.baseDataDefinitionFile.getString() != null) {
			showBase = true;
		}
		defs.baseDataDefinitionFile.setVisible(showBase);
		defs.dataDefinitionFile.setVisible(!defsFromUI);
		defs.dataDefinition.setVisible(defsFromUI);
		defs.dataDefinitionEditor.setVisible(defsFromUI);
		defs.containerElement.setVisible(defsFromUI);
	}

	private void updateContainerPicker() {
		IXml dataDefs = defs.dataDefinition.getXml();
		if (dataDefs == null)
			return;

		List choices = new ArrayList();
		Iterator iter = dataDefs.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			if ("DataDefinition".equals(element
					.getName())) {
				choices.add(element.getAttribute("name"));
			}
		}
		defs.containerElement.setArgument("listDataObject", choices);

		// The first container is selected and loaded into the editor. An empty list leaves the
		// current selection alone.
		if (choices.size() > 0) {
			String elementName = (String) choices.get(0);
			defs.containerElement.setString(elementName);
			setDataDefinitionInEditor(elementName);
		}
	}

	/**
	 * Set the data definition for the named container in the editor. The
	 * container's "Children" element is copied to a new element, and "Name"
	 * and "Base" elements are added to each child.
	 */
	private void setDataDefinitionInEditor(String containerName) {
		IXml dataDefinitionContainer = findDataDefinition(containerName);
		if (dataDefinitionContainer == null) {
			return;
		}

		// The editor gets a copy of the container's children. Each child gets Name and Base text
		// elements so its attributes can be edited as columns. copyChangesFromEditor reverses
		// this.
		IXml editableDataDef = XmlUtil
				.create("top");

		IXml childrenElement = dataDefinitionContainer
				.findElement("Children");
		if (childrenElement != null) {
			editableDataDef.copyContent(childrenElement);
		}

		Iterator iter = editableDataDef.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			element.setText("Name", element.getAttribute("name"));
			element.setText("Base", element.getAttribute("base"));
		}
		defs.dataDefinitionEditor.setXml(editableDataDef);
	}

	/**
	 * Replaces the selected container's Children with the editor content, then turns Name and Base
	 * elements back into attributes. A missing element removes that attribute.
	 */
	private void copyChangesFromEditor() {
		String elementName = defs.containerElement.getString();
		IXml dataDefs = defs.dataDefinition.getXml();
		IXml dataDef = findDataDefinition(elementName);
		if (dataDef != null) {
			IXml childrenElement = dataDef
					.findElement("Children");
			IXml editableDataDef = defs.dataDefinitionEditor.getXml();
			if (childrenElement != null) {
				childrenElement.removeChildren();
				childrenElement.copyContent(editableDataDef);

				Iterator i = childrenElement.getChildren().iterator();
				while (i.hasNext()) {
					IXml fieldElement = (IXml) i.next();

					// remove any "empty" or "default" values -- this way the
					// schema
					// is more clean and we also know the difference between
					// what the
					// modifier set and what the user set.
					Iterator iter = fieldElement.getChildren().iterator();
					while (iter.hasNext()) {
						IXml propertyChildElement = (IXml) iter.next();
						String value = propertyChildElement.getText();
						// Null, empty and "[default]" values are removed so only values the user
						// set remain.
						if (value == null || value.length() == 0
								|| DEFAULT_VALUE.equals(value)) {
							fieldElement.removeChildElement(propertyChildElement);
						}
					}

					// set the name from the name element and remove it
					IXml nameElement = fieldElement
							.findElement("Name");
					if (nameElement != null) {
						String name = nameElement.getText();
						fieldElement.setAttribute("name", name);
						fieldElement.removeChildElement(nameElement);
					} else {
						fieldElement.removeAttribute("name");
					}

					// set the base from the base element and remove it
					IXml baseElement = fieldElement
							.findElement("Base");
					if (baseElement != null) {
						String base = baseElement.getText();
						fieldElement.setAttribute("base", base);
						fieldElement.removeChildElement(baseElement);
					} else {
						fieldElement.removeAttribute("base");
					}
				}
			}
		}
		defs.dataDefinition.setXml(dataDefs);
	}

	private IXml findDataDefinition(String containerName) {
		IXml dataDefs = defs.dataDefinition.getXml();
		if (dataDefs != null) {
			Iterator iter = dataDefs.getChildren().iterator();
			while (iter.hasNext()) {
				IXml element = (IXml) iter.next();
				if ("DataDefinition"
						.equals(element.getName())
						&& element.getAttribute("name").equals(containerName)) {
					return element;
				}
			}
		}
		return null;
	}

	private void saveDataDefFile(String filename) {

		// File mode saves freshly generated schema definitions; UI mode saves the edited ones.
		IXml xmlDataDefs = defs.dataDefinitionFromUI.getBoolean() ? defs.dataDefinition
				.getXml()
				: createDataDefinitionsFromSchema();

		if (xmlDataDefs == null) {
			return;
		}

		// Works on a clone so the BaseDefinitions and Reorder elements added below stay out of the
		// input's XML.
		xmlDataDefs = xmlDataDefs.cloneElement();

		if (defs.dataDefinitionFromUI.getBoolean()) {
			// The base file and reorder flag are written only in UI mode. The base is skipped when
			// it is null or empty.
			if (defs.baseDataDefinitionFile.getString() != null
					&& !(defs.baseDataDefinitionFile.getString().equals(""))) {
				IXml baseDefs = xmlDataDefs
						.addChildElement("BaseDefinitions");
				IXml baseDef = baseDefs
						.addChildElement("BaseDefinition");
				baseDef.addText(defs.baseDataDefinitionFile.getString());
			}

			if (defs.reorderFlag.getBoolean()) {
				xmlDataDefs.addChildWithText("Reorder", "true");
			}
		}

		FormattedXml formattedXml = new FormattedXml(xmlDataDefs);

		Writer writer = null;
		OutputStreamWriter osWriter = null;
		FileOutputStream fos = null;
		try {
			File file = new File(filename);

			fos = new FileOutputStream(file);

			// Change to use a preferred encoding if a 'default' was set in
			// config file...
			if ((preferredEncoding != null) && (preferredEncoding.trim().length() > 0)) {

				osWriter = new OutputStreamWriter(fos, preferredEncoding);

			} else {
				// use platform default
				osWriter = new OutputStreamWriter(fos);
			}

			writer = new BufferedWriter(osWriter);

			writer.write(formattedXml.toString());
			writer.flush();

			// Refresh the file in the workspace to make sure that
			// the user will see a refreshed version when opening it.
			context.getDesigner().refreshWorkspace(filename);
		} catch (Exception e) {
			throw new WrappedException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// ignored
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		// Makes the path relative to the HTML root with forward slashes. For root "C:\web",
		// "C:\web\data\x.xml" becomes "/data/x.xml".
		String root = BSConfig.getHtmlRootDir();
		String relativeFile = StringUtil.replace(filename, root, "");
		relativeFile = StringUtil.replace(relativeFile, "\\", "/");
		
		// display message box
		context.messageBox(StringUtil.printf(
				Messages.getString("SchemaFieldModifierCoordinator.0"),
				relativeFile));

		// update the save value if currently empty
		String selectedFile = defs.dataDefinitionFile.getString();
		// Only fills an empty file input; an existing choice is kept.
		if ((selectedFile == null) || (selectedFile.length() == 0)) {
			defs.dataDefinitionFile.setString(relativeFile);
		}
	}

	/**
	 * Create the data definitions XML from the selected schema.
	 */
	private IXml createDataDefinitionsFromSchema() {
		// Returns null when no schema is selected, or when the schema is not found, after showing
		// a message.
		String schemaName = defs.schemaName.getString();
		if (StringUtil.isEmpty(schemaName)) {
			return null;
		}
		Schema schema = getWebApp().getSchema(schemaName);

		if (schema == null) {
			context.messageBox(StringUtil.printf(Messages
					.getString("SchemaFieldModifierCoordinator.1"), schemaName));
			return null;
		}

		IXml xmlDataDefs = XmlUtil.create("DataDefinitions");
		Collection c = schema.getDataDefinitions();
		Iterator iter = c.iterator();
		while (iter.hasNext()) {
			DataDefinitionElement element = (DataDefinitionElement) iter.next();
			if (includeDataDefinition(element)) {
				DataDefinitionModifier.addElementToXml(xmlDataDefs, element);
			}
		}
		return xmlDataDefs;
	}


	/**
	 * This will create data definitions from a schema and merge them into the
	 * builder's data definitions, adding the new ones and removing those that
	 * aren't in the schema.
	 */
	private void updateDataDefinitionsFromSchema() {
		// Merges only when both current definitions and a schema name exist; otherwise the input
		// is left unchanged.
		IXml currentDefs = defs.dataDefinition.getXml();
		if (currentDefs == null)
			return;
		String schemaName = defs.schemaName.getString();
		if (StringUtil.isEmpty(schemaName))
			return;
		IXml newDefs = createDataDefinitionsFromSchema();
		if (newDefs == null)
			return;
		
		updateChildElements(currentDefs, newDefs);
		defs.dataDefinition.setXml(currentDefs);
	}
	
	/**
	 * Adds clones of definitions found only in newDefs, recurses into Children when both sides
	 * have it, then removes old definitions missing from newDefs. Unnamed elements are skipped in
	 * both passes, so they stay.
	 */
	private void updateChildElements(IXml oldDefs, IXml newDefs) {
		//add any new data definitions to oldDefs
		Iterator iter = newDefs.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			String name = element.getAttribute("name");
			if (StringUtil.isEmpty(name)) {
				continue;
			}
			IXml matchingDef = findDataDef(oldDefs, name);
			if (matchingDef == null) {
				//not found -- add this new def to the old defs
				oldDefs.addChildElement(element.cloneElement());
				continue;
			} else {
				//search for data definitions in children
				IXml matchingChildren = matchingDef.findElement("Children");
				IXml elementChildren = element.findElement("Children");
				if ((matchingChildren != null) && (elementChildren != null)) {
					updateChildElements(matchingChildren, elementChildren);
				}
			}
		}
		
		Iterator iter1 = oldDefs.getChildren().iterator();
		while (iter1.hasNext()) {
			IXml element = (IXml) iter1.next();
			String name = element.getAttribute("name");
			if (StringUtil.isEmpty(name)) {
				continue;
			}
			IXml matchingDef = findDataDef(newDefs, name);
			if (matchingDef == null) {
				//not found -- remove this element
				oldDefs.removeChildElement(element);
			}
		}
	}
	
	/**
	 * Returns the first child whose name attribute matches.
	 */
	private IXml findDataDef(IXml defs, String name) {
		Iterator iter = defs.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			String testName = element.getAttribute("name");
			if (name.equals(testName)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * This set of "data definitions" won't work as data definition containers,
	 * so we don't include them in our lists.
	 */
	private boolean includeDataDefinition(DataDefinitionElement element) {

		// Keeps only containers whose first child is not a container. A container of fields is
		// listed; an empty container or a container of containers is not.
		if (!(element instanceof DataDefinitionContainer)) {
			return false;
		}

		DataDefinitionContainer dataDefContainer = (DataDefinitionContainer) element;
		List children = dataDefContainer.getChildren();

		// if there are no children, we don't need to include this in the list.
		if (children.isEmpty()) {
			return false;
		}

		// if the children are again containers, we don't include this in the
		// list
		DataDefinitionElement child = (DataDefinitionElement) children.get(0);
		if (child != null) {
			if (child instanceof DataDefinitionContainer) {
				return false;
			}
		}

		return true;
	}

	private void setBaseChoices() {
		String filename = defs.baseDataDefinitionFile.getString();
		if (filename == null || filename.length() == 0) {
			return;
		}
		IXml data = readDataDefinitionFile(filename);
		if (data == null)
			return;

		// Choices are "[default]" followed by the base file's definition names, such as
		// "[default],A,B".
		StringBuffer buff = new StringBuffer();	
		buff.append(DEFAULT_VALUE);
		
		Iterator iter = data.getChildren().iterator();
		while (iter.hasNext()) {
			IXml element = (IXml) iter.next();
			buff.append(",");
			buff.append(element.getAttribute("name"));
		}
		setInputEditor(defs.dataDefinitionEditor, "Base", "ListData", buff
				.toString());
	}

	/**
	 * The file path is relative to the HTML root. Returns null if the file cannot be read or
	 * parsed, or if its root is not DataDefinitions. The error text is not shown to the user.
	 */
	private IXml readDataDefinitionFile(String filename) {
		IXml data = null;

		String error = null;
		Reader fr = null;
		try {
			File file = new File(BSConfig.getHtmlRootDir(), filename);

			if ((preferredEncoding != null)
					&& (preferredEncoding.trim().length() > 0)) {
				String encoding;

				encoding = DetectCharacterEncoding.getInstance().getEncoding(
						file, preferredEncoding);

				FileInputStream fis = new FileInputStream(file);
				fr = new BufferedReader(new InputStreamReader(fis, encoding));
			} else {
				fr = new FileReader(file);
			}

			data = XmlUtil.parseXml(fr);

			// confirm that this file is a valid data definitions file
			if (!"DataDefinitions".equals(data.getName())) {

				error = StringUtil.printf(Messages
						.getString("SchemaFieldModifierCoordinator.2"), file
						.getAbsolutePath());
			}
		} catch (Exception e) {
			error = e.getMessage();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		if (error != null) {
			// the file could not be read or is not a data definitions file
			return null;
		}
		return data;
	}

	/**
	 * Finds the editor that has a child whose name attribute is "name" (any case) and whose text
	 * equals name.
	 */
	private IXml findEditorByName(IXml editors, String name) {
		Iterator iter = editors.getChildren().iterator();
		while (iter.hasNext()) {
			IXml editor = (IXml) iter.next();

			Iterator argIterator = editor.getChildren().iterator();
			while (argIterator.hasNext()) {
				IXml argElement = (IXml) argIterator.next();

				// if found what we are looking for...
				if ("name".equalsIgnoreCase(argElement.getAttribute("name"))
						&& name.equals(argElement.getText())) {
					return editor;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the named argument on a column's editor, or adds it when absent. Then it reassigns
	 * inputEditors so the change is sent back. Does nothing when the input, its arguments or the
	 * column's editor is missing.
	 */
	private void setInputEditor(DynamicBuilderInputDefinition def,
			String columnName, String argumentName, String value) {

		if (def != null) {
			Map args = def.getArguments();

			if (args != null) {
				// get all the arguments
				IXml editors = (IXml) args.get("inputEditors");

				// look for specified one
				IXml editor = findEditorByName(editors, columnName);

				if (editor != null) {
					// find the argument passed in on that editor, looking for
					// the appropriate "name"
					IXml argument = editor.findElement(StringUtil.strcat(
							"Editor/Argument[@name=",
							argumentName,
							"]"
							));

					if (argument != null) {
						// found the argument we're trying to send data back
						// to, set the text value
						argument.setText(value);
					} else {
						// add a child with the name/value pair on the generic
						// argument
						argument = editor.addChildWithText("Argument", value);
						argument.setAttribute("name", argumentName);

					}

					// finally, send word back to the editor
					def.setArgument("inputEditors", editors);
				}
			}
		}
	}

	/**
	 * In UI mode, pending editor edits are copied into the definitions before closing.
	 */
	public void terminate() {
		// copy any last changes made in the editor
		if (defs.dataDefinitionFromUI.getBoolean()) {
			copyChangesFromEditor();
		}
	}

}
