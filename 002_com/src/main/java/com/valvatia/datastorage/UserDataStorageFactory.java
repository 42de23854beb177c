package com.valvatia.datastorage;

import com.valvatia.util.BaseClassFactory;

/**
 * Creates a IUserDataStorageHandler.
 */
public class UserDataStorageFactory extends BaseClassFactory
{
	/**
	 * The actual object that is either set or returned by the
	 * implementing class.
	 */ 
	protected static IUserDataStorageHandler handler = null;
	
	
	/**
	 * Constructor for UserDataStorageFactory.
	 */
	public UserDataStorageFactory()
	{
		// Unlike DirectoryHandlerFactory, this passes no default class, so the handler class comes
		// only from this setting.
		super("valvatia.settings.userDataStorageHandler");
	}
	
	protected void setHandler(Object handler)
	{
		// The field is static, so every factory instance shares the last handler set.
		this.handler = (IUserDataStorageHandler) handler;
	}
	
	protected Object getHandler()
	{
		return this.handler;
	}

}
