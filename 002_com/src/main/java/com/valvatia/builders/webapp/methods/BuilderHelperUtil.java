/*
 * Sets up a builder helper object for a web application at generation time and lets generated code
 * read its settings later. The constructor records the helper's name and calls createHelperLJO.
 * That method checks the helper class can be loaded, adds a linked-object variable for it with the
 * properties map attached, and adds a hidden factory method that builds it. addIndirectReference
 * sorts each input into a literal constant or a generated resolver method, and
 * callReferenceResolver later looks the name up in those two maps through a WebAppAccess.
 * phaseCompleted drops the builder inputs, so the overloads that read inputs must run before it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.foundation.PhaseCompleteObserver;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.IndirectRefsHelper;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Utility class for use by the builder helper
 * Basically has the functionality we need when we want to call things in the helper class
 * without instantiating the helper class itself
 */
public class BuilderHelperUtil implements PhaseCompleteObserver
{
    protected WebApp webApp;
    protected String className;
    protected String helperName;
    protected BuilderInputs builderInputs;
    protected boolean utilLJOCreated = false;
    /**
     * Maps an input name to the name of a generated method that resolves a value containing "${";
     * referenceConstants holds the inputs that were stored as plain values.
     */
    protected HashMap referenceMethods = new HashMap();  // maps string from inputs to method that resolves it
    protected HashMap referenceConstants = new HashMap();
    protected HashMap properties = new HashMap();
    
    public BuilderHelperUtil(WebApp webApp, String helperName, String className, BuilderInputs builderInputs)
    {
        this.webApp = webApp;
        this.helperName = helperName;
        this.className = className;
        this.builderInputs = builderInputs;
        // Recorded before createHelperLJO, so the properties map already holds the name when it is
        // attached to the variable.
        setHelperProperty("Name", helperName);
        createHelperLJO();        
    }

    public void addIndirectReference(String name, String referenceValue, String runtimeType)
    {
        // On first use, add a hidden variable that refers to this util object
        if (!utilLJOCreated)
        {
            // The flag makes the hidden "_Util" variable get added once per instance, however many
            // references are registered; it holds this object read-only so generated code can
            // reach the resolver maps.
            utilLJOCreated = true;
            Variable util = webApp.addVariable(helperName + "_Util", "Object");
            util.setHidden(true);
            util.setPersistFlag(Variable.PERSIST_READONLY);
            util.setValue(this);
        }
        
        // A null value records nothing, so callReferenceResolver returns null for that name.
        if (referenceValue != null)
        {
            // Any value containing "${", e.g. "${Variables/x}", gets a generated method; anything
            // else, even an empty string, is kept as a constant.
            if (referenceValue.indexOf("${") >= 0)
            {
                // Create a method that is used to resolve the reference value
                String refMethod = IndirectRefsHelper.makeGetReferenceMethod(webApp, referenceValue, runtimeType);
                referenceMethods.put(name,refMethod);
            }
            else
                referenceConstants.put(name, referenceValue);
        }
    }
    
    public void addIndirectReference(String name, String runtimeType)
    {
        // Reads the builder input with the same name, so this must not be called after
        // phaseCompleted clears builderInputs.
        String reference = builderInputs.getString(name, null);
        addIndirectReference(name, reference, runtimeType);
    }
    
    public void setHelperProperty(String propertyName)
    {
        // A missing input is stored as a null value under the name; like the overload above, this
        // reads builderInputs and belongs before phaseCompleted.
        Object input = builderInputs.getObject(propertyName, null);
        properties.put(propertyName, input);
    }
        
    public void setHelperProperty(String propertyName, Object inputValue)
    {
        properties.put(propertyName, inputValue);
    }
    
    public Object getHelperProperty(String propertyName)
    {
        return properties.get(propertyName);
    }
    
    public Object callReferenceResolver(WebAppAccess webAppAccess, String name)
    {
        if (name == null)
            return null;
        // Resolver methods are checked first, so if a name was registered both ways the generated
        // method wins.
        String refMethod = (String)referenceMethods.get(name);
        if (refMethod == null)
            return referenceConstants.get(name);
        return webAppAccess.callMethod(refMethod);
    }
        
        
    protected void createHelperLJO()
    {
        {
            // Make sure the helper class can be loaded
            try {
                // Loading up front makes a bad class name fail while the application is being
                // built, with a wrapped exception carrying a message, rather than later at run
                // time.
                ClassLoader loader = ServiceClassLoader.getInstance();
                loader.loadClass(className);
            } catch (ClassNotFoundException e) {
                throw new WrappedException(e, StringUtil.printf(Messages.getString("BuilderHelperUtil.instantiation_error"), className)); //$NON-NLS-1$
            }
        }
        
        Variable v = webApp.addLinkedObjectVariable(helperName, className);
        v.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
        v.putProperty("valvatia.BuilderHelperProperties", properties);

        // Add a hidden method that constructs the helper
        String constructorMethodName = helperName + "_createHelper";
        Method method = webApp.addMethod(constructorMethodName);
        // For helperName "h1" and className "a.B" the body reads { a.B helper = new a.B();
        // helper.setName("h1"); return helper; }, so the helper class needs a no-argument
        // constructor and a setName method taking a string.
        StringBuffer methodBody = new StringBuffer(StringUtil.strcat("{\n    ", className, " helper = new ", className, "();"));
        methodBody.append("\n    helper.setName(\"" + helperName + "\");");
        methodBody.append("\n    return helper;");
        methodBody.append("\n}");
        method.setReturnType("Object");
        method.setBody(methodBody.toString());
        method.addImport(className);
        method.setHidden(true);
        // The variable is instantiated through the hidden method added above, so both must use
        // this same name.
        v.setInstantiateMethod(constructorMethodName);
    }
    
    
    public String toString()
    {
        StringBuffer buff = new StringBuffer("BuilderHelperUtil\nHelper name: ");
        buff.append(helperName);
        buff.append("\nIndirect reference resolver methods:");
        // Only resolver methods are listed; constant references are left out.
        Iterator i = referenceMethods.keySet().iterator();
        while (i.hasNext())
        {
            String key = (String)i.next();
            buff.append("\n");
            buff.append(key);
            buff.append(": ");
            buff.append(referenceMethods.get(key));
        }
        return buff.toString();
        
    }

    /**
     * Release dependancies to enable GC.
     */
    public void phaseCompleted()
    {
        // After this, the one-argument setHelperProperty and two-argument addIndirectReference
        // must not be called, since both read builderInputs.
        builderInputs = null;
    }

}
