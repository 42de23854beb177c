/*
 * Pushes a model's profile values into its builder inputs. First, each editable builder call of
 * the model updates its inputs from the profile data. Then each given profileable entity has its
 * non-null value set back on itself. Nothing happens when the model has no profile data or no
 * editable calls.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.model.EditableBuilderCalls;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Move/Apply any applicable profile values to their builder inputs.
 */
public class ApplyProfilesToBuilderInputs {
    
    public static void updateBuilderInputs(List profileableEntities, ModelContext modelContext) {
        ProfileData profileData = modelContext.getProfileData();
        if (profileData == null) {
            return;
        }

        Collection editCalls = EditableBuilderCalls.getCalls(modelContext.getModelID());
        if (editCalls == null) {
            return;
        }

        Iterator calls = editCalls.iterator();
        if (!calls.hasNext()) {
            return;
        }

        while (calls.hasNext()) {
			BuilderCallInternal call = (BuilderCallInternal)calls.next();
            call.updateBuilderInputs(profileData);
        }

        // The write-back runs with the model context's event processing off, and processing is
        // switched back on only after the last entity.
        modelContext.setEventProcessingActive(false);

        Iterator entities = profileableEntities.iterator();
        while (entities.hasNext()) {
	        ProfileableEntity pe = (ProfileableEntity)entities.next();
	        Object value = pe.getObject();
	        if(value != null) {
				pe.setObject(value);
	        }
        }

        modelContext.setEventProcessingActive(true);
    }    
}
