package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

/**
 * A Criteria object representing a boolean value can be used to select all or
 * no pages.
 *  
 */
public class SimpleCriteria extends Criteria
{
  private boolean value;

  /**
   * Construct a SimpleCriteria from a boolean value.
   *  
   */
  public SimpleCriteria(boolean value)
  { this.value = value;
  }

  /**
   * Construct a SimpleCriteria from a parser token. Token 27 selects all
   * pages; any other token selects none.
   *  
   */
  public SimpleCriteria(int token)
  { value = (token == 27);
  }

  /**
   * The page is ignored and every page gets the same answer. True selects all pages and false
   * selects none.
   */
  public boolean test(Page page)
  { return value;
  }

  public String toString()
  { return value? "true" : "false";  //$NON-NLS-1$//$NON-NLS-2$
  }
}
