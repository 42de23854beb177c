package com.valvatia.common;

import com.valvatia.services.base.TaggedData;

import java.io.IOException;
import java.util.Comparator;

/**
 * Handles saving, deleting and listing of models.
 */


@SuppressWarnings({"rawtypes"})
public class ModelManager {

	/**
	 * @param modelName
	 *            -- the model file name
	 */
	public boolean deleteModel(String modelName) {
		return false;
	}

	/**
	 * @param modelName
	 *            -- the model file name
	 */
	public boolean doesModelExist(String modelName) {
		return false;
	}

	public String[] getModelList() {
		return null;
	}

	public void saveModel(SourceModel model, String modelName)
	throws java.io.IOException {
		;
	}

	public void saveModel(Model model, String modelName)
	throws java.io.IOException {
		;
	}

	/**
	 * @param modelData
	 *            -- TaggedData representation of the model
	 */
	public void saveModelFromTaggedData(TaggedData modelData, String modelName)
	throws IOException {
		;
	}


	public interface modelLocationChoices {
		/**
		 * Plain int codes 0 to 3; any int can be passed where one is expected, and nothing here
		 * checks the range.
		 */
		public static final int mlNormal = 0, mlLDAP = 1, mlLDAPAutoSave = 2,
		mlFileAutoSave = 3;
	}

	// Not static, so an instance can only be created through an enclosing ModelManager.
	class AlphaComparator implements Comparator {
		/**
		 * Every pair compares equal, so a stable sort using this leaves the order unchanged.
		 */
		public int compare(Object o1, Object o2) {
			return 0;
		}
	}

	public void setUseModelExtension(boolean value) {
		;
	}

	public void setupModelLocation(int which) {
		;
	}

	public boolean isModelWritable(String modelName, boolean bIsFile) {
		return false;
	}
}
