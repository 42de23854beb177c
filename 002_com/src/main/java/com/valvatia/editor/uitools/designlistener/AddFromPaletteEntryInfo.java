package com.valvatia.editor.uitools.designlistener;

import java.util.Iterator;

/**
 * Used by implementors of IModelEditorAddFromPaletteListener to provide an entry
 * to the designer and an handler for the entry.
 */
public class AddFromPaletteEntryInfo {
	/** The type of palette. */
	private String paletteType;
	/** The id, or builderId. */
	private String id;
	/** The list of domain names the builder applies to.  If null, then no domain restriction. */
	private Iterator<String> domains; // of string
	/** The label. */
	private String label;
	/** The description. */
	private String description;
	/** The name of the icon. */
	private String sIconName;
	/** The group name in the palette to be created. */
	private String groupName;
	/** The AddFromPaletteListener for this entry. */
	private IModelEditorAddFromPaletteListener listener;
	
	/**
	 * Constructor
	 * @param paletteType The type of palette this item is added to.  Values should be from the List in IModelEditorAddFromPaletteListener.
	 * @param id The id to use
	 * @param label The label for the entry
	 * @param description The description for the entry
	 * @param groupName The favorites group or "Favorites" or "Location"
	 * @param domains The list of domain names the builder applies to.  If null, then no domain restriction.
	 * @param listener The listener that defined this.
	 */
	public AddFromPaletteEntryInfo(
			String paletteType,
			String id,
			String label, 
			String description, 
			String sIconName,
			String groupName,
			Iterator<String> domains,
			IModelEditorAddFromPaletteListener listener) {
		// The iterator is stored as given and returned as-is by getDomainNames. An iterator can be
		// walked only once, so the first caller that consumes it leaves it exhausted for every
		// later caller.
		this.paletteType = paletteType;
		this.id = id;
		this.domains = domains;
		this.label = label;
		this.description = description;
		this.sIconName = sIconName;
		this.groupName = groupName;
		this.listener = listener;
	}
	
	/**
	 * Constructor
	 * @param paletteType The type of palette this item is added to.  Values should be from the List in IModelEditorAddFromPaletteListener.
	 * @param id The id to use
	 * @param label The label for the entry
	 * @param description The description for the entry
	 * @param groupName The favorites group or "Favorites" or "Location"
	 * @param listener The listener that defined this.
	 */
	public AddFromPaletteEntryInfo(
			String paletteType,
			String id,
			String label, 
			String description, 
			String sIconName,
			String groupName,
			IModelEditorAddFromPaletteListener listener) {
		// Same as the other constructor, but with no domain list, which means no domain
		// restriction.
		this.paletteType = paletteType;
		this.id = id;
		// Null means the builder applies to every domain; it does not mean an empty list.
		this.domains = null;
		this.label = label;
		this.description = description;
		this.sIconName = sIconName;
		this.groupName = groupName;
		this.listener = listener;
	}
	
	/**
	 * Gets the paletteType for this element.  Values should be from the List in IModelEditorAddFromPaletteListener.
	 * @return the palette type
	 */
	final public String getPaletteType() {
		return paletteType;
	}

	/**
	 * Gets the list of domain names, as Strings, the builder applies to.  If null, then no domain restriction.
	 * @return An iterator for the domains.
	 */
	public Iterator<String> getDomainNames() {
		// Returns the same iterator instance on every call, or null when unrestricted. Callers
		// should test for null before iterating.
		return domains;
	}
	
	/**
	 * Gets the id
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Gets the label
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Gets the description
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Accessor for the IconName.
	 * @return The name or null.
	 */
	public String getIconName() {
		return sIconName;
	}
	
	/**
	 * Gets the favorites group name.
	 * @return the group, or "Favorites" or "Location"
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * Gets the listener for this element.
	 * @return the listener reference
	 */
	final public IModelEditorAddFromPaletteListener getListener() {
		return listener;
	}
}
