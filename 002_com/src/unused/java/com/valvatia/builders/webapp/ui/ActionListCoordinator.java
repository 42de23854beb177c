/*
 * Keeps an action-list input in step with an arguments input and a warning input. When
 * argumentsName is set, initializeInputs and later changes to the arguments input collect the
 * argument names and hand them to the action-list input as its "args" argument. When the action
 * list itself changes, it goes through ActionListValidator, and the resulting errors are joined
 * into the warning input's label. The warning input is hidden when there are no errors.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

/**
 * ActionListCoordinator validates an action list input and passes
 * the argument names on to it
 *
 */
public class ActionListCoordinator extends WebAppBaseCoordinator
{
  // Fields
  private String actionListName = "Actions";
  private String argumentsName = "Arguments";
  private String warningDefName = "_Warnings";

  public ActionListCoordinator() {
  }

  public ActionListCoordinator(String actionListName, String warningDefName) {
    this(actionListName, warningDefName, null);
  }

  /**
   * The two-argument constructor passes null here, which turns off argument forwarding:
   * initializeInputs skips it, and no name equals null in processInputChange.
   */
  public ActionListCoordinator(String actionListName, String warningDefName, String argumentsName) {
    this.actionListName = actionListName;
    this.warningDefName = warningDefName;
    this.argumentsName  = argumentsName;
  }

  public void setWarningDefName(String warningDefName)
  {
    this.warningDefName = warningDefName;
  }

  /** initializeInputs
   */
  public String initializeInputs(boolean isNewBuilderCall)   {
    if (argumentsName != null)  {
      IXml args = context.findInputDefinition(argumentsName).getXml();
      context.findInputDefinition(this.actionListName)
             .setArgument("args", getArgs(args));
    }
    return null;
  }

  /** processInputChange validates the action list or passes
   * changed argument names to it
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
	  // changed must not be null. ActionListValidator rewrites each ActionName in the XML it
	  // receives with indentation, besides returning the errors.
	  if (changed.getName().equals(this.actionListName))  {
      ActionListValidator avla = new ActionListValidator();
      Collection errors = avla.validate(changed.getXml());
      addErrors(errors);
    } else if (changed.getName().equals(this.argumentsName)) {
      IXml args = changed.getXml();
      context.findInputDefinition(this.actionListName)
             .setArgument("args", getArgs(args));
    } else {
	    // False tells the caller this coordinator did not handle the change.
	    return false;
    }
	  return true;
  }

  /**
   * Example: Arguments children named "a" and "b" give "a b " with a trailing space. A null
   * argument list gives "".
   */
  private String getArgs(IXml args) {
    if (args == null)  return "";

    String argNames = "";
    for (IXml arg = args.getFirstChildElement();
         arg != null;
         arg = arg.getNextSiblingElement()) {
      argNames = String.valueOf(argNames) + arg.getText("Name") + " ";
    }
    return argNames;
  }

  /**
   * Errors are joined with "; ", in the collection's iteration order. For example, two errors
   * become "Missing \"IF\"; Missing \"ENDIF\"".
   */
  protected void addErrors(Collection errors) {
    String errorMsg = "";
    Iterator it = errors.iterator();
    while (it.hasNext()) {
      String error = (String)it.next();
      if (errorMsg.length() > 0) {
        errorMsg += "; " + error;
      } else {
        errorMsg = error;
      }
    }

    DynamicBuilderInputDefinition bi =
    context.findInputDefinition(this.warningDefName);
    // With no warning input, errors are dropped. An empty collection hides the warning.
    if (bi != null) {
      if (errorMsg.length() > 0) {
        bi.setVisible(true);
        bi.setArgument("label", errorMsg);
      } else {
        bi.setVisible(false);
      }
    }
  }
 
}
