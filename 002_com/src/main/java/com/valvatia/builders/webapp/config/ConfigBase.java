package com.valvatia.builders.webapp.config;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.Vector;

/**
 * Holds one parsed config document and the errors and warnings gathered while loading it.
 * Subclasses fill configValue in load.
 */
public abstract class ConfigBase 
{
	protected boolean DebugOut = false;
	protected boolean TraceOut = false;

	protected String fileName = null;
	protected IXml configValue = null;
	/**
	 * These lists are never cleared, so messages pile up across load and reload on the same
	 * instance.
	 */
	protected Vector errorList = new Vector();
	protected Vector warningList = new Vector();
	
	private String builderName = null;
	
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void setWebApp(WebApp webApp)
	{}

	public void setBuilderName(String builderName)
	{
		this.builderName = builderName;		
	}

	abstract public void load(String fileName, boolean reload);
	
	public void load(String fileName)
	{ load(fileName,false); }
	
	/**
	 * Reloads the builder's config file, recreates the XML structure, 
	 * and sets it as the new value on the Config Builder's output variable.
	 * @param webAppAccess
	 */
	public void reload(WebAppAccess webAppAccess)
	{
		// The load must run before getValue. If it fails without calling setValue, the previous
		// document is what gets stored.
		load(fileName,true);
		debugOut("\n\n--configbase: enter reload");
		
		//-- get the config object's value 
		IXml configXML = getValue(); 
		
		//-- set the output variable for the config builder
		webAppAccess.getVariables().setXml(builderName,configXML);
        
		debugOut("\nhere is the new content:\n" + configXML);
        debugOut("\nconfigbase: exit reload");

	}
	
	public Iterator getWarnings() {
		return warningList.iterator();
	}
	
	public Iterator getErrors() {
		return errorList.iterator();
	}
	protected void addWarning(String warning) {
		warningList.add(warning);
	}
	
	protected void addError(String error) {
		errorList.add(error);
	} 
	
	/**
	 * Returns the parsed in config file as an IXml document.
	 * 
	 * @return IXml parsed config document.
	 */
	public IXml getValue() {
		return configValue;
	}
	
	/**
	 * Sets the config's data to be the supplied IXml document
	 * 
	 * @param value
	 * @return always true
	 */
	public boolean setValue(IXml value) {
		configValue = value;
		return true;
	}
	
	
	protected void debugOut(Object obj)
	{
		if(DebugOut)
			System.err.println(obj.toString());
	}

	protected void traceOut(String msg) {
		if(TraceOut)
			System.err.println(msg);
	}

}
