/*
 * Maps each numeric failure code used by FactoryAccess to a readable message by filling the
 * inherited errors map when the object is built. FactoryAccess clears its one instance at the
 * start of each operation, then records one of these codes plus any extra messages or throwables
 * when something fails; callers read the result through getError.
 */
package com.valvatia.editor;

/**
 * Codes are boxed Integers so they can serve directly as keys in the errors map, where lookups
 * compare them by value.
 */
public class FactoryAccessError extends AbstractError {

	/* error codes */
	public static final Integer ERR_MODEL_CREATE           = new Integer(2);
	/**
	 * Each constant holds a distinct value from 2 to 20, so no two codes share a map entry; a
	 * reused value would overwrite the earlier message.
	 */
	public static final Integer ERR_MODEL_OPEN             = new Integer(3);
	public static final Integer ERR_MODEL_SAVE             = new Integer(4);
	public static final Integer ERR_MODEL_SAVEAS           = new Integer(5);
	public static final Integer ERR_MODEL_DELETE           = new Integer(6);
	public static final Integer ERR_URL_RUN                = new Integer(7);
	public static final Integer ERR_NO_STARTING_TEMPLATES  = new Integer(8);  
	public static final Integer ERR_BUILDER_DEFS           = new Integer(9);
	public static final Integer ERR_REGEN                  = new Integer(10);
	public static final Integer ERR_PROFILESET_CREATE      = new Integer(11); 
	public static final Integer ERR_PROFILESET_OPEN        = new Integer(12); 
	public static final Integer ERR_PROFILESET_SAVE        = new Integer(13); 
	public static final Integer ERR_PROFILESET_DELETE      = new Integer(14);
	public static final Integer ERR_PROFILESET_RELATED     = new Integer(15);       
	public static final Integer ERR_NO_HELPFILE            = new Integer(16);  
	public static final Integer ERR_PROFILESET_EXISTS      = new Integer(17);
	public static final Integer ERR_PROFILESET_DESCS       = new Integer(18);
	public static final Integer ERR_PROFILESET_CHANGED     = new Integer(19);
	public static final Integer ERR_MODEL_GENERATION       = new Integer(20);
		  
	/**
	 * Registers the message for each possible error that this class can 
	 * reasonably handle.
	 */
	public FactoryAccessError() {
	    super();
	    // A new code needs both a constant above and a put here; a code with no put has no
	    // registered message.
	    errors.put(ERR_MODEL_CREATE,          "Unable to create model");
		errors.put(ERR_MODEL_OPEN,            "Unable to open model");
		errors.put(ERR_MODEL_SAVE,            "Unable to save model");
		errors.put(ERR_MODEL_SAVEAS,          "Unable to save model as new model");
		errors.put(ERR_MODEL_DELETE,          "Unable to delete model");
		errors.put(ERR_URL_RUN,               "Unable to create URL");
		errors.put(ERR_NO_STARTING_TEMPLATES, "Could not find starting templates");
		errors.put(ERR_BUILDER_DEFS,          "Could not retrieve builder definitions");
		errors.put(ERR_REGEN,                 "Unable to perform model generation");
		errors.put(ERR_PROFILESET_CREATE,	  "Unable to create profile set");
		errors.put(ERR_PROFILESET_OPEN,       "Unable to open profile set");
		errors.put(ERR_PROFILESET_SAVE,       "Unable to save profile set");
		errors.put(ERR_PROFILESET_DELETE,	  "Unable to delete profile set");
		errors.put(ERR_PROFILESET_RELATED,    "Unable to get related profile sets");
		errors.put(ERR_NO_HELPFILE,           "Help file does not exist");
		errors.put(ERR_PROFILESET_EXISTS,     "Profile set with that name already exists");
		errors.put(ERR_PROFILESET_DESCS,      "Unable to get profile set descriptions");
		// FactoryAccess sets this code only when saveProfileSet catches
		// ProfileSetChangedException, before the generic save failure.
		errors.put(ERR_PROFILESET_CHANGED,      "The Profile Set has been modified since it was opened");
		errors.put(ERR_MODEL_GENERATION,      "An error occurred during model generation");
	}
  
  
	/**
	 * Labels every code above as coming from one subsystem, so reports can tell them apart from
	 * other error sources.
	 */
	public String getSubsystemName() {
	    return ("Factory Access");
	}

}
