/*
 * Coordinates the dialog of a status indicator legend builder. On open it stores the input
 * definitions, hides the template and style inputs under a theme, and fills the indicator choice
 * list with each web app variable whose object class is StatusIndicatorHelper. The status options
 * for a chosen indicator come from a companion variable named with the indicator name plus
 * _statusOptions. setStatusDefinition rebuilds the StatusDefinition XML from those options when
 * the indicator changes. refreshStatusDefinition merges them into a saved definition when an
 * existing call is reopened, and it keeps the rules already there.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LegendCoordinator extends WebAppBaseCoordinator {
    /**
     * These fields are filled only by initializeInputs, and processInputChange compares changed
     * inputs by identity against them.
     */
    static class InputDefinitions {
        // Builder inputs used in coordination
        DynamicBuilderInputDefinition   name;
        DynamicBuilderInputDefinition   pageLocation;
        DynamicBuilderInputDefinition   legendTitle;
        DynamicBuilderInputDefinition   statusIndicator;
        DynamicBuilderInputDefinition   idicatorStyle;
        DynamicBuilderInputDefinition   statusDefinition;
        DynamicBuilderInputDefinition   useDefaultDescription;
        DynamicBuilderInputDefinition   sampleCellWidth;
        DynamicBuilderInputDefinition   sampleCellHeight;
        DynamicBuilderInputDefinition   templateFile;
        DynamicBuilderInputDefinition   styleFile;
        DynamicBuilderInputDefinition   UseTheme;
    }

    private boolean        useTheme;
    InputDefinitions defs;

    public String initializeInputs(boolean isNewBuilderCall) {
        defs = new InputDefinitions();
        defs.name = context.findInputDefinition("Name");
        defs.pageLocation = context.findInputDefinition("PageLocation");
        defs.legendTitle = context.findInputDefinition("LegendTitle");
        defs.statusIndicator = context.findInputDefinition("StatusIndicator");
        defs.idicatorStyle = context.findInputDefinition("IdicatorStyle");
        defs.statusDefinition = context.findInputDefinition("StatusDefinition");
        defs.useDefaultDescription = context.findInputDefinition("UseDefaultDescription");
        defs.sampleCellWidth = context.findInputDefinition("SampleCellWidth");
        defs.sampleCellHeight = context.findInputDefinition("SampleCellHeight");
        defs.templateFile = context.findInputDefinition("TemplateFile");
        defs.UseTheme = context.findInputDefinition("UseTheme");
        defs.styleFile = context.findInputDefinition("StyleFile");
        // A missing UseTheme input counts as no theme, so the template and style inputs stay
        // visible.
        useTheme = (defs.UseTheme != null) && (defs.UseTheme.getBoolean());
        defs.templateFile.setVisible(useTheme == false);
        defs.styleFile.setVisible(useTheme == false);

        // Runs on every open, new or existing, so indicator variables added since the call was
        // saved appear in the list.
        createDynamicIndicatorList();

        if (!isNewBuilderCall) {
            // if existing builder: (1) call refresh to add any new status option that may have been added to the variable.
            // (2) re-set the indicator to sync up status style and status definition.
            if (defs.useDefaultDescription.getString().equals("No")) {
                refreshStatusDefinition();
                defs.statusDefinition.setVisible(true);
            }
            defs.statusIndicator.setString(defs.statusIndicator.getString());
        }
        return null;
    }

    private void createDynamicIndicatorList(){
        ArrayList list = new ArrayList();
        ArrayList labelsList = new ArrayList();
        Iterator i = getWebApp().getVariables();
        while (i.hasNext()) {
            Variable v = (Variable) i.next();
            String className = v.getObjectClassName();
            // Both the value and the label are the variable name, so the list shows and stores the
            // same string.
            if (className != null && className.equals("com.valvatia.builders.webapp.methods.StatusIndicatorHelper")){
                list.add(v.getName());
                labelsList.add(v.getName());
            }
        }
        // The empty lists are still set on the input, and the user is told through a message box.
        if (list.size() == 0 ){
            String message = Messages.getString("StatusIndicatorLegendBuilder.CANNOT_FIND_STATUS_INDICATOR");
            context.messageBox(message);
        }
        defs.statusIndicator.setArgument("listDataObject",list);
        defs.statusIndicator.setArgument("listLabelsObject",labelsList);
    }


    public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        if (changed == defs.UseTheme){
            useTheme = (defs.UseTheme != null) && (defs.UseTheme.getBoolean());
            defs.templateFile.setVisible(useTheme == false);
            defs.styleFile.setVisible(useTheme == false);
            // Returning true makes the dialog refresh so the two file inputs appear or disappear.
            return true;
        }
        if (changed == null) {
            return false;
        } else if (changed == defs.useDefaultDescription) {
            // manage default status definition input.
            if (changed.getString().equals("No")) {
                showInputs();
            } else {
                hideInputs();
            }
            return true;
        } else if (changed == defs.statusIndicator && changed.getString() != null) {
            IXml statusOption = (IXml)getWebApp().getVariable(changed.getString()+"_statusOptions").getValue(); // xml of variable that stores all status options
            IXml currentStatus = statusOption.getFirstChildElement(); // extract first status element
            // The style is chosen from the first status option only. A Background element picks
            // BackgroundColor when it is true and TextColor otherwise. Failing that, an Image or
            // Text element picks that style, and with none of these the style keeps its previous
            // value.
            if (currentStatus.getText("Background") != null){
                if (currentStatus.getText("Background").equals("true")){
                    defs.idicatorStyle.setString("BackgroundColor");
                } else {
                    defs.idicatorStyle.setString("TextColor");
                }
            } else if (currentStatus.getText("Image") != null){
                defs.idicatorStyle.setString("Image");
            } else if (currentStatus.getText("Text") != null){
                defs.idicatorStyle.setString("Text");
            }
            // Rebuilding replaces any customized definitions left from the previous indicator.
            setStatusDefinition();
            return true;
        }
        return false;

    }

    private void setStatusDefinition(){
        // extract status options from current indicator
        IXml statusOption = (IXml)getWebApp().getVariable(defs.statusIndicator.getString() + "_statusOptions").getValue(); // xml of variable that stores all status options
        IXml currentStatus = statusOption.getFirstChildElement(); // extract first status element
        IXml def_xml = null;
        
        // create xml container for status definitions.
        def_xml = XmlUtil.create("StatusOptions");
        defs.statusDefinition.setXml(def_xml); // initialize it
        
        // add status option nodes
        List statusList = statusOption.getChildren(); // populate list of status elements
        // The index only counts iterations. The data comes from walking currentStatus along its
        // siblings, starting at the first child element.
        for (int j=0; j < statusList.size(); j++) {
            IXml newStatus = XmlUtil.create("StatusOption");
            newStatus.addChildWithText("Status", currentStatus.getText("Status"));
            newStatus.addChildWithText("Description", currentStatus.getText("Description"));
            newStatus.addChildWithText("SampleText", currentStatus.getText("Text"));
            String backgroundIndicator = currentStatus.getText("Background");
            if (backgroundIndicator != null && backgroundIndicator.equals("false")) {
                newStatus.addChildWithText("SampleText", currentStatus.getText("Color"));
            }
            // Each rebuilt option starts out shown.
            newStatus.addChildWithText("ShowHide", "Show");
            def_xml.addChildElement(newStatus);
            currentStatus = currentStatus.getNextSiblingElement();
        }
        defs.statusDefinition.setXml(def_xml);
    }

    private void refreshStatusDefinition(){
        IXml statusVar = (IXml)getWebApp().getVariable(defs.statusIndicator.getString() + "_statusOptions").getValue(); // xml of variable that stores all status options
        List statusList = statusVar.getChildren(); // populate list of status elements
        IXml statusDefinition = defs.statusDefinition.getXml(); // xml: definition holder
        if (statusDefinition == null){
            statusDefinition = XmlUtil.create("StatusOptions");
            defs.statusDefinition.setXml(statusDefinition); // initialize if empty
        }
        StringBuffer list = new StringBuffer(); // comma-separated list of valid status labels
        boolean statusChanged = false; // keep track of changes in status list
        // create/add rules for new status labels that don't already have a rule
        for (int i = 0; i < statusList.size(); i++){
            String statusName = ((IXml)statusList.get(i)).getText("Status");
            if (statusName != null && !statusName.trim().equals("")) { // if status is valid
                if (i == 0){
                    list.append(statusName);
                } else { // no comma before the first element
                    list.append(",").append(statusName);
                }
                // Existing rules are matched by status name, so a user's edits to a status that
                // still exists survive the refresh.
                if (statusDefinition.findElement("StatusOption[Status=" + statusName + "]") == null){
                    IXml newStatus = XmlUtil.create("StatusOption");
                    newStatus.addChildWithText("Status", statusName);
                    newStatus.addChildWithText("Description", ((IXml)statusList.get(i)).getText("Description"));
                    newStatus.addChildWithText("SampleText", ((IXml)statusList.get(i)).getText("Text"));
                    String backgroundIndicator = ((IXml)statusList.get(i)).getText("Background");
                    if (backgroundIndicator != null && backgroundIndicator.equals("false"))
                        newStatus.addChildWithText("SampleText", ((IXml)statusList.get(i)).getText("Color"));
                    newStatus.addChildWithText("ShowHide", "Show");
                    statusDefinition.addChildElement(newStatus); // status labels are added at the end to preserve current rules
                    statusChanged = true;
                }
            }
        }
        // remove rules for status labels that no longer exist in the indicator
        List statusDefinitionList = statusDefinition.cloneElement().getChildren();
        String listNames = list.toString(); // contains string of valid labels
        for (int i = 0; i < statusDefinitionList.size(); i++) {
            String statusName = ((IXml) statusDefinitionList.get(i)).getText("Status");
            StringTokenizer listNamesTokenizer = new StringTokenizer(listNames, ",");
            boolean included = false;
            // Tokens must match exactly, so a rule for Low is not kept by a status named
            // LowBattery.
            while (listNamesTokenizer.hasMoreTokens()){
                String value = listNamesTokenizer.nextToken();
                if (value.equals(statusName)){
                    included = true;
                }
            }
            // Rules without a Status text are never removed.
            if (statusName != null && !included) {
                IXml childToRemove = statusDefinition.findElement("StatusOption[Status=" + statusName + "]");
                statusDefinition.removeChildElement(childToRemove);
                statusChanged = true;
            }
        }
        // The input is written back only when a rule was added or removed.
        if (statusChanged){
            defs.statusDefinition.setXml(statusDefinition);
        }
    }

    protected void showInputs() {
        defs.statusDefinition.setVisible(true);
    }

    protected void hideInputs() {
        defs.statusDefinition.setVisible(false);
    }



    public void terminate() {
    }
}
