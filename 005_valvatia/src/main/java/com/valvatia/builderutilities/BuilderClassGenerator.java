package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.structures.ClassInfoImpl;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * This class parses a java class for a particular builder
 * and fills in sections of generated code.
 */
public class BuilderClassGenerator extends BaseBuilderClassGenerator {

	public static final String INPUT_ACCESSOR_CODE = "InputAccessorCode";

	public BuilderClassGenerator(ClassInfo classInfo, File outputFile) {
		super(classInfo, outputFile);
	}

	/**
	 * This method generates the "public static final String" members to define
	 * the names of all the builder inputs. The class used to define these is 
	 * called "Constants" which is defined as an inner class. If it doesn't 
	 * exist it is created as public interface.
	 * 
	 * @param inputs A list of InputData objects defining all the inputs.
	 */
	public void addBuilderInputNames(List inputs) {

		// An existing Constants class is reused, and a new one is made a static public interface.
		// Each input adds a String constant whose value is its own name, e.g. Table = "Table".
		ClassInfo innerClass = classInfo.getInnerClass("Constants");
		if (innerClass == null) {
			innerClass = classInfo.addInnerClass("Constants");
			innerClass.setInterface(true);
			innerClass.setModifier("static public");
		}
		
		Iterator names = inputs.iterator();
		while (names.hasNext()) {
			InputData inputData = (InputData) names.next();
			Member member = innerClass.addMember(inputData.name, "String", "public static final",
				"\""+inputData.name + "\"");
			member.setGenerated(true);
		}
	}

	/**
	 * Fills in the code that retrieves all the inputs into local variables.
	 * 
	 * @param inputs A list of InputData objects defining all the inputs.
	 */
	public void addBuilderInputAccessorCode(List inputs) {

		// The block is wrapped in GENERATED_BODY_BEGIN/END markers tagged InputAccessorCode and
		// replaces the matching placeholder in doBuilderCall. Without doBuilderCall or its body
		// nothing changes.
		StringBuffer buff = new StringBuffer();
		buff.append("/*##GENERATED_BODY_BEGIN#");
		buff.append(INPUT_ACCESSOR_CODE);
		buff.append("#*/");
		buff.append("\r\n");
		buff.append("        ");
		buff.append("// Generated code to get all the builder inputs\r\n"); 

		Iterator names = inputs.iterator();
		while (names.hasNext()) {
			InputData inputData = (InputData) names.next();
			// PageLocation gets no local variable, and data types other than these four emit no
			// line. For example, Table of type IXml yields "IXml table =
			// builderInputs.getXml(Constants.Table, null);".
			if (inputData.name.equals("PageLocation")) {
				continue;
			}
			if (inputData.dataType.equals("String")) {
				buff.append("        String "+inputData.varName);
				buff.append(" = builderInputs.getString(");
				buff.append("Constants."+inputData.name+", null);\r\n");
			} else if (inputData.dataType.equals("Boolean")) {
				buff.append("        boolean "+inputData.varName);
				buff.append(" = builderInputs.getBoolean(");
				buff.append("Constants."+inputData.name+", false);\r\n");
			} else if (inputData.dataType.equals("Object")) {
				buff.append("        Object "+inputData.varName);
				buff.append(" = builderInputs.getObject(");
				buff.append("Constants."+inputData.name+", null);\r\n");
			} else if (inputData.dataType.equals("IXml")) {
				buff.append("        IXml "+inputData.varName);
				buff.append(" = builderInputs.getXml(");
				buff.append("Constants."+inputData.name+", null);\r\n");
			}
		}

		buff.append("        ");
		buff.append("/*##GENERATED_BODY_END*/");

		Method method = classInfo.getMethod("doBuilderCall");
		if (method != null) {
			String body = method.getBody();
			if (body != null) {
				// Replace the placeholder with the generated code
				body = StringUtil.replace(body, 
					"/*##GENERATED_PLACEHOLDER#"+INPUT_ACCESSOR_CODE+"#*/", buff.toString());
				method.setBody(body);
			}
		}
	}

	public void addMakeHelperCall() {

		Method method = classInfo.getMethod("doBuilderCall");
		if (method != null) {
			String body = method.getBody();
			if (body != null) {
				// The call is added only once, when the body has no "makeHelper(" text. A trailing
				// brace is stripped and re-appended after the call, and one is appended even if
				// the body had none.
				int index = body.indexOf("makeHelper(");
				if (index == -1) {
					body = body.trim();
					if (body.endsWith("}")) {
						body = body.substring(0, body.length()-1);
					}
					body = StringUtil.strcat(body, 
						"    makeHelper(builderInputs, webApp);\r\n"+
						"}");
					method.setBody(body);
				}
			}
		}
	}
	
	public void addModelBasedMembers(String modelName, String profileSetName) {
		
		Member member = classInfo.addMember("MODEL_NAME", "String",
			"public final static", "\""+modelName+"\"");
		member.setGenerated(true);

		// Dots become underscores and one more underscore is appended, e.g. profile set "a.b"
		// gives INPUT_PREFIX "a_b_".
		String prefix = StringUtil.replace(profileSetName, ".", "_");
		member = classInfo.addMember("INPUT_PREFIX", "String",
			"public static", "\""+prefix+"_\"");
		member.setGenerated(true);
		member.setComment("// This is the profile name, followed by underscore, used as prefix for all the profiled inputs");
	}

	/**
	 * Adds a makeHelper method to the builder that creates the BuilderHelper.
	 * @param inputs A list of InputData objects defining all the inputs.
	 * @param helperClassName The fully qualified class name for the BuilderHelper java file.
	 */
	public void addMakeHelperMethod(List inputs, String helperClassName) {

		StringBuffer buff = new StringBuffer();
		buff.append("{\r\n");
		buff.append("        // Get the builder name and use it as the helper LJO name.\r\n");
		// The generated code falls back to the name builderHelper when the Name input has no
		// value.
		buff.append("        String helperName = builderInputs.getString(\"Name\", null);\r\n");
		buff.append("        if (helperName == null)\r\n");
		buff.append("            helperName = \"builderHelper\";\r\n");
		buff.append("        // BuilderHelperUtil is used to create the helper LJO with\r\n");
		buff.append("        // support for properties and indirect references.\r\n");
		buff.append("        // The helper class must extend BuilderHelper.\r\n");
		buff.append("        // See Javadoc for BuilderHelperUtil and BuilderHelper for more information.\r\n");
		buff.append("        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName,\r\n");
		buff.append("                    \"");
		buff.append(helperClassName);
		buff.append("\", builderInputs);\r\n");
		buff.append("\r\n        // Generated code that makes builder inputs and indirect references available in helper class\r\n");
		
		Iterator names = inputs.iterator();
		while (names.hasNext()) {
			InputData inputData = (InputData) names.next();
			// Only named, typed inputs flagged as helper are passed to the helper.
			if (inputData.name == null || inputData.dataType == null || inputData.helper == false) {
				continue;
			}
			// indexOf > 0 requires "Indirect" after the first character, as in
			// com.valvatia.core.Base.IndirectValue. A base starting with it is treated as a plain
			// property.
			if (inputData.base.indexOf("Indirect") > 0) {
				buff.append("        util.addIndirectReference(Constants."+inputData.name+
					", \""+inputData.dataType+"\");\r\n");
			} else {
				buff.append("        util.setHelperProperty(Constants."+inputData.name+");\r\n");
			}
		}
		buff.append("    }");

		// The arguments builderInputs and webApp match, in order, the call that addMakeHelperCall
		// inserts.
		Method method = classInfo.addMethod("makeHelper");
		method.addArgument("builderInputs", "BuilderInputs");
		method.addArgument("webApp", "WebApp");
		method.setModifier("private");
		method.setGenerated(true);
		method.setBody(buff.toString());
	}

	public static void main(String [] args) {

		List inputs = getSampleData();

		String templateFileName = "C:\\snapviews\\jdoe_view_new_dev\\factory\\J2EERoot\\WEB-INF\\factory\\java_templates\\builder_creation\\webappbuilder_template.java";
		String outputDirectory = "C:\\snapviews\\jdoe_view_new_dev\\factory\\Source";
		String className = "com.valvatia.builders.webapp.TomBuilder";

		try {
			ClassInfo classInfo = new ClassInfoImpl();
			String javaFileName = className.replace('.', File.separatorChar) + ".java";
			File outputFile = new File(outputDirectory, javaFileName);
			BuilderClassGenerator builderClassGenerator =
				new BuilderClassGenerator(classInfo, outputFile);
			// With forceTemplate false, an existing output file is parsed instead of the template.
			// Its placeholder may already be replaced, and then no accessor code is inserted.
			builderClassGenerator.readClassInfo(new File(templateFileName), false);
			classInfo.setClassName(className); 
			builderClassGenerator.addBuilderInputNames(inputs);
			builderClassGenerator.addBuilderInputAccessorCode(inputs);
			builderClassGenerator.addMakeHelperMethod(inputs, "com.valvatia.builders.webapp.TomHelper");
			builderClassGenerator.addMakeHelperCall();
			System.out.println("ClassInfo \n"+classInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
