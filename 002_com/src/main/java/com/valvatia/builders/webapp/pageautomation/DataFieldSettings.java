/*
 * Applies per-field display and validation settings, taken from this builder call's inputs, to the
 * leaves of page-automation content trees. A normal pass resolves which pages take part and
 * indexes the display and validation entries by field name. It then walks every page data
 * container and rewrites label, hide mode, sort, data type, lookup table, required flag, formatter
 * and error message on each matching leaf. At design time the same call is deferred to the
 * Validation phase, where doValidation reads the fields set by the earlier pass and warns about
 * qualifying pages that pass did not touch.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides page automation, for a set of specified pages or allPages.
 * Modifies the container tree with custom properties based on the buildCall inputs.
 */
public class DataFieldSettings implements PageAutomationBuilder {
    public interface Constants extends com.valvatia.builders.webapp.pageautomation.api.DataFieldSettings.BuilderStaticValues {}

    @Override
    public void doBuilderCall(final GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
        // In the Validation phase the call only reports warnings and leaves the content trees
        // unchanged.
        final boolean validating = genContext.getGenerationPhase().equals("Validation");
        if (validating) {
            this.doValidation(builderCall);
            return;
        }

        if (genContext.isDesignTime()) {
            genContext.deferBuilderCall("Validation", builderCall);  // will run only at design time (vs end-user execute time)
        }

        com.valvatia.builders.webapp.pageautomation.api.DataFieldSettings dfs =
            new com.valvatia.builders.webapp.pageautomation.api.DataFieldSettings(null, null);

        dfs.setBuilderInputs(builderInputs);
        this.allPages = dfs.getAllPages();

        this.webApp = helper.getWebApp();

        // The base data definition is replaced before the manager is fetched, so lookup-table
        // loading below sees the replacement.
        String defaultRDD = dfs.getDefaultRDD();    //may be null
        if ((defaultRDD != null) && (defaultRDD.length() != 0)) {
            webApp.setBaseDataDefinitionFile(defaultRDD, builderCall);  //replaces the base data definition
        }
        DataDefinitionManager dataDefinitionManager = webApp.getDataDefinitionManager();

        // The list of lookup tables is read at most once per pass, and only when the manager
        // cannot load a named table.
        List lookupTables = null;   //initialize on-demand

        // If neither all pages nor a page list is selected, an error is reported and nothing is
        // modified.
        if (!allPages && (dfs.getPages() == null)) {
            String msg = Res.getString("DataFieldSettings.0");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            return;
        }

        this.pages = dfs.getPages();
        // The processed set is kept in a field because the deferred doValidation subtracts it from
        // the pages that qualify later.
        inclPages = getPagesToProcess(this.webApp, allPages, pages);

        IXml displayBehavior = dfs.getDisplayBehavior();
        IXml validationBehavior = dfs.getValidationBehavior();

        // buildMap clears each map first, so entries from an earlier run on this instance do not
        // carry over.
        this.buildMap(this.displayMap, displayBehavior);
        this.buildMap(this.validationMap, validationBehavior);

        for (Iterator iter = inclPages.iterator(); iter.hasNext(); ) {
            Page page = (Page)iter.next();
            List pdcs = page.getPageDataContainers();
            for (Iterator iterator = pdcs.iterator(); iterator.hasNext(); ) {
                Container container = (Container)iterator.next();
                ContentTreeWalker tw = new ContentTreeWalker(container);
                for (; tw.hasNext(); ) {
                    Element element = tw.next();
                    if (!(element instanceof Leaf)) { continue;}    //only handle leaf elements

                    Leaf leaf = (Leaf)element;
                    String leafName = leaf.getName();

                    // handle displayBehavior
                    IXml dispInfo = this.displayMap.get(leafName);
                    // A leaf with no display entry skips only the display handling below.
                    if (dispInfo != null) {         //display behavior for the leaf

                    // A null label, or any label not starting with "[", is applied, including "".
                    // Only a bracketed value keeps the existing label.
                    String label = dispInfo.getText("Label");
                    if ((label == null) || !label.startsWith(LEFT_BRACKET)) {
                    	leaf.setLabel(label);//allow a label of ""
                    }

                    // ShowAlways sets mode 1. HideAlways sets mode 0, and so does HideInTables
                    // when the leaf sits in a table. Any other value leaves the mode alone.
                    String hideStr = dispInfo.getText("Hide");
                    if ((hideStr != null) && !hideStr.startsWith(LEFT_BRACKET)) {
                        if (hideStr.equalsIgnoreCase("ShowAlways")) {
                            leaf.setDisplayMode(1);
                        }
                        else if (hideStr.equalsIgnoreCase("HideAlways") ||
                            ((hideStr.equalsIgnoreCase("HideInTables")) && AutomationHelper.leafIsInTable(leaf))) {
                            leaf.setDisplayMode(0);
                        }
                    }

                    // Off removes the sort type by storing null. On copies
                    // PotentialColumnSortType, which falls back to "Undecided". Any other value
                    // changes nothing.
                    String sort = dispInfo.getText("Sort");
                    if ("Off".equalsIgnoreCase(sort)) {
                        leaf.putLocalProperty("ColumnSortType", null);
                    }
                    else if ("On".equalsIgnoreCase(sort)) {
                        String sortType = leaf.getStringProperty("PotentialColumnSortType",
                             "Undecided");
                        leaf.putLocalProperty("ColumnSortType", sortType);
                    }

                    String dataType = dispInfo.getText("DataType");
                    if ((dataType != null) && (dataType.length() != 0) && !dataType.startsWith(LEFT_BRACKET)) {
                        leaf.setType(dataType);
                    }

                    // The table is looked for first through the data definition manager and then
                    // among the LookupTableBuilder tables. If neither has it, for example a name
                    // "States" that nobody defines, the name is stored as SelectOptions instead of
                    // OptionsSource.
                    String lookupTable = dispInfo.getText("LookupTable");
                    if ((lookupTable != null) && (lookupTable.length() != 0) && !lookupTable.startsWith(LEFT_BRACKET)) {
                        boolean gotIt = false;
                        if (dataDefinitionManager != null) {
                            gotIt = dataDefinitionManager.loadLookupTable(lookupTable, builderCall);
                        }
                        if (!gotIt) {
                            if (lookupTables == null) {
                                lookupTables = LookupTableBuilder.findLookupTables(this.webApp);
                            }
                            if (lookupTables.contains(lookupTable)) {
                                gotIt = true;
                            }
                        }
                        if (gotIt) {
                            leaf.putLocalProperty("OptionsSource", lookupTable);
                        }
                        else {
                            leaf.putLocalProperty("SelectOptions", lookupTable);
                        }
                    }

                    }
                    // handle validationbehavior
                    if (!leaf.hasInputFields()) { continue; } //no validation behavior for non-inputFields

                    // Validation settings reach only leaves with input fields, and that check
                    // applies even when the leaf has no display entry.
                    IXml valInfo = this.validationMap.get(leafName);
                    if (valInfo != null) {
                        // Only Required or NotRequired, compared without regard to case, changes
                        // the flag. Otherwise the leaf's existing flag is kept and used below.
                        String isRequiredStr = valInfo.getText("Required");
                        if ("Required".equalsIgnoreCase(isRequiredStr)) {
                            leaf.setIsRequired(true);
                        }
                        else if ("NotRequired".equalsIgnoreCase(isRequiredStr)) {
                            leaf.setIsRequired(false);
                        }
                        boolean isReq = leaf.getIsRequired();
                        String valOp = valInfo.getText("ValidationOp");
                        if (!isReq && "String".equalsIgnoreCase(valOp)) {
                            //optional String fields get no validation
                            valOp = "None";
                        }

                        // None clears the formatter info, both when configured directly and when
                        // an optional String was turned into None above.
                        if ("None".equalsIgnoreCase(valOp)) {
                            leaf.clearFormatterInfo(false, false, true);
                        }
                        else if ((valOp != null) && (valOp.length() != 0) && (valOp.charAt(0) != '[')) {
                            // The set is matched by exact case. For example, a required "integer"
                            // becomes "Required integer" and an optional "Date Only" becomes
                            // "Optional Date Only", while a required "String" becomes "Required
                            // String".
                            if (DataFieldSettings.prefixNeeded.contains(valOp)) {
                                String prefix = isReq ? "Required " : "Optional ";
                                valOp = prefix + valOp;
                            }
                            String argument = valInfo.getText("Argument");  //may or may not pertain to this valOp...
                            leaf.setFormatterInfo("com.valvatia.builders.webapp.pageautomation.StandardFormatter", null, null, null, null, valOp, argument);
                        }

                        // An empty or missing message leaves any existing override in place.
                        String errorMessage = valInfo.getText("ErrorMessage");
                        if ((errorMessage != null) && (errorMessage.length() != 0)) {
                            leaf.putLocalProperty("ErrorMessageOverride", errorMessage);
                        }
                    }
                }
            }
        }

        // The default name is only set at design time
        if (genContext.isDesignTime()) {
            // Each page name is followed by a space and the order comes from the HashSet, so pages
            // A and B give "A B " or "B A ".
            String defaultName = "";
            if (allPages) {
                defaultName = Res.getString("DataFieldSettings.All");
            }
            else {
                for (Iterator iter = inclPages.iterator(); iter.hasNext(); ) {
                    Page page = (Page)iter.next();
                    defaultName += page.getName() + ' ';
                }
            }
            BuilderInputs bi = builderInputs;
            bi.setString("DefaultName", defaultName);
        }
    }


    /**
     * webApp, allPages, pages and inclPages are set on each normal pass and read again by the
     * deferred doValidation on the same instance.
     */
    private WebApp webApp;

    private boolean allPages = false;

    /**
     * Stays null until a normal pass has run, which doValidation checks before subtracting it.
     */
    private Set<Page> inclPages;
    /**
     * Both maps are keyed by the text of each entry's Name child and rebuilt on every pass.
     */
    Map<String, IXml> displayMap = new HashMap<String, IXml>();
    Map<String, IXml> validationMap = new HashMap<String, IXml>();

    /**
     * Recomputes the qualifying pages from the current web app and removes those already
     * processed. Each page left gets a warning, for example a page that gained page-automation
     * containers only after the normal pass ran.
     */
    private void doValidation(BuilderCall builderCall) {
        Set<Page> toProcess = getPagesToProcess(this.webApp, allPages, pages);
        if (inclPages != null) {
            toProcess.removeAll(inclPages);
        }
        for (Iterator iter = toProcess.iterator(); iter.hasNext(); ) {
            Page notProcessedPage = (Page)iter.next();
            String msg = MessageFormat.format(Res.getString("DataFieldSettings.1"), notProcessedPage.getName());
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    /**
     * With allPages set, every qualifying page in the web app is taken. Otherwise each child of
     * pages whose text is "true", in any case, names a page, and pages that are missing or do not
     * qualify are skipped. When allPages is false and pages is null, the set is empty.
     */
    public static Set<Page> getPagesToProcess(WebApp webApp, boolean allPages, IXml pages) {
        Set<Page> inclPages = new HashSet<Page>();
        if (allPages) {
            for (Iterator iter = webApp.getPages(); iter.hasNext(); ) {
                Page page = (Page)iter.next();
                if (pageReallyHasPageAutomation(page)) {
                    inclPages.add(page);
                }
            }
        }
        else if (pages != null) {
            for (IXml node = pages.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
                String tf = node.getText();
                if (Boolean.TRUE.toString().equalsIgnoreCase(tf)) {
                    String name = node.getName();
                    Page page = webApp.getPage(name);
                    if ((page != null) && pageReallyHasPageAutomation(page)) {
                        inclPages.add(page);
                    }
                }
            }
        }
        return inclPages;
    }

    /**
     * A page qualifies only if AutomationHelper finds a page reference and the page has at least
     * one page data container.
     */
    private static boolean pageReallyHasPageAutomation(Page page) {
        boolean result = false;
        if (AutomationHelper.hasPageReference(page)) {
            result = !page.getPageDataContainers().isEmpty();
        }
        return result;
    }

    /**
     * With duplicate Name values the last entry wins, and a null xml leaves the map empty.
     */
    public static void buildMap(Map<String, IXml> map, IXml xml) {
        map.clear();
        if (xml != null) {
            for (IXml node = xml.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
                String name = node.getText("Name");
                map.put(name, node);    //this works when keys are reused -- replace values.
            }
        }
    }

    /**
     * Setting values beginning with this bracket are skipped, so the leaf keeps its current value.
     */
    private static final String LEFT_BRACKET = "[";
    private IXml pages = null;

    /**
     * These validation ops get a Required or Optional prefix, chosen from the leaf's final
     * required flag, before being passed to StandardFormatter.
     */
    private static Set<String> prefixNeeded;
    static {
        Set<String> t = new HashSet<String>();
        t.add("Boolean");
        t.add("byte");
        t.add("Date(FormatString)");
        t.add("Date Only");
        t.add("DateTime");
        t.add("Floating Point Number");
        t.add("integer");
        t.add("long");
        t.add("String");
        t.add("Time Only");

        prefixNeeded= t;
    }
}
