/*
 * Drives the drill-down builder's editor inputs. initializeInputs looks up every input by name and
 * registers this object to receive events from the step table. It then sets visibility for the
 * theme, Excel, print and breadcrumb groups, fills the locale list and sets the main-action
 * message. processInputChange reapplies only the group tied to the input that changed. notify
 * handles edits in the step table: it refreshes the link-field column choices for a row's PageData
 * variable, or fills a row's PageData from a chosen method's output parameter. currentRow carries
 * the row between those events.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.DrillDown;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.methods.ToolbarUtil;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.Widget;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Coordinator for the drilldown builder.
 */
public class DrillDownCoordinator extends WebAppBaseCoordinator 
  implements BuilderWidgetEventListener {

  /**
   * Looked-up input definitions, kept so the visibility helpers and event handlers can reach them
   * without repeated lookups by name.
   */
  public static class InputDefinitions {    
    DynamicBuilderInputDefinition name;  
    DynamicBuilderInputDefinition StepInputs;
    DynamicBuilderInputDefinition TemplateFile;
    DynamicBuilderInputDefinition Navigation;
    DynamicBuilderInputDefinition BreadcrumbPrefixText;
    DynamicBuilderInputDefinition BreadcrumbSeparator;
    DynamicBuilderInputDefinition BreadcrumbTextStyle;
    DynamicBuilderInputDefinition BreadcrumbPage;
    DynamicBuilderInputDefinition BreadcrumbSeparatorStyle;
    DynamicBuilderInputDefinition BreadcrumbStylesheet;
    DynamicBuilderInputDefinition ExportToExcel;
    DynamicBuilderInputDefinition ExcelImageFile;
    DynamicBuilderInputDefinition ExcelImageText;
    DynamicBuilderInputDefinition ExportedFileName;
    DynamicBuilderInputDefinition Print;
    DynamicBuilderInputDefinition PrintImageFile;
    DynamicBuilderInputDefinition PrintImageText;
    DynamicBuilderInputDefinition AutoClosePopup;
    DynamicBuilderInputDefinition PopupWidth;
    DynamicBuilderInputDefinition PopupHeight;
    DynamicBuilderInputDefinition LocaleData;
    DynamicBuilderInputDefinition PropertyPrefix;
    DynamicBuilderInputDefinition CreateMainAction;
    DynamicBuilderInputDefinition ToolbarLabel;
    DynamicBuilderInputDefinition UseTheme;
    DynamicBuilderInputDefinition Stylesheet;
    Widget linkField;
  }
  
  private ArrayList PageData = new ArrayList();
  
  InputDefinitions myDefs = new InputDefinitions();
  /**
   * Maps each step name to its comma-separated link column list, stored by updateLinkChoices after
   * the leading comma is dropped.
   */
  private java.util.Properties columnsMap = new java.util.Properties();
  /**
   * Cached from the UseTheme input; a missing UseTheme input counts as false.
   */
  private boolean useTheme = false;
  /**
   * Set on each initializeInputs from the designer's feature check; when false, every Excel input
   * stays hidden.
   */
  private boolean isExcelAvailable = false;

  public String initializeInputs(boolean isNewBuilderCall) {
    super.initializeInputs(isNewBuilderCall);
    
    isExcelAvailable = context.getDesigner().isFeatureAvailable("com.valvatia.feature.webapp." + "com.valvatia.feature.package.ExcelBuilders");
    
    myDefs.name = context.findInputDefinition("Name");    
    myDefs.StepInputs = context.findInputDefinition("StepInputs");
    myDefs.TemplateFile = context.findInputDefinition("TemplateFile");
    myDefs.Navigation = context.findInputDefinition("Navigation");
    myDefs.BreadcrumbPrefixText = context.findInputDefinition("BreadcrumbPrefixText");
    myDefs.BreadcrumbSeparator = context.findInputDefinition("BreadcrumbSeparator");
    myDefs.BreadcrumbTextStyle = context.findInputDefinition("BreadcrumbTextStyle");
    myDefs.BreadcrumbPage = context.findInputDefinition("BreadcrumbPage");
    myDefs.BreadcrumbSeparatorStyle = context.findInputDefinition("BreadcrumbSeparatorStyle");
    myDefs.BreadcrumbStylesheet = context.findInputDefinition("BreadcrumbStylesheet");
    myDefs.ExportToExcel = context.findInputDefinition("ExportToExcel");
    myDefs.ExcelImageFile = context.findInputDefinition("ExcelImageFile");
    myDefs.ExcelImageText = context.findInputDefinition("ExcelImageText");
    myDefs.ExportedFileName = context.findInputDefinition("ExportedFileName");
    myDefs.Print = context.findInputDefinition("Print");
    myDefs.PrintImageFile = context.findInputDefinition("PrintImageFile");
    myDefs.PrintImageText = context.findInputDefinition("PrintImageText");
    myDefs.AutoClosePopup = context.findInputDefinition("AutoClosePopup");
    myDefs.PopupWidth = context.findInputDefinition("PopupWidth");
    myDefs.PopupHeight = context.findInputDefinition("PopupHeight");
    myDefs.LocaleData = context.findInputDefinition("LocaleData");
    myDefs.PropertyPrefix = context.findInputDefinition("PropertyPrefix");
    myDefs.CreateMainAction = context.findInputDefinition("CreateMainAction");
    myDefs.ToolbarLabel = context.findInputDefinition("ToolbarLabel");
    myDefs.UseTheme = context.findInputDefinition("UseTheme");
    myDefs.Stylesheet = context.findInputDefinition("Stylesheet");
    
    // Must be set before the TemplateFile, Stylesheet and breadcrumb visibility calls below,
    // because they all read it.
    useTheme = (myDefs.UseTheme==null?false:myDefs.UseTheme.getBoolean());
    
    // Registers this coordinator so that notify receives the step table's cell-edit and
    // input-complete events.
    myDefs.StepInputs.setArgument("builderWidgetEventListener",this);
    // Certain inputs are removed whenever a theme is used
    myDefs.TemplateFile.setVisible(!useTheme);
    myDefs.Stylesheet.setVisible(!useTheme);
        
    IXml currentData = myDefs.StepInputs.getXml();
    
    setVisibilityForExcel();
    setVisibilityForPrint();
    
    // Initialize those parameters associated with 'Breadcrumbs'.
    if ( myDefs.Navigation.getString().equals("breadcrumb") )
    	visibilityForNavigation(true);
    else
    	visibilityForNavigation(false);
    
    // Fills the LocaleData choice list with a blank entry first, followed by the localized
    // resources found in the web app.
    setLocalizedResourceNames();
    
    // With no step data yet, there are no rows to build link choices for.
    if (currentData!=null)
	    initCurrentLinkChoices(currentData);
    // Adds or removes the main-action message label according to CreateMainAction.
    setMessageForMainAction();
    return null;
  }
  
  /**
   * The loop walks the child elements only to count them; each row's values are read by the
   * indexed path StepRowTag[rowNum], starting at 0.
   */
  private void initCurrentLinkChoices(IXml currentData) {
	  int rowNum = 0;
	  for (IXml row = currentData.getFirstChildElement(); row != null;row = row.getNextSiblingElement()) {
		  String variable = currentData.getText("StepRowTag["+rowNum+"]/PageData");
		  String stepName = currentData.getText("StepRowTag["+rowNum+"]/StepName");
		  // Rows with a null or empty PageData are skipped, so their link choices are not
		  // computed.
		  if ((variable != null) && (!variable.equals(""))) {
			updateLinkChoices(variable, true, stepName);
		  }
		  rowNum++;
	  }
	  // For the first "top" row, we use row 0.
      String variable = currentData.getText("StepRowTag[0]/PageData");
	  String stepName = currentData.getText("StepRowTag[0]/StepName");
	  // Each updateLinkChoices call overwrites the shared ListData arguments. Repeating row 0
	  // after the loop therefore leaves row 0's column list as the one last written.
	  if ((variable != null) && (!variable.equals(""))) {
			updateLinkChoices(variable, true, stepName);
	  }						
}

/**
 * Row of the most recent cell-edit event. The PageData branch of the input-complete event reads
 * the step name from this row, so it relies on a cell edit having arrived first.
 */
private int currentRow = 0;
  private String currentVariable = "";
  
  /**
   * Handles only CellEditNotificationEvent and InputEditCompleteEvent; any other notification does
   * nothing.
   */
  public void notify(Object notificationInformation) {
    IXml currentData = myDefs.StepInputs.getXml();
    String variable = null;
    String stepName = null;
    String val = "";
    if ( notificationInformation instanceof CellEditNotificationEvent ) {
    	// A row of the form editor has been edited; refresh the link choices for the variable in that row.
       	CellEditNotificationEvent event = (CellEditNotificationEvent)notificationInformation;
    	// Stored so that a later input-complete event for PageData knows which row's step name to
    	// use.
    	currentRow = event.getRow();
    	
    	if ( currentData != null ) {
    		variable = currentData.getText("StepRowTag["+currentRow+"]/PageData");
    		stepName = currentData.getText("StepRowTag["+currentRow+"]/StepName");
    		if ((variable != null) && (!variable.equals(""))) {
				updateLinkChoices(variable, false, stepName);
	    	}
    	}
    }

    else if ( notificationInformation instanceof InputEditCompleteEvent ) {
   	   // This occurs when a user has selected a variable in the 'PageData' column of the currently selected row of the form editor.
       // To update the 'LinkField' column, we need to update the 'possible values' of the column editor which supports
       // editing values for that column. This is done in the 'updateLinkChoices' method.
       InputEditCompleteEvent event = (InputEditCompleteEvent)notificationInformation;
       
       // Here the variable comes from the event value rather than the stored XML, because the
       // newly chosen value may not yet be in the StepInputs XML.
       if ( "PageData".equals(event.getInputName()) && !currentVariable.equals(event.getInputValue()) ) {
		// A variable has been selected from the column associated with the "PageData" column of a row in the form editor.
		   variable = event.getInputValue();
		   // The step name comes from currentRow, the row of the last cell edit, not from this
		   // event's row.
		   stepName = currentData.getText("StepRowTag["+currentRow+"]/StepName");
		   updateLinkChoices(variable, false, stepName);
       }
       if ( "MethodsToCall".equals(event.getInputName()) && !currentVariable.equals(event.getInputValue()) ) {
    		   // A method name has been selected from 'MethodsToCall' input in the form builder. 
    		   // Update the 'PageData' column value with method name.
    		   String methodName = event.getInputValue();
    		   val = "";
    		   // Turns a method name into the path of its output parameter. For example, a method
    		   // "getOrders" whose output parameter is "results" gives "getOrders/results".
    		   ServiceParameter serviceParameter = DataServiceUtils.getServiceParameter(getWebApp(), methodName, ServiceParameter.OUTPUT);
    		   if ( serviceParameter != null ) {
    			   val = methodName + "/" + serviceParameter.getName();
    		   }
    		   else
    			   val = "";
    		   // If the method has no output parameter, val stays empty and the row is left
    		   // unchanged.
    		   if ( !val.equals("") ) {
    			   // Unlike the PageData branch, this branch takes the row from the event itself.
    			   currentRow = event.getRow();
    			   IXml hierarchy = myDefs.StepInputs.getXml();
    			   IXml h = hierarchy.findElement("StepRowTag["+currentRow+"]/PageData");
    			   h.setText(val);
    			   // Writes the whole modified hierarchy back so that the input keeps the new
    			   // PageData text.
    			   myDefs.StepInputs.setXml(hierarchy);
    		   }
       }
	}       
	
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    super.processInputChange(changed);
    // Refreshed on every change, so the helpers below always see the current theme setting.
    useTheme = (myDefs.UseTheme==null?false:myDefs.UseTheme.getBoolean());
    if (changed == myDefs.ExportToExcel) {
       setVisibilityForExcel();
       return true;
    }
    else if (changed == myDefs.Print) {
       setVisibilityForPrint();
       return true;
	}
    else if ((changed == myDefs.Navigation) || (changed == myDefs.UseTheme)) {
    	useTheme = (myDefs.UseTheme==null?false:myDefs.UseTheme.getBoolean());
    	
    	// Initialize those parameters associated with 'Breadcrumbs'.
        if ( myDefs.Navigation.getString().equals("breadcrumb") )
        	visibilityForNavigation(true);
        else
        	visibilityForNavigation(false);
    	// Certain inputs are removed whenever a theme is used
        myDefs.TemplateFile.setVisible(!useTheme);
        myDefs.Stylesheet.setVisible(!useTheme);
        return true;
    }
    else if (changed == myDefs.CreateMainAction) {
        setMessageForMainAction();
        return true;
    }
    // None of the coordinator's visibility groups depend on the changed input.
    return false;
  }
  
  /**
   * "yes" removes the message label, and any other non-null value adds it; a null value leaves the
   * label as it is.
   */
  private void setMessageForMainAction(){
	  if ( myDefs.CreateMainAction.getString()!=null ) {
		  if ( myDefs.CreateMainAction.getString().equals("yes") ) {
			  removeMessageForMainAction();
		  }
		  else {
			   addMessageForMainAction();
		  }
	  }
  }
  
  /**
   * Any existing label is removed before a new one is added, so only one label exists and its text
   * reflects the current first step name.
   */
  private void addMessageForMainAction() {
	  DynamicBuilderInputDefinition bdef = context.findInputDefinition("MessageLabelForMainAction");

	  if ( bdef != null )
		  context.removeInputDefinition("MessageLabelForMainAction");

	  bdef = context.addInputDefinition("MessageLabelForMainAction", "", "", 0, 0);	
	  bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false);
	  bdef.setArgument("foreground", "blue");
	  bdef.setGroupID("mainAction");
	  String methodName = "";
	  IXml x = myDefs.StepInputs.getXml();
	  if ( x != null && !x.equals("")) {
		  // Without a StepRowTag[0]/StepName value, the method name stays empty in the
		  // message.
		  x = x.findElement("StepRowTag[0]/StepName");
		  if ( x != null && x.getText() != null && !x.getText().trim().equals("") )
			methodName = x.getText();
	  }
	  // The message pattern comes from the "DrillDownCoordinator.1" resource, with {0} replaced by
	  // the first row's step name, or by "" when that name is missing or blank.
	  String message = MessageFormat.format(Messages.getString("DrillDownCoordinator.1"), new Object[] { methodName });
	  bdef.setString(message);
  }
  
  private void removeMessageForMainAction() {
	  DynamicBuilderInputDefinition bdef = context.findInputDefinition("MessageLabelForMainAction");
	  if ( bdef != null )
		  context.removeInputDefinition("MessageLabelForMainAction");
  }

/**
 * ExportToExcel is shown only when the feature is available. Its three dependent inputs follow
 * both that availability and the checkbox value.
 */
private void setVisibilityForExcel() {
	   // If the feature is not present or if the "ExportToExcel" parameter is "false", 
	   // then don't make the other Excel related parameters visible.
	   myDefs.ExportToExcel.setVisible(isExcelAvailable);
	   if ( isExcelAvailable && myDefs.ExportToExcel.getBoolean() ) {
		   myDefs.ExcelImageText.setVisible(true);
		   // Don't provide option to select an image file for exporting to Excel.
		   myDefs.ExcelImageFile.setVisible(false);
		   myDefs.ExportedFileName.setVisible(true);
	   }
	   else {
		   myDefs.ExcelImageText.setVisible(false);
		   myDefs.ExcelImageFile.setVisible(false);
		   myDefs.ExportedFileName.setVisible(false);
	   }
  }
  /**
   * PrintImageFile is hidden in both branches; only the text, popup size and auto-close inputs
   * follow the Print value.
   */
  private void setVisibilityForPrint() {
	   // If the "Print" parameter is "false", then don't make the other print related parameters visible.
	   if ( myDefs.Print.getBoolean() ) {
		   myDefs.PrintImageFile.setVisible(false);
		   myDefs.PrintImageText.setVisible(true);
		   myDefs.PopupHeight.setVisible(true);
		   myDefs.PopupWidth.setVisible(true);
		   myDefs.AutoClosePopup.setVisible(true);
	   }
	   else {
		   myDefs.PrintImageFile.setVisible(false);
		   myDefs.PrintImageText.setVisible(false);
		   myDefs.PopupHeight.setVisible(false);
		   myDefs.PopupWidth.setVisible(false);
		   myDefs.AutoClosePopup.setVisible(false);
	   }
  }

  /**
   * Initialize those parameters associated with 'Breadcrumbs'. 
   */

private void visibilityForNavigation(boolean flag){

	// The breadcrumb inputs are shown only when flag is true, Navigation equals "breadcrumb"
	// ignoring case, and no theme is in use. The callers pass true only when Navigation equals
	// "breadcrumb" exactly, so the inner test holds whenever flag is true.
	if ( flag && !myDefs.Navigation.getString().equalsIgnoreCase("custom") ) {
		 if ( myDefs.Navigation.getString().equalsIgnoreCase("breadcrumb") ) {
			myDefs.BreadcrumbPrefixText.setVisible(!useTheme);
			myDefs.BreadcrumbPage.setVisible(!useTheme);
			myDefs.BreadcrumbSeparator.setVisible(!useTheme);
			myDefs.BreadcrumbTextStyle.setVisible(!useTheme);
			myDefs.BreadcrumbSeparatorStyle.setVisible(!useTheme);
			myDefs.BreadcrumbStylesheet.setVisible(!useTheme);
		 }
	}
	else {
		 myDefs.BreadcrumbPrefixText.setVisible(false);
		 myDefs.BreadcrumbPage.setVisible(false);
		 myDefs.BreadcrumbSeparator.setVisible(false);
		 myDefs.BreadcrumbTextStyle.setVisible(false);
		 myDefs.BreadcrumbSeparatorStyle.setVisible(false);
		 myDefs.BreadcrumbStylesheet.setVisible(false);
	}
	
}
  
  /**
   * Builds the choices for the LinkField column from the variable's row element. The list always
   * starts with a blank " " entry. Columns come from the generated view page when it has a
   * matching element, and otherwise from the schema's child elements.
   */
  private void updateLinkChoices(String variableName, boolean initialSetting, String stepName) {
	  List list = null;
	  List columnChoices = new ArrayList();
	  columnChoices.add(" ");
    
	  // A null variable name is treated as "", which skips the DataServices lookup below.
	  String viewVariableInput = variableName == null ? "" : variableName;
	  // test for data service / method, different looks up
	  if (viewVariableInput.startsWith("DataServices")) {
		  viewVariableInput = DataServiceUtils.getVariablePath(getWebApp(), viewVariableInput);
	  }
	  variableName = DrillDown.getVariableName(getWebApp(), viewVariableInput);
    
	  // first determine the schema name, row element name, etc
	  Variable viewVariable = (variableName == null) ? null : getWebApp().getVariable(variableName);
	  ElementPathData pathData;
    
	  String name = myDefs.name.getString();

	  if (viewVariable != null) {
		  String schemaPath = viewVariable.getSchemaPath();
		  if (schemaPath != null) {
			  // The schema path splits at its first '/'. For example, "OrdersSchema/Orders/Order"
			  // gives the schema "OrdersSchema" and the row parent "Orders/Order". A path with no
			  // '/' yields only the blank choice.
			  int separator = schemaPath.indexOf('/');
			  if (separator != -1) {
				  String schemaName = schemaPath.substring(0, separator);
				  String rowParentElementName = schemaPath.substring(separator+1);
	
				  pathData = ToolbarUtil.getRowElementPath(getWebApp(), null, variableName, schemaName, rowParentElementName);
				  if (pathData != null) {
					  // With the builder name "Drill", the search string is
					  // "[Drill_ViewPage]Drill_ViewPage/" followed by the row element's XPath
					  // reference.
					  String dfmSearch = "[" + name + "_ViewPage]" + name + "_ViewPage/" + pathData.getXPathRef();
					  AutomationHelper helper = new AutomationHelper(getWebApp());
					  Element element = helper.findElement(dfmSearch);
					  // When the view page has no such element, the names of the schema's child
					  // elements are used instead.
					  if (element == null) {
						  // try to add each child element
						  for (Iterator i = pathData.getChildElementPathDataList().iterator(); i.hasNext();) {
							  ElementPathData child = (ElementPathData) i.next();
							  // contains prevents duplicate column names.
							  if (!columnChoices.contains(child.getName())) {
								  columnChoices.add(child.getName());
							  }
						  }
					  } else {
						  // Only direct Leaf children of a Container become choices; any other
						  // element type adds nothing.
						  if (element instanceof Container) {
							  Container container = (Container) element;
							  // pull leaf items from it
							  List children = container.getChildren();
							  for (Iterator i = children.iterator(); i.hasNext();) {
								  Element child = (Element) i.next();
								  if (child instanceof Leaf) {
									  if (!columnChoices.contains(child.getName())) {
										  columnChoices.add(child.getName());
									  }
								  }
							  }
						  }
					  }
				  }
			  }
		  }
	  }
	  // Produces, for example, " ,a_b,c" from [" ", "a.b", "c"]. Dots become underscores, and the
	  // items are joined by commas with no comma at the start.
	  String listData = convertListToStringForTableLink(columnChoices);
	  myDefs.StepInputs.setArgument("LinkField/ListData", listData);
	  if (listData!=null) {
		  listData = listData.trim();
		  // trim removes the blank entry's space, leaving ",a_b,c", and the leading comma is then
		  // dropped to give "a_b,c". A list with only the blank entry ends as "".
		  listData = listData.startsWith(",") ? listData.substring(1) : listData;
		  columnsMap.setProperty(stepName, listData);
	  }
	  // Only during initialization is the ListData argument of the editor at Editors/Editor[3]
	  // also rewritten. It receives the trimmed list, while LinkField/ListData above keeps the
	  // untrimmed form.
	  if (initialSetting) {
		  IXml inputEditors = (IXml) myDefs.StepInputs.getArguments().get("inputEditors");
		  IXml listDataEditor = inputEditors.findElement("Editors/Editor[3]/Argument[@name=ListData]");
		  listDataEditor.setText(listData.toString());
		  myDefs.StepInputs.setArgument("inputEditors", inputEditors);
		}
  }
  
  public void terminate() {}
  
  /**
   * Puts a comma before every item, so the result starts with one. For example, [" ", "en"] gives
   * ", ,en".
   */
  private String convertListToString(List list) {
	  StringBuffer sb = new StringBuffer("");
	  for (int i = 0; i < list.size(); i++) {
		  sb.append(",").append((String) list.get(i));
	  }
	  return sb.toString();
  }
  
  /**
   * Dots become underscores and a comma is placed between items only, so [" ", "x.y"] gives "
   * ,x_y". An empty list gives "".
   */
  private String convertListToStringForTableLink(List list) {
	  StringBuffer sb = new StringBuffer("");
	  for (int i = 0; i < list.size(); i++) {
		  String v = (String) list.get(i);
	 v = v.replaceAll("\\.", "_");
	 if (i == list.size()-1) {
	 sb.append(v);
		} else {
		  sb.append(v).append(",");
	 }
	  }
	  return sb.toString();
  }
  
  private void setLocalizedResourceNames() {
	  List resources = LocalizedResourceBuilder.findLocalizedResources(getWebApp());
	  // The blank entry is inserted ahead of the found resources, so it becomes the first choice
	  // in the LocaleData list.
	  resources.add(0, " ");
	  String listData = convertListToString(resources);
	  myDefs.LocaleData.setArgument("ListData", listData);
  }
}
