/*
 * Generates an export-to-Excel feature into a web app at generation time. doBuilderCall adds a
 * hidden String variable for the content to export, then ties that variable to the content source.
 * For a page element it puts an id on the element and wraps it in a cacheContent tag; for an
 * indirect reference it adds an on-load event handler. It then configures a helper object, shares
 * the variable in session scope and places a button, image button or link that runs the export
 * script. In the Construction phase a page-element call is also deferred to PostConstruction, and
 * that deferred run only calls addFormCode, which injects the script that posts the element's HTML
 * to the helper's export URL.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.SharedVariable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 *  This builder lets you export page content to Excel format.
 */
public class ExcelExportBuilder implements WebAppBuilder
{
	/**
	 * Input names read from builderInputs; most are also copied onto the helper in makeHelper.
	 */
	public interface Constants {
		public static final String Name = "Name";
		public static final String AddButtonControl = "AddButtonControl";
		public static final String ButtonLocation = "ButtonLocation";
		public static final String ButtonLabel = "ButtonLabel";
		public static final String ButtonImage = "ButtonImage";
		public static final String ExportFileName = "ExportFileName";
		public static final String ImageAltText = "ImageAltText";
		public static final String DataProviderType = "DataProviderType";
		public static final String PageSourceData = "PageSourceData";
		public static final String PageElementSourceData = "PageElementSourceData";
		public static final String IndirectSourceData = "IndirectSourceData";
		public static final String TableElementNames = "TableElementNames";
	}

	/**
	 * Image used for an ImageButton when the ButtonImage input is absent.
	 */
	public static final String DEFAULT_IMAGE = "/factory/images/tools/excel.gif";
	public static final String JSPRequestParameterName = "AttributeName";
	public static final String ExportFileNameParameterName = "ExportFileName";
	/**
	 * Script template with the builder name as {0}. The generated function reuses the form named
	 * by the "exporter" unique value, or creates it inside a hidden SPAN at the top of the body.
	 * It copies the innerHTML of the element whose id is the "content" unique value into the
	 * hidden field and submits the form to the helper's export URL.
	 */
	private static final String FORM_SUBMIT_TEMPLATE =
"<SCRIPT type='text/javascript'>\n" +
"function <%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"exportScript\") %>()'{'\n" +
"  var f = document.forms.<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"exporter\") %>;\n" +
"  if (!f) '{'\n" +
"    var span = document.createElement(''SPAN'');\n" +
"    span.setAttribute(''style'', ''display:none'');\n" +
"    document.body.insertBefore(span, document.body.firstChild);\n" +
"    span.innerHTML = ''<FORM name=\"<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"exporter\") %>\" method=\"POST\" action=\"<%= webAppAccess.callMethod(\"{0}.getExportURL\") %>\"><INPUT type=\"hidden\" name=\"content\"><'' + ''/FORM>'';\n" +
"    f = document.forms.<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"exporter\") %>;\n" +
"  }\n" +
"  f.content.value = document.getElementById(''<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"content\") %>'').innerHTML;\n" +
"  f.submit();\n" +
"}\n" +
"</SCRIPT>";

	/**
	 * Button script for the page-element case; it calls the function defined by
	 * FORM_SUBMIT_TEMPLATE.
	 */
	private static final String EXPORT_LAUNCH_TEMPLATE =
"void <%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"exportScript\") %>()";
	/**
	 * For indirect references no page content is posted; the script just opens the export URL in a
	 * new window.
	 */
	private static final String INDIRECT_REF_EXPORT_LAUNCH_TEMPLATE =
"void window.open(\"<%= webAppAccess.callMethod(\"{0}.getExportURL\") %>\")";
	private static final String GET_CONTENT_ID_TEMPLATE =
"<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"content\") %>";

	/**
	 * Returns true as soon as ButtonLocation resolves to a page whose name differs, ignoring case,
	 * from pageName. For example, source "Main" with button pages {Main, Detail} gives true. A
	 * null location or a parse failure gives false.
	 */
	protected boolean hasOffPageRefs(WebApp webApp,
			BuilderCall builderCall,
			BuilderInputs builderInputs,
			String pageName,
			Object pageLocation)
	{
		boolean hasOffPageRefs = false;
		try
		{
			PageLocation buttonLocation = WebAppControlGenHandler.getPageLocation(
				builderCall, builderInputs, webApp, Constants.ButtonLocation);
			if (buttonLocation != null)
			{
				Collection pages = buttonLocation.getPages();
				// The loop condition stops at the first mismatch, so later pages cannot reset the
				// flag to false.
				for (Iterator i = pages.iterator(); i.hasNext() && !hasOffPageRefs; )
				{
					Page page = (Page)i.next();
					hasOffPageRefs = !pageName.equalsIgnoreCase(page.getName());
				}
			}
		}
		catch (PageLocationParseException plpe)
		{			
			// Ignored; treated as having no off-page references
		}
		return hasOffPageRefs;
	}

	/**
	 * Creates the helper variable, named by the Name input or "builderHelper" if that input is
	 * absent. A name clash only adds a warning and creation still goes ahead. Inputs are then
	 * copied as plain helper properties, except ExportFileName, IndirectSourceData and
	 * TableElementNames, which are added as indirect references.
	 */
	private void makeHelper(BuilderCall builderCall,
			BuilderInputs builderInputs,
			WebApp webApp)
	{
		String helperName = builderInputs.getString(Constants.Name, null);
		if (helperName == null)
			helperName = "builderHelper";
		if (webApp.getVariable(helperName) != null)
		{
			String pattern = ExcelMessages.getString("ExcelExportBuilder.BuilderNameConflict");
			String message = MessageFormat.format(pattern, helperName);
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
		}

        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName,
			"com.valvatia.builders.webapp.methods.ExcelExportHelper",
			builderInputs);

		util.setHelperProperty(Constants.Name);
		util.addIndirectReference(Constants.ExportFileName, "String");
		util.setHelperProperty(Constants.AddButtonControl);
		util.setHelperProperty(Constants.ButtonImage);
		util.setHelperProperty(Constants.ButtonLabel);
		util.setHelperProperty(Constants.ButtonLocation);
		util.setHelperProperty(Constants.DataProviderType);
		util.setHelperProperty(Constants.PageSourceData);
		util.setHelperProperty(Constants.PageElementSourceData);
		util.addIndirectReference(Constants.IndirectSourceData, "Object");
		util.addIndirectReference(Constants.TableElementNames, "String");
	}

    /**
     * Replaces each character that is not a Java identifier part with '_' and keeps the length;
     * for example "app-1.x" becomes "app_1_x".
     */
    private String getUniqueKey(WebApp webApp)
    {
        String key = webApp.getUniqueKey();
        StringBuffer cleanName = new StringBuffer(key.length());
        for (int i = 0; i < key.length(); i++)
        {
            char c = key.charAt(i);
            cleanName.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }

        return cleanName.toString();
    }

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
        // The normalized name prefixes the content variable, the shared variable and every
        // "{name}.method" call in the generated JSP and scripts.
        String name = StringUtil.normalize(builderInputs.getString(Constants.Name, null));
        String addButtonControl = builderInputs.getString(Constants.AddButtonControl, null);
        String buttonImage = builderInputs.getString(Constants.ButtonImage, DEFAULT_IMAGE);
        String imageAltText = builderInputs.getString(Constants.ImageAltText, null);
        String buttonLabel = builderInputs.getString(Constants.ButtonLabel, null);
        String buttonLocation = builderInputs.getString(Constants.ButtonLocation, null);
        String dataProviderType = builderInputs.getString(Constants.DataProviderType, null);
        String pageSourceData = builderInputs.getString(Constants.PageSourceData, null);
        String pageElementSourceData = builderInputs.getString(Constants.PageElementSourceData, null);

		// Construction with a PageElement source defers a second call to PostConstruction but does
		// not return, so the main setup below still runs now.
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			if ("PageElement".equals(dataProviderType))
			{
				genContext.deferBuilderCall("PostConstruction", builderCall);
			}
		}
		else if (genContext.getGenerationPhase().equals("PostConstruction"))
		{
			// The deferred run only injects the form script and returns, so the variable, helper
			// and button are not created a second time.
			addFormCode(genContext, webApp, builderCall, builderInputs, name);
			return;
		}

		//creates a variable to hold any content that needs to be exported
		Variable variable = webApp.addVariable(name + "ContentToExport", "String");
		variable.setHidden(true);
		
//      mark the source element so its content can be found in the page
		if ("PageElement".equals(dataProviderType))
		{
			// For example, PageSourceData "Main" and PageElementSourceData "results" give "Page
			// Main NameSearch results".
			final String wrapperPageLocationTemplate = "Page {0} NameSearch {1}";
			String wrapperPageLocation = StringUtil.printf(
				wrapperPageLocationTemplate,
				pageSourceData,
				pageElementSourceData);
			
			// Produces the same id expression that FORM_SUBMIT_TEMPLATE passes to getElementById,
			// so the script can find the marked element.
			String idSetterCode = StringUtil.printf(
				"<%= webAppAccess.callMethod(\"{0}.getUniqueValue\", \"content\") %>", name);
			
			AttributeSetter idSetter = new AttributeSetter(builderCall, genContext);
			idSetter.setPageLocation(wrapperPageLocation);
		    idSetter.setAttributeName("id");
			idSetter.setAttributeValue(idSetterCode);
	        idSetter.invokeBuilder();

			// cache the element's content in the variable through the cacheContent tag
			for (Iterator entries = PageLocationConstructor.parsePageLocation(webApp, wrapperPageLocation).getLocations().iterator(); entries.hasNext(); )
			{
				PageLocationEntry entry = (PageLocationEntry)entries.next();
				JSPUtils.insertCodeBefore(entry.getLocation(), "<bs:cacheContent key=\"" + variable.getName() + "\">");
				JSPUtils.insertCodeAfterEndTag(entry.getLocation(), "</bs:cacheContent>");
				JSPUtils.addTagLibDirective(entry.getPage(), "/WEB-INF/bs_controls.tld", "bs");
			}

			// Only a warning and generation continues; a button on another page would have no
			// marked element on its own page.
			if (hasOffPageRefs(webApp, builderCall, builderInputs, pageSourceData, buttonLocation))
			{
				String message = ExcelMessages.getString("ExcelExportBuilder.ButtonOnOtherPages");
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
			}
		}
		else if ("IndirectReference".equals(dataProviderType))
		{
			// The page name comes from the Page child of the ButtonLocation XML. For "Main" this
			// gives the event "Page:Main:OnPageLoad", which calls {name}.getExportData when the
			// page loads.
			IXml location = builderInputs.getXml(Constants.ButtonLocation, null);
			if (location != null)
			{
				String pageName = location.getText("Page");
				String loadContentDataEventName = "Page:" + pageName + ":OnPageLoad";
				String loadContentDataAction = name + ".getExportData";
				EventHandler loadHandler = new EventHandler(builderCall, genContext);
				loadHandler.setEventName(loadContentDataEventName);
				loadHandler.setActionName(loadContentDataAction);
				loadHandler.invokeBuilder();
			}
		}
		// Set up the helper with all the relevant information needed
		// to launch the exports.
		makeHelper(builderCall, builderInputs, webApp);

//      Share the exported data
		String uniqueSessionID = name + "_" + getUniqueKey(webApp);
		SharedVariable sharedVariable = new SharedVariable(builderCall, genContext);
		sharedVariable.setName(name + "_SharedVariable");
		sharedVariable.setVariable(variable.getName());
		sharedVariable.setScope("Session");
		sharedVariable.setUniqueID(uniqueSessionID);
		sharedVariable.setUseOuterSession(true);
		sharedVariable.invokeBuilder();

//      filter the exported HTML through the helper
		variable.putProperty("CacheContent.FilterMethod", name + ".filterHTML");

//      create button (if necessary)

		String exportTemplate;
		// The indirect template opens a window, while the other launches the posting function from
		// the injected script.
		if ("IndirectReference".equals(dataProviderType))
			exportTemplate = INDIRECT_REF_EXPORT_LAUNCH_TEMPLATE;
		else
			exportTemplate = EXPORT_LAUNCH_TEMPLATE;

		String exportFunctionCall = StringUtil.printf(exportTemplate, name);

        // Any other value, including null, adds no control, but the variable, helper and shared
        // variable are still created.
        if("Button".equals(addButtonControl))
		{
			Button button = new Button(builderCall, genContext);
			button.setPageLocation(buttonLocation);
			button.setLabel(buttonLabel);
			button.setActionType("Script");
			button.setScript(exportFunctionCall);
			button.setIsModelAction(false);
			button.invokeBuilder();
		}
        else if("ImageButton".equals(addButtonControl))
		{
			ImageButton imageButton = new ImageButton(builderCall, genContext);
			imageButton.setPageLocation(buttonLocation);
			imageButton.setImage(buttonImage);
			imageButton.setActionType("link");
			imageButton.setActionType("Script");
			imageButton.setScript(exportFunctionCall);
			imageButton.setIsModelAction(false);
			// The alt attribute is added only for non-empty text.
			if (imageAltText != null && imageAltText.length() > 0)
			{
				IXml attrs = XmlUtil.create("HTMLAttributes");
				attrs.addChildWithText("alt", imageAltText);
				imageButton.setHTMLAttributes(attrs);
			}
			imageButton.invokeBuilder();
		}
		else if("Link".equals(addButtonControl))
		{
			Link link = new Link(builderCall, genContext);
			link.setPageLocation(buttonLocation);
			link.setText(buttonLabel);
			link.setActionType("link");
			link.setActionType("Script");
			link.setScript(exportFunctionCall);
			link.setIsModelAction(false);
			link.invokeBuilder();
		}
	}

	/**
	 * Resolves ButtonLocation; a parse failure is rethrown as a WrappedException and an unresolved
	 * location injects nothing. The script is inserted once per page as the first child of the
	 * nearest enclosing body or html element, or of the page contents when neither encloses the
	 * location.
	 */
	private void addFormCode(GenContext genContext,
			WebApp webApp,
			BuilderCall builderCall,
			BuilderInputs builderInputs,
			String name)
	{
		PageLocation buttonPageLocation;
		try
		{
			buttonPageLocation = WebAppControlGenHandler.getPageLocation(
				builderCall, builderInputs, webApp, Constants.ButtonLocation);
		}
		catch (PageLocationParseException e)
		{
			throw new WrappedException(e);
		}
		if (buttonPageLocation == null)
			return;
		Set pages = new HashSet();
		for (Iterator locations = buttonPageLocation.getLocations().iterator(); locations.hasNext(); )
		{
			PageLocationEntry entry = (PageLocationEntry)locations.next();
			String pageName = entry.getPage().getName();
			// A second location on the same page is skipped, so the script function and form are
			// defined only once per page.
			if (!pages.add(pageName))
				continue;

			IXml location = entry.getLocation();
			IXml insertLocation = null;
			// This builder will insert the form script at the top of the body.
			// First search for a body or html tag:
			for (IXml parent = location.getParentElement(); parent != null; parent = parent.getParentElement())
			{
				String tagName = parent.getName().toLowerCase();
				if (tagName.equals("body") || tagName.equals("html"))
				{
					insertLocation = parent;
					break;
				}
			}
			if (insertLocation == null)
				insertLocation = entry.getPage().getContents();
				
			String formHTML = StringUtil.printf(FORM_SUBMIT_TEMPLATE, name);
			IXml htmlElement = XmlUtil.createRawTextElement(formHTML);
			// The script goes before the first child so it is near the top of the body, and it is
			// appended when the element has no children.
			IXml before = insertLocation.getFirstChildElement();
			if (before == null)
				insertLocation.addChildElement(htmlElement);
			else
				insertLocation.insertBefore(htmlElement, before);
		}
	}
}
