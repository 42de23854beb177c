package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.api.TextInput;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This is a Factory to add people picker functionality to a page. The builder
 * creates a link with an image next to a selected UI control to launch the
 * people picker.
 * 
 */
public class PeoplePickerBuilder extends BaseWebAppControlBuilder implements
    IExemplar {

  /**
   * This interface defines the constants known by the People Picker Builder.
   */
  public interface Constants {
    /**
     * This is the name of the builder input that contains the name of the page
     * location to process.
     */
    public static final String Name = "Name";

    /**
     * This is the name of the builder input that contains the page location to
     * process.
     */
    public static final String PageLocation = "PageLocation";

    /**
     * This is the name of the builder input that contains the url to the image
     * to launch the local page.
     */
    public static final String Image = "Image";

    /**
     * This is the name of the builder input for the search img alt text.
     */
    public static final String SearchImage_AltText = "SearchImage_AltText";

    /**
     * This is the name of the builder input for the remove btn img path.
     */
    public static final String RemoveBtnImage = "RemoveBtnImage";

    /**
     * This is the name of the builder input for the remove img alt text.
     */
    public static final String RemoveImage_AltText = "RemoveImage_AltText";

    /**
     * This is the name of the boolean builder input to turn on email address
     * retrieval.
     */
    public static final String RequireEmail = "RequireEmail";

    /**
     * This is the name of the boolean builder input to turn on multi
     * selection.
     */
    public static final String MultiSelection = "MultiSelection";

    /**
     * Control type to use when multi selection is turned on: list or
     * textfield.
     */
    public static final String ControlType = "ControlType";

    /**
     * The default text value for the text field.
     */
    public static final String Value = "Value";

    /**
     * This is the delimiter the people picker will use to delimit multiple
     * items when the result written back to the text field is a single string.
     */
    public static final String MultiResultDelimiter = "MultiResultDelimiter";

    /**
     * When PickerMode is set to "list", optionally prompt the user to enter the
     * size of the list box.
     */
    public static final String ListSize = "ListSize";

    /**
     * When PickerMode is set to "list", optionally specify a lookup table that
     * will be used as the list box data source.
     */
    public static final String LookupTable = "LookupTable";

    /**
     * When PickerMode is set to "list", optionally specify a list of options
     * that will be used as the list box data source.
     */
    public static final String Options = "Options";

    /**
     * Key used to set values from lookup table, or approved option list when
     * list control is selected. This is direct correlation with lookup table
     * and options builder inputs.
     */
    public static final String ValueKey = "ValueKey";

    /**
     * Key used to render text from lookup table, or approved option list when
     * list control selected. Direct correlation with lookup table and options
     * builder inputs.
     */
    public static final String TextKey = "TextKey";

    /**
     * Boolean builder input that controls whether duplicate options are
     * removed from the list.
     */
    public static final String RemoveDuplicateOptions = "RemoveDuplicateOptions";

    /**
     * This string is used to indicate that the ds scripts have been added. This
     * prvents multiple scripts from being added to the page when the control is
     * dropped multiple times on the same page.
     */
    public static final String People_Picker_Scripts_Added = "DSScriptsAdded";

    /**
     * Default path to the people picker base page.
     */
    public static final String BASE_PAGE = "/factory/pages/directory_search.html";

    public static final String BASE_PAGE_REMOVE_BTN = "removeBtn";

    public static final String BASE_PAGE_SEARCH_BTN = "searchBtn";

    public static final String BASE_PAGE_TARGET_INPUT = "targetInput";

    public static final String BASE_PAGE_OPEN_PEOPLE_PICKER_SCRIPT = "openPeoplePickerScript";

    public static final String BASE_PAGE_WRAPPER = "wrapper";

    /**
     * Directory Search and Directory List have differing scope inputs: This
     * input is used to set the scope value.
     */
    public static final String SearchScope = "SearchScope";

    /**
     * The People Picker supports returning values managed by the directory
     * server for the chosen user. The control exposes one or more directory
     * attributes as Email or Unique ID when a user is selected
     */
    public static final String ReturnValueType = "ReturnValueType";

    /** Directory sripts use secondary input for supported directories. */
    public static final String Directories = "Directories";

    public static final String ValueTextElements = "ValueTextElements";

    /**
     * This is used to point to a page that is associated with attaching to a
     * edit node. This defaults to the {@link #BASE_PAGE}, but may also be
     * overriden with this input.
     */
    public static final String HTMLPage = "HTMLPage";

    /**
     * Constant value used to determine which control type to use when building
     * the on page form control.
     */
    public static final String CONTROL_TYPE_LIST = "list";

    /**
     * Constant value used to determine which control type to use when building
     * the on page form control.
     */
    public static final String CONTROL_TYPE_TEXTFIELD = "textfield";

  }

  // /////////////////////////////////
  // Instance Variables
  // /////////////////////////////////
  /**
   * This is the web app being processed.
   */
  protected WebApp webApp;

  /**
   * This is the base page imported from the config directory on the
   * application.
   */
  protected IXml basePage;

  /**
   * The name property to help build ids for elements.
   */
  protected String name;

  /**
   * This method handles the processing of a control.
   * 
   * @param page
   *          The page under construction.
   * @param element
   *          The control to process.
   */
  protected void handleControl( Page page, IXml element ) {
    // make sure the base page is not null
    if( basePage == null ) {
      // The base page is imported only once per builder instance and then reused. Every control on
      // the page works from its own clone of it (see below).
      try {
        // use the configured base page, or the default one
        String basePageURL = builderInputs.getString(
            Constants.HTMLPage, Constants.BASE_PAGE );
        
        String serverURL = ImportedPageBuilder.getServerURL( genContext );
        String appcontextPath = ImportedPageBuilder.getApplicationContextPath( genContext );
        
        this.basePage = ImportedPageBuilder.importPage( basePageURL, serverURL, appcontextPath, true, false, false,
            false, false, null, null, null, null, null );

      } catch( Exception e ) {
        throw new WrappedException( e );
      }
    }
    

    // Used as a "root" for building runtime IDs for different page elements.
    // If a user wants to drop more then one picker on a page then this name
    // will be used to keep things unique.
    this.name = element.getAttribute( "name" );
    // The page location is computed before the element is renamed or stripped, because it is built
    // from the element as dropped by the user.
    this.pageLocation = PageLocationConstructor.createPageLocation( page,
        element );
    // The attribute map is read before removeAttributes runs further down. The target input gets
    // these original attributes (for example a class or style) instead of the wrapper.
    Map nodeAttributes = element.getAttributes();

    // An element that is not a div, span or td is renamed to SPAN so that it can hold the cloned
    // base page markup.
    if( !isContainerNode( element.getName() ) ) {
      element.setName( "SPAN" );
    }

    // insert the cloned basepage content
    IXml container = basePage.cloneElement();
    element.addChildElement( container );
    // The original attributes are removed so they appear only on the target input and not also on
    // the wrapper.
    XmlUtil.removeAttributes( element );

    // add a runtime ID to the wrapper element for the CSS
    AttributeSetter attributeSetter = new AttributeSetter( builderCall,
        genContext );
    // Only the wrapper uses getNewRuntimeID, which emits IDGenerator.getNextID. Every other
    // element uses getCurrentID with the same key, so they all share the number issued here.
    attributeSetter.setPageLocation( PageLocationConstructor.addSearch(
        this.pageLocation, "NameSearch",
        Constants.BASE_PAGE_WRAPPER ) );
    attributeSetter.setAttributeName( "id" );
    attributeSetter.setAttributeValue( getNewRuntimeID( this.name, null ) );
    attributeSetter.invokeBuilder();

    // add the function that opens the picker for this control
    addEmbeddedClientJavaScript( this.webApp, this.builderCall, this.genContext, this.name,
        generateOpenPeoplePickerFunction( this.builderCall, this.builderInputs, this.genContext ) );

    // The target input gets this.name as its name, so it matches the ids built from the same root.
    addTargetInput( this.genContext, this.builderCall, this.builderCall.getBuilderInputs(),
        this.name, nodeAttributes );

    addControlButtons( this.genContext, this.builderCall, this.name, this.builderCall.getBuilderInputs() );

    // On each of the pages that are provided add the people picker support
    // script to them...
    for( Iterator it = this.pageLocation.getPages().iterator(); it.hasNext(); ) {

      PageImpl page2 = (PageImpl) it.next();
      String scriptsAdded = (String) page2.getProperty( Constants.People_Picker_Scripts_Added );
      if( !"true".equals( scriptsAdded ) ) {
        page2.putProperty( Constants.People_Picker_Scripts_Added, "true" );
        addClientJavaScript(
            this.webApp,
            this.builderCall,
            this.genContext,
            page2.getName(),
            "peoplePickerSupportScript",
            "factory/clientjavascript/peoplepicker/peoplePickerSupport.js" );
        addClientJavaScript( this.webApp, this.builderCall, this.genContext,
            page2.getName(), "openDialogScript",
            "factory/clientjavascript/peoplepicker/openModalDialog.js" );
      }
    }

  }

  /**
   * This method adds the target input build visual controls switching on the
   * control type.
   * 
   * @param gctx
   *          The generation context.
   * @param call
   *          The builder call object.
   * @param inputs
   *          The builders inputs
   * @param wrapper_id
   *          The name of the control rendered by this builder
   * @param nodeAttributes
   *          The node attributes from the elements. This indicates that the CSS
   *          may have been set.
   */
  private void addTargetInput( final GenContext gctx, final BuilderCall call,
      final BuilderInputs inputs, final String wrapper_id, Map nodeAttributes ) {

    // get the input type
    String type = getControlType( inputs );

    // The "list" type is returned only when multi selection is on (see getControlType). Any other
    // case builds a text input.
    if( Constants.CONTROL_TYPE_LIST.equals( type ) ) {

      Select targetList = new Select( call, gctx );
      targetList.setPageLocation( createPageLocation( this.pageLocation,
          Constants.BASE_PAGE_TARGET_INPUT, wrapper_id ) );

      // LookupTable is basically an option to auto-populate the allowed
      // list of options.
      String lookupTableName = inputs.getString( Constants.LookupTable, "None" );
      // "None" is the default and means no lookup table. In that case the Options input is used,
      // and only when it is given.
      if( "None".equals( lookupTableName ) ) {

        String options = inputs.getString( Constants.Options, null );
        if( options != null ) {
          targetList.setOptions( options );
        }
      } else {
        targetList.setLookupTable( lookupTableName );
      }

      targetList.setRetainOptions( true );
      targetList.setRemoveDuplicateOptions( true );
      targetList.setMultiple( true );

      IXml htmlAttributes = XmlUtil.create( "HTMLAttributes" );
      // create the attributes to be added to the HTML.
      addAttributesAsElements( nodeAttributes, htmlAttributes );

      // With no ListSize input, a size child with empty text is still added.
      String size = inputs.getString( Constants.ListSize, "" );
      htmlAttributes.addChildWithText( "size", size );
      // This input decides the final setting and replaces the true value set a few lines above. It
      // defaults to false.
      targetList.setRemoveDuplicateOptions( inputs.getBoolean(
          Constants.RemoveDuplicateOptions, false ) );

      // Constants.ValueKey / Constants.TextKey are set only when a text key
      // is given.
      if( inputs.getString( Constants.TextKey, null ) != null ) {
        // The value key is applied only together with a text key. A ValueKey given alone is
        // ignored.
        targetList.setValueKey( inputs.getString( Constants.ValueKey, null ) );
        targetList.setTextKey( inputs.getString( Constants.TextKey, null ) );
      }

      // runtime id for the target input.
      htmlAttributes.setText( "id", getCurrentRuntimeID( this.name, Constants.BASE_PAGE_TARGET_INPUT ) );

      targetList.setHTMLAttributes( htmlAttributes );
      targetList.invokeBuilder();

    } else {

      TextInput targetInput = new TextInput( call, gctx );
      targetInput.setPageLocation( createPageLocation( this.pageLocation,
          Constants.BASE_PAGE_TARGET_INPUT, wrapper_id ) );
      targetInput.setName( wrapper_id );

      IXml htmlAttributes = XmlUtil.create( "HTMLAttributes" );
      // create the attributes to be added to the HTML.
      addAttributesAsElements( nodeAttributes, htmlAttributes );

      // runtime id for the target input.
      htmlAttributes.setText( "id", getCurrentRuntimeID( this.name, Constants.BASE_PAGE_TARGET_INPUT ) );

      targetInput.setHTMLAttributes( htmlAttributes );

      String value = inputs.getString( Constants.Value, null );
      // A null or empty Value leaves the text input without a default value.
      if( !StringUtil.isEmpty( value ) ) {
        targetInput.setValue( value );
      }

      targetInput.invokeBuilder();
    }

  }

  /**
   * This method adds the given attributes, except type, as child elements so
   * the builder can add them to the page.
   * 
   * @param attributes
   *          The map of attributes of the original element.
   * @param htmlAttributes
   *          The element the attributes are added to.
   */
  private void addAttributesAsElements( Map attributes,
      IXml htmlAttributes ) {
    // A null map or a null target element adds nothing.
    if( attributes != null && htmlAttributes != null ) {
      for( Iterator it = attributes.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry) it.next();
        // Skip the type attribute.
        if( !"type".equalsIgnoreCase( (String) entry.getKey() ) ) {
          htmlAttributes.addChildWithText( (String) entry.getKey(),
              (String) entry.getValue() );
        }
      }

    }
  }

  /**
   * Add the button for search action and for remove action.
   * 
   * @param gctx
   *          The generation context.
   * @param call
   *          The builder call object.
   * @param peopleAttr
   *          The name of the control.
   * @param inputs
   *          The builders inputs
   */
  private void addControlButtons( final GenContext gctx, final BuilderCall call, final String peopleAttr,
      final BuilderInputs inputs ) {

    ImageButton searchBtn = new ImageButton( call, gctx );
    searchBtn.setName( "searchBtn" );
    searchBtn.setPageLocation( PageLocationConstructor.addSearch(
        this.pageLocation, "NameSearch",
        Constants.BASE_PAGE_SEARCH_BTN ) );
    // use the basic image as the default unless the user selects one.
    searchBtn.setImage( inputs.getString( Constants.Image,
        "/factory/images/peoplepicker/Search.gif" ) );

    IXml htmlAttributes = XmlUtil.create( "HTMLAttributes" );
    // The same alt text input fills both title and alt. When it is not set, both are empty.
    htmlAttributes.addChildWithText( "title", inputs.getString(
        Constants.SearchImage_AltText, "" ) );
    htmlAttributes.addChildWithText( "alt", inputs.getString(
        Constants.SearchImage_AltText, "" ) );

    searchBtn.setHTMLAttributes( htmlAttributes );
    searchBtn.setActionType( "script" );
    // The search script calls the openPeoplePicker function that was embedded for this control's
    // runtime id.
    searchBtn.setScript( getSearchOnClickAction( call, peopleAttr, inputs.getString(
        Constants.ReturnValueType, "" ), inputs.getString(
        Constants.MultiResultDelimiter, "" ), inputs, this.name ) );

    searchBtn.invokeBuilder();

    ImageButton removeBtn = new ImageButton( call, gctx );
    removeBtn.setName( "removeBtn" );
    removeBtn.setPageLocation( PageLocationConstructor.addSearch(
        this.pageLocation, "NameSearch",
        Constants.BASE_PAGE_REMOVE_BTN ) );
    // use the basic image as the default unless the user selects one.
    removeBtn.setImage( inputs.getString( Constants.RemoveBtnImage,
        "/factory/images/peoplepicker/Delete.gif" ) );

    htmlAttributes = XmlUtil.create( "HTMLAttributes" );
    htmlAttributes.addChildWithText( "title", inputs.getString(
        Constants.RemoveImage_AltText, "" ) );
    htmlAttributes.addChildWithText( "alt", inputs.getString(
        Constants.RemoveImage_AltText, "" ) );
    // The remove script is attached twice: as an onclick attribute and as the button's script
    // action.
    htmlAttributes.addChildWithText( "onclick",
        getRemoveOnClickAction( call, inputs ) );

    removeBtn.setHTMLAttributes( htmlAttributes );
    removeBtn.setActionType( "script" );
    removeBtn.setScript( getRemoveOnClickAction( call, inputs ) );

    removeBtn.invokeBuilder();

  }

  /**
   * Get the javascript action to clear the value;
   */
  private String getRemoveOnClickAction( final BuilderCall call, BuilderInputs inputs ) {

    // For a name "picker1" with a list control this yields: void( removeOpts(
    // document.getElementById( '<%= IDGenerator.getCurrentID( webAppAccess,"picker1" ) +
    // "targetInput" %>' ) ) );
    StringBuffer retVar = new StringBuffer();
    // remove options from select

    if( Constants.CONTROL_TYPE_LIST.equals( getControlType( inputs ) ) ) {

      retVar.append( "void( removeOpts( document.getElementById( '" );

      retVar.append( getCurrentRuntimeID( this.name,
          Constants.BASE_PAGE_TARGET_INPUT ) );

      retVar.append( "' ) ) );" );
    } else {

      retVar.append( "void( document.getElementById( '" );

      retVar.append( getCurrentRuntimeID( this.name,
          Constants.BASE_PAGE_TARGET_INPUT ) );

      retVar.append( "' ).value='' );" );
    }
    return retVar.toString();
  }

  /**
   * Get the javascript action for the search Btn to pop up the People Picker
   * dialog
   * 
   * @param call
   * @param peopleAttr
   * @param returnedValueType
   * @param resultDelimiter
   * @param builderInputs
   * @param name
   * @return the script for the search button
   */
  private String getSearchOnClickAction( final BuilderCall call,
      final String peopleAttr, String returnedValueType, String resultDelimiter, BuilderInputs builderInputs, String name ) {

    // For "picker1" with a text field and both values empty this yields: void( openPeoplePicker<%=
    // IDGenerator.getCurrentID( webAppAccess,"picker1" ) %>(processResultForTextField,'<target
    // id>','','') );
    StringBuffer retVar = new StringBuffer();
    retVar.append( "void( openPeoplePicker" );

    // internal function name for picker.
    retVar.append( getCurrentRuntimeID( name, null ) );
    // The argument order must match the generated function (fCallback, eventSrcObj,
    // peopleAttrName, delimiter). The target id becomes eventSrcObj and the return value type
    // becomes peopleAttrName.
    retVar.append( "(processResultFor" );

    // handle callback based off of control type.
    if( Constants.CONTROL_TYPE_LIST.equals( getControlType( builderInputs ) ) ) {
      retVar.append( "List," );
    } else {
      retVar.append( "TextField," );
    }

    // callback targetid - this is id for hidden field or select list.
    retVar.append( "'" );
    retVar.append( getCurrentRuntimeID( name,
        Constants.BASE_PAGE_TARGET_INPUT ) );

    // returned value type
    retVar.append( "','" );
    // The values are placed between single quotes as they are.
    retVar.append( returnedValueType );

    // result delimiter
    retVar.append( "','" );
    retVar.append( resultDelimiter );

    // end of action.
    retVar.append( "') );" );

    return retVar.toString();

  }

  /**
   * Add a linked client side javascript file to the given page.
   * 
   * @param webApp
   * @param call
   * @param gctx
   * @param pageName
   * @param name
   * @param sourceFile
   */
  private void addClientJavaScript( WebApp webApp, BuilderCall call, GenContext gctx,
      String pageName, String name, String sourceFile ) {

    ClientJavaScript clientJavaScript = new ClientJavaScript( call, gctx );
    clientJavaScript.setName( name );
    clientJavaScript.setPageName( pageName );
    clientJavaScript.setScriptExternalLocation( sourceFile );
    // This script is placed by page name ("Implicit"). The embedded script below is placed at an
    // explicit page location.
    clientJavaScript.setPageLocationType( "Implicit" );
    clientJavaScript.setScriptSourceType( "Link" );
    clientJavaScript.invokeBuilder();

  }

  private void addEmbeddedClientJavaScript( WebApp webApp, BuilderCall call, GenContext gctx,
      String name, String sourceCode ) {

    ClientJavaScript clientJavaScript = new ClientJavaScript( call, gctx );
    clientJavaScript.setName( name );
    // The openPeoplePickerScript element of the base page is found and renamed to this control's
    // runtime id, and the script is set there.
    clientJavaScript.setPageLocation( createPageLocation( this.pageLocation,
        Constants.BASE_PAGE_OPEN_PEOPLE_PICKER_SCRIPT,
        getCurrentRuntimeID( name, Constants.BASE_PAGE_OPEN_PEOPLE_PICKER_SCRIPT ) ) );
    clientJavaScript.setScript( sourceCode );
    clientJavaScript.setPageLocationType( "Explicit" );
    clientJavaScript.setScriptSourceType( "Explicit" );
    clientJavaScript.invokeBuilder();

  }

  private String generateOpenPeoplePickerFunction( BuilderCall call, BuilderInputs inputs, GenContext gctx ) {

    // The request may be missing from the generation context. In that case the portal info is null
    // and the default directory search nodes are used.
    HttpServletRequest req = (HttpServletRequest) gctx.getAttribute( "BS_HTTPRequest" );
    boolean emailIsRequired = inputs.getBoolean( Constants.RequireEmail, false );
    String searchScope = inputs.getString( Constants.SearchScope, "all" );
    String dirs = inputs.getString( Constants.Directories, "WMM" );

    StringBuffer retVar = new StringBuffer();
    retVar.append( "function openPeoplePicker" );
    retVar.append( getCurrentRuntimeID( this.name, null ) );
    retVar.append( "( fCallback, eventSrcObj, peopleAttrName, delimiter )\n {\n" );
    retVar.append( " srcObj=eventSrcObj;\n" );
    retVar.append( " peopleAttr=peopleAttrName;\n" );
    retVar.append( " resultDelimiter=delimiter;\n" );

    // The version match counts only from index 2 on. "/6." and any info without a match give the
    // Directory.Search nodes, and only "/5." selects the hiddenpage PeoplePicker nodes.
    String portal_server_info = (String) ((req == null) ? null : req.getAttribute( "wpf.portal.server.info" ));

    if( portal_server_info == null ) {
      retVar.append( generatePeoplePickerPortalUrl( dirs, emailIsRequired, searchScope, "ibm.portal.Directory.Search", "ibm.portal.Directory.Search.Control" ) );
    } else if( portal_server_info.indexOf( "/6." ) > 1 ) {
      retVar.append( generatePeoplePickerPortalUrl( dirs, emailIsRequired, searchScope, "ibm.portal.Directory.Search", "ibm.portal.Directory.Search.Control" ) );
    } else if( portal_server_info.indexOf( "/5." ) > 1 ) {
      retVar.append( generatePeoplePickerPortalUrl( dirs, emailIsRequired, searchScope, "lotus.workplace.hiddenpage.PeoplePicker", "lotus.workplace.hiddenpage.control.PeoplePicker" ) );
    } else {
      // default to the directory search nodes
      retVar.append( generatePeoplePickerPortalUrl( dirs, emailIsRequired, searchScope, "ibm.portal.Directory.Search", "ibm.portal.Directory.Search.Control" ) );
    }

    // jrl is the variable declared by the URL fragment appended above. The closing brace after it
    // ends the generated function.
    retVar.append( "\t\t\t    openModalDialog( jrl, fCallback ); \n" );

    retVar.append( "\t\t\t} \n" );

    return retVar.toString();
  }

  private StringBuffer generatePeoplePickerPortalUrl( String dirs,
      boolean emailIsRequired, String searchScope, String contentNode, String compositionNode ) {
    StringBuffer retVar = new StringBuffer();

    // This emits a JSP expression, so the URL is computed when the page is served. With the
    // default inputs it calls generatePortalURL(webAppAccess, "ibm.portal.Directory.Search",
    // "ibm.portal.Directory.Search.Control", "WMM", false, false, "all").
    retVar.append( "var jrl = '<%= com.valvatia.builders.webapp.methods.PeoplePickerMethods.generatePortalURL(webAppAccess, \"" );
    retVar.append( contentNode );
    retVar.append( "\", \"" );
    retVar.append( compositionNode );
    retVar.append( "\", \"" );
    retVar.append( dirs );
    retVar.append( "\", " );
    // Multi selection is read from the builderInputs field, not from a parameter.
    retVar.append( isMultiSelect( builderInputs ) );
    retVar.append( ", " );
    retVar.append( emailIsRequired );
    retVar.append( ", \"" );
    retVar.append( searchScope );
    retVar.append( "\") %>';\n" );

    return retVar;

  }

  private boolean isMultiSelect( BuilderInputs inputs ) {
    return inputs.getBoolean( Constants.MultiSelection, false );
  }

  /**
   * ControlType is honored only when MultiSelection is true. MultiSelection=false with
   * ControlType="list" still gives "textfield", and so does multi selection with no ControlType.
   */
  private String getControlType( BuilderInputs inputs ) {
    if( isMultiSelect( inputs ) ) {
      return inputs.getString( Constants.ControlType,
          Constants.CONTROL_TYPE_TEXTFIELD );
    } else {
      return Constants.CONTROL_TYPE_TEXTFIELD;
    }
  }

  /**
   * Answers whether the specified node is a container node.
   */
  public boolean isContainerNode( String node ) {
    // Do not include table. If it is a table then this builder is out of
    // luck.
    return ("div".equalsIgnoreCase( node ) || "span".equalsIgnoreCase( node ) || "td".equalsIgnoreCase( node ));
  }

  /**
   * The location searches for the element named oldTag in the inserted base page and then renames
   * it to newTag.
   */
  private PageLocation createPageLocation( PageLocation location,
      String oldTag, String newTag ) {
    location = PageLocationConstructor.addSearch( location,
        "NameSearch", oldTag );
    location = PageLocationConstructor.addInsert( location, "Rename", newTag );
    return location;
  }

  /**
   * The the javascript expression used to get the runtime ID integer variable.
   * 
   * @param key
   *          The key, might be null if generating countername.
   * @param suffix
   *          used for additional data associated with the key.
   * @return the expression, or null when the key is empty
   */
  public static String getCurrentRuntimeID( String key, String suffix ) {

    // A null or empty key gives null whatever the suffix is. With key "picker1" and suffix
    // "targetInput" the result is <%= IDGenerator.getCurrentID( webAppAccess,"picker1" ) +
    // "targetInput" %>, and with a null suffix the "+ suffix" part is left out.
    key = wrapParam( key );
    suffix = wrapParam( suffix );

    if( !StringUtil.isEmpty( key ) && !StringUtil.isEmpty( suffix ) ) {
      return StringUtil.strcat( "<%= IDGenerator.getCurrentID( webAppAccess,",
          key, " ) + ", suffix, " %>" );
    } else if( !StringUtil.isEmpty( key ) ) {
      return StringUtil.strcat( "<%= IDGenerator.getCurrentID( webAppAccess,",
          key, " ) %>" );
    } else {
      return null;
    }

  }

  /**
   * The the javascript expression used to get the runtime ID integer variable.
   * 
   * @param key
   *          The key, might be null if generating countername.
   * @param suffix
   *          used for additional data associated with the key.
   * @return the expression, or null when the key is empty
   */
  public static String getNewRuntimeID( String key, String suffix ) {

    // Calling this issues the next id for the key at runtime. Call it once per control, before the
    // getCurrentRuntimeID expressions that depend on it.
    key = wrapParam( key );
    suffix = wrapParam( suffix );

    if( !StringUtil.isEmpty( key ) && !StringUtil.isEmpty( suffix ) ) {
      return StringUtil.strcat( "<%= IDGenerator.getNextID( webAppAccess,",
          key, " ) + ", suffix, " %>" );
    } else if( !StringUtil.isEmpty( key ) ) {
      return StringUtil.strcat( "<%= IDGenerator.getNextID( webAppAccess, ",
          key, " ) %>" );
    } else {
      return null;
    }

  }

  /**
   * This method will take a string value and wrap it if it is not an EL
   * expression or already a valid string.
   * 
   * @param param
   *          The parameter to evaluate and wrap as needed.
   * @return The value wrapped quotes if necessary.
   */
  public static String wrapParam( String param ) {

    // Plain text is quoted, so abc becomes "abc". A "<%=" value loses three characters from each
    // end, so "<%= foo %>" becomes " foo". A "<%" value loses two from each end. Null or empty
    // gives null.
    if( !StringUtil.isEmpty( param ) ) {
      if( !param.startsWith( "<%" ) ) {
        return StringUtil.strcat( "\"", param, "\"" );
      } else if( param.startsWith( "<%=" ) ) {
        return param.substring( 3, param.length() - 3 );
      } else if( param.startsWith( "<%" ) ) {
        return param.substring( 2, param.length() - 2 );
      } else {
        return param;
      }
    } else {
      return null;
    }
  }

  /**
   * Create a new instance of this builder for use as an Exemplar.
   * 
   * @return the new builder.
   */
  public Object newInstance() {
    return new PeoplePickerBuilder();
  }

}
