/*
 * Wraps the cache-control builder definition as typed properties backed by the inherited
 * builderInputs store. The constructor registers no required inputs, and initializeBuilderInputs
 * writes the starting TimeOut.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class CacheControl
	extends com.valvatia.builders.BaseBuilderAPI
{

	public interface BuilderStaticValues {
		
		public static final String BuilderDefId = "com.valvatia.builders.webapp.CacheControlBuilder";
		

		public static final String Name = "Name";
		
		public static final String ActionToCache = "ActionToCache";
		
		public static final String TimeOut = "TimeOut";
		
		/**
		 * Keys is read and written as IXml. KeysVAL_Key names the entries listed under it.
		 */
		public static final String Keys = "Keys";
		public static final String KeysVAL_Key = "Key";
	}
	
	public java.lang.String getName()
	{
		
		return
			builderInputs.getString("Name", null);
		
		
	}
	public void setName(java.lang.String value)
	{
		
		setStringInput("Name", value);
	}
	public java.lang.String getActionToCache()
	{
		
		return
			builderInputs.getString("ActionToCache", null);
		
		
	}
	public void setActionToCache(java.lang.String value)
	{
		
		setStringInput("ActionToCache", value);
	}
	/**
	 * TimeOut is kept as a string, so the getter returns the text that was set, such as "3600",
	 * and does not parse it to a number.
	 */
	public java.lang.String getTimeOut()
	{
		
		return
			builderInputs.getString("TimeOut", null);
		
		
	}
	public void setTimeOut(java.lang.String value)
	{
		
		setStringInput("TimeOut", value);
	}
	public IXml getKeys()
	{
		
		return
			builderInputs.getXml("Keys", null);
		
		
	}
	public void setKeys(IXml value)
	{
		
		setXmlInput("Keys", value);
	}
	public CacheControl(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		
		setRequiredInputNames(new String[]{
			
		});
		
	
	}
	
	public void initializeBuilderInputs()
	{
		
		// This is the only starting value this class writes. The value is a string literal, not a
		// number.
		setTimeOut("3600");
		
	}
}
