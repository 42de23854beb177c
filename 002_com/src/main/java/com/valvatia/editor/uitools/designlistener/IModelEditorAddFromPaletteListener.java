package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;

/**
 * All implementors of this interface must have a public no argument constructor.
 * This interface is used both to determine if an element should be added to the 
 * palette and to provide a listener class that will catch adds from the palette.
 */
public interface IModelEditorAddFromPaletteListener {	
	/** Designate palette in which to add entry as the IModelEditorAddFromPaletteListener's BuilderData string with this property name: "PaletteListenerPaletteType". */
	String PALETTE_TYPE = "PaletteListenerPaletteType";
	/** Value of the "PaletteListenerPaletteType" builder data string.*/
	String PALETTE_TYPE_PAGE = "Page";

	/**
	 * Passes the BuilderDef to the IModelEditorAddFromPaletteListener so that it can be 
	 * used to do things like pass it to the designer when it is to be inserted.
	 * @param def The BuilderDef for this listener.
	 */
	void setBuilderDef(BuilderDef def);
	
	/**
	 * Passes the IDesigner instance to the IModelEditorAddFromPaletteListener so that it can 
	 * perform some common actions, like use the user interface in the designer.
	 * @param designer The IDesigner currently requesting the palette items.
	 */
	void setDesigner(IDesigner designer);
	
	/**
	 * Gets the list of items to be added to the palette, if any.
	 * The BuilderDef passed here has at least one builder data value with these keys:
	 * "IconName"
	 * @return An array of AddFromPaletteEntryInfo objects, one for each entry.
	 */
	AddFromPaletteEntryInfo[] getPaletteEntries();
	
	/**
	 * Gets the list of items to be added as menu actions, if any.
	 * The BuilderDef passed here has at least one builder data value with these keys:
	 * "IconName"
	 * @param element The element that the right-click was on.
	 * @return An array of AddFromPaletteEntryInfo objects, one for each entry.
	 */
	AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element);

	/**
	 * Determines if the Action represented by id for the specified 
	 * element array is enabled or disabled.
	 * @param id The id of the Action
	 * @param genEls The array of GenElements that the action, if taken, would act on.
	 * @return true if the action is enabled
	 */
	boolean isMenuEnabled(String id, GenElement[] genEls);
	
	/**
	 * Called when an entry that was added to the palette with the group the data
	 * the entry is from has been dragged onto the model editor.
	 * @param id The item id.
	 * @param genEl The GenElement.
	 * @param x The x location where the item was dropped.
	 * @param y The y location where the item was dropped.
	 * @return true if the listener handled this, in which case the built-in listener
	 * will not also be asked to handle it!  Return false if this did not handle
	 * the replace.
	 */
	boolean addItem(String id, GenElement genEl, int x, int y);

	/**
	 * Called when an entry that was added to the palette with the group the data
	 * the entry is from has been dragged onto the model editor.
	 * @param id The item id.
	 * @param genEls The GenElements.
	 * @param x The x location where the item was dropped.
	 * @param y The y location where the item was dropped.
	 * @return true if the listener handled this, in which case the built-in listener
	 * will not also be asked to handle it!  Return false if this did not handle
	 * the replace.
	 */
	boolean addItem(String id, GenElement[] genEls, int x, int y);
}
