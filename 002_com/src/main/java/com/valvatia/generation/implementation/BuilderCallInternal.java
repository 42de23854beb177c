/*
 * Adds to BuilderCall the operations the generation context needs: profile-driven copying, XML
 * access and cleanup, id and message handling, and resetting a call before it is re-run.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;

import java.util.List;

/**
 * BuilderCallInternal is an interface extending BuilderCall with additional methods that
 * are necessary in the implementation.<br>
 *
 */
public interface BuilderCallInternal extends BuilderCall
    {
    public boolean isProfiled();

    public boolean isEnabled();
	
	/**
	 * BaseGenContext uses this at runtime and updateBuilderInputs at design time, and it skips the
	 * call when either returns null.
	 */
	public BuilderCallInternal constructGenerationVersion(ProfileData profileData);

	public BuilderCallInternal updateBuilderInputs(ProfileData profileData);

	public void prepareForSave();

	public IXml getXml();
	
	public String getProfileEntry();

	public void setProfileEntry(String profileEntry);

    public void setBuilderCallID(String id);
    
    public Object clone();
    
    public void clearClassInstance();
    
    public String getBuilderDefID();
    
    public List getMessages(int messageType);
        
    public void clearModelXml();
    }
