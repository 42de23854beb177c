package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.util.MethodInfoHelper;

//Begin Coordinator Definition
public class BreadcrumbsCoordinator extends WebAppBaseCoordinator implements BuilderWidgetEventListener
{

  /**
   * These fields are filled once in initializeInputs and stay null until then, or whenever a
   * lookup finds nothing.
   */
  public static class InputDefinitions
  {
    //basic info needed to find our webapp object when the Coordinator opens
    DynamicBuilderInputDefinition Name;
    //level info needed to define the levels of the breadcrumbs
    DynamicBuilderInputDefinition Breadcrumbs;
    DynamicBuilderInputDefinition TagOnPages;
    DynamicBuilderInputDefinition LevelDefinitionSource;
    DynamicBuilderInputDefinition BreadcrumbsSeparator;
    DynamicBuilderInputDefinition BreadcrumbsPrefixText;
    //display info 
    DynamicBuilderInputDefinition BaseHTMLPage;
    DynamicBuilderInputDefinition BreadcrumbsStylesheet;
    DynamicBuilderInputDefinition StyleClass;
    DynamicBuilderInputDefinition SeparatorStyleClass;
    DynamicBuilderInputDefinition TitleTextStyleClass;
    //current level info
    DynamicBuilderInputDefinition CurrentLevelSelection;
    DynamicBuilderInputDefinition CurrentLevelReference;
    DynamicBuilderInputDefinition BreadcrumbXMLData;
    DynamicBuilderInputDefinition LevelID;
    DynamicBuilderInputDefinition LevelText;
    DynamicBuilderInputDefinition CurrentLevel;
    DynamicBuilderInputDefinition CurrentLevelValue;
    //Link info
    DynamicBuilderInputDefinition BreadcrumbsLinkAction;
    DynamicBuilderInputDefinition InputMappings;
    DynamicBuilderInputDefinition LocationForBreadcrumbs;
    DynamicBuilderInputDefinition AutomaticReferences;
    DynamicBuilderInputDefinition AutomaticInstructions1;
    DynamicBuilderInputDefinition AutomaticInstructions2;
    DynamicBuilderInputDefinition AutomaticInstructions3;
    DynamicBuilderInputDefinition NotAutomaticInstructions;
    DynamicBuilderInputDefinition PagesParticipating;
    DynamicBuilderInputDefinition DataProvider;
    DynamicBuilderInputDefinition UseEmptyConstructor;
  }
  
  InputDefinitions myDefs = new InputDefinitions();

  /*
  * return a string to cause an error dialog to be presented
  * and the new builder is not opened. The return string is
  * the error message to be displayed.
  */

  public String initializeInputs(boolean isNewBuilderCall)
  {
    myDefs.Name = context.findInputDefinition("Name");
    myDefs.TagOnPages = context.findInputDefinition("TagOnPages");
    //level info needed to define the levels of the breadcrumbs
    myDefs.Breadcrumbs = context.findInputDefinition("Breadcrumbs");
    myDefs.LevelDefinitionSource = context.findInputDefinition("LevelDefinitionSource");
    myDefs.BreadcrumbsSeparator = context.findInputDefinition("BreadcrumbsSeparator");
    myDefs.BreadcrumbsPrefixText = context.findInputDefinition("BreadcrumbsPrefixText");
    //display info 
    myDefs.BaseHTMLPage = context.findInputDefinition("BaseHTMLPage");
    myDefs.BreadcrumbsStylesheet = context.findInputDefinition("BreadcrumbsStylesheet");
    myDefs.StyleClass = context.findInputDefinition("StyleClass");
    myDefs.SeparatorStyleClass = context.findInputDefinition("SeparatorStyleClass");
    myDefs.TitleTextStyleClass = context.findInputDefinition("TitleTextStyleClass");
    //current level info
    myDefs.CurrentLevelSelection = context.findInputDefinition("CurrentLevelSelection");
    myDefs.CurrentLevelReference = context.findInputDefinition("CurrentLevelReference");
    myDefs.CurrentLevel = context.findInputDefinition("CurrentLevel");
    myDefs.CurrentLevelValue = context.findInputDefinition("CurrentLevelValue");
    //link info
    myDefs.BreadcrumbsLinkAction = context.findInputDefinition("BreadcrumbsLinkAction");
    myDefs.InputMappings = context.findInputDefinition("InputMappings");
    myDefs.LocationForBreadcrumbs = context.findInputDefinition("LocationForBreadcrumbs");
    myDefs.AutomaticReferences = context.findInputDefinition("AutomaticReferences");
    myDefs.AutomaticInstructions1 = context.findInputDefinition("AutomaticInstructions1");
    myDefs.AutomaticInstructions2 = context.findInputDefinition("AutomaticInstructions2");
    myDefs.AutomaticInstructions3 = context.findInputDefinition("AutomaticInstructions3");
    myDefs.NotAutomaticInstructions = context.findInputDefinition("NotAutomaticInstructions");
    myDefs.PagesParticipating = context.findInputDefinition("PagesParticipating");
    //advanced settings
    myDefs.DataProvider = context.findInputDefinition("DataProvider");
    myDefs.UseEmptyConstructor = context.findInputDefinition("UseEmptyConstructor");
    if (myDefs.Breadcrumbs != null)
    {
      // This coordinator is passed to the Breadcrumbs input as its builderWidgetEventListener.
      myDefs.Breadcrumbs.setArgument("builderWidgetEventListener", this);
    }

    //display the correct inputs
    setVisibilityForCurrentLevelSelection();
    setVisibilityForLevelDefinitionSource();
    setVisibilityForCurrentLevelDetermination();
    setChoices();  //instruct UI to recompute choices aka list data arguments
    setAutomaticFields();
    advancedFieldVisibility();
    return null;
  }


private void advancedFieldVisibility()
{
  //hide the empty-constructor checkbox unless a data provider is set
  if (myDefs.DataProvider != null)
  {
    String meth = myDefs.DataProvider.getString();
    // Only DataProvider is null-checked, so UseEmptyConstructor must exist whenever DataProvider
    // does. A null or empty provider hides the checkbox.
    if (meth == null || meth.length() == 0)
      myDefs.UseEmptyConstructor.setVisible(false);
    else
      myDefs.UseEmptyConstructor.setVisible(true);

  }
}

private void setAutomaticFields()
{
  // When AutomaticReferences exists, the three instruction inputs, NotAutomaticInstructions and
  // PagesParticipating must exist too. On shows the automatic instructions and pages list and
  // hides the manual text; off does the reverse.
  if (myDefs.AutomaticReferences != null)
  {
    boolean b = myDefs.AutomaticReferences.getBoolean();
    myDefs.AutomaticInstructions1.setVisible(b);
    myDefs.AutomaticInstructions2.setVisible(b);
    myDefs.AutomaticInstructions3.setVisible(b);
    myDefs.NotAutomaticInstructions.setVisible(!b);
    myDefs.PagesParticipating.setVisible(b);
  }
}

  public static PageReference getPageReference(Page page)
  {
    PageReference result = null;
    // Returns null for a null page or one that is not a PageImpl.
    if (page != null && page instanceof PageImpl)
    {
      // The cast through Object compiles whatever type getPageReference is declared to return. A
      // value that is not a PageReference still throws ClassCastException at run time.
      result = (PageReference) ((PageImpl) page).getPageReference();
    }

    return result;
  }

  /*
   * get the page reference
   *
   */
  public PageReference getPageReference(String pageName)
  {
    // An unknown page name gives a null page, so the result is null.
    Page page = getWebApp().getPage(pageName);
    return getPageReference(page);
  }

  private void setChoices()
  {
    // TagOnPages must be non-null here; its "page" argument is set to "AllPages".
    myDefs.TagOnPages.setArgument("page", "AllPages");
  }

  /*
  * return true if a change in the input value has been processed
  * for any derived changes. Return false if there were no changes
  * propagated by the coordinator.
  */
  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    // The base class sees every change first. The result is true if either the base class or a
    // branch below handled the change.
    boolean result = super.processInputChange(changed);
    if (changed == myDefs.LevelDefinitionSource)
    {
      setVisibilityForLevelDefinitionSource();
      result = true;
    }
    else if (changed == myDefs.CurrentLevel)
    {
      setVisibilityForCurrentLevelDetermination();
      result = true;
    }
    else if (changed == myDefs.CurrentLevelSelection)
    {
      setVisibilityForCurrentLevelSelection();
      result = true;
    }  
    else if (changed == myDefs.BreadcrumbsLinkAction)
    {
      handleActionChange();
      result = true;
    }
    else if (changed == myDefs.AutomaticReferences)
    {
      setAutomaticFields();
      result = true;
    }
    else if (changed == myDefs.DataProvider)
    {
      advancedFieldVisibility();
      result = true;
    }
    return result;
   }
  
  //Add input mappings for any method arguments that do not have one yet.
    //
    protected boolean handleActionChange()
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition("BreadcrumbsLinkAction");
      if (def == null)
        return false;
      String actionName = def.getString();

      // A missing input or blank action name reports that nothing was handled.
      if (actionName == null || actionName.length() < 1)
        return false;

      String types[] = null;
      int nArgs = 0;
      try
      {
        types = getMethodArgumentTypes(actionName);
        nArgs = types.length;
      } catch (Exception e)
      {
        // An action whose argument types cannot be read is treated as having no arguments, so the
        // mappings are left untouched.
        nArgs = 0;
      }

      if (nArgs == 0)
        return true;

      def = context.findInputDefinition("InputMappings");
      IXml mappings = def.getXml();
      // A missing mapping document, or one whose root is named "BadXML", is replaced by an empty
      // top element, and any earlier content in it is dropped.
      if (mappings == null || mappings.getName().equals("BadXML"))
        mappings = XmlUtil.create("top");

      for (int i=0; i<nArgs; i++)
      {
        // For example, action doLink with two arguments needs doLink_Arg1 and doLink_Arg2.
        // Existing records keep their values, missing ones are added with an empty Value, and
        // surplus records are never removed.
        String argName = actionName + "_Arg" + (1+i); //need to have unique Name values for all of the <InputMapping><Name/><Value/></InputMapping> records
        IXml mapping = mappings.findElement("//[Name="+argName+"]/..");
       
        //---now we need to add a mapping record if missing
        if (mapping == null)
        {
          mapping = mappings.addChildElement("InputMapping");
          mapping.setText("Name", argName);
          mapping.setText("Value","");
        }        
      }

      //must use setXml() do to this
      def.setXml(mappings);
      return true;
    }
  /*
   * this method is called by the builder window when a significant
   * event occurs that the co-ordinator should process.
   */
  public void notify(Object notificationInformation)
  {}

  /*
   * this method is called when the coordinator is no longer needed
   * right before the connection to the builder is closed. This allows
   * the coordinator to do any required cleanup.
   */
  public void terminate()
  {}

 
  
  private void setVisibilityForCurrentLevelDetermination()
  {
    //CurrentLevelValue
    if (myDefs.CurrentLevel != null
          && myDefs.CurrentLevelValue != null)
    {
      //if the LastLevel is defined as being the last one in the list
      //NOT making the editor widget available is the biggest hint to the user
      //that we are doing this _no matter what value they place in the field_
      if ("lastLevel".equals(myDefs.CurrentLevel.getString()))
      {
        myDefs.CurrentLevelValue.setVisible(false);
      }
      else
      {
        myDefs.CurrentLevelValue.setVisible(true);        
      }    
    }
  }
      
  private void setVisibilityForCurrentLevelSelection()
  {
    //CurrentLevelReference

    if (myDefs.CurrentLevelSelection != null
      && myDefs.CurrentLevelReference != null)
    {
      myDefs.CurrentLevelSelection.setVisible(true);
      // Only "OuterPage" hides the reference input.
      if ("OuterPage".equals(myDefs.CurrentLevelSelection.getString()))
      {
        myDefs.CurrentLevelReference.setVisible(false);        
      }
      else
      {
        myDefs.CurrentLevelReference.setVisible(true);        
      }      
    }
  }  
  private void setVisibilityForLevelDefinitionSource()
  {
    // TagOnPages is always shown and must exist, because it is used before the null check below.
    myDefs.TagOnPages.setVisible(true);
    setVisibilityForCurrentLevelSelection();

    if (myDefs.LevelDefinitionSource == null) return;
    String lds = myDefs.LevelDefinitionSource.getString();
    // A null value or "CustomXML" is forced to "ListOfLevels", so CustomXML never stays selected.
    if ((lds == null) || lds.equals("CustomXML"))
    {
      myDefs.LevelDefinitionSource.setString("ListOfLevels");
    }
  }
  
  /**
   * get the argument types of the named method.
   *
   */
  private String[] getMethodArgumentTypes(String methodName)
  {
    WebApp webApp = getWebApp();
    MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
    String types[] = methodInfo.getArgumentTypes();
    // A null result becomes an empty array so callers can read its length.
    if (types == null) return new String[0];
    return types;
  }

}  //End of Coordinator Definition
