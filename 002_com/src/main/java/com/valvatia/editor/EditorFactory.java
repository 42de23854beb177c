package com.valvatia.editor;

import com.valvatia.editor.uitools.widgets.BCheckBox;
import com.valvatia.editor.uitools.widgets.BComboBox;
import com.valvatia.editor.uitools.widgets.BIndirectValue;
import com.valvatia.editor.uitools.widgets.BRadioBox;
import com.valvatia.editor.uitools.widgets.BTextArea;
import com.valvatia.editor.uitools.widgets.BTextField;
import com.valvatia.editor.uitools.widgets.webapp.WebAppAction;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Factory to create different types of editors.
 */
public class EditorFactory
{
  // the names of the elements 
  public static final String EDITOR = "Editor" ;
  public static final String JAVACLASS = "JavaClass" ;
  public static final String ARGUMENT = "Argument" ;
  public static final String NAME = "name" ;
  public static final String INHERIT = "inheritable" ;

  // types of editors
  private static final String TEXTINPUT = "TextInput" ;
  private static final String TEXTAREA = "TextArea" ;
  private static final String SELECT = "Select" ;
  private static final String CHECKBOX = "CheckBox" ;
  private static final String INDIRECT = "IndirectValue" ;
  private static final String RADIO = "RadioBox" ;
  private static final String ACTION = "SelectableInput" ;

  private static final String UITYPE = "UIType" ;
  
  private static final String EXTRADATA = "ExtraData" ;
  
  
  /**
   * Create an Editor based on an IXml Document fragment (an Editor element).
   * 
   * @param editorNode an Object value
   * @return an Editor value
   */
  public static Editor createEditor( IXml editorNode )
  {
    Editor result = null ;
    
    if( editorNode != null )
    {
      // An explicit JavaClass wins. UIType is read only when there is no class name or the lookup
      // gives null.
      String className = getJavaClass( editorNode ) ;
      if( className != null )
        result = (Editor)ExemplarManager.getClassInstance( className ) ;
      if (result == null)
      {
        String type = editorNode.getText( UITYPE ) ;

        // UIType matching ignores case. A missing or unknown type leaves result null.
        if( TEXTAREA.equalsIgnoreCase( type ) )
	        result = new BTextArea() ;
	      else if( SELECT.equalsIgnoreCase( type ) )
	        result = new BComboBox() ;
	      else if( CHECKBOX.equalsIgnoreCase( type ) )
	        result = new BCheckBox() ;
	      else if( RADIO.equalsIgnoreCase( type ) )
	        result = new BRadioBox() ;
        else if( INDIRECT.equalsIgnoreCase( type ) )
	        result = new BIndirectValue() ;
	      else if( ACTION.equalsIgnoreCase( type ) )
	        result = new WebAppAction() ;
	      else if( TEXTINPUT.equalsIgnoreCase( type ) )
	        result = new BTextField() ;
	    }
      
      // The text field fallback means createEditor returns null only when editorNode is null.
      if( result == null )
      {
        System.out.println("Unable to find BuilderInput editor; using textbox");
        System.out.println("JavaClass: " + className);
	      result = new BTextField() ;
      }
    }

    return result ;
  }
  
  
  /**
   * Gets the JavaClass that is being employed by an IXml editor node.
   * 
   * @param editorNode an IXml representation of an editor element
   * @return a String value, the JavaClass
   */ 
  public static String getJavaClass( IXml editorNode )
  {
	  return editorNode.getAttribute( JAVACLASS ) ;
  }
  
  
  /**
   * Puts the arguments of an IXml editor node in a Map. Each key of the
   * Map is the name of the argument, and each value is a String, Element,
   * or something else.
   * 
   * @param editorNode an IXml representation of an editor element
   * @return a Map of arguments
   */
  public static Map getArguments( IXml editorNode )
  {
    Map result = new HashMap() ;
    
    if( editorNode != null )
    {
      for( IXml node = editorNode.getFirstChildElement() ; 
           node != null ; 
           node = node.getNextSiblingElement() )
      {
        // Only Argument children with a non-empty name are used. A later argument with the same
        // name overwrites an earlier one in the map.
        if( node.getName().equals( ARGUMENT ) )
        {
          String name = node.getAttribute( NAME ) ;
          if( name != null && name.length() != 0 )
          {
            // The value is taken from the text first, then the first child element, then the user
            // object. An argument with none of these is left out.
            Object value = node.getText() ;
            if( value == null || "".equals( value ) )
            {
              value = node.getFirstChildElement() ;
              if( value == null )
                value = node.getUserObject() ;
            }
            if( value != null )
              result.put( name, value );
          }
        }
      }
    }
    
    return result ;
  }
  
  
  /**
   * Add, or replace, the JavaClass attribute on an IXml editor node.
   * 
   * @param editorNode an IXml representation of an editor element
   * @param className the name of the new JavaClass
   * @param clearArguments whether the arguments Map should be emptied
   */
  public static void setEditorClassName( IXml editorNode, 
  	                                     String className, 
  	                                     boolean clearArguments )
  {
    // Clearing removes the children of the editor node, which is where its Argument elements are
    // kept.
    editorNode.setAttribute( JAVACLASS, className ) ;
    if( clearArguments )
      editorNode.removeChildren() ;
  }
  
  
  /** 
   * Set an argument in an IXml editor node. If an argument of the same name
   * exists it will be replaced. 
   * 
   * @param editorNode an IXml representation of an editor element
   * @param argumentName the name of the new argument
   * @param value the String value of the new argument
   */
  public static void setArgument( IXml editorNode, 
  	                              String argumentName, 
  	                              String value )
  {
    // Only the first argument with this name is updated. A new Argument element is added when
    // there is none.
    IXml argNode = findArgNode( editorNode, argumentName ) ;
    
    if( argNode != null )
      argNode.setText( value ) ;
    else
    {
      argNode = editorNode.addChildWithText( ARGUMENT, value ) ;
      argNode.setAttribute( NAME, argumentName ) ;
    }
  }
  
  
  /** 
   * Gets the IXml node of an argument.
   * 
   * @param editorNode an IXml representation of an editor element
   * @param argumentName the name of the new argument
   * @return the first argument node with the matching name; null if there is no
   *         such argument
   */
  public static IXml findArgNode( IXml editorNode, String argumentName )
  {
    // For argumentName "listData" the expression is Argument[@name=listData], with the name
    // unquoted.
    String searchString = StringUtil.strcat( "Argument[@name=", argumentName, "]" ) ;
    return editorNode.findElement( searchString ) ;
  }
  
  
  /**
   * Sets the arguments for an Editor.
   * 
   * @param arguments a Map containing the names and values.
   * @param editor the Editor to which the arguments should be applied.
   */
  public static void applyArguments( Map arguments, Editor editor )
  {
    // Arguments are applied in the map's iteration order, which is unspecified for the HashMap
    // from getArguments. Editors should not depend on argument order.
    for( Iterator iter = arguments.entrySet().iterator() ; iter.hasNext() ; )
    {
      Map.Entry entry = (Map.Entry)iter.next() ;
      editor.setArgument( entry.getKey().toString(), entry.getValue() ) ;
    }
  }
  
  
  /**
   * Duplicates an editor while applying to it inheritable arguments from
   * a base editor.  An argument is inherited if its "inheritable" attribute
   * is set to "true".
   * 
   * @param primary an IXml editor node, probably overriding the base editor
   * @param base an IXml editor node
   * @return the cloned editor node 
   */
  public static IXml duplicateAndInherit( IXml primary, IXml base )
  {
    IXml result ;
    if( primary != null )
    {
      result = primary.cloneElement() ;
      String javaClass = result.getAttribute( JAVACLASS ) ;
      // A primary with no JavaClass takes the base's. base must be non-null in both branches.
      if( javaClass == null || javaClass.length() == 0 )
      {
        javaClass = base.getAttribute( JAVACLASS ) ;
        result.setAttribute( JAVACLASS, javaClass ) ;
      }
      for( IXml node = base.getFirstChildElement() ; 
      	   node != null ;
      	   node = node.getNextSiblingElement() )
      {
        String inh = node.getAttribute( INHERIT ) ;
        // An inheritable base argument is copied only when the primary has no argument of that
        // name, so the primary always wins.
        if( inh != null && inh.equalsIgnoreCase( "true" ) )
        {
          String argName = node.getAttribute( NAME ) ;
          IXml argNode = findArgNode( result, argName ) ;
          if( argNode == null )
            result.addChildElement( node.cloneElement() ) ;
        }
      }
    }
    else
      result = base.cloneElement() ;

    // Non-empty ExtraData text is copied into a listData child unless a listData argument already
    // exists.
    String extraData = result.getText(EXTRADATA);
    if(extraData != null && extraData.length() != 0)
    {
        IXml argNode = findArgNode(result, "listData");
        if(argNode == null)
        {
            setArgument(result, "listData", extraData);
        }
    }
    
    return result ;
  }

}
