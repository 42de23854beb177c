/*
 * Builds an action list that calls one method with arguments computed from numbered ArgumentSource
 * and ArgumentType inputs. In the Construction phase at design time the call is deferred to
 * Validation. The Validation pass checks the action names, compares the numbered inputs with the
 * target method's argument count, and copies the method's return type onto the action list, boxing
 * primitive names through the wrapper map. Every phase other than Validation builds the action
 * list.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MethodCallBuilder implements WebAppBuilder, IExemplar
{
  /**
   * Highest argument number doBuilderCall reads.
   */
  public static final int MAX_ARGUMENTS = 20;
  
  /**
   * Maps primitive type names to their wrapper class names for the action list's return type;
   * other names pass through unchanged.
   */
  private static Map returnTypeWrappMap = new HashMap();

  static {
    returnTypeWrappMap.put("int", "Integer");
    returnTypeWrappMap.put("float", "Float");
    returnTypeWrappMap.put("double", "Double");
    returnTypeWrappMap.put("boolean", "Boolean");
    returnTypeWrappMap.put("byte", "Byte");
    returnTypeWrappMap.put("char", "Character");
    returnTypeWrappMap.put("long", "Long");
    returnTypeWrappMap.put("short", "Short");
  }

  @Override
  public void doBuilderCall(GenContext genContext, WebApp webApp,
    BuilderCall builderCall, BuilderInputs builderInputs)
  {
    String builderName = builderInputs.getString("Name", null);
    if (builderName == null)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("MethodCallBuilder.Name_required_2")); //$NON-NLS-1$
      return;
    }
    String phase = genContext.getGenerationPhase();

    if (genContext.isDesignTime() && "Construction".equals(phase))
    {
      genContext.deferBuilderCall("Validation", builderCall);
    }

    // Validation only checks and annotates the list built earlier, so it returns before adding
    // anything.
    if ("Validation".equals(phase)) {
      ActionListBuilder.validateActions(genContext, webApp, builderCall, builderName);
      String msg = checkArgCount(webApp, builderInputs);
      if (msg != null && msg.length() > 0) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      }

      // Get the method's return type
      String methodName = builderInputs.getString("MethodName", null);
      MethodInfoHelper helper = getMethodInfo(webApp, methodName);

      ActionList actionList = webApp.getActionList(builderName);
      if ((helper != null) && (actionList != null)) {
        actionList.setReturnType(prepareReturnType(helper.getReturnType()));
      }
      
      return;
    }
    
    if ("Construction".equals(phase) && 
      builderInputs.getBoolean("RenameExisting", false))
    {
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
    }
    ActionList actionList = webApp.addActionList(builderName);
    String methodName = builderInputs.getString("MethodName", null);

    ActionListAction action = actionList.addMethodAction(methodName);

    // Stops at the first number where both source and type are empty, so a gap ends the list: with
    // ArgumentSource1 and ArgumentSource3 only the first argument is added.
    for (int i = 1; i <= MAX_ARGUMENTS; i++)
    {
      // Name of the input holding the program segment that computes the argument
      String inputName = StringUtil.strcat("ArgumentSource", Integer.toString(i));
      // The argument source program segment
      String source = builderInputs.getString(inputName, null);

      String typeName = StringUtil.strcat("ArgumentType", Integer.toString(i));
      String type = builderInputs.getString(typeName, null);

      if (((source == null) || (source.length() <= 0)) &&
        ((type == null) || (type.length() <= 0))) break;
      // With no type given, a source holding at least two slashes, the first not at the start, is
      // treated as String; Variables/a/b qualifies, while Variables/a stays untyped.
      if (type == null && source != null) {
        int idx = source.indexOf("/");
        if (idx > 0 && source.lastIndexOf("/") != idx)
          type = "String";
      }
      type = ReferenceGenerator.javaTypeToVariableType(type);
      String sourceCode = webApp.generateIndirectReference(source, type);
      action.addArgumentSource(sourceCode);
    }
  }

  /**
   * For example int becomes Integer, while String or void come back as given.
   */
  private String prepareReturnType(String returnType) {
    String res = (String)returnTypeWrappMap.get(returnType);
    return (res == null) ? returnType : res;
  }

  /**
   * Returns an error message or null. Every input named ArgumentSource or ArgumentType with a
   * number suffix is checked: any number above the method's argument count means too many, and a
   * highest number below it means too few. For a two-argument method, ArgumentSource1 and
   * ArgumentSource2 pass, ArgumentType3 gives too many, and ArgumentSource1 alone gives too few.
   */
  private String checkArgCount(WebApp webApp, BuilderInputs builderInputs)
  {
    String methodName = builderInputs.getString("MethodName", null);
    try {
      if (webApp.getActionType(methodName) == -1)
        return null;  // Unknown action, argument count can't be checked

      MethodInfoHelper info = new MethodInfoHelper(webApp, methodName);
      int nArgs = info.getArgumentTypes().length;
      int maxArg = 0;
      for (Iterator i = builderInputs.getIterator(); i.hasNext(); )
      {
        String inputName = (String)i.next();
        String numStr = null;
        String[] pfx = { "ArgumentSource", "ArgumentType" }; //$NON-NLS-1$ //$NON-NLS-2$
        for (int ipfx = 0; ipfx < pfx.length; ipfx++)
        {
          if (inputName.startsWith(pfx[ipfx]))
          {
            numStr = inputName.substring(pfx[ipfx].length());
          }
        }

        if ((numStr == null) || (numStr.length() == 0)) continue;

        // A non-numeric suffix such as ArgumentSourceX throws here, and the catch below turns that
        // into no error.
        int argNum = Integer.parseInt(numStr);
        if (argNum > nArgs)
        {
          return StringUtil.printf(
            Messages.getString(
              "MethodCallBuilder.Too_many_arguments_specified_for____12"), //$NON-NLS-1$
            methodName);
        }
        else if (argNum > maxArg)
        {
          maxArg = argNum;
        }
      }

      if (maxArg < nArgs)
      {
        return StringUtil.printf(
          Messages.getString(
            "MethodCallBuilder.Too_few_arguments_specified_for____14"), //$NON-NLS-1$
          methodName);
      }
    }
    catch (Throwable ngex)
    {
      // Not a problem
    }

    return null; // No error
  }
  
  /**
   * Returns null for a method name with no action, in which case the caller leaves the action
   * list's return type unset.
   */
  private MethodInfoHelper getMethodInfo(WebApp webApp, String methodName) {
    MethodInfoHelper info = null;

    if (webApp.getActionType(methodName) != -1) {
      info = new MethodInfoHelper(webApp, methodName);
    }
    return info;
  }

  @Override
  public Object newInstance()
  {
    return new MethodCallBuilder();
  }
}
