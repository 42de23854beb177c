package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Accessibility;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.AccessibilityTool;
import com.valvatia.builders.webapp.methods.Comparator;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccessibilityBuilder implements WebAppBuilder
{
   // Prefixes of page names that are always excluded from analysis
   private final static String PAGING_LINK_PAGE = "PagingLinkPage";
   private final static String PAGING_BUTTONS_PAGE = "PagingButtonsPage";
   private final static String SPLIT_PAGER = "splitPager";
   
   private final static String CONTENTS2 = "Contents";

   // BS config property keys
   /** Property key for flag for allowing duplicate id testing */
   public final static String TEST_DUPLICATE_IDS = 
      "com.valvatia.Accessibility.TestDuplicateIDs";
   /** Property key for flag for allowing alt attribute testing */
   public final static String TEST_IMAGE_ALT = 
      "com.valvatia.Accessibility.TestImageAlt";
   /** Property key for flag for allowing frame title attribute testing */
   public final static String TEST_FRAME_TITLE = 
      "com.valvatia.Accessibility.TestFrameTitle";
   /** Property key for flag for allowing iframe title attribute testing */
   public final static String TEST_IFRAME_TITLE = 
      "com.valvatia.Accessibility.TestIFrameTitle";
   /** Property key for flag for allowing page title attribute testing */
   public final static String TEST_PAGE_TITLE = 
      "com.valvatia.Accessibility.TestPageTitle";
   /** Property key for flag for allowing table tag testing */
   public final static String TEST_TABLE_TAGS = 
      "com.valvatia.Accessibility.TestTableTags";
   /** Property key for flag for allowing inputs have labels testing */
   public final static String INPUTS_HAVE_LABELS = 
      "com.valvatia.Accessibility.InputsHaveLabels";
   /** Property key for determining how to classify problems */
   public final static String PROBLEMS_ARE_ERRORS = 
      "com.valvatia.Accessibility.ProblemsAreErrors";
   
   // Aria roles
   private final static String ROLE_PRESENTATION = "presentation";
   private final static String ROLE_GRID = "grid";
   private final static String ROLE_ROWHEADER = "rowheader";
   private final static String ROLE_ROWGROUP = "rowgroup";
   private final static String ROLE_ROW = "row";
   private final static String ROLE_COLHEADER = "columnheader";
   private final static String ROLE_COLGROUP = "columngroup";
   private final static String ROLE_GRIDCELL = "gridcell";

   // Tag names
   private final static String TAG_LABEL = "label";
   private final static String TAG_IFRAME = "iframe";
   private final static String TAG_FRAME = "frame";
   private final static String TAG_TITLE = "title";
   private final static String TAG_IMG = "img";
   private final static String TAG_TABLE = "table";
   private final static String TAG_CAPTION = "caption";
   private final static String TAG_TBODY = "tbody";
   private final static String TAG_THEAD = "thead";
   private final static String TAG_TH = "th";
   private final static String TAG_TD = "td";
   private final static String TAG_TR = "tr";

   // Warning messages
   private final static String WARNING_FMT = "Page {0} location {1}:  {2}";
   
   private final static String ATTR_TYPE = "type";
   private final static String TYPE_SUBMIT = "submit";
   private final static String TYPE_BUTTON = "button";
   private final static String TYPE_HIDDEN = "hidden";

      
   // Attribute keys
   private final static String ATTR_ALT = "alt";
   private final static String ATTR_FOR = "for";
   private final static String ATTR_ROLE = "role";
   private final static String ATTR_SUMMARY = "summary";
   private final static String ATTR_SCOPE = "scope";
   private final static String SCOPE_COL = "col";
   private final static String ATTR_TITLE = "title";
   public final static String ANON_PREFIX = "AnonymousTag_";
   /**
    * This is 13, so for "AnonymousTag_12" substring(ANON_PREFIX_LEN) gives "12".
    */
   public final static int ANON_PREFIX_LEN = ANON_PREFIX.length();
   public final static String ATTR_NAME = "name";
   private final static String ATTR_UNDERSCORE_NAME = "_name_";
   private final static String ATTR_ID = "id";

   
   /**
    * Separator between page name and location in error-map keys. For example, page "Main",
    * location "btn1" and uniquifier "2" give "Main_$_btn12".
    */
   public final static String SEP = "_$_";
   
   private IXml excludePages;

   private IXml newIssues;
   private IXml fixedIssues;
   


   private WebApp webApp;
   private BuilderCall builderCall;
   
   /**
    * These flags are static, so every builder instance shares them. analyze() reloads all of them
    * from BSConfig before it walks any page, so the last call wins.
    */
   private static boolean testDuplicateIDs = true;
   private static boolean testImageAlt = true;
   private static boolean testPageTitle = true;
   private static boolean testFrameTitle = true;
   private static boolean testIFrameTitle = true;
   private static boolean testTableTags = true;
   private static boolean testInputsHaveLabels = true;
   


   /**
    * External constants
    */
   public interface Constants extends Accessibility.BuilderStaticValues
   {
      /** Uniquifier */
      String UNIQUIFIER = "Uniquifier";
      
      String PROGRESS_INDICATOR_HTML = "DefaultProgressIndicatorIndicatorHTML";
   }


   public void doBuilderCall(GenContext genContext, WebApp webApp,
         BuilderCall builderCall, BuilderInputs builderInputs)
   {
      // The Construction phase stores webApp and builderCall and schedules the later phases. The
      // Modification and Validation phases read those fields.
      if (genContext.getGenerationPhase().equals("Construction"))
      {
         this.webApp = webApp;
         this.builderCall = builderCall;
         
         // Get inputs
         builderInputs.getString("Name", null);
         excludePages = builderInputs.getXml("ExcludePages", null);
         newIssues = builderInputs.getXml("Issues", null);
         fixedIssues = builderInputs.getXml("FixedIssues", null);
         
         // Create empty Fixed Issues if not found
         if ( fixedIssues == null )
         {
            // After this, fixedIssues is never null in the later phases.
            fixedIssues = XmlUtil.create( "FixedIssues" );
            // If we can do a set, update BuilderInputs
            if ( genContext.isDesignTime() )
            {
               // The created tree is written back to the inputs only at design time.
               builderInputs.setXml( "FixedIssues", fixedIssues );
            }
         }

         // Schedule the modification-phase call
         genContext.deferBuilderCall("Modification", builderCall);
         
         // Validation only runs at design time
         if (genContext.isDesignTime())
         {
            // Validation is deferred only at design time, so analysis and its messages never run
            // otherwise.
            genContext.deferBuilderCall("Validation", builderCall);
         }
      }
      else if (genContext.getGenerationPhase().equals("Modification"))
      {
         doModificationPhase();
      }
      else if (genContext.getGenerationPhase().equals("Validation"))
      {
         doValidationPhase();
      }
      
   }

   private void doModificationPhase()
   {
      // Apply the attribute values recorded on the new and fixed issues
      // to the page contents of the web application.
      
      processIssuesSettings( newIssues );
      
      processIssuesSettings( fixedIssues );
   }

   private void processIssuesSettings(IXml issuesXml)
   {
      for (IXml issue = issuesXml.getFirstChildElement(); issue != null; issue = issue.getNextSiblingElement())
      {
         String fixState = issue.getText("FixState");
         // Fixed issues are applied as well as open ones. Only Ignore skips an issue.
         if (! "Ignore".equalsIgnoreCase( fixState ) )
         {
            String pageName = issue.getText("Page");
            String location = issue.getText("Location");
            String xPath = issue.getText( "XPath" );
            // Process issues that have a page and a named (non-anonymous) location,
            // or that have an XPath.
            if ((pageName != null && pageName.length() != 0 &&
                  location != null && location.length() != 0
                              && ! location.startsWith( ANON_PREFIX )) ||
                  (xPath != null && xPath.length() != 0)
             )
            {
               // When only an XPath is given, pageName may be null or empty.
               PageLocation pl = PageLocationConstructor.createPageLocation(webApp, pageName);
               
               // Prefer the XPath when available, otherwise search by name
               if (xPath != null && xPath.length() != 0)
               {
                  pl = PageLocationConstructor.addSearch(pl, "XPath", xPath);
               }
               else
               {
                  pl = PageLocationConstructor.addSearch(pl, "NameSearch", location);
               }
               
               // Every matched node gets the attribute, not just the first one.
               for (PageLocationEntry entry : pl.getLocations())
               {
                  IXml node = entry.getLocation();
                  String attr = issue.getText("Attribute");
                  String value = issue.getText("Value");
                  if (attr != null)
                  {
                     if (value == null)
                     {
                        value = "";
                     }
                     // Empty values are only applied to alt and title attributes
                     if ( value.length() > 0 || attr.equalsIgnoreCase( AccessibilityBuilder.ATTR_ALT ) || attr.equalsIgnoreCase( AccessibilityBuilder.ATTR_TITLE ) )
                     {
                        // Turn an indirect reference into a JSP expression
                        if ( value.trim().startsWith( "${" ) )
                        {
                           // The trim only affects the test. The untrimmed value is passed to
                           // generateIndirectReference, and its result is wrapped in a JSP
                           // expression.
                           value = "<%= JSPSupport.stringValue("
                             + webApp.generateIndirectReference(value, "String")
                                    + ",false) %>";
                        }
                        // Set the value.
                        node.setAttribute(attr, value);
                     }
                  }
                  String existingName = getNameAttr( node );
                  // Anonymous locations reach here only through the XPath branch. An existing
                  // name, id or _name_ is never overwritten.
                  if ( existingName == null && // only set if no name
                   location != null &&
                   location.startsWith( ANON_PREFIX ) )
                  {
                     // Set the name to AnonymousTag_<i>
                     node.setAttribute( ATTR_NAME, location );
                  }
               }
            }
         }
      }
   }

   
   /**
    * Run the analysis and report the issues that still need fixing.
    */
   private void doValidationPhase()
   {
      analyze( webApp, excludePages, newIssues, fixedIssues );
      
      boolean makeErrors = BSConfig.getPropertyBoolean( PROBLEMS_ARE_ERRORS, false );
      // Error severity when problems are errors, warning otherwise
      int severity = makeErrors ? 1 : 2;
      
      // Runs after analyze, so newIssues holds only issues that are not Fixed or Ignore.
      for (IXml issue = newIssues.getFirstChildElement(); issue != null; issue = issue.getNextSiblingElement())
      {
         String fixState = issue.getText("FixState");
         if ("NeedsFixing".equalsIgnoreCase(fixState))
         {
            String issueName = issue.getText("Issue");
            String location = issue.getText("Location");
            String pageName = issue.getText("Page");
            // For example, "Page Main location btn1:  AltText".
            String msg = StringUtil.printf( WARNING_FMT, pageName, location, issueName );
            builderCall.addMessage(severity, msg);
         }
      }
   }

   /**
    * Runs the accessibility analysis.
    * 
    * @param webApp
    *           the current WebApp
    * @param tPages
    *           Pages to exclude from analysis
    * @param newIssues
    *           resultant Tree of Problems
    * @param fixedIssues
    *           Tree of fixed or ignored problems
    */
   public static void analyze(WebApp webApp, IXml tPages, IXml newIssues,
         IXml fixedIssues)
   {
      Set<String> excludePageList = new HashSet<String>();
      // Putting this page in the exclusion set also makes prepareErrorsMap drop its stored issues.
      // The prefix-excluded pages checked by alwaysExcludedPageName are not in this set, so their
      // stored issues are kept, just never re-analyzed.
      excludePageList.add(Constants.PROGRESS_INDICATOR_HTML);
      
      // Collect the pages marked for exclusion
      if ( tPages != null )
      {
         for (IXml node = tPages.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
         {
            String bStr = node.getText();
            // Each child element is named after a page. Only text "true", in any case, excludes
            // that page.
            if ("true".equalsIgnoreCase(bStr))
            {
               excludePageList.add(node.getName());
            }
         }
      }

      // Hash existing problems so we can report diffs
      Map<String, IXml> errors = new HashMap<String, IXml>();
      int x = prepareErrorsMap(newIssues, excludePageList, errors);
      int y = prepareErrorsMap(fixedIssues, excludePageList, errors);
      
      // The larger of the two highest anonymous suffixes goes to the tool. The tool therefore sees
      // the highest AnonymousTag_ number used in either tree.
      if ( y > x )
      {
         x = y;
      }

      AccessibilityTool tool = new AccessibilityTool(errors, newIssues, x);
      Collection<AccessibilityTool.AccessibilityPageTester> pageTesters = new ArrayList<AccessibilityTool.AccessibilityPageTester>();
      Collection<AccessibilityTool.AccessibilityNodeTester> nodeTesters = new ArrayList<AccessibilityTool.AccessibilityNodeTester>();

      loadTesters(pageTesters, "com.valvatia.Accessibility.PageTester",
            AccessibilityTool.AccessibilityPageTester.class);

      loadTesters(nodeTesters, "com.valvatia.Accessibility.NodeTester",
            AccessibilityTool.AccessibilityNodeTester.class);

      testDuplicateIDs = BSConfig.getPropertyBoolean( TEST_DUPLICATE_IDS, true );
      testImageAlt = BSConfig.getPropertyBoolean( TEST_IMAGE_ALT, true );
      testPageTitle = BSConfig.getPropertyBoolean( TEST_PAGE_TITLE, true );
      testFrameTitle = BSConfig.getPropertyBoolean( TEST_FRAME_TITLE, true );
      testIFrameTitle = BSConfig.getPropertyBoolean( TEST_IFRAME_TITLE, true );
      testTableTags = BSConfig.getPropertyBoolean( TEST_TABLE_TAGS, true );
      testInputsHaveLabels = BSConfig.getPropertyBoolean( INPUTS_HAVE_LABELS, true );

      Iterator<Page> waPages = webApp.getPages();
      Page page;
      // The iterator is read until next() returns null; hasNext() is not used.
      while ((page = waPages.next()) != null)
      {
         String pageName = page.getName();
         // Pages are skipped if they were named in the ExcludePages input or match a fixed prefix.
         if (!excludePageList.contains(pageName) && !alwaysExcludedPageName( pageName ) )
         {
            analyzeOnePage(page, tool, pageTesters, nodeTesters);
         }
      }
      
      // The order matters. First, Fixed and Ignore issues leave newIssues for fixedIssues. Then
      // everything else leaves fixedIssues for newIssues. Nodes moved by the first call are Fixed
      // or Ignore, so the second call never sends them back.
      moveInappropriateNodes( newIssues, fixedIssues, true );
      moveInappropriateNodes( fixedIssues, newIssues, false );

      sortNodes( newIssues );
      sortNodes( fixedIssues );
   }
   
   /**
    * @param pageName
    * @return true if the page is never analyzed
    */
   public static boolean alwaysExcludedPageName( String pageName )
   {
      // Page names are matched by prefix, so "splitPager2" is excluded as well. pageName must not
      // be null.
      return pageName.startsWith( SPLIT_PAGER ) ||
             pageName.startsWith( PAGING_BUTTONS_PAGE ) ||
             pageName.startsWith( PAGING_LINK_PAGE ) ||
             pageName.equals( Constants.PROGRESS_INDICATOR_HTML );
   }

   /**
    * Sort the issues by page and location, ignoring case.
    * 
    * @param issues
    */
   private static void sortNodes(IXml issues)
   {
      List <IXml> children = issues.getChildren();
      // Items that are not IXml compare as equal. Collections.sort is stable, so issues with the
      // same page and location keep their earlier order.
      Collections.sort( children, new Comparator()
      {
         public int compare( Object x, Object y )
         {
            if ( x instanceof IXml && y instanceof IXml )
            {
               IXml x1 = (IXml) x;
               IXml y1 = (IXml) y;
               // Page and location are joined before comparing. "Main"+"btn" and "main"+"Btn" sort
               // as equal, and a missing value contributes the text "null".
               String xStr = x1.getText( "Page" ) + x1.getText( "Location" );
               String yStr = y1.getText( "Page" ) + y1.getText( "Location" );

               return String.CASE_INSENSITIVE_ORDER.compare( xStr, yStr );
            }
            return 0;
         }
      } );
      // The children are re-added in sorted order, which becomes the element order of the tree.
      issues.removeChildren();
      for ( IXml child : children )
      {
         issues.addChildElement( child );
      }

   }

   /**
    * Move nodes in fromXml to toXml that are of inappropriate FixState.
    * FixState of Fixed and Ignore belong under FixedIssues, everything
    * else under NewIssues. If moveFixed is false, setup to move everything
    * else to toXml.
    * 
    * @param fromXml
    * @param toXml
    * @param moveFixed
    */
   private static void moveInappropriateNodes(IXml fromXml, IXml toXml,
         boolean moveFixed)
   {
      IXml next = null;
      // The loop condition relies on next having been read before node moves.
      for (IXml node = fromXml.getFirstChildElement(); node != null; node = next)
      {
         // node may be deleted (from fromXml) so get next link.
         next = node.getNextSiblingElement();
         String fixState = node.getText("FixState");
         boolean test = "Fixed".equalsIgnoreCase(fixState)
               || "Ignore".equalsIgnoreCase(fixState);

         // Setup to move nodes that don't belong in fromXml
         if (!moveFixed)
         {
            // With moveFixed false, every state other than Fixed or Ignore is moved, including a
            // missing FixState.
            test = !test;
         }

         if (test)
         {
            toXml.addChildElement(node);
         }
      }
   }

   /**
    * Index the issues that are not user set by page name and location for
    * later comparison, marking them Fixed unless ignored. Also remove from
    * issuesXml any element to be ignored -- either because the page is to be
    * ignored, or the location is blank or an anonymous tag without XPath.
    * Return the highest suffix used for an anonymous element name.
    * 
    * @param issuesXml
    *           Tree of issues
    * @param excludePageList
    *           List of pages to be ignored
    * @param errors
    *           Map of Xml nodes, indexed by page name and location
    */
   private static int prepareErrorsMap(IXml issuesXml, Set<String> excludePageList,
         Map<String, IXml> errors)
   {
      // Returned as 0 when the tree has no anonymous issues that carry an XPath.
      int highestAnon = 0;
      IXml nextNode = null;
      for (IXml errNode = issuesXml.getFirstChildElement(); errNode != null; errNode = nextNode)
      {
         // The next sibling is read before errNode may be removed, so removing errNode does not
         // end the loop.
         nextNode = errNode.getNextSiblingElement();
         String pn = errNode.getText("Page");
         // pn may be null. HashSet.contains(null) just returns false here, because no null is ever
         // added.
         if (excludePageList.contains(pn))
         {
            // Throw Out pages excluded.
            issuesXml.removeChildElement(errNode);
            continue;
         }

         String location = errNode.getText("Location");
         // Throw out nodes with invalid location
         if (location == null || location.length() == 0)
         {
            issuesXml.removeChildElement(errNode);
            continue;
         }
         
         if (location.startsWith( ANON_PREFIX ))
         {
            // Throw out anonymous errors without an xpath
            String xPath = errNode.getText("XPath");
            // An anonymous location without an XPath cannot be found again in the page, so the
            // issue is dropped from the tree.
            if ( xPath == null || xPath.length() == 0 )
            {
               issuesXml.removeChildElement(errNode);
               continue;
            }
             
             // Get highest anon id, and key the error by its xPath
             String intStr = location.substring(ANON_PREFIX_LEN);
             int i = StringUtil.safeParseInt(intStr, 0);
             if ( i > highestAnon )
             {
                highestAnon = i;
             }
             // Anonymous issues are keyed by their XPath instead of the AnonymousTag_ name. Page
             // "Main" with XPath "/a/b" therefore keys as "Main_$_/a/b" plus the uniquifier.
             location = xPath;
         }
         
         String issue = errNode.getText("Issue");
         // Add problems not set by the user to errors table
         if (! "UserSet".equalsIgnoreCase(issue))
         {
            String fixState = errNode.getText("FixState");
            // Mark as fixed unless ignored
            if (! "Ignore".equalsIgnoreCase(fixState))
            {
               // Every indexed issue starts out as Fixed unless it is Ignore. The map lets later
               // analysis reach the same node by page and location.
               errNode.setText("FixState", "Fixed");
            }

            String uniquifier = errNode.getText(Constants.UNIQUIFIER);
            String combinedStr = StringUtil.strcat(pn, SEP, location,
                  uniquifier);
            
            errors.put(combinedStr, errNode);
         }
      }
      return highestAnon;
   }

   /**
    * Load up testers from the property list. The collection testers is a
    * collection of Objects that implement Class clazz
    * 
    * @param testers
    *           collection to receive instances of the testers
    * @param prefix
    *           prefix of the property list
    * @param clazz
    *           interface implemented by all testers
    */
   private static void loadTesters(Collection testers, String prefix, Class clazz)
   {
      Map<String,String> propertiesList = BSConfig.getPropertiesList(prefix);
      for (String tester : propertiesList.values())
      {
         // Blank property values are skipped.
         if (tester != null && tester.trim().length() != 0)
         {
            Object instance = ExemplarManager.getClassInstance(tester);
            // Classes that fail to load or do not implement clazz are left out without any
            // message.
            if (instance != null && clazz.isInstance(instance))
            {
               testers.add(instance);
            }
         }
      }
   }

   /**
    * Check the contents of one page and record the accessibility problems found.
    * 
    * @param page
    *           page to analyze
    * @param tool
    *           collects the problems
    * @param pageTesters
    *           additional page testers
    * @param nodeTesters
    *           additional node testers
    */
   private static void analyzeOnePage(Page page, AccessibilityTool tool,
         Collection<AccessibilityTool.AccessibilityPageTester> pageTesters,
         Collection<AccessibilityTool.AccessibilityNodeTester> nodeTesters)
   {
      IXml contents = page.getContents();
      String pageName = page.getName();

      tool.setPageName(pageName);

      for (AccessibilityTool.AccessibilityPageTester pTest : pageTesters)
      {
         pTest.testPage(tool, contents);
      }

      Set<String> ids = new HashSet<String>();
      boolean seenTitle = false;

      // Gather labels -- the for attr text
      Set<String> labels = new HashSet<String>();
      if (testInputsHaveLabels)
      {
         XmlTreeWalker tw = new XmlTreeWalker(contents);
         while (tw.hasNext())
         {
            IXml node = tw.getNext();

            String tag = node.getName();
            if (TAG_LABEL.equalsIgnoreCase(tag))
            {
               String forAttr = node.getAttribute(ATTR_FOR);
               if (forAttr != null && forAttr.length() != 0)
               {
                  // Labels are collected in a first pass over the whole page, so a label placed
                  // after its input still counts.
                  labels.add(forAttr);

                  // A label set to a string reference names the method used to
                  //  read the text, so also accept the getNext form.
                  if (forAttr.indexOf("getCurrent") != -1)
                  {
                     // replaceAll treats its first argument as a regex. "getCurrent" has no
                     // metacharacters, so every occurrence is replaced literally.
                     forAttr = forAttr.replaceAll("getCurrent", "getNext");
                     labels.add(forAttr);
                  }
               }
            }
         }
      }
      
      XmlTreeWalker tw = new XmlTreeWalker(contents);

      while (tw.hasNext())
      {
         IXml node = tw.getNext();

         // NOTE: tag names and cleaned attributes are interned, so they are
         // compared with the constant strings by reference.

         String tag = node.getName().toLowerCase().intern();
         // Tag names are lowercased and interned so that the == comparisons below against the
         // string constants match by reference. Without intern() those comparisons would fail for
         // tags read from the page, and every check keyed on a tag would silently be skipped.
         if ( tag == "htmlcontent" || tag == "htmlwrapper" )
         {
            continue;
         }
         
         for (AccessibilityTool.AccessibilityNodeTester nTest : nodeTesters)
         {
            nTest.testNode(tool, node);
         }

         // check for duplicate id
         String id = node.getAttribute(ATTR_ID);
         if (testDuplicateIDs && id != null && id.length() != 0)
         {
            // ids is per page. The first occurrence of an id is accepted, and each later one is
            // reported.
            if (!ids.add(id))
            {
               tool.addError(node, "DuplicateID", id, ATTR_ID, null, "DuplicateID" );
            }
         }

         // check for alt attribute
         if (testImageAlt && tag == TAG_IMG)
         {
            // Only the presence of the key is tested, so alt="" counts as present.
            if (!hasAttribute(node, ATTR_ALT))
            {
               tool.addError(node, "AltText", null, ATTR_ALT, null, null);
            }
            // Every continue in this loop skips all later checks for that node. An img is
            // therefore never checked as a table or a title.
            continue;
         }

         // Check for frame title
         if ( testFrameTitle && tag == TAG_FRAME || testIFrameTitle && tag == TAG_IFRAME)
         {
            // This branch is reached when testFrameTitle is set and the tag is frame, or when
            // testIFrameTitle is set and the tag is iframe. && binds tighter than ||, so each flag
            // governs only its own tag.
            if (!hasAttribute(node, ATTR_TITLE))
            {
               tool.addError(node, "FrameTitle", null, ATTR_TITLE, null, null);
            }
            continue;
         }
         
         if (testInputsHaveLabels && Leaf.isInputType(tag))
         {
            String type = getCleanAttribute(node, ATTR_TYPE);
            String title = getCleanAttribute(node, ATTR_TITLE);
            
            //  type is INTERNED AS A CONSTANT STRING, so this will be equivalent to
            // equals for inputs with a constant type
            if (TYPE_HIDDEN != type  && TYPE_BUTTON != type && TYPE_SUBMIT != type)
            {
               // id is the input's own id attribute and may be null; nulls are never added to
               // labels. title comes from getCleanAttribute, so an empty title counts as missing.
               if (!labels.contains(id) && title == null)
               {
                  String name = getNameAttr(node);
                  
                  tool.addError(node, "UnlabeledInput", name, ATTR_TITLE, null, null);
               }
            }
            
            continue;
         }

         // check for table tag combinations
         
         // tables without a role need a summary when they start with <tr><th>,
         //  otherwise they get role="presentation"
         // allowed roles on th: role="columnheader" | role="columngroup" inside <tr role="rowheader">
         // allowed roles on td: role="gridcell" inside <tr role="row">
         // allowed roles on tr: role="row" | role="rowheader" | role="rowgroup" inside <table role="grid">
         if (testTableTags && (tag == TAG_TABLE || tag == TAG_TR || tag == TAG_TD || tag == TAG_TH))
         {
            String roleAttr = getCleanAttribute(node, ATTR_ROLE);

            if (tag == TAG_TABLE)
            {
               // Reference comparison, valid because getCleanAttribute interns. A presentation
               // table gets no summary check; any other non-empty role requires a summary.
               if (roleAttr == ROLE_PRESENTATION)
               {
                  // No checks if the user tried to mark it as a ROLE_PRESENTATION table
               }
               else if (roleAttr != null)
               {
                  // ROLE_GRID or some other role on the table element
                  checkForSummary(tool, node);
               }
               else
               {
                  // Leading HTMLContent and wrapper elements are skipped. Then one caption is
                  // skipped, and one level of tbody or thead is entered to reach the first row.
                  IXml trNode = getFirstRealChild(node);
                  if ( trNode != null )
                  {
                     String trNodeName = trNode.getName().toLowerCase().intern();
                     if ( trNodeName == TAG_CAPTION )
                     {
                        trNode = trNode.getNextSiblingElement();
                        if ( trNode != null )
                        {
                           trNodeName = trNode.getName().toLowerCase().intern();
                        }
                     }
                     // If the caption had no sibling, trNode is now null and trNodeName is still
                     // "caption", so this is false.
                     if ( trNodeName == TAG_TBODY || trNodeName == TAG_THEAD)
                     {
                        trNode = getFirstRealChild( trNode );
                     }
                  }

                  // Covers a table that is empty, holds only a caption, or whose thead or tbody
                  // has no real child.
                  if ( trNode == null )
                  {
                     // Table with just a caption, an empty thead or tbody, or nothing at all.
                     tool.addError(node, "TableNeedsContents", null, (String)null, null, CONTENTS2);
                  }
                  else if (TAG_TR.equalsIgnoreCase( trNode.getName()) )
                  {
                     IXml tdNode = getFirstRealChild(trNode);
                     if ( tdNode == null )
                     {
                        // Table whose first row is empty
                        tool.addError(node, "TableNeedsContents", null, (String)null, null, CONTENTS2);
                     }
                     // First tag is <tr>, see what second tag is
                     else if ( TAG_TH.equalsIgnoreCase( tdNode.getName() ) )
                     {
                        // Header table
                        checkForSummary(tool, node);
                     }
                     else
                     {
                        // TD or something else (treat as a table, not a grid)
                        addPresentationError( tool, node );
                     }
                  }
                  else
                  {
                     // Tag is something other than tr, treat as a table, not a grid
                     addPresentationError( tool, node );
                  }
               }
            }
            else if (tag == TAG_TR)
            {
               // Get the role attribute of the enclosing table
               String tableRole = getCleanAttribute(findEnclosingElement(node, TAG_TABLE), ATTR_ROLE);

               // tr can have a role attribute
               // ONLY: role="row" | role="rowgroup" | role="rowheader" inside table role="grid"
               if (ROLE_PRESENTATION.equalsIgnoreCase(roleAttr))
               {
                  // No checks if the user tried to mark it as a ROLE_PRESENTATION row
               }
               else if (roleAttr != null && roleAttr.length() != 0)
               {
                  // tableRole is null when no enclosing table exists, so a row role outside any
                  // table is also reported.
                  if ((roleAttr == ROLE_ROW || roleAttr == ROLE_ROWHEADER || roleAttr == ROLE_ROWGROUP) && tableRole != ROLE_GRID)
                  {
                     // ROLE_ROW inside a table that is not ROLE_GRID
                     tool.addError(node, "RowInsideGrid", roleAttr, ATTR_ROLE, null, null);
                  }
               }
               else if (tableRole == ROLE_PRESENTATION)
               {
                  // tr without role inside a table role ROLE_PRESENTATION.
                  addPresentationError( tool, node );
               }
            }
            else if (tag == TAG_TD)
            {
               // Starts at the td and walks up. rowRole is null when there is no enclosing tr.
               String rowRole = getCleanAttribute(findEnclosingElement(node, TAG_TR), ATTR_ROLE);
               
               // td can have role ONLY: GRIDCELL inside tr role=ROLE_ROW
               if (roleAttr != null && roleAttr.length() != 0)
               {
                  if (roleAttr == ROLE_GRIDCELL && rowRole != ROLE_ROW)
                     // ROLE_GRIDCELL inside a tr role != ROLE_ROW
                  {
                     tool.addError(node, "ColumnInsideRow", roleAttr, ATTR_ROLE, null, null);
                  }
               }
               else
               {
                  if (rowRole == ROLE_PRESENTATION)
                  {
                     // Add role="ROLE_PRESENTATION" to td attribute
                     addPresentationError( tool, node );
                  }
               }
            }
            else if (tag == TAG_TH)
            {
               // th can have role ONLY: ROLE_COLHEADER | ROLE_COLGROUP inside tr role=ROLE_ROWHEADER
               if (roleAttr == ROLE_COLHEADER || roleAttr == ROLE_COLGROUP)
               {
                  String rowRole = getCleanAttribute(findEnclosingElement(node, TAG_TR), ATTR_ROLE);
                  if (rowRole != ROLE_ROWHEADER)
                     // ROLE_COLHEADER inside a tr role != ROLE_ROWHEADER
                  {
                     tool.addError(node, "ColheaderInsideRowheader", roleAttr, ATTR_ROLE, null, null);
                  }
               }
               else
               {
                  // Any non-empty scope value is accepted.
                  String scope = getCleanAttribute(node, ATTR_SCOPE);
                  if (scope == null)
                  {
                     // No role for a <th> element
                     String suggestAttr = ATTR_ROLE;
                     String suggestValue = ROLE_PRESENTATION;
                     
                     // Suggestions: inside a grid, role="columnheader"; in a table with no role,
                     // scope="col"; otherwise, role="presentation".
                     String tableRole = getCleanAttribute(findEnclosingElement(node, TAG_TABLE), ATTR_ROLE);
                     
                     if (tableRole == ROLE_GRID)
                     {
                        suggestValue = ROLE_COLHEADER;
                     }
                     else if (tableRole == null)
                     {
                        suggestAttr = ATTR_SCOPE;
                        suggestValue = SCOPE_COL;                              
                     }
                     
                     tool.addError(node, "MissingRole", roleAttr, suggestAttr, suggestValue, null);
                  }
               }
            }

            // Table-related tags never reach the title check.
            continue;
         }

         // check for title tag
         if (tag == TAG_TITLE)
         {
            // Each title element overwrites seenTitle, so the last title reached in the walk
            // decides.
            String nodeText = StringUtil.normalize(node.getText());
            // Check for a child Element 
            IXml firstRealChild = getFirstRealChild( node );
            String firstRealChildText = firstRealChild != null
              ? StringUtil.normalize(firstRealChild.getText()) : null;
            
            // Check for an HTMLContent Child Element
            IXml htmlContentChild = node.findElement("//HTMLContent");
            String htmlContentChildText = htmlContentChild != null
              ? StringUtil.normalize(htmlContentChild.getText()): null;
            // We must have a page title that consists of either text, a child Element,
            // or an HTMLContent child Element.
            seenTitle = nodeText != null || firstRealChildText != null || htmlContentChildText != null;
         }

      } // end while

      if ( testPageTitle && ! seenTitle )
      {
         String nameAttr = getNameAttr(contents);
         if (nameAttr == null || nameAttr.length() == 0)
         {
            // Runs only when the root has none of _name_, name or id. After this, getNameAttr on
            // the root returns the page name.
            contents.setAttribute(ATTR_UNDERSCORE_NAME, pageName);
         }

         tool.addError(contents, "PageTitle", null, (String) null, null,
               null);
      }
   }

   /**
    * Return the first child element that is not HTMLContent, looking inside
    * HTMLWRAPPER elements.
    * 
    * @param node
    * @return the first real child, or null
    */
   private static IXml getFirstRealChild(IXml node)
   {
      if (node == null)
      {
         return null;
      }
      // Skip any leading HTMLContent nodes
      IXml result = node.getFirstChildElement();
      // Element names are compared without regard to case.
      while (result != null && result.getName().equalsIgnoreCase("HTMLContent"))
      {
         result = result.getNextSiblingElement();
      }
      // Look inside a wrapper tag
      if (result != null && result.getName().equalsIgnoreCase("HTMLWRAPPER"))
      {
         // check the child recursively first to loop through the child chain
         IXml realOne = getFirstRealChild(result);
         
         // if there's no child subtree to check go through the siblings
         if (realOne == null)
         {
            // When the wrapper yields nothing, the search continues from the wrapper's next
            // sibling.
            realOne = getFirstRealChild(result.getNextSiblingElement());
         }
         
         result = realOne;
      }
      
      return result;
   }

   /**
    * Report a table without a summary attribute.
    * 
    * @param tool
    * @param node
    */
   private static void checkForSummary(AccessibilityTool tool, IXml node)
   {
      String summary = node.getAttribute(ATTR_SUMMARY);
      if ( summary == null || summary.length() == 0)
      {
         // A missing summary and an empty summary are reported the same way.
         tool.addError(node, "TableNeedsSummary", null,
               ATTR_SUMMARY, null, ATTR_SUMMARY);
      }
   }

   /**
    * Report a missing presentation role and set it on the node.
    * 
    * @param tool
    * @param node
    */
   private static void addPresentationError( AccessibilityTool tool, IXml node )
   {
      // The suggested fix is role="presentation".
      tool.addError(node, "MissingRole", null,
            ATTR_ROLE, ROLE_PRESENTATION, ATTR_ROLE);
      // The role is also written onto the node. Checks that run later read this attribute, so a tr
      // or td looking up its enclosing table or row sees "presentation".
      node.setAttribute(ATTR_ROLE, ROLE_PRESENTATION);
   }

   /**
    * Return the clean, interned attribute of node
    * 
    * @param node
    *           Xml node
    * @param attrName
    *           Name of Attribute
    * @return the clean, interned attribute of node, or null if not found
    */
   private static String getCleanAttribute(IXml node, String attrName)
   {
      if (node == null)
      {
         return null;
      }
      String roleAttr = node.getAttribute(attrName);
      if (roleAttr != null)
      {
         // Interning makes the result comparable with ==. Callers compare it by reference against
         // the ROLE_ and TYPE_ constants, for example "GRID" becomes the same object as ROLE_GRID.
         // No trimming is done, so " grid" does not match.
         roleAttr = roleAttr.toLowerCase().intern();
      }
      // Interned strings and the "" literal are the same object, so this reference test catches an
      // empty attribute. Callers then treat an empty attribute exactly like a missing one.
      if (roleAttr == "")
      {
         roleAttr = null;
      }
      return roleAttr;
   }

   /**
    * Return node or its nearest ancestor with the given tag, or null.
    * 
    * @param node
    * @param elementTag
    */
   private static IXml findEnclosingElement(IXml node, String elementTag)
   {
      // The search starts at node itself. It returns null when no ancestor has the tag;
      // getCleanAttribute accepts that null.
      while (node != null
            && !elementTag.equalsIgnoreCase(node.getName()))
      {
         node = node.getParentElement();
      }
      return  node;
   }

   /**
    * Return the best Name attribute available.
    * 
    * @param node
    * @return the best Name attribute available.
    */
   public static String getNameAttr(IXml node)
   {
      // Precedence is _name_, then name, then id. An empty value at any level falls through to the
      // next one.
      String name = node.getAttribute(ATTR_UNDERSCORE_NAME);
      if (name == null || name.length() == 0)
      {
         name = node.getAttribute(ATTR_NAME);
      }
      if (name == null || name.length() == 0)
      {
         name = node.getAttribute(ATTR_ID);
      }
      // Only an empty id can reach here empty. It is returned as null, so callers never see "".
      if ( name != null && name.length() == 0 )
      {
         name = null;
      }
      return name;
   }

   /**
    * Return true, if attribute is on node, false otherwise.
    * 
    * @param node
    *           Valvatia node
    * @param attr
    *           attribute
    * @return true, if attribute is on node, false otherwise.
    */
   public static boolean hasAttribute(IXml node, String attr)
   {
      if ( node == null)
      {
         return false;
      }
      // A missing attribute map is treated as having no attributes.
      Map<String, String> attributes = node.getAttributes();
      if (attributes == null)
      {
         return false;
      }

      return attributes.containsKey(attr);
   }

}
