/*
 * Builds HTML for page elements by cloning named constructs from the HTMLTemplate stored on each
 * element and wiring the named nodes inside each copy (group, label, data, repeat, header and
 * summary containers) back onto the element. Wrapper methods pick the most specific construct,
 * trying prefixed names such as TOC, Top or Outer before the plain name, build the label and then
 * call the matching contents method into the group container. Table building fills header, data
 * and summary slots, and for nested column groups it adds one header row per group level. The
 * order of steps matters: slots are emptied in the template construct before it is cloned, and
 * every node used later is looked up again in the returned copy. Element properties such as
 * EmptyDataMessageNode, LabelConstruct and ColumnSummaryNode carry state between the wrapper pass
 * and the contents pass.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.api.DisplayManager;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Theme;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the template-driven overrides of the AbstractPageGenerationAgent build hooks; each hook
 * returns false when the element has no template or the template has no construct for the
 * requested name.
 */
public class WebAppPageGenerationAgent extends AbstractPageGenerationAgent {

	// ---------------------------------------------------------------------------
	
	public interface I2 extends DisplayManager.BuilderStaticValues {
		
	}
	
	// ---------------------------------------------------------------------------
	public static final String SUMMARY_CONSTRUCT = "SummaryConstruct"; 
	/**
	 * Local property key for a cloned label or header construct; buildLabel sets it only at design
	 * time, while column headers and column group headers always set it.
	 */
	public static final String LABEL_CONSTRUCT = "LabelConstruct";
	
	// ---------------------------------------------------------------------------
	// tables
	
	@Override
	protected boolean buildTableInWrapper(Container me, IXml wrapper) {
		// Wraps a table in the TableWrapper construct: it prepares the slots, clones the construct
		// into the wrapper, names the group and label containers, builds the TableLabel, adds the
		// empty-data message, then builds the table itself inside the group container. The result
		// is true as soon as TableWrapper exists, whatever buildTableContents returns.
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		if (mt != null) {
			IXml construct = mt.findConstruct("TableWrapper", me);
			if (construct != null) {
				result = true;
				IXml groupContainer = HTMLTemplate.findNamedNode("GroupContainer", construct, construct);
				// Emptied in the template construct so that the copy made below starts with no
				// sample children in this slot.
				groupContainer.removeChildren();

				// First of two passes: this one clears the EmptyDataContainer before cloning, and
				// the call after the label fills the cloned container.
				findEmptyDataContainer(me, mt, construct, true);
				construct = processConstructAndAddToContainer(construct, wrapper, me);
				me.setWrappingNode(construct);
				IXml labelContainer = HTMLTemplate.findNamedNode("LabelContainer", construct, null);
				// Looked up again because the earlier reference points into the template, not into
				// the clone just added to the wrapper.
				groupContainer = HTMLTemplate.findNamedNode("GroupContainer", construct, construct);
				// Renamed only when a separate group node was found, so the construct's own name
				// is left alone; for an element named "Orders" the node becomes
				// "OrdersGroupContainer".
				if (groupContainer != construct) {
					groupContainer.setAttribute("name", me.getName() + "GroupContainer");
				}
				if (labelContainer != null) {
					labelContainer.removeChildren();
					labelContainer.setAttribute("name", me.getName() + "LabelContainer");
					buildLabel("TableLabel", me, labelContainer, mt);
				}
	
				findEmptyDataContainer(me, mt, construct, false);
				
				// The table goes into the cloned group container, which may be the wrapper
				// construct itself.
				buildTableContents(me, groupContainer);
			}
		}
		return result;
	}
	
	/**
	 * Handles the EmptyDataContainer slot in two phases. With prepOnly true it only clears the
	 * slot in the given construct. With prepOnly false it clones the TableEmptyData construct into
	 * the slot and records its EmptyDataMessage node as the element's EmptyDataMessageNode.
	 * buildTableInWrapper and buildTableContents both call each phase.
	 */
	private void findEmptyDataContainer(Container me, HTMLTemplate mt, IXml construct, boolean prepOnly) {
		if (prepOnly) {
			IXml node = HTMLTemplate.findNamedNode("EmptyDataContainer", construct, null);
			if (node != null) {
				node.removeChildren();
			}
		}
		else {
			// Don't put the empty data node in again if it is already built.
			Object existingNode = me.getProperty("EmptyDataMessageNode");
			// The property check lets the message be placed once: when the wrapper pass has
			// already recorded a message node, the later table pass adds no second copy.
			if (existingNode == null && me.needsEmptyDataHTML()) {
				IXml emptyDataContainerNode = HTMLTemplate.findNamedNode("EmptyDataContainer", construct, null);
				if (emptyDataContainerNode != null) {
					IXml emptyDataConstruct = mt.findConstruct("TableEmptyData", me);
		        	if (emptyDataConstruct != null) {
						emptyDataConstruct = processConstructAndAddToContainer(emptyDataConstruct, emptyDataContainerNode, me);
						IXml node = HTMLTemplate.findNamedNode("EmptyDataMessage", emptyDataConstruct, null);
						if (node != null) {
							// Recorded only when the cloned construct contains an EmptyDataMessage
							// node.
							me.putLocalProperty("EmptyDataMessageNode", node);
						}
		        	}
				}
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	
	protected void buildLabel(String labelType, Container me, IXml labelContainer, HTMLTemplate mt) {
		// Does nothing if the element already has a label node, or if the label construct is
		// missing or the label text is null or empty. Otherwise it clones the construct into
		// labelContainer, binds its LabelText node as the label node, inserts the text and names
		// the node, e.g. "Orderslabel".
		if (me.getLabelNode() == null) {
			IXml construct = mt.findConstruct(labelType, me);
			String label = me.getLabel();
			if (construct != null && label != null && label.length() != 0) {
				construct = processConstructAndAddToContainer(construct, labelContainer, me);
				if (isDesignTime()) {
					me.putLocalProperty(LABEL_CONSTRUCT, construct);
				}
				IXml node = HTMLTemplate.findNamedNode("LabelText", construct, null);
				if (node != null) {
					me.setLabelNode(node);
					me.insertLabelText();
					node.setAttribute("name", me.getName() + "label");
				}
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	// top to bottom
	// ---------------------------------------------------------------------------
	
	@Override
	protected boolean buildDataEntryInWrapper(Container me, IXml wrapper) {
		// Data entry groups use the "DataEntryGroup" family of construct names.
		return buildGenericVerticalInWrapper("DataEntryGroup", me, wrapper);
	}

	@Override
	protected boolean buildDisplayOnlyInWrapper(Container me, IXml wrapper) {
		// Display-only groups use the "DisplayGroup" family of construct names.
		return buildGenericVerticalInWrapper("DisplayGroup", me, wrapper);
	}

	/**
	 * Tries construct names from most to least specific. For grouping "DisplayGroup" on a top
	 * element whose only child is a table-mode container, the order is TOCDisplayGroupWrapper,
	 * TopDisplayGroupWrapper, OuterDisplayGroupWrapper (when isOuterGroup holds), then
	 * DisplayGroupWrapper. A top element may still fall through to the Outer and plain variants.
	 */
	protected boolean buildGenericVerticalInWrapper(String grouping, Container me, IXml wrapper) {
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		if (mt != null) {
			IXml construct = null;
			if (isTopElement(me)) {
				if (isTableOnlyGroup(me)) {
					String s = StringUtil.strcat("TOC", grouping, "Wrapper");
					construct = mt.findConstruct(s, me);
				}
				if (construct == null) {
					String s = StringUtil.strcat("Top", grouping, "Wrapper");
					construct = mt.findConstruct(s, me);
				}
			}  
			if (construct == null && isOuterGroup(me)) {
				String s = StringUtil.strcat("Outer", grouping, "Wrapper");
				construct = mt.findConstruct(s, me);
			}
			if (construct == null) {
				construct = mt.findConstruct(grouping + "Wrapper", me);
			}
			if (construct != null) {
				result = true;
				IXml groupContainer = HTMLTemplate.findNamedNode("GroupContainer", construct, construct);
				// Cleared in the template before cloning, as in buildTableInWrapper.
				groupContainer.removeChildren();
				construct = processConstructAndAddToContainer(construct, wrapper, me);
				me.setWrappingNode(construct);
				IXml labelContainer = HTMLTemplate.findNamedNode("LabelContainer", construct, null);
				groupContainer = HTMLTemplate.findNamedNode("GroupContainer", construct, construct);
				if (labelContainer != null) {
					labelContainer.removeChildren();
					labelContainer.setAttribute("name", me.getName() + "LabelContainer");
					buildLabel(grouping + "Label", me, labelContainer, mt);
				}
				// Contents go into the cloned group container; their result does not change this
				// method's result.
				buildGenericVerticalContents(grouping, me, groupContainer);
			}
		}
		return result;
	}
	
	/**
	 * True only when the container has exactly one child and that child is a Container whose
	 * display mode is 3.
	 */
	private static boolean isTableOnlyGroup(Container c) {
		List<?> kids = c.getChildren();
		if (kids.size() == 1) {
			Object kid = kids.get(0);
			if (kid instanceof Container) {
				Container child = (Container) kid;
				if (child.getDisplayMode() == 3) {
					return true;
				}
			}
		}
		return false;
	}
	
	// ---------------------------------------------------------------------------
	
	private static boolean isTopElement(Element e) {
		// An element counts as top-level when its direct parent is a DataPageReference or
		// PageReference.
		Container parent = e.getParent();
		if (parent instanceof DataPageReference || parent instanceof PageReference) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when the container's own LayoutGrid is set to anything other than empty or
	 * "Normal". It also returns false when any element the VisualIterator yields is a Leaf or has
	 * such a LayoutGrid. It returns true otherwise, including when the iterator yields nothing.
	 * For example, LayoutGrid "LayoutColumn" on the container gives false.
	 */
	private  static boolean isOuterGroup(Container c) {
		boolean result = true;
		String layoutType = c.getStringProperty("LayoutGrid", null);
		if (layoutType != null && layoutType.length() != 0 && !layoutType.equals("Normal")) {
			return false;  // this object is told not to be
		}
		VisualIterator vi = new VisualIterator(c);
		while (vi.hasNext()) {
			Element e = vi.next();
			if (e instanceof Leaf) {
				result = false;
				break;
			}
			layoutType = e.getStringProperty("LayoutGrid", null);
			if (layoutType != null && layoutType.length() != 0 && !layoutType.equals("Normal")) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	// ---------------------------------------------------------------------------

	@Override
	protected boolean buildTableContents(Container me, IXml node) {
		// Builds the Table construct: it clears the header, column-group header, data, summary and
		// empty-data slots, places the construct, then binds the repeat and summary nodes and
		// builds either nested column groups or plain columns. Any Throwable, including the one
		// thrown for a missing data container, is caught and printed, and the method returns
		// false.
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		try {
			if (mt != null) {
				IXml construct = mt.findConstruct("Table", me);
				// Captured straight after the lookup, before findEmptyDataContainer makes other
				// findConstruct calls.
				boolean constructWasByName = mt.lastMatchWasByName();
				if (construct != null) {
					IXml headerContainer = HTMLTemplate.findNamedNode("TableHeaderContainer", construct, null);
					if (headerContainer != null) {
						headerContainer.removeChildren();
					}
					IXml optionalColumnGroupHeaderContainer = HTMLTemplate.findNamedNode("OptionalColumnGroupHeaderContainer", construct, null);
					if (optionalColumnGroupHeaderContainer != null) {
						optionalColumnGroupHeaderContainer.removeChildren();
					}
					IXml dataContainer = HTMLTemplate.findNamedNode("DataContainer", construct, null);
					// A template without a DataContainer may mark the repeated element itself as
					// the data slot.
					if (dataContainer == null) {
						dataContainer = HTMLTemplate.findNamedNode("RepeatElement", construct, null);
					}
					if (dataContainer == null) {
						throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.23") + me.getName()); //$NON-NLS-1$
					}
					dataContainer.removeChildren();
					IXml summaryContainer = HTMLTemplate.findNamedNode("SummaryContainer", construct, null);
					if (summaryContainer != null) {
						summaryContainer.removeChildren();
					}
	
					findEmptyDataContainer(me, mt, construct, true);
					
					// check to see if we wrapped a table - if we did, we combine the
					// table element with the one supplied
					if (node.getName().equalsIgnoreCase(construct.getName())) {
						// it is easier if we always keep the container that came in
						node.copyContent(construct);
						construct = node;
						// renaming has to happen after copying content
						HTMLTemplate.renameElements(construct, me);
					}
					else {
						construct = processConstructAndAddToContainer(construct, node, me);
					}
					// From here on the construct is the placed copy (or the merged incoming node),
					// so every slot is looked up again in it.
					me.setNode(construct);
					headerContainer = HTMLTemplate.findNamedNode("TableHeaderContainer", construct, null);
					IXml repeatNode = HTMLTemplate.findNamedNode("RepeatElement", construct, HTMLTemplate.findNamedNode("DataContainer", construct, null));
					optionalColumnGroupHeaderContainer = HTMLTemplate.findNamedNode("OptionalColumnGroupHeaderContainer", construct, null);
					dataContainer = HTMLTemplate.findNamedNode("DataContainer", construct, repeatNode);
					// The repeat node is recorded on the container and named after it, e.g.
					// "Orders_Repeat".
					me.setChildrenRepeatNode(repeatNode);
					repeatNode.setAttribute("name", me.getName() + "_Repeat");  //$NON-NLS-1$ //$NON-NLS-2$
					
					summaryContainer = HTMLTemplate.findNamedNode("SummaryContainer", construct, null);
					// With summary children and a summary slot, the slot is stored as
					// ColumnSummaryNode, and a warning is added if paging is also configured.
					// Without a slot, only a warning is added. Without summary children, the slot
					// is removed and set to null so that buildNormalColumns builds no summary
					// cells.
					if (me.hasSummaryChildren()) {
						if (summaryContainer != null) {
							me.putLocalProperty("ColumnSummaryNode", summaryContainer);
							// can't page and sum at the same time
							if (me.getDataPagingPageSize() != null) {
								String s = Messages.getString("WebAppPageGenerationAgent.31"); //$NON-NLS-1$
								s = StringUtil.printf(s, me.getName());
								me.getBuilderCall().addMessage(BuilderCall.SEVERITY_WARNING, s);
							}
						}
						else {
							String s = Messages.getString("WebAppPageGenerationAgent.32"); //$NON-NLS-1$
							s = StringUtil.printf(s, me.getName());
							me.getBuilderCall().addMessage(BuilderCall.SEVERITY_WARNING, s);
						}
					}
					else if (summaryContainer != null) {
						// remove summary container because we do not have any summary items
						summaryContainer.getParentElement().removeChildElement(summaryContainer);
						summaryContainer = null;
					}
	
					findEmptyDataContainer(me, mt, construct, false);
					
					// Elements are matched to the page only when the Table construct was found by
					// name.
					if (constructWasByName) {
						AutomationHelper.matchElementsToPage(me);
					}
					// The first displayed child decides the layout. A Container child means column
					// groups, which need the OptionalColumnGroupHeaderContainer row; without it an
					// error is reported and no columns are built. Any other child gives plain
					// columns.
					Element e = getFirstDisplayedChild(me);
					if (e instanceof Container) {
						if (optionalColumnGroupHeaderContainer == null) {
							String msg = StringUtil.printf(Messages.getString("WebAppPageGenerationAgent.22"), me.getName());  //$NON-NLS-1$
							me.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
							
						}
						else {
							// One header row per group level. For table, then group, then group,
							// then leaf, the depth is 2, so one clone is inserted before the
							// original row's next sibling. The list then holds the rows in
							// document order, outermost level first.
							int depth = calculateDepthOfColumnGroups(me);
							List<IXml> columnGroupHeaders = new ArrayList<IXml>();
							columnGroupHeaders.add(optionalColumnGroupHeaderContainer);
							IXml parent = optionalColumnGroupHeaderContainer.getParentElement();
							IXml next = optionalColumnGroupHeaderContainer.getNextSiblingElement();
							for (int i = 1; i < depth; i++) {
								IXml newOCGHC = optionalColumnGroupHeaderContainer.cloneElement();
								parent.insertBefore(newOCGHC, next);
								columnGroupHeaders.add(newOCGHC);
							}
							buildColumnGroupColumns(me, columnGroupHeaders, headerContainer, dataContainer);
						}
					}
					else {
						// remove the column group container; we won't need it
						if (optionalColumnGroupHeaderContainer != null) {
							optionalColumnGroupHeaderContainer.getParentElement().removeChildElement(optionalColumnGroupHeaderContainer);
						}
						buildNormalColumns(me, headerContainer, dataContainer, summaryContainer);
					}
					// Still true after the missing-row error above, since only exceptions make the
					// result false.
					result = true;
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}
	
	// ---------------------------------------------------------------------------
	
	protected int buildColumnGroupColumns(Container me, List<IXml> columnGroupHeaders, IXml headerContainer, IXml dataContainer) {
		// Only Container children are built here; Leaf children met at this level are skipped. The
		// return value is the sum of the columns each child group uses, which the parent uses for
		// its colspan.
		int columnsUsed = 0;
		// create each series
		VisualIterator vi = new VisualIterator(me);
		while (vi.hasNext()) {
			Element e = vi.next();
			if (e instanceof Container) {
				Container c = (Container) e;
				columnsUsed += buildColumnGroupHeadersAndContents(c, columnGroupHeaders, headerContainer, dataContainer);
			}
		}
		return columnsUsed;
	}

	/**
	 * Builds one column group: its header cell in the first header row, optional sub-header and
	 * contents wrappers, then either its leaf columns or its nested groups. It returns the columns
	 * used plus colspan_additional. A group in display mode 0 contributes nothing.
	 */
	private int buildColumnGroupHeadersAndContents(Container c, List<IXml> columnGroupHeaders, IXml headerContainer, IXml dataContainer) {
		if (c.getDisplayMode() == 0) {
			return 0;
		}

		int columnsUsed = 0;
		int colspan_multiplier = 1;
		int colspan_additional = 0;
		IXml columnGroupHeaderCell = null;
		// Copied before remove(0) so the caller's list is unchanged; each sibling group must start
		// from the same first header row.
		columnGroupHeaders = new ArrayList<IXml>(columnGroupHeaders);
		IXml columnGroupHeaderContainer = columnGroupHeaders.remove(0);
		HTMLTemplate mt = getTemplate(c);

		// groups without a label use the "Empty" construct variants
		String empty = c.getLabel();
		// An unlabeled group uses the "Empty" variant of each construct, e.g.
		// ColumnGroupHeaderEmpty instead of ColumnGroupHeader.
		if (empty == null || empty.length() == 0) {
			empty = "Empty";
		}
		else {
			empty = "";
		}
		
		if (columnGroupHeaderContainer != null) {
			IXml tempConstruct = mt.findConstruct("ColumnGroupHeader" + empty, c);
			if (tempConstruct != null) {
				tempConstruct = processConstructAndAddToContainer(tempConstruct, columnGroupHeaderContainer, c);
				c.putLocalProperty(LABEL_CONSTRUCT, tempConstruct);
				IXml header = HTMLTemplate.findNamedNode("HeaderElement", tempConstruct, tempConstruct);
				c.setLabelNode(header);
				c.insertLabelText();
				header.setAttribute("name", c.getName() + "Header");
				columnGroupHeaderCell = HTMLTemplate.findNamedNode("ColumnGroupHeaderCell", tempConstruct, tempConstruct);
				// The colspan hints are read from the template cell and then removed so they do
				// not reach the output. A parsed multiplier of 0 is treated as 1.
				String tStr = columnGroupHeaderCell.getAttribute("colspan_multiplier");
				colspan_multiplier = PageAutomationRuntime.safeParseInt(tStr);
				columnGroupHeaderCell.removeAttribute("colspan_multiplier");
				if (colspan_multiplier == 0) {
					colspan_multiplier = 1;
				}
				tStr = columnGroupHeaderCell.getAttribute("colspan_additional");
				colspan_additional = PageAutomationRuntime.safeParseInt(tStr);
				columnGroupHeaderCell.removeAttribute("colspan_additional");
			}
		}
		// come UP with a subheader wrapper
		IXml subconstruct = mt.findConstruct("ColumnGroupSubHeaderWrapper" + empty, c);
		// The sub-header wrapper is cloned once into the current header container and once into
		// each remaining deeper header row. The inner TableHeaderContainer of each copy becomes
		// the target, so nested columns land inside this group's wrappers.
		if (subconstruct != null) {
			IXml newHeaderContainer = HTMLTemplate.findNamedNode("TableHeaderContainer", subconstruct, subconstruct);
			// Cleared in the template, so every copy made from it below starts empty.
			newHeaderContainer.removeChildren();
			IXml addedSubconstruct = processConstructAndAddToContainer(subconstruct, headerContainer, c);
			newHeaderContainer = HTMLTemplate.findNamedNode("TableHeaderContainer", addedSubconstruct, addedSubconstruct);
			headerContainer = newHeaderContainer;

			List<IXml> newColumnGroupHeaders = new ArrayList<IXml>();
			for (IXml subheader : columnGroupHeaders) {
				IXml temp = processConstructAndAddToContainer(subconstruct, subheader, c);
				temp = HTMLTemplate.findNamedNode("TableHeaderContainer", temp, temp);
				newColumnGroupHeaders.add(temp);
			}
			columnGroupHeaders = newColumnGroupHeaders;
		}

		// and a subcontent wrapper
		subconstruct = mt.findConstruct("ColumnGroupContentsWrapper" + empty, c);
		// Same re-targeting for the data side: nested data cells go into the copy's DataContainer.
		if (subconstruct != null) {
			IXml newDataContainer = HTMLTemplate.findNamedNode("DataContainer", subconstruct, subconstruct);
			newDataContainer.removeChildren();
			subconstruct  = processConstructAndAddToContainer(subconstruct, dataContainer, c);
			newDataContainer = HTMLTemplate.findNamedNode("DataContainer", subconstruct, subconstruct);
			dataContainer = newDataContainer;
		}
		
		// For 3 displayed leaves, multiplier 2 and additional 1, the header cell gets colspan 6
		// and the method returns 7. colspan_additional is added after the colspan is written, so
		// it only widens the parent's count.
		Element e = getFirstDisplayedChild(c);
		if (e instanceof Leaf) {
			int children = buildNormalColumns(c, headerContainer, dataContainer, null);
			// handle colspan here
			columnsUsed = children * colspan_multiplier;
		}
		else {
			columnsUsed = buildColumnGroupColumns(c, columnGroupHeaders, headerContainer, dataContainer);
		}
		if (columnGroupHeaderCell != null) {
			columnGroupHeaderCell.setAttribute("colspan", Integer.toString(columnsUsed));
		}
		columnsUsed += colspan_additional;
		return columnsUsed;
	}
	
	/**
	 * Counts Container levels by following the first displayed child until it is not a Container.
	 * For table, then group, then leaf, the depth is 1. It throws when some level yields no first
	 * child.
	 */
	private static int calculateDepthOfColumnGroups(Container c) {
		int depth = 0;
		Container group = c;
		while (true) {
			Element e = getFirstDisplayedChild(group);
			if (e == null) {
				throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.51")); //$NON-NLS-1$
			}
			if (e instanceof Container) {
				group = (Container) e;
				depth++;
			}
			else {
				break;
			}
		}
		return depth;
	}

	/**
	 * Returns whatever the first next() call on a fresh VisualIterator yields; callers test the
	 * result for null, Container or Leaf.
	 */
	private static Element getFirstDisplayedChild(Container group) {
		Element e;
		VisualIterator vi = new VisualIterator(group);
		e = vi.next();
		return e;
	}
	
	// ---------------------------------------------------------------------------
	// called by column group headers and content
	
	protected int buildNormalColumns(Container me, IXml headerContainer, IXml dataContainer, IXml calcContainer) {
		VisualIterator vi = new VisualIterator(me);
		int activeChildren = 0;
		while (vi.hasNext()) {
			Element e = vi.next();
			if (e.getDisplayMode() == 0) {
				continue;
			}
			activeChildren++;
			if (e instanceof Leaf) {
				Leaf leaf = (Leaf) e;
				leaf.updateTypeInfo();
			}

			HTMLTemplate mt = getTemplate(e);
			if (headerContainer != null && e.getLabelNode() == null) {
				// try to build a label; sortable columns use the sorted header construct
				String constructName = "ColumnHeader";	
				// Any non-null ColumnSortType, whatever its value, selects the
				// "ColumnHeaderSorted" construct.
				String sortName = e.getStringProperty("ColumnSortType", null);
				if (sortName != null) {
					constructName += "Sorted";
				}
				IXml construct = mt.findConstruct(constructName, e);
				if (construct != null) {
					construct = processConstructAndAddToContainer(construct, headerContainer, e);
					e.putLocalProperty(LABEL_CONSTRUCT, construct);
					IXml node = HTMLTemplate.findNamedNode("HeaderElement", construct, construct);
					if (node != null) {
						e.setLabelNode(node);
						e.insertLabelText();
						
						// determine where the column width node is and add a width attribute
						setColumnWidthAndAlignment(e, construct, node);
						// Header nodes are named after the column, e.g. "AmountHeader".
						node.setAttribute("name", e.getName() + "Header");
					}
				}
			}

			// we then either put a data col construct or use the specific one we have been given
			if (e.getNode() == null) {
				// Leaves go through the field builder with forColumnData true, so they get
				// required and validation nodes plus column width. Non-leaf columns need a
				// ColumnData construct with a DataElement node.
				if (e instanceof Leaf) {
					Leaf leaf = (Leaf) e;
					buildGenericVerticalLeafInWrapper("ColumnData", leaf, dataContainer, true);
				}
				else {
					IXml construct = mt.findConstruct("ColumnData", e);
					if (construct == null) {
						throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.58") + e.getName()); //$NON-NLS-1$
					}
					construct = processConstructAndAddToContainer(construct, dataContainer, e);
					e.setWrappingNode(construct); 
					IXml node = HTMLTemplate.findNamedNode("DataElement", construct, construct);
					e.setNode(node);
					node.setAttribute("name", e.getName());  //$NON-NLS-1$
					// determine where the column width node is and add a width attribute
					setColumnWidthAndAlignment(e, construct, node);
				}
			}
			
			if (calcContainer != null) {
				// grab the calc construct
				IXml construct = mt.findConstruct("ColumnSummary", e);
				// Falls back to the ColumnData construct when the template has no ColumnSummary;
				// the node is named e.g. "AmountSummary".
				if (construct == null) {
					construct = mt.findConstruct("ColumnData", e);
				}
				if (construct != null) {
					construct = processConstructAndAddToContainer(construct, calcContainer, e);
					e.putLocalProperty(SUMMARY_CONSTRUCT, construct);
					IXml node = HTMLTemplate.findNamedNode("DataElement", construct, construct);
					if (node != null) {
						e.putLocalProperty("ColumnSummaryNode", node);
						node.setAttribute("name", e.getName() + "Summary");  //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}

			// Generation runs after the header, data and summary nodes are bound, so it sees all
			// of them.
			e.generateNode(null);
		}
		return activeChildren;
	}
	
	// ---------------------------------------------------------------------------
	// called for column headers and content
	
	protected static void setColumnWidthAndAlignment(Element e, IXml construct, IXml node) {
		// Walks up from node through its parents and stops at the first td, at the construct root,
		// or when no parent remains. Width and alignment are applied only if that stopping point
		// is a td, which can be the construct itself. For a span inside a td inside a tr
		// construct, the td is used; a node with no td above it inside the construct gets nothing.
		IXml col;
		for (
				col = node;
				col != null && !col.getName().equalsIgnoreCase("td") && col != construct;
				col = col.getParentElement()
			)
		{ /* do nothing */ }
		if (col != null && col.getName().equalsIgnoreCase("td")) {
			Container.setColumnWidthAndAlignment(e, col);
		}
	}
	
	// ---------------------------------------------------------------------------
	// top to bottom
	// ---------------------------------------------------------------------------
	
	@Override
	protected boolean buildDataEntryContents(Container me, IXml node) {
		return buildGenericVerticalContents("DataEntryGroup", me, node);
	}

	@Override
	protected boolean buildDisplayOnlyContents(Container me, IXml node) {
		return buildGenericVerticalContents("DisplayGroup", me, node);
	}
	
	protected boolean buildGenericVerticalContents(String grouping, Container me, IXml node) {
		// Lookup order is Top<grouping> for top elements, Outer<grouping> when isOuterGroup holds,
		// then <grouping>. A construct without a DataContainer throws; this method does not catch
		// it.
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		if (mt != null) {
			IXml construct = null;
			if (isTopElement(me)) {
				String s = StringUtil.strcat("Top", grouping);
				construct = mt.findConstruct(s, me);
			}  
			if (construct == null && isOuterGroup(me)) {
				String s = StringUtil.strcat("Outer", grouping);
				construct = mt.findConstruct(s, me);
			}
			if (construct == null) {
				construct = mt.findConstruct(grouping, me);
			}
			if (construct != null) {
				// The successful lookup is always the last findConstruct call made so far, so this
				// flag describes the chosen construct.
				boolean constructWasByName = mt.lastMatchWasByName();

				IXml dataContainer = HTMLTemplate.findNamedNode("DataContainer", construct, null);
				if (dataContainer == null) {
					String msg = StringUtil.printf(Messages.getString("WebAppPageGenerationAgent.71"), grouping, me.getName());
					throw new RuntimeException(msg);
				}
				// Both slots are cleared in the template before cloning so the copy carries no
				// sample content.
				dataContainer.removeChildren();
				IXml labelContainer = HTMLTemplate.findNamedNode("LabelContainer", construct, null);
				if (labelContainer != null) {
					labelContainer.removeChildren();
				}
	
				construct = processConstructAndAddToContainer(construct, node, me);
				// Looked up in the clone only when the template had a label slot, so a construct
				// without one gets no label.
				if (labelContainer != null) {
					labelContainer = HTMLTemplate.findNamedNode("LabelContainer", construct, null);
					labelContainer.setAttribute("name", me.getName() + "LabelContainer");
					buildLabel(grouping + "Label", me, labelContainer, mt);
				}
				me.setNode(construct);
				dataContainer = HTMLTemplate.findNamedNode("DataContainer", construct, null);
				// The repeat node is searched for with the data container as the third argument
				// and is named e.g. "Orders_Repeat".
				IXml repeatNode = HTMLTemplate.findNamedNode("RepeatElement", construct, dataContainer);
				me.setChildrenRepeatNode(repeatNode);
				repeatNode.setAttribute("name", me.getName() + "_Repeat");  //$NON-NLS-1$ //$NON-NLS-2$
				if (constructWasByName) {
					AutomationHelper.matchElementsToPage(me);
				}

				// A childless container gets an EmptyLayoutColumn placeholder only when its
				// LayoutGrid is "LayoutColumn" (case-insensitive); otherwise it stays empty.
				if (me.getChildren().isEmpty()) {
					String layoutType = me.getStringProperty("LayoutGrid", null);
					if ("LayoutColumn".equalsIgnoreCase(layoutType)) {
						IXml emptyLayoutColumnConstruct = mt.findConstruct("EmptyLayoutColumn", me);
						if (emptyLayoutColumnConstruct != null) {
							emptyLayoutColumnConstruct = processConstructAndAddToContainer(emptyLayoutColumnConstruct, dataContainer, me);
						}
					}
				}
				else {
					me.childrenGenerateNode(dataContainer);
				}
				result = true;
			}
		}
		return result;
	}
		
	// ---------------------------------------------------------------------------
	// handle the lifecycle of the page
	// ---------------------------------------------------------------------------

	@Override
	protected boolean buildDataEntryPageWrapper(DataPageReference me, IXml node) {
		// Data entry pages use DataEntryPageWrapper and enable the error-location handling below.
		return buildGenericPageWrapper("DataEntryPageWrapper", me, node, true);
	}

	@Override
	protected boolean buildDisplayOnlyPageWrapper(DataPageReference me, IXml node) {
		// Display-only pages use DisplayPageWrapper without error-location handling.
		return buildGenericPageWrapper("DisplayPageWrapper", me, node, false);
	}

	/**
	 * Places the page wrapper construct in node and generates the page's children into its
	 * PageContentsContainer. For data entry pages it registers FullErrorLocation as the combined
	 * error location. At design time it copies the theme's design-view stylesheet onto the page.
	 */
	protected boolean buildGenericPageWrapper(String grouping, DataPageReference me, IXml node, boolean dataEntry) {
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		if (mt != null) {
			IXml construct = mt.findConstruct(grouping, me);
			if (construct != null) {
				//if node is a TABLE then change to a span
				String tagName = node.getName();
				// A table host node is turned into a span before the wrapper is added to it.
				if (tagName.equalsIgnoreCase("table"))
					node.setName("span");
				IXml contentsContainer = HTMLTemplate.findNamedNode("PageContentsContainer", construct, null);
				if (contentsContainer != null) {
					contentsContainer.removeChildren();
				}
				construct = processConstructAndAddToContainer(construct, node, me);
		
				contentsContainer = HTMLTemplate.findNamedNode("PageContentsContainer", construct, null);
				me.childrenGenerateNode(contentsContainer);
	
				if (dataEntry) {
					IXml fullErrorNode = HTMLTemplate.findNamedNode("FullErrorLocation", construct, null);
					if (fullErrorNode != null) {
						// get the page reference
						Container pr = me.getParent();
						if (pr != null) {
							// An existing CombinedErrorLocation on the parent is kept; the default
							// is set only when none is present.
							String where = pr.getStringProperty("CombinedErrorLocation", null);
							if (where == null) {
								pr.putLocalProperty("CombinedErrorLocation", "FullErrorLocation");
							}
						}
					}
					
				}
			
				me.setWrappingNode(construct);

				if (isDesignTime()) {
					// Only a non-null stylesheet is put on the page.
					String ss = Theme.getString(me.getWebApp(), null, "DesignViewStyleSheet", null);
					if (ss != null) {
						me.getPage().putProperty("DesignViewStyleSheet", ss);
					}
				}
				
				result = true;
			}
		}
		return result;
	}
	
	// ---------------------------------------------------------------------------
	// top to bottom
	// ---------------------------------------------------------------------------
	
	@Override
	protected boolean buildDataEntryLeafInWrapper(Leaf me, IXml wrapper) {
		// Data entry fields use the "DataEntryField" construct family.
		return buildGenericVerticalLeafInWrapper("DataEntryField", me, wrapper, false);
	}

	@Override
	protected boolean buildDisplayOnlyLeafInWrapper(Leaf me, IXml wrapper) {
		// Display-only fields use the "DisplayField" construct family.
		return buildGenericVerticalLeafInWrapper("DisplayField", me, wrapper, false);
	}

	/**
	 * Tries Top<grouping> for top elements, then <grouping>; fields have no Outer variant. The
	 * copy must contain a FieldElement, which is named after the field and becomes its node. The
	 * optional FieldLabel, FieldRequired and FieldValidationError nodes are bound or removed
	 * depending on whether the field has input fields, is required and has validation.
	 */
	protected boolean buildGenericVerticalLeafInWrapper(String grouping, Leaf me, IXml wrapper, boolean forColumnData) {
		boolean result = false;
		HTMLTemplate mt = getTemplate(me);
		if (mt != null) {
			IXml construct = null;
			if (isTopElement(me)) {
				String s = StringUtil.strcat("Top", grouping);
				construct = mt.findConstruct(s, me);
			}
			if (construct == null) {
				construct = mt.findConstruct(grouping, me);
			}
			if (construct != null) {
				construct = processConstructAndAddToContainer(construct, wrapper, me);
				me.setWrappingNode(construct);
				IXml node = HTMLTemplate.findNamedNode("FieldElement", construct, null);
				if (node == null) {
					String msg = StringUtil.printf(Messages.getString("WebAppPageGenerationAgent.86"), grouping, me.getName());
					throw new RuntimeException(msg);					
				}
				node.setAttribute("name", me.getName());  //$NON-NLS-1$
				me.setNode(node);
				
				// Column cells also take width and alignment from the td around the field.
				if (forColumnData) {
					setColumnWidthAndAlignment(me, construct, node);
				}
				
				IXml labelNode = HTMLTemplate.findNamedNode("FieldLabel", construct, null);
				if (labelNode != null) {
					me.setLabelNode(labelNode);
					me.insertLabelText();
					labelNode.setAttribute("name", me.getName() + "label");
				}
				IXml reqPromptNode = HTMLTemplate.findNamedNode("FieldRequired", construct, null);
				IXml validateErrorNode = HTMLTemplate.findNamedNode("FieldValidationError", construct, null);
				
				if (me.hasInputFields()) {
					if (reqPromptNode != null) {
						// A required field keeps the prompt, named e.g. "Amount_RequiredPrompt";
						// otherwise the prompt is removed.
						if (me.getIsRequired()) {
							me.setRequiredPromptNode(reqPromptNode);
							reqPromptNode.setAttribute("name", me.getName() + "_RequiredPrompt"); 
						}
						else {
							safeRemoveFromParent(reqPromptNode);
						}
					}
					if (validateErrorNode != null) {
						// Validation nodes are kept when the field has validation or
						// AlwaysAddValidationCode is true (it defaults to false), and are named
						// e.g. "Amount_ValidationError".
						if (me.hasInputFields() && (
								me.hasValidation() || me.getBooleanProperty("AlwaysAddValidationCode", false)
							)
						)
						{
							me.setValidateErrorNode(validateErrorNode);
							validateErrorNode.setAttribute("name", me.getName() + "_ValidationError"); 
						}
						else {
							safeRemoveFromParent(validateErrorNode);
						}
					}
				}
				else {
					// Without input fields, both prompt nodes are removed; null nodes are ignored.
					safeRemoveFromParent(reqPromptNode);
					safeRemoveFromParent(validateErrorNode);
				}
				result = true;
			}
		}
		return result;
	}

	// ---------------------------------------------------------------------------
	
	public static void safeRemoveFromParent(IXml node) {
		// Removes the node only when it is non-null, has a parent and is a span
		// (case-insensitive); any other tag stays in the tree.
		IXml parentNode;
		if (
				node != null &&
				(parentNode = node.getParentElement()) != null && 
				node.getName().equalsIgnoreCase("span")
			)
		{
			parentNode.removeChildElement(node);
		}
	}

	
	protected static HTMLTemplate getTemplate(Element base) {
		// Callers treat a null template as "nothing to build" and return false.
		HTMLTemplate result = (HTMLTemplate) base.getProperty("HTMLTemplate");  //$NON-NLS-1$
		return result;
	}
	
	// ---------------------------------------------------------------------------
	
	protected IXml processConstructAndAddToContainer(IXml construct, IXml node, Element base) {
		// The construct is cloned so the template copy can be reused. The clone is renamed for the
		// element, appended between newline text nodes and returned, which is why callers look up
		// slots in the returned node rather than in the template.
		IXml result = construct.cloneElement();
		HTMLTemplate.renameElements(result, base);
		node.addText("\n");
		node.addChildElement(result);
		node.addText("\n");
		return result;
	}
		
	// ---------------------------------------------------------------------------
	
}
