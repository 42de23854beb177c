/*
 * Drives the designer's context menu for page-automation fields, letting a user hide or show a
 * field through a per-page DataFieldDefinition builder call. getMenuEntries offers one entry, Show
 * or Hide, chosen from the display mode of the first selected element. Choosing the entry brings
 * its id back through addItem, which runs doOperation for each element and asks for regeneration
 * once. doOperation resolves the page-automation element and passes its selector to
 * hideOrShowField, which adds it to or removes it from that builder call's Fields list.
 * findOrCreateBuilderCall sets up a PageAutomationLabels builder call for a page in the same way,
 * and ControlCreateUpdater writes a control type into a builder call's inputs.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataFieldDefinition;
import com.valvatia.builders.webapp.pageautomation.api.PageAutomationLabels;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BaseAddFromPaletteListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.Iterator;
import java.util.List;

public class DataFieldMenuListener extends BaseAddFromPaletteListener {
    private interface Statics extends DataFieldDefinition.BuilderStaticValues {};
    private interface StaticsLabel extends PageAutomationLabels.BuilderStaticValues {};

    @Override
    public boolean addItem(String id, GenElement[] genEl, int x, int y) {
        // Regeneration runs at most once, after every element is handled. It runs when any
        // element reports success.
        boolean rVal = false;
        for (int i = 0; i < genEl.length; i++) {
            rVal |= doOperation(id, genEl[i], x, y);
        }
        if (rVal) {
            causeRegen();
        }
        return rVal;
    }

    @Override
    public boolean addItem(String id, GenElement genEl, int x, int y) {
        if (doOperation(id, genEl, x, y)) {
            causeRegen();
        }
        return false;
    }

    private boolean doOperation(String id, GenElement genEl, int x, int y) {
        // A null result means the generated element has no page-automation counterpart, so the
        // user sees an error dialog and nothing is changed or regenerated.
        Element element = PageAutoLayoutListener.getPAElement(genEl);
        if (element == null) {
            designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), Res.getString("PageAutoAddFromPaletteListener.1"));
            return false;
        }

        // An element with no parent is not hidden or shown, but it still returns true, so addItem
        // still triggers regeneration.
        if (element.getParent() != null) {
            if(HIDE_OP.equals(id)) {
                // The page name selects the per-page builder call, so the domain object of every
                // element reaching this point must be a PageDomainObject.
                hideOrShowField(designer, ((PageDomainObject)genEl.getDomainObject()).getPage().getName(), element, true);
            }
            else if(SHOW_OP.equals(id)) {
                hideOrShowField(designer, ((PageDomainObject)genEl.getDomainObject()).getPage().getName(), element, false);
            }
        }
        return true;
    }

    /**
     * HIDE_OP and SHOW_OP are localized strings used as both the id and the label of a menu entry,
     * and doOperation compares the id handed back against them.
     */
    private static final String
        FIELD_MENU =                    Res.getString("DataFieldMenuListener.FieldMenu"),
        HIDE_OP =                       Res.getString("DataMenuListener.Hide"),
        SHOW_OP =                       Res.getString("DataMenuListener.Show");

    @Override
    public AddFromPaletteEntryInfo[] getPaletteEntries() {
        // This listener adds nothing to the palette and contributes only the context-menu entry.
        return new AddFromPaletteEntryInfo[0];
    }

    @Override
    public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] element) {

        // With one selected element, a missing page-automation element falls through to Hide
        // instead of failing.
        if(element.length == 1) {
            AddFromPaletteEntryInfo hide_show = null;

            // display mode 0: the field is currently hidden
            Element paElement = PageAutoLayoutListener.getPAElement(element[0]);
            boolean bShow = paElement != null && paElement.getDisplayMode() == 0;

            if(bShow) {
                hide_show = new AddFromPaletteEntryInfo(null, SHOW_OP, SHOW_OP, null, null, FIELD_MENU, this);
            }
            else  {
                hide_show = new AddFromPaletteEntryInfo(null, HIDE_OP, HIDE_OP, null, null, FIELD_MENU, this);
            }

            return new AddFromPaletteEntryInfo[] { hide_show };
        }
        else {
            AddFromPaletteEntryInfo hide_show = null;

            // With several elements selected, only the first one decides whether Show or Hide is
            // offered, and the choice is then applied to all of them.
            boolean bShow = PageAutoLayoutListener.getPAElement(element[0]).getDisplayMode() == 0;

            if(bShow) {
                hide_show = new AddFromPaletteEntryInfo(null, SHOW_OP, SHOW_OP, null, null, FIELD_MENU, this);
            }
            else{
                hide_show = new AddFromPaletteEntryInfo(null, HIDE_OP, HIDE_OP, null, null, FIELD_MENU, this);
            }

            return new AddFromPaletteEntryInfo[] { hide_show };
        }
    }

    /**
     * Keeps a Fields list of selectors in a DataFieldDefinition call named after the page, where
     * each Field child's text is one selector. Hiding adds the selector at most once, and showing
     * removes the first matching one.
     */
    public static void hideOrShowField(IDesigner designer, String pageName, Element element, boolean bHide) {
        DataFieldDefinition     builder = null;
        BuilderCallList         builderCallList = designer.getBuilderCallList();

        //Get and/or Create DataFieldDefinition Builder
        String builderDefId = "com.valvatia.builders.webapp.pageautomation.DataFieldDefinition";
        String builderInputName = "Name";
        // Deriving the name from the page gives one DataFieldDefinition call per page, found again
        // on later calls through its Name input.
        String builderName = pageName + Res.getString("DataMenuListener.pageExtra");

        String selector = AutomationHelper.buildSelector(element);

        IXml fields = null;

        BuilderCall dfmBC = builderCallList.findOrCreateBuilderCall(builderDefId,builderInputName,builderName, true);

        if (dfmBC != null) {
            BuilderInputs builderInputs = dfmBC.getBuilderInputs();
            // The DataFieldDefinition wrapper is bound to the call's inputs, so the getters and
            // setters below work on that call.
            builder = new DataFieldDefinition(null, null);
            builder.setBuilderInputs(builderInputs);

            // Null fields mark a call that has just been created: it is initialized with the
            // page-based name and a one-entry list, and it is set to hide even when bHide is
            // false.
            if(builder.getFields() == null) {
                builder.initializeBuilderInputs();
                builder.setName(builderName);
                fields = XmlUtil.create("Fields");
                fields.addChildWithText("Field", selector);
                builder.setFields(fields);
                builder.setHide(true);  //this must be a hide if this is null
            }
            else {
                if(bHide) {
                    fields = builder.getFields();
                    if(fields == null ) { fields = XmlUtil.create("Fields");}
                    // A selector already in the list is not added again.
                    boolean bFound = false;
                    // The scan does not stop at a match; it only records whether the selector is
                    // already present.
                    for(Iterator i = fields.getChildren().iterator(); i.hasNext(); ) {
                        if(selector.equals(((IXml)i.next()).getText())) {
                            bFound = true;
                        }
                    }
                    if(!bFound) {
                        fields.addChildWithText("Field", selector);
                    }
                }
                else {
                    fields = builder.getFields();
                    List fieldList = fields.getChildren();

                    // The break ends the scan right after the removal, so only the first matching
                    // Field goes and the iterator is not advanced over the changed list.
                    for(Iterator i = fieldList.iterator(); i.hasNext(); ) {
                        IXml item = (IXml)i.next();

                        if(selector.equals(item.getText())) {
                            fields.removeChildElement(item);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds or creates the page's PageAutomationLabels call. A new call, recognised by its null
     * container, is filtered to this element's selector and filled with labels from
     * refreshElementList. Returns the wrapper, or null when no call could be obtained.
     */
    public static PageAutomationLabels findOrCreateBuilderCall(IDesigner designer, String pageName, Element element) {
        PageAutomationLabels   builder = null;
        BuilderCallList         builderCallList = designer.getBuilderCallList();

        //Get and/or Create PageAutomationLabels Builder
        String builderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationLabelsBuilder";
        String builderInputName = "Name";
        String builderName = pageName + Res.getString("DataMenuListener.pageExtra");

        String selector = AutomationHelper.buildSelector(element);

        BuilderCall dfmBC = builderCallList.findOrCreateBuilderCall(builderDefId,builderInputName,builderName,true);

        if (dfmBC != null) {
            BuilderInputs builderInputs = dfmBC.getBuilderInputs();
            builder = new PageAutomationLabels(null, null);
            builder.setBuilderInputs(builderInputs);

            if(builder.getContainer() == null) {
                builder.initializeBuilderInputs();
                builder.setName(builderName);
                builder.setUseFilter(true);
                builder.setContainer(selector);
                IXml labels = PageAutomationLabelsCoordinator.refreshElementList(element.getWebApp(), null, selector, true);
                if(labels != null) {
                    builder.setLabels(labels);
                }
            }
        }
        return builder;
    }

    /**
     * Used as a builder-call updater: the stored id is turned into an integer control type, and
     * any value other than 0 is written into the call's inputs through
     * DataFieldDefinitionBuilder.setFieldInfo.
     */
    public class ControlCreateUpdater implements IDesigner.BuilderCallUpdater {
        String id;

        public ControlCreateUpdater(String id) {
            this.id = id;
        }

        @Override
        public void update(BuilderCall bCall, GenElement modifiee) {
            int iVal = Leaf.translateStringControlTypeToInt(id);
            if(iVal == 0) {
                //a control type of 0 leaves the inputs unchanged
                return;
            }
            BuilderInputs inputs = bCall.getBuilderInputs();
            DataFieldDefinitionBuilder.setFieldInfo(inputs, iVal);
        }
    }
}
