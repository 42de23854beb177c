package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.PagingBuilderBase;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * Client-side version of the SimplePagerBuilder
 *
 */
public class ClientSimplePagerBuilder extends PagingBuilderBase {
    /**
     * Used when the theme sets no SimpleClientPager_HTMLPage for this builder name.
     */
    public static final String DEFAULT_HTML_URL = "/factory/pages/client_simple_pager_base.html"; //$NON-NLS-1$

    /**
     * Theme property to specify the html page which contains the simple pager.
     */
    public static final String CLIENT_SIMPLE_PAGER_HTMLPAGE = "SimpleClientPager_HTMLPage"; //$NON-NLS-1$

    /**
     * Theme property to specify whether or not to include a button to jump to the first page.
     */
    private static final String SHOW_FIRST_PAGE_CONTROL = "SimpleClientPager_ShowFirstPageControl"; //$NON-NLS-1$

    /**
     * Theme property to specify whether or not to include a button to jump to the last page.
     */
    private static final String SHOW_LAST_PAGE_CONTROL = "SimpleClientPager_ShowLastPageControl"; //$NON-NLS-1$

    /**
     * Theme property to specify the text to include on the button to jump to the first page.
     */
    private static final String FIRST_PAGE_TEXT = "SimpleClientPager_FirstPageText"; //$NON-NLS-1$

    /**
     * Theme property to specify the text to include on the button to jump to the previous page.
     */
    private static final String PREV_PAGE_TEXT = "SimpleClientPager_PrevPageText"; //$NON-NLS-1$

    /**
     * Theme property to specify the text to include on the button to jump to the next page.
     */
    private static final String NEXT_PAGE_TEXT = "SimpleClientPager_NextPageText"; //$NON-NLS-1$

    /**
     * Theme property to specify the text to include on the button to jump to the last page.
     */
    private static final String LAST_PAGE_TEXT = "SimpleClientPager_LastPageText"; //$NON-NLS-1$

    /**
     * Theme property to specify the text to include in the paging range information.
     */
    private static final String RANGE_TEXT = "SimpleClientPager_RangeText"; //$NON-NLS-1$

    /**
     * Indexes into the three parallel paging arrays below. These values must keep the first,
     * previous, next, last order.
     */
    private static final int FIRST = 0;
    private static final int PREV = 1;
    private static final int NEXT = 2;
    private static final int LAST = 3;

    /**
     * Location names must match the named elements in the pager HTML page.
     */
    private static String[] pagingLocations = { "firstbtn", "prevbtn", "nextbtn", "lastbtn" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
    private static String[] pagingMethods = { "firstPage", "previousPage", "nextPage", "lastPage" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
    /**
     * Default labels. handlePostConstruction applies themed labels to a copy of this array, so
     * these defaults stay the fallbacks for every builder call.
     */
    private static String[] pagingLabels = { "&lt;&lt;", "&lt;", "&gt;", "&gt;&gt;" }; //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$

    /*
     * (non-Javadoc)
     * @see com.valvatia.builders.webapp.PagingBuilderBase#handlePostConstruction()
     */
    protected void handlePostConstruction() {
        String name = builderInputs.getString("Name", "ClientSimplePager");//$NON-NLS-1$ //$NON-NLS-2$

        // Generate the page name:
        String pageName = webApp.generateUniqueName(name + "Page"); //$NON-NLS-1$
        String assistant = getAssistantName();

        // Registered before any Theme lookup below, so design time sees every property this
        // builder reads.
        addDesignTimeThemeOverrideProperties(name);

        String pageURL = Theme.getString(webApp, name, CLIENT_SIMPLE_PAGER_HTMLPAGE, DEFAULT_HTML_URL);

        // import page
        ImportedPage page = new ImportedPage(builderCall, genContext);
        page.setName(pageName);
        page.setURL(pageURL);
        page.setAbsoluteURLs(builderInputs.getBoolean("AbsoluteURLs", true));
        page.invokeBuilder();
        Page pg = webApp.getPage(pageName);
        // The imported page is only shown through the InsertedPage below, never on its own.
        pg.setHidden(true);

        // mark the dojo scripts as already added for the pager page
        pg.putProperty("dojo.scripts.added", "true"); //$NON-NLS-1$ //$NON-NLS-2$

        // add imported page to page
        InsertedPage insPg = new InsertedPage(builderCall, genContext);
        // The pager page is placed at the builder's page location on the target page.
        insPg.setPageLocation(pageLocation);
        insPg.setPage(pageName);
        insPg.invokeBuilder();

        // create a location base for later builder calls
        String locBase = "Page " + pageName + " NameSearch "; //$NON-NLS-1$ //$NON-NLS-2$
        // For page name P, locBase targets "Page P NameSearch prevbtn" and so on. One Button is
        // reused; each invokeBuilder uses the settings current at that moment.
        Button btn = new Button(builderCall, genContext);
        btn.setActionType("link"); //$NON-NLS-1$
        btn.setIsModelAction(true);
        btn.setRenderOuterPage(false);

        // buttons
        String[] pagingLabels = ClientSimplePagerBuilder.pagingLabels.clone();
        pagingLabels[FIRST] = Theme.getString(webApp, name, FIRST_PAGE_TEXT, pagingLabels[FIRST]);
        pagingLabels[PREV] = Theme.getString(webApp, name, PREV_PAGE_TEXT, pagingLabels[PREV]);
        pagingLabels[NEXT] = Theme.getString(webApp, name, NEXT_PAGE_TEXT, pagingLabels[NEXT]);
        pagingLabels[LAST] = Theme.getString(webApp, name, LAST_PAGE_TEXT, pagingLabels[LAST]);

        // A button hidden by the theme gets no Button call. Its server method is still generated
        // in handlePage.
        for (int x = 0; x < pagingMethods.length; x++) {
            // the theme may hide the "First Page" and/or "Last Page" buttons
            if (x == FIRST && !Theme.getBoolean(webApp, name, SHOW_FIRST_PAGE_CONTROL, true))
                continue;
            if (x == LAST && !Theme.getBoolean(webApp, name, SHOW_LAST_PAGE_CONTROL, true))
                continue;
            btn.setPageLocation(locBase + pagingLocations[x]);
            // The action name must match the method names generated in handlePage, i.e. assistant
            // + "_" + method.
            btn.setAction(assistant + "_" + pagingMethods[x]); //$NON-NLS-1$
            btn.setLabel(pagingLabels[x]);
            btn.invokeBuilder();
        } //for

        Text txt = new Text(builderCall, genContext);
        txt.setPageLocation(locBase + "pageinfo"); //$NON-NLS-1$
        String rangeText = Messages.getString("ClientSimplePagerBuilder.PageRangeText"); //$NON-NLS-1$
        rangeText = Theme.getString(webApp, name, RANGE_TEXT, rangeText);
        // For assistant "A", {page} becomes
        // ${Variables/AClientPagingMetadata/Metadata/DisplayPage} and {page_count} becomes the
        // LastDisplayPage path.
        rangeText = StringUtil.replace(rangeText, "{page}", "${Variables/" + assistant + "ClientPagingMetadata/Metadata/DisplayPage}");  //$NON-NLS-1$
        rangeText = StringUtil.replace(rangeText, "{page_count}", "${Variables/" + assistant +  "ClientPagingMetadata/Metadata/LastDisplayPage}");  //$NON-NLS-1$ //$NON-NLS-2$
        txt.setText(rangeText);
        txt.invokeBuilder();

        AttributeSetter as = new AttributeSetter(builderCall, genContext);
        // The value is fixed and the attribute name is chosen on the client. Each button gets
        // enabled="true" or disabled="true" depending on a string compare against "true".
        as.setAttributeValue("true");

        // First and previous both follow HasPreviousPage; next and last follow HasNextPage.
        as.setPageLocation(locBase + "firstbtn"); //$NON-NLS-1$
        as.setAttributeName(ClientReferenceGenerator
                .wrapOutputReference("this.getVariable('" + assistant + "ClientPagingMetadata.Metadata.HasPreviousPage') == \"true\" ? \"enabled\" : \"disabled\"")); //$NON-NLS-2$
        as.invokeBuilder();

        as.setPageLocation(locBase + "prevbtn"); //$NON-NLS-1$
        as.setAttributeName(ClientReferenceGenerator
                .wrapOutputReference("this.getVariable('" + assistant + "ClientPagingMetadata.Metadata.HasPreviousPage') == \"true\" ? \"enabled\" : \"disabled\"")); //$NON-NLS-2$
        as.invokeBuilder();

        as.setPageLocation(locBase + "nextbtn"); //$NON-NLS-1$
        as.setAttributeName(ClientReferenceGenerator
            .wrapOutputReference("this.getVariable('" + assistant + "ClientPagingMetadata.Metadata.HasNextPage') == \"true\" ? \"enabled\" : \"disabled\""));  //$NON-NLS-2$
        as.invokeBuilder();

        as.setPageLocation(locBase + "lastbtn");  //$NON-NLS-1$
        as.setAttributeName(ClientReferenceGenerator
            .wrapOutputReference("this.getVariable('" + assistant + "ClientPagingMetadata.Metadata.HasNextPage') == \"true\" ? \"enabled\" : \"disabled\"")); //$NON-NLS-2$
        as.invokeBuilder();
    }

    /**
     * Registers the theme override properties of this builder at design time, both globally and for the given builder name.
     *
     * @param name The name of the builder.
     */
    private void addDesignTimeThemeOverrideProperties(String name) {
        // Properties are registered only at design time. A null name registers the global
        // override, and name registers the per-builder one.
        if (genContext.isDesignTime()) {
            Theme.addThemeOverride(webApp, null, CLIENT_SIMPLE_PAGER_HTMLPAGE);
            Theme.addThemeOverride(webApp, null, SHOW_FIRST_PAGE_CONTROL);
            Theme.addThemeOverride(webApp, null, SHOW_LAST_PAGE_CONTROL);
            Theme.addThemeOverride(webApp, null, FIRST_PAGE_TEXT);
            Theme.addThemeOverride(webApp, null, PREV_PAGE_TEXT);
            Theme.addThemeOverride(webApp, null, NEXT_PAGE_TEXT);
            Theme.addThemeOverride(webApp, null, LAST_PAGE_TEXT);
            Theme.addThemeOverride(webApp, null, RANGE_TEXT);

            Theme.addThemeOverride(webApp, name, CLIENT_SIMPLE_PAGER_HTMLPAGE);
            Theme.addThemeOverride(webApp, name, SHOW_FIRST_PAGE_CONTROL);
            Theme.addThemeOverride(webApp, name, SHOW_LAST_PAGE_CONTROL);
            Theme.addThemeOverride(webApp, name, FIRST_PAGE_TEXT);
            Theme.addThemeOverride(webApp, name, PREV_PAGE_TEXT);
            Theme.addThemeOverride(webApp, name, NEXT_PAGE_TEXT);
            Theme.addThemeOverride(webApp, name, LAST_PAGE_TEXT);
            Theme.addThemeOverride(webApp, name, RANGE_TEXT);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.valvatia.builders.webapp.PagingBuilderBase#handlePage(com.valvatia.webapp.Page)
     */
    @Override
    protected void handlePage(Page page) {
        // Adds one method per paging action, even for buttons the theme hides. Each calls the
        // assistant method of the same name, then resetCurrentPage with this page's name.
        super.handlePage(page);
        String assistant = getAssistantName();
        for (int x = 0; x < pagingMethods.length; x++) {
            Method method = webApp.addMethod(assistant + "_" + pagingMethods[x]); //$NON-NLS-1$
            method.addLine("{"); //$NON-NLS-1$
            method.addLine("    webAppAccess.callMethod(\"" + assistant + "." + pagingMethods[x] + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
            method.addLine("    webAppAccess.resetCurrentPage(\"" + page.getName() + "\");"); //$NON-NLS-1$ //$NON-NLS-2$
            method.addLine("}"); //$NON-NLS-1$
        }
    }
}
