/*
 * Builds and searches SWT trees whose items are named by delimited path strings, for the
 * designer's chooser dialogs. Each path string is split into segments, and each segment is found
 * or created under the one before it, so paths with a shared prefix share nodes. Once a batch is
 * added, setImages marks childless items as leaves and all others as folders. markSelection walks
 * a reference string back down the tree to select its item, using wildcard segments, see-through
 * "types" and "elements" nodes and a retry that splits dotted segments. The two static images are
 * shared with the widgets that pass them to createTreeItem.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;

public class TreeHelper {

  /**
   * Size used when loading the leaf image: 18 wide by 20 high.
   */
  public final static Point DEFAULT_IMAGE_SIZE = new Point(18, 20);
  public static Image FOLDER_IMG;
  public static Image LEAF_NODE_IMG;

  static {
    // If loading fails, the image fields stay null; createTreeItem and setImages check for null
    // and then set no image.
    try {
      FOLDER_IMG = ImageUtil.getSharedImage(ISharedImages.IMG_OBJ_FOLDER);
      LEAF_NODE_IMG = ImageUtil.getSizedImage("nodeleaf.gif", DEFAULT_IMAGE_SIZE);
    } catch (Exception e) {

    }
  }

  /**
   * Returns the existing top-level item whose text equals text instead of adding a duplicate, so
   * two calls with "a" give one node; the image is applied only to a newly created item.
   */
  public static TreeItem createTreeItem(Tree parent, String text, Image image) {
    TreeItem item = findItem(parent.getItems(), text);
    if (item != null)
      return item;
    item = new TreeItem(parent, SWT.NONE);
    if (text != null)
      item.setText(text);
    if (image != null)
      item.setImage(image);
    return item;
  }

  /**
   * Same find-or-create rule as the Tree overload, applied to the children of one item.
   */
  public static TreeItem createTreeItem(TreeItem parent, String text, Image image) {
    TreeItem item = findItem(parent.getItems(), text);
    if (item != null)
      return item;
    item = new TreeItem(parent, SWT.NONE);
    if (text != null)
      item.setText(text);
    if (image != null)
      item.setImage(image);
    return item;
  }

  /**
   * Linear scan with an exact, case-sensitive comparison; returns the first match or null, and a
   * null items array counts as empty.
   */
  private static TreeItem findItem(TreeItem[] items, String text) {
    for (int i = 0; items != null && i < items.length; i++) {
      if (text.equals(items[i].getText())) {
        return items[i];
      }
    }
    return null;
  }

  /**
   * Each entry is the toString() of an element. Entries containing "/" are added first and flat
   * entries afterwards, so for ["x", "a/b"] the folder "a" is created before "x"; a flat entry
   * equal to an existing folder name reuses that node.
   */
  public static void addItemsToTree(Tree parent, Collection items) {
    List nonNestedRefs = new Vector();
    for (Iterator i = items.iterator(); i.hasNext();) {
      String item = i.next().toString();
      if (item.indexOf("/") < 0) {
        nonNestedRefs.add(item);
        continue;
      }
      addItemToTree(parent, item);
    }
    if (!nonNestedRefs.isEmpty())
      for (Iterator i = nonNestedRefs.iterator(); i.hasNext();) {
        addItemToTree(parent, i.next().toString());
      }
    // Images are set only after every entry is added, because leaf or folder depends on the final
    // child count.
    setImages(parent);
  }

  /**
   * Same two-pass order as addItemsToTree, but rooted under an existing item.
   */
  public static void addItemsToTreeItem(TreeItem parent, Collection items) {
    List nonNestedRefs = new Vector();
    for (Iterator i = items.iterator(); i.hasNext();) {
      String item = i.next().toString();
      if (item.indexOf("/") < 0) {
        nonNestedRefs.add(item);
        continue;
      }
      addItemToTreeItem(parent, item);
    }
    if (!nonNestedRefs.isEmpty())
      for (Iterator i = nonNestedRefs.iterator(); i.hasNext();) {
        addItemToTreeItem(parent, i.next().toString());
      }
    setImages(parent);
  }

  public static void addItemToTree(Tree parent, String item) {
    addItemToTree(parent, item, "/");
  }

  /**
   * StringTokenizer skips empty tokens, so leading, trailing and doubled delimiters are ignored:
   * "/a//b/" creates a, then b under it. Any single character of delimiter splits, not the whole
   * string, and an item with no tokens adds nothing.
   */
  public static void addItemToTree(Tree parent, String item, String delimiter) {
    StringTokenizer tokenizer = new StringTokenizer(item, delimiter);
    TreeItem currentItem = null;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      if (currentItem == null) {
        currentItem = createTreeItem(parent, token, null);
      } else {
        currentItem = createTreeItem(currentItem, token, null);
      }
    }
  }

  public static void addItemToTreeItem(TreeItem parent, String item) {
    addItemToTreeItem(parent, item, "/");
  }

  /**
   * Walks down from parent rather than from the tree root; the first token becomes a child of
   * parent.
   */
  public static void addItemToTreeItem(TreeItem parent, String item, String delimiter) {
    if (parent == null)
      return;
    StringTokenizer tokenizer = new StringTokenizer(item, delimiter);
    TreeItem currentItem = parent;
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      currentItem = createTreeItem(currentItem, token, null);
    }
  }

  public static void setImages(Tree tree) {
    TreeItem[] items = tree.getItems();
    setImages(items);
  }

  public static void setImages(TreeItem parent) {
    TreeItem[] items = parent.getItems();
    setImages(items);
  }

  /**
   * Depth-first: a childless item gets the leaf image, and any other item gets the folder image
   * before its children are processed in turn.
   */
  private static void setImages(TreeItem[] items) {
    for (int i = 0; i < items.length; i++) {
      if (items[i].getItemCount() == 0) {
        if (LEAF_NODE_IMG != null) {
          items[i].setImage(LEAF_NODE_IMG);
        }
      } else {
        if (FOLDER_IMG != null) {
          items[i].setImage(FOLDER_IMG);
        }
        TreeItem[] subItems = items[i].getItems();
        setImages(subItems);
      }
    }
  }

  // This method returns the Web App variable format of a slash separated path.
  // The leading slash is kept and later slashes become dots. For example
  // "/application/variables/paymentInformation" is returned as
  // "/application.variables.paymentInformation".
  public static String formatReferencePath(String path) {
    if (path == null)
      return null;
    StringBuffer ref = new StringBuffer(path.length());
    boolean firstSlash = true;
    // Only the first slash is kept, wherever it appears: "a/b/c" becomes "a/b.c", and "/x/y$z/w"
    // becomes "/x.y$z/w" because everything from the "$" on is copied as is.
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == '/') {
        if (firstSlash) {
          ref.append(c);
          firstSlash = false;
        } else {
          ref.append('.');
        }
      } else if (c == '$' || c == '(') { // appears to be a data service value,
                                          // so copy the rest unchanged.
        ref.append(path.substring(i));
        break;
      } else {
        ref.append(c);
      }
    }
    return ref.toString();
  }

  /**
   * Selects the tree item named by ref, a slash path that may be wrapped as "${...}" and may be
   * followed by an argument list. With skipCategoryMatch the first path segment may sit under any
   * top-level item. Null, empty or segment-less references select nothing.
   */
  public static void markSelection(Tree tree, String ref, boolean skipCategoryMatch) {
    if (tree == null || ref == null || ref.length() == 0)
      return;

    // Drops the "${" and the last character, so "${/a/b}" becomes "/a/b".
    if (ref.startsWith("${")) {
      ref = ref.substring(2, ref.length() - 1);
    }

    // Cuts at the first "(" unless it is the first character: "x/call(1)" becomes "x/call".
    if (ref.indexOf('(') > 0) {
      ref = ref.substring(0, ref.indexOf('('));
    }

    // Data service references always require the top-level category to match.
    if (DataServiceUtils.isDataService(ref))
      skipCategoryMatch = false;

    TreeItem[] items = tree.getItems();
    String[] path = StringUtil.tokenize(ref, "/", false);
    if (path.length == 0)
      return;
    // An empty first segment matches any top-level item in treeNodeMatches, so ["v"] becomes ["",
    // "v"] and "v" is looked for one level down.
    if (skipCategoryMatch) {
      String[] enhancedPath = new String[path.length + 1];
      enhancedPath[0] = "";
      System.arraycopy(path, 0, enhancedPath, 1, path.length);
      path = enhancedPath;
    }
    // Under "Inputs" a wildcard is inserted for the second level: ["Inputs", "x"] becomes
    // ["Inputs", "", "x"].
    if (path[0].equals("Inputs") && path.length > 1) {
      String[] enhancedPath = new String[path.length + 1];
      enhancedPath[0] = path[0];
      enhancedPath[1] = "";
      System.arraycopy(path, 1, enhancedPath, 2, path.length - 1);
      path = enhancedPath;
    }
    markSelection(tree, items, path, 0);
  }

  /**
   * Returns true once an item is selected. items are matched against path[pathIx], and a match
   * with children descends with pathIx + 1 until the last segment, whose item is selected and
   * scrolled into view. A childless match before the last segment is passed over.
   */
  public static boolean markSelection(Tree tree, TreeItem[] items, String[] path, int pathIx) {

    if (items == null || items.length == 0 || path == null || path.length == 0)
      return false;
    String ref = path[pathIx];
    TreeItem item = null;
    for (int i = 0; i < items.length; i++) {
      item = items[i];
      String itemText = item.getText();

      // tree items named "types" or "elements" have no counterpart in the
      // path, so their children are searched at the same path index
      if (itemText.equals("types") || itemText.equals("elements")) {
        markSelection(tree, item.getItems(), path, pathIx);
      }
      if (treeNodeMatches(ref, itemText)) {
        if (item.getItemCount() != 0 && pathIx < path.length - 1) {
          if (markSelection(tree, item.getItems(), path, pathIx + 1))
            return true;
        } else if (pathIx >= path.length - 1) {
          tree.setSelection(new TreeItem[] {item});
          tree.showItem(item);
          return true;
        }
      }
    }
    // When nothing matched and the segment has a dot after its first character, the segment is
    // split at the dots, its first two tokens replace it and the same items are searched again:
    // ["vars.x", "y"] is retried as ["vars", "x", "y"].
    if (ref.indexOf(".") > 0) {
      String[] newPath = new String[path.length + 1];
      System.arraycopy(path, 0, newPath, 0, pathIx);
      StringTokenizer tokenizer = new StringTokenizer(ref, ".");
      newPath[pathIx] = tokenizer.nextToken();
      newPath[pathIx + 1] = tokenizer.nextToken();
      System.arraycopy(path, pathIx + 1, newPath, pathIx + 2, path.length - pathIx - 1);
      return markSelection(tree, items, newPath, pathIx);
    }
    return false;
  }

  /**
   * An empty ref is a wildcard; otherwise the texts must be equal or both begin with "Method".
   */
  private static boolean treeNodeMatches(String ref, String itemText) {
    if (ref == null || ref.length() == 0)
      return true;
    if (ref.equals(itemText))
      return true;
    // all entries starting with "Method" are treated as matching each other
    if (ref.startsWith("Method") && itemText.startsWith("Method"))
      return true;
    return false;
  }

  /**
   * Splits item at its first dot into a folder and a remainder, recursing while the remainder has
   * a dot after its first character: "a.b.c" gives folders a and b with leaf c. item must contain
   * a dot, or substring is given a negative index.
   */
  public static void addHierarchicalItem(TreeItem parent, String item) {
    String ljoName = item.substring(0, item.indexOf("."));
    String subItem = item.substring(item.indexOf(".") + 1);
    TreeItem ljoNode = createTreeItem(parent, ljoName, FOLDER_IMG);
    if (subItem.indexOf('.') > 0) {
      addHierarchicalItem(ljoNode, subItem);
    } else {
      createTreeItem(ljoNode, subItem, LEAF_NODE_IMG);
    }
  }

  public static boolean isLeaf(TreeItem item) {
    return item.getItemCount() == 0;
  }

  //returns the name of the tree item preceded by its parents
  public static String getItemPathText(TreeItem item) {
    // Recurses up through the parents, so a leaf "c" under "a/b" gives "a/b/c" and a top-level
    // item gives its own text.
    String pfx = "";
    TreeItem parent = item.getParentItem();
    if (parent != null)
      pfx = getItemPathText(parent) + "/";
    return pfx + item.getText();
  }

}
