package com.valvatia.profiles;

import java.util.Iterator;
import java.util.Vector;

/**
* A collection of XML tag and constant values that are used by the 
* internal Profile Services implementation.
*/
public interface IProfileDefines
{
   /* XML tags */
   /** XML tag name for ProfileSet */
   public static final String PROFILE_SET =                 "ProfileSet";
   /** XML tag attribute name for ProfileSet description */
   public static final String DESCRIPTION =                 "Description";
   /** XML tag attribute name for ProfileSet and ProfileRole visibility */
   public static final String VISIBILITY =                  "Visibility";
   /** XML tag attribute name for ValueClass */
   public static final String VALUE_CLASS =                 "ValueClass";
   /** XML tag attribute name for ProfileSelectionClass if ProfileSet is subclass */
   public static final String ROLE_SELECTION_CLASS =        "ProfileSelectionClass";
   /** XML tag name for Models */
   public static final String MODELS =                      "Models";
   /** XML tag name for Model */
   public static final String MODEL =                       "Model";
   /** XML tag attribute name for ProfileSet last modified by */
   public static final String LAST_MODIFIED_BY =            "LastModifiedBy";
   /** XML tag name for ProfileDef */
   public static final String PROFILE_DEF =                 "ProfileDef";
   /** XML tag name for Entries */
   public static final String ENTRIES =                     "Entries";
   /** XML tag name for Entry */
   public static final String ENTRY =                       "Entry";
   /** XML tag attribute name for Entry's UI element */
   public static final String UI =                          "UI";
   /** XML tag attribute name for Entry's prompt string */
   public static final String PROMPT =                      "Prompt";
   /** XML tag name for ExtraData */
   public static final String EXTRA_DATA =                  "ExtraData";
   /** XML tag attribute name for Entry's type if it is user editable */
   public static final String TYPE =                        "type";
   /** XML tag name for Profiles */
   public static final String PROFILES =                    "Profiles";
   /** XML tag name for Profile */
   public static final String PROFILE =                     "Profile";
   /** XML tag attribute name for Profile's Default flag */
   public static final String DEFAULT =                     "Default";
   /** XML tag name for Roles */
   public static final String ROLES =                       "Roles";
   /** XML tag name for Role */
   public static final String ROLE =                        "Role";
   /** XML tag name for Values */
   public static final String VALUES =                      "Values";
   /** XML tag name for Value */
   public static final String VALUE =                       "Value";
   /** XML tag attribute name for Value's final flag */
   public static final String IS_FINAL =                    "final";
   /** XML tag attribute name for Value's inherited flag */
   public static final String IS_INHERITED =                "inherited";
   /** XML tag attribute name for Value's inherited_from attribute */
   public static final String INHERITED_FROM =              "inherited_from";
   /** XML tag attribute name for Profile or Role's edit_status attribute */
   public static final String EDIT_STATUS =                 "edit_status";
   /** XML tag attribute name for effects_child flag */
   public static final String EFFECTS_CHILD =        "effects_child";

   /** Edit status value which indicates that this item can be edited */
   public static final int EDITABLE =               1;
   /** Edit status value which indicates that this item can be edited but only in that this item
    * can contain existing profile value of 'final' value
    */
   public static final int FINAL_LOCKED =           2;
   /** Edit status value which indicates that this item can be edited but only in that this item
    * can contain existing profile value of 'inherited' value.
    */
   public static final int INHERITED_LOCKED =       3;

   /** Debug string values of FINAL_LOCKED and INHERITED_LOCKED */
   public static final String FINAL_LOCKED_STR =            "finalLocked", 
                              INHERITED_LOCKED_STR =        "inheritedLocked";

   /** XML tag attribute name for last modified */
   public static final String LAST_MODIFIED =       "last_modified";
   /** XML tag attribute name for name */
   public static final String NAME =                "name";
   /** XML tag attribute name for if the profile set uses full names */
   public static final String USE_FULL_NAMES =     "useQualifiedProfileNames";
   /** XML tag attribute to indicate if the Name tag for the profile is a container */
   public static final String IS_CONTAINER =        "isContainer";
  /** XML tag attribute to indicate if the profile is a runtime one */
   public static final String IS_RUNTIME =          "isRuntime";
   /** XML tag attribute name for parent */
   public static final String PARENT =              "parent";
   /** XML tag attribute name for profile */
   public static final String PROFILE_ATTR =        "profile";
   /** XML tag attribute name for profiled */
   public static final String PROFILED =            "profiled";
   /** String value for true */
   public static final String TRUE =                "true";
   /** String value for false */
   public static final String FALSE =               "false";

   /** error status constant for profile conversion - converted OK */
   public static final String PC_OK =               "EverythingIsOK";
   /** error status constant for profile conversion - invalid input data */
   public static final String PC_INVALID_DATA =     "InvalidData";
   /** error status constant for profile conversion - profile was already converted */
   public static final String PC_ALREADY_CONVERTED ="AlreadyConverted";
   /** error status constant for profile conversion - no profile supplied */
   public static final String PC_NO_PROFILE =       "NoProfile";
   
   /** empty Iterator for convenience */
   public static final Iterator emptyIterator = new Vector().iterator();
   
   /** key used to store profile set map for the current request if we are previewing a profile*/
   public static final String PROFILE_SET_MAP_PREVIEW_KEY= "valvatia.profiles.preview.map";
   
   /** key used to store profile set map for the current request for custom values*/
   public static final String CUSTOM_VALUE_MAP_KEY= "valvatia.profiles.custome.value.map";   
   /**
    * Key for storing the profile set that is current for custom values. Like the other keys above,
    * its exact text is what readers and writers share, so values stored under the old text are not
    * found if it changes.
    */
   public static final String CURRENT_CUSTOM_VALUE_PSET="valvatia.profiles.currentCustomValueProfileSet";
}
