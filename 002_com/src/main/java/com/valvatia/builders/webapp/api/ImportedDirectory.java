/*
 * Typed wrapper for an imported-directory builder call. Getters read the name, file name, page
 * limit and link and URL flags from the inherited builderInputs by BuilderStaticValues key, and
 * setters write them back through the typed helpers. initializeBuilderInputs seeds five of the
 * eight inputs. Name, FileName and Public stay unset and read null or false.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ImportedDirectory extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(ImportedDirectory.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(ImportedDirectory.BuilderStaticValues.Name, value);
	}

	public String getFileName() {
		return builderInputs.getString(ImportedDirectory.BuilderStaticValues.FileName,null);
	}

	public void setFileName(String value) {
		this.setStringInput(ImportedDirectory.BuilderStaticValues.FileName, value);
	}

	/**
	 * MaxPages is kept as a String, so the default "20" is text. Any numeric use has to parse it,
	 * and an unset value comes back as null rather than zero.
	 */
	public String getMaxPages() {
		return builderInputs.getString(ImportedDirectory.BuilderStaticValues.MaxPages,null);
	}

	public void setMaxPages(String value) {
		this.setStringInput(ImportedDirectory.BuilderStaticValues.MaxPages, value);
	}

	public boolean getFollowLinks() {
		return builderInputs.getBoolean(ImportedDirectory.BuilderStaticValues.FollowLinks,false);
	}

	public void setFollowLinks(boolean value) {
		this.setBooleanInput(ImportedDirectory.BuilderStaticValues.FollowLinks, value);
	}

	public boolean getPublic() {
		return builderInputs.getBoolean(ImportedDirectory.BuilderStaticValues.Public,false);
	}

	public void setPublic(boolean value) {
		this.setBooleanInput(ImportedDirectory.BuilderStaticValues.Public, value);
	}

	/**
	 * The getter's fallback is false, but initializeBuilderInputs stores true. A fresh object
	 * therefore reads false before that method runs and true after it.
	 */
	public boolean getAbsoluteURLs() {
		return builderInputs.getBoolean(ImportedDirectory.BuilderStaticValues.AbsoluteURLs,false);
	}

	public void setAbsoluteURLs(boolean value) {
		this.setBooleanInput(ImportedDirectory.BuilderStaticValues.AbsoluteURLs, value);
	}

	/**
	 * Same split as AbsoluteURLs: the fallback is false and the seeded value is true. PACVAL_true
	 * and PACVAL_false are the string forms listed for this key.
	 */
	public boolean getPreserveAppContext() {
		return builderInputs.getBoolean(ImportedDirectory.BuilderStaticValues.PreserveAppContext,false);
	}

	public void setPreserveAppContext(boolean value) {
		this.setBooleanInput(ImportedDirectory.BuilderStaticValues.PreserveAppContext, value);
	}

	public boolean getAddBaseTag() {
		return builderInputs.getBoolean(ImportedDirectory.BuilderStaticValues.AddBaseTag,false);
	}

	public void setAddBaseTag(boolean value) {
		this.setBooleanInput(ImportedDirectory.BuilderStaticValues.AddBaseTag, value);
	}

	public ImportedDirectory(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Only MaxPages, AbsoluteURLs and PreserveAppContext change what a getter reports; FollowLinks
	 * and AddBaseTag are stored as false, matching their fallback.
	 */
	public void initializeBuilderInputs() {
		setMaxPages("20");
		setFollowLinks(false);
		setAbsoluteURLs(true);
		setPreserveAppContext(true);
		setAddBaseTag(false);
	}
	
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.ImportedDirectoryBuilder";
		public static final String Name="Name";
		public static final String FileName="FileName";
		public static final String MaxPages="MaxPages";
		public static final String FollowLinks="FollowLinks";
		public static final String Public="Public";
		public static final String AbsoluteURLs="AbsoluteURLs";
		public static final String PreserveAppContext="PreserveAppContext";
			public static final String PACVAL_true="true";
			public static final String PACVAL_false="false";
		public static final String AddBaseTag="AddBaseTag";
	}

}
