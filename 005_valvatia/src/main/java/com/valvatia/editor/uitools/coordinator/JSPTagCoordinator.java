package com.valvatia.editor.uitools.coordinator;

import com.valvatia.BSConfig;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Coordinator for the common JSPTag generator.
 */
public class JSPTagCoordinator
		extends WebAppBaseCoordinator {

	private JSPTagLibReader reader;

	private DynamicBuilderInputDefinition
		defTagLibFile,
		defTagLibURI,
		defTagName;

	public JSPTagCoordinator() {
	}
	
	public String initializeInputs(boolean isNewBuilderCall) {
	
		// All three inputs must exist; updateLibrary and rebuildTagInputs dereference them.
		defTagLibFile = context.findInputDefinition("TagLibFile");
		defTagLibURI = context.findInputDefinition("TagLibURI");
		defTagName = context.findInputDefinition("TagName");

		// resetURI is false here, so a stored URI survives reopening the editor.
		if (updateLibrary(false)) {
			rebuildTagInputs();
		}

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Matched by identity against the definitions cached in initializeInputs; any other input
		// returns false.
		if (changed == defTagLibFile) {
		
			if (!updateLibrary(true)) {
				return false;
			}
			rebuildTagInputs();

		} else if (changed == defTagName) {
		
			rebuildTagInputs();

		} else {
		
			return false;

		}

		return true;
	}

	public void terminate() {
	
		// Throw the values of all hidden inputs away
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
		
			DynamicBuilderInputDefinition def
				= (DynamicBuilderInputDefinition) i.next();
			
			if (!def.isVisible()) {
				def.removeValue();
			}
		}
	}
	
	/**
	 * Updates the library or reports an error.
	 * When resetURI is set, the library filename becomes the URI.
	 */
	private boolean updateLibrary(boolean resetURI){
		// Looked up first under the HTML root directory, then as given.
		String libFilename = defTagLibFile.getString();

		// Fetch the listed JSP Tags
		String defaultName = BSConfig.getHtmlRootDir();
		
		// NB: Filename is empty
		if (libFilename == null || libFilename.length() == 0) {
			return false;
		}

		File directory = new File(defaultName);
		File file = new File(directory, libFilename);
		if (!file.exists() && defTagLibURI.getString() != null) {
		}
		
		// NB: Filename is a directory entry
		if (file.isDirectory()) {
			return false;
		}

		// NB: Relative filename does not exist
		if (!file.exists()) {
			file = new File (libFilename);
			if (file.isDirectory() || !(file.exists()))
			{
				String extStrPattern = Messages.getString("JSPTagCoordinator.0");
				String extStrMessage = StringUtil.printf(extStrPattern, libFilename);
				context.messageBox(extStrMessage);
				return false;
			}
		}

		// Parse the library file
		try {
			JSPTagLibReader newReader = new JSPTagLibReader(file);
			// The reader is replaced only when parsing returns, so a failed parse keeps the
			// previous library.
			reader = newReader;
		} catch (ExceptionInInitializerError e) {
			String extStrPattern = Messages.getString("JSPTagCoordinator.1");
			String extStrMessage = StringUtil.printf(extStrPattern, libFilename);
			context.messageBox(extStrMessage);
			return false;
		}

		// NB: The library file is empty
		if (reader.isEmpty())
		{
			String extStrPattern = Messages.getString("JSPTagCoordinator.2");
			String extStrMessage = StringUtil.printf(extStrPattern, libFilename);
			context.messageBox(extStrMessage);
			return false;
		}

		// Default the URI to the library filename
		if (resetURI) {
			defTagLibURI.setString(libFilename);
		}

		try {
			// Save the tag names in the tag list
			ArrayList list = new ArrayList();
			// The empty first entry lets the list show no tag selected.
			list.add(""); // Support tag "not yet specified"

			Iterator i = reader.iterator();
			while (i.hasNext()) {
				String name = ((JSPTagLibReader.Tag) i.next()).name;
				list.add(name);
			}

			defTagName.setArgument("ListDataObject", list);
			// Keeps the stored tag name selected in the new list.
			defTagName.setArgument("SelectItem", defTagName.getString());
		} catch (Throwable e) {
			String extStrPattern = Messages.getString("JSPTagCoordinator.3");
			String extStrMessage = StringUtil.printf(extStrPattern, libFilename);
			context.messageBox(extStrMessage);
			return false;
		}

		return true;
	}

	/**
	 * Rebuilds the attribute inputs of the selected tag.
	 * Inputs are named "JSPAttribute_" followed by the attribute name.
	 */
	private void rebuildTagInputs(){
		if (reader == null) {
			return;
		}

		String tagname = defTagName.getString();

		// Hide all non-static inputs before rebuilding them
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			DynamicBuilderInputDefinition def
				= (DynamicBuilderInputDefinition) i.next();
			if (!context.isStaticInput(def)) {
				def.setVisible(false);
			}
		}
		
		JSPTagLibReader.Tag tag = reader.getTag(tagname);
		if (tag == null) {
			return;
		}

		Iterator attrList = tag.attrList.iterator();
		while (attrList.hasNext()) {
			JSPTagLibReader.Attribute attribute = (JSPTagLibReader.Attribute) attrList.next();

			String prompt = attribute.name;
			// A required attribute "id" gives input "JSPAttribute_id" with prompt "*id"; the
			// prompt is used only when the input is first created.
			String name = "JSPAttribute_" + prompt;
			if (attribute.required) {
				prompt = "*" + prompt;
			}

			DynamicBuilderInputDefinition def
				= context.findInputDefinition(name);

			if (def == null) {
			
				// String type, visible
				def = context.addInputDefinition(
					name,
					prompt,
					name,
					0,
					1);
					
			}
			
			// Save as IndirectValue or regular String editor
			if (attribute.rtexprvalue) {
			
				def.setEditorClassName(
					"com.valvatia.editor.uitools.widgets.BIndirectValue",
					false);
					
			} else {
			
				def.setEditorClassName(
					"com.valvatia.editor.uitools.widgets.BTextField",
					false);
					
			}
						
			def.setVisible(true);
		}
	}
	
	/**
	 * For debugging.
	 */
	public void dumpInput(String debugMessage,
		DynamicBuilderInputDefinition def) {

		Object value = "null";
		// Type codes as read here: 0 string, 1 XML, 2 boolean, 3 object; any other prints "null".
		if (def.getType() == 2) {
			value = new Boolean(def.getBoolean());
		} else if (def.getType() == 0) {
			value = def.getString();
		} else if (def.getType() == 1) {
			value = def.getXml();
		} else if (def.getType() == 3) {
			value = def.getObject();
		}

		System.out.println(
			debugMessage
			+ " name: " + def.getName()
			+ " value: " + value);
	}

	/**
	 * For debugging.
	 */
	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();

		while (i.hasNext()) {
			DynamicBuilderInputDefinition def
				= (DynamicBuilderInputDefinition) i.next();
				
			dumpInput("  ", def);
		}
	}

}
