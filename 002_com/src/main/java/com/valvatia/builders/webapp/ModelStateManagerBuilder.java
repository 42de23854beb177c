/*
 * Adds a model state manager of a configurable class to the generated web app, stored in a
 * linked-object variable and served by two hidden generated methods. On web app load, the first
 * method gets a manager from WebAppModelStateManager.getManager, installs it and stores it in that
 * variable. On each request, the second method reads the variable back, installs the manager again
 * and lets it handle the request, so it depends on the load method having filled the variable. At
 * design time the class is only test-loaded, and a failure adds a warning without stopping
 * generation.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

public class ModelStateManagerBuilder implements WebAppBuilder, IExemplar
{
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
     */
    public void doBuilderCall(
        GenContext genContext, 
        WebApp webApp, 
        BuilderCall builderCall, 
        BuilderInputs builderInputs)
    {
        String name = builderInputs.getString("Name", "ModelStateManager");
        String className = builderInputs.getString("ClassName", "com.valvatia.webapp.util.WebAppModelStateManager");
                
        if (genContext.isDesignTime())
        {
          Class c = null;
          // The message is built before the load attempt so that the exception text can be
          // appended to it if loading throws.
          String errMsg = StringUtil.printf(Messages.getString("ModelStateManagerBuilder.cannot_load_class__5"), className);
          try
          {
            c = DynamicClassLoader.loadClass(className);
          }
          catch (Exception badClass)
          {
            errMsg += " - " + badClass;
          }
          // c stays null exactly when loadClass threw, so a bad class name gives a warning, not an
          // error, and generation goes on.
          if (c == null)
          {
              builderCall.addMessage(BuilderCall.SEVERITY_WARNING, errMsg);
          }
        }

        // All generated names derive from Name; with the default "ModelStateManager" the variable
        // is "ModelStateManagerModelStateManager" and the methods are
        // "ModelStateManagerDoInitialization" and "ModelStateManagerHandleRequest".
        String ljoName = name + "ModelStateManager";
        webApp.addLinkedObjectVariable(ljoName, className);
        
        // className and ljoName are spliced into Java string literals in the generated source, so
        // they are expected to hold no quote characters.
        String methodBody = "{\n" + 
        "  ModelStateManager mgr = WebAppModelStateManager.getManager(webAppAccess, \""
                    + className + "\");\n" +
        "  WebAppModelStateManager.setManager(webAppAccess, mgr);\n" + 
        "  webAppAccess.getVariables().setObject(\"" + ljoName + "\", mgr);\n" +
        "}";
        String methodName = name + "DoInitialization";
        Method m = webApp.addMethod(methodName);
        m.setBody(methodBody);
        m.addImport("com.valvatia.webapp.util.WebAppModelStateManager");
        m.addImport("com.valvatia.webapp.util.ModelStateManager");
        m.setHidden(true);
        // Wiring to OnWebAppLoad makes the variable filled once per web app instance, before the
        // request method reads it.
        webApp.addEventListener("OnWebAppLoad", methodName);
        
        methodName = name + "HandleRequest";
        methodBody = "{\n" +
        "  ModelStateManager mgr =\n" +
        "    (ModelStateManager)webAppAccess.getVariables().getObject(\"" + ljoName + "\");\n" +
        "  WebAppModelStateManager.setManager(webAppAccess, mgr);\n" +
        "  WebAppModelStateManager.handleRequest(webAppAccess);\n" +
        "}";
        m = webApp.addMethod(methodName);
        m.setBody(methodBody);
        m.addImport("com.valvatia.webapp.util.WebAppModelStateManager");
        m.setHidden(true);
        // Runs on every request and reuses the manager stored at load instead of calling
        // getManager again.
        webApp.addEventListener("OnRequest", methodName);        
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        return new ModelStateManagerBuilder();
    }
}
