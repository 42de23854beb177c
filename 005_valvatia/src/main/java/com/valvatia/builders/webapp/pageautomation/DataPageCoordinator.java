package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.ui.DataViewPortletCoordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DataPageCoordinator extends PageAutomationCoordinatorBase
{
   public static final String DEFAULT_TEMPLATE = "/factory/html_templates/columnar.html";

     /**
      * Read once at class load from the valvatia.datapage.initialTemplateSelection property.
      * DEFAULT_TEMPLATE applies when that property is not set.
      */
     private static String defaultTemplate = BSConfig.getProperty("valvatia.datapage.initialTemplateSelection", 
                                                                  DEFAULT_TEMPLATE);

   /**
    * CreateTagsLocation is made required on every call. The template field is seeded only for a
    * new builder call, so an existing call keeps its saved template.
    */
   public String initializeInputs(boolean isNew)
   {
      DynamicBuilderInputDefinition def = context.findInputDefinition("CreateTagsLocation");
      def.setRequired(true);
      if (isNew)
      {
         String templateField = "TemplateFile";
         initializeHTMLTemplateFileField(templateField, context);
      }

      hideShow();
      return null;
   }

   /**
    * Writes the configured default template into the named input. This happens only while
    * DataPageBuilder.globalDefaultTemplate is null and the input exists; otherwise the field is
    * left as it is.
    */
   public static void initializeHTMLTemplateFileField(String templateField, CoordinatorContext context)
   {
      if (DataPageBuilder.globalDefaultTemplate == null ) {
         DynamicBuilderInputDefinition def = context.findInputDefinition(templateField);
         if (def != null)
         {         
            def.setString(defaultTemplate);
         }
      }
   }

   public boolean processInputChange(DynamicBuilderInputDefinition changed)
   {
      if (changed.getName().equals("CreateSampleHTML"))
      {
         String filename = changed.getInputEditor().getStringData();
         // Appends the extension only when the last path segment has no dot, that is, when the
         // last dot does not come after the last platform separator. With '/' as separator,
         // "out.v2/sample" gets ".html" (dot 3, separator 6), "sample.htm" stays as it is (dot 6,
         // separator -1), and "sample" gets it (both -1). A null name is written back unchanged.
         if (filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar))
            filename += ".html";
         changed.setString(filename);
      }
      else if (changed.getName().equals("CreateResourceBundle"))
      {
         String filename = changed.getInputEditor().getStringData();
         // Same rule as for the sample HTML name, with ".properties" as the extension.
         if (filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar))
            filename += ".properties";
         changed.setString(filename);
      }

      hideShow();
      return true;
   }

   /** Set of all fields that that will be hidden/exposed based on the type of page selected. */
   private static Set viewFields;
   private static Set inputOnlyFields;
   private static Set createTagsFields;
   private static Set templateFileExcludes;

   /**
    * Every name in inputOnlyFields and createTagsFields is also added to viewFields, so the branch
    * that hides viewFields for a missing page hides them too. A new input-only or create-tags
    * field has to be added to both sets.
    */
   static
   {
      // The set viewFields is initialized in several pieces. It is composed 
      //    of the bigger, view-oriented lists: 
      // inputOnly fields (which are only moved for input pages)
      // createTags fields (which are only moved if CreateTags is set)
      // resource bundle fields (which have their own custom rules)
      // as well as various one-off fields

      viewFields = new HashSet();
      viewFields.add("Country");
      viewFields.add("CreateResourceBundle");
      viewFields.add("ResourceKeyPrefix");
      viewFields.add("RuntimeHTMLLabels");
      viewFields.add("CreateResourceBundleMessage");
      viewFields.add("CreateSampleHTML");
      viewFields.add("CreateSampleMessage");
      viewFields.add("GenerateLabels");
      viewFields.add("Language");
      viewFields.add("LocaleKey");
      viewFields.add("TranslateHTMLLabels");
      viewFields.add("PageType");
      viewFields.add("ResourceBundleName");
      viewFields.add("LocalizedResource");

      viewFields.add("beanCollectionClassname");
      viewFields.add("inputObjectType");
      viewFields.add("DisableSubmitEvent");

      inputOnlyFields = new HashSet();
      inputOnlyFields.add("ClearDataBeforeSaving");
      inputOnlyFields.add("CombinedErrorLocation");
      inputOnlyFields.add("EnumeratedControlType");
      inputOnlyFields.add("EnumeratedControlOptions");
      inputOnlyFields.add("InferControl");
      inputOnlyFields.add("RequiredPromptPlacement");
      inputOnlyFields.add("RequiredPromptText");
      inputOnlyFields.add("ValidateFromSchema");
      inputOnlyFields.add("ValidationMethod");
      inputOnlyFields.add("ValidationMethodBehavior");
      inputOnlyFields.add("ValidationSuccessAction");
      inputOnlyFields.add("ValidationFailureAction");
      inputOnlyFields.add("ValidationErrorPlacement");
      inputOnlyFields.add("InitializeInputsWhen");

      viewFields.add("ClearDataBeforeSaving");
      viewFields.add("CombinedErrorLocation");
      viewFields.add("EnumeratedControlType");
      viewFields.add("EnumeratedControlOptions");
      viewFields.add("InferControl");
      viewFields.add("RequiredPromptPlacement");
      viewFields.add("RequiredPromptText");
      viewFields.add("ValidateFromSchema");
      viewFields.add("BeanValidation");
      viewFields.add("ValidationMethod");
      viewFields.add("ValidationMethodBehavior");
      viewFields.add("ValidationSuccessAction");
      viewFields.add("ValidationFailureAction");
      viewFields.add("ValidationErrorPlacement");
      viewFields.add("InitializeInputsWhen");

      createTagsFields = new HashSet();
      createTagsFields.add("CreateTagsLocation");
      createTagsFields.add("UseTheme");
      createTagsFields.add("TemplateFile");
      createTagsFields.add("StyleSheetOverride");
      createTagsFields.add("AddElementNames");
      createTagsFields.add("GenerateLabels");

      viewFields.add("CreateTags");
      viewFields.add("CreateTagsLocation");
      viewFields.add("UseTheme");
      viewFields.add("TemplateFile");
      viewFields.add("StyleSheetOverride");
      viewFields.add("GenerateLabels");
      viewFields.add("AddElementNames");

      // Each name here must resolve to an input definition, because hideShow hides them without a
      // null check.
      templateFileExcludes = new HashSet();
      templateFileExcludes.add("AddElementNames");
      templateFileExcludes.add("RequiredPromptPlacement");
      templateFileExcludes.add("ValidationErrorPlacement");
   }

   /**
    * An existing page exposes the view inputs, gated by page type and CreateTags; otherwise every
    * viewFields input is hidden. The TypedVariable section at the end runs in both cases and can
    * override these choices.
    */
   protected void hideShow()
   {
      DynamicBuilderInputDefinition def = context.findInputDefinition("PageName");
      String pageName = def.getString();

      // If the user has selected an existing page, make sure all the inputs are visible
      if (pageName != null && getWebApp().getPage(pageName) != null)
      {
         def = context.findInputDefinition("PageType");
         def.setVisible(true);
         String pageTypeStr = def.getString();

         boolean isViewOnly = "ViewOnly".equals(pageTypeStr);


         // These fields are only exposed for input pages
         boolean createTags = context.findInputDefinition("CreateTags").getBoolean();

         // The order of the set tests gives precedence. An input-only field follows the page type,
         // a create-tags field follows CreateTags, and any other view field is always shown.
         Iterator iter = builderInputDefs.iterator();
         while (iter.hasNext())
         {
            def = (DynamicBuilderInputDefinition)iter.next();
            String defName = def.getName();

            if (inputOnlyFields.contains(defName))
            {
               def.setVisible(!isViewOnly);
            }
            else if (createTagsFields.contains(defName))
            {
               def.setVisible(createTags);
            }
            else if (viewFields.contains(defName))
            {
               def.setVisible(true);
            }
         }

         // Make sure the validation error field reflects the page they chose
         def = context.findInputDefinition("CombinedErrorLocation");
         def.setArgument("page", pageName);

         // The location argument is only pointed at the page while tags are being created.
         if (createTags)
         {
            def = context.findInputDefinition("CreateTagsLocation");
            def.setArgument("page", pageName);
         }

         // If a template file is specified, we don't care about the 'Add Element Names' field
         DynamicBuilderInputDefinition tfDef = context.findInputDefinition("TemplateFile");
         String template = null;
         if(tfDef != null)
             template = tfDef.getString();
         // Runs after the loop, so a non-empty template re-hides fields the loop may have shown.
         if (template != null && template.length() != 0)
         {
            Iterator iter2 = templateFileExcludes.iterator();
            while (iter2.hasNext())
            {
               String defName = (String)iter2.next();
               context.findInputDefinition(defName).setVisible(false);
            }
         }

         DynamicBuilderInputDefinition useTheme = context.findInputDefinition("UseTheme");
         // Only a visible UseTheme counts. When the theme is on, the template and style sheet
         // override are hidden, overriding the loop.
         if(useTheme != null && useTheme.isVisible()) {
            context.findInputDefinition("TemplateFile").setVisible(!useTheme.getBoolean());
            context.findInputDefinition("StyleSheetOverride").setVisible(!useTheme.getBoolean());
         }

         // Applies the resource-bundle rules after the generic loop, so its choices win for those
         // fields. The bean inputs are then reset as if no variable were chosen; a resolved
         // TypedVariable below runs them again with the variable.
         manageButtons();

          // Bean Visualization Inputs
          hideShowBeanInputs(context, null);
      }
      else  // else hide all the inputs besides the ones required for view-only
      {
         // Hides all viewFields, which includes the input-only and create-tags fields.
         Iterator iter = builderInputDefs.iterator();
         while (iter.hasNext())
         {
            def = (DynamicBuilderInputDefinition)iter.next();
            String defName = def.getName();

            if (viewFields.contains(defName))
               def.setVisible(false);
         }
      }

     // Runs for both branches. The TypedVariable value is turned into a variable path before the
     // prefix tests, and that path must not be null since startsWith is called on it.
     def = context.findInputDefinition("TypedVariable");
     String varName = def.getString();
     def = context.findInputDefinition("NewVarName");
     if(varName != null) {
         varName = DataServiceUtils.getVariablePath(getWebApp(), varName);
         // A variable still to be created shows NewVarName and hides the tag-generation inputs,
         // overriding anything set above.
         if(varName.startsWith(Fields.VARVAL_PREFIX_CREATEVAR))
         {
           def.setVisible(true);
           context.findInputDefinition("CreateTags").setVisible(false);
           context.findInputDefinition("CreateTagsLocation").setVisible(false);

           context.findInputDefinition("GenerateLabels").setVisible(false);
           context.findInputDefinition("AddElementNames").setVisible(false);
           context.findInputDefinition("InferControl").setVisible(false);
         }
         else if(varName.startsWith("Schemas")) {
           // A schema path only needs NewVarName shown.
           def.setVisible(true);
         }
         else {
           // For any other variable NewVarName is hidden and the bean inputs are recomputed from
           // the variable's declared type.
           def.setVisible(false);
           varName = PageVariableAssociatorImpl.cleanUpVariableName(varName);
           Variable variable = getWebApp().getVariable(varName);
           hideShowBeanInputs(context, variable);
         }
     }
   }

   /**
    *  Make sure sample messages and the texts of various buttons are set correctly
    */
   protected void manageButtons()
   {
      // The sample message is visible only while a sample HTML file name is set, and it quotes
      // that name.
      DynamicBuilderInputDefinition def = context.findInputDefinition("CreateSampleHTML");
      String str = def.getString();

      def = context.findInputDefinition("CreateSampleMessage");
      if (str != null && str.length() != 0)
      {
         def.setVisible(true);
         String msg = StringUtil.printf(Res.getString("DataPageCoordinator.When_this_BuilderCall_is_applied,_sample_HTML_file___{0}___will_be_created._5"), 
                                        str);
         def.setString(msg);
      }
      else
      {
         def.setVisible(false);
      }

      // The bundle name is derived from Name, or from PageName when Name is empty.
      String name = context.findInputDefinition("Name").getString();
      if (name == null || name.length() == 0)
         name = context.findInputDefinition("PageName").getString();
      name = DataPageBuilder.makeResourceBundleName(name);

		def = context.findInputDefinition("LocalizedResource");
		List localizedResources = LocalizedResourceBuilder.findLocalizedResources(getWebApp(), name);
		// Inconsistent object/label lists can cause havoc!
		String rbSourceVal = def.getString();
		// An empty selection is stored as "NoLocalizedResource", so the branches below always see
		// one of the three modes.
		if (rbSourceVal == null || rbSourceVal.length() == 0)
		{
			rbSourceVal = "NoLocalizedResource";
			def.setString(rbSourceVal);
		}

		List readable; //value to string
		// localizedResources holds the values and readable the matching labels; entry i of one
		// must describe entry i of the other. readable is copied after this call's own bundle name
		// is removed, so that bundle is not offered as an existing one.
		if(localizedResources != null)
		{
			if (localizedResources.contains(name))
			{
				// Forget localized resources already associated with this name
				localizedResources.remove(name);
			}
			readable = new ArrayList(localizedResources);
		}
		else
		{
			localizedResources = new ArrayList();
			readable = new ArrayList();
		}

		// always add Add new
		localizedResources.add(0,"AddNew");
		readable.add(0,Res.getString("DataPageCoordinator.Add_a_new_Localized_Resource_to_the_WebApp_6"));

		// always add no localized resource
		localizedResources.add(0, "NoLocalizedResource");
		readable.add(0, Res.getString("DataPageCoordinator.NEITHER_USE_NOR_CREATE"));

		def.setArgument("listDataObject", localizedResources);
		def.setArgument("listLabelsObject", readable);

		// if a resource bundle exists that is not in the list add it.
		if(!localizedResources.contains(rbSourceVal))
		{
			// A saved value absent from the list is appended to both lists together, so it stays
			// selectable and the indexes still match.
			localizedResources.add(rbSourceVal);
			String msg = StringUtil.printf(Res.getString("DataPageCoordinator.0"), 
      													  rbSourceVal); //localized
		   readable.add(msg);
		}


      // There are three modes. "None" hides every bundle input, AddNew shows the creation inputs,
      // and anything else names an existing bundle.
      if (rbSourceVal.equals("NoLocalizedResource"))
      {
         // Set all the resource bundle fields to hidden
         safeSetVisible("ResourceKeyPrefix", false);
         safeSetVisible("TranslateHTMLLabels", false);
         safeSetVisible("ResourceBundleName", false);
         safeSetVisible("CreateResourceBundle", false);
         safeSetVisible("CreateResourceBundleMessage", false);
         safeSetVisible("Language", false);
         safeSetVisible("Country", false);
         safeSetVisible("LocaleKey", false);
      }
      else if (rbSourceVal.equals("AddNew"))
      {
         // Check to see if there will be a resource bundle created for this resource bundle
         def = context.findInputDefinition("CreateResourceBundle");
         str = def.getString();

         def = context.findInputDefinition("CreateResourceBundleMessage");
         String resourceBundleFilename  = str;
         DynamicBuilderInputDefinition resourceBundleNameDef = context.findInputDefinition("ResourceBundleName");

         if (str != null && str.length() != 0)
         {
            def.setVisible(true);
            String msg = StringUtil.printf(Res.getString("DataPageCoordinator.When_this_BuilderCall_is_applied,_sample_Resource_Bundle___{0}___will_be_created._9"), 
                                           str);
            def.setString(msg);

            // Fills ResourceBundleName from the file name when it is empty. This must happen
            // before ResourceBundleName is read below, so a new file name can reveal
            // ResourceKeyPrefix in the same pass.
            setResourceBundleNameIfEmpty(resourceBundleNameDef, resourceBundleFilename);
         }
         else
         {
            def.setVisible(false);
         }

         // Only show the resource key prefix once a runtime resource bundle name is set
         str = resourceBundleNameDef.getString();
         if (str != null && str.length() != 0)
         {
            safeSetVisible("ResourceKeyPrefix", true);
         }
         else  // else there is no need to show resource key prefix since there are no resources to map to
         {
            safeSetVisible("ResourceKeyPrefix", false);
         }

         // If we are hiding runtime resource stuff, we should hide the entire message as well
         // as the pickers
         DynamicBuilderInputDefinition countryDef = context.findInputDefinition("Country");
         // Country, Language and LocaleKey are hidden only when all three are null; if any holds a
         // value their visibility is left unchanged. Language and LocaleKey are read without null
         // checks, so they must exist whenever Country does.
         if (countryDef != null)
         {
            DynamicBuilderInputDefinition languageDef = context.findInputDefinition("Language");
            DynamicBuilderInputDefinition localeKeyDef = context.findInputDefinition("LocaleKey");

            // If user moves back to "none" after starting fresh with all new stuff, hide the
            // localized strings. If resource bundle creation turned back on it will be set when they
            // click Add.
            String country = countryDef.getString();
            String language = languageDef.getString();
            String localeKey = localeKeyDef.getString();

            if (country == null && language == null && localeKey == null)
            {
               countryDef.setVisible(false);
               languageDef.setVisible(false);
               localeKeyDef.setVisible(false);
            }
         }
      }
      else  // Else existing resource bundle is selected
      {
         // An existing bundle needs no creation or locale inputs, only the key prefix.
         safeSetVisible("CreateResourceBundle", false);
         safeSetVisible("CreateResourceBundleMessage", false);
         safeSetVisible("ResourceBundleName", false);
         safeSetVisible("Country", false);
         safeSetVisible("Language", false);
         safeSetVisible("LocaleKey", false);
         safeSetVisible("ResourceKeyPrefix", true);
      }
   }

   /**
    * Delegates to DataViewPortletCoordinator.
    */
   private static void setResourceBundleNameIfEmpty(DynamicBuilderInputDefinition resourceBundleNameDef, String resourceBundleFilename) {
       DataViewPortletCoordinator.setResourceBundleNameIfEmpty(resourceBundleNameDef, resourceBundleFilename);
   }

   /**
    * Tries Class.forName first, then the engine's ServiceClassLoader. Any exception from the
    * second attempt is swallowed, so null means neither loader produced the class.
    */
   private static Class getClassForClassname(String className) {
   Class clss = null;
   try {
     //Try the default approach
     clss = Class.forName(className);
   }
   catch(ClassNotFoundException e) {
     try {
       //Try using the service classloader located in the engine
       //This is more aggressive, and mirrors the approach taken
       //by the engine
       ClassLoader cl = ServiceClassLoader.getInstance();
       clss = cl.loadClass(className);
     }
     catch(Exception ex) {
       //do nothing
     }
   }
   return clss;
  }

  /**
   * Show particular coordinator fields based on the variable selected in TypedVariable
   *
   * variable can be null, reflecting the possibility that no variable has been selected
   */
  public static void hideShowBeanInputs(CoordinatorContext context, Variable selectedVariable)
  {
    // A non-Object variable type means String. An Object with no class name, or declared as
    // java.lang.Object, lets the user pick. A Collection or Iterator class means Collection and
    // needs a bean class name. Another java.lang class means String, and any other loadable class
    // is a Bean. A class that cannot be loaded sets nothing. With no variable all flags stay
    // false.
    boolean showBeanClassName = false;
    boolean showObjectTypeSelection = false;

    boolean setToCollection = false;
    boolean setToString = false;
    boolean setToBean = false;

    //if this we REALLY think that at this point we have a Bean
    //Otherwise, we will validate against the xml Schema
    boolean assumingBeans = false;

    String className = null;

    if(selectedVariable != null) {
      if(!"Object".equals(selectedVariable.getType())) {
        //anything other than a Bean will be a String
        setToString = true;
      }
    }

    //Make sure we made our way up to the variable chosen
    //in our "TypedVariable" input definition
    if(selectedVariable != null && "Object".equals(selectedVariable.getType())) {
      // Get its class name
      className = selectedVariable.getObjectClassName();
      // If no classname exists we have a generic bean
      if(className == null || className.length() == 0) {
        showObjectTypeSelection = true;
      }
      else {
        //Determine if we have a collection of beans
        Class clss = getClassForClassname(className);

        if (clss != null)
        {
          if(clss.equals(Object.class)) {
            //We could have a Collection of Strings, Strings,
            //Integers or even object bean.
            //Ask the user what they have
            showObjectTypeSelection = true;
          }
          else if(Collection.class.isAssignableFrom(clss) || Iterator.class.isAssignableFrom(clss)) {
            setToCollection = true;
            //For now, if a collection, then we need a
            //bean class name
            showBeanClassName = true;
          }
          else if(className.startsWith("java.lang.")) {
            //we have a String
            setToString = true;
          }
          else {
            setToBean = true;
            assumingBeans = true;
          }
        }
        else {
          showObjectTypeSelection = false;
        }
      }
    }

    //Get the InputObjectType definition
    DynamicBuilderInputDefinition defIOType = context.findInputDefinition("inputObjectType");
    if (defIOType != null) {
      // show or hide 'Bean' or 'Collection' radio button choice
      defIOType.setVisible(showObjectTypeSelection);
      // At most one setTo flag is true, since String comes only from a non-Object type and the
      // others only from an Object type. When none is set, the saved choice is kept.
      if (setToCollection) {
        defIOType.setString("Collection");
      }
      else if(setToString) {
        defIOType.setString("String");
      }
      else if(setToBean) {
        defIOType.setString("Bean");
      }

      String defValue = defIOType.getString();

      // A missing choice defaults to "String" and is written back.
      if(defValue == null) {
        defValue = "String";
        defIOType.setString(defValue);
      }
      // If "bean" is chosen, we are coming to a decision point for bean handling
      // also, if we have a bean attribute and are not dealing below with a bean attribute,
      // then we will be using a bean
      if (showObjectTypeSelection && !defValue.equals("String")) {
        showBeanClassName = true;
      }
    }

    //Get the BeanCollectionClassname field definition
    DynamicBuilderInputDefinition def = context.findInputDefinition("beanCollectionClassname");

    if(def != null) {
      //showing the field is controlled by our decision above
      def.setVisible(showBeanClassName);
      //the decision is made, set the value of the bean class,
      //but, only if the chosen Value is a "Bean"
      if(setToBean) {
        // Only a detected bean writes its class name; for a Collection the user's entry is kept.
        def.setString(className);
      }
    }

    boolean doBeanValidation = false;
    // Bean validation is used whenever the bean class field is shown or a concrete bean class was
    // detected.
    if(showBeanClassName || assumingBeans) {
      //Use bean validation rather than Xml Schema Validation
      doBeanValidation = true;
    }

    showBeanValidationFields(context, doBeanValidation);
  }

  /**
   * When showing, the schema inputs are hidden, and because hideShow calls this after its
   * visibility loop, these hides win. When not showing, nothing here re-shows them; that is left
   * to hideShow's loop.
   */
  private static void showBeanValidationFields(CoordinatorContext context, boolean show) {
    context.findInputDefinition("BeanValidation").setVisible(show);

    if(show) {
      context.findInputDefinition("CreateTags").setPrompt(
        Res.getString("DataPageCoordinator.Make_UI_from_Bean_attributes_13"));
      // Bean validation only applies to input pages
      if(context.findInputDefinition("PageName").getString() != null) {
        if(!"ViewOnly".equals(context.findInputDefinition("PageType").getString())) {
          context.findInputDefinition("BeanValidation").setVisible(true);
        }
        else {
          context.findInputDefinition("BeanValidation").setVisible(false);
        }
      }
      // Schema-based inputs don't apply to beans
      context.findInputDefinition("ValidateFromSchema").setVisible(false);
      context.findInputDefinition("ClearDataBeforeSaving").setVisible(false);
      context.findInputDefinition("EnumeratedControlType").setVisible(false);
      context.findInputDefinition("EnumeratedControlOptions").setVisible(false);
      context.findInputDefinition("InitializeInputsWhen").setVisible(false);
    }
    else {
      context.findInputDefinition("CreateTags").setPrompt(
      Res.getString("DataPageCoordinator.Make_UI_from_Data_14"));
    }
  }

   /**
    * Gives local access to the DataPageBuilder.Fields constants, such as VARVAL_PREFIX_CREATEVAR
    * used in hideShow.
    */
   private interface Fields extends DataPageBuilder.Fields
   {
   }
}
