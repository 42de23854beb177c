package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 *
 * Calls a method by name with up to five arguments.
 *
 */
public class MethodCall extends BaseBuilderAPI
{
  //{{  Built-in Builder methods - Do Not Edit Between //{{ and //}}

  public String getName(){return builderInputs.getString(BuilderStaticValues.Name,null);}
  public void setName(String value){setStringInput(BuilderStaticValues.Name,value);}

  public String getMethodName(){return builderInputs.getString(BuilderStaticValues.MethodName,null);}
  public void setMethodName(String value){setStringInput(BuilderStaticValues.MethodName,value);}

  public boolean getPublic(){return builderInputs.getBoolean(BuilderStaticValues.Public,false);}
  public void setPublic(boolean value){setBooleanInput(BuilderStaticValues.Public,value);}

  public String getArgumentSource1(){return builderInputs.getString(BuilderStaticValues.ArgumentSource1,null);}
  public void setArgumentSource1(String value){setStringInput(BuilderStaticValues.ArgumentSource1,value);}

  public String getArgumentSource2(){return builderInputs.getString(BuilderStaticValues.ArgumentSource2,null);}
  public void setArgumentSource2(String value){setStringInput(BuilderStaticValues.ArgumentSource2,value);}

  public String getArgumentSource3(){return builderInputs.getString(BuilderStaticValues.ArgumentSource3,null);}
  public void setArgumentSource3(String value){setStringInput(BuilderStaticValues.ArgumentSource3,value);}

  public String getArgumentSource4(){return builderInputs.getString(BuilderStaticValues.ArgumentSource4,null);}
  public void setArgumentSource4(String value){setStringInput(BuilderStaticValues.ArgumentSource4,value);}

  public String getArgumentSource5(){return builderInputs.getString(BuilderStaticValues.ArgumentSource5,null);}
  public void setArgumentSource5(String value){setStringInput(BuilderStaticValues.ArgumentSource5,value);}

  public String getArgumentType1(){return builderInputs.getString(BuilderStaticValues.ArgumentType1,null);}
  public void setArgumentType1(String value){setStringInput(BuilderStaticValues.ArgumentType1,value);}

  public String getArgumentType2(){return builderInputs.getString(BuilderStaticValues.ArgumentType2,null);}
  public void setArgumentType2(String value){setStringInput(BuilderStaticValues.ArgumentType2,value);}

  public String getArgumentType3(){return builderInputs.getString(BuilderStaticValues.ArgumentType3,null);}
  public void setArgumentType3(String value){setStringInput(BuilderStaticValues.ArgumentType3,value);}

  public String getArgumentType4(){return builderInputs.getString(BuilderStaticValues.ArgumentType4,null);}
  public void setArgumentType4(String value){setStringInput(BuilderStaticValues.ArgumentType4,value);}

  public String getArgumentType5(){return builderInputs.getString(BuilderStaticValues.ArgumentType5,null);}
  public void setArgumentType5(String value){setStringInput(BuilderStaticValues.ArgumentType5,value);}

  public boolean getRenameExisting(){return builderInputs.getBoolean(BuilderStaticValues.RenameExisting,false);}
  public void setRenameExisting(boolean value){setBooleanInput(BuilderStaticValues.RenameExisting,value);}

  public interface BuilderStaticValues
  {
        static final String BuilderDefId = "com.valvatia.builders.webapp.MethodCallBuilder";
        
        static final String Name = "Name";
        static final String MethodName = "MethodName";
        static final String Public = "Public";
        static final String _ArgMismatch = "_ArgMismatch";
        static final String ArgumentSource1 = "ArgumentSource1";
        static final String ArgumentSource2 = "ArgumentSource2";
        static final String ArgumentSource3 = "ArgumentSource3";
        static final String ArgumentSource4 = "ArgumentSource4";
        static final String ArgumentSource5 = "ArgumentSource5";
        static final String ArgumentType1 = "ArgumentType1";
        static final String ArgumentType2 = "ArgumentType2";
        static final String ArgumentType3 = "ArgumentType3";
        static final String ArgumentType4 = "ArgumentType4";
        static final String ArgumentType5 = "ArgumentType5";
        static final String RenameExisting = "RenameExisting";        
  }

  public MethodCall(BuilderCall parent, GenContext genCtx) 
  {
    super(parent, genCtx,BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }

  //}} End of built-in Builder methods//}}

   //{{ User generated methods - Edits Allowed between //{{ and //}}

  public void initializeBuilderInputs()
  {
  	
//  	initialize default values here
  	setRenameExisting(false);
  }

  //}} End of user generated methods //}}
}
