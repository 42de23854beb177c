package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * <p>Supports the WebApp:HiddenInput control.</p>
 */
public class HiddenInputBuilder extends TextBuilder implements IExemplar {
  /**
   * Suffix for the display span's name, e.g. "city" becomes "city_text" while the hidden input
   * keeps "city".
   */
  public static final String NAME_APPEND_TEXT = "_text";

  /**
   * Turns the control into a hidden input. If the value is also to be
   * displayed, the original node becomes a span showing the value and a
   * new hidden input carrying the original name is inserted after it.
   *
   * @param page the page that contains this control
   * @param xmlNode the parsed xml for this control builder
   */
  protected void handleControl( Page page, IXml xmlNode ) {
    boolean displayValue = builderInputs.getBoolean( "AlsoDisplayValue", false );

    /**
     * Get the value and the current node for the hidden input
     */
    String value = builderInputs.getString( "Value", "" );
    IXml currentNode = xmlNode;

    /**
     * Check to see if we need to have another inline element to display
     * the value along with the hidden input
     */
    if ( displayValue ) {

      /**
       * Get the parent of the current node to add the new node 
       * and check if one exists
       */
      IXml parentNode = xmlNode.getParentElement();
      // With no parent element, AlsoDisplayValue has no effect and the node itself becomes the
      // hidden input.
      if ( parentNode != null ) {

        /**
         * Set the name of the current node to be that of a span, so that
         * the value will be displayed, and process the text
         */
        currentNode.setName( "SPAN" );
        processText( currentNode, value, true, false, null );

        /**
         * Add the new node to display the value of the hidden input
         * and add it after the current node
         */
        currentNode = XmlUtil.create( "input" );
        // The new input goes directly after the original node, which is now the span.
        parentNode.insertBefore( currentNode, xmlNode.getNextSiblingElement() ); 

        /**
         * Get the name of the original node and then set it as the
         * name of the new hidden input node
         */
        String name = xmlNode.getAttribute( "name" );
        // The name is read before the span is renamed below, so the hidden input gets the original
        // name.
        currentNode.setAttribute( "name", name );

        /**
         * Append a text to the name of the original node, so that
         * it can be used to distinguish the value from the hidden
         * input from the text being displayed
         */
        String textNodeName = StringUtil.strcat( name, NAME_APPEND_TEXT );
        xmlNode.setAttribute( "name", textNodeName);
      }
    }

    /**
     * Now create the hidden input
     */
    currentNode.setName("input");
    currentNode.setAttribute("type", "hidden");
    // The value attribute is set only when the raw Value input is non-empty, and it is written in
    // its page-indirect, HTML-safe form.
    if ((value != null) && (value.length() > 0)) {
      currentNode.setAttribute("value",getHtmlSafePageIndirectInput("Value", ""));
    }
  }

  /**
   * Creates a new instance of the builder.  Needed for the {@link
   * com.valvatia.util.IExemplar} interface.
   *
   * @return a newly allocated instance of the builder.
   */
  public Object newInstance() {
    return new HiddenInputBuilder();
  }

  private interface Consts extends HiddenInput.BuilderStaticValues {}
}
