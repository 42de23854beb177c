/*
 * Builds and repairs a flat XML layout list in which each group is a "*** name" start entry and a
 * "**** END name" end entry with its members between them. setSources collects the entry names
 * that should exist from builder-supplied group, leaf and grid-table names and from a page's
 * element tree into elementNames and elementMap. cleanUpLayoutInfo then reconciles layoutInfo with
 * those names: it deletes unknown entries, repairs misplaced end tags, adds missing entries, puts
 * grid rows and columns in order and re-indents names, recording each node in xmlMap by trimmed
 * name. setSources reads layoutInfo when expandRepeatedContainers is set, and the move methods
 * read xmlMap, which only cleanUpLayoutInfo fills, so setLayoutInfo comes first, then setSources,
 * then cleanUpLayoutInfo, then moves.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DisplayManager;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PADM_BuilderHelper
{

    /**
     * One grid table read in setSources, kept so cleanUpLayoutInfo can force its row and column
     * groups into numeric order.
     */
    private static class GridTableInfo
    {
        int rows;
        int columns;
        String prefix;
        public GridTableInfo(String prefix,int rows,int columns)
        {
            this.rows = rows;
            this.columns = columns;
            this.prefix = prefix;
        }
    }

    /**
     * Suffixes joined with a number by makeRowName and makeColumnName, e.g. prefix "T" gives row
     * "T_R1" and column "T_R1_C2".
     */
    public static final String COLUMN_INDICATOR = "_C";
    public static final String ROW_INDICATOR = "_R";
    /**
     * Grid role values stored in gridTableMap and written as the Type of new layout entries; only
     * COLUMN changes how placeOrphans labels an entry.
     */
    public static final String COLUMN = "LayoutColumn";
    public static final String ROW = "LayoutRow";
    public static final String GRID = "LayoutGrid";

    public interface I2 extends DisplayManager.BuilderStaticValues
    {}
    public interface Inputs extends PageAutomationDisplayManagerBuilder.Inputs
    {}

    /**
     * Display name to source: a String for builder-added names (the plain name for start tags and
     * leaves, "" for end tags) or the page Element (a container maps both its tags to itself);
     * placeOrphans branches on which one it finds.
     */
    protected Map elementMap = new HashMap();
    /**
     * Expected entry names in insertion order; evaluateExistingData removes each one found in the
     * layout, so afterwards only the newly added entries remain listed.
     */
    protected List elementNames = new ArrayList();
    /**
     * Plain (untagged) grid name to GRID, ROW or COLUMN.
     */
    protected Map gridTableMap = new HashMap();
    protected List gridTableInfos = new ArrayList();
    /**
     * When true, repeated containers are expanded into start/end tags like other containers
     * instead of one marked entry.
     */
    protected boolean expandRepeatedContainers = false;
    protected IXml layoutInfo;

    /**
     * Trimmed entry name to its node in layoutInfo; cleared and refilled by cleanUpLayoutInfo and
     * read by the grid ordering and move methods.
     */
    private Map xmlMap = new HashMap();

    public void setSources(PageReference sourcePageRef, String newGroups, String newLeafs, IXml newGridTables, boolean useDataTree)
    {
        // Reset so a second call does not add to names from the previous call; xmlMap is left
        // alone here and rebuilt in cleanUpLayoutInfo.
        elementMap.clear();
        elementNames.clear();
        gridTableMap.clear();
        gridTableInfos.clear();

        addNewNames(newGroups, true);
        addNewNames(newLeafs, false);
        // add grid table infos
        if (newGridTables != null)
        {
            for (IXml node = newGridTables.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
            {
                String prefix = node.getText("Prefix");
                String sColumns = node.getText("Columns");
                String sRows = node.getText("Rows");
                // Missing or unparsable counts fall back to 1.
                int columns = StringUtil.safeParseInt(sColumns, 1);
                int rows = StringUtil.safeParseInt(sRows, 1);
                GridTableInfo gridTableInfo = new GridTableInfo(prefix, rows, columns);
                gridTableInfos.add(gridTableInfo);
                addOneElementName(prefix, true);
                gridTableMap.put(prefix, GRID);
                // Every grid, row and column name becomes a group; e.g. prefix "T" with 2 rows and
                // 2 columns adds T, T_R1, T_R1_C1, T_R1_C2, T_R2, T_R2_C1 and T_R2_C2, each with
                // start and end tags adjacent in elementNames.
                for (int i = 1; i <= rows; i++)
                {
                    String rowName = makeRowName(prefix, i);
                    addOneElementName(rowName, true);
                    gridTableMap.put(rowName, ROW);
                    for (int j = 1; j <= columns; j++)
                    {
                        String colName = makeColumnName(rowName, j);
                        addOneElementName(colName, true);
                        gridTableMap.put(colName, COLUMN);
                    }
                }
            }
        }
        // Stored layouts can hold single " ** Repeated Element **" entries; once repeated
        // containers are expanded they must become start/end pairs so evaluateExistingData matches
        // them to the tags gatherElements produces.
        if(expandRepeatedContainers)
            replaceRepeatedElemetTags(layoutInfo);

        // With exactly one data child, that child is cast to Container and only its contents are
        // gathered through getChildren, so it gets no start or end tags of its own.
        List children = sourcePageRef.getDataChildren();
        if(children.size() == 1)
            gatherElements((Container)children.get(0), false);
        else
            gatherElements(sourcePageRef, useDataTree);
    }

    /**
     * The argument is only checked for null; the walk and the insertions run on layoutInfo.
     * Example: an entry named "Items ** Repeated Element **" becomes "*** Items" followed by "****
     * END Items".
     */
    private void replaceRepeatedElemetTags(IXml curLayoutInfo)
    {
        if(curLayoutInfo == null) return;

        //Find any repeated element tags and replace them with 
        //start and end tags in their place.
        IXml childInfo,nextNode;
        for (childInfo = layoutInfo.getFirstChildElement(); childInfo != null; childInfo = nextNode)
       {
            // The next sibling is taken before the insertion, and the start tag is inserted in
            // front of the current node, so the loop never revisits it.
            nextNode = childInfo.getNextSiblingElement();
            String childName = childInfo.getText("Name").trim();
            
            //A repeated element entry is expanded into a start tag and an end tag.
            if(childName.endsWith(" ** Repeated Element **"))
            {
                String name = childName.substring(0,childName.length()-" ** Repeated Element **".length());

                //Add end tag in place of repeated element
                childInfo.setText("Name", getEndTag(name));

                //Add start tag in front of the repeated element
                IXml startInfo = childInfo.cloneElement();
                startInfo.setText("Name", getStartTag(name));
                layoutInfo.insertBefore(startInfo, childInfo);
            }
        }
    }

    public static String makeRowName(String prefix, int i)
    {
        return StringUtil.strcat(prefix, ROW_INDICATOR, String.valueOf(i));
    }

    public static String makeColumnName(String rowName, int j)
    {
        return StringUtil.strcat(rowName, COLUMN_INDICATOR, String.valueOf(j));
    }

    /**
     * useDataTree picks data children only at this top level; nested containers are always walked
     * through getChildren.
     */
    void gatherElements(Container page, boolean useDataTree)
    {
        Iterator iter;
        if(useDataTree)
            iter = page.getDataChildren().iterator();
        else
            iter = page.getChildren().iterator();
        while (iter.hasNext())
        {
            Element element = (Element) iter.next();
            String name = element.getName();
            if (element instanceof Container)
            {
                Container child = (Container) element;
                if(expandRepeatedContainers || !child.isRepeated())
                {
                    // Both tags are added to elementNames before the children, so the end tag
                    // directly follows the start tag and the children come after it; placeOrphans
                    // relies on this order.
                    putStartAndEndTags(name, element);
                    gatherElements(child,false);
                }
                else
                {
                    //If we find a repeated element, we do not expand it.  Treat it as a leaf.
                    String combinedName = name + " ** Repeated Element **";
                    elementMap.put(combinedName,element);
                    elementNames.add(combinedName);
                }
            }
            else
            {
                elementMap.put(name, element);
                elementNames.add(name);
            }
        }
    }

    /**
     * Tokens split on newlines, spaces, commas and tabs are added last to first, so "A,B" lists
     * B's tags before A's; a null string adds nothing.
     */
    void addNewNames(String nameStr, boolean areGroups)
    {
        String[] names = new String[0];
        if(nameStr != null)
        {
            names = StringUtil.tokenize(nameStr, "\n\r ,\t", false);
        }
        for (int i = names.length - 1; i >= 0; i--)
        {
            String name = names[i];
            addOneElementName(name, areGroups);
        }

    }

    /**
     * A group adds "*** name" mapped to the plain name and "**** END name" mapped to ""; a leaf
     * adds just its name mapped to itself.
     */
    private void addOneElementName(String name, boolean isGroup)
    {
        String displayName = name;
        String finishName = null;
        if (isGroup)
        {
            displayName = "*** " + name;
            finishName = "**** END " + name;
        }
        elementMap.put(displayName, name);
        elementNames.add(displayName);
        if (finishName != null)
        {
            elementMap.put(finishName, "");
            elementNames.add(finishName);
        }

    }

    /**
     * With a null value the start tag maps to the plain name and the end tag to "", matching what
     * addOneElementName stores for builder groups.
     */
    void putStartAndEndTags(String nameBase, Object value)
    {
        Object endValue = value;
        if (value == null)
        {
            value = nameBase;
            endValue = "";
        }
        String startTag = getStartTag(nameBase);
        elementMap.put(startTag, value);
        elementNames.add(startTag);
        String endTag = getEndTag(nameBase);
        elementMap.put(endTag, endValue);
        elementNames.add(endTag);
    }

    /**
     * Strips one "**** END " prefix before adding "*** ", so getStartTag("**** END A") is "*** A";
     * getStartTag("") is "*** ", used as a prefix test.
     */
    static String getStartTag(String base)
    {
        String result = base;
        if (base.startsWith("**** END "))
        {
            result = base.substring("**** END ".length());
        }
        result = "*** " + result;
        return result;

    }

    /**
     * Mirror of getStartTag: getEndTag("*** A") is "**** END A", and getEndTag("") is "**** END ".
     */
    static String getEndTag(String base)
    {
        String result = base;
        if (base.startsWith("*** "))
        {
            result = base.substring("*** ".length());
        }
        result = "**** END " + result;
        return result;

    }

    /**
     * Trims and removes at most one marker, e.g. "  *** A" gives "A" and "A ** Repeated Element
     * **" gives "A"; the trim also drops the indentation fixIndents adds.
     */
    static String removeTag(String source)
    {
        source = source.trim();
        if (source.startsWith("*** "))
            source = source.substring("*** ".length());
        else if (source.startsWith("**** END "))
            source = source.substring("**** END ".length());
        else if(source.endsWith(" ** Repeated Element **"))
            source = source.substring(0,source.length()-" ** Repeated Element **".length());
        return source;
    }

    /**
     * @return Returns the elementMap.
     */
    public Map getElementMap()
    {
        return elementMap;
    }
    /**
     * @return Returns the elementNames.
     */
    public List getElementNames()
    {
        // The list itself is returned, so changes made by callers and by cleanUpLayoutInfo are
        // shared.
        return elementNames;
    }

    public boolean isExpandRepeatedContainers()
    {
        return this.expandRepeatedContainers;
    }

    /**
     * @param map The elementMap to set.
     */
    public void setElementMap(Map map)
    {
        this.elementMap = map;
    }
    /**
     * @param list The elementNames to set.
     */
    public void setElementNames(List list)
    {
        this.elementNames = list;
    }

    public void setExpandRepeatedContainers(boolean b)
    {
        this.expandRepeatedContainers = b;
    }

    /**
     * Example for grid T with two rows: its tags are first added as adjacent flat pairs at the
     * top; the loop then moves T_R1 and T_R2 in front of "**** END T" and each row's columns in
     * front of the row's end, building the nesting.
     */
    public IXml cleanUpLayoutInfo()
    {
        // Entries recorded by a previous call are cleared, because nodes may have been deleted or
        // recreated.
        xmlMap.clear();
        if (layoutInfo == null)
            layoutInfo = XmlUtil.create("Columns");
        // scan through layoutInfo
        Map groupTags = new HashMap();
        Stack groupStack = new Stack();
        Map badEndTags = new HashMap();
        evaluateExistingData(groupTags, groupStack, badEndTags);
        placeMismatchedEndTags(groupTags, badEndTags);
        // place orphans
        placeOrphans(groupTags);
        Iterator iterator = gridTableInfos.iterator();
        while (iterator.hasNext())
        {
            GridTableInfo gto = (GridTableInfo) iterator.next();
            // The grid's tags are always in xmlMap here, either matched in the layout or added by
            // placeOrphans.
            IXml gridStartXml = (IXml) xmlMap.get(getStartTag(gto.prefix));
            // The first row's start tag must sit directly after the grid's start tag; each later
            // row must follow the previous row's end.
            IXml rowStartXmlPosition = gridStartXml.getNextSiblingElement();
            IXml lastColumnEndXml = null;
            // get columns in proper order in layout
            for (int r = 1; r <= gto.rows; r++)
            {
                String rowName = makeRowName(gto.prefix, r);
                IXml rowStartXml = (IXml) xmlMap.get(getStartTag(rowName));
                if (rowStartXml != rowStartXmlPosition)
                {
                    // Ensure proper ordering
                    moveContainer(rowName, rowStartXmlPosition);
                }

                // Columns fill the row the same way, the first directly after the row start and
                // each next one after the previous column's end.
                IXml columnStartXmlPosition = rowStartXml.getNextSiblingElement();
                for (int c = 1; c <= gto.columns; c++)
                {
                    String columnName = makeColumnName(rowName, c);
                    IXml colStartXml = (IXml) xmlMap.get(getStartTag(columnName));
                    if (colStartXml != columnStartXmlPosition)
                    {
                        moveContainer(columnName, columnStartXmlPosition);
                    }
                    lastColumnEndXml = (IXml) xmlMap.get(getEndTag(columnName));
                    columnStartXmlPosition = lastColumnEndXml.getNextSiblingElement();
                }
                // now columnStartPosition is the row end pos
                IXml rowEndXml = (IXml) xmlMap.get(getEndTag(rowName));
                // Entries left between the last column's end and the row's end are moved in front
                // of that column's end tag, i.e. into the last column.
                moveCruft(columnStartXmlPosition, rowEndXml, lastColumnEndXml);
                rowStartXmlPosition = rowEndXml.getNextSiblingElement(); // the position for the
                // next row or
                // grid end
            }
            IXml gridEndXml = (IXml) xmlMap.get(getEndTag(gto.prefix));
            // Likewise, anything between the last row and the grid end goes into the last column
            // of the last row.
            moveCruft(rowStartXmlPosition, gridEndXml, lastColumnEndXml);
        }
        // Runs last because the moves above change nesting depths.
        fixIndents();

        return layoutInfo;
    }

    /**
     * Moves the nodes from current up to nextNonCruft in front of insertPosition.
     * @param current
     * @param nextNonCruft
     * @param insertPosition
     */
    private void moveCruft(IXml current, IXml nextNonCruft, IXml insertPosition)
    {
        // The next sibling is read before the move, and the walk also stops when siblings run out.
        while (current != nextNonCruft && current != null)
        {
            IXml cruftNode = current;
            current = cruftNode.getNextSiblingElement();
            layoutInfo.insertBefore(cruftNode, insertPosition);
        }
    }

    /**
     * Walks the stored layout, consumes matching names from elementNames, deletes entries with no
     * match, and tracks open groups on groupStack; end tags with no open start are parked in
     * badEndTags.
     */
    private void evaluateExistingData(Map groupTags, Stack groupStack, Map badEndTags)
    {
        IXml childInfo;
        IXml nextNode;

        for (childInfo = layoutInfo.getFirstChildElement(); childInfo != null; childInfo = nextNode)
        {
            nextNode = childInfo.getNextSiblingElement();
            String childName = childInfo.getText("Name").trim();
            // List.remove takes out one occurrence, so a name listed once in the layout twice
            // keeps the first entry and deletes the second as unknown.
            if (!getElementNames().remove(childName))
            {
                // this is a deleted node
                layoutInfo.removeChildElement(childInfo);
            }
            else
            {
                // matched to the display manager data.
                xmlMap.put(childName, childInfo);

                // "*** " prefix check; an end tag fails it because its fourth character is '*',
                // not a space.
                if (childName.startsWith(PADM_BuilderHelper.getStartTag("")))
                {
                    groupTags.put(childName, childInfo);
                    String endTag = getEndTag(childName);
                    // An end tag parked earlier is put directly after its start tag, leaving that
                    // group empty but closed, so it is not pushed.
                    IXml end = (IXml) badEndTags.remove(endTag);
                    if (end != null)
                    { // the node has a mismatched end node that was orphaned
                        layoutInfo.insertBefore(end, nextNode); // recreate a proper order
                        groupTags.put(endTag, end);
                    }
                    else
                    {
                        groupStack.push(childName);
                    }
                }
                else if (childName.startsWith(PADM_BuilderHelper.getEndTag("")))
                {
                    groupTags.put(childName, childInfo);
                    String startTagName = PADM_BuilderHelper.getStartTag(childName);
                    if (!groupStack.isEmpty() && startTagName.equals(groupStack.peek()))
                    {
                        //  This stack is correct, with no mishaps happening.	
                        groupStack.pop();
                    }
                    else if (groupStack.contains(startTagName))
                    {
                        // there are matching groups -- pop until we get to the bottom
                        while (!startTagName.equals(groupStack.pop()));
                        // done
                    }
                    else
                    {
                        // the end tag has no matching start tag (a start hole)
                        // nothing doing on correcting it
                        // also, push it aside until we can match it up somewhere.
                        layoutInfo.removeChildElement(childInfo);
                        badEndTags.put(childName, childInfo);
                    }
                }

            }

        }
    }

    /**
     * Parked end tags whose start tag was recorded are placed directly after it, giving an empty
     * group; those without a recorded start stay out of the layout.
     */
    private void placeMismatchedEndTags(Map groupTags, Map badEndTags)
    {
        Iterator badEndIter = badEndTags.entrySet().iterator();
        while (badEndIter.hasNext())
        {
            Map.Entry entry = (Map.Entry) badEndIter.next();
            String tagName = (String) entry.getKey();
            String beginTag = getStartTag(tagName);
            IXml beginNode = (IXml) groupTags.get(beginTag);
            if (beginNode != null)
            {
                // first confirm that the begin tag is still there
                IXml endNode = (IXml) entry.getValue();
                layoutInfo.insertBefore(endNode, beginNode.getNextSiblingElement());
            }
        }

    }

    private void placeOrphans(Map groupTags)
    {
        // This position is captured once, so every builder-added entry goes in front of the
        // original first entry, in elementNames order, except an end tag whose start tag is
        // already in the layout. On an empty layout it is null.
        IXml newGroupInsertionPosition = layoutInfo.getFirstChildElement();
        // these orphans are nodes that were added to the temp page but were never
        // recorded in the layout
        Iterator orphanIter = getElementNames().iterator();
        while (orphanIter.hasNext())
        {
            String orphanName = (String) orphanIter.next();
            Object obj = getElementMap().get(orphanName);
            if (obj instanceof String)
            {
                // we are a new group, leaf name or grid table entry; these go at the top of the page.
                String label = obj.toString();
                IXml insertionPos = newGroupInsertionPosition;
                // A new end tag whose start tag is already in the layout goes right after that
                // start, closing an empty group.
                IXml startNode = orphanName.startsWith("**** END ") ? (IXml) groupTags.get(getStartTag(orphanName)) : null;
                if (startNode != null)
                    insertionPos = startNode.getNextSiblingElement();
                String realName = removeTag(label);
                // The map value (the plain name, or "" for end tags) is looked up to find a grid
                // role; column entries get a null label, every other entry gets "[Do Not Change]".
                String gridType = (String) gridTableMap.get(realName);
                if (COLUMN.equalsIgnoreCase(gridType))
                {
                    label = null;
                }
                else
                {
                    label = "[Do Not Change]";
                }
                IXml node = createLayoutEntry(orphanName, label, gridType);
                layoutInfo.insertBefore(node, insertionPos);

                xmlMap.put(orphanName, node);
            }
            else
            {
                // page elements go in front of the end tag of their parent
                Element element = (Element) obj;
                IXml node;
                node = createLayoutEntry(orphanName, "[Do Not Change]", null);
                // The parent's end tag is looked up in groupTags; new groups put their end tags
                // there below, so children listed later land inside the new group.
                String parentName = element.getParent().getName();
                parentName = getEndTag(parentName);
                IXml parentEndNode = (IXml) groupTags.get(parentName);
                layoutInfo.insertBefore(node, parentEndNode);

                xmlMap.put(orphanName, node);
                if (orphanName.startsWith("*** "))
                {
                    // it was a group and we have to deal with the end tag
                    groupTags.put(orphanName, node);
                    // An end tag already in the layout is reused; otherwise the next name is
                    // taken as this group's end tag. This relies on
                    // putStartAndEndTags adding the end tag directly after the start tag in
                    // elementNames. Both entries go in front of the parent's end tag, so the new
                    // container starts out empty.
                    IXml endNode = (IXml) groupTags.get(getEndTag(orphanName));
                    if (endNode != null)
                    {
                        orphanName = getEndTag(orphanName);
                        node = endNode;
                    }
                    else
                    {
                        orphanName = (String) orphanIter.next();
                        node = createLayoutEntry(orphanName, "", null);
                    }
                    layoutInfo.insertBefore(node, parentEndNode);

                    xmlMap.put(orphanName, node);
                    groupTags.put(orphanName, node);

                }

            }
        }

    }

    /**
     * Builds one layout entry with Status fixed to "Do Not Change" and an empty HTMLTemplate.
     */
    public static IXml createLayoutEntry(String orphanName, String label, String layoutType)
    {
        IXml node = XmlUtil.create("Group");
        node.addChildWithText("Name", orphanName);
        node.addChildWithText("Status", "Do Not Change");
        node.addChildWithText("Label", label);
        node.addChildWithText("HTMLTemplate", "");
        node.addChildWithText("Type", layoutType);

        return node;
    }

    /**
     * Indents each entry name according to its group nesting depth.
     */
    public void fixIndents()
    {
        // depth is the stack size before the entry, so a start tag sits at its group's level and
        // its members one level deeper; an end tag pops and steps back to the start tag's level.
        // Example: "*** A" depth 0, a member depth 1, "**** END A" depth 0.
        Stack groupStack = new Stack();
        // maintain a push ordered stack
        for (IXml ch = layoutInfo.getFirstChildElement(); ch != null; ch = ch.getNextSiblingElement())
        {
            int depth = groupStack.size();
            // Trimming first replaces any indentation from an earlier pass instead of adding to
            // it.
            String tagName = ch.getText("Name").trim();
            if (tagName.startsWith("*** "))
                groupStack.push(tagName);
            else if (tagName.startsWith("**** END "))
            {
                groupStack.pop();
                depth--;
            }

            int d = depth;
            // Depth is held within 0..9, the range of indenters.
            if (d >= indenters.length)
                d = indenters.length - 1;
            else if (d < 0)
                d = 0;

            tagName = indenters[d] + tagName;
            ch.setText("Name", tagName);
        }

    }

    /**
     * Ten indentation levels in steps of four spaces.
     */
    private static String indenters[] = new String[]{
        "",
        "    ",
        "        ",
        "            ",
        "                ",
        "                    ",
        "                        ",
        "                            ",
        "                                ",
        "                                    "};

    /**
     * @return Returns the layoutInfo.
     */
    public final IXml getLayoutInfo()
    {
        return layoutInfo;
    }
    /**
     * @param layoutInfo The layoutInfo to set.
     */
    public final void setLayoutInfo(IXml layoutInfo)
    {
        this.layoutInfo = layoutInfo;
    }

    /**
     * source is an Element or any object whose toString is an entry name. The target is the node
     * to insert in front of; insertBefore only matters when the destination is a leaf. Returns
     * layoutInfo.
     */
    public IXml moveEntryInLayout(Object source, Element destElement, boolean insertBefore)
    {
        Element srcElement = null;
        String srcName = null;
        if(source instanceof Element)
        {
            srcElement = (Element)source;
            srcName = srcElement.getName();
        }
        else
            srcName = source.toString();
            
        String destName = destElement.getName();
        IXml targetBefore = null;

        if (destElement instanceof Container)
        {
            // For a container destination both tags must be in xmlMap; otherwise targetBefore
            // stays null.
            String startName = getStartTag(destName);
            String endName = getEndTag(destName);
            IXml startEntry = (IXml) xmlMap.get(startName);
            IXml endEntry = (IXml) xmlMap.get(endName);
            if(startEntry != null && endEntry != null)
            {
                Container container = (Container)destElement;
                if(container.isRepeated())
                {
                    // A child of the repeated container goes to the first slot inside it; any
                    // other source goes directly after the container's end tag.
                    if(srcElement != null && srcElement.getParent() == container)
                        targetBefore = startEntry.getNextSiblingElement();
                    else
                        targetBefore = endEntry.getNextSiblingElement();
                }
                else
                    targetBefore = startEntry.getNextSiblingElement();
            }
        }
        else
        {
            // For a leaf destination the source goes in front of it, or, when insertBefore is
            // false, in front of its next sibling, i.e. after it.
            targetBefore = (IXml) xmlMap.get(destName);
            if (!insertBefore && targetBefore != null)
                targetBefore = targetBefore.getNextSiblingElement();
        }

        // A leaf moves alone, unless it already is the target node.
        if (srcElement != null && !(srcElement instanceof Container))
        {
            
            IXml entry = (IXml) xmlMap.get(srcName);
            if (entry != null && entry != targetBefore)
                layoutInfo.insertBefore(entry, targetBefore);

        }
        else if(srcElement != null && PADM_BuilderHelper.COLUMN.equals(srcElement.getType()))
        {
            moveContainerContents(srcName, targetBefore);
        }
        else
            moveContainer(srcName, targetBefore);
        
            
        
        return layoutInfo;
    }

    /**
     * Moves the entries between the start and end tags of a container in front of targetBefore.
     * @param srcName
     * @param targetBefore
     */
    public void moveContainerContents(String srcName, IXml targetBefore)
    {
        // Nodes are collected before any move, since moving changes the sibling links the walk
        // follows; missing tags give an empty list and nothing moves.
        List moveThese = new ArrayList();
        String startName = getStartTag(srcName);
        String endName = getEndTag(srcName);
        IXml startEntry = (IXml) xmlMap.get(startName);
        IXml endEntry = (IXml) xmlMap.get(endName);
        if(startEntry != null && endEntry != null)
        {
            IXml node = startEntry.getNextSiblingElement();
            while(node != null && node != endEntry)
            {
                moveThese.add(node);
                node = node.getNextSiblingElement();
            }
        }
        blockMove(layoutInfo,moveThese, targetBefore);
        
    }

    /**
     * Moves a container, including its start and end tags, in front of targetBefore.
     * @param srcName
     * @param targetBefore
     */
    public void moveContainer(String srcName, IXml targetBefore)
    {
        List moveThese = new ArrayList();
        String startName = getStartTag(srcName);
        String endName = getEndTag(srcName);
        IXml startEntry = (IXml) xmlMap.get(startName);
        IXml endEntry = (IXml) xmlMap.get(endName);
        if(startEntry != null && endEntry != null)
        {
            IXml node = startEntry;
            // Collects from the start tag through the end tag inclusive, or to the last sibling if
            // the end tag is never reached.
            while(node != null)
            {
                moveThese.add(node);
                if(node == endEntry)
                    break;
                else
                    node = node.getNextSiblingElement();
            }
        }
        blockMove(layoutInfo,moveThese, targetBefore);
        
    }

    /**
     * Inserting each node in front of the same target keeps the moved nodes in their original
     * relative order.
     */
    public static void blockMove(IXml parent, List moveThese, IXml targetBefore)
    {
        Iterator i = moveThese.iterator();
        while(i.hasNext())
        {
            IXml xml = (IXml)i.next();
            parent.insertBefore(xml, targetBefore);
        }
        
    }

    /**
     * True for a leaf inside a repeated container or for a repeated container itself; a leaf's
     * parent must be non-null.
     */
    public static boolean isColumnElement(Element elem)
    {
        boolean result = false;
        if(elem instanceof Leaf && elem.getParent().isRepeated())
            result = true;
        if(elem instanceof Container && ((Container)elem).isRepeated())
            result = true;
        return result;
    }

    /**
     * Orders the elements in the order they appear in the layout.
     * @param curElements
     * @return
     */
    public Element[] orderElements(Element[] curElements)
    {
        // First pass matches trimmed entry names exactly to element names, filling slots in layout
        // order until all are filled; container entries carry tags, so this pass mostly matches
        // leaves.
        Element[] returnElements = new Element[curElements.length];
        
        int curIndex = 0;
        for (IXml ch = layoutInfo.getFirstChildElement(); ch != null && curIndex < curElements.length; ch = ch.getNextSiblingElement())
        {
            String tagName = ch.getText("Name").trim();
            
            for(int i=0;i<curElements.length;i++)
            {
                if(tagName.equals(curElements[i].getName()))
                {
                    returnElements[curIndex++] = curElements[i];
                    break;
                }
            }
        }
        
        //Last Ditch Effort, check for elements that did not match (ie repeated elements)
        if(returnElements.length > 0 && returnElements[returnElements.length-1] == null)
        {
            curIndex = 0;
            for (IXml ch = layoutInfo.getFirstChildElement(); ch != null && curIndex < curElements.length; ch = ch.getNextSiblingElement())
            {
                String tagName = ch.getText("Name").trim();
                if(tagName.endsWith(" ** Repeated Element **"))
                    tagName = removeTag(tagName);
                // Drops everything through the last '*', e.g. "*** Items" gives "Items"; an end
                // tag "**** END Items" gives "END Items" and so does not match "Items".
                tagName = tagName.substring(tagName.lastIndexOf("*")+1).trim();
                
                for(int i=0;i<curElements.length;i++)
                {
                    if(tagName.equals(curElements[i].getName()))
                    {
                        returnElements[curIndex++] = curElements[i];
                        break;
                    }
                }
            }
        }
        
        return returnElements;
    }

}
