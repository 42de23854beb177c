/*
 * Common navigator view that, once its controls are built, attaches the help ID
 * model_navigator_view to its parent composite through DesignerContext.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.DesignerContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;

public class FactoryNavigator extends CommonNavigator {

    public FactoryNavigator() {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.navigator.CommonNavigator#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite aParent) {
        super.createPartControl(aParent);
        DesignerContext.getInstance().setHelpIDForControl(aParent,"model_navigator_view");
       
   }
}
