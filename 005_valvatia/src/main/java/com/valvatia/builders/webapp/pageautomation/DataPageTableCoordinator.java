/*
 * Drives the builder input page for a data page table: it decides which inputs are visible, which
 * delete styles are offered, and keeps the ChildrenInfo column XML in step with the children of
 * the selected container. initializeInputs records the original other-column names and runs the
 * base initialization. When the property page targets a single leaf, it switches to a
 * column-property mode that hides every input and adds pseudo inputs for that column's row.
 * Otherwise hideShow resolves SingleField to a container and adjusts the delete,
 * column-management, paging, heading and empty-data inputs. The fields container, deleteColumn,
 * addCounter and otherColumns are set along that path and read by prepareChildrenInfo, so the call
 * order in hideShowContainer matters.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenElement;
import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataPageTableCoordinator extends PageAutomationCoordinatorBase {

    // constants and members
    private static final String INITIALIZE_HEADING_SETTING = "valvatia.dataColumnModifier.initializeHeadingToDoNotChange";

    /**
     * Choice constants: the arrays hold the values stored in DeleteColumnStyle, and the readable
     * strings come from the resource bundle and are passed as listLabels beside them. The bean
     * list omits "Checkboxes".
     */
    private static interface Fields extends DataPageTableBuilder.Fields {
        public static final String[] DCS_XML_CHOICES = { "No Delete Column", "Link", "Button", "Checkboxes", "CreateMethodsOnly" };
        public static final String DCS_XML_CHOICES_READABLE = Res.getString("DataPageTableCoordinator.0");
        public static final String[] DCS_BEAN_CHOICES = { "No Delete Column", "Link", "Button", "CreateMethodsOnly" };
        public static final String DCS_BEAN_CHOICES_READABLE = Res.getString("DataPageTableCoordinator.1");
        public static final String ALT_TABLE_COLHEADS = Res.getString("DataPageTableCoordinator.2");
    }

    /**
     * Holds the XML choices in array order; it is passed to DeleteColumnStyle as listDataObject
     * when the container is not a bean.
     */
    public static Collection DCS_XML_COLLECTION = new ArrayList();
    /**
     * Filled in the static block below with the four bean choices.
     */
    public static Collection DCS_BEAN_COLLECTION;
    static {
        for (int i = 0; i < Fields.DCS_XML_CHOICES.length; i++) {
            Object array_element = Fields.DCS_XML_CHOICES[i];
            DCS_XML_COLLECTION.add(array_element);
        }

        DCS_BEAN_COLLECTION = new ArrayList();
        for (int i = 0; i < Fields.DCS_BEAN_CHOICES.length; i++) {
            Object array_element = Fields.DCS_BEAN_CHOICES[i];
            DCS_BEAN_COLLECTION.add(array_element);
        }
    }

    /**
     * Column XML from the ChildrenInfo input, rebuilt by prepareChildrenInfo and scanned by
     * prepareForColumnProperty.
     */
    protected IXml childrenInfo = null;
    /**
     * Container resolved from SingleField in hideShow; prepareChildrenInfo and the delete and
     * empty-data helpers read it.
     */
    protected Container container = null;
    protected boolean addCounter = false;
    protected String otherColumns = null;
    /**
     * Current DeleteColumnStyle value, set by hideShowDeleteFields; prepareChildrenInfo adds a
     * delete column row only when it is set and is neither "No Delete Column" nor
     * "CreateMethodsOnly".
     */
    protected String deleteColumn = null;
    /**
     * Names that AddOtherColumns held when the page opened, normalized by prepareColName; it
     * decides which post-generated children prepareChildrenInfo skips.
     */
    protected Set origOtherColumns = null;
    /**
     * True when the page edits a single Leaf column, which makes hideShow leave every input
     * hidden.
     */
    boolean isColumnPropertyPage = false;

    /**
     * Remember the original other columns, then prepare the light-weight
     * column property page when a single column is selected
     */
    public String initializeInputs(boolean isNew) {
        // get orig other columns
        String origOC = context.findInputDefinition("AddOtherColumns").getString();
        // Comma separated, as the builder and prepareChildrenInfo read it.
        String[] array = StringUtil.tokenize(origOC, ",", false);
        // Filled before the base initialization and before prepareForColumnProperty, because
        // prepareChildrenInfo dereferences this set. Names pass through prepareColName so they
        // compare equal to element names.
        origOtherColumns = new HashSet();
        for (int i = 0; i < array.length; i++) {
            String colName = prepareColName(array[i]);
            origOtherColumns.add(colName);
        }

        String result = super.initializeInputs(isNew);

        // light-weight column property screen stuff
        GenElement[] ge = context.getPropertyPageGenElements();
        // Only the first selected gen element is examined; a Leaf means a single column was picked
        // rather than the table container.
        if (ge != null && ge.length > 0) {
            Element element = PageAutoLayoutListener.getPAElement(ge[0]);
            if (element instanceof Leaf) {
                isColumnPropertyPage = true;
                prepareForColumnProperty((Leaf) element);
            }
        }

        return result;
    }

    /**
     * Show or hide the builder inputs depending on the selected container
     */
    protected void hideShow() {

        // prepareForColumnProperty already hid every input and added pseudo inputs, so the normal
        // visibility logic would undo that.
        if (isColumnPropertyPage) {
            // invisible inputs all over the place                    
            return;
        }

        DynamicBuilderInputDefinition def = context.findInputDefinition("SingleField");
        String locator = def.getString();

        Element element = helper.findElement(locator);
        // Anything other than a container, including an unresolved locator, leaves only
        // SingleField and Name visible so the user can pick again.
        if ((element != null) && (element instanceof Container)) {
            container = (Container) element;
            hideShowContainer();
        } else {
            hideAllFields(true);
        }

        // client app stuff
        if (StringUtil.equals((String) getWebApp().getProperty("valvatia.ClientApplication"), "true")) {
            // The counter, delete, key and create inputs are hidden whenever the web app property
            // is exactly "true".
            context.findInputDefinition("AddCounterColumn").setVisible(false);
            context.findInputDefinition("CounterVarName").setVisible(false);
            context.findInputDefinition("DeleteColumnStyle").setVisible(false);
            context.findInputDefinition("DeleteLinkText").setVisible(false);
            context.findInputDefinition("DeleteButtonText").setVisible(false);
            context.findInputDefinition("DeleteMethodType").setVisible(false);
            context.findInputDefinition("DeleteMethodTypeOverride").setVisible(false);
            context.findInputDefinition("DeleteMethod").setVisible(false);
            context.findInputDefinition("KeyField").setVisible(false);
            context.findInputDefinition("CreateMethod").setVisible(false);
        }
    }

    /**
     * Hide all input fields, e.g. when the SingleField element is not a container
     * @param showSelectFields  Show select fields like singleField, name, etc
     */
    private void hideAllFields(boolean showSelectFields) {
        // hide everything
        Iterator iter = builderInputDefs.iterator();
        while (iter.hasNext()) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iter.next();

            String defName = def.getName();
            // With showSelectFields false, SingleField and Name are hidden too, as the column
            // property mode needs.
            if (showSelectFields && ("SingleField".equals(defName) || "Name".equals(defName))) {
                continue;
            }

            def.setVisible(false);
        }
    }

    /**
     * Prepare for light-weight column property screen
     */
    private void prepareForColumnProperty(Leaf leaf) {

        hideAllFields(false);

        // Pseudo inputs are built only when ManageColumns is on; otherwise the page stays fully
        // hidden.
        if (getManageColumns()) {
            // adjust the childrenInfo PA to contain the desired stuff
            prepareChildrenInfo();

            // look for the row of the selected column
            String leafName = leaf.getName();
            IXml row = null;
            // Rows are matched by their Name text against the leaf name; the first match wins, and
            // with no match no pseudo inputs are added.
            for (IXml node = childrenInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
                String rowName = node.getText("Name");
                if (leafName.equals(rowName)) {
                    row = node;
                    break;
                }
            }

            if (row != null) {
                // pull out all the info we need to generate the the UI elements for this input
                String field = "ChildrenInfo";
                DynamicBuilderInputDefinition ciDef = context.findInputDefinition("ChildrenInfo");
                Map arguments = ciDef.getArguments();
                // Wrapped so that lookups such as "columns" and "cellEditors" ignore case.
                arguments = new HashtableIgnoreCase(arguments);
                String colStr = (String) arguments.get("columns");
                // Falls back to 100 when the argument is absent or not a number; the min below
                // then bounds it.
                int columns = StringUtil.safeParseInt(colStr, 100);
                List rowList = row.getChildren();
                IXml[] cells = new IXml[rowList.size()];
                rowList.toArray(cells);
                IXml xCellEditors = (IXml) arguments.get("cellEditors");
                List cellEdList = xCellEditors.getChildren();
                IXml[] cellEditors = new IXml[cellEdList.size()];
                cellEdList.toArray(cellEditors);
                String headingsStr = (String) arguments.get("headings");
                List headingList = StringUtil.parseDelimitedList(headingsStr);
                String[] headings = new String[headingList.size()];
                headingList.toArray(headings);
                String tagsStr = (String) arguments.get("columnTags");
                List tagsList = StringUtil.parseDelimitedList(tagsStr);
                String[] tags = new String[tagsList.size()];
                tagsList.toArray(tags);

                // Clamps to the shortest of the five sources so no array index overruns. For
                // example, columns 100, 6 cells, 5 editors, 6 headings and 6 tags gives 5 pseudo
                // inputs.
                columns = min(columns, rowList.size(), cellEdList.size(), headingList.size(), tagsList.size());

                // build up the pseudo-inputs for the column properties!
                // the first one starts a new node, the rest are added to the last node
                String lastName = null;
                int pType = 0;
                // The first pseudo input (pType 0, no previous name) starts a new node, and each
                // later one (pType 1) attaches after the previous name. For example, tag "Heading"
                // yields the name "ChildrenInfo_Heading".
                for (int i = 0; i < columns; i++) {
                    IXml cell = cells[i];
                    String tag = tags[i];
                    String heading = headings[i];
                    IXml editor = cellEditors[i];

                    String name = StringUtil.strcat(field, "_", tag);
                    context.addPseudoInputDefinition(ciDef, editor, name, heading, pType, null, false, cell, lastName);

                    pType = 1;
                    lastName = name;
                }
            }
        }

    }

    /**
     * Returns the smallest of five ints by lowering i1 step by step; for example, (100, 6, 5, 6,
     * 6) gives 5.
     */
    private int min(int i1, int i2, int i3, int i4, int i5) {
        if (i2 < i1) i1 = i2;
        if (i3 < i1) i1 = i3;
        if (i4 < i1) i1 = i4;
        if (i5 < i1) i1 = i5;
        return i1;
    }

    /**
     * Resets every input to visible first, so the helpers below only need to hide.
     * hideShowDeleteFields must run before hideShowColumnManagementFields, because that one calls
     * prepareChildrenInfo, which reads deleteColumn.
     */
    private void hideShowContainer() {

        // all are visible to start
        Iterator iter = builderInputDefs.iterator();
        while (iter.hasNext()) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iter.next();
            def.setVisible(true);
        }

        // pull off the is bean flag
        boolean isBean = container.getBooleanProperty("IsBean", false);
        hideShowDeleteFields(isBean);
        hideShowColumnManagementFields();

        // The page size, automatic reset and paging assistant inputs follow the EnableDataPaging
        // checkbox.
        boolean enablePaging = context.findInputDefinition("EnableDataPaging").getBoolean();
        context.findInputDefinition("DataPagingPageSize").setVisible(enablePaging);
        context.findInputDefinition("AutomaticReset").setVisible(enablePaging);
        context.findInputDefinition("PagingAsstName").setVisible(enablePaging);

        Object translateTable = container.getProperty("LabelTranslateTable");
        // When the container carries a label translate table, the ChildrenInfo grid switches to
        // the alternate column headings.
        if (translateTable != null) {
            DynamicBuilderInputDefinition def = context.findInputDefinition("ChildrenInfo");
            def.setArgument("headings", Fields.ALT_TABLE_COLHEADS);
        }

        hideShowEmptyDataFields(container);
    }

    /**
     * Fill in the options for the MessageLocation and HiddenLocation Fields
     */
    private void hideShowEmptyDataFields(Container container) {
        DynamicBuilderInputDefinition def = context.findInputDefinition("EmptyDataAction");
        DynamicBuilderInputDefinition chLoc = context.findInputDefinition("CustomHideLocation");
        DynamicBuilderInputDefinition msgLoc = context.findInputDefinition("CustomMessageLocation");
        // msgLoc always receives the page name, but the hide location input is shown, and given a
        // page, only for the "CustomLocationHidden" action.
        if ((def != null) && (chLoc != null)) {
            String pageName = container.getPage().getName();

            msgLoc.setArgument("page", pageName);

            String emptyDataAction = def.getString();
            if ("CustomLocationHidden".equalsIgnoreCase(emptyDataAction)) {
                chLoc.setVisible(true);
                if (pageName != null) {
                    chLoc.setArgument("page", pageName);
                }
            } else {
                chLoc.setVisible(false);
            }
        }
    }

    /**
     * Show or hide the delete related inputs; bean data gets a reduced set of delete choices
     */
    private void hideShowDeleteFields(boolean isBean) {
        DynamicBuilderInputDefinition dmtDef = context.findInputDefinition("DeleteMethodType");
        DynamicBuilderInputDefinition dmtOverrideDef = context.findInputDefinition("DeleteMethodTypeOverride");
        DynamicBuilderInputDefinition dmDef = context.findInputDefinition("DeleteMethod");
        DynamicBuilderInputDefinition crDef = context.findInputDefinition("CreateMethod");
        DynamicBuilderInputDefinition keyFDef = context.findInputDefinition("KeyField");
        DynamicBuilderInputDefinition dcsDef = context.findInputDefinition("DeleteColumnStyle");

        // Stored in the field so that prepareChildrenInfo can decide on the delete column row.
        deleteColumn = dcsDef.getString();

        String deleteMethodType = dmtDef.getString();

        // Bean data cannot use checkboxes, so a saved "Checkboxes" value becomes "No Delete
        // Column". The method type is forced to byOrdinalNoRemove on every call, with the override
        // input shown in its place, which also keeps KeyField hidden below.
        if (isBean) {
            // for bean: do not have checkboxes, make delete by ordinal the default
            dcsDef.setArgument("listDataObject", DCS_BEAN_COLLECTION);
            dcsDef.setArgument("listLabels", Fields.DCS_BEAN_CHOICES_READABLE);

            if ("Checkboxes".equalsIgnoreCase(deleteColumn)) {
                deleteColumn = "No Delete Column";
                dcsDef.setString(deleteColumn);
            }
            dmtDef.setVisible(false);
            dmtOverrideDef.setVisible(true);
            // default to byOrdinal
            deleteMethodType = "byOrdinalNoRemove";
            dmtDef.setString(deleteMethodType);
        } else {
            dmtOverrideDef.setVisible(false);
            dcsDef.setArgument("listDataObject", DCS_XML_COLLECTION);
            dcsDef.setArgument("listLabels", Fields.DCS_XML_CHOICES_READABLE);
        }

        // Each style shows only its own text input; every other style hides both, and "No Delete
        // Column" also hides the method, create, key and heading inputs.
        if ("Button".equals(deleteColumn)) {
            context.findInputDefinition("DeleteLinkText").setVisible(false);
        } else if ("Link".equals(deleteColumn)) {
            context.findInputDefinition("DeleteButtonText").setVisible(false);
        } else {
            context.findInputDefinition("DeleteButtonText").setVisible(false);
            context.findInputDefinition("DeleteLinkText").setVisible(false);

            if ("No Delete Column".equals(deleteColumn)) {
                dmtDef.setVisible(false);
                dmDef.setVisible(false);
                crDef.setVisible(false);
                keyFDef.setVisible(false);

                safeSetVisible("DeleteColumnHead", false);
            }
        }

        // An empty method type is saved as "None", so the equals calls below never see null.
        if ((deleteMethodType == null) || (deleteMethodType.length() == 0)) {
            deleteMethodType = "None";
            dmtDef.setString(deleteMethodType);
        }

        if (deleteMethodType.equals("None")) dmDef.setVisible(false);

        // KeyField appears only for the two byKey types, and its choices are the names of the
        // container's children in order.
        if (!deleteMethodType.equals("byKeyNoRemove") && !deleteMethodType.equals("byKeyRemove")) {
            keyFDef.setVisible(false);
        } else {
            List list = new ArrayList();
            Iterator iter = container.getChildren().iterator();
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
                list.add(element.getName());
            }

            keyFDef.setArgument("listDataObject", list);
        }
    }

    private void hideShowColumnManagementFields() {
        DynamicBuilderInputDefinition ciDef = context.findInputDefinition("ChildrenInfo");
        DynamicBuilderInputDefinition pacDef = context.findInputDefinition("PlaceAddedColumns");
        DynamicBuilderInputDefinition tipDef = context.findInputDefinition("Instructions");
        DynamicBuilderInputDefinition counterHeadDef = context.findInputDefinition("CounterColumnHead");

        // find Other Column
        DynamicBuilderInputDefinition def = context.findInputDefinition("AddCounterColumn");
        // Read here and again in prepareChildrenInfo, which runs on other paths too.
        addCounter = def.getBoolean();

        def = context.findInputDefinition("AddOtherColumns");
        otherColumns = def.getString();

        // In managed mode the ChildrenInfo grid carries headings and placement, so the separate
        // placement and heading inputs are hidden.
        if (getManageColumns()) {
            pacDef.setVisible(false);
            counterHeadDef.setVisible(false);
            safeSetVisible("DeleteColumnHead", false);

            // adjust the childrenInfo PA to contain the desired stuff
            prepareChildrenInfo();
        } // not manage columns
        else {
            ciDef.setVisible(false);
            tipDef.setVisible(false);

            // handle the other column stuff
            if (otherColumns == null || otherColumns.length() == 0) {
                pacDef.setVisible(false);
            } else {
                // With other columns present, an empty placement is saved as "After".
                String pac = pacDef.getString();
                if ((pac == null) || (pac.length() == 0)) {
                    pacDef.setString("After");
                }
            }

            if (!addCounter) {
                counterHeadDef.setVisible(false);
            }
        }
    }

    /**
     * An empty ManageColumns value is saved as "true", so column management is on by default and
     * stays on once stored.
     */
    private boolean getManageColumns() {
        DynamicBuilderInputDefinition mcDef = context.findInputDefinition("ManageColumns");
        String mcStr = mcDef.getString();
        if ((mcStr == null) || (mcStr.length() == 0)) {
            mcStr = "true";
            mcDef.setString(mcStr);
        }

        return mcDef.getBoolean();
    }

    /**
     * Rebuilds the column XML so it holds one row per wanted column while keeping the settings of
     * rows that already exist. Example: for container "t" with children a and b, other columns
     * "x", style "Link" and counter on, the wanted list is x, a, b, t_PageAutoDelete, t_Counter.
     */
    private void prepareChildrenInfo() {
        DynamicBuilderInputDefinition ciDef = context.findInputDefinition("ChildrenInfo");
        // find Other Column
        DynamicBuilderInputDefinition def = context.findInputDefinition("AddCounterColumn");
        addCounter = def.getBoolean();
        def = context.findInputDefinition("AddOtherColumns");
        otherColumns = def.getString();

        // get the XML property
        childrenInfo = ciDef.getXml();
        // A missing XML starts as an empty Columns root.
        if (childrenInfo == null) {
            childrenInfo = XmlUtil.create("Columns");
        }

        // get/add requested columns
        String counterColumnName = container.getName() + "_Counter";
        String deleteColumnName = container.getName() + "_PageAutoDelete";
        List list = new ArrayList();
        Map map = new HashMap();

        if (otherColumns != null && otherColumns.length() != 0) {
            String[] array = StringUtil.tokenize(otherColumns, ",", false);
            for (int i = 0; i < array.length; i++) {
                String colName = prepareColName(array[i]);
                list.add(colName);
            }
        }

        Iterator iter = container.getChildren().iterator();
        while (iter.hasNext()) {
            Element element = (Element) iter.next();
            String name = element.getName();
            boolean isGen = element.getBooleanProperty("IsPostGeneratedElement", false);
            // A post-generated child whose name was among the original other columns is skipped,
            // so its row comes only from the current AddOtherColumns list; dropping it from that
            // list drops its row. Other generated children count as ordinary columns.
            if (isGen && !origOtherColumns.contains(name)) {
                isGen = false;
            }
            if (!isGen) {
                list.add(name);
                map.put(name, element);
            }
        }

        if (deleteColumn != null 
                && !list.contains(deleteColumnName)
                && !deleteColumn.equals("No Delete Column") 
                && !deleteColumn.equals("CreateMethodsOnly")) {
            list.add(deleteColumnName);
        }

        // The contains checks stop a second entry when another source already supplied that name.
        if (addCounter && !list.contains(counterColumnName)) {
            list.add(counterColumnName);
        }

        // remove already existing
        for (IXml node = childrenInfo.getFirstChildElement(), nextNode; node != null; node = nextNode) {
            nextNode = node.getNextSiblingElement();
            String childName = node.getText("Name");
            if (!list.remove(childName)) {
                childrenInfo.removeChildElement(node);
            }
        }

        // add remaining 
        iter = list.iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();

            String label = null;
            // Labels come only from container children; other columns, delete and counter fall
            // back to their names.
            Element element = (Element) map.get(name);
            if (element != null) {
                label = element.getUntranslatedLabel();
            }
            if (label == null) {
                label = name;
            }

            // Identity comparison, so only the exact string built above matches. The counter row
            // is inserted first, and every other new row is appended after the kept ones.
            if (name == counterColumnName) {
                IXml newNode = createColumnInfoNode(name, "Counter Column", label);
                childrenInfo.insertBefore(newNode, childrenInfo.getFirstChildElement());
            } else if (name == deleteColumnName) {
                IXml newNode = createColumnInfoNode(name, "Do Not Change", label);
                childrenInfo.addChildElement(newNode);
            } else {
                IXml newNode = createColumnInfoNode(name, "Do Not Change", label);
                childrenInfo.addChildElement(newNode);
            }
        }

        ciDef.setXml(childrenInfo);
    }

    /**
     * Trims the name, runs it through the reserved-name check, then makes it XML safe, so tokens
     * match element names and can be stored in XML.
     */
    private String prepareColName(String colName) {
        // make sure it's not reserved
        colName = colName.trim();
        colName = AutomationHelper.checkReservedName(colName, null);
        colName = StringUtil.getSafeXMLName(colName);
        return colName;
    }

    /**
     * Builds one Column row with the given name, status and heading, an empty width, default
     * alignment and no sorting; the heading is replaced when the config setting is on.
     */
    protected static IXml createColumnInfoNode(String name, String status, String label) {
        IXml node = XmlUtil.create("Column");

        boolean ihs = BSConfig.getPropertyBoolean(INITIALIZE_HEADING_SETTING, true);
        if (ihs) {
            label = "[Do Not Change]";
        }

        node.addChildWithText("Name", name);
        node.addChildWithText("Status", status);
        node.addChildWithText("Heading", label);
        node.addChildWithText("Width", "");
        node.addChildWithText("Alignment", "Default");
        node.addChildWithText("Sortable", "Not Sortable");
        return node;
    }

}
