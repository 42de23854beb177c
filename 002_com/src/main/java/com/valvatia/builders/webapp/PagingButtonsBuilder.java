package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.LocalizedResource;
import com.valvatia.builders.webapp.api.PagingLinks;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This builder is designed to provide paging buttons for the paging assistant.
 * The buttons can submit a request back during paging or simply use a GET-style
 * link as the action.
 */
public class PagingButtonsBuilder
	extends PagingBuilderBase
	implements IExemplar
{
	/**
	 * This config property sets the default for keeping Last enabled when the row count is
	 * unknown. Only the value "Enable" enables it.
	 */
	public static final String UNBOUNDED_LAST_BUTTON_ENABLEMENT_PROPERTY = "valvatia.paging.buttons.LastButtonUnboundedEnablement";
	
	/**
	 * The Resource Bundle to use for default user-text.
	 */
	public static final String RESOURCE_BUNDLE_NAME = "com.valvatia.builders.webapp.usertext.messages";

	/**
	 * The types of image available for override; must match exactly.
	 */
	public static final String [] IMAGE_TYPES =
		{
            "First",
		    "Prev",
		    "Next",
		    "Last"
		};

	/**
	 * The positional state of the image that is available for override;
	 * must match exactly. First MUST be "Normal" since the code depends on
	 * it.
	 */
	public static final String [] IMAGE_POSITIONS =
		{
			"Normal",
			"Hover",
		    "Pressed"
		};
		
	/**
	 * Additional states in which to handle the image
	 */
	public static final String [] IMAGE_STATES =
		{
			"",
			"Disabled"
		};


	/**
	 * These indexes follow the order of IMAGE_POSITIONS and IMAGE_STATES. Reordering those arrays
	 * breaks the "_dn" and "_disabled" choices.
	 */
	public static final int NORMAL_POSITION_IX = 0;
	public static final int HOVER_POSITION_IX = 1;
	public static final int DOWN_POSITION_IX = 2;
	
	public static final int DISABLED_STATE_IX = 1;
	
	/**
	 * URL to the default HTML
	 */
	public static final String DEFAULT_HTML_URL = "/factory/pages/data_paging_buttons.html";

	/**
	 * The variable in which Resource Bundle info (e.g. country/language)
	 * is stored.
	 */
	private String resourceInfoVariableName;

	/**
	 * The Variable that will hold the Resources generated for this builder
	 */
	private String resourceVariableName;
	
	/**
	 * The Key in the resources which holds the default Range Format
	 */
	private static final String RANGE_FORMAT_KEY = "default_range_format";
	
	/**
	 * The Key in the resources which holds the default unbounded Range Format
	 */
	private static final String UNBOUNDED_RANGE_FORMAT_KEY = "default_unbounded_range_format";

	/**
	 * The Keys in the resources which hold the default Hover text
	 */
	private static final String FIRST_HOVER_KEY = "first_button_default_hover_text";
	private static final String PREV_HOVER_KEY = "prev_button_default_hover_text";
	private static final String NEXT_HOVER_KEY = "next_button_default_hover_text";
	private static final String LAST_HOVER_KEY = "last_button_default_hover_text";
	
	// The user-text key for indirecting to the default Range format (in English)
	private static final String RANGE_FORMAT_RESOURCE_KEY = "PagingButtons_"+RANGE_FORMAT_KEY;
	
	// The user-text key for indirecting to the default unbounded Range format (in English)
	private static final String UNBOUNDED_RANGE_FORMAT_RESOURCE_KEY = "PagingButtons_"+UNBOUNDED_RANGE_FORMAT_KEY;
	
	/**
	 * These theme keys can override the HTML page, the stylesheet and the links flag when UseTheme
	 * is on.
	 */
	public static final String PAGINGBUTTONS_HTMLPAGE = "PagingButtons_HTMLPage";
	public static final String PAGINGBUTTONS_STYLESHEET = "PagingButtons_StyleSheet";
	public static final String PAGINGBUTTONS_USEPAGINGLINKS = "PagingButtons_UsePagingLinks";

	
	
	public interface Constants
	{
		public static final String Name = "Name";
		public static final String StyleSheet = "StyleSheet";
		public static final String UseTheme = "UseTheme";
	}

	/**
	 * The ResourceBundle for the default English Resource-codes
	 */
	private static java.util.ResourceBundle defaultResourceBundle = null;

	/**
	 * The default format of the range text message in English
	 */
	private static String defaultEnglishRangeFormatString = null;
	/**
	 * The default unbounded  format of the range text message in English
	 */
	private static String defaultUnboundedEnglishRangeFormatString = null;

	/**
	 * The hover text keys, in the same order as IMAGE_TYPES
	 */
	private static final String [] HOVER_KEYS = { 
		FIRST_HOVER_KEY,
		PREV_HOVER_KEY,
		NEXT_HOVER_KEY,
		LAST_HOVER_KEY };


	/**
	 * @see PagingBuilderBase#handlePostConstruction()
	 */
	protected void handlePostConstruction()
	{
		// Only do this ONCE for speed
		if (defaultEnglishRangeFormatString == null)
		{
			// These values are static and loaded once per class. The unbounded lookup below reuses
			// this bundle, so this block must run first.
			defaultResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME,Locale.ENGLISH);
			defaultEnglishRangeFormatString = defaultResourceBundle.getString(RANGE_FORMAT_RESOURCE_KEY);
		}
		
		// Only do this ONCE for speed
		if (defaultUnboundedEnglishRangeFormatString == null)
		{
			defaultUnboundedEnglishRangeFormatString = defaultResourceBundle.getString(UNBOUNDED_RANGE_FORMAT_RESOURCE_KEY);
		}
		
		/**
		 * See if the name's already used.  If so, ask for a new one,
		 * counting up from '1' until a free name is found.
		 */
		String name = builderInputs.getString(Constants.Name,"PagingButtons");
		int instanceNum = 1;

		// The page name, not the bare name, decides whether a name is taken. If
		// "PagingButtonsPage" exists, "PagingButtons1Page", then "PagingButtons2Page" and so on
		// are tried until one is free.
		while (webApp.getPage(name+"Page") != null)
		{
			// The suffix is added to the input name each pass, so suffixes never pile up
			// ("PagingButtons2", not "PagingButtons12").
			name = builderInputs.getString(Constants.Name,"PagingButtons")+(instanceNum++);
		}

		String assistant = getAssistantName();

		boolean useLinks = builderInputs.getBoolean("UsePagingLinks", false);
		boolean submitForm = builderInputs.getBoolean("DoFormSubmission", false);

		// Partial page refresh is only used when there is a location to refresh
		PageLocation refreshLoc = getRefreshPageLocation();
		// Partial refresh is used only when it is requested and a refresh location resolves.
		boolean usePPR = usePartialPageRefresh() && refreshLoc != null;

		String URL = builderInputs.getString("HTMLPage", DEFAULT_HTML_URL);
		String styleSheetFile = builderInputs.getString(Constants.StyleSheet,null);
		boolean useTheme = builderInputs.getBoolean(Constants.UseTheme,false);
		
		if (useTheme)
		{
			// Theme values take precedence over builder inputs. At design time each key is also
			// registered as a theme override.
			URL = Theme.getString(webApp,name,PAGINGBUTTONS_HTMLPAGE, URL);
			styleSheetFile =       Theme.getString(webApp, name, PAGINGBUTTONS_STYLESHEET, styleSheetFile);
			useLinks =       Theme.getBoolean(webApp, name, PAGINGBUTTONS_USEPAGINGLINKS, useLinks);

			if (genContext.isDesignTime())
			{
				Theme.addThemeOverride(webApp, name, PAGINGBUTTONS_HTMLPAGE);
				Theme.addThemeOverride(webApp, name, PAGINGBUTTONS_STYLESHEET);
				Theme.addThemeOverride(webApp, name, PAGINGBUTTONS_USEPAGINGLINKS);
			}
		}

		/**
		 * Build the Resources with custom language info, if required
		 */
		LocalizedResource res = new LocalizedResource(builderCall,genContext);
	
		// The name of this Resource Info variable
		this.resourceInfoVariableName = name+"ResourcesInfo";
		// The name of this variable
		this.resourceVariableName = name+"Resources";
		// getResourceReference builds paths under this variable name, so the two must stay in
		// step.
		res.setName(this.resourceVariableName);
		res.setCreateVariableFromName(true);
		res.setResourceBundleName(RESOURCE_BUNDLE_NAME);
		res.invokeBuilder();
					
		/**
		 * Create the Imported Page
		 */
		String pageName = name+"Page";
		ImportedPage page = new ImportedPage(builderCall,genContext);
		page.setName(pageName);
		page.setURL(URL);
		page.setAbsoluteURLs(builderInputs.getBoolean("AbsoluteURLs", true));
		page.invokeBuilder();

		// The imported page is hidden and is shown only where it is inserted.
		webApp.getPage(pageName).setHidden(true);

		if (styleSheetFile != null)
		{
			StyleSheet styleSheet = new StyleSheet(builderCall,genContext);
			// The stylesheet link is placed at the element named "stylesheet_location" in the
			// imported page.
			styleSheet.setPageLocation("Page "+pageName+" NameSearch stylesheet_location");
			styleSheet.setPageLocationType("Explicit");
			styleSheet.setSourceType("Link");
			styleSheet.setExternalLocation(styleSheetFile);
			styleSheet.invokeBuilder();
			
		}
			
		
		/**
		 * Insert the page at the specified location
		 */
		InsertedPage insPg = new InsertedPage(builderCall,genContext);
		insPg.setPageLocation(pageLocation);
		insPg.setPage(pageName);
		// With partial refresh, the inserted page does not contain its own actions.
		insPg.setContainActions(!usePPR); 
		insPg.invokeBuilder();

		/**
		 * Set up the visibility control on the page
		 */
		addVisibilityControl();

		/**
		 * Get a cloneable map of the Image data
		 */
		String imgVarName = name+"ButtonImages";
		Variable imgVar = webApp.addVariable(imgVarName,"XMLData");
		imgVar.setHidden(true);
		imgVar.setPersistFlag(Variable.PERSIST_READONLY);

		IXml imgData = XmlUtil.create("ImageData");
		/*
		 * Get all the images - set up the defaults based on the first input
		 * image if we have any
		 */
		for (int iType = 0; iType < IMAGE_TYPES.length; iType++)
		{
			/**
			 * Get the Normal state as "all" state as defaults
			 */
			String normalInput = IMAGE_TYPES[iType]+IMAGE_POSITIONS[NORMAL_POSITION_IX]+"ButtonImage";
			String normalImage =  builderInputs.getString(normalInput,null);
			
			boolean hasDefaultImage = (null != normalImage && normalImage.length() > 0);

			/**
			 * On the normal "don't care" state for normal, hover, pressed
			 */
			for (int iPos = 0; iPos < IMAGE_POSITIONS.length; iPos++)			
			{
				
				String nodeName = IMAGE_TYPES[iType]+IMAGE_POSITIONS[iPos];
				
				for (int iState = 0; iState < IMAGE_STATES.length; iState++)
				{
					// This is rebuilt for every state so that "_disabled" or "_dn" is never
					// appended twice.
					String baseImg = IMAGE_TYPES[iType].toLowerCase() + "pg";
					
					if(iState==DISABLED_STATE_IX)
					{
						// Each position first writes its own node (state 0), then overwrites
						// nodeName with the disabled node. State 0 must come first in
						// IMAGE_STATES. "FirstDisabled" is written once per position, with the
						// same value each time.
						nodeName = IMAGE_TYPES[iType]+IMAGE_STATES[iState];
						baseImg += "_disabled";
					}
					else
					{
						if(iPos==DOWN_POSITION_IX)
						{
							baseImg += "_dn";
						}
					}
					String defaultImg;
					// A non-empty Normal input image becomes the default for hover, pressed and
					// disabled too, unless each is given separately.
					if (hasDefaultImage)
					{
						defaultImg = normalImage;
					}
					else
					{
						// Built-in defaults look like "/factory/images/paging/firstpg.jpg",
						// "firstpg_dn.jpg" for Pressed and "firstpg_disabled.jpg" for Disabled.
						// Hover uses the same file as Normal.
						defaultImg = "/factory/images/paging/"+baseImg+".jpg";
					}
					
					String inputName = nodeName + "ButtonImage";
					String imageName = 
					      builderInputs.getString(inputName, defaultImg);

					// consider theme overrides
					imageName = getThemeProperty(useTheme, inputName, imageName, name);					

					imgData.setText(nodeName,imageName);
					// The dependency is recorded on the default image, not on the chosen
					// imageName.
					getGenContext().addDependency("File", defaultImg);
				}
			}

			/**
			 * Set the default actions - these will be re-set in the method that 
			 * sets up the buttons on update
			 */
			String actionNodeName = IMAGE_TYPES[iType]+"Action";
			// This is a no-op action. The update method replaces it only when the matching page
			// exists, so disabled buttons keep this value.
			imgData.setText(actionNodeName,"javascript:void 0");
		}

		imgVar.setValue(imgData);

		/**
		 * Get a reference to the Paging button data structure as an Object
		 */
		String buttonDataVarName = name+"ButtonData";
		Variable buttonDataVar = webApp.addVariable(buttonDataVarName,"XMLData");
		buttonDataVar.setHidden(true);
		buttonDataVar.setPersistFlag(Variable.PERSIST_REQUEST_SCOPE);

		/**
		 * Create a method to set up the actions and click images etc. This should
		 * be done programmatically since they rarely change
		 */
		String updateDataMethod = name+"UpdateButtonData";
		Method m = webApp.addMethod(updateDataMethod);
		m.setHidden(true);
		m.setReturnType("void");
		m.addImport("com.valvatia.builders.webapp.*");
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");
		cf.addLine("PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\""+assistant+"\");");
		// Edits go to the cloned element, and the result is stored in the button-data variable.
		// The image variable's value is only read here.
		cf.addLine("IXml pagingData = webAppAccess.getVariables().getXml(\""+imgVarName+"\").cloneElement();");
		cf.addLine("if (asst.hasPreviousPage()) {");
		cf.addLine("pagingData.setText(\"FirstAction\", webAppAccess.getActionURL(\""+assistant+".firstPage\"));");
		cf.addLine("pagingData.setText(\"PrevAction\", webAppAccess.getActionURL(\""+assistant+".previousPage\"));");
		cf.addLine("}");
		cf.addLine("else {");
		// With no previous page, First and Prev show their disabled images and keep the no-op
		// action.
		cf.addLine("pagingData.setText(\"FirstNormal\", pagingData.getText(\"FirstDisabled\"));");
		cf.addLine("pagingData.setText(\"FirstPressed\", pagingData.getText(\"FirstDisabled\"));");
		cf.addLine("pagingData.setText(\"FirstHover\", pagingData.getText(\"FirstDisabled\"));");
		cf.addLine("pagingData.setText(\"PrevNormal\", pagingData.getText(\"PrevDisabled\"));");
		cf.addLine("pagingData.setText(\"PrevHover\", pagingData.getText(\"PrevDisabled\"));");
		cf.addLine("pagingData.setText(\"PrevPressed\", pagingData.getText(\"PrevDisabled\"));");
		cf.addLine("}");
		cf.addLine("if (asst.hasNextPage()) {");
		cf.addLine("pagingData.setText(\"NextAction\", webAppAccess.getActionURL(\""+assistant+".nextPage\"));");
		// If last button is disabled for unbounded lists
		if(!enableLastEvenIfUnbounded(useTheme, name))
		{
			/**
			 * If we don't know the total # of rows, we have
			 * to disable Last as well since it is confusing
			 */
			cf.addLine("if (!asst.isRowCountKnown()) {");
			// When the row count is unknown, Last looks disabled and keeps the no-op action even
			// though a next page exists.
			cf.addLine("pagingData.setText(\"LastNormal\", pagingData.getText(\"LastDisabled\"));");
			cf.addLine("pagingData.setText(\"LastPressed\", pagingData.getText(\"LastDisabled\"));");
			cf.addLine("pagingData.setText(\"LastHover\", pagingData.getText(\"LastDisabled\"));");
			cf.addLine("} else {");
			cf.addLine("pagingData.setText(\"LastAction\", webAppAccess.getActionURL(\""+assistant+".lastPage\"));");
			cf.addLine("}");
		}
		else // otherwise always enable it						
		{
			cf.addLine("pagingData.setText(\"LastAction\", webAppAccess.getActionURL(\""+assistant+".lastPage\"));");
		}
		cf.addLine("}");
		cf.addLine("else {");
		// With no next page, both Last and Next are shown disabled, whatever the unbounded
		// setting.
		cf.addLine("pagingData.setText(\"LastNormal\", pagingData.getText(\"LastDisabled\"));");
		cf.addLine("pagingData.setText(\"LastPressed\", pagingData.getText(\"LastDisabled\"));");
		cf.addLine("pagingData.setText(\"LastHover\", pagingData.getText(\"LastDisabled\"));");
		cf.addLine("pagingData.setText(\"NextNormal\", pagingData.getText(\"NextDisabled\"));");
		cf.addLine("pagingData.setText(\"NextHover\", pagingData.getText(\"NextDisabled\"));");
		cf.addLine("pagingData.setText(\"NextPressed\", pagingData.getText(\"NextDisabled\"));");
		cf.addLine("}");
		if (!useLinks)
		{
			// Emitted only when useLinks is false, which is the only case that creates the
			// FormatRangeText method below. The two names must stay equal.
			cf.addLine("pagingData.setText(\"FormatRangeText\", (String)"+name+"FormatRangeText(webAppAccess));");
		}
		// The buttons read their images and actions from this variable through varPfx.
		cf.addLine("webAppAccess.getVariables().setXml(\""+buttonDataVarName+"\", pagingData);");
		cf.addLine("}");
		m.setBody(cf.toString());
		m.addImport("com.valvatia.builders.webapp.methods.PagingAssistant");

		// Plug this in to the Page OnLoad
		webApp.getPage(pageName).addEventListener("OnPageLoad",updateDataMethod);

		// Index i also selects IMAGE_TYPES[i] and HOVER_KEYS[i], so these arrays must keep the
		// same order as IMAGE_TYPES.
		String[] placeholders = {
			"firstbtn",
			"prevbtn",
			"nextbtn",
			"lastbtn"
		};
		String[] methods = {
			"firstPage",
			"previousPage",
			"nextPage",
			"lastPage"
		};
		// For example, "${Variables/PagingButtonsButtonData/" + "FirstNormal}".
		String varPfx = "${Variables/"+buttonDataVarName+"/";

		for(int i = 0; i < placeholders.length; i++)
		{
			ImageButton btn = new ImageButton(builderCall,genContext);
			btn.setPageLocation("Page "+pageName+" NameSearch "+placeholders[i]);
			btn.setRenderOuterPage(true);
	
			if (submitForm)
			{
				btn.setActionType("form");
			}
			else
			{
				btn.setActionType("link");
			}
	
			if (usePPR)
			{
				// Partial page refresh calls the assistant method directly, so the enable/disable
				// actions in the button data are bypassed. Only the images still reflect the
				// state.
				btn.setIsModelAction(true);
				btn.setAction(assistant+"."+methods[i]);
				btn.setPostActionBehavior("RefreshLocation");
				btn.setRefreshPageLocation(refreshLoc);					
			}
			else
			{
				btn.setIsModelAction(false);
				// Without refresh, the action comes from the button data: an action URL, or the
				// no-op when disabled.
				btn.setAction(varPfx+IMAGE_TYPES[i]+"Action}");
			}
	
			btn.setImage(varPfx+IMAGE_TYPES[i]+"Normal}");
			btn.setHoverImage(varPfx+IMAGE_TYPES[i]+"Hover}");
			btn.setPressedImage(varPfx+IMAGE_TYPES[i]+"Pressed}");
	
			IXml attrs = XmlUtil.create("HTMLAttributes");
			String altInput = IMAGE_TYPES[i]+"ImageAltText";
			// By default the alt text is a resource reference to the localized hover text.
			String altText = builderInputs.getString(altInput,getResourceReference(HOVER_KEYS[i]));
			// consider theme overrides
			altText = getThemeProperty(useTheme, altInput, altText, name);
					
			attrs.setText("alt",altText);
	
			String widthInput = IMAGE_TYPES[i]+"ImageWidth";
			String widthText = builderInputs.getString(widthInput,"");
			// consider theme overrides
			widthText = getThemeProperty(useTheme, widthInput, widthText, name);
					
			// Width and height attributes are set only when they are non-empty after the theme
			// lookup.
			if (null != widthText && widthText.length() > 0)
			{
				attrs.setText("width",widthText);
			}
	
			String heightInput = IMAGE_TYPES[i]+"ImageHeight";
			String heightText = builderInputs.getString(heightInput,"");
			// consider theme overrides
			heightText = getThemeProperty(useTheme, heightInput, heightText, name);
					
			if (null != heightText && heightText.length() > 0)
			{
				attrs.setText("height",heightText);
			}
	
			btn.setHTMLAttributes(attrs);
	
			btn.invokeBuilder();
	
		}

		/**
		 * If we are using paging links, replace the contents of the range element and
		 * call the PagingLinks builder, letting it override the text as well.  If we are
		 * using buttons, use our formatting routines to replace the "wait..." text
		 * accordingly.
		 */
		if (useLinks)
		{
			// The range element is emptied first so the links replace its "wait..." contents
			// instead of adding to them.
			String linkTgtLoc = "Page "+pageName+" NameSearch range";

			Text clearTxt = new Text(builderCall,genContext);
			clearTxt.setPageLocation(linkTgtLoc);
			clearTxt.setText("");
			clearTxt.setReplaceContents(true);
			clearTxt.invokeBuilder();			
			
			PagingLinks links = new PagingLinks(builderCall,genContext);
			links.setPageLocation(linkTgtLoc);
			links.setAssistantName(assistant);
			
			String maxLinks = builderInputs.getString("MaxLinks", null);
			// consider theme overrides
			maxLinks = getThemeProperty(useTheme, "MaxLinks", maxLinks, name);
					
			// maxLinks may still be null if neither the input nor the theme supplies it.
			links.setMaxLinks(maxLinks);   
			links.setOverrideLinkText(true);
			links.invokeBuilder();
		
		}
		else
		{
		
			/**
			 * Resolve the range format with the format requested by the user, if required
			 */
			String defaultRangeRef = getResourceReference(RANGE_FORMAT_KEY);
			String rangeFormat =  getRangeFormatReference(defaultRangeRef, 
														  "RangeTextFormat",
														  defaultEnglishRangeFormatString,
														  useTheme,
														  name);
			
			/**
			 * Resolve the unbounded range format with the format requested by the user, if required
			 */
			String defaultUnboundedRangeRef = getResourceReference(UNBOUNDED_RANGE_FORMAT_KEY);
			String unboundedRangeFormat =  getRangeFormatReference(defaultUnboundedRangeRef, 
																   "UnboundedRangeTextFormat",
																   defaultUnboundedEnglishRangeFormatString,
																   useTheme,
																   name);
			/**
			 * Make an indirect reference on the fly for the language and the country and reference those in the
			 * method
			 */
			String countryRef = StringUtil.normalize(getResourceInfoReference("Country"));
			String languageRef = StringUtil.normalize(getResourceInfoReference("Language"));
	
						
			/**
			 * Create a method to set up the range text - compute it now and assign it when
			 * we're notified that the page has been loaded.
			 */
			// "name+FormatRangeText" must match "updateDataMethod" XML line
			Method formatRange = webApp.addMethod(name+"FormatRangeText");
			formatRange.setHidden(true);
			formatRange.setReturnType("String");
			formatRange.addImport("java.util.Locale");
			formatRange.addImport("com.valvatia.builders.webapp.methods.PagingAssistant");
			formatRange.addImport("com.valvatia.util.StringUtil");
			formatRange.addLine("{");
	
			// range format depends on whether the row count is known:
			formatRange.addLine(StringUtil.strcat("PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\"",assistant,"\");"));
			// The bounded format is used only when the assistant knows the total row count.
			formatRange.addLine(StringUtil.strcat("String rangeFormat = asst.isRowCountKnown() ? ",
												   generateIndirectReference(rangeFormat,"String"), 
												   " : ",
												   generateIndirectReference(unboundedRangeFormat,"String"),";"));
			formatRange.addLine("");

			// language and country:
			formatRange.addLine(StringUtil.strcat("String language = StringUtil.normalize(",
													generateIndirectReference(languageRef, "String"),
													");"));
			formatRange.addLine(StringUtil.strcat("String country = StringUtil.normalize(",
													generateIndirectReference(countryRef, "String"),
													");"));

			// locale
			if (BSConfig.getPropertyBoolean("valvatia.builders.webapp.pagingButtons.defaultToRequestLocale", true))
			{
				// This is a starting locale only. A resolved language below overrides it, and a
				// country without a language is ignored.
				formatRange.addLine("Locale locale = webAppAccess.getHttpServletRequest().getLocale();");
			}
			else
			{
				formatRange.addLine("Locale locale = null;");
			}
			formatRange.addLine("");
			formatRange.addLine("if (language != null && country != null)");
			formatRange.addLine("\tlocale = new Locale(language,country);");
			formatRange.addLine("else if (language != null)");
			formatRange.addLine("\tlocale = new Locale(language);");
			formatRange.addLine("");
			formatRange.addLine("try { return asst.formatRangeTextForLocale(rangeFormat,locale); }");
			// If the chosen format fails to format, the default range resource reference is tried
			// instead.
			formatRange.addLine(StringUtil.strcat("catch (Exception bogusFormat) { return asst.formatRangeTextForLocale(", 
												 generateIndirectReference(defaultRangeRef,"String"), ",locale); }"));
			formatRange.addLine("}");
		
			/**
			 * Put this somewhere useful, replacing the "..wait..." text
			 */
			Text range = new Text(builderCall,genContext);
			range.setPageLocation("Page "+pageName+" NameSearch range");
			range.setText("${Variables/"+buttonDataVarName+"/FormatRangeText}");
			// The whole "wait..." element is replaced by the computed text, not just its contents.
			range.setReplaceTargetElement(true);
			range.invokeBuilder();

		}						
	}

	/**
	 * Look up a given variable in the Theme settings, setting it and updating Theme
	 * control variables as required
	 * 
	 * @param useTheme
	 * 		True to use the Theme, False otherwise
	 * @param inputName
	 * 		The base input name for the property
	 * @param defaultValue
	 * 		The default value in case we can't find or overide the thing
	 * @param name
	 * 		The scoping name used to look up Theme values
	 * 
	 * @return
	 * 		The correct value to use
	 */
	private String getThemeProperty(boolean useTheme, String inputName, String defaultValue, String name)
	{
		String value = defaultValue;
		
		if (useTheme)
		{
			// The theme key is the input name with a prefix, for example "PagingButtons_MaxLinks".
			// At design time the key is also registered as overridable.
			String themeProperty = "PagingButtons_"+inputName;						
			value = Theme.getString(webApp, name, themeProperty, defaultValue);

			if (genContext.isDesignTime())
			{
				Theme.addThemeOverride(webApp, name, themeProperty);
			}
		}

		return value;
	}
		
	/**
	 * Decide whether the "Last" button stays enabled for unbounded lists
	 * @return
	 * 		boolean if the "Last" button should always be enabled, even if the
	 *      # of rows is unbounded
	 */
	protected boolean enableLastEvenIfUnbounded(boolean useTheme, String name)
	{
		//default is to enable it:
		String defaultValue = BSConfig.getProperty(UNBOUNDED_LAST_BUTTON_ENABLEMENT_PROPERTY,"Enable");
		// Precedence is builder input, then theme, then the config property, then "Enable". An
		// empty value at any step falls back to the config default.
		String value = builderInputs.getString("LastButtonUnboundedEnablement",defaultValue);
		
		value = getThemeProperty(useTheme, "LastButtonUnboundedEnablement", value, name);		
		if(StringUtil.isEmpty(value))
		{
			value = defaultValue;			
		}
		
		if(StringUtil.isEmpty(value))
		{
			value = "Enable";
		}
		// Only "Enable", in any case, keeps Last enabled. Any other non-empty value, such as
		// "Disable", turns it off.
		return value.equalsIgnoreCase("Enable");
	}
	
	private String getResourceInfoReference(String key)
	{
		// For example, "${Variables/PagingButtonsResourcesInfo/Country}".
		return StringUtil.strcat("${Variables/",this.resourceInfoVariableName,"/",key,"}");
	}
	
	private String getResourceReference(String key)
	{
		// For example, "${Variables/PagingButtonsResources/PagingButtons_default_range_format}".
		// This must match the variable created from resourceVariableName.
		return StringUtil.strcat("${Variables/",this.resourceVariableName,"/PagingButtons_",key,"}");
	}

	/**
	 * Get a reference to the range format, depending on whether we should use the default 
	 * from the App Server, the EJS defined Default, or the value typed in on the properties
	 * for the builder
	 * 
	 * @param defaultRangeRef
	 * 		The indirection string (app-srv default)
	 * @param inputName
	 * 		The name of this resource, used for theme lookups and programmer input lookups
	 * @param defaultEnglishRangeFormatString
	 * 		The EJS default range format to use if the thing is English
	 * @param useTheme 
	 * 		True if this builder should use Theme settings
	 * @param name
	 * 		The scoping-name needed for Theme goodness
	 * 
	 * @return
	 * 		The computed Range format to use
	 */
	private String getRangeFormatReference(String defaultRangeRef, 
											String inputName,
											String defaultEnglishRangeFormatString,
											boolean useTheme,
											String name)
	{
		String rangeFormat =  builderInputs.getString(inputName,defaultRangeRef);
		rangeFormat = getThemeProperty(useTheme, inputName, rangeFormat, name);
		
		// A blank or null format falls back to the resource reference.
		if (rangeFormat == null 
			|| rangeFormat.trim().length() == 0)
		{
			
			rangeFormat = defaultRangeRef;
		}		
		else if(rangeFormat.equals(defaultEnglishRangeFormatString))
		{
			//then substitute the default look-up
			rangeFormat =   defaultRangeRef;
		}
		return rangeFormat;
	}

	/**
	 * @see IExemplar#newInstance()
	 */
	public Object newInstance()
	{
		return new PagingButtonsBuilder();
	}
}
