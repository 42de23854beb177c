/*
 * Supplies the Hide/Show and Sort context-menu entries for page-automation table columns, and
 * applies the chosen entry by editing the ChildrenInfo XML of a DataPageTableModifier builder
 * call. getMenuEntries builds the entries. When one is picked, addItem routes to the single- or
 * multi-selection doOperation and requests regeneration if that reports success. Each doOperation
 * resolves the selection to a page-automation Element and gets the modifier for the element's
 * parent container through findOrCreateBuilderCall. It then rewrites the Status or Sortable text
 * of the ChildrenInfo nodes whose Name matches the column, ignoring case. The menu entry strings
 * and the values doOperation compares id against come from the same static resource fields.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BaseAddFromPaletteListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses the designer field, causeRegen and getDomainNames inherited from
 * BaseAddFromPaletteListener.
 */
public class DataPageTableMenuListener extends BaseAddFromPaletteListener{

    /**
     * Sets the field info of a new builder call from the control type named by the id.
     */
    public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater {
        /**
         * Control-type name, translated by Leaf into an int code each time update runs.
         */
        String id;

        public ControlCreateUpdater(String id){
            this.id = id;
        }

        public void update(BuilderCall bCall, GenElement modifiee){
            // A code of 0 is treated as no match, and the builder inputs are then left untouched.
            int iVal = Leaf.translateStringControlTypeToInt(id);
            if(iVal != 0){
                BuilderInputs inputs = bCall.getBuilderInputs();
                DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
            }
        }
    }

    private interface Statics extends DataPageTableModifier.BuilderStaticValues {}

    /**
     * Chooses the overload by selection size: one element goes to the single-element doOperation,
     * anything else to the array version, which locates the table through genEl[0]. Regeneration
     * is requested only on a true result, so the error path leaves the model alone.
     */
    public boolean addItem(String id, GenElement[] genEl, int x, int y){
        boolean rVal = false;
        if(genEl.length == 1){
            rVal = doOperation(id, genEl[0], x, y);
        }
        else {
            rVal = doOperation(id, genEl, x, y);
        }

        if(rVal){
            causeRegen();
        }
        return rVal;
    }

    /**
     * Regenerates only when doOperation succeeds.
     */
    public boolean addItem(String id, GenElement genEl, int x, int y){
        if(doOperation(id, genEl, x, y)){
            causeRegen();
        }
        return false;
    }

    public boolean doOperation(String id, GenElement genEl, int x, int y){
        Element element = PageAutoLayoutListener.getPAElement(genEl);
        // A selection that is not a page-automation element gets an error dialog and false, so
        // addItem skips regeneration.
        if(element == null) {
            designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res.getString("PageAutoAddFromPaletteListener.1"));
            return false;
        }

        // An element without a parent container has no table to modify; the method still returns
        // true, so addItem still regenerates.
        if(element.getParent() != null){
            // The modifier is keyed by the parent container, so Hide, Show and Sort act on the
            // table that holds this column; the page name only names a newly initialized call.
            DataPageTableModifier dataColModifier = findOrCreateBuilderCall (designer,
                ((PageDomainObject)genEl.getDomainObject()).getPage().getName(), element.getParent());
            if(dataColModifier != null){
                BuilderInputs inputs = dataColModifier.getBuilderInputs();
                IXml childrenInfo = inputs.getXml("ChildrenInfo", null);
                String colName = element.getName();
                if(childrenInfo != null) {
                    for(IXml node = childrenInfo.getFirstChildElement(); node != null; node=node.getNextSiblingElement()) {
                        String childName = node.getText("Name");
                        // Matching is case-insensitive, and every node with a matching Name is
                        // updated, not just the first.
                        if(childName.equalsIgnoreCase(colName)) {
                            if(HIDE_OP.equals(id)) {
                                node.setText("Status", "Hide");
                            }
                            else if(SHOW_OP.equals(id)) {
                                node.setText("Status", "Show");
                            }
                            else if(SORT_OP.equals(id)) {
                                // The column's current Sortable value is used to preselect the
                                // matching choice in the dialog.
                                String curVal = node.getText("Sortable");
                                BuilderDef def = dataColModifier.getBuilderCall().getBuilderDef();
                                String sVal = null;
                                if(def != null) {
                                    BuilderInputDefinition indef = def.getInputDefinition("ChildrenInfo");
                                    Map args = indef.getArguments();
                                    // The sort choices come from the ListLabels argument of the
                                    // last cell editor declared for the ChildrenInfo input, split
                                    // on commas.
                                    IXml data = (IXml) args.get("cellEditors");
                                    if(data != null) {
                                        List editors = data.getChildren();
                                        if(editors != null) {
                                            IXml lastEditor = (IXml) editors.get(editors.size() - 1);
                                            sVal = lastEditor.getText("Editor/Argument[@name=\"ListLabels\"]");
                                            String[] vals = sVal.split(",");
                                            int cur = 0;
                                            // Finds the index of curVal among the choices; if it
                                            // is absent, cur ends at vals.length. Example: choices
                                            // "A,B,C" with curVal "B" give cur 1, and curVal "D"
                                            // gives cur 3.
                                            while(cur < vals.length && !vals[cur].equals(curVal)) {
                                                cur++;
                                            }
                                            cur = designer.openRadioMessageDialog(Res.getString("DataPageTableMenuListener.ColumnMenu"),
                                                StringUtil.printf(Res.getString("DataPageTableMenuListener.SortPrompt"), genEl.getName()),
                                                vals, cur);
                                            // A dialog result of -1 leaves Sortable unchanged;
                                            // otherwise the chosen label becomes the new value.
                                            if(cur != -1) {
                                                node.setText("Sortable",vals[cur]);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * Uses the first selected element to locate the container and its modifier, then matches every
     * selected element's name against that one ChildrenInfo, so elements from another table change
     * nothing unless a column name coincides.
     */
    public boolean doOperation(String id, GenElement[] genEl, int x, int y){
        Element element = PageAutoLayoutListener.getPAElement(genEl[0]);
        if(element == null) {
            designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res.getString("PageAutoAddFromPaletteListener.1"));
            return false;
        }

        if(element.getParent() != null){
            DataPageTableModifier dataColModifier = findOrCreateBuilderCall (designer,
                ((PageDomainObject)genEl[0].getDomainObject()).getPage().getName(), element.getParent());
            if(dataColModifier != null) {
                BuilderInputs inputs = dataColModifier.getBuilderInputs();
                IXml childrenInfo = inputs.getXml("ChildrenInfo", null);
                if(childrenInfo != null) {
                    // Shared across the loop: the sort choice made for the first element is reused
                    // for all later ones, and it stays -1 (no change) if no dialog was shown.
                    int cur = -1;
                    for(int curGenEl = 0; curGenEl < genEl.length; curGenEl++) {

                        // A selected element that does not resolve to a page-automation element
                        // is skipped.
                        Element curElement = PageAutoLayoutListener.getPAElement(genEl[curGenEl]);
                        if(curElement == null) {
                            continue;
                        }
                        String colName = curElement.getName();
                        for(IXml node = childrenInfo.getFirstChildElement(); node != null; node=node.getNextSiblingElement()) {
                            String childName = node.getText("Name");
                            if(childName.equalsIgnoreCase(colName)) {
                                if(HIDE_OP.equals(id)) {
                                    node.setText("Status", "Hide");
                                }
                                else if(SHOW_OP.equals(id)) {
                                    node.setText("Status", "Show");
                                }
                                else if(SORT_OP.equals(id)) {
                                    BuilderDef def = dataColModifier.getBuilderCall().getBuilderDef();
                                    String sVal = null;
                                    if(def != null) {
                                        BuilderInputDefinition indef = def.getInputDefinition("ChildrenInfo");
                                        Map args = indef.getArguments();
                                        IXml data = (IXml) args.get("cellEditors");
                                        if(data != null) {
                                            List editors = data.getChildren();
                                            if(editors != null) {
                                                IXml lastEditor = (IXml) editors.get(editors.size() - 1);
                                                sVal = lastEditor.getText("Editor/Argument[@name=\"ListLabels\"]");
                                                String[] vals = sVal.split(",");
                                                // The dialog opens only while handling genEl[0],
                                                // with no preselection; if that element is skipped
                                                // or has no matching column, cur remains -1 and no
                                                // Sortable value is written for any element.
                                                if(curGenEl == 0) {
                                                    cur = designer.openRadioMessageDialog(Res.getString("DataPageTableMenuListener.ColumnMenu"),
                                                        StringUtil.printf(Res.getString("DataPageTableMenuListener.SortPrompt"), colName),
                                                        vals, cur);
                                                }
                                                if(cur != -1) {
                                                    node.setText("Sortable",vals[cur]);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
        }
        return true;
    }

    /**
     * Localized labels read once at class load; the same strings label the menu entries and are
     * the values doOperation compares id against.
     */
    private static final String COLUMN_MENU = Res.getString("DataPageTableMenuListener.ColumnMenu");
    private static final String HIDE_OP = Res.getString("DataMenuListener.Hide");
    private static final String SHOW_OP = Res.getString("DataMenuListener.Show");
    private static final String SORT_OP = Res.getString("DataPageTableMenuListener.Sort");

    /**
     * Returns the info about menu items to be added.
     * @param element The selected Object.
     * @return Menu entry info objects containing information about
     * menu items that should be added to the context menu when the
     * given element is selected. Zero-length array if no menu items
     * will be added.
     */
    public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element){
        AddFromPaletteEntryInfo hide_show = null;
        if(element.length == 1) {
            // A display mode of 0 marks the column hidden, so Show is offered; any other mode
            // offers Hide. Only the first selected element is checked, so a mixed selection gets
            // the entry that fits element[0].
            boolean bShow = PageAutoLayoutListener.getPAElement(element[0]).getDisplayMode() == 0;
            if(bShow) {
                hide_show = new AddFromPaletteEntryInfo(null, SHOW_OP, SHOW_OP, null, null,
                    COLUMN_MENU, getDomainNames(), this);
            }
            else {
                hide_show = new AddFromPaletteEntryInfo(null, HIDE_OP, HIDE_OP, null, null,
                    COLUMN_MENU, getDomainNames(), this);
            }
            // Sort is offered alongside the single Hide or Show entry, passing COLUMN_MENU like
            // the other entry.
            AddFromPaletteEntryInfo sort = new AddFromPaletteEntryInfo(null, SORT_OP, SORT_OP, null, null,
                COLUMN_MENU, getDomainNames(), this);
            return new AddFromPaletteEntryInfo[]{hide_show, sort};
        }
        else {
            // Same pair as the single-selection branch, with the hide/show choice again driven by
            // element[0]'s display mode.
            boolean bShow = PageAutoLayoutListener.getPAElement(element[0]).getDisplayMode() == 0;
            if(bShow) {
                hide_show = new AddFromPaletteEntryInfo(null, SHOW_OP, SHOW_OP, null, null,
                    COLUMN_MENU, getDomainNames(), this);
            }
            else {
                hide_show = new AddFromPaletteEntryInfo(null, HIDE_OP, HIDE_OP, null, null,
                    COLUMN_MENU, getDomainNames(), this);
            }
            AddFromPaletteEntryInfo sort = new AddFromPaletteEntryInfo(null, SORT_OP, SORT_OP, null, null,
                COLUMN_MENU, getDomainNames(), this);
            return new AddFromPaletteEntryInfo[]{hide_show, sort};
        }
    }

    /**
     * Returns info about palette items to be added.
     * @return Menu entry info objects containing information about
     * palette items that should be added to the element palette.
     * Zero-length array if no palette items will be added; this is
     * always the case.
     */
    public AddFromPaletteEntryInfo[] getPaletteEntries(){
        return new AddFromPaletteEntryInfo[0];
    }

    /**
     * Returns the DataPageTableModifier builder calls in the designer's list whose named input
     * equals value.
     */
    public static BuilderCall[] findAllBuilderCalls(IDesigner designer, String input, String value) {
        BuilderCallList builderCallList = designer.getBuilderCallList();
        return builderCallList.findAllBuilderCalls("com.valvatia.builders.webapp.pageautomation.DataPageTableModifier", input, value);
    }

    /**
     * Returns a modifier wrapping the builder call for container, seeding the call's inputs when
     * its ChildrenInfo is null; callers then edit ChildrenInfo through the returned wrapper's
     * inputs.
     */
    public static DataPageTableModifier findOrCreateBuilderCall(IDesigner designer, String pageName, Container container) {
        DataPageTableModifier builder = null;
        String builderDefId = "com.valvatia.builders.webapp.pageautomation.DataPageTableModifier";
        String builderInputName  = "SingleField";

        // Find a builder call on this element
        String selector = AutomationHelper.buildSelector(container);
        BuilderCall dcmBC = null;

        BuilderCall [] bCalls = findAllBuilderCalls(designer, "SingleField", selector);

        // Takes the first call on this selector that has ManageColumns set; calls on the same
        // selector without it are passed over.
        for (int i = 0; i < bCalls.length; i++) {
            BuilderInputs builderInputs = bCalls[i].getBuilderInputs();
            builder = new DataPageTableModifier(null, null);
            builder.setBuilderInputs(builderInputs);
            if (builder.getManageColumns()){
                dcmBC = bCalls[i];
                break;
            }
        }

        // With no managing call found, falls back to the list's findOrCreateBuilderCall with an
        // empty SingleField value; the inputs of whatever call it returns are filled in below.
        if (dcmBC == null) {
            BuilderCallList builderCallList = designer.getBuilderCallList();
            dcmBC = builderCallList.findOrCreateBuilderCall(builderDefId, builderInputName, "", true);
        }

        if (dcmBC != null) {
            BuilderInputs builderInputs = dcmBC.getBuilderInputs();
            builder = new DataPageTableModifier(null, null);
            builder.setBuilderInputs(builderInputs);
            // A null ChildrenInfo marks an uninitialized call: it gets default inputs, a name made
            // of the page name plus a resource suffix, the selector, ManageColumns, and one column
            // node per child.
            if (builder.getChildrenInfo() == null) {
                builder.initializeBuilderInputs();
                builder.setName(pageName + Res.getString("DataMenuListener.pageExtra"));
                builder.setSingleField(selector);
                builder.setManageColumns(true);

                IXml childrenInfo = null;

                List list = new ArrayList();
                Map map = new HashMap();

                childrenInfo = XmlUtil.create("Columns");

                // Collects child names in container order; the map keeps only the last element for
                // a name, so duplicate names yield duplicate nodes that share that element's
                // label.
                for (Iterator iter = container.getChildren().iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
                    String name = element.getName();

                    list.add(name);
                        map.put(name,element);
                }
                for (Iterator iter = list.iterator(); iter.hasNext();) {
                    String name = (String) iter.next();
                    String label = null;
                    Element element = (Element) map.get(name);
                    if (element != null) {
                        label = element.getUntranslatedLabel();
                    }
                    // Falls back to the element name when no untranslated label is available.
                    if (label == null) {
                        label = name;
                    }
                    // Each node is built from the column name, the string "Do Not Change" and the
                    // label.
                    IXml newNode = DataPageTableCoordinator.createColumnInfoNode(name, "Do Not Change", label);
                    childrenInfo.addChildElement(newNode);
                }
                builder.setChildrenInfo(childrenInfo);
            }
        }
        return builder;
    }

}
