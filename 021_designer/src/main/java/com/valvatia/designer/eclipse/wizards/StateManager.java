package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * The StateManager class saves the widget information the user entered across
 * Eclipse sessions. The data is stored as XML in a file in the Designer Plugin
 * state location.
 * 
 */
public class StateManager {
	/**
	 * Handle to this wizard's StateManager object.
	 */
	private static StateManager singleton = new StateManager();
	
	/**
	 * The XML document tree structure containing the widgetData
	 */
	private IXml stateDoc;
	
	/**
	 * Constructor for the StateManager class.
	 */
	private StateManager() {
		super();
		// The file is read once, when the singleton is created; all later reads and writes use
		// this in-memory document.
		stateDoc = getDocument();
	}
	
	/**
	 * Returns the handle to the base class; a singleton.
	 * @return the StateManager object
	 */
	public static StateManager getStateManager() {
		return singleton;
	}
	
	/**
	 * Gets the current state data for the widget ID (name) specified and
	 * for the widget "instance" name (key).
	 * @param name the widget ID
	 * @param key the name of the instance
	 * @return the state data requested
	 */
	public String getState(String name, String key) {
		// A null key falls back to the widget-level value.
		if (key == null) return this.getState(name);
		
		String ret = "";
		
		// Names and keys are legalized the same way on read and write, so "My Widget" and
		// "My_Widget" refer to the same element.
		name = legalize(name);
		key = legalize(key);
		// A missing widget or key gives "", never null.
		IXml state = stateDoc.findElement("StateInfo/"+name);
		if (state != null) {
			state = state.findElement(name+"/"+key);
		}
		if (state != null) {
			ret = state.getText();
		}
		return ret;
	}
	
	/**
	 * Adds information for the widget specified and for the given widget 
	 * "instance" (key). If the key is null, then the "item" object is
	 * added as a top-level widget element.
	 * @param name the widget ID
	 * @param key the widget "instance" name
	 * @param item the widget data to be saved.
	 */
	public void addStateValue(String name, String key, String item) {
		if (key == null) {
			addStateValue(name, item); 
			return;
		}
		try {
			name = legalize(name);
			key = legalize(key);
			IXml child = stateDoc.findElement("StateInfo/"+name);
			if (child == null) {
				// New widget elements are appended directly under the StateInfo root.
				child = stateDoc.addChildElement(name);
			}
			IXml subChild = child.findElement(name+"/"+key);
			if (subChild == null) {
				subChild = child.addChildElement(key);
			}
			subChild.setText(item);
			// The whole file is rewritten on every change.
			writeOutputDocument(stateDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Gets the state data for the given widget ID.
	 * @param name the widget ID
	 * @return the data for the widget
	 */
	public String getState(String name) {
		String ret = "";
		name = legalize(name);
		IXml state = stateDoc.findElement("StateInfo/"+name);
		if (state != null) {
			ret = state.getText();
		}
		return ret;

	}
	
	/**
	 * Adds state information for the given widget ID (name). This is appended
	 * to the top-level tree of the StateInfo document. If possible, use the
	 * addStateValue(String name, String key, String item) to associate a key with 
	 * this data and make it specific to the instance of the widget.
	 * @param name the ID for the widget
	 * @param item the data for this instance of the widget
	 */
	public void addStateValue(String name, String item) {
		try {
			name = legalize(name);
			IXml child = stateDoc.findElement("StateInfo/"+name);
			if (child == null) {
				child = stateDoc.addChildElement(name);
			}
			child.setText(item);
			writeOutputDocument(stateDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the file used to store widget data.
	 */
	private File getDataFile() {
		IPath path = DesignerUIPlugin.getDefault().getStateLocation();
		File parentPath = path.toFile();
		// Kept in the Designer plugin's state location.
		return new File (parentPath, "widgetData.xml");
	}
	
	/**
	 * Gets the document representing/holding the stored widget data.
	 * If the document cannot be read, a new empty document is created
	 * and written out.
	 * 
	 * @return the widgetData document tree
	 */
	private IXml getDocument() {
		File stateFile = getDataFile();
		IXml document = null;
		// An unreadable or unparsable file is replaced by a new empty StateInfo document,
		// discarding its old contents.
		if (stateFile.exists()) {
			try {
				FileReader reader = new FileReader(stateFile);
				try {
					document = XmlUtil.parseXml(reader);
				} finally {
					reader.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (document == null) {
			document = XmlUtil.create("StateInfo");
			try {
				writeOutputDocument(document);
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
		return document;
	}
	
	/**
	 * Writes the document tree to the widgetData file. Write errors
	 * are ignored.
	 * 
	 * @param doc the tree to be written
	 * @throws IOException
	 */
	private void writeOutputDocument(IXml doc) throws IOException {
		// Every Throwable is swallowed, so callers never see a write failure despite the throws
		// clause.
		try {
			FileWriter writer = new FileWriter(getDataFile());
			try {
				XmlUtil.writeXml(doc, writer);
			} finally {
				writer.close();
			}
		} catch (Throwable t) {

		}
	}
	
	/**
	 * Returns a legalized  version of the XML element name.
	 * Replaces all white-space with underscores.
	 * @param value the element name
	 * @return the legalized name, or null if value is null
	 */
	private String legalize(String value) {
		// Null stays null; other characters are kept unchanged.
		if (value == null)
			return null;
		else {
			char[] chars = value.toCharArray();
			char current = 0;
			for (int i=0; i<chars.length; i++) {
				current = chars[i];
				if (Character.isWhitespace(current)) {
					chars[i] = '_';
				}
			}
			return String.valueOf(chars);
		}
	}
	
}
