package com.valvatia.webapp.structures;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ChildBuilderCall;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Domain object for a page, or for one control on it, that takes part in the design view. When a
 * deferred subscriber is set, node lookup, design-view XML and tagging all go to that subscriber
 * instead of this object.
 */
public class PageDomainObject extends WebAppDomainObject implements GraphicalViewSubscriber {
    private static final String SAVED_DESIGN_VIEW_XML = "SavedDesignViewXML";

    /**
     * The xml for the control represented by the domain object or <code>null</code>
     * if this builder does not represent a control.
     */
    protected IXml control = null;
    /**
     * The xml representing the start of a control set or <code>null</code>
     * if this builder does not represent the start of a set of controls.
     */
    protected IXml controlSetBegin = null;
    /**
     * The xml representing the end of a control set or <code>null</code>
     * if this builder does not represent the end of a set of controls.
     */
    protected IXml controlSetEnd = null;
    /**
     * The real graphical view subscriber for the control represented by this
     * domain object, if known.  This object is a GraphicalViewSubscriber for
     * the member value directly referenced by this domain object.
     */
    private GraphicalViewSubscriber deferredSubscriber = null;

    protected GraphicalViewSubscriber.DesignViewFixer fixer = null;
    protected GraphicalViewSubscriber.DesignViewFixer2 fixer2 = null;

    protected boolean blockDesignView = false;

    public void blockDesignView() {
        this.blockDesignView = true;
    }

    /**
     * Create a PageDomainObject for a page.
     */
    public PageDomainObject(WebApp webApp, Page page) {
        super(webApp, page);
    }

    /**
     * Create a PageDomainObject for a page.
     * @param overrideHiddenStatus passed through to the base class constructor.
     */
    public PageDomainObject(WebApp webApp, Page page, boolean overrideHiddenStatus) {
        super(webApp, page, overrideHiddenStatus);
    }

    /**
     * Create a PageDomainObject for a page.
     */
    public PageDomainObject(WebApp webApp, Page page, IXml control) {
        super(webApp, page);
        this.control = control;
    }

    /**
     * Create a PageDomainObject for a page.
     */
    public PageDomainObject(WebApp webApp, Page page, GraphicalViewSubscriber deferredSubscriber) {
        super(webApp, page);
        this.deferredSubscriber = deferredSubscriber;
    }

    /**
     * @return the node
     */
    public IXml getControl() {
        return control;
    }

    /*****************************************************************************/
    /* GraphicalViewSubscriber Implementation
    /*****************************************************************************/

    /*****************************************************************************/
    /**
     * Get the node that represents this control in the design view.
     * If the control is a placeholder for another subscriber, return
     * the value from that object.
     */
    /*****************************************************************************/
    public IXml getNode() {
        if (deferredSubscriber != null) {
            return deferredSubscriber.getNode();
        }
        return getControl();
    }

    public IXml getWrappingNode() {
        if (deferredSubscriber != null) {
            return deferredSubscriber.getWrappingNode();
        }
        return getControl();
    }


    /*****************************************************************************/
    /**
     * @param control
     */
    /*****************************************************************************/
    public void setControl(IXml control) {
        this.control = control;
    }

    /*****************************************************************************/
    /**
     * @return the start of the control set
     */
    /*****************************************************************************/
    public IXml getControlSetBegin() {
        return controlSetBegin;
    }

    /*****************************************************************************/
    /**
     * @param xml
     */
    /*****************************************************************************/
    public void setControlSetBegin(IXml xml) {
        controlSetBegin = xml;
    }

    /*****************************************************************************/
    /**
     * @return the end of the control set
     */
    /*****************************************************************************/
    public IXml getControlSetEnd() {
        return controlSetEnd;
    }

    /*****************************************************************************/
    /**
     * @param xml
     */
    /*****************************************************************************/
    public void setControlSetEnd(IXml xml) {
        controlSetEnd = xml;
    }

    /*****************************************************************************/
    /**
     * @return the page this domain object represents
     */
    /*****************************************************************************/
    public Page getPage() {
        // webAppObject is the Page given to the constructor.
        return (Page) webAppObject;
    }

    public final GraphicalViewSubscriber getDeferredSubscriber() {
        return deferredSubscriber;
    }

    public final void setDeferredSubscriber(GraphicalViewSubscriber gvs) {
        deferredSubscriber = gvs;
    }

    public IXml getDesignViewXml() {
        if(deferredSubscriber != null) {
            return deferredSubscriber.getDesignViewXml();
        }

        Page page = getPage();
        // A design view saved on the page is returned as is, with no tagging, cleanup or head
        // changes.
        IXml result = (IXml) page.getProperty(SAVED_DESIGN_VIEW_XML);
        if(result != null) return result;
        // Every domain object under the page's container is tagged first, so controls carry their
        // selectors before the contents are walked.
        GenElement ge = getDesignViewContainerGenElement();
        fillInKnownGenElements(ge);
        IXml contents = page.getContents();
        // The copy is taken here, before the walk below changes the contents.
        result = contents.cloneElement();
        XmlTreeWalker tw = new XmlTreeWalker(contents);
        TaggedData next = tw.hasNext() ? (TaggedData) tw.getNext() : null;
        ArrayList deleteNodes = null;
        while(next != null) {
            TaggedData node = next;
            // The next node is fetched before the current one is changed, so the walk still moves
            // forward after attributes, text or tag names are altered.
            next = tw.hasNext() ? (TaggedData) tw.getNext() : null;
            // elements that were added as sample data for development mode
            // (they have no real element behind them) need to be cleaned up
            // in the design view in different ways depending on what type
            // of sample data they are.  We tag each one of these with a
            // property specific to the type of data they are.
            String sample = node.getAttribute("_sampleDataAddedAttr");
            // Only nodes with a non-empty marker are touched. The marker and the design-view
            // attributes are dropped before each kind of sample data is handled.
            if(sample == null || sample.length() == 0) {
                continue;
            }
            node.removeAttribute("_genElement");
            node.removeAttribute("_sampleDataAddedAttr");
            node.removeAttribute("_DragType");
            node.removeAttribute("_DropTypes");
            // Inline Text
            if("_sampleDataAddedAttr".equals(sample)) {
                node.setText(null);
                continue;
            }
            // Add'l Nodes
            if("_sampleDataAddedNode".equals(sample)) {
                if(deleteNodes == null) {
                    deleteNodes = new ArrayList();
                }
                deleteNodes.add(node);
                continue;
            }
            // Saved Inline Text
            if("_sampleDataSavedText".equals(sample)) {
                // Puts back the text that was saved before sample text replaced it, then drops the
                // holding attribute.
                String text = node.getAttribute("_sampleDataSavedText");
                node.setText(text);
                node.removeAttribute("_sampleDataSavedText");
                continue;
            }
            // Saved Attribute `value`
            if("_sampleDataSavedValue".equals(sample)) {
                String value = node.getAttribute("_sampleDataSavedValue");
                node.setAttribute("value", value);
                node.removeAttribute("_sampleDataSavedValue");
                continue;
            }
            // Saved Attribute by name
            if("_sampleDataSavedAttrName".equals(sample)) {
                // The saved attribute name and value are put back as a pair, and both holding
                // attributes are dropped.
                String attrName = node.getAttribute("_sampleDataSavedAttrName");
                String attrValue = node.getAttribute("_sampleDataSavedAttrValue");
                node.setAttribute(attrName, attrValue);
                node.removeAttribute("_sampleDataSavedAttrName");
                node.removeAttribute("_sampleDataSavedAttrValue");
                continue;
            }
            // Saved Tag Name
            if("_sampleDataSavedTag".equals(sample)) {
                String tag = node.getAttribute("_sampleDataSavedTag");
                node.setName(tag);
                node.removeAttribute("_sampleDataSavedTag");
                continue;
            }
        }
        // Removal waits until the walk has ended, so the tree does not lose nodes while the walker
        // is still moving through it.
        if(deleteNodes != null) {
            Iterator iterator = deleteNodes.iterator();
            while(iterator.hasNext()) {
                TaggedData node = (TaggedData) iterator.next();
                node.getParent().removeChild(node);
            }
        }

        // A parse failure is ignored, and the result is returned as it stands.
        try {
            FastHTMLParser.reparseNodeFully(result);
        }
        catch(ParserException deliberatelyIgnorable) {
        }

        if(result != null) {
            IXml head = result.findElement("HTML/HEAD");
            if(head == null) {
                // Try for a <HTML> with no <HEAD>
                IXml html = result.findElement("HTML");
                if(html != null) {
                    head = html.addChildElement("HEAD");
                }
            }
            if(head != null) {
                IXml meta = head.findElement("META");
                // A META without http-equiv counts as absent, so a UTF-8 Content-Type META is
                // still added.
                if(meta != null) {
                    String attr = meta.getAttribute("http-equiv");
                    if(attr == null || attr.length() == 0) {
                        meta = null;
                    }
                }
                if(meta == null) {
                    meta = head.addChildElement("META");
                    meta.setAttribute("http-equiv", "Content-Type");
                    meta.setAttribute("content", "text/html; charset=UTF-8");
                }
                Collection styleSheets = page.getStyleSheets();
                Iterator iterator = styleSheets.iterator();
                while(iterator.hasNext()) {
                    String ss = (String) iterator.next();
                    // Do not attempt to resolve JS include references as stylesheets for the DesignView
                    if(ss != null && ss.indexOf(".js") == -1) {
                        addStyleSheet(head, ss);
                    }
                }
            }
        }
        return result;
    }

    private void addStyleSheet(IXml head, String ss) {
        IXml ssNode = head.addChildElement("LINK");
        ssNode.setAttribute("rel", "STYLESHEET");
        ssNode.setAttribute("type", "text/css");
        ssNode.setAttribute("href", ss);
    }


    /**
     * Walks depth first, tagging a parent before its children. Each element's selector is passed
     * on as the tag.
     */
    private void fillInKnownGenElements(GenElement genElement) {
        Object obj = genElement.getDomainObject();
        if(obj instanceof GraphicalViewSubscriber) {
            GraphicalViewSubscriber gvs = (GraphicalViewSubscriber) obj;
            String tag  = genElement.getSelector();
            gvs.tagNodes(genElement, tag);
        }
        Iterator iter = genElement.getChildElements("*").iterator();
        while(iter.hasNext()) {
            GenElement element = (GenElement) iter.next();
            fillInKnownGenElements(element);
        }
    }

    public GenElement getDesignViewContainerGenElement() {
        if (deferredSubscriber != null) {
            return deferredSubscriber.getDesignViewContainerGenElement();
        }

        Page page = getPage();
        return WebAppUtil.findGenElementFor(page);
    }

    public String getPageType() {
        String result = (String) getPage().getProperty("PageAutomationPageType");
        // A missing or empty page type reads as "None".
        if(result == null || result.length() == 0) {
            result = "None";
        }
        return result;
    }

    /*****************************************************************************/
    /* Tag Nodes
    /*****************************************************************************/

    /*****************************************************************************/
    /**
     * @param genElement
     * @param selector
     *
     * Initialize the nodes.
     */
    /*****************************************************************************/
    public void tagNodes(GenElement genElement, String selector) {
        if(deferredSubscriber != null) {
            deferredSubscriber.tagNodes(genElement,selector);
            return;
        }

        // A blocked design view stops all tagging, but a deferred subscriber is still called
        // above.
        if(blockDesignView) return;

        if(control != null) {
            boolean doStandardFixes = true;
            // The second fixer's answer, when present, replaces the first's. If a parent fixer
            // returns false, the second fixer is not called and the first's answer, or true,
            // stands.
            if(fixer != null) {
                doStandardFixes = fixer.prepareForDesignView(genElement, selector, control);
            }
            if(fixer2 != null) {
                IDesigner designer = (IDesigner) webApp.getProperty("IDesigner");
                if(fixer2 instanceof BaseWebAppControlBuilder) {
                    BuilderCall builderCall = ((BaseWebAppControlBuilder) fixer2).getBuilderCall();
                    if(builderCall instanceof ChildBuilderCall) {
                        // A parent builder that implements ParentDesignViewFixer2 decides whether
                        // this child's fixer runs at all.
                        Object bldrObj = ((ChildBuilderCall) builderCall).getParent().getClassInstance("BuilderClassName");
                        if(bldrObj instanceof ParentDesignViewFixer2) {
                            if(((ParentDesignViewFixer2) bldrObj).parentPrepareForDesignView(
                                    (ChildBuilderCall) builderCall,
                                    genElement,
                                    selector,
                                    control,
                                    designer) == true) {
                                doStandardFixes = fixer2.prepareForDesignView(genElement, selector, control, designer);
                            }
                        } else {
                            doStandardFixes = fixer2.prepareForDesignView(genElement, selector, control, designer);
                        }
                    } else {
                        doStandardFixes = fixer2.prepareForDesignView(genElement, selector, control, designer);
                    }
                } else {
                    doStandardFixes = fixer2.prepareForDesignView(genElement, selector, control, designer);
                }
            }
            if(doStandardFixes) {
               control.setAttribute("_genElement", selector);
            }
            // Marks the control as sample data, unless it is already marked, so the design-view
            // cleanup strips _genElement and the drag attributes from it.
            String key = control.getAttribute("_sampleDataAddedAttr");
            if(key == null || key.length() == 0) {
                control.setAttribute("_sampleDataAddedAttr", "_genElement");
            }
            
            GenElement parent = genElement.getParent();
            // A control on a page gets the special drag type only when its builder differs from
            // the page's.
            if (parent != null && "Page".equals(parent.getType())) {
                // controls on a page placed by a builder other than the
                // page's own get the special drag type
                if (!genElement.getBuilderId().equals(parent.getBuilderId()))
                    control.setAttribute("_DragType", "Special");
            }
        }
    }

    /*****************************************************************************/
    /**
     * @param obj
     *
     * Initialize the DesignView fixer to designate to.  If the fixer
     * object doesn't implement either interface, it will be ignored.
     */
    /*****************************************************************************/
    public void setDesignViewFixer(Object obj) {
        // An object that implements both interfaces fills both fields. One that implements
        // neither, or null, leaves the current fixers unchanged.
        if(obj instanceof DesignViewFixer) {
            this.fixer = (DesignViewFixer) obj;
        }
        if(obj instanceof DesignViewFixer2) {
            this.fixer2 = (DesignViewFixer2) obj;
        }
    }



}
