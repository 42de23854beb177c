/*
 * Drives the editor form of a breadcrumbs builder: it binds each named builder input to a field of
 * an inner holder, then shows or hides groups of inputs depending on whether levels come from a
 * list of pages or from custom XML, and on how the current level is chosen. initializeInputs must
 * run first, because every other method reads the holder fields it fills. processInputChange
 * reapplies the matching visibility rule when a controlling input changes. When the link action
 * changes, it adds one blank name/value entry to the InputMappings XML for each argument of that
 * action.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.ArrayList;
import java.util.Map;

public class BreadcrumbsCoordinator  extends WebAppBaseCoordinator
	implements BuilderWidgetEventListener 
{
	private ArrayList PageData = new ArrayList();
	/**
	 * Holds the input definitions looked up by name; every field stays null until initializeInputs
	 * has run.
	 */
	public static class InputDefinitions		
	{
			DynamicBuilderInputDefinition Name 			= null;
			DynamicBuilderInputDefinition Breadcrumbs 	= null; //editor for the pages used in the breadcrumbs
			DynamicBuilderInputDefinition TagOnPages 	= null;
			DynamicBuilderInputDefinition LevelDefinitionSource		= null; //"ListOfLevels" or "CustomXML"
			DynamicBuilderInputDefinition BreadcrumbsSeparator 		= null;
			DynamicBuilderInputDefinition BreadcrumbsPrefixText 	= null; 
			DynamicBuilderInputDefinition BaseHTMLPage 				= null;
			DynamicBuilderInputDefinition BreadcrumbsStylesheet 	= null;
			DynamicBuilderInputDefinition StyleClass				= null;
			DynamicBuilderInputDefinition SeparatorStyleClass 		= null;
			DynamicBuilderInputDefinition TitleTextStyleClass 		= null;
			DynamicBuilderInputDefinition CurrentLevelSelection 	= null;
			DynamicBuilderInputDefinition CurrentLevelReference 	= null;  //hidden when current level selection is "OuterPage"
			DynamicBuilderInputDefinition BreadcrumbXMLData			= null; //used if levels are defined via xml
			DynamicBuilderInputDefinition LevelID					= null; //used with breadcrumb xml if levels are defined via xml
			DynamicBuilderInputDefinition LevelText					= null; //used with breadcrumb xml if levels are defined via xml
			DynamicBuilderInputDefinition CurrentLevel				= null; //used with breadcrumb xml if levels are defined via xml
			DynamicBuilderInputDefinition CurrentLevelValue			= null; //hidden when current level is "lastLevel"
			DynamicBuilderInputDefinition BreadcrumbsLinkAction		= null;
			DynamicBuilderInputDefinition InputMappings = null;
			DynamicBuilderInputDefinition LocationForBreadcrumbs	= null;
	}
	
	InputDefinitions myDefs = new InputDefinitions();
	

	/**
	 * Looks up the builder inputs and sets their initial visibility.
	 */
	public String initializeInputs(boolean isNewBuilderCall) { 
		
        
		myDefs.Name 					= context.findInputDefinition("Name");
 		myDefs.TagOnPages 				= context.findInputDefinition("TagOnPages");
		myDefs.Breadcrumbs 				= context.findInputDefinition("Breadcrumbs");
		myDefs.LevelDefinitionSource 	= context.findInputDefinition("LevelDefinitionSource");
		myDefs.BreadcrumbsSeparator 	= context.findInputDefinition("BreadcrumbsSeparator");
		myDefs.BreadcrumbsPrefixText 	= context.findInputDefinition("BreadcrumbsPrefixText");
		myDefs.BaseHTMLPage 			= context.findInputDefinition("BaseHTMLPage");	
		myDefs.BreadcrumbsStylesheet 	= context.findInputDefinition("BreadcrumbsStylesheet");
		myDefs.StyleClass 				= context.findInputDefinition("StyleClass");
		myDefs.SeparatorStyleClass 		= context.findInputDefinition("SeparatorStyleClass");
		myDefs.TitleTextStyleClass 		= context.findInputDefinition("TitleTextStyleClass");
		myDefs.CurrentLevelSelection 	= context.findInputDefinition("CurrentLevelSelection");
		myDefs.CurrentLevelReference 	= context.findInputDefinition("CurrentLevelReference");
		myDefs.BreadcrumbXMLData		= context.findInputDefinition("BreadcrumbXMLData");
		myDefs.LevelID					= context.findInputDefinition("LevelID");
		myDefs.LevelText				= context.findInputDefinition("LevelText");
		myDefs.CurrentLevel				= context.findInputDefinition("CurrentLevel");
		myDefs.CurrentLevelValue		= context.findInputDefinition("CurrentLevelValue");
		myDefs.BreadcrumbsLinkAction	= context.findInputDefinition("BreadcrumbsLinkAction");
		myDefs.InputMappings			= context.findInputDefinition("InputMappings");
		myDefs.LocationForBreadcrumbs	= context.findInputDefinition("LocationForBreadcrumbs");
		
		// Passes this coordinator to the Breadcrumbs editor as its widget event listener; notify,
		// the listener callback here, has an empty body.
		myDefs.Breadcrumbs.setArgument("builderWidgetEventListener", this);
		// The level-source rule runs after the selection rule, so in CustomXML mode it hides
		// CurrentLevelSelection and CurrentLevelReference again and the source choice wins.
		setVisibilityForCurrentLevelSelection();	
		setVisibilityForLevelDefinitionSource();
		setVisibilityForCurrentLevelDetermination();
		
		// Only list-of-levels mode points the tag input at all pages, and processInputChange never
		// calls setChoices, so switching source later leaves this argument as it was.
		if (myDefs.LevelDefinitionSource.getString().equals("ListOfLevels")) {
				setChoices();	
		}
		
		return null; 
	} 
	
	/**
	 * Returns null for a null page or for any Page that is not a PageImpl; otherwise it casts the
	 * PageImpl's own reference to PageReference.
	 */
	public static PageReference getPageReference(Page page) {
		PageReference result = null;
		if (page!= null) {
			if (page instanceof com.valvatia.webapp.structures.PageImpl) {
				result = (PageReference)((com.valvatia.webapp.structures.PageImpl)page).getPageReference(); 
			}
		}
		return result;
	}	

	/**
	 * Resolves the name in the current web app and delegates to the static overload, so a name
	 * that getPage does not map to a PageImpl yields null.
	 */
	public PageReference getPageReference(String pageName) {
		Page page = getWebApp().getPage(pageName);
		return getPageReference(page);
	}	
	
	private void setChoices() {
		myDefs.TagOnPages.setArgument("page", "AllPages");
    }
    
	/**
	 * Called whenever an input changes; updates the dependent inputs.
	 */     
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Keeps the base class result and forces true only when one of the four controlling inputs
		// changed; a change to StyleClass, for example, returns whatever the base returned.
		boolean retval = super.processInputChange(changed);
		if (changed==myDefs.LevelDefinitionSource) {
			setVisibilityForLevelDefinitionSource();
			retval = true;
		}
		if (changed==myDefs.CurrentLevel) {
			setVisibilityForCurrentLevelDetermination();
			retval = true;
		}
		if (changed==myDefs.CurrentLevelSelection) {
			setVisibilityForCurrentLevelSelection();
			retval = true;
		}	
		if (changed==myDefs.BreadcrumbsLinkAction) {
			handleActionChange();
			retval = true;
		}
		
		return retval;
  }
	// Adds an input mapping entry for each argument of the selected link action.
	protected boolean handleActionChange()
	{
		// Reads the action name from the context here rather than from myDefs.
		DynamicBuilderInputDefinition def = context.findInputDefinition("BreadcrumbsLinkAction");
		if (def == null)
			return false;		
		IXml mappings;
		String   actionName = def.getString();
		// With no action selected, false is returned and InputMappings is left untouched.
		if (actionName == null || actionName.length() < 1)
			return false;		
		String[] types = null;
		int nArgs = 0;
		// Any failure while resolving the action's argument types counts as zero arguments, which
		// returns true without touching InputMappings.
		try {
			types = getMethodArgumentTypes(actionName);  
			nArgs = types.length;  
		}
		catch (Exception e) {
			nArgs = 0;
		}
		if (nArgs == 0)
			return true;		
		def = context.findInputDefinition("InputMappings");
		mappings = def.getXml();		
		// Missing mapping XML, or XML whose root is named "BadXML", is replaced by an empty "top"
		// element, which drops anything it held.
		if (mappings == null || mappings.getName().equals("BadXML"))		
			mappings = XmlUtil.create("top");		
		for (int i = 0; i < nArgs; ++i) 
		{
			// Argument names are the action name plus a 1-based index, so action "doSearch" with
			// two argument types gives "doSearch_Arg1" and "doSearch_Arg2". Entries that already
			// exist keep their values, so repeated changes add no duplicates, and entries left
			// from earlier actions are not removed.
			String argName = actionName + "_Arg" +(i+1);
			IXml mapping  = mappings.findElement("//[Name="+argName+"]/..");
			if (mapping == null)
			{
				mapping = mappings.addChildElement("InputMapping");
				mapping.setText("Name",argName);
				mapping.setText("Value","");				
			}
		}
		// The XML is written back even when no entry was added.
		def.setXml(mappings);
		return true;		
	}
	public void notify(Object notificationInformation) { 
   }
	
	private void setVisibilityForCurrentLevelDetermination() {
		// The constant is on the left of equals, so a null CurrentLevel string counts as "not
		// lastLevel" and shows the value input.
		if ("lastLevel".equals(myDefs.CurrentLevel.getString())) {
			myDefs.CurrentLevelValue.setVisible(false);
		}
		else {
			myDefs.CurrentLevelValue.setVisible(true);
		}
	}	

	private void setVisibilityForCurrentLevelSelection() {
		if ("OuterPage".equals(myDefs.CurrentLevelSelection.getString())) {
			myDefs.CurrentLevelReference.setVisible(false);
		}
		else {
			myDefs.CurrentLevelReference.setVisible(true);	
		}
	}
	
	private void setVisibilityForLevelDefinitionSource() {
		// CustomXML mode hides the page-list inputs and shows the XML-driven ones; any other
		// value, including "ListOfLevels", takes the opposite branch.
		if (myDefs.LevelDefinitionSource.getString().equals("CustomXML")) {		
			myDefs.TagOnPages.setVisible(false);	
			myDefs.Breadcrumbs.setVisible(false);
			
			myDefs.CurrentLevelSelection.setVisible(false);
			myDefs.CurrentLevelReference.setVisible(false);

			myDefs.BreadcrumbXMLData.setVisible(true);	
			myDefs.LevelID.setVisible(true);
			myDefs.LevelText.setVisible(true);
			myDefs.CurrentLevel.setVisible(true);
			// Within CustomXML mode, CurrentLevelValue follows the CurrentLevel rule instead of
			// being forced visible.
			setVisibilityForCurrentLevelDetermination();			
			myDefs.BreadcrumbsLinkAction.setVisible(true);
			myDefs.InputMappings.setVisible(true);
			myDefs.LocationForBreadcrumbs.setVisible(true);
		}
		else {
			myDefs.TagOnPages.setVisible(true);
			myDefs.Breadcrumbs.setVisible(true);
			myDefs.CurrentLevelSelection.setVisible(true);
			// CurrentLevelReference then follows the OuterPage rule rather than a fixed setting.
			setVisibilityForCurrentLevelSelection();
			myDefs.BreadcrumbXMLData.setVisible(false);	
			myDefs.LevelID.setVisible(false);
			myDefs.LevelText.setVisible(false);
			myDefs.CurrentLevel.setVisible(false);
			myDefs.CurrentLevelValue.setVisible(false);
			myDefs.BreadcrumbsLinkAction.setVisible(false);
			myDefs.InputMappings.setVisible(false);
			myDefs.LocationForBreadcrumbs.setVisible(false);
		}
	}
	
	/**
	 * Returns an empty array instead of null, so the caller can read length directly.
	 */
	private String[] getMethodArgumentTypes(String methodName) 
	{
		WebApp webApp = getWebApp();
		MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
		String[] types = methodInfo.getArgumentTypes();
		if (types == null)
			return new String[0];
		return types;
  }
	/**
	 * Finds, in the Breadcrumbs input's "inputEditors" XML, the editor whose Argument equals
	 * inputName. It then sets the text of that editor's argument named argumentName, adding the
	 * argument when it is absent, and stores the XML back on the input. If the input, its
	 * arguments or a matching editor cannot be found, nothing changes.
	 */
	private void setInputEditor(String inputName, String argumentName, String argumentValue) {
			
		if (myDefs.Breadcrumbs != null) {
			Map args = myDefs.Breadcrumbs.getArguments();
			if (args != null) {
				IXml editors = (com.valvatia.util.IXml)args.get("inputEditors");
				IXml editor;
				editor = editors.findElement(StringUtil.strcat("Editors/Editor/[Argument=", inputName, "]/.."));
	
				if (editor != null) {
					IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=", argumentName, "]"));
	
					if (argument != null) {
						argument.setText(argumentValue);
					}
					else {
						argument = editor.addChildWithText("Argument", argumentValue);
						argument.setAttribute("name", argumentName); 
    			}
	
					myDefs.Breadcrumbs.setArgument("inputEditors", editors);
				}
			}
		}
	}
	

	public void terminate() {
  } 
	
}
