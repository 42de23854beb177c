/*
 * Generates a two-part pager for a paged table in a generated web application. It imports a top
 * and a bottom pager page from HTML templates, inserts them around a table found through a paging
 * assistant variable, and fills their named placeholder elements with links, labels and scriptlet
 * code. Construction creates a localized resource variable, the two hidden imported pages, and
 * three server methods that set the assistant's current page or rows per page from request inputs.
 * Post-construction inserts the pages and then builds the controls, each aimed at the same
 * placeholder name on both pages. Page handling adds the style sheet and enables dojotype widgets
 * that are found on the pager pages.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.HTML;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.LocalizedResource;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the inputs read during construction plus the generated page, method and resource variable
 * names that later phases and handlePage reuse; newInstance lets the class act as its own factory.
 */
public class SplitPagerBuilder extends PagingBuilderBase implements IExemplar {

    /**
     * Runs first. It reads inputs, creates the resource variable before any localization setting
     * or resource text is read, imports the pager pages whose names every later page location
     * uses, and then generates the server methods.
     */
    @Override
    protected void handleConstruction() {
        super.handleConstruction();
        fetchBuilderInputs();

        // The resource variable name is made unique from the builder name, for example
        // splitPagerResources for the default name; getResourceReference builds its expressions
        // against this variable.
        LocalizedResource res = new LocalizedResource(builderCall, this.genContext);
        resourceVariableName = this.webApp.generateUniqueName(this.name + "Resources");
        res.setName(this.resourceVariableName);
        res.setCreateVariableFromName(true);
        res.setResourceBundleName(RESOURCE_BUNDLE_NAME);
        res.invokeBuilder();

        Variable resourceVariable = this.webApp.getVariable(this.resourceVariableName);
        final String propertyKey = "wpf.runtimeLocalizationEnabled";
        // Runtime localization counts as enabled only when the property is exactly the string
        // true; any other value, or no value, leaves it off.
        this.runtimeLocalizationEnabled = StringUtil.equals("true", (String) resourceVariable.getProperty(propertyKey));
        // Runtime references are emitted only outside design time and only when enabled;
        // design-time generation always writes literal text.
        this.useRuntimeLocalization = !this.genContext.isDesignTime() && this.runtimeLocalizationEnabled;

        this.topPageName = importPage("TopPage", this.topBasePage);
        this.bottomPageName = importPage("BottomPage", this.bottomBasePage);

        // PagingAssistant.setCurrentPage
        this.goToPageMethodName = this.webApp.generateUniqueName(this.name + "GoToPage");
        // The generated method reads the one-based page the user typed and subtracts one before
        // passing it to the assistant, so input 3 sets current page 2. StringUtil.safeParseInt is
        // given 1 as the fallback, which yields page 0 in that case.
        Method goToPage = this.webApp.addMethod(this.goToPageMethodName);
        CodeFormatter cf = new CodeFormatter();
        cf.addLine("{");
        cf.addLine("String pageStr = webAppAccess.getRequestInputs().getInputValue(\"splitPagerExplicitPage\");");
        cf.addLine("int pg = StringUtil.safeParseInt(pageStr, 1) - 1;");
        cf.addLine("PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\""
                + this.assistantName + "\");");
        cf.addLine("asst.setCurrentPage(pg);");
        cf.addLine("}");
        goToPage.setBody(cf.toString());
        goToPage.addImport("com.valvatia.builders.webapp.methods.PagingAssistant");
        goToPage.addImport("com.valvatia.util.StringUtil");

        // PagingAssistant.setCurrentPage
        this.goToSpecificPageMethodName = this.webApp.generateUniqueName(this.name + "GoToSpecificPage");
        Method goToSpecificPage = this.webApp.addMethod(this.goToSpecificPageMethodName);
        String body = goToPage.getBody();
        // The second method copies the first and changes only the request input name, so
        // page-number links that map splitPagerTopExplicitPage read a different input than the
        // jump-to-page text box posts.
        body = body.replaceAll("splitPagerExplicitPage", "splitPagerTopExplicitPage");
        goToSpecificPage.setBody(body);

        // PagingAssistant.setRowsPerPage
        this.setRowsPerPageMethodName = this.webApp.generateUniqueName(this.name + "SetRowsPerPage");
        Method setRowsPerPage = this.webApp.addMethod(this.setRowsPerPageMethodName);
        cf = new CodeFormatter();
        cf.addLine("{");
        // Arg1 is the input that every page-size link and menu handler maps; the show-all controls
        // map a configured maximum, which defaults to -1.
        cf.addLine("String rppStr = webAppAccess.getRequestInputs().getInputValue(\"Arg1\");");
        cf.addLine("int rpp = StringUtil.safeParseInt(rppStr, 1);");
        cf.addLine("PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\""
                + this.assistantName + "\");");
        cf.addLine("asst.setRowsPerPage(rpp);");
        cf.addLine("}");
        setRowsPerPage.setBody(cf.toString());

        Text utils = new Text(builderCall, this.genContext);
        // One scriptlet is inserted before the element named wrapper on both pager pages. It
        // declares assistant, firstPageLink, lastPageLink, the two ellipsis flags and rowsPerPage,
        // which the text, attributes and link conditions generated later refer to by name.
        utils.setPageLocation(buildPageLocation("NameSearch wrapper InsertBefore"));
        cf = new CodeFormatter();
        cf.addLine("<%");
        cf.addLine("com.valvatia.builders.webapp.methods.PagingAssistant assistant;");
        cf.addLine("assistant = (com.valvatia.builders.webapp.methods.PagingAssistant)webAppAccess.getVariables().getObject(\""
                + this.assistantName + "\");");
        cf.addLine("assistant.hasNextPage();");
        // Computes a window of page numbers around the display page and slides it back when it
        // hits the last page. For display page 7 of 20: first 5, last 10, and both ellipses show.
        // For page 2 of 3: first 1, last 3; the retry keeps first at 1, so no ellipsis shows.
        cf.addLine("int firstPageLink = Math.max(assistant.getDisplayPage() - 2, 1);");
        cf.addLine("int lastPageLink = Math.min(firstPageLink + 5, assistant.getLastDisplayPage());");
        cf.addLine("if (lastPageLink - firstPageLink < 5) {");
        cf.addLine("firstPageLink = Math.max(lastPageLink - 5, 1);");
        cf.addLine("}");
        cf.addLine("boolean needLeadEllipsis = firstPageLink > 1;");
        cf.addLine("boolean needTrailEllipsis = lastPageLink < assistant.getLastDisplayPage();");
        cf.addLine("int rowsPerPage = assistant.getRowsPerPage();");
        cf.addLine("%>");
        utils.setText(cf.toString());
        utils.setReplaceContents(true);
        utils.setReplaceTargetElement(true);
        utils.invokeBuilder();

        // At design time each themeable input is registered as a theme override, keyed by
        // SplitPager_ plus the input name, for this builder's name.
        if (this.genContext.isDesignTime()) {
            for (int i = 0; i < SplitPagerBuilder.themeEnabledInputs.length; i++) {
                Theme.addThemeOverride(this.webApp, this.name,
                        SplitPagerBuilder.THEME_KEY_PREFIX + SplitPagerBuilder.themeEnabledInputs[i]);
            }
        }
    }

    /**
     * Scans both pager pages for dojotype attributes. If any exist, it enables those widget types
     * on the container page; without the needed feature set it only reports an error.
     */
    private void handleDojoInBasePages(String containerPage) {
        // find any dojotyped fields on the base pages that need to be referenced in
        // the container page
        IXml requires = XmlUtil.create("Requires");
        // The non-short-circuit | makes both pages get scanned, so the requires list also gets
        // entries from the bottom page when the top page already had one.
        boolean hasDojo = getDojoRequires(this.topPageName, requires)
                | getDojoRequires(this.bottomPageName, requires);

        if (hasDojo) {
            if (AJAX.isDojoFeatureSetAvailable(this.webApp, true)) {
                Map<String, Object> inputs = new HashMap<String, Object>();
                inputs.put("PageName", containerPage);
                inputs.put("RequiresList", requires);
                AJAX.invokeDojoEnable(this.builderCall, this.genContext, inputs);
            }
            else {
                // inform developer that this page requires dojo features
                this.builderCall
                        .addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SplitPager.Dojo_feature_set_required"));
            }
        }
    }

    // returns true if the passed page had fields using the dojotype attribute
    private boolean getDojoRequires(String pageName, IXml requires) {

        boolean hasDojo = false;
        Page page = this.webApp.getPage(pageName);
        IXml contents = page.getContents();
        XmlTreeWalker tw = new XmlTreeWalker(contents);
        while (tw.hasNext()) {
            IXml el = tw.getNext();
            String dojoType = el.getAttribute("dojotype");
            if (!StringUtil.isEmpty(dojoType)) {
                hasDojo = true;
                // Each element with a dojotype adds its own Require entry, so a type used on two
                // elements appears twice in the list.
                IXml require = requires.addChildElement("Require");
                require.setText("Name", dojoType);
            }
        }
        return hasDojo;
    }

    /**
     * Runs after construction. It inserts the bottom pager, then the top one, then builds the
     * controls. refreshPageLocation must be set before the build steps, because links and handlers
     * copy it when partial refresh is on.
     */
    @Override
    protected void handlePostConstruction() {
        // Insert the top page
        PageLocation topLoc = getRawRefreshPageLocation();
        // Without the assistant variable or its refresh-location property there is nothing to
        // anchor the pager to, so an error is reported and nothing is inserted.
        if (topLoc == null) {
            this.builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SplitPager.Missing_refresh_location"));
            return;
        }

        // Insert the bottom pager
        if (useRefreshPageLocation()) {
            // When the base class reports that the refresh location is used, the bottom pager goes
            // into a TableWrapBelow insert relative to that location; otherwise it goes at this
            // builder's own page location.
            PageLocation newBottom = PageLocationConstructor.addInsert(topLoc, "TableWrapBelow", null);
            insertPage(newBottom, this.bottomPageName);
        }
        else {
            insertPage(this.pageLocation, this.bottomPageName);
        }

        // Insert the top pager
        String insertType;
        if (this.usePartialPageRefresh) {
            // In the case of partial page refresh, add the top pager inside the top of
            // the parent of the refresh location
            this.refreshPageLocation = getRefreshPageLocation();
            this.refreshPageLocation.getLocations();
            // With partial refresh, the top pager is placed inside the top of the refresh
            // location's parent, reached by the XPath step "..", rather than before the location
            // itself.
            topLoc = PageLocationConstructor.addSearch(topLoc, "XPath", "..");
            insertType = "InsideTop";
        }
        else {
            // Otherwise add the top pager above the first table element to be updated
            topLoc = getRawRefreshPageLocation();
            insertType = "Before";
        }

        // The insert is named after the builder, for example splitPagerTopPager for the default
        // name.
        PageLocation upperLoc = PageLocationConstructor.addInsert(topLoc, insertType, this.name + "TopPager");
        insertPage(upperLoc, this.topPageName);

        // Steps that go through makeConditionalLink, addClickHandler or isValidPlaceholderName
        // skip any control whose placeholder name is on neither pager page.
        buildRangeText();
        buildPageLinks();
        buildPreviousNextLinks();
        buildGoToPageControl();
        buildPageSizeSelector();
        buildPageSizeDropDown();
    }

    /**
     * Applies to each page the base class hands in: adds the configured style sheet, and at design
     * time also links the default style sheet into both pager pages.
     */
    @Override
    protected void handlePage(Page page) {
        super.handlePage(page);
        page.addStyleSheet(this.styleSheet);

        // Import the style sheet -- but only at design time!
        if (this.genContext.isDesignTime()) {
            // One StyleSheet builder is invoked twice, once for each pager page name.
            StyleSheet styleSheet = new StyleSheet(this.builderCall, this.genContext);
            styleSheet.setPageLocationType("Implicit");
            styleSheet.setSourceType("Link");
            styleSheet.setExternalLocation(DEFAULT_STYLE_SHEET);
            styleSheet.setPageName(this.topPageName);
            styleSheet.invokeBuilder();
            styleSheet.setPageName(this.bottomPageName);
            styleSheet.invokeBuilder();
        }

        // find any dojotyped fields on the base pages that need to be referenced in
        // the page
        handleDojoInBasePages(page.getName());
    }

    /**
     * Builds the page-size choices: static show-all text, one conditional link per fixed size, a
     * show-all link, and the labels before and after the {0} in the page-size format.
     */
    private void buildPageSizeSelector() {
        // static text
        IXml resourceData = (IXml) this.webApp.getVariable(this.resourceVariableName).getValue();
        Text t = new Text(this.builderCall, this.genContext);
        if (isValidPlaceholderName("showAll")) {
            t.setPageLocation(buildPageLocation("NameSearch showAll"));
            t.setText(getResourceData(resourceData, "SplitPager_page_size_all"));
            t.invokeBuilder();
        }

        // links
        String method = this.setRowsPerPageMethodName;
        String[] argName = { "Arg1" };
        String[] sizes = { "5", "10", "20", "50", "100" };
        for (int i = 0; i < sizes.length; i++) {
            String args[] = { sizes[i] };
            // A size link is live only when it differs from the current size and there are more
            // rows than that size. With 37 rows at 10 per page, links 5 and 20 are live; 10 is the
            // current size, and 50 and 100 exceed the row count.
            String condCode = "assistant.getRowsPerPage() != " + sizes[i] + " && assistant.getRowCount() > " + sizes[i];
            String loc = "show" + sizes[i];
            makeConditionalLink(method, args, argName, loc, condCode);
        }

        // Show-all maps a configured maximum row count, which is -1 when the property is absent.
        String maxRows = BSConfig.getProperty("valvatia.SplitPager.MaxRows", "-1");
        makeConditionalLink(this.setRowsPerPageMethodName, new String[] { maxRows }, new String[] { "Arg1" },
                "showAll",
                "assistant.isRowCountKnown() && assistant.getRowsPerPage() != assistant.getRowCount()");

        boolean useResource = false;
        // A builder input overrides the resource format. useResource records that the resource
        // format was used, so the runtime branches below can swap in the separate show and items
        // resource keys.
        String format = this.builderInputs.getString(Constants.PageSizeFormat, null);
        if (StringUtil.isEmpty(format)) {
            format = resourceData.getText("SplitPager_page_size_format");
            useResource = true;
        }
        int placeholderIndex = format.indexOf("{0}");
        // Without {0} there is no split point, so the show and items labels are left untouched.
        if (placeholderIndex < 0) {
            return;
        }
        // Reuses the Text builder from the show-all text; from here on it replaces the label
        // contents.
        t.setReplaceContents(true);
        if (isValidPlaceholderName("showLabel")) {
            // Takes the text before the placeholder; the format "Show {0} items" gives "Show "
            // because {0} is at index 5.
            String showLabelText = (placeholderIndex == 0) ? "" : format.substring(0, placeholderIndex);
            t.setPageLocation(buildPageLocation("NameSearch showLabel"));
            if (useResource && this.useRuntimeLocalization) {
                t.setText(getResourceReference("SplitPager_page_size_show"));
            }
            else {
                t.setText(showLabelText);
            }
            t.invokeBuilder();
        }

        if (isValidPlaceholderName("itemsLabel")) {
            int beyondPlaceholder = placeholderIndex + 4; // magic # "{0}" length
            // Takes the text after the placeholder, or an empty string when the placeholder ends
            // the format.
            String itemsLabelText = (beyondPlaceholder >= format.length()) ? "" : format.substring(beyondPlaceholder,
                    format.length());
            t.setPageLocation(buildPageLocation("NameSearch itemsLabel"));
            if (useResource && this.useRuntimeLocalization) {
                t.setText(getResourceReference("SplitPager_page_size_items"));
            }
            else {
                t.setText(itemsLabelText);
            }
            t.invokeBuilder();
        }
    }

    /**
     * Wires the drop-down menu: an onClick handler and a localized label for each fixed size, a
     * show-all item, and a label for the current size.
     */
    private void buildPageSizeDropDown() {
        Text t = new Text(this.builderCall, this.genContext);
        String method = this.setRowsPerPageMethodName;
        String[] argName = { "Arg1" };
        String[] sizes = { "5", "10", "20", "50", "100" };
        for (int i = 0; i < sizes.length; i++) {
            String args[] = { sizes[i] };

            String loc = "menuShow" + sizes[i];
            // addClickHandler checks the placeholder itself, so a missing item gets neither a
            // handler nor a label.
            addClickHandler(method, args, argName, loc);

            loc = "menuShow" + sizes[i];
            if (!isValidPlaceholderName(loc)) {
                continue;
            }
            t.setPageLocation(buildPageLocation("NameSearch " + loc));
            // Produces code for the resource expression typed as String; the scriptlet passes it
            // to printf with the size as the first argument.
            String fmtCode = this.webApp.generateIndirectReference(
                    getResourceReference("SplitPager_menu_showItems"), "String");
            t.setText("<%= com.valvatia.util.StringUtil.printf(" + fmtCode + ", new Integer(" + sizes[i]
                    + ")) %>");
            t.invokeBuilder();
        }

        String loc = "menuShowAll";
        String maxRows = BSConfig.getProperty("valvatia.SplitPager.MaxRows", "-1");
        addClickHandler(this.setRowsPerPageMethodName, new String[] { maxRows }, new String[] { "Arg1" },
                "menuShowAll");
        if (isValidPlaceholderName(loc)) {
            t.setPageLocation(buildPageLocation("NameSearch " + loc));
            t.setText(getResourceReference("SplitPager_menu_showAllItems"));
            t.invokeBuilder();
        }

        loc = "menuShowCurrentLabel";
        if (isValidPlaceholderName(loc)) {
            t.setPageLocation(buildPageLocation("NameSearch " + loc));
            String fmtCode = this.webApp.generateIndirectReference(
                    getResourceReference("SplitPager_menu_showItems"), "String");
            String fmtAllCode = this.webApp.generateIndirectReference(
                    getResourceReference("SplitPager_menu_showAllItems"), "String");
            // rowsPerPage comes from the scriptlet placed before wrapper. A value of zero or less
            // selects the show-all text, which matches show-all links that map -1 by default.
            t.setText("<%= com.valvatia.util.StringUtil.printf(rowsPerPage > 0 ? " + fmtCode + " : "
                    + fmtAllCode + ", new Integer(rowsPerPage)) %>");
            t.setQuoteText(false);
            t.invokeBuilder();
        }
    }

    /**
     * Previous and next links call the assistant's own paging methods by their variable-qualified
     * names. They render only when the assistant reports a page in that direction; their text
     * comes from builder inputs or resources.
     */
    private void buildPreviousNextLinks() {
        // This overload passes no input mappings.
        makeConditionalLink(this.assistantName + ".previousPage", "previousPage",
                "assistant.hasPreviousPage()");

        Text linkText = new Text(this.builderCall, this.genContext);
        linkText.setPageLocation(buildPageLocation("NameSearch previousLinkText"));
        linkText.setText(getResourceBackedInput(Constants.PreviousLinkText, "SplitPager_previous_link_text"));
        linkText.invokeBuilder();

        makeConditionalLink(this.assistantName + ".nextPage", "nextPage", "assistant.hasNextPage()");

        linkText = new Text(this.builderCall, this.genContext);
        linkText.setPageLocation(buildPageLocation("NameSearch nextLinkText"));
        linkText.setText(getResourceBackedInput(Constants.NextLinkText, "SplitPager_next_link_text"));
        linkText.invokeBuilder();
    }

    /**
     * Builds the jump-to-page control from a format whose {0} to {3} become the text box, the
     * total page count, and the jump_to_page and jump_to_page_of spans. All of it is wrapped in a
     * label that points at the box's runtime ID.
     */
    private void buildGoToPageControl() {
        String format = this.builderInputs.getString(Constants.JumpToPageFormat, null);
        IXml resourceData = (IXml) this.webApp.getVariable(this.resourceVariableName).getValue();
        if (StringUtil.isEmpty(format)) {
            format = resourceData.getText("SplitPager_jump_to_page_format");
        }

        // The ID is computed at request time from a key that includes the assistant name, and the
        // same code goes into both the label's for and the input's id.
        String idCodePattern = "<%= com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"splitPagerBottomPage_{0}\") %>";
        String idCode = StringUtil.printf(idCodePattern, this.assistantName);
        String labelPattern = "<label name=\"jumpToPageControl\" for=\"{0}\">";
        String label = StringUtil.printf(labelPattern, idCode);
        String input = StringUtil.printf(SplitPagerBuilder.JUMP_TO_PAGE_INPUT_HTML, idCode);
        // For example, the format "{2} {0} {3} {1}" yields the jump label span, the text box, the
        // of span, and then the page count.
        String baseHTML = label
                + StringUtil.printf(format, input, SplitPagerBuilder.GET_TOTAL_PAGES_HTML,
                        SplitPagerBuilder.JUMP_TO_PAGE_HTML, SplitPagerBuilder.JUMP_TO_PAGE_OF_HTML)
                + "</label>";

        HTML html = new HTML(this.builderCall, this.genContext);
        html.setPageLocation(buildPageLocation("NameSearch jumpToPageControl"));
        html.setHTML(baseHTML);
        html.setParseMode("fullParse");
        html.setReplaceTargetElement(true);
        html.invokeBuilder();
        // The HTML just inserted adds named elements (jump_to_page, jump_to_page_of, pageCount,
        // splitPagerExplicitPage), so the cached placeholder names are dropped and rebuilt on the
        // next check.
        this.placeholderNames = null;

        if (isValidPlaceholderName("jump_to_page")) {
            Text text = new Text(this.builderCall, this.genContext);
            text.setReplaceContents(true);
            text.setPageLocation(buildPageLocation("NameSearch jump_to_page"));
            if (this.useRuntimeLocalization) {
                text.setText(getResourceReference("SplitPager_jump_to_page"));
            }
            else {
                text.setText(resourceData.getText("SplitPager_jump_to_page"));
            }
            text.invokeBuilder();
        }
        else if (this.runtimeLocalizationEnabled) {
            String message = StringUtil.printf(Messages.getString("PageTabs.5"), "jump_to_page",
                    this.bottomPageName);
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
        }

        HTMLEventAction action = new HTMLEventAction(this.builderCall, this.genContext);
        // Changing the box runs the generated go-to-page method, which reads this box's
        // splitPagerExplicitPage input.
        action.setPageLocation(buildPageLocation(" NameSearch splitPagerExplicitPage"));
        action.setEventName("onchange");
        action.setAction(this.goToPageMethodName);
        if (this.usePartialPageRefresh) {
            action.setPostActionBehavior("RefreshLocation");
            action.setRefreshPageLocation(this.refreshPageLocation);
        }
        action.setRenderOuterPage(true);
        action.invokeBuilder();

        if (isValidPlaceholderName("jump_to_page_of")) {
            Text text = new Text(this.builderCall, this.genContext);
            text.setReplaceContents(true);
            text.setPageLocation(buildPageLocation("NameSearch jump_to_page_of"));
            if (this.useRuntimeLocalization) {
                text.setText(getResourceReference("SplitPager_jump_to_page_of"));
            }
            else {
                text.setText(resourceData.getText("SplitPager_jump_to_page_of"));
            }
            text.invokeBuilder();
        }
        else if (this.runtimeLocalizationEnabled) {
            String message = StringUtil.printf(Messages.getString("PageTabs.5"), "jump_to_page_of",
                    this.bottomPageName);
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, message);
        }

        // onkeypress event for Enter key support
        AttributeSetter as = new AttributeSetter(this.builderCall, this.genContext);
        as.setPageLocation(buildPageLocation(" NameSearch splitPagerExplicitPage"));
        as.setAttributeName("onkeypress");
        // Enter (key code 13) fires the box's onchange handler and returns false to stop the key's
        // default action. Other keys are allowed only if they are control codes below 32 or the
        // digits 0 to 9 (codes 48 to 57).
        as.setAttributeValue("return (function(t, e) { var cc = e.which || e.keyCode; if (cc == 13) { t.onchange(); return false }; return cc < 32 || (cc > 47 && cc < 58); })(this, event || window.event);");
        as.invokeBuilder();
    }

    /**
     * At request time the range text chooses between the bounded and unbounded formats by whether
     * the row count is known, and formats the result for the request locale.
     */
    private void buildRangeText() {
        String rangeFormat = getResourceBackedInput(Constants.RangeTextFormat,
                "PagingButtons_default_range_format");
        if (StringUtil.isEmpty(rangeFormat)) {
            // An empty format becomes the Java literal "", so the generated ternary still has a
            // String on that branch.
            rangeFormat = "\"\"";
        }
        else {
            rangeFormat = this.generateIndirectReference(rangeFormat, "String");
        }
        String unboundedRangeFormat = getResourceBackedInput(Constants.RangeTextFormat,
                "PagingButtons_default_unbounded_range_format");
        if (StringUtil.isEmpty(unboundedRangeFormat)) {
            unboundedRangeFormat = "\"\"";
        }
        else {
            unboundedRangeFormat = this.generateIndirectReference(unboundedRangeFormat, "String");
        }

        Text format = new Text(this.builderCall, this.genContext);
        format.setPageLocation(buildPageLocation("NameSearch range"));
        format
                .setText("<%= assistant.formatRangeTextForLocale(assistant.isRowCountKnown() ? "
                        + rangeFormat + " : " + unboundedRangeFormat
                        + ", request.getLocale()) %>");
        format.invokeBuilder();
    }

    /**
     * Fills the numbered page list: a label, a fixed first link "1", a loop over the window
     * computed by the wrapper scriptlet, the last page, and ellipses controlled by the flags.
     */
    private void buildPageLinks() {
        Text t = new Text(this.builderCall, this.genContext);
        String pageLabel = getResourceBackedInput(Constants.PageListLabel, "SplitPager_page_list_label");
        t.setPageLocation(buildPageLocation("NameSearch pageListLabel"));
        t.setText(pageLabel);
        t.invokeBuilder();

        // replace the existing content of the placeholders
        t.setReplaceContents(true);
        t.setReplaceTargetElement(true);
        t.setPageLocation(buildPageLocation(" NameSearch firstPageLinkText"));
        t.setText("1");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch leadEllipsis InsertBefore"));
        t.setText("<% if (needLeadEllipsis) { %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch leadEllipsis InsertAfter"));
        t.setText("<% } %>");
        t.invokeBuilder();
        // The loop runs from firstPageLink+1 to lastPageLink because page 1 and the last page have
        // their own items. A window of 5 to 10 out of 20 prints 6 to 10 between "1 ..." and "...
        // 20".
        t.setPageLocation(buildPageLocation(" NameSearch pageLinkItem InsertBefore"));
        t
                .setText("<% for (int pageNumber = firstPageLink + 1; pageNumber <= lastPageLink; pageNumber++) { %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch pageLinkText"));
        t.setText("<%= pageNumber %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch pageLinkItem InsertAfter"));
        t.setText("<% } %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch lastPageLinkText"));
        t.setText("<%= assistant.getLastDisplayPage() %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch ellipsis InsertBefore"));
        t.setText("<% if (needTrailEllipsis) { %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch ellipsis InsertAfter"));
        t.setText("<% } %>");
        t.invokeBuilder();
        // The last-page item uses the same trailing flag as the ellipsis, so it appears only when
        // lastPageLink stops short of the final page and does not repeat the loop's last number.
        t.setPageLocation(buildPageLocation(" NameSearch lastPageLinkItem InsertBefore"));
        t.setText("<% if (needTrailEllipsis) { %>");
        t.invokeBuilder();
        t.setPageLocation(buildPageLocation(" NameSearch lastPageLinkItem InsertAfter"));
        t.setText("<% } %>");
        t.invokeBuilder();

        AttributeSetter as = new AttributeSetter(this.builderCall, this.genContext);
        as.setPageLocation(buildPageLocation(" NameSearch pageLinkItem"));
        as.setAttributeName("style");
        // The first numbered item after a leading ellipsis gets border-style:none.
        as
                .setAttributeValue("<%= (needLeadEllipsis && pageNumber == firstPageLink + 1) ? \"border-style:none\" : \"\" %>");
        as.invokeBuilder();

        // All three link kinds post to the specific-page method with splitPagerTopExplicitPage set
        // to a one-based page number. Each drops its anchor when it points at the page already
        // shown.
        makeConditionalLink(this.goToSpecificPageMethodName, new String[] { "1" },
                new String[] { "splitPagerTopExplicitPage" }, "firstPageLink",
                "assistant.getDisplayPage() != 1");
        makeConditionalLink(this.goToSpecificPageMethodName,
                new String[] { "<%= Integer.toString(pageNumber) %>" }, new String[]
                { "splitPagerTopExplicitPage" }, "pageLink",
                "assistant.getDisplayPage() != pageNumber");
        makeConditionalLink(this.goToSpecificPageMethodName,
                new String[] { "<%= Integer.toString(assistant.getLastDisplayPage()) %>" }, new String[]
                { "splitPagerTopExplicitPage" }, "lastPageLink",
                "assistant.getDisplayPage() != assistant.getLastDisplayPage()");
    }

    /**
     * Copies builder inputs into fields. The name defaults to splitPager, while assistantName has
     * no default and stays null when not given.
     */
    private void fetchBuilderInputs() {
        this.name = this.builderInputs.getString(Constants.Name, SplitPagerBuilder.DEFAULT_NAME);
        this.assistantName = this.builderInputs.getString(Constants.AssistantName, null);

        this.useTheme = this.builderInputs.getBoolean(Constants.UseTheme, false);

        this.usePartialPageRefresh = usePartialPageRefresh();

        // Every call here passes false for isIndirect, so these fields get plain values.
        this.styleSheet = getThemableInput(Constants.StyleSheet,
                SplitPagerBuilder.DEFAULT_STYLE_SHEET, false);

        this.topBasePage = getThemableInput(Constants.TopBasePage,
                SplitPagerBuilder.DEFAULT_TOP_BASE, false);

        this.bottomBasePage = getThemableInput(Constants.BottomBasePage,
                SplitPagerBuilder.DEFAULT_BOTTOM_BASE, false);

        this.submitForm = builderInputs.getBoolean("DoFormSubmission", false);
    }

    /**
     * Imports a template under a unique name built from the builder name and the suffix, then
     * marks the page hidden. The returned name is the one buildPageLocation and insertPage refer
     * to.
     */
    private String importPage(String suffix, String url) {
        String pageName = this.webApp.generateUniqueName(this.name + suffix);

        ImportedPage page = new ImportedPage(this.builderCall, this.genContext);
        page.setName(pageName);
        page.setURL(url);
        page.setAbsoluteURLs(true);
        page.invokeBuilder();

        // Hide the imported base page
        this.webApp.getPage(pageName).setHidden(true);

        return pageName;
    }

    /**
     * Places the named page at the given location.
     */
    private void insertPage(Object pageLocation, String pageName) {
        InsertedPage insPg = new InsertedPage(this.builderCall, this.genContext);
        insPg.setPageLocation(pageLocation);
        insPg.setPage(pageName);
        insPg.invokeBuilder();
    }

    /**
     * Returns null when the assistant variable does not exist; otherwise returns the location
     * stored as a property on that variable, which may itself be absent.
     */
    private PageLocation getRawRefreshPageLocation() {
        Variable asstVar = this.webApp.getVariable(getAssistantName());
        if (asstVar == null) {
            return null;
        }

        return (PageLocation) asstVar.getProperty("valvatia.PagingRefreshLocation");
    }

    private void makeConditionalLink(String action, String name, String condition) {
        makeConditionalLink(action, null, null, name, condition);
    }

    /**
     * Adds a link or form-submit action on the named placeholder of both pages, mapping
     * argNames[i] to args[i], so argNames must be at least as long as args. It then makes the
     * anchor conditional.
     */
    private void makeConditionalLink(String action, String[] args, String[] argNames,
            String name, String condition) {
        if (!this.isValidPlaceholderName(name)) {
            return;
        }

        Link l = new Link(this.builderCall, this.genContext);
        if (this.submitForm) {
            l.setActionType("form");
        }
        else {
            l.setActionType("link");
        }
        l.setAction(action);
        l.setPageLocation(buildPageLocation("NameSearch " + name));

        if (args != null) {
            IXml mappings = XmlUtil.create("InputMappings");
            for (int i = 0; i < args.length; i++) {
                IXml mapping = mappings.addChildElement("InputMapping");
                mapping.setText("Name", argNames[i]);
                mapping.setText("Value", args[i]);
            }
            l.setInputMappings(mappings);
        }
        if (this.usePartialPageRefresh) {
            l.setPostActionBehavior("RefreshLocation");
            l.setRefreshPageLocation(this.refreshPageLocation);
        }
        l.setRenderOuterPage(true);
        l.invokeBuilder();

        conditionalizeLink(name, condition);
    }

    /**
     * Works like makeConditionalLink, but attaches an onClick link action to the element instead
     * of wrapping it, and adds no condition.
     */
    private void addClickHandler(String action, String[] args, String[] argNames, String name) {
        if (!this.isValidPlaceholderName(name)) {
            return;
        }

        HTMLEventAction hdlr = new HTMLEventAction(this.builderCall, this.genContext);
        hdlr.setActionType("Link");
        hdlr.setAction(action);
        hdlr.setEventName("onClick");
        hdlr.setPageLocation(buildPageLocation("NameSearch " + name));

        if (args != null) {
            IXml mappings = XmlUtil.create("InputMappings");
            for (int i = 0; i < args.length; i++) {
                IXml mapping = mappings.addChildElement("InputMapping");
                mapping.setText("Name", argNames[i]);
                mapping.setText("Value", args[i]);
            }
            hdlr.setInputMappings(mappings);
        }
        if (this.usePartialPageRefresh) {
            hdlr.setPostActionBehavior("RefreshLocation");
            hdlr.setRefreshPageLocation(this.refreshPageLocation);
        }
        hdlr.setRenderOuterPage(true);
        hdlr.invokeBuilder();
    }

    /**
     * Wraps only the element's own tags, not its contents. Before and inside-bottom open if
     * (condition); inside-top and after close it. The result is <% if (c) { %><a><% } %>text<% if
     * (c) { %></a><% } %>, so the text always shows and the anchor only when c holds.
     */
    private void conditionalizeLink(String name, String condition) {
        Text t = new Text(this.builderCall, this.genContext);
        t.setReplaceContents(true);
        t.setReplaceTargetElement(true);
        t.setText("<% if (" + condition + ") { %>");
        t.setPageLocation(buildPageLocation("NameSearch " + name + " InsertBefore"));
        t.invokeBuilder();
        t.setText("<% if (" + condition + ") { %>");
        t.setPageLocation(buildPageLocation("NameSearch " + name + " InsertInsideBottom"));
        t.invokeBuilder();
        t.setText("<% } %>");
        t.setPageLocation(buildPageLocation("NameSearch " + name + " InsertInsideTop"));
        t.invokeBuilder();
        t.setText("<% } %>");
        t.setPageLocation(buildPageLocation("NameSearch " + name + " InsertAfter"));
        t.invokeBuilder();
    }

    /**
     * Targets the same modifier on both pager pages. For pages named splitPagerTopPage and
     * splitPagerBottomPage, "NameSearch range" gives "Page splitPagerTopPage NameSearch range,
     * Page splitPagerBottomPage NameSearch range".
     */
    private String buildPageLocation(String modifier) {
        return ("Page " + this.topPageName + " " + modifier) + ", "
                + ("Page " + this.bottomPageName + " " + modifier);
    }

    private boolean isValidPlaceholderName(String name) {
        // The name set is built from both pager pages on the first call after it is cleared.
        // Elements added to those pages afterwards are not in it until it is cleared again.
        if (this.placeholderNames == null) {
            this.placeholderNames = new HashSet<String>();
            getPlaceholdersOnPage(this.placeholderNames, this.topPageName);
            getPlaceholdersOnPage(this.placeholderNames, this.bottomPageName);
        }

        return this.placeholderNames.contains(name);
    }

    /**
     * Collects every non-empty name attribute in the page's element tree; duplicate names collapse
     * into one entry in the set.
     */
    private void getPlaceholdersOnPage(Set<String> names, String pageName) {
        Page page = this.webApp.getPage(pageName);
        IXml contents = page.getContents();
        XmlTreeWalker tw = new XmlTreeWalker(contents);

        while (tw.hasNext()) {
            IXml el = tw.getNext();
            String elName = el.getAttribute("name");
            if (!StringUtil.isEmpty(elName)) {
                names.add(elName);
            }
        }
    }

    /**
     * With a theme, the value comes from the theme under SplitPager_ plus the input name, and the
     * builder input is ignored; without one, it comes from the builder input.
     */
    private String getThemableInput(String inputName, String defaultValue, boolean isIndirect) {
        String value = null;
        if (this.useTheme) {
            value = Theme.getString(this.webApp, this.name, THEME_KEY_PREFIX + inputName, null);
        }
        else {
            value = this.builderInputs.getString(inputName, null);
        }

        // Use the default when the value is empty or an unresolved property reference
        if (StringUtil.isEmpty(value) || value.startsWith("${Properties/")) {
            value = defaultValue;
        }

        if (isIndirect) {
            value = this.webApp.generateIndirectReference(value, "String");
        }

        return value;
    }

    /**
     * A non-empty builder input is used as given; otherwise a resource reference expression is
     * returned, not resolved text.
     */
    private String getResourceBackedInput(String inputName, String key) {
        String value = builderInputs.getString(inputName, null);
        if (StringUtil.isEmpty(value)) {
            value = getResourceReference(key);
        }
        return value;
    }

    /**
     * The key SplitPager_next_link_text with variable splitPagerResources gives
     * ${Variables/splitPagerResources/SplitPager_next_link_text}.
     */
    private String getResourceReference(String key) {
        return "${Variables/" + this.resourceVariableName + "/" + key + "}";
    }

    /**
     * Returns the reference expression when runtime localization is used, and otherwise the text
     * already loaded from the bundle.
     */
    private String getResourceData(IXml resourceData, String key) {
        if (useRuntimeLocalization) {
            return getResourceReference(key);
        }
        return resourceData.getText(key);
    }

    @Override
    public Object newInstance() {
        return new SplitPagerBuilder();
    }

    private static final String DEFAULT_NAME = "splitPager";

    private static final String DEFAULT_STYLE_SHEET = "/factory/pages/split_pager_default.css";

    private static final String DEFAULT_TOP_BASE = "/factory/pages/split_pager_default_top_base.html";

    private static final String DEFAULT_BOTTOM_BASE = "/factory/pages/split_pager_default_bottom_base.html";

    /**
     * Prefix for theme keys, used both when reading themed inputs and when registering overrides.
     */
    public static final String THEME_KEY_PREFIX = "SplitPager_";

    /**
     * The inputs whose values can come from a theme.
     */
    public static final String[] themeEnabledInputs = { Constants.StyleSheet,
            Constants.TopBasePage, Constants.BottomBasePage };

    public static final String RESOURCE_BUNDLE_NAME = "com.valvatia.builders.webapp.usertext.messages";

    /**
     * {0} becomes the runtime ID code; the input's name is the request input that the go-to-page
     * method reads.
     */
    private static final String JUMP_TO_PAGE_INPUT_HTML = "<input id=\"{0}\" type=\"text\" value=\"<%= assistant.getDisplayPage() %>\" name=\"splitPagerExplicitPage\" autocomplete=\"off\" />";

    private static final String GET_TOTAL_PAGES_HTML = "<span name=\"pageCount\"><%= assistant.getLastDisplayPage() %></span>";

    private static final String JUMP_TO_PAGE_HTML = "<span name=\"jump_to_page\"></span>";

    private static final String JUMP_TO_PAGE_OF_HTML = "<span name=\"jump_to_page_of\"></span>";

    /**
     * Names of the builder inputs read by this class.
     */
    public interface Constants {
        public static final String Name = "Name";

        public static final String PageLocation = "PageLocation";

        public static final String AssistantName = "AssistantName";

        public static final String UsePartialPageRefresh = "UsePartialPageRefresh";

        public static final String UseTheme = "UseTheme";

        public static final String StyleSheet = "StyleSheet";

        public static final String TopBasePage = "TopBasePage";

        public static final String BottomBasePage = "BottomBasePage";

        public static final String PreviousLinkText = "PreviousLinkText";

        public static final String NextLinkText = "NextLinkText";

        public static final String RangeTextFormat = "RangeTextFormat";

        public static final String PageSizeFormat = "PageSizeFormat";

        public static final String JumpToPageFormat = "JumpToPageFormat";

        public static final String PageListLabel = "PageListLabel";
    }

    private String name;

    private String assistantName;

    private String styleSheet;

    private String topBasePage;

    private String bottomBasePage;

    private boolean useTheme;

    private boolean usePartialPageRefresh;

    private String bottomPageName;

    private String topPageName;

    private String goToPageMethodName;

    private String goToSpecificPageMethodName;

    private String setRowsPerPageMethodName;

    /**
     * Set in handlePostConstruction only when partial page refresh is used.
     */
    private PageLocation refreshPageLocation;

    /**
     * Reflects the resource variable's localization property.
     */
    private boolean runtimeLocalizationEnabled = false;

    /**
     * True only when localization is enabled and generation is not at design time.
     */
    private boolean useRuntimeLocalization = false;

    private boolean submitForm;

    private String resourceVariableName;

    /**
     * Null means the placeholder-name cache has to be rebuilt on the next check.
     */
    private Set<String> placeholderNames;
}
