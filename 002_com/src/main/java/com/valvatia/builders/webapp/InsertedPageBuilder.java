package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.LazyLoad;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.PageImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**This class generates web app elements for inserting one page into another.
 * 
 * The builder has the following inputs:
 * 
 * Page
 * The name of the page to insert into the current page.
 * 
 * ContainActions
 * Whether the inserted page's actions are dispatched within the inserted page.
 * 
 * ReplaceTargetElement
 * Check if you don't wish the target element to be part of the output.
 * 
 * LoadWhenVisible
 * Check if you want the page to be loaded only when it becomes visible in the browser
 */
public class InsertedPageBuilder extends BaseWebAppControlBuilder
    implements IExemplar, GraphicalViewSubscriber.DesignViewFixer2
{
    /**
     * PAGE_BUILDERINPUT is read in two ways: as an indirect expression for the runtime call, and
     * raw for tracking and the design view.
     */
    private static final String PAGE_BUILDERINPUT = "Page"; //$NON-NLS-1$
    private static final String LOAD_WHEN_VISIBLE_BUILDERINPUT = "LoadWhenVisible"; //$NON-NLS-1$

    public static final String INSERTED_INTO_PROPERTY = "valvatia.InsertedInto"; //$NON-NLS-1$
    public static final String INSERTED_PAGES_PROPERTY = "valvatia.InsertedPages"; //$NON-NLS-1$
    /**
     * Together with pageName, contain and POST_CODE, this forms a scriptlet. For example, page
     * expression E with contain off gives "insert(webAppAccess, (String)E, false, true, out);".
     */
    private static final String PRE_CODE = "<% com.valvatia.builders.webapp.methods.InsertedPage.insert(webAppAccess, (String)"; //$NON-NLS-1$
    private static final String POST_CODE = ", true, out); %>"; //$NON-NLS-1$
    
    public static final String DISPATCHER_METHOD_NAME = "_pageDispatcher"; //$NON-NLS-1$
    public static final String DISPATCHER_BODY = "{\n" + //$NON-NLS-1$
                                                 "    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n" + //$NON-NLS-1$
                                                 "}"; //$NON-NLS-1$
    
    protected void handleControl(Page page, IXml element)
    {
        String pageName = getIndirectStringInput(PAGE_BUILDERINPUT, "");
        boolean contain = builderInputs.getBoolean("ContainActions", false); //$NON-NLS-1$
        boolean replaceTarget = builderInputs.getBoolean("ReplaceTargetElement", false); //$NON-NLS-1$

        String code = StringUtil.strcat(PRE_CODE, pageName,
                                        ", ", contain ? "true" : "false", //$NON-NLS-1$ //$NON-NLS-2$
                                        POST_CODE);
        IXml codeNode = XmlUtil.createRawTextElement(code);
        
        // The target is replaced when that is requested, or when its tag does not display child
        // content, since a child scriptlet would not be shown there.
        if (replaceTarget || !tagDisplaysChildContent(element.getName()))
            replaceElement(element, codeNode);
        else
            element.addChildElement(codeNode);

        // Track the inserted page relationship for design view processing
        String rawName = builderInputs.getString(PAGE_BUILDERINPUT, ""); //$NON-NLS-1$
        // Records both directions. The host's InsertedPages gets the inserted name, and the
        // inserted page's InsertedInto gets the host name.
        trackPageRelationship(page.getName(), rawName, INSERTED_PAGES_PROPERTY);
        trackPageRelationship(rawName, page.getName(), INSERTED_INTO_PROPERTY);
        
        // Warn about a page inserted into itself
        if (genContext.isDesignTime() && rawName.equals(page.getName())) {
            String msg = StringUtil.printf(Messages.getString("InsertedPageBuilder.Page___16"), rawName); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    protected void handleConstruction()
    {
        boolean loadWhenVisible = builderInputs.getBoolean(LOAD_WHEN_VISIBLE_BUILDERINPUT, false);
        if (loadWhenVisible)
        {
        	LazyLoad loader = new LazyLoad(builderCall, genContext);
        	// The loader is named Name plus "Loader", or "InsertedPageLoader" when Name is absent.
        	loader.setName(builderInputs.getString("Name", "InsertedPage") + "Loader"); //$NON-NLS-1$ //$NON-NLS-2$
        	loader.initializeBuilderInputs();
        	loader.setPageLocation(pageLocation);
        	loader.invokeBuilder();
        }
        boolean contain = builderInputs.getBoolean("ContainActions", false); //$NON-NLS-1$
        if (!contain)
            return;
        
        // A single hidden dispatcher method per web app, shared by every inserted page that
        // contains its actions.
        if (getWebApp().getMethod(DISPATCHER_METHOD_NAME) == null)
        {
            Method dispatcher = getWebApp().addMethod(DISPATCHER_METHOD_NAME);
            dispatcher.setReturnType("void"); //$NON-NLS-1$
            dispatcher.setBody(DISPATCHER_BODY);
            dispatcher.setHidden(true);
        }
    }
    
    /**
     * Does nothing when pageName1 is not a page. The Set is created on first use and kept in the
     * page property, so duplicates collapse. Any exception is ignored.
     */
    private void trackPageRelationship(String pageName1, String pageName2, String property)
    {
        try
        {
            Page page = webApp.getPage(pageName1);
            if (page == null) return;
            Set pages = (Set)page.getProperty(property);
            if (pages == null)
            {
                pages = new HashSet();
                page.putProperty(property, pages);
            }
            pages.add(pageName2);
        }
        catch (Exception ex)
        {
            // tracking is best effort; failures are ignored
        }
    }

    public Object newInstance() {
        return new InsertedPageBuilder();
    }

    public boolean prepareForDesignView(GenElement genElement, String tag, IXml node,
                                        IDesigner designer)
    {
        String pageName = builderInputs.getString(PAGE_BUILDERINPUT, null);
        // A name containing "${" cannot be resolved at design time, so it is treated as missing.
        if (pageName == null || pageName.indexOf("${") >= 0) pageName = null; //$NON-NLS-1$
        String msg = null;
        if (pageName == null)
        {
            msg = Messages.getString("InsertedPageBuilder.1"); //$NON-NLS-1$
        }
        else
        {
            PageImpl page = (PageImpl)webApp.getPage(pageName);
            if (page != null)
            {
                // Design HTML is not embedded when the page is part of a two-way insertion.
                // Without this check, each page's design view would pull in the other's.
                if (designer != null && !isContainedByModifiedPage(page))
                    msg = designer.getFixedHtml(((GraphicalViewSubscriber)page.getWebAppDomainObject()).
                                                            getDesignViewXml());
                if (msg != null)
                {
                    // Add a border so that we can tell where the page is located and then
                    // parse the returned design HTML into the design view
                    try
                    {
                        IXml div = node.addChildElement("div"); //$NON-NLS-1$
                        // Marks the added div so that it can be told apart from the page's own
                        // content.
                        div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode"); //$NON-NLS-1$ //$NON-NLS-2$
                        div.setAttribute("style", "border-style:dotted;border-width:thin;border-color:rgb(128,0,0);"); //$NON-NLS-1$ //$NON-NLS-2$
                        div.addChildElement(XmlUtil.parseHtml(new StringReader(msg)));
                    }
                    catch (ParserException ex)
                    {
                        // not a big issue, just won't see the HTML in the design view
                    }
                    catch (IOException ex)
                    {
                        // not a big issue, just won't see the HTML in the design view
                    }
                    // Returns true even when parsing failed. In that case only the empty bordered
                    // div remains.
                    return true;
                }
            }
    
            // Reached when the page does not exist or no design HTML was produced.
            msg = StringUtil.printf(Messages.getString("InsertedPageBuilder.2"), pageName); //$NON-NLS-1$
        }
        
        // Shows the message text in place of the inserted page.
        IXml div = node.addChildWithText("div", msg); //$NON-NLS-1$
        div.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode"); //$NON-NLS-1$ //$NON-NLS-2$
        return true;
    }

    /**
     * Checks whether a page that this page is inserted into is also
     * inserted into this page.
     * @param page Page to check
     * @return True if such a page exists.
     */
    private boolean isContainedByModifiedPage(Page page)
    {
        // For example, if A is inserted into B and B into A, this returns true for either page. If
        // either property is unset, it returns false.
        Set parents = (Set)page.getProperty(INSERTED_INTO_PROPERTY);
        Set pages = (Set)page.getProperty(INSERTED_PAGES_PROPERTY);
        
        if (parents == null || pages == null)
            return false;
        
        Iterator i = parents.iterator();
        while (i.hasNext())
        {
            String pageName = (String)i.next();
            if (pages.contains(pageName))
            {
                return true;
            }
        }
        return false;
    }
}
