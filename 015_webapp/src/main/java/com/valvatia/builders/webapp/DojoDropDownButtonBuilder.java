/*
 * Builds a Dojo drop-down button whose caption comes from the Label input and whose menu comes
 * from the MenuItems XML. doBuilderCall stores the builder name and the menu XML on fields.
 * handleConstruction declares an event for each deliverable menu item whose name is not already
 * registered, and it sets eventPrefix. handleControl turns the control into a
 * dijit.form.DropDownButton holding a span and a dijit.Menu, and wires each item's click either to
 * a server-side link action or to a client-side event bus call that embeds eventPrefix.
 * prepareForDesignView reuses the label that handleControl stores.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.TargetedPageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class DojoDropDownButtonBuilder extends DojoControlBuilderBase implements GraphicalViewSubscriber.DesignViewFixer
{
    /**
     * Keys used to read this builder's inputs from builderInputs.
     */
    public interface Constants
    {
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        public static final String Label = "Label";
        public static final String MenuItems = "MenuItems";
        public static final String ClientSideEventPrefix = "ClientSideEventPrefix";
        public static final String PostActionBehavior = "PostActionBehavior";
        public static final String RefreshPageLocation= "RefreshPageLocation";
        public static final String DefaultRefreshPageLocation= "DefaultRefreshPageLocation";
        public static final String ExecuteEmbeddedScripts = "ExecuteEmbeddedScripts";
        public static final String AjaxLoadEventPrefix = "AjaxLoadEventPrefix";
    }
	
	/**
	 * Set from the Name input in doBuilderCall, and used as the prefix of every event name and
	 * generated element ID.
	 */
	private String name;
	/**
	 * Null when no MenuItems input is given. Each child element describes one entry through child
	 * texts such as Type, Name, Label, ImageClass, ClientSideDelivery, ServerDelivery and
	 * Arguments/top.
	 */
	private IXml menuItems;
	/**
	 * Stays empty unless handleConstruction runs with menu items. It then holds the text of a Java
	 * expression, not a literal prefix.
	 */
	private String eventPrefix = "";
	/**
	 * Kept on the instance so prepareForDesignView can show the same caption.
	 */
	private String label = null;
	
    @Override
    @SuppressWarnings("unchecked")
    protected void handleControl(Page page, IXml control)
    {
        addDojoType(control, "dijit.form.DropDownButton");
        // Any existing content of the control is dropped, so the output is only the span and the
        // optional menu div.
        control.removeChildren();

        label = builderInputs.getString(Constants.Label, null);
        // The label may hold an indirect reference, which is resolved here as a String before it
        // becomes the span text.
        label = resolvePageIndirectReference(label, "String");
        
        IXml spanElement = control.addChildElement("span");
        spanElement.setText(label);
        // Without menu items, only the caption span is emitted.
        if (menuItems != null) {
            IXml divElement = control.addChildElement("div");
            addDojoType(divElement, "dijit.Menu");
            divElement.setAttribute("name", IDGenerator.getUniqueRegenID(webApp, name + "_DropDownMenu"));
    		for (IXml menuItem = menuItems.getFirstChildElement(); menuItem != null; menuItem = menuItem.getNextSiblingElement()) {
    			String itemName = getItemName(menuItem);
    			// Only the exact text "true" turns a delivery on; a missing or differently spelled
    			// value counts as off.
    			boolean clientSideDelivery = StringUtil.equals(menuItem.getText("ClientSideDelivery"), "true");
    			boolean serverSideDelivery = StringUtil.equals(menuItem.getText("ServerDelivery"), "true");
    			// A MenuItem with neither delivery flag set produces no markup. The same holds
    			// below for one whose normalized name is empty.
    			if (StringUtil.equals(menuItem.getText("Type"), "MenuItem") &&
    				 (clientSideDelivery || serverSideDelivery)) {
    				if (!StringUtil.isEmpty(itemName)) {
    					// Create Dojo Menu Item
    					IXml dojoMenuItem = divElement.addChildElement("div");
    					addDojoType(dojoMenuItem, "dijit.MenuItem");
    					// Falls back to the normalized item name when the Label text resolves to
    					// empty.
    					dojoMenuItem.setAttribute("label", getLabel(menuItem.getText("Label"), itemName));
    		            dojoMenuItem.setAttribute("iconClass", menuItem.getText("ImageClass"));
    		            dojoMenuItem.setAttribute("name", IDGenerator.getUniqueRegenID(webApp, name + "_" + itemName +  "_MenuItem"));
    					
    					// Now set the click event for this item.  If it is server delivered, use a server-side action.
    					// Otherwise, use the wpf event bus directly.
    				    String eventName = name + itemName;
						// When both flags are true, the server-side branch wins and no client
						// onclick is written. The event name must match the one declared in
						// handleConstruction. For example, builder name "Actions" and item "Save
						// As" give "ActionsSave_As", and the action is "fireActionsSave_As".
						if (serverSideDelivery) {
							HTMLEventAction action = new HTMLEventAction(builderCall, genContext);
	    					action.setAction("fire" + eventName);
	    					action.setEventName("onclick");
	    	                // The action attaches its onclick to this one menu item element.
	    	                action.setPageLocation(new TargetedPageLocation(page, dojoMenuItem));
	    	                action.setInputMappings(getInputMappings(menuItem));
	    	                action.setEarlyArgumentEvaluation(true);
	    	                action.setActionType("link");
	    	                action.setIsModelAction(true);
	                        action.setExecuteEmbeddedScripts(builderInputs.getBoolean(Constants.ExecuteEmbeddedScripts, false));
	                        action.setDefaultRefreshPageLocation(builderInputs.getBoolean(Constants.DefaultRefreshPageLocation, false));
	                        action.setAjaxLoadEventPrefix(builderInputs.getString(Constants.AjaxLoadEventPrefix, null));
	                        // Partial refresh means PostActionBehavior is set to something other
	                        // than "Default".
	                        if (usesPartialPageRefresh()) {
	                            action.setRenderOuterPage(true);
	                        }

	    	                // Null when RefreshPageLocation is unset or cannot be parsed.
	    	                PageLocation refreshPageLocation = getRefreshLocation();
	    	                String postActionBehavior = builderInputs.getString(Constants.PostActionBehavior, null);
	    	                action.setPostActionBehavior(postActionBehavior);
	    	                action.setRefreshPageLocation(refreshPageLocation);
	    	                
	    	                action.invokeBuilder();
						} else {
						    // The prefix is written inside a JSP expression, so it is evaluated
						    // when the page renders. With args a=1, the result is
						    // wpf_event_bus.fire('<%= prefix %>ActionsSave', {a: '1'});
						    String inputMappings = getClientEventArguments(menuItem);
						    dojoMenuItem.setAttribute("onclick", 
						    		"wpf_event_bus.fire('" + "<%= " + eventPrefix + " %>" + eventName + "'" +
			            			inputMappings + ");");
				            ScriptInserterBuilder.addScriptReference(webApp, page, AJAX.EVENT_BUS_JS_PATH);
						}
    				}   				
    			} else if (StringUtil.equals(menuItem.getText("Type"), "Separator")) {
    				IXml separatorElement = divElement.addChildElement("div");
    				addDojoType(separatorElement, "dijit.MenuSeparator");
    				if (!StringUtil.isEmpty(itemName)) {
    					separatorElement.setAttribute("name", IDGenerator.getUniqueRegenID(webApp, itemName + "_DropDownMenuSeparator"));
    				}
    			}
    		}
    		
        }
    }
    
    /**
     * Resolves the label as a String indirect reference, and uses the item name when the result is
     * null or empty.
     */
    private String getLabel(String label, String itemName) {
    	String parsedLabel = resolvePageIndirectReference(label, "String");
    	if (StringUtil.isEmpty(parsedLabel)) {
    		parsedLabel = itemName;
    	}
    	
    	return parsedLabel;
    }
    
    /**
     * Menu event declarations are made here, before the base construction step runs at the end.
     */
    @Override
    protected void handleConstruction()
    {
    	// Register all the events for this button
    	if (menuItems != null) {
    		// When ClientSideEventPrefix is unset, the prefix becomes a runtime call to
    		// IDGenerator.getCurrentID with a regen ID derived from the builder name. Otherwise
    		// the input is converted into a String indirect-reference expression.
    		eventPrefix = builderInputs.getString(Constants.ClientSideEventPrefix, null);
    		if (eventPrefix == null) {
    			String genId = IDGenerator.getUniqueRegenID(webApp, name);
    			eventPrefix = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + genId + "\")";
    		} else {
    			eventPrefix = webApp.generateIndirectReference(eventPrefix, "String");
    		}
    		
            Iterator eventListeners = webApp.getEventListeners();
            // Seeded with the already registered listeners, so an existing event name is not
            // declared again. The set also skips duplicate item names within this menu.
            HashSet eventNameHashSet = new HashSet();
            while (eventListeners.hasNext()) {
                eventNameHashSet.add(eventListeners.next());
            }
            
    		for (IXml menuItem = menuItems.getFirstChildElement(); menuItem != null; menuItem = menuItem.getNextSiblingElement()) {
    			boolean clientSideDelivery = StringUtil.equals(menuItem.getText("ClientSideDelivery"), "true");
    			boolean serverSideDelivery = StringUtil.equals(menuItem.getText("ServerDelivery"), "true");
    			if (StringUtil.equals(menuItem.getText("Type"), "MenuItem") &&
    				 (clientSideDelivery || serverSideDelivery)) {
    				String itemName = getItemName(menuItem);
    				// Uses the same concatenation and name normalization as handleControl, so a
    				// declared event and its trigger share one name.
    				String eventName = name + itemName;
    				if (!eventNameHashSet.contains(eventName)) {
    					eventNameHashSet.add(eventName);
	    	        	EventDeclaration eventDeclaration = new EventDeclaration(builderCall, genContext);
	    	        	eventDeclaration.setName(eventName);
	    	        	eventDeclaration.setEventName(eventName);
	    	        	// Wraps the Java expression so the declaration treats it as a computed
	    	        	// prefix.
	    	        	eventDeclaration.setClientSideEventPrefix("${Java/" + eventPrefix + "}");
	    	        	eventDeclaration.setClientSideDelivery(clientSideDelivery);
	    	        	eventDeclaration.setServerDelivery(serverSideDelivery);
	    	        	eventDeclaration.setArguments(getEventArguments(menuItem));
	                    eventDeclaration.invokeBuilder();
    				}
    			}
    		}
    	}
    	
        super.handleConstruction();
    }

    @Override
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
    {
        // Name and MenuItems are stored on fields before the base call, so this builder's later
        // steps can read them.
        this.name = builderInputs.getString(Constants.Name, null);
        this.menuItems = builderInputs.getXml(Constants.MenuItems, null);
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
    }
    
    @Override
    protected List getRequires() {
    	// These are the Dojo modules this control needs loaded on the page.
    	List requiresList = new ArrayList();
    	requiresList.add("dijit.form.Button");
    	requiresList.add("dijit.Menu");
        return requiresList;
    }
    
    private boolean usesPartialPageRefresh() {
        String postActionBehavior = builderInputs.getString(Constants.PostActionBehavior, null);
        // An empty value or "Default" (in any case) means a normal refresh.
        if (!StringUtil.isEmpty(postActionBehavior) && !postActionBehavior.equalsIgnoreCase("Default")) { //$NON-NLS-1$
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns null when the item has no Arguments/top element. Otherwise it returns an
     * InputMappings element with one InputMapping per argument, carrying the normalized Name and
     * the raw Value.
     */
    private IXml getInputMappings(IXml menuItem) {
    	IXml inputMappings = null;
        IXml arguments = menuItem.findElement("Arguments/top");
        if (arguments != null) {
        	inputMappings = XmlUtil.create("InputMappings");
            for (IXml inputMapping = arguments.getFirstChildElement(); inputMapping != null; inputMapping = inputMapping.getNextSiblingElement()) {
            	IXml argumentNode = inputMappings.addChildElement("InputMapping");
            	argumentNode.setText("Name", getItemName(inputMapping));
            	argumentNode.setText("Value", inputMapping.getText("Value"));
            }
        }

        return inputMappings;    	
    }
    
    /**
     * Builds the optional second argument of the client fire call. It returns "" with no
     * arguments, and ", {a: 'x',b: 'y'}" for two. Each value is resolved as a String reference and
     * wrapped in single quotes.
     */
    private String getClientEventArguments(IXml menuItem) {
    	StringBuffer clientEventArgs = new StringBuffer("");
        IXml arguments = menuItem.findElement("Arguments/top");
        if (arguments != null) {
            clientEventArgs = new StringBuffer(", {");
            for (IXml inputMapping = arguments.getFirstChildElement(); inputMapping != null; inputMapping = inputMapping.getNextSiblingElement()) {
            	clientEventArgs.append(getItemName(inputMapping));
            	clientEventArgs.append(": ");
            	String value = inputMapping.getText("Value");
            	value = resolvePageIndirectReference(value, "String");
            	clientEventArgs.append("'");
            	clientEventArgs.append(value);
            	clientEventArgs.append("'");
            	// A comma goes only between entries, so the last one has none.
            	if (inputMapping.getNextSiblingElement() != null) {
            		clientEventArgs.append(",");
            	}
            }
            clientEventArgs.append("}");
        }
        
        return clientEventArgs.toString();
    }
    
    /**
     * Only arguments with both a non-empty Name and Type are declared. The result is null when
     * Arguments/top is absent, and an empty Arguments element when none qualify.
     */
    private IXml getEventArguments(IXml menuItem) {
    	IXml arguments = null;
        IXml xmlArguments = menuItem.findElement("Arguments/top");
        if (xmlArguments != null) {
            arguments = XmlUtil.create("Arguments");
            for (IXml xmlArgument = xmlArguments.getFirstChildElement(); xmlArgument != null; xmlArgument = xmlArgument.getNextSiblingElement()) {
            	if (!StringUtil.isEmpty(xmlArgument.getText("Name")) &&
            	    !StringUtil.isEmpty(xmlArgument.getText("Type"))) {
	    			IXml argumentNode = arguments.addChildElement("Argument");
	    			argumentNode.addChildWithText("Name", getItemName(xmlArgument));
	    			argumentNode.addChildWithText("Type", xmlArgument.getText("Type"));
            	}
            }
        }

        return arguments;
    }
    
    private PageLocation getRefreshLocation() {
    	PageLocation refreshLocation = null;
    	try {
    		// A parse failure is swallowed, and the method returns null.
    		refreshLocation = WebAppControlGenHandler.getPageLocation(builderCall, builderInputs, webApp, Constants.RefreshPageLocation);
    	} catch (PageLocationParseException e) {
    	} // RefreshPageLocation may not be set.. This exception is ok.
    	
    	return refreshLocation;
    }

	/**
	 * Replaces spaces and dots with underscores so the name can form part of event and ID names.
	 * For example, "My.Item 1" becomes "My_Item_1". A null name stays null.
	 */
	private String getItemName(IXml xml) {
		String itemName = xml.getText("Name");
        if (itemName != null) {
        	itemName = itemName.replace(' ', '_').replace('.','_');
        }
        
        return itemName;
	}
	
    public boolean prepareForDesignView(GenElement element, String id, IXml dbgForm)
    {
    	// Expects dbgForm to have a child element. Its original tag and text are saved in
    	// attributes before it is rewritten as a sample button.
    	IXml existing = dbgForm.getFirstChildElement();
    	existing.setAttribute("_sampleDataSavedTag", existing.getName());
    	existing.setAttribute("_sampleDataSavedText", existing.getText());
    	existing.setAttribute("_sampleDataAddedAttr", "_sampleDataSavedTag");
    	
    	existing.setText("");
    	existing.setName("input");
    	existing.setAttribute("type", "button");
    	existing.setAttribute("value", label);
    	ControlHelperForDesignView.createButtonSample(existing, getWebApp());
    	// " v" is appended to whatever value createButtonSample leaves, as a drop-down marker.
    	existing.setAttribute("value", existing.getAttribute("value") + " v");
    	
        existing.setAttribute("_genElement", id);
        existing.setAttribute("_DragType", "Special");

    	return false;
    }
    
}
