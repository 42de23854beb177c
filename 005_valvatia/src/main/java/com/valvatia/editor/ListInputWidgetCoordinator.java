package com.valvatia.editor;

import com.valvatia.util.IXml;

/**********************************************************************
 * A ListInputWidgetCoordinator implementation is to aid the display of fields in
 * an area panel. If there is an object being edited in an area panel and
 * its properties are being defined using an input param list, the
 * ListInputPanelArea is responsible for controlling the display
 * of the relevant fields in the panel. It does this by asking the
 * ListInputWidgetCoordinator if the field should be displayed.
 *********************************************************************/

public	interface	ListInputWidgetCoordinator
{	
	/**
	 * Returns true when the named field should be shown in the panel for the given data.
	 */
	boolean displayField(String fieldName, IXml data);
}
