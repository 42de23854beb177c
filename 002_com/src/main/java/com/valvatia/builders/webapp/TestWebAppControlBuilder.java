/*
 * Test control builder: it adds the ControlData XML input as a child of the handled control
 * element, then prints a message followed by the page contents to standard output.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class TestWebAppControlBuilder extends BaseWebAppControlBuilder
{
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    public void handleControl(Page page, IXml control)
    {
        control.addChildElement(getBuilderInputs().getXml("ControlData", null));
        System.out.println(Messages.getString("TestWebAppControlBuilder.1")+ page.getContents()); //$NON-NLS-1$

    }
}
