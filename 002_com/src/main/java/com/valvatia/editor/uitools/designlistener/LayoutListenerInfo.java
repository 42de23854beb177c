/*
 * Carries the elements a layout gesture acts on, a position and a change in x and y. The
 * constructor is package-private, so records are built by subclasses or by code in this package.
 */
package com.valvatia.editor.uitools.designlistener;

import com.valvatia.generation.GenElement;

public class LayoutListenerInfo {

	private GenElement ge[]=null;
	private int x,y,deltaX,deltaY;

	LayoutListenerInfo(GenElement[] ge,int x,int y,int deltaX,int deltaY) {
		this.ge=ge;
		this.x=x;this.y=y;this.deltaX=deltaX;this.deltaY=deltaY;
	}

	public GenElement[] getSourceGenElement() {
		return ge;
	}
	
	public void setSourceGenElement(GenElement[] ge) {
		this.ge=ge;
	}

	public int getXOffset() {
		return x;
	}

	public int getYOffset() {
		return y;
	}

	public int getChangeInX() {
		return deltaX;
	}

	public int getChangeInY() {
		return deltaY;
	}

}
