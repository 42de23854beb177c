package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * A PageLocationModifier which wraps a GenericContentLocation in a SPAN element.
 *  
 */
public class WrapperModifier extends AbstractInsertionModifier
{
  /**
   * @param name
   *          String to be inserted into the GenericContentLocation
   *  
   */
  public WrapperModifier(String name)
  { super(name);
  }

  /**
   * The new SPAN takes the node's place in its parent and the node becomes its child. A node with
   * no parent cannot be wrapped, and null is returned.
   */
  protected IXml insertElement(IXml node)
  { IXml result = null;
    IXml parent = node.getParentElement();
    if (parent != null)
    { result = XmlUtil.create("SPAN");
      // Inserted before the node is moved, so the SPAN lands at the node's original position.
      parent.insertBefore(result, node);
      result.addChildElement(node);
    }
    return result;
  }

  public String toString()
  { return StringUtil.strcat("Wrapper ", name); //$NON-NLS-1$
  }

  protected String getRelativeText()
  { return "Wrapper";
  }
}
