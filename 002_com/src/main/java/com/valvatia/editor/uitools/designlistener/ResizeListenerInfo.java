/*
 * Marks a layout record as a resize; it adds nothing beyond the elements, position and deltas.
 */
package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.GenElement;

public class ResizeListenerInfo extends LayoutListenerInfo {

	public ResizeListenerInfo(GenElement[] ge, int x, int y, int deltaX, int deltaY)
	{
		super(ge, x, y, deltaX, deltaY);
	}
}
