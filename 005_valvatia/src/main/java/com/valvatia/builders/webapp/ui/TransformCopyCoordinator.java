/*
 * Keeps the editor screen of an XML copy builder in step with its chosen source and target
 * variables and their XPaths. It maintains the XPath pickers, the parent node mapping table and
 * the leaf node mapping table. initializeInputs must run first, because it fills the shared defs
 * holder that every other method reads. Changes to inputs arrive at processInputChange, which
 * rebuilds one side's table columns and dropdown labels. Cell edits in the parent table arrive at
 * notify, because initializeInputs registers this object as that table's listener. Both the cell
 * edits and changes to the parent table lead to setArgs, which configures the match editors for
 * the row held in currentNodeIndex.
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
 * Holds state shared across calls: defs, filled by initializeInputs, and currentNodeIndex, the
 * parent-table row that setArgs configures.
 */
public class TransformCopyCoordinator
    extends WebAppBaseCoordinator
    implements BuilderWidgetEventListener { // implements BuilderWidgetEventListener to intercept relevant events

    /**
     * Looks up the input definitions and, when editing an existing builder call,
     * sets up the pickers from the current input values.
     * 
     * Returns null to indicate no error.
     */
    
    InputDefinitions defs = new InputDefinitions();
    
    /**
     * Must run before any other method here, since all of them dereference the definitions stored
     * in defs.
     */
    public String initializeInputs(boolean isNewBuilderCall){
    	 defs.name = context.findInputDefinition("Name");
    	 defs.targetVariable = context.findInputDefinition("TargetVariable");
    	 defs.clearTargetVarFirst = context.findInputDefinition("ClearTargetVarFirst");
    	 defs.sourceVariable = context.findInputDefinition("SourceVariable");
    	 defs.sourceXPath = context.findInputDefinition("SourceXPath");
    	 defs.targetXPath = context.findInputDefinition("TargetXPath");
    	 defs.parentNodeMapping = context.findInputDefinition("NodeMapping");
    	 defs.leafNodeMapping = context.findInputDefinition("LeafNodeMapping");
    	 defs.keepNodes = context.findInputDefinition("KeepNodes");
    	 defs.copyNonMatchingChildNodes = context.findInputDefinition("CopyNonMatchingSourceNodes");
    	 defs.clearAllChildMappings = context.findInputDefinition("ClearAllChildMappings");
    	 defs.fitToSchema = context.findInputDefinition("FitToSchema");
    	 
         // For a new call the picker set-up is skipped; processInputChange fills the pickers once
         // variables are chosen.
         if (!isNewBuilderCall) {
			 // finish setup by making sure pickers have correct values
	         setTargetXPathPicker();
	         setSourceXPathPicker();
			 Variable targetVar = 
				getWebApp().getVariable(defs.targetVariable.getString());
			 Variable sourceVar = 
				getWebApp().getVariable(defs.sourceVariable.getString());
			 // The schema-based pickers need both variables; if either name resolves to no
			 // variable, only the XPath pickers above are set.
			 if (targetVar != null && sourceVar != null) {
				 setChildLeafNodePickers("target",
										 defs.targetXPath.getString(),
										 targetVar.getSchemaPath());
				 setChildLeafNodePickers("source",
										 defs.sourceXPath.getString(),
										 sourceVar.getSchemaPath());
				 setParentNodePickers("target",
									  defs.targetXPath.getString());
				 setParentNodePickers("source",
									  defs.sourceXPath.getString());
			}
            // An empty FitToSchema value is replaced by true; a stored false is left alone.
            if (StringUtil.isEmpty(defs.fitToSchema.getString())) {
               defs.fitToSchema.setBoolean(true);
            }
         }

		 // register as the widget event listener of the node mapping table
	     defs.parentNodeMapping.setArgument("builderWidgetEventListener", this);
		 return null;
	}
	
    /**
     * Groups the builder input definitions looked up by initializeInputs; every handler in this
     * class reads them from the single defs instance.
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
	   DynamicBuilderInputDefinition fitToSchema;
    }
    /**
     * Updates the dependent inputs after the given input has changed.
     *
     * Returns true if the change was handled, or false if it was not handled
     * or the changed variable is not schema typed.
     */
    public boolean processInputChange(
       com.valvatia.generation.DynamicBuilderInputDefinition changedVar) {
       // Edits in the parent mapping table only affect which row editors are enabled, so the row
       // index is kept and no table rows are rebuilt.
       if (changedVar == defs.parentNodeMapping) {
		   // only the editor arguments of the current row need updating
		   setArgs();
		   return true;
		 } else {		   
		   // Any other change may rebuild the parent table's rows, so the tracked row goes back to
		   // the first row.
		   currentNodeIndex = 0;
		   if (changedVar == defs.targetVariable) {
			  setTargetXPathPicker();
			  Variable targetVar = 
				 getWebApp().getVariable(defs.targetVariable.getString());
			  String schemaPath = targetVar == null ? null : targetVar.getSchemaPath();
			  if (schemaPath == null) {
                 context.setError(
                    UIRes.res("TransformCopyCoordinator.XML_Variables_must_be_schema_typed._5"));
                 return false;
			  }
			  // The first path segment is skipped and the second becomes the default XPath: a
			  // schema path "S/Root/Item" sets the target XPath to "Root". The column and picker
			  // updates below must follow, since they all read the new XPath.
			  StringTokenizer st = new StringTokenizer(schemaPath,"/");
			  st.nextToken();
			  defs.targetXPath.setString(st.nextToken());
			  setChildNodeMappingColumn("target",defs.targetXPath.getString(), targetVar.getSchemaPath());
			  setNodeMappingColumn("target",defs.targetXPath.getString());
			  setChildLeafNodePickers("target",
									  defs.targetXPath.getString(),
									  targetVar.getSchemaPath());
			  setParentNodePickers("target",
								   defs.targetXPath.getString());
			  return true;
			}
			else if (changedVar == defs.sourceVariable) {
			  setSourceXPathPicker();
			  Variable sourceVar = 
				getWebApp().getVariable(defs.sourceVariable.getString());
			  String schemaPath = sourceVar == null ? null : sourceVar.getSchemaPath();
			  if (schemaPath == null) {
                 context.setError(
                    UIRes.res("TransformCopyCoordinator.XML_Variables_must_be_schema_typed._11"));
                 return false;
			  }
			  // As for the target: "S/Root" sets the source XPath to "Root", then the source
			  // column of each table and both source pickers are rebuilt.
			  StringTokenizer st = new StringTokenizer(schemaPath,"/");
			  st.nextToken();
			  defs.sourceXPath.setString(st.nextToken());
			  setChildNodeMappingColumn("source",defs.sourceXPath.getString(), sourceVar.getSchemaPath());
			  setNodeMappingColumn("source",defs.sourceXPath.getString());
			  setChildLeafNodePickers("source",
									  defs.sourceXPath.getString(),
									  sourceVar.getSchemaPath());
			  setParentNodePickers("source",
								   defs.sourceXPath.getString());
			  return true;
			}
			else if (changedVar == defs.sourceXPath && 
					 getWebApp().getVariable(defs.sourceVariable.getString()) != null){
			  // Reached only while the source variable still resolves; the XPath alone changed, so
			  // the variable's schema is reused. If the variable is missing, the change falls
			  // through to return false.
			  Variable sourceVar = 
				getWebApp().getVariable(defs.sourceVariable.getString());
			  setChildNodeMappingColumn("source",defs.sourceXPath.getString(), sourceVar.getSchemaPath());
			  setNodeMappingColumn("source",defs.sourceXPath.getString());
			  setChildLeafNodePickers("source",
									  defs.sourceXPath.getString(),
									  sourceVar.getSchemaPath());
			  setParentNodePickers("source",
								   defs.sourceXPath.getString());

				return true;
			}
			else if (changedVar == defs.targetXPath &&
					 getWebApp().getVariable(defs.targetVariable.getString()) != null){
			  // Same as the source XPath branch, applied to the target column of each table and
			  // the target pickers.
			  Variable targetVar = 
				getWebApp().getVariable(defs.targetVariable.getString());
			    setChildNodeMappingColumn("target",defs.targetXPath.getString(), targetVar.getSchemaPath());
				setNodeMappingColumn("target", defs.targetXPath.getString());
			    setChildLeafNodePickers("target",
									    defs.targetXPath.getString(),
									    targetVar.getSchemaPath());
			    setParentNodePickers("target",
								     defs.targetXPath.getString());

				return true;
			}
			else if (changedVar == defs.clearAllChildMappings) {
				// Empties the leaf table; the parent table and the pickers are left as they are.
				clearAllChildMappings();
				return true;
			}
		 }
		 // Inputs without a branch, such as the name, keep-nodes, copy and fit-to-schema inputs,
		 // report false.
		 return false;
	}

	/**
	 * Writes one column of the parent mapping table: each XPath segment goes into the same-indexed
	 * row under the tag element, so "A/B/C" puts A, B and C into rows 0 to 2.
	 */
	private void setNodeMappingColumn(String tag, String xpath) {
	  if (xpath == null)
		return;
	  IXml x = defs.parentNodeMapping.getXml();
	  // A table with no data yet starts from an empty "top" root.
	  if (x == null) {
		x = XmlUtil.create("top");
	  }
	  StringTokenizer st = new StringTokenizer(xpath,"/");
	  ArrayList tokens = new ArrayList();
	  while (st.hasMoreTokens()) {
		tokens.add(st.nextToken());
	  }
	  setNodeMappingColumnFromList(tag, tokens, x);
	  defs.parentNodeMapping.setXml(x);
	}

	/**
	 * Rebuilds one column of the leaf mapping table from the schema's child element names plus its
	 * attribute names, each reduced to the part after its last slash.
	 */
	private void setChildNodeMappingColumn(String tag, String xpath, String schemaType) {
	  if (xpath == null)
		return;
	  Schema schema = getWebApp().getSchema(schemaType).getSchema();
	  List list = schema.getSubElements(xpath, true);
	  Iterator iter = list.iterator();
	  ArrayList childlist = new ArrayList();
	  while(iter.hasNext()) {
		String s = (String)iter.next();
		int p = s.lastIndexOf("/");
		childlist.add(s.substring(p+1));
	  }
	  // Attribute names are optional extras: any exception while reading them is ignored and only
	  // the element names are used.
	  try {
		list = schema.getAttributes();
		iter = list.iterator();
		while(iter.hasNext()) {
		  String s = (String)iter.next();
		  int p = s.lastIndexOf("/");
		  childlist.add(s.substring(p+1));
		}
	  }
	  catch (Exception e) {
	  };
	  IXml x = defs.leafNodeMapping.getXml();
	  if (x == null) {
		x = XmlUtil.create("top");
	  }
	  setChildMappingsFromList(tag, childlist, x);
	  defs.leafNodeMapping.setXml(x);
	}

	/**
	 * Removes every row of the leaf mapping table; with no table data there is nothing to clear.
	 */
	private void clearAllChildMappings() {
	  IXml x = defs.leafNodeMapping.getXml();
	  if (x == null) 
		return;
	  x.removeChildren();
	  defs.leafNodeMapping.setXml(x);
	}
	
	/**
	 * Fills the dropdown labels of the leaf table's source (Editor[0]) or target (Editor[1]) cell
	 * editor with the same names setChildNodeMappingColumn writes into rows.
	 */
	private void setChildLeafNodePickers(String tag, String xpath, String schemaType) {
	  // collect the child element and attribute names, sorted case-insensitively
	  Schema schema = getWebApp().getSchema(schemaType).getSchema();
	  List list = schema.getSubElements(xpath, true);
	  Iterator iter = list.iterator();
	  TreeMap sorted = new TreeMap();
	  while(iter.hasNext()) {
		String s = (String)iter.next();
		int p = s.lastIndexOf("/");
		// Keys are upper-cased, so the TreeMap orders names case-insensitively and names that
		// differ only in case collapse to the last one added.
		sorted.put(s.substring(p+1).toUpperCase(), s.substring(p+1));
	  }
	  try {
		list = schema.getAttributes();
		iter = list.iterator();
		while(iter.hasNext()) {
		  String s = (String)iter.next();
		  int p = s.lastIndexOf("/");
		  sorted.put(s.substring(p+1).toUpperCase(), s.substring(p+1));
		}
	  }
	  catch (Exception e){
	  };

	  Collection childlist = sorted.values();
	  // Collection.toString gives "[a, b]"; dropping spaces gives "[a,b]", and the brackets are
	  // cut off below. Spaces inside names are removed as well.
	  String s = StringUtil.replace(childlist.toString()," ","");
	  IXml x = (IXml)defs.leafNodeMapping.getArguments().get("cellEditors");
	  // set list labels for specified editor
	  IXml editor = 
		tag.equals("source") ? 
			  x.findElement("Editors/Editor[0]") :
		      x.findElement("Editors/Editor[1]");
	  IXml arg = editor.findElement("Argument[@name=listLabels]");
	  if (arg == null) {
		arg = editor.addChildElement("Argument");
		arg.setAttribute("name","listLabels");
	  }
	  // The leading " ," gives the dropdown a blank first entry: names a and b give " ,a,b", and
	  // no names gives " ,".
	  arg.setText(" ," + s.substring(1,s.length()-1));

	  // The custom method editor is refreshed too, before cellEditors is written back once with
	  // all changes.
	  setCustomMethodPickers();
	  defs.leafNodeMapping.setArgument("cellEditors",x);
	}

	/**
	 * Lists for the leaf table's Editor[2] the web app methods with exactly two arguments, both of
	 * type IXml; the return type is not checked here. The labels start with a blank entry, as in "
	 * ,copyA,copyB".
	 */
	private void setCustomMethodPickers() {
	  Iterator iter = getWebApp().getMethods();	
	  StringBuffer sb = new StringBuffer(" ");
	  while (iter.hasNext()) {
		Method m = (Method)iter.next();
		Iterator iter2 = m.getArguments();
		// The loop body runs at most once per method: every path ends in a break except the
		// append, after which both arguments are consumed and the loop ends. A method with no
		// arguments never enters it and is not listed.
		while(iter2.hasNext()) {
		  ArgumentInfo argInfo = (ArgumentInfo)iter2.next();
		  if (!"IXml".equals(argInfo.getType())) {
			break;
		  }
		  if (iter2.hasNext()) {
			argInfo = (ArgumentInfo)iter2.next();
			if (!"IXml".equals(argInfo.getType())) {
			  break;
			}
			if (iter2.hasNext()) {
			  break;
			}
		  }
		  else {
			break;
		  }
		  sb.append("," + m.getName());
		}
	  }
	  IXml x = (IXml)defs.leafNodeMapping.getArguments().get("cellEditors");
	  IXml editor = x.findElement("Editors/Editor[2]");
	  IXml arg = editor.findElement("Argument[@name=listLabels]");
	  if (arg == null) {
		arg = editor.addChildElement("Argument");
		arg.setAttribute("name","listLabels");
	  }
	  arg.setText(sb.toString());
	}

	/**
	 * Fills the parent table's source or target dropdown with the segments of that side's XPath,
	 * one label per path level.
	 */
	private void setParentNodePickers(String tag, String xpath) {
	  IXml x = (IXml)defs.parentNodeMapping.getArguments().get("cellEditors");
	  IXml editor = tag.equals("source") ? 
						x.findElement("Editors/Editor[0]") :
						x.findElement("Editors/Editor[1]");
	  IXml arg = editor.findElement("Argument[@name=listLabels]");
	  if (arg == null) {
		arg = editor.addChildElement("Argument");
		arg.setAttribute("name","listLabels");
	  }
	  arg.setText(getDataListFromXpath(xpath, 0));
	  defs.parentNodeMapping.setArgument("cellEditors", x);
	}

	/**
	 * Joins the XPath segments from position index on, after a blank entry: "A/B/C" gives "
	 * ,A,B,C" for index 0 and " ,B,C" for index 1. A null XPath gives null.
	 */
	private String getDataListFromXpath(String xpath, int index){
	  if (xpath == null)
		return null;
	  StringTokenizer st = new StringTokenizer(xpath,"/");
	  StringBuffer sb = new StringBuffer(" ");
	  int counter = 0;
	  String current = null;
	  while(st.hasMoreTokens()) {
		current = st.nextToken();
		// The post-increment compares before counting up, so the segment at position index is the
		// first one kept.
		if (counter++ >= index) {
		  sb.append("," + current);
		}
	  }
	  return sb.toString();
	}
		
	/**
	 * A method with no arguments fails the argument test here, because argsMatch then starts false.
	 */
	private String getParentCustomMethodPickerListData() {
	  // list the methods taking exactly two IXml arguments and returning boolean
	  Iterator iter = getWebApp().getMethods();	
	  StringBuffer sb = new StringBuffer(" ");
	  while (iter.hasNext()) {
		Method m = (Method)iter.next();
		Iterator iter2 = m.getArguments();
		boolean argsMatch = iter2.hasNext();
		while(iter2.hasNext()) {
		  ArgumentInfo argInfo = (ArgumentInfo)iter2.next();
		  if (!"IXml".equals(argInfo.getType())) {
			argsMatch = false;
			break;
		  }
		  if (iter2.hasNext()) {
			argInfo = (ArgumentInfo)iter2.next();
			if (!"IXml".equals(argInfo.getType())) {
			  argsMatch = false;
			  break;
			}
			if (iter2.hasNext()) {
			  argsMatch = false;
			  break;
			}
		  }
		  else {
			argsMatch = false;
			break;
		  }
		}
		// Only methods passing the argument test and declaring a boolean return type are appended
		// after the blank entry.
		if (argsMatch && "boolean".equals(m.getReturnType())) {
		  sb.append("," + m.getName());
		}
	  }
	  return sb.toString();
	}

	/**
	 * Merges a list of names into one column of the leaf table, pairing names across columns
	 * case-insensitively. With a row {source=Id} and target names ["ID","Name"], that row becomes
	 * {source=Id, target=ID} and a new row {target=Name} is appended.
	 */
	private void setChildMappingsFromList(String tag, List list, IXml x) {
	  // The opposite column decides which existing row a new name joins.
	  String matchingTag = tag.equals("source") ? "target" : "source";
	  HashMap matchIndex = new HashMap();
	  Iterator nodeIter = x.getChildren().iterator();
	  int index = 0;
	  while(nodeIter.hasNext()) {
		IXml node = (IXml)nodeIter.next();
		IXml match = node.findElement(matchingTag);
		if (match != null) {
		  // Maps each upper-cased value of the other column to its row position; a later duplicate
		  // overwrites the earlier index.
		  matchIndex.put(match.getText().toUpperCase(), new Integer(index));
		}
		index++;
	  }
	  Iterator listIter = list.iterator();
	  while(listIter.hasNext()) {
		String s = (String)listIter.next();
		// A name already present in this column stays in its row.
		if (x.findElement("node/[" + tag + "=" +s +"]") != null)
		  continue;
		Integer match = (Integer)matchIndex.get(s.toUpperCase());
		if (match == null){
		  IXml node = x.addChildElement("node");
		  node.addChildWithText(tag,s);
		  continue;
		}
		IXml node = x.findElement("node[" + match.intValue() + "]");
		node.setText(tag,s);
	  }
	  // In a second pass, a row whose value in this column is no longer listed loses that value if
	  // the other column still has one; otherwise the row is removed. This check is
	  // case-sensitive, unlike the pairing above.
	  nodeIter = x.getChildren().iterator();
	  while(nodeIter.hasNext()){
		IXml node = (IXml)nodeIter.next();
		String s = node.getText(tag);
		if (!list.contains(s)) {
		  String ss = node.getText(matchingTag);
		  if (ss == null || ss.equals("")){
			node.getParentElement().removeChildElement(node);
			continue;
		  }
		  node.setText(tag , "");
		}
	  }
	}

	/**
	 * Replaces one column of the parent table by position: existing rows are overwritten in order,
	 * extra segments get new rows, and surplus rows lose this column. Three rows and the XPath
	 * "A/B" overwrite rows 0 and 1 and strip the tag from row 2.
	 */
	private void setNodeMappingColumnFromList(String tag, List list, IXml x) {
	  Iterator nodes = x.getChildren().iterator();
	  Iterator listIter = list.iterator();
	  while(nodes.hasNext() && listIter.hasNext()) {
		String s = (String)listIter.next();
		IXml node = (IXml)nodes.next();
		node.setText(tag,s);
	  }
	  while(listIter.hasNext()) {
		String s = (String)listIter.next();
		IXml node = x.addChildElement("node");
		node.addChildWithText(tag,s);
	  }
	  while(nodes.hasNext()) {
		IXml z = (IXml)nodes.next();
		z.removeChildElement(tag);
		// A surplus row that held only this column is left empty, so it is removed.
		if (z.getChildren().size() == 0){
		  z.getParentElement().removeChildElement(z);
		}
	  }
	}

	/**
	 * Both picker setters only pass the current variable name, and processInputChange calls them
	 * before it derives the new XPath.
	 */
	private void setTargetXPathPicker() {
		String variableName = defs.targetVariable.getString();
		defs.targetXPath.setArgument("variableName",variableName);
	}

	private void setSourceXPathPicker() {
		String variableName = defs.sourceVariable.getString();
		defs.sourceXPath.setArgument("variableName",variableName);
	}

	
	/**
	 * No clean-up is needed.
	 */
	public void terminate() {
		
	}

	/**
	 * The parent-table row that setArgs configures; notify sets it and processInputChange resets
	 * it to 0.
	 */
	private int currentNodeIndex = 0;
	boolean tableHasChanged = false;

    /**
     * Handles events from the parent mapping table; anything other than a cell edit is ignored.
     */
    public void notify(Object notificationInformation)
      {
        if (notificationInformation instanceof CellEditNotificationEvent) {
            CellEditNotificationEvent event = 
               (CellEditNotificationEvent) notificationInformation;
            int eventRow = event.getRow();
			// tableHasChanged is set only when the edit moves to a different row.
			if (eventRow != currentNodeIndex) {
               currentNodeIndex = eventRow;
			   tableHasChanged = true;
			}
			setArgs();
        }
      }

	/**
	 * Configures the match editors from the current row's matchMethod: Editor[3] and Editor[4] are
	 * enabled for parentGetChildText, and Editor[5] for customMethod. A row index past the last
	 * row leaves everything unchanged.
	 */
	private void setArgs(){
	  IXml currentNode = null;
	  IXml currentData = defs.parentNodeMapping.getXml();
	  List rowChildren = currentData.getChildren();
	  if (currentNodeIndex >= rowChildren.size())
		return;
	  currentNode = (IXml)rowChildren.get(currentNodeIndex);
	  String matchingMethod = currentNode.getText("matchMethod");
      IXml inputEditors = (IXml)defs.parentNodeMapping.getArguments().get("inputEditors");
      IXml sourceChildToMatchEnabled = inputEditors.findElement("Editors/Editor[3]/Argument[@name=enabled]");
      IXml targetChildToMatchEnabled = inputEditors.findElement("Editors/Editor[4]/Argument[@name=enabled]");
      IXml customMethodEnabled = inputEditors.findElement("Editors/Editor[5]/Argument[@name=enabled]");
	  // A missing matchMethod counts as parentGetText: all three match editors are disabled and
	  // the row's match fields are cleared.
	  if (matchingMethod == null || matchingMethod.equals("parentGetText")) {
		sourceChildToMatchEnabled.setText("false");
		currentNode.setText("customMethod","");
		targetChildToMatchEnabled.setText("false");
		currentNode.setText("sourceElementToMatch", "");
		currentNode.setText("targetElementToMatch", "");
		currentNode.setText("customMethod", "");
		customMethodEnabled.setText("false");
      }
	  else if (matchingMethod.equals("parentGetChildText")) {
		// parentGetChildText keeps the row's chosen child names and clears only the custom method;
		// the child pickers get schema paths down to this row's element.
		customMethodEnabled.setText("false");
		currentNode.setText("customMethod", "");
		sourceChildToMatchEnabled.setText("true");
		targetChildToMatchEnabled.setText("true");
		inputEditors.findElement("Editors/Editor[3]/Argument[@name=schemaPath]").setText(getSchemaPathForPicker("source"));
		inputEditors.findElement("Editors/Editor[4]/Argument[@name=schemaPath]").setText(getSchemaPathForPicker("target"));
      }
	  else if (matchingMethod.equals("customMethod")) {
		// The method list is rebuilt on every visit, so it reflects the web app's current methods.
		// Any other matchMethod value leaves the editors as they were.
		inputEditors.findElement("Editors/Editor[5]/Argument[@name=listData]").setText(getParentCustomMethodPickerListData());
		sourceChildToMatchEnabled.setText("false");
		targetChildToMatchEnabled.setText("false");
		currentNode.setText("sourceElementToMatch", "");
		currentNode.setText("targetElementToMatch", "");
		customMethodEnabled.setText("true");
	  }
      // inputEditors is written back even when no branch changed it.
      defs.parentNodeMapping.setArgument("inputEditors", inputEditors);
    }

	/**
	 * Builds a child picker's schema path: the schema name before the first slash, then the side's
	 * XPath segments up to and including the one named in the current row. Schema path "S/Root",
	 * XPath "Root/Items/Item" and row value "Items" give "S/Root/Items"; with no matching segment
	 * the whole XPath is appended.
	 */
	private String getSchemaPathForPicker(String side){
	  Variable variable = null;
	  if (side.equals("source")) {
		variable = getWebApp().getVariable(defs.sourceVariable.getString());
      }
	  else {
		variable = getWebApp().getVariable(defs.targetVariable.getString());
	  }
      // Without a variable or a schema path, the picker gets an empty path.
      if (variable == null)
        return "";
      String schemaName = variable.getSchemaPath();
      if (schemaName == null)
        return "";
	  schemaName = schemaName.substring(0,schemaName.indexOf('/') + 1);
	  String xpath = null;
	  if (side.equals("source")) {
        xpath = defs.sourceXPath.getString();
      }
	  else {
		xpath = defs.targetXPath.getString();
	  }
	  IXml data = defs.parentNodeMapping.getXml();
	  IXml node = data.findElement("top/node[" + String.valueOf(currentNodeIndex) + "]");
	  String element = node.getText(side);
	  StringTokenizer schemaNodes = new StringTokenizer(xpath,"/");
	  StringBuffer result = new StringBuffer();
      result.append(schemaName.substring(0,schemaName.length() - 1));
	  while(schemaNodes.hasMoreTokens()) {
		String schemaNode = schemaNodes.nextToken();
		result.append("/");
        result.append(schemaNode);
		if (schemaNode.equals(element)) {
		  break;
		}
	  }
	  return result.toString();
	}
}
