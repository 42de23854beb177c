package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * This class handles explicit selection of profiles.
 */
public class ExplicitSelectionHandler extends SelectionHandlerBase
	implements SegmentList
{
	/**
	 * Creates an instance of ExplicitSelectionHandler
	 */
	public ExplicitSelectionHandler()
	{
		super();
	}

	/*
	 * @see com.valvatia.profiles.SelectionHandler#selectProfile(HttpServletRequest, ProfileSet, String, String, ModelInstanceCreator)
	 */
	public String selectProfile(
		HttpServletRequest request,
		ProfileSet profileSet,
		String modelName,
		String explicitProfile,
		ModelInstanceCreator modelInstanceCreator) {
		// A null or empty explicit profile falls back to "Default". The request, set and model are
		// not consulted.
		if ((explicitProfile == null) || (explicitProfile.length() == 0))
			explicitProfile= "Default";

		return explicitProfile;
	}

	/**
	 * This class returns an empty Iterator since this class no segmentation
	 * is done.
	 * @see com.valvatia.profiles.SegmentList#getSegments(ProfileSet)
	 */
	public Iterator getSegments(ProfileSet profileSet) {
		// Explicit selection defines no segments, so the result is always empty.
		return emptyIterator;
	}
}
