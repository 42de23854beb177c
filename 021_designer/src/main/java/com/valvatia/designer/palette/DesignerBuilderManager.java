/*
 * Extends the multi-path builder manager so that an update request also marks the current palette
 * data instance stale before delegating.
 */
package com.valvatia.designer.palette;

import com.valvatia.generation.implementation.MultiPathBuilderManager;

import java.util.Iterator;

public class DesignerBuilderManager extends MultiPathBuilderManager {

	public DesignerBuilderManager() {
		super();
	}

	public Iterator getBuilderDefs(boolean update) {
		// Flagging first makes the next palette query rebuild its domain and category maps.
		if (update)
			BuilderPaletteData.getInstance().setNeedsRefresh(true);
		return super.getBuilderDefs(update);
	}


}
