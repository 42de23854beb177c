package com.valvatia.designer.eclipse.wizards;

import com.valvatia.generation.BuilderCall;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data collected by the new model wizard: the builder ID,
 * builder calls, profile set ID and builder call pages.
 */
public class NewModelData 
{
	/**
	 * Null means no builder has been chosen; BuilderCallPage then builds no page body.
	 */
	private String builderID = null;
	private List builderCallList = new ArrayList();
    private String profileSetID = null;
    private List builderCallPageList = new ArrayList();

	public NewModelData()
	{
		super();
	}
	
	public String getBuilderID()
	{
		return builderID;
	}
	

	public void setBuilderID(String builderID)
	{
		this.builderID = builderID;
	}
	
	public void add(BuilderCall builderCall)
	{
		builderCallList.add(builderCall);
	}

	/**
	 * Returns the live list, so changes made by callers change this data.
	 */
	public List getBuilderCalls()
	{
		return builderCallList;
	}
	
	public String getProfileSetID() 
	{
		return profileSetID;
	}
	
	public void setProfileSetID(String profileSetID) 
	{
		this.profileSetID = profileSetID;
	}

    /**
     * Also the live list, not a copy.
     */
    public List getBuilderCallPages() {
        return builderCallPageList;
    }
}
