/*
 * Typed wrapper for a builder call that imports a page from a URL. Its accessors cover the source
 * URL, user name and password, URL rewriting and localization options, character encodings, page
 * data, a link processor object and parsing flags, each as a keyed read or write on the inherited
 * builderInputs. initializeBuilderInputs seeds twelve inputs, several of them true where the
 * getters' fallback is false. The constructor passes the builder definition id to the base class
 * and lists no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ImportedPage extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.Name, value);
	}

	public String getURL() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.URL,null);
	}

	public void setURL(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.URL, value);
	}

	/**
	 * Boolean input seeded true. EditPage, EditSave and PageEditor sit under this key in
	 * BuilderStaticValues but are not used by the accessors.
	 */
	public boolean getMethodAttribute() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.MethodAttribute,false);
	}

	public void setMethodAttribute(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.MethodAttribute, value);
	}

	public boolean getDesignTimeImport() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.DesignTimeImport,false);
	}

	public void setDesignTimeImport(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.DesignTimeImport, value);
	}

	public boolean getPublic() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.Public,false);
	}

	public void setPublic(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.Public, value);
	}

	/**
	 * String choice whose listed values are URLMVAL_None, URLMVAL_Relative and URLMVAL_Absolute.
	 * initializeBuilderInputs stores "Relative", and nothing here rejects other text.
	 */
	public String getURLModification() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.URLModification,null);
	}

	public void setURLModification(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.URLModification, value);
	}

	/**
	 * Kept apart from URLModification and seeded true. It reads false only before
	 * initializeBuilderInputs runs or after setAbsoluteURLs(false).
	 */
	public boolean getAbsoluteURLs() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.AbsoluteURLs,false);
	}

	public void setAbsoluteURLs(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.AbsoluteURLs, value);
	}

	public boolean getUseJSPCode() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.UseJSPCode,false);
	}

	public void setUseJSPCode(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.UseJSPCode, value);
	}

	public boolean getAddBaseTag() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.AddBaseTag,false);
	}

	public void setAddBaseTag(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.AddBaseTag, value);
	}

	/**
	 * Seeded false; URLBase and LocalizationVariable below are plain strings with no default.
	 */
	public boolean getLocalizeUrl() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.LocalizeUrl,false);
	}

	public void setLocalizeUrl(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.LocalizeUrl, value);
	}

	public String getURLBase() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.URLBase,null);
	}

	public void setURLBase(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.URLBase, value);
	}

	public String getLocalizationVariable() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.LocalizationVariable,null);
	}

	public void setLocalizationVariable(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.LocalizationVariable, value);
	}

	/**
	 * Encoding and OutputEncoding are stored as free text with a null fallback, and no character
	 * set name is checked here.
	 */
	public String getEncoding() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.Encoding,null);
	}

	public void setEncoding(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.Encoding, value);
	}

	public String getOutputEncoding() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.OutputEncoding,null);
	}

	public void setOutputEncoding(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.OutputEncoding, value);
	}

	public String getUserName() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.UserName,null);
	}

	public void setUserName(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.UserName, value);
	}

	public String getPassword() {
		return builderInputs.getString(ImportedPage.BuilderStaticValues.Password,null);
	}

	public void setPassword(String value) {
		this.setStringInput(ImportedPage.BuilderStaticValues.Password, value);
	}

	/**
	 * XML-valued input returned as IXml, or null when unset.
	 */
	public IXml getPageData() {
		return builderInputs.getXml(ImportedPage.BuilderStaticValues.PageData,null);
	}

	public void setPageData(IXml value) {
		this.setXmlInput(ImportedPage.BuilderStaticValues.PageData, value);
	}

	/**
	 * Object-typed, so any value can be stored; the getter returns what builderInputs gives back,
	 * without a cast.
	 */
	public Object getLinkProcessor() {
		return builderInputs.getObject(ImportedPage.BuilderStaticValues.LinkProcessor,null);
	}

	public void setLinkProcessor(Object value) {
		this.setObjectInput(ImportedPage.BuilderStaticValues.LinkProcessor, value);
	}

	public boolean getPreserveAppContext() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.PreserveAppContext,false);
	}

	public void setPreserveAppContext(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.PreserveAppContext, value);
	}
	
	/**
	 * RenameExisting and ReplaceExisting are independent booleans, both seeded false. Nothing in
	 * this class stops both from being set true.
	 */
	public boolean getRenameExisting() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.RenameExisting,false);
	}

	public void setRenameExisting(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.RenameExisting, value);
	}

	public boolean getReplaceExisting() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.ReplaceExisting,false);
	}

	public void setReplaceExisting(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.ReplaceExisting, value);
	}

	public boolean getFullyParse() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.FullyParse,false);
	}

	public void setFullyParse(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.FullyParse, value);
	}

	public boolean getRemoveJavaScript() {
		return builderInputs.getBoolean(ImportedPage.BuilderStaticValues.RemoveJavaScript,false);
	}

	public void setRemoveJavaScript(boolean value) {
		this.setBooleanInput(ImportedPage.BuilderStaticValues.RemoveJavaScript, value);
	}

	public ImportedPage(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Five of these calls store true: MethodAttribute, AbsoluteURLs, UseJSPCode,
	 * PreserveAppContext and FullyParse. Those change what the getters report; for example,
	 * getFullyParse reads false before this method runs and true after it. The other calls store
	 * values equal to the fallbacks, except URLModification, which goes from null to "Relative".
	 */
	public void initializeBuilderInputs() {
		setMethodAttribute(true);
		setDesignTimeImport(false);
		setURLModification("Relative");
		setAbsoluteURLs(true);
		setUseJSPCode(true);
		setAddBaseTag(false);
		setLocalizeUrl(false);
		setPreserveAppContext(true);
		setRenameExisting(false);
		setReplaceExisting(false);
		setFullyParse(true);
		setRemoveJavaScript(false);
	}
	
	/**
	 * The DTIVAL_ and PACVAL_ constants give "true" and "false" string forms for keys that the
	 * accessors handle as booleans.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.ImportedPageBuilder";
		public static final String Name="Name";
		public static final String URL="URL";
		public static final String MethodAttribute="MethodAttribute";
			public static final String EditPage="EditPage";
			public static final String EditSave="EditSave";
			public static final String PageEditor="PageEditor";
		public static final String DesignTimeImport="DesignTimeImport";
			public static final String DTIVAL_true="true";
			public static final String DTIVAL_false="false";
		public static final String Public="Public";
		public static final String URLModification="URLModification";
			public static final String URLMVAL_None="None";
			public static final String URLMVAL_Relative="Relative";
			public static final String URLMVAL_Absolute="Absolute";
		public static final String AbsoluteURLs="AbsoluteURLs";
		public static final String UseJSPCode="UseJSPCode";
		public static final String AddBaseTag="AddBaseTag";
		public static final String LocalizeUrl="LocalizeUrl";
		public static final String URLBase="URLBase";
		public static final String LocalizationVariable="LocalizationVariable";
		public static final String Encoding="Encoding";
		public static final String OutputEncoding="OutputEncoding";
		public static final String UserName="UserName";
		public static final String Password="Password";
		public static final String PageData="PageData";
		public static final String LinkProcessor="LinkProcessor";
		public static final String PreserveAppContext="PreserveAppContext";
			public static final String PACVAL_true="true";
			public static final String PACVAL_false="false";
		public static final String RenameExisting="RenameExisting";
		public static final String ReplaceExisting="ReplaceExisting";
		public static final String FullyParse="FullyParse";
		public static final String RemoveJavaScript="RemoveJavaScript";
	}

}
