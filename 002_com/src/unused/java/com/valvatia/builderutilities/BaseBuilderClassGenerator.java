/*
 * Loads a ClassInfo from either a template or a previously generated output file, and writes it
 * back out to that output file. readClassInfo must run before writeClassInfo: it fills classInfo
 * through ClassParser and sets newFile to say whether the template or the existing file was the
 * source. InputData is a plain mutable record describing one builder input. BuilderDefGenerator
 * consumes InputData and compares it by name. getSampleData builds a fixed demo list of such
 * records.
 */
package com.valvatia.builderutilities;

import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.util.ClassParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class BaseBuilderClassGenerator {

	/**
	 * Stays true until readClassInfo finds an existing output file while forceTemplate is false.
	 */
	protected boolean newFile = true;
	protected ClassInfo classInfo = null;
	protected File outputFile = null;

	/**
	 * All fields are public and mutable. profileType starts as "None", and visible and callable
	 * start as true, so a fresh instance is an optional, visible, callable input.
	 */
	public static class InputData {

		public String name = null;
		public String inputType = null;
		public String dataType = null;
		public String varName = null;
		public String prompt = null;
		public String base = null;
		public String defaultValue = null;
		public String helpText = null;
		public String profileType = "None";
		public String extraData = null;
		public String pageID = null;
		public String groupID = null;
		public String namespace = null;
		public String baseCall = null;

		public boolean helper = false;
		public boolean required = false;
		public boolean visible = true;
		public boolean callable = true;
		public boolean useCoord = false;

		/**
		 * Method equals based on the name attribute of InputData
		 */
		public boolean equals(Object obj) {
			// Matches another InputData by name, or a String holding the same name. A null name
			// equals nothing but the same instance, which is how List.indexOf and contains find
			// records by name elsewhere.
			if (this == obj) {
				return true;
			} else if (name != null && obj instanceof InputData) {
				return name.equals(((InputData) obj).name);

			} else if (name != null && obj instanceof String) {
				return name.equals(obj);
			}
			return false;
		}

		public String toString() {
			return name;
		}
	}

	//////////////////////////////////////////////////////////////////////////////

	public BaseBuilderClassGenerator(ClassInfo classInfo, File outputFile) {
		this.classInfo = classInfo;
		this.outputFile = outputFile;
	}

	public void readClassInfo(File templateFile, boolean forceTemplate) {

		String template = null;
		try {
			// The template path is the default source. An existing output file replaces it unless
			// forceTemplate is set, so earlier generated content is re-parsed instead of starting
			// again from the template.
			template = templateFile.getCanonicalPath();
			if (outputFile.exists() == true && forceTemplate == false) {
				template = outputFile.getCanonicalPath();
				newFile = false;
			}
			ClassParser.parseClass(classInfo, template);
		} catch (IOException ioe) {
			// IOExceptions are printed and then rethrown unchecked inside WrappedException.
			ioe.printStackTrace();
			throw new WrappedException(ioe);
		}
	}

	public void writeClassInfo() {
		Writer writer = null;

		try {
			File parent = outputFile.getParentFile();
			if (parent != null && parent.exists() == false)
				parent.mkdirs();
			// FileWriter truncates any existing output file, so everything written comes from
			// classInfo.
			writer = new BufferedWriter(new FileWriter(outputFile));
			classInfo.write(writer);
			// Closing here and nulling the reference keeps the finally block from closing twice.
			// On failure, the finally block closes quietly so the wrapped IOException is the one
			// that propagates.
			writer.close();
			writer = null;
		} catch (IOException ioe) {
			throw new WrappedException(ioe);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (IOException ioe) {
			}
		}
	}

	public boolean isNewFile() {
		return newFile;
	}

	public void setNewFile(boolean newFile) {
		this.newFile = newFile;
	}

	/**
	 * Utility method used for sample only main method
	 */
	static List getSampleData() {
		// Returns five records in a raw list: Name, PageLocation, Description, Table and Indirect.
		// Three are marked helper, and only Description carries a default value.
		List inputs = new ArrayList();

		InputData inputData = new InputData();
		inputData.name = "Name";
		inputData.prompt = "Name";
		inputData.base = "com.valvatia.core.Base.BuilderName";
		inputData.varName = "name";
		inputData.dataType = "String";
		inputData.helpText = "Enter your builder name.";
		inputs.add(inputData);

		inputData = new InputData();
		inputData.name = "PageLocation";
		inputData.prompt = "Location";
		inputData.base = "com.valvatia.core.WebAppBase.PageLocation";
		inputData.varName = "pageLocation";
		inputData.dataType = "Object";
		inputData.helpText = "Select the page location.";
		inputs.add(inputData);

		inputData = new InputData();
		inputData.name = "Description";
		inputData.prompt = "Description";
		inputData.base = "com.valvatia.core.Base.StringData";
		inputData.varName = "description";
		inputData.dataType = "String";
		inputData.helper = true;
		inputData.helpText = "Enter your description here.";
		inputData.defaultValue = "Some Sample text";
		inputs.add(inputData);

		inputData = new InputData();
		inputData.name = "Table";
		inputData.prompt = "Template Data";
		inputData.base = "com.valvatia.core.Base.Arguments";
		inputData.varName = "table";
		inputData.dataType = "IXml";
		inputData.helper = true;
		inputData.helpText = "Enter your table information name.";
		inputs.add(inputData);

		inputData = new InputData();
		inputData.name = "Indirect";
		inputData.prompt = "Sample Picker";
		inputData.base = "com.valvatia.core.Base.IndirectValue";
		inputData.varName = "indirect";
		inputData.dataType = "String";
		inputData.helper = true;
		inputData.helpText = "Select the indirect reference.";
		inputs.add(inputData);

		return inputs;
	}

	public ClassInfo getClassInfo() {
		return classInfo;
	}

	public File getOutputFile() {
		return outputFile;
	}
}
