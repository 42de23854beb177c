/*
 * Holds the settings that a BuilderInputGroupFormSection copies into its header, separator and
 * collapse state when it is built. It also holds the BuilderCallEditor that the section asks to
 * update its scrolled composite on reflow. Every field is fixed at construction except collapsed.
 */
package com.valvatia.designer.builders;

/**
 * A BuilderInputGroupContext provides the specification for what a BuilderInputGroupFormSection should look
 * like to whoever creates it.
 */
public class BuilderInputGroupContext {
	private String name;
	private String description;
	private boolean addSeperator;
	private boolean collapsable;
	/**
	 * Flipped by BuilderInputGroupFormSection.reflow on each toggle, so it follows the section's
	 * current state, not only its initial one.
	 */
	private boolean collapsed;
	private BuilderCallEditor builderCallEditor;
	
	/**
	 * Constructor
	 */
	public BuilderInputGroupContext(
		String name, 
		String description, 
		boolean addSeperator, 
		boolean collapsable, 
		boolean collapsed, 
		BuilderCallEditor bce) {
		
		this.name = name;
		this.description = description;
		this.addSeperator = addSeperator;
		this.collapsable = collapsable;
		this.collapsed = collapsed;
		this.builderCallEditor = bce;
	}
	
	public boolean isCollapsable() {
		return collapsable;
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public String getName() {
		return name;
	}
	/**
	 * The only mutator; reflow passes the negation of the current value.
	 */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public BuilderCallEditor getBuilderCallEditor() {
		return builderCallEditor;
	}

	public String getDescription() {
		return description;
	}

	public boolean isAddSeperator() {
		return addSeperator;
	}
}
