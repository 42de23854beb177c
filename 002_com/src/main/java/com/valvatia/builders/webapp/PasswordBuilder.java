/*
 * Turns the control's target element into an HTML password input whose value attribute is the
 * HTML-safe Value input, empty by default.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class PasswordBuilder extends BaseWebAppControlBuilder implements IExemplar
{
    @Override
    protected void handleControl(Page page, IXml element)
    {
        element.setName("input");
        element.setAttribute("type","password");
        element.setAttribute("value",getHtmlSafePageIndirectInput("Value", ""));
    }

    /**
     * Each call returns a new builder.
     */
    @Override
    public Object newInstance()
    {
        return new PasswordBuilder();
    }

}
