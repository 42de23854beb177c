/*
 * Keeps a single registered factory in a static field and routes all profile-button creation
 * through it. A concrete subclass registers itself by calling setFactory. Until one does, no
 * button is made.
 */
package com.valvatia.editor.uitools.wrapper;

import com.valvatia.generation.ProfiledElement;

import javax.swing.AbstractButton;

public abstract class AbstractProfileButtonFactory
{
    private static AbstractProfileButtonFactory factory = null;

    public static AbstractButton createProfileButton(ProfiledComponentPanel profiledComponentPanel,
	    EditorModelContextInterface context, ProfiledElement profiledElement)
    {
	AbstractButton button = null;

	// With no registered factory the result is null, and callers must be ready to lay out without
	// a button.
	if (factory != null)
	{
	    button = factory.createProfileButtonInternal(profiledComponentPanel, context, profiledElement);
	}

	return button;
    }

    /**
     * The static field holds one factory, so each call replaces any factory registered before it.
     */
    protected void setFactory()
    {
	factory = this;
    }

    abstract protected AbstractButton createProfileButtonInternal(ProfiledComponentPanel profiledComponentPanel,
	    EditorModelContextInterface context, ProfiledElement profiledElement);
}
