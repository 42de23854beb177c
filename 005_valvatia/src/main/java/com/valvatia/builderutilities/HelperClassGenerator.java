package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.structures.ClassInfoImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Generates helper classes for builders.
 */
public class HelperClassGenerator extends BaseBuilderClassGenerator{
    /** Name of the generated block that reads the builder properties */
	public static final String PROPERTY_ACCESSOR_CODE = "PropertyAccessorCode";
	
	/**
	 * Constructor for use with an existing ClassInfo
	 * @param classInfo The class info 
	 * @param outputFile The file the class output will be
	 * written to.
	 */
	public HelperClassGenerator(ClassInfo classInfo, File outputFile){
		super(classInfo, outputFile);
	}
	
	/**
	 * Replaces the property accessor placeholder in every method body with code
	 * that reads the properties, either directly or indirectly
	 * @param inputs List of input definitions
	 */
	public void addPropertyAccessorCode(List inputs){
		// Builds one block between GENERATED_BODY_BEGIN and GENERATED_BODY_END markers named by
		// PROPERTY_ACCESSOR_CODE. Lines end in CRLF and are indented eight spaces to sit inside a
		// method body.
		StringBuffer buff = new StringBuffer();
		buff.append("/*##GENERATED_BODY_BEGIN#");
		buff.append(PROPERTY_ACCESSOR_CODE);
		buff.append("#*/");
		buff.append("\r\n");
		buff.append("        ");
		buff.append("// Generated code for accessing properties and indirect values\r\n");
		
		for (Iterator names = inputs.iterator();names.hasNext();){
			InputData inputData = (InputData)names.next();
			// Inputs with no name, no data type, or not marked helper add no line to the block.
			if (inputData.name == null || inputData.dataType == null || !inputData.helper)
				continue;

			// Bases containing "Indirect" after the first character read through getIndirectValue,
			// and all others through getProperty. For dataType String, varName foo and name FOO
			// this emits "String foo = (String)getIndirectValue(webAppAccess, Constants.FOO);".
			if (inputData.base.indexOf("Indirect") > 0){
				buff.append("        " + inputData.dataType +" " + inputData.varName);
				buff.append(" = ("+ inputData.dataType + ")");
				buff.append("getIndirectValue(webAppAccess, ");
				buff.append("Constants." + inputData.name + ");\r\n");
			}else{
				buff.append("        " + inputData.dataType +" " + inputData.varName);
				buff.append(" = ("+ inputData.dataType + ")");
				buff.append("getProperty(webAppAccess, ");
				buff.append("Constants." + inputData.name + ");\r\n");
			}
		}
		buff.append("        ");
		buff.append("/*##GENERATED_BODY_END*/");
		
		// Every method whose body has the placeholder gets the same block. Methods with a null
		// body are left untouched.
		for (Iterator methods = classInfo.getMethods();methods.hasNext();){
			Method method = (Method)methods.next();
			String body = method.getBody();
			if (body != null){
				body = StringUtil.replace(body,
						"/*##GENERATED_PLACEHOLDER#" + PROPERTY_ACCESSOR_CODE + "#*/",
						buff.toString());
				method.setBody(body);
			}
		}
		
	}
	
	/**
	 * Main method. Used for debugging
	 * @param args Not used.
	 */
	public static void main(String[] args) {
		List inputs = getSampleData();
		String templateFileName = "C:\\snapviews\\jdoe_view_new_dev\\factory\\samples\\builderconstruction\\BuilderSkeleton\\J2EERoot\\WEB-INF\\factory\\method_templates\\builder_helper_template.java";
		String outputDirectory = "C:\\snapviews\\jdoe_view_new_dev\\factory\\Source";

		String className = "com.valvatia.builders.webapp.TomHelper";
		try{
			ClassInfo classInfo = new ClassInfoImpl();
			String javaFileName = className.replace('.',File.separatorChar) + ".java";
			File outputFile = new File(outputDirectory,javaFileName);
		
			HelperClassGenerator helperClassGenerator = new HelperClassGenerator(classInfo, outputFile);
			helperClassGenerator.readClassInfo(new File(templateFileName),false);
			classInfo.setClassName(className);
			// The generated lines refer to Constants.<name>, so the helper needs this import to
			// compile.
			classInfo.addImport("com.valvatia.builders.webapp.TomBuilder.Constants");
			helperClassGenerator.addPropertyAccessorCode(inputs);
			
			System.out.println("ClassInfo \n" + classInfo);
			
			Writer writer = new FileWriter(outputFile);
			classInfo.write(writer);
			writer.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


}
