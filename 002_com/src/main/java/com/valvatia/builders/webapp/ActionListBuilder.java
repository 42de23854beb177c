package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ActionListConditional;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.engine.MethodsGeneratorBase;
import com.valvatia.webapp.structures.ActionListImpl;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.MethodCallReference;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Builder that perform the creation and possibly the specialization of an ActionList
 *  that can be added to a WebApp.
 */
public class ActionListBuilder implements WebAppBuilder, IExemplar {

    private static final String METHOD_CALL_PREFIX = "${MethodCall/";
    private WebAppObject theAction;
    public static final String CONDITIONAL_ACTION_CLASS = "com.valvatia.builders.webapp.methods.ConditionalAction";
    public static final String SYSTEMOUT_LOG4J_CATEGORY = "valvatia.system.out";
    public static final String RENAME_EXISTING_INPUT_NAME = "RenameExisting";
    public static final String ASSIGNMENT_ACTION = "Assignment!";
    public static final String REPLACE_OPERATOR = "=";
    public static final String APPEND_OPERATOR = "+=";
    public static char DELIMITER = ',';

    /**
     * These are the target types that getReferenceType will pass through when assigning from
     * XMLData.
     */
    private static String[] simpleVariableTypes = { "String", "Boolean", "Double", "Float", "Integer", "Long" };

    /**
     * Main entry point for the builder.
     *
     * @param genContext
     *            Information about this generation
     * @param webApp
     *            The webapp being processed
     * @param builderCall
     *            The XML element that represents the builder call
     * @param builderInputs
     *            The inputs for the builder
     */
    @Override
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Get the name of the new ActionList
        String builderName = builderInputs.getString("Name", null);
        if (builderName == null) {
            // A Name is required
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ActionListBuilder.Name_required_3"));
            return;
        }
        // See if we are in Construction or Modification mode
        String phase = genContext.getGenerationPhase();
        if ("Construction".equals(phase)) {

            // A Construction call does not return here. It goes on to create the empty ActionList
            // or Method now, and the deferred Modification call populates it later.
            if (genContext.isDesignTime()) { // only do Validation at design
                // time
                // Postpone all Validation to the validate phase
                genContext.deferBuilderCall("Validation", builderCall);
            }
            // Postpone all Modification to the Modification phase
            genContext.deferBuilderCall("Modification", builderCall);
        }
        // Validate actions in the ActionList
        if ("Validation".equals(phase)) {
            validateActions(genContext, webApp, builderCall, builderName);
            return;
        }

        // Get the list of actions to be performed. This is either a single
        // Xml input or a set of inputs.
        IXml actions = builderInputs.getXml("Actions", null);
        if (actions == null) {
            // Try to get the set of inputs
            actions = getIndividualActionInputs(webApp, builderInputs);
            if (actions == null)
                return;
        }

        // At design time, any validator error stops the call before anything is added to the
        // WebApp. Every error is reported, not just the first.
        if (genContext.isDesignTime()) {
            // Check the actions for errors
            ActionListValidator actionListValidator = new ActionListValidator();
            Collection<String> errors = actionListValidator.validate(actions);
            if (!errors.isEmpty()) {
                Iterator<String> errorIterator = errors.iterator();
                while (errorIterator.hasNext()) {
                    String message = errorIterator.next();
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                }
                // return if we had validation messages
                return;
            }
        }

        // If we have some input arguments then we'll need a corresponding
        // method so get the XML for the arguments.
        IXml arguments = builderInputs.getXml("Arguments", null);
        // Get the optional ReturnType
        String returnType = builderInputs.getString("ReturnType", null);

        // and either pick, prepare and modify the current action or build one.
        if ("Modification".equals(phase)) {
            // Modification only populates the object that this instance created during
            // Construction. If none was created, the call does nothing.
            if (theAction != null) {
                postConstruct(webApp, builderName, actions, arguments, returnType, theAction);
            }
        } else {
            // We are adding an ActionList. Check for rename.
            boolean rename = builderInputs.getBoolean(RENAME_EXISTING_INPUT_NAME, false);
            if (rename) {
                // At design time a missing action is reported as an error, but the rename is still
                // attempted.
                if (genContext.isDesignTime() && webApp.getActionType(builderName) == -1) {
                    String msg = Messages.getString("MethodBuilder.OverrideAction_not_found");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, builderName));
                }
                WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
            }
            String schemaPath = null;
            // The XMLType schema path is read only for IXml return types. Other return types get a
            // null schema path.
            if (MethodImpl.isIXml(returnType)) {
                schemaPath = builderInputs.getString("XMLType", null);
            }
            theAction = addActionListToWebApp(webApp, builderName, actions, arguments, returnType, schemaPath);
        }
    }

    /**
     * Add the OMM ActionList and also add a Method if we need one. This method is to handle
     * the construction of the actionList at the end of the Construction phase.
     *
     * @param webApp
     *            The webApp being modified
     * @param builderName
     *            The name of the actionList that the builder is being used to create
     * @param actions
     *            The XML containing information about actions to be performed. This can be null if not present
     * @param arguments
     *            The input arguments. This will be null if not present
     */
    public static WebAppObject addActionListToWebApp(WebApp webApp, String builderName, IXml actions, IXml arguments) {
        return addActionListToWebApp(webApp, builderName, actions, arguments, null, null);
    }

    /**
     * Add the OMM ActionList and also add a Method if we need one. This method is to handle
     * the construction of the actionList at the end of the Construction phase.
     *
     * @param webApp
     *            The webApp being modified
     * @param builderName
     *            The name of the actionList that the builder is being used to create
     * @param actions
     *            The XML containing information about actions to be performed. This can be null if not present
     * @param arguments
     *            The input arguments. This will be null if not present
     * @param returnType
     *            The optional return type - used if the caller wants to declare a return type
     */
    public static WebAppObject addActionListToWebApp(WebApp webApp, String builderName, IXml actions, IXml arguments,
            String returnType) {
        return addActionListToWebApp(webApp, builderName, actions, arguments, returnType, null);
    }

    /**
     * Add the OMM ActionList and also add a Method if we need one. This method is to handle
     * the construction of the actionList at the end of the Construction phase.
     *
     * @param webApp
     *            The webApp being modified
     * @param builderName
     *            The name of the actionList that the builder is being used to create
     * @param actions
     *            The XML containing information about actions to be performed. This can be null if not present
     * @param arguments
     *            The input arguments. This will be null if not present
     * @param returnType
     *            The optional return type - used if the caller wants to declare a return type
     * @param schemaPath
     *            the path to the schema for the return type
     */
    public static WebAppObject addActionListToWebApp(WebApp webApp, String builderName, IXml actions, IXml arguments,
            String returnType, String schemaPath) {
        // Test if this ActionList must be added through a Method
        WebAppObject actionList = null;

        // A Method is needed only for a non-Object return type or at least one Argument element.
        // Otherwise a plain ActionList is added, and postConstruct repeats this test to know which
        // kind it received.
        if (((returnType != null) && !returnType.equals("Object"))
                || ((arguments != null) && (arguments.findElement("Argument") != null))) {
            // Create a new Method
            Method method = webApp.addMethod(builderName);
            actionList = method;
            // Assemble the return type, if present
            if (returnType != null) {
                method.setReturnType(returnType);
                method.setSchemaPath(schemaPath);
            }
            // Assemble the arguments if present
            if (arguments != null) {
                for (IXml child = arguments.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
                    String name = child.getText("Name");
                    String type = child.getText("Type");
                    if (type != null && type.length() > 0 && name != null && name.length() > 0) {
                        // A primitive argument is named with a leading underscore; the
                        // plain name is used for its wrapper shadow property
                        if (getPrimitiveWrapperClassName(type) != null) {
                            // A primitive argument gets a leading underscore so that
                            // addShadowProperties can declare the plain name as its wrapper. For
                            // example, "count" of type int becomes argument "_count", and the list
                            // later runs "Integer count = new Integer(_count);".
                            method.addArgument("_" + name, type);
                        } else
                            method.addArgument(name, type);
                    }
                }
            }
        } else {
            // No arguments so no Method needed
            actionList = webApp.addActionList(builderName);
        }
        return actionList;
    }

    /**
     * Finishes the post-construction modifications to the ActionList by populating its actions.
     */
    public static ActionList postConstruct(WebApp webApp, String builderName, IXml actions, IXml arguments,
            WebAppObject theAction) {
        return postConstruct(webApp, builderName, actions, arguments, null, theAction);
    }

    /**
     * Finishes the post-construction modifications to the ActionList by populating its actions.
     * If a Method is needed, its code is generated from the populated ActionList.
     */
    public static ActionList postConstruct(WebApp webApp, String builderName, IXml actions, IXml arguments,
            String returnType, WebAppObject theAction) {
        ActionList actionList = null;
        // This test must stay identical to the one in addActionListToWebApp. That method creates a
        // Method exactly when it holds, and this branch casts theAction to Method, so a mismatch
        // causes a ClassCastException.
        if (((returnType != null) && !returnType.equals("Object"))
                || ((arguments != null) && (arguments.findElement("Argument") != null))) {
            // Populate the actions
            Method method = (Method) theAction;
            // Now populate the ActionList
            actionList = new ActionListImpl(method.getName());
            populateActionList(actionList, webApp, actions, arguments);

            // Create the method's name and code and add it to the method
            MethodsGeneratorBase.createActionListMethod(actionList, method, returnType);
        } else {
            actionList = (ActionList) theAction;
            // A plain ActionList has no method arguments, so no shadow properties are generated.
            populateActionList(actionList, webApp, actions, null);
        }
        return actionList;
    }

    private static void populateActionList(ActionList actionList, WebApp webApp, IXml actions, IXml arguments) {
        // Go through each action creating the action to be added and appending
        // it to the ActionList
        boolean firstConditional = true;

        // Make shadow properties for any sort of primitive
        if (arguments != null) {
            addShadowProperties(actionList, arguments);
        }
        // actions must not be null, since it is dereferenced without a check. doBuilderCall
        // returns before reaching here when no actions exist.
        for (IXml child = actions.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
            ActionListAction actionListAction = null;

            String actionType = child.getText("ActionType");
            String actionName = child.getText("ActionName");
            if (actionName != null)
                actionName = actionName.trim();
            String originalText = actionName;
            // Get rid of a null for the Type
            if (actionType == null)
                actionType = "";

            // A Return may have an empty name, meaning nothing specific is returned. Any other
            // action without a name is silently skipped.
            if (actionType.equals("Return")) {
                // The action name might legitimately be "" (returning nothing specific)
                if (actionName == null)
                    actionName = "";
            } else if (actionName == null || actionName.length() == 0) {
                // Something went wrong, skip this action
                continue;
            }
            // See if the type is 'Code' (comments) or a real entry
            boolean commentedOut = actionName.startsWith("//");
            // A '!' separates the type from the name, as in "Method!doIt(x)". A '!' preceded by a
            // backslash is literal and is not a separator. A '!' at index 0 still splits, which
            // leaves an empty type.
            int iSep = actionName.indexOf('!');
            // Make sure we don't process \! sequences
            if ((iSep > 0) && (actionName.charAt(iSep - 1) == '\\'))
                iSep = -1;

            // Conditional, SystemOut, SimpleSystemOut, Return and Assignment actions keep any '!'
            // in their text. For them it belongs to the expression, for example a SystemOut text
            // starting with '!' or "Assignment!Variables/x = 1".
            if (!commentedOut && iSep >= 0 && iSep < actionName.length() &&
            // Override strings starting with ! if the action is already a Conditional! type action
                    !actionType.startsWith("Conditional") &&
                    !actionType.equals("SystemOut") &&
                    !actionType.equals("SimpleSystemOut") &&
                    !actionType.equals("Return") &&
                    !actionType.equals("Assignment")) {
                // The type is in the name. Split it out.
                actionType = actionName.substring(0, iSep).trim();
                actionName = actionName.substring(iSep + 1).trim();
            }

            // Assemble the action, calling the appropriate ActionList routine
            if (commentedOut || actionType.equals("Comment")) {
                actionListAction = addCommentAction(webApp, actionList, actionName);
            } else if (actionType.equals("Assignment")) {
                actionListAction = addAssignmentAction(webApp, actionList, actionName);
            } else if (actionType.equals("Return")) {
                actionListAction = addReturnAction(webApp, actionList, actionName);
            } else if (actionType.startsWith("Conditional")) {
                // generate the common bit here for clarity's sake.
                if (firstConditional) {
                    // The generated if statements call conditionalAction.evaluate, so the variable
                    // is declared once, before the first conditional in this list. Declaring it
                    // again for later conditionals would redeclare a local in the generated code.
                    actionList.addCodeAction(CONDITIONAL_ACTION_CLASS + " conditionalAction = new " + CONDITIONAL_ACTION_CLASS
                            + "();");
                    firstConditional = false;
                }
                // Conditional actions are added a special way
                actionListAction = addConditionalAction(webApp, actionList, actionName);
            } else if (actionType.startsWith("SystemOut")) {
                actionListAction = addSystemOutAction(webApp, actionList, actionName, true);
            } else if (actionType.startsWith("SimpleSystemOut")) {
                actionListAction = addSystemOutAction(webApp, actionList, actionName, false);
            } else {
                // MethodCall!Name(arguments), or Name(arguments) with the type implied
                int argIndex = actionName.indexOf("(");
                if ((actionType.startsWith("Method") || actionType.length() == 0) && argIndex != -1) {
                    if (actionType.length() == 0)
                        actionType = "Method";
                    String methodName = actionName.substring(0, argIndex);
                    // This assumes the name ends in ')'. For "doIt(a, b)" it yields method "doIt"
                    // and the argument text "a, b", and the last character is dropped whatever it
                    // is.
                    String methodArgs = actionName.substring(argIndex + 1, actionName.length() - 1);
                    actionListAction = actionList.addAction(actionType, methodName);
                    addMethodArguments(webApp, actionListAction, methodName, methodArgs);
                } else {
                    // A data service name is replaced by its operation's execution method name. If
                    // the operation is not found, the name is kept as written.
                    if (DataServiceUtils.isDataService(actionName)) {
                        ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, actionName);
                        if (serviceOperation != null)
                            actionName = serviceOperation.getExecutionMethodName();
                    }

                    actionListAction = actionList.addAction(actionType, actionName);
                }
            }

            if (actionListAction != null) {
                // The recorded text is the trimmed name before the type was split off and before
                // any data service substitution.
                actionListAction.setOriginalText(originalText);
            }
        }
    }

    /**
     * Add the comment as a code action prefixed with //.
     *
     * @param webApp
     *            The webApp being enhanced.
     * @param actionList
     *            The actionList being modified
     * @param actionName
     *            The text of the comment
     * @return the action being added.
     */
    protected static ActionListAction addCommentAction(WebApp webApp, ActionList actionList, String actionName) {
        ActionListAction result = null;
        // This avoids doubling the prefix on text that already starts with "//", such as an action
        // commented out with a type in front.
        if (actionName.trim().startsWith("//") == false) {
            actionName = StringUtil.strcat("// ", actionName);
        }
        result = actionList.addCodeAction(actionName);
        return result;
    }

    /**
     * Add an assignment action of the form target = source or target += source, generated as a call to
     * PageAutomationRuntime.assign.
     */
    protected static ActionListAction addAssignmentAction(WebApp webApp, ActionList actionList, String actionName) {
        ActionListAction result = null;
        String target = null;
        String source = null;
        String assignmentType = REPLACE_OPERATOR;

        // Text of one character or less, or text without an operator, adds nothing and returns
        // null. The caller then records no original text.
        if (actionName != null && actionName.length() > 1) {
            // find the assignment: replace or append
            int operIndex = actionName.indexOf(APPEND_OPERATOR);
            if (operIndex != -1) {
                assignmentType = APPEND_OPERATOR;
            } else
                operIndex = actionName.indexOf(REPLACE_OPERATOR);

            if (operIndex != -1) {
                // Get the variable to be updated (left side)
                target = actionName.substring(0, operIndex).trim();
                // Only a DataServices target keeps its path after "Assignment!" is stripped. That
                // path then goes through getVariablePath.
                if (target.startsWith(ASSIGNMENT_ACTION + "DataServices/"))
                    target = target.substring(ASSIGNMENT_ACTION.length());
                // Trim the variable name
                target = DataServiceUtils.getVariablePath(webApp, target);
                if (target.startsWith("Variables/")) {
                    // 10 is the length of "Variables/", so "Variables/count" becomes "count".
                    target = target.substring(10);
                } else if (target.startsWith("Assignment!Variables/")) {
                    // 21 is the length of "Assignment!Variables/".
                    target = target.substring(21);
                }

                source = actionName.substring(operIndex + assignmentType.length()).trim();
                // now guess the type of the target and find out if the source is an XMLData
                String referenceType = getReferenceType(webApp, target, source);
                source = webApp.generateIndirectReference(source, referenceType);

                String code = "com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess, \""
                        + target + "\", " + source + ", "
                        // true when appending, false when replacing
                        + (assignmentType == REPLACE_OPERATOR ? "false" : "true") + ");";
                result = actionList.addCodeAction(code);
            }
        }
        return result;
    }

    /**
     * The result is "Object" unless the source is an XMLData variable and the target variable has
     * one of simpleVariableTypes. In that case the target's type is used, so the XML value is
     * converted rather than assigned as is.
     */
    private static String getReferenceType(WebApp webApp, String target, String source) {
        // "Object" means that the source is not an XMLData
        String referenceType = "Object";

        String variableName = WebAppUtil.extractVariableName(source);
        if (variableName != null) {
            Variable sourceVariable = webApp.getVariable(variableName);
            if (sourceVariable != null && StringUtil.equals(sourceVariable.getType(), "XMLData")) {
                // the source is an XMLData. Try to guess the target type.
                Variable targetVariable = webApp.getVariable(target);
                if (targetVariable != null && StringUtil.contains(simpleVariableTypes, targetVariable.getType())) {
                    referenceType = targetVariable.getType();
                }
            }
        }
        return referenceType;
    }

    protected static ActionListAction addReturnAction(WebApp webApp, ActionList actionList, String actionName) {
        ActionListAction result = null;
        String methodName = getMethodName(actionName);
        String methodArgs = null;
        if (methodName != null) {
            // For "${MethodCall/calc(a,b)}" the method is "calc", the arguments are "a,b", and the
            // reference becomes "${MethodCall/calc}". The arguments are attached separately once
            // the return action exists.
            int argsBegin = actionName.indexOf('(');
            if (argsBegin != -1) {
                int argsEnd = actionName.lastIndexOf(')');
                if (argsEnd == -1) {
                    // If there is no closing parenthesis, everything up to the last character is
                    // treated as argument text.
                    argsEnd = actionName.length() - 1;
                }
                methodArgs = actionName.substring(argsBegin + 1, argsEnd);
                actionName = actionName.substring(0, argsBegin) + "}";
            }
        }
        // We now must locate and generate any ${}'s
        // The implicit assumption here is that the "Object" return type is
        // appropriate.
        actionName = webApp.generateIndirectReference(actionName, "Object");
        result = actionList.addReturnAction(actionName);
        if ((methodName != null) && (methodArgs != null)) {
            addMethodArguments(webApp, result, methodName, methodArgs);
        }
        return result;
    }

    /**
     * Add a conditional operation: IF, ELSE or ENDIF.
     *
     * @param webApp
     *            The webApp being enhanced.
     * @param actionList
     *            The actionList being modified.
     * @param actionName
     *            The action text.
     * @return the action being added.
     */
    protected static ActionListAction addConditionalAction(WebApp webApp, ActionList actionList, String actionName) {
        ActionListAction result = null;
        if (actionName == null) {
            // Nothing to do
        } else if (actionName.startsWith("IF")) {
            result = actionList.addCodeAction("if (" + generateIfAction(webApp, actionName) + ") {");
        } else if (actionName.startsWith("ELSE")) {
            // Anything after "ELSE" must be a comment starting with "//". "ELSE // other case"
            // passes, while "ELSEIF x" throws IllegalArgumentException and stops generation of
            // this list.
            if (actionName.length() > 4) {
                verifyElseSyntax(actionName);
            }
            result = actionList.addCodeAction("} else {");
        } else if (actionName.equals("ENDIF")) {
            result = actionList.addCodeAction("}");
        }
        return result;
    }

    private static void verifyElseSyntax(String actionName) {
        // just check for a comment!
        String elseClause = actionName.substring(4).trim();
        if (!elseClause.startsWith("//"))
            throw new IllegalArgumentException(StringUtil.printf(Messages
                    .getString("ActionListBuilder.cannot_parse_ELSE_statement"), actionName));
    }

    private static ActionListAction addSystemOutAction(WebApp webApp, ActionList actionList, String actionName,
            boolean toLog4j) {
        ActionListAction result = null;
        if (actionName != null) {
            String output = actionName.trim();
            // A leading '!' forces plain System.out output even for a SystemOut action. The '!' is
            // removed before the text is resolved and printed.
            if (output.startsWith("!")) {
                output = output.substring(1);
                // Don't print logging if ! is in front.
                toLog4j = false;
            }
            // The reference is resolved from the unescaped text. Only the literal label is
            // quote-escaped below, so "${Variables/x}" prints as the label followed by its value.
            String resolvedoutput = webApp.generateIndirectReference(output, "Object");
            String code = "if (loggingIsEnabled)\n        logger.info(\"SystemOut: ";
            if (!toLog4j)
                code = "System.out.println(\"";
            // escape all quotes in the message to avoid compile errors
            output = StringUtil.replace(output, "\"", "\\\"");
            code += output;
            code += " = \" + ";
            code += resolvedoutput;
            code += ");";
            result = actionList.addCodeAction(code);
            if (toLog4j) {
                // Fine grained control for logging
                actionList.putProperty("SystemOut.Action", "true");
            }
        }
        return result;
    }

    private static String generateIfAction(WebApp webApp, String actionName) {
        ActionListConditional actionListConditional = new ActionListConditional();
        actionListConditional.parse(actionName);
        String cond = "conditionalAction.evaluate(webAppAccess, ";
        cond += "\"" + actionListConditional.getComparisonType() + "\", ";
        cond += "\"" + actionListConditional.getCompareAs() + "\", ";
        // use Object as referenceType for all values
        cond += webApp.generateIndirectReference(actionListConditional.getFirstValue(), "Object") + ", ";
        cond += webApp.generateIndirectReference(actionListConditional.getSecondValue(), "Object") + ", ";
        if (actionListConditional.getThirdValue() == null)
            cond += "null)";
        else
            cond += webApp.generateIndirectReference(actionListConditional.getThirdValue(), "Object") + ")";

        return cond;
    }

    /**
     * Get a set of inputs that define the ActionList actions. This is the old way of getting the actions
     * which is now supported only if a single XML one if not supplied.
     *
     * @param webApp
     *            The WebApp being worked with.
     * @param builderInputs
     *            The builder inputs.
     * @return the input form of the actions.
     */
    public static IXml getIndividualActionInputs(WebApp webApp, BuilderInputs builderInputs) {
        IXml actions = XmlUtil.create("Actions");
        // Only inputs ActionListAction1 through ActionListAction29 are read. Empty or missing ones
        // are skipped, and gaps do not stop the loop.
        for (int i = 1; i < 30; i++) {
            String inputName = "ActionListAction" + Integer.toString(i);
            String action = builderInputs.getString(inputName, null);
            if (action != null && action.length() > 0) {
                int idx = action.indexOf(".");
                String type, target;
                // With no '.' or a leading '.', the whole string is the name and the type is left
                // implied. "Page.home" gives type Page and name "home".
                if (idx < 1) {
                    type = null;
                    target = action;
                } else {
                    type = action.substring(0, idx);
                    target = action.substring(idx + 1);
                }
                if (type == null) {
                    IXml actionXml = actions.addChildElement("Action");
                    actionXml.setText("ActionName", target);
                } else if (type.startsWith("Page")) {
                    IXml actionXml = actions.addChildElement("Action");
                    actionXml.setText("ActionType", "Page");
                    actionXml.setText("ActionName", target);
                } else if (type.startsWith("Method")) {
                    IXml actionXml = actions.addChildElement("Action");
                    actionXml.setText("ActionType", "Method");
                    actionXml.setText("ActionName", target);
                } else if (type.startsWith("Trigger") || type.startsWith("ActionList")) {
                    IXml actionXml = actions.addChildElement("Action");
                    actionXml.setText("ActionType", "ActionList");
                    actionXml.setText("ActionName", target);
                } else {
                    // Other types need to be separated from the type. They
                    // may also have multiple periods in them though
                    // So for now, we'll just pass it down and let the ActionList do the parsing.
                    IXml actionXml = actions.addChildElement("Action");
                    // The full text, type prefix included, is kept so that names with several
                    // periods are not split here.
                    actionXml.setText("ActionName", action);
                }
            }
        }
        // If no actions found, then set null
        if (actions.getFirstChildElement() == null) {
            // Returning null tells doBuilderCall there are no actions, and it stops without
            // creating anything.
            actions = null;
        }
        return actions;
    }

    /**
     * Creates a new instance of this builder class.
     */
    @Override
    public Object newInstance() {
        return new ActionListBuilder();
    }

    /**
     * Checks the actions of the named ActionList at design time, reporting unknown targets and
     * adding associations to the objects the actions use.
     */
    public static void validateActions(GenContext genContext, WebApp webApp, BuilderCall builderCall, String builderName) {
        // current live Designer support is for design time only no need to validate at runtime
        if (!genContext.isDesignTime())
            return;
        ActionList actionList = webApp.getActionList(builderName);
        if (null != actionList) {
            GenElement actionListGE = WebAppUtil.findGenElementFor(webApp, actionList);
            Iterator actions = actionList.getActions();
            while (actions.hasNext()) {
                ActionListAction action = (ActionListAction) actions.next();
                String actionType = action.getActionType();

                // No need to handle these
                if ("Return".equals(actionType) || "Code".equals(actionType)) {
                    continue;
                }
                String actionName = action.getActionName();
                int numericActionType = webApp.getActionType(actionName);
                if (actionType == null || actionType.length() == 0) {
                    // An implied type, see what we can build a tie to
                    switch (numericActionType) {
                    // An implied type is resolved from the WebApp's action type: 1 is treated as
                    // Page and 2 as Method. -1 means no action of that name exists and is reported
                    // further down.
                    case 1:
                        actionType = "Page";
                        break;
                    case 2:
                        actionType = "Method";
                        break;
                    }
                }
                // handle assignment variables
                if ("Assignment".equals(actionType)) {
                    Variable variable = webApp.getVariable(actionName);
                    if (variable == null) {
                        String msg = Messages.getString("ActionListBuilder.The_Assignment___79");
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName, builderName));
                    } else {
                        WebAppUtil.addAssociation(actionListGE, variable, builderCall.getBuilderCallID(),
                                "modifies", null, WebAppUtil.ASSODIR_SOURCE);
                    }
                }
                // Handle method actions and make sure to check their implied arguments
                else if ("Method".equals(actionType)) {
                    // might not know if not defined yet
                    WebAppObject targetAction = webApp.getAction(actionName);

                    if (targetAction != null) {
                        WebAppUtil.addAssociation(actionListGE, targetAction, builderCall.getBuilderCallID(),
                                "calls", null, WebAppUtil.ASSODIR_SOURCE);
                    }
                    // check the arguments
                    Method method = webApp.getMethod(actionName);
                    if (method != null) {
                        Iterator arguments = method.getArguments();
                        Iterator argumentSources = action.getArgumentSources();
                        if (arguments != null && argumentSources != null) {
                            while (arguments.hasNext()) {
                                NameValuePair argument = (NameValuePair) arguments.next();
                                String type = (String) argument.getValue();
                                String argumentSource = null;
                                String value = null;
                                if (argumentSources.hasNext()) {
                                    argumentSource = (String) argumentSources.next();
                                }
                                if (type != null
                                        && ("double".equals(type) || "float".equals(type) || "int".equals(type)
                                                || "long".equals(type) || "boolean".equals(type))) {
                                    if (argumentSource != null) {
                                        // A primitive argument source is expected to be a quoted
                                        // literal, and the value is taken between the first and
                                        // last quote. An empty value, or a missing source when the
                                        // action has fewer sources than arguments, is reported.
                                        value = argumentSource.substring(argumentSource.indexOf("\"") + 1, argumentSource
                                                .lastIndexOf("\""));
                                    }
                                    if (value == null || "".equals(value)) {
                                        String msg = Messages.getString("ActionListBuilder.Argument___90");
                                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, argument
                                                .getName().substring(1), type, method.getName()));
                                    }
                                }
                            }
                        }
                    }
                } // handle pages
                else if ("Page".equals(actionType)) {
                    Page page = webApp.getPage(actionName);
                    if (page != null) {
                        WebAppUtil.addAssociation(actionListGE, page, builderCall.getBuilderCallID(),
                                "calls", null, WebAppUtil.ASSODIR_SOURCE);
                    }
                }
                // if still unknown, it is a problem
                else if (numericActionType == -1) {
                    String msg = Messages.getString("ActionListBuilder.The_Action___94");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName, builderName));
                }
                // otherwise, if still not explicit see if something like an object
                else if (actionType == null || actionType.length() == 0) {
                    // allow the user to specify an ObjectBean model
                    if (genContext.isDesignTime()) {
                        // For an untyped "name.member" action, an association is made to a linked
                        // model of that name or to a variable holding an object.
                        int pos = actionName.indexOf('.');
                        if (pos > 0) {
                            String linkedName = actionName.substring(0, pos);
                            LinkedModel model = webApp.getLinkedModel(linkedName);
                            if (model != null) {
                                WebAppUtil.addAssociation(actionListGE, model, builderCall.getBuilderCallID(),
                                        "calls", null, WebAppUtil.ASSODIR_SOURCE);
                            } else {
                                Variable ljo = webApp.getVariable(linkedName);
                                if (ljo != null && ljo.getObjectClassName() != null) {
                                    WebAppUtil.addAssociation(actionListGE, ljo, builderCall.getBuilderCallID(),
                                            "calls", null, WebAppUtil.ASSODIR_SOURCE);
                                }
                            }
                        }
                    }
                }
                // An action whose name equals this list's own name is reported because the list
                // would call itself.
                if (actionName.equals(builderName)) {
                    String msg = Messages.getString("ActionListBuilder.The_ActionList___97");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName));
                }
            }
        }
    }

    private static void addMethodArguments(WebApp webApp, ActionListAction action, String methodName, String args) {
        // Without an action or a method name there is nothing to attach the arguments to.
        if ((action == null) || (methodName == null) || (methodName.length() == 0)) {
            return;
        }
        Vector fmtValues = getFormattedArgumentValues(webApp, methodName, args);
        for (int i = 0; i < fmtValues.size(); i++) {
            action.addArgumentSource((String) fmtValues.get(i));
        }
    }

    /**
     * For each of the arguments that is a primitive, add a shadow property and populate the property with
     * the property value. This is so that we can create a Uniform List for generating the OMM ActionList
     * property references. We can also use these properties in the normal ActionList operation so the
     * values that need to be passed in are part of the same ActionList variables rather than an internal
     * value that is normally part of Methods.
     *
     * @param actionList
     * @param arguments
     */
    private static void addShadowProperties(ActionList actionList, IXml arguments) {
        if (actionList == null || arguments == null) {
            return;
        }
        for (IXml child = arguments.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
            String name = child.getText("Name");
            String type = child.getText("Type");
            String wrapper = getPrimitiveWrapperClassName(type);
            if (wrapper != null) {
                // Populate the property definition and then assign the property to the new shadow property.
                actionList.addCodeAction(wrapper + " " + name + " = new " + wrapper + "(_" + name + ");");
            }
        }
    }

    /**
     * primitives and wrappers are parallel arrays, so each index must pair a primitive with its
     * wrapper. getPrimitiveWrapperClassName depends on that order.
     */
    private static String[] primitives = { "boolean", "byte", "char", "double", "float", "int", "long", "short" };
    private static String[] wrappers = { "Boolean", "Byte", "Character", "Double", "Float", "Integer", "Long", "Short" };

    /**
     * Get the java class used as a wrapper to a primitive.
     *
     * @param primitive
     *            A string describing the primitive that is to be used.
     * @return a java wrapper classname for the primitive.
     */
    public static String getPrimitiveWrapperClassName(String primitive) {
        // Null or any non-primitive type returns null, which callers treat as "not primitive".
        if (primitive == null)
            return null;
        for (int i = 0; i < primitives.length; i++) {
            if (primitives[i].equals(primitive))
                return wrappers[i];
        }
        return null;
    }

    private static Vector getFormattedArgumentValues(WebApp webApp, String methodName, String args) {
        Vector fmtValues = new Vector();
        if ((methodName != null && methodName.length() > 0) && (args != null)) {
            // Get Method's argument types
            String[] argTypes = getMethodArgumentTypes(webApp, methodName);

            // Parse the args string into individual values
            Vector rawValues = parseMethodArguments(args);

            // One reference is produced per declared argument type. Missing values become "",
            // extra raw values are dropped, and an unknown method yields no arguments at all.
            for (int i = 0; i < argTypes.length; i++) {
                // Compute the variable type based on the Java type of the argument
                String type = ReferenceGenerator.javaTypeToVariableType(argTypes[i]);

                String value = "";
                if (i < rawValues.size()) {
                    value = (String) rawValues.get(i);
                }
                String argRef = webApp.generateIndirectReference(value, type);
                fmtValues.add(argRef);
            }
        }
        return fmtValues;
    }

    private static String getMethodName(String action) {
        String methodName = null;
        if (action != null) {
            int startIndex = action.indexOf(METHOD_CALL_PREFIX);
            if (startIndex != -1) {
                startIndex += METHOD_CALL_PREFIX.length();
                // The method name ends at the first '(' after the prefix or, failing that, at the
                // first '}'. If neither exists, null is returned and no arguments are extracted.
                int endIndex = action.indexOf('(', startIndex);
                if (endIndex == -1) {
                    endIndex = action.indexOf('}', startIndex);
                }
                if (endIndex != -1) {
                    methodName = action.substring(startIndex, endIndex);
                }
            }
        }
        return methodName;
    }

    private static String[] getMethodArgumentTypes(WebApp webApp, String methodName) {
        String[] types = null;
        if (methodName != null && methodName.length() > 0) {
            MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
            types = methodInfo.getArgumentTypes();
        }
        // An unresolvable method yields an empty array, so callers can iterate without a null
        // check.
        if (types == null) {
            // Method name isn't valid
            types = new String[0];
        }
        return types;
    }

    public static Vector parseMethodArguments(String argList) {
        Vector argVector = new Vector();
        // The argument text is wrapped in a complete MethodCall reference so that
        // MethodCallReference can split it. The method name in the wrapper is ignored and only the
        // arguments are kept.
        String ref = StringUtil.strcat("${MethodCall/methodName(", argList, ")}");
        MethodCallReference refParser = new MethodCallReference();
        refParser.parse(ref);
        argVector.addAll(refParser.getArguments());
        return argVector;
    }
}
