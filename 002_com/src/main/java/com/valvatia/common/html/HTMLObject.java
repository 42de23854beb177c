/*
 * Wraps a TaggedData node as an HTML element and passes each edit (children, text, attributes)
 * through to that node. An HTMLObject holds no state of its own beyond the node reference, so
 * several wrappers over one node all see the same tree, and the search methods return fresh
 * wrappers freely. The search methods walk from the wrapped node with a TreeWalker and wrap
 * matching nodes. findObjectsByType relies on isType, which classifies a node by tag name and, for
 * inputs, by its type attribute. buildHTMLTree turns a node's element children into HTML text and
 * parses that text back in under the same node.
 */
package com.valvatia.common.html;

import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTMLObject wraps a TaggedData element that represents an HTML component, such as
 * an input element, a form or a table. Any attribute of the element can be read with
 * getAttribute and set with setAttribute, including attributes that have no dedicated setter.
 */
public class HTMLObject
{
	/**
	 * The wrapped node that every instance method reads or changes; constructors that take a
	 * TaggedData keep the given reference, so edits made here show up in the caller's tree.
	 */
	private TaggedData td = null;

	public TaggedData getData()
	{
		return td;
	}

	public HTMLObject( TaggedData data )
	{
		td = data;
	}

	/**
	 * Adds a new element named tag under the parent's node and wraps the new element; parent must
	 * not be null.
	 */
	public HTMLObject( HTMLObject parent, String tag )
	{
		TaggedData newElement = parent.getData().addElement(tag);
		td = newElement;
	}

	public void addText(String text)
	{
		td.addText(text);
	}

	public TaggedData addElementWithText( String tagName, String text )
	{
		return td.addElementWithText( tagName, text );
	}

	public TaggedData addElement( String tagName )
	{
		return td.addElement( tagName );
	}

	public TaggedData addTaggedData( TaggedData data )
	{
		return td.addTaggedData( data );
	}

	public void addTaggedDataChildren( TaggedData data )
	{
		td.copyTaggedDataChildren( data );
	}

	public void moveTaggedDataChildren( TaggedData data )
	{
		td.moveTaggedDataChildren( data );
	}

	public String getElementName()
	{
		return td.getElementName();
	}

	public TaggedData getParent()
	{
		return td.getParent();
	}

	public TaggedData getExactElement( String name )
	{
		return td.getExactElement(name);
	}

	public void replaceTextValue( String strTextValue )
	{
		td.replaceTextValue(strTextValue);
	}

	public void copyAttributes( TaggedData source )
	{
		td.copyAttributes( source );
	}

	/**
	 * Attribute names that setAttributes never copies onto the element; matching is
	 * case-sensitive, so "FeatureID" would still be copied.
	 */
	private static HashSet attributesToSkip = new HashSet<String>(5);
	static {
        attributesToSkip.add("originaltype");
        attributesToSkip.add("featureid");
	}
	
	/**
	 * Copies each map entry as an attribute. Keys and values must be Strings or the casts throw
	 * ClassCastException, and a null map changes nothing.
	 */
	public void setAttributes( Map attributes )
	{
		if (attributes != null)
		{
		    for (Iterator i = attributes.entrySet().iterator(); i.hasNext();)
		    {
		    	Map.Entry e = (Map.Entry) i.next();  
                String name = (String) e.getKey();
                if (attributesToSkip.contains(name) == false)
                {
                    td.setAttribute(name,(String) e.getValue() );    	
                }
		    } // end for
		} // end if
	}

	public HTMLObject( String tag )
	{
		td = new TaggedData(tag);
	}

	public HTMLObject( String tag, String text )
	{
		td = new TaggedData(tag);
		addText(text);
	}

	public void setAttribute( String name, String value )
	{
		// A null name is ignored; a null value is passed on to the node unchanged.
		if( name != null )
	   		td.setAttribute(name, value);
	}

	/**
	 * Joins the old and new values with a semicolon, so appending "width:5" to "color:red" gives
	 * "color:red;width:5". A missing or empty old value means the new value is set alone, and a
	 * null name or value changes nothing.
	 */
	public void appendAttribute( String name, String value )
	{
	    if (name != null && value != null) {
	        String old_value = getAttribute(name);
	        if (old_value != null && old_value.length() != 0) {
	        	StringBuffer sb = new StringBuffer(old_value.length() + 1 + value.length());
	        	sb.append(old_value);
	        	sb.append(";");
	        	sb.append(value);
	        	value = sb.toString();
	        }
	        setAttribute(name, value);
	    }
	}

    /**
     * Like appendAttribute but puts the new value first: prepending "b" to "a" gives "b;a".
     */
    public void prependAttribute( String name, String value )
    {
        if (name != null && value != null) {
            String old_value = getAttribute(name);
            if (old_value != null && old_value.length() != 0) {
            	StringBuffer sb = new StringBuffer(value.length() + 1 + old_value.length());
            	sb.append(value);
            	sb.append(";");
            	sb.append(old_value);
            	value = sb.toString();
            }
            setAttribute(name, value);
        }
    }

    /**
     * Returns "" for a null name; otherwise it returns whatever the node gives, and callers in
     * this class still check that result for null.
     */
    public String getAttribute( String name )
	{
		String return_str = "";
		if( name != null )
		{
			return_str = td.getAttribute(name);
		}

		return return_str;
	}

	public void removeObject( HTMLObject child )
	{
		if( child != null)
		{
			td.removeChild( child.getData() );
		}
	}

	/**
	 * Wraps the node that addTaggedData returns, so the result points at the tree's child rather
	 * than at the argument.
	 */
	public HTMLObject insertObject( TaggedData child_data )
	{
		TaggedData new_child_data = addTaggedData(child_data);
		return new HTMLObject( new_child_data );
	}

	public HTMLObject insertObject( String tag )
	{
		TaggedData new_data = addElement( tag );
		return new HTMLObject( new_data );
	}

	public HTMLObject insertObject( String tag, String text )
	{
		TaggedData new_data = addElement( tag );
		new_data.addText(text);
		return new HTMLObject( new_data );
	}

	/**
	 * Pairs a display text with a value; equals compares both fields, and two nulls count as equal
	 * while a null against a non-null does not.
	 */
	public static class TextValueEntry
	{
		/* text value */
		String text = "";
		String value = "";

		public TextValueEntry( String text, String value)
		{
			this.text = text;
			this.value = value;
		}

		public boolean equals(Object other)
		{
			boolean isEqual = false;
			// A null argument is never equal.
			if (other != null)
			{
				TextValueEntry theOther = (TextValueEntry) other;
				String theValue = theOther.getValue();
				boolean isValueEqual = ((theValue == null && value == null)
						|| (theValue != null && value != null && theValue.equals(value)));

				String theText = theOther.getText();
				boolean isTextEqual = ((theText == null && text == null)
					|| (theText != null && text != null && theText.equals(text)));

				isEqual = isValueEqual && isTextEqual;
			}
			return isEqual;
		}

		public String getText()
		{
			return text;
		}
		public String getValue()
		{
			return value;
		}
	}

	/**
	 * Find the first HTMLObject element from the head down that has a
	 * name attribute that matches the target_name parameter.
	 *
	 * Searches recursively.
	 *
	 * @return the matching HTMLObject, or null if none is found.
	 */
	public HTMLObject findObjectByName(String target_name )
    {
    	// Stops at the first match in walk order; a null target_name never matches, because
    	// equals(null) is false.
    	HTMLObject object = null;
	    TreeWalker w = new TreeWalker(td);
	    for (TaggedData node = w.getNext(); node != null; node = w.getNext()) {
	      String name = node.getAttribute("name");
	      if (name != null && name.equals(target_name)) {
	        object = new HTMLObject(node);
	        break;
	      }
	    }
	    return object;
    }

	/**
	 * Search from the head down and find all HTMLObject elements
	 * that have a name attribute that matches the target_name parameter.
	 *
	 * Searches recursively.
	 *
	 * @return List of HTMLObject.
	 */
	public List findObjectsByName(String target_name )
    {
		ArrayList controls = new ArrayList();
		TreeWalker w = new TreeWalker(td);
		for (TaggedData node = w.getNext(); node != null; node = w.getNext())
		{
			String name = node.getAttribute("name");
			if (name != null && name.equals(target_name))
			{
				HTMLObject object = new HTMLObject(node);
				controls.add(object);
			}
		}
		return controls;
    }

	public List findObjectsByType( String obj_type )
	{
		// A null obj_type yields an empty list; otherwise every walked node for which isType holds
		// is wrapped and added in walk order.
		ArrayList controls = new ArrayList();
		if( obj_type != null )
		{
			TreeWalker w = new TreeWalker(td);
			for (TaggedData node = w.getNext(); node != null; node = w.getNext())
			{
				HTMLObject obj = new HTMLObject( node );
				if( obj.isType(obj_type) )
				{
					controls.add(obj);
				}
			}
		}

		return controls;
	}

//--------- utilities methods --------------------------------------
	public boolean isType( String obj_type )
   	{
		// Classifies by tag name and, for input tags, by the type attribute. Tag checks ignore
		// case except for the LDT: tags, which must match exactly.
		boolean is_type = false;
     	if( obj_type == null )
     	{
     		return false;
     	}

     	String tag = getElementName();
     	if( obj_type.equalsIgnoreCase("All") )
     	{
     		return true;
     	}

     	// "input" is a group: an Input tag, or anything that the recursive calls classify as
     	// Button, TextInput, Select or CheckBox. For example, a TextArea counts because it is a
     	// TextInput.
     	if( obj_type.equalsIgnoreCase("input") )
     	{
     		is_type = tag.equalsIgnoreCase("Input") ||
     				  isType("Button") || isType("TextInput") ||
     				  isType("Select") || isType("CheckBox");
     		return is_type;
     	}

     	// A missing or empty type attribute defaults to "text", so a bare input tag counts as a
     	// TextInput.
     	String type = getAttribute("type");
     	if( type == null || type.equalsIgnoreCase( "" ))
     	{
     		type = "text";
     	}
     	// A tag equal to obj_type, ignoring case, always matches before the special cases below;
     	// for example "select" matches a SELECT tag.
     	if( tag.equalsIgnoreCase(obj_type) )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "TextInput" ) && tag.equalsIgnoreCase( "input") &&
     			type.equalsIgnoreCase( "text") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "TextInput" ) && tag.equals( "LDT:TextInput") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "CheckBox" ) && tag.equals( "LDT:CheckBox") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "CheckBox" ) && tag.equalsIgnoreCase( "Input") &&
     			type.equalsIgnoreCase("checkbox") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "TextInput" ) && tag.equalsIgnoreCase("TextArea") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "TextInput" ) && tag.equalsIgnoreCase("LDT:TextArea") )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "button" ) && tag.equalsIgnoreCase("input") &&
     			(type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit")) )
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "button" ) && (tag.equals("LDT:Button") || tag.equals("LDT:ButtonInput") ))
     	{
     		is_type = true;
     	}
     	else if( obj_type.equalsIgnoreCase( "select" ) && tag.equals("LDT:Select") )
    	{
    		is_type = true;
    	}
    	else if( obj_type.equalsIgnoreCase( "table" ) && tag.equals("LDT:Table") )
    	{
    		is_type = true;
    	}
    	else if( obj_type.equalsIgnoreCase( "link" ) && (tag.equals("LDT:Link") || tag.equals("LDT:TemplateLink") ||tag.equalsIgnoreCase("A")))
    	{
    		is_type = true;
    	}

     	return is_type;
	}

	public HTMLObject getAncestor( String tag )
	{
		HTMLObject parent = null;
		// Null when no ancestor with this tag, compared ignoring case, is found; in that case null
		// is returned.
		TaggedData form_element = td.getTDAncestorIgnoreCase(tag);
		if( form_element != null )
		{
			TaggedData form_data = form_element;
			parent = new HTMLObject( form_data );
		}
		return parent;
	}

	public String getFormName( )
	{
		String form_name = null;
		// Null when the node is not inside a FORM, or when the form has no name attribute.
		TaggedData form_element = td.getTDAncestorIgnoreCase( "FORM" );
		if( form_element != null )
		{
			form_name = form_element.getAttribute( "name" );
		}
		return form_name;
	}

	public HTMLObject getParentObject( )
	{
		HTMLObject parent = null;
		TaggedData parent_data = getParent();
		if( parent_data != null )
		{
			parent = new HTMLObject( parent_data );
		}
		return parent;
	}

	public List getOffsprings( String tag )
	{
		List list = new ArrayList();
		// Each TaggedData that findChildrenByName returns gets its own new wrapper, in list order.
		List data_list = td.findChildrenByName(tag);
		for( int i=0; i<data_list.size(); i++ )
		{
			TaggedData new_data = (TaggedData) data_list.get(i);
			list.add( new HTMLObject( new_data) );
		}
		return list;
	}

	public static void buildHTMLTree( TaggedData data )
	{
		try
		{
			String html_str = "";
			// Only element children are gathered into the string; each one is turned into HTML
			// text with toHTML.
			for( TaggedData child = data.getFirstElementChild(); child != null; child = child.getNextElementSibling())
			{
				html_str += child.toHTML();
			}
			// The children are removed before parsing so that the parsed copies replace them
			// rather than being added next to them.
			data.removeChildren();

			FastHTMLParser parser = new FastHTMLParser();
			StringReader reader = new StringReader(html_str);
			parser.parseHTML(reader, data, true);
			reader.close();
		}

		catch( ParserException e )
		{

		}
	}
}
