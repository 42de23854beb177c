/*
 * Typed wrapper for an image builder call. Its accessors turn Java calls into keyed reads and
 * writes on the inherited builderInputs, with string, object and XML values each going through
 * their own typed helper. Keys come from BuilderStaticValues, and the constructor hands
 * BuilderDefId to the base class together with the parent call and context.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Image extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(Image.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(Image.BuilderStaticValues.Name, value);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(Image.BuilderStaticValues.PageLocation,null);
	}

	public void setPageLocation(Object value) {
		this.setObjectInput(Image.BuilderStaticValues.PageLocation, value);
	}

	public String getImageName() {
		return builderInputs.getString(Image.BuilderStaticValues.ImageName,null);
	}

	public void setImageName(String value) {
		this.setStringInput(Image.BuilderStaticValues.ImageName, value);
	}

	/**
	 * The lower-case alt in the method name matches the key string "alt" exactly, unlike the
	 * capitalised keys around it.
	 */
	public String getalt() {
		return builderInputs.getString(Image.BuilderStaticValues.alt,null);
	}

	public void setalt(String value) {
		this.setStringInput(Image.BuilderStaticValues.alt, value);
	}

	public IXml getHTMLAttributes() {
		return builderInputs.getXml(Image.BuilderStaticValues.HTMLAttributes,null);
	}

	public void setHTMLAttributes(IXml value) {
		this.setXmlInput(Image.BuilderStaticValues.HTMLAttributes, value);
	}

	public Image(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Empty, so every getter in this class returns null until its setter is called.
	 */
	public void initializeBuilderInputs() {
	}
	
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.ImageBuilder";
		public static final String Name="Name";
		public static final String PageLocation="PageLocation";
		public static final String ImageName="ImageName";
		public static final String alt="alt";
		public static final String HTMLAttributes="HTMLAttributes";
	}

}
