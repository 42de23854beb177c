package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 *
 * Specify which model actions should be allowed to be invoked from
 * an external program.
 *
 */
public class ModelActionAccess extends BaseBuilderAPI
{
  //{{  Built-in Builder methods - Do Not Edit Between //{{ and //}}

  public String getName(){return builderInputs.getString(BuilderStaticValues.Name,null);}
  public void setName(String value){setStringInput(BuilderStaticValues.Name,value);}

  public IXml getPublicActions(){return builderInputs.getXml(BuilderStaticValues.PublicActions,null);}
  public void setPublicActions(IXml value){setXmlInput(BuilderStaticValues.PublicActions,value);}

  public interface BuilderStaticValues
  {
        static final String BuilderDefId = "com.valvatia.builders.webapp.ModelActionAccessBuilder";
        
        static final String Name = "Name";
        static final String PublicActions = "PublicActions";
        static final String PAVAL_ActionName = "ActionName";        
  }

  public ModelActionAccess(BuilderCall parent, GenContext genCtx) 
  {
    super(parent, genCtx,BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }

  //}} End of built-in Builder methods//}}

   //{{ User generated methods - Edits Allowed between //{{ and //}}

  public void initializeBuilderInputs()
  {
  }

  //}} End of user generated methods //}}
}
