package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 *
 * Adds a menu to a page at the given page location.
 *
 */
public class Menu extends BaseBuilderAPI
{
  //{{  Built-in Builder methods - Do Not Edit Between //{{ and //}}

  public String getName(){return builderInputs.getString(BuilderStaticValues.Name,null);}
  public void setName(String value){setStringInput(BuilderStaticValues.Name,value);}

  public Object getPageLocation(){return builderInputs.getObject(BuilderStaticValues.PageLocation,null);}
  public void setPageLocation(Object value){setObjectInput(BuilderStaticValues.PageLocation,value);}

  public String getMenuData(){return builderInputs.getString(BuilderStaticValues.MenuData,null);}
  public void setMenuData(String value){setStringInput(BuilderStaticValues.MenuData,value);}

  public String getMenuThemeFile(){return builderInputs.getString(BuilderStaticValues.MenuThemeFile,null);}
  public void setMenuThemeFile(String value){setStringInput(BuilderStaticValues.MenuThemeFile,value);}

  public String getMenuOrientation(){return builderInputs.getString(BuilderStaticValues.MenuOrientation,null);}
  public void setMenuOrientation(String value){setStringInput(BuilderStaticValues.MenuOrientation,value);}

  public String getMenuLeftPosition(){return builderInputs.getString(BuilderStaticValues.MenuLeftPosition,null);}
  public void setMenuLeftPosition(String value){setStringInput(BuilderStaticValues.MenuLeftPosition,value);}

  public String getMenuTopPosition(){return builderInputs.getString(BuilderStaticValues.MenuTopPosition,null);}
  public void setMenuTopPosition(String value){setStringInput(BuilderStaticValues.MenuTopPosition,value);}

  public interface BuilderStaticValues
  {
        static final String BuilderDefId = "com.valvatia.builders.webapp.MenuBuilder";
        
        static final String Name = "Name";
        static final String PageLocation = "PageLocation";
        static final String MenuData = "MenuData";
        static final String MenuThemeFile = "MenuThemeFile";
        static final String MenuOrientation = "MenuOrientation";
        static final String MOVAL_horizontal = "horizontal";
        static final String MOVAL_vertical = "vertical";
        static final String MenuLeftPosition = "MenuLeftPosition";
        static final String MenuTopPosition = "MenuTopPosition";        
  }

  public Menu(BuilderCall parent, GenContext genCtx) 
  {
    super(parent, genCtx,BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }

  //}} End of built-in Builder methods//}}

   //{{ User generated methods - Edits Allowed between //{{ and //}}


  public void initializeBuilderInputs( )
  {
  	setMenuThemeFile("StandardMenu_OnClick");
  	
  	setMenuOrientation(BuilderStaticValues.MOVAL_horizontal);
  	
  	setMenuLeftPosition("0");
  	
  	setMenuTopPosition("0");

  }
  
  //}} End of user generated methods //}}
}
