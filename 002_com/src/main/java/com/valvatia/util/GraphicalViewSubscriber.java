package com.valvatia.util;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ChildBuilderCall;

/**
 * Interface fields are implicitly public static final, so implementors can use these names
 * unqualified.
 */
public interface GraphicalViewSubscriber
{
	public static final String SAMPLEDATA_SAVED_TAG = "_sampleDataSavedTag";
	public static final String SAMPLEDATA_SAVED_ATTRVALUE = "_sampleDataSavedAttrValue";
	public static final String SAMPLEDATA_SAVED_ATTRNAME = "_sampleDataSavedAttrName";
	public static final String SAMPLEDATA_SAVED_VALUE = "_sampleDataSavedValue";
	public static final String SAMPLEDATA_ADDED_NODE = "_sampleDataAddedNode";
	public static final String SAMPLEDATA_SAVED_TEXT = "_sampleDataSavedText";

	public static final String SAMPLEDATA_KEY = "_sampleDataAddedAttr";	

	/**
	 * Nested interfaces are implicitly static; implementors return a boolean from
	 * prepareForDesignView.
	 */
	public interface DesignViewFixer
	{
	   /* If you really want to see examples of this in action, 
	    * grep sourcetree for "implements DesignViewFixer" */
		
		public boolean prepareForDesignView(GenElement genElement, String childToRemove, IXml xmlDocument);		
	}
	
	/**
	 * Does not extend DesignViewFixer; a class may implement either or both, and this one also
	 * receives the IDesigner container.
	 */
	public interface DesignViewFixer2 
	{
		public boolean prepareForDesignView(GenElement genElement, String childToRemove, IXml xmlDocument, IDesigner container);	
	}
	
	/**
	 * Receives the child's ChildBuilderCall along with the GenElement, the child name, the
	 * document and the container.
	 */
	public interface ParentDesignViewFixer2 
	{
		public boolean parentPrepareForDesignView(ChildBuilderCall childGenElement, GenElement genElement, String childToRemove, IXml xmlDocument, IDesigner container);
	}
	
	//  The following strings provide the various types of resize directions
	public static final String RESIZE_SOUTHEAST = "SE";
	public static final String RESIZE_NORTH = "N";
	public static final String RESIZE_WEST = "W";
	public static final String RESIZE_SOUTH = "S";
	public static final String RESIZE_EAST = "E";

	//  The following are used to encode and decode attributes on the target elements in the graphical view
	public static final String RESIZE_DIRS = "_ResizeDirs";
	public static final String DRAG_TYPE = "_DragType";
	public static final String DRAG_TYPE_SPECIAL = "Special";
	public static final String DROP_TYPES = "_DropTypes";
	
	//  Handle context sensitive menus for components.
	public static final String _GENELEMENT_START = "_genElement_Start";
	public static final String _GENELEMENT_ATTR = "_genElement";

	public IXml getDesignViewXml();	
	public GenElement getDesignViewContainerGenElement();
	public IXml getNode();
	public void tagNodes(GenElement genElement, String attr);
	public IXml getWrappingNode();
	
	//Types of Automations
	public static final String ptNONE = "None";
	public static final String ptDETALS = "Details";
	public static final String ptFORM = "Form";
	public static final String ptTABLE = "Table";
	
	public static final String PAGE_TYPE = "PageAutomationPageType";
}
