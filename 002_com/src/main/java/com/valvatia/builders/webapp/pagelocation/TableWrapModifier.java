package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * An InsertionModifier which places new content in a table cell above, below,
 * left or right of the target, wrapping the target in a table if needed.
 *  
 */
public class TableWrapModifier extends AbstractInsertionModifier
{
  private static final String PRESENTATION = "presentation"; //$NON-NLS-1$
  private static final String ATTR_ROLE = "role"; //$NON-NLS-1$
  private static final String SPAN = "span"; //$NON-NLS-1$
  private static final String TD = "td"; //$NON-NLS-1$
  private static final String TR = "tr"; //$NON-NLS-1$
  private static final String TABLE = "table"; //$NON-NLS-1$
  // 15 = above, 16 = below, 17 = left, 18 = right
  int type;
  /**
   * Create a PageLocationModifier to insert content in a table cell relative
   * to an existing content.
   * 
   * @param type
   *            placement relative to the target
   * @param name
   *            String to be inserted into the GenericContentLocation
   *  
   */
  public TableWrapModifier(int type, String name)
  { super(name);
    this.type = type;
  }
  
  /**
   * Returns the new SPAN that receives the content. Returns null when the node has no parent and
   * no usable enclosing table.
   */
  protected IXml insertElement(IXml node)
  { IXml result = null;
    // first we find an element that has a parent that inserting node
    // suppose to be place into
    IXml tdNode = node;
    // The target counts as being in a cell only when it is a TD itself or its direct parent is a
    // TD. Deeper nesting is not searched.
    if (!node.getName().equalsIgnoreCase(TD)) {
      tdNode = node.getParentElement();
      if (tdNode != null)
      { if (!tdNode.getName().equalsIgnoreCase(TD))
        { tdNode = null;
        }
      }
    }
    // if this is true, we found our tdNode
    IXml newColElement;
    if (tdNode != null)
    { IXml trNode = tdNode.getParentElement();
      if (trNode != null && trNode.getName().equalsIgnoreCase(TR))
      { IXml tableNode = trNode.getParentElement();
        // Above or below reuses the existing table only when the cell is alone in its row, so the
        // new one-cell row matches that row's width.
        if (type == 15
            || type == 16)
        { if (tableNode != null &&
              tdNode.getNextSiblingElement() == null &&
              tdNode.getPreviousSiblingElement() == null)
          { IXml newRowElement = makeTableElement(TR);
            result = addChildTableElement(newRowElement, TD).addChildElement(SPAN);
            if (type == 15)
            {
              tableNode.insertBefore(newRowElement, trNode);
            }
            else
            {
              // When the target row is the last row, the next sibling is null and the new row goes
              // at the end.
              tableNode.insertBefore(newRowElement, trNode.getNextSiblingElement());
            }
          }
        }
        else
        { if (tableNode != null &&
              trNode.getNextSiblingElement() == null &&
              trNode.getPreviousSiblingElement() == null)
          {
            // Left or right reuses the row only when it is the table's only row, so no other row
            // ends up with fewer cells.
            newColElement = makeTableElement(TD);
            result = newColElement.addChildElement(SPAN);
            if (type == 17)
            {
              trNode.insertBefore(newColElement, tdNode);
            }
            else
            {
              // When the target is the last cell, the next sibling is null and the new cell goes
              // at the end.
              trNode.insertBefore(newColElement, tdNode.getNextSiblingElement());
            }
          }
        }
      }
    }
    // we do not find an tdNode that can be made into TR or TD.
    // insert the node into a TD and put in a TR and its own TABLE.
    if (result == null)
    {
      // Fallback: the node is moved into a new one-row, one-cell table at its old position. The
      // new cell is then added next to it by type.
      IXml parent = node.getParentElement();
      if (parent != null)
      {
        IXml tableNode = makeTableElement(TABLE);
        IXml trNode = addChildTableElement(tableNode, TR);
        tdNode = addChildTableElement(trNode, TD);
        // The table is inserted at the node's position before the node is moved, since afterwards
        // the node no longer marks that spot.
        parent.insertBefore(tableNode, node);
        tdNode.addChildElement(node);
        IXml newTdNode = makeTableElement(TD);
        result = newTdNode.addChildElement(SPAN);
        IXml newTRNode;
        switch (type)
        {
          case 15:
          {
            newTRNode = makeTableElement(TR);
            newTRNode.addChildElement(newTdNode);
            tableNode.insertBefore(newTRNode, trNode);
            break;
          }
          case 16:
          {
            newTRNode = makeTableElement(TR);
            newTRNode.addChildElement(newTdNode);
            tableNode.insertBefore(newTRNode, null);
            break;
          }
          case 17:
          {
            trNode.insertBefore(newTdNode, tdNode);
            break;
          }
          case 18:
          {
            trNode.insertBefore(newTdNode, null);
            break;
          }
          default:
            break;
        }
      }
    }
    return result; 
  }
  private IXml addChildTableElement(IXml tableNode, String elemName)
  {
    IXml result = tableNode.addChildElement(elemName);
    // Every table element built here gets role="presentation", marking it as layout rather than a
    // data table.
    result.setAttribute(ATTR_ROLE, PRESENTATION);
    return result;
  }
  private IXml makeTableElement(String elemName)
  {
    IXml result = XmlUtil.create(elemName);
    result.setAttribute(ATTR_ROLE, PRESENTATION);
    return result;
  }
  public String toString()
  {
    String typeStr = getRelativeText();
    return StringUtil.strcat(typeStr, " ", this.name); //$NON-NLS-1$
  }

  /**
   * Returns null for any type outside 15–18.
   */
  protected String getRelativeText()
  {
    String typeStr = null;
    switch (type)
    {
      case 15:
      {
        typeStr = "TableWrapAbove"; //$NON-NLS-1$
        break;
      }
      case 16:
      {
        typeStr = "TableWrapBelow"; //$NON-NLS-1$
        break;
      }
      case 17:
      {
        typeStr = "TableWrapLeft"; //$NON-NLS-1$
        break;
      }
      case 18:
      {
        typeStr = "TableWrapRight"; //$NON-NLS-1$
        break;
      }
      default:
        // do nothing
        break;
    }
    return typeStr;
  }
}
