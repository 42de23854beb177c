package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.builders.webapp.adapters.PortletEventDeclarationBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * Coordinates the ui for the Portlet Event Declaration dialog.
 * */
public class PortletEventDeclarationCoordinator extends WebAppBaseCoordinator {
    
    // stores the last event name in case the user switches between event types
    private String lastEventName = null;
    // stores the last arguments in case the user switches between event types
    private IXml lastArguments = null;
    // stores the last event type
    private String lastEventType = "";
    
    // the builder coordinator methods
    
    /**
     * Called by the framework to set up the inputs of the dialog.
     *
     * @param isNewBuilderCall true if this is a brand new builder call and there
     * are no stored inputs from previous edits. false if this is an edit to an
     * existing builder call.
     * @return always null.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        // An existing call already holds an event type, so the controls are derived from it.
        // lastEventType is still empty here, so this first pass neither stashes nor restores
        // arguments.
        if (!isNewBuilderCall) {
            updateControls();
        } else {
            // set the initial event type to model
            DynamicBuilderInputDefinition eventType =
                context.findInputDefinition("EventType");
            // A new call starts as a Model event. Recording that in lastEventType means a later
            // switch to a default message type stashes the Model arguments first.
            eventType.setArgument("selectItem", "Model");
            lastEventType = "Model";
            // Model events hide the C2A inputs and show Arguments.
            setC2AVisible(false);
        }
        return null;
    }
    
    /**
     * This method is called by the framework in response to a change in an
     * input declared dynamic.
     *
     * @param changed The input that has changed as determined by the framework
     * @return always true.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        updateControls();
        return true;
    }
    
    // dialog specific methods
    
    /**
     * Updates the ui controls based on the value of the event type. Disables
     * the event name and arguments for DefaultMessage. Keeps a single String
     * argument for DefaultMessageEvent. Shows the C2A inputs and hides the
     * arguments for C2AEvent.
     */
    private void updateControls() {
        
        DynamicBuilderInputDefinition eventType =
            context.findInputDefinition("EventType");
        String eventTypeStr = eventType.getString();
        // A missing event type is handled the same as Model.
        if (eventTypeStr == null) {
            eventTypeStr = "Model";
        }
        if ("C2AEvent".equals
                (eventTypeStr)) {
            // enable C2A
            setC2AVisible(true);
            
        } else {
            // disable C2A
            setC2AVisible(false);
        }
        
        if ("DefaultMessage".equals
                (eventTypeStr)) {
            // disable anything from being entered
            DynamicBuilderInputDefinition eventName =
                context.findInputDefinition("EventName");
            // The user's name is saved before the fixed name replaces it, so it can be put back
            // when another type is chosen. The fixed name itself is never saved.
            if (!"DefaultPortletMessage_Event".equals(eventName.getString())) {
                lastEventName = eventName.getString();
            }
            eventName.setString("DefaultPortletMessage_Event");
            // stash away the arguments
            if (lastEventType.equals("Model")) {
                lastArguments = getArguments();
            }
            // setup for one argument of string type
            setArgument("arg1", "String");
            setEnabled("false");
            
        } else {
            if ("DefaultMessageEvent".equals
                           (eventTypeStr)) {
                // do arguments
                if (lastEventType.equals("Model")) {
                    lastArguments = getArguments();
                }
                // setup for one argument of string type which has the same
                // name as entered
                String name = getArgumentName();
                if (name != null && name.length() > 0) {
                    setArgument(name, "String");
                }
            } else {
                // do arguments
                if (lastEventType.equals("DefaultMessage")
                        || lastEventType.equals("DefaultMessageEvent")) {
                    if (lastArguments != null) {
                        setArguments(lastArguments);
                    }
                }
            }
            DynamicBuilderInputDefinition eventName =
                context.findInputDefinition("EventName");
            String eventNameStr = eventName.getString();
            // Only the DefaultMessage branch sets this fixed name, so finding it means the
            // previous type was DefaultMessage. The saved name is restored, or the field is
            // blanked if the saved name was also the fixed one.
            if ("DefaultPortletMessage_Event".equals
                    (eventNameStr)) {
                if (lastEventName != null &&
                    !lastEventName.equals("DefaultPortletMessage_Event")) {
                    eventName.setString(lastEventName);
                } else {
                    eventName.setString("");
                }
            }
            setEnabled("true");
        }
        // Must stay last, because the branches above compare against the type from the previous
        // call.
        lastEventType = eventTypeStr;
    }
    
    /**
     * sets whether the C2A specific inputs should be visible or not
     */
    private void setC2AVisible(boolean visibility) {
        DynamicBuilderInputDefinition c2aDefInput =
            context.findInputDefinition("C2AInputName");
        c2aDefInput.setVisible(visibility);
        c2aDefInput =
                context.findInputDefinition("C2AInputType");
            c2aDefInput.setVisible(visibility);
        c2aDefInput =
            context.findInputDefinition("C2AOutputName");
        c2aDefInput.setVisible(visibility);
        c2aDefInput =
                context.findInputDefinition("C2AOutputType");
            c2aDefInput.setVisible(visibility);
        c2aDefInput =
                context.findInputDefinition("C2ANamespace");
            c2aDefInput.setVisible(visibility);
        c2aDefInput =
                context.findInputDefinition("C2ACaption");
            c2aDefInput.setVisible(visibility);
        c2aDefInput =
                context.findInputDefinition("C2ADescription");
            c2aDefInput.setVisible(visibility);
        DynamicBuilderInputDefinition argument =
            context.findInputDefinition("Arguments");
        argument.setVisible(!visibility);// arguments are hidden while the C2A inputs are shown
    }
    
    /**
     * Sets the enabled argument of the event name and arguments inputs.
     */
    private void setEnabled(String enabledValue) {
        DynamicBuilderInputDefinition eventName =
            context.findInputDefinition("EventName");
        eventName.setArgument("enabled", enabledValue);
        DynamicBuilderInputDefinition argument =
            context.findInputDefinition("Arguments");
        argument.setArgument("enabled", enabledValue);
    }
    
    /**
     * sets the argument input to the provided name and type.
     *
     * @param name the name for the one and only argument of this event
     * @param type the type for the one and only argument of this event
     */
    private void setArgument(String name,
                             String type) {
        // Builds top/Argument/Name and top/Argument/Type, for example arg1 and String for
        // DefaultMessage, and replaces the whole Arguments value with it.
        DynamicBuilderInputDefinition argument =
            context.findInputDefinition("Arguments");
        IXml archiveNode = XmlUtil.create("top");
        IXml moduleAttrNode = archiveNode.addChildElement("Argument");
        moduleAttrNode.addChildWithText("Name", name);
        moduleAttrNode.addChildWithText("Type", type);
        argument.setObject(archiveNode);
    }
    
    /**
     * Returns the text of the name node in the first argument. Should be the
     * only argument of this event.
     *
     * @returns the name of the argument or null
     */
    private String getArgumentName() {
        String result = null;
        // Only the first matching Argument/Name is read. The result is null when there is no
        // Arguments value or no such element.
        IXml args = getArguments();
        if (args != null) {
            IXml name = args.findElement("Argument/Name");
            if (name != null) {
                result = name.getText();
            }
        }
        return result;
    }
    
    /**
     * Returns the Argument input as xml.
     */
    private IXml getArguments() {
        DynamicBuilderInputDefinition argument =
            context.findInputDefinition("Arguments");
        IXml args = (IXml)argument.getObject();
        return args;
    }
    /**
     * Sets the Argument input directly.
     */
    private void setArguments(IXml args) {
        DynamicBuilderInputDefinition argument =
            context.findInputDefinition("Arguments");
        argument.setObject(args);
    }
    
    // required methods
    
    /** Returns a new instance of this coordinator */
    public Object newInstance() {
        // Each instance carries its own saved name, arguments and type, so a new instance starts
        // with nothing stashed.
        return new PortletEventDeclarationCoordinator();
    }
    
    
    
    
    
    /**
     * Names of the available inputs on the C2A dialog.
     */
    protected interface C2AInputs extends PortletEventDeclarationBuilder.C2AInputs {
        
    }
    
    
}
