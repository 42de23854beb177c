package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

/**
 * PageLocationModifier which is a no-op, but will report a GenericContentLocation
 * as being renamed.
 *  
 */
public class RenameModifier extends AbstractInsertionModifier
{
  /**
   * @param name
   *          String to be inserted into the GenericContentLocation
   *  
   */
  public RenameModifier(String name)
  { super(name);
  }

  /**
   * Returns the node unchanged, so the location is reported under the new name while the page XML
   * is left as it is.
   */
  protected IXml insertElement(IXml node)
  { return node;
  }

  public String toString()
  { return StringUtil.strcat("Rename", " ", name); //$NON-NLS-1$ //$NON-NLS-2$
  }

  protected String getRelativeText()
  { return "Renamed";
  }
}
