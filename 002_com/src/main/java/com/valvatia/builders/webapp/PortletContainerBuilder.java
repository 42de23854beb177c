package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.ModelContainer;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.PortletContainer;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/** 
 *	Builder for a portlet container
 **/

public class PortletContainerBuilder 
	implements WebAppControlBuilder,
      IExemplar
{
	// the variable name that stores the portlet object
	public static String LJO_NAME = "_portlet";
	/**
	 * LJO_CLASS must name the class whose methods are called through LJO_NAME as
	 * "_portlet.getButtonHTML", "_portlet.getPortletVisibility" and "_portlet.getSetupScript"
	 * below.
	 */
	public static String LJO_CLASS = "com.valvatia.builders.webapp.methods.PortletContainer";
	
  private static final String EVENT_ARGUMENT_TEXT =
      "<Arguments>" +
      "<Argument><Name>portletID</Name><Type>String</Type></Argument>" +
      "<Argument><Name>buttonName</Name><Type>String</Type></Argument>" +
      "<Argument><Name>eventOrigin</Name><Type>com.valvatia.builders.webapp.methods.PortletContainer.EventOrigin</Type></Argument>" +
      "</Arguments>";

  /**
   * Parsed once when the class loads and shared by every builder call. If parsing fails, only a
   * message is printed and the field stays null.
   */
  private static IXml eventArgumentTypes;

  static {
    try {
      eventArgumentTypes = XmlUtil.parseXml(EVENT_ARGUMENT_TEXT);
    } catch (Exception e) {
      System.out.println(Messages.getString("PortletContainerBuilder.INTERNAL_ERROR__unable_to_parse_portlet_XML_17")); //$NON-NLS-1$
    }
  }

	public void doBuilderCall(
		GenContext context,
		WebApp app,
		BuilderCall builderCall,
		BuilderInputs inputs,
		PageLocation pageLocation)
	{
		// Name is the unique descriptive name of this component
		String name = inputs.getString("Name", "PortletContainer");
		// the id is used to uniquely identify the portlet container with respect to events
		// and visibility
		String id = inputs.getString("UniqueID", name);
		// convert the above id to a value that can be used later during runtime
		id = app.generateIndirectReference(id, "String");
		// pageName is the name of the page imported from the template containing the portlet
		String pageName = name + "PortletPage";

		// importedPage specifies the location of the template page for the portlet
		String importedPageURL = inputs.getString("ImportedPageName", "/portlet/portlet.htm");
		// theme specifies the button images and layout of portlet buttons
		String theme = inputs.getString("Theme", "exampletheme");
		// if theme was statically defined then we need to load it
		if (theme != null && theme.indexOf("${") < 0) {
			PortletContainer.loadTheme(null, theme);
			// The quoted literal, not the raw name, is what goes into the indirect reference
			// below.
			theme = quoteFilename(theme);
		}
		// convert the theme variable to an indirect reference
		theme = app.generateIndirectReference(theme, "Object");

		// selectedButtonList is a list of button names to show in the portlet
		String selectedButtonList = inputs.getString("SelectedButtonList", "");

		String Long_Jello_Object_Name = LJO_NAME;
		String getPortletVisibility = "_" + name + "GetPortletVisibility";

		// here we generate the LinkedObject
		if (app.getVariable(Long_Jello_Object_Name) == null)
		{
			Variable variable = app.addLinkedObjectVariable(
					Long_Jello_Object_Name,
					LJO_CLASS);
			variable.setHidden(true);
		}

		// here we import the original portlet html file
		ImportedPage impPg = new ImportedPage (builderCall, context);
		impPg.setName(pageName);
		impPg.setURL (importedPageURL);
		impPg.setAbsoluteURLs(true);
		impPg.setPreserveAppContext(true);
		impPg.invokeBuilder();

		// we access the page that was formerly imported above
		Page portletPage = app.getPage(pageName);

    // A null page means the import of the template URL produced nothing.
    if(portletPage==null)
      throw new RuntimeException(Messages.getString("PortletContainerBuilder.Unable_to_import__33")+importedPageURL); //$NON-NLS-1$
		IXml pageContents = portletPage.getContents();
		// Later steps locate TitleText, CommandButtons, Button, ModelContainer and ButtonAction
		// inside this page, so an empty template cannot be used.
		if (pageContents == null || pageContents.getChildren().size() == 0)
      throw new RuntimeException(Messages.getString("PortletContainerBuilder.Missing_or_empty_file___34")+importedPageURL); //$NON-NLS-1$
		

		// here we create the call that will read in the portlet and place
		// it into the ContainerPage
		InsertedPage connector = new InsertedPage (builderCall, context);
		connector.setPageLocation (pageLocation);
		connector.setPage(pageName);
		connector.setContainActions(true);
		connector.invokeBuilder();

		// visibilitySetter hides the inserted portlet when its visibility is 'closed'
		VisibilitySetter visibilitySetter = new VisibilitySetter(builderCall,
				context);
		visibilitySetter.setPageLocation(pageLocation);
		visibilitySetter.setComparisonType("HideNever");
		visibilitySetter.setComparisonType("HideWhenEqual");
		// specify which portlet is closed
		visibilitySetter.setFirstValue("${MethodCall/" + getPortletVisibility + "}");
		visibilitySetter.setSecondValue("closed");
		visibilitySetter.invokeBuilder();

    // this put the TitleText into the title div area
		Text titleText = new Text(builderCall, context);
		titleText.setPageLocation("Page " + pageName + " NameSearch TitleText");
		titleText.setText(inputs.getString("TitleText", "")); //$NON-NLS-1$
		titleText.setReplaceContents(true);
		titleText.invokeBuilder();

		// repeated region that loops through the buttons specified in selectedButtonList 
		String buttonLoopVariable = name + "ButtonLoopVar";
		app.addVariable(buttonLoopVariable, "XMLData");
		
		RepeatedRegion repeatedRegion = new RepeatedRegion(builderCall, context);
		repeatedRegion.setPageLocation("Page " + pageName + " NameSearch CommandButtons");
		repeatedRegion.setSourceList(selectedButtonList);
		repeatedRegion.setLoopVariable(buttonLoopVariable);		
		repeatedRegion.invokeBuilder();

		// text that specifies how to display the button
		Text text = new Text(builderCall, context);
		text.setPageLocation("Page " + pageName + " NameSearch Button");
		// For name "News" this builds <%= webAppAccess.callMethod("_portlet.getButtonHTML", <theme
		// ref>, <id ref>, webAppAccess.getVariables().getXml("NewsButtonLoopVar").getText()) %>,
		// which is evaluated once per repeated button.
		String call = "webAppAccess.callMethod(\"_portlet.getButtonHTML\"";
		call = StringUtil.strcat("<%= ", call, ", ", theme);
		call = StringUtil.strcat(call, ", ", id, ", ");
		call = StringUtil.strcat(call, "webAppAccess.getVariables().getXml(\"");
		call = StringUtil.strcat(call, buttonLoopVariable, "\").getText()");
		call = StringUtil.strcat(call, ") %>");
		text.setText(call);
		text.setReplaceContents(true);
		text.invokeBuilder();

		// clear the contents of the ModelContainer element before
		// the ModelContainer is added to it
		Text textFirst = new Text(builderCall, context);
		textFirst.setPageLocation("Page " + pageName + " NameSearch ModelContainer");
		textFirst.setText("");
		textFirst.setReplaceContents(true);
		textFirst.invokeBuilder();

		
    // here we put the ModelContainer into the ModelContainer element of the page
		ModelContainer modelContainer = new ModelContainer (builderCall,
				context);
		modelContainer.setName(inputs.getString("Name", "Portlet"));
		modelContainer.setPageLocation("Page " + pageName + " NameSearch ModelContainer");
		modelContainer.setModelName(inputs.getString("ModelName", ""));
		modelContainer.setProfileName(inputs.getString("ProfileName", ""));
		modelContainer.setErrorModelName(inputs.getString("ErrorModelName", ""));
		modelContainer.setInitializationData(inputs.getString(
				"InitializationData", ""));
		modelContainer.setMultiInstance(inputs.getBoolean("MultiInstance", false));
		modelContainer.setInheritProfile(inputs.getBoolean("InheritProfile", true));
		// This passes the raw UniqueID input, not the indirect reference held in id.
		modelContainer.setUniqueID(inputs.getString("UniqueID", name));
		modelContainer.invokeBuilder();

    // hides the ModelContainer when the portlet is minimized
		VisibilitySetter visibilitySetter3 = new VisibilitySetter(builderCall,
				context);
		visibilitySetter3.setPageLocation("Page " + pageName + " NameSearch ModelContainer");
		visibilitySetter3.setComparisonType("HideNever");
		visibilitySetter3.setComparisonType("HideWhenEqual");
		// specify which portlet is minimized
		visibilitySetter3.setFirstValue("${MethodCall/" + getPortletVisibility + "}");
		visibilitySetter3.setSecondValue("minimized");
		visibilitySetter3.invokeBuilder();
		
		// this method call detects which portlets should be closed and minimize
		ActionListAction actionListAction = app.addMethodCall(getPortletVisibility, "_portlet.getPortletVisibility");
		actionListAction.addArgumentSource(id);
		app.getActionList(getPortletVisibility).setHidden(true);

    //--------------------------------------------------------------------
    // method call that returns the portlet's setup script
		String getSetupScript = "_" + name + "GetPortletScript";
		// The ClientJavaScript below reads this method's result through ${MethodCall/...}, so it
		// must keep the name in getSetupScript.
		ActionListAction actionListAction2 = app.addMethodCall(getSetupScript, "_portlet.getSetupScript");
		actionListAction2.addArgumentSource(id);
		app.getActionList(getSetupScript).setHidden(true);
		
		// place the setup script at the ButtonAction element
		ClientJavaScript clientJS = new ClientJavaScript(builderCall, context);
		clientJS.setPageLocation("Page " + pageName + " NameSearch ButtonAction");
		clientJS.setScript("${MethodCall/" + getSetupScript +"}");
		clientJS.invokeBuilder();

		// generate the PortletButtonAction event
		// only generate the method if a portlet hasn't created it yet
		if (app.getMethod("firePortletButtonAction") == null)
		{
			EventDeclaration eventDeclaration = new EventDeclaration (builderCall, context);
			String eventName = "PortletButtonAction";
			eventDeclaration.setName(eventName);
			eventDeclaration.setEventName(eventName);
			eventDeclaration.setArguments(eventArgumentTypes);
			eventDeclaration.invokeBuilder();
		}
	}
	/*
	* Doubles every backslash in the theme path
	*/
	private String quoteFilename(String theme) {
		// Twice the length covers the worst case where every character is a backslash. For
		// example, themes\dark becomes themes\\dark.
		StringBuffer sb = new StringBuffer(theme.length() * 2);
		for (int i = 0; i < theme.length(); i++) {
			char c = theme.charAt(i);
			if (c == '\\') {
				sb.append('\\');
			}
			sb.append(c);		
		}
		return sb.toString();
	}
	/** Returns a new instance of this PortletContainerBuilder */ 
	public Object newInstance()
	{
	 // Used by IExemplar to create a fresh builder from this exemplar.
	 return new PortletContainerBuilder();
	}
};
