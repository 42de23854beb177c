/*
 * Rewrites every page of the web app so its content loads asynchronously. In the Construction
 * phase the call only defers itself to Modification. It then adds a helper linked object, a hidden
 * loading-message method and an OnWebAppLoad handler that calls the helper's initialize. Each
 * page's content is cloned, and its forms get a submit hook and a hidden .bst_render field. The
 * page is then replaced by a JSP conditional. With .bst_render present it renders the content
 * between setURLMapper and restoreURLMapper calls, followed by the post-script. Otherwise it emits
 * only the loader script.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

public class AsyncClientLoaderBuilder implements WebAppBuilder
{
    /**
     * Opens the JSP if-block that "} else {" and the final "}" added per page close; the three
     * fragments must stay balanced.
     */
    private static final String JSP_WRAPPER = "<% if (request.getParameter(\".bst_render\") != null) { %>\n";  //$NON-NLS-1$

    /**
     * Wraps every page so that it renders its content only on a render request and otherwise emits the loader script.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        String name = builderInputs.getString(Constants.Name, "AsyncClientLoader");
        String loadingMessage = builderInputs.getString(Constants.LoadingMessage, "");
        if ("Construction".equals(genContext.getGenerationPhase()))
        {
            // Returning here means everything below runs only when the deferred call is replayed
            // in the Modification phase.
            genContext.deferBuilderCall("Modification", builderCall);
            return;
        }

        // With the default name this gives "AsyncClientLoaderHelper"; the JSP snippets and the
        // initialize call all reach the helper through this name.
        String ljoName = name + "Helper";
        webApp.addLinkedObjectVariable(ljoName, "com.valvatia.builders.webapp.methods.AsyncClientLoaderHelper");
        
        String getScriptCode = "<%= webAppAccess.callMethod(\"" + ljoName + ".getScript\") %>"; //$NON-NLS-1$
        String getPostScriptCode = "<%= webAppAccess.callMethod(\"" + ljoName + ".getPostScript\") %>"; //$NON-NLS-1$
        
        Method loadingMessageMethod = webApp.addMethod(StringUtil.strcat(name, "GetInitialLoadingMessage"));
        loadingMessageMethod.setReturnType("String");
        loadingMessageMethod.setBody(StringUtil.strcat("{\n  return ", webApp.generateIndirectReference(loadingMessage, "String"), ";\n}")); //$NON-NLS-1$ //$NON-NLS-2$
        loadingMessageMethod.setHidden(true);
        
        String onLoadMethodCallName = name + "OnLoadHandler";
        ActionListAction methodCall = webApp.addMethodCall(onLoadMethodCallName, ljoName + ".initialize");
        // Both arguments are quoted literals, so initialize receives the strings, e.g.
        // "AsyncClientLoader" and "AsyncClientLoaderGetInitialLoadingMessage".
        methodCall.addArgumentSource(StringUtil.strcat("\"", name, "\""));
        methodCall.addArgumentSource(StringUtil.strcat("\"", loadingMessageMethod.getName(), "\""));

        webApp.addEventListener("OnWebAppLoad", onLoadMethodCallName);
        Iterator pages = webApp.getPages();
        
        while (pages.hasNext())
        {
            Page page = (Page) pages.next();
            // The clone keeps the content, because removeChildren below empties the original
            // before it is copied into the outer DIV.
            IXml contents = page.getContents().cloneElement();
            fixupForms(contents);
            page.getContents().removeChildren();
            IXml wrapper = XmlUtil.create("WRAPPER");
            wrapper.addChildElement(XmlUtil.createRawTextElement(JSP_WRAPPER));
            String setCode = StringUtil.strcat("<% webAppAccess.callMethod(\"", ljoName, ".setURLMapper\"); %>");
            wrapper.addChildElement(XmlUtil.createRawTextElement(setCode)); 
            IXml outerDiv = wrapper.addChildElement("DIV");
            // Prefixing with the instance ID keeps the id distinct when several instances render
            // on one page.
            outerDiv.setAttribute("id", "<%= webAppAccess.getInstanceID() %>_OuterContent");
            outerDiv.copyContent(contents);
            
            IXml script = XmlUtil.create("SCRIPT");
            script.setAttribute("type", "text/javascript");
            script.setText(getPostScriptCode);
            wrapper.addChildElement(script);
            String restoreCode = StringUtil.strcat("<% webAppAccess.callMethod(\"", ljoName, ".restoreURLMapper\"); %>");
            wrapper.addChildElement(XmlUtil.createRawTextElement(restoreCode));            
            wrapper.addChildElement(XmlUtil.createRawTextElement("\n<% } else { %>\n")); //$NON-NLS-1$
            
            script = XmlUtil.create("SCRIPT");
            script.setAttribute("type", "text/javascript");
            script.setText(getScriptCode);
            wrapper.addChildElement(script);
            wrapper.addChildElement(XmlUtil.createRawTextElement("\n<% } %>")); //$NON-NLS-1$
            page.getContents().copyContent(wrapper);
        }

    }

    /**
     * Hooks the submit of every form and adds a hidden render flag to it.
     */
    private void fixupForms(IXml contents)
    {
        // Forms are collected during the walk, and the hidden inputs are added afterwards, so the
        // tree is not restructured while the walker traverses it.
        ArrayList forms = new ArrayList();
        String uniq = "<%= webAppAccess.getInstanceID() %>";
        // Produces e.g. "<%= webAppAccess.getInstanceID() %>HookSubmit(this); return true";
        // returning true lets the submit go ahead after the hook runs.
        String onsubmitHandler = StringUtil.strcat(uniq, "HookSubmit(this); return true");
        XmlTreeWalker tw = new XmlTreeWalker(contents);
        
        while (tw.hasNext())
        {
            IXml node = tw.getNext();
            if (!"form".equalsIgnoreCase(node.getName()))
            {
                continue;
            }
            
            forms.add(node);
            node.setAttribute("onsubmit", onsubmitHandler);
        }
        
        Iterator i = forms.iterator();
        while (i.hasNext())
        {
            IXml form = (IXml) i.next();
            IXml hidden = form.addChildElement("INPUT");
            // A submitted form thus carries .bst_render, which satisfies the JSP_WRAPPER test and
            // makes the response render the page content.
            hidden.setAttribute("name", ".bst_render");
            hidden.setAttribute("type", "hidden");
            hidden.setAttribute("value", "true");
        }     
    }
    
    /**
     * Input names read at the start of doBuilderCall.
     */
    public interface Constants
    {

        String Name = "Name";
        String LoadingMessage = "LoadingMessage";


    }
    

}
