package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * Registers an action as the listener for an OnError event, through a generated wrapper when
 * nesting or post-handler processing is restricted.
 */
public class ErrorHandlerBuilder implements WebAppBuilder, IExemplar
{
    public Object newInstance()
    {
        return new ErrorHandlerBuilder();
    }

    @Override
    public void doBuilderCall(GenContext gc,
                                WebApp bo,
                                BuilderCall builderCall,
                                BuilderInputs builderInputs)
    {
        try
        {
            String errorAction = builderInputs.getString("ErrorAction", null); //$NON-NLS-1$
            String actionName = builderInputs.getString("ActionName", null); //$NON-NLS-1$
            String builderName = builderInputs.getString("Name", null); //$NON-NLS-1$
            String allowNestedHandlers = builderInputs.getString("AllowNestedHandlers", null); //$NON-NLS-1$
            String postHandlerProcessing = builderInputs.getString("PostHandlerProcessing", null); //$NON-NLS-1$
            
            // check required input parameters
            if (actionName == null)
            {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Missing required input"); //$NON-NLS-1$
                return;
            }
            if (StringUtil.isEmpty(builderName))
            {
                // set default name value
                builderInputs.setString("DefaultName", "handle_" + errorAction); //$NON-NLS-1$  //$NON-NLS-2$
            }
            if (StringUtil.isEmpty(allowNestedHandlers))
            {
                allowNestedHandlers = "allow"; //$NON-NLS-1$
            }
            if (StringUtil.isEmpty(postHandlerProcessing))
            {
                postHandlerProcessing = "continue"; //$NON-NLS-1$
            }
                
            
            // Missing or empty ErrorAction listens to every action: "OnError.*".
            if (errorAction == null || errorAction.length() == 0)
                errorAction = "*";  //$NON-NLS-1$
            String eventName = "OnError." + errorAction; //$NON-NLS-1$
            
            // get the assigned exception class, and append it to the event name.
            String className = builderInputs.getString("ClassName", null); //$NON-NLS-1$
            if (className != null && className.length() > 0)
            {
                try
                {
                    className = getFullClassName(className);
                }
                catch (Exception ex)
                {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Can't find class " + className + ": " + ex); //$NON-NLS-1$  //$NON-NLS-2$
                    return;
                }
                
                // Example: ErrorAction "save" and class "NullPointerException" give
                // "OnError.save/java.lang.NullPointerException".
                eventName = eventName + "/" + className; //$NON-NLS-1$
            }
            
            // generates wrapper method if needed
            actionName = generateWrapper(bo, actionName, allowNestedHandlers.equals("allow"), postHandlerProcessing.equals("continue")); //$NON-NLS-1$  //$NON-NLS-2$
            
            // register the ActionName to "OnError" event
            bo.addEventListener(eventName, actionName);
        }
        catch (Exception ex)
        {
            // Any failure during generation becomes a builder message instead of propagating.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.toString());
        }
    }
    
    /**
     * Generates the wrapper method for the real error handler if needed.
     * If allowNestedHandlers is false, disallow error handlers while the real
     * handler runs, and mark the error as unhandled if the real handler throws.
     * If continueProcessing is false, force the subsequent action not to be processed.
     * @param webApp the web app instance
     * @param errorHandler  The method name of the real error handler.
     * @param allowNestedHandlers boolean
     * @param continueProcessing  boolean
     * @return the wrapper method name, or original error handler method if no wrapper method is needed.
     */
    private String generateWrapper(WebApp webApp, String errorHandler, boolean allowNestedHandlers, boolean continueProcessing)
    {
        // "allow" and "continue" need no wrapper.
        if (allowNestedHandlers && continueProcessing)
            return errorHandler;
        
        // Example: "page.handle" becomes "page_handle_Wrapper", made unique against existing
        // names.
        String wrapperName = errorHandler.replace('.', '_');
        wrapperName = webApp.generateUniqueName(wrapperName + "_Wrapper"); //$NON-NLS-1$
        Method wrapper = webApp.addMethod(wrapperName);
        
        CodeFormatter code = new CodeFormatter();
        code.addLine("{");  //$NON-NLS-1$
        
        // for disallowNestedHandlers
        if (allowNestedHandlers == false)
        {
            code.addLine("final String useDefaultHandlerAttr = com.valvatia.webapp.engine.actions.WebAppActionBase.USE_DEFAULT_EROR_HANDLER;"); //$NON-NLS-1$
            code.addLine("// Push a request attribute flag value indicating that no error handlers are allowed."); //$NON-NLS-1$
            code.addLine("final String disallowAttr = com.valvatia.webapp.engine.actions.WebAppActionBase.DISALLOW_EROR_HANDLER;"); //$NON-NLS-1$
            // The previous flag is saved and put back in finally, so a wrapper running inside
            // another restores the outer value.
            code.addLine("final Object prevFlag = webAppAccess.getHttpServletRequest().getAttribute(disallowAttr);"); //$NON-NLS-1$
            code.addLine("try"); //$NON-NLS-1$
            code.addLine("{"); //$NON-NLS-1$
            code.addLine("webAppAccess.getHttpServletRequest().setAttribute(disallowAttr, Boolean.TRUE);"); //$NON-NLS-1$
        }
        
        // for all cases, call the real error handler
        code.addLine("// Call the real error handler."); //$NON-NLS-1$
        code.addLine(StringUtil.strcat("webAppAccess.processAction(\"", errorHandler, "\");")); //$NON-NLS-1$  //$NON-NLS-2$
        
        // for disallowNestedHandlers
        if (allowNestedHandlers == false)
        {
            code.addLine("}");  //$NON-NLS-1$
            code.addLine("catch (Exception ex)"); //$NON-NLS-1$
            code.addLine("{"); //$NON-NLS-1$
            code.addLine("// Revoke the 'handled' status of this error."); //$NON-NLS-1$
            // The handler's exception is not rethrown. Setting this attribute makes the error
            // count as unhandled.
            code.addLine("webAppAccess.getHttpServletRequest().setAttribute(useDefaultHandlerAttr, Boolean.TRUE);"); //$NON-NLS-1$
            code.addLine("}");  //$NON-NLS-1$
            code.addLine("finally"); //$NON-NLS-1$
            code.addLine("{"); //$NON-NLS-1$
            code.addLine("// Pop the previously-set request attribute."); //$NON-NLS-1$
            code.addLine("webAppAccess.getHttpServletRequest().setAttribute(disallowAttr, prevFlag);"); //$NON-NLS-1$
            code.addLine("}");  //$NON-NLS-1$
        }
        
        // for disallowPostHandlerProc
        if (continueProcessing == false)
        {
            // Emitted after the try block, so it is thrown whether or not the handler failed.
            code.addLine("// This exception short-circuits subsequent action execution."); //$NON-NLS-1$
            code.addLine("throw new com.valvatia.webapp.util.TerminateProcessingException();"); //$NON-NLS-1$
        }
        
        code.addLine("}"); //$NON-NLS-1$
        
        wrapper.setReturnType("void"); //$NON-NLS-1$
        wrapper.setBody(code.toString());
        
        return wrapperName;
    }
    
    /**
     * Converts the class name to a full class name (with package).
     * A name without a package is taken to be in java.lang.
     * Throws if the class cannot be loaded.
     */
    private String getFullClassName(String className) throws Exception
    {
        // Names without a dot are taken as java.lang, e.g. "Exception" becomes
        // "java.lang.Exception". A class in another package needs its full name.
        if (className.indexOf('.') < 0)
        {
            className = "java.lang." + className; //$NON-NLS-1$
        }
        
        // Try the dynamic class loader first, then fall back to Class.forName().
        
        Class loadedClass = null;

        // A RuntimeException from the dynamic loader is ignored. Class.forName then throws if the
        // class cannot be found, and the caller reports that.
        try
        {
            loadedClass = DynamicClassLoader.loadClass( className );
        }
        catch (RuntimeException re)
        {            
        }
        
        if (loadedClass != null)
        {
            return loadedClass.getName();
        }
        else
        {
            loadedClass=Class.forName(className);
            return loadedClass.getName();

        }
    }
    
}
