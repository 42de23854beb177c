/*
 * Adds a named method with a given return type, body, arguments and imports to the web
 * application, and at design time links that method to the actions and events its body refers to.
 * doBuilderCall keeps the context, application, call, body and created method in fields; outside
 * the target phase it returns, except in the Validation phase, where doValidation works from those
 * fields. doValidation is reached because the target-phase call deferred the same builder call to
 * Validation at design time. It scans the body text with findReferences for webAppAccess calls
 * whose first argument is a string literal.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseDeferrableWebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.MethodImpl;

public class MethodBuilder extends BaseDeferrableWebAppBuilder
  implements IExemplar
{
  /**
   * Call prefixes searched for in the method body; each may be followed by whitespace and then a
   * quoted action or event name.
   */
  private static final String WEB_APP_ACCESS_PROCESS_PAGE = "webAppAccess.processPage(";
  private static final String WEB_APP_ACCESS_CALL_METNOD = "webAppAccess.callMethod(";
  private static final String WEB_APP_ACCESS_FIRE_EVENT = "webAppAccess.fireEvent(";
  private static final String WEB_APP_ACCESS_PROCESS_ACTION = "webAppAccess.processAction(";
  private static final String WEB_APP_ACCESS_SET_PAGE = "webAppAccess.setCurrentPage(";
  private static final String WEB_APP_ACCESS_RESET_PAGE = "webAppAccess.resetCurrentPage(";

  /**
   * Kept between the target-phase call and the deferred Validation call; it stays null when the
   * target-phase call stopped before reading the body, and doValidation then does nothing.
   */
  protected String body = null;
  protected GenContext genContext;
  protected WebApp webApp;
  protected BuilderCall builderCall;
  protected Method method;

  @Override
  public void doBuilderCall(GenContext genContext, WebApp webApp,
    BuilderCall builderCall, BuilderInputs builderInputs)
  {
    // Stored on every call, including the Validation one, because doValidation and findReferences
    // read them from fields rather than parameters.
    this.webApp = webApp;
    this.genContext = genContext;
    this.builderCall = builderCall;

    boolean isTargetPhase = isTargetPhase(genContext, webApp, builderCall, builderInputs);

    if (!isTargetPhase)
    {
      if ("Validation".equals(genContext.getGenerationPhase()))
      {
          doValidation();
      }

      return;
    }

    String builderName = builderInputs.getString("Name", null);
    if ((builderName == null) || (builderName.length() == 0))
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
         Messages.getString("MethodBuilder.Method_name_required_2")); //$NON-NLS-1$
      return;
    }

    String returnType = builderInputs.getString("ReturnType", "void");
    body = builderInputs.getString("Body", null);
    if ((body == null) || (body.length() == 0))
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
         Messages.getString("MethodBuilder.No_method_body_specified_6")); //$NON-NLS-1$
      return;
    }

    // The schema path is read only for IXml return types and stays null for any other type.
    String schemaPath = null;
    if (MethodImpl.isIXml(returnType)) // IXml return type
    {
      schemaPath = builderInputs.getString("XMLType", null);
    }

    // If we're in design mode then we enter it into the queue for validation
    if (genContext.isDesignTime())
    {
      genContext.deferBuilderCall("Validation", builderCall);
    }

    // At design time a missing action of that name is reported as an error, but renaming and
    // method creation still go ahead.
    if (builderInputs.getBoolean("RenameExisting", false))
    {
      if (genContext.isDesignTime() && (webApp.getActionType(builderName) == -1))
      {
         String msg = Messages.getString(
           "MethodBuilder.OverrideAction_not_found"); //$NON-NLS-1$
         builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
           StringUtil.printf(msg, builderName));
      }

      // Runs before addMethod, so whatever renaming it does happens before the new method is added
      // under builderName.
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
    }

    method = webApp.addMethod(builderName);
    method.setReturnType(returnType);
    method.setSchemaPath(schemaPath);
    method.setBody(body);

    IXml argumentTypes = builderInputs.getXml("Arguments", null);
    if (argumentTypes != null)
    {
      // Argument entries lacking either a Name or a Type child are skipped without a message.
      for (IXml child = argumentTypes.getFirstChildElement(); child != null; // Each child
        child = child.getNextSiblingElement()) // Next sibling
      {
        String name = child.getText("Name");
        String type = child.getText("Type");
        if ((type != null) && (name != null))
        {
          method.addArgument(name, type);
        }
      }
    }

    IXml importNames = builderInputs.getXml("Imports", null);
    if (importNames != null)
    {
      for (IXml child = importNames.
        getFirstChildElement();
        child != null; // Each child
        child = child.getNextSiblingElement()) // Next sibling
      {
        String importName = child.getText();
        if (importName != null)
        {
          method.addImport(importName);
        }
      }
    }
  }

  protected void doValidation() {
    if (body == null) {
    // Problem already reported in doBuilderCall
      return;
    }

    GenElement methodGE = WebAppUtil.findGenElementFor(webApp, method);
    if (methodGE == null) {
      return;
    }

    findReferences(methodGE, WEB_APP_ACCESS_PROCESS_PAGE, "calls", false);
    findReferences(methodGE, WEB_APP_ACCESS_CALL_METNOD, "calls", false);

    findReferences(methodGE, WEB_APP_ACCESS_FIRE_EVENT, "fires", true);
    findReferences(methodGE, WEB_APP_ACCESS_PROCESS_ACTION, "calls", false);

    findReferences(methodGE, WEB_APP_ACCESS_SET_PAGE, "calls", false);
    findReferences(methodGE, WEB_APP_ACCESS_RESET_PAGE, "calls", false);
  }

  /**
   * Finds each occurrence of srch, skips whitespace and takes the text up to the next double quote
   * as the target name; in webAppAccess.callMethod( "save", x) the name is save. A non-literal
   * argument, an empty literal or a literal with no closing quote adds nothing, and names with no
   * matching action or event are skipped.
   */
  private void findReferences(GenElement methodGE, String srch, String actionType, boolean isEvent)
  {
    int bodyLen = body.length();
    int pos = 0;
    while ((pos = body.indexOf(srch, pos)) != -1) {
      pos += srch.length();
      // Skip white space
      char c = ' ';
      while ((pos < bodyLen) && Character.isWhitespace(c = body.charAt(pos))) {
        pos++;
      }
      if ((pos < bodyLen) && (c == '"')) {
        pos++; // Skip doublequote
        int end = body.indexOf('"', pos);
        if (end > pos) {
          // Add an explicit association
          String action = body.substring(pos, end);
          // Events are resolved through EventDeclarationBuilder; every other prefix is resolved as
          // an action of the web application.
          Object wao = isEvent 
            ? (Object)EventDeclarationBuilder.getEventDeclarationGE(webApp, action)
            : (Object)webApp.getAction(action);
          if (wao == null) continue;

          WebAppUtil.addAssociation(methodGE, wao, builderCall.getBuilderCallID(), 
            actionType, null, WebAppUtil.ASSODIR_SOURCE);
        }
      }
    }
  }

  @Override
  public Object newInstance()
  {
    return new MethodBuilder();
  }
}
