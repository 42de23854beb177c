/*
 * Drives the starter wizard's dynamic inputs: initializeInputs caches and shows the provider-model
 * and portlet-title inputs, and processInputChange then reacts to each edited input by name,
 * validating the service consumer name, generating matching action lists, toggling visibility, or
 * switching which main page is generated. Because processInputChange uses the cached inputs,
 * initializeInputs has to run first. On terminate, when Add_Provider is off, builder calls matched
 * against SERVICECONSUMER_BUILDER are removed from the editable model's builder call list.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Coordinator for the Starter Page wizard. Implements client side processing
 * code and allows to choose from a "portlet" or "client" type.
 */
public class MultichannelStarterWizardCoordinator extends MultichannelClientBaseCoordinator {

  /**
   * Last service consumer name typed into ServiceConsumer_Name; validation replaces a null or
   * empty value with "serviceConsumer", and that name is used to build the generated actions.
   */
  private String name = "";
  private DynamicBuilderInputDefinition scProvider;
  private DynamicBuilderInputDefinition portletTitle;

  /**
   * terminate matches this with indexOf(bcId), so a call is removed when its whole ID occurs
   * inside this string, for example an ID of "bc7".
   */
  private static String SERVICECONSUMER_BUILDER = "bc7";

  /**
   * Initialization
   */
  public String initializeInputs(boolean isNewBuilderCall) {
    super.initializeInputs(isNewBuilderCall);
    // show the scProvider and portletTitle
    scProvider = context.findInputDefinition("ServiceConsumer_ProviderModel");
    portletTitle = context.findInputDefinition("PortletTitle");
    scProvider.setVisible(true);
    portletTitle.setVisible(true);
    // Returns null instead of the superclass result.
    return null;
  }

  /**
   * Handle the field input changes for the wizard inputs
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed == null) {
      return false;
    }
    String changedName = changed.getName();
    String changedString = changed.getString();
    if ("ServiceConsumer_ProviderModel".equals(changedName)) {
      // A provider change does not change the name; it only checks the stored one again, so an
      // invalid name blocks this input as well.
      return validateServiceConsumerName(name);
    } else if (changedName.equals("ServiceConsumer_Name")) {
      name = changedString;
      if (!validateServiceConsumerName(name)) {
        return false;
      }
      DynamicBuilderInputDefinition actionList = null;
      String comment1 = StringUtil.printf(MultiPageFormWizardCoordinator.ACTION_COMMENT,
          "// add code here if you need to call a service before displaying the page");
      String action1 = StringUtil.printf(MultiPageFormWizardCoordinator.ACTION_ACTION, name);
      // The cast hands the array to MessageFormat as its arguments, so {0} and {1} become the
      // comment and the action, in that order, inside one Actions element.
      String actions = MessageFormat.format("<Actions>{0}{1}</Actions>", (Object[]) new String[] { comment1, action1 });
      try {
        // The same Actions XML goes into both the client and the regular action lists, so both
        // start with the same service call.
        actionList = context.findInputDefinition("ClientActionList_Actions");
        actionList.setXml(XmlUtil.parseXml(actions));
        actionList = context.findInputDefinition("ActionList_Actions");
        actionList.setXml(XmlUtil.parseXml(actions));
      } catch (IOException e) {
      }
      return true;
    } else if (changedName.equals("Add_Provider")) {
      scProvider.setVisible(changed.getBoolean());
    } else if (changedName.equals("PortletAdapter_BuilderCallEnabled")) {
      portletTitle.setVisible(changed.getBoolean());
    } else if (changedName.equals("ClientApplication_BuilderCallEnabled")) {
      boolean bClientApp = changed.getBoolean();
      // Toggle between Main page and Client Main Page
      context.findInputDefinition("ApplicationPage_GenerateMain").setBoolean(!bClientApp);
      context.findInputDefinition("ClientApplication_GenerateMain").setBoolean(bClientApp);
    }
    return true;
  }

  private boolean validateServiceConsumerName(String _name) {
    // Unlike the tab wizard's version, this method does not store a non-empty _name in the field;
    // the ServiceConsumer_Name branch has already set it.
    if (_name == null || _name.equals("")) {
      name = "serviceConsumer";
    } else {
      if (!StringUtil.isJavaIdentifier(_name)) {
        context.setError(StringUtil.printf(Messages.getString("ListAndDetailConsumerWizard.0"), _name));
        return false;
      }
    }
    return true;
  }

  /**
   * On terminate, destroy the Service Consumer call if it is not enabled
   */
  public void terminate() {
    super.terminate();
    if (context instanceof EditableModelProvider) {
      EditableModel eModel = ((EditableModelProvider) context).getEditableModel();
      BuilderCallList bcList = eModel.getBuilderCallList();
      // When Add_Provider is true, nothing is collected and terminate removes nothing.
      boolean bBase = context.findInputDefinition("Add_Provider").getBoolean();
      // delete builder calls. Can't delete here as we are iterating over list
      ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall> ();      
      for(Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext();){  
        BuilderCall builderCall = iterator.next();
        String bcId = builderCall.getBuilderCallID();
        // Matches are only collected here; removing them while iterating over the list's own
        // iterator is avoided by deleting them in the second loop.
        if(bBase == false && SERVICECONSUMER_BUILDER.indexOf(bcId) != -1)
            deleteList.add(builderCall);
      }
      // now do the removal
      for(Iterator<BuilderCall> iterator = deleteList.iterator(); iterator.hasNext();){
        BuilderCall builderCall = iterator.next();
        bcList.remove(builderCall);
      }
    }
  }
}
