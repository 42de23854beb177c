/*
 * Turns a Java method body supplied as a builder input into a compiled class and runs that class
 * as a builder. The first doBuilderCall generates the class through the inherited generator steps
 * (init, build source text, write, compile, instantiate) and caches the resulting instance. Each
 * call then finds that instance's doBuilderCall by reflection and passes its own five arguments
 * through. The Name input is kept in a field so that getFileName can add it to the generated file
 * name.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.JavaMethodsGenerator;

import java.lang.reflect.Method;

public class InlineBuilder extends JavaMethodsGenerator implements
        WebAppBuilder, WebAppControlBuilder {
    
    /**
     * Set from the Name input on every call, defaulting to "IndirectBuilder", and read by
     * getFileName.
     */
    private String name;
    /**
     * Generated builder instance. It is null until the first call generates it, and later calls on
     * this object reuse it without regenerating.
     */
    private Object bldr = null;
    
    

    public void doBuilderCall(GenContext genContext, WebApp webApp, 
            BuilderCall builderCall, BuilderInputs builderInputs) {
        // The four-argument form delegates with a null page location, which reaches the generated
        // method unchanged.
        doBuilderCall(genContext, webApp, builderCall, builderInputs, null);
    }

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
            BuilderInputs builderInputs, PageLocation pageLocation) {
        
        try {
            name = builderInputs.getString("Name", "IndirectBuilder");
           
            // Generate and compile the builder class once, then call its doBuilderCall reflectively
            if (bldr == null) 
                bldr = generate(genContext, webApp, builderInputs); 
            // Methods are matched by name only. The first declared doBuilderCall found is invoked
            // with the arguments in the order of the generated signature.
            Method methods[] = bldr.getClass().getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("doBuilderCall")) {
                    Object args[] = {genContext, webApp, builderCall, 
                            builderInputs, pageLocation};
                    methods[i].invoke(bldr, args);
                    return;
                }  
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in generation, compilation or the reflective call is printed and then
            // rethrown unchecked as a WrappedException.
            throw new WrappedException(e);
        }
   }

    public Object generate(GenContext genContext, WebApp webApp, BuilderInputs builderInputs) 
            throws Exception {
        // Design-time runs pass true as the force flag to both writeSource and compile.
        boolean force = genContext.isDesignTime();
        init(webApp);
        String body = generateSource(webApp, builderInputs);
        writeSource(body, force);
        // Order matters: the source must be written before it is compiled, and compiled before it
        // is instantiated.
        compile(force);
        return instantiate();
    }

    private String generateSource(WebApp webApp, BuilderInputs builderInputs) throws Exception {
        // Each child element of the Imports input contributes its text as one import; children
        // with null text are skipped.
        IXml importNames = builderInputs.getXml("Imports", null);
        if (importNames != null) {
            IXml child = importNames.getFirstChildElement();
           
            while (child != null) {
                String importName = child.getText();
                if (importName != null) 
                    addImport(importName);
                child = child.getNextSiblingElement();
            }
        }
        
        String body = builderInputs.getString("Body", "{}");
        // The emitted signature must match the five arguments invoked reflectively in
        // doBuilderCall. With Body "{ x(); }" the result is "public void doBuilderCall(GenContext
        // genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs,
        // PageLocation pageLocation)" followed by that body. With no Body the method is empty
        // ("{}").
        methods.append("\npublic void doBuilderCall(GenContext genContext");
        methods.append(", WebApp webApp, BuilderCall builderCall, "); 
        methods.append("BuilderInputs builderInputs");
        methods.append(", PageLocation pageLocation");
        methods.append(")\n");
        methods.append(body) ;
        methods.append("\n");
       
        // These imports, with the methods template's (IExemplar, WebApp), let the generated class compile.
        getDefaultMethodImports(imports);
        addImport("com.valvatia.generation.*") ;
        addImport("com.valvatia.builders.webapp.pagelocation.PageLocation");
        return createMethodSource(); 
        
    }

protected String getFileName() {
    // Example: if the base name is "Gen" and Name is "Foo", the result is "Gen_Foo".
    String fileName = super.getFileName();
    return fileName + "_" + name;
}
    
    
}
