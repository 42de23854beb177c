/*
 * Makes the element a Dojo drop target linked to a hidden input inserted just before it. When a
 * drop action is given, clicking that input posts the input's value to the action. The element's
 * connectid uses the current ID for the "dndTarget" key, while the input's id takes the next ID
 * for that key. createEventAction adds a form action that posts a page-level hidden form to the
 * drop action, plus a script block and an onClick script that build that form on demand and copy
 * the input's value into it. The post-action behavior inputs decide whether only part of the page
 * is refreshed.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.TargetedPageLocation;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * This builder turns the element it is on into a target of a Drag and Drop
 * data drop.  A hidden input is inserted before it; when a drop action is
 * given, clicking that input posts the dropped String data as "dropData"
 * to the action through a hidden form created on the page.
 *  
 * @see DojoDnDSourceBuilder
 */

public class DojoDnDTargetBuilder extends DojoControlBuilderBase
{
    public interface Constants
    {
        String Name = "Name";
        String PageLocation = "PageLocation";
        String DropAction = "DropAction";
        String DropType = "DropType";
        String PostActionBehavior = "PostActionBehavior";
        String RefreshPageLocation = "RefreshPageLocation";
        String DefaultRefreshPageLocation = "DefaultRefreshPageLocation";
        String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
        String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    }

    /**
     * Both the form action and the onClick script use this form name, and the markup in
     * FORM_CREATE_TEMPLATE hard-codes the same name, so all of them must change together.
     */
    private static final String WPF_DND_TARGET_FORM = "wpfDnDTargetForm";
    private static final String DRAG_DROP_TARGET = "wpf.widget.DragDropTarget";

    private static final String GET_NEXT_ID_TEMPLATE =
      "<%= IDGenerator.getNextID(webAppAccess, \"{0}\") %>";
    private static final String GET_CURRENT_ID_TEMPLATE =
      "<%= IDGenerator.getCurrentID(webAppAccess, \"{0}\") %>";
    
    private static final String DND_TARGET_KEY = "dndTarget";
    private static final String CONNECT_ID_ATTRIBUTE = "connectid";
    
    /**
     * Defines createDnDForm, which adds a hidden span at the start of the body holding a POST form
     * with one hidden dropData input. It does nothing when a form of that name already exists, so
     * repeated calls and several targets share one form.
     */
    private static final String FORM_CREATE_TEMPLATE =
        "<SCRIPT type='text/javascript'>\n" +
        "function createDnDForm(){\n" +
        "if(document.forms['" + WPF_DND_TARGET_FORM + "'] == undefined){ \n" + 
        "var span = document.createElement('SPAN');\n" +
        "span.setAttribute('style', 'display:none');\n" +
        "document.body.insertBefore(span, document.body.firstChild);\n" +
        "span.innerHTML = '<FORM name=\"wpfDnDTargetForm\" method=\"POST\" ><INPUT name=\"dropData\" type=\"hidden\"></FORM>';\n" +
        "}\n}\n" +
        "</SCRIPT>";
    
    @Override
    protected void handleControl(Page inPage, IXml outerTag)
    {
        String dropActionService = builderInputs.getString(Constants.DropAction, null);
        String dropType = builderInputs.getString(Constants.DropType, "*");
        IXml mainTag = outerTag.getParentElement();
        addDojoType(outerTag, DRAG_DROP_TARGET);
        addDojoAttribute(outerTag, "accept", dropType);
        addDojoAttribute(outerTag, CONNECT_ID_ATTRIBUTE, StringUtil.printf(GET_CURRENT_ID_TEMPLATE, DND_TARGET_KEY));
        
        IXml target = XmlUtil.create("input");
        target.setAttribute("type", "hidden");
        target.setAttribute("id", StringUtil.printf(GET_NEXT_ID_TEMPLATE, DND_TARGET_KEY));
        // Inserted before the element, so the input's next-ID expression comes ahead of the
        // element's current-ID expression in page order.
        mainTag.insertBefore(target, outerTag);
        
        // Without a DropAction only the widget attributes and the hidden input are produced.
        if(dropActionService != null)
            createEventAction(inPage, dropActionService, target);
    }
    
    private void createEventAction(Page inPage, String dropActionService, IXml tag)
    {
        HTMLEventAction act = new HTMLEventAction(builderCall, genContext);
        
        // True when PostActionBehavior is set to anything other than "Default", compared
        // case-insensitively.
        boolean partialPageRefresh = usesPartialPageRefresh();
        
        act.setName("DropTarget");
        act.setActionType("form");
        // Both the form action and the script event attach to the hidden input, not to the drop
        // target element.
        TargetedPageLocation loc = new TargetedPageLocation(inPage, tag);
        act.setPageLocation(loc);
        act.setAction(dropActionService);
        act.setEventName("onClick");
        act.setEarlyArgumentEvaluation(false);
        act.setIsModelAction(true);
        act.setForm(WPF_DND_TARGET_FORM);
        if (partialPageRefresh)
        {
          act.setRenderOuterPage(true);
        }

        PageLocation refreshPageLoc = null;
        try
        {
            // A refresh location that fails to parse is treated as absent.
            refreshPageLoc = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.RefreshPageLocation);
        }
        catch (PageLocationParseException ple)
        {
            refreshPageLoc = null;
        }

        act.setPostActionBehavior(builderInputs.getString(Constants.PostActionBehavior, null));
        act.setRefreshPageLocation(refreshPageLoc);
        act.setExecuteEmbeddedScripts(builderInputs.getBoolean(Constants.ExecuteEmbeddedScripts, false));
        act.setDefaultRefreshPageLocation(builderInputs.getBoolean(Constants.DefaultRefreshPageLocation, false));
        act.setAjaxLoadEventPrefix(builderInputs.getString(Constants.AjaxLoadEventPrefix, null));

        IXml inputMappings = XmlUtil.create("top");
        // Maps the posted dropData field into the action's dropData input.
        addMapping(inputMappings, "dropData", "${Inputs/dropData}");
        act.setInputMappings(inputMappings);

        act.invokeBuilder();
        {
            // The form-creating script is placed just before the hidden input, inside the same
            // parent.
            IXml scriptBlock = XmlUtil.createRawTextElement(FORM_CREATE_TEMPLATE);
            tag.getParentElement().insertBefore(scriptBlock, tag);
           
            HTMLEventAction scriptEvent = new HTMLEventAction(builderCall, genContext);
            scriptEvent.setPageLocation(loc);
            scriptEvent.setEventName("onClick");
            scriptEvent.setActionType("script");
            // The script creates the form if needed and copies the input's value into dropData,
            // which the form action posts; PrependNew sets how it joins the onClick handler
            // already added above.
            scriptEvent.setHandleExisting("PrependNew");
            scriptEvent.setScript(StringUtil.strcat(
                    "createDnDForm();" +
                    "document.forms['", WPF_DND_TARGET_FORM, "'].dropData.value = this.value"));
            scriptEvent.invokeBuilder();
        }
    }
    
    @Override
    protected List getRequires()
    {
        List list = new ArrayList();
        list.add(DRAG_DROP_TARGET);
        return list;
    }
    
    private void addMapping(IXml inInputMappings, String inName, String inValue)
    {
        IXml mapping = inInputMappings.addChildElement("InputMapping");
        mapping.addChildWithText("Name", inName);
        mapping.addChildWithText("Value", inValue);
    }

    /**
     * An empty value or "Default" means a full page refresh, and any other value means a partial
     * one.
     */
    private boolean usesPartialPageRefresh()
    {
        String postActionBehavior = builderInputs.getString(Constants.PostActionBehavior, null);
        if (!StringUtil.isEmpty(postActionBehavior))
        {
            if (!postActionBehavior.equalsIgnoreCase("Default"))
                return true;
        }

        return false;
    }
}
