/*
 * Adds a variable that links a Java class into the web app during generation, using the Name,
 * ClassName and related builder inputs. After checking the phase and required inputs, it records a
 * dependency on the class. It then adds the variable unless one with the same name and class
 * already exists, and sets its instantiate method, method-base-class flag and persist flag. At
 * design time it loads the class to report load errors, warns when the class is not Serializable
 * under persist choice 0, and links the external class.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseDeferrableWebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.io.Serializable;
import java.util.Iterator;

public class LinkedJavaObjectBuilder extends BaseDeferrableWebAppBuilder implements IExemplar {
  public LinkedJavaObjectBuilder() {
  }

  public void doBuilderCall(
    GenContext genContext,
    WebApp webApp,
    BuilderCall builderCall,
    BuilderInputs builderInputs) {
    String builderName = builderInputs.getString("Name", null);
    String className = builderInputs.getString("ClassName", null);
    boolean extend = builderInputs.getBoolean("Extend", false);

    if (!isTargetPhase(genContext, webApp, builderCall, builderInputs))
      return;
    if (builderName == null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Name required");
      return;
    }
    if (className == null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "ClassName required");
      return;
    }

    genContext.addDependency("Class", className);

    if (builderInputs.getBoolean("RenameExisting", false))
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
	
    // A same-named variable of the same class ends the call with only a warning, while one of a
    // different class falls through to addLinkedObjectVariable.
    Variable existingVar = webApp.getVariable(builderName);
    if (existingVar != null
      && className.equals(existingVar.getObjectClassName())) 
    {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
        StringUtil.printf(
          Messages.getString("VariableBuilder.0"), 
          builderName));
      return;
    }
      
    Variable variable = webApp.addLinkedObjectVariable(builderName, className);

    String instantiateMethod = builderInputs.getString("InstantiateMethod", null);
    variable.setInstantiateMethod(instantiateMethod);

    // Only one variable may carry methodBaseClass. If Extend is off, or another variable already
    // has the flag, the Extend input is reset to false.
    if (extend && !isExistingBaseMethodClass(webApp, builderCall))
      variable.putProperty("methodBaseClass", "true");
    else
      builderInputs.setBoolean("Extend", false);

    // A missing or non-numeric PersistChoice such as "x" becomes 0, which is also the only choice
    // that triggers the Serializable check below.
    String persistChoice = builderInputs.getString("PersistChoice", "0");
    int intChoice = 0;
    try {
      intChoice = Integer.parseInt(persistChoice);
    } catch (NumberFormatException e1) {
      intChoice = 0;
    }
    variable.setPersistFlag(intChoice);

    if (genContext.isDesignTime())
	{
      try
      {
        Class c = DynamicClassLoader.loadClass(className);
        // Listing the methods makes problems resolving the class's method signatures surface here,
        // where the catch reports them as a builder error instead of stopping generation.
        c.getMethods();
        if (intChoice == 0 && !Serializable.class.isAssignableFrom(c)) {
          builderCall.addMessage(
            BuilderCall.SEVERITY_WARNING,
            StringUtil.printf(Messages.getString("LinkedJavaObjectBuilder.Class_not_serializable"), className));
        }
      }
      catch(Throwable t)
      {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
          StringUtil.printf(Messages.getString("LinkedJavaObjectBuilder.Can__t_instantiate_Class_Name___10"), 
              className, t.getClass().getName(), t.getMessage()));
      }
       
      // This runs even when loading the class failed above.
      WebAppUtil.makeExternalClassAssociation(webApp, builderCall, variable, className);
    }
  }

  /**
   * Only variables with a non-empty class name are checked. It stops at the first one whose
   * methodBaseClass property is "true", adding an error naming that variable.
   */
  private boolean isExistingBaseMethodClass(WebApp webApp, BuilderCall builderCall) {
    Iterator variables = webApp.getVariables();
    while (variables.hasNext()) {
      Variable variable = (Variable) variables.next();
      String objectClassName = variable.getObjectClassName();
      if (objectClassName != null && objectClassName.length() > 0) {
        String makeLocal = (String) variable.getProperty("methodBaseClass");
        if ("true".equals(makeLocal)) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                 StringUtil.printf(Messages.getString("LinkedJavaObjectBuilder._is_already_specified_as_methods_base_class_15"),
                                                   variable.getName()));
          return true;
        }
      }
    }
    return false;
  }
  
  public Object newInstance() {
    return new LinkedJavaObjectBuilder();
  }
}
