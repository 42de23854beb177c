/*
 * Extends the layout record for a move with a destination element, a drag type and an output
 * destination path. The elements, position and deltas go unchanged to the parent constructor.
 */
package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.GenElement;

public class MoveListenerInfo extends LayoutListenerInfo  {

	private GenElement destGe=null;
	private String dragType=null;
	private String outputDestPath;

	public MoveListenerInfo(GenElement[] ge,GenElement destGe,int x,int y,int deltaX,int deltaY,String dragType,String outputDestPath) {
		super(ge,x,y,deltaX,deltaY);
		this.destGe=destGe;
		this.dragType=dragType;
		this.outputDestPath=outputDestPath;
	}
	
	public GenElement getDestinationGenElement() {
		return destGe;
	}
	
	/**
	 * Replaces the destination that getDestinationGenElement returns; the drag type has no setter
	 * and keeps its constructed value.
	 */
	public void setDestGenElement(GenElement destGe) {
		this.destGe=destGe;
	}

	public String getDragType() {
		return dragType;
	}

	public String getOutputDestPath() {
		return outputDestPath;
	}

	public void setOutputDestPath(String outputDestPath) {
		this.outputDestPath=outputDestPath;
	}

}
