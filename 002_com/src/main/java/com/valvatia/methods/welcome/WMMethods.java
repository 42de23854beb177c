/*
 * Builds the welcome console page by reading image entries from the ConsoleImages variable, sizing
 * a window from them, and writing a resize script, an initPage() script and an HTML form of image
 * links into page variables before WelcomePage is processed. main runs a fixed sequence of steps
 * over shared instance fields: size totals, the list of image nodes, and the parallel lists of
 * function names and bodies. clearAllValues resets those fields first, so nothing left from an
 * earlier call is carried into the new totals. The two public helpers compute the next free image
 * index and append a validated image node to ConsoleImages.
 */
package com.valvatia.methods.welcome;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.UserInfo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Prepares the welcome console page for a request: reads the console image
 * data, builds the page form and the page's Javascript functions.
 */
public class WMMethods
{

  /**
   * Sum of all image heights, accumulated by getImageData; used as the window height in vertical
   * layout.
   */
  private int maxWindowHeight = 0;
  /**
   * Sum of all image widths; used as the window width in horizontal layout.
   */
  private int maxWindowWidth = 0;
  private int maxImageHeight = 0;
  private int maxImageWidth = 0;
  /**
   * Final window size: set from the totals in getImageData, then increased by the browser padding
   * in createResizeScript.
   */
  private int windowHeight = 0;
  private int windowWidth = 0;
  private Vector imageNodes = new Vector();
  /**
   * Calls that initPage() makes, each stored as written and followed by ';'. funcStrings is filled
   * in parallel, but it can hold an extra empty entry from createResizeScript.
   */
  private Vector funcNames = new Vector();
  private Vector funcStrings = new Vector();
  private boolean isVerticalDisplay = true;
  String browserName = "";
  String browserVersion = "";
  String baseURL = "";
  private int browserHeightAdjustment = 0;
  private int browserWidthAdjustment = 0;
  /**
   * Browser code set by adjustWindowDimensionByBrowser: 0 for an unrecognised browser, 1 to 4 for
   * the recognised cases. It stays -1 until that method runs.
   */
  private int browser = -1;
  String contextPath = "";
  String servletPath = "";
  private UserInfo userInfo;
  /**
   * Order matters: validateXml checks the fields in this order and records each missing one by its
   * position here, so a recorded index of 7 reports "Height".
   */
  public static final String[] argNames = {    "Name",    "Index",    "Roles",    "Source",    "Action",    "Target",    "Mouseover Status Text",    "Height",    "Width"  };
  /**
   * Comma-separated list of missing fields left by the last validateXml call and read by
   * createImageNode to build its error message.
   */
  private String incorrectArgString;
  private String argSep = ", ";

  /**
   * The <code>main</code> method.
   * <p>
   * Builds the welcome page content and processes the page.
   *
   * @param wa  WebAppAccess to access the environment
   * @throws Exception
   */
  public void main(WebAppAccess wa)
      throws Exception
  {

    // Context and servlet paths are prefixed onto image sources and link targets in
    // createConsolePageForm.
    contextPath = wa.getHttpServletRequest().getContextPath();
    servletPath = wa.getHttpServletRequest().getServletPath();

    browserName = wa.getRequestData().getBrowserType();
    browserVersion = wa.getRequestData().getBrowserVersion();

    String actionURL = wa.getActionURL("WelcomePage");
    // If the action URL has no "Action!" marker, indexOf returns -1 and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    int idx = actionURL.indexOf("Action!");
    baseURL = actionURL.substring(0, idx);

    // Must run before createResizeScript, which reads the browser code and padding set here.
    adjustWindowDimensionByBrowser();

    // Clear all screen values
    clearAllValues(wa);

    // Get user preferences
    getUserPrefs(wa);

    // Get image data, already in variables
    getImageData(wa);

    // Create Javascript to resize window if necessary
    createResizeScript(wa);

    // Add configured functions to the function lists
    addFuncsToMap(wa);

    // Create Init function
    createInitFunction(wa);

    // Create PageForm
    createConsolePageForm(wa);

    // Process page
    wa.processPage("WelcomePage");

    // Read only after processPage has returned.
    userInfo = wa.getUserInfo();

  }

  /**
   * Get user preferences.
   *
   * @param wa
   */
  private void getUserPrefs(WebAppAccess wa)
  {

    return;
  }

  /**
   * Read image data from variables
   *
   * @param wa
   * @throws Exception
   */
  private void getImageData(WebAppAccess wa)
      throws Exception
  {

    // Each child of ConsoleImages must hold name, index, roles, src, action, target,
    // mouseoverstatustext, height and width. Any failure while reading a child is rethrown as a
    // single Exception naming ConsoleImages.
    IXml imageXml = wa.getVariables().getXml("ConsoleImages");
    IXml imageNode = imageXml.getFirstChildElement();
    while (imageNode != null)
    {
      try
      {
        String strName = null;
        // A node that fails validation aborts the whole read, so no partially read image list is
        // kept.
        if (validateXml(imageNode)) strName = imageNode.findElement("name").getText();
        else throw new Exception("Image Data node " + strName);

        imageNodes.add(imageNode);

        // Height and width must be integer text, or parseInt throws and the catch below rewraps
        // the error.
        int h = Integer.parseInt(imageNode.findElement("height").getText());
        if (h > maxImageHeight)
        {
          maxImageHeight = h;
        }

        int w = Integer.parseInt(imageNode.findElement("width").getText());
        if (w > maxImageWidth) maxImageWidth = w;

        maxWindowHeight += h;
        maxWindowWidth += w;

      }
      catch (Throwable t)
      {
        throw new Exception("Invalid variable value in ConsoleImages." + t.toString());
      }

      imageNode = imageNode.getNextSiblingElement();

    } // while

    // Set Window Height and Width
    if (isVerticalDisplay) {
      windowHeight = maxWindowHeight;
      windowWidth = maxImageWidth;
    }
    else
    {
      windowHeight = maxImageHeight;
      windowWidth = maxWindowWidth;
    }

    // Trim imageNodes
    imageNodes.trimToSize();

    // The emptiness check runs after the loop, so an empty ConsoleImages list fails here rather
    // than inside the loop.
    if (imageNodes == null || imageNodes.size() == 0)
      throw new Exception("No Console images defined.");

  } // func.

  /**
   * Create Javascript to resize window if necessary.
   *
   * @param wa
   * @throws Exception
   */
  private void createResizeScript(WebAppAccess wa)
      throws Exception
  {

    String widthString = "window.innerWidth";
    String heightString = "window.innerHeight";
    String funcName = "setWindowSize()";
    String script = "";

    // Adds the per-browser padding to the content size. Example: a 180x60 vertical window in
    // browser 1 becomes resizeTo(88, 315).
    windowWidth += browserWidthAdjustment;
    windowHeight += browserHeightAdjustment;

    // Codes 1 and 4 emit a window.resizeTo call. Codes 2 and 3 emit identical bodies that assign
    // the size to innerWidth and innerHeight as quoted strings. Any other code leaves the script
    // empty.
    switch (browser)
    {
      case 1:
        script = "\nfunction " + funcName + "\n" +
            "{" + "\n" + "    window.resizeTo(" + windowWidth
            + ", " + windowHeight + ");" + "\n" + "}" + "\n";
        break;
      case 2:
        script =
            "\nfunction " + funcName + "\n" +
            "{" + "\n" + "    " + widthString + "='" + windowWidth + "';\n" +
            heightString + "='" + windowHeight + "';\n" + "}" + "\n";
        break;
      case 3:
        script =
            "\nfunction " + funcName + "\n" +
            "{" + "\n" + "    " + widthString + "='" + windowWidth + "';\n" +
            heightString + "='" + windowHeight + "';\n" + "}" + "\n";
        break;
      case 4:
        script = "\nfunction " + funcName + "\n" +
            "{" + "\n" + "    window.resizeTo(" + windowWidth
            + ", " + windowHeight + ");" + "\n" + "}" + "\n";
        break;
      default:
        break;
    } // switch

    // setWindowSize() is registered only when a body was generated, so initPage() never calls a
    // function that is not defined. The empty script is still stored in funcStrings and
    // ResizeScript.
    if (script.length() != 0) funcNames.add(funcName);
    funcStrings.add(script);

    wa.getVariables().setString("ResizeScript", script);

  }

  /**
   * Create Javascript function initPage()
   *
   * @param wa
   */
  private void createInitFunction(WebAppAccess wa)
  {

    // Example: with funcNames ["setWindowSize()", "f()"], this produces "function initPage()" with
    // a body that calls setWindowSize(); and then f(); in insertion order, so the resize call
    // always comes first when present.
    StringBuffer initFuncBuf = new StringBuffer("\nfunction initPage()\n{\n");
    Iterator itFuncNames = funcNames.iterator();
    while (itFuncNames.hasNext())
    {

      String curFunc = (String)itFuncNames.next();
      initFuncBuf.append("    " + curFunc + ";\n");

    }

    initFuncBuf.append("\n}\n");

    wa.getVariables().setString("InitFunctionScript", initFuncBuf.toString());

  }

  /**
   * Create PageForm
   *
   * @param wa
   */
  private void createConsolePageForm(WebAppAccess wa)
  {

    // The form holds one absolutely positioned, bordered div, and each permitted image is appended
    // to it in ConsoleImages order.
    IXml form = new TaggedData("form");
    form.setAttribute("name", "consoleForm");

    IXml content = form.addChildElement("div");
    content.setAttribute("style", "position:absolute;top:0;left:0;border-style:solid;border-width:2px;border-color:#9999CC;margin:0;padding:0;");

    // Template that is cloned for each vertical entry, giving every image its own block so images
    // stack.
    IXml childNode = new TaggedData("div");
    Iterator itImages = imageNodes.iterator();
    int counter = 0;

    while (itImages.hasNext())
    {
      IXml imgXml = (IXml)itImages.next();

      String roles = imgXml.findElement("roles").getText();
      // allowed currently yields true for any roles text, so every image with child elements is
      // rendered.
      if (allowed(roles, wa))
      {
        if (imgXml != null && imgXml.getFirstChildElement() != null)
        {
          // The anchor and image name is the file name between the last '/' and the last '.'.
          // Example: src "images/help.gif" under context "/app" gives "/app/images/help.gif" and
          // the name "help".
          String imagePath = contextPath + "/" + imgXml.findElement("src").getText();
          int slashIndex = imagePath.lastIndexOf("/");
          int dotIndex = imagePath.lastIndexOf(".");
          String name = imagePath.substring(slashIndex + 1, dotIndex);

          IXml anchorNode = new TaggedData("a");
          String target = imgXml.findElement("target").getText();
          anchorNode.setAttribute("name", name);
          anchorNode.setAttribute("target", target);
          String action = imgXml.findElement("action").getText();
          // Rewrites the action prefix into an href. "URL:" is used as is. "LinkedModel:" resolves
          // to contextPath + servletPath + "/" + the linked model's name. "LocalPage:x" becomes
          // contextPath + "/x". "Action:y" becomes contextPath + servletPath + "/y". Any other
          // value is kept unchanged.
          if (action.startsWith("URL:"))
          {
            action = action.substring(4);
          }
          else if (action.startsWith("LinkedModel:"))
          {
            action = action.substring(12);
            LinkedModel lm = wa.getLinkedModel(action);
            String modelName = lm.getModelName();
            action = contextPath + servletPath + "/" + modelName;
          }
          else if (action.startsWith("LocalPage:"))
          {
            action = action.substring(10);
            action = contextPath + "/" + action;
          }
          else if (action.startsWith("Action:"))
          {
            action = action.substring(7);
            action = contextPath + servletPath + "/" + action;
          }
          // An action of "ignore" (any case) produces a bare img with no anchor around it.
          boolean notLink = action.equalsIgnoreCase("ignore");
          anchorNode.setAttribute("href", action);
          IXml newNode = null;
          IXml imageNode;
          if (notLink)
          {
            imageNode = new TaggedData("img");
            if (isVerticalDisplay)
            {
              newNode = childNode.cloneElement();
              newNode.addChildElement(imageNode);
            }
          }
          else
          {
            if (isVerticalDisplay) {
              newNode = childNode.cloneElement();
              newNode.addChildElement(anchorNode);
            }
            else
            {
              newNode = anchorNode;
            }
            // The img is created inside the anchor, so the attributes set below apply to the
            // linked image.
            imageNode = anchorNode.addChildElement("img");
          }
          imageNode.setAttribute("name", "img" + name);
          imageNode.setAttribute("src", imagePath);
          imageNode.setAttribute("border", "0");

          content.addChildElement(newNode);

          counter++;
        }
      }

    }

    wa.getVariables().setXml("PageFormContent", form);

  }

  /**
   * Clear WM screen's values to empty.
   *
   * @param wa
   */
  private void clearAllValues(WebAppAccess wa)
  {

    this.maxWindowHeight = 0;
    this.maxWindowWidth = 0;
    this.maxImageHeight = 0;
    this.maxImageWidth = 0;
    this.windowHeight = 0;
    this.windowWidth = 0;
    this.imageNodes.clear();
    this.funcNames.clear();
    this.funcStrings.clear();
    this.isVerticalDisplay = true;
    // Empties the output variables so a failed build leaves no content from a previous request.
    wa.getVariables().setXml("PageFormContent", null);
    wa.getVariables().setString("ResizeScript", "");
    wa.getVariables().setString("InitFunctionScript", "");

  }

  /**
   * Add functions to the map
   *
   * @param wa
   */
  private void addFuncsToMap(WebAppAccess wa)
  {

    IXml funcXml = wa.getVariables().getXml("Functions");
    // Each function element supplies funcName, appended verbatim followed by ';' (so it should be
    // written as a call such as "doX()"), and funcString, kept in the parallel list.
    Iterator itFuncs = funcXml.getChildren("function").iterator();

    while (itFuncs.hasNext())
    {
      IXml funcNode = (IXml)itFuncs.next();
      String funcName = funcNode.findElement("funcName").getText();
      String funcString = funcNode.findElement("funcString").getText();

      funcNames.add(funcName);
      funcStrings.add(funcString);

    }

  }

  /**
   * Adjust window dimensions according to browser's behavior
   */
  private void adjustWindowDimensionByBrowser()
  {

    // Matching is case-insensitive on the browser type. Netscape versions are parsed as whole
    // integers: "3" gives code 2, "4" gives code 3, "6" gives code 4, and a version like "4.7"
    // makes parseInt throw NumberFormatException.
    if (browserName.equalsIgnoreCase("MSIE"))
    {
      this.browserHeightAdjustment = 135;
      this.browserWidthAdjustment = 28;
      this.browser = 1;
    }

    else if (browserName.equalsIgnoreCase("Netscape"))
    {
      if (Integer.parseInt(browserVersion) < 4)
      {
        this.browser = 2;
        this.browserHeightAdjustment = 21;
        this.browserWidthAdjustment = 50;
      }
      else if (Integer.parseInt(browserVersion) < 5)
      {
        this.browser = 3;
        this.browserHeightAdjustment = 21;
        this.browserWidthAdjustment = 50;
      }
      else
      {
        this.browser = 4;
        this.browserHeightAdjustment = 138;
        this.browserWidthAdjustment = 180;
      }
    }

    else
    {
      this.browser = 0;
      this.browserHeightAdjustment = 0;
      this.browserWidthAdjustment = 0;
    }

  }

  /**
   *  Validate values for a single image data node.
   * @param nodeToValidate
   */
  private boolean validateXml (IXml nodeToValidate)
  {

   int nodeCount = 0;
   Vector v = new Vector();
   int counter = 0;
   boolean b = false;
   incorrectArgString = "";

   // A null node, or one without child elements, records nothing and is reported as valid.
   if (nodeToValidate != null)
    {
      if (nodeToValidate.getFirstChildElement() != null)
      {
      // A field counts as present only if the element exists and its text is non-null and
      // non-empty. The post-increment of counter passes indices 0 to 8 in argNames order.
      b = ((nodeToValidate.findElement("name") != null) &&
         (nodeToValidate.findElement("name").getText() != null) &&
         (nodeToValidate.findElement("name").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("index") != null) &&
         (nodeToValidate.findElement("index").getText() != null) &&
         (nodeToValidate.findElement("index").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("roles") != null) &&
         (nodeToValidate.findElement("roles").getText() != null) &&
         (nodeToValidate.findElement("roles").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("src") != null) &&
         (nodeToValidate.findElement("src").getText() != null) &&
         (nodeToValidate.findElement("src").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("action") != null) &&
         (nodeToValidate.findElement("action").getText() != null) &&
         (nodeToValidate.findElement("action").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("target") != null) &&
         (nodeToValidate.findElement("target").getText() != null) &&
         (nodeToValidate.findElement("target").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("mouseoverstatustext") != null) &&
         (nodeToValidate.findElement("mouseoverstatustext").getText() != null) &&
         (nodeToValidate.findElement("mouseoverstatustext").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("height") != null) &&
         (nodeToValidate.findElement("height").getText() != null) &&
         (nodeToValidate.findElement("height").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);
      b = ((nodeToValidate.findElement("width") != null) &&
         (nodeToValidate.findElement("width").getText() != null) &&
         (nodeToValidate.findElement("width").getText().length() != 0));
      addMissingArgument(b, nodeCount, counter++, v);

    }
  }

   // With nothing missing the node is valid. Otherwise incorrectArgString receives the missing
   // names joined by ", ", for example "Index, Width" when positions 1 and 8 are recorded.
   if (v.size() == 0) return true;

   v.trimToSize();

   if (v.size() > 1)
   {
     counter = 0;
     Iterator it = v.iterator();

     while(it.hasNext())
     {

       int index = Integer.parseInt((String) it.next());
       String arg = WMMethods.argNames[index];
       incorrectArgString += arg;
       counter++;
       if (counter != v.size()) incorrectArgString+=argSep;

     }

     return false;
   }

   else
   {
     int index = Integer.parseInt((String) v.get(0));
     String arg = WMMethods.argNames[index];
     incorrectArgString += arg;

     return false;
   }

  }

  /**
   * Add index of argument name that is missing to vector of arguments
   * @param b  Represents whether argument test was successful
   * @param nodeCount
   * @param counter
   * @param v Vector of strings representing indices of argument names
   */
  private void addMissingArgument(boolean b, int nodeCount, int counter, Vector v)
  {
      // Records the position as a string, which validateXml later parses back into an argNames
      // index.
      if (!b) {
        v.add(String.valueOf(counter));
        nodeCount++;
  }
  counter++;
  }

  /**
   * Get the next available index to use for a new node
   * @param wa
   */
  public int getNextAvailableNodeIndex(WebAppAccess wa) {

    // Example: existing indices 3, 7 and 5 return 8, and an empty list returns 1. Every index must
    // be integer text, or parseInt throws NumberFormatException.
    IXml imageData = wa.getVariables().getXml ("ConsoleImages");
    IXml node = imageData.getFirstChildElement();

    int largestIndex = 0;
    while (node != null)
    {
      int index = Integer.parseInt(node.findElement("index").getText());
      if (index > largestIndex) largestIndex = index;
      node = node.getNextSiblingElement();
    }

    return largestIndex + 1;

  }

  /**
   * Add new image Node to the end of the list of image data
   * @param wa
   * @param name
   * @param roles
   * @param relativeImageSourcePath
   * @param action
   * @param target
   * @param mouseoverStatusText
   * @param height
   * @param width
   * @throws Exception
   */
  public void addNewImageNodeAfterLastIndex(WebAppAccess wa, String name, String roles, String relativeImageSourcePath, String action, String target, String mouseoverStatusText, int height, int width) throws Exception
  // Add the given values by creating a new image node in the image nodes list, with a new index
  {

    if (wa == null) throw new Exception("Missing Argument; WebAppAccess Object");

    IXml newNode = createImageNode(wa, name, roles, relativeImageSourcePath, action, target, mouseoverStatusText, height, width);
    // The node is validated before it is appended, so a rejected node never reaches ConsoleImages.
    wa.getVariables().getXml("ConsoleImages").addChildElement(newNode);

  }

  /**
   * Convert given values to new image node to be added to the list of image data
    * @param wa
    * @param name
    * @param roles
    * @param relativeImageSourcePath
    * @param action
    * @param target
    * @param mouseoverStatusText
    * @param height
    * @param width
   * @throws Exception
    */
   private IXml createImageNode(WebAppAccess wa, String name, String roles, String relativeImageSourcePath, String action, String target, String mouseoverStatusText, int height, int width) throws Exception
   {

     IXml newImageNode = new TaggedData("image");
     newImageNode.addChildWithText("name", name);

     // The index is computed from ConsoleImages as it is now, so adding nodes one after another
     // gives increasing indices.
     int index = getNextAvailableNodeIndex(wa);
     newImageNode.addChildWithText("index", String.valueOf(index));

     // An empty or null role list defaults to "all" so that the roles check in validateXml passes.
     if ((roles == null) || (roles.equals(""))) roles = "all";
     newImageNode.addChildWithText("roles", roles);
     newImageNode.addChildWithText("src", relativeImageSourcePath);
     newImageNode.addChildWithText("action", action);
     newImageNode.addChildWithText("target", target);
     newImageNode.addChildWithText("mouseoverstatustext", mouseoverStatusText);
     // Height and width are written as integer text, so this node also satisfies the parseInt
     // calls in getImageData.
     newImageNode.addChildWithText("height", String.valueOf(height));
     newImageNode.addChildWithText("width", String.valueOf(width));


     if (!validateXml(newImageNode))
     {
       String error = "Incorrect Argument Value";
       // The message is pluralised when more than one field is listed. Example: "Incorrect
       // Argument Values: Source, Target".
       if (incorrectArgString.indexOf(",") != -1) error += "s";
       error += ": ";
       error += incorrectArgString;

       throw new Exception(error);
     }

     return newImageNode;

   }

  /**
   * Determines whether user is in one of the roles within the given list
   * @param roles
   * @param wa
   */
  private boolean allowed(String roles, WebAppAccess wa)
  {
    // Both branches return the result of userIsInRole, which does not look at the role text and
    // returns true, so every roles string is allowed.
    int sepIndex = roles.indexOf(",");

    boolean allowed = false;

    if (sepIndex != -1)
    {
      String[] roleArray = StringUtil.tokenize(roles, ",", false);

      for (int i = 0; i < roleArray.length; i++)
      {
        String role = roleArray[i];
        role.trim();
        if (userIsInRole(wa)) allowed = true;
      }

      return allowed;
    }

    else
    {
      roles.trim();
      if (userIsInRole(wa))
        allowed = true;
    }

    return allowed;

  }

  /**
   * Determines whether user is in a role; currently always true
   * @param wa
   */
  private boolean userIsInRole(WebAppAccess wa)
  {
    // Fixed result that is independent of the user and of the request.
    return true;
  }

}
