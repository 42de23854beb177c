package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.PersonMenuExtension;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;

/**
 * This class aides the person menu extension builder by taking the child contents of the builder
 * breaking them down into individual components and generating the necessary HTML and JavaScript
 * to create the necessary function calls to aide in client side execution.
 *
 */
public class PersonMenuExtensionBuilder extends BaseWebAppControlBuilder
{
  public interface Constants extends PersonMenuExtension.BuilderStaticValues
  {
    public static final String CLASS_ATTR = "class";
    public static final String STYLE_ATTR = "style";
  }
  
  private String name;
  private String clientEventPrefix;
  
  @Override
  protected void handleConstruction()
  {
    super.handleConstruction();
    
    // The name is the root for the event name, the event prefix and the script object id.
    name = builderInputs.getString( "Name", null );
    clientEventPrefix = builderInputs.getString( "ClientSideEventPrefix", null );
    // Without a ClientSideEventPrefix input, the prefix is a runtime id expression based on a
    // regen-unique id for this name. Otherwise the input is turned into an indirect reference.
    if( clientEventPrefix == null)
    {
      String base = IDGenerator.getUniqueRegenID( webApp, name );
      clientEventPrefix = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + base + "\")";
    }
    else
      clientEventPrefix = webApp.generateIndirectReference( clientEventPrefix, "String" );
    
    EventDeclaration event = new EventDeclaration( builderCall, genContext );
    event.setName( name );
    event.setEventName( name );
    event.setServerDelivery( false );
    event.setClientSideDelivery( true );
    // The prefix is wrapped as a ${Java/...} expression, so it is evaluated at runtime and not
    // used as literal text.
    event.setClientSideEventPrefix( "${Java/" + clientEventPrefix + "}" );
    // The event is delivered only on the client, and no server fire methods are generated.
    event.setCreateFireMethods( false );
    
    // The single "person" argument matches the {person: person} object passed by the generated
    // execute function.
    IXml arguments = XmlUtil.create( "Arguments" );
    IXml argument = arguments.addChildElement( "Argument" );
    argument.addChildWithText( "Name", "person" );
    argument.addChildWithText( "Type", "Object" );
    
    event.setArguments( arguments );
    event.invokeBuilder();
  }

  @Override
  protected void handleControl( Page page, IXml element )
  {
    // extract the contents from the builder
    String id = getPageIndirectText( "ActionId", null );
    String label = getPageIndirectText( "Label", null );
    String description = getPageIndirectText( "Description", null );
    String order = getPageIndirectText( "ActionOrder", null );
    String showIfScript = getPageIndirectText( "ShowIfScript", "return true;" );
    
    // generate the generic ID for the script
    String javascriptID = generatePageIndirectReference("${Java/com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + IDGenerator.getUniqueRegenID( webApp, name ) + "\")}", "Object" );

    // generate the div element that represents an extension
    element.setName( "div" );
    // The element turns into a hidden div of class com.ibm.portal.action. Its children are
    // replaced by one span per action field, marked by class.
    element.setAttribute( Constants.CLASS_ATTR, "com.ibm.portal.action" );
    element.setAttribute( Constants.STYLE_ATTR, "display:none;" );
    element.removeChildren();
    addElement( element, "action-id", id );
    addElement( element, "action-context", "person" );
    addElement( element, "action-label", label );
    addElement( element, "action-description", description );
    addElement( element, "action-showif", "javascript:" + javascriptID + ".showif" );
    // The text @@@ARGS@@@ is written literally into the action URL.
    addElement( element, "action-url", "javascript:" + javascriptID + ".execute(@@@ARGS@@@)" );
    addElement( element, "action-order", order );

    // build out the script block that represents the object used to hold the actions for this extension    
    IXml script = XmlUtil.create( "script" );
    script.setAttribute( "type", "text/javascript" );
    // The script is inserted before the element, so the element must have a parent.
    element.getParentElement().insertBefore( script, element );
    // The event fired is the prefix expression followed by the name, which matches the prefix
    // declared for the event. When no ShowIfScript is given, showif returns true.
    script.addCDATASection( "var " + javascriptID + " = {\n" +
    		"showif: function(person) {" + showIfScript + "},\n" +
    		"execute: function(person) {wpf_event_bus.fire(\"" +
    		generatePageIndirectReference("${Java/" + clientEventPrefix + "}", "Object" ) +
    		name + "\", {person: person});}\n" +
    		"}\n" );
  }
 
  /**
   * This method adds a child in the specified pieces to the parent element.
   * @param element
   * @param classId
   * @param value
   */
  private void addElement( IXml element, String classId, String value )
  {
    IXml child = element.addChildWithText( "span", value );
    child.setAttribute( Constants.CLASS_ATTR, classId );
  }
}
