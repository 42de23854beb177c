package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenerationSource;

import java.util.Iterator;
import java.util.List;

/**
 * Manages the Portlet Adapter builder inputs. It adds one combo box per profile set, drops inputs
 * for profile sets that no longer exist, and shows or hides the custom edit and configure page
 * inputs.
 */
public class PortletAdapterCoordinator extends WebAppBaseCoordinator
{
   /** 
    * The following values are displayed as "Profile Set Remapping" options
    * in the Portlet Adapater Builder.
    */
   protected static final String PSREMAPVIS_NONE             = "Do not expose in Portal tools";
   protected static final String PSREMAPVIS_ENTRIES          = "Show individual profile values in Edit";
   protected static final String PSREMAPVIS_SINGLE           = "Show profile names in Edit";
   protected static final String PSREMAPVIS_CONFIGURE_ENTRIES = "Show individual profile values in Configure";
   protected static final String PSREMAPVIS_CONFIGURE_SINGLE = "Show profile names in Configure";

   /** The names used to temporarily store the Profile Set remapping operation. */
   protected static final String FIELD_PROFILESET    = "ProfileSet_";

   /** The possible Profile Set remapping operations.  */
   protected static final String PSREMAP_NONE        = "None";
   /**
    * These values pair by position with the PSREMAPVIS_ labels. PSREMAP_CHOICES and
    * PSREMAPVIS_CHOICES list them in the same order, so reordering one list without the other
    * stores the wrong value for a label. Both lists are comma-joined, so no label or value may
    * contain a comma.
    */
   protected static final String PSREMAP_ENTRIES     = "Entries";
   protected static final String PSREMAP_SINGLE      = "Single";
   protected static final String PSREMAP_CONFIGURE_ENTRIES = "ConfigureEntries";
   protected static final String PSREMAP_CONFIGURE_SINGLE = "ConfigureSingle";

   protected static final String BCOMBOBOX 
      = "com.valvatia.editor.uitools.widgets.BComboBox";

   /**
    * The labels shown by the Profile Set Remapping chooser;
    * this value is not translated.
    */
   protected static final String PSREMAPVIS_CHOICES 
      = PSREMAPVIS_NONE + "," 
      + PSREMAPVIS_ENTRIES + ","
      + PSREMAPVIS_SINGLE + "," 
      + PSREMAPVIS_CONFIGURE_ENTRIES + "," 
      + PSREMAPVIS_CONFIGURE_SINGLE;

   /** The values stored by the Profile Set Remapping chooser;
    * this value is not translated.
    */
   protected static final String PSREMAP_CHOICES 
      = PSREMAP_NONE + "," 
      + PSREMAP_ENTRIES + ","
      + PSREMAP_SINGLE + "," 
      + PSREMAP_CONFIGURE_ENTRIES + "," 
      + PSREMAP_CONFIGURE_SINGLE;

   // ***************************************************************
   //                        CUSTOM EDIT PAGE
   // ***************************************************************

   protected static final String CUSTOM_EDIT_PAGE_TYPE = "CustomEditPageType";
   // these are the builderNames of the respective builders
   protected static final String CUSTOM_EDIT_PAGE_IMPORT_BUILDER_NAME =
                                                   "EditPage";
   /**
    * Same string as CUSTOM_EDIT_PAGE_MODEL, but this one is an input name, while that one is a
    * value of the page-type input.
    */
   protected static final String CUSTOM_EDIT_PAGE_MODEL_BUILDER_NAME =
                                                   "CustomEditModel";

   // these are the possible values of the CUSTOM_EDIT_PAGE_TYPE BI.
   public static final String CUSTOM_EDIT_PAGE_IMPORT = "ImportedEditPage";
   public static final String CUSTOM_EDIT_PAGE_MODEL  = "CustomEditModel";
   /**
    * Any value other than the import or model value, this one included, hides both page inputs.
    */
   public static final String CUSTOM_EDIT_PAGE_NOOP   = "None";

   // **************************************************************
   //                       CUSTOM CONFIGURE PAGE
   // **************************************************************

   protected static final String CUSTOM_CONFIGURE_PAGE_TYPE = "CustomConfigurePageType";
   // these are the builderNames of the respective builders
   protected static final String CUSTOM_CONFIGURE_PAGE_IMPORT_BUILDER_NAME =
                                                   "ConfigurePage";
   protected static final String CUSTOM_CONFIGURE_PAGE_MODEL_BUILDER_NAME =
                                                   "CustomConfigureModel";

   // these are the possible values of the CUSTOM_CONFIGURE_PAGE_TYPE BI.
   public static final String CUSTOM_CONFIGURE_PAGE_IMPORT = "ImportedConfigurePage";
   public static final String CUSTOM_CONFIGURE_PAGE_MODEL  = "CustomConfigureModel";
   public static final String CUSTOM_CONFIGURE_PAGE_NOOP   = "None";


   // Cached BuilderInputDefinition objects.
   protected DynamicBuilderInputDefinition customEditPageTypeBI = null;
   /**
    * Looked up in initializeInputs, or on first change in processInputChange. The update methods
    * dereference these without null checks.
    */
   protected DynamicBuilderInputDefinition customEditPageImportedPageBI = null;
   protected DynamicBuilderInputDefinition customEditPageCustomModelBI = null;

   protected DynamicBuilderInputDefinition customConfigurePageTypeBI = null;
   protected DynamicBuilderInputDefinition customConfigurePageImportedPageBI = null;
   protected DynamicBuilderInputDefinition customConfigurePageCustomModelBI = null;

   public String initializeInputs(boolean isNewBuilderCall) 
   {
	   String errorMessage = null;
      // Without definitions there is nothing to set up. Returns null, which means no error.
      if (builderInputDefs == null)
         return null;

      // Set the grayed or invisible attributes of existing
      // BuilderInputDefinition objects, based on current (or
      // default) values.
      setVisibility();

      // Go to the GenerationSource to obtain the ProfileSet
      // names.
      GenerationSource sourceModel = context.getGenContainer().getGenerationSource();
      // The same list drives both creating inputs and pruning stale ones.
      List profileSetNames = sourceModel.getProfileSetNames();

      // Create a list of DynamicBuilderInputDefinitions to represent
      // Profile Set remapping.
      DynamicBuilderInputDefinition dynDef;
      for (Iterator iter = profileSetNames.iterator(); iter.hasNext(); )
      {
         String psName = (String) iter.next();

         // Input name is the prefix plus the profile set name, e.g. set "Region" gives
         // "ProfileSet_Region". The pruning loop below strips the prefix to recover the set name.
         dynDef = context.addInputDefinition(FIELD_PROFILESET + psName
                 , psName, "Specify how the Portal should treat the ProfileSet " + psName
                 , 0, 0);
         dynDef.setEditorClassName(BCOMBOBOX, true);
         dynDef.setGroupID("ProfileSets");
         // Not editable, so only the listed values can be stored.
         dynDef.setArgument("isEditable", "false");
         dynDef.setArgument("listLabels", PSREMAPVIS_CHOICES);
         dynDef.setArgument("listData", PSREMAP_CHOICES);
         dynDef.setArgument("width", "400");
      }

      // Now go through the entire list of builder inputs and
      // remove those that are left over because they no longer
      // correspond to a Profile Set.
      BuilderInputs builderInputs = context.getBuilderCall().getBuilderInputs();
      for (Iterator iter = builderInputs.getIterator(); iter.hasNext(); )
      {
         String biName = (String) iter.next();
         // Only prefixed inputs are examined; all other builder inputs are left alone.
         if (biName.startsWith(FIELD_PROFILESET))
         {
            String psName = biName.substring(FIELD_PROFILESET.length());
            if (!profileSetNames.contains(psName))
            {
               builderInputs.removeValue(biName);
            }
         }
      }

      // Edit Mode
	  customEditPageTypeBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_TYPE);
	  // If the builder has no page-type input, the edit-page inputs are never touched and the
	  // cached fields stay null.
	  if (customEditPageTypeBI != null){
		  String customEditPageType = customEditPageTypeBI.getString();
		  customEditPageImportedPageBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_IMPORT_BUILDER_NAME);
		  customEditPageCustomModelBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_MODEL_BUILDER_NAME);
	  
	      // For a new builder call the stored type is not applied, so the inputs keep their
	      // default visibility.
	      if (!isNewBuilderCall)
	      {
	         if (customEditPageType != null)
	         {
	            updateEditVisibleInputs(customEditPageType);
	         }
	      }		  
	  }
	
	  // Configure Mode
	  customConfigurePageTypeBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_TYPE);
	  if (customConfigurePageTypeBI != null){
		  String customConfigurePageType = customConfigurePageTypeBI.getString();
		  customConfigurePageImportedPageBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_IMPORT_BUILDER_NAME);
		  customConfigurePageCustomModelBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_MODEL_BUILDER_NAME);
		  
	      if (!isNewBuilderCall)
	      {
	         if (customConfigurePageType != null)
	         {
		         updateConfigureVisibleInputs(customConfigurePageType);
	         }
	      }	  
	  }
	  return errorMessage;
   }

   /**
    * Sets the grayed and invisible states of the BuilderInputDefinition
    * objects of the Portlet Adapter builder when a change to one of the 
    * input variables happens.
    */
   public boolean processInputChange(DynamicBuilderInputDefinition changed) 
   {
      // This will be set to true if the edit or configure page type
      // input has just been modified.
      boolean uiChanged = false;

      //Edit Mode UI CHANGES
      if (customEditPageTypeBI == null){
    	  // Fills the cache if initializeInputs did not.
    	  customEditPageTypeBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_TYPE);
    	  customEditPageImportedPageBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_IMPORT_BUILDER_NAME);
    	  customEditPageCustomModelBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_MODEL_BUILDER_NAME);      	  
      }
      // Reacts only when the changed input is the edit page-type input itself.
      if (customEditPageTypeBI != null && customEditPageTypeBI.equals(changed)){
    	  String customEditPageType = changed.getString();
          if (customEditPageType != null)
          {
    	      updateEditVisibleInputs(customEditPageType);
              uiChanged = true;
          }
      }
    
      // Configure Mode UI CHANGES
      if (customConfigurePageTypeBI == null){
    	  customConfigurePageTypeBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_TYPE);
    	  customConfigurePageImportedPageBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_IMPORT_BUILDER_NAME);
    	  customConfigurePageCustomModelBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_MODEL_BUILDER_NAME);      	  
      }
      if (customConfigurePageTypeBI != null && customConfigurePageTypeBI.equals(changed)){
    	  String customConfigurePageType = changed.getString();
          if (customConfigurePageType != null)
          {
    	      updateConfigureVisibleInputs(customConfigurePageType);
              uiChanged = true;
          }
      }
      
      // Short-circuits: setVisibility is not called when a page-type input has just changed.
      if (uiChanged || setVisibility()){
         return true;
      }else{
    	  return false;
      }
   }

   /**
    * Hook for setting the visible and grayed attributes of
    * the BuilderInputDefinition objects.  Returns true
    * if the state of one of the attributes has changed;
    * this implementation changes nothing.
    *
    */
   protected boolean setVisibility()
   {
      // Override to adjust grayed or invisible states. Return true only if something actually
      // changed.
      boolean result = false;
      return result;
   }

   public Object newInstance()
   {
       // The new instance starts with an empty cache, which is filled by initializeInputs or
       // processInputChange.
       return new PortletAdapterCoordinator();
   }

   /**
    * Updates the visible attribute of the BuilderInputDefinition objects
    * representing the inputs to edit page import.
    *
    */
   protected void updateEditVisibleInputs(String customEditPageType)
   {
	  // Exactly one of the two inputs is shown for import or model. Any other value hides both.
	  if (customEditPageType.equals(CUSTOM_EDIT_PAGE_IMPORT)){
		  customEditPageImportedPageBI.setVisible(true);
		  customEditPageCustomModelBI.setVisible(false);
	  }else if (customEditPageType.equals(CUSTOM_EDIT_PAGE_MODEL)){
		  customEditPageImportedPageBI.setVisible(false);
		  customEditPageCustomModelBI.setVisible(true);
	  } else{
		  customEditPageImportedPageBI.setVisible(false);
		  customEditPageCustomModelBI.setVisible(false);
	  }
   }

   /**
    * Updates the visible attribute of the BuilderInputDefinition objects
    * representing the inputs to configure page import.
    *
    */
   protected void updateConfigureVisibleInputs(String customConfigurePageType)
   {
	  // Exactly one of the two inputs is shown for import or model. Any other value hides both.
	  if (customConfigurePageType.equals(CUSTOM_CONFIGURE_PAGE_IMPORT)){
		  customConfigurePageImportedPageBI.setVisible(true);
		  customConfigurePageCustomModelBI.setVisible(false);
	  }else if (customConfigurePageType.equals(CUSTOM_CONFIGURE_PAGE_MODEL)){
		  customConfigurePageImportedPageBI.setVisible(false);
		  customConfigurePageCustomModelBI.setVisible(true);
	  } else{
		  customConfigurePageImportedPageBI.setVisible(false);
		  customConfigurePageCustomModelBI.setVisible(false);
	  }
   }


}
