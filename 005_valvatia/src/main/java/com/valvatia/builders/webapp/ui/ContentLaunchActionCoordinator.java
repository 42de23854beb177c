/*
 * Shows the inputs that belong to the chosen page control type for a content launch action and
 * hides the rest. It first lets ActionBuilderCoordinator initialize, or process the change, and
 * then applies its own visibility. Its settings therefore win over any the parent made for the
 * same inputs. defs is filled during initialization, and processInputChange always returns true.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;

public class ContentLaunchActionCoordinator extends ActionBuilderCoordinator {
	
	
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition pageControlType;
		DynamicBuilderInputDefinition buttonLabel;
		DynamicBuilderInputDefinition imageButtonImage;
		DynamicBuilderInputDefinition imageButtonHoverImage;
		DynamicBuilderInputDefinition imageButtonPressedImage;
		DynamicBuilderInputDefinition imageButtonAltText;
		DynamicBuilderInputDefinition linkText;
		DynamicBuilderInputDefinition form;
		DynamicBuilderInputDefinition target;
		DynamicBuilderInputDefinition renderOuterPage;
	}

	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean isNewBuilderCall) {
		// The parent's return value is ignored; this method always returns null.
		super.initializeInputs( isNewBuilderCall );
		defs.name = context.findInputDefinition("Name");
		defs.pageControlType=context.findInputDefinition("PageControlType");
		defs.buttonLabel =context.findInputDefinition("ButtonLabel");
		defs.imageButtonImage = context.findInputDefinition("ImageButtonImage");
		defs.imageButtonHoverImage = context.findInputDefinition("ImageButtonHoverImage");
		defs.imageButtonPressedImage = context.findInputDefinition("ImageButtonPressedImage");
		defs.imageButtonAltText = context.findInputDefinition("ImageButtonAltText");
		defs.linkText = context.findInputDefinition("LinkText");
		defs.form = context.findInputDefinition("Form");
		defs.target = context.findInputDefinition("Target");
		defs.renderOuterPage = context.findInputDefinition("RenderOuterPage");
		setInputVisibility();
		return null;
	}
	protected void setInputVisibility() {
		// Matches ignore case. "button" shows ButtonLabel, "imageButton" shows the three image
		// inputs and the alt text, and "link" shows LinkText. Any other value hides all of them.
		boolean isButton = "button".equalsIgnoreCase(defs.pageControlType.getString());
		boolean isImageButton = "imageButton".equalsIgnoreCase(defs.pageControlType.getString());
		boolean isLink = "link".equalsIgnoreCase(defs.pageControlType.getString());
		defs.buttonLabel.setVisible( isButton );
		defs.imageButtonImage.setVisible( isImageButton );
		defs.imageButtonHoverImage.setVisible( isImageButton );
		defs.imageButtonPressedImage.setVisible( isImageButton );
		// Only the alt text input is checked for null, so it may be absent; the other cached
		// inputs must exist.
		if( null != defs.imageButtonAltText )
			defs.imageButtonAltText.setVisible( isImageButton );
		defs.linkText.setVisible( isLink );
		// Target is always shown, and Form and RenderOuterPage are always hidden, whatever the
		// control type.
		defs.target.setVisible( true );
		defs.form.setVisible( false );
		defs.renderOuterPage.setVisible( false );
	}

	public boolean processInputChange( DynamicBuilderInputDefinition changed )
	{
		super.processInputChange( changed );
		setInputVisibility();
		return true;
	}

	public void terminate() {
		super.terminate();
	}

}
