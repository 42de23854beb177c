/*
 * Builds a file-chooser control as a tree of files. At design time it checks the starting
 * directory, images, depth and filter class and reports problems as builder messages. It then
 * turns the inputs into indirect references and creates an XML tree-data variable and a hidden
 * FileChooserMethods linked object. Next it adds hidden method-call actions that fetch tree data,
 * init tree data, init tree style and convert the selected value, and caches the fetch action with
 * a timeout. Finally it invokes the Tree and AttributeSetter builders at the page location. The
 * tree reads its data, style and selected value through "${MethodCall/...}" references to those
 * actions.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.CacheControl;
import com.valvatia.builders.webapp.api.Tree;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.FileChooserMethods;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;

import java.io.FilenameFilter;

public class FileChooserBuilder extends BaseWebAppControlBuilder
  implements IExemplar
{
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
  {
    // Every generated name starts with this id, e.g. "chooser" yields
    // "chooserFileChooserTreeData", "chooserDoFileDataFetch" and "chooserInitTreeData".
    String id = builderInputs.getString("Name", "chooser");
    String startingDir = builderInputs.getString("StartingDirectory", "models");
    String filter = builderInputs.getString("Filter", "");
    String selectedValue = builderInputs.getString("SelectedValue", null);
    String depth = builderInputs.getString("Depth", "99");
    String timeOut = builderInputs.getString("TimeOut", "3600");
    
    String indent = builderInputs.getString("Indent", "20");
    String closedImage = builderInputs.getString("ClosedImage", "factory/images/tree/closenode.gif");
    String openImage = builderInputs.getString("OpenImage", "factory/images/tree/opennode.gif");
    String leafImage = builderInputs.getString("LeafImage", "factory/images/tree/nodeleaf.gif");
    String selectedImage = builderInputs.getString("SelectedImage", "factory/images/tree/rightarrow.gif");
    String width = builderInputs.getString("Width", "400");
    String height = builderInputs.getString("Height", "400");
    
    // Checks run only at design time. Values containing "${" are not checked, because isValidFile
    // accepts them and the depth and filter checks skip them.
    if (genContext.isDesignTime())
    {
      if (!isValidFile(startingDir))
      {
        // A bad starting directory is an error, while bad images below are only warnings.
        String msg = Messages.getString("FileChooserBuilder.Invalid_starting_directory___26");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, startingDir));
      }
      if (!isValidFile(closedImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("FileChooserBuilder.Invalid_closed_image___27"), closedImage));
      }
      
      if (!isValidFile(openImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("FileChooserBuilder.Invalid_open_image___28"), openImage));
      }
      
      if (!isValidFile(leafImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("FileChooserBuilder.Invalid_leaf_image___29"), leafImage));
      }
      
      if (!isValidFile(selectedImage)) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("FileChooserBuilder.Invalid_selected_image___30"), selectedImage));
      }
      
      // "5" passes. "five" raises NumberFormatException and is reported as an error without
      // stopping generation. "${Variables/Depth}" is not parsed at all.
      if (depth.indexOf("${") == -1)
      {
        try
        {
          Integer.parseInt(depth);
        }
        catch (NumberFormatException e)
        {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("FileChooserBuilder.Invalid_number_format_for_depth___32"), depth));
        }
      }
      

      if ((filter != null) && (filter.length() > 0) && (filter.indexOf("${") == -1))
      {
        // The filter must name a class whose instance is a FilenameFilter. A null instance, or
        // one that is not a FilenameFilter, is reported.
        Object filenameFilter = DynamicClassLoader.getClassInstance(filter);
        if (!(filenameFilter instanceof FilenameFilter))
        {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("FileChooserBuilder.Can__t_instantiate_Filter_Class___34"), filter));
        }
      }
    }
    
    // From here every input is converted to a reference string for use as an argument source.
    // selectedValue is converted as "Object", the others as "String". Indent, width, height and
    // timeOut are passed on unconverted.
    startingDir = webApp.generateIndirectReference(startingDir, "String");
    filter = webApp.generateIndirectReference(filter, "String");
    selectedValue = webApp.generateIndirectReference(selectedValue, "Object");
    depth = webApp.generateIndirectReference(depth, "String");
    
    closedImage = webApp.generateIndirectReference(closedImage, "String");
    openImage = webApp.generateIndirectReference(openImage, "String");
    leafImage = webApp.generateIndirectReference(leafImage, "String");
    selectedImage = webApp.generateIndirectReference(selectedImage, "String");
    try
    {
      // This variable is the first name created for this id. A RuntimeException here, reported as
      // possibly caused by duplicate chooser names, ends the call before any action or child
      // builder is added.
      webApp.addVariable(id + "FileChooserTreeData", "XMLData");
    }
    catch (RuntimeException re)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("FileChooserBuilder._(Possibly_due_to_multiple_File_Chooser_builders_with_duplicate_names)_44"), re.getMessage()));
      return;
    }
    // Hidden from the app's visible variables; each method call below addresses it as id +
    // "FileChooserMethods.<method>".
    webApp.addLinkedObjectVariable(id + "FileChooserMethods", "com.valvatia.builders.webapp.methods.FileChooserMethods").setHidden(true);
    
    String fetchTreeData = id + "DoFileDataFetch";
    // The fetch action receives startingDir, filter and depth as argument sources, in that order.
    ActionListAction fetcher = webApp.addMethodCall(fetchTreeData, id + "FileChooserMethods.fetchTreeData");
    fetcher.addArgumentSource(startingDir);
    fetcher.addArgumentSource(filter);
    fetcher.addArgumentSource(depth);
    webApp.getActionList(fetchTreeData).setHidden(true);
    
    String initTreeData = id + "InitTreeData";
    ActionListAction init = webApp.addMethodCall(initTreeData, id + "FileChooserMethods.initTreeData");
    // The id is passed wrapped in quotes, e.g. "\"chooser\"", so the method receives it as literal
    // text rather than as a reference.
    init.addArgumentSource("\"" + id + "\"");
    webApp.getActionList(initTreeData).setHidden(true);
    
    // Caches the fetch action's results for the given timeOut, which defaults to "3600".
    CacheControl cache = new CacheControl(builderCall, genContext);
    cache.setActionToCache(fetchTreeData);
    cache.setTimeOut(timeOut);
    cache.invokeBuilder();
    
    String initTreeStyle = id + "InitTreeStyle";
    ActionListAction initStyle = webApp.addMethodCall(initTreeStyle, id + "FileChooserMethods.initTreeStyle");
    initStyle.addArgumentSource(closedImage);
    initStyle.addArgumentSource(openImage);
    initStyle.addArgumentSource(leafImage);
    webApp.getActionList(initTreeStyle).setHidden(true);
    
    String convertValue = id + "ConvertSelectedValue";
    // The selected value is converted by convertToXpath, using the filter and the quoted id as
    // well.
    ActionListAction cvtStyle = webApp.addMethodCall(convertValue, id + "FileChooserMethods.convertToXpath");
    cvtStyle.addArgumentSource(selectedValue);
    cvtStyle.addArgumentSource(filter);
    cvtStyle.addArgumentSource("\"" + id + "\"");
    webApp.getActionList(convertValue).setHidden(true);
    
    Tree tree = new Tree(builderCall, genContext);
    tree.setPageLocation(pageLocation.toString());
    tree.setName(id);
    // The tree gets its data from the init action and its style from the style action, not from
    // the inputs directly.
    tree.setXMLData("${MethodCall/" + initTreeData + "}");
    tree.setXMLTreeStyle("${MethodCall/" + initTreeStyle + "}");
    tree.setSelectedImage(selectedImage);
    tree.setSelectionStyle(builderInputs.getString("SelectionStyle", "leaf"));
    // Data and display styles are fixed to "text"; the selection style, root visibility, UI type
    // and alternate text come from inputs.
    tree.setDataStyle("text");
    tree.setDisplayStyle("text");
    tree.setShowRoot(builderInputs.getBoolean("ShowRoot", true));
    tree.setIndent(indent);
    tree.setWidth(width);
    tree.setHeight(height);
    tree.setSelectedValue("${MethodCall/" + convertValue + "}");
    tree.setAlternateText(builderInputs.getString("AlternateText", null));
    tree.setUIType(builderInputs.getString("UIType", null));
    tree.invokeBuilder();
    
    // Sets the control's "value" attribute from the raw SelectedValue input, defaulting to "", not
    // from the indirect reference built above.
    AttributeSetter initialValue = new AttributeSetter(builderCall, genContext);
    initialValue.setPageLocation(pageLocation.toString());
    initialValue.setAttributeName("value");
    initialValue.setAttributeValue(builderInputs.getString("SelectedValue", ""));
    initialValue.invokeBuilder();
  }
  
  /**
   * Gives the exemplar mechanism a fresh builder each time instead of sharing this one.
   */
  public Object newInstance()
  {
    return new FileChooserBuilder();
  }
  
  /**
   * Null paths and paths containing "${" count as valid. Any other path is valid exactly when
   * FileChooserMethods.getFile returns without a RuntimeException.
   */
  private boolean isValidFile(String path)
  {
    if ((path == null) || (path.indexOf("${") != -1)) {
      return true;
    }
    try
    {
      FileChooserMethods.getFile(path);
    }
    catch (RuntimeException re)
    {
      return false;
    }
    return true;
  }
}
