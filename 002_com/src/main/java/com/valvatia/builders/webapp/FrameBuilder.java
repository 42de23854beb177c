/*
 * Turns the target element into a frame whose src is the runtime URL of a named action. If the
 * ActionName input is missing, it reports an error and the element is left renamed but without a
 * src.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

/**
 *
 * Builder for frame content elements.
 * 
 */
public class FrameBuilder extends BaseWebAppControlBuilder implements IExemplar {

    /**
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, IXml)
     */
    protected void handleControl(Page page, IXml element) {

        // build frame content element
        element.setName("frame");
        
        String actionName = getBuilderInputs().getString("ActionName", null); //$NON-NLS-1$
        if (actionName == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("FrameBuilder.Action_Name_required_3")); //$NON-NLS-1$
            return;
        }
        
        // The src is a JSP expression, so the action URL is computed when the page renders, not at
        // build time.
        element.setAttribute("src", "<%=webAppAccess.getActionURL(\"" + actionName + "\")%>");
    }

    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new FrameBuilder();
    }
}
