/*
 * Restructures how a generated page's data is displayed. It first splits the page reference's
 * display tree from its data tree. It then rebuilds the display tree from an ordered LayoutInfo
 * list of group starts, group ends and elements. doBuilderCall reads the fields that gatherInputs
 * fills, then runs constructPages, buildLayouts and addPageLocations in that order. constructPages
 * either restructures the source page in place or builds two to nine pages from PageInfo,
 * redirects the source page to them and adds previous/next navigation. Page-location inserts are
 * registered as an action that runs after the page reference generates its nodes.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.pageautomation.api.DisplayManager;
import com.valvatia.builders.webapp.pageautomation.api.PageAutomationDisplayManager;
import com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContainerAlias;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.LeafAlias;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class PageAutomationDisplayManagerBuilder extends
	PageAutomationBuilderBase implements PageAutomationBuilder {

	/**
	 * Message for when PageInfo lists fewer pages than pagesProduced; buildMultiplePages both
	 * reports it and throws it.
	 */
	private static final String PAGEINFO_ERR = Res
			.getString("PageAutomationDisplayManagerBuilder.0"); //$NON-NLS-1$
	// the name of the builder
	protected String name;

	// other helpful fields
	protected WebApp webApp;

	/**
	 * Kept within 1..9 by gatherInputs; 1 restructures the source page in place, larger values
	 * build that many pages from PageInfo.
	 */
	protected int pagesProduced = 1;

	/**
	 * Set to null by gatherInputs when PageName matches no page, which makes doBuilderCall stop
	 * before changing anything.
	 */
	protected Page sourcePage;

	/**
	 * First page data container of the source page; its properties are copied onto every display
	 * container this builder adds to a page.
	 */
	protected Container sourceDPRef;

	/**
	 * Reference whose child lists are split; displayManagerAlreadyOperated compares the identity
	 * of its two lists to detect an earlier run.
	 */
	protected PageReference sourcePageRef;

	/**
	 * One child element per produced page, each with optional Name, Title and URL, read in
	 * document order.
	 */
	protected IXml pageInfo;

	/**
	 * Named page element that each added display container is attached to.
	 */
	protected String createTagsLocation;

	protected String titleLocation;

	/**
	 * Compared case-insensitively against None, Tabs and Buttons; any other value produces links.
	 */
	protected String navTool;

	/**
	 * Text shown by the Prev leaf, set as its data source override; nextText does the same for
	 * Next.
	 */
	protected String prevText;

	protected String nextText;

	/**
	 * When null, no navigation is added even if navTool is not None.
	 */
	protected String navToolLocation;

	protected HTMLTemplate navigationToolHTMLTemplate;

	/**
	 * Fallback URL for PageInfo entries without one; when it is empty too, the page is built by
	 * cloning the source page's contents.
	 */
	protected String baseURL;

	/**
	 * Ordered layout entries; when null, doBuilderCall returns without doing anything.
	 */
	protected IXml layoutInfo;

	/**
	 * Passed, together with the next two flags, to every ImportedPage created for a page with a
	 * URL.
	 */
	protected boolean absoluteURLs;

	protected boolean preserveAppContext;

	protected boolean addBaseTag;

	/**
	 * Handed with newLeafs and newLayoutGrids to pHelper.setSources, which supplies the element
	 * map buildLayouts looks names up in.
	 */
	protected String newGroups;

	protected String newLeafs;

	protected IXml newLayoutGrids;

	/**
	 * All, First or Last, compared case-insensitively; any other value adds no redirect.
	 */
	protected String deferTo;

	protected boolean expandRepeatedContainers = false;
    
    /**
     * Entries with Existing, NewName and Relative texts, turned into page-location inserts after
     * node generation.
     */
    protected IXml pageLocationLayoutInfo;

	/**
	 * Names of the pages in play; buildLayouts treats an unmapped group entry with one of these
	 * names as a switch to that page.
	 */
	protected List pageNames = new ArrayList();

	/**
	 * Set on each page built by buildMultiplePages with the builder name as value; the All
	 * redirect selects pages by it.
	 */
	public static final String PADM_PAGETAG = "CreatedByPageAutomationDisplayManager"; //$NON-NLS-1$

	PADM_BuilderHelper pHelper = new PADM_BuilderHelper();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase#doBuilderCall(com.valvatia.generation.GenContext,
	 *      com.valvatia.builders.webapp.pageautomation.AutomationHelper,
	 *      com.valvatia.generation.BuilderCall,
	 *      com.valvatia.generation.BuilderInputs)
	 */
	public void doBuilderCall(GenContext genContext,
			AutomationHelper helper, BuilderCall builderCall,
			BuilderInputs builderInputs) {
		// The checks below read fields set by gatherInputs, which nulls sourcePage and
		// sourcePageRef when the page or its data container is missing.
		super.doBuilderCall(genContext, helper, builderCall, builderInputs);
		// error trapping
		if (sourcePage == null || layoutInfo == null || sourcePageRef == null) {
			return;
		}

		// A second display manager on an already split page would split the tree again, so it only
		// warns.
		if (displayManagerAlreadyOperated()) {
			BuilderDef builderDef = builderCall.getBuilderDef();
			String bDefName = builderDef.getName();

			String format = Res
					.getString("PageAutomationDisplayManagerBuilder.1"); //$NON-NLS-1$
			String msg = StringUtil.printf(format, bDefName);
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			return;
		}

		// constructPages must come first: it adds the page data container named name and fills
		// pageNames, and buildLayouts looks up both.
		constructPages();
		buildLayouts();
        addPageLocations();
	}

	private boolean displayManagerAlreadyOperated() {
		// find out if the data tree and the display tree were really split
		List dataChildren = sourcePageRef.getDataChildren();
		List children = sourcePageRef.getChildren();

		// if they are not the same list, Display manager has already been run
		if (children != dataChildren) {
			return true;
        }

		// also must prevent this on repeated forms
		if (children.size() > 0) {
			Container child = (Container) children.get(0);
			dataChildren = child.getDataChildren();
			children = child.getChildren();

			// if they are not the same list, Display manager has already been
			// run
			if (children != dataChildren) {
				return true;
            }
		}
		return false;
	}
    
    private void addPageLocations() {
        if (pageLocationLayoutInfo == null || sourcePageRef == null)
            return;
        // The inserts run as a post-node-generation action of the page reference rather than
        // during this call.
        sourcePageRef.addPostNodeGenerationAction(new PageReference.PostNodeGenerationAction()
        {
            public void doAction()
            {
                for (IXml node = pageLocationLayoutInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
                {
                    String existingElement = node.getText("Existing"); //$NON-NLS-1$
                    String newName = node.getText("NewName"); //$NON-NLS-1$
                    String relative = node.getText("Relative"); //$NON-NLS-1$
                    // Entries lacking any of the three texts are skipped without a message.
                    if (existingElement == null || newName == null || relative == null
                            || existingElement.length() == 0 || newName.length() == 0 || relative.length() == 0)
                        continue;
                    
                    String pageName = sourcePage.getName();
                    // Each entry builds a location on the source page that searches for the
                    // element named Existing and inserts NewName at the Relative position.
                    PageLocation pl = PageLocationConstructor.createPageLocation(webApp, pageName);
                    pl = PageLocationConstructor.addSearch(pl, "NameSearch", existingElement); //$NON-NLS-1$
                    pl = PageLocationConstructor.addInsert(pl, relative, newName);
                    pl.getLocations(); // force set to properties
                }
            }
        });
    }

	protected void buildLayouts() {
		// pHelper must be configured before the loop reads its element map.
		pHelper.setExpandRepeatedContainers(expandRepeatedContainers);
		pHelper.setSources(sourcePageRef, newGroups, newLeafs, newLayoutGrids,
				true);

		// Open groups on the current page; when it is empty, entries go straight into the page's
		// data container named name.
		Stack containerStack = new Stack();
		Page currentPage = sourcePage;
		Container currentParent = (Container) currentPage
				.findPageDataContainer(name);

		// now move through the set of things to add.
		for (IXml entry = layoutInfo.getFirstChildElement(); entry != null; entry = entry
				.getNextSiblingElement()) {
			// Names are trimmed before the prefix tests; END entries skip the map lookup because
			// they only close a group.
			String entryName = entry.getText("Name").trim(); //$NON-NLS-1$
			Object mapsTo = null;
			if (!entryName
					.startsWith(PageAutomationDisplayManagerBuilder.Inputs.END_PREFIX)) {
				mapsTo = pHelper.getElementMap().get(entryName);
			}

			// Any Status other than Hide counts as shown here; for mapped elements Do Not Change
			// may still turn this into hidden below.
			String hideShow = entry.getText("Status"); //$NON-NLS-1$
			boolean hide = "Hide" //$NON-NLS-1$
					.equalsIgnoreCase(hideShow);

			// For mapped elements, Status also drives the display mode: Do Not Change keeps the
			// mode and hides when it is 0, Hide sets 0, Show sets 1.
			if (mapsTo instanceof Element) {
				Element element = (Element) mapsTo;
				if ("Do Not Change" //$NON-NLS-1$
						.equalsIgnoreCase(hideShow)) {
					hide = (element.getDisplayMode() == 0);
				} else if ("Hide" //$NON-NLS-1$
						.equalsIgnoreCase(hideShow)) {
					element.setDisplayMode(0);
				} else if ("Show" //$NON-NLS-1$
						.equalsIgnoreCase(hideShow)) {
					element.setDisplayMode(1);
				}
				setLabel(entry, element);
			}

			if (entryName
					.startsWith(PageAutomationDisplayManagerBuilder.Inputs.GROUP_PREFIX)) {
				entryName = PADM_BuilderHelper.removeTag(entryName);
				if (hide) {
					// A hidden group skips everything up to its END entry. The loop step then
					// moves past that END entry, so nothing was pushed and nothing needs popping.
					// Without an END entry the rest of the list is dropped.
					entry = skipElementAndChildren(entry, entryName);
					if (entry == null) {
						break;
					}
				} else if (mapsTo == null) {
					if (pageNames.contains(entryName)) {
						// Switching pages is only allowed with no group open; inside a group it is
						// reported as an error and the page stays the same.
						if (containerStack.isEmpty() == false) {
							builderCall
									.addMessage(
											BuilderCall.SEVERITY_ERROR,
											Res
													.getString("PageAutomationDisplayManagerBuilder.8")); //$NON-NLS-1$
						} else {
							currentPage = webApp.getPage(entryName);
							currentParent = (Container) currentPage
									.findPageDataContainer(name);
						}
					} else {
						String msg = StringUtil
								.printf(
										Res
												.getString("PageAutomationDisplayManagerBuilder.9"), entryName); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}
				} else {
					// this is a new group
					currentParent = buildContainerAlias(containerStack,
							currentParent, entryName, mapsTo);
					setLabel(entry, currentParent);
					String type = entry.getText("Type"); //$NON-NLS-1$
					// Only a Type that is non-empty and not Normal is stored, both as the
					// LayoutGrid property and as the container type.
					if (type != null && type.length() != 0
							&& !type.equalsIgnoreCase("Normal")) { //$NON-NLS-1$
						currentParent.putLocalProperty(
								"LayoutGrid", type); //$NON-NLS-1$
						currentParent.setType(type);
					}
				}
			} else if (entryName
					.startsWith(PageAutomationDisplayManagerBuilder.Inputs.END_PREFIX)) {
				String endName = PADM_BuilderHelper.removeTag(entryName);
				// With no group open, an END must name the current page; it returns to the source
				// page and its container.
				if (containerStack.isEmpty() == true) {
					if (currentPage.getName().equals(endName)) {
						currentPage = sourcePage;
						currentParent = (Container) currentPage
								.findPageDataContainer(name);
					} else {
						String msg = StringUtil
								.printf(
										Res
												.getString("PageAutomationDisplayManagerBuilder.10"), entryName); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}
				} else {
					// An END must close the innermost group by name; on a mismatch the error is
					// reported and the group stays open.
					if (currentParent.getName().equals(endName)) {
						containerStack.pop();
						// After the last group is popped, the parent falls back to the current
						// page's own container.
						if (containerStack.isEmpty()) {
							currentParent = (Container) currentPage
									.findPageDataContainer(name);
						} else {
							currentParent = (Container) containerStack.peek();
						}
					} else {
						String msg = StringUtil
								.printf(
										Res
												.getString("PageAutomationDisplayManagerBuilder.11"), entryName); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}
				}
			} else {
				// When the full name has no mapping, entries carrying REPEATED_ELEMENT_SUFFIX are
				// looked up again under the stripped name.
				if (mapsTo == null
						&& entryName
								.endsWith(PageAutomationDisplayManagerBuilder.Inputs.REPEATED_ELEMENT_SUFFIX)) {
					entryName = PADM_BuilderHelper.removeTag(entryName);
					mapsTo = pHelper.getElementMap().get(entryName);
				}
				// Hidden elements are not added to the display tree at all.
				if (!hide) {
					// now do something with mapsTo
					if (mapsTo == null) {
						String msg = StringUtil
								.printf(
										Res
												.getString("PageAutomationDisplayManagerBuilder.12"), entryName); //$NON-NLS-1$
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					} else if (mapsTo instanceof String) {
						Leaf leaf = DataPageTableBuilder.createAddedColumn(
								currentParent, mapsTo.toString(), builderCall);
						currentParent.addChild(leaf);
						setLabel(entry, leaf);
					} else if (mapsTo instanceof Container) {
						Container container = (Container) mapsTo;
						setLabel(entry, container);
						makeAlias(container, currentParent);
					} else {
						Leaf leaf = (Leaf) mapsTo;
						setLabel(entry, leaf);
						makeLeafAlias(leaf, currentParent);
					}
				}
			}
		}
	}

	/**
	 * An absent or empty Label is passed on as null; only the literal [Do Not Change], in any
	 * case, leaves the element's label as it was.
	 */
	private void setLabel(IXml entry, Element element) {
		String label = entry.getText("Label"); //$NON-NLS-1$
		if (label == null || label.length() == 0) {
			label = null;
		}
		if (!"[Do Not Change]".equalsIgnoreCase(label)) { //$NON-NLS-1$
			element.setLabel(label);
		}
	}

	/**
	 * Walks forward through the siblings until one whose trimmed Name equals the group's end tag,
	 * returning that entry, or null when the list runs out.
	 */
	private IXml skipElementAndChildren(IXml entry, String entryName) {
		// we need to skip to the end tag
		String endTag = PADM_BuilderHelper.getEndTag(entryName);
		while (entry != null) {
			entry = entry.getNextSiblingElement();
			if (entry == null) {
				break;
			}

			String eName = entry.getText("Name").trim(); //$NON-NLS-1$
			if (endTag.equals(eName)) {
				break;
			}
		}
		return entry;
	}

	private Container buildContainerAlias(Stack containerStack,
			Container currentParent, String entryName, Object mapsTo) {
		// Any mapping other than Container or String leaves the parent unchanged and pushes
		// nothing.
		if (mapsTo instanceof Container) {
			Container container = (Container) mapsTo;
			Container alias = new ContainerAlias(container, builderCall,
					currentParent);
			currentParent.addChild(alias);
			currentParent = alias;
			containerStack.push(currentParent);
		} else if (mapsTo instanceof String) {
			// A String mapping gets a plain container named after the entry, made data-transparent
			// so it only groups the display.
			Container tC = new Container(helper.getWebApp(), builderCall,
					currentParent, entryName, null, null);
			currentParent.addChild(tC);
			setupDataTransparency(tC);
			currentParent = tC;
			containerStack.push(currentParent);
		}
		return currentParent;
	}

	/**
	 * Mirrors the subtree depth first: each Container child gets its own alias under the new
	 * alias, and every other child is aliased as a leaf.
	 */
	private Container makeAlias(Container container, Container parent) {
		Container result = new ContainerAlias(container, builderCall, parent);
		parent.addChild(result);

		Iterator iter = container.getChildren().iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			if (element instanceof Container) {
				makeAlias((Container) element, result);
			} else {
				makeLeafAlias(element, result);
			}
		}
		return result;
	}

	private Leaf makeLeafAlias(Element theLeaf, Container parent) {
		// The cast requires every non-container child to be a Leaf.
		Leaf leaf = new LeafAlias((Leaf) theLeaf, builderCall, parent);
		parent.addChild(leaf);
		// The alias is prepared against the page it belongs to, which can differ from the original
		// leaf's page after a page switch.
		DataPageTableBuilder.prepareGeneratedLeaf(leaf, leaf.getPage(), false);
		return leaf;
	}

	/**
	 * Sets up the necessary properties to make a container that seems to be
	 * invisible to the data engine
	 * 
	 * @param container
	 *            the container to do the setup on
	 */
	public static void setupDataTransparency(Container container) {
		container.setDataSourceExtension(null);
		container.putLocalProperty(
				"IsPostGeneratedElement", Boolean.TRUE); //$NON-NLS-1$
		container.putLocalProperty(
				"IsDataTranparentContainer", //$NON-NLS-1$
				Boolean.TRUE);
	}

	/**
	 * Builds the page or pages that are needed for this builder
	 */
	protected void constructPages() {
		// Single page: the source page is restructured in place.
		if (pagesProduced == 1) {
			Page[] pages = new Page[1];
			pages[0] = sourcePage;
			pageNames.add(sourcePage.getName());
			// The existing child list stays as the display tree and is emptied; its former
			// contents move to a new list that becomes the data tree.
			List displayTree = sourcePageRef.getChildren();
			List dataTree = new ArrayList();
			dataTree.addAll(displayTree);
			displayTree.clear();
			sourcePageRef.setDataChildren(dataTree);

			// now add a tag in pageinfo
			PageDataContainer dpRef = sourcePage.addPageDataContainer(name);
			// The new display container takes the source container's properties and is attached at
			// the CreateTagsLocation element.
			sourceDPRef.copyPropertiesTo((Container) dpRef);

			IXml node = AutomationHelper.findNamedElementOnPage(
					sourcePage, createTagsLocation);
			dpRef.setNode(node);
		} else {
			Page[] pages = new Page[pagesProduced];
			buildMultiplePages(pages);

			// if we are building multiple pages we have to redirect
			// the source page.
			sourcePage.putProperty("RedirectToPage", //$NON-NLS-1$
					pages[0].getName());

			addPageLocationRedirect(pages);
			addNavigation(pages);
		}
	}

	private void buildMultiplePages(Page[] pages) {
		int pageNo = 0;
		IXml node;

		// At most pagesProduced PageInfo entries are read; pageNo ends as the number actually
		// read.
		for (node = pageInfo.getFirstChildElement(); node != null
				&& pageNo < pagesProduced; node = node.getNextSiblingElement(), pageNo++) {

			String pageName = node.getText("Name"); //$NON-NLS-1$
			String title = node.getText("Title"); //$NON-NLS-1$
			String url = node.getText("URL"); //$NON-NLS-1$

			// do some defaulting.
			if (url == null || url.length() == 0) {
				url = baseURL;
			}

			if (pageName == null || pageName.length() == 0) {
				// An unnamed entry gets name plus its 1-based position; for example, with name
				// Wizard the third entry becomes Wizard3.
				pageName = name + (pageNo + 1);
			}
			pageNames.add(pageName);

			// What page to use
			Page page;

			// Is this a new page?
			if (url != null && url.length() != 0) {
				ImportedPage impPage = new ImportedPage(builderCall, genContext);
				impPage.setURL(url);
				impPage.setName(pageName);
				impPage.setAbsoluteURLs(absoluteURLs);
				impPage.setPreserveAppContext(preserveAppContext);
				impPage.setAddBaseTag(addBaseTag);

				impPage.invokeBuilder();
				page = webApp.getPage(pageName);
			} else {
				page = webApp.addPage(pageName);
				IXml contents = sourcePage.getContents();
				contents = contents.cloneElement();
				page.addContents(contents);
			}

			// Have the right page -- finish setting up.
			PageDataContainer pdc = page.addPageDataContainer(name);
			sourceDPRef.copyPropertiesTo((Container) pdc);
			// The PageInfo Title serves as both the long and the short label of the page's display
			// container.
			pdc.setLabel(title);
			pdc.setShortLabel(title);

			// now grab the right node.
			IXml ctNode = AutomationHelper
					.findNamedElementOnPage(page,
							createTagsLocation);
			pdc.setNode(ctNode);
			pages[pageNo] = page;

			// This is very important for getting the right page and generating
			// the right names of variables (i.e. with the page name suffix)
			page.putProperty(PADM_PAGETAG, name);
			PageReference ref = AutomationHelper.getPageReference(page);
			// Each produced page's reference is marked as a partial implementation of the source
			// page and gets the source reference's data children.
			ref.putLocalProperty(
					"PartialImplementationOf", //$NON-NLS-1$
					sourcePage.getName());
			ref.setDataChildren(sourcePageRef.getDataChildren());
		}

		// check to make sure we got what we wanted.
		if (pagesProduced != pageNo) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, PAGEINFO_ERR);
			throw new RuntimeException(PAGEINFO_ERR);
		}
	}

	private void addPageLocationRedirect(Page[] pages) {
		if (deferTo.equalsIgnoreCase("All")) { //$NON-NLS-1$
			// All: selects, through a PagesWhere expression, the pages whose PADM_PAGETAG property
			// equals name, which is every page tagged by buildMultiplePages.
			String plStr = StringUtil.strcat("PagesWhere", " (", //$NON-NLS-1$ //$NON-NLS-2$
					PADM_PAGETAG, "=", name, ")"); //$NON-NLS-1$ //$NON-NLS-2$
			sourcePage
					.putProperty("PageLocationRedirect", //$NON-NLS-1$
							plStr);
		} else if (deferTo.equalsIgnoreCase("First")) { //$NON-NLS-1$
			String plStr = StringUtil.strcat("Page", " ", //$NON-NLS-1$ //$NON-NLS-2$
					pages[0].getName());
			sourcePage
					.putProperty("PageLocationRedirect", //$NON-NLS-1$
							plStr);
		} else if (deferTo.equalsIgnoreCase("Last")) { //$NON-NLS-1$
			// Last uses pagesProduced - 1, the final slot filled by buildMultiplePages.
			String plStr = StringUtil.strcat("Page", " ", //$NON-NLS-1$ //$NON-NLS-2$
					pages[pagesProduced - 1].getName());
			sourcePage
					.putProperty("PageLocationRedirect", //$NON-NLS-1$
							plStr);
		}
	}

	private void addNavigation(Page[] pages) {
		// ok, for the enav tool, we need a different strategy.
		// add a data page ref.
		// put a customtoolhtmltemplate on it.
		// for each page, insert the following:
		// (if not "tabs")
		// a text for labeling
		// a link
		if (navTool.equalsIgnoreCase("None") || navToolLocation == null) { //$NON-NLS-1$
			return;
		}

		for (int i = 0; i < pages.length; i++) {
			Page page = pages[i];
			// Each page gets its own navigation container named name plus NavTool, built from the
			// same template.
			PageDataContainer dpRef = page.addPageDataContainer(name
					+ "NavTool"); //$NON-NLS-1$

			IXml node = AutomationHelper.findNamedElementOnPage(page, navToolLocation);
			dpRef.setNode(node);
			dpRef.putProperty("BuildUserInterface", Boolean.TRUE); //$NON-NLS-1$
			dpRef
					.putBothProperties("GenerateLabels", //$NON-NLS-1$
							Boolean.FALSE);

			addTemplateInfoToElement((Element) dpRef, navigationToolHTMLTemplate);

			// Tabs gets only the template; other tools add Prev and Next leaves. With three pages,
			// page 0 has no previous and pages[1] as next, while page 2 has pages[1] as previous
			// and no next.
			if (!navTool.equalsIgnoreCase("Tabs")) { //$NON-NLS-1$
				String pAction = null;
				String nAction = null;
				if (i > 0) {
					pAction = pages[i - 1].getName();
				}
				if (i < (pages.length - 1)) {
					nAction = pages[i + 1].getName();
				}
				createNextPrevLeaf(dpRef, pAction, true);
				createNextPrevLeaf(dpRef, nAction, false);
			}
		}
	}

	/**
	 * Adds a previous or next navigation leaf to the navigation container.
	 *
	 * @param dbRef
	 *            the navigation container
	 * @param pAction
	 *            the page to navigate to, or null for plain text
	 * @param isPrev
	 *            true for the previous leaf, false for the next leaf
	 */
	private PageDataLeaf createNextPrevLeaf(PageDataContainer dbRef,
			String pAction, boolean isPrev) {
		String prevNext = isPrev ? "Prev" //$NON-NLS-1$
				: "Next"; //$NON-NLS-1$
		// Both leaves share the builder name as prefix, followed by Prev or Next.
		String nodeName = name + prevNext;
		PageDataLeaf leaf = dbRef.addPDLeafChild(nodeName);
		leaf.setDataSourceOverride(isPrev ? prevText : nextText);
		leaf.setIsRequired(false);
		Page page = leaf.getPage();

		DataPageTableBuilder.prepareGeneratedLeaf((Leaf) leaf, page, false);
		// With no neighbour the leaf is plain text, so the first page's Prev and the last page's
		// Next are not clickable.
		if (pAction == null) {
			leaf.setControlType("com.valvatia.builders.webapp.TextBuilder"); //$NON-NLS-1$
		} else {
			// The action name is built from the page name, Prev or Next, and Action, then made
			// unique within the web app.
			String methodName = StringUtil.strcat(dbRef.getPage().getName(),
					prevNext, "Action"); //$NON-NLS-1$
			methodName = webApp.generateUniqueName(methodName);
			// On a data entry page the leaf calls a generated action that tests the page's error
			// variable before going to the target page; elsewhere the action is the target page
			// name itself.
			if (((Container) dbRef).isDataEntryPage()) {
				String errorVariable = PageReference.getErrorVariableName(dbRef,
						true);
				AbstractRuntimeAgent.createErrorTestAction(webApp, methodName,
						errorVariable, pAction, page.getName());
			} else {
				methodName = pAction;
			}

			leaf.putLocalProperty("ActionType", //$NON-NLS-1$
					"form"); //$NON-NLS-1$
			leaf.putLocalProperty(
					"IsModelAction", //$NON-NLS-1$
					Boolean.toString(true));
			leaf.putLocalProperty("Action", methodName); //$NON-NLS-1$
			// Buttons and links both take their visible text from the field data, which is
			// prevText or nextText.
			if (navTool.equalsIgnoreCase("Buttons")) { //$NON-NLS-1$
				leaf.setControlType("com.valvatia.builders.webapp.ButtonBuilder"); //$NON-NLS-1$
				leaf.putLocalProperty("ButtonLabelSource", //$NON-NLS-1$
						"FieldData"); //$NON-NLS-1$

			} else { //assume links.
				leaf.setControlType("com.valvatia.builders.webapp.LinkBuilder"); //$NON-NLS-1$
				leaf.putLocalProperty("LinkTextSource", //$NON-NLS-1$
						"FieldData"); //$NON-NLS-1$
			}
		}
		return leaf;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase#gatherInputs()
	 */
	protected void gatherInputs() {
		webApp = helper.getWebApp();

		String pagesProducedStr = builderInputs.getString("PagesProduced", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		// PagesProduced defaults to "1"; a parsed value outside 1..9 falls back to 1 with a
		// warning.
		pagesProduced = PageAutomationRuntime.safeParseInt(pagesProducedStr);
		if (pagesProduced < 1 || pagesProduced > 9) {
			pagesProduced = 1;
			String msg = Res.getString("PageAutomationDisplayManagerBuilder.21"); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
		}

		String sourcePageName = builderInputs.getString("PageName", null); //$NON-NLS-1$
		sourcePage = webApp.getPage(sourcePageName);
		// A missing page or a page without data containers is reported and leaves both references
		// null, which stops doBuilderCall.
		if (sourcePage == null) {
			String msg = StringUtil.printf(Res
					.getString("PageAutomationDisplayManagerBuilder.22"), //$NON-NLS-1$
					sourcePageName);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			sourceDPRef = null;
			sourcePageRef = null;
		} else {
			List dpRefs = sourcePage.getPageDataContainers();
			if (dpRefs.isEmpty()) {
				String msg = StringUtil
						.printf(
								Res
										.getString("PageAutomationDisplayManagerBuilder.23"), sourcePageName); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				sourceDPRef = null;
				sourcePageRef = null;
			} else {
				// Only the first data container of the source page is used.
				sourceDPRef = (Container) dpRefs.get(0);
				sourcePageRef = AutomationHelper.getPageReference(sourcePage);
			}
		}

		name = builderInputs.getString(
				"Name", null); //$NON-NLS-1$

		pageInfo = builderInputs.getXml("PageInfo", //$NON-NLS-1$
				null);
		createTagsLocation = builderInputs.getString(
				"CreateTagsLocation", null); //$NON-NLS-1$
		if (createTagsLocation == null) {
			// pageInfo error.
		}

		titleLocation = builderInputs.getString(
				"TitleLocation", null); //$NON-NLS-1$

		// Navigation defaults to links and DeferTo defaults to Last.
		navTool = builderInputs.getString(
				"NavigationTool", //$NON-NLS-1$
				"Links"); //$NON-NLS-1$

		prevText = builderInputs.getString(
				"PrevText", Res.getString("PageAutomationDisplayManagerBuilder.24")); //$NON-NLS-1$ //$NON-NLS-2$

		nextText = builderInputs.getString(
				"NextText", Res.getString("PageAutomationDisplayManagerBuilder.25")); //$NON-NLS-1$ //$NON-NLS-2$

		navToolLocation = builderInputs.getString(
				"NavigationToolLocation", null); //$NON-NLS-1$

		String template = builderInputs.getString(
				"NavigationToolHTMLTemplate", null); //$NON-NLS-1$
		navigationToolHTMLTemplate = openTemplateFile(template);

		layoutInfo = builderInputs.getXml("LayoutInfo", //$NON-NLS-1$
				null);

		baseURL = builderInputs.getString("BaseURL", //$NON-NLS-1$
				null);

		absoluteURLs = builderInputs.getBoolean("AbsoluteURLs", false); //$NON-NLS-1$

		preserveAppContext = builderInputs.getBoolean("PreserveAppContext", //$NON-NLS-1$
				false);

		addBaseTag = builderInputs.getBoolean("AddBaseTag", false); //$NON-NLS-1$

		deferTo = builderInputs.getString("DeferTo", "Last"); //$NON-NLS-1$ //$NON-NLS-2$

		newGroups = builderInputs.getString("NewGroupNames", null); //$NON-NLS-1$

		newLeafs = builderInputs.getString("NewLeafNames", null); //$NON-NLS-1$

		newLayoutGrids = builderInputs.getXml(
				"NewLayoutGrids", null); //$NON-NLS-1$
        
        pageLocationLayoutInfo = builderInputs.getXml("PageLocationLayoutInfo", null); //$NON-NLS-1$
        
		expandRepeatedContainers = builderInputs.getBoolean(
				"ExpandRepeatedContainers", false); //$NON-NLS-1$
	}

	/**
	 * Defines the inputs to the builder call
	 */
	public interface Inputs extends
			PageAutomationDisplayManager.BuilderStaticValues {
		/**
		 * Group entries start with GROUP_PREFIX and are closed by END_PREFIX plus the group name;
		 * the fourth asterisk in END_PREFIX keeps END entries from matching GROUP_PREFIX.
		 */
		String GROUP_PREFIX = "*** "; //$NON-NLS-1$
		String GROUP = "Group"; //$NON-NLS-1$
		String GROUPS = "Groups"; //$NON-NLS-1$
		String END_PREFIX = "**** END "; //$NON-NLS-1$
		/**
		 * Marks an element that buildLayouts looks up again without the suffix when the full name
		 * is not in the element map.
		 */
		String REPEATED_ELEMENT_SUFFIX = " ** Repeated Element **"; //$NON-NLS-1$
		String COMMON_PREFIX = "***"; //$NON-NLS-1$
	}

	public interface I2 extends
			DisplayManager.BuilderStaticValues {
	}

	public interface DFD_Fields extends DataFieldDefinitionBuilder.Fields {
	}
}
