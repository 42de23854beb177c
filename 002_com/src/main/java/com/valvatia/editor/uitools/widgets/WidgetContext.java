/*
 * Holds the three references a widget works from: a GenContainer, a DynamicBuilderInputDefinition
 * and an EditorModelContextInterface. The constructor sets all three, and each setter replaces
 * one; values are neither checked nor copied.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.uitools.wrapper.EditorModelContextInterface;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;

public class WidgetContext
{
	private GenContainer genContainer;
	
	private DynamicBuilderInputDefinition inputDef;
	
	private EditorModelContextInterface emContext;

	public WidgetContext(
		GenContainer genContainer,
		DynamicBuilderInputDefinition inputDef,
		EditorModelContextInterface emContext)
	{
		this.genContainer = genContainer;
		this.inputDef = inputDef;
		this.emContext = emContext;
	}

	/**
	 * WidgetUtil.getWebApp calls getRoot on this value, so a context passed there needs a non-null
	 * container.
	 */
	public GenContainer getGenContainer()
	{
		return genContainer;
	}

	public void setGenContainer(GenContainer genContainer)
	{
		this.genContainer = genContainer;
	}

	public DynamicBuilderInputDefinition getDynInputDef()
	{
		return inputDef;
	}

	public void setDynInputDef(DynamicBuilderInputDefinition inputDef)
	{
		this.inputDef = inputDef;
	}

	public EditorModelContextInterface getEditorModelContext()
	{
		return emContext;
	}

	public void setEditorModelContext(EditorModelContextInterface emContext)
	{
		this.emContext = emContext;
	}

}
