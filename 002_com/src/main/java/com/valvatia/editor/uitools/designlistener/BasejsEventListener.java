package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.HashMap;

/**
 * This base class has all methods on the IModelEditorjsEventsListener,
 * so that implementors do not need to be affected by API changes.
 * Also methods that operate on the builderDef and the designer are provided.
 */
public class BasejsEventListener implements IModelEditorjsEventsListener {
	/** The name for the icon. */
	protected static final String ICON_NAME = "IconName";

	/** The BuilderDef associated with this listener.*/
	protected BuilderDef builderDef = null;

	/** The IDesigner. */
	protected IDesigner designer = null;
	
	/**
	 * getEvents returns this very map, so changes a caller makes to it persist in the listener.
	 */
	protected HashMap<String,String> scripts = new HashMap<String, String>();
	
	/**
	 * Constructor.
	 */
	public BasejsEventListener() {
	}

	/** 
	 * Captures the BuilderDef for later use.
	 * 
	 * @param def
	 *            editor.IModelEditorAddFromPaletteListener#setBuilderDef(BuilderDef)
	 */
	public void setBuilderDef(BuilderDef def) {
		builderDef = def;
	}

	/** 
	 * Captures the IDesigner for later use.
	 * 
	 * @param designer
	 *            editor.IModelEditorAddFromPaletteListener#setDesigner(IDesigner)
	 */
	public void setDesigner(IDesigner designer) {
		this.designer = designer;
	}

	/**
	 * The incoming events are ignored, so getEvents never reflects them.
	 */
	public void setEvents(GenElement genElement, HashMap<String,String> events) {
	}
	
	public HashMap<String,String> getEvents(GenElement genElement, int genCount) {
		// Both arguments are ignored; every element gets the same shared map.
		return scripts;
	}
	
	/**
	 * Null when ge is null or its domain object is not a PageDomainObject.
	 */
	public static String getPageName(GenElement ge) {
		if (ge == null)
			return null;
		String result = null;
		Object domObj = ge.getDomainObject();
		if (domObj instanceof PageDomainObject) {
			PageDomainObject pdo = (PageDomainObject)domObj;
			result = pdo.getPage().getName();
		}
		return result;
	}
	
	public static String getTagName(GenElement ge) {
		if (ge == null)
			return null;
		String result = null;
		result = ge.getName();
		// Recurses up through nested "Control" elements. It ends at the first other name, or with
		// null at the root.
		if ("Control".equalsIgnoreCase(result)) 
			return getTagName(ge.getParent()); // a control takes the tag name of its parent
		if (result != null) {
			// Keeps only the part after the last colon, e.g. "ns:div" becomes "div"; names without
			// a colon are returned whole.
			int trim = result.lastIndexOf(":");
			if (trim != -1) {
				result = result.substring(trim + 1);
			}
		}
		return result;
	}
}
