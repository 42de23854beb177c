/*
 * Adds a page's "<PageName>_NextAction" action list while the app is being constructed. In a
 * deferred post-construction pass, it points that list at a field-mapper helper's
 * processNextAction and writes success and failure targets into that mapper's init XML.
 * doBuilderCall runs firstPhase in the "Construction" phase, and defers the call to
 * "PostConstruction" only when firstPhase created the list; other phases run secondPhase.
 * secondPhase reads pageName and pageSubmitActionList, which firstPhase stored in fields, so it
 * relies on those fields already being set on this instance. It also makes sure a String variable
 * "<PageName>_ErrorMessage" exists.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class FieldManagerBuilder
  implements WebAppBuilder
{
  /**
   * Set only in secondPhase; getVariable reads it, so getVariable works only after secondPhase has
   * assigned it.
   */
  private WebApp webApp;
  private String pageName;
  private String pageSubmitAction;
  private ActionList pageSubmitActionList;
  
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    if (genContext.getGenerationPhase().equals("Construction"))
    {
      if (firstPhase(genContext, webApp, builderCall, builderInputs)) {
        // Deferral happens only on success, so when the action name already exists the error is
        // reported and no second pass is queued.
        genContext.deferBuilderCall("PostConstruction", builderCall);
      }
    }
    else
    {
      secondPhase(genContext, webApp, builderCall, builderInputs);
    }
  }
  
  private boolean firstPhase(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    boolean result = true;
    this.pageName = builderInputs.getString("PageName", null);
    // A PageName of "checkout" gives the action list name "checkout_NextAction".
    this.pageSubmitAction = (this.pageName + "_NextAction");
    if (webApp.getAction(this.pageSubmitAction) != null)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Action \"" + this.pageSubmitAction + "\" already exists.");
      result = false;
    } else {
      this.pageSubmitActionList = webApp.addActionList(this.pageSubmitAction);
    }
    return result;
  }
  
  private void secondPhase(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    this.webApp = webApp;
    String successAction = builderInputs.getString("SuccessAction", "");
    String failureAction = builderInputs.getString("FailureAction", "");
    // Without a page name or a success action there is nothing to wire, so the pass ends without
    // adding the error variable or any method action.
    if ((this.pageName == null) || (this.pageName.length() == 0) || (successAction == null) || (successAction.length() == 0)) {
      return;
    }
    // A qualified target loses its prefix. "PageAction.showResults" becomes "showResults". The
    // failure action is cut after its own first dot; with no dot, indexOf gives -1, so
    // substring(0) keeps the whole string. A dot at position 0 is not treated as a prefix.
    if (successAction.indexOf(".") > 0)
    {
      String prefix = successAction.substring(0, successAction.indexOf("."));
      if ((prefix.equals("PageAction")) || (prefix.equals("MethodAction")))
      {
        successAction = successAction.substring(successAction.indexOf(".") + 1, successAction.length());
        failureAction = failureAction.substring(failureAction.indexOf(".") + 1, failureAction.length());
      }
    }
    // With no separate failure target, failure reuses the success target.
    if ((failureAction == null) || (failureAction.length() == 0)) {
      failureAction = successAction;
    }
    Variable v;
    Iterator variables = webApp.getVariables();
    while (variables.hasNext())
    {
      v = (Variable)variables.next();
      // A variable's property keyed by the page name holds a linked object name. It counts only if
      // "_FieldMapperHelper" appears after its first character.
      String ljoName = (String)v.getProperty(this.pageName);
      if ((ljoName != null) && (ljoName.length() > 0) && (ljoName.indexOf("_FieldMapperHelper") > 0))
      {
        String mapperBuilderName = (String)v.getProperty("builderName");
        // The mapper's init values live in a variable named after the property "builderName" plus
        // "InitValues"; its value is cast to IXml and extended.
        Variable initValues = webApp.getVariable(mapperBuilderName + "InitValues");
        IXml initData = (IXml)initValues.getValue();
        initData.addChildWithText("successAction", successAction);
        initData.addChildWithText("failureAction", failureAction);
        this.pageSubmitActionList.addMethodAction(ljoName + ".processNextAction");
        // Only the first matching mapper is wired, so one processNextAction call is added at most.
        break;
      }
    }
    // Ensured whether or not a mapper matched; the null root name means no XML value is created.
    getVariable(this.pageName + "_ErrorMessage", "String", null);
  }
  
  /**
   * Returns the existing variable or adds one of the given type. A fresh variable gets an XML
   * value only for type "XMLData" with a non-null root name, e.g. root "Items" creates an empty
   * <Items> element.
   */
  public Variable getVariable(String variableName, String variableType, String rootName) {
    Variable aVariable = this.webApp.getVariable(variableName);
    if (aVariable == null)
    {
      aVariable = this.webApp.addVariable(variableName, variableType);
      if ((variableType.equals("XMLData")) && (rootName != null))
      {
        IXml iv = XmlUtil.create(rootName);
        aVariable.setValue(iv);
      }
    }
    return aVariable;
  }
}
