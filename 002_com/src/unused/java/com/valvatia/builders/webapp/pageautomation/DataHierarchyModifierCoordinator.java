package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ChildrenInfo table of group tags and field rows in step with the selected containers.
 * A group's start row is named "*** X" and its end row "**** END X".
 */
public class DataHierarchyModifierCoordinator
	extends PageAutomationCoordinatorBase
{
	public interface INPUTS extends DataHierarchyModifierBuilder.Inputs {
		public static final String ALT_TABLE_COLHEADS = "Name,Status,Label Resource Key";
	}

	List elementNames = null;
	Map elements = null;

	/**
	 * Creates a new <code>DataHierarchyModifierCoordinator</code> instance.
	 *
	 */
	public DataHierarchyModifierCoordinator() {
		super ();
		setContainersOnly(true);
	}


	/**
	 * initializeInputs()
	 *
	 * @param isNew
	 *            boolean
	 * @return String
	 */
	public String initializeInputs(boolean isNew) {
		// Fills in "TopLevel" before the base class initializes, but only when UnrepresentedFields
		// is empty.
		DynamicBuilderInputDefinition def = context.findInputDefinition("UnrepresentedFields");
		if (def != null) {
			String uf = def.getString();
			if (uf==null || uf.length()==0) {
				def.setString("TopLevel");
			}
		}
		String result = super.initializeInputs(isNew);
		return result;
	}

	
	/**
	 * hideShow()
	 */
	protected void hideShow() {
		super.hideShow();
		// Must run before updateChildrenInfo. The cleanup consumes this list, and whatever names
		// are left over become the new rows.
		elementNames = getElementNames();

		updateChildrenInfo();
		manageOrphanage();
	}

	/**
	 * manageOrphanage()
	 */
	protected void manageOrphanage() {
		DynamicBuilderInputDefinition ufDef = context.findInputDefinition("UnrepresentedFields");
		DynamicBuilderInputDefinition orphanageDef = context.findInputDefinition("Orphanage");
		if (ufDef != null) {
			String uf = ufDef.getString();
			// The Orphanage picker is shown only for ExistingGroup. Its choices are the raw
			// NewGroupNames text.
			if ("ExistingGroup".equals(uf)) {
				orphanageDef.setVisible(true);
				String newGroupNames = context.findInputDefinition("NewGroupNames").getString();
				orphanageDef.setArgument("ListData", newGroupNames);
				
			} else {
				orphanageDef.setVisible(false);
			}
		}
	}

	/**
	 * updateChildrenInfo()
	 */
	protected void updateChildrenInfo() {
		DynamicBuilderInputDefinition def = context.findInputDefinition("ChildrenInfo");
		DynamicBuilderInputDefinition ufDef = context.findInputDefinition("UnrepresentedFields");
		DynamicBuilderInputDefinition orphanageDef = context.findInputDefinition("Orphanage");
		String unrepresentedFields = null;
		String orphanage = null;
		// Without an UnrepresentedFields input both stay null, so new rows get "Do Not Change" and
		// are not placed in a group.
		if (ufDef != null) {
			unrepresentedFields = ufDef.getString();
			orphanage = orphanageDef.getString();
		}
		IXml childrenInfo = def.getXml();

		if ( childrenInfo == null ) {
			// create it from scratch
			childrenInfo = XmlUtil.create( "Groups" );
		}
		cleanUpChildrenInfo(childrenInfo);

		addUnrepresentedChildrenToChildrenInfo(childrenInfo, unrepresentedFields, orphanage);

		// store it back
		def.setXml( childrenInfo );

		// Now, see if we need to add a column to the altForm table
		Iterator iter = selectedElements.iterator();
		while (iter.hasNext()) {
			Element e = (Element)iter.next();
			if (!(e instanceof Container)) {
				// not applicable
				continue;
			}

			// One container with a translate table is enough to add the third heading column.
			Object translateTable = e.getProperty("LabelTranslateTable");
			if (translateTable != null) {
				// Add a column
				def.setArgument("headings", INPUTS.ALT_TABLE_COLHEADS);
				break;
			}
		}
	}

	/**
	 * cleanUpChildrenInfo()
	 */
	private void cleanUpChildrenInfo(IXml childrenInfo) {
		// groupTags ends up holding start tags with no end after them, and end tags seen before
		// their start.
		Map groupTags = new HashMap();
		Map allEndTags = new HashMap();   // Need to save these, since they might be used later
		IXml nextNode;
		for (IXml ch1 = childrenInfo.getFirstChildElement(); ch1 != null; ch1 = nextNode) {
			nextNode = ch1.getNextSiblingElement();
			String childName = ch1.getText("Name");
			// Removing a name consumes it. Rows for names no longer present are dropped, and so is
			// a second row with the same name. A null Name is also dropped, so childName is
			// non-null below.
			if ( !elementNames.remove( childName ) ) {
				childrenInfo.removeChildElement(ch1);
			} else if (childName.startsWith("*** ")) {
				groupTags.put(childName, ch1);
			} else if (childName.startsWith("**** END ")) {
				allEndTags.put(childName, ch1);
				String startTagName = getStartTag(childName);
				if (groupTags.get(startTagName) == null) {
					// A close without an open tag -- remember it
					groupTags.put(childName, ch1);
				} else {
					// The open tag must have been out of order.
					// Just get rid of it.
					groupTags.remove(startTagName);
				}
			}
		}

		// Now, we should have an even number of start and end tags,
		// each one surrounding their contents. If there's something
		// left that is out of order, fix that here.
		Collection badTags = groupTags.entrySet();
		Iterator iter = badTags.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			String tagName = (String)entry.getKey();
			if (tagName.startsWith("**** END ")) {
				// It was a dangling end tag
				String beginTag = getStartTag(tagName);
				IXml beginNode = (IXml)groupTags.get(beginTag);
				// The start came after its end, so the end is moved right after the start and the
				// group is left empty.
				if (beginNode != null) {
					// Found it. Stick the end tag just after it
					IXml endNode = (IXml)entry.getValue();
					childrenInfo.removeChildElement(endNode);
					childrenInfo.insertBefore(endNode, beginNode.getNextSiblingElement());
				}
			}
		}

		// We should be set now. But we still need to make sure that
		// start and endtags intersperse field entries
		for (IXml ch = childrenInfo.getFirstChildElement(); ch != null; ch = nextNode) {
			nextNode = ch.getNextSiblingElement();
			String tagName = ch.getText("Name");
			if (!tagName.startsWith("*** ")) continue;
			for (ch = nextNode; ch != null; ch = nextNode) {
				nextNode = ch.getNextSiblingElement();

				String otherTagName = ch.getText("Name");
				if (!otherTagName.startsWith("***")) continue;
				String endName = getEndTag(tagName);
				if (!otherTagName.equals(endName)) {
					// We're between a start tag and an end tag that
					// really scoop something up. Put the appropriate
					// end tag here and resume the start tag scan.
					IXml endNode = (IXml)allEndTags.get(endName);
					if (endNode != null) {
						childrenInfo.removeChildElement(endNode);
						childrenInfo.insertBefore(endNode, ch);
					}
				}
				// Resumes the outer scan at the tag that was found. A moved end tag sits before it
				// and is not revisited.
				nextNode = ch;
				break;
			}
		}
	}
	
	/**
	 * getStartTag()
	 */
	private String getStartTag(String endTag) {
		// The argument must begin with "**** END ". "**** END X" becomes "*** X".
		String result = endTag.substring("**** END ".length());
		result = "*** " + result;
		return result;
	}
	
	/**
	 * getEndTag()
	 */
	private String getEndTag(String startTag) {
		String result = startTag.substring("*** ".length());
		result = "**** END " + result;
		return result;
	}

	
	/**
	 * addUnrepresentedChildrenToChildrenInfo()
	 *
	 */
	private void addUnrepresentedChildrenToChildrenInfo( IXml childrenInfo, String unrepresentedFields, String orphanage ) {
		IXml nextSib = null;
		String statusForNewRow = "Do Not Change";
		if ( "Hidden".equalsIgnoreCase(unrepresentedFields) ) {
			statusForNewRow = "Hide";
		} else if ("ExistingGroup".equalsIgnoreCase(unrepresentedFields)) {
			if (orphanage == null || orphanage.length()==0) {
				// Leave them at the top
			} else {
				String endTagName = "**** END " + orphanage;
				// New field rows go before the chosen group's end row, which puts them inside that
				// group.
				String srch = StringUtil.strcat( "Group", "/[Name=", endTagName, "]/.." );
				nextSib = childrenInfo.findElement( srch );
			}
		}

		// Add any elements to tree that we haven't seen yet
		Iterator iter = elementNames.iterator();
		while ( iter.hasNext() ) {
			String name = (String) iter.next();
			IXml newNode = XmlUtil.create( "Group" );
			newNode.setText( "Name", name );
			newNode.setText( "Status", "Do Not Change" );
			if (name.startsWith("*** ")) {
				name = name.substring("*** ".length());
				newNode.setText( "Heading", name );
				// Groups were listed in reverse, so inserting each start at the top restores their
				// input order. Example: "A,B" gives [*** A, END A, *** B, END B].
				childrenInfo.insertBefore( newNode, childrenInfo.getFirstChildElement() );
				continue;
			} else if (name.startsWith("**** END ")) {
				newNode.setText("Heading", "");
				String beginName = getStartTag(name);
				String srch = StringUtil.strcat( "Group", "/[Name=", beginName, "]/.." );
				IXml beginNode = childrenInfo.findElement( srch );
				if (beginNode != null) {
					beginNode = beginNode.getNextSiblingElement();
				}
				// A new end tag is placed right after its start, so the new group is empty.
				childrenInfo.insertBefore(newNode, beginNode);
				continue;
			}

			// Every field name was put in elements by getChildrenNames, so this lookup finds it.
			Element element = (Element)elements.get(name);
			name = element.getLabel();
			newNode.setText( "Heading", name );
			newNode.setText( "Status", statusForNewRow );
			childrenInfo.insertBefore( newNode, nextSib );
		}
	}

	/**
	 * getElementNames()
	 * 
	 * @return List
	 */
	private List getElementNames() {
		List result = new ArrayList();
		elements = new HashMap();
		String [] groups = new String[0];
		String groupStr = context.findInputDefinition("NewGroupNames").getString();
		if (groupStr != null) {
			// Spaces also split names, so a group name cannot contain a space.
			groups = StringUtil.tokenize(groupStr, "\n\r ,\t", false);
		}

		// Walked backwards to suit the insert-at-top order used when adding new groups. A repeated
		// group name is listed once.
		for (int i=groups.length-1; i>=0; i--) {
			String name = "*** " + groups[i];
			if (!result.contains(name)) {
				result.add(name);
				result.add("**** END " + groups[i]);
			}
		}

		// Cycle through the collected selectedElements and put them
		// into the DataHierarchy in the correct order
		Iterator iter = selectedElements.iterator();
		while ( iter.hasNext() ) {
			Element e = (Element)iter.next();
			if ( e instanceof Container ) {
				Container container = (Container)e;
				getChildrenNames(result, container);
			}
		}
		return result;
	}
	
	/**
	 * getChildrenNames()
	 * 
	 * @param namesList
	 *            List
	 * @param container
	 *            Container
	 */
	private void getChildrenNames(List namesList, Container container) {
		List children = container.getChildren();
		Iterator childrenIter = children.iterator();
		while (childrenIter.hasNext()) {
			Element element = (Element)childrenIter.next();
			String name = element.getName();
			// Post-generated containers are not listed themselves; their children are listed in
			// their place.
			if ((element instanceof Container)
					&& element
							.getBooleanProperty("IsPostGeneratedElement",
									false)) {
				getChildrenNames(namesList, (Container)element);
			} else {
				if (!namesList.contains(name)) {
					namesList.add(name);
				}
				// A name listed once keeps its first position, but a later element with that name
				// replaces it in the map.
				elements.put(name, element);
			}
		}
	}


}
