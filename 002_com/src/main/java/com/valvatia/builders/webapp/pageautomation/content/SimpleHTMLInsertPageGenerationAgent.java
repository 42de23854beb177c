/*
 * Fills generated page wrappers with a fixed HTML fragment. Each build method hands its wrapper to
 * insert, which appends a fresh clone of the fragment and then matches the data elements to the
 * page. The design-time and clean-wrapper flags are read on every insert, so they must be set
 * before a build call to take effect. The container methods continue only when insertion succeeds,
 * letting the children generate their nodes into the wrapper.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Theme;

public class SimpleHTMLInsertPageGenerationAgent implements
		com.valvatia.builders.webapp.pageautomation.content.PageGenerationAgent
{

	/**
	 * Suffix appended to the lower-case tag, for example "table_SpecialWrapper", to name the
	 * template construct used as a clean wrapper.
	 */
	private static final String SPECIAL_WRAPPER = "_SpecialWrapper";

	/**
	 * When null, insert adds nothing and every build method reports false.
	 */
	private IXml contents = null;

	// determines whether we are creating an interface at runtime
	// or by changing the data page at design time.
	private boolean bIsDesignTime = false;
	public boolean isDesignTime() {return bIsDesignTime;}
	public void setIsDesignTime(boolean x) {bIsDesignTime = x;}

	private boolean createCleanWrapper = false;

	public boolean getCreatCleanWrapper() {
		return createCleanWrapper;
	}

	public void setCreateCleanWrapper(boolean b) {
		createCleanWrapper = b;
	}

	public SimpleHTMLInsertPageGenerationAgent(IXml contents) {
		this.contents = contents;
	}

	/**
	 * A TABLE wrapper, in any letter case, is renamed to span, and fixup is passed as true only
	 * for this page-level insert.
	 */
	public boolean buildPageWrapper(DataPageReference dataPageReference, IXml wrapper) {
		// a table wrapper becomes a span
		String tagName = wrapper.getName();
		if (tagName.equalsIgnoreCase("table")) {
			wrapper.setName("span");
		}
		if (isDesignTime()) {
			String ss = Theme.getString(dataPageReference.getWebApp(), (String)null,"DesignViewStyleSheet",null);
			if (ss != null) {
				dataPageReference.getPage().putProperty("DesignViewStyleSheet", ss);
			}
		}
		return insert(wrapper, dataPageReference, true);
	}

	public boolean buildContainerInWrapper(Container container, IXml wrapper) {
		boolean result = insert(wrapper, container, false);
		// Only a successful insert attaches the wrapper to the container and lets the children
		// generate into it; on false the container is left untouched.
		if (result) {
			container.setNode(wrapper);
			container.putBothProperties("BuildUserInterface", Boolean.FALSE);
			container.childrenGenerateNode(wrapper);
		}
		return result;
	}

	public boolean buildContainerContents(Container container, IXml wrapper) {
		boolean result = insert(wrapper, container, false);
		if (result) {
			// make sure the contents are matched up
			AutomationHelper.matchElementsToPage(container);
			container.childrenGenerateNode(wrapper);
		}
		return result;
	}

	public boolean buildLeafInWrapper(Leaf leaf, IXml wrapper) {
		// find the outermost element
		Element cur = leaf;		
		// Climbs to the topmost ancestor so that element matching runs from the root container of
		// the whole tree.
		while (cur.getParent() != null) {
			cur = cur.getParent();
		}
		if (cur instanceof Container) {
			return insert(wrapper, (Container)cur, false); 
		} else {
			// no outermost container, so nothing gets matched to the page
			return insert(wrapper, null, false);
		}
	}

	private boolean insert(IXml wrapper, Container container, boolean bFixup) {
		boolean result = false;
		if (contents != null) {
            if (createCleanWrapper) {
                IXml realTag = wrapper;
                // HTMLWRAPPER placeholders, starting with the wrapper itself, are skipped to reach
                // the real enclosing tag.
                while (realTag != null && realTag.getName().equals("HTMLWRAPPER")) {
                    realTag = realTag.getParentElement();
                }
                if (realTag != null) {
                    String tag = realTag.getName().toLowerCase();
                    // Only table and tr need extra structure so the fragment lands inside a cell:
                    // a table gets tr then td, and a tr gets td.
                    if (tag.equals("table") || tag.equals("tr")) {
                        HTMLTemplate template = container != null ? getTemplate(container) : null;
                        IXml construct = template != null ? template.findConstruct(tag + SPECIAL_WRAPPER, container) : null;
                        if (construct != null) {
                            // The construct is cloned so the template's copy stays intact for
                            // later inserts; the node named CleanContainer inside the clone
                            // becomes the insertion point and is emptied first.
                            construct = construct.cloneElement();
                            wrapper.addChildElement(construct);
                            wrapper = HTMLTemplate.findNamedNode("CleanContainer", construct, construct);
                            wrapper.removeChildren();
                        } else {
                            if (tag.equals("table")) {
                                wrapper = wrapper.addChildElement("tr");
                                wrapper = wrapper.addChildElement("td");
                            } else if (tag.equals("tr")) {
                                wrapper = wrapper.addChildElement("td");
                            }
                        }
                    }
                }
            }


            // A fresh clone on every call lets the same contents be inserted into many wrappers.
            IXml tContents = contents.cloneElement();
			wrapper.addChildElement(tContents);
			result = true;
			if (container != null) {
				// At design time the matched elements also receive SkipDragAndDrop set to true.
				AutomationHelper.PropertySet pSet = new AutomationHelper.PropertySet("SkipDragAndDrop", Boolean.TRUE);
				if (isDesignTime()) {
					AutomationHelper.matchElementsToPage(container, pSet, bFixup);
				} else {
					AutomationHelper.matchElementsToPage(container, bFixup);
				}
			}

		}
		return result;
	}
	
	/**
	 * Reads the template from the HTMLTemplate property; a value of any other type throws
	 * ClassCastException.
	 */
	protected static HTMLTemplate getTemplate(Element element) {
		return (HTMLTemplate)element.getProperty("HTMLTemplate");
	}


}
