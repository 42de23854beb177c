/*
 * Fills the EventName choice list for an event handler builder and controls which actions may be
 * picked. The list holds three fixed "System:" events, then form events declared in
 * _FormEventDeclarations with a "System:" prefix, then one OnPageLoad event per page, then user
 * events from _EventDeclarations with no prefix. When the event changes, ActionName is allowed to
 * show methods with arguments only for names without a colon. dumpInput and dumpInputs print input
 * values to standard output for debugging.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventHandlerCoordinator extends WebAppBaseCoordinator {
    public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
        Object value = "null";
        
        // input types: 0 string, 1 xml, 2 boolean, 3 object
        if (def.getType() == 2) {
            value = new Boolean(def.getBoolean());
        } else if (def.getType() == 0) {
            value = def.getString();
        } else if (def.getType() == 1) {
            value = def.getXml();
        } else if (def.getType() == 3) {
            value = def.getObject();
        }

        System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
        
    }

    public void dumpInputs(String debugMessage) {
        System.out.println(debugMessage);
        // Walks the inherited builderInputDefs, printing each input indented by two spaces.
        for(Iterator i = builderInputDefs.iterator(); i.hasNext(); ) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
            dumpInput("  ", def);
        }
    }
    
    public String initializeInputs( boolean isNewBuilderCall) {
        DynamicBuilderInputDefinition def = context.findInputDefinition("EventName");
        WebApp webApp = getWebApp();

        // The order of additions is the order the choices are shown.
        ArrayList list = new ArrayList();
        
        list.add("System:OnWebAppLoad");
        list.add("System:OnRequest");
        list.add("System:OnUnHandledError");

        addFormEvents(webApp, list);
        
        addPageEvents(webApp,list);

        addUserDefinedEvents(webApp, list);

        def.setArgument("ListDataObject", list);
        // Only a new builder call gets defaults: the first system event, and actions without
        // arguments to match it. Saved calls keep their stored choice.
        if (isNewBuilderCall) {
            def.setString("System:OnWebAppLoad");
            def = context.findInputDefinition("ActionName");

            def.setArgument("showMethodsWithArguments", new Boolean(false));
        } 

		return null;

    }

    public boolean processInputChange(DynamicBuilderInputDefinition changedInput) {
        // Returns false for null input or for any input other than EventName.
        if (changedInput == null) {
            return false;
        }

        if (!"EventName".equals(changedInput.getName())) {
            return false;
        }

        String eventName = changedInput.getString();
        // Every built-in and page event contains a colon, so only unprefixed declared events allow
        // methods with arguments. For example, "Page:home:OnPageLoad" gives false and "MyEvent"
        // gives true.
        boolean takesArguments = eventName.indexOf(':') < 0;

        DynamicBuilderInputDefinition def = context.findInputDefinition("ActionName");
        def.setArgument("showMethodsWithArguments",new Boolean(takesArguments));

        return true;
    }

    public void terminate() {

    }

    protected void addPageEvents(WebApp webApp, List list) {
        for(Iterator pgs=webApp.getPages(); pgs.hasNext(); ) {
            Page pg = (Page)pgs.next();
            // A page named "home" yields "Page:home:OnPageLoad".
            list.add( StringUtil.strcat( "Page:", pg.getName(), ":OnPageLoad") );
        }

    }

    protected void addFormEvents( WebApp webApp,
                                  List list) {
        String var = "_FormEventDeclarations";
        String pfx = "System:";

        addDeclaredEvents(webApp, var, pfx, list);
    }

    protected void addUserDefinedEvents( WebApp webApp,
                                  List list) {
        String var = "_EventDeclarations";
        String pfx = "";

        addDeclaredEvents(webApp, var, pfx, list);
    }

    /**
     * Reads the variable's value as XML and adds each child's Event text after the prefix. A
     * missing variable, a non-XML value or any other exception ends the loop quietly, keeping the
     * entries already added.
     */
    private void addDeclaredEvents( WebApp webApp, String varName, String pfx, List list) {
        try{

            Variable declVar = webApp.getVariable(varName);
            IXml decls = (IXml) declVar.getValue();

            List declList = decls.getChildren();
            for( int i=0; i< declList.size(); i++) {
                IXml decl = (IXml)declList.get(i);
            
                list.add(pfx + decl.getText("Event"));
            }

        } catch(Exception ex) {
            // if this variable is not found, we will skip it.
        }

    }
}
