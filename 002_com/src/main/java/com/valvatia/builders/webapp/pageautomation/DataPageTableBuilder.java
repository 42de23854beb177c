/*
 * Turns the inputs of one data-table builder call into a page-automation container's table layout.
 * doBuilderCall reads every input into the instance fields, then hands off to processElement,
 * which finds the target element and, for a container, runs processContainer. That step adds the
 * generated columns (counter, delete control, extra named columns), orders and styles them, and
 * writes the local properties used later to render the table. Because the helpers read the fields
 * rather than parameters, all inputs must be gathered before processElement runs. The static
 * helpers convertSortType, createAddedColumn and prepareGeneratedLeaf depend only on their
 * arguments.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pageautomation.content.BeanLeaf;
import com.valvatia.builders.webapp.pageautomation.content.BeanReference;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContainerAlias;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.LeafAlias;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataPageTableBuilder extends PageAutomationBuilderBase implements PageAutomationBuilder, IExemplar {
   /**
    * COUNTER_SUFFIX is appended to the container name to name the counter column, so a container
    * named Orders gets Orders_Counter.
    */
   public interface Fields extends DataPageTableModifier.BuilderStaticValues {
      String COUNTER_SUFFIX = "_Counter";
      /**
       * Same text as the Status value that processChildrenInfoTable accepts but acts on like "Do
       * Not Change".
       */
      String CHISVAL_CONDITIONAL = "Hide Conditionally";
   }

   protected String name;
   /**
    * Column-definition XML: each child element gives Name, Status, Heading, Width, Alignment and
    * Sortable for one column. When null, the columns are not reordered even if manageColumns is
    * true.
    */
   protected IXml childrenInfo;
   protected String deleteColumnStyle;
   protected String deleteLinkText = null;
   protected String deleteButtonText = null;
   /**
    * Starts as "None" and is only replaced when a delete column style is chosen;
    * gatherDeleteMethodType can set it back to "None".
    */
   protected String deleteMethodType = "None";
   protected String deleteMethod = null;
   protected String keyField = null;
   protected String createMethod = null;
   protected boolean addCounterColumn;
   /**
    * Names from the comma-separated AddOtherColumns input; after gatherAddOtherColumns it is
    * either an empty list or one name per token.
    */
   protected List addedColumns;
   protected boolean manageColumns;
   /**
    * "After", "Before" or "Last"; null is treated as "After". It is read only when manageColumns
    * is false.
    */
   protected String placeAddedColumns = null;      
   protected String counterColumnHead = null;      
   protected String deleteColumnHead = null;  
   protected String dataPagingPageSize = null;
   /**
    * Only ever TRUE or null, so the container gets PagingAutoReset only when automatic reset was
    * requested.
    */
   protected Boolean pagingAutoReset = null;
   protected String emptyDataAction = null;
   protected String customHideLocation = null;
   protected String emptyDataMessage = null;
   protected String emptyDataMessageLocation = null;
   /**
    * Three states: null leaves the container's flattening as is, FALSE and TRUE set it explicitly.
    */
   protected Boolean flattenChildren = null;
   protected String loopVarName = null;
   protected String counterVarName = null;
   protected String pagingAsstName = null;
   
	@Override
	public void doBuilderCall(GenContext genContext,AutomationHelper helper,BuilderCall builderCall,BuilderInputs builderInputs) {
		// Runs first; the private helpers called below read the inherited genContext, helper,
		// builderCall and builderInputs fields, not these parameters.
		super.doBuilderCall(genContext,helper,builderCall,builderInputs);
      
		// Stays null when the locator resolves to nothing, and is then written as null at design
		// time.
		String defaultName = null;
      this.name = builderInputs.getString("Name", null);
      String singleField = builderInputs.getString("SingleField", null);
      this.childrenInfo = builderInputs.getXml("ChildrenInfo", null);
      this.addCounterColumn = builderInputs.getBoolean("AddCounterColumn", false);
      String addOtherColumns = builderInputs.getString("AddOtherColumns", null);
      this.deleteColumnStyle = builderInputs.getString("DeleteColumnStyle", "No Delete Column");
      // The delete inputs are read only for a real delete style, so with "No Delete Column" the
      // delete fields keep their null and "None" defaults.
      if( !this.deleteColumnStyle.equalsIgnoreCase("No Delete Column") ) {
         this.deleteLinkText = builderInputs.getString("DeleteLinkText", null);
         this.deleteButtonText = builderInputs.getString("DeleteButtonText", null);
         this.deleteMethodType = builderInputs.getString("DeleteMethodType", "None");
         this.deleteMethod = builderInputs.getString("DeleteMethod", null);
         this.createMethod = builderInputs.getString("CreateMethod", null);
      }            
      this.manageColumns = builderInputs.getBoolean("ManageColumns", true);
      // Column headings and added-column placement only apply when the columns are not being
      // managed from ChildrenInfo.
      if(!this.manageColumns) {
        this.counterColumnHead = builderInputs.getString("CounterColumnHead", null);
        this.deleteColumnHead = builderInputs.getString("DeleteColumnHead", null);  
        this.placeAddedColumns = builderInputs.getString("PlaceAddedColumns", null);
      }
      boolean enableDataPaging = builderInputs.getBoolean("EnableDataPaging", false);
      if(enableDataPaging) {
         this.dataPagingPageSize = builderInputs.getString("DataPagingPageSize",null);
         boolean b = builderInputs.getBoolean("AutomaticReset", false);
         // A false AutomaticReset leaves pagingAutoReset null rather than FALSE, so no property is
         // written for it.
         if(b) this.pagingAutoReset = Boolean.TRUE;
         this.pagingAsstName = builderInputs.getString("PagingAsstName", null);
      }
      
      // additional columns
      gatherAddOtherColumns(addOtherColumns);
      
      // delete column actions
      gatherDeleteMethodType();
      
      // empty data stuff
      this.emptyDataAction = builderInputs.getString("EmptyDataAction","HeadersMessage");
      // The message and its named location are read for every empty-data action; the hide location
      // is read only for CustomLocationHidden.
      this.emptyDataMessage = builderInputs.getString("EmptyDataMessage",null);
      this.emptyDataMessageLocation = builderInputs.getString("CustomMessageLocation",null);
      if(this.emptyDataAction.equalsIgnoreCase("CustomLocationHidden")) {
         this.customHideLocation = builderInputs.getString("CustomHideLocation",null);
      }

      // flatten children
      String str = builderInputs.getString("FlattenChildren","NoChange").trim();
      if("No".equals(str)) {
         this.flattenChildren = Boolean.FALSE;
      } else if ("Yes".equals(str)) {
         this.flattenChildren = Boolean.TRUE;
      }

      // loop var name
      this.loopVarName = builderInputs.getString("LoopVarName",null);
      
      // counterVarName
      this.counterVarName = builderInputs.getString("CounterVarName",null);

      // get and process the element
      Element element = processElement(singleField);
      if( element != null ) {
         defaultName = element.getName();
      }
      if( genContext.isDesignTime() ) {
         builderInputs.setString("DefaultName", defaultName);
      }
      
   }
   
   /**
    * Each token is trimmed and passed through checkReservedName, whose result replaces it; the
    * builder call is passed only at design time. For example, " Total , Tax" yields Total and Tax.
    */
   private void gatherAddOtherColumns(String addOtherColumns) {
      if( addOtherColumns == null ) {
         this.addedColumns = Collections.EMPTY_LIST;
      } else {
         String[] array = StringUtil.tokenize(addOtherColumns, ",", false);
         this.addedColumns = new ArrayList();
         for( int i = 0; i < array.length; i++ ) {
            String colName = array[i].trim();
            colName = AutomationHelper.checkReservedName( colName, genContext.isDesignTime() ? builderCall : null );
            this.addedColumns.add(colName);
         }
      }
   }

   /**
    * The key-based types need both a delete method and a KeyField; the ordinal types need only the
    * method. If a required value is missing, a warning is added and the type becomes "None". The
    * method is checked before the key, so when both are missing only the method warning appears.
    * Any other type is left untouched.
    */
   private void gatherDeleteMethodType() {
      if( "byKeyNoRemove".equals(this.deleteMethodType)
         || "byKeyRemove".equals(this.deleteMethodType) )
      {
         this.keyField = builderInputs.getString("KeyField", null );
         if( this.deleteMethod == null || this.deleteMethod.length() == 0 ) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING,Res.getString("DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__5")); 
            this.deleteMethodType = "None";
         } else if( this.keyField == null || this.keyField.length() == 0 ) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING,Res.getString("DataPageTableBuilder.Key_Field_not_specified,_changing___Delete_Method_Type___to___None.__6")); 
            this.deleteMethodType = "None";
         } else {
            checkMethod(this.deleteMethod, Res.getString("DataPageTableBuilder.Delete_7"));
         }
         
      } else if( "byOrdinalNoRemove".equals(this.deleteMethodType)
                 || "byOrdinalRemove".equals(this.deleteMethodType) ) 
      {
         if( this.deleteMethod == null || this.deleteMethod.length() == 0 ) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING,Res.getString("DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__8")); 
            this.deleteMethodType = "None";
         } else {
            checkMethod(this.deleteMethod, Res.getString("DataPageTableBuilder.Delete_9"));
         }
      }
   }

   /**
    * Only adds a warning and never stops the build: any action type other than 2, 3 or 4 from the
    * web app's lookup reports the method as not found.
    */
   private void checkMethod(String methodName,String methodType) {
      WebApp webApp = helper.getWebApp();
      int actionType = webApp.getActionType(methodName);
      if( actionType == 2 ) {
         // okay
      } else if( actionType == 4 ) {
         // okay
      } else if( actionType == 3 ) {
         // okay
      } else {
         String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.{0}_Method___{1}___not_found._10"),methodType,methodName); 
         builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
      }
   }
   
   /**
    * Handles three cases: nothing found (warning), a Container (hidden check, design-time
    * registration of this builder call, then processContainer), or another element kind (error,
    * left unmodified). The element is returned in every case, including null.
    */
   protected Element processElement(String locator) {
      Element element = helper.findElement(locator);
      if( element == null ) {
         String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.0"), locator);
         builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);      
      } else if( element instanceof Container ) {
         String msg = AutomationHelper.checkIfElementHidden(element,locator);
         if( msg != null ) builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
         Container container = (Container) element;
         if( genContext.isDesignTime() ) {
            container.addModifierBuilderCallID(builderCall.getBuilderCallID());
            container.putLocalProperty("DCMBuilderCall", builderCall);
         }
         processContainer(container);
      } else {
         String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.1"), locator);
         builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      }
      
      return element;
   }

   /**
    * addTemplateInfoToElement runs before any column work. The children list is then edited in
    * place to add, remove and reorder columns.
    */
   private void processContainer(Container container) {
      addTemplateInfoToElement(container);
      List children = container.getChildren();
      int insertionIndex = 0;

      // map for O(1) lookup of children
      Map chMap = new HashMap();
      Iterator iter = children.iterator();
      while(iter.hasNext()) {
         Element item = (Element)iter.next();
         chMap.put(item.getName(),item);
      }

      // add the counter column, if configured
      if(this.addCounterColumn) {
        String counterColumnName = container.getName()+ DataPageTableBuilder.Fields.COUNTER_SUFFIX;
        // The counter is only created if no child already has that name. It goes in at index 0 and
        // moves insertionIndex to 1, so "Before" columns land after it.
        if(chMap.get(counterColumnName) == null) {
          Leaf counter = new Leaf(helper.getWebApp(), builderCall, container, counterColumnName, "positiveInteger");
          counter.setIsSpecialCounter(true);
            AutomationHelper.assignNodes(counter,container.getPage(),counterColumnName,false);
            counter.putLocalProperty("IsPostGeneratedElement",Boolean.TRUE);
            if(this.counterColumnHead != null) counter.setLabel(counterColumnHead);            
            chMap.put(counterColumnName,counter);
            children.add(insertionIndex++,counter);
         }
      }
      
      // delete column, if configured
      Leaf delete = null;
      String deleteColumnName = null;
      boolean createMethods = false;
      // CreateMethodsOnly turns on the row methods below without adding any delete column.
      if(this.deleteColumnStyle.equals("CreateMethodsOnly")) {
         createMethods = true;
      } else if(!this.deleteColumnStyle.equals("No Delete Column")) {
         // make column for delete button or link
         deleteColumnName = container.getName() + "_PageAutoDelete";
         // An existing delete column, for example Orders_PageAutoDelete, is reused but taken out
         // of the list so it can be appended at its chosen place below.
         delete = (Leaf) chMap.get(deleteColumnName);
         if( delete == null ) {
            delete = addDeleteColumn(container, deleteColumnName);
         } else {
            children.remove(delete);
         }          
         if(this.deleteColumnHead != null) delete.setLabel(deleteColumnHead);
      }

      // column placement
      if(this.manageColumns && this.childrenInfo != null) {
        // A newly created delete column is not in the map yet; it has to be added so ChildrenInfo
        // can place it by name.
        if( delete != null ) {
          chMap.put(deleteColumnName,delete);
        }
        
   		// put the children back in order and modify the specified properties
   		processChildrenInfoTable(container ,chMap);        
      } else { // not managing columns
        // Example with children [A,B], a counter C, added [X] and delete D. "After" gives
        // [C,A,B,X,D], "Before" gives [C,X,A,B,D] and "Last" gives [C,A,B,D,X]. Without a counter,
        // "Before" inserts at index 0.
        if(this.placeAddedColumns == null || this.placeAddedColumns.equalsIgnoreCase("After") ) {
          insertionIndex = children.size(); // after all children
          insertAddedColumns(container, children, insertionIndex);
          if(delete != null) children.add(delete);
        } else if(this.placeAddedColumns.equalsIgnoreCase("Before")) {
          insertAddedColumns(container, children, insertionIndex);
          if(delete != null) children.add(delete);
        } else if(this.placeAddedColumns.equalsIgnoreCase("Last")) {
          if(delete != null) children.add(delete);
          insertionIndex = children.size(); // after all children
          insertAddedColumns(container, children, insertionIndex);
        }
      } 

		// create row methods
		if( createMethods || delete != null ) {
         container.putLocalProperty("CreateRowMethods", Boolean.TRUE);
			// Bean containers always get byOrdinalNoRemove, whatever the delete method type input
			// says.
			if (container.getBooleanProperty("IsBean", false)) {
            container.putLocalProperty("DeleteMethodType", "byOrdinalNoRemove");
         } else {
            container.putLocalProperty("DeleteMethodType", this.deleteMethodType);
         }
			container.putLocalProperty("DeleteMethod", this.deleteMethod);
			container.putLocalProperty("KeyField", this.keyField);
			container.putLocalProperty("CreateMethod", this.createMethod);
			// These checks run only at design time. An empty create method is not checked.
			if( genContext.isDesignTime()
				 && this.createMethod != null 
				 && this.createMethod.length() != 0 ) 
			{
				checkMethod(this.createMethod, Res.getString("DataPageTableBuilder.Add_Row_16"));
			}
         if( genContext.isDesignTime()
             && this.keyField != null 
             && this.keyField.indexOf("${") == -1 )
         {           
            if( container.findChild(this.keyField) == null ) {
               String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.Keyfield_named___{0}___was_not_found_in___{1}.__18"), this.keyField, container.getName());
               builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
         }
		}
      
      // data paging stuff      
      container.setDataPagingPageSize(this.dataPagingPageSize);
      if(this.pagingAutoReset != null) {
         container.putLocalProperty("PagingAutoReset",this.pagingAutoReset);
      }

      // empty data stuff
      if(this.emptyDataAction != null) {
         container.putLocalProperty("EmptyDataAction",this.emptyDataAction);
         container.putLocalProperty("EmptyDataMessage",this.emptyDataMessage);
         container.putLocalProperty("CustomHideLocation",this.customHideLocation);
         container.putLocalProperty("EmptyDataMessageNamedLocation",this.emptyDataMessageLocation);
      }

      if(this.flattenChildren != null) {
         // Uses putProperty, unlike the putLocalProperty calls around it.
         container.putProperty("IsVisuallyTransparentContainer", this.flattenChildren);
      }

      if(this.loopVarName != null) {
         container.putLocalProperty("RepeatedRegionLoopVariable", this.loopVarName);
      }
      
      if(this.counterVarName != null) {
         container.setCounterVarName(this.counterVarName);
      }    

      if(this.pagingAsstName != null) {
         container.putLocalProperty("GeneratedPagingAsstName", this.pagingAsstName);
      }
   }

   /**
    * Inserts at consecutive positions from the given index, keeping list order: at index 1 with
    * [X,Y], X goes to 1 and Y to 2. Each call creates new leaves.
    */
   private void insertAddedColumns(Container container, List children, int insertionIndex) {
      Iterator iterator = addedColumns.iterator();
      while( iterator.hasNext() ) {
        String addName = (String)iterator.next();
        Leaf leaf = createAddedColumn(container, addName, builderCall);
        children.add(insertionIndex++,leaf);
     }
   }
   
	private void processChildrenInfoTable(Container container, Map chMap) 
	{
		// The children are rebuilt from scratch in ChildrenInfo order. Every existing child is
		// still held in chMap, so none are lost.
		container.getChildren().clear();

		IXml node = childrenInfo.getFirstChildElement();
		while (node != null) {
			String colName = node.getText("Name");
			if( colName != null && colName.length() != 0 ) {
            // Removing the child from the map marks it as placed; whatever is left at the end is
            // appended unordered.
            Element child = (Element) chMap.remove(colName);
            if( child != null ) {
               child.addModifierBuilderCallID(builderCall.getBuilderCallID());
            } else {
               // A name that is neither an existing child nor a requested added column is warned
               // about and skipped. A known added name gets a freshly generated column.
               if( !addedColumns.contains(colName) ) {
                  String warning = StringUtil.printf(Res.getString("unknown_column_referenced"), colName);
                  builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
                  node = node.getNextSiblingElement();
                  continue;
               }
               child = createAddedColumn(container, colName, builderCall);
            }

            container.addChild(child);

            String status = node.getText("Status");
            if (status != null && !status.equals("Do Not Change")) {
               // Show maps to display mode 1 and Hide to 0. "Counter Column" only affects Leaf
               // children.
               if (status.equals("Show")) {
                  child.setDisplayMode(1);
               } else if (status.equals("Hide")) {
                  child.setDisplayMode(0);
               } else if (status.equals("Counter Column")) {
                  if(child instanceof Leaf) ((Leaf)child).setIsSpecialCounter(true);
               } else if (status.equals("Hide Conditionally")) {
                  // nothing
               }
            }

            String heading = node.getText("Heading");
            // The comparison ignores case, so "[do not change]" also keeps the current label. Any
            // other value sets both label and default label.
            if (!"[Do Not Change]".equalsIgnoreCase(heading)) {
               child.setLabel(heading);
               child.setDefaultLabel(heading);
            }

            String width = node.getText("Width");
            if (width != null && width.length() != 0) {
               child.putLocalProperty("ColumnWidth", width);
            }

            String align = node.getText("Alignment");
            if (align != null 
                  && align.length() != 0 
                  && !align.equals("Default")) {
               child.putLocalProperty("ColumnAlignment", align);
            }

            String sortable = node.getText("Sortable");
            // Blank or "Not Sortable" becomes null, and nothing is stored.
            sortable = convertSortType(sortable);
            if( sortable != null ) {
               boolean isPostGenerated = child.getBooleanProperty("IsPostGeneratedElement", false);
               // Generated columns with no FieldMergeDefinition cannot be sorted; they get a
               // warning instead of ColumnSortType.
               if( isPostGenerated == true && child.getProperty("FieldMergeDefinition") == null ) {
                  String warning = StringUtil.printf(Res.getString("sorting_not_allowed"), colName);
                  builderCall.addMessage(BuilderCall.SEVERITY_WARNING, warning);
               } else {
                  child.putLocalProperty("ColumnSortType", sortable);
               }
            }
         }

		   node = node.getNextSiblingElement();
		}

		// Children that ChildrenInfo did not name are still kept, appended after the listed ones
		// in HashMap iteration order, with one warning in total.
		if (!chMap.isEmpty()) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("Some_children_do_not"));
			Iterator iter = chMap.values().iterator();
			while( iter.hasNext() ) {
				Element ch = (Element)iter.next();
				container.addChild(ch);
			}
		}
	}   
   
   /**
    * Maps the Sortable text case-insensitively: "numbers" gives "Numbers", "Case Insensitive
    * String" gives "CaseInsensitive", "" gives null, and any unrecognised text such as "Alpha"
    * gives "CaseSensitive".
    */
   public static String convertSortType(String sortable) {
      if( sortable == null
          || sortable.length() == 0
          || sortable.equalsIgnoreCase("Not Sortable") )
      {
         sortable = null;
      } else if( sortable.equalsIgnoreCase("Date") ) {
         sortable = "Date";
      } else if( sortable.equalsIgnoreCase("Numbers") ) {
         sortable = "Numbers";
      } else if( sortable.equalsIgnoreCase("Case Insensitive String") ) {
         sortable = "CaseInsensitive";
      } else {
         sortable = "CaseSensitive";
      }
      
      return sortable;
   }
   
   /**
    * Builds a string-typed column whose kind depends on the container: a BeanLeaf bound to the
    * bean's class, a LeafAlias over a leaf created in the alias's real container, or a plain Leaf.
    * Every result is made optional and prepared as a blank generated element.
    */
   public static Leaf createAddedColumn(
      Container container,
      String colName, 
      BuilderCall builderCall )
   {
      Leaf insChild = null;
      WebApp webApp = container.getWebApp();
      if( container instanceof BeanReference ) {
         try {
            String classname = ((BeanReference)container).getClassname();
            // If the class cannot be loaded, an error message is added and the exception is
            // rethrown wrapped, so the build stops instead of returning null.
            Class c = DynamicClassLoader.loadClass(classname);
            insChild = new BeanLeaf(
               webApp, builderCall, 
               container, colName, "string",
               c, null );
         } catch( Exception e ) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("DataPageTableBuilder.Failed_to_add_additional_column__22")+e.toString()); 
            throw new WrappedException(e);
         }
      } else if ( container instanceof ContainerAlias ) {
         ContainerAlias alias = (ContainerAlias) container;
         Container real = alias.getRealContainer();
         Leaf realGenLeaf = 
            new Leaf(webApp, builderCall, real, colName, "string");
         realGenLeaf.setDataSourceExtension(colName);
         realGenLeaf.setMinOccurs(0);
         // The real leaf is prepared against the real container's page, and the alias is then
         // prepared against the alias container's page.
         prepareGeneratedLeaf(realGenLeaf,real.getPage(),true);
         insChild = new LeafAlias(realGenLeaf, builderCall, container);
      } else {
         insChild = new Leaf(webApp, builderCall, container, colName, "string");
         insChild.setDataSourceExtension(colName);
      }
      insChild.setMinOccurs(0);
      prepareGeneratedLeaf(insChild,container.getPage(),true);        
      return insChild;
   }
   
   /**
    * With setBlank the control type becomes blank. The IsPostGeneratedElement flag is what later
    * blocks sorting unless a FieldMergeDefinition exists.
    */
   public static void prepareGeneratedLeaf(Leaf insChild,Page page,boolean setBlank) {
      if(setBlank) {
         insChild.setControlType(Element.CT_BLANK);      
      }
      insChild.putLocalProperty("IsPostGeneratedElement", Boolean.TRUE);
      AutomationHelper.assignNodes(insChild,page,insChild.getName(),false);    
   }

   /**
    * Button and Link columns fire the container's delete method. ActionArgCounterName is that name
    * plus _Arg1, so deleteOrdersRow gives deleteOrdersRow_Arg1. Checkboxes give a boolean column
    * and flag the container as using checkboxes. Any other style returns null with nothing
    * assigned.
    */
   private Leaf addDeleteColumn(Container container, String deleteColumnName) {
      Leaf delete = null;
      if( this.deleteColumnStyle.equals("Button") ) {
         delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "string");
         delete.setControlType( Element.CT_BUTTON );
         delete.putLocalProperty("ButtonLabelSource","Specify");
         delete.putLocalProperty("ButtonLabel", this.deleteButtonText);
         delete.putLocalProperty("ActionType", "IfInForm");
         delete.putLocalProperty("IsModelAction", "true" );
         delete.putLocalProperty("RenderOuterPage", "true" );
         String removeMethodName = container.getDeleteMethodName();
         delete.putLocalProperty("Action", removeMethodName );
         delete.putLocalProperty("ActionArgCounterName", removeMethodName+"_Arg1");  
         delete.setInputOutputType( 1 );
      } else if( this.deleteColumnStyle.equals("Link") ) {
         delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "string");
         delete.setControlType( Element.CT_LINK );
         delete.putLocalProperty("LinkTextSource","Specify");
         delete.putLocalProperty("LinkText",this.deleteLinkText);
         delete.putLocalProperty("ActionType", "IfInForm");
         delete.putLocalProperty("IsModelAction", "true" );
         delete.putLocalProperty("RenderOuterPage", "true" );
         String removeMethodName = container.getDeleteMethodName();
         delete.putLocalProperty("Action", removeMethodName );
         delete.putLocalProperty("ActionArgCounterName", removeMethodName+"_Arg1");  
         delete.setInputOutputType( 1 );
      } else if( this.deleteColumnStyle.equals("Checkboxes") ) {
         container.putLocalProperty("ContainerUsingCheckboxes", Boolean.TRUE );
         delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "boolean");
         delete.setControlType( Element.CT_CHECKBOX );
         delete.setInputOutputType( 2 );
         // The checkbox value is overridden to "false", so each row's box starts unchecked.
         delete.setDataSourceOverride("false");
      }

      if( delete != null ) {
         AutomationHelper.assignNodes(delete,container.getPage(),deleteColumnName,false);
         delete.putLocalProperty("IsPostGeneratedElement", Boolean.TRUE);
         delete.setMinOccurs(0);
      }
      return delete;
   }
   
	@Override
	public Object newInstance() {
      // Returns a new builder so that the per-call state held in the fields is not shared between
      // builder calls.
      return new DataPageTableBuilder();
	}
}
