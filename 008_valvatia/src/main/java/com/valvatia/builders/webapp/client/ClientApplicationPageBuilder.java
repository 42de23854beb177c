/*
 * Extends the application page builder for client-side pages. In the construction phase it can
 * first generate a companion client action list that runs the page's main action, flag that list
 * as the initial action, and then hand over to the base builder. Main-action creation is turned
 * off, and data pages default to a fixed HTML template. A model container request only produces a
 * warning.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.ApplicationPageBuilder;
import com.valvatia.builders.webapp.client.api.ClientActionList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

public class ClientApplicationPageBuilder extends ApplicationPageBuilder
{
    @Override
    public void doBuilderCall(GenContext genContext, 
                              WebApp webApp, 
                              BuilderCall builderCall, 
                              BuilderInputs builderInputs)
    {
        // The initial client action is built only in the construction phase and only when
        // CreateInitialClientAction is true (it defaults to false). It is built before the base
        // call, so it already exists when the base builder runs.
        if(genContext.getGenerationPhase().equals("Construction")
            && builderInputs.getBoolean("CreateInitialClientAction", false))
        {
            String name = builderInputs.getString("Name", null);
            makeInitialClientAction(genContext, webApp, builderCall, builderInputs, name);
        }
        super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
    }
    
    private void makeInitialClientAction(GenContext genContext, 
                                         WebApp webApp, 
                                         BuilderCall builderCall, 
                                         BuilderInputs builderInputs,
                                         String name)
    {
        // Fills a ClientActionList's inputs and invokes it. For Name "home" this creates
        // "home_initial_client_action" with empty arguments and one action entry naming "home"
        // with an empty ActionType.
        ClientActionList initialClientAction = new ClientActionList(builderCall, genContext);
        // Need a separate name
        String initialClientActionName = name + "_initial_client_action";

        BuilderInputs clientActionListBuilderInputs = initialClientAction.getBuilderInputs();
        
        clientActionListBuilderInputs.setString("Name", initialClientActionName);
        clientActionListBuilderInputs.setString("CreationOption", "CreateNew");

        IXml arguments = XmlUtil.create("top");
        clientActionListBuilderInputs.setXml("Arguments", arguments);
        
        IXml actions = XmlUtil.create("Actions");
        IXml action = actions.addChildElement("Action");
        action.setText("ActionName", name);
        action.setText("ActionType", "");
        clientActionListBuilderInputs.setXml("Actions", actions);
                
        initialClientAction.invokeBuilder();
        
        // The action is looked up by the derived name only after invokeBuilder has run; if none
        // was registered under that name, nothing is flagged.
        WebAppObject initialAction = webApp.getAction(initialClientActionName);
        
        if (initialAction != null) {
            initialAction.putProperty("com.valvatia.client.InitialAction", Boolean.TRUE.toString()); 
        }
    }
    
    protected void makeMainAction(WebApp webApp, String name)
    {
    	// do nothing
    }
    
    protected String getDataPageDefaultHtmlTemplate()
    {
        return "/factory/html_templates/clean_label_above_themes.html";
    }
    
    protected void callModelContainer(GenContext genContext, 
                                      WebApp webApp,
                                      BuilderCall builderCall, 
                                      BuilderInputs builderInputs,
                                      String name, boolean useTheme)
    {
        // Model containers are not generated for client pages; the call adds a warning to the
        // builder call instead.
        String message = Messages.getString("ClientApplicationPageBuilder.ModelContainerNotSupported");
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
    }
}
