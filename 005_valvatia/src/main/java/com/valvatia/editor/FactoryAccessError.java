/*
 * Defines the numeric error codes that FactoryAccess reports and registers a message for each in
 * the errors map it inherits, so a code set through setError can be shown as text. The codes run
 * from 2 to 20 with no gaps, each held once as a shared Integer constant.
 */
package com.valvatia.editor;

public class FactoryAccessError extends AbstractError {
	/**
	 * Each new code needs a matching put in the constructor, or it has no registered message.
	 */
	public static final Integer ERR_MODEL_CREATE = new Integer(2);
	public static final Integer ERR_MODEL_OPEN = new Integer(3);
	public static final Integer ERR_MODEL_SAVE = new Integer(4);
	public static final Integer ERR_MODEL_SAVEAS = new Integer(5);
	public static final Integer ERR_MODEL_DELETE = new Integer(6);
	public static final Integer ERR_URL_RUN = new Integer(7);
	public static final Integer ERR_NO_STARTING_TEMPLATES = new Integer(8);
	public static final Integer ERR_BUILDER_DEFS = new Integer(9);
	public static final Integer ERR_REGEN = new Integer(10);
	public static final Integer ERR_PROFILESET_CREATE = new Integer(11);
	public static final Integer ERR_PROFILESET_OPEN = new Integer(12);
	public static final Integer ERR_PROFILESET_SAVE = new Integer(13);
	public static final Integer ERR_PROFILESET_DELETE = new Integer(14);
	public static final Integer ERR_PROFILESET_RELATED = new Integer(15);
	public static final Integer ERR_NO_HELPFILE = new Integer(16);
	public static final Integer ERR_PROFILESET_EXISTS = new Integer(17);
	public static final Integer ERR_PROFILESET_DESCS = new Integer(18);
	public static final Integer ERR_PROFILESET_CHANGED = new Integer(19);
    public static final Integer ERR_MODEL_GENERATION = new Integer(20);
	
	/**
	 * Message lookups run when an instance is built; FactoryAccess builds one per instance and
	 * clears and reuses it for every later call.
	 */
	public FactoryAccessError() {
		errors.put(ERR_MODEL_CREATE, Messages.getString("FactoryAccessError.0")); //$NON-NLS-1$
		errors.put(ERR_MODEL_OPEN, Messages.getString("FactoryAccessError.1")); //$NON-NLS-1$
		errors.put(ERR_MODEL_SAVE, Messages.getString("FactoryAccessError.2")); //$NON-NLS-1$
		errors.put(ERR_MODEL_SAVEAS, Messages.getString("FactoryAccessError.3")); //$NON-NLS-1$
		errors.put(ERR_MODEL_DELETE, Messages.getString("FactoryAccessError.4")); //$NON-NLS-1$
		errors.put(ERR_URL_RUN, Messages.getString("FactoryAccessError.5")); //$NON-NLS-1$
		errors.put(ERR_NO_STARTING_TEMPLATES, Messages.getString("FactoryAccessError.6")); //$NON-NLS-1$
		errors.put(ERR_BUILDER_DEFS, Messages.getString("FactoryAccessError.7")); //$NON-NLS-1$
		errors.put(ERR_REGEN, Messages.getString("FactoryAccessError.8")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_CREATE, Messages.getString("FactoryAccessError.9")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_OPEN, Messages.getString("FactoryAccessError.10")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_SAVE, Messages.getString("FactoryAccessError.11")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_DELETE, Messages.getString("FactoryAccessError.12")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_RELATED, Messages.getString("FactoryAccessError.13")); //$NON-NLS-1$
		errors.put(ERR_NO_HELPFILE, Messages.getString("FactoryAccessError.14")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_EXISTS, Messages.getString("FactoryAccessError.15")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_DESCS, Messages.getString("FactoryAccessError.16")); //$NON-NLS-1$
		errors.put(ERR_PROFILESET_CHANGED, Messages.getString("FactoryAccessError.17")); //$NON-NLS-1$
		errors.put(ERR_MODEL_GENERATION, Messages.getString("FactoryAccessError.18")); //$NON-NLS-1$
	}
	
	public String getSubsystemName() {
		// A fixed label that is marked as not to be translated, unlike the messages above.
		return "Factory Access"; //$NON-NLS-1$
	}
}
