/*
 * Merges a source XML tree into a target XML tree according to a transform document that gives a
 * source path, a slash-separated target path and a detail section of node rules. merge selects the
 * source nodes, and for each one it builds the chain from that node up to its root. mergeInto then
 * walks that chain from the root down, using findOp and getAction to decide whether each level is
 * mapped or ignored, and creates or reuses a target element for it. handleChildren copies that
 * level's child elements and attributes by the rule's own child rules. The fields thingsAdded and
 * transformDetail are reset by each merge call and read by the private helpers, so merge must run
 * before any of them.
 */
package com.valvatia.xml.util;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Merger
{

  /**
   * The debug flag is read once when the object is built, so later changes to the log level do not
   * switch the debug logging in this instance.
   */
  private LogCategory logger = LogCategory.getInstance("com.valvatia.xml.util.transform.Merger"); //$NON-NLS-1$
  private boolean debug = logger.isDebugEnabled();
  /**
   * Maps each source node already turned into a target element during the current merge to that
   * element. Source nodes that share ancestors therefore reuse one target element instead of each
   * adding a copy.
   */
  private HashMap thingsAdded;

  public void setKeepChildrenOnCopy(boolean b)
  {
  }
  private boolean createNew = false;
  public void setCreateNew(boolean b)
  {
    createNew = b;
  }
  private boolean emptyTargetVar = false;
  public void setEmptyTargetVar(boolean b)
  {
    emptyTargetVar = b;
  }
  private WebAppAccess webAppAccess = null;
  public void setWebAppAccess(WebAppAccess webAppAccess)
  {
    this.webAppAccess = webAppAccess;
  }

  public IXml merge(IXml target, IXml source, IXml transform)
  {
    if (debug)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Merger: to " + target); //$NON-NLS-1$
      sb.append("\nMerger: from " + source); //$NON-NLS-1$
      sb.append("\nMerger: transform:" + transform); //$NON-NLS-1$

      logger.debug(sb.toString());
    }

    thingsAdded = new HashMap();

    // Without createNew, the caller's target tree is changed in place and returned.
    IXml result = createNew ? target.cloneElement() : target;
    if (emptyTargetVar) result.removeChildren();

    // Stored in a field because mergeInto, findOp and the child handlers all look up node rules in
    // this detail element.
    transformDetail = transform.findElement("detail"); //$NON-NLS-1$

    String xpath = transform.getText("source"); //$NON-NLS-1$
    if (debug)
      logger.debug("source data=" + source + " source path=" + xpath); //$NON-NLS-1$ //$NON-NLS-2$

    Iterator iter;

    // get list of source nodes to map/ignore
    List slst = XmlUtil.findElements(source, xpath);

    // test for the single node case
    if (slst.size() == 0)
    {
      // Fallback when the path finds nothing, for example when the source is itself the selected
      // node: with the path "/Order" and a source root named Order, the list holds just the
      // source.
      String name = xpath.startsWith("/") ? xpath.substring(1) : xpath; //$NON-NLS-1$
      if (name.equals(source.getLocalName())) slst.add(source);
    }
    if (debug)
      logger.debug("list of source nodes:" + slst); //$NON-NLS-1$

    iter = slst.iterator();
    while (iter.hasNext())
    {
      IXml current = (IXml) iter.next();

      // save the list of ancestors of this node
      Vector v = new Vector();
      v.add(current);
      // The vector runs from the selected node at index 0 up to the root at the last index, and
      // mergeInto reads it backwards.
      for (IXml parent = current.getParentElement(); parent != null; parent = parent.getParentElement())
        v.add(parent);

      mergeInto(result, v, transform); // start with top level node as target
    }

    if (debug)
      logger.debug("Merger: RESULT:" + result); //$NON-NLS-1$
    return result;
  }

  // from root to deepest
  private void mergeInto(IXml target, Vector sourceLine, IXml transform)
  {

    // For example, the target text "orders/order/item" gives three names, where index 0 is the top
    // target element and each later name is a child of the one before it.
    String[] targetNodeNames = StringUtil.tokenize(transform.getText("target"), "/", false); //$NON-NLS-1$ //$NON-NLS-2$

    int i = sourceLine.size() - 1;
    for (; i >= 0; i--)
    {
      IXml sourceNode = (IXml) sourceLine.get(i);
      String sourceNodeName = sourceNode.getLocalName();

      // findOp throws if any level of the chain, including the root, has no node rule, so the
      // detail must name every ancestor.
      IXml thisOp = findOp(sourceNodeName);

      int action = getAction(thisOp);

      if (action == Operations.MATCH)
      {

        // This is the same lookup findOp just did, so it returns the rule element already held in
        // thisOp.
        IXml match = transformDetail.findElement("node[@name=" + sourceNodeName + "]"); //$NON-NLS-1$ //$NON-NLS-2$

        String destNodeName = match.getAttribute("dest"); //$NON-NLS-1$

        String currentTargetNodeName = target.getLocalName();
        int j = getTargetNodePosition(destNodeName, targetNodeNames);
        // A dest equal to the first target name maps this source level onto the current target
        // itself, so no element is created and only its children and attributes are merged into
        // target.
        if (j == 0)
        {
          handleChildren(sourceNode, target, thisOp); // TBD - hack
          continue;
        }
        String desiredParentNodeName = targetNodeNames[j - 1];
        IXml newTarget = target;
        // Only when the current target is not already the parent that dest needs does the code
        // build or find the missing path down to that parent.
        if (!currentTargetNodeName.equals(desiredParentNodeName))
        {
          // create the desired parent node
          newTarget = createPathToParent(target, desiredParentNodeName, targetNodeNames);
        }

        // check to see the sourceNode has a child that we already transformed
        // into the parent - if so, cool - just update the parent as needed

        IXml dup = checkPreviouslyAddedParents(newTarget, destNodeName, sourceNode);
        if (dup == null)
        {

          // Boolean's string constructor gives true only for "true" in any case, so a missing
          // attribute means false.
          boolean matchEmptyText = new Boolean(match.getAttribute("matchEmpty")).booleanValue(); //$NON-NLS-1$
          String matchType = match.getAttribute("matchType"); //$NON-NLS-1$

          if ("customMethod".equals(matchType)) //$NON-NLS-1$
          {
            String customMethod = match.getAttribute("customMethod"); //$NON-NLS-1$
            dup = getExistingChildElementTextCustom(newTarget, destNodeName, sourceNode, customMethod);
          }
          else if ("parentGetChildText".equals(matchType)) //$NON-NLS-1$
          {
            String sourceNodeToMatch = match.getAttribute("sourceElementToMatch"); //$NON-NLS-1$
            String targetNodeToMatch = match.getAttribute("targetElementToMatch"); //$NON-NLS-1$
            dup = getExistingChildElementTextMatch(newTarget, destNodeName, sourceNode, matchEmptyText, sourceNodeToMatch,
                targetNodeToMatch);
          }
          else
          {
            dup = getExistingChildElementText(newTarget, destNodeName, sourceNode, matchEmptyText);
          }
        }

        if (dup != null)
        {
          if (debug)
            logger.debug("hit dup " + dup.getName() + "(" + dup.getText() + ") on parent " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
              + getFullPath(newTarget) + " sourceNode=" + getFullPath(sourceNode) + " (using it)"); //$NON-NLS-1$ 
          // The reused element becomes the target, so deeper levels of the chain attach under it
          // rather than under the parent.
          target = dup;
          handleChildren(sourceNode, target, thisOp);
          continue;
        }

        // The copy keeps the source node's attributes, which are removed below only when
        // removeAttributes is "true". Its children are cut down to the keep list before it is
        // added.
        IXml t = sourceNode.cloneElement();
        // remove the children that are not listed as kept
        removeSelectedChildren(t, thisOp);
        boolean removeAttributes = new Boolean(match.getAttribute("removeAttributes")).booleanValue(); //$NON-NLS-1$
        if (removeAttributes) removeAttributes(t);

        t.setText(sourceNode.getText());
        newTarget.addChildElement(t);

        if (debug)
          logger.debug("added " + t.getName() + "(" + t.getText() + ") to " + getFullPath(newTarget) + " as " + destNodeName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        // The rename happens after the add, so the debug line above still shows the source name.
        t.setName(destNodeName);
        target = t;
        // Recording the pair lets later chains through the same ancestor find this element in
        // checkPreviouslyAddedParents.
        thingsAdded.put(sourceNode, t);

        // add the options and recurse
        handleChildren(sourceNode, target, thisOp);

      }
      else
      {
        // An ignored level leaves target unchanged, so the next level down attaches where this one
        // would have.
        if (action == Operations.IGNORE && debug) logger.debug("ignoring - " + sourceNodeName); //$NON-NLS-1$
      }
    }
  }

  private IXml checkPreviouslyAddedParents(IXml target, String destNodeName, IXml sourceNode)
  {
    // Only the source node is used as the key; target and destNodeName take no part in the lookup.
    return (IXml) thingsAdded.get(sourceNode);
  }
  
  /**
   * This is the 'handle children of this NODE operations'
   * 
   * @param source
   * @param target
   */
  private void handleChildren(IXml source, IXml target, IXml transDetail)
  {
    // foreach child in thisOp
    // find the Node for its name

    HashMap transDetails = new HashMap();
    // Groups the rule's children by their name attribute, so one source child or "@attribute" can
    // have several rules, each applied in turn.
    Iterator iter = transDetail.getChildren().iterator();
    while (iter.hasNext())
    {
      IXml transDetailChild = (IXml) iter.next();
      String name = transDetailChild.getAttribute("name"); //$NON-NLS-1$
      Vector v = (Vector) transDetails.get(name);
      if (v == null)
      {
        v = new Vector();
        transDetails.put(name, v);
      }
      v.add(transDetailChild);
    }

    // get the source child and compare to the list of ops
    iter = source.getChildren().iterator();

    // 1. handle the child elements
    handleChildElements(target, transDetails, iter);

    // 2. handle the attributes
    handleChildAttributes(target, transDetails, source.getAttributes());

  }

  private void handleChildElements(IXml target, HashMap transDetails, Iterator sourceChildren)
  {
    while (sourceChildren.hasNext())
    {
      IXml child = (IXml) sourceChildren.next();
      Vector v = (Vector) transDetails.get(child.getLocalName());
      if (v == null) continue;

      Iterator iter2 = v.iterator();
      while (iter2.hasNext())
      {
        IXml thisOp = (IXml) iter2.next();
        int action = getAction(thisOp);
        if (action == Operations.MATCH)
        {

          boolean mergeDups = new Boolean(thisOp.getAttribute("mergeDups")).booleanValue(); //$NON-NLS-1$

          IXml t = null;
          String destNodeName = thisOp.getAttribute("dest"); //$NON-NLS-1$
          // A dest starting with "@" writes the child's text into an attribute on target instead
          // of adding an element.
          if (destNodeName.startsWith("@")) //$NON-NLS-1$
          {
            // add this as an attribute not a node
            String destAttribute = destNodeName.substring(1);
            // With mergeDups, a value equal to the existing attribute is skipped and t stays null.
            if (mergeDups && target.getAttribute(destAttribute).equals(child.getText()))
            {
              if (debug)
                logger.debug("handleChildElements: skipped duplicate attribute:" + destAttribute); //$NON-NLS-1$
            }
            else
            {
              target.setAttribute(destAttribute, child.getText());
              t = target;
              if (debug)
                logger.debug("handleChildElements: added child attribute:" + destAttribute + ":" + target); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
          }
          else
          {
            String s = target.getText(destNodeName);
            // With mergeDups, a child is skipped when target already reports the same text for
            // dest.
            if (mergeDups && s != null && s.equals(child.getText()))
            {
              if (debug)
                logger.debug("handleChildElements: skipped duplicate child:" + destNodeName); //$NON-NLS-1$
            }
            else
            {
              t = child.cloneElement();
              t.setText(child.getText());

              target.addChildElement(t);
              if (debug)
                logger.debug("added " + t.getName() + "(" + t.getText() + ") to " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                  + getFullPath(target) + " as " + destNodeName); //$NON-NLS-1$
              t.setName(destNodeName);
            }
          }

          // check for a custom copy method
          String copymethod = thisOp.getAttribute("customCopyMethod"); //$NON-NLS-1$
          // The custom copy method runs only when something was written (t non-null) and a
          // WebAppAccess is set. It gets the source child and the new element, or target itself
          // for attribute output.
          if (copymethod != null && !copymethod.equals("") && webAppAccess != null && t != null) //$NON-NLS-1$
          {
            webAppAccess.callMethod(copymethod, child, t);
          }

        }
      }
    }
  }

  private void removeAttributes(IXml x)
  {
    Map m = x.getAttributes();
    if (m == null) return;

    Iterator iter = m.keySet().iterator();
    while (iter.hasNext())
    {
      x.removeAttribute((String) iter.next());
    }
  }

  private void handleChildAttributes(IXml target, HashMap transDetails, Map attributes)
  {
    // A source node without attributes gives no map, and then nothing is done.
    if (attributes == null) return;

    Iterator iter = attributes.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();

      // Attribute rules are stored under the attribute name with a leading "@", which keeps them
      // apart from element rules of the same name.
      Vector v = (Vector) transDetails.get("@" + key); //$NON-NLS-1$
      if (v == null) continue;

      Iterator iter2 = v.iterator();
      while (iter2.hasNext())
      {
        IXml thisOp = (IXml) iter2.next();
        int action = getAction(thisOp);
        if (action == Operations.MATCH)
        {
          String destNodeName = thisOp.getAttribute("dest"); //$NON-NLS-1$
          if (destNodeName.startsWith("@")) //$NON-NLS-1$
          {
            // add this as an attribute not a node
            target.setAttribute(destNodeName.substring(1), (String) attributes.get(key));
            if (debug)
              logger.debug("added child attribute:" + target); //$NON-NLS-1$
          }
          else
          {
            // convert the attribute to a child element named by dest
            target.addChildWithText(destNodeName, (String) attributes.get(key));
            if (debug)
              logger.debug("added child element from attribute:" + target); //$NON-NLS-1$
          }
        }
      }
    }
  }

  // look at the children of parent, and if this node is already there, use it
  // note - we could match the name, but this lets us match based on the name
  // of the destination and the text for that node (not
  // necessarily the source node)
  private IXml getExistingChildElementText(IXml parent, String nodeName, IXml sourceNode, boolean matchEmptyText)
  {
    // TBD - make equals case insensitive
    Iterator iter = parent.getChildren(nodeName).iterator();
    String newtext = sourceNode.getText();
    while (iter.hasNext())
    {
      IXml x = (IXml) iter.next();
      String s = x.getText();
      // A candidate with non-empty text matches on equal text. An empty candidate matches only
      // when matchEmptyText is set and the source text is empty too. For example, two empty texts
      // with matchEmpty unset give no match, so a new element is added.
      if (!s.equals("")) //$NON-NLS-1$
      {
        if (s.equals(newtext)) return x;
      }
      else
      {
        if (matchEmptyText)
        {
          if (s.equals("") && s.equals(newtext)) return x; //$NON-NLS-1$
        }
      }
    }

    return null;
  }

  private IXml getExistingChildElementTextCustom(IXml parent, String nodeName, IXml sourceNode, String customMethod)
  {

    Iterator iter = parent.getChildren(nodeName).iterator();
    while (iter.hasNext())
    {
      IXml x = (IXml) iter.next();
      // The first candidate for which the custom method returns TRUE is reused. This path needs
      // webAppAccess set and a Boolean result.
      Boolean ret = (Boolean) webAppAccess.callMethod(customMethod, sourceNode, x);
      if (ret.equals(Boolean.TRUE)) return x;
    }

    return null;
  }

  private IXml getExistingChildElementTextMatch(IXml parent, String nodeName, IXml sourceNode, boolean matchEmptyText,
      String sourceElement, String targetElement)
  {

    // Without both match paths, no existing child is reused.
    if (sourceElement == null || targetElement == null) return null;

    Iterator iter = parent.getChildren(nodeName).iterator();

    String sourceAttribute = null;
    String targetAttribute = null;

    // For example, "info/@id" splits into the element path "info" and the attribute "id". A path
    // that starts with "@" has the index 0, so it is taken as an element path.
    if (sourceElement.indexOf("@") > 0) //$NON-NLS-1$
    {
      sourceAttribute = sourceElement.substring(sourceElement.indexOf("@") + 1); //$NON-NLS-1$
      sourceElement = sourceElement.substring(0, sourceElement.lastIndexOf("/")); //$NON-NLS-1$
    }

    if (targetElement.indexOf("@") > 0) //$NON-NLS-1$
    {
      targetAttribute = targetElement.substring(targetElement.indexOf("@") + 1); //$NON-NLS-1$
      targetElement = targetElement.substring(0, targetElement.lastIndexOf("/")); //$NON-NLS-1$
    }

    String newtext = null;
    // The source value is the matched element's text or attribute, and each candidate below is
    // read the same way through targetElement.
    if (sourceAttribute == null)
      newtext = sourceNode.findElement(sourceElement).getText();
    else
      newtext = sourceNode.findElement(sourceElement).getAttribute(sourceAttribute);

    while (iter.hasNext())
    {
      IXml x = (IXml) iter.next();

      String s = ""; //$NON-NLS-1$
      if (targetAttribute == null)
        s = x.findElement(targetElement).getText();
      else
        s = x.findElement(targetElement).getAttribute(targetAttribute);

      if (!s.equals("")) //$NON-NLS-1$
      {
        if (s.equals(newtext)) return x;
      }
      else
      {
        if (matchEmptyText)
        {
          if (s.equals("") && s.equals(newtext)) return x; //$NON-NLS-1$
        }
      }
    }

    return null;
  }

  private IXml createPathToParent(IXml startingParentNode, String desiredParentNodeName, String[] nodeNames)
  {
    String current = startingParentNode.getName();
    int i = 0;
    for (; i < nodeNames.length; i++)
    {
      if (nodeNames[i].equals(current)) break;
    }
    // When the start node's name is not in the target path, building begins from the first target
    // name.
    if (i == nodeNames.length) i = 0; // does not match anything? then start from the
    // beginning

    for (int j = i; j < nodeNames.length; j++)
    {

      // Each name is found under the current node or added to it, and the walk moves down into it.
      // The walk begins at the start node's own position, so its first lookup is for that same
      // name beneath it.
      IXml exists = startingParentNode.findElement(nodeNames[j]);
      startingParentNode = exists == null ? startingParentNode.addChildElement(nodeNames[j]) : exists;

      // Stops once the desired parent is reached or created; later names are left for the
      // following levels to add.
      if (nodeNames[j].equals(desiredParentNodeName)) break;
    }
    return startingParentNode;
  }

  /*
   * get the position of this node in the path
   */
  private int getTargetNodePosition(String name, String[] nodeNames)
  {
    for (int i = 0; i < nodeNames.length; i++)
    {
      // The index is used by mergeInto, where 0 means the top target element and any other value
      // means the parent is at the index before it.
      if (nodeNames[i].equals(name)) { return i; }
    }
    // should never get here
    throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.40"), name)); //$NON-NLS-1$
  }

  private IXml transformDetail;

  private interface Operations
  {
    int MATCH = 1;
    int IGNORE = 2;
  }

  private IXml findOp(String srcNodeName)
  {
    // The rule is chosen by a node element whose name attribute equals the source element's local
    // name.
    IXml x = transformDetail.findElement("node[@name=" + srcNodeName + "]"); //$NON-NLS-1$ //$NON-NLS-2$
    if (x != null) return x;
    throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.44"), srcNodeName)); //$NON-NLS-1$
  }

  private int getAction(IXml thisOp)
  {
    String s = thisOp.getAttribute("action"); //$NON-NLS-1$
    // A missing, empty or "map" action maps the node, "ignore" skips it, and any other value
    // throws.
    if (s == null || s.equals("") || s.equals("map")) return Operations.MATCH; //$NON-NLS-1$ //$NON-NLS-2$
    if (s.equals("ignore")) //$NON-NLS-1$
      return Operations.IGNORE;

    throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Merger.53"), thisOp)); //$NON-NLS-1$
  }

  private void removeSelectedChildren(IXml t, IXml thisOp)
  {
    IXml child;
    child = thisOp.findElement("keep"); //$NON-NLS-1$
    // With no keep element, every child of the copy is removed, leaving only its attributes and
    // the text set later.
    if (child == null)
    {
      t.removeChildren();
      return;
    }
    String keepers = child.getText();

    Iterator iter = t.getChildren().iterator();
    while (iter.hasNext())
    {
      child = (IXml) iter.next();
      // A child survives only if its name followed by a comma appears in the keep text. For
      // example, "a,b," keeps a and b, while "a,b" drops b.
      if (keepers.indexOf(child.getName() + ",") == -1) //$NON-NLS-1$
      {
        t.removeChildElement(child);
      }
    }
  }

  private String getFullPath(IXml node)
  {
    IXml x = node;
    // Builds a debug path such as "orders()/order(42)/item(x)", with each ancestor's name and text
    // before the node.
    String path = StringUtil.strcat(node.getName(), "(", node.getText(), ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    for (x = x.getParentElement(); x != null; x = x.getParentElement())
    {
      path = StringUtil.strcat(x.getName(), "(", x.getText(), ")/", path); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    return path;
  }
}
