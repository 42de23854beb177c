package com.valvatia.model;

/**
 * Base interface for an object of the model
 */
public interface IModelObject {

	/** Object persists by default */
	public static final int PERSIST_DEFAULT = 0;

	/**
	 * Object is not persisted.
	 */
	public static final int PERSIST_NOTPERSISTED = 1;

	/**
	 * Object is read only.
	 */
	public static final int PERSIST_READONLY = 2;
	
	public String getName();
	public void setName(final String name);
	
	public boolean isPrivate();
	public void setPrivate(boolean bPrivate);
	
	public void setFeatureID(String strFeatureID);
	public String getFeatureID();
	
	/**
	 * The PERSIST_ constants of this interface are the values defined for this flag.
	 */
	public int getPersistFlag();
	public void setPersistFlag(int flag);
	
	/**
	 * Restores the state of this object to match the state of the argument
	 * object.
	 * @param object object that will be used to restore state from
	 */
	public void restoreState(IModelObject object);

}
