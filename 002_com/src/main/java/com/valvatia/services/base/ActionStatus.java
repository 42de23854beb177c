/*
 * Records a tree of the actions run while serving a request, with status, messages, exceptions and
 * start/end readings per node, and renders that tree as text, HTML tables, XML or a debug popup
 * script. Children hang under each parent as a singly linked list (first, next, last). Putting a
 * node into ERROR, or appending a child already in error, pushes CHILD_HAS_ERROR and an error
 * counter up the parent chain, and setHandled or remove counts it back down. Debug and validation
 * flags are set on every ancestor so the root can decide what to render.
 */
package com.valvatia.services.base;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogUtil;
import com.valvatia.common.html.HTMLObject;
import com.valvatia.common.html.HTMLTable;
import com.valvatia.common.html.HTMLTableRow;
import com.valvatia.util.BSUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.PTimer;
import com.valvatia.util.SystemTrace;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ActionStatus implements SystemTrace {
	public static final int BEGIN = 0;
	public static final int MODEL = 1;
	public static final int SERVICE = 2;
	public static final int METHOD = 3;
	public static final int PAGE = 4;
	public static final int PAGE_EVENTS = 5;
	public static final int FIRE_EVENTS = 6;
	public static final int FUNCTION = 7;
	public static final int WRITE_OUTPUT = 8;
	public static final int REGEN = 9;
	public static final int COMPILE = 10;
	public static final int INSTANTIATE = 11;
	public static final int PROFILE_SELECTION = 12;

	/**
	 * Indexed by the action type constants above, so its order must match BEGIN through
	 * PROFILE_SELECTION; getActionType throws for any type outside 0..12.
	 */
	public static final String strActionType[] =
		{
			"Start Request",
			"Model",
			"Service",
			"Method",
			"Page",
			"PageEvents",
			"FireEvent",
			"Function",
			"Write HTML/XML",
			"Regen",
			"Compile",
			"Instantiate",
			"Profile Selection" };

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int CHILD_HAS_ERROR = 3;
	/**
	 * Number of error propagations this node has received from descendants; setStatusOnHandled
	 * counts it back down and restores SUCCESS only when it reaches zero.
	 */
	private int childHasErrorCount = 0;

	public static final String strStatus[] =
		{ "SUCCESS", "ERROR", "WARNING", "CHILD_HAS_ERROR" };

	/**
	 * Indexed by status; CHILD_HAS_ERROR is shown as Success, so in the HTML and XML views only a
	 * node whose own status is ERROR appears as an error.
	 */
	public static final String strDisplayStatus[] =
		{ "Success", "Error", "Warning", "Success" };

	private ActionStatus parent;
	private ActionStatus first = null;
	private ActionStatus next = null;
	private ActionStatus last = null;
	protected int actionType;
	private int status = SUCCESS;
	private boolean handled = false;
	private boolean hasDebug = false;
	private boolean hasValidationErrors = false;
	/**
	 * Sticky flag set by setParentsStatusOnError; unlike hasError, it is not cleared by setHandled
	 * or remove.
	 */
	private boolean hadError = false;
	private boolean tracingEnabled;
	/**
	 * Extra lines from addDebugText, printed beneath this node's line by dumpActionStatus.
	 */
	private Vector debugItems = null;

	private String strActionID;
	private String modelName;
	private String strMessage;

	private String strExceptionMessage = null;
	private Throwable ex = null;

	private List debugMessageList;
	private List validationErrorMessageList;

	/**
	 * Readings from getCurrentTime: milliseconds, or bytes of heap in use when trackMemoryMode is
	 * on; a zero start means timing never began for this node.
	 */
	private long startTime;
	private long endTime;
	private long actionTime;

	private static final int TIME_STRING_LENGTH = 7;
	/**
	 * Read once when the class loads, so changing the property later does not affect this JVM.
	 */
	private static boolean trackMemoryMode =
		BSConfig.getPropertyBoolean("valvatia.engine.debug.traceMemory");

	public ActionStatus(String strActionID, int actionType) {
		this.strActionID = strActionID;
		this.actionType = actionType;
		// Only starts the clock when the global PTimer switch is on.
		if (isTimingEnabled())
			startTime = getCurrentTime();
	}

	public ActionStatus(
		ActionStatus parent,
		int actionType,
		String strActionID) {
		this(strActionID, actionType);
		// A child of a timed parent is timed too, even with PTimer off, so descendants created
		// after enableTracing get readings.
		if (parent.startTime != 0)
			startTime = getCurrentTime();
		// Linking happens last, so a child already in error propagates to its new ancestors
		// through append.
		parent.append(this);
	}

	public void setStatus(int status) {
		// Propagates only on the transition into ERROR, so calling setStatus(ERROR) twice does not
		// bump the ancestors' childHasErrorCount twice.
		if (status == ERROR && this.status != ERROR)
			setParentsStatusOnError();
		// Setting a non-ERROR status later leaves the ancestors' CHILD_HAS_ERROR and counters in
		// place; only setHandled or remove lowers them.
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		return strDisplayStatus[status];
	}

	public boolean hasError() {
		// A handled node reports no error even while its own status is still ERROR.
		if (handled)
			return false;

		if (status == ERROR || status == CHILD_HAS_ERROR)
			return true;
		else
			return false;

	}

	public boolean hadError() {
		if (hadError)
			return true;
		else
			return false;
	}

	public void setHandled() {
		// Runs one pass for this node's own error plus one per counted descendant error; each pass
		// decrements the counter on this node and every ancestor, floored at zero, and resets
		// CHILD_HAS_ERROR to SUCCESS wherever it reaches zero. Example: an ERROR node with count 0
		// under a parent holding count 1 runs one pass, bringing the parent to 0 and back to
		// SUCCESS. This node's own ERROR status is kept.
		int count = childHasErrorCount + 1;
		for (int x = 0; x < count; x++) {
			setStatusOnHandled();
		}
		handled = true;
	}

	public boolean getHandled() {
		return handled;
	}

	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}

	public String getMessage() {
		return strMessage;
	}

	/**
	 * Returns the list's toString form, for example "[a, b]", or null when no message was added.
	 */
	public String getDebugMessage() {
		if (debugMessageList != null) {
			return debugMessageList.toString();
		} else {
			return null;
		}
	}

	public void setDebugMessage(String strMessage) {

		if (strMessage == null) {
			return;
		}

		// Every debug message is also echoed to standard output.
		System.out.println(strMessage);

		if (debugMessageList == null) {
			debugMessageList = new Vector();
		}

		debugMessageList.add(strMessage);
		// Marks this node and every ancestor, so formatDebugOutput called on the root sees the
		// flag.
		setHasDebug();
	}

	public void setDebugMessage(ITaggedData tdData) {
		if (tdData == null)
			return;
		setDebugMessage(tdData.toString());
	}

	public String getValidationErrorMessage() {
		if (validationErrorMessageList != null) {
			return validationErrorMessageList.toString();
		} else {
			return null;
		}
	}

	public void setValidationErrorMessage(String strMessage) {

		if (strMessage == null) {
			return;
		}

		if (validationErrorMessageList == null) {
			validationErrorMessageList = new Vector();
		}
		validationErrorMessageList.add(strMessage);
		// Flags the whole ancestor chain, as setHasDebug does for debug messages.
		setHasValidationErrors();
	}

	public void setValidationErrorMessage(ITaggedData tdData) {
		if (tdData == null)
			return;
		setValidationErrorMessage(tdData.toString());
	}

	public void setException(Throwable e) {
		ex = e;
		// A message set earlier, through either overload, wins over the throwable's own message.
		if (strExceptionMessage == null) {
			strExceptionMessage = e.getMessage();
		}
	}

	public Throwable getException() {
		return ex;
	}

	/**
	 * Replaces any earlier text, including one taken from a throwable.
	 */
	public void setException(String strMessage) {
		strExceptionMessage = strMessage;
	}

	public String getExceptionString() {
		return strExceptionMessage;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setActionId(String strActionID) {
		this.strActionID = strActionID;
	}

	public String getActionId() {
		return strActionID;
	}

	public String getActionType() {
		return strActionType[actionType];
	}

	public void endTrace() {
		setActionEnd();
	}

	/**
	 * The new node links itself under this one inside its constructor.
	 */
	public SystemTrace append(int type, String name) {
		return new ActionStatus(this, type, name);
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	public void enableTracing() {
		tracingEnabled = true;
		// Tracing makes dumpActionStatus print this node and its subtree; starting the clock here
		// also makes children created afterwards timed through the parent-start check in the
		// constructor.
		if (startTime == 0)
			startTime = getCurrentTime();
	}

	public boolean isTracingEnabled() {
		return tracingEnabled;
	}

	protected boolean isTimingEnabled() {
		return PTimer.enabled;
	}

	public void addDebugText(String text) {
		if (debugItems == null) {
			debugItems = new Vector();
		}
		debugItems.add(text);
	}

	public void setActionEnd() {
		// A node whose start was recorded is closed even if PTimer was switched off meanwhile;
		// otherwise actionTime stays 0.
		if (isTimingEnabled() || (startTime != 0)) {
			endTime = getCurrentTime();
			actionTime = endTime - startTime;
		}
	}

	/**
	 * Stays 0 until setActionEnd records an end reading.
	 */
	public long getActionTime() {
		return actionTime;
	}

	public void append(ActionStatus child) {
		// Keeping last gives constant-time append; the chain runs first, next, and so on up to
		// last.
		if (first == null)
			first = child;
		else
			last.next = child;
		child.parent = this;
		last = child;

		// A child that failed before being attached still marks its new ancestors.
		if (child.status == ERROR || child.status == CHILD_HAS_ERROR) {
			child.setParentsStatusOnError();
		}
	}

	public void remove(ActionStatus child) {
		// Only direct children are removed; for a non-SUCCESS child, WARNING included, a single
		// setStatusOnHandled pass runs from this node upward.
		if (child == null || this != child.parent)
			// trying to remove an action status
			// that doesn't belong to us.. 
			return;

		//update our status, because we are "handeling" this error. 
		if (child.status != SUCCESS)
			setStatusOnHandled();

		// Walks the sibling chain to the node just before child; newLast stays null when child is
		// first.
		ActionStatus newLast = null;
		for (ActionStatus index = first; index != null; index = index.next) {
			if (index == child)
				// found it.
				break;
			newLast = index;
		}
		// Splices around child; last moves back only when child was the tail.
		if (newLast != null) {
			newLast.next = child.next;
			if (child == last)
				last = newLast;
		} else {
			// child was the first one; its next sibling becomes the first.
			first = child.next;
			if (first == null)
				last = null;
		}

		// finally, remove the parent.
		child.parent = null;
	}

	public ActionStatus getFirstChild() {
		return first;
	}

	public ActionStatus getNextSibling() {
		return next;
	}

	public ActionStatus getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return first != null;
	}

	/**
	 * Builds an HTML page with one four-column row per node (ID, display status, message,
	 * exception text) in depth-first pre-order, adds a back button, and wraps the page in an
	 * htmlStatus element.
	 */
	public TaggedData formatActionStatus() {

		HTMLObject html = new HTMLObject("HTML");
		HTMLObject body = new HTMLObject(html, "BODY");
		body.addText(Messages.getString("ActionStatus.23")); //$NON-NLS-1$

		new HTMLObject(body, "HR");

		HTMLTable table = new HTMLTable(body);
		table.setAttribute("BORDER", "1");
		HTMLTableRow header = table.insertHeader();
		header.insertCell(Messages.getString("ActionStatus.27")); //$NON-NLS-1$
		header.insertCell(Messages.getString("ActionStatus.28")); //$NON-NLS-1$
		header.insertCell(Messages.getString("ActionStatus.29")); //$NON-NLS-1$
		header.insertCell(Messages.getString("ActionStatus.30")); //$NON-NLS-1$

		addActionStatus(table, this);

		HTMLObject theForm = new HTMLObject(body, "FORM");
		theForm.setAttribute("target", "_top"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLObject theButton = new HTMLObject(theForm, "INPUT");
		String strBack = Messages.getString("ActionStatus.35"); //$NON-NLS-1$
		theButton.setAttribute("value", strBack); //$NON-NLS-1$
		theButton.setAttribute("TYPE", "button"); //$NON-NLS-1$ //$NON-NLS-2$
		theButton.setAttribute("onClick", "history.back()"); //$NON-NLS-1$ //$NON-NLS-2$

		TaggedData tdReturn = new TaggedData();
		tdReturn
			.addElement("htmlStatus") //$NON-NLS-1$
			.addTaggedData(html.getData());

		return tdReturn;
	}

	public String getActionStatusString() {

		StringBuffer buf = new StringBuffer();
		buf.append(Messages.getString("ActionStatus.44")); //$NON-NLS-1$
		buf.append('\n');

		// addActionStatus walks the sibling chain, so siblings after this node are listed too.
		addActionStatus(this, buf, "");

		return buf.toString();
	}

	private void addActionStatus(
		ActionStatus actionStatus,
		StringBuffer buf,
		String indent) {

		// Writes actionStatus and each later sibling on its own line, recursing into children with
		// one more dot of indent. Example: root R with children A (holding X) and B gives
		// "R\n.A\n..X\n.B".
		String strNone = "(" + Messages.getString("ActionStatus.76") + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		do {
			String strTmp = actionStatus.getActionId();
			buf.append(indent);
			buf.append((strTmp == null || strTmp.length() == 0) ? strNone : strTmp);
			ActionStatus child = actionStatus.getFirstChild();
			if (child != null) {
				buf.append('\n');
				addActionStatus(child, buf, indent + ".");
			}

			actionStatus = actionStatus.getNextSibling();
			if (actionStatus != null) {
				buf.append('\n');
			}
		} while (actionStatus != null);

	}

	public IXml getActionStatusHTML() {

		HTMLObject html = new HTMLObject("HTML");
		HTMLObject body = new HTMLObject(html, "BODY");
		body.addText(Messages.getString("ActionStatus.44")); //$NON-NLS-1$

		new HTMLObject(body, "HR");

		HTMLTable table = new HTMLTable(body);
		table.setAttribute("BORDER", "1");
		HTMLTableRow header = table.insertHeader();
		header.insertCell(Messages.getString("ActionStatus.48")); //$NON-NLS-1$

		// Single column; depth appears as leading dots inside a PRE element.
		addSnoopyActionStatus(table, this, "");

		HTMLObject theForm = new HTMLObject(body, "FORM");
		theForm.setAttribute("target", "_top"); //$NON-NLS-1$ //$NON-NLS-2$
		HTMLObject theButton = new HTMLObject(theForm, "INPUT");
		String strBack = Messages.getString("ActionStatus.53"); //$NON-NLS-1$
		theButton.setAttribute("value", strBack); //$NON-NLS-1$
		theButton.setAttribute("TYPE", "button"); //$NON-NLS-1$ //$NON-NLS-2$
		theButton.setAttribute("onClick", "history.back()"); //$NON-NLS-1$ //$NON-NLS-2$

		TaggedData tdReturn = new TaggedData();
		tdReturn
			.addElement(Messages.getString("ActionStatus.59")) //$NON-NLS-1$
			.addTaggedData(html.getData());

		return tdReturn;
	}

	public void formatDebugOutput(TaggedData htmlDocument) {

		String title;
		String contents;
		// Debug output takes precedence; validation errors are shown only when no node in this
		// subtree has debug messages.
		if (hasDebugInfo()) {
			title = "Debug output:";
			contents = buildDebugData();
		} else if (hasValidationErrors()) {
			title = "Validation errors have occured.";
			contents = buildValidationErrorData();
		} else {
			// No debug output or errors
			return;
		}
		TaggedData tdDebugDump = new TaggedData("SCRIPT", true);

		// Fix end of line chars
		StringTokenizer tok = new StringTokenizer(contents, "\r\n");
		StringBuffer buff = new StringBuffer();
		while (tok.hasMoreTokens()) {
			String next = tok.nextToken();
			buff.append(next);
			buff.append("<br>");
		}
		contents = buff.toString();

		// contents is embedded in a double-quoted JavaScript string below, so double quotes become
		// single quotes to keep that literal closed.
		contents = contents.replace('"','\'');
		
		// Script
		String str =
			"var w = window.open(\"\", \"bs_debug\", \"scrollbars,resizable\"); w.document.write(\"<html><title>"
				+ title
				+ "</title><body><h3>"
				+ title
				+ "</h3><br>"
				+ contents
				+ "</body></html>\");";

		TaggedData content = tdDebugDump.addElement("HTMLContent");
		content.addCDATASection(str);
		// The script goes in as the first child of the HTML element when there is one; otherwise
		// it is appended to the document.
		TaggedData tdHTML = htmlDocument.getElement("HTML");
		if (tdHTML != null) {
			TaggedData firstChild = tdHTML.getFirstElementChild();
			tdHTML.insertBefore(tdDebugDump, firstChild);
		} else {
			htmlDocument.addElement(tdDebugDump);
		}
	}

	public String getFirstMessage() {
		// getFirstError looks only at status ERROR, so this is the first failing node in
		// pre-order, regardless of handled flags.
		ActionStatus actionStatus = getFirstError(this);

		if (actionStatus == null)
			return null;

		return actionStatus.getMessage();
	}

	public String getFirstExceptionMessage() {
		ActionStatus actionStatus = getFirstError(this);

		if (actionStatus == null)
			return null;

		return actionStatus.getExceptionString();
	}

	public Throwable getFirstException() {
		ActionStatus actionStatus = getFirstError(this);

		if (actionStatus == null)
			return null;

		return actionStatus.getException();
	}


	public String toString() {

		Writer strWriter = new StringWriter();

		try {
			// bOutput true prints every node; dumpEnabledActions passes false so only subtrees
			// with tracing enabled appear.
			dumpActionStatus(this, strWriter, 0, true, 0, null);
		} catch (IOException ex) {
			return Messages.getString("ActionStatus.60"); //$NON-NLS-1$
		}

		return strWriter.toString();

	}

	public String dumpEnabledActions() {

		Writer strWriter = new StringWriter();

		try {
			int debugRootLevel = 0;
			dumpActionStatus(this, strWriter, 0, false, debugRootLevel, null);
		} catch (IOException ex) {
			return Messages.getString("ActionStatus.61"); //$NON-NLS-1$
		}

		return strWriter.toString();

	}

	/**
	 * Build XML for Error status. If an error status exists then find the
	 * first Error status and dump it, else dump this status.
	 * @return the RequestStatus element
	 */
	public TaggedData buildXmlErrorStatus() {

		// Create a new tagged data
		TaggedData tdRequestStatus = new TaggedData("RequestStatus");

		ActionStatus actionStatus = getFirstError(this);
		if (actionStatus == null) {
			// Without an ERROR node in the tree, this node's own values are reported.
			actionStatus = this;
		}

		// Missing values become empty elements rather than the placeholder used by the HTML views.
		String strNone = ""; 

		// Build the XML response
		String strTmp = actionStatus.getActionId();
		tdRequestStatus.addElementWithText("ID", (strTmp == null || strTmp.length() == 0) ? strNone : strTmp);
		strTmp = actionStatus.getStatusString();
		tdRequestStatus.addElementWithText("Status", (strTmp == null || strTmp.length() == 0) ? strNone : strTmp);
		strTmp = actionStatus.getMessage();
		tdRequestStatus.addElementWithText("Message", (strTmp == null || strTmp.length() == 0) ? strNone : strTmp);
		strTmp = actionStatus.getExceptionString();
		tdRequestStatus.addElementWithText("ExceptionMessage", (strTmp == null || strTmp.length() == 0) ? strNone : strTmp);

		return tdRequestStatus;
	}

	/**
	 * Find the first ActionStatus node whose status is ERROR
	 * @param node
	 * @return ActionStatus node or null
	 */
	private ActionStatus getFirstError(ActionStatus node) {

		// Bad parameter?
		if (node == null) {
			return null;
		}
		// Returns the first ActionStatus node whose action we are in error
		// Otherwise, returns null
		if (node.status == ERROR) {
			return node;
		}

		// Check kids
		ActionStatus child = node.getFirstChild();
		// Depth-first pre-order: a child's whole subtree is searched before its next sibling, so
		// the earliest ERROR in attachment order wins.
		while (child != null) {
			// Check the next level down
			ActionStatus errorNode = getFirstError(child);
			if (errorNode != null) {
				return errorNode;
			}

			// Next child
			child = child.getNextSibling();
		}

		return null;
	}

	/**
	 * Creates the string for displaying any Validation Errors that have occured,
	 * one line per validation error message in the tree
	 */
	private String buildValidationErrorData() {
		Writer strWriter = new StringWriter();

		try {
			buildValidationErrorData(this, strWriter);
		} catch (IOException ex) {
			return Messages.getString("ActionStatus.64"); //$NON-NLS-1$
		}

		return strWriter.toString();

	}

	/**
	 * Recursive method that walks the tree and accumulates the validation error data
	 */
	private void buildValidationErrorData(ActionStatus node, Writer strWriter)
		throws IOException {

		if (node == null) {
			return;
		}

		// One separator per node that has messages; each message passes through
		// BSUtil.encodeString before being joined with <br>.
		if (node.validationErrorMessageList != null) {
			strWriter.write("<HR></HR>");
			for (int x = 0; x < node.validationErrorMessageList.size(); x++) {
				String strMessage =
					BSUtil.encodeString(
						(String) node.validationErrorMessageList.get(x));
				strWriter.write(strMessage + "<br>");
			}
		}

		for (ActionStatus child = node.getFirstChild();
			child != null;
			child = child.getNextSibling()) {
			buildValidationErrorData(child, strWriter);
		}

	}

	/**
	 * Creates the string for displaying debug output,
	 * one line per debug message in the tree
	 */
	private String buildDebugData() {
		Writer strWriter = new StringWriter();

		try {
			buildDebugData(this, strWriter);
		} catch (IOException ex) {
			return Messages.getString("ActionStatus.67"); //$NON-NLS-1$
		}

		return strWriter.toString();

	}

	/**
	 * Recursive method that walks the tree and accumulates the debug data
	 */
	private void buildDebugData(ActionStatus node, Writer strWriter)
		throws IOException {

		if (node == null) {
			return;
		}

		// Display Debug Context info and Messages
		if (node.debugMessageList != null) {
			// Each node with debug messages gets a separator and a bold call-path heading such as
			// "a/b".
			strWriter.write("<HR></HR>");
			// Call path of the node
			strWriter.write("<B>" + node.getCallPath() + "</B><br>");
			// Debug messages of the node
			for (int x = 0; x < node.debugMessageList.size(); x++) {
				String strMessage =
					BSUtil.encodeString((String) node.debugMessageList.get(x));
				strWriter.write(strMessage + "<br>");
			}
		}

		for (ActionStatus child = node.getFirstChild();
			child != null;
			child = child.getNextSibling()) {
			buildDebugData(child, strWriter);
		}

	}

	private void addActionStatus(
		HTMLTable table,
		ActionStatus actionStatus) {

		if (actionStatus == null)
			return;

		HTMLTableRow row = table.insertRow();
		String strTmp;
		// Placeholder written for any empty or null field.
		String strNone = "(" + Messages.getString("ActionStatus.73") + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		strTmp = actionStatus.getActionId();
		row.insertCell((strTmp == null || strTmp.length() == 0) ? strNone : strTmp);

		strTmp = actionStatus.getStatusString();
		row.insertCell((strTmp == null || strTmp.length() == 0) ? strNone : strTmp);

		strTmp = actionStatus.getMessage();
		row.insertCell((strTmp == null || strTmp.length() == 0) ? strNone : strTmp);

		strTmp = actionStatus.getExceptionString();
		row.insertCell((strTmp == null || strTmp.length() == 0) ? strNone : strTmp);

		ActionStatus child = actionStatus.getFirstChild();
		while (child != null) {
			addActionStatus(table, child);
			child = child.getNextSibling();
		}
	}

	private void addSnoopyActionStatus(
		HTMLTable table,
		ActionStatus actionStatus,
		String indent) {

		if (actionStatus == null)
			return;

		HTMLTableRow row = table.insertRow();
		String strTmp;
		String strNone = "(" + Messages.getString("ActionStatus.76") + ")"; //$NON-NLS-1$ //$NON-NLS-2$

		strTmp = actionStatus.getActionId();
		row.insertCell().insertObject(
			"PRE", indent + ((strTmp == null || strTmp.length() == 0) ? strNone : strTmp)); //$NON-NLS-1$

		ActionStatus child = actionStatus.getFirstChild();
		while (child != null) {
			addSnoopyActionStatus(table, child, indent + ".");
			child = child.getNextSibling();
		}
	}

	public boolean hasValidationErrors() {
		return hasValidationErrors;
	}

	public boolean hasDebugInfo() {
		return hasDebug;
	}

	private void dumpActionStatus(
		ActionStatus node,
		Writer strWriter,
		int level,
		boolean bOutput,
		int debugRootLevel,
		String lastModelName)
		throws IOException {

		if (node == null) {
			return;
		}

		// skip debug output actions and their subtrees
		if (node.getActionId() != null && node.getActionId().startsWith("_getDebugOutput_")) {
			return;
		}

		if (node.isTracingEnabled()) {
			// Once true, bOutput is passed to all descendants.
			bOutput = true;
		}

		boolean showModelName = false;
		// lastModelName is the model of the most recent node seen; the name is printed only when
		// it changes.
		if (node.modelName != null) {
			if (!node.modelName.equals(lastModelName)) {
				showModelName = true;
			}
			lastModelName = node.modelName;
		}

		if (bOutput) {
			// The first printed level becomes the indent origin, so dots count depth below the
			// first traced node.
			if (debugRootLevel == 0) {
				debugRootLevel = level;
			}
			if (showModelName) {
				// The model-name line writes 0 into both time columns so the bracketed name lines
				// up with timed lines.
				strWriter.write(LogUtil.rightAlign(0, TIME_STRING_LENGTH));
				strWriter.write(LogUtil.rightAlign(0, TIME_STRING_LENGTH));
				strWriter.write("    ");
				for (int i = 0; i < (level - debugRootLevel); i++) {
					strWriter.write(".");
				}
				strWriter.write("[" + node.modelName + "]\n");
			}
			// Nodes without both readings print no time columns.
			if (node.endTime > 0 && node.startTime > 0) {
				long time = node.endTime - node.startTime;
				// Self time is the total minus the direct children's time, clamped at 0. Example:
				// a node from 100 to 250 has time 150; children of 40 and 30 leave a self time of
				// 80, printed before 150.
				long totalTime = time - node.getChildrenTime();
				if (totalTime < 0) {
					totalTime = 0;
				}

				strWriter.write(
					LogUtil.rightAlign(totalTime, TIME_STRING_LENGTH));
				strWriter.write(LogUtil.rightAlign(time, TIME_STRING_LENGTH));
			}
			strWriter.write("    ");
			for (int i = 0; i < (level - debugRootLevel); i++) {
				strWriter.write(".");
			}
			strWriter.write(node.formatDisplayText());
			if (node.status == ActionStatus.ERROR) {
				strWriter.write(
					Messages.getString("ActionStatus.83")
						+ ActionStatus.strStatus[node.status]); //$NON-NLS-1$
			}
			if (node.handled) {
				strWriter.write(
					Messages.getString("ActionStatus.84")
						+ (node.handled ? Messages.getString("ActionStatus.85") : Messages.getString("ActionStatus.86"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			String strMessage = node.getMessage();
			if (strMessage != null) {
				strWriter.write(Messages.getString("ActionStatus.87") + strMessage); //$NON-NLS-1$
			}
			strMessage = node.getDebugMessage();
			if (strMessage != null) {
				strWriter.write(Messages.getString("ActionStatus.88") + strMessage); //$NON-NLS-1$
			}
			strWriter.write("\n");
			if (node.debugItems != null && node.debugItems.size() != 0) {
				Enumeration e = node.debugItems.elements();
				while (e.hasMoreElements()) {
					String item = (String) e.nextElement();
					strWriter.write(
						LogUtil.rightAlign("", 21) + item + "\n"); //$NON-NLS-1$
				}
			}
		}

		for (ActionStatus child = node.getFirstChild();
			child != null;
			child = child.getNextSibling()) {
			dumpActionStatus(
				child,
				strWriter,
				level + 1,
				bOutput,
				debugRootLevel,
				lastModelName);
			// Siblings compare their model with the last named sibling's model, not with names
			// found deeper in that sibling's subtree.
			if (child.modelName != null) {
				lastModelName = child.modelName;
			}
		}

	}

	/**
	 * Overridable label made of the type name and the id.
	 */
	protected String formatDisplayText() {
		return getActionType() + ": " + getActionId(); //$NON-NLS-1$		
	}

	/**
	 * Sums end minus start over direct children only, skipping those without both readings.
	 */
	private long getChildrenTime() {
		long time = 0;
		for (ActionStatus child = getFirstChild();
			child != null;
			child = child.getNextSibling()) {
			if (child.endTime > 0 && child.startTime > 0)
				time += (child.endTime - child.startTime);
		}
		return time;
	}

	private void setParentsStatusOnError() {
		ActionStatus node = parent;
		while (node != null) {
			// WARNING and ERROR ancestors keep their status, but every ancestor still counts the
			// error and sets hadError.
			if (node.status == ActionStatus.SUCCESS) {
				node.status = ActionStatus.CHILD_HAS_ERROR;
			}
			node.childHasErrorCount++;
			node.hadError = true;
			node = node.parent;
		}

	}

	private void setHasValidationErrors() {
		ActionStatus node = this;
		while (node != null) {
			node.hasValidationErrors = true;
			node = node.parent;
		}
	}

	private void setHasDebug() {
		ActionStatus node = this;
		while (node != null) {
			node.hasDebug = true;
			node = node.parent;
		}
	}

	private String getCallPath() {
		StringBuffer strPath = new StringBuffer();
		ActionStatus node = this;
		while (node != null) {
			strPath.insert(0, node.getActionId());
			// A slash is added only when the parent's id is non-empty, so an empty root id adds no
			// leading slash: root "", child "a", grandchild "b" gives "a/b".
			if (node.parent != null && node.parent.getActionId().length() > 0) {
				strPath.insert(0, "/");
			}
			node = node.parent;
		}
		return strPath.toString();
	}

	private void setStatusOnHandled() {
		ActionStatus node = this;
		while (node != null) {

			// Floored at zero, so extra passes from setHandled do not go negative.
			if (node.childHasErrorCount > 0)
				node.childHasErrorCount--;

			if (node.status == ActionStatus.CHILD_HAS_ERROR
				&& node.childHasErrorCount == 0) {
				node.status = ActionStatus.SUCCESS;
			}

			node = node.parent;
		}
	}

	private long getCurrentTime() {
		// Returns heap bytes in use, total minus free, so every start, end and duration becomes a
		// memory reading instead of milliseconds.
		if (trackMemoryMode) {
			Runtime rt = Runtime.getRuntime();
			long total = rt.totalMemory();
			long free = rt.freeMemory();
			return total - free;
		}
		return System.currentTimeMillis();
	}

}
