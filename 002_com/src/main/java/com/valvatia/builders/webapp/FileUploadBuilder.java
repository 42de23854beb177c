/*
 * Turns a page control element into a file input and surrounds it with a hidden token field and
 * JSP scriptlets that tie the upload to IDGenerator IDs for the page. handleControl inserts the
 * hidden field, which carries the next ID. It then inserts three scriptlets that use the current
 * ID to allow the upload under a subfolder and to set the exception-response and overwrite flags.
 * Last, it switches the enclosing form to a multipart POST. handleConstruction only warns when
 * uploads are disabled in configuration.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class FileUploadBuilder extends BaseWebAppControlBuilder implements IExemplar
{
  protected void handleControl(Page page, IXml element)
  {
    element.setName("input");
    element.setAttribute("type", "FILE");
    
    String name = element.getAttribute("name");
    
    String uniqueKeyNext = "com.valvatia.webapp.IDGenerator.getNextID(webAppAccess, \"" + page.getName() + "\")";
    String uniqueKeyCurrent = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + page.getName() + "\")";
    
    IXml hiddenInput = XmlUtil.create("input");
    hiddenInput.setAttribute("type", "hidden");
    // The token field is named after the control, e.g. a control named "doc" gets
    // "wef_file_upload_token_doc".
    hiddenInput.setAttribute("name", "wef_file_upload_token_" + name);
    hiddenInput.setAttribute("value", "<%=" + uniqueKeyNext + "%>");
    // Each insert goes directly before the element, so the final order is hidden field,
    // allowFileUpload, exception flag, overwrite flag, then the file input.
    element.getParentElement().insertBefore(hiddenInput, element);
    
    String subfolder = getBuilderInputs().getString("SubFolder", "");
    // The subfolder becomes a reference expression placed as the third argument of
    // allowFileUpload.
    subfolder = this.webApp.generateIndirectReference(subfolder, "String");
    String code = 
      StringUtil.strcat("<% com.valvatia.webapp.util.FileUpload.allowFileUpload(webAppAccess, ", uniqueKeyCurrent, ", ", subfolder, "); %>");
    IXml codeNode = XmlUtil.createRawTextElement(code);
    element.getParentElement().insertBefore(codeNode, element);
    
    // The boolean is written into the scriptlet as the literal "true" or "false".
    boolean processErrors = getBuilderInputs().getBoolean("ProcessErrors", false);
    
    String exceptionFlagCode = 
      StringUtil.strcat("<% com.valvatia.webapp.util.FileUpload.setAllowExceptionResponse(webAppAccess, ", uniqueKeyCurrent, ", ", String.valueOf(processErrors), "); %>");
    IXml exceptionFlagCodeNode = XmlUtil.createRawTextElement(exceptionFlagCode);
    element.getParentElement().insertBefore(exceptionFlagCodeNode, element);
    
    boolean overwriteExisting = getBuilderInputs().getBoolean("OverwriteExisting", false);
    
    String overwriteExistingCode = 
      StringUtil.strcat("<% com.valvatia.webapp.util.FileUpload.setOverwriteExisting(webAppAccess, ", uniqueKeyCurrent, ", ", String.valueOf(overwriteExisting), "); %>");
    IXml overwriteExistingCodeNode = XmlUtil.createRawTextElement(overwriteExistingCode);
    element.getParentElement().insertBefore(overwriteExistingCodeNode, element);
    
    // Walk up to the enclosing form so it can be switched to multipart upload.
    IXml parent = element.getParentElement();
    // Form names are matched case-insensitively. If no ancestor is a form, enctype and method are
    // left unset.
    while ((parent != null) && (!parent.getName().equalsIgnoreCase("form"))) {
      parent = parent.getParentElement();
    }
    if (parent != null)
    {
      parent.setAttribute("enctype", "multipart/form-data");
      parent.setAttribute("method", "POST");
    }
  }
  
  public void handleConstruction()
  {
    // Only a warning; the control is still generated when the property is false.
    if (!BSConfig.getPropertyBoolean("valvatia.upload.enabled")) {
      this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("FileUploadBuilder.File_upload_not_enabled_n_15"));
    }
  }
  
  public Object newInstance()
  {
    return new FileUploadBuilder();
  }
}
