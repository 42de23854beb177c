/*
 * Generates a deprecated set of First/Prev/Next/Last paging image buttons for a data-paging
 * assistant variable named by the AssistantName input. handleConstruction imports an HTML template
 * page and inserts it at the builder's page location. It stores the image URL for every button,
 * position and disabled state in an XML variable and generates two web-app methods that pick the
 * image and link target from the assistant's hasPreviousPage/hasNextPage. It then binds image
 * buttons and range/total text to named elements of that page. handlePage adds the paging
 * stylesheet link to the page's HEAD.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

public class DataPagingButtonsBuilder
	extends BaseWebAppControlBuilder
	implements IExemplar {

	/**
	 * IMAGE_TYPES order must match the placeholders and methods arrays in handleConstruction,
	 * which are indexed by the same i.
	 */
	public static final String IMAGE_TYPES[] = { "First", "Prev", "Next", "Last" };
	public static final String IMAGE_POSITIONS[] =
		{ "Normal", "Hover", "Pressed" };
	public static final String IMAGE_STATES[] = { "", "Disabled" };
	/**
	 * Indexes into IMAGE_POSITIONS and IMAGE_STATES; changing those arrays' order requires
	 * updating these.
	 */
	public static final int NORMAL_POSITION_IX = 0;
	public static final int HOVER_POSITION_IX = 1;
	public static final int DOWN_POSITION_IX = 2;
	public static final int DISABLED_STATE_IX = 1;
	public static final String DEFAULT_HTML_URL = "/factory/pages/data_paging_buttons.html";
	public static final String DEFAULT_CSS_URL = "/factory/pages/data_paging.css";
	
	protected void handleConstruction() {
		// Reported with error severity, not as a warning.
		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,"Data Paging Buttons is deprecated: please use the Paging Buttons builder instead");
		String name = builderInputs.getString("Name", "DataPagingButtons");
		String assistant = builderInputs.getString("AssistantName", "DataPagingAssistant");
		// The page name doubles as the prefix of every NameSearch location below, so buttons and
		// text target elements of this imported page only.
		String pageName = name + "Page";
		String pageURL = builderInputs.getString("HTMLPage", DEFAULT_HTML_URL);
		// Import page
		ImportedPage page = new ImportedPage(builderCall, genContext);
		page.setName(pageName);
		page.setURL(pageURL);
		page.setAbsoluteURLs(true);
		page.setPublic(false);
		page.invokeBuilder();
		
		// Insert the page here
		InsertedPage insPg = new InsertedPage(builderCall, genContext);
		insPg.setPageLocation(pageLocation);
		insPg.setPage(pageName);
		insPg.setContainActions(true);
		insPg.invokeBuilder();
		
		// Now it is time to set up the variable data.		
		String imgVarName = name + "ButtonImages";
		Variable imgVar = webApp.addVariable(imgVarName, "XMLData");
		IXml imgData = XmlUtil.create("ImageData");		
		// Fills ImageData with one text node per type/position plus one Disabled node per type.
		for (int iType = 0 ; iType < IMAGE_TYPES.length; iType++) {
			// A non-empty "<Type>NormalButtonImage" input becomes the default for every node of
			// that type, including Hover, Pressed and Disabled.
			String normalInput = IMAGE_TYPES[iType] + IMAGE_POSITIONS[NORMAL_POSITION_IX] + "ButtonImage";
			String normalImage = builderInputs.getString(normalInput, null);
			boolean hasDefaultImage = normalImage != null && normalImage.length() > 0;
			for (int iPos = 0 ; iPos < IMAGE_POSITIONS.length; iPos++) {
				String nodeName = IMAGE_TYPES[iType] + IMAGE_POSITIONS[iPos];
				// For iState 1, nodeName is overwritten with "<Type>Disabled", so that node is
				// written once per position with the same value; nodeName is reset on the next
				// position.
				for (int iState = 0; iState < IMAGE_STATES.length; iState++) {
					// Example with no Normal input for First: FirstNormal and FirstHover default
					// to /factory/images/paging/firstpg.jpg, FirstPressed to firstpg_dn.jpg,
					// FirstDisabled to firstpg_disabled.jpg.
					String baseImg = IMAGE_TYPES[iType].toLowerCase() + "pg";
					if (iState == DISABLED_STATE_IX) {
						nodeName = IMAGE_TYPES[iType] + IMAGE_STATES[iState];
						baseImg = baseImg + "_disabled";
					} else if (iPos == DOWN_POSITION_IX) {
						baseImg = baseImg + "_dn";
					}
					String defaultImg;
					if (hasDefaultImage)
						defaultImg = normalImage;
					else
						defaultImg = "/factory/images/paging/" + baseImg + ".jpg";
					String inputName = nodeName
						+ "ButtonImage";
					// A per-node input such as "FirstHoverButtonImage" overrides the default
					// computed above.
					String imageName = builderInputs.getString(inputName, defaultImg);
					imgData.setText(nodeName, imageName);
				}
			}
		}		
		imgVar.setValue(imgData);
		
		// Now the get image method
		String getImgMethod = name + "GetImgName";		
		Method m = webApp.addMethod(getImgMethod);
		m.setReturnType("String");
		m.addImport("com.valvatia.builders.webapp.*");
		m.addArgument("button", "String");
		m.addArgument("position", "String");
		// The generated method casts the assistant variable to DataPagingAssistant, so that
		// variable must hold one at run time.
		String body = "{\n  DataPagingAssistant asst = (DataPagingAssistant)";
		body += "webAppAccess.getVariables().getObject(\"" + assistant + "\");\n";
		body += "  String img = button + position;\n";
		// Maps e.g. ("Prev", "Hover") to node PrevHover, or to PrevDisabled when there is no
		// previous page; the result is looked up in the ButtonImages variable.
		body += "  if ((button.equals(\"First\") || button.equals(\"Prev\")) && !asst.hasPreviousPage())\n";
		body += "    img = button + \"Disabled\";\n";
		body += "  if ((button.equals(\"Next\") || button.equals(\"Last\")) && !asst.hasNextPage())\n";
		body += "    img = button + \"Disabled\";\n";
		body += " return webAppAccess.getVariables().getXmlText(\"" + imgVarName + "\", img);\n}";
		m.setBody(body);
		
		// Now the get 'action' method.
		String getActionMethod = name + "GetAction";
		m = webApp.addMethod(getActionMethod);
		m.setReturnType("String");
		m.addImport("com.valvatia.builders.webapp.*");
		m.addArgument("baseAction", "String");
		body = "{\n  DataPagingAssistant asst = (DataPagingAssistant)";
		body += "webAppAccess.getVariables().getObject(\"" + assistant + "\");\n";
		// Disabled buttons get a no-op javascript link instead of an action URL; otherwise the URL
		// invokes "<assistant>.<baseAction>".
		body += "  if ((baseAction.equals(\"firstPage\") || baseAction.equals(\"previousPage\")) && !asst.hasPreviousPage())\n";
		body += "    return \"javascript:void 0\";\n";
		body += "  if ((baseAction.equals(\"nextPage\") || baseAction.equals(\"lastPage\")) && !asst.hasNextPage())\n";
		body += "    return \"javascript:void 0\";\n";
		body += " return webAppAccess.getActionURL(\"" + assistant + ".\" + baseAction);\n}";
		m.setBody(body);
		
		// Now we need to create the calls to the methods.
		String placeholders[] = { "firstbtn", "prevbtn", "nextbtn", "lastbtn" };
		String methods[] = { "firstPage", "previousPage", "nextPage", "lastPage" };
		String codePfx = "${Java/webAppAccess.callMethod(\"" + getImgMethod + "\", ";
		String actionCodePfx = "${Java/webAppAccess.callMethod(\"" + getActionMethod + "\", \"";
		// Example for i = 0: the button at element "firstbtn" gets its action from
		// GetAction("firstPage") and its images from GetImgName("First", Normal/Hover/Pressed).
		for (int i = 0; i < placeholders.length; i++) {
			ImageButton btn = new ImageButton(builderCall, genContext);
			btn.setPageLocation("Page " + pageName + " NameSearch " + placeholders[i]);
			btn.setAction(actionCodePfx + methods[i] + "\")}");
			btn.setActionType("link");
			// The action is a computed URL from GetAction, not a model action name.
			btn.setIsModelAction(false);
			String getImgCode = codePfx + "\"" + IMAGE_TYPES[i] + "\", \"Normal\")}";
			btn.setImage(getImgCode);
			getImgCode = codePfx + "\"" + IMAGE_TYPES[i] + "\", \"Hover\")}";
			btn.setHoverImage(getImgCode);
			getImgCode = codePfx + "\"" + IMAGE_TYPES[i] + "\", \"Pressed\")}";
			btn.setPressedImage(getImgCode);
			btn.invokeBuilder();
		}
		
		// Now the range
		Text range = new Text(builderCall, genContext);
		range.setPageLocation("Page " + pageName + " NameSearch range");
		range.setText("${MethodCall/" + assistant + ".getDisplayRange}");
		// Replacing the target element drops the placeholder element itself, leaving only the
		// assistant's display range.
		range.setReplaceTargetElement(true);
		range.invokeBuilder();
		
		// Now the total known.
		Text total = new Text(builderCall, genContext);
		total.setPageLocation("Page " + pageName + " NameSearch total");
		total.setText("${MethodCall/" + assistant + ".getRowCount}");
		total.setReplaceTargetElement(true);
		total.invokeBuilder();
		
	}
	
	public void handlePage(Page page) {
		IXml contents = page.getContents();
		// Pages with no contents get no stylesheet.
		if (contents == null)
			return;
		// Ensures an HTML element and a HEAD inside it exist before appending the link.
		IXml head = findOrCreate(findOrCreate(contents, "HTML"), "HEAD");
		IXml link = head.addChildElement("link");
		link.setAttribute("rel", "stylesheet");
		link.setAttribute("type", "text/css");
		String url =
			ContentHelper
				.generateContentURL(
				DEFAULT_CSS_URL);
		link.setAttribute("href", url);
	}
	
	/**
	 * Searches anywhere under root for tagName as given, then for its upper-case form; if neither
	 * exists, creates the element as root's first child, or as its only child when root has none.
	 */
	private IXml findOrCreate(IXml root, String tagName) {
		IXml node;
		if ((node = root.findElement("//" + tagName)) != null)
			return node;
		if ((node = root.findElement("//" + tagName.toUpperCase())) != null)
			return node;
		// Didn't find it.
		IXml firstChild = root.getFirstChildElement();
		if (firstChild == null)
			return root.addChildElement(tagName);
		node = XmlUtil.create(tagName);
		root.insertBefore(node, firstChild);
		return node;
	}
	
	/**
	 * Each call returns a fresh builder.
	 */
	public Object newInstance() {
		return new DataPagingButtonsBuilder();
	}
}
