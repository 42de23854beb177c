package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

/**
 *   A Criteria represents a test that can be done on a page
 *   to decide whether it is to be selected.
 */ 
 
public abstract class Criteria {

  /**
   * Returns true when the page is to be selected.
   */
  public abstract boolean test (Page page);

  /**
   * Inherits PageLocation's names and token codes unchanged.
   */
  public interface Names extends PageLocation.Names {

  }

  public interface Tokens extends PageLocation.Tokens {

  }
}
