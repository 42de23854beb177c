/*
 * Keeps a page automation builder's ChildrenInfo table in step with the current selection. Each
 * Group row has a Name, Heading and Status, and stands for one of three things: a child element of
 * the selected containers, a start marker ("*** X") or an end marker ("**** END X") of a group
 * listed in NewGroupNames. On each hideShow, getElementNames rebuilds the expected names and the
 * name-to-element map. updateChildrenInfo then drops stale rows, repairs marker order and adds
 * rows for names still unmatched, and manageOrphanage shows the Orphanage input only in
 * ExistingGroup mode. elementNames is shared state that cleanup consumes, so these steps must run
 * in that order.
 */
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

public class DataHierarchyModifierCoordinator extends PageAutomationCoordinatorBase 
{
  public static interface INPUTS extends DataHierarchyModifierBuilder.Inputs
  {
    /**
     * Alternate column headings read from the resource bundle, applied to ChildrenInfo when any
     * selected container has a LabelTranslateTable.
     */
    static final String ALT_TABLE_COLHEADS = Res.getString("DataHierarchyModifierCoordinator.0");    //$NON-NLS-1$
  }
  
  public DataHierarchyModifierCoordinator()
  {
    // Sets the base class's containers-only flag; getElementNames and updateChildrenInfo still
    // skip non-Container selections themselves.
    setContainersOnly(true);
  }

  public String initializeInputs(boolean arrived)
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition(
      "UnrepresentedFields");
    if (def != null)
    {
      String uf = def.getString();
      // An empty or unset UnrepresentedFields defaults to TopLevel; a missing definition is left
      // alone.
      if (uf == null || uf.length() == 0)
      {
        def.setString("TopLevel");
      }
    }
    String result = super.initializeInputs(arrived);
    return(result);
  }

  protected void hideShow()
  {
    super.hideShow();
    // elementNames must be rebuilt before updateChildrenInfo consumes it.
    elementNames = getElementNames();
    updateChildrenInfo();
    manageOrphanage();
  }
  
  protected void manageOrphanage()
  {
    DynamicBuilderInputDefinition ufDef = context.findInputDefinition(
      "UnrepresentedFields");
    DynamicBuilderInputDefinition orphanageDef = context.findInputDefinition(
      "Orphanage");
    if (ufDef != null)
    {
      String uf = ufDef.getString();
      if ("ExistingGroup".equals(uf))
      {
        orphanageDef.setVisible(true);
        String newGroupNames = context.findInputDefinition(
          "NewGroupNames").getString();
        // The Orphanage choices are the raw NewGroupNames text, so the user picks which group
        // receives new element rows.
        orphanageDef.setArgument("ListData", newGroupNames);  // $NON-NLS-1$
      }
      else
      {
        orphanageDef.setVisible(false);
      }
    }
  }
  
  protected void updateChildrenInfo()
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition(
      "ChildrenInfo");
    DynamicBuilderInputDefinition ufDef = context.findInputDefinition(
      "UnrepresentedFields");
    DynamicBuilderInputDefinition orphanageDef = context.findInputDefinition(
      "Orphanage");
    String unrepresentedFields = null;
    String orphanage = null;
    // Orphanage is read only when UnrepresentedFields exists; otherwise both stay null, so new
    // rows get Do Not Change and no target group.
    if (ufDef != null)
    {
      unrepresentedFields = ufDef.getString();
      orphanage = orphanageDef.getString();
    }
    IXml childrenInfo = def.getXml();
    if (childrenInfo == null)
    {
      childrenInfo = XmlUtil.create("Groups");
    }
    // Cleanup must run first: it removes every matched name from elementNames, so the add step
    // only creates rows for names that had none.
    cleanUpChildrenInfo(childrenInfo);
    addUnrepresentedChildrenToChildrenInfo(childrenInfo, unrepresentedFields, orphanage);
    def.setXml(childrenInfo);

    // If any of the selected elements have a LabelTranslateTable
    // specified then add in the extra columns to the arguments
    // for children info so that it will display the alternate
    // element names.
    Iterator iter = selectedElements.iterator();
    while (iter.hasNext())
    {
      Element e = (Element) iter.next();
      // Only Container selections are checked, and one translate table is enough to switch the
      // headings, hence the break.
      if (!(e instanceof Container)) continue;
      Object translateTable = e.getProperty(
        "LabelTranslateTable");
      if (translateTable != null)
      {
        def.setArgument("headings", INPUTS.ALT_TABLE_COLHEADS);  //$NON-NLS-1$
        break;
      }
    }
  }
  
  private void cleanUpChildrenInfo(IXml childrenInfo)
  {
    Map groupTags = new HashMap();
    Map allEndTags = new HashMap();
    IXml ch = childrenInfo.getFirstChildElement();
    while (ch != null)
    {
      IXml nextNode = ch.getNextSiblingElement();
      String childName = ch.getText("Name");
      // List.remove drops a single occurrence, so a second row with an already matched name is
      // deleted as a duplicate. Rows whose name left the selection or group list are deleted too.
      if (!elementNames.remove(childName))
      {
        childrenInfo.removeChildElement(ch);
      }
      else if (childName.startsWith("*** "))  //$NON-NLS-1$
      {
        // End markers never reach this branch, because the fourth character of "**** END " is '*'
        // and fails the "*** " prefix.
        groupTags.put(childName, ch);
      }
      else if (childName.startsWith("**** END "))  //$NON-NLS-1$
      {
        allEndTags.put(childName, ch);
        String startTagName = getStartTag(childName);
        // An end seen before its start is kept as unmatched under its own name; otherwise the pair
        // closes and the start is dropped. After the loop groupTags holds only unmatched starts
        // and early ends.
        if (groupTags.get(startTagName) == null)
        {
          groupTags.put(childName, ch);
        }
        else
        {
          groupTags.remove(startTagName);
        }
      }
      ch = nextNode;
    }
    
    // see if any of the extra groupTags are out of order or unused
    Collection badTags = groupTags.entrySet();
    Iterator entryIter = badTags.iterator();
    while (entryIter.hasNext())
    {
      Map.Entry entry = (Map.Entry) entryIter.next();
      String tagName = (String) entry.getKey();
      if (tagName.startsWith("**** END "))  //$NON-NLS-1$
      {
        String beginTag = getStartTag(tagName);
        IXml beginNode = (IXml) groupTags.get(beginTag);
        // An end whose start also stayed unmatched came before it, so it is moved to just after
        // the start: END A, *** A becomes *** A, END A.
        if (beginNode != null)
        {
          // this end tag doesn't match - move to the next spot
          IXml endNode = (IXml) entry.getValue();
          childrenInfo.removeChildElement(endNode);
          childrenInfo.insertBefore(endNode,
            beginNode.getNextSiblingElement());
        }
      }
    }
    
    // see if any stretches between groups need the end tag inserted
    ch = childrenInfo.getFirstChildElement();
    while (ch != null)
    {
      IXml nextNode = ch.getNextSiblingElement();
      String tagName = ch.getText("Name");
      if (tagName.startsWith("*** ")) // $NON-NLS-1$
      {
        ch = nextNode;
        while (ch != null)
        {
          nextNode = ch.getNextSiblingElement();
          String otherTagName = ch.getText("Name");
          // The "***" prefix matches both start and end markers, so the scan stops at the next
          // marker of any kind and groups never nest. Example: *** A, f1, *** B, f2, **** END A
          // has END A moved to just before *** B. ch stays on that marker, so the outer loop
          // examines it next.
          if (otherTagName.startsWith("***")) // $NON-NLS-1$
          {
            // this might be the end tag, or another group
            // either way, we just check to see that we don't have
            // a matching end tag, for the start tag
            String endName = getEndTag(tagName);
            if (!otherTagName.equals(endName))
            {
              // get the end tag and move it
              IXml endNode = (IXml) allEndTags.get(endName);
              // Only end markers that already have a row can be moved; a missing end is created
              // later by addUnrepresentedChildrenToChildrenInfo.
              if (endNode != null)
              {
                childrenInfo.removeChildElement(endNode);
                childrenInfo.insertBefore(endNode, ch);
              }
            }
            // either way, we found the end
            break;
          }
          ch = nextNode;
        }
      }
      else
      {
        ch = nextNode;
      }
    }
  }
  
  // Maps an end tag name to the name of its matching start tag.
  private String getStartTag(String endTag)
  {
    String result = endTag.substring("**** END ".length());  //$NON-NLS-1$
    result = "*** " + result; //$NON-NLS-1$
    return result;
  }

  // Maps a start tag name to the name of its matching end tag.
  private String getEndTag(String startTag)
  {
    String result = startTag.substring("*** ".length());  //$NON-NLS-1$
    result = "**** END " + result; //$NON-NLS-1$
    return result;
  }

  private void addUnrepresentedChildrenToChildrenInfo(IXml childrenInfo,
    String unrepresentedFields, String orphanage)
  {
    IXml nextSib = null;
    String statusForNewRow = "Do Not Change";
    if ("Hidden".equalsIgnoreCase(unrepresentedFields))
    {
      statusForNewRow = "Hide";
    }
    else if ("ExistingGroup".equalsIgnoreCase(unrepresentedFields) &&
      orphanage != null && orphanage.length() != 0)
    {
      // In ExistingGroup mode, new element rows go just before the chosen group's end marker,
      // which places them inside that group. If that row is not found, or in the other modes, the
      // reference row stays null.
      String endTagName = "**** END " + orphanage;  // $NON-NLS-1$
      String srch = StringUtil.strcat("Group", "/[Name=", endTagName, "]/..");  //$NON-NLS-1$
      nextSib = childrenInfo.findElement(srch);
    }
    // Only names left unmatched by cleanup remain here.
    Iterator iter = elementNames.iterator();
    while (iter.hasNext())
    {
      String name = (String) iter.next();
      IXml newNode = XmlUtil.create("Group");
      newNode.setText("Name", name);
      newNode.setText("Status", "Do Not Change");
      
      if (name.startsWith("*** "))  //$NON-NLS-1$
      {
        // this is a group, so set the heading to the name,
        // but drop the stars
        name = name.substring("*** ".length());  //$NON-NLS-1$
        newNode.setText("Heading", name);
        // Start markers go to the top. Because getElementNames lists groups last to first, groups
        // A,B yield *** B, END B, *** A, END A, and the insertions end as *** A, END A, *** B, END
        // B.
        childrenInfo.insertBefore(newNode, childrenInfo.getFirstChildElement());
      }
      else if (name.startsWith("**** END "))  //$NON-NLS-1$
      {
        newNode.setText("Heading", "");   // $NON-NLS-1$   // $NON-NLS-2$
        // this is an end tag. Move this to the end of the matching start tag
        String beginName = getStartTag(name);
        String srch = StringUtil.strcat("Group", "/[Name=", beginName, "]/..");  //$NON-NLS-1$
        IXml beginNode = childrenInfo.findElement(srch);
        if (beginNode != null)
        {
          // The new end goes directly after its start row, so a newly added group begins empty; if
          // no start row is found, the reference stays null.
          beginNode = beginNode.getNextSiblingElement();
        }
        childrenInfo.insertBefore(newNode, beginNode);
      }
      else
      {
        // Element rows take the element's label as heading and the status chosen for the
        // UnrepresentedFields mode, using the map filled by getChildrenNames.
        Element element = (Element) elements.get(name);
        name = element.getLabel();
        newNode.setText("Heading", name);
        newNode.setText("Status", statusForNewRow);
        childrenInfo.insertBefore(newNode, nextSib);
      }
    }
  }

  /**
   * Also replaces the elements map. Group names are split on newline, CR, space, comma and tab,
   * then walked last to first, skipping repeated names; each adds its start marker, then its end
   * marker.
   */
  private List getElementNames()
  {
    List result = new ArrayList();
    elements = new HashMap();
    String[] groups = new String[0];
    String groupStr = context.findInputDefinition(
      "NewGroupNames").getString();
    if (groupStr != null)
    {
      groups = StringUtil.tokenize(groupStr, "\n\r ,\t", false); //$NON-NLS-1$
    }
    for (int i = groups.length - 1 ; i >= 0 ; i--)
    {
      String name = "*** " + groups[i];  //$NON-NLS-1$
      if (!result.contains(name))
      {
        result.add(name);
        result.add("**** END " + groups[i]);  //$NON-NLS-1$
      }
    }
    // Element names follow the group markers, taken from each selected Container in selection
    // order.
    Iterator iter = selectedElements.iterator();
    while (iter.hasNext())
    {
      Element e = (Element) iter.next();
      if (e instanceof Container)
      {
        Container container = (Container) e;
        getChildrenNames(result, container);
      }
    }
    return result;
  }

  private void getChildrenNames(List namesList, Container container)
  {
    List children = container.getChildren();
    Iterator childrenIter = children.iterator();
    while (childrenIter.hasNext())
    {
      Element element = (Element) childrenIter.next();
      String name = element.getName();
      // A child container flagged IsPostGeneratedElement is flattened: its own children are listed
      // and it gets no row.
      if (element instanceof Container &&
        element.getBooleanProperty("IsPostGeneratedElement", false)) // $NON-NLS-1$
      {
        getChildrenNames(namesList, (Container) element);
      }
      else
      {
        if (!namesList.contains(name))
        {
          namesList.add(name);
        }
        
        // The map entry is written even when the name is already listed, so the last element with
        // a given name supplies its label.
        elements.put(name, element);
      }
      
    }
    
  }

  /**
   * Expected row names for the current selection, rebuilt on each hideShow and shrunk by
   * cleanUpChildrenInfo as rows are matched.
   */
  List elementNames = null;
  /**
   * Maps element names to the Element each row stands for; group markers have no entry.
   */
  Map elements = null;
}
