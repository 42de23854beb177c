/*
 * Builds a grouped navigation menu into a web application model. handleConstruction reads the
 * Navigation items from the builder inputs and turns them into a Groups/Group/Item XML tree. It
 * then adds a schema and a variable for that tree, and creates one action list per item that
 * records the selection before running the item's target action. For every page location it
 * renders the tree through a DataPage, table modifiers, a template-driven DataLayout,
 * lookup-resolved labels, a link per item and a "selected" class attribute. handlePostConstruction
 * adds page-title text and back buttons to the target pages, and handleModification hides the
 * per-item action lists at design time. All three handlers build names from the name field, which
 * only handleConstruction sets.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.DataLayout;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.api.PageNavigation;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.DefaultLayoutProcessor;
import com.valvatia.builders.webapp.methods.LayoutProcessor;
import com.valvatia.builders.webapp.methods.PageNavigationBuilderHelperUtil;
import com.valvatia.builders.webapp.pageautomation.api.DataFieldDefinition;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builder whose generated variables, methods, schema, lookup table and page controls all share the
 * builder's readable name as a prefix, so two instances with different names do not collide.
 */
public class PageNavigationBuilder
        extends BaseWebAppControlBuilder
        implements IExemplar {

    /**
     * Readable name of the builder call. It is the prefix of every generated artifact, for example
     * "Nav" + "SelectedAction". It is assigned in handleConstruction and read by every other
     * method.
     */
    protected String name;
    /**
     * Names of the generated per-item action lists. The list is created and filled only at design
     * time and stays null otherwise, which handleModification checks before hiding them.
     */
    protected List<String> methodNames;

    @Override
    protected void handleConstruction() {
        name = builderCall.getReadableName();
        boolean hasIcons = false;

        // The helper collects every label and indirect label registered below, and its
        // getLabelsLookup method later feeds the lookup table.
        String helperName = name + Constants.HELPER_SUFFIX;
        PageNavigationBuilderHelperUtil builderHelperUtil =
            new PageNavigationBuilderHelperUtil(
                webApp,
                helperName,
                builderInputs);

        // Holds the action list name of the current selection. It is initialised to the first kept
        // item's action list and compared by the generated GetSelectedClass method.
        Variable selectedActionVar = webApp.addVariable(name + Constants.SELECTED_ACTION_VARIABLE, "String");
        selectedActionVar.setHidden(true);
        // Must run after name is assigned, because the generated method body embeds the
        // SelectedAction variable name as a string literal.
        createGetSelectedClassMethod();

        Variable selectedPageTitleVar = webApp.addVariable(name + Constants.SELECTED_PAGE_TITLE_VARIABLE, "String");
        selectedPageTitleVar.setHidden(true);

        // Filled by each target action with the page that was current when the item was clicked;
        // the ToPreviousPage action list reads it.
        Variable previousPageVar = webApp.addVariable(name + Constants.PREVIOUS_PAGE_VARIABLE, "String");
        previousPageVar.setHidden(true);

        // Optional. When it is absent, groups is null and getGroupTitle returns null for every
        // group.
        IXml groups = builderInputs.getXml("Groups", null);
        IXml navigationXml = builderInputs.getXml("Navigation", XmlUtil.create("top"));
        // Element names are prefixed with the builder name when unique names are requested
        String prefix = (builderInputs.getBoolean("MakeUniqueElementNames", false))
            ? name
            : "";
        // With MakeUniqueElementNames on and name "Nav", this yields "NavGroups", "NavGroup" and
        // so on; otherwise the plain constant names are used.
        String groupsElementName = prefix + Constants.GROUPS_ELEMENT;
        String groupElementName = prefix + Constants.GROUP_ELEMENT;
        String groupNameElementName = prefix + Constants.GROUP_NAME_ELEMENT;
        String groupTitleElementName = prefix + Constants.GROUP_TITLE_ELEMENT;
        String itemElementName = prefix + Constants.ITEM_ELEMENT;
        String targetActionElementName = prefix + "TargetAction";
        String originalTargetActionElementName = prefix + Constants.ORIGINAL_TARGET_ACTION_ELEMENT;
        String nameElementName = prefix + "Name";
        String descriptionElementName = prefix + "Description";
        String iconElementName = prefix + "Icon";

        // Consecutive items with the same normalized GroupName share one Group element. A name
        // that reappears after a different group starts a new Group, so the group sequence A, A,
        // B, A gives three groups.
        IXml navigationData = XmlUtil.create(groupsElementName);
        IXml group = null;
        int groupIndex = 0;
        int itemIndex = 0;
        for (Iterator itemIterator = navigationXml.getChildren().iterator(); itemIterator.hasNext(); ) {
            IXml item = (IXml)itemIterator.next();
            String groupName = item.getText("GroupName");
            String currentGroupName = null;
            if (group != null)
                currentGroupName = group.getText(groupNameElementName);
            if ((group == null) || (!(equals(groupName, currentGroupName)))) {
                group = navigationData.addChildElement(groupElementName);
                group.addChildWithText(groupNameElementName, groupName);
                // A title containing "${" is registered as an indirect label under a synthetic key
                // such as "Group0", and the element stores that key; the lookup table resolves it
                // for display later.
                String groupTitle = getGroupTitle(groups, groupName);
                if ((groupTitle != null) && (groupTitle.indexOf("${") != -1)) {
                    builderHelperUtil.addIndirectLabel("Group" + groupIndex, groupTitle);
                    group.addChildWithText(groupTitleElementName, "Group" + groupIndex);
                } else {
                    builderHelperUtil.addLabel(groupTitle);
                    group.addChildWithText(groupTitleElementName, groupTitle);
                }
                // Counts created groups, so the indirect keys run Group0, Group1, … in document
                // order.
                groupIndex++;
            }

            // The group is created before this check, so a group whose items all lack a
            // TargetAction still appears in the data with no Item children.
            String actionString = item.getText("TargetAction");

            if (!StringUtil.isEmpty(actionString)) {
                IXml navigationItem = group.addChildElement(itemElementName);
                String nameString = item.getText("Name");
                String descriptionString = item.getText("Description");
                String iconString = item.getText("Icon");

                // itemIndex counts only items that have a TargetAction. For name "Nav", the third
                // such item gets "NavTargetAction2".
                String actionListName = name + "TargetAction" + itemIndex;

                navigationItem.setText(targetActionElementName, actionListName);
                // The generated action list name drives links and selection, while the original
                // action string is kept alongside it in the data.
                navigationItem.setText(originalTargetActionElementName, actionString);

                // The first kept item is the initial selection and supplies the initial page
                // title.
                if (itemIndex == 0) {
                    selectedActionVar.setValue(actionListName);
                    selectedPageTitleVar.setValue(nameString);
                }

                createTargetAction(actionString, nameString, actionListName);
                // Collected only at design time so that handleModification can hide these action
                // lists there.
                if (genContext.isDesignTime()) {
                    if (methodNames == null) {
                        methodNames = new ArrayList<String>();
                    }
                    methodNames.add(actionListName);
                }

                // Same "${" rule as group titles, with keys Name<n>, Description<n> and Icon<n>
                // that share the item's index.
                if ((nameString != null) && (nameString.indexOf("${") != -1)) {
                    builderHelperUtil.addIndirectLabel("Name" + itemIndex, nameString);
                    navigationItem.setText(nameElementName, "Name" + itemIndex);
                } else {
                    builderHelperUtil.addLabel(nameString);
                    navigationItem.setText(nameElementName, nameString);
                }

                if ((descriptionString != null) && (descriptionString.indexOf("${") != -1)) {
                    builderHelperUtil.addIndirectLabel("Description" + itemIndex, descriptionString);
                    navigationItem.setText(descriptionElementName, "Description" + itemIndex);
                } else {
                    builderHelperUtil.addLabel(descriptionString);
                    navigationItem.setText(descriptionElementName, descriptionString);
                }

                // hasIcons becomes true if any single item has an icon, and then enables the icon
                // image field and the left_image mapping on every page.
                if (!(StringUtil.isEmpty(iconString))) {
                    hasIcons = true;
                    if ((iconString != null) && (iconString.indexOf("${") != -1)) {
                        builderHelperUtil.addIndirectLabel("Icon" + itemIndex, iconString);
                        navigationItem.setText(iconElementName, "Icon" + itemIndex);
                    } else {
                        builderHelperUtil.addLabel(iconString);
                        navigationItem.setText(iconElementName, iconString);
                    }
                }
                itemIndex++;
            }
        }

        // The schema mirrors the tree built above. Groups holds one or more Group elements, each
        // with GroupName, GroupTitle and one or more Item elements, and each Item holds five
        // string elements under the same possibly prefixed names.
        SchemaCreator schema = new SchemaCreator("tns", "urn:" + name + Constants.NAVIGATION_DATA_SCHEMA);

        SchemaCreatorComponent groupsType = schema.addComplexType(groupsElementName);
        SchemaCreatorComponent groupType = groupsType.addComplexType(groupElementName, Constants.ONE, Constants.UNBOUNDED);
        groupType.addElement(groupNameElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        groupType.addElement(groupTitleElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        SchemaCreatorComponent itemType = groupType.addComplexType(itemElementName, Constants.ONE, Constants.UNBOUNDED);
        itemType.addElement(targetActionElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        itemType.addElement(originalTargetActionElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        itemType.addElement(nameElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        itemType.addElement(descriptionElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        itemType.addElement(iconElementName, Constants.STRING, Constants.ONE, Constants.ONE);
        webApp.addSchema(name + Constants.NAVIGATION_DATA_SCHEMA, schema.getXML(), null);

        Variable navigationDataVariable = webApp.addVariable(name + Constants.NAVIGATION_DATA_VARIABLE, "XMLData");
        // The schema path points at the root element, for example "NavNavigationDataSchema/Groups"
        // when no prefix is used.
        navigationDataVariable.setSchemaPath((name + Constants.NAVIGATION_DATA_SCHEMA) + "/" + groupsElementName);
        navigationDataVariable.setValue(navigationData);

        // The lookup table turns stored label keys such as "Name0" into display text. Its data
        // comes from the helper's getLabelsLookup method call, using Value and Label elements.
        LookupTable lt = new LookupTable(builderCall, genContext);
        lt.setName(name + Constants.LOOKUP_TABLE_SUFFIX);
        lt.setDataType("XmlData");
        lt.setVariableType("ValueTagLabelTag");
        lt.setLabelValueFilterMode("LabelValue");
        lt.setXmlData(
            "${MethodCall/"
                + helperName
                + "."
                + "getLabelsLookup"
                + "}");
        lt.setValueElementName("Value");
        lt.setLabelElementName("Label");

        lt.invokeBuilder();

        createPreviousPageAction();

        // Each location where this builder was placed gets its own rendering. The span named name
        // + "Navigation" is the tag that the DataPage below creates its content into.
        Collection<PageLocationEntry> pageLocations = getPageLocationEntries();
        for (Iterator<PageLocationEntry> pageLocationIterator = pageLocations.iterator(); pageLocationIterator.hasNext(); ) {
            PageLocationEntry pageLocationEntry = pageLocationIterator.next();
            IXml element = pageLocationEntry.getLocation();
            IXml span = element.addChildElement("span");
            span.setAttribute("name", name + Constants.NAVIGATION_TAG);

            String pageName = pageLocationEntry.getPage().getName();

            // Loop and counter variable names include the page name, for example
            // "NavhomeItemLoopVar", so the same navigation on several pages keeps separate row
            // state.
            String groupLoopVar = name + pageName + Constants.GROUP_LOOP_VARIABLE;
            String groupCounterVar = name + pageName + Constants.GROUP_COUNTER_VARIABLE;
            String itemLoopVar = name + pageName + Constants.ITEM_LOOP_VARIABLE;
            String itemCounterVar = name + pageName + Constants.ITEM_COUNTER_VARIABLE;

            PageLocation pagePageLocation =
                PageLocationConstructor.createPageLocation(webApp, pageName);

            // The read-only DataPage is named name + pageName, which is why the field paths below
            // start with "[page]" + name + pageName.
            DataPage dp = new DataPage(builderCall, genContext);
            dp.setName(name + pageName);
            dp.setPageType("ViewOnly");
            dp.setCreateTags(true);
            dp.setTypedVariable("Variables" + "/" + navigationDataVariable.getName());
            dp.setPageName(pageName);
            dp.setCreateTagsLocation(name + Constants.NAVIGATION_TAG);
            dp.setUseTheme(true);
            dp.invokeBuilder();

            // For page "home", name "Nav" and no prefix, fieldName is "[home]Navhome/Groups" and
            // itemFieldName is "[home]Navhome/Groups/Group/Item".
            String fieldName = "[" + pageName + "]" + name + pageName + "/" + groupsElementName;
            String groupFieldName = fieldName + "/" + groupElementName;
            String itemFieldName = groupFieldName + "/" + itemElementName;

            // Marks both the group and item fields as repeated, so each Group and each Item
            // element is rendered as a repeating row.
            DataFieldDefinition repeatDFD = new DataFieldDefinition(builderCall, genContext);
            repeatDFD.setFieldSelector("Name");
            IXml repeatFields = XmlUtil.create("Fields");
            repeatFields.addChildWithText("Field", groupFieldName);
            repeatFields.addChildWithText("Field", itemFieldName);
            repeatDFD.setFields(repeatFields);
            repeatDFD.setIsRepeated("Yes");
            repeatDFD.invokeBuilder();

            // The table modifiers bind the group and item rows to the loop variables. The item
            // loop variable is what the link action and the selected-class expression read per
            // row.
            DataPageTableModifier groupDPTM = new DataPageTableModifier(builderCall, genContext);
            groupDPTM.setSingleField(groupFieldName);
            groupDPTM.setLoopVarName(groupLoopVar);
            groupDPTM.setCounterVarName(groupCounterVar);
            groupDPTM.setManageColumns(false);
            groupDPTM.invokeBuilder();

            DataPageTableModifier itemDPTM = new DataPageTableModifier(builderCall, genContext);
            itemDPTM.setSingleField(itemFieldName);
            itemDPTM.setLoopVarName(itemLoopVar);
            itemDPTM.setCounterVarName(itemCounterVar);
            itemDPTM.setManageColumns(false);
            itemDPTM.invokeBuilder();

            // The icon field is shown as an image only when at least one item has an icon.
            if (hasIcons) {
                DataFieldDefinition iconImageDFM = new DataFieldDefinition(builderCall, genContext);
                iconImageDFM.setFieldSelector("Name");
                IXml imageField = XmlUtil.create("Fields");
                imageField.addChildWithText("Field", itemFieldName + "/" + iconElementName);
                iconImageDFM.setFields(imageField);
                iconImageDFM.setFieldBehavior("ViewOnly");
                iconImageDFM.setViewOnlyControlType("Image");
                iconImageDFM.invokeBuilder();
            }

            String templateFile = builderInputs.getString("TemplateFile", null);
            // The layout processor reports which field targets the template defines. Every mapping
            // except the item repeat mapping is added only when its target is present.
            LayoutProcessor layoutProcessor = DefaultLayoutProcessor.getLayoutProcessor(templateFile, genContext.isDesignTime());
            List<String> targets = layoutProcessor.getFieldTargets();

            DataLayout dl = new DataLayout(builderCall, genContext);
            dl.setSingleField(fieldName);
            IXml mappings = XmlUtil.create("top");
            // The item repeat mapping is always added, pointing the template's item target at the
            // repeated Item element ("Item_Repeat").
            IXml itemRepeatMapping = mappings.addChildElement("FieldMapping");
            itemRepeatMapping.addChildWithText("Name", Constants.ITEM_TARGET);
            itemRepeatMapping.addChildWithText("Value", itemElementName + "_Repeat");

            if (targets.contains(Constants.GROUP_TITLE_TARGET)) {
                IXml fieldMapping = mappings.addChildElement("FieldMapping");
                fieldMapping.addChildWithText("Name", Constants.GROUP_TITLE_TARGET);
                fieldMapping.addChildWithText("Value", groupTitleElementName);
            }

            // left_image is mapped only when the template offers that target and some item has an
            // icon.
            if (targets.contains(Constants.LEFT_IMAGE_TARGET) && hasIcons) {
                IXml fieldMapping = mappings.addChildElement("FieldMapping");
                fieldMapping.addChildWithText("Name", Constants.LEFT_IMAGE_TARGET);
                fieldMapping.addChildWithText("Value", iconElementName);
            }

            if (targets.contains(Constants.NAME_TARGET)) {
                IXml fieldMapping = mappings.addChildElement("FieldMapping");
                fieldMapping.addChildWithText("Name", Constants.NAME_TARGET);
                fieldMapping.addChildWithText("Value", nameElementName);
            }

            if (targets.contains(Constants.DESCRIPTION_TARGET)) {
                IXml fieldMapping = mappings.addChildElement("FieldMapping");
                fieldMapping.addChildWithText("Name", Constants.DESCRIPTION_TARGET);
                fieldMapping.addChildWithText("Value", descriptionElementName);
            }

            dl.setLayoutFields(mappings);
            dl.setTemplateFile(templateFile);
            dl.setStyleSheetFile(builderInputs.getString("StyleSheetFile", null));
            dl.setMoveLinkToListItem(true);
            dl.invokeBuilder();

            // Group titles, item names and descriptions go through the lookup table so that the
            // stored keys and labels display as resolved text. Icons are not looked up here.
            DataFieldDefinition lookupDFD = new DataFieldDefinition(builderCall, genContext);
            lookupDFD.setFieldSelector("Name");
            IXml lookupFields = XmlUtil.create("Fields");
            lookupFields.addChildWithText("Field", groupFieldName + "/" + groupTitleElementName);
            lookupFields.addChildWithText("Field", itemFieldName + "/" + nameElementName);
            lookupFields.addChildWithText("Field", itemFieldName + "/" + descriptionElementName);
            lookupDFD.setFields(lookupFields);
            lookupDFD.setLookupTable(name + Constants.LOOKUP_TABLE_SUFFIX);
            lookupDFD.invokeBuilder();

            DSUIBuilder.addLinkToDetailsMetadata(webApp, pageName, nameElementName);
            // Wraps each item name in a link whose action is the current row's generated action
            // list name.
            createLink(pagePageLocation, nameElementName, itemLoopVar, targetActionElementName);

            // Appends the value returned by GetSelectedClass, separated by a space, to the class
            // attribute of the item's repeat element. Only the selected item gets "selected", and
            // missing values are set to be ignored.
            AttributeSetter as = new AttributeSetter(builderCall, genContext);
            as.setTypeSelector("Single");
            as.setPageLocation(PageLocationConstructor.addSearch(pagePageLocation, "NameSearch", itemElementName + "_Repeat"));
            as.setAttributeName("class");
            as.setAttributeValue(getSelectedClassAttrValue(itemLoopVar, targetActionElementName));
            as.setHandleMissingValue("Ignore");
            as.setHandleExisting("AppendNew");
            as.setSeparator("[Space]");
            as.invokeBuilder();
        }
    }

    /**
     * Generates a hidden method that compares its action argument with the SelectedAction
     * variable, returning "selected" on a match and null otherwise.
     */
    protected void createGetSelectedClassMethod() {
        Method getSelectedClassMethod = webApp.addMethod(name + Constants.GET_SELECTED_CLASS_METHOD);
        getSelectedClassMethod.addArgument("action", "String");
        getSelectedClassMethod.setReturnType("String");
        CodeFormatter code = new CodeFormatter();
        code.addLine("{");
        code.addLine("String selectedAction = webAppAccess.getVariables().getString(\"" + name + Constants.SELECTED_ACTION_VARIABLE + "\");");
        code.addLine("return (action.equals(selectedAction)) ? \"selected\" : null;");
        code.addLine("}");
        getSelectedClassMethod.setBody(code.toString());
        getSelectedClassMethod.setHidden(true);
    }

    /**
     * Creates an action list named actionListName, with no return type, that runs the actions
     * built by buildTargetAction.
     */
    protected void createTargetAction(String actionString, String nameString, String actionListName) {
        ActionList al = new ActionList(builderCall, genContext);
        al.setName(actionListName);
        al.setReturnType(null);
        IXml actions = buildTargetAction(actionString, nameString, actionListName);
        al.setActions(actions);
        al.invokeBuilder();
    }

    /**
     * Builds four actions in order: record the selected action list, record the page title, record
     * the current page as the previous page, then run the target. Recording the previous page
     * before the target runs captures the page that showed the menu. A typical first action is
     * "Variables/NavSelectedAction=NavTargetAction0".
     */
    protected IXml buildTargetAction(String actionString, String nameString, String actionListName) {
        IXml actions = XmlUtil.create("Actions");
        IXml action = actions.addChildElement("Action");
        action.addChildWithText("ActionName", "Variables" + "/" + name + Constants.SELECTED_ACTION_VARIABLE + "=" + actionListName);
        action.addChildWithText("ActionType", "Assignment");

        action = actions.addChildElement("Action");
        action.addChildWithText("ActionName", "Variables" + "/" + name + Constants.SELECTED_PAGE_TITLE_VARIABLE + "=" + nameString);
        action.addChildWithText("ActionType", "Assignment");

        action = actions.addChildElement("Action");
        action.addChildWithText("ActionName", "Variables" + "/" + name + Constants.PREVIOUS_PAGE_VARIABLE + "=" + getCurrentPageCode());
        action.addChildWithText("ActionType", "Assignment");

        action = actions.addChildElement("Action");
        // When the action string has no '(' the action is written without any ActionType element.
        action.addChildWithText("ActionName", actionString);
        // A target action containing a call is run as a method
        if (actionString.indexOf('(') != -1) {
            action.addChildWithText("ActionType", "Method");
        }
        return actions;
    }

    /**
     * Returns an expression that is evaluated when the action runs, so PreviousPage receives the
     * page current at click time rather than at generation time.
     */
    protected String getCurrentPageCode() {
        return "${Java/webAppAccess.getCurrentPage()}";
    }

    /**
     * Adds the ToPreviousPage action list, whose code processes the page whose name is stored in
     * the PreviousPage variable.
     */
    protected void createPreviousPageAction() {
        com.valvatia.webapp.ActionList previousPageAction =
            webApp.addActionList(name + Constants.PREVIOUS_PAGE_METHOD);
        previousPageAction.addCodeAction(
            "webAppAccess"
                + ".processPage("
                + "webAppAccess"
                + ".getVariables().getString(\""
                + name
                + Constants.PREVIOUS_PAGE_VARIABLE
                + "\"));");
    }

    /**
     * Locates each item's name element on the page and attaches a link. The action type defaults
     * to "link", and the form name is optional.
     */
    protected void createLink(PageLocation pagePageLocation,
                              String nameElementName,
                              String itemLoopVar,
                              String targetActionElementName) {
        Link link = new Link(builderCall, genContext);
        link.setPageLocation(PageLocationConstructor.addSearch(pagePageLocation, "NameSearch", nameElementName));
        link.setActionType(builderInputs.getString("ActionType", "link"));
        link.setForm(builderInputs.getString("FormName", null));
        // Resolves per row through the item loop variable to that item's TargetAction element,
        // which holds the generated action list name.
        link.setAction("${Variables/" + itemLoopVar + "/" + targetActionElementName + "}");
        link.invokeBuilder();
    }

    /**
     * For name "Nav" and loop variable "X" this yields
     * "${MethodCall/NavGetSelectedClass(${Variables/X/TargetAction})}" when no prefix is used.
     */
    protected String getSelectedClassAttrValue(String itemLoopVar, String targetActionElementName) {
        return "${MethodCall/" + name + Constants.GET_SELECTED_CLASS_METHOD + "(${Variables/" + itemLoopVar + "/" + targetActionElementName + "})}";
    }

    /**
     * Both names are normalized before comparison, so group names that differ only in what
     * normalize removes are treated as the same group.
     */
    protected boolean equals(String s1, String s2) {
        return StringUtil.equals(StringUtil.normalize(s1), StringUtil.normalize(s2));
    }

    /**
     * Searches the Groups input for any element whose GroupName child equals groupName and returns
     * the text of its Description child. It returns null when there is no Groups input or no
     * match.
     */
    protected String getGroupTitle(IXml groups, String groupName) {
        String groupTitle = null;
        if (groups != null) {
            IXml description = groups.findElement("//*[GroupName='" + groupName + "']/" + "Description");
            if (description != null) {
                groupTitle = description.getText();
            }
        }
        return groupTitle;
    }

    /**
     * Works only with TargetPages, PageTitleTag and the back-button inputs, and relies on name
     * having been set during construction.
     */
    @Override
    protected void handlePostConstruction() {
        IXml targetPagesXml = builderInputs.getXml("TargetPages", XmlUtil.create("top"));
        String pageTitleTag = builderInputs.getString("PageTitleTag", null);
        String backButtonTag = builderInputs.getString("BackButtonTag", null);
        String backButtonText = builderInputs.getString("BackButtonText", null);
        String backButtonClass = builderInputs.getString("BackButtonClass", null);

        Set<String> processedTargetPages = new HashSet<String>();

        for (Iterator pageIterator = targetPagesXml.getChildren().iterator();
             pageIterator.hasNext();
            ) {
            IXml targetPage = (IXml)pageIterator.next();
            String pageName = targetPage.getText("Page");
            // Set.add returns false for a page name already seen, so each target page gets at most
            // one title and one back button.
            if (processedTargetPages.add(pageName)) {
                PageLocation pageLocation =
                    PageLocationConstructor.createPageLocation(webApp, pageName);
                if (!StringUtil.isEmpty(pageTitleTag)) {
                    PageLocation pageTitlePageLocation =
                        PageLocationConstructor.addSearch(pageLocation, "NameSearch", pageTitleTag);
                    Text pageTitleText = new Text(builderCall, genContext);
                    pageTitleText.setPageLocation(pageTitlePageLocation);
                    // The title text tracks the SelectedPageTitle variable, which each target
                    // action updates.
                    pageTitleText.setText("${Variables/" + name + Constants.SELECTED_PAGE_TITLE_VARIABLE + "}");
                    pageTitleText.invokeBuilder();
                }
                if (!StringUtil.isEmpty(backButtonTag)) {
                    PageLocation backButtonPageLocation =
                        PageLocationConstructor.addSearch(pageLocation, "NameSearch", backButtonTag);
                    // The back button runs the ToPreviousPage action list created in
                    // handleConstruction. It gets a class attribute only when BackButtonClass is
                    // non-empty.
                    Button backButton = new Button(builderCall, genContext);
                    backButton.setPageLocation(backButtonPageLocation);
                    backButton.setActionType("link");
                    backButton.setAction(name + Constants.PREVIOUS_PAGE_METHOD);
                    backButton.setLabel(backButtonText);
                    if (!StringUtil.isEmpty(backButtonClass)) {
                        IXml attrs = XmlUtil.create("HTMLAttributes");
                        attrs.addChildWithText("class", backButtonClass);
                        backButton.setHTMLAttributes(attrs);
                    }
                    backButton.invokeBuilder();
                }
            }
        }
    }

    /**
     * At design time, marks each generated per-item action list hidden. Names that no longer
     * resolve to an action are skipped.
     */
    @Override
    protected void handleModification() {
        if (genContext.isDesignTime() && (methodNames != null)) {
            for (Iterator<String> methodNameIterator = methodNames.iterator(); methodNameIterator.hasNext(); ) {
                String methodName = methodNameIterator.next();
                WebAppObject wao = webApp.getAction(methodName);
                if (wao != null) {
                    wao.setHidden(true);
                }
            }
        }
    }

    @Override
    public Object newInstance() {
        // Returns a fresh, unconfigured instance, so name and methodNames start unset.
        return new PageNavigationBuilder();
    }

    /**
     * Suffixes and element names that are combined with the builder name, plus the schema type and
     * occurrence strings and the template field targets.
     */
    public static interface Constants
            extends PageNavigation.BuilderStaticValues {

        public static final String GROUPS_ELEMENT = "Groups";
        public static final String GROUP_ELEMENT = "Group";
        public static final String GROUP_NAME_ELEMENT = "GroupName";
        public static final String GROUP_TITLE_ELEMENT = "GroupTitle";
        public static final String ITEM_ELEMENT = "Item";
        public static final String ORIGINAL_TARGET_ACTION_ELEMENT = "OriginalTargetAction";
        /**
         * STRING, UNBOUNDED and ONE are the XML Schema type and minOccurs/maxOccurs values passed
         * to SchemaCreator.
         */
        public static final String STRING = "string";
        public static final String UNBOUNDED = "unbounded";
        public static final String ONE = "1";
        public static final String NAVIGATION_DATA_VARIABLE = "NavigationData";
        public static final String NAVIGATION_DATA_SCHEMA = "NavigationDataSchema";
        public static final String GROUP_LOOP_VARIABLE = "GroupLoopVar";
        public static final String GROUP_COUNTER_VARIABLE = "GroupCounterVar";
        public static final String ITEM_LOOP_VARIABLE = "ItemLoopVar";
        public static final String ITEM_COUNTER_VARIABLE = "ItemCounterVar";
        public static final String LOOKUP_TABLE_SUFFIX = "Lookup";
        public static final String HELPER_SUFFIX = "NavigationHelper";
        public static final String SELECTED_ACTION_VARIABLE = "SelectedAction";
        public static final String GET_SELECTED_CLASS_METHOD = "GetSelectedClass";
        public static final String SELECTED_PAGE_TITLE_VARIABLE = "SelectedPageTitle";
        public static final String PREVIOUS_PAGE_VARIABLE = "PreviousPage";
        public static final String PREVIOUS_PAGE_METHOD = "ToPreviousPage";
        public static final String NAVIGATION_TAG = "Navigation";
        public static final String NAVIGATION_DATA_TEMPLATE_TYPE = "navigation";
        /**
         * ITEM_TARGET and the four targets after it are template field target names, checked
         * against the layout processor's targets. ITEM_TARGET shares its text with ITEM_ELEMENT
         * but is used as a target name, not as an element name.
         */
        public static final String ITEM_TARGET = "Item";
        public static final String GROUP_TITLE_TARGET = "group_title";
        public static final String LEFT_IMAGE_TARGET = "left_image";
        public static final String NAME_TARGET = "name";
        public static final String DESCRIPTION_TARGET = "description";
    }
}
