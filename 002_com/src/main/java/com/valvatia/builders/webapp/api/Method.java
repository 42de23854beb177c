package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 *
 * Creates a new method.
 *
 */
public class Method extends BaseBuilderAPI
{
  //{{  Built-in Builder methods - Do Not Edit Between //{{ and //}}

  public String getName(){return builderInputs.getString(BuilderStaticValues.Name,null);}
  public void setName(String value){setStringInput(BuilderStaticValues.Name,value);}

  public IXml getArguments(){return builderInputs.getXml(BuilderStaticValues.Arguments,null);}
  public void setArguments(IXml value){setXmlInput(BuilderStaticValues.Arguments,value);}

  public String getReturnType(){return builderInputs.getString(BuilderStaticValues.ReturnType,null);}
  public void setReturnType(String value){setStringInput(BuilderStaticValues.ReturnType,value);}

  public String getXMLType(){return builderInputs.getString(BuilderStaticValues.XMLType,null);}
  public void setXMLType(String value){setStringInput(BuilderStaticValues.XMLType,value);}

  public String getBody(){return builderInputs.getString(BuilderStaticValues.Body,null);}
  public void setBody(String value){setStringInput(BuilderStaticValues.Body,value);}

  public boolean getPublic(){return builderInputs.getBoolean(BuilderStaticValues.Public,false);}
  public void setPublic(boolean value){setBooleanInput(BuilderStaticValues.Public,value);}

  public IXml getImports(){return builderInputs.getXml(BuilderStaticValues.Imports,null);}
  public void setImports(IXml value){setXmlInput(BuilderStaticValues.Imports,value);}

  public boolean getRenameExisting(){return builderInputs.getBoolean(BuilderStaticValues.RenameExisting,false);}
  public void setRenameExisting(boolean value){setBooleanInput(BuilderStaticValues.RenameExisting,value);}

  public String getTargetPhase(){return builderInputs.getString(BuilderStaticValues.TargetPhase,null);}
  public void setTargetPhase(String value){setStringInput(BuilderStaticValues.TargetPhase,value);}

  public interface BuilderStaticValues
  {
        static final String BuilderDefId = "com.valvatia.builders.webapp.MethodBuilder";
        
        static final String Name = "Name";
        static final String Arguments = "Arguments";
        static final String ArgumentsVAL_Name = "Name";
        static final String ArgumentsVAL_Type = "Type";
        static final String ArgumentsVAL_Type_String = "String";
        static final String ArgumentsVAL_Type_IXml = "IXml";
        static final String ArgumentsVAL_Type_Object = "Object";
        static final String ArgumentsVAL_Type_boolean = "boolean";
        static final String ArgumentsVAL_Type_byte = "byte";
        static final String ArgumentsVAL_Type_char = "char";
        static final String ArgumentsVAL_Type_double = "double";
        static final String ArgumentsVAL_Type_float = "float";
        static final String ArgumentsVAL_Type_int = "int";
        static final String ArgumentsVAL_Type_long = "long";
        static final String ArgumentsVAL_Type_short = "short";
        static final String ReturnType = "ReturnType";
        static final String RTVAL_void = "void";
        static final String RTVAL_String = "String";
        static final String RTVAL_IXml = "IXml";
        static final String RTVAL_Object = "Object";
        static final String RTVAL_boolean = "boolean";
        static final String RTVAL_byte = "byte";
        static final String RTVAL_char = "char";
        static final String RTVAL_double = "double";
        static final String RTVAL_float = "float";
        static final String RTVAL_int = "int";
        static final String RTVAL_long = "long";
        static final String RTVAL_short = "short";
        static final String XMLType = "XMLType";
        static final String Body = "Body";
        static final String Public = "Public";
        static final String Imports = "Imports";
        static final String RenameExisting = "RenameExisting";
        static final String TargetPhase = "TargetPhase";
        static final String TPVAL_Construction = "Construction";
        static final String TPVAL_PostConstruction = "PostConstruction";
        static final String TPVAL_Modification = "Modification";
        static final String TPVAL_Validation = "Validation";
        static final String TPVAL_Process = "Process";
        static final String TPVAL_Externalize = "Externalize";        
  }

  public Method(BuilderCall parent, GenContext genCtx) 
  {
    super(parent, genCtx,BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }

  //}} End of built-in Builder methods//}}

   //{{ User generated methods - Edits Allowed between //{{ and //}}

public void initializeBuilderInputs()
{
	setReturnType(BuilderStaticValues.RTVAL_void);
	
	setBody(
		"{\n" +
		"/* Simple Code Samples - See help for further info\n" +
		"Get a string variable value,\n" +
		"String value = webAppAccess.getVariables().getString(\"MyVariable\");\n\n" +
		"Set a string variable value,\n" +
		"webAppAccess.getVariables().setString(\"MyVariable\", \"Value\");\n\n" +
		"Call a method,\n" +
		"webAppAccess.callMethod(\"MethodName\", arg1, arg2);\n\n" +
		"Execute service calls,\n" +
		"webAppAccess.callMethod(\"ServiceCallName.invoke\");\n\n" +
		"Process page inputs,\n" +
		"webAppAccess.getRequestInputs().getInputValue(\"InputName\");\n\n" +
		"Display a page,\n" +
		"webAppAccess.processPage(\"PageName\");\n" +
		"*/\n" +		
		"}"
	);
	
	setRenameExisting(false);
	
	setTargetPhase(BuilderStaticValues.TPVAL_Construction);	
}

  //}} End of user generated methods //}}
}
