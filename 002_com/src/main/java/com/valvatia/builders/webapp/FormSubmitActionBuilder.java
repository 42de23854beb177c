package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.EventHandlerActionCreator;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.OverridableBuilderInputs;

/**
 * Sets up the submit action of a form, either through the
 * form's action attribute or, with partial page refresh,
 * through its onsubmit handler.
 */
public class FormSubmitActionBuilder extends BaseWebAppActionBuilder implements IExemplar {

    /**
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml element) {
        // A model action needs Action, and a URL action needs ActionURL. If the required one is
        // missing, a level-1 message is added and the form is left untouched.
        boolean isModelAction = getBuilderInputs().getBoolean("IsModelAction", true);
        String actionName =  getBuilderInputs().getString("Action", null);
        String actionURL = getBuilderInputs().getString("ActionURL", null);
        if ((isModelAction && actionName == null) ||
            !isModelAction && actionURL == null) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR,
                Messages.getString("FormSubmitActionBuilder.Action_Name_required_2")); //$NON-NLS-1$
            return;
        }
        BaseActionCreator act = getActionCreator();
        // This flag must be set before setActionAttributes, which writes the attributes it
        // affects.
        if (usePartialPageRefresh()) {
            // with partial page refresh, add the link reference id as well
            act.setAddLinkReferenceID(true);
        }
        act.setActionAttributes(element);
        act.addAdditionalElements(element);
        
        // move the generated click handling onto the form's onsubmit
        fixupPartialPageRefreshAttributes(element);
    }

    /**
     * Only applies with partial page refresh and a non-empty onclick. The onclick code is moved to
     * onsubmit, and action is set to a placeholder value.
     */
    private void fixupPartialPageRefreshAttributes(IXml element) { 
        String onclick = element.getAttribute("onclick");
        
        if (usePartialPageRefresh() && !StringUtil.isEmpty(onclick)) {
            onclick = StringUtil.replace(onclick, "this.form", "this");        // should now effectively be this form
            onclick = StringUtil.replace(onclick, "onsubmit", "_notcalled"); // don't let there be an onsubmit called
            String onsubmit = element.getAttribute("onsubmit");
            if (StringUtil.isEmpty(onsubmit)) {
                onsubmit = onclick;
            }
            else { 
                // The existing onsubmit runs first. If it returns a falsy value, submission stops
                // before the moved onclick code runs.
                onsubmit = StringUtil.strcat("if (!(function () { ", onsubmit, " })()) return false; ", onclick);  // wrapping protects against an existing onsubmit that ends in a return
            }
            element.setAttribute("onsubmit", onsubmit);
            element.setAttribute("action", "ignored"); 
            element.removeAttribute("href");
            element.removeAttribute("onclick");
        }
    }

    
    
    /**
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder#makeActionCreator()
     */
    protected BaseActionCreator makeActionCreator() {
        // With partial page refresh, the handler is generated on onclick with ActionType forced to
        // "form", and fixupPartialPageRefreshAttributes later moves it to onsubmit. Otherwise the
        // link creator writes the action URL into the form's action attribute.
        BuilderInputs inputs = getBuilderInputs();
        if (usePartialPageRefresh()) {
            inputs = new OverridableBuilderInputs(inputs);
            inputs.setString("ActionType", "form");
            EventHandlerActionCreator act = new EventHandlerActionCreator(inputs, getWebApp());
            act.setTriggerEvent("onclick");
            return act;
        }
        LinkActionCreator act = new LinkActionCreator(inputs, getWebApp());
        act.setTargetAttribute("action");
        return act;
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new FormSubmitActionBuilder();
    }

}
