package com.valvatia.factory.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSetChangedException;

/**
 * Renames the profile sets and profile entries that a model's builder inputs refer to. Select
 * the part of the model first (the whole model, a builder call, a builder input), then remap.
 */
public interface ProfileRemapper
{
	/**
	 * @return whether remapping may create profile sets and entries that do not exist yet
	 */
	public boolean getCreateFlag();

	public void setCreateFlag(boolean flag);

	public void selectEntireModel();

	public void selectBuilderCall(String builderCallID);

	public void selectBuilderCall(BuilderCall bc);

	public void selectBuilderInput(String builderInputName);

	/**
	 * @param completeNameMatch true to match the whole profile set name, false to match its start
	 */
	public void remapProfileSet(String fromName, String toName, boolean completeNameMatch)
		throws ProfileException, ProfileSetChangedException;

	/**
	 * @param completeNameLookup true to match the whole entry name, false to match its start
	 */
	public void remapProfileEntry(String fromName, String toName, boolean completeNameLookup)
		throws ProfileException, ProfileSetChangedException;

	public void remapProfileSetAndEntry(String fromName, String toName)
		throws ProfileException, ProfileSetChangedException;
}
