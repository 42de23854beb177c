package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* This generator processes a dramatically simplified data hierarchy
* and turns it into a  natural column view.
*/
public class NewsColumns
  extends DataHierarchyModifierBuilder
  implements PageAutomationBuilder
{

  private static final String MY_BDEF_ID =
    "com.valvatia.builders.webapp.pageautomation.NewsColumns";
  public static String NCBaseType = "NewsColumnBase";
  public static String NCCellType = "NewsColumnCell";
 
  /**
  * The names of this builder's input properties.
  */
  public interface Constants
  {
    public static final String Name             = "Name";
    public static final String NumberOfColumns  = "NumberOfColumns";
    public static final String FieldManagement  = "FieldManagement";
    public static final String Instructions     = "Instructions";
    public static final String ColumnInfo       = "ColumnInfo";
    public static final String NewGroupNames    = "NewGroupNames";
    public static final String ChildrenInfo     = "ChildrenInfo";
    public static final String AdditionalFields = "AdditionalFields";
  }

  protected String management;
  protected int numberOfColumns;
  protected IXml ncChildrenInfo;

  public void doBuilderCall( GenContext genContext,
                             AutomationHelper helper,
                             BuilderCall builderCall,
                             BuilderInputs builderInputs)
  {
    webApp = helper.getWebApp();

    management = builderInputs.getString( Constants.FieldManagement, "automatic");
    String strNOC = builderInputs.getString( Constants.NumberOfColumns, "2");
    numberOfColumns = PageAutomationRuntime.safeParseInt( strNOC);
    // Accepted range is 1..9, and the default is 2. Out of range stops the builder before the
    // superclass runs.
    if( numberOfColumns <= 0 || numberOfColumns > 9) {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Res.getString("NewsColumns.0"));
      return;
    }

    ncChildrenInfo = builderInputs.getXml( Constants.ChildrenInfo, null);
    // Explicit management cannot work without ChildrenInfo.
    if( ncChildrenInfo == null && management.equalsIgnoreCase("explicit")) {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Res.getString("NewsColumns.2"));
      return;
    }

    // call the superclass to do the rest.
    super.doBuilderCall( genContext, helper, builderCall, builderInputs);
  }


  /**
    * Each (sub)class that handles the inputs and outputs in different ways
    * should override this method to set our generic inputs (if necessary).
    * <p>We already fetched the inputs we need, above, so all we have to do is reflect
    * them to the generic variables defined in our superclass.
    */
  protected void gatherDHMInputs() {
    name = builderInputs.getString( Constants.Name, null);
    // Fields not covered by the children info are hidden.
    unrepresentedFields = "Hidden";
    orphanage = null;
    childrenInfo = ncChildrenInfo;
    if( childrenInfo == null) {
      // yes we have no children declared: the fields keep their original order.
      childrenInfo = ncChildrenInfo = XmlUtil.create( "dummy");
    }
  }

  /**
  * Process an element passed to this builder.
  * We must place the elements into multiple containers, instead of just one.
  * @param element  The element to process.
  */
  protected void processElement(Element element)
  {
    if (  element instanceof Container)
    {
      Container container = (Container)element;
      // can't work without the html template information...
      Object htmlTemplate = container.getProperty("HTMLTemplate");
      if (  htmlTemplate != null) {
        processContainer( container);
      }
      else {
        BuilderDef myBDef = BuilderManager.getManager().getBuilderDef( MY_BDEF_ID);
        String msg = StringUtil.printf( Res.getString("NewsColumns.3"),
          container.getName(), myBDef.getName());
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg);
      }
    }
    else if( element instanceof Leaf) {
      String msg = StringUtil.printf( Res.getString("NewsColumns.1"), element.getName(),
        builderCall.getBuilderDef().getName());
      // A Leaf cannot be split into columns, so it gets only a warning.
      builderCall.addMessage( BuilderCall.SEVERITY_WARNING, msg);
    }
  }

  /**
    * Train the hierarchy to display elements in the proper order.
    * @param container The container whose children we re-order.
    */
  protected void processContainer(Container container)
  {
    int count;

    // almost let superclass process explicit management cases
    if( management.equalsIgnoreCase("explicit")) {
      // order of processing is the order the user specified
      childrenInfo = ncChildrenInfo;

      // call the superclass to do this one...
      super.processContainer( container);
    }
    else {
      // In this case the order of processing follows the ChildrenInfo
      // entries; fields not listed there keep their original order.

      // Method: We can do this in-place, by just unhooking all the fields and
      // moving them in order into column containers.

      // First, place any headings and visibility settings onto the child elements.
      for( IXml chd = ncChildrenInfo.getFirstChildElement();
        chd != null; chd = chd.getNextSiblingElement())
      {
        String chName = chd.getText("Name");
        Element element = container.findChild( chName);
        if( element != null)
        {
          String status = chd.getText("Status");
          // "Show" only raises a hidden element to mode 1 and leaves any other visible mode
          // unchanged.
          if( "Hide".equalsIgnoreCase( status))
            element.setDisplayMode( 0);
          else if( "Show".equalsIgnoreCase( status) &&
            element.getDisplayMode() == 0)
            element.setDisplayMode( 1);
          String heading = chd.getText("Heading");
          element.setLabel(heading);
        }
      }

      container.addModifierBuilderCallID(builderCall.getBuilderCallID());

      // Now we can reorganize. First move all the children to a map
      // for later reference. This also simplifies the ordering problem.
      Map saveChildren = new HashMap();
      count = 0;

	    List children = container.getChildren();
      // The copy must be taken first, because the loop below removes every child from the list
      // returned by getChildren.
      List saveOrder = new ArrayList(children);
      for( Iterator iter = children.iterator(); iter.hasNext(); ) {
        Element child = (Element) iter.next();
        iter.remove();
        // Children are keyed by name. With duplicate names, only the last one can be placed
        // through ChildrenInfo.
        saveChildren.put( child.getName(), child);

        // Only visible children count toward column sizing.
        if( child.getDisplayMode() != 0)
          count++;
      }

      // Then return them in order into new containers
      int childrenPerColumn = ( count + numberOfColumns - 1) / numberOfColumns;
      int inserted = 0, columnCount = 1;
      Container currentColumn = null;

      for( IXml chd = ncChildrenInfo.getFirstChildElement();
        chd != null; chd = chd.getNextSiblingElement())
      {
        String chName = chd.getText("Name");
        Element element = (Element) saveChildren.remove( chName);
        if( element != null)
        {
          // hidden elements remain in the container
          if( element.getDisplayMode() == 0)
            container.addChild( element);
          else // fill up the columns
          {
            // A new column is started whenever the counter wraps back to 0 after reaching
            // childrenPerColumn.
            if( inserted++ == 0 || currentColumn == null)
              currentColumn = createColumn( container, columnCount++);
            currentColumn.addChild( element);
            inserted %= childrenPerColumn;
          }
        }
      }

      // Then whatever's left, use the original order!
      if( ! saveChildren.entrySet().isEmpty())
      {
        for( Iterator iter = saveOrder.iterator(); iter.hasNext(); )
        {
          Element element = (Element) iter.next();
          String chName = element.getName();
          // Anything still in the map was not listed in ChildrenInfo. Those elements are appended
          // in their original order, continuing the current column count.
          Object obj = saveChildren.get( chName);
          // hidden elements remain in the container
          if( obj != null && element.getDisplayMode() == 0)
            container.addChild( element);
          else if( obj != null)
          {
            if( inserted++ == 0 || currentColumn == null)
              currentColumn = createColumn( container, columnCount++);
            currentColumn.addChild( element);
            inserted %= childrenPerColumn;
          }
        }
      }
    }

    // tag each of the elements with types for the "offspring"
    container.setType( NCBaseType);

    // iterate through all direct children and set the type
    List elements = container.getChildren();
	// Direct children now include the column containers and any hidden elements re-added above.
	for (Iterator iter = elements.iterator(); iter.hasNext();)
	{
		Element child = (Element)iter.next();
	  	child.setType( NCCellType);
	}
  }


  private Container createColumn( Container container, int columnCount)
  {
    // Columns are numbered from 1. Example: name "orders" gives "ordersColumn1", "ordersColumn2".
    String colName = name + "Column" + columnCount;
    Container result =
      new Container( webApp, builderCall, container, colName, null, null);
    // Columns are data-transparent and unlabeled.
    PageAutomationDisplayManagerBuilder.setupDataTransparency( result);
    result.setLabel( null);

    container.addChild( result);
    return result;
  }
}
