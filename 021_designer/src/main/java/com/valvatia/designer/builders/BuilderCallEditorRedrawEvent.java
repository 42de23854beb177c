package com.valvatia.designer.builders;

/**
 * The event object that tells a <code>BuilderCallEditor</code> what type of redraw is required - full or partial
 *
 */
public class BuilderCallEditorRedrawEvent{
    /**
     * Values for redrawType. The constructor does not check that the type is one of them.
     */
    public static final int SIMPLE = 1;
    public static final int RECALCULATE_VALUES = 2;
    
    public int redrawType;
    /**
     * The event object that tells a <code>BuilderCallEditor</code> what type of redraw is required - full or partial
     *
     */
    public BuilderCallEditorRedrawEvent(int type){
        redrawType = type;
    }
}
