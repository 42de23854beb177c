/*
 * Shows an intermediate wait page for a chosen action. In Auto mode the action is taken over by a
 * method that saves the request inputs and returns an imported wait page. A timed action on that
 * page later calls a load handler, which runs the original action. The Construction call reads the
 * inputs into fields and builds the wait page with its timed action, style sheets, optional image
 * and message, and hidden inputs. The call deferred to Modification then generates the load
 * handler and the replacement action from those fields. With DeferOnLoadEvent the OnWebAppLoad
 * listeners are also run from the load handler.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TimedAction;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields set in the last branch are read in the Modification branch, so that branch must run first
 * on the same instance. The Construction phase defers the call to Modification, then runs the last branch.
 */
public class PageLoadingIndicatorBuilder implements WebAppBuilder {
  /**
   * Names of the builder inputs read in the Construction pass.
   */
  public interface Constants {
    public static final String Name = "Name";
    public static final String Action = "Action";
    public static final String WaitPageBase = "WaitPageBase";
    public static final String DeferOnLoadEvent = "DeferOnLoadEvent";
    public static final String Mode = "Mode";
    public static final String Message = "Message";
    public static final String Image = "Image";
    public static final String StyleSheetHandling = "StyleSheetHandling";
    public static final String StyleSheet = "StyleSheet";
    public static final String MinimumWaitTime = "MinimumWaitTime";
    public static final String WaitTimeUnits = "WaitTimeUnits";
  }
  private static final String DEFAULT_LOADER_WAIT_PAGE_BASE = "/factory/pages/page_loading_indicator_wait_page.html";
  
  /**
   * State carried from the Construction pass to the deferred Modification pass of the same builder
   * call; waitPage, postLoadAction and savedInputsVarName hold the generated names.
   */
  private String name;
  private String action;
  private String waitPage;
  private String postLoadAction;
  private String waitPageBase;
  private String mode;
  private String image;
  private String message;
  private String styleSheetHandling;
  private String styleSheet;
  private String savedInputsVarName;
  private boolean deferOnLoadEvent;


  public void doBuilderCall(GenContext   genContext,
                            WebApp       webApp,
                            BuilderCall  builderCall,
                            BuilderInputs builderInputs) 
  {      
    // Construction defers the call and then falls through to the else branch, since the phase is
    // not Modification.
    if (genContext.getGenerationPhase().equals("Construction")) {
      genContext.deferBuilderCall("Modification", builderCall);
    }
    if (genContext.getGenerationPhase().equals("Modification")) {
      // postLoadAction is the name the wait page's timed action calls.
      Method m = webApp.addMethod(postLoadAction);
      m.setReturnType("void");
      
      CodeFormatter cf = new CodeFormatter();
      cf.addLine("{");

      // Each OnWebAppLoad listener name gets an empty method, and the load handler processes that
      // name with a _renamed suffix instead. For example, for listener init the init method is
      // empty and init_renamed runs when the wait page fires.
      if (deferOnLoadEvent) {
        Iterator i = webApp.getEventListeners("OnWebAppLoad");
        while (i.hasNext()) {
          String handler = (String) i.next();
          WebAppObjectModifierBuilder.renameIfNecessary(webApp, handler);

          Method stub = webApp.addMethod(handler);
          stub.setReturnType("void");
          stub.setBody("{}");
          cf.addLine("webAppAccess.processAction(" + "\"" + handler + "_renamed\"" + ");");
        }
      }
      // A null or empty Mode counts as Auto. In Auto the load handler targets action plus
      // "_renamed", e.g. main_renamed, because the action name itself is taken over below by the
      // method that shows the wait page. In any other mode the action is called by its own name.
      boolean auto = StringUtil.isEmpty(mode) || mode.equals("Auto");
      String targetAction = auto ? action + "_renamed" : action;
      cf.addLine("webAppAccess.processAction(" + "\"" + targetAction + "\"" + ");");
      cf.addLine("}");
      m.setBody(cf.toString()); 
      
      if (StringUtil.isEmpty(mode) || mode.equals("Auto")) {
        // At design time a missing action is reported as an error on the builder call, but
        // generation continues.
        if (genContext.isDesignTime() && webApp.getActionType(action) == -1) {
          String msg = Messages.getString("EventHandlerBuilder.Action_not_found");
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, action));        
        }
        WebAppObjectModifierBuilder.renameIfNecessary(webApp, action);
        
        // The replacement action stores the current request inputs in the saved-inputs variable
        // before returning the wait page, so the wait page render can read them.
        m = webApp.addMethod(action);
        m.setReturnType("Object");
        cf = new CodeFormatter();
        cf.addLine("{");
        cf.addLine("webAppAccess.getVariables().setObject(\"" + savedInputsVarName + "\", webAppAccess.getRequestInputs());\n"); 
        cf.addLine("return webAppAccess.processAction(\"" + waitPage + "\");");
        cf.addLine("}");
        m.setBody(cf.toString()); 
      }
    }
    else {
      name = builderInputs.getString(Constants.Name, null);
      action = builderInputs.getString(Constants.Action, null);
      mode = builderInputs.getString(Constants.Mode, "Auto");
      // Defaults apply when an input is absent. The checks below also map empty strings to
      // defaults: an empty Action becomes main, and an empty Name falls back to the action.
      waitPageBase = builderInputs.getString(Constants.WaitPageBase, DEFAULT_LOADER_WAIT_PAGE_BASE);
      deferOnLoadEvent = builderInputs.getBoolean(Constants.DeferOnLoadEvent, false);
      message = builderInputs.getString(Constants.Message, null);
      image = builderInputs.getString(Constants.Image, null);
      styleSheetHandling = builderInputs.getString(Constants.StyleSheetHandling, "Auto");
      styleSheet = builderInputs.getString(Constants.StyleSheet, null);
      
      if (StringUtil.isEmpty(styleSheetHandling)) {
        styleSheetHandling = "Auto";
      }
      if (StringUtil.isEmpty(waitPageBase)) {
        waitPageBase = DEFAULT_LOADER_WAIT_PAGE_BASE;    
      }
      if (StringUtil.isEmpty(action)) {
        action = "main";
      }
      if (StringUtil.isEmpty(name)) {
        name = action;
      }
      
      // import a page to serve as the wait page
      waitPage = webApp.generateUniqueName(action + "WaitPage");
      ImportedPage impPg = new ImportedPage(builderCall, genContext);
      impPg.setName(waitPage);
      impPg.setURL(waitPageBase);
      impPg.setAbsoluteURLs(true);    
      impPg.invokeBuilder();
      
      // add a variable to store the currently submitted controls
      savedInputsVarName = webApp.generateUniqueName(action + "SavedRequestInputs");
      webApp.addVariable(savedInputsVarName, "Object");
      
      // use a form timed action to complete the submit 
      postLoadAction = webApp.generateUniqueName(action + "LoadHandler");
      // The timed action sits inside the top of the wrapper element. It fires once after
      // MinimumWaitTime (100 milliseconds by default), submits the form to postLoadAction as a
      // model action, and refreshes the wrapper element.
      TimedAction ta = new TimedAction(builderCall, genContext); 
      ta.setPageLocation("Page " + waitPage + " NameSearch wrapper InsertInsideTop");
      ta.setAction(postLoadAction);
      ta.setIsModelAction(true);
      ta.setPostActionBehavior("SmartRefresh");
      ta.setInterval(builderInputs.getString(Constants.MinimumWaitTime, "100"));
      ta.setUnits(builderInputs.getString(Constants.WaitTimeUnits, "Milliseconds"));
      ta.setRepeat(false);
      ta.setRefreshPageLocation("Page " + waitPage + " NameSearch wrapper");
      ta.setActionType("form");
      // A generated prefix keeps this timed action's Ajax load events apart within the webApp.
      String loadPrefix = IDGenerator.getUniqueRegenID(webApp, "PageLoadingIndicator_");
      ta.setAjaxLoadEventPrefix(loadPrefix);
      ta.invokeBuilder();
      
      // import style sheets to the wait page
      List<String> styleSheets = new ArrayList<String>();
      // Auto links the theme's DataPage style sheet override and the split pager default sheet.
      // None links nothing. Any other value links only the StyleSheet input, and only if it is
      // non-empty.
      if (styleSheetHandling.equals("Auto")) {
        styleSheets.add(Theme.getString(webApp, "DataPage_StyleSheetOverride"));
        styleSheets.add("factory/pages/split_pager_default.css");
      }
      else if (!styleSheetHandling.equals("None")) {
        if (!StringUtil.isEmpty(styleSheet)) {
          styleSheets.add(styleSheet);
        }
      }   
      Iterator<String> sheets = styleSheets.iterator();
      while (sheets.hasNext()) {
        String sheet = sheets.next();
        StyleSheet ss = new StyleSheet(builderCall, genContext);
        ss.setPageName(waitPage);
        ss.setPageLocationType("Implicit");
        ss.setSourceType("Link");
        ss.setExternalLocation(sheet);
        ss.invokeBuilder();
      }
      
      // set the image when one is given
      if (!StringUtil.isEmpty(image)) {
        Image img = new Image(builderCall, genContext);
        img.setPageLocation(StringUtil.strcat("Page ",
                                              waitPage,
                                              " NameSearch image"));
        img.setImageName(image);
        img.invokeBuilder();
      }
     
      // set the message when one is given
      if (!StringUtil.isEmpty(message)) {
        Text msg = new Text(builderCall, genContext);
        msg.setPageLocation("Page " + waitPage + " NameSearch message");
        msg.setValue(message);
        msg.invokeBuilder();
      }
     
      // add inputs from previous submit to the page, escaped for the HTML attribute
      String makeInputsCode = StringUtil.strcat(
        "<%\n",
        "  com.valvatia.webapp.RequestInputs savedRequestInputs = ",
        "(com.valvatia.webapp.RequestInputs)webAppAccess.getVariables().getObject(\"", 
        savedInputsVarName, "\");\n",
        "  if (savedRequestInputs != null) {\n",
        "    for (java.util.Iterator names = " +
          "savedRequestInputs.getInputNames(); names.hasNext();) {\n",
        "      String name = (String)names.next();\n",
        "      for (java.util.Iterator values = " +
          "savedRequestInputs.getInputValues(name); values.hasNext();) {\n",
        "        String value = (String)values.next();\n",
        "        String safeName = String.valueOf(name).replace(\"&\", \"&amp;\").replace(\"'\", \"&#39;\").replace(\"<\", \"&lt;\");\n",
        "        String safeValue = String.valueOf(value).replace(\"&\", \"&amp;\").replace(\"'\", \"&#39;\").replace(\"<\", \"&lt;\");\n",
        "        String input = \"<input type='hidden' name='\" + safeName + "
          +"\"' value='\" + safeValue + \"'>\";\n",
        "        out.println(input);\n", 
        "      }\n",
        "    }\n",
        "  webAppAccess.getVariables().setObject(\"", 
        savedInputsVarName, "\", null);\n",
        "  }\n",
        "%>");
      // ReplaceTargetElement makes the scriptlet take the place of the savedInputs element itself
      // rather than sit inside it.
      Text code = new Text(builderCall, genContext);
      code.setPageLocation("Page " + waitPage + " NameSearch savedInputs");
      code.setReplaceContents(true);
      code.setReplaceTargetElement(true);
      code.setText(makeInputsCode);
      code.invokeBuilder();
    }
  } 
}
