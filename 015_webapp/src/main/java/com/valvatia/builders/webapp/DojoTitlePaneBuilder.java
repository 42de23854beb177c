/*
 * Prepares a Dojo title pane for the design view. When the root node's dojoType is
 * dijit.TitlePane, its style is recorded in marker attributes and given a groove border. A framed
 * div holding the pane's title is then inserted before the node, in the style of a title bar.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;

public class DojoTitlePaneBuilder extends DojoFormElementsBuilder implements GraphicalViewSubscriber.DesignViewFixer {

	
	/* (non-Javadoc)
	 * @see com.valvatia.util.GraphicalViewSubscriber.DesignViewFixer#prepareForDesignView(com.valvatia.generation.GenElement, java.lang.String, com.valvatia.util.IXml)
	 */
	public boolean prepareForDesignView(GenElement genElement, String instance, IXml newRoot) {
		if (isContainerNode(newRoot)) {
            //save the original style so it can be restored later
            String combinedStyle = newRoot.getAttribute("style");
            // These markers record which attribute was changed (style) and what its prior value
            // was.
            newRoot.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedAttrName");
            newRoot.setAttribute("_sampleDataSavedAttrName", "style");
            newRoot.setAttribute("_sampleDataSavedAttrValue", combinedStyle);
            // For example, a style of width:50% becomes border:0.075cm groove black;width:50%.
            newRoot.setAttribute("style", "border:0.075cm groove black;" + combinedStyle);
            
            IXml sampleRoot = ControlHelperForDesignView.createSizedRemoveableFramedDiv(
            		"border-top: 1px solid #aaaaaa; border-bottom: 1px solid #bfbfbf; background-color: #ffffff;",
                    null, "30");
            sampleRoot.addText(newRoot.getAttribute("title"));
            // The title div becomes the previous sibling of the pane, so the root node must have a
            // parent element.
            newRoot.getParentElement().insertBefore(sampleRoot, newRoot);
        }
        // True is returned whether or not the node was a title pane.
        return true;		
	}
	
	protected boolean isContainerNode(IXml node) {
        if ("dijit.TitlePane".equals(node.getAttribute("dojoType")))
            return true;
        return false;
    }

}
