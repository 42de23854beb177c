/*
 * Turns a located page element into an IFRAME whose src points at a page of this model, at a
 * linked model's current page, or at a URL. doBuilderCall reads the inputs, computes the src
 * expression and the size into fields, then delegates to the base control builder. handleControl
 * uses those fields to rewrite the element.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

/** Builds an IFRAME
 */
public class InlineFrameBuilder extends BaseWebAppControlBuilder {
  /**
   * Builder input names read by doBuilderCall.
   */
  public interface Constants {
    String Name = "Name";                                // BuilderInput
    String PageLocation = "PageLocation";                // BuilderInput
    String ContentSource = "ContentSource";              // BuilderInput
    String Page = "Page";                                // BuilderInput
    String Model = "Model";                              // BuilderInput
    String Profile = "Profile";                          // BuilderInput
    String URL = "URL";                                  // BuilderInput
    String Width = "Width";                              // BuilderInput     
    String Height = "Height";                            // BuilderInput
  }

  /**
   * Computed on each call in doBuilderCall and read by handleControl, so they are assigned before
   * the base class is called.
   */
  private String url;
  private String width;
  private String height;
  
  @Override
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
      BuilderInputs builderInputs, PageLocation pageLocation) {
    String name = builderInputs.getString(Constants.Name, null);
    String contentSource = builderInputs.getString(Constants.ContentSource, null);
    String page = builderInputs.getString(Constants.Page, null);
    String model = builderInputs.getString(Constants.Model, null);
    String profile = builderInputs.getString(Constants.Profile, null);
    String url = builderInputs.getString(Constants.URL, null);
    // Width and height default to "100" and "200" and are copied into the attributes unchanged.
    String width = builderInputs.getString(Constants.Width, "100");
    String height = builderInputs.getString(Constants.Height, "200");
    
    // Page and Model produce a JSP expression that is evaluated at request time. Any other content
    // source treats the URL input as an indirect reference.
    if (contentSource.equals("Page")) {
      this.url = StringUtil.strcat("<%= webAppAccess.getBackchannelActionURL(\"", page, "\", false) %>");
    } else if (contentSource.equals("Model")) {
      // Example: Name "Help" gives "HelpLinkedModel", which generateUniqueName may alter. An empty
      // or null name gives "LinkedModel".
      String lmPath = StringUtil.isEmpty(name) ? "" : name;
      lmPath += "LinkedModel";
      lmPath = webApp.generateUniqueName(lmPath);
      LinkedModel lm = webApp.addLinkedModel(lmPath, model);
      // The profile is applied only when it is non-empty.
      if (!StringUtil.isEmpty(profile)) lm.setProfileName(profile);
      // The linked model is marked non-singleton, and the frame src targets its
      // _valvatia_show_current_page action through a backchannel URL.
      lm.putProperty("valvatia.IsSingleton", "false");
      this.url = StringUtil.strcat("<%= webAppAccess.getBackchannelActionURL(\"", lmPath, "._valvatia_show_current_page\", false) %>");
    } else {
      // Otherwise, URL
      this.url = generatePageIndirectReference(url, "String");
    }
    this.width = width;
    this.height = height;
    super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
  }

  protected void handleControl(Page page, IXml element) {
    // Border and frameborder are fixed at 0, while src, width and height come from the fields set
    // in doBuilderCall.
    element.setName("IFRAME");
    element.setAttribute("border", "0");
    element.setAttribute("frameborder", "0");
    element.setAttribute("src", url);
    element.setAttribute("width", width);
    element.setAttribute("height", height);
  }
}
