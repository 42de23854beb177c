package com.valvatia.builderutilities;

import com.valvatia.util.UnicodeEscapingWriter;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.util.ClassParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the base class for the BuilderClassGenerator.
 * It creates a ClassInfo object using the code specified
 * in the template and the code in the output file (if it exists).
 * It provides methods to save the ClassInfo object back to
 * the output file.
 * It also provides sample inputs for testing the generator.
 */
public class BaseBuilderClassGenerator {

	protected boolean newFile = true;
	protected ClassInfo classInfo = null;
	protected File outputFile = null;	
	
	public BaseBuilderClassGenerator(ClassInfo classInfo, File outputFile) {
		this.classInfo = classInfo;
		this.outputFile = outputFile;
	}
	
	/**
	 * This method loads either the data in the output file, or the data in the
	 * template file into our ClassInfo object. If the output file does not exist
	 * it will use the template, otherwise it will use the output file.
	 */
	public void readClassInfo(File templateFile, boolean forceTemplate) {

		try {
			String template = templateFile.getCanonicalPath();
			// The existing output file takes precedence over the template unless forceTemplate is
			// set. newFile turns false only in that case and is never set back to true here.
			if (outputFile.exists() && !forceTemplate) {
				template = outputFile.getCanonicalPath();
				newFile = false;
			}
			ClassParser.parseClass(classInfo, template);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WrappedException(e);
		}
	}
	
	public void writeClassInfo() {

		Writer writer = null;
		try {
			File parent = outputFile.getParentFile();
			// getParentFile is null for a bare file name, so directories are created only when a
			// parent path exists.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(outputFile);
			// The file is encoded as ASCII, and every character first passes through
			// UnicodeEscapingWriter.
			OutputStreamWriter osw = new OutputStreamWriter(fos, "ASCII");					
			writer = new BufferedWriter(new UnicodeEscapingWriter(osw));

			classInfo.write(writer);
			writer.close();
			writer = null;
		} catch (IOException e) {
			throw new WrappedException(e);
		} finally {
			try {
				// Closing the outer BufferedWriter flushes buffered text down the writer chain; after a
				// failed write, a failure while closing is ignored.
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e1) {
				// do nothing
			}
		}
	}

	/*
	 * Sample inputs used to test the generator code.
	 */ 
	static List<InputData> getSampleData() {
		
		// These cover the String, Object and IXml types. The last three are helper inputs, and
		// Indirect's base contains "Indirect", so it exercises the indirect-reference branch of
		// addMakeHelperMethod.
		List<InputData> inputs = new ArrayList<InputData>();
		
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
	
	public boolean isNewFile() {
		return newFile;
	}

	public void setNewFile(boolean newFile) {
		this.newFile = newFile;
	}

	public ClassInfo getClassInfo() {
		return classInfo;
	}

	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * Describes one builder input. profileType defaults to "None", and inputs start visible and
	 * callable.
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
		 * Equality is by name only, and an input also equals a String holding its name. An input
		 * with a null name equals only itself.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (name != null && obj instanceof InputData)
				return name.equals(((InputData) obj).name);
			if (name != null && obj instanceof String)
				return name.equals(obj);
			return false;
		}
		
		public String toString() {
			return name;
		}
		
	}

}
