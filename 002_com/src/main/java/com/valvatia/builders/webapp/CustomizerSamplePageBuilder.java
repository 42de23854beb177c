package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.CheckBox;
import com.valvatia.builders.webapp.api.CustomizerInheritanceControls;
import com.valvatia.builders.webapp.api.CustomizerPreview;
import com.valvatia.builders.webapp.api.CustomizerSaveProfile;
import com.valvatia.builders.webapp.api.CustomizerSelectProfiles;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.TextArea;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.customizer.WebAppCustomizerBase;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.StringTokenizer;

/**
 * CustomizerSamplePageBuilder creates an input page with input select boxes generated
 * from the passed in ProfileSet(s).
 * <p>
 * "Name" builder input specifies the identifying name for all other generated page builders.
 * This name is prefixed onto any sub-builders being generated.
 * <p>
 * "CreateProfileSelectList" Create a list of profiles that can be used to create profile
 * selections that can be later persisted.
 * <p>
 * "CreateMemoryPreview" create a memory based preview button that updates the web app 
 * utility object with currently defined settings, and then displays the currency end user sample
 * page w/o any current profile set persistance.
 * <p>
 * "CreateProfilePreview" create a preview button that persists and refreshes the utility object 
 * with the currently active profile set, and displays the sample end user page.
 * <p>
 * "CreateCurrentUserPreview" create a preview button that persists and refreshes the utility object 
 * with the currently active profile set in the username-pid-variant override, and displays the 
 * sample end user page.
 * <p>
 * "CreateSaveButton" create a save button that will persist the currently active profile set, 
 * prompting the user for overwrite checks if necessary.
 */
public class CustomizerSamplePageBuilder implements WebAppControlBuilder, IExemplar
{
	/**
	 * CustomizerSamplePageBuilder constructor
	 */
	public CustomizerSamplePageBuilder()
	{
	}
	/**
	 * Do the builder call.
	 * 
	 * @param genContext com.valvatia.generation.GenContext
	 * @param webApp com.valvatia.webapp.WebApp
	 * @param builderCall com.valvatia.generation.BuilderCall
	 * @param builderInputs com.valvatia.generation.BuilderInputs
	 * @param pageLocation com.valvatia.builders.webapp.pagelocation.PageLocation
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs,
		PageLocation pageLocation)
	{
		// In the validation pass, drop the form name warning raised by the generated HTML events.
		if (genContext.getGenerationPhase().equals("Validation"))
		{
			String warnings = builderCall.getMessage(BuilderCall.SEVERITY_WARNING);
			if (warnings !=null && warnings.length() > 0)
			{
				// Only this exact sentence is removed; any other warnings in the same text stay.
				String newWarnings = StringUtil.replace(
					warnings,
					"An HTML Event with Action Type set to form submission should also have the advanced Form Name builder input specified.",
					"");
				// The message is cleared before it is added back, so the edited text replaces the
				// old warnings instead of being appended to them.
				builderCall.clearMessage(BuilderCall.SEVERITY_WARNING);
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, newWarnings);
			}
		}
		else
		{
			String strBuilderName = builderInputs.getString("Name", "SamplePage");
			
			// Get builder inputs that specify what type of controls to create.
			boolean createProfileSelectList = builderInputs.getBoolean("CreateProfileSelectList", false);
			boolean createMemoryPreview = builderInputs.getBoolean("CreateMemoryPreview", false);
			boolean createProfilePreview = builderInputs.getBoolean("CreateProfilePreview", false);
			boolean createCurrentUserPreview = builderInputs.getBoolean("CreateCurrentUserPreview", false);
			boolean createSaveButton = builderInputs.getBoolean("CreateSaveButton", false);
	
			// Get any control text properties.
			String strMemoryPreviewText = builderInputs.getString("MemoryPreviewText", "Preview From Memory");
			String strProfilePreviewText = builderInputs.getString("ProfilePreviewText", "Preview From Selected Profile");
			String strCurrentUserPreviewText = builderInputs.getString("CurrentUserPreviewText", "Preview as Current User");
			// The default is null so that a missing input can be told apart and the fallback below
			// used.
			String strSaveButtonText = builderInputs.getString("SaveButtonText", null);
			 
			if (strSaveButtonText == null)
			{
				// Fall back to the misspelled SaveButtonnText input and store it under the correct name.
				strSaveButtonText = builderInputs.getString("SaveButtonnText", "Save Changes");
				// Writing the value back means later reads of SaveButtonText see the fallback
				// value.
				builderInputs.setString("SaveButtonText", strSaveButtonText);
			}
			
			// The ProfileSetNames variable is expected to exist and hold a String; the same value
			// drives both entry loops.
			Variable profileSetNames = webApp.getVariable("ProfileSetNames");
			String strProfileSetNames = (String)profileSetNames.getValue();
			
			// The page skeleton holds one form named myForm, and all markup generated below is
			// placed inside it.
			IXml samplePage = createSampleInputPage();
			IXml form = samplePage.findElement("HTML/BODY/FORM");
			IXml span = null;
			if (createProfileSelectList == true)
			{
				// Add a control that will have the list of profiles to select.
				form.addText("Select Active Profiles :");
				// This SPAN is only a placeholder; the profile select builder further down finds
				// it by the name "profileSelect", and both steps depend on the same flag.
				span = form.addChildElement("SPAN");
				span.setAttribute("name","profileSelect");
			}

			form.addChildElement("P");
			if (form != null)
			{	
				// Loop through profiles, add a control for each item.
				PageInputHandler inputHandler = new PageInputHandler(form);
				// This first pass adds a heading per profile set and two named SPAN placeholders
				// per entry; the second pass below must walk the same names so every placeholder
				// gets its control.
				CustomizerFoundationBuilder.loopThroughEntries(webApp, strProfileSetNames, inputHandler);
			}
			// Add some blank space at the end of the end user input page.
			form.addChildElement("P");
			
			// Add controls that have implicit links back to this page, those controls
			// will implicitly post back the screen when clicked upon.  These include the 
			// save and preview buttons.  Add SPAN elements around them so that their html
			// can be produced in the UI.
			span = form.addChildElement("SPAN");
			// These SPANs are added whatever the button flags are, so a SPAN whose button is not
			// requested stays empty. Their names must match the NameSearch locations used by the
			// builders below.
			span.setAttribute("name", "saveButton");

			span = form.addChildElement("SPAN");
			span.setAttribute("name", "memoryPreviewButton");

			span = form.addChildElement("SPAN");
			span.setAttribute("name", "profilePreviewButton");

			span = form.addChildElement("SPAN");
			span.setAttribute("name", "profileButton");

			// Add the SampleInputPage to the webapp.
			Page sampleInputPage = webApp.addPage("SampleInputPage");
			// The page, with all its SPANs, must be added before the control builders run, since
			// their page locations search SampleInputPage by SPAN name.
			sampleInputPage.addContents(samplePage);	

			// Loop again adding in layout-based controls such as select boxes that are associated 
			// with the above SPAN elements.
			CreateControlsHandler controlsHandler = new CreateControlsHandler(builderCall, genContext);
			// This second pass fills the per-entry SPANs, so it has to come after addPage above.
			CustomizerFoundationBuilder.loopThroughEntries(webApp, strProfileSetNames, controlsHandler);
			
			// Create a memory based preview button if so specified.
			if (createMemoryPreview)
			{
				CustomizerPreview memoryPreview = new CustomizerPreview(builderCall, genContext);
				memoryPreview.setName("memoryPreviewButton");
				// The NameSearch value must equal the SPAN name added to the form above.
				memoryPreview.setPageLocation("Page SampleInputPage NameSearch memoryPreviewButton");
				memoryPreview.setButtonText(strMemoryPreviewText);
				memoryPreview.setPreviewType("From Memory");
				memoryPreview.setRefreshAction("SampleInputPage");
				memoryPreview.invokeBuilder();
			}

			if (createProfilePreview)
			{
				CustomizerPreview profilePreview = new CustomizerPreview(builderCall, genContext);
				profilePreview.setName("profilePreviewButton");
				profilePreview.setPageLocation("Page SampleInputPage NameSearch profilePreviewButton");
				profilePreview.setButtonText(strProfilePreviewText);
				profilePreview.setPreviewType("From Profiles");
				profilePreview.setRefreshAction("SampleInputPage");
				profilePreview.invokeBuilder();
			}

			if (createCurrentUserPreview)
			{
				CustomizerPreview userPreview = new CustomizerPreview(builderCall, genContext);
				userPreview.setName("profileButton");
				userPreview.setPageLocation("Page SampleInputPage NameSearch profileButton");
				userPreview.setButtonText(strCurrentUserPreviewText);
				userPreview.setPreviewType("As Current User");
				userPreview.setRefreshAction("SampleInputPage");
				userPreview.invokeBuilder();
			}

			if (createProfileSelectList)
			{
				CustomizerSelectProfiles selectProfiles = new CustomizerSelectProfiles(builderCall, genContext);
				selectProfiles.setName("profileSelect");
				selectProfiles.setPageLocation("Page SampleInputPage NameSearch profileSelect");
				// The profile choices come from the ProfileSelections variable of the web app.
				selectProfiles.setSelectionData("${Variables/ProfileSelections}");
				selectProfiles.invokeBuilder();
			}

			if (createSaveButton)
			{
				// This save button and the sample save error page work together.  The
				// CustomizerSaveProfile builder attempts to save the active profile, and on
				// failure runs the given error action.  Here that action is a page showing the
				// error message with buttons to overwrite the saved values or cancel.
				IXml xmlSampleErrorPage = createSampleSaveErrorPage();
				// This page name must match the OnErrorAction given to the save builder below.
				Page errorPage = webApp.addPage("SampleSaveErrorPage");
				errorPage.setName("SampleSaveErrorPage");
				errorPage.addContents(xmlSampleErrorPage);
				errorPage.setPublic(false);
				
				Text text = new Text(builderCall, genContext);
				text.setName("message");
				text.setPageLocation("Page SampleSaveErrorPage NameSearch message");
				// Yank the message from the special profile set error message.
				text.setText("${Variables/SaveOverwriteErrorMessage}");
				text.invokeBuilder();
				// Prefixing with the builder name keeps the overwrite method unique per builder,
				// e.g. Name "SamplePage" gives "SamplePage_overwriteProfileSets".
				String overwriteProfileSets = strBuilderName+"_overwriteProfileSets";
				Method overwritePS = new Method(builderCall, genContext);
				overwritePS.setName(overwriteProfileSets);
				// The generated method saves with overwrite through the utility object and then
				// shows the input page again.
				overwritePS.setBody(
					"{\n"+
					"    webAppAccess.processAction(\""+WebAppCustomizerBase.LJO_NAME+".saveProfileSetsWithOverwrite\");\n"+
					"    webAppAccess.processPage(\"SampleInputPage\");\n"+
					"}\n");
				overwritePS.invokeBuilder();
				Button okBtn = new Button(builderCall, genContext);
				okBtn.setName("overwrite");
				okBtn.setPageLocation("Page SampleSaveErrorPage NameSearch overwrite");	
				okBtn.setLabel("Overwrite");
				okBtn.setActionType("form");
				okBtn.setAction(overwriteProfileSets);
				okBtn.invokeBuilder();
				Button cancelBtn = new Button(builderCall, genContext);
				cancelBtn.setName("cancelsave");
				cancelBtn.setPageLocation("Page SampleSaveErrorPage NameSearch cancelsave");
				cancelBtn.setLabel("Cancel");
				cancelBtn.setActionType("form");
				// Cancel returns to the input page without saving.
				cancelBtn.setAction("SampleInputPage");
				cancelBtn.invokeBuilder();
				CustomizerSaveProfile saveProfile = new CustomizerSaveProfile(builderCall, genContext);
				saveProfile.setName("saveButton");
				saveProfile.setPageLocation("Page SampleInputPage NameSearch saveButton");
				saveProfile.setButtonText(strSaveButtonText);	
				saveProfile.setRefreshAction("SampleInputPage");
				// On a failed save the page built above is shown, offering Overwrite or Cancel.
				saveProfile.setOnErrorAction("SampleSaveErrorPage");
				saveProfile.invokeBuilder();
			}	
	
			// Defer out this builder.  After all the other builders are generated, re-generate this
			// builder. 
			genContext.deferBuilderCall("Validation", builderCall);					
		}	
	}
	
	/**
	 * Helper method to create page element
	 * @return com.valvatia.util.IXml
	 */
	private IXml createSampleInputPage()
	{
		String html = "<html><head></head><body><form name=\"myForm\" method=\"post\"></form></body></html>";
		IXml data = null;
		
		try
		{
			data = com.valvatia.util.XmlUtil.parseHtml(html);
		}
		catch(Exception e)
		{
		}
		return data;
	}
	
	/**
	 * Helper method to create page element
	 * @return com.valvatia.util.IXml
	 */
	private IXml createSampleSaveErrorPage()
	{
		String html = "<html><head></head><body><form name=\"myForm\" method=\"post\"><p><span name='message'></span>"+
			"<p>Would you like to overwrite?<p><span name='overwrite'></span> <span name='cancelsave'></span></form></body></html>";
		IXml data = null;
		
		try
		{
			data = com.valvatia.util.XmlUtil.parseHtml(html);
		}
		catch(Exception e)
		{
		}
		return data;
	}
	
	/**
	 * Implements IExemplar. Returns a new instance of this builder.
	 * @return java.lang.Object
	 */
	public Object newInstance()
	{
		return new CustomizerSamplePageBuilder();
	}
	/**
	 * A handler used as a callback for the CustomizerFoundationBuilder object.  When stepping
	 * all the entries in the profile set, this handler will be invoked for each entry.
	 */
	protected class PageInputHandler implements CustomizerFoundationBuilder.ProfileDefEntryLoopHandler
	{
		private IXml page = null;
		/**
		 * Starts empty so the first entry prints a heading. A heading is printed whenever the set
		 * name differs from the previous entry's, so entries of one set are expected to arrive
		 * together.
		 */
		private String strLastProfileSet = "";
		
		public PageInputHandler(IXml page)
		{
			this.page = page;
		}	
		/**
		 * Implements handler when looping through each profile set entry.
		 * For each given profile set entry, adds an associated html control 
		 * onto the containing page.
		 * 
		 * @param webApp com.valvatia.webapp.WebApp
		 * @param entry com.valvatia.profiles.ProfileDefEntry
		 * @param strProfileSetName java.lang.String
		 */
		public void handleEntry(
			WebApp webApp,
			ProfileDefEntry entry,
			String strProfileSetName)
		{
			String strEntryName = entry.getName();
			String strPrompt = entry.getUIPrompt();
			
			// Print out profile set name
			if (strLastProfileSet.equals(strProfileSetName) == false)
			{
				// Have not printed out the heading for this profile set.
				page.addChildElement("HR");
				page.addChildElement("p");
				IXml name = page.addChildElement("B");
				name.addText("Values For :" + strProfileSetName);
				page.addChildElement("p");
				strLastProfileSet = strProfileSetName;
			}
			
			// 1. The simple version of the page creates controls as specified.  The designer
			// may then decide to place these control anywhere in their web app so long as they 
			// can determine a name for them.  This builder precalculates the name to use for 
			// the controls, based off of the profile set name, and the profile entry name.
			// 2. Create the appropriate SPAN name elements, in which layout-specific controls 
			// will be placed by other builders.
			page.addChildElement("p");
			// Checkboxes get no prompt text here because CreateControlsHandler passes the prompt
			// as the checkbox's own text.
			if (entry.getUIType().equals("Checkbox") == false)
			{
				page.addText(strPrompt + ":");
			}
			IXml span = page.addChildElement("SPAN");
			// CreateControlsHandler computes the same name with createName, so both passes must
			// keep using it for the controls to find their SPANs.
			String strName = CustomizerFoundationBuilder.createName(strProfileSetName, strEntryName);
			span.setAttribute("name", strName);
			// Add a control that will have data inheritence and data lock indicators.
			span = page.addChildElement("SPAN");
			// The "Inherit" suffix must match the location used for the inheritance control in
			// CreateControlsHandler.
			span.setAttribute("name", strName + "Inherit");
		}
	}
	/**
	 * A handler used as a callback for the CustomizerFoundationBuilder object.  When stepping
	 * all the entries in the profile set, this handler will be invoked for each entry.
	 */
	protected class CreateControlsHandler implements CustomizerFoundationBuilder.ProfileDefEntryLoopHandler
	{
		private BuilderCall builderCall = null;
		private GenContext genContext = null;
		
		public CreateControlsHandler(BuilderCall builderCall, GenContext genContext)
		{
			this.builderCall = builderCall;
			this.genContext = genContext;
		}	
		/**
		 * Implements handler when looping through each profile set entry.
		 * Creates the associated layout-specific controls.
		 * 
		 * @param webApp com.valvatia.webapp.WebApp
		 * @param entry com.valvatia.profiles.ProfileDefEntry
		 * @param strProfileSetName java.lang.String
		 */
		public void handleEntry(WebApp webApp, ProfileDefEntry entry, String strProfileSetName)
		{
			String strEntryName = entry.getName();
			// UI types are compared case-sensitively; any type not matched below gets a plain text
			// input.
			String strUIType = entry.getUIType();
			String strID = CustomizerFoundationBuilder.createName(strProfileSetName, strEntryName);
			
			// Create the associated layout-specific control.
			if (strUIType.equals("Select"))
			{
				Select select = new Select(builderCall, genContext);
				select.setName(strID);
				select.setPageLocation("Page SampleInputPage NameSearch "+strID);
				select.setOptions(getOptionsString(entry.getUIExtraData()));
				select.setSelectedValues("${Variables/"+strID+"}");
				select.setTextKey("name");
				select.setValueKey("value");
				select.invokeBuilder();
			}
			else
			if ( strUIType.equals("Disable/Enable") ) 
			{
				Select select = new Select(builderCall, genContext);
				select.setName(strID);
				select.setPageLocation("Page SampleInputPage NameSearch "+strID);
				// Enable maps to false and Disable to true, so the stored value is a disabled
				// flag.
				select.setOptions("<list><item><name>Enable</name><value>false</value></item><item><name>Disable</name><value>true</value></item></list>");
				select.setSelectedValues("${Variables/"+strID+"}");
				select.setTextKey("name");
				select.setValueKey("value");
				select.invokeBuilder();
			}
			else
			if ( strUIType.equals("Checkbox") )
			{
				CheckBox checkbox = new CheckBox(builderCall, genContext);
				checkbox.setName(strID);
				checkbox.setPageLocation("Page SampleInputPage NameSearch "+strID);
				String checked = "true";
				String unchecked = "false";
				String values = entry.getUIExtraData();
				if (values != null && values.length() > 0)
				{
					// Extra data has the form "checked,unchecked", e.g. "Yes,No" gives "Yes" and
					// "No". Only the first comma splits, so "a,b,c" gives "a" and "b,c". With no
					// comma, or a leading comma, the values stay true and false.
					int sep = values.indexOf(",");
					if (sep > 0 )
					{
						checked = values.substring(0, sep);
						unchecked = values.substring(sep + 1);
					}
				}
				checkbox.setCheckedValue(checked);
				checkbox.setUncheckedValue(unchecked);
				checkbox.setDefaultValue("${Variables/"+strID+"}");
				checkbox.setText(entry.getUIPrompt());	
				checkbox.invokeBuilder();
			}
			else
			if ( strUIType.equals("RadioBox"))
			{
				RadioButtonGroup radioBox = new RadioButtonGroup(builderCall, genContext);
				radioBox.setName(strID);
				radioBox.setPageLocation("Page SampleInputPage NameSearch "+strID);
				radioBox.setOrientation("vertical");
				radioBox.setSelectionOptions(getOptionsString(entry.getUIExtraData()));
				radioBox.setSelectedValue("${Variables/"+strID+"}");
				radioBox.setTextKey("name");
				radioBox.setValueKey("value");
				radioBox.invokeBuilder();
			}
			else
			if ( strUIType.equals("TextArea"))
			{
				TextArea textArea= new TextArea(builderCall, genContext);
				textArea.setPageLocation("Page SampleInputPage NameSearch "+strID);
				textArea.setDefaultText("${Variables/"+strID+"}");
				textArea.invokeBuilder();
			}
			else
			{
				TextInput textInput = new TextInput(builderCall, genContext);
				textInput.setPageLocation("Page SampleInputPage NameSearch "+strID);
				textInput.setValue("${Variables/"+strID+"}");
				textInput.invokeBuilder();
			}

			// Create a dependant data inheritence control for the given field
			CustomizerInheritanceControls inherit = new CustomizerInheritanceControls(builderCall, genContext);
			inherit.setName(strID + "InheritControl");
			inherit.setPageLocation("Page SampleInputPage NameSearch "+strID + "Inherit");
			inherit.setInheritValueOption(true);
			inherit.setInheritValueText("Inherit Value");
			inherit.setLockValueOption(true);
			inherit.setLockValueText("Lock Value");
			inherit.setProfileSetName(strProfileSetName);
			inherit.setProfileEntryName(strEntryName);
			inherit.invokeBuilder();
		}
		
		/**
		 * Helper method to build a string containing a list of values in what is expected 
		 * to be in XML format
		 * 
		 * @param optionsList
		 * @return String
		 */
		private String getOptionsString(String optionsList)
		{
			// Null or empty input returns an empty string, not an empty list.
			String returnString = "";
			if (optionsList != null && optionsList.length() != 0)
			{
				// The list of options should be an UNNAMED list of names and values taking this form. 
				// name and value must be the same thing:
				//   "Black,White,Yellow,Green"
				//   "Black;White;Yellow;Green"  (if one of the items itself contains a comma)
				//   "#...can't wait, not now..., later..., sometime..." (if two of the items both contain commas)
				
				// Most likely, the first character should be the separator character.
				String delimiter = ",";
				// If the options start with one of these characters it becomes the delimiter;
				// otherwise the comma is used. E.g. ";a,b;c" gives the two options "a,b" and "c".
				String delimiters = ";#%^";
				for (int i = 0; i < delimiters.length(); i++)
				{
					if (optionsList.startsWith(delimiters.substring(i, i + 1)))
					{
						delimiter = delimiters.substring(i, i + 1);
					}
				}
				// StringTokenizer skips empty tokens, so a single leading delimiter produces no
				// empty option.
				StringTokenizer strTok = new StringTokenizer(optionsList, delimiter);
				// A doubled leading delimiter adds an empty first option.
				returnString = "<list>";
				// E.g. ";;a;b" gives an empty option followed by "a" and "b".
				if (optionsList.startsWith(delimiter + delimiter))
				{
					returnString += "<item><name /><value /></item>";
				}
				while (strTok.hasMoreElements())
				{
					String elem = (String) strTok.nextElement();
					if (elem == null)
					{
						elem = "";
					};
					returnString += "<item>";
					returnString += "<name>" + escapeXmlText(elem) + "</name>";
					returnString += "<value>" + escapeXmlText(elem) + "</value>";
					returnString += "</item>";
				}
			returnString += "</list>";
				return returnString;
			} else
			{
				return returnString;
			}
		} //End of Method getOptionsString()	

		/**
		 * Helper method to make a value safe as XML element text.
		 * 
		 * @param value
		 * @return String
		 */
		private String escapeXmlText(String value)
		{
			return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}// end CreateControlsHandler class
}
