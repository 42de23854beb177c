/*
 * Keeps the builder's input editors in step for copying XML from one schema-typed variable into
 * another. Two mapping tables are maintained: a parent node mapping with one row per XPath
 * segment, and a leaf mapping with one row per child element or attribute name. The cell-editor
 * pick lists for both tables are rebuilt from the chosen variables, XPaths and the web app's
 * methods. initializeInputs must run first, because every other method reads the shared defs
 * holder. After that, processInputChange rewrites columns and pickers when an input changes.
 * notify tracks the edited parent row in currentNodeIndex, and setArgs switches that row's editors
 * according to its match method.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Also serves as the cell-edit listener of the parent node mapping table, so table edits arrive
 * through notify.
 */
public class TransformCopyCoordinator extends WebAppBaseCoordinator implements BuilderWidgetEventListener {

	/**
	 * Its fields stay null until initializeInputs looks them up, so calls to the other methods
	 * before that fail.
	 */
	InputDefinitions defs = new InputDefinitions();

	public String initializeInputs(boolean newBuilder) {

		// Each input is found by its builder input name, so a renamed input in the builder
		// definition leaves its field null.
		defs.name = context.findInputDefinition("Name");
		defs.targetVariable = context.findInputDefinition("TargetVariable");
		defs.clearTargetVarFirst = context.findInputDefinition("ClearTargetVarFirst");
		defs.sourceVariable = context.findInputDefinition("SourceVariable");
		defs.sourceXPath = context.findInputDefinition("SourceXPath");
		defs.targetXPath = context.findInputDefinition("TargetXPath");
		// The input named NodeMapping backs the parent table, and LeafNodeMapping backs the child
		// table.
		defs.parentNodeMapping = context.findInputDefinition("NodeMapping");
		defs.leafNodeMapping = context.findInputDefinition("LeafNodeMapping");
		defs.keepNodes = context.findInputDefinition("KeepNodes");
		defs.copyNonMatchingChildNodes = context.findInputDefinition("CopyNonMatchingSourceNodes");
		defs.clearAllChildMappings = context.findInputDefinition("ClearAllChildMappings");

		// For an existing builder the pickers are rebuilt from the saved inputs, which assumes
		// both saved variable names still resolve to variables.
		if (!newBuilder) {
			setTargetXPathPicker();
			setSourceXPathPicker();
			Variable targetVar = getWebApp().getVariable(defs.targetVariable.getString());
			Variable sourceVar = getWebApp().getVariable(defs.sourceVariable.getString());
			setChildLeafNodePickers("target", defs.targetXPath.getString(), targetVar.getSchemaPath());
			setChildLeafNodePickers("source", defs.sourceXPath.getString(), sourceVar.getSchemaPath());
			// reads the match method of the first node
			getInputsNode(0);
			// set up picker list for parent node pickers
			setParentNodePickers("target", defs.targetXPath.getString());
			setParentNodePickers("source", defs.sourceXPath.getString());
		}

		// Registering here is what routes cell edits in the parent table to notify.
		defs.parentNodeMapping.setArgument("builderWidgetEventListener", this);

		return null;
	}

	/**
	 * Returns true when the change was handled here, and false for unrelated inputs or for a
	 * variable that has no schema path.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {

		if (changed == defs.parentNodeMapping) {

			// A parent table edit only refreshes the current row's editors and keeps the tracked
			// row index.
			setArgs();
			return true;
		}

		// Any other handled change can reshape the parent table, so row tracking restarts at the
		// first row.
		currentNodeIndex = 0;

		if (changed == defs.targetVariable) {
			setTargetXPathPicker();
			Variable v = getWebApp().getVariable(defs.targetVariable.getString());
			String sp = v.getSchemaPath();

			if (sp == null) {
				context.setError(UIRes.res("TransformCopyCoordinator.XML_Variables_must_be_schema_typed._5")); //$NON-NLS-1$
				return false;
			}

			// The first token of the schema path is dropped and the second becomes the XPath:
			// "orders/Order" yields "Order". The path needs at least two segments for this to
			// work.
			StringTokenizer st = new StringTokenizer(sp, "/"); //$NON-NLS-1$
			st.nextToken();
			defs.targetXPath.setString(st.nextToken());
			// The child columns are rebuilt before the pickers, so the pick lists and the table
			// rows reflect the same root element.
			setChildNodeMappingColumn("target", defs.targetXPath.getString(), v.getSchemaPath()); //$NON-NLS-1$
			setNodeMappingColumn("target", defs.targetXPath.getString()); //$NON-NLS-1$
			setChildLeafNodePickers("target", defs.targetXPath.getString(), v.getSchemaPath());//$NON-NLS-1$
			setParentNodePickers("target", defs.targetXPath.getString());	//$NON-NLS-1$
			return true;

		} else if (changed == defs.sourceVariable) {

			setSourceXPathPicker();
			Variable v = getWebApp().getVariable(defs.sourceVariable.getString());
			String sp = v.getSchemaPath();

			if (sp == null) {
				context.setError(UIRes.res("TransformCopyCoordinator.XML_Variables_must_be_schema_typed._11")); //$NON-NLS-1$
				return false;
			}

			StringTokenizer st = new StringTokenizer(sp, "/"); //$NON-NLS-1$
			st.nextToken();
			defs.sourceXPath.setString(st.nextToken());

			setChildNodeMappingColumn("source", defs.sourceXPath.getString(), v.getSchemaPath()); //$NON-NLS-1$
			setNodeMappingColumn("source", defs.sourceXPath.getString()); //$NON-NLS-1$
			setChildLeafNodePickers("source", defs.sourceXPath.getString(), v.getSchemaPath()); //$NON-NLS-1$
			setParentNodePickers("source", defs.sourceXPath.getString()); //$NON-NLS-1$
			return true;

		} else if (changed == defs.sourceXPath) {

			// Unlike a variable change, the XPath the user typed is kept, and only the columns and
			// pickers derived from it are rebuilt.
			Variable v = getWebApp().getVariable(defs.sourceVariable.getString());
			setChildNodeMappingColumn("source", defs.sourceXPath.getString(), v.getSchemaPath()); //$NON-NLS-1$
			setNodeMappingColumn("source", defs.sourceXPath.getString()); //$NON-NLS-1$
			setChildLeafNodePickers("source", defs.sourceXPath.getString(), v.getSchemaPath()); //$NON-NLS-1$
			setParentNodePickers("source", defs.sourceXPath.getString()); //$NON-NLS-1$
			return true;

		} else if (changed == defs.targetXPath) {
			Variable v = getWebApp().getVariable(defs.targetVariable.getString());
//			pass targets xpath for target
			setChildNodeMappingColumn("target", defs.targetXPath.getString(), v.getSchemaPath());
			setNodeMappingColumn("target", defs.targetXPath.getString());
			setChildLeafNodePickers("target", defs.targetXPath.getString(), v.getSchemaPath());
			setParentNodePickers("target", defs.targetXPath.getString());	//$NON-NLS-1$
			return true;
		} else if (changed == defs.clearAllChildMappings) {
			clearAllChildMappings();
			return true;
		}

		return false;
	}

	/**
	 * Counts slash-separated tokens rather than slash characters: "a/b/c" gives 3, "/a/b" gives 2
	 * and null gives 0.
	 */
	private int countSlashes(String s) {

		if (s == null)
			return 0;

		StringTokenizer tokenizer = new StringTokenizer(s, "/"); //$NON-NLS-1$
		return tokenizer.countTokens();
	}
	
	/**
	 * The source count is reduced by one, so a one-segment source XPath such as "Order" gives 0
	 * and its column is left untouched. A target count of 0 only happens for an empty or null
	 * target XPath.
	 */
	private void lineupNodeMappings() {
		
		int sourceCount = countSlashes(defs.sourceXPath.getString()) - 1;
		int targetCount = countSlashes(defs.targetXPath.getString());
		int diff = targetCount - sourceCount;
		
		if (sourceCount != 0)
			setNodeMappingColumn("source", defs.sourceXPath.getString());
		
		if (targetCount != 0) 
			setNodeMappingColumn("target", defs.targetXPath.getString());
		
	}

	/**
	 * Each XPath segment goes to the parent-table row at the same position. When the table has no
	 * data yet, a "top" root is created, and the result is written back with setXml so the input
	 * holds the change.
	 */
	private void setNodeMappingColumn(String tag, String xpath) {

		if (xpath == null)
			return;

		IXml x = defs.parentNodeMapping.getXml();

		if (x == null)
			x = XmlUtil.create("top"); //$NON-NLS-1$

		StringTokenizer st = new StringTokenizer(xpath, "/"); //$NON-NLS-1$
		ArrayList tokens = new ArrayList();
		while (st.hasMoreTokens()) {
			tokens.add(st.nextToken());
		}
		
		setNodeMappingColumnFromList(tag, tokens, x);

		defs.parentNodeMapping.setXml(x);
	}

	/**
	 * Collects the last path segment of each element under the XPath, plus each schema attribute,
	 * and merges them into this tag's column of the leaf table. If the attribute lookup throws,
	 * only the element names are merged.
	 */
	private void setChildNodeMappingColumn(String tag, String xpath, String schemaType) {

		if (xpath == null)
			return;

		Schema schema = getWebApp().getSchema(schemaType).getSchema();
		List list = schema.getSubElements(xpath, true);
		Iterator iter = list.iterator();
		ArrayList childlist = new ArrayList();

		while (iter.hasNext()) {
			String s = (String) iter.next();
			// When there is no slash, lastIndexOf gives -1, so substring(0) keeps the whole name:
			// "Order/Id" becomes "Id" and "Id" stays "Id".
			int p = s.lastIndexOf("/"); //$NON-NLS-1$
			childlist.add(s.substring(p + 1));
		}

		try {
			list = schema.getAttributes();
			iter = list.iterator();

			while (iter.hasNext()) {
				String s = (String) iter.next();
				int p = s.lastIndexOf("/"); //$NON-NLS-1$
				childlist.add(s.substring(p + 1));
			}
		} catch (Exception e) {
		}

		IXml x = defs.leafNodeMapping.getXml();

		if (x == null)
			x = XmlUtil.create("top"); //$NON-NLS-1$

		setChildMappingsFromList(tag, childlist, x);

		defs.leafNodeMapping.setXml(x);
	}
	
	/**
	 * Removes every row of the leaf table. When the table has no data yet, this does nothing.
	 */
	private void clearAllChildMappings() {
		IXml x = defs.leafNodeMapping.getXml();
		if (x == null) return;
		x.removeChildren();
		defs.leafNodeMapping.setXml(x);
	}

	/**
	 * A TreeMap keyed by the upper-cased name sorts the names case-insensitively and keeps one
	 * entry per case-insensitive name. Attributes are added after elements, so an attribute
	 * overwrites an element of the same name.
	 */
	private void setChildLeafNodePickers(String tag, String xpath, String schemaType) {
		
		Schema schema = getWebApp().getSchema(schemaType).getSchema();
		List list = schema.getSubElements(xpath, true);
		Iterator iter = list.iterator();
		TreeMap m = new TreeMap();

		while (iter.hasNext()) {
			String s = (String) iter.next();
			int p = s.lastIndexOf("/"); //$NON-NLS-1$
			m.put(s.substring(p + 1).toUpperCase(), s.substring(p + 1));
		}

		try {
			list = schema.getAttributes();
			iter = list.iterator();

			while (iter.hasNext()) {
				String s = (String) iter.next();
				int p = s.lastIndexOf("/"); //$NON-NLS-1$
				m.put(s.substring(p + 1).toUpperCase(), s.substring(p + 1));
			}
		} catch (Exception e) {
		}

		Collection childlist = m.values();
		// The collection prints as "[Id, Name]". With the spaces removed this is "[Id,Name]", and
		// the later substring strips the brackets. Names that themselves contain spaces also lose
		// them here.
		String s = StringUtil.replace(childlist.toString(), " ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IXml x = (IXml) defs.leafNodeMapping.getArguments().get("cellEditors"); //$NON-NLS-1$
		// Editor[0] of the cell editors holds the source column's pick list, and Editor[1] holds
		// the target column's.
		IXml editor = tag.equals("source") ? x.findElement("Editors/Editor[0]") : x.findElement("Editors/Editor[1]");
		IXml arg = editor.findElement("Argument[@name=listLabels]"); //$NON-NLS-1$

		if (arg == null) {
			arg = editor.addChildElement("Argument"); //$NON-NLS-1$
			arg.setAttribute("name", "listLabels"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// adds a " ," to allow for blank selections
		arg.setText(" ," + s.substring(1, s.length() - 1)); //$NON-NLS-1$

		//custom methods
		setCustomMethodPickers();
		
		// The custom-method list was written into the same cellEditors XML, so this single
		// setArgument stores both changes.
		defs.leafNodeMapping.setArgument("cellEditors", x); //$NON-NLS-1$
	}

	/**
	 * Lists into Editor[2] each method whose arguments are exactly two of type "IXml", whatever
	 * its return type. Tracing the loop: (IXml, IXml) is appended; (IXml) ends the loop with
	 * nothing appended; (IXml, String) and (IXml, IXml, IXml) break out; a method with no
	 * arguments is skipped.
	 */
	private void setCustomMethodPickers() {
		Iterator iter = getWebApp().getMethods();
		// The leading blank becomes an empty first choice, as in " ,methodA,methodB".
		StringBuffer sb = new StringBuffer(" ");
		
		while (iter.hasNext()) {
			Method m = (Method)iter.next();
			Iterator iter2 = m.getArguments();
			arglist:
			while (iter2.hasNext()) {
				ArgumentInfo i = (ArgumentInfo)iter2.next();
				if ("IXml".equals(i.getType())) {
					if (iter2.hasNext()) {
						i = (ArgumentInfo)iter2.next();
						if ("IXml".equals(i.getType())) {
							if (!iter2.hasNext()) {
								sb.append("," + m.getName());
							}
							else break arglist;	// break out because more than two args.
						}
						else break arglist;	// break out because not two IXml args.
					}
				}
				else break arglist;			// break out because first arg not IXml
			}
		}
		
		IXml x = (IXml)defs.leafNodeMapping.getArguments().get("cellEditors");
		IXml editor = x.findElement("Editors/Editor[2]");
		IXml arg = editor.findElement("Argument[@name=listLabels]");
		if (arg == null) {
			arg = editor.addChildElement("Argument");
			arg.setAttribute("name", "listLabels");
		}
		
		arg.setText(sb.toString());
	}
	
	/**
	 * Fills the parent table's source or target editor with every segment of the XPath:
	 * "Order/Items/Item" gives " ,Order,Items,Item".
	 */
	private void setParentNodePickers(String tag, String xpath) {
		 IXml x = (IXml) defs.parentNodeMapping.getArguments().get("cellEditors"); //$NON-NLS-1$
		 IXml editor = tag.equals("source") ? x.findElement("Editors/Editor[0]") : x.findElement("Editors/Editor[1]");
		 IXml arg = editor.findElement("Argument[@name=listLabels]"); //$NON-NLS-1$
		 if (arg == null) {
		 	arg = editor.addChildElement("Argument"); //$NON-NLS-1$
			arg.setAttribute("name", "listLabels"); //$NON-NLS-1$ //$NON-NLS-2$
		 }
		 arg.setText(getDataListFromXpath(xpath, 0));
		 		 
		 defs.parentNodeMapping.setArgument("cellEditors", x); //$NON-NLS-1$
	}

	/**
	 * Skips the first index segments, so "a/b/c" with index 1 gives " ,b,c". The result always
	 * starts with a blank choice, and an empty XPath gives just " ".
	 */
	private String getDataListFromXpath(String xpath, int index) {
		StringTokenizer st = new StringTokenizer(xpath, "/"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer(" "); //$NON-NLS-1$
		String current = null;
		int counter = 0;
		while(st.hasMoreTokens()) {
			current = st.nextToken();
			if (counter++ >= index)
				sb.append("," + current); //$NON-NLS-1$
			}
		String retValue = sb.toString();
		return retValue;
	}
	
	/**
	 * Uses the same two-IXml-argument rule as setCustomMethodPickers, but also requires a
	 * "boolean" return type. argsMatch starts false for a method without arguments, so such a
	 * method is never listed. A single IXml argument clears argsMatch.
	 */
	private String getParentCustomMethodPickerListData() {
		Iterator iter = getWebApp().getMethods();
		StringBuffer sb = new StringBuffer(" ");
		
		while (iter.hasNext()) {
			Method m = (Method)iter.next();
			Iterator iter2 = m.getArguments();
			boolean argsMatch = iter2.hasNext();
			arglist:
			while (iter2.hasNext()) {
				ArgumentInfo i = (ArgumentInfo)iter2.next();
				if ("IXml".equals(i.getType())) {
					if (iter2.hasNext()) {
						i = (ArgumentInfo)iter2.next();
						if ("IXml".equals(i.getType())) {
							if (iter2.hasNext()) {
								argsMatch = false;	// break out because too many iXml args.
								break arglist;
							}				
						}
						else {
							argsMatch = false;	// break out because not two IXml args.
							break arglist;
						}
					}
					else {
						argsMatch = false;	// break out because only one arg.
						break arglist;
					}
				}
				else {
					argsMatch = false;			// break out because first arg not IXml
					break arglist;
				}
			}
			if (argsMatch && "boolean".equals(m.getReturnType())) {
				sb.append("," + m.getName());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Matches names against the opposite column case-insensitively. For example, with tag
	 * "source", rows {target=Id} and the list ["ID","Name"], row 0 gets source=ID and a new row
	 * gets source=Name.
	 */
	private void setChildMappingsFromList(String tag, List list, IXml x) {
		String matchingTag = tag.equals("source") ? "target" : "source";
		HashMap h = new HashMap();
		Iterator nodeIter = x.getChildren().iterator();

		// Maps the upper-cased opposite-column text to its row position, so a matching row can
		// later be found by index. When names repeat, the later row wins.
		int i = 0;
		while (nodeIter.hasNext()) {
			IXml node = (IXml) nodeIter.next();
			IXml match = node.findElement(matchingTag);
			if (match != null) {
				h.put(match.getText().toUpperCase(), new Integer(i));
			}
			i++;
		}

		Iterator listIter = list.iterator();

		while (listIter.hasNext()) {
			String s = (String) listIter.next();

			if (x.findElement("node/[" + tag + "=" + s + "]") != null)
				continue;

			Integer match = (Integer) h.get(s.toUpperCase());
			if (match == null) {
				IXml node = x.addChildElement("node"); //$NON-NLS-1$
				node.addChildWithText(tag, s);
			} else {
				IXml node = x.findElement("node[" + match.intValue() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				node.setText(tag, s);
			}
		}

		// A row whose value in this column is no longer in the list is removed if its other column
		// is empty. Otherwise only this column is blanked. list.contains is case-sensitive.
		nodeIter = x.getChildren().iterator();

		while (nodeIter.hasNext()) {
			IXml node = (IXml) nodeIter.next();
			String s = node.getText(tag);

			if (!list.contains(s)) {
				String ss = node.getText(matchingTag);
				if (ss == null || ss.equals("")) {
					node.getParentElement().removeChildElement(node); //$NON-NLS-1$
				} else
					node.setText(tag, ""); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Works by position, not by name: the i-th segment goes into row i. Surplus segments add rows,
	 * and surplus rows lose this column and are removed once they have no children. For example,
	 * three rows and "a/b" leave row 2 without this tag.
	 */
	private void setNodeMappingColumnFromList(String tag, List list, IXml x) {
		Iterator nodes = x.getChildren().iterator();
		Iterator listIter = list.iterator();

		while (nodes.hasNext() && listIter.hasNext()) {
			String s = (String) listIter.next();
			IXml node = (IXml) nodes.next();
			node.setText(tag, s);
		}

		while (listIter.hasNext()) {
			String s = (String) listIter.next();
			IXml node = x.addChildElement("node"); //$NON-NLS-1$
			node.addChildWithText(tag, s);
		}

		while (nodes.hasNext()) {
			IXml z = (IXml) nodes.next();
			z.removeChildElement(tag);

			if (z.getChildren().size() == 0) {
				z.getParentElement().removeChildElement(z); //$NON-NLS-1$
			}
		}
	}

	/**
	 * The XPath input's picker needs the variable name to offer paths from that variable's schema.
	 */
	private void setTargetXPathPicker() {
		String var = defs.targetVariable.getString(); //$NON-NLS-1$
		defs.targetXPath.setArgument("variableName", var); //$NON-NLS-1$
	}

	private void setSourceXPathPicker() {
		String var = defs.sourceVariable.getString(); //$NON-NLS-1$
		defs.sourceXPath.setArgument("variableName", var); //$NON-NLS-1$

	}

	/**
	 * For "s/Order" this lists the subelements of "Order/" and removes that 6-character prefix
	 * from each, so "Order/Id" becomes "Id". The names are comma-joined with no leading blank.
	 */
	private String getImmediateChildElements(String schemaPath) {

		int idx = schemaPath.indexOf("/"); //$NON-NLS-1$
		com.valvatia.webapp.Schema s = getWebApp().getSchema(schemaPath);
		String path = schemaPath.substring(idx + 1) + "/"; //$NON-NLS-1$
		int pathlen = path.length();
		List lst = s.getSchema().getSubElements(path, true);

		Object[] sarry = lst.toArray();

		StringBuffer sb = new StringBuffer(""); //$NON-NLS-1$
		for (int i = 0; i < sarry.length; i++) {
			if (i != 0)
				sb.append(","); //$NON-NLS-1$

			sb.append(((String) sarry[i]).substring(pathlen));
		}

		return sb.toString();
	}

	public void terminate() {
	}

	/**
	 * Plain holder for the input definitions; every field is assigned in initializeInputs.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition targetVariable;
		DynamicBuilderInputDefinition clearTargetVarFirst;
		DynamicBuilderInputDefinition sourceVariable;
		DynamicBuilderInputDefinition sourceXPath;
		DynamicBuilderInputDefinition targetXPath;
		DynamicBuilderInputDefinition leafNodeMapping;
		DynamicBuilderInputDefinition parentNodeMapping;
		DynamicBuilderInputDefinition keepNodes;
		DynamicBuilderInputDefinition copyNonMatchingChildNodes;
		DynamicBuilderInputDefinition clearAllChildMappings;
	}
	
	/**
	 * Queries the saved parent table for the matchMethod element of the row at index, and returns
	 * early when that row or element is absent.
	 */
	public void getInputsNode(int index) {
		IXml value = defs.parentNodeMapping.getXml();
		IXml xml = value.findElement("top/node[" + String.valueOf(index) + "]/matchMethod");	//$NON-NLS-1$	//$NON-NLS-2$
		String method = null;
		if (xml == null)
			return;
		
		method = xml.getText();
		
	}
	
	/**
	 * Row of the parent table whose editors setArgs configures. notify sets it, and most input
	 * changes reset it to 0.
	 */
	private int currentNodeIndex = 0;
	/**
	 * Becomes true when a cell edit lands on a different row from the tracked one.
	 */
	boolean tableHasChanged = false;
	/**
	 * Tracks the row being edited in the parent node mapping table and refreshes
	 * the editor arguments for that row.
	 */
	public void notify(Object notificationInformation) {
		// setArgs runs on every cell edit, even on the same row, because editing the matchMethod
		// cell itself must switch the editors.
		if (notificationInformation instanceof CellEditNotificationEvent) {
			CellEditNotificationEvent event = (CellEditNotificationEvent) notificationInformation;
			int eventRow = event.getRow();
			if (eventRow != currentNodeIndex) {
				currentNodeIndex = eventRow;
				tableHasChanged = true;
			}
		setArgs();		
		}
	}
	
	
	
	/**
	 * Three modes follow from the row's matchMethod. Null or "parentGetText" disables Editors 3 to
	 * 5 and clears the row's match fields. "parentGetChildText" enables the two child pickers,
	 * rooted at the row's element. "customMethod" fills Editor[5]'s list and enables only that
	 * editor. Any other value leaves the enabled flags as they were.
	 */
	private void setArgs() {
			IXml currentNode = null;
			IXml currentData = defs.parentNodeMapping.getXml();

			List rowChildren = currentData.getChildren();
			
			// The index can exceed the rows after columns shrink the table; in that case nothing
			// is changed.
			if (currentNodeIndex >= rowChildren.size())
				return;
			
			currentNode = (IXml) rowChildren.get(currentNodeIndex);
			
			
			String matchingMethod = currentNode.getText("matchMethod");
			IXml inputEditors = (IXml) defs.parentNodeMapping.getArguments().get("inputEditors");
			IXml sourceChildToMatchEnabled = inputEditors.findElement("Editors/Editor[3]/Argument[@name=enabled]");
			IXml targetChildToMatchEnabled = inputEditors.findElement("Editors/Editor[4]/Argument[@name=enabled]");
			IXml customMethodEnabled = inputEditors.findElement("Editors/Editor[5]/Argument[@name=enabled]");
			if (matchingMethod == null || matchingMethod.equals("parentGetText")) {
				sourceChildToMatchEnabled.setText("false");
				currentNode.setText("customMethod", "");
				targetChildToMatchEnabled.setText("false");
				currentNode.setText("sourceElementToMatch", "");
				currentNode.setText("targetElementToMatch", "");
				currentNode.setText("customMethod", "");
				customMethodEnabled.setText("false");
			} else if (matchingMethod.equals("parentGetChildText")) {
			
				customMethodEnabled.setText("false");
				sourceChildToMatchEnabled.setText("true");
				targetChildToMatchEnabled.setText("true");
				inputEditors.findElement("Editors/Editor[3]/Argument[@name=schemaPath]").setText(getSchemaPathForPicker("source"));
				inputEditors.findElement("Editors/Editor[4]/Argument[@name=schemaPath]").setText(getSchemaPathForPicker("target"));
				
			} else if (matchingMethod.equals("customMethod")) {
				inputEditors.findElement("Editors/Editor[5]/Argument[@name=listData]").setText(getParentCustomMethodPickerListData());
				sourceChildToMatchEnabled.setText("false");
				targetChildToMatchEnabled.setText("false");
				currentNode.setText("sourceElementToMatch", "");
				currentNode.setText("targetElementToMatch", "");
				customMethodEnabled.setText("true");
			}
			// The flags and lists were edited inside inputEditors, so it is stored back for the
			// changes to take effect.
			defs.parentNodeMapping.setArgument("inputEditors", inputEditors);
		
	}
	
	
	/**
	 * Builds the schema name with its slash, followed by the XPath up to and including the row's
	 * segment. For example, schema path "orders/Order", source XPath "Order/Items/Item" and a row
	 * source of "Items" give "orders/Order/Items".
	 */
	private String getSchemaPathForPicker(String var) {
		Variable variable = null;
		if (var.equals("source"))
			variable = getWebApp().getVariable(defs.sourceVariable.getString());
		else 
			variable = getWebApp().getVariable(defs.targetVariable.getString());
			
		// Returns an empty string, rather than a path, when the variable or its schema path is
		// missing.
		if (variable == null) return "";
		String schemaName = variable.getSchemaPath();
		if (schemaName == null) return "";
		
		// get root schema name
		schemaName = schemaName.substring(0, schemaName.indexOf('/') + 1);
		
		String xpath = null;
		if (var.equals("source")) {
			xpath = defs.sourceXPath.getString();
		} else {
			xpath = defs.targetXPath.getString();
		}
		
		IXml data = defs.parentNodeMapping.getXml();
		IXml node = data.findElement("top/node[" + String.valueOf(currentNodeIndex) + "]");
		String element = node.getText(var);
		
		// The element is found by plain substring search at its first occurrence, and an element
		// that is not found gives "".
		int index = xpath.indexOf(element);
		if (index < 0) return "";
		
		return schemaName + xpath.substring(0, index + element.length());
	}
}
