/*
 * Runs as a generation-time builder over three phases, each deferring the same call to the next.
 * In Construction it checks that the Domino NotesException class loads, sets the unique-pattern
 * input to a placeholder, runs the imported-model builder through super and defers to
 * PostConstruction. PostConstruction adds a hidden loop-variable method to the web app, and
 * Validation adds warnings and clears the two button inputs. getInputValue answers the imported
 * model's input lookups for names carrying INPUT_PREFIX, deriving most values from combinations of
 * this builder's own inputs. The static notesExceptionClass cache is shared by all instances.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/**
 * Builder for DominoViewAndForm Portlet.
 * <br>
 * Maps its own inputs onto the inputs of the imported model and fixes up
 * the generated artifacts afterwards.
 */
public class DominoViewAndFormBuilder extends ImportedModelBuilder {

   /**
    * Button inputs: Validation reads the sample HTML button for its warning and then sets both
    * button inputs back to null.
    */
   public static final String CREATE_SAMPLE_HTML_BUTTON = "CreateSampleHTML";
   public static final String CREATE_SAMPLE_MESSAGE = "CreateSampleMessage";
   public static final String CREATE_RESOURCE_BUNDLE_BUTTON = "CreateResourceBundle";
   public static final String CREATE_RESOURCE_BUNDLE_MESSAGE = "CreateResourceBundleMessage";

   public static final String DOC_VIEW_ENABLED = "DocViewEnabled";

   /**
    * Together with DOCUMENT_SUPPORT this decides docSupport in getInputValue: a non-null schema
    * form name and DocumentSupport equal to "MakeFormPages".
    */
   public static final String DOC_SCHEMA_FORM_NAME = "DocSchemaFormName";
   public static final String DOCUMENT_SUPPORT = "DocumentSupport";
   public static final String DOC_CREATE_ENABLED = "DocCreateEnabled";
   public static final String DOC_EDIT_ENABLED = "DocEditEnabled";
   public static final String DOC_DELETE_ENABLED = "DocDeleteEnabled";
   public static final String ADD_DOC_DELETE_COLUMN = "AddDocDeleteColumn";
   public static final String MAKE_DOC_UI_FROM_SCHEMA = "MakeDocUIFromSchema";
   /**
    * Forwarded as "-1" whenever DoDataPaging is false, whatever value was entered.
    */
   public static final String ROWS_PER_PAGE = "RowsPerPage";
   public static final String DOCUMENT_LINK_FIELD = "DocumentLinkField";
   public static final String MAKE_DOCUMENT_VARIABLE = "MakeDocumentVariable";
   // Show/hide data view's search and category dropdowns
   public static final String HIDE_CATEGORY_SELECTOR = "HideCategorySelector";
   public static final String HIDE_SEARCH = "HideSearch";
   public static final String HIDE_CREATE = "HideCreate";

   /**
    * These two and the execution user and password below all turn on whether
    * UseIndividualCredentials equals "specified".
    */
   public static final String HIDE_EDIT_CREDENTIALS = "HideEditCredentials";
   public static final String ENABLE_EDIT_CREDENTIALS = "EnableEditCredentials";
   public static final String DV_EXECUTION_USERNAME = "DominoView_ExecutionUserName";
   public static final String DV_EXECUTION_PASSWORD = "DominoView_ExecutionPassword";

   //Enable Document Form Properties
   public static final String ENABLE_DOCUMENT_VIEW = "EnableDocumentView";
   public static final String DOC_VIEW_FIELD_ENABLED = "DocViewFieldEnabled";

   public static final String DOC_DELETE_CONFIRM = "DocDeleteConfirm";

   // Columns in view page
   public static final String ADD_DOC_EDIT_COLUMN = "AddDocEditColumn";

   // Control types
   public static final String FORM_CONTROL_TYPE = "FormControlType";
   public static final String DOC_EDIT_CONTROL_TYPE = "DocEditColumnType";
   public static final String DOC_DELETE_CONTROL_TYPE = "DocDeleteColumnType";
   public static final String RESOURCE_BUNDLE_NAME = "ResourceBundleName";

   public static final String DO_DATA_PAGING = "DoDataPaging";
   public static final String PAGER_RESET_ACTION = "PagerResetAction";
   public static final String SHOW_CATEGORY_SELECTOR = "ShowCategorySelector";
   public static final String SHOW_SEARCH = "ShowSearch";


   public static final String DOC_VIEW_FIELD = "DocViewField";
   // Display Document
   public static final String DOC_VIEW_PAGE_URL = "DocViewPageURL";
   public static final String DOC_VIEW_HTML_TEMPLATE = "DocViewHTMLTemplateFile";
   // Edit Document
   public static final String DOC_EDIT_PAGE_URL = "DocEditPageURL";
   public static final String DOC_EDIT_HTML_TEMPLATE = "DocEditHTMLTemplateFile";
   // Create Document
   public static final String DOC_CREATE_PAGE_URL = "DocCreatePageURL";
   public static final String DOC_CREATE_HTML_TEMPLATE = "DocCreateHTMLTemplateFile";
   public static final String DOC_CREATE_AGENT_NAME = "DocCreateAgentName";

   public static final String VIEW_ROWS_TO_INCLUDE = "RowsToInclude";
   public static final String IMPORTED_PAGE_URL = "ImportedPageURL";
   public static final String DISPLAY_HTML_TEMPLATE_FILE = "DisplayHTMLTemplateFile";
   public static final String STYLESHEET_URL = "StylesheetURL";
   public static final String DOC_SAVE_AGENT_NAME = "DocSaveAgentName";
   public static final String USE_INDIVIDUAL_CREDENTIALS = "UseIndividualCredentials";
   /**
    * A UseIndividualCredentials value equal to this string draws the deprecation warning in
    * Validation.
    */
   public static final String CRED_TYPE_JAAS = "jaas";

   public static final String ENABLE_INPUT_VALIDATION = "EnableInputValidation";
   /**
    * INPUT_PREFIX_LENGTH is computed once at class initialization, so it matches INPUT_PREFIX only
    * as first assigned.
    */
   public static String INPUT_PREFIX="portletbase_dominoviewandform_";
   public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
   
   /**
    * Construction stores PATTERN_TO_REPLACE under this input, and getInputValue embeds the same
    * placeholder in the artifact names it builds, so both sides refer to artifacts the same way.
    */
   private static final String UNIQUE_PATTERN_INPUT = "UniquePattern";
   private static final String PATTERN_TO_REPLACE = "__DominoPortlet_PatternToReplace__";

   // used to check that the Domino classes are available
   static Class notesExceptionClass;
  

   /**
    * Runs once per phase for this call, because each handled phase defers the call to the next;
    * any other phase does nothing.
    */
   public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall call, BuilderInputs ins) {

      String phase = context.getGenerationPhase();
      if ("Construction".equals(phase)) {
         
         try {
            // The class is looked up only once per class loader; a ClassNotFoundException comes
            // back from loadClass as NoClassDefFoundError and is caught below.
            if (notesExceptionClass == null) {
               notesExceptionClass = loadClass("lotus.domino.NotesException");
            }

            notesExceptionClass.getClass();
         } catch (NoClassDefFoundError nclassex) {
            // unable to load NotesException
	         String msg = DominoMessages.getString("Domino_unable_to_load_NotesException_class");                             
            // 1 = error
            call.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            // Returning here skips the imported builder and the deferral, so PostConstruction and
            // Validation never run for this call.
            return;
         }
         
         // the imported model names its artifacts with this placeholder pattern
         ins.setString (UNIQUE_PATTERN_INPUT, PATTERN_TO_REPLACE);
         // fire the imported builder
         super.doBuilderCall(context, webApp, call, ins);
         // tell the methods to defer until the end
         context.deferBuilderCall("PostConstruction", call);
      } else if ("PostConstruction".equals(phase)) {
        
         // fix up the LoopVariableResolveMethods
         fixupArtifacts(context, webApp, call, ins);
         
         // Deferring again makes the input checks run after the artifacts have been fixed up.
         context.deferBuilderCall("Validation", call);
      } else if ("Validation".equals(phase)) {         
         // do checks that require the inputs; 1 = error, 2 = warning
         if (call.getMessage(BuilderCall.SEVERITY_ERROR) != null) {
            // When an error is already recorded, severity-2 messages are cleared so the error is
            // reported on its own.
            call.clearMessage(2);
         }
         String sampleLocation = ins.getString(CREATE_SAMPLE_HTML_BUTTON, null);
         // Any non-null value counts as the sample button having been pressed.
         if (sampleLocation != null) {
            // warn if they want to generate a sample without document view enabled
            boolean docView = ins.getBoolean(DOC_VIEW_ENABLED, false);
            if (!docView) {
               String msg = DominoMessages.getString("DominoPortlet_document_view_must_be_enabled_for_sample_html");               
               call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }           
         }
                  
         // check if they are using the deprecated "jaas" option for individual credentials
         String credType = ins.getString(USE_INDIVIDUAL_CREDENTIALS, null);
         // Only an exact, case-sensitive match of "jaas" draws the warning; null or other values
         // pass silently.
         if ((credType != null) && (credType.equals(CRED_TYPE_JAAS))) {
             String msg = DominoMessages.getString("Domino_jaas_support_deprecated");             
             call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
         }
                 
         // clear the create sample button
         ins.setString(CREATE_SAMPLE_HTML_BUTTON, null);
         // clear the create resource bundle button
         ins.setString(CREATE_RESOURCE_BUNDLE_BUTTON, null);
      }
   }

   /**
    * If the view data page has a repeated row region, adds a hidden
    * <code>[name]_ResolveLoopVarAndGetXMLText(String suffix)</code> method that
    * returns the XML text of the region's loop variable.
    */
   private void fixupArtifacts(GenContext context, WebApp webApp,BuilderCall call, BuilderInputs ins)   {
      // nothing to do without a builder name
      String pname = ins.getString("Name", null);
      // The element path and the method name below are both built from the builder name.
      if (pname == null)
         return;

      AutomationHelper helper = new AutomationHelper(webApp);
      Element elt = null;
      // With Name "dv" this looks up "[dvviewDataViewPage]DataPage/ViewData/Row".
      elt = helper.findElement("["+pname+"viewDataViewPage]DataPage/ViewData/Row");
      // A missing element or one that is not a Container adds nothing, so later code must not
      // assume the method exists.
      if (elt instanceof Container) {
         // this is the repeated region element
         Container repeatedRegion = (Container)elt;
         // Get the name of the loop variable
         String loopVarName = (String)elt.getProperty("RepeatedRegionLoopVariable");
         StringBuffer body = new StringBuffer();
         // With Name "dv" the added method is dv_ResolveLoopVarAndGetXMLText(String suffix).
         Method method = webApp.addMethod(pname + "_ResolveLoopVarAndGetXMLText");
         method.addArgument("suffix",  "String");
         // now add the xmlText body
         body.append("{\n" +
            "  ");
         // With loop variable "row" the body becomes return
         // webAppAccess.getVariables().getXmlText("row", suffix); with the caller's suffix passed
         // through.
         body.append("    return webAppAccess.getVariables().getXmlText(\"");
         body.append(loopVarName);
         body.append("\", suffix);\n");
         body.append("}\n");
         // The method is typed to return String and hidden after its body is set.
         method.setBody(body.toString());
         method.setReturnType("String");
         ((WebAppObject)method).setHidden(true);
      }
   }
   
   
/**
    * Derives the values of the prefixed imported model inputs from this builder's inputs.
    */
   protected Object getInputValue(BuilderInputs inputs, String strInputName) {

      // don't allow null or empty strings
      if ((strInputName == null) || (strInputName.length() == 0)) {
         // Null or empty names give null without consulting the superclass.
         return null;
      }

      // look for "portletbase_dominoview..."
      Object val = null;
      if (strInputName.startsWith(INPUT_PREFIX)) {
         // Strips the prefix, so "portletbase_dominoviewandform_RowsPerPage" becomes "RowsPerPage"
         // for the branches below.
         String actualName = strInputName.substring(INPUT_PREFIX_LENGTH);
         // Several of the derived values below are forced off unless docSupport is true.
         boolean docSupport = false;
         //--------Document form support needs a schema form and form pages
         if ((inputs.getString(DOC_SCHEMA_FORM_NAME, null) != null)
            && "MakeFormPages".equals(inputs.getString(DOCUMENT_SUPPORT, null)))
            {
            docSupport = true;
         }

         // Example: RowsPerPage "10" with DoDataPaging true yields "10"; with paging off, or no
         // value entered, it yields "-1".
         if (ROWS_PER_PAGE.equals(actualName)) {
            //--------get value, by default disable rows per page
            String rowsPerPage = inputs.getString(actualName,
                                                  "-1");
            //--------If data paging is disabled
            if (!(inputs.getBoolean(DO_DATA_PAGING, false))) {
               rowsPerPage = "-1";
            }

            return rowsPerPage;

         } else if (PAGER_RESET_ACTION.equals(actualName)) {
            // With paging off the same statement is prefixed with "// ", turning it into a line
            // comment so the pager is not reset.
            String resetAction = PATTERN_TO_REPLACE+"viewDataSource_Pager.reset";
            if (!(inputs.getBoolean(DO_DATA_PAGING, false))) {
               resetAction = "// " + PATTERN_TO_REPLACE+"viewDataSource_Pager.reset";
            }
            return resetAction;

         } else if (DOCUMENT_LINK_FIELD.equals(actualName)) {

            // Example: "Subject" becomes
            // "[__DominoPortlet_PatternToReplace__viewDataViewPage]DataPage/ViewData/Row/Subject";
            // a value that already has the prefix is kept as is, and an empty value yields the
            // prefix alone.
            String linkField = inputs.getString(actualName, "");
            String prepend = "["+PATTERN_TO_REPLACE+"viewDataViewPage]DataPage/ViewData/Row/";
            if (!linkField.startsWith(prepend)) {
               linkField = StringUtil.strcat(prepend, linkField);
            }

            return linkField;

          } else if (DOC_SCHEMA_FORM_NAME.equals(actualName)) {
             // doc schema form name
             String docSchemaFormName = inputs.getString(actualName, null);
             // Without docSupport the schema form name is withheld even when entered.
             if (! docSupport) {
                docSchemaFormName = null;
             }
             return docSchemaFormName;

         } else if (MAKE_DOCUMENT_VARIABLE.equals(actualName)) {
            // Depends only on the schema form name being set, not on DocumentSupport, so it can be
            // "true" while docSupport is false.
            boolean makeDoc = inputs.getString(DOC_SCHEMA_FORM_NAME, null) != null;
            return (new Boolean(makeDoc)).toString();

          } else if (HIDE_CATEGORY_SELECTOR.equals(actualName)) {
            // Inverts the show flag, so with ShowCategorySelector unset this returns "true".
            boolean hideCategorySelector = !inputs.getBoolean(SHOW_CATEGORY_SELECTOR, false);
            return (new Boolean(hideCategorySelector)).toString();

          } else if (HIDE_SEARCH.equals(actualName)) {
            boolean hideSearch = !inputs.getBoolean(SHOW_SEARCH, false);
            return (new Boolean(hideSearch)).toString();

          } else if (HIDE_CREATE.equals(actualName)) {
            // Create stays hidden unless docSupport holds and DocCreateEnabled is true.
            boolean hide = (!docSupport)||(!inputs.getBoolean(DOC_CREATE_ENABLED, false));
            return (new Boolean(hide)).toString();

          } else if (HIDE_EDIT_CREDENTIALS.equals(actualName)) {
            // Edit credentials are hidden for every UseIndividualCredentials value other than
            // "specified", null included.
            boolean hide = !"specified".equals(
               inputs.getString(USE_INDIVIDUAL_CREDENTIALS, null));
            return (new Boolean(hide)).toString();

          } else if (ENABLE_EDIT_CREDENTIALS.equals(actualName)) {
            boolean enable = "specified".equals(
               inputs.getString(USE_INDIVIDUAL_CREDENTIALS, null));
            return (new Boolean(enable)).toString();

          } else if (DV_EXECUTION_USERNAME.equals(actualName)) {
            boolean enabled = "specified".equals(
               inputs.getString(USE_INDIVIDUAL_CREDENTIALS, null));
            if (enabled) {
               // The expression names the credential method through the placeholder; when
               // credentials are not "specified" an empty string is returned instead.
               return "${MethodCall/Credential_"+PATTERN_TO_REPLACE+"credentials.getUserID}";
            } else
               return "";

          } else if (DV_EXECUTION_PASSWORD.equals(actualName)) {
            boolean enabled = "specified".equals(
               inputs.getString(USE_INDIVIDUAL_CREDENTIALS, null));
            if (enabled) {
               // Mirrors the user-name branch, with getPassword in place of getUserID.
               return "${MethodCall/Credential_"+PATTERN_TO_REPLACE+"credentials.getPassword}";
            } else
               return "";

          } else if (ENABLE_DOCUMENT_VIEW.equals(actualName)) {
            // Needs docSupport and DocViewEnabled; the view-field variant below also needs a
            // non-null DocViewField.
            boolean enableDocumentView = docSupport
               &&(inputs.getBoolean(DOC_VIEW_ENABLED, false));
            return (new Boolean(enableDocumentView)).toString();

          } else if (DOC_VIEW_FIELD_ENABLED.equals(actualName)) {
            boolean enableViewField = docSupport
               &&(inputs.getBoolean(DOC_VIEW_ENABLED, false))
               &&(inputs.getString(DOC_VIEW_FIELD, null) != null);
            return (new Boolean(enableViewField)).toString();

          } else if ("EnableDocumentEdit".equals(actualName)) {
            // Editing also requires document view, so DocEditEnabled alone is not enough.
            boolean enableEdit = docSupport
               && (inputs.getBoolean(DOC_EDIT_ENABLED, false))
               && (inputs.getBoolean(DOC_VIEW_ENABLED, false));
            return (new Boolean(enableEdit)).toString();

          } else if ("EnableDocumentCreate".equals(actualName)) {
            boolean enableCreate = docSupport
               && (inputs.getBoolean(DOC_CREATE_ENABLED, false));
            return (new Boolean(enableCreate)).toString();

          } else if ("EnableDocumentDelete".equals(actualName)) {
            boolean enableDeleteDoc = docSupport
            && (inputs.getBoolean(DOC_DELETE_ENABLED, false));
            return (new Boolean(enableDeleteDoc)).toString();
          } else if (DOC_DELETE_CONFIRM.equals(actualName)) {
              // Needs this confirm input itself plus docSupport and DocDeleteEnabled.
              boolean deleteConfirm = docSupport
                 && (inputs.getBoolean(DOC_DELETE_ENABLED, false))
                 && (inputs.getBoolean(actualName, false));
              return (new Boolean(deleteConfirm)).toString();
          } else if ("DocDeleteFromViewConfirm".equals(actualName)) {
              // Keyed to the delete column input instead of the confirm input, so it follows
              // whether a delete column is added.
              boolean deleteConfirm = docSupport
                 && (inputs.getBoolean(DOC_DELETE_ENABLED, false))
                 && (inputs.getBoolean(ADD_DOC_DELETE_COLUMN, false));
              return (new Boolean(deleteConfirm)).toString();

          } else if ("EnableDominoLaunch".equals(actualName)) {
            // Independent of docSupport; true only when DocumentSupport is exactly "DominoLaunch".
            boolean enableDominoLaunch = "DominoLaunch".equals(inputs.getString(DOCUMENT_SUPPORT, null));
            return (new Boolean(enableDominoLaunch)).toString();

          } else if (ADD_DOC_EDIT_COLUMN.equals(actualName)) {
            // The column is added only if requested and docSupport and DocEditEnabled both hold.
            boolean addColumn = inputs.getBoolean(actualName, false);
            if (! docSupport || ! inputs.getBoolean(DOC_EDIT_ENABLED, false))
               addColumn = false;
            return (new Boolean(addColumn)).toString();

          } else if (ADD_DOC_DELETE_COLUMN.equals(actualName)) {
             // Same rule as the edit column, gated by DocDeleteEnabled.
             boolean addColumn = inputs.getBoolean(actualName, false);
             if (! docSupport || ! inputs.getBoolean(DOC_DELETE_ENABLED, false))
                addColumn = false;
             return (new Boolean(addColumn)).toString();

          } else if ("DocEditGenerateUI".equals(actualName)
                        || "DocCreateGenerateUI".equals(actualName)) {
            // Edit, create and view UI generation all mirror MakeDocUIFromSchema, default false.
            boolean makeUI = inputs.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false);
            return (new Boolean(makeUI)).toString();

          } else if ("DocViewGenerateUI".equals(actualName)) {
            boolean makeUI = inputs.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false);
            return (new Boolean(makeUI)).toString();

          } else if ("DocEditPageType".equals(actualName)
                        || "DocCreatePageType".equals(actualName)) {
             // Example: MakeDocUIFromSchema true gives "DataEntry" for both edit and create pages,
             // otherwise "Infer".
             if (inputs.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false))
                 return "DataEntry";
             else
                return "Infer";

           } else if (FORM_CONTROL_TYPE.equals(actualName)
                        || DOC_EDIT_CONTROL_TYPE.equals(actualName)
                         || DOC_DELETE_CONTROL_TYPE.equals(actualName)) {

             // builder class for the chosen control type
             String elementType = inputs.getString(actualName, null);
             // An unset control type falls back to "Button"; the same default applies to all three
             // control inputs.
             if (elementType == null) {
                // default to button
                elementType = "Button";
             }

             // The chosen type is used as the stem of a class name, so "Button" becomes
             // "com.valvatia.builders.webapp.ButtonBuilder".
             return StringUtil.strcat("com.valvatia.builders.webapp.", elementType, "Builder");

          } else if (RESOURCE_BUNDLE_NAME.equals(actualName)) {

              // get resource bundle name
              String resourceBundle = inputs.getString(actualName, null);
              // An unset bundle name falls back to the sample bundle name shown.
              if (resourceBundle == null) {
                 // default to the sample bundle
                 resourceBundle = "com.valvatia.samples.DominoPortletBuilder";
              }

              return resourceBundle;

          } else if ("InputPageValidateFromSchema".equals(actualName)) {

              boolean validate = inputs.getBoolean(ENABLE_INPUT_VALIDATION, false);
              // Example: EnableInputValidation true gives "Both", and false or unset gives "None".
              String validateFromSchema = validate?"Both":"None";

              return validateFromSchema;


         } else {
            // else ask super for it
            val = super.getInputValue(inputs,   actualName);
         }
      } else {
         // else just get the default value for this property
         val = super.getInputValue(inputs, strInputName);
      }

      // Reached only by names no branch above handles: prefixed names go to the superclass
      // stripped of the prefix, and other names go to it unchanged.
      return val;
   }

   /**
   * @see com.valvatia.builders.webapp.ImportedModelBuilder#newInstance()
   */
   public Object newInstance() {
      // Returns a fresh builder each time, with no state carried over except the static class
      // cache.
      return new DominoViewAndFormBuilder();
   }





  /**
   * Loads the named class.
   * @param strClassName
   * @return Class
   * @throws NoClassDefFoundError if the class cannot be found
   */
  static Class loadClass(String strClassName) {

    Class classThatExists = null;

    try {
      // Resolves through Class.forName, which also initializes the class.
      classThatExists = Class.forName(strClassName);
    }
    catch (ClassNotFoundException classex) {
        // Rethrown as an Error so that doBuilderCall can report a missing Domino library by
        // catching NoClassDefFoundError alone.
        throw new NoClassDefFoundError(classex.getMessage());
    }

    return classThatExists;
  }

}
