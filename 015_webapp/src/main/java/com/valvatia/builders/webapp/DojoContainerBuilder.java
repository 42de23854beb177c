package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

import java.io.IOException;
import java.util.Iterator;

/**
 * Base class for builders which build containers (ContentPane, TabContainer, Menu)
 *
 *
 */
public abstract class DojoContainerBuilder extends DojoFormElementsBuilder implements GraphicalViewSubscriber.DesignViewFixer
{

    /** holds the target phase. */
    protected String targetPhase = "PostConstruction";

    /** constant holding the SelectedPane string. */
    protected static final String SELECTED_PANE = "SelectedPane";

    /** The Default extension for the content pane name. */
    public static final String CONTENT_PANE_SUFFIX = "ContentPane";

    /** The Constant GET_NEXT_ID_EXPR. */
    protected static final String GET_NEXT_ID_EXPR = "<%= IDGenerator.getNextID(webAppAccess, \"paneContainer\") %>";

    /** The Constant GET_CURRENT_ID_EXPR. */
    protected static final String GET_CURRENT_ID_EXPR = "<%= IDGenerator.getCurrentID(webAppAccess, \"paneContainer\") %>";

    /** The suffix of the event fired when the selected pane changes. */
    public static final String SELECTED_PANE_CHANGED = "SelectedPaneChanged";

    /** The Constants interface. */
    public interface Constants
    {

        /** constant holding the name of the name attribute. */
        String Name = "Name";
        /** constant holding the name of the container width attribute. */
        String ContainerWidth = "ContainerWidth";
        /** constant holding the name of the container height attribute. */
        String ContainerHeight = "ContainerHeight";
        /** constant holding the name of the container style. */
        String ContainerStyle = "ContainerStyle";
        /** constant holding the name of html content. */
        String HTMLContent = "HTMLContent";
        /**  constant holding the name of SelectedPane. */
        String SelectedPane = "SelectedPane";

        /**  constant holding the style attribute name. */
        String STYLE_ATTR = "style";
        
        /** constant holding the name of any target phase string. */
        String TARGET_PHASE = "TargetPhase";
    }

    /**
     * Holds the container's id attribute, or GET_CURRENT_ID_EXPR when the element had none. It is
     * read by getSelectChildScript.
     */
    protected String containerId;

    /** The name of the event fired when the selected pane changes. */
    protected String eventName;

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.DojoFormElementsBuilder#getBuilderInputString(java.lang.String, java.lang.String)
     */
    protected String getBuilderInputString(String name, String defaultVal)
    {
        // ContainerStyle and HTMLContent are computed here rather than read directly from the
        // builder inputs. Every other input is passed through unchanged.
        if (Constants.ContainerStyle.equals(name))
        {
            return getContainerStyle();

        }
        else if (Constants.HTMLContent.equals(name))
        {
            return getHTMLContent(name, defaultVal);
        }
        else
        {
            return builderInputs.getString(name, defaultVal);
        }
    }

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.DojoControlBuilderBase#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml xml)
    {
        super.handleControl(page, xml);

        // this action is invoked when the final pane selection changes.
        // the actionhandler will set the selected pane.
        HTMLEventAction action = new HTMLEventAction(builderCall, genContext);
        // Must match the name of the hidden input emitted by getSelectChildScript. It is also the
        // key used in ${Inputs/...} below.
        String qualifier = "paneSelectedTrigger";
        action.setPageLocation(PageLocationConstructor.addSearch(pageLocation, "NameSearch", qualifier));
        action.setEventName("onChange");
        action.setActionType("form");
        action.setIsModelAction(true);
        // eventName is set in handleConstruction. If it has not run yet, this becomes
        // "fireTargetednull".
        String methodName = "fireTargeted" + eventName;
        action.setAction(methodName);
        IXml arguments = null;
        try
        {
            
            // arg1 is the event target, and paneName is the value the client script wrote into the
            // hidden trigger input. The string is constant, so the parse is not expected to fail.
            arguments =  XmlUtil
                    .parseXml("<top><InputMapping><Name>arg1</Name><Value>${Java/webAppAccess.EVENT_TARGET_SELF"
                            + "}</Value></InputMapping>"
                            + "<InputMapping><Name>paneName</Name><Value>${Inputs/"
                            + qualifier + "}</Value></InputMapping></top>");
        }
        catch (IOException e)
        {
            // The checked IOException is rethrown unchecked.
            throw new WrappedException(e);
        }
        action.setEarlyArgumentEvaluation(false);
        action.setInputMappings(arguments);
        action.invokeBuilder();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleConstruction()
     */
    protected void handleConstruction()
    {
        // Read before super.handleConstruction(), so getPreferredPhase() and
        // addContentInConstruction() see the input value rather than the field default.
        targetPhase = builderInputs.getString(Constants.TARGET_PHASE, "PostConstruction");

        super.handleConstruction();

        // With an empty Name, the generated names collapse to "SelectedPane", "_setSelectedPane"
        // and so on.
        String name = builderInputs.getString(Constants.Name, "");
        
        // this variable holds the current selected pane.
        String paneVarName = name + SELECTED_PANE;
        // For example, Name "tabs" gives the variable "tabsSelectedPane".
        Variable var = webApp.addVariable(paneVarName, "String");
        var.setHidden(true);
        // initialize to the initially selected pane
        String selPaneName = builderInputs.getString(DojoContainerBuilder.SELECTED_PANE, null);

        // When no pane is preselected, the variable stays unset and the is-method answers "false"
        // for every pane.
        if (!StringUtil.isEmpty(selPaneName))
        {
            // Mapped through getContentPaneName so the value matches the names given to the
            // wrapper divs.
            var.setValue(getContentPaneName(selPaneName));
        }

        // declare an event
        // when the pane selection changes
        EventDeclaration eventDeclarator = new EventDeclaration(builderCall,
                genContext);
        eventDeclarator.setServerDelivery(true);
        eventDeclarator.setClientSideDelivery(true);
        // don't want to do this if the event has no arguments
        eventDeclarator.setCreateFireMethods(true);

        // For example, "tabsSelectedPaneChanged". The fire method used in handleControl is then
        // "fireTargetedtabsSelectedPaneChanged".
        eventName = name + SELECTED_PANE_CHANGED;
        eventDeclarator.setEventName(eventName);

        // Create the arguments for the event
        IXml arguments = null;
        try
        {
            arguments = XmlUtil
                    .parseXml("<top><Argument><Name>selectedPane</Name><Type>String</Type></Argument></top>");
        }
        catch (IOException e)
        {
            throw new WrappedException(e);
        }
        // load the arguments
        eventDeclarator.setArguments(arguments);
        // The client-side prefix combines the regen ID for this name with the WebApp's unique key.
        eventDeclarator.setClientSideEventPrefix(IDGenerator.getUniqueRegenID(
				webApp, name)
                + webApp.getUniqueKey());
        eventDeclarator.invokeBuilder();

        // method storing the newly selected pane in the variable
        String setMethodName = name + "_set" + SELECTED_PANE;
        // For example, "tabs_setSelectedPane". This method is the event handler's action below.
        Method setMethod = webApp.addMethod(setMethodName);
        setMethod.addArgument("selectedPane", "String");
        setMethod.setHidden(true);
        setMethod.setReturnType("void");
        setMethod.setBody("{\n    webAppAccess.getVariables().setString(\"" + paneVarName
                + "\", selectedPane);\n" + "}");

        // handle the selection event with the method above
        EventHandler handler = new EventHandler(builderCall, genContext);
        handler.setEventName(eventName);
        handler.setUseInlineHandler(false);
        handler.setActionName(setMethodName);
        handler.invokeBuilder();

        // method telling whether the given pane is the selected one
        Method isMethod = webApp.addMethod(name + "_is" + SELECTED_PANE);
        isMethod.setHidden(true);
        // Returns the strings "true" and "false", because the result is written into the wrapper's
        // selected attribute.
        isMethod.setReturnType("String");
        isMethod.addArgument("specifiedPane", "String");
        // The suffix is appended when missing. With suffix "ContentPane", a stored "Tab1" compares
        // equal to "Tab1ContentPane". With the default empty suffix, endsWith("") is always true,
        // so nothing is appended.
        isMethod.setBody("{\n    String selectedPane = webAppAccess.getVariables().getString(\"" + paneVarName
                + "\");\n"
                + "    if (selectedPane != null && !selectedPane.endsWith(\"" + getContentPaneSuffix() + "\"))\n"
                + "        selectedPane+=\"" + getContentPaneSuffix() + "\";\n"
                + "    if (specifiedPane != null && specifiedPane.equals(selectedPane))\n      return \"true\";\n    else\n      return \"false\";\n}");
    }

    /**
     * Gets the phase in which the content is added; Construction is moved to PostConstruction.
     *
     * @return the preferred phase
     */
    protected String getPreferredPhase()
    {
        // Only "Construction" is remapped. Every other phase is returned unchanged.
        return "Construction".equals(targetPhase) ? "PostConstruction"
                : targetPhase;
    }

    /**
     * true if the target phase is Construction.
     *
     * @return true, if successful
     */
    protected boolean addContentInConstruction()
    {
        return "Construction".equals(targetPhase);
    }

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.DojoFormElementsBuilder#addHtmlContent(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void addHtmlContent(Page page, IXml xml)
    {
        // Assumes getAttribute returns an empty string, not null, when id is absent. The element
        // then gets the next-ID expression, and containerId refers to the current ID, so both
        // resolve to the same generated id.
        containerId = xml.getAttribute("id");
        if (containerId.length() == 0)
        {
            xml.setAttribute("id", GET_NEXT_ID_EXPR);
            containerId = GET_CURRENT_ID_EXPR;
        }

        // Children are wrapped before the superclass adds the content, so the wrappers are part of
        // what is added.
        if (wrapExistingChildren())
            handleExistingChildren(xml);

        super.addHtmlContent(page, xml);
    }

    /**
     * decide if existing children should be wrapped.
     *
     * @return true, if successful
     */
    protected boolean wrapExistingChildren()
    {
        return true;
    }

    /**
     * Wraps each child except HTMLContent and script elements in a ContentPane div. An unnamed
     * child gets the name Name + "P" + index, for example "tabsP0". The index counts only wrapped
     * children.
     */
    protected void handleExistingChildren(IXml xml)
    {

        String parentName = builderInputs.getString(Constants.Name, "");
        int i = 0;
        for (Iterator iter = xml.getChildren().iterator(); iter.hasNext(); )
        {
            IXml hidden = (IXml) iter.next();
            if (Constants.HTMLContent.equals(hidden.getName()))
                continue;

            if ("script".equalsIgnoreCase(hidden.getName()))
                continue;

            // wrap each element explicitly specifying name & title attributes.
            String paneName = hidden.getAttribute("name");
            if (StringUtil.isEmpty(paneName))
            {
                paneName = parentName + "P" + i;
                hidden.setAttribute("name", paneName);
            }
            String title = hidden.getAttribute("title");
            // The title falls back to the pane name, but the child's own title attribute is left
            // untouched.
            if (StringUtil.isEmpty(title))
            {
                title = paneName;
                // don't modify input unless necessary.
            }
            String cpId = getContentPaneName(paneName);
            // insert a div enclosing the ContentPane
            IXml wrapper = XmlUtil.create("div");
            wrapper.setAttribute("dojoType", "dijit.layout.ContentPane");
            wrapper.setAttribute("name", cpId);

            wrapper.setAttribute("title", title);
            // check if the active state, if so, add "selected" as boolexpr
            wrapper.setAttribute("selected",
                    getSelectedPaneAttrValue(parentName, cpId));
            // The wrapper takes the child's position, and the child then moves inside it.
            xml.insertBefore(wrapper, hidden);
            wrapper.addChildElement(hidden);
            i++;

        }

    }

    /**
     * Gets the content pane name for the given pane; by default the pane name itself.
     *
     * @param paneName the pane name
     *
     * @return the content pane name
     */
    protected String getContentPaneName(String paneName)
    {
        // Subclasses may map pane names. The result names the wrapper divs and also sets the
        // initial selected-pane value.
        return paneName;
    }
    
    /**
     * Gets the content pane suffix.
     *
     * @return the content pane suffix
     */
    protected String getContentPaneSuffix()
    {
        // An empty suffix means the generated is-method never appends anything.
        return "";
    }

    /**
     * Selects child for non-tabcontainer elements which do not have a
     * selectChild method on the container object itself.
     *
     * @param containerName the container name
     *
     * @return the select child script
     */
    protected String getSelectChildScript(String containerName)
    {
        // retrieve eventtriggered - when the item changes,
        // populate the hidden element & fire its event.

        StringBuilder scriptFragment = new StringBuilder();
        // This must notify server-side. When the input is changed, its onchange event fires.
        scriptFragment
                .append("<script type=\"dojo/method\"> dojo.addOnLoad(function() { ")
                .append(" var tabs = dijit.byId(\"").append(containerId)
                .append("\");")
                .append("  tabs.connect(tabs,\"selectChild\",function(child) {")
                .append("   var pane = dojo.attr(child.domNode,\"name\");")
                .append("   var input = dojo.byId(\"<%= IDGenerator.getNextID(webAppAccess, \"paneSelectedTrigger\") %>\");")
                .append("   input.value = pane;")
                .append("   input.onchange();").append("  });")
                .append(" });").append("</script>")
                .append("<form method=\"post\" style=\"display:none\">")
                .append(" <input  id=\"<%= IDGenerator.getCurrentID(webAppAccess, \"paneSelectedTrigger\") %>\"")
                .append(" type=\"hidden\"").append(" name=\"paneSelectedTrigger\"/>")
                .append("</form>");

        // The script hooks the container's selectChild, copies the chosen pane's name into the
        // hidden input and fires its onchange, which runs the form action from handleControl.
        // getNextID in the script and getCurrentID on the input must render in this order to yield
        // the same id.
        return scriptFragment.toString();
    }


    /**
     * This deals with the issue of whether the content pane should
     * indicate an active state unconditionally.
     *
     * @param containerName the container name
     * @param contentPaneName the content pane name
     *
     * @return the selected pane attr value
     */
    protected String getSelectedPaneAttrValue(String containerName, String contentPaneName)
    {
        // For "tabs" and "P0" this yields
        // <%=JSPSupport.stringValue(DataConverter.toString(webAppAccess.callMethod("tabs_isSelectedPane",
        // new Object[] { "P0" })), false)%>.
        StringBuilder returnVal = new StringBuilder();
        returnVal.append("<%=JSPSupport")
                .append(".stringValue(DataConverter")
                .append(".toString(webAppAccess.callMethod(\"")
                .append(containerName)
                .append("_isSelectedPane\", new Object[] { \"")
                .append(contentPaneName).append("\" })), false)%>");
        return returnVal.toString();
    }


    /**
     * Gets the hTML content.
     *
     * @param name the name
     * @param defaultVal the default val
     *
     * @return the h TML content
     */
    protected abstract String getHTMLContent(String name, String defaultVal);

    /**
     * Gets the container style.
     *
     * @return the container style
     */
    protected String getContainerStyle()
    {
        // Both dimensions default to "100%". Plain integers get "px" appended, so width 300 and
        // height 100% give "width:300px;height:100%".
        String width = builderInputs.getString(Constants.ContainerWidth, "100%");
        width = generatePageIndirectReference(width, "String");
        width = addUnits(width);
        String height = builderInputs.getString(Constants.ContainerHeight, "100%");
        height = generatePageIndirectReference(height, "String");
        height = addUnits(height);
        return "width:" + width + ";height:" + height;
    }

    /**
     * Adds the units.
     *
     * @param heightWidth the height width
     *
     * @return the string
     */
    protected String addUnits(String heightWidth)
    {
        try
        {
            // "200" becomes "200px". "50%", "", or a number too large for an int fails to parse
            // and is returned as is.
            Integer.parseInt(heightWidth);
            // assume pixels.
            heightWidth += "px";
        }
        catch (NumberFormatException e)
        {
            // not a number, left as is.
        }
        return heightWidth;
    }

    /**
     * Indicates that this node can contain other leaf data,
     * for design-time behaviour.
     *
     * @param xml
     *
     * @return true, if is container node
     */
    protected boolean isContainerNode(IXml xml)
    {

        // includes widgets which behave as containers for
        // other layout elements.
        return false;
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.GraphicalViewSubscriber.DesignViewFixer#prepareForDesignView(com.valvatia.generation.GenElement, java.lang.String, com.valvatia.util.IXml)
     */
    public boolean prepareForDesignView(GenElement element, String data, IXml xml)
    {
        // The default returns false, so the element is left untouched unless a subclass reports a
        // container node.
        if (isContainerNode(xml))
        {
            // save the style attr, pre-set with border style.
            // on restoring, all attributes marked removable can be removed.
            String style = xml.getAttribute(Constants.STYLE_ATTR);
            // avoid colliding with actual attributes, thus the weird naming scheme.
            xml.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedAttrName");
            xml.setAttribute("_sampleDataSavedAttrName", Constants.STYLE_ATTR);
            xml.setAttribute("_sampleDataSavedAttrValue", style);
            xml.setAttribute(Constants.STYLE_ATTR,
                    "border:0.15cm groove black;" + style);

            // give each content pane a framed title so that a preview can be shown.
            for (Iterator iter = xml.getChildren().iterator(); iter.hasNext(); )
            {
                IXml hidden = (IXml) iter.next();
                // Both spellings of the attribute are accepted.
                String idType = hidden.getAttribute("dojoType");
                if (StringUtil.isEmpty(idType))
                    idType = hidden.getAttribute("dojotype");
                if (!"dijit.layout.ContentPane".equals(idType))
                    continue;

                hidden.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedAttrName");
                hidden.setAttribute("_sampleDataSavedAttrName", Constants.STYLE_ATTR);
                hidden.setAttribute("_sampleDataSavedAttrValue", hidden
                        .getAttribute(Constants.STYLE_ATTR));
                hidden.setAttribute(Constants.STYLE_ATTR, "height:40");

                // A 30-high framed div showing the pane's title is inserted before each
                // ContentPane.
                IXml frame = ControlHelperForDesignView
                .createSizedRemoveableFramedDiv(
                        "border-top: 1px solid #aaaaaa; border-bottom: 1px solid #bfbfbf; background-color: #ffffff;",
                        null, "30");
                frame.addText(hidden.getAttribute("title"));
                xml.insertBefore(frame, hidden);
            }
            
        }
        // Always true, whether or not anything was changed.
        return true;
    }

}
