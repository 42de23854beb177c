package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.ButtonBuilder;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** A client-enabled version of the ButtonBuilder.
 */
public class ClientButtonBuilder extends ButtonBuilder
{
	/** This attribute is added to the input element for the button, if
	 * it requires special client-side handling. Expected values are
	 * <ul>
	 * <li>DOJO_MOBILE_BACK_MODE: the button acts as a Dojo Mobile back button.
	 * <li>"indirect:<i>selector</i>": clicking any element matched by the
	 * 		selector triggers the button.
	 * </ul>
	 */
	public static final String BUTTON_MODE_ATTRIBUTE = "data-wef-button-mode";
	
	/** A special data value set in the BUTTON_MODE_ATTRIBUTE when
	 * triggered by Dojo Mobile's back button.
	 */
	public static final String DOJO_MOBILE_BACK_MODE = "dojo mobile back button";
	
	/** Prefix of a BUTTON_MODE_ATTRIBUTE value selecting the indirect mode.
	 * The selector is everything that follows this prefix.
	 */
	public static final String INDIRECT_MODE = "indirect:";
	
    private static final String WEBAPPACCESS_REFERENCE = "webAppAccess.";
    private static final String METADATA_TYPE = "type";
    private static final String METADATA_TYPE_ACTION_BUILDER = "ActionBuilder";
    private static final String METADATA_ACTION = "action";
    private static final String METADATA_REFERENCE = "reference";
    
    /**
     * Runs the base control handling, then adjusts the output element according to its
     * BUTTON_MODE_ATTRIBUTE value.
     */
    @Override
    protected void handleControl(Page page, IXml outputElement)
    {
        String actionType = builderInputs.getString("ActionType", null);
        try
        {
            if (StringUtil.equals(actionType, "script"))
            {
                String script = builderInputs.getString("Script", null);
                if (!StringUtil.isEmpty(script))
                {
                    // We want to add the operation to grab the action invoked by
                    // the button click to the metadata, so we can add it as a
                    // dependency, if necessary.
                    String actionName = getActionName();
                    // Metadata is published only for script buttons that have both a non-empty
                    // script and an action name.
                    if (!StringUtil.isEmpty(actionName))
                    {
                        Map<String, Object> metadata = new HashMap<String, Object>();
                        metadata.put(METADATA_TYPE, METADATA_TYPE_ACTION_BUILDER);
                        metadata.put(METADATA_ACTION, actionName);
                        // A script that begins with "webAppAccess." records that prefix as its
                        // reference. Any other script records an empty reference.
                        if (script.startsWith(WEBAPPACCESS_REFERENCE))
                            metadata.put(METADATA_REFERENCE, WEBAPPACCESS_REFERENCE);
                        else
                            metadata.put(METADATA_REFERENCE, ""); // No reference in script
                        webApp.putProperty("valvatia.client.reference.metadata", metadata);
                    }
                }
            }
            super.handleControl(page, outputElement);
        }
        finally {
            // The metadata property lives only for the duration of super.handleControl. It is
            // cleared even when that call throws, so it never carries over to another button.
            webApp.putProperty("valvatia.client.reference.metadata", null);
        }

        String query = null;
        String restrictClass = null;
        String mode = outputElement.getAttribute(BUTTON_MODE_ATTRIBUTE);
        boolean isDojo172 = false;

        // The mode is read from the element produced by the base handling. When it is absent or
        // empty, the element is left as is.
        if (StringUtil.isEmpty(mode))
            return; // Otherwise, no adjustments needed
        IXml view = null;

        IXml heading = null;
        if (mode.equals(DOJO_MOBILE_BACK_MODE))
        {
            // There are several ways to handle this, depending on the dojo version
            String label = builderInputs.getString("Label", "Back");
            
            if (isDojo172)
            {
	            // First look for the nearest enclosing container, then locate a Heading widget within
	            // that container. If not found, just hide the button.
                view = findRelatedWidget(outputElement, "dojox.mobile.View", true);
                if (view == null)
                    view = findRelatedWidget(outputElement, "dojox.mobile.ScrollableView", true);
                if (view == null)
                    heading = null;
                else
                	heading = findRelatedWidget(view, "dojox.mobile.Heading", false);
                if (heading != null)
                {
                	heading.setAttribute("back", label);
                    String id = ensureID(outputElement, page, "button");
                    heading.setAttribute("data-dojo-props", "onClick:(function(){dojo.byId(\"" + id + "\").onclick();})");
                }
                
    			// Whatever happens, there should not be a button visible
                outputElement.setAttribute("style", "display:none");
            }
            else
            {
                // Convert the control into a span
                outputElement.removeAttribute("class");
                // The button becomes a span whose text is the Label input (default "Back"). An
                // existing data-dojo-type is kept; otherwise it becomes a ToolBarButton.
                outputElement.setName("span");
                outputElement.removeAttribute("type");
                outputElement.removeAttribute("label");

                outputElement.addText(label);
                if (StringUtil.isEmpty(outputElement.getAttribute("data-dojo-type")))
                	outputElement.setAttribute("data-dojo-type", "dojox.mobile.ToolBarButton");
            }
        }
        else if (mode.startsWith(INDIRECT_MODE))
        {
            // The value after the colon is a CSS selector telling how to match the indirections
            query = mode.substring(INDIRECT_MODE.length());
            // An empty selector, as in "indirect:", leaves the button untouched and visible.
            if (!StringUtil.isEmpty(query))
            {
                // The generated script finds the button by this id, so an id must exist.
                String id = ensureID(outputElement, page, "button");
                // On load, every element matched by the selector forwards its clicks to this
                // button's onclick and stops the event from bubbling further.
                String scriptCode = 
                    "dojo.addOnLoad(function() {\n" + 
                    "    dojo.query(\"" + query + "\").connect(\"onclick\", function(evt)\n" +
                    "    {\n" +
                         (restrictClass == null ? "" :
                    "        if (evt && evt.target && evt.target.className && evt.target.className.indexOf(\"" + restrictClass + "\") >= 0)\n") +
                    "        dojo.byId(\"" + id + "\").onclick();\n" + 
                    "        if (evt && evt.stopPropagation) evt.stopPropagation();" +
                    "        else window.event.cancelBubble = true;" +
                    "    });\n" + 
                    "});";
                // The script is inserted directly after the button element.
                PageLocation scriptLoc = PageLocationConstructor.createPageLocation(page, outputElement);
                scriptLoc = PageLocationConstructor.addInsert(scriptLoc, "After", "Listener");
                ClientJavaScript script = new ClientJavaScript(builderCall, genContext);
                script.setPageLocationType("Explicit");
                script.setPageLocation(scriptLoc);
                script.setScriptSourceType("Explicit");
                script.setScript(scriptCode);
                script.invokeBuilder();
                
                // The button itself stays hidden
                outputElement.setAttribute("style", "display:none");
            }
        }
    }
    
    /**
     * Keeps an existing id. Otherwise it builds one from the unique key, page name, control name
     * and suffix, with slashes turned into underscores. For example, key "m", page "p/q", name "b"
     * and suffix "button" give "m_p_q_b_button".
     */
    private String ensureID(IXml outputElement, Page page, String string)
    {
        String id = outputElement.getAttribute("id");
        if (StringUtil.isEmpty(id))
        {
            id = webApp.getUniqueKey() + '_' + page.getName() + '_' + outputElement.getAttribute("name") + '_' + string;
            id = id.replace('/', '_');
            outputElement.setAttribute("id", id);
        }
        return id;
    }

    /**
     * Matches on dojoType, dojotype, then data-dojo-type, and the starting element itself can
     * match. An upward search tests each ancestor. If none matches, the search continues
     * depth-first through the root's descendants, so a failed upward search scans the whole tree.
     * A downward search returns the first match in preorder, or null.
     */
    private static IXml findRelatedWidget(IXml outputElement, String containerType, boolean searchUp)
    {
        if (outputElement == null)
            return null;
        String type = outputElement.getAttribute("dojoType");
        if (StringUtil.isEmpty(type))
            type = outputElement.getAttribute("dojotype");
        if (StringUtil.isEmpty(type))
            type = outputElement.getAttribute("data-dojo-type");
        if (!StringUtil.isEmpty(type) && type.equals(containerType))
            return outputElement;
        if (searchUp)
        {
            IXml parent = outputElement.getParentElement();
            if (parent != null)
                return findRelatedWidget(parent, containerType, searchUp);
            searchUp = false; // Can't search up from root
        }
        if (!searchUp)
        {
            for (IXml child = outputElement.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
            {
                IXml rv = findRelatedWidget(child, containerType, searchUp);
                if (rv != null)
                    return rv;
            }
        }
        return null;
    }

	@Override
	protected void handleValidation()
	{
		// For a "form" action type, each page location the button is placed at is passed to
		// checkForForm.
		super.handleValidation();

		String actionType = builderInputs.getString("ActionType", null);
		if (StringUtil.equals(actionType, "form"))
		{
			//this is a client action form, lets validate it
			Collection<PageLocationEntry> entries = getPageLocationEntries();
			
			for (PageLocationEntry entry : entries){

				checkForForm(entry.getLocation());

			}
		}
	}
	
	@Override
	protected  Map<String, Object> getActionOverrides()
	{
		String actionType = builderInputs.getString("ActionType", null);
		String actionName = getActionName();
		IXml inputMappings = builderInputs.getXml("InputMappings", null);
			
		Map<String, Object> overrides = super.getActionOverrides();
		// The superclass overrides are adjusted for client actions, using the action type, action
		// name and input mappings.
		return ClientActionUtils.getActionOverrides(webApp, overrides, actionType, actionName, inputMappings);
	}

	/** No-op; always returns null.
	 */
	protected String getUniqueActionName(String pfx, String action)
	{
		return null;
	}
	
	public Object newInstance()
	{
		return new ClientButtonBuilder();
	}

}
