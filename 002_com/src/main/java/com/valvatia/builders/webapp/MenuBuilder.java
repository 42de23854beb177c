/*
 * Generates, for one named menu, the page inserts, hidden variables and server-side onLoad method
 * that a client-side menu needs. doBuilderCall invokes TextBuilder, ImageBuilder,
 * AttributeSetterBuilder and ClientJavaScriptBuilder at page locations placed before named
 * anchors, then adds a method whose body calls MenuMethods.initMenu. At request time the generated
 * scriptlet calls updateImageID before it processes the onLoad action. The static helpers share a
 * counter held as a request attribute, so each menu rendered in one request gets its own image
 * index and anchor name. getImageIndex and getImageID read that counter and rely on updateImageID
 * having run first in the same request.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import javax.servlet.http.HttpServletRequest;

public class MenuBuilder extends BaseWebAppControlBuilder implements IExemplar {

	  /**
	   * Request attribute holding the Integer count of menus rendered so far in the current
	   * request; it starts again with each request because request attributes do not outlive it.
	   */
	  private static final String IMG_INDEX_ATTR = "valvatia.MenuImageIndex";
	  /**
	   * Request attribute where updateImageID stores the anchor image name built from the current
	   * index.
	   */
	  private static final String IMG_NAME_ATTR = "valvatia.MenuAnchorImage";

	  @Override
	  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
	                            BuilderInputs builderInputs, PageLocation pageLocation) {
	    String builderName = builderInputs.getString("Name", "");

	    // Name of the generated method added at the end; the scriptlet below runs it as an action,
	    // so both must use this same string.
	    String initHandler = builderName+"OnLoadHandler";

	    BuilderInputs inputs = genContext.makeBuilderInputs();
	    PageLocation pl = PageLocationConstructor.addInsert(pageLocation, "Before", "MenuAnchorInitializer");

	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);

	    // The scriptlet bumps the image index before it runs the handler, because the handler body
	    // reads that index through getImageIndex; reversing the two calls would hand the handler
	    // an index not yet set for this menu.
	    String initCode = StringUtil.strcat(
	      "<% com.valvatia.builders.webapp.MenuBuilder.updateImageID(request); webAppAccess.processAction(\"",
	      initHandler,
	      "\"); %>");

	    inputs.setString("Text", initCode);
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextBuilder", inputs);

	    // The image's ImageName input below is a reference to this hidden String variable rather
	    // than a fixed name.
	    Variable imageSrcVar = webApp.addVariable(builderName + "MenuImageSrc", "String");
	    imageSrcVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", "MenuAnchorImage");
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("ImageName", "${Variables/" + builderName + "MenuImageSrc}");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ImageBuilder", inputs);

	    // Reuses pl, so the name attribute is set on the image inserted just above; at run time it
	    // evaluates to MenuAnchorImage plus the current index, e.g. MenuAnchorImage2 for the
	    // second menu in a request.
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("AttributeName", "name");
	    String getImgCode = "<%= com.valvatia.builders.webapp.MenuBuilder.getImageID(request) %>";
	    inputs.setString("AttributeValue", getImgCode);
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);

	    // generate the JavaScript inserts
	    Variable menuScriptVar = webApp.addVariable(builderName + "MenuOffsetScript", "String");
	    menuScriptVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    // Each of the three script blocks follows the same pattern: a hidden String variable, an
	    // insert before an anchor named after the builder, and a ClientJavaScriptBuilder whose
	    // script text is that variable's reference, so several menus on one page keep separate
	    // anchors and variables.
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", StringUtil.strcat(builderName, "MenuOffsetScript"));
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("Script", "${Variables/" + builderName + "MenuOffsetScript}");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);

	    Variable menuPageVar = webApp.addVariable(builderName + "MenuPageParamsScript", "String");
	    menuPageVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", StringUtil.strcat(builderName, "MenuPageParamsScript"));
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("Script", "${Variables/" + builderName + "MenuPageParamsScript}");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);

	    Variable menuArrayVar = webApp.addVariable(builderName + "MenuArrayScript", "String");
	    menuArrayVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", StringUtil.strcat(builderName, "MenuArrayScript"));
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("Script", "${Variables/" + builderName + "MenuArrayScript}");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);

	    //generate the dynamically included library script
	    Variable menuLoaderVar = webApp.addVariable(builderName + "MenuLoaderScript", "String");
	    menuLoaderVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", StringUtil.strcat(builderName, "MenuLoaderScript"));
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    // The script body is left empty and its src attribute is then set from the variable, so
	    // this block loads an external script whose location the variable holds.
	    inputs.setString("Script", "");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);

	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("AttributeName", "src");
	    inputs.setString("AttributeValue", "${Variables/"+builderName+"MenuLoaderScript}");
	    // Replace tells the attribute setter to overwrite a src value already present on the
	    // element.
	    inputs.setString("HandleExistingValue", "Replace");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);

	    //generate the dynamically included browser-specific library script
	    Variable scriptVar = webApp.addVariable(builderName + "MenuBrowserSpecificScript", "String");
	    scriptVar.setVisibility(WebAppObject.NEVER_VISIBLE);
	    pl = PageLocationConstructor.addInsert(pageLocation, "Before", StringUtil.strcat(builderName, "MenuBrowserSpecificScript"));
	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    // Same empty-script-plus-src pattern as the loader script above, with its own variable and
	    // anchor.
	    inputs.setString("Script", "");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);

	    inputs = genContext.makeBuilderInputs();
	    inputs.setObject("PageLocation", pl);
	    inputs.setString("AttributeName", "src");
	    inputs.setString("AttributeValue", "${Variables/"+builderName+"MenuBrowserSpecificScript}");
	    inputs.setString("HandleExistingValue", "Replace");
	    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);

	    // Register the MenuMethods linked object variable.
	    Variable linkedObjectVar = webApp.addLinkedObjectVariable(builderName + "MenuMethods", "com.valvatia.builders.webapp.methods.MenuMethods");
	    linkedObjectVar.setVisibility(WebAppObject.NEVER_VISIBLE);

	    // Build the onLoad handler method that calls initMenu.
	    String menuData = builderInputs.getString("MenuData", null);
	    String theme = builderInputs.getString("MenuThemeFile", "");
	    String orientation = builderInputs.getString("MenuOrientation", "vertical");
	    String topPosition = builderInputs.getString("MenuTopPosition", null);
	    String leftPosition  = builderInputs.getString("MenuLeftPosition", null);
	    // MenuData, MenuTopPosition and MenuLeftPosition default to null, MenuOrientation to
	    // vertical and MenuThemeFile to an empty string; each is turned into a Java expression
	    // here, with MenuData typed as XMLData and the others as String.
	    theme = webApp.generateIndirectReference(theme, "String");
	    menuData = webApp.generateIndirectReference(menuData, "XMLData");
	    orientation = webApp.generateIndirectReference(orientation, "String");
	    topPosition = webApp.generateIndirectReference(topPosition, "String");
	    leftPosition = webApp.generateIndirectReference(leftPosition, "String");

	    // For a builder named Nav the body becomes a block that reads the index into unique,
	    // creates a MenuMethods helper and calls helper.initMenu(webAppAccess, "Nav", theme, data,
	    // orientation, top, left, unique), each middle argument being the expression generated
	    // above.
	    String onLoadHandlerBody = "";
	    onLoadHandlerBody = onLoadHandlerBody+ "{\n";
	    onLoadHandlerBody = onLoadHandlerBody + "  String unique = com.valvatia.builders.webapp.MenuBuilder.getImageIndex(webAppAccess.getHttpServletRequest());\n" ;
	    onLoadHandlerBody = onLoadHandlerBody + "  com.valvatia.builders.webapp.methods.MenuMethods helper ";
	    onLoadHandlerBody = onLoadHandlerBody + "= new com.valvatia.builders.webapp.methods.MenuMethods();\n";
	    onLoadHandlerBody = onLoadHandlerBody + "  helper.initMenu( webAppAccess, ";
	    onLoadHandlerBody = onLoadHandlerBody + "\""+builderName+"\", ";
	    onLoadHandlerBody = onLoadHandlerBody + theme+", ";
	    onLoadHandlerBody = onLoadHandlerBody + menuData+", ";
	    onLoadHandlerBody = onLoadHandlerBody + orientation+", ";
	    onLoadHandlerBody = onLoadHandlerBody + topPosition+", ";
	    onLoadHandlerBody = onLoadHandlerBody + leftPosition+", ";
	    onLoadHandlerBody = onLoadHandlerBody + "unique);\n";

	    onLoadHandlerBody = onLoadHandlerBody + "}\n";

	    Method m = webApp.addMethod(initHandler);
	    m.setBody(onLoadHandlerBody);
	    m.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
	  }

	  /**
	   * Increments the per-request menu counter and records the matching anchor name; with no
	   * attribute yet the counter starts at 0 and becomes 1, MenuAnchorImage1 is stored and "1" is
	   * returned, and a second call in the same request returns "2". The generated scriptlet
	   * ignores the return value.
	   */
	  public static String updateImageID(HttpServletRequest request)
	  {
		  Integer ixObj = (Integer)request.getAttribute(IMG_INDEX_ATTR);
		  if (ixObj == null)
			  ixObj = new Integer(0);
		  int i = ixObj.intValue();
		  Integer val = new Integer(++i);
		  request.setAttribute(IMG_INDEX_ATTR, val);
		  String name = StringUtil.strcat("MenuAnchorImage", val.toString());
		  request.setAttribute(IMG_NAME_ATTR, name);
		  return val.toString();
	  }

	  /**
	   * Returns the counter as text; it expects updateImageID to have stored the attribute earlier
	   * in the request, which the generated scriptlet arranges before running the onLoad handler.
	   */
	  public static String getImageIndex(HttpServletRequest request)
	  {
		  return request.getAttribute(IMG_INDEX_ATTR).toString();
	  }

	  /**
	   * Value of the generated image's name attribute: MenuAnchorImage followed by the current
	   * counter, the same string updateImageID stores under IMG_NAME_ATTR.
	   */
	  public static String getImageID(HttpServletRequest request)
	  {
		  return "MenuAnchorImage" + request.getAttribute(IMG_INDEX_ATTR);
	  }

	@Override
	public Object newInstance() {
		return new MenuBuilder();
	}

}
