package com.valvatia.designer.builders.widgets.composites;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class is used to "swap" in different composites as the "owner" of the
 * child composite changes.  
 *
 */
public class SwappableComposite extends Composite {
	//The size of the composite for computeSize purposes.
	private Point mySize = new Point(0,0);
	/**
	 * Keys are composite names. Only the active composite is reported as a child and used for
	 * sizing.
	 */
	private HashMap compositeMap = new HashMap();//A hashmaps of <String composite name, Composite childComp> pairs
	private Composite activeComposite;
	
	public SwappableComposite(Composite parent, int style) {
		super(parent,style);
	}
	
	/**
	 * The given map must not be empty: iterator().next() throws NoSuchElementException on an empty
	 * map. The visibility of the given composites is not changed here.
	 */
	public SwappableComposite(Composite parent, int style, Map composites) {
		this(parent,style);
		//copy the entries so later changes to the given map don't affect this composite
		compositeMap.putAll(composites);
		//the default composite is the first one
		activeComposite = (Composite)composites.get(composites.keySet().iterator().next());
	}
	
	public void addComposite(String name, Composite newComp) {
		// The first composite added becomes active, but it stays hidden like the rest until
		// showComposite is called with its name.
		if ( activeComposite == null ) {
			activeComposite = newComp;
		}
		//we want to make sure that a newly added composite is visible ONLY if it's the active composite
		newComp.setVisible(false); 
		compositeMap.put(name,newComp);
	}
	
	public Composite getComposite(String name) {
		if ( name != null ) {
			return (Composite)compositeMap.get(name);
		}
		return null;
	}
	
	public Composite removeComposite(String name) {
		Composite removed = null;
		if ( name != null ) {
			removed = (Composite)compositeMap.remove(name);
		}
		
		// Removing the active composite leaves none active until showComposite is called.
		if ( activeComposite == removed ) {
			activeComposite = null;
		}
		return removed;
	}
	
	public void showComposite(String name) {
		if ( name != null ) {
			Composite newActive = (Composite)compositeMap.get(name);
			if ( newActive != null ) {
				if ( activeComposite != null ) {
					activeComposite.setVisible(false);
				}
				activeComposite = newActive;
				activeComposite.setVisible(true);
				// This composite is laid out first and then the newly shown child, so both pick up
				// the new contents.
				layout(true);
				activeComposite.layout(true);
			}
		}
	}
	
	public Point computeSize (int wHint, int hHint, boolean changed) {
		Point newSize = mySize;
		
		// The cached size is returned, ignoring the hints, until changed is true. Then the active
		// child is measured with no hints (-1 is SWT.DEFAULT). With no active child the cached
		// size is kept, which starts at 0x0.
		if ( mySize == null || changed ) {
			if ( activeComposite != null ) {
				newSize = activeComposite.computeSize(-1, -1, true);
			}
		}
		
		mySize = newSize;
		return newSize;
	}
	
	/**
	 * Only the active composite is reported, so layouts see a single child.
	 */
	public Control[] getChildren() {
		if ( activeComposite != null ) {
		Control[] children = new Control[1];
		children[0]=activeComposite;
		return children;
		} else {
			return new Control[0];
		}
	}
	
}
