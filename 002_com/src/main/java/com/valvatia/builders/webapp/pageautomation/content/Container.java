/*
 * Builds and matches the HTML for a group of child elements in page automation, and generates the
 * runtime code that repeats, pages and edits that group. Each container picks and locks one
 * display mode from its children and repetition: none (0), vertical (2), horizontal table (3) or
 * hidden children (4). generateNode lays out the nodes, first trying a PageGenerator agent or the
 * runtime agent and otherwise building TABLE/TR/TD/SPAN nodes itself, and records the repeating
 * region in childrenRepeatNode. generateJSP later reads that region for repeated containers, sets
 * up paging, the counter variable, add/remove row methods, the repeater and empty-data handling,
 * and then recurses into the children. Children are always visited in VisualIterator order.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.ViewableDomainObject;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree node of the page model that keeps its child elements in insertion order and serves both
 * the data-definition and the page-data container interfaces by delegating to addChild,
 * addContainerChild and addLeafChild.
 */
public class Container extends Element implements DataDefinitionContainer, PageDataContainer, ViewableDomainObject {

	/**
	 * Added to the qualified names of header cells, and matched against the name of a single row
	 * in an existing table to tell a header row from a sample data row.
	 */
	public static final String COLUMN_HEADER_SUFFIX = "Header";
	
	/**
	 * Suffix for repeat-region nodes; getRepeatNode looks up an element named with the container
	 * name plus this suffix before it falls back to other nodes.
	 */
	public static final String REPEAT_SUFFIX = "_Repeat";

	public static final String SUFFIX_SUFFIX = "_Suffix";

	public static final String ORDINAL_SUFFIX = "_Ordinal";

	public static final String MAX_ORDINAL_SUFFIX = "_MaxOrdinal";

	public static final String MIN_ORDINAL_SUFFIX = "_MinOrdinal";

	public static final String DELETE_SUFFIX = "_PageAutoDelete";

	/**
	 * Added to the container name to form the unique name of a generated add-row method.
	 */
	public static final String ADD_METHOD_SUFFIX = "_Add";

	/**
	 * Added to the container name to form the unique name of the generated remove-row method.
	 */
	public static final String REMOVE_METHOD_SUFFIX = "_Remove";

    /**
     * Both getChildren and getDataChildren return this list itself, so callers that change the
     * returned list change the container's children.
     */
    protected List<DataDefinitionElement> children = new ArrayList<DataDefinitionElement>();

    /**
     * Sets the child's parent back-reference; the list does not reject duplicates, so a child
     * added twice is visited twice.
     */
    public void addChild(Element child)
	{
    	children.add(child);
		child.setParent(this);
	}

    public List<DataDefinitionElement> getChildren() {
      return children;
    }

    /**
     * Returns the same list as getChildren, so data-save code visits every child, visual or not.
     */
    public List<DataDefinitionElement> getDataChildren() {
      return children;
    }

	/**
	 * The node that each repeated row is generated inside; the construct methods set it and
	 * getRepeatNode computes and caches it when it is null.
	 */
	protected IXml childrenRepeatNode = null;

	public void setChildrenRepeatNode(IXml node) {
		childrenRepeatNode = node;
	}

    /**
     * Set to the data row when an existing multi-row table is matched, so attributes are sequenced
     * on that row rather than on the header.
     */
    protected IXml attributeSequencerNode = null;

    protected String schemaPath = null;

    public String getSchemaPath() {
        return schemaPath;
    }

    /**
     * Page size for data paging; when it is non-null getPagingAssistantName makes a new unique
     * assistant name instead of using an external one.
     */
    protected String dataPagingPageSize = null;

    public String getDataPagingPageSize() {
        return this.dataPagingPageSize;
    }

    /**
     * Null is ignored, so copying from a container with no page size leaves any existing value on
     * the target.
     */
    public void setDataPagingPageSize (String s) {
        if (s != null) {
            this.dataPagingPageSize = s;
        }
    }

    /**
     * Name of the row counter variable; generateJSP fills it when null and replaces it when an
     * existing variable of that name is neither Integer nor Long.
     */
    protected String counterVarName = null;

    public String getCounterVarName() {
        return counterVarName;
    }

    public void setCounterVarName(String name) {
        this.counterVarName = name;
    }

	/**
	 * The schema path is stored only here and is read back through getSchemaPath.
	 */
	public Container(WebApp webApp, BuilderCall builderCall, Container parent, String name, String type, String schemaPath)
	{
		super(webApp, builderCall, parent, name, type);
        this.schemaPath = schemaPath;
	}

	/**
	 * Locks the display mode and returns the container's node, which may still be null; mode 0
	 * returns null at once. In mode 4 the children are wrapped in a hidden repeat span. In the
	 * other modes, when UI building is off or every child already matches the page, the children
	 * generate against their own nodes. Otherwise nodes are assigned, a PageGenerator agent gets
	 * the first try and constructNodeWithoutHTMLGenerator builds whatever the agent did not
	 * complete.
	 */
	public IXml generateNode(IXml wrapper) {
		int dMode = chooseAndLockDisplayMode();
		if (dMode == 0) {
            return null;
        }
        if (dMode == 4) {
            constructHiddenChildren(wrapper);
        }
        else {
            boolean needsConstruction =
                shouldBuildUI()
                && ! childrenMatchedToPage();
            if (! needsConstruction) {
                childrenGenerateNode(null);
            }
            else {
                // Read before assignNodes runs; the agent branch below reads getNode() again after
                // the assignment.
                boolean findPrimaryNode = (getNode() == null);
                AutomationHelper.assignNodes(this, getPage(), getName(), !findPrimaryNode);
                boolean constructionComplete = false;
                // When no agent is stored under "PageGenerator", or the agent returns false,
                // constructionComplete stays false and the fallback builder runs.
                PageGenerationAgent pageGen = (PageGenerationAgent) getProperty("PageGenerator");
                if (pageGen != null) {
                    if (getNode() == null)
                        constructionComplete = pageGen.buildContainerInWrapper(this, wrapper);
                    else
                        constructionComplete = pageGen.buildContainerContents (this, getNode());
                }
                if (! constructionComplete) {
                    constructNodeWithoutHTMLGenerator(wrapper, dMode);
                }
            }
        }
        return node;
    }

	/**
	 * Adjusts prompt placements for horizontal mode, inserts the label, then builds by display
	 * mode: on the node when there is one, otherwise inside the wrapper after the runtime agent
	 * declines. When both node and wrapper are null nothing is built.
	 */
	protected void constructNodeWithoutHTMLGenerator(IXml wrapper, int dMode) {
        // Allow adjustments of label and error prompt placements
        if (dMode == 3) {
            // Example: a RequiredPromptPlacement of 5 is stored as 1 and 6 as 2; any other value
            // is left unchanged, and ValidationErrorPlacement below is remapped the same way.
            final int req = getRequiredPromptPlacement();
            if (req == 5) {
                putProperty("RequiredPromptPlacement", new Integer(1));
            }
            else if (req == 6) {
                putProperty("RequiredPromptPlacement", new Integer(2));
            }

            final int val = getValidationErrorPlacement();
            if (val == 5) {
                putProperty("ValidationErrorPlacement", new Integer(1));
            }
            else if (val == 6) {
                putProperty("ValidationErrorPlacement", new Integer(2));
            }
        }

        // Deal with container's label
        insertLabelText();

        // Construct based on requested display mode
        if (node != null) {
            switch (dMode) {
                case 2:
                    constructVerticalOnNode();
                    break;
                case 3:
                    constructHorizontalOnNode();
                    break;
                case 4:
                    constructHiddenChildren(node);
                    break;
            }
        }
        else if (wrapper != null) {
            // Let the runtime agent generate first; fall back to building here
            if (! getRuntimeAgent().generateNode(this, wrapper, displayMode)) {
                // The switch has no branch for modes 0 or 1, so those modes build nothing here.
                switch (dMode) {
                    case 2:
                        constructVerticalInWrapper(wrapper);
                        break;
                    case 3:
                        constructHorizontalInWrapper(wrapper);
                        break;
                    case 4:
                        constructHiddenChildren(wrapper);
                        break;
                }
            }
        }
	}

	/**
	 * The span becomes childrenRepeatNode, so later getRepeatNode calls return it instead of
	 * searching the page.
	 */
	public void constructHiddenChildren(IXml wrapper) {
        childrenRepeatNode = createSPAN(wrapper, REPEAT_SUFFIX, SN_USUALLY);
        childrenGenerateNode(childrenRepeatNode);
	}

	/**
	 * A null wrapper makes each child generate against the node it already has rather than create
	 * one.
	 */
	protected void childrenGenerateNode(IXml wrapper) {
		VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            element.generateNode(wrapper);
        }
	}

	/**
	 * Picks the table to build into: the node itself when it is a TABLE or a SPAN directly inside
	 * a TABLE, a new TABLE under the node when building UI, and otherwise the node unchanged. A
	 * single child that is a container, not data-transparent and still nodeless receives this
	 * table as its node, so it renders into the same table instead of nesting another one.
	 */
	protected void constructVerticalOnNode() {
        childrenRepeatNode = getRepeatNode();
        // The repeat node gets this container's qualified name with an empty suffix.
        addQualifiedName(childrenRepeatNode, "", SN_USUALLY);

        IXml table = null;
        if (node.getName().equalsIgnoreCase("TABLE")) {
            // Have a table node.  Use it.
            table = node;
        }
        else if (node.getName().equalsIgnoreCase("SPAN")
                 && node.getParentElement() != null
                 && node.getParentElement().getName().equalsIgnoreCase("TABLE")) {
            // Have a span in a table.  Use it.
            table = node;
        }
        else if (shouldBuildUI()) {
            table = constructVerticalTableWrapper(node);
        }
        else {
            table = node;
        }
        if (children.size() == 1) {
            Object child = children.get(0);
            if (child instanceof Container
                    && ! ((Container) child).getBooleanProperty("IsDataTranparentContainer", false)) {
                Container chContainer = (Container) child;
                if (chContainer.getNode() == null) {
                    chContainer.setNode(table);
                }
            }
        }
		generateChildrenNodesVertical(table);
	}

	private IXml constructVerticalTableWrapper(IXml node) {
		return createNode(node, "TABLE", "Table", SN_RARELY);
	}

	/**
	 * For repeated containers the repeat span is created first, so the label row and all child
	 * rows end up inside the repeated region.
	 */
	protected void constructVerticalInWrapper(IXml wrapper) {
        if (isRepeated()) {
            childrenRepeatNode = createSPAN(wrapper, REPEAT_SUFFIX, SN_USUALLY);
            wrapper = childrenRepeatNode;
        }
        addLabelRow(wrapper);
        generateChildrenNodesVertical(wrapper);
	}

	/**
	 * When the repeat node is missing or is the table itself, a separate _Repeat span is created
	 * inside the table, so repeated rows never repeat the whole table. A newline is added after
	 * the children so the generated markup ends on its own line.
	 */
	protected void generateChildrenNodesVertical(IXml table) {
        if (isRepeated()
                && shouldBuildUI()
                && ! childrenMatchedToPage()) {
            // Have a repeated node and are generating on the page.  Create repeat node as needed.
            childrenRepeatNode = getRepeatNode();
            if (childrenRepeatNode == null || childrenRepeatNode == table) {
                childrenRepeatNode = createSPAN(table, REPEAT_SUFFIX, SN_USUALLY);
            }
            table = childrenRepeatNode;
        }

		VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            element.generateNode(table);
        }
        table.addText("\n");
	}



	/**
	 * Nests TR > TD > TABLE under the wrapper after the label row, then builds header and data
	 * rows from scratch inside that inner table.
	 */
	protected void constructHorizontalInWrapper(IXml wrapper) {
		addLabelRow(wrapper);
		IXml tr = createNode(wrapper, "TR", null, 0);
		IXml td = createTD(tr, null, true, 0);
		IXml table = createNode(td, "TABLE", "Table", SN_RARELY);
		constructHorizontalTableWithoutSample(table);
	}

    /**
     * Dispatches on the node's tag: a TR is reused as the data row and a TABLE has its existing
     * rows analysed. Any other tag gets a new TABLE when building UI and the children are
     * unmatched; otherwise the children keep their own nodes.
     */
    protected void constructHorizontalOnNode() {
        String nodeName = node.getName();
        if (nodeName.equalsIgnoreCase("tr")) {
            constructHorizontalOnTRNode(node);
        }
        else if (nodeName.equalsIgnoreCase("table")) {
            constructHorizontalOnTABLENode(node);
        }
        else if (shouldBuildUI()
                 && ! childrenMatchedToPage()) {
            IXml table = createNode(node, "TABLE", "Table", SN_RARELY);
            constructHorizontalTableWithoutSample(table);
        }
        else {
            childrenGenerateNode(null);
        }
    }

    /**
     * Reuses an existing table as a sample. An empty table is built from scratch. With one row, a
     * row named "header" or the qualified header name stays the header and a new _Repeat row is
     * added; any other row is treated as a sample data row, re-placed after a generated header
     * when building UI, matched to the children and used for the row class.
     */
    protected void constructHorizontalOnTABLENode(IXml table) {
        IXml trFirst = table.getFirstChildElement();
        if (trFirst == null) {
            constructHorizontalTableWithoutSample(table);
        }
        else {
            int rowCount = XmlUtil.countChildren(table);
            if (rowCount == 1) {
                String headerName = trFirst.getAttribute("name");
                if (headerName != null
                        && (headerName.equalsIgnoreCase("header")
                            || headerName.equalsIgnoreCase(getQualifiedName(COLUMN_HEADER_SUFFIX)))) {
                    childrenRepeatNode = createNode(table, "TR", REPEAT_SUFFIX, SN_USUALLY);
                    table.addText("\n");
                    constructChildrenNodesHorizontalWithoutSample(childrenRepeatNode);
                }
                else {
                    if (shouldBuildUI()) {
                        table.removeChildren();
                        HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
                        gen.addClassName(table, "entireTable");
                        constructHorizontalHeader(table);
                        table.addText("\n");
                        table.addChildElement(trFirst);
                    }
                    constructHorizontalOnTRNode(trFirst);
                    createHTMLClassNameGeneratorFromRows(trFirst, null);
                }
            }
            else { // Table has multiple rows.
                IXml trSpacer = null;
                IXml trSecond = trFirst.getNextSiblingElement();

                boolean spacerIsBeforeData = true;    // Set false if data is before the spacer.

                if (isSpacerRow(trSecond)) {
                    // The second row in a table is a spacer row.  Position after it.
                    trSpacer = trSecond;
                    trSecond = trSecond.getNextSiblingElement();
                    // When the only row after the header is a spacer, that row is used as the data
                    // row and no spacer is kept.
                    if (trSecond == null) {
                        // Hey, there was only one other row there and it was a spacer row.
                        trSecond = trSpacer;
                        trSpacer = null;
                    }
                }

                IXml trThird = trSecond.getNextSiblingElement();
                if (trSpacer == null
                        && trThird != null
                        && isSpacerRow(trThird)) {
                    // Yup, data line is before the spacer
                    spacerIsBeforeData = false;
                    trSpacer = trThird;
                    trThird = trThird.getNextSiblingElement();
                    // A trailing row that looks like a spacer but is not named SpacerRow, with
                    // nothing after it, is treated as the even row. Example: header, data, blank
                    // row gives the even class from the blank row and no spacer.
                    if (trThird == null
                            && ! "SpacerRow".equals(trSpacer.getAttribute("name"))) {
                        trThird = trSpacer;
                        trSpacer = null;
                    }
                }

                // The table is rebuilt from the saved rows; with a spacer, the data row and spacer
                // go into a _Repeat span in their original order so they repeat together.
                table.removeChildren();
                table.addChildElement(trFirst);
                if (trSpacer != null) {
                    IXml saveRepeatNode = createSPAN(table, REPEAT_SUFFIX, SN_ALWAYS);
                    if (spacerIsBeforeData) {
                        saveRepeatNode.addChildElement(trSpacer);
                        saveRepeatNode.addChildElement(trSecond);
                    }
                    else {
                        saveRepeatNode.addChildElement(trSecond);
                        saveRepeatNode.addChildElement(trSpacer);
                    }
                    constructHorizontalOnTRNode(trSecond);
                    // Set after constructHorizontalOnTRNode, which makes the TR the repeat node;
                    // this overrides it so the span holding data row and spacer is the repeat
                    // unit.
                    childrenRepeatNode = saveRepeatNode;
                }
                else {
                    table.addChildElement(trSecond);
                    constructHorizontalOnTRNode(trSecond);
                }

                // Odd rows take the data row's class and even rows the third row's class, when
                // they differ.
                createHTMLClassNameGeneratorFromRows(trSecond, trThird);

                attributeSequencerNode = trSecond;        // Sequence attributes on the data row
            }
        }
    }

    /**
     * A row counts as a spacer when it is a TR named SpacerRow, or a TR whose first element is its
     * only TD and that TD holds only whitespace text or a single HR element. Null input, non-TR
     * elements and rows with two or more cells give false.
     */
    protected static boolean isSpacerRow(IXml tr) {
        boolean result = false;
        if (tr != null
                && tr.getName().equalsIgnoreCase("tr")) {
            if ("SpacerRow".equals(tr.getAttribute("name"))) {
                // Explicitly named spacer row
                result = true;
            }
            else {
                IXml td = tr.getFirstChildElement();
                if (td != null
                        && td.getName().equalsIgnoreCase("td")
                        && td.getNextSiblingElement() == null) {
                    // Have a single TD.  See if it hold nothing or an <hr>
                    IXml hr = td.getFirstChildElement();
                    if (hr == null) {
                        String text = td.getText();
                        if (text == null
                                || text.trim().length() == 0) {
                            result = true;
                        }
                    }
                    else if (hr.getName().equalsIgnoreCase("hr")
                            && hr.getNextSiblingElement() == null) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * When building UI and the runtime agent declines, adds the entireTable class, an optional
     * header row, a _Repeat TR and one cell per displayed child. When UI building is off the
     * display mode is set to 0, so nothing is rendered for the container.
     */
    protected void constructHorizontalTableWithoutSample(IXml table) {
        if (shouldBuildUI()) {
            if (! getRuntimeAgent().constructHorizontalTableWithoutSample(this, table)) {
                HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
                gen.addClassName(table, "entireTable");
                constructHorizontalHeader(table);
                childrenRepeatNode = createNode(table, "TR", REPEAT_SUFFIX, SN_USUALLY);
                table.addText("\n");
                constructChildrenNodesHorizontalWithoutSample(childrenRepeatNode);
            }
        }
        else {
            setDisplayMode(0);
        }
    }

    /**
     * A header is produced when any displayed child has GenerateLabels true (the default). Both
     * passes skip children in mode 0, as constructChildrenNodesHorizontalWithoutSample does, so
     * header columns line up with data cells. Each header cell holds a span with the Header suffix
     * that becomes the child's label node.
     */
    protected void constructHorizontalHeader(IXml table) {
        // Determine if a header needs to be created
        boolean createHeader = false;
        VisualIterator iter = new VisualIterator(this);
        while (iter.hasNext()) {
            Element element = iter.next();
            if (element.getDisplayMode() == 0) {
                continue;
            }
            // The loop stops at the first displayed child that wants labels, so one such child is
            // enough to create the header.
            createHeader = element.getBooleanProperty("GenerateLabels", true);
            if (createHeader) {
                break;
            }
        }

        // If not skipping header, generate a header row
        if (createHeader) {
            table.addText("\n");
            IXml header = createNode(table, "TR", "header", SN_USUALLY);
            table.addText("\n");
            getHTMLClassNameGenerator().addClassName(header, "tableHead");

            iter = new VisualIterator(this);
            while (iter.hasNext()) {
                Element element = iter.next();
                if (element.getDisplayMode() == 0) {
                    continue;
                }
                IXml col = createTD(header, null, false, 0);
                setColumnWidthAndAlignment(element, col);
                IXml span = element.createSPAN(col, COLUMN_HEADER_SUFFIX, SN_RARELY);
                element.setLabelNode(span);
                element.insertLabelText();
            }
            header.addText("\n");
        }
    }

    /**
     * Copies ColumnWidth and ColumnAlignment onto the cell as width and align attributes, skipping
     * null or empty values; a null element or cell does nothing.
     */
    public static void setColumnWidthAndAlignment(Element element, IXml col) {
        if (element == null || col == null) {
            return;
        }

        String width = element.getStringProperty("ColumnWidth", null);
        if (width != null
                && width.length() != 0) {
            col.setAttribute("width", width);
        }
        String align = element.getStringProperty("ColumnAlignment", null);
        if (align != null
                && align.length() != 0) {
            col.setAttribute("align", align);
        }
    }

    /**
     * The row always becomes the repeat node. An empty row gets built cells; a row with cells is
     * matched to the children when building UI for unmatched children; otherwise the children
     * generate on their own nodes.
     */
    protected void constructHorizontalOnTRNode(IXml tr) {
        childrenRepeatNode = tr;
        IXml td = tr.getFirstChildElement();
        if (td == null) {
            constructChildrenNodesHorizontalWithoutSample(tr);
        }
        else if (shouldBuildUI()
                 && ! childrenMatchedToPage()) {
            matchChildrenToExistingTRNode(tr);
        }
        else {
            childrenGenerateNode(null);
        }
    }

    /**
     * Trims or pads the row to one cell per active leaf, not counting hidden inputs. Example: 3
     * active leaves and 5 cells removes the cells at positions 3 and 4; 3 leaves and 1 cell
     * appends 2 cloned cells, starting from a copy of the first cell.
     */
    protected void matchChildrenToExistingTRNode(IXml tr) {
        int myActiveChildren = getMyActiveChildrenCount(false);
        int trChildrenCount = XmlUtil.countChildren(tr);

        // Adjust row to make sure it has a cell per column in the section
        if (trChildrenCount > myActiveChildren) {
            // Too many cells in row.  Delete the extras
            List trChildren = tr.getChildren();
            for (int i=myActiveChildren; i < trChildrenCount; i++) {
                IXml child = (IXml) trChildren.get(i);
                tr.removeChildElement(child);
            }
        }
        else if (trChildrenCount < myActiveChildren) {
            // Too few cells in row.  Make more by copying the first cell
            IXml child = tr.getFirstChildElement();
            for (int i=trChildrenCount; i < myActiveChildren; i++) {
                tr.addChildElement(child.cloneElement());
                child = child.getNextSiblingElement();
            }
        }

        // Now match the new cells to the content on the page
        IXml td = tr.getFirstChildElement();
        // Only children not yet matched use up a cell, so matched children do not shift the cell
        // sequence; generateNode(null) still runs for every child. An existing element in the cell
        // is renamed for the child, otherwise a new span is created.
        VisualIterator iter = new VisualIterator(this);
        while (iter.hasNext()) {
            Element element = iter.next();
            if (! element.isMatchedToPage()) {
                IXml span = td.getFirstChildElement();
                if (span == null) {
                    span = createSPAN(td, element.getName(), SN_ALWAYS);
                }
                else {
                    addQualifiedName(span, element.getName(), SN_ALWAYS);
                }
                element.setNode(span);
                td = td.getNextSiblingElement();
            }
            element.generateNode(null);
        }
    }

    /**
     * Adds one TD per displayed child, named with the child's name plus "cell" (no name when the
     * child name is null), copies only the alignment, and makes an empty-suffix span the child's
     * node and wrapper. When UI building is off the display mode is set to 0.
     */
    protected void constructChildrenNodesHorizontalWithoutSample(IXml tr) {
        if (shouldBuildUI()) {
            tr.addText("\n");
            VisualIterator iter = new VisualIterator(this);
            while (iter.hasNext()) {
                Element element = iter.next();
                if (element.getDisplayMode() == 0) {
                    continue;
                }
                String name = element.getName();
                if (name != null) {
                    name = name + "cell";
                }
                IXml col = createTD(tr, name, false, SN_RARELY);
                String align = element.getStringProperty("ColumnAlignment", null);
                if (align != null
                        && align.length() != 0) {
                    col.setAttribute("align", align);
                }
                IXml span = element.createSPAN(col, "", SN_ALWAYS);
                element.setNode(span);
                element.generateNode(span);
            }
        }
        else {
            setDisplayMode(0);
        }
    }

	/**
	 * Adds a label row only when there is a label and no label node yet, so a second call does not
	 * add a second label row.
	 */
	protected void addLabelRow(IXml wrapper) {
		if (getLabelNode() == null && getLabel() != null) {
			wrapper.addText("\n");
			IXml row = createNode(wrapper, "TR", null, SN_RARELY);
			wrapper.addText("\n");
			IXml col = createTD(row, null, true, 0);
			labelNode = createSPAN(col, "label", SN_USUALLY);
			insertLabelText();
			getHTMLClassNameGenerator().addClassName(labelNode, "sectionLabel");
		}
	}

    /**
     * Works on a clone so changes stay local to this container. Empty class attributes count as
     * absent. Two different classes give alternating odd/even rows with tableRow cleared; only an
     * odd class, or both equal, sets all three names to it. Example: "rowA" and "rowB" alternate;
     * "rowA" and "rowA" gives "rowA" everywhere. Without an odd class nothing is stored and the
     * inherited generator stays in effect.
     */
    protected void createHTMLClassNameGeneratorFromRows(IXml trOdd, IXml trEven) {
        HTMLClassNameGenerator gen = (HTMLClassNameGenerator)getHTMLClassNameGenerator().clone();
        String oddClass = null;
        String evenClass = null;

        if (trOdd != null) {
            oddClass = trOdd.getAttribute("class");
            if (oddClass != null
                    && oddClass.length() == 0) {
                oddClass = null;
            }
        }
        if (trEven != null) {
            evenClass = trEven.getAttribute("class");
            if (evenClass != null
                    && evenClass.length() == 0) {
                evenClass = null;
            }
        }

        if (oddClass != null && evenClass != null && ! oddClass.equals(evenClass)) {
            gen.setClassName("tableRow", null);
            gen.setClassName("tableRowOdd", oddClass);
            gen.setClassName("tableRowEven", evenClass);
        }
        else if (oddClass != null) {
            gen.setClassName("tableRow", oddClass);
            gen.setClassName("tableRowOdd", oddClass);
            gen.setClassName("tableRowEven", oddClass);
        }
        else {
            gen = null;
        }

        if (gen != null) {
            putLocalProperty("HTMLClassNameGenerator", gen);
        }
    }

    /**
     * Reads the data source applied to the parent, so it needs a non-null parent.
     */
    public String getRepeatingParentDataSourceString() {
        return getParent().getAppliedDataSourceString();
    }

	/**
	 * Returns true when the mode is 0 or the runtime agent handles generation itself; it returns
	 * false only when the repeated region has no page location, after logging and recording the
	 * error. Repeated containers set up the data source, paging, counter, row methods, repeater
	 * and empty-data handling before the children generate; non-repeated containers go straight to
	 * the children.
	 */
	public boolean generateJSP(GenContext genContext, String nameMorphSuffix)
	{
        final int dMode = chooseAndLockDisplayMode();
        if (dMode == 0) {
            return true;
        }

        // At design time a horizontal container marks its page as a Table page.
        if (genContext.isDesignTime() && dMode == 3)
            setPageType("Table");

        RuntimeAgent runtimeAgent = getRuntimeAgent();
        if (runtimeAgent.generateJSP(this, genContext, nameMorphSuffix))
            return true;

        boolean hasInputs;

		if (isRepeated()) {
            DataSourceManager dsm = getDataSourceManager();

            // Resolved here, and cached by getRepeatNode, before it is turned into a page
            // location.
            childrenRepeatNode = getRepeatNode();
            PageLocation repeatedRegionPageLocation = constructPageLocation(childrenRepeatNode);
            if (repeatedRegionPageLocation == null) {
                String msg = StringUtil.printf(Messages.getString("Container.No_PageLocation_for_RepeatedRegion_on_Element___{0}__51"), getName()); //$NON-NLS-1$
                LogEvent.writeLogEntry(
                    8,
                    2048,
                    msg);
                addError(msg);

                return false;
            }

            String dataSourceText = getRepeatingParentDataSourceString();

            // Saved before invokePaging can replace the data source text, so the unpaged source
            // stays readable as a property.
            putLocalProperty("ContainerOriginalDataSource", dataSourceText);

			dataSourceText = runtimeAgent.invokePaging(this, genContext, dataSourceText);

            // An existing Integer or Long variable is reused; any other type gets a new unique
            // name and a warning on the DCMBuilderCall when one is stored. A null name gets a
            // unique name built from the container name plus "CounterVar". A name with no matching
            // variable is kept as it is.
            String cv = getCounterVarName();
            if (cv != null) {
                Variable existingVariable = webApp.getVariable(cv);
                if (existingVariable != null) {
                    String type = existingVariable.getType();
                    if (! ("Integer".equals(type) || "Long".equals(type))) {
                        setCounterVarName(webApp.generateUniqueName(name + "CounterVar"));
                        BuilderCall bc = (BuilderCall)getProperty("DCMBuilderCall");
                        if (bc != null) {
                            final String msg = StringUtil.printf(
                                Messages.getString("Container.0"),
                                cv,
                                getCounterVarName());
                            bc.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                        }
                    }
                }
            }
            else {
                setCounterVarName(webApp.generateUniqueName(name + "CounterVar"));
            }

            hasInputs = hasInputFields();

			if (hasInputs) {
				runtimeAgent.prepareForRepeatedInputFields(this, genContext, repeatedRegionPageLocation, dataSourceText);
			}

			// Row methods default to on exactly when the container has input fields.
			boolean createRowMethods =
				getBooleanProperty("CreateRowMethods", hasInputs);

			if (createRowMethods) {
				addMethodsForAddAndRemoveRow();
			}

			runtimeAgent.invokeRepeater(this, genContext, repeatedRegionPageLocation, dataSourceText);
			// Extended after the repeater is set up, so every child below generates with the
			// extended suffix.
			nameMorphSuffix = dsm.extendNameMorphSuffix(this, nameMorphSuffix);

            // The mode is already locked here, so this returns the same value; only horizontal
            // tables get alternating row styles.
            if (chooseAndLockDisplayMode() == 3) {
                runtimeAgent.provideAlternatingStylesOnTableRows(this, genContext);
            }

            // EmptyDataAction defaults to HeadersMessage. The message location comes from a name
            // search from the page contents, or else from EmptyDataMessageNode. The hide location
            // is the container's node for "Message", a named search for "CustomLocationHidden"
            // when CustomHideLocation is set, and null for any other action.
            String emptyDataAction = getStringProperty("EmptyDataAction", "HeadersMessage");
			String emptyDataMessage = getStringProperty("EmptyDataMessage", null);
            PageLocation hidePL = null;
            PageLocation messagePL = null;
            Page page = getPage();

            String nodeName = getStringProperty("EmptyDataMessageNamedLocation", null);
            if (nodeName != null) {
                messagePL = PageLocationConstructor.createPageLocation(page, page.getContents());
                messagePL = PageLocationConstructor.addSearch(messagePL, "NameSearch", nodeName);
            }
            else {
                IXml node = getXmlProperty("EmptyDataMessageNode", null);
                if (node != null) {
                    messagePL = PageLocationConstructor.createPageLocation(page, node);
                }
            }

            if (emptyDataAction.equalsIgnoreCase("Message")) {
                hidePL = PageLocationConstructor.createPageLocation(page, getNode());
            }
            else if (emptyDataAction.equalsIgnoreCase("CustomLocationHidden")) {
                String customHideLocation = getStringProperty("CustomHideLocation", null);
                if (customHideLocation != null) {
                    hidePL = PageLocationConstructor.createPageLocation(page, page.getContents());
                    hidePL = PageLocationConstructor.addSearch(hidePL, "NameSearch", customHideLocation);
                }
            }
            runtimeAgent.handleEmptyDataProcessing(this, genContext, dataSourceText, hidePL, messagePL, emptyDataMessage);
		}
		childrenGenerateJSP(genContext, nameMorphSuffix);
		return true;
	}

	/**
	 * Sets the page type when none is set, always for "Table", and for "Form" only over "Details".
	 * Example: current "Table" with new "Form" stays "Table"; current "Details" with new "Form"
	 * becomes "Form". A null type throws on the equals calls.
	 */
	protected void setPageType(String type) {
        Page page = getPage();
        if (page == null) {
            return;
        }

        String curType = (String)page.getProperty("PageAutomationPageType");
        if (curType == null
                || curType.length() == 0
                || type.equals("Table")
                || ( type.equals("Form") && curType.equals("Details"))) {
            getPage().putProperty("PageAutomationPageType", type);
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void decoratePagingAssistant(PagingAssistant pa) {
    }

	/**
	 * Pages that carry a RedirectToPage property get no add or remove row methods.
	 */
	protected void addMethodsForAddAndRemoveRow() {
        Page page = getPage();
        String autoForward = (String)page.getProperty("RedirectToPage");
        if (autoForward != null) {
            return;
        }
		addMethodForAddRow();
		addMethodForRemoveRow();
	}

	/**
	 * Without a CreateMethod property the runtime agent builds the add-row method. Otherwise a new
	 * method named with the container name plus _Add gets a body calling the configured method,
	 * such as "{\n  call;\n}"; when no call code comes back the body is just the braces.
	 */
	protected void addMethodForAddRow() {
		String createRowMethod = getStringProperty("CreateMethod", null);
		if (createRowMethod == null) {
			getRuntimeAgent().createAddRowMethod(this);
		}
		else {
			String methodName = webApp.generateUniqueName(name + ADD_METHOD_SUFFIX);
			Method method = webApp.addMethod(methodName);
			StringBuffer buffer = new StringBuffer();
			buffer.append("{\n  ");
			String methodCall = getRuntimeAgent().createMethodCallCode(createRowMethod, null);
			if (methodCall != null) {
				buffer.append(methodCall);
				buffer.append(';');
			}
			buffer.append("\n}");
			method.setBody(buffer.toString());
		}
	}

	/**
	 * Maps DeleteMethodType to whether XML is removed and a delete mode: None gives 0, byOrdinal
	 * variants 1, byKey variants 2, and NoRemove variants keep the XML. Unknown values keep true
	 * and 0. The mode drops to 0 without a DeleteMethod, and key mode drops to 0 when KeyField is
	 * missing or names no direct child. Example: byKeyRemove with KeyField "id" but no child "id"
	 * gives 0 with removal.
	 */
	protected void addMethodForRemoveRow() {
		String deleteMethodType = getStringProperty("DeleteMethodType", "None");
		boolean removeXml = true;
		int constructDeleteMethod = 0;

		if (deleteMethodType.equalsIgnoreCase("None")) {
			removeXml = true;
			constructDeleteMethod = 0;
		}
		else if (deleteMethodType.equalsIgnoreCase("byOrdinalNoRemove")) {
			removeXml = false;
			constructDeleteMethod = 1;
		}
		else if (deleteMethodType.equalsIgnoreCase("byOrdinalRemove")) {
			removeXml = true;
			constructDeleteMethod = 1;
		}
		else if (deleteMethodType.equalsIgnoreCase("byKeyNoRemove")) {
			removeXml = false;
			constructDeleteMethod = 2;
		}
		else if (deleteMethodType.equalsIgnoreCase("byKeyRemove")) {
			removeXml = true;
			constructDeleteMethod = 2;
		}

		String deleteMethodName = getStringProperty("DeleteMethod", null);
		if (deleteMethodName == null) {
			constructDeleteMethod = 0;
		}

		String keyColumnName = getStringProperty("KeyField", null);
		if (constructDeleteMethod == 2) {
			if (keyColumnName == null
                    || findChild(keyColumnName) == null) {
				constructDeleteMethod = 0;
			}
		}

		getRuntimeAgent().createRemoveRowMethod(this, deleteMethodName, constructDeleteMethod, removeXml, keyColumnName);
	}

	/**
	 * Creates the remove method only once; its name is cached in a local property, so later calls
	 * return the same name without adding another method.
	 */
	public String getDeleteMethodName() {
		String methodName = getStringProperty("GeneratedDeleteMethodName", null);
		if (methodName == null) {
			methodName = webApp.generateUniqueName(name + REMOVE_METHOD_SUFFIX);
			Method method = webApp.addMethod(methodName);
			method.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			putLocalProperty("GeneratedDeleteMethodName", methodName);
		}
		return methodName;
	}

    /**
     * False until getPagingAssistantName first runs; after that a cached name is checked against
     * the external assistant name.
     */
    private boolean checkedPagingAssistantname = false;

    /**
     * On the first call a set page size produces a unique name from the container name, and
     * otherwise the external assistant name, which may be null, is used. Later calls replace a
     * cached name with a different non-null external name. The result is stored as a local
     * property on every call.
     */
    public String getPagingAssistantName() {
        String asstName = getStringProperty("GeneratedPagingAsstName", null);
        if (asstName == null) {
            if (getDataPagingPageSize() != null) {
                asstName = webApp.generateUniqueName(name);
            }
            else {
                asstName = getExternalPagingAssistantName();
            }
        }
        else if (checkedPagingAssistantname) {
            String str = getExternalPagingAssistantName();
            if (str != null
                    && ! str.equals(asstName)) {
                asstName = str;
            }
        }
        putLocalProperty("GeneratedPagingAsstName", asstName);
        checkedPagingAssistantname = true;
        return asstName;
    }

    /**
     * Accepts only data sources of the form "${Variables/NAME}" with no slash after the prefix.
     * Example: "${Variables/Orders}" leaves "Orders}", the last character is dropped to give
     * "Orders", and that variable's valvatia.IsPagingDataVariable property is returned. A missing
     * variable or a non-String property ends in the catch and returns null.
     */
    protected String getExternalPagingAssistantName() {
        String dataSource = getRepeatingParentDataSourceString();
        if (dataSource == null || ! dataSource.startsWith("${Variables/")) {
            return null;
        }
        String var = dataSource.substring("${Variables/".length());
        if (var.indexOf('/') > 0
                || var.length() < 2) {
            return null;
        }
        var = var.substring(0, var.length() - 1);
        try {
            return (String)getWebApp().getVariable(var).getProperty("valvatia.IsPagingDataVariable");
        }
        catch (Exception badVariable) {
            return null;
        }
    }

    /**
     * The generated block saves the assistant's current page, resets it and restores the page, so
     * a refresh keeps the user on the same page; calling getPagingAssistantName here may create
     * and cache the name.
     */
    public void addCodeToRefreshPagingAsst(StringBuffer buffer) {
        buffer.append("{   // Force Paging Assistant to refresh data.\n");
        buffer.append("   com.valvatia.builders.webapp.methods.PagingAssistant asst\n");
        buffer.append("       = (com.valvatia.builders.webapp.methods.PagingAssistant)webAppAccess.getVariables().getObject(\"");
        buffer.append(getPagingAssistantName());
        buffer.append("\");\n   int pageNo = asst.getCurrentPage();\n   asst.reset(webAppAccess);\n");
        buffer.append("   asst.setCurrentPage(pageNo);\n}\n");
    }

	public void addCodeToCallUserDeleteByKeyMethod(StringBuffer buffer, String deleteMethodName, String keyColumnName, String nodeName) {
		Element child = findChild(keyColumnName);
		String keyDSE = child.getDataSourceExtension();
		if (keyDSE == null) {
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getText();");
		}
		else if (keyDSE.startsWith("@")) {
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getAttribute(\"");
			buffer.append(keyDSE.substring(1));
			buffer.append("\");");
		}
		else {
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getText(\"");
			buffer.append(keyDSE);
			buffer.append("\");");
		}
		String[] args = {"keyValue"};
		String methodCallCode = getRuntimeAgent().createMethodCallCode(deleteMethodName, args);
		buffer.append("\n    ");
		buffer.append(methodCallCode);
		buffer.append(";\n");
	}

	/**
	 * Every visual child receives the same suffix, including the one extended by a repeater.
	 */
	public void childrenGenerateJSP(GenContext genContext, String nameMorphSuffix) {
		VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            element.generateJSP(genContext, nameMorphSuffix);
        }
	}

    /**
     * Computes the mode without locking it, so an undecided container is re-evaluated on each
     * call.
     */
    public int getDisplayMode() {
       return chooseDisplayMode();
    }

    /**
     * Mode 1 means undecided; the first call stores the chosen mode so chooseDisplayMode returns
     * it from then on. A horizontal container that is its parent's only child, or has no parent,
     * gets its default label cleared.
     */
    protected int chooseAndLockDisplayMode() {

        if (displayMode == 1) {
            displayMode = chooseDisplayMode();

            if (displayMode == 3) {
                boolean onlyChild = true;

                if (parent != null) {
                    List<DataDefinitionElement> sibs = parent.getChildren();
                    onlyChild = sibs.size() == 1;
                }

                if (onlyChild) {
                    setDefaultLabel(null);
                }
            }
        }

        return displayMode;
    }

    /**
     * With no visible children the mode is 4 when hidden-input leaves remain, otherwise 0. Visible
     * and repeated gives 3 when there are no child containers, or when every child is a container
     * whose displayed children contain no containers; otherwise 2. Visible and not repeated gives
     * 2. Example: a repeated list of leaves is horizontal; a repeated mix of a leaf and a
     * container is vertical.
     */
    protected int chooseDisplayMode() {
        // Have the Container select the most visually appropriate display mode based on:
        //    - does it have children
        //    - does it have grandchildren
        //    - is it repeated

        if (displayMode != 1) {
            return displayMode;
        }

        int result = 2;

        boolean bVis = hasVisChildren();
        if (! bVis) {
            if (hasActiveChildren()) {
                result = 4;
            }
            else {
                result = 0;
            }
        }
        else if (isRepeated()) {
            if (hasColumnGroupLayout(this) || ! hasDeepChildren(this)) {
                result = 3;
            }
            else {
                result = 2;
            }
        }

        return result;
    }

    /**
     * True for no children; false at the first child that is not a container or is a displayed
     * container holding further containers; child containers in mode 0 are not checked for depth.
     */
    private static boolean hasColumnGroupLayout(Container container) {
        boolean result = true;
        VisualIterator iter = new VisualIterator(container);
        while (iter.hasNext()) {
            Object item = iter.next();
            if (! (item instanceof Container)) {
                result = false;
                break;
            }

            Container child = (Container) item;
            if (child.getDisplayMode() != 0
                    && hasDeepChildren(child)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Looks one level down only: true when any visual child is a Container.
     */
    public static boolean hasDeepChildren(Container container) {
        boolean hasDeepChildren = false;
        VisualIterator iter = new VisualIterator(container);
        while (iter.hasNext()) {
            Element element = iter.next();
            if (element instanceof Container) {
               hasDeepChildren = true;
               break;
            }
        }
        return hasDeepChildren;
    }

	/**
	 * Returns the container's own node, otherwise the first node found depth-first among the
	 * children in list order, or null.
	 */
	public IXml findNode() {
		IXml result = node;
		if (result == null) {
			Iterator<DataDefinitionElement> iter = children.iterator();
			while (result == null && iter.hasNext()) {
				Element element = (Element) iter.next();
				result = element.findNode();
			}
		}
		return result;
	}

	/**
	 * Modes 4 and 1 leave the mode text null. Transparent replaces the mode text, and each nesting
	 * level of children is indented two more spaces by rewriting newlines.
	 */
	public String toString() {
		String strDisplayMode = null;

		switch (chooseDisplayMode()) {
		case 0:
			strDisplayMode = "none";
			break;
		case 2:
			strDisplayMode = "vertical";
			break;
		case 3:
			strDisplayMode = "horizontal";
			break;
		}

		if (getBooleanProperty("IsVisuallyTransparentContainer", false))
			strDisplayMode = "transparent";

		if (getBooleanProperty("IsDataTranparentContainer", false))
			strDisplayMode += " (data transparent)";

		String childresult = "";
		Iterator<DataDefinitionElement> iter = children.iterator();
		if (!iter.hasNext())
			childresult = "<<no children>>";
		while (iter.hasNext()) {
			DataDefinitionElement item = iter.next();
			childresult = StringUtil.strcat(childresult, "\n", item.toString());
		}

		childresult = StringUtil.replace(childresult, "\n", "\n  ");

		return StringUtil.strcat("Container ", super.toString(),
		" Display mode: ", strDisplayMode, "\n{", childresult, "\n}");
	}

	/**
	 * Children receive the prefix extended with this container's name and a slash, e.g. "" becomes
	 * "orders/" for a container named orders.
	 */
	public void addElementNames(List<String> list, String prefix, boolean containersOnly) {
		super.addElementNames(list, prefix, containersOnly);
		prefix = StringUtil.strcat(prefix, name, "/");
		addChildrenElementNames(list, prefix, containersOnly);
	}

	protected void addChildrenElementNames(List<String> list, String prefix, boolean containersOnly) {
		Iterator<DataDefinitionElement> iter = children.iterator();
		while (iter.hasNext()) {
			Element item = (Element) iter.next();
			item.addElementNames(list, prefix, containersOnly);
		}
	}

	/**
	 * Searches direct children only, case-sensitively, and returns the first match or null.
	 */
	public Element findChild(String name) {
		return findChildInList(name, children);
	}

    protected static Element findChildInList(String name, List<DataDefinitionElement> children) {
        Element result = null;
        Iterator<DataDefinitionElement> iter = children.iterator();
        while (iter.hasNext()) {
            Element item = (Element) iter.next();
            if (item.getName().equals(name)) {
                result = item;
                break;
            }
        }
        return result;
    }


	/**
	 * Removes the first occurrence only and leaves the child's parent reference unchanged.
	 */
	public void removeChild(Element child) {
		children.remove(child);
	}

	/**
	 * Same as the four-argument form with every child included.
	 */
	public String getChildrenDataSaveCode(CodeGenerationContext context, String childrenDRN, String requestInputsSuffix) {
		return getChildrenDataSaveCode(context, childrenDRN, requestInputsSuffix, false);
	}

	/**
	 * Points the context at a temporary buffer so each child's addDataSaveCode writes there, and
	 * restores the previous buffer in finally even when a child throws. The |= keeps calling every
	 * child after one produces code. Returns the indented code, or null when no child produced
	 * any. leafsOnly skips child containers unless they are data-transparent.
	 */
	public String getChildrenDataSaveCode(CodeGenerationContext context, String childrenDRN, String requestInputsSuffix, boolean leafsOnly) {
		String result = null;
		boolean codeProduced = false;
		StringBuffer saveOldBuffer = context.getBuffer();
		try {
			StringBuffer tempBuffer = new StringBuffer();
			context.setBuffer(tempBuffer);

			Iterator<DataDefinitionElement> iter = getDataChildren().iterator();
			while (iter.hasNext()) {
				Element item = (Element) iter.next();

				if (leafsOnly
						&& !(item instanceof Leaf)
						&& !item.getBooleanProperty("IsDataTranparentContainer", false)) {
					continue;
				}

				codeProduced |= item.addDataSaveCode(context, childrenDRN, requestInputsSuffix);
			}
			if (codeProduced) {
				result = tempBuffer.toString();
				result = context.indent(result);
			}
		}
		finally {
			context.setBuffer(saveOldBuffer);
		}
		return result;
	}

    /**
     * A container with a node, or in mode 0, counts as matched; otherwise a non-empty LayoutGrid
     * means unmatched and anything else depends on the children.
     */
    public boolean isMatchedToPage() {
        boolean result = true;
        if (node == null
                && chooseDisplayMode() != 0) {
            String layoutType = getStringProperty("LayoutGrid", null);
            if (layoutType != null && layoutType.length() != 0) {
                result = false;
            }
            else {
                result = childrenMatchedToPage();
            }
        }
        return result;
    }

    /**
     * True only when every visual child is matched; with no visual children it is true unless a
     * LayoutGrid is set.
     */
    protected boolean childrenMatchedToPage() {
        boolean result = true;
        VisualIterator iter = new VisualIterator(this);
        if (iter.hasNext()) {
            while (iter.hasNext()) {
                Element item = iter.next();
                result = item.isMatchedToPage();
                if (! result)
                    break;
            }
        }
        else {
            String layoutType = getStringProperty("LayoutGrid", null);
            if (layoutType != null && layoutType.length() != 0)
                result = false;
        }
        return result;
    }

    /**
     * Skips directly hidden children, recurses into child containers and counts any leaf that is
     * not a hidden-input control; a non-empty LayoutGrid counts as visible on its own.
     */
    protected boolean hasVisChildren() {
        // If container has a layout grid, it has visible contents.
        String layoutType = getStringProperty("LayoutGrid", null);
        if (layoutType != null && layoutType.length() != 0)
            return true;

        VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            if (element.isDirectlyHidden())
                continue;
            if (element instanceof Container) {
                Container container = (Container) element;
                if (container.hasVisChildren())
                    return true;
            }
            else if (! elementIsHidden(element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like hasVisChildren but hidden-input leaves count, so a subtree of only hidden inputs is
     * active but not visible, which gives mode 4.
     */
    protected boolean hasActiveChildren() {
		VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            if (element.isDirectlyHidden()) {
                continue;
            }
            if (element instanceof Container) {
                Container container = (Container) element;
                if (container.hasActiveChildren())
                    return true;
            }
            else {
                return true;
            }
        }

        return false;
	}

    /**
     * Counts leaves through nested containers as one flat total. Example: leaf A, hidden-input
     * leaf B and a child container with leaves C and D give 3 with false and 4 with true.
     */
    protected int getMyActiveChildrenCount(boolean countHiddenInputs) {
        int result = 0;
		VisualIterator iter = new VisualIterator(this);
		while (iter.hasNext()) {
			Element element = iter.next();
            if (element.isDirectlyHidden()) {
                continue;
            }
            if (element instanceof Container) {
                Container container = (Container) element;
                result += container.getMyActiveChildrenCount(countHiddenInputs);
            }
            else {
                if (countHiddenInputs || ! elementIsHidden(element))
                    result ++;
            }
        }
        return result;
    }

    /**
     * Only a Leaf whose chosen control type is CT_HIDDEN_INPUT_SPECIAL counts; containers always
     * give false.
     */
    protected static boolean elementIsHidden(Element element) {
        boolean result = false;
        if (element instanceof Leaf) {
            Leaf leaf = (Leaf)element;
            int controlType = leaf.chooseControlType();
            result = (controlType == CT_HIDDEN_INPUT_SPECIAL);
        }
        return result;
    }

    /**
     * Tries in order the cached node, a page element named with the _Repeat suffix (only when an
     * automation helper exists), the container's node, and then the nodes of the visual children.
     * The result is cached, and a null result leaves the next call to search again.
     */
    public IXml getRepeatNode() {
        IXml result = childrenRepeatNode;
        if (result == null) {
            AutomationHelper helper = getAutomationHelper();
            if (helper != null) {
                result = AutomationHelper.findNamedElementOnPage(getPage(), name + REPEAT_SUFFIX);
            }
        }

        if (result == null) {
            result = node;
        }
        if (result == null) {
            // Need to be sure a container is produced on the page that contains all the stuff
            // in its heirachy.
            VisualIterator iter = new VisualIterator(this);
            while (result == null && iter.hasNext()) {
                Element element = iter.next();
                result = element.getNode();
            }
            // Continues from where the first loop stopped, widening the result to the common
            // ancestor of each later child's node; a null ancestor keeps the previous result.
            while (iter.hasNext()) {
                Element element = iter.next();
                IXml node = XmlUtil.findCommonAncestor(result, element.getNode());
                if (node != null)
                    result = node;
            }
        }

        childrenRepeatNode = result;
        return result;
    }

    /**
     * True as soon as any visual child reports input fields.
     */
    public boolean hasInputFields() {
        boolean result = false;
        VisualIterator iter = new VisualIterator(this);
        while (iter.hasNext()) {
            Element item = iter.next();
            result = item.hasInputFields();
            if (result) {
                break;
            }
        }
        return result;
    }

    public boolean hasValidatedInputFields() {
        boolean result = false;
        VisualIterator iter = new VisualIterator(this);
        while (iter.hasNext()) {
            Element item = iter.next();
            result = item.hasValidatedInputFields();
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * These adapters cast to Element or return the concrete child types, so a
     * DataDefinitionElement that is not an Element raises ClassCastException.
     */
    public void addChild(DataDefinitionElement child) {
        addChild((Element)child);
    }
    public DataDefinitionContainer addDDContainerChild(String name) {
        return addContainerChild(name);
    }
    public DataDefinitionLeaf addDDLeafChild(String name) {
        return addLeafChild(name);
    }
    public PageDataContainer addPDContainerChild(String name) {
        return addContainerChild(name);
    }

    public PageDataLeaf addPDLeafChild(String name) {
        return addLeafChild(name);
    }

	/**
	 * A container child uses its name as its type and has no schema path.
	 */
	protected Container addContainerChild(String name) {
		Container result = new Container(webApp, builderCall, this, name, name, null);
		addChild(result);
		return result;
	}

	protected Leaf addLeafChild(String name) {
		Leaf result = new Leaf(webApp, builderCall, this, name, null);
		addChild(result);
		return result;
	}

    public void removeChild(DataDefinitionElement child) {
        removeChild((Element)child);
    }

    public IXml getChildrenRepeatNode() {
        return getRepeatNode();
    }

	/**
	 * The clone starts with no parent; copyTo adds cloned children to it, and addChild makes the
	 * clone their parent.
	 */
	public Object clone() {
		Container result = new Container(webApp, builderCall, null, name, type, schemaPath);
		copyTo(result);
		return result;
	}

	/**
	 * Children are cloned one by one, so the copy does not share child objects with the source.
	 */
	protected void copyTo(Element target) {
		super.copyTo(target);
        Container container = (Container) target;
        container.setDataPagingPageSize(dataPagingPageSize);
		Iterator<DataDefinitionElement> iter = getChildren().iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			element = (Element) element.clone();
			container.addChild(element);
		}
	}

    /**
     * Copies properties and the page size but no children.
     */
    public void copyPropertiesTo(Element element) {
        super.copyPropertiesTo(element);
        Container container = (Container) element;
        container.setDataPagingPageSize(dataPagingPageSize);
    }

    public boolean isHidden() {
		// A container always reports that it is not hidden.
		return false;
	}

    /**
     * Null until hasSummaryChildren first runs; after that it holds that first answer.
     */
    private Boolean saveHasCalcChildren = null;

    /**
     * The first answer is cached and never reset, so later property changes are not seen. Mode 0
     * gives false; otherwise it is true when any visual child has a ColumnSummaryStandardVariable
     * or ColumnSummary property.
     */
    public boolean hasSummaryChildren() {
        boolean result = false;
        if (saveHasCalcChildren != null) {
            result = saveHasCalcChildren.booleanValue();
            return result;
         }

        if (getDisplayMode() != 0) {
            VisualIterator iter = new VisualIterator(this);
            while (iter.hasNext()) {
                Element element = iter.next();
                if (element.getProperty("ColumnSummaryStandardVariable") != null
                        || element.getProperty("ColumnSummary") != null) {
                    result = true;
                    break;
                }
            }
        }

        saveHasCalcChildren = result ? Boolean.TRUE : Boolean.FALSE;
        return result;
    }

	/**
	 * True only when no named message location is set and an EmptyDataMessage is set.
	 */
	public boolean needsEmptyDataHTML() {
		boolean result = false;
        String customMsgLocation = getStringProperty("EmptyDataMessageNamedLocation", null);
        if (customMsgLocation == null) {
            String emptyDataMessage = getStringProperty("EmptyDataMessage", null);
            if (emptyDataMessage != null) {
                result = true;
            }
        }
        return result;
	}

    /**
     * Marks the page nodes for design-time drag and drop; mode 0 marks nothing. Starting at the
     * wrapping node, it walks up past nodes tagged HTMLWRAPPER, by name or saved tag, to the first
     * other node. A LayoutGrid container tags that node and stops. Otherwise, inside a table a TR
     * with a 4-column TD is inserted first to hold the wrapper, and then a new HTMLWRAPPER is
     * inserted first.
     */
    public void tagNodes(GenElement genElement, String tag) {
		if (getDisplayMode() == 0) {
			return;
		}

		IXml tagNode = getWrappingNode();
		if (tagNode != null) {
			IXml parent = tagNode;
			while (parent != null) {
				String parentTag = parent.getName();
				String savedTag = parent.getAttribute("_sampleDataSavedTag");
				if (savedTag != null && savedTag.length() != 0)
					parentTag = savedTag;

				if (! parentTag.equals("HTMLWRAPPER"))
					break;

				parent = parent.getParentElement();
	        }

	        String layoutType = getStringProperty("LayoutGrid", null);
			String dropTypes = "PageAutomation";
			// Repeated containers put their own name in front, e.g. "orders,PageAutomation".
			if (isRepeated())
				dropTypes = getName() + "," + dropTypes;

			IXml putWrapperInside = tagNode;

			if (layoutType != null && layoutType.length() != 0) {
				tagNode.setAttribute("_genElement", tag);
				tagNode.setAttribute("_DropTypes", dropTypes);
				if (children.size() != 0)
					tagNode.setAttribute("_DragType", "PageAutomation");
				return;
			}

			if (parent != null && parent.getName().equalsIgnoreCase("table")) {
				// In a table.  Need to add row and cell around wrapper before going in table

				// First, add a table row...
				IXml xml = XmlUtil.create("tr");
				tagNode.insertBefore(xml, tagNode.getFirstChildElement());
				xml.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
				xml.setAttribute("_genElement_Start", tag);

				// ..then a cell around the wrapper.
				putWrapperInside = xml.addChildElement("td");
				putWrapperInside.setAttribute("colspan", "4");
			}
			else
				tagNode.setAttribute("_genElement_Start", tag);

			// Now, wrapper around the new nodes.
			IXml wrapper = XmlUtil.create("HTMLWRAPPER");
			putWrapperInside.insertBefore(wrapper, putWrapperInside.getFirstChildElement());
			wrapper.setAttribute("_sampleDataAddedAttr", "_sampleDataAddedNode");
			wrapper.setAttribute("_genElement", tag);

            // When SkipDragAndDrop is true the wrapper keeps its tag but gets no drop or drag
            // attributes.
            Object dragAndrop = getProperty("SkipDragAndDrop");
            if (dragAndrop != null && ((Boolean)dragAndrop).booleanValue())
                return;

			wrapper.setAttribute("_DropTypes", dropTypes);
			wrapper.setAttribute("_DragType", "PageAutomation");
		}
	}

    /**
     * Declares no members of its own; it inherits the constants of
     * DataPageTableModifier.BuilderStaticValues under a short name.
     */
    protected interface DTM extends DataPageTableModifier.BuilderStaticValues {
    }
}
