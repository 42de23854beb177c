/*
 * Keeps a builder's field-settings tables in step with the fields on a web app's pages, and turns
 * one field's row of those tables into separate inputs on that field's property page.
 * initializeInputs looks up the builder inputs into defs and then calls updateInputs. updateInputs
 * rebuilds the display and validation table XML by walking the data containers of the included
 * pages, keeping user-entered cells and refreshing bracketed, derived ones. When the property page
 * belongs to a single leaf, the matching rows of the all-pages and current-page tables become
 * pseudo inputs, one per column, and the AllPageRadio value decides which set is visible. Later
 * input changes either switch that visibility or run updateInputs again.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenElement;
import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.axis.utils.StringUtils;

/**
 * Coordinator for the field-settings builder. The instance keeps the looked-up inputs in defs and,
 * during a property-page session, the pseudo inputs it created, so later radio changes can show or
 * hide them.
 */
@SuppressWarnings({"unchecked"})
public class DataFieldSettingsCoordinator extends WebAppBaseCoordinator
{
    // Replacement headings for both display tables, applied by updateInputs when any processed
    // container has a LabelTranslateTable property.
    private static final String DISP_BEHAVIOR_HEADINGS_ALT
            = Res.getString("DataFieldSettingsCoordinator_0");

    // Brackets mark a cell value derived from the field itself. Cells starting with '[' are
    // rewritten on refresh, while unbracketed ones are treated as user choices and kept.
    private static final String RIGHT_BRACKET = "]";
    private static final String LEFT_BRACKET = "[";
    
    private static final String WIDTH_ATTRIBUTE = "width";
    private static final String NAME = "name";
    // Text of the Argument element, with attribute name="width", that each column's cell editor
    // gains before it becomes a pseudo input.
    private static final String WIDTH_VALUE = "300";
    private static final String ARGUMENT = "Argument";
    private static final String VALIDATION_INFO = "ValidationInfo";
    // DISP_INFO is the element name of new display rows. Together with DISP_INFO_CURRENT it
    // prefixes pseudo-input names, so a column tag T becomes DispInfo_T or DispInfoCurrent_T.
    private static final String DISP_INFO = "DispInfo";
    private static final String DISP_INFO_CURRENT = "DispInfoCurrent";

    private static final String TRUE = "true";
    // Marker child set to TRUE when updateInputs itself switched a row's DataType to the
    // string-enumeration type, so only such rows are switched back when the lookup table goes
    // away.
    private static final String I_ADDED_THIS = "IAddedThis";
    // Schema type names looked up through safelyMap; when no mapping exists they stand for
    // themselves.
    private static final String TYPE_STRING = "string";
    private static final String TYPE_STRING_ENUMERATION = "string_enumeration";
    // Default choice for the Hide and ValidationOp cells, and the choice text written into the
    // editor choice list by prepareTypes.
    private static final String DO_NOT_CHANGE = "[Do Not Change]";
    // Separator for the parallel choice-value and choice-label lists written into cell editor
    // arguments.
    private static final String SEPARATOR = ";";

    // Filled in initializeInputs; processInputChange compares a changed input with these fields by
    // identity.
    InputDefinitions defs = new InputDefinitions();

    private WebApp webApp;
    // Pseudo inputs for the field's row in the all-pages table and in the current-page table. They
    // are created only by prepareForColumnProperty and shown or hidden as two sets by
    // showCorrectProperties.
    private ArrayList allFieldProperties;
    private ArrayList curFieldProperties;


    // Finds the builder inputs, rebuilds the tables through updateInputs, and, when the property
    // page belongs to a leaf field, builds that field's per-column inputs. The rebuild runs first
    // so the rows searched for reflect the current pages. Always returns null.
    @Override
    public String initializeInputs(boolean isNewBuilderCall)
    {
        webApp = getWebApp();
        defs.name = context.findInputDefinition("Name");
        defs.defaultRDD = context.findInputDefinition("DefaultRDD");
        defs.allPages = context.findInputDefinition("AllPages");
        defs.pages = context.findInputDefinition("Pages");
        defs.displayBehavior = context.findInputDefinition("DisplayBehavior");
        defs.curPageDisplayBehavior = context.findInputDefinition("CurPageDisplayBehavior");
        defs.validationBehavior = context.findInputDefinition("ValidationBehavior");
        defs.allPageRadio = context.findInputDefinition("AllPageRadio");

        updateInputs(webApp, defs, lastPages);
        GenElement[] elements = context.getPropertyPageGenElements();
        if ( elements == null || elements.length == 0 )
        {
            // common -- field's selection is done
        }
        else
        {
            // Only the first property-page element is examined; anything that is not a Leaf gets
            // no per-field inputs.
            GenElement ge = elements[0];
            Element element = PageAutoLayoutListener.getPAElement(ge);
            if (element instanceof Leaf)
            {
                // called from the field Property page.
                prepareForColumnProperty((Leaf) element);
            }
        }

        return null;
    }

    // Builds both sets of per-column inputs for one leaf: on the Field page from the two display
    // tables, on any other page from the two validation tables. The lists are recreated on each
    // call, and the final showCorrectProperties call hides one set according to the radio's
    // current value.
    private void prepareForColumnProperty(Leaf leaf)
    {
        String leafName = leaf.getName();
        String pageId = context.getPageId();

        // The radio is shown only in this per-field mode; it chooses between the all-pages and
        // current-page inputs.
        DynamicBuilderInputDefinition pRadioDef = context.findInputDefinition("AllPageRadio");
        pRadioDef.setVisible(true);
        allFieldProperties = new ArrayList();
        curFieldProperties = new ArrayList();

        if ("Field".equals(pageId))
        {
            DynamicBuilderInputDefinition ciDef = context.findInputDefinition("DisplayBehavior");
            pRadioDef.setPageID("Field");
            getPropertPage(leafName, ciDef, DISP_INFO, true);

            ciDef = context.findInputDefinition("CurPageDisplayBehavior");
            getPropertPage(leafName, ciDef, DISP_INFO_CURRENT, false);
        }
        else
        {
        	DynamicBuilderInputDefinition viDef = context.findInputDefinition("ValidationBehavior");
            pRadioDef.setPageID("Validation");
        	getValidationPage(leafName, viDef, DISP_INFO, true);

            viDef = context.findInputDefinition("CurValidationBehavior");
        	getValidationPage(leafName, viDef, DISP_INFO_CURRENT, false);
        }
        // refresh two properties
        showCorrectProperties(pRadioDef);
    }



    // Turns the validation-table row named leafName into pseudo inputs, one per column up to five,
    // and records them in the list chosen by bAllPages. Nothing is added when the table is
    // profiled, has no XML, or has no row for the field.
    private void getValidationPage(String leafName, DynamicBuilderInputDefinition viDef, String namePrefix, boolean bAllPages)
    {
        // check if it's profiled at the top level.
        String profileEntry = viDef.getProfileEntry();
        // A non-empty profile entry means the whole table comes from a profile, so the table
        // itself is shown on the Validation page instead of per-column inputs.
        boolean isTopProfiled = profileEntry != null && profileEntry.length() != 0;
        if ( isTopProfiled )
        {
            viDef.setVisible(true);
            viDef.setPageID("Validation");
            return;
        }

        // find the entry for this field
        IXml valInfo = viDef.getXml();
        if ( valInfo == null )
            return;

        IXml row = null;
        // Rows are matched on their Name child, and the first match wins.
        for ( IXml node = valInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement() )
        {
            String rowName = node.getText("Name");
            if ( leafName.equals(rowName) )
            {
                row = node;
                break;
            }
        }
        if ( row == null )
        {
            return;
        }

        // get the attributes of the input define.
        Map args = viDef.getArguments();
        // Copied into a case-insensitive table so the cellEditors, headings and columnTags
        // arguments are found whatever their case.
        args = new HashtableIgnoreCase(args);

        // get the number of columns
        int columns = 5;

        List rowList = row.getChildren();
        // The row's existing cells, searched by tag in findCell.
        IXml [] cells = new IXml[rowList.size()];
        rowList.toArray(cells);

        Object tObject = args.get("cellEditors");
        IXml xCellEditors = (IXml) tObject;
        List cellEdList = xCellEditors.getChildren();
        IXml [] cellEditors = new IXml[cellEdList.size()];
        cellEdList.toArray(cellEditors);

        // Headings and column tags are delimited lists read in step with the cell editors: index i
        // of each describes column i.
        String headingsStr = (String) args.get("headings");
        List headingList = StringUtil.parseDelimitedList(headingsStr);
        String [] headings = new String[headingList.size()];
        headingList.toArray(headings);

        String tagsStr = (String) args.get("columnTags");
        List tagsList = StringUtil.parseDelimitedList(tagsStr);
        String [] tags = new String[tagsList.size()];
        tagsList.toArray(tags);

        // The definition in visual XML is not necessarily correct.
        columns = min(columns, cellEdList.size(), headingList.size(), tagsList.size());

        // make pseudo-defs
        String lastName = null;
        int pType = 0;
        // Example: with five editors, six headings and four tags, min returns four, so only the
        // first four editors become inputs.
        for (int i = 0; i < columns; i++)
        {
            String tag = tags[i];
            // A missing cell is created in the row, so each pseudo input always has a node to
            // edit.
            IXml cell = findCell(row, tag, cells);
            String heading = headings[i];
            IXml editor = cellEditors[i];
            // The width Argument is added to the editor XML itself before that XML is handed to
            // the pseudo input.
            IXml arg = editor.addChildWithText(ARGUMENT, WIDTH_VALUE);
            arg.setAttribute(NAME, WIDTH_ATTRIBUTE);

            // Inputs for the same column in the all-pages and current-page tables differ only by
            // this prefix.
            String name = StringUtil.strcat(namePrefix, "_", tag);
            // Each pseudo input receives the cell it edits and the previous column's name, which
            // is null for the first column.
            DynamicBuilderInputDefinition def = context.addPseudoInputDefinition(viDef, editor, name, heading, pType, null, false, cell, lastName);
            def.setPageID("Validation");
            if ( bAllPages )
            {
                allFieldProperties.add(def);
            }
            else
            {
                curFieldProperties.add(def);
            }
            lastName = name;
        }
    }


    // Same steps as getValidationPage, applied to a display table: up to six columns, with inputs
    // tagged for the Field page.
    private void getPropertPage(String leafName, DynamicBuilderInputDefinition ciDef, String namePrefix, boolean bAllPages)
    {
        // check if it's profiled at the top level.
        String profileEntry = ciDef.getProfileEntry();
        // A profiled table is shown whole on the Field page, with no per-column inputs.
        boolean isTopProfiled = profileEntry != null && profileEntry.length() != 0;
        if ( isTopProfiled )
        {
            ciDef.setVisible(true);
            ciDef.setPageID("Field");
            return;
        }

        // find the entry for this field
        IXml displayInfo = ciDef.getXml();
        if ( displayInfo == null )
            return;

        IXml row = null;
        for ( IXml node = displayInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement() )
        {
            String rowName = node.getText("Name");
            if ( leafName.equals(rowName) )
            {
                row = node;
                break;
            }
        }
        if ( row == null )
        {
            return;
        }

        // get the attributes of the input define.
        Map args = ciDef.getArguments();
        args = new HashtableIgnoreCase(args);

        // get the number of columns
        int columns = 6;

        List rowList = row.getChildren();
        IXml [] cells = new IXml[rowList.size()];
        rowList.toArray(cells);

        Object tObject = args.get("cellEditors");
        IXml xCellEditors = (IXml) tObject;
        List cellEdList = xCellEditors.getChildren();
        IXml [] cellEditors = new IXml[cellEdList.size()];
        cellEdList.toArray(cellEditors);

        String headingsStr = (String) args.get("headings");
        List headingList = StringUtil.parseDelimitedList(headingsStr);
        String [] headings = new String[headingList.size()];
        headingList.toArray(headings);

        String tagsStr = (String) args.get("columnTags");
        List tagsList = StringUtil.parseDelimitedList(tagsStr);
        String [] tags = new String[tagsList.size()];
        tagsList.toArray(tags);

        // The definition in visual XMl is not necessarily correct.
        columns = min(columns, cellEdList.size(), headingList.size(), tagsList.size());

        // make pseudo-defs
        String lastName = null;
        int pType = 0;
        for (int i = 0; i < columns; i++)
        {
            String tag = tags[i];
            IXml cell = findCell(row, tag, cells);
            String heading = headings[i];
            IXml editor = cellEditors[i];
            IXml arg = editor.addChildWithText(ARGUMENT, WIDTH_VALUE);
            arg.setAttribute(NAME, WIDTH_ATTRIBUTE);

            // For example, prefix DispInfoCurrent and tag T give DispInfoCurrent_T.
            String name = StringUtil.strcat(namePrefix, "_", tag);
            DynamicBuilderInputDefinition def = context.addPseudoInputDefinition(ciDef, editor, name, heading, pType, null, false, cell, lastName);
            def.setPageID("Field");
            if ( bAllPages )
            {
                allFieldProperties.add(def);
            }
            else
            {
                curFieldProperties.add(def);
            }
            lastName = name;
        }
    }

    // Returns the cell whose element name equals tag. Otherwise it appends a new empty element
    // named tag to row and returns it; the cells array does not gain the new element.
    private IXml findCell(IXml row, String tag, IXml[] cells)
    {
        for (int i = 0; i < cells.length; i++)
        {
            if ( tag.equals( cells[i].getName()))
            {
                return cells[i];
            }
        }
        return row.addChildElement(tag);
    }

    // Smallest of four values; for example, (6, 7, 6, 5) gives 5.
    private int min(int first, int second, int third, int fourth)
    {
        if (second < first)
        {
            first = second;
        }
        if (third < first)
        {
            first = third;
        }
        if (fourth < first)
        {
            first = fourth;
        }
        return first;
    }


    // Rewrites choice lists inside a display table's cellEditors argument (the [Do Not Change]
    // choice, the data-definition type choices and the lookup-table choices), then stores the
    // edited XML back as that argument. Does nothing when the input has no arguments or no
    // cellEditors XML. Without a DataDefinitionManager the type choices are left unchanged and
    // lookup tables come only from the web app.
    private static void prepareTypes(WebApp wApp, DynamicBuilderInputDefinition def,
                                     DataDefinitionManager dDefinitionManager)
    {
        Map args = def.getArguments();
        if (args == null)
        {
            return;
        }
        Object tobj = args.get("cellEditors");
        IXml xml = (IXml) tobj;
        if (xml != null)
        {
            // The text after the first comma of this argument becomes the label paired with
            // DO_NOT_CHANGE; with no comma, indexOf returns -1 and the whole text is kept.
            String dncTranslated = xml.getText("Editors/Editor[1]/Argument[1]");
            if (dncTranslated != null)
            {
                int pos = dncTranslated.indexOf(',');
                dncTranslated = dncTranslated.substring(pos + 1);
                replaceChoices(xml, "Editors/Editor[2]/Argument[0]", DO_NOT_CHANGE);
                replaceChoices(xml, "Editors/Editor[2]/Argument[1]", dncTranslated);
            }

            if (dDefinitionManager != null)
            {
                // data definitions.
                SortedMap map = dDefinitionManager.getDataDefintionInfos();
                // Values and labels are built as parallel lists in the map's sorted key order,
                // each entry preceded by SEPARATOR. For example, entries addr (readable Address)
                // and phone (no readable) give ;addr;phone and ;Address;phone.
                StringBuffer ddVals = new StringBuffer();
                StringBuffer ddDescs = new StringBuffer();
                for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String name = (String) entry.getKey();
                    DataDefinitionManager.NameReadableAndDescription info
                            = (DataDefinitionManager.NameReadableAndDescription) entry.getValue();
                    String readable = info.getReadable();
                    // A blank readable label falls back to the definition name.
                    if (readable == null || readable.length() == 0)
                    {
                        readable = name;
                    }
                    ddVals.append(SEPARATOR).append(name);
                    ddDescs.append(SEPARATOR).append(readable);
                }
                // Values go into this argument and labels into its next sibling, so the two must
                // stay adjacent in the editor XML.
                IXml typesArg = xml.findElement("Editors/Editor[4]/Argument[0]");
                if (typesArg != null)
                {
                    typesArg.setText(ddVals.toString());
                    typesArg = typesArg.getNextSiblingElement();
                    typesArg.setText(ddDescs.toString());
                }
            }

            // look up tables
            IXml lutsArg = xml.findElement("Editors/Editor[5]/Argument[0]");
            if (lutsArg != null)
            {
                Map lookupTableInfos;
                if (dDefinitionManager != null)
                {
                    lookupTableInfos = dDefinitionManager.getLookupTableInfos();
                }
                else
                {
                    lookupTableInfos = Collections.EMPTY_MAP;
                }

                // Both lists start with one SEPARATOR and each entry adds another, so they begin
                // with an empty choice; a single web-app table States gives ;;States.
                StringBuffer lutNames = new StringBuffer(SEPARATOR);
                StringBuffer lutDescs = new StringBuffer(SEPARATOR);

                // the ones that we can find easily
                List lookupTables = LookupTableBuilder.findLookupTables(wApp);
                for (Iterator iter = lookupTables.iterator(); iter.hasNext();)
                {
                    String lutName = (String) iter.next();
                    String lutReadable = lutName;
                    DataDefinitionManager.NameReadableAndDescription lutInfo
                            = (DataDefinitionManager.NameReadableAndDescription) lookupTableInfos.remove(lutName);
                    if (lutInfo != null)
                    {
                        lutReadable = lutInfo.getReadable();
                    }
                    lutNames.append(SEPARATOR).append(lutName);
                    lutDescs.append(SEPARATOR).append(lutReadable);
                }

                // the ones that we can't find easily
                for (Iterator iterator = lookupTableInfos.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String name = (String) entry.getKey();
                    DataDefinitionManager.NameReadableAndDescription info
                            = (DataDefinitionManager.NameReadableAndDescription) entry.getValue();
                    String readable = info.getReadable();
                    lutNames.append(SEPARATOR).append(name);
                    lutDescs.append(SEPARATOR).append(readable);
                }

                lutsArg.setText(lutNames.toString());
                lutsArg = lutsArg.getNextSiblingElement();
                lutsArg.setText(lutDescs.toString());
            }
            def.setArgument("cellEditors", xml);
        }
    }

    // Keeps the node's text up to and including its third comma and appends addlText; for example,
    // a,b,c,old with [Do Not Change] becomes a,b,c,[Do Not Change].
    private static void replaceChoices(IXml xml, String path, String addlText)
    {
        IXml node = xml.findElement(path);
        String text = node.getText();
        int pos = text.indexOf(',');
        pos = text.indexOf(',', pos + 1);
        pos = text.indexOf(',', pos + 1);
        text = text.substring(0, pos + 1);
        text = text + addlText;
        node.setText(text);
    }

    // Applies a non-empty DefaultRDD input as the web app's base data definition file before
    // asking for the manager, so the manager reflects that choice. The result may be null, and
    // callers check for it.
    private static DataDefinitionManager populateWebAppAndDDManager(
            WebApp wApp, InputDefinitions inputDefinitions)
    {
        // set the Data definition file.
        String defaultRDD = inputDefinitions.defaultRDD.getString();
        if ((defaultRDD != null) && (defaultRDD.length() != 0))
        {
            wApp.setBaseDataDefinitionFile(defaultRDD, null);
        }
        return wApp.getDataDefinitionManager();
    }

    // Radio changes only switch which pseudo inputs are visible. Edits inside the two behavior
    // tables return false without a rebuild. Any other change rebuilds the tables through
    // updateInputs. Returns true in the first and last cases.
    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        if ( changed == defs.allPageRadio )
        {
            showCorrectProperties(changed);
        }
        else if (changed == defs.displayBehavior || changed == defs.validationBehavior)
        {
            // do nothing
            return false;
        }
        else
        {
            // refresh the columns
            updateInputs(webApp, defs, lastPages);
        }
        return true;
    }

    // Shows the all-pages inputs when the radio's value is all and the current-page inputs
    // otherwise, hiding the other set.
    private void showCorrectProperties(DynamicBuilderInputDefinition changed)
    {
        boolean bAll = "all".equals(changed.getString());
        for (Iterator iterator = allFieldProperties.iterator(); iterator.hasNext();)
        {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iterator.next();
            def.setVisible(bAll);
        }
        for (Iterator iterator = curFieldProperties.iterator(); iterator.hasNext();)
        {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iterator.next();
            def.setVisible(!bAll);
        }
    }

    // Handed to updateInputs, which compares it with the page list it builds and skips resetting
    // the Pages choices when the two are equal.
    private String lastPages = null;

    // Rebuilds the display and validation tables from the processed pages. Existing rows are first
    // captured by field name and the table emptied; then one row per leaf is added back in walk
    // order, reusing and refreshing an old row where there is one. Rows of fields no longer on
    // those pages therefore drop out. It is static and reads no instance state.
    public static void updateInputs(WebApp wApp, InputDefinitions inputDefinitions, String lastPgs)
    {
        DataDefinitionManager dataDefinitionMgr
                = populateWebAppAndDDManager(wApp, inputDefinitions);

        // Only the two display tables get their choice lists refreshed here.
        prepareTypes(wApp, inputDefinitions.displayBehavior, dataDefinitionMgr);
        prepareTypes(wApp, inputDefinitions.curPageDisplayBehavior, dataDefinitionMgr);

        // build a lookup for the schema type mappings
        Map schemaTypeMappings;
        // A missing manager and missing mappings both give an empty map, so later lookups simply
        // return null.
        if (dataDefinitionMgr != null)
        {
            schemaTypeMappings = dataDefinitionMgr.getSchemaTypeMappings();
            if (schemaTypeMappings == null)
            {
                schemaTypeMappings = Collections.EMPTY_MAP;
            }
        }
        else
        {
            schemaTypeMappings = Collections.EMPTY_MAP;
        }

        // what / basic string is mapped to
        String stringTypeMapped = safelyMap(schemaTypeMappings, TYPE_STRING);
        String stringEnumTypeMapped = safelyMap(schemaTypeMappings, TYPE_STRING_ENUMERATION);

        IXml pagesData = inputDefinitions.pages.getXml();
        if (pagesData == null)
        {
            // The Pages input always has XML after this step, because getPagesToProcess reads it.
            pagesData = XmlUtil.create("data");
            inputDefinitions.pages.setXml(pagesData);
        }

        boolean allPages = inputDefinitions.allPages.getBoolean();
        // The page picker is shown only when not all pages are processed.
        inputDefinitions.pages.setVisible(!allPages);

        if (!allPages)
        {
            // get the list of pages
            StringBuffer pages = new StringBuffer();
            String sep = "";
            // Only pages with page data containers are offered; pages Home, Search and Help, where
            // Help has none, give Home,Search.
            for (Iterator iterator = wApp.getPages(); iterator.hasNext();)
            {
                Page page = (Page) iterator.next();
                List pdcs = page.getPageDataContainers();
                if (pdcs == null || pdcs.isEmpty())
                {
                    continue;
                }
                pages.append(sep).append(page.getName());
                sep = ",";
            }
            String pagesStr = pages.toString();
            if (!pagesStr.equals(lastPgs))
            {
                inputDefinitions.pages.setArgument("ListData", pagesStr);
                lastPgs = pagesStr;
                inputDefinitions.pages.setXml(pagesData);
            }
        }

        IXml displayData = inputDefinitions.displayBehavior.getXml();
        if (displayData == null)
        {
            displayData = XmlUtil.create("top");
        }
        Map displayMap = new HashMap();
        DataFieldSettings.buildMap(displayMap, displayData);
        // Emptied after the old rows are captured in displayMap, so only rows re-added below
        // remain.
        displayData.removeChildren();

        IXml vaildationData = inputDefinitions.validationBehavior.getXml();
        if (vaildationData == null)
        {
            vaildationData = XmlUtil.create("top");
        }
        Map validationMap = new HashMap();
        DataFieldSettings.buildMap(validationMap, vaildationData);
        vaildationData.removeChildren();

        // alreadyDone holds names that already got a display row, and alreadyDoneInput holds names
        // that already got a validation row. A repeated name is skipped entirely only once it is
        // in alreadyDoneInput.
        Set alreadyDone = new HashSet();
        Set alreadyDoneInput = new HashSet();
        boolean hasTranslatedValues = false;

        // Walks the pages chosen by getPagesToProcess from the all-pages flag and the Pages XML.
        Set pagesIncl = DataFieldSettings.getPagesToProcess(wApp, allPages, pagesData);
        for (Iterator iterator = pagesIncl.iterator(); iterator.hasNext();)
        {
            Page page = (Page) iterator.next();
            List pageDataContainers = page.getPageDataContainers();
            for (Iterator iter = pageDataContainers.iterator(); iter.hasNext();)
            {
                Container container = (Container) iter.next();

                // see if it has translated values
                if (container.getProperty("LabelTranslateTable") != null)
                {
                    hasTranslatedValues = true;
                }

                // Walks every element under the container; non-leaf elements are also recorded in
                // alreadyDone by name.
                ContentTreeWalker ctw = new ContentTreeWalker(container);
                while (ctw.hasNext())
                {
                    Element element = ctw.next();

                    String leafName = element.getName();
                    if (alreadyDoneInput.contains(leafName))
                    {
                        continue;
                    }

                    // we might have to make another pass if alreadyDone 
                    // to make sure that we get the correct input fields
                    boolean bAlreadydone = alreadyDone.contains(leafName);
                    alreadyDone.add(leafName);

                    if (element instanceof Leaf)
                    {
                        Leaf leaf = (Leaf) element;

                        // generate the display behavior part
                        if (!bAlreadydone)
                        {
                            // Removing the row from displayMap means each old row is reused at
                            // most once.
                            IXml dispInfo = (IXml) displayMap.remove(leafName);
                            if (dispInfo == null)
                            {
                                // New row: every derived cell is bracketed, so later refreshes may
                                // overwrite it.
                                dispInfo = XmlUtil.create(DISP_INFO);
                                dispInfo.setText("Name", leafName);

                                // label and hide value
                                setLabelAndHideValues(leaf, dispInfo, true);

                                // type and lookup table
                                String type = element.getType();
                                // The element type is translated through the schema mappings
                                // before the data-definition lookup, and the readable name is
                                // shown when a definition is found.
                                String tType = (String) schemaTypeMappings.get(type);
                                if (tType != null)
                                {
                                    type = tType;
                                }
                                // the DataDefinitionManager may be absent
                                DataDefinitionManager.NameReadableAndDescription typeInfo
                                        = dataDefinitionMgr == null ? null
                                        : (DataDefinitionManager.NameReadableAndDescription)
                                        dataDefinitionMgr.getDataDefintionInfos().get(type);
                                if (typeInfo != null)
                                {
                                    dispInfo.setText("DataType", LEFT_BRACKET + typeInfo.getReadable() + RIGHT_BRACKET);
                                }
                                else
                                {
                                    dispInfo.setText("DataType", LEFT_BRACKET + type + RIGHT_BRACKET);
                                }

                                // lookup table from the old property
                                String lookupTable = element.getStringProperty("OptionsSource", null);
                                if (!StringUtil.isEmpty(lookupTable))
                                {
                                    dispInfo.setText("LookupTable", "[" + lookupTable + "]");
                                }

                                // Sort
                                setSortType(element, dispInfo);
                            }
                            else
                            {
                                // Existing row: only a bracketed Label and a blank or bracketed
                                // Hide are refreshed.
                                setLabelAndHideValues(leaf, dispInfo, false);

                                // look at the data type
                                String type = dispInfo.getText("DataType");
                                // A blank or bracketed DataType is not user-set, so the field's
                                // own mapped type is used for the checks below; a user-set type is
                                // compared as written.
                                if (StringUtils.isEmpty(type) || type.startsWith("["))
                                {
                                    type = element.getType();
                                    String tType = (String) schemaTypeMappings.get(type);
                                    if (tType != null)
                                    {
                                        type = tType;
                                    }
                                }

                                String lut = dispInfo.getText("LookupTable");
                                // In the same way, a blank or bracketed LookupTable is replaced by
                                // the field's current OptionsSource.
                                if (StringUtil.isEmpty(lut) || lut.startsWith(LEFT_BRACKET))
                                {
                                    lut = element.getStringProperty("OptionsSource", null);
                                }

                                // we set string_enumeration only when there is a table
                                // and normal string when there is no table (and, we're the ones
                                // that changed the value in the past).
                                if (stringTypeMapped.equals(type) &&
                                    lut != null && lut.length() != 0)
                                {
                                    // Example with no mappings: on a later refresh, a string field
                                    // whose OptionsSource is States gets DataType
                                    // string_enumeration and IAddedThis true. Once OptionsSource
                                    // is cleared, the next refresh sets DataType back to string
                                    // and removes the marker.
                                    dispInfo.setText("DataType", stringEnumTypeMapped);
                                    dispInfo.setText(I_ADDED_THIS, TRUE);
                                }
                                else if ((lut == null || lut.length() == 0) &&
                                        stringEnumTypeMapped.equals(type) &&
                                        TRUE.equals(dispInfo.getText(I_ADDED_THIS)))
                                {
                                    dispInfo.setText("DataType", stringTypeMapped);
                                    dispInfo.removeChildElement(I_ADDED_THIS);
                                }

                                // Sort
                                String sort = dispInfo.getText("Sort");
                                // Sort is filled only when blank, so an existing value, bracketed
                                // or not, is kept.
                                if ( sort == null || sort.length() == 0 )
                                {
                                    setSortType(element, dispInfo);
                                }
                            }
                            // Rows are appended in walk order, which becomes the table's order.
                            displayData.addChildElement(dispInfo);
                        }

                        // generate the input field part
                        if (leaf.hasInputFields())
                        {
                            // Recorded only for leaves with input fields, so a same-named leaf
                            // without them on an earlier page does not stop a later one from
                            // adding the validation row.
                            alreadyDoneInput.add(leafName);

                            // Old validation rows are reused in the same way as display rows.
                            IXml valInfo = (IXml) validationMap.remove(leafName);
                            if (valInfo == null)
                            {
                                valInfo = XmlUtil.create(VALIDATION_INFO);
                                valInfo.setText("Name", leafName);
                                setRequiredAndValidationOpValues(leaf, valInfo, true);
                            }
                            else
                            {
                                setRequiredAndValidationOpValues(leaf, valInfo, false);
                            }
                            vaildationData.addChildElement(valInfo);
                        }
                    }
                }
            }
        }

        // set the values back
        inputDefinitions.displayBehavior.setXml(displayData);
        inputDefinitions.validationBehavior.setXml(vaildationData);

        // the header heading has changed.
        if ( hasTranslatedValues )
        {
            // The alternate headings replace the column headings of both display tables, not of
            // the validation table.
            inputDefinitions.displayBehavior.setArgument("headings", DISP_BEHAVIOR_HEADINGS_ALT);
            inputDefinitions.curPageDisplayBehavior.setArgument("headings", DISP_BEHAVIOR_HEADINGS_ALT);
        }
    }

    // Writes [On] when the element has a non-empty ColumnSortType property, else [Off]; both
    // values are bracketed as derived.
    private static void setSortType(Element element, IXml dispInfo)
    {
        String sortType = element.getStringProperty("ColumnSortType", null);
        if ( sortType != null && sortType.length() != 0)
        {
            // non-null and non-empty
            dispInfo.setText("Sort", "[On]");
        }
        else
        {
            // null or zero length
           dispInfo.setText("Sort", "[Off]");
        }
    }

    // Sets Label to the leaf's label in brackets for a new row, or for one whose Label starts with
    // '['; label City gives [City]. Hide becomes [Do Not Change] when blank or bracketed, so
    // user-set Hide values survive.
    private static void setLabelAndHideValues(Leaf leaf, IXml dispInfo, boolean newRow)
    {
        String curValue = dispInfo.getText("Label");
        if ( newRow || (curValue != null && curValue.length() > 0 && curValue.charAt(0) == '[') )
        {
            String label = leaf.getLabel();
            label = StringUtil.strcat(LEFT_BRACKET, label, RIGHT_BRACKET);
            dispInfo.setText("Label", label);
        }

        curValue = dispInfo.getText("Hide");
        if (curValue == null || curValue.length() == 0
                || curValue.charAt(0) == '[')
        {
            dispInfo.setText("Hide", DO_NOT_CHANGE);
        }
    }

    // New rows get ValidationOp [Do Not Change], while existing rows keep theirs. Required is
    // recomputed from the leaf as [Required] or [NotRequired] unless it holds an unbracketed user
    // value.
    private static void setRequiredAndValidationOpValues(Leaf leaf, IXml dispInfo, boolean newRow)
    {
        if ( newRow )
        {
            dispInfo.setText("ValidationOp", DO_NOT_CHANGE);
        }

        String curValue = dispInfo.getText("Required");
        if (curValue == null || curValue.length() == 0 || curValue.charAt(0) == '[')
        {
            boolean isRequired = leaf.getIsRequired();
            String required = isRequired ? "[Required]" : "[NotRequired]";
            dispInfo.setText("Required", required);
        }
    }

    // Returns the mapped name for typeString, or typeString itself when unmapped.
    private static String safelyMap(Map schemaTypeMappings, String typeString)
    {
        String basicStringTypeMapped = (String) schemaTypeMappings.get(typeString);
        if (basicStringTypeMapped == null)
        {
            basicStringTypeMapped = typeString;
        }
        return basicStringTypeMapped;
    }


    @Override
    public void terminate()
    {
        // do nothing
    }


    // Holder for the builder inputs that updateInputs reads and writes; initializeInputs fills one
    // per coordinator by input name.
    public static class InputDefinitions
    {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition defaultRDD;
        DynamicBuilderInputDefinition allPages;
        DynamicBuilderInputDefinition pages;
        DynamicBuilderInputDefinition displayBehavior;
        DynamicBuilderInputDefinition curPageDisplayBehavior;
        DynamicBuilderInputDefinition validationBehavior;
        DynamicBuilderInputDefinition allPageRadio;
    }
}
