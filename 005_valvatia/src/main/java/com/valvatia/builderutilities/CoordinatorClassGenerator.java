/*
 * Turns a coordinator class read from a template into generated code driven by a list of inputs.
 * addCoordinatorDefCode gives a static InputDefinitions inner class one generated
 * DynamicBuilderInputDefinition member per input. addCoordinatorDefInitCode builds a marked code
 * block that assigns each of those members and splices it into the initializeInputs body in place
 * of a placeholder comment. Both work on the shared classInfo, so the template must be read into
 * it before either is called.
 */
package com.valvatia.builderutilities;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.Member;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.structures.ClassInfoImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * This class manages the editing and creation of a Coordinator class.
 * 
 */
public class CoordinatorClassGenerator extends BaseBuilderClassGenerator {
  /**
   * The same text appears in the begin marker of the generated block and inside the placeholder
   * that the block replaces.
   */
  public static final String COORDINATOR_DEF_INIT_CODE = "CoordinatorDefInitCode";


  public CoordinatorClassGenerator(ClassInfo classInfo, File outputFile) {
    super(classInfo, outputFile);
  }

  /**
   * Add the coordinator definition elements.
   * @param inputs The inputs.
   */
  public void addCoordinatorDefCode(List inputs) {
    Iterator it = inputs.iterator();
    // An existing inner class is reused, and "static" is set only when the class is created here.
    ClassInfo innerClass = classInfo.getInnerClass("InputDefinitions");
    if (innerClass == null) {
      innerClass = classInfo.addInnerClass("InputDefinitions");
      innerClass.setModifier("static");
    }

    while (it.hasNext()) {
      InputData inputData = (InputData) it.next();
      Member member = innerClass.addMember(inputData.varName, "DynamicBuilderInputDefinition", "");
      member.setGenerated(true);
    }

  }
  
  /**
   * Generate the Coordiantor Definition initialize code based on the inputs.
   */ 
  public void addCoordinatorDefInitCode(List inputs) {
    // Each input adds one line indented by eight spaces and ending in CRLF. For varName "color"
    // and name "Color" that line is "defs.color = context.findInputDefinition(Constants.Color);".
    StringBuffer buff = new StringBuffer();
    buff.append("/*##GENERATED_BODY_BEGIN#");
    buff.append(COORDINATOR_DEF_INIT_CODE);
    buff.append("#*/");
    buff.append("\r\n");
    buff.append("        ");
    buff.append("// Generated code to initialize all the input definitions\r\n");
    Iterator it = inputs.iterator();
    while (it.hasNext()) {
      InputData inputData = (InputData) it.next();
      buff.append("        defs.");
      buff.append(inputData.varName);
      buff.append(" = context.findInputDefinition(Constants." + inputData.name + ");\r\n");
    }
    buff.append("        ");
    buff.append("/*##GENERATED_BODY_END*/");

    // Without an initializeInputs method or a body, the method returns and the built block is
    // dropped.
    Method method = classInfo.getMethod("initializeInputs");
    if (method == null)
      return;
    String body = method.getBody();
    if (body == null)
      return;
    body = StringUtil.replace(body, "/*##GENERATED_PLACEHOLDER#CoordinatorDefInitCode#*/", buff.toString());
    method.setBody(body);
  }

  
  //  Used for testing.
  public static void main(String[] args) {
    List inputs = getSampleData();
    String templateFileName = "C:\\bwst5\\WEB-INF\\work\\source\\com\\bowstreet\\builders\\webapp\\JunkCoordinator.java";
    String outputDirectory = "C:\\snapviews\\sample_view_dev\\factory\\Source";
    String className = "com.valvatia.builders.webapp.TomCoordinator";
    try {
      ClassInfo classInfo = new ClassInfoImpl();
      String javaFileName = className.replace('.', File.separatorChar) + ".java";
      File outputFile = new File(outputDirectory, javaFileName);
      CoordinatorClassGenerator coordinatorClassGenerator = new CoordinatorClassGenerator(classInfo, outputFile);
      // Runs first so classInfo holds the template's initializeInputs body before the placeholder
      // is replaced.
      coordinatorClassGenerator.readClassInfo(new File(templateFileName), false);
      classInfo.setClassName(className);
      classInfo.addImport("com.valvatia.builders.webapp.TomBuilder.Constants");
      coordinatorClassGenerator.addCoordinatorDefCode(inputs);

      coordinatorClassGenerator.addCoordinatorDefInitCode(inputs);

      System.out.println("ClassInfo \n" + classInfo);
      Writer writer = new FileWriter(outputFile);
      writer.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
