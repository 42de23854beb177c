package com.valvatia.webapp;

import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;

/**
 * This interface provides the flags for regeneration for a particular model.
 */

public interface RegenSettings {
	
    /** Get the name of this set of regen flags. **/
    public String getName();
    /** Get the unique key for this set. **/
    public String getUniqueKey();
    /** Get the ProfileData for this set. **/
    public ProfileData getProfileData();
    /** Get the GenContext the WebApp is generated in. **/
    public GenContext getGenContext();
}
