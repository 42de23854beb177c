/*
 * Runs a page or action as an inserted page, optionally with a request-scoped URL mapper swapped
 * in so that action URLs route through the "_pageDispatcher" dispatcher. createMapper installs an
 * InnerActionURLMapper under the request attribute "valvatia.URLMapper" and returns the previous
 * mapper, which restoreMapper must later put back. insert marks the request as inside an inserted
 * page, processes the page, then undoes the marker and mapper. dispatch reads inner and outer
 * model and action items from the parsed request URL, runs the inner action in "silent" rendering
 * mode, then renders the outer model's action or a current page.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.PageOutputManager;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.util.InnerActionURLMapper;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.URLMappingUtils;
import com.valvatia.webapp.util.WebAppModelURL;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Handles inserted pages.
 */
public class InsertedPage {

  public static final String MAPPER_CLASS = "com.valvatia.webapp.util.InnerActionURLMapper";

  /**
   * isContained only tests this attribute for non-null, so any pushed value counts as contained.
   */
  public static final String INSIDE_INSERTED_PAGE_KEY = "valvatia.builders.webapp.methods.InsertedPage.INSIDE_INSERTED_PAGE_KEY";

  public static void insert(WebAppAccess webAppAccess, String page, boolean contain) {
    insert(webAppAccess, page, contain, false);
  }

  public static void insert(WebAppAccess webAppAccess, String page, boolean contain, boolean pagePreserving) {
    insert(webAppAccess, page, contain, pagePreserving, null);
  }

  public static void insert(WebAppAccess webAppAccess, String page, boolean contain, boolean pagePreserving, JspWriter out) {
    String disp = "_pageDispatcher";
    Object origMapper = null;
    // The mapper is swapped only when contain is true; otherwise origMapper stays null and the
    // restore in finally is skipped.
    if (contain) {
      origMapper = createMapper(webAppAccess, disp, pagePreserving);
    }

    HttpServletRequest req = webAppAccess.getHttpServletRequest();
    // push onto an attribute stack to make this call
    // re-entrant, even within inserted pages
    AttributeStack.push(req, INSIDE_INSERTED_PAGE_KEY, "true");
    // Pending output is flushed before the current output is switched to out, which is null when
    // reached through the shorter overloads.
    PageOutputManager.flush(out);
    PageOutputManager.setCurrentOutput(req, out);

    try {
      webAppAccess.processAction(page);
    }
    finally {
      // Running in finally keeps the marker stack balanced and the outer mapper restored even when
      // processAction throws.
      AttributeStack.pop(req, INSIDE_INSERTED_PAGE_KEY);

      if (contain) {
        restoreMapper(webAppAccess, origMapper);
      }
    }
  }

  public static String getContainedActionURL(WebAppAccess webAppAccess, String action) {
    return getContainedActionURL(webAppAccess, action, null);
  }

  public static String getContainedActionURL(WebAppAccess webAppAccess, String action, String[] args) {
    String disp = "_pageDispatcher";
    Object origMapper = createMapper(webAppAccess, disp);

    // The URL is built while the inner mapper is installed, so it routes through the dispatcher;
    // the previous mapper is restored right after.
    String url = getActionURL(webAppAccess, action, args);

    restoreMapper(webAppAccess, origMapper);

    return url;
  }

  public static String getActionURL(WebAppAccess webAppAccess, String action) {
    return getActionURL(webAppAccess, action, null);
  }

  public static String getActionURL(WebAppAccess webAppAccess, String action, String[] args) {
    URLMapper mapper = webAppAccess.getURLMapper();
    String url = mapper.getURL(webAppAccess.getModelName(), action);

    if (args != null) {
      int i = 0;
      // args holds name/value pairs; the bound length - 1 drops a trailing unpaired name, e.g.
      // {"a","1","b"} adds only a=1.
      while (i < args.length - 1) {
        String name = args[i++];
        String value = args[i++];
        url = mapper.addQueryParameter(url, name, value);
      }
    }

    return url;
  }

  public static boolean isContained(WebAppAccess webAppAccess) {
    return ((null != webAppAccess.getHttpServletRequest().getAttribute(INSIDE_INSERTED_PAGE_KEY)));
  }

  public static void dispatch(WebAppAccess webAppAccess) {
    HttpServletRequest req = webAppAccess.getHttpServletRequest();
    WebAppAccessImpl waaImpl = (WebAppAccessImpl) webAppAccess;

    URLMapper mapper = URLMappingUtils.getURLMapper(req);
    WebAppModelURL wamu = mapper.parseURLRequest(req);

    Map items = wamu.getItems();
    String model = (String) items.get("InnerModel");
    String action = (String) items.get("InnerAction");
    String outerModel = (String) items.get("OuterModel");
    String outerAction = (String) items.get("OuterAction");

    // The outer model instance is placed on the request before the inner action runs.
    if (outerModel != null) {
      WebAppAccess other = webAppAccess.getModelInstance(outerModel, null, true);
      req.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.OUTER_MODEL_KEY", other);
    }

    if (action != null && model != null) {
      String mode = waaImpl.getRenderingMode();
      // The previous rendering mode is restored in finally, even if the inner action throws.
      waaImpl.setRenderingMode("silent");
      try {
        WebAppAccess other = webAppAccess.getModelInstance(model, null, true);
        other.processAction(action);
      }
      finally {
        waaImpl.setRenderingMode(mode);
      }
    }

    if (outerModel != null) {
      WebAppAccess other = webAppAccess.getModelInstance(outerModel, null, true);
      // Without an OuterAction item, the outer model's current page is rendered instead.
      if (outerAction == null) {
        outerAction = ((WebAppAccessImpl) other).getCurrentPage();
      }
      other.processAction(outerAction);
    }
    else {
      webAppAccess.processAction(waaImpl.getCurrentPage());
    }
  }

  public static Object createMapper(WebAppAccess webAppAccess, String disp) {
    return createMapper(webAppAccess, disp, false);
  }

  public static Object createMapper(WebAppAccess webAppAccess, String disp, boolean pagePreserving) {
    HttpServletRequest req = webAppAccess.getHttpServletRequest();

    WebAppAccess outerWebAppAccess = ((WebAppAccessImpl) webAppAccess).getOuterModel();

    URLMapper origMapper = URLMappingUtils.getURLMapper(req);
    String page = null;
    // A page is passed to the mapper only when preservation is requested and an outer model
    // exists; otherwise it is null.
    if (pagePreserving && outerWebAppAccess != null)
      page = outerWebAppAccess.getCurrentPage();
    InnerActionURLMapper mapper = new InnerActionURLMapper(webAppAccess, disp, outerWebAppAccess, page);
    mapper.setRequest(req);
    mapper.setPreviousURLMapper(origMapper);
    req.setAttribute("valvatia.URLMapper", mapper);
    return origMapper;
  }

  public static void restoreMapper(WebAppAccess webAppAccess, Object orig) {
    HttpServletRequest req = webAppAccess.getHttpServletRequest();
    req.setAttribute("valvatia.URLMapper", orig);
  }
}
