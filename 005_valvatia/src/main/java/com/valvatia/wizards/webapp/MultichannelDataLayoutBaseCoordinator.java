package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows you to specify a Layout method and StyleSheet for generating a portlet.
 */
public class MultichannelDataLayoutBaseCoordinator extends MultichannelBaseCoordinator implements PageActivationListener {

  /**
   * Matching uses indexOf, so a builder call is selected when its ID occurs anywhere inside this
   * string (both "bc9" and "bc" match), not only when the two are equal.
   */
  private static String DATALAYOUT_BUILDER = "bc9";
  private String pageName;
  private String pageViewFormat;
  private String referenceViewFormat;

  /**
   * Initialization
   */
  public String initializeInputs(boolean isNewBuilderCall) {
    return super.initializeInputs(isNewBuilderCall);
  }

  /**
   * Handle the field input change for the DataLayout_Builder field
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // Returning false tells the caller that nothing was handled. Only the DataLayout_Builder input
    // is handled here.
    if (changed == null) {
      return false;
    }
    if (changed.getName().equals("DataLayout_Builder")) {
      boolean dataLayout = changed.getBoolean();
      // show the layout options only when data layout is enabled
      context.findInputDefinition("DataLayout_TemplateFile").setVisible(dataLayout);
      context.findInputDefinition("DataLayout_TemplateDescription").setVisible(dataLayout);
      context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(dataLayout);
      context.findInputDefinition("DataLayout_LayoutFields").setVisible(dataLayout);
      return true;
    } else {
      return false;
    }
  }
 
  /**
   * On terminate, destroy the data layout builder call if it is not enabled
   */
  public void terminate() {
    super.terminate();
    if (context instanceof EditableModelProvider) {
      EditableModel eModel = ((EditableModelProvider) context).getEditableModel();
      BuilderCallList bcList = eModel.getBuilderCallList();
      // The checkbox is read when the wizard terminates, so its final value decides whether the
      // data layout call stays.
      boolean bDataLayout = context.findInputDefinition("DataLayout_Builder").getBoolean();
      // delete builder calls. Can't delete here as we are iterating over list
      ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall> ();      
      for(Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext();){  
        BuilderCall builderCall = iterator.next();
        String bcId = builderCall.getBuilderCallID();
        // Calls are collected only when data layout is turned off.
        if(bDataLayout == false && DATALAYOUT_BUILDER.indexOf(bcId) != -1)
          if(bDataLayout == false && DATALAYOUT_BUILDER.indexOf(bcId) != -1)
            deleteList.add(builderCall);
      }
      // now do the removal
      for(Iterator<BuilderCall> iterator = deleteList.iterator(); iterator.hasNext();){
        BuilderCall builderCall = iterator.next();
        bcList.remove(builderCall);
      }
    }
  }

  /**
   * This must be called before the DataLayout page is activated. The reference format is filled
   * with (page name, element name) and the page format with the page name alone.
   */
  public void setNameInfoForDataLayout(String name, String referenceFormat, String pageFormat) {
    pageName = name;
    referenceViewFormat = referenceFormat;
    pageViewFormat = pageFormat;
  }

  public void pageActivated(String pageID) {
    if(pageID.equals("DataLayout")) {
      // This is read on every activation, so the visibility below reflects the current checkbox.
      boolean isEnabled = context.findInputDefinition("DataLayout_Builder").getBoolean();
    
      // Fill-in the data input if necessary
      WebApp webApp = getWebApp();
      // get the ViewMethod property
      String op = context.findInputDefinition("ViewMethod").getString();
      // get the operation
      DataService service = (DataService)webApp.getDataServices().next();
      // Only the first data service, and the first parameter of the ViewMethod operation, are
      // used.
      ServiceOperation operation = service.getOperation(op);
      Iterator params = operation.getParameters();
      ServiceParameter param = params.hasNext() ? (ServiceParameter)params.next() : null;
      // extract the element name (last part of xpath)
      String element = param != null ? param.getName() : null;
      // A null name becomes an empty element name. Only the text after the last '/' is kept:
      // "a/b/Customer" gives "Customer", and a name with no slash is kept whole, because
      // lastIndexOf returns -1.
      if (element == null) element = "";
      int pos = element.lastIndexOf('/');
      element = element.substring(pos+1);
      // generate the default reference
      String ref = StringUtil.printf(referenceViewFormat, pageName, element);
      // look for this page and element
      AutomationHelper helper = new AutomationHelper(webApp);
      Element target = helper.findElement(ref);
      // if reference not found, try the page container and go down one level
      if (target == null) {
        ref = StringUtil.printf(pageViewFormat, pageName);
        target = helper.findElement(ref);
        ref = downOneLevel(ref, target);
        target = helper.findElement(ref);
      }
      // If the element found is a container with exactly one child, the reference descends into
      // that child.
      ref = downOneLevel(ref, target);
      // set the reference into the builder input
      DynamicBuilderInputDefinition singleField = context.findInputDefinition("DataLayout_SingleField");
      // The value must be set before processInputChange runs so that the change handler sees the
      // new reference.
      singleField.setString(ref);
      // trigger the routine to turn on the needed fields
      ((Coordinator)context).processInputChange(singleField);
      // hide the data reference field
      singleField.setVisible(false);
      // show the style sheet and template inputs only when data layout is enabled
      context.findInputDefinition("DataLayout_StyleSheetFile").setVisible(isEnabled);
      context.findInputDefinition("DataLayout_TemplateFile").setVisible(isEnabled);
    }
  }

  /**
   * Appends "/childName" only when target is a Container with exactly one child. Otherwise,
   * including a null target, ref comes back unchanged. For example, "Page/Form" with a single
   * child "Table" becomes "Page/Form/Table".
   */
  private String downOneLevel(String ref, Element target) {
    if (target instanceof Container) {
      Container container = (Container) target;
      List children = container.getChildren();
      if (children.size() == 1) {
        Element child = (Element)children.iterator().next();
        ref = StringUtil.strcat(ref, "/", child.getName());
      }
    }
    return ref;
  }

}
