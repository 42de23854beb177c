package com.valvatia.editor.uitools.designlistener;

import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderReference;
import com.valvatia.generation.GenElement;

import java.util.Iterator;
import java.util.List;

/**
 * This base class has all methods on the IModelEditorAddFromPaletteListener, but each method just returns.
 * Use this instead of implementing the interface to shield a class from any new method.
 * Also methods that operate on the builderDef and the designer are provided.
 */
public class BaseAddFromPaletteListener implements
		IModelEditorAddFromPaletteListener {

	/** The name for the icon. */
	protected static final String ICON_NAME = "IconName";

	/** The BuilderDef associated with this listener.*/
	protected BuilderDef builderDef = null;
	
	/** The IDesigner. */
	protected IDesigner designer = null;
	
	/**
	 * Constructor.
	 */
	public BaseAddFromPaletteListener() {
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
	 * Gets the domain names for this builder.
	 * @return The list of domain names, or null if there are none.
	 */
	protected Iterator<String> getDomainNames() {
		// Null when setBuilderDef has not been called yet, as well as when the def has no domain
		// names.
		Iterator<String> rVal = null;
		if (builderDef != null) {
			rVal = builderDef.getDomainNames();
		}
		return rVal;
	} // getDomainNames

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
	 * Creates one AddFromPaletteEntryInfo with the correct fields using the BuilderDef
	 * and the parameters to this method.  This might not do everything you want!  This
	 * method will use the category of the builder reference matching the palette type,
	 * or else the builder's category, to determine which favorites category name to use.
	 */
	public AddFromPaletteEntryInfo[] getPaletteEntries() {
		// setBuilderDef must have been called first; a null builderDef throws here. A missing or
		// empty palette type falls back to "Page".
		String paletteType = builderDef.getBuilderDataString(IModelEditorAddFromPaletteListener.PALETTE_TYPE);
		if ((paletteType == null) || (paletteType.length() == 0)) {
			paletteType = IModelEditorAddFromPaletteListener.PALETTE_TYPE_PAGE;
		}
		
		String iconName = builderDef.getBuilderDataString(ICON_NAME);
		String category = null;
		List canModifyList = builderDef.getCanModifyList();
		for (Iterator iterator = canModifyList.iterator(); iterator.hasNext();) {
			BuilderReference ref = (BuilderReference) iterator.next();
			// The match ignores case, and the first matching reference wins, so list order decides
			// between duplicates.
			if (paletteType.equalsIgnoreCase(ref.getGenElementType())) {
				category = ref.getCategory();
				break;
			}
		}
		// No canModify reference matched the palette type, so the builder's own category names the
		// group.
		if (category == null) {
			category = builderDef.getCategory();
		}
		// The domain iterator comes straight from the def, so it is shared with any other caller
		// of getDomainNames.
		AddFromPaletteEntryInfo info = new AddFromPaletteEntryInfo(paletteType, builderDef.getID(), builderDef.getName(), builderDef.getDescription(), iconName, category, builderDef.getDomainNames(), this);				
		// Always exactly one entry per builder.
		return new AddFromPaletteEntryInfo[] { info };
	}

	/** 
	 * Inserts a call of this builder through the designer's dialog.
	 * 
	 * @param id Id
	 * @param genEl GenElement
	 * @param x X
	 * @param y Y
	 * @return true
	 * @see                editor.IModelEditorAddFromPaletteListener#addItem(String, GenElement,
	 *                     int, int)
	 */
	public boolean addItem(String id, GenElement genEl, int x, int y) {
		// The base createUpdater returns null, so the designer gets no updater unless a subclass
		// overrides it.
		IDesigner.BuilderCallUpdater updater = createUpdater(id, genEl, x, y);
		designer.insertBuilderCallUsingDialog(builderDef, updater, genEl, null);
		// Always true, which tells the caller the drop was handled, so the built-in listener is
		// not also asked.
		return true;
	}

	/** 
	 * Adds the item for a single element; does nothing for other selections.
	 * 
	 * @param id
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param genEl
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param x
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param y
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @return true
	 * @see                editor.IModelEditorAddFromPaletteListener#addItem(String,
	 *                     GenElement[], int, int)
	 */
	public boolean addItem(String id, GenElement[] genEl, int x, int y) {
		// Null, empty and multi-element selections do nothing but still return true, so the drop
		// counts as handled.
		if ((genEl != null) && (genEl.length == 1)) {
			return addItem(id, genEl[0], x, y);
		}
		return true;
	}

	/** 
	 * Creates a builder call updater.  Do nothing.  Override as necessary.
	 * 
	 * @param id
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param genEl
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param x
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param y
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @return the updater
	 */
	public IDesigner.BuilderCallUpdater createUpdater(String id, GenElement genEl, int x, int y) {
		return null;
	} // createUpdater


	/** 
	 * Does Nothing.
	 * 
	 * @param id
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @param genEl
	 *            See IModelEditorAddFromPaletteListener#addItem
	 * @return true
	 * @see                editor.IModelEditorAddFromPaletteListener#isMenuEnabled(String,
	 *                     GenElement[])
	 */
	public boolean isMenuEnabled(String id, GenElement[] genEl) {
		return true;
	}
	
	/** 
	 * Does nothing. 
	 * @param element Unused 
	 * @return an empty array.
	 * @see                editor.IModelEditorAddFromPaletteListener#getMenuEntries(GenElement[])
	 */
	public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element) {
		// An empty array rather than null, so callers can iterate without a check.
		return new AddFromPaletteEntryInfo[0];
	}
	
	/**
	 * Causes a regeneration.
	 */
	protected void causeRegen() {
		try {
			// Any failure is swallowed; callers get no sign that regeneration did not happen.
			designer.builderInputsChanged();
		} catch (Exception ex) {
			// Do nothing.
		}
	}
	
}
