package com.valvatia.editor.uitools.coordinator;

import com.valvatia.BSConfig;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows one input per attribute of the tag chosen from a JSP tag library file.
 */
public class JSPTagCoordinator extends WebAppBaseCoordinator {

	private JSPTagLibReader reader;
	
	private DynamicBuilderInputDefinition defTagLibFile;
	private DynamicBuilderInputDefinition defTagLibURI;
	private DynamicBuilderInputDefinition defTagName;
	
	public String initializeInputs(boolean isNewBuilderCall) {
		// search for tag library file, tag libray uri and tag name inputs
		defTagLibFile = context.findInputDefinition("TagLibFile");
		defTagLibURI = context.findInputDefinition("TagLibURI");
		defTagName = context.findInputDefinition("TagName");
		
		// if this is a new tag, start with default tag library dir
		if (isNewBuilderCall) {
			defTagLibFile.setString(BSConfig.getHtmlRootDir());
		}
		
		// force initial rebuild of tag inputs if update succeeded
		if (updateLibrary(false)) 
			rebuildTagInputs();
		
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Identity comparison works because the property sheet passes the same def objects found
		// in initializeInputs.
		if (changed == defTagLibFile) {
			// set TagLibFile input for new tag library
			if (updateLibrary(true)) 	// reset uri
				rebuildTagInputs();		// make tag inputs consistent with new tag lib
			// Reports a change even when the update fails, since updateLibrary may have rewritten
			// TagLibFile.
			return true;
		}
		if (changed == defTagName) {
			rebuildTagInputs();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike BuilderEditorBaseCoordinator, hidden inputs stay in the list; only their values are
	 * cleared.
	 */
	public void terminate() {
		// Remove invisible tag attributes.
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			if (!def.isVisible()) {
				def.removeValue();
			}
		}
	}


	/**
	 * updateLibrary updates the reader and the TagLibURI input using the TagLibFile filename input.
	 */
	private boolean updateLibrary(boolean resetURI) {
		String libFilename = defTagLibFile.getString();
		String defaultName = BSConfig.getHtmlRootDir();
		// An empty filename is reset to the HTML root and counts as no update.
		if (libFilename == null || libFilename.length() == 0) {
			defTagLibFile.setString(defaultName);
			return false;
		}
		
		File directory = new File(defaultName);
		// The filename is resolved relative to the HTML root directory.
		File file = new File(directory, libFilename);

		if (!file.exists()) {
			// If the lib is not relative to the root directory try to use the uri.
			if (defTagLibURI.getString() == null) {
				return false;
			}
			// Fallback: resolves the URI against the HTML root and writes the URI back into
			// TagLibFile.
			file = new File(defaultName, defTagLibURI.getString());
			defTagLibFile.setString(defTagLibURI.getString());
		}
		
		if (!file.exists() || file.isDirectory()) {
			return false;
		}
	
		// The reader constructor wraps any read or parse failure in ExceptionInInitializerError;
		// catching it here keeps the previous reader.
		try {
			JSPTagLibReader newReader = new JSPTagLibReader(file);
			// only change reader after it has successfully been initialized
			reader = newReader;
		}
		catch (ExceptionInInitializerError e) {
			com.valvatia.editor.Error error = context.setError("Unable to initialize tag library reader");
			// Reports the filename as entered, not the URI fallback path.
			error.addMessage("Error initializing JSP Tag Library Reader with file: " + libFilename);
			return false;
		}
		// update the TagLibURI from the library file name
		if (resetURI) {
			defTagLibURI.setString(defTagLibFile.getString());
		}		
		// set the list of selectable tags
		ArrayList list = new ArrayList();
		// The leading empty entry lets the user select no tag.
		list.add("");
		Iterator i = reader.iterator();
		while (i.hasNext()) {
			String name = ((JSPTagLibReader.Tag)i.next()).name;
			list.add(name);
		}
		defTagName.setArgument("ListDataObject", list);
		// Keeps the current tag selected in the refreshed list.
		defTagName.setArgument("SelectItem", defTagName.getString());
		
		if (reader.isEmpty())
			context.messageBox("No tags defined in library: " + libFilename);
			
		return true;
	}

	private void rebuildTagInputs() {
		// do nothing if there isn't a current tag library
		if (reader == null)
			return;
		String tagname = defTagName.getString();
		// hide all existing non-static inputs
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			// Hides every non-static input, including attribute inputs for earlier tags; those are
			// reused by name if needed again.
			if (!context.isStaticInput(def)) {
				def.setVisible(false);
			}
		}
		// if a valid tag is selected
		JSPTagLibReader.Tag tag = reader.getTag(tagname);
		if (tag != null) {
			// show inputs for attributes associated with the selected tag
			Iterator attributeIterator = tag.attrList.iterator();
			// look for a matching input def for each attribute
			while (attributeIterator.hasNext()) {
				JSPTagLibReader.Attribute attribute = (JSPTagLibReader.Attribute)attributeIterator.next();
				String prompt = attribute.name;
				// Example: required attribute "href" gives input "JSPAttribute_href" with prompt
				// "*href". The prompt is set only when the input is first created.
				String name = new StringBuffer("JSPAttribute_").append(prompt).toString();
				// add asterisk to prompts for required attributes
				if (attribute.required)
					prompt = new StringBuffer("*").append(prompt).toString();
				DynamicBuilderInputDefinition def = context.findInputDefinition(name);
				if (def == null) {
					// Type 0 is the string code listed in dumpInput.
					def = context.addInputDefinition(name, prompt, name, 0, 1);
				}
				// set editor widget for associated attributes
				if (attribute.rtexprvalue) {
					def.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue", false);
				}
				else {
					def.setEditorClassName("com.valvatia.editor.uitools.widgets.BTextField", false);
				}
				def.setVisible(true);
			}
		} // endif tag				
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		// Type codes other than the four below print as "null".
		Object value = "null";
		// type codes: 2 boolean, 0 string, 1 xml, 3 object
		if (def.getType() == 2)
			value = new Boolean(def.getBoolean());
		else if (def.getType() == 0)
			value = def.getString();
		else if (def.getType() == 1)
			value = def.getXml();
		else if (def.getType() == 3)
			value = def.getObject();
		System.out.println(new StringBuffer(String.valueOf(debugMessage))
			.append(" name: ")
			.append(def.getName())
			.append(" value: ")
			.append(value)
			.toString());
	}

	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		Iterator i = builderInputDefs.iterator();
		while (i.hasNext()) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
			dumpInput("  ", def);
		}
	}

}
