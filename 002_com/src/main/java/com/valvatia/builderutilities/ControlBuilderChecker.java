package com.valvatia.builderutilities;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class binds together a builder call, the page and the node within the page to which that
 * builder call has added a checker. This is used to find builder calls that must be checked once
 * the page has been automated.
 * 
 *  
 */
public class ControlBuilderChecker {
  /**
   * Property key under which checkers for dangerous JavaScript are stored on a page.
   */
  public final static String KEY_DANGEROUS_JAVASCRIPT = "DangerousJavascript";
  private String builderCallID;
  private String builderCallName;
  private Page page;
  private IXml node;

  public String getBuilderCallID() {
    return this.builderCallID;
  }

  public String getBuilderCallName() {
    return this.builderCallName;
  }

  public IXml getNode() {
    return this.node;
  }

  public Page getPage() {
    return this.page;
  }

  /*
   * The constructor is used to preserve the link between a builder and a node on a page.
   */
  public ControlBuilderChecker(String builderCallID, String builderCallName, Page page, IXml node) {
    this.builderCallID = builderCallID;
    this.builderCallName = builderCallName;
    this.page = page;
    this.node = node;
  }

  /**
   * Checkers gather in a Collection stored as a page property under the key. It is created on the
   * first add. A null page or key is ignored.
   */
  public void addToPage(Page page, String key) {
    if (page == null) return;
    if (key == null) return;
    Collection coll = (Collection) page.getProperty(key);
    if (coll == null) {
      coll = new ArrayList();
      page.putProperty(key, coll);
    }
    coll.add(this);
  }

  /**
   * With no checkers stored this returns Collections.EMPTY_LIST, which is immutable, so callers
   * must not add to the result. The page must not be null.
   */
  public static Collection getPageCheckers(Page page, String key) {
    Collection coll = (Collection) page.getProperty(key);
    if (coll == null) coll = Collections.EMPTY_LIST;
    return coll;
  }

  /**
   * Makes one checker per location entry and stores each on that entry's own page, so one builder
   * call can land on several pages.
   */
  public static void putPageCheckers(String builderCallID, String builderCallName, PageLocation pageLocation, String key) {
    Iterator iter = pageLocation.getLocations().iterator();
    while (iter.hasNext()) {
      PageLocationEntry ple = (PageLocationEntry) iter.next();
      Page page = ple.getPage();
      IXml node = ple.getLocation();
      ControlBuilderChecker checker = new ControlBuilderChecker(builderCallID, builderCallName, page, node);
      checker.addToPage(page, key);
    }
  }

  public boolean isWithin(IXml otherNode) {
    return XmlUtil.isContainedWithin(this.node, otherNode);
  }

  /**
   * Same test as isWithin with the two nodes swapped.
   */
  public boolean wraps(IXml otherNode) {
    return XmlUtil.isContainedWithin(otherNode, this.node);
  }

}
