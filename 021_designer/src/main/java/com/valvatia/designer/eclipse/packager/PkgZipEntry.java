package com.valvatia.designer.eclipse.packager;

import java.util.zip.ZipEntry;

/**
 * A package zip entry turns the names of models, profile sets and files
 * stored in a package into their real names.
 * 
 * sample mapping:
 * 
 * ProfileSets/some/Profile --> {profiles dir}/some.Profile.pset 
 * Models/com/valvatia/somemodel.model
 * --> {models dir}/com/valvatia/somemodel.model 
 * Files/xpl/Layout.htm
 * --> xpl/Layout.htm
 */
public class PkgZipEntry extends ZipEntry {

	private static final String PSET_EXT = ".pset";

	private static final String MODELS_PREFIX = "Models/";

	private static final String FILES_PREFIX = "Files/";

	private static final String DIRECTORIES_PREFIX = "Directories/";

	private static final String PROFILE_SET_PREFIX = "ProfileSets/";

	private static final String MODEL_DIRECTORY = PackageUtil.getModelRootDir();

	private static final String PROFILES_DIRECTORY = PackageUtil.getProfileSetRootDir();

	public PkgZipEntry(ZipEntry zipEntry) {
		super(zipEntry);
	}

	public String getName() {
		String originalName = super.getName();
		if (originalName.startsWith(FILES_PREFIX)) {
			return originalName.substring(FILES_PREFIX.length());
		} else if (originalName.startsWith(DIRECTORIES_PREFIX)) {
			return originalName.substring(DIRECTORIES_PREFIX.length());
		} else if (originalName.startsWith(MODELS_PREFIX)) {
			String modelName = originalName.substring(MODELS_PREFIX.length());
			// we have a model, place it under the model directory
			return MODEL_DIRECTORY + "/" + modelName;
		} else if (originalName.startsWith(PROFILE_SET_PREFIX)) {
			String profileSetName = originalName.substring(PROFILE_SET_PREFIX
					.length());
			// we have a profile set, change / to . and add .pset if necesary

			profileSetName = profileSetName.replace('/', '.');
			if (!profileSetName.endsWith(PSET_EXT)) {
				profileSetName = profileSetName + PSET_EXT;
			}
			return PROFILES_DIRECTORY + "/" + profileSetName;
		} else {
			return originalName;
		}
	}

}
