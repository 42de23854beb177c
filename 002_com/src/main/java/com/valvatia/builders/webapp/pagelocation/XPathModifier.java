package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A search modifier which locates the element matching an xpath expression.
 *  
 */
public class XPathModifier extends AbstractSearchModifier
{
  private String xpath;

  /**
   * Create a modifier which locates the element in the branch matching the
   * given xpath.
   *  
   */
  public XPathModifier(String xpath, PageLocationModifier elseModifier)
  { super(elseModifier);
    this.xpath = xpath;
  }

  /**
   * Returns null rather than an empty collection when the xpath matches nothing. Otherwise the
   * list holds exactly the one element found.
   */
  public Collection<IXml> simpleFindElements(IXml root)
  { IXml location = root.findElement(xpath);
    if (location == null) return null;
    Collection<IXml> list = new ArrayList<IXml>();
    list.add(location);
    return list;
  }

  public String toString()
  { return StringUtil.strcat("XPath ", xpath, elseClauseString()); //$NON-NLS-1$
  }

}
