/*
 * Generates a tab navigation control into a web application model. During the Construction phase
 * it only re-queues itself for PostConstruction. On the later pass it validates the name,
 * registers a shared TabHelper variable, and imports a base HTML page that it inserts at the
 * caller's location. It then wraps that page's TabItemRepeat element in a repeated region over the
 * source list and attaches text, link or image controls, whose class or image is chosen per tab by
 * generated calls into TabHelper. Each control reaches the current tab through a
 * ${Variables/<name>LoopVar/<element>} reference, and prepareForDesignView reuses the stored
 * inputs to draw a static preview of the tabs.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Doubles as a design-view fixer, so one instance serves both generation and the graphical
 * preview; both rely on the two instance fields set by doBuilderCall.
 */
public class TabBuilder implements WebAppControlBuilder, GraphicalViewSubscriber.DesignViewFixer
{
	/**
	 * Default base page, used whenever the BasePage input is null or empty and Orientation is
	 * anything other than exactly "Vertical", including null.
	 */
	public static final String BASE_PAGE_HORIZONTAL = "factory/pages/tab_builder_horizontal.html";
	public static final String BASE_PAGE_VERTICAL = "factory/pages/tab_builder_vertical.html";

	/**
	 * Appended to the builder name to form variable names, e.g. name "mainTabs" gives
	 * "mainTabsLoopVar"; setImages and buildLabelIndirectReference rebuild the same name by
	 * concatenation, so they must stay in step with addLoopVariable.
	 */
	public static final String LOOP_SUFFIX = "LoopVar";
	public static final String LOOP_COUNTER_SUFFIX = "LoopCounterVar";
	
	/**
	 * Also read by addBaseNavigationPage and buildLabelIndirectReference instead of their
	 * parameters, so it must be assigned before either runs.
	 */
	protected WebApp webApp;
	/**
	 * Only prepareForDesignView reads this field; every generation method takes the inputs as a
	 * parameter.
	 */
	private BuilderInputs builderInputs;

	/** Called to generate the code related to this builder invocation. 
	 * @param genContext The context that is writing its data out.
	 * @param webApp The WebApp object for the application
	 * @param builderCall The builder with all of the inputs for this tab builder
	 */
	public void doBuilderCall(GenContext genContext, com.valvatia.webapp.WebApp webApp, BuilderCall builderCall, com.valvatia.generation.BuilderInputs builderInputs, PageLocation pageLocation)
	{
		// Both fields are overwritten on every call, including the Construction call that is
		// immediately deferred, so they always reflect the most recent invocation.
		this.webApp = webApp;
		this.builderInputs = builderInputs;
		// Nothing is generated in Construction: the same builderCall is queued for
		// PostConstruction and the rest of this method runs only on that later pass.
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			genContext.deferBuilderCall("PostConstruction",builderCall);
			return;
		}
		try
		{
			// Every input is read with a null default, so an absent input becomes null rather than
			// failing here; later steps decide how to treat each null.
			String name = builderInputs.getString(Constants.Name,null);
			String sourceData = builderInputs.getString(Constants.SourceData,null);
			String selectedTabVariable = builderInputs.getString(Constants.SelectedTabVariable,null);
			String orientation = builderInputs.getString(Constants.Orientation,null);
			String basePage = builderInputs.getString( Constants.BasePage,null);

			if ( name != null && name.length() == 0 )
			{
			}
			// An invalid name records an error and returns before any variable, page or method is
			// added to the WebApp.
			if (!WebAppImpl.isValidName(name))
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("TabBuilder.Name_must_be_a_valid_Java_identifier._1")); //$NON-NLS-1$
				return;
			}
			
			// The helper is registered before any control because the generated method calls
			// target TabHelper.setSelectedTab, getImage and getStyleClass.
			makeHelper(builderInputs, webApp);

			// internal page 
			addBaseNavigationPage(genContext, builderCall, name, orientation, basePage, pageLocation);
			
			// repeated region
			addRepeatedRegion(genContext, webApp, builderCall, name, sourceData);
			
			// selected tab variable
			addSelectedTabVariable(genContext, webApp, builderCall, name, selectedTabVariable);
			
			// Runs last because the controls, like the repeated region, locate their elements
			// through page locations built from the same name given to the imported page.
			addTabControls( genContext, webApp, builderCall, builderInputs, name );
		}
		catch(Exception ex)
		{
			// Unexpected failures are reported through the same addMessage(BuilderCall.SEVERITY_ERROR, ...) call used for
			// validation errors, instead of being rethrown.
			ex.printStackTrace();
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,ex.getMessage());
		}
	}
	
	
	/**
	 * Returns at once when a TabHelper variable already exists, so with several tab builders in
	 * one WebApp only the first one's inputs are copied into the helper.
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp)
	{
		// see if there is already a helper
		Variable helper = webApp.getVariable("TabHelper"); //$NON-NLS-1$
		if ( helper != null )
			return;
			
		// The helper is named TabHelper, matching the prefix used in every generated call string
		// in this class.
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, "TabHelper", "com.valvatia.builders.webapp.methods.TabMethods", builderInputs); //$NON-NLS-1$ //$NON-NLS-2$
	
		util.setHelperProperty(Constants.Name);
		util.setHelperProperty(Constants.PageLocation);
		// SourceData is added as an IXml indirect reference, while the other inputs are copied
		// with setHelperProperty.
		util.addIndirectReference(Constants.SourceData, "IXml"); //$NON-NLS-1$
		util.setHelperProperty(Constants.TabType);
		util.setHelperProperty(Constants.Orientation);
		util.setHelperProperty(Constants.BasePage);
		util.setHelperProperty(Constants.TabSelectedStyle);
		util.setHelperProperty(Constants.TabUnselectedStyle);
		util.setHelperProperty(Constants.TextSelectedStyle);
		util.setHelperProperty(Constants.TextUnselectedStyle);
		util.setHelperProperty(Constants.ImagePrefix);
		util.setHelperProperty(Constants.SelectedImageSuffix);
		util.setHelperProperty(Constants.ImageSuffix);
		util.setHelperProperty(Constants.HoverImageSuffix);
		util.setHelperProperty(Constants.ActionType);
	
	}
	
	private void addBaseNavigationPage(GenContext genContext, BuilderCall builderCall, String name, String orientation, String basePage, PageLocation pageLocation) 
	{
		// Fallback example: BasePage "" with Orientation "Vertical" gives BASE_PAGE_VERTICAL;
		// BasePage "" with Orientation "Horizontal" or null gives BASE_PAGE_HORIZONTAL; any
		// non-empty BasePage is used as given.
		String basePageURL = basePage;
		if ( basePageURL == null || basePageURL.length() == 0 )
		{
			basePageURL = BASE_PAGE_HORIZONTAL;
			
			if ( "Vertical".equals(orientation) ) //$NON-NLS-1$
				basePageURL = BASE_PAGE_VERTICAL;
		}
		
		// The imported page takes the builder's name, which is how it is fetched at the next step
		// and how later page locations address it.
		ImportedPage importPage = new ImportedPage(builderCall, genContext);
		importPage.setName(name);	
		importPage.setURL(basePageURL);
		importPage.setAbsoluteURLs(true);
		importPage.invokeBuilder();

		// The lookup can return null, so visibility is changed only when the page is actually
		// present.
		Page page = webApp.getPage(name);
		if ( page != null )
			page.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
				
		// Embeds the imported page at the caller's location under the name "<name>InsertedPage",
		// e.g. "mainTabsInsertedPage".
		InsertedPage insertedPage = new InsertedPage( builderCall, genContext );
		insertedPage.setName( name + "InsertedPage" ); //$NON-NLS-1$
		insertedPage.setPage( name );
		insertedPage.setPageLocation(pageLocation);
		insertedPage.invokeBuilder();
	}

	/** Add the repeated region.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param name
	 * @param sourceData
	 */
	private void addRepeatedRegion(GenContext genContext, WebApp webApp, BuilderCall builderCall, String name, String sourceData)
	{
		// Only null is rejected here, not an empty string; after this error doBuilderCall still
		// goes on to add the selected-tab variable and tab controls.
		if (sourceData == null)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TabBuilder.Source_data_must_not_be_empty._2")); //$NON-NLS-1$
			return;
		}		

		RepeatedRegion repeatedRegion = new RepeatedRegion( builderCall, genContext );
		repeatedRegion.setName( name + "RepeatedRegion" ); //$NON-NLS-1$
		repeatedRegion.setSourceList( sourceData );
		
		// add loop variable
		String loopVarName = addLoopVariable( webApp, name );
		repeatedRegion.setLoopVariable( loopVarName );
	
		// add loop counter variable
		String counterVarName = addLoopCounterVariable( webApp, name );
		repeatedRegion.setCountVariable( counterVarName );
	
		// The region wraps whatever element of the imported page is found by the name search
		// "TabItemRepeat".
		repeatedRegion.setPageLocation( createPageLocation( webApp, name, "TabItemRepeat") ); //$NON-NLS-1$
		repeatedRegion.invokeBuilder();
	}

	/** Add the loop variable.
	 * 
	 * @param webApp
	 * @param builderName
	 */
	private String addLoopVariable(WebApp webApp, String builderName) 
	{
		// Typed XMLData so that each loop item's child elements can be addressed as
		// ${Variables/<name>LoopVar/<element>}.
		String loopVarName = builderName + LOOP_SUFFIX;
		webApp.addVariable( loopVarName, "XMLData" ); //$NON-NLS-1$
		return loopVarName;
	}
	
	public String addLoopCounterVariable(WebApp webApp, String builderName) 
	{
		String loopVarName = builderName + LOOP_COUNTER_SUFFIX;
		// The counter variable is declared as a String, unlike the XMLData loop variable.
		webApp.addVariable( loopVarName, "String" ); //$NON-NLS-1$
		return loopVarName;
	}

	/**
	 * Every control uses this with one of three tags: TabItemRepeat for the region, TabItemCell
	 * for cell styling and onClick, and TabItemText for the text, link or image.
	 */
	private PageLocation createPageLocation( WebApp webApp, String name, String tag )
	{
		PageLocation pl = PageLocationConstructor.createPageLocation( webApp, name );
		pl = PageLocationConstructor.addSearch(pl, "NameSearch", tag ); //$NON-NLS-1$
		return pl;
	}
		
	/** Add the selected tab variable.
	 * @param webApp
	 * @param builderCall
	 * @param selectedTabVariable
	 */
	private void addSelectedTabVariable(GenContext genContext, WebApp webApp, BuilderCall builderCall, String name, String selectedTabVariable)
	{
		// With no selected-tab variable, no setter method is generated, and addStyles and
		// setImages also fall back to unselected styles and plain images because they test the
		// same input.
		if (selectedTabVariable == null || selectedTabVariable.length() == 0)
			return;
		
		// An existing variable of that name is reused as is; otherwise a String variable is
		// created.
		Variable v = webApp.getVariable(selectedTabVariable);
		if (v == null )
			webApp.addVariable(selectedTabVariable, "String"); //$NON-NLS-1$
		
		addSetSelectedTabMethodCall(webApp, name, selectedTabVariable );
	}

	/** Add setSelectedTab method with the given Tab ID.
	 * 
	 * @param webApp
	 * @param methodPrefix
	 */
	private void addSetSelectedTabMethodCall(WebApp webApp, String methodPrefix, String selectedTabVarName ) 
	{
		// The method name is the builder name plus "SetSelectedTab", e.g.
		// "mainTabsSetSelectedTab"; it is built only when no method of that name exists yet.
		String methodName = methodPrefix + "SetSelectedTab"; //$NON-NLS-1$
		Method method = webApp.getMethod(methodName);
		if (method == null)
		{
			method = webApp.addMethod(methodName);
			method.addArgument("tabID", "String"); //$NON-NLS-1$ //$NON-NLS-2$
			method.setReturnType("Object"); //$NON-NLS-1$
			// Generated body passes the variable's name as a string literal plus the tabID
			// argument, e.g. for "curTab": callMethod("TabHelper.setSelectedTab", new Object []
			// {"curTab", tabID}), returning the result as Object.
			StringBuffer methodBody = new StringBuffer();
			methodBody.append( "{\n" ); //$NON-NLS-1$
			methodBody.append( "   Object returnValue = null;\n" ); //$NON-NLS-1$
			methodBody.append( "   returnValue = webAppAccess.callMethod(\"TabHelper.setSelectedTab\", " ); //$NON-NLS-1$
			methodBody.append( "new Object [] {" );	 //$NON-NLS-1$	
			methodBody.append( "\"" ); //$NON-NLS-1$
			methodBody.append( selectedTabVarName );
			methodBody.append( "\", " ); //$NON-NLS-1$
			methodBody.append( "tabID" ); //$NON-NLS-1$
			methodBody.append(  "});\n" );			 //$NON-NLS-1$
			methodBody.append( "   return (Object) returnValue;\n" ); //$NON-NLS-1$
			methodBody.append( "}\n" );			 //$NON-NLS-1$
			method.setBody(methodBody.toString());
		}
	}

	/** Add the tab controls.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param name
	 */
	private void addTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name)
	{
		// The default "" means a missing TabType falls to link controls; matching is exact and
		// case-sensitive, so "text" also produces links.
		String tabType = builderInputs.getString(Constants.TabType, "" ); //$NON-NLS-1$
		if ( tabType.equals("Text") ) //$NON-NLS-1$
			addTextTabControls(genContext, webApp, builderCall, builderInputs, name);
		else if( tabType.equals("Images") ) //$NON-NLS-1$
		    addImageTabControls(genContext, webApp, builderCall, builderInputs, name);
		else
			addLinkTabControls(genContext, webApp, builderCall, builderInputs, name);
	}

	/** Add the tab controls using images.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 * @param name
	 */
	private void addImageTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name) 
	{
		// Action inputs are read the same way as in addOnClickAction and addLinkTabItem;
		// IsModelAction defaults to true, the other flags to false.
		String tabIDElement = builderInputs.getString( Constants.TabIDElement, null );
		String altTextElement = builderInputs.getString( Constants.AltTextElement, null );
		
		String actionType = builderInputs.getString( Constants.ActionType, null );
		String action = builderInputs.getString( Constants.Action, null );
		boolean isModelAction = builderInputs.getBoolean( Constants.IsModelAction, true );
		String actionURL = builderInputs.getString( Constants.ActionURL, null );
		String script = builderInputs.getString( Constants.Script, null );
		String form = builderInputs.getString( Constants.Form, null );
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings, null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation, false );
		String target = builderInputs.getString( Constants.Target, null );
		boolean renderOuterPage = builderInputs.getBoolean( Constants.RenderOuterPage, false );
		boolean breakContainment = builderInputs.getBoolean( Constants.BreakContainment, false );
		
		ImageButton imageButton = new ImageButton( builderCall, genContext );
		imageButton.setAction( action );
		imageButton.setActionType( actionType );
		imageButton.setActionURL( actionURL );
		imageButton.setBreakContainment( breakContainment );
		imageButton.setEarlyArgumentEvaluation( earlyArgumentEvaluation );
		imageButton.setForm( form );
		if ( inputMappings != null )
			imageButton.setInputMappings( inputMappings.cloneElement() );
		imageButton.setIsModelAction( isModelAction );
		imageButton.setName( name + "ImageButton" ); //$NON-NLS-1$
		// The image button sits at TabItemText, the same spot the Text or Link variants use.
		imageButton.setPageLocation( createPageLocation( webApp, name, "TabItemText") ); //$NON-NLS-1$
		imageButton.setRenderOuterPage( renderOuterPage );
		imageButton.setScript( script );
		imageButton.setTarget( target );
		
		setImages( webApp, builderInputs, name, tabIDElement, imageButton );
		
		// The alt attribute is added only for a non-empty AltTextElement, and its value goes
		// through buildLabelIndirectReference, so it can be a locale lookup just like labels.
		if (altTextElement != null && altTextElement.length() > 0)
		{
			IXml attribs = XmlUtil.create("HTMLAttributes"); //$NON-NLS-1$
			attribs.addChildWithText("alt", buildLabelIndirectReference(name, altTextElement, builderInputs) ); //$NON-NLS-1$
			imageButton.setHTMLAttributes(attribs);
		}
		
		imageButton.invokeBuilder();
	}

	/** Set the images into the image button builder.
	 * 
	 * @param webApp
	 * @param builderInputs
	 * @param name
	 * @param tabIDElement
	 * @param imageButton
	 */
	private void setImages( WebApp webApp, BuilderInputs builderInputs, String name, String tabIDElement, ImageButton imageButton )
	{
		// Reads the selection and image inputs itself instead of taking them as parameters.
		String selectedTabVariable = builderInputs.getString( Constants.SelectedTabVariable, null );
		
		String imagePrefix = builderInputs.getString( Constants.ImagePrefix, null );
		String imageSuffix = builderInputs.getString( Constants.ImageSuffix, null );
		String selectedImageSuffix = builderInputs.getString( Constants.SelectedImageSuffix, null );
		String hoverImageSuffix = builderInputs.getString( Constants.HoverImageSuffix, null );
		
		// A per-tab switching image is used only when there is a selected-tab variable and a
		// non-empty selected suffix that differs from the normal suffix; otherwise the image
		// cannot vary with selection.
		if ( selectedTabVariable != null && selectedTabVariable.length() > 0 && selectedImageSuffix != null && 
			 selectedImageSuffix.length() != 0 && !selectedImageSuffix.equals( imageSuffix ) )
		{
			// Example: prefix "img/", name "t", tabIDElement "id", suffix ".gif", selected suffix
			// "_on.gif" gives normal "img/${Variables/tLoopVar/id}.gif" and selected
			// "img/${Variables/tLoopVar/id}_on.gif".
			String normalImageRef = imagePrefix + "${Variables/" + name + LOOP_SUFFIX + "/" + tabIDElement + "}" + imageSuffix;  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			String selectedImageRef = imagePrefix + "${Variables/" + name + LOOP_SUFFIX + "/" + tabIDElement + "}" + selectedImageSuffix;  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			// The call is named "<name>ImageGetImage", e.g. "tImageGetImage", and receives both
			// image paths, the selected-tab value and the current tab id.
			String imageMethodName = addGetImageMethodCall( webApp, name + "Image", selectedImageRef, normalImageRef, "${Variables/" + selectedTabVariable + "}", buildLabelIndirectReference(name, tabIDElement, builderInputs) ); //$NON-NLS-1$ //$NON-NLS-2$
			imageButton.setImage("${MethodCall/" + imageMethodName + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else		
			imageButton.setImage( imagePrefix + "${Variables/" + name + LOOP_SUFFIX + "/" + tabIDElement + "}" + imageSuffix );  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$


		// A hover image is set only when the hover suffix is non-empty.
		if ( hoverImageSuffix != null && hoverImageSuffix.length() > 0 )
			imageButton.setHoverImage( imagePrefix + "${Variables/" + name + LOOP_SUFFIX + "/" + tabIDElement + "}" + hoverImageSuffix ); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		
		// The pressed image uses the selected suffix whenever it is non-empty, even when there is
		// no selected-tab variable and the switching image above was skipped.
		if ( selectedImageSuffix != null && selectedImageSuffix.length() != 0 )
			imageButton.setPressedImage( imagePrefix + "${Variables/" + name + LOOP_SUFFIX + "/" + tabIDElement + "}" + selectedImageSuffix ); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	}
	
	/**
	 * Registers a method call to TabHelper.getImage whose four String arguments are added in the
	 * order selected image, unselected image, selected-tab value, current tab id; the returned
	 * name is used as ${MethodCall/<name>}.
	 */
	public String addGetImageMethodCall(WebApp webApp, String methodPrefix, String selectedImage, String unselectedImage, String selectedItemVar, String currentItemVar ) 
	{
		String methodCallName = methodPrefix + "GetImage"; //$NON-NLS-1$
	
		ActionListAction action = webApp.addMethodCall( methodCallName, "TabHelper.getImage" ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( selectedImage, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( unselectedImage, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( selectedItemVar, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( currentItemVar, "String" ) ); //$NON-NLS-1$

		return methodCallName;	
	}
	
	/** Add zero or more text tab item controls.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param name
	 */
	private void addTextTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name)
	{
		// Text tabs style the cell, put the onClick action on the cell, place the label text, then
		// style the text, each step addressing its element through its own name search.
		String tabUnselectedStyle = builderInputs.getString(Constants.TabUnselectedStyle, null );
		String tabSelectedStyle = builderInputs.getString(Constants.TabSelectedStyle, null );
		
		// style cell
		addStyles( genContext, webApp, builderCall, builderInputs, name, tabUnselectedStyle, tabSelectedStyle, "TabItemCell" ); //$NON-NLS-1$
		
		// on click action within cell
		addOnClickAction( genContext, webApp, builderCall, builderInputs, name );
		
		// text within cell
		addTextTabItem(genContext, webApp, builderCall, builderInputs, name);
		
		// style text
		String textUnselectedStyle = builderInputs.getString(Constants.TextUnselectedStyle, null );
		String textSelectedStyle = builderInputs.getString(Constants.TextSelectedStyle, null );
		addStyles( genContext, webApp, builderCall, builderInputs, name, textUnselectedStyle, textSelectedStyle, "TabItemText" ); //$NON-NLS-1$		 
	}

	/** Add a text tab item.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 * @param name
	 */
	private void addTextTabItem(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name)
	{
		String labelElement = builderInputs.getString(Constants.LabelElement, null );
				
		Text text = new Text( builderCall, genContext );
		text.setName(name + "Text"); //$NON-NLS-1$
		text.setPageLocation( createPageLocation( webApp, name, "TabItemText") ); //$NON-NLS-1$
		text.setText( buildLabelIndirectReference(name, labelElement, builderInputs) );		
		text.invokeBuilder();
	}
	
	private void addStyles(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name, 
						   String unselectedStyle, String selectedStyle, String tagName ) 
	{
		// Reads the same SelectedTabVariable and TabIDElement inputs as setImages, so both decide
		// in the same way whether selection can vary per tab.
		String selectedTabVariable = builderInputs.getString( Constants.SelectedTabVariable, null );
		String tabIDElement = builderInputs.getString( Constants.TabIDElement, null );
		
		// When neither style is given, no attribute setter is added, so the base page's own class
		// stays in place.
		if ( selectedStyle == null && unselectedStyle == null )
			return;
		String attributeValue = ""; //$NON-NLS-1$
		// Example: name "t", tagName "TabItemCell" creates the call "tTabItemCellGetStyleClass"
		// and sets class to "${MethodCall/tTabItemCellGetStyleClass}"; otherwise the fixed
		// unselected style is used.
		if ( selectedTabVariable != null && selectedTabVariable.length() != 0 && selectedStyle != null && !selectedStyle.equals( unselectedStyle ) )
		{
			// tagName is part of the method prefix, so cell and text styling get separate calls,
			// e.g. "tTabItemCellGetStyleClass" and "tTabItemTextGetStyleClass".
			String styleMethodName = addGetStyleClassMethodCall( webApp, name + tagName, selectedStyle, unselectedStyle, "${Variables/" + selectedTabVariable + "}", buildLabelIndirectReference(name, tabIDElement, builderInputs) ); //$NON-NLS-1$ //$NON-NLS-2$
			attributeValue = "${MethodCall/" + styleMethodName + "}"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
			attributeValue = unselectedStyle;
		
		AttributeSetter attribSetter = new AttributeSetter(builderCall, genContext);
		attribSetter.setAttributeName("class"); //$NON-NLS-1$
		attribSetter.setAttributeValue( attributeValue );
		attribSetter.setPageLocation( createPageLocation( webApp, name, tagName ) );	
		attribSetter.invokeBuilder();
	}
	
	/**
	 * Same argument order as addGetImageMethodCall (selected, unselected, selected-tab value,
	 * current id), but targets TabHelper.getStyleClass.
	 */
	private String addGetStyleClassMethodCall(WebApp webApp, String methodPrefix, String selectedClass, String unselectedClass, String selectedItemVar, String currentItemVar ) 
	{
		String methodCallName = methodPrefix + "GetStyleClass"; //$NON-NLS-1$
	
		ActionListAction action = webApp.addMethodCall( methodCallName, "TabHelper.getStyleClass" ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( selectedClass, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( unselectedClass, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( selectedItemVar, "String" ) ); //$NON-NLS-1$
		action.addArgumentSource( webApp.generateIndirectReference( currentItemVar, "String" ) ); //$NON-NLS-1$

		return methodCallName;		
	}

	/**
	 * The action hangs on the TabItemCell element's onClick, so a click anywhere in the cell
	 * triggers it; HandleExisting "AppendNew" is passed for any handler the element may already
	 * have.
	 */
	private void addOnClickAction(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name)
	{
		String actionType = builderInputs.getString( Constants.ActionType, null );
		String action = builderInputs.getString( Constants.Action, null );
		boolean isModelAction = builderInputs.getBoolean( Constants.IsModelAction, true );
		String actionURL = builderInputs.getString( Constants.ActionURL, null );
		String script = builderInputs.getString( Constants.Script, null );
		String form = builderInputs.getString( Constants.Form, null );
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings, null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation, false );
		String target = builderInputs.getString( Constants.Target, null );
		boolean renderOuterPage = builderInputs.getBoolean( Constants.RenderOuterPage, false );
		boolean breakContainment = builderInputs.getBoolean( Constants.BreakContainment, false );
		
		HTMLEventAction htmlEventAction = new HTMLEventAction(builderCall, genContext);
		htmlEventAction.setAction(action);
		htmlEventAction.setActionType(actionType);
		htmlEventAction.setActionURL(actionURL);
		htmlEventAction.setBreakContainment( breakContainment );
		htmlEventAction.setEarlyArgumentEvaluation( earlyArgumentEvaluation );
		htmlEventAction.setEventName("onClick"); //$NON-NLS-1$
		htmlEventAction.setForm(form);
		htmlEventAction.setHandleExisting("AppendNew"); //$NON-NLS-1$
		if ( inputMappings != null )
			htmlEventAction.setInputMappings( inputMappings.cloneElement() );
		htmlEventAction.setIsModelAction(isModelAction);
		htmlEventAction.setName(name + "TabAction"); //$NON-NLS-1$
		htmlEventAction.setPageLocation(createPageLocation(webApp, name, "TabItemCell")); //$NON-NLS-1$
		htmlEventAction.setRenderOuterPage( renderOuterPage );
		htmlEventAction.setScript(script);
		htmlEventAction.setTarget(target);
		htmlEventAction.invokeBuilder();
	}

	/**
	 * Same as the text variant except that the action travels with the Link placed in the cell, so
	 * no separate onClick is added to the cell.
	 */
	private void addLinkTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name)
	{
		String tabUnselectedStyle = builderInputs.getString(Constants.TabUnselectedStyle, null );
		String tabSelectedStyle = builderInputs.getString(Constants.TabSelectedStyle, null );
		
		// style cell
		addStyles( genContext, webApp, builderCall, builderInputs, name, tabUnselectedStyle, tabSelectedStyle, "TabItemCell" ); //$NON-NLS-1$
		
		// link within cell
		addLinkTabItem( genContext, webApp, builderCall, builderInputs, name );
		
		// style text
		String textUnselectedStyle = builderInputs.getString(Constants.TextUnselectedStyle, null );
		String textSelectedStyle = builderInputs.getString(Constants.TextSelectedStyle, null );
		addStyles( genContext, webApp, builderCall, builderInputs, name, textUnselectedStyle, textSelectedStyle, "TabItemText" ); //$NON-NLS-1$		 
	}
	
	private void addLinkTabItem(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name )
	{
		// Reads the same action inputs as addImageTabControls, with the same defaults.
		String labelElement = builderInputs.getString(Constants.LabelElement, null );
		String actionType = builderInputs.getString( Constants.ActionType, null );
		String action = builderInputs.getString( Constants.Action, null );
		boolean isModelAction = builderInputs.getBoolean( Constants.IsModelAction, true );
		String actionURL = builderInputs.getString( Constants.ActionURL, null );
		String script = builderInputs.getString( Constants.Script, null );
		String form = builderInputs.getString( Constants.Form, null );
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings, null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation, false );
		String target = builderInputs.getString( Constants.Target, null );
		boolean renderOuterPage = builderInputs.getBoolean( Constants.RenderOuterPage, false );
		boolean breakContainment = builderInputs.getBoolean( Constants.BreakContainment, false );
		
		Link link = new Link( builderCall, genContext );
		link.setAction( action );
		link.setActionType( actionType );
		link.setActionURL( actionURL );
		link.setBreakContainment( breakContainment );
		link.setEarlyArgumentEvaluation( earlyArgumentEvaluation );
		link.setForm( form );
		if ( inputMappings != null )
			link.setInputMappings( inputMappings.cloneElement() );
		link.setIsModelAction( isModelAction );
		link.setName( name + "Link" ); //$NON-NLS-1$
		link.setPageLocation( createPageLocation( webApp, name, "TabItemText") ); //$NON-NLS-1$
		link.setRenderOuterPage( renderOuterPage );
		link.setScript( script );
		link.setTarget( target );
		// The link text comes from buildLabelIndirectReference, the same source as in
		// addTextTabItem.
		link.setText( buildLabelIndirectReference(name, labelElement, builderInputs) );		
		link.invokeBuilder();
	}
	
	
	/**
	 * Build a reference to a data repeat variable
	 * @param name The name of the tab builder
	 * @param labelElement The sub label element
	 * @param builderInputs 
	 * @return The indirect reference
	 */
	private String buildLabelIndirectReference(String name, String labelElement, BuilderInputs builderInputs)
	{
		// Example: name "t", labelElement "label" gives "${Variables/tLoopVar/label}", the label
		// element of the current loop item.
		String ref = "${Variables/" + name + LOOP_SUFFIX + "/" + labelElement + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// Any value other than the literal "false" turns on key lookup, including "true" or "yes";
		// the default is "false".
		String treatLabelsAsKeys = builderInputs.getString(Constants.TreatLabelsAsKeys, "false"); //$NON-NLS-1$
		if (treatLabelsAsKeys != null && !"false".equals(treatLabelsAsKeys)) //$NON-NLS-1$
		{
			String localeDataVariable = builderInputs.getString( Constants.LocaleData, null );
			String prefix = builderInputs.getString( Constants.PropertyPrefix, null );
			// Without a LocaleData variable the plain reference is returned even when labels are
			// treated as keys.
			if (localeDataVariable != null)
			{
				// Example: name "t", labelElement "label", LocaleData "strings" gives
				// "tFindLabelInStrings"; StringUtil.ucFirstChar capitalizes the joined parts.
				String methodName = name + "Find" + StringUtil.ucFirstChar(labelElement) + "In" + StringUtil.ucFirstChar(localeDataVariable); //$NON-NLS-1$ //$NON-NLS-2$
				Method lookupMethod = webApp.getMethod(methodName);
				// Made once per name and reused on later calls; it is set hidden.
				if (lookupMethod == null)
				{
					lookupMethod = webApp.addMethod(methodName);
					lookupMethod.setHidden(true);
					String checkPrefix = ""; //$NON-NLS-1$
					// With a non-empty PropertyPrefix, the generated code first looks up prefix +
					// key and falls back to the bare key only when that lookup returns null.
					if (!StringUtil.isEmpty(prefix))
					{
						checkPrefix = StringUtil.strcat(
								"    value = webAppAccess.getVariables().getXmlText(\"", //$NON-NLS-1$
								localeDataVariable,
								"\", \"", //$NON-NLS-1$
								prefix,
								"\" + key);\n    if (value == null)\n    "); //$NON-NLS-1$
					}
					// Generated lookup: a null key returns "", a key found in the locale data
					// returns its text, and a key that is not found is returned unchanged as its
					// own label.
					String body = StringUtil.strcat(
							"{\n    String key = ",
							webApp.generateIndirectReference(ref, "String"), //$NON-NLS-1$
							";\n    if (key == null)\n        return \"\";\n    String value = null;\n" + checkPrefix //$NON-NLS-1$
							+ "    value = webAppAccess.getVariables().getXmlText(\"", //$NON-NLS-1$
							localeDataVariable,
							"\", key);\n    if (value == null)\n        return key;\n    return value;\n}"); //$NON-NLS-1$
					lookupMethod.setBody(body);
					lookupMethod.setReturnType("String"); //$NON-NLS-1$
				}
				// From here on callers get a method-call reference, so the label shown at runtime
				// is the looked-up text.
				ref = "${MethodCall/" + methodName + "}"; //$NON-NLS-1$ //$NON-NLS-2$				
			}
		}
		return ref;
	}
	
	/* ____________________________________________________________________________
	 * 
	 * Graphical View Composer
	 * ____________________________________________________________________________
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node)
	{
		// Uses the stored builderInputs and webApp, so this only works after doBuilderCall has run
		// on this instance.
		String var = builderInputs.getString(Constants.SourceData, null);
		if ( var != null ) {
			// Reduces the SourceData reference to a bare variable name, which may itself be null.
			var = WebAppUtil.extractVariableName(var);
			if ( var != null )
			{       
				Variable pages = webApp.getVariable(var);
				Object value = pages.getValue();
				// Two sample-data shapes are recognized by root element name, ignoring case:
				// "Pages_Tab", with Page and TabText children per tab, and "tabs", with id and
				// label.
				if ( value instanceof IXml && ((IXml)value).getName().equalsIgnoreCase("Pages_Tab") ) {
					List values = ((IXml)value).getChildren();
					// The tab whose page name matches the page being designed is rendered as plain
					// text; every other tab becomes an anchor with the page name as href and type
					// "Page".
					PageDomainObject dObject = (PageDomainObject)genElement.getDomainObject();
					String pageName = dObject.getPage().getName();
					IXml div = node.addChildElement("div");
					// Tags the preview div with _sampleDataAddedAttr, marking it as sample content
					// added to the node.
					div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
					IXml table = div.addChildElement("Table");
					// Only the Pages_Tab preview table gets width 100%.
					table.setAttribute("width", "100%");
					IXml tr = table.addChildElement("TR");
					
					Iterator iterator = values.iterator();
					while ( iterator.hasNext() ) {
						IXml pageTabs = (IXml)iterator.next();
						IXml td = tr.addChildElement("TD");
						String curName = pageTabs.getText("Page");
						String displayName = pageTabs.getText("TabText");
						if (pageName.equals(curName)) {
							td.addText(displayName);
						} else {
							IXml link = td.addChildElement("a");
							link.setAttribute("href", curName);
							link.addText(displayName);
							link.setAttribute("type", "Page");
						}
					}
				}
				else if ( value instanceof IXml && ((IXml)value).getName().equalsIgnoreCase("tabs") ) {
					List values = ((IXml)value).getChildren();
					PageDomainObject dObject = (PageDomainObject)genElement.getDomainObject();
					String pageName = dObject.getPage().getName();
					IXml div = node.addChildElement("div");
					div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
					IXml table = div.addChildElement("Table");
					IXml tr = table.addChildElement("TR");
					
					Iterator iterator = values.iterator();
					while ( iterator.hasNext() ) {
						IXml pageTabs = (IXml)iterator.next();
						IXml td = tr.addChildElement("TD");
						String curName = pageTabs.getText("id");
						String displayName = pageTabs.getText("label");
						if (pageName.equals(curName)) {
							td.addText(displayName);
						} else {
							IXml link = td.addChildElement("a");
							link.setAttribute("href", curName);
							link.addText(displayName);
							link.setAttribute("type", "Page");
						}
						// In the "tabs" layout a second, empty TD is added after each tab.
						td = tr.addChildElement("TD");
					}
				}
			}
		}
		
		// Returns true in every case, whether or not a preview was added.
		return true;
	}

	/**
	 * Input names used as BuilderInputs keys and as helper property names; each value equals its
	 * constant's name.
	 */
	public interface Constants
	{
		public static final String Name = "Name"; //$NON-NLS-1$
		public static final String PageLocation = "PageLocation"; //$NON-NLS-1$
		public static final String SourceData = "SourceData"; //$NON-NLS-1$
		public static final String TabIDElement = "TabIDElement"; //$NON-NLS-1$
		public static final String SelectedTabVariable = "SelectedTabVariable"; //$NON-NLS-1$
		public static final String TabType = "TabType"; //$NON-NLS-1$
		public static final String Orientation = "Orientation"; //$NON-NLS-1$
		public static final String LabelElement = "LabelElement"; //$NON-NLS-1$
		public static final String TabUnselectedStyle = "TabUnselectedStyle"; //$NON-NLS-1$
		public static final String TabSelectedStyle = "TabSelectedStyle"; //$NON-NLS-1$
		public static final String TextUnselectedStyle = "TextUnselectedStyle"; //$NON-NLS-1$
		public static final String TextSelectedStyle = "TextSelectedStyle"; //$NON-NLS-1$
		public static final String AltTextElement = "AltTextElement"; //$NON-NLS-1$
		public static final String ImageNameTip = "ImageNameTip"; //$NON-NLS-1$
		public static final String ImagePrefix = "ImagePrefix"; //$NON-NLS-1$
		public static final String ImageSuffix = "ImageSuffix"; //$NON-NLS-1$
		public static final String SelectedImageSuffix = "SelectedImageSuffix"; //$NON-NLS-1$
		public static final String HoverImageSuffix = "HoverImageSuffix"; //$NON-NLS-1$
		public static final String ActionType = "ActionType"; //$NON-NLS-1$
		public static final String ActionTypeUI = "ActionTypeUI"; //$NON-NLS-1$
		public static final String Action = "Action"; //$NON-NLS-1$
		public static final String IsModelAction = "IsModelAction"; //$NON-NLS-1$
		public static final String ActionURL = "ActionURL"; //$NON-NLS-1$
		public static final String Script = "Script"; //$NON-NLS-1$
		public static final String Form = "Form"; //$NON-NLS-1$
		public static final String InputMappings = "InputMappings"; //$NON-NLS-1$
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation"; //$NON-NLS-1$
		public static final String Target = "Target"; //$NON-NLS-1$
		public static final String RenderOuterPage = "RenderOuterPage"; //$NON-NLS-1$
		public static final String BreakContainment = "BreakContainment"; //$NON-NLS-1$
		public static final String BasePage = "BasePage"; //$NON-NLS-1$
		public static final String TreatLabelsAsKeys = "TreatLabelsAsKeys"; //$NON-NLS-1$
		public static final String LocaleData = "LocaleData"; //$NON-NLS-1$
		public static final String PropertyPrefix = "PropertyPrefix"; //$NON-NLS-1$
	}
}
