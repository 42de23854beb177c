package com.valvatia.services.base;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlElement;

/**
 *
 * This class is a subclass of <code>XmlElement</code> that can be extended by
 * JavaMethod and Valvatia Function classes (that implement the
 * <code>BSExemplar</code> interface or Valvatia Web Services (that implement the
 * <code>com.valvatia.webapp.WebService</code> class) to create XML Elements
 * that behave in a similar way as the <code>TaggedData</code> subclass. These XML
 * Elements may then be returned in methods and reported as the return value
 * of the JavaMethod, Valvatia Function or Web Service.
 *
 */

public class WebServiceXmlElement extends TaggedData
{
  /**
  * Construct a new element.
  *
  */
  public WebServiceXmlElement()
  {
    super();
  }

  /**
  * Construct a new element with an associated parent
  *
  * @param parent the parent XmlElement to which this element will be added
  * @param name the name attribute of the element
  */
  public WebServiceXmlElement( TaggedData parent, String name )
  {
    super(parent,name);
  }

  /**
  * Construct a new element with an associated parent
  *
  * @param parent the parent XmlElement to which this element will be added
  * @param name the name attribute of the element
  * @param namespaceURI the URI to use for the new element's namespace
  */
  public WebServiceXmlElement( TaggedData parent, String name, String namespaceURI )
  {
    super( parent, name, namespaceURI );
  }


  /**
  * Construct a new element.
  *
  * @param name the name attribute of the element
  */
  public WebServiceXmlElement( String name )
  {
    super(name);
  }

  /**
  * Construct a new element with a namespace
  *
  * @param name the name attribute of the element
  * @param namespaceURI the URI to use for the new element's namespace
  */
  public WebServiceXmlElement( String name, String namespaceURI )
  {
    super( name, namespaceURI );
  }

  /**
  * Add a new child element to this element.
  *
  * @param name the name attribute of the element
  * @return the new child element
  */
  public IXml addChildElement(String name)
  {
    // Children are created as this subclass, so elements added through these methods keep the
    // WebServiceXmlElement type throughout the tree.
    WebServiceXmlElement c = new WebServiceXmlElement(name);
    appendChild(c);
    return c;
  }

  /**
  * Add a new child element to this element.
  *
  * @param name the name attribute of the element
  * @param namespaceURI the URI to use for the new element's namespace
  * @return the new child element
  */
  public IXml addChildElement(String name, String namespaceURI )
  {
    WebServiceXmlElement c = new WebServiceXmlElement(name, namespaceURI );
    appendChild(c);
    return c;
  }

  /**
  * Add a new child element to this element.
  *
  * @param name the name attribute of the element
  * @param prefix the prefix to use for the new element
  * @param namespaceURI the URI to use for the new element's namespace
  * @return the new child element
  */
  public IXml addChildElement(String name, String prefix, String namespaceURI )
  {
    // A non-empty prefix is joined into a qualified name, so "ns1" and "item" become "ns1:item". A
    // null or empty prefix leaves the name unqualified.
    if ( (prefix != null) && (prefix.length() > 0) )
	  name = StringUtil.strcat( prefix, ":", name );
    
    // The namespace URI is passed separately; the prefix exists only as part of the element name.
    WebServiceXmlElement c = new WebServiceXmlElement( name, namespaceURI );
    appendChild(c);
    return c;
  }

  /**
  * Convenience method for adding new simple child elements.
  * For example, given an element like this: <br>
  * <code>
  * &lt;address addresstype="Home"&gt;<br>
  *   &nbsp;&nbsp;&lt;street&gt;123 Main St.&lt;/street&gt;<br>
  *   &nbsp;&nbsp;&lt;city&gt;Cambridge&lt;/city&gt;<br>
  *   &nbsp;&nbsp;&lt;state&gt;MA&lt;/state&gt;<br>
  * &lt;/address&gt;<br>
  * </code><br>
  * the following call adds a simple child element to
  * the &lt;address&gt; element to represent the zip code: <br>
  * <code>
  * addChildWithText("zipcode", "02138");<br>
  * </code>
  *
  * @param name the name attribute of the element to add
  * @param s the textual content to add to the new child element
  * @return the new <code>IXml</code> representing the new child element
  */
  public IXml addChildWithText(String name, String s)
  {
    // Goes through addChildElement, so the child is appended under this element before its text is
    // set.
    IXml e = addChildElement(name);
    e.setText(s);
    return e;
  }

    /**
     * Overrides the factory so that instances obtained through newInstance are this subclass
     * rather than the base element type.
     */
    protected XmlElement newInstance() { return new WebServiceXmlElement(); }
}
